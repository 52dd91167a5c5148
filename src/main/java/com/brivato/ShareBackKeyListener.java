package com.brivato;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

final class ShareBackKeyListener implements DialogInterface.OnKeyListener {
	final SendActivity activity;

	ShareBackKeyListener(SendActivity activity) {
		this.activity = activity;
	}

	/**
	 * A back key event dismisses the dialog and returns to the share screen with fromType.
	 * Returning true consumes it; other keys go on to the dialog.
	 */
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return false;
		dialog.dismiss();
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("from", activity.fromType);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		return true;
	}
}
