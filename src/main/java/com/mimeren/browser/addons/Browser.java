/*
 * Holds the state of one browser process for an add-on and links two sides. The public facade
 * fields (addonBarAction, window, downloads, titleBarAction, webViews, bookmarks, history, tabs)
 * are what the add-on calls. The get...Extension methods return Stub objects that the browser
 * calls into. Bar setters store values in fields and post a coalesced message to a main-looper
 * Handler, which asks UIUtil to refresh; the browser then reads the stored values back through the
 * stubs. Listener sets are filled by the facades and walked by the stubs. Dialogs, downloads,
 * bookmarks, history and tabs delegate to UIUtil, BrowserUtil or TabManager, which must be
 * injected through the package-private setters before those calls.
 */
package com.mimeren.browser.addons;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Browser {
    
    /**
     * Built from the pid, e.g. "Browser 1234", so log lines from several Browser instances can be
     * told apart.
     */
    private final String TAG;

    /**
     * Each bar has its own message code, so removeMessages on one kind never drops a pending
     * update of the other kind.
     */
    private static final int MSG_REQUEST_UPDATE_ADDON_BAR = 1;
    
    private static final int MSG_REQUEST_UPDATE_TITLE_BAR = 2;
    
    private final int mBrowserPid;
    
    /**
     * Bound to the main looper, so handleMessage and the UIUtil refresh calls always run on the
     * main thread, whatever thread posted the request.
     */
    private Handler mHandler;
    
    /**
     * The add-on bar starts hidden, with a badge of 0; the title and icon stay null until they are
     * set.
     */
    private boolean mShowAddonBarAction = false;
    
    private String mAddonBarTitle;
    
    private Bitmap mAddonBarIcon;
    
    private int mAddonBarIconBadgeNumber = 0;
    
    /**
     * A null listener means clicks arriving through onAddonClick are ignored.
     */
    private OnClickListener mAddonBarClickListener; 
    
    /**
     * Stays 0 until setApiVersion is called from within the package.
     */
    private int mApiVersion;
    
    private BrowserUtil mBrowserUtil;
    
    private TabManager mTabManager;
    
    private UIUtil mUiUtil;

    /**
     * The Handler is tied to Looper.getMainLooper() rather than the current looper, so the
     * constructor can run on any thread.
     */
    Browser(int pid) {
        TAG = "Browser " + pid;
        mBrowserPid = pid;
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                onHandleMessage(msg);
            }
            
        };
    }
    
    public int getBrowserPid() {
        return mBrowserPid;
    }
    
    public int getApiVersion() {
        return mApiVersion;
    }
    
    void  setApiVersion(int apiVersion) {
        mApiVersion = apiVersion;
    }
    
    /**
     * Any exception from UIUtil, including a RemoteException from the remote side, is logged and
     * swallowed so it cannot propagate out of the main looper. Unknown message codes are ignored.
     */
    private void onHandleMessage(Message msg) {
        try {
            switch (msg.what) {

                case MSG_REQUEST_UPDATE_ADDON_BAR:
                    // If no UIUtil has been injected yet, the refresh request is dropped and not
                    // retried; only a later setter call posts a new one.
                    if (mUiUtil != null) {
                        mUiUtil.requestUpdateAddonBar();
                    }
                    break;

                case MSG_REQUEST_UPDATE_TITLE_BAR:
                    if (mUiUtil != null) {
                        mUiUtil.requestUpdateTitleBar();
                    }
                    break;
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    // AddonBar

    public AddonBarAction addonBarAction = new AddonBarAction() {
        
        // Each visible-state setter stores the new value first and then requests a refresh, so the
        // refresh always reads the latest value.
        @Override
        public void setTitle(String title) {
            mAddonBarTitle = title;
            requestUpdateAddonBar();
        }
        
        @Override
        public void setOnClickListener(OnClickListener listener) {
            // No refresh is posted here: the listener affects nothing on screen and is only read
            // when onAddonClick arrives.
            mAddonBarClickListener = listener; 
        }
        
        @Override
        public void setIconBadgeNumber(int iconBadgeNumber) {
            mAddonBarIconBadgeNumber = iconBadgeNumber;
            requestUpdateAddonBar();
        }
        
        @Override
        public void setIcon(Bitmap icon) {
            mAddonBarIcon = icon;
            requestUpdateAddonBar();
        }
        
        @Override
        public void show() {
            mShowAddonBarAction = true;
            requestUpdateAddonBar();
        }
        
        @Override
        public void hide() {
            mShowAddonBarAction = false;
            requestUpdateAddonBar();
        }

        // The getters return the stored fields directly and make no remote call, even though they
        // declare RemoteException.
        @Override
        public boolean isShown() throws RemoteException {
            return mShowAddonBarAction;
        }

        @Override
        public String getTitle() throws RemoteException {
            return mAddonBarTitle;
        }

        @Override
        public int getIconBadgeNumber() throws RemoteException {
            return mAddonBarIconBadgeNumber;
        }

        @Override
        public Bitmap getIcon() throws RemoteException {
            return mAddonBarIcon;
        }

    };
    
    /**
     * Removing before sending coalesces a burst. For example, setTitle, setIcon and show called
     * back to back, before the main thread runs, leave one pending message, so
     * requestUpdateAddonBar runs once with all three values. Once a message has been handled, the
     * next call posts a fresh one.
     */
    private void requestUpdateAddonBar() {
        mHandler.removeMessages(MSG_REQUEST_UPDATE_ADDON_BAR);
        mHandler.sendEmptyMessage(MSG_REQUEST_UPDATE_ADDON_BAR);
    }
    
    /**
     * Each call builds a new Stub, but every stub reads the same fields of this Browser, so the
     * values the add-on set are visible through whichever stub the browser holds.
     */
    IAddonBarExtention getAddonBarExtention() throws RemoteException {
        return new IAddonBarExtention.Stub() {

            @Override
            public boolean wantToShowInAddonBar() throws RemoteException {
                return mShowAddonBarAction;
            }

            // The listener receives this Browser instance, not the stub. With no listener set, the
            // click does nothing.
            @Override
            public void onAddonClick() throws RemoteException {
                if (mAddonBarClickListener != null) {
                    mAddonBarClickListener.onClick(Browser.this);
                }
            }

            @Override
            public String getAddonBarTitle() throws RemoteException {
                return mAddonBarTitle;
            }

            // Exposes the badge number under the name getAddonBarIconNumber.
            @Override
            public int getAddonBarIconNumber() throws RemoteException {
                return mAddonBarIconBadgeNumber;
            }

            @Override
            public Bitmap getAddonBarIcon() throws RemoteException {
                return mAddonBarIcon;
            }
        };
    }
    
    // Window

    public Window window = new Window() {

        @Override
        public void addListener(Listener listener) {
            // The set keeps one entry per listener, so adding the same listener twice still gives
            // one callback per event; callback order is unspecified.
            mWindowListeners.add(listener);
        }

        @Override
        public void removeListener(Listener listener) {
            mWindowListeners.remove(listener);
        }

        // mUiUtil must be set first. A RemoteException is logged and rethrown wrapped in a
        // RuntimeException, so the add-on caller sees the failure as an unchecked exception.
        @Override
        public void showDialog(AlertDialogBuilder dlg) {
            try {
                mUiUtil.showDialog(dlg);
            } catch (RemoteException e) {
                Log.w(TAG, e);
                throw new RuntimeException(e);
            }
        }
        
    };
    
    /**
     * Declared after the window field, but it is still ready in time: the anonymous Window only
     * touches it when its methods run, which is after construction.
     */
    private Set<Window.Listener> mWindowListeners = new CopyOnWriteArraySet<Window.Listener>();

    /**
     * Fans the browser's resume and pause events out to every registered Window.Listener.
     */
    IBrowserExtension getBrowserExtension() throws RemoteException {
        return new IBrowserExtension.Stub() {

            @Override
            public void onResume() throws RemoteException {
                // The sets are copy-on-write: a listener added or removed from inside a callback,
                // or from another thread during this loop, takes effect from the next loop.
                Iterator<Window.Listener> it = mWindowListeners.iterator();
                while (it.hasNext()) {
                    it.next().onResume();
                }
            }

            @Override
            public void onPause() throws RemoteException {
                // Walks the same copy-on-write set as onResume, with the same snapshot behaviour.
                Iterator<Window.Listener> it = mWindowListeners.iterator();
                while (it.hasNext()) {
                    it.next().onPause();
                }
            }
            
        };
    }
    
    // Downloads

    public Downloads downloads = new Downloads() {

        // Set semantics make a repeated registration of the same client a no-op.
        @Override
        public void registerDownloadClient(DownloadClient client) {
            mDownloadClients.add(client);
        }

        @Override
        public void unregisterDownloadClient(DownloadClient client) {
            mDownloadClients.remove(client);
        }

        // Needs setBrowserUtil to have been called. A RemoteException is logged and rethrown
        // unchecked, as in showDialog.
        @Override
        public void addNewDownload(DownloadInfo info) {
            try {
                mBrowserUtil.addNewDownload(info);
            } catch (RemoteException e) {
                Log.w(TAG, e);
                throw new RuntimeException(e);
            }
        }
        
    };
    
    private Set<Downloads.DownloadClient> mDownloadClients = new CopyOnWriteArraySet<Downloads.DownloadClient>();
    
    IDownloadExtension getDownloadExtension() throws RemoteException {
        return new IDownloadExtension.Stub() {

            @Override
            public boolean onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) throws RemoteException
            {
                // The first client that returns true claims the download and ends the loop; later
                // clients are not asked. For example, if A returns false and B returns true, C is
                // skipped and the result is true. With no clients, or when none claims it, the
                // result is false.
                Iterator<Downloads.DownloadClient> it = mDownloadClients.iterator();
                while (it.hasNext()) {
                    Downloads.DownloadClient client = it.next();
                    if (client.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onDownloadEnded(DownloadInfo info)
                    throws RemoteException {
                // Unlike onDownloadStart, every client is notified and none can stop the loop.
                Iterator<Downloads.DownloadClient> it = mDownloadClients.iterator();
                while (it.hasNext()) {
                    it.next().onDownloadEnded(info);
                }
            }

        };
    }

    // TitleBar

    private boolean mShowTitleBarAction = false;

    /**
     * Null means title-bar icon clicks do nothing.
     */
    private OnClickListener mTitleBarClickListener;

    private Bitmap mTitleBarIcon;

    public TitleBarAction titleBarAction = new TitleBarAction() {

        // As with the add-on bar, changing the listener posts no refresh.
        @Override
        public void setOnClickListener(OnClickListener listener) {
            mTitleBarClickListener = listener;
        }

        @Override
        public void setIcon(Bitmap icon) {
            mTitleBarIcon = icon;
            requestUpdateTitleBar();
        }

        @Override
        public void show() {
            mShowTitleBarAction = true;
            requestUpdateTitleBar();
        }

        @Override
        public void hide() {
            mShowTitleBarAction = false;
            requestUpdateTitleBar();
        }

        @Override
        public boolean isShown() throws RemoteException {
            return mShowTitleBarAction;
        }

        @Override
        public Bitmap getIcon() throws RemoteException {
            return mTitleBarIcon;
        }

        // Listeners added here receive URL changes through onTitleBarUrlChanged.
        @Override
        public void addListener(Listener l) throws RemoteException {
            mTitleBarListeners.add(l);
        }

        @Override
        public void removeListener(Listener l) throws RemoteException {
            mTitleBarListeners.remove(l);
        }
    };

    private Set<TitleBarAction.Listener> mTitleBarListeners = new CopyOnWriteArraySet<TitleBarAction.Listener>();

    /**
     * Coalesces title-bar refreshes in the same way as requestUpdateAddonBar, using its own
     * message code.
     */
    private void requestUpdateTitleBar() {
        mHandler.removeMessages(MSG_REQUEST_UPDATE_TITLE_BAR);
        mHandler.sendEmptyMessage(MSG_REQUEST_UPDATE_TITLE_BAR);
    }

    ITitleBarExtension getTitleBarExtension() throws RemoteException {
        return new ITitleBarExtension.Stub() {

            @Override
            public void onTitleBarIconClicked() throws RemoteException {
                if (mTitleBarClickListener != null) {
                    mTitleBarClickListener.onClick(Browser.this);
                }
            }

            @Override
            public Bitmap getTitleBarIcon() throws RemoteException {
                // Hiding is expressed by returning null, so a stored icon is withheld while
                // mShowTitleBarAction is false. The add-on bar differs: its icon is returned
                // regardless, and visibility comes from wantToShowInAddonBar.
                return mShowTitleBarAction ? mTitleBarIcon : null;
            }

            @Override
            public void onTitleBarUrlChanged(String url) throws RemoteException {
                // The enhanced for over a CopyOnWriteArraySet walks a snapshot, so listeners that
                // change the set during the loop take effect from the next URL change.
                for (TitleBarAction.Listener l : mTitleBarListeners) {
                    l.onUrlChanged(url);
                }
            }
        };
    }

    // WebView

    private Set<WebViews.Listener> mListeners = new CopyOnWriteArraySet<WebViews.Listener>();

    /**
     * Kept apart from mListeners: page events go only to PageListeners, and WebView creation and
     * settings events only to Listeners.
     */
    private Set<WebViews.PageListener> mPageListeners = new CopyOnWriteArraySet<WebViews.PageListener>();

    public WebViews webViews = new WebViews() {
        @Override
        public void addPageListener(PageListener listener) {
            mPageListeners.add(listener);
        }

        @Override
        public void removePageListener(PageListener listener) {
            mPageListeners.remove(listener);
        }

        @Override
        public void addListener(Listener listener) {
            mListeners.add(listener);
        }

        @Override
        public void removeListener(Listener listener) {
            mListeners.remove(listener);
        }

        // Returns null on any exception, including a missing TabManager or a remote failure, after
        // logging it. The tabs facade instead lets RemoteException propagate to the caller.
        @Override
        public IWebView get(int webViewId){
            try {
                return mTabManager.getWebViewById(webViewId);
            } catch (Exception e) {
                Log.w(TAG, e);
                return null;
            }
        }
    };

    IWebViewExtension getWebViewExtension() throws RemoteException {
        return new IWebViewExtension.Stub() {

            @Override
            public void onWebViewCreated(IWebView webView)
                    throws RemoteException {
                for (WebViews.Listener l : mListeners) {
                    l.onWebViewCreated(webView);
                }
            }

            @Override
            public void onUpdateWebSettings(IWebSettings settings)
                    throws RemoteException {
                for (WebViews.Listener l : mListeners) {
                    l.onUpdateWebSettings(settings);
                }
            }

        };
    }

    IWebViewPageExtension getWebViewPageExtension() throws RemoteException {
        return new IWebViewPageExtension.Stub() {

            @Override
            public void onPageStarted(IWebView webView, String url) throws RemoteException {
                for (WebViews.PageListener l : mPageListeners) {
                    l.onPageStarted(webView, url);
                }
            }

            @Override
            public void onPageFinished(IWebView webView, String url) throws RemoteException {
                for (WebViews.PageListener l : mPageListeners) {
                    l.onPageFinished(webView, url);
                }
            }

            @Override
            public void onReceiveTitle(IWebView webView, String title) throws RemoteException {
                for (WebViews.PageListener l : mPageListeners) {
                    l.onReceiveTitle(webView, title);
                }
            }

            // The first listener that returns true handles the auth request and stops the loop. A
            // false result tells the caller that no listener claimed it.
            @Override
            public boolean onReceivedHttpAuthRequest(IWebView webView, IHttpAuthHandler handler,
                    String host, String realm) throws RemoteException {
                for (WebViews.PageListener l : mPageListeners) {
                    if (l.onReceivedHttpAuthRequest(webView, handler, host, realm)) {
                        return true;
                    }
                }
                return false;
            }

        };
    }

    // Bookmarks

    public Bookmarks bookmarks = new Bookmarks() {

        // The bookmark calls pass straight through to BrowserUtil, so RemoteException reaches the
        // add-on; they need setBrowserUtil to have been called.
        @Override
        public void registerBookmarkContentObserver(IContentObserver observer) throws RemoteException {
            mBrowserUtil.registerBookmarkContentObserver(observer);
        }

        @Override
        public void unregisterBookmarkContentObserver(IContentObserver observer) throws RemoteException {
            mBrowserUtil.unregisterBookmarkContentObserver(observer);
        }

        @Override
        public BookmarkTreeNode getBookmarkTreeNode(long id) throws RemoteException {
            return mBrowserUtil.getBookmarkTreeNode(id);
        }

        @Override
        public List<BookmarkTreeNode> getBookmarkChildren(long id) throws RemoteException {
            return mBrowserUtil.getBookmarkChildren(id);
        }

        @Override
        public long createBookmarkTreeNode(BookmarkTreeNode node) throws RemoteException {
            return mBrowserUtil.createBookmarkTreeNode(node);
        }

        @Override
        public long moveBookmarkTreeNode(long id, long destinationId) throws RemoteException {
            return mBrowserUtil.moveBookmarkTreeNode(id, destinationId);
        }

        @Override
        public void updateBookmarkTreeNode(BookmarkTreeNode node) throws RemoteException {
            mBrowserUtil.updateBookmarkTreeNode(node);
        }

        @Override
        public void deleteBookmarkTreeNode(long id) throws RemoteException {
            mBrowserUtil.deleteBookmarkTreeNode(id);
        }

        // The selection and selectionArgs are forwarded unchanged to BrowserUtil.
        @Override
        public List<BookmarkTreeNode> searchBookmarkTreeNodes(String selection, String[] selectionArgs)
                throws RemoteException {
            return mBrowserUtil.searchBookmarkTreeNodes(selection, selectionArgs);
        }
    };

    // History

    public History history = new History() {

        // Like bookmarks, the history calls delegate to BrowserUtil without catching anything.
        @Override
        public void registerHistoryContentObserver(IContentObserver observer) throws RemoteException {
            mBrowserUtil.registerHistoryContentObserver(observer);
        }

        @Override
        public void unregisterHistoryContentObserver(IContentObserver observer) throws RemoteException {
            mBrowserUtil.unregisterHistoryContentObserver(observer);
        }

        @Override
        public void addHistory(String title, String url) throws RemoteException {
            mBrowserUtil.addHistory(title, url);
        }

        @Override
        public void deleteHistory(String selection, String[] selectionArgs) throws RemoteException {
            mBrowserUtil.deleteHistory(selection, selectionArgs);
        }

        @Override
        public List<HistoryInfo> searchHistories(String selection, String[] selectionArgs) throws RemoteException {
            return mBrowserUtil.searchHistories(selection, selectionArgs);
        }
    };

    // Tabs

    public Tabs tabs = new Tabs() {

        // Every tab call delegates to mTabManager, which must be set first; its results and
        // exceptions pass through unchanged.
        @Override
        public ITab create(String url, boolean inBackground) throws RemoteException {
            return mTabManager.create(url, inBackground);
        }

        @Override
        public ITab get(int tabId) throws RemoteException {
            return mTabManager.get(tabId);
        }

        @Override
        public int[] getAllTabIds() throws RemoteException {
            return mTabManager.getAllTabIds();
        }

        @Override
        public ITab getCurrent() throws RemoteException {
            return mTabManager.getCurrent();
        }

        @Override
        public ITab getTabForWebView(IWebView webView) throws RemoteException {
            return mTabManager.getTabForWebView(webView);
        }

        @Override
        public void remove(int tabId) throws RemoteException {
            mTabManager.remove(tabId);
        }

        @Override
        public void setCurrent(int tabId) throws RemoteException {
            mTabManager.setCurrent(tabId);
        }
    };

    /**
     * Replacing the helper only affects calls made afterwards; facade methods read the field at
     * call time.
     */
    void setBrowserUtil(BrowserUtil util) throws RemoteException {
        mBrowserUtil = util;
    }

    void setTabManager(TabManager manager) throws RemoteException {
        mTabManager = manager;
    }

    /**
     * Refresh messages handled before this is called find mUiUtil null and are dropped, so the bar
     * state reaches the UI only when a later setter posts another request.
     */
    void setUIUtil(UIUtil uiUtil) throws RemoteException {
        mUiUtil = uiUtil;
    }
}
