// Stand-in for the Renren Connect SDK's request listener.
package com.renren.api.connect.android;

public interface RequestListener {
	void onRenrenError(RenrenError error);

	void onComplete(String response);

	void onFault(Throwable throwable);
}
