package unnamed;

import javax.net.ssl.SSLSocket;

/**
 * Pairs a socket test with a factory: matchesSocket tells whether a provider handles a given
 * SSLSocket, and createAdapter builds the SocketAdapter for it.
 */
public interface SocketProvider {
    boolean matchesSocket(SSLSocket socket);

    SocketAdapter createAdapter(SSLSocket socket) throws NoSuchMethodException;
}
