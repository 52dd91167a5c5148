package com.brivato;

import android.os.Handler;
import android.os.Message;

final class GuideHandler extends Handler {
	final GuideActivity activity;

	GuideHandler(GuideActivity activity) {
		this.activity = activity;
	}

	/**
	 * The skin report is done; nothing more to show.
	 */
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
