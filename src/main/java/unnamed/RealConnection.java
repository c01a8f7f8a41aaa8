/*
 * Opens and owns one socket. connect builds the raw socket, connects it and layers TLS on it when
 * the address has a TLS socket factory. After that, read fills Buffer segments straight from the
 * socket's input stream under a SocketCloser timeout, and source wraps this object so callers get
 * buffered reads. connect must run before read, timeout or newWebSocketStreams, since the fields
 * they use start out null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * One socket to one route, TLS when the address has a TLS socket factory. The connection is also
 * the source of the socket's bytes; source buffers it and sink writes to the socket.
 */
public final class RealConnection implements Source {
    public final Route route;
    public Socket rawSocket;
    public Socket socket;
    public TlsHandshake handshake;
    public HttpProtocol protocol;
    public InputStream input;
    public SocketCloser timeout;
    public RealBufferedSource source;
    public OutputStream sink;
    public boolean noNewExchanges;

    public RealConnection(Route route) {
        this.route = route;
    }

    public void connect(int connectTimeout, int readTimeout) throws IOException {
        ConnectionAddress address = route.address;
        Proxy proxy = route.proxy;
        // Direct and HTTP-proxy routes use the address's socket factory. Any other proxy type,
        // that is SOCKS, gets a socket built on the Proxy itself.
        Socket raw = proxy.type() == Proxy.Type.DIRECT || proxy.type() == Proxy.Type.HTTP ? address.socketFactory.createSocket() : new Socket(proxy);
        this.rawSocket = raw;
        raw.setSoTimeout(readTimeout);
        raw.connect(route.socketAddress, connectTimeout);
        Socket connected = raw;
        // HTTP/1.1 is the only protocol this code sets; if the server agrees on h2, connect fails
        // below.
        this.protocol = HttpProtocol.HTTP_1_1;
        if (address.sslSocketFactory != null) {
            String host = address.url.host;
            // autoClose is true, so closing the TLS socket also closes the raw socket beneath it.
            SSLSocket sslSocket = (SSLSocket) address.sslSocketFactory.createSocket(raw, host, address.url.port, true);
            PlatformHolder.current.configureSocket(sslSocket, host, address.protocols);
            sslSocket.startHandshake();
            // A finished handshake alone does not prove the host. The verifier must accept the
            // session, or connect throws.
            if (!address.hostnameVerifier.verify(host, sslSocket.getSession())) {
                throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
            }
            TlsHandshake unverified = StoreUtils.readHandshake(sslSocket.getSession());
            // The stored handshake keeps the version, cipher suite and local certificates. Its
            // last part is a ComputedValue built from the certificate pinner, the raw handshake
            // and the address.
            this.handshake = new TlsHandshake(unverified.tlsVersion, unverified.cipherSuite, unverified.localCertificates, new ComputedValue(address.certificatePinner, unverified, address));
            String negotiated = PlatformHolder.current.getApplicationProtocol(sslSocket);
            // Only HTTP/1.1 is spoken here, so a server that picks h2 through ALPN ends the
            // connect.
            if (HttpProtocol.HTTP_2.protocolName.equals(negotiated)) {
                throw new IOException("h2 is not supported");
            }
            connected = sslSocket;
        }
        this.socket = connected;
        // The streams and the timeout come from the final socket, the TLS one when it is used, so
        // reads get decrypted bytes.
        this.input = connected.getInputStream();
        this.sink = connected.getOutputStream();
        this.timeout = new SocketCloser(connected);
        this.source = new RealBufferedSource(this);
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        if (byteCount == 0L) {
            return 0L;
        }
        // Reads straight into the sink's tail segment. maxToCopy is capped at the room left there;
        // for example, a tail with limit 8000 takes at most 192 bytes.
        Segment tail = sink.writableSegment(1);
        int maxToCopy = (int) Math.min(byteCount, 8192 - tail.limit);
        SocketCloser timeout = this.timeout;
        // enter and exit bracket the blocking read. If exit reports true, the timeout fired, and
        // both a read error and a normal return become a timeout exception.
        timeout.enter();
        int bytesRead;
        try {
            bytesRead = input.read(tail.data, tail.limit, maxToCopy);
        } catch (IOException e) {
            throw timeout.exit() ? timeout.newTimeoutException(e) : e;
        }
        if (timeout.exit()) {
            throw timeout.newTimeoutException(null);
        }
        if (bytesRead == -1) {
            // If the tail segment is still empty, it is unlinked and recycled, so no empty segment
            // is left in the sink.
            if (tail.pos == tail.limit) {
                sink.head = tail.pop();
                SegmentPool.recycle(tail);
            }
            return -1L;
        }
        // The segment's limit and the sink's size move together, which keeps the buffer's byte
        // count right.
        tail.limit += bytesRead;
        sink.size += bytesRead;
        return bytesRead;
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }

    public synchronized void noNewExchanges() {
        this.noNewExchanges = true;
    }

    /**
     * The streams of an upgraded connection: no read timeout, and no other exchange.
     */
    public RealConnection newWebSocketStreams() throws SocketTimeoutException {
        try {
            // Upgraded streams may sit idle for a long time, so the read timeout is turned off. A
            // failure here is reported as a SocketTimeoutException.
            socket.setSoTimeout(0);
        } catch (IOException e) {
            throw new SocketTimeoutException(e.toString());
        }
        noNewExchanges();
        return this;
    }

    /**
     * Closes the raw socket, which ends the TLS socket and any blocked read or write too.
     */
    public void cancel() {
        Socket raw = rawSocket;
        if (raw != null) {
            IoUtils.closeQuietly(raw);
        }
    }

    @Override
    public void close() throws IOException {
        // Closes the TLS socket when there is one. With autoClose set, that also closes the raw
        // socket.
        Socket s = socket != null ? socket : rawSocket;
        if (s != null) {
            s.close();
        }
    }

    @Override
    public String toString() {
        return "Connection{" + route.address.url.host + ":" + route.address.url.port + ", proxy=" + route.proxy + " hostAddress=" + route.socketAddress + " protocol=" + protocol + "}";
    }
}
