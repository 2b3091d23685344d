/*
 * Shows the battery saver screen: battery level and remaining time, a message list, a memory and
 * bandwidth monitor, and the optimize controls. Data comes from the BatterySaver singleton, whose
 * calls are wrapped in runnables handed to its request method. mCallback pushes battery and
 * message changes back onto the UI thread. One Handler drives a repeating 10 second bandwidth
 * refresh, the toast timeout and the memory display. The memory display is fed by a broadcast
 * receiver registered on the parent activity. onDestroy undoes the callback, the receiver, the
 * handler queue and the running flag that onCreate set up.
 */
package com.mimeren.battery.saver.extension;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mimeren.battery.saver.BatterySaver;
import com.mimeren.battery.saver.ICallback;
import com.mimeren.battery.saver.IntentHelper;
import com.mimeren.battery.saver.R;
import com.mimeren.battery.saver.activity.AppPreference;
import com.mimeren.battery.saver.views.VerticalProgressBar;
import com.mimeren.messages.Command;
import com.mimeren.messages.Message;
import com.task.killer.adapter.MessageListAdapter;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.model.BatteryInfo;
import com.task.killer.model.TaskInfo;
import com.task.killer.utils.DisplayManager;
import com.task.killer.utils.Formater;
import com.task.killer.utils.Log;

import java.util.List;

/**
 * Handles its own button clicks and message-row clicks; every clickable view id bound in bindViews
 * is dispatched in onClick.
 */
public class MainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Action of the broadcast carrying a memory percentage in the long extra _key_cpu_memory;
	 * mReceiver handles only this action.
	 */
	public static final String ACTION_RECEIVE_MEMORY_INFO = "com.mimeren.battery.saver.activity.RECEIVE.MEMORYINFO";
	private static final String PREF_FILE_NAME = "battery_saver";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	/**
	 * Period in milliseconds of the handler loop started in onCreate; each
	 * MSG_UPDATE_BATTERY_STATE reposts itself this far ahead, so the bandwidth text refreshes
	 * about every 10 seconds.
	 */
	private static final long UPDATE_DELAY_INTERVAL = 10000;
	private static final int MSG_UPDATE_BATTERY_STATE = 1;
	private static final int MSG_CANCEL_TIPS_ID = 2;
	/**
	 * Memory percentage at or above which the resource warning is shown: 80 shows it, 79 hides it.
	 */
	public static final int CPU_USED_MEMORY_THREOLD = 80;
	public static final int AVAILABLE_CPU_MEMORY_THEROLD = 85;
	private static final int MSG_UPDATE_MONITOR = 3;
	private ListView mMessageListView;
	private MessageListAdapter mMessageListAdapter;
	private BatterySaver mBatterySaver;
	private TextView mModeChooseButton;
	private Button mOptimizeButton;
	private VerticalProgressBar mBatteryLevelView;
	private TextView mRemainTimeView;
	private TextView mBatteryPercentView;
	private boolean mFirstLaunch;
	private View mDifferPanelView;
	private View mOptimizeYesButton;
	private View mOptimizeCancelButton;
	private View mBatteryWarningTips;
	private TextView mDifferenceTitleView;
	private TextView mDifferenceDetailView;
	private TextView mBatteryPercentSuffixView;

	private View mToastPanelView;
	private TextView mToastMessageView;
	private Handler mHandler;
	private View mContentView;

	private TextView mMemoryUsageTextView;
	private TextView mOccupiedBandWidthTextView;
	private View mResourceMonitorWarningView;

	/**
	 * Passed to the service through setCallback. Binder calls may arrive off the main thread, so
	 * each method hands its view work to runOnUiThread.
	 */
	private final IBinder mCallback = new ICallback.Stub() {
		@Override
		public void onBatteryChanged(final BatteryInfo batteryInfo)
				throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateBatteryStatus(batteryInfo);
				}
			});
		}

		@Override
		public void onMessageChanged() throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mMessageListAdapter.setMessages(
								mBatterySaver.getAllMessages(),
								mBatterySaver.getUnreadMessageCount());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	/**
	 * Posted by showToast with a 2000 ms delay to hide the toast panel.
	 */
	private final Runnable mDismissToastRunnable = new Runnable() {
		@Override
		public void run() {
			mToastPanelView.setVisibility(View.GONE);
		}
	};
	/**
	 * Refreshes the bandwidth text through the service. It is posted by the repeating handler
	 * loop, by onResume and after speedUp.
	 */
	private final Runnable mUpdateReourceRunnable = new Runnable() {
		@Override
		public void run() {
			mBatterySaver.request(new Runnable() {
				@Override
				public void run() {
					try {
						updateResourceMonitor();
					} catch (RemoteException e) {
						Log.e(e);
					}
				}
			});
		}
	};
	/**
	 * Last memory percentage received by mReceiver; its start value matches the receiver's default
	 * of 60 for a missing extra.
	 */
	private long mCurrentPrecent = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		IntentHelper.requestTrackActiveService(this);
		// The Handler is created on the main thread, so every message and runnable it handles runs
		// there.
		mHandler = new Handler(new BatteryHandleCallback());

		initContentViews();
		initBatterySaver();
		checkFirstLaunch();
		ConfigureManager.getInstance(this).setDolphinCompanionRunning(true);
		// Starts the repeating refresh: the first message is handled at once and each one
		// schedules the next.
		mHandler.sendEmptyMessage(MSG_UPDATE_BATTERY_STATE);
		// The receiver is registered before the ready broadcast goes out, so a memory-info
		// broadcast sent in reply can already be received.
		registerBroadcastReceiver();
		sendReadyState();
	}

	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				ACTION_RECEIVE_MEMORY_INFO);
		// Registered on the parent activity, so onDestroy unregisters from the same parent;
		// registration and unregistration have to use the same context.
		getParent().registerReceiver(mReceiver, intentFilter);
	}

	private void initContentViews() {
		setContentView(R.layout.main_activity);
		FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
		// Drops the window's foreground overlay and sets a repeating background behind all
		// content.
		content.setForeground(null);
		content.setBackgroundResource(R.drawable.bg_shade_repeat);

		mContentView = findViewById(R.id.content);
		mModeChooseButton = (TextView) findViewById(R.id.mode_choose_button);
		mOptimizeButton = (Button) findViewById(R.id.optimize_button);
		mRemainTimeView = (TextView) findViewById(R.id.battery_remaining_time);

		mMessageListView = (ListView) findViewById(R.id.message_list);
		mBatteryLevelView = (VerticalProgressBar) findViewById(R.id.battery_level);
		mBatteryPercentView = (TextView) findViewById(R.id.battery_level_percent);
		mBatteryWarningTips = findViewById(R.id.battery_warning);
		mDifferPanelView = findViewById(R.id.difference_panel);
		mOptimizeYesButton = findViewById(R.id.optimize_yes_button);
		mOptimizeCancelButton = findViewById(R.id.optimize_cancel_button);
		mDifferenceTitleView = (TextView) findViewById(R.id.diffrence_title);
		mDifferenceDetailView = (TextView) findViewById(R.id.diffrence_details);
		mBatteryPercentSuffixView = (TextView) findViewById(R.id.battery_level_percent_suffix);
		mToastPanelView = findViewById(R.id.toast_panel);
		mToastMessageView = (TextView) findViewById(R.id.toast_message);
		
		mMemoryUsageTextView = (TextView) findViewById(R.id.memory_usage);
		mOccupiedBandWidthTextView = (TextView) findViewById(R.id.occupied_bandwidth);
		mResourceMonitorWarningView = findViewById(R.id.resource_monitor_warning);

		bindViews();
		// Applies the width rule for the current orientation once at startup, since the system
		// does not call this method when the activity is created.
		onConfigurationChanged(getResources().getConfiguration());
	}

	private void bindViews() {
		findViewById(R.id.mode_button).setOnClickListener(this);
		mOptimizeButton.setOnClickListener(this);
		// Default drawable; updateBatteryStatus swaps between this one and the red one depending
		// on the warning level.
		mBatteryLevelView.setProgressDrawable(getResources().getDrawable(
				R.drawable.battery_progress));

		mMessageListAdapter = new MessageListAdapter(this);
		mMessageListView.setAdapter(mMessageListAdapter);
		mMessageListView.setOnItemClickListener(this);

		mOptimizeYesButton.setOnClickListener(this);
		mOptimizeCancelButton.setOnClickListener(this);
		
		findViewById(R.id.resource_optimize_button).setOnClickListener(this);
		findViewById(R.id.task_manager).setOnClickListener(this);
	}

	private void initBatterySaver() {
		mBatterySaver = BatterySaver.getInstance(getApplicationContext());
		// Reads the initial battery state, registers mCallback so later changes are pushed to it,
		// then loads the message list with its unread count.
		mBatterySaver.request(new Runnable() {
			@Override
			public void run() {
				try {
					// Get the current battery state.
					BatteryInfo batteryInfo = mBatterySaver.getBatteryInfo();
					if (batteryInfo != null) {
						updateBatteryStatus(batteryInfo);
					}

					// Update message list.
					mBatterySaver.setCallback(mCallback);
					mMessageListAdapter.setMessages(
							mBatterySaver.getAllMessages(),
							mBatterySaver.getUnreadMessageCount());
				} catch (RemoteException e) {
					Log.e(e);
				}
			}
		});
	}

	/**
	 * The flag is read once into mFirstLaunch, so the "yes" on the first-launch panel runs
	 * firstOptimizeBattery even though the stored value is already false; the optimize button
	 * clears it, since its panel shows the difference from the current settings.
	 */
	private void checkFirstLaunch() {
		SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		mFirstLaunch = preferences.getBoolean(KEY_FIRST_LAUNCH, true);
		if (mFirstLaunch) {
			onFirstLaunch();

			preferences.edit().putBoolean(KEY_FIRST_LAUNCH, false).commit();
		}
	}

	private void onFirstLaunch() {
		showDifferencePanel(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape pins the content and toast panels to 320 dp and portrait lets them fill the
		// parent; any other orientation leaves the current widths as they are.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int width = DisplayManager.dipToPixel(320);
			mContentView.getLayoutParams().width = width;
			mToastPanelView.getLayoutParams().width = width;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			mContentView.getLayoutParams().width = width;
			mToastPanelView.getLayoutParams().width = width;
		}
	}

	/**
	 * Shows the level and remaining time, then picks the colors and drawable by comparing the
	 * level with the configured low-battery warning level, inclusive. With a warning level of 20,
	 * level 20 turns red and level 21 stays normal.
	 */
	private void updateBatteryStatus(final BatteryInfo batteryInfo) {
		int level = batteryInfo.level;
		Log.d(TAG, "===================begin====================");
		Log.d(TAG, "battery level:" + level);

		mBatteryLevelView.setProgress(level);
		mBatteryPercentView.setText(String.valueOf(level));
		mRemainTimeView.setText(Formater.formatTime(batteryInfo.remainingTime));
		
		int warningLevel = ConfigureManager.getInstance(this).getLowBatteryWarning();
		Log.d(TAG, "battery therold:" + warningLevel);
		if (level <= warningLevel) {
			Log.d(TAG,
					"show Tips state: "
							+ ConfigureManager.getInstance(this)
									.getShowLowBatteryWarningTips());
			// At or below the threshold on USB power, the tips are hidden. Off USB they are shown
			// only when the show-tips flag is set; otherwise their visibility is left unchanged.
			if (!ConfigureManager.getInstance(this).getUsbPowerConnectState()) {
				if (ConfigureManager.getInstance(this)
						.getShowLowBatteryWarningTips()) {
					mBatteryWarningTips.setVisibility(View.VISIBLE);
				}
			} else {
				mBatteryWarningTips.setVisibility(View.GONE);
			}

			// ARGB colors sharing alpha 0xbf: grey here for low battery, white in the normal
			// branch.
			mBatteryPercentView.setTextColor(0xbfcccccc);
			mBatteryPercentSuffixView.setTextColor(0xbfcccccc);
			mBatteryLevelView.setProgressDrawable(getResources().getDrawable(
					R.drawable.battery_progress_red));
		} else {
			mBatteryPercentView.setTextColor(0xbfffffff);
			mBatteryPercentSuffixView.setTextColor(0xbfffffff);
			mBatteryLevelView.setProgressDrawable(getResources().getDrawable(
					R.drawable.battery_progress));
			mBatteryWarningTips.setVisibility(View.GONE);
		}
		Log.d(TAG, "===================end====================");
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Refreshes the mode name and battery state on every resume; delay 0 posts the bandwidth
		// refresh at once.
		mBatterySaver.request(new Runnable() {
			@Override
			public void run() {
				try {
					updateModeChooseButton();
					BatteryInfo batteryInfo = mBatterySaver.getBatteryInfo();
					if (batteryInfo != null) {
						updateBatteryStatus(batteryInfo);
					}
					updateResourceMonitor(0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBatterySaver.request(new Runnable() {
			@Override
			public void run() {
				try {
					// Clearing the callback stops the service from calling into this destroyed
					// activity.
					mBatterySaver.setCallback(null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		// Unregistered from the parent because that is where registerBroadcastReceiver put it.
		getParent().unregisterReceiver(mReceiver);
		// Ends the refresh loop and the queued refreshes, which would otherwise run on forever.
		mHandler.removeCallbacksAndMessages(null);
		// Clears the running flag set in onCreate.
		ConfigureManager.getInstance(this).setDolphinCompanionRunning(false);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.mode_button) {
			enterModeChooseActivity();
		} else if (id == R.id.optimize_button) {
			// The optimize button always compares with the current settings, so the first-launch
			// path is dropped from here on.
			mFirstLaunch = false;
			clearBatteryTips();
			showDifferencePanel();
		} else if (id == R.id.optimize_yes_button) {
			// The panel is closed before optimizing. mFirstLaunch picks the service call that
			// matches the savings the panel showed.
			closeDifferencePanel();
			if (mFirstLaunch) {
				firstOptimizeBattery();
			} else {
				optimizeBattery();
			}
			clearBatteryTips();
		} else if (id == R.id.optimize_cancel_button) {
			closeDifferencePanel();
			clearBatteryTips();
		} else if (id == R.id.resource_optimize_button) {
			speedUp();
		} else if (id == R.id.task_manager) {
			IntentHelper.openTaskManagerTab(this);
		}

	}

	/**
	 * Hides the low-battery tips and turns off both the show-tips flag and the stored battery
	 * warning. It then logs the stored badge values and asks for a badge refresh.
	 */
	private void clearBatteryTips() {
		Log.d(TAG, "fron MainActivity");
		mBatteryWarningTips.setVisibility(View.GONE);
		ConfigureManager.getInstance(this).setShowLowBatteryWarningTips(false);
		AppPreference.getInstance(this).setSaveBatteryWarning(false);
		Log.d(TAG, "battery:"
				+ (AppPreference.getInstance(this).getSaveBatteryWarning() ? 1
						: 0));
		Log.d(TAG,
				"memory:"
						+ (AppPreference.getInstance(this).getSaveMemoryWarning() ? 1
								: 0));
		Log.d(TAG,
				"unread:"
						+ AppPreference.getInstance(this)
								.getSaveUnreadMessageNum());
		// The battery count is sent as 0, or the badge keeps the old battery warning.
		sendBroadcast(new Intent("com.mimeren.battery.saver.action.REFRESH_BADGENUM")
				.putExtra("_key_battery_", 0));
	}

	/**
	 * Snapshots the running apps, kills them and reads the list again, so the difference can be
	 * turned into freed memory. A positive amount is shown in the success toast; zero or less
	 * shows the already-sped-up message. The bandwidth text is refreshed 1000 ms later.
	 */
	private void speedUp() {
		mBatterySaver.request(new Runnable() {
			@Override
			public void run() {
				try {
					List<TaskInfo> taskList = mBatterySaver.getRunningApps();
					mBatterySaver.killApps(taskList);

					// Calculate saving memory.
					List<TaskInfo> remainTasks = mBatterySaver
							.getRunningApps();
					long savingMem = TaskManagerActivity.calcSavingMem(
							taskList, remainTasks);
					updateResourceMonitor(1000);
					if (savingMem > 0) {
						showToast(getString(
								R.string.resource_monitor_saving_success_tips,
								Formater.formatFileSize(
										MainActivity.this, savingMem)));
					} else {
						showToast(getString(R.string.resource_monitor_already_sped_up));
					}
				} catch (RemoteException e) {
					Log.e(e);
				}
			}
		});
	}

	private void enterModeChooseActivity() {
		IntentHelper.openModeChooseTab(this);
	}

	/**
	 * First-launch variant. The saving toast is shown before the current mode's brightness is
	 * applied to the parent's window, and the mode button is then given the current mode name.
	 */
	private void firstOptimizeBattery() {
		mBatterySaver.request(new Runnable() {
			@Override
			public void run() {
				try {
					float savingTime = mBatterySaver.firstOptimizeBattery();
					showSavingToast(savingTime);
					mBatterySaver.getCurrentBatteryMode().applyBrightness(
							getParent().getWindow());
					BatteryInfo batteryInfo = mBatterySaver.getBatteryInfo();
					if (batteryInfo != null) {
						updateBatteryStatus(batteryInfo);
					}
					mModeChooseButton.setText(mBatterySaver
							.getCurrentBatteryMode().getModeName());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Like the first-launch path, except that the toast comes after the brightness and battery
	 * refresh and the mode button text is not touched.
	 */
	private void optimizeBattery() {
		mBatterySaver.request(new Runnable() {
			@Override
			public void run() {
				try {
					float savingTime = mBatterySaver.optimizeBattery();
					mBatterySaver.getCurrentBatteryMode().applyBrightness(
							getParent().getWindow());
					BatteryInfo batteryInfo = mBatterySaver.getBatteryInfo();
					if (batteryInfo != null) {
						updateBatteryStatus(batteryInfo);
					}
					showSavingToast(savingTime);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showDifferencePanel() {
		showDifferencePanel(false);
	}

	/**
	 * A saving time of zero or less shows the not_optimize_tips toast and leaves the button
	 * enabled. Otherwise the optimize button is disabled and relabelled until closeDifferencePanel
	 * restores it. The panel then shows the estimate with either the first-launch or the
	 * current-settings difference text.
	 */
	private void showDifferencePanel(final boolean firstLaunch) {
		mBatterySaver.request(new Runnable() {
			@Override
			public void run() {
				try {
					float savingTime;
					if (firstLaunch) {
						savingTime = mBatterySaver.getFirstOptimizeSavingTime();
					} else {
						savingTime = mBatterySaver.getOptimizeSavingTime();
					}
					if (savingTime <= 0) {
						showToast(getText(R.string.not_optimize_tips));
					} else {
						mOptimizeButton.setEnabled(false);
						mOptimizeButton.setText(R.string.battery_optimizing);
						mDifferPanelView.setVisibility(View.VISIBLE);
						if (firstLaunch) {
							mDifferenceTitleView
									.setText(getString(
											R.string.first_optimize_tips,
											Formater.formatTime(savingTime)));
							mDifferenceDetailView.setText(mBatterySaver
									.firstDifference());
						} else {
							mDifferenceTitleView.setText(getString(
									R.string.difference_title,
									Formater.formatTime(savingTime)));
							mDifferenceDetailView.setText(mBatterySaver
									.differFromCurrentSettngs());
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Undoes the button changes made by showDifferencePanel; both the yes and the cancel button
	 * call it.
	 */
	private void closeDifferencePanel() {
		mOptimizeButton.setEnabled(true);
		mOptimizeButton.setText(R.string.one_touch_optimize);
		mDifferPanelView.setVisibility(View.GONE);
	}

	/**
	 * Removing the pending dismiss first gives each toast a full 2000 ms: toasts at 0 and 1500 ms
	 * hide at 3500 ms, not at 2000.
	 */
	private void showToast(CharSequence text) {
		mHandler.removeCallbacks(mDismissToastRunnable);
		mHandler.postDelayed(mDismissToastRunnable, 2000);
		mToastPanelView.setVisibility(View.VISIBLE);
		mToastMessageView.setText(text);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Acts only when the adapter has messages and the row is past position 0; row 0 is never
		// handled here.
		if (mMessageListAdapter.hasMessage() && position > 0) {
			final Message message = mMessageListAdapter.getItem(position);
			Command command = Command.parse(message.mAction, message.mValue);
			// Only Notification commands run their wrapped command. Any other parsed command is
			// ignored, but the message is still marked read and deleted.
			if (command instanceof Command.Notification) {
				Command.Notification notification = (Command.Notification) command;
				notification.getCommand().execute(this);
			}
			// Marked read on the local object at once, while the deletion on the service side goes
			// through request.
			message.mRead = true;
			mBatterySaver.request(new Runnable() {
				@Override
				public void run() {
					try {
						mBatterySaver.deleteMessage(message.mId);
					} catch (RemoteException e) {
						Log.e(e);
					}
				}
			});
			// Tracks the click, with the message id as the tracked value.
			IntentHelper.requestTrackService(this, "dcmessage", "pageclick",
					String.valueOf(message.mId));
		}
	}

	/**
	 * Handles three message ids; returning false for any other lets the Handler fall back to its
	 * own handleMessage.
	 */
	private class BatteryHandleCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(android.os.Message msg) {
			if (msg.what == MSG_UPDATE_BATTERY_STATE) {
				// This id drives the bandwidth refresh, then schedules the next round
				// UPDATE_DELAY_INTERVAL later.
				mHandler.post(mUpdateReourceRunnable);
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_BATTERY_STATE,
						UPDATE_DELAY_INTERVAL);
			} else if (msg.what == MSG_CANCEL_TIPS_ID) {
				clearAddonBarBadgeNumberAndNotificationBarTips();
			} else if (msg.what == MSG_UPDATE_MONITOR) {
				// Shows the value last stored by mReceiver. For example, 85 shows 85% with the
				// warning visible, and 79 shows 79% with it hidden.
				mMemoryUsageTextView.setText(mCurrentPrecent + "%");
				mResourceMonitorWarningView
						.setVisibility((mCurrentPrecent >= CPU_USED_MEMORY_THREOLD) ? View.VISIBLE
								: View.GONE);
			} else {
				return false;
			}
			return true;
		}
	}

	/**
	 * Throws RemoteException because it reads the current mode from the service; onResume calls it
	 * inside a request runnable.
	 */
	public void updateModeChooseButton() throws RemoteException {
		mModeChooseButton.setText(mBatterySaver.getCurrentBatteryMode()
				.getModeName());
	}

	private void showSavingToast(float savingTime) {
		showToast(getString(R.string.saving_time,
				Formater.formatTime(savingTime)));
	}

	/**
	 * Posts the bandwidth refresh after delay ms, separately from the repeating loop in
	 * BatteryHandleCallback.
	 */
	private void updateResourceMonitor(long delay) {
		mHandler.postDelayed(mUpdateReourceRunnable, delay);
	}

	/**
	 * Formats the service's total receive rate into the bandwidth text.
	 */
	private void updateResourceMonitor() throws RemoteException {
		mOccupiedBandWidthTextView.setText(Formater.formatRate(mBatterySaver
				.getTotalRxRate()));
	}

	/**
	 * Stores 10 as the unread count, then for the log sums the battery flag (0 or 1), the memory
	 * flag (0 or 1) and the stored unread count. True, false and 10 give 11. Any exception is
	 * printed and swallowed, and the refresh broadcast carries no extras.
	 */
	private void clearAddonBarBadgeNumberAndNotificationBarTips() {

		try {
			Log.d(TAG, "clear notification and badgenum");
			AppPreference appPreference = AppPreference.getInstance(this);
			Log.d(TAG,
					"battery:"
							+ (appPreference.getSaveBatteryWarning() ? 1 : 0));
			Log.d(TAG,
					"memory:"
							+ (appPreference.getSaveMemoryWarning() ? 1 : 0));
			Log.d(TAG,
					"unread:" + appPreference.getSaveUnreadMessageNum());

			appPreference.setSaveUnreadMessageNum(10);
			final int mSaveBatteryNum = appPreference.getSaveBatteryWarning() ? 1
					: 0;
			final int mSaveMemoryNum = appPreference.getSaveMemoryWarning() ? 1
					: 0;
			final int mUnreadNum = appPreference.getSaveUnreadMessageNum();
			final int count = mSaveBatteryNum + mSaveMemoryNum + mUnreadNum;

			Log.d(TAG, "battery:" + mSaveBatteryNum);
			Log.d(TAG, "memory:" + mSaveMemoryNum);
			Log.d(TAG, "unread:" + mUnreadNum);
			Log.d(TAG, "count:" + count);

			sendBroadcast(new Intent("com.mimeren.battery.saver.action.REFRESH_BADGENUM"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_RECEIVE_MEMORY_INFO)) {

				// A missing extra falls back to 60; the display update is handed to
				// MSG_UPDATE_MONITOR on the handler.
				mCurrentPrecent = intent.getLongExtra("_key_cpu_memory", 60);
				mHandler.sendEmptyMessage(MSG_UPDATE_MONITOR);
			}
		}
	};

	/**
	 * Broadcasts the ready flag in _key_if_ready_ on the ASK.MEMORYINFO action. It is sent last in
	 * onCreate, after the receiver is registered.
	 */
	private void sendReadyState() {
		Log.d(TAG, "request .......................");
		Intent intent = new Intent(
				"com.mimeren.battery.saver.activity.ASK.MEMORYINFO");
		intent.putExtra("_key_if_ready_", true);

		sendBroadcast(intent);
	}
}
