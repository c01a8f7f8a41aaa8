/*
 * The constructor used decides what the three Object fields hold, and run casts them back
 * according to kind. Each branch does its blocking work on the calling thread and then posts a
 * DispatchRunnable to a main-thread Handler, so results reach the UI only through that post. When
 * the work fails, a Failure wrapper or a null bitmap is posted in place of a value. download
 * serves only the icon branch.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.cyvevel.store.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Background work chosen by kind: 0 logs a session out, 1 runs a provider for runAsync, 2 loads an
 * app icon. Each posts its outcome to the main thread.
 */
public final class WorkItem implements Runnable {
    /**
     * Picks the branch in run; it must match the constructor that filled the fields, or the casts
     * there fail.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Always sets kind 1, the provider branch.
     */
    public WorkItem(ValueProvider provider, AuthRepository repository, Function1 handler) {
        this.kind = 1;
        this.first = provider;
        this.second = repository;
        this.third = handler;
    }

    /**
     * Used with kind 0 for logout; holder becomes the target of the posted DispatchRunnable.
     */
    public WorkItem(AuthRepository repository, AuthSession session, Object holder, int kind) {
        this.kind = kind;
        this.first = repository;
        this.second = session;
        this.third = holder;
    }

    /**
     * Feeds the icon branch, which run takes for every kind other than 0 and 1.
     */
    public WorkItem(MainActivity activity, String url, ImageView target, int kind) {
        this.kind = kind;
        this.first = activity;
        this.second = url;
        this.third = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AuthRepository repository = (AuthRepository) first;
                AuthSession session = (AuthSession) second;
                // Unit.INSTANCE marks success; it is replaced by a Failure only if the server call
                // throws.
                Object result = Unit.INSTANCE;
                // The server logout is best effort: the local session is dropped either way.
                try {
                    ((StoreApiClient) repository.api).callAccountApi(8, new JSONObject().put("access_token", session.accessToken).put("refresh_token", session.refreshToken).put("session_id", session.sessionId));
                } catch (Throwable thrown) {
                    result = new Failure(thrown);
                }
                ((SessionStore) repository.store).clear();
                ((Handler) repository.mainHandler).post(new DispatchRunnable(third, result, 2));
                return;
            }
            case 1: {
                Object value;
                try {
                    // Any Throwable is caught and wrapped, so the handler receives a posted value
                    // rather than the worker thread dying.
                    value = ((ValueProvider) first).get();
                } catch (Throwable thrown) {
                    value = new Failure(thrown);
                }
                ((Handler) ((AuthRepository) second).mainHandler).post(new DispatchRunnable(third, value, 3));
                return;
            }
            default: {
                MainActivity activity = (MainActivity) first;
                String url = (String) second;
                // Stays null when the download or decode fails, and that null is what gets posted.
                Bitmap bitmap = null;
                // A failed download or decode leaves the placeholder icon in place.
                try {
                    byte[] data = download(url);
                    // The query is stripped before the extension test, so "a.svg?v=2" is treated
                    // as SVG.
                    if (url.split("\\?")[0].endsWith(".svg")) {
                        // SVGs are rasterised into a fixed 128x128 ARGB bitmap matching the render
                        // rectangle below.
                        bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
                        SVG svg = SVG.getFromString(new String(data, StandardCharsets.UTF_8));
                        // A root width/height in the file would otherwise win over the 128 px viewport.
                        svg.setDocumentWidth("100%");
                        svg.setDocumentHeight("100%");
                        svg.renderToCanvas(new Canvas(bitmap), new RectF(0f, 0f, 128f, 128f));
                    } else {
                        // decodeByteArray returns null for data it cannot decode, which also
                        // leaves bitmap null.
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                } catch (Throwable ignored) {
                }
                // The argument order differs from the other branches: the bitmap comes first and
                // the target view second.
                activity.mainHandler.post(new DispatchRunnable(bitmap, third, 4));
            }
        }
    }

    /**
     * GET with 10 s timeouts and no redirects; anything but 200, or more than 1 MiB, fails.
     */
    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(false);
            // Because redirects are not followed, a redirect status such as 302 also fails here.
            if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // The size check runs before each write, so the stored total never exceeds
                    // 1048576 bytes and the read that would cross it aborts.
                    if (output.size() + read > 1048576) throw new IOException("Icon too large");
                    output.write(buffer, 0, read);
                }
                return output.toByteArray();
            }
        } finally {
            // Runs after the stream is closed and on every failure path as well.
            connection.disconnect();
        }
    }
}
