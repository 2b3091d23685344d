/*
 * A Robolectric test checks the add-on service's update check against the local PushServer stub.
 * The server is loaded with one Notification message whose click opens a URL. Creating the service
 * makes it query the server off the test thread, so the test polls until the notification appears,
 * then checks its intent and the request's t parameter. A second start within a day must not query
 * again.
 */
package com.mimeren.browser.addons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.mimeren.battery.saver.activity.DolphinAddonService;
import com.mimeren.stubs.PushServer;
import com.task.killer.TestDevice;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddonServiceTest {

    /**
     * Finds a posted notification by its title extra and returns null if none matches; the wait
     * below polls on this.
     */
    private static Notification find(NotificationManager nm, String title) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void dailyUpdateCheckPostsNotificationThatOpensItsUrl() throws Exception {
        PushServer server = PushServer.start();
        // Starts from an empty server, so it holds only the message added next.
        server.clear();
        server.add(new JSONObject("{\"action\":\"Notification\",\"messageId\":3,\"lastModified\":10,\"value\":"
                + "{\"title\":\"Update\",\"description\":\"Version 2\",\"clickAction\":\"OpenURL\","
                + "\"clickValue\":{\"url\":\"http://update.test/v2\"}}}"));
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Robolectric.buildService(DolphinAddonService.class).create();
        TestDevice.waitFor(() -> find(nm, "Update") != null);
        Notification n = find(nm, "Update");
        // The notification's content intent carries the message's clickValue URL as its data.
        assertEquals("http://update.test/v2", shadowOf(n.contentIntent).getSavedIntent().getDataString());
        assertEquals("0", server.requests().get(0).get("t"));

        // within a day a new start does not ask again
        Robolectric.buildService(DolphinAddonService.class).create();
        // There is nothing to poll for when no request is made, so the test waits a fixed time. A
        // single request in total shows that the second start skipped the check.
        Thread.sleep(500);
        assertEquals(1, server.requests().size());
    }
}
