/*
 * Handler for SelectModeActivity that does nothing with messages beyond what the base Handler
 * does.
 */
package com.brivato;

import android.os.Handler;
import android.os.Message;

final class SelectModeHandler extends Handler {
	final SelectModeActivity activity;

	SelectModeHandler(SelectModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
