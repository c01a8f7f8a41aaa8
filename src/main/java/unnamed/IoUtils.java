/*
 * Small I/O helpers: a shared empty byte array, a read-only list copy, a 3-byte big-endian read, a
 * close that ignores checked exceptions, and a bounded drain of a source.
 */
package unnamed;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class IoUtils {
    public static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * This is the same array instance as EMPTY_BYTES.
     */
    public static final byte[] TABLE = EMPTY_BYTES;
    public static final String clientName = "HttpClient";

    public static List toList(Object[] elements) {
        // The array is cloned first, so later writes to the argument do not show in the list.
        return Collections.unmodifiableList(Arrays.asList(elements.clone()));
    }

    public static int readMedium(ByteSource source) throws EOFException {
        // Masking with 0xff stops negative bytes from sign-extending, e.g. bytes 0x01 0x02 0x03
        // give 66051.
        return (source.readByte() & 0xff) << 16 | (source.readByte() & 0xff) << 8 | (source.readByte() & 0xff);
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (RuntimeException e) {
            // Runtime exceptions propagate; only checked exceptions from close are dropped.
            throw e;
        } catch (Exception ignored) {
        }
    }

    /** Reads and drops the rest of source; false when that fails or takes longer than timeoutMillis. */
    public static boolean discard(Source source, int timeoutMillis) {
        Timeout timeout = source.timeout();
        // The deadline is counted from now, so timeoutMillis bounds the whole drain.
        timeout.deadline(System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis));
        try {
            Buffer skipBuffer = new Buffer();
            while (source.read(skipBuffer, 8192L) != -1L) {
                // Each chunk is dropped right away, so the buffer never holds more than one read.
                skipBuffer.skip(skipBuffer.size);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The deadline is cleared on every path, so later reads are not cut short by it.
            timeout.clearDeadline();
        }
    }
}
