package com.brivato;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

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
			// 1: the session request failed, so there is no response to read.
			if (msg.what != 0) {
				throw new JSONException("no session response");
			}
			// The "renren_token" field is itself a JSON string, so it is parsed a second time.
			JSONObject obj = new JSONObject(new JSONObject(activity.sessionResponse)
					.getString("renren_token"));
			activity.sessionKey = obj.getString("session_key");
			activity.sessionSecret = obj.getString("session_secret");
			activity.expiresIn = obj.getLong("expires_in");
			activity.authorizeTime = System.currentTimeMillis();
			activity.saveSession();
			Intent intent = null;
			// Opened without a source, the login goes on to the send screen.
			if ("setting".equals(activity.fromSource)) {
				intent = new Intent(activity, WeiboListActivity.class);
			} else {
				intent = new Intent(activity, SendActivity.class);
				intent.putExtra("from", activity.fromSource);
				intent.putExtra("platform", "renren");
			}
			activity.startActivity(intent);
			activity.finish();
		} catch (JSONException e) {
			// A failed or malformed session reply is reported, as a failed login page is.
			e.printStackTrace();
			if (activity.loadingDialog != null)
				activity.loadingDialog.dismiss();
			Toast.makeText(activity, activity.getString(R.string.renren_error), Toast.LENGTH_SHORT).show();
		}
		super.handleMessage(msg);
	}
}
