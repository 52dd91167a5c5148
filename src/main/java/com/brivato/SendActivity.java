/*
 * Lets the user write a message and post a prepared image to Sina, Tencent or Kaixin, or upload it
 * to Renren when the platform is anything else. onCreate reads the "from" and "platform" extras,
 * fills the text box and starts a background friend sync. Sending for the first three platforms
 * runs this activity's run() on a new thread, whose results reach the UI through handler as
 * message codes 0, 2, 3 and 4. Friend sync keeps one account row per service and token, holding a
 * friend count and check time, and a friend table whose rows are refreshed and pruned using a
 * shared delete_time stamp. State is shared through static fields here, in SplashActivity and in
 * FriendsActivity.
 */
package com.brivato;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.kaixin.sdk.KaixinConfig;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.PhotoService;
import com.tencent.weibo.api.FriendsApi;
import com.tencent.weibo.api.TweetApi;
import com.tencent.weibo.api.UserApi;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.brivato.db.AccountDb;
import com.brivato.db.DbHelper;
import com.brivato.uncaughtexception.CrashHandler;
import com.brivato.weibo.AsyncRequest;
import com.brivato.weibo.ResultCallback;
import com.brivato.weibo.UserPage;
import com.brivato.weibo.WeiboApi;
import com.brivato.weibo.WeiboUser;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendActivity extends Activity implements View.OnClickListener, ResultCallback,
		Runnable {

	/**
	 * Filled by run() from the edit box, with spaces replaced by tabs, or with the message_hint
	 * string when the box is empty.
	 */
	private String messageText = "";
	String kaixinResult;
	/**
	 * Taken from the "from" extra; it picks the prefilled hint and the image file name, and is
	 * handed back to ShareActivity on close or back.
	 */
	String fromType;
	/**
	 * Set by onFailure just before handler receives code 4.
	 */
	String errorMessage;
	SendExitReceiver exitReceiver;

	/**
	 * Set from the "platform" extra; onCreate calls equals on it without a null check, so the
	 * launching intent must supply it. Values other than "sina", "tencent" and "kaixin" send
	 * through Renren.
	 */
	public static String platform;
	/**
	 * run() switches this between the GIF and JPEG names before uploading; the Renren path in
	 * onClick reads whatever value it holds at that moment.
	 */
	private String imageFileName = "brivato.jpg";

	/**
	 * When non-null, onCreate uses it as the starting text ahead of any hint chosen by fromType.
	 */
	public static String draftText = null;
	/**
	 * Written by run() on the Tencent path and by onSuccess, which is the callback for the Sina
	 * async upload.
	 */
	String tencentResult = null;
	PhotoService renrenApi;

	EditText messageEdit;
	private Button btnSend;
	private Button btnClose;
	private ImageView btnLocation;
	private ImageView btnTopic;
	private ImageView btnSendto;
	ImageView btnEmotions;
	GridView emotionsGridView;
	TextView textCount;

	/**
	 * Friend rows, keyed in queries by type, token and friend_name.
	 */
	private DbHelper friendDb = new DbHelper(this);
	/**
	 * One row per service and token, holding friend_count and check_time, which decide whether the
	 * friend list is fetched again.
	 */
	private AccountDb accountDb = new AccountDb(this);
	/**
	 * Reused by both sync methods; every sequence of puts starts with clear() so no column leaks
	 * from the previous row.
	 */
	private ContentValues values = new ContentValues();
	ProgressDialog sendingDialog;
	/**
	 * Becomes true only in requestLocation after a last known fix is found; it decides whether
	 * coordinates go with Sina and Tencent posts.
	 */
	private boolean hasLocation = false;
	/**
	 * Kept across calls, so a failed fetchSinaFriendCount leaves the previous count (0 at first)
	 * in place.
	 */
	private int sinaFriendCount = 0;
	/**
	 * Zero for both coordinates means no location; the location button uses exactly that test to
	 * choose between requesting and clearing.
	 */
	private float latitude = 0;
	private float longitude = 0;
	private ProgressDialog uploadDialog;

	/**
	 * Codes sent here: 0 after a Kaixin request, 2 after a Tencent post, 3 from onSuccess, and 4
	 * on failure.
	 */
	public Handler handler = new SendResultHandler(this);

	/**
	 * Registered in requestLocation and removed in onDestroy.
	 */
	private LocationListener locationListener = new EmptyLocationListener(this);

	public static String renrenAppKey = "YOUR_RENREN_API_KEY";

	Renren renren;

	RenrenUploadListener renrenUploadListener;

	/**
	 * commit() writes synchronously, so the key is stored before this returns.
	 */
	static void saveShareKey(String key) {
		SharedPreferences.Editor editor = SplashActivity.preferences.edit();
		editor.putString("sharekey", key);
		editor.commit();
	}

	/**
	 * The progress dialog is created once and shown again on later sends, then run() is started on
	 * a new thread.
	 */
	private void startSending() {

		if (sendingDialog == null)
			sendingDialog = ProgressDialog.show(this, null,
					getString(R.string.sending));
		else
			sendingDialog.show();

		// The back key event is dispatched before ShareBackKeyListener is set, so that listener
		// does not receive it.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		sendingDialog.dispatchKeyEvent(event);
		sendingDialog.setOnKeyListener(new ShareBackKeyListener(this));

		Thread thread = new Thread(this);

		thread.start();

		thread.interrupt();
	}

	/**
	 * Prefers the network provider, falls back to GPS, and otherwise only reports that location is
	 * off.
	 */
	private void requestLocation() {

		Location location = null;

		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		// 优先使用网络定位，其次GPS
		if (locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// Minimum time and distance of 0 ask for every update; the listener stays registered
			// until onDestroy even when no fix is found.
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = (float) location.getLatitude(); // 纬度
				longitude = (float) location.getLongitude(); // 经度
				Toast.makeText(this, R.string.location_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.location_failed,
						Toast.LENGTH_SHORT).show();
			}

		} else if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = (float) location.getLatitude(); // 纬度
				longitude = (float) location.getLongitude(); // 经度
				Toast.makeText(this, R.string.location_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.location_failed,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.location_close,
					Toast.LENGTH_SHORT).show();
		}

		// Only a last known fix counts; the button icon follows the "skin" setting, 0 meaning the
		// default skin and anything else the wood skin.
		if (location != null) {
			hasLocation = true;
			if (SplashActivity.settings.getInt("skin") == 0)
				btnLocation.setImageResource(R.drawable.btn_location_click);
			else
				btnLocation
						.setImageResource(R.drawable.wood_btn_location_click);
		} else {
			hasLocation = false;
		}
	}

	/**
	 * Reads a whole file into memory with one read call; an empty file gives a zero-length array.
	 */
	private static byte[] readFileBytes(String filePath) throws IOException {

		BufferedInputStream inputStream = new BufferedInputStream(
				new FileInputStream(filePath));
		// The buffer is sized from available(), and a read that returns fewer bytes than that
		// raises IOException.
		int len = inputStream.available();
		byte[] bytes = new byte[len];
		int r = inputStream.read(bytes);
		if (len != r) {
			throw new IOException("读取文件不正确");
		}
		inputStream.close();

		return bytes;
	}

	/**
	 * Refreshes the cached Sina friend count when it is missing or more than a day old, and
	 * rebuilds the friend table only if the account is new or the count changed. Errors are
	 * printed and otherwise ignored.
	 */
	final void syncSinaFriends() {
		try {

			boolean isChanged = false;

			accountDb.open();

			// The token is read from preferences on every query, so each account keeps its own
			// rows.
			Cursor c = accountDb.query("type='sina' and token='"
					+ SplashActivity.preferences.getString("SINA_ACCESS_TOKEN",
							"") + "'");
			if (c != null && c.getCount() > 0) {
				c.moveToNext();
				int count = c.getInt(c.getColumnIndex("friend_count"));
				long checkTime = c.getLong(c.getColumnIndex("check_time"));

				// Milliseconds since the last check; dividing by 86,400,000 gives days. Example:
				// 36 hours is 129,600,000 ms, giving 1.5, so the count is refreshed; exactly 24
				// hours gives 1 and is not.
				float dateDiff = System.currentTimeMillis() - checkTime;

				if (dateDiff / (1000 * 60 * 60 * 24) > 1) {
					fetchSinaFriendCount();

					values.clear();
					values.put("friend_count", sinaFriendCount);
					values.put("check_time", System.currentTimeMillis());
					accountDb.update("type='sina' and token='"
									+ SplashActivity.preferences.getString(
											"SINA_ACCESS_TOKEN", "") + "'",
							values);

					if (sinaFriendCount != count)
						isChanged = true;

				}
			} else {
				// A token with no account row is treated as changed, so its friends are always
				// loaded on the first sync.
				isChanged = true;

				fetchSinaFriendCount();

				values.clear();
				values.put("type", "sina");
				values.put("token", SplashActivity.preferences
						.getString("SINA_ACCESS_TOKEN", ""));
				values.put("friend_count", sinaFriendCount);
				values.put("check_time", System.currentTimeMillis());
				accountDb.insert(values);

			}
			if (c != null && !c.isClosed()) {
				c.close();
			}

			accountDb.close();

			// When the count is fresh or unchanged, the friend table is left as it is.
			if (isChanged) {
				try {

					friendDb.open();

					long deleteTime = System.currentTimeMillis();

					// Sina paging starts at cursor 0 and stops when the reply's next_cursor is 0.
					long cursor = 0;
					do {
						WeiboApi weiboApi = WeiboApi.getInstance();

						com.brivato.weibo.RequestParams requestParams = new com.brivato.weibo.RequestParams();

						requestParams.add("access_token",
								SplashActivity.preferences.getString(
										"SINA_ACCESS_TOKEN", ""));
						requestParams
								.add("uid", SplashActivity.preferences.getString("UID",
										""));
						// Up to 100 friends per page.
						requestParams.add("count", "100");
						requestParams.add("cursor", String.valueOf(cursor));

						String strResult = weiboApi
								.request(this, WeiboApi.serverUrl
										+ "friendships/friends.json",
										requestParams, "GET");

						JSONObject jsonObject = new JSONObject(strResult);
						JSONArray jsonArray = new JSONArray(
								jsonObject.getString("users"));

						List<WeiboUser> users = new ArrayList<WeiboUser>();
						int arrayLen = jsonArray.length();

						for (int i = 0; i < arrayLen; i++) {
							users.add(new WeiboUser(jsonArray.getJSONObject(i)));
						}

						UserPage userPage = new UserPage(users, jsonObject
								.getLong("previous_cursor"), jsonObject
								.getLong("next_cursor"));

						// Reading the next cursor before the rows are written means the loop
						// condition below already knows whether another page exists.
						cursor = userPage.getNextCursor();

						for (int i = 0, j = userPage.getUsers()
								.size(); i < j; i++) {

							// Single quotes in the name are doubled for SQL, so O'Neil is matched
							// as O''Neil.
							String where = "type='sina' and token='"
									+ SplashActivity.preferences.getString(
											"SINA_ACCESS_TOKEN", "")
									+ "' and friend_name='"
									+ String.valueOf(userPage.getUsers().get(i)
											.getScreenName()).replace("'", "''") + "'";

							// No matching row means a new friend: insert it with at set to 0 and
							// its avatar bytes downloaded.
							Cursor friendCursor = friendDb.query(where);
							if (friendCursor.getCount() == 0) {
								values.clear();
								values.put("token", SplashActivity.preferences
										.getString("SINA_ACCESS_TOKEN", ""));
								values.put("friend_name", userPage.getUsers()
										.get(i).getScreenName());
								values.put("at", 0);
								values.put("add_time",
										System.currentTimeMillis());
								values.put("type", "sina");
								values.put("delete_time", deleteTime);
								values.put(
										"profile_image_url",
										userPage.getUsers()
												.get(i).getProfileImageUrl()
												.toString());
								// Download of the avatar image, stored alongside its URL.
								byte[] bytes = GeometryUtil.loadBytes(userPage.getUsers()
										.get(i).getProfileImageUrl()
										.toString());

								values.put("profile_image", bytes);

								friendDb.insert(values);

							} else {

								// Existing row: only changed columns are written, and the avatar
								// is downloaded again only when its URL differs.
								String screen_name = null;
								String profile_image_url = null;
								if (friendCursor.moveToFirst()) {

									screen_name = friendCursor
											.getString(friendCursor
													.getColumnIndex("friend_name"));
									profile_image_url = friendCursor
											.getString(friendCursor
													.getColumnIndex("profile_image_url"));

								}

								values.clear();
								if (!screen_name
										.equals(userPage.getUsers().get(i)
												.getScreenName())) {

									values.put(
											"friend_name",
											userPage.getUsers()
													.get(i).getScreenName());
								}

								if (!profile_image_url
										.equals(userPage.getUsers()
												.get(i).getProfileImageUrl()
												.toString())) {

									values.put(
											"profile_image_url",
											userPage.getUsers()
													.get(i).getProfileImageUrl()
													.toString());

									byte[] headImageData = GeometryUtil
											.loadBytes(userPage
													.getUsers()
													.get(i)
													.getProfileImageUrl()
													.toString());

									values.put("profile_image",
											headImageData);

								}

								// Every friend seen in this pass gets the same stamp, whether
								// inserted or updated.
								values.put("delete_time", deleteTime);

								friendDb.update(where, values);

							}

							if (friendCursor != null
									&& !friendCursor.isClosed())
								friendCursor.close();
						}

					} while (cursor != 0);

					// Rows for this token whose stamp differs were not in any page of this pass,
					// so they are removed as no longer followed.
					friendDb.delete(
							"delete_time<>" + deleteTime
									+ " and type='sina' and token='"
									+ SplashActivity.preferences.getString(
											"SINA_ACCESS_TOKEN", "") + "'");

					friendDb.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks the friend-ID endpoint for total_number and stores it in sinaFriendCount; callers read
	 * the field rather than the return value.
	 */
	private int fetchSinaFriendCount() {

		try {
			WeiboApi weiboApi = WeiboApi.getInstance();

			com.brivato.weibo.RequestParams requestParams = new com.brivato.weibo.RequestParams();

			// 用户UID
			requestParams.add("uid",
					SplashActivity.preferences.getString("UID", ""));

			requestParams.add("access_token",
					SplashActivity.preferences.getString("SINA_ACCESS_TOKEN", ""));
			// Only total_number is read from the reply; the IDs themselves are ignored.
			requestParams.add("count", "5000");

			String strResult = weiboApi.request(
					this,
					WeiboApi.serverUrl
							+ "friendships/friends/ids.json",
					requestParams, "GET");

			JSONObject jsonObject = new JSONObject(strResult);
			// On any Weibo or JSON error this line is skipped and the previous count stays.
			sinaFriendCount = jsonObject.getInt("total_number");

		} catch (com.brivato.weibo.WeiboException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return sinaFriendCount;
	}

	// Only Sina and Tencent have friend lists.
	static void syncRenrenFriends() {
	}

	static void syncKaixinFriends() {
	}

	// Called by SendResultHandler after a Tencent reply.
	void setHR() {
	}

	/**
	 * Tencent counterpart of syncSinaFriends: the follow count (idolnum) from the user info call
	 * decides whether the idol list is fetched again. Any exception stops the whole method and is
	 * only printed.
	 */
	final void syncTencentFriends() {
		try {
			boolean isChanged = false;

			// Needed for the placeholder avatar used when a friend has no head URL.
			AssetManager assetManager = this.getBaseContext().getAssets();

			OAuthV2 weiboParam = new OAuthV2(
					AppKeys.tencentRedirectUri);
			weiboParam.setClientId(AppKeys.tencentAppKey);
			weiboParam.setClientSecret(AppKeys.tencentAppSecret);
			weiboParam
					.setAccessToken(SplashActivity.preferences.getString(
							"TENCENT_ACCESS_TOKEN", ""));
			weiboParam.setOpenid(SplashActivity.preferences.getString("TENCENT_OPENID",
					""));
			weiboParam.setOpenkey(SplashActivity.preferences.getString("TENCENT_OPENKEY",
					""));

			accountDb.open();

			Cursor c = accountDb.query("type='tencent' and token='"
					+ SplashActivity.preferences.getString("TENCENT_ACCESS_TOKEN",
							"") + "'");
			if (c != null && c.getCount() > 0) {
				c.moveToNext();
				int count = c.getInt(c.getColumnIndex("friend_count"));
				long checkTime = c.getLong(c.getColumnIndex("check_time"));

				float dateDiff = System.currentTimeMillis() - checkTime;

				if (dateDiff / (1000 * 60 * 60 * 24) > 1) {
					// Stale cache: read idolnum, store it with a new check time, and mark changed
					// only if it differs from the stored count.
					String response = new UserApi(
							"2.a")
							.info(weiboParam, "json");

					JSONObject jo = new JSONObject(response);
					JSONObject data = jo.getJSONObject("data");
					int idolnum = data.getInt("idolnum");

					values.clear();
					values.put("friend_count", idolnum);
					values.put("check_time", System.currentTimeMillis());
					accountDb.update(
							"type='tencent' and token='"
									+ SplashActivity.preferences.getString(
											"TENCENT_ACCESS_TOKEN", "") + "'",
							values);

					if (idolnum != count)
						isChanged = true;
				}
			} else {
				isChanged = true;

				String response = new UserApi(
						"2.a")
						.info(weiboParam, "json");

				JSONObject jo = new JSONObject(response);
				JSONObject data = jo.getJSONObject("data");
				int idolnum = data.getInt("idolnum");

				values.clear();
				values.put("type", "tencent");
				values.put("token", SplashActivity.preferences
						.getString("TENCENT_ACCESS_TOKEN", ""));
				values.put("friend_count", idolnum);
				values.put("check_time", System.currentTimeMillis());
				accountDb.insert(values);

			}
			if (c != null && !c.isClosed()) {
				c.close();
			}

			accountDb.close();

			if (isChanged) {
				// The list is paged 15 at a time from startPos, using the position the server
				// returns.
				FriendsApi friendsApi = new FriendsApi("2.a");

				friendDb.open();

				int startPos = 0;
				long deleteTime = System.currentTimeMillis();
				int hasNext;

				do {

					// Each page's rows are upserted and stamped exactly as on the Sina side.
					JSONObject json = new JSONObject(friendsApi.idolList(
							weiboParam, "json",
							String.valueOf(15),
							String.valueOf(startPos), "0"));

					JSONObject jo = json.getJSONObject("data");
					JSONArray jsonArray = jo.getJSONArray("info");

					// The loop runs while hasnext is not 1, so a value of 0 means more pages
					// follow.
					startPos = jo.getInt("nextstartpos");
					hasNext = jo.getInt("hasnext");

					int arrayLen = jsonArray.length();

					for (int i = 0; i < arrayLen; i++) {

						JSONObject jsonObject = jsonArray.optJSONObject(i);

						String where = "type='tencent' and token='"
								+ SplashActivity.preferences.getString(
										"TENCENT_ACCESS_TOKEN", "")
								+ "' and friend_name='"
								+ jsonObject.getString("nick").replace("'", "''") + "'";
						Cursor friendCursor = friendDb.query(where);
						if (friendCursor.getCount() == 0) {
							values.clear();
							values.put("token", SplashActivity.preferences
									.getString("TENCENT_ACCESS_TOKEN", ""));
							values.put("friend_name",
									jsonObject.getString("nick"));
							values.put("at", 0);
							values.put("add_time",
									System.currentTimeMillis());
							values.put("type", "tencent");
							values.put("delete_time", deleteTime);
							values.put("profile_image_url",
									jsonObject.getString("head"));

							byte[] bytes = null;

							// A non-empty head URL gets "/50" appended to request that size; an
							// empty one falls back to the bundled placeholder image.
							if (jsonObject.getString("head").length() != 0) {
								bytes = GeometryUtil.loadBytes(jsonObject
										.getString("head") + "/50");
							} else {
								bytes = GeometryUtil.loadAsset(
										"no_image/tencent_head_50.jpg",
										assetManager);
							}

							values.put("profile_image", bytes);

							friendDb.insert(values);

						} else {

							String screen_name = null;
							String profile_image_url = null;

							if (friendCursor.moveToFirst()) {

								screen_name = friendCursor
										.getString(friendCursor
												.getColumnIndex("friend_name"));
								profile_image_url = friendCursor
										.getString(friendCursor
												.getColumnIndex("profile_image_url"));

							}

							values.clear();
							if (!screen_name.equals(jsonObject
									.getString("nick"))) {

								values.put("friend_name",
										jsonObject.getString("nick"));

							}

							if (!profile_image_url.equals(jsonObject
									.getString("head"))) {

								values.put("profile_image_url",
										jsonObject.getString("head"));

								byte[] headImageData = null;
								if (jsonObject.getString("head").length() != 0) {

									headImageData = GeometryUtil
											.loadBytes(jsonObject
													.getString("head")
													+ "/50");

								} else {

									headImageData = GeometryUtil
											.loadAsset(
													"no_image/tencent_head_50.jpg",
													assetManager);

								}

								values.put("profile_image", headImageData);

							}

							values.put("delete_time", deleteTime);

							friendDb.update(where, values);
						}

						if (friendCursor != null
								&& !friendCursor.isClosed())
							friendCursor.close();

					}

				} while (hasNext != 1);

				// Removes Tencent friends for this token that were missing from every page of this
				// pass.
				friendDb.delete("delete_time<>"
						+ deleteTime
						+ " and type='tencent' and token='"
						+ SplashActivity.preferences.getString(
								"TENCENT_ACCESS_TOKEN", "") + "'");

				friendDb.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Failure callback of the async Sina upload started in run().
	 */
	@Override
	public final void onFailure(com.brivato.weibo.WeiboException e) {

		this.errorMessage = e.getMessage();
		handler.sendEmptyMessage(4);
	}

	/**
	 * Success callback of the async Sina upload; the reply is kept in tencentResult for the
	 * handler.
	 */
	@Override
	public final void onSuccess(String resp) {
		this.tencentResult = resp;
		handler.sendEmptyMessage(3);
	}

	/**
	 * Handles the six buttons wired up in onCreate.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Same navigation as the back key in onKeyDown: return to ShareActivity carrying fromType,
		// then slide out.
		case R.id.btnClose:
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("from", fromType);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		// Sina, Tencent and Kaixin all go through startSending and run(); anything else, null
		// included, uploads through Renren.
		case R.id.btnSend:
			
			if (platform != null && platform.equals("sina")) {
				startSending();
			} else if (platform != null && platform.equals("tencent")) {
				startSending();
			} else if (platform != null && platform.equals("kaixin")) {
				startSending();
			} else {
				// The Renren path uploads the current edit text unchanged, without the tab
				// replacement or empty-text hint used in run().
				String message = messageEdit.getText().toString();
				try {

					uploadDialog = ProgressDialog.show(SendActivity.this, "", getString(R.string.sending));

					// Any read or upload error is rethrown as a RuntimeException; uploadDialog is
					// dismissed in onPause.
					byte[] imageData = readFileBytes("/sdcard/相格/"
							+ imageFileName);

					renrenApi.upload(imageData, imageFileName, message,
							"json", renrenUploadListener);

				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e.getMessage(), e);
				}

			}

			break;

		// Toggles location: with no coordinates it requests a fix, otherwise it clears them and
		// restores the normal icon.
		case R.id.btnLocation:
			if (longitude == 0 && latitude == 0) {
				requestLocation();
			} else {
				hasLocation = false;
				latitude = 0;
				longitude = 0;
				if (SplashActivity.settings.getInt("skin") == 0)
					btnLocation.setImageResource(R.drawable.btn_location);
				else
					btnLocation.setImageResource(R.drawable.wood_btn_location);
			}
			break;

		// Appends the topic string and puts the cursor before its last character; for a resulting
		// text of length 10 the selection is 9.
		case R.id.btnTopic:
			messageEdit.setText(messageEdit.getText().toString()
					+ getString(R.string.topic));

			messageEdit.setSelection(messageEdit.getText().length() - 1);

			break;

		// The name picked there is inserted into the message in onRestart.
		case R.id.btnSendTo:
			Intent intentFriends = new Intent(SendActivity.this,
					FriendsActivity.class);
			startActivity(intentFriends);
			break;
		// Hides the keyboard and toggles the emotion grid, filling it with the set for the current
		// platform.
		case R.id.btnEmotions:

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			View view = getCurrentFocus();
			if (view != null)
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			if (emotionsGridView.getVisibility() == View.VISIBLE) {
				emotionsGridView.setVisibility(View.GONE);
				if (SplashActivity.settings.getInt("skin") == 0)
					btnEmotions.setImageResource(R.drawable.emotions);
				else
					btnEmotions.setImageResource(R.drawable.wood_emotions);
			} else {
				if (SplashActivity.settings.getInt("skin") == 0)
					btnEmotions.setImageResource(R.drawable.emotions_select);
				else
					btnEmotions
							.setImageResource(R.drawable.wood_emotions_select);
				emotionsGridView.setVisibility(View.VISIBLE);

				// Only Sina and Tencent get an adapter; onCreate hides this button for the other
				// platforms.
				SimpleAdapter emotionAdapter = null;

				if (platform.equals("sina")) {

					emotionAdapter = new SimpleAdapter(this,
							SinaEmojis.buildEmotionList(), R.layout.emotion_item,
							new String[] { "image" },
							new int[] { R.id.emotionImage });
				} else if (platform.equals("tencent")) {

					emotionAdapter = new SimpleAdapter(this,
							FaceTable.buildFaceList(), R.layout.emotion_item,
							new String[] { "image" },
							new int[] { R.id.emotionImage });
				}

				emotionsGridView.setAdapter(emotionAdapter);

			}

			break;
		}

	}

	/**
	 * Sets up the screen, Renren client, extras, starting text and listeners, then starts friend
	 * sync in the background.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Covers starting this screen before the splash screen has set the shared preferences.
		if (SplashActivity.preferences == null)
			SplashActivity.preferences = PreferenceManager
					.getDefaultSharedPreferences(this);

		if (SplashActivity.settings.getInt("skin") == 0)
			setContentView(R.layout.send_image);
		else
			setContentView(R.layout.wood_send_image);

		// Tracked so the quit menu item can finish every open activity.
		CrashHandler.activities.add(this);

		renren = new Renren("YOUR_RENREN_API_KEY",
				"YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID", this);
		renrenApi = new PhotoService(renren);

		renrenUploadListener = new RenrenUploadListener(this);

		exitReceiver = new SendExitReceiver(SendActivity.this);

		// Without extras both fields keep their earlier values, including platform from an earlier
		// launch.
		if (this.getIntent().getExtras() != null) {
			fromType = this.getIntent().getExtras().getString("from");
			platform = this.getIntent().getExtras().getString("platform");
		}

		messageEdit = (EditText) findViewById(R.id.messageEdit);
		// Priority: saved draft, then the hint for gif, camera, or generate/free.
		if (draftText != null) {
			messageEdit.setText(draftText);
			messageEdit.setSelection(messageEdit.getText().length());
		} else if (fromType != null && fromType.equals("gif")) {
			messageEdit.setText(R.string.send_gif_hint);
			messageEdit.setSelection(messageEdit.getText().length());
		} else if (fromType != null && fromType.equals("camera")) {
			messageEdit.setText(R.string.send_camera_hint);
			messageEdit.setSelection(messageEdit.getText().length());
		} else if (fromType != null && (fromType.equals("generate") || fromType
				.equals("free"))) {
			messageEdit.setText(R.string.send_pintu_hint);
			messageEdit.setSelection(messageEdit.getText().length());
		}

		emotionsGridView = (GridView) findViewById(R.id.emotionsGridView);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnEmotions = (ImageView) findViewById(R.id.btnEmotions);

		btnLocation = (ImageView) findViewById(R.id.btnLocation);
		btnTopic = (ImageView) findViewById(R.id.btnTopic);

		btnSendto = (ImageView) findViewById(R.id.btnSendTo);

		textCount = (TextView) findViewById(R.id.textCount);
		// Remaining characters out of 140; CharCountWatcher keeps it current while typing.
		textCount.setText(String.valueOf(140
				- messageEdit.getText().toString().length()));

		btnClose.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnLocation.setOnClickListener(this);
		btnEmotions.setOnClickListener(this);
		btnTopic.setOnClickListener(this);
		btnSendto.setOnClickListener(this);
		messageEdit.addTextChangedListener(new CharCountWatcher(this));
		messageEdit.setOnTouchListener(new EmotionTouchListener(this));

		// Mentions and emotions exist only for Sina and Tencent.
		if (!platform.equals("sina") && !platform.equals("tencent")) {
			btnSendto.setVisibility(View.GONE);
			btnEmotions.setVisibility(View.GONE);
		}

		// FriendSyncTask runs on its own thread so network and database work stay off the UI
		// thread.
		Thread thread = new Thread(new FriendSyncTask(this));
		thread.start();
		thread.interrupt();

	}

	/**
	 * Item 1 opens About and item 2 quits; onMenuItemSelected handles both.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.about_text);
		menu.add(0, 2, 1, R.string.quit);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected void onDestroy() {
		// requestLocation's updates end with the screen.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Back first closes an open emotion grid and consumes the key; otherwise it returns to
	 * ShareActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			// Returning true here keeps the activity open.
			if (emotionsGridView.getVisibility() == View.VISIBLE) {
				emotionsGridView.setVisibility(View.GONE);
				if (SplashActivity.settings.getInt("skin") == 0)
					btnEmotions.setImageResource(R.drawable.emotions);
				else
					btnEmotions.setImageResource(R.drawable.wood_emotions);
				return true;
			} else {
				// This path still falls through to super.onKeyDown after finish().
				Intent intent = new Intent(this,
						ShareActivity.class);
				intent.putExtra("from", fromType);
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Quit broadcasts the exit action, then shuts the app down in one of two ways depending on the
	 * API level.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		if (item.getItemId() == 1) {
			startActivity(new Intent(SendActivity.this, About.class));
		} else if (item.getItemId() == 2) {

			// The same action that SendExitReceiver listens for while this screen is resumed.
			sendBroadcast(new Intent(
					getString(R.string.exit_action)));

			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// API 8 and later: go to the home screen, finish every tracked activity, then exit the
			// process.
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				for (int i = 0; i < CrashHandler.activities
						.size(); i++) {
					if (CrashHandler.activities.get(i) != null) {
						CrashHandler.activities.get(i)
								.finish();

					}
				}
				System.exit(0);
			} else {
				// Older API levels restart the package through ActivityManager instead.
				am.restartPackage(getPackageName());
			}

		}

		return super.onMenuItemSelected(featureId, item);

	}

	/**
	 * Pairs with registerReceiver in onResume, so the receiver is registered only while the screen
	 * is in the foreground.
	 */
	@Override
	protected void onPause() {
		unregisterReceiver(exitReceiver);

		if (uploadDialog != null)
			uploadDialog.dismiss();

		super.onPause();
	}

	/**
	 * If no friend was picked, topic stays empty and the text is unchanged.
	 */
	@Override
	protected void onRestart() {
		String topic = "";
		// FriendsActivity leaves the chosen name in its static selectedFriend field. It is inserted as
		// "@name" at the cursor when the user returns here.
		if (FriendsActivity.selectedFriend != null) {
			topic = "@" + FriendsActivity.selectedFriend;
		}
		// Example: text "hi there" with the cursor at 2 becomes "hi@name there".
		int iCursorIndex = messageEdit.getSelectionStart();
		Editable editable = messageEdit.getEditableText();

		// A cursor at the very end or at -1 appends instead of inserting.
		if (iCursorIndex >= 0 && iCursorIndex < editable.length()) {
			editable.insert(iCursorIndex, topic);
		} else {
			editable.append(topic);
		}

		// Cleared so the same name is not inserted again on the next restart.
		FriendsActivity.selectedFriend = null;

		super.onRestart();
	}

	/**
	 * Registered on every resume because onPause unregisters it.
	 */
	@Override
	protected void onResume() {

		registerReceiver(exitReceiver, new IntentFilter(
				getString(R.string.exit_action)));
		super.onResume();
	}

	/**
	 * Set on each start, before the grid can be shown.
	 */
	@Override
	protected void onStart() {
		emotionsGridView.setOnItemClickListener(new EmojiItemClickListener(this));
		super.onStart();
	}

	/**
	 * Background body of startSending: posts the text and image to the current platform and
	 * reports back through handler.
	 */
	@Override
	public void run() {

		// GIF shares upload max_temp.gif and everything else uploads brivato.jpg. Both are read
		// from the same app folder on the SD card.
		if (fromType != null && fromType.equals("gif")) {
			imageFileName = "max_temp.gif";
		} else {
			imageFileName = "brivato.jpg";
		}

		if (platform != null && platform.equals("sina")) {

			// An empty message is replaced by the message_hint string; otherwise spaces become
			// tabs.
			if (messageEdit.getText().toString().equals("")) {
				messageText = getString(R.string.message_hint);
			} else {
				messageText = messageEdit.getText().toString()
						.replaceAll(" ", "\t");
			}

			WeiboApi weiboApi = WeiboApi.getInstance();

			try {

				com.brivato.weibo.RequestParams requestParams = new com.brivato.weibo.RequestParams();
				requestParams.add("pic", "/sdcard/相格/"
						+ imageFileName);
				requestParams.add("status", messageText);
				// 用户授权后的TOKEN
				requestParams.add("access_token",
						SplashActivity.preferences.getString("SINA_ACCESS_TOKEN", ""));
				if (hasLocation) {
					requestParams.add("long", String.valueOf(longitude));
					requestParams.add("lat", String.valueOf(latitude));
				}

				// The token goes both in the parameters and in the query string of the upload URL.
				String url = WeiboApi.serverUrl
						+ "statuses/upload.json?access_token="
						+ SplashActivity.preferences.getString("SINA_ACCESS_TOKEN", "");

				// Asynchronous: the result arrives in onSuccess or onFailure, not in this method.
				AsyncRequest ar = new AsyncRequest(weiboApi);
				ar.request(this, url, requestParams, "POST", this);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (platform != null && platform.equals("kaixin")) {

			// Synchronous call; the reply is kept in kaixinResult before code 0 is sent.
			KaixinConfig kaixinConfig = KaixinConfig.getInstance();
			Bundle params = new Bundle();
			params.putString("content", messageEdit.getText().toString());
			Map<String, InputStream> fileParams = new HashMap<String, InputStream>();
			try {
				fileParams.put("filename", new FileInputStream("/sdcard/相格/"
						+ imageFileName));

				kaixinResult = kaixinConfig.request(this,
						"/records/add.json", params, fileParams,
						SplashActivity.preferences.getString("KAIXIN_ACCESS_TOKEN", ""));
				handler.sendEmptyMessage(0);

			} catch (Exception e) {
				// On error, code 0 is sent first, the message is stored under the current settings
				// index, and then code 4 follows.
				handler.sendEmptyMessage(0);
				SplashActivity.settings.put("data["
						+ SplashActivity.settings.currentIndex()
						+ "][failure]", e.getMessage());
				handler.sendEmptyMessage(4);
				e.printStackTrace();
			}

		} else if (platform != null && platform.equals("tencent")) {

			try {

				if (messageEdit.getText().toString().equals("")) {
					messageText = getString(R.string.message_hint);
				} else {
					messageText = messageEdit.getText().toString()
							.replaceAll(" ", "\t");
				}

				// The device's Wi-Fi IP address, formatted as dotted text, is sent with the
				// Tencent post.
				WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

				String ip = Formatter.formatIpAddress(wifiInfo
						.getIpAddress());

				OAuthV2 weiboParam = new OAuthV2(
						AppKeys.tencentRedirectUri);
				weiboParam.setClientId(AppKeys.tencentAppKey);
				weiboParam.setClientSecret(AppKeys.tencentAppSecret);
				weiboParam.setAccessToken(SplashActivity.preferences.getString(
						"TENCENT_ACCESS_TOKEN", ""));
				weiboParam.setOpenid(SplashActivity.preferences.getString(
						"TENCENT_OPENID", ""));
				weiboParam.setOpenkey(SplashActivity.preferences.getString(
						"TENCENT_OPENKEY", ""));

				// The second addPic overload also sends longitude and latitude when a fix exists.
				TweetApi weibo = new TweetApi("2.a");
				if (!hasLocation) {
					tencentResult = weibo.addPic(weiboParam, "json",
							messageText, ip, "/sdcard/相格/"
									+ imageFileName);
				} else {
					tencentResult = weibo.addPic(weiboParam, "json",
							messageText, ip, String.valueOf(longitude),
							String.valueOf(latitude), "/sdcard/相格/"
									+ imageFileName, "");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Sent whether the post succeeded or threw, so the handler must cope with a null or
			// old tencentResult.
			handler.sendEmptyMessage(2);
		}

	}
}
