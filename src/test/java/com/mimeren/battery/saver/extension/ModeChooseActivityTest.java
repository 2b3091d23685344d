/*
 * A Robolectric test opens the mode-choosing screen inside a host activity and picks the first
 * battery mode by clicking its list group. It then checks that the choice reaches the system
 * brightness setting and the host window, moves the radio selection and shows a toast. Finally it
 * checks that the group can expand into rows listing the mode's settings.
 */
package com.mimeren.battery.saver.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mimeren.battery.saver.IntentHelper;
import com.mimeren.battery.saver.R;
import com.mimeren.battery.saver.mode.BatteryModeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModeChooseActivityTest {

    /**
     * Builds a new group view with no view to recycle, so the answer comes from the adapter's
     * current state and not from a view already on screen.
     */
    private static boolean radioOn(ExpandableListView list, int group) {
        return list.getExpandableListAdapter().getGroupView(group, false, null, list)
                .findViewById(R.id.radio_button).isSelected();
    }

    @Test
    public void choosingAModeAppliesItAndDetailsShowItsSettings() throws Exception {
        Activity host = ChildHost.host();
        ModeChooseActivity screen = ChildHost.open(host, ModeChooseActivity.class, IntentHelper.ACTION_MODE_CHOOSE);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.battery_mode_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        // Before any click, the third group (index 2) is the selected one.
        assertTrue(radioOn(list, 2));

        // A click at flat position 0 lands on the first group, which the next assertions show to
        // be the Extreme saving mode.
        list.performItemClick(null, 0, 0);
        assertEquals("Extreme saving", BatteryModeManager.getInstance(screen).getCurrentBatteryMode().getModeName());
        assertEquals(39, Settings.System.getInt(screen.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // The window brightness is the setting scaled to the range 0..1: 39 / 255 is about 0.153.
        assertEquals(39 / 255f, host.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(radioOn(list, 0));
        assertFalse(radioOn(list, 2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toast_panel).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.toast_message)).getText().toString()
                .startsWith("Battery life extended by"));

        // The details button sits on a separately built group view, yet the click still expands
        // group 0 in the list, so its listener acts on the list itself.
        adapter.getGroupView(0, false, null, list).findViewById(R.id.view_details_button).performClick();
        assertTrue(list.isGroupExpanded(0));
        assertEquals(8, adapter.getChildrenCount(0));
        View row = adapter.getChildView(0, 0, false, null, list);
        assertEquals("Screen brightness", ((TextView) row.findViewById(R.id.battery_mode_key)).getText().toString());
        // The brightness of 39 checked earlier shows here as 15%, since 39 / 255 is about 15.3
        // percent.
        assertEquals("15%", ((TextView) row.findViewById(R.id.battery_mode_value)).getText().toString());
    }
}
