/*
 * Abstract base with no members that makes its subclasses Cloneable.
 */
package unnamed;

public abstract class Copyable implements Cloneable {
}
