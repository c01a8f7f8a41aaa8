/*
 * Pairs an int key array with an array of slot objects.
 */
package unnamed;

public final class SlotTable {
    public int[] sortedKeys;
    public Object[] slots;
}
