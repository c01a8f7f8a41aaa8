/*
 * Robolectric tests that drive the real account screens by their visible labels and hints, and
 * talk to the account service over HTTP through StoreApiClient. Actions click or type into a view
 * tree found by text, background requests are awaited with until, which sleeps and drains the main
 * looper, and timed UI such as countdowns and polling is moved on with later, which advances the
 * looper clock. The stored session, read through a new SessionStore over the application context,
 * is the shared state: tests set it up with logIn or account and check or clear it at the end.
 */
package com.cyvevel.store;

import static android.os.Looper.getMainLooper;
import static com.cyvevel.store.MainActivityTest.click;
import static com.cyvevel.store.MainActivityTest.launch;
import static com.cyvevel.store.MainActivityTest.logIn;
import static com.cyvevel.store.MainActivityTest.prefs;
import static com.cyvevel.store.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.cyvevel.store.auth.AccountLinkActivity;
import com.cyvevel.store.auth.AuthActivity;
import com.cyvevel.store.auth.NativeProtection;

import unnamed.AccountApiException;
import unnamed.ApiResponse;
import unnamed.AuthRepository;
import unnamed.AuthSession;
import unnamed.AccountTask;
import unnamed.Result;
import unnamed.ResultCallback;
import unnamed.ResultHandler;
import unnamed.SessionStore;
import unnamed.StoreApiClient;

/** The account jobs, each from where the app or a calling app starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * The decor view is the whole window tree that texts, click and type walk.
     */
    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Built new on each call over the application context; the assertions on it after activities
     * log in show it reads the same stored session they write.
     */
    static SessionStore store() {
        return new SessionStore(RuntimeEnvironment.getApplication());
    }

    /** Lets background work reach the stand-in and post its answer until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about 10 s in all: sleeping gives worker
        // threads real time, and idle runs whatever they posted to the main looper. The final
        // assertTrue fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void later(int seconds) {
        // Advances the main looper's clock, running delayed posts such as countdown ticks and poll
        // timers due within that many seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void type(View view, String hint, String text) {
        // Sets the text of every EditText in the subtree whose hint equals the given one,
        // recursing through ViewGroups; a hint that matches nothing changes nothing.
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) ((EditText) view).setText(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) type(((ViewGroup) view).getChildAt(i), hint, text);
    }

    /** A new account at the stand-in (password secret1), with no session stored here. */
    static String account() throws Exception {
        // Clearing the store after logIn keeps the account at the service while this device looks
        // logged out.
        String name = logIn().user.username;
        store().clear();
        return name;
    }

    /** A call to the stand-in as the phone or a sibling app makes it (the app's own calls add app_id). */
    static JSONObject call(String path, JSONObject body) throws Exception {
        // Responses with codes of 400 and up are read from the error stream, so error JSON is
        // parsed too.
        HttpURLConnection connection = new StoreApiClient(RuntimeEnvironment.getApplication(), 0).open("https://www.store.example/owwapp/account/" + path, body, null);
        return new JSONObject(AuthRepository.readStream(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()));
    }

    static JSONObject sibling(String op, JSONObject body) throws Exception {
        // Adds app_id and client_version so the request is made as a different calling app.
        return call("api.php?op=" + op, body.put("app_id", "com.cyvevel.browser").put("client_version", "1.4.2"));
    }

    static AuthActivity openAuth() {
        // setup takes the activity through create, start and resume, so its own startup work has
        // already been triggered.
        return Robolectric.buildActivity(AuthActivity.class).setup().get();
    }

    /** What startBootstrap runs once the startup check has passed. */
    static void bootstrap(AuthActivity auth) throws InterruptedException {
        auth.refreshRequested = true;
        // Runs AccountTask kind 1 with ResultCallback kind 2 after setting refreshRequested, then
        // waits for either outcome: authorized for a passing check or blockedState for a refusal.
        auth.repository.runAsync(new ResultCallback(auth, 2), new AccountTask(auth.repository, 1));
        until(() -> auth.authorized || auth.blockedState != null);
    }

    /** The account screen with its startup check passed, as the bootstrap leaves it. */
    static AuthActivity loginPage() {
        AuthActivity auth = openAuth();
        auth.authorized = true;
        auth.showLoginPage(null);
        return auth;
    }

    static List<String> dialogTexts() {
        // Texts of the most recently shown dialog, used for the blocked-policy dialogs.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static ApiResponse policy(String code, boolean updateAvailable, String message) {
        // Builds a refusal with the given code as both code fields, fixed version strings and an
        // update link; updateAvailable and the message come from the caller.
        return new ApiResponse(false, code, code, "1.0.6", "1.0.0", "1.0.7", updateAvailable, false, "optional", "https://www.appstore.example/owwapp/app-download.php?id=7", "", message);
    }

    @Test
    public void accountScreenFromHomeStopsAtTheStartupKeyGate() throws Exception {
        // Presets the consent and tutorial preferences read at launch so home is reached directly.
        prefs().edit().putString("consent", "2026-10-07").putBoolean("tutorial", true).commit();
        MainActivity main = launch();
        MainActivityTest.awaitAuthCheck(main);
        click(root(main), "我的账号");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        // Without the bootstrap helper the real startup check runs, and in this build it stops on
        // the security check page with its not-configured notice.
        assertTrue(texts(root(auth)).containsAll(List.of("账号安全校验", "此构建未配置统一云控，无法继续使用。")));
        click(root(auth), "重新校验");
        // Retry does not set refreshRequested, so no bootstrap starts and the same notice stays on
        // screen.
        assertFalse(auth.refreshRequested);
        assertTrue(texts(root(auth)).contains("此构建未配置统一云控，无法继续使用。"));
        auth.onBackPressed();
        assertTrue(auth.isFinishing());
    }

    @Test
    public void policyCheckShowsTheLoginPageOrBlocksWithTheLatestVersion() throws Exception {
        AuthActivity auth = openAuth();
        bootstrap(auth);
        assertTrue(texts(root(auth)).containsAll(List.of("账号与登录", "尚未登录", "账号密码登录", "注册新账号", "手机扫描登录", "‹  返回应用")));
        // Lowering the installed versionName makes the next policy check refuse with
        // update_required.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.cyvevel.store").versionName = "0.9";
        AuthActivity blocked = openAuth();
        bootstrap(blocked);
        assertEquals("update_required", blocked.blockedState.code);
        assertTrue(dialogTexts().containsAll(List.of("应用云控提示", "当前版本 1.0.6 已停止使用，请更新到 1.0.7。", "打开更新页", "退出")));
        // Opening the update page keeps the dialog up with a retry label; only the exit button
        // finishes the activity.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "打开更新页");
        assertTrue(dialogTexts().contains("重试更新"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出");
        assertTrue(blocked.isFinishing());
    }

    @Test
    public void blockedDialogStaysOnBackAndSignatureCodesOfferOnlyExit() {
        AuthActivity auth = loginPage();
        // With an empty message, maintenance falls back to the built-in maintenance text.
        auth.showBlockedDialog(policy("maintenance", false, ""));
        assertTrue(dialogTexts().containsAll(List.of("应用云控提示", "服务正在维护，请稍后再试。", "退出")));
        // Back must neither dismiss a blocked dialog nor finish the screen.
        auth.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(auth.isFinishing());
        AuthActivity unsigned = loginPage();
        // For app_seal_invalid the server message is shown under a package-check title, and no
        // update button appears even though updateAvailable is true.
        unsigned.showBlockedDialog(policy("app_seal_invalid", true, "安装包已被修改"));
        assertTrue(dialogTexts().containsAll(List.of("安装包校验失败", "安装包已被修改", "退出")));
        assertFalse(dialogTexts().contains("打开更新页"));
    }

    @Test
    public void passwordLoginSavesTheSessionOrShowsWhatWentWrong() throws Exception {
        String name = account();
        AuthActivity auth = loginPage();
        click(root(auth), "账号密码登录");
        // Empty fields are rejected before any request, which is why this check needs no waiting.
        click(root(auth), "登录");
        assertTrue(texts(root(auth)).contains("请输入账号和密码。"));
        type(root(auth), "账号或邮箱", name);
        type(root(auth), "密码", "wrong1");
        click(root(auth), "登录");
        // A wrong password comes back as the service's credentials error, which arrives
        // asynchronously.
        until(() -> texts(root(auth)).contains("用户名或密码错误"));
        type(root(auth), "密码", "secret1");
        click(root(auth), "登录");
        // Success finishes the screen and persists the session for the typed user.
        until(auth::isFinishing);
        assertEquals(name, store().currentSession().user.username);
    }

    @Test
    public void registerWithoutAndWithAnEmailLogsIn() throws Exception {
        AuthActivity plain = loginPage();
        click(root(plain), "注册新账号");
        // A base-36 nanoTime suffix gives only lowercase letters and digits, meeting the 3–32
        // alphanumeric rule while keeping names unique between runs.
        String name = "r" + Long.toString(System.nanoTime(), 36);
        type(root(plain), "账号（3–32 位字母或数字）", name);
        type(root(plain), "密码（至少 6 个字符）", "secret1");
        type(root(plain), "再次输入密码", "secret1");
        click(root(plain), "创建并登录");
        until(plain::isFinishing);
        assertEquals(name, store().currentSession().user.username);
        // Cleared so the second registration starts logged out.
        store().clear();

        AuthActivity auth = loginPage();
        click(root(auth), "注册新账号");
        String email = name + "@mail.example";
        // The extra "m" keeps the second username distinct from the first.
        type(root(auth), "账号（3–32 位字母或数字）", name + "m");
        type(root(auth), "密码（至少 6 个字符）", "secret1");
        type(root(auth), "再次输入密码", "secret1");
        click(root(auth), "绑定邮箱（可选）");
        type(root(auth), "邮箱地址", email);
        click(root(auth), "发送验证码");
        // Sending the code starts a 60 s countdown: one simulated second shows 59, and 60 more
        // show the resend label.
        until(() -> texts(root(auth)).contains("60 秒"));
        assertTrue(texts(root(auth)).stream().anyMatch(text -> text.startsWith("验证码已发送至 ")));
        later(1);
        assertTrue(texts(root(auth)).contains("59 秒"));
        later(60);
        assertTrue(texts(root(auth)).contains("重新发送"));
        // The mailbox call returns the code the service sent, so the real six digits are typed.
        type(root(auth), "6 位验证码", call("mailbox.php?email=" + email, null).getString("code"));
        click(root(auth), "创建并登录");
        until(auth::isFinishing);
        assertTrue(store().currentSession().user.emailVerified);
    }

    @Test
    public void registerChecksItsInputFirst() {
        AuthActivity auth = loginPage();
        click(root(auth), "注册新账号");
        // Each row holds name, password, confirmation and the expected message. The fourth row
        // passes the other checks and fails only because the email section is open with no
        // address.
        String[][] cases = {
                {"a_b", "secret1", "secret1", "账号须为 3–32 位字母或数字。"},
                {"abc", "short", "short", "密码至少需要 6 个字符。"},
                {"abc", "secret1", "secret2", "两次输入的密码不一致。"},
                {"abc", "secret1", "secret1", "请填写有效邮箱地址。"}};
        // Opening the optional email section first makes an address required, which the last row
        // relies on.
        click(root(auth), "绑定邮箱（可选）");
        for (String[] c : cases) {
            type(root(auth), "账号（3–32 位字母或数字）", c[0]);
            type(root(auth), "密码（至少 6 个字符）", c[1]);
            type(root(auth), "再次输入密码", c[2]);
            click(root(auth), "创建并登录");
            assertTrue(c[3], texts(root(auth)).contains(c[3]));
        }
        type(root(auth), "邮箱地址", "abc@mail.example");
        // Five digits fail the six-digit code check.
        type(root(auth), "6 位验证码", "12345");
        click(root(auth), "创建并登录");
        assertTrue(texts(root(auth)).contains("请输入 6 位邮箱验证码。"));
        type(root(auth), "邮箱地址", "");
        // Sending a code with an empty address is refused before any request.
        click(root(auth), "发送验证码");
        assertTrue(texts(root(auth)).contains("请输入邮箱地址。"));
    }

    @Test
    public void qrLoginPollsUntilThePhoneApprovesOrTheTicketEnds() throws Exception {
        String name = account();
        AuthActivity auth = loginPage();
        click(root(auth), "手机扫描登录");
        // pendingTicket is filled once the background call that starts the device ticket returns.
        until(() -> auth.pendingTicket != null);
        assertTrue(texts(root(auth)).containsAll(List.of("手机扫描登录", "等待手机确认授权…", "刷新", "返回")));
        // The tag marks the live poll status view.
        assertTrue(root(auth).findViewWithTag("oww-poll-status") != null);
        later(2);
        // Approves the ticket as the phone would, with the username and password; each loop step
        // then advances 2 s so the screen polls again before the check.
        call("api.php?op=device_approve", new JSONObject().put("ticket", auth.pendingTicket).put("login", name).put("password", "secret1"));
        until(() -> {
            later(2);
            return auth.isFinishing();
        });
        assertEquals(name, store().currentSession().user.username);

        store().clear();
        AuthActivity expired = loginPage();
        click(root(expired), "手机扫描登录");
        until(() -> expired.pendingTicket != null);
        // A denial ends the ticket, so polling shows the expired message and pendingTicket is
        // dropped.
        call("api.php?op=device_approve", new JSONObject().put("ticket", expired.pendingTicket).put("deny", true));
        until(() -> {
            later(2);
            return texts(root(expired)).contains("二维码已失效，请刷新。");
        });
        assertNull(expired.pendingTicket);
    }

    @Test
    public void oneClickLoginLaunchesTheSiblingAppsInTurn() throws Exception {
        String name = account();
        AuthActivity auth = loginPage();
        // What startVerification runs once the startup check has passed.
        auth.verifyRequested = true;
        // Runs AccountTask kind 2 with ResultCallback kind 0; the screen then starts link
        // activities for result one after another.
        auth.repository.runAsync(new ResultCallback(auth, 0), new AccountTask(auth.repository, 2));
        until(() -> shadowOf(auth).peekNextStartedActivityForResult() != null);
        IntentForResult first = shadowOf(auth).getNextStartedActivityForResult();
        // The first app answers with link_unavailable, which moves the screen on to the next one.
        assertEquals(7103, first.requestCode);
        assertEquals("com.cyvevel.oww.aichat", first.intent.getComponent().getPackageName());
        shadowOf(auth).receiveResult(first.intent, Activity.RESULT_CANCELED, new Intent().putExtra("link_unavailable", true));
        Intent second = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals("com.cyvevel.browser.auth.AccountLinkActivity", second.getComponent().getClassName());
        // The ticket travels in the launch intent; the test logs in as the other app and approves
        // it for this app's id.
        String ticket = second.getStringExtra("ticket");
        String access = sibling("login", new JSONObject().put("login", name).put("password", "secret1")).getString("access_token");
        sibling("approve_ticket", new JSONObject().put("access_token", access).put("target_app_id", "com.cyvevel.store").put("ticket", ticket));
        // RESULT_OK lets the screen redeem the now approved ticket, finishing with the session
        // saved.
        shadowOf(auth).receiveResult(second, Activity.RESULT_OK, new Intent());
        until(auth::isFinishing);
        assertEquals(name, store().currentSession().user.username);

        store().clear();
        AuthActivity refused = loginPage();
        refused.repository.runAsync(new ResultCallback(refused, 0), new AccountTask(refused.repository, 2));
        until(() -> shadowOf(refused).peekNextStartedActivityForResult() != null);
        // A plain cancel without link_unavailable stops the chain: no ticket is kept and the
        // logged-out page stays.
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(refused.ticketToken);
        assertTrue(texts(root(refused)).contains("尚未登录"));
    }

    @Test
    public void loggedInPageVerifiesEvery30SecondsAndDropsAReplacedSession() throws Exception {
        AuthSession session = logIn();
        String name = session.user.username;
        AuthActivity auth = loginPage();
        // The logged-in page shows the name, handle, email state and the first 8 characters of the
        // session id.
        assertTrue(texts(root(auth)).containsAll(List.of(name, "@" + name, "未绑定邮箱", "本应用会话：" + session.sessionId.substring(0, 8) + "…")));
        click(root(auth), "↻  立即验证登录状态");
        until(() -> texts(root(auth)).contains("登录状态有效。"));
        // A new login with this app's id replaces the session at the service, so the next periodic
        // check finds it replaced.
        call("api.php?op=login", new JSONObject().put("login", name).put("password", "secret1").put("app_id", "com.cyvevel.store").put("client_version", "1.0.6"));
        // Advancing 30 s fires the periodic verification; until then lets its request complete.
        later(30);
        until(() -> texts(root(auth)).contains("尚未登录"));
        assertTrue(texts(root(auth)).contains("账号已在其他设备登录，请重新登录"));
        // The replaced session is removed from storage too.
        assertNull(store().currentSession());
        click(root(auth), "‹  返回应用");
        assertTrue(auth.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionAtTheServerAndHere() throws Exception {
        AuthSession session = logIn();
        AuthActivity auth = loginPage();
        click(root(auth), "退出当前账号");
        until(() -> texts(root(auth)).contains("已安全退出账号。"));
        assertNull(store().currentSession());
        try {
            ((StoreApiClient) auth.repository.api).callAccountApi(6, new JSONObject().put("access_token", session.accessToken));
            // Reaching this line means no exception was thrown; AssertionError is not an
            // AccountApiException, so the catch does not swallow it.
            throw new AssertionError("the server still accepts the session");
        } catch (AccountApiException e) {
            assertEquals("session_revoked", e.errorCode);
        }
    }

    @Test
    public void accountLinkApprovesATrustedAppsTicket() throws Exception {
        String name = logIn().user.username;
        // A ticket started as the other app, to be approved through the link screen.
        String ticket = sibling("device_start", new JSONObject()).getString("ticket");
        Intent request = new Intent().putExtra("target_app_id", "com.cyvevel.browser").putExtra("target_display_name", "浏览器").putExtra("ticket", ticket);
        AccountLinkActivity link = Robolectric.buildActivity(AccountLinkActivity.class, request).setup().get();
        assertTrue(texts(root(link)).containsAll(List.of("统一账号一键登录", "账号：" + name, "浏览器 请求使用当前账号登录，请确认后继续。")));
        click(root(link), "一键登录");
        until(link::isFinishing);
        // The link screen finishes with RESULT_OK, and polling the ticket as the other app shows
        // it authenticated for this user.
        assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());
        JSONObject poll = sibling("device_poll", new JSONObject().put("ticket", ticket));
        assertEquals("authenticated", poll.getString("status"));
        assertEquals(name, poll.getJSONObject("user").getString("username"));
    }

    @Test
    public void accountLinkRefusesUntrustedAppsShortTicketsAndNoSession() throws Exception {
        String ticket = "t".repeat(43);
        // With no session even a trusted app is refused.
        assertTrue(refuses("com.cyvevel.browser", ticket));
        logIn();
        // With a session, an unknown app id is refused, and a trusted app with a 42-character
        // ticket counts as too short.
        assertTrue(refuses("com.example.other", ticket));
        assertTrue(refuses("com.cyvevel.sync", ticket.substring(1)));
        // With a valid request the screen stays open, and each of these two buttons finishes it
        // with RESULT_CANCELED.
        for (String button : new String[] {"登录其他账号", "‹  返回"}) {
            AccountLinkActivity link = Robolectric.buildActivity(AccountLinkActivity.class, new Intent().putExtra("target_app_id", "com.cyvevel.sync").putExtra("ticket", ticket)).setup().get();
            assertFalse(link.isFinishing());
            click(root(link), button);
            assertTrue(link.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(link).getResultCode());
        }
    }

    static boolean refuses(String app, String ticket) {
        AccountLinkActivity link = Robolectric.buildActivity(AccountLinkActivity.class, new Intent().putExtra("target_app_id", app).putExtra("ticket", ticket)).setup().get();
        // Refusal means finishing right after setup with RESULT_CANCELED and link_unavailable in
        // the result, the signal the one-click flow uses to try the next app.
        return link.isFinishing() && shadowOf(link).getResultCode() == Activity.RESULT_CANCELED
                && shadowOf(link).getResultIntent().getBooleanExtra("link_unavailable", false);
    }

    @Test
    public void refreshAuthChecksTheSessionAndRequireLoginAsksForOne() throws Exception {
        prefs().edit().putString("consent", "2026-10-07").putBoolean("tutorial", true).commit();
        MainActivity main = launch();
        MainActivityTest.awaitAuthCheck(main);
        boolean[] ran = new boolean[1];
        // Without a session, requireLogin does not run the action and opens the account screen
        // instead.
        main.requireLogin(() -> ran[0] = true);
        assertFalse(ran[0]);
        assertEquals(AuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String name = logIn().user.username;
        MainActivity loggedIn = launch();
        MainActivityTest.awaitAuthCheck(loggedIn);
        assertTrue(MainActivityTest.page(loggedIn).contains("已登录"));
        // With a session checked at launch the action runs at once and the stored user is
        // unchanged.
        loggedIn.requireLogin(() -> ran[0] = true);
        assertTrue(ran[0]);
        assertEquals(name, store().currentSession().user.username);
    }

    @Test
    public void deniedPolicyShowsTheUnavailablePageAndIntegrityClosesTheApp() throws Exception {
        prefs().edit().putString("consent", "2026-10-07").putBoolean("tutorial", true).commit();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.cyvevel.store").versionName = "0.9";
        MainActivity main = launch();
        // With a too-old versionName the real startup check shows the unavailable page on home.
        until(() -> MainActivityTest.page(main).contains("暂不可用"));
        assertTrue(MainActivityTest.page(main).containsAll(List.of("当前版本 0.9 已停止使用，请更新到 1.0.7", "重新检查", "登录统一账号", "退出")));
        click(root(main), "登录统一账号");
        assertEquals(AuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Feeds an app_signature_invalid refusal straight to the kind 0 result handler, with no
        // network involved.
        new ResultHandler(0, main).invoke(new Result(policy("app_signature_invalid", false, "签名不符")));
        assertTrue(MainActivityTest.page(main).containsAll(List.of("安全校验失败", "签名不符")));
        later(2);
        assertFalse(main.isFinishing());
        // The integrity page closes the app after a delay of more than 2 s and at most 2.5 s of
        // looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(main.isFinishing());
    }

    @Test
    public void refreshRotatesTheTokenReusesAFreshOneAndDropsAReusedOne() throws Exception {
        AuthSession first = logIn();
        AuthRepository repository = new AuthRepository(Robolectric.buildActivity(Activity.class).create().get());
        // The same session with 0 in the field before refreshExpiresAt, which makes activeSession
        // refresh and rotate the refresh token.
        AuthSession expired = new AuthSession(first.accessToken, first.refreshToken, first.sessionId, 0L, first.refreshExpiresAt, first.user);
        store().save(expired);
        AuthSession rotated = repository.activeSession();
        assertFalse(rotated.refreshToken.equals(first.refreshToken));
        assertEquals(rotated, store().currentSession());
        // Refreshing again with the same old token right away returns the already rotated session
        // rather than rotating twice.
        assertEquals(rotated, repository.refreshSession(expired));
        // Restoring the stale session and refreshing once more counts as reuse: refresh_reused is
        // thrown and storage is cleared.
        store().save(expired);
        try {
            repository.refreshSession(expired);
            throw new AssertionError("a reused refresh token was accepted");
        } catch (AccountApiException e) {
            assertEquals("refresh_reused", e.errorCode);
        }
        assertNull(store().currentSession());
    }

    @Test
    public void onlySessionDroppingCodesClearTheStoredSession() throws Exception {
        AuthSession session = logIn();
        AuthRepository repository = new AuthRepository(Robolectric.buildActivity(Activity.class).create().get());
        // network_error keeps the stored session, while each code in the loop below must clear it.
        repository.handleAuthError(new AccountApiException("network_error", "", true, null, null, 0x30), session);
        assertEquals(session, store().currentSession());
        for (String code : new String[] {"session_replaced", "session_revoked", "refresh_expired", "refresh_reused", "account_blocked", "token_invalid"}) {
            // Saved again each time because the previous iteration cleared it.
            store().save(session);
            repository.handleAuthError(new AccountApiException(code, "", false, null, null, 0x30), session);
            assertNull(code, store().currentSession());
        }
    }

    @Test
    public void nativeVersionCheckLoadsOnceAndNotOnTheMainThreadBeforePrewarm() throws Exception {
        // On the main thread before any prewarm the check reports unavailable and writes nothing
        // to the SyncProtection log.
        assertFalse(NativeProtection.isAvailable());
        assertTrue(ShadowLog.getLogsForTag("SyncProtection").isEmpty());
        Thread worker = new Thread(() -> {
            NativeProtection.isAvailable();
            NativeProtection.isAvailable();
        });
        worker.start();
        worker.join();
        // Two calls from a worker thread produce exactly one log line, so loading is tried only
        // once.
        assertEquals(1, ShadowLog.getLogsForTag("SyncProtection").size());
    }
}
