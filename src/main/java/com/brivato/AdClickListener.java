/*
 * Opens an ad's link in a viewing activity when an ad view is tapped, but only while an active
 * network reports itself available; otherwise it shows the net_error toast. The intent is also
 * stored in AdList.viewIntent before it is started.
 */
package com.brivato;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

final class AdClickListener
  implements View.OnClickListener
{
  final AdList adList;
  
  AdClickListener(AdList adList)
  {
    this.adList = adList;
  }
  
  @Override
  public final void onClick(View view)
  {
    try
    {
      NetworkInfo networkInfo = ((ConnectivityManager)this.adList.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      if ((networkInfo != null) && (networkInfo.isAvailable()))
      {
        // the view's tag holds the index of its link
        this.adList.viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)this.adList.linkUrls.get(Integer.parseInt(view.getTag().toString()))));
        this.adList.startActivity(this.adList.viewIntent);
        return;
      }
      Toast.makeText(this.adList, R.string.net_error, Toast.LENGTH_SHORT).show();
      return;
    }
    catch (ActivityNotFoundException e)
    {
      // When no activity can handle the link, the trace is printed and the tap has no visible
      // effect.
      e.printStackTrace();
    }
  }
}
