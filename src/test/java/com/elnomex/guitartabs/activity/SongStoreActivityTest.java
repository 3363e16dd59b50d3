/*
 * Robolectric tests that drive SongStoreActivity and the screens it starts, against a StoreServer
 * that @Before starts for each test and @After stops. The screens are opened, tapped and typed
 * into the way a user would. The static helpers settle the main looper, follow each started intent
 * into a new controller, and read list rows and alert messages back as strings for assertions.
 * account() and serverCredits() call the server directly over HTTP to set up or check account
 * state outside the UI. The fields storeController and followed hold the controllers so that a
 * test can pause and resume screens the way Android would.
 */
package com.elnomex.guitartabs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.billing.GetUserCredits;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.storeserver.StoreServer;
import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.SimpleSHA1;
import com.elnomex.guitartabs.util.UserAccountXmlHandler;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.SongStoreListItemVo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.parsers.SAXParserFactory;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone store's jobs run through its screens as a user would, against the stand-in store
 * server (stubs/server): browse, page, search, details, account, check-out and buying credits.
 */
@RunWith(RobolectricTestRunner.class)
public class SongStoreActivityTest {
	/**
	 * Base that account() joins the endpoint name onto, for example ACCOUNT + "getDetails".
	 */
	static final String ACCOUNT = "https://webservices.tabsvendor.example/guitartab/userAccount/";
	/**
	 * The rows() string for the default sort by title. Each bracketed letter is a section header,
	 * followed by the titles in that section, so the nine songs sit under eight headers.
	 */
	static final String BY_TITLE = "[[B], Bend It Slowly, [G], Ghost Notes, [H], Harmonic Hour, [M], Morning Scales, [Q], Quiet Steps, "
			+ "[S], Scale Runner, Second Nature, [T], Triplet Avenue, [W], Waltz on Maple Street]";

	/**
	 * Gives each test a fresh directory that JUnit deletes afterwards, so copyData can write into
	 * it without touching StoreServer.DATA.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	StoreServer server;
	/**
	 * Set by openStore. buyInCart pauses it when the cart opens, and the check-out test resumes it
	 * to return to the store.
	 */
	ActivityController<SongStoreActivity> storeController;
	/** The screen follow started last. */
	static ActivityController<?> followed;

	/**
	 * Runs before every test, so each test starts with a server reading the shared data folder,
	 * and pointAppHere has run before any activity is built.
	 */
	@Before
	public void startServer() throws Exception {
		server = StoreServer.start(StoreServer.DATA, 0).pointAppHere();
	}

	@After
	public void stopServer() {
		// Runs even when a test fails, so the next test's @Before can start its own server.
		server.stop();
	}

	/** Opens the store and waits for its lists. */
	SongStoreActivity openStore() throws Exception {
		// setup() drives the activity through create, start and resume. The list's background
		// loads only finish posting during settle().
		storeController = Robolectric.buildActivity(SongStoreActivity.class).setup();
		settle();
		return storeController.get();
	}

	/** Runs the main looper until the background tasks have posted their results. */
	static void settle() throws InterruptedException {
		// Twenty rounds of idling plus a 40 ms sleep each add up to at least 800 ms. Idling runs
		// whatever the background threads have posted, and the sleep gives them time to post more.
		// Work that takes longer than this would leave the screen in its old state when the
		// assertions run.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
	}

	/** Starts the screen the activity asked for, as Android would, and waits for its tasks. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
		// Takes the oldest started intent that has not yet been read from the caller's shadow, so
		// each call to follow matches exactly one startActivity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// Makes getCallingActivity() in the new screen return the caller, as it would after
		// startActivityForResult.
		shadowOf(controller.get()).setCallingActivity(from.getComponentName());
		// Recorded before setup so that a test can later pause or resume this screen through
		// followed, as the register test does with the cart.
		followed = controller;
		T activity = controller.setup().get();
		settle();
		return activity;
	}

	/** The rows the list shows: "[header]" for a group header, the title for a song. */
	static String rows(ListAdapter adapter) {
		// Builds one string per adapter item, in adapter order. A header item with section title B
		// becomes "[B]", and List.toString joins the entries as "[[B], Bend It Slowly, …]". An
		// empty adapter gives "[]".
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			SongStoreListItemVo item = (SongStoreListItemVo) adapter.getItem(i);
			rows.add(item.isSectionHeader() ? "[" + item.getSectionTitle() + "]" : item.getTitle());
		}
		return rows.toString();
	}

	/** Scrolls the list to the song and returns its row on the screen. */
	static View row(ListView list, String title) {
		// Searches the adapter, not the views, because rows that are off screen have no view yet.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((SongStoreListItemVo) list.getAdapter().getItem(i)).getTitle())) {
				// Scrolling to the item and idling lets the ListView lay out its row. The child
				// index is relative to the first visible position, so item 12 with position 10 at
				// the top is child 2.
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		// Reached when no item's title equals the given title.
		throw new AssertionError(title + " is not listed");
	}

	/**
	 * Reads the current text of a TextView by id, as the screen shows it.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events, editor action or focus change. Tests call
	 * tapScreen afterwards where the screen only re-checks its fields on that tap.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A tap on an empty part of the screen (the title bar), as a user does to hide the keyboard. */
	static void tapScreen(Activity activity, int rootId) {
		// Sends a down event and then an up event at time 0, at half the root's width and 4 pixels
		// from its top, with no meta keys.
		View root = activity.findViewById(rootId);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, root.getWidth() / 2, 4, 0));
		}
	}

	/** The messages of the alert dialogs shown so far. */
	static List<String> messages() {
		// ShadowDialog keeps every dialog shown during the test, in order, so index 0 is the first
		// alert and the last index is the newest one.
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is a subclass of AlertDialog, so it has to be excluded explicitly to
			// keep busy indicators out of the list.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				// String.valueOf turns a dialog that has no message into the text "null".
				messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			}
		}
		return messages;
	}

	static void clickPositive() throws Exception {
		// Clicks the newest alert's positive button, then settles, because the click may start
		// background work such as a download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	static void screenshot(Activity activity, String name) throws Exception {
		// Draws the laid-out decor view into an ARGB_8888 bitmap of the same size.
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The target directory must already exist, or FileOutputStream throws. The quality value
		// 100 has no effect on lossless PNG output.
		try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static String udid() {
		// The device id that account() sends as bindingKey and serverCredits() passes to
		// GetUserCredits.
		return ((GuitarTabsApp) RuntimeEnvironment.getApplication()).getUniqueDeviceId();
	}

	/** Calls an account service of the server for this device, as the app does. */
	static UserAccountXmlHandler account(String endpoint, String... params) throws Exception {
		// bindingKey is put first, so a later "bindingKey" pair in params replaces it. The last
		// test uses this to register an account for another device.
		Map<String, String> map = new HashMap<String, String>();
		map.put("bindingKey", udid());
		// params alternates names and values, so "email", "x" adds email=x. An odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		UserAccountXmlHandler handler = new UserAccountXmlHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// The server's XML reply is parsed into the handler. Callers then read fields such as
		// isSuccess() or getAccountId() from it.
		factory.newSAXParser().parse(ApiConnectionUtil.getHttpResponseAsInputSource(ACCOUNT + endpoint, "GET", map), handler);
		return handler;
	}

	static String serverCredits() throws Exception {
		// get() blocks until the task's result is ready, so the returned value is the server's
		// current balance as a string.
		return new GetUserCredits((GuitarTabsApp) RuntimeEnvironment.getApplication()).execute(udid()).get();
	}

	/** Copies the server's data folder into the folder, so that a test can change it there. */
	static File copyData(File folder) throws Exception {
		// Files.walk visits the data root first, so directories are always created before the
		// files beneath them. The try block closes the walk's stream.
		try (Stream<Path> files = Files.walk(StoreServer.DATA.toPath())) {
			for (Path from : (Iterable<Path>) files::iterator) {
				// The path relative to StoreServer.DATA is re-resolved under the folder as a
				// String, so a file data/x lands at folder/x.
				Path to = folder.toPath().resolve(StoreServer.DATA.toPath().relativize(from).toString());
				// Files.copy without REPLACE_EXISTING throws if the target file already exists,
				// which is why this relies on a fresh folder.
				if (Files.isDirectory(from)) Files.createDirectories(to);
				else Files.copy(from, to);
			}
		}
		return folder;
	}

	/** Adds the song to the cart with its price button and opens the cart. */
	ShoppingCartActivity buyInCart(SongStoreActivity store, String title) throws Exception {
		// The price container in the song's row adds the song to the cart. The cart button then
		// starts ShoppingCartActivity.
		row(store.getListView(), title).findViewById(R.id.creditInCartContainer).performClick();
		store.findViewById(R.id.shopping_cart_button).performClick();
		// Pausing the store mirrors what Android does when the cart opens. The check-out test
		// later resumes it through storeController.
		storeController.pause();
		return follow(store, ShoppingCartActivity.class);
	}

	@Test
	public void browseShowsTheCatalogueInEachSectionAndSortOrder() throws Exception {
		SongStoreActivity store = openStore();
		screenshot(store, "store");
		// Checks the default sort by title before any sort button is tapped.
		assertEquals(BY_TITLE, rows(store.getListAdapter()));
		View row = row(store.getListView(), "Scale Runner");
		assertEquals("Test Artist", ((TextView) row.findViewById(R.id.songArtist)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.creditPrice)).getText().toString());

		// Each sort button regroups the same nine songs under new headers: artists, difficulty
		// levels or genres.
		store.findViewById(R.id.song_store_artist_sort).performClick();
		assertEquals("[[Band Two], Second Nature, Waltz on Maple Street, [FX Player], Bend It Slowly, Harmonic Hour, [Lena Frets], "
				+ "Ghost Notes, Quiet Steps, [Test Artist], Morning Scales, Scale Runner, [The Night Shift], Triplet Avenue]", rows(store.getListAdapter()));
		store.findViewById(R.id.song_store_difficulty_sort).performClick();
		assertTrue(rows(store.getListAdapter()).startsWith("[[Beginner], Morning Scales, Quiet Steps, Scale Runner, [Intermediate], Second Nature"));
		store.findViewById(R.id.song_store_genre_sort).performClick();
		assertTrue(rows(store.getListAdapter()).startsWith("[[Acoustic], Morning Scales, [Alternative Rock], Ghost Notes, [Blues], Bend It Slowly"));

		// staff picks close the browse bar; browse opens it again with its sort order
		store.findViewById(R.id.song_store_featured_btn).performClick();
		assertEquals("[Bend It Slowly, Scale Runner, Second Nature, Triplet Avenue]", rows(store.getListAdapter()));
		assertEquals(View.GONE, store.findViewById(R.id.song_store_popup_sort_bar).getVisibility());
		store.findViewById(R.id.song_store_browse_btn).performClick();
		assertEquals(View.VISIBLE, store.findViewById(R.id.song_store_popup_sort_bar).getVisibility());
		assertTrue(rows(store.getListAdapter()).startsWith("[[Acoustic]"));

		store.findViewById(R.id.song_store_more_btn).performClick();
		// Item 2 of the "more" dialog gives a flat list with no section headers, in the order the
		// assertion shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("[Ghost Notes, Harmonic Hour, Triplet Avenue, Morning Scales, Waltz on Maple Street, Bend It Slowly, Scale Runner, "
				+ "Second Nature, Quiet Steps]", rows(store.getListAdapter()));
		store.findViewById(R.id.song_store_purchased_btn).performClick();
		// Nothing has been bought in this test, so the purchased list is empty.
		assertEquals("[]", rows(store.getListAdapter()));
	}

	@Test
	public void scrollingToTheEndOfTheListLoadsTheNextPage() throws Exception {
		// The catalogue is copied so that this test can grow it without changing StoreServer.DATA
		// for the other tests.
		Path data = copyData(folder.getRoot()).toPath();
		StringBuilder more = new StringBuilder();
		// Writes 31 extra songs, numbered 10 to 40. All the numbers have two digits, so title
		// order matches numeric order.
		for (int i = 10; i < 41; i++) {
			more.append(i + "\tExtra Song " + i + "\tPage Band\tPages\tRock\tBeginner\t1\t0\t0\t2026-01-01\t100\t1\t\t\t\t\t2026\t\t\t\tscale-runner.gp5\t1\tsimple-scale\n");
		}
		// APPEND keeps the nine original songs in the catalogue, which gives 40 songs in all.
		Files.writeString(data.resolve("catalogue.tsv"), more, StandardOpenOption.APPEND);
		// Replaces the server from @Before with one that serves the copy, and pointAppHere points
		// the app at the new server.
		server.stop();
		server = StoreServer.start(data.toFile(), 0).pointAppHere();
		SongStoreActivity store = openStore();
		// Sorted by title, the first page of 30 songs is Bend It Slowly plus Extra Song 10 to 38,
		// under [B] and [E]. That makes 30 + 2 items.
		assertEquals(30 + 2, store.getListAdapter().getCount()); // the first page under [B] and [E]

		// Scrolling to the last song of the first page reaches the end of the list, which loads
		// the next page. settle() then waits for it.
		row(store.getListView(), "Extra Song 38");
		settle();
		String rows = rows(store.getListAdapter());
		// All 40 songs now sit under 9 headers: B, E, G, H, M, Q, S, T and W, so the adapter holds
		// 49 items.
		assertEquals(40 + 9, store.getListAdapter().getCount());
		assertTrue(rows, rows.endsWith("Extra Song 38, Extra Song 39, Extra Song 40, [G], Ghost Notes, [H], Harmonic Hour, [M], Morning Scales, "
				+ "[Q], Quiet Steps, [S], Scale Runner, Second Nature, [T], Triplet Avenue, [W], Waltz on Maple Street]"));
	}

	@Test
	public void searchFindsSongsByTitleArtistOrGenreAndClearingRestoresTheList() throws Exception {
		SongStoreActivity store = openStore();
		EditText search = (EditText) store.findViewById(R.id.song_store_search_middle_edit_text);
		search.setText("lena");
		// The search runs on the keyboard's search action, not on each edit. The lower-case query
		// matches the artist Lena Frets.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("[Ghost Notes, Quiet Steps]", rows(store.getListAdapter()));
		search.setText("blues");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("[Bend It Slowly, Triplet Avenue]", rows(store.getListAdapter()));
		// The left button clears the search and brings back the full list sorted by title.
		store.findViewById(R.id.song_store_search_left_button).performClick();
		assertEquals(BY_TITLE, rows(store.getListAdapter()));
	}

	@Test
	public void detailsShowTheSongItsCoverPreviewAndPriceAndAddItToTheCart() throws Exception {
		Robolectric.buildActivity(TabBrowserActivity.class).setup(); // the library's first start adds the sound fonts
		SongStoreActivity store = openStore();
		row(store.getListView(), "Second Nature").performClick();
		SongStoreDetailsVersion2Activity details = follow(store, SongStoreDetailsVersion2Activity.class);
		screenshot(details, "store-details");
		assertEquals("Second Nature", text(details, R.id.song_title));
		assertEquals("Band Two", text(details, R.id.song_artist));
		assertEquals("Rock", text(details, R.id.song_genre));
		// The price is shown twice, in the song's information and on the credit button.
		assertEquals("3", text(details, R.id.song_credit));
		assertEquals("3", text(details, R.id.btn_credit_val));
		// Each child of container_details is one label-and-value line, collected as label=value in
		// order.
		ViewGroup lines = (ViewGroup) details.findViewById(R.id.container_details);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < lines.getChildCount(); i++) {
			shown.add(((TextView) lines.getChildAt(i).findViewById(R.id.label_detail)).getText() + "="
					+ ((TextView) lines.getChildAt(i).findViewById(R.id.song_detail)).getText());
		}
		assertEquals("[Album=Second Album, Year=2023, Tempo=120, Tracks=3, Effects=repeat, triplets, tied notes, Music By=Band Two, "
				+ "Lyrics By=Band Two, Interpreted By=Band Two, Published By=Second Label, Notes=Guitar, bass and drums.]", shown.toString());
		Bitmap cover = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.coverart_content)).getDrawable()).getBitmap();
		assertEquals(96, cover.getWidth()); // the song's cover from the server, not the hourglass
		assertNotNull(((ImageView) details.findViewById(R.id.song_preview_content)).getDrawable());
		assertEquals(View.VISIBLE, details.findViewById(R.id.block_preview).getVisibility());
		View play = details.findViewById(R.id.toggle_play_button);
		assertEquals(View.VISIBLE, play.getVisibility());
		// Each tap toggles the preview between playing and stopped. The shadow records which
		// drawable resource each background was created from.
		play.performClick();
		assertEquals(R.drawable.song_stop_state, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.song_play_state, shadowOf(play.getBackground()).getCreatedFromResId());

		// Tapping the unpressed credit button puts the song in the app-wide cart and shows the
		// pressed button in its place.
		details.findViewById(R.id.song_info_btn_credit_unpressed).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.song_info_btn_credit_pressed).getVisibility());
		assertEquals("Second Nature", ((GuitarTabsApp) details.getApplication()).getShoppingCartSongs().get(0).getTitle());
		assertEquals(3, ((GuitarTabsApp) details.getApplication()).getTotalShoppingCartCredits());
	}

	@Test
	public void registerLogOutAndLogInFromTheCart() throws Exception {
		List<String> addresses = new ArrayList<String>(); // every address the app asks for
		// The default ResponseCache is JVM-wide, and HttpURLConnection consults it before each
		// request. Returning null from get lets every request go to the server, while recording
		// its URI. Returning null from put stores nothing.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				addresses.add(uri.toString());
				return null;
			}

			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		SongStoreActivity store = openStore();
		ShoppingCartActivity cart = buyInCart(store, "Quiet Steps");
		assertEquals(View.VISIBLE, cart.findViewById(R.id.transfer_purchases_bar).getVisibility());
		// Checking out while logged out shows the login prompt. Its positive button starts
		// LogInActivity from the cart.
		cart.findViewById(R.id.checkOutButton).performClick();
		assertEquals("Please log in to your account first.", messages().get(0));
		clickPositive();
		// followed still holds the cart's controller from buyInCart. Pausing it mirrors the cart
		// going to the background, and it is kept to resume later.
		ActivityController<?> cartScreen = followed.pause();
		LogInActivity login = follow(cart, LogInActivity.class);
		screenshot(login, "store-login");
		// The back button names the calling screen, which follow set to the cart.
		assertEquals("Cart", text(login, R.id.btn_back_mid));
		assertEquals("What was the make of your first guitar?", text(login, R.id.questionText3));

		login.findViewById(R.id.startNoAccountYet).performClick();
		type(login, R.id.reg_username, "ann@example.com");
		type(login, R.id.reg_password, "secret");
		type(login, R.id.reg_confirm_password, "secret");
		// The register button is only checked as enabled after this tap, because the fields were
		// filled without key events.
		tapScreen(login, R.id.login_screen);
		assertTrue(login.findViewById(R.id.register_button).isEnabled());
		login.findViewById(R.id.register_button).performClick();
		settle();
		assertTrue(messages().contains("Your account was created and this device is logged in."));
		assertEquals(View.VISIBLE, login.findViewById(R.id.logoutScreen).getVisibility());
		assertEquals("ann@example.com", text(login, R.id.logout_username));
		// getDetails succeeds because registering through the screen bound this device to the new
		// account.
		assertTrue(account("getDetails").isSuccess());

		login.findViewById(R.id.logout_button).performClick();
		settle();
		assertTrue(messages().contains("This device is logged out."));
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginScreen).getVisibility());
		type(login, R.id.login_username, "ann@example.com");
		type(login, R.id.login_password, "secret");
		login.findViewById(R.id.login_button).performClick();
		settle();
		assertTrue(messages().contains("This device is logged in."));
		assertEquals(View.VISIBLE, login.findViewById(R.id.logoutScreen).getVisibility());
		login.findViewById(R.id.btn_back).performClick();
		assertTrue(login.isFinishing());

		cartScreen.resume(); // back in the cart
		assertEquals(View.VISIBLE, cart.findViewById(R.id.user_logged_in_bar).getVisibility());
		assertEquals("ann@example.com", text(cart, R.id.loginBarUsername));
		// Removed again so that the later steps and other tests run without the recording cache.
		ResponseCache.setDefault(null);
		assertTrue(addresses.toString(), addresses.toString().contains("bindDevice"));
		// The SHA-1 of the password does not appear in any recorded URI.
		assertFalse("the password is sent in the request's body", addresses.toString().contains(SimpleSHA1.SHA1("secret")));

		// Offline, the account screen opens and says so (it crashed on the missing questions).
		System.setProperty(StoreServer.SETTING, "http://127.0.0.1:1");
		cart.findViewById(R.id.user_logged_in_bar).performClick();
		follow(cart, LogInActivity.class);
		assertTrue(messages().contains("No internet connection. Please check your network and try again."));
		server.pointAppHere();
	}

	@Test
	public void theAccountDetailsCanBeEditedASecondTime() throws Exception {
		// Registering through the service with this device's binding key logs the device in, so
		// the cart shows the logged-in bar.
		assertTrue(account("registerUser", "email", "ann@example.com", "password", SimpleSHA1.SHA1("secret")).isSuccess());
		ShoppingCartActivity cart = buyInCart(openStore(), "Quiet Steps");
		cart.findViewById(R.id.user_logged_in_bar).performClick();
		LogInActivity login = follow(cart, LogInActivity.class);
		View update = login.findViewById(R.id.updateAcctButton);
		// The edit runs twice in a row to check that the form works again after a first update.
		for (String password : new String[] { "second", "third" }) {
			login.findViewById(R.id.EditAcctDetails).performClick();
			type(login, R.id.changePasswordEdit, password);
			// Update stays disabled until a security question is chosen, even though a new
			// password has been typed.
			assertFalse("Update before a question is answered", update.isEnabled()); // a tap crashed
			login.findViewById(R.id.tapToSelect).performClick();
			login.findViewById(R.id.Question4).performClick();
			type(login, R.id.answerToQuestion, "Blue");
			type(login, R.id.addEmailAddress, "ann@example.com");
			assertTrue(update.isEnabled());
			// Choosing a different question after the answer was typed keeps Update enabled.
			login.findViewById(R.id.tapToSelect).performClick();
			login.findViewById(R.id.Question2).performClick();
			assertTrue("Update after the question is changed", update.isEnabled());
			update.performClick();
			assertEquals(View.VISIBLE, login.findViewById(R.id.logoutScreen).getVisibility());
		}
		// an address that another account uses is refused, and the screen says so
		assertTrue(account("registerUser", "email", "bob@example.com", "password", SimpleSHA1.SHA1("x"), "bindingKey", "another device").isSuccess());
		login.findViewById(R.id.EditAcctDetails).performClick();
		login.findViewById(R.id.tapToSelect).performClick();
		login.findViewById(R.id.Question4).performClick();
		type(login, R.id.answerToQuestion, "Blue");
		type(login, R.id.addEmailAddress, "bob@example.com");
		update.performClick();
		settle();
		assertTrue(messages().contains("This email address is used by another account"));
		// Unbinding and then binding again with the password "third" proves that the last edit
		// reached the server.
		assertTrue(account("unbindDevice", "email", "ann@example.com").isSuccess());
		assertTrue(account("bindDevice", "email", "ann@example.com", "password", SimpleSHA1.SHA1("third")).isSuccess());
	}

	@Test
	public void forgotPasswordResetsItWithTheSecurityQuestion() throws Exception {
		// The account is given security question 3 with an answer, then unbound, so the device
		// starts logged out.
		String accountId = account("registerUser", "email", "ann@example.com", "password", SimpleSHA1.SHA1("secret")).getAccountId();
		assertTrue(account("updateAccount", "email", "", "username", "ann@example.com", "newPassword", "", "questionId", "3",
				"answer", "Ibanez", "accountId", accountId).isSuccess());
		assertTrue(account("unbindDevice", "email", "ann@example.com").isSuccess());
		ShoppingCartActivity cart = buyInCart(openStore(), "Quiet Steps");
		// While logged out, the cart's transfer-purchases text opens the login screen.
		cart.findViewById(R.id.transferPurchasesText).performClick();
		LogInActivity login = follow(cart, LogInActivity.class);

		login.findViewById(R.id.startAlreadyAUser).performClick();
		login.findViewById(R.id.forgotPassword).performClick();
		type(login, R.id.email, "ann@example.com");
		login.findViewById(R.id.selectQuestionReset).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.chooseQuestionScreen).getVisibility());
		login.findViewById(R.id.Question3).performClick();
		assertEquals("What was the make of your first guitar?", text(login, R.id.tapToSelectReset));
		// The answer is typed in lower case, unlike the stored answer, and the reset still
		// succeeds.
		type(login, R.id.answerToQuestionReset, "ibanez");
		tapScreen(login, R.id.login_screen); // crashed: LogInActivity read a field the forgot screen never sets
		assertTrue(login.findViewById(R.id.resetPassword_button).isEnabled());
		login.findViewById(R.id.resetPassword_button).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginScreen).getVisibility());

		// the old password no longer logs in
		type(login, R.id.login_username, "ann@example.com");
		type(login, R.id.login_password, "secret");
		login.findViewById(R.id.login_button).performClick();
		settle();
		assertTrue(messages().contains("The password is wrong."));
		// The failed login leaves the device unbound, so getDetails fails.
		assertFalse(account("getDetails").isSuccess());

		// a wrong answer is refused, and the screen says so
		login.findViewById(R.id.forgotPassword).performClick();
		type(login, R.id.email, "ann@example.com");
		login.findViewById(R.id.selectQuestionReset).performClick();
		login.findViewById(R.id.Question3).performClick();
		// An answer that differs from the stored one is refused by the server.
		type(login, R.id.answerToQuestionReset, "Fender");
		login.findViewById(R.id.resetPassword_button).performClick();
		settle();
		assertTrue(messages().contains("The answer does not match"));
	}

	@Test
	public void checkOutDownloadsTheCartIntoTheLibraryAndChargesItsCreditsOnce() throws Exception {
		assertTrue(account("registerUser", "email", "ann@example.com", "password", SimpleSHA1.SHA1("secret")).isSuccess());
		SongStoreActivity store = openStore();
		for (String title : new String[] { "Morning Scales", "Quiet Steps" }) {
			row(store.getListView(), title).findViewById(R.id.creditInCartContainer).performClick();
		}
		// The two songs tapped so far show as 2 in the cart counter.
		assertEquals("2", text(store, R.id.shopping_cart_num_items));
		ShoppingCartActivity cart = buyInCart(store, "Scale Runner");
		// The data starts this device at 20 credits. The cart's total of 5 is 3 for Morning Scales
		// and Quiet Steps plus 2 for Scale Runner.
		assertEquals("Credits: 20", text(cart, R.id.btn_credits_mid));
		assertEquals("Check Out: 5 \u20a2", text(cart, R.id.btn_check_out_mid));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.user_logged_in_bar).getVisibility());
		// Edit, then the delete toggle and Delete take a song out again
		cart.findViewById(R.id.toggleDeleteMode).performClick();
		// Idling lets the list rebind its rows with their delete toggles before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The cart lists songs in the order they were added, so child 1 is Quiet Steps, as the
		// next line checks.
		View quietSteps = cart.getListView().getChildAt(1);
		assertEquals("Quiet Steps", ((TextView) quietSteps.findViewById(R.id.songTitle)).getText().toString());
		quietSteps.findViewById(R.id.toggleDeleteButton).performClick();
		screenshot(cart, "store-cart");
		quietSteps.findViewById(R.id.deleteButton).performClick();
		assertEquals(2, cart.getListAdapter().getCount());
		// Removing Quiet Steps takes 2 off the total, so 5 becomes 3.
		assertEquals("Check Out: 3 \u20a2", text(cart, R.id.btn_check_out_mid));

		cart.findViewById(R.id.checkOutButton).performClick();
		assertEquals("Buy the songs in your cart and download them?\nTotal cost: 3 \u20a2 (US$1.49)", messages().get(0));
		clickPositive();
		assertEquals("Download complete. The song is in your library.", messages().get(1));
		// 20 - 3 leaves 17, and the server reports the same balance, so the purchase was charged
		// exactly once.
		assertEquals("Credits: 17", text(cart, R.id.btn_credits_mid));
		assertEquals("17", serverCredits());
		assertEquals(0, cart.getListAdapter().getCount());
		// Reads the library database directly to confirm that both downloaded songs were saved as
		// tabs.
		SQLiteDbAdapter db = new SQLiteDbAdapter(cart).open();
		Cursor tabs = db.fetchAllTabs(0);
		List<String> titles = new ArrayList<String>();
		while (tabs.moveToNext()) {
			titles.add(tabs.getString(tabs.getColumnIndexOrThrow("title")));
		}
		tabs.close();
		db.close();
		assertTrue(titles.toString(), titles.contains("Morning Scales") && titles.contains("Scale Runner"));

		// back in the store the songs are owned; downloading one again costs nothing
		storeController.resume();
		// Once the store resumes, owned songs drop out of the browse list.
		assertFalse(rows(store.getListAdapter()).contains("Scale Runner"));
		store.findViewById(R.id.song_store_purchased_btn).performClick();
		assertEquals("[Morning Scales, Scale Runner]", rows(store.getListAdapter()));
		// The owned button downloads the song again. The balance staying at 17 shows the second
		// download costs nothing.
		row(store.getListView(), "Scale Runner").findViewById(R.id.songOwnedButton).performClick();
		settle();
		assertEquals("Download complete. The song is in your library.", messages().get(messages().size() - 1));
		assertEquals("17", serverCredits());
	}

	@Test
	public void buyingCreditsIsRefusedInTheLiteApp() throws Exception {
		assertTrue(account("registerUser", "email", "ann@example.com", "password", SimpleSHA1.SHA1("secret")).isSuccess());
		ShoppingCartActivity cart = buyInCart(openStore(), "Quiet Steps");
		cart.findViewById(R.id.btn_credits_container).performClick();
		PurchaseCreditsActivity credits = follow(cart, PurchaseCreditsActivity.class);
		screenshot(credits, "store-credits");
		assertFalse(((GuitarTabsApp) credits.getApplication()).isFullVersion());
		ListView list = credits.getListView();
		// The credits list has four rows. The first shows the user's balance, and the last is the
		// 50-credit pack checked below.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("20", ((TextView) list.getChildAt(0).findViewById(R.id.userCredits)).getText().toString());
		View pack = list.getChildAt(3);
		assertEquals("50 Credits", ((TextView) pack.findViewById(R.id.creditDescription)).getText().toString());
		assertEquals("$22.99", ((TextView) pack.findViewById(R.id.creditPrice)).getText().toString());

		// In the lite app, choosing a pack only shows the billing-unavailable message, and the
		// server balance stays at 20.
		pack.performClick();
		settle();
		assertEquals("Cannot purchase credits at the moment. In-app billing is unavailable.", messages().get(messages().size() - 1));
		assertEquals("20", serverCredits());
	}
}
