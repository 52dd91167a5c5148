/*
 * Switches FriendsActivity to the "all" tab: it sets mode, which FriendsSearchWatcher reads, flips
 * the two buttons' selection and refreshes with the current search text.
 */
package com.brivato;

import android.view.View;

final class FriendsFriendClickListener implements View.OnClickListener {
	final FriendsActivity activity;

	FriendsFriendClickListener(FriendsActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.mode = "all";
		activity.currentFriendButton.setSelected(false);
		activity.friendButton.setSelected(true);
		activity.refreshAllFriends(activity.searchText.getText().toString());
	}
}
