/*
 * Runs the photo flows from the chooser through capture and layout to the written file. The camera
 * table and the static ImageListActivity.selectedImages map are seeded the way a capture fills
 * them. The tests replay touches on the views, then decode the JPEG or GIF written under DIR.
 * Pixels are compared by color with a tolerance that absorbs JPEG loss. setUp deletes both output
 * files and clears the map, so each test reads only what it produced.
 */
package com.brivato;

import static com.brivato.PhotoModeTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivato.db.ImageDbHelper;
import com.brivato.gif.CameraGifActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Collage capture, the collage and free screens, the GIF camera and the chooser's cache clearing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageGifTest {
	/**
	 * The folder the app writes brivato.jpg and max_temp.gif into.
	 */
	static final String DIR = "/sdcard/相格/";

	@Before
	public void setUp() throws Exception {
		StandIn.server();
		ImageListActivity.selectedImages.clear();
		new File(DIR + "brivato.jpg").delete();
		new File(DIR + "max_temp.gif").delete();
	}

	/** A JPEG as a camera hands it over: left half `left`, right half `right`. */
	static byte[] jpeg(int left, int right) {
		// The right color fills the whole 128 x 96 image first; the clip then limits the second
		// fill to the left 64 columns.
		Bitmap bitmap = Bitmap.createBitmap(128, 96, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(right);
		canvas.clipRect(0, 0, 64, 96);
		canvas.drawColor(left);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 95 keeps the halves close to their colors, within near's tolerance.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	static Activity chooser() {
		return Robolectric.buildActivity(SelectModeActivity.class).setup().get();
	}

	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static boolean near(int pixel, int color) {
		// Each channel may differ by up to 59, enough for JPEG and scaling to blend colors without
		// confusing red, green and blue.
		return Math.abs(Color.red(pixel) - Color.red(color)) < 60
				&& Math.abs(Color.green(pixel) - Color.green(color)) < 60
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
	}

	/** Two photos stored the way a capture stores them: red|blue and green. */
	static void addPhotos() {
		ImageDbHelper db = new ImageDbHelper(RuntimeEnvironment.getApplication());
		db.open();
		int[][] colors = { { Color.RED, Color.BLUE }, { Color.GREEN, Color.GREEN } };
		for (int[] c : colors) {
			byte[] data = jpeg(c[0], c[1]);
			ContentValues values = new ContentValues();
			// Full image and reduced image share one JPEG, with the size stored as 128 x 96.
			values.put("image", data);
			values.put("min_image", data);
			values.put("type", "add");
			values.put("width", 128);
			values.put("height", 96);
			long id = db.insert(values);
			// Each thumbnail is keyed by its row id as a string, so the map and the table refer to
			// the same photos.
			ImageListActivity.selectedImages.put(String.valueOf(id),
					Bitmap.createBitmap(125, 105, Bitmap.Config.ARGB_8888));
		}
		db.close();
	}

	/** The chooser's collage entry, two photos picked, the camera's next. */
	static GeneRateActivity collage() {
		Activity chooser = chooser();
		chooser.findViewById(R.id.selectPhotoView).performClick();
		Intent intent = shadowOf(chooser).getNextStartedActivity();
		// The collage entry passes no "from" extra.
		assertEquals(null, intent.getStringExtra("from"));
		// Photos are stored before the camera is built, so it shows both thumbnails.
		addPhotos();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		assertEquals(2, camera.thumbnailContainer.getChildCount());
		camera.findViewById(R.id.btnNext).performClick();
		return next(camera, GeneRateActivity.class);
	}

	static Bitmap drawn(View view) {
		// The size comes from layout params, so the view needs explicit pixel sizes rather than
		// wrap or match values.
		Bitmap bitmap = Bitmap.createBitmap(view.getLayoutParams().width,
				view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void collageStrokesPansAndWritesBrivatoJpg() throws Exception {
		GeneRateActivity collage = collage();
		assertEquals(2, collage.cells.size());
		// 320 px wide screen: two 160 x 320 cells; the red|blue photo covers cell 0 centred
		ShapeMaskView cell = collage.cells.get(0);
		assertTrue(near(drawn(cell).getPixel(1, 160), Color.RED));
		assertTrue(near(drawn(cell).getPixel(100, 160), Color.BLUE));
		// A tap with no movement turns the cell's left edge yellow.
		touch(cell, MotionEvent.ACTION_DOWN, 50, 100);
		touch(cell, MotionEvent.ACTION_UP, 50, 100);
		assertTrue(near(drawn(cell).getPixel(1, 160), Color.YELLOW));
		touch(cell, MotionEvent.ACTION_DOWN, 50, 100);
		// The drag moves 60 px to the right, from 50 to 110. The photo pans with it, so red now
		// covers x = 100, where blue was before.
		touch(cell, MotionEvent.ACTION_MOVE, 80, 100);
		touch(cell, MotionEvent.ACTION_MOVE, 110, 100);
		touch(cell, MotionEvent.ACTION_UP, 110, 100);
		assertTrue(near(drawn(cell).getPixel(100, 160), Color.RED));

		collage.findViewById(R.id.btnCollageNext).performClick();
		Bitmap out = BitmapFactory.decodeFile(DIR + "brivato.jpg");
		// The saved collage is the 320 x 320 screen square. It keeps the pan, so red is at both 3
		// and 100, and the second cell shows green.
		assertEquals(320, out.getWidth());
		assertEquals(320, out.getHeight());
		assertTrue(near(out.getPixel(3, 160), Color.RED));
		assertTrue(near(out.getPixel(100, 160), Color.RED));
		assertTrue(near(out.getPixel(250, 160), Color.GREEN));
		Intent share = shadowOf(collage).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("generate", share.getStringExtra("from"));
		// Back from the collage reopens the camera with no sourceType.
		collage.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(null, next(collage, CameraActivity.class).sourceType);
	}

	@Test
	public void freeMovesPhotosAndWritesBrivatoJpg() throws Exception {
		GeneRateActivity collage = collage();
		collage.findViewById(R.id.btnFree).performClick();
		FreeActivity free = next(collage, FreeActivity.class);
		// 160 px wide photos at (0,0) and (80,80); the first is dragged to (160,160), on top
		View first = free.freeLayout.getChildAt(0);
		// The drag moves by (160, 160), from (10, 10) to (170, 170), placing the first photo's
		// corner at (160, 160).
		touch(first, MotionEvent.ACTION_DOWN, 10, 10);
		touch(first, MotionEvent.ACTION_MOVE, 170, 170);
		touch(first, MotionEvent.ACTION_UP, 170, 170);
		free.findViewById(R.id.btnCollageNext).performClick();
		Bitmap out = BitmapFactory.decodeFile(DIR + "brivato.jpg");
		// The second photo is still at (80, 80), so it covers (100, 100). The first photo's red
		// half reaches (175, 180) and its blue half (300, 200). The area it left at (40, 40) is
		// white.
		assertTrue(near(out.getPixel(100, 100), Color.GREEN));
		assertTrue(near(out.getPixel(175, 180), Color.RED));
		assertTrue(near(out.getPixel(300, 200), Color.BLUE));
		assertTrue(near(out.getPixel(40, 40), Color.WHITE));
		Intent share = shadowOf(free).getNextStartedActivity();
		assertEquals("free", share.getStringExtra("from"));
		free.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(GeneRateActivity.class.getName(),
				shadowOf(free).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gifCameraWritesOneFrameAShot() throws Exception {
		Activity chooser = chooser();
		chooser.findViewById(R.id.gifView).performClick();
		CameraGifActivity gif = next(chooser, CameraGifActivity.class);
		TextView count = (TextView) gif.findViewById(R.id.gifCountText);
		// Robolectric's camera hands over no JPEG: nothing is stored, the button comes back
		gif.findViewById(R.id.btnGifCapture).performClick();
		assertTrue(gif.findViewById(R.id.btnGifCapture).isEnabled());
		assertEquals("0", count.getText().toString());
		// Calling the picture callback directly, as a real camera would, stores one frame per
		// call.
		gif.onPictureTaken(jpeg(Color.RED, Color.RED), null);
		gif.onPictureTaken(jpeg(Color.BLUE, Color.BLUE), null);
		assertEquals("2", count.getText().toString());
		gif.findViewById(R.id.btnGifNext).performClick();
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(new File(DIR + "max_temp.gif")));
		assertEquals(2, reader.getNumImages(true));
		// the shots' reduced copies, turned upright and fitted to 320 x 480
		assertEquals(320, reader.read(0).getWidth());
		// A 128 x 96 shot turned upright is 96 x 128. Scaled to 320 wide it is 128 x 320 / 96 =
		// 426.67 high, truncated to 426 and within 480.
		assertEquals(426, reader.read(0).getHeight());
		assertTrue(near(reader.read(0).getRGB(160, 200), Color.RED));
		assertTrue(near(reader.read(1).getRGB(160, 200), Color.BLUE));
		assertEquals("gif", shadowOf(gif).getNextStartedActivity().getStringExtra("from"));
	}

	@Test
	public void chooserClearsTheTableAndRecyclesThumbnails() {
		Activity chooser = chooser();
		chooser.findViewById(R.id.gifView).performClick();
		CameraGifActivity gif = next(chooser, CameraGifActivity.class);
		gif.onPictureTaken(jpeg(Color.RED, Color.RED), null);
		// The GIF capture put one thumbnail into the map; this keeps a reference to check after
		// the return.
		Bitmap thumbnail = (Bitmap) ImageListActivity.selectedImages.values().iterator().next();
		// a row left from before a restart: its bitmap is not in the map
		ImageDbHelper db = new ImageDbHelper(RuntimeEnvironment.getApplication());
		db.open();
		ContentValues row = new ContentValues();
		row.put("type", "add");
		db.insert(row);
		// Back returns to the chooser, which recycles the mapped bitmap, empties the map and
		// deletes every row, including the unmapped one.
		gif.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		next(gif, SelectModeActivity.class);
		assertTrue(thumbnail.isRecycled());
		assertTrue(ImageListActivity.selectedImages.isEmpty());
		assertFalse(db.hasEntries(null));
		db.close();
	}

	@Test
	public void templateFollowsThePhotoCount() {
		// Cells are {x, y, width, height} in a 480 square. Two photos split it into side-by-side
		// halves, and cell 1 starts at x = 240.
		assertArrayEquals(new float[] { 0, 0, 480, 480 }, GeneRateActivity.template(1).get(0), 0);
		assertArrayEquals(new float[] { 240, 0, 240, 480 }, GeneRateActivity.template(2).get(1), 0);
		assertArrayEquals(new float[] { 0, 240, 480, 240 }, GeneRateActivity.template(3).get(2), 0);
		assertArrayEquals(new float[] { 240, 240, 240, 240 }, GeneRateActivity.template(5).get(4), 0);
		// every count tiles the 480 square exactly
		for (int n = 1; n <= 9; n++) {
			List<float[]> cells = GeneRateActivity.template(n);
			assertEquals(n, cells.size());
			float area = 0;
			for (float[] c : cells) {
				area += c[2] * c[3];
				// The 0.01 slack allows float rounding at the right and bottom edges.
				assertTrue(c[0] + c[2] <= 480.01f && c[1] + c[3] <= 480.01f);
			}
			// The cell areas must add up to 480 x 480 = 230400, within 1.
			assertEquals(480f * 480f, area, 1f);
		}
	}
}
