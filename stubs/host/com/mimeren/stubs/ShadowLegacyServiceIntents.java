/*
 * Stand-in for Android's rule on implicit service intents, which Robolectric does not follow: an
 * app that targets an SDK below 21 (this one targets 10) may start and bind services by action.
 * Robolectric refuses every implicit service intent; this shadow lets them through for such apps.
 */
package com.mimeren.stubs;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowLegacyServiceIntents extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
