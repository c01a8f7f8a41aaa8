/*
 * Iterates an ArrayMap's keys or values by index, and its remove() deletes the pair that next()
 * just returned.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks an ArrayMap by index: kind 0 hands out keys, any other kind values.
 */
public final class ArrayMapIterator implements Iterator {
    public final ArrayMap map;
    public final int kind;
    public int size;
    public int index;
    public boolean canRemove;

    public ArrayMapIterator(ArrayMap map, int kind) {
        this.map = map;
        this.kind = kind;
        // Size is captured once and only this iterator's remove adjusts it, so other changes to
        // the map are not seen.
        this.size = map.size;
    }

    @Override
    public boolean hasNext() {
        return index < size;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object result = kind == 0 ? map.keyAt(index) : map.valueAt(index);
        index++;
        canRemove = true;
        return result;
    }

    @Override
    public void remove() {
        if (!canRemove) {
            throw new IllegalStateException();
        }
        // Stepping back keeps the pair that shifts into the removed slot from being skipped.
        index--;
        size--;
        canRemove = false;
        map.removeAt(index);
    }
}
