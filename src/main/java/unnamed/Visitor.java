package unnamed;

/**
 * Root of the SVG model; every node reports its element name.
 */
public abstract class Visitor {
    public abstract String getType();
}
