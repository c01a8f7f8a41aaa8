/*
 * Builds and drives an app detail screen in MainActivity; get() runs the step picked by caseIndex.
 * Steps 0 and 3 rebuild the page from the app JSON, and their buttons carry new AppDetailTask
 * objects with other indices, so a tap runs the next step. Step 0 leads to 1, which hands step 4
 * (open OfficialInstallActivity) to requireLogin, and step 3 leads to 5, which queues a background
 * DispatchRunnable. Step 2 reopens the browse list filtered by this app's id. Every step returns
 * SyncProtection.unitKind, and any throwable, such as a JSONException for a missing key, is
 * rethrown unchecked.
 */
package unnamed;

import android.content.Intent;

import com.cyvevel.store.MainActivity;
import com.cyvevel.store.OfficialInstallActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class AppDetailTask implements ValueProvider { public final MainActivity activity; public final JSONObject app; public final int caseIndex;

    public AppDetailTask(MainActivity activity, JSONObject app, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.app = app;
    }


    @Override
    public final Object get() {
        try {
            int caseIndex = this.caseIndex;
            JSONObject app = this.app;
            MainActivity activity = this.activity;
            switch (caseIndex) {
                case 0: {
                    // Each page rebuild advances requestVersion before the page is cleared, as case 3
                    // does too.
                    activity.requestVersion++;
                    activity.screen = "official-detail";
                    activity.showPage("");
                    String developerName = "青木";
                    activity.addAppHeader(app, developerName);
                    // The download button appears only when download_available is true; optBoolean
                    // yields false when the key is missing, so the button is then left out.
                    if (app.optBoolean("download_available")) {
                        String downloadLabel = "下载并请求安装";
                        activity.addButton(downloadLabel, new AppDetailTask(activity, app, 1));
                    }
                    String introHeader = "应用介绍";
                    activity.showSection(introHeader);
                    String descriptionKey = "description";
                    // getString throws JSONException when description is missing, which stops the
                    // build after the page was cleared and the header added.
                    String description = app.getString(descriptionKey);
                    description.getClass();
                    activity.addText(description, 11.5f);
                    activity.showSection("应用信息");
                    String version = app.optString("version");
                    // A version that StringUtils.isBlank accepts, such as the "" that optString
                    // returns for a missing key, is replaced by a fixed placeholder text.
                    if (StringUtils.isBlank(version)) {
                        version = "暂未发布";
                    }
                    activity.addText("本站开发\n版本 " + version + "\n" + app.getString("package_name"), 12.0f);
                    // Without a download, a notice takes the place of the button so the page still
                    // tells the user why nothing can be installed.
                    if (!app.optBoolean("download_available")) {
                        activity.addText("新版安装包暂未发布，可先查看介绍。", 11.5f);
                    }
                    String backLabel = "返回青木系列";
                    activity.addButton(backLabel, new MainMenuTask(7, activity));
                    return SyncProtection.unitKind;
                }
                case 1: {
                    // Install does not start here: the login check is handed step 4, the task that
                    // opens the install screen.
                    activity.requireLogin(new AppDetailTask(activity, app, 4));
                    return SyncProtection.unitKind;
                }
                case 2: {
                    // The new filter keeps the current sort from activity.filter and puts this
                    // app's id second; the other arguments are fixed values.
                    StoreBrowseFilter newFilter = new StoreBrowseFilter(0L, app.getLong("id"), activity.filter.sort, null, null, 25);
                    String title = app.getString("title");
                    title.getClass();
                    activity.applyFilter(newFilter, title);
                    return SyncProtection.unitKind;
                }
                case 3: {
                    activity.requestVersion++;
                    activity.screen = "detail";
                    activity.showPage("");
                    // developer comes from optString, so a missing key gives an empty name in the
                    // header instead of an error.
                    String developer = app.optString("developer");
                    developer.getClass();
                    activity.addAppHeader(app, developer);
                    // Unlike step 0, this page always offers the button, and a tap goes to step 5
                    // instead of through the login path.
                    activity.addButton("下载并请求安装", new AppDetailTask(activity, app, 5));
                    activity.showSection("应用介绍");
                    String description = app.getString("description");
                    description.getClass();
                    activity.addText(description, 11.5f);
                    activity.showSection("应用信息");
                    // version, package_name, min_sdk and file_size are required and throw when
                    // absent, while category and abi fall back to empty text; size is bytes over
                    // 1048576 under Locale.ROOT, so 5242880 prints as 5.00 MB with a dot in any
                    // locale.
                    activity.addText("版本 " + app.getString("version") + "\n" + app.getString("package_name") + "\n分类 " + app.optString("category") + "\nAndroid API " + app.getInt("min_sdk") + "+\n" + app.optString("abi") + "\n" + String.format(Locale.ROOT, "%.2f MB", Arrays.copyOf(new Object[]{Double.valueOf(app.getLong("file_size") / 1048576.0d)}, 1)), 12.0f);
                    activity.addText(app.optInt("downloads") + " 次下载 · " + app.optInt("installs") + " 次安装", 12.0f);
                    // Each optional field gets its own section only when its trimmed value is
                    // non-empty, e.g. a license of "  " is skipped, so no empty heading appears.
                    for (Pair field : (List<Pair>) ListUtils.asList(new Pair[]{new Pair("release_notes", "更新说明"), new Pair("source_url", "来源链接"), new Pair("license", "开源协议"), new Pair("contact", "联系方式")})) {
                        String key = (String) field.first;
                        String title = (String) field.second;
                        String value = app.optString(key);
                        value.getClass();
                        String value2 = StringUtils.trim(value).toString();
                        if (value2.length() <= 0) {
                            value2 = null;
                        }
                        if (value2 != null) {
                            activity.showSection(title);
                            activity.addText(value2, 11.5f);
                        }
                    }
                    // Back goes through BackToListTask with code 6, not the main menu task used by
                    // step 0.
                    activity.addButton("返回列表", new BackToListTask(6, activity));
                    return SyncProtection.unitKind;
                }
                case 4: {
                    // Only the package name and title reach OfficialInstallActivity, as the extras
                    // app and title.
                    Intent intent = new Intent(activity, OfficialInstallActivity.class);
                    Intent flags = intent.putExtra("app", app.getString("package_name"));
                    Intent extra = flags.putExtra("title", app.getString("title"));
                    activity.startActivity(extra);
                    return SyncProtection.unitKind;
                }
                default: {
                    // Cases 5 and above start at most one background job while activity.installRequestInFlight
                    // stays true; the flag is set before submitting.
                    SyncProtection result = SyncProtection.unitKind;
                    if (!activity.installRequestInFlight) {
                        activity.installRequestInFlight = true;
                        DispatchRunnable work = new DispatchRunnable(activity, app, 6);
                        activity.backgroundExecutor.execute(work);
                    }
                    return result;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
