/*
 * A path element of type "circle" holding three Length values: center, edge and handle.
 */
package unnamed;

/**
 * 圆形元素。
 *
 * @see Length
 */
public final class CircleShape extends PathAttributes {
    public Length center;

    public Length edge;

    public Length handle;

    @Override
    public String getType() {
        return "circle";
    }

}
