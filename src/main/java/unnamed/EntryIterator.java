/*
 * Iterates an ArrayMap and serves as its own Map.Entry: next advances an index and returns this
 * object, so the key, value and setValue methods act on the map at the current index. An entry
 * obtained earlier therefore follows the iterator when next is called again. retainsEntry is set
 * by next and cleared by remove; while it is false the entry methods call Check.fail. remove
 * deletes through the map and steps index and last back so iteration continues with the element
 * that shifted into the freed slot.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class EntryIterator implements Iterator, Map.Entry {
    public boolean retainsEntry;
    public final ArrayMap map;

    /**
     * Index of the final element, taken from map.size when the iterator is built, so entries added
     * later are not visited.
     */
    public int last;

    /**
     * Starts at -1, before the first element; a map of 3 gives last 2 and next yields indices 0, 1
     * and 2.
     */
    public int index;

    public EntryIterator(ArrayMap map) {
        this.map = map;
        this.last = map.size - 1;
        this.index = -1;
    }

    @Override
    public final boolean equals(Object other) {
        if (!this.retainsEntry) {
            Check.fail("This container does not support retaining Map.Entry objects");
            return false;
        } else if (!(other instanceof Map.Entry)) {
            return false;
        } else {
            Map.Entry entry = (Map.Entry) other;
            Object key = entry.getKey();
            ArrayMap arrayMap = this.map;
            // Equal when both key and value match the current entry under areEqual, which compares
            // null with null as equal.
            if (!NullChecks.areEqual(key, arrayMap.keyAt(this.index)) || !NullChecks.areEqual(entry.getValue(), arrayMap.valueAt(this.index))) {
                return false;
            }
            return true;
        }
    }

    @Override // java.util.Map.Entry
    public final Object getKey() {
        if (this.retainsEntry) {
            return this.map.keyAt(this.index);
        }
        Check.fail("This container does not support retaining Map.Entry objects");
        return null;
    }

    @Override // java.util.Map.Entry
    public final Object getValue() {
        if (this.retainsEntry) {
            return this.map.valueAt(this.index);
        }
        Check.fail("This container does not support retaining Map.Entry objects");
        return null;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.index < this.last;
    }

    @Override
    public final int hashCode() {
        int valueHash = 0;
        if (!this.retainsEntry) {
            Check.fail("This container does not support retaining Map.Entry objects");
            return 0;
        }
        Object keyAt = this.map.keyAt(this.index);
        int hashCode = keyAt == null ? 0 : keyAt.hashCode();
        Object valueAt = this.map.valueAt(this.index);
        if (valueAt != null) {
            valueHash = valueAt.hashCode();
        }
        // Key hash XOR value hash, with null as 0, as Map.Entry.hashCode specifies.
        return hashCode ^ valueHash;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (hasNext()) {
            this.index++;
            this.retainsEntry = true;
            return this;
        }
        throw new NoSuchElementException();
    }

    @Override // java.util.Iterator
    public final void remove() {
        if (this.retainsEntry) {
            this.map.removeAt(this.index);
            // Removing at index 1 of 3 shifts the third element to slot 1; index drops to 0 and
            // last to 1, so the next call to next returns it. A second remove without next throws
            // IllegalStateException.
            this.index--;
            this.last--;
            this.retainsEntry = false;
            return;
        }
        throw new IllegalStateException();
    }

    @Override // java.util.Map.Entry
    public final Object setValue(Object value) {
        if (this.retainsEntry) {
            return this.map.setValueAt(this.index, value);
        }
        Check.fail("This container does not support retaining Map.Entry objects");
        return null;
    }

    @Override
    public final String toString() {
        // Before the first next this goes through the same Check.fail path as getKey.
        return getKey() + "=" + getValue();
    }
}
