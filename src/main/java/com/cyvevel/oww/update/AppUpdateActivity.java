/*
 * Parses the metadata extra into UpdateInfo, or finishes at once when the extra is missing or
 * cannot be parsed, and then builds the page. Download, verification and install run on one
 * single-thread executor, and their results come back to the views through mainHandler. The
 * primary button picks the next step from volatile flags: it does nothing while downloading or
 * verifying, installs once downloaded, and downloads otherwise. updateFile gives all three steps
 * the same path under files/updates, named by the update's hash. The install copies the APK into a
 * PackageInstaller session and commits it with a broadcast to StoreInstallReceiver.
 */
package com.cyvevel.oww.update;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.oww.store.StoreInstallReceiver;
import com.cyvevel.store.OfficialInstallActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApkInstaller;
import unnamed.BaseActivity;
import unnamed.Checks;
import unnamed.DispatchRunnable;
import unnamed.SyncProtection;
import unnamed.UiStyles;
import unnamed.UpdateInfo;
import unnamed.UpdateResultTask;

/**
 * Self-update screen. Extras: "metadata" (the update service's JSON answer) and "mandatory".
 * Downloads the update, checks it against the metadata and this app's own signers, then hands it
 * to the system installer.
 */
public final class AppUpdateActivity extends BaseActivity {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so download, verification and install never run at the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public UpdateInfo updateInfo;
    public volatile boolean verifying;
    /**
     * Decides what the primary button does next: install when true, download when false.
     */
    public volatile boolean downloaded;
    public volatile boolean downloading;
    /**
     * Changes the status text, the secondary button's label and action, and whether back works.
     */
    public boolean mandatory;
    public ProgressBar progressBar;
    public TextView statusText;
    public TextView primaryButton;
    public TextView secondaryButton;

    /**
     * For example, a sha256 of "abc" gives files/updates/abc.apk under the app's private files
     * directory.
     */
    public static File updateFile(Context context, UpdateInfo info) {
        return new File(new File(context.getFilesDir(), "updates"), info.sha256 + ".apk");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String metadata = getIntent().getStringExtra("metadata");
            updateInfo = metadata == null ? null : UpdateInfo.parse(metadata, getPackageName());
        } catch (Exception e) {
            // A parse error is handled like a missing extra: the screen closes without showing
            // anything.
            updateInfo = null;
        }
        if (updateInfo == null) {
            finish();
            // The return matters because every later method uses updateInfo and the views, none of
            // which exist on this path.
            return;
        }
        mandatory = getIntent().getBooleanExtra("mandatory", false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(UiStyles.createTextView(this, "发现新版本 " + updateInfo.version, 18, Color.WHITE, true));
        root.addView(UiStyles.createLabel(this, updateInfo.releaseNotes, 28), OfficialInstallActivity.createContentParams(this));
        progressBar = UiStyles.createProgressBar(this);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UiStyles.dp(this, 8));
        progressParams.topMargin = UiStyles.dp(this, 12);
        root.addView(progressBar, progressParams);
        statusText = UiStyles.createLabel(this, mandatory ? "此版本需要更新后才能继续使用" : "", 28);
        root.addView(statusText, OfficialInstallActivity.createContentParams(this));
        primaryButton = UiStyles.createActionButton(this, "下载更新", true, () -> {
            // Taps are ignored while a download or a verification is running, so neither can be
            // started twice.
            if (!downloading && !verifying) {
                if (downloaded) {
                    startInstall();
                } else {
                    startDownload();
                }
            }
            return SyncProtection.unitKind;
        });
        root.addView(primaryButton, OfficialInstallActivity.createContentParams(this));
        secondaryButton = UiStyles.createActionButton(this, mandatory ? "退出" : "稍后", false, () -> {
            if (mandatory) {
                // finishAffinity closes every activity of this task, so refusing a mandatory
                // update leaves the app instead of going back to it.
                finishAffinity();
            } else {
                finish();
            }
            return SyncProtection.unitKind;
        });
        root.addView(secondaryButton, OfficialInstallActivity.createContentParams(this));
        setContentView(UiStyles.createScrollPage(this, root));
    }

    public final void setPrimaryButton(String text, boolean enabled) {
        primaryButton.setText(text);
        primaryButton.setContentDescription(text);
        primaryButton.setEnabled(enabled);
        // A disabled button is drawn at half opacity.
        primaryButton.setAlpha(enabled ? 1f : 0.5f);
    }

    public final void setStatusText(String text) {
        statusText.setText(text);
    }

    public final void startDownload() {
        // Set before the task is queued, so a tap in the meantime is already ignored.
        downloading = true;
        progressBar.setProgress(0);
        setPrimaryButton("下载中…", false);
        setStatusText("正在下载更新包…");
        getSharedPreferences("official_app_update", MODE_PRIVATE).edit()
                .putBoolean("parallel_downloading", true).apply();
        // The download runs as DispatchRunnable kind 0 with the target file from updateFile.
        executor.execute(new DispatchRunnable(this, updateFile(this, updateInfo), 0));
    }

    /** Checks the downloaded file off the main thread, then posts the result. */
    public final void verifyPackage() {
        // While this is true, primary-button taps are ignored.
        verifying = true;
        setPrimaryButton("校验中…", false);
        setStatusText("正在校验更新包…");
        executor.execute(() -> {
            Exception error = null;
            try {
                // Builds a meta object with the same keys the store flow uses, so the check can
                // reuse verifyApk. The package must be this app's own, and the signers are the
                // installed app's own.
                ApkInstaller.verifyApk(this, updateFile(this, updateInfo), new JSONObject()
                        .put("file_size", updateInfo.fileSize)
                        .put("sha256", updateInfo.sha256)
                        .put("package_name", getPackageName())
                        .put("version", updateInfo.version)
                        .put("signers", new JSONArray(Checks.getSigners(this, false))));
            } catch (Exception e) {
                error = e;
            }
            // error stays null when verification passed; either way the outcome is posted to the
            // main thread as UpdateResultTask kind 1.
            mainHandler.post(new UpdateResultTask(this, error, 1));
        });
    }

    public final void startInstall() {
        // Without permission, the settings screen is opened and the method returns; the button
        // keeps its state, so the user taps again after granting.
        if (!getPackageManager().canRequestPackageInstalls()) {
            setStatusText("请允许安装未知来源应用后再点安装更新");
            try {
                startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getPackageName())));
            } catch (Throwable ignored) {
                // No settings screen to open; the prompt above stays shown.
            }
            return;
        }
        // The button stays disabled until a failure below enables it again.
        setPrimaryButton("等待系统结果", false);
        File file = updateFile(this, updateInfo);
        executor.execute(() -> {
            PackageInstaller installer = getPackageManager().getPackageInstaller();
            // -1 means no session exists yet, so the catch block abandons only a session that was
            // actually created.
            int session = -1;
            try {
                PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                        PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                // Restricts the session to this app's own package.
                params.setAppPackageName(getPackageName());
                params.setSize(file.length());
                session = installer.createSession(params);
                // Job 0 with no token: the result is not reported to the store.
                Intent callback = new Intent(this, StoreInstallReceiver.class).putExtra("job", 0L)
                        .putExtra("token", "").putExtra("bytes", file.length());
                // Using the session id as the request code gives each session its own
                // PendingIntent. FLAG_MUTABLE lets the installer add its status extras to the
                // broadcast.
                PendingIntent intent = PendingIntent.getBroadcast(this, session, callback,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                try (PackageInstaller.Session open = installer.openSession(session)) {
                    // The APK is written as entry "base.apk" from offset 0, with its full length
                    // declared.
                    try (OutputStream output = open.openWrite("base.apk", 0, file.length());
                         InputStream input = new FileInputStream(file)) {
                        // The file is copied in 64 KiB chunks.
                        ApkInstaller.copyStream(input, output, 65536);
                        // Forces the written bytes to storage before the session is committed.
                        open.fsync(output);
                    }
                    // After commit, the installer reports its result by sending the broadcast to
                    // StoreInstallReceiver.
                    open.commit(intent.getIntentSender());
                }
            } catch (Exception e) {
                if (session >= 0) {
                    try {
                        // Abandoning frees the half-written session; a failure while abandoning is
                        // ignored so the error message below still reaches the user.
                        installer.abandonSession(session);
                    } catch (Throwable ignored) {
                    }
                }
                // The button is enabled again so the user can retry, and the status shows the
                // exception text or a fallback.
                mainHandler.post(() -> {
                    setPrimaryButton("安装更新", true);
                    setStatusText(e.getMessage() != null ? e.getMessage() : "无法发起系统安装");
                });
            }
        });
    }

    @Override
    public final void onBackPressed() {
        // A mandatory update can only be installed or the app left through 退出.
        if (!mandatory) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        // Removes posted results before the views go away.
        mainHandler.removeCallbacksAndMessages(null);
        // Interrupts a running step and drops the ones that have not started.
        executor.shutdownNow();
        super.onDestroy();
    }
}
