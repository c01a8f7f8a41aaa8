/*
 * A Traversable subtype that declares no further methods.
 */
package unnamed;

public interface ItemSequence extends Traversable {
}
