package unnamed;

/**
 * Supplies an SvgStyle on demand; the interface sets no rule on caching or null.
 */
public interface ValueProvider2 {
    SvgStyle provide();
}
