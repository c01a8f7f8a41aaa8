/*
 * Loads one catalog page off the UI thread, then renders it on the UI thread. The mode-1 task
 * calls StoreApiClient.callStoreApi with the URL path and wraps any throwable in a Failure. It
 * then posts a mode-0 task to activity.mainHandler, carrying that result with the same requestId
 * and placeholder. The mode-0 task removes the placeholder and builds the total count, app cards
 * and paging buttons, or an error message with retry and back buttons. A result is shown only
 * while requestId still equals activity.requestVersion.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevel.store.MainActivity;
import com.cyvevel.store.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CatalogPageTask implements Runnable {
    // 0 renders a loaded catalog page on the UI thread, 1 loads it in the background.
    public final int mode;
    /**
     * Copy of the activity's requestVersion taken when the load began, checked again at render
     * time.
     */
    public final int requestId;
    public final MainActivity activity;
    /**
     * View shown while loading; it is removed from root before the page or the error is rendered.
     */
    public final TextView placeholder;
    /**
     * The URL path String in mode 1; in mode 0, either a JSONObject page or a Failure.
     */
    public final Object result;

    /**
     * Background-load constructor; result must be the URL path String.
     */
    public CatalogPageTask(MainActivity activity, String result, int requestId, TextView placeholder) {
        this.mode = 1;
        this.activity = activity;
        this.result = result;
        this.requestId = requestId;
        this.placeholder = placeholder;
    }

    /**
     * UI-render constructor; result is the JSONObject page or a Failure.
     */
    public CatalogPageTask(int requestId, MainActivity activity, TextView placeholder, Object result) {
        this.mode = 0;
        this.requestId = requestId;
        this.activity = activity;
        this.placeholder = placeholder;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            int requestId = this.requestId;
            MainActivity activity = this.activity;
            TextView placeholder = this.placeholder;

            switch (this.mode) {
                case 0:
                    Object msg = this.result;

                    // Drop stale results: requestVersion no longer matches this task, the screen is no
                    // longer the catalog, or the activity is destroyed.
                    if (requestId != activity.requestVersion || !Checks.areEqual(activity.screen, "catalog") || activity.isDestroyed()) {
                        return;
                    }

                    ViewGroup root = activity.root;

                    if (root == null) {
                        Checks.uninitializedProperty("root");
                        throw null;
                    }

                    root.removeView(placeholder);

                    if (!(msg instanceof Failure)) {
                        JSONObject payload = (JSONObject) msg;
                        // Keeps the current page number when the response has no page field.
                        activity.page = payload.optInt("page", activity.page);
                        activity.addText("共 " + payload.optInt("total") + " 个应用", 12.0F);
                        JSONArray apps = payload.getJSONArray("apps");
                        if (apps.length() == 0) {
                            activity.addText("没有符合当前筛选的应用，试试其他分类或关键词。", 11.5F);
                        }

                        int index = 0;
                        for (int i = apps.length(); index < i; index++) {
                            JSONObject app = apps.getJSONObject(index);
                            String title = app.getString("title");
                            title.getClass();
                            activity.addCard(R.drawable.ic_app, title, app.getString("version") + " · " + app.optString("category"), new AppDetailTask(activity, app, 3));
                            ViewGroup contentParent = activity.root;

                            if (contentParent == null) {
                                Checks.uninitializedProperty("root");
                                throw null;
                            }

                            // The card just added is read back as root's last child, and that
                            // row's first child is cast to ImageView to receive the icon.
                            View targetRow = contentParent.getChildAt(contentParent.getChildCount() - 1);
                            targetRow.getClass();
                            View iconView = ((LinearLayout) targetRow).getChildAt(0);
                            iconView.getClass();
                            String iconUrl = app.optString("icon_url");
                            iconUrl.getClass();
                            activity.loadIcon((ImageView) iconView, iconUrl);
                        }

                        activity.addText("第 " + activity.page + " / " + payload.getInt("pages") + " 页", 12.0F);
                        // Previous shows only beyond page 1 and next only while page is below
                        // pages; for example, page 3 of 3 shows only previous.
                        if (activity.page > 1) {
                            activity.addButton("上一页", new ActivityAction(0, activity));
                        }

                        if (activity.page < payload.getInt("pages")) {
                            activity.addButton("下一页", new ActivityAction(1, activity));
                        }

                        activity.addButton("返回分类", new ActivityAction(2, activity));
                    }

                    // Runs only for a Failure: shows the throwable's message, or a fallback text
                    // when the message is null, plus retry and back buttons.
                    Throwable throwable = Result.exceptionOrNull(msg);
                    if (throwable != null) {
                        String message = throwable.getMessage();
                        activity.addText(message == null ? "无法加载" : message, 11.5F);
                        activity.addButton("重试", new ActivityAction(3, activity));
                        activity.addButton("返回分类", new ActivityAction(4, activity));
                    }
                    break;

                default:
                    String urlPath = (String) this.result;

                    Object result;

                    try {
                        // Any throwable from the call, checked or not, becomes a Failure, so the
                        // render task always gets a result to show.
                        result = StoreApiClient.callStoreApi(new StoreApiClient(activity, 1), "catalog", null, urlPath, 2);
                    } catch (Throwable e) {
                        result = new Failure(e);
                    }

                    // Rendering is posted to the main handler because Android views may only be
                    // touched on the UI thread.
                    activity.mainHandler.post(new CatalogPageTask(requestId, activity, placeholder, result));
                    break;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
