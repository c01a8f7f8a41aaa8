/*
 * Builder that parse fills from one absolute URL string and build turns into an HttpUrl; build
 * throws IllegalStateException until parse has set scheme and host. The fields hold the lowercased
 * scheme and host, the port or -1 when none was given, the raw path and the raw query.
 */
package unnamed;

import java.util.Locale;

/**
 * Parses an absolute http(s) URL: scheme, host (name, IPv4 literal or bracketed IPv6), optional
 * port, path and query. The fragment and any user info are dropped. Bad input throws
 * IllegalArgumentException.
 */
public final class UrlBuilder {
    public String scheme;
    public String host;
    public int port = -1;
    public String encodedPath = "/";
    public String encodedQuery;

    public UrlBuilder parse(HttpUrl base, String input) {
        // Only input is read, and it is trimmed first so surrounding whitespace is ignored.
        String url = input.trim();
        int colon = url.indexOf(':');
        // No colon, or a colon at index 0, means there is no scheme; for example "//host/x" fails
        // here.
        if (colon <= 0) {
            throw new IllegalArgumentException("Expected URL scheme 'http' or 'https' but no scheme was found for " + input);
        }
        String scheme = url.substring(0, colon).toLowerCase(Locale.US);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            throw new IllegalArgumentException("Expected URL scheme 'http' or 'https' but was '" + scheme + "'");
        }
        this.scheme = scheme;
        String rest = url.substring(colon + 1);
        // The fragment is cut before the "//" check and the authority scan, so a '#' anywhere
        // after the scheme never reaches the host or path.
        int hash = rest.indexOf('#');
        if (hash != -1) {
            rest = rest.substring(0, hash);
        }
        if (!rest.startsWith("//")) {
            throw new IllegalArgumentException("Invalid URL: " + input);
        }
        rest = rest.substring(2);
        int authorityEnd = rest.length();
        // The authority ends at the first '/', '?' or backslash; a backslash is accepted as a
        // separator and later turned into '/' in the path.
        for (int i = 0; i < rest.length(); i++) {
            char c = rest.charAt(i);
            if (c == '/' || c == '?' || c == '\\') {
                authorityEnd = i;
                break;
            }
        }
        String authority = rest.substring(0, authorityEnd);
        // Everything up to the last '@' is user info and is discarded; with no '@', lastIndexOf
        // gives -1 and the whole authority is kept.
        authority = authority.substring(authority.lastIndexOf('@') + 1);
        String tail = rest.substring(authorityEnd);
        int portColon = authority.lastIndexOf(':');
        // The last colon counts as a port separator only if it comes after any ']', so colons
        // inside a bracketed IPv6 literal are left alone. Example: "[::1]:8080" gives port 8080,
        // while in "[::1]" the last colon is at 3 and ']' at 4, so the port stays -1. A trailing
        // "host:" fails to parse and is rejected.
        if (portColon != -1 && authority.indexOf(']') < portColon) {
            try {
                this.port = Integer.parseInt(authority.substring(portColon + 1));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid URL port: \"" + authority.substring(portColon + 1) + '"');
            }
            if (port <= 0 || port > 65535) {
                throw new IllegalArgumentException("Invalid URL port: \"" + port + '"');
            }
            authority = authority.substring(0, portColon);
        }
        if (authority.startsWith("[") && authority.endsWith("]")) {
            authority = authority.substring(1, authority.length() - 1);
        }
        String host = authority.toLowerCase(Locale.US);
        // Only emptiness, spaces and '%' are checked here; other characters in the host pass
        // through.
        if (host.isEmpty() || host.indexOf(' ') != -1 || host.indexOf('%') != -1) {
            throw new IllegalArgumentException("Invalid URL host: \"" + authority + '"');
        }
        this.host = host;
        int question = tail.indexOf('?');
        String path = question == -1 ? tail : tail.substring(0, question);
        this.encodedQuery = question == -1 ? null : tail.substring(question + 1);
        this.encodedPath = path.isEmpty() ? "/" : path.replace('\\', '/');
        return this;
    }

    public HttpUrl build() {
        if (scheme == null) {
            throw new IllegalStateException("scheme == null");
        }
        if (host == null) {
            throw new IllegalStateException("host == null");
        }
        // A port still at -1 is replaced by HttpUrl.defaultPort for the scheme.
        return new HttpUrl(scheme, host, port != -1 ? port : HttpUrl.defaultPort(scheme), encodedPath, encodedQuery);
    }
}
