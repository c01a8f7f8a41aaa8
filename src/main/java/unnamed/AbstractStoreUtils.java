/*
 * Abstract subclass of StoreUtils that adds no members of its own.
 */
package unnamed;

public abstract class AbstractStoreUtils extends StoreUtils {
}
