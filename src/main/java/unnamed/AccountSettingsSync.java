/*
 * Keeps a preferences file in step with a JSON field schema loaded from assets. The constructor
 * loads the schema, opens the preferences file it names and registers a change listener there.
 * readSettings snapshots those preferences as JSON with schema defaults filled in; applySettings
 * diffs incoming JSON against that snapshot and writes only values that differ and have the right
 * type. scheduleSync posts the shared syncTask on a main-looper handler, gated by enabled and
 * paused.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cyvevel.store.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountSettingsSync {
    public final UserIdProvider localSource;
    public final UserIdProvider remoteSource;
    public final UserIdProvider fallbackSource;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SyncTask syncTask = new SyncTask(2, this);
    public final PrefsChangeListener prefsListener;
    public final SharedPreferences prefs;
    public final SharedPreferences syncPrefs;
    public final JSONObject schema;
    public boolean enabled;
    public boolean paused;
    public boolean dirty;
    public boolean applying;

    public AccountSettingsSync(MainActivity activity, UserIdProvider userIdProvider, UserIdProvider remoteProvider, UserIdProvider fallbackProvider) {
        localSource = userIdProvider;
        remoteSource = remoteProvider;
        fallbackSource = fallbackProvider;

        // Any failure opening, reading or parsing the asset, or a missing key, becomes
        // IllegalStateException, so construction fails rather than leaving schema or prefs unset.
        try (InputStream input = activity.getAssets().open("account-settings-schema.json")) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;

            // read returns -1 at end of stream, so the whole asset is buffered before it is
            // decoded as UTF-8.
            while ((bytesRead = input.read(buffer)) >= 0) {
                output.write(buffer, 0, bytesRead);
            }

            JSONObject root = new JSONObject(output.toString("UTF-8"));
            JSONObject storeSchema = root.getJSONObject("com.cyvevel.store");
            schema = storeSchema.getJSONObject("fields");
            prefs = activity.getSharedPreferences(storeSchema.getString("prefs"), 0);
        } catch (Exception exception) {
            throw new IllegalStateException("Account settings schema unavailable", exception);
        }

        syncPrefs = activity.getSharedPreferences("oww_account_settings_sync", 0);
        prefsListener = new PrefsChangeListener(this);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    /**
     * Returns the keys actually written; keys absent from remoteSettings, equal to the local value
     * or of the wrong JSON type are left out. Local values include schema defaults, so a remote
     * value equal to a default is not written. Example: for type integer a remote 2.7 is stored as
     * 2, for type number as 2.7f.
     */
    public final HashSet applySettings(JSONObject remoteSettings) {
        try {
            JSONObject localSettings = readSettings();
            SharedPreferences.Editor editor = prefs.edit();
            HashSet changedKeys = new HashSet();

            JSONObject schema = this.schema;
            Iterator keys = schema.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();

                if (!remoteSettings.has(key)) {
                    continue;
                }

                Object remoteValue = remoteSettings.get(key);
                if (Progressions.areEqual(localSettings.opt(key), remoteValue)) {
                    continue;
                }

                // A value whose type does not match the field's schema type is skipped silently.
                String type = schema.getJSONObject(key).getString("type");
                if ("boolean".equals(type) && (remoteValue instanceof Boolean)) {
                    editor.putBoolean(key, (Boolean) remoteValue);
                } else if ("integer".equals(type) && (remoteValue instanceof Number)) {
                    editor.putInt(key, ((Number) remoteValue).intValue());
                } else if ("number".equals(type) && (remoteValue instanceof Number)) {
                    editor.putFloat(key, ((Number) remoteValue).floatValue());
                } else if ("paths".equals(type) && (remoteValue instanceof JSONArray)) {
                    HashSet values = new HashSet();
                    JSONArray array = (JSONArray) remoteValue;

                    for (int index = 0; index < array.length(); index++) {
                        values.add(array.getString(index));
                    }

                    editor.putStringSet(key, values);
                } else if ("string".equals(type) && (remoteValue instanceof String)) {
                    editor.putString(key, (String) remoteValue);
                } else {
                    continue;
                }

                changedKeys.add(key);
            }

            // A changed home_layout also sets home_layout_user_choice to true in the same edit;
            // that extra key is not added to the returned set.
            if (changedKeys.contains("home_layout")) {
                editor.putBoolean("home_layout_user_choice", true);
            }

            // applying is true only for the duration of apply(), and the finally resets it even if
            // apply() throws.
            applying = true;
            try {
                editor.apply();
            } finally {
                applying = false;
            }

            return changedKeys;
        } catch (Throwable throwable) {
            // If anything throws before apply(), no key is written; the original throwable,
            // checked JSONException included, propagates unwrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Removing the pending task first collapses repeated calls: calls at 0 ms and 200 ms, each
     * with 500 ms, leave a single run at about 700 ms. When disabled or paused, the call still
     * cancels any pending run.
     */
    public final void scheduleSync(long delayMs) {
        handler.removeCallbacks(syncTask);
        if (enabled && !paused) {
            handler.postDelayed(syncTask, delayMs);
        }
    }

    public final JSONObject readSettings() {
        JSONObject schema = this.schema;
        JSONObject settings = new JSONObject();

        try {
            Iterator keys = schema.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                JSONObject rule = schema.getJSONObject(key);
                Object value = prefs.getAll().get(key);
                // Stored sets become sorted JSONArrays, so {b, a} reads as ["a","b"] whatever the
                // set's iteration order. An unset key takes its rule's default; if that rule has
                // no default, get throws, rethrown as IllegalStateException.
                if (value instanceof Set) {
                    value = new JSONArray(new TreeSet((Set) value));
                }
                if (value == null) {
                    value = rule.get("default");
                }
                settings.put(key, value);
            }
            return settings;
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site; the return type only lets callers
        // write throw rethrow(...), since this method never returns.
        throw (T) thrown;
    }
}
