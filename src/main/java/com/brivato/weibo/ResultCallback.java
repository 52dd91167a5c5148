/*
 * Callback for a request's outcome: the reply body on success, a WeiboException on failure.
 */
package com.brivato.weibo;

public interface ResultCallback {
	void onSuccess(String response);

	void onFailure(WeiboException e);
}
