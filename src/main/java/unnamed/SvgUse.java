/*
 * Holds the href, position and size of an SVG use element, typed as "use".
 */
package unnamed;

public final class SvgUse extends SvgElement {
    public String href;
    public Length xPos;
    public Length yPos;
    public Length width;
    public Length height;

    @Override
    public final String getType() {
        return "use";
    }
}
