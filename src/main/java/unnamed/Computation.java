/*
 * Abstract base with no members of its own.
 */
package unnamed;

public abstract class Computation {
}
