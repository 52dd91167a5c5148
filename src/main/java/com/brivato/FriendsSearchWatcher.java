/*
 * Keeps the friends list in step with the search box: each finished edit reruns the refresh for
 * the tab named by FriendsActivity.mode.
 */
package com.brivato;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refreshes the shown tab with the search text.
 */
final class FriendsSearchWatcher implements TextWatcher {
	final FriendsActivity activity;

	FriendsSearchWatcher(FriendsActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable s) {
		// Any mode other than "cur" refreshes all friends; mode must be non-null.
		if (activity.mode.equals("cur"))
			activity.refreshCurrentFriends(s.toString());
		else
			activity.refreshAllFriends(s.toString());
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
