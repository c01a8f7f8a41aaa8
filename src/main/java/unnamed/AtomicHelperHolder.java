/*
 * Holds one static, mutable ApkInstaller reference that callers share.
 */
package unnamed;

public final class AtomicHelperHolder {
    public static ApkInstaller atomicHelper;
}
