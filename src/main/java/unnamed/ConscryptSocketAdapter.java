/*
 * Adapts Conscrypt-backed SSL sockets: it reports whether Conscrypt is available, reads the
 * negotiated ALPN protocol and, on configuration, enables session tickets and sets the filtered
 * application protocol list. Each socket operation checks Conscrypt.isConscrypt first and leaves
 * other sockets untouched.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

public final class ConscryptSocketAdapter implements SocketAdapter {
    @Override
    public final boolean isSupported() {
        return ConscryptPlatform.conscryptAvailable;
    }

    @Override
    public final boolean isConscryptSocket(SSLSocket socket) {
        return Conscrypt.isConscrypt(socket);
    }

    public static final ConscryptSocketProvider INSTANCE = new ConscryptSocketProvider();

    @Override
    public final String getSelectedProtocol(SSLSocket socket) {
        if (isConscryptSocket(socket)) {
            return Conscrypt.getApplicationProtocol(socket);
        }
        return null;
    }

    @Override
    public final void configureSocket(SSLSocket socket, String hostname, List protocols) {
        // Fails with NullPointerException on a null protocol list, before the socket is inspected.
        protocols.getClass();

        if (isConscryptSocket(socket)) {
            Conscrypt.setUseSessionTickets(socket, true);

            PlatformHolder platform = PlatformHolder.INSTANCE;

            List list = SyncProtection.filterProtocols(protocols);
            Conscrypt.setApplicationProtocols(socket, (String[]) list.toArray(new String[0]));
        }
    }
}
