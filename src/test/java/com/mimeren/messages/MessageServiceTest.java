/*
 * Robolectric tests of the push-message pipeline: MessageService fetching from the local
 * PushServer stub, MessagesStore keeping messages in shared preferences, the notifications and
 * unread count, and PushNotificationManager's switch for the service. setUp starts and empties the
 * server and takes the application. The message helper builds one Notification message's JSON from
 * an id, a time and a read flag. The run helper starts the service, advances the main looper past
 * its delay and waits until the service stops itself. The tests cover a new message, a message
 * already held, disabling, parceling, loading damaged saved entries and putting from another
 * thread.
 */
package com.mimeren.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;

import com.mimeren.battery.saver.activity.AppPreference;
import com.mimeren.stubs.PushServer;
import com.task.killer.TestDevice;
import com.task.killer.manage.ConfigureManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    private Application mApp;
    private PushServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = PushServer.start();
        mServer.clear();
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * Every message gets the title "News <id>", which messageNotifications counts, and a local
     * read flag.
     */
    private static String message(int id, long time, boolean read) {
        return "{\"action\":\"Notification\",\"messageId\":" + id + ",\"lastModified\":" + time
                + ",\"local\":{\"read\":" + read + "},\"value\":{\"title\":\"News " + id
                + "\",\"description\":\"d\",\"clickAction\":\"OpenURL\",\"clickValue\":{\"url\":\"http://n.test/\"}}}";
    }

    /** Runs the service for a start intent, past its delay, until it stops itself. */
    private void run(ServiceController<MessageService> controller, Intent start, long delaySeconds)
            throws InterruptedException {
        // Starts the service with flags 0 and startId 1 for the given intent.
        controller.withIntent(start).startCommand(0, 1);
        // Moves the main looper's clock ahead so work the service delays by that many seconds
        // becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(delaySeconds));
        // Polls until the service has stopped itself, which marks the end of its work.
        TestDevice.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
    }

    private int messageNotifications() {
        int count = 0;
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Only notifications whose ticker starts with "News", as every message from the helper
            // does, are counted.
            count += n.tickerText != null && n.tickerText.toString().startsWith("News") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void newMessageIsStoredFirstNotifiedAndCounted() throws Exception {
        MessagesStore store = MessagesStore.getInstance(mApp);
        // Eight read messages are already stored; the server offers a ninth, unread and later
        // (time 500).
        for (int id = 1; id <= 8; id++) {
            store.putMessage(Message.parse(message(id, 100 + id, true)));
        }
        mServer.add(new JSONObject(message(9, 500, false)));

        // start only asks for the service; the intent it sent is read back and handed to a service
        // built here.
        PushNotificationManager.start(mApp);
        Intent start = shadowOf(mApp).getNextStartedService();
        run(Robolectric.buildService(MessageService.class).create(), start, 30);

        Map<String, String> query = mServer.requests().get(0);
        // The first fetch sends t=0, the package name, version 1, a locale and a 32-character
        // hash.
        assertEquals("0", query.get("t"));
        assertEquals(mApp.getPackageName(), query.get("pname"));
        assertEquals("1", query.get("version"));
        assertTrue(query.containsKey("locale") && query.get("hash").length() == 32);

        List<Message> messages = store.getAllMessages();
        // Adding the ninth message keeps the store at eight, with the newest, id 9, first.
        assertEquals(8, messages.size());
        assertEquals(9, messages.get(0).mId);
        // The last message time becomes the new message's lastModified, 500.
        assertEquals(500, PushNotificationManager.getInstance().getLastMessageTime());
        assertEquals(1, messageNotifications());
        // One notification and an unread count of 1, since the eight stored messages were marked
        // read.
        assertEquals(1, AppPreference.getInstance(mApp).getSaveUnreadMessageNum());
    }

    @Test
    public void alarmCheckSkipsHeldMessageAndDisableStopsServiceAndAlarm() throws Exception {
        MessagesStore store = MessagesStore.getInstance(mApp);
        // The store already holds message 9, which the server offers again.
        store.putMessage(Message.parse(message(9, 500, false)));
        mServer.add(new JSONObject(message(9, 500, false)));

        ServiceController<MessageService> controller = Robolectric.buildService(MessageService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // Firing the scheduled alarm is what asks for the service here; the intent it sent is then
        // run with no delay.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        run(controller, shadowOf(mApp).getNextStartedService(), 0);

        // One request was made, but the held message is neither stored twice nor notified.
        assertEquals(1, mServer.requests().size());
        assertEquals(1, store.getAllMessages().size());
        assertEquals(0, messageNotifications());

        // With messages disabled, a start leaves no alarm scheduled and makes no request, so the
        // count stays at 1.
        ConfigureManager.getInstance(mApp).setDisableMessage(true);
        run(Robolectric.buildService(MessageService.class).create(), new Intent(mApp, MessageService.class), 0);
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(1, mServer.requests().size());
    }

    @Test
    public void messageWithoutValueObjectIsParceled() {
        // The value is a string and not an object, so the parsed message has no value; it must
        // still write to a parcel and read back as null.
        Message message = Message.parse("{\"action\":\"Launch\",\"messageId\":4,\"value\":\"x\"}");
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        // Rewinds so createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);
        Message read = Message.CREATOR.createFromParcel(parcel);
        assertEquals("Launch", read.mAction);
        assertNull(read.mValue);
    }

    @Test
    public void storedEntryThatIsMissingOrDoesNotParseIsSkipped() {
        // message_count says 3, but only message0 is valid: message1 does not parse and message2
        // is absent, and both are skipped.
        mApp.getSharedPreferences("messages", Context.MODE_PRIVATE).edit().putInt("message_count", 3)
                .putString("message0", message(1, 100, false)).putString("message1", "{").commit();
        // as in a new process, the store loads what was saved
        ReflectionHelpers.setStaticField(MessagesStore.class, "sInstance", null);
        // getInstance now builds a new store that reads the saved entries.
        MessagesStore store = MessagesStore.getInstance(mApp);
        // Only message0 was loaded, and it is unread.
        assertEquals(1, store.getUnreadMessageCount());
        assertEquals(1, store.getAllMessages().get(0).mId);
    }

    @Test
    public void checkThreadPutsWhileMainThreadCounts() throws Exception {
        // A second thread puts 50 unread messages while the main thread keeps reading the count,
        // so both threads use the store at the same time.
        Thread check = new Thread(() -> {
            for (int id = 1; id <= 50; id++) {
                MessagesStore.getInstance(mApp).putMessage(Message.parse(message(id, id, false)));
            }
        });
        check.start();
        while (check.isAlive()) {
            MessagesStore.getInstance(mApp).getUnreadMessageCount();
        }
        // Of the 50 messages, eight are kept, all unread.
        assertEquals(8, MessagesStore.getInstance(mApp).getUnreadMessageCount());
    }

    @Test
    public void serviceIsSwitchedOffAndOnInThePackageManager() {
        ComponentName service = new ComponentName(mApp, MessageService.class);
        // The switch is the component's enabled state in the package manager, and
        // getMessageServiceEnabled reads that state back.
        PushNotificationManager.setMessageServiceEnabled(mApp, false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mApp.getPackageManager().getComponentEnabledSetting(service));
        assertFalse(PushNotificationManager.getMessageServiceEnabled(mApp));
        PushNotificationManager.setMessageServiceEnabled(mApp, true);
        assertTrue(PushNotificationManager.getMessageServiceEnabled(mApp));
    }
}
