/*
 * Stand-in for the legacy Google AdMob SDK banner view com.google.ads.AdView, which no Maven
 * registry serves. It is a plain empty LinearLayout: loading an ad shows nothing and contacts no
 * server.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Banner view added to an ad container. It stays empty.
 */
public class AdView extends LinearLayout {

	private boolean destroyed = false;

	/**
	 * The size and ad unit id are not used: no ad is fetched.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * Accepts the request and shows nothing; ignored after destroy.
	 */
	public void loadAd(AdRequest request) {
		if (destroyed) {
			return;
		}
		removeAllViews();
	}

	/**
	 * Releases the view; later loads do nothing.
	 */
	public void destroy() {
		destroyed = true;
		removeAllViews();
	}
}
