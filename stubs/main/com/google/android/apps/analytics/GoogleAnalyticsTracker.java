package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's tracker, which no registry serves here. It only lets
 * the app's start-up run: it records nothing and sends nothing.
 */
public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker sInstance;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsTracker();
		}
		return sInstance;
	}

	/**
	 * Empty here; the real tracker starts a tracking session.
	 */
	public void start(String accountId, Context context) {
	}
}
