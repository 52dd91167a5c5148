// Stand-in for the Tencent Weibo SDK's user API: user/info.
package com.tencent.weibo.api;

import com.brivato.AppKeys;
import com.tencent.weibo.oauthv2.OAuthV2;

import standin.Http;

import java.io.IOException;

public class UserApi {
	String version;

	public UserApi(String version) {
		this.version = version;
	}

	public String info(OAuthV2 oauth, String format) throws IOException {
		// Asks the configured server, not Tencent's open platform.
		return Http.request("GET", AppKeys.server() + "/tencent/api/user/info", TweetApi.params(oauth, version, format),
				null);
	}
}
