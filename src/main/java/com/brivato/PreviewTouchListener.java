/*
 * Handles touches on the preview: only ACTION_DOWN acts, and every event is consumed. When focus
 * is supported, a tap removes the current indicator and, inside an allowed band, places a new
 * focusFailed-tagged indicator at the touch point and restarts auto-focus; without focus support
 * any tap takes a picture.
 */
package com.brivato;

import android.view.MotionEvent;
import android.view.View;

import com.brivato.util.DisplayConfig;

/**
 * descripe: the preview layout touch listener
 */
final class PreviewTouchListener implements View.OnTouchListener {
    final CameraActivity activity;
    /**
     * Construct with the outer class
     * 
     * @param cameraActivity
     */
    PreviewTouchListener(CameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (activity.focusSupported) {
                activity.previewLayout.removeView(activity.focusView);
                // The band is in dp scaled by density: at density 2 with screenLimit 1280, y must
                // fall between 400 and 840 and x between 120 and 840; taps outside leave no
                // indicator.
                if ((event.getY() < (activity.screenLimit - 220.0f * DisplayConfig.density))
                        && (event.getY() > 200.0f * DisplayConfig.density)
                        && (event.getX() > 60.0f * DisplayConfig.density)
                        && (event.getX() < 420.0f * DisplayConfig.density)) {
                    activity.focusX = event.getX();
                    activity.focusY = event.getY();
                    //create new focus rectangle
                    activity.focusView = new FocusIndicatorView(activity, activity);
                    activity.focusView.setTag("focusFailed");
                    activity.previewLayout.addView(activity.focusView);
                    activity.refreshFocus();
                    // start auto focus
                    if ((activity.camera != null)&& (activity.focusModes != null) && (activity.focusModes.size() > 0)
                            && activity.focusModes.toString().contains("auto")) {
                        // Cancel any running focus before starting one for the new point.
                        activity.camera.cancelAutoFocus();
                        activity.camera.autoFocus(activity.autoFocusCallback);
                    }
                }
            } else {
                activity.takePicture();
            }
        }
        return true;
    }
}
