/*
 * Robolectric tests with tablet qualifiers set before each test, so the library reports
 * WINDOW_TAB_10 and opens the tablet screens. openTab() goes from the library through tab info to
 * TabletTablatureViewActivity, with the countdown off, and pumps PlaybackTest.runAndListen until
 * the rows are drawn and a sound font has a synth id. Popups are read from the newest PopupWindow.
 * The store tests run a StoreServer that the app is pointed at. They open TabletSongStoreActivity
 * from the library's shop button and pause or resume its controller around the screens it starts,
 * using helpers from SongStoreActivityTest. The server is stopped after each test.
 */
package com.elnomex.guitartabs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.PlaybackTest;
import com.elnomex.guitartabs.business.SoundEngine;
import com.elnomex.guitartabs.business.SoundFontManager;
import com.elnomex.guitartabs.storeserver.StoreServer;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.SimpleSHA1;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.SoundFont;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The tablet screens, run from the library on a 10-inch tablet (1280x800 dp): the tab screen with
 * its popups and playback, and the store with its details, account and credits screens against the
 * stand-in store server. Screens are saved to target/tablet-*.png.
 */
@RunWith(RobolectricTestRunner.class)
public class TabletTest {

	@Before
	public void tablet() {
		// The qualifiers must be set before any activity is built: a 1280x800 dp xlarge landscape
		// screen at mdpi, which the app maps to WINDOW_TAB_10 (asserted in openTab).
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-land-mdpi");
	}

	static void screenshot(Activity activity, String name) throws Exception {
		// Passes the activity's decor view on, so activities and popups are captured the same way.
		screenshot(activity.getWindow().getDecorView(), name);
	}

	/** Draws the view's window (an activity's or a popup's) into target/tablet-NAME.png. */
	static void screenshot(View view, String name) throws Exception {
		// Idling first lets pending layout and drawing finish before the capture.
		shadowOf(Looper.getMainLooper()).idle();
		// getRootView climbs to the root of the view's own window: the popup's root for popup
		// content, or the decor view for an activity.
		View decor = view.getRootView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/tablet-" + name + ".png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The tab screen openTab started last. */
	static ActivityController<?> tabScreen;

	/** Opens the library's tab at the row as tab info's play does, and waits until its rows are drawn and its sound font loaded. */
	static TabletTablatureViewActivity openTab(int row) throws Exception {
		TabBrowserActivity browser = TabBrowserActivityTest.start();
		// Fails early if the qualifiers did not take effect and a phone screen would be used.
		assertEquals(Constants.WINDOW_TAB_10, ((GuitarTabsApp) browser.getApplication()).getScreenResolution());
		// With the countdown off, play starts the game loop at once. commit() writes before the
		// tab screen reads the preference.
		browser.getSharedPreferences("GTAPrefFile", Context.MODE_PRIVATE).edit().putBoolean("isCountdownOn", false).commit();
		// The SoundFontManager singleton is static and keeps fonts from earlier tests. Resetting
		// it makes fontLoaded() depend only on this tab screen.
		SoundFontManager.getInstance().resetLoadedSoundFonts();
		shadowOf(browser.getListView()).performItemClick(row);
		TabSongInfoActivity info = Robolectric.buildActivity(TabSongInfoActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
		// Gives the info screen 300 ms of runAndListen to load before play is pressed.
		PlaybackTest.runAndListen(300);
		info.findViewById(R.id.toggle_play_button).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(TabletTablatureViewActivity.class.getName(), intent.getComponent().getClassName());
		// The controller is kept in tabScreen so a test can drive the later lifecycle steps, as
		// the playback test does before reopening.
		tabScreen = Robolectric.buildActivity(TabletTablatureViewActivity.class, intent).setup();
		TabletTablatureViewActivity tab = (TabletTablatureViewActivity) tabScreen.get();
		ViewGroup rows = (ViewGroup) tab.findViewById(R.id.tablatureContent);
		// At most 200 rounds of 50 ms, about 10 s. The wait ends once rows exist and a font is
		// loaded.
		for (int i = 0; i < 200 && (rows.getChildCount() == 0 || !fontLoaded()); i++) {
			PlaybackTest.runAndListen(50);
		}
		// A timeout fails here instead of later in playback.
		assertTrue(fontLoaded());
		return tab;
	}

	static boolean fontLoaded() {
		// A null list means no font has been loaded yet.
		if (SoundFontManager.getInstance().getLoadedSoundFonts() != null) {
			for (SoundFont font : SoundFontManager.getInstance().getLoadedSoundFonts()) {
				// A synth id above 0 marks a font the synthesizer has loaded. 0 or below counts as
				// not loaded.
				if (font.getSynthId() > 0) return true;
			}
		}
		return false;
	}

	/** The content of the popup window shown last. */
	static View popup() {
		// Each call returns the newest popup. A view fetched earlier keeps pointing at the popup
		// it came from, which is why the loop and settings code saves popup() into a local before
		// clicking inside it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The tags of the row blocks drawn: MS_n for row n's score, FR_n for its tablature. */
	static String blocks(TabletTablatureViewActivity tab) {
		ViewGroup rows = (ViewGroup) tab.findViewById(R.id.tablatureContent);
		StringBuilder tags = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each block's tag is appended, with null written as "null". One row of score and
			// tablature gives "MS_1 FR_1".
			tags.append(rows.getChildAt(i).getTag()).append(' ');
		}
		// trim removes the space left after the last tag.
		return tags.toString().trim();
	}

	@Test
	public void theToolbarPopupsSwitchTheTrackHideTheTablatureAndEditTheTabInfo() throws Exception {
		// Row 5 is Two Tracks, with Guitar, Bass and Drums tracks.
		TabletTablatureViewActivity tab = openTab(5); // Two Tracks
		View screen = tab.getWindow().getDecorView();
		tab.findViewById(R.id.tab_view_button_track).performClick();
		PlaybackTest.runAndListen(300);
		ViewGroup tracks = (ViewGroup) popup().findViewById(R.id.tracksList);
		screenshot(tracks, "tracks");
		// The tracks popup holds one child per track, three in all.
		assertEquals(3, tracks.getChildCount());
		assertEquals("Bass", text(tracks.getChildAt(1), R.id.track_text_name));
		// Clicking the Bass row sets trackSelected to 1 and updates both the title label and the
		// active-track label.
		tracks.getChildAt(1).performClick();
		PlaybackTest.runAndListen(300);
		assertEquals(1, ((GuitarTabsApp) tab.getApplication()).getTrackSelected());
		assertEquals("Bass", text(screen, R.id.tab_view_track_title));
		assertEquals("Bass", text(screen, R.id.tab_active_track));
		screenshot(tab, "bass");

		// One row of music shows a score block and a tablature block.
		assertEquals("MS_1 FR_1", blocks(tab));
		tab.findViewById(R.id.tab_view_button_settings).performClick();
		screenshot(popup(), "settings");
		// The tablature toggle in the settings popup removes the tablature block and leaves only
		// MS_1.
		popup().findViewById(R.id.settings_button_tablature).performClick();
		PlaybackTest.runAndListen(500);
		assertEquals("MS_1", blocks(tab));
		screenshot(tab, "score-only");

		tab.findViewById(R.id.tab_info_btn).performClick();
		PlaybackTest.runAndListen(300);
		assertEquals("Two Tracks", text(popup(), R.id.song_info_title_edit_text));
		screenshot(popup(), "info");
		((EditText) popup().findViewById(R.id.song_info_title_edit_text)).setText("Two Tracks Live");
		// Saving in the info popup updates the title on the tab screen without reopening it.
		popup().findViewById(R.id.btn_save).performClick();
		PlaybackTest.runAndListen(300);
		assertEquals("Two Tracks Live", text(screen, R.id.tab_title));
	}

	@Test
	public void theChordsPopupListsTheEffectsAndTheLoopPopupClearsTheLoop() throws Exception {
		TabletTablatureViewActivity tab = openTab(1); // Effects
		tab.findViewById(R.id.tab_view_button_chords).performClick();
		PlaybackTest.runAndListen(300);
		View chords = popup();
		// The list is the first child of the effectsListView container.
		ListView effects = (ListView) ((ViewGroup) chords.findViewById(R.id.effectsListView)).getChildAt(0);
		assertTrue(effects.getAdapter().getCount() > 0);
		View first = effects.getChildAt(0);
		String name = text(first, R.id.effect_text);
		// DOWN and then UP at the centre of the first row make a tap that the list reads from
		// touch events, so performClick is not used.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			effects.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, first.getWidth() / 2, first.getTop() + first.getHeight() / 2, 0));
		}
		PlaybackTest.runAndListen(100);
		screenshot(chords, "effect");
		// The tap swaps the popup to its summary page, titled with the tapped name in upper case.
		assertEquals(View.VISIBLE, chords.findViewById(R.id.effectSummaryPage).getVisibility());
		assertEquals(name.toUpperCase(), text(chords, R.id.effect_title_text));

		// The loop is a full-version feature: the first press shows the brackets around the
		// pointer's measure, the next opens the loop popup.
		((GuitarTabsApp) tab.getApplication()).setFullVersion(true);
		tab.findViewById(R.id.tab_view_button_loop).performClick();
		// The first press brackets the pointer's measure, which is measure 0 at the start, so the
		// loop starts and ends at 0.
		assertEquals(0, tab.playbackStartLoop());
		assertEquals(0, tab.playbackEndLoop());
		tab.findViewById(R.id.tab_view_button_loop).performClick();
		popup().findViewById(R.id.tab_loop_clear).performClick();
		// After clearing, the loop start reads -1, meaning no loop is set.
		assertEquals(-1, tab.playbackStartLoop());

		// The settings' colour list (also full version only) recolours the beat pointer. (Building
		// the settings popup crashed: it casts the images of its colour and fretboard rows to
		// ImageButton, and their shared row layouts had ImageViews.)
		tab.findViewById(R.id.tab_view_button_settings).performClick();
		// The settings popup view is kept in a local, because the clicks below switch pages inside
		// that same popup.
		View settings = popup();
		settings.findViewById(R.id.settings_button_beat_pointer).performClick();
		assertEquals("Beat Pointer", text(settings, R.id.finger_guide_title));
		((ViewGroup) settings.findViewById(R.id.beatPointerList)).getChildAt(4).performClick(); // Blue
		// The chosen colour is stored on the application object by name.
		assertEquals("blue", ((GuitarTabsApp) tab.getApplication()).getBeatPointerColor());
		// Picking a colour returns the popup to its main settings page.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings).getVisibility());
	}

	@Test
	public void playOnTabInfoOpensTheTabletTabWhichShowsItsRowsAndPlays() throws Exception {
		TabletTablatureViewActivity tab = openTab(3); // Simple Scale
		screenshot(tab, "tab");
		GuitarTabsApp app = (GuitarTabsApp) tab.getApplication();
		assertEquals("Simple Scale", text(tab.getWindow().getDecorView(), R.id.tab_title));
		// One row of four measures, drawn as a score block and a tablature block.
		assertEquals(2, ((ViewGroup) tab.findViewById(R.id.tablatureContent)).getChildCount());
		// With the metronome silent, any level runAndListen reports comes from the notes. Before
		// play it reports 0.
		SoundEngine.getInstance().setMetronomeVolume(0);
		assertEquals(0, PlaybackTest.runAndListen(200));

		// The starting x of the beat pointer is kept, so the test can check that it moves and that
		// rewind brings it back.
		int x = tab.getTablatureScrollView().getBeatPointerCoordinates().x;
		tab.findViewById(R.id.tab_view_button_play).performClick();
		assertTrue(app.getGameLoop().isRunning());
		// 2000 ms of playback must reach a level above 100.
		int peak = PlaybackTest.runAndListen(2000);
		assertTrue("peak " + peak, peak > 100);
		// the beat pointer follows the playback along the row
		assertTrue(tab.getTablatureScrollView().getBeatPointerCoordinates().x > x);
		tab.findViewById(R.id.tab_view_button_play).performClick();
		assertFalse(app.getGameLoop().isRunning());
		// With the countdown on, play returns at once: its ticks wait off the UI thread, then the loop starts.
		app.setCountdownOn(true);
		tab.findViewById(R.id.tab_view_button_play).performClick();
		assertFalse(app.getGameLoop().isRunning());
		// At 100 bpm a tick lasts 0.6 s, so three ticks take 1.8 s, which fits inside the 3000 ms
		// run.
		PlaybackTest.runAndListen(3000); // three ticks at 100 bpm
		assertTrue(app.getGameLoop().isRunning());
		// The second press stops playback, and rewind puts the pointer back at its starting x.
		tab.findViewById(R.id.tab_view_button_play).performClick();
		tab.findViewById(R.id.tab_view_button_rewind).performClick();
		assertEquals(x, tab.getTablatureScrollView().getBeatPointerCoordinates().x);

		tab.findViewById(R.id.tab_close_btn).performClick();
		assertTrue(tab.isFinishing());
		// finish() alone does not run the later lifecycle steps under Robolectric, so the
		// controller runs them before the tab is opened again.
		tabScreen.pause().stop().destroy();

		// A tab whose file was cut short cannot be read: its screen closes instead of crashing.
		File file = new File(tab.getFilesDir(), "simple-scale.gp5");
		// Keeping only the first 100 bytes leaves a file too short to parse.
		Files.write(file.toPath(), Arrays.copyOf(Files.readAllBytes(file.toPath()), 100));
		// Reset before reopening the same intent, as the phone test does.
		app.setPreviousTabID(-1);
		// Only create() runs, because the activity finishes inside onCreate.
		ActivityController<TabletTablatureViewActivity> broken = Robolectric.buildActivity(TabletTablatureViewActivity.class, tab.getIntent()).create();
		assertTrue(broken.get().isFinishing());
		broken.destroy(); // Android goes from onCreate straight to onDestroy when onCreate finishes
	}

	@Test
	public void theLibrarysEditModeOpensTheInfoPopoutAndASaveShowsInTheList() throws Exception {
		TabBrowserActivity browser = TabBrowserActivityTest.start();
		// On a tablet in edit mode, a row click starts TabletEditInfoPopoutDialog instead of tab
		// info.
		browser.findViewById(R.id.tab_browser_top_nav_btn_edit).performClick();
		shadowOf(browser.getListView()).performItemClick(3); // Simple Scale
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(TabletEditInfoPopoutDialog.class.getName(), intent.getComponent().getClassName());
		TabletEditInfoPopoutDialog popout = Robolectric.buildActivity(TabletEditInfoPopoutDialog.class, intent).setup().get();
		TabBrowserActivityTest.settle();
		((EditText) popout.findViewById(R.id.song_info_title_edit_text)).setText("Scale in C");
		popout.findViewById(R.id.btn_save).performClick();
		assertTrue(popout.isFinishing());
		// The library redraws its list from the result, so the new title shows at once.
		shadowOf(browser).receiveResult(intent, shadowOf(popout).getResultCode(), shadowOf(popout).getResultIntent());
		assertEquals(List.of("[E]", "Effects", "[S]", "Scale in C", "[T]", "Two Tracks"), TabBrowserActivityTest.rows(browser));
	}

	// ---------------------------------------- STORE ----------------------------------------

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by startServer() or by a test that starts its own server, and stopped after each test.
	 */
	StoreServer server;
	/** The store screen's controller, to pause and resume it around the screens it starts. */
	ActivityController<?> store;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** Starts a fresh stand-in store server and points the app at it. */
	void startServer() throws Exception {
		// pointAppHere() returns the server, so the start and the pointing happen in one chain.
		server = StoreServer.start(StoreServer.DATA, 0).pointAppHere();
	}

	/** Opens the store with the library's shop button. */
	TabletSongStoreActivity openStore() throws Exception {
		// A test that registers accounts starts the server before opening the store, so the store
		// only starts one when none is running.
		if (server == null) startServer();
		TabBrowserActivity browser = TabBrowserActivityTest.start();
		browser.findViewById(R.id.tab_browser_shop_btn).performClick();
		TabletSongStoreActivity activity = SongStoreActivityTest.follow(browser, TabletSongStoreActivity.class);
		// SongStoreActivityTest.follow leaves the controller it built in followed, and it is kept
		// here for pausing and resuming.
		store = SongStoreActivityTest.followed;
		return activity;
	}

	/** The store's grid, a row each: "[header]" or the titles of its songs, "left | right". */
	static String grid(ListView list) {
		List<String> rows = new ArrayList<String>();
		// getView builds a view for every adapter position, so rows off screen are included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Headers are plain TextView rows, while song rows hold a left block and possibly a
			// right one.
			if (row instanceof TextView) {
				rows.add("[" + ((TextView) row).getText() + "]");
			} else if (row.findViewById(R.id.left_song_block) != null) {
				// The right block is visible only when the row holds a second song, which gives
				// "Scale Runner | Second Nature".
				boolean two = row.findViewById(R.id.right_song_block).getVisibility() == View.VISIBLE;
				rows.add(text(row, R.id.song_title) + (two ? " | " + text(row, R.id.song_title_right) : ""));
			}
		}
		return rows.toString();
	}

	/** Starts the screen the store asked for, with the store paused behind it. */
	<T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
		// Pausing the store first matches a device, where the store goes through onPause when a
		// screen opens over it. Tests call store.resume() to see its refreshed state.
		store.pause();
		return SongStoreActivityTest.follow(from, cls);
	}

	@Test
	public void theShopButtonOpensTheTabletStoreWithTheServersCatalogueInEachSortOrder() throws Exception {
		TabletSongStoreActivity shop = openStore();
		screenshot(shop, "store");
		// The default view shows the catalogue as two rows of two songs with no headers.
		assertEquals("[Bend It Slowly | Scale Runner, Second Nature | Triplet Avenue]", grid(shop.getListView()));
		// The price label of the first row's right song.
		assertEquals("2 \u20a2", text(shop.getListView().getChildAt(0), R.id.btn_credit_right));
		// Sorting by title adds a header per initial letter, with one or two songs in each row.
		shop.findViewById(R.id.song_store_title_btn).performClick();
		assertEquals("[[B], Bend It Slowly, [G], Ghost Notes, [H], Harmonic Hour, [M], Morning Scales, [Q], Quiet Steps, "
				+ "[S], Scale Runner | Second Nature, [T], Triplet Avenue, [W], Waltz on Maple Street]", grid(shop.getListView()));
		shop.findViewById(R.id.song_store_artist_btn).performClick();
		assertTrue(grid(shop.getListView()), grid(shop.getListView()).startsWith("[[Band Two], Second Nature | Waltz on Maple Street, [FX Player]"));
		EditText search = (EditText) shop.findViewById(R.id.song_store_search_middle_edit_text);
		search.setText("lena");
		// The search runs on the keyboard's search action, not on the text change.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("[Ghost Notes | Quiet Steps]", grid(shop.getListView()));
	}

	@Test
	public void aSongsDetailsAddItToTheCartWhichTheCartButtonThenShows() throws Exception {
		TabletSongStoreActivity shop = openStore();
		// The right block of the first row is Scale Runner.
		shop.getListView().getChildAt(0).findViewById(R.id.right_song_block).performClick();
		TabletSongStoreDetailsVersion2Activity details = follow(shop, TabletSongStoreDetailsVersion2Activity.class);
		screenshot(details, "store-details");
		assertEquals("Scale Runner", SongStoreActivityTest.text(details, R.id.song_title));
		assertEquals("Test Artist", SongStoreActivityTest.text(details, R.id.song_artist));
		assertEquals("2", SongStoreActivityTest.text(details, R.id.btn_credit_val));
		// The credit button adds the song to the cart and switches to its pressed state.
		details.findViewById(R.id.song_info_btn_credit_unpressed).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.song_info_btn_credit_pressed).getVisibility());
		details.findViewById(R.id.tab_pop_out_close_btn).performClick();
		assertTrue(details.isFinishing());

		// Resuming makes the store refresh its cart count and the in-cart label of the row.
		store.resume();
		assertEquals(" 1 ", SongStoreActivityTest.text(shop, R.id.shopping_cart_num_items));
		assertEquals("In Cart", text(shop.getListView().getChildAt(0), R.id.btn_in_cart_right));
		shop.findViewById(R.id.shopping_cart_button).performClick();
		SongStoreActivityTest.settle();
		screenshot(shop, "store-cart");
		assertEquals(View.VISIBLE, shop.findViewById(R.id.shopping_cart_frame).getVisibility());
		TableLayout cart = (TableLayout) shop.findViewById(R.id.shop_cart_list_table);
		assertEquals("Scale Runner", text(cart, R.id.song_title));
		// The checkout label totals the cart: one song at 2.
		assertEquals("Check Out: 2 \u20a2", SongStoreActivityTest.text(shop, R.id.btn_check_out_mid));
	}

	@Test
	public void logInFromTheStoreShowsTheAccountInTheStore() throws Exception {
		// The server is started before the store so that accounts can be set up on it first. The
		// password is sent as its SHA1.
		startServer();
		assertTrue(SongStoreActivityTest.account("registerUser", "email", "ann@example.com", "password", SimpleSHA1.SHA1("secret")).isSuccess());
		// Unbinding the device means the store opens without a logged-in user.
		assertTrue(SongStoreActivityTest.account("unbindDevice", "email", "ann@example.com").isSuccess());
		TabletSongStoreActivity shop = openStore();
		// Points the app's server setting away from the running server before the login screen is
		// started.
		System.setProperty(StoreServer.SETTING, "http://127.0.0.1:1"); // offline, the screen opens and says so
		shop.findViewById(R.id.transferPurchasesButton).performClick();
		TabletLoginActivity forgot = follow(shop, TabletLoginActivity.class);
		assertTrue(SongStoreActivityTest.messages().contains("No internet connection. Please check your network and try again."));
		// Points the app back at the running server before the login steps.
		server.pointAppHere();
		forgot.findViewById(R.id.startAlreadyAUser).performClick();
		forgot.findViewById(R.id.forgotPassword).performClick();
		SongStoreActivityTest.tapScreen(forgot, R.id.login_screen); // crashed: the forgot screen has no user-name field
		forgot.findViewById(R.id.tab_pop_out_close_btn).performClick();
		shop.findViewById(R.id.transferPurchasesButton).performClick();
		TabletLoginActivity login = follow(shop, TabletLoginActivity.class);
		login.findViewById(R.id.startAlreadyAUser).performClick();
		SongStoreActivityTest.type(login, R.id.login_username, "ann@example.com");
		SongStoreActivityTest.type(login, R.id.login_password, "secret");
		SongStoreActivityTest.tapScreen(login, R.id.login_screen);
		login.findViewById(R.id.login_button).performClick();
		// Waits for the login reply, which brings the confirmation message and the logout view
		// with the user name.
		SongStoreActivityTest.settle();
		screenshot(login, "login");
		assertTrue(SongStoreActivityTest.messages().contains("This device is logged in."));
		assertEquals("ann@example.com", SongStoreActivityTest.text(login, R.id.logout_username));
		login.findViewById(R.id.tab_pop_out_close_btn).performClick();
		assertTrue(login.isFinishing());

		// Resuming the store makes it show the logged-in user in its login bar.
		store.resume();
		SongStoreActivityTest.settle();
		assertEquals("ann@example.com", SongStoreActivityTest.text(shop, R.id.loginBarUsername));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.loginBarUsername).getVisibility());
	}

	@Test
	public void buyingCreditsFromTheStoreIsRefusedInTheLiteAppAndHelpOpens() throws Exception {
		startServer();
		assertTrue(SongStoreActivityTest.account("registerUser", "email", "ann@example.com", "password", SimpleSHA1.SHA1("secret")).isSuccess());
		TabletSongStoreActivity shop = openStore();
		// The buy-more button starts the credits screen. Its first pack row reads 20, the credits
		// the account shows.
		shop.findViewById(R.id.buyMorebutton).performClick();
		TabletPurchaseCreditsActivity credits = follow(shop, TabletPurchaseCreditsActivity.class);
		screenshot(credits, "credits");
		ListView packs = credits.getListView();
		assertEquals(4, packs.getAdapter().getCount());
		assertEquals("20", text(packs.getChildAt(0), R.id.userCredits));
		// Choosing the fourth pack ends in a billing-unavailable message and leaves the server's
		// credits at 20.
		packs.getChildAt(3).performClick();
		SongStoreActivityTest.settle();
		assertEquals("Cannot purchase credits at the moment. In-app billing is unavailable.",
				SongStoreActivityTest.messages().get(SongStoreActivityTest.messages().size() - 1));
		assertEquals("20", SongStoreActivityTest.serverCredits());
		credits.findViewById(R.id.tab_pop_out_close_btn).performClick();
		assertTrue(credits.isFinishing());

		store.resume();
		shop.findViewById(R.id.tab_bottom_nav_help).performClick();
		follow(shop, HelpActivity.class);
		store.resume();
		// The bottom bar's song button returns to the library by finishing the store.
		shop.findViewById(R.id.tab_bottom_nav_song).performClick(); // back to the library
		assertTrue(shop.isFinishing());
	}

	@Test
	public void anOwnedSongWhoseTabChangedOnTheServerIsMarkedUpdatedInPurchased() throws Exception {
		// Works on a copy in a temporary folder, so the tab file can be changed without touching
		// StoreServer.DATA.
		File data = SongStoreActivityTest.copyData(folder.getRoot());
		server = StoreServer.start(data, 0).pointAppHere();
		assertTrue(SongStoreActivityTest.account("registerUser", "email", "ann@example.com", "password", SimpleSHA1.SHA1("secret")).isSuccess());
		TabletSongStoreActivity shop = openStore();
		View row = shop.getListView().getChildAt(0); // Bend It Slowly | Scale Runner
		// Both songs of the first row go into the cart and are checked out.
		row.findViewById(R.id.btn_control_grp).performClick();
		row.findViewById(R.id.btn_control_grp_right).performClick();
		shop.findViewById(R.id.shopping_cart_button).performClick();
		shop.findViewById(R.id.checkOutButton).performClick();
		SongStoreActivityTest.clickPositive();
		// The server's credits drop from 20 to 14, so the two songs cost 6 in all.
		assertEquals("14", SongStoreActivityTest.serverCredits());

		// the server's file of Bend It Slowly changes, as a second version of it would
		Path tabs = data.toPath().resolve("tabs");
		// Overwriting the server's file with another tab's content changes it, as a second version
		// would.
		Files.copy(tabs.resolve("harmonic-hour.gp5"), tabs.resolve("bend-it-slowly.gp5"), StandardCopyOption.REPLACE_EXISTING);
		// A fresh library start and store open fetch the catalogue again and see the changed file.
		shop = openStore();
		shop.findViewById(R.id.song_store_purchased_btn).performClick();
		SongStoreActivityTest.settle();
		row = shop.getListView().getChildAt(0);
		assertEquals("[Bend It Slowly | Scale Runner]", grid(shop.getListView()));
		// Only the changed song, in the left block, is marked as updated.
		assertEquals(View.VISIBLE, row.findViewById(R.id.left_song_block).findViewById(R.id.ownedSongUpdated).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.right_song_block).findViewById(R.id.ownedSongUpdated).getVisibility());
		// The message count before the click gives the index of the message it produces.
		int shown = SongStoreActivityTest.messages().size();
		row.findViewById(R.id.btn_control_grp).performClick(); // downloads it again, for nothing
		SongStoreActivityTest.settle();
		assertEquals("Download complete. The song is in your library.", SongStoreActivityTest.messages().get(shown));
		// Downloading the owned song again leaves the credits at 14.
		assertEquals("14", SongStoreActivityTest.serverCredits());
	}
}
