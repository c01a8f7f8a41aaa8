/*
 * Dispatches one callback per kindFirst, a number fixed at construction, casting target and the
 * incoming value to the types that case expects; every case returns Unit.INSTANCE. Case 0 handles
 * the outcome of an account-link attempt on an AccountLinkActivity: success finishes the activity,
 * and failure either finishes it with a flag when no session is stored or re-enables the login
 * button and shows an error message. Case 1 handles a settings-sync response: it checks the owner
 * and revision against stored preferences, merges remote values into local settings, saves the
 * response and schedules the next sync. Any other kind posts a DispatchRunnable for the given
 * EventSocket to the LifecycleCallbacks handler.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.cyvevel.store.MainActivity;
import com.cyvevel.store.auth.AccountLinkActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public final class ActionHandler implements Listener {
    /**
     * Selects the case in invoke; target must be an AccountLinkActivity for 0, a SyncRequest for 1
     * and a LifecycleCallbacks for any other value, or the cast throws ClassCastException.
     */
    public final int kindFirst;
    public final Object target;

    public ActionHandler(int kind, Object target) {
        this.kindFirst = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kindFirst) {
            case 0: {
                AccountLinkActivity activity = (AccountLinkActivity) this.target;
                Result result = (Result) value;
                Set openRequests = AccountLinkActivity.trustedAppIds;
                Unit unit = Unit.INSTANCE;
                // Only a ResultFailure inside result.value counts as failure; anything else is
                // success, and -1 is Activity.RESULT_OK.
                if (!(result.value instanceof ResultFailure)) {
                    activity.setResult(-1);
                    activity.finish();
                } else {
                    AuthRepository repository = activity.repository;
                    if (repository == null) {
                        NullChecks.throwUninitializedPropertyAccessException("repository");
                        // If the helper returns instead of throwing, throw null raises a
                        // NullPointerException, so execution never continues with a null field.
                        throw null;
                    }
                    // With no stored session the activity finishes with result code 0
                    // (RESULT_CANCELED) and link_unavailable set to true, instead of offering a
                    // retry.
                    if (((SessionStore) repository.store).currentSession() == null) {
                        activity.setResult(0, new Intent().putExtra("link_unavailable", true));
                        activity.finish();
                    } else {
                        // Otherwise the button is put back to enabled, fully opaque and a fixed
                        // label, so the user can try again.
                        TextView approveButton = activity.loginButton;
                        if (approveButton == null) {
                            NullChecks.throwUninitializedPropertyAccessException("approveButton");
                            throw null;
                        }
                        approveButton.setEnabled(true);
                        View approveView = activity.loginButton;
                        if (approveView == null) {
                            NullChecks.throwUninitializedPropertyAccessException("approveButton");
                            throw null;
                        }
                        approveView.setAlpha(1.0F);
                        TextView approveLabel = activity.loginButton;
                        if (approveLabel == null) {
                            NullChecks.throwUninitializedPropertyAccessException("approveButton");
                            throw null;
                        }
                        approveLabel.setText("\u4e00\u952e\u767b\u5f55");
                        TextView statusView = activity.errorView;
                        if (statusView == null) {
                            NullChecks.throwUninitializedPropertyAccessException("statusView");
                            throw null;
                        }
                        // The failure message is trimmed; a null failure, a null message or a
                        // blank result such as "   " falls back to a fixed message string.
                        Throwable failure = Result.exceptionOrNull(result.value);
                        String message;
                        String trimmed;
                        if (failure != null && (message = failure.getMessage()) != null) {
                            trimmed = StringUtil.trim(message).toString();
                        } else {
                            trimmed = null;
                        }
                        String text = "";
                        if (trimmed != null) {
                            text = trimmed;
                        }
                        statusView.setText(StringUtil.isBlank(text)
                                ? "\u6388\u6743\u5931\u8d25\uff0c\u8bf7\u8fd4\u56de\u76ee\u6807\u5e94\u7528\u91cd\u65b0\u5c1d\u8bd5\u3002"
                                : text);
                        View statusLayout = activity.errorView;
                        if (statusLayout == null) {
                            NullChecks.throwUninitializedPropertyAccessException("statusView");
                            throw null;
                        }
                        // 0 is View.VISIBLE, which reveals the error view after its text is set.
                        statusLayout.setVisibility(0);
                    }
                }
                return unit;
            }
            case 1: {
                SyncRequest syncRequest = (SyncRequest) this.target;
                Object outcome = ((Result) value).value;
                JSONObject response = (JSONObject) (!(outcome instanceof ResultFailure) ? outcome : null);
                Throwable error = Result.exceptionOrNull(outcome);
                AccountSettingsSync accountSettingsSync = syncRequest.sync;
                String owner = syncRequest.owner;
                JSONObject baseline = syncRequest.baseline;
                boolean useDefaults = syncRequest.useDefaults;
                boolean fetchOnly = syncRequest.fetchOnly;
                SharedPreferences sharedPreferences = accountSettingsSync.syncPrefs;
                // dirty is cleared on every response, including the paused and rescheduled paths
                // below.
                accountSettingsSync.dirty = false;
                if (accountSettingsSync.paused) {
                    return Unit.INSTANCE;
                }
                // If the signed-in user no longer matches the owner captured in the request, the
                // response is dropped and a new sync is scheduled with no delay.
                if (!owner.equals(accountSettingsSync.localSource.getUserId())) {
                    accountSettingsSync.scheduleSync(0L);
                    return Unit.INSTANCE;
                } else if (error != null || response == null) {
                    accountSettingsSync.scheduleSync(15000L);
                    return Unit.INSTANCE;
                }
                JSONObject remoteValues = response.optJSONObject("values");
                if (remoteValues == null) {
                    accountSettingsSync.scheduleSync(15000L);
                    return Unit.INSTANCE;
                } else if (owner.equals(sharedPreferences.getString("owner", "")) && response.optLong("revision", 0L) < sharedPreferences.getLong("revision", 0L)) {
                    accountSettingsSync.scheduleSync(0L);
                    return Unit.INSTANCE;
                }
                JSONObject currentSettings = accountSettingsSync.readSettings();
                JSONObject schema = accountSettingsSync.schema;
                // Each schema entry must be a JSON object with a "default" field; otherwise the
                // JSONException is wrapped in IllegalStateException and escapes invoke.
                JSONObject defaults = new JSONObject();
                try {
                    Iterator<String> keys = schema.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        defaults.put(key, schema.getJSONObject(key).get("default"));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                JSONObject base = useDefaults ? defaults : currentSettings;
                JSONObject merged;
                try {
                    // Round-trips through a string, so the puts below change a separate object and
                    // leave base untouched.
                    merged = new JSONObject(base.toString());
                } catch (Exception e) {
                    throw new IllegalArgumentException(e);
                }
                try {
                    Iterator<String> keys = defaults.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Only schema keys are considered; a remote value wins when useDefaults is
                        // set or when the local value still equals the baseline value from the
                        // request, so keys changed locally keep their local value, e.g. baseline
                        // 1, local 1, remote 2 gives 2, but local 3 stays 3.
                        if (remoteValues.has(key) && (useDefaults || ValueChecks.sameValue(currentSettings.opt(key), baseline.opt(key)))) {
                            merged.put(key, remoteValues.get(key));
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalArgumentException(e);
                }
                try {
                    // applySettings returns the changed keys; the saved owner and revision feed
                    // the staleness check on the next response.
                    HashSet changed = accountSettingsSync.applySettings(merged);
                    sharedPreferences.edit().putString("owner", owner).putString("values", remoteValues.toString()).putLong("revision", response.optLong("revision", 0L)).apply();
                    // The settings screen is redrawn only when some key changed, enabled is set
                    // and the activity's screen is "settings".
                    if (!changed.isEmpty() && accountSettingsSync.enabled) {
                        MainActivity mainActivity = accountSettingsSync.fallbackSource.activity;
                        if (NullChecks.areEqual(mainActivity.screen, "settings")) {
                            mainActivity.showSettings();
                        }
                    }
                    // The next sync follows 750 ms after success, or 15 s when fetchOnly is set. Any
                    // exception while applying also waits 15 s.
                    accountSettingsSync.scheduleSync(!fetchOnly ? 750L : 15000L);
                } catch (Exception e) {
                    accountSettingsSync.scheduleSync(15000L);
                }
                return Unit.INSTANCE;
            }
            default: {
                // The EventSocket is not handled here; it is wrapped with code 8 and posted to run
                // on the callbacks' handler.
                LifecycleCallbacks callbacks = (LifecycleCallbacks) this.target;
                EventSocket callback = (EventSocket) value;
                callbacks.handler.post(new DispatchRunnable(callbacks, callback, 8));
                return Unit.INSTANCE;
            }
        }
    }
}
