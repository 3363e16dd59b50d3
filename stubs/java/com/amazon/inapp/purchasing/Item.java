/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no Maven
 * registry serves. There is no Amazon Appstore here: PurchasingManager answers every request with
 * a non-successful status, so nothing is ever reported as bought. This class
 * only holds the item type enum.
 */
package com.amazon.inapp.purchasing;

/**
 * A purchasable item; only its type is used here.
 */
public class Item {

	/** Kind of purchasable item. */
	public enum ItemType {
		CONSUMABLE
	}

	private Item() {
	}
}
