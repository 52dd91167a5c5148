/*
 * Handles the splash screen's background results on its looper. Message 0, which VersionCheckTask
 * sends when the versions differ, sets SplashActivity.showUpdate; any other value submits
 * SplashActivity.settings.
 */
package com.brivato;

import android.os.Handler;
import android.os.Message;

final class SplashHandler
  extends Handler
{
  final SplashActivity activity;
  
  SplashHandler(SplashActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    if (message.what == 0) {
      SplashActivity.showUpdate = true;
    } else {
      SplashActivity.settings.submit();
    }
    super.handleMessage(message);
  }
}
