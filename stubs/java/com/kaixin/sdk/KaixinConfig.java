// Stand-in for the Kaixin SDK's request entry: a multipart POST of the parameters, files and token.
package com.kaixin.sdk;

import android.content.Context;
import android.os.Bundle;

import com.brivato.AppKeys;

import standin.Http;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class KaixinConfig {
	private static KaixinConfig instance = new KaixinConfig();

	public static KaixinConfig getInstance() {
		return instance;
	}

	public String request(Context context, String path, Bundle params, Map<String, InputStream> files,
			String token) throws IOException {
		Map<String, String> all = new LinkedHashMap<String, String>();
		for (String key : params.keySet()) {
			all.put(key, params.getString(key));
		}
		all.put("access_token", token);
		// Posts to the configured server, unlike the SDK, which calls Kaixin's API.
		return Http.request("POST", AppKeys.server() + "/kaixin" + path, all, files);
	}
}
