/*
 * Handles the reply to a membership request made from SyncMembershipActivity, but acts only when
 * its requestId still equals the activity's refreshSeq and the activity is neither finishing nor
 * destroyed. On an error it shows the message in the status view and, for the login_required code,
 * attaches a RetryClickListener to that view. On success it stores the membership flag, sets
 * isFreeUser and rebuilds the layout.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.cyvevel.store.SyncMembershipActivity;

import org.json.JSONObject;

public final class MembershipCallback implements JsonCallback {
    public final int requestId;
    public final SyncMembershipActivity activity;

    public MembershipCallback(int i, SyncMembershipActivity syncMembershipActivity) {
        this.requestId = i;
        this.activity = syncMembershipActivity;
    }

    @Override // unnamed.JsonCallback
    public final void onResponse(JSONObject jSONObject, ApiError apiError) {
        SyncMembershipActivity syncMembershipActivity = this.activity;
        int i = syncMembershipActivity.refreshSeq;
        int i2 = this.requestId;
        // A reply whose id no longer matches refreshSeq belongs to an earlier request and is
        // dropped. So is any reply that arrives once the activity is closing.
        if (i2 == i && !syncMembershipActivity.isFinishing() && !syncMembershipActivity.isDestroyed()) {
            // A reply for the current request has arrived, so the pending refreshTask on the main
            // handler is cancelled.
            syncMembershipActivity.mainHandler.removeCallbacks(syncMembershipActivity.refreshTask);
            if (apiError != null) {
                TextView textView = syncMembershipActivity.statusView;
                if (textView != null) {
                    textView.setText(apiError.message);
                }
                String str = apiError.code;
                if (NullChecks.areEqual(str, "login_required")) {
                    View view = syncMembershipActivity.statusView;
                    if (view != null) {
                        view.setOnClickListener(new RetryClickListener(1, syncMembershipActivity));
                        return;
                    }
                    return;
                }
                return;
            }
            // A null body counts as not a member, and optBoolean also gives false when the key is
            // missing.
            syncMembershipActivity.isMember = jSONObject != null ? jSONObject.optBoolean("membership") : false;
            syncMembershipActivity.isFreeUser = true;
            syncMembershipActivity.buildLayout();
        }
    }
}
