/*
 * Opens the ad list against the local server and waits until its rows and banner images have
 * loaded. It then checks the rendered rows and banners and the link each one opens. With no active
 * network, a tap shows the net_error toast instead of starting anything.
 */
package com.brivato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdListTest {
	AdList ads;
	ViewGroup rows;

	/** Opens AdList and lets both passes finish (bounded). */
	@Before
	public void open() throws Exception {
		StandIn.server();
		ads = Robolectric.buildActivity(AdList.class).setup().get();
		rows = (ViewGroup) ads.findViewById(R.id.adListLayout);
		// Up to 200 rounds of 25 ms, about 5 s, until six children and two images exist. The loop
		// stops silently at the limit, so the assertions report a short load.
		for (int i = 0; i < 200 && (rows.getChildCount() < 6 || ads.images.size() < 2); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void loadsRowsAndBanners() {
		assertFalse(ads.progressDialog.isShowing());
		// Child 5 is the sixth view in the layout; the test expects it to be the second ad's row.
		View row = rows.getChildAt(5);
		assertEquals("Ad two", ((TextView) row.findViewById(R.id.adTitle)).getText().toString());
		assertEquals("The second advertised app", ((TextView) row.findViewById(R.id.adDescription)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.adIcon)).getDrawable());
		assertNotNull(ads.imageView1.getDrawable());
		assertNotNull(ads.imageView2.getDrawable());
		// Only two images load, so the third banner stays empty.
		assertNull(ads.imageView3.getDrawable());
	}

	@Test
	public void tapOpensTheLinkWhenOnline() {
		rows.getChildAt(5).performClick();
		Intent view = shadowOf(ads).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/app2", view.getDataString());
		ads.imageView1.performClick();
		assertEquals("http://example.com/app1", shadowOf(ads).getNextStartedActivity().getDataString());
		// "connectivity" is Context.CONNECTIVITY_SERVICE; a null active network makes the app
		// treat the device as offline.
		shadowOf((ConnectivityManager) ads.getSystemService("connectivity")).setActiveNetworkInfo(null);
		ads.imageView2.performClick();
		// Offline, the tap starts no activity and only shows the toast.
		assertNull(shadowOf(ads).getNextStartedActivity());
		assertEquals(ads.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
	}
}
