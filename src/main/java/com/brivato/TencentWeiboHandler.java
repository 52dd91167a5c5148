/*
 * Drives the Tencent login screen by message. Message 0 loads the authorize page in the activity's
 * WebView with the redirect URI and the oauth token. Message 2 saves the token, shows a success
 * toast and moves to the next screen. Any other value closes the progress dialog, if there is one,
 * and shows tencent_error.
 */
package com.brivato;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class TencentWeiboHandler
  extends Handler
{
  final TencentWeiboActivity activity;
  
  TencentWeiboHandler(TencentWeiboActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    if (message.what == 0)
    {
      this.activity.webView.loadUrl(AppKeys.server() + "/tencent/oauth2/authorize?redirect_uri=" + AppKeys.tencentRedirectUri + "&oauth_token=" + this.activity.oauthToken);
    }
    else if (message.what == 2)
    {
      this.activity.saveToken();
      Toast.makeText(this.activity, this.activity.getString(R.string.getTokenSuccess), Toast.LENGTH_SHORT).show();
      Intent intent = null;
      // Opened without a source, the login goes on to the send screen, as the other logins do.
      if ("setting".equals(this.activity.fromSource))
      {
        // A login started from settings goes back to the WeiboListActivity list instead of
        // sending.
        intent = new Intent(this.activity, WeiboListActivity.class);
      }
      else
      {
        intent = new Intent(this.activity, SendActivity.class);
        intent.putExtra("from", this.activity.fromSource);
        intent.putExtra("platform", "tencent");
      }
      this.activity.startActivity(intent);
      this.activity.finish();
      // Called after finish, so the slide animation applies to the change to the next screen.
      this.activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    else
    {
      if (this.activity.progressDialog != null) {
        this.activity.progressDialog.dismiss();
      }
      Toast.makeText(this.activity, this.activity.getString(R.string.tencent_error), Toast.LENGTH_SHORT).show();
    }
    super.handleMessage(message);
  }
}
