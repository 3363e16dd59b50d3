package com.elnomex.guitartabs.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elnomex.guitartabs.webserver.FileCommandHandler;
import com.elnomex.guitartabs.webserver.HomePageHandler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.config.SocketConfig;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;

/**
 * Web service of the Wi-Fi upload screen. While it runs, an HTTP server listens on the port from
 * the default preference "prefServerPort" (default "8080"). Requests under /file go to
 * FileCommandHandler; every other request gets the home page from HomePageHandler, whose upload
 * link points at the NanoHTTPD upload server one port higher.
 */
public class HTTPService extends Service {

	private static final String TAG = "WEBSERVER";

	private HttpServer server = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Only started and stopped, never bound.
		return null;
	}

	/**
	 * Starts the HTTP server. A non-numeric "prefServerPort" throws NumberFormatException, as in
	 * UploadActivity; a port that is in use is only logged.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		int port = Integer.parseInt(preferences.getString("prefServerPort", "8080"));
		NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Address reuse lets the server come back on the same port right after the upload screen
		// closed it.
		server = ServerBootstrap.bootstrap()
				.setListenerPort(port)
				.setServerInfo("GuitarTabs")
				.setSocketConfig(SocketConfig.custom().setSoReuseAddress(true).build())
				.registerHandler("/file*", new FileCommandHandler(this, notifyManager))
				.registerHandler("*", new HomePageHandler(this, port))
				.create();
		try {
			server.start();
			Log.i(TAG, "HTTPService listening on port " + port);
		} catch (IOException e) {
			Log.e(TAG, "HTTPService could not listen on port " + port + ": " + e.getMessage());
			server = null;
		}
	}

	/**
	 * Stops the HTTP server, giving open connections a second to finish, and records that the
	 * service is no longer started.
	 */
	@Override
	public void onDestroy() {
		if (server != null) {
			server.shutdown(1, TimeUnit.SECONDS);
			server = null;
			Log.i(TAG, "HTTPService stopped");
		}
		WebServerSettings.setServiceStarted(this, false);
		super.onDestroy();
	}
}
