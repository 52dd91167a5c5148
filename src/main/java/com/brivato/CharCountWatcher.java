/*
 * Keeps a remaining-characters counter for the message box. After every edit it shows 140 minus
 * the text length.
 */
package com.brivato;

import android.text.Editable;
import android.text.TextWatcher;

final class CharCountWatcher implements TextWatcher {
	final SendActivity activity;

	CharCountWatcher(SendActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable s) {
		// The count can go below zero: a 150-character message shows -10.
		activity.textCount.setText(String.valueOf(140
				- activity.messageEdit.getText().toString().length()));
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}
}
