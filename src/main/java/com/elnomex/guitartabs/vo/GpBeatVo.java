/*
 * Holds the state of one beat in a parsed guitar tab: where the beat sits (track, measure,
 * position), its duration and tuplet or dotted flags, its notes and the strings they use, chord
 * and effect data, lyrics, and layout and timing values. Most members are plain accessors that
 * store the caller's objects as given. A few helpers derive values from the notes list: the fret
 * on a given string, the first non-zero dynamic, and the first recognised pedal type.
 * getBasicNoteDuration combines the duration with the dotted flag, tuplet value and triplet feel
 * to give the beat's length as a fraction of a whole note.
 */
package com.elnomex.guitartabs.vo;

import com.elnomex.guitartabs.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Several collection fields start non-null, but the pinned lists start null, and any setter can
 * replace a field with null. Callers should check before iterating.
 */
public class GpBeatVo {


	/**
	 * Position values default to 0. Nothing here keeps them consistent with each other or with
	 * totalBeats, so whoever builds the beat must set them together.
	 */
	private int beatIndexInMeasure =0;
	private int measureIndex = 0;
	private int trackIndex = 0;
	private int beatIndex;
	

	private boolean isRestBeat = false;
	/**
	 * The default duration object has type 0. In GpDurationVo's table that maps to 0.25, a quarter
	 * note, until setType is called.
	 */
	private GpDurationVo duration = new GpDurationVo();
	private int noteCount = 0;
	
	
	/**
	 * getStringMatrix reads this list. It is created empty but can be replaced with null through
	 * setStrings.
	 */
	private ArrayList<Integer> strings = new ArrayList<Integer>();
	/**
	 * Package-private, unlike the other fields, so classes in the same package can read and write
	 * the width directly without the accessors.
	 */
	float beatWidth = 0;
	private ArrayList<GpNoteVo> notes = new ArrayList<GpNoteVo>();
	private int index = 0;
	private int totalBeats = 0;
	private int startStringIndex = 0;
	private int endStringIndex = 0;
	private boolean isStartBeat = false;
	
	private boolean isEmptyBeat = false;
	private boolean isLastBeatTrack = false;
	private boolean hasDottedNotes = false;
	private boolean hasTieNotes = false;
	/**
	 * getBasicNoteDuration passes this value to the tuplet factor calculation. A non-zero
	 * tripletFeelPosition overrides it with 3.
	 */
	private int nTupletValue = 0;
	private GpChordDiagramDataVo chordDiagramData = new GpChordDiagramDataVo();
	private GpBeatEffectsDataVo beatEffectsData = new GpBeatEffectsDataVo();
	private String text = null;
	private String lyrics = null;
	/**
	 * Held weakly, so this beat does not keep the track header alive. The getter returns null
	 * until one is set, and get() on the reference may return null once the header has been
	 * collected.
	 */
	private WeakReference<GpTrackHeaderVo> trackHeader = null;
	
	private GpMTBLyricVo lyricsSet;
	private ArrayList<GpMusicalNoteVo> musicalNotes;
	private boolean isFacingUp = false;
	private float highestNotePos = 0;
	private float lowestNotePos = 0;
	private int numberOfHarmonics = 0;
	private int numberOfSharps = 0;
	
	private float highestNotePosStem = 0;
	private float lowestNotePosStem = 0;	
	
	private float startTime = 0;
	private float actualStartTime = 0;
	
	/**
	 * Triplet Feel display fields
	 */
	private int tripletFeelPosition = 0;
	//0 means no triplet feel. If value is 1, eighth notes are treated as
	//  quarter-note triplets and sixteenth notes as eighth-note triplets.
	
	
	private ArrayList<Integer> hollowPinnedStrings = null;
	/**
	 * All four pinned lists stay null until a setter provides them. Callers must handle null as
	 * well as empty.
	 */
	private ArrayList<Integer> hollowPinnedFrets = null;
	private ArrayList<Integer> pinnedStrings = null;
	private ArrayList<Integer> pinnedFrets = null;

	public GpBeatVo(){
		this(false);
	}
	
	/**
	 * The tablet-mode flag only reaches the default lyric object. The no-argument constructor
	 * passes false.
	 */
	public GpBeatVo(boolean isTabletMode){
		// Creates a default lyric entry with zero and empty values, so getLyricsSet returns an
		// object rather than null for a freshly built beat.
		lyricsSet = new GpMTBLyricVo(false,
			0,
			0,
			0,
			"",
			"",
			0.0f,
			0.0f,
			0,
			0.0f,
			0,
			0,
			false,
			isTabletMode);
		musicalNotes = new ArrayList<GpMusicalNoteVo>();
		this.isFacingUp = false;
		this.highestNotePos = 0;
		this.lowestNotePos = 0;
		this.numberOfHarmonics = 0;
		this.numberOfSharps = 0;
		this.startTime = 0;
		this.actualStartTime = 0;
		this.tripletFeelPosition = 0;
	}
	
	
	
	/**
	 * @return the beatIndexInMeasure
	 */
	public int getBeatIndexInMeasure() {
		return beatIndexInMeasure;
	}
	/**
	 * @param beatIndexInMeasure the beatIndexInMeasure to set
	 */
	public void setBeatIndexInMeasure(int beatIndexInMeasure) {
		this.beatIndexInMeasure = beatIndexInMeasure;
	}
	/**
	 * @return the isRestBeat
	 */
	public boolean isRestBeat() {
		return isRestBeat;
	}
	/**
	 * @param isRestBeat the isRestBeat to set
	 */
	public void setRestBeat(boolean isRestBeat) {
		this.isRestBeat = isRestBeat;
	}
	/**
	 * @return the beatWidth
	 */
	public float getBeatWidth() {
		return beatWidth;
	}
	/**
	 * @param beatWidth the beatWidth to set
	 */
	public void setBeatWidth(float beatWidth) {
		this.beatWidth = beatWidth;
	}
	/**
	 * @return the duration
	 */
	public GpDurationVo getDuration() {
		return duration;
	}
	/**
	 * @param duration the duration to set
	 */
	public void setDuration(GpDurationVo duration) {
		// The caller's object is stored by reference. Later changes to it through getDuration also
		// change the value getBasicNoteDuration reads.
		this.duration = duration;
	}
	/**
	 * @return the noteCount
	 */
	public int getNoteCount() {
		return noteCount;
	}
	/**
	 * @param noteCount the noteCount to set
	 */
	public void setNoteCount(int noteCount) {
		this.noteCount = noteCount;
	}
	/**
	 * @return the notes
	 */
	public ArrayList<GpNoteVo> getNotes() {
		return notes;
	}
	/**
	 * @param notes the notes to set
	 */
	public void setNotes(ArrayList<GpNoteVo> notes) {
		// Replaces the list that the three note-scanning helpers read. Passing null makes them
		// return their defaults: -1 for the fret, and 0 for dynamic and pedal type.
		this.notes = notes;
	}
	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * @return the isEmptyBeat
	 */
	public boolean isEmptyBeat() {
		return isEmptyBeat;
	}
	/**
	 * @param isEmptyBeat the isEmptyBeat to set
	 */
	public void setEmptyBeat(boolean isEmptyBeat) {
		this.isEmptyBeat = isEmptyBeat;
	}
	/**
	 * @return the isLastBeatTrack
	 */
	public boolean isLastBeatTrack() {
		return isLastBeatTrack;
	}
	/**
	 * @param isLastBeatTrack the isLastBeatTrack to set
	 */
	public void setLastBeatTrack(boolean isLastBeatTrack) {
		this.isLastBeatTrack = isLastBeatTrack;
	}
	/**
	 * @return the hasDottedNotes
	 */
	public boolean isHasDottedNotes() {
		return hasDottedNotes;
	}
	/**
	 * @param hasDottedNotes the hasDottedNotes to set
	 */
	public void setHasDottedNotes(boolean hasDottedNotes) {
		this.hasDottedNotes = hasDottedNotes;
	}
	/**
	 * @return the hasTieNotes
	 */
	public boolean isHasTieNotes() {
		return hasTieNotes;
	}
	/**
	 * @param hasTieNotes the hasTieNotes to set
	 */
	public void setHasTieNotes(boolean hasTieNotes) {
		this.hasTieNotes = hasTieNotes;
	}
	/**
	 * @return the nTupletValue
	 */
	public int getnTupletValue() {
		return nTupletValue;
	}
	/**
	 * @param nTupletValue the nTupletValue to set
	 */
	public void setnTupletValue(int nTupletValue) {
		this.nTupletValue = nTupletValue;
	}
	/**
	 * @return the chordDiagramData
	 */
	public GpChordDiagramDataVo getChordDiagramData() {
		return chordDiagramData;
	}
	/**
	 * @param chordDiagramData the chordDiagramData to set
	 */
	public void setChordDiagramData(GpChordDiagramDataVo chordDiagramData) {
		this.chordDiagramData = chordDiagramData;
	}
	/**
	 * @return the beatEffectsData
	 */
	public GpBeatEffectsDataVo getBeatEffectsData() {
		return beatEffectsData;
	}
	/**
	 * @param beatEffectsData the beatEffectsData to set
	 */
	public void setBeatEffectsData(GpBeatEffectsDataVo beatEffectsData) {
		this.beatEffectsData = beatEffectsData;
	}
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * @return the lyrics
	 */
	public String getLyrics() {
		return lyrics;
	}
	/**
	 * @param lyrics the lyrics to set
	 */
	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}
	/**
	 * @return the trackHeader
	 */
	public WeakReference<GpTrackHeaderVo> getTrackHeader() {
		return trackHeader;
	}
	/**
	 * @param trackHeader the trackHeader to set
	 */
	public void setTrackHeader(WeakReference<GpTrackHeaderVo> trackHeader) {
		this.trackHeader = trackHeader;
	}
	/**
	 * @return the measureIndex
	 */
	public int getMeasureIndex() {
		return measureIndex;
	}
	/**
	 * @param measureIndex the measureIndex to set
	 */
	public void setMeasureIndex(int measureIndex) {
		this.measureIndex = measureIndex;
	}
	/**
	 * @return the trackIndex
	 */
	public int getTrackIndex() {
		return trackIndex;
	}
	/**
	 * @param trackIndex the trackIndex to set
	 */
	public void setTrackIndex(int trackIndex) {
		this.trackIndex = trackIndex;
	}
	/**
	 * @return the beatIndex
	 */
	public int getBeatIndex() {
		return beatIndex;
	}
	/**
	 * @param beatIndex the beatIndex to set
	 */
	public void setBeatIndex(int beatIndex) {
		this.beatIndex = beatIndex;
	}
	/**
	 * @return the totalBeats
	 */
	public int getTotalBeats() {
		return totalBeats;
	}
	
	
	
	

	public ArrayList<Integer> getHollowPinnedStrings() {
		return hollowPinnedStrings;
	}

	public void setHollowPinnedStrings(ArrayList<Integer> hollowPinnedStrings) {
		this.hollowPinnedStrings = hollowPinnedStrings;
	}

	public ArrayList<Integer> getHollowPinnedFrets() {
		return hollowPinnedFrets;
	}

	public void setHollowPinnedFrets(ArrayList<Integer> hollowPinnedFrets) {
		this.hollowPinnedFrets = hollowPinnedFrets;
	}

	public ArrayList<Integer> getPinnedStrings() {
		return pinnedStrings;
	}

	public void setPinnedStrings(ArrayList<Integer> pinnedStrings) {
		this.pinnedStrings = pinnedStrings;
	}

	public ArrayList<Integer> getPinnedFrets() {
		return pinnedFrets;
	}

	public void setPinnedFrets(ArrayList<Integer> pinnedFrets) {
		this.pinnedFrets = pinnedFrets;
	}

	public boolean isStartBeat() {
		return isStartBeat;
	}
	public void setStartBeat(boolean isStartBeat) {
		this.isStartBeat = isStartBeat;
	}

	/**
	 * @param iTotalBeats the iTotalBeats to set
	 */
	public void setTotalBeats(int iTotalBeats) {
		this.totalBeats = iTotalBeats;
	}
	
	public GpMTBLyricVo getLyricsSet() {
		return lyricsSet;
	}
	public void setLyricsSet(GpMTBLyricVo lyricsSet) {
		this.lyricsSet = lyricsSet;
	}

	public int getStartStringIndex() {
		return startStringIndex;
	}

	public void setStartStringIndex(int startStringIndex) {
		this.startStringIndex = startStringIndex;
	}

	public int getEndStringIndex() {
		return endStringIndex;
	}

	public void setEndStringIndex(int endStringIndex) {
		this.endStringIndex = endStringIndex;
	}

	public ArrayList<GpMusicalNoteVo> getMusicalNotes() {
		return musicalNotes;
	}

	public void setMusicalNotes(ArrayList<GpMusicalNoteVo> musicalNotes) {
		this.musicalNotes = musicalNotes;
	}

	public ArrayList<Integer> getStrings() {
		return strings;
	}

	public void setStrings(ArrayList<Integer> arrayList) {
		this.strings = arrayList;
	}
	
	/**
	 * Joins the string values with commas and no spaces. For example, [1, 3, 6] gives "1,3,6" and
	 * [4] gives "4".
	 */
	public String getStringMatrix(){
		String ret = "";
		
		// A null or empty list yields the empty string rather than null.
		if(strings != null && strings.size() > 0){
			for(int i = 0; i<strings.size();i++){
				Integer iVal = strings.get(i);
				ret += iVal;
				// The comma goes after every element except the last, so there is no trailing
				// separator.
				if(i != strings.size() - 1){
					ret +=",";
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the fret of the first note on the requested string. If no note matches, or the notes
	 * list is null or empty, it returns -1. When two notes share the string, only the earlier one
	 * is used.
	 */
	public int getFretNumberFromNoteOnStringIndex(int iStringIndex){
		int iFret = -1;
		
		if(getNotes() != null && getNotes().size() > 0){
			
			for(GpNoteVo nNote :getNotes()){
				if(nNote.getStringIndex() == iStringIndex){
					iFret = nNote.getFretNumber();
					break;
				}				
			}
		}
		
		return iFret;
	}

	public boolean isFacingUp() {
		return isFacingUp;
	}

	public void setFacingUp(boolean isFacingUp) {
		this.isFacingUp = isFacingUp;
	}

	public float getHighestNotePos() {
		return highestNotePos;
	}

	public void setHighestNotePos(float highestNotePos) {
		this.highestNotePos = highestNotePos;
	}

	public float getLowestNotePos() {
		return lowestNotePos;
	}

	public void setLowestNotePos(float lowestNotePos) {
		this.lowestNotePos = lowestNotePos;
	}

	public int getNumberOfSharps() {
		return numberOfSharps;
	}

	public void setNumberOfSharps(int numberOfSharps) {
		this.numberOfSharps = numberOfSharps;
	}

	public int getNumberOfHarmonics() {
		return numberOfHarmonics;
	}

	public void setNumberOfHarmonics(int numberOfHarmonics) {
		this.numberOfHarmonics = numberOfHarmonics;
	}

	public float getHighestNotePosStem() {
		return highestNotePosStem;
	}

	public void setHighestNotePosStem(float highestNotePosStem) {
		this.highestNotePosStem = highestNotePosStem;
	}

	public float getLowestNotePosStem() {
		return lowestNotePosStem;
	}

	public void setLowestNotePosStem(float lowestNotePosStem) {
		this.lowestNotePosStem = lowestNotePosStem;
	}
	
	/**
	 * Scans the notes in order and stops at the first non-zero dynamic. If every note has 0, or
	 * there are no notes, the result is 0.
	 */
	public int getDynamicForBeat(){
		
		int iDynamic = 0;
		
		if(getNotes() != null && getNotes().size() > 0){
			
			for(GpNoteVo nNote : getNotes()){
				// The variable is overwritten on each pass, so an early zero does not block a
				// later non-zero value.
				iDynamic = nNote.getDynamic();
				if(iDynamic != 0){
					break;
				}
			}
		}
		
		
		return iDynamic;
	}
	
	/**
	 * Returns the pedal type of the first note whose effects report 1, 2, 3 or 4. Notes with any
	 * other value, null notes and notes without effect data are passed over. The result is 0 when
	 * none match.
	 */
	public int getPedalTypeForBeat(){
		
		int iPedalType = 0;
		
		if(getNotes() != null && getNotes().size() > 0){
			for(GpNoteVo nNote : getNotes()){
				if(nNote != null && nNote.getNoteEffectsData() != null){
					// first note carrying a known pedal type (1, 2, 4 or 3) decides
					if(nNote.getNoteEffectsData().getPedalType() == 1){
						iPedalType = 1;
						break;
					}
					else if(nNote.getNoteEffectsData().getPedalType() == 2){
						iPedalType = 2;
						break;
					}
					else if(nNote.getNoteEffectsData().getPedalType() == 4){
						iPedalType = 4;
						break;
					}
					else if(nNote.getNoteEffectsData().getPedalType() == 3){
						iPedalType = 3;
						break;
					}
				}
			}
		}
		
		return iPedalType;
		
	}

	public float getStartTime() {
		return startTime;
	}

	public void setStartTime(float startTime) {
		this.startTime = startTime;
	}

	public float getActualStartTime() {
		return actualStartTime;
	}

	public void setActualStartTime(float actualStartTime) {
		this.actualStartTime = actualStartTime;
	}

	public int getTripletFeelPosition() {
		return tripletFeelPosition;
	}

	public void setTripletFeelPosition(int tripletFeelPosition) {
		this.tripletFeelPosition = tripletFeelPosition;
	}
	
	/**
	 * Gives the beat's length as a fraction of a whole note: the base value, possibly remapped by
	 * triplet feel, times 1.5 if dotted, times the tuplet factor.
	 */
	public float getBasicNoteDuration(){
		
		// The base value comes from GpDurationVo's table. For example, type 1 gives 0.125, an
		// eighth note.
		float duration = getDuration().getDurationFloatValue();
		int anNTuplet = getnTupletValue();
		
		float dotted = 1.0f;
		
		// Any non-zero triplet feel forces a tuplet value of 3, whatever nTupletValue holds. Only
		// position 1 also remaps the base value below.
		if(tripletFeelPosition != 0){
			anNTuplet = 3;
		}
		
		// Under triplet feel 1, eighths become quarter-length values and sixteenths become
		// eighth-length values before the tuplet factor is applied.
		if(tripletFeelPosition == 1){
			// getDurationFactor is the reciprocal of the table value, so an eighth (0.125) gives
			// exactly 8.0 and a sixteenth (0.0625) gives exactly 16.0. Those are the only two
			// factors remapped here.
			if(getDuration().getDurationFactor() == 8.0f){
				duration = 0.25f;
			}
			else if(getDuration().getDurationFactor() == 16.0f){
				duration = .125f;
			}
		}
		
		// This uses the beat-level dotted flag, not per-note data, and one flag means a single dot
		// (1.5).
		if(isHasDottedNotes()){
			dotted = 1.5f;
		}
		
		
		// Worked case: a dotted eighth under triplet feel 1 becomes 0.25 × 1.5 ×
		// computeNTupletFactor(3). A plain quarter with no tuplet and no triplet feel becomes 0.25
		// × 1.0 × computeNTupletFactor(0).
		duration = duration * dotted * Utility.computeNTupletFactor(anNTuplet);
		
		return duration;
	}
	
	

}
