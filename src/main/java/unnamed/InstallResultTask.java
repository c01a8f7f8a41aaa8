/*
 * Records the outcome of a package install in the install history, signals the change, deletes the
 * cached package file named in the intent, and then finishes the broadcast's pending result. All
 * inputs are captured in the constructor.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.regex.Pattern;

public final class InstallResultTask implements Runnable {
    public final BroadcastReceiver.PendingResult pendingResult;
    public final String failure;
    public final Intent intent;
    public final Context context;
    public final String packageName;
    public final int resultCode;
    public final long startTime;

    public InstallResultTask(Context context, String packageName, long startTime, int resultCode, Intent intent, String failure, BroadcastReceiver.PendingResult pendingResult) {
        this.context = context;
        this.packageName = packageName;
        this.startTime = startTime;
        this.resultCode = resultCode;
        this.intent = intent;
        this.failure = failure;
        this.pendingResult = pendingResult;
    }

    @Override
    public void run() {
        try {
            SyncProtection history = SyncProtection.installHistory;
            // Result code 0 means success and records an empty error; any other code records
            // failed with the stored failure text.
            String status = this.resultCode == 0 ? "installed" : "failed";
            // A missing bytes extra is recorded as 0.
            long bytes = this.intent.getLongExtra("bytes", 0L);
            String error = this.resultCode == 0 ? "" : this.failure;
            history.recordInstallResult(this.context, this.packageName, this.startTime, status, bytes, error);
            history.notifyChanged(this.context);
            String fileName = this.intent.getStringExtra("file");
            if (fileName == null) {
                fileName = "";
            }
            // Only cached packages named by their 64-digit hex digest are deleted
            if (Pattern.compile("[a-f0-9]{64}\\.apk").matcher(fileName).matches()) {
                new File(this.context.getFilesDir(), "verified-store/".concat(fileName)).delete();
            }
        } finally {
            // Finishing in finally completes the broadcast even if recording or deletion throws.
            this.pendingResult.finish();
        }
    }
}
