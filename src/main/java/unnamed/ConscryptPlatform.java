/*
 * Provides TLS support backed by a Conscrypt provider. It builds SSL contexts and socket factories
 * from that provider, supplies the default X.509 trust manager with a hostname verifier attached,
 * and sets ALPN protocols on Conscrypt sockets. The static block runs once at class load and
 * records whether Conscrypt can be used; the constructor calls Conscrypt directly, so callers
 * should check that flag before constructing. Checked exceptions from the security calls are
 * passed on unchanged through rethrow.
 */
package unnamed;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.conscrypt.Conscrypt;

public final class ConscryptPlatform extends PlatformHolder {
    /**
     * True only when the version class loads, Conscrypt reports itself available, and
     * ConscryptSupport accepts its version. Missing classes leave it false instead of failing
     * class initialization.
     */
    public static final boolean conscryptAvailable;

    static {
        boolean available = false;
        try {
            // Passing false loads the class without running its static initializer, so this only
            // probes whether it is present.
            Class.forName("org.conscrypt.Conscrypt$Version", false, ConscryptSupport.class.getClassLoader());
            if (Conscrypt.isAvailable()) {
                if (ConscryptSupport.isVersionSupported()) {
                    available = true;
                }
            }
        } catch (ClassNotFoundException | NoClassDefFoundError ignored) {
        }
        conscryptAvailable = available;
    }

    /**
     * Each platform instance has its own provider, and every context from newSslContext uses it.
     */
    public final Provider provider;

    public ConscryptPlatform() {
        this.provider = Conscrypt.newProvider();
    }

    @Override
    public final void configureSocket(SSLSocket socket, String hostname, List protocols) {
        // Sockets from other providers are left unchanged.
        if (!Conscrypt.isConscrypt(socket)) {
            return;
        }
        Conscrypt.setUseSessionTickets(socket, true);
        List list = new ArrayList();
        // HTTP/1.0 is dropped before advertising, and the remaining protocols keep their order.
        for (Object protocol : protocols) {
            if (protocol != HttpProtocol.HTTP_1_0) {
                list.add(protocol);
            }
        }
        List names = new ArrayList(CollectionHelper.capacityFor(list));
        for (Object protocol : list) {
            names.add(((HttpProtocol) protocol).protocolName);
        }
        Conscrypt.setApplicationProtocols(socket, (String[]) names.toArray(new String[0]));
    }

    @Override
    public final String getApplicationProtocol(SSLSocket sslSocket) {
        if (!Conscrypt.isConscrypt(sslSocket)) {
            return null;
        }
        return Conscrypt.getApplicationProtocol(sslSocket);
    }

    @Override
    public final SSLContext newSslContext() throws NoSuchAlgorithmException {
        return SSLContext.getInstance("TLS", provider);
    }

    @Override
    public final SSLSocketFactory newSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext context = newSslContext();
            // Null key managers and a null random source take the defaults, so only the given
            // trust manager decides which server certificates are accepted.
            context.init(null, new TrustManager[]{trustManager}, null);
            return context.getSocketFactory();
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory instance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            instance.init((KeyStore) null);
            TrustManager[] trustManagers = instance.getTrustManagers();
            // Anything other than exactly one X509TrustManager ends in an IllegalStateException.
            if (trustManagers.length == 1) {
                TrustManager trustManager = trustManagers[0];
                if (trustManager instanceof X509TrustManager) {
                    X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                    Conscrypt.setHostnameVerifier(x509TrustManager, ConscryptVerifier.INSTANCE);
                    return x509TrustManager;
                }
            }
            throw new IllegalStateException("Unexpected default trust managers: " + Arrays.toString(trustManagers));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The cast to T is erased, so the original throwable, checked or not, is thrown unchanged. The
     * RuntimeException return type only lets callers write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
