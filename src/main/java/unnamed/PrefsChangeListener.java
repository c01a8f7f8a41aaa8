/*
 * When a preference listed in the owner's schema changes, schedules a sync with a delay argument
 * of 750. Nothing is scheduled while the owner is applying its own writes or while syncing is
 * disabled.
 */
package unnamed;

import android.content.SharedPreferences;

public final class PrefsChangeListener
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final AccountSettingsSync owner;

    public PrefsChangeListener(AccountSettingsSync owner) {
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        AccountSettingsSync s = owner;
        // 忽略同步器自身回写
        if (s.applying) return;
        // A null key is skipped before the schema lookup.
        if (key == null) return;
        // 只在 schema 中存在时触发
        if (!s.schema.has(key)) return;
        if (!s.enabled) return;
        s.scheduleSync(750);
    }
}
