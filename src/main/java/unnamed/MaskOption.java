package unnamed;

public final class MaskOption extends BaseOption implements Describable {
    public Boolean antialias;
    public Boolean invert;
    public LinePoint shapeEnd;
    public LinePoint shapeStart;

    /**
     * The label is fixed. The fields are Boolean and object types, so they can be left null,
     * meaning unset.
     */
    @Override // unnamed.Describable
    public final String label() {
        return "mask";
    }
}
