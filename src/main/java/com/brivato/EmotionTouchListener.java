/*
 * A touch on the watched view hides the emoticon grid and resets the emoticon button to its icon
 * for the current skin.
 */
package com.brivato;

import android.view.MotionEvent;
import android.view.View;

final class EmotionTouchListener implements View.OnTouchListener {
	final SendActivity activity;

	EmotionTouchListener(SendActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		activity.emotionsGridView.setVisibility(View.GONE);
		// Skin 0 uses the default icon, and any other value uses the wood icon.
		if (SplashActivity.settings.getInt("skin") == 0) {
			activity.btnEmotions.setImageResource(R.drawable.emotions);
		} else {
			activity.btnEmotions.setImageResource(R.drawable.wood_emotions);
		}
		// Returning false leaves the touch unconsumed, so the view still handles it as usual.
		return false;
	}
}
