package com.brivato;

import android.view.View;

/**
 * Clears the search text; FriendsSearchWatcher then refreshes the tab.
 */
final class FriendsCancelClickListener implements View.OnClickListener {
	final FriendsActivity activity;

	FriendsCancelClickListener(FriendsActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.searchText.setText("");
	}
}
