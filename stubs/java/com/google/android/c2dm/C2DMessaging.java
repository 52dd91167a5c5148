// Stand-in for the C2DM client library's registration call: sends the REGISTER request to the push
// service's package. No push service runs here, so nothing answers it.
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class C2DMessaging {

	public static void register(Context context, String senderId) {
		Intent register = new Intent("com.google.android.c2dm.intent.REGISTER");
		register.setPackage("com.google.android.gsf");
		register.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		register.putExtra("sender", senderId);
		context.startService(register);
	}
}
