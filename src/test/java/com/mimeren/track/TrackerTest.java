/*
 * Checks that tracked rows are stored in the tracking database and uploaded to a TrackServer
 * started once for the class. Rows are deleted after a successful upload and kept after a refused
 * one. rows counts stored rows by type through DolphinTrackDbHelper, and TestDevice.waitFor polls
 * it while background threads write.
 */
package com.mimeren.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.mimeren.stubs.TrackServer;
import com.task.killer.TestDevice;
import com.task.killer.utils.SecurityUtil;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    /**
     * Shared by the class and started once in startServer.
     */
    private static TrackServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = TrackServer.start();
        // Empties what the server has recorded, so the line counts below start from nothing.
        sServer.clear();
    }

    @Test
    public void rowsArePostedGzippedAtTheIntervalDeletedAfterSuccessKeptAfterFailure() throws Exception {
        // BatterySaverApplication has started the tracker with the stand-in's URL
        Application app = RuntimeEnvironment.getApplication();
        Tracker.DefaultTracker.trackEvent("settings", "clicked", "www.site.com/page");
        DeviceTracker.track(app);
        // a type with no upload path goes to the bare base URL, which the server refuses
        Tracker.getInstance().Track("settings", "clicked", "x", 1, "unknown", Tracker.Priority.Normal);
        // Rows are written off the test thread, so waitFor polls for up to ten seconds.
        TestDevice.waitFor(() -> rows("unknown") == 1);
        // The event row, the device row and the unknown row are all stored before any upload.
        assertTrue(rows(null) >= 3);

        // Advancing the main looper's clock by 180 seconds lets the interval upload run.
        // Afterwards only the refused "unknown" row should be left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        TestDevice.waitFor(() -> rows(null) == 1);

        List<String> pvs = sServer.lines("/track/pvs.gif");
        // A single pvs line means the event was posted exactly once.
        assertEquals(1, pvs.size());
        // a web address in a label is sent only as its hash
        assertTrue(pvs.get(0), pvs.get(0).contains("label=" + SecurityUtil.md5Hash("www.site.com/page")));
        assertTrue(pvs.get(0).contains("cat=settings"));
        // The DeviceTracker row goes to its own dvs path and carries an inu parameter.
        assertTrue(sServer.lines("/track/dvs.gif").get(0).contains("inu="));
        assertEquals(1, rows("unknown"));
    }

    /**
     * A null type counts every row the cursor returns. Otherwise only rows whose type column
     * equals type are counted. try-with-resources closes the cursor.
     */
    private static int rows(String type) {
        int count = 0;
        try (Cursor c = DolphinTrackDbHelper.getInstance().selectAll(100)) {
            while (c.moveToNext()) {
                if (type == null || type.equals(c.getString(c.getColumnIndex("type")))) {
                    count++;
                }
            }
        }
        return count;
    }
}
