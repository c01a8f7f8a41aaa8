/*
 * Implements ApkInstaller's compare-and-set and ordered-write operations on BaseTask and
 * ThreadNode fields, using the five field updaters given to the constructor. Each cas method
 * retries compareAndSet while the field still holds the expected reference. So it returns false
 * only after the field is seen holding a different reference. The put methods write with lazySet.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** Atomic operations backed by {@link AtomicReferenceFieldUpdater}s. */
public final class UpdaterAtomicHelper extends ApkInstaller {

    public final AtomicReferenceFieldUpdater<ThreadNode, Thread> threadUpdater;
    public final AtomicReferenceFieldUpdater<ThreadNode, ThreadNode> nextUpdater;
    public final AtomicReferenceFieldUpdater<BaseTask, ThreadNode> listenersUpdater;
    public final AtomicReferenceFieldUpdater<BaseTask, Waiter> waitersUpdater;
    public final AtomicReferenceFieldUpdater<BaseTask, Object> valueUpdater;

    public UpdaterAtomicHelper(
            AtomicReferenceFieldUpdater<ThreadNode, Thread> threadUpdater,
            AtomicReferenceFieldUpdater<ThreadNode, ThreadNode> nextUpdater,
            AtomicReferenceFieldUpdater<BaseTask, ThreadNode> listenersUpdater,
            AtomicReferenceFieldUpdater<BaseTask, Waiter> waitersUpdater,
            AtomicReferenceFieldUpdater<BaseTask, Object> valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.listenersUpdater = listenersUpdater;
        this.waitersUpdater = waitersUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final boolean casWaiters(BaseTask future, Waiter expect) {
        // The target is always Waiter.TOMBSTONE rather than a caller-given value. The loop repeats
        // while the field still equals expect by reference (==).
        do {
            if (waitersUpdater.compareAndSet(future, expect, Waiter.TOMBSTONE)) {
                return true;
            }
        } while (waitersUpdater.get(future) == expect);
        return false;
    }

    @Override
    public final boolean casValue(BaseTask future, Object expect, Object update) {
        do {
            if (valueUpdater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (valueUpdater.get(future) == expect);
        return false;
    }

    @Override
    public final boolean casListeners(BaseTask future, ThreadNode expect, ThreadNode update) {
        do {
            if (listenersUpdater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (listenersUpdater.get(future) == expect);
        return false;
    }

    @Override
    public final void putNext(ThreadNode node, ThreadNode update) {
        // lazySet is an ordered write without a full fence, so other threads may see the new link
        // only later.
        nextUpdater.lazySet(node, update);
    }

    @Override
    public final void putThread(ThreadNode node, Thread thread) {
        threadUpdater.lazySet(node, thread);
    }
}
