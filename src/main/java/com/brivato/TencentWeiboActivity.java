/*
 * Runs an OAuth 2 login in a WebView through two passes of run() on worker threads. The first
 * pass, started from onCreate, fetches a request token from the app's server and posts 0. The
 * WebView client watches each page start for the redirect URI; on the first match while no code is
 * held, it takes the code query parameter, stops loading and starts run() again. That second pass
 * exchanges the code for the access token, openid and openkey and posts 2. Any failure posts 1,
 * and saveToken persists the fields once they are filled.
 */
package com.brivato;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivato.config.SettingsStore;
import com.brivato.uncaughtexception.CrashHandler;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Tencent web login: a request token, the authorize page (TencentWeiboHandler 0), then the callback's code is
 * exchanged for the access token (2; a failure sends 1).
 */
public class TencentWeiboActivity extends Activity implements Runnable, View.OnClickListener {
	WebView webView;
	/**
	 * Null until the first pass succeeds, and run() checks it to tell which pass it is in. A
	 * failed first pass therefore repeats the request-token step on the next run.
	 */
	String oauthToken;
	String fromSource = null;
	ProgressDialog progressDialog;
	/**
	 * Set from the redirect and cleared on failure. While it is non-null, later redirects are
	 * ignored, so each code is exchanged once.
	 */
	String code;
	String accessToken;
	long expiresIn;
	String openid;
	String openkey;
	private Handler handler = new TencentWeiboHandler(this);

	/**
	 * The same TENCENT_ keys ShareActivity.saveTencentToken writes.
	 */
	final void saveToken() {
		// Expiry is stored in seconds and the authorize time in milliseconds, and
		// WeiboListActivity.showState multiplies EXPIRES_IN by 1000 before comparing. For example,
		// an expiry of 7200 reads as bound for 7,200,000 ms after authorizing.
		SharedPreferences.Editor editor = SplashActivity.preferences.edit();
		editor.putString("TENCENT_ACCESS_TOKEN", accessToken);
		editor.putLong("TENCENT_EXPIRES_IN", expiresIn);
		editor.putString("TENCENT_OPENID", openid);
		editor.putString("TENCENT_OPENKEY", openkey);
		editor.putLong("TENCENT_AUTHORIZE_TIME", System.currentTimeMillis());
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// These static fields are only filled when SplashActivity.onCreate has run in this
		// process, so they are created here if this screen is reached first.
		if (SplashActivity.preferences == null) {
			SplashActivity.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		}
		if (SplashActivity.settings == null) {
			SplashActivity.settings = new SettingsStore(this);
		}
		// Skin 0, which is also the value when the key is unset, picks the plain layout; any other
		// value picks the wood one.
		if (SplashActivity.settings.getInt("skin") == 0) {
			setContentView(R.layout.tencent_webview);
		} else {
			setContentView(R.layout.wood_tencent_webview);
		}
		CrashHandler.activities.add(this);
		// Without extras fromSource stays null, and the back button then leads to ShareActivity.
		if (getIntent().getExtras() != null) {
			fromSource = getIntent().getExtras().getString("from");
		}
		findViewById(R.id.btnBack).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.tencent_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new JsAlertChromeClient(this, this));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The callback carries the code; it is exchanged once.
				if (url.startsWith(AppKeys.tencentRedirectUri) && code == null) {
					code = Uri.parse(url).getQueryParameter("code");
					view.stopLoading();
					new Thread(TencentWeiboActivity.this).start();
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs on every finished page, so the loading dialog closes after the authorize
				// page and after each redirect.
				progressDialog.dismiss();
			}
		});
		// Shown before the request-token thread starts, so onPageFinished always finds it set.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.loading_authorize), true, true);
		new Thread(this).start();
	}

	@Override
	public void onClick(View v) {
		// Returns to the settings list only when opened from it, and passes the same "from" on.
		Intent intent = new Intent(this, "setting".equals(fromSource) ? WeiboListActivity.class : ShareActivity.class);
		intent.putExtra("from", fromSource);
		startActivity(intent);
		finish();
	}

	private static JSONObject get(String url) throws Exception {
		// A network error or a body that is not a JSON object throws, and run() turns that into
		// message 1.
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity()));
	}

	/**
	 * First gets the request token, then 0; after the callback exchanges its code for the access
	 * token, then 2. A failure sends 1.
	 */
	@Override
	public void run() {
		try {
			if (oauthToken == null) {
				oauthToken = get(AppKeys.server() + "/tencent/oauth2/request_token?client_id="
						+ AppKeys.tencentAppKey).getString("oauth_token");
				handler.sendEmptyMessage(0);
				return;
			}
			// A null code is sent as an empty value. The redirect URI is encoded because it sits
			// inside this query string.
			JSONObject json = get(AppKeys.server() + "/tencent/oauth2/access_token?grant_type=authorization_code&client_id="
					+ AppKeys.tencentAppKey + "&client_secret=" + AppKeys.tencentAppSecret + "&oauth_token=" + oauthToken
					+ "&code=" + (code == null ? "" : code) + "&redirect_uri=" + Uri.encode(AppKeys.tencentRedirectUri));
			accessToken = json.getString("access_token");
			expiresIn = json.getLong("expires_in");
			openid = json.getString("openid");
			openkey = json.getString("openkey");
			handler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the code lets the next redirect to the callback start another exchange.
			code = null;
			handler.sendEmptyMessage(1);
		}
	}
}
