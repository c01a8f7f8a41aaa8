/*
 * Updates the install screen with one progress snapshot fixed at construction: the bar and a
 * percentage line from progress, and a detail line with the title from the activity's meta JSON
 * and both byte counts in MiB. Each view and meta is checked before use; an unset one goes to
 * Checks.throwUninitializedPropertyAccessException with its short name. Any throwable raised in
 * run leaves through rethrowUnchecked unchanged.
 */
package unnamed;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.oww.store.StoreInstallActivity;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Applies one fixed snapshot of download progress to the install screen's views.
 */
public final class StoreProgressUpdater implements Runnable {
    public final StoreInstallActivity activity;
    public final int progress;
    public final long downloadedBytes;
    public final long totalBytes;

    public StoreProgressUpdater(StoreInstallActivity storeInstallActivity, int progress, long downloadedBytes, long totalBytes) {
        this.activity = storeInstallActivity;
        this.progress = progress;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            ProgressBar progressBar = activity.progressBar;
            if (progressBar == null) {
                Checks.throwUninitializedPropertyAccessException("bar");
                throw null;
            }
            progressBar.setProgress(progress);
            TextView textView = activity.statusText;
            if (textView == null) {
                Checks.throwUninitializedPropertyAccessException("status");
                throw null;
            }
            // progress is shown as given, with no clamp to 0–100; for example, 42 gives 下载中 42%.
            textView.setText("下载中 " + progress + '%');
            TextView textView2 = activity.detailText;
            if (textView2 == null) {
                Checks.throwUninitializedPropertyAccessException("detail");
                throw null;
            }
            JSONObject meta = activity.meta;
            if (meta == null) {
                Checks.throwUninitializedPropertyAccessException("meta");
                throw null;
            }
            // Shows sizes in MiB with two decimals. Locale.ROOT keeps the decimal point a dot:
            // 1572864 bytes shows as 1.50. A missing title throws JSONException, which is rethrown
            // unchecked.
            textView2.setText(meta.getString("title") + "\n" + String.format(Locale.ROOT, "%.2f / %.2f MB", Arrays.copyOf(new Object[]{Double.valueOf(((double) downloadedBytes) / 1048576.0d), Double.valueOf(((double) totalBytes) / 1048576.0d)}, 2)));
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is. The
        // declared RuntimeException return only lets the caller write throw and is never actually
        // produced.
        throw (T) thrown;
    }
}
