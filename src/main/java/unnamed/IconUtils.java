/*
 * Returns the resource id of a value that must be an android.graphics.drawable.Icon; any other
 * type throws ClassCastException.
 */
package unnamed;

import android.graphics.drawable.Icon;

public abstract class IconUtils {
    public static int resIdOf(Object icon) {
        Icon icon2 = (Icon) icon;
        return icon2.getResId();
    }
}
