/*
 * Shuts the app down from a dialog button. It dismisses the dialog and broadcasts the exit action
 * so that registered receivers can finish their screens, then ends the app in a way that depends
 * on the API level.
 */
package com.brivato;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.brivato.uncaughtexception.CrashHandler;

final class ExitAppListener implements android.content.DialogInterface.OnClickListener {
	final SelectModeActivity activity;

	ExitAppListener(SelectModeActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.sendBroadcast(new Intent(activity.getString(R.string.exit_action)));
		ActivityManager mActivityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		// On API 8 or higher, it opens the home screen, finishes each non-null activity in
		// CrashHandler.activities, and ends the process. Below API 8, it calls restartPackage on
		// its own package.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(startMain);
			for (int i = 0; i < CrashHandler.activities.size(); i++) {
				if (CrashHandler.activities.get(i) != null) {
					CrashHandler.activities.get(i).finish();
				}
			}
			System.exit(0);
		} else {
			mActivityManager.restartPackage(activity.getPackageName());
		}
	}
}
