/*
 * Static helpers shared by the store and network code. fetchStoreRelease finds an app in the
 * official catalog, downloads its release JSON with strict size and time limits, and hands it to
 * parseReleaseInfo, which checks every field before building an OfficialRelease. Other members
 * parse HTTP status lines and TLS sessions, pull due entries from the static AsyncTimeout queue,
 * copy collections into arrays while tolerating a changing size, and build or step integer ranges.
 * Failures surface as exceptions; fetchStoreRelease routes everything through rethrowUnchecked so
 * that checked exceptions escape without being declared.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StoreUtils {
    /**
     * Shared zero-length array that collectionToArray returns for any empty input instead of
     * allocating a new one.
     */
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final byte[] versionTag15 = new byte[]{48, 49, 53, 0};
    public static final byte[] versionTag10 = new byte[]{48, 49, 48, 0};
    public static final byte[] versionTag009 = new byte[]{48, 48, 57, 0};
    public static final byte[] versionTag005 = new byte[]{48, 48, 53, 0};
    public static final byte[] versionTag001 = new byte[]{48, 48, 49, 0};
    public static final byte[] versionTagAlt001 = new byte[]{48, 48, 49, 0};
    public static final byte[] versionTag002 = new byte[]{48, 48, 50, 0};

    public abstract List selectByName(List items, String targetName);

    public static final void logEvent(NamedTask task, TaskQueue direction, String actionName) {
        // Pads the action name to 22 columns left-aligned, giving lines like "<label>
        // started<padding>: <task name>" at FINE level.
        TaskRunner.LOGGER.fine(direction.label + ' ' + String.format("%-22s", Arrays.copyOf(new Object[]{actionName}, 1)) + ": " + task.name);
    }

    /**
     * Removes and returns the first timeout that is due. A null result means nothing is due yet.
     * The head node itself is returned when the queue stayed empty for the whole idle period.
     */
    public static AsyncTimeout awaitTimeout() throws InterruptedException {
        AsyncTimeout node = AsyncTimeout.head;
        AsyncTimeout asyncTimeout = node.next;
        // Empty queue: wait up to the idle time. Return head only if the queue is still empty and
        // at least TIMEOUT_NANOS really passed, because a signal or a spurious wake-up can end the
        // wait early.
        if (asyncTimeout == null) {
            long startNanos = System.nanoTime();
            AsyncTimeout.condition.await(AsyncTimeout.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            AsyncTimeout head = AsyncTimeout.head;
            if (head.next != null || System.nanoTime() - startNanos < AsyncTimeout.TIMEOUT_NANOS) {
                return null;
            }
            return AsyncTimeout.head;
        }
        long waitNanos = asyncTimeout.timeoutAt - System.nanoTime();
        // The first node is ordered soonest. If its deadline has not come, sleep for the remaining
        // nanoseconds and report nothing due.
        if (waitNanos > 0) {
            AsyncTimeout.condition.await(waitNanos, TimeUnit.NANOSECONDS);
            return null;
        }
        AsyncTimeout head2 = AsyncTimeout.head;
        // Unlinks the expired node from the front so it is handed out once.
        head2.next = asyncTimeout.next;
        asyncTimeout.next = null;
        return asyncTimeout;
    }

    /**
     * Clamps into [minimumValue, maximumValue]. For example, 15 in 0..10 gives 10 and -3 gives 0.
     * An inverted range throws instead of guessing.
     */
    public static int coerceInRange(int value, int minimumValue, int maximumValue) {
        if (minimumValue <= maximumValue) {
            return value < minimumValue ? minimumValue : value > maximumValue ? maximumValue : value;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
    }

    /**
     * Rounds half away from zero to the coarsest fitting unit and right-pads to 6 characters. For
     * example, 1,500,000 gives (1,500,000 + 500,000) / 1,000,000 = 2, shown as "  2 ms", and
     * -1,500,000 gives " -2 ms".
     */
    public static final String formatNanos(long nanos) {
        String value;
        if (nanos <= -999500000) {
            value = ((nanos - 500000000) / 1000000000) + " s ";
        } else if (nanos <= -999500) {
            value = ((nanos - 500000) / 1000000) + " ms";
        } else if (nanos <= 0) {
            value = ((nanos - 500) / 1000) + " \u00b5s";
        } else if (nanos < 999500) {
            value = ((nanos + 500) / 1000) + " \u00b5s";
        } else if (nanos < 999500000) {
            value = ((nanos + 500000) / 1000000) + " ms";
        } else {
            value = ((nanos + 500000000) / 1000000000) + " s ";
        }
        return String.format("%6s", Arrays.copyOf(new Object[]{value}, 1));
    }

    public static ApiResponse parseVersionPolicy(JSONObject json) {
        // org.json's optString returns an empty string and optBoolean returns false for missing
        // keys, so absent fields become "" or false rather than failing.
        return new ApiResponse(json.optBoolean("allowed"), Objects.requireNonNull(json.optString("reason")), Objects.requireNonNull(json.optString("status")), Objects.requireNonNull(json.optString("client_version")), Objects.requireNonNull(json.optString("minimum_version")), Objects.requireNonNull(json.optString("latest_version")), json.optBoolean("update_available"), json.optBoolean("update_required"), Objects.requireNonNull(json.optString("update_policy")), Objects.requireNonNull(json.optString("update_url")), Objects.requireNonNull(json.optString("release_notes")), Objects.requireNonNull(json.optString("message")));
    }

    /**
     * Converts a completed SSLSession into a TlsHandshake. A null cipher suite or protocol is
     * reported as a state failure, while a NULL cipher suite or protocol "NONE" is reported as an
     * I/O failure.
     */
    public static TlsHandshake readHandshake(SSLSession session) {
        List emptyList = EmptyLists.EMPTY_LIST;
        String cipherSuiteString = session.getCipherSuite();
        if (cipherSuiteString == null) {
            Failures.throwStateMessage("cipherSuite == null");
            return null;
        }
        if (!(cipherSuiteString.equals("TLS_NULL_WITH_NULL_NULL") || cipherSuiteString.equals("SSL_NULL_WITH_NULL_NULL"))) {
            CipherSuite cipherSuite = CipherSuite.Companion.forJavaName(cipherSuiteString);
            String protocol = session.getProtocol();
            if (protocol != null) {
                if (!protocol.equals("NONE")) {
                    TlsVersion tlsVersionForJava = Utils.tlsVersionForJavaName(protocol);
                    List peerCertificatesList;
                    try {
                        Certificate[] peerCertificates = session.getPeerCertificates();
                        if (peerCertificates != null) {
                            peerCertificatesList = IoUtils.toList(Arrays.copyOf(peerCertificates, peerCertificates.length));
                        } else {
                            peerCertificatesList = emptyList;
                        }
                    } catch (SSLPeerUnverifiedException e) {
                        peerCertificatesList = emptyList;
                    }
                    List localCertificatesList;
                    Certificate[] localCertificates = session.getLocalCertificates();
                    if (localCertificates != null) {
                        localCertificatesList = IoUtils.toList(Arrays.copyOf(localCertificates, localCertificates.length));
                    } else {
                        localCertificatesList = emptyList;
                    }
                    // Peer certificates are passed through a ListSupplier rather than directly as
                    // a list.
                    return new TlsHandshake(tlsVersionForJava, cipherSuite, localCertificatesList, new ListSupplier(0, peerCertificatesList));
                }
                Failures.throwAsIoException("tlsVersion == NONE");
                return null;
            }
            Failures.throwStateMessage("tlsVersion == null");
            return null;
        }
        Failures.throwAsIoException("cipherSuite == " + cipherSuiteString);
        return null;
    }

    public static List singletonListOf(Object element) {
        return Collections.singletonList(element);
    }

    /**
     * The app ID is checked against NAME_PATTERN before any lookup, and the catalog match is
     * resolved before any network request is made.
     */
    public static OfficialRelease fetchStoreRelease(String appId) {
        try {
            if (!OfficialRelease.NAME_PATTERN.matches(appId)) {
                Failures.throwArgumentMessage("应用 ID 不正确");
                return null;
            }
            ArrayList items = Utils.fetchCategoryNavigation().officialApps;
            int size = items.size();
            // Exactly one catalog entry must match; a second match counts as none.
            Object match = null;
            boolean found = false;
            for (int index = 0; index < size; index++) {
                Object candidate = items.get(index);
                if (!Checks.areEqual(((JSONObject) candidate).optString("package_name"), appId)) {
                    continue;
                }
                if (found) {
                    match = null;
                    break;
                }
                found = true;
                match = candidate;
            }
            JSONObject item = (JSONObject) match;
            if (item == null) {
                Failures.throwArgumentMessage("当前应用不在官方系列目录中");
                return null;
            }
            // The catalog's Android package name becomes the expected package that
            // parseReleaseInfo checks against the server reply.
            String androidPackage = item.getString("android_package_name");
            // The ID is URL-encoded into the query string, so reserved characters cannot change
            // the request.
            String encodedId = URLEncoder.encode(appId, "UTF-8");
            HttpURLConnection apiConnection = (HttpURLConnection) new URL("https://www.vendor.example/apps/store-release.php?app=" + encodedId).openConnection();
            try {
                apiConnection.setConnectTimeout(15000);
                apiConnection.setReadTimeout(20000);
                // Redirects are turned off, so a 3xx reply fails the 200 check below instead of
                // being followed.
                apiConnection.setInstanceFollowRedirects(false);
                apiConnection.setUseCaches(false);
                if (apiConnection.getResponseCode() != 200) {
                    throw new IllegalArgumentException("安装包资料暂不可用，请稍后重试");
                }
                InputStream inputStream = apiConnection.getInputStream();
                byte[] payload;
                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Reads at most one byte past the 32,768 limit. For example, a 40,000-byte
                    // body stops at 32,769 bytes and is rejected below, without reading the rest.
                    while (outputStream.size() <= 32768) {
                        int count = inputStream.read(buffer, 0, Math.min(buffer.length, 32768 + 1 - outputStream.size()));
                        if (count < 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, count);
                    }
                    payload = outputStream.toByteArray();
                } catch (Throwable readError) {
                    // On a read failure, the stream is closed with the original error attached
                    // before rethrowing. On success it is closed with no pending error.
                    CloseableUtils.closeSuppressed(inputStream, readError);
                    throw readError;
                }
                CloseableUtils.closeSuppressed(inputStream, null);
                if (payload.length > 32768) {
                    throw new IllegalArgumentException("安装包资料过大");
                }
                JSONObject response = new JSONObject(new String(payload, Encodings.CHARSET));
                return parseReleaseInfo(appId, response, androidPackage);
            } finally {
                // The connection is released whether parsing succeeds or throws.
                apiConnection.disconnect();
            }
        } catch (Throwable thrown) {
            // Every failure, checked or not, leaves unchanged through the unchecked rethrow.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Accepts the reply only when it reports availability, echoes the same app ID, names the
     * expected package, and passes every format check. Any mismatch fails with an argument error.
     */
    public static OfficialRelease parseReleaseInfo(String appId, JSONObject json, String expectedAndroidPackage) throws JSONException {
        if (!OfficialRelease.NAME_PATTERN.matches(appId)) {
            Failures.throwArgumentMessage("应用 ID 不正确");
            return null;
        }
        if (!OfficialRelease.NAME_PATTERN.matches(expectedAndroidPackage)) {
            Failures.throwArgumentMessage("系列安装包身份不正确");
            return null;
        }
        if (!json.optBoolean("available")) {
            Failures.throwArgumentMessage("当前应用暂无公开安装包");
            return null;
        }
        JSONObject releaseInfo = json.getJSONObject("release");
        if (!Checks.areEqual(releaseInfo.getString("app_id"), appId)) {
            Failures.throwArgumentMessage("公开安装包资料不匹配");
            return null;
        }
        String androidPackage = releaseInfo.getString("package_name");
        // The hash is lower-cased before the 64-hex-digit check, so upper-case hex from the server
        // is accepted.
        String sha256 = releaseInfo.getString("sha256").toLowerCase(Locale.ROOT);
        long sizeBytes = releaseInfo.getLong("file_size");
        String version = releaseInfo.getString("version");
        String downloadUrl = releaseInfo.getString("download_url");
        // The size must be 1 to 536,870,912 bytes, the version must start with a digit and be at
        // most 32 characters long, and the download URL must be the fixed https endpoint with a
        // positive numeric id that has no leading zero.
        if (!(Checks.areEqual(androidPackage, expectedAndroidPackage) && 1L <= sizeBytes && sizeBytes < 536870913L
                && Pattern.compile("[a-f0-9]{64}").matcher(sha256).matches()
                && Pattern.compile("[0-9][A-Za-z0-9._-]{0,31}").matcher(version).matches()
                && Pattern.compile("https://www[.]vendor[.]example/apps/app-download[.]php[?]id=[1-9][0-9]*").matcher(downloadUrl).matches())) {
            Failures.throwArgumentMessage("公开安装包资料不匹配");
            return null;
        }
        return new OfficialRelease(androidPackage, version, sizeBytes, sha256, downloadUrl);
    }

    /**
     * Splits a status line into protocol, code and reason. For example, "HTTP/1.1 200 OK" gives
     * HTTP_1_1, 200 and "OK". "ICY 200 OK" is read as HTTP_1_0 with the code at index 4.
     */
    public static StatusLine parseStatusLine(String statusLine) throws ProtocolException {
        HttpProtocol httpProtocol;
        String message;
        int codeStart;
        if (PrefixMatching.startsWith(statusLine, "HTTP/1.", false)) {
            // Requires a single version digit followed by a space at index 8. Minor versions other
            // than 0 or 1 are rejected.
            if (statusLine.length() >= 9 && statusLine.charAt(8) == ' ') {
                switch (statusLine.charAt(7) - '0') {
                    case 0:
                        httpProtocol = HttpProtocol.HTTP_1_0;
                        break;
                    case 1:
                        httpProtocol = HttpProtocol.HTTP_1_1;
                        break;
                    default:
                        throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
            } else {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            codeStart = 9;
        } else {
            if (!PrefixMatching.startsWith(statusLine, "ICY ", false)) {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            httpProtocol = HttpProtocol.HTTP_1_0;
            codeStart = 4;
        }
        int codeEnd = codeStart + 3;
        // The three-digit code must be complete. "HTTP/1.1 20" is too short and is rejected.
        if (statusLine.length() < codeEnd) {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
        int code;
        try {
            code = Integer.parseInt(statusLine.substring(codeStart, codeEnd));
        } catch (NumberFormatException e) {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
        // A bare code such as "HTTP/1.1 200" gives an empty message. Otherwise a space must follow
        // the code and the message starts after it.
        if (statusLine.length() > codeEnd) {
            if (statusLine.charAt(codeEnd) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            message = statusLine.substring(codeStart + 4);
        } else {
            message = "";
        }
        return new StatusLine(httpProtocol, code, message);
    }

    public static final boolean permitsRequestBody(String method) {
        // The comparison is exact and case-sensitive, and only GET and HEAD are excluded.
        return !method.equals("GET") && !method.equals("HEAD");
    }

    /**
     * Replaces the step size but keeps the direction. A descending progression given step 2 gets
     * -2. Zero or negative steps throw.
     */
    public static IntProgressionStep stepBy(IntProgression intProgression, int step) {
        boolean positive = step > 0;
        if (!positive) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + '.');
        }
        return new IntProgressionStep(intProgression.first, intProgression.last, intProgression.step > 0 ? step : -step);
    }

    /**
     * Copies the collection into an Object array while trusting the iterator over size(), so a
     * collection that grows or shrinks during the copy still comes out exact.
     */
    public static final Object[] collectionToArray(Collection collection) {
        int size = collection.size();
        if (size == 0) {
            return EMPTY_OBJECTS;
        }
        Iterator iterator = collection.iterator();
        if (!iterator.hasNext()) {
            return EMPTY_OBJECTS;
        }
        Object[] array = new Object[size];
        int index = 0;
        while (true) {
            int nextIndex = index + 1;
            array[index] = iterator.next();
            if (nextIndex >= array.length) {
                if (!iterator.hasNext()) {
                    return array;
                }
                // Grows by about 1.5 times when more elements arrive than size() promised. For
                // example, length 4 grows to (4 * 3 + 1) >>> 1 = 6. If that overflows, it caps at
                // 2147483645 or throws OutOfMemoryError once even that is reached.
                int newSize = (nextIndex * 3) + 1 >>> 1;
                if (newSize <= nextIndex) {
                    if (nextIndex < 2147483645) {
                        newSize = 2147483645;
                    } else {
                        throw new OutOfMemoryError();
                    }
                }
                array = Arrays.copyOf(array, newSize);
            } else if (!iterator.hasNext()) {
                // Fewer elements than promised: the array is trimmed to the count actually read.
                return Arrays.copyOf(array, nextIndex);
            }
            index = nextIndex;
        }
    }

    /**
     * Works like Collection.toArray(T[]). The caller's array is filled when it is large enough,
     * otherwise a new array of the same component type is created.
     */
    public static final Object[] collectionToTypedArray(Collection collection, Object[] target) {
        int size = collection.size();
        if (size == 0) {
            // An empty result still writes null into slot 0 of a non-empty target, marking where
            // the data ends.
            if (target.length > 0) {
                target[0] = null;
            }
            return target;
        }
        Iterator iterator = collection.iterator();
        if (!iterator.hasNext()) {
            if (target.length > 0) {
                target[0] = null;
            }
            return target;
        }
        Object[] result = size <= target.length ? target : (Object[]) Array.newInstance(target.getClass().getComponentType(), size);
        int index = 0;
        while (true) {
            int nextIndex = index + 1;
            result[index] = iterator.next();
            if (nextIndex >= result.length) {
                if (!iterator.hasNext()) {
                    return result;
                }
                int newSize = (nextIndex * 3) + 1 >>> 1;
                if (newSize <= nextIndex) {
                    if (nextIndex < 2147483645) {
                        newSize = 2147483645;
                    } else {
                        throw new OutOfMemoryError();
                    }
                }
                result = Arrays.copyOf(result, newSize);
            } else if (!iterator.hasNext()) {
                // When the caller's array had room to spare, the slot after the last element is
                // set to null instead of trimming, so the caller's array itself is returned.
                if (result == target) {
                    target[nextIndex] = null;
                    return target;
                }
                return Arrays.copyOf(result, nextIndex);
            }
            index = nextIndex;
        }
    }

    /**
     * Returns the bundle only if its contents can be read with this class's loader. Null input, or
     * data that fails to unparcel, gives null.
     */
    public static Bundle unparcelBundle(Bundle bundle) {
        if (bundle != null) {
            bundle.setClassLoader(StoreUtils.class.getClassLoader());
            try {
                // Reading the bundle here forces it to unpack, so bad parcel data fails inside
                // this try rather than later at some caller.
                bundle.isEmpty();
                return bundle;
            } catch (BadParcelableException e) {
                Log.e("MediaSessionCompat", "Could not unparcel the data.");
                return null;
            }
        }
        return null;
    }

    public static IntProgression intRange(int start, int endExclusive) {
        // Turns an exclusive end into an inclusive one. For example, intRange(2, 5) covers 2 to 4.
        // Integer.MIN_VALUE as the end cannot be decremented without overflow, so it maps to the
        // empty progression.
        return endExclusive <= Integer.MIN_VALUE ? IntProgression.EMPTY : new IntProgression(start, endExclusive - 1, 1);
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
