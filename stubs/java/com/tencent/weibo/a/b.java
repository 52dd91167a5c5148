// Stand-in for the Tencent Weibo SDK's friends API: friends/idollist, one page at a time.
package com.tencent.weibo.a;

import com.brivato.AppKeys;
import com.tencent.weibo.oauthv2.OAuthV2;

import standin.Http;

import java.io.IOException;
import java.util.Map;

public class b {
	String version;

	public b(String version) {
		this.version = version;
	}

	public String a(OAuthV2 oauth, String format, String reqnum, String startindex, String mode)
			throws IOException {
		Map<String, String> params = d.params(oauth, version, format);
		params.put("reqnum", reqnum);
		params.put("startindex", startindex);
		params.put("mode", mode);
		return Http.request("GET", AppKeys.server() + "/tencent/api/friends/idollist", params, null);
	}
}
