package com.mimeren.messages;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mimeren.battery.saver.NotificationCenter;
import com.mimeren.battery.saver.about.AboutUtil;
import com.mimeren.battery.saver.activity.AppPreference;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.utils.AndroidHelper;
import com.task.killer.utils.DolphinHttpClient;
import com.task.killer.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches at most one message per INTERVAL from the server, stores it and tells the user about it,
 * then stops itself.
 */
public class MessageService extends Service {
	
	private static final String TAG = "MessageService";

	private static final String LAST_NOTIFICATION_CHECK_TIME = "pref_last_notif_check_time";

	/**
	 * Delay before checking messages after the service is started.
	 */
	public static final long DEFAULT_DELAY = 1000*30;
	static final String EXTRA_DELAY = "delay";

	public static final String ACTION_RESET_UNREAD_MESSAGE = "_reset_unread_message_";

	/**
	 * Four hours in milliseconds, used for both the repeating alarm and the wall-clock throttle.
	 */
	private static final long INTERVAL = 1000*60*60*4;

	private final Handler mHandler = new Handler();
	private SharedPreferences mPrefs;
	private long mLastCheckTime = 0;
	private Thread mCheckingMessageThread = null;
	
	
	private final Runnable mCheckMessageRunnable = new Runnable() {
		@Override
		public void run() {
			// At most one check thread runs at a time; the thread clears this field itself when it
			// finishes. The field is not volatile and is written from two threads.
			if (null == mCheckingMessageThread) {
				mCheckingMessageThread = new CheckingMessageThread();
				mCheckingMessageThread.start();
			}
		}
	};
		
	private class CheckingMessageThread extends Thread {		
		@Override
		public void run() {
			checkMessage();
			mCheckingMessageThread = null;
		}
	}
	
	private int mUnreadNum = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "onCreate");
		super.onCreate();
		// we only care about reset unread message;
		register();
		
		// The last check time is kept in preferences, so the throttle holds across restarts of the
		// service and the process.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mLastCheckTime = mPrefs.getLong(LAST_NOTIFICATION_CHECK_TIME, 0);
		
		// Called on every create, so the repeating alarm is re-registered and its first firing
		// moves another full INTERVAL into the future.
		setupAlarm();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "onStartCommand");
		super.onStart(intent, startId);
		// A null intent skips both the check and the stop, leaving the service running until
		// something else stops it.
		if(intent != null){
		    if (!ConfigureManager.getInstance(getBaseContext()).getDisableMessage()) {
		        // The alarm intent carries no delay extra, so alarm starts check right away;
		        // PushNotificationManager.start passes DEFAULT_DELAY.
		        long delay = intent.getLongExtra(EXTRA_DELAY, 0);
		        checkMessageDelay(delay);
		    } else {
		        cancelAlarm();
		        stop();
		    }
		}

		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private void setupAlarm() {
		AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
		long firstTime = SystemClock.elapsedRealtime() + INTERVAL;
		// ELAPSED_REALTIME does not wake the device, so an alarm due while asleep fires on the
		// next wake.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME,
				firstTime, INTERVAL, getServicePendingIntent());
	}

	private void cancelAlarm() {
		AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
		am.cancel(getServicePendingIntent());
	}

	private PendingIntent getServicePendingIntent() {
		return PendingIntent.getService(this, 0,
				new Intent(this, MessageService.class), 0);
	}

	private boolean shouldCheckMessage() {
		long currentTime = System.currentTimeMillis();
		// Wall-clock comparison: if the clock is set back, the difference goes negative and checks
		// are skipped until it catches up.
		return (currentTime - mLastCheckTime) > INTERVAL;
	}

	private void updateCheckMessageTime() {
		long currentTime = System.currentTimeMillis();
		mLastCheckTime = currentTime;
		mPrefs.edit().putLong(LAST_NOTIFICATION_CHECK_TIME, currentTime).commit();
	}

	private void checkMessage() {
		if (shouldCheckMessage()) {
			try {
				Log.d(TAG, "--------------------Checking message...");  
				
				PushNotificationManager pm
					= PushNotificationManager.getInstance();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// "t" sends the mTime of the last received message, which lets the server work out
				// what is new.
				String lastMessageTime = String.valueOf(pm.getLastMessageTime());
				params.add(new BasicNameValuePair("t", lastMessageTime));
				params.add(new BasicNameValuePair("pname", getPackageName()));
				AndroidHelper helper = AndroidHelper.getInstance();
				params.add(new BasicNameValuePair("version",
						String.valueOf(helper.getVersionCode())));
				String locale = Locale.getDefault().toString();
				params.add(new BasicNameValuePair("locale", locale));
				String hash = helper.getAndroidIdHash();
				if (!TextUtils.isEmpty(hash)) {
					params.add(new BasicNameValuePair("hash", hash));
				}
				HttpResponse res = HttpClient.makeGetRequest("/message.json", params);
				int statusCode = res.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK == statusCode) {
					String response = DolphinHttpClient.toString(res.getEntity());
					Log.d(TAG, "Receive message " + response);
					// parse returns null for an empty or malformed body, which makes the next line
					// throw; the generic catch then still records the check time.
					Message message = Message.parse(response);
                    pm.setLastMessageTime(message.mTime);
                    Log.d(TAG, "messge time:" + message.mTime);
                    Log.d(TAG, "last time:" + pm.getLastMessageTime());
                    Command command = Command.parse(message.mAction, message.mValue);
                    if (command instanceof Command.Notification) {
                        Command.Notification cn = (Command.Notification) command;
                        MessagesStore ms = MessagesStore.getInstance(getBaseContext()); 
                        mUnreadNum = ms.getUnreadMessageCount();
                        // Notification, unread count and broadcast happen only once per id; a
                        // repeated message still moves the last-message time.
                        if (!ms.hasMessage(message.mId)) {
                            ms.putMessage(message);
                            Log.d(TAG, "receive a message.");
                            if (!AboutUtil.isDolphinBrowserRunning(this) && ConfigureManager.getInstance(this).getShowOngoingNotification()){
                                NotificationCenter.getInstance().showMessageNotification(message.mId,
                                    cn.getTitle(), cn.getDescription()); 
                            }
                            Log.d(TAG, "----------------------receiver begin----------");  
                            refreshBadgeNum();
                            Log.d(TAG, "----------------------receiver end----------"); 
                        }
                    }
				}
				else {
					Log.d(TAG, "Checking message returned " + statusCode);
				}
				// Non-200 responses also count as a completed check, so the next try waits a full
				// INTERVAL.
				updateCheckMessageTime();
			}
			catch (IOException e) {
				// Only network errors skip recording the time, so the next start can try again at
				// once.
				Log.d(TAG, "Retrieve message error", e);
			}
			catch (Exception e) {
				updateCheckMessageTime();
				Log.d(TAG, "Retrieve message error", e);
			}
		}
		// Runs on the worker thread whether or not a check took place, so every start ends with
		// the service stopping.
		stop();
	}
	
	private void refreshBadgeNum(){
		if(!AboutUtil.isDolphinBrowserRunning(this)){
		    Log.d(TAG, "isDolphinBrowserRunning false:");
            // mUnreadNum was read from the store before the new message was put in, so adding one
            // counts that message.
            mUnreadNum++;
            AppPreference.getInstance(this).setSaveUnreadMessageNum(mUnreadNum);
            Log.d(TAG, "battery:" + (AppPreference.getInstance(this).getSaveBatteryWarning() ? 1 : 0));
            Log.d(TAG, "memory:" + (AppPreference.getInstance(this).getSaveMemoryWarning() ? 1 : 0));
            Log.d(TAG, "unread:" + AppPreference.getInstance(this).getSaveUnreadMessageNum());
		}else{
		    Log.d(TAG, "isDolphinBrowserRunning true:");
	        Intent intent = new Intent("com.mimeren.battery.saver.action.REFRESH_BADGENUM");
	        intent.putExtra("_key_message_", 1);
	        sendBroadcast(intent);
		}
	}

	private void checkMessageDelay(final long delay) {
		// Repeated starts collapse into one pending check; each new start restarts the delay.
		mHandler.removeCallbacks(mCheckMessageRunnable);
		mHandler.postDelayed(mCheckMessageRunnable, delay);
	}

	@SuppressWarnings("unused")
    private static void executeCommand(Context context, Command command) {
		command.execute(context);
	}

	private void stop() {
		stopSelf();
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
        public void onReceive(Context context, Intent intent) {
		    
            // The filter only admits ACTION_RESET_UNREAD_MESSAGE, so this test always passes for
            // registered deliveries.
            if(intent.getAction().equals(ACTION_RESET_UNREAD_MESSAGE)){
                MessagesStore.getInstance(getBaseContext());
                mUnreadNum = 0;

                Intent intentReduce = new Intent("com.mimeren.battery.saver.action.REDUCE_MESSAGE_NUM");
                intentReduce.putExtra("_key_message_", mUnreadNum);
                context.sendBroadcast(intentReduce);
            }
        }
    };

	private void register() {
		IntentFilter i = new IntentFilter(ACTION_RESET_UNREAD_MESSAGE);
		registerReceiver(mReceiver, i);
	}
}
