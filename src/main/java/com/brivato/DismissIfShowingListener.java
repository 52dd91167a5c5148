/*
 * Dialog button listener that dismisses the dialog whichever button was clicked, and does nothing
 * when given a null dialog.
 */
package com.brivato;

import android.content.DialogInterface;

final class DismissIfShowingListener implements
		android.content.DialogInterface.OnClickListener {
	final SelectModeActivity activity;

	DismissIfShowingListener(SelectModeActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if (dialog != null)
			dialog.dismiss();
	}
}
