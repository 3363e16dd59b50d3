/*
 * Describes one note as placed on the instrument: string index, fret, n-tuplet value, dynamic,
 * articulation flags and flags about the next note's tie or effect. Each setter only stores its
 * value, and no field is derived from another. GpMusicalNoteVo starts with a fresh instance and
 * gives the same reference to the note built by getEquivalentNote, so both notes share it.
 */
package com.elnomex.guitartabs.vo;

public class GpNoteVo {
	/**
	 * Starts at zero; GpMusicalNoteVo has its own stringIndex, and nothing here keeps the two in
	 * step.
	 */
	private int stringIndex = 0;
	private int fretNumber = 0;
	private int nTupletValue = 0;
	private boolean isTieNote = false;
	private boolean isAccentuated = false;
	private boolean isDead = false;
	private boolean isDotted = false;
	private boolean isGhost = false;
	private boolean isTied = false;
	/**
	 * This is the only field with no initializer, so it stays null until setNoteEffectsData runs.
	 * GpMusicalNoteVo keeps its own, separate effects object.
	 */
	private GpNoteEffectsDataVo noteEffectsData;
	private boolean isNextNoteHasEffect = false;
	
	private boolean isTieInSpanningEffects = false;
	
	private boolean isNextNoteTie = false;
	
	private int dynamic = 0;
	
	
	public int getStringIndex() {
		return stringIndex;
	}
	
	public void setStringIndex(int stringIndex) {
		this.stringIndex = stringIndex;
	}
	
	public int getFretNumber() {
		return fretNumber;
	}
	
	public void setFretNumber(int fretNumber) {
		this.fretNumber = fretNumber;
	}
	
	public int getnTupletValue() {
		return nTupletValue;
	}
	
	public void setnTupletValue(int nTupletValue) {
		this.nTupletValue = nTupletValue;
	}
	
	public boolean isTieNote() {
		return isTieNote;
	}
	
	public void setTieNote(boolean isTieNote) {
		this.isTieNote = isTieNote;
	}
	
	public boolean isAccentuated() {
		return isAccentuated;
	}
	
	public void setAccentuated(boolean isAccentuated) {
		this.isAccentuated = isAccentuated;
	}
	
	public boolean isDead() {
		return isDead;
	}
	
	public void setDead(boolean isDead) {
		this.isDead = isDead;
	}
	
	public boolean isDotted() {
		return isDotted;
	}
	
	public void setDotted(boolean isDotted) {
		this.isDotted = isDotted;
	}
	
	public boolean isGhost() {
		return isGhost;
	}
	
	public void setGhost(boolean isGhost) {
		this.isGhost = isGhost;
	}
	
	public boolean isTied() {
		return isTied;
	}
	
	public void setTied(boolean isTied) {
		this.isTied = isTied;
	}
	
	public GpNoteEffectsDataVo getNoteEffectsData() {
		return noteEffectsData;
	}
	
	public void setNoteEffectsData(
			GpNoteEffectsDataVo noteEffectsData) {
		this.noteEffectsData = noteEffectsData;
	}

	public boolean isNextNoteHasEffect() {
		return isNextNoteHasEffect;
	}

	/**
	 * Whatever its name and parameter suggest, this sets isNextNoteHasEffect, which the getter
	 * isNextNoteHasEffect returns.
	 */
	public void setNextNotetHasEffect(boolean isNextBeatHasEffect) {
		this.isNextNoteHasEffect = isNextBeatHasEffect;
	}

	public boolean isTieInSpanningEffects() {
		return isTieInSpanningEffects;
	}

	public void setTieInSpanningEffects(boolean isTieInSpanningEffects) {
		this.isTieInSpanningEffects = isTieInSpanningEffects;
	}

	public boolean isNextNoteTie() {
		return isNextNoteTie;
	}

	public void setNextNoteTie(boolean isNextNoteTie) {
		this.isNextNoteTie = isNextNoteTie;
	}

	public int getDynamic() {
		return dynamic;
	}

	public void setDynamic(int dynamic) {
		this.dynamic = dynamic;
	}
}
