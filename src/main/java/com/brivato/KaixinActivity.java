package com.brivato;

/**
 * Kaixin web login: LoginActivity's steps against Kaixin, storing the KAIXIN_ keys.
 */
public class KaixinActivity extends LoginActivity {
	public KaixinActivity() {
		platform = "kaixin";
		appKey = AppKeys.kaixinAppKey;
		redirectUri = AppKeys.kaixinRedirectUri;
	}
}
