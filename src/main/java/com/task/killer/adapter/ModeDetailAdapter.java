package com.task.killer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimeren.battery.saver.R;
import com.mimeren.battery.saver.mode.BatteryMode;

import java.util.List;

/**
 * The Adapter for mode detail to control batterys
 */
public class ModeDetailAdapter extends BaseAdapter {
    /**
     * Child adapter showing one mode's settings as key/value rows, with a head, middle and foot
     * background by position.
     */
    private Context mContext;
    private List<String> mKeyStrings;
    private List<String> mValueStrings;

    public ModeDetailAdapter(Context context, BatteryMode batteryMode) {
        mContext = context;
        // Keys are shared by all modes while values come per mode; both lists are read by the same
        // index, so the value list must be at least as long as the key list.
        mKeyStrings = BatteryMode.getKeyStrings(mContext);
        mValueStrings = batteryMode.getValueStrings(mContext);
    }

    @Override
    public int getCount() {
        // The row count follows the keys only.
        return (mKeyStrings == null) ? 0 : mKeyStrings.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The plain list path never uses the rounded footer.
        return getView(position, convertView, parent, false);
    }

    /**
     * The main method to internal call to support the last round bg for last child
     * @param position The child position
     * @param convertView {@link BaseAdapter#getView(int, View, ViewGroup)}
     * @param parent {@link BaseAdapter#getView(int, View, ViewGroup)}
     * @param isLastGroup Is the parent group the last group?
     * @return The child view.
     */
    public View getView(int position, View convertView, ViewGroup parent, boolean isLastGroup) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.battery_mode_detail_item, null);
        }
        bindView(convertView, position, isLastGroup);
        return convertView;
    }

    private void bindView(View convertView, int position, boolean isLastGroup) {
        TextView textView = (TextView)convertView.findViewById(R.id.battery_mode_key);
        textView.setText(mKeyStrings.get(position));
        textView = (TextView)convertView.findViewById(R.id.battery_mode_value);
        textView.setText(mValueStrings.get(position));
        final int id;
        // With a single row, position 0 is also the last, and the head background wins.
        if (position == 0) {
            id = R.drawable.detail_item_bg_head;
        } else if (position == getCount() - 1) {
            if (isLastGroup) { // The parent is the last one and it's expanded, then show special bg.
                id = R.drawable.detail_item_bg_foot_round;
            } else {
                id = R.drawable.detail_item_bg_foot;
            }

        } else {
            id = R.drawable.detail_item_bg_middle;
        }

        convertView.setBackgroundResource(id);
    }

}
