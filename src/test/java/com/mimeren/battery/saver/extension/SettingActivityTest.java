/*
 * A Robolectric test drives the settings screen one preference at a time and checks that each
 * change lands in ConfigureManager. For the auto-kill options it also checks the alarm scheduled
 * with AlarmManager. Helpers find a preference by its string-resource key, click it as the
 * preference list would, or hand a value straight to its change listener. The single test steps
 * through the ignore options, turns auto kill off and on, changes its frequency and upper limit,
 * stops it, and finally leaves the screen.
 */
package com.mimeren.battery.saver.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.preference.Preference;

import com.mimeren.battery.saver.R;
import com.task.killer.IgnoreListActivity;
import com.task.killer.manage.ConfigureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Set at the start of the test; every helper reads preferences through it, so no helper may
     * run before the activity is built.
     */
    private SettingActivity activity;

    private Preference pref(int key) {
        return activity.findPreference(activity.getString(key));
    }

    /** Clicks a preference as its screen's list does. */
    private void click(int key) {
        pref(key).performClick(activity.getPreferenceScreen());
    }

    /** Picks a value of a list preference, as its dialog does. */
    private void choose(int key, String value) {
        Preference pref = pref(key);
        // A listener that returns false rejects the value, so asserting true also checks that the
        // new value is accepted.
        assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
    }

    /** The live auto-kill alarm (service request 1), or null; a cancelled intent never fires. */
    private ScheduledAlarm autoKillAlarm() {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Cancelled operations are skipped, so a stopped auto kill reads as null even if its alarm
        // entry is still listed.
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (!shadowOf(alarm.operation).isCanceled()
                    && shadowOf(alarm.operation).getSavedIntent().getIntExtra("request_service", 0) == 1) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void eachPreferenceReachesConfigurationAndSchedule() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ConfigureManager config = ConfigureManager.getInstance(activity);
        assertEquals(IgnoreListActivity.class.getName(),
                pref(R.string.pref_key_ignore_list).getIntent().getComponent().getClassName());

        click(R.string.pref_key_ignore_service);
        assertTrue(config.isIgnoreServiceFrontApp());

        // Auto kill starts enabled. The first click turns it off and disables the dependent
        // frequency preference; the second click turns it back on.
        click(R.string.pref_key_enable_auto_kill);
        assertFalse(config.isAutoKillEnable());
        assertFalse(pref(R.string.pref_key_auto_kill_frequency).isEnabled());
        click(R.string.pref_key_enable_auto_kill);
        assertTrue(config.isAutoKillEnable());
        assertTrue(pref(R.string.pref_key_auto_kill_upper).isEnabled());
        // Turning it back on schedules a repeating alarm whose interval equals the configured one.
        assertEquals(config.getAutoKillInterval(), autoKillAlarm().getIntervalMs());

        choose(R.string.pref_key_auto_kill_frequency, "15");
        // The list value is in minutes: "15" becomes 15 * 60 * 1000 = 900000 ms, both in the
        // configuration and in the rescheduled alarm.
        assertEquals(15 * 60 * 1000, config.getAutoKillInterval());
        assertEquals(15 * 60 * 1000, autoKillAlarm().getIntervalMs());
        choose(R.string.pref_key_auto_kill_upper, "90");
        assertEquals(90, config.getAutoKillUpperLimit());

        // unchecking stops auto kill
        click(R.string.pref_key_enable_auto_kill);
        assertFalse(config.isAutoKillEnable());
        // Unchecking cancels the alarm's operation, so no live auto-kill alarm remains.
        assertNull(autoKillAlarm());

        // Leaving with back must report RESULT_OK to whatever started the screen.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
