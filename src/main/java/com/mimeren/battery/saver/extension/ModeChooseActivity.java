/*
 * Shows the battery modes in an expandable list and switches the current mode when a group row is
 * clicked. On creation it builds the views, then hands BatterySaver.request a runnable that fills
 * the adapter with all modes and marks the current one. Clicking a mode that is not current sets
 * it through BatterySaver and applies its brightness to the parent window. The adapter then marks
 * that mode current, and the saving time appears in a panel inside the layout that hides again
 * after two seconds. Groups expand only through the adapter's detail callback, which keeps one
 * group open at a time.
 */
package com.mimeren.battery.saver.extension;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mimeren.battery.saver.BatterySaver;
import com.mimeren.battery.saver.R;
import com.mimeren.battery.saver.mode.BatteryMode;
import com.task.killer.adapter.ModeListAdapter;
import com.task.killer.utils.DisplayManager;
import com.task.killer.utils.Formater;

public class ModeChooseActivity extends Activity
	implements ModeListAdapter.OnViewModeDetailListener, ExpandableListView.OnGroupClickListener {
	private BatterySaver mBatterySaver;
	private ModeListAdapter mModeListAdapter;
	private ExpandableListView mModeListView;
	private View mContentView;
	private View mToastPanelView;
	private TextView mToastMessageView;
	private Handler mHandler;
	
	/**
	 * Group expanded through onViewModeDetail, or INVALID_POSITION (-1) when none is.
	 */
	private int mExpanedPosition = INVALID_POSITION;
	private static final int INVALID_POSITION = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created in onCreate, so it runs the toast dismissal on the main thread.
		mHandler = new Handler();
		initContentView();
		// The adapter must exist before initBatterySaver, because the request runnable writes
		// modes into mModeListAdapter.
		initBatterySaver();
	}

	private void initContentView() {
		setContentView(R.layout.mode_choose_activity);
		
		FrameLayout content = (FrameLayout)findViewById(android.R.id.content);
		content.setForeground(null);
		content.setBackgroundColor(0xffdff3d1);
				
		mContentView = findViewById(R.id.content);
		mModeListView = (ExpandableListView)findViewById(R.id.battery_mode_list);
		mModeListView.setOnGroupClickListener(this);
		mModeListAdapter = new ModeListAdapter(this);
		mModeListView.setAdapter(mModeListAdapter);
		mModeListAdapter.setOnViewModeDetailListener(this);
		// A cache color hint of 0 keeps the window background visible behind the list while it
		// scrolls.
		mModeListView.setCacheColorHint(0);
		
		mToastPanelView = findViewById(R.id.toast_panel);
		mToastMessageView = (TextView)findViewById(R.id.toast_message);
		
		// Applies the width rule for the starting orientation, since onConfigurationChanged is
		// otherwise only called on later changes.
		onConfigurationChanged(getResources().getConfiguration());
	}
	
	private void initBatterySaver() {
		// Uses getParent(), so this activity has to run inside a parent activity.
		mBatterySaver = BatterySaver.getInstance(getParent().getApplicationContext());		
		mBatterySaver.request(new Runnable() {
			@Override
			public void run() {
				try {
					mModeListAdapter.setBatteryModes(mBatterySaver.getAllBatteryModes());
					mModeListAdapter.setCurrentMode(mBatterySaver.getCurrentBatteryMode());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Landscape caps the list and the toast panel at 320 dp, and portrait lets both fill the
		// parent; any other orientation leaves the widths as they are.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int width = DisplayManager.dipToPixel(320);
			mContentView.getLayoutParams().width = width;
			mToastPanelView.getLayoutParams().width = width;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			int width = LayoutParams.MATCH_PARENT;
			mContentView.getLayoutParams().width = width;
			mToastPanelView.getLayoutParams().width = width;
		}
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			final int groupPosition, long id){				
		// Clicking the row of the mode that is already current does nothing.
		if (groupPosition != mModeListAdapter.getCurrentModeIndex()) {
			mBatterySaver.request(new Runnable() {
				@Override
				public void run() {
					try {
						BatteryMode batteryMode = mModeListAdapter.getItem(groupPosition);
						float savingTime = mBatterySaver
								.setCurrentBatteryMode(batteryMode);
						// Brightness is applied to the parent's window rather than to this
						// activity's own window.
						batteryMode.applyBrightness(getParent().getWindow());
						mModeListAdapter.setCurrentMode(groupPosition);
						showSavingToast(savingTime);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		// Returning true consumes the click, so the list never expands or collapses a group by
		// itself.
		return true;
	}
	
    @Override
    public void onViewModeDetail(int groupPosition) {
    	// For example, with group 2 open, a detail tap on 5 collapses 2, expands and selects 5 and
    	// stores 5; a second tap on 5 collapses it and stores -1.
    	if (mExpanedPosition == groupPosition) {
    		mModeListView.collapseGroup(groupPosition);
    		mExpanedPosition = INVALID_POSITION;
    	} else {
    		mModeListView.collapseGroup(mExpanedPosition);
    		mModeListView.expandGroup(groupPosition);
    		mModeListView.setSelectedGroup(groupPosition);
    		mExpanedPosition = groupPosition;
    	}
    }
    
	private void showSavingToast(float savingTime) {
		showToast(getString(R.string.saving_time, Formater.formatTime(savingTime)));
	}
	
	private void showToast(CharSequence text) {
		// Removing the pending dismiss first restarts the 2000 ms timer, so a toast shown 1.5 s
		// after another stays a full 2 s instead of vanishing after 0.5 s.
		mHandler.removeCallbacks(mDismissToastRunnable);
		mHandler.postDelayed(mDismissToastRunnable, 2000);
		
		mToastPanelView.setVisibility(View.VISIBLE);
		mToastMessageView.setText(text);
	}
	
	private final Runnable mDismissToastRunnable = new Runnable() {				
		@Override
		public void run() {
			mToastPanelView.setVisibility(View.GONE);
		}
	};
}
