/*
 * Passes an id and a MainActivity unchanged to MainActivityAction.
 */
package unnamed;

import com.cyvevel.store.MainActivity;

public final class ActivityAction extends MainActivityAction {
    public ActivityAction(int id, MainActivity activity) {
        super(id, activity);
    }
}
