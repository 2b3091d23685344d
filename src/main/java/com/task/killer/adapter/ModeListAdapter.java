/*
 * Drives an expandable list where each group is a BatteryMode and its children are that mode's
 * key/value detail rows, produced by one ModeDetailAdapter per mode. The mode list and the detail
 * adapters are rebuilt together so child counts follow the current groups. The adapter tracks
 * which mode is current to select a radio button in each group row, and acts as the click listener
 * of every group's details button, forwarding the tagged group position to an outside listener.
 * Group and child backgrounds are chosen by position and expansion so the list draws as one
 * rounded block.
 */
package com.task.killer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mimeren.battery.saver.R;
import com.mimeren.battery.saver.mode.BatteryMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery adapter list to show all battery modes.
 * <br><b>Note:</b><br>
 * Use 2 different bgs for the item in different state(collapsed or expanded).
 */
public class ModeListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    /**
     * Interface used to inform the outer to react user's view mode detail click event.
     *
     */
    public interface OnViewModeDetailListener {
        public void onViewModeDetail(int position);
    }

    private final Context mContext;
    private BatteryMode mCurrentMode;
    private List<BatteryMode> mBatteryModes;
    /**
     * One entry per mode, in the same order as mBatteryModes; stays null when the adapter was
     * built without modes.
     */
    private List<ModeDetailAdapter> mModeDetailAdapters;
    private OnViewModeDetailListener mListener;

    public ModeListAdapter(Context context) {
        // With null modes buildDetailAdapters does nothing, so getGroupCount and getChildrenCount
        // both report 0 until setBatteryModes is called.
        this(context, null, null);
    }

    public ModeListAdapter(Context context,
            List<BatteryMode> batteryModes, BatteryMode currentBatteryMode) {
        mBatteryModes = batteryModes;
        mContext = context;
        mCurrentMode = currentBatteryMode;
        buildDetailAdapters();
    }

    public void setBatteryModes(List<BatteryMode> modes) {
        mBatteryModes = modes;
        // The detail adapters must be rebuilt before the refresh, or children of the new groups
        // would be read from adapters built for the old ones.
        buildDetailAdapters();
        notifyDataSetChanged();
    }

    private void buildDetailAdapters() {
        if (mBatteryModes == null) return;
        mModeDetailAdapters = new ArrayList<ModeDetailAdapter>();
        for (BatteryMode mode : mBatteryModes) {
            mModeDetailAdapters.add(new ModeDetailAdapter(mContext, mode));
        }
    }

    public void setCurrentMode(BatteryMode batteryMode) {
        mCurrentMode = batteryMode;
        notifyDataSetChanged();
    }

    public void setCurrentMode(int groupPosition) {
        // Takes the mode at the given group position as current; the position must be within the
        // list.
        mCurrentMode = mBatteryModes.get(groupPosition);
        notifyDataSetChanged();
    }

    public int getCurrentModeIndex() {
        // List.indexOf gives -1 when the current mode is not in the list, for example after
        // setBatteryModes with a list that lacks it.
        return mBatteryModes.indexOf(mCurrentMode);
    }

    public BatteryMode getCurrentMode() {
        return mCurrentMode;
    }

    public void setOnViewModeDetailListener(OnViewModeDetailListener listener) {
        mListener = listener;
    }

    /**
     * Get the 'Group View' item of the listview.
     */
    public BatteryMode getItem(int position) {
        return getGroup(position);
    }

    private void bindGroupView(View batteryModeView, int groupPosition, boolean isExpanded) {
        final BatteryMode batteryMode = getGroup(groupPosition);
        TextView textView = (TextView)batteryModeView
                .findViewById(R.id.mode_title_text);
        textView.setText(batteryMode.getModeName());
        textView = (TextView)batteryModeView.findViewById(R.id.mode_desc_text);
        final String modeDescription = batteryMode.getModeDescription();
        if (TextUtils.isEmpty(modeDescription)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(modeDescription);
            textView.setVisibility(View.VISIBLE);
        }
        View button = batteryModeView.findViewById(R.id.radio_button);
        button.setSelected(mCurrentMode.equals(batteryMode));

        button = batteryModeView.findViewById(R.id.view_details_button);
        button.setSelected(isExpanded);
        // The tag carries the group position for onClick, since one listener, this adapter, serves
        // every group's button.
        button.setTag(groupPosition);
        button.setOnClickListener(this);

        final int bg;
        final int btnBg;
        // Example with three groups: group 0 uses the head background, group 1 the middle one, and
        // group 2 the foot one when collapsed but the middle one when expanded, because its
        // children then close the block with their own rounded foot. A lone group uses the full
        // background when collapsed and the head one when expanded.
        if (getGroupCount() == 1) {
            if (isExpanded) {
                bg = R.drawable.list_bg_head;
                btnBg = R.drawable.list_btn_head;
            } else {
                bg = R.drawable.list_bg_full;
                btnBg = R.drawable.list_btn_full;
            }

        } else if (groupPosition == 0) {
            bg = R.drawable.list_bg_head;
            btnBg = R.drawable.list_btn_head;
        } else if (groupPosition == getGroupCount() - 1) {
            if (isExpanded) {
                bg = R.drawable.list_bg_middle;
                btnBg = R.drawable.list_btn_middle;
            } else {
                bg = R.drawable.list_bg_foot;
                btnBg = R.drawable.list_btn_foot;
            }
        } else {
            bg = R.drawable.list_bg_middle;
            btnBg = R.drawable.list_btn_middle;
        }
        batteryModeView.setBackgroundResource(bg);
        button.setBackgroundResource(btnBg);

    }

    /**
     * To response view detail click event.
     * @see OnViewModeDetailListener
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Reads back the position stored by bindGroupView; without a listener the click is
            // ignored.
            mListener.onViewModeDetail((Integer)v.getTag());
        }
    }

    @Override
    public int getGroupCount() {
        if (mBatteryModes == null) return 0;
        return mBatteryModes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has as many children as its detail adapter has key strings.
        return (mModeDetailAdapters != null)
                ? mModeDetailAdapters.get(groupPosition).getCount() : 0;
    }

    @Override
    public BatteryMode getGroup(int groupPosition) {
        return (mBatteryModes == null) ? null : mBatteryModes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.battery_mode_item, null);
        }
        bindGroupView(convertView, groupPosition, isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // Only the children of the last group get the rounded foot, since no other group row
        // follows below them.
        final boolean isLastGroup = (groupPosition == getGroupCount() - 1);
        return mModeDetailAdapters.get(groupPosition).getView(
                childPosition, convertView, parent, isLastGroup);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
