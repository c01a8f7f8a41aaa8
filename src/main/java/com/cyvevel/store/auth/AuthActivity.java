/*
 * Builds every account screen of this activity in code and swaps them in with showPage, which
 * replaces the whole content view each time. Network work goes through repository.runAsync, which
 * pairs an AccountTask with a callback object that holds this activity. The flags
 * refreshRequested, verifyRequested, verifying, authorized and blockedState decide which request
 * may start and which page appears. Delayed work is grouped on mainHandler by token objects, so
 * that page changes, onPause and onDestroy can cancel one group at a time. A blocking server
 * response clears authorization and keeps a non-cancelable dialog in front of every page.
 */
package com.cyvevel.store.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;

import com.cyvevel.store.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import unnamed.Action;
import unnamed.ApiException;
import unnamed.AccountApiException;
import unnamed.ApiResponse;
import unnamed.AuthCallback;
import unnamed.AuthClickAction;
import unnamed.AuthDialogClickListener;
import unnamed.AuthDismissListener;
import unnamed.AuthRepository;
import unnamed.AuthSession;
import unnamed.BaseActivity;
import unnamed.CandidateApp;
import unnamed.ClickAction;
import unnamed.DeferredAction;
import unnamed.DialogShowListener;
import unnamed.DispatchRunnable;
import unnamed.EmptyLists;
import unnamed.AccountTask;
import unnamed.InsetsHelper;
import unnamed.OwwUserProfile;
import unnamed.ProtectedValueSupplier;
import unnamed.RefreshCallback;
import unnamed.RegexMatcher;
import unnamed.ResultCallback;
import unnamed.SendCodeClickListener;
import unnamed.SessionStore;
import unnamed.SignUpClickListener;
import unnamed.StoreApiClient;
import unnamed.StringUtils;

public final class AuthActivity extends BaseActivity {
    /**
     * surfaceColor fills cards and secondary buttons, and cardColor fills input fields. The other
     * colours are used for text, hints and the tinted banners.
     */
    public static final int surfaceColor = Color.rgb(28, 28, 30);
    public static final int cardColor = Color.rgb(44, 44, 46);

    static {
        // Result unused.
        Color.rgb(31, 111, 199);
    }

    public static final int textColorPrimary = Color.rgb(255, 255, 255);
    public static final int textColorSecondary = Color.rgb(184, 184, 190);
    public static final int textColorHint = Color.rgb(105, 105, 112);
    public static final int accentBlue = Color.rgb(77, 181, 255);
    public static final int accentGreen = Color.rgb(0, 199, 119);
    public static final int accentOrange = Color.rgb(255, 202, 102);
    public static final int accentRed = Color.rgb(255, 132, 148);
    /**
     * These objects are used only by identity, as Handler tokens.
     * removeCallbacksAndMessages(token) cancels just the callbacks posted with that token, and
     * schedulePoll posts under pollToken.
     */
    public static final Object pollToken = new Object();
    public static final Object statusToken = new Object();
    public static final Object dialogToken = new Object();
    public static final Object registerToken = new Object();
    public AuthRepository repository;
    /**
     * The ticket that schedulePoll polls for. While it is null, schedulePoll posts nothing.
     */
    public String pendingTicket;
    public boolean resumed;
    /**
     * True while an account check started by checkLoginState is running. It is cleared on pause,
     * on a blocking response, or when refreshAccount finds no session.
     */
    public boolean verifying;
    /**
     * While this is false, showLoginPage shows the status page instead and back closes the whole
     * task. showBlockedDialog is the only place in this class that changes it, setting it to
     * false.
     */
    public boolean authorized;
    /**
     * A one-shot guard for startBootstrap. showBlockedDialog resets it so that bootstrap can run
     * again on the next resume.
     */
    public boolean refreshRequested;
    /**
     * Once set, both showLoginPage and onBackPressed show the blocking dialog again instead of
     * navigating.
     */
    public ApiResponse blockedState;
    /**
     * Kept so that a second blocked response does not stack another dialog on top of one that is
     * still showing.
     */
    public AlertDialog currentDialog;
    /**
     * A one-shot guard for startVerification. Nothing in this class resets it.
     */
    public boolean verifyRequested;
    /**
     * The ticket offered to candidate apps. Null means no exchange is in progress, and
     * launchNextCandidate then does nothing.
     */
    public String ticketToken;
    /**
     * The index in candidateApps of the app being tried. It advances when a launch fails or when
     * the app replies with link_unavailable.
     */
    public int candidateIndex;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 1 is the login page, 3 the register page and 4 the QR page. onBackPressed finishes only from
     * 1, and onResume restarts polling only in 4.
     */
    public int screenMode = 1;
    public int pollIntervalSeconds = 2;
    /**
     * Starts as an empty list, so launchNextCandidate at index 0 clears ticketToken right away
     * unless the list has been replaced.
     */
    public List<CandidateApp> candidateApps = EmptyLists.EMPTY;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repository must exist before the build check below and before any async request.
        repository = new AuthRepository(this);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        // On API 30 and later the bars are hidden through WindowInsetsController. Older versions
        // use the legacy flags with IMMERSIVE_STICKY, so a swipe shows the bars only for a moment.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            InsetsHelper.disableDecorFitting(getWindow());
            WindowInsetsController controller =
                    getWindow().getDecorView().getWindowInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                InsetsHelper.setTransientBars(controller);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // Flags 3 include bit 1, so the default status text appears while bootstrap runs rather
        // than a blank screen.
        showStatus(this, null, 3);
        // If the build check fails, an error page with a retry button replaces the status page and
        // bootstrap never starts.
        if (!((StoreApiClient) repository.api).isForeignBuild()) {
            showErrorPage("此构建未配置统一云控，无法继续使用。",
                    true);
            return;
        }
        startBootstrap();
    }

    public final void startBootstrap() {
        // onResume calls this on every resume. It returns when a bootstrap is already requested,
        // when the user is already authorized, or when the build check fails.
        if (refreshRequested || authorized || !((StoreApiClient) repository.api).isForeignBuild()) {
            return;
        }
        // The flag is set before the async call, so a second resume that arrives before the
        // callback cannot start a duplicate request.
        refreshRequested = true;
        repository.runAsync(new ResultCallback(this, 2), new AccountTask(repository, 1));
    }

    public final void launchNextCandidate() {
        String ticket = ticketToken;
        // A null ticket means the exchange was ended or never started. Reaching the end of the
        // list also ends it silently by clearing the ticket.
        if (ticket == null) {
            return;
        }
        if (candidateIndex >= candidateApps.size()) {
            ticketToken = null;
            return;
        }
        CandidateApp candidate = candidateApps.get(candidateIndex);
        // An explicit intent built from the candidate's package and activity names. It carries the
        // ticket plus extras that identify this store to the candidate.
        Intent exchange = new Intent()
                .setClassName(candidate.packageName, candidate.activityName)
                .putExtra("target_app_id", "com.cyvevel.store")
                .putExtra("target_display_name", "星河应用商店")
                .putExtra("ticket", ticket);
        // A candidate that is missing or not permitted is skipped by recursing with the next
        // index, so the depth is at most the list size. For example, with three candidates where
        // the first two throw, the third is launched at index 2.
        try {
            startActivityForResult(exchange, 7103);
        } catch (ActivityNotFoundException ignored) {
            candidateIndex++;
            launchNextCandidate();
        } catch (SecurityException ignored) {
            candidateIndex++;
            launchNextCandidate();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the candidate-exchange request code is handled here. Any other result has already
        // gone to the superclass.
        if (requestCode != 7103) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            String ticket = ticketToken;
            if (ticket != null) {
                RegexMatcher holder = new RegexMatcher();
                // action is stored in holder.value before run(), so the holder given to its
                // constructor already refers to the action while it runs.
                DeferredAction action = new DeferredAction(this, ticket, holder, 1);
                holder.value = action;
                action.run();
            }
            return;
        }
        // A failed result with no data, or without link_unavailable=true, ends the exchange and
        // returns to the login page. Only link_unavailable moves on to the next candidate.
        if (data == null
                || !data.getBooleanExtra("link_unavailable", false)) {
            ticketToken = null;
            showLoginPage(null);
            return;
        }
        candidateIndex++;
        launchNextCandidate();
    }

    /**
     * Only ApiException and AccountApiException carry a user-facing message. Every other error gets the
     * generic network message.
     */
    public static String errorMessageOf(Throwable error) {
        return error instanceof AccountApiException ? ((AccountApiException) error).message
                : error instanceof ApiException ? ((ApiException) error).userMessage
                : "操作失败，请检查网络后重试。";
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // An authorized resume re-checks the session. Any other resume retries bootstrap, which
        // does nothing if a request is already pending.
        if (authorized) {
            checkLoginState();
        } else {
            startBootstrap();
        }
        // onPause removed the poll callbacks, so polling is restarted here, but only on the QR
        // page while a ticket exists.
        if (screenMode == 4 && pendingTicket != null) {
            schedulePoll(pollIntervalSeconds);
        }
    }

    public final void checkLoginState() {
        // Skipped when not authorized, when a check is already running, or when no session is
        // stored. verifying stays true until the refresh path clears it.
        if (!authorized || verifying || ((SessionStore) repository.store).currentSession() == null) {
            return;
        }
        verifying = true;
        refreshAccount(false);
    }

    public final void startVerification() {
        // A one-shot request, skipped when a session already exists or the build check fails.
        if (verifyRequested || ((SessionStore) repository.store).currentSession() != null || !((StoreApiClient) repository.api).isForeignBuild()) {
            return;
        }
        verifyRequested = true;
        repository.runAsync(new ResultCallback(this, 0), new AccountTask(repository, 2));
    }

    public final void schedulePoll(int delaySeconds) {
        String ticket = pendingTicket;
        if (ticket == null) {
            return;
        }
        // Removing earlier polls first keeps at most one poll pending, so repeated calls
        // reschedule the poll instead of stacking it.
        mainHandler.removeCallbacksAndMessages(pollToken);
        // A delay of zero or less becomes 1 second.
        if (delaySeconds < 1) {
            delaySeconds = 1;
        }
        // The time is absolute on the uptime clock. For example, a delay of 2 runs the poll 2000
        // ms after now.
        mainHandler.postAtTime(new DispatchRunnable(this, ticket, 1),
                pollToken, delaySeconds * 1000L + SystemClock.uptimeMillis());
    }

    @Override
    public final void onPause() {
        resumed = false;
        // Poll, status and dialog callbacks are cancelled, but callbacks posted under
        // registerToken stay pending.
        mainHandler.removeCallbacksAndMessages(pollToken);
        mainHandler.removeCallbacksAndMessages(statusToken);
        mainHandler.removeCallbacksAndMessages(dialogToken);
        // Clearing this lets checkLoginState start a fresh check on the next resume.
        verifying = false;
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // A null token removes every pending callback and message on this handler. shutdownNow
        // then interrupts the repository's running tasks.
        mainHandler.removeCallbacksAndMessages(null);
        ((ExecutorService) repository.executor).shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // A blocked state wins over everything, so back cannot leave the blocking dialog.
        if (blockedState != null) {
            showBlockedDialog(blockedState);
            return;
        }
        if (!authorized) {
            // When not authorized, back closes every activity of this task below this one, not
            // just this screen.
            finishAffinity();
            return;
        }
        if (screenMode == 1) {
            finish();
        } else {
            // From the register or QR page, back stops polling and returns to the login page
            // instead of closing.
            pendingTicket = null;
            mainHandler.removeCallbacksAndMessages(pollToken);
            showLoginPage(null);
        }
    }

    public final void showErrorPage(String error, boolean canRetry) {
        LinearLayout page = createHeaderLayout(
                "账号安全校验", "星河应用商店");
        page.addView(createBannerView(
                canRetry ? accentOrange : accentBlue, error));
        if (canRetry) {
            page.addView(createActionButton("重新校验", true, new AuthClickAction(this, 1)));
        }
        showPage(page, true);
    }

    public final void showLoginPage(String notice) {
        // The blocked and unauthorized cases divert before any state changes, so screenMode and
        // any pending ticket stay as they were.
        if (blockedState != null) {
            showBlockedDialog(blockedState);
            return;
        }
        if (!authorized) {
            showStatus(this, null, 3);
            return;
        }
        // Entering the login page ends QR polling and cancels register-page callbacks.
        screenMode = 1;
        pendingTicket = null;
        mainHandler.removeCallbacksAndMessages(pollToken);
        mainHandler.removeCallbacksAndMessages(AuthActivity.registerToken);
        LinearLayout page = createHeaderLayout(
                "账号与登录", "NOVA 统一账号");
        // This warning banner appears whenever the same build check used in onCreate fails.
        if (!((StoreApiClient) repository.api).isForeignBuild()) {
            page.addView(createBannerView(accentOrange,
                    "此调试构建尚未配置启动密钥，联网认证不可用。"
                            + "生产构建门禁会阻止缺少密钥的发布包。"));
        }
        // A null or blank notice adds no banner.
        if (notice != null && !StringUtils.isBlank(
                notice)) {
            page.addView(createBannerView(accentBlue, notice));
        }
        AuthSession session = ((SessionStore) repository.store).currentSession();
        // Without a stored session the page offers login, register and phone-scan buttons. With a
        // session it shows the profile card and the verify and sign-out actions.
        if (session == null) {
            LinearLayout entry = createCardLayout();
            entry.addView(createHeadingView(accentBlue, "◎"));
            entry.addView(createTitleView("尚未登录"));
            entry.addView(createHintView("可直接登录或在手表注册账号，也可让手机扫描二维码完成授权。"));
            page.addView(entry);
            page.addView(createIconButton("账号密码登录", true,
                    R.drawable.ic_account_login, new AuthClickAction(this, 0)));
            page.addView(createIconButton("注册新账号", false,
                    R.drawable.ic_account_register, new AuthClickAction(this, 2)));
            page.addView(createIconButton("手机扫描登录", false,
                    R.drawable.ic_phone_connection, new AuthClickAction(this, 7)));
        } else {
            OwwUserProfile account = session.user;
            String name = account.displayName;
            LinearLayout profile = createCardLayout();
            // The first character of the display name becomes the avatar letter. A blank result
            // falls back to "S".
            String title = StringUtils.take(1, name);
            if (StringUtils.isBlank(title)) {
                title = "S";
            }
            profile.addView(createHeadingView(accentGreen, title));
            profile.addView(createTitleView(name));
            profile.addView(createHintView("@" + account.username));
            // A null masked email shows a not-bound line. The verified suffix is added only when
            // emailVerified is true.
            profile.addView(createHintView(account.emailMasked == null ? "未绑定邮箱"
                    : "邮箱：" + account.emailMasked
                            + (account.emailVerified ? "（已验证）" : "")));
            profile.addView(createHintView("本应用会话："
                    + StringUtils.take(8, session.sessionId) + "…"));
            page.addView(profile);
            page.addView(createBannerView(
                    accentGreen, "账号已登录。应用处于前台时每 30 秒验证一次；"
                            + "如果同账号在本应用的另一台设备登录，本设备会自动退出。"));
            page.addView(createActionButton("↻  立即验证登录状态", true,
                    new AuthClickAction(this, 8)));
            page.addView(createActionButton("退出当前账号", false,
                    new AuthClickAction(this, 11)));
        }
        page.addView(createBannerView(
                accentOrange, "禁止共享账号。同一账号在同一应用仅保留一个设备授权令牌；"
                        + "不同 NOVA 应用之间互不影响。"));
        page.addView(createActionButton("‹  返回应用", false,
                new AuthClickAction(this, 12)));
        showPage(page, false);
    }

    public final void showRegisterPage() {
        // Entering the register page clears any QR ticket and cancels poll and register callbacks
        // left over from earlier pages.
        screenMode = 3;
        pendingTicket = null;
        mainHandler.removeCallbacksAndMessages(pollToken);
        mainHandler.removeCallbacksAndMessages(AuthActivity.registerToken);
        LinearLayout page = createHeaderLayout("注册账号",
                "仅账号和密码即可，邮箱可选");
        EditText username = createInputField(InputType.TYPE_CLASS_TEXT, "账号（3–32 位字母或数字）");
        username.setSingleLine(true);
        // The filter caps input at 32 characters, the upper bound given in the hint.
        username.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});
        username.setAutofillHints("newUsername");
        EditText password = createInputField(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                "密码（至少 6 个字符）");
        password.setSingleLine(true);
        password.setAutofillHints("newPassword");
        EditText confirm = createInputField(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                "再次输入密码");
        confirm.setSingleLine(true);
        confirm.setAutofillHints("newPassword");
        page.addView(username);
        page.addView(password);
        page.addView(confirm);

        LinearLayout emailBox = new LinearLayout(this);
        emailBox.setOrientation(LinearLayout.VERTICAL);
        // The email box starts hidden, and the checkbox only toggles its visibility. Its fields
        // stay in the view tree, so typed text survives hiding.
        emailBox.setVisibility(View.GONE);
        EditText email = createInputField(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                "邮箱地址");
        email.setSingleLine(true);
        email.setAutofillHints("emailAddress");
        EditText code = createInputField(
                InputType.TYPE_CLASS_NUMBER, "6 位验证码");
        code.setSingleLine(true);
        code.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        // Zero width with weight 1 makes the code field fill whatever the fixed 96dp send button
        // leaves in the row.
        LinearLayout.LayoutParams codeParams =
                new LinearLayout.LayoutParams(0, toPx(42), 1);
        codeParams.setMarginEnd(toPx(3));
        code.setLayoutParams(codeParams);
        // The click listener this sets is overwritten by setOnClickListener further down, so the
        // action passed here never runs on click.
        TextView sendCode = createActionButton("发送验证码", false, new ProtectedValueSupplier(0));
        sendCode.setTag("oww-register-email-button");
        LinearLayout.LayoutParams sendParams =
                new LinearLayout.LayoutParams(toPx(96), toPx(42));
        sendParams.setMarginStart(toPx(3));
        sendCode.setLayoutParams(sendParams);
        LinearLayout codeRow = new LinearLayout(this);
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        codeRow.setGravity(Gravity.CENTER_VERTICAL);
        codeRow.addView(code);
        codeRow.addView(sendCode);
        codeRow.setLayoutParams(buildLayoutParams(-1, 48, 3, 3));
        emailBox.addView(email);
        emailBox.addView(codeRow);

        CheckBox bindEmail = new CheckBox(this);
        bindEmail.setText("绑定邮箱（可选）");
        bindEmail.setTextSize(13);
        bindEmail.setTextColor(textColorPrimary);
        bindEmail.setButtonTintList(ColorStateList.valueOf(accentBlue));
        bindEmail.setPadding(toPx(8), toPx(3), toPx(8), toPx(3));
        bindEmail.setLayoutParams(buildLayoutParams(-1, 38, 3, 2));
        bindEmail.setOnCheckedChangeListener((button, checked) ->
                emailBox.setVisibility(checked ? View.VISIBLE : View.GONE));
        page.addView(bindEmail);
        page.addView(emailBox);

        TextView status = createHintView("");
        status.setGravity(Gravity.CENTER);
        status.setTag("oww-register-status");
        page.addView(status);
        // The send-code listener gets the fields it reads, the status view to report into, and the
        // button itself.
        sendCode.setOnClickListener(new SendCodeClickListener(
                username, email, this, status, sendCode));
        LinearLayout create = createIconButton("创建并登录", true,
                R.drawable.ic_account_register, new ProtectedValueSupplier(0));
        // This replaces the listener createIconButton installed. It receives every input,
        // including the checkbox that decides whether email and code are used.
        create.setOnClickListener(new SignUpClickListener(
                username, password, confirm, bindEmail, email, code,
                this, status, create));
        page.addView(create);
        page.addView(createActionButton("‹  返回", false, new AuthClickAction(this, 3)));
        showPage(page, false);
    }

    public final void showQrLoginPage() {
        // Mode 4 is set before the request, so a later onResume restarts polling once a ticket has
        // been stored. The callback receives the hint view to update with progress or errors.
        screenMode = 4;
        pendingTicket = null;
        LinearLayout page = createHeaderLayout("手机扫描登录",
                "二维码将在 5 分钟后失效");
        TextView hint = createHintView("正在生成一次性授权二维码…");
        hint.setGravity(Gravity.CENTER);
        page.addView(hint);
        page.addView(createActionButton("‹  返回", false, new AuthClickAction(this, 6)));
        showPage(page, false);

        repository.runAsync(new AuthCallback(this, hint, 1), new AccountTask(repository, 2));
    }

    public final TextView createTitleView(String title) {
        TextView text = new TextView(this);
        text.setText(title);
        text.setTextSize(15);
        text.setTextColor(textColorPrimary);
        text.setGravity(Gravity.CENTER);
        text.setTypeface(text.getTypeface(), Typeface.BOLD);
        text.setPadding(0, toPx(4), 0, toPx(2));
        return text;
    }

    public final TextView createHintView(String hint) {
        TextView text = new TextView(this);
        text.setText(hint);
        text.setTextSize(11.5F);
        text.setTextColor(textColorSecondary);
        text.setGravity(Gravity.START);
        text.setLineSpacing(toPx(1), 1.0F);
        text.setPadding(toPx(4), toPx(3), toPx(4), toPx(3));
        return text;
    }

    public final TextView createLabelView(String label, float size, int color) {
        TextView text = new TextView(this);
        text.setText(label);
        text.setTextSize(size);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        text.setIncludeFontPadding(false);
        text.setMaxLines(1);
        text.setEllipsize(TextUtils.TruncateAt.END);
        // Flags 18 include bit 2, so the height becomes WRAP_CONTENT. Bits 4 and 8 are clear, so
        // the margins are 0 top and 12dp bottom. The 150 width is converted to px here because
        // buildLayoutParams never converts widths.
        text.setLayoutParams(createLayoutParams(this, toPx(150), 18, 0, 0, 12));
        return text;
    }

    public final TextView createBannerView(int color, String message) {
        TextView banner = createHintView(message);
        banner.setTextColor(color);
        // The background uses the banner's own colour at alpha 62 of 255, a translucent tint
        // behind same-colour text.
        banner.setBackground(createRoundedBackground(12,
                Color.argb(62, Color.red(color), Color.green(color),
                        Color.blue(color))));
        banner.setPadding(toPx(10), toPx(7), toPx(10), toPx(7));
        banner.setLayoutParams(createLayoutParams(this, -1, 0, 6, 6, 2));
        return banner;
    }

    public final LinearLayout createCardLayout() {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setPadding(toPx(12), toPx(8), toPx(12), toPx(8));
        card.setBackground(createRoundedBackground(18, surfaceColor));
        // Flags 2 give a wrap-content height with 5dp above and 7dp below.
        card.setLayoutParams(createLayoutParams(this, -1, 0, 5, 7, 2));
        return card;
    }

    public final TextView createHeadingView(int color, String text) {
        TextView heading = new TextView(this);
        heading.setText(text);
        heading.setTextSize(19);
        heading.setTextColor(color);
        heading.setGravity(Gravity.CENTER);
        heading.setTypeface(heading.getTypeface(), Typeface.BOLD);
        return heading;
    }

    public final LinearLayout createHeaderLayout(String title, String subtitle) {
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView heading = new TextView(this);
        heading.setText(title);
        heading.setTextSize(19);
        heading.setTextColor(textColorPrimary);
        heading.setGravity(Gravity.CENTER);
        heading.setTypeface(heading.getTypeface(), Typeface.BOLD);
        header.addView(heading, createLayoutParams(this, -2, 0, 4, 2, 2));

        TextView badge = createHintView(subtitle);
        badge.setGravity(Gravity.CENTER);
        // Flags 6 set bits 2 and 4, so the height wraps and the top margin is forced to 0, leaving
        // only the 8dp bottom margin.
        header.addView(badge, createLayoutParams(this, -2, 0, 0, 8, 6));
        return header;
    }

    public final EditText createInputField(int inputType, String hint) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setTextSize(13);
        input.setTextColor(textColorPrimary);
        input.setHintTextColor(textColorHint);
        input.setBackground(createRoundedBackground(13, cardColor));
        input.setPadding(toPx(12), 0, toPx(12), 0);
        input.setLayoutParams(buildLayoutParams(-1, 43, 3, 3));
        return input;
    }

    public final TextView createActionButton(String label, boolean primary,
            Action action) {
        TextView button = new TextView(this);
        button.setText(label);
        button.setTextSize(13);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(primary ? Color.BLACK : textColorPrimary);
        button.setTypeface(button.getTypeface(), Typeface.BOLD);
        // Primary buttons use a green fill with black text. Secondary buttons use the surface fill
        // with white text, and the ripple takes the matching accent or hint colour.
        button.setBackground(new RippleDrawable(
                ColorStateList.valueOf(primary ? accentGreen : textColorHint),
                createRoundedBackground(22, primary ? accentGreen
                        : surfaceColor),
                null));
        // Leading symbols are stripped so screen readers only speak the words.
        String spoken = Pattern.compile("^[^A-Za-z0-9\u4e00-\u9fff]+\\s*")
                .matcher(label).replaceAll("");
        // For example, "‹  返回" is spoken as "返回". A label that starts with a letter, digit or CJK
        // character is unchanged.
        button.setContentDescription(spoken);
        button.setOnClickListener(new ClickAction(action, 2));
        button.setLayoutParams(buildLayoutParams(-1, 43, 3, 3));
        return button;
    }

    public final LinearLayout createIconButton(String label, boolean primary, int drawableId,
            Action action) {
        LinearLayout button = new LinearLayout(this);
        button.setOrientation(LinearLayout.HORIZONTAL);
        button.setGravity(Gravity.CENTER);
        button.setBackground(new RippleDrawable(
                ColorStateList.valueOf(primary ? accentGreen : textColorHint),
                createRoundedBackground(22, primary ? accentGreen
                        : surfaceColor),
                null));
        ImageView icon = new ImageView(this);
        icon.setImageResource(drawableId);
        // The icon is tinted to match the text colour of the same variant. Unlike
        // createActionButton, the content description keeps the full label.
        icon.setColorFilter(primary ? Color.BLACK : textColorPrimary);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(toPx(20), toPx(20));
        iconParams.setMarginEnd(toPx(8));
        button.addView(icon, iconParams);
        TextView text = new TextView(this);
        text.setText(label);
        text.setTextSize(13);
        text.setIncludeFontPadding(false);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTextColor(primary ? Color.BLACK : textColorPrimary);
        text.setTypeface(text.getTypeface(), Typeface.BOLD);
        button.addView(text, new LinearLayout.LayoutParams(-2, -2));
        button.setContentDescription(label);
        button.setOnClickListener(new ClickAction(action, 1));
        button.setLayoutParams(buildLayoutParams(-1, 43, 3, 3));
        return button;
    }

    public final LinearLayout.LayoutParams buildLayoutParams(
            int width, int height, int topDp, int bottomDp) {
        // Only positive heights are converted from dp. MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0
        // pass through unchanged. Widths are never converted, so callers pass px or -1/-2.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, height > 0 ? toPx(height) : height);
        params.topMargin = toPx(topDp);
        params.bottomMargin = toPx(bottomDp);
        return params;
    }

    // Flag bits 2, 4 and 8 replace height, top and bottom with their defaults.
    public static LinearLayout.LayoutParams createLayoutParams(AuthActivity activity,
            int width, int height, int topDp, int bottomDp, int flags) {
        // For example, flags 2 with height 0 gives WRAP_CONTENT. Without bit 2, a height of 0
        // stays 0 px.
        return activity.buildLayoutParams(width,
                (flags & 2) != 0 ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : height,
                (flags & 4) != 0 ? 0 : topDp,
                (flags & 8) != 0 ? 0 : bottomDp);
    }

    public final GradientDrawable createRoundedBackground(float dp, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is rounded the same way as in toPx, but it accepts a fractional dp value.
        drawable.setCornerRadius((int) (dp * getResources().getDisplayMetrics().density + 0.5F));
        return drawable;
    }

    public final int toPx(int value) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel. At density 1.5, 25dp gives 37.5
        // + 0.5 = 38 px, and at density 2.0, 43dp gives 86 px.
        return (int) (value * density + 0.5f);
    }

    public final void showPage(LinearLayout content, boolean compact
            ) {
        // A new root is built on every call, so the previous page's views are discarded and
        // setContentView replaces them.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Half the screen height is added to the bottom padding so the last items can scroll up to
        // mid-screen. For example, at 960 px height and density 2, non-compact bottom padding is
        // 48 + 480 = 528 px.
        int halfScreenPx = metrics.heightPixels / 2;

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setVerticalScrollBarEnabled(!compact);
        // The top padding of 25dp or more keeps content clear of the 25dp clock bar that sits on
        // top. Compact pages hide the scrollbar and use smaller margins.
        if (compact) {
            scrollView.setPadding(
                    toPx(12),
                    toPx(25),
                    toPx(12),
                    toPx(8) + halfScreenPx);
        } else {
            scrollView.setPadding(
                    toPx(12),
                    toPx(28),
                    toPx(12),
                    toPx(24) + halfScreenPx);
        }
        // Without this, content scrolled into the large padding would be clipped instead of drawn.
        scrollView.setClipToPadding(false);
        scrollView.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        TextClock timeclock = new TextClock(this);
        // Both formats are the same pattern, so the clock shows 24-hour time whatever the system
        // setting.
        timeclock.setFormat12Hour("HH:mm");
        timeclock.setFormat24Hour("HH:mm");
        timeclock.setGravity(Gravity.CENTER);
        timeclock.setIncludeFontPadding(false);
        timeclock.setTextSize(12);
        timeclock.setTextColor(textColorPrimary);
        timeclock.setBackgroundColor(Color.BLACK);
        // The clock is added after the scroll view, so it draws above the content. Its black
        // background hides text scrolling beneath it.
        root.addView(timeclock, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                toPx(25),
                Gravity.TOP));
        setContentView(root);
    }

    // Flag bit 1 replaces the message with the default status text.
    public static void showStatus(AuthActivity activity, String message, int flags) {
        if ((flags & 1) != 0) {
            message = "正在校验发布签名与云控策略";
        }
        // Flags 3 replace the message with the default text, while flags 2 keep the caller's
        // message. Either way it is shown without a retry button.
        activity.showErrorPage(message, false);
    }

    public final void refreshAccount(boolean showCompletion) {
        // Clearing verifying on this early exit lets a later checkLoginState start again.
        // showCompletion is only forwarded to RefreshCallback.
        if (!authorized || ((SessionStore) repository.store).currentSession() == null) {
            verifying = false;
            return;
        }
        repository.runAsync(new RefreshCallback(this, showCompletion), new AccountTask(repository, 0));
    }

    public final void showBlockedDialog(ApiResponse result) {
        // No dialog or page is built once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Authorization and in-flight flags are reset, and dialog and poll callbacks are
        // cancelled, before blockedState is recorded. Every later navigation then leads back to
        // this dialog.
        authorized = false;
        refreshRequested = false;
        verifying = false;
        mainHandler.removeCallbacksAndMessages(dialogToken);
        pendingTicket = null;
        mainHandler.removeCallbacksAndMessages(pollToken);
        blockedState = result;
        String reason = result.message;
        boolean updateAvailable = result.updateAvailable;
        String code = result.code;
        // Flags 2 leave bit 1 clear, so the status page shows the reason, or a fallback when the
        // reason is blank.
        showStatus(this, StringUtils.isBlank(reason)
                ? "当前应用暂不可用" : reason, 2);
        // If a dialog is already showing, only the state and status page are updated and no second
        // dialog is created.
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }
        // code is dereferenced directly, so the response must carry a non-null code. Either of
        // these two codes changes the title and always hides the update option.
        boolean integrityFailure = code.equals("app_signature_invalid")
                || code.equals("app_seal_invalid");
        String message;
        // Only update_required builds its text from latestVersion. The other codes use the reason,
        // with a code-specific fallback when it is blank.
        if (code.equals("update_required")) {
            message = "当前版本 1.0.6 已停止使用，请更新到 "
                    + result.latestVersion + "。";
        } else if (code.equals("maintenance")) {
            message = StringUtils.isBlank(
                    reason) ? "服务正在维护，请稍后再试。" : reason;
        } else {
            message = StringUtils.isBlank(
                    reason) ? "此应用版本当前不可使用。" : reason;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(integrityFailure ? "安装包校验失败"
                        : "应用云控提示").setMessage(message)
                .setCancelable(false);
        // The positive button gets no listener here. In this branch a DialogShowListener is
        // attached, holding the response, dialog and message.
        if (updateAvailable && !integrityFailure) {
            builder.setPositiveButton("打开更新页", null)
                    .setNegativeButton("退出", new AuthDialogClickListener(this, 2));
        } else {
            builder.setPositiveButton("退出", new AuthDialogClickListener(this, 3));
        }
        AlertDialog dialog = builder.create();
        if (updateAvailable && !integrityFailure) {
            dialog.setOnShowListener(new DialogShowListener(result, dialog, this, message));
        }
        currentDialog = dialog;
        // Every dialog gets the same dismiss listener, and currentDialog keeps the reference used
        // by the showing check above.
        dialog.setOnDismissListener(new AuthDismissListener(this));
        dialog.show();
    }
}
