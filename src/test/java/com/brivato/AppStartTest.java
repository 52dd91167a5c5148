/*
 * Checks the start path that a user's tap on the app icon takes. The package's launch intent must
 * name SplashActivity. The splash must then start SelectModeActivity and finish, and the chooser
 * must show the photo entry. Screenshots need real pixels, which the native graphics mode
 * supplies.
 */
package com.brivato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric: launches the manifest's launcher activity with the stand-in
 * server behind it, lets the splash hand over to SelectModeActivity, saves a PNG of each screen
 * in target/screens and prints which screens opened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherHandsOverToSelectMode() throws Exception {
		StandIn.server();
		// The launch intent comes from the manifest's launcher filter, so a missing filter fails
		// at assertNotNull.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brivato");
		assertNotNull(launch);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		screenshot(splash);
		Intent next = null;
		// Up to 100 rounds of 50 ms. The started intent is taken once, and the loop keeps waiting
		// until the splash also finishes.
		for (int i = 0; i < 100 && (next == null || !splash.isFinishing()); i++) {
			Thread.sleep(50);
			if (next == null) next = shadowOf(splash).getNextStartedActivity();
		}
		// The idle runs any callbacks still posted on the main thread before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SelectModeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		Activity chooser = Robolectric.buildActivity(SelectModeActivity.class, next).setup().get();
		// The chooser is built from the splash's own intent, so any extras it carries are used.
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.takePhotoView).getVisibility());
		screenshot(chooser);
	}

	private static void screenshot(Activity activity) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The decor view's laid-out size sets the bitmap, so the activity must be set up before
		// this call.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// One file per activity class name, so a later run overwrites the previous screenshot.
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless; the quality argument of 100 has no effect on it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("opened: " + activity.getClass().getSimpleName() + " -> " + file);
	}
}
