/*
 * Socket provider that never matches any socket; createAdapter, if called anyway, returns a fresh
 * EmptySocketAdapter.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

public final class FallbackPlatformFactory implements SocketProvider {
    @Override
    public final boolean matchesSocket(SSLSocket socket) {
        boolean supported = FlagHolder.isSupported;
        return false;
    }

    @Override
    public final SocketAdapter createAdapter(SSLSocket socket) {
        return new EmptySocketAdapter();
    }
}
