package unnamed;

import com.cyvevel.store.auth.AuthActivity;

/**
 * Result of a session check (Pair(user, policy)). A denied policy blocks the screen; otherwise the
 * login page is redrawn and the check repeats every 30 s while the screen is shown.
 */
public final class RefreshCallback implements Function1 {
    public final AuthActivity activity;
    public final boolean showCompletion;

    public RefreshCallback(AuthActivity activity, boolean showCompletion) {
        this.activity = activity;
        this.showCompletion = showCompletion;
    }

    @Override
    public final Object invoke(Object obj) {
        AuthActivity activity = this.activity;
        activity.verifying = false;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return Unit.INSTANCE;
        }
        Object value = ((Result) obj).value;
        Throwable error = Result.exceptionOrNull(value);
        ApiResponse policy = error == null ? (ApiResponse) ((Pair) value).second : Checks.errorResponse(error);
        if (policy != null && !policy.success) {
            activity.showBlockedDialog(policy);
            return Unit.INSTANCE;
        }
        if (activity.screenMode == 1) {
            activity.showLoginPage(error != null ? AuthActivity.errorMessageOf(error) : showCompletion ? "登录状态有效。" : null);
        }
        activity.mainHandler.removeCallbacksAndMessages(AuthActivity.dialogToken);
        activity.mainHandler.postAtTime(new AuthTask(activity, 1), AuthActivity.dialogToken, android.os.SystemClock.uptimeMillis() + 30000L);
        return Unit.INSTANCE;
    }
}
