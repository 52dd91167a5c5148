/*
 * Lists each network's account as bound, expired or unbound, using the tokens and times stored in
 * the default preferences. Every entry, as well as skin, feedback, about and back, goes through
 * onClick. onClick opens the matching screen with "from" = "setting" so that screen can return
 * here. This activity finishes itself for every target except About. A broadcast on the exit
 * action finishes it while it is resumed.
 */
package com.brivato;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brivato.config.SettingsStore;
import com.brivato.uncaughtexception.CrashHandler;

/**
 * Settings: each network with its bound, expired or unbound state; a tap opens its login. Also
 * the skin, feedback and about entries.
 */
public class WeiboListActivity extends Activity implements View.OnClickListener {
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * ShareActivity's rule: bound while the key is set and less than EXPIRES_IN seconds have
	 * passed since AUTHORIZE_TIME (ms).
	 */
	private void showState(int textId, String network, String key) {
		TextView text = (TextView) findViewById(textId);
		// A missing or empty key counts as unbound, whatever the times say.
		if (SplashActivity.preferences.getString(network + key, "").equals("")) {
			text.setText(R.string.unbind_account);
		} else if (System.currentTimeMillis() - SplashActivity.preferences.getLong(network + "_AUTHORIZE_TIME", 0)
				< SplashActivity.preferences.getLong(network + "_EXPIRES_IN", 0) * 1000) {
			// Example: with EXPIRES_IN 3600 and an authorize time 1,800,000 ms ago, 1,800,000 <
			// 3,600,000, so the account shows as bound. If the token is set but both times are
			// missing, 0 < 0 is false, so it shows as expired.
			text.setText(R.string.bind_account);
		} else {
			text.setText(R.string.authorize_expired);
		}
	}

	@Override
	public void onClick(View v) {
		// About is the default, so btnAbout and any unlisted id open it.
		Class<?> target = About.class;
		switch (v.getId()) {
		case R.id.btnSina:
			target = LoginActivity.class;
			break;
		case R.id.btnTencent:
			target = TencentWeiboActivity.class;
			break;
		case R.id.btnRenren:
			target = RenrenActivity.class;
			break;
		case R.id.btnKaixin:
			target = KaixinActivity.class;
			break;
		case R.id.btnSkin:
			target = GuideActivity.class;
			break;
		case R.id.btnFeedback:
			target = Feedback.class;
			break;
		case R.id.btnBack:
			target = SelectModeActivity.class;
			break;
		}
		Intent intent = new Intent(this, target);
		intent.putExtra("from", "setting");
		startActivity(intent);
		// Only About keeps this screen below it, so leaving About comes back here; every other
		// target replaces it.
		if (target != About.class) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The static fields are null if SplashActivity has not run in this process.
		if (SplashActivity.settings == null) {
			SplashActivity.settings = new SettingsStore(this);
		}
		if (SplashActivity.preferences == null) {
			SplashActivity.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		}
		if (SplashActivity.settings.getInt("skin") == 0) {
			setContentView(R.layout.weibo_list);
		} else {
			setContentView(R.layout.wood_weibo_list);
		}
		CrashHandler.activities.add(this);
		int[] ids = { R.id.btnSina, R.id.btnTencent, R.id.btnRenren, R.id.btnKaixin, R.id.btnSkin,
				R.id.btnFeedback, R.id.btnAbout, R.id.btnBack };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		showState(R.id.sinaBindText, "SINA", "_ACCESS_TOKEN");
		showState(R.id.tencentBindText, "TENCENT", "_ACCESS_TOKEN");
		// Renren is judged by its session key, not an access token.
		showState(R.id.renrenBindText, "RENREN", "_SESSION_KEY");
		showState(R.id.kaixinBindText, "KAIXIN", "_ACCESS_TOKEN");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled as a press on the back button, which opens SelectModeActivity.
			onClick(findViewById(R.id.btnBack));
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
