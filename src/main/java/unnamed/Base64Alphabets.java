/*
 * Holds the standard Base64 alphabet as raw bytes, built once in a static initializer through
 * SyncProtection.toByteString.
 */
package unnamed;

public abstract class Base64Alphabets {
    public static final byte[] STANDARD_ALPHABET;

    static {
        ByteString defaultValue = ByteString.DEFAULT;
        STANDARD_ALPHABET = SyncProtection.toByteString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
        SyncProtection.toByteString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
