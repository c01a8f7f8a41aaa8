package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * TLS extensions (session tickets, ALPN) for the sockets of one TLS provider.
 */
public interface SocketAdapter {
    boolean isSupported();

    boolean isConscryptSocket(SSLSocket socket);

    String getSelectedProtocol(SSLSocket socket);

    void configureSocket(SSLSocket socket, String hostname, List protocols);
}
