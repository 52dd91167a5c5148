/*
 * Drives the account, skin, feedback and about screens under Robolectric against the local server
 * from StandIn.server(). The server records each request by path. Each test starts an activity
 * with a "from" extra, then replays a login redirect by calling the WebViewClient's onPageStarted.
 * It pumps the main looper until worker threads have sent requests or started the next activity.
 * It then checks the started intent, the request params and the shared preferences. Request counts
 * are read before each action, so requests left by earlier tests or screens do not count.
 */
package com.brivato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivato.config.SettingsStore;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Recorder of every request the app sent; received(path) lists them in arrival order, each
	 * with a "params" map.
	 */
	StandInServer server;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// The activities use the static SplashActivity.preferences and settings, so each test
		// points them at this application's default preferences and a fresh SettingsStore.
		server = StandIn.server();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		SplashActivity.preferences = prefs;
		SplashActivity.settings = new SettingsStore(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper while the worker threads finish, until done (at most 5 s). */
	private static void until(BooleanSupplier done) throws Exception {
		// At most 100 rounds of 50 ms. The loop returns without failing when time runs out, so the
		// assertion that follows reports the failure.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Intent next(Activity activity) throws Exception {
		// getNextStartedActivity removes the intent it returns, so the peek waits without
		// consuming it.
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The params of the n-th request on the path, once the stand-in has it. */
	private Map<String, String> sent(String path, int n) throws Exception {
		// n is 1-based; callers pass the count taken before the action plus one.
		until(() -> server.received(path).size() >= n);
		return (Map<String, String>) server.received(path).get(n - 1).get("params");
	}

	private static <T extends Activity> T start(Class<T> type, String from) {
		// setup() runs create, start and resume, so a login screen has loaded its first page
		// before the test touches it.
		return Robolectric.buildActivity(type, new Intent().putExtra("from", from)).setup().get();
	}

	private static void assertStarts(Class<?> type, String from, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(from, intent.getStringExtra("from"));
	}

	private static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.tencent_webView);
	}

	private static void redirect(Activity activity, String url) {
		// Calling onPageStarted directly makes the activity react as if its WebView had navigated
		// to the URL; no page is loaded.
		shadowOf(webView(activity)).getWebViewClient().onPageStarted(webView(activity), url, null);
	}

	@Test
	public void settingsShowStatesAndOpenEachEntry() {
		// Sina was authorized now for 3600 s and is still valid. Tencent was authorized 3601000 ms
		// ago, one second past its 3600 s, so it has expired. Renren has no token, and Kaixin has
		// a token but no time or expiry.
		long now = System.currentTimeMillis();
		prefs.edit().putString("SINA_ACCESS_TOKEN", "s").putLong("SINA_AUTHORIZE_TIME", now)
				.putLong("SINA_EXPIRES_IN", 3600).putString("TENCENT_ACCESS_TOKEN", "t")
				.putLong("TENCENT_AUTHORIZE_TIME", now - 3601000).putLong("TENCENT_EXPIRES_IN", 3600)
				.putString("KAIXIN_ACCESS_TOKEN", "k").commit();
		WeiboListActivity list = Robolectric.buildActivity(WeiboListActivity.class).setup().get();
		int[] texts = { R.id.sinaBindText, R.id.tencentBindText, R.id.renrenBindText, R.id.kaixinBindText };
		int[] states = { R.string.bind_account, R.string.authorize_expired, R.string.unbind_account,
				R.string.authorize_expired };
		for (int i = 0; i < texts.length; i++) {
			assertEquals(list.getString(states[i]), ((TextView) list.findViewById(texts[i])).getText().toString());
		}
		int[] buttons = { R.id.btnSina, R.id.btnTencent, R.id.btnRenren, R.id.btnKaixin, R.id.btnSkin,
				R.id.btnFeedback, R.id.btnAbout, R.id.btnBack };
		Class<?>[] targets = { LoginActivity.class, TencentWeiboActivity.class, RenrenActivity.class,
				KaixinActivity.class, GuideActivity.class, Feedback.class, About.class, SelectModeActivity.class };
		// All eight buttons must start their target with from "setting"; each popped intent leaves
		// the queue empty for the next click.
		for (int i = 0; i < buttons.length; i++) {
			list.findViewById(buttons[i]).performClick();
			assertStarts(targets[i], "setting", shadowOf(list).getNextStartedActivity());
		}
		// Back does what btnBack does and also finishes the list.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertStarts(SelectModeActivity.class, "setting", shadowOf(list).getNextStartedActivity());
		assertTrue(list.isFinishing());
	}

	@Test
	public void sinaLoginStoresTheStandInsToken() throws Exception {
		LoginActivity login = start(LoginActivity.class, "camera");
		assertTrue(shadowOf(webView(login)).getLastLoadedUrl().startsWith(AppKeys.server() + "/sina/oauth2/authorize?"));
		// Count before the redirect, so sent(..., n + 1) is the request this login makes.
		int n = server.received("/sina/oauth2/access_token").size();
		String code = StandIn.code("sina");
		redirect(login, AppKeys.sinaRedirectUri + "?code=" + code);
		Intent intent = next(login);
		// The code from the redirect query is forwarded unchanged as the token request's "code"
		// param.
		assertEquals(code, sent("/sina/oauth2/access_token", n + 1).get("code"));
		assertStarts(SendActivity.class, "camera", intent);
		assertEquals("sina", intent.getStringExtra("platform"));
		// The whole token reply is kept under SINA_RESPONSE, and its fields are copied into the
		// separate keys checked below.
		JSONObject reply = new JSONObject(prefs.getString("SINA_RESPONSE", ""));
		assertEquals(reply.getString("access_token"), prefs.getString("SINA_ACCESS_TOKEN", ""));
		assertEquals(reply.getString("uid"), prefs.getString("UID", ""));
		assertEquals(reply.getLong("expires_in"), prefs.getLong("SINA_EXPIRES_IN", 0));
		// The authorize time is the login's clock time, so it must lie within the last minute.
		assertTrue(System.currentTimeMillis() - prefs.getLong("SINA_AUTHORIZE_TIME", 0) < 60000);
	}

	@Test
	public void tencentLoginSavesTokenAndShowsPageAlerts() throws Exception {
		TencentWeiboActivity login = start(TencentWeiboActivity.class, "setting");
		// Unlike the other logins, the first page loads only after a request finishes, so the test
		// waits for it.
		until(() -> shadowOf(webView(login)).getLastLoadedUrl() != null);
		assertTrue(shadowOf(webView(login)).getLastLoadedUrl().endsWith("oauth_token=" + login.oauthToken));
		assertTrue(shadowOf(webView(login)).getLastLoadedUrl().startsWith(AppKeys.server() + "/tencent/oauth2/authorize?"));
		JsResult result = new JsResult(null);
		shadowOf(webView(login)).getWebChromeClient().onJsAlert(webView(login), "", "hello", result);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("hello", shadowOf(alert).getMessage().toString());
		// Pressing OK cancels the JsResult, as the next assertion shows.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(result).wasCancelled());
		int n = server.received("/tencent/oauth2/access_token").size();
		// A code the server refuses still sends a token request, hence n + 2 below; it shows the
		// tencent_error toast and starts nothing.
		redirect(login, AppKeys.tencentRedirectUri + "?code=made-up");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.tencent_error), ShadowToast.getTextOfLatestToast());
		String code = StandIn.code("tencent");
		redirect(login, AppKeys.tencentRedirectUri + "?code=" + code);
		assertStarts(WeiboListActivity.class, null, next(login));
		assertEquals(code, sent("/tencent/oauth2/access_token", n + 2).get("code"));
		assertTrue(prefs.getString("TENCENT_ACCESS_TOKEN", "").startsWith("tencent-token-"));
		assertTrue(prefs.getString("TENCENT_OPENID", "").startsWith("openid-"));
		assertTrue(prefs.getString("TENCENT_OPENKEY", "").startsWith("openkey-"));
		// The expiry is the server's 86400 s.
		assertEquals(86400, prefs.getLong("TENCENT_EXPIRES_IN", 0));
		// opened with no source: the token still leads on to the send screen
		TencentWeiboActivity plain = start(TencentWeiboActivity.class, null);
		until(() -> shadowOf(webView(plain)).getLastLoadedUrl() != null);
		redirect(plain, AppKeys.tencentRedirectUri + "?code=" + StandIn.code("tencent"));
		assertStarts(SendActivity.class, null, next(plain));
	}

	@Test
	public void renrenLoginGetsTheSessionAndBackReturns() throws Exception {
		RenrenActivity login = start(RenrenActivity.class, "setting");
		assertTrue(shadowOf(webView(login)).getLastLoadedUrl().startsWith(AppKeys.server() + "/renren/oauth/authorize?"));
		int n = server.received("/renren/renren_api/session_key").size();
		String token = StandIn.token("renren");
		// The token arrives in the URL fragment, not the query.
		redirect(login, "http://graph.renren.com/oauth/login_success.html#access_token=" + token + "&expires_in=1");
		assertStarts(WeiboListActivity.class, null, next(login));
		assertEquals(token, sent("/renren/renren_api/session_key", n + 1).get("oauth_token"));
		assertEquals("session-" + token, prefs.getString("RENREN_SESSION_KEY", ""));
		// The stored expiry is the session reply's 86400, not the fragment's expires_in=1.
		assertEquals(86400, prefs.getLong("RENREN_EXPIRES_IN", 0));
		RenrenActivity fromShare = start(RenrenActivity.class, "camera");
		fromShare.findViewById(R.id.btnBack).performClick();
		assertStarts(ShareActivity.class, "camera", shadowOf(fromShare).getNextStartedActivity());
		// The same back action leads to ShareActivity when the screen came from "camera" and to
		// the settings list when it came from "setting".
		new BackToShareListener(login).onKey(null, KeyEvent.KEYCODE_BACK, null);
		assertStarts(WeiboListActivity.class, "setting", shadowOf(login).getNextStartedActivity());
		// a refused session request is reported; with no source the session leads to the send screen
		RenrenActivity plain = start(RenrenActivity.class, null);
		redirect(plain, "http://graph.renren.com/oauth/login_success.html#access_token=made-up&expires_in=1");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(plain.getString(R.string.renren_error), ShadowToast.getTextOfLatestToast());
		// A refused session starts no activity.
		assertNull(shadowOf(plain).getNextStartedActivity());
		// A fragment with no expires_in still completes the login.
		redirect(plain, "http://graph.renren.com/oauth/login_success.html#access_token=" + StandIn.token("renren"));
		Intent intent = next(plain);
		assertStarts(SendActivity.class, null, intent);
		assertEquals("renren", intent.getStringExtra("platform"));
	}

	@Test
	public void kaixinLoginStoresItsOwnKeys() throws Exception {
		KaixinActivity login = start(KaixinActivity.class, "gif");
		assertTrue(shadowOf(webView(login)).getLastLoadedUrl().startsWith(AppKeys.server() + "/kaixin/oauth2/authorize?"));
		redirect(login, AppKeys.kaixinRedirectUri + "?code=" + StandIn.code("kaixin"));
		Intent intent = next(login);
		assertStarts(SendActivity.class, "gif", intent);
		assertEquals("kaixin", intent.getStringExtra("platform"));
		assertTrue(prefs.getString("KAIXIN_ACCESS_TOKEN", "").startsWith("kaixin-token-"));
		assertEquals(86400, prefs.getLong("KAIXIN_EXPIRES_IN", 0));
		assertTrue(prefs.getLong("KAIXIN_AUTHORIZE_TIME", 0) > 0);
		// Kaixin writes only its own keys and leaves Sina's token empty.
		assertEquals("", prefs.getString("SINA_ACCESS_TOKEN", ""));
	}

	@Test
	public void woodSkinIsReportedAndShown() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.btnWood).performClick();
		// Counted after the click, so the report checked is one that arrives after the skin was
		// chosen.
		int n = server.received("/api/skin").size();
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(WeiboListActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertEquals("simwood", sent("/api/skin", n + 1).get("name"));
		assertEquals(1, SplashActivity.settings.getInt("skin"));
		WeiboListActivity list = Robolectric.buildActivity(WeiboListActivity.class).setup().get();
		ViewGroup root = (ViewGroup) list.findViewById(android.R.id.content);
		// The list's root view takes its background color from skin 1.
		assertEquals(0xFF8B5A2B, ((ColorDrawable) root.getChildAt(0).getBackground()).getColor());
	}

	@Test
	public void feedbackNeedsTextThenReachesTheBackEnd() throws Exception {
		Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
		int n = server.received("/api/feedback").size();
		// Empty text only shows feedback_null; the exact count below proves no request went out.
		feedback.findViewById(R.id.btnSend).performClick();
		assertEquals(feedback.getString(R.string.feedback_null), ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedbackEdit)).setText("nice app");
		feedback.findViewById(R.id.btnSend).performClick();
		Map<String, String> sent = sent("/api/feedback", n + 1);
		assertEquals(n + 1, server.received("/api/feedback").size());
		assertEquals("nice app", sent.get("content"));
		// A device id goes with each report; its value is not checked.
		assertTrue(sent.containsKey("device_id"));
		assertEquals(WeiboListActivity.class.getName(), next(feedback).getComponent().getClassName());
		assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		About about = Robolectric.buildActivity(About.class).setup().get();
		// The text joins app_name and the installed versionName with one space.
		String version = about.getPackageManager().getPackageInfo("com.brivato", 0).versionName;
		assertEquals(about.getString(R.string.app_name) + " " + version,
				((TextView) about.findViewById(R.id.aboutText)).getText().toString());
	}

	@Test
	public void onlyTheRedirectCarriesTheToken() throws Exception {
		RenrenActivity renren = start(RenrenActivity.class, "setting");
		// A page start on the authorize URL itself, not the redirect URI, sets no token, even with
		// a matching param.
		redirect(renren, AppKeys.server() + "/renren/oauth/authorize?display=touch");
		assertNull(renren.oauthToken);
		LoginActivity sina = start(LoginActivity.class, "setting");
		redirect(sina, AppKeys.server() + "/sina/oauth2/authorize?code=not-a-redirect");
		assertNull(sina.code);
		int n = server.received("/sina/oauth2/access_token").size();
		// A redirect with an error and no code shows account_login_fail, stores no token and
		// starts nothing.
		redirect(sina, AppKeys.sinaRedirectUri + "?error=access_denied");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(sina.getString(R.string.account_login_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("SINA_ACCESS_TOKEN", ""));
		assertNull(shadowOf(sina).getNextStartedActivity());
	}
}
