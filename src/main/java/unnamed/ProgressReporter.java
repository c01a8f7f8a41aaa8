package unnamed;

import com.cyvevel.oww.store.StoreInstallActivity;
import com.cyvevel.oww.update.AppUpdateActivity;
import com.cyvevel.store.OfficialInstallActivity;

/**
 * 把下载进度转发给对应界面：kind 为 1 时发往 AppUpdateActivity，为 3 时发往 StoreInstallActivity，
 * 否则发往 OfficialInstallActivity，都把更新投递到界面的 Handler 上。
 */
public final class ProgressReporter {
    public final int kind;
    public final Object target;

    public ProgressReporter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * @param downloaded   已下载字节
     * @param total        总字节
     * @param multiSegment 原样转交给界面的标志
     */
    public void report(long downloaded, long total, boolean multiSegment) {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            // The target's type must match kind. Any kind other than 1 and 3 is cast to
            // OfficialInstallActivity, so a mismatched pair throws ClassCastException.
            case 1:
                AppUpdateActivity appUpdateActivity = (AppUpdateActivity) obj;
                appUpdateActivity.mainHandler.post(new UpdateProgressTask(appUpdateActivity, downloaded, total, multiSegment));
                return;
            case 3:
                StoreInstallActivity storeInstallActivity = (StoreInstallActivity) obj;
                storeInstallActivity.mainHandler.post(new StoreProgressUpdater(storeInstallActivity, StoreUtils.coerceInRange((int) ((100 * downloaded) / total), 0, 100), downloaded, total));
                return;
            default:
                OfficialInstallActivity officialInstallActivity = (OfficialInstallActivity) obj;
                // The percent is clamped to 0..100, so 512 of 2048 bytes gives 25. A total of 0
                // throws ArithmeticException.
                officialInstallActivity.mainHandler.post(new ProgressUpdater(officialInstallActivity, StoreUtils.coerceInRange((int) ((100 * downloaded) / total), 0, 100), multiSegment, downloaded, total));
                return;
        }
    }
}
