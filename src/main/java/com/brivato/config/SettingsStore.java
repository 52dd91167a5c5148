package com.brivato.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivato.net.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * App settings ("skin", "camerakey") and the statistics of each run, kept in SharedPreferences.
 * A run's statistics are stored under "data[i][...]", i being currentIndex().
 */
public class SettingsStore {
	private SharedPreferences store;

	public SettingsStore(Context context) {
		store = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public int getInt(String key) {
		return store.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		store.edit().putInt(key, value).commit();
	}

	public void put(String key, String value) {
		store.edit().putString(key, value).commit();
	}

	public int currentIndex() {
		return store.getInt("index", 0);
	}

	/**
	 * Moves this run to the next index, then sends the statistics kept so far on a worker
	 * thread; they are removed once the back end has answered.
	 */
	public void submit() {
		final List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
			if (entry.getKey().startsWith("data[")) {
				pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
			}
		}
		putInt("index", currentIndex() + 1);
		if (pairs.isEmpty()) {
			return;
		}
		new Thread() {
			public void run() {
				if (!ApiClient.request(pairs, "statistics").equals("")) {
					SharedPreferences.Editor editor = store.edit();
					for (BasicNameValuePair pair : pairs) {
						editor.remove(pair.getName());
					}
					editor.commit();
				}
			}
		}.start();
	}
}
