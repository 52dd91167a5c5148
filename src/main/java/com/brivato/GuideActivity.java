/*
 * Lets the user choose a skin. The blue button stores skin 0 and the wood button stores skin 1 in
 * the shared settings, and a click does nothing more. The back key starts run on a new thread,
 * which reports the chosen skin name with the client type and app version through
 * ApiClient.reportSkin. It then opens WeiboListActivity with a fade. The activity adds itself to
 * CrashHandler.activities so that the quit path elsewhere can finish it.
 */
package com.brivato;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.brivato.net.ApiClient;
import com.brivato.config.SettingsStore;
import com.brivato.uncaughtexception.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GuideActivity extends Activity implements View.OnClickListener,
		Runnable {
	private Button woodButton;
	private Button blueButton;
	private Handler handler = new GuideHandler(this);

	@Override
	public void onClick(View v) {
		// Creates the shared settings store if no other screen has yet, since both buttons write
		// to it.
		if (SplashActivity.settings == null) {
			SplashActivity.settings = new SettingsStore(this);
		}
		switch (v.getId()) {
		case R.id.btnBlue:
			SplashActivity.settings.putInt("skin", 0);
			break;
		case R.id.btnWood:
			SplashActivity.settings.putInt("skin", 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guide);
		// Adds this screen to the list that the quit path finishes, and that C2DMReceiver.run
		// reads its display from.
		CrashHandler.activities.add(this);
		blueButton = (Button) findViewById(R.id.btnBlue);
		woodButton = (Button) findViewById(R.id.btnWood);
		blueButton.setOnClickListener(this);
		woodButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The report thread starts before this activity finishes. It uses only the settings
			// and the package manager, not this screen's views.
			Thread thread = new Thread(this);
			thread.start();
			Intent i = new Intent(this, WeiboListActivity.class);
			startActivity(i);
			finish();
			this.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void run() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		ApiClient apiClient = new ApiClient();
		nameValuePairs.add(new BasicNameValuePair("client_type", "android"));
		if (SplashActivity.settings.getInt("skin") == 0) {
			nameValuePairs.add(new BasicNameValuePair("name", "aricblue"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("name", "simwood"));
		}
		
		try {
			nameValuePairs.add(new BasicNameValuePair("app_version",this.getPackageManager().getPackageInfo(getPackageName(),
					0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// The fixed version string is sent only when the package lookup fails.
			nameValuePairs.add(new BasicNameValuePair("app_version", "3.0.0"));
			e.printStackTrace();
		}
		apiClient.reportSkin(nameValuePairs);
		// The handler is signalled after reportSkin returns.
		handler.sendEmptyMessage(0);
	}
}
