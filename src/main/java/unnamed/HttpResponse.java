/*
 * Immutable record of one HTTP response. It holds the request it answers, the protocol, status,
 * headers, an optional body and TLS handshake, the network, cache and prior responses it came
 * from, and the send and receive timestamps. close releases the body. newBuilder seeds a mutable
 * builder with every field so that a modified response can be built from this one.
 */
package unnamed;

import java.io.Closeable;

public final class HttpResponse implements Closeable {
    public final HttpRequest request;
    public final HttpProtocol protocol;
    public final String message;
    public final int code;
    public final TlsHandshake handshake;
    public final Headers headers;
    public final SourceHandle body;
    public final HttpResponse networkResponse;
    public final HttpResponse cacheResponse;
    public final HttpResponse priorResponse;
    public final long sentRequestAtMillis;
    public final long receivedResponseAtMillis;
    public final ExchangeRecord exchange;

    public HttpResponse(HttpRequest request, HttpProtocol protocol, String message, int code, TlsHandshake handshake, Headers headers, SourceHandle body, HttpResponse networkResponse, HttpResponse cacheResponse, HttpResponse priorResponse, long sentRequestAtMillis, long receivedResponseAtMillis, ExchangeRecord exchange) {
        // These getClass() calls act as null checks. A null request, protocol or message throws
        // NullPointerException before any field is set, while the other references may be null.
        request.getClass();
        protocol.getClass();
        message.getClass();
        this.request = request;
        this.protocol = protocol;
        this.message = message;
        this.code = code;
        this.handshake = handshake;
        this.headers = headers;
        this.body = body;
        this.networkResponse = networkResponse;
        this.cacheResponse = cacheResponse;
        this.priorResponse = priorResponse;
        this.sentRequestAtMillis = sentRequestAtMillis;
        this.receivedResponseAtMillis = receivedResponseAtMillis;
        this.exchange = exchange;
    }

    /**
     * Looks the name up in the response's headers and returns null when it is absent.
     */
    public static String header(HttpResponse response, String name) {
        response.getClass();
        String value = response.headers.get(name);
        if (value != null) {
            return value;
        }
        return null;
    }

    @Override
    public final void close() {
        SourceHandle sourceHandle = this.body;
        if (sourceHandle != null) {
            sourceHandle.close();
        } else {
            Failures.throwStateMessage("response is not eligible for a body and must not be closed");
        }
    }

    public final HttpResponseBuilder newBuilder() {
        HttpResponseBuilder httpResponseBuilder = new HttpResponseBuilder(0);
        httpResponseBuilder.request = this.request;
        httpResponseBuilder.protocol = this.protocol;
        httpResponseBuilder.code = this.code;
        httpResponseBuilder.message = this.message;
        httpResponseBuilder.handshake = this.handshake;
        // Headers are passed as a builder from headers.newBuilder(). The body, handshake and
        // linked responses are handed over as the same references.
        httpResponseBuilder.headers = this.headers.newBuilder();
        httpResponseBuilder.body = this.body;
        httpResponseBuilder.networkResponse = this.networkResponse;
        httpResponseBuilder.cacheResponse = this.cacheResponse;
        httpResponseBuilder.priorResponse = this.priorResponse;
        httpResponseBuilder.sentRequestAtMillis = this.sentRequestAtMillis;
        httpResponseBuilder.receivedResponseAtMillis = this.receivedResponseAtMillis;
        httpResponseBuilder.exchange = this.exchange;
        return httpResponseBuilder;
    }

    @Override
    public final String toString() {
        // Headers and body are left out of the text, and the URL is taken from the request.
        return "Response{protocol=" + this.protocol + ", code=" + this.code + ", message=" + this.message + ", url=" + this.request.url + "}";
    }
}
