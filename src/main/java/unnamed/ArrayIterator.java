/*
 * Read-only iterator with two modes fixed by the constructor in kind: kind 0 walks an Object array
 * by index, and kind 1 wraps the iterator of a LimitedIterable's source after skipping count
 * elements. The skip is lazy, done on the first hasNext or next call, with position counting the
 * elements still to drop.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator implements Iterator {
    public int position;
    public final Object source;
    public final int kind;

    public ArrayIterator(Object[] array) {
        kind = 0;
        array.getClass();
        this.source = array;
    }

    public ArrayIterator(LimitedIterable iterable) {
        kind = 1;
        this.source = iterable.source.iterator();
        this.position = iterable.count;
    }

    @Override
    public final boolean hasNext() {
        switch (kind) {
            case 0:
                return this.position < ((Object[]) source).length;
            default:
                Iterator iterator = (Iterator) source;
                // E.g. count 2 over a, b, c: the first call drops a and b, position reaches 0, and
                // later calls pass straight through to c.
                while (this.position > 0 && iterator.hasNext()) {
                    iterator.next();
                    this.position--;
                }
                return iterator.hasNext();
        }
    }

    @Override
    public final Object next() {
        switch (kind) {
            case 0:
                try {
                    return ((Object[]) this.source)[this.position++];
                } catch (ArrayIndexOutOfBoundsException e) {
                    // position is stepped back so a failed next leaves the iterator unchanged, and
                    // the index error surfaces as the NoSuchElementException that Iterator
                    // requires.
                    this.position--;
                    String message = e.getMessage();
                    throw new NoSuchElementException(message);
                }
            default:
                Iterator iterator = (Iterator) source;
                while (this.position > 0 && iterator.hasNext()) {
                    iterator.next();
                    this.position--;
                }
                return iterator.next();
        }
    }

    @Override
    public final void remove() {
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
