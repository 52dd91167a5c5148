// Stand-in for the Renren Connect SDK's error reply.
package com.renren.api.connect.android;

public class RenrenError extends Exception {

	public RenrenError(String message) {
		super(message);
	}
}
