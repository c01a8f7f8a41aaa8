/*
 * Wraps a Traversable together with a count and rejects a negative count at construction;
 * iteration is delegated to an ArrayIterator built over this object.
 */
package unnamed;

import java.util.Iterator;

public final class LimitedIterable implements Traversable {
    public final Traversable source;
    public final int count;

    public LimitedIterable(Traversable source, int count) {
        this.source = source;
        this.count = count;
        // For example, -2 throws IllegalArgumentException with "count must be non-negative, but
        // was -2.".
        if (count < 0) {
            StringBuilder sb = new StringBuilder("count must be non-negative, but was ");
            sb.append(count);
            sb.append('.');
            throw new IllegalArgumentException(sb.toString().toString());
        }
    }

    @Override
    public final Iterator iterator() {
        return new ArrayIterator(this);
    }
}
