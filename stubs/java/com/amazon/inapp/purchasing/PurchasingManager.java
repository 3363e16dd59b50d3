/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no Maven
 * registry serves. There is no Amazon Appstore here: PurchasingManager answers every request with
 * a non-successful status, so nothing is ever reported as bought. This class
 * takes the requests and posts the failed answers to the registered observer.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Static request entry points. Each request gets a new request id and is answered later on the
 * main thread, as the real SDK does; with no observer registered the answer is dropped.
 */
public final class PurchasingManager {

	private static BasePurchasingObserver observer;

	private PurchasingManager() {
	}

	/**
	 * Replaces the observer that receives the answers.
	 */
	public static synchronized void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	/**
	 * Answers with FAILED and no user id: no Amazon user is signed in.
	 */
	public static String initiateGetUserIdRequest() {
		final String requestId = newRequestId();
		deliver(new Answer() {
			public void sendTo(BasePurchasingObserver target) {
				target.onGetUserIdResponse(new GetUserIdResponse(requestId,
						GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
			}
		});
		return requestId;
	}

	/**
	 * Answers with FAILED: there are no purchase updates to report.
	 */
	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		final String requestId = newRequestId();
		deliver(new Answer() {
			public void sendTo(BasePurchasingObserver target) {
				target.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
						PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED));
			}
		});
		return requestId;
	}

	/**
	 * Answers with FAILED and no receipt: the item is not bought.
	 */
	public static String initiatePurchaseRequest(String sku) {
		final String requestId = newRequestId();
		deliver(new Answer() {
			public void sendTo(BasePurchasingObserver target) {
				target.onPurchaseResponse(new PurchaseResponse(requestId, null,
						PurchaseResponse.PurchaseRequestStatus.FAILED, null));
			}
		});
		return requestId;
	}

	private static String newRequestId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Posts the answer to the main thread, where it goes to the observer registered at that time.
	 */
	private static void deliver(final Answer answer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				BasePurchasingObserver target;
				synchronized (PurchasingManager.class) {
					target = observer;
				}
				if (target != null) {
					answer.sendTo(target);
				}
			}
		});
	}

	/** One answer waiting to be delivered. */
	private interface Answer {
		void sendTo(BasePurchasingObserver target);
	}
}
