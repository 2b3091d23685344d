/*
 * The start of the stand-in host browser (see BrowserHost), run under Robolectric:
 *   mvn test -Dtest=HostBrowser -Dsurefire.failIfNoSpecifiedTests=false [-Dpage=<url>]
 * The app starts at its launcher (AboutActivity, LaunchActivity, which opens the companion's main
 * screen in the browser), the browser connects to the add-on, opens the page (default: a page of
 * a host that the reputation stand-in rates), clicks the add-on bar and shows the main screen.
 * Texts are printed, screenshots go to target/host/. Not a test: its name keeps it out of mvn test.
 */
package com.mimeren.stubs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.mimeren.battery.saver.activity.AboutActivity;
import com.task.killer.manage.SystemManager;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMemoryActivityManager.class)
public class HostBrowser {

    @BeforeClass
    public static void servers() throws Exception {
        WotServer wot = BrowserHost.startServers();
        wot.rate("www.example.org", 93, 40, 91, 38, 94, 35, 90, 30);
        wot.rate("unsafe.example.net", 12, 20, 25, 18, 8, 15, 30, 12);
    }

    @Test
    public void run() throws Exception {
        String page = System.getProperty("page", "http://www.example.org/");
        BrowserHost host = new BrowserHost();
        host.shots = new File("target/host");
        // the device: the battery at 57% on battery power, 40% of the memory in use
        host.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = SystemManager.getInstance(host.app).getTotalMemory();
        memory.availMem = memory.totalMem * 6 / 10;
        Shadows.shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        BrowserHost.print("browser " + BrowserHost.PACKAGE + " " + BrowserHost.VERSION_CODE + " installed; start the app's launcher");
        host.run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(host.app, AboutActivity.class), null);
        host.connect();
        host.open(page);
        host.clickAddonBar();
    }
}
