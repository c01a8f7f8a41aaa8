/*
 * Supplies a List either directly for kind 0 or, for any other kind, by calling the wrapped
 * ValueProvider.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

@SuppressWarnings("unchecked")
public final class ListSupplier extends Computation implements ValueProvider {
  public final int kind;

  public final Object value;

  public ListSupplier(int kind, Object value) {
    this.kind = kind;
    this.value = value;
  }

  @Override
  public Object get() {
    List result;
    switch (kind) {
      default:
        try {
          result = (List) ((ValueProvider) value).get();
        } catch (Exception error) {
          // get() does not declare SSLPeerUnverifiedException, so it is caught here and everything else rethrown
          if (!(error instanceof SSLPeerUnverifiedException)) {
            throw error;
          }
          // An unverified peer yields the empty list instead of an error.
          result = EmptyLists.EMPTY;
        }
        break;

      case 0:
        // Kind 0 returns the stored value cast to List, without calling anything.
        result = (List) value;
        break;

    }
    return result;
  }

}
