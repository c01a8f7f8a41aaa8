/*
 * Captures from an HTTP client the settings that decide whether a connection can serve a URL: DNS,
 * socket factories, TLS checks, protocols, connection specs and proxy selection. The constructor
 * reads them once from the client. equals and hashCode cover the same nine fields, which keeps
 * them consistent for use as hash keys.
 */
package unnamed;

import java.net.ProxySelector;
import java.util.List;
import java.util.Objects;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Everything a connection to one origin depends on: the URL and the client settings used to reach
 * it. Two calls may share a connection only when their addresses are equal.
 */
public final class ConnectionAddress {
    public final HttpUrl url;
    public final SyncProtection dns;
    public final SocketFactory socketFactory;
    public final SSLSocketFactory sslSocketFactory;
    public final CertificateHostnameVerifier hostnameVerifier;
    public final CertificatePinner certificatePinner;
    public final List protocols;
    public final List connectionSpecs;
    public final ProxySelector proxySelector;

    public ConnectionAddress(HttpUrl url, HttpClient client) {
        this.url = url;
        this.dns = client.dns;
        this.socketFactory = client.socketFactory;
        // TLS settings apply only to https; for http they stay null, so two http addresses never
        // differ by the client's TLS configuration.
        this.sslSocketFactory = url.isHttps() ? client.sslSocketFactory : null;
        this.hostnameVerifier = url.isHttps() ? client.hostnameVerifier : null;
        this.certificatePinner = url.isHttps() ? client.certificatePinner : null;
        this.protocols = client.protocols;
        this.connectionSpecs = client.connectionSpecs;
        this.proxySelector = client.proxySelector;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ConnectionAddress)) {
            return false;
        }
        ConnectionAddress that = (ConnectionAddress) other;
        // dns and hostnameVerifier are compared by identity and the rest by value; the fields that
        // can be null go through Objects.equals.
        return url.equals(that.url) && dns == that.dns && Objects.equals(socketFactory, that.socketFactory) && Objects.equals(sslSocketFactory, that.sslSocketFactory) && hostnameVerifier == that.hostnameVerifier && Objects.equals(certificatePinner, that.certificatePinner) && protocols.equals(that.protocols) && connectionSpecs.equals(that.connectionSpecs) && Objects.equals(proxySelector, that.proxySelector);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, dns, socketFactory, sslSocketFactory, hostnameVerifier, certificatePinner, protocols, connectionSpecs, proxySelector);
    }

    @Override
    public String toString() {
        // Only host and port are shown, as in "Address{example.com:443}".
        return "Address{" + url.host + ":" + url.port + "}";
    }
}
