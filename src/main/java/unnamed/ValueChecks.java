/*
 * Adds sameValue, a public static wrapper around the inherited areEqual.
 */
package unnamed;

public class ValueChecks extends NullChecks {
    public static boolean sameValue(Object a, Object b) {
        return areEqual(a, b);
    }
}
