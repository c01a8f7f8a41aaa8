/*
 * Turns a failed state check into an IllegalStateException carrying the message.
 */
package unnamed;

public final class Check {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
