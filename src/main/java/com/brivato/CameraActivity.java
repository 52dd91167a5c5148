/*
 * Runs the camera screen: a preview surface, capture, flash and white-balance controls, and a bar
 * of photos already chosen for a collage. The chosen photos live in the static
 * ImageListActivity.selectedImages map, keyed by database row id. showSelected() rebuilds the bar
 * from that map after every change, and deleting a thumbnail removes both the images row and the
 * map entry. Capture hands off to PictureTakenCallback while a progress dialog waits, and the exit
 * receiver is registered only between onResume and onPause.
 */
package com.brivato;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivato.db.ImageDbHelper;
import com.brivato.uncaughtexception.CrashHandler;
import com.brivato.util.DisplayConfig;
import com.brivato.util.SoundPlayer;

import java.util.List;
import java.util.Map;

/**
 * The camera. With from=camera one photo goes on to CropImage; without it the photos are collected
 * in the selected bar for a collage (next: GeneRateActivity).
 */
public class CameraActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	public static Bitmap capturedBitmap;
	Camera camera;
	Camera.Parameters cameraParameters;
	SurfaceHolder surfaceHolder;
	AutoFocusListener autoFocusCallback;
	SoundPlayer soundPlayer;
	AudioManager audioManager;
	String[] isoValueList;
	List<Camera.Size> previewSizes, pictureSizes;
	List<String> flashModes, focusModes, whiteBalanceModes, sceneModes, colorEffects;
	int maxExposureCompensation, minExposureCompensation;
	// screen height in px
	int screenLimit;
	boolean focusSupported, focused, photoTaken;
	float focusX, focusY, thumbnailScale;
	FocusIndicatorView focusView;
	FrameLayout previewLayout;
	LinearLayout thumbnailContainer, whiteBalanceBar;
	View selectedBar;
	TextView countText;
	Button captureButton, flashButton;
	ProgressDialog progressDialog;
	BitmapFactory.Options bitmapOptions;
	Matrix matrix;
	ContentValues imageValues = new ContentValues();
	ImageDbHelper dbHelper;
	DisplayMetrics displayMetrics;
	Handler handler = new Handler();
	FinishReceiver exitReceiver;
	// "camera": one photo for the filters; null: photos for a collage
	String sourceType;
	/**
	 * The activity itself handles thumbnail delete touches in onTouch, while the preview has its
	 * own PreviewTouchListener.
	 */
	View.OnTouchListener deleteTouchListener = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title request must come before the content view is set, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		CrashHandler.activities.add(this);
		sourceType = getIntent().getStringExtra("from");
		displayMetrics = getResources().getDisplayMetrics();
		screenLimit = displayMetrics.heightPixels;
		thumbnailScale = DisplayConfig.scale;
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		focusSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		dbHelper = new ImageDbHelper(this);
		exitReceiver = new FinishReceiver(this);
		previewLayout = (FrameLayout) findViewById(R.id.previewLayout);
		// The preview layout gets a CameraPreviewSurface built with this activity.
		previewLayout.addView(new CameraPreviewSurface(this, this));
		previewLayout.setOnTouchListener(new PreviewTouchListener(this));
		captureButton = (Button) findViewById(R.id.btnCapture);
		flashButton = (Button) findViewById(R.id.btnFlash);
		whiteBalanceBar = (LinearLayout) findViewById(R.id.whiteBalanceBar);
		selectedBar = findViewById(R.id.selectedBar);
		thumbnailContainer = (LinearLayout) findViewById(R.id.thumbnailContainer);
		countText = (TextView) findViewById(R.id.countText);
		int[] buttons = { R.id.btnCapture, R.id.btnFlash, R.id.btnAlbum, R.id.btnWhiteBalance, R.id.btnNext };
		for (int i = 0; i < buttons.length; i++) {
			findViewById(buttons[i]).setOnClickListener(this);
		}
		// Filling the bar at start makes photos picked earlier show again when the screen reopens,
		// since the map is static.
		showSelected();
	}

	/** Rebuilds the selected bar from ImageListActivity.selectedImages. */
	private void showSelected() {
		thumbnailContainer.removeAllViews();
		for (Map.Entry<String, Bitmap> entry : ImageListActivity.selectedImages.entrySet()) {
			View view = getLayoutInflater().inflate(R.layout.selected_imageview, null);
			// Thumbnails are 100 x 80 px on a 480-px-wide screen and 130 x 110 px on any other
			// width.
			view.setLayoutParams(DisplayConfig.screenWidth == 480 ? new LinearLayout.LayoutParams(100, 80)
					: new LinearLayout.LayoutParams(130, 110));
			((ImageView) view.findViewById(R.id.selectImageView)).setImageBitmap(entry.getValue());
			View del = view.findViewById(R.id.deleteImageView);
			// Keys must be decimal integers, or parseInt throws NumberFormatException.
			del.setId(Integer.parseInt(entry.getKey()));
			del.setTag(view);
			del.setOnTouchListener(deleteTouchListener);
			thumbnailContainer.addView(view);
		}
		countText.setText(String.valueOf(ImageListActivity.selectedImages.size()));
		// The bar is hidden when nothing is selected; countText shows the map's size.
		selectedBar.setVisibility(ImageListActivity.selectedImages.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/** Capture: the button waits, the dialog shows, PictureTakenCallback gets the JPEG. */
	final void takePicture() {
		// Disabled before capture, so a second tap cannot start another takePicture while one is
		// pending.
		captureButton.setEnabled(false);
		progressDialog = ProgressDialog.show(this, null, getString(R.string.photo_saving));
		// Back pressed while the dialog is up goes to the same BackKeyListener that onKeyDown
		// uses.
		progressDialog.setOnKeyListener(new BackKeyListener(this));
		camera.takePicture(null, null, new PictureTakenCallback(this));
	}

	final void onProgressDismissed() {
		progressDialog = null;
	}

	final void refreshFocus() {
		focusView.invalidate();
	}

	final void releaseResources() {
		previewLayout.removeAllViews();
		thumbnailContainer.removeAllViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCapture:
			takePicture();
			break;
		case R.id.btnFlash:
			// From "off" the flash goes to "on" when the device lists it, else to "torch"; from
			// any other mode, or a null mode, it goes to "off". flashModes must be non-null when
			// the mode is off.
			String mode = "off".equals(cameraParameters.getFlashMode()) ? (flashModes.contains("on") ? "on" : "torch") : "off";
			cameraParameters.setFlashMode(mode);
			camera.setParameters(cameraParameters);
			flashButton.setText(mode);
			break;
		case R.id.btnWhiteBalance:
			// The bar is rebuilt on each press, one button per supported mode tagged with the
			// mode's name; a null mode list leaves it empty.
			whiteBalanceBar.removeAllViews();
			for (int i = 0; whiteBalanceModes != null && i < whiteBalanceModes.size(); i++) {
				Button button = new Button(this);
				button.setText(whiteBalanceModes.get(i));
				button.setTag(whiteBalanceModes.get(i));
				button.setOnClickListener(new WhiteBalanceClickListener(this));
				whiteBalanceBar.addView(button);
			}
			break;
		case R.id.btnAlbum:
			Intent intent = new Intent(this, ImageFolderList.class);
			// The source type is passed on to the album, so it knows which flow it serves.
			if (sourceType != null) {
				intent.putExtra("from", sourceType);
			}
			startActivity(intent);
			finish();
			break;
		case R.id.btnNext:
			// Next does nothing until at least one photo is selected.
			if (ImageListActivity.selectedImages.size() > 0) {
				startActivity(new Intent(this, GeneRateActivity.class));
				finish();
			}
			break;
		}
	}

	/** deleteTouchListener: the icon's id is the row id, its tag the row view. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts on release only: the row and the map entry with the same id are both removed, then
		// the bar is rebuilt. Every event is consumed, so the release reaches this listener.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			dbHelper.getWritableDatabase().delete("images", "id=?", new String[] { String.valueOf(v.getId()) });
			dbHelper.close();
			ImageListActivity.selectedImages.remove(String.valueOf(v.getId()));
			showSelected();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through BackKeyListener with a null view, the same path as back on the
			// saving dialog.
			return new BackKeyListener(this).onKey(null, keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so the receiver hears the exit action only
		// while the screen is resumed.
		unregisterReceiver(exitReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerReceiver(exitReceiver, new IntentFilter(getString(R.string.exit_action)));
		super.onResume();
	}
}
