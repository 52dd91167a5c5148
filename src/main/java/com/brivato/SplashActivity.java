package com.brivato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.brivato.config.SettingsStore;
import com.brivato.uncaughtexception.CrashHandler;
import com.google.android.c2dm.C2DMessaging;

import java.util.Timer;

/**
 * Launcher: shows the splash image turning in, reports the device, checks the version, submits
 * the last run's statistics and moves on to SelectModeActivity after its delay.
 */
public class SplashActivity extends Activity {
	// the default shared preferences: tokens and flags
	public static SharedPreferences preferences;
	// settings and statistics
	public static SettingsStore settings;
	// set when the back end reports another version; SelectModeActivity shows the update prompt
	public static boolean showUpdate = false;

	Handler handler = new SplashHandler(this);
	SplashExitReceiver exitReceiver = new SplashExitReceiver(this);
	Bitmap splashResource;

	/**
	 * Recycles the splash image's bitmap; done once, before the splash finishes.
	 */
	final void releaseSplashResource() {
		splashResource.recycle();
		splashResource = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		settings = new SettingsStore(this);
		CrashHandler.activities.add(this);
		splashResource = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
		ImageView splashImage = (ImageView) findViewById(R.id.splashImage);
		splashImage.setImageBitmap(splashResource);
		Rotate3dAnimation rotation = new Rotate3dAnimation(splashResource.getWidth() / 2f,
				splashResource.getHeight() / 2f);
		rotation.setDuration(1000);
		splashImage.startAnimation(rotation);
		C2DMessaging.register(this, "push-sender@mail.example");
		new Thread(new VersionCheckTask(this)).start();
		new Thread(new DeviceInfoTask(this)).start();
		handler.sendEmptyMessage(1);
		new Timer().schedule(new SplashTimeoutTask(this), 2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle(R.string.quit).setMessage(R.string.exit)
					.setPositiveButton(R.string.yes, new ExitDialogListener(this))
					.setNegativeButton(R.string.cancel, new SplashDismissDialogListener(this)).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(exitReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerReceiver(exitReceiver, new IntentFilter(getString(R.string.exit_action)));
		super.onResume();
	}
}
