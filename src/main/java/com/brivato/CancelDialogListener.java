/*
 * Dialog button listener that dismisses the dialog it was clicked in, whichever button was
 * pressed.
 */
package com.brivato;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final SelectModeActivity activity;

	CancelDialogListener(SelectModeActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
