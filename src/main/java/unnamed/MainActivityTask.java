/*
 * Runs one of several MainActivity actions, chosen by an integer id fixed at construction. Id 0
 * opens the event socket if none exists, flushes the outbox and queries status with the pairing
 * token. Id 2 sends a connect request labelled with the device model. Both catch any failure into
 * a Failure object and post a PairingTask with the result to the main handler, so the network work
 * runs here and the handling runs on the main thread. Id 1 calls finishAffinity, id 3 only flushes
 * the outbox, and any other id requests an immediate refresh on the connect screen.
 */
package unnamed;

import android.os.Build;

import com.cyvevel.store.MainActivity;

import org.json.JSONObject;

public final class MainActivityTask implements Runnable {
    public final int id;
    public final MainActivity activity;

    public MainActivityTask(int i, MainActivity mainActivity) {
        this.id = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                MainActivity mainActivity = this.activity;
                // The socket is created only while none exists. A failed connect is swallowed and
                // leaves socket null, so a later id-0 run tries again.
                if (mainActivity.socket == null) {
                    try {
                        String str = mainActivity.pairingToken;
                        MainActivityFunction activityValueProvider = new MainActivityFunction(5, mainActivity);
                        ResultHandler activityAction = new ResultHandler(2, mainActivity);
                        mainActivity.socket = EventSocketUtil.connectWebSocket(EventSocketUtil.fetchWatchEventUrl(mainActivity, str), activityValueProvider, activityAction);
                    } catch (Throwable th) {
                    }
                }
                // Holds either the status response or a Failure wrapping the thrown error. Both
                // forms are handed to PairingTask.
                Object failure;
                try {
                    SyncProtection.startupSync.flushOutbox(mainActivity);
                    // The status query runs even when the socket setup above failed. The pairing
                    // token is appended as a "&t=" query parameter.
                    failure = StoreApiClient.callStoreApi(new StoreApiClient(mainActivity, 1), "status", null, "&t=" + mainActivity.pairingToken, 2);
                } catch (Throwable th2) {
                    failure = new Failure(th2);
                }
                mainActivity.mainHandler.post(new PairingTask(mainActivity, failure, 0));
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                mainActivity.finishAffinity();
                return;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                Object failure;
                try {
                    failure = StoreApiClient.callStoreApi(new StoreApiClient(mainActivity, 1), "connect", new JSONObject().put("label", Build.MODEL), null, 4);
                } catch (Throwable th) {
                    failure = new Failure(th);
                }
                // Uses the two-argument PairingTask constructor, unlike the status path, which
                // passes a trailing 0.
                mainActivity.mainHandler.post(new PairingTask(failure, mainActivity));
                return;
            }
            case 3: {
                MainActivity mainActivity = this.activity;
                SyncProtection.startupSync.flushOutbox(mainActivity);
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                // Acts only while the activity is resumed and showing the "connect" screen. It
                // clears refreshScheduled before asking for a refresh with zero delay.
                if (mainActivity.resumed && EqualityUtils.areEqual(mainActivity.screen, "connect")) {
                    mainActivity.refreshScheduled = false;
                    mainActivity.scheduleRefresh(0L);
                }
                return;
            }
        }
    }
}
