package com.elnomex.guitartabs.vo;

/**
 * Details of an Amazon in-app purchase that are sent to the server for confirmation. Only a
 * successful purchase is confirmed.
 */
public class AmazonPurchaseResponseVo {
	private String purchaseToken;
	private String amazonId;
	private String productId;
	private String orderNumber;
	private boolean successful = false;

	public String getPurchaseToken() {
		return purchaseToken;
	}
	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
	public String getAmazonId() {
		return amazonId;
	}
	public void setAmazonId(String amazonId) {
		this.amazonId = amazonId;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public boolean isSuccessful() {
		return successful;
	}
	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
}
