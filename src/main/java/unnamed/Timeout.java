package unnamed;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

/**
 * A timeout (the most time one operation may wait) and a deadline (a point in time after which
 * nothing more may be waited for). Zero timeout and no deadline mean wait forever.
 */
public class Timeout {
    public static final Timeout UNSET = new NoOpTimeout();
    public boolean hasDeadline;
    public long deadlineNanoTime;
    public long timeoutNanos;

    public Timeout timeout(long timeout, TimeUnit unit) {
        if (timeout < 0L) {
            Failures.throwLongArgumentError("timeout < 0: ", timeout);
        }
        this.timeoutNanos = unit.toNanos(timeout);
        return this;
    }

    public long timeoutNanos() {
        return timeoutNanos;
    }

    /**
     * Sets the deadline as a System.nanoTime() value.
     */
    public Timeout deadline(long deadlineNanoTime) {
        this.hasDeadline = true;
        this.deadlineNanoTime = deadlineNanoTime;
        return this;
    }

    public void clearDeadline() {
        this.hasDeadline = false;
    }

    /**
     * Throws InterruptedIOException, undeclared, if the thread is interrupted or the deadline has
     * passed.
     */
    public void throwIfReached() {
        if (Thread.currentThread().isInterrupted()) {
            throw Timeout.<RuntimeException>sneaky(new InterruptedIOException("interrupted"));
        }
        if (hasDeadline && deadlineNanoTime - System.nanoTime() <= 0L) {
            throw Timeout.<RuntimeException>sneaky(new InterruptedIOException("deadline reached"));
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
