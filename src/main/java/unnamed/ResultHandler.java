/*
 * Drives MainActivity's startup flow from asynchronous results. Kind 0 turns a service-check
 * result into an ApiResponse and lets showCompatibility claim it. On success it then either shows
 * home at once when no session is stored, or chains an account check whose result comes back to a
 * kind 1 handler. Kind 1 settles auth and shows update checks when the account check succeeds, and
 * otherwise clears auth and shows the unavailable screen. Results that arrive after the activity
 * is finishing or destroyed are ignored.
 */
package unnamed;

import com.cyvevel.store.MainActivity;

/**
 * Behaviour depends on kind. Kind 0 handles a Result holding an ApiResponse. Kind 1 handles a
 * Result holding a Pair whose second element is an ApiResponse. Any other kind posts an EventSocket to
 * the main thread.
 */
public final class ResultHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public ResultHandler(int kind, MainActivity mainActivity) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                Result result = (Result) obj;
                SyncProtection unitKind = SyncProtection.unitKind;
                // A finishing or destroyed activity must not receive UI changes, so a late result
                // is dropped here.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return unitKind;
                }
                Object value = result.value;
                // A Failure value yields null here, and its throwable is then turned into an error
                // response. If there is neither a value nor an error, response stays null and the
                // failure branch below applies.
                ApiResponse apiResponse = (ApiResponse) (value instanceof Failure ? null : value);
                ApiResponse response;
                if (apiResponse != null) {
                    response = Checks.checkNotNull(apiResponse);
                } else {
                    Throwable error = Result.exceptionOrNull(value);
                    response = error != null ? Checks.errorResponse(error) : null;
                }
                // showCompatibility is asked first, even with a null response. When it returns
                // true, nothing below runs.
                if (!activity.showCompatibility(response)) {
                    if (response != null && response.success) {
                        AuthRepository authRepository = activity.auth;
                        // auth must be initialized before any result arrives; otherwise this path
                        // ends in an exception.
                        if (authRepository == null) {
                            Checks.failUninitialized("auth");
                            throw null;
                        }
                        // With no stored session there is no account to verify. Auth is therefore
                        // treated as settled, update checks are hidden, and home shows at once.
                        if (((SessionStore) authRepository.store).currentSession() == null) {
                            activity.authSettled = true;
                            UpdateChecker activityChecker = activity.updateChecker;
                            if (activityChecker == null) {
                                Checks.failUninitialized("updates");
                                throw null;
                            }
                            activityChecker.setVisible(false);
                            activity.showHome();
                        } else {
                            AuthRepository authRepository2 = activity.auth;
                            if (authRepository2 == null) {
                                Checks.failUninitialized("auth");
                                throw null;
                            }
                            // With a session, the account is checked through runAsync, and the
                            // outcome is handled by a new kind 1 handler for this same activity.
                            authRepository2.runAsync(new ResultHandler(1, activity), new AccountTask(authRepository2, 0));
                        }
                    } else {
                        String message;
                        if (response != null) {
                            message = response.message;
                        } else {
                            Throwable error = Result.exceptionOrNull(result.value);
                            String errorMessage = error != null ? error.getMessage() : null;
                            // This fallback message is used when there is neither a response nor
                            // an error message.
                            message = errorMessage == null ? "无法连接云控" : errorMessage;
                        }
                        activity.showUnavailable(message);
                    }
                }
                return unitKind;
            }
            case 1: {
                Result result = (Result) obj;
                SyncProtection unitKind2 = SyncProtection.unitKind;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return unitKind2;
                }
                Object value = result.value;
                Pair pair = (Pair) (value instanceof Failure ? null : value);
                // Only the pair's second element is used; the first is ignored here.
                ApiResponse apiResponse = pair != null ? (ApiResponse) pair.second : null;
                ApiResponse response;
                if (apiResponse != null) {
                    response = Checks.checkNotNull(apiResponse);
                } else {
                    Throwable error = Result.exceptionOrNull(value);
                    response = error != null ? Checks.errorResponse(error) : null;
                }
                if (!activity.showCompatibility(response)) {
                    // On failure authSettled is cleared and update checks are hidden before the
                    // unavailable screen shows.
                    if (response == null || !response.success) {
                        activity.authSettled = false;
                        UpdateChecker activityChecker2 = activity.updateChecker;
                        if (activityChecker2 == null) {
                            Checks.failUninitialized("updates");
                            throw null;
                        }
                        activityChecker2.setVisible(false);
                        String message;
                        if (response != null) {
                            message = response.message;
                        } else {
                            Throwable error = Result.exceptionOrNull(result.value);
                            String errorMessage = error != null ? error.getMessage() : null;
                            // This fallback message applies when the account check produced
                            // neither a response nor an error message.
                            message = errorMessage != null ? errorMessage : "账号已失效";
                        }
                        activity.showUnavailable(message);
                    } else {
                        activity.authSettled = true;
                        UpdateChecker activityChecker3 = activity.updateChecker;
                        if (activityChecker3 == null) {
                            Checks.failUninitialized("updates");
                            throw null;
                        }
                        activityChecker3.setVisible(true);
                        // Starts MainActivityTask with kind 3 on the background executor now that
                        // auth has settled.
                        activity.backgroundExecutor.execute(new MainActivityTask(3, activity));
                        // The account is known from here on, so its settings are synced at once.
                        activity.settingsWatcher.scheduleSync(0L);
                        // Home is redrawn only when it is already the current screen, so any other
                        // screen is left in place.
                        if (Checks.areEqual(activity.screen, "home")) {
                            activity.showHome();
                        }
                    }
                }
                return unitKind2;
            }
            default: {
                EventSocket event = (EventSocket) obj;
                // Any other kind forwards the EventSocket to the main thread, wrapped in a
                // DispatchRunnable with kind 5.
                activity.mainHandler.post(new DispatchRunnable(activity, event, 5));
                return SyncProtection.unitKind;
            }
        }
    }
}
