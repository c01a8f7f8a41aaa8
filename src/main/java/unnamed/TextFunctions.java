/*
 * Null-checked String helpers: replace-all, prefix, suffix and region tests with optional case
 * folding, and a null-aware case-insensitive equality.
 */
package unnamed;

public abstract class TextFunctions extends TextBase {
    public static String replace(String text, String oldValue, String newValue) {
        text.getClass();
        int index = StringUtils.indexOf(text, oldValue, 0, false);
        if (index < 0) {
            return text;
        }
        int oLen = oldValue.length();
        // After each match the search moves on by oldValue's length, or by 1 when oldValue is
        // empty, so the loop always advances.
        int nLen = oLen >= 1 ? oLen : 1;
        int tLen = text.length() - oLen;
        // The builder is sized for one replacement; a negative sum means the int overflowed and is
        // reported as OutOfMemoryError.
        int newLength = newValue.length() + tLen;
        if (newLength < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder newBuilder = new StringBuilder(newLength);
        int i = 0;
        // Trace replace("aXbX", "X", "yy"): the match at 1 appends "a" and "yy" and i becomes 2,
        // the match at 3 appends "b" and "yy" and i becomes 4, then no match is left and the empty
        // tail gives "ayybyy".
        do {
            StringBuilder s = newBuilder.append(text, i, index);
            newBuilder = s.append(newValue);
            i = index + oLen;
            // A match at the very end of the text, possible only with an empty oldValue, ends the
            // loop because nothing follows it.
            if (index >= text.length()) {
                break;
            }
            index = StringUtils.indexOf(text, oldValue, index + nLen, false);
        } while (index > 0);
        return newBuilder.append(text, i, text.length()).toString();
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        text.getClass();
        if (!ignoreCase) {
            return text.startsWith(prefix);
        }
        int length = prefix.length();
        if (!ignoreCase) {
            return text.regionMatches(0, prefix, 0, length);
        }
        return text.regionMatches(ignoreCase, 0, prefix, 0, length);
    }

    public static boolean endsWith(String text, String suffix) {
        text.getClass();
        return text.endsWith(suffix);
    }

    public static boolean regionMatchesAt(int startIndex, String text, String other, boolean ignoreCase) {
        text.getClass();
        if (!ignoreCase) {
            return text.startsWith(other, startIndex);
        }
        int length = other.length();
        if (!ignoreCase) {
            return text.regionMatches(startIndex, other, 0, length);
        }
        return text.regionMatches(ignoreCase, startIndex, other, 0, length);
    }

    public static boolean equalsIgnoreCase(String text, String other) {
        // Two nulls count as equal, and null never equals a non-null string.
        if (text == null) {
            return other == null;
        }
        return text.equalsIgnoreCase(other);
    }
}
