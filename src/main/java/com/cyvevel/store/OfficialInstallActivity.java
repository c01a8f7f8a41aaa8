/*
 * Runs a full-screen install page that fetches an APK, checks it, and then waits for the result of
 * a system install. Background steps run one at a time on a single-thread executor, and UI updates
 * are posted back through the main-thread handler. The two threads share the flags ready,
 * installRequested and finished, which decide whether an install may start and whether polling
 * goes on. downloadRelease writes the APK to targetFile and checks it. requestInstall starts the
 * install once install permission is granted. checkInstallResult then polls stored preferences
 * each second until a result appears.
 */
package com.cyvevel.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Downloader;
import unnamed.ApkInstaller;
import unnamed.StringUtils;
import unnamed.DispatchRunnable;
import unnamed.InstallStepTask;
import unnamed.ActionTask;
import unnamed.OfficialRelease;
import unnamed.ProgressReporter;
import unnamed.BaseActivity;
import unnamed.UiStyles;
import unnamed.Checks;

public final class OfficialInstallActivity extends BaseActivity {
    public static int defaultFlag;
    /**
     * A single thread means queued steps never overlap and run in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TextView detailText;
    public TextView statusText;
    public TextView actionButton;
    public ProgressBar progressBar;
    public JSONObject installInfo;
    public File targetFile;
    /**
     * These three flags gate requestInstall and onResume: an install starts only while ready is
     * true and the other two are false.
     */
    public boolean ready;
    public boolean installRequested;
    public boolean finished;
    /**
     * Starts true, so back presses are ignored. Only showError clears it here. It is volatile so
     * that a write from the executor thread is seen by onBackPressed on the main thread.
     */
    public volatile boolean backBlocked = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(UiStyles.createTextView(this, "应用安装", 18, Color.WHITE, true));
        statusText = UiStyles.createSecondaryButton(this, "安装包准备中…");
        root.addView(statusText, createContentParams(this));
        progressBar = UiStyles.createProgressBar(this);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UiStyles.dp(this, 8));
        progressParams.topMargin = UiStyles.dp(this, 12);
        root.addView(progressBar, progressParams);
        String title = getIntent().getStringExtra("title");
        // A missing title extra shows as an empty label instead of failing.
        detailText = UiStyles.createLabel(this, title == null ? "" : title, 28);
        root.addView(detailText, createContentParams(this));
        actionButton = UiStyles.createActionButton(this, "准备下载…", true, new ActionTask(0, this));
        root.addView(actionButton, createContentParams(this));
        setContentView(UiStyles.createScrollPage(this, root));
        // Queued only after every view field is assigned, which starts background preparation as
        // soon as the page exists.
        executor.execute(new InstallStepTask(this, 1));
    }

    /**
     * Shared by the status, detail and action views: full width, height wrapped to content, and a
     * 12dp gap above.
     */
    public static final LinearLayout.LayoutParams createContentParams(Context activity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = UiStyles.dp(activity, 12);
        return params;
    }

    public final void downloadRelease(OfficialRelease release) {
        try {
            mainHandler.post(new InstallStepTask(this, 4));
            // The expected size and SHA-256 are passed both to the download and to verifyFile
            // below, so the file on disk is checked again after writing.
            Downloader.download(release.url, release.bytes, release.sha256, targetFile,
                    new ProgressReporter(2, this));
            try {
                ApkInstaller.verifyFile(targetFile, release.bytes, release.sha256);
                PackageManager pm = getPackageManager();
                // API 28 and later use the signing-certificates flag; older releases only support
                // the legacy signatures flag.
                int apkFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? PackageManager.GET_SIGNING_CERTIFICATES
                        : PackageManager.GET_SIGNATURES;
                PackageInfo info = pm.getPackageArchiveInfo(targetFile.getPath(), apkFlags);
                // A null result means the archive could not be parsed as a package, so it is
                // treated as an I/O failure.
                if (info == null) {
                    throw new IOException("APK结构或签名无法解析");
                }
                Collection<?> signers = Checks.getSigners(this, false);
                if (signers.isEmpty()) {
                    throw new IllegalArgumentException("发布签名不可用");
                }
                // getLongVersionCode exists only from API 28; below that the int versionCode is
                // widened to long.
                long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? info.getLongVersionCode() : info.versionCode;
                // Combines the release metadata with the version code read from the archive
                // itself, so verifyPackage can compare the two.
                installInfo = new JSONObject()
                        .put("file_size", release.bytes)
                        .put("sha256", release.sha256)
                        .put("package_name", release.packageName)
                        .put("version", release.version)
                        .put("version_code", versionCode)
                        .put("signers", new JSONArray(signers));
                ApkInstaller.verifyPackage(this, targetFile, installInfo);
            } catch (Exception ex) {
                // Any failure after the download deletes the file, so an unverified APK is not
                // left in place.
                targetFile.delete();
                throw ex;
            }
        } catch (Throwable ex) {
            // Rethrows the original exception unchanged, checked ones included. The returned value
            // is never used because sneakyThrow always throws.
            throw sneakyThrow(ex);
        }
    }

    public final void showError(String message) {
        backBlocked = false;
        // Setting ready false and finished true makes requestInstall and onResume return early
        // from here on.
        ready = false;
        finished = true;
        if (targetFile != null) {
            targetFile.delete();
        }
        mainHandler.post(new DispatchRunnable(this, message, 7));
    }

    public final void requestInstall() {
        // Repeated taps, or a tap after an error or a finished install, do nothing.
        if (!ready || installRequested || finished) {
            return;
        }
        // Without permission, opens the per-app unknown-sources setting. onResume retries the
        // install when the user comes back with permission granted.
        if (!getPackageManager().canRequestPackageInstalls()) {
            statusText.setText("请允许安装未知来源应用");
            actionButton.setText("授权后继续安装");
            try {
                startActivity(new Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getPackageName())));
            } catch (Throwable ignored) {
                // No settings screen to open; the prompt above stays shown.
            }
            return;
        }
        // Set before queuing so a second tap returns at the guard above.
        installRequested = true;
        statusText.setText("请在手表确认安装");
        actionButton.setText("等待系统结果");
        executor.execute(new InstallStepTask(this, 0));
    }

    public final void checkInstallResult() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("store-install", MODE_PRIVATE);
        long jobId = prefs.getLong("job", -1L);
        // A result is read only when the stored job id is exactly 0. With no job key the id is -1,
        // the result stays empty, and polling continues.
        String result = jobId == 0L ? prefs.getString("result", "") : "";
        if (result == null) {
            result = "";
        }
        if (StringUtils.isBlank(result)) {
            // Re-polls every 1000 ms on the main thread until the result is non-blank or the
            // activity is finishing.
            mainHandler.postDelayed(new InstallStepTask(this, 5), 1000L);
            return;
        }
        finished = true;
        statusText.setText(result);
        actionButton.setText("返回");
        // Once a result is shown, the screen may sleep again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This covers returning from the unknown-sources settings screen with permission now
        // granted.
        if (ready && !installRequested && !finished && getPackageManager().canRequestPackageInstalls()) {
            requestInstall();
        }
    }

    @Override
    public final void onBackPressed() {
        if (!backBlocked) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        // Drops every pending post, including the one-second poll, so nothing runs against a
        // destroyed activity. shutdownNow also interrupts a running step.
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        super.onDestroy();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is not checked at run time, so the throwable propagates
        // as-is.
        throw (T) thrown;
    }
}
