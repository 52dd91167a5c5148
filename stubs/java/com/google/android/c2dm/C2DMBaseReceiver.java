// Stand-in for the C2DM client library's base service: hands registration and message intents to the
// subclass on the calling thread.
package com.google.android.c2dm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class C2DMBaseReceiver extends Service {

	public C2DMBaseReceiver(String senderId) {
	}

	public abstract void onRegistered(String registrationId);

	public abstract void onUnregistered();

	public abstract void updateUI(Context context);

	protected abstract void onMessage(Intent intent);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// In this stub, a REGISTRATION reply that carries only an error extra calls nothing,
		// whereas the C2DM library's base class calls onError.
		if (intent != null && "com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			if (intent.getStringExtra("registration_id") != null) {
				onRegistered(intent.getStringExtra("registration_id"));
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered();
			}
		} else if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			onMessage(intent);
			updateUI(this);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
