/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no Maven
 * registry serves. There is no Amazon Appstore here: PurchasingManager answers every request with
 * a non-successful status, so nothing is ever reported as bought. This class
 * is the answer to a purchase updates request; the app only logs it.
 */
package com.amazon.inapp.purchasing;

/**
 * Answer to PurchasingManager.initiatePurchaseUpdatesRequest.
 */
public class PurchaseUpdatesResponse {

	/** Outcome of a purchase updates request. */
	public enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final String requestId;
	private final PurchaseUpdatesRequestStatus purchaseUpdatesRequestStatus;

	public PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus purchaseUpdatesRequestStatus) {
		this.requestId = requestId;
		this.purchaseUpdatesRequestStatus = purchaseUpdatesRequestStatus;
	}

	public String getRequestId() {
		return requestId;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return purchaseUpdatesRequestStatus;
	}

	@Override
	public String toString() {
		return "PurchaseUpdatesResponse(requestId=" + requestId + ", status="
				+ purchaseUpdatesRequestStatus + ")";
	}
}
