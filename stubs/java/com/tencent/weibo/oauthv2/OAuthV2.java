// Stand-in for the Tencent Weibo SDK's OAuth 2 parameters: only the members this app calls.
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
	public String redirectUri, clientId, clientSecret, accessToken, expiresIn, openid, openkey;

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public String getOpenid() {
		return openid;
	}

	public String getOpenkey() {
		return openkey;
	}

	public void e(String clientId) {
		this.clientId = clientId;
	}

	public void f(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void h(String accessToken) {
		this.accessToken = accessToken;
	}

	public void b(String openid) {
		this.openid = openid;
	}

	public void c(String openkey) {
		this.openkey = openkey;
	}
}
