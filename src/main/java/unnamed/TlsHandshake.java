/*
 * Holds the negotiated TLS version, cipher suite and local certificates of one handshake, and
 * computes the peer certificate list only when value() is first called.
 */
package unnamed;

import java.util.List;

/**
 * A completed TLS handshake. The peer certificates are computed on first use.
 */
public final class TlsHandshake {
    public final TlsVersion tlsVersion;
    public final CipherSuite cipherSuite;
    public final List localCertificates;
    public final ValueProvider peerCertificatesFn;
    public List peerCertificates;

    public TlsHandshake(TlsVersion tlsVersion, CipherSuite cipherSuite, List localCertificates, ValueProvider peerCertificatesFn) {
        this.tlsVersion = tlsVersion;
        this.cipherSuite = cipherSuite;
        this.localCertificates = localCertificates;
        this.peerCertificatesFn = peerCertificatesFn;
    }

    /**
     * The peer certificates.
     */
    public synchronized List value() {
        // Synchronized so that concurrent callers share one computation. The provider runs again
        // on a later call only if it returned null.
        if (peerCertificates == null) {
            peerCertificates = (List) peerCertificatesFn.get();
        }
        return peerCertificates;
    }

    @Override
    public String toString() {
        // Only the version and cipher suite are printed, so toString never triggers the peer
        // certificate computation.
        return "Handshake{tlsVersion=" + tlsVersion + " cipherSuite=" + cipherSuite + "}";
    }
}
