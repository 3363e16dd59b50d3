package com.elnomex.guitartabs.vo;

import java.util.ArrayList;

/**
 * A bend: its type, its value and its points. bendPoints starts empty, and setBendPoints stores
 * the given list itself rather than a copy.
 */
public class GpBendVo {

	private int bendType = 0;
	private int value = 0;
	private ArrayList<GpBendPointVo> bendPoints = new ArrayList<GpBendPointVo>();
	
	public GpBendVo(){
		
	}

	/**
	 * @return the bendType
	 */
	public int getBendType() {
		return bendType;
	}

	/**
	 * @param bendType the bendType to set
	 */
	public void setBendType(int bendType) {
		this.bendType = bendType;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * @return the bendPoints
	 */
	public ArrayList<GpBendPointVo> getBendPoints() {
		return bendPoints;
	}

	/**
	 * @param bendPoints the bendPoints to set
	 */
	public void setBendPoints(ArrayList<GpBendPointVo> bendPoints) {
		this.bendPoints = bendPoints;
	}
	
	
	
}
