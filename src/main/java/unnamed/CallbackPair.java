package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * Two roles. As the listener of an EventSocket, delegate is the Action run for every text message and
 * second the Function1 told when the socket closed or failed. As the callback of the upgrade
 * call, delegate is the EventSocket and second its request.
 */
public final class CallbackPair {
    public static final String ACCEPT_MAGIC = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    public final Object delegate;
    public final Object second;

    public CallbackPair(Object delegate, Object second) {
        this.delegate = delegate;
        this.second = second;
    }

    /**
     * Checks the upgrade response and, when it is valid, runs the socket's reader on this thread
     * until the socket closes or fails.
     */
    public void onResponse(ActiveCall call, HttpResponse response) throws IOException {
        EventSocket event = (EventSocket) delegate;
        ExchangeRecord exchange = response.exchange;
        try {
            if (response.code != 101) {
                throw new ProtocolException("Expected HTTP 101 response but was '" + response.code + " " + response.message + "'");
            }
            String headerConnection = HttpResponse.header(response, "Connection");
            if (!"Upgrade".equalsIgnoreCase(headerConnection)) {
                throw new ProtocolException("Expected 'Connection' header value 'Upgrade' but was '" + headerConnection + "'");
            }
            String headerUpgrade = HttpResponse.header(response, "Upgrade");
            if (!"websocket".equalsIgnoreCase(headerUpgrade)) {
                throw new ProtocolException("Expected 'Upgrade' header value 'websocket' but was '" + headerUpgrade + "'");
            }
            String headerAccept = HttpResponse.header(response, "Sec-WebSocket-Accept");
            String acceptExpected = SyncProtection.toByteString(event.key + ACCEPT_MAGIC).sha1().base64();
            if (!acceptExpected.equals(headerAccept)) {
                throw new ProtocolException("Expected 'Sec-WebSocket-Accept' header value '" + acceptExpected + "' but was '" + headerAccept + "'");
            }
            if (exchange == null) {
                throw new ProtocolException("Web Socket exchange missing: bad interceptor?");
            }
        } catch (IOException e) {
            event.failWebSocket(e);
            IoUtils.closeQuietly(response);
            if (exchange != null) {
                exchange.connection.cancel();
            }
            return;
        }
        RealConnection streams = exchange.newWebSocketStreams();
        try {
            event.initReaderAndWriter(IoUtils.clientName + " WebSocket " + ((HttpRequest) second).url.redact(), streams);
            // No extension is supported, so an accepted one closes the socket.
            if (!StringUtils.isBlank(HttpResponse.header(response, "Sec-WebSocket-Extensions"))) {
                event.close(1010, "unexpected Sec-WebSocket-Extensions in response header");
            }
            event.loopReader();
        } catch (Exception e) {
            event.failWebSocket(e);
        }
    }

    /**
     * Any text message means the state behind the socket changed.
     */
    public void onMessage(EventSocket event, String text) {
        ((Action) delegate).get();
    }

    /**
     * The server started closing, so the close is answered.
     */
    public void onClosing(EventSocket event, int code, String reason) {
        event.close(1000, null);
    }

    public void onClosed(EventSocket event, int code, String reason) {
        ((Function1) second).invoke(event);
    }

    public void onFailure(EventSocket event, Throwable t) {
        ((Function1) second).invoke(event);
    }
}
