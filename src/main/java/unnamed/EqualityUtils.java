/*
 * Adds no members; everything comes from NullChecks.
 */
package unnamed;

public class EqualityUtils extends NullChecks {
}
