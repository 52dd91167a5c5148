/*
 * Lets the user try colour filters on the cropped photo and type a caption. Each filter button
 * changes MyImage and redraws it. Next stores the caption in a static field, renders the picture
 * with it, saves the result and opens ShareActivity; back returns to CameraActivity. The exit
 * broadcast receiver is registered only between onResume and onPause.
 */
package com.brivato;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.brivato.uncaughtexception.CrashHandler;

/**
 * Filters for /sdcard/相格/crop.jpg shown in MyImage; next renders the picture with the caption into
 * /sdcard/相格/brivato.jpg and opens ShareActivity.
 */
public class ToFilter extends Activity implements View.OnClickListener {
	// the caption typed for renderWithCaption, never null
	public static String captionText = "";
	private MyImage myImage;
	private EditText captionEdit;
	private ScreenExitReceiver exitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// the shared matrix starts all zero, which would blank the image
		MyImage.setColorMatrix(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 });
		setContentView(R.layout.to_filter);
		CrashHandler.activities.add(this);
		exitReceiver = new ScreenExitReceiver(this);
		myImage = (MyImage) findViewById(R.id.myImage);
		captionEdit = (EditText) findViewById(R.id.captionEdit);
		int[] buttons = { R.id.btnPink, R.id.btnXpro, R.id.btnEarlybird, R.id.btnLomofi, R.id.btnHudson,
				R.id.btnLomo1977, R.id.btnBrannan, R.id.btnCold, R.id.btnNext };
		// The Next button is wired to the same handler; the switch tells the buttons apart by id.
		for (int i = 0; i < buttons.length; i++) {
			findViewById(buttons[i]).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPink:
			myImage.applyPinkFilter(this);
			break;
		case R.id.btnXpro:
			myImage.applyXproFilter(this);
			break;
		case R.id.btnEarlybird:
			myImage.applyEarlybirdFilter(this);
			break;
		case R.id.btnLomofi:
			myImage.applyLomofiFilter(this);
			break;
		case R.id.btnHudson:
			myImage.applyHudsonFilter(this);
			break;
		case R.id.btnLomo1977:
			myImage.applyLomo1977Filter(this);
			break;
		case R.id.btnBrannan:
			myImage.applyBrannanFilter(this);
			break;
		case R.id.btnCold:
			// The only filter that takes an asset name, here a lookup image.
			myImage.applyLookupFilter(this, "cold.png");
			break;
		case R.id.btnNext:
			// Stored before rendering, because renderWithCaption reads the caption from this
			// static field.
			captionText = captionEdit.getText().toString();
			try {
				GeneRateActivity.save(myImage.renderWithCaption(this));
				Intent intent = new Intent(this, ShareActivity.class);
				intent.putExtra("from", "camera");
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns early so the view is not invalidated after this activity has finished.
			return;
		}
		// Reached after each filter case, so the new matrix is drawn.
		myImage.invalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back retakes the photo instead of returning to the crop step.
			Intent intent = new Intent(this, CameraActivity.class);
			intent.putExtra("from", "camera");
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
