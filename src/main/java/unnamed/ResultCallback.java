package unnamed;

import android.app.AlertDialog;

import com.cyvevel.store.auth.AccountLinkActivity;
import com.cyvevel.store.auth.AuthActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Results for the account screen: kind 2 the cloud-control bootstrap (ApiResponse), kind 0 the
 * ticket for one-click login through another NOVA app (OwwDeviceCode).
 */
public final class ResultCallback implements Function1 {
    public final AuthActivity activity;
    public final int kind;

    public ResultCallback(AuthActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        AuthActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return Unit.INSTANCE;
        }
        Object value = ((Result) obj).value;
        Throwable error = Result.exceptionOrNull(value);
        if (kind == 2) {
            if (error != null) {
                activity.refreshRequested = false;
                activity.showErrorPage(AuthActivity.errorMessageOf(error), true);
            } else if (((ApiResponse) value).success) {
                activity.authorized = true;
                activity.blockedState = null;
                activity.showLoginPage(null);
                // With a session it is verified; without one, another NOVA app is asked first.
                if (((SessionStore) activity.repository.store).currentSession() != null) {
                    activity.checkLoginState();
                } else {
                    activity.startVerification();
                }
            } else {
                activity.showBlockedDialog((ApiResponse) value);
            }
            return Unit.INSTANCE;
        }
        if (error != null) {
            // The choice offered: try the one-click login again (0) or use another way (1).
            activity.currentDialog = new AlertDialog.Builder(activity).setTitle("一键登录")
                    .setMessage(AuthActivity.errorMessageOf(error))
                    .setPositiveButton("一键登录", new AuthDialogClickListener(activity, 0))
                    .setNegativeButton("其他方式", new AuthDialogClickListener(activity, 1)).show();
            return Unit.INSTANCE;
        }
        // Candidates are the other trusted apps; launchNextCandidate skips those not installed.
        List<CandidateApp> candidates = new ArrayList<>();
        for (String app : AccountLinkActivity.trustedAppIds) {
            if (!app.equals(activity.getPackageName())) {
                candidates.add(new CandidateApp(app, app + ".auth.AccountLinkActivity"));
            }
        }
        activity.ticketToken = ((OwwDeviceCode) value).ticket;
        activity.candidateApps = candidates;
        activity.candidateIndex = 0;
        activity.launchNextCandidate();
        return Unit.INSTANCE;
    }
}
