package unnamed;

public class CancellableCoroutine extends NullChecks {
    public static boolean sameValue(Object a, Object b) {
        return areEqual(a, b);
    }
}
