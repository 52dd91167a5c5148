/*
 * On the exit broadcast, unregisters the activity's exitReceiver so later broadcasts no longer
 * reach it, then finishes the activity.
 */
package com.brivato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RenrenExitReceiver extends BroadcastReceiver {
	final RenrenActivity activity;

	RenrenExitReceiver(RenrenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.unregisterReceiver(activity.exitReceiver);
		activity.finish();
	}
}
