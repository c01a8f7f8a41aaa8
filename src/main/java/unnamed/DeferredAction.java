/*
 * Holds an activity, a key and a serializable payload so that a later get() call can run one
 * screen action. The mode decides how the activity and payload are cast, and a type that does not
 * match the mode throws ClassCastException. The repository branches hand their work to runAsync
 * with a callback, so get() can return before that work finishes.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cyvevel.store.MainActivity;
import com.cyvevel.store.auth.AccountLinkActivity;
import com.cyvevel.store.auth.AuthActivity;

import java.io.Serializable;

/**
 * 按 mode 分派的延迟动作，执行后返回 SyncProtection.unitKind：
 * - 0：在 AccountLinkActivity 中禁用授权按钮并经仓库发起授权；
 * - 1：在 AuthActivity 中经仓库发起请求；
 * - 其他：在 MainActivity 中更新筛选条件、回到第一页并重新加载列表。
 */
public final class DeferredAction implements ValueProvider {
    public final int mode;
    public final Activity activity;
    public final String key;
    public final Serializable payload;

    public DeferredAction(Activity activity, String key, Serializable payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.key = key;
        this.payload = payload;
    }

    @Override
    public final Object get() {
        int mode = this.mode;
        Serializable payload = this.payload;
        String key = this.key;
        Activity activity = this.activity;
        // Modes 0 and 1 are exact matches, and every other value, including negative ones, falls
        // through to the catalog-refresh branch.
        switch (mode) {
            case 0:
                AccountLinkActivity accountLinkActivity = (AccountLinkActivity) activity;
                String str = (String) payload;
                TextView textView = accountLinkActivity.loginButton;
                if (textView == null) {
                    // Each use re-reads the field and null-checks it again; the trailing throw
                    // null makes sure this path ends even if throwUninitialized returns.
                    NullChecks.throwUninitialized("approveButton");
                    throw null;
                }
                // Disabling and fading the button before the request starts stops a second tap
                // from starting a duplicate authorization.
                textView.setEnabled(false);
                View view = accountLinkActivity.loginButton;
                if (view == null) {
                    NullChecks.throwUninitialized("approveButton");
                    throw null;
                }
                view.setAlpha(0.55f);
                TextView textView2 = accountLinkActivity.loginButton;
                if (textView2 == null) {
                    NullChecks.throwUninitialized("approveButton");
                    throw null;
                }
                textView2.setText("正在授权…");
                AuthRepository authRepository = accountLinkActivity.repository;
                if (authRepository == null) {
                    NullChecks.throwUninitialized("repository");
                    throw null;
                }
                authRepository.runAsync(new ActionHandler(0, accountLinkActivity), new RepositoryTask(authRepository, key, str, 2));
                return SyncProtection.unitKind;
            case 1:
                AuthActivity authActivity = (AuthActivity) activity;
                RegexMatcher matcher = (RegexMatcher) payload;
                AuthRepository authRepository2 = authActivity.repository;
                if (authRepository2 == null) {
                    NullChecks.throwUninitialized("repository");
                    throw null;
                }
                AuthCallback callback = new AuthCallback(authActivity, matcher, 2);
                // A null key fails here with NullPointerException before any asynchronous work is
                // queued.
                key.getClass();
                authRepository2.runAsync(callback, new ActionClick(authRepository2, key, 1));
                return SyncProtection.unitKind;
            default:
                MainActivity mainActivity = (MainActivity) activity;
                String sort = (String) payload;
                // The filter is rebuilt from the current one through StoreBrowseFilter.copy, with
                // the new key.
                mainActivity.filter = StoreBrowseFilter.copy(mainActivity.filter, key, null, 27);
                // The sort label is overwritten only while it equals one of these two labels. For
                // example, 最多下载 is replaced by the payload, but any other label is kept.
                if (ListFactory.listOf(new String[]{"最新上架", "最多下载"}).contains(mainActivity.sortLabel)) {
                    mainActivity.sortLabel = sort;
                }
                // Page 1 is set before showCatalog, so the reload starts from the first page of
                // the new filter.
                mainActivity.page = 1;
                mainActivity.showCatalog();
                return SyncProtection.unitKind;
        }
    }
}
