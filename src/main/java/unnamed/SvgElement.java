package unnamed;

/**
 * Element that groups other elements, such as use and defs.
 */
public abstract class SvgElement extends SvgNode {
}
