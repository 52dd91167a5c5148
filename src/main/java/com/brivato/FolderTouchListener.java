/*
 * Sends ImageFolderList back to CameraActivity, with no path or count, when the finger lifts off
 * the back button.
 */
package com.brivato;

import android.view.MotionEvent;
import android.view.View;

/** The back button: returns to the camera. */
final class FolderTouchListener implements View.OnTouchListener {
	final ImageFolderList activity;

	FolderTouchListener(ImageFolderList folderList) {
		activity = folderList;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.navigateTo(CameraActivity.class, null, null);
		}
		// Every event is consumed, so ACTION_UP reaches this listener.
		return true;
	}
}
