/*
 * Live Collection view of an ArrayMap's values: reads, removals and clear go straight to the map,
 * and add and addAll throw UnsupportedOperationException. Lookups use the map's indexOfValue, so
 * remove deletes only the entry at the index that method returns. Iteration is handed to an
 * ArrayMapIterator over the same map.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public final class ValuesCollection implements Collection {
    public final ArrayMap map;

    @Override
    public final Object[] toArray() {
        ArrayMap map = this.map;
        int size = map.size;
        Object[] values = new Object[size];
        for (int i = 0; i < size; i++) {
            values[i] = map.valueAt(i);
        }
        return values;
    }

    public ValuesCollection(ArrayMap map) {
        this.map = map;
    }

    @Override
    public final boolean add(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object value) {
        // Present when indexOfValue gives a non-negative index.
        return this.map.indexOfValue(value) >= 0;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        // An empty argument returns true.
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new ArrayMapIterator(this.map, 1);
    }

    @Override
    public final boolean remove(Object value) {
        ArrayMap map = this.map;
        int index = map.indexOfValue(value);
        if (index < 0) {
            return false;
        }
        map.removeAt(index);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        ArrayMap map = this.map;
        int size = map.size;
        boolean changed = false;
        // After removeAt(i) the next value shifts into slot i, so i and size step back to examine
        // it; values [a, b, b, c] minus {b} leave [a, c].
        for (int i = 0; i < size; i++) {
            if (collection.contains(map.valueAt(i))) {
                map.removeAt(i);
                i--;
                size--;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        ArrayMap map = this.map;
        int size = map.size;
        boolean changed = false;
        for (int i = 0; i < size; i++) {
            // Same stepping as removeAll, but removes each value the argument does not contain.
            if (!collection.contains(map.valueAt(i))) {
                map.removeAt(i);
                i--;
                size--;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final int size() {
        return this.map.size;
    }

    @Override
    public final Object[] toArray(Object[] array) {
        ArrayMap map = this.map;
        int size = map.size;
        // A too-small array is replaced by a new one of the same component type and exactly size
        // slots.
        if (array.length < size) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        }
        for (int i = 0; i < size; i++) {
            array[i] = map.valueAt(i);
        }
        // As Collection.toArray requires, the slot after the last value is set to null; 3 values
        // in a length-5 array leave index 3 null and index 4 untouched.
        if (array.length > size) {
            array[size] = null;
        }
        return array;
    }
}
