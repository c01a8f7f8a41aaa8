/*
 * Sends one request head on a connection and then parses the response head from that connection's
 * byte source. writeRequest must run first and moves status from 0 to 1. readResponseHeaders
 * accepts only 1 or 3, skips 100 interim responses and ends at 4. Any other status makes either
 * method throw IllegalStateException, so a second request on the same object fails.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes one HTTP/1.1 request on a connection and reads its response head. status follows the
 * exchange: 0 idle, 1 request written, 3 reading the response head, 4 response head read, 5
 * reading the body, 6 closed.
 */
public final class Exchange {
    public final RealConnection realConnection;
    public final ByteSource source;
    public int status;

    public Exchange(RealConnection connection) {
        this.realConnection = connection;
        this.source = connection.source;
    }

    public void writeRequest(Headers headers, String requestLine) throws IOException {
        if (status != 0) {
            throw new IllegalStateException("state: " + status);
        }
        // The head is the request line, one "name: value" line per header and an empty line, each
        // ended by CRLF, e.g. "GET / HTTP/1.1\r\nHost: a\r\n\r\n".
        StringBuilder out = new StringBuilder(requestLine).append("\r\n");
        for (int i = 0; i < headers.size(); i++) {
            out.append(headers.name(i)).append(": ").append(headers.value(i)).append("\r\n");
        }
        out.append("\r\n");
        OutputStream sink = realConnection.sink;
        sink.write(out.toString().getBytes(StandardCharsets.UTF_8));
        // The flush pushes the head out before the caller waits for a response.
        sink.flush();
        status = 1;
    }

    /**
     * Reads the status line and headers, skipping 100 Continue responses.
     */
    public HttpResponseBuilder readResponseHeaders() throws IOException {
        if (status != 1 && status != 3) {
            throw new IllegalStateException("state: " + status);
        }
        while (true) {
            // Each response head gets its own HeaderReader, whose remaining count is passed as the
            // limit for reading the status line.
            HeaderReader headerReader = new HeaderReader(source);
            StatusLine statusLine = StoreUtils.parseStatusLine(source.readUtf8LineStrict(headerReader.remaining));
            HttpResponseBuilder builder = new HttpResponseBuilder(0);
            builder.protocol = statusLine.protocol;
            builder.code = statusLine.code;
            builder.message = statusLine.message;
            builder.headers = headerReader.readHeaders().newBuilder();
            // A 100 response's headers are read and dropped, and the loop reads the next head.
            if (statusLine.code == 100) {
                status = 3;
                continue;
            }
            status = 4;
            return builder;
        }
    }
}
