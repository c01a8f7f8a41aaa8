/*
 * Stores key-value pairs in one flat array and offers access, removal, value lookup and clearing
 * by pair index. size counts pairs, not array slots.
 */
package unnamed;

import java.util.Arrays;

/**
 * Keys and values side by side in one array: key i at 2i, its value at 2i + 1.
 */
public class ArrayMap {
    public Object[] array = new Object[0];
    public int size;

    public Object keyAt(int index) {
        return array[index << 1];
    }

    public Object valueAt(int index) {
        return array[(index << 1) + 1];
    }

    public Object setValueAt(int index, Object value) {
        int i = (index << 1) + 1;
        Object old = array[i];
        array[i] = value;
        return old;
    }

    public Object removeAt(int index) {
        Object old = valueAt(index);
        // Shifts the pairs after index one pair to the left. For example, with size 3, removing
        // index 0 copies four slots from position 2 to position 0.
        System.arraycopy(array, (index + 1) << 1, array, index << 1, (size - index - 1) << 1);
        size--;
        // The vacated last pair is nulled so it holds no stale references.
        array[size << 1] = null;
        array[(size << 1) + 1] = null;
        return old;
    }

    public int indexOfValue(Object value) {
        for (int i = 0; i < size; i++) {
            if (NullChecks.areEqual(valueAt(i), value)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        // Clearing empties every slot but keeps the array's length.
        Arrays.fill(array, null);
        size = 0;
    }
}
