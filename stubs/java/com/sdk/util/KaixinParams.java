// Stand-in for the Kaixin SDK's parameter helper: a Bundle as a URL-encoded query string.
package com.sdk.util;

import android.net.Uri;
import android.os.Bundle;

public class KaixinParams {

	public static String toQueryString(Bundle params) {
		String query = "";
		for (String key : params.keySet()) {
			query += (query.length() == 0 ? "" : "&") + Uri.encode(key) + "=" + Uri.encode(params.getString(key));
		}
		return query;
	}
}
