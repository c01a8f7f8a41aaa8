/*
 * SVG linear gradient element whose start and end points are stored as Length coordinates.
 */
package unnamed;

public final class LinearGradient extends GradientElement {
    public Length startX;
    public Length startY;
    public Length endX;
    public Length endY;

    @Override
    public final String getType() {
        return "linearGradient";
    }
}
