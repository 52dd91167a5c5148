// Stand-in for the Renren Connect SDK's photo service: photos.upload on a worker thread, the reply
// going to the listener.
package com.renren.api.connect.android;

import android.preference.PreferenceManager;

import com.brivato.AppKeys;
import com.renren.api.connect.android.b.b;

import standin.Http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class d {
	Renren renren;

	public d(Renren renren) {
		this.renren = renren;
	}

	public void a(final byte[] photo, final String name, final String caption, final String format,
			final i listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new LinkedHashMap<String, String>();
					params.put("method", "photos.upload");
					params.put("api_key", renren.apiKey);
					params.put("session_key", PreferenceManager.getDefaultSharedPreferences(renren.context)
							.getString("RENREN_SESSION_KEY", ""));
					params.put("caption", caption);
					params.put("format", format);
					Map<String, InputStream> files = new HashMap<String, InputStream>();
					files.put("upload", new ByteArrayInputStream(photo));
					String body = Http.request("POST", AppKeys.server() + "/renren/restserver", params, files);
					JSONObject reply = new JSONObject(body);
					if (reply.has("error_code")) {
						listener.a(new b(reply.optString("error_msg")));
					} else {
						listener.a(body);
					}
				} catch (Exception e) {
					listener.a(e);
				}
			}
		}.start();
	}
}
