package com.mimeren.battery.saver.extension;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.mimeren.battery.saver.BatterySaverService;
import com.mimeren.battery.saver.IntentHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test fixture: the browser tab that hosts a child screen, and the battery saver service the
 * screen binds.
 */
final class ChildHost {

    /** Hands the real service's binder to the screens' bind of the battery saver action. */
    static void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(IntentHelper.ACTION_BATTERY_SAVER).setPackage(app.getPackageName());
        BatterySaverService service = Robolectric.buildService(BatterySaverService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BatterySaverService.class), service.onBind(bind));
    }

    /** Starts the child screen inside a host activity, as a browser tab does, and lets it bind. */
    static <T extends Activity> T open(Activity host, Class<T> screen, String action) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent(action));
        shadowOf(controller.get()).setParent(host);
        controller.setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
