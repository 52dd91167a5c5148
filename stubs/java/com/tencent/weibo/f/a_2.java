// Stand-in for the Tencent Weibo SDK's OAuth 2 parameters built from a redirect address.
package com.tencent.weibo.f;

import com.tencent.weibo.oauthv2.OAuthV2;

public class a_2 extends OAuthV2 {

	public a_2(String redirectUri) {
		this.redirectUri = redirectUri;
	}
}
