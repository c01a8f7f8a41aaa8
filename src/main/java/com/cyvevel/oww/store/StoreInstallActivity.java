/*
 * Runs one store install job, with a single worker thread doing the blocking steps and a
 * main-thread Handler doing the UI updates. The volatile flags are shared by both threads and gate
 * each step: downloading, downloaded, installRequested, finished and backBlocked. onCreate reads
 * the token and job extras, builds the page and queues the first worker task. downloadApk fetches
 * and verifies the package against meta, and tryInstall queues the install only after that.
 * restoreResult then checks shared preferences once a second until a result for this job and token
 * is stored, and reportFailure ends the flow from any thread.
 */
package com.cyvevel.oww.store;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.cyvevel.store.OfficialInstallActivity;

import unnamed.ActionTask;
import unnamed.ApkInstaller;
import unnamed.BaseActivity;
import unnamed.Checks;
import unnamed.DispatchRunnable;
import unnamed.DownloadConfig;
import unnamed.Downloader;
import unnamed.LifecycleCallbacks;
import unnamed.NullChecks;
import unnamed.ProgressReporter;
import unnamed.StoreApiClient;
import unnamed.StoreInstallTask;
import unnamed.StringUtils;
import unnamed.SyncProtection;
import unnamed.UiStyles;

/**
 * Install screen for one store job (extras token and job) queued from the phone or the app
 * detail: claim, download, verify, install through the system installer, then poll for the
 * result.
 */
public final class StoreInstallActivity extends BaseActivity {
    public static int initialValue;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so the queued StoreInstallTask steps run one at a time in the order they were
     * submitted and never overlap.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Never null after onCreate: a missing extra becomes the empty string, which restoreResult
     * then compares against the stored token.
     */
    public String token;
    /**
     * Defaults to 0 when the extra is missing. It is matched against the stored "job" preference
     * and against LifecycleCallbacks.openJob.
     */
    public long jobId;
    /**
     * Must be set through setMeta before getMeta or downloadApk runs. downloadApk reads its
     * file_size and sha256 and passes the whole object to verifyApk.
     */
    public JSONObject meta;
    public File target;
    public StoreApiClient api;
    public TextView statusText;
    public TextView detailText;
    public TextView actionButton;
    public ProgressBar progressBar;
    public volatile boolean autoInstall;
    public volatile boolean finished;
    /**
     * Set through setDownloaded. Together with installRequested and finished it decides whether
     * tryInstall and onResume go ahead.
     */
    public volatile boolean downloaded;
    public volatile boolean downloading;
    public volatile boolean installRequested;
    /**
     * Starts true, so back presses are ignored until reportFailure or setBackBlocked clears it.
     */
    public volatile boolean backBlocked = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = getIntent().getStringExtra("token");
        this.token = token == null ? "" : token;
        jobId = getIntent().getLongExtra("job", 0L);
        // The screen stays on for the whole job; restoreResult clears this flag once a result is
        // shown.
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
        root.addView(statusText, OfficialInstallActivity.createContentParams(this));
        progressBar = UiStyles.createProgressBar(this);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UiStyles.dp(this, 8));
        progressParams.topMargin = UiStyles.dp(this, 12);
        root.addView(progressBar, progressParams);
        detailText = UiStyles.createLabel(this, "", 28);
        root.addView(detailText, OfficialInstallActivity.createContentParams(this));
        actionButton = UiStyles.createActionButton(this, "准备下载…", true, new ActionTask(2, this));
        root.addView(actionButton, OfficialInstallActivity.createContentParams(this));
        setContentView(UiStyles.createScrollPage(this, root));
        // The first worker step is queued only after every view exists, because the getters below
        // fail while their field is still null.
        worker.execute(new StoreInstallTask(this, 1));
    }

    public final JSONObject getMeta() {
        if (meta == null) {
            Checks.throwUninitialized("meta");
        }
        return meta;
    }

    public final void setMeta(JSONObject meta) {
        this.meta = meta;
    }

    public final File getTarget() {
        if (target == null) {
            Checks.throwUninitialized("target");
        }
        return target;
    }

    public final void setTarget(File target) {
        this.target = target;
    }

    public final TextView getStatus() {
        if (statusText == null) {
            Checks.throwUninitialized("status");
        }
        return statusText;
    }

    public final TextView getDetail() {
        if (detailText == null) {
            Checks.throwUninitialized("detail");
        }
        return detailText;
    }

    public final TextView getButton() {
        if (actionButton == null) {
            Checks.throwUninitialized("button");
        }
        return actionButton;
    }

    public final ProgressBar getBar() {
        if (progressBar == null) {
            Checks.throwUninitialized("bar");
        }
        return progressBar;
    }

    public final void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public final void setBackBlocked(boolean backBlocked) {
        this.backBlocked = backBlocked;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final void setInstallRequested(boolean installRequested) {
        this.installRequested = installRequested;
    }

    /**
     * Synchronized because both the worker and the main thread may ask for the client; the first
     * caller creates it and later callers get the same instance.
     */
    public final synchronized StoreApiClient getApi() {
        if (api == null) {
            api = new StoreApiClient(this, 1);
        }
        return api;
    }

    /**
     * Blocking, on the worker. Only the allowed download hosts and paths are fetched; the file is
     * checked against meta before this returns.
     */
    public final void downloadApk(String url) throws Exception {
        // The flag is reset in the finally block, so it goes back to false even when the URL
        // check, the download or verification throws.
        downloading = true;
        try {
            // URI.create throws IllegalArgumentException on a malformed URL, so a bad address
            // fails before any network access.
            URI uri = URI.create(url);
            // The host must be in ALLOWED_HOSTS and the raw path must match the pattern; a null
            // path is rejected before the pattern is applied.
            if (!DownloadConfig.ALLOWED_HOSTS.contains(uri.getHost()) || uri.getRawPath() == null
                    || !DownloadConfig.WATCH_DOWNLOAD_PATTERN.matches(uri.getRawPath())) {
                throw new IllegalArgumentException("下载地址不受信任");
            }
            // The expected size and hash come from meta, and progress is reported through
            // ProgressReporter kind 3.
            Downloader.download(url, getMeta().getLong("file_size"), getMeta().getString("sha256"), getTarget(),
                    new ProgressReporter(3, this));
            // Runs only after the download has returned, so it checks the complete file at target.
            ApkInstaller.verifyApk(this, getTarget(), getMeta());
        } finally {
            downloading = false;
        }
    }

    public final void tryInstall() {
        // Runs at most once per screen, and only after the package is verified.
        if (!downloaded || installRequested || finished) {
            return;
        }
        // When permission is missing, installRequested stays false, which lets onResume call this
        // method again after the user returns from settings.
        if (!getPackageManager().canRequestPackageInstalls()) {
            getStatus().setText("请允许安装未知来源应用");
            getButton().setText("授权后继续安装");
            try {
                startActivity(new Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getPackageName())));
            } catch (Throwable ignored) {
                // No settings screen to open; the prompt above stays shown.
            }
            return;
        }
        // Set before the task is queued, so a second tap or an onResume arriving meanwhile returns
        // at the first check.
        installRequested = true;
        getStatus().setText("请在手表确认安装");
        getButton().setText("等待系统结果");
        // The install itself runs as StoreInstallTask kind 2 on the worker, behind any steps
        // already queued.
        worker.execute(new StoreInstallTask(this, 2));
    }

    public final void restoreResult() {
        // Once the screen is closing, no further check is scheduled and the polling stops.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("store-install", MODE_PRIVATE);
        // Only a result stored for this job and token counts.
        String result = prefs.getLong("job", -1L) == jobId && NullChecks.areEqual(prefs.getString("token", ""), token)
                ? prefs.getString("result", "") : "";
        if (StringUtils.isBlank(result)) {
            // No result yet: StoreInstallTask kind 7 is posted to the main thread after 1000 ms,
            // and nothing on screen changes until a non-blank result appears.
            mainHandler.postDelayed(new StoreInstallTask(this, 7), 1000L);
            return;
        }
        // finished makes later calls to tryInstall and the onResume check do nothing.
        finished = true;
        getStatus().setText(result);
        getButton().setText("返回");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Safe off the main thread. The job is reported failed through the outbox, so the phone does
     * not hand it out again.
     */
    public final void reportFailure(String message) {
        // Back is allowed again, and clearing downloaded keeps onResume from starting an install
        // of the deleted file.
        backBlocked = false;
        downloaded = false;
        finished = true;
        if (target != null) {
            target.delete();
        }
        // The failure is recorded with a byte count of 0 under this job and token.
        SyncProtection.startupSync.recordStatus(this, token, jobId, "failed", 0L, message);
        // The views are only touched on the main thread, through DispatchRunnable kind 9 carrying
        // the message.
        mainHandler.post(new DispatchRunnable(this, message, 9));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Picks up the install after returning from the unknown-sources settings.
        if (downloaded && !installRequested && !finished && getPackageManager().canRequestPackageInstalls()) {
            tryInstall();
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
        // A closed screen lets the connect screen's poll open its job again.
        if (isFinishing() && LifecycleCallbacks.openJob == jobId) LifecycleCallbacks.openJob = 0L;
        // Drops the pending one-second result checks so they do not run after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        // shutdownNow interrupts a running download and discards steps that have not started.
        worker.shutdownNow();
        super.onDestroy();
    }
}
