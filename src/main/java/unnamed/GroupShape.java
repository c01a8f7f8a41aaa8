package unnamed;

import java.util.ArrayList;

/**
 * Abstract element holding untyped lists of polygons, polylines, markers and circles.
 */
public abstract class GroupShape extends BaseElement {
    public ArrayList polygons;
    public ArrayList polylines;
    public ArrayList markers;
    public ArrayList circles;
}
