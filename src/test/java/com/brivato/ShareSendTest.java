package com.brivato;

import static com.brivato.StandIn.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivato.config.SettingsStore;
import com.brivato.db.AccountDb;
import com.brivato.db.DbHelper;
import com.brivato.gif.CameraGifActivity;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareSendTest {
	static final String DIR = "/sdcard/相格/";
	/**
	 * The contents are never checked; the two lengths, 3210 and 1234, show which file was copied
	 * or uploaded.
	 */
	static final byte[] JPG = new byte[3210], GIF = new byte[1234];
	StandInServer server;
	Application app;
	SharedPreferences prefs;
	/**
	 * Friend database handle, opened only for the duration of each read or write.
	 */
	DbHelper friends;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		app = RuntimeEnvironment.getApplication();
		// The static field and the test's own prefs share one default preference store, so tokens
		// stored by bind() are seen by the screens.
		SplashActivity.preferences = prefs = PreferenceManager.getDefaultSharedPreferences(app);
		SplashActivity.settings = new SettingsStore(app);
		SendActivity.draftText = null;
		FriendsActivity.selectedFriend = null;
		friends = new DbHelper(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		// Rewritten before every test, because the save test copies these files and the send tests
		// upload them.
		Files.write(new File(DIR + "brivato.jpg").toPath(), JPG);
		Files.write(new File(DIR + "max_temp.gif").toPath(), GIF);
	}

	static void restoreData() throws Exception {
		// Seeds the server again with the fixture data, undoing the friend lists that the sync
		// tests seeded.
		http("/admin/seed", new String(Files.readAllBytes(new File("stubs/data/standin.json").toPath()), "UTF-8"));
	}

	/**
	 * Stores the token under net + key, an authorize time ago ms in the past, and expiresIn. With
	 * ago 11000 and expiresIn 10, the share screen shows the expired text; with 0 and 100, it does
	 * not.
	 */
	void bind(String net, String key, String token, long ago, long expiresIn) {
		prefs.edit().putString(net + key, token).putLong(net + "_AUTHORIZE_TIME", System.currentTimeMillis() - ago)
				.putLong(net + "_EXPIRES_IN", expiresIn).commit();
	}

	ShareActivity share(String from) {
		return Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("from", from)).setup().get();
	}

	/**
	 * Returns the controller so tests can drive pause, stop, restart and destroy.
	 */
	ActivityController<SendActivity> send(String platform, String from) {
		return Robolectric.buildActivity(SendActivity.class,
				new Intent().putExtra("platform", platform).putExtra("from", from)).setup();
	}

	String s(int id) {
		return app.getString(id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Idles the main looper until the activity starts another one (bounded). */
	static Intent next(Activity a) throws Exception {
		Intent intent = null;
		for (int i = 0; i < 200 && intent == null; i++) {
			Thread.sleep(i == 0 ? 0 : 25);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(a).getNextStartedActivity();
		}
		return intent;
	}

	static String started(Activity a) throws Exception {
		return next(a).getComponent().getClassName();
	}

	/** A parameter ("params") or file size ("files") of the i-th request the stand-in got on path. */
	Object got(String path, int i, String part, String key) {
		// The index i counts from the request total read before the test's own calls, so earlier
		// requests on the same path do not shift it.
		return ((Map) server.received(path).get(i).get(part)).get(key);
	}

	int rows(String where) {
		friends.open();
		Cursor c = friends.query(where);
		int n = c.getCount();
		c.close();
		friends.close();
		return n;
	}

	/** Adds a friend no longer followed; the sync's sweep, its last step, removes it. */
	void stale(String type, String token) {
		ContentValues v = new ContentValues();
		v.put("type", type);
		v.put("token", token);
		v.put("friend_name", "gone");
		v.put("delete_time", 1);
		friends.open();
		friends.insert(v);
		friends.close();
	}

	void awaitSweep(String where) throws Exception {
		// Polls up to 600 times, 25 ms apart (about 15 s), for the background sweep to delete the
		// stale rows, then asserts that none remain.
		for (int i = 0; i < 600 && rows(where + " and friend_name='gone'") > 0; i++)
			Thread.sleep(25);
		assertEquals(0, rows(where + " and friend_name='gone'"));
	}

	byte[] blob(String where, String orderBy, boolean last) {
		friends.open();
		Cursor c = friends.query(where, new String[] { "profile_image" }, orderBy);
		// moveToLast or moveToFirst picks one end of the ordering; with a null orderBy, the
		// database's own row order applies.
		if (last)
			c.moveToLast();
		else
			c.moveToFirst();
		byte[] b = c.getBlob(0);
		c.close();
		friends.close();
		return b;
	}

	@Test
	public void shareScreenShowsAccountStatesAndReturnsToSource() throws Exception {
		bind("SINA", "_ACCESS_TOKEN", "s", 0, 100);
		bind("TENCENT", "_ACCESS_TOKEN", "t", 11000, 10);
		ShareActivity a = share("generate");
		assertEquals(s(R.string.bind_account), text(a, R.id.sinaBindText));
		// The Tencent token was authorized 11000 ms ago with an expiry of 10, so it counts as
		// expired.
		assertEquals(s(R.string.authorize_expired), text(a, R.id.tencentBindText));
		assertEquals(s(R.string.unbind_account), text(a, R.id.renrenBindText));
		a.findViewById(R.id.btnCancel).performClick();
		assertEquals(GeneRateActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
		Object[][] back = { { "gif", CameraGifActivity.class }, { "camera", ToFilter.class },
				{ "free", FreeActivity.class } };
		for (Object[] b : back) {
			// A draft set before each Back must be cleared when the screen returns to its source.
			SendActivity.draftText = "draft";
			a = share((String) b[0]);
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(((Class) b[1]).getName(), started(a));
			assertNull(SendActivity.draftText);
		}
		// no source, or one it does not know: Back and Cancel only close the screen
		for (String from : new String[] { null, "elsewhere" }) {
			a = share(from);
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(a.isFinishing());
			a = share(from);
			a.findViewById(R.id.btnCancel).performClick();
			assertTrue(a.isFinishing());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void saveCopiesThePictureAndEmailSendsIt() throws Exception {
		// The choice of share target is stored in the "settings" preferences under the current
		// index.
		String key = "data[" + SplashActivity.settings.currentIndex() + "][where_to_share]";
		for (String from : new String[] { "camera", "gif" }) {
			// The file list taken before saving is how the new copy is found afterwards.
			List<String> before = Arrays.asList(new File(DIR).list());
			share(from).findViewById(R.id.save_local).performClick();
			File copy = null;
			for (File f : new File(DIR).listFiles())
				if (!before.contains(f.getName()))
					copy = f;
			assertEquals(from.equals("gif") ? GIF.length : JPG.length, copy.length());
			assertTrue(copy.getName().endsWith(from.equals("gif") ? ".gif" : ".jpg"));
			assertEquals(s(R.string.save_success), ShadowToast.getTextOfLatestToast());
			if (from.equals("camera")) { // the media scanner is asked for the saved picture
				// The last broadcast sent must be the media scan, for the copy's exact path.
				Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
				assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
				assertEquals(copy.getPath(), scan.getData().getPath());
			}
			copy.delete();
		}
		// After saving, the remembered target is "disk".
		assertEquals("disk", app.getSharedPreferences("settings", 0).getString(key, null));
		ShareActivity a = share("camera");
		a.findViewById(R.id.btnEmail).performClick();
		Intent mail = next(a);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(s(R.string.email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("file:///sdcard/相格/brivato.jpg", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		// Sending e-mail leaves the share screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void networkButtonsOpenSendOrLogin() throws Exception {
		bind("SINA", "_ACCESS_TOKEN", "s", 0, 100);
		ShareActivity a = share("free");
		a.findViewById(R.id.btnSina).performClick();
		Intent intent = next(a);
		assertEquals(SendActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("sina", intent.getStringExtra("platform"));
		assertEquals("free", intent.getStringExtra("from"));
		assertEquals("sina", app.getSharedPreferences("settings", 0).getString(
				"data[" + SplashActivity.settings.currentIndex() + "][where_to_share]", null));
		// With every token cleared, each network button opens its login screen instead of sending.
		prefs.edit().clear().commit();
		Object[][] logins = { { R.id.btnSina, LoginActivity.class }, { R.id.btnRenren, RenrenActivity.class },
				{ R.id.btnKaixin, KaixinActivity.class } };
		for (Object[] l : logins) {
			a = share("free");
			a.findViewById((Integer) l[0]).performClick();
			assertEquals(((Class) l[1]).getName(), started(a));
			// Exactly one activity is started per tap.
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		a = share("free");
		a.findViewById(R.id.btnTencent).performClick();
		// Tencent logs in through startActivityForResult. Answering with result code 2 and an
		// oauth that carries a token opens SendActivity and stores the token and its expiry.
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(OAuthV2AuthorizeWebView.class.getName(), login.getComponent().getClassName());
		OAuthV2 oauth = (OAuthV2) login.getSerializableExtra("oauth");
		oauth.accessToken = "tt";
		oauth.expiresIn = "600";
		shadowOf(a).receiveResult(login, 2, new Intent().putExtra("oauth", oauth));
		assertEquals("tencent", next(a).getStringExtra("platform"));
		assertEquals("tt", prefs.getString("TENCENT_ACCESS_TOKEN", null));
		assertEquals(600, prefs.getLong("TENCENT_EXPIRES_IN", 0));
		// With storage removed, the SD error toast is shown; once the active network is gone, the
		// network error toast is shown instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a.findViewById(R.id.btnTencent).performClick();
		assertEquals(s(R.string.sd_error), ShadowToast.getTextOfLatestToast());
		shadowOf((ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(null);
		a.findViewById(R.id.btnKaixin).performClick();
		assertEquals(s(R.string.net_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void composeCountsTopicsEmotionsLocationAndFriends() throws Exception {
		ActivityController<SendActivity> c = send("sina", "camera");
		SendActivity a = c.get();
		assertEquals(s(R.string.send_camera_hint), a.messageEdit.getText().toString());
		a.messageEdit.setText(new String(new char[150]).replace('\0', 'a'));
		// 150 characters show "-10", so the count is 140 minus the length.
		assertEquals("-10", text(a, R.id.textCount));
		a.messageEdit.setText("");
		a.findViewById(R.id.btnTopic).performClick();
		assertEquals(s(R.string.topic), a.messageEdit.getText().toString());
		// The cursor lands one character before the end of the topic text.
		assertEquals(s(R.string.topic).length() - 1, a.messageEdit.getSelectionStart());
		a.messageEdit.setText("");
		a.findViewById(R.id.btnEmotions).performClick();
		assertEquals(View.VISIBLE, a.emotionsGridView.getVisibility());
		assertEquals(SinaEmojis.names.length, a.emotionsGridView.getAdapter().getCount());
		a.emotionsGridView.performItemClick(null, 1, 1);
		assertEquals("[" + SinaEmojis.names[1] + "]", a.messageEdit.getText().toString());
		a.findViewById(R.id.btnEmotions).performClick();
		assertEquals(View.GONE, a.emotionsGridView.getVisibility());

		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService("location"));
		// With both providers off, the close toast is shown. Enabling GPS without a fix gives the
		// failure toast, and setting a fix gives the success toast.
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		a.findViewById(R.id.btnLocation).performClick();
		assertEquals(s(R.string.location_close), ShadowToast.getTextOfLatestToast());
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		a.findViewById(R.id.btnLocation).performClick();
		assertEquals(s(R.string.location_failed), ShadowToast.getTextOfLatestToast());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		a.findViewById(R.id.btnLocation).performClick();
		assertEquals(s(R.string.location_success), ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.btnLocation).performClick(); // a second tap clears the fix
		a.findViewById(R.id.btnLocation).performClick();
		// Of the two taps, only the one that finds the fix again adds a toast.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertFalse(location.getLocationUpdateListeners().isEmpty());
		// Destroying the screen must unregister its location listeners.
		c.pause().stop().destroy(); // no more updates once the screen is gone
		assertTrue(location.getLocationUpdateListeners().isEmpty());
		c = send("sina", "camera");
		a = c.get();

		a.messageEdit.setText("hi ");
		// The friend name is inserted at the cursor, so a cursor at 0 yields "@bobhi ".
		a.messageEdit.setSelection(0);
		a.findViewById(R.id.btnSendTo).performClick();
		assertEquals(FriendsActivity.class.getName(), started(a));
		FriendsActivity.selectedFriend = "bob";
		// The pick is read on restart and then cleared, so it is inserted only once.
		c.pause().stop().restart().resume();
		assertEquals("@bobhi ", a.messageEdit.getText().toString());
		assertNull(FriendsActivity.selectedFriend);

		a = send("tencent", "gif").get();
		assertEquals(s(R.string.send_gif_hint), a.messageEdit.getText().toString());
		a.messageEdit.setText("");
		a.findViewById(R.id.btnEmotions).performClick();
		// The Tencent face grid has 72 entries, and picking one inserts "/" followed by its name.
		assertEquals(72, a.emotionsGridView.getAdapter().getCount());
		a.emotionsGridView.performItemClick(null, 2, 2);
		assertEquals("/" + FaceTable.faceNames[2], a.messageEdit.getText().toString());
		a = send("kaixin", "free").get();
		// For Kaixin, both the emoticon button and the friend button are hidden.
		assertEquals(View.GONE, a.findViewById(R.id.btnEmotions).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btnSendTo).getVisibility());
	}

	/** Sends the text and returns the toast shown once the screen has gone back to ShareActivity. */
	String sendAndReturn(String platform, String message) throws Exception {
		SendActivity a = send(platform, "gif").get();
		// Only the Sina send takes a network fix, so its upload carries lat 31.25 and long 121.5.
		if (platform.equals("sina")) {
			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(31.25);
			fix.setLongitude(121.5);
			ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService("location"));
			location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
			location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
			a.findViewById(R.id.btnLocation).performClick();
		}
		a.messageEdit.setText(message);
		a.findViewById(R.id.btnSend).performClick();
		Intent back = next(a);
		// Drains every remaining started intent so later calls start from an empty queue.
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		assertEquals(ShareActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("gif", back.getStringExtra("from"));
		// The typed text stays as the draft after a send.
		assertEquals(message, SendActivity.draftText);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sendPostsToEachNetwork() throws Exception {
		String sina = "/sina/2/statuses/upload.json", qq = "/tencent/api/t/add_pic";
		String kaixin = "/kaixin/records/add.json", renren = "/renren/restserver";
		String session = new JSONObject(http("/renren/renren_api/session_key?oauth_token=" + StandIn.token("renren"), ""))
				.getJSONObject("renren_token").getString("session_key");
		bind("SINA", "_ACCESS_TOKEN", StandIn.token("sina"), 0, 100);
		bind("TENCENT", "_ACCESS_TOKEN", StandIn.token("tencent"), 0, 100);
		bind("KAIXIN", "_ACCESS_TOKEN", StandIn.token("kaixin"), 0, 100);
		bind("RENREN", "_SESSION_KEY", session, 0, 100);
		// Request totals per path before sending, used as indexes into the recorded requests.
		int[] n = { server.received(sina).size(), server.received(qq).size(), server.received(kaixin).size(),
				server.received(renren).size() };
		assertEquals(s(R.string.send_success), sendAndReturn("sina", "hello there"));
		// The recorded status has a tab where the sent message had a space.
		assertEquals("hello\tthere", got(sina, n[0], "params", "status"));
		assertEquals("31.25", got(sina, n[0], "params", "lat"));
		assertEquals("121.5", got(sina, n[0], "params", "long"));
		// The "files" map holds upload sizes: every send here comes from "gif", yet Renren
		// receives the JPG size.
		assertEquals(GIF.length, got(sina, n[0], "files", "pic"));
		assertEquals(s(R.string.tencent_send_ret_0), sendAndReturn("tencent", "qq post"));
		assertEquals("qq\tpost", got(qq, n[1], "params", "content"));
		assertEquals(GIF.length, got(qq, n[1], "files", "pic"));
		assertEquals(s(R.string.send_kaixin_success), sendAndReturn("kaixin", "kx"));
		assertEquals("kx", got(kaixin, n[2], "params", "content"));
		assertEquals(GIF.length, got(kaixin, n[2], "files", "filename"));
		assertEquals(s(R.string.send_renren_success), sendAndReturn("renren", "rr"));
		assertEquals(session, got(renren, n[3], "params", "session_key"));
		assertEquals(JPG.length, got(renren, n[3], "files", "upload"));
		bind("SINA", "_ACCESS_TOKEN", "unknown", 0, 100);
		// An unknown Sina token yields the failure text followed by the server's error code.
		assertEquals(s(R.string.send_failed) + ":invalid_access_token", sendAndReturn("sina", "x"));
		bind("TENCENT", "_ACCESS_TOKEN", "unknown", 0, 100);
		assertEquals(s(R.string.tencent_send_ret_3), sendAndReturn("tencent", "x"));
	}

	@Test
	public void sendRepliesShowTheirMessages() throws Exception {
		SendActivity a = send("kaixin", "camera").get();
		int[] ret = { R.string.tencent_send_ret_0, R.string.tencent_send_ret_1, R.string.tencent_send_ret_2,
				R.string.tencent_send_ret_3, R.string.tencent_send_ret_4, R.string.tencent_send_ret_5,
				R.string.tencent_send_ret };
		for (int i = 0; i < ret.length; i++) {
			// The ret values 0 to 5 map to their own messages, and 9 falls to the generic one.
			a.tencentResult = "{\"ret\":" + (i == 6 ? 9 : i) + "}";
			// Message 2 handles the Tencent reply and message 0 the Kaixin reply; the Kaixin error
			// text is shown as it is.
			a.handler.handleMessage(Message.obtain(a.handler, 2));
			assertEquals(s(ret[i]), ShadowToast.getTextOfLatestToast());
		}
		a.kaixinResult = "{\"error\":\"no token\"}";
		a.handler.handleMessage(Message.obtain(a.handler, 0));
		assertEquals("no token", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinaFriendSyncPagesInsertsUpdatesAndSweeps() throws Exception {
		String ids = "/sina/2/friendships/friends/ids.json", list = "/sina/2/friendships/friends.json";
		StringBuilder seed = new StringBuilder("{\"sina_friends\":[");
		// 150 friends take two pages of 100, the second requested with cursor 100.
		for (int i = 0; i < 150; i++)
			seed.append(i == 0 ? "" : ",").append("{\"screen_name\":\"f" + i + "\",\"profile_image_url\":\"/files/sina_a.png\"}");
		http("/admin/seed", seed + "]}");
		try {
			String token = StandIn.token("sina");
			bind("SINA", "_ACCESS_TOKEN", token, 0, 100);
			String mine = "type='sina' and token='" + token + "'";
			int asked = server.received(ids).size(), pages = server.received(list).size();
			// The stale row exists before the screen opens, so the sync that runs on open must
			// sweep it.
			stale("sina", token);
			SendActivity a = send("sina", "camera").get();
			awaitSweep(mine);
			assertEquals(150, rows(mine));
			assertEquals(pages + 2, server.received(list).size());
			assertEquals("100", got(list, pages, "params", "count"));
			assertEquals("100", got(list, pages + 1, "params", "cursor"));
			assertEquals(new File("stubs/data/files/sina_a.png").length(), blob(mine, null, false).length);
			// Marks f7's avatar as old and adds another stale row, both of which only a full list
			// sync can repair.
			ContentValues v = new ContentValues();
			v.put("profile_image_url", "old");
			friends.open();
			friends.update(mine + " and friend_name='f7'", v);
			friends.close();
			stale("sina", token);

			a.syncSinaFriends(); // checked less than a day ago: nothing asked
			// The extra ids request is the one from the sync on open; this call asks nothing.
			assertEquals(asked + 1, server.received(ids).size());
			AccountDb accounts = new AccountDb(app);
			accounts.open();
			v.clear();
			// A check time 25 hours old makes the sync ask for the ids again, but an unchanged
			// count skips the list.
			v.put("check_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
			accounts.update(mine, v);
			a.syncSinaFriends(); // a day later, same count: the list is not synced
			assertEquals(asked + 2, server.received(ids).size());
			assertEquals(pages + 2, server.received(list).size());
			// v still holds the old check time, so this update changes both the time and the
			// count.
			v.put("friend_count", 5);
			accounts.update(mine, v);
			accounts.close();
			a.syncSinaFriends(); // count changed: synced, changed avatar updated, the rest swept
			assertEquals(pages + 4, server.received(list).size());
			assertEquals(0, rows(mine + " and friend_name='gone'"));
			assertEquals(0, rows(mine + " and profile_image_url='old'"));
			assertEquals(150, rows(mine));
		} finally {
			restoreData();
		}
	}

	@Test
	public void tencentFriendSyncPagesByNextStartPos() throws Exception {
		String list = "/tencent/api/friends/idollist", token = StandIn.token("tencent");
		String mine = "type='tencent' and token='" + token + "'";
		StringBuilder seed = new StringBuilder("{\"tencent_friends\":[");
		// 17 friends take two pages of 15; t16 has an empty head.
		for (int i = 0; i < 17; i++)
			seed.append(i == 0 ? "" : ",").append("{\"nick\":\"t" + i + "\",\"head\":\"" + (i < 16 ? "/files/tencent_a.png" : "") + "\"}");
		http("/admin/seed", seed + "]}");
		try {
			bind("TENCENT", "_ACCESS_TOKEN", token, 0, 100);
			int pages = server.received(list).size();
			stale("tencent", token);
			send("tencent", "camera");
			awaitSweep(mine);
			assertEquals(17, rows(mine));
			assertEquals(pages + 2, server.received(list).size());
			assertEquals("15", got(list, pages, "params", "reqnum"));
			assertEquals("15", got(list, pages + 1, "params", "startindex"));
			// Ordered by name, the first row, t0, stores the full avatar file.
			assertEquals(new File("stubs/data/files/tencent_a.png").length(), blob(mine, "friend_name", false).length);
			// Even the friend without a head URL gets a non-null image.
			assertNotNull(blob(mine + " and friend_name='t16'", null, false));
		} finally {
			restoreData();
		}
	}

	@Test
	public void friendsTabsSearchAndPick() throws Exception {
		prefs.edit().putString("SINA_ACCESS_TOKEN", "tk").commit();
		// The list reads the static platform together with the stored token "tk", so zed, stored
		// under another token, never appears.
		SendActivity.platform = "sina";
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Object[][] rows = { { "ann", 0, "tk" }, { "O'Neil", 2, "tk" }, { "bob", 5, "tk" }, { "zed", 9, "other" } };
		friends.open();
		for (int i = 0; i < rows.length; i++) {
			ContentValues v = new ContentValues();
			v.put("type", "sina");
			v.put("friend_name", (String) rows[i][0]);
			v.put("at", (Integer) rows[i][1]);
			v.put("token", (String) rows[i][2]);
			v.put("add_time", i);
			v.put("profile_image", png.toByteArray());
			friends.insert(v);
		}
		friends.close();
		FriendsActivity a = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listViewFriend);
		List<String> names = new ArrayList<String>();
		// The first tab lists rows with a nonzero at, highest first (bob 5, O'Neil 2). btnFriend
		// lists all of them in add_time order, and the search "O'N" checks that a quote in the
		// filter works.
		String[] clicks = { "[bob, O'Neil]", "btnFriend", "[ann, O'Neil, bob]", "O'N", "[O'Neil]",
				"btnCancelSearch", "[ann, O'Neil, bob]", "btnCurrentFriend", "[bob, O'Neil]" };
		for (String step : clicks) {
			if (step.startsWith("btn"))
				a.findViewById(a.getResources().getIdentifier(step, "id", "com.brivato")).performClick();
			else if (!step.startsWith("["))
				a.searchText.setText(step);
			else {
				names.clear();
				for (int i = 0; i < list.getAdapter().getCount(); i++)
					names.add((String) ((Map) list.getAdapter().getItem(i)).get("friend_name"));
				assertEquals(step, names.toString());
			}
		}
		list.performItemClick(null, 1, 1);
		assertEquals("O'Neil", FriendsActivity.selectedFriend);
		assertTrue(a.isFinishing());
		// Picking O'Neil raises its at from 2 to 3; the doubled quote escapes the name in SQL.
		assertEquals(1, rows("at=3 and friend_name='O''Neil'"));
	}
}
