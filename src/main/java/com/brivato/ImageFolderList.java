/*
 * Groups every image in the external media store by parent folder and lists one row per folder
 * with its name, image count and a thumbnail. run serves two phases, chosen by whether the list
 * has an adapter yet. From onCreate it scans the store and posts message 1. From showFolders,
 * after the adapter is set, it decodes a thumbnail of each folder's first image into bitmaps and
 * posts message 2 after each one. navigateTo opens the next screen, recycles the thumbnails under
 * this object's lock and finishes. The exit receiver is registered in onResume and unregistered in
 * onPause.
 */
package com.brivato;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivato.uncaughtexception.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageFolderList extends Activity implements Runnable {
	private ListView folderList;
	/**
	 * folderNames, folderPaths, folderCounts and filePaths are parallel, so index k in each refers
	 * to the same folder; counts are kept as decimal strings.
	 */
	private ArrayList folderNames = new ArrayList();

	private ArrayList folderInfos = new ArrayList();
	List folderPaths = new ArrayList();
	List folderCounts = new ArrayList();
	private TextView titleText;
	private Button backButton;
	int selectedIndex;
	FolderListAdapter folderAdapter;

	ScreenExitReceiver exitReceiver;
	private Handler handler = new FolderListHandler(this);
	/**
	 * Keeps only the first image path met in each folder, which is the one used for that folder's
	 * thumbnail.
	 */
	private List filePaths = new ArrayList();
	private BitmapFactory.Options decodeOptions;

	private String from = null;
	private String currentFilePath;
	private Bitmap defaultBitmap;

	/**
	 * Holds thumbnails in filePaths order. It is null until the thumbnail phase starts and again
	 * after navigateTo, and it is touched only while holding the lock on this object.
	 */
	List bitmaps;
	ProgressDialog progressDialog;

	private void scanImages() {

		Uri originalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = this.getContentResolver().query(originalUri, null,
				null, null, null);
		// No cursor when the media provider is unavailable: the list stays empty.
		if (cursor == null) {
			return;
		}
		cursor.moveToFirst();
		try {
			cursor.moveToFirst();
			// An empty cursor yields no folders.
			while (!cursor.isAfterLast()) {
				currentFilePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				// For /sdcard/DCIM/Camera/a.jpg, folderPath is /sdcard/DCIM/Camera and folderName
				// is Camera. Folders are matched by this last segment only, so two paths ending in
				// the same name share the first entry.
				String folderPath = currentFilePath.substring(0, currentFilePath
						.lastIndexOf("/"));
				String folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
				if (!folderNames.contains(folderName)) {
					folderNames.add(folderName);
					folderPaths.add(folderPath);
					// A new name is always last in folderNames, so indexOf gives the end of
					// folderCounts and the "1" is appended.
					folderCounts.add(folderNames.indexOf(folderName), String.valueOf(1));
					filePaths.add(currentFilePath);
				} else {
					// The stored count is parsed, incremented and written back as text; for
					// example "4" becomes "5".
					int count = Integer.parseInt(String.valueOf(folderCounts
							.get(folderNames.indexOf(folderName)))) + 1;
					folderCounts.set(folderNames.indexOf(folderName), count + "");
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			// An exception ends the scan early, and the folders collected so far are kept.
			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * When filePath is non-null, fileCount must be a decimal integer string. The back key passes
	 * null for both, so no file extras are added.
	 */
	final void navigateTo(Class<?> cls, String filePath, String fileCount) {
		Intent intent = new Intent(this, cls);
		if (filePath != null) {
			intent.putExtra("filePath", filePath);
			intent.putExtra("fileCount", Integer.parseInt(fileCount));
		}

		if (from != null && from.equals("camera")) {
			intent.putExtra("from", "camera");
		}
		startActivity(intent);
		if (folderList != null)
			folderList.setVisibility(View.GONE);
		// Thumbnails are recycled before finishing, since this activity no longer shows them. The
		// decoding thread holds the same lock for each thumbnail, and stops once bitmaps is null.
		synchronized (this) {
			if (bitmaps != null && bitmaps.size() > 0) {
				int k = bitmaps.size();
				for (int i = 0; i < k; i++) {
					if (bitmaps.get(i) != null
							&& !((Bitmap) bitmaps.get(i)).isRecycled()) {
						((Bitmap) bitmaps.get(i)).recycle();
					}
				}
				bitmaps.clear();
			}
			bitmaps = null;
		}
		this.finish();
		this.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	final void showFolders() {
		for (int k = 0; k < folderNames.size(); k++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("path", folderNames.get(k));
			// "image" holds the row index as a string, not a path.
			row.put("image", k + "");
			// The count is shown in parentheses, for example "(12)".
			row.put("count", "(" + (String) folderCounts.get(k) + ")");
			folderInfos.add(row);
		}
		folderAdapter = new FolderListAdapter(this, this, folderInfos,
				new String[] { "path", "image", "count" }, new int[] {
						R.id.pathText, R.id.folderImage, R.id.countText });
		folderList.setAdapter(folderAdapter);
		selectedIndex = 0;
		// The adapter is set by now, so this run takes the thumbnail branch.
		Thread thread = new Thread(this);
		thread.start();
		thread.interrupt();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (SplashActivity.settings.getInt("skin") == 0) {
			setContentView(R.layout.folder_list);
		} else {
			setContentView(R.layout.wood_folder_list);
		}
		CrashHandler.activities.add(this);
		exitReceiver = new ScreenExitReceiver(this);

		defaultBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		folderList = (ListView) findViewById(R.id.folderList);
		titleText = (TextView) findViewById(R.id.titleText);
		folderList.setCacheColorHint(0);
		backButton = (Button) findViewById(R.id.btnBack);
		decodeOptions = new BitmapFactory.Options();
		// Any extras switch to the picture title and read the "from" origin that navigateTo
		// forwards; with no extras the other title is used.
		if (this.getIntent().getExtras() != null) {
			from = this.getIntent().getExtras().getString("from");
			titleText.setText(R.string.pic_name);
		} else {
			titleText.setText(R.string.pintu_name);
		}
		folderList.setOnItemClickListener(new FolderItemClickListener(this));
		backButton.setOnTouchListener(new FolderTouchListener(this));
		// Scanning happens only when external storage is mounted. Otherwise a toast is shown and
		// the list stays empty.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, null, null);
			} else {
				progressDialog.show();
			}
			// No adapter is set yet, so this run scans the media store.
			Thread currentThread = new Thread(this);
			currentThread.start();
			currentThread.interrupt();
		} else {
			Toast.makeText(this, getString(R.string.sd_error),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		folderAdapter = null;

		folderNames.clear();
		folderNames = null;

		folderCounts.clear();
		folderCounts = null;
		folderInfos.clear();
		folderInfos = null;
		folderPaths.clear();
		folderPaths = null;
		currentFilePath=null;
		if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
		progressDialog = null;
		folderList = null;
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always goes to CameraActivity without a file.
			navigateTo(CameraActivity.class, null, null);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// unregister the receiver
		unregisterReceiver(exitReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// listen for the exit broadcast
		this.registerReceiver(exitReceiver, new IntentFilter(
				getString(R.string.exit_action)));
		super.onResume();
	}

	@Override
	public void run() {
		// The presence of an adapter is what separates the scan phase from the thumbnail phase.
		if (folderList.getAdapter() == null) {
			scanImages();
			handler.sendEmptyMessage(1);
		} else {
			bitmaps = new ArrayList();
			int k = filePaths.size();
			for (int i = 0; i < k; i++) {
				// Paths containing "100ANDRO" decode with a larger sample size, giving a smaller
				// thumbnail; all other paths use 5.
				if(((String) filePaths.get(i)).contains("100ANDRO")){
					decodeOptions.inSampleSize = 25;
				}else {
					decodeOptions.inSampleSize = 5;
				}
				
				synchronized (this) {
					// A null list means navigateTo has already recycled the thumbnails, so
					// decoding stops.
					if (bitmaps == null) {
						return;
					}
					try {
						if (filePaths.get(i) != null) {
							bitmaps.add(BitmapFactory.decodeFile(String
									.valueOf((String) filePaths.get(i)),decodeOptions));
						} else {
							// A null path falls back to the shared default bitmap.
							bitmaps.add(defaultBitmap);
						}
						// Message 2 is posted after each thumbnail, so the list can update as each
						// one arrives.
						handler.sendEmptyMessage(2);					
					} catch (java.lang.OutOfMemoryError e) {
						e.printStackTrace();
					}catch (java.lang.IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
