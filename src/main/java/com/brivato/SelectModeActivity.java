/*
 * Entry screen where the user picks a mode: GIF, camera or album. onCreate records display metrics
 * into DisplayConfig, then picks a layout by skin and exact screen height. Each mode tile stores
 * its entrance in SplashActivity.settings, starts a thread running run(), which reports entryName
 * through ApiClient and then posts message 0 to uiHandler, and finishes this screen for the chosen
 * one. onStart may show a one-time update prompt, clears cached images, and shows a rating prompt
 * driven by the sharekey and exitkey preferences, which Back in onKeyDown helps set. The exit
 * receiver listens only between onResume and onPause.
 */
package com.brivato;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivato.config.SettingsStore;
import com.brivato.db.ImageDbHelper;
import com.brivato.util.DisplayConfig;
import com.brivato.gif.CameraGifActivity;
import com.brivato.net.ApiClient;
import com.brivato.uncaughtexception.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SelectModeActivity extends Activity implements View.OnClickListener,
		Runnable {
	private ImageView takePhotoView, selectPhotoView, gifView;
	// setting button and more button
	private Button settingButton, moreButton;
	SelectModeExitReceiver exitReceiver;
	/**
	 * Written on the UI thread just before the worker starts; Thread.start() makes the value
	 * visible to run().
	 */
	private String entryName;
	// set to the current time when the activity is created
	public static long startTime = 0;
	// the thread that reports the chosen entry
	private Thread workerThread;
	private ApiClient eventUploader;
	/**
	 * Created on the main thread at construction, so the message posted at the end of run() is
	 * handled on the UI thread.
	 */
	private Handler uiHandler = new SelectModeHandler(this);

	/**
	 * clear image cache
	 */
	private void clearImageCache() {
		// Recycles the bitmap of each stored row of type 'add' that
		// ImageListActivity.selectedImages still holds unrecycled, then empties the table and the
		// map; any exception is printed and ends the cleanup at that step.
		try {
			ImageDbHelper photoDb = new ImageDbHelper(this);
			photoDb.open();
			Cursor cursor = photoDb.query("type='add'", new String[] { "id" });
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int index = cursor.getColumnIndex("id");
					// Map keys are row ids as strings, so id 7 is looked up as "7".
					if (ImageListActivity.selectedImages != null && ImageListActivity.selectedImages.get(String.valueOf(cursor.getInt(index))) != null && !ImageListActivity.selectedImages.get(String.valueOf(cursor.getInt(index)))
							.isRecycled() ) {
						ImageListActivity.selectedImages.get(
								String.valueOf(cursor.getInt(index)))
								.recycle();
					}
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (photoDb.hasEntries(null)) {
				photoDb.clearEntries();
			}
			photoDb.close();
			ImageListActivity.selectedImages.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Neither this nor saveExitKey creates the preferences, so SplashActivity.preferences must
	 * already be set; onStart and onKeyDown check it for null before calling.
	 */
	private static void saveShareKey(String shareKey) {
		SharedPreferences.Editor editor = SplashActivity.preferences.edit();
		editor.putString("sharekey", shareKey);
		editor.commit();
	}

	/**
	 * The cancel text and listener come before the confirm ones in the parameters, and confirm
	 * maps to the positive button.
	 */
	private void showConfirmDialog(String title, String message,
			String cancelText, String confirmText,
			DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnClickListener confirmListener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(confirmText, confirmListener)
				.setNegativeButton(cancelText, cancelListener).show();
	}

	/**
	 * check whether network is connected
	 * 
	 * @return boolean
	 */
	private Boolean isNetworkAvailable() {
		// Besides answering, shows the network-error toast when no active network is available, so
		// callers only branch on the result.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		if (ni != null && ni.isAvailable()) {
			return true;
		} else {
			Toast.makeText(this, getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private static void saveExitKey(String exitKey) {
		SharedPreferences.Editor editor = SplashActivity.preferences.edit();
		editor.putString("exitkey", exitKey);
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tile follows the same order: set entryName, start the reporting thread, record the
		// entrance under data[<current index>][entrance], e.g. data[2][entrance] = gif, then open
		// the next screen and finish. The thread keeps running after this screen finishes.
		case R.id.gifView:
			entryName = getString(R.string.gif_name);
			workerThread = new Thread(this);
			workerThread.start();
			SplashActivity.settings.put(
					"data[" + SplashActivity.settings.currentIndex() + "][entrance]", "gif");
			startActivity(new Intent(this, CameraGifActivity.class));
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		case R.id.takePhotoView:
			entryName = getString(R.string.pic_name);
			workerThread = new Thread(this);
			workerThread.start();
			SplashActivity.settings.put(
					"data[" + SplashActivity.settings.currentIndex() + "][entrance]", "camera");
			Intent intent = new Intent(this, CameraActivity.class);
			// Only the camera tile adds a from extra; the album tile opens CameraActivity without
			// one.
			intent.putExtra("from", "camera");
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		case R.id.selectPhotoView:
			entryName = getString(R.string.pintu_name);
			workerThread = new Thread(this);
			workerThread.start();
			SplashActivity.settings.put(
					"data[" + SplashActivity.settings.currentIndex() + "][entrance]", "album");
			startActivity(new Intent(this, CameraActivity.class));
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		// Both buttons open their screen only with a network; isNetworkAvailable has already shown
		// a toast otherwise.
		case R.id.btnSetting:
			if (isNetworkAvailable()) {
				startActivity(new Intent(this, WeiboListActivity.class));
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
			break;
		case R.id.btnMore:
			if (isNetworkAvailable()) {
				startActivity(new Intent(this, AdList.class));
				finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// make sure the width and height are initialized as soon as possible
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DisplayConfig.screenWidth = metrics.widthPixels;
		DisplayConfig.screenHeight = metrics.heightPixels;
		// Each factor is the screen size over a base size: a 720 x 1280 screen gives scale480 =
		// 1280/480 ≈ 2.67, scale320 = 720/320 = 2.25, scale = 720/480 = 1.5 and heightScale854 =
		// 1280/854 ≈ 1.50.
		DisplayConfig.scale480 = (float) DisplayConfig.screenHeight / 480;
		DisplayConfig.scale320 = (float) DisplayConfig.screenWidth / 320;
		DisplayConfig.scale = (float) DisplayConfig.screenWidth / 480;
		DisplayConfig.heightScale854 = (float) DisplayConfig.screenHeight / 854;
		DisplayConfig.density = metrics.density;
		// Must come before setContentView below, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (SplashActivity.settings == null) {
			SplashActivity.settings = new SettingsStore(this);
		}
		// Heights are matched exactly: 854 and 800 get their own layouts and any other height,
		// e.g. 1280 or 480, falls to the 320 variant; the wood skin branches the same way.
		if (SplashActivity.settings.getInt("skin") == 0) {
			// the default skin
			if (DisplayConfig.screenHeight == 854) {
				setContentView(R.layout.model_list854);
			} else if (DisplayConfig.screenHeight == 800) {
				setContentView(R.layout.model_list);
			} else {
				setContentView(R.layout.model_list320);
			}
		} else {
			if (DisplayConfig.screenHeight == 854) {
				setContentView(R.layout.wood_model_list854);
			} else if (DisplayConfig.screenHeight == 800) {
				setContentView(R.layout.wood_model_list);
			} else {
				setContentView(R.layout.wood_model_list320);
			}
		}
		CrashHandler.activities.add(this);
		exitReceiver = new SelectModeExitReceiver(this);
		settingButton = (Button) findViewById(R.id.btnSetting);
		moreButton = (Button) findViewById(R.id.btnMore);
		// The more button is hidden yet still gets the click listener below.
		moreButton.setVisibility(View.GONE);
		selectPhotoView = (ImageView) findViewById(R.id.selectPhotoView);
		takePhotoView = (ImageView) findViewById(R.id.takePhotoView);
		gifView = (ImageView) findViewById(R.id.gifView);
		selectPhotoView.setOnClickListener(this);
		takePhotoView.setOnClickListener(this);
		gifView.setOnClickListener(this);
		if (SplashActivity.settings == null) {
			SplashActivity.settings = new SettingsStore(this);
		}
		if (SplashActivity.preferences == null) {
			SplashActivity.preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
		}
		settingButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		startTime = System.currentTimeMillis();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids Menu.FIRST and Menu.FIRST + 1 are matched in onMenuItemSelected.
		menu.add(Menu.NONE, Menu.FIRST, 0, R.string.about_text);
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first Back, exitkey goes from empty to exit, which is one half of the rating
		// condition checked in onStart.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (SplashActivity.preferences != null
					&& SplashActivity.preferences.getString("exitkey", "").equals("")) {
				saveExitKey("exit");
			}
			showConfirmDialog(getString(R.string.quit),
					getString(R.string.exit), getString(R.string.cancel),
					getString(R.string.yes), new CancelDialogListener(this),
					new ExitAppListener(this));
			// Consumed, so the default Back handling does not finish the screen under the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			startActivity(new Intent(this, About.class));
		} else if (item.getItemId() == Menu.FIRST + 1) {
			// exit the application
			sendBroadcast(new Intent(getString(R.string.exit_action)));
			// Quit broadcasts the exit action, then on SDK 8 and later goes to the home screen,
			// finishes each activity recorded in CrashHandler.activities and ends the process;
			// earlier versions call restartPackage instead.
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

	@Override
	protected void onPause() {
		// Paired with the register in onResume, so the receiver only hears the exit broadcast
		// while this screen is in the foreground and is always registered when removed here.
		unregisterReceiver(exitReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerReceiver(exitReceiver, new IntentFilter(
				getString(R.string.exit_action)));
		super.onResume();
	}

	@Override
	protected void onStart() {
		// The flag is cleared before the dialog is built, so the prompt shows at most once each
		// time the flag is set; a BadTokenException from a window that cannot host it is printed
		// and ignored.
		if (SplashActivity.showUpdate) {
			SplashActivity.showUpdate = false;
			try {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.update))
						.setMessage(getString(R.string.update_message))
						.setPositiveButton(R.string.update_yes,
								new MarketOpenListener(this))
						.setNegativeButton(R.string.update_no,
								new DismissIfShowingListener(this)).show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
		}
		clearImageCache();
		// Trace: sharekey "sharekey" and exitkey "exit" pass, so the prompt shows and the keys
		// become "shared" and "exited", which fail the test on every later start. The network
		// check is last, so its toast appears only when the key conditions hold.
		if (SplashActivity.preferences != null
				&& !SplashActivity.preferences.getString("sharekey", "").equals("")
				&& SplashActivity.preferences.getString("sharekey", "").equals(
						"sharekey")
				&& SplashActivity.preferences.getString("exitkey", "").equals("exit")
				&& isNetworkAvailable()) {
			showConfirmDialog(getString(R.string.rating),
					getString(R.string.rating_message),
					getString(R.string.rating_cancel),
					getString(R.string.rating_ok),
					new DismissDialogListener(this), new MarketRateListener(
							this));
			saveShareKey("shared");
			saveExitKey("exited");
		}
		super.onStart();
	}

	@Override
	public void run() {// Report the chosen entry through ApiClient
		// Runs on the worker thread started by onClick; app_version falls back to 3.0.1 when the
		// package info cannot be found, and message 0 is posted only after sendEvents returns.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		eventUploader = new ApiClient();
		params.add(new BasicNameValuePair("client_type", "android"));
		params.add(new BasicNameValuePair("name", entryName));
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			params.add(new BasicNameValuePair("app_version", pi.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			params.add(new BasicNameValuePair("app_version", "3.0.1"));
			e.printStackTrace();
		}
		eventUploader.sendEvents(params); // send data
		uiHandler.sendEmptyMessage(0);
	}
}
