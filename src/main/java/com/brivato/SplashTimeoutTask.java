/*
 * Timer task that ends the splash. It starts SelectModeActivity with FLAG_ACTIVITY_CLEAR_TOP,
 * frees the splash resource if one is still held, and finishes the SplashActivity. It runs on the
 * Timer's thread, not the UI thread.
 */
package com.brivato;

import android.content.Intent;

import java.util.TimerTask;

final class SplashTimeoutTask
  extends TimerTask
{
  final SplashActivity activity;
  
  SplashTimeoutTask(SplashActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    Intent intent = new Intent();
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setClass(this.activity.getApplicationContext(), SelectModeActivity.class);
    this.activity.startActivity(intent);
    if (this.activity.splashResource != null) {
      this.activity.releaseSplashResource();
    }
    this.activity.finish();
  }
}
