/*
 * Exercises the store's catalogue, detail, preview, cover, search and crash-report requests, and
 * drives tab info's video and Wikipedia screens. Direct requests go through call, which returns
 * the handler type it is given, filled from the reply. page and read fetch a server page as plain
 * text instead. The screen tests share state: open records the intent tab info started and the
 * screen built from it in the fields started and screen, and tapBack finishes that screen and
 * feeds its result back, so tapBack has to follow open. Replies that arrive asynchronously are
 * awaited in bounded polling loops that idle the main looper.
 */
package com.elnomex.guitartabs.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.activity.MoreYouTubesVideoActivity;
import com.elnomex.guitartabs.activity.TabBrowserActivityTest;
import com.elnomex.guitartabs.activity.TabSongInfoActivity;
import com.elnomex.guitartabs.activity.WikipediaSearchActivity;
import com.elnomex.guitartabs.business.GtaCrashHandler;
import com.elnomex.guitartabs.business.GtaExceptionHandler;
import com.elnomex.guitartabs.business.RetrieveSongStoreItemsTask;
import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.CoverArtXmlHandler;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.util.LoaderImageView;
import com.elnomex.guitartabs.util.SongDetailXmlHandler;
import com.elnomex.guitartabs.util.SongPreviewsXmlHandler;
import com.elnomex.guitartabs.util.SongStoreXmlHandler;
import com.elnomex.guitartabs.util.YouTubePreviewXmlHandler;
import com.elnomex.guitartabs.vo.SongStoreDetailVo;
import com.elnomex.guitartabs.vo.SongStoreListItemVo;
import com.elnomex.guitartabs.vo.YouTubePreviewVo;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Browsing the store, song details, previews, covers, the song-info searches and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class StoreCatalogueTest extends StoreTestBase {

	/**
	 * A ';' follows each title, so two songs give "A;B;" and an empty list gives "". Comparing the
	 * one string checks order and count together.
	 */
	private static String titles(List<? extends SongStoreListItemVo> songs) {
		StringBuilder sb = new StringBuilder();
		for (SongStoreListItemVo song : songs) sb.append(song.getTitle()).append(';');
		return sb.toString();
	}

	/** The page a WebView of the app loads, read here as text. */
	private static String page(String url, String title, String artist) throws Exception {
		// A HashMap gives no fixed order to the parameters in the query. The url passed in already
		// ends in '?', so the encoded parameters are appended to it directly.
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", title);
		params.put("artist", artist);
		params.put("appType", "GTA");
		return read(ApiConnectionUtil.serverUrl(url + ApiConnectionUtil.getUrlEncodedParameters(params)));
	}

	private static String read(String url) throws Exception {
		// The whole body is read into memory before it is decoded as UTF-8. try-with-resources
		// closes the stream even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Tab info of the third sample row, Effects by FX Player, as the library opens it. */
	private TabSongInfoActivity effectsInfo() {
		TabBrowserActivityTest.start();
		Intent intent = new Intent(app, TabSongInfoActivity.class).putExtra("gpsongid", 3);
		return Robolectric.buildActivity(TabSongInfoActivity.class, intent).setup().get();
	}

	/** The request tab info made last, and the screen started for it. */
	private Intent started;
	/**
	 * Set by open and read by tapBack. JUnit builds a new instance for each test, so both fields
	 * start as null until open runs.
	 */
	private Activity screen;

	/** Taps the view on tab info and starts the screen it asks for; returns the URL its WebView loads. */
	private String open(TabSongInfoActivity info, int view, Class<? extends Activity> cls, int webView) {
		shadowOf(app).checkActivities(true); // a screen missing from the manifest throws, as on a device
		info.findViewById(view).performClick();
		started = shadowOf(info).getNextStartedActivity();
		// Fails before the screen is built if the tap started some other activity than the one
		// expected.
		assertEquals(cls.getName(), started.getComponent().getClassName());
		screen = Robolectric.buildActivity(cls, started).setup().get();
		// Robolectric's WebView records the URL but does not fetch it, so the tests fetch that URL
		// themselves with read.
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
	}

	/** Taps the button of the screen as a finger does; the screen hands its result back to tab info. */
	private void tapBack(TabSongInfoActivity info, int button) {
		View view = screen.findViewById(button);
		// A DOWN and then an UP at (1,1), both at time 0, go through the view's touch handling as
		// well as its click. performClick would bypass any touch listener.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// A view posts its click on ACTION_UP, so the looper must idle before the finish and the
		// result can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Robolectric does not pass the result back by itself. receiveResult delivers the screen's
		// result intent to tab info, which must stay open afterwards.
		shadowOf(info).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertFalse(info.isFinishing());
	}

	@Test
	public void storeListsComeInSectionsSortOrdersAndPages() throws Exception {
		// execute().get() blocks until the task is done. An empty string is the expected result,
		// and the lists the task filled on app are checked next.
		assertEquals("", new RetrieveSongStoreItemsTask(app).execute().get());
		assertEquals(9, app.getByPopularSongsList().size());
		assertEquals("Band Two", app.getByArtistSongsList().get(0).getArtist());
		assertEquals("Bend It Slowly;Scale Runner;Second Nature;Triplet Avenue;", titles(app.getByFeaturedSongsList()));
		assertEquals("Ghost Notes", app.getByRecentSongsList().get(0).getTitle());
		assertTrue(app.getOwnedSongsList().isEmpty());

		// With pages of four counted from 0, pageIndex 2 covers items 8 to 11. Of nine songs only
		// the ninth remains, while getTotalByCategory still reports all nine.
		SongStoreXmlHandler third = call("https://api.tabstore.example/guitartab/api/getProductList", new SongStoreXmlHandler(), "pageIndex", "2",
				"pageBlock", "4", "userID", udid, "countryCode", "US", "appType", "GTA");
		assertEquals("Waltz on Maple Street;", titles(third.getByPopularSongStoreItems()));
		assertEquals(9, third.getTotalByCategory());
	}

	@Test
	public void detailsPreviewsAndCoversFollowTheCatalogue() throws Exception {
		// Song 7 has full details. Song 99 is not in the catalogue, so its detail object keeps a
		// null title.
		SongStoreDetailVo detail = call(STORE + "getSongDetails", new SongDetailXmlHandler(null), "userID", udid, "songID", "7").getSongDetail();
		assertEquals("Bend It Slowly", detail.getTitle());
		assertEquals(4, detail.getCredits());
		assertEquals("90", detail.getTempo());
		assertEquals("1", detail.getTracks());
		assertTrue(detail.getEffects().contains("bend"));
		assertFalse(detail.isOwned());
		assertNull(call(STORE + "getSongDetails", new SongDetailXmlHandler(null), "userID", udid, "songID", "99").getSongDetail().getTitle());

		SongStoreDetailVo previews = call("https://webservices.songstore.example/guitartab/api/getSongPreviews",
				new SongPreviewsXmlHandler(new SongStoreDetailVo()), "userID", udid, "songID", "7").getSongDetailVo();
		// Only the first four bytes are compared: a standard MIDI file begins with the header
		// chunk id MThd.
		assertArrayEquals("MThd".getBytes(), Arrays.copyOf(previews.getPreviewMidi(), 4));
		// Decoding to a bitmap of a known width shows that the bytes form a real image, not merely
		// that they are present.
		assertEquals(320, BitmapFactory.decodeByteArray(previews.getPreviewImage(), 0, previews.getPreviewImage().length).getWidth());

		String covers = "https://webservices.tabvendor.example/guitartab/api/getCoverArt";
		// The request asks for size 64, yet the decoded cover is 96 wide. The test therefore pins
		// the width the server sends, not the size it was asked for.
		byte[] cover = call(covers, new CoverArtXmlHandler(null), "userID", udid, "coverID", "5", "size", "64").getCoverArt().getCoverArt();
		assertEquals(96, BitmapFactory.decodeByteArray(cover, 0, cover.length).getWidth());
		// Cover id 0 yields no image bytes at all: getCoverArt returns null.
		assertNull(call(covers, new CoverArtXmlHandler(null), "userID", udid, "coverID", "0", "size", "64").getCoverArt().getCoverArt());
	}

	@Test
	public void songInfoSearchesFollowTheTabsTitleAndArtist() throws Exception {
		String related = "https://webservices.tabvendor.example/guitartab/api/getRelatedStoreSongs";
		// Searching by title alone finds one related song. The Artist variant, given the artist
		// too, returns two songs in the order compared.
		assertEquals("Scale Runner;", titles(call(related, new SongStoreXmlHandler(), "title", "Simple Scale", "userID", udid, "countryCode", "US",
				"appType", "GTA").getOwnedOrSearchResultSongStoreItems()));
		assertEquals("Morning Scales;Scale Runner;", titles(call(related + "Artist", new SongStoreXmlHandler(), "title", "Simple Scale",
				"artist", "Test Artist", "userID", udid, "countryCode", "US", "appType", "GTA").getOwnedOrSearchResultSongStoreItems()));

		List<YouTubePreviewVo> videos = call(SEARCH + "getYouTubePreview", new YouTubePreviewXmlHandler(), "title", "Simple Scale",
				"artist", "Test Artist", "appType", "GTA").getYouTubePreviews();
		assertEquals(3, videos.size());
		assertEquals("Simple Scale - lesson", videos.get(0).getTitle());
		// Only the video id inside the link is matched, so the rest of the link's form may vary.
		assertTrue(videos.get(1).getLink().contains("?v=tsScale0002&feature"));
		LoaderImageView thumbnail = new LoaderImageView(app);
		final int[] loaded = { 0 };
		// The listener counts image callbacks. The loop sleeps and idles up to 100 times, about
		// five seconds, until the first callback arrives, and exactly one is expected.
		thumbnail.setImageListener(id -> loaded[0]++);
		thumbnail.setImageDrawable(videos.get(0).getImage());
		for (int i = 0; i < 100 && loaded[0] == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, loaded[0]);

		// page sends the title, the artist and appType, and returns the HTML as text, so these
		// search pages are checked without a WebView.
		assertTrue(page("https://webservices.tabsite.example/guitartab/search/getYouTubeVideos?", "Simple Scale", "Test Artist")
				.contains("href=\"vnd.youtube:tsRunner001\""));
		assertTrue(page("https://webservices.tabservice.example/guitartab/search/getWikipediaMatches?", "Scale Runner", "Test Artist")
				.contains("<b>Scale Runner</b> (Test Album, 2025)"));
	}

	@Test
	public void tabInfoShowsASingleVideoPreview() throws Exception {
		// The server has one video by the artist of Effects.
		TabSongInfoActivity info = effectsInfo();
		// Waits up to 40 rounds of 50 ms, about two seconds, for the first preview title to be
		// filled.
		for (int i = 0; i < 40 && ((TextView) info.findViewById(R.id.title_1)).length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Effects - guitar lesson", ((TextView) info.findViewById(R.id.title_1)).getText().toString());
		// An empty second title shows that only one preview is listed.
		assertEquals("", ((TextView) info.findViewById(R.id.title_2)).getText().toString());
	}

	@Test
	public void moreVideosOnTabInfoShowsTheServersVideoPageAndBackReturns() throws Exception {
		TabSongInfoActivity info = effectsInfo();
		String url = open(info, R.id.more_videos, MoreYouTubesVideoActivity.class, R.id.more_youtube_videos_webview);
		assertTrue(read(url).contains("<h1>Videos for Effects by FX Player</h1><ul><li><a href=\"vnd.youtube:fxEffect001\""));
		tapBack(info, R.id.btn_back);
	}

	@Test
	public void wikipediaOnTabletTabInfoShowsTheServersPageAndCloseReturns() throws Exception {
		// The tablet qualifiers are set before the screen is built, so that its resources are
		// chosen for an extra-large landscape screen.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-land-mdpi");
		TabSongInfoActivity info = effectsInfo();
		String url = open(info, R.id.block_wikipedia, WikipediaSearchActivity.class, R.id.wikipedia_search_webview);
		// The tab's title reaches the Wikipedia page as a query parameter.
		assertTrue(url.contains("title=Effects"));
		assertTrue(read(url).contains("<h1>FX Player</h1><p>FX Player recorded these songs:</p><ul><li>Bend It Slowly"));
		tapBack(info, R.id.tab_back_song_details_close_btn);
	}

	@Test
	public void crashReportsArePostedToTheServer() throws Exception {
		Bundle exception = new Bundle();
		exception.putString(GtaExceptionHandler.STACK_TRACE, "java.lang.IllegalStateException: test");
		Intent intent = new Intent().putExtra(GtaExceptionHandler.EXCEPTION_BUNDLE, exception)
				.putExtra(GtaExceptionHandler.DEVICE_INFO_BUNDLE, DeviceUtil.getDeviceInfoBundle(app));
		// Two services start from the same intent with start ids 1 and 2. Report 2 is looked for
		// in either of the first two responses, since their threads may finish in any order.
		Robolectric.buildService(GtaCrashHandler.class, intent).create().startCommand(0, 1);
		Robolectric.buildService(GtaCrashHandler.class, intent).create().startCommand(0, 2);
		// Responses are read from the log under the tag RESPONSE. The list is fetched again each
		// round until two entries appear or about five seconds pass.
		List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("RESPONSE");
		for (int i = 0; i < 100 && answers.size() < 2; i++) { // each report is sent on its own thread
			Thread.sleep(50);
			answers = ShadowLog.getLogsForTag("RESPONSE");
		}
		assertTrue(answers.get(0).msg.contains("Crash report 2 received") || answers.get(1).msg.contains("Crash report 2 received"));
	}
}
