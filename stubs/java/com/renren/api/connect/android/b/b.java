// Stand-in for the Renren Connect SDK's error reply.
package com.renren.api.connect.android.b;

public class b extends Exception {

	public b(String message) {
		super(message);
	}
}
