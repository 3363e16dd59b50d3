/*
 * Holds the beat-level effect settings for one beat: durations for down and up strokes, a pick
 * stroke type code, arpeggio and wedge type codes, and on/off flags for fade-in, rasgueado,
 * popping, slapping, tapping and trill mark. The constructor gives every field a neutral starting
 * value, and the accessors only read and write those fields.
 */
package com.elnomex.guitartabs.vo;

public class GpBeatEffectsDataVo {
	
	private GpDurationVo downStrokeDuration;
	private GpDurationVo upStrokeDuration;
	
	/**
	 * Integer code that starts at 0. Its other values are not given meaning in this class.
	 */
	private int pickStrokeType;
	
	private boolean hasFadeIn;
	
	private boolean hasRasgueado;
	
	private boolean hasPopping;
	private boolean hasSlapping;
	private boolean hasTapping;
	
	/**
	 * Integer code that starts at 0, like pickStrokeType and wedgeType.
	 */
	private int arpeggiateType;
	
	private boolean trillMark;
	private int wedgeType;

	/**
	 * Both durations start as new GpDurationVo objects rather than null, so their getters return
	 * non-null until a setter is given null.
	 */
	public GpBeatEffectsDataVo() {
		downStrokeDuration = new GpDurationVo();
		upStrokeDuration = new GpDurationVo();
		
		pickStrokeType = 0;
		
		hasFadeIn = false;
		
		hasRasgueado = false;
		
		hasPopping = false;
		hasSlapping = false;
		hasTapping = false;
		
		arpeggiateType = 0;
		
		trillMark = false;
		wedgeType = 0;
	}

	public GpDurationVo getDownStrokeDuration() {
		return downStrokeDuration;
	}

	/**
	 * Stores the reference as given, so later changes the caller makes to that GpDurationVo show
	 * up here too.
	 */
	public void setDownStrokeDuration(GpDurationVo downStrokeDuration) {
		this.downStrokeDuration = downStrokeDuration;
	}

	public GpDurationVo getUpStrokeDuration() {
		return upStrokeDuration;
	}

	/**
	 * Like setDownStrokeDuration, this keeps a shared reference rather than a copy.
	 */
	public void setUpStrokeDuration(GpDurationVo upStrokeDuration) {
		this.upStrokeDuration = upStrokeDuration;
	}

	public int getPickStrokeType() {
		return pickStrokeType;
	}

	public void setPickStrokeType(int pickStrokeType) {
		this.pickStrokeType = pickStrokeType;
	}

	public boolean isHasFadeIn() {
		return hasFadeIn;
	}

	public void setHasFadeIn(boolean hasFadeIn) {
		this.hasFadeIn = hasFadeIn;
	}

	public boolean isHasRasgueado() {
		return hasRasgueado;
	}

	public void setHasRasgueado(boolean hasRasgueado) {
		this.hasRasgueado = hasRasgueado;
	}

	public boolean isHasPopping() {
		return hasPopping;
	}

	public void setHasPopping(boolean hasPopping) {
		this.hasPopping = hasPopping;
	}

	public boolean isHasSlapping() {
		return hasSlapping;
	}

	public void setHasSlapping(boolean hasSlapping) {
		this.hasSlapping = hasSlapping;
	}

	public boolean isHasTapping() {
		return hasTapping;
	}

	public void setHasTapping(boolean hasTapping) {
		this.hasTapping = hasTapping;
	}

	public int getArpeggiateType() {
		return arpeggiateType;
	}

	public void setArpeggiateType(int arpeggiateType) {
		this.arpeggiateType = arpeggiateType;
	}

	public boolean isTrillMark() {
		return trillMark;
	}

	public void setTrillMark(boolean trillMark) {
		this.trillMark = trillMark;
	}

	public int getWedgeType() {
		return wedgeType;
	}

	public void setWedgeType(int wedgeType) {
		this.wedgeType = wedgeType;
	}

}
