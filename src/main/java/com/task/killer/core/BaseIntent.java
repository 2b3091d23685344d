/*
 * Holds the custom broadcast action that makes open activities refresh their memory display.
 */
package com.task.killer.core;

public class BaseIntent {
	public static final String ACTION_REFRESH_MEMORY = "action.intent.REFRESH_MEMORY";
}
