package unnamed;

import android.app.Activity;

import com.cyvevel.oww.store.StoreInstallActivity;
import com.cyvevel.oww.update.AppUpdateActivity;

import org.json.JSONObject;

/**
 * Presence steps on the main thread, chosen by kind: 0 starts a round, 1 takes a round's result
 * (an Entry of token, active job and socket URL, or a Failure), 2 is a socket message and asks
 * for a round at once.
 */
public final class LifecycleTask implements Runnable, ValueProvider {
    public final LifecycleCallbacks callbacks;
    public final int generation;
    public final Object result;
    public final int kind;

    public LifecycleTask(LifecycleCallbacks callbacks, int generation, Object result, int kind) {
        this.callbacks = callbacks;
        this.generation = generation;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        run();
        return Unit.INSTANCE;
    }

    @Override
    public final void run() {
        LifecycleCallbacks callbacks = this.callbacks;
        switch (kind) {
            case 0:
                callbacks.report();
                return;
            case 2:
                // Called on the socket's thread.
                callbacks.handler.post(callbacks.tick);
                return;
            default: {
                callbacks.running = false;
                Activity front = callbacks.activity;
                if (generation != callbacks.generation || front == null) {
                    if (front != null) callbacks.report();
                    return;
                }
                if (result instanceof Failure) {
                    callbacks.handler.postDelayed(callbacks.tick, 10000L);
                    return;
                }
                Entry entry = (Entry) result;
                JSONObject job = (JSONObject) entry.payload;
                // Presence opens an active job's install screen once, unless an install or update
                // screen is already in front or that job's screen is open.
                if (job != null && !(front instanceof StoreInstallActivity) && !(front instanceof AppUpdateActivity) && job.optLong("id") != callbacks.launchedJob) {
                    callbacks.launchedJob = job.optLong("id");
                    LifecycleCallbacks.startInstall(front, entry.name, callbacks.launchedJob);
                }
                if (entry.tag != null && callbacks.pending == null) {
                    callbacks.pending = EventSocketUtil.connectWebSocket((String) entry.tag, new LifecycleTask(callbacks, generation, null, 2), new ActionHandler(2, callbacks));
                }
                // Status is polled every 8 s; presence itself is resent only once 25 s have passed.
                callbacks.handler.postDelayed(callbacks.tick, 8000L);
            }
        }
    }
}
