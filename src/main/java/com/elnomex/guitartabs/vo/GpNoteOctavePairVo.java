package com.elnomex.guitartabs.vo;

/**
 * Note AND Octave (for a given musical note).
 * 
 * <ul>
 * <li>C1 is an octave lower than C2, etc.
 * 
 * <li>sharp and Flat are equivalent: E# = F
 * </ul>
 */
public class GpNoteOctavePairVo {
	/**
	 * With no setters called, the pair is C at octave 0 with neither sharp nor flat.
	 */
	private int noteValue;
	private int octave;
	private boolean hasSharp;
	/**
	 * The pitch methods in GpMusicalNoteVo read only hasSharp, so hasFlat does not change their
	 * results.
	 */
	private boolean hasFlat;

	public int getNoteValue() {
		return noteValue;
	}

	public void setNoteValue(int noteValue) {
		this.noteValue = noteValue;
	}

	public int getOctave() {
		return octave;
	}

	public void setOctave(int octave) {
		this.octave = octave;
	}

	public boolean isHasSharp() {
		return hasSharp;
	}

	public void setHasSharp(boolean hasSharp) {
		this.hasSharp = hasSharp;
	}

	public boolean isHasFlat() {
		return hasFlat;
	}

	public void setHasFlat(boolean hasFlat) {
		this.hasFlat = hasFlat;
	}
	
	
}
