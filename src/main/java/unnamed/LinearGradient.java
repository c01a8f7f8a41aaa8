package unnamed;

/**
 * The start and end coordinates stay null until assigned. The tag name is fixed.
 */
public final class LinearGradient extends GradientElement {
    public MaskShape startX;
    public MaskShape startY;
    public MaskShape endX;
    public MaskShape endY;

    @Override
    public final String getType() {
        return "linearGradient";
    }
}
