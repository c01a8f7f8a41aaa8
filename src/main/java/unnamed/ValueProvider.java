/*
 * An Action that yields a value on demand through get().
 */
package unnamed;

public interface ValueProvider extends Action {
    Object get();
}
