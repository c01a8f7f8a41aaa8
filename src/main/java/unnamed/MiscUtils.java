/*
 * Maps a length unit name to its 1-based place in a fixed list of eight names. Unknown names
 * throw.
 */
package unnamed;

public final class MiscUtils extends HashCombiner {
    public static int unitOf(String unit) {
        // For example, "mm" is at index 5, so 6 is returned; "px" gives 1.
        int index = java.util.Arrays.asList("px", "em", "ex", "in", "cm", "mm", "pt", "pc").indexOf(unit);
        if (index < 0) {
            throw new IllegalArgumentException("No enum constant " + unit);
        }
        return index + 1;
    }
}
