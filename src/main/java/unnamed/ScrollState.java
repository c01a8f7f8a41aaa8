/*
 * Mutable holder for a first and last index plus reversed and complete flags.
 */
package unnamed;

public final class ScrollState {
    public boolean complete;
    public int firstIndex;
    public boolean reversed;
    public int lastIndex;
}
