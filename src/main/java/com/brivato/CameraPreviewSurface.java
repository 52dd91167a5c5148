package com.brivato;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brivato.util.SoundPlayer;

import java.io.IOException;

/** descripe: camera Preview Surface */
final class CameraPreviewSurface extends SurfaceView implements SurfaceHolder.Callback {
    final CameraActivity activity;
    /**
     * Construct with the outer class
     * 
     * @param cameraActivity
     */
    public CameraPreviewSurface(CameraActivity cameraActivity, Context context) {
        super(context);
        activity = cameraActivity;
        // Initialize SurfaceHolder
        activity.surfaceHolder = this.getHolder();
        // The SurfaceHolder.Callback interface allows custom implementations to pass information
        // to the subclass through method callbacks, and the callbacks it provides include:
        // 1)surfaceCreated() called after the Surface is first created, 
        //     this opens the camera with Camera.open(), and calls setPreviewDisplay() for preview
        // 2)surfaceChanged() called after any structural changes (format or size changes) 
        //     this calls the configureParameters() method to set parameters, and startPreview() for preview
        // 3)surfaceDestroyed() called right before the Surface is destroyed, 
        //     this will stop preview and release the camera
        activity.surfaceHolder.addCallback(this);
        // the method that tells the surface manager to use to allocate SurfaceView resources
        // SURFACE_TYPE_PUSH_BUFFERS: involves the surface manager pushing various buffers used by the surface view onto another component,
        //   such as the Camera or mediaRecorder
        activity.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Instantiate an AutoFocusCallback
        activity.autoFocusCallback = new AutoFocusListener(this);
    }
    /**
     * Creates a new SoundPlayer and MediaPlayer on every call. It is used for both focus success
     * and focus failure.
     */
    final void playErrorSound() {
        activity.soundPlayer = new SoundPlayer();
        MediaPlayer player = new MediaPlayer();
        activity.soundPlayer.play(player, R.raw.autofocus_error, activity);
    }
    /**
     * Reads the camera parameters once and caches them, adjusts them, then applies them all with a
     * single setParameters call at the end.
     */
    private void configureParameters() {
        if (activity.cameraParameters == null) {
            activity.cameraParameters = activity.camera.getParameters();
        }
        //[1] get iso values str from api
        String isoValueStr = activity.cameraParameters.get("iso-values");
        // "iso-values" is a comma-separated list. If it is absent or empty, isoValueList keeps its
        // previous value.
        if ((isoValueStr != null) && (isoValueStr.length() > 0)) {
            activity.isoValueList = isoValueStr.split(",");
        }

        //[2] set jpeg format
        activity.cameraParameters.setPictureFormat(PixelFormat.JPEG);

        //[3] set preview size, image size
        activity.previewSizes = activity.cameraParameters.getSupportedPreviewSizes();
        int previewSize = activity.previewSizes.size();
        if (activity.previewSizes != null && previewSize > 0) {
            // Supported size lists may be ascending or descending, so the order is judged from the
            // first two entries.
            if (previewSize > 1) {
                if ((activity.previewSizes.get(0).width <= activity.previewSizes.get(1).width)
                        && (activity.previewSizes.get(0).height <= activity.previewSizes.get(1).height)) {
                    // Ascending: use the smallest size whose width is at least screenLimit. For
                    // widths 320, 640, 800, 1280 with screenLimit 800, that is 800. If every width
                    // reaches the limit, no size is set and the camera default stays.
                    if (activity.previewSizes.get(previewSize - 1).width >= activity.screenLimit) {
                        for (int i = previewSize - 1; i >= 0; i--) {
                            if (activity.previewSizes.get(i).width < activity.screenLimit) {
                                activity.cameraParameters.setPreviewSize(activity.previewSizes
                                        .get(i + 1).width, activity.previewSizes.get(i + 1).height);
                                break;
                            }
                        }
                    } else {
                        activity.cameraParameters.setPreviewSize(activity.previewSizes.get(
                                previewSize - 1).width,
                                activity.previewSizes.get(previewSize - 1).height);
                    }
                } else {
                    // Descending: the same rule walked from the front. If the largest width is
                    // under the limit, the largest size is used.
                    if (activity.previewSizes.get(0).width >= activity.screenLimit) {
                        for (int i = 0; i < previewSize; i++) {
                            if (activity.previewSizes.get(i).width < activity.screenLimit) {
                                activity.cameraParameters.setPreviewSize(
                                        activity.previewSizes.get(i - 1).width,
                                        activity.previewSizes.get(i - 1).height);
                                break;
                            }
                        }
                    } else {
                        activity.cameraParameters.setPreviewSize(activity.previewSizes.get(0).width,
                                activity.previewSizes.get(0).height);
                    }
                }
            } else {
                activity.cameraParameters.setPreviewSize(activity.previewSizes.get(0).width,
                        activity.previewSizes.get(0).height);
            }
        }
        // get supported picture sizes
        activity.pictureSizes = activity.cameraParameters.getSupportedPictureSizes();
        int pictureSize = activity.pictureSizes.size();
        if (activity.pictureSizes != null && pictureSize > 0) {
            if (pictureSize > 1) {
                if ((activity.pictureSizes.get(0).width <= activity.pictureSizes.get(1).width)
                        && (activity.pictureSizes.get(0).height <= activity.pictureSizes.get(1).height)) {
                    // Picture size uses the same rule with a width threshold of 1000. For widths
                    // 640, 1024, 2048, that picks 1024.
                    if (activity.pictureSizes.get(pictureSize - 1).width >= 1000) {
                        for (int i = pictureSize - 1; i >= 0; i--) {
                            if (activity.pictureSizes.get(i).width < 1000) {
                                activity.cameraParameters.setPictureSize(activity.pictureSizes
                                        .get(i + 1).width, activity.pictureSizes.get(i + 1).height);
                                break;
                            }
                        }
                    } else {
                        activity.cameraParameters.setPictureSize(activity.pictureSizes.get(
                                pictureSize - 1).width,
                                activity.pictureSizes.get(pictureSize - 1).height);
                    }
                } else {
                    if (activity.pictureSizes.get(0).width >= 1000) {
                        for (int i = 0; i < pictureSize; i++) {
                            if (activity.pictureSizes.get(i).width < 1000) {
                                activity.cameraParameters.setPictureSize(activity.pictureSizes
                                        .get(i - 1).width, activity.pictureSizes.get(i - 1).height);
                                break;
                            }
                        }
                    } else {
                        activity.cameraParameters.setPictureSize(activity.pictureSizes.get(0).width,
                                activity.pictureSizes.get(0).height);
                    }
                }
            } else {
                activity.cameraParameters.setPictureSize(activity.pictureSizes.get(0).width,
                        activity.pictureSizes.get(0).height);
            }
        }

        //[4] set the camera orientation to portrait on API level 8 and above
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            // setDisplayOrientation exists from API level 8. Turning the preview 90 degrees shows
            // it in portrait.
            activity.camera.setDisplayOrientation(90 /* angle to rotate clockwise */);
        }

        //[5] flash modes
        activity.flashModes = activity.cameraParameters.getSupportedFlashModes();
        if (activity.flashModes != null && activity.flashModes.size() != 0) {
            // The flash button is shown only when "off" is offered with "on" or "torch". It is
            // hidden when no modes are reported; otherwise its visibility is left as it was.
            if ((activity.flashModes.toString().contains("off") && activity.flashModes.toString()
                    .contains("on"))
                    || (activity.flashModes.toString().contains("off") && activity.flashModes
                            .toString().contains("torch"))) {
                activity.flashButton.setVisibility(View.VISIBLE); //show flash enable
            }
        } else {
            activity.flashButton.setVisibility(View.GONE);
        }

        //[6] focus modes
        activity.focusModes = activity.cameraParameters.getSupportedFocusModes();
        if (activity.focusModes != null && activity.focusModes.size() > 0) {
            // Preference order is auto, then infinity, then macro, then fixed. This is a substring
            // match on the list's text.
            if (activity.focusModes.toString().contains("auto")) {
                // Autofocus mode
                activity.cameraParameters.setFocusMode("auto");
            } else if (activity.focusModes.toString().contains("infinity")) {
                // Set focus mode to infinity focus
                activity.cameraParameters.setFocusMode("infinity");
            } else if (activity.focusModes.toString().contains("macro")) {
                // Set focus mode to macro autofocus for very close objects.
                activity.cameraParameters.setFocusMode("macro");
            } else if (activity.focusModes.toString().contains("fixed")) {
                // Set focus mode to fixed focus
                activity.cameraParameters.setFocusMode("fixed");
            }
        }

        //[7] white balance modes
        activity.whiteBalanceModes = activity.cameraParameters.getSupportedWhiteBalance();

        //[8] scene modes
        activity.sceneModes = activity.cameraParameters.getSupportedSceneModes();

        //[9] colo effects
        activity.colorEffects = activity.cameraParameters.getSupportedColorEffects();

        //[10] exposure compensation
        activity.maxExposureCompensation = activity.cameraParameters.getMaxExposureCompensation();
        activity.minExposureCompensation = activity.cameraParameters.getMinExposureCompensation();

        // Apply the parameters to the camera
        activity.camera.setParameters(activity.cameraParameters);
    }
    /**
     * The size is known now, so configure the camera and start the preview. An initial autofocus
     * runs only when "auto" is supported.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Now that the size is known, set up the camera parameters and begin
        // the preview. No camera is left when surfaceCreated could not set the display.
        if (activity.camera == null) {
            return;
        }
        configureParameters();
        activity.camera.startPreview();
        // do initally auto-focus
        if ((activity.focusModes != null) && (activity.focusModes.size() > 0)
                && activity.focusModes.toString().contains("auto")) {
            activity.camera.autoFocus(activity.autoFocusCallback);
        }
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the preview display cannot be set, the camera is released so it is not held open.
        try {
            // get the camera service
            activity.camera = Camera.open();
            // The Surface has been created, now tell the camera where to draw the preview.
            activity.camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // release the camera
            activity.camera.release();
            // then set null
            activity.camera = null;
        }
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera may already be released and nulled by the back-key listener, hence the null
        // check.
        if (activity.camera != null) {
            // Call stopPreview() to stop updating the preview surface.
            activity.camera.stopPreview();
            // Call release() to release the camera for use by other
            // applications.
            activity.camera.release();
            // set null
            activity.camera = null;
        }
    }

}
