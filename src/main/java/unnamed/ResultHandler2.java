package unnamed;

/**
 * Single-method callback that takes one value and returns a result.
 */
public interface ResultHandler2 {
    Object invoke(Object value);
}
