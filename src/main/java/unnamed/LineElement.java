package unnamed;

/**
 * Path element whose type is "line". All four shape fields stay null until assigned.
 */
public final class LineElement extends PathAttributes {
    public MaskShape endCap;
    public MaskShape endPoint;
    public MaskShape startCap;
    public MaskShape startPoint;

    @Override
    public final String getType() {
        return "line";
    }
}
