/*
 * Timeout with no effect: timeout and deadline ignore their values and return this instance, and
 * clearDeadline does nothing.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class NoOpTimeout extends Timeout {

    @Override
    public final Timeout timeout(long timeout, TimeUnit timeUnit) {
        timeUnit.getClass();
        return this;
    }

    @Override
    public final Timeout deadline(long deadline) {
        return this;
    }

    @Override
    public final void clearDeadline() {
    }
}
