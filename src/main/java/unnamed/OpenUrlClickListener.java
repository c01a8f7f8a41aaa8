/*
 * On click, tries to open response.updateUrl in a browser. The link must parse, use https and have
 * a non-blank host, and some activity must resolve the browsable intent. If any check fails, or
 * startActivity throws, the dialog stays open. Its message becomes the original message plus a
 * fixed note, and its positive button gets a new label.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cyvevel.store.auth.AuthActivity;

/**
 * Opens the update page in a browser; if that is not possible, explains it in the dialog and
 * offers a retry.
 */
public final class OpenUrlClickListener implements View.OnClickListener {

    public final AuthActivity activity;
    public final ApiResponse response;
    public final AlertDialog dialog;
    public final String message;

    public OpenUrlClickListener(
            ApiResponse response, AlertDialog dialog, AuthActivity activity, String message) {
        this.activity = activity;
        this.response = response;
        this.dialog = dialog;
        this.message = message;
    }

    @Override
    public final void onClick(View it) {
        // Becomes true only after startActivity returns normally.
        boolean opened = false;
        String link = response.updateUrl;
        Uri uri;
        // Any exception from parsing, including one from a null link, leaves uri null and counts
        // as not opened.
        try {
            uri = Uri.parse(link);
        } catch (Throwable e) {
            uri = null;
        }
        if (uri != null) {
            // Calling equalsIgnoreCase on the literal handles a null scheme, which counts as not
            // https.
            if (("https").equalsIgnoreCase(uri.getScheme())) {
                String host = uri.getHost();
                if (host != null && host.trim().length() != 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    Context context = activity;
                    // If no activity resolves the intent, nothing is started and opened stays
                    // false.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        try {
                            context.startActivity(intent);
                            opened = true;
                        } catch (Throwable e) {
                            opened = false;
                        }
                    }
                }
            }
        }
        if (!opened) {
            // The note is always appended to the unchanged message text, so repeated failures do
            // not stack notes.
            dialog.setMessage(message
                    .concat("\n\n更新地址不可用，请联系运营者或从手机访问官方更新页。"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("重试更新");
        }
    }
}
