/*
 * Handles a tap on a folder row of ImageFolderList, reading that row's data from the activity's
 * list fields by position.
 */
package com.brivato;

import android.view.View;
import android.widget.AdapterView;

/** A folder opens ImageListActivity with its path and image count. */
final class FolderItemClickListener implements AdapterView.OnItemClickListener {
	final ImageFolderList activity;

	FolderItemClickListener(ImageFolderList folderList) {
		activity = folderList;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stored before navigating. folderPaths and folderCounts must hold an entry at every row
		// position.
		activity.selectedIndex = position;
		activity.navigateTo(ImageListActivity.class, (String) activity.folderPaths.get(position),
				(String) activity.folderCounts.get(position));
	}
}
