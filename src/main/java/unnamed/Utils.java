/*
 * Static helpers: integer binary searches, HTTP header and date validation and parsing, TLS
 * version lookup, recursive file deletion, JSON parsing for user profiles and the category
 * catalog, a bounded HTTP download of that catalog, and small set and type helpers.
 * fetchCategoryNavigation downloads the body and passes the JSON to parseCategories, which uses
 * parseObjectList for the "official" and "topics" arrays. parseHttpDate uses indexOfDelimiter to
 * split its input into tokens before matching each token against date patterns.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Utils {
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Searches the first length entries of an ascending array. It returns key's index, or
     * ~insertionPoint when the key is absent. Example: with [2,5,9], length 3 and key 6, middle 1
     * (5) moves low to 2, and middle 2 (9) moves high to 1. The loop ends and returns ~2 = -3.
     */
    public static final int binarySearch(int[] array, int length, int key) {
        int middle;
        int low = 0;
        int high = length - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even if low + high overflows int.
            middle = (low + high) >>> 1;
            int midValue = array[middle];
            if (midValue < key) {
                low = middle + 1;
            } else {
                if (midValue <= key) {
                    return middle;
                }
                high = middle - 1;
            }
        }
        return ~low;
    }

    /**
     * Accepts only printable ASCII from '!' to '~', so space, control characters and anything at
     * 0x7F or above are reported along with their hex code and index. An empty name is reported
     * separately.
     */
    public static void checkHeaderName(final String name) {
        if (name.length() > 0) {
            final int length = name.length();
            for (int index = 0; index < length; index++) {
                final char c = name.charAt(index);
                if ('!' > c || c >= '\u007f') {
                    Failures.throwArgumentMessage(HttpUtil.format("Unexpected char %#04x at %d in header name: %s", (int) c, index, name));
                    // Only the first offending character is reported.
                    break;
                }
            }
            return;
        }
        Failures.throwArgumentMessage("name is empty");
    }

    /**
     * Accepts radix 2 through 36 inclusive. For example, 1 or 37 throws IllegalArgumentException.
     */
    public static void checkRadix(int radix) {
        if (2 > radix || radix >= 37) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new NumberRange(2, 36, 1));
        }
    }

    /**
     * Unlike names, values may contain tab and space. Any other control character, or any
     * character at 0x7F or above, is reported. The value itself is added to the message only when
     * HttpUtil.isSensitive(name) is false, which keeps sensitive values out of error text.
     */
    public static void checkHeaderValue(final String value, final String name) {
        final int length = value.length();
        for (int index = 0; index < length; index++) {
            char c = value.charAt(index);
            if (c != '\t' && (' ' > c || c >= '\u007f')) {
                Failures.throwArgumentMessage(HttpUtil.format("Unexpected char %#04x at %d in %s value", (int) c, index, name)
                        .concat(HttpUtil.isSensitive(name) ? "" : ": ".concat(value)));
                return;
            }
        }
    }

    /**
     * Scans [startIndex, endIndex) and returns the first index where "is a token character"
     * differs from predicate, or endIndex if there is none. Token characters are digits, ASCII
     * letters, ':', control characters other than tab, and characters at 127 or above. With
     * predicate false it skips delimiters to the next token start; with true it finds the token
     * end. Example: "12:30 GMT" from 0 with true returns 5, the space.
     */
    public static int indexOfDelimiter(String str, int startIndex, int endIndex, boolean predicate) {
        for (int i = startIndex; i < endIndex; i++) {
            char charAt = str.charAt(i);
            if ((((charAt < ' ' && charAt != '\t') || charAt >= 127) || ('0' <= charAt && charAt < ':') || (('a' <= charAt && charAt < '{') || (('A' <= charAt && charAt < '[') || charAt == ':'))) != predicate) {
                return i;
            }
        }
        return endIndex;
    }

    /**
     * Returns true only when the error has a cause and a non-null message containing "getsockname
     * failed".
     */
    public static final boolean isSocketNameFailure(AssertionError assertionError) {
        Logger logger = LogHolder.logger;
        if (assertionError.getCause() != null) {
            String message = assertionError.getMessage();
            return message != null ? StringsUtil.contains(message, "getsockname failed") : false;
        }
        return false;
    }

    /**
     * Returns false when a directory cannot be listed or deleted, or any descendant returns false.
     * A plain file's delete result is ignored.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles == null) {
                return false;
            }
            boolean flag = true;
            for (File child : listFiles) {
                // The child is deleted before being combined with flag, so one failure does not
                // stop deletion of the remaining children.
                flag = Utils.deleteRecursively(child) && flag;
            }
            // The directory is deleted only after its children, because File.delete cannot remove
            // a non-empty directory.
            return file.delete() && flag;
        }
        file.delete();
        return true;
    }

    /**
     * With ignoreCase, it compares the upper-case forms and then the lower-case forms of those.
     * The second step matches characters whose upper-case forms differ but fold to the same lower
     * case.
     */
    public static final boolean charEquals(char c, char d, boolean ignoreCase) {
        if (c == d) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
            char upperCase = Character.toUpperCase(c);
            char upperCase2 = Character.toUpperCase(d);
            return upperCase == upperCase2 || Character.toLowerCase(upperCase) == Character.toLowerCase(upperCase2);
        }
    }

    /**
     * Switches on String.hashCode and then confirms with equals, because distinct strings can
     * share a hash. Only the exact names TLSv1, TLSv1.1, TLSv1.2, TLSv1.3 and SSLv3 are mapped.
     * Anything else, including other letter case, reaches the failure message at the end.
     */
    public static TlsVersion tlsVersionForJavaName(final String javaName) {
        int hashCode = javaName.hashCode();
        if (hashCode != 79201641) {
            if (hashCode != 79923350) {
                switch (hashCode) {
                    case -503070503:
                        if (javaName.equals("TLSv1.1")) {
                            return TlsVersion.TLS_1_1;
                        }
                        break;
                    case -503070502:
                        if (javaName.equals("TLSv1.2")) {
                            return TlsVersion.TLS_1_2;
                        }
                        break;
                    case -503070501:
                        if (javaName.equals("TLSv1.3")) {
                            return TlsVersion.TLS_1_3;
                        }
                        break;
                }
            } else if (javaName.equals("TLSv1")) {
                return TlsVersion.TLS_1_0;
            }
        } else if (javaName.equals("SSLv3")) {
            return TlsVersion.SSL_3_0;
        }
        Failures.throwArgumentMessage("Unexpected TLS version: ".concat(javaName));
        return null;
    }

    /**
     * Missing keys get the optLong and optString defaults. A blank display name falls back to the
     * username. Avatar URL and masked email become null when they are blank or the literal text
     * "null".
     */
    public static OwwUserProfile parseUser(JSONObject json) {
        long optLong = json.optLong("user_id");
        String optString = json.optString("username");
        String optString2 = json.optString("display_name");
        if (StringsUtil.isBlank(optString2)) {
            optString2 = json.optString("username");
        }
        String optString3 = json.optString("avatar_url");
        if (StringsUtil.isBlank(optString3) || optString3.equals("null")) {
            optString3 = null;
        }
        String optString4 = json.optString("email_masked");
        if (StringsUtil.isBlank(optString4) || optString4.equals("null")) {
            optString4 = null;
        }
        return new OwwUserProfile(optLong, optString, optString2, optString3, optString4, json.optBoolean("email_verified"));
    }

    /**
     * Maps a primitive class to its wrapper, for example int to Integer and void to Void. A
     * non-primitive class is returned unchanged.
     */
    public static final Class boxedType(ClassRef classRef) {
        if (classRef.jClass.isPrimitive()) {
            switch (classRef.jClass.getName()) {
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "long":
                    return Long.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
                case "float":
                    return Float.class;
                case "short":
                    return Short.class;
                default:
                    break;
            }
        }
        return classRef.jClass;
    }

    public static ScrollState obtainScrollState(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ScrollState scrollState = new ScrollState();
        // Reads indexes 0, 10, 9 and 11 of the StyleableIds.attrs set, defaulting the ints to 1
        // and the booleans to false. The TypedArray is recycled only after all four values are
        // read.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, StyleableIds.attrs, defStyleAttr, defStyleRes);
        scrollState.firstIndex = obtainStyledAttributes.getInt(0, 1);
        scrollState.lastIndex = obtainStyledAttributes.getInt(10, 1);
        scrollState.reversed = obtainStyledAttributes.getBoolean(9, false);
        scrollState.complete = obtainStyledAttributes.getBoolean(11, false);
        obtainStyledAttributes.recycle();
        return scrollState;
    }

    /**
     * Downloads the catalog index with a 10 s connect timeout, a 15 s read timeout, no redirects
     * and no caching. A non-200 status throws IOException. A body over 131072 bytes, or an "ok"
     * flag that is not true, throws IllegalArgumentException. The connection is disconnected in
     * the finally block on every path.
     */
    public static Catalog fetchCategoryNavigation() throws IOException, JSONException {
        URLConnection openConnection = new URL("https://www.catalog-host.example/app/store/catalog-index.php").openConnection();
        HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
        try {
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setUseCaches(false);
            if (httpURLConnection.getResponseCode() != 200) {
                throw new IOException("\u5206\u7c7b\u5bfc\u822a\u6682\u4e0d\u53ef\u7528");
            }
            InputStream inputStream = httpURLConnection.getInputStream();
            byte[] bytes;
            try {
                // Reads at most one byte past the 128 KiB limit so an oversized body can be detected.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] bArr = new byte[4096];
                while (byteArrayOutputStream.size() <= 131072) {
                    // The read size shrinks near the limit. For example, with 131070 bytes
                    // buffered, the next read asks for min(4096, 131073 - 131070) = 3 bytes, so
                    // the buffer never exceeds 131073.
                    int read = inputStream.read(bArr, 0, Math.min(4096, 131073 - byteArrayOutputStream.size()));
                    if (read < 0) {
                        break;
                    }
                    byteArrayOutputStream.write(bArr, 0, read);
                }
                bytes = byteArrayOutputStream.toByteArray();
            } catch (Throwable th) {
                // On a read failure the stream is closed via closeSuppressed with the failure,
                // then the failure is rethrown. On success it is closed with null.
                CloseableUtils.closeSuppressed(inputStream, th);
                throw th;
            }
            CloseableUtils.closeSuppressed(inputStream, null);
            // Reaching 131073 bytes means the body exceeded the limit, even if more data was never
            // read.
            if (bytes.length > 131072) {
                throw new IllegalArgumentException("\u5206\u7c7b\u5bfc\u822a\u6570\u636e\u8fc7\u5927");
            }
            // The body is decoded as UTF-8 regardless of any charset in the response headers.
            JSONObject json = new JSONObject(new String(bytes, TextCharsets.UTF_8));
            if (!json.optBoolean("ok")) {
                throw new IllegalArgumentException("\u5206\u7c7b\u5bfc\u822a\u6682\u4e0d\u53ef\u7528");
            }
            return Utils.parseCategories(json);
        } finally {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Takes alternating names and values and trims each one, so ("Accept", " text/html ") becomes
     * ["Accept", "text/html"]. The varargs array is cloned before trimming, which leaves the
     * caller's array unchanged. An odd count or any null entry is reported instead.
     */
    public static Headers headersOf(String... namesAndValues) {
        if (namesAndValues.length % 2 == 0) {
            String[] stringArray = namesAndValues.clone();
            int length = stringArray.length;
            int step = 0;
            for (int i = 0; i < length; i++) {
                String str = stringArray[i];
                if (str == null) {
                    Failures.throwArgumentMessage("Headers cannot be null");
                    return null;
                }
                stringArray[i] = StringsUtil.trim(str).toString();
            }
            // The loop starts at index 0 and steps by 2, checking each name with its following
            // value, until step equals last. It runs only when last is non-negative.
            int last = Progressions.getProgressionLastElement(0, stringArray.length - 1, 2);
            if (last >= 0) {
                while (true) {
                    String str2 = stringArray[step];
                    String str3 = stringArray[step + 1];
                    Utils.checkHeaderName(str2);
                    Utils.checkHeaderValue(str3, str2);
                    if (step == last) {
                        break;
                    }
                    step += 2;
                }
            }
            return new Headers(stringArray);
        }
        Failures.throwArgumentMessage("Expected alternating header names and values");
        return null;
    }

    /**
     * Keeps a category only when its trimmed name is non-blank and its id is either positive or
     * equals "custom:" plus that name. Custom entries get parent 0 and the name as filterName; the
     * others keep parent_id and an empty filterName. Duplicates are then dropped, keeping the
     * first, so two entries with id 7 leave one.
     */
    public static Catalog parseCategories(final JSONObject json) {
        JSONArray optJSONArray = json.optJSONArray("categories");
        IndexRange intRange = StoreUtils.intRange(0, optJSONArray != null ? optJSONArray.length() : 0);
        ArrayList arrayList = new ArrayList<>();
        Iterator it = intRange.iterator();
        while (((IntProgressionIterator) it).hasNext) {
            int nextInt = ((IntProgressionIterator) it).nextInt();
            StoreCategory storeCategory = null;
            if (optJSONArray != null) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(nextInt);
                if (optJSONObject != null) {
                    long optLong = optJSONObject.optLong("id");
                    String optString = optJSONObject.optString("name");
                    String name = StringsUtil.trim(optString).toString();
                    // For such a custom entry, optLong("id") gives 0. This string comparison is
                    // therefore what admits it.
                    boolean isCustom = EqualityUtils.areEqual(optJSONObject.optString("id"), "custom:" + name);
                    if (!StringsUtil.isBlank(name) && (optLong > 0L || isCustom)) {
                        storeCategory = new StoreCategory(optLong, name, !isCustom ? optJSONObject.optLong("parent_id") : 0L, isCustom ? name : "");
                    }
                }
            }
            if (storeCategory != null) {
                arrayList.add(storeCategory);
            }
        }

        HashSet<String> hashSet = new HashSet<>();
        ArrayList deduped = new ArrayList<>();
        for (Object item : arrayList) {
            StoreCategory storeCategory2 = (StoreCategory) item;
            // Regular entries are keyed "id:<id>" and custom ones "custom:<name>", so a regular
            // and a custom entry never collide.
            String key = storeCategory2.filterName.length() == 0 ? "id:" + storeCategory2.id : "custom:" + storeCategory2.filterName;
            if (hashSet.add(key)) {
                deduped.add(item);
            }
        }
        return new Catalog(deduped, Utils.parseObjectList(json, "official"), Utils.parseObjectList(json, "topics"));
    }

    /**
     * Collects the JSON objects from the named array and skips elements that are not objects. A
     * missing array yields an empty list.
     */
    public static final ArrayList parseObjectList(JSONObject json, String str) {
        JSONArray optJSONArray = json.optJSONArray(str);
        IndexRange intRange = StoreUtils.intRange(0, optJSONArray != null ? optJSONArray.length() : 0);
        ArrayList arrayList = new ArrayList<>();
        Iterator it = intRange.iterator();
        while (((IntProgressionIterator) it).hasNext) {
            int nextInt = ((IntProgressionIterator) it).nextInt();
            JSONObject item = null;
            if (optJSONArray != null) {
                item = optJSONArray.optJSONObject(nextInt);
            }
            if (item != null) {
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    /**
     * Parses an HTTP date from value[0, limit) by splitting it into tokens. Each token is matched
     * against the time, day-of-month, month and year patterns. The first match of each kind wins,
     * whatever the token order. Missing or out-of-range fields are reported. The result is UTC
     * milliseconds.
     */
    public static long parseHttpDate(int limit, String value) {
        int pos = Utils.indexOfDelimiter(value, 0, limit, false);
        final Matcher matcher = DatePatterns.TIME.matcher(value);
        int year = -1;
        int hour = -1;
        int dayOfMonth = -1;
        int month = -1;
        int minute = -1;
        int second = -1;
        while (pos < limit) {
            int end = Utils.indexOfDelimiter(value, pos + 1, limit, true);
            matcher.region(pos, end);
            // Each field is tried only while still unset, so a later token cannot overwrite an
            // earlier match.
            if (hour == -1 && matcher.usePattern(DatePatterns.TIME).matches()) {
                hour = Integer.parseInt(matcher.group(1));
                minute = Integer.parseInt(matcher.group(2));
                second = Integer.parseInt(matcher.group(3));
            } else if (dayOfMonth == -1 && matcher.usePattern(DatePatterns.DAY).matches()) {
                dayOfMonth = Integer.parseInt(matcher.group(1));
            } else {
                Pattern monthPattern = DatePatterns.MONTH;
                if (month == -1 && matcher.usePattern(monthPattern).matches()) {
                    String lowerCase = matcher.group(1).toLowerCase(Locale.US);
                    String pattern = monthPattern.pattern();
                    // The month number is the position of the lower-cased name within the MONTH
                    // pattern's source text, divided by 4.
                    month = StringsUtil.indexOf(pattern, lowerCase, 0, false) / 4;
                } else if (year == -1 && matcher.usePattern(DatePatterns.YEAR).matches()) {
                    year = Integer.parseInt(matcher.group(1));
                }
            }
            pos = Utils.indexOfDelimiter(value, end + 1, limit, false);
        }
        // Two-digit years: 70-99 map to 19xx, 00-69 map to 20xx.
        if (70 <= year && year < 100) {
            year += 1900;
        }
        if (year >= 0 && year < 70) {
            year += 2000;
        }
        // These checks run after the two-digit adjustment. A year that never matched stays -1 and
        // also fails here.
        if (year < 1601) {
            Failures.throwArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (month == -1) {
            Failures.throwArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (dayOfMonth < 1 || dayOfMonth >= 32) {
            Failures.throwArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (hour < 0 || hour >= 24) {
            Failures.throwArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (minute < 0 || minute >= 60) {
            Failures.throwArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (second < 0 || second >= 60) {
            Failures.throwArgumentMessage("Failed requirement.");
            return 0L;
        }
        Calendar calendar = new GregorianCalendar(HttpUtil.UTC);
        // Lenient mode is off, so an impossible date such as 31 February throws when
        // getTimeInMillis computes the time, instead of rolling over.
        calendar.setLenient(false);
        // The field constants are Calendar.YEAR, MONTH (zero-based, hence month - 1),
        // DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND.
        calendar.set(1, year);
        calendar.set(2, month - 1);
        calendar.set(5, dayOfMonth);
        calendar.set(11, hour);
        calendar.set(12, minute);
        calendar.set(13, second);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Binary-searches the first slots.length entries of sortedKeys for key + 1. A hit returns its
     * index; a miss returns the insertion point, which is non-negative. Example with keys [3,5,8]:
     * key 4 finds 5 at index 1 and returns 1. Key 5 searches for 6, ends with low 2, sets high to
     * -3 and returns ~(-3) = 2.
     */
    public static final int indexOfSlot(SlotTable slotTable, int key) {
        int[] keys = slotTable.sortedKeys;
        int index = slotTable.slots.length;
        keys.getClass();
        int low = 0;
        int high = index - 1;
        int middle;
        while (true) {
            if (low > high) {
                high = -low - 1;
                break;
            }
            middle = (low + high) >>> 1;
            int midVal = keys[middle];
            if (midVal < key + 1) {
                low = middle + 1;
            } else if (midVal <= key + 1) {
                high = middle;
                break;
            } else {
                high = middle - 1;
            }
        }

        if (high >= 0) {
            return high;
        }
        return ~high;
    }

    /**
     * Zero arguments give EmptySetHolder.INSTANCE and one gives an immutable singleton. More give
     * a LinkedHashSet sized by HeaderMapBuilder.capacityFor that keeps first-seen order and drops
     * duplicates.
     */
    public static Set setOf(Object... obj) {
        int length = obj.length;
        if (length == 0) {
            return EmptySetHolder.INSTANCE;
        }
        if (length != 1) {
            Set linkedHashSet = new LinkedHashSet<>(HeaderMapBuilder.capacityFor(obj.length));
            for (Object element : obj) {
                linkedHashSet.add(element);
            }
            return linkedHashSet;
        }
        return Collections.singleton(obj[0]);
    }
}
