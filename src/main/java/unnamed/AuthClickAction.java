/*
 * Maps an action id to one step of an AuthActivity's sign-in screens, so a single class can serve
 * as the handler for many buttons. get runs the step for actionId and returns
 * SyncProtection.unitKind in every case. Several ids lead to the same page: 3, 5, 6 and 10 open
 * the login page, 2 and 4 the register page, and 7 and 9 the QR login page. Id 0 builds the
 * account-and-password page in place and wires its register and back buttons to new instances with
 * ids 4 and 5. Id 11 passes the stored session, if there is one, to the repository's executor.
 */
package unnamed;

import android.os.Handler;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevel.store.R;
import com.cyvevel.store.auth.AuthActivity;

import java.util.concurrent.ExecutorService;

public final class AuthClickAction implements ValueProvider {

    /**
     * Chooses the branch of get; any id outside 0 to 11, including a negative one, finishes the
     * activity.
     */
    public final int actionId;
    public final AuthActivity activity;

    public AuthClickAction(AuthActivity auth, int actionId) {
        this.actionId = actionId;
        this.activity = auth;
    }

    @Override
    public final Object get() {
        AuthActivity auth = this.activity;
        int i = this.actionId;
        switch (i) {
            case 0:
                auth.screenMode = 2;
                // Builds the page from the top down: header, account field, password field, an
                // empty status line, then the login, register and back buttons. The finished page
                // is shown through showPage.
                LinearLayout header = auth.createHeaderLayout("账号密码登录", "使用已有网站账号或已验证邮箱");
                final EditText accountInput = auth.createInputField(1, "账号或邮箱");
                accountInput.setSingleLine(true);
                accountInput.setAutofillHints(new String[]{"username"});
                final EditText passwordInput = auth.createInputField(129, "密码");
                passwordInput.setSingleLine(true);
                passwordInput.setAutofillHints(new String[]{"password"});
                final TextView statusText = auth.createHintView("");
                // Gravity 17 centers the status text both horizontally and vertically.
                statusText.setGravity(17);
                header.addView(accountInput);
                header.addView(passwordInput);
                header.addView(statusText);
                ValueProvider onClickListener1 = new ProtectedValueSupplier(0);
                final LinearLayout loginButton = auth.createIconButton("登录", true, R.drawable.ic_account_login, onClickListener1);
                // An Android view keeps only one click listener, so this call replaces any
                // listener that createIconButton attached for the placeholder supplier.
                // LoginClickListener receives both inputs, the button and the status view.
                loginButton.setOnClickListener(new LoginClickListener(accountInput, passwordInput, loginButton, statusText, auth));
                header.addView(loginButton);
                header.addView(auth.createIconButton("注册新账号", false, R.drawable.ic_account_register, new AuthClickAction(auth, 4)));
                header.addView(auth.createActionButton("‹  返回", false, new AuthClickAction(auth, 5)));
                auth.showPage(header, false);
                return SyncProtection.unitKind;

            case 1:
                auth.startBootstrap();
                return SyncProtection.unitKind;

            case 2:
                auth.showRegisterPage();
                return SyncProtection.unitKind;

            case 3: {
                auth.showLoginPage(null);
                return SyncProtection.unitKind;
            }
            case 4: {
                auth.showRegisterPage();
                return SyncProtection.unitKind;
            }
            case 5: {
                auth.showLoginPage(null);
                return SyncProtection.unitKind;
            }
            case 6: {
                auth.showLoginPage(null);
                return SyncProtection.unitKind;
            }
            case 7: {
                auth.showQrLoginPage();
                return SyncProtection.unitKind;
            }
            case 8: {
                auth.refreshAccount(true);
                return SyncProtection.unitKind;
            }
            case 9: {
                auth.showQrLoginPage();
                return SyncProtection.unitKind;
            }
            case 10: {
                auth.showLoginPage(null);
                return SyncProtection.unitKind;
            }
            case 11: {

                AuthRepository repository = auth.repository;
                if (repository == null) {
                    Checks.throwUninitialized("repository");
                    throw null;
                }
                // The same callback object goes to both branches below.
                AuthHolder callback = new AuthHolder(auth);

                SessionStore sessionStore = (SessionStore) repository.store;
                AuthSession session = sessionStore.currentSession();
                // With no stored session, the store is cleared and the callback is posted to the
                // main thread with Unit.INSTANCE, with no background work. Otherwise a WorkItem
                // for the session runs on the repository's executor.
                if (session == null) {
                    sessionStore.clear();
                    Handler handler = (Handler) repository.mainHandler;
                    DispatchRunnable runnable = new DispatchRunnable(callback, Unit.INSTANCE, 2);
                    handler.post(runnable);
                } else {
                    ExecutorService executorService = (ExecutorService) repository.executor;
                    WorkItem task = new WorkItem(repository, session, callback, 0);
                    executorService.execute(task);
                }
                return SyncProtection.unitKind;
            }
            default:
                auth.finish();
                return SyncProtection.unitKind;
        }
    }
}
