package com.brivato.weibo;

import android.content.Context;

/**
 * Runs a WeiboApi request on its own thread and hands the outcome to the callback there.
 */
public class AsyncRequest {
	private final WeiboApi api;

	public AsyncRequest(WeiboApi api) {
		this.api = api;
	}

	public void request(final Context context, final String url, final RequestParams params,
			final String method, final ResultCallback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					callback.onSuccess(api.request(context, url, params, method));
				} catch (WeiboException e) {
					callback.onFailure(e);
				}
			}
		}.start();
	}
}
