package unnamed;

/**
 * Adds nothing to NullChecks; it only passes the JsonUtil to the parent constructor.
 */
public final class ViewHelper extends NullChecks {
    public ViewHelper(JsonUtil utils) {
        super(utils);
    }
}
