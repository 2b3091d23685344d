package com.mimeren.messages;

import android.app.Activity;
import android.os.Bundle;

import com.task.killer.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the command named by the extras "command_action" and "command_value" (its JSON) with
 * itself as the Context, so a Dialog has an Activity to show in, and finishes when it completes.
 */
public class DialogActivity extends Activity implements Command.OnCompletedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getIntent().getStringExtra("command_action");
		String value = getIntent().getStringExtra("command_value");
		Command command;
		try {
			// A value that is not valid JSON ends here, and the activity finishes with nothing
			// shown.
			command = Command.parse(action, new JSONObject(value));
		} catch (JSONException e) {
			Log.w("DialogActivity", e);
			finish();
			return;
		}
		// Set before execute, so a command that completes at once still finishes the activity. One
		// that never completes leaves it open.
		command.setCompletedListener(this);
		command.execute(this);
	}

	@Override
	public void onCompleted() {
		finish();
	}
}
