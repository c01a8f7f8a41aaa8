/*
 * Provides iteration whose iterator class depends on kind: 0 gives FilteringIterator, 1 gives
 * TransformingIterator, and any other value gives SplitIterator. This object itself is handed to
 * the chosen iterator, which sees source and parameter through it.
 */
package unnamed;

import java.util.Iterator;

public final class LazyIterable implements Traversable {
    public final int kind;
    public final Object source;
    public final Object parameter;

    public LazyIterable(Traversable source, Function1 predicate, int type) {
        this.kind = type;
        this.source = source;
        this.parameter = predicate;
    }

    public LazyIterable(CharSequence input, ProgressReporter pattern) {
        // Kind 2 reaches SplitIterator through the default branch of iterator.
        this.kind = 2;
        this.source = input;
        this.parameter = pattern;
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 0:
                return new FilteringIterator(this);
            case 1:
                return new TransformingIterator(this);
            default:
                return new SplitIterator(this);
        }
    }
}
