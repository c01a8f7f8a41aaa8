package unnamed;

/**
 * Base of the text elements.
 */
public abstract class BaseElement extends SvgNode {
}
