package unnamed;

/**
 * Reads one SVG number (sign, digits, fraction, exponent) and leaves position just after it.
 */
public final class NumberParser {
    public int position;

    /**
     * Returns NaN, leaving position unchanged, when no digits start at start.
     */
    public float parse(String input, int start, int end) {
        int i = start;
        if (i < end && (input.charAt(i) == '+' || input.charAt(i) == '-')) i++;
        int digits = i;
        while (i < end && isDigit(input.charAt(i))) i++;
        int count = i - digits;
        if (i < end && input.charAt(i) == '.') {
            int fraction = ++i;
            while (i < end && isDigit(input.charAt(i))) i++;
            count += i - fraction;
        }
        if (count == 0) return Float.NaN;
        // An "e" without exponent digits is not part of the number.
        if (i < end && (input.charAt(i) == 'e' || input.charAt(i) == 'E')) {
            int exponent = i + 1;
            if (exponent < end && (input.charAt(exponent) == '+' || input.charAt(exponent) == '-')) exponent++;
            int exponentDigits = exponent;
            while (exponent < end && isDigit(input.charAt(exponent))) exponent++;
            if (exponent > exponentDigits) i = exponent;
        }
        position = i;
        return Float.parseFloat(input.substring(start, i));
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
