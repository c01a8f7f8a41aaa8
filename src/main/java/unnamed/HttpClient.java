/*
 * Snapshots a ClientBuilder into final fields. Both interceptor lists are copied and wrapped as
 * unmodifiable, so later builder edits do not reach the client. The other objects and lists, such
 * as connectionSpecs and protocols, are kept as the builder's own references. A null proxy
 * selector becomes the system default. When the builder has no TLS socket factory, the client
 * builds its own TLS setup from the platform; otherwise it takes the builder's trust manager,
 * socket factory, chain cleaner and pinner as they are.
 */
package unnamed;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The HTTP client: an immutable copy of a ClientBuilder's settings. Without a TLS socket factory
 * it uses the platform's default trust manager and a chain cleaner over its trusted issuers.
 */
public final class HttpClient {
    /**
     * HTTP_2 is listed before HTTP_1_1.
     */
    public static final List DEFAULT_PROTOCOLS = Collections.unmodifiableList(Arrays.asList(HttpProtocol.HTTP_2, HttpProtocol.HTTP_1_1));
    /** The TLS versions a connection offers. */
    public static final List DEFAULT_CONNECTION_SPECS = Collections.unmodifiableList(Arrays.asList(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2));
    public final SessionStore connectionPool;
    public final int pingIntervalMillis;
    public final StoreUtils certificateChainCleaner;
    public final SocketFactory socketFactory;
    public final SSLSocketFactory sslSocketFactory;
    public final CertificateHostnameVerifier hostnameVerifier;
    public final Failures logger;
    public final SyncProtection cookieJar;
    public final long minCompressSize;
    public final boolean retryOnConnectionFailure;
    public final SyncProtection authenticator;
    public final boolean followRedirects;
    public final boolean followSslRedirects;
    public final List interceptors;
    public final List networkInterceptors;
    public final AuthRepository dispatcher;
    public final ProxySelector proxySelector;
    public final SessionStore routeDatabase;
    public final SyncProtection dns;
    public final int connectTimeout;
    public final List connectionSpecs;
    public final List protocols;
    public final CertificatePinner certificatePinner;
    public final X509TrustManager trustManager;
    public final int readTimeout;
    public final SyncProtection proxyAuthenticator;
    public final int writeTimeout;

    public HttpClient(ClientBuilder builder) {
        this.dispatcher = builder.dispatcher;
        this.connectionPool = builder.connectionPool;
        // The copy is taken before wrapping; wrapping the builder's list directly would let later
        // additions show through.
        this.interceptors = Collections.unmodifiableList(new ArrayList(builder.interceptors));
        this.networkInterceptors = Collections.unmodifiableList(new ArrayList(builder.networkInterceptors));
        this.logger = builder.logger;
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
        this.authenticator = builder.authenticator;
        this.followRedirects = builder.followRedirects;
        this.followSslRedirects = builder.followSslRedirects;
        this.cookieJar = builder.cookieJar;
        this.dns = builder.dns;
        // The default is read once, here, when the client is built.
        this.proxySelector = builder.proxySelector != null ? builder.proxySelector : ProxySelector.getDefault();
        this.proxyAuthenticator = builder.proxyAuthenticator;
        this.socketFactory = builder.socketFactory;
        // This list is shared with the builder, not copied.
        this.connectionSpecs = builder.connectionSpecs;
        this.protocols = builder.protocols;
        this.hostnameVerifier = builder.hostnameVerifier;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.pingIntervalMillis = builder.pingIntervalMillis;
        this.minCompressSize = builder.minCompressSize;
        this.routeDatabase = builder.routeDatabase;
        // All four TLS fields are set together in one branch or the other, so they come from a
        // single source.
        if (builder.sslSocketFactory == null) {
            PlatformHolder platform = PlatformHolder.current;
            X509TrustManager trustManager = platform.defaultTrustManager();
            this.trustManager = trustManager;
            // The socket factory is built from this same trust manager, so it checks server
            // certificates against the issuers indexed below.
            this.sslSocketFactory = platform.newSocketFactory(trustManager);
            // The cleaner looks up issuers among the trust manager's accepted issuers.
            this.certificateChainCleaner = new CertChainCleaner(new CertificateIssuerIndex(trustManager.getAcceptedIssuers()));
            // The pinner keeps the builder's pins but is given the new cleaner, not the builder's.
            this.certificatePinner = new CertificatePinner(builder.certificatePinner.pins, this.certificateChainCleaner);
        } else {
            // The builder's values are used unchanged, so they must belong together.
            this.trustManager = builder.trustManager;
            this.sslSocketFactory = builder.sslSocketFactory;
            this.certificateChainCleaner = builder.certificateChainCleaner;
            this.certificatePinner = builder.certificatePinner;
        }
    }
}
