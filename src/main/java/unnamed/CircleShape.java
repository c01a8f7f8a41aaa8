package unnamed;

/**
 * 圆形元素。
 *
 * @see MaskShape
 */
public final class CircleShape extends PathAttributes {
    public MaskShape center;

    public MaskShape edge;

    public MaskShape handle;

    @Override
    public String getType() {
        // This shape always reports the fixed element name circle.
        return "circle";
    }

}
