/*
 * Installs the positive button's handler after the dialog appears, passing the response, dialog,
 * activity and message on to OpenUrlClickListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cyvevel.store.auth.AuthActivity;

/** Gives the blocked dialog's "打开更新页" button its handler once the dialog is shown. */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final ApiResponse response;
    public final AlertDialog dialog;
    public final AuthActivity activity;
    public final String message;

    public DialogShowListener(ApiResponse response, AlertDialog dialog, AuthActivity activity, String message) {
        this.response = response;
        this.dialog = dialog;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onShow(DialogInterface ignored) {
        // The button is only available once the dialog is shown, and a listener set here replaces
        // AlertDialog's default handler, so a click does not dismiss the dialog by itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OpenUrlClickListener(response, dialog, activity, message));
    }
}
