/*
 * Runs Renren authorization in a WebView and keeps the resulting session in shared preferences.
 * onCreate clears cookies, loads the server's authorize page with an implicit-token request and
 * the scopes array, attaches OAuthWebViewClient, and shows a cancellable loading dialog. run(),
 * meant for a worker thread, exchanges oauthToken for a session through the app server and reports
 * the outcome to handler as message 0 or 1, leaving the body in sessionResponse. saveSession
 * stores expiresIn, authorizeTime, sessionKey and sessionSecret under RENREN_* keys, which
 * ShareActivity reads to decide whether Renren is bound or expired.
 */
package com.brivato;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.sdk.util.KaixinParams;
import com.brivato.config.SettingsStore;
import com.brivato.uncaughtexception.CrashHandler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RenrenActivity extends Activity implements Runnable {
	private WebView webView;
	private WebSettings webSettings;
	RenrenExitReceiver exitReceiver;
	private Button backButton;
	// this variable is from which activity
	String fromSource = null;
	/**
	 * Milliseconds since the epoch, since ShareActivity compares it with
	 * System.currentTimeMillis(); expiresIn is instead taken as seconds and multiplied by 1000
	 * there.
	 */
	long authorizeTime;

	String oauthToken;
	String sessionKey;
	String sessionSecret;
	/**
	 * Raw body of a 200 response, written on the worker thread before message 0 is posted, so the
	 * handler can read it once that message arrives.
	 */
	String sessionResponse;
	long expiresIn;
	ProgressDialog loadingDialog;
	
	/**
	 * Writes to the preferences object shared through SplashActivity, creating it first if no
	 * screen has yet; commit() writes synchronously, so ShareActivity sees the RENREN_* values on
	 * its next onCreate.
	 */
	final void saveSession() {
		if (SplashActivity.preferences == null) {
			SplashActivity.preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
		}
		SharedPreferences.Editor editor = SplashActivity.preferences.edit();
		editor.putLong("RENREN_EXPIRES_IN", expiresIn);
		editor.putLong("RENREN_AUTHORIZE_TIME", authorizeTime);
		editor.putString("RENREN_SESSION_KEY", sessionKey);
		editor.putString("RENREN_SESSION_SECRET", sessionSecret);
		editor.commit();
	}
	/**
	 * CookieSyncManager has to exist before CookieManager is used on older platforms; removing
	 * every cookie makes the authorize page start without any earlier login.
	 */
	private static void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * Sends the dialog a synthetic Back key-down, then makes it cancellable and hands further key
	 * presses to BackToShareListener.
	 */
	private void setupLoadingDialog() {
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		loadingDialog.dispatchKeyEvent(keyEvent);
		loadingDialog.setCancelable(true);
		loadingDialog.setOnKeyListener(new BackToShareListener(this));
	}

	/**
	 * Built during construction on the main thread, so messages posted from run() are handled on
	 * the UI thread.
	 */
	private Handler handler = new RenrenTokenHandler(RenrenActivity.this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (SplashActivity.preferences == null) {
			SplashActivity.preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
		}
		if (SplashActivity.settings == null) {
			SplashActivity.settings = new SettingsStore(this);
		}
		if (SplashActivity.settings.getInt("skin") == 0) {
			setContentView(R.layout.tencent_webview);
		} else {
			setContentView(R.layout.wood_tencent_webview);
		}
		webView = (WebView) this.findViewById(R.id.tencent_webView);
		CrashHandler.activities.add(this);
		exitReceiver = new RenrenExitReceiver(RenrenActivity.this);
		backButton = (Button) findViewById(R.id.btnBack);
		if (this.getIntent().getExtras() != null) {
			fromSource = this.getIntent().getExtras().getString("from");
		}
		webView.canGoBack();
		webView.canGoForward();
		clearCookies(this);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		RenrenActivity.this.setProgressBarIndeterminateVisibility(true);
		backButton.setOnClickListener(new RenrenBackClickListener(this));
		webView.setWebViewClient(new OAuthWebViewClient(this));
		Bundle params = new Bundle();
		// response_type token asks the authorize page for the access token directly rather than a
		// code; scope joins the array with spaces, so {"photo_upload"} gives "photo_upload" and an
		// empty array omits the parameter.
		params.putString("client_id", "YOUR_RENREN_CLIENT_ID");
		params.putString("response_type", "token");
		params.putString("redirect_uri", "http://graph.renren.com/oauth/login_success.html");
		params.putString("display", "touch");
		if (scopes != null && scopes.length > 0) {
			params.putString("scope", TextUtils.join(" ", scopes));
		}
		String url = AppKeys.server() + "/renren/oauth/authorize?" + KaixinParams.toQueryString(params);
		webView.loadUrl(url);
		if (loadingDialog == null) {
			loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading_authorize));
			setupLoadingDialog();
		}
	}
	public static String[] scopes = { "photo_upload", };

	
	@Override
	public void run() {
		// oauthToken is appended to the query as is, so it must be set before this runs on its
		// thread.
		String url = AppKeys.server() + "/renren/renren_api/session_key?oauth_token=" + oauthToken;
		HttpGet httpGet = new HttpGet(url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpGet);
			// Only a 200 response posts message 0. Any other status or any exception posts 1.
			if (response.getStatusLine().getStatusCode() == 200) {
				sessionResponse = EntityUtils.toString(response.getEntity());
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		} finally {
			// Runs on every path, the 200 case included, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

}
