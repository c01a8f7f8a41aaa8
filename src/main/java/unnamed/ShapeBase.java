/*
 * An abstract shape that adds a paint setting, which stays null until assigned.
 */
package unnamed;

public abstract class ShapeBase extends BaseOption {
    public AspectScale paint = null;
}
