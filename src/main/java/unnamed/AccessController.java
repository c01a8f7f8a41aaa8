package unnamed;

/**
 * Access gate of the membership screen: the account repository, the update checker and the one
 * pending pair of callbacks (first runs on access, second gets the error message).
 */
public final class AccessController {
    public final BaseActivity activity;
    public final AuthRepository repository;
    public final UpdateChecker poller;
    public Pair pending;
    public boolean destroyed;
    public boolean pendingRecheck;
    public boolean startImmediately;

    public AccessController(BaseActivity activity) {
        this.activity = activity;
        this.repository = new AuthRepository(activity);
        this.poller = new UpdateChecker(activity);
    }

    /**
     * Hands the message to the pending error callback and clears pending, so a later check can
     * start.
     */
    public final void reportError(String message) {
        Pair callbacks = pending;
        pending = null;
        if (callbacks != null && !destroyed && !activity.isFinishing() && !activity.isDestroyed()) {
            ((Function1) callbacks.second).invoke(message);
        }
    }
}
