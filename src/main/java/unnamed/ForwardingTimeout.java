/*
 * Sends every Timeout operation to whatever delegate holds when the call is made, so assigning a
 * new delegate redirects all later calls. Every method dereferences delegate, so it must be set
 * before the first call.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Passes every call to delegate, which may be replaced.
 */
public final class ForwardingTimeout extends Timeout {
    public Timeout delegate;

    @Override
    public Timeout timeout(long timeout, TimeUnit unit) {
        return delegate.timeout(timeout, unit);
    }

    @Override
    public long timeoutNanos() {
        return delegate.timeoutNanos();
    }

    @Override
    public Timeout deadline(long deadlineNanoTime) {
        return delegate.deadline(deadlineNanoTime);
    }

    @Override
    public void clearDeadline() {
        delegate.clearDeadline();
    }

    @Override
    public void throwIfReached() {
        delegate.throwIfReached();
    }
}
