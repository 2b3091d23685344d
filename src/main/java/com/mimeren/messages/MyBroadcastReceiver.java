package com.mimeren.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.task.killer.utils.Log;

/**
 * Starts the message service for any broadcast it receives, with the default delay.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MyBroadcastReceiver", "Receive intent " + intent.getAction());
		PushNotificationManager.start(context);
	}

}
