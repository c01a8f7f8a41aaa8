package unnamed;

import com.cyvevel.store.MainActivity;

public final class LoadTask implements Runnable {
    public final MainActivity activity;
    public final int jobId;
    public final long startTime;

    public LoadTask(MainActivity activity, int jobId, long startTime) {
        this.activity = activity;
        this.jobId = jobId;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        int i = MainActivity.ZERO;

        Object result;
        // Any Throwable, errors included, becomes a Failure, so the main thread always receives a
        // result.
        try {
            result = Utils.fetchCategoryNavigation();
        } catch (Throwable ex) {
            result = new Failure(ex);
        }

        // jobId and startTime travel with the result back to the main thread.
        activity.mainHandler.post(new LoadResultTask(activity, result, jobId, startTime));
    }
}
