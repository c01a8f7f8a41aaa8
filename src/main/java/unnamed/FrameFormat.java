/*
 * Turns a frame header's stream id, length, type, flags and direction into one fixed-width log
 * line.
 */
package unnamed;

import java.util.Locale;

/**
 * Formats one HTTP/2 frame header for the frame log, e.g. "<< 0x00000003     8 HEADERS       0x4".
 */
public final class FrameFormat {
    /**
     * The position of each name in the array equals its frame type code.
     */
    public static final String[] FRAME_NAMES = {"DATA", "HEADERS", "PRIORITY", "RST_STREAM", "SETTINGS", "PUSH_PROMISE", "PING", "GOAWAY", "WINDOW_UPDATE", "CONTINUATION"};

    public static String frameLog(int streamId, int length, int type, int flags, boolean inbound) {
        // Types past the table print as two hex digits, e.g. type 10 gives "0x0a".
        String typeName = type < FRAME_NAMES.length ? FRAME_NAMES[type] : String.format(Locale.US, "0x%02x", type);
        // Zero flags leave the last column empty.
        String flagText = flags == 0 ? "" : String.format(Locale.US, "0x%x", flags);
        return String.format(Locale.US, "%s 0x%08x %5d %-13s %s", inbound ? "<<" : ">>", streamId, length, typeName, flagText);
    }
}
