/*
 * Stand-in for the host browser (package mobi.mgeek.TunnyBrowser), run under Robolectric. It is
 * not a browser: it is only the host's side of the add-on SDK. It installs itself as the browser
 * package, binds the add-on's DolphinAddonService, implements TabManager, ITab, IWebView, UIUtil
 * and BrowserUtil over a small in-memory list of tabs, reads the add-on bar and title bar back
 * through the extension binders when asked to update them and prints what they show. It opens the
 * pages it is given, clicks the add-on bar and the title-bar icon, and serves the
 * CHILD_ACTIVITY intent by running the app's activity as its own child activity (texts printed,
 * PNG screenshot under target/); a web address (http(s) ACTION_VIEW) opens in a new tab of its
 * own. Activities and the app's services that the app starts are run here too, as Robolectric does
 * not run them itself.
 */
package com.mimeren.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimeren.battery.saver.BatteryHelper;
import com.mimeren.battery.saver.BatterySaver;
import com.mimeren.battery.saver.BatterySaverApplication;
import com.mimeren.battery.saver.BatterySaverService;
import com.mimeren.battery.saver.IntentHelper;
import com.mimeren.battery.saver.about.AboutUtil;
import com.mimeren.battery.saver.activity.AppPreference;
import com.mimeren.battery.saver.activity.DolphinAddonService;
import com.mimeren.battery.saver.mode.BatteryModeManager;
import com.mimeren.battery.saver.NotificationCenter;
import com.mimeren.browser.addons.AlertDialogBuilder;
import com.mimeren.browser.addons.BookmarkTreeNode;
import com.mimeren.browser.addons.BrowserUtil;
import com.mimeren.browser.addons.DownloadInfo;
import com.mimeren.browser.addons.HistoryInfo;
import com.mimeren.browser.addons.IAddonBarExtention;
import com.mimeren.browser.addons.IAddonConfig;
import com.mimeren.browser.addons.IContentObserver;
import com.mimeren.browser.addons.ITab;
import com.mimeren.browser.addons.ITitleBarExtension;
import com.mimeren.browser.addons.IWebView;
import com.mimeren.browser.addons.IWebViewPageExtension;
import com.mimeren.browser.addons.TabManager;
import com.mimeren.browser.addons.UIUtil;
import com.mimeren.messages.MessagesStore;
import com.mimeren.messages.PushNotificationManager;
import com.mimeren.track.DolphinTrackDbHelper;
import com.mimeren.track.DolphinTracker;
import com.mimeren.track.Tracker;
import com.task.killer.TaskManager;
import com.task.killer.database.BatterySaverProvider;
import com.task.killer.database.DataManager;
import com.task.killer.manage.ApnManager;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.manage.ScheduleManager;
import com.task.killer.manage.SystemManager;
import com.task.killer.manage.SystemSettingsManager;
import com.task.killer.model.TaskInfo;
import com.task.killer.strategy.CPUStragety;
import com.task.killer.strategy.HighSecurityStrategy;
import com.task.killer.strategy.LowSecurityStrategy;
import com.task.killer.strategy.MediumSecurityStrategy;
import com.task.killer.utils.AndroidHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BrowserHost {
    public static final String PACKAGE = AboutUtil.PACKAGE_NAME;
    public static final int VERSION_CODE = 200;
    public static final String ACTION_CHILD_ACTIVITY = "com.mimeren.browser.action.CHILD_ACTIVITY";

    /** The browser's own window: parent of the child activities. */
    public static class BrowserActivity extends Activity {
    }

    /**
     * The app's application for a run of the host (@Config(application = BrowserHost.App.class)):
     * the singletons an earlier test's application left in static fields, bound to its dead
     * context, are dropped before the app starts again. As on Android, the app's content provider
     * is created before the application (Robolectric would create it only when first asked).
     */
    public static class App extends BatterySaverApplication {
        private static final Class<?>[] SINGLETONS = {AboutUtil.class, AndroidHelper.class, ApnManager.class,
                AppPreference.class, BatteryHelper.class, BatteryModeManager.class, BatterySaver.class,
                ConfigureManager.class, DataManager.class, DolphinTrackDbHelper.class, DolphinTracker.class,
                MessagesStore.class, NotificationCenter.class, PushNotificationManager.class,
                SystemSettingsManager.class, TaskManager.class, Tracker.class, SystemManager.class,
                ScheduleManager.class, HighSecurityStrategy.class, MediumSecurityStrategy.class,
                LowSecurityStrategy.class, CPUStragety.class, TaskInfo.class};

        @Override
        public void onCreate() {
            for (Class<?> type : SINGLETONS) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                            && !field.getType().isPrimitive()) {
                        ReflectionHelpers.setStaticField(field, null);
                    }
                }
            }
            Robolectric.setupContentProvider(BatterySaverProvider.class, "BatterySaver");
            // an install grants the manifest's normal permissions
            shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
            // a phone's own settings, there before the app's first start
            ContentResolver settings = getContentResolver();
            Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 200);
            Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
            Settings.System.putInt(settings, Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
            super.onCreate();
            // Android binds a declared service on request; Robolectric hands out registered binders only
            Intent bind = new Intent(IntentHelper.ACTION_BATTERY_SAVER).setPackage(getPackageName());
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(this, BatterySaverService.class),
                    Robolectric.buildService(BatterySaverService.class, bind).create().get().onBind(bind));
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final Activity activity;
    public final List<Tab> tabs = new ArrayList<Tab>();
    public Tab current;
    public IAddonConfig addon;
    public IAddonBarExtention addonBar;
    public ITitleBarExtension titleBar;
    public IWebViewPageExtension pages;
    /** The add-on bar and title bar as last read back through the extension binders. */
    public boolean addonBarShown;
    public String addonBarTitle;
    public int badge;
    public Bitmap addonBarIcon;
    public Bitmap titleBarIcon;
    /** Intents the host served, and the activities it ran, in order. */
    public final List<Intent> served = new ArrayList<Intent>();
    public final List<Activity> activities = new ArrayList<Activity>();
    public Activity child;
    /** Where screenshots go; none when null. */
    public File shots;
    private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<>();
    private int mNextTabId = 1;
    private int mToasts;
    private int mShot;

    public BrowserHost() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = VERSION_CODE;
        info.setLongVersionCode(VERSION_CODE);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    /** Starts the stand-in servers on this machine and points the app at them. */
    public static WotServer startServers() throws IOException {
        PushServer.start();
        TrackServer.start();
        return WotServer.start();
    }

    static void print(String line) {
        System.out.println("host: " + line);
    }

    // ---- the browser side of the SDK

    public class Tab extends ITab.Stub {
        public final int id = mNextTabId++;
        public String url;
        public final IWebView webView = new IWebView.Stub() {
            @Override
            public String getUrl() {
                return url;
            }
        };

        @Override
        public int getId() {
            return id;
        }

        @Override
        public IWebView getWebView() {
            return webView;
        }
    }

    private Tab find(int id) {
        for (Tab tab : tabs) {
            if (tab.id == id) {
                return tab;
            }
        }
        return null;
    }

    private Tab addTab(String url, boolean inBackground) {
        Tab tab = new Tab();
        tab.url = url;
        tabs.add(tab);
        if (!inBackground) {
            current = tab;
        }
        return tab;
    }

    public final TabManager tabManager = new TabManager.Stub() {
        @Override
        public ITab create(String url, boolean inBackground) {
            return addTab(url, inBackground);
        }

        @Override
        public void remove(int tabId) {
            Tab tab = find(tabId);
            tabs.remove(tab);
            if (tab == current) {
                current = tabs.isEmpty() ? null : tabs.get(tabs.size() - 1);
            }
            print("tab " + tabId + " removed, " + tabs.size() + " left");
        }

        @Override
        public ITab getCurrent() {
            return current;
        }

        @Override
        public void setCurrent(int tabId) {
            current = find(tabId);
        }

        @Override
        public ITab get(int tabId) {
            return find(tabId);
        }

        @Override
        public int[] getAllTabIds() {
            int[] ids = new int[tabs.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = tabs.get(i).id;
            }
            return ids;
        }

        @Override
        public ITab getTabForWebView(IWebView webView) {
            for (Tab tab : tabs) {
                if (tab.webView.asBinder() == webView.asBinder()) {
                    return tab;
                }
            }
            return null;
        }

        @Override
        public IWebView getWebViewById(int id) {
            Tab tab = find(id);
            return tab == null ? null : tab.webView;
        }

        @Override
        public ITab getTabById(int tabId) {
            return find(tabId);
        }
    };

    public final UIUtil uiUtil = new UIUtil.Stub() {
        @Override
        public void requestUpdateAddonBar() throws RemoteException {
            addonBarShown = addonBar.wantToShowInAddonBar();
            addonBarTitle = addonBar.getAddonBarTitle();
            badge = addonBar.getAddonBarIconNumber();
            addonBarIcon = addonBar.getAddonBarIcon();
            print("add-on bar: " + (addonBarShown ? "shown" : "hidden") + ", icon " + name(addonBarIcon)
                    + ", title \"" + addonBarTitle + "\", badge " + badge);
        }

        @Override
        public void requestUpdateTitleBar() throws RemoteException {
            titleBarIcon = titleBar.getTitleBarIcon();
            print("title bar: icon " + name(titleBarIcon));
        }

        @Override
        public void showDialog(AlertDialogBuilder dlg) {
            print("dialog \"" + dlg.mTitle + "\": " + dlg.mMessage);
        }
    };

    /** Bookmarks, history and downloads: the add-on calls none of them, so the host keeps none. */
    public final BrowserUtil browserUtil = new BrowserUtil.Stub() {
        public void registerBookmarkContentObserver(IContentObserver observer) {}
        public void unregisterBookmarkContentObserver(IContentObserver observer) {}
        public BookmarkTreeNode getBookmarkTreeNode(long id) { return null; }
        public List<BookmarkTreeNode> getBookmarkChildren(long id) { return new ArrayList<BookmarkTreeNode>(); }
        public long createBookmarkTreeNode(BookmarkTreeNode node) { return -1; }
        public long moveBookmarkTreeNode(long id, long destinationId) { return -1; }
        public void updateBookmarkTreeNode(BookmarkTreeNode node) {}
        public void deleteBookmarkTreeNode(long id) {}
        public List<BookmarkTreeNode> searchBookmarkTreeNodes(String selection, String[] args) { return new ArrayList<BookmarkTreeNode>(); }
        public void registerHistoryContentObserver(IContentObserver observer) {}
        public void unregisterHistoryContentObserver(IContentObserver observer) {}
        public void addHistory(String title, String url) {}
        public void deleteHistory(String selection, String[] args) {}
        public List<HistoryInfo> searchHistories(String selection, String[] args) { return new ArrayList<HistoryInfo>(); }
        public void addNewDownload(DownloadInfo info) {}
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            addon = IAddonConfig.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            addon = null;
        }
    };

    /** Binds the add-on and hands it the browser's parts, as the browser does on start. */
    public void connect() throws RemoteException {
        Intent bind = new Intent().setClassName(app.getPackageName(), DolphinAddonService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                service(DolphinAddonService.class).get().onBind(bind));
        activity.bindService(bind, mConnection, Activity.BIND_AUTO_CREATE);
        idle();
        addon.setUIUtil(uiUtil);
        addon.setTabManager(tabManager);
        addon.setBrowserUtil(browserUtil);
        addonBar = addon.getAddonBarExtention();
        titleBar = addon.getTitleBarExtension();
        pages = addon.getWebViewPageExtension();
        addon.getWebViewExtension();
        addon.getBrowserExtension();
        addon.getDownloadExtension();
        addon.onBrowserConnected(1);
        print("browser connected to the add-on (pid " + addon.getPid() + ")");
        settle(1100);
    }

    public void disconnect() throws RemoteException {
        addon.onBrowserDisconnected();
        activity.unbindService(mConnection);
        idle();
        print("browser disconnected");
    }

    /** Opens a page in the current tab (a new one if there is none) as a browser reports it. */
    public void open(String url) throws RemoteException {
        if (current == null) {
            tabManager.create(null, false);
        }
        print("open " + url + " in tab " + current.id);
        current.url = url;
        titleBarIcon = null;
        pages.onPageStarted(current.webView, url);
        titleBar.onTitleBarUrlChanged(url);
        settle(1100);
        await(() -> titleBarIcon != null, 3000);
        pages.onReceiveTitle(current.webView, url);
        settle(1100);
    }

    /** The title bar's address changes in the current tab (no page load). */
    public void changeUrl(String url) throws RemoteException {
        print("address " + url);
        current.url = url;
        titleBar.onTitleBarUrlChanged(url);
        settle(0);
    }

    public void clickAddonBar() throws RemoteException {
        print("click the add-on bar");
        addonBar.onAddonClick();
        settle(0);
    }

    public void clickTitleBarIcon() throws RemoteException {
        print("click the title-bar icon");
        titleBar.onTitleBarIconClicked();
        settle(0);
    }

    // ---- running what the app starts

    @SuppressWarnings("unchecked")
    public <T extends Service> ServiceController<T> service(Class<T> type) {
        ServiceController<T> controller = (ServiceController<T>) mServices.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            mServices.put(type, controller);
        }
        return controller;
    }

    /** Runs the main looper, the app's started services and started activities until nothing is left. */
    public void idle() {
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info != null && info.serviceInfo.packageName.equals(app.getPackageName())) {
                    busy = true;
                    try {
                        service(Class.forName(info.serviceInfo.name).asSubclass(Service.class))
                                .withIntent(intent).startCommand(0, 1);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                busy = true;
                serve(intent);
            }
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            print("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    /** Lets the clock run on by ms, then idles. */
    public void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    /** Waits (in real time, for background threads) until done holds, idling meanwhile. */
    public boolean await(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
            settle(10);
        }
        return done.getAsBoolean();
    }

    private void serve(Intent intent) {
        served.add(intent);
        if (ACTION_CHILD_ACTIVITY.equals(intent.getAction())) {
            Intent childIntent = intent.getParcelableExtra("child_intent");
            print("open child activity " + intent.getStringExtra("activity_id") + " for " + childIntent.getAction());
            child = run(childIntent, activity);
            return;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Uri uri = intent.getData();
        if (info == null && Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null
                && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            // the browser opens a web address in a new tab of its own
            print("open " + uri + " in new tab " + addTab(uri.toString(), false).id);
            return;
        }
        if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
            print("not handled: " + intent);
            return;
        }
        run(intent, null);
    }

    /** Runs the app's activity for the intent, as a child of parent when that is given. */
    public Activity run(Intent intent, Activity parent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent);
            if (parent != null) {
                shadowOf(controller.get()).setParent(parent);
            }
            Activity started = controller.setup().get();
            activities.add(started);
            show(started);
            return started;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints the texts the screen shows and saves its screenshot. */
    public void show(Activity shown) {
        String name = shown.getClass().getSimpleName();
        if (shown.isFinishing()) {
            print(name + " finished");
            idle();
            return;
        }
        idle();
        View root = shown.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        texts(root, texts);
        print(name + " shows " + texts);
        if (shots != null) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(shots, String.format("%02d-%s.png", ++mShot, name));
            shots.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            print("screenshot " + file);
        }
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The name of the drawable a bitmap was decoded from. */
    public String name(Bitmap bitmap) {
        if (bitmap == null) {
            return "none";
        }
        int id = shadowOf(bitmap).getCreatedFromResId();
        return id == 0 ? bitmap.getWidth() + "x" + bitmap.getHeight() : app.getResources().getResourceEntryName(id);
    }
}
