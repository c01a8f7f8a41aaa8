package unnamed;

/**
 * Base of the container elements that are drawn only when referenced (mask, symbol, view, image).
 */
public abstract class BaseOption extends SvgNode {
}
