/*
 * Carries the playing effects of one note as flags and integer codes, plus an optional bend. Each
 * field starts at false, zero or null, so a fresh instance stands for a note with no effects. No
 * setter checks or converts its value. GpMusicalNoteVo.getEquivalentNote hands the same effects
 * object to the note it creates, so a change made through either note shows in both.
 */
package com.elnomex.guitartabs.vo;

public class GpNoteEffectsDataVo {
	private boolean hasLeftHandedVibrato = false;
	private boolean hasWideVibrato = false;
	private boolean hasLetRing = false;
	private boolean hasPalmMute = false;
	private boolean hasStaccato = false;
	private boolean hasHammerOnPullOff = false;
	/**
	 * Zero is the starting value of every integer code here; any meaning of other values is set by
	 * the code that writes and reads them.
	 */
	private int slideType = 0;
	private int slideType2 = 0;
	private int harmonicType = 0;
	/**
	 * Null unless setBend is called, so readers must check for null before using it.
	 */
	private GpBendVo bend = null;
	private int pedalType = 0;
	private int wavyLine = 0;

	public boolean isHasLeftHandedVibrato() {
		return hasLeftHandedVibrato;
	}

	public void setHasLeftHandedVibrato(boolean hasLeftHandedVibrato) {
		this.hasLeftHandedVibrato = hasLeftHandedVibrato;
	}

	public boolean isHasWideVibrato() {
		return hasWideVibrato;
	}

	public void setHasWideVibrato(boolean hasWideVibrato) {
		this.hasWideVibrato = hasWideVibrato;
	}

	public boolean isHasLetRing() {
		return hasLetRing;
	}

	public void setHasLetRing(boolean hasLetRing) {
		this.hasLetRing = hasLetRing;
	}

	public boolean isHasPalmMute() {
		return hasPalmMute;
	}

	public void setHasPalmMute(boolean hasPalmMute) {
		this.hasPalmMute = hasPalmMute;
	}

	public boolean isHasStaccato() {
		return hasStaccato;
	}

	public void setHasStaccato(boolean hasStaccato) {
		this.hasStaccato = hasStaccato;
	}

	public boolean isHasHammerOnPullOff() {
		return hasHammerOnPullOff;
	}

	public void setHasHammerOnPullOff(boolean hasHammerOnPullOff) {
		this.hasHammerOnPullOff = hasHammerOnPullOff;
	}

	public int getSlideType() {
		return slideType;
	}

	public void setSlideType(int slideType) {
		this.slideType = slideType;
	}

	public int getSlideType2() {
		return slideType2;
	}

	public void setSlideType2(int slideType2) {
		this.slideType2 = slideType2;
	}

	public int getHarmonicType() {
		return harmonicType;
	}

	public void setHarmonicType(int harmonicType) {
		this.harmonicType = harmonicType;
	}

	public GpBendVo getBend() {
		return bend;
	}

	/**
	 * Stores the reference as given; the bend is not copied.
	 */
	public void setBend(GpBendVo bend) {
		this.bend = bend;
	}

	public int getPedalType() {
		return pedalType;
	}

	public void setPedalType(int pedalType) {
		this.pedalType = pedalType;
	}

	public int getWavyLine() {
		return wavyLine;
	}

	public void setWavyLine(int wavyLine) {
		this.wavyLine = wavyLine;
	}
	
	
}
