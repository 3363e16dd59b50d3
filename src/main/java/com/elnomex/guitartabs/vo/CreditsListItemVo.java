package com.elnomex.guitartabs.vo;

/**
 * One credit pack offered for sale: the number of credits, its price in US dollars, the store
 * product id, and the description and detail lines shown in the list.
 */
public class CreditsListItemVo {
	private int credits;
	private double price;
	private String productId;
	private String description;
	private String detail;

	public int getCredits() {
		return credits;
	}
	public void setCredits(int credits) {
		this.credits = credits;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
}
