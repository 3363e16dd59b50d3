package com.elnomex.guitartabs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.service.HTTPService;
import com.elnomex.guitartabs.util.Utility;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The library's bottom bar jobs as a user runs them: web download, Wi-Fi upload and help. Only
 * 127.0.0.1 is contacted: a local server stands in for the web site and the PC's browser.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

	private Intent started;

	/** Taps a bottom bar button of the library and starts the screen it asks for. */
	private <T extends Activity> T open(TabBrowserActivity browser, int button, Class<T> screen) throws Exception {
		browser.findViewById(button).performClick();
		started = shadowOf(browser).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, started).setup().get();
		TabBrowserActivityTest.settle();
		return activity;
	}

	/** Closes the screen with its close button and hands its result back to the library. */
	private void close(TabBrowserActivity browser, Activity screen, int button) {
		screen.findViewById(button).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(browser).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
	}

	/** "filename source" of each library row with this title. */
	private static List<String> rowsTitled(Context ctx, String title) {
		SQLiteDbAdapter db = new SQLiteDbAdapter(ctx).open();
		Cursor c = db.fetchAllTabs(0);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			if (title.equals(c.getString(1))) rows.add(c.getString(5) + " " + c.getString(7));
		}
		c.close();
		db.close();
		return rows;
	}

	private static byte[] sample(String name) throws Exception {
		try (InputStream in = WebTabsTest.class.getResourceAsStream("/gp/" + name)) {
			return in.readAllBytes();
		}
	}

	private static String get(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void downloadFetchesATappedGuitarProLinkIntoTheLibrary() throws Exception {
		final byte[] gp = sample("two-tracks.gp5");
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/tabs/", ex -> {
			ex.sendResponseHeaders(200, gp.length);
			ex.getResponseBody().write(gp);
			ex.close();
		});
		site.start();
		try {
			TabBrowserActivity browser = TabBrowserActivityTest.start();
			DownloadTabActivity download = open(browser, R.id.tab_browser_download_btn, DownloadTabActivity.class);
			WebView web = (WebView) download.findViewById(R.id.download_webview);
			// The WebView reports the tapped link to the client the screen installed.
			String link = "http://127.0.0.1:" + site.getAddress().getPort() + "/tabs/two-tracks.gp5";
			// An address typed without "www." is opened, not searched for.
			((EditText) download.findViewById(R.id.download_browser_middle_edit_text)).setText(link);
			download.findViewById(R.id.download_browser_right_icon).performClick();
			assertEquals(link, shadowOf(web).getLastLoadedUrl());
			shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
			// The file is fetched off the UI thread.
			for (int i = 0; i < 200 && rowsTitled(download, "Two Tracks").size() < 2; i++) {
				Thread.sleep(50);
			}

			assertEquals(gp.length, new File(download.getFilesDir(), "Two Tracks.gp5").length());
			assertEquals(List.of("two-tracks.gp4 1", "Two Tracks.gp5 3"), rowsTitled(download, "Two Tracks"));
			close(browser, download, R.id.download_tab_close_btn);
			assertEquals(2, Collections.frequency(TabBrowserActivityTest.rows(browser), "Two Tracks"));
		} finally {
			site.stop(0);
		}
	}

	@Test
	public void uploadServesTheHomePageAndAddsAPostedTab() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		TabBrowserActivity browser = TabBrowserActivityTest.start();
		PreferenceManager.getDefaultSharedPreferences(browser).edit().putString("prefServerPort", "" + port).commit();
		UploadActivity upload = open(browser, R.id.tab_browser_upload_btn, UploadActivity.class);
		// The screen looks for Wi-Fi every 5 s and opens its servers once it has an address.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		String ip = Utility.getLocalIpAddress();
		String shown = ((TextView) upload.findViewById(R.id.upload_text_ip)).getText().toString();
		Intent service = shadowOf(upload).getNextStartedService();
		if (ip != null) {
			assertTrue(shown, shown.matches("http://[0-9.]+:" + port));
		} else {
			// No address but loopback: the screen waits for Wi-Fi, so make the calls it would make.
			assertEquals(upload.getString(R.string.upload_nowifi), shown);
			upload.startServer(null, 0, port + 1);
			service = new Intent(upload, HTTPService.class);
		}
		ServiceController<HTTPService> http = Robolectric.buildService(HTTPService.class, service).create();
		try {
			// The PC's browser posts the upload form.
			byte[] gp = sample("effects.gp5");
			HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + (port + 1) + "/").openConnection();
			post.setDoOutput(true);
			post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
			try (OutputStream out = post.getOutputStream()) {
				out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"upfile\"; filename=\"effects.gp5\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(gp);
				out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.ISO_8859_1));
			}
			assertTrue(get(post).contains("Uploaded: effects.gp5"));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(gp.length, new File(upload.getFilesDir(), "effects.gp5").length());
			assertEquals(List.of("effects.gp3 1", "effects.gp5 2"), rowsTitled(upload, "Effects"));

			String home = get((HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection());
			assertTrue(home, home.contains(":" + (port + 1) + "\">Upload"));
			assertTrue(home, home.contains("<td class=\"title\">Effects</td><td>effects.gp5</td><td>FX Player</td>"));
			// The library hands its tabs to the page.
			assertTrue(home, home.contains("<td class=\"title\">Simple Scale</td>"));
		} finally {
			http.destroy();
		}
		close(browser, upload, R.id.upload_close_btn);
		assertEquals(2, Collections.frequency(TabBrowserActivityTest.rows(browser), "Effects"));
	}

	/** The address goes into the URLs the PC opens, so it must be IPv4 (this machine lists IPv6 first). */
	@Test
	public void localAddressForTheUploadUrlsIsIpv4() {
		String ip = Utility.getLocalIpAddress();
		assertTrue(ip, ip == null || ip.matches("[0-9.]+"));
	}

	@Test
	public void helpShowsTheHelpPageWithTheVersion() throws Exception {
		TabBrowserActivity browser = TabBrowserActivityTest.start();
		HelpActivity help = open(browser, R.id.tab_browser_info_btn, HelpActivity.class);
		String page = shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Guitar Tabs help") && page.contains("Version 1.0 Build: 1<"));
		close(browser, help, R.id.btn_back);
	}
}
