/*
 * Base for SVG nodes; adds a style model that starts as null.
 */
package unnamed;

public abstract class SvgNode extends Fill {

    public AxisModel style = null;

}
