/*
 * Maps each element of a LazyIterable's source through its Function1 as it is read, so an element
 * is transformed only when next() asks for it.
 */
package unnamed;

import java.util.Iterator;

public final class TransformingIterator implements Iterator {
    public final Iterator iterator;
    public final Function1 transform;

    public TransformingIterator(LazyIterable source) {
        this.iterator = ((Traversable) source.source).iterator();
        this.transform = (Function1) source.parameter;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return transform.invoke(iterator.next());
    }
}
