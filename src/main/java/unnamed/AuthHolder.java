package unnamed;

import com.cyvevel.store.auth.AuthActivity;

/** Carries the account screen to the logout result (DispatchRunnable kind 2). */
public final class AuthHolder {
    public final AuthActivity activity;

    public AuthHolder(AuthActivity activity) {
        this.activity = activity;
    }
}
