/*
 * Shows a round-screen membership page, reads the signed-in account's membership and runs a
 * pay-by-QR purchase flow. The public entry points, loadMembership and createOrder, first go
 * through the access controller: until initialized is set, a call stores an on-granted/on-error
 * pair there and returns. After that, loadMembership asks the repository for membership state,
 * createOrder asks it for a payment order, and checkOrderStatus checks one pending order. Each
 * callback is handed a sequence number or token captured when its request starts, and refreshSeq
 * and requestToken are bumped whenever earlier requests should count as outdated. buildLayout
 * redraws the whole page from the isMember and isFreeUser flags.
 */
package com.cyvevel.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;

import com.cyvevel.store.auth.AuthActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AccessController;
import unnamed.AccountCheckCallback;
import unnamed.ActionTask;
import unnamed.UpdateChecker;
import unnamed.AuthRepository;
import unnamed.BaseActivity;
import unnamed.ErrorCallback;
import unnamed.AccountTask;
import unnamed.LazyValue;
import unnamed.MembershipCallback;
import unnamed.NamedThreadFactory;
import unnamed.PayCallback;
import unnamed.Pair;
import unnamed.PaymentQrCallback;
import unnamed.SessionStore;
import unnamed.StringUtils;
import unnamed.SyncAction;
import unnamed.SyncMembershipTask;
import unnamed.UiStyles;

public final class SyncMembershipActivity extends BaseActivity {
    public AuthRepository membership;
    public AccessController accessManager;
    /**
     * Gates loadMembership and createOrder; while false, both only start the access check.
     */
    public boolean initialized;
    public boolean isMember;
    public boolean isFreeUser;
    public boolean orderPending;
    /**
     * Set once an order request is sent; while true, both loadMembership and createOrder return at
     * once, so a second tap cannot send a second order.
     */
    public boolean orderCreating;
    public boolean awaitingPayment;
    /**
     * Incremented by each loadMembership and by createOrder; the value at request time goes to
     * MembershipCallback, so a refresh started before an order carries an older number.
     */
    public int refreshSeq;
    /**
     * Incremented by resetPayment, createOrder and onDestroy; checkOrderStatus hands the current
     * value to PayCallback, so a reply to a check started before any of these carries an older
     * token.
     */
    public int requestToken;
    public long lastRefreshTime;
    /**
     * Taken from SystemClock.elapsedRealtime, the clock checkOrderStatus compares against, so
     * changes to the wall clock do not shift the payment timeout.
     */
    public long payStartTime;
    public TextView statusView;
    /**
     * Empty means no order; this code only ever assigns it a non-null value, so
     * StringUtils.isEmpty is the test for having an order.
     */
    public String pendingOrderId = "";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final long retryDelayMs = 15000;
    /**
     * 5 × 60 × 1000 = 300000 ms, the window checkOrderStatus allows for a payment to be confirmed.
     */
    public final long paymentTimeoutMs = 5 * 60 * 1000;

    public final SyncMembershipTask refreshTask = new SyncMembershipTask(0, this);
    public final SyncMembershipTask paymentTimeoutTask = new SyncMembershipTask(1, this);

    public static final int pageBackground = UiStyles.BACKGROUND;
    public static final int statusTextColor = UiStyles.ACCENT;
    public static final int accentColor = Color.rgb(42, 190, 120);
    public static final int mutedTextColor = UiStyles.HINT;
    public static final int ZERO = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        // Fullscreen immersive flags; on Android 11 and later the insets controller below also
        // hides the system bars.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            android.view.WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(android.view.WindowInsets.Type.systemBars());
            }
        }

        // Builds the repository by hand: its store holds the session and its single-thread
        // executor runs queued requests one at a time, in submission order.
        AuthRepository repository = new AuthRepository();
        Context applicationContext = getApplicationContext();
        repository.api = applicationContext;
        repository.store = new SessionStore(applicationContext);
        repository.mainHandler = new LazyValue(new ActionTask(3, repository));
        ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("sync-membership", false));
        repository.executor = executor;
        membership = repository;
        accessManager = new AccessController(this);

        // The layout must exist before loadMembership, because loadMembership writes its status
        // text into statusView.
        buildLayout();
        loadMembership();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AccessController access = accessManager;
        if (access != null) {
            AuthRepository repository = access.repository;
            // A recheck flagged while the page was away runs once here; with no session it reports
            // the login error instead of calling the account check.
            if (access.pendingRecheck) {
                access.pendingRecheck = false;
                if (((SessionStore) repository.store).currentSession() != null) {
                    repository.runAsync(new AccountCheckCallback(access, 0), new AccountTask(repository, 1));
                } else {
                    access.reportError("尚未登录，会员功能需登录");
                }
            }
            UpdateChecker poller = access.poller;
            boolean startImmediately = access.startImmediately;
            // The poller is restarted on every resume and only stopped by its enabled flag in
            // onPause, so it never polls while the page is hidden.
            poller.enabled = true;
            poller.setVisible(startImmediately);
        }
    }

    @Override
    public final void onPause() {
        if (accessManager != null) {
            accessManager.poller.enabled = false;
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        AccessController access = accessManager;
        if (access != null) {
            // Marking the controller destroyed and dropping its pending pair stops later
            // loadMembership or createOrder calls from starting a new access check.
            access.destroyed = true;
            access.pending = null;
            UpdateChecker poller = access.poller;
            poller.enabled = false;
            poller.handler.removeCallbacksAndMessages(null);
            poller.executor.shutdownNow();
            ((ExecutorService) access.repository.executor).shutdownNow();
        }
        awaitingPayment = false;
        // Bumping the token means a PayCallback reply arriving after teardown carries a token that
        // no longer matches.
        requestToken += 1;
        mainHandler.removeCallbacks(refreshTask);
        // Passing null clears every queued runnable on this handler, including paymentTimeoutTask,
        // not just refreshTask.
        mainHandler.removeCallbacksAndMessages(null);
        if (membership != null) {
            ((ExecutorService) membership.executor).shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // Leaves only when no payment is awaited and either there is no order or the account is
        // already a member; for example, back pressed while awaitingPayment is true resets the
        // payment and redraws the page.
        if (!awaitingPayment && (StringUtils.isEmpty(pendingOrderId) || isMember)) {
            super.onBackPressed();
            return;
        }
        resetPayment();
    }

    /**
     * Drops the current order, cancels its timeout and bumps requestToken so an in-flight status
     * reply is outdated, then redraws and reloads membership.
     */
    public final void resetPayment() {
        awaitingPayment = false;
        requestToken += 1;
        orderPending = false;
        pendingOrderId = "";
        mainHandler.removeCallbacks(paymentTimeoutTask);
        buildLayout();
        loadMembership();
    }

    public final void loadMembership() {
        if (!initialized) {
            // Access has to be confirmed before the membership can be read
            AccessController access = accessManager;
            SyncAction onGranted = new SyncAction(7, this);
            ErrorCallback onError = new ErrorCallback(1, this);
            // If a check is already pending or the controller is destroyed, this call does
            // nothing, so repeated taps during a check are dropped rather than queued.
            if (access.pending == null && !access.destroyed) {
                access.pending = new Pair(onGranted, onError);
                AuthRepository repository = access.repository;
                repository.runAsync(new AccountCheckCallback(access, 0), new AccountTask(repository, 1));
            }
            return;
        }
        if (orderCreating) {
            return;
        }
        // Captured before the request so MembershipCallback holds this call's number; a later load
        // or order makes it outdated.
        final int seq = ++refreshSeq;
        // Cancels any earlier fallback so at most one refreshTask is queued at a time.
        mainHandler.removeCallbacks(refreshTask);
        // Cleared before each load so a redraw during the request shows the loading text rather
        // than the free-user text.
        isFreeUser = false;
        if (((SessionStore) membership.store).currentSession() == null) {
            if (statusView != null) {
                statusView.setText("请先登录统一账号");
            }
        } else {
            if (statusView != null) {
                statusView.setText("正在刷新平台账号权益…");
            }
            // refreshTask is queued 12 seconds after the request starts; the next load or order
            // cancels it.
            mainHandler.postDelayed(refreshTask, 12000);
            // The last argument marks which optional arguments keep their defaults
            AuthRepository.request(membership, 10, null, null, new MembershipCallback(seq, this), 6);
        }
    }

    public final void createOrder(final String payType) {
        if (!initialized) {
            AccessController access = accessManager;
            SyncAction onGranted = new SyncAction(0, this);
            ErrorCallback onError = new ErrorCallback(0, this);
            // Same gate as loadMembership, but with the order-side callbacks, so the order flow
            // resumes through them once access is granted.
            if (access.pending == null && !access.destroyed) {
                access.pending = new Pair(onGranted, onError);
                AuthRepository repository = access.repository;
                repository.runAsync(new AccountCheckCallback(access, 0), new AccountTask(repository, 1));
            }
            return;
        }
        if (orderCreating) {
            return;
        }
        if (((SessionStore) membership.store).currentSession() == null) {
            // Without a session, opens the sign-in screen instead of creating an order;
            // orderCreating stays false.
            startActivity(new Intent(this, AuthActivity.class));
            return;
        }
        orderCreating = true;
        // Outdates any membership refresh in flight and cancels its fallback, so a late refresh
        // reply does not overwrite order state.
        refreshSeq += 1;
        mainHandler.removeCallbacks(refreshTask);
        awaitingPayment = false;
        pendingOrderId = "";
        // Clears the previous order and its timeout before the new one, so an old status reply
        // cannot match.
        requestToken += 1;
        orderPending = false;
        mainHandler.removeCallbacks(paymentTimeoutTask);
        if (statusView != null) {
            statusView.setText("正在创建订单…");
        }
        AuthRepository.request(membership, 11, payType, null, new PaymentQrCallback(this, payType), 4);
    }

    /**
     * restartTimer true forces one check even when no payment is being awaited or the 5-minute
     * window has just run out.
     */
    public final void checkOrderStatus(boolean restartTimer) {
        // Only one check runs at a time: orderPending is set just before the request, and nothing
        // runs without an order id.
        if (orderPending || StringUtils.isEmpty(pendingOrderId)) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // For example, payStartTime 1000 and now 301000 give 300000 ≥ 300000, so the wait ends and
        // the timeout message is shown.
        if (awaitingPayment && now - payStartTime >= paymentTimeoutMs) {
            awaitingPayment = false;
            mainHandler.removeCallbacks(paymentTimeoutTask);
            if (statusView != null) {
                statusView.setText("5 分钟内未确认支付，可点击立即刷新");
            }
            if (!restartTimer) {
                return;
            }
        }
        if (awaitingPayment || restartTimer) {
            // The order id and token are copied now so the callback can tell whether the order was
            // replaced or reset while the check ran.
            final String orderId = pendingOrderId;
            final int token = requestToken;
            orderPending = true;
            AuthRepository.request(membership, 10, null, orderId, new PayCallback(token, this, orderId), 2);
        }
    }

    /**
     * Replaces the entire content view each call, including statusView, so older references to the
     * previous views no longer appear on screen.
     */
    public final void buildLayout() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);

        content.addView(buildTitleView("Sync PRO"));

        String introText = isMember ? "当前账号已激活会员权益" : "手表内购买，扫码后自动确认";
        TextView intro = new TextView(this);
        intro.setText(introText);
        intro.setTextSize(10.5f);
        intro.setTextColor(statusTextColor);
        intro.setGravity(Gravity.CENTER);
        content.addView(intro, makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 8, 10));

        content.addView(buildSectionHeader("会员功能"));
        content.addView(buildFeatureCard("基础本地文件管理", "公共目录浏览、详情、收藏、最近打开和快捷路径"), makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 4));
        content.addView(buildFeatureCard("图片、文本、Office、PDF、音视频查看", "内置查看器，按圆屏小尺寸优化展示"), makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 4));
        content.addView(buildFeatureCard("手机扫码互传", "免费 1 个/20 MB，会员最多 99 个/1 GB"), makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 4));
        content.addView(buildFeatureCard("同步清单与笔记", "免费各 2 个、单条 100 字；会员数量不限、单条 10000 字"), makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 4));
        content.addView(buildFeatureCard("第三方应用分享", "手机互传页选择应用，手表自动下载并请求安装；共享应用商店优先下载"), makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 4));
        content.addView(buildFeatureCard("悬浮窗截屏", "会员专享 · 截图保存到 Download/sync/截图"), makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 4));

        // Unlike the other rows, this header gets a fixed 30 dp height.
        content.addView(buildSectionHeader("购买与权益"), makeCardParams(30, 8, 3));
        if (isMember) {
            content.addView(buildFeatureCard("会员已激活 · ¥10", "应用分享、应用商店优先下载、大容量互传、清单、笔记与悬浮窗截屏已解锁"), makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 4));
        } else {
            content.addView(buildFeatureCard("会员价格 · ¥10", "一次购买，绑定当前 ACME 统一账号，不自动续费"), makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 4));
            LinearLayout payContainer = new LinearLayout(this);
            payContainer.setOrientation(LinearLayout.VERTICAL);
            View alipayButton = UiStyles.createActionButton(this, "支付宝收款码", true, new SyncAction(3, this));
            payContainer.addView(alipayButton, makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 6));
            View wxpayButton = UiStyles.createActionButton(this, "微信收款码", false, new SyncAction(4, this));
            payContainer.addView(wxpayButton, makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0));
            content.addView(payContainer, makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 4));
        }

        View refreshButton = UiStyles.createActionButton(this, "刷新平台账号权益", false, new SyncAction(5, this));
        content.addView(refreshButton, makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 4));

        // Member wins over free user; with neither flag set, the page shows the loading text.
        String statusText = isMember ? "已读取当前账号权益" : isFreeUser ? "当前账号未开通会员 · 免费权益已读取" : "正在读取当前账号权益…";
        statusView = new TextView(this);
        statusView.setText(statusText);
        statusView.setTextSize(10.5f);
        statusView.setTextColor(mutedTextColor);
        statusView.setGravity(Gravity.CENTER);
        statusView.setMaxLines(Integer.MAX_VALUE);
        content.addView(statusView, makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 8, 10));

        View backButton = UiStyles.createActionButton(this, "返回设置", false, new SyncAction(6, this));
        content.addView(backButton, makeCardParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 28));

        ScrollView scrollView = new ScrollView(this);
        scrollView.setClipToPadding(false);
        // The 36 dp top padding keeps the first row below the 25 dp clock that overlays the top of
        // the frame.
        scrollView.setPadding(dpToPx(32), dpToPx(36), dpToPx(32), dpToPx(48));
        scrollView.addView(content);

        FrameLayout container = new FrameLayout(this);
        container.setBackgroundColor(pageBackground);
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        container.addView(scrollView, scrollParams);
        TextClock clock = new TextClock(this);
        // Both formats are set to the same HH:mm pattern, so the clock shows 24-hour time whatever
        // the system setting.
        clock.setFormat12Hour("HH:mm");
        clock.setFormat24Hour("HH:mm");
        clock.setGravity(Gravity.CENTER);
        clock.setIncludeFontPadding(false);
        clock.setTextSize(12f);
        clock.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams clockParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(25), Gravity.TOP
        );
        container.addView(clock, clockParams);
        setContentView(container);
    }

    public final TextView buildTitleView(String text) {
        TextView title = new TextView(this);
        title.setText(text);
        title.setTextSize(18f);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        return title;
    }

    public final TextView buildSectionHeader(String text) {
        TextView header = new TextView(this);
        header.setText(text);
        header.setTextSize(12.5f);
        header.setTextColor(Color.WHITE);
        header.setTypeface(header.getTypeface(), Typeface.BOLD);
        header.setPadding(dpToPx(2), dpToPx(4), dpToPx(2), dpToPx(3));
        return header;
    }

    public final LinearLayout buildFeatureCard(String title, String subtitle) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
        card.setBackground(UiStyles.createCardDrawable(this, UiStyles.SURFACE));
        card.setMinimumHeight(dpToPx(58));

        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(11.5f);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        card.addView(titleView);

        TextView subtitleView = new TextView(this);
        subtitleView.setText(subtitle);
        subtitleView.setTextSize(11f);
        subtitleView.setTextColor(mutedTextColor);
        subtitleView.setMaxLines(Integer.MAX_VALUE);
        subtitleView.setLineSpacing(dpToPx(2), 1.05f);
        card.addView(subtitleView);
        return card;
    }

    public final LinearLayout.LayoutParams makeCardParams(int heightDp, int topDp, int bottomDp) {
        // Negative values are the LayoutParams constants such as WRAP_CONTENT and pass through as
        // they are; non-negative values are dp, e.g. 30 at density 2.0 becomes 60 px.
        int height = (heightDp >= 0) ? dpToPx(heightDp) : heightDp;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height
        );
        params.topMargin = dpToPx(topDp);
        params.bottomMargin = dpToPx(bottomDp);
        return params;
    }

    public final int dpToPx(int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // giving 5 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
