/*
 * Tests the app's self-update under Robolectric. The flow tests drive MainActivity's update
 * checker and AppUpdateActivity, and the last three tests call UpdateInfo's parsing, version
 * comparison and mandatory rule directly. The helpers are called in a fixed order. home() commits
 * the consent and tutorial preferences and logs in before launching. awaitCheck() polls the
 * checker's lastCheck and pending fields while idling the main looper. open() sets this app's
 * signer and registers the archive that the package manager reports for the download path, before
 * the screen's checks run. publish() posts release fields to the update endpoint and gets the
 * replaced values back, so tests that change them restore them in a finally block.
 */
package com.cyvevel.store;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.cyvevel.oww.store.StoreInstallReceiver;
import com.cyvevel.oww.update.AppUpdateActivity;

import unnamed.UpdateInfo;

/** The self-update: the automatic and the manual check, the update screen, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Package name this app is installed under; it is the expected package given to
     * UpdateInfo.parse, and the release and the archives reuse it.
     */
    static final String PACKAGE = "com.cyvevel.store";

    static MainActivity home() throws Exception {
        // commit() writes consent and the tutorial flag synchronously, so they are present before
        // login and launch; a login is needed because withoutALoginNoCheckRuns shows that no check
        // runs without one.
        MainActivityTest.prefs().edit().putString("consent", "2026-10-07").putBoolean("tutorial", true).commit();
        MainActivityTest.logIn();
        return MainActivityTest.launch();
    }

    /** Waits until the update check started from MainActivity ends; answers the screen it opened, if any. */
    static Intent awaitCheck(MainActivity activity) throws InterruptedException {
        // Keeps going while no check is recorded (lastCheck still 0) or one is still pending, for
        // up to 200 rounds of 50 ms, about 10 s; the sleep lets the background request progress,
        // and idle() runs what it posts to the main thread.
        for (int i = 0; i < 200 && (activity.updateChecker.lastCheck == 0 || activity.updateChecker.pending); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Only pending is asserted, so a check that never starts waits out all rounds and still
        // passes this line.
        assertFalse(activity.updateChecker.pending);
        // getNextStartedActivity consumes the intent, so a later awaitCheck sees only activities
        // started after this one; null means the check opened nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void checkFromSettings(MainActivity activity) {
        // Both taps find their views by visible text on the main window: first the settings entry,
        // then the manual check button.
        MainActivityTest.click(activity.getWindow().getDecorView(), "设置与更新");
        MainActivityTest.click(activity.getWindow().getDecorView(), "检查新版本");
    }

    static void pauseAndResume(MainActivity activity) {
        // Running pause and resume through instrumentation calls the activity's lifecycle hooks,
        // and the tests use this to see whether a resume starts a new automatic check.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
    }

    /** The web side publishes these release fields at the stand-in; answers the ones they replaced. */
    static JSONObject publish(JSONObject fields) throws Exception {
        // setDoOutput makes this request a POST; the response body is read as the JSON of the
        // fields the post replaced.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://store.example/updates/app-update.php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(fields.toString().getBytes(UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
    }

    static SigningInfo signedBy(String hex) {
        SigningInfo info = new SigningInfo();
        // SigningInfo has no public setter for signatures, so its Robolectric shadow sets one
        // signature built from the hex string.
        Shadow.<ShadowSigningInfo>extract(info).setSignatures(new Signature[]{new Signature(hex)});
        return info;
    }

    static PackageInfo archive(String packageName, String version, String signer) {
        // The update screen compares the package name, version name and signer of this PackageInfo
        // with the release it was given.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.signingInfo = signedBy(signer);
        return info;
    }

    /** The update screen the check asked for; the host signs this app with 0102 and parses the downloaded file as archive. */
    static AppUpdateActivity open(Intent update, PackageInfo archive) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // This app's installed signer becomes 0102 before the screen is built, so an archive
        // signed with 0102 matches it and one signed with another key does not.
        shadowOf(pm).getInternalMutablePackageInfo(PACKAGE).signingInfo = signedBy("0102");
        AppUpdateActivity activity = Robolectric.buildActivity(AppUpdateActivity.class, update).setup().get();
        // The archive is registered for the exact path that updateFile gives for the screen's
        // updateInfo, so parsing the downloaded file yields it.
        shadowOf(pm).setPackageArchiveInfo(AppUpdateActivity.updateFile(activity, activity.updateInfo).getPath(), archive);
        return activity;
    }

    /** Taps a button of the update screen and waits until the download and the package check it starts end. */
    static void tap(AppUpdateActivity activity, String text) throws InterruptedException {
        MainActivityTest.click(activity.getWindow().getDecorView(), text);
        settle(activity);
    }

    static void settle(AppUpdateActivity activity) throws InterruptedException {
        // Returns once neither downloading nor verifying is set, or after 200 rounds of 50 ms; it
        // never fails on timeout, so a later status assertion catches a stuck download.
        for (int i = 0; i < 200 && (activity.downloading || activity.verifying); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    static String status(AppUpdateActivity activity) {
        return activity.statusText.getText().toString();
    }

    @Test
    public void checksOpenTheUpdateScreenOncePerWindowAndOnRequest() throws Exception {
        // The first check after login opens the update screen as optional; a resume inside the
        // window starts no check and keeps lastCheck, while the settings button checks again
        // anyway.
        MainActivity main = home();
        Intent update = awaitCheck(main);
        assertEquals(AppUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertFalse(update.getBooleanExtra("mandatory", true));
        long checked = main.updateChecker.lastCheck;
        pauseAndResume(main);
        assertFalse(main.updateChecker.pending);
        assertEquals(checked, main.updateChecker.lastCheck);
        checkFromSettings(main);
        assertEquals(AppUpdateActivity.class.getName(), awaitCheck(main).getComponent().getClassName());
    }

    @Test
    public void withNothingNewerNothingOpensAndTheManualCheckSaysSo() throws Exception {
        // An installed version equal to the published 1.0.7 makes the release not newer, so
        // neither check opens anything, and only the manual check reports this in a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(PACKAGE).versionName = "1.0.7";
        MainActivity main = home();
        assertNull(awaitCheck(main));
        checkFromSettings(main);
        assertNull(awaitCheck(main));
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateScreenDownloadsChecksAndInstallsThroughASession() throws Exception {
        AppUpdateActivity activity = open(awaitCheck(home()), archive(PACKAGE, "1.0.7", "0102"));
        View root = activity.getWindow().getDecorView();
        // The first four texts are the title with the version, the release notes, the primary
        // button and the secondary button.
        assertEquals(List.of("发现新版本 1.0.7", "修复安装进度显示；改进手机配对。", "下载更新", "稍后"), MainActivityTest.texts(root).subList(0, 4));
        // With installs from unknown sources not allowed, the finished download must stop with a
        // prompt and open the system setting instead of installing.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        File file = AppUpdateActivity.updateFile(activity, activity.updateInfo);
        MainActivityTest.find(root, "下载更新").performClick();
        // The file appearing shows that the download has begun; the looper is then stepped one
        // task at a time, so the progress status is caught before the download ends.
        for (int i = 0; i < 200 && !file.exists(); i++) Thread.sleep(50);
        for (int i = 0; i < 20 && !status(activity).startsWith("下载中 "); i++) shadowOf(getMainLooper()).runOneTask();
        // The status text and the progress bar must show the same percentage.
        assertEquals("下载中 " + activity.progressBar.getProgress() + "%", status(activity));
        settle(activity);
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals("请允许安装未知来源应用后再点安装更新", status(activity));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        List<Integer> committed = new ArrayList<>();
        // Records the id of every session reported as finished; the loop below waits for the first
        // one.
        activity.getPackageManager().getPackageInstaller().registerSessionCallback(new PackageInstaller.SessionCallback() {
            @Override public void onCreated(int id) {}
            @Override public void onBadgingChanged(int id) {}
            @Override public void onActiveChanged(int id, boolean active) {}
            @Override public void onProgressChanged(int id, float progress) {}
            @Override public void onFinished(int id, boolean success) { committed.add(id); }
        });
        tap(activity, "安装更新");
        for (int i = 0; i < 100 && committed.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("等待系统结果", activity.primaryButton.getText().toString());
        // The host's part: the committed session asks the user to confirm the install.
        Intent prompt = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // FLAG_NO_CREATE returns only the PendingIntent the app already made for this session id;
        // sending it a pending-user-action status with the confirm intent must make the receiver
        // start that intent from the application.
        PendingIntent.getBroadcast(activity, committed.get(0), new Intent(activity, StoreInstallReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
                .send(activity, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, prompt));
        shadowOf(getMainLooper()).idle();
        assertEquals(prompt.getAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // On an optional update, back finishes the screen; the mandatory screen below does not
        // finish on back.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedPackageCheckShowsWhyAndStartsTheDownloadOver() throws Exception {
        // The archive starts with the wrong package; each retry fixes one field and breaks the
        // next, so the package, version and signer checks each fail in turn with their own status.
        PackageInfo archive = archive("com.example.other", "1.0.7", "0102");
        AppUpdateActivity activity = open(awaitCheck(home()), archive);
        File file = AppUpdateActivity.updateFile(activity, activity.updateInfo);
        tap(activity, "下载更新");
        assertEquals("安装包包名与发布信息不符", status(activity));
        assertEquals("重试下载", activity.primaryButton.getText().toString());
        // A failed package check deletes the downloaded file, so the retry downloads it again.
        assertFalse(file.exists());
        archive.packageName = PACKAGE;
        archive.versionName = "1.0.6";
        tap(activity, "重试下载");
        assertEquals("安装包版本与发布信息不符", status(activity));
        archive.versionName = "1.0.7";
        archive.signingInfo = signedBy("0304");
        tap(activity, "重试下载");
        assertEquals("安装包签名与发布信息不符", status(activity));
        assertFalse(file.exists());
    }

    @Test
    public void anAutomaticCheckSkipsAReleaseWithoutPolicyUnlessThisVersionMustUpdate() throws Exception {
        // With update_policy none the automatic check opens nothing; force_update_below 1.0.7 then
        // makes the installed version, which is below it, mandatory.
        JSONObject previous = publish(new JSONObject().put("update_policy", "none"));
        try {
            MainActivity main = home();
            assertNull(awaitCheck(main));
            // The replaced force_update_below value is merged into previous, so the finally block
            // restores both fields.
            previous.put("force_update_below", publish(new JSONObject().put("force_update_below", "1.0.7")).get("force_update_below"));
            // Moving the clock 31 minutes puts the next resume past the 30-minute window, so it
            // starts a new check.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
            pauseAndResume(main);
            Intent update = awaitCheck(main);
            assertTrue(update.getBooleanExtra("mandatory", false));
            AppUpdateActivity activity = Robolectric.buildActivity(AppUpdateActivity.class, update).setup().get();
            assertTrue(MainActivityTest.texts(activity.getWindow().getDecorView()).containsAll(List.of("此版本需要更新后才能继续使用", "下载更新", "退出")));
            // A mandatory screen ignores back and can only be left through the 退出 button, which
            // finishes it.
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            MainActivityTest.click(activity.getWindow().getDecorView(), "退出");
            assertTrue(activity.isFinishing());
        } finally {
            publish(previous);
        }
    }

    @Test
    public void withoutALoginNoCheckRuns() throws Exception {
        MainActivityTest.prefs().edit().putString("consent", "2026-10-07").putBoolean("tutorial", true).commit();
        MainActivity main = MainActivityTest.launch();
        MainActivityTest.awaitAuthCheck(main);
        // lastCheck still 0 after the auth check ends means no check was ever recorded.
        assertEquals(0, main.updateChecker.lastCheck);
    }

    @Test
    public void invalidMetadataCountsAsAFailedCheckRetriedAfterAMinute() throws Exception {
        // A five-part version fails parsing, as metadataIsRefusedUnlessEveryFieldChecks also
        // shows, so the check fails.
        JSONObject previous = publish(new JSONObject().put("version", "1.0.7.0.1"));
        try {
            MainActivity main = home();
            assertNull(awaitCheck(main));
            // The failed check counts as one made 29 minutes ago, in the 30-minute window.
            long sinceWindowStart = SystemClock.elapsedRealtime() - 1740000L - main.updateChecker.lastCheck;
            assertTrue(sinceWindowStart >= 0 && sinceWindowStart < 1000);
            pauseAndResume(main);
            assertFalse(main.updateChecker.pending);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
            pauseAndResume(main);
            assertTrue(main.updateChecker.pending);
            assertNull(awaitCheck(main));
            checkFromSettings(main);
            assertNull(awaitCheck(main));
            // After a failed manual check the toast reports the error rather than saying the app
            // is up to date.
            assertEquals("无法检查更新，请稍后重试", ShadowToast.getTextOfLatestToast());
        } finally {
            publish(previous);
        }
    }

    static JSONObject release() throws Exception {
        // A release that passes every check: 64 uppercase hex digits as sha256 (expected back
        // lowercased), a size in range, the accepted download URL, optional policy and a floor of
        // 1.0.0.
        return new JSONObject().put("package_name", PACKAGE).put("version", "1.0.7").put("sha256", "AB".repeat(32)).put("file_size", 4235)
                .put("download_url", "https://www.appstore.example/owwapp/app-download.php?id=7").put("update_policy", "optional").put("force_update_below", "1.0.0");
    }

    static UpdateInfo parse(JSONObject release) throws Exception {
        // Wraps the release in an available response and parses it against this app's package.
        return UpdateInfo.parse(new JSONObject().put("available", true).put("release", release).toString(), PACKAGE);
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers, so 1.10 is above 1.9; a part too long for a long still
        // compares larger; missing parts count as zero; and 1.2beta compares equal to 1.2.
        assertTrue(UpdateInfo.compareVersions("1.0.7", "1.0.6") > 0);
        assertTrue(UpdateInfo.compareVersions("1.10", "1.9") > 0);
        assertTrue(UpdateInfo.compareVersions("1.0.6", "1.0.6.1") < 0);
        assertTrue(UpdateInfo.compareVersions("2.0.123456789012345678901", "2.0.9") > 0);
        assertEquals(0, UpdateInfo.compareVersions("1", "1.0.0"));
        assertEquals(0, UpdateInfo.compareVersions("1.2beta", "1.2"));
    }

    @Test
    public void metadataIsRefusedUnlessEveryFieldChecks() throws Exception {
        // An unavailable answer yields null instead of throwing.
        assertNull(UpdateInfo.parse("{\"available\":false}", PACKAGE));
        assertEquals("ab".repeat(32), parse(release()).sha256);
        // An unknown policy such as later falls back to optional, and a force_update_below above
        // the release version is dropped to an empty string.
        assertEquals("optional", parse(release().put("update_policy", "later")).updatePolicy);
        assertEquals("", parse(release().put("force_update_below", "1.0.8")).forceUpdateBelow);
        String url = "https://www.appstore.example/owwapp/app-download.php?id=7";
        // Each entry replaces one field of a valid release and must throw: a wrong package, extra
        // or suffixed version parts, a short hash, a size of 0 or of 536870913 (one byte over 512
        // MiB), plain http, an explicit port, another host or path, a leading-zero id, or a
        // fragment.
        for (Object[] bad : new Object[][]{{"package_name", "com.example.other"}, {"version", "1.0.7.0.1"}, {"version", "1.0.7-beta"},
                {"sha256", "ab"}, {"file_size", 0}, {"file_size", 536870913L}, {"download_url", url.replace("https", "http")},
                {"download_url", url.replace("www.appstore.example", "www.appstore.example:8443")}, {"download_url", url.replace("www.appstore", "evil")},
                {"download_url", url.replace("app-download", "other")}, {"download_url", url.replace("id=7", "id=07")}, {"download_url", url + "#x"}}) {
            assertThrows(IllegalArgumentException.class, () -> parse(release().put((String) bad[0], bad[1])));
        }
    }

    @Test
    public void anUpdateIsMandatoryByPolicyOrBelowForceUpdateBelowOnly() throws Exception {
        // Policy force makes an update mandatory only while the installed version is below the
        // release; force_update_below is strictly below, so 1.0.7 catches 1.0.6 even with policy
        // none, but 1.0.6 does not catch 1.0.6.
        assertTrue(parse(release().put("update_policy", "force")).needsUpdate("1.0.6"));
        assertFalse(parse(release().put("update_policy", "force")).needsUpdate("1.0.7"));
        assertFalse(parse(release()).needsUpdate("1.0.6"));
        assertTrue(parse(release().put("force_update_below", "1.0.7")).needsUpdate("1.0.6"));
        assertFalse(parse(release().put("force_update_below", "1.0.6")).needsUpdate("1.0.6"));
        assertTrue(parse(release().put("update_policy", "none").put("force_update_below", "1.0.7")).needsUpdate("1.0.6"));
    }
}
