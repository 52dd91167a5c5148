// Stand-in for the Tencent Weibo SDK's post API: t/add_pic, with or without coordinates.
package com.tencent.weibo.api;

import com.brivato.AppKeys;
import com.tencent.weibo.oauthv2.OAuthV2;

import standin.Http;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TweetApi {
	String version;

	public TweetApi(String version) {
		this.version = version;
	}

	static Map<String, String> params(OAuthV2 oauth, String version, String format) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("oauth_consumer_key", oauth.clientId);
		params.put("access_token", oauth.accessToken);
		params.put("openid", oauth.openid);
		params.put("openkey", oauth.openkey);
		params.put("oauth_version", version);
		params.put("format", format);
		return params;
	}

	public String addPic(OAuthV2 oauth, String format, String content, String clientip, String picpath)
			throws IOException {
		return addPic(oauth, format, content, clientip, null, null, picpath, null);
	}

	public String addPic(OAuthV2 oauth, String format, String content, String clientip, String longitude,
			String latitude, String picpath, String syncflag) throws IOException {
		Map<String, String> params = params(oauth, version, format);
		params.put("content", content);
		params.put("clientip", clientip);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("syncflag", syncflag);
		Map<String, InputStream> files = new HashMap<String, InputStream>();
		files.put("pic", new FileInputStream(picpath));
		// Uploads to the configured server, unlike the SDK, which posts to Tencent's open
		// platform.
		return Http.request("POST", AppKeys.server() + "/tencent/api/t/add_pic", params, files);
	}
}
