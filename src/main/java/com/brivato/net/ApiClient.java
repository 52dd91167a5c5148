package com.brivato.net;

import com.brivato.AppKeys;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The app's own back end: each action is a form POST to server/api/action.
 */
public class ApiClient {

	/**
	 * Posts the pairs to the action and returns the reply body, or "" when the call fails.
	 */
	public static String request(List<? extends NameValuePair> pairs, String action) {
		StringBuilder form = new StringBuilder();
		try {
			for (NameValuePair pair : pairs) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(AppKeys.server() + "/api/" + action)
					.openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return read(connection);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Gets the action and returns the reply body, or "" when the call fails.
	 */
	public static String get(String action) {
		try {
			return read((HttpURLConnection) new URL(AppKeys.server() + "/api/" + action).openConnection());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String read(HttpURLConnection connection) throws Exception {
		if (connection.getResponseCode() >= 400) {
			return "";
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/** Reports the chosen mode. */
	public String sendEvents(List<? extends NameValuePair> pairs) {
		return request(pairs, "events");
	}

	/** Reports the chosen skin. */
	public String reportSkin(List<? extends NameValuePair> pairs) {
		return request(pairs, "skin");
	}

	/** The newest version's JSON, with "version_code"; "" when it fails. */
	public static String getVersionInfo() {
		return get("version");
	}
}
