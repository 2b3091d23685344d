/*
 * Shows the stored ignore list of package names and lets the user edit it. fillData wraps each
 * name from DataManager in a TaskInfo and puts them in a fresh IgnoreListAdapter; tapping a row
 * removes that package from both the adapter and DataManager, the clear control empties both, and
 * the recommend control rebuilds the stored list and then reloads the view.
 */
package com.task.killer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mimeren.battery.saver.R;
import com.task.killer.adapter.IgnoreListAdapter;
import com.task.killer.database.DataManager;
import com.task.killer.model.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListActivity extends Activity implements OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ignore_list);
		fillData();
	}

	/**
	 * Each call builds a new adapter that replaces the previous one, so the view shows exactly
	 * what DataManager holds at that moment.
	 */
	private void fillData() {
		DataManager dm = DataManager.getInstance(getBaseContext());
		List<String> ignorePkgList = dm.getIgnoreList();			
		List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();
		for (int i = 0; i < ignorePkgList.size(); i++) {
			TaskInfo taskInfo = new TaskInfo(getBaseContext(), ignorePkgList.get(i));
			taskInfos.add(taskInfo);
		}
		
		ListView ignoreListView = getListView();
		IgnoreListAdapter adapter = new IgnoreListAdapter(getBaseContext(), taskInfos);
		ignoreListView.setAdapter(adapter);
		ignoreListView.setOnItemClickListener(mItemClickListener);
	}

	private final OnItemClickListener mItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long resid) {
			// fillData sets the adapter before this listener, so an adapter is present whenever a
			// row can be clicked.
			IgnoreListAdapter adapter = getAdapter();
			TaskInfo info = adapter.getItem(position);
			// The same process name keys both the adapter row and the stored entry.
			adapter.removeTask(info.getProcessName());

			DataManager dm = DataManager.getInstance(getBaseContext());
			dm.deleteIgnorePackage(info.getProcessName());
		}
	};

	private ListView getListView() {
		return (ListView) findViewById(R.id.ignore_list);
	}

	private IgnoreListAdapter getAdapter() {
		IgnoreListAdapter adapter = null;
		ListView ignoreListView = (ListView)findViewById(R.id.ignore_list);
		ListAdapter listAdapter = ignoreListView.getAdapter();
		// Stays null until fillData has set an adapter; onClick checks for that.
		if (listAdapter != null) {
			adapter = (IgnoreListAdapter)listAdapter;
		}
		return adapter;
	}
	@Override
	public void onClick(View v) {
		DataManager dm = DataManager.getInstance(getBaseContext());
		int id = v.getId();
		if (R.id.clear == id) {
			IgnoreListAdapter adapter = getAdapter();
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
			
			dm.clearIgnoreList();
		} else if (R.id.build_recommend_ignore_list == id){
			dm.buildRecommendIgnoreList();
			fillData();
		}
	}	
}
