package unnamed;

/**
 * Adds nothing to NullChecks; it only passes the ConstructorMarker to the parent constructor.
 */
public final class ViewHelper extends NullChecks {
    public ViewHelper(ConstructorMarker utils) {
        super(utils);
    }
}
