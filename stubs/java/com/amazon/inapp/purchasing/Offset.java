/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no Maven
 * registry serves. There is no Amazon Appstore here: PurchasingManager answers every request with
 * a non-successful status, so nothing is ever reported as bought. This class
 * is the position from which purchase updates are asked for.
 */
package com.amazon.inapp.purchasing;

/**
 * Position in the purchase updates history, kept by the app in its string form.
 */
public final class Offset {

	/** The start of the history. */
	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String value;

	private Offset(String value) {
		this.value = value;
	}

	/**
	 * Turns a string from toString back into an offset.
	 */
	public static Offset fromString(String value) {
		if (BEGINNING.value.equals(value)) {
			return BEGINNING;
		}
		return new Offset(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
