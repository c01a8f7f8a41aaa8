/*
 * Runs one numbered step of an install flow against a shared activity, so that background work and
 * UI updates can be posted as separate tasks. Step 1 fetches the store release for the app named
 * in the launching intent, downloads it to a file named by its sha256, and posts step 3. Step 3
 * shows full progress and a passed-check status, then asks the activity to request installation.
 * Step 0 verifies the APK, streams it into a PackageInstaller session, commits with a broadcast
 * PendingIntent and posts step 2, which, like any unlisted step, checks the install result. Step 4
 * sets the action button to a downloading label.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.oww.store.StoreInstallReceiver;
import com.cyvevel.store.OfficialInstallActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public final class InstallStepTask implements Runnable {
    /**
     * Selects the branch: 0 install, 1 download, 2 result check, 3 verified status, 4 downloading
     * label; any other value behaves like 2.
     */
    public final int step;
    public final OfficialInstallActivity activity;

    public InstallStepTask(OfficialInstallActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public void run() {
        int i = step;

        switch (i) {
            
            case 0: {
                OfficialInstallActivity activity = this.activity;
                int flag = OfficialInstallActivity.defaultFlag;
                int sessionId = -1;
                try {
                    File url = activity.targetFile;
                    // Every read of targetFile or installInfo is checked again; an unset one makes
                    // Checks report it by name and the step ends by throwing.
                    if (url == null) {
                        Checks.throwUninitialized("target");
                        throw null;
                    }
                    JSONObject installInfo = activity.installInfo;
                    if (installInfo == null) {
                        Checks.throwUninitialized("meta");
                        throw null;
                    }
                    // Verification runs before any session exists, so a failed check leaves
                    // sessionId at -1 and nothing is abandoned.
                    ApkInstaller.verifyApk(activity, url, installInfo);
                    PackageInstaller packageInstaller = activity.getPackageManager().getPackageInstaller();
                    packageInstaller.getClass();
                    PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                    JSONObject installInfo2 = activity.installInfo;
                    if (installInfo2 == null) {
                        Checks.throwUninitialized("meta");
                        throw null;
                    }
                    // getString throws if package_name is missing, which still happens before the
                    // session is created.
                    sessionParams.setAppPackageName(installInfo2.getString("package_name"));
                    File url2 = activity.targetFile;
                    if (url2 == null) {
                        Checks.throwUninitialized("target");
                        throw null;
                    }
                    sessionParams.setSize(url2.length());
                    // From here on a failure leaves a live session id, which the catch below
                    // abandons.
                    sessionId = packageInstaller.createSession(sessionParams);

                    // The broadcast carries job 0, an empty token, the byte count and the file
                    // name; the same job, token, an empty result and the session id are written
                    // with a synchronous commit() before the session is committed.
                    Intent intent = new Intent(activity, StoreInstallReceiver.class).putExtra("job", 0L).putExtra("token", "");
                    File url3 = activity.targetFile;
                    if (url3 == null) {
                        Checks.throwUninitialized("target");
                        throw null;
                    }
                    intent = intent.putExtra("bytes", url3.length());
                    File url4 = activity.targetFile;
                    if (url4 == null) {
                        Checks.throwUninitialized("target");
                        throw null;
                    }
                    intent = intent.putExtra("file", url4.getName());
                    intent.getClass();
                    SharedPreferences.Editor editor = activity.getSharedPreferences("store-install", Context.MODE_PRIVATE).edit();
                    editor.putLong("job", 0L).putString("token", "").putString("result", "");
                    editor.putInt("session", sessionId).commit();
                    // Using the session id as the request code gives each session its own
                    // PendingIntent; FLAG_UPDATE_CURRENT replaces extras of an existing one, and
                    // FLAG_MUTABLE lets the system add status extras when it sends it.
                    PendingIntent receiverIntent = PendingIntent.getBroadcast(activity, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    PackageInstaller.Session session = packageInstaller.openSession(sessionId);
                    try {
                        File url5 = activity.targetFile;
                        if (url5 == null) {
                            Checks.throwUninitialized("target");
                            throw null;
                        }
                        
                        // Opens a single entry named base.apk at offset 0 with the file's full
                        // length declared.
                        OutputStream outputStream = session.openWrite("base.apk", 0L, url5.length());
                        try {
                            File url6 = activity.targetFile;
                            if (url6 == null) {
                                Checks.throwUninitialized("target");
                                throw null;
                            }
                            FileInputStream fileInputStream = new FileInputStream(url6);
                            try {
                                outputStream.getClass();
                                // The copy is given a 64 * 1024 = 65536 argument.
                                ApkInstaller.copyStream(fileInputStream, outputStream, 64 * 1024);
                            } catch (Throwable error) {
                                // Each nested try closes its own resource on failure with the
                                // original error kept as primary, then rethrows, so input, output
                                // and session close from the inside out.
                                CloseableUtils.closeSuppressed(fileInputStream, error);
                                throw error;
                            }
                            fileInputStream.close();
                            // fsync runs while the stream is still open so the written bytes are
                            // persisted before it is closed and the session committed.
                            session.fsync(outputStream);
                        } catch (Throwable outputError) {
                            CloseableUtils.closeSuppressed(outputStream, outputError);
                            throw outputError;
                        }
                        outputStream.close();
                        // Commit happens only after the stream is closed; the install outcome
                        // arrives later through the IntentSender, not as a return value here.
                        session.commit(receiverIntent.getIntentSender());
                    } catch (Throwable sessionError) {
                        CloseableUtils.closeSuppressed(session, sessionError);
                        throw sessionError;
                    }
                    session.close();
                    // The outcome check is posted as step 2 on the main handler.
                    activity.mainHandler.post(new InstallStepTask(activity, 2));
                    return;
                } catch (Exception e) {
                    // Abandon errors are swallowed so the original failure message is the one
                    // shown; a null message falls back to a fixed text.
                    if (sessionId >= 0) {
                        try {
                            activity.getPackageManager().getPackageInstaller().abandonSession(sessionId);
                        } catch (Throwable ignored) { }
                    }
                    
                    String message = e.getMessage();
                    activity.showError(message == null ? "无法请求系统安装" : message);
                    return;
                }
            }

            case 1: {
                OfficialInstallActivity activity = this.activity;
                int flag = OfficialInstallActivity.defaultFlag;
                try {
                    RegexMatcher pattern = OfficialRelease.NAME_PATTERN;
                    // A missing app extra becomes an empty string before the release lookup.
                    String stringExtra = activity.getIntent().getStringExtra("app");
                    String scheme = stringExtra;
                    if (stringExtra == null) {
                        scheme = "";
                    }
                    OfficialRelease release = StoreUtils.fetchStoreRelease(scheme);

                    // Downloads go under the app's files/verified-store directory, named by the
                    // release sha256 plus .apk.
                    File verifiedDir = new File(activity.getFilesDir(), "verified-store");
                    verifiedDir.mkdirs();
                    
                    verifiedDir = new File(verifiedDir, release.sha256.concat(".apk"));
                    activity.targetFile = verifiedDir;

                    // ready and backBlocked change only after downloadRelease returns; if it
                    // throws they keep their old values and an error is shown instead.
                    activity.downloadRelease(release);
                    activity.ready = true;
                    activity.backBlocked = false;
                    activity.mainHandler.post(new InstallStepTask(activity, 3));
                } catch (Exception e) {
                    String message = e.getMessage();
                    activity.showError(message == null ? "下载安装失败" : message);
                }
                return;
            }
            case 2: {
                OfficialInstallActivity activity = this.activity;
                int flag = OfficialInstallActivity.defaultFlag;
                activity.checkInstallResult();
                return;
            }
            case 3: {
                OfficialInstallActivity activity = this.activity;
                // This step touches views, and it is reached by being posted through mainHandler,
                // the thread that owns them.
                ProgressBar progressBar = activity.progressBar;
                if (progressBar == null) {
                    Checks.throwUninitialized("bar");
                    throw null;
                }
                progressBar.setProgress(100);
                TextView textView = activity.statusText;
                if (textView == null) {
                    Checks.throwUninitialized("status");
                    throw null;
                }
                textView.setText("完整校验通过");
                activity.requestInstall();
                return;
            }
            case 4: {
                OfficialInstallActivity activity = this.activity;
                // Text and content description are set to the same label so accessibility services
                // announce the download state.
                TextView textView = activity.actionButton;
                if (textView == null) {
                    Checks.throwUninitialized("button");
                    throw null;
                }
                textView.setText("下载中…");
                TextView textView2 = activity.actionButton;
                if (textView2 == null) {
                    Checks.throwUninitialized("button");
                    throw null;
                }
                textView2.setContentDescription("下载中…");
                return;
            }

            // Any step number outside 0 to 4 runs the same result check as step 2.
            default: {
                OfficialInstallActivity activity = this.activity;
                int flag = OfficialInstallActivity.defaultFlag;
                activity.checkInstallResult();
                return;
            }
        }
    }
}
