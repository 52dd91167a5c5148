package com.brivato;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class MarketOpenListener implements android.content.DialogInterface.OnClickListener {
	final SelectModeActivity activity;

	MarketOpenListener(SelectModeActivity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the store listing for com.brivato and finishes only if that works. Without a store app
	 * it shows a toast, and the activity stays open.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		try {
			Intent openMarket = new Intent(Intent.ACTION_VIEW);
			openMarket.setData(Uri.parse("market://details?id=com.brivato"));
			activity.startActivity(openMarket);
			activity.finish();
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(activity, activity.getString(R.string.no_market), Toast.LENGTH_SHORT).show();
		}
	}
}
