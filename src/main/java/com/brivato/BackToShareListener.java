package com.brivato;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * The back key, pressed or released, dismisses the dialog and leaves the screen. Returning true
 * consumes the key; other keys go on to the dialog.
 */
final class BackToShareListener implements DialogInterface.OnKeyListener {
	final RenrenActivity activity;

	BackToShareListener(RenrenActivity activity) {
		this.activity = activity;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return false;
		if (dialog != null)
			dialog.dismiss();
		Intent intent;
		if (activity.fromSource != null && activity.fromSource.equals("setting")) {
			intent = new Intent(activity, WeiboListActivity.class);
		} else {
			intent = new Intent(activity, ShareActivity.class);
		}
		intent.putExtra("from", activity.fromSource);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		return true;
	}
}
