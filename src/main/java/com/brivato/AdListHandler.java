/*
 * Applies an AdList's results to its views on the thread that owns this handler. Message 0 builds
 * the list and starts the AdList on a new thread, 1 fills the rows, and 2 fills the image views.
 */
package com.brivato;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class AdListHandler extends Handler {
	final AdList adList;

	AdListHandler(AdList adList) {
		this.adList = adList;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Any message dismisses a showing progress dialog, and the item click listeners are
		// attached at that point.
		if (adList.progressDialog != null) {
			adList.progressDialog.dismiss();
			adList.setItemClickListeners();
		}
		if (msg.what == 0) {
			adList.initList();
			new Thread(adList).start();
		} else if (msg.what == 1) {
			int size = adList.titles.size();
			// Each row takes icons, titles and descriptions at the same index, so all three lists
			// must be at least as long as titles.
			for (int i = 0; i < size; i++) {
				adList.addItem((Bitmap) adList.icons.get(i), (String) adList.titles.get(i),
						(String) adList.descriptions.get(i), i);
			}
		} else if (msg.what == 2) {
			try {
				// Each slot is checked against the size, so with fewer than four images the
				// remaining views keep what they show.
				if (adList.images.size() > 0) {
					adList.imageView1.setImageBitmap((Bitmap) adList.images.get(0));
				}
				if (adList.images.size() > 1) {
					adList.imageView2.setImageBitmap((Bitmap) adList.images.get(1));
				}
				if (adList.images.size() > 2) {
					adList.imageView3.setImageBitmap((Bitmap) adList.images.get(2));
				}
				if (adList.images.size() > 3) {
					adList.imageView4.setImageBitmap((Bitmap) adList.images.get(3));
				}
			} catch(IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
}
