/*
 * Shows a list of TaskInfo entries as rows of an icon and a title, backed by the ArrayAdapter's
 * own list, and lets callers drop one entry by package name; removal goes through
 * ArrayAdapter.remove, which by default also notifies the attached list.
 */
package com.task.killer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeren.battery.saver.R;
import com.task.killer.model.TaskInfo;

import java.util.List;

public class IgnoreListAdapter extends ArrayAdapter<TaskInfo> {
    private final LayoutInflater mInflater;
    
    public IgnoreListAdapter(Context context, List<TaskInfo> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; both views are rebound below on every call, so a
        // reused row never keeps its old icon or title.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ignore_item, null);
        }
        
        ImageView iconView = (ImageView)convertView.findViewById(R.id.icon);
        TextView taskNameView = (TextView)convertView.findViewById(R.id.task_name);
        
        TaskInfo taskInfo = getItem(position);
        Drawable appIcon = taskInfo.getIcon();
        if (appIcon != null) {
            iconView.setBackgroundDrawable(appIcon);
        } else {
            iconView.setBackgroundResource(R.drawable.ic_menu_info_details);
        }
        taskNameView.setText(taskInfo.getTitle());
        return convertView;
    }
    
    /**
     * Removes at most the first entry whose process name equals packageName ignoring case, then
     * stops; null or empty input does nothing.
     */
    public void removeTask(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        
        final int N = getCount();
        for (int i = 0; i < N; i++) {
            TaskInfo taskInfo = getItem(i);
            if (packageName.equalsIgnoreCase(taskInfo.getProcessName())) {
                remove(taskInfo);
                return;
            }
        }
    }
}
