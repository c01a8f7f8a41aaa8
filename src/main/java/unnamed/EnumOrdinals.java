package unnamed;

public abstract class EnumOrdinals {
    /**
     * The switch index of an attribute operation; the operations are already numbered that way.
     */
    public static int ordinalOf(int ordinal) {
        return ordinal;
    }
}
