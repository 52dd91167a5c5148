/*
 * Collects a description of the device and the app and sends it as form pairs to ApiClient.request
 * under the name "first_start". It does no UI work itself. Screen size is read from the first
 * activity in CrashHandler.activities, so that list must not be empty when this runs.
 */
package com.brivato;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;

import com.brivato.net.ApiClient;
import com.brivato.uncaughtexception.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

final class DeviceInfoTask
  implements Runnable
{
  final SplashActivity activity;
  
  DeviceInfoTask(SplashActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    Display display = CrashHandler.activities.get(0).getWindowManager().getDefaultDisplay();
    // Stays empty when the package lookup below fails, so app_version is then sent as an empty
    // string.
    String versionName = "";
    String androidId = Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    try
    {
      versionName = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    List list = new ArrayList();
    list.add(new BasicNameValuePair("client_type", "android"));
    list.add(new BasicNameValuePair("client_system_version", Build.VERSION.RELEASE));
    list.add(new BasicNameValuePair("device_model", Build.MODEL));
    // Height comes first: a display 800 pixels high and 480 wide is sent as 800x480.
    list.add(new BasicNameValuePair("device_resolution", String.valueOf(display.getHeight()) + "x" + display.getWidth()));
    list.add(new BasicNameValuePair("app_version", versionName));
    list.add(new BasicNameValuePair("device_id", androidId));
    list.add(new BasicNameValuePair("device_push_id", "registrationId"));
    list.add(new BasicNameValuePair("market", "https://market.android.com"));
    ApiClient.request(list, "first_start");
  }
}
