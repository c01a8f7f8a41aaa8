package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

/**
 * Paint and style state used while rendering an SVG.
 */
public final class RenderState
{

   /**
    * The two paints share the same flags, hinting and typeface, and differ only in FILL or STROKE
    * style.
    */
   public RenderState() {
        fillPaint = new Paint();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        fillPaint.setHinting(Paint.HINTING_OFF);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTypeface(Typeface.DEFAULT);

        strokePaint = new Paint();
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        strokePaint.setHinting(Paint.HINTING_OFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTypeface(Typeface.DEFAULT);

        defaults = DisplayConfig.createDefault();
    }

    /**
     * Creates new Paint and AxisModel objects, so changing this state leaves the copied state
     * unchanged.
     */
    public RenderState(RenderState copy) {
        visible = copy.visible;
        enabled = copy.enabled;
        fillPaint = new Paint(copy.fillPaint);
        strokePaint = new Paint(copy.strokePaint);
        if (copy.fillStyle != null) {
            fillStyle = new AxisModel(copy.fillStyle);
        }
        if (copy.strokeStyle != null) {
            strokeStyle = new AxisModel(copy.strokeStyle);
        }
        hasStyle = copy.hasStyle;
        try {
            // If cloning fails, the copied defaults are lost and the fresh defaults are used
            // instead.
            defaults = (DisplayConfig)copy.defaults.clone();
        } catch (CloneNotSupportedException e) {
            Log.e("SVGAndroidRenderer", "Unexpected clone error", e);
            defaults = DisplayConfig.createDefault();
        }
    }

    public boolean visible;

    public boolean enabled;

    public final Paint fillPaint;

    public final Paint strokePaint;

    public AxisModel fillStyle;

    public AxisModel strokeStyle;

    public boolean hasStyle;

    public DisplayConfig defaults;

}
