/*
 * Copies source bytes from startIndex up to, but not including, endIndex into destination at
 * destinationOffset.
 */
package unnamed;

public final class ArrayUtils {
    public static void copyInto(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }
}
