/*
 * Passes an id and a MainActivity to MainActivityAction and adds nothing of its own.
 */
package unnamed;

import com.cyvevel.store.MainActivity;

public final class BackToListTask extends MainActivityAction {
    public BackToListTask(int id, MainActivity activity) {
        super(id, activity);
    }
}
