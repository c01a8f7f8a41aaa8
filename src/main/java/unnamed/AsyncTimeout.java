/*
 * Runs timedOut() on a shared daemon watchdog thread when an entered timeout is not exited in
 * time. Entered instances sit in a singly linked list behind a sentinel head, sorted by expiry.
 * One static lock and condition guard the list. enter inserts a node and may signal the watchdog,
 * exit removes it, and the watchdog takes expired nodes through StoreUtils.awaitTimeout. Each
 * enter must be matched by one exit on the same instance.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Timeout enforced by a watchdog thread: entered timeouts wait in a list sorted by deadline, and
 * timedOut() runs on the watchdog when one expires before exit().
 */
public class AsyncTimeout extends Timeout {
    public static final long TIMEOUT_MILLIS = 60000L;
    public static final long TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(TIMEOUT_MILLIS);
    public static final ReentrantLock lock = new ReentrantLock();
    public static final Condition condition = lock.newCondition();
    public static AsyncTimeout head;
    public boolean inQueue;
    public AsyncTimeout next;
    public long timeoutAt;

    public final void enter() {
        long timeoutNanos = timeoutNanos();
        boolean hasDeadline = this.hasDeadline;
        // With neither a timeout nor a deadline there is nothing to enforce, so the node never
        // joins the list.
        if (timeoutNanos == 0L && !hasDeadline) {
            return;
        }
        lock.lock();
        try {
            if (inQueue) {
                throw new IllegalStateException("Unbalanced enter/exit");
            }
            inQueue = true;
            if (head == null) {
                // The first entry creates the sentinel head and starts the watchdog thread.
                head = new AsyncTimeout();
                Thread watchdog = new Thread(AsyncTimeout::watchdog, "Timeout Watchdog");
                watchdog.setDaemon(true);
                watchdog.start();
            }
            long now = System.nanoTime();
            if (timeoutNanos != 0L && hasDeadline) {
                // Takes the earlier of the two limits. For example, a 5 s timeout with a deadline
                // 3 s away gives now + 3 s.
                timeoutAt = now + Math.min(timeoutNanos, deadlineNanoTime - now);
            } else if (timeoutNanos != 0L) {
                timeoutAt = now + timeoutNanos;
            } else {
                timeoutAt = deadlineNanoTime;
            }
            AsyncTimeout prev = head;
            // Differences from now are compared so the order holds even if nanoTime wraps around.
            // A node with an equal expiry goes after the existing ones.
            while (prev.next != null && prev.next.timeoutAt - now <= timeoutAt - now) {
                prev = prev.next;
            }
            next = prev.next;
            prev.next = this;
            // Only a new front node changes the earliest expiry the watchdog is waiting for, so
            // only then is it woken.
            if (prev == head) {
                condition.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true if the timeout fired before this call.
     */
    public final boolean exit() {
        lock.lock();
        try {
            if (!inQueue) {
                return false;
            }
            inQueue = false;
            for (AsyncTimeout prev = head; prev != null; prev = prev.next) {
                if (prev.next == this) {
                    prev.next = next;
                    next = null;
                    return false;
                }
            }
            // When the node is absent from the list, the watchdog has already taken it, so the
            // timeout fired.
            return true;
        } finally {
            lock.unlock();
        }
    }

    public void timedOut() {
    }

    static void watchdog() {
        while (true) {
            AsyncTimeout expired;
            lock.lock();
            try {
                expired = StoreUtils.awaitTimeout();
                // Receiving the sentinel back ends the thread and clears head, so the next enter
                // starts a fresh watchdog.
                if (expired == head) {
                    head = null;
                    return;
                }
            } catch (InterruptedException ignored) {
                expired = null;
            } finally {
                lock.unlock();
            }
            if (expired != null) {
                // timedOut runs after the lock is released, so it never holds up enter or exit.
                expired.timedOut();
            }
        }
    }
}
