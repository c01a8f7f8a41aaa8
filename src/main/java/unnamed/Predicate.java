/*
 * Adds nothing to Listener; it is the same contract under another type.
 */
package unnamed;

public interface Predicate extends Listener {
}
