/*
 * Updates a resend button once per second until an uptime deadline, reposting itself on the
 * AuthActivity's handler only while the activity stays in screenMode 3.
 */
package unnamed;

import android.os.SystemClock;
import android.widget.TextView;

import com.cyvevel.store.auth.AuthActivity;

public final class Countdown implements Runnable {
    public final AuthActivity activity;
    public final TextView button;

    public final long until;

    public Countdown(AuthActivity activity, long until, TextView button) {
        this.activity = activity;
        this.until = until;
        this.button = button;
    }

    @Override
    public final void run() {
        AuthActivity authActivity = this.activity;
        // Leaving screen mode 3 ends the chain, because nothing is reposted.
        if (authActivity.screenMode != 3) {
            return;
        }
        long uptimeMillis = SystemClock.uptimeMillis();
        long until = this.until;
        // Remaining whole seconds, rounded up
        int seconds = (int) ((until - uptimeMillis + 999) / 1000);
        TextView textView = this.button;
        // For example, 1500 ms left gives (1500 + 999) / 1000 = 2 and 1 ms gives 1; at zero or
        // less the button gets a fixed label, is enabled and fully opaque, and the chain stops.
        if (seconds <= 0) {
            textView.setText("\u91cd\u65b0\u53d1\u9001");
            textView.setEnabled(true);
            textView.setAlpha(1.0f);
            return;
        }
        textView.setText(seconds + " \u79d2");
        textView.setEnabled(false);
        textView.setAlpha(0.55f);
        // Posting with registerToken as the token lets all pending ticks be removed together
        // through the handler's token-based removal.
        authActivity.mainHandler.postAtTime(this, AuthActivity.registerToken, SystemClock.uptimeMillis() + 1000);
    }
}
