/*
 * Base service an add-on process runs so that browser processes can bind to it, talk to it and
 * receive UI callbacks. onBind hands every caller the same IAddonConfig stub. Each stub call
 * resolves the caller's pid to a Browser record, creating one on first contact, in a SparseArray
 * guarded by the service's monitor. Subclasses are told when a browser connects or disconnects.
 * Click listeners are stored under an id and handed out as Messages that reply to this service's
 * Messenger; when the browser sends one back, IncomingHandler takes the pid from arg2, finds the
 * Browser and runs the listener. On creation, once 24 hours have passed since the stored last
 * check, it fetches a JSON message in the background and may post a notification.
 */
package com.mimeren.browser.addons;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class AddonService extends Service {

    /**
     * Key, in the "update" preferences file, holding the wall-clock time in milliseconds of the
     * last message fetch.
     */
    private static final String PREF_LAST_CHECK_TIME = "lct";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the minimum gap between two fetches.
     */
    private static final long CHECKING_INTERVAL = 24 * 60 * 60 * 1000;

    protected static final String TAG = "AddonService";

    /**
     * One Browser per connected browser process, keyed by that process's pid; every shown access
     * goes through a synchronized method or block on this service.
     */
    private SparseArray<Browser> mBrowsers = new SparseArray<Browser>();
    /**
     * Listeners keyed by System.identityHashCode; filled by obtainOnClickListenerMessage and
     * looked up by msg.what in onHandleMessage.
     */
    private SparseArray<OnClickListener> mClickListeners = new SparseArray<OnClickListener>();

    /**
     * Pid taken from arg2 of the last handled message; getCallingBrowserPid falls back to it when
     * a call does not arrive through a binder transaction from another process.
     */
    private int mCallingPid;

    private final Handler mHandler = new IncomingHandler();
    /**
     * Set as replyTo on every click message, so messages the browser sends back land in mHandler.
     */
    private final Messenger mMessenger = new Messenger(mHandler);

    // Handles click messages sent back by the browser
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The sender's pid is read from arg2, so the browser must put its pid there; messages
            // from obtainOnClickListenerMessage start with arg2 = 0. Storing it first lets a
            // listener calling getCallingBrowser from this thread resolve the same browser.
            mCallingPid = msg.arg2;
            Browser browser = getBrowser(mCallingPid);
            if (browser != null) {
                onHandleMessage(msg, browser);
            }
        }
    }

    /**
     * Each method finds the Browser for the current caller through getCallingBrowserOrCreate, so
     * whichever call a browser makes first creates its record.
     */
    private final IAddonConfig mAddonConfig = new IAddonConfig.Stub() {

        @Override
        public IAddonBarExtention getAddonBarExtention() throws RemoteException {
            return getCallingBrowserOrCreate().getAddonBarExtention();
        }

        @Override
        public IWebViewPageExtension getWebViewPageExtension() throws RemoteException {
            return getCallingBrowserOrCreate().getWebViewPageExtension();
        }

        @Override
        public IWebViewExtension getWebViewExtension() throws RemoteException {
            return getCallingBrowserOrCreate().getWebViewExtension();
        }

        @Override
        public IBrowserExtension getBrowserExtension() throws RemoteException {
            return getCallingBrowserOrCreate().getBrowserExtension();
        }

        @Override
        public ITitleBarExtension getTitleBarExtension() throws RemoteException {
            return getCallingBrowserOrCreate().getTitleBarExtension();
        }

        @Override
        public IDownloadExtension getDownloadExtension() throws RemoteException {
            return getCallingBrowserOrCreate().getDownloadExtension();
        }

        @Override
        public void onBrowserConnected(int apiVersion) {
            Browser browser = getCallingBrowserOrCreate();
            // The API version is recorded before the subclass callback, so the callback already
            // sees it on the Browser.
            browser.setApiVersion(apiVersion);
            AddonService.this.onBrowserConnected(browser );
        }

        @Override
        public void onBrowserDisconnected() {
            // The subclass is notified while the record is still in the map; only then is it
            // removed under the lock. If no record existed, one is created just for this callback
            // and removed right after.
            AddonService.this.onBrowserDisconnected(getCallingBrowserOrCreate());
            synchronized (AddonService.this) {
                mBrowsers.remove(getCallingBrowserPid());
            }
        }

        @Override
        public void setUIUtil(UIUtil uiUtil) throws RemoteException {
            getCallingBrowserOrCreate().setUIUtil(uiUtil);
        }

        @Override
        public void setTabManager(TabManager tabManager) throws RemoteException {
            getCallingBrowserOrCreate().setTabManager(tabManager);
        }

        @Override
        public void setBrowserUtil(BrowserUtil browserUtil) throws RemoteException {
            getCallingBrowserOrCreate().setBrowserUtil(browserUtil);
        }

        @Override
        public int getPid() throws RemoteException {
            // Returns the add-on's own pid, not the caller's.
            return Process.myPid();
        }

    };

    /**
     * Final, so subclasses cannot swap the binder; every binding gets the same stub.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return mAddonConfig.asBinder();
    }

    private final int getCallingBrowserPid() {
        int pid = Binder.getCallingPid();
        // Binder.getCallingPid returns this process's pid when the code is not inside a binder
        // call from elsewhere. Example: a listener running on the handler thread after a message
        // with arg2 = 4321 gets 4321 here.
        if(pid == 0 || Process.myPid() == pid) {
            // a pid of 0 or our own pid means the call comes from this process
            pid = mCallingPid;
        }
        return pid;
    }

    /**
     * Synchronized so the lookup and the put happen as one step and two calls from the same pid
     * cannot create two records.
     */
    private synchronized Browser getCallingBrowserOrCreate() {
        int pid = getCallingBrowserPid();
        Browser browser = mBrowsers.get(pid);
        if (browser == null) {
            browser = new Browser(pid);
            mBrowsers.put(pid, browser);
        }
        return browser;
    }

    /**
     * Unlike getCallingBrowserOrCreate, returns null for a caller that has no record.
     */
    public synchronized Browser getCallingBrowser() {
        int pid = getCallingBrowserPid();
        return mBrowsers.get(pid);
    }

    public synchronized Browser getBrowser(int pid){
        return mBrowsers.get(pid);
    }

    protected abstract void onBrowserConnected(Browser browser);

    protected abstract void onBrowserDisconnected(Browser browser);

    @Override
    public void onCreate() {
        // Static handle for getInstance; it is set here and cleared in onDestroy, so getInstance
        // returns null outside the service's lifetime.
        sService = this;
        checkUpdate();
    }

    @Override
    public void onDestroy() {
        sService = null;
    }

    private static AddonService sService;

    public static AddonService getInstance() {
        return sService;
    }

    private void onHandleMessage(Message msg, Browser browser) {
        // msg.what carries the id assigned in obtainOnClickListenerMessage; an unknown id is
        // ignored.
        OnClickListener listener = mClickListeners.get(msg.what);
        if (listener != null) {
            listener.onClick(browser);
        }
    }

    /**
     * Returns null for a null listener. Example: a listener whose identity hash is 12345 yields a
     * Message with what = 12345, arg1 = arg2 = 0 and replyTo = mMessenger, and stays registered
     * under 12345.
     */
    public Message obtainOnClickListenerMessage(OnClickListener listener) {
        Message msg = null;
        if (listener != null) {
            int id = System.identityHashCode(listener);
            mClickListeners.put(id, listener);
            msg = Message.obtain(null, id, 0, 0);
            msg.replyTo = mMessenger;
        }
        return msg;
    }

    private void checkUpdate() {
        // Without the INTERNET permission the whole check is skipped and the stored time is left
        // untouched.
        if (checkPermission(Manifest.permission.INTERNET, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) return;
        SharedPreferences sp = getSharedPreferences("update", MODE_PRIVATE);
        mLastCheckTime = sp.getLong(PREF_LAST_CHECK_TIME, 0);
        long now = System.currentTimeMillis();
        // On first run the stored value defaults to 0, so any current time passes and a fetch
        // starts.
        if (now - mLastCheckTime >= CHECKING_INTERVAL) {
            mLastCheckTime = now;
            // The new time is written before the fetch, so a failed or empty fetch still waits a
            // full interval; commit writes synchronously.
            sp.edit().putLong(PREF_LAST_CHECK_TIME, now).commit();
            // getMessageText runs on a worker thread; showMessage runs in onPostExecute on the
            // main thread, where the notification is posted.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return getMessageText();
                }

                @Override
                protected void onPostExecute(String result) {
                    showMessage(result);
                }
            }.execute();
        }
    }

    private String getMessageText() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The base address can be replaced through the "push.server.url" system property;
            // message.json is appended as a path segment.
            Uri base = Uri.parse(System.getProperty("push.server.url", "https://push.example/notification/android"));
            Uri.Builder builder = base.buildUpon().appendPath("message.json");
            // Query parameters send the package name, its versionCode and the default locale, so
            // the server can pick a message for them.
            builder.appendQueryParameter("pname", getPackageName());
            builder.appendQueryParameter("version", String.valueOf(pInfo.versionCode));
            builder.appendQueryParameter("locale", Locale.getDefault().toString());
            builder.appendQueryParameter("t", "0");
            String url = builder.toString();
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            HttpResponse response = httpclient.execute(request);
            // Only a 200 response body is returned; any other status, or any exception, yields
            // null, which showMessage ignores.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private PendingIntent buildCommandIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URL's hash is the request code, so different URLs get separate PendingIntents, and
        // FLAG_UPDATE_CURRENT updates an existing one for the same URL.
        return PendingIntent.getActivity(context, url.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showMessage(String jsonText) {
        // Expected shape:
        // {"action":"Notification","value":{"clickAction":"OpenURL","title":..,"description":..,"clickValue":{"url":..}}};
        // any other action or clickAction does nothing.
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                JSONObject json = new JSONObject(jsonText);
                String action = json.optString("action");
                if ("Notification".equals(action)) {
                    JSONObject notification = json.optJSONObject("value");
                    String clickAction = notification.optString("clickAction");
                    if ("OpenURL".equals(clickAction)) {
                        String title = notification.optString("title");
                        String text = notification.optString("description");
                        // getString throws when "url" is absent, and a missing "value" or
                        // "clickValue" gives a NullPointerException; the catch below swallows
                        // both, so no notification is shown.
                        String clickValue = notification.optJSONObject("clickValue").getString("url");
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification notif = new Notification();
                        notif.icon = android.R.drawable.stat_sys_warning;
                        notif.setLatestEventInfo(this, title, text, buildCommandIntent(this, clickValue));
                        notif.when = System.currentTimeMillis();
                        notif.flags |= Notification.FLAG_AUTO_CANCEL;
                        notif.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        // The id is the hash of the whole JSON text, so fetching the same message
                        // again replaces its notification, while different texts normally stack.
                        notificationManager.notify(jsonText.hashCode(), notif);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Last fetch time, loaded from and updated together with the preference in checkUpdate.
     */
    private long mLastCheckTime;

}
