/*
 * Builds the Intents and PendingIntents the app uses to open its screens and to reach its
 * background service. A screen is not opened directly: its intent is wrapped as a child of a
 * browser action together with a tab id, so a host activity shows it as a tab. If no activity
 * handles that action, openBatterySaverTab falls back to the add-on about screen. The remaining
 * helpers target BatterySaverService, and the request_service extra selects which job it runs.
 */
package com.mimeren.battery.saver;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mimeren.battery.saver.activity.AppPreference;
import com.mimeren.battery.saver.extension.AddonAboutActivity;
import com.mimeren.track.Tracker;

public class IntentHelper {
    
    public static final String TYPE_HOME = "home";
    public static final String TYPE_NOTIFICATION_BAR = "notification_bar"; 
    
    public static final String ACTION_MAIN_ACTIVITY = "com.mimeren.action.MAIN_ACTIVITY";
    public static final String ACTION_RUUNING_APPS = "com.mimeren.action.RUNNING_APPS";
    public static final String ACTION_MODE_CHOOSE = "com.mimeren.action.MODE_CHOOSE";
    public static final String ACTION_BATTERY_SAVER = "com.mimeren.action.BATTERY_SAVER";
    
    public static final String MAIN_ACTIVITY_TAB_ID = "com.mimeren.MAIN_ACTIVITY"; 
    public static final String RUNNING_APPS_TAB_ID = "com.mimeren.BatterySaver";
    public static final String MODE_CHOOSE_TAB_ID = "com.mimeren.mode.choose";
    
    /**
     * Distinct request codes keep the PendingIntents apart. The update-notification and
     * main-activity intents target the same service with no action. With equal codes they would
     * match, and FLAG_UPDATE_CURRENT would overwrite one's extras with the other's.
     */
    private static final int REQUEST_CODE_MAIN_ACTIVITY = 1;
    private static final int REQUEST_CODE_DEFAULT = 0;
    
    public static PendingIntent  getBrowserNativePendingIntent(Context context, Intent childIntent, String activityId) {
        Intent intent = getBrowserNativeIntent(context, childIntent, activityId);
        return  PendingIntent.getActivity(context, REQUEST_CODE_DEFAULT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    public static Intent getBrowserNativeIntent(Context context, Intent childIntent, String activityId) {
        // The app screen travels as the child_intent extra, and activity_id names the tab it
        // should appear in.
        final Intent intent = new Intent("com.mimeren.browser.action.CHILD_ACTIVITY");
        intent.putExtra("child_intent", childIntent);
        intent.putExtra("activity_id", activityId);
        // Starting an activity from a non-Activity context, such as a service, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        return intent;
    }
    
    public static void startActivityTabInBrowser(Context context, Intent childIntent, String activityId) {
        final Intent intent = getBrowserNativeIntent(context, childIntent, activityId);
        context.startActivity(intent);
    }
    
    public static Intent getMainActivityIntent() {
        return new Intent(ACTION_MAIN_ACTIVITY);
    }
    
    public static void openTaskManagerTab(Context context) {
        Intent childIntent = new Intent(ACTION_RUUNING_APPS);
        startActivityTabInBrowser(context, childIntent, RUNNING_APPS_TAB_ID);
    }
    
    public static void openModeChooseTab(Context context) {
        Intent childIntent = new Intent(ACTION_MODE_CHOOSE);
        startActivityTabInBrowser(context, childIntent, MODE_CHOOSE_TAB_ID);
    }
    
    public static void openBatterySaverTab(Context context, String type) {
        // startActivity throws ActivityNotFoundException when nothing handles the browser action,
        // and the catch below handles that case. The tracking event is sent only after a
        // successful start. A type other than the two constants, including null, sends no event.
        try {
            final Intent childIntent = getMainActivityIntent();
            startActivityTabInBrowser(context, childIntent, MAIN_ACTIVITY_TAB_ID);
            if (TYPE_HOME.equals(type)) {
                Tracker.DefaultTracker.trackEvent("dcopenbrowser", "click", TYPE_HOME);
            } else if (TYPE_NOTIFICATION_BAR.equals(type)) {
                // The recorded label differs from the constant's value: TYPE_NOTIFICATION_BAR is
                // tracked as notificationbar.
                Tracker.DefaultTracker.trackEvent("dcopenbrowser", "click", "notificationbar");
            }
        } catch (ActivityNotFoundException e) {
            // Fallback to the add-on about screen, with the same new-task rule as
            // getBrowserNativeIntent. No tracking event is sent on this path.
            Intent intent = new Intent(context, AddonAboutActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
    
    public static PendingIntent getUpdateBatteryNotificationPendingIntent(Context context) {
        Intent intent = new Intent(context, BatterySaverService.class);
        // request_service tells BatterySaverService which job to run. Every service intent built
        // in this class sets it.
        intent.putExtra("request_service", BatterySaverService.SERVICE_UPDATE_NOTIFICATION);
        return PendingIntent.getService(context, REQUEST_CODE_DEFAULT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    public static PendingIntent getMainActivityPendingIntent(Context context, String type, int id) {
        Intent intent = new Intent(context, BatterySaverService.class);
        intent.putExtra("request_service", BatterySaverService.SERVICE_ENTER_MAIN_ACTIVITY);
        if (!TextUtils.isEmpty(type)) {
            intent.putExtra("type", type);
        }
        intent.putExtra("mesasge_id", id);
        // These two calls run when the PendingIntent is built, not when it is tapped. Merely
        // creating it clears the badge and cancels all notifications.
        AppPreference.getInstance(context).clearBadgeNum();
        NotificationCenter.getInstance().cancelAllNotification();
        
        return PendingIntent.getService(context, REQUEST_CODE_MAIN_ACTIVITY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    public static void requestTrackService(Context context, String category, String action, String label) {
        final Intent intent = new Intent(context, BatterySaverService.class);
        
        // Nulls become empty strings, so the service always receives all three extras as non-null
        // strings. For example, a null label is sent as "".
        category = category == null ? "" : category;
        action = action == null ? "" : action;
        label = label == null ? "" : label;
        
        intent.putExtra("request_service", BatterySaverService.SERVICE_TRACK);
        intent.putExtra("category", category);
        intent.putExtra("action", action);
        intent.putExtra("label", label);
        
        // The tracking itself runs in BatterySaverService, not in the caller.
        context.startService(intent);
    }
    
    public static void requestTrackActiveService(Context context) {
        final Intent intent = new Intent(context, BatterySaverService.class);
        intent.putExtra("request_service", BatterySaverService.SERVICE_TRACK_ACTIVE);
        
        context.startService(intent);
    }
}
