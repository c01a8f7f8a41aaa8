/*
 * Fetches category navigation off the caller's thread and posts the outcome, either the fetched
 * value or a Failure wrapping what was thrown, to the main handler as a LoadResultTask.
 */
package unnamed;

import com.cyvevel.store.MainActivity;

public final class LoadTask implements Runnable {
    public final MainActivity activity;
    public final int version;
    public final long categoryId;

    public LoadTask(MainActivity activity, int version, long categoryId) {
        this.activity = activity;
        this.version = version;
        this.categoryId = categoryId;
    }

    @Override
    public void run() {
        Object result;
        try {
            result = Utils.fetchCategoryNavigation();
        } catch (Throwable ex) {
            // Catching Throwable means errors as well as exceptions still produce a posted result.
            result = new Failure(ex);
        }

        // version and categoryId travel with the result back to the main thread.
        activity.mainHandler.post(new LoadResultTask(activity, result, version, categoryId));
    }
}
