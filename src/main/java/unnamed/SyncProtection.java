package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared holder of the app's process-wide singletons. One class plays several roles; the kind
 * tells which one an instance plays.
 */
public class SyncProtection {
    public static final SyncProtection unitKind = new SyncProtection(0);
    public static final SyncProtection UNINITIALIZED = new SyncProtection(1);
    /** Install results and the job-status outbox; one instance plays both roles. */
    public static final SyncProtection installHistory = new SyncProtection(2);
    public static final SyncProtection startupSync = installHistory;
    public static final Object OUTBOX_LOCK = new Object();
    /** The HTTP client's host lookup (lookup); store.dns.HOST names another address for HOST. */
    public static final SyncProtection dns = new SyncProtection(7);
    /** The HTTP client's authenticator, which answers no challenge. */
    public static final SyncProtection noAuthenticator = new SyncProtection(8);
    /** The HTTP client's cookie jar, which keeps no cookie. */
    public static final SyncProtection noCookies = new SyncProtection(9);
    /** The startup key for the cloud control. */
    public static final SyncProtection payloadVerifier = new SyncProtection(10);
    public final int kind;

    public SyncProtection(int kind) {
        this.kind = kind;
    }

    /** The startup key this build was given in the manifest meta-data, or null. */
    public String getStartupCredential(Context context) {
        try {
            android.os.Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData.getString("com.cyvevel.store.STARTUP_KEY") : null;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** DNS role: the addresses of hostname, or of the host the setting store.dns.HOSTNAME names. */
    public java.util.List<java.net.InetAddress> lookup(String hostname) throws java.net.UnknownHostException {
        String host = System.getProperty("store.dns." + hostname, hostname);
        return java.util.Arrays.asList(java.net.InetAddress.getAllByName(host));
    }

    /** ALPN names of the protocols, without http/1.0. */
    public static java.util.List filterProtocols(java.util.List protocols) {
        java.util.ArrayList names = new java.util.ArrayList();
        for (Object protocol : protocols) {
            if (protocol != HttpProtocol.HTTP_1_0) {
                names.add(((HttpProtocol) protocol).protocolName);
            }
        }
        return names;
    }

    /** The UTF-8 bytes of text. */
    public static ByteString toByteString(String text) {
        ByteString byteString = new ByteString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        byteString.utf8 = text;
        return byteString;
    }

    /** Queues one job-status report; flushOutbox sends the queue in order. */
    public void recordStatus(Context context, String token, long job, String status, long bytes, String error) {
        synchronized (OUTBOX_LOCK) {
            SharedPreferences prefs = context.getSharedPreferences("store-outbox", Context.MODE_PRIVATE);
            try {
                JSONArray entries = new JSONArray(prefs.getString("entries", "[]"));
                entries.put(new JSONObject().put("token", token).put("job_id", job).put("status", status)
                        .put("bytes", bytes).put("error", error));
                prefs.edit().putString("entries", entries.toString()).commit();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Blocking. Sends the queued reports in order; a sent entry or one the server refuses with
     * 4xx is dropped, any other failure stops the flush and keeps the rest for the next one.
     */
    public void flushOutbox(Context context) {
        synchronized (OUTBOX_LOCK) {
            SharedPreferences prefs = context.getSharedPreferences("store-outbox", Context.MODE_PRIVATE);
            try {
                JSONArray entries = new JSONArray(prefs.getString("entries", "[]"));
                while (entries.length() > 0) {
                    JSONObject entry = entries.getJSONObject(0);
                    try {
                        new StoreApiClient(context, 1).reportJobStatus(entry.getLong("job_id"), entry.getLong("bytes"),
                                entry.getString("token"), entry.getString("status"), entry.getString("error"));
                    } catch (Exception e) {
                        if (!(e instanceof ApiException) || ((ApiException) e).code < 400 || ((ApiException) e).code >= 500) {
                            return;
                        }
                    }
                    entries.remove(0);
                    prefs.edit().putString("entries", entries.toString()).commit();
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Queues the report for a store job and writes the text the install screens poll for when the
     * result belongs to the install stored in "store-install" (job 0 is the official install).
     */
    public void recordInstallResult(Context context, String token, long job, String status, long bytes, String error) {
        if (job > 0 && !StringUtils.isBlank(token)) {
            recordStatus(context, token, job, status, bytes, error);
        }
        SharedPreferences prefs = context.getSharedPreferences("store-install", Context.MODE_PRIVATE);
        if (prefs.getLong("job", -1L) == job && NullChecks.areEqual(prefs.getString("token", ""), token)) {
            prefs.edit().putString("result", "installed".equals(status) ? "安装完成"
                    : StringUtils.isBlank(error) ? "安装失败" : "安装失败：" + error).commit();
        }
    }

    /** Sends the new result at once; whatever cannot be sent stays queued. */
    public void notifyChanged(Context context) {
        flushOutbox(context);
    }
}
