/*
 * Loads the app list from the back end on a worker thread and builds rows and banners from it.
 * onCreate shows a progress dialog and starts this object as a Runnable. The first run fills five
 * parallel lists, one entry per ad at the same index, and sends message 0 to AdListHandler. A
 * later run of the same object loads the icons and banners and sends 1 and then 2. Rows and banner
 * views carry an ad index as their tag, which AdClickListener reads to pick the link.
 */
package com.brivato;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivato.net.ApiClient;
import com.brivato.uncaughtexception.CrashHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list of apps from the back end: rows with icon, title and description, and up to four
 * banners. A tap opens the link (AdClickListener).
 */
public class AdList extends Activity implements Runnable {
	ProgressDialog progressDialog;
	/**
	 * titles, descriptions, linkUrls, iconUrls and bannerUrls get one entry each per ad in the
	 * same pass, so an index names the same ad in all of them; icons follows iconUrls order.
	 */
	ArrayList titles = new ArrayList();
	ArrayList descriptions = new ArrayList();
	ArrayList icons = new ArrayList();
	ArrayList images = new ArrayList();
	ArrayList linkUrls = new ArrayList();
	private ArrayList iconUrls = new ArrayList();
	private ArrayList bannerUrls = new ArrayList();
	ImageView imageView1;
	ImageView imageView2;
	ImageView imageView3;
	ImageView imageView4;
	Intent viewIntent;
	private LinearLayout listLayout;
	/**
	 * Set on the first run, so any later run of this Runnable takes the image-loading branch
	 * instead of fetching the list again.
	 */
	private boolean listLoaded = false;
	private Handler handler = new AdListHandler(this);
	private View.OnClickListener clickListener = new AdClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad_list);
		CrashHandler.activities.add(this);
		listLayout = (LinearLayout) findViewById(R.id.adListLayout);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);
		progressDialog = ProgressDialog.show(this, null, getString(R.string.ad_loading));
		new Thread(this).start();
	}

	final void setItemClickListeners() {
		imageView1.setOnClickListener(clickListener);
		imageView2.setOnClickListener(clickListener);
		imageView3.setOnClickListener(clickListener);
		imageView4.setOnClickListener(clickListener);
	}

	/**
	 * Tags each banner view with the index of its ad's link.
	 */
	final void initList() {
		ImageView[] views = { imageView1, imageView2, imageView3, imageView4 };
		int n = 0;
		// Only non-empty banner URLs count, in the same order run() loads images, so views[n] is
		// tagged with the ad whose banner is images[n]; for banners "", "/b1", "x", "", "/b2" the
		// tags are 1, 2 and 4.
		for (int i = 0; i < bannerUrls.size() && n < 4; i++) {
			if (((String) bannerUrls.get(i)).length() > 0)
				views[n++].setTag(i);
		}
	}

	final void addItem(Bitmap icon, String title, String description, int index) {
		View item = getLayoutInflater().inflate(R.layout.ad_item, listLayout, false);
		((ImageView) item.findViewById(R.id.adIcon)).setImageBitmap(icon);
		((TextView) item.findViewById(R.id.adTitle)).setText(title);
		((TextView) item.findViewById(R.id.adDescription)).setText(description);
		item.setTag(index);
		item.setOnClickListener(clickListener);
		listLayout.addView(item);
	}

	private static String address(String url) {
		// Paths starting with "/" get the server base prepended, so "/a.png" becomes server() +
		// "/a.png"; other strings, including empty ones, come back unchanged.
		return url.startsWith("/") ? AppKeys.server() + url : url;
	}

	private static Bitmap loadBitmap(String url) {
		byte[] bytes = GeometryUtil.loadBytes(url);
		// A null download gives a null Bitmap; the caller still adds it, which keeps icons aligned
		// with iconUrls.
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * First pass: the list from the back end, then 0. Second pass: the icons (1) and the
	 * banners (2).
	 */
	public void run() {
		if (!listLoaded) {
			listLoaded = true;
			try {
				JSONArray ads = new JSONObject(ApiClient.get("ads")).getJSONArray("ads");
				for (int i = 0; i < ads.length(); i++) {
					JSONObject ad = ads.getJSONObject(i);
					titles.add(ad.optString("title"));
					descriptions.add(ad.optString("description"));
					linkUrls.add(address(ad.optString("link")));
					iconUrls.add(address(ad.optString("icon")));
					bannerUrls.add(address(ad.optString("banner")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent even when the request or parsing failed, so the handler gets control with
			// whatever ads were added before the error.
			handler.sendEmptyMessage(0);
		} else {
			for (int i = 0; i < iconUrls.size(); i++)
				icons.add(loadBitmap((String) iconUrls.get(i)));
			// Message 1 goes out before any banner download starts.
			handler.sendEmptyMessage(1);
			for (int i = 0; i < bannerUrls.size() && images.size() < 4; i++) {
				if (((String) bannerUrls.get(i)).length() > 0)
					images.add(loadBitmap((String) bannerUrls.get(i)));
			}
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens SelectModeActivity and finishes this screen; the key event is still passed on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, SelectModeActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
