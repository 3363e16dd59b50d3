/*
 * Draws one measure of standard music notation into an Android view. The caller sets the measure
 * header, the beat body, the spanning effect points and the linked beat list, then onDraw reads
 * them. It gets the staff from the basic renderer, which returns a y coordinate for each staff
 * position, and draws the measure's opening symbols, each of which pushes an x cursor right. Then
 * it walks the beats left to right, drawing each at the cursor and moving the cursor on by the
 * beat's scaled width. For every note it calls renderSpanningEffects, which tests that note
 * against the effect points and draws hammer arcs, ties, slides and legatos.
 */
package com.elnomex.guitartabs.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.elnomex.guitartabs.renderer.BasicRenderer;
import com.elnomex.guitartabs.renderer.EffectsRenderer;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GpBeatGroupVo;
import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpMeasureHeaderVo;
import com.elnomex.guitartabs.vo.GpMeasureTrackPairVo;
import com.elnomex.guitartabs.vo.GpMusicNotationHelperVo;
import com.elnomex.guitartabs.vo.GpMusicalNoteVo;
import com.elnomex.guitartabs.vo.GpNoteEffectsDataVo;
import com.elnomex.guitartabs.vo.GpNoteOctavePairVo;
import com.elnomex.guitartabs.vo.GpNoteVo;
import com.elnomex.guitartabs.vo.GpSpanningPointVo;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A view built from a context and a phone flag; all drawing is done through the renderer instances
 * obtained in the constructor, with lengths in canvas pixels.
 */
public class MusicalScoreView extends View {
	// matrix, clip, alpha layer, full color layer and clip-to-layer save flags
	private static final int LAYER_FLAGS = 31;
	/**
	 * Header of the measure: marker text, tonality and previous tonality, time signature, repeat
	 * and alternate-ending data, notation groups and the display number. The constructor stores an
	 * empty header here so the getter has a value before the setter runs.
	 */
	private GpMeasureHeaderVo gpMeasureHeader;
	/**
	 * Body of the measure; onDraw takes its beat list, its highest note position for placing text
	 * and its lyrics for non-lyric tracks, and getLowestPosInGroup reads its beats.
	 */
	private GpMeasureTrackPairVo gpMeasureBody;
	/**
	 * Value printed as the measure number at the fixed measure-number x coordinate.
	 */
	private int measureCount;
	/**
	 * Height between the top and bottom staff lines, recomputed on each draw as staffBottom minus
	 * staffTop and passed to the time signature renderer.
	 */
	private int totalStringsHeight;
	private int itemId;
	/**
	 * Passed on to the duration and lyric renderers.
	 */
	private int numStrings;
	private int gpVersion;
	/**
	 * Resolution code forwarded to the renderer calls; -1 until the setter runs.
	 */
	private int screenResolution = -1;
	/**
	 * Beats indexed by the same beat indices the effect points use. renderSpanningEffects reads
	 * neighbouring beats from it to pick slide directions, and sums its beat widths for arcs that
	 * continue from an earlier measure, so it must be set before drawing any note that matches
	 * such a point.
	 */
	private LinkedList<GpBeatVo> linkedBeats;
	/**
	 * Spanning effect points tested against every note drawn; a null or empty list draws no
	 * spanning effects.
	 */
	private ArrayList<GpSpanningPointVo> effectsPoints;
	/**
	 * When true, the end of staff is drawn across the full width after all beats.
	 */
	private boolean isLastMeasure;
	/**
	 * Chooses how lyrics are drawn: per beat on a lyric track, or once after the beat loop
	 * otherwise.
	 */
	private boolean isLyricTrack = false;
	/**
	 * Y coordinate for each staff position, replaced by drawStaff on every draw. A note at real
	 * position p is drawn at stringY[p + stringOffset], so index stringOffset holds staffTop.
	 */
	private int[] stringY;
	/**
	 * The body's beat list, read again at the start of each draw so that a replaced body takes
	 * effect.
	 */
	private ArrayList<GpBeatVo> beats;
	private boolean isMusicalOnPhone = false;
	/**
	 * The initializer runs while isMusicalOnPhone is still false, so it yields 30; the constructor
	 * sets 40 for phones. The legato case lifts its arcs this many pixels above staffTop.
	 */
	private int musicalStem = (isMusicalOnPhone ? 40:30);
	private boolean isTabletMode = false;
	private BasicRenderer basicRenderer;
	private EffectsRenderer effectsRenderer;
	/**
	 * Paint taken from the basic renderer's drawables; onDraw sets its text size by orientation
	 * and passes it to the drawing calls.
	 */
	private Paint mPaint;
	/**
	 * Scale applied to beat widths and span widths; 1.0 draws at the base size.
	 */
	private float beatMultiplier = 1.0f;

	/**
	 * Creates an empty header and body so the getters have values before data is set, takes the
	 * renderer instances and the measure paint, and recomputes musicalStem now that the phone flag
	 * is known.
	 */
	public MusicalScoreView(Context context, boolean isOnPhone) {
		super(context);
		setFocusable(true);
		gpMeasureHeader = new GpMeasureHeaderVo();
		gpMeasureBody = new GpMeasureTrackPairVo();
		totalStringsHeight = 0;
		basicRenderer = BasicRenderer.getInstance();
		effectsRenderer = EffectsRenderer.getInstance();
		mPaint = basicRenderer.getBasicDrawables().getMeasurePaint();
		isMusicalOnPhone = isOnPhone;
		musicalStem = (isMusicalOnPhone ? 40:30);
	}
	
	/**
	 * Stores the tablet flag and pushes it into both renderers. In tablet mode widths use a base
	 * of 130 instead of Constants.WHOLE_BEAT_SIZE, but a phone view keeps the constant for the
	 * beat widths computed in onDraw.
	 */
	public void setTabletMode(boolean isTabletMode) {
		this.isTabletMode = isTabletMode;
		basicRenderer.setTabletMode(this.isTabletMode);
		effectsRenderer.setTabletMode(this.isTabletMode);
	}
	
	public boolean isMusicalScoreOn() {
		return isMusicalScoreOn;
	}

	public void setMusicalScoreOn(boolean isMusicalScoreOn) {
		this.isMusicalScoreOn = isMusicalScoreOn;
	}

	public boolean isTablatureOn() {
		return isTablatureOn;
	}

	public void setTablatureOn(boolean isTablatureOn) {
		this.isTablatureOn = isTablatureOn;
	}
	
	/**
	 * Multiplier for beat and span widths, read on the next draw.
	 */
	public void setMultiplier(float multiplier) {
		beatMultiplier = multiplier;
	}
	
	
	public void setDrawEndBlockLines(boolean drawEndBlockLines) {
		this.drawEndBlockLines = drawEndBlockLines;
	}

	/**
	 * Passed to drawStaff unchanged.
	 */
	private boolean drawEndBlockLines = false;
	private boolean isMusicalScoreOn = false;
	/**
	 * When true, showForMusical is false in onDraw and no lyrics of either kind are drawn.
	 */
	private boolean isTablatureOn = false;
    
	public GpMeasureHeaderVo getGpMeasureHeader() {
		return gpMeasureHeader;
	}

	/**
	 * Stores the header and tags the view with its zero-based measure index, so a display number
	 * of 1 gives tag 0. The header must not be null, because its display number is read here.
	 */
	public void setGpMeasureHeader(GpMeasureHeaderVo gpMeasureHeader) {
		this.gpMeasureHeader = gpMeasureHeader;
		setTag(this.gpMeasureHeader.getDisplayNumber() - 1);
	}

	public GpMeasureTrackPairVo getGpMeasureBody() {
		return gpMeasureBody;
	}

	public void setGpMeasureBody(GpMeasureTrackPairVo gpMeasureBody) {
		this.gpMeasureBody = gpMeasureBody;
	}

	public int getMeasureCount() {
		return measureCount;
	}

	public void setMeasureCount(int measureCount) {
		this.measureCount = measureCount;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getNumStrings() {
		return numStrings;
	}

	public void setNumStrings(int numStrings) {
		this.numStrings = numStrings;
	}

	public int getGpVersion() {
		return gpVersion;
	}

	public void setGpVersion(int gpVersion) {
		this.gpVersion = gpVersion;
	}

	public int getScreenResolution() {
		return screenResolution;
	}

	public void setScreenResolution(int screenResolution) {
		this.screenResolution = screenResolution;
	}

	public LinkedList<GpBeatVo> getLinkedBeats() {
		return linkedBeats;
	}

	public void setLinkedBeats(LinkedList<GpBeatVo> linkedBeats) {
		this.linkedBeats = linkedBeats;
	}

	public ArrayList<GpSpanningPointVo> getEffectsPoints() {
		return effectsPoints;
	}

	public void setEffectsPoints(ArrayList<GpSpanningPointVo> effectsPoints) {
		this.effectsPoints = effectsPoints;
	}

	public boolean isLastMeasure() {
		return isLastMeasure;
	}

	public void setLastMeasure(boolean isLastMeasure) {
		this.isLastMeasure = isLastMeasure;
	}

	public boolean isLyricTrack() {
		return isLyricTrack;
	}

	public void setLyricTrack(boolean isLyricTrack) {
		this.isLyricTrack = isLyricTrack;
	}
	    
	/**
	 * True when the note's value is one of the values the key signature alters; ArrayList.contains
	 * compares with equals, so the match is by value.
	 */
	private boolean isMusicalNoteModifiedByKeySignaturenote(GpMusicalNoteVo theNote, ArrayList<Integer> arrayOfKeys) {
		return (arrayOfKeys.contains(theNote.getNoteValue()));
	}
	
	/**
	 * Accidental lists are keyed by the string form of octave * 12 + note value: octave 4 with
	 * value 1 becomes "49", octave 3 with value 1 becomes "37".
	 */
	private boolean hasAccidentalOnNoteOctavePairOfMusicalNote(GpNoteOctavePairVo pair, ArrayList<String> map) {
		int convertedNoteOctave = pair.getOctave() * 12 + pair.getNoteValue();
		return map.contains("" + convertedNoteOctave);
	}
	
	/**
	 * Appends the key even when it is already present, so the list may hold duplicates; returns
	 * the same list it was given.
	 */
	private ArrayList<String> addAccidentalOnNoteOctavePair(GpNoteOctavePairVo pair, ArrayList<String> map) {
		int convertedNoteOctave = pair.getOctave() * 12 + pair.getNoteValue();
		map.add("" + convertedNoteOctave);
		return map;
	}
	
	/**
	 * ArrayList.remove(Object) drops only the first matching key; a key that is absent leaves the
	 * list unchanged.
	 */
	private ArrayList<String> removeAccidentalOnNoteOctavePair(GpNoteOctavePairVo pair, ArrayList<String> map) {
		int convertedNoteOctave = pair.getOctave() * 12 + pair.getNoteValue();
		map.remove("" + convertedNoteOctave);
		return map;
	}

	/**
	 * Draws the whole measure in one pass. The staff comes first because every later element takes
	 * its y from stringY, staffTop or staffBottom. The opening symbols come next, each moving
	 * startX right, then the beat loop, then trailing lyrics and the end of staff, all inside a
	 * translucent layer that is restored at the end.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Lyrics, both per beat and trailing, are drawn only when tablature is off.
		boolean showForMusical;
		
		if (!isTablatureOn) showForMusical = true;
		else showForMusical = false;

        beats = gpMeasureBody.getBeats();
        // Supplies beat groups and key signature lists for this draw.
        GpMusicNotationHelperVo mtpMusicNotationHelper = new GpMusicNotationHelperVo();
        int staffTop = 0;
        int staffBottom = 0;
        int lyricsStartX = 0;


        int orientation = 0;
        // Horizontal cursor: the opening symbols and each beat move it right, and each beat is
        // drawn at its current value.
        int startX = Constants.MEASURE_BEAT_START_X_COORD;      
		int altEndingStartX = Constants.MEASURE_BEAT_START_ALT_END_X_COORD;
		
		// Orientation code passed to the renderers: 1 for portrait, 2 for landscape, 0 for any
		// other configuration value. The text size below is set only for 1 and 2.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) orientation = 1;
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) orientation = 2;
        
        float stringOffset = 0;
        
        // Parity of the highest note position: 0 when even, otherwise 1. In Java an odd negative
        // gives a remainder of -1, which is also not 0, so it also gives 1. The value goes to the
        // ledger and stem drawing.
        int mod = 1;
        if (gpMeasureHeader.getTotalHighestNote() % 2 == 0) mod = 0;

        float oH = gpMeasureHeader.getTotalHighestNote();
        float oL = gpMeasureHeader.getTotalLowestNote();
        
        // Clamp the range so it covers at least staff positions 0 to 9: the lowest position
        // becomes at least 9 and the highest at most 0.
        if (oL < 9) oL = 9;
        if (oH > 0) oH = 0;

        float nH = oH;
        float nL = oL;
        // Moving both ends up until the top reaches 0 makes stringOffset equal to minus the
        // clamped highest position. Highest -3 and lowest 7 give oH -3 and oL 9; three steps give
        // nL 12, so stringOffset is 3. A highest position of 0 or more gives 0.
        while (nH < 0) {nH++; nL++;}
        
        if (nL != oL) stringOffset = nL - oL;
        
        //draw bg
        canvas.drawColor(Color.TRANSPARENT);
		
        int canvasYpos = 0;
	int canvasHeight = Constants.TABLATURE_CANVAS_HEIGHT;
        // Everything below goes into an offscreen layer with the canvas alpha constant and is
        // composited by the restore at the end, so any return added after this line must still
        // restore the canvas.
        canvas.saveLayerAlpha(0, canvasYpos, getWidth(), canvasHeight, Constants.TABLATURE_CANVAS_ALPHA, LAYER_FLAGS);
        
            // The previous array is passed in and replaced by the returned one, which every y
            // lookup in this method and in renderSpanningEffects reads.
            stringY = basicRenderer.drawStaff(canvas, getWidth(), stringY, orientation, gpMeasureHeader.getTotalHighestNote(), 
            		gpMeasureHeader.getTotalLowestNote(), gpMeasureHeader.isHasDoubleBar(), screenResolution, drawEndBlockLines, false, 0, 0);

        // Count of positions in the clamped range, equal to oL plus stringOffset and so at least 9
        // plus stringOffset; the loop therefore always reaches index stringOffset + 8.
        int ns = (int) (oH - oL);
        if (ns < 0) ns *= -1;
        
        // staffTop is the y at index stringOffset, and staffBottom the y at index stringOffset +
        // 8, where the loop stops. With stringOffset 3 they come from stringY[3] and stringY[11].
        for (int i = 0; i < ns; i++) {
        	float actual = i - stringOffset;
        	if (actual == -1) {int ss = stringY[i];}
        	
        	if (actual == 0 || actual == 2 || actual == 4 || actual == 6 || actual == 8) {
	        	if (actual == 0) staffTop = stringY[i];
	        	if (actual == 8) {staffBottom = stringY[i]; break;}
        	}
        }
        
    	totalStringsHeight = staffBottom - staffTop;
        
        // Only the measure whose display number is 1 gets the staff start, the clef and the key
        // signature.
        boolean isFirstMeasure = false;
        if (gpMeasureHeader.getDisplayNumber() == 1) isFirstMeasure = true;
        boolean hasTimeSig = false;
        boolean hasRepeat = false;
        
        boolean hasMarker = false;
        String markerText = gpMeasureHeader.getMarker();
        
        // A marker that is only whitespace is ignored. A real one is drawn above the staff and
        // also sets hasMarker, which the lyric renderers receive.
        if (markerText != null) { 
        	markerText = markerText.trim();
        	if (markerText != null && markerText.length() > 0) {
        		hasMarker = true;
        		
        		// add top line y coordinate 
        		float highestPos = gpMeasureBody.getHighestNotePosInMTP();
                int remarksPos = (int)(highestPos + stringOffset);
                
                // Staff index of the measure's highest note; an index outside stringY falls back
                // to entry 0.
                int finalRemarksPos = stringY[(remarksPos > -1 && remarksPos < stringY.length ? remarksPos : 0)];
                
                // Takes whichever is higher on screen, the top staff line or the highest note, and
                // puts the text 10 pixels above it. With staffTop at y 40 and the note at y 25 the
                // text goes at 15.
                if (staffTop < finalRemarksPos)
                	finalRemarksPos = staffTop - 10;
                else finalRemarksPos = finalRemarksPos - 10;
                
               	basicRenderer.drawMusicalRemarks(canvas, startX, finalRemarksPos, markerText, orientation, screenResolution);
               	
        	}
        }
        
        int mtpClef = 0;
        // The staff start and the clef sit before the beats, so startX moves past the label width.
        if (isFirstMeasure) {        	
            // draw staff start and clef
        	basicRenderer.drawStartofStaff(canvas, 0, staffTop, staffBottom, orientation, screenResolution);
        	basicRenderer.drawMusicalClef(getContext(), canvas, startX, stringY, stringOffset, orientation, screenResolution, mtpClef);
            startX += Constants.MEASURE_TAB_LABEL_WIDTH;
        }
        
        
        
        int startingXOffset;
        
        // the key signature is only drawn on the first measure
        
        boolean debugKeySig = false;
        
	int keySigCtr = 0;
        
        
        // Key signature symbols start 45 pixels left of the cursor, which on the first measure
        // already includes the label width.
        startingXOffset = startX - 45;
        if (debugKeySig == false) {
        if ((gpMeasureHeader != null) && (isFirstMeasure == true)) {
        	// The tonality must be set: its type is read here, again for the choice between sharps
        	// and flats, and for measureUsesFlats below.
        	gpMeasureHeader.getTonality().getType();
        	
        	ArrayList<Integer> naturals = new ArrayList<Integer>();
        	// Naturals that cancel the previous key are drawn only when both the current and the
        	// previous tonality exist; otherwise the list stays empty.
        	if ((gpMeasureHeader.getTonality() != null) && (gpMeasureHeader.getPrevTonality() != null)) 
        		naturals = mtpMusicNotationHelper.naturalsForCurrentKeySignatureWithPreviousKeySignature(gpMeasureHeader.getTonality(), gpMeasureHeader.getPrevTonality());
        	// upper toggles before each symbol, so symbols alternate between staff positions 3 and
        	// 5, starting at 3.
        	int upper = 5;
        	if (naturals.size() > 0) {
        		// Centres a short row in space sized for seven symbols. Each symbol takes 10
        		// pixels, so (7 - n) * 5 is half the unused width; three symbols shift by 20.
        		startingXOffset += (7-naturals.size()) *5;
        	}
        	for (int nats = 0; nats < naturals.size(); nats++) {
        		// keySigCtr counts the naturals and the accidentals together, and the time
        		// signature renderer receives the total.
        		keySigCtr++;
        		if (upper == 3) upper = 5;
        		else upper = 3;
        		basicRenderer.drawMusicalNaturalHarmonic(getContext(), canvas, upper, stringOffset, startingXOffset + 10, stringY, orientation, screenResolution);
        		startingXOffset += 10;
        	}
            ArrayList<Integer> keySignatures0 = mtpMusicNotationHelper.accidentalsForKeySignature(gpMeasureHeader.getTonality());
            // A positive tonality type draws sharps, and zero or negative draws flats. Resetting
            // upper restarts the 3, 5 pattern for this row, and this row's centring shift adds to
            // any shift already made for the naturals.
            boolean isSharp = (gpMeasureHeader.getTonality().getType() > 0 ? true:false);
            upper = 5;
            if (keySignatures0.size() > 0) startingXOffset += (7-keySignatures0.size()) *5; 
            for (int keys = 0; keys < keySignatures0.size(); keys++) {
        		keySigCtr++;
        		if (upper == 3) upper = 5;
        		else upper = 3;
            	if (isSharp)
                	basicRenderer.drawMusicalSharp(getContext(), canvas, upper, stringOffset, startingXOffset + 10, stringY, orientation, screenResolution);
                else basicRenderer.drawMusicalFlat(getContext(), canvas, upper, stringOffset, startingXOffset + 10, stringY, mPaint, orientation, screenResolution);

                startingXOffset += 10;
            }
            
        }
        } else {
            // With debugKeySig set, the first measure shows a fixed row of seven key signature
            // sharps; (7 - 7) * 5 is 0, so there is no centring shift.
            int upper = 5;
            int kSize = 7;
            if (isFirstMeasure) {
            if (kSize > 0) startingXOffset += (7-kSize) *5; 
            for (int keys = 0; keys < kSize; keys++) {
        		keySigCtr++;
        		if (upper == 3) upper = 5;
        		else upper = 3;
            	basicRenderer.drawMusicalKeySignatureSharp(getContext(), canvas, upper, stringOffset, startingXOffset + 10, stringY, orientation, screenResolution);
                startingXOffset += 10;
            }
        }
        }
        // In tablet mode the first measure gets extra room after the key signature.
        if ((isTabletMode) && isFirstMeasure) startX += Constants.MEASURE_KEY_SIGNATURE_X_OFFSET;
        int numerator = gpMeasureHeader.getNumerator();
        int denominator = gpMeasureHeader.getDenominator();
        // A zero numerator or denominator means no time signature is drawn. Otherwise startX moves
        // past it, and hasTimeSig widens cross-measure spans in renderSpanningEffects.
        if (numerator != 0 && denominator != 0) {
        	hasTimeSig = true;
	        startX += Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
	        basicRenderer.drawMusicalTimeSignatures(getContext(), canvas, numerator, denominator, totalStringsHeight, orientation, isFirstMeasure, gpMeasureHeader.isRepeatStart(), screenResolution, staffTop,
	        		keySigCtr, 0);
        }
        
        //draw # every measure

        if (stringY.length > stringOffset) {
	        // The guard makes sure stringY[stringOffset], the top staff line, exists; the number
	        // sits 10 pixels above it.
	        basicRenderer.renderMeasureNumber(canvas, measureCount, Constants.MEASURE_NUMBER_X_COORD, stringY[(int)stringOffset] - 10, mPaint, orientation, screenResolution, 0);
        }

        // Tablet mode overrides the text size with 16 in both orientations; for orientation 0 the
        // paint keeps the size it already had.
        if (orientation == 1) {
        	float renderedTextSize = Constants.MEASURE_TEXT_SIZE_PORT;
        	if (isTabletMode) renderedTextSize = 16;
        	mPaint.setTextSize(renderedTextSize);
        } else if (orientation == 2) {
        	float renderedTextSize = Constants.MEASURE_TEXT_SIZE_LAND;
        	if (isTabletMode) renderedTextSize = 16;
        	mPaint.setTextSize(renderedTextSize);
        }
        
        // On the first measure the repeat start sits after the label area, on other measures at x
        // 0; hasRepeat also widens cross-measure spans.
        if (gpMeasureHeader.isRepeatStart()) {
        	hasRepeat = true;
            effectsRenderer.drawRepeatStartStaff(canvas, (isFirstMeasure ? Constants.MEASURE_TAB_LABEL_WIDTH:0), staffTop, staffBottom, orientation, screenResolution, 
            		isFirstMeasure);
            startX += Constants.MEASURE_REPEAT_X_OFFSET;

        }
                
        // Any non-zero repetition count draws the repeat end across the full width and passes the
        // count to the renderer.
        if (gpMeasureHeader.getNumberOfRepetitions() != 0) {
            effectsRenderer.drawRepeatEndStaff(canvas, 0, getWidth(), staffTop, staffBottom, orientation, gpMeasureHeader.getNumberOfRepetitions(), screenResolution);
        }
        
        // Position returned by drawMusicalNote for the first note of a beat, later passed to the
        // face-up stem.
        int maxPosOfNote = 0;
        
        // Note values the key signature alters, checked for each note when choosing accidentals.
        ArrayList<Integer> keySignatures = (new GpMusicNotationHelperVo()).accidentalsForKeySignature(gpMeasureHeader.getTonality());
        // In a flat key each note is replaced by its equivalent note before drawing, and a note
        // without one is skipped.
        boolean measureUsesFlats = (gpMeasureHeader.getTonality().getType() < 0 ? true:false);
        
        // Keys of notes given an explicit sharp or flat, and of notes given a natural, earlier in
        // this measure. Both lists start empty on each draw, so accidentals carry over only within
        // the measure.
        ArrayList<String> accidentalMap = new ArrayList<String>();
        ArrayList<String> naturalsMap = new ArrayList<String>();
        
        // Previous beat, used as the left end of a group bar segment.
        GpBeatVo pB = null;
        
        boolean isPrevRest = false;
        boolean isNextRest = false;
        boolean isNextNextRest = false;
        
        // -3 marks that there is no neighbour. prevType takes each beat's raw duration type after
        // the beat is drawn, nextType takes the following beat's type, and both go to the duration
        // renderer.
        int prevType = -3;
        int nextType = -3;
        
        // Notation group tracking: groupBeatWidth is the running width of consecutive beats that
        // share a group number, and grpCtr is the beat's position within that run.
        int prevGroup = -1;
        int curGroup = -1;
        float groupBeatWidth = 0;
        float prevBeatWidth = 0;
   	    int grpCtr = 0;
   	    int beatPos = Constants.BEAT_POS_MIDDLE;
   	    
	   	// Float.MIN_VALUE is the smallest positive float, not a negative number, so when it is
	   	// used as the no-group marker it gives a width close to 0 once multiplied for the stems.
	   	float groupBeatBarWidth = Float.MIN_VALUE;
	   	// keeps the first stem of a beat group for the group bar of the following beats
	   	int[] leftRightStems = new int[2];
   	    for (int i = 0; i < beats.size(); i++) {
   	    
	        GpBeatVo beat = beats.get(i);
	        
	        // May be null, and the width and facing checks allow for that. The stem and tuplet
	        // code below reads it without a check, though, so a beat that draws a stem or a tuplet
	        // needs a group.
	        GpBeatGroupVo thisBeatGroup = mtpMusicNotationHelper.getBeatGroupForBeat(gpMeasureBody, i);
	   		
	   		boolean hasOpposite = false;
   	    	
	   	    // Raw duration codes 254 and 255 become -2 and -1; -2 gets no stem below, while -1 and
	   	    // non-negative types do.
	   	    int cType = beat.getDuration().getType();
	
			if (cType == 254) cType = -2;
			if (cType == 255) cType = -1;
   	    	
			// Beat width in pixels, truncated. A beat width of 0.25 in tablet mode with multiplier
			// 1 gives 0.25 * 130 = 32.5, stored as 32; a phone view always uses the base constant.
			int beatWidth = (int) (beat.getBeatWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier);
			
			if (isMusicalOnPhone) beatWidth = (int) (beat.getBeatWidth() * Constants.WHOLE_BEAT_SIZE * beatMultiplier);
			
			// Group bar width in beat units: set at the first beat of a group, extended at each
			// later beat except the last, and reset by a solo beat. For three beats of 0.25 it
			// reads 0.25, then 0.5, and stays 0.5 at the last beat; a null group leaves it
			// unchanged.
			if (thisBeatGroup != null) {
				if (thisBeatGroup.isBeatSolo() == false) {
					if (thisBeatGroup.getLastBeatIndex() != i) {
						if (thisBeatGroup.getFirstBeatIndex() == i) {
							groupBeatBarWidth = beat.getBeatWidth();
						} else groupBeatBarWidth += beat.getBeatWidth();
					}
				} else groupBeatBarWidth = Float.MIN_VALUE;
			}
			
       		isNextRest = false;
       		isNextNextRest = false;
       		
       		nextType = -3;
       		
   	    	// Look-ahead values: whether the beat one or two places ahead is a rest or empty, and
   	    	// the next beat's raw duration type.
   	    	if (beats.size() > i + 1) {
   	    		if (beats.get(i + 1).isRestBeat() || beats.get(i + 1).isEmptyBeat()) isNextRest = true;
   	    		
   	    		nextType = beats.get(i+1).getDuration().getType();
   	    		
   	    	}
   	    	
   	    	if (beats.size() > i + 2) {
   	    		if (beats.get(i + 2).isRestBeat() || beats.get(i + 2).isEmptyBeat()) isNextNextRest = true;

   	    	}
   	    	
   	   	    // The notation group list needs an entry for every beat index; the first beat is START
   	   	    // and begins a new group run.
   	   	    if (i == 0) {
   	    			curGroup = gpMeasureHeader.getNotationGroup().get(i);
   	    			prevGroup = curGroup;
   	        		groupBeatWidth += beat.getBeatWidth();
   	        		beatPos = Constants.BEAT_POS_START;
   	   	        	grpCtr = 0;
   	   	    	} else {

   	   	    		// Later beats: the last is END, then beat 1 is SEC, then the second to last is
   	   	    		// SEC_END, and the rest are MIDDLE. Because of this order, beat 1 is END in a
   	   	    		// two-beat measure and SEC, not SEC_END, in a three-beat one.
   	   	    		// renderSpanningEffects places slides and arcs according to these values.
   	   	    		if (i == beats.size() -1) beatPos = Constants.BEAT_POS_END;
   	   	    		else if (i == 1) beatPos = Constants.BEAT_POS_SEC;
   	   	    		else if (i == beats.size() -2) beatPos = Constants.BEAT_POS_SEC_END;
   	   	    		else beatPos = Constants.BEAT_POS_MIDDLE;
   	   	    	
   	   	    	}

   	   	   	// A change of notation group restarts the run width and counter, and the same group
   	   	   	// adds this beat's width, so groups 0, 0, 1 give grpCtr 0, 1, 0.
   	   	   	if (i > 0) {
   	   	    		curGroup = gpMeasureHeader.getNotationGroup().get(i);
   	   	    		if (curGroup != prevGroup) {
   	   	    			groupBeatWidth = beat.getBeatWidth();
   	   	        		grpCtr = 0;
   	   	    		} else {
   	   	    			groupBeatWidth += beat.getBeatWidth();
   	   	    			grpCtr++;
   	   	    		}
   	        		prevGroup = curGroup;
   	   	   	}

   	   	   
   	    		
	        // Rests are drawn with the converted duration type; any other beat draws its notes,
	        // stems and tuplet marks.
	        if (beat.isRestBeat()) {
	        	basicRenderer.drawMusicalRests(getContext(), canvas, cType, startX, stringY, stringOffset, mPaint, orientation, screenResolution);
	           } else {
	        	   
	        	   // Notes and musical notes are read with the same index, so the musical note
	        	   // list must be at least as long as the note list.
	        	   for (int nc = 0; nc < beat.getNotes().size(); nc++) {
	        		   float nextNoteY = 0;
	        		   // Position of the next note in the chord, or Float.MIN_VALUE when this is
	        		   // the last note or this musical note is null.
	        		   if (nc + 1 < beat.getNotes().size()) {
	        			   GpMusicalNoteVo mn = beat.getMusicalNotes().get(nc);
	            		   if (mn != null) nextNoteY = beat.getMusicalNotes().get(nc + 1).getRealPos();
	            		   else nextNoteY = Float.MIN_VALUE;

	        		   } else nextNoteY = Float.MIN_VALUE;
	        		   
		        	   GpMusicalNoteVo mNote = beat.getMusicalNotes().get(nc);
		        	   GpMusicalNoteVo equivalentNote = mNote.getEquivalentNote();
		        	  
		        	   GpMusicalNoteVo noteToUse = (measureUsesFlats == true ? equivalentNote : mNote);
		        	   // A next note at most one position away collides with this one, so this
		        	   // note is flagged for the opposite side in drawMusicalNote; positions 4 and
		        	   // 5 differ by 1. Once any note needs it, hasOpposite stays true for the
		        	   // rest of the beat.
		        	   boolean noteOnOpposite = (noteToUse != null && nextNoteY - noteToUse.getRealPos() <= 1 ? true:false);
		        	   if (nextNoteY == Float.MIN_VALUE) noteOnOpposite = false;
		        	   if (hasOpposite == false) hasOpposite = noteOnOpposite;
		        	   
		        		executeCheckIfNoteIsDrum();
		        	   
		        	   // Ledger lines above the staff, one per position from the beat's highest
		        	   // note up to -1: a highest position of -3 gives lines at -3, -2 and -1.
		        	   // They depend on the beat, not on this note.
		        	   if (beat.getHighestNotePos() < 0) {
		        		   float limit = beat.getHighestNotePos();
		        		   for (int l = (int) limit; l < 0; l++) {
		        			  basicRenderer.drawStaffLedgers(canvas, 22, startX - 3, stringY, limit, stringOffset, true, mod, false);
		        			  limit += 1.0f;
		        		   }
		        	   }
		        	   
		        	   // Ledger lines below the staff, one per position from the beat's lowest
		        	   // note down to 10: a lowest position of 11 gives lines at 11 and 10.
		        	   if (beat.getLowestNotePos() > 9) {
		        		   float limit = beat.getLowestNotePos();
		        		   for (int l = (int) limit; l > 9; l--) {
		        			  basicRenderer.drawStaffLedgers(canvas, 22, startX - 3, stringY, limit, stringOffset, false, mod, false);
		        			  limit -= 1.0f;
		        		   }
		        	   }
		        	   // if no equivalent note found dont draw
		        	   if (noteToUse != null) {

		        		   GpNoteVo aNote = beat.getNotes().get(nc);
		        	   // Effects face the group's direction unless the beat is solo or has no
		        	   // group; in that case the beat's own direction is used.
		        	   boolean effectIsFacingUp = false;
		        	   if (thisBeatGroup != null) {
		        	       if (thisBeatGroup.isBeatSolo() == true) effectIsFacingUp = beat.isFacingUp();
		        	       else effectIsFacingUp = thisBeatGroup.isFacingUp();
		        	   }
		        	   else effectIsFacingUp = beat.isFacingUp();
		        	   
		        	   // Spanning effects are matched note by note, so each note of a chord is
		        	   // tested against every effect point.
		        	   renderSpanningEffects(beat.getMeasureIndex(), beat.getBeatIndex(), beatPos, effectsPoints, aNote.getStringIndex(), canvas, startX, 
		    			 		    	beatWidth, aNote.getStringIndex(), stringY, orientation, aNote.getFretNumber(), hasTimeSig, 
		    			 		    	hasRepeat, gpMeasureHeader.isPrevHasRepeat(), gpMeasureHeader.isNextHasTimeSig(), 
		    			 		    	gpMeasureHeader.isNextHasRepeat(), cType, aNote.isNextNoteHasEffect(), gpMeasureHeader.getNumberOfRepetitions(), 
		    			 		    	gpMeasureHeader.getNumberOfAlternateEndings(), aNote.isNextNoteTie(), stringOffset, noteToUse.getRealPos(), 
		    			 		    	effectIsFacingUp);
		        	   
		        	   // Only the position returned for the first note is kept.
		        	   int maxPos = basicRenderer.drawMusicalNote(getContext(), canvas, noteToUse.getRealPos(), stringOffset, startX, stringY, mPaint, orientation, screenResolution, cType, 
		        			   noteOnOpposite);
		        	   if (nc <= 0) maxPosOfNote = maxPos;
		        	   
		        	   GpNoteEffectsDataVo noteEffects = aNote.getNoteEffectsData();
		        	   		        	   
		        	   if (noteEffects != null) {
		        		   // Only slide codes 32, 16, 4 and 8 draw a slide here, half a beat wide
		        		   // and 25 pixels below the note's staff position.
		        		   if (noteEffects.getSlideType() != 0) {
		        			   int slideType = noteEffects.getSlideType();
		        			   int slideType2 = noteEffects.getSlideType2();
		        			   int direction, direction2 = -1;
		        			   
		        			   if ((slideType == 32) ||
		        				   (slideType == 16) ||
		        				   (slideType == 4) ||
		        				   (slideType == 8)) {
		        				   	int newXCoord = startX;
		        				   	boolean isNextBeat = false;
		        				   	boolean isPrevBeat = false;
		        				   	
		        					// These lookups index stringY directly, unlike the clamped
		        					// ones elsewhere, so the note position plus stringOffset must
		        					// fall inside the array.
		        					int j = stringY[(int)(noteToUse.getRealPos() + stringOffset)];
		        					int index = i + 1;
		        					int index2 = i - 1;
		        					if (index < beats.size()) {
		        						GpBeatVo b = beats.get(index);
		        						for (GpNoteVo n2 : b.getNotes()) {
		        							if (aNote.getStringIndex() == n2.getStringIndex()) {
		        								isNextBeat = true;
		        								break;
		        							}
		        						}
		        					}

		        					// slide direction follows the previous beat's note on the same string
		        					if (index2 >= 0) {
		        						GpBeatVo b = beats.get(index2);
		        						for (GpNoteVo n2 : b.getNotes()) {
			        						if (aNote.getStringIndex() == n2.getStringIndex()) {
			        							isPrevBeat = true;
			        							// Direction 2 when this fret is lower than the
			        							// previous beat's fret on the same string, else 1: a
			        							// previous fret of 7 and a current fret of 5 give 2.
			        							// No previous note on the string, or no previous
			        							// beat, also gives 2.
			        							if (aNote.getFretNumber() < n2.getFretNumber()) {
			        								direction2 = 2;
			        							} else direction2 = 1;
			        							break;
			        						}
			        					}
		        						if (isPrevBeat == false) direction2 = 2;
		        					} else direction2 = 2;
		        				   
		        					int aNoffsetTie = 25;
		        				   // Codes 32 and 16 use the direction found from the previous
		        				   // beat; code 4 always uses 2 and code 8 always uses 1.
		        				   if (slideType == 32) {
		        					   effectsRenderer.drawMusicalSlides(canvas, slideType, direction2, startX, 
		        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, 
		        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, (beatWidth/2), mPaint, 
		        							   orientation, stringY, aNote.getStringIndex(), false, true, beat.isStartBeat(), aNote.isTied());
		        				   } else if (slideType == 16) {
		        					   effectsRenderer.drawMusicalSlides(canvas, slideType, direction2, startX, 
			        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, 
			        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, (beatWidth/2), mPaint, 
			        							   orientation, stringY, aNote.getStringIndex(), false, true, beat.isStartBeat(), aNote.isTied());
		        				   } else if (slideType == 4) {
		        					   direction = 2;
		        					   effectsRenderer.drawMusicalSlides(canvas, slideType, direction, startX, 
			        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, 
			        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, (beatWidth/2), mPaint, 
			        							   orientation, stringY, aNote.getStringIndex(), false, true, beat.isStartBeat(), aNote.isTied());
		        				   } else if (slideType == 8) {
		        					   direction = 1;
		        					   effectsRenderer.drawMusicalSlides(canvas, slideType, direction, startX, 
			        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, 
			        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, (beatWidth/2), mPaint, 
			        							   orientation, stringY, aNote.getStringIndex(), false, true, beat.isStartBeat(), aNote.isTied());
		        				   }
		        				   
		        				   // A second slide code that differs from the first draws an
		        				   // extra slide by the same rules, flagged true where the first
		        				   // slide passes false.
		        				   if ((slideType2 > 0) && (slideType != slideType2) && (slideType != 2)
		        						   && (slideType != 1)) {
		        					   
		        					   if (slideType2 == 32) {
		        						   effectsRenderer.drawMusicalSlides(canvas, slideType2, direction2, startX, 
		        								   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, 
		        								   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, (beatWidth/2), mPaint, 
		        								   orientation, stringY, aNote.getStringIndex(), true, true, beat.isStartBeat(), aNote.isTied());
		        					   } else if (slideType2 == 16) {
			        					   effectsRenderer.drawMusicalSlides(canvas, slideType2, direction2, startX, 
			        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, 
			        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, (beatWidth/2), mPaint, 
			        							   orientation, stringY, aNote.getStringIndex(), true, true, beat.isStartBeat(), aNote.isTied());
			        				   } else if (slideType2 == 4) {
			        					   direction = 2;
			        					   effectsRenderer.drawMusicalSlides(canvas, slideType2, direction, startX, 
			        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, 
			        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, (beatWidth/2), mPaint, 
			        							   orientation, stringY, aNote.getStringIndex(), true, true, beat.isStartBeat(), aNote.isTied());
			        				   } else if (slideType2 == 8) {
			        					   direction = 1;
			        					   effectsRenderer.drawMusicalSlides(canvas, slideType2, direction, startX, 
			        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, 
			        							   stringY[(int)(noteToUse.getRealPos() + stringOffset)] + aNoffsetTie, (beatWidth/2), mPaint, 
			        							   orientation, stringY, aNote.getStringIndex(), true, true, beat.isStartBeat(), aNote.isTied());
			        				   }
		        				   }

		        				   
		        			   }
		        		   }
		        	   }
		        	   
		        	   	}
		        	   
		           		// The dot is drawn once per note, at that note's position.
		           		if (beat.isHasDottedNotes() && noteToUse != null) {
		           			basicRenderer.drawMusicalDotted(canvas, noteToUse.getRealPos(), stringOffset, startX, stringY, orientation, screenResolution);
		           		}

		        	   boolean renderAccidentals = (noteToUse != null);
		        	   int renderedSharp = 0;
		        	   
		        	   if (renderAccidentals) {
		        		   // Key signature membership uses the note's plain value, while the two
		        		   // measure lists are checked with the key of the pair returned for its
		        		   // value and octave.
		        		   boolean isModifiedByKeySignature = isMusicalNoteModifiedByKeySignaturenote(noteToUse, keySignatures);
		        		   boolean isModifiedByPreviousNoteAccidental = 
		        				   hasAccidentalOnNoteOctavePairOfMusicalNote(noteToUse.getNoteOctavePairWithNote(noteToUse.getNoteValue(), noteToUse.getOctave(), false), accidentalMap);		        	   
		        		   boolean isModifiedByPreviousNoteNatural = 
		        				   hasAccidentalOnNoteOctavePairOfMusicalNote(noteToUse.getNoteOctavePairWithNote(noteToUse.getNoteValue(), noteToUse.getOctave(), false), naturalsMap);		        	   
		        		   
		        		   // A sharp is drawn when the note is neither covered by the key nor
		        		   // already altered earlier in the measure, or when an earlier natural
		        		   // cancelled the alteration. Drawing it records the key as an accidental
		        		   // and clears any natural, so a second identical sharp in the measure
		        		   // draws nothing.
		        		   if (noteToUse.isHasSharp() && ((!isModifiedByKeySignature && !isModifiedByPreviousNoteAccidental) || isModifiedByPreviousNoteNatural)) {
		        			   renderedSharp++;
		        			   basicRenderer.drawMusicalSharp(getContext(), canvas, noteToUse.getRealPos(), stringOffset, startX, stringY, orientation, screenResolution);
		        			   accidentalMap = addAccidentalOnNoteOctavePair(noteToUse.getNoteOctavePairWithNote(noteToUse.getNoteValue(), noteToUse.getOctave(), false), 
		        					   accidentalMap);
		        			   
		        			   naturalsMap= removeAccidentalOnNoteOctavePair(noteToUse.getNoteOctavePairWithNote(noteToUse.getNoteValue(), noteToUse.getOctave(), false), naturalsMap);
		        		   }
		        		   else if (noteToUse.isHasFlat() && ((!isModifiedByKeySignature && !isModifiedByPreviousNoteAccidental) || isModifiedByPreviousNoteNatural)) {
		        			   // Flats follow the same rule as sharps and use the same two lists.
		        			   basicRenderer.drawMusicalFlat(getContext(), canvas, noteToUse.getRealPos(), stringOffset, startX, stringY, mPaint, orientation, screenResolution);
		        			   accidentalMap = addAccidentalOnNoteOctavePair(noteToUse.getNoteOctavePairWithNote(noteToUse.getNoteValue(), noteToUse.getOctave(), false), 
		        					   accidentalMap);
		        			   
		        			   naturalsMap = removeAccidentalOnNoteOctavePair(noteToUse.getNoteOctavePairWithNote(noteToUse.getNoteValue(), noteToUse.getOctave(), false), naturalsMap);
		        		   } else if (!noteToUse.isHasSharp() && !noteToUse.isHasFlat() && 
		        				   (isModifiedByKeySignature || isModifiedByPreviousNoteAccidental) && !isModifiedByPreviousNoteNatural) {
		        			   // An unaltered note gets a natural when the key or an earlier
		        			   // accidental would otherwise alter it, unless a natural is already
		        			   // in force. The key then moves from the accidental list to the
		        			   // natural list.
		        			   basicRenderer.drawMusicalNaturalHarmonic(getContext(), canvas, noteToUse.getRealPos(), stringOffset, startX, stringY, orientation, screenResolution);
		        			   naturalsMap = addAccidentalOnNoteOctavePair(noteToUse.getNoteOctavePairWithNote(noteToUse.getNoteValue(), noteToUse.getOctave(), false), 
		        					   naturalsMap);
		        			   
		        			   accidentalMap = removeAccidentalOnNoteOctavePair(noteToUse.getNoteOctavePairWithNote(noteToUse.getNoteValue(), noteToUse.getOctave(), false), accidentalMap);
		        			   

		        		   } 
		        		   
		        	   }
	           } // note for
	        	   
	        	   executeNoteArticulation();
	        	   executeNoteAccents();
	        	   executeNoteTremolo();
		         	   
		        	   // draw stem
		        	   if (cType >= 0 || cType == -1) {
		        	   // Stems are drawn for every converted type except -2.
		        	   int stemYcoord = 0;
		        	   
		        	      	
		        	   boolean faceUp = beat.isFacingUp();
		        	   // A grouped beat takes the group's direction, so all its stems face the
		        	   // same way.
		        	   if (thisBeatGroup.isBeatSolo() == false) faceUp = thisBeatGroup.isFacingUp();
		        	   
		        	   float highestNotePosStem = beat.getHighestNotePosStem();
		        	   float lowestNotePosStem = beat.getLowestNotePosStem();
		        	   int notesInBeat = beat.getNotes().size();
		        	   float bwidth = beat.getBeatWidth();
		        	   
		        	   // Repeats the 254 and 255 mapping for the face-up stem renderer.
		        	   int aDurType = beat.getDuration().getType();
			   		   if (aDurType == 254) aDurType = -2;
			   		   if (aDurType == 255) aDurType = -1;
			   		   
		        	   if (faceUp) {
		        		   // Both stem calls return a y value that is kept in leftRightStems for
		        		   // the group bar. The face-up call also receives the note count, the
		        		   // converted duration and the first note's position.
		        		   stemYcoord = basicRenderer.drawMusicalStemFaceUp(getContext(), canvas, startX, stringY, 
		        				   highestNotePosStem, lowestNotePosStem, stringOffset, mod, orientation, screenResolution,
		        				   thisBeatGroup,
		        				   cType, bwidth, groupBeatBarWidth * Constants.WHOLE_BEAT_SIZE, i, beat.getNotes().size(), mPaint, hasOpposite, aDurType, maxPosOfNote);
 
		        	   }
		        	   else {
		        		   stemYcoord = basicRenderer.drawMusicalStemFaceDown(getContext(), canvas, startX, stringY, 
		        				   highestNotePosStem, lowestNotePosStem, stringOffset, mod, orientation, screenResolution,
		        				   thisBeatGroup,
		        				   cType, bwidth, groupBeatBarWidth * Constants.WHOLE_BEAT_SIZE, i, notesInBeat, mPaint, hasOpposite);
		        	   }
	    	   			
		        	   // The first beat of a group stores its stem y in slot 0. Every later beat
		        	   // stores its own in slot 1 and draws the bar segment back to the previous
		        	   // beat, so a group of n beats draws n - 1 segments.
		        	   if ((thisBeatGroup.getFirstBeatIndex() == i) && (thisBeatGroup.isBeatSolo() == false)) 
		        		   leftRightStems[0] = stemYcoord;
		        	   if ((thisBeatGroup.getFirstBeatIndex() != i) && (thisBeatGroup.isBeatSolo() == false)) {
		        		   	leftRightStems[1] = stemYcoord;
		        		   	pB = beats.get(i - 1);
		        		   	int pType = pB.getDuration().getType();
				   			// Previous beat width, using the same tablet and phone rule as
				   			// beatWidth above.
				   			int pBeatWidth = (int) (pB.getBeatWidth() * (isTabletMode && !isMusicalOnPhone ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier);
				   			
				   			if (pType == 254) pType = -2;
							if (pType == 255) pType = -1;
							
		        		   // Bar placement uses the largest lowest-stem position across the whole
		        		   // group.
		        		   float lowestNotePosInGroup = 0;
		        		   if (thisBeatGroup != null) 
		        			   lowestNotePosInGroup = getLowestPosInGroup(thisBeatGroup);
		        		   basicRenderer.drawMusicalGroupBar(getContext(), canvas, mPaint, startX, stringY, stringOffset, thisBeatGroup, pBeatWidth, beat, pB, 
		        				   orientation, screenResolution, pType, beat.getNotes().size(), hasOpposite, lowestNotePosInGroup, leftRightStems);
		        	   }
		        	   
		        	   	        	
		        	}
		        	   
		        	   if (beat.getnTupletValue() > 1) {
		        		   
		        		   boolean groupFaceUp = thisBeatGroup.isFacingUp();
		        		   
		        		   // Both ends start from the group's lowest staff position plus
		        		   // stringOffset and stay equal in either branch.
		        		   float yf = (thisBeatGroup.getLowestStaffNotePos2() + stringOffset),
		            			   	 yl = (thisBeatGroup.getLowestStaffNotePos2() + stringOffset);
		            	   
		        		   if (groupFaceUp) {
		        			   if (yf > yl) yl = yf;
		        			   else yf = yl;
		        		   } else {
		        			   if (yf > yl) yl = yf;
		        			   else yf = yl;
		        		   }
		        		   
		        		   // An index past the end of stringY falls back to the last entry.
		        		   float finalYF = (stringY.length > yf ? stringY[(int) yf]:stringY[(stringY.length - 1)]);
		        		   float finalYL = (stringY.length > yl ? stringY[(int) yl]:stringY[(stringY.length - 1)]);
		        		   
		        		   		int theColor = Color.GRAY;
		                	    
		                		// The duration renderer receives the neighbour types, the rest
		                		// flags, the notation groups, and the run width and counter from
		                		// the group tracking above, and draws in gray.
		                		basicRenderer.drawMusicalDurations(getContext(), canvas, cType, startX, (int)finalYF,
		                				(int)finalYL, mPaint, orientation, 
		                				theColor, beat.getnTupletValue(), prevType, nextType, prevBeatWidth, beat.getBeatWidth(), isPrevRest, isNextRest, isNextNextRest, 
		                				gpMeasureHeader.getNotationGroup(), i, groupBeatWidth, grpCtr, beat.isHasDottedNotes(), numStrings, screenResolution, beatMultiplier, groupFaceUp);
		                	
		        	   }
	        	}

	            // Beat text is placed like the measure marker, 10 pixels above the higher of the
	            // top staff line and the measure's highest note.
	            String beatText = beat.getText();

	            if (beatText != null) { 
	            	beatText = beatText.trim();
	            	if (beatText != null && beatText.length() > 0) {
	            		
			        	// add top line y coordinate 
	            		float highestPos = gpMeasureBody.getHighestNotePosInMTP();
                        int remarksPos = (int)(highestPos + stringOffset);
                        
                        int finalRemarksPos = stringY[(remarksPos > -1 && remarksPos < stringY.length ? remarksPos : 0)];
                        
                        if (staffTop < finalRemarksPos) finalRemarksPos = staffTop - 10;
                        else finalRemarksPos = finalRemarksPos - 10;
                        
                       	basicRenderer.drawMusicalRemarks(canvas, startX, finalRemarksPos, beatText, orientation, screenResolution);
                        	
	            	}
	            }
	            
	            if (showForMusical) {
		            String lyrics = beat.getLyrics();
		            
		            // A non-empty syllable from the lyrics set takes precedence over the beat's
		            // plain lyrics text.
		            if (beat.getLyricsSet() != null && (beat.getLyricsSet().getSyllable() != null) && beat.getLyricsSet().getSyllable().equalsIgnoreCase("") == false)
		            	lyrics = beat.getLyricsSet().getSyllable();
		            
		            // Updated on every beat, so after the loop it holds the x of the last beat,
		            // where the trailing lyrics start.
		            lyricsStartX = startX;
		            // Per-beat lyrics are drawn only on a lyric track and only for non-empty text,
		            // using the last entry of stringY and the same text height as the marker.
		            if ((lyrics != null)) { 
		            	// if lyricString and musical text exists calculate height and render
		            	if ((lyrics.equalsIgnoreCase("") == false) && (isLyricTrack)) {
		            		
		            		float highestPos = gpMeasureBody.getHighestNotePosInMTP();
	                        int remarksPos = (int)(highestPos + stringOffset);
	                        int finalRemarksPos = stringY[(remarksPos > -1 && remarksPos < stringY.length ? remarksPos : 0)];
	                        
	                        if (staffTop < finalRemarksPos) finalRemarksPos = staffTop - 10;
	                        else finalRemarksPos = finalRemarksPos - 10;
	                        
	                      	basicRenderer.drawMusicalLyrics(canvas, startX, stringY[stringY.length-1], finalRemarksPos, lyrics, orientation, numStrings, hasMarker, screenResolution);

		            		
		            	}
		            		
		            }
	            }
	            
	            // Alternate endings form a bit mask in which bit k means ending k + 1, and only
	            // the low 8 bits are read. A mask of 5 (binary 101) gives the label "1, 3".
	            if (gpMeasureHeader.getNumberOfAlternateEndings() != 0) {
	            	
	            	StringBuilder sb = new StringBuilder("");
	                for (int k = 0; k < 8; k++) {
	                	if ((gpMeasureHeader.getNumberOfAlternateEndings() & (1 << k)) != 0) { 
	                		sb.append((sb.length() > 0 ? ", " + Integer.toString(k + 1):Integer.toString(k + 1)));
	                	}
	                }
	                
	                // Drawn at the fixed alternate-ending x across the full width, with entry 0 of
	                // stringY as the y.
	                effectsRenderer.drawMusicalAltEndings(canvas, altEndingStartX, stringY[0], 
	                		getWidth(), sb.toString(), orientation, screenResolution);
	                
	            	
	            }
	            // Moves past this beat and records it as the previous beat for the next iteration.
	            startX += beatWidth;
		        prevType = beat.getDuration().getType();

	            if (beat.isEmptyBeat() || beat.isRestBeat()) isPrevRest = true;
	            else isPrevRest = false;
	            prevBeatWidth = beat.getBeatWidth();
   	    }
        
        // Non-lyric tracks draw the measure's lyrics once after the loop, starting at the last
        // beat's x, with the final cursor passed as the total width rendered.
        if (isLyricTrack == false && showForMusical)
        {
            int totalMeasureWidthRendered = startX;
       		float highestPos = gpMeasureBody.getHighestNotePosInMTP();
                     int remarksPos = (int)(highestPos + stringOffset);
                     int finalRemarksPos = stringY[(remarksPos > -1 && remarksPos < stringY.length ? remarksPos : 0)];
                     
                     if (staffTop < finalRemarksPos) finalRemarksPos = staffTop - 10;
                     else finalRemarksPos = finalRemarksPos - 10;
                     
                   	basicRenderer.drawMusicalLyrics2Original(canvas, lyricsStartX, stringY[stringY.length-1], finalRemarksPos, orientation, 
                   			gpMeasureBody.getLyricsForNonLyricTrack(), totalMeasureWidthRendered, numStrings, hasMarker, screenResolution, beatMultiplier);

        }
        
        // Only the last measure gets the end of staff; the restore then composites the layer saved
        // above.
        if (isLastMeasure) basicRenderer.drawEndofStaff(canvas, 0, getWidth(), staffTop, staffBottom, orientation, screenResolution);
	    canvas.restore();
    
   }

	private void executeCheckIfNoteIsDrum() {
		
	}

	private void executeNoteTremolo() {
		
	}
	
	private void executeNoteAccents() {
		
	}

	private void executeNoteArticulation() {
		
	}

	/**
	 * Returns the largest lowest-stem position among the group's beats, from the first to the last
	 * index inclusive, skipping indices past the end of the measure. It starts at 0, so positions
	 * 4, 6 and 5 give 6, while an empty or all-negative range, or any null input, gives 0.
	 */
	private float getLowestPosInGroup(GpBeatGroupVo thisBeatGroup) {
		float ret = 0;
		
		if (thisBeatGroup != null && gpMeasureBody != null && gpMeasureBody.getBeats() != null) {
			int beatSize = gpMeasureBody.getBeats().size();
			int first = thisBeatGroup.getFirstBeatIndex();
			int last = thisBeatGroup.getLastBeatIndex();

				for (int i = first; i < last + 1; i++) {
					if (beatSize > i) {
						float temp = gpMeasureBody.getBeats().get(i).getLowestNotePosStem();
						if (ret < temp) ret = temp;
					}
				}
		}
		
		return ret;
	}
	
	/**
	 * Draws the parts of spanning effects that touch one note. For each point it compares the
	 * measure, beat and string with the current note and picks a start, end or middle segment.
	 * Widths are the point's span width times 130 in tablet mode, or the base beat size otherwise,
	 * times beatMultiplier, plus bar offsets when the span crosses a measure. stringIndex and
	 * stringIndx carry the same value from onDraw. startX is a parameter, so changes to it stay
	 * local.
	 */
	public void renderSpanningEffects(int measureIndex, int beatIndex, int beatPos, ArrayList<GpSpanningPointVo> list, int stringIndex, Canvas canvas, int startX, 
			int beatWidth, int stringIndx, int[] stringY2, int orientation, int fretNumber, boolean hasTimeSig, boolean hasRepeat,
			boolean hasPrevRepeat, boolean hasNextTimeSig, boolean hasNextRepeat, int duration, boolean isNextNoteHasEffect, int numRepetitions,
			int altEnding, boolean isNextNoteTie, float stringOffset, float curNoteRealPos, boolean beatOrGroupFacingUp) {
		// The note's y, where an out-of-range index falls back to the last entry: real position 2
		// with stringOffset 3 reads stringY[5].
		int nsy = (int)(curNoteRealPos + stringOffset);
		int mNoteStringY = stringY[(nsy < stringY.length && nsy > -1 ? nsy : stringY.length-1)];
		
		int measureTimeSigOffset = Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
		int measureRepeatOffset = Constants.MEASURE_REPEAT_X_OFFSET;
		int beatPosStart = Constants.BEAT_POS_START;
		int beatPosEnd = Constants.BEAT_POS_END;
		int beatPosSec = Constants.BEAT_POS_SEC;
		
		// Every point is tested, so several effects can draw for one note and points that do not
		// match draw nothing.
		if ((list != null) && (list.size() > 0)) {
			for (int i = 0; i < list.size(); i++) {
				GpSpanningPointVo point = list.get(i);
				
				boolean sameMeasure = false;
				if (point.getMeasureStart() == point.getMeasureEnd()) sameMeasure = true;
				
				switch (point.getEffectsType()) {
				case 1: // hammer-on / pull-off
					// Extra width for an arc that crosses a bar: this measure's repeat and time
					// signature offsets plus the footer offset.
					int addHammerWidth = 0;
					
					if (hasRepeat && (sameMeasure == false)) addHammerWidth += measureRepeatOffset;
					if (hasTimeSig && (sameMeasure == false)) addHammerWidth += measureTimeSigOffset;
					if (sameMeasure == false) addHammerWidth += Constants.MEASURE_FOOTER_X_OFFSET; 
					
					if ((point.getMeasureStart() <= measureIndex) 
							&& (point.getMeasureEnd() >= measureIndex)
							 && point.getStringIndex() == stringIndex)
					{
						// At the arc's start, a one-beat span inside the measure uses this beat's
						// width, and any other span uses the scaled span width. A longer span
						// inside the same measure is shortened by the hammer end offset.
						if ((point.getMeasureStart() == measureIndex) 
								&& (point.getBeatStart() == beatIndex)
								) {
							float w;
							if ((point.getBeatEnd() - point.getBeatStart() == 1) && (sameMeasure) == true) {
								w = beatWidth;
							} else {
								w = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;           	               
							}
							
							if (sameMeasure == false) w += addHammerWidth;
							
							if ((sameMeasure) && (point.getBeatEnd() - point.getBeatStart() > 1))
								w = w - Constants.HAMMER_END_OFFSET;
							
							
							int yPos = mNoteStringY;
							int theColor = Color.BLACK;
							
		                    effectsRenderer.drawMusicalSpanHammers(canvas, startX, Math.round(w), yPos,
		                            theColor, true, false, beatPos, sameMeasure, orientation);
						} else if (((point.getMeasureEnd() == measureIndex) 
								&& (point.getBeatEnd() == beatIndex))) { 
							// if note w spanning end point
		
							float w = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
							// At the end beat only a cross-measure arc draws its closing piece; an
							// arc inside one measure draws only at its start.
							if (sameMeasure == false) w += addHammerWidth;
		
							int startY = mNoteStringY;
							
		                    int theColor = Color.BLACK;
		                    
		                    
		                    if (sameMeasure == false) effectsRenderer.drawMusicalSpanHammers(canvas, startX, Math.round(w), startY + 1, 
	                                theColor, false, true, beatPos, sameMeasure, orientation);
		
		
						}
						else if ((point.getMeasureStart() < measureIndex) 
								&& (point.getMeasureEnd() != measureIndex) && (beatPos == beatPosStart)
								 && (point.getBeatStart() < beatIndex) && (point.getBeatEnd() > beatIndex)) { 
			        		
						// Middle segment on the first beat of a measure that lies between the
						// start and end: wi sums the linkedBeats widths from the start beat to
						// this beat, and the arc is drawn that far to the left.
						float wi = 0; int theColor = Color.BLACK;
						
			        	for (int jk = 0; jk < linkedBeats.size(); jk++) {
		                	if ((jk >= point.getBeatStart()) && (jk  <= beatIndex)) {
		                		GpBeatVo b = linkedBeats.get(jk);
		                		wi += b.getBeatWidth();
		                	}
		                } 
						int startY = mNoteStringY;
						// The arc is raised by the measure distance, reduced by one when it is
						// over 1: measures 2 to 5 give diff 3, reduced to 2, so y moves 2 pixels
						// up.
						if ((measureIndex != point.getMeasureStart()) && (measureIndex != point.getMeasureEnd())) {
							int diff = point.getMeasureEnd() - point.getMeasureStart();
							if (diff > 1) diff--;
							startY = mNoteStringY - (1 * diff);
						}
						float startTostartMid = wi * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
						float w = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier; 
						if (sameMeasure == false) w += addHammerWidth;
						
						theColor = Color.BLACK;
			                
						effectsRenderer.drawMusicalSpanHammers(canvas, Math.round(startX - startTostartMid), Math.round(w), startY,
			                                theColor, false, false, beatPos, sameMeasure, orientation);
			        }
				}
				
					break;
				
				case 2: // tied notes
					
					// A tie that crosses a bar gets the same time signature, repeat and footer
					// additions as an arc.
					int add2tieWidth = 0;
					boolean tieSameMeasure = false;
					// Ties sit 20 pixels below the note's y.
					int musicalTieYOffset = 20;

					if ((point.getMeasureEnd() == point.getMeasureStart())) tieSameMeasure = true; 
					
					if (hasTimeSig && (tieSameMeasure == false)) add2tieWidth += measureTimeSigOffset;
					if (hasRepeat && (tieSameMeasure == false)) add2tieWidth += measureRepeatOffset;
					if (tieSameMeasure == false) add2tieWidth += Constants.MEASURE_FOOTER_X_OFFSET; 

					// A tie is skipped when the next note carries an effect.
					if (point.getEffectsType() == 2 && (isNextNoteHasEffect == false)) {
					// The start of a tie is drawn only when the note is on the first beat of its
					// measure (beatPos START) and also matches the point's start measure, beat and
					// string.
					if (((measureIndex == point.getMeasureStart()) 
									&& (beatIndex == point.getBeatStart()))
									&& (stringIndx == point.getStringIndex())
									&& (beatPos == beatPosStart)
									) {
							
							float w;
							
							w = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE)* beatMultiplier;           	               
							if (sameMeasure == false) {w += add2tieWidth;
								// A cross-measure tie start moves x 4 pixels left after measure 1,
								// or 6 right otherwise. The reverse step at the end of this branch
								// restores it, so the points tested later in the loop see the
								// unchanged x.
								if (measureIndex > 1) startX -= 4; else startX += 6;
							}
							
							// When the end beat is not first in its measure, the end counter
							// exceeds 1 and the start counter exceeds 2, the start arc is drawn.
							if (point.getTieBeatEndBeatsCtr() > 1 && (point.getTieBeatStartBeatsCtr() > 2) && (point.isEndBeatFirstInMeasure() == false)) {
								effectsRenderer.drawSpanTies2(canvas, startX - 1, Math.round(w), 
										mNoteStringY + musicalTieYOffset, Color.BLACK, true, false, beatPos, orientation, false, tieSameMeasure);

								if (altEnding > 0 && numRepetitions > 0) {
									 // With alternate endings and repetitions both present, an end
									 // piece is also drawn at view width + startX - w - repeat
									 // offset with width w + repeat offset, so it ends at view
									 // width + startX.
									 effectsRenderer.drawSpanTies2(canvas, Math.round(getWidth() + startX - w - measureRepeatOffset), Math.round(w + measureRepeatOffset), 
											mNoteStringY + musicalTieYOffset, Color.BLACK, false, true, beatPos, orientation, false, tieSameMeasure);
									 
								}
								
							} else 
								if (point.getTieBeatEndBeatsCtr() > 1 && (point.getTieBeatStartBeatsCtr() >= 1) 
										&& (point.isEndBeatFirstInMeasure() == false)
										&& (point.isStartTieLastBeatOnTrack()) == true) {
								// With a start counter of at least 1, the start arc is drawn only
								// when the point reports isStartTieLastBeatOnTrack.
								effectsRenderer.drawSpanTies2(canvas, startX, Math.round(w), 
										mNoteStringY + musicalTieYOffset, Color.BLACK, true, false, beatPos, orientation, false, tieSameMeasure);
								
							}
									
							if (sameMeasure == false) startX += (measureIndex > 1 ? 4 : -6);
						} else if (((measureIndex == point.getMeasureEnd()) 
									&& (beatIndex == point.getBeatEnd())) && (stringIndx == point.getStringIndex())) {
							// At the tie's end the same counter tests choose the closing arc. When
							// neither holds, a tie inside one measure still draws its end, and a
							// cross-measure tie draws nothing here.
							float w;
	
							w = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;           	                            	    
							if (tieSameMeasure == false) w += add2tieWidth;

							if (point.getTieBeatEndBeatsCtr() > 1 && (point.getTieBeatStartBeatsCtr() > 2) && (point.isEndBeatFirstInMeasure() == false)) {
								effectsRenderer.drawSpanTies2(canvas, startX, Math.round(w), 
									mNoteStringY + musicalTieYOffset, Color.BLACK, false, true, beatPos, orientation, false, tieSameMeasure);
									
							} else 
								if (point.getTieBeatEndBeatsCtr() > 1 && (point.getTieBeatStartBeatsCtr() >= 1) 
										&& (point.isEndBeatFirstInMeasure() == false) 
										&& (point.isStartTieLastBeatOnTrack()) == true) {
								effectsRenderer.drawSpanTies2(canvas, startX, Math.round(w), 
										mNoteStringY + musicalTieYOffset, Color.BLACK, false, true, beatPos, orientation, false, tieSameMeasure);
								
							} else { 
								if (tieSameMeasure)
								effectsRenderer.drawSpanTies2(canvas, startX, Math.round(w), 
									mNoteStringY + musicalTieYOffset, Color.BLACK, false, true, beatPos, orientation, false, tieSameMeasure);
							}
						}
					}
				
					break;
				
					
				case 3: // slides
					
					int addSlideWidth = 0;
					int offsetTie = 10;
					int slideType = point.getSlideType();
					// Start and end y come from the point's real positions, clamped like the note
					// y, then moved 10 pixels down.
					int sY = (int)(point.getRealStartPos() + stringOffset);
					int YCoordStart = stringY[(sY < stringY.length && sY > -1 ? sY : stringY.length-1)] + offsetTie;
					int eY = (int)(point.getRealEndPos() + stringOffset);
					int YCoordEnd = stringY[(eY < stringY.length && eY > -1 ? eY : stringY.length-1)] + offsetTie;
										
					
			    	// The slide applies while the beat lies within the point's beat range on the
			    	// same string; measure indices are not compared here.
			    	if ((point.getBeatStart() <= beatIndex) 
							&& (point.getBeatEnd() >= beatIndex) 
							&& point.getStringIndex() == stringIndex)

					{ 
			    		
			    		int dirP = 1;
			    		int dirN = 1;
			    		// Within one measure and before the end beat, direction comes from the
			    		// next beat's note on the same string. A higher next fret gives 2 for a
			    		// one-beat span and 1 for a longer one, and a lower next fret reverses
			    		// that; equal frets or no note keep 1. Fret 5 then 7 over one beat gives
			    		// 2.
			    		if ((point.getMeasureStart() == point.getMeasureEnd())
								&& (point.getBeatEnd() != beatIndex) && (point.getBeatStart() <=  beatIndex)) {
							
							int indexIn = beatIndex + 1;
							if (indexIn < linkedBeats.size()) {
								GpBeatVo b = linkedBeats.get(indexIn);
								
								for (GpNoteVo n2 : b.getNotes()) {
									if (stringIndex == n2.getStringIndex()) {
										if (fretNumber < n2.getFretNumber()) {
											if (point.getBeatEnd() - point.getBeatStart() > 1) dirN = 1;
											else dirN = 2;
											
											break;
										} else if (fretNumber > n2.getFretNumber()) {
											if (point.getBeatEnd() - point.getBeatStart() > 1) dirN = 2;
											else dirN = 1;
											
											break;
										} 
									}
								}
							}
							
							effectsRenderer.drawMusicalSlides(canvas, slideType, dirN, startX, 
							YCoordStart, YCoordEnd, beatWidth, mPaint, orientation, stringY2, 
							point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
							
						} else if (point.getMeasureStart() != point.getMeasureEnd()) {
				    		
							// Across measures, dirN compares with the next beat, where a higher
							// next fret gives 1 and a lower one 2. dirP compares with the previous
							// beat, where a lower previous fret gives 1 and a higher one 2.
							int indexN = beatIndex + 1;
							if (indexN < linkedBeats.size()) {
								GpBeatVo b = linkedBeats.get(indexN);
								
								for (GpNoteVo n2 : b.getNotes()) {
									if (stringIndex == n2.getStringIndex()) {
										if (fretNumber < n2.getFretNumber()) {
											dirN = 1;
											
											break;
										} else if (fretNumber > n2.getFretNumber()) {
											dirN = 2;
											
											break;
										} 
									}
								}
							}
				    		
							int indexP = beatIndex - 1;
							if (indexP < linkedBeats.size() && indexP > -1) {
								GpBeatVo b = linkedBeats.get(indexP);
								
								for (GpNoteVo n2 : b.getNotes()) {
									if (stringIndex == n2.getStringIndex()) {
										if (n2.getFretNumber() < fretNumber) {
											dirP = 1;
											
											break;
										} else if (n2.getFretNumber() > fretNumber) {
											dirP = 2;
											
											break;
										} 
									}
								}
							}
							
							
							
							// On the first beat of a measure the slide is drawn forward from its
							// start beat.
							if (beatPos == beatPosStart) {
								if ((beatIndex == point.getBeatStart())) {
									
									effectsRenderer.drawMusicalSlides(canvas, slideType, dirN, startX, 
										YCoordStart, YCoordEnd, beatWidth, mPaint, orientation, stringY2, 
										point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
								} else if ((point.getBeatEnd() == beatIndex)) {
									
									// At its end beat the slide is drawn back into the previous
									// measure, starting at startX - 2 * beatWidth - 3 minus the
									// offsets, 6 pixels higher and 10 pixels wider. With beatWidth
									// 30 and no offsets it starts 63 pixels left of startX and is
									// 75 wide.
									if (hasPrevRepeat) addSlideWidth += measureRepeatOffset;
									if (hasTimeSig) addSlideWidth += measureTimeSigOffset;
									if (hasRepeat) addSlideWidth += measureRepeatOffset;
									
									effectsRenderer.drawMusicalSlides(canvas, slideType, dirP, startX-(beatWidth*2) - 3 - addSlideWidth, 
											YCoordStart-6, YCoordEnd - 6, (beatWidth*2)+5+addSlideWidth + 10, mPaint, orientation, stringY2, 
											point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);

								} else if ((point.getBeatStart() < beatIndex) && (beatIndex < point.getBeatEnd())) {

									if (hasPrevRepeat) addSlideWidth += measureRepeatOffset;
									if (hasTimeSig) addSlideWidth += measureTimeSigOffset;
									if (hasRepeat) addSlideWidth += measureRepeatOffset;

									// A beat strictly inside the range on the first beat of a
									// measure draws the backward segment and then forward segments
									// toward the next beat.
									effectsRenderer.drawMusicalSlides(canvas, slideType, dirP, startX-(beatWidth*2) - 3 - addSlideWidth, 
											YCoordStart, YCoordEnd, (beatWidth*2)+5+addSlideWidth, mPaint, orientation, stringY2, 
											point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);

									effectsRenderer.drawMusicalSlides(canvas, slideType, dirN, startX, YCoordStart, YCoordEnd, beatWidth, 
											mPaint, orientation, stringY2, point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);

									effectsRenderer.drawMusicalSlides(canvas, slideType, dirN, startX, YCoordStart, YCoordEnd, beatWidth, 
											mPaint, orientation, stringY2, point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);

								}
							
							} else if (beatPos == beatPosEnd) {
								// On the last beat of a measure, the next measure's repeat and
								// time signature and this measure's repeat add to the width. x is
								// startX - 2 minus the offsets, plus 40 when the next measure has
								// a time signature and plus 5 otherwise, and y moves a few pixels
								// depending on direction.
								if ((beatIndex == point.getBeatStart())) {
									if (hasNextRepeat) addSlideWidth += measureRepeatOffset;
									if (hasNextTimeSig) addSlideWidth += measureTimeSigOffset;
									if (hasRepeat) addSlideWidth += measureRepeatOffset;

									if (dirN == 1) {
										if (hasNextTimeSig)
											effectsRenderer.drawMusicalSlides(canvas, slideType, dirN, startX -2 - addSlideWidth + 40, YCoordStart + 3, YCoordEnd + 3, (beatWidth*2)+5+addSlideWidth, mPaint, orientation, stringY2, 
													point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
										else 
											effectsRenderer.drawMusicalSlides(canvas, slideType, dirN, startX -2 - addSlideWidth + 5, YCoordStart - 2, YCoordEnd - 2, (beatWidth*2)+5+addSlideWidth, mPaint, orientation, stringY2, 
													point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
									} else if (dirN == 2) {
										if (hasNextTimeSig)
											effectsRenderer.drawMusicalSlides(canvas, slideType, dirN, startX -2 - addSlideWidth + 40, YCoordStart - 3, YCoordEnd - 3, (beatWidth*2)+5+addSlideWidth, mPaint, orientation, stringY2, 
													point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
										else
											effectsRenderer.drawMusicalSlides(canvas, slideType, dirN, startX -2 - addSlideWidth + 5, YCoordStart - 1, YCoordEnd -1, (beatWidth*2)+5+addSlideWidth, mPaint, orientation, stringY2, 
												point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
										
									}
								} else if ((point.getBeatStart() < beatIndex) && (beatIndex < point.getBeatEnd())) {
									
									if (hasNextRepeat) addSlideWidth += measureRepeatOffset;
									if (hasNextTimeSig) addSlideWidth += measureTimeSigOffset;
									if (hasRepeat) addSlideWidth += measureRepeatOffset;

									
									if (dirN == 1) 
										effectsRenderer.drawMusicalSlides(canvas, slideType, dirN, startX - 2 - addSlideWidth + 5, YCoordStart + 2, YCoordEnd + 2, (beatWidth*2) + 5 + addSlideWidth, mPaint, orientation, stringY2, 
												point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
									else if (dirN == 2)
										effectsRenderer.drawMusicalSlides(canvas, slideType, dirN, startX - 2 - addSlideWidth + 5, YCoordStart - 1, YCoordEnd - 1, (beatWidth*2) + 5 + addSlideWidth, mPaint, orientation, stringY2, 
												point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
									
								}
							} else {
								
								// Other beat positions draw only the forward segment, at the start
								// beat or inside the range.
								if ((beatIndex == point.getBeatStart())) {
									
									effectsRenderer.drawMusicalSlides(canvas, slideType, dirN, startX, 
										YCoordStart, YCoordEnd, beatWidth, mPaint, orientation, stringY2, 
										point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
								} else if ((point.getBeatStart() < beatIndex) && (beatIndex < point.getBeatEnd())) {
							
									effectsRenderer.drawMusicalSlides(canvas, slideType, dirN, startX, 
											YCoordStart, YCoordEnd, beatWidth, mPaint, orientation, stringY2, 
											point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);

								}
							}
			    		}
			    	}
					
					
					break;
				case 4: // legatos
					
					
					int middleCoord = numStrings/2;
					int addLegatoWidth = 0;
					if (hasTimeSig) addLegatoWidth += measureTimeSigOffset;
					if (hasRepeat) addLegatoWidth += measureRepeatOffset;

					// Legatos use the slide placement with the point's slide code, a 20 pixel
					// offset and positions 25 pixels below the start and end notes.
					int slideType2 = point.getSlideType();
					offsetTie = 20;
					sY = (int)(point.getRealStartPos() + stringOffset);
					YCoordStart = stringY[(sY < stringY.length && sY > -1 ? sY : stringY.length-1)] + 25;
					eY = (int)(point.getRealEndPos() + stringOffset);
					YCoordEnd = stringY[(eY < stringY.length && eY > -1 ? eY : stringY.length-1)] + 25;
					
					// When the start beat has notes, both ends are instead placed musicalStem
					// pixels above the staffTop position: 30, or 40 on a phone.
					if (point.getStartBeatNoteCount() != 0) {
					
					sY = (int)(0 + stringOffset);
					YCoordStart = stringY[(sY < stringY.length && sY > -1 ? sY : stringY.length-1)];
					eY = (int)(0 + stringOffset);
					YCoordEnd = stringY[(eY < stringY.length && eY > -1 ? eY : stringY.length-1)];
					
					// This assigns the field, so the value stays for later draws; a phone view
					// already holds 40 from the constructor.
					if (isMusicalOnPhone && (orientation == 2)) musicalStem = 40;
					YCoordStart -= musicalStem;
					YCoordEnd -= musicalStem;
					}
					
					// Same range test and direction rules as the slide case.
					if ((point.getBeatStart() <= beatIndex) 
							&& (point.getBeatEnd() >= beatIndex) 
							&& point.getStringIndex() == stringIndex)

					{ 
			    		
			    		int dirP = 1;
			    		int dirN = 1;
			    		if ((point.getMeasureStart() == point.getMeasureEnd())
								&& (point.getBeatEnd() != beatIndex) && (point.getBeatStart() <=  beatIndex)) {

							int indexIn = beatIndex + 1;
							if (indexIn < linkedBeats.size()) {
								GpBeatVo b = linkedBeats.get(indexIn);
								
								for (GpNoteVo n2 : b.getNotes()) {
									if (stringIndex == n2.getStringIndex()) {
										if (fretNumber < n2.getFretNumber()) {
											if (point.getBeatEnd() - point.getBeatStart() > 1) dirN = 1;
											else dirN = 2;
											
											break;
										} else if (fretNumber > n2.getFretNumber()) {
											if (point.getBeatEnd() - point.getBeatStart() > 1) dirN = 2;
											else dirN = 1;
											
											break;
										} 
									}
								}
							}
							
							// Each drawing branch logs the span bounds and the beat index under
							// the LEGATO tag with its own number, so a drawn arc can be matched to
							// its branch.
							Log.i("LEGATO", "1 MS" + point.getMeasureStart() + " ME " + point.getMeasureEnd()
									+  " bs " + point.getBeatStart() + " BE " + point.getBeatEnd() + " Bi " + beatIndex);

							effectsRenderer.drawMusicalSlides(canvas, slideType2, dirN, startX, 
							YCoordStart + offsetTie, YCoordEnd + offsetTie, beatWidth, mPaint, orientation, stringY2, 
							point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
							
						} else if (point.getMeasureStart() != point.getMeasureEnd()) {
							
							int indexN = beatIndex + 1;
							if (indexN < linkedBeats.size()) {
								GpBeatVo b = linkedBeats.get(indexN);
								
								for (GpNoteVo n2 : b.getNotes()) {
									if (stringIndex == n2.getStringIndex()) {
										if (fretNumber < n2.getFretNumber()) {
											dirN = 1;
											
											break;
										} else if (fretNumber > n2.getFretNumber()) {
											dirN = 2;
											
											break;
										} 
									}
								}
							}
				    		
							int indexP = beatIndex - 1;
							if (indexP < linkedBeats.size() && indexP > -1) {
								GpBeatVo b = linkedBeats.get(indexP);
								
								for (GpNoteVo n2 : b.getNotes()) {
									if (stringIndex == n2.getStringIndex()) {
										if (n2.getFretNumber() < fretNumber) {
											dirP = 1;
											
											break;
										} else if (n2.getFretNumber() > fretNumber) {
											dirP = 2;
											
											break;
										} 
									}
								}
							}
							
							if (beatPos == beatPosStart) {
								if ((beatIndex == point.getBeatStart())) {
									Log.i("LEGATO", "2 MS" + point.getMeasureStart() + " ME " + point.getMeasureEnd()
											+  " bs " + point.getBeatStart() + " BE " + point.getBeatEnd() + " Bi " + beatIndex);
									
									effectsRenderer.drawMusicalSlides(canvas, slideType2, dirN, startX, 
										YCoordStart + offsetTie, YCoordEnd + offsetTie, beatWidth, mPaint, orientation, stringY2, 
										point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
								} else if ((point.getBeatEnd() == beatIndex)) {
									// The end-beat segment starts its extra width from 0 before
									// adding the offsets.
									addLegatoWidth = 0;
									
									if (hasPrevRepeat) addLegatoWidth += measureRepeatOffset;
									if (hasTimeSig) addLegatoWidth += measureTimeSigOffset;
									if (hasRepeat) addLegatoWidth += measureRepeatOffset;
									
									Log.i("LEGATO", "3 MS" + point.getMeasureStart() + " ME " + point.getMeasureEnd()
											+  " bs " + point.getBeatStart() + " BE " + point.getBeatEnd() + " Bi " + beatIndex);

									effectsRenderer.drawMusicalSlides(canvas, slideType2, dirP, startX-(beatWidth*2) - 3 - addLegatoWidth, 
											YCoordStart + offsetTie - 6, YCoordEnd + offsetTie - 6, (beatWidth*2)+5+addLegatoWidth + 10, mPaint, orientation, stringY2, 
											point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);

								} else if ((point.getBeatStart() < beatIndex) && (beatIndex < point.getBeatEnd())) {

									if (hasPrevRepeat) addLegatoWidth += measureRepeatOffset;
									if (hasTimeSig) addLegatoWidth += measureTimeSigOffset;
									if (hasRepeat) addLegatoWidth += measureRepeatOffset;
									
									Log.i("LEGATO", "4*** MS" + point.getMeasureStart() + " ME " + point.getMeasureEnd()
											+  " bs " + point.getBeatStart() + " BE " + point.getBeatEnd() + " Bi " + beatIndex);

									effectsRenderer.drawMusicalSlides(canvas, slideType2, dirP, startX-(beatWidth*2) - 3 - addLegatoWidth, 
											YCoordStart + offsetTie, YCoordEnd + offsetTie, (beatWidth*2)+5+addLegatoWidth, mPaint, orientation, stringY2, 
											point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);

									effectsRenderer.drawMusicalSlides(canvas, slideType2, dirN, startX, 
											YCoordStart + offsetTie, YCoordEnd + offsetTie, beatWidth, mPaint, orientation, stringY2, 
											point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);

									effectsRenderer.drawMusicalSlides(canvas, slideType2, dirN, startX, 
											YCoordStart + offsetTie, YCoordEnd + offsetTie, beatWidth, mPaint, orientation, stringY2, 
											point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);

								}
							} else if (beatPos == beatPosEnd) {
								if ((beatIndex == point.getBeatStart())) {
									if (hasNextRepeat) addLegatoWidth += measureRepeatOffset;
									if (hasNextTimeSig) addLegatoWidth += measureTimeSigOffset;
									if (hasRepeat) addLegatoWidth += measureRepeatOffset;

									if (dirN == 1) {
										if (hasNextTimeSig) {
									   		Log.i("LEGATO", "5 MS" + point.getMeasureStart() + " ME " + point.getMeasureEnd()
						   							+  " bs " + point.getBeatStart() + " BE " + point.getBeatEnd() + " Bi " + beatIndex
						   							+ " SLIDE_SHIFT_UP timesig");

											effectsRenderer.drawMusicalSlides(canvas, slideType2, dirN, startX - 2 - addLegatoWidth + 40, YCoordStart +offsetTie + 3, YCoordEnd + offsetTie + 3, (beatWidth*2)+5+addLegatoWidth, mPaint, orientation, stringY2, 
													point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
										} else { 
									   		Log.i("LEGATO", "6 MS" + point.getMeasureStart() + " ME " + point.getMeasureEnd()
						   							+  " bs " + point.getBeatStart() + " BE " + point.getBeatEnd() + " Bi " + beatIndex
						   							+ " SLIDE_SHIFT_UP !timesig");
											effectsRenderer.drawMusicalSlides(canvas, slideType2, dirN, startX - 2 - addLegatoWidth + 5, YCoordStart +offsetTie - 2, YCoordEnd + offsetTie - 2, (beatWidth*2)+5+addLegatoWidth, mPaint, orientation, stringY2, 
													point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
										}
									} else if (dirN == 2) {
										if (hasNextTimeSig) {
									   		Log.i("LEGATO", "7 MS" + point.getMeasureStart() + " ME " + point.getMeasureEnd()
						   							+  " bs " + point.getBeatStart() + " BE " + point.getBeatEnd() + " Bi " + beatIndex
						   							+ " SLIDE_SHIFT_DOWN timesig");
											effectsRenderer.drawMusicalSlides(canvas, slideType2, dirN, startX - 2 - addLegatoWidth + 40, YCoordStart +offsetTie - 3, YCoordEnd + offsetTie - 3, (beatWidth*2)+5+addLegatoWidth, mPaint, orientation, stringY2, 
													point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
										}
										else {
									   		Log.i("LEGATO", "8 MS" + point.getMeasureStart() + " ME " + point.getMeasureEnd()
						   							+  " bs " + point.getBeatStart() + " BE " + point.getBeatEnd() + " Bi " + beatIndex
						   							+ " SLIDE_SHIRT_DOWN !timesig");

											effectsRenderer.drawMusicalSlides(canvas, slideType2, dirN, startX -2 - addLegatoWidth + 5, YCoordStart +offsetTie - 1, YCoordEnd + offsetTie -1, (beatWidth*2)+5+addLegatoWidth, mPaint, orientation, stringY2, 
												point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
										}
										
									}
								} else if ((point.getBeatStart() < beatIndex) && (beatIndex < point.getBeatEnd())) {
									
									if (hasNextRepeat) addLegatoWidth += measureRepeatOffset;
									if (hasNextTimeSig) addLegatoWidth += measureTimeSigOffset;
									if (hasRepeat) addLegatoWidth += measureRepeatOffset;

									if (dirN == 1) {
										Log.i("LEGATO", "9 MS" + point.getMeasureStart() + " ME " + point.getMeasureEnd()
					   							+  " bs " + point.getBeatStart() + " BE " + point.getBeatEnd() + " Bi " + beatIndex
					   							+ " SLIDE_SHIFT_UP ");

										effectsRenderer.drawMusicalSlides(canvas, slideType2, dirN, startX - 2 - addLegatoWidth + 5, YCoordStart +offsetTie + 2, YCoordEnd + offsetTie + 2, (beatWidth*2) + 5 + addLegatoWidth, mPaint, orientation, stringY2, 
												point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
									} else if (dirN == 2) {
										Log.i("LEGATO", "10 MS" + point.getMeasureStart() + " ME " + point.getMeasureEnd()
					   							+  " bs " + point.getBeatStart() + " BE " + point.getBeatEnd() + " Bi " + beatIndex
					   							+ " SLIDE_SHIFT_DOWN ");

										effectsRenderer.drawMusicalSlides(canvas, slideType2, dirN, startX - 2 - addLegatoWidth + 5, YCoordStart +offsetTie - 1, YCoordEnd + offsetTie - 1, (beatWidth*2) + 5 + addLegatoWidth, mPaint, orientation, stringY2, 
												point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
									}
									
								}
							} else {
								
								if ((beatIndex == point.getBeatStart())) {
									Log.i("LEGATO", "11 MS" + point.getMeasureStart() + " ME " + point.getMeasureEnd()
	   							+  " bs " + point.getBeatStart() + " BE " + point.getBeatEnd() + " Bi " + beatIndex);

									effectsRenderer.drawMusicalSlides(canvas, slideType2, dirN, startX, 
										YCoordStart + offsetTie, YCoordEnd + offsetTie, beatWidth, mPaint, orientation, stringY2, 
										point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
								} else if ((point.getBeatStart() < beatIndex) && (beatIndex < point.getBeatEnd())) {
							    	Log.i("LEGATO", "12 MS" + point.getMeasureStart() + " ME " + point.getMeasureEnd()
		    							+  " bs " + point.getBeatStart() + " BE " + point.getBeatEnd() + " Bi " + beatIndex);

							    	effectsRenderer.drawMusicalSlides(canvas, slideType2, dirN, startX, 
											YCoordStart + offsetTie, YCoordEnd + offsetTie, beatWidth, mPaint, orientation, stringY2, 
											point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
								}
							}
			    		}
			    	}
					
					// A second pass draws legato arcs like the hammer case, but at YCoordStart,
					// with the extra width recomputed from zero for spans that cross a bar.
					addLegatoWidth = 0;
				
					
					if (sameMeasure == false) addLegatoWidth += Constants.MEASURE_FOOTER_X_OFFSET;
					if (hasRepeat && (sameMeasure == false)) addLegatoWidth += measureRepeatOffset;
					if (hasTimeSig && (sameMeasure == false)) addLegatoWidth += measureTimeSigOffset;
					if ((point.getMeasureStart() <= measureIndex) 
							&& (point.getMeasureEnd() >= measureIndex)
							 && point.getStringIndex() == stringIndex)
					{
						if ((point.getMeasureStart() == measureIndex) 
								&& (point.getBeatStart() == beatIndex)
								) {
							float w;
							if ((point.getBeatEnd() - point.getBeatStart() == 1) && (sameMeasure) == true) {
								w = beatWidth;
							} else {
								w = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;           	               
							}
							
							if (sameMeasure == false) w += addLegatoWidth;
							
							if ((sameMeasure) && (point.getBeatEnd() - point.getBeatStart() > 1))
								w = w - Constants.HAMMER_END_OFFSET;
							
							
							int yPos = YCoordStart;
							int theColor = Color.BLACK;
							
		                    effectsRenderer.drawMusicalSpanHammers(canvas, startX, Math.round(w), yPos,
		                            theColor, true, false, beatPos, sameMeasure, orientation);
						} else if (((point.getMeasureEnd() == measureIndex) 
								&& (point.getBeatEnd() == beatIndex))) { 
							// if note w spanning end point
		
							float w = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
							if (sameMeasure == false) w += addLegatoWidth;
		
							int startY = YCoordStart;
							
		                    int theColor = Color.BLACK;
		                    
		                    
		                    if (sameMeasure == false)
		                    	effectsRenderer.drawMusicalSpanHammers(canvas, startX, Math.round(w), startY, 
	                                theColor, false, true, beatPos, sameMeasure, orientation);
		
		
						}
						else if ((point.getMeasureStart() < measureIndex) 
								&& (point.getMeasureEnd() != measureIndex) && (beatPos == beatPosStart)
								 && (point.getBeatStart() < beatIndex) && (point.getBeatEnd() > beatIndex)) { 
			        		
						float wi = 0; int theColor = Color.BLACK;
						
			        	for (int jk = 0; jk < linkedBeats.size(); jk++) {
		                	if ((jk >= point.getBeatStart()) && (jk  <= beatIndex)) {
		                		GpBeatVo b = linkedBeats.get(jk);
		                		wi += b.getBeatWidth();
		                	}
		                } 
						int startY = YCoordStart;
						if ((measureIndex != point.getMeasureStart()) && (measureIndex != point.getMeasureEnd())) {
							int diff = point.getMeasureEnd() - point.getMeasureStart();
							if (diff > 1) diff--;
							// Raised by the measure distance in the same way as in the hammer
							// case.
							startY = YCoordStart - (1 * diff);
						}
						float startTostartMid = wi * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
						float w = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier; 
						if (sameMeasure == false) w += addLegatoWidth;
						
						theColor = Color.BLACK;
			                
						effectsRenderer.drawMusicalSpanHammers(canvas, Math.round(startX - startTostartMid), Math.round(w), startY,
			                                theColor, false, false, beatPos, sameMeasure, orientation);
			        }
				}
				break;
				// Other effect types draw nothing.
				default:
					break;		
							
				
				}
				
			} // for
		}	// if
	}

	
    
}
