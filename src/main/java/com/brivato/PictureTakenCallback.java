/*
 * Turns the JPEG bytes from a capture into a rotated bitmap and routes it by the activity's
 * sourceType. For "camera" it hands the image to CropImage through the static capturedBitmap and
 * closes the camera screen. Otherwise it stores full and scaled copies in the database, adds a
 * thumbnail to the bottom strip and to ImageListActivity.selectedImages, and restarts preview and
 * focus for the next shot. The decode options and the matrix live on the activity and are shared
 * between shots.
 */
package com.brivato;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivato.cropImage.CropImage;
import com.brivato.util.DisplayConfig;

/** descripe: picture taken callback */
final class PictureTakenCallback implements Camera.PictureCallback {
    final CameraActivity activity;
    /**
     * Construct with the outer class
     * 
     * @param cameraActivity
     */
    PictureTakenCallback(CameraActivity cameraActivity) {
        activity = cameraActivity;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        try {
            Bitmap tempBitmap;
            // Options are built only when absent; each successful shot and the generic exception
            // path set them back to null, so the next capture rebuilds them from the current
            // picture size.
            if (activity.bitmapOptions == null) {
                activity.bitmapOptions = new BitmapFactory.Options();
                // set the image size parameter
                Camera.Size size = activity.cameraParameters.getPictureSize();
                // The target dimensions go in the out fields so computeSampleSize can read them
                // from the options it receives.
                activity.bitmapOptions.outHeight = size.height;
                activity.bitmapOptions.outWidth = size.width;
                activity.bitmapOptions.inDither = true;
                // photos taken for cropping get a larger pixel budget
                if (activity.sourceType != null && activity.sourceType.equals("camera")) {
                    // The pixel limit handed to computeSampleSize is 1,000,000 here and 921,600
                    // for direct shots; the result becomes inSampleSize for the decode below.
                    activity.bitmapOptions.inSampleSize = GeometryUtil.computeSampleSize(
                            activity.bitmapOptions, 1000000);
                } else {
                    activity.bitmapOptions.inSampleSize = GeometryUtil.computeSampleSize(
                            activity.bitmapOptions, 921600);
                }
            }
            // Decodes with the shared options; a null result makes the getWidth call below throw,
            // which lands in the generic catch.
            tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                    activity.bitmapOptions);
            if (activity.matrix == null) {
                activity.matrix = new Matrix();
            }
            // A 90 degree turn swaps width and height, so a 1000x750 decode comes out 750x1000.
            // setRotate drops whatever a failed earlier shot left in the shared matrix.
            activity.matrix.setRotate(90, (tempBitmap.getWidth() / 2) + 10,
                    (tempBitmap.getHeight() / 2) + 10);
            // Applies the rotation with filtering into a new bitmap; the source is recycled below
            // only after this copy exists.
            Bitmap newTempBitmap = Bitmap
                    .createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(),
                            tempBitmap.getHeight(), activity.matrix, true);
            // Reset so the later postScale in the direct-shot branch starts from identity instead
            // of stacking on this rotation.
            activity.matrix.reset();

            if ((tempBitmap != null) && !tempBitmap.isRecycled()) {
                tempBitmap.recycle();
            }
            //reset bitmap options, for reuse
            activity.bitmapOptions = null;
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.onProgressDismissed();
            }
            // sourceType selects the crop hand-off; null or any other value takes the direct-shot
            // path.
            if ((activity.sourceType != null) && activity.sourceType.equals("camera")) {
                // [1] processing photos, obtains from the camera
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    // keep the captured image in capturedBitmap for CropImage to pick up
                    CameraActivity.capturedBitmap = newTempBitmap;
                    // cropImage
                    Intent intent = new Intent(activity, CropImage.class);
                    // The extras ask CropImage for a 1:1 aspect with a 640 by 640 output, and mark
                    // the source as camera.
                    intent.putExtra("image-path", "camera");
                    intent.putExtra("scale", true);
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 640);
                    intent.putExtra("outputY", 640);
                    intent.putExtra("source", "camera");// for choose this "camera" to save the image path
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    // Without mounted external storage the image is not handed to CropImage and
                    // this activity stays open, previewing again for the next shot.
                    Toast.makeText(activity, activity.getString(R.string.sd_error), Toast.LENGTH_SHORT)
                            .show();
                    newTempBitmap.recycle();
                    // Preview stops after a capture, so it must be restarted before another shot.
                    camera.startPreview();
                }
            } else {
                // [2] take pictures directly
                int width = newTempBitmap.getWidth();
                int height = newTempBitmap.getHeight();
                // Largest scale that fits the image inside 320 by 480 without distortion; a
                // 750x1000 image gives min(0.427, 0.48) = 0.427, so about 320x426.
                float fitScale = Math.min(320.0f / (float) width, 480.0f / (float) height);
                // The matrix holds only this scale because it was reset after the rotation.
                activity.matrix.postScale(fitScale, fitScale);
                Bitmap minBitmap = GeometryUtil.scaleBitmap(newTempBitmap, (int) (width * fitScale),
                        (int) (height * fitScale), Bitmap.Config.ARGB_8888, activity.matrix);
                activity.matrix.reset();
                // insert to db
                activity.imageValues.clear();
                activity.imageValues.put("image", GeometryUtil.toBytes(newTempBitmap));
                activity.imageValues.put("min_image", GeometryUtil.toBytes(minBitmap));
                activity.imageValues.put("type", "add");
                // Width and height are read from the rotated full-size image before it is recycled
                // below.
                activity.imageValues.put("width", newTempBitmap.getWidth());
                activity.imageValues.put("height", newTempBitmap.getHeight());
                activity.dbHelper.open();
                // The returned row id becomes the key in selectedImages and the delete button's
                // id.
                long id = activity.dbHelper.insert(activity.imageValues);
                activity.dbHelper.close();
                // Freed only after both byte arrays and the dimensions have been taken from it.
                if ((newTempBitmap != null) && !newTempBitmap.isRecycled()) {
                    newTempBitmap.recycle();
                }
                // show on bottom album
                Bitmap thumbnail = Bitmap
                        .createScaledBitmap(minBitmap, (int) (125 * activity.thumbnailScale),
                                (int) (105 * activity.thumbnailScale), true);
                // The thumbnail, 125 by 105 times thumbnailScale (150 by 126 at 1.2), is keyed by
                // the database id as a string.
                ImageListActivity.selectedImages.put(String.valueOf(id), thumbnail);
                if ((minBitmap != null) && !minBitmap.isRecycled()) {
                    minBitmap.recycle();
                }
                LinearLayout.LayoutParams img2Layout;
                View view = activity.getLayoutInflater().inflate(R.layout.selected_imageview, null);
                // Screens exactly 480 pixels wide get 100x80 cells with no margin; any other width
                // gets 130x110 with a 7 pixel right margin.
                if (DisplayConfig.screenWidth == 480) {
                    img2Layout = new LinearLayout.LayoutParams(100, 80);
                } else {
                    img2Layout = new LinearLayout.LayoutParams(130, 110);
                    img2Layout.setMargins(0, 0, 7, 0);
                }
                view.setLayoutParams(img2Layout);
                ImageView img = (ImageView) view.findViewById(R.id.selectImageView);
                ImageView del = (ImageView) view.findViewById(R.id.deleteImageView);
                img.setImageBitmap(thumbnail);
                // The delete button carries the row id, cast to int, and its own thumbnail view as
                // its tag, both reachable from deleteTouchListener.
                del.setId((int) id);
                del.setTag(view);
                del.setOnTouchListener(activity.deleteTouchListener);
                activity.thumbnailContainer.addView(view);
                activity.countText.setText(String.valueOf(ImageListActivity.selectedImages.size()));
                activity.selectedBar.setVisibility(View.VISIBLE);
                //set this photo already taken
                activity.photoTaken = true;
                camera.startPreview();
                // The indicator is reset to screen center unless a focusFailed view is present
                // without a focusSuccess one; for example, after a tap the focusFailed indicator
                // stays at the tapped point.
                if (activity.previewLayout.findViewWithTag("focusSuccess") != null
                        || activity.previewLayout.findViewWithTag("focusFailed") == null) {
                    activity.previewLayout.removeView(activity.focusView);
                    // Integer halves of the display size: 1080x1920 gives (540, 960).
                    activity.focusY = activity.displayMetrics.heightPixels / 2;
                    activity.focusX = activity.displayMetrics.widthPixels / 2;
                    activity.focusView = new FocusIndicatorView(activity, activity);
                    activity.focusView.setTag("focusFailed");
                    activity.previewLayout.addView(activity.focusView);
                    activity.refreshFocus();
                }
                activity.focused = false;
                activity.handler.sendEmptyMessage(0);
                // Only auto and macro focus modes are refocused; cancelling first drops any
                // pending focus request before the new one starts.
                if (activity.cameraParameters.getFocusMode().equals("macro")
                        || activity.cameraParameters.getFocusMode().equals("auto")) {
                    camera.cancelAutoFocus();
                    camera.autoFocus(activity.autoFocusCallback);
                }
            }
            //gc
            System.gc();
        } catch (OutOfMemoryError oom) {
            // The static crop hand-off bitmap is freed if it exists and is not already recycled;
            // bitmapOptions stays as built for the next shot.
            if ((CameraActivity.capturedBitmap != null) && !CameraActivity.capturedBitmap.isRecycled()) {
                CameraActivity.capturedBitmap.recycle();
            }
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.onProgressDismissed();
            }
            Toast.makeText(activity, activity.getString(R.string.camera_out_of_memory_error), Toast.LENGTH_SHORT)
                    .show();
            oom.printStackTrace();
        } catch (Exception e) {
            // A shot that cannot be decoded or processed: the dialog closes and the user is told.
            activity.bitmapOptions = null;
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.onProgressDismissed();
            }
            Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
        // Re-enabled after the try block or either catch, so the user can capture again after a
        // success or a handled failure.
        activity.captureButton.setClickable(true);
        activity.captureButton.setEnabled(true);
    }
}
