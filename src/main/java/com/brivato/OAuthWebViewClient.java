/*
 * Drives the Renren login WebView. It hides the loading dialog when a page finishes or fails,
 * shows an error toast on failure, and, when a page URL carries an access token, stores the token
 * and starts the activity's Runnable on a new thread.
 */
package com.brivato;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class OAuthWebViewClient extends WebViewClient {
	final RenrenActivity activity;

	OAuthWebViewClient(RenrenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		if (activity.loadingDialog != null)
			activity.loadingDialog.dismiss();
		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Example: for ...#access_token=abc&expires_in=60, the substring starts at access_token=,
		// the part before the first & is access_token=abc, and the token is abc.
		if (url.indexOf("access_token=") != -1) {
			String paramsString = url
					.substring(url.indexOf("access_token="));
			String[] params = paramsString.split("&");
			activity.oauthToken = params[0].split("=")[1];
			new Thread(activity).start();

		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (activity.loadingDialog != null)
			activity.loadingDialog.dismiss();
		Toast.makeText(activity, activity.getString(R.string.renren_error), Toast.LENGTH_SHORT).show();
		super.onReceivedError(view, errorCode, description, failingUrl);
		
	}

}
