package unnamed;

/**
 * The defs element; getType always returns "defs".
 */
public final class DefsElement extends SvgElement implements NotDirectlyRendered {
    @Override
    public final String getType() {
        return "defs";
    }
}
