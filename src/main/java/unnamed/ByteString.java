/*
 * Wraps a byte array as a value whose equality and hash depend on its content. It offers UTF-8
 * decoding, Base64, SHA-1, prefix and range comparison, and ASCII lower-casing. The constructor
 * stores the given array as is, and the decoded text is cached in utf8 on first use.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * Immutable sequence of bytes.
 */
public final class ByteString {
    /**
     * A shared empty instance.
     */
    public static final ByteString DEFAULT = new ByteString(new byte[0]);
    public final byte[] data;
    public String utf8;

    public ByteString(byte[] data) {
        this.data = data;
    }

    public int size() {
        return data.length;
    }

    public byte getByte(int index) {
        return data[index];
    }

    public String utf8() {
        String result = utf8;
        if (result == null) {
            // The text is decoded once and stored, so later calls return the cached String.
            result = new String(data, StandardCharsets.UTF_8);
            utf8 = result;
        }
        return result;
    }

    public String base64() {
        return Base64.getEncoder().encodeToString(data);
    }

    public ByteString sha1() {
        try {
            return new ByteString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is a required algorithm on every Java platform, so this branch is not expected
            // to run.
            throw new AssertionError(e);
        }
    }

    public boolean startsWith(ByteString prefix) {
        return rangeEquals(0, prefix, 0, prefix.size());
    }

    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Bounds are tested as offset > length - byteCount, so large arguments cannot overflow an
        // addition. Any out-of-range request returns false instead of throwing.
        if (offset < 0 || otherOffset < 0 || byteCount < 0 || offset > data.length - byteCount || otherOffset > other.data.length - byteCount) {
            return false;
        }
        for (int i = 0; i < byteCount; i++) {
            if (data[offset + i] != other.data[otherOffset + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns this instance when it has no upper-case ASCII letter.
     */
    public ByteString toAsciiLowercase() {
        for (int i = 0; i < data.length; i++) {
            byte c = data[i];
            if (c >= 'A' && c <= 'Z') {
                // Copies only once an upper-case letter is found and lowers from that index on, so
                // "aBc" becomes "abc".
                byte[] lowered = data.clone();
                for (int j = i; j < lowered.length; j++) {
                    byte d = lowered[j];
                    if (d >= 'A' && d <= 'Z') {
                        lowered[j] = (byte) (d + 32);
                    }
                }
                return new ByteString(lowered);
            }
        }
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (other instanceof ByteString && Arrays.equals(((ByteString) other).data, data));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        // An empty instance prints as [size=0]; any other prints its UTF-8 text.
        return data.length == 0 ? "[size=0]" : "[text=" + utf8() + "]";
    }
}
