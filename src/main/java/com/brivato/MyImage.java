/*
 * Renders a fixed photo as a custom Android view, with a choice of colour filters. Each filter
 * decodes the photo afresh, scales it to a square sized from DisplayConfig.scale, and maps every
 * pixel through one or more lookup-table images from assets. Some filters also set a radial
 * vignette gradient. onDraw then applies the shared static colour matrix and darkens the result
 * with the vignette. It draws to the screen and also into an offscreen bitmap, which
 * renderWithCaption later frames with a background and caption text. A filter method therefore has
 * to run, and the view has to redraw, before renderWithCaption sees the new look.
 */
package com.brivato;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brivato.util.DisplayConfig;

import java.io.InputStream;

public class MyImage extends View {

	/**
	 * Current working image at display size; every filter method replaces it with a new bitmap,
	 * and onDraw reads it.
	 */
	private Bitmap sourceBitmap;
	/**
	 * Offscreen copy of the last composited frame, written only by onDraw and read by
	 * renderWithCaption; its size is fixed once in the constructor.
	 */
	private Bitmap canvasBitmap;

	/**
	 * Holds the first of the two tables used by the Lomo1977 filter.
	 */
	private Bitmap screenBitmap;
	/**
	 * The lookup-table image most recently loaded by a filter; the Earlybird and Brannan filters
	 * overwrite it between passes.
	 */
	private Bitmap lookupBitmap;

	/**
	 * Set only in the constructor, from the scaled source, so each filter's pixel arrays assume
	 * every later call to loadSourceImage produces the same size.
	 */
	private int imageWidth = 0; // 新图的宽
	private int imageHeight = 0; // 新图的高

	private Paint shaderPaint = null;
	private Paint filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Shader bitmapShader = null;
	/**
	 * Gradient combined with the image in onDraw; an all-white gradient leaves the image
	 * unchanged, while the darker stops set by some filters produce a vignette.
	 */
	private Shader vignetteShader = null;
	private Shader overlayShader = null;
	private Shader composeShader = null;
	public static int maxAlpha = 255;
	public static int maxRed = 255;
	public static int maxGreen = 255;
	/**
	 * Shared by every instance through static access; it holds 20 zeros until setColorMatrix is
	 * called, and onDraw applies it on every draw.
	 */
	public static float[] colorMatrix = new float[20];

	// 构造函数
	public MyImage(Context context, AttributeSet set) {
		super(context, set);
		// The source must be loaded before its size can be read, and canvasBitmap takes that same
		// size.
		loadSourceImage();
		imageWidth = sourceBitmap.getWidth();
		imageHeight = sourceBitmap.getHeight();
		canvasBitmap = Bitmap.createBitmap(imageWidth, imageHeight,Config.ARGB_8888);

		// Two white stops give a gradient that is white everywhere, so the DARKEN composite in
		// onDraw changes nothing until a filter replaces it.
		vignetteShader = new RadialGradient(136f, 136f,
				250f, new int[] { 0xFFFFFFFF, 0xFFFFFFFF },
				null, TileMode.REPEAT);
		invalidate();

	}

	// 按指定尺寸绘制原图
	private Bitmap drawSourceBitmap(int width, int height) {
		BitmapDrawable drawable = new BitmapDrawable(sourceBitmap);
		return drawToBitmap(drawable, width, height);
	}

	/**
	 * Stretches the drawable over the full width by height, without keeping its aspect ratio, into
	 * a new ARGB_8888 bitmap that the caller owns.
	 */
	private static Bitmap drawToBitmap(BitmapDrawable drawable, int width,
			int height) {
		Bitmap copy = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(copy);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return copy;
	}

	// 设置5*4的颜色矩阵
	public static void setColorMatrix(float[] matrix) {
		// Copies exactly 20 entries in row-major 4x5 order, which is the layout ColorMatrix.set
		// expects; an array shorter than 20 throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 20; i++) {
			colorMatrix[i] = matrix[i];
		}
	}

	// 从assets中加载位图
	static private Bitmap loadAssetBitmap(Context context, String path) {
		Bitmap dbitMap = null;
		// Returns null if the asset cannot be opened or decoded, because the exception is caught
		// and dropped.
		try {
			InputStream bitmapStream = context.getAssets().open(path);
			dbitMap = BitmapFactory.decodeStream(bitmapStream);
			bitmapStream.close();
		} catch (Exception e) {

		}
		return dbitMap;
	}

	// 加载原图并缩小压缩
	public final void loadSourceImage() {

		// Decodes the photo from a fixed path on external storage each time, so every filter
		// starts from the unfiltered original.
		sourceBitmap = BitmapFactory.decodeFile("/sdcard/\u76f8\u683c/crop.jpg");

		// Resets the vignette to plain white, so a filter that sets no gradient of its own shows
		// no vignette left over from an earlier filter.
		vignetteShader = new RadialGradient(136f, 136f, 250f, new int[] { 0xFFFFFFFF, 0xFFFFFFFF }, null, TileMode.REPEAT);

		// Scales to a square of scale times 442.5, truncated; for example, scale 2 gives 885 by
		// 885 and scale 1 gives 442 by 442.
		sourceBitmap = drawSourceBitmap((int) (DisplayConfig.scale * 442.5f), (int) (DisplayConfig.scale * 442.5f));
	}

	// 应用Pink效果
	public final void applyPinkFilter(Context context) {
		// Reloading first means filters replace one another instead of stacking.
		loadSourceImage();
		lookupBitmap = loadAssetBitmap(context, "testpink.png");

		int[] pixels = new int[imageWidth * imageHeight];
		sourceBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		// Only the first 256 entries are read, so a table image at least 256 pixels wide serves
		// with its first row.
		int[] table = new int[lookupBitmap.getWidth() * lookupBitmap.getHeight()];
		lookupBitmap.getPixels(table, 0, lookupBitmap.getWidth(), 0, 0, lookupBitmap.getWidth(), lookupBitmap.getHeight());
		int pixel, r, g, b;
		int i, j;
		int redIndex, greenIndex, blueIndex;
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				// Each channel value picks a table entry; for pixel 0xFF804020, red reads the red
				// of entry 128, green reads the green of entry 64, and blue reads the blue of
				// entry 32.
				redIndex = (pixel & 0x00ff0000) >> 16;
				greenIndex = (pixel & 0x0000ff00) >> 8;
				blueIndex = (pixel & 0x000000ff) >> 0;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				// Alpha is forced to opaque, so any transparency in the source is dropped.
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
		result.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		sourceBitmap = result;

		int darkest = Color.rgb(130, 0, 45);
		int darker = Color.rgb(148, 38, 72);
		int dark = Color.rgb(176, 95, 112);
		int light = Color.rgb(208, 160, 160);
		int lighter = Color.rgb(237, 220, 203);
		int lightest = Color.rgb(254, 254, 227);
		// With null positions the 11 colours are spaced evenly, so the first five keep the image
		// unchanged out to 40 percent of the radius. At scale 1 the centre is (221, 221) and the
		// radius is 350, so a corner lies about 312 pixels away, near 0.89 of the radius, between
		// the dark and darker stops.
		vignetteShader = new RadialGradient(221f * DisplayConfig.scale, 221f * DisplayConfig.scale, 350.0f * DisplayConfig.scale, new int[] { 0xFFFFFFFF,0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, lightest, lighter, light, dark, darker, darkest }, null, TileMode.REPEAT);

	}

	// 应用Lookup效果
	public final void applyLookupFilter(Context context, String filterPath) {
		loadSourceImage();
		// A general single-pass version of the same lookup, with the table asset named by the
		// caller and only the white vignette reset by loadSourceImage.
		lookupBitmap = loadAssetBitmap(context, filterPath);

		int[] pixels = new int[imageWidth * imageHeight];
		sourceBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		int[] table = new int[lookupBitmap.getWidth() * lookupBitmap.getHeight()];
		lookupBitmap.getPixels(table, 0, lookupBitmap.getWidth(), 0, 0, lookupBitmap.getWidth(), lookupBitmap.getHeight());
		int pixel, r, g, b;
		int i, j;
		int redIndex, greenIndex, blueIndex;
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				redIndex = (pixel & 0x00ff0000) >> 16;
				greenIndex = (pixel & 0x0000ff00) >> 8;
				blueIndex = (pixel & 0x000000ff) >> 0;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight,Config.ARGB_8888);
		result.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		sourceBitmap = result;
	}

	// 应用X-Pro效果
	public final void applyXproFilter(Context context) {

		loadSourceImage();
		// Single table pass, followed by a vignette in a cooler palette.
		lookupBitmap = loadAssetBitmap(context, "xpro.png");

		int[] pixels = new int[imageWidth * imageHeight];
		sourceBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		int[] table = new int[lookupBitmap.getWidth() * lookupBitmap.getHeight()];
		lookupBitmap.getPixels(table, 0, lookupBitmap.getWidth(), 0, 0, lookupBitmap.getWidth(), lookupBitmap.getHeight());
		int pixel, r, g, b;
		int i, j;
		int redIndex, greenIndex, blueIndex;
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				redIndex = (pixel & 0x00ff0000) >> 16;
				greenIndex = (pixel & 0x0000ff00) >> 8;
				blueIndex = (pixel & 0x000000ff) >> 0;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
		result.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		sourceBitmap = result;

		// Same stop layout as the Pink vignette, running from warm white out to near-black blue.
		int darkest = Color.rgb(0, 0, 28);
		int darker = Color.rgb(33, 33, 67);
		int dark = Color.rgb(91, 91, 106);
		int light = Color.rgb(158, 158, 145);
		int lighter = Color.rgb(218, 218, 184);
		int lightest = Color.rgb(255, 255, 228);
		vignetteShader = new RadialGradient(221f * DisplayConfig.scale, 221f * DisplayConfig.scale, 350.0f * DisplayConfig.scale, new int[] {0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, lightest, lighter, light, dark, darker, darkest }, null, TileMode.REPEAT);
	}

	// 应用Earlybird效果
	public final void applyEarlybirdFilter(Context context) {
		loadSourceImage();

		// Three tables are applied in turn, with each pass reading the previous pass's output in
		// the pixel array, so their order decides the result.
		lookupBitmap = loadAssetBitmap(context, "earlybird.png");

		int[] pixels = new int[imageWidth * imageHeight];
		sourceBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		int[] table = new int[lookupBitmap.getWidth() * lookupBitmap.getHeight()];
		lookupBitmap.getPixels(table, 0, lookupBitmap.getWidth(), 0, 0, lookupBitmap.getWidth(), lookupBitmap.getHeight());
		int pixel, r, g, b;
		int i, j;
		int redIndex, greenIndex, blueIndex;
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				redIndex = (pixel & 0x00ff0000) >> 16;
				greenIndex = (pixel & 0x0000ff00) >> 8;
				blueIndex = (pixel & 0x000000ff) >> 0;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		lookupBitmap = loadAssetBitmap(context, "earlybird_map.png");
		// The table array keeps the size of the first image, so each later table must have no more
		// pixels than it.
		lookupBitmap.getPixels(table, 0, lookupBitmap.getWidth(), 0, 0, lookupBitmap.getWidth(), lookupBitmap.getHeight());
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				redIndex = (pixel & 0x00ff0000) >> 16;
				greenIndex = (pixel & 0x0000ff00) >> 8;
				blueIndex = (pixel & 0x000000ff) >> 0;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		lookupBitmap = loadAssetBitmap(context, "earlybird_blowout.png");
		lookupBitmap.getPixels(table, 0, lookupBitmap.getWidth(), 0, 0, lookupBitmap.getWidth(), lookupBitmap.getHeight());
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				redIndex = (pixel & 0x00ff0000) >> 16;
				greenIndex = (pixel & 0x0000ff00) >> 8;
				blueIndex = (pixel & 0x000000ff) >> 0;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
		result.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		sourceBitmap = result;

		int darkest = Color.rgb(29, 0, 17);
		int darker = Color.rgb(72, 49, 63);
		int dark = Color.rgb(117, 99, 109);
		int light = Color.rgb(160, 148, 155);
		int lighter = Color.rgb(204, 198, 202);
		int lightest = Color.rgb(255, 255, 255);
		Log.e("dsm", "圆心点：" + 221f * DisplayConfig.scale + "比值：" + DisplayConfig.scale);
		// Same centre and radius as the other vignettes, with a neutral grey ramp down to a dark
		// purple edge.
		vignetteShader = new RadialGradient(221f * DisplayConfig.scale, 221f * DisplayConfig.scale, 350.0f * DisplayConfig.scale, new int[] { 0xFFFFFFFF,0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, lightest, lighter, light, dark, darker, darkest }, null, TileMode.REPEAT);

	}
	// 应用Lomofi效果
	public final void applyLomofiFilter(Context context) {

		loadSourceImage();
		lookupBitmap = loadAssetBitmap(context, "lomofi.png");

		int[] pixels = new int[imageWidth * imageHeight];
		sourceBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		int[] table = new int[lookupBitmap.getWidth() * lookupBitmap.getHeight()];
		lookupBitmap.getPixels(table, 0, lookupBitmap.getWidth(), 0, 0, lookupBitmap.getWidth(), lookupBitmap.getHeight());
		int pixel, r, g, b;
		int i, j;
		int redIndex, greenIndex, blueIndex;
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				redIndex = (pixel & 0x00ff0000) >> 16;
				// Here the table holds three 256-entry ranges, one per channel: green is read at
				// 256 plus its value and blue at 512 plus its value. Indexes therefore reach 767,
				// so the table image needs at least 768 pixels.
				greenIndex = ((pixel & 0x0000ff00) >> 8) + 256;
				blueIndex = (pixel & 0x000000ff) + 512;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
		result.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		sourceBitmap = result;
		// Sets a plain white gradient at fixed unscaled coordinates, which leaves the image
		// unchanged.
		vignetteShader = new RadialGradient(136f, 136f, 250f, new int[] { 0xFFFFFFFF, 0xFFFFFFFF }, null, TileMode.REPEAT);
	}
	// 应用Hudson效果
	public final void applyHudsonFilter(Context context) {

		loadSourceImage();
		// Uses the same three-range table layout as Lomofi, with no vignette beyond the reset.
		lookupBitmap = loadAssetBitmap(context, "hudson.png");

		int[] pixels = new int[imageWidth * imageHeight];
		sourceBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		int[] table = new int[lookupBitmap.getWidth() * lookupBitmap.getHeight()];
		lookupBitmap.getPixels(table, 0, lookupBitmap.getWidth(), 0, 0, lookupBitmap.getWidth(), lookupBitmap.getHeight());
		int pixel, r, g, b;
		int i, j;
		int redIndex, greenIndex, blueIndex;
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				redIndex = (pixel & 0x00ff0000) >> 16;
				greenIndex = ((pixel & 0x0000ff00) >> 8) + 256;
				blueIndex = (pixel & 0x000000ff) + 512;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
		result.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		sourceBitmap = result;
	}

	// 应用Lomo1977效果
	public final void applyLomo1977Filter(Context context) {
		loadSourceImage();

		lookupBitmap = loadAssetBitmap(context, "lomo1977.png");
		// Both images are loaded up front; the screen table is applied first and the main table
		// second.
		screenBitmap = loadAssetBitmap(context, "screen1977.png");

		int[] pixels = new int[imageWidth * imageHeight];
		sourceBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		// Sized by the main table image, which the screen table's pixels must also fit within.
		int[] table = new int[lookupBitmap.getWidth() * lookupBitmap.getHeight()];
		screenBitmap.getPixels(table, 0, screenBitmap.getWidth(), 0, 0, screenBitmap.getWidth(), screenBitmap.getHeight());
		int pixel, r, g, b;
		int i, j;
		int redIndex, greenIndex, blueIndex;
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				redIndex = (pixel & 0x00ff0000) >> 16;
				greenIndex = (pixel & 0x0000ff00) >> 8;
				blueIndex = (pixel & 0x000000ff) >> 0;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		// Second pass reuses the array, now filled from the main table, on pixels already mapped
		// by the screen pass.
		lookupBitmap.getPixels(table, 0, lookupBitmap.getWidth(), 0, 0, lookupBitmap.getWidth(), lookupBitmap.getHeight());
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				redIndex = (pixel & 0x00ff0000) >> 16;
				greenIndex = (pixel & 0x0000ff00) >> 8;
				blueIndex = (pixel & 0x000000ff) >> 0;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
		result.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		sourceBitmap = result;

	}

	// 应用Brannan效果
	public final void applyBrannanFilter(Context context) {

		loadSourceImage();
		// Four tables are applied in sequence (base, blowout, contrast, screen), each pass
		// building on the last.
		lookupBitmap = loadAssetBitmap(context, "brannan.png");

		int[] pixels = new int[imageWidth * imageHeight];
		sourceBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		int[] table = new int[lookupBitmap.getWidth() * lookupBitmap.getHeight()];
		lookupBitmap.getPixels(table, 0, lookupBitmap.getWidth(), 0, 0, lookupBitmap.getWidth(), lookupBitmap.getHeight());
		int pixel, r, g, b;
		int i, j;
		int redIndex, greenIndex, blueIndex;
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				redIndex = (pixel & 0x00ff0000) >> 16;
				greenIndex = (pixel & 0x0000ff00) >> 8;
				blueIndex = (pixel & 0x000000ff) >> 0;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		lookupBitmap = loadAssetBitmap(context, "brannan_blowout.png");
		lookupBitmap.getPixels(table, 0, lookupBitmap.getWidth(), 0, 0, lookupBitmap.getWidth(), lookupBitmap.getHeight());
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				redIndex = (pixel & 0x00ff0000) >> 16;
				greenIndex = (pixel & 0x0000ff00) >> 8;
				blueIndex = (pixel & 0x000000ff) >> 0;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		lookupBitmap = loadAssetBitmap(context, "brannan_contrast.png");
		lookupBitmap.getPixels(table, 0, lookupBitmap.getWidth(), 0, 0, lookupBitmap.getWidth(), lookupBitmap.getHeight());
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				redIndex = (pixel & 0x00ff0000) >> 16;
				greenIndex = (pixel & 0x0000ff00) >> 8;
				blueIndex = (pixel & 0x000000ff) >> 0;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		lookupBitmap = loadAssetBitmap(context, "brannan_screen.png");
		lookupBitmap.getPixels(table, 0, lookupBitmap.getWidth(), 0, 0, lookupBitmap.getWidth(), lookupBitmap.getHeight());
		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pixel = pixels[i * imageWidth + j];
				redIndex = (pixel & 0x00ff0000) >> 16;
				greenIndex = (pixel & 0x0000ff00) >> 8;
				blueIndex = (pixel & 0x000000ff) >> 0;
				r = (table[redIndex] & 0x00ff0000) >> 16;
				g = (table[greenIndex] & 0x0000ff00) >> 8;
				b = (table[blueIndex] & 0x000000ff) >> 0;
				pixels[i * imageWidth + j] = (0xff << 24) | (r << 16) | (g << 8)| (b << 0);
			}
		}
		Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
		result.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		sourceBitmap = result;
	}
    //加入背景和文字
	public final Bitmap renderWithCaption(Context context) {
		// Loads a handwriting-style font from assets for the caption.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"font/hakuyoxingshu7000.ttf");
		 Paint paint = new Paint();// 设置字体
		 paint.setColor(Color.BLACK);// 设置颜色
		 paint.setTypeface(tf);// 设置字库

		Bitmap nBitmap = null;
		// The camerakey setting picks the output size: 0 gives a 320-pixel photo, 1 gives a
		// 640-pixel one, and any other value returns null.
		if (SplashActivity.settings.getInt("camerakey") == 0) {
			if (ToFilter.captionText.length() > 0) {
				paint.setTextSize(32.0f);// 设置字体大小
				paint.setAntiAlias(true);
				// Clears no flags and turns on anti-aliasing, bitmap filtering and linear text for
				// every draw on this canvas.
				PaintFlagsDrawFilter mSetfil = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG);
				Bitmap caption = BitmapFactory.decodeResource(getResources(),R.drawable.bg_photo);
				// A 336 by 423 card: the background is stretched to fill it, the photo sits at (8,
				// 8), and the space below holds the caption.
				nBitmap = Bitmap.createBitmap(336, 423, Config.ARGB_8888);
				Bitmap subtitle = drawToBitmap(new BitmapDrawable(caption), 336, 423);
				Canvas canvas = new Canvas(nBitmap);
				canvas.setDrawFilter(mSetfil);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(subtitle, 0, 0, null);// 绘制背景
				// Uses canvasBitmap, so the photo shows whatever onDraw last composited, scaled to
				// 320 square.
				canvas.drawBitmap(drawToBitmap(new BitmapDrawable(canvasBitmap), 320, 320), 8, 8,null);
				float textWidth = paint.measureText(ToFilter.captionText);
				// Centres the text horizontally; for example, text measuring 200 pixels starts at
				// (336 - 200) / 2 = 68, with its baseline at 375.5.
				canvas.drawText(ToFilter.captionText, (336 - textWidth) / 2, 375.5f, paint);
			} 
			else {
				// With no caption, only the scaled photo is returned, with no card.
				nBitmap = drawToBitmap(new BitmapDrawable(canvasBitmap), 320, 320);
			}
		} 
		else if (SplashActivity.settings.getInt("camerakey") == 1) {
			if (ToFilter.captionText.length() > 0) {

				// Every measure is roughly doubled: text size 64, a 668 by 842 card, a 640 photo
				// at (14, 14), and the baseline at 748.
				paint.setTextSize(64.0f);// 设置字体大小
				paint.setAntiAlias(true);

				PaintFlagsDrawFilter mSetfil = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG);
				Bitmap caption = BitmapFactory.decodeResource(getResources(),R.drawable.bg_photo);
				nBitmap = Bitmap.createBitmap(668, 842, Config.ARGB_8888);
				Bitmap subtitle = drawToBitmap(new BitmapDrawable(caption), 668,842);
				Canvas canvas = new Canvas(nBitmap);
				canvas.setDrawFilter(mSetfil);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(subtitle, 0, 0, null);// 绘制背景
				canvas.drawBitmap(drawToBitmap(new BitmapDrawable(canvasBitmap), 640, 640), 14, 14, null);
				float textWidth = paint.measureText(ToFilter.captionText);
				canvas.drawText(ToFilter.captionText, (668 - textWidth) / 2, 748, paint);


			}
			else
				nBitmap = drawToBitmap(new BitmapDrawable(canvasBitmap), 640,640);
			
		}
		// Null when camerakey is neither 0 nor 1.
		return nBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) { 
		// Reuses one paint across draws; its colour filter is rebuilt from the static matrix each
		// time, so changes to the matrix show on the next draw.
		Paint paint = filterPaint;
		shaderPaint = new Paint();
		// Draws that go to c land in canvasBitmap as well as on screen, giving renderWithCaption
		// its copy.
		Canvas c = new Canvas(canvasBitmap);

		c.save(Canvas.ALL_SAVE_FLAG);
		ColorMatrix m = new ColorMatrix();
		m.set(colorMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(m));
		// The colour-matrixed source is drawn both on screen and into canvasBitmap.
		canvas.drawBitmap(sourceBitmap, 0, 0, paint);
		c.drawBitmap(sourceBitmap, 0, 0, paint);
		// Built after canvasBitmap holds the matrixed image, so the shader samples the filtered
		// pixels.
		bitmapShader = new BitmapShader(canvasBitmap, TileMode.REPEAT,
				TileMode.MIRROR);
		// DARKEN keeps the darker of image and gradient in each channel, so white stops leave
		// pixels alone and dark stops pull the edges down.
		composeShader = new ComposeShader(bitmapShader, vignetteShader,
				PorterDuff.Mode.DARKEN);
		shaderPaint.setShader(composeShader);
		// Fills the image area with the composite shader, drawing the vignetted image over the
		// plain one.
		canvas.drawRect(0, 0, imageWidth, imageHeight, shaderPaint);// 绘制指定了画
																	// 笔的矩形
		c.drawRect(0, 0, imageWidth, imageHeight, shaderPaint);
		// Pairs with the save at the top, restoring c's state after the draws.
		c.restore();
		// The shader paint and composite shaders are rebuilt on every draw, so nothing from this
		// frame's shaders carries into the next.
		shaderPaint.reset();
		shaderPaint = null;
		composeShader = null;
		overlayShader = null;
		bitmapShader = null;
	}
}
