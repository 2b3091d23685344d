package com.task.killer;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.mimeren.stubs.ShadowMemoryActivityManager;
import com.mimeren.stubs.ShadowUidTrafficStats;
import com.task.killer.database.DataManager;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.model.TaskInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowMemoryActivityManager.class, ShadowUidTrafficStats.class })
public class TaskManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestDevice.newProcess();
        TestDevice.install("com.example.mail", "Mail", 0, true);
        TestDevice.install("com.example.game", "Game", 0, true);
        TestDevice.install("com.example.player", "Player", 0, true);
        TestDevice.install("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM, true);
        TestDevice.run("com.example.mail", 201, IMPORTANCE_BACKGROUND, 2048);
        TestDevice.run("com.example.game", 202, IMPORTANCE_BACKGROUND, 4096);
        TestDevice.run("com.example.player", 203, IMPORTANCE_FOREGROUND, 1024);
        TestDevice.run("com.example.settings", 204, IMPORTANCE_BACKGROUND, 512);
        TestDevice.run("com.example.daemon", 205, IMPORTANCE_BACKGROUND, 256);
    }

    private static List<String> names(List<TaskInfo> tasks) {
        List<String> names = new ArrayList<String>();
        for (TaskInfo task : tasks) {
            names.add(task.getProcessName());
        }
        return names;
    }

    @Test
    public void runningAppsCarryTitleIconMemoryAndReceiveRate() {
        DataManager.getInstance(app).addIgnorePackage("com.example.game");
        ShadowUidTrafficStats.setUidRxRate(10201, 4000);

        List<TaskInfo> tasks = TaskManager.getInstance().getRunningApps();

        // medium level: launcher apps, system ones too; not this app, the daemon or ignored apps
        assertEquals(Arrays.asList("com.example.mail", "com.example.player", "com.example.settings"), names(tasks));
        TaskInfo mail = tasks.get(0);
        assertEquals("Mail", mail.getTitle());
        assertNotNull(mail.getIcon());
        assertEquals(2048 * 1000L, mail.getMemoryUsage());
        assertTrue(mail.isCheck());
        assertTrue(mail.getRxRate() > 0);
        assertEquals(0f, tasks.get(1).getRxRate(), 0f);
    }

    @Test
    public void securityLevelAndServiceFrontSettingPickTheApps() {
        ConfigureManager config = ConfigureManager.getInstance(app);
        config.setSecurityLevel(0);
        assertEquals(Arrays.asList("com.example.mail", "com.example.game", "com.example.player"),
                names(TaskManager.getInstance().getRunningApps()));
        config.setSecurityLevel(2);
        config.setIgnoreServiceFrontApp(true);
        assertEquals(Arrays.asList("com.example.mail", "com.example.game", "com.example.settings", "com.example.daemon"),
                names(TaskManager.getInstance().getRunningApps()));
    }

    @Test
    public void uncheckIsKeptForTheNextList() {
        DataManager.getInstance(app).addUnCheckList("com.example.game");
        List<TaskInfo> tasks = TaskManager.getInstance().getRunningApps();
        assertFalse(tasks.get(1).isCheck());
        assertTrue(tasks.get(0).isCheck());

        DataManager.getInstance(app).deleteUncheckList("com.example.game");
        assertTrue(TaskManager.getInstance().getRunningApps().get(1).isCheck());
    }

    @Test
    public void killsReachTheActivityManagerForEachPackage() {
        TaskManager manager = TaskManager.getInstance();
        List<TaskInfo> tasks = manager.getRunningApps();
        manager.killApp(tasks.get(0));
        assertFalse(TestDevice.running().contains("com.example.mail"));

        manager.killApps(tasks.subList(1, 3));
        assertEquals(Arrays.asList(app.getPackageName(), "com.example.settings", "com.example.daemon"),
                TestDevice.running());

        manager.killRunningApps();
        assertEquals(Arrays.asList(app.getPackageName(), "com.example.daemon"), TestDevice.running());
    }
}
