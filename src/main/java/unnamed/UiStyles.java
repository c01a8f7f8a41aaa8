/*
 * Builds the app's styled views and drawables from a shared dark palette, and converts every size
 * from dp to pixels with the display density. getScreenMetrics classifies the screen as round,
 * compact or wide and derives paddings from its width. The edit text, buttons and scroll page use
 * these metrics to pick smaller heights and margins on compact screens. createTextView is the base
 * for the button helpers, and createRoundedDrawable supplies their backgrounds.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;

import com.cyvevel.store.MainActivity;

public final class UiStyles {
    public static final int BACKGROUND = Color.rgb(8, 9, 12);
    public static final int SURFACE = Color.rgb(20, 22, 27);
    public static final int ACCENT = Color.rgb(53, 132, 247);
    public static final int ACCENT_PRESSED = Color.rgb(20, 52, 91);
    public static final int BORDER = Color.rgb(47, 55, 69);
    public static final int HINT = Color.rgb(174, 181, 194);
    public static final int OUTLINE = Color.rgb(62, 72, 89);

    /**
     * The corner radius is fixed at 8 dp and there is no outline, unlike createRoundedDrawable.
     */
    public static GradientDrawable createCardDrawable(Context activity, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(dp(activity, 8));
        return gradientDrawable;
    }

    public static GradientDrawable createRoundedDrawable(Context context, int fillColor, int radiusDp, int borderColor) {
        context.getClass();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setCornerRadius(dp(context, radiusDp));
        // A borderColor of 0 means no outline. When a stroke is drawn, it is always 1 dp wide.
        if (borderColor != 0) {
            gradientDrawable.setStroke(dp(context, 1), borderColor);
        }
        return gradientDrawable;
    }

    public static int dp(Context context, int i) {
        context.getClass();
        // Adds 0.5 before truncating to round to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) ((i * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static EditText createEditText(MainActivity mainActivity) {
        EditText editText = new EditText(mainActivity);
        // Input type 1 is plain text. The field is single-line, with white text on a dark rounded
        // background outlined in BORDER.
        editText.setInputType(1);
        editText.setSingleLine(true);
        editText.setTextSize(12.0f);
        editText.setTextColor(-1);
        editText.setHintTextColor(HINT);
        editText.setIncludeFontPadding(false);
        editText.setPadding(dp(mainActivity, 12), dp(mainActivity, 8), dp(mainActivity, 12), dp(mainActivity, 8));
        editText.setBackground(createRoundedDrawable(mainActivity, Color.rgb(15, 18, 23), 10, BORDER));
        // Compact screens get a 40 dp minimum height, and other screens get 44 dp.
        editText.setMinHeight(dp(mainActivity, getScreenMetrics(mainActivity).compact ? 40 : 44));
        return editText;
    }

    public static TextView createTextView(Context context, String text, float sizeSp, int color, boolean bold) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(color);
        textView.setGravity(17);
        textView.setIncludeFontPadding(false);
        // An extra 2 dp plus a 1.05 multiplier loosen the spacing between lines.
        textView.setLineSpacing(dp(context, 2), 1.05f);
        if (bold) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
        return textView;
    }

    public static TextView createLabel(Activity activity, String str, int i) {
        // Bit 4 of i picks the size: set gives 12 sp and clear gives 11.5 sp. The label text is
        // HINT colored and never bold.
        return createTextView(activity, str, (i & 4) != 0 ? 12.0f : 11.5f, HINT, false);
    }

    public static FrameLayout createScrollPage(Activity activity, LinearLayout linearLayout) {
        ScreenMetrics screenMetrics = getScreenMetrics(activity);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setClipToPadding(false);
        scrollView.setFillViewport(true);
        // Over-scroll mode 1 shows the edge effect only when the content is long enough to scroll.
        scrollView.setOverScrollMode(1);
        int horizontalPadding = screenMetrics.horizontalPadding;
        // The padding sizes come from getScreenMetrics in dp. setClipToPadding(false) lets the
        // content scroll into that padding.
        scrollView.setPadding(dp(activity, horizontalPadding), dp(activity, screenMetrics.topPadding), dp(activity, horizontalPadding), dp(activity, screenMetrics.bottomPadding));
        scrollView.addView(linearLayout);
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setBackgroundColor(BACKGROUND);
        frameLayout.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
        TextClock textClock = new TextClock(activity);
        textClock.setFormat12Hour("HH:mm");
        textClock.setFormat24Hour("HH:mm");
        textClock.setTextSize(12.0f);
        textClock.setIncludeFontPadding(false);
        textClock.setGravity(17);
        textClock.setTextColor(HINT);
        // The clock is a 44 x 22 dp box pinned to the top end corner (gravity 8388661). It is
        // inset 4 dp from the top and by the page's horizontal padding from the end.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp(activity, 44), dp(activity, 22), 8388661);
        layoutParams.topMargin = dp(activity, 4);
        layoutParams.setMarginEnd(dp(activity, horizontalPadding));
        frameLayout.addView(textClock, layoutParams);
        return frameLayout;
    }

    public static TextView createSecondaryButton(Context context, String str) {
        TextView createTextView = createTextView(context, str, 13.0f, -1, true);
        createTextView.setMinimumHeight(dp(context, getScreenMetrics(context).compact ? 40 : 44));
        createTextView.setPadding(dp(context, 10), dp(context, 10), dp(context, 10), dp(context, 10));
        createTextView.setBackground(createRoundedDrawable(context, SURFACE, 11, BORDER));
        return createTextView;
    }

    public static TextView createActionButton(Context context, String str, boolean primary, Callback action) {
        context.getClass();
        str.getClass();
        TextView createTextView = createTextView(context, str, 12.5f, -1, true);
        boolean compact = getScreenMetrics(context).compact;
        createTextView.setMinimumHeight(dp(context, compact ? 40 : 44));
        createTextView.setMaxLines(2);
        createTextView.setPadding(dp(context, 10), dp(context, compact ? 8 : 10), dp(context, 10), dp(context, compact ? 8 : 10));
        // The ripple highlight is white at alpha 42 out of 255, drawn over the rounded background.
        ColorStateList valueOf = ColorStateList.valueOf(Color.argb(42, 255, 255, 255));
        int i = SURFACE;
        if (primary) {
            i = ACCENT;
        }
        // Primary buttons use ACCENT for both fill and border. Others get a SURFACE fill
        // with a BORDER outline.
        createTextView.setBackground(new RippleDrawable(valueOf, createRoundedDrawable(context, i, 11, primary ? ACCENT : BORDER), null));
        createTextView.setContentDescription(str);
        createTextView.setFocusable(true);
        // The button is focusable and uses its label as the content description, so it can take
        // focus and be announced by that text.
        createTextView.setOnClickListener(new ClickAction(action, 5));
        return createTextView;
    }

    public static ProgressBar createProgressBar(Activity activity) {
        ProgressBar progressBar = new ProgressBar(activity, null, 16842872);
        // The maximum is 100, so progress values act as percentages. ACCENT tints the progress and
        // SURFACE tints the track.
        progressBar.setMax(100);
        progressBar.setProgressTintList(ColorStateList.valueOf(ACCENT));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(SURFACE));
        return progressBar;
    }

    public static ScreenMetrics getScreenMetrics(Context context) {
        context.getClass();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Converts the screen size to dp, so 720 px at density 2 is 360 dp. The width is then
        // raised to at least 160 and the height to at least 180.
        int roundToInt = Checks.roundToInt(displayMetrics.widthPixels / displayMetrics.density);
        int roundToInt2 = Checks.roundToInt(displayMetrics.heightPixels / displayMetrics.density);
        boolean isScreenRound = context.getResources().getConfiguration().isScreenRound();
        int max = Math.max(roundToInt, 160);
        int max2 = Math.max(roundToInt2, 180);
        boolean z = isScreenRound;
        // A width under 235 dp counts as compact, and 300 dp or more sets the following flag.
        boolean z2 = max < 235;
        // Round screens use 10.5% of the width, bounded by 18 and 30 through
        // StoreUtils.coerceInRange, and other screens use 6.5% bounded by 14 and 24. For a 360 dp
        // rectangular screen, 360 x 0.065 = 23.4, which rounds to 23 and lies within 14..24.
        int horizontalPadding = z ? StoreUtils.coerceInRange(Checks.roundToInt(((float) max) * 0.105f), 18, 30) : StoreUtils.coerceInRange(Checks.roundToInt(((float) max) * 0.065f), 14, 24);
        // The three trailing values are 28, 34 and 9 on compact screens and 32, 42 and 12
        // otherwise.
        return new ScreenMetrics(z, max, max2, z2, max >= 300, horizontalPadding, z2 ? 28 : 32, z2 ? 34 : 42, z2 ? 9 : 12);
    }
}
