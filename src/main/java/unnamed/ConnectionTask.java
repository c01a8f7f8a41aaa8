package unnamed;

/**
 * Repeating task of a connection. Kind 0 pings an Event and runs again after its ping interval.
 */
public final class ConnectionTask extends NamedTask {
    public final int kind;
    public final Object target;

    public ConnectionTask(int kind, Object target, String name) {
        super(name, true);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public long computeDelay() {
        Event event = (Event) target;
        event.writePingFrame();
        return event.pingIntervalMillis * 1000000L;
    }
}
