/*
 * Finishes the SplashActivity when its registered broadcast arrives. It first unregisters the
 * receiver held in SplashActivity.exitReceiver, so that receiver stops listening before the
 * activity goes away.
 */
package com.brivato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SplashExitReceiver
  extends BroadcastReceiver
{
  final SplashActivity activity;
  
  SplashExitReceiver(SplashActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    this.activity.unregisterReceiver(this.activity.exitReceiver);
    this.activity.finish();
  }
}
