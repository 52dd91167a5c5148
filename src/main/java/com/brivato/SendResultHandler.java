/*
 * Reports the outcome of a send on the thread that owns this handler. msg.what chooses how to read
 * it: 0 reads kaixinResult, 1 is a fixed success, 2 and 3 parse tencentResult, and 4 reports
 * errorMessage. After a toast, the activity always hands over to ShareActivity.
 */
package com.brivato;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONObject;

final class SendResultHandler extends Handler {
	final SendActivity activity;

	SendResultHandler(SendActivity activity) {
		this.activity = activity;
	}

	/**
	 * Whatever the result, the typed text is kept in SendActivity.draftText and the activity
	 * returns to ShareActivity.
	 */
	@Override
	public final void handleMessage(Message msg) {
		if (activity.sendingDialog != null) {
			activity.sendingDialog.dismiss();
		}
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("from", activity.fromType);
		SendActivity.draftText = activity.messageEdit.getText().toString();
		// default comes first but still matches only values other than 0 to 4, which get the
		// unknown-error toast.
		switch (msg.what) {
			default:
				Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
				break;
				
			case 0:
				try {
					String kaixinResult = activity.kaixinResult;
					// A reply containing "rid" anywhere counts as success. Otherwise the reply is
					// parsed as JSON, and its "error" string is stored in errorMessage and shown.
					// A null reply, a non-JSON reply or one with no error field gives the
					// unknown-error toast.
					if (kaixinResult != null && kaixinResult.contains("rid")) {
						Toast.makeText(activity, activity.getString(R.string.send_kaixin_success), Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject jsonObject = new JSONObject(kaixinResult);
							activity.errorMessage = jsonObject.getString("error");
							Toast.makeText(activity, activity.errorMessage, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// The failure text is stored under the key data[<current index>][failure] in
					// settings, and message 4 is queued on activity.handler.
					SplashActivity.settings.put("data[" + SplashActivity.settings.currentIndex() + "][failure]", e.getMessage());
					activity.handler.sendEmptyMessage(4);
				}
				break;
				
			case 1:
				Toast.makeText(activity, activity.getString(R.string.send_renren_success), Toast.LENGTH_SHORT).show();
				break;
				
			case 2:
				try {
					JSONObject obj = new JSONObject(activity.tencentResult);

					// ret 0 is success: the text box is reset to the hint string. Values 1 to 5
					// each have their own toast, and any other value gets a general one. A missing
					// ret throws and lands in the catch below.
					if (obj.getInt("ret") == 0) {
						Toast.makeText(activity, activity.getString(R.string.tencent_send_ret_0), Toast.LENGTH_SHORT).show();
						activity.messageEdit.setText(R.string.message_hint);
						// A missing sharekey reads as "", so the share key is saved only when none
						// is stored yet. A null preferences skips the save.
						if (SplashActivity.preferences != null && SplashActivity.preferences.getString("sharekey", "").equals("")) {
							SendActivity.saveShareKey("sharekey");
						}
					} else if (obj.getInt("ret") == 1) {
						Toast.makeText(activity, activity.getString(R.string.tencent_send_ret_1), Toast.LENGTH_SHORT).show();
					} else if (obj.getInt("ret") == 2) {
						Toast.makeText(activity, activity.getString(R.string.tencent_send_ret_2), Toast.LENGTH_SHORT).show();
					} else if (obj.getInt("ret") == 3) {
						Toast.makeText(activity, activity.getString(R.string.tencent_send_ret_3), Toast.LENGTH_SHORT).show();
					} else if (obj.getInt("ret") == 4) {
						Toast.makeText(activity, activity.getString(R.string.tencent_send_ret_4), Toast.LENGTH_SHORT).show();
					} else if (obj.getInt("ret") == 5) {
						Toast.makeText(activity, activity.getString(R.string.tencent_send_ret_5), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, activity.getString(R.string.tencent_send_ret), Toast.LENGTH_SHORT).show();
					}
					// setHR runs whatever ret was, but not when parsing or reading ret fails.
					activity.setHR();
				} catch (Exception e) {
					SplashActivity.settings.put("data[" + SplashActivity.settings.currentIndex() + "][failure]", e.getMessage());
					activity.handler.sendEmptyMessage(4);
					e.printStackTrace();
				}
				break;
				
			case 3:
				try {
					JSONObject jsonObject = new JSONObject(activity.tencentResult);
					// Success needs an id greater than 0. A reply that is not JSON or has no id is
					// only printed, with no toast.
					if (jsonObject.getLong("id") > 0) {
						Toast.makeText(activity, activity.getString(R.string.send_success), Toast.LENGTH_SHORT).show();
						activity.messageEdit.setText(R.string.message_hint);
						if (SplashActivity.preferences != null && SplashActivity.preferences.getString("sharekey", "").equals("")) {
							SendActivity.saveShareKey("sharekey");
						}
					} else {
						Toast.makeText(activity, activity.getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// Shows the failure with errorMessage after a colon, then writes an empty string over
			// the stored failure entry for the current index.
			case 4:
				Toast.makeText(activity, activity.getString(R.string.send_failed) + ":" + activity.errorMessage, Toast.LENGTH_SHORT).show();
				SplashActivity.settings.put("data[" + SplashActivity.settings.currentIndex() + "][failure]", "");
				break;
		}
		// Every case reaches this point, so the activity finishes even after queuing message 4.
		activity.startActivity(intent);
		activity.finish();
		super.handleMessage(msg);
	}
}
