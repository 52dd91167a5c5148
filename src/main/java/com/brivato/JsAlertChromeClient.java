/*
 * Replaces a WebView's JavaScript alert with a non-cancelable AlertDialog that shows the page's
 * message, built on the given context. The dialog's OK button is handled by JsAlertOkListener,
 * which receives the JsResult.
 */
package com.brivato;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class JsAlertChromeClient
  extends WebChromeClient
{
  final TencentWeiboActivity activity;
  private final Context context;
  
  JsAlertChromeClient(TencentWeiboActivity activity, Context context)
  {
    this.activity = activity;
    this.context = context;
  }
  
  @Override
  public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
  {
    new AlertDialog.Builder(this.context).setTitle("javaScript dialog").setMessage(message).setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, result)).setCancelable(false).create().show();
    // Returning true tells the WebView that the alert is handled here, so the page waits until the
    // OK button settles the JsResult.
    return true;
  }
}
