/*
 * An ArrayMap subclass that adds no members of its own.
 */
package unnamed;

public class IndexedMap extends ArrayMap {
}
