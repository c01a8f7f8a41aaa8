/*
 * Static builders for MainActivity views, sized in dp through UiStyles.dp. createRow combines an
 * icon from createIcon, a title and description from createText, and a trailing chevron into one
 * tappable list row. The three colors are shared text tints.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevel.store.MainActivity;

public abstract class ViewFactory {
    public static final int colorMuted = Color.rgb(174, 185, 201);
    public static final int colorDim = Color.rgb(125, 137, 155);
    public static final int colorLink = Color.rgb(139, 201, 255);

    /**
     * Makes a square icon of dp × dp, scaled down to fit but never enlarged, and hidden from
     * accessibility services. Rows announce their title through their content description instead.
     */
    public static final ImageView createIcon(MainActivity m, int drawableId, int dp) {
        ImageView icon = new ImageView(m);
        icon.setImageResource(drawableId);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        icon.setLayoutParams(new LinearLayout.LayoutParams(UiStyles.dp(m, dp), UiStyles.dp(m, dp)));
        return icon;
    }

    public static final TextView createText(MainActivity m, String text, float size, int color, boolean bold) {
        TextView tv = new TextView(m);
        tv.setText(text);
        tv.setTextSize(size);
        tv.setTextColor(color);
        tv.setIncludeFontPadding(false);
        // Adds 2 dp plus a 1.04 multiplier between lines, with the font's extra padding removed.
        tv.setLineSpacing(UiStyles.dp(m, 2), 1.04f);
        // Bold keeps the current typeface family and changes only its style.
        if (bold) tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        return tv;
    }

    public static final LinearLayout createRow(MainActivity m, ScreenMetrics scr, int icon, String title, String desc, ValueProvider clickHandler) {
        LinearLayout row = new LinearLayout(m);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Gravity 16 centers children vertically; the minimum height is 52 dp on compact screens
        // and 58 dp otherwise.
        row.setGravity(16);
        row.setMinimumHeight(UiStyles.dp(m, scr.compact ? 52 : 58));
        row.setPadding(UiStyles.dp(m, scr.horizontalPadding), UiStyles.dp(m, 9), UiStyles.dp(m, scr.horizontalPadding), UiStyles.dp(m, 9));
        // Draws a translucent white ripple (alpha 36 of 255) over the rounded surface and its
        // border.
        row.setBackground(new RippleDrawable(ColorStateList.valueOf(Color.argb(36, 255, 255, 255)),
                UiStyles.createRoundedDrawable(m, UiStyles.SURFACE, 11, UiStyles.BORDER), null));

        row.addView(ViewFactory.createIcon(m, icon, scr.compact ? 20 : 22));

        LinearLayout textCol = new LinearLayout(m);
        textCol.setOrientation(LinearLayout.VERTICAL);
        // Color -1 is opaque white, used for the bold title.
        textCol.addView(ViewFactory.createText(m, title, 11.5f, -1, true));
        TextView descTv = ViewFactory.createText(m, desc, 9.2f, ViewFactory.colorMuted, false);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-1, -2);
        descParams.topMargin = UiStyles.dp(m, 3);
        textCol.addView(descTv, descParams);

        // Zero width with weight 1 gives the text column all space left after the icon, so the
        // chevron stays at the right edge.
        LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        colParams.setMarginStart(UiStyles.dp(m, 8));
        row.addView(textCol, colParams);
        row.addView(ViewFactory.createText(m, "\u203a", 19.0f, ViewFactory.colorMuted, false), new LinearLayout.LayoutParams(-2, -2));

        // The title serves as the row's accessibility label, and setFocusable makes the row
        // reachable by focus navigation.
        row.setContentDescription(title);
        row.setFocusable(true);
        row.setOnClickListener(new ClickAction(clickHandler, 4));
        return row;
    }
}
