/*
 * Builds a collage from the photos stored with type 'add'. template() splits a 480-unit square
 * into one cell per photo, and onCreate puts each photo in a ShapeMaskView scaled to the screen
 * width. Each cell keeps its own Matrix as its tag; a drag pans it, and a tap outlines one cell at
 * a time. The next button renders every cell into one bitmap, and share() saves it and opens
 * ShareActivity. FreeActivity reuses loadPhotos and share for the free layout.
 */
package com.brivato;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivato.db.ImageDbHelper;
import com.brivato.uncaughtexception.CrashHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collage: the 'add' photos laid into the template for their number, one ShapeMaskView a cell. A
 * tap outlines the cell, a drag pans its photo.
 */
public class GeneRateActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	// The template's side; a cell's points and bounds are in these units, drawn at side / 480.
	static final int BASE = 480;
	List<ShapeMaskView> cells = new ArrayList<ShapeMaskView>();
	/**
	 * Cell rectangles from template(), in the same order as cells, read again when rendering.
	 */
	private List<float[]> template;
	/**
	 * Pixels per template unit, screen width / 480, so a 720-px screen gives 1.5.
	 */
	private float scale;
	private float downX, downY, lastX, lastY;
	private ShapeMaskView selected;
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Cells {left, top, width, height} for count photos: rows of ceil(sqrt(count)) cells, the
	 * last row's cells widened to fill it. 3 gives two halves above one full-width cell.
	 */
	static List<float[]> template(int count) {
		List<float[]> cells = new ArrayList<float[]>();
		// For 5 photos cols is 3 and the row count (5 + 2) / 3 is 2, so h is 240. Row 0 has three
		// cells 160 wide, and row 1 has min(3, 2) = 2 cells 240 wide. With 0 photos the loop never
		// runs and the list is empty.
		int cols = (int) Math.ceil(Math.sqrt(count));
		for (int i = 0; i < count; i++) {
			int row = i / cols;
			float w = (float) BASE / Math.min(cols, count - row * cols);
			float h = (float) BASE / ((count + cols - 1) / cols);
			cells.add(new float[] { (i % cols) * w, row * h, w, h });
		}
		return cells;
	}

	/** The 'add' photos in row order, each sampled to at most 480 x 640 pixels. */
	static List<Bitmap> loadPhotos(Context context) {
		List<Bitmap> photos = new ArrayList<Bitmap>();
		ImageDbHelper dbHelper = new ImageDbHelper(context);
		dbHelper.open();
		Cursor cursor = dbHelper.query("type='add'", new String[] { "image", "width", "height" });
		while (cursor.moveToNext()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The row's stored width and height go into the options, so the sample size is worked
			// out against 480 * 640 pixels before decoding.
			options.outWidth = cursor.getInt(1);
			options.outHeight = cursor.getInt(2);
			options.inSampleSize = GeometryUtil.computeSampleSize(options, 480 * 640);
			byte[] data = cursor.getBlob(0);
			photos.add(BitmapFactory.decodeByteArray(data, 0, data.length, options));
		}
		cursor.close();
		dbHelper.close();
		return photos;
	}

	/** Writes /sdcard/相格/brivato.jpg, the picture ShareActivity shares. */
	static void save(Bitmap bitmap) throws IOException {
		// The folder is created if absent, and the same file is overwritten on each save.
		new File("/sdcard/相格/").mkdirs();
		FileOutputStream out = new FileOutputStream("/sdcard/相格/brivato.jpg");
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * Saves the picture for ShareActivity and opens it with the screen's source; a failed save
	 * shows save_sd_error and the screen stays.
	 */
	static void share(Activity screen, Bitmap picture, String from) {
		try {
			save(picture);
		} catch (IOException e) {
			Toast.makeText(screen, screen.getString(R.string.save_sd_error), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(screen, ShareActivity.class);
		intent.putExtra("from", from);
		screen.startActivity(intent);
		screen.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generate);
		CrashHandler.activities.add(this);
		int side = getResources().getDisplayMetrics().widthPixels;
		scale = (float) side / BASE;
		FrameLayout layout = (FrameLayout) findViewById(R.id.collageLayout);
		layout.setLayoutParams(new LinearLayout.LayoutParams(side, side));
		List<Bitmap> photos = loadPhotos(this);
		template = template(photos.size());
		for (int i = 0; i < photos.size(); i++) {
			float[] b = template.get(i);
			// The cell's outline is its four corners clockwise from the top-left, in template
			// units, each with a leading 0.
			List points = new ArrayList();
			points.add(new float[] { 0, b[0], b[1] });
			points.add(new float[] { 0, b[0] + b[2], b[1] });
			points.add(new float[] { 0, b[0] + b[2], b[1] + b[3] });
			points.add(new float[] { 0, b[0], b[1] + b[3] });
			ShapeMaskView cell = new ShapeMaskView(this, points, b, scale);
			Bitmap photo = photos.get(i);
			cell.setBitmap(photo);
			// The photo covers its cell, centred.
			float s = Math.max(b[2] * scale / photo.getWidth(), b[3] * scale / photo.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(s, s);
			matrix.postTranslate((b[2] * scale - photo.getWidth() * s) / 2,
					(b[3] * scale - photo.getHeight() * s) / 2);
			cell.setMatrix(matrix, 1f, false);
			// The same Matrix is kept as the tag, so onTouch can translate it in place and hand it
			// back.
			cell.setTag(matrix);
			cell.setOnTouchListener(this);
			// Size and margins are the cell bounds times scale, truncated to whole pixels.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (b[2] * scale),
					(int) (b[3] * scale));
			params.leftMargin = (int) (b[0] * scale);
			params.topMargin = (int) (b[1] * scale);
			layout.addView(cell, params);
			cells.add(cell);
		}
		findViewById(R.id.btnFree).setOnClickListener(this);
		findViewById(R.id.btnCollageNext).setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ShapeMaskView cell = (ShapeMaskView) view;
		Matrix matrix = (Matrix) view.getTag();
		// Down records the press, and an up within 10 px of it on both axes counts as a tap.
		// lastX/lastY are updated after every event, so the first move pans from the press point.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A move pans only the photo inside the cell; the cell view keeps its place.
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			cell.setMatrix(matrix, 1f, false);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
			// a tap, not a drag: only this cell is outlined
			if (selected != null) {
				selected.setStroke(false, 0);
			}
			selected = cell;
			cell.setStroke(true, 6);
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnFree) {
			startActivity(new Intent(this, FreeActivity.class));
			finish();
			return;
		}
		// The outline marks the touched cell on screen only.
		if (selected != null) {
			selected.setStroke(false, 0);
		}
		// The output is BASE * scale pixels square, which is the screen width up to truncation.
		Bitmap collage = Bitmap.createBitmap((int) (BASE * scale), (int) (BASE * scale),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(collage);
		canvas.drawColor(Color.WHITE);
		for (int i = 0; i < cells.size(); i++) {
			// Each cell is drawn at its template offset. save/restoreToCount undoes the translate,
			// so offsets do not add up across cells.
			int count = canvas.save();
			canvas.translate(template.get(i)[0] * scale, template.get(i)[1] * scale);
			cells.get(i).onDraw(canvas);
			canvas.restoreToCount(count);
		}
		// The source passed is "generate", where FreeActivity passes "free".
		share(this, collage, "generate");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, CameraActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Registered only while resumed, matching the unregister in onPause.
		registerReceiver(exitReceiver, new IntentFilter(getString(R.string.exit_action)));
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(exitReceiver);
		super.onPause();
	}
}
