package unnamed;

import android.app.Activity;

import com.cyvevel.store.auth.AccountLinkActivity;

/**
 * The secondary buttons of the account-link screen: 0 "登录其他账号", 1 "返回". Both hand the
 * request back unapproved, so the asking app offers its own login.
 */
public final class LinkAction implements ValueProvider {
    public final AccountLinkActivity activity;
    public final int kind;

    public LinkAction(AccountLinkActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
        return Unit.INSTANCE;
    }
}
