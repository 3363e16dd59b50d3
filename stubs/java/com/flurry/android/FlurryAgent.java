/*
 * Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent), which no Maven registry
 * serves. It is an analytics service: nothing is sent anywhere and nothing is kept.
 */
package com.flurry.android;

import android.content.Context;

/**
 * The static analytics entry points that FlurryUtils calls.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId) {
	}
}
