// Stand-in for the Renren Connect SDK's request listener.
package com.renren.api.connect.android;

import com.renren.api.connect.android.b.b;

public interface i {
	void a(b error);

	void a(String response);

	void a(Throwable throwable);
}
