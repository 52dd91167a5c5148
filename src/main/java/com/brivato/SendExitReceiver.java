/*
 * Finishes the SendActivity when its registered broadcast arrives. It first unregisters the
 * receiver held in SendActivity.exitReceiver, so that receiver stops listening before the activity
 * goes away.
 */
package com.brivato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SendExitReceiver
  extends BroadcastReceiver
{
  final SendActivity activity;
  
  SendExitReceiver(SendActivity activity)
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
