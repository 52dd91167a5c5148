package com.brivato;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The folder rows; "image" holds the folder's index in ImageFolderList.bitmaps, shown as the icon
 * until its thumbnail is decoded.
 */
final class FolderListAdapter extends SimpleAdapter {
	final ImageFolderList activity;

	FolderListAdapter(ImageFolderList folderList, Context context, List<? extends Map<String, ?>> data, String[] from,
			int[] to) {
		super(context, data, R.layout.folder_list_item, from, to);
		activity = folderList;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		int index = Integer.parseInt(value);
		if (activity.bitmaps != null && index < activity.bitmaps.size() && activity.bitmaps.get(index) != null) {
			v.setImageBitmap((Bitmap) activity.bitmaps.get(index));
		} else {
			v.setImageResource(R.drawable.icon);
		}
	}
}
