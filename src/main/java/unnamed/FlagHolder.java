/*
 * Holds one process-wide mutable flag, false until some code sets it.
 */
package unnamed;

public final class FlagHolder {
    public static boolean isSupported;
}
