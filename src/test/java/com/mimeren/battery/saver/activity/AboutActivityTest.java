/*
 * Follows AboutActivity into LaunchActivity in two cases. While no package named
 * AboutUtil.PACKAGE_NAME is installed, LaunchActivity shows a download prompt whose button opens
 * AboutUtil.DOWNLOAD_MARKET_URL. Once that package is installed, LaunchActivity finishes and
 * starts the browser's child-activity action. That action carries the main activity tab id and an
 * inner intent for ACTION_MAIN_ACTIVITY.
 */
package com.mimeren.battery.saver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.mimeren.battery.saver.IntentHelper;
import com.mimeren.battery.saver.R;
import com.mimeren.battery.saver.about.AboutUtil;
import com.mimeren.battery.saver.extension.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void launcherOpensTheBrowserTabOrAsksForTheBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // AboutActivity finishes right after handing off to LaunchActivity.
        assertTrue(about.isFinishing());
        Intent launch = shadowOf(about).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());

        // no browser: the download prompt, whose button opens the store page
        LaunchActivity prompt = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        prompt.findViewById(R.id.txt_download_dolphin).performClick();
        assertEquals(AboutUtil.DOWNLOAD_MARKET_URL,
                shadowOf(prompt).getNextStartedActivity().getDataString());

        PackageInfo browser = new PackageInfo();
        browser.packageName = AboutUtil.PACKAGE_NAME;
        browser.versionCode = 120;
        // The package is registered with the shadow package manager at version 120. This is the
        // only change between the two LaunchActivity runs.
        shadowOf(app.getPackageManager()).installPackage(browser);
        // Reusing the same launch intent keeps the two runs comparable.
        LaunchActivity start = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        assertTrue(start.isFinishing());
        Intent tab = shadowOf(start).getNextStartedActivity();
        assertEquals("com.mimeren.browser.action.CHILD_ACTIVITY", tab.getAction());
        assertEquals(IntentHelper.MAIN_ACTIVITY_TAB_ID, tab.getStringExtra("activity_id"));
        assertEquals(IntentHelper.ACTION_MAIN_ACTIVITY,
                ((Intent) tab.getParcelableExtra("child_intent")).getAction());
    }
}
