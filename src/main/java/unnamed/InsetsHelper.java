/*
 * Static wrappers over Android window-inset calls: one lets content lay out behind the system
 * bars, the other makes hidden bars reappear briefly on a swipe.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class InsetsHelper {

    public static void disableDecorFitting(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void setTransientBars(final WindowInsetsController controller) {
        // This call needs API 30.
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
