// Stand-in for the Tencent Weibo SDK's user API: user/info.
package com.tencent.weibo.a;

import com.brivato.AppKeys;
import com.tencent.weibo.oauthv2.OAuthV2;

import standin.Http;

import java.io.IOException;

public class e {
	String version;

	public e(String version) {
		this.version = version;
	}

	public String a(OAuthV2 oauth, String format) throws IOException {
		return Http.request("GET", AppKeys.server() + "/tencent/api/user/info", d.params(oauth, version, format),
				null);
	}
}
