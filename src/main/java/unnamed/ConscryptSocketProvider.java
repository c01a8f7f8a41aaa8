package unnamed;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

/**
 * Matches Conscrypt sockets when Conscrypt is usable and gives them the Conscrypt adapter.
 */
public final class ConscryptSocketProvider implements SocketProvider {
    @Override
    public boolean matchesSocket(SSLSocket socket) {
        return ConscryptPlatform.conscryptAvailable && Conscrypt.isConscrypt(socket);
    }

    @Override
    public SocketAdapter createAdapter(SSLSocket socket) {
        return new ConscryptSocketAdapter();
    }
}
