/*
 * Draws the camera_focus image around the activity's focusX and focusY. The bitmap is decoded once
 * at construction and redrawn on each onDraw, so moving the indicator takes new field values and a
 * redraw.
 */
package com.brivato;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.brivato.util.DisplayConfig;

/** descripe: focus square based on canvas */
final class FocusIndicatorView extends View {
    final CameraActivity activity;
    private Bitmap focusBitmap;
    /**
     * Construct with the outer class
     * 
     * @param cameraActivity
     */
    public FocusIndicatorView(CameraActivity cameraActivity, Context context) {
        super(context);
        activity = cameraActivity;
        focusBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_focus);
    }
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offset is 50 dp; at density 2 a tap at (300, 500) puts the image's top-left corner
        // at (200, 400).
        canvas.drawBitmap(focusBitmap, activity.focusX - 50.0f * DisplayConfig.density, activity.focusY
                - 50.0f * DisplayConfig.density, null);
    }
}
