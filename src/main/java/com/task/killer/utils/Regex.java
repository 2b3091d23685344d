/*
 * Exposes Android's built-in web URL pattern from the app's own utility class.
 */
package com.task.killer.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

public class Regex {
	public static final Pattern WEB_URL_PATTERN = Patterns.WEB_URL;
}
