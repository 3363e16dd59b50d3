/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no Maven
 * registry serves. There is no Amazon Appstore here: PurchasingManager answers every request with
 * a non-successful status, so nothing is ever reported as bought. This class is the observer base
 * whose callbacks do nothing unless overridden.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Receives the answers to PurchasingManager requests on the main thread.
 */
public abstract class BasePurchasingObserver {

	/**
	 * The context is not needed by the stand-in.
	 */
	public BasePurchasingObserver(Context context) {
	}

	/**
	 * Called when the SDK is ready; the stand-in never calls it.
	 */
	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
	}
}
