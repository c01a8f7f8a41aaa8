/*
 * Size hint for a new collection: the exact size of a Collection, otherwise 10.
 */
package unnamed;

import java.util.Collection;

public final class CollectionHelper {
    public static int capacityFor(Iterable elements) {
        return elements instanceof Collection ? ((Collection) elements).size() : 10;
    }
}
