/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no Maven
 * registry serves. There is no Amazon Appstore here: PurchasingManager answers every request with
 * a non-successful status, so nothing is ever reported as bought. This class
 * is the answer to an item data request; the app only logs it.
 */
package com.amazon.inapp.purchasing;

/**
 * Answer to an item data request.
 */
public class ItemDataResponse {

	/** Outcome of an item data request. */
	public enum ItemDataRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final String requestId;
	private final ItemDataRequestStatus itemDataRequestStatus;

	public ItemDataResponse(String requestId, ItemDataRequestStatus itemDataRequestStatus) {
		this.requestId = requestId;
		this.itemDataRequestStatus = itemDataRequestStatus;
	}

	public String getRequestId() {
		return requestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return itemDataRequestStatus;
	}
}
