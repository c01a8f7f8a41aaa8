/*
 * Runs one of two deferred actions on an AuthActivity, chosen by the kind given at construction.
 */
package unnamed;

import com.cyvevel.store.auth.AuthActivity;

/** Kind 0 shows the blocked dialog again; kind 1 runs the periodic login check. */
public final class AuthTask implements Runnable {
    public final AuthActivity activity;
    public final int kind;

    public AuthTask(AuthActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            // The dialog is shown again only while a blocked state is still recorded; otherwise
            // the run does nothing.
            if (activity.blockedState != null) {
                activity.showBlockedDialog(activity.blockedState);
            }
        } else if (activity.resumed) {
            activity.checkLoginState();
        }
    }
}
