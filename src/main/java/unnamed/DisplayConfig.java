package unnamed;

import java.util.ArrayList;

/**
 * Mutable holder of public fields. The boxed fields may be null, so callers must check them before
 * unboxing.
 */
public final class DisplayConfig implements Cloneable {
    public String name;
    public String description;
    public Copyable fillBrush;
    public Float fillOpacity;
    public Copyable strokeBrush;
    public Float strokeWidth;
    public int lineCap;
    public int lineJoin;
    public Float miterLimit;
    public LinePoint[] points;
    public LinePoint labelPoint;
    public LinePoint endPoint;
    public Float dashScale;
    public ArrayList dashes;
    public CopyableValue strokeStyle;
    public Copyable highlightBrush;
    public Float highlightOpacity;
    public LinePoint startPoint;
    public int markerSize;
    public Float shrinkFactor;
    public Integer fontWeight;
    public int sampleCount;
    public int sampleStep;
    public Copyable gradient;
    public Boolean antiAlias;
    public AuthRepository repository;
    public String label;
    public String hint;
    public String tooltip;
    public int tileMode;
    public int passes;
    public int repeats;
    public int gap;
    public Boolean visible;
    public Boolean enabled;
    public Copyable overlayBrush;
    public Float overlayAlpha;
    public int padding;
    public long staleTime = 0;

    public static DisplayConfig createDefault() {
        DisplayConfig c = new DisplayConfig();
        // Left at the field default of 0 by a plain constructor; createDefault marks its instances
        // with -1 instead, so the two can be told apart.
        c.staleTime = -1L;

        c.fillBrush = CopyableValue.DEFAULT;
        c.fillOpacity = 1.0f;
        c.strokeBrush = null;
        c.strokeWidth = 1.0f;
        c.lineCap = 1;
        c.lineJoin = 1;
        c.miterLimit = 4.0f;
        c.points = null;
        c.labelPoint = new LinePoint(12.0f, 7);

        c.markerSize = 1;
        c.shrinkFactor = 1.0f;
        c.dashes = null;
        c.dashScale = 1.0f;

        c.highlightBrush = null;
        c.highlightOpacity = 1.0f;

        c.strokeStyle = CopyableValue.DEFAULT;
        c.startPoint = new LinePoint(1.0f);
        c.endPoint = new LinePoint(0.0f);
        c.fontWeight = 400;
        c.sampleCount = 1;
        c.sampleStep = 1;
        c.tileMode = 1;
        c.passes = 1;
        c.repeats = 1;
        c.gap = 1;
        c.padding = 1;

        c.antiAlias = true;
        c.visible = true;
        c.enabled = true;

        c.overlayBrush = CopyableValue.DEFAULT;
        c.overlayAlpha = 1.0f;

        c.repository = null;
        c.label = null;
        c.hint = null;
        c.tooltip = null;
        c.description = null;
        c.name = null;
        c.gradient = null;

        return c;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // super.clone() is shallow, so the clone shares brushes, dashes, the repository and every
        // LinePoint with the original. Only the points array itself is copied, so swapping an
        // element in one does not affect the other, but mutating an element still does.
        DisplayConfig clone = (DisplayConfig) super.clone();
        // points may be null (createDefault leaves it null), so it is copied only when present.
        if (this.points != null) clone.points = this.points.clone();
        return clone;
    }
}
