/*
 * Handles the outcome of a request to send a verification code on the auth screen. It acts only
 * while the activity's screenMode is 3. On success it shows the target the code was sent to in
 * green and starts a Countdown on the send button. On failure it re-enables the button and shows
 * the error text in red. Either way it returns SyncProtection.unitKind.
 */
package unnamed;

import android.os.SystemClock;
import android.widget.TextView;

import com.cyvevel.store.auth.AuthActivity;

public final class CodeSentCallback implements Function1 {
    public final AuthActivity activity;
    public final TextView hintView;
    public final TextView sendButton;

    public CodeSentCallback(AuthActivity authActivity, TextView hintView, TextView sendButton) {
        this.activity = authActivity;
        this.hintView = hintView;
        this.sendButton = sendButton;
    }

    @Override
    public final Object invoke(Object obj) {
        Result result = (Result) obj;
        SyncProtection unitKind = SyncProtection.unitKind;
        AuthActivity authActivity = this.activity;
        // A result that arrives after the screen has left mode 3 is dropped, so it cannot
        // overwrite the hint of another screen.
        if (authActivity.screenMode != 3) {
            return unitKind;
        }
        Object value = result.value;
        TextView hintView = this.hintView;
        TextView textView = this.sendButton;
        if (!(value instanceof Failure)) {
            CodeInfo codeInfo = (CodeInfo) value;
            String str = "验证码已发送至 " + codeInfo.target + "。";
            int color = AuthActivity.accentGreen;
            hintView.setText(str);
            hintView.setTextColor(color);
            int seconds = codeInfo.seconds;
            // Callbacks queued on mainHandler under registerToken are removed before the new
            // countdown is started.
            authActivity.mainHandler.removeCallbacksAndMessages(AuthActivity.registerToken);
            long uptimeMillis = SystemClock.uptimeMillis();
            // seconds is clamped to 1..600 before it becomes milliseconds. For example, 60 gives
            // now + 60000, 0 gives now + 1000, and 900 gives now + 600000.
            long deadline = StoreUtils.coerceInRange(seconds, 1, 600) * 1000L + uptimeMillis;
            new Countdown(authActivity, deadline, textView).run();
        }
        // The error path re-enables and fully shows the send button, which the success path leaves
        // to Countdown.
        Throwable error = Result.exceptionOrNull(value);
        if (error != null) {
            textView.setEnabled(true);
            textView.setAlpha(1.0f);
            String strErrorMessageOf = AuthActivity.errorMessageOf(error);
            int errorColor = AuthActivity.accentRed;
            hintView.setText(strErrorMessageOf);
            hintView.setTextColor(errorColor);
        }
        return unitKind;
    }
}
