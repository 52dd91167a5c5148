/*
 * Draws a bitmap clipped to a shape built from a list of path segments, with an optional yellow
 * outline. The shape's source coordinates are shifted by bounds[0] and bounds[1] and multiplied by
 * scale. It is filled opaque white in an offscreen layer, and the bitmap is drawn through the
 * view's matrix with SRC_IN, so only pixels inside the shape show. setBitmap, setMatrix and
 * setStroke change state and trigger redraws. Nothing is drawn until a bitmap is set.
 */
package com.brivato;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ShapeMaskView extends View {
	private Bitmap bitmap = null;
	/**
	 * Each entry is a float[] whose [0] gives the segment type. Type 1 is a quadratic curve with
	 * control point ([1],[2]) and end point ([3],[4]). Type 2 is an oval in the rectangle [1] to
	 * [4]. Any other type is a point at ([1],[2]). The list must hold at least one entry once a
	 * bitmap is set.
	 */
	private List points = new ArrayList();
	private boolean strokeEnabled = false;
	private int strokeWidth = 0;
	private float scale = 1;
	private RectF arcRect = new RectF();
	/**
	 * [0] and [1] are the origin subtracted from every coordinate. [2] and [3] are the width and
	 * height that, times scale, size the mask layer.
	 */
	private float[] bounds;
	private float ratio = 1f;
	private Canvas maskCanvas = null;
	private boolean offscreen = false;
	private PaintFlagsDrawFilter drawFilter = null;
	private PorterDuffXfermode xfermode = null;
	private Matrix matrix = new Matrix();
	private Path path = new Path();
	private Paint paint = new Paint();

	public ShapeMaskView(Context context, List points, float[] bounds,
			float scale) {
		super(context);
		this.points = points;
		this.bounds = bounds;
		this.scale = scale;
		maskCanvas = new Canvas();
		drawFilter = new PaintFlagsDrawFilter(0, Paint.LINEAR_TEXT_FLAG
				| Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}

	public final void setBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			this.bitmap = bitmap;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * An identity matrix is treated as null. The state changes only when the new matrix differs
	 * from the current one: a null against a non-identity current matrix, or a non-null unequal
	 * matrix. A null is stored as identity. offscreen and ratio are updated only together with a
	 * matrix change.
	 */
	public final void setMatrix(Matrix matrix, float ratio, boolean offscreen) {
		if ((matrix != null) && matrix.isIdentity()) {
			matrix.reset();
			matrix = null;
		}
		if (((matrix == null) && !this.matrix.isIdentity())
				|| ((matrix != null) && !this.matrix.equals(matrix))) {
			this.offscreen = offscreen;
			this.ratio = ratio;
			this.matrix.set(matrix);
			invalidate();
		}
	}

	public final void setStroke(boolean strokeEnabled, int strokeWidth) {
		this.strokeEnabled = strokeEnabled;
		this.strokeWidth = strokeWidth;
		invalidate();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			path.reset();
			paint.reset();
			canvas.save();

			// The path was just reset, so a type 1 first segment curves from (0,0). Example: with
			// bounds [10,20,...], scale 2 and a first entry {0, 15, 30}, the path starts at
			// (10,20).
			switch ((int) ((float[]) points.get(0))[0]) {
			case 1:
				path.quadTo((((float[]) points.get(0))[1] - bounds[0]) * scale,
						(((float[]) points.get(0))[2] - bounds[1]) * scale,
						(((float[]) points.get(0))[3] - bounds[0]) * scale,
						(((float[]) points.get(0))[4] - bounds[1]) * scale);
				break;
			case 2:
				arcRect.left = (((float[]) points.get(0))[1] - bounds[0])
						* scale;
				arcRect.top = (((float[]) points.get(0))[2] - bounds[1])
						* scale;
				arcRect.right = (((float[]) points.get(0))[3] - bounds[0])
						* scale;
				arcRect.bottom = (((float[]) points.get(0))[4] - bounds[1])
						* scale;
				// A 359-degree sweep gives an almost closed oval. arcTo first joins it with a line
				// from the current point.
				path.arcTo(arcRect, 0f, 359f);
				break;
			default:
				path
						.moveTo((((float[]) points.get(0))[1] - bounds[0])
								* scale,
								(((float[]) points.get(0))[2] - bounds[1])
										* scale);
				break;
			}
			for (int i = 1; i < points.size(); i++) {
				switch ((int) ((float[]) points.get(i))[0]) {
				case 1:
					path
							.quadTo(
									(((float[]) points.get(i))[1] - bounds[0])
											* scale,
									(((float[]) points.get(i))[2] - bounds[1])
											* scale,
									(((float[]) points.get(i))[3] - bounds[0])
											* scale,
									(((float[]) points.get(i))[4] - bounds[1])
											* scale);
					break;
				case 2:
					arcRect.left = (((float[]) points.get(i))[1] - bounds[0])
							* scale;
					arcRect.top = (((float[]) points.get(i))[2] - bounds[1])
							* scale;
					arcRect.right = (((float[]) points.get(i))[3] - bounds[0])
							* scale;
					arcRect.bottom = (((float[]) points.get(i))[4] - bounds[1])
							* scale;
					path.arcTo(arcRect, 0f, 359f);
					break;
				default:
					path.lineTo((((float[]) points.get(i))[1] - bounds[0])
							* scale,
							(((float[]) points.get(i))[2] - bounds[1]) * scale);
					break;
				}
			}
			path.close();
			paint.setAntiAlias(true);
			paint.setColor(0xFFFFFFFF);
			// The layer spans (0,0) to bounds[2]*scale by bounds[3]*scale. The white path drawn
			// into it is the mask that SRC_IN keeps the bitmap's pixels within.
			canvas.saveLayer(0, 0, bounds[2] * scale, bounds[3] * scale, paint,
					Canvas.ALL_SAVE_FLAG);
			canvas.drawPath(path, paint);
			canvas.setDrawFilter(drawFilter);
			paint.setXfermode(xfermode);
			if (offscreen) {
				maskCanvas.setDrawFilter(drawFilter);
				// The size is truncated to int and must be at least 1 by 1. A new bitmap is
				// allocated on every draw in this mode and recycled once drawn.
				Bitmap offscreenBitmap = Bitmap.createBitmap(
						(int) (bounds[2] * scale), (int) (bounds[3] * scale),
						Bitmap.Config.ARGB_8888);
				maskCanvas.setBitmap(offscreenBitmap);
				// In offscreen mode, the bitmap is first drawn through the matrix onto a plain
				// offscreen bitmap, and that result is composited at (0,0) with the mask paint.
				maskCanvas.drawBitmap(bitmap, matrix, null);
				canvas.drawBitmap(offscreenBitmap, 0, 0, paint);
				if ((offscreenBitmap != null) && !offscreenBitmap.isRecycled()) {
					offscreenBitmap.recycle();
					System.gc();
				}
			} else {
				canvas.drawBitmap(bitmap, matrix, paint);
			}
			paint.reset();
			// The outline is drawn after the paint is reset, so it has no transfer mode and
			// strokes the same path over the masked image.
			if (strokeEnabled) {
				paint.setAntiAlias(true);
				paint.setColor(Color.rgb(255, 255, 0));
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);
				canvas.drawPath(path, paint);
			}
			// This restore ends the layer opened by saveLayer, compositing the masked image onto
			// the canvas.
			canvas.restore();
		}
	}
}
