/*
 * Packs several unrelated one-shot jobs into a single Runnable whose kind field selects the job in
 * run(). Each kind expects target and payload of particular runtime types, and a mismatch fails
 * with ClassCastException at the cast. Any kind without its own case falls to the default, the
 * store-install failure screen. Kinds 0 and 6 capture their outcome, success or error, and post a
 * follow-up task to the activity's mainHandler rather than touching views directly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevel.oww.store.StoreInstallActivity;
import com.cyvevel.oww.update.AppUpdateActivity;
import com.cyvevel.store.MainActivity;
import com.cyvevel.store.OfficialInstallActivity;
import com.cyvevel.store.auth.AuthActivity;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AppUpdateActivity activity = (AppUpdateActivity) target;
                File file = (File) payload;
                // error stays null on success, so UpdateResultTask gets null for a completed
                // download and the caught Exception otherwise.
                Exception error = null;

                try {
                    UpdateInfo updateInfo = activity.updateInfo;
                    Downloader.download(updateInfo.downloadUrl, updateInfo.fileSize, updateInfo.sha256, file, new ProgressReporter(1, activity));
                } catch (Exception exception) {
                    error = exception;
                }

                activity.mainHandler.post(new UpdateResultTask(activity, error, 0));
                return;
            }
            case 1: {
                AuthActivity activity = (AuthActivity) target;
                String ticket = (String) payload;
                // The ticket is acted on only if the activity is resumed, in screen mode 4 and
                // still waiting for this same ticket; a stale or superseded ticket is dropped
                // silently.
                if (activity.resumed && activity.screenMode == 4 && NullChecks.isSame(activity.pendingTicket, ticket)) {
                    AuthRepository repository = activity.repository;
                    if (repository == null) {
                        NullChecks.throwUninitialized("repository");
                        throw null;
                    }

                    AuthCallback callback = new AuthCallback(activity, ticket, 0);
                    ticket.getClass();
                    repository.runAsync(callback, new ActionClick(repository, ticket, 1));
                    return;
                }
                return;
            }
            case 2: {
                AuthHolder holder = (AuthHolder) target;
                AuthActivity activity = holder.activity;
                Object result = payload;
                // A Failure payload shows the message that the server was unreachable and local
                // login credentials were cleared; any other result shows the plain signed-out
                // message.
                String message = result instanceof Failure ? "服务器暂时不可达，本地登录凭据已清除。" : "已安全退出账号。";
                activity.showLoginPage(message);
                return;
            }
            case 3: {
                Function1 callback = (Function1) target;
                Object value = payload;
                // Wraps the raw payload in a Result before handing it to the callback.
                callback.invoke(new Result(value));
                return;
            }
            case 4: {
                Bitmap bitmap = (Bitmap) target;
                ImageView view = (ImageView) payload;
                // A null bitmap or a view no longer attached to a window is ignored, so a late
                // image does not land on a detached view.
                if (bitmap != null && view.isAttachedToWindow()) {
                    view.setImageBitmap(bitmap);
                }
                return;
            }
            case 5: {
                MainActivity activity = (MainActivity) target;
                EventSocket transaction = (EventSocket) payload;
                // Clears the socket only if it is still the one this task was created for; a newer
                // socket assigned meanwhile is kept.
                if (activity.socket == transaction) {
                    activity.socket = null;
                }
                return;
            }
            case 6: {
                MainActivity activity = (MainActivity) target;
                JSONObject request = (JSONObject) payload;
                Object result;
                try {
                    StoreApiClient client = new StoreApiClient(activity, 1);
                    // Each install call carries a fresh random request_id; auto_install comes from
                    // the activity's prefs and defaults to true when unset. Any Throwable,
                    // including a missing or non-numeric id, becomes a Failure result.
                    String requestId = UUID.randomUUID().toString();
                    result = StoreApiClient.callStoreApi(client, "install", new JSONObject().put("id", request.getLong("id")).put("request_id", requestId).put("auto_install", activity.getPrefs().getBoolean("auto_install", true)), null, 4);
                } catch (Throwable throwable) {
                    result = new Failure(throwable);
                }

                activity.mainHandler.post(new PairingTask(activity, result, 2));
                return;
            }
            case 7: {
                OfficialInstallActivity activity = (OfficialInstallActivity) target;
                String detail = (String) payload;
                TextView statusView = activity.statusText;
                if (statusView == null) {
                    NullChecks.throwUninitialized("status");
                    throw null;
                }

                // Switches the screen to its failure state: status reads install failed, detail
                // shows the payload text and the action button reads back.
                statusView.setText("安装失败");
                TextView detailView = activity.detailText;
                if (detailView == null) {
                    NullChecks.throwUninitialized("detail");
                    throw null;
                }

                detailView.setText(detail);
                TextView button = activity.actionButton;
                if (button == null) {
                    NullChecks.throwUninitialized("button");
                    throw null;
                }

                button.setText("返回");
                activity.getWindow().clearFlags(128);
                return;
            }
            case 8: {
                LifecycleCallbacks callbacks = (LifecycleCallbacks) target;
                EventSocket event = (EventSocket) payload;
                if (callbacks.pending == event) {
                    callbacks.pending = null;
                    // Clears pending only when it still holds this event, then sets blockedUntil
                    // three seconds ahead on the elapsedRealtime clock: at 10000 ms it becomes
                    // 13000 ms.
                    callbacks.blockedUntil = SystemClock.elapsedRealtime() + 3000L;
                    return;
                }
                return;
            }
            default:
                // Every kind other than 0 to 8 lands here and shows the same failure state as kind
                // 7, on StoreInstallActivity.
                StoreInstallActivity activity = (StoreInstallActivity) target;
                String detail = (String) payload;
                TextView statusView = activity.statusText;
                if (statusView == null) {
                    NullChecks.throwUninitialized("status");
                    throw null;
                }

                statusView.setText("安装失败");
                TextView detailText = activity.detailText;
                if (detailText == null) {
                    NullChecks.throwUninitialized("detail");
                    throw null;
                }

                detailText.setText(detail);
                TextView actionButton = activity.actionButton;
                if (actionButton == null) {
                    NullChecks.throwUninitialized("button");
                    throw null;
                }

                actionButton.setText("返回");
                activity.getWindow().clearFlags(128);
                return;
        }
    }
}
