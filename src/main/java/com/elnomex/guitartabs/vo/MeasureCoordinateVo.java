/*
 * Holds a measure id and its x coordinate as a plain mutable value object with getters and
 * setters.
 */
package com.elnomex.guitartabs.vo;

public class MeasureCoordinateVo {
	private int measureId;
	private int xCoordinate;

	public int getMeasureId() {
		return measureId;
	}

	public void setMeasureId(int measureId) {
		this.measureId = measureId;
	}

	public int getxCoordinate() {
		return xCoordinate;
	}

	public void setxCoordinate(int xCoordinate) {
		this.xCoordinate = xCoordinate;
	}

}
