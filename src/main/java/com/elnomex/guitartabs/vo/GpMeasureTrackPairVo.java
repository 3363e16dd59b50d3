package com.elnomex.guitartabs.vo;

import java.util.ArrayList;
import java.util.LinkedList;

// represents a measure and track
public class GpMeasureTrackPairVo {
	private GTRenderedElementsInMTPVo renderFlags; // the rendered elements of this MTP
	// use boolean relevant boolean values to track what beat props are involved in the MTP
    private boolean hasLyrics = false;
    private boolean hasRemarks = false;
    private boolean hasNTuplet = false;
	/**
	 * Kept apart from beats.size(); this class never syncs the two.
	 */
	private int beatCount = 0;
	private ArrayList<GpBeatVo> beats = new ArrayList<GpBeatVo>();
	private ArrayList<Float> beatDurations = new ArrayList<Float>();
	private ArrayList<Float> beatWidths = new ArrayList<Float>();
	private float totalMTPWidth = 0;
    // for non-lyric tracks, you might have lyrics tied to more than just the first MeasureTrackPair
    private ArrayList<GpMTBLyricVo> lyricsForNonLyricTrack = new ArrayList<GpMTBLyricVo>();
    
    // keep track of highest and lower points of the notation itself (not including any extra decorations)
    private float musicNotationTopMostY = 0;
    private float musicNotationBottomMostY = 0;
	
    // the MeasureTrackPair's beat groups: each beat group might contain a beam too
    // or a group of 5 notes + beam
    private ArrayList<GpBeatGroupVo> beatGroups = new ArrayList<GpBeatGroupVo>();
    // staff 1 or 2
    private int staffNumber = 1;
	
	/**
	 * Float.MIN_VALUE is the smallest positive float, so both fields start just above 0, not at
	 * the most negative value.
	 */
	private float highestNotePosInMTP = Float.MIN_VALUE;	// the height of the highest note in MTP
	private float lowestNotePosInMTP = Float.MIN_VALUE;	// the height of the lowest note in MTP
	private float measureStart = 0;
	private int timeSignatureDenominator = 0;
	private int timeSignatureNumerator = 0;
    /*
     * Getters and setters
     */
	public int getBeatCount() { return beatCount; }
	public void setBeatCount(int beatCount) { this.beatCount = beatCount; }
	public ArrayList<GpBeatVo> getBeats() { return beats; }
	public void setBeats(ArrayList<GpBeatVo> beats) { this.beats = beats; }
	public ArrayList<Float> getBeatDurations() { return beatDurations; }
	public void setBeatDurations(ArrayList<Float> beatDurations) { this.beatDurations = beatDurations; }
	public ArrayList<Float> getBeatWidths() { return beatWidths; }
	public void setBeatWidths(ArrayList<Float> beatWidths) { this.beatWidths = beatWidths; }
	public float getTotalMTPWidth() { return totalMTPWidth; }
	public void setTotalMTPWidth(float totalMTPWidth) { this.totalMTPWidth = totalMTPWidth; }
	
    public ArrayList<GpMTBLyricVo> getLyricsForNonLyricTrack() { return lyricsForNonLyricTrack; }
    /**
     * The old list is cleared before it is replaced, so anyone still holding it sees it emptied.
     * Passing in the list returned by the getter keeps it as it is.
     */
    public void setLyricsForNonLyricTrack(ArrayList<GpMTBLyricVo> lyricsForNonLyricTrack) {
        if (this.lyricsForNonLyricTrack != lyricsForNonLyricTrack && !this.lyricsForNonLyricTrack.isEmpty()) {
            this.lyricsForNonLyricTrack.clear();
        }
        this.lyricsForNonLyricTrack = lyricsForNonLyricTrack;
    }
    public float getMusicNotationTopMostY() { return musicNotationTopMostY; }
    public void setMusicNotationTopMostY(float musicNotationTopMostY) { this.musicNotationTopMostY = musicNotationTopMostY; }
    public float getMusicNotationBottomMostY() { return musicNotationBottomMostY; }
    public void setMusicNotationBottomMostY(float musicNotationBottomMostY) { this.musicNotationBottomMostY = musicNotationBottomMostY; }
	public GTRenderedElementsInMTPVo getRenderFlags() { return renderFlags; }
	public void setRenderFlags(GTRenderedElementsInMTPVo renderFlags) { this.renderFlags = renderFlags; }
	public ArrayList<GpBeatGroupVo> getBeatGroups() { return beatGroups; }
	public void setBeatGroups(ArrayList<GpBeatGroupVo> beatGroups) { this.beatGroups = beatGroups; }
	public int getStaffNumber() { return staffNumber; }
	public void setStaffNumber(int staffNumber) { this.staffNumber = staffNumber; }
	/**
	 * staffNumber 2 gets clefTwo, and any other value gets clef. The mtp argument is not read.
	 */
	public int getClefForMeasureTrackPair(GpMeasureTrackPairVo mtp, int clef, int clefTwo) {
		if (staffNumber == 2) {
			return clefTwo;
		}
		else {
			return clef;
		}
	}
    public float getHighestNotePosInMTP() { return highestNotePosInMTP; }
    public void setHighestNotePosInMTP(float highestNotePosInMTP) { this.highestNotePosInMTP = highestNotePosInMTP; }
    public float getLowestNotePosInMTP() { return lowestNotePosInMTP; }
    public void setLowestNotePosInMTP(float lowestNotePosInMTP) { this.lowestNotePosInMTP = lowestNotePosInMTP; }

    public boolean isHasLyrics() { return hasLyrics; }
    public void setHasLyrics(boolean hasLyrics) { this.hasLyrics = hasLyrics; }
    public boolean isHasRemarks() { return hasRemarks; }
    public void setHasRemarks(boolean hasRemarks) { this.hasRemarks = hasRemarks; }
    public boolean isHasNTuplet() { return hasNTuplet; }
    public void setHasNTuplet(boolean hasNTuplet) { this.hasNTuplet = hasNTuplet; }
    public float getMeasureStart() { return measureStart; }
	public void setMeasureStart(float measureStart) { this.measureStart = measureStart; }
    
    // EIGHTH note + EIGHTH feel (1)
    // OR
    // SIXTEENTH note + SIXTEENTH feel (2)
	public boolean inTripletFeel(GpBeatVo theBeat, int tripletFeel) {
		// Only tripletFeel 1 with factor 8 or tripletFeel 2 with factor 16 matches. Any other
		// tripletFeel leaves every beat at position 0.
		return ((theBeat.getDuration().getDurationFactor() == 8f && tripletFeel == 1) ||
				(theBeat.getDuration().getDurationFactor() == 16f && tripletFeel == 2));
	}
	// sets each beat's triplet feel position to 0, 1, or 2
	// the first beat of a triplet needs the following beat from linkedBeats for the check
	public void computeTripletFeelPositions(int tripletFeel, LinkedList<GpBeatVo> linkedBeats) {
		// Eligible beats in a row alternate 1, 2, 1, 2, and a non-eligible beat resets the count
		// to 0. For example, four eligible eighths with feel 1 give 1, 2, 1, 2 if no lookahead
		// resets them.
		int currentPosition = 0;// 0 = none, 1 = first, 2 = part of 2nd or 3rd beat
		for (GpBeatVo aBeat : getBeats()) {
			// in triplet feel
			if (inTripletFeel(aBeat, tripletFeel)) {
				// 1st or 2nd
				switch (currentPosition) {
					// not in a triplet yet, so this is the first
					case 0:
						currentPosition = 1;
		            	break;
					// we're on the first, so we want the Next
					case 1:
						currentPosition = 2;
		            	break;
					// was on 2nd cycle, move to first of next
					case 2:
		            	currentPosition = 1;
		            	break;
				}
				// if we're on the first, make sure the next member in the tuplet is viable
				if (currentPosition == 1) {
	            	GpBeatVo vo = null;
	            	int beatIndex = aBeat.getBeatIndex();
	            	// The lookup runs only when linkedBeats has more than beatIndex+1 entries.
	            	// Otherwise vo stays null and the beat keeps position 1.
	            	if (linkedBeats.size() > beatIndex+1) {
	            		vo = linkedBeats.get(beatIndex+1);
	            	}
	            	// check if we're still on the same measure and that the next beat is also a triplet
	            	if (vo != null && (vo.getMeasureIndex() != aBeat.getMeasureIndex() || !inTripletFeel(vo, tripletFeel))) {
	            		// With position 0, the next eligible beat starts a new pair at 1 instead
	            		// of becoming 2.
	            		currentPosition = 0;
	            	}
				}
			}
			// not in triplet feel
			else {
				currentPosition = 0;
			}
    		aBeat.setTripletFeelPosition(currentPosition);
        }
	}
	/**
	 * Triplet positions are set before the loop, so every beat has its position before its
	 * duration is read. Start times count from 0 within this pair, not from measureStart. For
	 * example, durations 1, 0.5 and 0.5 give start times 0, 1 and 1.5 and return 2. With no beats
	 * it returns 0.
	 */
	public float addStartTimeForMtpBeats(int tripletFeel, LinkedList<GpBeatVo> linkedBeats) {
	    // mark beats as 1st or 2nd of a triplet, or none
		// linkedBeats is needed to determine the triplet status of adjacent beats
    	computeTripletFeelPositions(tripletFeel, linkedBeats);
    	float currentStartTime = 0;
		for (GpBeatVo aBeat : getBeats()) {
            aBeat.setStartTime(currentStartTime);
            currentStartTime += aBeat.getBasicNoteDuration();	// add beat.noteDuration (aBeat.getBasicNoteDuration()) to currentStartTime to get the next beat's start time
        }
		return currentStartTime;
	}
    // time signature
    public int getTimeSignatureNumerator() { return timeSignatureNumerator; }
    public void setTimeSignatureNumerator(int timeSignatureNumerator) { this.timeSignatureNumerator = timeSignatureNumerator; }
    public int getTimeSignatureDenominator() { return timeSignatureDenominator; }
    public void setTimeSignatureDenominator(int timeSignatureDenominator) { this.timeSignatureDenominator = timeSignatureDenominator; }

}
