/*
 * Appends the tapped emoticon's code to the end of the message text, in the form used by the
 * current platform.
 */
package com.brivato;

import android.view.View;
import android.widget.AdapterView;

final class EmojiItemClickListener implements AdapterView.OnItemClickListener {
	final SendActivity activity;

	EmojiItemClickListener(SendActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// For sina, the name at the grid position goes inside square brackets. Any other platform
		// gets a slash before the face name, so position must fit that table.
		if (SendActivity.platform.equals("sina")) {
			activity.messageEdit.setText(activity.messageEdit.getText().toString() + "["
					+ SinaEmojis.names[position] + "]");
		} else {
			activity.messageEdit.setText(activity.messageEdit.getText().toString() + "/"
					+ FaceTable.faceNames[position]);
		}
	}
}
