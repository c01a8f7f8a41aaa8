package unnamed;

/**
 * Single-method callback that takes one value and returns a result.
 */
public interface Listener {
    Object invoke(Object value);
}
