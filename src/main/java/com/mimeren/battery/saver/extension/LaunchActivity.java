package com.mimeren.battery.saver.extension;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mimeren.battery.saver.IntentHelper;
import com.mimeren.battery.saver.R;
import com.mimeren.battery.saver.about.AboutUtil;

/**
 * The stand-alone start: opens the battery saver in the browser, or asks for the browser when it
 * is missing or too old.
 */
public class LaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finish only after handing over; while the prompt shows, the activity stays for the
		// download tap.
		if (!showDownloadIfNeeded(this)) {
			IntentHelper.openBatterySaverTab(this, IntentHelper.TYPE_HOME);
			finish();
		}
	}

	/**
	 * Shows the download prompt when the browser is missing or too old.
	 * @return whether the prompt is shown
	 */
	static boolean showDownloadIfNeeded(Activity activity) {
		// Shared with AddonAboutActivity, which skips its own setup when this returns true.
		final AboutUtil aboutUtil = AboutUtil.getInstance(activity);
		aboutUtil.isBrowserInstalled(activity);
		if (!aboutUtil.ifNeedUpdateOrDownload()) {
			return false;
		}
		activity.setContentView(R.layout.about_download);
		activity.findViewById(R.id.txt_download_dolphin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aboutUtil.downloadTunnyBrowser();
			}
		});
		return true;
	}
}
