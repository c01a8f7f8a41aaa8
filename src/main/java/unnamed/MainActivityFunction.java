/*
 * Takes an id and an activity and passes them on. All of its behaviour comes from
 * MainActivityAction.
 */
package unnamed;

import com.cyvevel.store.MainActivity;

public final class MainActivityFunction extends MainActivityAction {
    public MainActivityFunction(int id, MainActivity activity) {
        super(id, activity);
    }
}
