package com.brivato;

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
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brivato.config.SettingsStore;
import com.brivato.db.AccountDb;
import com.brivato.db.DbHelper;
import com.brivato.gif.CameraGifActivity;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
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
	static final byte[] JPG = new byte[3210], GIF = new byte[1234];
	StandInServer server;
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		app = RuntimeEnvironment.getApplication();
		SplashActivity.preferences = prefs = PreferenceManager.getDefaultSharedPreferences(app);
		SplashActivity.settings = new SettingsStore(app);
		SendActivity.draftText = null;
		FriendsActivity.selectedFriend = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION");
		Files.write(new File(DIR + "brivato.jpg").toPath(), JPG);
		Files.write(new File(DIR + "max_temp.gif").toPath(), GIF);
	}

	static String http(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppKeys.server() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	void bind(String net, String key, String token, long ago, long expiresIn) {
		prefs.edit().putString(net + key, token).putLong(net + "_AUTHORIZE_TIME", System.currentTimeMillis() - ago)
				.putLong(net + "_EXPIRES_IN", expiresIn).commit();
	}

	String sinaToken() throws Exception {
		String token = new JSONObject(http("/sina/oauth2/access_token", "code=c")).getString("access_token");
		bind("SINA", "_ACCESS_TOKEN", token, 0, 86400);
		prefs.edit().putString("UID", "1").commit();
		return token;
	}

	ShareActivity share(String from) {
		return Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("from", from)).setup().get();
	}

	ActivityController<SendActivity> send(String platform, String from) {
		return Robolectric.buildActivity(SendActivity.class,
				new Intent().putExtra("platform", platform).putExtra("from", from)).setup();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	String s(int id) {
		return app.getString(id);
	}

	/** Idles the main looper until the activity starts another one (bounded). */
	static Intent next(Activity a) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(a).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(25);
		}
		return null;
	}

	static String started(Activity a) throws Exception {
		return next(a).getComponent().getClassName();
	}

	List<Map<String, Object>> await(String path, int size) throws Exception {
		for (int i = 0; i < 200 && server.received(path).size() < size; i++)
			Thread.sleep(25);
		return server.received(path);
	}

	static int rows(DbHelper db, String where) {
		db.open();
		Cursor c = db.query(where);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	static void awaitRows(DbHelper db, String where, int n) throws Exception {
		for (int i = 0; i < 200 && rows(db, where) != n; i++)
			Thread.sleep(25);
		Thread.sleep(200);
	}

	@Test
	public void shareScreenShowsAccountStatesAndReturnsToSource() throws Exception {
		bind("SINA", "_ACCESS_TOKEN", "s", 9000, 10);
		bind("TENCENT", "_ACCESS_TOKEN", "t", 11000, 10);
		bind("RENREN", "_SESSION_KEY", "", 0, 10);
		ShareActivity a = share("generate");
		assertEquals(s(R.string.bind_account), text(a.getWindow().getDecorView(), R.id.sinaBindText));
		assertEquals(s(R.string.authorize_expired), text(a.getWindow().getDecorView(), R.id.tencentBindText));
		assertEquals(s(R.string.unbind_account), text(a.getWindow().getDecorView(), R.id.renrenBindText));
		assertEquals(s(R.string.unbind_account), text(a.getWindow().getDecorView(), R.id.kaixinBindText));
		a.findViewById(R.id.btnCancel).performClick();
		assertEquals(GeneRateActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
		Object[][] back = { { "gif", CameraGifActivity.class }, { "camera", ToFilter.class },
				{ "free", FreeActivity.class } };
		for (Object[] b : back) {
			SendActivity.draftText = "draft";
			a = share((String) b[0]);
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(((Class) b[1]).getName(), started(a));
			assertNull(SendActivity.draftText);
		}
	}

	@Test
	public void saveCopiesThePictureAndEmailSendsIt() throws Exception {
		SharedPreferences settings = app.getSharedPreferences("settings", 0);
		String key = "data[" + SplashActivity.settings.currentIndex() + "][where_to_share]";
		for (String ext : new String[] { ".jpg", ".gif" }) {
			List<String> before = Arrays.asList(new File(DIR).list());
			ShareActivity a = share(ext.equals(".gif") ? "gif" : "camera");
			a.findViewById(R.id.save_local).performClick();
			File copy = null;
			for (File f : new File(DIR).listFiles())
				if (!before.contains(f.getName()))
					copy = f;
			assertTrue(copy.getName().endsWith(ext));
			assertEquals((ext.equals(".gif") ? GIF : JPG).length, copy.length());
			assertEquals(s(R.string.save_success), ShadowToast.getTextOfLatestToast());
			copy.delete();
		}
		assertEquals("disk", settings.getString(key, null));
		ShareActivity a = share("camera");
		a.findViewById(R.id.btnEmail).performClick();
		Intent mail = next(a);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(s(R.string.email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("file:///sdcard/相格/brivato.jpg", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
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
		prefs.edit().clear().commit();
		a = share("free");
		a.findViewById(R.id.btnSina).performClick();
		assertEquals(LoginActivity.class.getName(), started(a));
		a = share("free");
		a.findViewById(R.id.btnRenren).performClick();
		assertEquals(RenrenActivity.class.getName(), started(a));
		assertNull(shadowOf(a).getNextStartedActivity());
		a = share("free");
		a.findViewById(R.id.btnKaixin).performClick();
		assertEquals(KaixinActivity.class.getName(), started(a));
		a = share("free");
		a.findViewById(R.id.btnTencent).performClick();
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(OAuthV2AuthorizeWebView.class.getName(), login.getComponent().getClassName());
		OAuthV2 oauth = (OAuthV2) login.getSerializableExtra("oauth");
		oauth.accessToken = "tt";
		oauth.expiresIn = "600";
		shadowOf(a).receiveResult(login, 2, new Intent().putExtra("oauth", oauth));
		intent = next(a);
		assertEquals("tencent", intent.getStringExtra("platform"));
		assertEquals("tt", prefs.getString("TENCENT_ACCESS_TOKEN", null));
		assertEquals(600, prefs.getLong("TENCENT_EXPIRES_IN", 0));
		a = share("free");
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
		View root = a.getWindow().getDecorView();
		assertEquals(s(R.string.send_camera_hint), a.messageEdit.getText().toString());
		a.messageEdit.setText(new String(new char[150]).replace('\0', 'a'));
		assertEquals("-10", text(root, R.id.textCount));
		a.messageEdit.setText("");
		a.findViewById(R.id.btnTopic).performClick();
		assertEquals(s(R.string.topic), a.messageEdit.getText().toString());
		assertEquals(s(R.string.topic).length() - 1, a.messageEdit.getSelectionStart());
		a.messageEdit.setText("");
		a.findViewById(R.id.btnEmotions).performClick();
		GridView grid = a.emotionsGridView;
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(SinaEmojis.names.length, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		assertEquals("[" + SinaEmojis.names[1] + "]", a.messageEdit.getText().toString());
		a.findViewById(R.id.btnEmotions).performClick();
		assertEquals(View.GONE, grid.getVisibility());

		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService("location"));
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		a.findViewById(R.id.btnLocation).performClick();
		assertEquals(s(R.string.location_close), ShadowToast.getTextOfLatestToast());
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		a.findViewById(R.id.btnLocation).performClick();
		assertEquals(s(R.string.location_failed), ShadowToast.getTextOfLatestToast());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		a.findViewById(R.id.btnLocation).performClick();
		assertEquals(s(R.string.location_success), ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.btnLocation).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
		a.findViewById(R.id.btnLocation).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		a.messageEdit.setText("hi ");
		a.messageEdit.setSelection(0);
		a.findViewById(R.id.btnSendTo).performClick();
		assertEquals(FriendsActivity.class.getName(), started(a));
		FriendsActivity.selectedFriend = "bob";
		c.pause().stop().restart().start().resume();
		assertEquals("@bobhi ", a.messageEdit.getText().toString());
		assertNull(FriendsActivity.selectedFriend);

		a = send("tencent", "gif").get();
		assertEquals(s(R.string.send_gif_hint), a.messageEdit.getText().toString());
		a.messageEdit.setText("");
		a.findViewById(R.id.btnEmotions).performClick();
		assertEquals(72, a.emotionsGridView.getAdapter().getCount());
		a.emotionsGridView.performItemClick(null, 2, 2);
		assertEquals("/" + FaceTable.faceNames[2], a.messageEdit.getText().toString());
		a = send("kaixin", "free").get();
		assertEquals(View.GONE, a.findViewById(R.id.btnEmotions).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btnSendTo).getVisibility());
	}

	/** Clicks send and returns the toast shown once the screen has gone back to ShareActivity. */
	String sendAndReturn(SendActivity a, String textToSend) throws Exception {
		a.messageEdit.setText(textToSend);
		a.findViewById(R.id.btnSend).performClick();
		Intent back = next(a);
		while (shadowOf(a).getNextStartedActivity() != null)
			;
		assertEquals(ShareActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(textToSend, SendActivity.draftText);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sendPostsToEachNetwork() throws Exception {
		sinaToken();
		SendActivity a = send("sina", "camera").get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		shadowOf((LocationManager) app.getSystemService("location")).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf((LocationManager) app.getSystemService("location")).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		a.findViewById(R.id.btnLocation).performClick();
		int n = server.received("/sina/2/statuses/upload.json").size();
		assertEquals(s(R.string.send_success), sendAndReturn(a, "hello there"));
		Map<String, Object> post = server.received("/sina/2/statuses/upload.json").get(n);
		assertEquals("hello\tthere", ((Map) post.get("params")).get("status"));
		assertEquals("31.25", ((Map) post.get("params")).get("lat"));
		assertEquals("121.5", ((Map) post.get("params")).get("long"));
		assertEquals(JPG.length, ((Map) post.get("files")).get("pic"));

		bind("SINA", "_ACCESS_TOKEN", "unknown", 0, 100);
		a = send("sina", "camera").get();
		assertEquals(s(R.string.send_failed) + ":invalid_access_token", sendAndReturn(a, "x"));

		bind("TENCENT", "_ACCESS_TOKEN", "t", 0, 100);
		n = server.received("/tencent/api/t/add_pic").size();
		a = send("tencent", "gif").get();
		assertEquals(s(R.string.tencent_send_ret_0), sendAndReturn(a, "qq post"));
		post = server.received("/tencent/api/t/add_pic").get(n);
		assertEquals("qq\tpost", ((Map) post.get("params")).get("content"));
		assertNull(((Map) post.get("params")).get("latitude"));
		assertEquals(GIF.length, ((Map) post.get("files")).get("pic"));

		bind("KAIXIN", "_ACCESS_TOKEN", "k", 0, 100);
		n = server.received("/kaixin/records/add.json").size();
		a = send("kaixin", "camera").get();
		assertEquals(s(R.string.send_kaixin_success), sendAndReturn(a, "kx"));
		post = server.received("/kaixin/records/add.json").get(n);
		assertEquals("kx", ((Map) post.get("params")).get("content"));
		assertEquals(JPG.length, ((Map) post.get("files")).get("filename"));

		bind("RENREN", "_SESSION_KEY", "r", 0, 100);
		n = server.received("/renren/restserver").size();
		a = send("renren", "camera").get();
		assertEquals(s(R.string.send_renren_success), sendAndReturn(a, "rr"));
		post = server.received("/renren/restserver").get(n);
		assertEquals("r", ((Map) post.get("params")).get("session_key"));
		assertEquals(JPG.length, ((Map) post.get("files")).get("upload"));
	}

	@Test
	public void sendRepliesShowTheirMessages() throws Exception {
		SendActivity a = send("kaixin", "camera").get();
		int[] ret = { R.string.tencent_send_ret_0, R.string.tencent_send_ret_1, R.string.tencent_send_ret_2,
				R.string.tencent_send_ret_3, R.string.tencent_send_ret_4, R.string.tencent_send_ret_5,
				R.string.tencent_send_ret };
		for (int i = 0; i < ret.length; i++) {
			a.tencentResult = "{\"ret\":" + (i == 6 ? 9 : i) + "}";
			a.handler.handleMessage(Message.obtain(a.handler, 2));
			assertEquals(s(ret[i]), ShadowToast.getTextOfLatestToast());
		}
		a.kaixinResult = "{\"error\":\"no token\"}";
		a.handler.handleMessage(Message.obtain(a.handler, 0));
		assertEquals("no token", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sinaFriendSyncPagesInsertsUpdatesAndSweeps() throws Exception {
		StringBuilder seed = new StringBuilder("{\"sina_friends\":[");
		for (int i = 0; i < 150; i++)
			seed.append(i == 0 ? "" : ",").append("{\"screen_name\":\"f" + i + "\",\"profile_image_url\":\"/files/sina_a.png\"}");
		http("/admin/seed", seed + "]}");
		try {
			String token = sinaToken();
			String mine = "type='sina' and token='" + token + "'";
			int ids = server.received("/sina/2/friendships/friends/ids.json").size();
			int pages = server.received("/sina/2/friendships/friends.json").size();
			SendActivity a = send("sina", "camera").get();
			DbHelper friends = new DbHelper(app);
			awaitRows(friends, mine, 150);
			List<Map<String, Object>> got = server.received("/sina/2/friendships/friends.json");
			assertEquals(pages + 2, got.size());
			assertEquals("100", ((Map) got.get(pages).get("params")).get("count"));
			assertEquals("0", ((Map) got.get(pages).get("params")).get("cursor"));
			friends.open();
			Cursor c = friends.query(mine + " and friend_name='f7'");
			c.moveToFirst();
			assertEquals(new File("stubs/data/files/sina_a.png").length(), c.getBlob(c.getColumnIndex("profile_image")).length);
			c.close();
			ContentValues v = new ContentValues();
			v.put("profile_image_url", "old");
			friends.update(mine + " and friend_name='f7'", v);
			v.clear();
			v.put("type", "sina");
			v.put("token", token);
			v.put("friend_name", "gone");
			v.put("delete_time", 1);
			friends.insert(v);
			friends.close();

			a.syncSinaFriends(); // checked less than a day ago: nothing asked
			assertEquals(ids + 1, server.received("/sina/2/friendships/friends/ids.json").size());
			AccountDb accounts = new AccountDb(app);
			accounts.open();
			v.clear();
			v.put("check_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
			accounts.update(mine, v);
			a.syncSinaFriends(); // a day later, same count: the list is not synced
			assertEquals(ids + 2, server.received("/sina/2/friendships/friends/ids.json").size());
			assertEquals(pages + 2, server.received("/sina/2/friendships/friends.json").size());
			v.put("friend_count", 5);
			accounts.update(mine, v);
			accounts.close();
			a.syncSinaFriends(); // count changed: synced, changed avatar updated, the rest swept
			assertEquals(pages + 4, server.received("/sina/2/friendships/friends.json").size());
			assertEquals(0, rows(friends, mine + " and friend_name='gone'"));
			assertEquals(1, rows(friends, mine + " and friend_name='f7' and profile_image_url<>'old'"));
			assertEquals(150, rows(friends, mine));
		} finally {
			http("/admin/seed", new String(Files.readAllBytes(new File("stubs/data/standin.json").toPath()), "UTF-8"));
		}
	}

	@Test
	public void tencentFriendSyncPagesByNextStartPos() throws Exception {
		bind("TENCENT", "_ACCESS_TOKEN", "t", 0, 100);
		int pages = server.received("/tencent/api/friends/idollist").size();
		send("tencent", "camera");
		DbHelper friends = new DbHelper(app);
		awaitRows(friends, "type='tencent' and token='t'", 3);
		assertEquals(pages + 1, server.received("/tencent/api/friends/idollist").size());
		assertEquals("15", ((Map) server.received("/tencent/api/friends/idollist").get(pages).get("params")).get("reqnum"));
		friends.open();
		Cursor c = friends.query("type='tencent' and token='t'", null, "friend_name");
		c.moveToFirst();
		assertEquals(new File("stubs/data/files/tencent_a.png").length(), c.getBlob(c.getColumnIndex("profile_image")).length);
		c.moveToLast();
		assertNotNull(c.getBlob(c.getColumnIndex("profile_image")));
		c.close();
		friends.close();
	}
}
