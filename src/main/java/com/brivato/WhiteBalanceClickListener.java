package com.brivato;

import android.view.View;

/**
 * descripe: white balance mode onClick listener
 */
final class WhiteBalanceClickListener implements View.OnClickListener {
    final CameraActivity activity;

    /**
     * Construct with the outer class
     * 
     * @param cameraActivity
     */
    WhiteBalanceClickListener(CameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public final void onClick(View view) {
        // The button's tag holds the white balance mode string. The change only takes effect once
        // the parameters are pushed back to the camera.
        activity.cameraParameters.setWhiteBalance((String) view.getTag());
        activity.camera.setParameters(activity.cameraParameters);
    }
}
