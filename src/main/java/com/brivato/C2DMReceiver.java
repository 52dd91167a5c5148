/*
 * Handles push-service callbacks. On registration it commits the id to the private "c2dm"
 * preferences, keeps it in pushId, and starts run on a new thread; run posts a description of the
 * device plus that id as a "first_start" request, stores the reply in response and signals the
 * handler with message 0. Each incoming message becomes one status-bar notification whose icon,
 * tap target, sound and vibration come from string extras. run reads the first entry of
 * CrashHandler.activities for the screen size, so at least one activity must be registered there
 * by the time registration completes.
 */
package com.brivato;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.brivato.net.ApiClient;
import com.brivato.uncaughtexception.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class C2DMReceiver extends C2DMBaseReceiver implements Runnable {

	/**
	 * Built with this receiver; run signals it with message 0 only after response has been
	 * assigned.
	 */
	private Handler handler = new C2DMReceiverHandler(this);
	private String pushId;
	/**
	 * Written on the background thread in run and holds the ApiClient reply to the "first_start"
	 * request.
	 */
	String response;

	public C2DMReceiver() {
		super("push-sender@mail.example");
		Log.v("tag", "c2dm>>>>>>>C2DMReceiver");
	}

	/**
	 * Called when a registration token has been received.
	 * 
	 * @param registrationId
	 *            the registration id as a String
	 */
	@Override
	public final void onRegistered(String registrationId) {
		// The id is committed before the report starts, so it is kept even if the request fails.
		SharedPreferences.Editor sharedPreferencesEditor = this
				.getSharedPreferences("c2dm", Context.MODE_PRIVATE).edit();
		sharedPreferencesEditor.putString("registrationId", registrationId);
		sharedPreferencesEditor.commit();
		// pushId must be set before the thread starts, because run reads it for device_push_id.
		pushId = registrationId;
		Thread thread = new Thread(this);
		thread.start();
		Log.v("tag", "c2dm>>>>>C2DMReceiver>>>>>>>onRegistered and the id is : "
				+ registrationId);
	}

	/**
	 * Called when the device has been unregistered.
	 */
	@Override
	public final void onUnregistered() {
		Log.v("tag", "c2dm>>>>>C2DMReceiver>>>>>>>onUnregistered");
	}

	// tells the UI to refresh
	@Override
	public final void updateUI(Context context) {
		Intent updateIntent = new Intent("com.google.ctp.UPDATE_UI");
		context.sendBroadcast(updateIntent);
	}

	/**
	 * Called when a cloud message has been received.
	 * 
	 * @param intent
	 *            the Intent
	 */
	@Override
	protected final void onMessage(Intent intent) {
		Log.v("tag",
				"c2dm>>>>>>>>>>>>>C2DMReceiver>>>>>>>>>>>>>>onMessage");
		Bundle extras = intent.getExtras();
		if (extras != null) {
			int icon;
			// Only "default", in any letter case, selects the app icon; any other value leaves
			// icon 0, which is no drawable resource.
			if (extras.getString("icon").toLowerCase().equals("default")) {
				icon = R.drawable.icon;
			} else {
				icon = 0;
			}
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(icon, "新消息",
					System.currentTimeMillis());
			Intent notificationIntent;
			// An "update" value of "1" opens the store page for this package; any other value
			// opens SplashActivity when the notification is tapped.
			if (extras.getString("update").toLowerCase().equals("1")) {
				Uri uri = Uri.parse("market://details?id=com.brivato");
				notificationIntent = new Intent(Intent.ACTION_VIEW, uri);
			} else {
				notificationIntent = new Intent(this, SplashActivity.class);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
			// Set the info for the views that show in the notification panel.
			notification.setLatestEventInfo(getApplicationContext(),
					extras.getString("title"), extras.getString("content"),
					contentIntent);
			// Auto-cancel removes the notification once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The two flags combine as follows: sound "default" with shock "0" adds the default
			// sound; sound "" with shock "1" replaces the defaults with vibration only; sound
			// "default" with shock "1" sets both. Any other pair, such as sound "" with shock "0",
			// leaves defaults unchanged, so the notification is silent.
			if (extras.getString("sound").toLowerCase().equals("default")
					&& extras.getString("shock").toLowerCase().equals("0")) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}else if (extras.getString("sound").toLowerCase().equals("")
					&& extras.getString("shock").toLowerCase().equals("1")) {
				notification.defaults = Notification.DEFAULT_VIBRATE;
			}else if (extras.getString("sound").toLowerCase().equals("default")
					&& extras.getString("shock").toLowerCase().equals("1")) {
				notification.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
			}
			// Every message uses notification id 1, so a new message replaces the previous one
			// instead of stacking.
			notificationManager.notify(1, notification);
		}
	}

	@Override
	public void run() {
		// The resolution is reported as height then width, so a portrait 480x800 screen is sent as
		// "800x480".
		Display display = CrashHandler.activities.get(0)
				.getWindowManager().getDefaultDisplay();
		String androidId = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Stays empty if the package lookup below fails, so app_version is then sent as an empty
		// value.
		String versionString="";
		try {
			versionString = this.getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("client_type", "android"));
		nameValuePairs.add(new BasicNameValuePair("client_system_version",
				android.os.Build.VERSION.RELEASE));
		nameValuePairs.add(new BasicNameValuePair("device_model",
				android.os.Build.MODEL));
		nameValuePairs.add(new BasicNameValuePair("device_resolution", display
				.getHeight()
				+ "x" + display.getWidth()));
		nameValuePairs.add(new BasicNameValuePair("app_version",versionString ));
		nameValuePairs.add(new BasicNameValuePair("device_id", androidId));
		nameValuePairs.add(new BasicNameValuePair("device_push_id", pushId));
		nameValuePairs.add(new BasicNameValuePair("market",
				"http://mobile.91.com"));
		// This request blocks, which is why it runs on the worker thread; the reply is stored
		// before the handler is signalled.
		response = ApiClient.request(nameValuePairs,"first_start");
		handler.sendEmptyMessage(0);

	}
}
