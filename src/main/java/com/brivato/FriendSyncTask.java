/*
 * Syncs friends for the platform named in SendActivity.platform, on whatever thread runs it. Any
 * name other than sina, tencent, renren or kaixin does nothing.
 */
package com.brivato;

final class FriendSyncTask implements Runnable {
	final SendActivity activity;

	FriendSyncTask(SendActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		if (SendActivity.platform.equals("sina")) {
			activity.syncSinaFriends();
		} else if (SendActivity.platform.equals("tencent")) {
			activity.syncTencentFriends();
		} else if (SendActivity.platform.equals("renren")) {
			SendActivity.syncRenrenFriends();
		} else if (SendActivity.platform.equals("kaixin")) {
			SendActivity.syncKaixinFriends();
		}
	}
}
