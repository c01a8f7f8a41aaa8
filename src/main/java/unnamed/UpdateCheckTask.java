/*
 * The kind field sets one of two roles: kind 0 runs the network check, and any other kind handles
 * a failed check. Kind 0 requests update metadata for the app's package and URL-encoded version
 * name, then parses it with UpdateInfo.parse. It posts an UpdateResultTask to updater.handler with
 * the parsed info, version and raw body. Any exception instead posts a new UpdateCheckTask of kind
 * 1 to the same handler, so both outcomes run on that handler's thread. The failure role clears
 * updater.pending and updater.reset, sets lastCheck back and may show a short toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Queries the update service in the background ({@code kind} 0), or handles a failed check on the
 * main thread (any other {@code kind}).
 */
public final class UpdateCheckTask implements Runnable {
    public final int kind;
    public final UpdateChecker updater;
    /** Whether a failed check is reported to the user. */
    public final boolean manual;

    public UpdateCheckTask(UpdateChecker updater, boolean manual, int kind) {
        this.kind = kind;
        this.updater = updater;
        this.manual = manual;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                Handler handler = updater.handler;
                Context context = updater.activity;
                HttpURLConnection connection = null;
                try {
                    String versionName = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionName;
                    connection = (HttpURLConnection) new URL("https://store.example/updates/app-update.php?package="
                            + context.getPackageName() + "&version="
                            + URLEncoder.encode(versionName, "UTF-8")).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Redirects are not followed, so a redirect status is not 200 and fails the
                    // check.
                    connection.setInstanceFollowRedirects(false);
                    if (connection.getResponseCode() != 200) {
                        throw new IOException("Update service unavailable");
                    }
                    String body;
                    try (InputStream inputStream = connection.getInputStream()) {
                        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
                            byte[] buffer = new byte[4096];
                            int read;
                            // The size is checked before each chunk is written. With a 4096-byte
                            // buffer, a read of 4096 when 63488 bytes are held gives 67584 >
                            // 65536, which aborts the check before the body is decoded.
                            while ((read = inputStream.read(buffer)) != -1) {
                                // the response may not exceed 64 KiB
                                if (stream.size() + read > 65536) {
                                    throw new IOException("Metadata too large");
                                }
                                stream.write(buffer, 0, read);
                            }
                            body = stream.toString("UTF-8");
                        }
                    }
                    UpdateInfo info = UpdateInfo.parse(body, context.getPackageName());
                    handler.post(new UpdateResultTask(updater, manual, info, versionName, body));
                } catch (Exception e) {
                    // Non-200 responses, oversized bodies, I/O errors and exceptions from parsing
                    // all end here.
                    handler.post(new UpdateCheckTask(updater, manual, 1));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return;
            }
            default: {
                Activity activity = updater.activity;
                updater.pending = false;
                // reset makes a non-manual check report its failure once; it is cleared whether or
                // not the toast is shown.
                boolean showError = manual || updater.reset;
                updater.reset = false;
                // record the last check as having happened 29 minutes ago
                updater.lastCheck = SystemClock.elapsedRealtime() - 1740000L;
                // The toast needs the updater to be enabled and visible and the activity not
                // destroyed; otherwise the failure is silent.
                if (showError && updater.enabled && updater.visible && !activity.isDestroyed()) {
                    Toast.makeText(activity,
                            "\u65e0\u6cd5\u68c0\u67e5\u66f4\u65b0\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
