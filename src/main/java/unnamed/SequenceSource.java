/*
 * A Traversable subtype that adds no members.
 */
package unnamed;

public interface SequenceSource extends Traversable {
}
