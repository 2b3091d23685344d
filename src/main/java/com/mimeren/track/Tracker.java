/*
 * Records analytics events through a single static instance. init() builds that instance, which
 * creates a TaskQueue, passes it to DolphinTracker.init and then starts it; getInstance() serves
 * later calls and throws if init() has not run. The nested DefaultTracker and WebzineTracker
 * helpers differ mainly in the type string they attach, "browser" or "webzine". They funnel into
 * Track(), which turns the count into a string and forwards the event to
 * DolphinTracker.trackEvent. The rest of the class is shared string and int constants for
 * categories, actions and labels.
 */
package com.mimeren.track;

import android.content.Context;

import com.task.killer.utils.SecurityUtil;

public class Tracker {

    public static final String ACTION = "action";

    /**
     * Helpers that tag events with the type "browser". All methods except trackActivateEvent go
     * through Tracker.getInstance(), so init() must have run first or they throw
     * IllegalStateException.
     */
    public static class DefaultTracker {
        /**
         * Track the Event
         * 
         * @param category
         *            The event category (e.g. 'Video').
         * @param action
         *            The event action (e.g. 'Play').
         * @param label
         *            The event label (e.g. 'Fall Campaign').
         */
        public static void trackEvent(String category, String action, String label) {
            // The count defaults to 1 and the priority to Normal.
            Tracker.getInstance().Track(category, action, label, 1, "browser",
                Priority.Normal);
        }

        /**
         * Same as the three-argument form but with a caller-chosen priority; the count stays 1.
         */
        public static void trackEvent(String category, String action, String label, Priority priority) {
            Tracker.getInstance().Track(category, action, label, 1, "browser",
                priority);
        }
        
        /**
         * Sends the MD5 hash of the URL as the label instead of the URL itself, with count 1 and
         * priority Critical.
         */
        public static void trackUrlEvent(String category, String action, String url) {
            String hashUrl = SecurityUtil.md5Hash(url);
            Tracker.getInstance().Track(category, action, hashUrl, 1, "browser",
                Priority.Critical);
        }
        
        /**
         * Track the Event
         * 
         * @param category
         *            The event category (e.g. 'Video').
         * @param action
         *            The event action (e.g. 'Play').
         * @param label
         *            The event label (e.g. 'Fall Campaign').
         */
        public static void trackEvent(String category, String action, String label, int value) {
            // Delegates with priority Normal; the int value becomes the count, so value 3 reaches
            // DolphinTracker.trackEvent as "3".
            trackEvent(category, action, label, value, Priority.Normal);
        }
        
        public static void trackEvent(String category, String action, String label, int value, Priority priority) {
            Tracker.getInstance().Track(category, action, label, value, "browser",
                priority);
        }
        
        /**
         * Like the three-argument URL form but with the given count in place of 1.
         */
        public static void trackUrlEvent(String category, String action, String url, int value) {
            String hashUrl = SecurityUtil.md5Hash(url);
            Tracker.getInstance().Track(category, action, hashUrl, value, "browser",
                Priority.Critical);
        }

        /**
         * Numeric labels such as LABEL_MENU_EXIT are sent as their decimal string, so 7 becomes
         * "7".
         */
        public static void trackEvent(String category, String action, int label) {
            trackEvent(category, action, label, Priority.Normal);
        }

        public static void trackEvent(String category, String action, int label, Priority priority) {
            // String.valueOf converts the int label, and the count is fixed at 1.
            Tracker.getInstance().Track(category, action, String.valueOf(label), 1,
                "browser", priority);
        }

        /**
         * Calls DolphinTracker directly rather than Track(), so no type or count is added here.
         */
        public static void trackActivateEvent(String clientGuid, boolean isNewUser) {
            DolphinTracker.getInstance().trackActivateEvent(clientGuid, isNewUser);
        }
    }

    /**
     * Same shape as DefaultTracker but with the type "webzine" and no overloads for priority or
     * int labels; plain events use Normal and URL events use Critical.
     */
    public static class WebzineTracker {

        public static void trackEvent(String category, String action, String label) {
            Tracker.getInstance().Track(category, action, label, 1, "webzine",
                Priority.Normal);
        }
        
        public static void trackUrlEvent(String category, String action, String url) {
            // The URL is hashed with SecurityUtil.md5Hash before sending, as in DefaultTracker.
            String hashUrl = SecurityUtil.md5Hash(url);
            Tracker.getInstance().Track(category, action, hashUrl, 1, "webzine",
                Priority.Critical);
        }

        public static void trackEvent(String category, String action, String label, int value) {
            // The value becomes the count, and the priority is Normal.
            Tracker.getInstance().Track(category, action, label, value, "webzine",
                Priority.Normal);
        }
        
        public static void trackUrlEvent(String category, String action, String url, int value) {
            String hashUrl = SecurityUtil.md5Hash(url);
            Tracker.getInstance().Track(category, action, hashUrl, value, "webzine",
                Priority.Critical);
        }
    }

    /**
     * Set by the helper methods when they call Track(): URL events use Critical, and the rest use
     * Normal unless a caller supplies one.
     */
    public static enum Priority {
        Critical, Normal
    }

    /**
     * Created once in the constructor and shared with DolphinTracker.
     */
    private TaskQueue mTaskQueue = null;

    /**
     * Holds the single instance; stays null until init() runs.
     */
    private static Tracker sInstance;

    /**
     * The queue is handed to DolphinTracker.init before mTaskQueue.start() is called.
     */
    private Tracker(Context context, String dolphinTrackUrl, int interval) {
        mTaskQueue = new TaskQueue(5000);
        DolphinTracker.init(context, dolphinTrackUrl, interval, mTaskQueue);
        mTaskQueue.start();
    }

    /**
     * Only the first call has any effect; later calls, even with a different URL or interval, keep
     * the existing instance.
     */
    public static void init(Context context, String dolphinTrackUrl, int interval) {
        if (sInstance == null) {
            sInstance = new Tracker(context, dolphinTrackUrl, interval);
        }
    }

    /**
     * Throws IllegalStateException until init() has run, so every helper that uses it fails at
     * once rather than dropping events silently.
     */
    public static Tracker getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Instance should be initialzed first");
        }
        return sInstance;
    }

    /**
     * Calls DolphinTracker's stop only when DolphinTracker.initialized() reports true; otherwise
     * nothing happens.
     */
    public void stop() {
        if (DolphinTracker.initialized()) {
            DolphinTracker.getInstance().stop();
        }
    }

    /**
     * The count is converted with String.valueOf, so 1 becomes "1", and is passed with the
     * category, action, label and type to DolphinTracker.trackEvent.
     */
    public void Track(String category, String action, String label, int count, String type, Priority priority) {
        DolphinTracker.getInstance().trackEvent(category, action, label, String.valueOf(count), type);
    }

    /**
     * Category strings for the first argument of the tracking helpers; all are lowercase text, and
     * some contain spaces.
     */
    public static final String CATEGORY_LAUNCH = "launch";
    public static final String CATEGORY_RESUME = "resume";
    public static final String CATEGORY_HOT_APPS = "hot apps";
    public static final String CATEGORY_WEB_APPS = "web apps";
    public static final String CATEGORY_EXIT = "exit";
    public static final String CATEGORY_MINIMIZE = "minimize";
    public static final String CATEGORY_FIRST_LAUNCH = "first launch";

    public static final String CATEGORY_SPEED_DIAL = "speed dial";
    public static final String CATEGORY_SITE_NAVIGATION = "site navigation";
    public static final String CATEGORY_BOOKMARKS = "bookmarks";
    public static final String CATEGORY_ADDON = "addon";
    public static final String CATEGORY_BROWSE = "browse";

    public static final String CATEGORY_HOME = "home";
    public static final String CATEGORY_TOOLBAR = "toolbar";
    public static final String CATEGORY_MENU = "menu";

    public static final String CATEGORY_WEIBO = "weibo";
    public static final String CATEGORY_DOLPHIN_ACCOUNT = "dolphin account";

    public static final String CATEGORY_PUSH_NOTIFICATION = "push notification";
    public static final String CATEGORY_DC_OPEN_BROWSER = "dcopenbrowser";
    public static final String CATEGORY_DC_DOWNLOAD_BROWSER = "dcdownloadbrowser";
    public static final String CATEGORY_DC_MESSAGE = "dcmessage";
    public static final String CATEGORY_DC_INSTALL = "dcinstall";
    public static final String CATEGORY_DC_ACTIVE = "dcactive";

    public static final String CATEGORY_WEBZINE = "webzine";

    public static final String CATEGORY_PROMOTION_LINK = "promotion link";
    public static final String CATEGORY_ACTIVATE = "activate";
    public static final String CATEGORY_ACTIVATE_AFTER_WIZARD = "activateaftwiz";

    public static final String CATEGORY_SETTINGS = "settings";

    public static final String CATEGORY_RATE_ME = "rate me";

    public static final String CATEGORY_ACCOUNT_MANAGEMENT = "account management";

    public static final String CATEGORY_UPDATE = "update";

    public static final String CATEGORY_GESTURE = "gesture";

    /**
     * Action strings for the second argument, each sent exactly as written.
     */
    public static final String ACTION_CLICKED_ADD_ON = "clickedaddon";
    public static final String ACTION_CLICKED_BTN = "clickedbtn";
    public static final String ACTION_CLICKED_URL = "clickedurl";
    public static final String ACTION_ADD_URL = "addurl";
    public static final String ACTION_ADD_POS = "addpos";
    public static final String ACTION_ADD = "add";
    public static final String ACTION_DELETE_URL = "deleteurl";
    public static final String ACTION_DELETE_POS = "deletepos";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_EDIT_URL = "editurl";
    public static final String ACTION_EDIT_POS = "editpos";
    public static final String ACTION_CLICKED_POS = "clickedpos";
    public static final String ACTION_SEARCH = "search";
    public static final String ACTION_LINK = "link";
    public static final String ACTION_UNLINK = "unlink";
    public static final String ACTION_FAILED = "failed";
    public static final String ACTION_BACK = "back";
    public static final String ACTION_HARD_KEY = "hardkey";
    public static final String ACTION_CLICKED = "clicked";
    public static final String ACTION_VIEW = "view";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_DC_CLICK = "click";
    public static final String ACTION_DC_STATUS_CLICK = "statusclick";
    public static final String ACTION_DC_PAGE_CLICK = "pageclick";
    public static final String ACTION_DOWNLOAD = "download";
    public static final String ACTION_DOWNLOAD_FROM_HIMARKET = "downloadfromhimarket";
    public static final String ACTION_MULTI_WINDOW = "multiwindow";
    public static final String ACTION_SIGN_UP = "signup";
    public static final String ACTION_SIGN_IN = "signin";
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_EXIT = "exit";
    public static final String ACTION_FULL_SCREEN = "fullscreen";
    public static final String ACTION_MINIMIZE = "minimize";
    public static final String ACTION_RESUME = "resume";
    public static final String ACTION_LAUNCH = "launch";
    public static final String ACTION_IMPORTBOOKMARKS = "importbookmarks";
    public static final String ACTION_LOAD = "load";
    public static final String ACTION_SEARCH_ENGINE = "searchengine";
    public static final String ACTION_RESET_PASSWORD = "reset password";
    public static final String ACTION_SYNC_SETTINGS = "syncsettings";
    public static final String ACTION_SYNC = "sync";
    public static final String ACTION_HISTORY_LONG_PRESS = "historylongpress";
    public static final String ACTION_BOOKMARK_LONG_PRESS = "bookmarklongpress";
    public static final String ACTION_VISITED_LONG_PRESS = "visitedlongpress";
    public static final String ACTION_CLICK_DEFAULT_BROWSER = "clickdefaultbrowser";
    public static final String ACTION_SET_DEFAULT_BROWSER = "setdefaultbrowser";
    public static final String ACTION_SET_HOME_PAGE = "sethomepage";
    public static final String ACTION_SWIPE = "swipe";

    /**
     * Label strings for the third argument. Some share a value; for example, LABEL_SINA_WEIBO and
     * LABEL_WEIBO are both "weibo", so the sent string cannot tell them apart.
     */
    public static final String LABEL_TRUE = "true";
    public static final String LABEL_FALSE = "false";
    public static final String LABEL_SEARCH = "search";
    public static final String LABEL_CLICK_SHARE = "clickshare";
    public static final String LABEL_NULL = "";
    public static final String LABEL_ADD_ON_MANAGER = "addonmanager";
    public static final String LABEL_CLICKED = "clicked";
    public static final String LABEL_SUCCESS = "success";
    public static final String LABEL_FAILURE = "failure";
    public static final String LABEL_DELETE = "delete";
    public static final String LABEL_ABNORMAL_REPORT = "abnormalreport";
    public static final String LABEL_PRIVACY_CANCELED = "privacycanceled";
    public static final String LABEL_OPEN_IN_NEW_TAB = "openinnewtab";
    public static final String LABEL_SPEED_DIAL = "speeddial";
    public static final String LABEL_HISTORY = "history";
    public static final String LABEL_WEB_APPS = "webapps";
    public static final String LABEL_DOLPHIN = "dolphin";
    public static final String LABEL_EMAIL = "email";
    public static final String LABEL_FACEBOOK = "facebook";
    public static final String LABEL_RENREN = "renren";
    public static final String LABEL_DOUBAN = "douban";
    public static final String LABEL_SINA_WEIBO = "weibo";
    public static final String LABEL_MANUAL = "manual";
    public static final String LABEL_ENABLE = "enable";
    public static final String LABEL_DISABLE = "disable";
    public static final String LABEL_GOOGLE = "google";
    public static final String LABEL_CACHE = "cache";
    public static final String LABEL_COOKIE = "cookie";
    public static final String LABEL_LOAD_PAGE = "loadpage";

    /**
     * LABEL_BACK and LABEL_BTN_BACK are both "back", and LABEL_BTN_FORWARD equals
     * LABEL_WEIBO_FORWARD, so each pair looks the same once sent.
     */
    public static final String LABEL_BACK = "back";
    public static final String LABEL_BTN_BACK = "back";
    public static final String LABEL_BTN_FORWARD = "forward";
    public static final String LABEL_BTN_GESTURE = "gesture";
    public static final String LABEL_BTN_MENU = "menu";
    public static final String LABEL_BTN_MULTI_SCREEN = "multiscreen";
    public static final String LABEL_BACK_SCREEN = "screen";
    public static final String LABEL_BACK_HARDKEY = "hardkey";

    public static final String LABEL_MARKET = "ofw";
    public static final String LABEL_WEIBO = "weibo";
    public static final String LABEL_WEIBO_FAVORITE = "favorite";
    public static final String LABEL_WEIBO_FORWARD = "forward";
    public static final String LABEL_WEIBO_COMMENT = "comment";
    public static final String LABEL_WEIBO_COMMENTS = "comments";
    public static final String LABEL_WEIBO_EMAIL = "email";
    public static final String LABEL_WEIBO_PICTURE = "picture";
    public static final String LABEL_DC_HOME = "home";
    public static final String LABEL_DC_NOTIFICATIONBAR = "notificationbar";
    public static final String LABEL_MORE_WEB_APPS = "morewebapps";
    public static final String LABEL_WEBZINE = "webzine";
    public static final String LABEL_DELIMITER = "delimiter";

    /**
     * Time-window and usage-count labels; values such as "24hours" are text, not numbers, so they
     * go through the String label overloads unchanged.
     */
    public static final String LABEL_24HOURS = "24hours";
    public static final String LABEL_12HOURS = "12hours";
    public static final String LABEL_6HOURS = "6hours";
    public static final String LABEL_2HOURS = "2hours";
    public static final String LABEL_USED_BOOKMARK_COUNT = "usedbookmarkcount";
    public static final String LABEL_USED_SPEED_DIAL_COUNT = "usedspeeddialcount";
    public static final String LABEL_USED_ADD_ON_COUNT = "usedaddoncount";
    public static final String LABEL_USED_WEB_APP_COUNT = "usedwebappscount";
    public static final String LABEL_FULL_SCREEN_COUNT = "fullscreencount";
    public static final String LABEL_MULTI_WINDOW_COUNT = "multiwindowcount";
    public static final String LABEL_CLEAR_ALL = "clearall";
    public static final String LABEL_CLEAR_DATA = "cleardata";
    public static final String LABEL_MENU = "menu";
    public static final String LABEL_DOLPHIN_CONNECT = "dolphinconnect";

    /**
     * More count-style labels, sent as plain strings like the group above.
     */
    public static final String LABEL_CLICK_COUNT = "clickcount";
    public static final String LABEL_CLICKED_MORE = "clickedmore";
    public static final String LABEL_USED_GESTURE_COUNT = "usedgesturecount";

    /**
     * Labels for the trackEvent overloads that take an int; the numbers run from 0 to 14 without
     * gaps and reach DolphinTracker as their decimal text.
     */
    public static final int LABEL_NEW_TAB_BTN_ID = 0;
    public static final int LABEL_CLOSE_TAB_BTN_ID = 1;
    public static final int LABEL_REFRESH_BTN_ID = 2;
    public static final int LABEL_HOME_BTN_ID = 3;
    public static final int LABEL_GESTURE_BTN_ID = 4;
    public static final int LABEL_GESTURE_CONFIG_BTN_ID = 5;
    public static final int LABEL_SHARE_BTN_ID = 6;
    public static final int LABEL_MENU_EXIT = 7;
    public static final int LABEL_MENU_BOOKMARKS = 8;
    public static final int LABEL_MENU_TOOLBAR = 9;
    public static final int LABEL_MENU_REFRESH = 10;
    public static final int LABEL_MENU_FORWARD = 11;
    public static final int LABEL_MENU_MORE = 12;
    public static final int LABEL_SITE_NAVIGATION_BTN_ID = 13;
    public static final int LABEL_HOT_APPS_BTN_ID = 14;

    /**
     * These reuse 0 and 1, the same values as LABEL_NEW_TAB_BTN_ID and LABEL_CLOSE_TAB_BTN_ID, so
     * once converted to text an OK or Cancel label equals a new-tab or close-tab label.
     */
    public static final int LABEL_BTN_OK = 0;
    public static final int LABEL_BTN_CANCEL = 1;
}
