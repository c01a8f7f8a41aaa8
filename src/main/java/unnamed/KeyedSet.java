package unnamed;

import java.util.ArrayList;
import java.util.Set;

/**
 * Value holder: equality and hash depend on both elements and extra. extra may be null.
 */
public final class KeyedSet {
   public final Set elements;
   public final StoreUtils extra;
   public static final KeyedSet EMPTY;

   public KeyedSet(Set elements, StoreUtils extra) {
      super();
      this.elements = elements;
      this.extra = extra;
   }

   @Override
   public final boolean equals(Object other) {
      return other instanceof KeyedSet && ((KeyedSet)other).elements.equals(this.elements) && Checks.areEqual(((KeyedSet)other).extra, this.extra);
   }

   @Override
   public final int hashCode() {
      // Overflow wraps silently, which is harmless for a hash. This stays consistent with equals,
      // because null extra adds 0.
      int result = ((this.elements.hashCode() + 1517) * 41);
      StoreUtils extra = this.extra;
      int hashCode1 = ((extra != null ? extra.hashCode() : 0) + result);
      return hashCode1;
   }

   static {
      ArrayList list = new ArrayList();
      // Shared empty instance: an empty element set and no extra.
      EMPTY = new KeyedSet(CollectionUtils.toSet(list), null);
   }
}
