/*
 * Wraps a user's JSON object; each getter reads one field with optString, which yields an empty
 * string when the field is absent.
 */
package com.brivato.weibo;

import org.json.JSONObject;

public class WeiboUser {
	private final JSONObject json;

	public WeiboUser(JSONObject json) {
		this.json = json;
	}

	public String getScreenName() {
		return json.optString("screen_name");
	}

	public String getProfileImageUrl() {
		return json.optString("profile_image_url");
	}
}
