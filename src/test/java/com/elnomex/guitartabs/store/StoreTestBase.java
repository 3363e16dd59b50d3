package com.elnomex.guitartabs.store;

import com.elnomex.guitartabs.storeserver.StoreServer;
import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.SimpleSHA1;
import com.elnomex.guitartabs.util.UserAccountXmlHandler;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Starts a fresh stand-in store server for each test and points the app at it; the requests go
 * through the app's ApiConnectionUtil with the URLs the app writes, and are read by the app's
 * XML handlers.
 */
public abstract class StoreTestBase {
	static final String STORE = "https://webservices.tabstore.example/guitartab/api/";
	static final String ACCOUNT = "https://webservices.tabsvendor.example/guitartab/userAccount/";
	static final String CREDITS = "https://webservices.tabsvendor.example/guitartab/androidApi/";
	static final String SEARCH = "https://webservices.tabvendor.example/guitartab/search/";

	StoreServer server;
	GuitarTabsApp app;
	String udid;

	@Before
	public void startServer() throws Exception {
		server = StoreServer.start(dataDir(), 0).pointAppHere();
		app = (GuitarTabsApp) RuntimeEnvironment.getApplication();
		udid = app.getUniqueDeviceId();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The data folder the server reads. */
	File dataDir() throws Exception {
		return StoreServer.DATA;
	}

	/** Sends the request as the app does and parses the answer with the handler. */
	static <H extends DefaultHandler> H call(String url, H handler, String... params) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(ApiConnectionUtil.getHttpResponseAsInputSource(url, "GET", map), handler);
		return handler;
	}

	/** Registers an account for this device, which logs the device in. */
	UserAccountXmlHandler register(String email, String password) throws Exception {
		return call(ACCOUNT + "registerUser", new UserAccountXmlHandler(), "email", email, "password", SimpleSHA1.SHA1(password), "bindingKey", udid);
	}
}
