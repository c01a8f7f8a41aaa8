/*
 * Checks the form on click, then hands itself to the repository twice: once as the work that posts
 * the credentials and once as the callback that gets the outcome. The fields login and password
 * carry the typed values from onClick to get, so onClick must run first. The button stays disabled
 * from the click until invoke enables it again, which blocks repeat clicks while a request is out.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevel.store.auth.AuthActivity;

import org.json.JSONObject;

/**
 * The password-login button: sends the typed account and password (get, on the account thread)
 * and handles the result (invoke): success closes the screen, failure shows the error.
 */
public final class LoginClickListener implements View.OnClickListener, ValueProvider, Function1 {
    public final EditText accountInput;
    public final EditText passwordInput;
    public final LinearLayout button;
    public final TextView statusView;
    public final AuthActivity activity;
    /**
     * Holds the trimmed account text for get. Only onClick sets it, as it does password.
     */
    public String login;
    public String password;

    public LoginClickListener(EditText accountInput, EditText passwordInput, LinearLayout button, TextView statusView, AuthActivity activity) {
        this.accountInput = accountInput;
        this.passwordInput = passwordInput;
        this.button = button;
        this.statusView = statusView;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Trimming lets an account padded with spaces through, while the password is kept exactly
        // as typed.
        login = StringUtils.trim(accountInput.getText().toString()).toString();
        password = passwordInput.getText().toString();
        // A blank account or an empty password stops here. No request is sent and the button stays
        // enabled.
        if (StringUtils.isBlank(login) || password.isEmpty()) {
            statusView.setText("请输入账号和密码。");
            statusView.setTextColor(AuthActivity.accentRed);
            return;
        }
        button.setEnabled(false);
        button.setAlpha(0.55f);
        statusView.setText("正在登录…");
        statusView.setTextColor(AuthActivity.accentBlue);
        activity.repository.runAsync(this, this);
    }

    @Override
    public final Object get() {
        try {
            JSONObject body = new JSONObject().put("login", login).put("password", password);
            // Calls account API 1 with the login body and turns the reply into a session through
            // parseSession. A checked exception is rethrown unchecked, so get need not declare it.
            return activity.repository.parseSession(((StoreApiClient) activity.repository.api).callAccountApi(1, body), "", null);
        } catch (Exception e) {
            throw AccountTask.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public final Object invoke(Object result) {
        // The password field is cleared on every outcome, even when the screen has already moved
        // on.
        passwordInput.getText().clear();
        // If the screen has left mode 2 or is closing, the outcome is dropped and the button is
        // not touched.
        if (activity.screenMode != 2 || activity.isFinishing()) {
            return Unit.INSTANCE;
        }
        button.setEnabled(true);
        button.setAlpha(1.0f);
        // The Result holds either a value or a failure. A null exception means the login
        // succeeded.
        Throwable error = Result.exceptionOrNull(((Result) result).value);
        if (error == null) {
            activity.finish();
        } else {
            statusView.setText(AuthActivity.errorMessageOf(error));
            statusView.setTextColor(AuthActivity.accentRed);
        }
        return Unit.INSTANCE;
    }
}
