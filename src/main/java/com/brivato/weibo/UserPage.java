/*
 * Holds one page of users and the cursors before and after it, all fixed at construction; only the
 * users and the next cursor have getters.
 */
package com.brivato.weibo;

import java.util.List;

public class UserPage {
	private final List<WeiboUser> users;
	private final long previousCursor;
	private final long nextCursor;

	public UserPage(List<WeiboUser> users, long previousCursor, long nextCursor) {
		this.users = users;
		this.previousCursor = previousCursor;
		this.nextCursor = nextCursor;
	}

	public List<WeiboUser> getUsers() {
		return users;
	}

	public long getNextCursor() {
		return nextCursor;
	}
}
