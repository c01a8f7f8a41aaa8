/*
 * Checks that a TLS peer's certificate covers the host being connected to. The session entry point
 * takes the first peer certificate, the leaf, and passes it to the certificate overload. That
 * overload chooses IP or DNS matching from the host's form and walks the subject alternative
 * names; the common name is never consulted. An SSL or parsing failure, or a certificate without
 * alternative names, yields false rather than an exception.
 */
package unnamed;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * The HTTP client's hostname verifier: an IP address must be among the certificate's IP
 * alternative names, a host name among its DNS names (a leading "*." matches one label).
 */
public final class CertificateHostnameVerifier implements HostnameVerifier {
    public static final CertificateHostnameVerifier INSTANCE = new CertificateHostnameVerifier();

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            Certificate[] certificates = session.getPeerCertificates();
            return certificates.length > 0 && verify(host, (X509Certificate) certificates[0]);
        } catch (SSLException e) {
            return false;
        }
    }

    public boolean verify(String host, X509Certificate certificate) {
        boolean ip = host.indexOf(':') != -1 || host.matches("[0-9.]+");
        String wanted = host.toLowerCase(Locale.US);
        try {
            Collection<List<?>> names = certificate.getSubjectAlternativeNames();
            if (names == null) {
                return false;
            }
            for (List<?> entry : names) {
                // Entry type 7 is an IP address name and type 2 a DNS name, as numbered in X.509
                // GeneralName; IPs are compared as lowercase text.
                int type = (Integer) entry.get(0);
                String name = String.valueOf(entry.get(1)).toLowerCase(Locale.US);
                if (ip && type == 7 && name.equals(wanted)) {
                    return true;
                }
                if (!ip && type == 2 && matches(wanted, name)) {
                    return true;
                }
            }
            return false;
        } catch (CertificateParsingException e) {
            return false;
        }
    }

    static boolean matches(String host, String pattern) {
        // A trailing dot marks an absolute name; stripping it on both sides lets "host.com." match
        // "host.com".
        if (host.endsWith(".")) {
            host = host.substring(0, host.length() - 1);
        }
        if (pattern.endsWith(".")) {
            pattern = pattern.substring(0, pattern.length() - 1);
        }
        if (!pattern.startsWith("*.")) {
            return host.equals(pattern);
        }
        // For "*.example.com" the suffix is ".example.com": "a.example.com" matches, "example.com"
        // fails the length check, and "b.a.example.com" fails because a dot remains before the
        // suffix.
        String suffix = pattern.substring(1);
        return host.endsWith(suffix) && host.length() > suffix.length() && host.lastIndexOf('.', host.length() - suffix.length() - 1) == -1;
    }
}
