/*
 * Works out which kinds of rendered elements one measure-track pair needs by scanning its beats
 * and their notes and setting boolean flags. Callers pass the pair, its measure header and whether
 * lyrics exist to setUpFlagsForMtp, then read the flags. The per-beat checks only switch flags on,
 * so a second call on the same instance keeps earlier true results.
 */
package com.elnomex.guitartabs.vo;

public class GTRenderedElementsInMTPVo {
	
	private boolean hasMeasureText;
	
	private boolean hasBeatText;
	private boolean hasChordText;
	private boolean hasNoteDuration;
	private boolean hasNTuplet;
	private boolean isPlayed;
	private boolean hasLyric;
	
	private boolean hasDynamic;
	
	private boolean hasVibrato;
	private boolean hasPalmMute;
	private boolean hasLetRing;
	
	private boolean hasTrill;
	private boolean hasWedge;
	
	private boolean hasPedal;
	
	private boolean hasRepeatMultiplier;
	private boolean hasAlternateEnding;
	
	/**
	 * Walks every beat once, and every note of each beat. Each guarded check stops testing once
	 * its flag is true.
	 */
	public void setUpFlagsForMtp(GpMeasureTrackPairVo theMtp, GpMeasureHeaderVo measure, boolean hasLyrics) {
		int  i, j;
		
		hasMeasureText = false;
		
		// A repetition count of 0 or 1 leaves the flag as it was. For example, 2 sets it.
		if (measure.getNumberOfRepetitions() > 1) hasRepeatMultiplier = true;
		if (measure.getNumberOfAlternateEndings() > 0) hasAlternateEnding = true;
		
		for (i = 0; i < theMtp.getBeats().size(); i++) {
			GpBeatVo beat = theMtp.getBeats().get(i);
			
			// Beats with a null or empty note list add nothing to the note-effect flags.
			if ((beat.getNotes() != null) && (beat.getNotes().size() > 0)) {
				for (j = 0; j < beat.getNotes().size(); j++) {
					GpNoteVo note = beat.getNotes().get(j);
					if (note.getNoteEffectsData() != null) {
						// The guard stops a later note whose effect is false from clearing a true
						// found on an earlier note.
						if (!hasVibrato) hasVibrato = note.getNoteEffectsData().isHasLeftHandedVibrato(); // TODO add support for right hand vibrato when applicable
						if (!hasPalmMute) hasPalmMute = note.getNoteEffectsData().isHasPalmMute();
						if (!hasLetRing) hasLetRing = note.getNoteEffectsData().isHasLetRing();
					}
				}
			}
			
			// An empty beat text, matched case-insensitively against "", counts as no text.
			if ((!hasBeatText) && (beat.getText() != null) && (!beat.getText().equalsIgnoreCase(""))) {
				hasBeatText = true;
			}
			
			if ((!hasChordText) && (beat.getChordDiagramData() != null) && (beat.getChordDiagramData().getName() != null) && (!beat.getChordDiagramData().getName().equalsIgnoreCase(""))) {
				hasChordText = true;
			}
			
			// Only non-rest beats whose duration type is -1 or higher set this flag.
			if ((!hasNoteDuration) && (beat.getDuration().getType() >= -1) && !beat.isRestBeat()) {
				hasNoteDuration = true;
			}
			
			if ((!hasNTuplet) && beat.getnTupletValue() > 0) {
				hasNTuplet = true;
			}
			
			if ((!isPlayed) && !beat.isEmptyBeat() && !beat.isRestBeat()) {
				isPlayed = true;
			}
			
			// These values are assigned inside the loop, so a pair with no beats leaves them at
			// their previous values.
			hasDynamic = true; 
			hasLyric = hasLyrics; 
			hasTrill = false; // TODO support Trill
			hasTrill = false;
			hasWedge = false;
		}
	}
}
