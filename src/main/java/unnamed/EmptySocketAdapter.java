package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Adapter for a provider without TLS extension support: it matches no socket and negotiates no
 * protocol.
 */
public final class EmptySocketAdapter implements SocketAdapter {
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isConscryptSocket(SSLSocket socket) {
        return false;
    }

    @Override
    public String getSelectedProtocol(SSLSocket socket) {
        return null;
    }

    /**
     * Nothing to configure without extension support.
     */
    @Override
    public void configureSocket(SSLSocket socket, String hostname, List protocols) {
    }
}
