/*
 * Callback taking a result value together with its integer index.
 */
package unnamed;

public interface IndexedCallback {
   void onResult(int index, Object value);
}
