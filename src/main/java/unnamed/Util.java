/*
 * Holds one shared zero-length byte array for callers needing an empty buffer.
 */
package unnamed;

public final class Util {
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
}
