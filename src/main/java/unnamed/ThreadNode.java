package unnamed;

public final class ThreadNode {
    /**
     * Built with the marker constructor, so no owner thread is recorded.
     */
    public static final ThreadNode EMPTY = new ThreadNode(0);
    public volatile Thread owner;
    public volatile ThreadNode next;

    /**
     * Records the creating thread as owner.
     */
    public ThreadNode() {
        AtomicHelperHolder.atomicHelper.putThread(this, Thread.currentThread());
    }

    // Creates a node without registering the current thread.
    public ThreadNode(int marker) {
    }
}
