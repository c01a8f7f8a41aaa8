/*
 * When the dialog closes, posts an action-0 AuthTask to the activity's main handler, but only
 * while a blocked state is still set and the activity is neither finishing nor destroyed.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyvevel.store.auth.AuthActivity;

public final class AuthDismissListener implements DialogInterface.OnDismissListener
{
    public final AuthActivity activity;

    public AuthDismissListener(AuthActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        final AuthActivity activity=this.activity;
        if(activity.blockedState!=null&&!activity.isFinishing()&&!activity.isDestroyed())
        {
            activity.mainHandler.post(new AuthTask(activity, 0));
        }
    }
}
