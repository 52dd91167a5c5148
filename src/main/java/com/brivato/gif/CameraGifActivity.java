/*
 * Camera screen for building a GIF. The camera is opened in onResume, attached to the preview
 * surface when it exists, and released in onPause. Each capture is rotated and stored through
 * ImageListActivity.addPhoto, and the counter shows how many photos are selected. Next encodes the
 * stored thumbnails in id order into max_temp.gif in the app's folder and opens ShareActivity with
 * "from" = "gif". Back returns to SelectModeActivity.
 */
package com.brivato.gif;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivato.GeometryUtil;
import com.brivato.ImageListActivity;
import com.brivato.R;
import com.brivato.SelectModeActivity;
import com.brivato.ShareActivity;
import com.brivato.db.ImageDbHelper;
import com.brivato.uncaughtexception.CrashHandler;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * GIF camera: each shot is stored as an 'add' photo like a collage capture; next turns the shots,
 * one frame each, into /sdcard/相格/max_temp.gif.
 */
public class CameraGifActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PictureCallback {
	Camera camera;
	private Button captureButton;
	private TextView countText;
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_gif);
		CrashHandler.activities.add(this);
		((SurfaceView) findViewById(R.id.gifPreview)).getHolder().addCallback(this);
		captureButton = (Button) findViewById(R.id.btnGifCapture);
		captureButton.setOnClickListener(this);
		findViewById(R.id.btnGifNext).setOnClickListener(this);
		countText = (TextView) findViewById(R.id.gifCountText);
		// Starts from the photos already selected, so the count carries over from earlier
		// captures.
		countText.setText(String.valueOf(ImageListActivity.selectedImages.size()));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnGifCapture) {
			// Stays disabled until onPictureTaken runs, so a second takePicture cannot start while
			// one is pending.
			captureButton.setEnabled(false);
			camera.takePicture(null, null, this);
		} else if (ImageListActivity.selectedImages.isEmpty()) {
			Toast.makeText(this, getString(R.string.gif_no_frame), Toast.LENGTH_SHORT).show();
		} else {
			try {
				writeGif();
			} catch (IOException e) {
				// On a write error the screen stays with its photos kept, so Next can be retried.
				Toast.makeText(this, getString(R.string.save_sd_error), Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("from", "gif");
			startActivity(intent);
			finish();
		}
	}

	/** One frame a shot, each at the first frame's size, half a second apart, looping. */
	private void writeGif() throws IOException {
		new File("/sdcard/相格/").mkdirs();
		FileOutputStream out = new FileOutputStream("/sdcard/相格/max_temp.gif");
		ImageDbHelper dbHelper = new ImageDbHelper(this);
		dbHelper.open();
		Cursor cursor = dbHelper.query("type='add'", new String[] { "min_image" });
		GifEncoder encoder = null;
		int width = 0, height = 0;
		while (cursor.moveToNext()) {
			byte[] data = cursor.getBlob(0);
			Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
			// The first thumbnail fixes the GIF size; later frames are scaled to it. The last
			// encoder argument, 0, makes the GIF loop forever.
			if (encoder == null) {
				width = frame.getWidth();
				height = frame.getHeight();
				encoder = new GifEncoder(out, width, height, 0);
			}
			// One ARGB int per pixel; a 320x480 frame fills 153,600 ints.
			int[] pixels = new int[width * height];
			Bitmap.createScaledBitmap(frame, width, height, true).getPixels(pixels, 0, width, 0, 0,
					width, height);
			encoder.addImage(pixels, width, new ImageOptions().setDelay(500, TimeUnit.MILLISECONDS));
		}
		cursor.close();
		dbHelper.close();
		encoder.finishEncoding();
		out.close();
	}

	/** Stores the shot, turned 90 degrees, with its copy within 320 x 480, as an 'add' row. */
	@Override
	public void onPictureTaken(byte[] data, Camera c) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			Camera.Size size = camera.getParameters().getPictureSize();
			// The picture size from the camera parameters fills in the bounds, so the sample size
			// is computed without a bounds-only decode.
			options.outWidth = size.width;
			options.outHeight = size.height;
			options.inSampleSize = GeometryUtil.computeSampleSize(options, 921600);
			Bitmap shot = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			Matrix matrix = new Matrix();
			// Turns the shot by 90 degrees, matching the 90-degree display orientation set in
			// onResume.
			matrix.postRotate(90);
			Bitmap image = Bitmap.createBitmap(shot, 0, 0, shot.getWidth(), shot.getHeight(),
					matrix, true);
			ImageListActivity.addPhoto(this, image);
			countText.setText(String.valueOf(ImageListActivity.selectedImages.size()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The preview stops with each shot.
		camera.startPreview();
		// Re-enabled after every shot, including failed ones.
		captureButton.setEnabled(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Called when the surface exists; it uses the camera opened in onResume.
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, SelectModeActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		registerReceiver(exitReceiver, new IntentFilter(getString(R.string.exit_action)));
		// Opened on each resume because onPause releases it.
		camera = Camera.open();
		camera.setDisplayOrientation(90);
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(exitReceiver);
		camera.release();
		super.onPause();
	}
}
