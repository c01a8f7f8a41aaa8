/*
 * Applies one order-status reply to the membership screen. A confirmed membership ends the wait
 * and rebuilds the layout. Otherwise any error text is shown and, while payment is still awaited,
 * the next poll is scheduled. Replies are also dropped once the screen is finishing or destroyed.
 */
package unnamed;

import android.os.SystemClock;
import android.widget.TextView;

import com.cyvevel.store.SyncMembershipActivity;

import org.json.JSONObject;

/**
 * Handles one order poll. Replies for an older token or another order are dropped. While payment
 * is awaited, the next poll is posted for lastRefreshTime, which then moves on by retryDelayMs.
 */
public final class PayCallback implements JsonCallback {
    public final int token;
    public final SyncMembershipActivity activity;
    public final String orderId;

    public PayCallback(int token, SyncMembershipActivity activity, String orderId) {
        this.token = token;
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public final void onResponse(JSONObject data, ApiError error) {
        SyncMembershipActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed() || token != activity.requestToken || !orderId.equals(activity.pendingOrderId)) {
            return;
        }
        // Every reply that gets past the checks above clears the in-flight flag, whether it
        // succeeded or not.
        activity.orderPending = false;
        if (error == null && data != null && data.optBoolean("membership")) {
            activity.isMember = true;
            activity.awaitingPayment = false;
            // The queued poll is removed, so no further status request follows a confirmed
            // membership.
            activity.mainHandler.removeCallbacks(activity.paymentTimeoutTask);
            activity.buildLayout();
            return;
        }
        TextView statusView = activity.statusView;
        if (error != null && statusView != null) {
            statusView.setText(error.message);
        }
        if (activity.awaitingPayment) {
            long now = SystemClock.elapsedRealtime();
            // If lastRefreshTime is 3000 ms ahead, delay is 3000 and the next slot becomes now +
            // 3000 + retryDelayMs. If that time has passed, delay is 0 and the poll runs at once.
            long delay = Math.max(0, activity.lastRefreshTime - now);
            activity.lastRefreshTime = now + delay + activity.retryDelayMs;
            // Removing before posting leaves at most one poll queued.
            activity.mainHandler.removeCallbacks(activity.paymentTimeoutTask);
            activity.mainHandler.postDelayed(activity.paymentTimeoutTask, delay);
        }
    }
}
