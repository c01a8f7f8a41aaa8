/*
 * Opens WebSocket connections on a shared HTTP client and fetches the URL for the watch-event
 * socket. The static client is built once with a 20000 ms ping interval. connectWebSocket turns a
 * ws or wss URL into a GET request and wraps the caller's callbacks in an EventSocket. It then
 * builds a per-socket client that copies the shared client's settings but has its own protocol
 * list and logger, and queues the upgrade call on that client's dispatcher. fetchWatchEventUrl
 * asks the store API for a ticket URL and accepts it only when it matches a fixed wss pattern.
 */
package unnamed;

import android.content.Context;

import java.net.ProtocolException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventSocketUtil {
    /**
     * This is the shared base client. Every socket client built in connectWebSocket reuses its
     * dispatcher and connection pool references.
     */
    public static final HttpClient client;

    static {
        ClientBuilder clientBuilder = new ClientBuilder();
        TimeUnit.SECONDS.getClass();
        byte[] emptyBytes = Util.EMPTY_BYTE_ARRAY;
        // This value is passed into every EventSocket and copied into each per-socket client below.
        clientBuilder.pingIntervalMillis = 20000;
        client = new HttpClient(clientBuilder);
    }

    /**
     * Returns the EventSocket once the upgrade call is queued. The handshake itself runs later on the
     * dispatcher. The null returns follow failure calls that report invalid protocol settings.
     */
    public static EventSocket connectWebSocket(String url, Action action, Function1 resultHandler) {
        String httpUrl = url;
        url.getClass();
        HttpClient baseClient = EventSocketUtil.client;
        Map tags = new LinkedHashMap();
        ArrayList headersList = new ArrayList(20);
        // The HTTP client only understands http(s), so WebSocket schemes are mapped first.
        if (StringMatching.startsWith(url, "ws:", true)) {
            httpUrl = "http:".concat(url.substring(3));
        } else if (StringMatching.startsWith(url, "wss:", true)) {
            httpUrl = "https:".concat(url.substring(4));
        }
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.parse(null, httpUrl);
        HttpUrl requestUrl = urlBuilder.build();
        Headers headers = new Headers((String[]) headersList.toArray(new String[0]));
        byte[] emptyBytes = Util.EMPTY_BYTE_ARRAY;
        Map map = EmptyMap.INSTANCE;
        if (!tags.isEmpty()) {
            map = Collections.unmodifiableMap(new LinkedHashMap(tags));
            map.getClass();
        }
        // This is the plain GET request. The upgrade headers are added later on a builder derived
        // from it with newBuilder.
        HttpRequest httpRequest = new HttpRequest(requestUrl, "GET", headers, null, map);
        CallbackPair callbackPair = new CallbackPair(action, resultHandler);
        baseClient.getClass();
        // The socket takes its ping interval and minimum compression size from the shared client,
        // plus a fresh Random.
        EventSocket event = new EventSocket(TaskRunner.INSTANCE, httpRequest, callbackPair, new Random(), baseClient.pingIntervalMillis, baseClient.minCompressSize);
        // Callers may not supply this header. The upgrade request adds its own permessage-deflate
        // value further down.
        if (headers.get("Sec-WebSocket-Extensions") != null) {
            event.failWebSocket(new ProtocolException("Request header not permitted: 'Sec-WebSocket-Extensions'"));
        } else {
            // Every setting is copied from the shared client, so the socket uses the same
            // dispatcher and connection pool. Only the protocols and the logger are changed
            // afterwards.
            ClientBuilder clientBuilder = new ClientBuilder();
            clientBuilder.dispatcher = baseClient.dispatcher;
            clientBuilder.connectionPool = baseClient.connectionPool;
            CollectionUtils.addAll(clientBuilder.interceptors, baseClient.interceptors);
            CollectionUtils.addAll(clientBuilder.networkInterceptors, baseClient.networkInterceptors);
            clientBuilder.logger = baseClient.logger;
            clientBuilder.followRedirects = baseClient.followRedirects;
            clientBuilder.authenticator = baseClient.authenticator;
            clientBuilder.retryOnConnectionFailure = baseClient.retryOnConnectionFailure;
            clientBuilder.followSslRedirects = baseClient.followSslRedirects;
            clientBuilder.dns = baseClient.dns;
            clientBuilder.cookieJar = baseClient.cookieJar;
            clientBuilder.proxySelector = baseClient.proxySelector;
            clientBuilder.proxyAuthenticator = baseClient.proxyAuthenticator;
            clientBuilder.socketFactory = baseClient.socketFactory;
            clientBuilder.sslSocketFactory = baseClient.sslSocketFactory;
            clientBuilder.trustManager = baseClient.trustManager;
            clientBuilder.connectionSpecs = baseClient.connectionSpecs;
            clientBuilder.protocols = baseClient.protocols;
            clientBuilder.hostnameVerifier = baseClient.hostnameVerifier;
            clientBuilder.certificatePinner = baseClient.certificatePinner;
            clientBuilder.certificateChainCleaner = baseClient.certificateChainCleaner;
            clientBuilder.connectTimeout = baseClient.connectTimeout;
            clientBuilder.readTimeout = baseClient.readTimeout;
            clientBuilder.writeTimeout = baseClient.writeTimeout;
            clientBuilder.pingIntervalMillis = baseClient.pingIntervalMillis;
            clientBuilder.minCompressSize = baseClient.minCompressSize;
            clientBuilder.routeDatabase = baseClient.routeDatabase;
            // This is assigned after the logger copy above, so this Failures instance replaces the
            // shared client's logger for this socket.
            clientBuilder.logger = new Failures();
            List defaultProtocols = EventSocket.DEFAULT_PROTOCOLS;
            defaultProtocols.getClass();
            // Copied into a mutable list so SPDY_3 can be removed without altering
            // EventSocket.DEFAULT_PROTOCOLS.
            ArrayList protocols = new ArrayList(defaultProtocols);
            HttpProtocol httpProtocol = HttpProtocol.H2_PRIOR_KNOWLEDGE;
            // The protocol rules are checked in this order. The list needs H2_PRIOR_KNOWLEDGE or
            // HTTP_1_1, H2_PRIOR_KNOWLEDGE must be the only entry, and HTTP_1_0 and null are
            // rejected. For example, [H2_PRIOR_KNOWLEDGE, HTTP_1_1] fails the second rule because
            // its size is 2.
            if (protocols.contains(httpProtocol) || protocols.contains(HttpProtocol.HTTP_1_1)) {
                if (!protocols.contains(httpProtocol) || protocols.size() <= 1) {
                    if (protocols.contains(HttpProtocol.HTTP_1_0)) {
                        Failures.throwConcatArgumentError("protocols must not contain http/1.0: ", protocols);
                        return null;
                    } else if (protocols.contains(null)) {
                        Failures.throwArgumentMessage("protocols must not contain null");
                        return null;
                    } else {
                        protocols.remove(HttpProtocol.SPDY_3);
                        // routeDatabase was copied from the shared client above. It is dropped
                        // when the final list differs from the shared client's protocols.
                        if (!protocols.equals(clientBuilder.protocols)) {
                            clientBuilder.routeDatabase = null;
                        }
                        List unmodifiableList = Collections.unmodifiableList(protocols);
                        unmodifiableList.getClass();
                        // The builder gets a read-only view, so the protocol list cannot be
                        // changed through the client.
                        clientBuilder.protocols = unmodifiableList;
                        HttpClient webSocketClient = new HttpClient(clientBuilder);
                        AuthRepository newBuilder = httpRequest.newBuilder();
                        // Standard WebSocket upgrade headers. Version 13 is the one RFC 6455
                        // defines, and the key comes from the EventSocket.
                        newBuilder.addHeader("Upgrade", "websocket");
                        newBuilder.addHeader("Connection", "Upgrade");
                        newBuilder.addHeader("Sec-WebSocket-Key", event.key);
                        newBuilder.addHeader("Sec-WebSocket-Version", "13");
                        newBuilder.addHeader("Sec-WebSocket-Extensions", "permessage-deflate");
                        HttpRequest upgradeRequest = newBuilder.buildRequest();
                        ActiveCall activeCall = new ActiveCall(webSocketClient, upgradeRequest);
                        // The socket keeps a reference to the call it runs on, and it is set
                        // before the call is queued.
                        event.call = activeCall;
                        CallbackPair upgradeCallback = new CallbackPair(event, upgradeRequest);
                        // This flag stops the same call from being queued twice. Only the first
                        // compareAndSet from false to true enqueues it, and any later attempt
                        // reaches the Already Executed failure.
                        if (activeCall.executed.compareAndSet(false, true)) {
                            PlatformHolder platformHolder = PlatformHolder.INSTANCE;
                            activeCall.callStackTrace = platformHolder.captureStackTrace();
                            AuthRepository dispatcher = webSocketClient.dispatcher;
                            AsyncCall call = new AsyncCall(activeCall, upgradeCallback);
                            dispatcher.getClass();
                            // The queue add happens under the dispatcher's lock, and
                            // promoteAndExecute is called only after the lock is released.
                            synchronized (dispatcher) {
                                ((ArrayDeque) dispatcher.store).add(call);
                            }
                            dispatcher.promoteAndExecute();
                        } else {
                            Failures.throwStateMessage("Already Executed");
                            return null;
                        }
                    }
                } else {
                    Failures.throwConcatArgumentError("protocols containing h2_prior_knowledge cannot use other protocols: ", protocols);
                    return null;
                }
            } else {
                Failures.throwConcatArgumentError("protocols must contain h2_prior_knowledge or http/1.1: ", protocols);
                return null;
            }
        }
        return event;
    }

    public static String fetchWatchEventUrl(Context context, String token) throws JSONException {
        token.getClass();
        // Posts the token to the "event-ticket" store call and reads "url". org.json's getString
        // throws JSONException when that key is missing.
        String string = StoreApiClient.callStoreApi(new StoreApiClient(context, 1), "event-ticket", new JSONObject().put("token", token), null, 4).getString("url");
        string.getClass();
        // matches() requires the whole string to fit: the fixed wss host and /watch-events/
        // prefix, then one segment of letters, digits, '_', '.' or '-'. A URL with an extra '/' or
        // a query string fails.
        Pattern pattern = Pattern.compile("wss://203\\.0\\.113\\.7/watch-events/[A-Za-z0-9_.-]+");
        pattern.getClass();
        if (pattern.matcher(string).matches()) {
            return string;
        }
        // Any other URL reaches the failure call, and null is returned after it.
        Failures.throwArgumentMessage("Failed requirement.");
        return null;
    }
}
