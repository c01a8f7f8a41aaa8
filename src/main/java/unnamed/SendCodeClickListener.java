/*
 * Sends an email verification code for registration. onClick runs first: it trims the username and
 * email into fields, disables and dims the button, and passes itself to the repository's runAsync
 * as the value provider, with CodeSentCallback receiving the result. get() later reads those same
 * fields, so it depends on onClick having stored them. It sends them as account operation 3 and
 * wraps the reply in CodeInfo.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvevel.store.auth.AuthActivity;

import org.json.JSONObject;

/** The register page's "发送验证码": mails a code (get, on the account thread) → CodeInfo. */
public final class SendCodeClickListener implements View.OnClickListener, ValueProvider {
    public final EditText usernameInput;
    public final EditText emailInput;
    public final AuthActivity activity;
    public final TextView statusView;
    public final TextView button;
    public String username;
    public String email;

    public SendCodeClickListener(EditText usernameInput, EditText emailInput, AuthActivity activity, TextView statusView, TextView button) {
        this.usernameInput = usernameInput;
        this.emailInput = emailInput;
        this.activity = activity;
        this.statusView = statusView;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        username = StringUtils.trim(usernameInput.getText().toString()).toString();
        email = StringUtils.trim(emailInput.getText().toString()).toString();
        // Only a blank email stops the request; a blank username is still sent.
        if (StringUtils.isBlank(email)) {
            statusView.setText("请输入邮箱地址。");
            statusView.setTextColor(AuthActivity.accentRed);
            return;
        }
        button.setEnabled(false);
        button.setAlpha(0.55f);
        statusView.setText("正在发送验证码…");
        statusView.setTextColor(AuthActivity.accentBlue);
        activity.repository.runAsync(new CodeSentCallback(activity, statusView, button), this);
    }

    @Override
    public final Object get() {
        try {
            JSONObject response = ((StoreApiClient) activity.repository.api).callAccountApi(3, new JSONObject().put("username", username).put("email", email));
            // When the reply lacks them, the shown target falls back to the entered email and the
            // countdown falls back to 60 seconds.
            return new CodeInfo(response.optString("target", email), response.optInt("seconds", 60));
        } catch (Exception e) {
            throw AccountTask.<RuntimeException>rethrow(e);
        }
    }
}
