/*
 * Carries the outcome of background update work to whichever thread runs it, and applies that
 * outcome to the UI. One constructor records an activity and an optional error. The other records
 * a check outcome for an UpdateChecker. run uses only the fields its branch needs. It always
 * clears the matching busy flag first, then does nothing more if the activity is finishing or
 * destroyed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cyvevel.oww.update.AppUpdateActivity;

/**
 * Posts a result back to the activity: type 0 is the download result, type 2 the result of an
 * update check (from the five-argument constructor), any other value is the verification result.
 */
public final class UpdateResultTask implements Runnable {
    /**
     * Fields that a result type does not use stay null or false.
     */
    public final int resultType;
    public final AppUpdateActivity activity;
    public final Exception error;
    public final UpdateChecker checker;
    public final boolean manual;
    public final UpdateInfo info;
    public final String currentVersion;
    public final String body;

    public UpdateResultTask(AppUpdateActivity activity, Exception e, int resultType) {
        this.resultType = resultType;
        this.activity = activity;
        this.error = e;
        this.checker = null;
        this.manual = false;
        this.info = null;
        this.currentVersion = null;
        this.body = null;
    }

    /**
     * The result of an update check; info is null when no release is available.
     */
    public UpdateResultTask(UpdateChecker checker, boolean manual, UpdateInfo info, String currentVersion, String body) {
        this.resultType = 2;
        this.activity = null;
        this.error = null;
        this.checker = checker;
        this.manual = manual;
        this.info = info;
        this.currentVersion = currentVersion;
        this.body = body;
    }

    @Override
    public final void run() {
        switch (resultType) {
            case 2: {
                UpdateChecker checker = this.checker;
                // Cleared before any early exit, so the flag never stays set after this runs.
                checker.pending = false;
                // A manual check, or one queued while this ran, always reports its outcome.
                boolean report = manual || checker.reset;
                // reset is consumed here whatever the outcome.
                checker.reset = false;
                Activity activity = checker.activity;
                // This uses the checker's activity, since this task's activity field is null for
                // this type.
                if (!checker.enabled || !checker.visible || activity.isFinishing() || activity.isDestroyed()) break;
                // An automatic check skips a newer release whose policy is "none", unless this version must update.
                if (info != null && UpdateInfo.compareVersions(info.version, currentVersion) > 0 && (report || !"none".equals(info.updatePolicy) || info.needsUpdate(currentVersion))) {
                    // The raw body is passed on as metadata, and mandatory repeats the needsUpdate
                    // test for the new screen.
                    activity.startActivity(new Intent(activity, AppUpdateActivity.class).putExtra("metadata", body).putExtra("mandatory", info.needsUpdate(currentVersion)));
                } else if (report) {
                    // Only a reported check that found no newer release reaches this point and
                    // shows the up-to-date message.
                    Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                // Verification result. Success marks the download done, fills the bar, turns the
                // primary button into install and starts installing. Failure resets the download
                // and offers a retry.
                AppUpdateActivity activity = this.activity;
                UpdateInfo updateInfo = activity.updateInfo;
                activity.verifying = false;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (error == null) {
                        activity.downloaded = true;
                        activity.progressBar.setProgress(100);
                        activity.setPrimaryButton("安装更新", true);
                        // A mandatory update keeps the secondary button's current text, so only
                        // optional updates offer to postpone.
                        if (!activity.mandatory) {
                            activity.secondaryButton.setText("稍后");
                        }
                        activity.setStatusText("下载完成并校验通过，请确认系统安装提示");
                        activity.startInstall();
                    } else {
                        // Unlike a download failure, a verification failure calls
                        // Checks.resetDownload and sets the bar back to 0 before offering a retry.
                        Checks.resetDownload(activity, updateInfo);
                        activity.progressBar.setProgress(0);
                        activity.setPrimaryButton("重试下载", true);
                        if (!activity.mandatory) {
                            activity.secondaryButton.setText("稍后");
                        }
                        // The error's own message is shown when there is one; otherwise a fixed
                        // verification-failed text is used.
                        activity.setStatusText(error.getMessage() != null ? error.getMessage() : "校验失败，请重新下载");
                    }
                }
                break;
            }
            // Download result. Success clears the parallel_downloading preference and calls
            // verifyPackage. Failure offers a retry without touching the progress bar.
            case 0: {
                AppUpdateActivity activity = this.activity;
                activity.downloading = false;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (error == null) {
                        // apply writes asynchronously, and the removal is requested before
                        // verification starts.
                        activity.getSharedPreferences("official_app_update", Context.MODE_PRIVATE)
                                .edit()
                                .remove("parallel_downloading")
                                .apply();
                        activity.verifyPackage();
                    } else {
                        activity.setPrimaryButton("重试下载", true);
                        if (!activity.mandatory) {
                            activity.secondaryButton.setText("稍后");
                        }
                        // A non-null message gets a suffix saying completed parts were kept;
                        // otherwise a fixed interruption text is shown.
                        activity.setStatusText(error.getMessage() != null
                                ? error.getMessage() + "；已保留完成分片，可重试"
                                : "下载中断，已保留完成分片，点击重试");
                    }
                }
                break;
            }
        }
    }
}
