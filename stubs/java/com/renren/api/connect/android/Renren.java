// Stand-in for the Renren Connect SDK's entry object: keeps the app key and the context.
package com.renren.api.connect.android;

import android.content.Context;

public class Renren {
	String apiKey;
	Context context;

	public Renren(String apiKey, String secret, String appId, Context context) {
		this.apiKey = apiKey;
		this.context = context;
	}
}
