/*
 * Stand-in for the legacy Google AdMob SDK class com.google.ads.AdSize, which no Maven registry
 * serves. It only names the banner size; the stand-in AdView shows no ad of any size.
 */
package com.google.ads;

/**
 * Ad size constants.
 */
public final class AdSize {

	/** The standard 320x50 banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
