/*
 * Shows a full-screen confirmation screen that lets an app from a fixed id list log in with the
 * account already signed in here. onCreate reads the target_app_id, target_display_name and ticket
 * extras. It cancels with a link_unavailable result unless the id is listed, the ticket has at
 * least 43 characters and a session exists. Otherwise it builds the whole view tree in code from
 * the create* helpers, wiring the primary button to a DeferredAction carrying the app id and
 * ticket and two secondary buttons to LinkAction variants 0 and 1. onDestroy shuts down the
 * repository's executor.
 */
package com.cyvevel.store.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import unnamed.ActionHandler;
import unnamed.LinkAction;
import unnamed.AuthRepository;
import unnamed.AuthSession;
import unnamed.ClickAction;
import unnamed.DeferredAction;
import unnamed.InsetsHelper;
import unnamed.SessionStore;
import unnamed.StringUtils;
import unnamed.Utils;
import unnamed.ValueProvider;

public final class AccountLinkActivity extends Activity {
    /**
     * Only exact, case-sensitive matches pass; a missing target_app_id becomes the empty string,
     * which is not in the set, so it is rejected.
     */
    public static final Set<String> trustedAppIds = Utils.setOf(
            "com.cyvevel.oww.aichat",
            "com.cyvevel.browser",
            "com.cyvevel.store",
            "com.cyvevel.autodpi",
            "com.cyvevel.control",
            "com.cyvevel.sync");
    public static final int colorSurfaceDark = Color.rgb(28, 28, 30);
    public static final int colorWhite = Color.rgb(255, 255, 255);
    public static final int colorTextMuted = Color.rgb(184, 184, 190);
    public static final int colorHint = Color.rgb(105, 105, 112);
    public static final int colorAccentBlue = Color.rgb(77, 181, 255);
    public static final int colorAccentGreen = Color.rgb(0, 199, 119);
    public static final int colorAccentRed = Color.rgb(255, 132, 148);
    /**
     * Created first in onCreate; its store supplies the current session and its executor is shut
     * down in onDestroy.
     */
    public AuthRepository repository;
    /**
     * Kept as fields, unlike the other views, so they stay reachable after onCreate returns;
     * errorView starts hidden with empty text.
     */
    public TextView loginButton;
    public TextView errorView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = new AuthRepository(this);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        // From API 30 the bars are hidden through WindowInsetsController, and a null controller
        // leaves them as they are; older releases use the deprecated flags, where IMMERSIVE_STICKY
        // lets a swipe show the bars briefly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            InsetsHelper.disableDecorFitting(getWindow());
            WindowInsetsController c = getWindow().getDecorView().getWindowInsetsController();
            if (c != null) {
                c.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                InsetsHelper.setTransientBars(c);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        String rawAppId = getIntent().getStringExtra("target_app_id");
        // Missing extras are turned into empty strings so the checks below never see null.
        String appId = rawAppId == null ? "" : rawAppId;
        String rawDisplayName = getIntent().getStringExtra("target_display_name");
        String rawAppName = rawDisplayName == null ? "" : rawDisplayName;
        // The display name is trimmed and limited to 24 characters by take, so "  Notes  " becomes
        // "Notes"; a blank result falls back to a generic name.
        String appName = StringUtils.take(24, StringUtils.trim(rawAppName).toString());
        if (StringUtils.isBlank(appName)) appName = "另一个应用";
        String rawToken = getIntent().getStringExtra("ticket");
        String token = rawToken == null ? "" : rawToken;
        // All three conditions must hold, and the session test also ensures the session read below
        // is non-null. On any failure the caller gets RESULT_CANCELED with link_unavailable=true
        // and no view is built; the return keeps the rest of onCreate from running after finish().
        if (!trustedAppIds.contains(appId) || token.length() < 43 || ((SessionStore) repository.store).currentSession() == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("link_unavailable", true));
            finish();
            return;
        }

        AuthSession session = ((SessionStore) repository.store).currentSession();
        String accountName = session.user.username;
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        String subtitle = "Sync 文件 · NOVALINK";
        TextView title = new TextView(this);
        title.setText("统一账号一键登录");
        title.setTextSize(19.0f);
        title.setTextColor(colorWhite);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        content.addView(title, buildLayoutParams(this, -2, 4, 2, 2));

        TextView sub = createCaptionView(subtitle);
        sub.setGravity(Gravity.CENTER);
        content.addView(sub, buildLayoutParams(this, -2, 0, 8, 6));

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
        card.setBackground(createRoundedBackground(18.0f, colorSurfaceDark));
        card.setLayoutParams(buildLayoutParams(this, -1, 5, 7, 2));

        // The avatar is the username's first character, or S when that is blank.
        String rawAvatar = StringUtils.take(1, accountName);
        String avatarText = StringUtils.isBlank(rawAvatar) ? "S" : rawAvatar;
        TextView avatar = new TextView(this);
        avatar.setText(avatarText);
        avatar.setTextSize(19.0f);
        avatar.setTextColor(colorAccentBlue);
        avatar.setGravity(Gravity.CENTER);
        avatar.setTypeface(avatar.getTypeface(), Typeface.BOLD);
        card.addView(avatar);

        TextView cardTitle = new TextView(this);
        cardTitle.setText("使用当前账号");
        cardTitle.setTextSize(15.0f);
        cardTitle.setTextColor(colorWhite);
        cardTitle.setGravity(Gravity.CENTER);
        cardTitle.setTypeface(cardTitle.getTypeface(), Typeface.BOLD);
        cardTitle.setPadding(0, dpToPx(4), 0, dpToPx(2));
        card.addView(cardTitle);

        String usernameLabel = "账号：";
        // The shown username is capped at 32 characters, while appName was already capped at 24.
        card.addView(createCaptionView(usernameLabel.concat(StringUtils.take(32, accountName))));
        card.addView(createCaptionView("仅授予 " + appName + " 自己的登录会话，不会共享密码或长期令牌。"));
        content.addView(card);

        content.addView(createTintedNotice(colorAccentBlue, appName.concat(" 请求使用当前账号登录，请确认后继续。")));

        // The error notice is added now but hidden with GONE, so it takes no space until its text
        // is set and it is made visible.
        TextView error = createTintedNotice(colorAccentRed, "");
        error.setVisibility(View.GONE);
        errorView = error;
        content.addView(error);

        // Only this button carries the app id and ticket; the other two differ only in their
        // LinkAction variant number.
        loginButton = createButton("一键登录", true, new DeferredAction(this, appId, token, 0));
        content.addView(loginButton);

        content.addView(createButton("登录其他账号", false, new LinkAction(this, 0)));

        content.addView(createButton("\u2039  返回", false, new LinkAction(this, 1)));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scroll.setVerticalScrollBarEnabled(false);
        // Bottom padding of half the screen height plus 24dp, with clipToPadding off, lets the
        // last buttons be scrolled well above the bottom edge; on a 2400px-high screen that is
        // 1200px plus 24dp.
        scroll.setPadding(dpToPx(12), dpToPx(28), dpToPx(12), (screenHeight / 2) + dpToPx(24));
        scroll.setClipToPadding(false);
        scroll.addView(content, new ViewGroup.LayoutParams(-1, -2));
        root.addView(scroll, new FrameLayout.LayoutParams(-1, -1));

        TextClock clock = new TextClock(this);
        // Both formats are HH:mm, so the clock shows 24-hour time whatever the device setting.
        clock.setFormat12Hour("HH:mm");
        clock.setFormat24Hour("HH:mm");
        clock.setGravity(Gravity.CENTER);
        clock.setIncludeFontPadding(false);
        clock.setTextSize(12.0f);
        clock.setTextColor(colorWhite);
        clock.setBackgroundColor(Color.BLACK);
        // The 25dp clock strip is pinned to the top over the scroll view. It stands
        // in for the hidden status bar, and the 28dp top padding keeps content below it.
        root.addView(clock, new FrameLayout.LayoutParams(-1, dpToPx(25), Gravity.TOP));

        setContentView(root);
    }

    @Override
    public final void onDestroy() {
        ((ExecutorService) repository.executor).shutdownNow();
        super.onDestroy();
    }

    /**
     * width is a LayoutParams size such as -1 (match parent) or -2 (wrap content), and height is
     * always wrap content. Every caller here passes defaults 2, and 2 & 4 is 0, so the given top
     * margin is kept; for (-2, 4, 2, 2) the result is a 4dp top and 2dp bottom margin.
     */
    public static LinearLayout.LayoutParams buildLayoutParams(AccountLinkActivity activity, int width, int top, int bottom, int defaults) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, -2);
        // bit 4 of defaults makes the top margin fall back to 0
        lp.topMargin = activity.dpToPx((defaults & 4) != 0 ? 0 : top);
        lp.bottomMargin = activity.dpToPx(bottom);
        return lp;
    }

    public final TextView createTintedNotice(int color, String text) {
        TextView view = createCaptionView(text);
        view.setTextColor(color);
        // The background is the same color at alpha 62 of 255, about 24 percent, so the red notice
        // sits on argb(62, 255, 132, 148).
        view.setBackground(createRoundedBackground(12.0f, Color.argb(62, Color.red(color), Color.green(color), Color.blue(color))));
        view.setPadding(dpToPx(10), dpToPx(7), dpToPx(10), dpToPx(7));
        view.setLayoutParams(buildLayoutParams(this, -1, 6, 6, 2));
        return view;
    }

    /**
     * Base for the subtitle, the card lines and the tinted notices, which override color,
     * background, padding or params afterwards.
     */
    public final TextView createCaptionView(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(11.5f);
        view.setTextColor(colorTextMuted);
        view.setGravity(Gravity.START);
        view.setLineSpacing(dpToPx(1), 1.0f);
        view.setPadding(dpToPx(4), dpToPx(3), dpToPx(4), dpToPx(3));
        return view;
    }

    /**
     * Primary buttons get black text on accent green; the others get white text on the dark
     * surface with a hint-colored ripple.
     */
    public final TextView createButton(String text, boolean primary, ValueProvider action) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(13.0f);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(primary ? Color.BLACK : colorWhite);
        view.setTypeface(view.getTypeface(), Typeface.BOLD);
        int backgroundColor = primary ? colorAccentGreen : colorSurfaceDark;
        int rippleColor = primary ? colorAccentGreen : colorHint;
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), createRoundedBackground(22.0f, backgroundColor), null));
        // Strips one leading run of characters that are not ASCII letters, digits or CJK
        // ideographs, plus the whitespace after it, so screen readers skip the arrow: "‹  返回"
        // becomes "返回", while text starting with a letter is unchanged.
        String description = Pattern.compile("^[^A-Za-z0-9\\u4e00-\\u9fff]+\\s*").matcher(text).replaceAll("");
        view.setContentDescription(description);
        view.setOnClickListener(new ClickAction(action, 0));
        // Fixed 43dp height and 3dp vertical margins, set here rather than through
        // buildLayoutParams.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dpToPx(43));
        lp.topMargin = dpToPx(3);
        lp.bottomMargin = dpToPx(3);
        view.setLayoutParams(lp);
        return view;
    }

    public final int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: at density
        // 2.75, 25dp is 68.75 and becomes 69px.
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    public final GradientDrawable createRoundedBackground(float radiusDp, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius uses the same rounding as dpToPx but starts from a float, so 22.0 at density
        // 2.75 gives 60.5 + 0.5 = 61px.
        drawable.setCornerRadius((int) (radiusDp * getResources().getDisplayMetrics().density + 0.5f));
        return drawable;
    }
}
