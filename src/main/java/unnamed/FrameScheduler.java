package unnamed;

import android.view.Choreographer;

public abstract class FrameScheduler {
    /**
     * Posts the Runnable to run once on the next frame; Choreographer.getInstance needs a thread
     * with a Looper.
     */
    public static void postFrame(Runnable frameCallback) {
        Choreographer choreographer = Choreographer.getInstance();
        FrameCallback callback = new FrameCallback(frameCallback);
        choreographer.postFrameCallback(callback);
    }
}
