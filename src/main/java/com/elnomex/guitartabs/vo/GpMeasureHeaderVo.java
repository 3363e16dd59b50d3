/*
 * Stores the header settings of one measure: its display number, time signature, repeat and
 * alternate-ending counts, key, clef, staff, note extremes, triplet feel, start tick and a list of
 * MIDI events. The object does no parsing or rendering of its own and only keeps what callers set.
 * Its one derived value is the tonality, which createTonality builds from keyMode and keyType.
 * Because of that, the key fields must be set before that call.
 */
package com.elnomex.guitartabs.vo;

import java.util.ArrayList;

/*
 * This class represents a master measure in Guitar Pro music notation (object)
 * A master measure consists of 1-to-many beats, which in turn, consist of 1-to-many notes
 */

public class GpMeasureHeaderVo {
    private int displayNumber = 0;
    private boolean isRepeatStart = false;		// if set, then the measure is the start of a repeat sign
    private boolean hasDoubleBar = false;		// if set, then there is a double bar drawn before the measure
    /**
     * Numerator and denominator both start at 0, so a header whose time signature was never set
     * reads as 0/0 and must be checked before dividing by it.
     */
    private int numerator = 0;
    private int denominator = 0;
    private int numberOfRepetitions = 0;		// the number of repeats the master measure should be repeated by
    private int numberOfAlternateEndings = 0;	// used with repeats to indicate the alternate endings to be played
    /**
     * The getters for both notation lists return the live list, so edits made through them change
     * this header. The setters replace the reference and do not copy it.
     */
    private ArrayList<Integer> notationGroup = new ArrayList<Integer>();
    private ArrayList<Integer> notationBeatGroup = new ArrayList<Integer>();
    /**
     * Stays null until setMarker is called, so readers must handle a measure with no marker.
     */
    private String marker = null;
    private boolean isPrevHasRepeat = false;
    private boolean isNextHasRepeat = false;
    private boolean isNextHasTimeSig = false;
    /**
     * keyMode and keyType are only read by createTonality. Changing either one later leaves
     * tonality as it was until createTonality runs again.
     */
    private int keyMode = 0;
    private int keyType = 0;
    private int staffNumber = 0;
    private int clef = -2;
    private GpKeyVo prevTonality;
    /**
     * Null until createTonality or setTonality is called.
     */
    private GpKeyVo tonality;
    private float totalHighestNote = 0;
    private float totalLowestNote = 0;
    private ArrayList<MidiEventVo> midiEvents = new ArrayList<MidiEventVo>();
    private int tripletFeel = 0;
    private float startAtTick = 0;
    /*
     * Simple getters & setters
     */ 
	public int		getDisplayNumber() { return displayNumber; } 
	public void 	setDisplayNumber(int displayNumber) { this.displayNumber = displayNumber; }
	public boolean	isRepeatStart() { return isRepeatStart; }
	public void 	setRepeatStart(boolean isRepeatStart) { this.isRepeatStart = isRepeatStart; }
	public boolean	isHasDoubleBar() { return hasDoubleBar; }
	public void 	setHasDoubleBar(boolean hasDoubleBar) { this.hasDoubleBar = hasDoubleBar; }
	public int 		getNumerator() { return numerator; } 
	public void 	setNumerator(int n) { this.numerator = n; }
	public int 		getDenominator() { return denominator; }
	public void 	setDenominator(int d) { this.denominator = d; }
	public int 		getNumberOfRepetitions() { return numberOfRepetitions; }	
	public void 	setNumberOfRepetitions(int n) { this.numberOfRepetitions = n; } 
	public int 		getNumberOfAlternateEndings() { return numberOfAlternateEndings; }
	public void 	setNumberOfAlternateEndings(int alt) { this.numberOfAlternateEndings = alt; }
	public ArrayList<Integer> getNotationGroup() { return notationGroup; }
	public void 	setNotationGroup(ArrayList<Integer> c) { this.notationGroup = c; }
	public String 	getMarker() { return marker; } 
	public void 	setMarker(String marker) { this.marker = marker; }
	public boolean 	isPrevHasRepeat() { return isPrevHasRepeat; }
	public void 	setPrevHasRepeat(boolean isPrevHasRepeat) { this.isPrevHasRepeat = isPrevHasRepeat; }
	public boolean 	isNextHasRepeat() { return isNextHasRepeat; }
	public void 	setNextHasRepeat(boolean isNextHasRepeat) { this.isNextHasRepeat = isNextHasRepeat; }
	public boolean 	isNextHasTimeSig() { return isNextHasTimeSig; }
	public void 	setNextHasTimeSig(boolean isNextHasTimeSig) { this.isNextHasTimeSig = isNextHasTimeSig; }

	// generate key signature based on key mode and key type
	public void 	createTonality() { tonality = new GpKeyVo().getValueOfWithMode(keyMode, keyType); }
	/**
	 * Returns null if neither createTonality nor setTonality has run.
	 */
	public GpKeyVo 	getTonality() { return tonality; }
	public void 	setTonality(GpKeyVo tonality) { this.tonality = tonality; }
	public int 		getStaffNumber() { return staffNumber; }
	public void 	setStaffNumber(int staffNumber) { this.staffNumber = staffNumber; }
	public int 		getClef() { return clef; }
	public void 	setClef(int clef) { this.clef = clef; }
	public int 		getKeyMode() { return keyMode; }
	public void 	setKeyMode(int keyMode) { this.keyMode = keyMode; }
	public int 		getKeyType() { return keyType; }
	public void 	setKeyType(int keyType) { this.keyType = keyType; }
	public ArrayList<Integer> getNotationBeatGroup() { return notationBeatGroup; }
	public void 	setNotationBeatGroup(ArrayList<Integer> c) { this.notationBeatGroup = c; }
	public float 	getTotalHighestNote() { return totalHighestNote; }
	public void 	setTotalHighestNote(float totalHighestNote) { this.totalHighestNote = totalHighestNote; }
	public float 	getTotalLowestNote() { return totalLowestNote; }
	public void 	setTotalLowestNote(float totalLowestNote) { this.totalLowestNote = totalLowestNote; }
	public GpKeyVo 	getPrevTonality() { return prevTonality; }
	public void 	setPrevTonality(GpKeyVo prevTonality) { this.prevTonality = prevTonality; }
    public ArrayList<MidiEventVo> 	getMidiEvents() { return midiEvents; }
    /**
     * Accepts null, and addMidiEvent then creates a fresh list on its next call.
     */
    public void 	setMidiEvents(ArrayList<MidiEventVo> midiEvents) { this.midiEvents = midiEvents; }
    /**
     * Creates the list first when it is null, for example after setMidiEvents(null), so adding
     * never fails on a missing list. It returns the result of ArrayList.add, which is true.
     */
    public boolean 	addMidiEvent(MidiEventVo event) {
    	if (midiEvents == null) { midiEvents = new ArrayList<MidiEventVo>(); }
    	return midiEvents.add(event);
    }
    /**
     * Gives -1 when the list is null and its size otherwise. After setMidiEvents(null) the result
     * is -1, while a new header with no events gives 0, so callers can tell a missing list from an
     * empty one.
     */
    public int 		totalMidiEvents() {
    	int ret = -1;
    	if (midiEvents != null)
            ret = midiEvents.size();
        return ret;
    } 
    public int 		getTripletFeel() { return tripletFeel; }
    public void 	setTripletFeel(int tripletFeel) { this.tripletFeel = tripletFeel; }
    /**
     * Kept as a float, like totalHighestNote and totalLowestNote, so a fractional tick position is
     * not rounded.
     */
    public float 	getStartAtTick() { return startAtTick; }
    public void 	setStartAtTick(float startAtTick) { this.startAtTick = startAtTick; }
    
    
}
