/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no Maven
 * registry serves. There is no Amazon Appstore here: PurchasingManager answers every request with
 * a non-successful status, so nothing is ever reported as bought. This class
 * is the answer to a purchase request; the stand-in only ever builds it with FAILED.
 */
package com.amazon.inapp.purchasing;

/**
 * Answer to PurchasingManager.initiatePurchaseRequest.
 */
public class PurchaseResponse {

	/** Outcome of a purchase request. */
	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU
	}

	private final String requestId;
	private final String userId;
	private final PurchaseRequestStatus purchaseRequestStatus;
	private final Receipt receipt;

	public PurchaseResponse(String requestId, String userId, PurchaseRequestStatus purchaseRequestStatus,
			Receipt receipt) {
		this.requestId = requestId;
		this.userId = userId;
		this.purchaseRequestStatus = purchaseRequestStatus;
		this.receipt = receipt;
	}

	public String getRequestId() {
		return requestId;
	}

	/**
	 * The buyer's Amazon user id, or null when nobody is signed in.
	 */
	public String getUserId() {
		return userId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return purchaseRequestStatus;
	}

	/**
	 * The receipt of a successful purchase, otherwise null.
	 */
	public Receipt getReceipt() {
		return receipt;
	}
}
