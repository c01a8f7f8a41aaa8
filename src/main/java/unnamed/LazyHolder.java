/*
 * A Lazy subtype that adds no methods.
 */
package unnamed;

public interface LazyHolder extends Lazy {
}
