/*
 * Lists running tasks as checkable rows with icon, title, memory text and receive rate, or a
 * single empty-state row when there are none. The check state lives on each TaskInfo, and each
 * change made through toggleCheckAt or setCheckAt is also sent to the BatterySaver instance by
 * process name. The list is held by reference from setTaskList, so removeTask changes the caller's
 * list too. Bulk operations loop over setCheckAt and refresh the view once at the end.
 */
package com.task.killer.adapter;

import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeren.battery.saver.BatterySaver;
import com.mimeren.battery.saver.R;
import com.task.killer.model.TaskInfo;
import com.task.killer.utils.Formater;
import com.task.killer.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The Adapter for task list.
 * <br><b>Notes:</b><br>
 * Support 2 types list item: Task view and Empty view.
 */
public class TaskListAdapter extends BaseAdapter {
    private final String TAG = TaskListAdapter.class.getSimpleName();
    
    private static final int VIEW_TYPE_TASK = 0;
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_COUNT = 2;
    
    private List<TaskInfo> mTaskList;
    private final LayoutInflater mInflater;
    private Context mContext;

    public TaskListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setTaskList(List<TaskInfo> taskList) {
        mTaskList = taskList;
        notifyDataSetChanged();
    }

    private Context getContext() {
        return mContext;
    }
    
    @Override
    public int getCount() {
        // One row stands for the empty view when the list is null or empty; getItem then returns
        // null for it.
        return hasTask() ? mTaskList.size() : 1;
    }

    @Override
    public TaskInfo getItem(int position) {
        return hasTask() ? mTaskList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean hasTask() {
        return (mTaskList != null && mTaskList.size() > 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        // The row type depends only on whether tasks exist, so a recycled view always has the
        // layout for the current type; the empty row needs no binding.
        if (convertView == null) {
            convertView = onCreateView(type);
        }
        
        if (type == VIEW_TYPE_TASK) {
            bindTaskView(convertView, position);
        }
        return convertView;
    }

    private View onCreateView(int type) {
        return (type == VIEW_TYPE_TASK) ? mInflater.inflate(R.layout.task_item, null)
                    : mInflater.inflate(R.layout.task_list_empty_view, null);
    }
    
    private void bindTaskView(View convertView, int position) {
        ImageView imageView = (ImageView)convertView.findViewById(R.id.icon);
        TextView nameView = (TextView)convertView.findViewById(R.id.app_name);
        TextView memoryView = (TextView)convertView.findViewById(R.id.memory_usage);
        View checkBox = convertView.findViewById(R.id.app_check);
        TextView bandwidthView = (TextView)convertView.findViewById(R.id.occupied_bandwidth);
        
        TaskInfo taskInfo = getItem(position);
        // The icon is loaded lazily into the TaskInfo on first bind, so later binds of the same
        // task reuse it; if loading leaves it null, the default info icon is shown.
        if (taskInfo.getIcon() == null) {
            taskInfo.loadIcon(getContext().getPackageManager());
        }
        if (taskInfo.getIcon() == null) {
            imageView.setBackgroundResource(R.drawable.ic_menu_info_details);
        } else {
            imageView.setBackgroundDrawable(taskInfo.getIcon());
        }
        nameView.setText(taskInfo.getTitle());
        memoryView.setText(taskInfo.getMemoryUsageText(getContext()));
        bandwidthView.setText(Formater.formatRate(taskInfo.getRxRate()));
        
        checkBox.setSelected(taskInfo.isCheck());
        if (position == getCount() - 1) { // The last one, show round bg
            convertView.setBackgroundResource(R.drawable.list_bg_foot);
        } else {
            convertView.setBackgroundResource(R.drawable.list_bg_middle);
        }
        Log.d(TAG, "pid=" + taskInfo.getPid()
                + ";title=" + taskInfo.getTitle() 
                + ";packageName=" + taskInfo.getProcessName()
                + ";importance=" + taskInfo.getImportance());
    }
    
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
    
    @Override
    public int getItemViewType(int position) {
        return hasTask() ? VIEW_TYPE_TASK : VIEW_TYPE_EMPTY;
    }
    
    public void removeTask(TaskInfo taskInfo) {
        if (!hasTask()) return;
        // Removes by TaskInfo equality from the held list; when the list is null or empty nothing
        // happens.
        mTaskList.remove(taskInfo);
        notifyDataSetChanged();
    }
    
    public void toggleCheckAt(int position) {
        TaskInfo taskInfo = getItem(position);
        // The local flag flips first; a RemoteException from BatterySaver is swallowed, so the row
        // keeps its new state even if that call fails.
        taskInfo.setCheck(!taskInfo.isCheck());
        BatterySaver batterySaver = BatterySaver.getInstance(getContext());
        try {
            if(taskInfo.isCheck()) {
                batterySaver.checkApp(taskInfo.getProcessName());
            } else {
                batterySaver.uncheckApp(taskInfo.getProcessName());
            }
        } catch (RemoteException e) {
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * Sets one task's flag and forwards it to BatterySaver like toggleCheckAt, but does not
     * refresh the list; callers refresh once after all their changes.
     */
    public void setCheckAt(int position, boolean check) {
        TaskInfo taskInfo = getItem(position);
        taskInfo.setCheck(check);
        BatterySaver batterySaver = BatterySaver.getInstance(getContext());
        try {
            if(taskInfo.isCheck()) {
                batterySaver.checkApp(taskInfo.getProcessName());
            } else {
                batterySaver.uncheckApp(taskInfo.getProcessName());
            }
        } catch (RemoteException e) {
        }
    };
    
    /**
     * Returns a new list holding the checked tasks in display order; it is empty when there are no
     * tasks.
     */
    public List<TaskInfo> getCheckList() {
        List<TaskInfo> list = new ArrayList<TaskInfo>();
        if (!hasTask()) return list;
        
        final int N = getCount();
        for (int i = 0; i < N; i++) {
            TaskInfo taskInfo = getItem(i);
            if (taskInfo.isCheck()) {
                list.add(taskInfo);
            }
        }
        return list;
    }
    
    public void checkAll() {
        if (!hasTask()) return;
        
        final int N = getCount();
        for (int i = 0; i < N; i++) {
            // Each call reports one app to BatterySaver separately; the list is refreshed once
            // after the loop.
            setCheckAt(i, true);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Mirror of checkAll, clearing every flag and telling BatterySaver to uncheck each app.
     */
    public void uncheckAll() {
        if (!hasTask()) return;
        
        final int N = getCount();
        for (int i = 0; i < N; i++) {
            setCheckAt(i, false);
        }
        notifyDataSetChanged();
    }

    public boolean hasUncheckItem() {
        return hasItem(false);
    }
    
    public boolean hasCheckedItem() {
        return hasItem(true);
    }
    
    /**
     * True as soon as any task has its flag equal to checked; false for an empty list. For
     * example, hasUncheckItem is false only when every task is checked.
     */
    public boolean hasItem(boolean checked) {
        if (!hasTask()) return false;
        
        final int N = getCount();
        for (int i = 0; i < N; i++) {
            TaskInfo taskInfo = getItem(i);
            if (taskInfo.isCheck() == checked) {
                return true;
            }
        }
        return false;
    }
}
