/*
 * Starts SyncMembershipActivity under Robolectric the way another app would, with an explicit
 * class name and no extras, and checks its membership and payment pages. start() creates the
 * activity, can hand it a startup key, and only then runs the rest of the lifecycle. This order
 * matters because the access check started on create reads the key once its posted answers run.
 * Tests wait for window texts, tap buttons by their text and read the status line, while markPaid
 * uses the account API to turn a pending order into a paid one. The last tests feed callbacks
 * stale sequence numbers or tokens directly, or call methods before startup finishes, to check
 * that old replies and repeated access checks are ignored.
 */
package com.cyvevel.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.cyvevel.store.auth.AuthActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.LazyValue;
import unnamed.MembershipCallback;
import unnamed.Pair;
import unnamed.PayCallback;
import unnamed.SessionStore;
import unnamed.StoreApiClient;

/** The membership screen, started as another app starts it (exported, no extras), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncMembershipTest {
    static ActivityController<SyncMembershipActivity> start(boolean keyed) {
        Intent intent = new Intent().setClassName("com.cyvevel.store", "com.cyvevel.store.SyncMembershipActivity");
        // create() runs no posted answer yet, so the access check cannot reach the membership read before the key is handed.
        ActivityController<SyncMembershipActivity> controller = Robolectric.buildActivity(SyncMembershipActivity.class, intent).create();
        if (keyed) {
            // A configured build's startup key, as the lazy value of such a build would already hold it.
            LazyValue key = new LazyValue(null);
            key.value = "configured-startup-key";
            controller.get().membership.mainHandler = key;
        }
        // The lifecycle continues only after the key is in place, so the answers posted during
        // create now see it.
        return controller.start().postCreate(null).resume().visible();
    }

    static SyncMembershipActivity open() {
        return start(true).get();
    }

    static String status(SyncMembershipActivity activity) {
        return activity.statusView.getText().toString();
    }

    static void await(SyncMembershipActivity activity, String text) throws InterruptedException {
        // Polls the texts of the whole window until the given one appears, because reads and polls
        // finish asynchronously.
        AccountsTest.until(() -> MainActivityTest.texts(activity.getWindow().getDecorView()).contains(text));
    }

    static void tap(SyncMembershipActivity activity, String text) {
        MainActivityTest.click(activity.getWindow().getDecorView(), text);
    }

    /** A logged-in free account's screen, on the payment page that this button opens. */
    static SyncMembershipActivity onPaymentPage(String button) throws Exception {
        // The login must come before open, so the access check on start finds a session and goes
        // on to the read.
        MainActivityTest.logIn();
        SyncMembershipActivity activity = open();
        await(activity, "当前账号未开通会员 · 免费权益已读取");
        tap(activity, button);
        await(activity, "正在等待支付并自动刷新状态…");
        return activity;
    }

    static void markPaid(String orderNo) throws Exception {
        StoreApiClient client = new StoreApiClient(org.robolectric.RuntimeEnvironment.getApplication(), 0);
        // Calls the account API's mark_paid path with the order number; a 200 response means the
        // server accepted it.
        assertEquals(200, client.open(StoreApiClient.ACCOUNT_URL + "mark_paid", new JSONObject().put("order_no", orderNo), null).getResponseCode());
    }

    @Test
    public void openingAfterTheAccessCheckReadsAFreeAccount() throws Exception {
        MainActivityTest.logIn();
        SyncMembershipActivity activity = open();
        await(activity, "当前账号未开通会员 · 免费权益已读取");
        assertTrue(activity.initialized);
        assertFalse(activity.isMember);
        assertTrue(MainActivityTest.texts(activity.getWindow().getDecorView()).contains("支付宝收款码"));
    }

    @Test
    public void withoutLoginTheLoginScreenOpensAndResumeSaysSo() throws Exception {
        ActivityController<SyncMembershipActivity> controller = start(true);
        SyncMembershipActivity activity = controller.get();
        // Without a session, the access check starts the login screen.
        StoreScreensTest.started(activity, AuthActivity.class);
        // Resuming again reruns the check and reports on the status line that the user is not
        // logged in.
        controller.pause().resume();
        assertEquals("尚未登录，会员功能需登录", status(activity));
        // The failed check left no pending one behind: after a login the next tap checks and reads.
        MainActivityTest.logIn();
        tap(activity, "刷新平台账号权益");
        await(activity, "当前账号未开通会员 · 免费权益已读取");
    }

    @Test
    public void aSlowReadTimesOutToRetryAndLoginRequiredTapsToLogin() throws Exception {
        MainActivityTest.logIn();
        SyncMembershipActivity activity = open();
        await(activity, "当前账号未开通会员 · 免费权益已读取");
        // The membership service answers slowly: its one thread is busy until the latch opens.
        CountDownLatch slow = new CountDownLatch(1);
        ((ExecutorService) activity.membership.executor).execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException ignored) {
            }
        });
        tap(activity, "刷新平台账号权益");
        assertEquals("正在刷新平台账号权益…", status(activity));
        // Twelve seconds pass while the read is stuck behind the latch, so the status switches to
        // the timeout message, and tapping it retries.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals("读取账号权益超时，请点击此处重试", status(activity));
        activity.statusView.performClick();
        assertEquals("正在刷新平台账号权益…", status(activity));
        // Meanwhile the session is gone, so the retried read answers login_required.
        new SessionStore(activity).clear();
        // Opening the latch lets the queued read run with the session already cleared.
        slow.countDown();
        await(activity, "请先登录统一账号");
        // While the status asks for login, tapping it opens the login screen.
        activity.statusView.performClick();
        StoreScreensTest.started(activity, AuthActivity.class);
    }

    @Test
    public void aPaymentQrIsPolledUntilPaidThenTheMemberPageShows() throws Exception {
        SyncMembershipActivity activity = onPaymentPage("支付宝收款码");
        String orderNo = activity.pendingOrderId;
        assertTrue(MainActivityTest.texts(activity.getWindow().getDecorView()).contains(orderNo));
        ArrayList<View> qr = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(qr, "支付二维码", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The payment page shows the order number and a QR image found by its content description.
        assertNotNull(((BitmapDrawable) ((ImageView) qr.get(0)).getDrawable()).getBitmap());
        // The first poll answers unpaid and the page stays; after five minutes the window closes.
        AccountsTest.until(() -> !activity.orderPending);
        // Once the first poll has answered, no order is pending while payment is still awaited.
        assertTrue(activity.awaitingPayment);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        await(activity, "5 分钟内未确认支付，可点击立即刷新");
        // After the order is marked paid, a manual refresh shows the activated membership, and a
        // fresh screen reads it too.
        markPaid(orderNo);
        tap(activity, "立即刷新支付状态");
        await(activity, "会员已激活 · ¥10");
        await(open(), "已读取当前账号权益");
    }

    @Test
    public void returningDropsTheOrderAndTheBackButtonCloses() throws Exception {
        SyncMembershipActivity activity = onPaymentPage("支付宝收款码");
        tap(activity, "返回会员权益");
        assertEquals("", activity.pendingOrderId);
        await(activity, "当前账号未开通会员 · 免费权益已读取");
        tap(activity, "微信收款码");
        await(activity, "正在等待支付并自动刷新状态…");
        // Back on the payment page returns to the membership page instead of finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        await(activity, "当前账号未开通会员 · 免费权益已读取");
        int reads = activity.refreshSeq;
        tap(activity, "刷新平台账号权益");
        // Each manual refresh advances refreshSeq by exactly one.
        assertEquals(reads + 1, activity.refreshSeq);
        await(activity, "当前账号未开通会员 · 免费权益已读取");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        SyncMembershipActivity other = open();
        tap(other, "返回设置");
        assertTrue(other.isFinishing());
    }

    @Test
    public void withoutTheStartupKeyTheReadStopsAtTheGateAndSendsNothing() throws Exception {
        MainActivityTest.logIn();
        // Counts the membership requests already in the log so the screen opened without a key can
        // be shown to add none.
        long sent = Files.lines(Paths.get("target/stub.log")).filter(line -> line.contains("op=membership")).count();
        SyncMembershipActivity activity = start(false).get();
        await(activity, "此构建未配置统一云控，无法继续使用。");
        assertEquals(sent, Files.lines(Paths.get("target/stub.log")).filter(line -> line.contains("op=membership")).count());
    }

    @Test
    public void staleRepliesAreDroppedBySequenceAndRequestToken() throws Exception {
        SyncMembershipActivity activity = onPaymentPage("微信收款码");
        JSONObject member = new JSONObject().put("membership", true);
        // The read that was in flight when the order was made.
        new MembershipCallback(activity.refreshSeq - 1, activity).onResponse(member, null);
        new PayCallback(activity.requestToken - 1, activity, activity.pendingOrderId).onResponse(member, null);
        new PayCallback(activity.requestToken, activity, "M-another-order").onResponse(member, null);
        assertFalse(activity.isMember);
        assertTrue(MainActivityTest.texts(activity.getWindow().getDecorView()).contains("正在等待支付并自动刷新状态…"));
    }

    @Test
    public void onlyOneAccessCheckIsPendingAtATime() throws Exception {
        MainActivityTest.logIn();
        // Only created, not started, so the first access check is still pending when the next
        // calls arrive.
        ActivityController<SyncMembershipActivity> controller = Robolectric.buildActivity(SyncMembershipActivity.class).create();
        SyncMembershipActivity activity = controller.get();
        Pair pending = activity.accessManager.pending;
        activity.createOrder("wxpay");
        activity.loadMembership();
        // Creating an order and reloading while a check is pending reuse that check instead of
        // starting another.
        assertSame(pending, activity.accessManager.pending);
        AccountsTest.until(() -> activity.initialized);
        // The pending check is cleared to null once startup finishes.
        assertEquals(null, activity.accessManager.pending);
    }
}
