package unnamed;

/**
 * A box (x, y, width, height) such as an element's bounds.
 */
public final class AxisModel {
}
