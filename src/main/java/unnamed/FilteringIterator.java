/*
 * Lazily yields only the elements of the wrapped source sequence for which the source's predicate
 * returns true. state caches the look-ahead: -1 means not yet computed, 1 means nextItem holds a
 * match and 0 means exhausted.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An {@link Iterator} that filters based on a {@link Predicate}
 */
public final class FilteringIterator<T> implements Iterator<T> {

  public final LazyIterable source;

  public final Iterator<?> sourceIterator;

  public T nextItem;

  public int state;

  public FilteringIterator(LazyIterable source) {
    this.source = source;
    this.sourceIterator = ((ItemSequence) source.source).iterator();
    this.state = -1;
  }

  public void advance() {
    while (sourceIterator.hasNext()) {
      T e = (T) sourceIterator.next();
      // The predicate runs once per source element, when advance reaches that element.
      if ((Boolean) ((Predicate) source.parameter).invoke(e)) {
        nextItem = e;
        state = 1;
        return;
      }
    }
    this.state = 0;
  }

  @Override
  public boolean hasNext() {
    if (state == -1)
      advance();
    return state == 1;
  }

  @Override
  public T next() {
    if (state == -1)
      advance();
    if (state == 0) throw new NoSuchElementException();
    T result = nextItem;
    nextItem = null;
    // Resets to -1 so the next call searches further instead of returning the same item.
    state = -1;
    return result;
  }

  public void remove() {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }
}
