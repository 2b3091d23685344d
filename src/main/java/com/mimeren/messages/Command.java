/*
 * Turns an action name plus a JSON value into a runnable command that opens a dialog, a URL, an
 * app launch, or holds notification data. parse picks the subclass by a case-insensitive match on
 * the name, and any other name maps to one shared no-op command. Each execute ends by calling
 * onCompleted, which notifies the listener given to setCompletedListener. Dialog waits until the
 * dialog is dismissed before it notifies. Dialog buttons and notification actions carry nested
 * commands built by the same parse, so one message can chain into further commands. Fields are
 * read with opt* calls, so a missing key gives a default value instead of an exception.
 */
package com.mimeren.messages;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.task.killer.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Command {

	public interface OnCompletedListener {
		public void onCompleted();
	}

	private static final String LOGTAG = Command.class.getSimpleName();
	private static final String ACTION_POPUP = "Popup";
	private static final String ACTION_DIALOG = "Dialog";
	private static final String ACTION_OPENURL = "OpenURL";
	private static final String ACTION_LAUNCH = "Launch";
	private static final String ACTION_NOTIFICATION = "Notification";
	/**
	 * One instance serves every unknown action, and buildCommandIntent tests for it by identity.
	 * Calling setCompletedListener on it replaces the listener for every caller that received it.
	 */
	private static final Command NONE = new Empty("");

	/**
	 * A null or unrecognized action matches none of the names and returns NONE. For example,
	 * "openurl" builds an OpenUrl. The known subclasses read fields from commandValue in their
	 * constructors, so commandValue must not be null for a known action.
	 */
	public static Command parse(String commandAction, JSONObject commandValue) {
		if (ACTION_POPUP.equalsIgnoreCase(commandAction)) {
			return new Popup(commandAction, commandValue);
		} else if (ACTION_DIALOG.equalsIgnoreCase(commandAction)) {
			return new Dialog(commandAction, commandValue);
		} else if (ACTION_OPENURL.equalsIgnoreCase(commandAction)) {
			return new OpenUrl(commandAction, commandValue);
		} else if (ACTION_LAUNCH.equalsIgnoreCase(commandAction)) {
			return new Launch(commandAction, commandValue);
		} else if (ACTION_NOTIFICATION.equalsIgnoreCase(commandAction)) {
			return new Notification(commandAction, commandValue);
		} else {
			return NONE;
		}
	}

	private final String mAction;
	private final JSONObject mValue;
	private OnCompletedListener mCompletedListener;

	public Command(String action, JSONObject value) {
		mAction = action;
		mValue = value;
	}

	public String getAction() {
		return mAction;
	}

	public JSONObject getValue() {
		return mValue;
	}

	/**
	 * Only Empty is built with a null value, and for a null value this returns an empty string
	 * instead of calling toString on null.
	 */
	public String getValueString() {
		return mValue != null ? mValue.toString() : "";
	}

	public void setCompletedListener(OnCompletedListener l) {
		this.mCompletedListener = l;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	protected final void onCompleted() {
		if (mCompletedListener != null) {
			mCompletedListener.onCompleted();
		}
	}

	public abstract void execute(Context context);

	/**
	 * Runs the button's nested command with the dialog's context. The outer Dialog reports
	 * completion separately, through its dismiss listener.
	 */
	private static class ButtonClickListener implements
			DialogInterface.OnClickListener {

		private final Context mContext;
		private final Button mButton;

		ButtonClickListener(Context context, Button button) {
			mContext = context;
			mButton = button;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mButton.getCommand().execute(mContext);
		}
	}

	private static class Button {
		private final String mText;
		private final Command mCommand;

		/**
		 * A button with no "action" key parses to NONE, so clicking it only closes the dialog.
		 * Each element of the buttons array must be a JSON object, because this constructor reads
		 * from it directly.
		 */
		Button(JSONObject value) {
			mText = value.optString("text");
			String action = value.optString("action");
			JSONObject buttonValue = value.optJSONObject("value");
			mCommand = Command.parse(action, buttonValue);
		}

		public String getText() {
			return mText;
		}

		public Command getCommand() {
			return mCommand;
		}
	}

	private static class Popup extends Command {

		private final String mValue;

		Popup(String action, JSONObject value) {
			super(action, value);
			// Keeps the full JSON as a string so it can travel as an Intent extra.
			mValue = value.toString();
		}

		@Override
		public void execute(Context context) {
			try {
				// Hands the same JSON to DialogActivity, tagged with the Dialog action. NEW_TASK
				// is needed when the context is not an Activity. Completion fires right after the
				// start request, not when anything closes.
				Intent intent = new Intent(context, DialogActivity.class);
				intent.putExtra("command_action", Command.ACTION_DIALOG);
				intent.putExtra("command_value", mValue);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			onCompleted();
		}
	}

	private static class Dialog extends Command {
		private final String mTitle;
		private final String mMessage;
		private final boolean mCancelable;
		private Button[] mButtonCommands;

		Dialog(String action, JSONObject value) {
			super(action, value);
			mTitle = value.optString("title");
			mMessage = value.optString("description");
			// A dialog can be cancelled unless the JSON sets "cancelable" to false.
			mCancelable = value.optBoolean("cancelable", true);
			JSONArray buttons = value.optJSONArray("buttons");
			if (buttons != null) {
				Button[] buttonCommands = new Button[buttons.length()];
				for (int i = 0; i < buttonCommands.length; ++i) {
					JSONObject button = buttons.optJSONObject(i);
					buttonCommands[i] = new Button(button);
				}
				mButtonCommands = buttonCommands;
			} else {
				mButtonCommands = new Button[0];
			}
		}

		@Override
		public void execute(Context context) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(mTitle);
			builder.setMessage(mMessage);
			builder.setCancelable(mCancelable);
			Button[] cmds = mButtonCommands;
			// At most three buttons; each case falls through to the next
			switch (Math.min(cmds.length, 3)) {

			case 3:
				Button cmd = cmds[2];
				builder.setNegativeButton(cmd.getText(),
						new ButtonClickListener(context, cmd));
			case 2:
				cmd = cmds[1];
				builder.setNeutralButton(cmd.getText(),
						new ButtonClickListener(context, cmd));
			case 1:
				cmd = cmds[0];
				builder.setPositiveButton(cmd.getText(),
						new ButtonClickListener(context, cmd));
			}
			try {
				AlertDialog dialog = builder.create();
				// Dismissal happens on any button press or on a cancel, so onCompleted runs once
				// the dialog is gone. If create or show throws, the catch block reports completion
				// instead.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						onCompleted();
					}
				});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				onCompleted();
			}
		}
	}

	private static class Empty extends Command {
		Empty(String action) {
			super(action, null);
		}

		@Override
		public void execute(Context context) {
			onCompleted();
		}
	}

	private static class OpenUrl extends Command {

		private final String mUrl;

		OpenUrl(String action, JSONObject value) {
			super(action, value);
			mUrl = value.optString("url");
		}

		@Override
		public void execute(Context context) {
			String url = mUrl;
			// An empty or missing URL skips the launch, but completion is still reported.
			if (!TextUtils.isEmpty(url)) {
				Uri uri = null;
				try {
					uri = Uri.parse(url);
				} catch (Exception e) {
				}
				if (uri != null) {
					// The first attempt is limited to this app's own package and asks for a new
					// tab. If that start fails, the package restriction is cleared and any app may
					// handle the URL. If that also fails, the failure is only logged.
					String packageName = context.getPackageName();
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.putExtra("new_tab", true);
					intent.putExtra("com.android.browser.application_id",
							packageName);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setPackage(packageName);
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						Log.w(LOGTAG, "Dolphin can't handle url: " + url);
						intent.setPackage(null);
						try {
							context.startActivity(intent);
						} catch (Exception e2) {
							Log.w(LOGTAG, "No application can handle url: "
									+ url);
						}
					}
				}
			}
			onCompleted();
		}
	}

	private static class Launch extends Command {

		Launch(String action, JSONObject value) {
			super(action, value);
		}

		@Override
		public void execute(Context context) {
			try {
				String packageName = context.getPackageName();
				// getLaunchIntentForPackage returns null when the package has no launch activity.
				// The resulting exception from addFlags is caught, and completion is still
				// reported.
				Intent intent = context.getPackageManager()
						.getLaunchIntentForPackage(packageName);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			onCompleted();
		}
	}

	public static class Notification extends Command {

		private final String mTitle;
		private final String mDescription;
		private final boolean mClearable;
		private final Command mClickCommand;
		private final Command mDeleteCommand;

		Notification(String action, JSONObject value) {
			super(action, value);
			mTitle = value.optString("title");
			mDescription = value.optString("description");
			// The notification can be cleared unless "clearable" is false. A missing click or
			// delete action parses to NONE.
			mClearable = value.optBoolean("clearable", true);
			mClickCommand = Command.parse(
					value.optString("clickAction"),
					value.optJSONObject("clickValue"));
			mDeleteCommand = Command.parse(value.optString("deleteAction"),
					value.optJSONObject("deleteValue"));
		}

		public String getTitle() {
			return mTitle;
		}

		public String getDescription() {
			return mDescription;
		}

		public Command getCommand() {
			return mClickCommand;
		}

		/**
		 * Returns null for NONE. Otherwise it returns a PendingIntent that opens DialogActivity
		 * with the command's action and JSON. Every such intent uses request code 0 and the same
		 * component, and extras do not count when PendingIntents are matched, so
		 * FLAG_UPDATE_CURRENT makes them share one PendingIntent whose extras are replaced by the
		 * latest call.
		 */
		private PendingIntent buildCommandIntent(Context context,
				Command command) {
			PendingIntent pIntent = null;
			if (command != Command.NONE) {
				Intent intent = new Intent(context, DialogActivity.class);
				intent.putExtra("command_action", command.getAction());
				intent.putExtra("command_value", command.getValueString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			return pIntent;
		}

		@Override
		public void execute(Context context) {
			// Only reports completion. The title, description and click command are read through
			// the getters.
			onCompleted();
		}
	}
}
