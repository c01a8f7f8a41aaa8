/*
 * Orders strings by their characters after a fixed four-character prefix, then puts the shorter
 * string first when one is a prefix of the other.
 */
package unnamed;

import java.util.Comparator;

public final class SuffixComparator implements Comparator {
    // Compares from the fifth character on; the first four characters are ignored.
    @Override
    public final int compare(Object obj, Object obj2) {
        String str = (String) obj;
        String str2 = (String) obj2;
        // These calls make a null argument fail at once with NullPointerException.
        str.getClass();
        str2.getClass();
        // Only the common length is scanned. For "abcdXYZ" vs "wxyzXY", X and Y match and length
        // decides: 7 > 6, so the result is 1. Strings of length 4 or less are ordered by length
        // alone.
        int length = str.length() >= str2.length() ? str2.length() : str.length();
        int i = 4;
        while (i < length) {
            char cCharAt = str.charAt(i);
            char cCharAt2 = str2.charAt(i);
            if (cCharAt == cCharAt2) {
                i++;
            } else {
                // The characters differ here, so a non-negative result means the first string
                // sorts later.
                if (Checks.compareChars(cCharAt, cCharAt2) >= 0) {
                    return 1;
                }
                return -1;
            }
        }
        int length2 = str.length();
        int length3 = str2.length();
        if (length2 == length3) {
            return 0;
        }
        return length2 >= length3 ? 1 : -1;
    }
}
