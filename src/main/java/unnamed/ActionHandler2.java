package unnamed;

public abstract class ActionHandler2 {
    public static final DefaultActionHandler DEFAULT = new DefaultActionHandler();

    public void onEvent(HandlerEvent event, EventSink sink) {
        // Only forces a NullPointerException when sink is null; otherwise does nothing.
        sink.getClass();
    }

    public abstract void process(EventBatch events);
}
