/*
 * Closes a resource after a block finishes; if the block already failed, a close failure is
 * attached to that cause as suppressed rather than replacing it, and a null resource is ignored.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableUtils {
    public static void closeSuppressed(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable th) {
            cause.addSuppressed(th);
        }
    }
}
