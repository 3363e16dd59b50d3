/*
 * Runs the app's store and billing code against a fresh server whose data is copied per test,
 * checking credit balances after downloads, updated-song detection and Google and Amazon purchase
 * confirmations. Each test starts at 20 credits for the device, and most register an account first
 * so that downloads succeed. The helpers credits, download and owned wrap the requests the tests
 * repeat, and the balances they assert follow from earlier steps: 20 minus 5 for two songs gives
 * 15, and a 10-credit pack takes 20 to 30 and back.
 */
package com.elnomex.guitartabs.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.elnomex.guitartabs.billing.AmazonPurchasingService;
import com.elnomex.guitartabs.billing.GetUserCredits;
import com.elnomex.guitartabs.business.RetrieveSongStoreItemsTask;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.storeserver.StoreServer;
import com.elnomex.guitartabs.util.ConfirmPurchaseXmlHandler;
import com.elnomex.guitartabs.util.CreditsListXmlHandler;
import com.elnomex.guitartabs.util.DownloadSongUtil;
import com.elnomex.guitartabs.util.SongDetailXmlHandler;
import com.elnomex.guitartabs.util.SongDownloadXmlHandler;
import com.elnomex.guitartabs.util.SongStoreXmlHandler;
import com.elnomex.guitartabs.util.UpdatedSongsXmlHandler;
import com.elnomex.guitartabs.util.UserAccountXmlHandler;
import com.elnomex.guitartabs.vo.AmazonVerificationResponseVo;
import com.elnomex.guitartabs.vo.CreditsListItemVo;
import com.elnomex.guitartabs.vo.SongDownloadDetailVo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Credits, downloads (charged once, owned after), updated songs, Google and Amazon purchases. */
@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest extends StoreTestBase {

	/**
	 * A new folder per test keeps one test's tab edits from reaching the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A copy of the data, so that a test can change a tab in it. */
	@Override
	File dataDir() throws Exception {
		// Copies the shared data tree here so that aChangedTabIsAnUpdateForItsOwner can overwrite
		// a tab without changing StoreServer.DATA.
		Path to = folder.getRoot().toPath();
		// Files.walk returns each directory before its contents, so a directory is created before
		// any file is copied into it.
		try (Stream<Path> files = Files.walk(StoreServer.DATA.toPath())) {
			// Casting the iterator method reference to Iterable lets a for-each loop run over the
			// stream, so the checked IOException from Files.copy need not be wrapped.
			for (Path from : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(StoreServer.DATA.toPath().relativize(from).toString());
				if (Files.isDirectory(from)) Files.createDirectories(target);
				else Files.copy(from, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return to.toFile();
	}

	/**
	 * Reads the device's balance through the app's own task and waits for its result.
	 */
	private String credits() throws Exception {
		return new GetUserCredits(app).execute(udid).get();
	}

	/**
	 * Song ids go as one comma-separated string; a trailing comma is accepted, as in "1,4,".
	 */
	private ArrayList<SongDownloadDetailVo> download(String songIds) throws Exception {
		return call(STORE + "downloadSongs", new SongDownloadXmlHandler(), "userID", udid, "songID", songIds).getSongDownloads();
	}

	/**
	 * Counts the songs the store lists as owned by this device.
	 */
	private int owned() throws Exception {
		return call("https://api.tabstore.example/guitartab/api/getProductList", new SongStoreXmlHandler(4), "pageBlock", "-1",
				"userID", udid, "countryCode", "US", "appType", "GTA", "sortBy", "owned").getOwnedOrSearchResultSongStoreItems().size();
	}

	@Test
	public void downloadChargesCreditsOnceAndMarksTheSongsOwned() throws Exception {
		assertEquals("20", credits());
		// An unregistered device is expected to get nothing.
		assertTrue(download("1").isEmpty());
		register("ann@example.com", "secret");
		ArrayList<SongDownloadDetailVo> songs = download("1,4,");
		assertEquals(2, songs.size());
		assertEquals("second-nature.gp5", songs.get(1).getFileName());
		// Two songs cost 5 in total: 20 - 5 = 15.
		assertEquals("15", credits());
		assertEquals(2, owned());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Saving the downloads should write the tab file and add a row the database search can
		// find by title.
		DownloadSongUtil.saveDownloadedSongsToApp(songs, activity, false);
		assertTrue(new File(activity.getFilesDir(), "second-nature.gp5").isFile());
		SQLiteDbAdapter db = new SQLiteDbAdapter(activity).open();
		Cursor saved = db.searchTabsByTitle("Second Nature");
		assertEquals(1, saved.getCount());
		saved.close();
		db.close();

		// Downloading an owned song again returns it without a charge, so the balance stays at 15.
		assertEquals(1, download("4").size());
		assertEquals("15", credits());
		// The song details request goes to the store URL with the "/guitartab" segment removed.
		assertTrue(call(STORE.replace("/guitartab", "") + "getSongDetails", new SongDetailXmlHandler(null), "userID", udid, "songID", "4")
				.getSongDetail().isOwned());
		// The test expects an empty string from the task when the store lists load.
		assertEquals("", new RetrieveSongStoreItemsTask(app).execute().get());
		assertEquals(2, app.getOwnedSongsList().size());
		assertEquals(7, app.getByPopularSongsList().size());
	}

	@Test
	public void tooFewCreditsDownloadNothing() throws Exception {
		register("ann@example.com", "secret");
		// Nine songs cost more than the 20 credits, so the whole order is refused, not filled in
		// part.
		assertTrue(download("1,2,3,4,5,6,7,8,9,").isEmpty());
		assertEquals("20", credits());
		assertEquals(0, owned());
	}

	@Test
	public void aChangedTabIsAnUpdateForItsOwner() throws Exception {
		register("ann@example.com", "secret");
		download("7");
		String url = STORE + "getUpdatedSongs";
		assertTrue(call(url, new UpdatedSongsXmlHandler(), "userID", udid).getUpdatedSongs().isEmpty());
		Path tabs = folder.getRoot().toPath().resolve("tabs");
		// Overwrites the file the test treats as song 7's tab with other contents, so the owner's
		// copy is out of date.
		Files.copy(tabs.resolve("harmonic-hour.gp5"), tabs.resolve("bend-it-slowly.gp5"), StandardCopyOption.REPLACE_EXISTING);
		assertEquals(Arrays.asList(7L), call(url, new UpdatedSongsXmlHandler(), "userID", udid).getUpdatedSongs());
		// Downloading the song again brings the owner up to date, so no update is listed
		// afterwards.
		download("7");
		assertTrue(call(url, new UpdatedSongsXmlHandler(), "userID", udid).getUpdatedSongs().isEmpty());
	}

	@Test
	public void googlePurchasesAddCreditsOnceAndCancelsTakeThemBack() throws Exception {
		List<CreditsListItemVo> packs = call(CREDITS + "getCreditsList", new CreditsListXmlHandler(), "type", app.isFullVersion() ? "full" : "lite")
				.getCreditsList();
		assertEquals(3, packs.size());
		String productId = packs.get(0).getProductId();
		assertTrue(call(CREDITS + "logPurchaseRequest", new UserAccountXmlHandler(), "udid", udid, "notificationId", "n1", "productId", productId)
				.isSuccess());
		String[] order = { "udid", udid, "notificationId", "n1", "productId", productId, "orderNumber", "GPA.1" };
		// Confirming the first pack adds 10 credits: 20 + 10 = 30; repeating the same order number
		// adds nothing.
		assertEquals("30", call(CREDITS + "confirmPurchase", new ConfirmPurchaseXmlHandler(), order).getCredits());
		assertEquals("30", call(CREDITS + "confirmPurchase", new ConfirmPurchaseXmlHandler(), order).getCredits());
		// An unknown product id fails and leaves the balance at 30.
		ConfirmPurchaseXmlHandler unknown = call(CREDITS + "confirmPurchase", new ConfirmPurchaseXmlHandler(), "udid", udid, "notificationId", "n2",
				"productId", "no_such_pack", "orderNumber", "GPA.2");
		assertFalse(unknown.isSuccess());
		assertEquals("30", credits());
		// Cancelling the order takes the 10 credits back; a second cancel of it fails and reports
		// the unchanged 20.
		assertEquals("20", call(CREDITS + "cancelPurchase", new ConfirmPurchaseXmlHandler(), "udid", udid, "orderNumber", "GPA.1").getCredits());
		ConfirmPurchaseXmlHandler again = call(CREDITS + "cancelPurchase", new ConfirmPurchaseXmlHandler(), "udid", udid, "orderNumber", "GPA.1");
		assertFalse(again.isSuccess());
		assertEquals("20", again.getCredits());
	}

	@Test
	public void anAmazonPurchaseIsConfirmedOncePerToken() throws Exception {
		// The 25-credit pack takes the balance from 20 to 45.
		AmazonVerificationResponseVo first = new AmazonPurchasingService().confirmPurchase(app, "tok en\n1", udid, "amzn1.user", "lite_credits_25", "req-1");
		assertEquals("success", first.getStatus());
		assertEquals("45", first.getCredits());
		assertEquals("25 credits were added", first.getMessage());
		// The token differs from the first only by a space and a newline and the request id is
		// new, yet the test expects it to be refused as a replay.
		AmazonVerificationResponseVo replay = new AmazonPurchasingService().confirmPurchase(app, "token1", udid, "amzn1.user", "lite_credits_25", "req-2");
		assertEquals("failed", replay.getStatus());
		assertEquals("45", credits());
	}
}
