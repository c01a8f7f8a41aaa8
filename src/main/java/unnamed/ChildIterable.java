/*
 * Each iterator() call starts a fresh SplitIterator over the same shared source.
 */
package unnamed;

import java.util.Iterator;

public final class ChildIterable implements Iterable {
   public final LazyIterable source;

   public ChildIterable(LazyIterable source) {
      super();
      this.source = source;
   }

   @Override
   public final Iterator iterator() {
      return new SplitIterator(this.source);
   }
}
