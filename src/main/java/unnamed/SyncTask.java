package unnamed;

import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Kind 2, the only one used, runs one settings sync for the AccountSettingsSync on the main thread
 * and hands the request to the account repository's executor; ActionHandler kind 1 takes the reply.
 */
public final class SyncTask implements Runnable {
    public final int kind;
    public final Object target;

    public SyncTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        AccountSettingsSync sync = (AccountSettingsSync) target;
        String owner = sync.localSource.getUserId();
        // Nothing is synced while no one is signed in or while a request is still out.
        if (owner.isEmpty() || sync.dirty) return;
        sync.dirty = true;
        JSONObject baseline = sync.readSettings();
        SharedPreferences state = sync.syncPrefs;
        // A different account than last time starts from the schema defaults and takes its copy.
        boolean useDefaults = !owner.equals(state.getString("owner", ""));
        // Settings changed here since the last sync are sent up; otherwise the copy is only fetched.
        boolean changed = false;
        if (!useDefaults) {
            try {
                JSONObject synced = new JSONObject(state.getString("values", "{}"));
                Iterator keys = baseline.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if (!NullChecks.areEqual(baseline.opt(key), synced.opt(key))) changed = true;
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        SyncRequest request = new SyncRequest(sync, owner, baseline, useDefaults, !changed);
        sync.fallbackSource.activity.auth.runAsync(new ActionHandler(1, request), request);
    }
}
