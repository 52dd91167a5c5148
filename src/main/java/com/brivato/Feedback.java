/*
 * Lets the user type feedback and send it. Tapping send with non-empty text shows a progress
 * dialog and starts run on a new thread; run posts device_id and the text as a "feedback" request
 * and then signals FeedbackHandler with message 0. The back button and the back key both return to
 * WeiboListActivity with a slide animation. The quit menu item broadcasts the exit action and, on
 * SDK 8 and later, goes to the home screen, finishes each activity in CrashHandler.activities and
 * exits the process.
 */
package com.brivato;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brivato.net.ApiClient;
import com.brivato.config.SettingsStore;
import com.brivato.uncaughtexception.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Feedback extends Activity implements View.OnClickListener, Runnable {

	private Button sendButton;
	private Button backButton;
	private Handler handler = new FeedbackHandler(this);
	private EditText feedbackText;
	ProgressDialog progressDialog;

	/**
	 * Sends a back-key down event to the dialog, then makes it cancelable and hands its key events
	 * to FeedbackKeyListener; onClick calls this after each time the dialog is shown.
	 */
	private void setupProgressDialog() {
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK);
		progressDialog.dispatchKeyEvent(keyEvent);
		progressDialog.setCancelable(true);
		progressDialog.setOnKeyListener(new FeedbackKeyListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			// Empty text only shows a toast, and no request is sent.
			if(feedbackText.getText().toString()==null||feedbackText.getText().toString().equals("")){
				Toast.makeText(this, R.string.feedback_null, Toast.LENGTH_SHORT).show();
			}else {
				// The dialog is created on the first send and reused by later sends.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(this, null,
							getString(R.string.feedback_sending));
				} else {
					progressDialog.show();
				}
				setupProgressDialog();
				Thread thread = new Thread(this);
				thread.start();
			}
			break;
		case R.id.btnBack:
			Intent i = new Intent(this, WeiboListActivity.class);
			startActivity(i);
			finish();
			this.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Creates the shared settings store if no other screen has created it yet, since the skin
		// lookup below needs it.
		if (SplashActivity.settings == null) {
			SplashActivity.settings = new SettingsStore(this);
		}
		// Skin 0 selects the default feedback layout and any other value selects the wood layout;
		// both must define the ids looked up below.
		if (SplashActivity.settings.getInt("skin") == 0) {
			setContentView(R.layout.feedback);
		} else {
			setContentView(R.layout.wood_feedback);
		}
		sendButton = (Button) findViewById(R.id.btnSend);
		backButton = (Button) findViewById(R.id.btnBack);
		feedbackText = (EditText) findViewById(R.id.feedbackEdit);
		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the ones matched in onMenuItemSelected.
		menu.add(0, 1, 0, R.string.about_text);
		menu.add(0, 2, 1, R.string.quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the back button, and the event is still passed on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, WeiboListActivity.class);
			startActivity(i);
			finish();
			this.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == 1) {
			Intent i = new Intent(this, About.class);
			startActivity(i);
		} else if (item.getItemId() == 2) {
			Intent i2 = new Intent(getString(R.string.exit_action));
			this.sendBroadcast(i2);
			ActivityManager manager = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);
			// The SDK level is read from its string form; for example "7" takes the restartPackage
			// branch and "8" takes the home-and-exit branch.
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			if (sdkVersion >= 8) {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(home);
				// Null entries in the shared activity list are skipped.
				for (int j = 0; j < CrashHandler.activities.size(); j++) {
					if (null != CrashHandler.activities.get(j))
						CrashHandler.activities.get(j).finish();
				}
				System.exit(0);
			} else {
				manager.restartPackage(getPackageName());
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void run() {
		String androidId = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("device_id", androidId));
		// Sends whatever text the field holds at the moment the thread runs.
		nameValuePairs.add(new BasicNameValuePair("content", feedbackText
				.getText().toString()));
		// The reply is discarded, and the handler is signalled whether or not the request
		// succeeded.
		ApiClient.request(nameValuePairs,"feedback");
		handler.sendEmptyMessage(0);
	}
}
