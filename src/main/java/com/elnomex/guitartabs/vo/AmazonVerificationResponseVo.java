package com.elnomex.guitartabs.vo;

/**
 * The server's answer to an Amazon purchase confirmation: status ("success" or "failed"), a
 * message for the user and the user's credits after the purchase.
 */
public class AmazonVerificationResponseVo {
	private String status;
	private String message;
	private String credits;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getCredits() {
		return credits;
	}
	public void setCredits(String credits) {
		this.credits = credits;
	}
}
