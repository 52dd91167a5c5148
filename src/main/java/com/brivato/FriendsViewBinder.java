package com.brivato;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

/**
 * Puts the avatar Bitmap into its ImageView; text is left to SimpleAdapter.
 */
final class FriendsViewBinder implements SimpleAdapter.ViewBinder {
	final FriendsActivity activity;

	FriendsViewBinder(FriendsActivity activity) {
		this.activity = activity;
	}

	public final boolean setViewValue(View view, Object data, String text) {
		if (view instanceof ImageView && data instanceof Bitmap) {
			((ImageView) view).setImageBitmap((Bitmap) data);
			return true;
		}
		return false;
	}
}
