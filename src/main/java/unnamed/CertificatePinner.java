package unnamed;

import java.util.ArrayList;
import java.util.Set;

/**
 * Value holder: equality and hash depend on both pins and certificateChainCleaner. certificateChainCleaner may be null.
 */
public final class CertificatePinner {
   public final Set pins;
   public final StoreUtils certificateChainCleaner;
   public static final CertificatePinner EMPTY;

   public CertificatePinner(Set pins, StoreUtils certificateChainCleaner) {
      super();
      this.pins = pins;
      this.certificateChainCleaner = certificateChainCleaner;
   }

   @Override
   public final boolean equals(Object other) {
      return other instanceof CertificatePinner && ((CertificatePinner)other).pins.equals(this.pins) && Checks.areEqual(((CertificatePinner)other).certificateChainCleaner, this.certificateChainCleaner);
   }

   @Override
   public final int hashCode() {
      // Overflow wraps silently, which is harmless for a hash. This stays consistent with equals,
      // because null certificateChainCleaner adds 0.
      int result = ((this.pins.hashCode() + 1517) * 41);
      StoreUtils certificateChainCleaner = this.certificateChainCleaner;
      int hashCode1 = ((certificateChainCleaner != null ? certificateChainCleaner.hashCode() : 0) + result);
      return hashCode1;
   }

   static {
      ArrayList list = new ArrayList();
      // Shared empty instance: an empty element set and no certificateChainCleaner.
      EMPTY = new CertificatePinner(CollectionUtils.toSet(list), null);
   }
}
