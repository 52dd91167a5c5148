package com.brivato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.brivato.config.SettingsStore;
import com.brivato.db.DbHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	static List<String> names(FriendsActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listViewFriend);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add((String) ((Map) list.getAdapter().getItem(i)).get("friend_name"));
		return names;
	}

	@Test
	public void tabsSearchAndPick() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SplashActivity.preferences = PreferenceManager.getDefaultSharedPreferences(app);
		SplashActivity.settings = new SettingsStore(app);
		SplashActivity.preferences.edit().putString("SINA_ACCESS_TOKEN", "tk").commit();
		SendActivity.platform = "sina";
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		DbHelper db = new DbHelper(app);
		db.open();
		Object[][] rows = { { "ann", 0, "tk" }, { "O'Neil", 2, "tk" }, { "bob", 5, "tk" }, { "zed", 9, "other" } };
		for (int i = 0; i < rows.length; i++) {
			ContentValues v = new ContentValues();
			v.put("type", "sina");
			v.put("friend_name", (String) rows[i][0]);
			v.put("at", (Integer) rows[i][1]);
			v.put("token", (String) rows[i][2]);
			v.put("add_time", i);
			v.put("profile_image", png.toByteArray());
			db.insert(v);
		}
		db.close();
		FriendsActivity a = Robolectric.buildActivity(FriendsActivity.class).setup().get();
		assertEquals("[bob, O'Neil]", names(a).toString());
		a.findViewById(R.id.btnFriend).performClick();
		assertEquals("[ann, O'Neil, bob]", names(a).toString());
		a.searchText.setText("O'N");
		assertEquals("[O'Neil]", names(a).toString());
		a.findViewById(R.id.btnCancelSearch).performClick();
		assertEquals(3, names(a).size());
		a.findViewById(R.id.btnCurrentFriend).performClick();
		assertEquals("[bob, O'Neil]", names(a).toString());
		ListView list = (ListView) a.findViewById(R.id.listViewFriend);
		list.performItemClick(null, 1, 1);
		assertEquals("O'Neil", FriendsActivity.selectedFriend);
		assertTrue(a.isFinishing());
		assertEquals(1, ShareSendTest.rows(db, "at=3 and friend_name='O''Neil'"));
	}
}
