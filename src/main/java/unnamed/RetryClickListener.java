/*
 * Handles a click on the membership status line by checking kind. Kind 0 calls the activity's
 * loadMembership again; any other kind starts AuthActivity with an explicit intent.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.cyvevel.store.SyncMembershipActivity;
import com.cyvevel.store.auth.AuthActivity;

/**
 * Click on the membership status line: kind 0 reads the membership again, kind 1 opens login.
 */
public final class RetryClickListener implements View.OnClickListener {
    public final int kind;
    public final SyncMembershipActivity activity;

    public RetryClickListener(int kind, SyncMembershipActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 reloads; every other value, not just 1, opens login.
        if (kind == 0) {
            activity.loadMembership();
        } else {
            activity.startActivity(new Intent(activity, AuthActivity.class));
        }
    }
}
