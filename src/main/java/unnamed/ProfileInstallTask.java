package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs in three stages. Kind 0 schedules kind 1 on the main looper. Kind 1 hands kind 2 to a
 * background thread. Kind 2 writes the profile.
 */
public final class ProfileInstallTask implements Runnable {
    public final int kind;
    public final Context context;

    public ProfileInstallTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    public ProfileInstallTask(ProfileInstallerInitializer profileInstallerInitializer, Context context) {
        this.kind = 0;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Handler handler;
                // From API 28 the main-thread handler comes from HandlerFactory.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = HandlerFactory.create(Looper.getMainLooper());
                } else {
                    handler = new Handler(Looper.getMainLooper());
                }
                // Start after 5 s plus up to 1 s of random jitter.
                int jitter = new Random().nextInt(Math.max(1000, 1));
                // The total delay lies between 5000 and 5999 ms.
                handler.postDelayed(new ProfileInstallTask(this.context, 1), jitter + 5000);
                break;
            case 1:
                // No core threads and a keep-alive of 0 ms, so the single worker ends once the
                // task finishes.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()).execute(new ProfileInstallTask(this.context, 2));
                break;
            default:
                // InlineExecutor runs the write on this background thread. The callback ignores
                // progress.
                ProfileWriter.writeProfile(this.context, new InlineExecutor(), ProfileWriter.NO_OP_CALLBACK, false);
                break;
        }
    }
}
