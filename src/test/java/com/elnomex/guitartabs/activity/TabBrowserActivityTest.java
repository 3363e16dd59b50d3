package com.elnomex.guitartabs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabBrowserActivityTest {

	/** The rows the list shows: "[group]" for a divider, the title for a tab. */
	static List<String> rows(TabBrowserActivity activity) {
		ListAdapter adapter = activity.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			rows.add(item instanceof TabBrowserListItemVo ? ((TabBrowserListItemVo) item).getSongTitle() : "[" + item + "]");
		}
		return rows;
	}

	static TabBrowserActivity start() {
		TabBrowserActivity activity = Robolectric.buildActivity(TabBrowserActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void firstStartSeedsAndListsTheSampleTabsGroupedByTitle() {
		TabBrowserActivity activity = start();

		assertEquals(List.of("[E]", "Effects", "[S]", "Simple Scale", "[T]", "Two Tracks"), rows(activity));
		for (String file : new String[] { "effects.gp3", "simple-scale.gp5", "two-tracks.gp4" }) {
			assertTrue(file, new File(activity.getFilesDir(), file).length() > 0);
		}
		SQLiteDbAdapter db = new SQLiteDbAdapter(activity).open();
		Cursor fonts = db.fetchAllSoundFonts();
		assertEquals(Constants.PreloadedSoundFontCount, fonts.getCount());
		fonts.close();
		db.close();

		GuitarTabsApp app = (GuitarTabsApp) activity.getApplication();
		assertEquals(3, app.getTabBrowserList().size());
		assertEquals(Constants.WINDOW_HVGA, app.getScreenResolution());
		// The detail line of a sample tab names its artist and genre.
		TextView detail = (TextView) activity.getListAdapter().getView(1, null, activity.getListView()).findViewById(R.id.secondLine);
		assertTrue(detail.getText().toString(), detail.getText().toString().contains("FX Player"));
	}
}
