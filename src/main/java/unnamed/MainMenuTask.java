/*
 * Menu and navigation actions for MainActivity, each picked by actionId when get() runs. Instances
 * are handed to the activity as button actions or login continuations, and the chosen case calls
 * back into the activity to switch pages, apply a browse filter, start AuthActivity, post
 * background work or finish. Every case returns SyncProtection.unitKind except id 6, which returns
 * the "store-settings" preferences. Ids chain: a page built by one id installs buttons carrying
 * further ids, and ids with no case, such as 29, fall to the default, which picks between the home
 * and consent screens.
 */
package unnamed;

import android.content.Intent;

import com.cyvevel.store.MainActivity;
import com.cyvevel.store.auth.AuthActivity;

public final class MainMenuTask implements ValueProvider {
    public final int actionId;
    public final MainActivity activity;

    public MainMenuTask(int actionId, MainActivity activity) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object get() {
        int sw_param = this.actionId;
        MainActivity mav = this.activity;

        switch (sw_param) {
            case 0:
                // Ids 0, 1 and 22 do no work themselves. They hand off to another id through
                // requireLogin.
                mav.requireLogin(new MainMenuTask(21, mav));
                return SyncProtection.unitKind;

            case 1:
                mav.requireLogin(new MainMenuTask(12, mav));
                return SyncProtection.unitKind;

            case 2:
                mav.startActivity(new Intent(mav, AuthActivity.class));
                return SyncProtection.unitKind;

            case 3:
                mav.showSettings();
                return SyncProtection.unitKind;

            case 4:
                mav.showTutorial(false);
                return SyncProtection.unitKind;

            case 5:
                mav.screen = "about";
                mav.showPage("关于示例工作室");
                mav.addText("示例工作室\nQQ交流群 123456789\n版本 1.0.6\n\n手机访问 watch.store.example 可投稿应用线索。示例工作室系列为本站开发，其他应用及相关内容来自公开网络，如有侵权请联系删除。", 11.5f);
                // The about page's buttons carry id 8, the legal page, and id 9, back to home.
                mav.addButton("隐私与用户协议", new MainMenuTask(8, mav));
                mav.addButton("返回", new MainMenuTask(9, mav));
                return SyncProtection.unitKind;

            case 6:
                // Mode 0 is Context.MODE_PRIVATE.
                return mav.getSharedPreferences("store-settings", 0);

            case 7:
                mav.showOfficial();
                return SyncProtection.unitKind;

            case 8:
                mav.screen = "legal";
                mav.showPage("隐私与资源分享声明");
                mav.addText("示例工作室系列应用为本站开发应用；其他应用及相关内容均来源于公开网络。如有侵权可联系删除。第三方资源版权属于原作者，安全性与适配性未知。使用统一账号与支付平台，处理必要账号、设备、签名、下载和安装状态，服务端临时缓存自动清理。\n\n禁止投稿侵权、违法和恶意内容；如有侵权，请联系删除。\n\n普通下载每10分钟5个应用、2 MB/s。PRO共享 Sync权益，不自动续费。系统权限与安装确认由你自行决定。\n\n完整协议：\nwww.store.example/store/privacy.php\n\n示例工作室 · QQ群123456789", 11.5f);
                // Id 29 has no case, so this back button runs the default branch and lands on home
                // or consent, depending on the stored consent.
                mav.addButton("返回", new MainMenuTask(29, mav));
                return SyncProtection.unitKind;

            case 9:
                mav.showHome();
                return SyncProtection.unitKind;

            case 10:
                // Stores the exact string the default branch compares against, so later launches
                // go to home instead of the consent screen.
                mav.getPrefs().edit().putString("consent", "2026-10-07").apply();
                mav.showTutorial(true);
                return SyncProtection.unitKind;

            case 11:
                mav.finish();
                return SyncProtection.unitKind;

            case 12:
                mav.screen = "connect";
                mav.showPage("手机连接");
                mav.addText("正在生成连接二维码…", 11.5f);
                // The placeholder text stays up until the MainActivityTask posted here runs on the
                // executor.
                mav.backgroundExecutor.execute(new MainActivityTask(2, mav));
                return SyncProtection.unitKind;

            case 13:
                mav.browseCategory(0L);
                return SyncProtection.unitKind;

            case 14:
                // Keeps the current sort while resetting the other filter fields; ids 16 and 17
                // instead force "new" and "popular".
                mav.applyFilter(new StoreBrowseFilter(0L, 0L, mav.filter.sort, null, null, 27), "全部应用");
                return SyncProtection.unitKind;

            case 15:
                mav.showOfficial();
                return SyncProtection.unitKind;

            case 16:
                mav.applyFilter(new StoreBrowseFilter(0L, 0L, "new", null, null, 27), "最新上架");
                return SyncProtection.unitKind;

            case 17:
                mav.applyFilter(new StoreBrowseFilter(0L, 0L, "popular", null, null, 27), "最多下载");
                return SyncProtection.unitKind;

            case 18:
                mav.showOfficial();
                return SyncProtection.unitKind;

            case 19:
                mav.showHome();
                return SyncProtection.unitKind;

            case 20:
                mav.browseCategory(0L);
                return SyncProtection.unitKind;

            case 21:
                // Starts over at page 1 with the saved sort, which defaults to "new" when unset; a
                // null stored value becomes an empty sort.
                mav.page = 1;
                String sort = mav.getPrefs().getString("sort", "new");
                mav.filter = new StoreBrowseFilter(0L, 0L, sort != null ? sort : "", null, null, 27);
                mav.browseCategory(0L);
                return SyncProtection.unitKind;

            case 22:
                mav.requireLogin(new MainMenuTask(25, mav));
                return SyncProtection.unitKind;

            case 23:
                mav.showHome();
                return SyncProtection.unitKind;

            case 24:
                mav.browseCategory(0L);
                return SyncProtection.unitKind;

            case 25:
                UpdateChecker updateChecker = mav.updateChecker;
                if (updateChecker == null) {
                    // An uninitialized checker is reported through Checks.throwUninitialized;
                    // throw null ends this path if that call returns.
                    Checks.throwUninitialized("updates");
                    throw null;
                }
                // Nothing happens while the checker is not visible; if a check is already pending,
                // reset is flagged instead of starting a second check(true).
                if (updateChecker.visible) {
                    if (updateChecker.pending) {
                        updateChecker.reset = true;
                    } else {
                        updateChecker.check(true);
                    }
                }
                return SyncProtection.unitKind;

            case 26:
                mav.refreshAuth();
                return SyncProtection.unitKind;

            case 27:
                mav.startActivity(new Intent(mav, AuthActivity.class));
                return SyncProtection.unitKind;

            case 28:
                mav.finish();
                return SyncProtection.unitKind;

            default:
                // With the empty default, a fresh install shows the consent screen; only the value
                // written by id 10 leads to home.
                if (Checks.areEqual(mav.getPrefs().getString("consent", ""), "2026-10-07")) {
                    mav.showHome();
                } else {
                    mav.showConsent();
                }
                return SyncProtection.unitKind;
        }
    }
}
