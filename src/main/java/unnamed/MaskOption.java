/*
 * Option of type "mask" with nullable antialias and invert flags and shape start and end lengths.
 */
package unnamed;

public final class MaskOption extends BaseOption implements NotDirectlyRendered {
    public Boolean antialias;
    public Boolean invert;
    public Length shapeEnd;
    public Length shapeStart;

    @Override
    public final String getType() {
        return "mask";
    }
}
