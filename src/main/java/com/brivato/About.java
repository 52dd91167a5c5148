/*
 * Shows the about screen: the app's name followed by the installed versionName from the package
 * manager. If that lookup fails, the version stays empty, so only the name and a space show.
 */
package com.brivato;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.brivato.uncaughtexception.CrashHandler;

/**
 * The about screen: the app's name and version.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title request has to come before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		CrashHandler.activities.add(this);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.aboutText)).setText(getString(R.string.app_name) + " " + version);
	}
}
