/*
 * Performs one presence round for LifecycleCallbacks and posts the outcome to its handler as a
 * LifecycleTask. It builds a device report with the token, model, and battery and storage where
 * they can be read. It refreshes the stored token through the presence call when needed, flushes
 * the sync outbox, fetches job status and, if requested, a socket value, then picks the last
 * active job. ensureCurrent is called with the generation between steps. Any throwable raised
 * along the way is caught and posted as a Failure.
 */
package unnamed;

import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PresenceTask implements Runnable {
    public final LifecycleCallbacks app;
    public final boolean requestSocket;
    public final int generation;

    public PresenceTask(LifecycleCallbacks lifecycleCallbacks, boolean requestSocket, int generation) {
        this.app = lifecycleCallbacks;
        this.requestSocket = requestSocket;
        this.generation = generation;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj;
        LifecycleCallbacks lifecycleCallbacks = this.app;
        boolean z = this.requestSocket;
        int i = this.generation;
        try {
            LifecycleCallbacks.ensureCurrent(lifecycleCallbacks, i);
            StoreApiClient storeApiClient = new StoreApiClient(lifecycleCallbacks.activity, 1);
            // The stored token defaults to an empty string, and Build.MODEL is sent as the label.
            JSONObject f = new JSONObject().put("token", lifecycleCallbacks.prefs.getString("token", "")).put("label", Build.MODEL);
            // Battery and storage are optional: any error while reading them just leaves the field
            // out.
            try {
                Object systemService = lifecycleCallbacks.activity.getSystemService("batterymanager");
                systemService.getClass();
                // Property 4 is the remaining charge in percent. Only readings from 0 to 100 are
                // sent, so a negative or out-of-range value is dropped.
                int intProperty = ((BatteryManager) systemService).getIntProperty(4);
                if (intProperty >= 0 && intProperty < 101) {
                    f.put("battery_percent", intProperty);
                }
            } catch (Throwable unused) {
            }
            try {
                StatFs statFs = new StatFs(lifecycleCallbacks.activity.getFilesDir().getAbsolutePath());
                // Both sizes are in bytes, for the filesystem that holds the app's files
                // directory.
                f.put("storage_available", statFs.getAvailableBytes()).put("storage_total", statFs.getTotalBytes());
            } catch (Throwable unused2) {
            }
            String string = lifecycleCallbacks.prefs.getString("token", "");
            String str = "";
            // A null from getString is treated as an empty token.
            if (string != null) {
                str = string;
            }
            // The stored token is reused only if presence was reported within the last 25 seconds
            if (StringUtils.isBlank(str) || SystemClock.elapsedRealtime() - lifecycleCallbacks.lastPresenceAt >= 25000L) {
                // The presence reply's token replaces the stored one, and the time is recorded, so
                // rounds within the next 25 seconds that already hold a token skip this call.
                JSONObject callStoreApi = StoreApiClient.callStoreApi(storeApiClient, "presence", f, null, 4);
                str = callStoreApi.getString("token");
                str.getClass();
                lifecycleCallbacks.prefs.edit().putString("token", str).apply();
                lifecycleCallbacks.lastPresenceAt = SystemClock.elapsedRealtime();
            }
            LifecycleCallbacks.ensureCurrent(lifecycleCallbacks, i);
            SyncProtection.startupSync.flushOutbox(lifecycleCallbacks.activity);
            LifecycleCallbacks.ensureCurrent(lifecycleCallbacks, i);
            // The token is sent in the t query parameter. A reply without a jobs array leaves
            // optJSONArray null.
            JSONArray optJSONArray = StoreApiClient.callStoreApi(storeApiClient, "status", null, "&t=" + str, 2).optJSONArray("jobs");
            LifecycleCallbacks.ensureCurrent(lifecycleCallbacks, i);
            String socketValue;
            // The socket value is fetched only when asked for, and a failed fetch gives null.
            if (z) {
                Object c;
                try {
                    c = EventSocketUtil.fetchWatchEventUrl(lifecycleCallbacks.activity, str);
                } catch (Throwable th) {
                    c = new Failure(th);
                }
                socketValue = (String) (c instanceof Failure ? null : c);
            } else {
                socketValue = null;
            }
            JSONObject activeJob = null;
            if (optJSONArray != null) {
                // Searches backwards, so the last job with an active status wins. If none is
                // found, activeJob stays null.
                for (int length = optJSONArray.length() - 1; -1 < length; length--) {
                    JSONObject jobInfo = optJSONArray.getJSONObject(length);
                    if (ListUtils.listOf(new String[]{"queued", "downloading", "verified", "installing"}).contains(jobInfo.optString("status"))) {
                        activeJob = jobInfo;
                        break;
                    }
                }
            }
            obj = new Entry(str, activeJob, socketValue);
        } catch (Throwable th) {
            obj = new Failure(th);
        }
        // Always posted, on success or failure, together with the generation this round started
        // with.
        lifecycleCallbacks.handler.post(new LifecycleTask(lifecycleCallbacks, i, obj, 1));
    }
}
