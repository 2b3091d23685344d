/*
 * Checks the level filter of the project's Log wrapper through Robolectric's ShadowLog. Calls
 * below the filter level are dropped, formatted messages and throwables are logged, and
 * Integer.MAX_VALUE silences every level.
 */
package com.task.killer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @After
    public void reset() {
        // The filter level is set through a static call, so it is restored after each test to keep
        // a failure from leaving it raised for later tests.
        Log.setFilterLevel(android.util.Log.VERBOSE);
    }

    @Test
    public void filterDropsLowerLevelsAndPassesTheRest() {
        ShadowLog.clear();
        Log.setFilterLevel(android.util.Log.WARN);
        Log.d("T", "dropped");
        Log.d("T", "dropped %s", "too");
        Log.w("T", "kept");
        // An error logged with only a throwable carries the exception's message.
        Log.e("T", new IllegalStateException("boom"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(2, logs.size());
        assertEquals("kept", logs.get(0).msg);
        assertTrue(logs.get(1).msg.contains("boom"));

        Log.setFilterLevel(Integer.MAX_VALUE);
        Log.e("T", "silenced");
        // Even an error is dropped, so the count stays at 2.
        assertEquals(2, ShadowLog.getLogsForTag("T").size());

        Log.setFilterLevel(android.util.Log.VERBOSE);
        // The exception after the format arguments is appended after the formatted text.
        Log.d("T", "%s of %d", "one", 2, new RuntimeException("cause"));
        // Index 2 is the third item logged for the tag.
        String last = ShadowLog.getLogsForTag("T").get(2).msg;
        assertTrue(last.startsWith("one of 2"));
        assertTrue(last.contains("cause"));
    }
}
