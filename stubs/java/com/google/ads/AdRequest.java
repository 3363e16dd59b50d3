/*
 * Stand-in for the legacy Google AdMob SDK class com.google.ads.AdRequest, which no Maven registry
 * serves. It only remembers the test devices it was given; no request is ever sent.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Options for one ad load.
 */
public class AdRequest {

	/** Test device id that stands for any emulator. */
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	private final Set<String> testDevices = new HashSet<String>();

	/**
	 * Marks a device as a test device for this request.
	 *
	 * @return this request
	 */
	public AdRequest addTestDevice(String testDevice) {
		testDevices.add(testDevice);
		return this;
	}
}
