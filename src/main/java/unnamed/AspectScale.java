/*
 * Immutable pairing of an alignment with an integer scaling mode, with equality by alignment
 * identity and mode value, and a text form that names the mode.
 */
package unnamed;

public final class AspectScale {
    /**
     * Shared presets: NONE pairs the none alignment with mode 0, which toString renders as null;
     * MEET pairs xMidYMid with mode 1.
     */
    public static final AspectScale NONE = new AspectScale(AspectAlignment.none, 0);
    public static final AspectScale MEET = new AspectScale(AspectAlignment.xMidYMid, 1);

    public final AspectAlignment alignment;
    public final int mode;


    public AspectScale(AspectAlignment alignment, int mode) {
        this.alignment = alignment;
        this.mode = mode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {

            return true;
        }

        if (obj != null && AspectScale.class == obj.getClass()) {
            AspectScale other = (AspectScale) obj;
            if (alignment == other.alignment && mode == other.mode) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(alignment);
        sb.append(" ");
        String str;
        // Mode 1 prints meet, 2 prints slice, and any other value, including the 0 used by NONE,
        // prints the word null after the alignment.
        switch (mode) {
            case 1:
                str = "meet";
                break;
            case 2:
                str = "slice";
                break;
            default:
                str =  "null";
                break;
        }
        sb.append(str);
        return sb.toString();
    }
}
