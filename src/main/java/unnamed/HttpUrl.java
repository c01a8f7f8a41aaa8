package unnamed;

import java.net.URI;

/**
 * An http or https URL: scheme, lower-case host, port (the scheme's default when none is given),
 * path and optional query.
 */
public final class HttpUrl {
    public final String scheme;
    public final String host;
    public final int port;
    public final String encodedPath;
    public final String encodedQuery;

    public HttpUrl(String scheme, String host, int port, String encodedPath, String encodedQuery) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.encodedPath = encodedPath;
        this.encodedQuery = encodedQuery;
    }

    public static int defaultPort(String scheme) {
        return scheme.equals("https") ? 443 : scheme.equals("http") ? 80 : -1;
    }

    public boolean isHttps() {
        return scheme.equals("https");
    }

    /**
     * Path and query as sent in a request line.
     */
    public String target() {
        return encodedQuery == null ? encodedPath : encodedPath + '?' + encodedQuery;
    }

    public String hostHeader() {
        String h = host.indexOf(':') != -1 ? '[' + host + ']' : host;
        return port == defaultPort(scheme) ? h : h + ':' + port;
    }

    public URI toUri() {
        return URI.create(toString());
    }

    /**
     * The URL without path and query, followed by "/...".
     */
    public String redact() {
        return scheme + "://" + hostHeader() + "/...";
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HttpUrl && other.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return scheme + "://" + hostHeader() + target();
    }
}
