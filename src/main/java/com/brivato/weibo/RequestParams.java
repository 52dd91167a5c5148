/*
 * Ordered string map of request parameters; add is put, so a repeated key overwrites its earlier
 * value.
 */
package com.brivato.weibo;

import java.util.LinkedHashMap;

public class RequestParams extends LinkedHashMap<String, String> {
	public void add(String key, String value) {
		put(key, value);
	}
}
