/*
 * Holds an SVG ellipse's centre coordinates and two radii, and reports its element type as
 * ellipse.
 */
package unnamed;

/**
 * An SVG {@code ellipse} element.
 */
public final class EllipseShape extends PathAttributes {

    public CircleShape cx;
    public CircleShape cy;
    public CircleShape rx;
    public CircleShape ry;

    @Override
    public final String getType() {
        return "ellipse";
    }

}
