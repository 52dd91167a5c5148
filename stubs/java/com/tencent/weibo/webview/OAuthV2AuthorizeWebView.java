// Stand-in for the Tencent Weibo SDK's authorize screen: shows the authorize page and, once the page
// goes to the redirect address, returns the filled "oauth" extra with result code 2.
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivato.AppKeys;
import com.tencent.weibo.oauthv2.OAuthV2;

public class OAuthV2AuthorizeWebView extends Activity {
	OAuthV2 oauth;

	public WebViewClient client = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return redirected(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			redirected(url);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oauth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(client);
		setContentView(webView);
		// The authorize page comes from the configured server, unlike the SDK, which loads
		// Tencent's own authorization page.
		webView.loadUrl(AppKeys.server() + "/tencent/oauth2/authorize?client_id=" + Uri.encode(oauth.clientId)
				+ "&redirect_uri=" + Uri.encode(oauth.redirectUri) + "&response_type=token");
	}

	boolean redirected(String url) {
		if (!url.startsWith(oauth.redirectUri)) {
			return false;
		}
		Uri uri = Uri.parse(url.replace('#', '?'));
		oauth.accessToken = uri.getQueryParameter("access_token");
		oauth.expiresIn = uri.getQueryParameter("expires_in");
		oauth.openid = uri.getQueryParameter("openid");
		oauth.openkey = uri.getQueryParameter("openkey");
		setResult(2, new Intent().putExtra("oauth", oauth));
		finish();
		return true;
	}
}
