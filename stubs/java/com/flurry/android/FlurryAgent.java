/*
 * Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent), which no Maven registry
 * serves. Nothing is sent anywhere: sessions and events are only kept in memory for this process.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Static analytics entry points called by FlurryUtils. Sessions are counted and event names are
 * kept in the order they were logged.
 */
public final class FlurryAgent {

	private static final List<String> loggedEvents = new ArrayList<String>();
	private static int openSessions = 0;

	private FlurryAgent() {
	}

	/**
	 * Opens a session; the API key is not used here.
	 */
	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	/**
	 * Closes a session opened by onStartSession; extra calls leave the count at 0.
	 */
	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
	}

	/**
	 * Records the event name in memory.
	 */
	public static synchronized void onEvent(String eventId) {
		loggedEvents.add(eventId);
	}

	/**
	 * A copy of every event name logged so far, oldest first (not part of the real SDK; lets a
	 * test see what the app logged).
	 */
	public static synchronized List<String> getLoggedEvents() {
		return new ArrayList<String>(loggedEvents);
	}
}
