/*
 * Writes an error message into the membership screen's status line and returns the unit value;
 * both kinds run the same code.
 */
package unnamed;

import android.widget.TextView;

import com.cyvevel.store.SyncMembershipActivity;

/**
 * Shows an access-check error in the status line; kind 1 is loadMembership's, kind 0 createOrder's.
 */
public final class ErrorCallback implements Function1 {
    public final int kind;
    public final SyncMembershipActivity activity;

    public ErrorCallback(int kind, SyncMembershipActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object message) {
        TextView statusView = activity.statusView;
        // If the status view is null, the message is dropped.
        if (statusView != null) {
            statusView.setText((String) message);
        }
        return SyncProtection.unitKind;
    }
}
