/*
 * Patterns for parts of a date token: a year of 2 to 4 digits, a month by its three-letter prefix
 * in any case, a day of 1 to 2 digits, and an h:m:s time, each allowing trailing non-digits.
 */
package unnamed;

import java.util.regex.Pattern;

public final class DatePatterns {
    public static final Pattern YEAR = Pattern.compile("(\\d{2,4})[^\\d]*");
    public static final Pattern MONTH = Pattern.compile("(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec).*");
    public static final Pattern DAY = Pattern.compile("(\\d{1,2})[^\\d]*");
    public static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[^\\d]*");
}
