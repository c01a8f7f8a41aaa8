/*
 * Runs one step on a SyncMembershipActivity chosen by kind and always returns Unit.INSTANCE:
 * loading membership, checking an order's status, resetting payment, creating an order for one of
 * two payment channels, or finishing the activity.
 */
package unnamed;

import android.os.SystemClock;

import com.cyvevel.store.SyncMembershipActivity;

/**
 * Action on a SyncMembershipActivity; kind picks the step. Case 0 and the default both set
 * initialized and then load membership.
 */
public final class SyncAction implements ValueProvider {
    /**
     * Values 0 to 6 select distinct steps; any other value behaves like 0.
     */
    public final int kind;
    public final SyncMembershipActivity activity;

    public SyncAction(int kind, SyncMembershipActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object get() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                SyncMembershipActivity syncMembershipActivity = this.activity;
                syncMembershipActivity.initialized = true;
                syncMembershipActivity.loadMembership();
                return unit;
            case 1:
                SyncMembershipActivity syncMembershipActivity2 = this.activity;
                // Does nothing while an order is pending; otherwise cancels the queued
                // paymentTimeoutTask before checking the order.
                if (!syncMembershipActivity2.orderPending) {
                    syncMembershipActivity2.mainHandler.removeCallbacks(syncMembershipActivity2.paymentTimeoutTask);
                    if (syncMembershipActivity2.awaitingPayment) {
                        // Pushes lastRefreshTime to at least retryDelayMs after now and never
                        // moves it back, e.g. now 10000, delay 3000, stored 12000 gives 13000,
                        // while a stored 20000 stays.
                        syncMembershipActivity2.lastRefreshTime = Math.max(syncMembershipActivity2.lastRefreshTime, SystemClock.elapsedRealtime() + syncMembershipActivity2.retryDelayMs);
                    }
                    syncMembershipActivity2.checkOrderStatus(true);
                }
                return unit;
            case 2:
                SyncMembershipActivity syncMembershipActivity3 = this.activity;
                syncMembershipActivity3.resetPayment();
                return unit;
            case 3:
                SyncMembershipActivity syncMembershipActivity4 = this.activity;
                // Cases 3 and 4 differ only in the channel string passed to createOrder.
                syncMembershipActivity4.createOrder("alipay");
                return unit;
            case 4:
                SyncMembershipActivity syncMembershipActivity5 = this.activity;
                syncMembershipActivity5.createOrder("wxpay");
                return unit;
            case 5:
                SyncMembershipActivity syncMembershipActivity6 = this.activity;
                // Reloads membership without setting initialized, unlike cases 0 and default.
                syncMembershipActivity6.loadMembership();
                return unit;
            case 6:
                SyncMembershipActivity syncMembershipActivity7 = this.activity;
                syncMembershipActivity7.finish();
                return unit;
            default:
                SyncMembershipActivity syncMembershipActivity8 = this.activity;
                syncMembershipActivity8.initialized = true;
                syncMembershipActivity8.loadMembership();
                return unit;
        }
    }
}
