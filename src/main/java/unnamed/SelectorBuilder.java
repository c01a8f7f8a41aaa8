/*
 * Builds one step of a CSS-like selector, made of a combinator, an optional tag name, attribute
 * tests and pseudo-classes, and renders it back as text in toString.
 */
package unnamed;

import java.util.ArrayList;

public final class SelectorBuilder {
	public int combinator = 0;
	public String tagName = null;   // null means any
	public ArrayList attributes = null; // List of Attribute objects
	public ArrayList pseudoClasses = null;
	public SelectorBuilder(int comb, String tag) {
		// 0 is stored as 1. toString prints a prefix only for 2 and 3, so 1 renders with no
		// prefix.
		combinator = (comb == 0) ? 1 : comb;
		tagName = tag;
	}
	public final void addAttribute(String name, int op, String v) {
		// Lists are created on first use, and null means nothing was added.
		if (attributes == null) attributes = new ArrayList();
		attributes.add(new Attribute(name, op, v));
	}
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		if (combinator == 2) sb.append("> ");
		else if (combinator == 3) sb.append("+ ");
		sb.append(tagName == null ? "*" : tagName);
		if (attributes != null)
			for (Object o : attributes) {
				Attribute attr = (Attribute)o;
				sb.append('[').append(attr.name);
				// Ordinals other than 1 to 3 print only the name, as in [href]. Ordinal 1 with
				// value x gives [href=x].
				switch (EnumOrdinals.ordinalOf(attr.operation)) {
					case 1: sb.append('=').append(attr.value); break;
					case 2: sb.append("~=").append(attr.value); break;
					case 3: sb.append("|=").append(attr.value); break;
				}
				sb.append(']');
			}
		if (pseudoClasses != null)
			for (Object o : pseudoClasses) {
				Filter f = (Filter)o;
				sb.append(':').append(f);
			}
		return sb.toString();
	}
}
