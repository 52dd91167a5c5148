/*
 * Turns a RequestParams map into an HTTP request, sends it over HttpURLConnection, and returns the
 * reply body as a string. The map becomes a URL-encoded query, or a multipart body when a "pic"
 * entry names a file. Failures of every kind come out as WeiboException. getInstance resets the
 * shared serverUrl on every call and hands out one lazily created instance.
 */
package com.brivato.weibo;

import android.content.Context;

import com.brivato.AppKeys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;

/**
 * The Sina API client: form requests, and a multipart upload when a "pic" file path is given.
 */
public class WeiboApi {
	public static String serverUrl;
	private static WeiboApi instance;

	/**
	 * Rewritten on each call, so serverUrl follows whatever AppKeys.server() returns at that
	 * moment; the lock keeps two first callers from creating two instances.
	 */
	public static synchronized WeiboApi getInstance() {
		serverUrl = AppKeys.server() + "/sina/2/";
		if (instance == null)
			instance = new WeiboApi();
		return instance;
	}

	/**
	 * Returns the reply body; an HTTP error or a JSON "error" reply throws WeiboException.
	 */
	public String request(Context context, String url, RequestParams params, String method)
			throws WeiboException {
		try {
			String query = "";
			// Values are URL-encoded as UTF-8 and keys are not, and "pic" is left out; for example
			// {status:"a b", pic:"/x.jpg"} gives "status=a+b".
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (!p.getKey().equals("pic"))
					query += (query.length() == 0 ? "" : "&") + p.getKey() + "="
							+ URLEncoder.encode(p.getValue(), "UTF-8");
			}
			// Only GET carries the query on the URL, joined with "&" when the URL already holds a
			// "?".
			if (method.equals("GET"))
				url += (url.contains("?") ? "&" : "?") + query;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			if (method.equals("POST")) {
				conn.setDoOutput(true);
				String pic = params.get("pic");
				byte[] body = query.getBytes("UTF-8");
				// With a file, the multipart body replaces the encoded query; text values go in
				// raw, and the whole file is read into memory.
				if (pic != null) {
					String boundary = "----brivato" + System.currentTimeMillis();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					for (Map.Entry<String, String> p : params.entrySet()) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()).getBytes("UTF-8"));
						if (p.getKey().equals("pic")) {
							out.write(("\"; filename=\"" + new File(pic).getName()
									+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
							out.write(Files.readAllBytes(new File(pic).toPath()));
						} else {
							out.write(("\"\r\n\r\n" + p.getValue()).getBytes("UTF-8"));
						}
						// Each part ends with CRLF, and the closing boundary adds a trailing "--".
						out.write("\r\n".getBytes());
					}
					out.write(("--" + boundary + "--\r\n").getBytes());
					body = out.toByteArray();
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = conn.getResponseCode();
			// Error replies are read from the error stream, which can be null; the loop then
			// yields an empty body.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; in != null && (n = in.read(buffer)) != -1;)
				reply.write(buffer, 0, n);
			String result = reply.toString("UTF-8");
			// The JSON "error" check runs before the status check, so the server's message is
			// preferred to "HTTP 400". Only bodies starting with "{" are parsed.
			if (result.startsWith("{") && new JSONObject(result).has("error"))
				throw new WeiboException(new JSONObject(result).getString("error"));
			if (code >= 400)
				throw new WeiboException("HTTP " + code);
			return result;
		} catch (WeiboException e) {
			throw e;
		} catch (Exception e) {
			throw new WeiboException(e.getMessage());
		}
	}
}
