/*
 * Runs an OAuth authorization-code login in a WebView for the platform in the fields, which
 * default to Sina and are replaced by subclass constructors. onCreate loads the authorize page
 * from AppKeys.server(). The WebViewClient catches the redirect, takes the code, stops loading and
 * starts run() on a new thread. run posts the code to the access_token endpoint, stores the token,
 * its lifetime and the authorize time under the upper-cased platform prefix, then sends 0 or 1
 * through the handler. handleMessage then either moves on to the next screen or clears code so the
 * login can be tried again.
 */
package com.brivato;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brivato.config.SettingsStore;
import com.brivato.uncaughtexception.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sina web login: the authorize page, then the code from the redirect is exchanged for the token
 * on a worker thread. KaixinActivity is the same login for Kaixin.
 */
public class LoginActivity extends Activity implements Runnable, Handler.Callback, View.OnClickListener {
	/**
	 * Field initializers run before a subclass constructor body, so KaixinActivity's values
	 * replace these before onCreate uses them.
	 */
	String platform = "sina";
	String appKey = AppKeys.sinaAppKey;
	String redirectUri = AppKeys.sinaRedirectUri;
	/**
	 * Stays null when the intent has no extras; every comparison puts the constant first, so null
	 * is treated as "not setting".
	 */
	String fromSource = null;
	/**
	 * Null until the redirect arrives; the guard in onPageStarted means only the first redirect
	 * starts an exchange.
	 */
	String code;
	WebView webView;
	/**
	 * The handler is bound to the thread that constructs the activity, so messages sent from the
	 * worker thread reach handleMessage on the main thread.
	 */
	private Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The shared statics are filled here when the splash screen has not set them.
		if (SplashActivity.preferences == null) {
			SplashActivity.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		}
		if (SplashActivity.settings == null) {
			SplashActivity.settings = new SettingsStore(this);
		}
		// Skin 0 selects the plain layout; any other value selects the wood one.
		if (SplashActivity.settings.getInt("skin") == 0) {
			setContentView(R.layout.tencent_webview);
		} else {
			setContentView(R.layout.wood_tencent_webview);
		}
		CrashHandler.activities.add(this);
		if (getIntent().getExtras() != null) {
			fromSource = getIntent().getExtras().getString("from");
		}
		findViewById(R.id.btnBack).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.tencent_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The network redirects to redirectUri?code=...; the code is exchanged once.
				if (url.startsWith(redirectUri) && code == null) {
					code = Uri.parse(url).getQueryParameter("code");
					// Loading stops so the redirect page itself is never shown.
					view.stopLoading();
					new Thread(LoginActivity.this).start();
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		// redirect_uri is encoded because it is passed as a query value.
		webView.loadUrl(AppKeys.server() + "/" + platform + "/oauth2/authorize?client_id=" + appKey
				+ "&response_type=code&display=mobile&redirect_uri=" + Uri.encode(redirectUri));
	}

	/**
	 * Back leaves for the settings or the share screen, as RenrenActivity's back button does.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, "setting".equals(fromSource) ? WeiboListActivity.class : ShareActivity.class);
		intent.putExtra("from", fromSource);
		startActivity(intent);
		finish();
	}

	@Override
	public void run() {
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("client_id", appKey));
			pairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
			pairs.add(new BasicNameValuePair("code", code));
			pairs.add(new BasicNameValuePair("redirect_uri", redirectUri));
			HttpPost post = new HttpPost(AppKeys.server() + "/" + platform + "/oauth2/access_token");
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			String reply = EntityUtils.toString(response.getEntity());
			JSONObject json = new JSONObject(reply);
			// For example "sina" gives keys such as "SINA_ACCESS_TOKEN", the names
			// ShareButtonsListener checks.
			String prefix = platform.toUpperCase();
			SharedPreferences.Editor editor = SplashActivity.preferences.edit();
			editor.putString(prefix + "_ACCESS_TOKEN", json.getString("access_token"));
			// expires_in is kept in seconds and the authorize time in milliseconds; readers
			// multiply the lifetime by 1000.
			editor.putLong(prefix + "_EXPIRES_IN", json.getLong("expires_in"));
			editor.putLong(prefix + "_AUTHORIZE_TIME", System.currentTimeMillis());
			if (platform.equals("sina")) {
				editor.putString("UID", json.optString("uid"));
				editor.putString("SINA_RESPONSE", reply);
			}
			// The editor is committed before the message is sent, so the next screen already sees
			// the stored token. A missing access_token or expires_in throws before this point, and
			// then nothing is written.
			editor.commit();
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, network or JSON, is reported as 1.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 0: the token is stored, go on to the send screen (or back to the settings); 1: it failed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what != 0) {
			// Clearing code lets the next redirect start a fresh exchange.
			code = null;
			Toast.makeText(this, R.string.account_login_fail, Toast.LENGTH_SHORT).show();
			return true;
		}
		// A login started from the settings returns to WeiboListActivity; any other source goes to
		// SendActivity with the platform and the source.
		Intent intent = new Intent(this, WeiboListActivity.class);
		if (!"setting".equals(fromSource)) {
			intent = new Intent(this, SendActivity.class);
			intent.putExtra("platform", platform);
			intent.putExtra("from", fromSource);
		}
		startActivity(intent);
		finish();
		return true;
	}
}
