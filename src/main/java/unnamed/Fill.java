package unnamed;

/**
 * Base of every SVG element.
 */
public abstract class Fill extends SvgObject {
}
