package com.brivato;

import android.os.Handler;
import android.os.Message;

/** 1: the scan is done, show the folders; 2: a thumbnail is decoded. */
final class FolderListHandler extends Handler {
	final ImageFolderList activity;

	FolderListHandler(ImageFolderList folderList) {
		activity = folderList;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.progressDialog.dismiss();
			activity.showFolders();
		} else if (msg.what == 2 && activity.folderAdapter != null) {
			activity.folderAdapter.notifyDataSetChanged();
		}
	}
}
