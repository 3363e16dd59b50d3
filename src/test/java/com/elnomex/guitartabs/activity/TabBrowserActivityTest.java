/*
 * Robolectric tests of the tab library screen, TabBrowserActivity. start() builds the activity and
 * drains the main looper, so the first-start seeding of sample tabs, their files and sound fonts
 * is in place before anything is read. startWithOneMoreTab() adds a row through SQLiteDbAdapter
 * between two starts. rows() and groups() flatten the list adapter into strings that the tests
 * compare after sorting, searching, editing through the info and edit screens, or deleting.
 * settle() and rows() are also used by the other screen tests.
 */
package com.elnomex.guitartabs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric gives every test fresh application data, so the first start() in a test is the one
 * that seeds the library.
 */
@RunWith(RobolectricTestRunner.class)
public class TabBrowserActivityTest {

	/** The rows the list shows: "[group]" for a divider, the title for a tab. */
	public static List<String> rows(TabBrowserActivity activity) {
		// The adapter holds two kinds of items: a TabBrowserListItemVo for each tab, and another
		// object for each group divider, whose toString is the group label.
		ListAdapter adapter = activity.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// For example, a divider labelled E becomes "[E]", and the Simple Scale tab becomes
			// "Simple Scale".
			rows.add(item instanceof TabBrowserListItemVo ? ((TabBrowserListItemVo) item).getSongTitle() : "[" + item + "]");
		}
		return rows;
	}

	/** The groups the list shows, each with its titles in list order. */
	static Map<String, List<String>> groups(TabBrowserActivity activity) {
		// A LinkedHashMap keeps the groups in list order, and the toString comparisons in the sort
		// test depend on that order.
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		List<String> current = null;
		for (String row : rows(activity)) {
			if (row.startsWith("[")) {
				// Strips the brackets, so "[S]" becomes "S", and makes a new list the target for
				// the titles that follow.
				groups.put(row.substring(1, row.length() - 1), current = new ArrayList<String>());
			} else {
				// Assumes the list opens with a divider, because current stays null until the
				// first one is seen.
				current.add(row);
			}
		}
		return groups;
	}

	/** Runs the main looper until background tasks (AsyncTask) have posted their results. */
	public static void settle() throws InterruptedException {
		// Ten rounds of idle plus a 50 ms sleep give background threads about half a second to
		// post their results. The last idle runs whatever they posted during the final sleep.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the library after its first start, with one more tab than the samples. */
	static TabBrowserActivity startWithOneMoreTab() {
		// The first start creates and seeds the database, so the extra row joins the three samples
		// instead of an empty library.
		TabBrowserActivity first = start();
		SQLiteDbAdapter db = new SQLiteDbAdapter(first).open();
		// A difficulty word, as some tabs hold, must not break the detail lines.
		db.createTab("Another Scale", "Test Artist", "beginner", "42", "Another ScaleTest ArtistbeginnerRock",
				"another.gp5", "gp5", "2", "0", "", null, "1", "Guitar", 0);
		// The connection is closed before the second start, which opens the database again and
		// lists four tabs with no sample repeated.
		db.close();
		return start();
	}

	public static TabBrowserActivity start() {
		// setup() takes the activity through create, start and resume. The idle after it runs the
		// work those steps posted, such as filling the list.
		TabBrowserActivity activity = Robolectric.buildActivity(TabBrowserActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void firstStartSeedsAndListsTheSampleTabsGroupedByTitle() {
		TabBrowserActivity activity = start();

		// Sorting by title gives one divider per initial letter, each followed by its titles.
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
		// The application object also keeps the listed tabs in memory, and there are three after
		// the first start.
		assertEquals(3, app.getTabBrowserList().size());
		assertEquals(Constants.WINDOW_HVGA, app.getScreenResolution());
		// The detail line of a sample tab names its artist and genre.
		TextView detail = (TextView) activity.getListAdapter().getView(1, null, activity.getListView()).findViewById(R.id.secondLine);
		assertTrue(detail.getText().toString(), detail.getText().toString().contains("FX Player"));
	}

	@Test
	public void eachSortOrderGroupsTheListAsItsNameSays() {
		TabBrowserActivity activity = startWithOneMoreTab();
		Spinner sorter = (Spinner) activity.findViewById(R.id.tab_browse_by);
		// Spinner position 0 groups the tabs by the first letter of the title.
		assertEquals("{A=[Another Scale], E=[Effects], S=[Simple Scale], T=[Two Tracks]}", groups(activity).toString());
		// Position 1 groups by artist. Titles inside a group are not re-sorted: Simple Scale stays
		// ahead of Another Scale.
		sorter.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{Band Two=[Two Tracks], FX Player=[Effects], Test Artist=[Simple Scale, Another Scale]}", groups(activity).toString());
		sorter.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Position 2 groups by difficulty in the order Beginner, Intermediate, Advanced. The
		// lower-case "beginner" of the added tab forms a separate group after those three.
		assertEquals("{Beginner=[Simple Scale], Intermediate=[Two Tracks], Advanced=[Effects], beginner=[Another Scale]}", groups(activity).toString());
		sorter.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{Guitar Exercises=[Simple Scale], Instrumental=[Effects], Rock=[Two Tracks, Another Scale]}", groups(activity).toString());
		// The chosen spinner position is stored on the application object as arrangeBy.
		assertEquals(3, ((GuitarTabsApp) activity.getApplication()).getArrangeBy());
	}

	@Test
	public void searchFindsTabsByTitleAndArtistAndAnEmptySearchRestoresTheList() {
		TabBrowserActivity activity = startWithOneMoreTab();
		EditText search = (EditText) activity.findViewById(R.id.tab_browser_search_middle_edit_text);
		// Filtering follows setText with no looper idle. A search result lists the matching tabs
		// without dividers.
		search.setText("Scale");
		assertEquals(List.of("Another Scale", "Simple Scale"), rows(activity));
		// A partial artist name matches as well, so "FX Play" finds Effects by its artist.
		search.setText("FX Play");
		assertEquals(List.of("Effects"), rows(activity));
		activity.findViewById(R.id.tab_browser_search_left_button).performClick();
		assertEquals("", ((GuitarTabsApp) activity.getApplication()).getSearchValue());
		// After the left button clears the search, there are eight rows: four dividers and four
		// tabs.
		assertEquals(8, rows(activity).size());
	}

	@Test
	public void tabInfoShowsTheTabAndAnEditShowsThereAndInTheList() throws Exception {
		TabBrowserActivity browser = start();
		// performItemClick only records the intent. The test builds each following screen itself
		// from the intent the previous one asked for.
		shadowOf(browser.getListView()).performItemClick(3); // Simple Scale
		Intent infoIntent = shadowOf(browser).getNextStartedActivity();
		TabSongInfoActivity info = Robolectric.buildActivity(TabSongInfoActivity.class, infoIntent).setup().get();
		settle();
		assertEquals("Simple Scale", ((TextView) info.findViewById(R.id.song_title)).getText().toString());
		assertEquals("Test Artist", ((TextView) info.findViewById(R.id.song_artist)).getText().toString());
		assertEquals("Guitar Exercises", ((TextView) info.findViewById(R.id.song_genre)).getText().toString());

		info.findViewById(R.id.btn_edit).performClick();
		Intent editIntent = shadowOf(info).getNextStartedActivity();
		SongInfoActivity edit = Robolectric.buildActivity(SongInfoActivity.class, editIntent).setup().get();
		settle();
		((EditText) edit.findViewById(R.id.song_info_title_edit_text)).setText("Scale in C");
		edit.findViewById(R.id.btn_save).performClick();
		assertTrue(edit.isFinishing());
		// Hands the edit screen's result to the info screen as onActivityResult, which then
		// reloads the tab details.
		shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		settle();
		assertEquals("Scale in C", ((TextView) info.findViewById(R.id.song_title)).getText().toString());

		info.findViewById(R.id.btn_back).performClick();
		// The library rebuilds its list when it receives the result, with no looper idle needed
		// before reading it.
		shadowOf(browser).receiveResult(infoIntent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertEquals(List.of("[E]", "Effects", "[S]", "Scale in C", "[T]", "Two Tracks"), rows(browser));
	}

	@Test
	public void aDeletedTabLeavesTheListTheDatabaseAndTheDisk() {
		TabBrowserActivity activity = start();
		File file = new File(activity.getFilesDir(), "effects.gp3");
		// Edit mode puts a delete button on each tab row.
		activity.findViewById(R.id.tab_browser_top_nav_btn_edit).performClick();
		// getView builds a fresh row for position 1 (Effects), and its delete button opens a
		// confirmation dialog.
		activity.getListAdapter().getView(1, null, activity.getListView()).findViewById(R.id.tab_browser_list_item_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("[S]", "Simple Scale", "[T]", "Two Tracks"), rows(activity));
		assertTrue(!file.exists());
		SQLiteDbAdapter db = new SQLiteDbAdapter(activity).open();
		// The Effects row can still be found by title after the delete, and the assertions below
		// pin its column at index 8 to "1".
		Cursor row = db.searchTabsByTitle("Effects");
		assertTrue(row.moveToFirst());
		assertEquals("1", row.getString(8));
		row.close();
		db.close();
	}
}
