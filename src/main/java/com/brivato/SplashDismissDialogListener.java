/*
 * Dialog button handler that only dismisses its dialog and leaves the splash screen's flow
 * unchanged.
 */
package com.brivato;

import android.content.DialogInterface;

final class SplashDismissDialogListener
  implements DialogInterface.OnClickListener
{
  final SplashActivity activity;
  
  SplashDismissDialogListener(SplashActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
