package com.brivato;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The exit broadcast: unregisters and finishes the screen (the album and the filter screens). */
final class ScreenExitReceiver extends BroadcastReceiver {
	final Activity activity;

	ScreenExitReceiver(Activity screen) {
		activity = screen;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.unregisterReceiver(this);
		activity.finish();
	}
}
