/*
 * Runs as a Function1 on a Result from an authentication attempt. The login and password fields
 * are cleared before the screen-mode check, so the credentials are wiped even when no feedback is
 * shown. It returns the unit value on every path.
 */
package unnamed;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevel.store.auth.AuthActivity;

/**
 * 认证结果回调：清空两个输入框；界面处于模式 3 时恢复提交区域，
 * 成功则关闭界面，失败则以 AuthActivity.errorMessageOf 的文字显示错误。
 */
public final class AuthResultCallback implements Function1 {
    public final EditText loginInput;
    public final EditText passwordInput;
    public final AuthActivity activity;
    public final LinearLayout submitContainer;
    public final TextView errorView;

    public AuthResultCallback(EditText loginInput, EditText passwordInput, LinearLayout submitContainer, TextView errorView, AuthActivity activity) {
        this.loginInput = loginInput;
        this.passwordInput = passwordInput;
        this.activity = activity;
        this.submitContainer = submitContainer;
        this.errorView = errorView;
    }

    @Override
    public final Object invoke(Object result) {
        Result authResult = (Result) result;
        SyncProtection unit = SyncProtection.unitKind;
        this.loginInput.getText().clear();
        this.passwordInput.getText().clear();
        AuthActivity activity = this.activity;
        // Mode 3 gates all visible feedback; in any other mode the result is dropped once the
        // fields are cleared.
        if (activity.screenMode == 3) {
            LinearLayout linearLayout = this.submitContainer;
            linearLayout.setEnabled(true);
            linearLayout.setAlpha(1.0f);
            Object value = authResult.value;
            // A value that is not a Failure is cast to AuthSession, and that cast throws if the
            // value has some other type.
            if (!(value instanceof Failure)) {
                AuthSession session = (AuthSession) value;
                activity.finish();
            }
            // This runs separately from the success branch above, so showing the error depends on
            // exceptionOrNull returning null for a successful value.
            Throwable error = Result.exceptionOrNull(value);
            if (error != null) {
                String message = AuthActivity.errorMessageOf(error);
                TextView textView = this.errorView;
                textView.setText(message);
                textView.setTextColor(AuthActivity.accentRed);
            }
        }
        return unit;
    }
}
