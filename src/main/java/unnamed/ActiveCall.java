/*
 * Tries the routes from RouteSelector in order and hands the first connection that succeeds to
 * exchange. Each failed connect is cancelled and its IOException kept: the first becomes the
 * thrown error and later ones are added as suppressed. cancel may run on another thread, so
 * canceled and connection are volatile. getResponse checks the flag before and after every
 * connect, and cancel closes whichever connection is current. exchange writes the request, reads
 * the response head and wraps the body.
 */
package unnamed;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One HTTP/1.1 call: connects over the first route that works, sends the request and reads the
 * response head. Cancelling closes the socket, which also ends a WebSocket on it.
 */
public final class ActiveCall {
    public final HttpClient client;
    public final HttpRequest request;
    public final AtomicBoolean executed;
    /**
     * A DelegatingTimeout for this call; fail exits it.
     */
    public final AsyncTimeout timeout;
    public Object callStackTrace;
    public volatile boolean canceled;
    /**
     * The connection currently being tried or used, written by getResponse and read by cancel.
     */
    public volatile RealConnection connection;

    public ActiveCall(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
        this.executed = new AtomicBoolean();
        this.timeout = new DelegatingTimeout(this);
    }

    public HttpResponse getResponse() throws IOException {
        ConnectionAddress address = new ConnectionAddress(request.url, client);
        RouteSelector routeSelector = new RouteSelector(address, client.routeDatabase, this);
        IOException firstFailure = null;
        while (routeSelector.hasNextRoute()) {
            List routes = routeSelector.next();
            for (Object route : routes) {
                if (canceled) {
                    throw new IOException("Canceled");
                }
                RealConnection realConnection = new RealConnection((Route) route);
                // Published before connect, so a concurrent cancel can close a socket that is
                // still connecting.
                this.connection = realConnection;
                try {
                    realConnection.connect(client.connectTimeout, client.readTimeout);
                } catch (IOException e) {
                    // The failed connection is closed before the next route is tried.
                    realConnection.cancel();
                    if (firstFailure == null) {
                        firstFailure = e;
                    } else {
                        // With three failing routes, the first exception is thrown and carries the
                        // other two as suppressed.
                        Checks.addSuppressed(firstFailure, e);
                    }
                    continue;
                }
                // Catches a cancel that arrived while connect was succeeding; the new connection
                // is closed instead of used.
                if (canceled) {
                    realConnection.cancel();
                    throw new IOException("Canceled");
                }
                return exchange(realConnection);
            }
        }
        // With no routes at all, the error names the redacted URL.
        throw firstFailure != null ? firstFailure : new IOException("No route to " + request.url.redact());
    }

    /**
     * Sends the request with a Host header and reads the response. A 101 response gets an empty
     * body; any other a body of its Content-Length.
     */
    public HttpResponse exchange(RealConnection realConnection) throws IOException {
        Exchange codec = new Exchange(realConnection);
        HeadersBuilder headers = request.headers.newBuilder();
        // A caller's own Host header is kept; otherwise the name and value are appended as a pair
        // to namesAndValues.
        if (request.header("Host") == null) {
            headers.namesAndValues.add("Host");
            headers.namesAndValues.add(request.url.hostHeader());
        }
        long sentRequestAtMillis = System.currentTimeMillis();
        // Writes the request line as method, space, target and " HTTP/1.1", for example "GET"
        // followed by the URL's target.
        codec.writeRequest(headers.build(), request.method + ' ' + request.url.target() + " HTTP/1.1");
        HttpResponseBuilder builder = codec.readResponseHeaders();
        builder.request = request;
        builder.handshake = realConnection.handshake;
        builder.sentRequestAtMillis = sentRequestAtMillis;
        builder.receivedResponseAtMillis = System.currentTimeMillis();
        builder.exchange = new ExchangeRecord(this, realConnection, codec);
        // A 101 response gets an empty body, and the connection stays available to the caller, for
        // example for a WebSocket.
        if (builder.code == 101) {
            builder.body = new SourceHandle(0L, new Buffer(), 1);
        } else {
            String contentLength = builder.headers.build().get("Content-Length");
            // Leading and trailing spaces are trimmed, so " 42 " gives 42; without the header the
            // length is 0, and a non-numeric value throws NumberFormatException.
            long length = contentLength != null ? Long.parseLong(contentLength.trim()) : 0L;
            codec.status = 5;
            builder.body = new SourceHandle(length, new RealBufferedSource(new FixedLengthSource(codec, length)), 0);
        }
        return builder.build();
    }

    public void cancel() {
        canceled = true;
        RealConnection realConnection = this.connection;
        if (realConnection != null) {
            realConnection.cancel();
        }
    }

    /**
     * Ends a call that will make no exchange: its connection, if any, takes no new one.
     */
    public void fail(IOException e) {
        // The timeout is exited before the connection is marked.
        timeout.exit();
        RealConnection realConnection = this.connection;
        if (realConnection != null) {
            realConnection.noNewExchanges();
        }
    }

    public static String describe(ActiveCall call) {
        // A cancelled call reads "canceled call to" followed by the redacted URL.
        return (call.canceled ? "canceled " : "") + "call to " + call.request.url.redact();
    }
}
