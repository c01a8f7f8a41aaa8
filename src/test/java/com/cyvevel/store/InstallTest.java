/*
 * Drives the store's install paths under Robolectric: official releases through
 * OfficialInstallActivity, catalog jobs through StoreInstallActivity and StoreInstallReceiver, the
 * status outbox, APK checks and segmented downloads. The static helpers play the host. host() runs
 * before each test and gives the store's package a signer and the unknown-sources permission.
 * archive() registers the PackageInfo the package manager will report for a download's final path.
 * finish() sends the installer's final result through the PendingIntent that the install flow
 * created. phone() queues or cancels jobs over HTTP as a phone would, and status() reads each
 * job's server-side stage back so tests can check every step.
 */
package com.cyvevel.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.oww.store.StoreInstallActivity;
import com.cyvevel.oww.store.StoreInstallReceiver;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.ApkInstaller;
import unnamed.AuthRepository;
import unnamed.ChunkDownloadTask;
import unnamed.ChunkException;
import unnamed.Downloader;
import unnamed.OfficialRelease;
import unnamed.ProgressReporter;
import unnamed.StoreApiClient;
import unnamed.StoreUtils;
import unnamed.SyncProtection;

/** Installing apps: official installs, store jobs, the install receiver and the status outbox, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host's part: the store's own signer, and the permission to install unknown apps. */
    @Before
    public void host() throws Exception {
        // Gives the store's own package the same certificate, from signer(), that archive() puts
        // on every downloaded archive.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signingInfo = AppUpdateTest.signedBy(signer());
        // Every test starts with unknown-app installs allowed; tests that need the permission
        // prompt turn it off and back on themselves.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /** The certificate the stand-in's catalog apps are signed with, in hex. */
    static String signer() throws Exception {
        // Hex of the raw DER bytes of the catalog signing certificate, as read from the data
        // directory.
        return Downloader.toHex(Files.readAllBytes(Paths.get("stubs/data/files/signer.der")));
    }

    /** The host's parse of a downloaded archive. */
    static File archive(String sha256, String pkg, String version, long versionCode) throws Exception {
        // The path is verified-store/<sha256>.apk under the files dir, the same place the receiver
        // test puts its file; only the parse result is registered here, and no file is created.
        File file = new File(app().getFilesDir(), "verified-store/" + sha256 + ".apk");
        PackageInfo info = AppUpdateTest.archive(pkg, version, signer());
        // Set separately because AppUpdateTest.archive takes no version code; 210, 102 and 100 in
        // the tests are the codes each check expects.
        info.setLongVersionCode(versionCode);
        // From here on, getPackageArchiveInfo on this path returns info whatever bytes the file
        // holds, so tests can force a package or version mismatch without building real APKs.
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
        return file;
    }

    /** The host's final status for the last committed session: its PendingIntent re-sent with EXTRA_STATUS. */
    static void finish(int status) throws Exception {
        // Rebuilds the receiver's PendingIntent using the session id stored under "session" in
        // store-install as its request code; FLAG_NO_CREATE makes this null until the install flow
        // has created a matching one.
        Supplier<PendingIntent> sent = () -> PendingIntent.getBroadcast(app(), app().getSharedPreferences("store-install", 0).getInt("session", -1),
                new Intent(app(), StoreInstallReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // Waits until that PendingIntent exists, so the result is not sent before the session is
        // committed.
        EventSocketTest.await(100, () -> sent.get() != null);
        // Because the PendingIntent is mutable, the fill-in Intent adds EXTRA_STATUS to it, as the
        // package installer's own callback would.
        sent.get().send(app(), 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status));
    }

    static String sha(byte[] data) throws Exception {
        // Hex of the SHA-256 digest; this is the form used in verified file names and in the
        // metadata that verifyApk compares.
        return Downloader.toHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    /** The SHA-256 of a catalog app's file in the stand-in's data. */
    static String sha(String file) throws Exception {
        return sha(Files.readAllBytes(Paths.get("stubs/data/files", file)));
    }

    /** Opens a detail page from the store's first page and taps 下载并请求安装; returns the one install screen it starts. */
    static Intent download(MainActivity main, String list, String title) throws Exception {
        // Navigates from the first page: the sharing entry, then the chosen list, then the app's
        // title, and finally the download button.
        StoreScreensTest.tap(main, "应用分享");
        StoreScreensTest.tap(main, list);
        StoreScreensTest.tap(main, title);
        MainActivityTest.click(main.getWindow().getDecorView(), "下载并请求安装");
        // Apps in the 小烤鱼系列应用 list start OfficialInstallActivity straight from the tap. Other
        // lists create a store job, and the job's screen is started later by the connect poll, so
        // installScreen waits for it.
        return list.equals("小烤鱼系列应用") ? StoreScreensTest.started(main, OfficialInstallActivity.class) : installScreen(main);
    }

    /** The phone's side: queues (app=) or cancels (cancel=) a job on a watch channel. */
    static long phone(String token, String query) throws Exception {
        // The token picks the watch channel and the query says what to do with it, for example
        // app=103 or cancel=<id>.
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.store.example/owwapp/store/phone.php?t=" + token + "&" + query).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Opening and closing the output stream sends an empty POST body before the reply is read.
        c.getOutputStream().close();
        // Returns the id of the job named in the reply, both for a queued job and for a cancelled
        // one.
        return new JSONObject(AuthRepository.readStream(c.getInputStream())).getJSONObject("job").getLong("id");
    }

    /** A channel of the logged-in account, as the connect screen opens it. */
    static String channel() throws Exception {
        // The returned token names the new channel, and phone() and status() take it to address
        // that channel's jobs.
        return StoreApiClient.callStoreApi(new StoreApiClient(app(), 1), "connect", new JSONObject().put("label", "test"), null, 4).getString("token");
    }

    /** The job's status at the stand-in. */
    static String status(String token, long job) {
        try {
            // Finds the job by id in the channel's job list and returns its status, or null when
            // the job is not listed.
            JSONArray jobs = StoreApiClient.callStoreApi(new StoreApiClient(app(), 1), "status", null, "&t=" + token, 2).getJSONArray("jobs");
            for (int i = 0; i < jobs.length(); i++) if (jobs.getJSONObject(i).getLong("id") == job) return jobs.getJSONObject(i).getString("status");
        } catch (Exception e) {
            // Wrapped as unchecked so the method can be called inside await conditions without
            // handling exceptions.
            throw new IllegalStateException(e);
        }
        return null;
    }

    static String status(Intent install) {
        // Reads the token and job from an install screen's intent; a missing job extra becomes id
        // 0.
        return status(install.getStringExtra("token"), install.getLongExtra("job", 0));
    }

    static StoreInstallActivity install(String token, long job) {
        // Opens the install screen for a given job as the connect screen would, taken through
        // create, start and resume.
        return Robolectric.buildActivity(StoreInstallActivity.class, new Intent().putExtra("token", token).putExtra("job", job)).setup().get();
    }

    static String outbox() {
        // Reports still waiting to be sent, as a JSON array string; "[]" means nothing is stored
        // or every report has been delivered.
        return app().getSharedPreferences("store-outbox", 0).getString("entries", "[]");
    }

    @Test
    public void officialAppInstallsFromItsDetailPage() throws Exception {
        Intent intent = download(StoreScreensTest.start(), "小烤鱼系列应用", "小烤鱼 AI 助手");
        OfficialRelease release = StoreUtils.fetchStoreRelease("com.cyvevel.oww.aichat");
        // Registers the parse result at the release's download path with version code 210, so the
        // package check passes.
        File apk = archive(release.sha256, release.packageName, release.version, 210);
        // Revoking the permission makes the screen stop at the unknown-sources prompt before it
        // commits a session.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
        ActivityController<OfficialInstallActivity> screen = Robolectric.buildActivity(OfficialInstallActivity.class, intent).setup();
        OfficialInstallActivity install = screen.get();
        EventSocketTest.await(100, () -> "请允许安装未知来源应用".contentEquals(install.statusText.getText()));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(install).getNextStartedActivity().getAction());
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        // Pausing and resuming, as when the user comes back from settings, makes the screen check
        // the permission again and go on to commit.
        screen.pause().resume();
        assertEquals("请在手表确认安装", install.statusText.getText().toString());
        // The downloaded file stays on disk while the install result is pending.
        assertTrue(apk.isFile());
        finish(PackageInstaller.STATUS_SUCCESS);
        EventSocketTest.await(100, () -> "安装完成".contentEquals(install.statusText.getText()));
        // A successful result removes the downloaded file.
        assertFalse(apk.exists());
    }

    @Test
    public void officialInstallRefusesABadFileAndAnUnavailableRelease() throws Exception {
        OfficialRelease release = StoreUtils.fetchStoreRelease("com.cyvevel.control");
        // Registers a parse result with another package name at the release's path, so the check
        // fails with a package-name mismatch.
        File apk = archive(release.sha256, "com.cyvevel.other", release.version, 100);
        OfficialInstallActivity install = Robolectric.buildActivity(OfficialInstallActivity.class, new Intent().putExtra("app", "com.cyvevel.control")).setup().get();
        EventSocketTest.await(100, () -> "安装失败".contentEquals(install.statusText.getText()));
        assertEquals("安装包包名与发布信息不符", install.detailText.getText().toString());
        // The rejected download is deleted.
        assertFalse(apk.exists());
        // com.cyvevel.browser has no public package on the server, so this screen fails with the
        // no-package message.
        OfficialInstallActivity unavailable = Robolectric.buildActivity(OfficialInstallActivity.class, new Intent().putExtra("app", "com.cyvevel.browser")).setup().get();
        EventSocketTest.await(100, () -> "安装失败".contentEquals(unavailable.statusText.getText()));
        assertEquals("当前应用暂无公开安装包", unavailable.detailText.getText().toString());
    }

    @Test
    public void catalogAppInstallsAsAStoreJobThroughTheButton() throws Exception {
        PresenceAndSettingsTest.giveConsent();
        MainActivityTest.logIn();
        // Turns auto-install off on the account side, so after the download the screen waits for a
        // tap instead of starting the install.
        PresenceAndSettingsTest.webSettings(new JSONObject().put("auto_install", false));
        MainActivity main = MainActivityTest.launch();
        MainActivityTest.awaitAuthCheck(main);
        // Waits until the local setting has taken the account's value before starting the
        // download.
        EventSocketTest.await(100, () -> !MainActivityTest.prefs().getBoolean("auto_install", true));
        Intent intent = download(main, "全部应用", "计算器 Plus");
        File apk = archive(sha("catalog-calc.apk"), "com.example.watch.calc", "1.0.0", 100);
        StoreInstallActivity install = Robolectric.buildActivity(StoreInstallActivity.class, intent).setup().get();
        // The button appears and the server marks the job downloaded once the file is saved; the
        // two conditions are checked separately because they may be reached in either order.
        EventSocketTest.await(100, () -> "点击开始安装".contentEquals(install.actionButton.getText()));
        EventSocketTest.await(100, () -> "downloaded".equals(status(intent)));
        MainActivityTest.click(install.getWindow().getDecorView(), "点击开始安装");
        // The tap moves the job to installing, and the final success result then marks it
        // installed.
        EventSocketTest.await(100, () -> "installing".equals(status(intent)));
        finish(PackageInstaller.STATUS_SUCCESS);
        EventSocketTest.await(100, () -> "安装完成".contentEquals(install.statusText.getText()));
        assertEquals("installed", status(intent));
        assertFalse(apk.exists());
    }

    /** The one install screen that the connect screen's poll and presence start while both run a few rounds. */
    static Intent installScreen(MainActivity main) throws Exception {
        // Collects every StoreInstallActivity start over 40 rounds. Each round sleeps 50 ms of
        // real time for background threads, then advances the main looper by 500 ms. Other screens
        // started in the meantime, such as the update check's, are skipped.
        List<Intent> found = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            // Drains all starts queued so far; intents with no component are treated as not
            // matching.
            for (Intent s; (s = shadowOf(main).getNextStartedActivity()) != null; ) if (StoreInstallActivity.class.getName().equals(s.getComponent() == null ? null : s.getComponent().getClassName())) found.add(s);
        }
        // Exactly one start is required, so two sources opening the same job fail the test.
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void jobQueuedFromThePhoneWhileTheConnectScreenShowsInstalls() throws Exception {
        MainActivity main = EventSocketTest.connectScreen().get();
        // Queues catalog app 103 on the channel the connect screen paired with.
        long job = phone(main.pairingToken, "app=103");
        Intent intent = installScreen(main);
        assertEquals(job, intent.getLongExtra("job", 0));
        // Registers the parse result for the torch app at the path of its verified download.
        archive(sha("catalog-torch.apk"), "com.example.watch.torch", "1.2.2", 102);
        StoreInstallActivity install = Robolectric.buildActivity(StoreInstallActivity.class, intent).setup().get();
        finish(PackageInstaller.STATUS_SUCCESS);
        EventSocketTest.await(100, () -> "安装完成".contentEquals(install.statusText.getText()));
        assertEquals("installed", status(intent));
    }

    @Test
    public void twoJobsQueuedFromThePhoneInstallInQueueOrder() throws Exception {
        MainActivity main = EventSocketTest.connectScreen().get();
        // Job order is first 103, then 101; installs must follow this order.
        long first = phone(main.pairingToken, "app=103"), second = phone(main.pairingToken, "app=101");
        archive(sha("catalog-torch.apk"), "com.example.watch.torch", "1.2.2", 102);
        archive(sha("catalog-calc.apk"), "com.example.watch.calc", "1.0.0", 100);
        // The first screen is closed with Back before it installs; the connect screen opens that job again, once.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
        ActivityController<StoreInstallActivity> closed = Robolectric.buildActivity(StoreInstallActivity.class, installScreen(main)).setup();
        EventSocketTest.await(100, () -> "请允许安装未知来源应用".contentEquals(closed.get().statusText.getText()));
        // The first screen that opens is the earlier-queued job.
        assertEquals(first, closed.get().jobId);
        closed.get().onBackPressed();
        closed.pause().stop().destroy();
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        // The connect screen then opens the closed first job again, once, and after it the second
        // job.
        for (long job : new long[] {first, second}) {
            Intent intent = installScreen(main);
            assertEquals(job, intent.getLongExtra("job", 0));
            StoreInstallActivity install = Robolectric.buildActivity(StoreInstallActivity.class, intent).setup().get();
            // Waits until store-install records this job, so finish() finds the session of this
            // job and not of the one before it.
            EventSocketTest.await(100, () -> app().getSharedPreferences("store-install", 0).getLong("job", 0) == job);
            finish(PackageInstaller.STATUS_SUCCESS);
            EventSocketTest.await(100, () -> "安装完成".contentEquals(install.statusText.getText()));
            assertEquals("installed", status(intent));
        }
    }

    @Test
    public void receiverOpensTheConfirmationThenRecordsReportsAndDeletes() throws Exception {
        MainActivityTest.logIn();
        String token = channel();
        long job = phone(token, "app=105");
        // Seeds store-install with the channel, the job and an empty result, as a committed
        // install would have left them.
        app().getSharedPreferences("store-install", 0).edit().putString("token", token).putLong("job", job).putString("result", "").commit();
        File apk = new File(app().getFilesDir(), "verified-store/" + sha("catalog-memo.apk") + ".apk");
        apk.getParentFile().mkdirs();
        // A one-byte file at the verified path of the memo app, so deletion by the receiver can be
        // observed.
        Files.write(apk.toPath(), new byte[] {1});
        Intent result = new Intent(app(), StoreInstallReceiver.class).putExtra("token", token).putExtra("job", job).putExtra("file", apk.getName());
        // A result with no EXTRA_STATUS leaves the file in place.
        app().sendBroadcast(result);
        shadowOf(getMainLooper()).idle();
        assertTrue(apk.exists());
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // On pending user action the receiver starts the confirmation intent it was given.
        app().sendBroadcast(new Intent(result).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(getMainLooper()).idle();
        assertEquals(confirm.getAction(), shadowOf(app()).getNextStartedActivity().getAction());
        // On failure the receiver deletes the file, reports the job as failed, and stores "安装失败："
        // followed by the installer's message.
        app().sendBroadcast(new Intent(result).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE).putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "空间不足"));
        EventSocketTest.await(100, () -> !apk.exists() && "failed".equals(status(token, job)));
        assertEquals("安装失败：空间不足", app().getSharedPreferences("store-install", 0).getString("result", ""));
        // An empty outbox shows the failure report reached the server directly and was not queued.
        assertEquals("[]", outbox());
    }

    @Test
    public void outboxSendsItsReportsInOrderOnceTheStandInAnswers() throws Exception {
        MainActivityTest.logIn();
        String token = channel();
        long job = phone(token, "app=106");
        // These proxy settings make the HTTPS calls fail while they are set, so the reports stay
        // in the outbox, as the checks after the finally block show.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            // Records three stages in order; the flush inside this block fails too, and nothing
            // reaches the server.
            for (String s : new String[] {"downloaded", "verified", "installing"}) SyncProtection.startupSync.recordStatus(app(), token, job, s, 2022, "");
            SyncProtection.startupSync.flushOutbox(app());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals(3, new JSONArray(outbox()).length());
        assertEquals("queued", status(token, job));
        // With the proxy cleared, the flush delivers all three reports; ending at installing, the
        // last one recorded, shows they were sent in order.
        SyncProtection.startupSync.flushOutbox(app());
        assertEquals("[]", outbox());
        assertEquals("installing", status(token, job));
    }

    @Test
    public void claimRefusalsShowTheirScreens() throws Exception {
        MainActivityTest.logIn();
        String token = channel();
        // Job 102 is queued behind job 101 on the same channel.
        long first = phone(token, "app=101"), second = phone(token, "app=102");
        // Opening the second job while the first is still ahead is refused with the order-changed
        // message.
        StoreInstallActivity reordered = install(token, second);
        EventSocketTest.await(100, () -> "安装失败".contentEquals(reordered.statusText.getText()));
        assertEquals("任务顺序已变化，请返回重试", reordered.detailText.getText().toString());
        // After the phone cancels the first job, its screen shows it as cancelled.
        phone(token, "cancel=" + first);
        StoreInstallActivity cancelled = install(token, first);
        EventSocketTest.await(100, () -> "任务已取消".contentEquals(cancelled.statusText.getText()));
    }

    @Test
    public void eachApkCheckRefusesABadFile() throws Exception {
        byte[] bytes = {1, 2, 3};
        File apk = archive(sha(bytes), "p.q", "1.0", 1);
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), bytes);
        // Metadata that matches the three bytes and the registered parse in every field, so the
        // first verifyApk call passes.
        JSONObject meta = new JSONObject().put("file_size", 3).put("sha256", sha(bytes)).put("package_name", "p.q").put("version", "1.0").put("version_code", 1)
                .put("signers", new JSONArray().put(sha("signer.der")));
        ApkInstaller.verifyApk(app(), apk, meta);
        // Each entry maps the expected error message to one field and a wrong value for it.
        Map<String, Object[]> bad = Map.of("安装包大小与发布信息不符", new Object[] {"file_size", 4}, "安装包 SHA-256 校验失败", new Object[] {"sha256", sha(new byte[0])},
                "安装包包名与发布信息不符", new Object[] {"package_name", "p.r"}, "安装包版本与发布信息不符", new Object[] {"version", "1.1"},
                "安装包版本号与发布信息不符", new Object[] {"version_code", 2}, "安装包签名与发布信息不符", new Object[] {"signers", new JSONArray().put(sha(bytes))});
        for (Map.Entry<String, Object[]> e : bad.entrySet()) {
            // Each case works on a copy made from meta's JSON text, so only that one field differs
            // from the valid metadata.
            JSONObject wrong = new JSONObject(meta.toString()).put((String) e.getValue()[0], e.getValue()[1]);
            assertEquals(e.getKey(), assertThrows(Exception.class, () -> ApkInstaller.verifyApk(app(), apk, wrong)).getMessage());
        }
        // Edits to this object below change what verifyApk sees, which relies on the shadow
        // returning the registered PackageInfo itself.
        PackageInfo info = app().getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        info.applicationInfo = new ApplicationInfo();
        // A minimum SDK of 99 is above the device's level, so the watch-system-too-old check
        // fires.
        info.applicationInfo.minSdkVersion = 99;
        assertEquals("手表系统版本过低", assertThrows(Exception.class, () -> ApkInstaller.verifyApk(app(), apk, meta)).getMessage());
        info.applicationInfo = null;
        // With no signing info, the check reports the archive as unsigned.
        info.signingInfo = null;
        assertEquals("安装包未签名", assertThrows(Exception.class, () -> ApkInstaller.verifyApk(app(), apk, meta)).getMessage());
        File other = new File(apk.getParentFile(), "other.apk");
        Files.write(other.toPath(), bytes);
        // other.apk has no registered parse result, so the archive cannot be parsed at all.
        assertEquals("APK结构或签名无法解析", assertThrows(Exception.class, () -> ApkInstaller.verifyApk(app(), other, meta)).getMessage());
    }

    @Test
    public void downloadsUseSegmentsWithRangeAndOneStreamOtherwise() throws Exception {
        // The activity is built without running its lifecycle; its widgets are set by hand so the
        // reporter has views to write into.
        OfficialInstallActivity sink = Robolectric.buildActivity(OfficialInstallActivity.class, new Intent()).get();
        sink.progressBar = new ProgressBar(sink);
        sink.statusText = new TextView(sink);
        sink.detailText = new TextView(sink);
        ProgressReporter reporter = new ProgressReporter(2, sink);
        // The final label for each release: com.cyvevel.sync downloads in segments, and the other
        // two in one stream.
        Map<String, String> labels = Map.of("com.cyvevel.oww.aichat", "下载中 100%", "com.cyvevel.sync", "多路分片下载中 100%", "com.cyvevel.control", "下载中 100%");
        for (Map.Entry<String, String> e : labels.entrySet()) {
            OfficialRelease release = StoreUtils.fetchStoreRelease(e.getKey());
            File file = new File(app().getFilesDir(), "store/" + release.sha256 + ".apk");
            // Downloads each release, then checks the file's size and hash against the release.
            Downloader.download(release.url, release.bytes, release.sha256, file, reporter);
            // Runs the progress updates posted to the main looper, so the last label is shown.
            shadowOf(getMainLooper()).idle();
            assertEquals(e.getKey(), e.getValue(), sink.statusText.getText().toString());
            ApkInstaller.verifyFile(file, release.bytes, release.sha256);
        }
        OfficialRelease ranged = StoreUtils.fetchStoreRelease("com.cyvevel.sync"), ignored = StoreUtils.fetchStoreRelease("com.cyvevel.control");
        File dir = new File(app().getFilesDir(), "segments");
        dir.mkdirs();
        // Asks for a segment with a total one byte larger than the release, so the server's range
        // reply does not match the request.
        ChunkDownloadTask wrongTotal = new ChunkDownloadTask(ranged.url, ranged.sha256, ranged.bytes + 1, new long[] {0}, 0, new long[] {99}, dir, new AtomicLong(), reporter, "0");
        assertEquals("官网分片范围与请求不匹配", assertThrows(ChunkException.class, wrongTotal::call).getMessage());
        // The control release is served whole without ranges, so a segment request gets no segment
        // content.
        ChunkDownloadTask whole = new ChunkDownloadTask(ignored.url, ignored.sha256, ignored.bytes, new long[] {0}, 0, new long[] {99}, dir, new AtomicLong(), reporter, "0");
        assertEquals("服务器未返回分片内容", assertThrows(ChunkException.class, whole::call).getMessage());
    }
}
