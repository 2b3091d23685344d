/*
 * With the browser package installed at version 130, an AboutActivity started with
 * ADDON_ABOUT_INTENT_KEY goes straight to AddonAboutActivity rather than LaunchActivity. That
 * screen's title reads "Version 1.0", and its settings menu item starts SettingActivity.
 */
package com.mimeren.battery.saver.extension;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.mimeren.battery.saver.R;
import com.mimeren.battery.saver.about.AboutUtil;
import com.mimeren.battery.saver.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddonAboutActivityTest {

    @Test
    public void browserOpensTheAboutPageWhoseMenuOpensSettings() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = AboutUtil.PACKAGE_NAME;
        browser.versionCode = 130;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
        // Only the presence of this extra separates this start from the plain launcher start.
        Intent fromBrowser = new Intent().putExtra(AboutUtil.ADDON_ABOUT_INTENT_KEY, "1");
        AboutActivity entry = Robolectric.buildActivity(AboutActivity.class, fromBrowser).setup().get();
        Intent open = shadowOf(entry).getNextStartedActivity();
        assertEquals(AddonAboutActivity.class.getName(), open.getComponent().getClassName());

        // The intent AboutActivity produced is fed back in, just as the system would deliver it.
        AddonAboutActivity about = Robolectric.buildActivity(AddonAboutActivity.class, open).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.title)).getText().toString());
        shadowOf(about).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
