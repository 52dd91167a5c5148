/*
 * Shows the user's friends for the platform in SendActivity.platform, read from the local database
 * through DbHelper and displayed with avatars. There are two queries. The current-friends query
 * returns rows with at > 0, ordered by at descending. The all-friends query returns up to 300 rows
 * ordered by add_time. Both filter on the platform type and on the access token stored in
 * SplashActivity.preferences, and optionally on a name substring. Both clear and refill the one
 * friends list that backs the adapter. The refresh methods then notify the adapter, so the adapter
 * must exist first, which is why onCreate builds it before the first refresh. Click, search and
 * button handling live in separate listener classes that receive this activity.
 */
package com.brivato;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brivato.db.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendsActivity extends Activity {

	public static String selectedFriend = null;
	Button currentFriendButton;
	Button friendButton;
	EditText searchText;
	DbHelper dbHelper = new DbHelper(this);
	ContentValues values = new ContentValues();
	private ListView friendList;
	private SimpleAdapter adapter;
	/**
	 * Holds maps with a Bitmap under "profile_image" and a String under "friend_name". The adapter
	 * keeps this same instance, so the queries clear and refill it rather than replacing it.
	 */
	private ArrayList friends = new ArrayList();
	String mode = "cur";
	private Button cancelSearchButton;

	private AdapterView.OnItemClickListener itemClickListener = new FriendsItemClickListener(
			this);
	private View.OnClickListener currentClickListener = new FriendsCurrentClickListener(
			this);
	private View.OnClickListener friendClickListener = new FriendsFriendClickListener(this);
	private View.OnClickListener cancelClickListener = new FriendsCancelClickListener(
			this);

	/**
	 * Reloads the at > 0 list. A null searchName means no name filter.
	 */
	final void refreshCurrentFriends(String searchName) {
		queryCurrentFriends(searchName);
		adapter.notifyDataSetChanged();
	}

	final void refreshAllFriends(String searchName) {
		queryAllFriends(searchName);
		adapter.notifyDataSetChanged();
	}

	private void queryAllFriends(String searchName) {
		Cursor weiboFriends = null;
		try {
			friends.clear();
			dbHelper.open();
			String type = null;
			String atToken = null;
			String[] from = new String[] { "profile_image", "friend_name" };
			// For platforms other than "sina" and "tencent", type and token stay null, and the
			// selection then compares against the literal text 'null'.
			if (SendActivity.platform.equals("sina")) {
				type = "sina";
				atToken = SplashActivity.preferences.getString(
						"SINA_ACCESS_TOKEN", "");
			} else if (SendActivity.platform.equals("tencent")) {
				atToken = SplashActivity.preferences.getString(
						"TENCENT_ACCESS_TOKEN", "");
				type = "tencent";
			}
			// The token is inserted as is, while single quotes in the search name are doubled. For
			// example, O'Neil becomes like '%O''Neil%'.
			String selection = "type='" + type + "' and " + "token='"
					+ atToken + "'";
			if (searchName != null)
				selection += " and friend_name like '%" + searchName.replace("'", "''") + "%'";
			String orderBy = "add_time ASC";
			// Offset 0 with at most 300 rows.
			String limit = "0, 300";
			weiboFriends = dbHelper.query(selection, from, orderBy, limit);
			int friendNumber = weiboFriends.getCount();
			if (weiboFriends != null && friendNumber > 0) {
				// Each row becomes one map. The inner loop runs twice but writes the same two
				// keys, so each map ends with one avatar and one name. A blob that does not decode
				// gives a null bitmap.
				while (weiboFriends.moveToNext()) {
					Map<String, Object> friendInfo = new HashMap<String, Object>();
					for (int i = 0; i < 2; i++) {
						byte[] avatar = weiboFriends.getBlob(weiboFriends
								.getColumnIndex("profile_image"));
						friendInfo.put("profile_image", BitmapFactory
								.decodeByteArray(avatar, 0, avatar.length));
						friendInfo.put("friend_name", weiboFriends
								.getString(weiboFriends
										.getColumnIndex("friend_name")));
					}
					friends.add(friendInfo);
				}
			}
			if (weiboFriends != null) {
				if (!weiboFriends.isClosed())
					weiboFriends.close();
			}
			// The cursor is closed before the database it came from.
			dbHelper.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			// a failed row still closes the cursor and the database
			if (weiboFriends != null)
				weiboFriends.close();
			dbHelper.close();
		}
	}

	private void queryCurrentFriends(String searchName) {

		Cursor weiboFriends = null;
		try {
			friends.clear();
			dbHelper.open();
			String type = null;
			String atToken = null;
			String[] from = new String[] { "profile_image", "friend_name" };
			if (SendActivity.platform.equals("sina")) {
				type = "sina";
				atToken = SplashActivity.preferences.getString(
						"SINA_ACCESS_TOKEN", "");
			} else if (SendActivity.platform.equals("tencent")) {
				atToken = SplashActivity.preferences.getString(
						"TENCENT_ACCESS_TOKEN", "");
				type = "tencent";
			}
			// Keeps only friends whose at value is positive; ordering by at descending puts the
			// largest first.
			String selection = "at > 0" + " and type='" + type + "' and "
					+ "token='" + atToken + "'";
			if (searchName != null)
				selection += " and friend_name like '%" + searchName.replace("'", "''") + "%'";
			String orderBy = "at DESC";
			// Unlike the all-friends query, this query has no row limit.
			weiboFriends = dbHelper.query(selection, from, orderBy);
			int friendNumber = weiboFriends.getCount();
			if (weiboFriends != null && friendNumber > 0) {
				while (weiboFriends.moveToNext()) {
					Map<String, Object> friendInfo = new HashMap<String, Object>();
					for (int i = 0; i < 2; i++) {
						byte[] avatar = weiboFriends.getBlob(weiboFriends
								.getColumnIndex("profile_image"));
						friendInfo.put("profile_image", BitmapFactory
								.decodeByteArray(avatar, 0, avatar.length));
						friendInfo.put("friend_name", weiboFriends
								.getString(weiboFriends
										.getColumnIndex("friend_name")));
					}
					friends.add(friendInfo);
				}
			}
			if (weiboFriends != null) {
				if (!weiboFriends.isClosed())
					weiboFriends.close();
			}
			dbHelper.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			// a failed row still closes the cursor and the database
			if (weiboFriends != null)
				weiboFriends.close();
			dbHelper.close();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Unlike Feedback, this screen does not create SplashActivity.settings, so the store must
		// already exist when it starts.
		if (SplashActivity.settings.getInt("skin") == 0) {
			setContentView(R.layout.friends);
		} else {
			setContentView(R.layout.wood_friends);
		}
		currentFriendButton = (Button) findViewById(R.id.btnCurrentFriend);
		friendButton = (Button) findViewById(R.id.btnFriend);
		cancelSearchButton = (Button) findViewById(R.id.btnCancelSearch);
		currentFriendButton.setOnClickListener(currentClickListener);
		friendButton.setOnClickListener(friendClickListener);
		// The current-friends button starts selected to match the current-friends list loaded at
		// the end of onCreate.
		currentFriendButton.setSelected(true);
		cancelSearchButton.setOnClickListener(cancelClickListener);
		friendList = (ListView) findViewById(R.id.listViewFriend);
		friendList.setOnItemClickListener(itemClickListener);
		searchText = (EditText) findViewById(R.id.textSearch);
		searchText.addTextChangedListener(new FriendsSearchWatcher(this));

		// For "renren" and "kaixin" the buttons keep their layout labels.
		if (SendActivity.platform.equals("sina")) {
			currentFriendButton.setText(getString(R.string.sina_current_friend));
			friendButton.setText(getString(R.string.sina_friend));
		} else if (SendActivity.platform.equals("tencent")) {
			currentFriendButton
					.setText(getString(R.string.tencent_current_friend));
			friendButton.setText(getString(R.string.tencent_friend));
		} else if (SendActivity.platform.equals("renren")) {
		} else if (SendActivity.platform.equals("kaixin")) {
		}

		// The avatar values are Bitmaps, which SimpleAdapter's default binding does not set on an
		// ImageView, so FriendsViewBinder is attached for these rows.
		adapter = new SimpleAdapter(this, friends, R.layout.list_friend_item,
				new String[] { "profile_image", "friend_name" }, new int[] {
						R.id.imageProfileImageUrl, R.id.textFriendName });
		adapter.setViewBinder(new FriendsViewBinder(this));
		friendList.setAdapter(adapter);
		refreshCurrentFriends(null);
	}
}
