package unnamed;

import com.cyvevel.store.MainActivity;

/**
 * One scheduled poll of the phone connection. Only the latest schedule (expected equal to
 * retryCount) runs; a paused activity, a blank token or another screen ends the polling.
 */
public final class RefreshTask implements Runnable {
    public final int expected;
    public final MainActivity activity;

    public RefreshTask(int expected, MainActivity activity) {
        this.expected = expected;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        if (expected != activity.retryCount) return;
        if (!activity.resumed || activity.isFinishing() || StringUtils.isBlank(activity.pairingToken) || !"connect".equals(activity.screen)) {
            activity.refreshScheduled = false;
            return;
        }
        // The poll's result (PairingTask 0) clears refreshScheduled and schedules the next one.
        activity.backgroundExecutor.execute(new MainActivityTask(0, activity));
    }
}
