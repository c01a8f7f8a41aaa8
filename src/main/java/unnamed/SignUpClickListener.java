/*
 * Handles the sign-up button: it reads the form, validates fields in a fixed order and stops at
 * the first failure with a message in accentOrange in the status view. When every check passes it
 * dims and disables the progress container, shows an in-progress message in accentBlue and hands a
 * RegisterAction to the activity's repository with an AuthResultCallback holding the views to
 * update. Email and code are read and checked only when the email checkbox is ticked; otherwise
 * both go out as empty strings.
 */
package unnamed;

import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevel.store.auth.AuthActivity;

import java.util.regex.Pattern;

public final class SignUpClickListener implements View.OnClickListener {
    public final AuthActivity activity;
    public final EditText usernameInput;
    public final EditText passwordInput;
    public final EditText confirmInput;
    public final CheckBox emailCheckBox;
    public final EditText emailInput;
    public final EditText codeInput;
    public final TextView statusView;
    public final LinearLayout progressContainer;

    public SignUpClickListener(EditText usernameInput, EditText passwordInput, EditText confirmInput,
                               CheckBox emailCheckBox, EditText emailInput, EditText codeInput,
                               AuthActivity activity, TextView statusView, LinearLayout progressContainer) {
        this.usernameInput = usernameInput;
        this.passwordInput = passwordInput;
        this.confirmInput = confirmInput;
        this.emailCheckBox = emailCheckBox;
        this.emailInput = emailInput;
        this.codeInput = codeInput;
        this.activity = activity;
        this.statusView = statusView;
        this.progressContainer = progressContainer;
    }

    @Override
    public final void onClick(View view) {
        int accentOrange = AuthActivity.accentOrange;
        // Username, email and code are trimmed; password and confirmation are taken as typed, so
        // spaces count toward length and matching.
        String username = StringUtils.trim(this.usernameInput.getText().toString()).toString();
        EditText originalPasswordInput = this.passwordInput;
        String password = originalPasswordInput.getText().toString();
        EditText originalConfirmInput = this.confirmInput;
        String confirm = originalConfirmInput.getText().toString();
        CheckBox origEmailCheckbox = this.emailCheckBox;
        String email = "";
        if (origEmailCheckbox.isChecked()) {
            EditText origEmailInput = this.emailInput;
            email = StringUtils.trim(origEmailInput.getText().toString()).toString();
        }
        String emailCode = "";
        if (origEmailCheckbox.isChecked()) {
            EditText origCodeInput = this.codeInput;
            emailCode = StringUtils.trim(origCodeInput.getText().toString()).toString();
        }

        // matches() requires the whole trimmed string to be 3 to 32 ASCII letters or digits: "ab"
        // and "user_1" fail, "abc1" passes.
        Pattern usernamePattern = Pattern.compile("[A-Za-z0-9]{3,32}");
        usernamePattern.getClass();
        username.getClass();
        if (!usernamePattern.matcher(username).matches()) {
            AuthActivity authActivity = this.activity;
            TextView origStatusView0 = this.statusView;
            authActivity.getClass();
            origStatusView0.setText("账号须为 3–32 位字母或数字。");
            origStatusView0.setTextColor(accentOrange);
            return;
        }
        // Length counts UTF-16 chars, so "12345" fails and "123456" passes.
        if (password.length() < 6) {
            AuthActivity authActivity = this.activity;
            TextView origStatusView1 = this.statusView;
            authActivity.getClass();
            origStatusView1.setText("密码至少需要 6 个字符。");
            origStatusView1.setTextColor(accentOrange);
            return;
        }
        // Exact, case-sensitive comparison; a trailing space in one field fails it.
        if (!password.equals(confirm)) {
            AuthActivity authActivity = this.activity;
            TextView origStatusView2 = this.statusView;
            authActivity.getClass();
            origStatusView2.setText("两次输入的密码不一致。");
            origStatusView2.setTextColor(accentOrange);
            return;
        }
        CheckBox origEmailCheckbox2 = this.emailCheckBox;
        // With the box unchecked the empty email is never tested; with it checked an empty email
        // fails.
        if (origEmailCheckbox2.isChecked() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            AuthActivity authActivity = this.activity;
            TextView origStatusView3 = this.statusView;
            authActivity.getClass();
            origStatusView3.setText("请填写有效邮箱地址。");
            origStatusView3.setTextColor(accentOrange);
            return;
        }
        CheckBox origEmailCheckbox3 = this.emailCheckBox;
        if (origEmailCheckbox3.isChecked()) {
            // Exactly six ASCII digits, leading zeros allowed: "012345" passes, "12345" and
            // "1234567" fail.
            Pattern codePattern = Pattern.compile("[0-9]{6}");
            codePattern.getClass();
            emailCode.getClass();
            if (!codePattern.matcher(emailCode).matches()) {
                AuthActivity authActivity = this.activity;
                TextView origStatusView4 = this.statusView;
                authActivity.getClass();
                origStatusView4.setText("请输入 6 位邮箱验证码。");
                origStatusView4.setTextColor(accentOrange);
                return;
            }
        }
        LinearLayout progressContainer = this.progressContainer;
        // The container is disabled and dimmed to 55% opacity before the request is issued, and
        // nothing in this method restores it.
        progressContainer.setEnabled(false);
        progressContainer.setAlpha(0.55f);
        int accentBlue = AuthActivity.accentBlue;
        AuthActivity authActivity0 = this.activity;
        TextView origStatusView5 = this.statusView;
        authActivity0.getClass();
        origStatusView5.setText("正在创建账号并登录…");
        origStatusView5.setTextColor(accentBlue);
        AuthRepository authRepo = authActivity0.repository;
        // By this point the form already shows the busy state; a null repository ends the click
        // here through NullChecks.throwUninitialized.
        if (authRepo == null) {
            NullChecks.throwUninitialized("repository");
            throw null;
        }
        AuthResultCallback callback = new AuthResultCallback(originalPasswordInput, originalConfirmInput, progressContainer, origStatusView5, authActivity0);
        confirm.getClass();
        email.getClass();
        emailCode.getClass();
        RegisterAction registerAction = new RegisterAction(authRepo, username, password, confirm, email, emailCode);
        authRepo.runAsync(callback, registerAction);
    }
}
