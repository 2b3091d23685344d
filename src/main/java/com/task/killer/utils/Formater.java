/*
 * Passes byte sizes to Android's Formatter and builds short labels for fractional hours,
 * milliseconds and transfer rates.
 */
package com.task.killer.utils;

import android.content.Context;
import android.text.format.Formatter;

public class Formater {
	public static String formatFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	public static String formatShortFileSize(Context context, long size) {
		return Formatter.formatShortFileSize(context, size);
	}
	
	/**
	 * Takes hours as a fraction and truncates the minutes, so 2.5 gives "2h 30mins" and 0.25 gives
	 * "15mins".
	 */
	public static String formatTime(float time){
		int hours = (int) time;
		int minutes = (int) ((time - hours) * 60);
		
		String result = "";
		if(hours != 0 ){
			result = hours + "h ";
		}
		
		return result + minutes + "mins";
	}
	
	public static String formatSeconds(int mSec){
		int seconds = mSec / 1000;
		return seconds + "s";
	}
	
	/**
	 * Rates up to 900 stay in whole bytes. Larger ones are divided by 1024, so 1536 gives
	 * "1.50KB/s".
	 */
	public static String formatRate(float rate){
		String res ;
		if(rate <= 900f){
			res = String.format("%.0fB/s", rate);
		}else{
			res = String.format("%.2fKB/s", rate/1024);
		}
		return res;
	}
}
