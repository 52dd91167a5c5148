/*
 * Dialog button listener that dismisses the dialog and opens the store listing for com.brivato
 * through a market: URI. The current activity stays open.
 */
package com.brivato;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketRateListener implements android.content.DialogInterface.OnClickListener {
	final SelectModeActivity activity;

	MarketRateListener(SelectModeActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Uri uri = Uri.parse("market://details?id=com.brivato");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
