/*
 * Exposes the attributes of the tag an XmlPullParser is currently on through the SAX Attributes
 * interface. Only index-based lookups reach the parser, and lookups by name and all type queries
 * give -1 or null. parser must be set before any index-based call.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlPullParser;

public final class XmlPullAttributes implements Attributes {
    public XmlPullParser parser;

    @Override
    public final int getIndex(String qName) {
        // Name lookups are not supported, so callers must iterate by index.
        return -1;
    }

    @Override
    public final int getIndex(String uri, String localName) {
        return -1;
    }

    @Override
    public final int getLength() {
        return this.parser.getAttributeCount();
    }

    @Override
    public final String getLocalName(int i) {
        return this.parser.getAttributeName(i);
    }

    @Override
    public final String getQName(int i) {
        String attributeName = this.parser.getAttributeName(i);
        String attributePrefix = this.parser.getAttributePrefix(i);
        // A prefixed attribute becomes "prefix:name", for example "xlink:href". Without a prefix,
        // the bare attribute name is returned.
        return attributePrefix != null ? attributePrefix + ":" + attributeName : attributeName;
    }

    @Override
    public final String getType(int i) {
        return null;
    }

    @Override
    public final String getType(String qName) {
        return null;
    }

    @Override
    public final String getType(String uri, String localName) {
        return null;
    }

    @Override
    public final String getURI(int i) {
        return this.parser.getAttributeNamespace(i);
    }

    @Override
    public final String getValue(int i) {
        return this.parser.getAttributeValue(i);
    }

    @Override
    public final String getValue(String qName) {
        return null;
    }

    @Override
    public final String getValue(String uri, String localName) {
        return null;
    }
}
