/*
 * Holds a read position over an ArrayList; hasNext checks it against the list's current size.
 */
package unnamed;

import java.util.ArrayList;

public final class ArrayCursor {
    public final ArrayList items;
    public int position;

    public ArrayCursor(ArrayList items) {
        this.items = items;
    }

    public final boolean hasNext() {
        return this.position < this.items.size();
    }
}
