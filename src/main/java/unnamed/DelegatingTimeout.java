/*
 * An AsyncTimeout whose timeout callback cancels the wrapped ActiveCall, binding one call to one
 * timer.
 */
package unnamed;

public final class DelegatingTimeout extends AsyncTimeout {
  public final ActiveCall delegate;

  public DelegatingTimeout(ActiveCall delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void timedOut() {
    this.delegate.cancel();
  }
}
