/*
 * Shows the add-on's version on the about layout unless LaunchActivity's download prompt takes the
 * screen, and offers a menu item that opens SettingActivity.
 */
package com.mimeren.battery.saver.extension;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.mimeren.battery.saver.R;

/**
 * The add-on's about page; its menu opens the settings.
 */
public class AddonAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the prompt is shown it has already set its own content view, so returning here
		// keeps the about layout from replacing it.
		if (LaunchActivity.showDownloadIfNeeded(this)) {
			return;
		}
		setContentView(R.layout.about_show);
		// Stays empty if the package lookup fails, and the title still shows with an empty
		// version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.title)).setText(getString(R.string.about_version, version));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.aboutmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, SettingActivity.class));
			return true;
		}
		// Other items go to the Activity default.
		return super.onOptionsItemSelected(item);
	}
}
