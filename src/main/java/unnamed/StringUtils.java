/*
 * Static text helpers built around one whitespace test, isSpace, which counts both Java whitespace
 * and Unicode space characters such as the no-break space. isBlank and trim use that test. split
 * finds each delimiter through indexOfAny, and truncate delegates to take.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    static boolean isSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * Null counts as blank, and so does an empty sequence, because the loop then finds no
     * non-space character.
     */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isSpace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Moves both ends inward past space characters. An all-space input yields an empty subsequence
     * because the second loop stops at start.
     */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && isSpace(text.charAt(start))) {
            start++;
        }
        while (end > start && isSpace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    /**
     * Example: take(3, "hello") returns "hel", and take(10, "hi") returns "hi" because the count
     * is clamped to the length.
     */
    public static String take(int n, String text) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
        return text.substring(0, Math.min(n, text.length()));
    }

    public static String truncate(int n, String text) {
        return take(n, text);
    }

    /**
     * Each delimiter found closes one part, so adjacent delimiters give an empty part and the
     * result has one more part than delimiters found; for example "a,,b" with ',' gives [a, "",
     * b].
     */
    public static List split(String text, char[] delimiters) {
        ArrayList parts = new ArrayList();
        int start = 0;
        int index;
        while ((index = indexOfAny(text, delimiters, start, false)) >= 0) {
            parts.add(text.substring(start, index));
            start = index + 1;
        }
        parts.add(text.substring(start));
        return parts;
    }

    public static int indexOf(String text, String other, int from, boolean ignoreCase) {
        if (!ignoreCase) {
            return text.indexOf(other, from);
        }
        // Tries every start position where other still fits, and a negative from is treated as 0.
        for (int i = Math.max(from, 0); i <= text.length() - other.length(); i++) {
            if (text.regionMatches(true, i, other, 0, other.length())) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfAny(CharSequence text, char[] chars, int from, boolean ignoreCase) {
        for (int i = Math.max(from, 0); i < text.length(); i++) {
            char c = text.charAt(i);
            for (char d : chars) {
                // With ignoreCase, characters are compared one char at a time after
                // Character.toLowerCase.
                if (c == d || ignoreCase && Character.toLowerCase(c) == Character.toLowerCase(d)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean contains(CharSequence text, CharSequence other) {
        return text.toString().contains(other);
    }
}
