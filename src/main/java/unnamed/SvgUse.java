package unnamed;

/**
 * Draws the element named by href at the given position and size.
 */
public final class SvgUse extends SvgElement {
    public String href;
    public MaskShape xPos;
    public MaskShape yPos;
    public MaskShape width;
    public MaskShape height;

    @Override
    public final String getType() {
        return "use";
    }
}
