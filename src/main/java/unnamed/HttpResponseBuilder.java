/*
 * Mutable holder filled field by field before build() creates an HttpResponse.
 * Exchange.readResponseHeaders sets the protocol, code, message and headers, and the caller must
 * still set request. build() rejects a missing code, request, protocol or message; the other parts
 * may stay null.
 */
package unnamed;

/**
 * Collects the parts of an HttpResponse; the code starts at -1 and must be set before build().
 */
public final class HttpResponseBuilder {
    public final int kind;
    public HttpRequest request;
    public HttpProtocol protocol;
    public int code;
    public String message;
    public TlsHandshake handshake;
    public HeadersBuilder headers;
    public SourceHandle body;
    public HttpResponse networkResponse;
    public HttpResponse cacheResponse;
    public HttpResponse priorResponse;
    public long sentRequestAtMillis;
    public long receivedResponseAtMillis;
    public ExchangeRecord exchange;

    public HttpResponseBuilder(int kind) {
        this.kind = kind;
        // -1 marks the code as unset, so build() fails unless a code of 0 or more is assigned.
        this.code = -1;
        // Headers start empty in their own builder, and parsed headers can replace it.
        this.headers = new HeadersBuilder(1);
    }

    public HttpResponse build() {
        // The checks run in this order and the first one that fails throws.
        if (code < 0) {
            throw new IllegalStateException("code < 0: " + code);
        }
        if (request == null) {
            throw new IllegalStateException("request == null");
        }
        if (protocol == null) {
            throw new IllegalStateException("protocol == null");
        }
        if (message == null) {
            throw new IllegalStateException("message == null");
        }
        // The headers builder is turned into headers only now, so edits made to it before build()
        // are included.
        return new HttpResponse(request, protocol, message, code, handshake, headers.build(), body, networkResponse, cacheResponse, priorResponse, sentRequestAtMillis, receivedResponseAtMillis, exchange);
    }
}
