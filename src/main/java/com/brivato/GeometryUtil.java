package com.brivato;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Bitmap sizes, bytes and files shared by the screens.
 */
public class GeometryUtil {

	/** Downloads the address; null when it fails. */
	public static byte[] loadBytes(String url) {
		try {
			return readAll(new URL(url).openStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reads an asset; null when it fails. */
	public static byte[] loadAsset(String path, AssetManager assets) {
		try {
			return readAll(assets.open(path));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * The smallest power of two that brings outWidth x outHeight within maxPixels.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int maxPixels) {
		int sampleSize = 1;
		while ((long) options.outWidth * options.outHeight / ((long) sampleSize * sampleSize) > maxPixels) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/** Draws the bitmap through the matrix into a new w x h bitmap. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config, Matrix matrix) {
		Bitmap result = Bitmap.createBitmap(width, height, config);
		new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/** JPEG bytes of the bitmap, for the database. */
	public static byte[] toBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Copies src to dst; false when it fails. */
	public static boolean copyFile(String src, String dst) {
		try {
			byte[] bytes = readAll(new FileInputStream(src));
			OutputStream out = new FileOutputStream(dst);
			out.write(bytes);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** A file name with the extension that is not yet taken in dir. */
	public static String newFileName(String dir, String ext) {
		long stamp = System.currentTimeMillis();
		while (new File(dir, stamp + ext).exists()) {
			stamp++;
		}
		return stamp + ext;
	}
}
