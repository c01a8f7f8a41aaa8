/*
 * Helpers and tests for MainActivity's first run: the consent dialog, the tutorial, the home
 * screen, and the tutorial and about screens. The view helpers search a window's views by their
 * shown text and click the nearest clickable view. After each click they drain the main looper so
 * its results are visible at once. logIn registers a fresh account on the server and stores its
 * session, and awaitAuthCheck polls until the background policy check has settled. The other test
 * classes reuse these helpers.
 */
package com.cyvevel.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AuthRepository;
import unnamed.AuthSession;
import unnamed.StoreApiClient;

/** The first jobs, through MainActivity as the manifest starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("store-settings", 0);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        AppStart.collectTexts(view, texts);
        return texts;
    }

    static List<String> page(MainActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Clicks the view that shows this text, or its nearest clickable parent. */
    static void click(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        // Runs whatever the click posted, so callers can check the new screen right away.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order; returns the first TextView whose text equals the given
     * text, or null if no view matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the background policy check reach the stand-in and post its answer. */
    static void awaitAuthCheck(MainActivity activity) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, idling the main looper each time so the posted
        // answer can run.
        for (int i = 0; i < 200 && !activity.authSettled; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(activity.authSettled);
        assertEquals("home", activity.screen);
    }

    /** Stores a session that the stand-in issued for a new account, as a login behind the startup-key gate would. */
    static AuthSession logIn() throws Exception {
        // A base-36 nanoTime suffix gives each call a new account name, so repeated logins in one
        // test make distinct accounts.
        String name = "u" + Long.toString(System.nanoTime(), 36);
        JSONObject body = new JSONObject().put("username", name).put("password", "secret1").put("password_confirm", "secret1").put("email", "").put("email_code", "");
        AuthRepository repository = new AuthRepository(Robolectric.buildActivity(Activity.class).create().get());
        // Registers the account with confirmed password and empty email fields, then stores the
        // session from the reply.
        return repository.parseSession(((StoreApiClient) repository.api).callAccountApi(2, body), "", null);
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles again after setup so work posted during startup has run.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launchAsksForConsentAndExitClosesTheApp() {
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> dialogTexts = texts(dialog.getWindow().getDecorView());
        assertEquals("资源分享提示", dialogTexts.get(0));
        assertTrue(dialogTexts.containsAll(List.of("退出", "继续")));
        click(dialog.getWindow().getDecorView(), "退出");
        // Choosing exit finishes the activity and leaves consent unset.
        assertTrue(activity.isFinishing());
        assertEquals("", prefs().getString("consent", ""));
    }

    @Test
    public void consentThenTutorialLeadsToTheHomeScreen() throws Exception {
        MainActivity activity = launch();
        // Accepting consent stores it and opens the first-use tutorial.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续");
        assertEquals("2026-10-07", prefs().getString("consent", ""));
        assertEquals("首次使用教程", page(activity).get(0));
        click(activity.getWindow().getDecorView(), "我知道了");
        assertTrue(prefs().getBoolean("tutorial", false));
        awaitAuthCheck(activity);
        assertTrue(page(activity).containsAll(List.of("小烤鱼应用商店", "未登录", "应用分享", "手机连接", "我的账号", "设置与更新", "使用教程", "关于与投稿")));
    }

    @Test
    public void tutorialAndAboutOpenFromHomeAndGoBack() throws Exception {
        // Pre-stores consent and the seen tutorial, so launch goes straight to the home screen.
        prefs().edit().putString("consent", "2026-10-07").putBoolean("tutorial", true).commit();
        MainActivity activity = launch();
        awaitAuthCheck(activity);
        click(activity.getWindow().getDecorView(), "使用教程");
        assertEquals("tutorial", activity.screen);
        click(activity.getWindow().getDecorView(), "我知道了");
        assertEquals("home", activity.screen);
        click(activity.getWindow().getDecorView(), "关于与投稿");
        assertEquals("关于示例工作室", page(activity).get(0));
        click(activity.getWindow().getDecorView(), "返回");
        assertEquals("home", activity.screen);
        assertFalse(page(activity).contains("关于示例工作室"));
    }
}
