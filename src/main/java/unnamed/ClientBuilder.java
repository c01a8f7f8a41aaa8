/*
 * Holds the settings of an HTTP client as public mutable fields, each given a default by the
 * constructor. It sets the dispatcher, a connection pool, empty interceptor lists, redirect and
 * retry flags, DNS, cookie and authenticator constants, the default socket factory, connection
 * specs, protocols, hostname verifier, an empty certificate pinner and timeouts. Fields it leaves
 * alone keep Java defaults: null for sslSocketFactory, trustManager, certificateChainCleaner,
 * proxySelector and routeDatabase, and 0 for pingIntervalMillis.
 */
package unnamed;

import java.net.ProxySelector;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class ClientBuilder {
    public SessionStore connectionPool;
    public int pingIntervalMillis;
    public StoreUtils certificateChainCleaner;
    public SocketFactory socketFactory;
    public SSLSocketFactory sslSocketFactory;
    public CertificateHostnameVerifier hostnameVerifier;
    public Failures logger;
    public SyncProtection cookieJar;
    public long minCompressSize;
    public boolean retryOnConnectionFailure;
    public SyncProtection authenticator;
    public boolean followRedirects;
    public boolean followSslRedirects;
    /**
     * Both interceptor lists are final and start empty, so they are filled in place, never
     * replaced.
     */
    public final ArrayList interceptors;
    public final ArrayList networkInterceptors;
    public AuthRepository dispatcher;
    public ProxySelector proxySelector;
    public SessionStore routeDatabase;
    public SyncProtection dns;
    public int connectTimeout;
    public List connectionSpecs;
    public List protocols;
    public CertificatePinner certificatePinner;
    public X509TrustManager trustManager;
    public int readTimeout;
    public SyncProtection proxyAuthenticator;
    public int writeTimeout;

    public ClientBuilder() {
        // The dispatcher is built by hand with a fresh empty ArrayDeque in each of its store,
        // executor and mainHandler fields.
        AuthRepository w = new AuthRepository();
        w.store = new ArrayDeque();
        w.executor = new ArrayDeque();
        w.mainHandler = new ArrayDeque();
        this.dispatcher = w;

        this.connectionPool = new SessionStore(1);
        this.interceptors = new ArrayList();
        this.networkInterceptors = new ArrayList();
        this.logger = new Failures();
        this.followRedirects = true;
        SyncProtection syncProtection = SyncProtection.noAuthenticator;
        this.authenticator = syncProtection;
        this.retryOnConnectionFailure = true;
        this.followSslRedirects = true;
        this.dns = SyncProtection.dns;
        this.cookieJar = SyncProtection.noCookies;
        // proxyAuthenticator reuses the same constant that was assigned to authenticator.
        this.proxyAuthenticator = syncProtection;
        SocketFactory socketFactory = SocketFactory.getDefault();
        socketFactory.getClass();
        this.socketFactory = socketFactory;
        this.connectionSpecs = HttpClient.DEFAULT_CONNECTION_SPECS;
        this.protocols = HttpClient.DEFAULT_PROTOCOLS;
        this.hostnameVerifier = CertificateHostnameVerifier.INSTANCE;
        this.certificatePinner = CertificatePinner.EMPTY;
        // Connect, read and write timeouts all start at 10000 ms, i.e. 10 seconds.
        int defaultTimeout = 10000;
        this.connectTimeout = defaultTimeout;
        this.readTimeout = defaultTimeout;
        this.writeTimeout = defaultTimeout;
        this.minCompressSize = 1024L;
    }
}
