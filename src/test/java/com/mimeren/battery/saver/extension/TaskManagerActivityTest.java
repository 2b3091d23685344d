/*
 * A Robolectric test exercises the running-apps screen against a fake device. Three background
 * apps are installed and started through TestDevice, memory use is set, and the screen is opened
 * in a host activity. The list is checked row by row. Apps are then closed, launched, shown in
 * system settings and ignored through the context menu, and the speed-up button is pressed to
 * close the apps still checked. Each action is followed by idling the main looper, so posted work
 * finishes before the list and the fake device's running list are checked.
 */
package com.mimeren.battery.saver.extension;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mimeren.battery.saver.BatterySaver;
import com.mimeren.battery.saver.IntentHelper;
import com.mimeren.battery.saver.R;
import com.mimeren.stubs.ShadowMemoryActivityManager;
import com.task.killer.TestDevice;
import com.task.killer.database.DataManager;
import com.task.killer.model.TaskInfo;
import com.task.killer.utils.Formater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMemoryActivityManager.class)
public class TaskManagerActivityTest {

    /**
     * Both are set during the test and read by the helpers below, so the helpers work only after
     * the screen is opened.
     */
    private TaskManagerActivity screen;
    private ListView list;

    /**
     * Builds a fresh row view from the adapter and reads one of its text views, so the text
     * reflects the adapter's current data.
     */
    private String text(int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Long-presses list row {@code row}: builds its context menu and picks item {@code id}. */
    private Menu contextMenu(int row, int id) {
        // Builds the menu a long press would show. The menu info carries the row as both position
        // and id; the screen then fills the menu and handles the chosen item as if it had been
        // tapped.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, row, row);
        menu.setCurrentMenuInfo(info);
        screen.onCreateContextMenu(menu, list, info);
        screen.onContextItemSelected(menu.findItem(id));
        // Lets work posted by the chosen action run before the caller checks its effect.
        ShadowLooper.idleMainLooper();
        return menu;
    }

    @Test
    public void listsAppsKeepsChecksSpeedsUpAndActsFromTheContextMenu() {
        // Async tasks run at once on the calling thread, so loading and closing apps finish inside
        // each call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestDevice.install("com.example.mail", "Mail", 0, true);
        TestDevice.install("com.example.game", "Game", 0, true);
        TestDevice.install("com.example.player", "Player", 0, true);
        // Each process gets a pid, an importance and a memory amount; the 2048 here later shows as
        // 2048000 bytes.
        TestDevice.run("com.example.mail", 201, IMPORTANCE_BACKGROUND, 2048);
        TestDevice.run("com.example.game", 202, IMPORTANCE_BACKGROUND, 4096);
        TestDevice.run("com.example.player", 203, IMPORTANCE_BACKGROUND, 1024);
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.setUsedMemory(75);
        // the list loads at once: the main screen has connected the battery saver before
        BatterySaver.getInstance(app);
        // Runs what connecting the battery saver posted, before the screen is opened.
        ShadowLooper.idleMainLooper();
        Activity host = ChildHost.host();
        screen = ChildHost.open(host, TaskManagerActivity.class, IntentHelper.ACTION_RUUNING_APPS);
        list = (ListView) screen.findViewById(R.id.task_list);

        // header row, then one row per app with its memory
        assertEquals(4, list.getAdapter().getCount());
        // The header row shows the 75 given to setUsedMemory as a percentage.
        assertEquals("75%", text(0, R.id.memory_usage));
        assertEquals("Mail", text(1, R.id.app_name));
        assertEquals(Formater.formatShortFileSize(screen, 2048000), text(1, R.id.memory_usage));

        // kill from the context menu
        Menu menu = contextMenu(3, 0);
        // Row 3 is Player, and item 0 is Close. The running list afterwards lacks Player and keeps
        // the screen's own package and the other two apps.
        assertEquals("Close", menu.getItem(0).getTitle());
        assertEquals("Ignore", menu.getItem(2).getTitle());
        assertEquals(Arrays.asList(screen.getPackageName(), "com.example.mail", "com.example.game"), TestDevice.running());
        // One app row fewer than before: the header plus two apps.
        assertEquals(3, list.getAdapter().getCount());

        // unchecking is kept; speed up kills the checked apps only
        list.performItemClick(null, 1, 1);
        // Clicking row 1 (Mail) unchecks it, and the uncheck is stored in DataManager as well as
        // in the row's TaskInfo.
        assertTrue(DataManager.getInstance(screen).isPackageUncheck("com.example.mail"));
        assertFalse(((TaskInfo) list.getAdapter().getItem(1)).isCheck());
        // Speed up closes only checked apps: Game goes, and Mail stays because it was unchecked.
        screen.findViewById(R.id.speed_up).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(screen.getPackageName(), "com.example.mail"), TestDevice.running());
        // The toast reports the memory freed by closing Game, its 4096 shown as 4096000 bytes.
        assertEquals(screen.getString(R.string.resource_monitor_saving_success_tips,
                Formater.formatFileSize(screen, 4096000)),
                ((TextView) screen.findViewById(R.id.toast_message)).getText().toString());

        // Gives the package manager a launcher activity for Mail, so menu item 1 has an activity
        // to start.
        ResolveInfo mailMain = new ResolveInfo();
        mailMain.activityInfo = new ActivityInfo();
        mailMain.activityInfo.packageName = "com.example.mail";
        mailMain.activityInfo.name = "com.example.mail.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.mail"), mailMain);
        // Item 1 starts Mail's launcher activity.
        contextMenu(1, 1);
        assertEquals("com.example.mail", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
        // Item 3 opens the system app-details screen for Mail, addressed by a package: URI.
        contextMenu(1, 3);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.settings.applications.InstalledAppDetails", detail.getComponent().getClassName());
        assertEquals("package:com.example.mail", detail.getDataString());

        // ignore: gone from the list, which shows its empty row
        contextMenu(1, 2);
        // Item 2, Ignore, stores the package as ignored and removes its row.
        assertTrue(DataManager.getInstance(screen).isPackageIgnored("com.example.mail"));
        // The header plus one row, which is the empty-list message and not an app.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("No running apps to close.", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
    }
}
