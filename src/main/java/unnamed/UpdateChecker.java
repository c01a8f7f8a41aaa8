/*
 * Runs update checks for an activity on a single background thread. check starts a check only when
 * the checker is enabled, visible and not already pending, and it stamps lastCheck with
 * elapsedRealtime. setVisible starts a check when visibility is on and no check has run yet or the
 * last one is over 30 minutes old. Going from visible to hidden clears lastCheck and reset, so the
 * next show checks right away.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UpdateChecker {
    public final BaseActivity activity;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean enabled;
    public long lastCheck;
    public boolean pending;
    public boolean reset;
    public boolean visible;

    public UpdateChecker(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public final void check(boolean z) {
        // While pending is set, further calls return, so at most one check is queued at a time.
        if (!this.enabled || !this.visible || this.pending) {
            return;
        }
        Activity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        this.pending = true;
        this.lastCheck = SystemClock.elapsedRealtime();
        this.executor.execute(new UpdateCheckTask(this, z, 0));
    }

    public final void setVisible(boolean z) {
        // Only a visible-to-hidden change clears lastCheck. Calling setVisible(false) twice does
        // nothing more.
        if (this.visible && !z) {
            this.lastCheck = 0L;
            this.reset = false;
        }
        this.visible = z;
        if (!this.enabled || !z) {
            return;
        }
        // Check again if never checked or the last check is older than 30 minutes.
        if (this.lastCheck == 0 || SystemClock.elapsedRealtime() - this.lastCheck > 1800000) {
            // Example: with lastCheck at 1,000,000 ms and now at 2,900,000 ms, the gap of
            // 1,900,000 exceeds 1,800,000, so a check runs.
            check(false);
        }
    }
}
