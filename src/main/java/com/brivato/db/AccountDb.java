package com.brivato.db;

import android.content.Context;

/**
 * One row per account: its friend count and when that count was last asked.
 */
public class AccountDb extends DbHelper {
	public AccountDb(Context context) {
		super(context, "account", "type TEXT, token TEXT, friend_count INTEGER, check_time INTEGER");
	}
}
