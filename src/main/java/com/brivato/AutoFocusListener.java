/*
 * Receives the camera's auto-focus result and reacts through the CameraActivity reached via the
 * preview surface. Success sets the activity's focused flag. Either outcome can play the sound,
 * but on failure the tagged focus views in the preview layout are checked first.
 */
package com.brivato;

import android.hardware.Camera;
import android.media.AudioManager;

/** descripe: auto focus callback */
final class AutoFocusListener implements Camera.AutoFocusCallback {
    final CameraPreviewSurface preview;
    /**
     * Construct with the outer class
     * 
     * @param cameraPreview
     */
    AutoFocusListener(CameraPreviewSurface cameraPreview) {
        preview = cameraPreview;
    }

    @Override
    public final void onAutoFocus(boolean focused, Camera camera) {
        if (focused) {
            preview.activity.focused = true;
            // A ring volume of zero keeps the sound off in both branches.
            if (preview.activity.audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                // play the focus sound
                preview.playErrorSound();
            }
        } else {
            // auto-focus failed
            if ((preview.activity.previewLayout.findViewWithTag("focusFailed") != null)
                    && (preview.activity.previewLayout.findViewWithTag("focusSuccess") == null)) {
                // do nothing
            } else {
                // remove the focus view
                if (preview.activity.previewLayout.findViewWithTag("focusSuccess") != null) {
                    // Only a focusSuccess-tagged view triggers removal; a lone focusFailed
                    // indicator was already handled by the silent branch above.
                    preview.activity.previewLayout.removeView(preview.activity.focusView);
                }
                if (preview.activity.audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                    preview.playErrorSound();
                }
            }
        }
    }
}
