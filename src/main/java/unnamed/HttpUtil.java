/*
 * Formats with the US locale so digits do not change with the default locale, and recognizes four
 * credential-bearing header names in any letter case.
 */
package unnamed;

import java.util.Locale;
import java.util.TimeZone;

public class HttpUtil {
    public static final TimeZone UTC = TimeZone.getTimeZone("GMT");

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static boolean isSensitive(String name) {
        return name.equalsIgnoreCase("Authorization") || name.equalsIgnoreCase("Cookie")
                || name.equalsIgnoreCase("Proxy-Authorization") || name.equalsIgnoreCase("Set-Cookie");
    }
}
