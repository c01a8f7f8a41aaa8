/*
 * Builds and switches every screen of a watch app store inside one activity. Each screen is drawn
 * by replacing the vertical `root` layout through showPage or showHome and then appending text,
 * sections, cards and buttons. The `screen` field records which screen is showing, and
 * onBackPressed routes back from it. Catalog and page loads run on the single-thread
 * backgroundExecutor, and icon downloads run on the two-thread downloadExecutor. Startup shows a
 * consent dialog until consent is stored, then refreshes auth, while onResume, onPause and
 * onDestroy start and stop the update checker, the settings sync, the socket and the executors.
 */
package com.cyvevel.store;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevel.store.auth.AuthActivity;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.AccountSettingsSync;
import unnamed.ActionClick;
import unnamed.UpdateChecker;
import unnamed.ApiResponse;
import unnamed.AppDetailTask;
import unnamed.AuthRepository;
import unnamed.BaseActivity;
import unnamed.Callback;
import unnamed.Catalog;
import unnamed.CatalogPageTask;
import unnamed.CategoryOpenAction;
import unnamed.CheckChangeListener;
import unnamed.ClickAction;
import unnamed.CollectionUtils;
import unnamed.DeferredAction;
import unnamed.AccountTask;
import unnamed.Failure;
import unnamed.LazyValue;
import unnamed.ListUtils;
import unnamed.LoadTask;
import unnamed.MainActivityTask;
import unnamed.MainMenuTask;
import unnamed.NullChecks;
import unnamed.Pair;
import unnamed.RefreshTask;
import unnamed.ResultHandler;
import unnamed.ScreenMetrics;
import unnamed.SearchAction;
import unnamed.SessionStore;
import unnamed.UserIdProvider;
import unnamed.StoreBrowseFilter;
import unnamed.StoreCategory;
import unnamed.StoreSocket;
import unnamed.StringUtils;
import unnamed.TutorialCompletionTask;
import unnamed.UiStyles;
import unnamed.ViewFactory;
import unnamed.WorkItem;

/**
 * Screens share one mutable `root`, so any add* helper appends to whichever page was built most
 * recently.
 */
public final class MainActivity extends BaseActivity {
 public static final int ZERO;
 public AuthRepository auth;
 public UpdateChecker updateChecker;
 public AccountSettingsSync settingsWatcher;
 public LinearLayout root;
 public Catalog catalog;
 /**
  * Incremented by browseCategory, showCatalog and showOfficial; the new value is handed to
  * LoadTask and CatalogPageTask along with the request.
  */
 public int requestVersion;
 /**
  * 0 means the top-level category view; only a positive id is matched against catalog.categories
  * in showCategoryList.
  */
 public long categoryId;
 /**
  * True from onResume until onPause; scheduleRefresh posts nothing while it is false.
  */
 public boolean resumed;
 /**
  * Set false by showCompatibility and showUnavailable; while false, requireLogin calls refreshAuth
  * instead of running its action.
  */
 public boolean authSettled;
 /**
  * Set by scheduleRefresh just before posting; while it is true, further scheduleRefresh calls
  * return without posting.
  */
 public boolean refreshScheduled;
 /**
  * Pre-incremented on each schedule, so the first RefreshTask receives 1.
  */
 public int retryCount;
 public StoreSocket socket;
 public boolean installRequestInFlight;
 /**
  * The single thread runs background loads one at a time in submission order, while icons download
  * up to two at once; onDestroy shuts all three executors down.
  */
 public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(); public final ExecutorService downloadExecutor = Executors.newFixedThreadPool(2);
 public final Handler mainHandler = new Handler(Looper.getMainLooper());
 /**
  * Blank disables refresh scheduling; the default back case, showCompatibility and showUnavailable
  * reset it to "".
  */
 public String pairingToken = "";
 /**
  * One-based page index for the catalog request; applyFilter resets it to 1 and showCatalog clamps
  * anything below 1 up to 1.
  */
 public int page = 1;
 /**
  * Starts with category and topic ids of 0 and no sort, query or category name; showCatalog later
  * treats the missing sort as "new".
  */
 public StoreBrowseFilter filter = new StoreBrowseFilter(0L, 0L, null, null, null, 31);
 /**
  * Used as the page title of the catalog screen and replaced together with the filter in
  * applyFilter.
  */
 public String sortLabel = "最新上架";
 public String screen = "home";
 /**
  * getPrefs casts this holder's value to SharedPreferences, so the MainMenuTask given to it must
  * yield one.
  */
 public final LazyValue prefsHolder;

 static {
 ZERO = 0;
 }

 public MainActivity() {
 prefsHolder = new LazyValue(new MainMenuTask(6, this));
 }

 @Override public final void onCreate(Bundle state) {
 // Keeping the screen on is best effort; any failure is swallowed so the activity still opens.
 super.onCreate(state); try { getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); } catch (Throwable ignored) {}
 auth = new AuthRepository(this);
 updateChecker = new UpdateChecker(this);
 settingsWatcher = new AccountSettingsSync(this, new UserIdProvider(this), new UserIdProvider(this), new UserIdProvider(this));
 // Immersive sticky mode hides both system bars, and a swipe only shows them for a moment.
 getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
 getWindow().setStatusBarColor(Color.BLACK); getWindow().setNavigationBarColor(Color.BLACK);
 // Placeholder content shown until the consent dialog or the auth result replaces the page.
 showPage("小烤鱼应用商店"); addText("示例作者 · QQ群 100000000", 11f);
 // A missing value reads as "", which never equals the fixed consent value, so new installs see
 // the consent dialog; changing the constant shows the dialog to every user again.
 if (!NullChecks.areEqual(getPrefs().getString("consent", ""), "2026-10-07")) showConsent(); else refreshAuth();
 }
 @Override public final void onResume() {
 super.onResume(); resumed = true;
 AccountSettingsSync settings = settingsWatcher;
 // A paused sync is never restarted here; onDestroy is the only shown place that sets paused, so
 // this guard matters after teardown has begun.
 if (settings != null && !settings.paused) { settings.enabled = true; settings.scheduleSync(0L); }
 UpdateChecker updates = updateChecker;
 // The update checker runs only while auth is settled and a session exists.
 if (updates != null) { boolean visible = authSettled && ((SessionStore) auth.store).currentSession() != null; updates.enabled = true; updates.setVisible(visible); }
 // Auth is refreshed on resume only after consent and the tutorial are both done. scheduleRefresh
 // is always called, but it does nothing unless a phone connection token is held.
 if (NullChecks.areEqual(getPrefs().getString("consent", ""), "2026-10-07") && getPrefs().getBoolean("tutorial", false)) refreshAuth(); scheduleRefresh(2500L);
 }
 /**
  * Code 1000 is the normal WebSocket close; nulling the socket and removing the pending sync task
  * stop both network and sync work while the activity is in the background.
  */
 @Override public final void onPause() { if (socket != null) socket.close(1000, "background"); socket = null; resumed = false; updateChecker.enabled = false; settingsWatcher.enabled = false; settingsWatcher.handler.removeCallbacks(settingsWatcher.syncTask); super.onPause(); }
 @Override public final void onDestroy() {
 // Removing every callback on mainHandler also drops a pending RefreshTask and the delayed task
 // posted by showCompatibility.
 if (socket != null) socket.close(1000, "closed"); mainHandler.removeCallbacksAndMessages(null);
 AccountSettingsSync settings = settingsWatcher;
 // Marking the sync paused and unregistering its preference listener means neither onResume nor a
 // preference change can restart it.
 settings.enabled = false; settings.handler.removeCallbacks(settings.syncTask); settings.paused = true; settings.prefs.unregisterOnSharedPreferenceChangeListener(settings.prefsListener);
 UpdateChecker updates = updateChecker;
 updates.enabled = false; updates.handler.removeCallbacksAndMessages(null); updates.executor.shutdownNow();
 ((ExecutorService) auth.executor).shutdownNow(); backgroundExecutor.shutdownNow(); downloadExecutor.shutdownNow(); super.onDestroy();
 }
 /**
  * Each case is an arrow case, so nothing falls through. Screens not listed (settings, tutorial,
  * consent and others) clear pairingToken and return home.
  */
 @Override public final void onBackPressed() { switch (screen) { case "detail" -> showCatalog(); case "browse" -> { if (categoryId != 0L) browseCategory(0L); else showHome(); } case "official" -> browseCategory(0L); case "official-detail" -> showOfficial(); case "catalog" -> browseCategory(0L); case "home" -> super.onBackPressed(); default -> { pairingToken = ""; showHome(); } } }

 public final SharedPreferences getPrefs() { return (SharedPreferences) prefsHolder.getValue(); }
 /**
  * Runs AccountTask through the auth repository's executor, and the result is delivered to
  * ResultHandler bound to this activity.
  */
 public final void refreshAuth() { AuthRepository auth = this.auth; auth.runAsync(new ResultHandler(0, this), new AccountTask(auth, 1)); }

 /**
  * Three outcomes: before auth settles the action is dropped and only a refresh starts; with no
  * session the login activity opens; otherwise the action runs right away.
  */
 public final void requireLogin(Callback action) {
 if (!authSettled) { refreshAuth(); return; }
 if (((SessionStore) auth.store).currentSession() == null) startActivity(new Intent(this, AuthActivity.class)); else action.run();
 }

 /**
  * Builds the home page directly rather than through showPage, so it has no centered gravity and
  * no big title, but it still becomes the new root.
  */
 public final void showHome() {
 screen = "home";
 boolean loggedIn = ((SessionStore) auth.store).currentSession() != null;
 MainMenuTask openStore = new MainMenuTask(0, this);
 MainMenuTask openPhone = new MainMenuTask(1, this);
 MainMenuTask openAccount = new MainMenuTask(2, this);
 MainMenuTask openSettings = new MainMenuTask(3, this);
 MainMenuTask openTutorial = new MainMenuTask(4, this);
 MainMenuTask openAbout = new MainMenuTask(5, this);
 // The screen metrics decide sizes here: compact shrinks icons and text and stacks the two action
 // rows vertically.
 ScreenMetrics p = UiStyles.getScreenMetrics(this);
 int sidePadding = p.sidePadding;
 LinearLayout c = new LinearLayout(this); c.setOrientation(LinearLayout.VERTICAL);
 c.setBackgroundColor(UiStyles.BACKGROUND);

 // 品牌区
 LinearLayout brand = new LinearLayout(this); brand.setGravity(Gravity.CENTER_VERTICAL);
 boolean compact = p.compact;
 brand.addView(ViewFactory.createIcon(this, R.drawable.ic_store, compact ? 24 : 28));
 LinearLayout brandTxt = new LinearLayout(this); brandTxt.setOrientation(LinearLayout.VERTICAL);
 brandTxt.addView(ViewFactory.createText(this, "小烤鱼应用商店", compact ? 14f : 15f, -1, true));
 int muted = ViewFactory.colorMuted;
 TextView sub = ViewFactory.createText(this, "为圆表和方表挑选合适的应用", 9.5f, muted, false);
 LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(-1, -2); subLp.topMargin = UiStyles.dp(this, 4); brandTxt.addView(sub, subLp);
 LinearLayout.LayoutParams brandLp = new LinearLayout.LayoutParams(0, -2, 1f); brandLp.setMarginStart(UiStyles.dp(this, 8));
 brand.addView(brandTxt, brandLp);
 brand.addView(ViewFactory.createText(this, loggedIn ? "已登录" : "未登录", 9.5f, loggedIn ? ViewFactory.colorLink : muted, true), new LinearLayout.LayoutParams(-2, -2));
 LinearLayout.LayoutParams brandWrapLp = new LinearLayout.LayoutParams(-1, -2); brandWrapLp.bottomMargin = UiStyles.dp(this, 14);
 c.addView(brand, brandWrapLp);

 // 找到应用卡片
 LinearLayout findCard = new LinearLayout(this); findCard.setOrientation(LinearLayout.VERTICAL);
 findCard.setPadding(UiStyles.dp(this, sidePadding + 2), UiStyles.dp(this, 12), UiStyles.dp(this, sidePadding + 2), UiStyles.dp(this, 12));
 // The ripple is drawn over a rounded accent background, so pressing the card tints it without
 // losing the rounded shape.
 findCard.setBackground(new RippleDrawable(ColorStateList.valueOf(Color.argb(44, 255, 255, 255)), UiStyles.createRoundedDrawable(this, UiStyles.ACCENT_PRESSED, 15, Color.rgb(47, 91, 139)), null));
 LinearLayout findHead = new LinearLayout(this); findHead.setGravity(Gravity.CENTER_VERTICAL);
 findHead.addView(ViewFactory.createIcon(this, R.drawable.ic_app, compact ? 22 : 26));
 int link = ViewFactory.colorLink;
 LinearLayout.LayoutParams findTxtLp = new LinearLayout.LayoutParams(0, -2, 1f); findTxtLp.setMarginStart(UiStyles.dp(this, 8));
 findHead.addView(ViewFactory.createText(this, "应用分享", 9.5f, link, true), findTxtLp);
 findHead.addView(ViewFactory.createText(this, "›", 21f, link, false), new LinearLayout.LayoutParams(-2, -2));
 findCard.addView(findHead, new LinearLayout.LayoutParams(-1, -2));
 LinearLayout.LayoutParams ft1 = new LinearLayout.LayoutParams(-1, -2); ft1.topMargin = UiStyles.dp(this, 8);
 findCard.addView(ViewFactory.createText(this, "找到适合手表的应用", compact ? 17f : 19f, -1, true), ft1);
 LinearLayout.LayoutParams fs = new LinearLayout.LayoutParams(-1, -2); fs.topMargin = UiStyles.dp(this, 5);
 findCard.addView(ViewFactory.createText(this, "小烤鱼系列 · 分类 · 排行 · 搜索", 9.5f, Color.rgb(207, 225, 247), false), fs);
 // The content description and focusability let the whole card act as one button for accessibility
 // and key navigation.
 findCard.setContentDescription("找到适合手表的应用"); findCard.setFocusable(true); findCard.setOnClickListener(new ClickAction(openStore, 4));
 c.addView(findCard, new LinearLayout.LayoutParams(-1, -2));

 // 手机连接 + 我的账号
 LinearLayout row = new LinearLayout(this);
 // Baseline alignment is off so two rows of different height do not shift to line up their text.
 row.setOrientation(compact ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL); row.setBaselineAligned(false);
 LinearLayout action = ViewFactory.createRow(this, p, R.drawable.ic_phone_connection, "手机连接", "扫码安装应用", openPhone);
 LinearLayout.LayoutParams al = new LinearLayout.LayoutParams(-1, -2); al.topMargin = UiStyles.dp(this, 8);
 if (!compact) al.setMarginEnd(UiStyles.dp(this, 6));
 // In horizontal mode each row gets width 0 and weight 1 so the two share the width equally; the
 // end margin only separates them.
 if (!compact) { al.width = 0; al.weight = 1f; }
 row.addView(action, al);
 action = ViewFactory.createRow(this, p, R.drawable.ic_account_login, "我的账号", loggedIn ? "账号与授权" : "登录 / 授权", openAccount);
 LinearLayout.LayoutParams al2 = new LinearLayout.LayoutParams(-1, -2);
 // When stacked, the second row takes a top margin instead of sharing the first row's end margin.
 if (compact) al2.topMargin = UiStyles.dp(this, 6);
 if (!compact) { al2.width = 0; al2.weight = 1f; }
 row.addView(action, al2);
 LinearLayout.LayoutParams rowWrapLp = new LinearLayout.LayoutParams(-1, -2); rowWrapLp.bottomMargin = UiStyles.dp(this, 15);
 c.addView(row, rowWrapLp);

 // 更多功能标题行
 TextView moreTitle = ViewFactory.createText(this, "更多功能", 11f, muted, true);
 moreTitle.setPadding(UiStyles.dp(this, 2), UiStyles.dp(this, 2), UiStyles.dp(this, 2), UiStyles.dp(this, 5));
 c.addView(moreTitle, new LinearLayout.LayoutParams(-1, -2));

 // 设置与更新 / 使用教程 / 关于与投稿
 for (LinearLayout r : (List<LinearLayout>) ListUtils.listOf(new LinearLayout[]{
   ViewFactory.createRow(this, p, R.drawable.ic_settings, "设置与更新", "自动安装 · 检查更新", openSettings),
   ViewFactory.createRow(this, p, R.drawable.ic_document, "使用教程", "连接、下载与安装", openTutorial),
   ViewFactory.createRow(this, p, R.drawable.ic_store, "关于与投稿", "应用分享 · 隐私规则", openAbout)
 })) {
  LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(-1, -2); rl.bottomMargin = UiStyles.dp(this, 6);
  c.addView(r, rl);
 }

 TextView group = ViewFactory.createText(this, "QQ交流群 100000000  ·  v1.0.6", 8.8f, ViewFactory.colorDim, false);
 group.setGravity(Gravity.CENTER); LinearLayout.LayoutParams gl = new LinearLayout.LayoutParams(-1, -2); gl.topMargin = UiStyles.dp(this, 10); c.addView(group, gl);
 // root must point at the home layout before any later add* call, or content would go to the
 // previous page.
 root = c; setContentView(UiStyles.createScrollPage(this, c));
 // The tutorial replaces the home page through showPage until its completion flag is stored.
 if (!getPrefs().getBoolean("tutorial", false)) showTutorial(false);
 }

 /**
  * categoryId must be set before showCategoryList, which reads it; the loading line is only added
  * when no catalog has been loaded yet.
  */
 public final void browseCategory(long id) { screen = "browse"; this.categoryId = id; int version = ++requestVersion; showCategoryList(); if (catalog == null) addText("正在加载分类…", 11.5f); backgroundExecutor.execute(new LoadTask(this, version, id)); }

 public final void showCatalog() {
 try {
 screen = "catalog"; int version = ++requestVersion;
 showPage(sortLabel); addCard(R.drawable.ic_store, "小烤鱼系列应用", "置顶 · 本站开发", new MainMenuTask(18, this));
 // The sort row holds exactly two buttons, so the end margin on the first one is the only gap
 // between them.
 addButton("分类与排行", new MainMenuTask(24, this)); LinearLayout sort = new LinearLayout(this); sort.setOrientation(LinearLayout.HORIZONTAL);
 int index = 0;
 // A button shows as selected when its key equals filter.sort; with the initial null sort neither
 // is selected, even though the request falls back to "new".
 for (Pair item : (List<Pair>) ListUtils.listOf(new Pair[]{new Pair("new", "最新上架"), new Pair("popular", "最多下载")})) { String key = (String) item.first; String label = (String) item.second; TextView b = UiStyles.createActionButton(this, label, NullChecks.areEqual(filter.sort, key), new DeferredAction(this, key, label, 2)); b.setTextSize(10.5f); b.setSelected(NullChecks.areEqual(filter.sort, key)); LinearLayout.LayoutParams bl = new LinearLayout.LayoutParams(0, -2, 1f); if (index == 0) bl.setMarginEnd(dp(6)); sort.addView(b, bl); index++; }
 LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(-1, -2); sl.topMargin = dp(6); sl.bottomMargin = dp(6); root.addView(sort, sl);
 EditText edit = UiStyles.createEditText(this); edit.setText(filter.query); edit.setHint("搜索当前分类"); LinearLayout.LayoutParams kl = new LinearLayout.LayoutParams(-1, -2); kl.topMargin = dp(8); root.addView(edit, kl); addButton("搜索", new SearchAction(this, edit, 1));
 // The hint view is passed to CatalogPageTask together with the request.
 TextView hint = new TextView(this); hint.setText("正在加载…"); hint.setTextSize(12f); hint.setTextColor(Color.rgb(170, 177, 190)); hint.setGravity(Gravity.CENTER); hint.setPadding(0, dp(12), 0, dp(12)); root.addView(hint);
 StoreBrowseFilter current = this.filter;
 int currentPage = page;
 String categoryName = current.category;
 String sortKey = current.sort;
 // Any sort key outside the three allowed values, null included, becomes "new"; "name" can only
 // come from the settings buttons.
 String safeSort = ListUtils.listOf(new String[]{"new", "popular", "name"}).contains(sortKey) ? sortKey : "new";
 String query = URLEncoder.encode(StringUtils.truncate(80, current.query), "UTF-8");
 int safePage = currentPage < 1 ? 1 : currentPage;
 long catId = current.categoryId;
 long topic = current.topicId;
 // Example: query "a b", page 0, category id 5, topic -1, sort "popular" gives
 // "&q=a+b&page=1&size=20&category_id=5&topic=0&sort=popular"; a category name is only appended
 // when the id is 0 or negative and the name is not blank.
 String params = "&q=" + query + "&page=" + safePage + "&size=20&category_id=" + (catId < 0L ? 0L : catId) + "&topic=" + (topic >= 0L ? topic : 0L)
   + "&sort=" + safeSort
   + (catId <= 0L && !StringUtils.isBlank(categoryName) ? "&category=" + URLEncoder.encode(StringUtils.truncate(160, categoryName), "UTF-8") : "");
 backgroundExecutor.execute(new CatalogPageTask(this, params, version, hint));
 } catch (Throwable e) { throw sneakyThrow(e); }
 }

 /**
  * Missing optional fields become "" through optString, but a missing title makes getString throw
  * JSONException, which is rethrown unchecked.
  */
 public final void addAppHeader(JSONObject app, String developer) {
 try {
 ImageView icon = new ImageView(this);
 // The built-in drawable is shown first, so the header keeps an icon when loadIcon rejects the URL
 // or nothing is downloaded.
 icon.setImageResource(NullChecks.areEqual(app.optString("package_name"), "com.cyvevel.store") ? R.drawable.ic_store : R.drawable.ic_app);
 icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
 icon.setContentDescription(app.optString("title") + "图标");
 int size = UiStyles.getScreenMetrics(this).compact ? 48 : 60;
 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(size), dp(size)); params.gravity = Gravity.CENTER_HORIZONTAL; params.bottomMargin = dp(8);
 root.addView(icon, params);
 loadIcon(icon, app.optString("icon_url"));
 addText(app.getString("title"), 19f);
 String name = StringUtils.trim(developer).toString();
 // A blank developer name is shown as the not-provided placeholder instead of an empty label.
 addText("开发者：" + (StringUtils.isBlank(name) ? "未提供" : name), 12f);
 } catch (Throwable e) { throw sneakyThrow(e); }
 }

 public final void showCategoryList() {
 try {
 Catalog catalog = this.catalog;
 StoreCategory selected = null;
 // The lookup only runs for positive ids; with categoryId 0 nothing is selected and the default
 // title is used.
 if (catalog != null) for (Object item : catalog.categories) { StoreCategory it = (StoreCategory) item; if (categoryId > 0L && it.id == categoryId) { selected = it; break; } }
 String title;
 if (selected == null || (title = selected.name) == null) title = "应用分享";
 showPage(title);
 // The top level gets fixed entry cards; a subcategory instead gets one card that opens the whole
 // selected category.
 if (categoryId == 0L) { addCard(R.drawable.ic_app, "全部应用", "每页 20 条 · 搜索与排序", new MainMenuTask(14, this)); showSection("置顶推荐"); addCard(R.drawable.ic_store, "小烤鱼系列应用", "本站开发 · 统一账号", new MainMenuTask(15, this)); showSection("发现应用"); addCard(R.drawable.ic_app, "最新上架", "按上架时间浏览", new MainMenuTask(16, this)); addCard(R.drawable.ic_star, "最多下载", "按下载次数浏览", new MainMenuTask(17, this)); }
 else if (selected != null) { addCard(R.drawable.ic_app, "全部" + selected.name, "查看此分类及子分类", new ActionClick(this, selected, 2)); }
 showSection(categoryId == 0L ? "应用分类" : "子分类");
 // children(id) is checked for each child so the card subtitle and CategoryOpenAction know whether
 // it drills down further or opens the app list.
 if (catalog != null) for (Object item : catalog.children(categoryId)) { StoreCategory c = (StoreCategory) item; long id = c.id; boolean hasChild = id > 0L && !catalog.children(id).isEmpty(); addCard(R.drawable.ic_app, c.name, hasChild ? "查看子分类" : "浏览应用", new CategoryOpenAction(hasChild, this, c)); }
 if (catalog != null && catalog.children(categoryId).isEmpty()) addText(categoryId == 0L ? "暂无可用分类，可进入全部应用。" : "暂无子分类，可查看此分类全部应用。", 11.5f);
 // The top-level branch returns early, so the "all categories" button below only appears inside a
 // subcategory; the topics heading is only added when there are topics.
 if (categoryId == 0L) { Collection topics = catalog != null ? catalog.topics : null; if (topics != null && !topics.isEmpty()) showSection("应用专题"); if (catalog != null) for (Object item : catalog.topics) { JSONObject t = (JSONObject) item; addCard(R.drawable.ic_document, t.getString("title"), "查看专题应用", new AppDetailTask(this, t, 2)); } showSection("搜索应用"); EditText edit = UiStyles.createEditText(this); edit.setHint("名称 / 包名 / 开发者"); LinearLayout.LayoutParams kl = new LinearLayout.LayoutParams(-1, -2); kl.topMargin = dp(8); root.addView(edit, kl); addButton("搜索", new SearchAction(this, edit, 0)); addButton("返回主页", new MainMenuTask(19, this)); return; }
 addButton("全部分类", new MainMenuTask(20, this));
 } catch (Throwable e) { throw sneakyThrow(e); }
 }
 public final void showOfficial() {
 try {
 Catalog catalog = this.catalog;
 // Returns before touching screen or requestVersion, so the current page stays as it was and only
 // a toast is shown.
 if (catalog == null) { Toast.makeText(this, "系列资料正在加载，请稍后重试", Toast.LENGTH_SHORT).show(); return; }
 // Incrementing requestVersion leaves any load started earlier holding an older value.
 requestVersion++; screen = "official"; showPage("小烤鱼系列应用"); addText("本站开发 · 示例作者", 12f);
 // After addCard the last child of root is the new card, and child 0 of the card is its icon, so
 // addCard must keep adding the icon first.
 for (Object item : catalog.officialApps) { JSONObject app = (JSONObject) item; addCard((NullChecks.areEqual(app.optString("package_name"), "com.cyvevel.store") ? R.drawable.ic_store : R.drawable.ic_app), app.getString("title"), app.optBoolean("download_available") ? "介绍与下载 · " + app.optString("version") : "查看介绍 · 安装包暂未发布", new AppDetailTask(this, app, 0)); loadIcon((ImageView) ((LinearLayout) root.getChildAt(root.getChildCount() - 1)).getChildAt(0), app.optString("icon_url")); }
 addButton("返回分类", new MainMenuTask(13, this));
 } catch (Throwable e) { throw sneakyThrow(e); }
 }

 /**
  * Any new filter or sort starts again from page 1.
  */
 public final void applyFilter(StoreBrowseFilter filter, String label) { this.filter = filter; sortLabel = label; page = 1; showCatalog(); }

 public final void loadIcon(ImageView target, String url) {
  Object allowed;
  try {
   // A null or malformed URL throws here, and the catch turns it into a Failure that counts as not
   // allowed.
   URI uri = new URI(url);
   String path = uri.getPath() == null ? "" : uri.getPath();
   boolean valid = false;
   // 仅加载本站指定目录下的图标
   check: {
    if (NullChecks.areEqual(uri.getScheme(), "https") && NullChecks.areEqual(uri.getHost(), "www.store.example") &&
        uri.getPort() == -1 && uri.getUserInfo() == null && uri.getFragment() == null) {
     // matches() must cover the whole raw query, so "v=12" passes while "v=1&x=2" or "x=1" fail,
     // and no query at all is also accepted.
     if (uri.getRawQuery() != null && !Pattern.compile("v=[a-zA-Z0-9_-]+").matcher(uri.getRawQuery()).matches()) break check;
     // getPath is already decoded, so an encoded "%2e%2e" also shows up as ".." and is rejected
     // here; the regex below alone would accept dots and slashes.
     for (String part : (List<String>) StringUtils.split(path, new char[] {'/'})) if (NullChecks.areEqual(part, "..") || NullChecks.areEqual(part, ".")) break check;
     // Example: path "/uploads/store-icons/a/b.png" with query "v=3" passes, while an explicit
     // port, user info, a fragment, or a ".txt" file is rejected.
     valid = path.equals("/owwapp/store/icon.svg") ||
       Pattern.compile("/(?:uploads/store-icons|assets/watch5|owwapp/assets)/[a-zA-Z0-9_./-]+\\.(?:png|webp|jpe?g|svg)").matcher(path).matches();
    }
   }
   allowed = valid;
  } catch (Throwable e) {
   allowed = new Failure(e);
  }
  // Only a true result reaches the download; failures and false results return quietly and leave
  // the current image in place.
  if (!(Boolean) (allowed instanceof Failure ? Boolean.FALSE : allowed)) return;
  downloadExecutor.execute(new WorkItem(this, url, target, 2));
 }

 /**
  * Auto-install reads as enabled when the preference has never been written.
  */
 public final void showSettings() {
 screen = "settings"; showPage("设置与更新");
 CheckBox auto = new CheckBox(this); auto.setText("下载完成后自动请求安装"); auto.setTextColor(-1); auto.setChecked(getPrefs().getBoolean("auto_install", true)); auto.setOnCheckedChangeListener(new CheckChangeListener(this, 1)); root.addView(auto);
 // Each sort button passes its key (new, popular or name) to ActionClick.
 for (Pair item : (List<Pair>) ListUtils.listOf(new Pair[]{new Pair("new", "最近上架"), new Pair("popular", "下载最多"), new Pair("name", "名称顺序")})) { String key = (String) item.first; addButton("排序：" + item.second, new ActionClick(this, key, 3)); }
 addText("网页设置与当前账号同步，手机进入「我的账号 → 小烤鱼应用商店 → 设置」。", 12f); addButton("检查新版本", new MainMenuTask(22, this)); addButton("返回主页", new MainMenuTask(23, this));
 }

 /**
  * The required flag is only passed on to TutorialCompletionTask.
  */
 public final void showTutorial(boolean required) {
 screen = "tutorial"; showPage("首次使用教程");
 addText("1. 登录统一账号，可使用手机扫码、账号密码或小烤鱼系列一键授权。\n\n2. 点击「应用分享」搜索、排序和查看专题，先阅读详情及系统要求。\n\n3. 网页登录同一账号，前台手表可自动发现；也可点击「手机连接」扫码后安装到手表。\n\n4. 两端显示下载进度。下载结束自动请求安装，可在设置关闭。\n\n5. 允许安装未知来源应用并完成系统确认。文件长度、SHA-256、包名、版本、系统及签名均需校验通过。\n\n6. 安装失败时会显示原因。普通账号每10分钟5个应用、2 MB/s；Sync PRO共享会员权益，优先下载。\n\n7. 网页设置可同步自动安装开关和默认排序；返回键短按返回、长按回到主页。\n\n8. 投稿请提供来源与测试结果。交流群 100000000。内容安全性未知，请谨慎使用。", 11.5f);
 addButton("我知道了", new TutorialCompletionTask(this, required));
 }

 /**
  * Rounds half up for positive values: 5 dp at density 1.5 is 7.5, plus 0.5 gives 8 px.
  */
 public final int dp(int value) { return (int) (value * getResources().getDisplayMetrics().density + 0.5f); }
 /**
  * Text below 14 sp uses the hint color and text from 19 sp up is bold, which is how showPage
  * titles stand out.
  */
 public final void addText(String text, float size) { TextView view = new TextView(this); view.setText(text); view.setTextSize(size); view.setTextColor(size < 14f ? UiStyles.HINT : Color.WHITE); view.setGravity(Gravity.CENTER); view.setIncludeFontPadding(false); view.setPadding(dp(4), dp(5), dp(4), dp(7)); view.setLineSpacing(dp(2), 1.05f); if (size >= 19f) view.setTypeface(view.getTypeface(), Typeface.BOLD); root.addView(view); }
 public final void showSection(String title) { TextView view = new TextView(this); view.setText(title); view.setTextSize(12.5f); view.setTextColor(Color.WHITE); view.setTypeface(view.getTypeface(), Typeface.BOLD); view.setPadding(dp(2), dp(10), dp(2), dp(5)); root.addView(view, new LinearLayout.LayoutParams(-1, -2)); }

 /**
  * Everything on the previous page is discarded; a blank title adds no heading.
  */
 public final void showPage(String title) {
 LinearLayout layout = new LinearLayout(this); layout.setOrientation(LinearLayout.VERTICAL); layout.setGravity(Gravity.CENTER_HORIZONTAL);
 layout.setBackgroundColor(UiStyles.BACKGROUND);
 root = layout; setContentView(UiStyles.createScrollPage(this, layout));
 if (!StringUtils.isBlank(title)) addText(title, 19f);
 }

 public final void addButton(String text, Callback action) {
 // Only the button labelled for download and install is created in the highlighted style.
 TextView view = UiStyles.createActionButton(this, text, text.equals("下载并请求安装"), action);
 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2); params.topMargin = dp(8); root.addView(view, params);
 }

 public final void addCard(int iconId, String title, String subtitle, Callback action) {
 // The card keeps a minimum height of 54 or 60 dp, so short text still gives a sizable touch
 // target.
 ScreenMetrics p = UiStyles.getScreenMetrics(this); int sidePadding = p.sidePadding; boolean compactHeight = p.compact; LinearLayout card = new LinearLayout(this); card.setOrientation(LinearLayout.HORIZONTAL); card.setGravity(Gravity.CENTER_VERTICAL); card.setMinimumHeight(dp(compactHeight ? 54 : 60)); card.setPadding(dp(sidePadding), dp(8), dp(sidePadding), dp(8)); card.setBackground(new RippleDrawable(ColorStateList.valueOf(Color.argb(42, 255, 255, 255)), UiStyles.createRoundedDrawable(this, UiStyles.BORDER, 11, UiStyles.OUTLINE), null));
 ImageView icon = new ImageView(this); icon.setImageResource(iconId); icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE); icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO); card.addView(icon, new LinearLayout.LayoutParams(dp(compactHeight ? 24 : 28), dp(compactHeight ? 24 : 28)));
 // The title and subtitle are each one line and end in an ellipsis, so long names never grow the
 // card.
 LinearLayout text = new LinearLayout(this); text.setOrientation(LinearLayout.VERTICAL); TextView titleView = new TextView(this); titleView.setText(title); titleView.setTextSize(compactHeight ? 11f : 11.5f); titleView.setTextColor(-1); titleView.setIncludeFontPadding(false); titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD); titleView.setMaxLines(1); titleView.setEllipsize(TextUtils.TruncateAt.END); text.addView(titleView);
 TextView subtitleView = new TextView(this); subtitleView.setText(subtitle); subtitleView.setTextSize(9.2f); subtitleView.setTextColor(UiStyles.HINT); subtitleView.setIncludeFontPadding(false); subtitleView.setMaxLines(1); subtitleView.setEllipsize(TextUtils.TruncateAt.END); text.addView(subtitleView);
 LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(0, -2, 1f); textLp.setMarginStart(dp(8)); card.addView(text, textLp);
 TextView arrow = new TextView(this); arrow.setText("›"); arrow.setTextSize(19f); arrow.setTextColor(UiStyles.HINT); arrow.setGravity(Gravity.CENTER); arrow.setIncludeFontPadding(false); card.addView(arrow, new LinearLayout.LayoutParams(dp(18), -1));
 // The callback runs through ClickAction, and the title doubles as the content description for the
 // whole card.
 card.setContentDescription(title); card.setFocusable(true); card.setOnClickListener(new ClickAction(action, 3));
 LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(-1, -2); cardLp.bottomMargin = dp(6); root.addView(card, cardLp);
 }

 /**
  * A page with the notice text is drawn behind a dialog that cannot be cancelled, so only its two
  * buttons close it.
  */
 public final void showConsent() {
 screen = "consent"; showPage("小烤鱼应用商店"); addText("小烤鱼系列应用为本站开发应用。其他应用及相关内容均来源于公开网络，版权属于原作者。如有侵权，可联系删除。", 11.5f);
 MainMenuTask onContinue = new MainMenuTask(10, this);
 MainMenuTask onExit = new MainMenuTask(11, this);
 Dialog dialog = new Dialog(this);
 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 dialog.setCancelable(false);
 LinearLayout layout = new LinearLayout(this); layout.setOrientation(LinearLayout.VERTICAL);
 layout.setPadding(UiStyles.dp(this, 14), UiStyles.dp(this, 16), UiStyles.dp(this, 14), UiStyles.dp(this, 16));
 layout.addView(UiStyles.createTextView(this, "资源分享提示", 16f, -1, true));
 ScrollView scroll = new ScrollView(this);
 scroll.addView(UiStyles.createLabel(this, "小烤鱼系列应用为本站开发应用。其他应用及相关内容均来源于公开网络，版权属于原作者。如有侵权，可联系删除。\n\n第三方应用安全性与适配性未知，请核实来源、谨慎授权并备份数据。使用风险由使用者承担；依法应承担的责任不因本提示免除。\n\n隐私、分享规则与侵权联系：\nwatch.store.example/privacy.php\n\n阅读并理解以上提示后继续。", 24));
 LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(-1, 0, 1f); scrollLp.topMargin = UiStyles.dp(this, 12); scrollLp.bottomMargin = UiStyles.dp(this, 12);
 layout.addView(scroll, scrollLp);
 LinearLayout buttons = new LinearLayout(this); buttons.setOrientation(LinearLayout.HORIZONTAL);
 // Each button gets the dialog along with its menu task, so the same click can close the dialog
 // and then continue or exit.
 TextView exit = UiStyles.createActionButton(this, "退出", false, new ActionClick(dialog, onExit, 4));
 LinearLayout.LayoutParams exitLp = new LinearLayout.LayoutParams(0, -2, 1f); exitLp.setMarginEnd(UiStyles.dp(this, 6));
 buttons.addView(exit, exitLp);
 buttons.addView(UiStyles.createActionButton(this, "继续", true, new ActionClick(dialog, onContinue, 5)), new LinearLayout.LayoutParams(0, -2, 1f));
 layout.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
 layout.setBackground(UiStyles.createRoundedDrawable(this, UiStyles.SURFACE, 16, UiStyles.BORDER));
 dialog.setContentView(layout);
 dialog.show();
 // The window exists only once the dialog is shown, which is why sizing happens after show().
 Window window = dialog.getWindow();
 if (window != null) {
  window.setBackgroundDrawableResource(android.R.color.transparent);
  window.setDimAmount(0.7f);
  ScreenMetrics metrics = UiStyles.getScreenMetrics(this);
  // Example: a round screen 454 px wide gives 454 × 0.88 = 399.52, cast down to 399 px; compact
  // screens get 76% of the height, others 70%.
  window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * (metrics.round ? 0.88f : 0.82f)),
    (int) (getResources().getDisplayMetrics().heightPixels * (metrics.compact ? 0.76f : 0.7f)));
 }
 }

 /**
  * At most one refresh is pending at a time. Each schedule takes a new retryCount value, and that
  * value is handed to the task. Nothing is scheduled while paused or while pairingToken is blank.
  */
 public final void scheduleRefresh(long delay) { if (!resumed || StringUtils.isBlank(pairingToken) || refreshScheduled) return; refreshScheduled = true; mainHandler.postDelayed(new RefreshTask(++retryCount, this), delay); }
 /**
  * Only the two integrity codes take over the screen; a null response returns false. Clearing
  * pairingToken stops any automatic retry, and authSettled=false sends later requireLogin calls back
  * to refreshAuth.
  */
 public final boolean showCompatibility(ApiResponse response) { boolean integrity = CollectionUtils.contains(ListUtils.listOf(new String[]{"app_signature_invalid", "app_seal_invalid"}), response != null ? response.code : null); if (!integrity) return false; authSettled = false; pairingToken = ""; updateChecker.setVisible(false); showPage("安全校验失败"); String message = response != null ? response.message : null; addText(message != null ? message : "", 11.5f); mainHandler.postDelayed(new MainActivityTask(1, this), 2500L); return true; }
 /**
  * Clearing pairingToken here means no automatic refresh is scheduled; retrying is left to the
  * buttons.
  */
 public final void showUnavailable(String message) { authSettled = false; updateChecker.setVisible(false); pairingToken = ""; showPage("暂不可用"); addText(message, 11.5f); addButton("重新检查", new MainMenuTask(26, this)); addButton("登录统一账号", new MainMenuTask(27, this)); addButton("退出", new MainMenuTask(28, this)); }

 // 不声明受检异常而原样抛出
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
 // Erasure makes the cast unchecked, so the original throwable is rethrown unchanged; callers
 // write "throw sneakyThrow(e)" so the compiler sees their path end here.
 throw (T) thrown;
 }
}
