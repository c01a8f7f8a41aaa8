package unnamed;

/**
 * Single-method action that returns an Object; run() calls it and drops the result.
 */
public interface Callback {
    Object get();

    default void run() {
        get();
    }
}
