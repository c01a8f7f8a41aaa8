/*
 * Equality that tolerates null, and the error raised for a property that is read before it was
 * set.
 */
package unnamed;

public class NullChecks {
    public NullChecks() {
    }

    public NullChecks(ConstructorMarker utils) {
    }

    /**
     * Two nulls are equal, and null never equals a non-null value. Otherwise the first argument's
     * equals decides, so the argument order can matter.
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSame(Object a, Object b) {
        return areEqual(a, b);
    }

    public static void throwUninitialized(String name) {
        throw new RuntimeException("lateinit property " + name + " has not been initialized");
    }

    public static void throwUninitializedPropertyAccessException(String name) {
        throwUninitialized(name);
    }
}
