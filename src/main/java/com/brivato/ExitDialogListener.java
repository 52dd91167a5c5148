/*
 * On the dialog's button, broadcasts the app's exit_action so that screens listening for it can
 * finish, then leaves the app. From SDK level 8 up it opens the home screen and ends the process;
 * below that it calls ActivityManager.restartPackage for this package.
 */
package com.brivato;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

final class ExitDialogListener
  implements DialogInterface.OnClickListener
{
  final SplashActivity activity;
  
  ExitDialogListener(SplashActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.sendBroadcast(new Intent(this.activity.getString(R.string.exit_action)));
    // Build.VERSION.SDK is a string, so it is parsed before the API level is compared.
    if (Integer.parseInt(Build.VERSION.SDK) >= 8)
    {
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_HOME);
      // The home screen starts in its own task.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.activity.startActivity(intent);
      System.exit(0);
      return;
    }
    ((ActivityManager)this.activity.getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(this.activity.getPackageName());
  }
}
