package unnamed;

/**
 * Rectangle geometry, with a separate corner radius for each axis.
 */
public final class SvgRect extends PathAttributes {
    public MaskShape xPos;
    public MaskShape yPos;
    public MaskShape width;
    public MaskShape height;
    public MaskShape cornerRadiusX;
    public MaskShape cornerRadiusY;

    @Override
    public final String getType() {
        return "rect";
    }
}
