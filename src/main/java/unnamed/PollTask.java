package unnamed;

/** Kind 0: runs a queued one-click login poll on the main thread. */
public final class PollTask implements Runnable {
    public final int kind;
    public final ValueProvider provider;

    public PollTask(int kind, ValueProvider provider) {
        this.kind = kind;
        this.provider = provider;
    }

    @Override
    public final void run() {
        provider.get();
    }
}
