package com.mimeren.battery.saver.activity;

/**
 * This class defines some constants for Dolphin Browser's addon.
 */
public class DolphinBrowser {
	// Send this intent to open addon's child activity (in Dolphin Browser)
    public static final String ACTION_CHILD_ACTIVITY = "com.mimeren.browser.action.CHILD_ACTIVITY";
    public static final String EXTRA_APPLICATION_ID = "com.android.browser.application_id";
    /**
     * DolphinAddonService puts the wrapped intent under this literal key, so the two strings must
     * stay equal.
     */
    public static final String EXTRA_CHILD_INTENT = "child_intent";
    /**      
     * ID of addon's activity. 
     */
    public static final String EXTRA_ACTIVITY_ID = "activity_id";
    /** 
     * Whether to open the activity in a new tab. 
     */
    public static final String EXTRA_NEW_TAB= "new_tab";
}
