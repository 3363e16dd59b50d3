/*
 * Turns string/fret positions and percussion values into note objects and places notes vertically
 * on a staff. Vertical position is the distance, in note values, between a note and the upper
 * bound of the clef in use, so a higher note gets a smaller y. The per-beat scans use these
 * positions to find a beat's top and bottom extent, and a rest beat reserves a fixed height
 * instead. Upper and lower padding are kept as two pairs, one per staff, chosen by a staff index;
 * getYForNote uses the upper padding as its origin. The key-signature methods return note indices
 * 0-6 for accidentals and naturals and pick an octave for each symbol.
 */
package com.elnomex.guitartabs.vo;

import java.util.ArrayList;
import java.util.Iterator;

public class GpMusicNotationHelperVo {
	GpMeasureTrackPairVo measureTrackPair;
	int staffIndex;
	/**
	 * Two padding pairs, one per staff: the getters choose the "2" pair only when the staff index
	 * is exactly 2, and the "1" pair for every other value, including 0 or 3.
	 */
	float notationUpperPadding1;
	float notationLowerPadding1;
	float notationUpperPadding2;
	float notationLowerPadding2;
	
	String topYKey="topY";
	String bottomYKey="bottomY";
	String isRestKey="isRest";
	
	
	/**
	 * Chooses the padding by the staffIndex field, so setStaffIndex must be called before this is
	 * used as a y origin.
	 */
	public float getNotationUpperPadding() {
		return getNotationUpperPaddingForStaffIndex(staffIndex);
	}
	public float getNotationUpperPadding1() {
		return notationUpperPadding1;
	}
	public void setNotationUpperPadding1(float notationUpperPadding1) {
		this.notationUpperPadding1 = notationUpperPadding1;
	}
	public float getNotationLowerPadding1() {
		return notationLowerPadding1;
	}
	public void setNotationLowerPadding1(float notationLowerPadding1) {
		this.notationLowerPadding1 = notationLowerPadding1;
	}
	public float getNotationUpperPadding2() {
		return notationUpperPadding2;
	}
	public void setNotationUpperPadding2(float notationUpperPadding2) {
		this.notationUpperPadding2 = notationUpperPadding2;
	}
	public float getNotationLowerPadding2() {
		return notationLowerPadding2;
	}
	public void setNotationLowerPadding2(float notationLowerPadding2) {
		this.notationLowerPadding2 = notationLowerPadding2;
	}
	public int getStaffIndex() {
		return staffIndex;
	}
	public void setStaffIndex(int staffIndex) {
		this.staffIndex = staffIndex;
	}
	public GpMeasureTrackPairVo getMeasureTrackPair() {
		return measureTrackPair;
	}
	public void setMeasureTrackPair(GpMeasureTrackPairVo measureTrackPair) {
		this.measureTrackPair = measureTrackPair;
	}
	public float getNotationLowerPadding() {
		return getNotationLowerPaddingForStaffIndex(staffIndex);
	}
	public float getNotationUpperPaddingForStaffIndex(int theStaffIndex) {
		float notationUpperPadding;
		if (theStaffIndex == 2) {
			notationUpperPadding = notationUpperPadding2;
		}
		else {
			notationUpperPadding = notationUpperPadding1;
		}
		return notationUpperPadding;
	}	
	public float getNotationLowerPaddingForStaffIndex(int theStaffIndex) {
		float notationLowerPadding;
		if (theStaffIndex == 2) {
			notationLowerPadding = notationLowerPadding2;
		}
		else {
			notationLowerPadding = notationLowerPadding1;
		}
		return notationLowerPadding;
	}
	/**
	 * A negative fret returns null. Otherwise the open-string tuning value is read at index 6 -
	 * stringNumber, so string 6 reads index 0 and string 1 reads index 5; a tuning list with fewer
	 * entries throws. The fret is then added, e.g. tuning value 40 at fret 3 gives 43, which is
	 * split into note, octave and sharp while the raw sum is kept as the real value.
	 */
	public GpMusicalNoteVo getMusicalNoteForString(int stringNumber, int fretNumber, GpTrackHeaderVo track) {
		GpMusicalNoteVo vo;
		if (fretNumber < 0) {
			vo = null;
		}
		else {
			//take string number and fret number and advance reference pitch according to fret number
			int MAX_STRINGS = 7;
			int tuningValue = track.getStringTuning().get((MAX_STRINGS - stringNumber) -1).intValue();
			tuningValue += fretNumber;
			// A throwaway note instance is built only to call its conversion method.
			GpNoteOctavePairVo octpair = new GpMusicalNoteVo(0, 0, false, 0).getNoteOctavePairFromValue(tuningValue);
			vo = new GpMusicalNoteVo(octpair.getNoteValue(), octpair.getOctave(), octpair.isHasSharp(), tuningValue);
		}
		return vo;
	}
	
	/**
	 * The table holds one offset per value from 35 to 81 (47 entries) and is indexed by value -
	 * 35; value 35 gives 52 + 1 = 53. Values outside that range fall back to 52 + 8 = 60. The
	 * input is stored as the midi value, and the drum type is set to 0 unless the value is one of
	 * the listed cases, which pick types 1 to 7.
	 */
	public GpMusicalNoteVo getPercussionNoteForComponentValue(int value) {
		//fixed base value for drum notes
		int baseValue = 52;
		int[] componentValues = {1, 1, 8, 8, 8, 8, 3, 15, 5, -2, 7, 15, 10, 12, 15, 12, 13, 19, 13, 13, 17, 13, 17, 8, 13, 8, 5, 8, 8, 5, 8, 5, 8, 5, 8, 8, 5, 8, 5, 8, 8, 8, 5, 5, 8, 5, 8};
		int computedNoteValue = baseValue + 8;
		if ((value >= 35) && (value <= 81)) {
			computedNoteValue = baseValue + componentValues[value-35];
		}
		GpNoteOctavePairVo noteOctave = new GpMusicalNoteVo(computedNoteValue, 0, false, 0).getNoteOctavePairFromValue(computedNoteValue);
		GpMusicalNoteVo drumNote = new GpMusicalNoteVo(noteOctave.getNoteValue(), noteOctave.getOctave(), noteOctave.isHasSharp(), computedNoteValue);
		drumNote.setMidiValue(value);
		drumNote.setDrumNoteType(0);
		if ((value == 37) || (value == 42) || (value == 44) || (value == 51) || (value == 55)) {
			drumNote.setDrumNoteType(1);
		}
		else if (value == 46) {
			drumNote.setDrumNoteType(2);
		}
		else if ((value == 49) || (value == 57)) {
			drumNote.setDrumNoteType(3);
		}
		else if (value == 52) {
			drumNote.setDrumNoteType(4);
		}
		else if (value == 53) {
			drumNote.setDrumNoteType(5);
		}
		else if (value == 56) {
			drumNote.setDrumNoteType(6);
		}
		else if (value == 59) {
			drumNote.setDrumNoteType(7);
		}
		return drumNote;
	}
	/**
	 * Clef types 1, 7, 8, 9 and 10 count as bass. Type 3 is neither bass nor treble here, and
	 * values such as 2 or 11 match neither set but reach the treble default branch in the bounds
	 * methods below.
	 */
	public boolean isClefTypeBass(int clefType) {
		if (clefType == 1 || clefType == 8 || clefType == 7 || clefType == 10 || clefType == 9) {
			return true;
		}
		return false;
	}
	public boolean isClefTypeTreble(int clefType) {
		if (clefType == 0 || clefType == 5 || clefType == 4 || clefType == 6) {
			return true;
		}
		return false;
	}
    /**
     * In every branch the upper bound is the lower bound moved up one note index and one octave,
     * e.g. bass (4,2) becomes (5,3). These pairs therefore fix the vertical span each clef covers.
     */
    public GpNoteOctavePairVo getUpperBoundsForClef(int clefType) {
		GpNoteOctavePairVo upperBounds;
		if (isClefTypeBass(clefType)) {
			upperBounds = new GpMusicalNoteVo(0, 0, false, 0).getNoteOctavePairWithNote(5, 3, false);
		}
		else if (clefType == 3) {
			upperBounds = new GpMusicalNoteVo(0, 0, false, 0).getNoteOctavePairWithNote(4, 4, false);
		}
		else {
			//default clef treble
			upperBounds = new GpMusicalNoteVo(0, 0, false, 0).getNoteOctavePairWithNote(3, 5, false);
		}
		return upperBounds;
	}
	public GpNoteOctavePairVo getLowerBoundsForClef(int clefType) {
		GpNoteOctavePairVo lowerBounds;
		if (isClefTypeBass(clefType)) {
			lowerBounds = new GpMusicalNoteVo(0, 0, false, 0).getNoteOctavePairWithNote(4, 2, false);
		}
		else if (clefType == 3) {
			lowerBounds = new GpMusicalNoteVo(0, 0, false, 0).getNoteOctavePairWithNote(3, 3, false);
		}
		else {
			//default clef treble
			lowerBounds = new GpMusicalNoteVo(0, 0, false, 0).getNoteOctavePairWithNote(2, 4, false);
		}
		return lowerBounds;
	}
	/**
	 * The middle note is the reference that octaveForKeySignatureAccidental measures distances
	 * from.
	 */
	public GpNoteOctavePairVo getMiddleNoteForClef(int clefType) {
		GpNoteOctavePairVo middleNote;
		if (isClefTypeBass(clefType)) {
			middleNote = new GpMusicalNoteVo(0, 0, false, 0).getNoteOctavePairWithNote(1, 3, false);
		}
		else if (clefType == 3) {
			middleNote = new GpMusicalNoteVo(0, 0, false, 0).getNoteOctavePairWithNote(0, 4, false);
		}
		else {
			//default clef treble
			middleNote = new GpMusicalNoteVo(0, 0, false, 0).getNoteOctavePairWithNote(6, 4, false);
		}
		return middleNote;
	}
	/**
	 * Uses the passed helper nh for the clef bounds rather than this instance.
	 */
	public float getYForNoteOctavePair(GpNoteOctavePairVo aPair, GpMeasureTrackPairVo mtp, int clef, int clefTwo, GpMusicNotationHelperVo nh) {
		float y=getYForNoteOctavePair1(aPair, mtp, clef, clefTwo, nh);
		return y;
	}
	/**
	 * The result is the clef's upper bound minus the note's value, with no padding added. A note
	 * at the bound gives 0, a note above it gives a negative y, and a note below gives a positive
	 * y.
	 */
	public float getYForNoteOctavePair1(GpNoteOctavePairVo aPair, GpMeasureTrackPairVo mtp, int clef, int clefTwo, GpMusicNotationHelperVo nh) {
		int clefForTrack = mtp.getClefForMeasureTrackPair(mtp, clef, clefTwo);
		int upperBounds = new GpMusicalNoteVo(0,0,false,0).getValueForNoteOctavePair(nh.getUpperBoundsForClef(clefForTrack));
		int realValue = new GpMusicalNoteVo(0,0,false,0).getValueForNoteOctavePair(aPair);
		return upperBounds-realValue;
	}
	/**
	 * Both branches produce the same value: padding + upperBounds - realValue. For example,
	 * padding 10, bound 50 and real value 53 gives 10 - 3 = 7, and real value 47 gives 10 + 3 =
	 * 13. The note's stored real value is used here, not its note/octave pair.
	 */
	public float getYForNote(GpMusicalNoteVo musicalNote, GpMeasureTrackPairVo mtp, int clef, int clefTwo, GpMusicNotationHelperVo nh) {
		float yOrigin = getNotationUpperPadding();
		
	  int clefForTrack = mtp.getClefForMeasureTrackPair(mtp, clef, clefTwo);
			
		int upperBounds = musicalNote.getValueForNoteOctavePair( nh.getUpperBoundsForClef(clefForTrack) );		
		
		int noteRealValue = musicalNote.getRealValue();
				
		if (noteRealValue > upperBounds) {
			yOrigin -= (noteRealValue-upperBounds);				
		}
		else {
			yOrigin = yOrigin + (upperBounds-noteRealValue);
		}
				
		return yOrigin;
	}
	public void musicalNoteForString() {
		
	}
	
	/**
	 * Keeps the largest y among the beat's notes, which is the lowest note on screen because y
	 * grows as pitch falls. Float.MIN_VALUE is the smallest positive float, not a negative one; it
	 * only marks "nothing yet", and a beat with no notes returns it. A beatIndex outside the beat
	 * list throws.
	 */
	public float getLowestNoteYCoordinateForBeat(GpMeasureTrackPairVo theMtp, int beatIndex, GpMusicNotationHelperVo nh, int clef, int clefTwo) {
		float lowestNoteY= Float.MIN_VALUE;
		
		GpBeatVo beat = theMtp.getBeats().get(beatIndex);
					    		
		ArrayList<GpMusicalNoteVo> notes = beat.getMusicalNotes();
			
		for (int j = 0; j < notes.size(); j++) {
			GpMusicalNoteVo note = notes.get(j);
						
			float noteY = nh.getYForNoteOctavePair(note.getNoteOctavePairWithNote(note.getNoteValue(), (note.getOctave()), note.isHasSharp()), theMtp, clef, clefTwo, nh);
    	    if (lowestNoteY == Float.MIN_VALUE) {
    	    	lowestNoteY = noteY;
    	    }
    	    else {
    	    	lowestNoteY = Math.max(noteY, lowestNoteY);
    	    }
		}
					    				    	
    	return lowestNoteY;
	}
	/**
	 * Works from each note's stored real position instead of recomputing it from the clef. Empty
	 * beats return Float.MAX_VALUE.
	 */
	public float getLowestNoteYCoordinateForBeat(GpMeasureTrackPairVo theMtp, int beatIndex) {
		float lowestNoteY= Float.MAX_VALUE;
		
		GpBeatVo beat = theMtp.getBeats().get(beatIndex);
					    		
		ArrayList<GpMusicalNoteVo> notes = beat.getMusicalNotes();
								
			
		for (int j = 0; j < notes.size(); j++) {
			
			GpMusicalNoteVo note = notes.get(j);
						
			float noteY = note.getRealPos();
    	    if (lowestNoteY == Float.MAX_VALUE) {
    	    	lowestNoteY = noteY;
    	    }
    	    else 
    	    {
    	    	
    	    	// Taken together, these sign branches still keep the maximum. A negative held
    	    	// value gives way to any non-negative position, and once a non-negative value is
    	    	// held, positions at or below zero cannot exceed it. For example, -3, 5, -1 gives
    	    	// 5, and -4, -2 gives -2.
    	    	if (lowestNoteY < 0) {
    	    		if (noteY < 0) {
    	    			lowestNoteY = Math.max(noteY, lowestNoteY);
        	    	}
    	    		else
    	    		{
    	    			lowestNoteY = noteY;
    	    		}
    	    	}
    	    	else
    	    	{
    	    		if (noteY > 0) {
    	    			lowestNoteY = Math.max(noteY, lowestNoteY);
        	    	}
    	    	}
    	    }
		}				
			
					    				    	
    	return lowestNoteY;
	}
	/**
	 * For a rest beat, no note positions are read; the result is a fixed height chosen by the
	 * duration type. Type -1 or less gives 77, types 0 to 2 give 54, and anything larger gives 30.
	 * For notes, the smallest y (the highest note) is kept, and an empty non-rest beat returns
	 * Float.MAX_VALUE.
	 */
	public float getHighestNoteYCoordinateForBeat(GpMeasureTrackPairVo theMtp, int beatIndex, GpMusicNotationHelperVo nh, int clef, int clefTwo) {
		float highestNoteY= Float.MAX_VALUE;
		
		GpBeatVo beat = theMtp.getBeats().get(beatIndex);
					    		
		ArrayList<GpMusicalNoteVo> notes = beat.getMusicalNotes();
						
		if (beat.isRestBeat()) {
			//determine the vertical space that will be taken
			//up by the rest beat value
			int duration = beat.getDuration().getType();
			int restBeatYUsage;
			if (duration <= -1) {
				//whole rest, half rest
				restBeatYUsage = 77;
			}
			else if (duration <= 2) {
				//quarter rest, eighth rest, 16th rest
				restBeatYUsage = 54;
			}
			else {
				restBeatYUsage = 30;
			}
			highestNoteY = restBeatYUsage * 1;
		}
		else {
			
			for (int j = 0; j < notes.size(); j++) {
				GpMusicalNoteVo note = notes.get(j);
							
				float noteY = nh.getYForNoteOctavePair(note.getNoteOctavePairWithNote(note.getNoteValue(), (note.getOctave()), note.isHasSharp()), theMtp, clef, clefTwo, nh);
	    	    if (highestNoteY == Float.MAX_VALUE) {
	    	    	highestNoteY = noteY;
	    	    }
	    	    else {
	    	    	highestNoteY = Math.min(noteY, highestNoteY);
	    	    }
			}
		}
			
					    				    	
    	return highestNoteY;
	}
	
	public float getHighestNoteYCoordinateForBeat(GpMeasureTrackPairVo theMtp, int beatIndex) {
		float highestNoteY= Float.MIN_VALUE;
		
		GpBeatVo beat = theMtp.getBeats().get(beatIndex);
					    		
		ArrayList<GpMusicalNoteVo> notes = beat.getMusicalNotes();
						
		if (beat.isRestBeat()) {
			//determine the vertical space that will be taken
			//up by the rest beat value
			int duration = beat.getDuration().getType();
			// 254 and 255 are the two's-complement byte forms of -2 and -1, so they are remapped
			// to fall into the first band instead of the last.
			if (duration == 254) {
				duration = -2;
			}
			else if (duration == 255) {
				duration = -1;
			}
			int restBeatYUsage;
			if (duration <= -1) {
				//whole rest, half rest
				restBeatYUsage = 77;
			}
			else if (duration <= 2) {
				//quarter rest, eighth rest, 16th rest
				restBeatYUsage = 54;
			}
			else {
				restBeatYUsage = 30;
			}
			highestNoteY = restBeatYUsage * 1;
		}
		else {
			
			for (int j = 0; j < notes.size(); j++) {
				GpMusicalNoteVo note = notes.get(j);
				
				float noteY = note.getRealPos();
	    	    // Float.MIN_VALUE marks "nothing yet" and is returned for an empty non-rest beat.
	    	    if (highestNoteY == Float.MIN_VALUE) {
	    	    	highestNoteY = noteY;
	    	    }
	    	    else {
	    	    	
	    	    	// These sign branches amount to keeping the minimum. Any negative position
	    	    	// replaces a non-negative held value, and a negative held value is only
	    	    	// replaced by a smaller negative. For example, 4, -1, 2 gives -1, and 4, 2
	    	    	// gives 2.
	    	    	if (highestNoteY < 0) {
	    	    		if (noteY < 0) {
	    	    			highestNoteY = Math.min(noteY, highestNoteY);
	        	    	}
	    	    	}
	    	    	else {
	    	    		if (noteY < 0) {
	    	    			highestNoteY = noteY;
	        	    	}
	    	    		else {
	    	    			highestNoteY = Math.min(noteY, highestNoteY);
	    	    		}
	    	    	}
	    	    }
			}
			
		}
			
					    				    	
    	return highestNoteY;
	}
	
	
	/**
	 * Returns the first group, in list order, that claims the beat, or null when no group does;
	 * callers must handle null.
	 */
	public GpBeatGroupVo getBeatGroupForBeat(GpMeasureTrackPairVo theMtp, int beatIndex) {
		Iterator<GpBeatGroupVo> iterGroups = theMtp.getBeatGroups().iterator();
		while (iterGroups.hasNext()) {
			GpBeatGroupVo aGroup = iterGroups.next();
			if (aGroup.isBeatMemberOfGroup(beatIndex)) {
				return aGroup;
			}
		}
		return null;
		
	}
	
	/**
	 * Returns 5 whatever song, orientation or staff is passed.
	 */
	public float getExtraUpperPaddingForRenderedEffectsSong(GpSongVo theSong, boolean isLandscape, int theStaffIndex) {
		return 5f;
	}
	
	public float getExtraLowerPaddingForRenderedEffectsSong(GpSongVo theSong, boolean isLandscape, int theStaffIndex) {
		return 5f;
	}
	
	
	public void getExtendMusicalNotationBoundsForSong(GpSongVo theSong, boolean isLandscape, int theStaffIndex) {
		
		getExtendMusicalNotationBoundsForMeasureRange(theSong, isLandscape, theStaffIndex);
		
	}
	
	/**
	 * This method treats staff 1 as the "1" pair and any other index as the "2" pair. It zeroes
	 * that pair and then reloads it through getNotationUpperPadding and getNotationLowerPadding,
	 * which select by the staffIndex field, not by theStaffIndex. With both set to 1, the pair
	 * ends at 0; with theStaffIndex 1 and staffIndex 2, pair 1 receives pair 2's values.
	 */
	public void getExtendMusicalNotationBoundsForMeasureRange(GpSongVo theSong, boolean isLandscape, int theStaffIndex) {
		
		if (theStaffIndex == 1) {
			notationUpperPadding1 = 0;
			notationLowerPadding1 = 0;
		}
		else {
			notationUpperPadding2 = 0;
			notationLowerPadding2 = 0;
		}
		
		if (theStaffIndex == 1) {
			notationUpperPadding1 = this.getNotationUpperPadding();
			notationLowerPadding1 = this.getNotationLowerPadding();
		}
		else {
			notationUpperPadding2 = this.getNotationUpperPadding();
			notationLowerPadding2 = this.getNotationLowerPadding();
		}
		
	}
	
	public float getHeightForMusicalNotationForSong(GpSongVo theSong, boolean isLandscape, int theStaffIndex) {
		return getHeightForMeasureRange(theSong, isLandscape, theStaffIndex);
	}
	
	/**
	 * Both local paddings start at 0 and are returned unchanged, so the height is 0 for any input.
	 */
	public float getHeightForMeasureRange(GpSongVo theSong, boolean isLandscape, int theStaffIndex) {
		
			float notationUpperPadding = 0;
			float notationLowerPadding = 0;
			
			return notationLowerPadding + notationUpperPadding;
	}
	
	public ArrayList<Integer> accidentalsForKeySignature(GpKeyVo key) {
		//return list containing note indices 0-6 of the accidentals for the given key signature
		
		ArrayList<Integer> accidentals = new ArrayList<Integer>();
		// A positive type n adds the notes for 1..n in the order 3,0,4,1,5,2,6, e.g. type 2 gives
		// [3,0]. A negative type walks from -1 downward in the reverse order 6,2,5,1,4,0,3, e.g.
		// -3 gives [6,2,5]. Type 0 gives an empty list, and magnitudes above 7 add nothing past
		// seven entries because the switch leaves note at -1.
		if (key.getType() > 0) {
			//start with keyIdx 1=F#
			for (int i = 1; i <= key.getType(); i++) {
				int note = -1;
				switch (i) {
					case 1: 
						note = 3;
						break;
					case 2: 
						note = 0;
						break;
					case 3: 
						note = 4;
						break;
					case 4: 
						note = 1;
						break;
					case 5: 
						note = 5;
						break;
					case 6: 
						note = 2;
						break;
					case 7: 
						note = 6;
						break;
				}
				if (note > -1) {
					accidentals.add(Integer.valueOf(note));
				}
			}
			
		}
		else if (key.getType() < 0) {
			//start with keyIdx -1=Bb
			for (int i = -1; i >= key.getType(); i--) {
				int note = -1;
				switch (i) {
					case -7: 
						note = 3;
						break;
					case -6: 
						note = 0;
						break;
					case -5: 
						note = 4;
						break;
					case -4: 
						note = 1;
						break;
					case -3: 
						note = 5;
						break;
					case -2: 
						note = 2;
						break;
					case -1: 
						note = 6;
						break;
				}
				if (note > -1) {
					accidentals.add(Integer.valueOf(note));
				}				
			}
			
		}
			
		
		return accidentals;
	}
	public ArrayList<Integer> naturalsForCurrentKeySignatureWithPreviousKeySignature(GpKeyVo currentKey, GpKeyVo previousKey) {
		
		ArrayList<Integer> naturals = new ArrayList<Integer>();
				
		
		// The key changes side: it moves to 0 from a non-zero key, or its sign flips. Moving from
		// 0 to a positive or negative key also lands here, and then the previous key's list is
		// empty.
		boolean onDiffFifth=false;
		if (currentKey.getType() == 0 && previousKey.getType() != 0) {
			//then we are on diff fifth because going to middle of circle
			onDiffFifth = true;
		}
		else if (currentKey.getType() > 0 && previousKey.getType() <= 0) {
			onDiffFifth = true;			
		}
		else if (currentKey.getType() < 0 && previousKey.getType() >= 0)	{
			onDiffFifth = true;
		}
			
		// When sides change, every accidental of the previous key is cancelled, and a new list
		// replaces the empty one.
		if (onDiffFifth) {
			naturals = accidentalsForKeySignature(previousKey);
		}
		else
	        if (currentKey.getType() > 0 && currentKey.getType() < previousKey.getType()) {
		
				// Only the accidentals the previous key had beyond the current one are cancelled,
				// walking down from the previous count. For example, previous 4 and current 2
				// visit i = 4 and 3 and give [1,4].
				for (int i = previousKey.getType(); i > currentKey.getType(); i--) {
					int note = -1;
					switch (i) {
						case 1: 
							note = 3;
							break;
						case 2: 
							note = 0;
							break;
						case 3: 
							note = 4;
							break;
						case 4: 
							note = 1;
							break;
						case 5: 
							note = 5;
							break;
						case 6: 
							note = 2;
							break;
						case 7: 
							note = 6;
							break;
					}
					if (note > -1) {
						naturals.add(Integer.valueOf(note));
					}
				}
		}
		else
	        if (currentKey.getType() < 0 && currentKey.getType() > previousKey.getType()) {
		
				// Walks upward from the previous (more negative) type to just below the current
				// one. For example, previous -4 and current -1 visit -4, -3 and -2 and give
				// [1,5,2]. Keeping the same key or adding accidentals falls through every branch
				// and returns an empty list.
				for (int i = previousKey.getType(); i < currentKey.getType(); i++) {
					int note = -1;
					switch (i) {
						case -7: 
							note = 3;
							break;
						case -6: 
							note = 0;
							break;
						case -5: 
							note = 4;
							break;
						case -4: 
							note = 1;
							break;
						case -3: 
							note = 5;
							break;
						case -2: 
							note = 2;
							break;
						case -1: 
							note = 6;
							break;
					}
					if (note > -1) {
						naturals.add(Integer.valueOf(note));
					}				
				}
	        }
						
		return naturals;
	}
	
	/**
	 * Places the note in the middle note's octave and in the octaves just above and below, then
	 * returns the octave whose value is nearest the middle. Because of the <= comparisons, a tie
	 * goes to the octave above first, then the one below, and the middle octave wins only when it
	 * is strictly closest.
	 */
	public int octaveForKeySignatureAccidental(int note, int clef, boolean sharp) {
		//determine which octave the accidental key should be displayed at based on
		//closeness to middle of clef
		
		GpNoteOctavePairVo middlePairForClef = getMiddleNoteForClef(clef);

		GpMusicalNoteVo mn = new GpMusicalNoteVo(0,0,false,0);
		int middleNoteValue = mn.getValueForNoteOctavePair(middlePairForClef);
		GpNoteOctavePairVo pair1 = mn.getNoteOctavePairWithNote(note, middlePairForClef.getOctave(), false);
		int differential1 = Math.abs(mn.getValueForNoteOctavePair(pair1) - middleNoteValue);
		GpNoteOctavePairVo pair2 = mn.getNoteOctavePairWithNote(note, middlePairForClef.getOctave()+1, false);
		int differential2 = Math.abs(mn.getValueForNoteOctavePair(pair2) - middleNoteValue);		
		GpNoteOctavePairVo pair3 = mn.getNoteOctavePairWithNote(note, middlePairForClef.getOctave()-1, false);
		int differential3 = Math.abs(mn.getValueForNoteOctavePair(pair3) - middleNoteValue);		
			
		if (differential2 <= differential1 && differential2 <= differential3) {
			return pair2.getOctave();
		}
		else if (differential3 <= differential1 && differential3 <= differential2) {
			return pair3.getOctave();
		}
		return pair1.getOctave();
			
	}
	
	public void tieNoteRenderModelsForMTP() {
		
	}
	public void obtaintTieNoteCurveFromMTP() {
		
	}
}
