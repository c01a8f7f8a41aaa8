/*
 * Holds the position, size and corner radii of an SVG rect element, which reports its type as
 * "rect".
 */
package unnamed;

public final class SvgRect extends PathAttributes {
    public Length xPos;
    public Length yPos;
    public Length width;
    public Length height;
    public Length cornerRadiusX;
    public Length cornerRadiusY;

    @Override
    public final String getType() {
        return "rect";
    }
}
