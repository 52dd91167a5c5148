/*
 * Switches FriendsActivity to the "cur" tab: it sets mode, which FriendsSearchWatcher reads, flips
 * the two buttons' selection and refreshes with the current search text.
 */
package com.brivato;

import android.view.View;

final class FriendsCurrentClickListener implements View.OnClickListener {
	final FriendsActivity activity;

	FriendsCurrentClickListener(FriendsActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.mode = "cur";
		activity.currentFriendButton.setSelected(true);
		activity.friendButton.setSelected(false);
		activity.refreshCurrentFriends(activity.searchText.getText().toString());
	}
}
