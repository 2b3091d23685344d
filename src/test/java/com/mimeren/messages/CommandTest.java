/*
 * Robolectric tests of the click commands carried by Notification messages. The helper builds a
 * message's JSON and parses it with Message.parse. It turns the action and value into a
 * Command.Notification and runs that notification's click command on a plain activity. The tests
 * check that OpenURL starts a view intent and Launch starts the about screen. Popup starts
 * DialogActivity, whose dialog runs a button's own command and then finishes.
 */
package com.mimeren.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    /**
     * A plain activity set up for each test instance; started intents are read back from its
     * shadow.
     */
    private final Activity mActivity = Robolectric.setupActivity(Activity.class);

    /** As MainActivity runs a tapped message: the click command of its Notification. */
    private void tap(String clickAction, String clickValue) throws Exception {
        // clickValue is spliced in as raw JSON, so callers pass an object literal and not a quoted
        // string.
        Message message = Message.parse("{\"action\":\"Notification\",\"messageId\":1,\"value\":"
                + "{\"title\":\"T\",\"clickAction\":\"" + clickAction + "\",\"clickValue\":" + clickValue + "}}");
        ((Command.Notification) Command.parse(message.mAction, message.mValue)).getCommand().execute(mActivity);
    }

    @Test
    public void openUrlAndLaunch() throws Exception {
        tap("OpenURL", "{\"url\":\"http://news.test/a\"}");
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.test/a", view.getDataString());

        // Launch with an empty value object still opens the about screen.
        tap("Launch", "{}");
        Intent launch = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.mimeren.battery.saver.activity.AboutActivity", launch.getComponent().getClassName());
    }

    @Test
    public void popupShowsDialogWhoseButtonRunsItsCommandThenFinishes() throws Exception {
        tap("Popup", "{\"title\":\"Update\",\"description\":\"New version\",\"buttons\":["
                + "{\"text\":\"Open\",\"action\":\"OpenURL\",\"value\":{\"url\":\"http://news.test/b\"}},"
                + "{\"text\":\"Later\",\"action\":\"None\"}]}");
        // Popup does not show the dialog itself; it starts DialogActivity with an intent that
        // holds the popup.
        Intent popup = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), popup.getComponent().getClassName());

        // Building DialogActivity from that intent is what shows the dialog.
        Activity dialogActivity = Robolectric.buildActivity(DialogActivity.class, popup).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version", shadowOf(dialog).getMessage().toString());
        // The second button, whose action is None, becomes the neutral button; the first, Open, is
        // the positive one.
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before its effects are checked.
        ShadowLooper.idleMainLooper();

        // The positive button ran its OpenURL command from the dialog activity, which then
        // finished.
        assertEquals("http://news.test/b", shadowOf(dialogActivity).getNextStartedActivity().getDataString());
        assertTrue(dialogActivity.isFinishing());
    }
}
