/*
 * Compares this app's versionCode with version_code from ApiClient.getVersionInfo. When they
 * differ, it sends message 0 to SplashActivity.handler. An empty response, bad JSON, a non-numeric
 * code or a failed package lookup only prints a trace and sends nothing.
 */
package com.brivato;

import android.content.pm.PackageManager;

import com.brivato.net.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

final class VersionCheckTask
  implements Runnable
{
  final SplashActivity activity;
  
  VersionCheckTask(SplashActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    String response = ApiClient.getVersionInfo();
    // An empty response skips the check; equals is called on the response, so it must not be null.
    if (!response.equals("")) {
      try
      {
        String versionCode = new JSONObject(response).getString("version_code");
        // notify the splash screen when the server reports a different version code
        if (this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionCode != Integer.parseInt(versionCode)) {
          this.activity.handler.sendEmptyMessage(0);
        }
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
      catch (PackageManager.NameNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  }
}
