/*
 * Runs MainActivity's store screens under Robolectric, starting each test logged in on home and
 * moving through the screens by tapping visible texts. After each tap or back press, settle waits
 * for the loads that step queued on the background executor and runs the main-thread posts that
 * draw their results, so page(a) can be read at once. Several tests fill an executor's threads so
 * that new loads stay queued. The queued work can then be inspected without running, or released
 * later to show that replies for screens already left are dropped. The started and queue-holding
 * helpers are static so other tests can use them too.
 */
package com.cyvevel.store;

import static android.os.Looper.getMainLooper;
import static com.cyvevel.store.MainActivityTest.click;
import static com.cyvevel.store.MainActivityTest.find;
import static com.cyvevel.store.MainActivityTest.page;
import static com.cyvevel.store.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvevel.oww.store.StoreInstallActivity;
import com.cyvevel.store.auth.AuthActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AuthRepository;
import unnamed.CatalogPageTask;
import unnamed.StoreApiClient;
import unnamed.StoreBrowseFilter;
import unnamed.WorkItem;

/** The store screens (issue 8), each job from MainActivity as the manifest starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreScreensTest {
    /** Logged in, past consent and tutorial, on home after the real auth check. */
    static MainActivity start() throws Exception {
        MainActivity a = AppUpdateTest.home();
        MainActivityTest.awaitAuthCheck(a);
        return a;
    }

    /** Taps the text, then lets the loads it queued on the activity's background executor finish and post their results. */
    static void tap(MainActivity a, String text) throws Exception {
        click(a.getWindow().getDecorView(), text);
        settle(a);
    }

    /**
     * Like tap but through the back key; it also settles, because going back can queue a reload
     * for the screen it returns to, such as the catalog list.
     */
    static void back(MainActivity a) throws Exception {
        a.onBackPressed();
        settle(a);
    }

    static void settle(MainActivity a) throws Exception {
        // The empty task is queued behind the loads the last step started, so waiting on its
        // future lets those loads run first.
        a.backgroundExecutor.submit(() -> { }).get();
        // The loads post their results to the main looper, so idling it is what actually redraws
        // the page.
        shadowOf(getMainLooper()).idle();
    }

    static EditText edit(MainActivity a) {
        // Only direct children of root are searched, so a field nested in another layout is
        // missed; with no field it returns null and the caller's setText fails.
        for (int i = 0; i < a.root.getChildCount(); i++) if (a.root.getChildAt(i) instanceof EditText) return (EditText) a.root.getChildAt(i);
        return null;
    }

    /** The next activity that this one started of this class, skipping others (the automatic update check). */
    static Intent started(android.app.Activity a, Class<?> type) throws Exception {
        // A one-element array, because the lambda below may only capture effectively final locals
        // but must hand the intent out.
        Intent[] found = new Intent[1];
        EventSocketTest.await(0, () -> {
            // Each getNextStartedActivity call removes one intent from the shadow's list, so
            // non-matching ones are consumed and cannot be found by a later call; the scan stops
            // at the first match.
            for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    static ImageView cardIcon(MainActivity a, String title) {
        // Two parent steps lead from the title's text view to the card row, whose first child is
        // taken as its icon; this depends on the card's view nesting.
        return (ImageView) ((LinearLayout) find(a.root, title).getParent().getParent()).getChildAt(0);
    }

    static int centre(ImageView icon) {
        // Assumes the icon holds a BitmapDrawable; any other drawable type throws
        // ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // Reads the middle pixel as an ARGB int, for example (24, 24) in a 48 by 48 bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The phone's side: logs in to the same account again, which replaces the watch's session, and returns the new one. */
    static JSONObject loginElsewhere(MainActivity a) throws Exception {
        // Logs in with the current session's username; the returned reply can later be handed to
        // parseSession to adopt the newer session.
        return ((StoreApiClient) new AuthRepository(a).api).callAccountApi(1, new JSONObject().put("login", AccountsTest.store().currentSession().user.username).put("password", "secret1"));
    }

    /** Holds the executor's queue until the latch opens. */
    static CountDownLatch hold(ExecutorService executor) {
        CountDownLatch gate = new CountDownLatch(1);
        // This task keeps a thread busy until the latch counts down, so work submitted after it
        // waits in the queue; an interrupt simply ends it.
        executor.execute(() -> { try { gate.await(); } catch (InterruptedException ignored) { } });
        return gate;
    }

    /** The tasks that a blocked executor holds, in order; the executor is stopped. */
    static List<Runnable> queued(ExecutorService executor, int threads, Runnable work) throws InterruptedException {
        CountDownLatch busy = new CountDownLatch(threads);
        // Each of the given number of threads gets a long sleep; threads must equal the executor's
        // pool size, or tasks from work could start and be missing from the result.
        for (int i = 0; i < threads; i++) executor.execute(() -> { busy.countDown(); try { Thread.sleep(60000); } catch (InterruptedException ignored) { } });
        // Waiting until every sleeper has started means all threads are taken before work submits
        // anything.
        busy.await();
        work.run();
        // shutdownNow interrupts the sleepers and returns the tasks that never started, in queue
        // order, and leaves the executor unusable.
        return executor.shutdownNow();
    }

    @Test
    public void categoryBrowserFromHome() throws Exception {
        MainActivity a = start();
        tap(a, "应用分享");
        assertEquals("browse", a.screen);
        assertTrue(page(a).containsAll(List.of("全部应用", "小烤鱼系列应用", "最新上架", "最多下载", "工具", "效率", "游戏", "健康运动", "表盘", "新手必备", "离线小游戏", "搜索应用")));
        tap(a, "工具");
        // The category page's first nine texts, in order: title, the whole-category entry with its
        // arrow, then the subcategory list and the link back to all categories.
        assertEquals(List.of("工具", "全部工具", "查看此分类及子分类", "›", "子分类", "计算换算", "浏览应用", "›", "全部分类"), page(a).subList(0, 9));
        tap(a, "计算换算");
        assertEquals("catalog", a.screen);
        assertTrue(page(a).containsAll(List.of("计算换算", "共 3 个应用", "计算器 Plus", "单位换算", "汇率速查")));
        back(a);
        tap(a, "表盘");
        assertTrue(page(a).containsAll(List.of("共 2 个应用", "极简表盘", "数字表盘")));
        back(a);
        tap(a, "离线小游戏");
        assertTrue(page(a).containsAll(List.of("离线小游戏", "共 5 个应用", "数独", "2048")));
        back(a);
        // The spaces around the term do not stop the search, which still finds three matches.
        edit(a).setText(" 数 ");
        tap(a, "搜索");
        assertTrue(page(a).containsAll(List.of("搜索结果", "共 3 个应用", "步数记录", "数独", "数字表盘")));
        tap(a, "分类与排行");
        tap(a, "游戏");
        tap(a, "全部游戏");
        assertTrue(page(a).containsAll(List.of("游戏", "共 5 个应用", "贪吃蛇", "数独")));
        back(a);
        tap(a, "游戏");
        back(a);
        // Returning from a category to the category index resets the selected category id to 0.
        assertEquals(0L, a.categoryId);
        tap(a, "返回主页");
        assertEquals("home", a.screen);
        tap(a, "应用分享");
        back(a);
        assertEquals("home", a.screen);
        // No settle here: back on home finishes the activity rather than queuing a load.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void catalogPagesSortSearchAndErrors() throws Exception {
        MainActivity a = start();
        tap(a, "应用分享");
        tap(a, "全部应用");
        // With 20 apps per page, as the size=20 in the clamped query shows, 24 apps give two pages
        // of 20 and 4; page one has no previous link.
        assertTrue(page(a).containsAll(List.of("全部应用", "共 24 个应用", "第 1 / 2 页", "下一页", "返回分类")));
        assertFalse(page(a).contains("上一页"));
        // The text right after the count line is the first app in the list, so it shows which sort
        // order is in force.
        assertEquals("天气卡片", page(a).get(page(a).indexOf("共 24 个应用") + 1));
        tap(a, "下一页");
        assertTrue(page(a).containsAll(List.of("第 2 / 2 页", "上一页", "日历助手", "2048")));
        assertFalse(page(a).contains("下一页"));
        tap(a, "上一页");
        assertTrue(page(a).contains("第 1 / 2 页"));
        tap(a, "最多下载");
        assertEquals("popular", a.filter.sort);
        assertEquals("2048", page(a).get(page(a).indexOf("共 24 个应用") + 1));
        edit(a).setText("表");
        tap(a, "搜索");
        assertTrue(page(a).containsAll(List.of("全部应用", "共 3 个应用", "秒表计时", "数字表盘", "极简表盘", "第 1 / 1 页")));
        // Logging in elsewhere replaces this session, so the next load fails with the
        // logged-in-elsewhere message instead of a list.
        JSONObject newer = loginElsewhere(a);
        tap(a, "最新上架");
        assertTrue(page(a).containsAll(List.of("账号已在其他设备登录，请重新登录", "重试", "返回分类")));
        assertFalse(page(a).stream().anyMatch(text -> text.startsWith("共 ")));
        // Adopting the newer session lets the retry succeed; the retry keeps the earlier search
        // term and the newest-first sort.
        new AuthRepository(a).parseSession(newer, "", null);
        tap(a, "重试");
        assertTrue(page(a).containsAll(List.of("共 3 个应用", "秒表计时")));
        assertEquals("new", a.filter.sort);
        back(a);
        assertEquals("browse", a.screen);
    }

    @Test
    public void detailPageHandsOverToTheInstallScreen() throws Exception {
        MainActivity a = start();
        tap(a, "应用分享");
        tap(a, "工具");
        tap(a, "计算换算");
        tap(a, "计算器 Plus");
        assertEquals("detail", a.screen);
        assertEquals(List.of("计算器 Plus", "开发者：星点工作室", "下载并请求安装", "应用介绍", "科学计算与历史记录。", "应用信息",
                "版本 1.0.0\ncom.example.watch.calc\n分类 计算换算\nAndroid API 23+\narm64-v8a\n0.00 MB"), page(a).subList(0, 7));
        // The download and install counts can change between runs, so only their shape is matched.
        assertTrue(page(a).get(7).matches("\\d+ 次下载 · \\d+ 次安装"));
        assertEquals(List.of("更新说明", "修复若干问题。", "来源链接", "https://www.store.example/src/calc", "开源协议", "MIT", "联系方式", "dev@store.example", "返回列表"), page(a).subList(8, 17));
        tap(a, "返回列表");
        assertTrue(page(a).contains("共 3 个应用"));
        tap(a, "单位换算");
        // A plain click, without settle, because started() itself waits until the install screen
        // is launched.
        click(a.getWindow().getDecorView(), "下载并请求安装");
        Intent install = started(a, StoreInstallActivity.class);
        // The install screen receives the current pairing token and a positive job id, and the
        // in-flight flag is cleared once the hand-over is done.
        assertEquals(a.pairingToken, install.getStringExtra("token"));
        assertTrue(install.getLongExtra("job", 0L) > 0L);
        assertFalse(a.installRequestInFlight);
        // Back on the detail page, the store does not poll the job's status (only the connect screen does).
        AppUpdateTest.pauseAndResume(a);
        int polls = a.retryCount;
        // Six seconds covers more than two of the 2.5 s poll intervals used on the connect screen,
        // so any polling here would raise retryCount.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle(a);
        assertEquals(polls, a.retryCount);
        assertFalse(a.refreshScheduled);
        back(a);
        assertEquals("catalog", a.screen);
    }

    @Test
    public void officialAppsAndTheirDetails() throws Exception {
        MainActivity a = start();
        tap(a, "应用分享");
        tap(a, "小烤鱼系列应用");
        assertEquals("official", a.screen);
        assertTrue(page(a).containsAll(List.of("小烤鱼系列应用", "小烤鱼 AI 助手", "介绍与下载 · 2.1.0", "小烤鱼浏览器", "查看介绍 · 安装包暂未发布", "返回分类")));
        tap(a, "小烤鱼 AI 助手");
        assertEquals("official-detail", a.screen);
        assertTrue(page(a).containsAll(List.of("小烤鱼 AI 助手", "下载并请求安装", "在手表上提问和语音对话。", "本站开发\n版本 2.1.0\ncom.cyvevel.oww.aichat")));
        tap(a, "下载并请求安装");
        Intent install = started(a, OfficialInstallActivity.class);
        assertEquals("com.cyvevel.oww.aichat", install.getStringExtra("app"));
        assertEquals("小烤鱼 AI 助手", install.getStringExtra("title"));
        back(a);
        assertEquals("official", a.screen);
        tap(a, "小烤鱼浏览器");
        // The browser has no released package, so its detail page offers no install button, only a
        // note.
        assertFalse(page(a).contains("下载并请求安装"));
        assertTrue(page(a).contains("新版安装包暂未发布，可先查看介绍。"));
        tap(a, "返回青木系列");
        assertEquals("official", a.screen);
        back(a);
        assertEquals("browse", a.screen);
    }

    @Test
    public void iconsFromTheStoreHostReplaceThePlaceholder() throws Exception {
        MainActivity a = start();
        tap(a, "应用分享");
        tap(a, "工具");
        tap(a, "计算换算");
        // Waits until each card's centre pixel matches the colour of the icon the store serves for
        // that app, which only happens once the downloaded image replaces the placeholder.
        EventSocketTest.await(0, () -> centre(cardIcon(a, "计算器 Plus")) == 0xfff28c28 && centre(cardIcon(a, "单位换算")) == 0xff2b8ad9);
    }

    @Test
    public void settingsPersistAndSteerTheNextBrowse() throws Exception {
        MainActivity a = start();
        tap(a, "设置与更新");
        assertEquals("settings", a.screen);
        // Settings toggles are asserted straight after a plain click, because the preference is
        // written synchronously.
        click(a.getWindow().getDecorView(), "下载完成后自动请求安装");
        assertFalse(prefs().getBoolean("auto_install", true));
        click(a.getWindow().getDecorView(), "排序：下载最多");
        assertEquals("popular", prefs().getString("sort", ""));
        tap(a, "返回主页");
        tap(a, "设置与更新");
        // Reopening settings rebuilds the checkbox from the stored value, which proves it was
        // saved.
        assertFalse(((CheckBox) find(a.root, "下载完成后自动请求安装")).isChecked());
        back(a);
        tap(a, "应用分享");
        tap(a, "全部应用");
        // The stored sort applies to the next browse and marks its sort button as selected.
        assertEquals("popular", a.filter.sort);
        assertEquals("2048", page(a).get(page(a).indexOf("共 24 个应用") + 1));
        assertTrue(find(a.root, "最多下载").isSelected());
    }

    @Test
    public void phoneConnectionShowsItsQrAndPollsOnlyThere() throws Exception {
        MainActivity a = start();
        tap(a, "手机连接");
        // The pairing token arrives asynchronously, and the page is only complete once it is set.
        EventSocketTest.await(0, () -> !a.pairingToken.isEmpty());
        assertEquals(List.of("手机扫码连接", "已就绪 · 等待手机连接", "手机登录相同统一账号后选择应用。\n连接有效期6小时，保持此页打开。", "返回主页"), page(a).subList(0, 4));
        Bitmap qr = null;
        // The last ImageView among root's direct children is taken as the QR code.
        for (int i = 0; i < a.root.getChildCount(); i++) if (a.root.getChildAt(i) instanceof ImageView) qr = ((BitmapDrawable) ((ImageView) a.root.getChildAt(i)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The ARGB pixels are turned into luminance, binarised and decoded by ZXing to recover the
        // URL encoded in the QR code.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("https://www.store.example/owwapp/store/phone.php?t=" + a.pairingToken, url);
        // One status poll every 2.5 s: each poll's answer schedules the next.
        int polls = a.retryCount;
        // 2499 ms leaves the next poll one millisecond short, so retryCount must not change yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2499));
        assertEquals(polls, a.retryCount);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        EventSocketTest.await(0, () -> a.retryCount == polls + 1);
        tap(a, "返回主页");
        assertEquals("home", a.screen);
        int stopped = a.retryCount;
        // Ten seconds would hold four polls, so an unchanged count shows polling stopped when the
        // screen was left.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(stopped, a.retryCount);
        tap(a, "手机连接");
        EventSocketTest.await(0, () -> !a.pairingToken.isEmpty());
        back(a);
        // Leaving the connect screen by back clears the pairing token.
        assertEquals("", a.pairingToken);
        assertEquals("home", a.screen);
    }

    @Test
    public void backFromTheOtherScreensAndTheUnavailablePage() throws Exception {
        MainActivity a = start();
        for (String screen : List.of("设置与更新", "使用教程", "关于与投稿")) {
            tap(a, screen);
            back(a);
            assertEquals("home", a.screen);
        }
        loginElsewhere(a);
        // With the session replaced, the auth check leads to the unavailable page, whose first
        // five texts give the reason and its choices.
        a.refreshAuth();
        EventSocketTest.await(0, () -> page(a).contains("暂不可用"));
        assertEquals(List.of("暂不可用", "账号已在其他设备登录，请重新登录", "重新检查", "登录统一账号", "退出"), page(a).subList(0, 5));
        tap(a, "登录统一账号");
        assertEquals(AuthActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The recheck settles on a logged-out home page, since the session is no longer valid.
        tap(a, "重新检查");
        EventSocketTest.await(0, () -> a.authSettled);
        assertTrue(page(a).containsAll(List.of("未登录", "应用分享")));
        // Opens the unavailable page directly just to reach its exit button.
        a.showUnavailable("x");
        tap(a, "退出");
        assertTrue(a.isFinishing());
    }

    @Test
    public void theCatalogQueryIsClamped() throws Exception {
        // Stores the consent and tutorial flags so launch() skips those screens and stops where
        // showCatalog can be called.
        prefs().edit().putString("consent", "2026-10-07").putBoolean("tutorial", true).commit();
        MainActivity a = MainActivityTest.launch();
        // With the single background thread held busy, both catalog loads stay queued, and their
        // query strings can be read from the tasks without sending them.
        List<Runnable> loads = queued(a.backgroundExecutor, 1, () -> {
            a.filter = new StoreBrowseFilter(-5L, -1L, "x", " ".repeat(90), "表".repeat(170));
            a.page = 0;
            a.showCatalog();
            a.filter = new StoreBrowseFilter(7L, 3L, "popular", "a b&c", "表");
            a.page = 3;
            a.showCatalog();
        });
        // Clamping traced: ids -5 and -1 become 0, the unknown sort x becomes new, page 0 becomes
        // 1, the 90 spaces are cut to 80 and each becomes +, and the 170 characters are cut to
        // 160, each encoded as three UTF-8 bytes.
        assertEquals("&q=" + "+".repeat(80) + "&page=1&size=20&category_id=0&topic=0&sort=new&category=" + "%E8%A1%A8".repeat(160), ((CatalogPageTask) loads.get(0)).result);
        // The search text is URL-encoded (space as +, & as %26), page and sort are kept, and with
        // a positive category id no category= part appears.
        assertEquals("&q=a+b%26c&page=3&size=20&category_id=7&topic=3&sort=popular", ((CatalogPageTask) loads.get(1)).result);
    }

    @Test
    public void iconUrlsOutsideTheStoreIconPathsAreNotFetched() throws Exception {
        prefs().edit().putString("consent", "2026-10-07").putBoolean("tutorial", true).commit();
        MainActivity a = MainActivityTest.launch();
        String host = "https://www.store.example";
        List<String> fetch = List.of(host + "/owwapp/store/icon.svg", host + "/uploads/store-icons/a/b.png", host + "/assets/watch5/x.webp?v=3_a-B", host + "/owwapp/assets/y.jpeg");
        // The rejected URLs fail on scheme, host, port, user info, fragment, extra query
        // parameters, dot segments, file type or path.
        List<String> reject = List.of("", "not a uri", "http://www.store.example/owwapp/store/icon.svg", "https://store.example/owwapp/store/icon.svg",
                host + ":8443/owwapp/store/icon.svg", "https://u@www.store.example/owwapp/store/icon.svg", host + "/owwapp/store/icon.svg#f",
                host + "/owwapp/store/icon.svg?v=3&x=1", host + "/assets/watch5/../x.png", host + "/assets/watch5/./x.png", host + "/assets/watch5/x.gif",
                host + "/uploads/other/x.png", host + "/owwapp/store/icon2.svg");
        ImageView target = new ImageView(a);
        List<String> requested = new ArrayList<>();
        // Both download threads are held, so each accepted loadIcon call leaves one queued
        // WorkItem whose second field holds the URL; getting exactly the fetch list back shows
        // rejected URLs queued nothing.
        for (Runnable item : queued(a.downloadExecutor, 2, () -> { for (String url : reject) a.loadIcon(target, url); for (String url : fetch) a.loadIcon(target, url); })) requested.add((String) ((WorkItem) item).second);
        assertEquals(fetch, requested);
    }

    @Test
    public void staleLoadsAreDropped() throws Exception {
        MainActivity a = start();
        tap(a, "应用分享");
        tap(a, "全部应用");
        // A page load overtaken by a new sort is dropped; only the newest one is drawn.
        CountDownLatch gate = hold(a.backgroundExecutor);
        // Both clicks queue loads behind the gate; after it opens, only the sorted first page is
        // drawn, with a single count line and no previous link.
        click(a.getWindow().getDecorView(), "下一页");
        click(a.getWindow().getDecorView(), "最多下载");
        gate.countDown();
        settle(a);
        assertEquals(1, page(a).stream().filter(text -> text.startsWith("共 ")).count());
        assertEquals("2048", page(a).get(page(a).indexOf("共 24 个应用") + 1));
        assertFalse(page(a).contains("上一页"));
        // A category index or connect reply that arrives after its screen was left is not drawn over home.
        gate = hold(a.backgroundExecutor);
        // Leaving each screen before its reply arrives must leave home drawn, the pairing token
        // empty and no status refresh scheduled.
        click(a.getWindow().getDecorView(), "分类与排行");
        click(a.getWindow().getDecorView(), "返回主页");
        click(a.getWindow().getDecorView(), "手机连接");
        a.onBackPressed();
        gate.countDown();
        settle(a);
        assertEquals("home", a.screen);
        assertTrue(page(a).contains("更多功能"));
        assertEquals("", a.pairingToken);
        assertFalse(a.refreshScheduled);
    }
}
