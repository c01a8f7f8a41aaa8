/*
 * Shape base type that also carries a reference to an axis model.
 */
package unnamed;

public abstract class BaseAxisElement extends ShapeBase {
    public AxisModel axis;
}
