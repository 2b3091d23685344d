package com.mimeren.browser.addons;

import android.app.Activity;
import android.os.Bundle;

/**
 * The about entry of an add-on: on create it hands over to the add-on's own about screen and
 * finishes.
 */
public abstract class AboutActivity extends Activity {

    /**
     * The browser puts this extra on the intent when it opens an add-on's about page.
     */
    public static final String EXTRA_ADDON_VERSION = "addon_version";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onStartCustomAboutActivity();
        // Finishes at once, so this entry never stays on the back stack.
        finish();
    }

    /**
     * Must start the add-on's own about screen; it runs before finish.
     */
    protected abstract void onStartCustomAboutActivity();

    protected boolean isLaunchedByDolphinBrowser() {
        // True for any value of the extra, as long as it is present.
        return getIntent().hasExtra(EXTRA_ADDON_VERSION);
    }
}
