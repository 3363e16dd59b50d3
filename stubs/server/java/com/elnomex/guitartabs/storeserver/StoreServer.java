/*
 * Stand-in server replacing the vendor's web service (webservices.tabstore.example,
 * api.tabstore.example, webservices.tabsvendor.example and the app's other https hosts), which
 * can't be had. This class starts it: plain HTTP on 127.0.0.1, state from stubs/server/data.
 */
package com.elnomex.guitartabs.storeserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The store server. The app reaches it when the system property {@link #SETTING} holds its URL:
 * ApiConnectionUtil.serverUrl then puts that in place of the scheme and host of every URL the app
 * calls. Paths stay as the app writes them. Requests are answered one at a time.
 * <p>
 * In the tests: {@code StoreServer.start().pointAppHere()}, and {@code stop()} at the end. Alone:
 * {@code java -cp target/test-classes com.elnomex.guitartabs.storeserver.StoreServer [port]} from
 * the project folder.
 */
public class StoreServer {

	/** The setting: a system property holding the server's URL, e.g. http://127.0.0.1:8080. */
	public static final String SETTING = "guitartabs.server";

	/** The data folder (catalogue, tabs, images, other tables), relative to the project folder. */
	public static final File DATA = new File("stubs/server/data");

	private final HttpServer server;

	private StoreServer(File dataDir, int port) throws IOException {
		StoreState state = new StoreState(dataDir);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		on(new ProductEndpoints(state), "/guitartab/api/", "getProductList", "getRelatedStoreSongs", "getRelatedStoreSongsArtist", "getUpdatedSongs");
		SongEndpoints songs = new SongEndpoints(state);
		on(songs, "/guitartab/api/", "getSongDetails", "getSongPreviews", "getCoverArt", "downloadSongs");
		on(songs, "/api/", "getSongDetails", "getSongPreviews", "downloadSongs");
		AccountEndpoints accounts = new AccountEndpoints(state);
		on(accounts, "/guitartab/userAccount/", "getDetails", "bindDevice", "unbindDevice", "registerUser", "forgotPasswordForUser",
				"changePassword", "updateAccount");
		on(accounts, "/guitartab/api/", "getSecurityQuestionsList");
		on(new CreditEndpoints(state), "/guitartab/androidApi/", "getUserCredits", "getCreditsList", "logPurchaseRequest", "confirmPurchase",
				"cancelPurchase", "confirmAmazonPurchase");
		on(new SearchEndpoints(state), "/guitartab/search/", "getYouTubePreview", "getYouTubeVideos", "getWikipediaMatches", "getYouTubeThumbnail");
		on(new CrashReportEndpoints(state), "/guitartab/androidCrashReport/", "report");
		server.start();
	}

	private void on(Endpoints family, String folder, String... endpoints) {
		for (String endpoint : endpoints) {
			server.createContext(folder + endpoint, family);
		}
	}

	/** Starts a server on a free port with the data folder of this tree. */
	public static StoreServer start() throws IOException {
		return new StoreServer(DATA, 0);
	}

	/** Starts a server on the port (0: a free one) with the data of dataDir. */
	public static StoreServer start(File dataDir, int port) throws IOException {
		return new StoreServer(dataDir, port);
	}

	/** The server's URL, e.g. http://127.0.0.1:41234 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Sets the setting, so that the app in this JVM sends its requests here. */
	public StoreServer pointAppHere() {
		System.setProperty(SETTING, url());
		return this;
	}

	/** Stops the server, and clears the setting if it points here. */
	public void stop() {
		if (url().equals(System.getProperty(SETTING))) System.clearProperty(SETTING);
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StoreServer server = start(DATA, args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Store server at " + server.url() + "; run the app with -D" + SETTING + "=" + server.url());
	}
}
