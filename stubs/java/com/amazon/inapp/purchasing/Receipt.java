/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no Maven
 * registry serves. There is no Amazon Appstore here: PurchasingManager answers every request with
 * a non-successful status, so nothing is ever reported as bought. This class
 * is the receipt of a purchase; the stand-in never issues one.
 */
package com.amazon.inapp.purchasing;

/**
 * Proof of one purchase.
 */
public class Receipt {

	private final String sku;
	private final Item.ItemType itemType;
	private final String purchaseToken;

	public Receipt(String sku, Item.ItemType itemType, String purchaseToken) {
		this.sku = sku;
		this.itemType = itemType;
		this.purchaseToken = purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	public Item.ItemType getItemType() {
		return itemType;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
