/*
 * Runs as a browser addon that keeps an addon-bar icon whose badge sums three counters (unread
 * messages, a battery flag and a memory flag), and shows a reputation icon in the title bar for
 * the page in the current tab. Counters arrive by broadcast and are persisted through
 * AppPreference, so they survive reconnects. Reputation comes from the local DataManager cache or,
 * on a miss, from WOTHelper's async lookup after a one-second delay. Unsafe sites also get a
 * warning dialog. All UI and counter work goes through mHandler, and onBrowserConnected must store
 * mBrowser before any listener or handler code runs, since most of that code dereferences it.
 */
package com.mimeren.battery.saver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.mimeren.battery.saver.BatterySaverService;
import com.mimeren.battery.saver.NotificationCenter;
import com.mimeren.battery.saver.R;
import com.mimeren.browser.addons.AddonService;
import com.mimeren.browser.addons.Browser;
import com.mimeren.browser.addons.IHttpAuthHandler;
import com.mimeren.browser.addons.ITab;
import com.mimeren.browser.addons.IWebView;
import com.mimeren.browser.addons.OnClickListener;
import com.mimeren.browser.addons.TitleBarAction;
import com.mimeren.browser.addons.WebViews;
import com.mimeren.security.WOTActivity;
import com.mimeren.security.WOTHelper;
import com.mimeren.security.WOTReputationInfo;
import com.task.killer.database.DataManager;
import com.task.killer.utils.Log;

import java.util.HashSet;

public class DolphinAddonService extends AddonService {

	private static final String TAG = DolphinAddonService.class.getSimpleName ();

	/**
	 * Delay in ms before an MSG_SHOW_WOT_ICON posted by a page event is handled.
	 */
	private static final long DEALYT_SEND_TIME = 1000;
	/**
	 * These are the "what" codes that HandlerCallback switches on; any other code makes it return
	 * false.
	 */
	private static final int MSG_OPEN_WOT_DIALOG = 1;
	private static final int MSG_URL_EMPTY = 2;
	private static final int MSG_URL_INCORRECT = 3;
	private static final int MSG_SHOW_BADGENUMBER = 4;
	private static final int MSG_SHOW_WOT_ICON = 5;
	private static final int MSG_READ_FROM_PREFERENCE = 6;
	/**
	 * Each action here is added to the filter in registerReceiver and branched on in mReceiver.
	 */
	public static final String ACTION_CLOSE_TAB = "com.mimeren.battery.saver.action.CLOSE_TAB";
	public static final String ACTION_NEW_URI = "com.mimeren.battery.saver.action.NEW_URI";
	public static final String ACTION_REFRESH_BADGENUM = "com.mimeren.battery.saver.action.REFRESH_BADGENUM";
	public static final String ACTION_REDUCE_MESSAGE_NUM = "com.mimeren.battery.saver.action.REDUCE_MESSAGE_NUM";
	/** Signature permission a sender needs to reach mReceiver: only this app's own broadcasts do. */
	public static final String PERMISSION_BROADCAST = "com.mimeren.battery.saver.permission.BROADCAST";
	/**
	 * Extra keys for badge broadcasts: KEY_MESSAGE is a count, while KEY_BATTERY and KEY_MEMORY
	 * are persisted as on/off flags.
	 */
	public static final String KEY_MESSAGE = "_key_message_";
	public static final String KEY_BATTERY = "_key_battery_";
	public static final String KEY_MEMORY = "_key_memory_";
	/**
	 * Bundle key that carries the page URL into an MSG_SHOW_WOT_ICON message.
	 */
	private final String KEY_URL = "_url_";
	/**
	 * Delay in ms before the saved counts are first read after a connect.
	 */
	private static final int DELAY_SEND_INTERVAL = 1000; //ms

	/**
	 * Hosts for which setDolphinTitleInfo still shows the warning icon but no longer opens the
	 * dialog. ACTION_NEW_URI adds to it and nothing shown removes entries, so it lasts as long as
	 * the process.
	 */
	public static HashSet<String> sIgnoreHostSet = new HashSet<String>();

	/**
	 * Created in onCreate without a Looper, so it is bound to the service's main thread.
	 */
	private Handler mHandler;

	/**
	 * These three values are summed into the badge; battery and memory are saved as true only when
	 * they equal exactly 1.
	 */
	private int mUnReadCount = 0;
	private int mBatteryWarning = 0;
	private int mAvailableMemoryWarning = 0;

	private static Object mBadgenumLock = new Object();

	/**
	 * Stays null until onBrowserConnected and is not cleared on disconnect.
	 */
	private Browser mBrowser;

	/**
	 * Overwritten by every page and URL event with the cached lookup for the current host.
	 */
	private WOTReputationInfo mCurrentSiteReputationInfo = null;
	
	/**
	 * True from onBrowserConnected until onBrowserDisconnected.
	 */
	public static boolean mConnect = false;

	@Override
	public void onCreate() {
		super.onCreate();

		mHandler = new Handler(new HandlerCallback());
		registerReceiver();
	}

	private void registerReceiver() {
		IntentFilter mIntentFilter = new IntentFilter(ACTION_CLOSE_TAB);
		mIntentFilter.addAction(ACTION_NEW_URI);
		mIntentFilter.addAction(ACTION_REFRESH_BADGENUM);
		mIntentFilter.addAction(ACTION_REDUCE_MESSAGE_NUM);
		// With no scheduler given, onReceive runs on the main thread, the same thread as mHandler,
		// so the counters are only touched on that thread.
		registerReceiver(mReceiver, mIntentFilter, PERMISSION_BROADCAST, null);
	}

	/**
	 * Sends SERVICE_ENABLE under "request_service"; dolphinCompanionClear sends SERVICE_DISABLE
	 * the same way.
	 */
	private void onStartDolphinCompanionServer() {
		Intent mIntent = new Intent(this, BatterySaverService.class);
		mIntent.putExtra("request_service", BatterySaverService.SERVICE_ENABLE);
		startService(mIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate.
		unregisterReceiver(mReceiver);
	}

	private void dolphinCompanionClear () {
		Intent mIntent = new Intent (this, BatterySaverService.class);
		mIntent.putExtra ("request_service", BatterySaverService.SERVICE_DISABLE);
		startService (mIntent);
	}

	@Override
	protected void onBrowserConnected(Browser browser) {
		mConnect = true;

		onStartDolphinCompanionServer();
		// The browser must be stored before the listeners are added, because their callbacks reach
		// it through mBrowser.
		this.mBrowser = browser;
		showDolphinCompanionIconInAddonBar(browser);
		// A RemoteException from the page listener skips adding the title bar listener as well.
		try {
			browser.webViews.addPageListener(mPageListener);
			browser.titleBarAction.addListener(mTitleBarListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Restores the saved counts, then chains MSG_SHOW_BADGENUMBER, which can now push the
		// badge because mBrowser is set.
		mHandler.sendEmptyMessageDelayed(MSG_READ_FROM_PREFERENCE, DELAY_SEND_INTERVAL);
	}

	/**
	 * Decodes the drawable id into a bitmap and hands it to the browser. A failure is only logged.
	 */
	private void setWotIcon(int wotIcon) {
		try {
			mBrowser.titleBarAction.setIcon(BitmapFactory.decodeResource(getResources(), wotIcon));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void hideTitlebarIcon(){
		try {
			mBrowser.titleBarAction.hide();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	private void showDolphinCompanionIconInAddonBar(Browser browser){
		try {
			browser.addonBarAction.setIcon(BitmapFactory.decodeResource(getResources(),
	                R.drawable.addonbar_icon));
			browser.addonBarAction.setTitle(getString(R.string.dolphin_companion_title));
			browser.addonBarAction.setOnClickListener(mAddonBarClickListener);
			browser.addonBarAction.show();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Lookups are asynchronous, so the icon is applied only if the current tab still shows url.
	 * For example, a result for a.com that arrives after the tab moved to b.com changes nothing.
	 */
	private void showWotIconInAddressBar(Browser browser, int wotIconId, String url){
		try {
			ITab tab = browser.tabs.getCurrent();
      		String webViewUrl = tab.getWebView().getUrl();
      		Log.d(TAG, "new url:" + webViewUrl);
      		Log.d(TAG, "old url:" + url);
      		if(url.equals(webViewUrl)){
  				setWotIcon(wotIconId);
  				browser.titleBarAction.setOnClickListener(mTitleBarClickListener);
  		        browser.titleBarAction.show();
  			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * The extras WOT, url and _tab_id go to WOTActivity; _tab_id is also the key mReceiver reads
	 * for ACTION_CLOSE_TAB. NEW_TASK is needed to start an activity from a service context.
	 */
	private void showWOTReputationInfoDialog(WOTReputationInfo WOT, String url, int tabId){
		Intent intent = new Intent(this, WOTActivity.class);
		intent.putExtra("WOT", WOT);
        intent.putExtra("url", url);
        intent.putExtra("_tab_id", tabId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}
	@Override
	protected void onBrowserDisconnected(Browser browser) {
		Log.d(TAG, "onBrowserDisconnected");
		mConnect = false;
		dolphinCompanionClear();
	}

	private final OnClickListener mAddonBarClickListener = new OnClickListener() {

		@Override
		public void onClick(Browser browser) {
			// Posted so the activity launch and the counter reset run on the handler thread, in
			// order with its messages.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// Open the companion activity as a child activity inside Dolphin Browser
					Intent intent = new Intent(DolphinBrowser.ACTION_CHILD_ACTIVITY);
					intent.setPackage("mobi.mgeek.TunnyBrowser");
					  
					Intent childIntent = new Intent("com.mimeren.action.MAIN_ACTIVITY");
					intent.putExtra("child_intent", childIntent);
					
					intent.putExtra(DolphinBrowser.EXTRA_ACTIVITY_ID, "com.mimeren.MAIN_ACTIVITY");
					
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					
					// Treats opening the companion as reading everything: notifications and stored
					// badge are cleared, counters zeroed, then MSG_READ_FROM_PREFERENCE reloads
					// whatever the preferences now hold and redraws the badge.
					NotificationCenter.getInstance().cancelAllNotification();
					AppPreference mPreference = AppPreference.getInstance(getApplicationContext());
					mPreference.clearBadgeNum();
					mUnReadCount = 0;
					mBatteryWarning = 0;
					mAvailableMemoryWarning = 0;
					mHandler.sendEmptyMessage(MSG_READ_FROM_PREFERENCE);
				}
			});
			
		}
	};

	private final WebViews.PageListener mPageListener = new WebViews.PageListener() {

		@Override
		public void onPageStarted(IWebView webView, String url) {
			Log.d(TAG, "onPageStarted url:");
			if(webView == null) return;
			
			// A cache hit does nothing here, because onUrlChanged shows that case. A miss
			// schedules a delayed MSG_SHOW_WOT_ICON carrying the url; a RemoteException from the
			// tab query skips the scheduling.
			String host = WOTHelper.getHost(url);
			mCurrentSiteReputationInfo = DataManager.getInstance(DolphinAddonService.this).queryWotReputationInfoByHost(host);
			if(mCurrentSiteReputationInfo != null){
				Log.d(TAG, "mCurrentSiteReputationInfo is not null");
			}else{
				Log.d(TAG, "mCurrentSiteReputationInfo is null");
				try {
					ITab tab = mBrowser.tabs.getCurrent();
					final int tabId = tab.getId();
					Log.d(TAG, "tabid:" + tabId);
					Log.d(TAG, "url:" + url);
					Message msg = new Message();
					msg.what = MSG_SHOW_WOT_ICON;
					Bundle bundle = new Bundle();
					bundle.putString(KEY_URL, url);
					msg.setData(bundle);
					mHandler.sendMessageDelayed(msg, DEALYT_SEND_TIME);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onPageFinished(IWebView webView, String url) {
		}

		@Override
		public void onReceiveTitle(IWebView webView, String title) {
			// Does the same as onPageStarted but takes the URL from the web view, so one page load
			// can schedule two delayed lookups.
			if(webView == null) return;
			
			try {
				ITab tab = mBrowser.tabs.getCurrent();
				int tabId = tab.getId();
				
				String url = webView.getUrl();
				Log.d(TAG, "tabid:" + tabId);
				Log.d(TAG, "url:" + url);
				
				String host = WOTHelper.getHost(url);
				mCurrentSiteReputationInfo = DataManager.getInstance(DolphinAddonService.this).queryWotReputationInfoByHost(host);
				if(mCurrentSiteReputationInfo != null){
					Log.d(TAG, "mCurrentSiteReputationInfo is not null");
				}else{
					Log.d(TAG, "mCurrentSiteReputationInfo is null");
					Message msg = new Message();
					msg.what = MSG_SHOW_WOT_ICON;
					Bundle bundle = new Bundle();
					bundle.putString(KEY_URL, url);
					msg.setData(bundle);
					mHandler.sendMessageDelayed(msg, DEALYT_SEND_TIME);
				}
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean onReceivedHttpAuthRequest(
				IWebView webView,
				IHttpAuthHandler httpAuthHandler,
				String host,
				String realm) {
			return false;
		}

	};

	private final TitleBarAction.Listener mTitleBarListener = new TitleBarAction.Listener() {
		public void onUrlChanged(String url) {
			// Cleared before the lookup below replaces it.
			mCurrentSiteReputationInfo = null;
			Log.d(TAG, "onUrlChanged:");
			Log.d(TAG, "Url:" + url);
			// An empty URL hides the icon, but the code below still runs.
			if(TextUtils.isEmpty(url)){
				hideTitlebarIcon();
			}
			// Visiting the companion page clears the badge like an addon-bar click. Here
			// MSG_SHOW_BADGENUMBER is sent directly, so the zeroed counters are saved and shown:
			// 3+1+1=5 becomes 0.
			if("dolphin://dolphin-companion".equals(url)){
				NotificationCenter.init(DolphinAddonService.this);
				NotificationCenter.getInstance ().cancelAllNotification ();
				AppPreference mPreference = AppPreference.getInstance(getApplicationContext());
				mPreference.clearBadgeNum();
				mUnReadCount = 0;
				mBatteryWarning = 0;
				mAvailableMemoryWarning = 0;
				mHandler.sendEmptyMessage(MSG_SHOW_BADGENUMBER);
			}
			
			// A cache hit shows the icon at once. A miss hides it, and the page listener's delayed
			// lookup may show it again later.
			String host = WOTHelper.getHost(url);
			mCurrentSiteReputationInfo = DataManager.getInstance(DolphinAddonService.this).queryWotReputationInfoByHost(host);
			if(mCurrentSiteReputationInfo != null){
				try {
					ITab tab = mBrowser.tabs.getCurrent();
					int tabId = tab.getId();
					setDolphinTitleInfo(mCurrentSiteReputationInfo, url, tabId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else{
				hideTitlebarIcon();
			}
		}
	};
	/**
	 * Picks the icon. Null info gives the unknown icon. A safe site, or an empty host, gives
	 * ic_wot if reputation was obtained, else the unknown icon. Any other case gives the warning
	 * icon and, subject to the check below, the dialog.
	 */
	private void setDolphinTitleInfo(WOTReputationInfo reputationInfo, String url, int tabId) {
		String host = WOTHelper.getHost(url);
		if(reputationInfo != null){
			if(((!reputationInfo.isNotSafe()) || TextUtils.isEmpty(host))){
				if(reputationInfo.isGetReputationInfo()){
					showWotIconInAddressBar(mBrowser, com.mimeren.battery.saver.R.drawable.ic_wot, url);
				}else{
					showWotIconInAddressBar(mBrowser, com.mimeren.battery.saver.R.drawable.ic_wot_unknown, url);
				}
			}else{
				showWotIconInAddressBar(mBrowser, com.mimeren.battery.saver.R.drawable.ic_wot_warning, url);
				
				try {
					ITab tab = mBrowser.tabs.getCurrent();
					String webViewUrl = tab.getWebView().getUrl();
					// Only warn for the page still shown and not ignored by the user
					if(!url.equals(webViewUrl) || sIgnoreHostSet.contains(host))return;
					
					showWOTReputationInfoDialog(reputationInfo, url, tabId);
					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}else{
			showWotIconInAddressBar(mBrowser, com.mimeren.battery.saver.R.drawable.ic_wot_unknown, url);
		}
	}
	
	private void closeTabWithTabId(int tabId) {
		try {
			mBrowser.tabs.remove(tabId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called only from the receiver and the handler, both on the main thread, which Toast needs.
	 */
	private void showToast (Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	private final OnClickListener mTitleBarClickListener = new OnClickListener() {

		@Override
		public void onClick(Browser browser) {
			try {
				ITab tab = browser.tabs.getCurrent();
				final IWebView webView = tab.getWebView();
				final String url = webView.getUrl();
				final int tabId = tab.getId();
				if(TextUtils.isEmpty(url)){
					mHandler.sendEmptyMessage(MSG_URL_EMPTY);
					return;
				}else{
					if(!(url.startsWith("http://") || url.startsWith("https://"))){
						mHandler.sendEmptyMessage(MSG_URL_INCORRECT);
						return;
					}
					WOTHelper.getReputationAsync(url, new WOTHelper.WOTListener() {

						@Override
						public void onResult(final WOTReputationInfo reputationInfo) {
							// The result is posted to the handler thread, which then shows either
							// the dialog or the error toast.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if(reputationInfo != null){
										showWOTReputationInfoDialog(reputationInfo, url, tabId);
									}else{
										showToast(DolphinAddonService.this, getString(R.string.wot_error));
									}
								}
							});
						}
					}, DolphinAddonService.this);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The tab id defaults to 0 when the extra is absent; only ACTION_CLOSE_TAB uses it.
			final int tabId = intent.getIntExtra("_tab_id", 0);
			final String url = intent.getStringExtra("url");
			if (action.equals(ACTION_CLOSE_TAB)) {
				closeTabWithTabId(tabId);
				showToast(context, getString(R.string.wot_block_tips));
			}else if(action.equals(ACTION_NEW_URI)){
				String host = WOTHelper.getHost(url);
				// A URL with no host is not added, so it cannot silence warnings.
				if(!TextUtils.isEmpty(host)){
					sIgnoreHostSet.add(host);
				}
			}else if(action.equals(ACTION_REFRESH_BADGENUM)){
				Log.d(TAG, "receive clear message");
				Log.d(TAG, "mUnread:" + mUnReadCount);
				if(intent.hasExtra(KEY_MESSAGE)){
					// The message extra is added, not assigned: 2 unread plus an extra of 3 gives
					// 5. Battery and memory below replace their values.
					mUnReadCount += intent.getIntExtra(KEY_MESSAGE, 0);
					Log.d(TAG, "KEY_MESSAGE mUnread:" + mUnReadCount);
				}
				
				if(intent.hasExtra(KEY_BATTERY)){
					mBatteryWarning = intent.getIntExtra(KEY_BATTERY, 0);
				}
				
				if(intent.hasExtra(KEY_MEMORY)){
					mAvailableMemoryWarning = intent.getIntExtra(KEY_MEMORY, 0);
				}
				mHandler.sendEmptyMessage(MSG_SHOW_BADGENUMBER);
			}else if(action.equals(ACTION_REDUCE_MESSAGE_NUM)){
				Log.d (TAG, "-------Begin Reduce badgenum===========================");
				if(intent.hasExtra(KEY_MESSAGE)){
					// Here the extra replaces the count as an absolute value, e.g. 5 becomes 4
					// when the extra is 4.
					mUnReadCount = intent.getIntExtra(KEY_MESSAGE, 0);
					Log.d (TAG, "ACTION_REDUCE_MESSAGE_NUM mUnread:" + mUnReadCount);
				}
				Log.d (TAG, "-------End Reduce badgenum===========================");
				mHandler.sendEmptyMessage(MSG_SHOW_BADGENUMBER);
			}
		}
	};

	/**
	 * Every badge, icon and dialog step runs through here on the main thread.
	 */
	private class HandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_OPEN_WOT_DIALOG: {
					Intent open_WOTintent = new Intent();
					open_WOTintent.setClass(DolphinAddonService.this, WOTActivity.class);
					open_WOTintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(open_WOTintent);
					break;
				}
				
				case MSG_URL_INCORRECT: {
					showToast(DolphinAddonService.this, getString(R.string.wot_url_incorrect));
					break;
				}
				
				case MSG_URL_EMPTY: {
					showToast(DolphinAddonService.this, getString(R.string.wot_url_empty));
					break;
				}
				case MSG_SHOW_BADGENUMBER: {
					try {
						Log.d(TAG, "======================begin Update Addonbar Badgenumber=================:");
						AppPreference mPreference = new AppPreference(getApplicationContext());
						
						// For example, 4 unread + battery 1 + memory 0 shows a badge of 5.
						int count = mUnReadCount + mBatteryWarning + mAvailableMemoryWarning;
						Log.d(TAG, "count:" + count);
						// Before the browser connects only the counts are saved; the connect shows them.
						if (mBrowser != null) {
							mBrowser.addonBarAction.setIconBadgeNumber(count);
						}
						mPreference.setSaveUnreadMessageNum(mUnReadCount);
						// Only a value of exactly 1 is saved as true, so a battery value of 2 is
						// read back as 0 by MSG_READ_FROM_PREFERENCE.
						mPreference.setSaveBatteryWarning(mBatteryWarning == 1);
						mPreference.setSaveMemoryWarning(mAvailableMemoryWarning == 1);
						// These values are read back only for logging and affect no state.
						int battery = 0;
						if(mPreference.getSaveBatteryWarning()){
							battery = 1;
						}
						
						int memory = 0;
						if(mPreference.getSaveMemoryWarning()){
							memory = 1;
						}
						
						int num = mPreference.getSaveUnreadMessageNum();
						Log.d(TAG, "save unread:" + num);
						Log.d(TAG, "save battery:" + battery);
						Log.d(TAG, "save memory:" + memory);
						Log.d(TAG, "======================end Update Addonbar Badgenumber=================:");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				}
				
				case MSG_SHOW_WOT_ICON:{
					final String url = msg.getData().getString(KEY_URL);
					try {
						ITab tab = mBrowser.tabs.getCurrent();
						final int tabId = tab.getId();
						Log.d(TAG, "tabid:" + tabId);
						Log.d(TAG, "url:" + url);
						
						// Only http and https URLs get a remote lookup; anything else, including a
						// null URL, hides the icon.
						if(!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))){
							WOTHelper.getReputationAsync(url, new WOTHelper.WOTListener() {
	
								@Override
								public void onResult(final WOTReputationInfo reputationInfo) {
									mHandler.post(new Runnable() {
	
										@Override
										public void run() {
											// A null result reaches setDolphinTitleInfo, which
											// shows the unknown icon for it.
											setDolphinTitleInfo(reputationInfo, url, tabId);
										}
									});
								}
							}, DolphinAddonService.this);
						}else{
							hideTitlebarIcon();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				}
				case MSG_READ_FROM_PREFERENCE:{
					Log.d(TAG, "======================begin Read from Preference=================:");
					AppPreference mPreference = new AppPreference(getApplicationContext());
					// Restores the counters saved by MSG_SHOW_BADGENUMBER. The message sent at the
					// end writes them back unchanged and pushes the badge.
					mUnReadCount = mPreference.getSaveUnreadMessageNum();
					mBatteryWarning = mPreference.getSaveBatteryWarning() ? 1 : 0;
					mAvailableMemoryWarning = mPreference.getSaveMemoryWarning() ? 1 : 0;
					Log.d(TAG, "battery:" + mBatteryWarning);
					Log.d(TAG, "memory:" + mAvailableMemoryWarning);
					Log.d(TAG, "unread:" + mUnReadCount);
					Log.d(TAG, "======================end Read from Preference=================:");
					mHandler.sendEmptyMessage(MSG_SHOW_BADGENUMBER);
					break;
				}
				default:
					// Unknown codes return false so the Handler falls back to its own
					// handleMessage.
					return false;
			}
			return true;
		}

	}

}
