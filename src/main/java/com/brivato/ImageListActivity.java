/*
 * Shows a grid of the device's images that lie directly in the folder given by the filePath extra,
 * each decoded down to roughly one cell's pixel count. onCreate walks the MediaStore image rows,
 * keeps those whose parent directory equals filePath and tags each cell with its path. A tap
 * either hands the path to CropImage for a 640 x 640 square crop when from is "camera", or decodes
 * the photo larger and passes it to addPhoto. addPhoto stores a full JPEG and a reduced JPEG in
 * the database and keeps a thumbnail in the static selectedImages map. The exit receiver is
 * registered in onResume and unregistered in onPause.
 */
package com.brivato;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivato.cropImage.CropImage;
import com.brivato.db.ImageDbHelper;
import com.brivato.uncaughtexception.CrashHandler;
import com.brivato.util.DisplayConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The images of one folder (extras filePath, fileCount, from). A tap crops the photo (from=camera)
 * or adds it to the collage photos.
 */
public class ImageListActivity extends Activity implements View.OnClickListener {
	// row id -> thumbnail of the photos picked for a collage
	public static Map<String, Bitmap> selectedImages = new LinkedHashMap<String, Bitmap>();
	/**
	 * The source screen's extra, compared with "camera" in onClick and passed back to
	 * CameraActivity when back is pressed.
	 */
	private String from;
	private ScreenExitReceiver exitReceiver;

	/** Decodes the file sampled down to at most maxPixels. */
	public static Bitmap decode(String path, int maxPixels) {
		// Two passes: the first, with inJustDecodeBounds, fills only outWidth and outHeight, and
		// the second decodes with the sample size computed from them. For a 3000 x 2000 file and
		// maxPixels 921600, sizes 1 and 2 leave 6,000,000 and 1,500,000 pixels, both too many, and
		// 4 leaves 375,000, so the bitmap is 750 x 500.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = GeometryUtil.computeSampleSize(options, maxPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_list);
		CrashHandler.activities.add(this);
		exitReceiver = new ScreenExitReceiver(this);
		String filePath = getIntent().getStringExtra("filePath");
		from = getIntent().getStringExtra("from");
		((TextView) findViewById(R.id.titleText)).setText(filePath.substring(filePath.lastIndexOf("/") + 1) + " ("
				+ getIntent().getIntExtra("fileCount", 0) + ")");
		ViewGroup grid = (ViewGroup) findViewById(R.id.imageGrid);
		// Each cell is a square one third of the screen wide, so a 720-pixel screen gives side 240
		// and a decode limit of 57,600 pixels.
		int side = DisplayConfig.screenWidth / 3;
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			// Only an exact parent match counts, so images in subfolders of filePath are left out.
			if (path.substring(0, path.lastIndexOf("/")).equals(filePath)) {
				ImageView image = new ImageView(this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageBitmap(decode(path, side * side));
				// The path travels in the tag so onClick can find the file again.
				image.setTag(path);
				image.setOnClickListener(this);
				grid.addView(image, side, side);
			}
		}
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		String path = (String) v.getTag();
		if ("camera".equals(from)) {
			Intent intent = new Intent(this, CropImage.class);
			intent.putExtra("image-path", path);
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
			startActivity(intent);
			finish();
			return;
		}
		// The larger limit keeps the stored photo at no more than 921600 pixels, sampled by powers
		// of two.
		addPhoto(this, decode(path, 921600));
		// The cell is disabled and dimmed so the same photo cannot be added twice from this
		// screen.
		v.setEnabled(false);
		v.setAlpha(0.5f);
	}

	/**
	 * Stores the photo as an 'add' row with its reduced copy (at most 320 x 480) and puts its
	 * thumbnail in selectedImages, as PictureTakenCallback does with a collage capture.
	 */
	public static void addPhoto(Context context, Bitmap image) {
		// Taking the smaller ratio makes both sides fit, for example 640 x 960 gives 0.5 and 320 x
		// 480, while 1000 x 500 gives 0.32 and 320 x 160. A photo smaller than the box gets f
		// above 1 and is enlarged, so 160 x 240 becomes 320 x 480.
		float f = Math.min(320.0f / image.getWidth(), 480.0f / image.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(f, f);
		Bitmap minBitmap = GeometryUtil.scaleBitmap(image, (int) (image.getWidth() * f), (int) (image.getHeight() * f),
				Bitmap.Config.ARGB_8888, matrix);
		ContentValues values = new ContentValues();
		values.put("image", GeometryUtil.toBytes(image));
		values.put("min_image", GeometryUtil.toBytes(minBitmap));
		values.put("type", "add");
		values.put("width", image.getWidth());
		values.put("height", image.getHeight());
		ImageDbHelper dbHelper = new ImageDbHelper(context);
		dbHelper.open();
		// The new row id becomes the map key, and the LinkedHashMap keeps the photos in the order
		// they were added.
		long id = dbHelper.insert(values);
		dbHelper.close();
		// The thumbnail is stretched to a fixed 125 x 105 scaled by the display density, whatever
		// the photo's aspect ratio.
		selectedImages.put(String.valueOf(id), Bitmap.createScaledBitmap(minBitmap, (int) (125 * DisplayConfig.scale),
				(int) (105 * DisplayConfig.scale), true));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the camera screen, carrying the same source extra.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, CameraActivity.class);
			intent.putExtra("from", from);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(exitReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerReceiver(exitReceiver, new IntentFilter(getString(R.string.exit_action)));
		super.onResume();
	}
}
