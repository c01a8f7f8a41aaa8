package unnamed;

import java.net.SocketTimeoutException;

/**
 * The call, connection and codec of one response.
 */
public final class ExchangeRecord {
    public final ActiveCall call;
    public final RealConnection connection;
    public final Exchange codec;

    public ExchangeRecord(ActiveCall call, RealConnection connection, Exchange codec) {
        this.call = call;
        this.connection = connection;
        this.codec = codec;
    }

    /**
     * Ends the call's timeout and hands the upgraded connection over as a WebSocket's streams.
     */
    public RealConnection newWebSocketStreams() throws SocketTimeoutException {
        call.timeout.exit();
        return connection.newWebSocketStreams();
    }
}
