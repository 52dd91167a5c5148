// Stand-in for the Tencent Weibo SDK's friends API: friends/idollist, one page at a time.
package com.tencent.weibo.api;

import com.brivato.AppKeys;
import com.tencent.weibo.oauthv2.OAuthV2;

import standin.Http;

import java.io.IOException;
import java.util.Map;

public class FriendsApi {
	String version;

	public FriendsApi(String version) {
		this.version = version;
	}

	public String idolList(OAuthV2 oauth, String format, String reqnum, String startindex, String mode)
			throws IOException {
		Map<String, String> params = TweetApi.params(oauth, version, format);
		params.put("reqnum", reqnum);
		params.put("startindex", startindex);
		params.put("mode", mode);
		return Http.request("GET", AppKeys.server() + "/tencent/api/friends/idollist", params, null);
	}
}
