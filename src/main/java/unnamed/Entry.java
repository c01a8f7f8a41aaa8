/*
 * Value type holding a name, a JSON payload and a string tag, with equality, hashing and a "(name,
 * payload, tag)" string built from all three fields. name must be non-null for equals and
 * hashCode, while payload and tag may be null.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public final class Entry implements Serializable {
    public final String name;
    public final Object payload;
    public final Object tag;

    public Entry(String name, JSONObject payload, String tag) {
        this.name = name;
        this.payload = payload;
        this.tag = tag;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Entry)) {
            return false;
        }
        Entry entry = (Entry) obj;
        return this.name.equals(entry.name) && Checks.areEqual(this.payload, entry.payload) && Checks.areEqual(this.tag, entry.tag);
    }

    @Override
    public final int hashCode() {
        int iHashCode = this.name.hashCode() * 31;
        Object payload = this.payload;
        // This uses the usual multiply-by-31 fold, and a null payload or tag contributes 0.
        int iHashCode2 = (iHashCode + (payload == null ? 0 : payload.hashCode())) * 31;
        Object tag = this.tag;
        return iHashCode2 + (tag != null ? tag.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "(" + this.name + ", " + this.payload + ", " + this.tag + ")";
    }
}
