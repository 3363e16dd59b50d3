/*
 * Holds one cover image record: a numeric id, the image as raw bytes and as a string, and a
 * response string, each set and read through plain accessors.
 */
package com.elnomex.guitartabs.vo;

public class CoverArtVo {
	private long coverId;
	private byte[] coverArt;
	private String coverArtString;
	private String response;
	
	/**
	 * Boxes the primitive field into a Long, so it returns 0 rather than null when no id was set.
	 */
	public Long getCoverId() {
		return coverId;
	}
	public void setCoverId(long coverId) {
		this.coverId = coverId;
	}
	public byte[] getCoverArt() {
		return coverArt;
	}
	public void setCoverArt(byte[] coverArt) {
		this.coverArt = coverArt;
	}
	public String getCoverArtString() {
		return coverArtString;
	}
	public void setCoverArtString(String coverArtString) {
		this.coverArtString = coverArtString;
	}
	public String getResponse() {
		return response;
	}
	public void setResponse(String response) {
		this.response = response;
	}
	
	
	
}
