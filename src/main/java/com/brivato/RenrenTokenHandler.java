package com.brivato;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes the login once the session response has arrived, then moves on to the next screen.
 */
final class RenrenTokenHandler extends Handler {
	final RenrenActivity activity;

	RenrenTokenHandler(RenrenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			// The "renren_token" field is itself a JSON string, so it is parsed a second time.
			JSONObject obj = new JSONObject(new JSONObject(activity.sessionResponse)
					.getString("renren_token"));
			activity.sessionKey = obj.getString("session_key");
			activity.sessionSecret = obj.getString("session_secret");
			activity.expiresIn = obj.getLong("expires_in");
			activity.authorizeTime = System.currentTimeMillis();
			activity.saveSession();
			Intent intent = null;
			if (activity.fromSource != null) {
				if (activity.fromSource.equals("setting")) {
					intent = new Intent(activity, WeiboListActivity.class);
				} else {
					intent = new Intent(activity, SendActivity.class);
					intent.putExtra("from", activity.fromSource);
					intent.putExtra("platform", "renren");
				}
			}
			activity.startActivity(intent);
			activity.finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.handleMessage(msg);
	}
}
