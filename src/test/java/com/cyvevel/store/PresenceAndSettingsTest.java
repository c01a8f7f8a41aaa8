/*
 * Tests the presence connection that StoreApplication's LifecycleCallbacks keeps while
 * MainActivity is in front, and the two-way sync of settings with the account through
 * AccountSettingsSync. start() keeps its controller so the @After method can destroy the activity
 * and stop its background work before the next test. presence() finds the registered callbacks by
 * reading the application's private callback list. webSettings plays the web side, reading or
 * changing the account's settings with the stored session. The last test feeds sync replies
 * straight into ActionHandler to check how revisions and the baseline are handled.
 */
package com.cyvevel.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.CheckBox;

import com.cyvevel.oww.store.StoreInstallActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AccountSettingsSync;
import unnamed.ActionHandler;
import unnamed.LifecycleCallbacks;
import unnamed.Result;
import unnamed.StoreApiClient;
import unnamed.SyncRequest;

/** Presence while in front and the settings synced with the account, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PresenceAndSettingsTest {
    ActivityController<MainActivity> controller;

    /** Starts MainActivity as the manifest does; teardown destroys it, so none of its work reaches the next test. */
    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void stop() {
        // Tests that never call start() leave the controller null, and nothing is destroyed.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The callbacks StoreApplication registered. */
    static LifecycleCallbacks presence() {
        // Reads the framework's private list of lifecycle callbacks and returns the first
        // LifecycleCallbacks found, or null if none was registered.
        for (Object callbacks : (List<?>) ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks")) {
            if (callbacks instanceof LifecycleCallbacks) return (LifecycleCallbacks) callbacks;
        }
        return null;
    }

    /** The web side's call with the stored session: reads the account's settings, or changes them. */
    static JSONObject webSettings(JSONObject values) throws Exception {
        StoreApiClient client = new StoreApiClient(RuntimeEnvironment.getApplication(), 1);
        // With null it reads the settings; otherwise it sends the values wrapped under "values".
        return values == null ? StoreApiClient.callStoreApi(client, "settings", null, "", 2) : StoreApiClient.callStoreApi(client, "settings", new JSONObject().put("values", values), "", 4);
    }

    static void giveConsent() {
        MainActivityTest.prefs().edit().putString("consent", "2026-10-07").putBoolean("tutorial", true).commit();
    }

    @Test
    public void presenceReportsAndAJobFromThePhoneOpensTheInstallScreen() throws Exception {
        giveConsent();
        MainActivityTest.logIn();
        MainActivity activity = start();
        LifecycleCallbacks callbacks = presence();
        // The socket is open once its upgrade is answered.
        EventSocketTest.await(0, () -> callbacks.pending != null && callbacks.pending.streams != null);
        // Reads the presence connection's channel token, so the phone's job goes to this watch.
        String token = callbacks.prefs.getString("token", "");
        // The phone queues catalog app 101 for this watch.
        HttpURLConnection phone = (HttpURLConnection) new URL("https://www.store.example/owwapp/store/phone.php?t=" + token + "&app=101").openConnection();
        phone.setRequestMethod("POST");
        // Reading the response code sends the POST; 200 means the job was queued.
        assertEquals(200, phone.getResponseCode());
        Intent[] install = new Intent[1];
        EventSocketTest.await(0, () -> {
            // The update check may start its own screen first.
            for (Intent started; install[0] == null && (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (started.getComponent().getClassName().equals(StoreInstallActivity.class.getName())) install[0] = started;
            }
            return install[0] != null;
        });
        assertEquals(token, install[0].getStringExtra("token"));
        assertTrue(install[0].getLongExtra("job", 0) > 0);
    }

    @Test
    public void presenceNeedsConsentAndReconnectsOnlyAfter3s() throws Exception {
        MainActivityTest.logIn();
        start();
        LifecycleCallbacks callbacks = presence();
        // Without consent, the callbacks neither track the activity nor run.
        assertNull(callbacks.activity);
        assertFalse(callbacks.running);
        giveConsent();
        // After consent, a pause and resume starts presence and opens a socket.
        controller.pause().resume();
        EventSocketTest.await(0, () -> callbacks.pending != null);
        // Closes the socket with the normal close code, as if the server ended it.
        callbacks.pending.close(1000, "test");
        EventSocketTest.await(0, () -> callbacks.pending == null);
        // After the close, reconnects are blocked until 3000 ms past the current elapsed time.
        assertEquals(SystemClock.elapsedRealtime() + 3000, callbacks.blockedUntil);
        // A round within the 3 s asks for no socket.
        controller.pause().resume();
        EventSocketTest.await(0, () -> !callbacks.running);
        assertNull(callbacks.pending);
        // Moves the clock past the 3 s block, so the next resume connects again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause().resume();
        EventSocketTest.await(0, () -> callbacks.pending != null);
    }

    @Test
    public void settingsReachTheStandInAndComeBackFromTheWeb() throws Exception {
        giveConsent();
        MainActivityTest.logIn();
        MainActivity activity = start();
        MainActivityTest.awaitAuthCheck(activity);
        AccountSettingsSync sync = activity.settingsWatcher;
        // Waits for the first sync: an owner is recorded and no local change is left unsent.
        EventSocketTest.await(0, () -> !sync.syncPrefs.getString("owner", "").isEmpty() && !sync.dirty);
        MainActivityTest.click(activity.getWindow().getDecorView(), "设置与更新");
        MainActivityTest.click(activity.getWindow().getDecorView(), "排序：下载最多");
        // Lets the delayed push of the changed sort order run, then waits until it is no longer
        // marked dirty.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        EventSocketTest.await(0, () -> !sync.dirty);
        assertEquals("popular", webSettings(null).getJSONObject("values").getString("sort"));
        webSettings(new JSONObject().put("auto_install", false));
        // Moves the clock 15 s so the periodic pull fetches the web change.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        EventSocketTest.await(0, () -> !MainActivityTest.prefs().getBoolean("auto_install", true));
        assertFalse(((CheckBox) MainActivityTest.find(activity.getWindow().getDecorView(), "下载完成后自动请求安装")).isChecked());
        // Another account's first sync starts from the defaults and takes that account's values.
        MainActivityTest.logIn();
        webSettings(new JSONObject().put("sort", "name"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        EventSocketTest.await(0, () -> "name".equals(MainActivityTest.prefs().getString("sort", "")));
        // The new account never turned auto-install off, so the default true is kept.
        assertTrue(MainActivityTest.prefs().getBoolean("auto_install", false));
    }

    @Test
    public void syncRepliesFollowTheRevisionAndTheBaseline() throws Exception {
        String owner = String.valueOf(MainActivityTest.logIn().user.userId);
        MainActivity activity = start();
        // Marks the auth check done directly, without waiting for the server.
        activity.authSettled = true;
        AccountSettingsSync sync = activity.settingsWatcher;
        // Stores revision 5 for this owner, so reply revisions 4 and 6 fall on either side of it.
        sync.syncPrefs.edit().putString("owner", owner).putLong("revision", 5).commit();
        JSONObject baseline = sync.readSettings();
        SharedPreferences prefs = MainActivityTest.prefs();
        // An older revision than the stored one is not applied, and a sync follows at once.
        JSONObject remote = new JSONObject().put("auto_install", false).put("sort", "name");
        // A reply at revision 4, older than the stored 5, changes nothing and schedules a new sync
        // at once.
        new ActionHandler(1, new SyncRequest(sync, owner, baseline, false, true)).invoke(new Result(new JSONObject().put("values", remote).put("revision", 4)));
        assertTrue(prefs.getBoolean("auto_install", true));
        assertTrue(sync.handler.hasCallbacks(sync.syncTask));
        // With dirty set, idling runs the queued sync task, and it is no longer pending.
        sync.dirty = true;
        shadowOf(getMainLooper()).idle();
        assertFalse(sync.handler.hasCallbacks(sync.syncTask));
        // A newer one is applied, except for a key the watch changed since the request.
        prefs.edit().putString("sort", "popular").commit();
        // Revision 6 is newer, so auto_install takes the remote false, while sort keeps the local
        // popular.
        new ActionHandler(1, new SyncRequest(sync, owner, baseline, false, true)).invoke(new Result(new JSONObject().put("values", remote).put("revision", 6)));
        assertFalse(prefs.getBoolean("auto_install", true));
        assertEquals("popular", prefs.getString("sort", ""));
        assertEquals(6, sync.syncPrefs.getLong("revision", 0));
    }
}
