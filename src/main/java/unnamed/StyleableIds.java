/*
 * Holds one shared, fixed array of twelve integer attribute ids.
 */
package unnamed;

public abstract class StyleableIds {

    public static final int[] attrs = {16842948, 16842987, 16842993, 2130837517, 2130837518, 2130837519, 2130837520,
            2130837521, 2130837538, 2130837547, 2130837564, 2130837565};

}
