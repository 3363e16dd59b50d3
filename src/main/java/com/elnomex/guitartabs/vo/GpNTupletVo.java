/*
 * Holds one n-tuplet span: its type, the first and last index it covers, and a start X/Y position.
 * Setting the type or either index rebuilds the description from the current fields; the position
 * setters leave it as it is.
 */
package com.elnomex.guitartabs.vo;

public class GpNTupletVo {
	/**
	 * Stays empty until an index or type setter, or a setDescription call, runs.
	 */
	private String description = "";
	private int startingIndex = 0;
	private int endIndex = 0;
	private int startX = 0;
	private int startY = 0;
	private int nTupletType = 0;
	
	public String getDescription() {
		return this.description;
	}

	/**
	 * Formats the arguments, not the fields, and leaves the fields unchanged, so a later index or
	 * type setter replaces this text.
	 */
	public void setDescription(
			int nTupletType, int startingIndex, int endIndex
			) {
		this.description = "n = " + nTupletType + ", start = "
				+ startingIndex + ", end = " + endIndex;
	}
	
	public void setDescription() {
		this.description = "n = " + nTupletType + ", start = "
				+ this.startingIndex + ", end = " + this.endIndex;
	}
	
	public int getStartingIndex() {
		return startingIndex;
	}
	
	public void setStartingIndex(int startingIndex) {
		this.startingIndex = startingIndex;
		this.setDescription();
	}
	
	public int getEndIndex() {
		return endIndex;
	}
	
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
		this.setDescription();
	}
	
	public int getStartX() {
		return startX;
	}
	
	public void setStartX(int startX) {
		this.startX = startX;
	}
	
	public int getStartY() {
		return startY;
	}
	
	public void setStartY(int startY) {
		this.startY = startY;
	}

	public int getnTupletType() {
		return nTupletType;
	}

	public void setnTupletType(int nTupletType) {
		this.nTupletType = nTupletType;
		this.setDescription();
	}
}
