/*
 * Handles a tap in FriendsActivity's list: the row's friend_name becomes the static
 * selectedFriend, and the matching friends row is counted up before the screen finishes.
 */
package com.brivato;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * Picks the tapped friend for SendActivity, raises that friend's at and closes the list.
 */
final class FriendsItemClickListener implements AdapterView.OnItemClickListener {
	final FriendsActivity activity;

	FriendsItemClickListener(FriendsActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		FriendsActivity.selectedFriend = (String) ((Map) parent.getItemAtPosition(position))
				.get("friend_name");
		// "sina" picks the SINA token key and any other platform the TENCENT one. A missing token
		// reads as "", and when no row matches, the update changes nothing.
		String token = SplashActivity.preferences.getString(SendActivity.platform.equals("sina")
				? "SINA_ACCESS_TOKEN" : "TENCENT_ACCESS_TOKEN", "");
		activity.dbHelper.getWritableDatabase().execSQL(
				"update friends set at=at+1 where type=? and token=? and friend_name=?",
				new Object[] { SendActivity.platform, token, FriendsActivity.selectedFriend });
		// The database is closed before the activity finishes.
		activity.dbHelper.close();
		activity.finish();
	}
}
