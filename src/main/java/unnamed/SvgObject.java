package unnamed;

/**
 * Root of the SVG model; every node reports its element name.
 */
public abstract class SvgObject {
    public abstract String getType();
}
