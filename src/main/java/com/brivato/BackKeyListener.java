package com.brivato;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * descripe: press back button listener for exit AlertDialog
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
    final CameraActivity activity;

    /**
     * Construct with the outer class
     * 
     * @param cameraActivity
     */
    BackKeyListener(CameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    /**
     * Runs for any key event the dialog receives, since keyCode is not checked. It closes the
     * dialog and returns to SelectModeActivity.
     */
    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode,
            KeyEvent event) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Releases the camera before leaving, and nulls the field so surfaceDestroyed does not
        // stop or release it a second time.
        if (activity.camera != null) {
            // Call stopPreview() to stop updating the preview surface.
            activity.camera.stopPreview();
            // Call release() to release the camera for use by other
            // applications.
            activity.camera.release();
            activity.camera = null;
        }
        // clear
        activity.releaseResources();
        Intent intent = new Intent(activity, SelectModeActivity.class);
        activity.startActivity(intent);
        activity.finish();
        // flipping effect
        activity.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        // Returning true consumes the key, so the dialog's default key handling does not run.
        return true;
    }
}
