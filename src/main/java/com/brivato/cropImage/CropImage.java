/*
 * Cuts the largest centred region of the given aspect ratio out of the photo, optionally scales
 * it, saves it as crop.jpg in the app's folder on /sdcard and opens ToFilter. The photo is either
 * the bitmap CameraActivity captured or a file decoded through ImageListActivity. The activity
 * finishes whether or not the save succeeded.
 */
package com.brivato.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.brivato.CameraActivity;
import com.brivato.ImageListActivity;
import com.brivato.ToFilter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the centred aspectX:aspectY part of the photo (image-path "camera": the captured bitmap,
 * else a file), scales it to outputX x outputY, writes /sdcard/相格/crop.jpg and opens ToFilter.
 */
public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras; without them the lookups below would fail.
		Bundle extras = getIntent().getExtras();
		String path = extras.getString("image-path");
		Bitmap source = "camera".equals(path) ? CameraActivity.capturedBitmap : ImageListActivity.decode(path, 1000000);
		int aspectX = extras.getInt("aspectX", 1);
		int aspectY = extras.getInt("aspectY", 1);
		// Integer arithmetic. For 1600x1200 at 1:1, width = min(1600, 1200) = 1200 and height =
		// 1200, so the crop starts at x = 200, y = 0. For 1200x1600 at 4:3, width = min(1200,
		// 2133) = 1200, height = 900 and y = 350.
		int width = Math.min(source.getWidth(), source.getHeight() * aspectX / aspectY);
		int height = width * aspectY / aspectX;
		Bitmap crop = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
				width, height);
		// Without "scale" the crop keeps its own size; with it, outputX and outputY are required.
		if (extras.getBoolean("scale")) {
			crop = Bitmap.createScaledBitmap(crop, extras.getInt("outputX"), extras.getInt("outputY"), true);
		}
		try {
			new File("/sdcard/相格/").mkdirs();
			FileOutputStream out = new FileOutputStream("/sdcard/相格/crop.jpg");
			crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			startActivity(new Intent(this, ToFilter.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached on failure, in which case ToFilter is never opened.
		finish();
	}
}
