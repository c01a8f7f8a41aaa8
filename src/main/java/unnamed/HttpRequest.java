/*
 * Holds a request's URL, method, headers, body and tags. header looks a value up in the headers by
 * name. newBuilder copies the URL, method, headers and tags into a fresh AuthRepository acting as
 * a builder.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An immutable HTTP request.
 */
public final class HttpRequest {
    public final HttpUrl url;
    public final String method;
    public final Headers headers;
    public final Object body;
    public final Map tags;

    public HttpRequest(HttpUrl url, String method, Headers headers, Object body, Map tags) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.tags = tags;
    }

    public String header(String name) {
        // Delegates to Headers.get.
        return headers.get(name);
    }

    /**
     * A request builder (AuthRepository's builder role) holding this request's values.
     */
    public AuthRepository newBuilder() {
        AuthRepository builder = new AuthRepository();
        builder.api = url;
        builder.store = method;
        builder.executor = headers.newBuilder();
        // The tags go into a new LinkedHashMap, so changing the builder's map leaves this
        // request's map as it was.
        builder.mainHandler = new LinkedHashMap(tags);
        return builder;
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", url=" + url + "}";
    }
}
