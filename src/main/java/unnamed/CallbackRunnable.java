package unnamed;

/** Kind 1: reports a finished local logout to its holder on the main thread. */
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public CallbackRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        new DispatchRunnable(target, Unit.INSTANCE, 2).run();
    }
}
