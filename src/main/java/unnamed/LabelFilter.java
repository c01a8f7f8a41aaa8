package unnamed;

/**
 * Filter that never matches; its string form is the given label.
 */
public final class LabelFilter implements Filter {
    /**
     * Returned by toString only; it plays no part in matching.
     */
    public final String name;

    public LabelFilter(String name) {
        this.name = name;
    }

    @Override
    public final boolean accept(Fill value) {
        return false;
    }

    @Override
    public final String toString() {
        return name;
    }
}
