/*
 * Runs one of four actions picked by kind, casting payload to the type that action needs, so a
 * payload of the wrong type throws ClassCastException. Kinds 0 and 2 move an install screen
 * forward and return SyncProtection.unitKind. Kind 1 returns a Boolean from a stored preference,
 * and any other kind returns a startup credential from SyncProtection.payloadVerifier.
 */
package unnamed;

import android.content.Context;

import com.cyvevel.oww.store.StoreInstallActivity;
import com.cyvevel.store.OfficialInstallActivity;
import com.cyvevel.store.StoreApplication;

import java.util.Objects;

/**
 * Runs one of several small actions, chosen by {@code kind}, on {@code payload}.
 */
public final class ActionTask implements ValueProvider {

    public final int kind;
    public final Object payload;

    public ActionTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                OfficialInstallActivity activity = (OfficialInstallActivity) payload;
                // A finished activity is closed; otherwise an install is requested only when the
                // activity is ready and none has been requested yet.
                if (activity.finished) activity.finish();
                else if (activity.ready && !activity.installRequested) activity.requestInstall();
                return SyncProtection.unitKind;
            }
            case 1: {
                // A missing consent value reads as the empty string, so the comparison yields
                // false.
                Context context = (StoreApplication) payload;
                // consent was given for this terms version
                return Objects.equals(
                        context.getSharedPreferences("store-settings", 0).getString("consent", ""),
                        "2026-10-07");
            }
            case 2: {
                StoreInstallActivity activity = (StoreInstallActivity) payload;
                // Unlike kind 0, install here also needs a completed download and no download in
                // progress.
                if (activity.finished) activity.finish();
                else if (activity.downloaded && !activity.installRequested && !activity.downloading) activity.tryInstall();
                return SyncProtection.unitKind;
            }
            default: {
                AuthRepository repository = (AuthRepository) payload;
                return SyncProtection.payloadVerifier.getStartupCredential((Context) repository.api);
            }
        }
    }
}
