/*
 * Screen for choosing where to share: Sina, Tencent, Renren, Kaixin, email or local save, with
 * every button sharing one ShareButtonsListener. onCreate marks each service bound, expired or
 * unbound from tokens and times saved in preferences by the authorization screens.
 * onActivityResult stores a Tencent OAuthV2 returned with request code 1 and result code 2, then
 * opens SendActivity. Back returns to the screen named by the from extra this one was opened with.
 */
package com.brivato;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.brivato.config.SettingsStore;
import com.brivato.gif.CameraGifActivity;
import com.brivato.uncaughtexception.CrashHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends Activity {
	private Button sinaButton; // the button sharing weibo to sina
	private Button tencentButton; // the button sharing weibo to tencent
	private Button renrenButton;
	private Button saveLocalButton;
	private Button emailButton;
	private TextView sinaBindText;
	private TextView tencentBindText;
	private TextView renrenBindText;
	private Button kaixinButton;
	private TextView kaixinBindText;
	private Button cancelButton;
	OAuthV2 tencentToken;
	/**
	 * The from extra this screen was opened with; it decides where Back goes and is forwarded to
	 * SendActivity.
	 */
	String fromSource = null;
	
	/**
	 * Built at construction with a reference to this activity; onCreate attaches it to all seven
	 * buttons.
	 */
	private View.OnClickListener clickListener = new ShareButtonsListener(ShareActivity.this);
	/**
	 * Every source except email finishes this screen after starting the intent, so Back from the
	 * email app returns here; an OutOfMemoryError while starting is shown as a toast.
	 */
	void launchShare(Intent intent, String source) {
		try {
			intent.putExtra("from", source);
			startActivity(intent);
			if (!source.equals("email")) {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		} catch (OutOfMemoryError e) {
			Toast.makeText(ShareActivity.this,
					getString(R.string.save_out_of_memory_error),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getExpiresIn() is parsed as a long, so a non-numeric value throws NumberFormatException to
	 * onActivityResult, which shows the failure toast. The authorize time is stored in
	 * milliseconds to pair with expires-in seconds.
	 */
	private void saveTencentToken(OAuthV2 token) {
		if (SplashActivity.preferences == null) {
			SplashActivity.preferences = PreferenceManager.getDefaultSharedPreferences(ShareActivity.this);
		}
		SharedPreferences.Editor editor = SplashActivity.preferences.edit();
		editor.putString("TENCENT_ACCESS_TOKEN", token.getAccessToken());
		editor.putLong("TENCENT_EXPIRES_IN", Long.parseLong(token.getExpiresIn()));
		editor.putString("TENCENT_OPENID", token.getOpenid());
		editor.putString("TENCENT_OPENKEY", token.getOpenkey());
		editor.putLong("TENCENT_AUTHORIZE_TIME", System.currentTimeMillis());
		editor.commit();
	}
	final public void copyFile(File src, File dest) throws IOException {
		if (src.isFile()) {
			FileInputStream fis = null;
			FileOutputStream fos = null;
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dest);
			BufferedInputStream bis = new BufferedInputStream(fis);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			// Copies in 8 KB chunks until read returns -1; the toast is shown from the calling
			// thread, so this must be called on the UI thread.
			byte[] buffer = new byte[8192];
			// Both streams are closed after a failed read or write too.
			try {
				int c = bis.read(buffer);
				while (c != -1) {
					bos.write(buffer, 0, c);
					c = bis.read(buffer);
				}
			} finally {
				bis.close();
				bos.close();
			}
		}
		Toast.makeText(ShareActivity.this, R.string.save_success,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with result code 2 marks a Tencent authorization; a missing intent or
		// extra throws inside the try and ends in the failure toast.
		if (requestCode == 1 && resultCode == 2) {// tencent weibo
			try {
				tencentToken = (OAuthV2) data.getExtras().getSerializable("oauth");
				saveTencentToken(tencentToken);
				tencentBindText.setText(R.string.bind_account);
				Intent intent = new Intent(ShareActivity.this, SendActivity.class);
				// Forwards the original source along with platform tencent.
				intent.putExtra("from", fromSource);
				intent.putExtra("platform", "tencent");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(ShareActivity.this, getString(R.string.tencent_token_fail), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request comes after super.onCreate but still before setContentView, which
		// is what the platform requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (SplashActivity.settings == null) {
			SplashActivity.settings = new SettingsStore(this);
		}
		// Skin 0 picks the default layout, any other value the wood one.
		if (SplashActivity.settings.getInt("skin") == 0) {
			this.setContentView(R.layout.to_share);
		} else {
			this.setContentView(R.layout.wood_to_share);
		}
		CrashHandler.activities.add(this);
		if (this.getIntent().getExtras() != null) {
			fromSource = this.getIntent().getExtras().getString("from");
		}
		saveLocalButton = (Button) this.findViewById(R.id.save_local);
		emailButton = (Button) this.findViewById(R.id.btnEmail);
		sinaButton = (Button) this.findViewById(R.id.btnSina);
		tencentButton = (Button) this.findViewById(R.id.btnTencent);
		renrenButton = (Button) this.findViewById(R.id.btnRenren);
		kaixinButton = (Button) this.findViewById(R.id.btnKaixin);
		cancelButton = (Button) this.findViewById(R.id.btnCancel);
		sinaBindText = (TextView) this.findViewById(R.id.sinaBindText);
		tencentBindText = (TextView) this.findViewById(R.id.tencentBindText);
		renrenBindText = (TextView) this.findViewById(R.id.renrenBindText);
		kaixinBindText = (TextView) this.findViewById(R.id.kaixinBindText);		
		saveLocalButton.setOnClickListener(clickListener);
		emailButton.setOnClickListener(clickListener);
		sinaButton.setOnClickListener(clickListener);
		tencentButton.setOnClickListener(clickListener);
		renrenButton.setOnClickListener(clickListener);
		kaixinButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		if (SplashActivity.preferences == null) {
			SplashActivity.preferences = PreferenceManager.getDefaultSharedPreferences(ShareActivity.this);
		}
		// Each service is unbound when its stored value is empty, bound while the milliseconds
		// since authorization are below expires-in seconds times 1000, and expired otherwise.
		// Example: authorized at T with an expires-in of 7200 stays bound until T + 7,200,000 ms.
		// Renren is tested on RENREN_SESSION_KEY, written by RenrenActivity.saveSession.
		if (!SplashActivity.preferences.getString("SINA_ACCESS_TOKEN", "").equals("")) {
			if (System.currentTimeMillis() - SplashActivity.preferences.getLong("SINA_AUTHORIZE_TIME", 0) < SplashActivity.preferences
							.getLong("SINA_EXPIRES_IN", 0) * 1000) {
				sinaBindText.setText(R.string.bind_account);
			} else {
				sinaBindText.setText(R.string.authorize_expired);
			}
		} else {
			sinaBindText.setText(R.string.unbind_account);
		}
		if (!SplashActivity.preferences.getString("TENCENT_ACCESS_TOKEN", "").equals("")) {
			if (System.currentTimeMillis() - SplashActivity.preferences.getLong("TENCENT_AUTHORIZE_TIME", 0) < SplashActivity.preferences
							.getLong("TENCENT_EXPIRES_IN", 0) * 1000) {
				tencentBindText.setText(R.string.bind_account);
			} else {
				tencentBindText.setText(R.string.authorize_expired);
			}
		} else {
			tencentBindText.setText(R.string.unbind_account);
		}
		if (!SplashActivity.preferences.getString("RENREN_SESSION_KEY", "").equals("")) {
			if (System.currentTimeMillis() - SplashActivity.preferences.getLong("RENREN_AUTHORIZE_TIME", 0) < SplashActivity.preferences
							.getLong("RENREN_EXPIRES_IN", 0) * 1000) {
				renrenBindText.setText(R.string.bind_account);
			} else {
				renrenBindText.setText(R.string.authorize_expired);
			}
		} else {
			renrenBindText.setText(R.string.unbind_account);
		}
		if (!SplashActivity.preferences.getString("KAIXIN_ACCESS_TOKEN", "").equals("")) {
			if (System.currentTimeMillis() - SplashActivity.preferences.getLong("KAIXIN_AUTHORIZE_TIME", 0) < SplashActivity.preferences
							.getLong("KAIXIN_EXPIRES_IN", 0) * 1000) {
				kaixinBindText.setText(R.string.bind_account);
			} else {
				kaixinBindText.setText(R.string.authorize_expired);
			}
		} else {
			kaixinBindText.setText(R.string.unbind_account);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST, 0, R.string.about_text);
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = null;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Any Back discards the text held in SendActivity.draftText.
			SendActivity.draftText = null;
			// Sources generate, gif, camera and free reopen GeneRateActivity, CameraGifActivity,
			// ToFilter and FreeActivity.
			if (fromSource != null && fromSource.equals("generate")) {
				intent = new Intent(ShareActivity.this, GeneRateActivity.class);
			} else if (fromSource != null && fromSource.equals("gif")) {
				intent = new Intent(ShareActivity.this, CameraGifActivity.class);
			} else if (fromSource != null && fromSource.equals("camera")) {
				intent = new Intent(ShareActivity.this, ToFilter.class);
			} else if (fromSource != null && fromSource.equals("free")) {
				intent = new Intent(ShareActivity.this, FreeActivity.class);
			} else if (fromSource != null && fromSource.equals("outside")) {
				// outside also broadcasts the exit action and, on SDK 8 and later, goes to the
				// home screen; on earlier versions intent stays null and this screen only
				// finishes.
				sendBroadcast(new Intent(getString(R.string.exit_action)));
				if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
					intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			}
			// Without a known source there is no screen to return to: this one only closes.
			if (intent != null) {
				startActivity(intent);
			}
			finish();
		}
		// Every key also goes to the default handling, Back included after finish().
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Same menu handling as SelectModeActivity: About opens, Quit broadcasts the exit action,
		// then on SDK 8 and later finishes each recorded activity and ends the process, else calls
		// restartPackage.
		if (item.getItemId() == Menu.FIRST) {
			startActivity(new Intent(ShareActivity.this, About.class));
		} else if (item.getItemId() == Menu.FIRST + 1) {
			//exit the application
			sendBroadcast(new Intent(getString(R.string.exit_action)));
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				for (int i1 = 0; i1 < CrashHandler.activities.size(); i1++) {
					if (CrashHandler.activities.get(i1) != null)
						CrashHandler.activities.get(i1).finish();
				}
				System.exit(0);
			} else {
				am.restartPackage(getPackageName());
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
