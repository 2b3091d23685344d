/*
 * Keeps up to three notifications on screen through one NotificationManager: the ongoing battery
 * one, a low-battery warning and a message notification. init must run before getInstance.
 * showBatteryNotification adds this object as a BatteryHelper observer, so each battery change
 * reaches update. update stores the plug state, redraws the ongoing notification and raises the
 * warning once each time the level falls to the threshold. The ongoing notification shows the
 * configure flags, the battery info and the unread message count, so posting a message redraws it
 * too. One lazily built main-activity PendingIntent is shared by the battery and warning
 * notifications.
 */
package com.mimeren.battery.saver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.mimeren.battery.saver.activity.AppPreference;
import com.mimeren.messages.MessagesStore;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.model.BatteryInfo;
import com.task.killer.utils.Formater;

import java.util.Observable;
import java.util.Observer;

/**
 * Posts the app's notifications: the ongoing battery notification, the low-battery warning and
 * the message notifications. It observes BatteryHelper while the battery notification is on.
 */
public class NotificationCenter implements Observer {
	/**
	 * Each kind has its own fixed id, and notify with an id already posted replaces that
	 * notification, so each kind has at most one on screen and cancel removes just that one.
	 */
	private static final int BATTERY_NOTIFICATION_ID = 1000;
	private static final int LOW_BATTERY_NOTIFICATION_ID = 1001;
	private static final int MESSAGE_NOTIFICATION_ID = 1002;

	/**
	 * Set only by init; getInstance throws until then.
	 */
	private static NotificationCenter sInstance;

	private final Context mContext;
	private final NotificationManager mNotificationManager;
	private PendingIntent mMainActivityIntent;
	/**
	 * True from the moment a warning is posted until the level rises above the threshold again, so
	 * repeated battery updates at a low level do not post the warning again.
	 */
	private boolean mLowBatteryWarned;

	/**
	 * A second call keeps the first instance.
	 */
	public static synchronized void init(Context context) {
		// Only the first context is kept; later calls with another context change nothing.
		if (sInstance == null) {
			sInstance = new NotificationCenter(context);
		}
	}

	public static NotificationCenter getInstance() {
		if (sInstance == null) {
			throw new RuntimeException("You must init NotificationCenter first!");
		}
		return sInstance;
	}

	private NotificationCenter(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Starts following the battery; the ongoing notification shows while the setting holds.
	 */
	public void showBatteryNotification() {
		// Observable.addObserver skips an observer already added, so calling this twice does not
		// double the updates.
		BatteryHelper.getInstance().addObserver(this);
		// Draws at once instead of waiting for the next battery change.
		updateBatteryNotification();
	}

	public void updateBatteryNotification() {
		ConfigureManager cm = ConfigureManager.getInstance(mContext);
		// With either flag off, the notification is cancelled and nothing is built, so update
		// calls still arrive but post nothing.
		if (!cm.getEnabled() || !cm.getShowOngoingNotification()) {
			mNotificationManager.cancel(BATTERY_NOTIFICATION_ID);
			return;
		}
		BatteryInfo info = BatteryHelper.getInstance().getBatteryInfo();
		RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.battery_notification);
		views.setImageViewResource(R.id.NotifyImageView, R.drawable.ic_notification);
		// Info can be null before the first battery reading; then the layout keeps its default
		// texts and only the unread block is set.
		if (info != null) {
			views.setTextViewText(R.id.battery_percent_text, info.level + "%");
			// Max 100 with the level as value, so the bar shows the percent directly.
			views.setProgressBar(R.id.BatteryPercentLargeProgressBar, 100, info.level, false);
			views.setTextViewText(R.id.NotifyTitleTextView, mContext.getString(
					R.string.notification_remained_battery, Formater.formatTime(info.remainingTime)));
		}
		int unread = MessagesStore.getInstance(mContext).getUnreadMessageCount();
		// The unread block is hidden at zero; the count text is still set but not seen.
		views.setViewVisibility(R.id.unread_message_block, unread > 0 ? View.VISIBLE : View.GONE);
		views.setTextViewText(R.id.unread_message_count, String.valueOf(unread));

		Notification notification = new Notification(R.drawable.ic_notification, null, System.currentTimeMillis());
		// Together these flags keep the notification from being swiped away or cleared, so only
		// cancel or cancelAll removes it.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		notification.contentView = views;
		notification.contentIntent = getMainActivityIntent();
		mNotificationManager.notify(BATTERY_NOTIFICATION_ID, notification);
	}

	/**
	 * Cancels the battery notification and stops following the battery.
	 */
	public void cancelNotification() {
		BatteryHelper.getInstance().deleteObserver(this);
		mNotificationManager.cancel(BATTERY_NOTIFICATION_ID);
	}

	public void cancelAllNotification() {
		mNotificationManager.cancelAll();
	}

	public void showMessageNotification(int messageId, String title, String description) {
		// Building a tap intent clears the badge and all notifications, so both are built first
		// and the battery notification is put back afterwards.
		getMainActivityIntent();
		// Unlike the shared intent, this one carries the type "message" and the messageId.
		PendingIntent contentIntent = IntentHelper.getMainActivityPendingIntent(mContext, "message", messageId);
		RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.message_notification);
		views.setImageViewResource(R.id.NotifyImageView, R.drawable.ic_notification_message);
		views.setTextViewText(R.id.message_text, title);

		Notification notification = new Notification(R.drawable.ic_notification_message, title, System.currentTimeMillis());
		// Removed when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(mContext, title, description, contentIntent);
		// setLatestEventInfo builds its own content view, so assigning the custom views after it
		// makes the custom layout the one shown; swapping the two lines would show the plain
		// layout.
		notification.contentView = views;
		mNotificationManager.notify(MESSAGE_NOTIFICATION_ID, notification);
		// Redraws the battery notification so its unread count matches the new message.
		updateBatteryNotification();
	}

	/**
	 * Called by BatteryHelper with the new BatteryInfo.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// BatteryHelper is expected to pass a BatteryInfo as the data.
		BatteryInfo info = (BatteryInfo) data;
		ConfigureManager cm = ConfigureManager.getInstance(mContext);
		// Any nonzero plugged value counts as connected.
		cm.setUsbPowerConnectState(info.plugged != 0);
		updateBatteryNotification();

		int threshold = cm.getLowBatteryWarning();
		// Example with threshold 15: level 20 clears the flag; 15 posts the warning and sets it;
		// 14 posts nothing; 16 clears it, so the next drop to 15 warns again. With the warning
		// setting off the flag stays false, so turning it on later warns on the next update at or
		// below the threshold.
		if (info.level > threshold) {
			mLowBatteryWarned = false;
		} else if (!mLowBatteryWarned && cm.getShowLowBatteryWarning()) {
			mLowBatteryWarned = true;
			showLowBatteryWarning(info.level);
		}
	}

	private void showLowBatteryWarning(int level) {
		PendingIntent contentIntent = getMainActivityIntent();
		Notification notification = new Notification(R.drawable.ic_notification_battery_warning,
				mContext.getString(R.string.notification_low_battery_ticker_text, level), System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(mContext, mContext.getString(R.string.notification_low_battery),
				mContext.getString(R.string.notification_low_battery_summary, level), contentIntent);
		mNotificationManager.notify(LOW_BATTERY_NOTIFICATION_ID, notification);

		// Besides the notification, marks the warning in both stores and asks for a badge refresh
		// with "_key_battery_" set to 1.
		ConfigureManager.getInstance(mContext).setShowLowBatteryWarningTips(true);
		AppPreference.getInstance(mContext).setSaveBatteryWarning(true);
		Intent intent = new Intent("com.mimeren.battery.saver.action.REFRESH_BADGENUM");
		intent.putExtra("_key_battery_", 1);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Built once: building it clears the badge and the notifications, which must not happen on
	 * every battery change.
	 */
	private PendingIntent getMainActivityIntent() {
		// Built on first use and reused for every later notification.
		if (mMainActivityIntent == null) {
			mMainActivityIntent = IntentHelper.getMainActivityPendingIntent(mContext, null, 0);
		}
		return mMainActivityIntent;
	}
}
