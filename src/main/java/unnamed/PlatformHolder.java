package unnamed;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS platform of the HTTP client: the JVM's default trust store and TLS context. Subclasses
 * add ALPN and provider specifics.
 */
public class PlatformHolder {
    public static final PlatformHolder INSTANCE = new PlatformHolder();
    public static final PlatformHolder current = INSTANCE;
    public static final Logger LOGGER = Logger.getLogger(PlatformHolder.class.getName());

    public SSLContext newSslContext() throws NoSuchAlgorithmException {
        return SSLContext.getInstance("TLS");
    }

    public X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
                return (X509TrustManager) trustManagers[0];
            }
            throw new IllegalStateException("Unexpected default trust managers: " + Arrays.toString(trustManagers));
        } catch (Exception e) {
            throw Timeout.<RuntimeException>sneaky(e);
        }
    }

    public SSLSocketFactory newSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext context = newSslContext();
            context.init(null, new TrustManager[]{trustManager}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new AssertionError("No System TLS: " + e, e);
        }
    }

    /**
     * The plain JDK platform sets no TLS extensions.
     */
    public void configureSocket(SSLSocket sslSocket, String hostname, List protocols) {
    }

    /**
     * The negotiated ALPN protocol, or null when none was negotiated.
     */
    public String getApplicationProtocol(SSLSocket sslSocket) {
        try {
            String protocol = sslSocket.getApplicationProtocol();
            return protocol == null || protocol.isEmpty() ? null : protocol;
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    /**
     * A stack trace to report a leaked response with, taken only when FINE logging is on.
     */
    public Object captureStackTrace() {
        return LOGGER.isLoggable(Level.FINE) ? new Throwable("response.body().close()") : null;
    }

    /**
     * level 5 logs a warning, any other level an info message.
     */
    public static void log(String message, int level, Throwable t) {
        LOGGER.log(level == 5 ? Level.WARNING : Level.INFO, message, t);
    }
}
