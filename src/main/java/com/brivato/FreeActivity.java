/*
 * Shows the collage photos as movable views on a square as wide as the screen, then renders their
 * current layout into one bitmap. onCreate stacks the photos down the diagonal, and onTouch drags
 * a view by raw-coordinate deltas and raises it. The next button draws every view in child order
 * and hands the picture to GeneRateActivity.share.
 */
package com.brivato;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivato.uncaughtexception.CrashHandler;

import java.util.List;

/**
 * The collage's photos placed freely on a square: a drag moves the touched photo and brings it to
 * the top.
 */
public class FreeActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	FrameLayout freeLayout;
	/**
	 * Screen width in px, used for both sides of the square and of the output bitmap.
	 */
	private int side;
	/**
	 * Raw screen coordinates of the previous touch event, shared by all the views.
	 */
	private float lastX, lastY;
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the collage screen's layout, without its free button
		setContentView(R.layout.generate);
		CrashHandler.activities.add(this);
		findViewById(R.id.btnFree).setVisibility(View.GONE);
		findViewById(R.id.btnCollageNext).setOnClickListener(this);
		side = getResources().getDisplayMetrics().widthPixels;
		freeLayout = (FrameLayout) findViewById(R.id.collageLayout);
		freeLayout.setLayoutParams(new LinearLayout.LayoutParams(side, side));
		List<Bitmap> photos = GeneRateActivity.loadPhotos(this);
		for (int i = 0; i < photos.size(); i++) {
			// half the side wide, stepped down the diagonal
			Bitmap photo = photos.get(i);
			ImageView view = new ImageView(this);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setImageBitmap(photo);
			view.setTag(photo);
			view.setOnTouchListener(this);
			// The width is half the side, and the height keeps the photo's ratio: side 480 and a
			// 640 x 480 photo give 240 x 180.
			freeLayout.addView(view, new FrameLayout.LayoutParams(side / 2, side / 2
					* photo.getHeight() / photo.getWidth()));
			// Offsets step by side / (2 * count) in integer math: 3 photos on a 480 side start at
			// 0, 80 and 160.
			view.setX(i * side / (2 * photos.size()));
			view.setY(i * side / (2 * photos.size()));
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.bringToFront();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Raw coordinates are used because the view itself moves, which would shift
			// view-relative ones. The delta is taken from the last event, which ACTION_DOWN also
			// records.
			view.setX(view.getX() + event.getRawX() - lastX);
			view.setY(view.getY() + event.getRawY() - lastY);
		}
		lastX = event.getRawX();
		lastY = event.getRawY();
		return true;
	}

	@Override
	public void onClick(View v) {
		// The photos are drawn where they stand, the top one last.
		Bitmap picture = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// Child order matches stacking, because bringToFront moves a touched view to the end of
		// the child list.
		for (int i = 0; i < freeLayout.getChildCount(); i++) {
			View view = freeLayout.getChildAt(i);
			// The tag is the Bitmap set in onCreate. The target rectangle is the view's current
			// position and layout size, and any part outside the square falls off the bitmap.
			canvas.drawBitmap((Bitmap) view.getTag(), null, new RectF(view.getX(), view.getY(),
					view.getX() + view.getLayoutParams().width, view.getY()
							+ view.getLayoutParams().height), paint);
		}
		GeneRateActivity.share(this, picture, "free");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, GeneRateActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		registerReceiver(exitReceiver, new IntentFilter(getString(R.string.exit_action)));
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(exitReceiver);
		super.onPause();
	}
}
