package unnamed;

import android.os.SystemClock;
import android.widget.TextView;

import com.cyvevel.store.auth.AuthActivity;

/** Counts the resend delay down on the send-code button each second, then enables it again. */
public final class CountdownRunnable implements Runnable {
    public final AuthActivity activity;
    public final long deadline;
    public final TextView button;

    public CountdownRunnable(AuthActivity activity, long deadline, TextView button) {
        this.activity = activity;
        this.deadline = deadline;
        this.button = button;
    }

    @Override
    public final void run() {
        long left = (deadline - SystemClock.uptimeMillis() + 999L) / 1000L;
        if (left <= 0) {
            button.setText("发送验证码");
            button.setEnabled(true);
            button.setAlpha(1.0f);
            return;
        }
        button.setEnabled(false);
        button.setAlpha(0.55f);
        button.setText("重新发送 (" + left + "s)");
        activity.mainHandler.postAtTime(this, AuthActivity.registerToken, SystemClock.uptimeMillis() + 1000L);
    }
}
