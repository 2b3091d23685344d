/*
 * Shows the running apps in a list, lets the user check several and kill them together or act on
 * one app through a context menu, and keeps a header row showing memory use and receive rate. All
 * data comes from the BatterySaver instance. On each resume, LoadTaskListAsyncTask fetches the
 * running apps off the main thread, hands them to the adapter, then posts mUpdateReourceRunnable
 * to refresh the header. SpeedUpTask kills a list of apps, reloads the list, publishes it to the
 * adapter and reports the memory freed. Messages appear in an in-layout toast panel that a handler
 * callback hides after two seconds.
 */
package com.mimeren.battery.saver.extension;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimeren.battery.saver.BatterySaver;
import com.mimeren.battery.saver.R;
import com.task.killer.adapter.TaskListAdapter;
import com.task.killer.model.TaskInfo;
import com.task.killer.utils.DisplayManager;
import com.task.killer.utils.Formater;
import com.task.killer.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class TaskManagerActivity extends Activity implements View.OnCreateContextMenuListener {
	private final String TAG = TaskManagerActivity.class.getSimpleName();
	/**
	 * Item ids for the context menu; onContextItemSelected switches on them, so each must stay
	 * distinct.
	 */
	private static final int CONTEXT_MENU_INDEX_KILL = 0;
	private static final int CONTEXT_MENU_INDEX_SWITCH_TO = 1;
	private static final int CONTEXT_MENU_INDEX_IGNORE = 2;
	private static final int CONTEXT_MENU_DETAIL = 3;
	
	private View mContentView;
	private TextView mToastMessageView;
	private View mToastPanelView;
	private Handler mHandler;
	/**
	 * True only until the first onResume, so only the first load shows the blocking progress
	 * dialog.
	 */
	private boolean isFirstTime = true;
	private View mListHeadView;
	private TaskListAdapter mTaskListAdapter;
	/**
	 * While true, the speed-up button shows the already-sped-up message instead of killing again;
	 * cleared on resume and when the user checks an item while none are checked.
	 */
	private boolean mHasSpeedUp = false;

	private BatterySaver mBatterySaver;

	private ListView mTaskListView;
	/**
	 * Asks mBatterySaver to run the inner runnable, which reads available and total memory and the
	 * receive rate into the header; if any read throws RemoteException it is logged and the header
	 * keeps its old text.
	 */
	private final Runnable mUpdateReourceRunnable = new Runnable() {
		
		@Override
		public void run() {
			mBatterySaver.request(new Runnable() {
				
				@Override
				public void run() {
					try {
						TaskManagerActivity.this.updateListHeadView(
								mBatterySaver.getAvailableMemory(),
								mBatterySaver.getTotalMemory(), 
								mBatterySaver.getTotalRxRate());
					} catch (RemoteException e) {
						Log.e(e);
					}
					
				}
			});
		}
	};
	
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// skip the list header row
			position -= mTaskListView.getHeaderViewsCount();
			// After subtracting, a tap on the header gives a negative position, so only real rows
			// toggle.
			if (mTaskListAdapter.hasTask() && position >= 0) {
				// Checking an item when none were checked starts a new selection, so another
				// speed-up is allowed.
				if (!mTaskListAdapter.hasCheckedItem()) {
					mHasSpeedUp = false;
				}
				mTaskListAdapter.toggleCheckAt(position);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "TaskManagerActivity onCreate");
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		initContentView();
		initBatterySaver();
	}
	
	private void initBatterySaver() {
		// Takes the application context from the hosting parent activity, so this activity is
		// expected to run embedded in one.
		mBatterySaver = BatterySaver.getInstance(getParent().getApplicationContext());
	}
	
	private void initContentView() {
		setContentView(R.layout.task_manager_activity);
		FrameLayout	content = (FrameLayout) findViewById(android.R.id.content);
		content.setForeground(null);
		content.setBackgroundColor(0xffdff3d1);
		mContentView=findViewById(R.id.content);
		mTaskListView = (ListView) findViewById(R.id.task_list);
		// The header must be created before addHeaderView, and added before setAdapter, which
		// older ListView versions require.
		createListHeadView();
		mTaskListView.addHeaderView(mListHeadView);
		mTaskListView.setOnItemClickListener(mOnItemClickListener);
		mTaskListView.setOnCreateContextMenuListener(this);
		mTaskListAdapter = new TaskListAdapter(this);
		mTaskListView.setAdapter(mTaskListAdapter);

		mToastPanelView = findViewById(R.id.toast_panel);
		mToastMessageView = (TextView) findViewById(R.id.toast_message);
		// Applies the current orientation's widths once at start-up, since the callback otherwise
		// fires only on runtime changes.
		onConfigurationChanged(getResources().getConfiguration());
	}

	private void createListHeadView() {
		mListHeadView = View.inflate(this, R.layout.task_list_title_bar, null);
		mListHeadView.findViewById(R.id.speed_up).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!mHasSpeedUp) {
							speedUp();
						} else {
							showToast(getString(R.string.resource_monitor_already_sped_up));
						}
					}
				});
	}

	private void updateListHeadView(long avaMem, long totalMem, float rxRate) {
		// A zero total skips the update and avoids dividing by zero; multiplying before dividing
		// keeps integer precision, e.g. total 1000, available 250 gives 100*750/1000 = 75, shown
		// as "75%".
		if (totalMem > 0) {
			long usage = (totalMem - avaMem);
			long usagePercent = 100 * usage / totalMem;
			TextView memoryUsageTextView = (TextView) mListHeadView.findViewById(R.id.memory_usage);
			TextView occupiedBandWidthTextView = (TextView) mListHeadView.findViewById(R.id.occupied_bandwidth);
			memoryUsageTextView.setText(new StringBuilder(String.valueOf(usagePercent)).append("%").toString());
			occupiedBandWidthTextView.setText(Formater.formatRate(rxRate));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape limits the content and toast panel to 320 dip; portrait fills the parent;
			// any other orientation leaves the widths unchanged.
			int width = DisplayManager.dipToPixel(320);
			mContentView.getLayoutParams().width = width;
			mToastPanelView.getLayoutParams().width = width;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			int width = ViewGroup.LayoutParams.FILL_PARENT;
			mContentView.getLayoutParams().width = width;
			mToastPanelView.getLayoutParams().width = width;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// With the single header view, position 0 is the header and gets no menu items; other
		// positions are shifted by the header count to index the adapter.
		if (contextMenuInfo.position > 0) {
			TaskInfo selectedItem = mTaskListAdapter.getItem(contextMenuInfo.position - mTaskListView.getHeaderViewsCount());
			menu.setHeaderTitle(selectedItem.getTitle());
			menu.add(0, CONTEXT_MENU_INDEX_KILL, 0, R.string.menu_kill);
			menu.add(0, CONTEXT_MENU_INDEX_SWITCH_TO, 0, R.string.menu_switch_to);
			menu.add(0, CONTEXT_MENU_INDEX_IGNORE, 0, R.string.menu_ignore);
			menu.add(0, CONTEXT_MENU_DETAIL, 0, R.string.menu_detail);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Turns the list position into an adapter index the same way item clicks do.
		TaskInfo selectedItem = mTaskListAdapter.getItem(contextMenuInfo.position - mTaskListView.getHeaderViewsCount());
		switch (item.getItemId()) {
		case CONTEXT_MENU_INDEX_KILL:
			killApp(selectedItem);
			// A header refresh is scheduled one second later, on top of the one SpeedUpTask
			// schedules when it finishes.
			mHandler.postDelayed(mUpdateReourceRunnable, 1000);
			break;
		case CONTEXT_MENU_INDEX_SWITCH_TO:
			switchTo(selectedItem);
			break;
		case CONTEXT_MENU_INDEX_IGNORE:
			addToIgnoreList(selectedItem);
			break;
		case CONTEXT_MENU_DETAIL:
			showDetail(selectedItem);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume so the list reflects apps started or stopped while away.
		loadTaskListAsync(isFirstTime);
		mHasSpeedUp = false;
		isFirstTime = false;
	}

	private void killApp(TaskInfo taskInfo) {
		try {
			// A single kill reuses SpeedUpTask with a one-element list, so it reloads the list and
			// reports freed memory as a multi-kill does; exceptions from starting the task are
			// discarded.
			new SpeedUpTask(taskInfo).execute();
		} catch (Exception e) {
		}
	}
	
	private void updateResourceMonitor(long delay) {
		mHandler.postDelayed(mUpdateReourceRunnable, delay);
	}

	private void switchTo(TaskInfo taskInfo) {
		try {
			PackageManager packageManager = getPackageManager();
			// The process name is used as the package name; a package without a launch activity
			// yields null and nothing happens.
			Intent launchIntent = packageManager.getLaunchIntentForPackage(taskInfo.getProcessName());
			if (launchIntent != null) {
				startActivity(launchIntent);
			}
		} catch (Exception e) {
			Log.e(e);
			Toast.makeText(this, R.string.switch_to_error, Toast.LENGTH_LONG).show();
		} finally {
			System.gc();
		}
	}
	
	private void addToIgnoreList(TaskInfo taskInfo) {
		try {
			mBatterySaver.addToIgnoreAppsList(taskInfo.getProcessName());
			// Removes the row locally instead of reloading the whole list.
			mTaskListAdapter.removeTask(taskInfo);
		} catch (RemoteException e) {
			Log.e(e);
		}
	}
	
	private void showDetail(TaskInfo taskInfo) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String pkg = "com.android.settings";
			// The Settings app-details screen is reached differently per API level: from
			// Gingerbread by a package URI on applications.InstalledAppDetails, on Froyo by a
			// "pkg" extra, and before that by a fully named extra; any failure to start is logged
			// and shown as a toast.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				String cls = pkg + ".applications.InstalledAppDetails";
				intent.setClassName(pkg, cls);
				Uri uri = Uri.fromParts("package", taskInfo.getProcessName(), null);
				intent.setData(uri);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				String cls = pkg + ".InstalledAppDetails";
				intent.setClassName(pkg, cls);
				intent.putExtra("pkg", taskInfo.getProcessName());
			} else {
				String cls = pkg + ".InstalledAppDetails";
				ComponentName componentName = ComponentName.unflattenFromString(pkg + "/" + cls);
				intent.setComponent(componentName);
				intent.putExtra("com.android.settings.ApplicationPkgName", taskInfo.getProcessName());
			}
			startActivity(intent);
		} catch (Exception e) {
			Log.e(e);
			Toast.makeText(this, R.string.show_detail_error, Toast.LENGTH_LONG).show();
		} finally {
			System.gc();
		}
	}
	
	private List<TaskInfo> loadTaskList() {
		// Stays null if the remote call fails; callers pass that null on to the adapter and to
		// calcSavingMem.
		List<TaskInfo> taskinfos = null;
		try {
			taskinfos = mBatterySaver.getRunningApps();
			Log.v(TAG, "taskinfos:" + taskinfos);
		} catch (RemoteException e) {
			Log.e(e);
		}
		return taskinfos;
	}

	private void loadTaskListAsync(boolean showProgressDialog) {
		try {
			new LoadTaskListAsyncTask(showProgressDialog).execute();
		} catch (Exception e) {
		}
	}

	private void speedUp() {
		try {
			// Uses the adapter's checked items; mHasSpeedUp is set once the task starts, not when
			// it finishes.
			new SpeedUpTask(mTaskListAdapter.getCheckList()).execute();
			mHasSpeedUp = true;
		} catch (Exception e) {
		}
	}

	/**
	 * Shows a non-cancelable loading dialog before the background work and dismisses it
	 * afterwards; subclasses may skip either step.
	 */
	private abstract class BaseAsyncTask<Params, Progress, Result> extends
			AsyncTask<Params, Progress, Result> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Result result) {
			dismissProgressDialog();
		}

		protected void dismissProgressDialog() {
			try {
				// The checks let dismiss be called when no dialog was ever shown.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			} catch (Exception e) {
				Log.e(e);
			} finally {
				System.gc();
			}
		}

		protected void showProgressDialog() {
			try {
				mProgressDialog = new ProgressDialog(TaskManagerActivity.this);
				mProgressDialog.setMessage(getString(R.string.load_data));
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			} catch (Exception e) {
				Log.e(e);
			} finally {
				System.gc();
			}
		}
	}

	private class LoadTaskListAsyncTask extends
			BaseAsyncTask<Void, Void, List<TaskInfo>> {
		private final boolean mShowProgressDialog;

		public LoadTaskListAsyncTask(boolean showProgressDialog) {
			mShowProgressDialog = showProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			// Pre- and post-execute are gated by the same flag, so the dialog is dismissed only
			// when one was shown.
			if (mShowProgressDialog) {
				super.onPreExecute();
			}
		}

		@Override
		protected List<TaskInfo> doInBackground(Void... params) {
			return loadTaskList();
		}

		@Override
		protected void onPostExecute(List<TaskInfo> result) {
			if (mShowProgressDialog) {
				super.onPostExecute(result);
			}
			// The list is set even when it is null after a failed load, then the header is
			// refreshed at once.
			mTaskListAdapter.setTaskList(result);
			updateResourceMonitor(0);
		}
	}

	private class SpeedUpTask extends BaseAsyncTask<Void, List<TaskInfo>, Long> {
		private final List<TaskInfo> mTaskList;

		@SuppressWarnings("unchecked")
		public SpeedUpTask(TaskInfo taskInfo) {
			mTaskList = new ArrayList(1);
			mTaskList.add(taskInfo);
		}

		@SuppressWarnings("unchecked")
		public SpeedUpTask(List<TaskInfo> taskList) {
			// The list is stored as given.
			mTaskList = taskList;
		}

		@Override
		protected Long doInBackground(Void... params) {
			try {
				// A null or empty list skips the remote kill, but the reload still runs and the
				// saving comes out as 0.
				if (!isListEmpty(mTaskList)) {
					mBatterySaver.killApps(mTaskList);		
				}
			} catch (RemoteException e) {
				Log.e(e);
				// On remote failure the list is not reloaded and 0 is returned, which
				// onPostExecute reports as already sped up.
				return 0L;
			}
			List<TaskInfo> remainTasks = loadTaskList();
			// The reloaded list goes to onProgressUpdate, which runs on the main thread where the
			// adapter may be changed.
			publishProgress(remainTasks);
			// E.g. killing A (30 MB) and B (20 MB) while B still runs returns 30 MB.
			return calcSavingMem(mTaskList, remainTasks);
		}

		@Override
		protected void onProgressUpdate(List<TaskInfo>... values) {
			if (values != null && values.length > 0) {
				mTaskListAdapter.setTaskList(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Long result) {
			dismissProgressDialog();
			// A zero result, whether nothing was freed or the kill failed, shows the
			// already-sped-up message instead of the amount.
			if (result > 0) {
				showToast(getString(R.string.resource_monitor_saving_success_tips,
								Formater.formatFileSize(
										TaskManagerActivity.this, result)));
			} else {
				showToast(getString(R.string.resource_monitor_already_sped_up));
			}
			updateResourceMonitor(1000);
		}
	}

	private static boolean isListEmpty(List list) {
		return list == null || list.size() == 0;
	}

	public static long calcSavingMem(List<TaskInfo> taskList,
			List<TaskInfo> remainTasks) {
		long result = 0L;
		if (!isListEmpty(taskList)) {
			for (TaskInfo taskInfo : taskList) {
				// Membership is decided by List.contains, i.e. TaskInfo.equals; with a null
				// remaining list, every requested app counts as freed.
				if (remainTasks != null && remainTasks.contains(taskInfo)) {
					continue;
				}
				result += taskInfo.getMemoryUsage();
			}
			return result;
		} else {
			return result;
		}
	}
	
	private final Runnable mDismissToastRunnable = new Runnable() {
		
		@Override
		public void run() {		
			mToastPanelView.setVisibility(View.GONE);
		}
	};
	
	private void showToast(CharSequence text) {
		// Removing the pending hide restarts the two-second timer, so an earlier message's
		// callback cannot hide a newer one early.
		mHandler.removeCallbacks(mDismissToastRunnable);
		mHandler.postDelayed(mDismissToastRunnable, 2000);
		mToastPanelView.setVisibility(View.VISIBLE);
		mToastMessageView.setText(text);
	}

}
