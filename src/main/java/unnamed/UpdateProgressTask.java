/*
 * Turns one download progress snapshot into a clamped whole percentage, sets the activity's
 * progress bar to it and writes a status line whose prefix depends on multiSegment.
 */
package unnamed;

import com.cyvevel.oww.update.AppUpdateActivity;

/**
 * Shows one download progress snapshot on the update screen.
 */
public final class UpdateProgressTask implements Runnable {
    public final AppUpdateActivity activity;
    public final long downloadedBytes;
    public final long totalBytes;
    public final boolean multiSegment;

    public UpdateProgressTask(AppUpdateActivity activity, long downloadedBytes, long totalBytes, boolean multiSegment) {
        this.activity = activity;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.multiSegment = multiSegment;
    }

    @Override
    public final void run() {
        // Percent is 100 * downloaded / total in long arithmetic, clamped to 0..100; a zero or
        // negative total shows 0. Example: 512 of 2048 bytes gives 25.
        int progress = totalBytes <= 0 ? 0 : StoreUtils.coerceInRange((int) ((100 * downloadedBytes) / totalBytes), 0, 100);
        activity.progressBar.setProgress(progress);
        activity.setStatusText((multiSegment ? "多路分片下载中 " : "下载中 ") + progress + "%");
    }
}
