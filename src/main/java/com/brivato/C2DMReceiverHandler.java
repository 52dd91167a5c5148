package com.brivato;

import android.os.Handler;
import android.os.Message;

final class C2DMReceiverHandler extends Handler {
	final C2DMReceiver receiver;

	C2DMReceiverHandler(C2DMReceiver receiver) {
		this.receiver = receiver;
	}

	/**
	 * Message 0 tells that the device report has returned; nothing more is done with it.
	 */
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
