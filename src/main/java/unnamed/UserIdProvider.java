package unnamed;

import com.cyvevel.store.MainActivity;

/** Supplies the id of the signed-in user. */
public final class UserIdProvider {
    public final MainActivity activity;

    public UserIdProvider(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * @return the current user's id, or an empty string if there is none.
     */
    public String getUserId() {
        // The session is only read while authSettled is set; otherwise the result is an empty
        // string.
        if (activity.authSettled) {
            // Throws ClassCastException if the store is not a SessionStore.
            AuthSession session = ((SessionStore) activity.auth.store).currentSession();
            if (session != null) return String.valueOf(session.user.userId);
        }
        return "";
    }
}
