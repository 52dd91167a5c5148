/*
 * Back button on the Renren login screen. It returns to the Weibo list when fromSource is
 * "setting", otherwise to the share screen, passing fromSource along. It then finishes with a
 * slide-right transition.
 */
package com.brivato;

import android.content.Intent;
import android.view.View;

final class RenrenBackClickListener implements View.OnClickListener {
	final RenrenActivity activity;

	RenrenBackClickListener(RenrenActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		Intent intent;
		// A null fromSource goes to the share screen.
		if (activity.fromSource != null && activity.fromSource.equals("setting")) {
			intent = new Intent(activity, WeiboListActivity.class);
		} else {
			intent = new Intent(activity, ShareActivity.class);
		}
		intent.putExtra("from", activity.fromSource);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
}
