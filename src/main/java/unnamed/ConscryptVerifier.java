package unnamed;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSession;

import org.conscrypt.ConscryptHostnameVerifier;

/**
 * Lets Conscrypt accept every host name: the HTTP client checks the host itself after the
 * handshake.
 */
public final class ConscryptVerifier implements ConscryptHostnameVerifier {
    public static final ConscryptVerifier INSTANCE = new ConscryptVerifier();

    @Override
    public boolean verify(X509Certificate[] certs, String hostname, SSLSession session) {
        return true;
    }
}
