/*
 * Sends JSON requests over HTTPS to the account and store endpoints. callAccountApi adds the app
 * id and installed version to the body and opens the connection through open. It then reads the
 * success or error stream depending on the status, and maps network and HTTP failures to
 * AccountApiException with a code, message and retry flag. callStoreApi sends the stored session
 * token as a bearer header instead and turns a non-2xx reply into ApiException.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the account API (kind 0) and the store API (kind 1). Every call carries the app id and
 * the installed version; errors come back as {"error", "message", "retryable"}.
 */
public final class StoreApiClient {
    public static final String ACCOUNT_URL = "https://www.store.example/owwapp/account/api.php?op=";
    public static final String STORE_URL = "https://www.store.example/owwapp/store/api.php?action=";
    /**
     * Indexed by the op argument of callAccountApi, so positions matter: 2 is register and 3 is
     * send_code. An op above 12 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] ACCOUNT_OPS = {"bootstrap", "login", "register", "send_code", "device_start", "device_poll", "account", "refresh", "logout", null, "membership", "create_order", "approve_ticket"};
    public final Context context;
    public final int kind;

    public StoreApiClient(Context context, int kind) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.kind = kind;
    }

    /** Whether this build carries a startup key for the cloud control. */
    public boolean isForeignBuild() {
        return !StringUtils.isBlank(SyncProtection.payloadVerifier.getStartupCredential(context));
    }

    public String clientVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty version rather than failing the call.
            return "";
        }
    }

    public JSONObject callAccountApi(int op, JSONObject body) throws IOException, JSONException, AccountApiException {
        // This writes into the caller's JSONObject, so reusing one body object simply overwrites
        // these two keys.
        body.put("app_id", "com.cyvevel.store").put("client_version", clientVersion());
        HttpURLConnection connection = null;
        int status;
        String text;
        try {
            connection = open(ACCOUNT_URL + ACCOUNT_OPS[op], body, null);
            status = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, so the server's JSON error
            // body can still be parsed below.
            text = AuthRepository.readStream(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
        } catch (ResponseBodyException e) {
            // This catch must come before the IOException one, since that is its superclass;
            // otherwise its own code and retry flag would be lost to the generic network error.
            throw new AccountApiException(e.code, e.userMessage, e.retryable, null, e, 0x10);
        } catch (IOException e) {
            throw new AccountApiException("network_error", "网络连接失败，请检查网络后重试", true, null, e, 0x10);
        } finally {
            if (connection != null) connection.disconnect();
        }
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            json = null;
        }
        // A 2xx reply that is not JSON also fails. Example: status 503 with an empty body leaves
        // json null, giving code http_503, the default message and retryable true because 503 is
        // at least 500. A 404 JSON reply without a retryable key gives false.
        if (status < 200 || status >= 300 || json == null) {
            String code = json != null ? json.optString("error", "http_" + status) : "http_" + status;
            String message = json != null ? json.optString("message", "服务器暂时不可用") : "服务器暂时不可用";
            boolean retryable = json != null ? json.optBoolean("retryable", status >= 500) : status >= 500;
            throw new AccountApiException(code, message, retryable, json, null, 0x20);
        }
        return json;
    }

    /**
     * Bits of mask: 2 drops the body (a GET with the query), 4 drops the query (a POST of body).
     * An I/O failure is rethrown unchanged without being declared.
     */
    public static JSONObject callStoreApi(StoreApiClient client, String action, JSONObject body, String query, int mask) throws JSONException {
        if ((mask & 2) != 0) body = null;
        if ((mask & 4) != 0) query = "";
        HttpURLConnection connection = null;
        try {
            // A new SessionStore is made on each call. With no stored session the token is null,
            // and open then sends no Authorization header.
            connection = client.open(STORE_URL + action + query, body, new SessionStore(client.context).getToken());
            int status = connection.getResponseCode();
            String text = AuthRepository.readStream(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status < 200 || status >= 300) {
                String message;
                try {
                    message = new JSONObject(text).optString("message", "服务器错误 " + status);
                } catch (JSONException e) {
                    message = "服务器错误 " + status;
                }
                throw new ApiException(status, message);
            }
            return new JSONObject(text);
        } catch (IOException e) {
            throw AccountTask.<RuntimeException>rethrow(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Sends one install-job status to the store. */
    public void reportJobStatus(long job, long bytes, String token, String status, String error) throws JSONException {
        // Mask 4 forces an empty query, so the job fields go as a POST body to action job-status.
        callStoreApi(this, "job-status", new JSONObject().put("token", token).put("job_id", job).put("status", status).put("bytes", bytes).put("error", error), null, 4);
    }

    public HttpURLConnection open(String url, JSONObject body, String bearer) throws IOException {
        // The cast means a plain http URL would throw ClassCastException; both base URLs use
        // https.
        HttpURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        connection.setRequestProperty("Accept", "application/json");
        if (bearer != null) {
            connection.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        // Without a body no method is set, so HttpURLConnection uses its default, GET.
        if (body != null) {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Every header must be set before this call, because getting the output stream starts
            // the request.
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        }
        return connection;
    }
}
