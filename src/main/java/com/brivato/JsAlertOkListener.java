/*
 * Settles a JavaScript alert's JsResult when the OK button of its dialog is pressed.
 */
package com.brivato;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertOkListener
  implements DialogInterface.OnClickListener
{
  final JsAlertChromeClient owner;
  private final JsResult result;
  
  JsAlertOkListener(JsAlertChromeClient owner, JsResult result)
  {
    this.owner = owner;
    this.result = result;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The dialog is not cancelable, so this click is the only way the page's wait ends.
    this.result.cancel();
  }
}
