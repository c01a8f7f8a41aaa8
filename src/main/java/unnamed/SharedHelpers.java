/*
 * A concrete subclass of HashCombiner that adds no members.
 */
package unnamed;

public class SharedHelpers extends HashCombiner {
}
