/*
 * Checks that Robolectric runs with BatterySaverApplication as the application, and that a string
 * and a layout resolve through the generated R ids.
 */
package com.mimeren.battery.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void stringsAndLayoutsResolveThroughRJavaIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof BatterySaverApplication);
        assertEquals("Battery Saver", context.getString(R.string.battery_saver_title));
        // Inflated with a null parent, the root of toast_panel_include carries the toast_panel id
        // and holds the toast_message TextView.
        View panel = LayoutInflater.from(context).inflate(R.layout.toast_panel_include, null);
        assertEquals(R.id.toast_panel, panel.getId());
        assertTrue(panel.findViewById(R.id.toast_message) instanceof TextView);
    }
}
