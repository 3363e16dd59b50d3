/*
 * Stand-in for the Amazon In-App Purchasing SDK (com.amazon.inapp.purchasing), which no Maven
 * registry serves. There is no Amazon Appstore here: PurchasingManager answers every request with
 * a non-successful status, so nothing is ever reported as bought. This class
 * is the answer to a user id request.
 */
package com.amazon.inapp.purchasing;

/**
 * Answer to PurchasingManager.initiateGetUserIdRequest.
 */
public class GetUserIdResponse {

	/** Outcome of a user id request. */
	public enum GetUserIdRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final String requestId;
	private final GetUserIdRequestStatus userIdRequestStatus;
	private final String userId;

	public GetUserIdResponse(String requestId, GetUserIdRequestStatus userIdRequestStatus, String userId) {
		this.requestId = requestId;
		this.userIdRequestStatus = userIdRequestStatus;
		this.userId = userId;
	}

	public String getRequestId() {
		return requestId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return userIdRequestStatus;
	}

	/**
	 * The Amazon user id, or null when the request did not succeed.
	 */
	public String getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return "GetUserIdResponse(requestId=" + requestId + ", status=" + userIdRequestStatus
				+ ", userId=" + userId + ")";
	}
}
