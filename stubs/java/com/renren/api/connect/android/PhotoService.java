// Stand-in for the Renren Connect SDK's photo service: photos.upload on a worker thread, the reply
// going to the listener.
package com.renren.api.connect.android;

import android.preference.PreferenceManager;

import com.brivato.AppKeys;

import standin.Http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotoService {
	Renren renren;

	public PhotoService(Renren renren) {
		this.renren = renren;
	}

	public void upload(final byte[] photo, final String name, final String caption, final String format,
			final RequestListener listener) {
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
					// Sends to the configured server, unlike the SDK, which posts to Renren's REST
					// server.
					String body = Http.request("POST", AppKeys.server() + "/renren/restserver", params, files);
					JSONObject reply = new JSONObject(body);
					if (reply.has("error_code")) {
						listener.onRenrenError(new RenrenError(reply.optString("error_msg")));
					} else {
						listener.onComplete(body);
					}
				} catch (Exception e) {
					listener.onFault(e);
				}
			}
		}.start();
	}
}
