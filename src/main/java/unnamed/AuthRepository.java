/*
 * Runs the account sign-in work through four untyped fields: an account API client, a session
 * store, a single background executor and a main-thread handler. Its methods use them to log in
 * with a ticket, fetch the account and refresh tokens. activeSession refreshes the stored session
 * once its access token has expired, and API failures pass through handleAuthError, which may
 * discard that session. buildRequest, setMethod, addHeader, finished and promoteAndExecute cast
 * the same fields to request parts and call queues instead, so each method needs an instance whose
 * fields hold the types it casts to.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthRepository {
    public Object api;
    public Object store;
    public Object executor;
    public Object mainHandler;

    /**
     * Builds the client and store from the application context rather than the activity. The
     * single-thread executor runs auth tasks one at a time in submission order, and the handler
     * bound to the main looper posts results to the UI thread.
     */
    public AuthRepository(Activity context) {
        Context appContext = context.getApplicationContext();
        StoreApiClient api = new StoreApiClient(Objects.requireNonNull(appContext), 0);
        this.api = api;
        SessionStore store = new SessionStore(appContext);
        this.store = store;
        NamedThreadFactory factory = new NamedThreadFactory("oww-auth", true);
        ExecutorService executor = Executors.newSingleThreadExecutor(factory);
        executor.getClass();
        this.executor = executor;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sends the ticket, target app id and access token as account API call 12. The response is
     * discarded, so success only means that no exception was thrown.
     */
    public static final void loginWithTicket(AuthRepository repository, String targetAppId, String ticket, String accessToken) throws IOException, JSONException, AccountApiException {
        StoreApiClient api = (StoreApiClient) repository.api;
        JSONObject payload = new JSONObject().put("access_token", accessToken).put("target_app_id", targetAppId).put("ticket", ticket);
        payload.getClass();
        api.callAccountApi(12, payload);
    }

    /**
     * Reads the whole stream as UTF-8 text in 4096-char chunks, and a null stream yields an empty
     * string. It throws ResponseBodyException with status 502 once the text would pass 1,048,576
     * chars (1024 × 1024). For example, 1,046,000 chars read plus a 4096-char chunk gives
     * 1,050,096, which is over the limit. Checked exceptions leave through rethrow without being
     * declared.
     */
    public static String readStream(InputStream inputStream) {
        try {
            if (inputStream == null) {
                return "";
            }
            StringBuilder output = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Encodings.UTF_8));
            try {
                char[] buffer = new char[4096];
                while (true) {
                    int n = reader.read(buffer);
                    if (n < 0) break;
                    if (output.length() + n > 1048576){
                        throw new ResponseBodyException(502, "response_too_large", "会员服务响应过大", true);
                    }
                    output.append(buffer, 0, n);
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableUtils.closeSuppressed(reader, e);
                }
            }
            reader.close();
            return output.toString();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Queues a SyncRequestTask on the executor; results arrive through jsonCallback. i2 is a mask
     * of defaults: bit 2 replaces fieldName with an empty string and bit 4 does the same for
     * notificationStateToken. So i2 = 6 clears both, and i2 = 0 keeps the values passed in.
     */
    public static void request(AuthRepository only, int i, String fieldName, String notificationStateToken, JsonCallback jsonCallback, int i2) {
        if ((i2 & 2) != 0) fieldName = "";
        if ((i2 & 4) != 0) notificationStateToken = "";
        only.getClass();
        notificationStateToken.getClass();
        ExecutorService executorService = (ExecutorService) only.executor;
        SyncRequestTask runnable = new SyncRequestTask(only, i, fieldName, notificationStateToken, jsonCallback);
        executorService.execute(runnable);
    }

    /**
     * Assembles a bodiless HttpRequest from the fields holding the URL, method, header builder and
     * tag map. Tags are copied into an unmodifiable map, so later edits to the builder's map do
     * not reach the request. An empty map becomes the shared EmptyMaps.EMPTY, and a null URL fails
     * through throwStateMessage.
     */
    public HttpRequest buildRequest() {
        HttpUrl httpUrl = (HttpUrl) this.api;
        if (httpUrl != null) {
            String method = (String) this.store;
            Headers headers = ((HeadersBuilder) this.executor).build();
            Map tags = (LinkedHashMap) this.mainHandler;
            tags.getClass();
            Map unmodifiable;
            if (tags.isEmpty()) {
                unmodifiable = EmptyMaps.EMPTY;
            } else {
                unmodifiable = Collections.unmodifiableMap(new LinkedHashMap(tags));
                unmodifiable.getClass();
            }
            return new HttpRequest(httpUrl, method, headers, null, unmodifiable);
        }
        Failures.throwStateMessage("url == null");
        return null;
    }

    /**
     * Decrements the call's counter and removes it from the running queue under the lock, throwing
     * AssertionError if it was not there. It then promotes waiting calls into the freed slot.
     */
    public void finished(AsyncCall asyncCall) {
        asyncCall.callsPerHost.decrementAndGet();
        ArrayDeque runningQueue = (ArrayDeque) this.executor;
        synchronized (this) {
            if (!runningQueue.remove(asyncCall)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
        }
        promoteAndExecute();
    }

    /**
     * Removes the session from the store only for the six listed error codes; any other code
     * leaves it stored.
     */
    public void handleAuthError(AccountApiException failure, AuthSession session) {
        if (Utils.setOf(new String[]{"session_replaced", "session_revoked", "refresh_expired", "refresh_reused", "account_blocked", "token_invalid"}).contains(failure.errorCode)) {
            ((SessionStore) this.store).discard(session);
        }
    }

    /**
     * Validates the name and value, removes every existing entry with that name, then appends the
     * name and trimmed value as a pair. The header is therefore replaced, not added a second time.
     * A null builder throws NullPointerException.
     */
    public void addHeader(String name, String value) {
        value.getClass();
        HeadersBuilder builder = (HeadersBuilder) this.executor;
        if (builder != null) {
            Utils.checkHeaderName(name);
            Utils.checkHeaderValue(value, name);
            builder.removeAll(name);
            ArrayList namesAndValues = builder.namesAndValues;
            namesAndValues.add(name);
            namesAndValues.add(StringUtils.trim(value).toString());
        } else {
            throw null;
        }
    }

    /**
     * Calls account API 6 with the session's access token, stores the returned user on the
     * session, and returns the user and the parsed app_policy as a Pair. A missing user or
     * app_policy object throws JSONException. An AccountApiException goes through handleAuthError
     * first, then propagates.
     */
    public Pair fetchAccount(AuthSession session) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, AccountApiException {
        try {
            StoreApiClient api = (StoreApiClient) this.api;
            JSONObject params = new JSONObject().put("access_token", session.accessToken);
            params.getClass();
            JSONObject response = api.callAccountApi(6, params);
            JSONObject userNode = response.getJSONObject("user");
            userNode.getClass();
            OwwUserProfile user = Utils.parseUser(userNode);
            JSONObject policyNode = response.getJSONObject("app_policy");
            policyNode.getClass();
            ApiResponse policy = StoreUtils.parseVersionPolicy(policyNode);
            ((SessionStore) this.store).updateUser(session, user);
            return new Pair(user, policy);
        } catch (AccountApiException e) {
            handleAuthError(e, session);
            throw e;
        }
    }

    /**
     * Stores a non-empty method name, and an empty name fails through throwArgumentMessage. POST,
     * PUT, PATCH, PROPPATCH and REPORT raise IllegalArgumentException because they need a body.
     */
    public void setMethod(String method, ApkInstaller body) {
        method.getClass();
        if (method.length() > 0) {
            if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT")) {
                String message = "method " + method + " must have a request body.";
                throw new IllegalArgumentException(message.toString());
            }
            this.store = method;
            return;
        }
        Failures.throwArgumentMessage("method.isEmpty() == true");
    }

    /**
     * Expiries are in epoch seconds. When the fields are missing, access defaults to 900 s (15
     * minutes) and refresh to 15,552,000 s (180 days). So a response at second 1000 with no expiry
     * fields expires at 1900 and 15,553,000. A blank session_id falls back to fallbackSessionId.
     */
    public AuthSession parseSession(JSONObject json, String fallbackSessionId, AuthSession previous) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, AccountApiException {
        long currentTime = System.currentTimeMillis() / 1000;
        String accessToken = json.getString("access_token");
        accessToken.getClass();
        String refreshToken = json.getString("refresh_token");
        refreshToken.getClass();
        String sessionId = json.optString("session_id");
        if (StringUtils.isBlank(sessionId)) {
            sessionId = fallbackSessionId;
        }
        AuthSession newSession = new AuthSession(
                accessToken,
                refreshToken,
                sessionId,
                json.optLong("access_expires_in", 900L) + currentTime,
                json.optLong("refresh_expires_in", 15552000L) + currentTime,
                Utils.parseUser(json.getJSONObject("user")));

        // With no previous session the new one is saved directly. Otherwise replace must return
        // true, and a false result is raised as account_changed.
        SessionStore store = (SessionStore) this.store;
        if (previous == null) {
            store.save(newSession);
        } else if (!store.replace(previous, newSession)) {
            throw new AccountApiException("account_changed", "账号已切换，请重试", false, null, null, 48);
        }
        return newSession;
    }

    /**
     * Moves waiting calls from the ready queue in store to the running queue in executor. It stops
     * once 64 are running and skips any call whose counter is already 5 or more; skipped calls
     * stay queued. The chosen calls start outside the lock, on a pool created on first use.
     */
    public void promoteAndExecute() {
        ArrayList executableCalls = new ArrayList();
        synchronized (this) {
            Iterator<AsyncCall> i = ((ArrayDeque) this.store).iterator();
            i.getClass();
            while (i.hasNext()) {
                AsyncCall asyncCall = i.next();
                if (((ArrayDeque) this.executor).size() >= 64) break;
                if (asyncCall.callsPerHost.get() < 5) {
                    i.remove();
                    asyncCall.callsPerHost.incrementAndGet();
                    executableCalls.add(asyncCall);
                    ((ArrayDeque) this.executor).add(asyncCall);
                }
            }
            synchronized (this) {
                ((ArrayDeque) this.executor).size();
                ((ArrayDeque) this.mainHandler).size();
            }
        }
        int size = executableCalls.size();
        for (int i2 = 0; i2 < size; i2++) {
            AsyncCall asyncCall = (AsyncCall) executableCalls.get(i2);
            ThreadPoolExecutor threadPoolExecutor;
            synchronized (this) {
                if (this.api == null) {
                    TimeUnit timeUnit = TimeUnit.SECONDS;
                    // No core threads, no practical maximum and a SynchronousQueue mean each task
                    // goes straight to an idle thread or a new one. Threads that stay idle for 60
                    // seconds exit.
                    this.api = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, timeUnit, new SynchronousQueue(), new NamedThreadFactory(IoUtils.clientName + " Dispatcher", false));
                }
                threadPoolExecutor = (ThreadPoolExecutor) this.api;
                threadPoolExecutor.getClass();
            }
            asyncCall.getClass();
            ActiveCall call = asyncCall.call;
            try {
                try {
                    threadPoolExecutor.execute(asyncCall);
                    continue;
                } catch (RejectedExecutionException e) {
                    InterruptedIOException iOException = new InterruptedIOException("executor rejected");
                    iOException.initCause(e);
                    call.fail(iOException);
                    ((EventSocket) asyncCall.responseCallback.delegate).onFailure(iOException);
                }
            } catch (Throwable th) {
                // Any other throwable also marks the call finished before it propagates, so the
                // running queue keeps no dead entry.
                call.client.dispatcher.finished(asyncCall);
                throw th;
            }
            call.client.dispatcher.finished(asyncCall);
        }
    }

    /**
     * The stored session, refreshed first when its access token has expired. Without one the
     * error is login_required.
     */
    public AuthSession activeSession() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, AccountApiException {
        AuthSession session = ((SessionStore) this.store).currentSession();
        if (session == null) {
            throw new AccountApiException("login_required", "请先登录统一账号", false, null, null, 48);
        }
        // An access token that expires in the current second already counts as expired.
        if (session.accessExpiresAt <= System.currentTimeMillis() / 1000) {
            session = refreshSession(session);
        }
        return session;
    }

    /**
     * Runs under SessionStore.LOCK, so concurrent refreshes happen one at a time. With nothing
     * stored, it throws login_required. A stored session with a different session id or user id
     * throws account_changed. If the stored refresh token already differs from the caller's, the
     * stored session was already replaced and is returned with no network call.
     */
    public AuthSession refreshSession(AuthSession session) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, AccountApiException {
        SessionStore store;
        synchronized (SessionStore.LOCK) {
            store = (SessionStore) this.store;
            AuthSession current = store.currentSession();
            if (current == null) {
                throw new AccountApiException("login_required", "请先登录统一账号", false, null, null, 48);
            }
            if (!current.sessionId.equals(session.sessionId) || current.user.userId != session.user.userId) {
                throw new AccountApiException("account_changed", "账号已切换", false, null, null, 48);
            }
            if (current.refreshToken.equals(session.refreshToken)) {
                try {
                    StoreApiClient client = (StoreApiClient) this.api;
                    JSONObject request = new JSONObject().put("refresh_token", session.refreshToken);
                    request.getClass();
                    JSONObject response = client.callAccountApi(7, request);
                    // Passing the old session as previous makes parseSession replace it in the
                    // store, or throw account_changed if the store refuses.
                    session = parseSession(response, session.sessionId, session);
                } catch (AccountApiException e) {
                    handleAuthError(e, session);
                    throw e;
                }
            } else {
                session = current;
            }
        }
        return session;
    }

    public void runAsync(Function1 resultHandler, ValueProvider valueProvider) {
        ExecutorService executor = (ExecutorService) this.executor;
        WorkItem runnable = new WorkItem(valueProvider, this, resultHandler);
        executor.execute(runnable);
    }

    public AuthRepository() {}

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
