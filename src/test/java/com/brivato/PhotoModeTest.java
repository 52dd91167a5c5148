/*
 * Robolectric tests that drive the photo flow from the mode picker through CameraActivity's
 * preview, capture, CropImage, the ToFilter filters and caption output, and the album folder and
 * image lists, including collage mode. The JpegCamera shadow records the JPEG callback that the
 * app passes to takePicture, so a test can later deliver the synthetic 800 x 600 JPEG from jpeg().
 * The Media provider answers MediaStore queries with the paths held in Media.paths. setUp resets
 * the shared static camera state before each test. openCamera, capture and next chain the screens
 * by popping intents from Robolectric's queue of started activities.
 */
package com.brivato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivato.cropImage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Issue 4: the camera screen, capture, crop, filters and the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoModeTest.JpegCamera.class)
public class PhotoModeTest {

	/** Robolectric's camera, keeping the JPEG callback the app hands to takePicture. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Static so a test can reach the callback through the class; each takePicture overwrites
		 * it, and setUp does not clear it.
		 */
		static Camera.PictureCallback jpeg;

		/**
		 * Records only the JPEG callback: the shutter and raw callbacks are dropped, and no
		 * picture exists until a test calls jpeg.onPictureTaken itself.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback j) {
			jpeg = j;
		}

		/**
		 * When true, setPreviewDisplay throws; setUp turns it off again, because the first test
		 * leaves it on.
		 */
		static boolean noDisplay;

		/** Fails as the device's does: with an IOException, which a shadow cannot declare. */
		@Implementation
		protected void setPreviewDisplay(SurfaceHolder holder) {
			if (noDisplay) {
				// The type witness lets the compiler treat the throw as unchecked, so the checked
				// IOException leaves a method that does not declare it.
				JpegCamera.<RuntimeException>raise(new IOException("no preview surface"));
			}
			// With a display allowed, the default shadow behaviour runs.
			super.setPreviewDisplay(holder);
		}

		/**
		 * The cast to T is erased at runtime, so any Throwable is rethrown unchanged whatever T
		 * the caller names.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> void raise(Throwable t) throws T {
			throw (T) t;
		}
	}

	/** The host's MediaStore, holding the rows a test made; no cursor while paths is null. */
	public static class Media extends ContentProvider {
		/**
		 * The empty default gives an empty cursor, a null value gives no cursor, and album() fills
		 * it with real file paths.
		 */
		static String[] paths = {};

		public boolean onCreate() { return true; }

		/**
		 * Ignores the uri, projection, selection and order, and returns one row per path in array
		 * order, in a single "_data" column.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			if (paths == null) {
				return null;
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		/**
		 * The remaining provider operations do nothing and report no rows.
		 */
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		// Called first in every test, as ShareSendTest does, before any screen is built.
		StandIn.server();
		// Reports the external storage as mounted, which the tests need because the crop and
		// caption output is read back from files under /sdcard.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowCamera keeps parameters in a static map that outlives a test, so the white balance
		// list set in openCamera and the size lists from sizeFocusAndFlashRules would otherwise
		// leak into the next test.
		ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowCamera.class, "cameraParameters").clear();
		JpegCamera.noDisplay = false;
	}

	/** 800 x 600: red 100 px strips at the sides of a gradient. */
	static byte[] jpeg() {
		// Pixels with x < 100 or x >= 700 are red, and the rest hold rgb(60 + x/5, 150, 200 -
		// x/5); for example, x = 400 gives rgb(140, 150, 120). The crop test relies on the green
		// of 150 against red's 0.
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 800; x++) {
			for (int y = 0; y < 600; y++) {
				b.setPixel(x, y, x < 100 || x >= 700 ? Color.RED : Color.rgb(60 + x / 5, 150, 200 - x / 5));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 95 keeps the colours close enough for the threshold checks that decode the saved
		// files.
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/**
	 * Throws a NullPointerException if the source started nothing. setup() takes the target
	 * through create, start and resume with the very intent the source sent.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** SelectModeActivity's photo (from=camera) or collage tap, then the surface comes up. */
	static CameraActivity openCamera(boolean single) {
		// A single photo taps takePhotoView; collage mode taps selectPhotoView.
		SelectModeActivity select = Robolectric.buildActivity(SelectModeActivity.class).setup().get();
		select.findViewById(single ? R.id.takePhotoView : R.id.selectPhotoView).performClick();
		CameraActivity camera = next(select, CameraActivity.class);
		// The preview surface is taken to be the first child of previewLayout.
		CameraPreviewSurface surface = (CameraPreviewSurface) camera.previewLayout.getChildAt(0);
		// Robolectric never creates a real surface, so the callbacks are invoked by hand. The two
		// white balance values are set after surfaceCreated and before surfaceChanged; the first
		// test expects exactly these two choices in the bar.
		surface.surfaceCreated(camera.surfaceHolder);
		camera.camera.getParameters().set("whitebalance-values", "auto,daylight");
		surface.surfaceChanged(camera.surfaceHolder, 0, 320, 400);
		return camera;
	}

	/** Capture button, then the device's JPEG; returns the CropImage intent. */
	static Intent capture(CameraActivity camera) {
		// Returns the next started intent, or null when the capture opened nothing, as in collage
		// mode.
		camera.captureButton.performClick();
		JpegCamera.jpeg.onPictureTaken(jpeg(), camera.camera);
		return shadowOf(camera).getNextStartedActivity();
	}

	static void touch(View v, int action, float x, float y) {
		// Both the down time and the event time are 0, and there is no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void cameraScreenStartsPreviewFocusAndWhiteBalance() {
		CameraActivity camera = openCamera(true);
		ShadowCamera device = shadowOf(camera.camera);
		assertTrue(device.isPreviewing());
		assertTrue(device.hasRequestedAutoFocus());
		// The preview is expected turned by 90 degrees.
		assertEquals(90, device.getDisplayOrientation());
		// With the ring volume at 0, the focus callback creates no sound player; at volume 5 it
		// does.
		camera.audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		device.invokeAutoFocusCallback(true, camera.camera);
		assertTrue(camera.focused);
		assertNull(camera.soundPlayer);
		camera.audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		camera.autoFocusCallback.onAutoFocus(true, camera.camera);
		assertNotNull(camera.soundPlayer);
		camera.findViewById(R.id.btnWhiteBalance).performClick();
		assertEquals(2, camera.whiteBalanceBar.getChildCount());
		camera.whiteBalanceBar.getChildAt(1).performClick();
		assertEquals("daylight", camera.camera.getParameters().getWhiteBalance());
		// The exit broadcast is delivered only once the main looper runs.
		camera.sendBroadcast(new Intent(camera.getString(R.string.exit_action)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(camera.isFinishing());
		// Keeps the camera so its release can still be checked after Back.
		Camera held = camera.camera;
		camera.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(shadowOf(held).isReleased());
		// Back returns to the mode picker; this also empties the started queue for the second
		// openCamera.
		next(camera, SelectModeActivity.class);
		// a surface the camera cannot draw on: the camera is let go and the size change passes
		camera = openCamera(true);
		CameraPreviewSurface surface = (CameraPreviewSurface) camera.previewLayout.getChildAt(0);
		// Makes surfaceCreated fail inside setPreviewDisplay; the activity then drops the camera,
		// and surfaceChanged must not fail without one.
		JpegCamera.noDisplay = true;
		surface.surfaceCreated(camera.surfaceHolder);
		surface.surfaceChanged(camera.surfaceHolder, 0, 320, 400);
		assertNull(camera.camera);
	}

	@Test
	public void captureTurnsThePhotoAndHandsItToCrop() {
		CameraActivity camera = openCamera(true);
		camera.captureButton.performClick();
		// While the shot is pending, the button is disabled and the progress dialog is shown.
		assertFalse(camera.captureButton.isEnabled());
		assertTrue(camera.progressDialog.isShowing());
		// no JPEG from the device: the button comes back, nothing opens
		JpegCamera.jpeg.onPictureTaken(new byte[0], camera.camera);
		assertTrue(camera.captureButton.isEnabled());
		assertNull(shadowOf(camera).getNextStartedActivity());
		Intent crop = capture(camera);
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		assertEquals("camera", crop.getStringExtra("image-path"));
		// The 800 x 600 landscape frame comes back as 600 wide and 800 high, turned to portrait.
		assertEquals(600, CameraActivity.capturedBitmap.getWidth());
		assertEquals(800, CameraActivity.capturedBitmap.getHeight());
		assertTrue(camera.captureButton.isEnabled());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void cropWritesTheCentredSquareAndOpensFilters() {
		Intent intent = capture(openCamera(true));
		CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		next(crop, ToFilter.class);
		Bitmap out = BitmapFactory.decodeFile("/sdcard/相格/crop.jpg");
		assertEquals(640, out.getWidth());
		assertEquals(640, out.getHeight());
		// the red strips (top and bottom once turned) are cut away
		assertTrue(Color.green(out.getPixel(320, 2)) > 120);
		assertTrue(Color.green(out.getPixel(320, 637)) > 120);
	}

	/** Red, green and blue summed over the drawn view. */
	static int[] frame(MyImage image) {
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		image.draw(new Canvas(b));
		int[] sum = new int[3];
		for (int i = 0; i < 90000; i++) {
			int p = b.getPixel(i % 300, i / 300);
			sum[0] += Color.red(p);
			sum[1] += Color.green(p);
			sum[2] += Color.blue(p);
		}
		return sum;
	}

	@Test
	public void filtersDifferAndNextRendersTheCaption() {
		CropImage crop = Robolectric.buildActivity(CropImage.class, capture(openCamera(true))).setup().get();
		ToFilter filter = next(crop, ToFilter.class);
		MyImage image = (MyImage) filter.findViewById(R.id.myImage);
		// The id 0 means no button is tapped, so the first sample is the image before any filter.
		int[] ids = { 0, R.id.btnPink, R.id.btnXpro, R.id.btnEarlybird, R.id.btnLomofi, R.id.btnHudson,
				R.id.btnLomo1977, R.id.btnBrannan, R.id.btnCold };
		int[][] means = new int[ids.length][];
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] != 0) {
				filter.findViewById(ids[i]).performClick();
			}
			means[i] = frame(image);
			for (int j = 0; j < i; j++) {
				int d = 0;
				for (int c = 0; c < 3; c++) {
					d = Math.max(d, Math.abs(means[i][c] - means[j][c]));
				}
				// Each filter must move at least one channel sum by 4 * 90000 from every earlier
				// sample, which is an average shift of 4 levels per pixel.
				assertTrue("filter " + i + " looks like " + j, d >= 4 * 90000);
			}
		}
		((EditText) filter.findViewById(R.id.captionEdit)).setText("Hello");
		filter.findViewById(R.id.btnNext).performClick();
		Bitmap out = BitmapFactory.decodeFile("/sdcard/相格/brivato.jpg");
		// With a caption, the output is 336 x 423; with an empty caption, it is 320 wide.
		assertEquals(336, out.getWidth());
		assertEquals(423, out.getHeight());
		// Counts pixels on row 365, for x from 100 to 235, whose red is below 90; more than three
		// are taken as drawn caption text.
		int dark = 0;
		for (int x = 100; x < 236; x++) {
			dark += Color.red(out.getPixel(x, 365)) < 90 ? 1 : 0;
		}
		assertTrue(dark > 3);
		assertEquals("camera", shadowOf(filter).getNextStartedActivity().getStringExtra("from"));
		((EditText) filter.findViewById(R.id.captionEdit)).setText("");
		filter.findViewById(R.id.btnNext).performClick();
		assertEquals(320, BitmapFactory.decodeFile("/sdcard/相格/brivato.jpg").getWidth());
		// Drains the intent of the second Next so that next() after Back sees CameraActivity.
		shadowOf(filter).getNextStartedActivity();
		filter.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("camera", next(filter, CameraActivity.class).sourceType);
	}

	static ImageFolderList openAlbum(Intent intent) throws Exception {
		// Polls up to 300 times, 10 ms apart (about 3 s), until at least two folder bitmaps exist.
		// An empty album waits the full time, and the final 50 ms pause and idle let the remaining
		// work finish.
		ImageFolderList list = Robolectric.buildActivity(ImageFolderList.class, intent).setup().get();
		for (int i = 0; i < 300 && (list.bitmaps == null || list.bitmaps.size() < 2); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	static void album() throws Exception {
		// Three files in two folders: "album" holds two and "other" holds one, matching the counts
		// "(2)" and "(1)".
		Media.paths = new String[] { "/sdcard/相格/album/a.jpg", "/sdcard/相格/album/b.jpg", "/sdcard/相格/other/c.jpg" };
		for (String path : Media.paths) {
			new java.io.File(path).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(path);
			out.write(jpeg());
			out.close();
		}
		// Registers the provider under the "media" authority, the one MediaStore uris use.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	@Test
	public void albumListsFoldersAndCropsAPickedPhoto() throws Exception {
		CameraActivity camera = openCamera(true);
		// the media provider gives no cursor: the album opens empty
		Media.paths = null;
		Robolectric.setupContentProvider(Media.class, "media");
		ImageFolderList empty = openAlbum(new Intent());
		assertEquals(0, ((ListView) empty.findViewById(R.id.folderList)).getAdapter().getCount());
		album();
		camera.findViewById(R.id.btnAlbum).performClick();
		Intent intent = shadowOf(camera).getNextStartedActivity();
		assertEquals("camera", intent.getStringExtra("from"));
		ImageFolderList list = openAlbum(intent);
		ListView folders = (ListView) list.findViewById(R.id.folderList);
		ListAdapter adapter = folders.getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("(2)", ((Map<?, ?>) adapter.getItem(0)).get("count"));
		assertEquals("(1)", ((Map<?, ?>) adapter.getItem(1)).get("count"));
		ImageView thumb = (ImageView) adapter.getView(1, null, folders).findViewById(R.id.folderImage);
		// The thumbnail is expected to be the very bitmap object held in list.bitmaps, not a copy.
		assertEquals(list.bitmaps.get(1), ((android.graphics.drawable.BitmapDrawable) thumb.getDrawable()).getBitmap());
		// Position 0 is the "album" folder, so the grid shows its two images.
		folders.performItemClick(null, 0, 0);
		ImageListActivity images = next(list, ImageListActivity.class);
		ViewGroup grid = (ViewGroup) images.findViewById(R.id.imageGrid);
		assertEquals(2, grid.getChildCount());
		grid.getChildAt(1).performClick();
		CropImage crop = next(images, CropImage.class);
		next(crop, ToFilter.class);
		// the back button returns to the camera; the exit broadcast closes the list
		ImageFolderList again = openAlbum(intent);
		again.sendBroadcast(new Intent(again.getString(R.string.exit_action)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
		// Only ACTION_UP is sent; the back button is expected to react to the release.
		touch(again.findViewById(R.id.btnBack), MotionEvent.ACTION_UP, 1, 1);
		assertEquals("camera", next(again, CameraActivity.class).sourceType);
	}

	@Test
	public void collageCapturesAndPicksFillTheSelectedBar() throws Exception {
		album();
		CameraActivity camera = openCamera(false);
		// In collage mode, capture starts nothing: the shot joins the selected bar and the count
		// becomes 1.
		assertNull(capture(camera));
		assertEquals(View.VISIBLE, camera.selectedBar.getVisibility());
		assertEquals("1", camera.countText.getText().toString());
		assertNotNull(camera.previewLayout.findViewWithTag("focusFailed"));
		camera.findViewById(R.id.btnAlbum).performClick();
		ImageFolderList list = openAlbum(shadowOf(camera).getNextStartedActivity());
		((ListView) list.findViewById(R.id.folderList)).performItemClick(null, 1, 1);
		ImageListActivity images = next(list, ImageListActivity.class);
		((ViewGroup) images.findViewById(R.id.imageGrid)).getChildAt(0).performClick();
		assertEquals(2, ImageListActivity.selectedImages.size());
		images.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		CameraActivity back = next(images, CameraActivity.class);
		assertEquals(2, back.thumbnailContainer.getChildCount());
		// The first selectedImages key, parsed as a view id, is the thumbnail's remove target;
		// touching it drops the count to 1.
		touch(back.thumbnailContainer.getChildAt(0).findViewById(
				Integer.parseInt(ImageListActivity.selectedImages.keySet().iterator().next())), MotionEvent.ACTION_UP, 1, 1);
		assertEquals("1", back.countText.getText().toString());
		back.dbHelper.open();
		// A single row with type 'add' is expected in the collage database after the removal.
		Cursor rows = back.dbHelper.query("type='add'", null);
		assertEquals(1, rows.getCount());
		rows.close();
		back.findViewById(R.id.btnNext).performClick();
		next(back, GeneRateActivity.class);
	}

	@Test
	public void sizeFocusAndFlashRules() {
		CameraActivity camera = openCamera(true);
		CameraPreviewSurface surface = (CameraPreviewSurface) camera.previewLayout.getChildAt(0);
		// Flash visibility is compared as the View constant: 8 is GONE (no flash modes offered)
		// and 0 is VISIBLE.
		String[][] cases = { // offered previews, pictures, focus and flash modes; chosen ones, flash visibility
				{ "320x240,480x320,640x480", "640x480,1024x768,2048x1536", "fixed,macro,infinity", null, "480", "1024", "infinity", "8" },
				{ "1280x720,960x540,640x480,320x240", "2048x1536,1280x960,800x600", "macro,fixed", "off,torch", "640", "1280", "macro", "0" },
				{ "176x144,320x240", "320x240,640x480", "fixed", "off", "320", "640", "fixed", "0" } };
		for (String[] c : cases) {
			camera.cameraParameters.set("preview-size-values", c[0]);
			camera.cameraParameters.set("picture-size-values", c[1]);
			camera.cameraParameters.set("focus-mode-values", c[2]);
			// Parameters carry over between rows, so the flash list is removed first to keep the
			// null row free of flash modes.
			camera.cameraParameters.remove("flash-mode-values");
			if (c[3] != null) {
				camera.cameraParameters.set("flash-mode-values", c[3]);
			}
			surface.surfaceChanged(camera.surfaceHolder, 0, 320, 400);
			assertEquals(c[4], "" + camera.cameraParameters.getPreviewSize().width);
			assertEquals(c[5], "" + camera.cameraParameters.getPictureSize().width);
			assertEquals(c[6], camera.cameraParameters.getFocusMode());
			assertEquals(c[7], "" + camera.flashButton.getVisibility());
		}
	}

	@Test
	public void focusBandRule() {
		// Declares autofocus hardware so that a tap in the band goes through focusing.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		CameraActivity camera = openCamera(true);
		// at density 1 on a 470 px screen the band is 200 < y < 250, 60 < x < 420
		touch(camera.previewLayout, MotionEvent.ACTION_DOWN, 100, 225);
		assertEquals(camera.focusView, camera.previewLayout.findViewWithTag("focusFailed"));
		touch(camera.previewLayout, MotionEvent.ACTION_DOWN, 30, 225);
		assertNull(camera.previewLayout.findViewWithTag("focusFailed"));
		touch(camera.previewLayout, MotionEvent.ACTION_DOWN, 100, 260);
		assertNull(camera.previewLayout.findViewWithTag("focusFailed"));
		assertTrue(camera.captureButton.isEnabled());
		// without focus support a tap takes the picture
		camera.focusSupported = false;
		touch(camera.previewLayout, MotionEvent.ACTION_DOWN, 30, 30);
		assertFalse(camera.captureButton.isEnabled());
	}
}
