/*
 * Named task with two modes over one EventSocket. Kind 0 is named after the socket with " writer"
 * appended and writes once per run. It returns 0 while writeOnce reports true, and returns -1 when
 * writeOnce reports false or throws an IOException, which fails the socket. Kind 1 cancels the
 * socket's call and returns -1.
 */
package unnamed;

import java.io.IOException;

public final class WebSocketTask extends NamedTask {
    public final int kind;
    public final EventSocket sink;

    public WebSocketTask(String name, EventSocket event) {
        super(name, true);
        this.kind = 1;
        this.sink = event;
    }

    public WebSocketTask(EventSocket event) {
        super(event.name + " writer", true);
        this.kind = 0;
        this.sink = event;
    }

    @Override
    public final long computeDelay() {
        switch (this.kind) {
            case 0:
                try {
                    if (this.sink.writeOnce()) {
                        return 0L;
                    }
                } catch (IOException e) {
                    // The IOException is handed to failWebSocket, after which the task returns -1,
                    // just as when writeOnce reports false.
                    this.sink.failWebSocket(e);
                }
                return -1L;
            default:
                this.sink.call.cancel();
                return -1L;
        }
    }
}
