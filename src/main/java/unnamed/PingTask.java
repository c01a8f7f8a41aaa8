package unnamed;

/**
 * Repeating task of an EventSocket: pings it and runs again after its ping interval.
 */
public final class PingTask extends NamedTask {
    public final EventSocket event;

    public PingTask(EventSocket event, String name) {
        super(name, true);
        this.event = event;
    }

    @Override
    public long computeDelay() {
        event.writePingFrame();
        return event.pingIntervalMillis * 1000000L;
    }
}
