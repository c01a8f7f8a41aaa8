/*
 * Runs deferred work for SyncMembershipActivity. Before touching the activity, the id-0 path
 * checks that it is still alive and that the status view still shows text containing either of two
 * marker substrings. Only then does it replace the text with a fixed message and make the view
 * clickable through a RetryClickListener. A status that has already changed is left alone.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.cyvevel.store.SyncMembershipActivity;

/**
 * Id 0 handles a status timeout. Any other id calls checkOrderStatus(false).
 */
public final class SyncMembershipTask implements Runnable {
    public final int id;
    public final SyncMembershipActivity activity;

    public SyncMembershipTask(int id, SyncMembershipActivity activity) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void run() {
        CharSequence text;
        String valueOf;
        switch (this.id) {
            case 0: {
                SyncMembershipActivity syncMembershipActivity = this.activity;
                // The task may run after the screen has gone, so a finishing or destroyed activity
                // is skipped.
                if (!syncMembershipActivity.isFinishing() && !syncMembershipActivity.isDestroyed()) {
                    TextView textView = syncMembershipActivity.statusView;
                    // The null chain covers a missing view and null text. If neither substring is
                    // present, the status has moved on and nothing is changed.
                    if (textView != null && (text = textView.getText()) != null && (valueOf = text.toString()) != null && (StringsUtil.contains(valueOf, "\u8bfb\u53d6") || StringsUtil.contains(valueOf, "\u5237\u65b0"))) {
                        TextView textView2 = syncMembershipActivity.statusView;
                        if (textView2 != null) {
                            textView2.setText("\u8bfb\u53d6\u8d26\u53f7\u6743\u76ca\u8d85\u65f6\uff0c\u8bf7\u70b9\u51fb\u6b64\u5904\u91cd\u8bd5");
                        }
                        // The view is re-read and null-checked before the listener is set. A tap
                        // then runs RetryClickListener id 0 against this activity.
                        View textView3 = syncMembershipActivity.statusView;
                        if (textView3 != null) {
                            textView3.setOnClickListener(new RetryClickListener(0, syncMembershipActivity));
                        }
                    }
                }
                return;
            }
            default: {
                this.activity.checkOrderStatus(false);
                return;
            }
        }
    }
}
