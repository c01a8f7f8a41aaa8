/*
 * Wraps a sequence source so it can be iterated once: the first iterator call atomically takes the
 * source, and any later call fails with a state error.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class OnceSequence implements Traversable {
    public final AtomicReference source;

    public OnceSequence(SequenceSource source) {
        this.source = new AtomicReference(source);
    }

    @Override
    public Iterator iterator() {
        Traversable source = (Traversable)this.source.getAndSet(null);
        if (source != null) {
            return source.iterator();
        }
        Failures.throwStateMessage("This sequence can be consumed only once.");
        return null;
    }
}
