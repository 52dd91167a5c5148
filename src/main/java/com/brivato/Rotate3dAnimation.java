/*
 * Turns a view about its vertical axis through a given centre, from 90 degrees to 0, so the view
 * swings round to face the viewer. Each frame, a Camera rotates by the interpolated angle and
 * writes the result into the transformation's matrix. The matrix is then shifted so that the
 * centre point is the pivot. The camera is created in initialize, which must run before any frame
 * is applied.
 */
package com.brivato;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3dAnimation extends Animation {
	private final float startDegrees;
	private final float endDegrees;
	private final float centerX;
	private final float centerY;
	private final float depth;
	private final boolean reverse;
	private Camera camera;

	public Rotate3dAnimation(float centerX, float centerY) {
		startDegrees = 90;
		endDegrees = 0;
		this.centerX = centerX;
		this.centerY = centerY;
		depth = 0;
		reverse = false;
	}

	@Override
	public final void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected final void applyTransformation(float t, Transformation transform) {
		// Example: at t = 0.5 the angle is 90 + (0 - 90) * 0.5 = 45 degrees.
		final float degrees = startDegrees + ((endDegrees - startDegrees) * t);
		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;
		final Matrix matrix = transform.getMatrix();
		camera.save();
		if (reverse) {
			// This constructor sets depth to 0, so both branches translate by zero on z.
			camera.translate(0, 0, depth * t);
		} else {
			camera.translate(0, 0, depth * (1.0f - t));
		}
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the centre to the origin before the rotation and back afterwards makes the view
		// turn about (centerX, centerY) rather than its top-left corner.
		matrix.preTranslate((-centerX), (-centerY));
		matrix.postTranslate(centerX, centerY);
	}
}
