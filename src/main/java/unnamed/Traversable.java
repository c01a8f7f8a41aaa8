/*
 * Single-method interface for anything that can supply an untyped Iterator.
 */
package unnamed;

import java.util.Iterator;

public interface Traversable {
    Iterator iterator();
}
