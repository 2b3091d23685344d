/*
 * Overrides the add-on base class's about hook to open AddonAboutActivity when the host browser
 * launched it, and LaunchActivity otherwise.
 */
package com.mimeren.battery.saver.activity;

import android.content.Intent;

import com.mimeren.battery.saver.extension.AddonAboutActivity;
import com.mimeren.battery.saver.extension.LaunchActivity;

public class AboutActivity extends com.mimeren.browser.addons.AboutActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();
    @Override
    protected void onStartCustomAboutActivity() {
        if (isLaunchedByDolphinBrowser()) {
            startActivity(new Intent(this, AddonAboutActivity.class));
        } else {
            startActivity(new Intent(this, LaunchActivity.class));
        }
    }

}
