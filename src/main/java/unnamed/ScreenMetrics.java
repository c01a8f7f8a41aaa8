/*
 * Holds one immutable set of layout values for the display. Each field is set once in the
 * constructor and nothing is derived here.
 */
package unnamed;

/**
 * Layout sizes in dp for the current display, as worked out by UiStyles.getScreenMetrics.
 */
public final class ScreenMetrics {
    public final boolean round;
    public final int widthDp;
    public final int heightDp;
    public final boolean compact;
    public final boolean wide;
    public final int horizontalPadding;
    public final int topPadding;
    public final int bottomPadding;
    public final int sidePadding;

    /**
     * The nine arguments map one to one onto the fields in declaration order, so swapping two of
     * the padding ints compiles silently.
     */
    public ScreenMetrics(boolean round, int widthDp, int heightDp, boolean compact, boolean wide, int horizontalPadding, int topPadding, int bottomPadding, int sidePadding) {
        this.round = round;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.compact = compact;
        this.wide = wide;
        this.horizontalPadding = horizontalPadding;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
        this.sidePadding = sidePadding;
    }
}
