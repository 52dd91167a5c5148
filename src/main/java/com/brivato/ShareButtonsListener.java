/*
 * Handles every button on the share screen. Cancel returns to the screen named by
 * ShareActivity.fromSource. The four platform buttons either send at once with a stored token that
 * has not expired or open that platform's login. save_local copies the current GIF or JPEG into
 * the /sdcard/相格/ folder, and email passes the picture in an ACTION_SEND intent to launchShare.
 * The direct-send paths and the JPEG save record their target in SplashActivity.settings under the
 * current index.
 */
package com.brivato;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.brivato.gif.CameraGifActivity;

import java.io.File;

final class ShareButtonsListener
  implements View.OnClickListener
{
  final ShareActivity activity;
  
  ShareButtonsListener(ShareActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    // Read once, before the switch. Only the network buttons look at it, and a null result counts
    // as offline.
    NetworkInfo networkInfo = ((ConnectivityManager)this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    // SplashActivity.preferences can still be null here, so it is filled from the default preferences
    // before any branch reads tokens.
    if (SplashActivity.preferences == null) {
      SplashActivity.preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
    }
    switch (view.getId())
    {
    // Cancel always finishes this screen; fromSource decides what opens first. For example, "gif"
    // opens CameraGifActivity, while null or an unknown value opens nothing.
    case R.id.btnCancel:
      {
        Intent intent;
        if ((this.activity.fromSource != null) && (this.activity.fromSource.equals("generate"))) {
          intent = new Intent(this.activity, GeneRateActivity.class);
        } else if ((this.activity.fromSource != null) && (this.activity.fromSource.equals("gif"))) {
          intent = new Intent(this.activity, CameraGifActivity.class);
        } else if ((this.activity.fromSource != null) && (this.activity.fromSource.equals("camera"))) {
          intent = new Intent(this.activity, ToFilter.class);
        } else if ((this.activity.fromSource != null) && (this.activity.fromSource.equals("free"))) {
          intent = new Intent(this.activity, FreeActivity.class);
        } else if ((this.activity.fromSource != null) && (this.activity.fromSource.equals("outside"))) {
          // For "outside", the exit_action broadcast asks the other screens to close, and from SDK
          // level 8 up the process then ends.
          this.activity.sendBroadcast(new Intent(this.activity.getString(R.string.exit_action)));
          if (Integer.parseInt(Build.VERSION.SDK) >= 8)
          {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            System.exit(0);
          }
          else
          {
            // Below SDK level 8 no intent is built, so only the broadcast and finish take effect.
            intent = null;
          }
        } else {
          intent = null;
        }
        if (intent != null) {
          this.activity.startActivity(intent);
        }
        this.activity.finish();
        break;
      }
    case R.id.btnSina:
      if ((networkInfo != null) && (networkInfo.isAvailable()))
      {
        Intent intent;
        // a stored token that has not expired yet goes straight to the send screen
        if ((!SplashActivity.preferences.getString("SINA_ACCESS_TOKEN", "").equals("")) && (System.currentTimeMillis() - SplashActivity.preferences.getLong("SINA_AUTHORIZE_TIME", 0L) < 1000L * SplashActivity.preferences.getLong("SINA_EXPIRES_IN", 0L)))
        {
          intent = new Intent(this.activity, SendActivity.class);
          intent.putExtra("platform", "sina");
          // The target is recorded before the storage check, so it stays recorded even when the
          // sd_error toast stops the launch.
          SplashActivity.settings.put("data[" + SplashActivity.settings.currentIndex() + "][where_to_share]", "sina");
        }
        else
        {
          intent = new Intent(this.activity, LoginActivity.class);
        }
        // The send intent and the login intent both carry fromSource under "from".
        intent.putExtra("from", this.activity.fromSource);
        // The picture paths used in this class are under /sdcard, so external storage must be
        // mounted; otherwise the sd_error toast shows and nothing starts.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
          this.activity.launchShare(intent, this.activity.fromSource);
          break;
        }
        Toast.makeText(this.activity, this.activity.getString(R.string.sd_error), Toast.LENGTH_SHORT).show();
        break;
      }
      Toast.makeText(this.activity, this.activity.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
      break;
    case R.id.btnTencent:
      if ((networkInfo != null) && (networkInfo.isAvailable()))
      {
        // Same freshness test as for Sina, with EXPIRES_IN in seconds times 1000. If EXPIRES_IN is
        // 3600 and AUTHORIZE_TIME was ten minutes ago, 600000 ms < 3600000 ms and the token counts
        // as live. A missing EXPIRES_IN reads as 0, so any elapsed time of zero or more fails.
        if ((!SplashActivity.preferences.getString("TENCENT_ACCESS_TOKEN", "").equals("")) && (System.currentTimeMillis() - SplashActivity.preferences.getLong("TENCENT_AUTHORIZE_TIME", 0L) < 1000L * SplashActivity.preferences.getLong("TENCENT_EXPIRES_IN", 0L)))
        {
          Intent intent = new Intent(this.activity, SendActivity.class);
          intent.putExtra("platform", "tencent");
          SplashActivity.settings.put("data[" + SplashActivity.settings.currentIndex() + "][where_to_share]", "qq");
          if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
          {
            this.activity.launchShare(intent, this.activity.fromSource);
            break;
          }
          Toast.makeText(this.activity, this.activity.getString(R.string.sd_error), Toast.LENGTH_SHORT).show();
          break;
        }
        // Without a live token, a new OAuthV2 is built from AppKeys, kept in tencentToken and
        // shown in the authorize web view. The result returns to ShareActivity with request code
        // 1. This path skips the storage check and launchShare.
        try
        {
          this.activity.tencentToken = new OAuthV2(AppKeys.tencentRedirectUri);
          this.activity.tencentToken.setClientId(AppKeys.tencentAppKey);
          this.activity.tencentToken.setClientSecret(AppKeys.tencentAppSecret);
          Intent intent = new Intent(this.activity, OAuthV2AuthorizeWebView.class);
          intent.putExtra("oauth", this.activity.tencentToken);
          this.activity.startActivityForResult(intent, 1);
          break;
        }
        catch (Exception e)
        {
          // Any exception while building or starting the authorize screen shows
          // tencent_connect_fail instead.
          Toast.makeText(this.activity, this.activity.getString(R.string.tencent_connect_fail), Toast.LENGTH_SHORT).show();
          e.printStackTrace();
          break;
        }
      }
      Toast.makeText(this.activity, this.activity.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
      break;
    case R.id.btnRenren:
      if ((networkInfo != null) && (networkInfo.isAvailable()))
      {
        Intent intent;
        if ((!SplashActivity.preferences.getString("RENREN_SESSION_KEY", "").equals("")) && (System.currentTimeMillis() - SplashActivity.preferences.getLong("RENREN_AUTHORIZE_TIME", 0L) < 1000L * SplashActivity.preferences.getLong("RENREN_EXPIRES_IN", 0L)))
        {
          intent = new Intent(this.activity, SendActivity.class);
          intent.putExtra("platform", "renren");
          SplashActivity.settings.put("data[" + SplashActivity.settings.currentIndex() + "][where_to_share]", "renren");
        }
        else
        {
          intent = new Intent(this.activity, RenrenActivity.class);
          // Only the Renren login intent carries fromSource; the direct Renren send intent does
          // not.
          intent.putExtra("from", this.activity.fromSource);
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
          this.activity.launchShare(intent, this.activity.fromSource);
          break;
        }
        Toast.makeText(this.activity, this.activity.getString(R.string.sd_error), Toast.LENGTH_SHORT).show();
        break;
      }
      Toast.makeText(this.activity, this.activity.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
      break;
    case R.id.btnKaixin:
      if ((networkInfo != null) && (networkInfo.isAvailable()))
      {
        Intent intent;
        if ((!SplashActivity.preferences.getString("KAIXIN_ACCESS_TOKEN", "").equals("")) && (System.currentTimeMillis() - SplashActivity.preferences.getLong("KAIXIN_AUTHORIZE_TIME", 0L) < 1000L * SplashActivity.preferences.getLong("KAIXIN_EXPIRES_IN", 0L)))
        {
          intent = new Intent(this.activity, SendActivity.class);
          intent.putExtra("platform", "kaixin");
          SplashActivity.settings.put("data[" + SplashActivity.settings.currentIndex() + "][where_to_share]", "kaixin");
        }
        else
        {
          // Neither Kaixin intent carries fromSource; launchShare receives it as a separate
          // argument.
          intent = new Intent(this.activity, KaixinActivity.class);
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
          this.activity.launchShare(intent, this.activity.fromSource);
          break;
        }
        Toast.makeText(this.activity, this.activity.getString(R.string.sd_error), Toast.LENGTH_SHORT).show();
        break;
      }
      Toast.makeText(this.activity, this.activity.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
      break;
    // A save from the gif screen copies max_temp.gif to a file named by the current time in
    // milliseconds; any other source takes the JPEG path below.
    case R.id.save_local:
      try
      {
        if ((this.activity.fromSource != null) && (this.activity.fromSource.equals("gif")))
        {
          try
          {
            // The folder is created when needed. If mkdirs fails, the later file creation throws
            // and the save_sd_error toast shows.
            File dir = new File("/sdcard/相格/");
            if (!dir.exists()) {
              dir.mkdirs();
            }
            File tempGif = new File("/sdcard/相格/max_temp.gif");
            File targetGif = new File("/sdcard/相格/" + System.currentTimeMillis() + ".gif");
            if (!targetGif.exists()) {
              targetGif.createNewFile();
            }
            // ShareActivity.copyFile fills the empty file created above. The GIF save records no
            // where_to_share entry and shows no success toast.
            this.activity.copyFile(tempGif, targetGif);
            break;
          }
          catch (Exception e)
          {
            Toast.makeText(this.activity, R.string.save_sd_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            break;
          }
        }
        // A JPEG is saved by copying brivato.jpg to a fresh name from GeometryUtil.newFileName. A
        // false result shows sd_error.
        String saved = "/sdcard/相格/" + GeometryUtil.newFileName("/sdcard/相格/", ".jpg");
        if (GeometryUtil.copyFile("/sdcard/相格/brivato.jpg", saved))
        {
          // ask the media scanner to pick up the saved picture
          Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + saved));
          this.activity.sendBroadcast(intent);
          // Recorded as "disk" only after the copy succeeds.
          SplashActivity.settings.put("data[" + SplashActivity.settings.currentIndex() + "][where_to_share]", "disk");
          Toast.makeText(this.activity, this.activity.getString(R.string.save_success), Toast.LENGTH_SHORT).show();
          break;
        }
        Toast.makeText(this.activity, this.activity.getString(R.string.sd_error), Toast.LENGTH_SHORT).show();
        break;
      }
      catch (Exception e)
      {
        // Any other exception on the save path is only printed, with no toast.
        e.printStackTrace();
        break;
      }
    case R.id.btnEmail:
      if ((networkInfo != null) && (networkInfo.isAvailable()))
      {
        // Email also needs a network and mounted storage. It attaches the fixed brivato.jpg
        // whatever fromSource is, and passes "email" to launchShare in place of fromSource.
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
          intent.putExtra(Intent.EXTRA_SUBJECT, this.activity.getString(R.string.email_title));
          intent.putExtra(Intent.EXTRA_TEXT, this.activity.getString(R.string.email_text));
          intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/相格/brivato.jpg"));
          intent.setType("image/*");
          this.activity.launchShare(intent, "email");
          break;
        }
        Toast.makeText(this.activity, this.activity.getString(R.string.sd_error), Toast.LENGTH_SHORT).show();
        break;
      }
      Toast.makeText(this.activity, this.activity.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
      break;
    default:
      break;
    }
  }
}
