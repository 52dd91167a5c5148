package com.brivato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;

import com.brivato.config.SettingsStore;
import com.brivato.gif.CameraGifActivity;
import com.brivato.util.DisplayConfig;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Start, mode chooser, quitting, reports and push. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private StandInServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// StandIn.server() starts the server only once but sets the brivato.server property again
		// on every call.
		server = StandIn.server();
		context = RuntimeEnvironment.getApplication();
	}

	/** Waits for a worker thread's report to reach the stand-in. */
	private Map<String, String> waitFor(String path, int count) throws Exception {
		// Polls up to 100 times at 50 ms, about five seconds, and then asserts the exact count.
		// With 3 earlier reports and count 4, it returns the params of the fourth record, index 3.
		for (int i = 0; i < 100 && server.received(path).size() < count; i++) {
			Thread.sleep(50);
		}
		List<Map<String, Object>> got = server.received(path);
		assertEquals(path, count, got.size());
		return (Map<String, String>) got.get(count - 1).get("params");
	}

	private Activity launchSplash() throws Exception {
		// setup() runs create, start, resume and visible. The splash starts the chooser later, so
		// the loop polls for up to about five seconds.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(SelectModeActivity.class.getName(), next.getComponent().getClassName());
		// Runs anything the splash posted to the main looper before the caller checks state.
		shadowOf(Looper.getMainLooper()).idle();
		return splash;
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling lets the button's listener and any dismissal or start it posts finish before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity chooser() {
		// Each call builds a fresh chooser, so any prompt decided when it is created is decided
		// again.
		return Robolectric.buildActivity(SelectModeActivity.class).setup().get();
	}

	@Test
	public void splashReportsChecksVersionAndSubmitsLastRun() throws Exception {
		// The stored entrance is expected at /api/statistics under the same key, and afterwards
		// the settings index is expected to be 1.
		new SettingsStore(context).put("data[0][entrance]", "gif");
		int reports = server.received("/api/first_start").size();
		int stats = server.received("/api/statistics").size();
		// A seeded version of 302 leaves showUpdate true here, while 301 in the next test leaves
		// it false.
		server.seed("{\"version_code\":\"302\"}");
		// Only create() runs first, so the rotation animation is checked before the screen starts.
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
		SplashActivity splash = controller.get();
		assertTrue(splash.findViewById(R.id.splashImage).getAnimation() instanceof Rotate3dAnimation);
		controller.start().resume().visible();
		assertEquals("android", waitFor("/api/first_start", reports + 1).get("client_type"));
		assertEquals("gif", waitFor("/api/statistics", stats + 1).get("data[0][entrance]"));
		assertEquals(1, SplashActivity.settings.currentIndex());
		// Waits out the splash's timed step. After the idle, the splash has cleared splashResource
		// and is finishing.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SplashActivity.showUpdate);
		assertNull(splash.splashResource);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void updatePromptShowsOnceAndOpensTheMarket() throws Exception {
		server.seed("{\"version_code\":\"301\"}");
		// Cleared first because an earlier test may have left it true.
		SplashActivity.showUpdate = false;
		launchSplash();
		assertFalse(SplashActivity.showUpdate);
		// Forced true so the next chooser shows the prompt whatever the server returned.
		SplashActivity.showUpdate = true;
		Activity first = chooser();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.brivato", shadowOf(first).getNextStartedActivity().getDataString());
		ShadowAlertDialog.reset();
		// A second chooser shows no dialog, so the prompt is not repeated while the flag stays as
		// the first prompt left it.
		chooser();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SplashActivity.showUpdate = true;
		Activity later = chooser();
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only dismisses the dialog and starts nothing.
		click(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	@Test
	public void modeTapsRecordTheEntranceReportAndOpenTheirScreen() throws Exception {
		launchSplash();
		// Entrances are expected under data[i][entrance] at the index the splash left.
		int i = SplashActivity.settings.currentIndex();
		// Each row holds the view to tap, the entrance value to store, the screen expected to
		// open, and the string expected as the event name.
		Object[][] modes = { { R.id.takePhotoView, "camera", CameraActivity.class, R.string.pic_name },
				{ R.id.selectPhotoView, "album", CameraActivity.class, R.string.pintu_name },
				{ R.id.gifView, "gif", CameraGifActivity.class, R.string.gif_name } };
		// Each tap is expected to add one /api/events report, hence ++sent.
		int sent = server.received("/api/events").size();
		for (Object[] mode : modes) {
			Activity chooser = chooser();
			chooser.findViewById((Integer) mode[0]).performClick();
			Intent next = shadowOf(chooser).getNextStartedActivity();
			assertEquals(((Class) mode[2]).getName(), next.getComponent().getClassName());
			// Only the camera tap passes from="camera". The album and GIF taps pass no such extra.
			assertEquals(mode[1].equals("camera") ? "camera" : null, next.getStringExtra("from"));
			assertEquals(context.getString((Integer) mode[3]), waitFor("/api/events", ++sent).get("name"));
			assertEquals(mode[1], context.getSharedPreferences("settings", 0).getString("data[" + i + "][entrance]", ""));
		}
		// For example, a width of 480 gives a scale of 1.0 and a width of 720 gives 1.5.
		assertEquals(DisplayConfig.screenWidth / 480f, DisplayConfig.scale, 0.001f);
		Activity chooser = chooser();
		chooser.findViewById(R.id.btnSetting).performClick();
		assertEquals(WeiboListActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		// With no active network, the settings button starts nothing and shows the network_error
		// toast instead.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		chooser = chooser();
		chooser.findViewById(R.id.btnSetting).performClick();
		assertNull(shadowOf(chooser).getNextStartedActivity());
		assertEquals(context.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ratingPromptShowsOnceAfterAShareAndABackPress() throws Exception {
		launchSplash();
		Activity chooser = chooser();
		// Both the down and the up events are sent, and the quit dialog is expected after them.
		chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		chooser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the dialog and leaves the chooser running.
		click(quit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(quit.isShowing());
		assertFalse(chooser.isFinishing());
		ShadowAlertDialog.reset();
		// With no share key saved, a new chooser shows no rating prompt.
		chooser();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Once a share key is saved, the next chooser shows the rating prompt, whose positive
		// button opens the market page.
		SendActivity.saveShareKey("sharekey");
		Activity rated = chooser();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.brivato", shadowOf(rated).getNextStartedActivity().getDataString());
		ShadowAlertDialog.reset();
		// After it has been answered once, the rating prompt does not come back.
		chooser();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backOnSplashAsksAndExitBroadcastFinishesScreens() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// onKeyDown is called directly on the splash rather than through a key dispatch.
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		click(quit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(quit.isShowing());
		assertFalse(splash.isFinishing());
		Activity chooser = chooser();
		shadowOf(chooser).clickMenuItem(Menu.FIRST);
		assertEquals(About.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		// The exit broadcast is expected to finish the splash and the chooser alike.
		context.sendBroadcast(new Intent(context.getString(R.string.exit_action)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertTrue(chooser.isFinishing());
		Thread.sleep(2100);
	}

	/**
	 * Runs C2DMReceiver by hand with a RECEIVE intent. Every call reads notification id 1, so each
	 * result is the notification from that push.
	 */
	private Notification push(String sound, String shock, String update) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("icon", "default")
				.putExtra("update", update).putExtra("title", "Hello").putExtra("content", "News")
				.putExtra("sound", sound).putExtra("shock", shock);
		Robolectric.buildService(C2DMReceiver.class, message).create().startCommand(0, 1);
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void pushRegistersAndPostsNotifications() throws Exception {
		int reports = server.received("/api/first_start").size();
		launchSplash();
		waitFor("/api/first_start", reports + 1);
		// Expected from the splash, and the assert at 257 checks that it is the only service
		// started.
		Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals("push-sender@mail.example", register.getStringExtra("sender"));
		assertTrue(register.getParcelableExtra("app") instanceof PendingIntent);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		// The REGISTRATION broadcast only records a started service, because Robolectric does not
		// run started services. The test runs that service itself so that onRegistered fires.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-7"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(C2DMReceiver.class, service).create().startCommand(0, 1);
		assertEquals("reg-7", context.getSharedPreferences("c2dm", 0).getString("registrationId", ""));
		// The count is taken just before, so exactly one new first_start report carrying the push
		// id is expected.
		assertEquals("reg-7", waitFor("/api/first_start", server.received("/api/first_start").size() + 1).get("device_push_id"));

		// The cases show how the extras map to the result. A sound of "default" adds DEFAULT_SOUND
		// and a shock of "1" adds DEFAULT_VIBRATE. An update of "1" opens the market page, while
		// "0" opens SplashActivity.
		Notification n = push("default", "1", "1");
		assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals("market://details?id=com.brivato", shadowOf(n.contentIntent).getSavedIntent().getDataString());
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals(Notification.DEFAULT_SOUND, push("default", "0", "0").defaults);
		assertEquals(SplashActivity.class.getName(), shadowOf(push("", "1", "0").contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(Notification.DEFAULT_VIBRATE, push("", "1", "0").defaults);
		assertEquals(0, push("", "0", "0").defaults);
	}
}
