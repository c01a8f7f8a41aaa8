package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cyvevel.oww.store.StoreInstallActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports presence while any of the app's activities is in front and consent is given. Each
 * resume or pause starts a new generation, and work of an older generation is dropped.
 */
public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final ValueProvider consentCheck;
    public final SharedPreferences prefs;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("oww-presence", true));
    public final LifecycleTask tick = new LifecycleTask(this, 0, null, 0);
    public volatile Activity activity;
    public volatile int generation;
    public long lastPresenceAt;
    public EventSocket pending;
    public long blockedUntil;
    /** The last job presence opened; presence does not open it again, even once its screen is closed. */
    public long launchedJob;
    /**
     * The job whose install screen is open, started by presence, the connect screen's poll or an
     * install reply; StoreInstallActivity clears it when that screen closes.
     */
    public static long openJob;
    public boolean running;

    public LifecycleCallbacks(Application application, ValueProvider consentCheck) {
        this.consentCheck = consentCheck;
        // Holds the watch's presence token.
        prefs = application.getSharedPreferences("store-presence", 0);
    }

    /**
     * Throws once the generation has changed or no activity is in front.
     */
    public static void ensureCurrent(LifecycleCallbacks callbacks, int generation) {
        if (generation != callbacks.generation || callbacks.activity == null) throw new IllegalStateException("Presence is no longer current");
    }

    /**
     * Opens the install screen for a job unless its screen is already open.
     */
    public static void startInstall(Activity from, String token, long job) {
        if (job == openJob) return;
        openJob = job;
        from.startActivity(new Intent(from, StoreInstallActivity.class).putExtra("token", token).putExtra("job", job));
    }

    /**
     * Starts one presence round unless one is running. A socket is asked for when none is open
     * and none closed in the last 3 s.
     */
    public final void report() {
        handler.removeCallbacks(tick);
        if (activity == null || running) return;
        running = true;
        executor.execute(new PresenceTask(this, pending == null && SystemClock.elapsedRealtime() >= blockedUntil, generation));
    }

    @Override
    public final void onActivityResumed(Activity resumed) {
        if (!Boolean.TRUE.equals(consentCheck.get())) return;
        activity = resumed;
        generation++;
        report();
    }

    @Override
    public final void onActivityPaused(Activity paused) {
        generation++;
        activity = null;
        handler.removeCallbacks(tick);
        if (pending != null) pending.close(1000, "background");
        pending = null;
    }

    @Override
    public final void onActivityCreated(Activity created, Bundle state) {}

    @Override
    public final void onActivityStarted(Activity started) {}

    @Override
    public final void onActivityStopped(Activity stopped) {}

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle state) {}

    @Override
    public final void onActivityDestroyed(Activity destroyed) {}
}
