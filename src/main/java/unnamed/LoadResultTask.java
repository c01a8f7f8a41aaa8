package unnamed;

import com.cyvevel.store.MainActivity;

/**
 * Takes the loaded category index on the main thread. The list is redrawn only while the request
 * is current, the screen is still "browse" and the category is the same.
 */
public final class LoadResultTask implements Runnable {
    public final MainActivity activity;
    public final Object result;
    public final int version;
    public final long categoryId;

    public LoadResultTask(MainActivity activity, Object result, int version, long categoryId) {
        this.activity = activity;
        this.result = result;
        this.version = version;
        this.categoryId = categoryId;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        boolean current = version == activity.requestVersion && Checks.areEqual(activity.screen, "browse") && !activity.isDestroyed();
        if (!(result instanceof Failure)) {
            activity.catalog = (Catalog) result;
            if (current && activity.categoryId == categoryId) activity.showCategoryList();
            return;
        }
        // A failure matters only while no earlier index is cached.
        if (current && activity.catalog == null) {
            String message = Result.exceptionOrNull(result).getMessage();
            activity.addText(message == null ? "无法加载" : message, 11.5f);
            activity.addButton("重试", new MainActivityAction(2, activity));
        }
    }
}
