/*
 * Plain data holder for one effect span on a track: the string and fret, the measure and beat
 * indices where it starts and ends, its drawn width, its real start and end positions, and its
 * slide, hammer and tie details. It has only a constructor and getter/setter pairs, so other code
 * sets and reads every value.
 */
package com.elnomex.guitartabs.vo;

public class GpSpanningPointVo {
	
	int effectsType = 0;
	int stringIndex = 0;
	/**
	 * Float.MIN_VALUE is the smallest positive float, not a negative one, so an unset position is
	 * found by comparing against Float.MIN_VALUE; a test such as realStartPos < 0 does not catch
	 * it.
	 */
	float realStartPos = Float.MIN_VALUE;
	float realEndPos = Float.MIN_VALUE;
	int fretNumber = 0;
	int track = 0;
	int measureStart = 0;
	int measureEnd = 0;
	int beat = 0;
	int beatStart = 0;
	int beatEnd = 0;
	float spanWidth = 0.0f;
	int slideType = 0;
	boolean isLowHammer = false;
	/**
	 * Counters kept for a tie's starting and ending beats; both start at 0 and change only through
	 * their setters.
	 */
	int tieBeatStartBeatsCtr = 0;
	int tieBeatEndBeatsCtr = 0;
	
	boolean isEndBeatFirstInMeasure = false;
	boolean isStartTieLastBeatOnTrack = false;
	
	/**
	 * Defaults to 2 rather than 0, unlike the other int fields.
	 */
	int slideDir = 2;
	
	int startBeatNoteCount = 0;
	boolean isStartBeatFaceUp = false;
	

	/**
	 * Restates the field initializers, so every new instance starts from the same defaults.
	 */
	public GpSpanningPointVo() {
		super();
		this.effectsType = 0;
		this.stringIndex = 0;
		this.realStartPos = Float.MIN_VALUE;
		this.realEndPos   = Float.MIN_VALUE;
		
		
		this.fretNumber = 0;
		this.track = 0;
		this.measureStart = 0;
		this.measureEnd = 0;
		this.beat = 0;
		this.beatStart = 0;
		this.beatEnd = 0;
		this.spanWidth = 0.0f;
		this.slideType = 0;
		this.isLowHammer = false;
		this.tieBeatStartBeatsCtr = 0;
		this.tieBeatEndBeatsCtr = 0;
		this.isEndBeatFirstInMeasure = false;
		this.isStartTieLastBeatOnTrack = false;
		this.slideDir = 2;
		this.startBeatNoteCount = 0;
		this.isStartBeatFaceUp = false;
		
	

	}

	public int getEffectsType() {
		return effectsType;
	}

	public void setEffectsType(int effectsType) {
		this.effectsType = effectsType;
	}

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

	public int getTrack() {
		return track;
	}

	public void setTrack(int track) {
		this.track = track;
	}

	public int getMeasureStart() {
		return measureStart;
	}

	public void setMeasureStart(int measureStart) {
		this.measureStart = measureStart;
	}

	public int getMeasureEnd() {
		return measureEnd;
	}

	public void setMeasureEnd(int measureEnd) {
		this.measureEnd = measureEnd;
	}

	public int getBeat() {
		return beat;
	}

	public void setBeat(int beat) {
		this.beat = beat;
	}

	public int getBeatStart() {
		return beatStart;
	}

	public void setBeatStart(int beatStart) {
		this.beatStart = beatStart;
	}

	public int getBeatEnd() {
		return beatEnd;
	}

	public void setBeatEnd(int beatEnd) {
		this.beatEnd = beatEnd;
	}

	public float getSpanWidth() {
		return spanWidth;
	}

	public void setSpanWidth(float spanWidth) {
		this.spanWidth = spanWidth;
	}

	public int getSlideType() {
		return slideType;
	}

	public void setSlideType(int slideType) {
		this.slideType = slideType;
	}

	/**
	 * The boolean accessors follow the is/set pattern, so the setter paired with isLowHammer is
	 * setLowHammer; the other flags work the same way.
	 */
	public boolean isLowHammer() {
		return isLowHammer;
	}

	public void setLowHammer(boolean isLowHammer) {
		this.isLowHammer = isLowHammer;
	}

	public int getTieBeatStartBeatsCtr() {
		return tieBeatStartBeatsCtr;
	}

	public void setTieBeatStartBeatsCtr(int tieBeatStartBeatsCtr) {
		this.tieBeatStartBeatsCtr = tieBeatStartBeatsCtr;
	}

	public int getTieBeatEndBeatsCtr() {
		return tieBeatEndBeatsCtr;
	}

	public void setTieBeatEndBeatsCtr(int tieBeatEndBeatsCtr) {
		this.tieBeatEndBeatsCtr = tieBeatEndBeatsCtr;
	}

	public boolean isEndBeatFirstInMeasure() {
		return isEndBeatFirstInMeasure;
	}

	public void setEndBeatFirstInMeasure(boolean isEndBeatFirstInMeasure) {
		this.isEndBeatFirstInMeasure = isEndBeatFirstInMeasure;
	}

	public boolean isStartTieLastBeatOnTrack() {
		return isStartTieLastBeatOnTrack;
	}

	public void setStartTieLastBeatOnTrack(boolean isStartTieLastBeatOnTrack) {
		this.isStartTieLastBeatOnTrack = isStartTieLastBeatOnTrack;
	}

	public int getSlideDir() {
		return slideDir;
	}

	public void setSlideDir(int slideDir) {
		this.slideDir = slideDir;
	}

	/**
	 * Returns Float.MIN_VALUE until setRealStartPos is called.
	 */
	public float getRealStartPos() {
		return realStartPos;
	}

	public void setRealStartPos(float realStartPos) {
		this.realStartPos = realStartPos;
	}

	public float getRealEndPos() {
		return realEndPos;
	}

	public void setRealEndPos(float realEndPos) {
		this.realEndPos = realEndPos;
	}

	public int getStartBeatNoteCount() {
		return startBeatNoteCount;
	}

	public void setStartBeatNoteCount(int startBeatNoteCount) {
		this.startBeatNoteCount = startBeatNoteCount;
	}

	public boolean isStartBeatFaceUp() {
		return isStartBeatFaceUp;
	}

	public void setStartBeatFaceUp(boolean isStartBeatFaceUp) {
		this.isStartBeatFaceUp = isStartBeatFaceUp;
	}
	
	



}
