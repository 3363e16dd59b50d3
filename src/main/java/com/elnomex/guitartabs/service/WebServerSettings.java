package com.elnomex.guitartabs.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings of the Wi-Fi upload web server, kept in the default shared preferences next to
 * "prefServerPort".
 */
public class WebServerSettings {

	/**
	 * Default preference key holding whether the web service was started.
	 */
	private static final String PREF_SERVICE_STARTED = "prefServiceStarted";

	/**
	 * Records whether the web service is started. UploadActivity sets it before starting
	 * HTTPService, and HTTPService clears it when it is destroyed.
	 */
	public static void setServiceStarted(Context context, boolean started) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean(PREF_SERVICE_STARTED, started).commit();
	}
}
