package com.mimeren.battery.saver.extension;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test fixture: the browser tab that hosts a child screen.
 */
final class ChildHost {

    /** Starts the child screen inside a host activity, as a browser tab does, and lets it bind. */
    static <T extends Activity> T open(Activity host, Class<T> screen, String action) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent(action));
        // The parent is set before setup, so the screen already has its host while it is created.
        shadowOf(controller.get()).setParent(host);
        controller.setup();
        // Idling lets the bind and any posted work finish before the screen is returned.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    static Activity host() {
        // A bare activity to serve as the parent of a child screen.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
