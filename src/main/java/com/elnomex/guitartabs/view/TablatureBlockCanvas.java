/*
 * Renders a block of tablature measures into a Canvas backed by a caller-supplied bitmap, laying
 * the measures out left to right. drawCanvas first records the zero-based indexes of the block's
 * first and last measures. It then draws each measure's strings, label, time signature, repeats
 * and lyrics, and walks its beats with an x cursor that grows by each scaled beat width. For every
 * note it draws stroke effects, spanning effects, the fret number and per-note harmonics, bends
 * and slides. renderSpanningEffects scans the track's spanning-effect points for each note and
 * draws the piece of each effect that falls on that beat, and uses isMeasureInsideTheBlock against
 * the recorded indexes. All drawing goes through the BasicRenderer and EffectsRenderer instances
 * and the measure paint, whose text size drawCanvas changes for each measure.
 */
package com.elnomex.guitartabs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elnomex.guitartabs.renderer.BasicRenderer;
import com.elnomex.guitartabs.renderer.EffectsRenderer;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GpBeatEffectsDataVo;
import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpBendVo;
import com.elnomex.guitartabs.vo.GpDurationVo;
import com.elnomex.guitartabs.vo.GpMeasureHeaderVo;
import com.elnomex.guitartabs.vo.GpMeasureTrackPairVo;
import com.elnomex.guitartabs.vo.GpNoteEffectsDataVo;
import com.elnomex.guitartabs.vo.GpNoteVo;
import com.elnomex.guitartabs.vo.GpSpanningPointVo;

import java.util.ArrayList;
import java.util.LinkedList;

/*
 * Class extends the Canvas class and added methods related to the 
 * rendering the data to the block 
 * 
 *
 */
public class TablatureBlockCanvas extends Canvas{
	/**
	 * Set to true in the constructor and assigned nowhere else in this class. It picks the beat
	 * scale of 130 instead of Constants.WHOLE_BEAT_SIZE, the 16f text size, and which lyric and
	 * time-signature calls drawCanvas makes.
	 */
	private boolean isTabletMode;
	/**
	 * Zero-based index of the block's first measure, taken as display number minus one in
	 * drawCanvas. It stays -1 until a measure flagged first-on-block is drawn, and it keeps its
	 * old value across calls when no flagged measure is passed.
	 */
	private int firstMeasureOnBlockIndex = -1;
	/**
	 * Zero-based index of the block's last measure, set the same way. Together with the first
	 * index it bounds the inclusive range that isMeasureInsideTheBlock tests.
	 */
	private int lastMeasureOnBlockIndex = -1;

	/**
	 * Obtained through getInstance in the constructor and switched to tablet mode there. It draws
	 * the strings, labels, time signatures, notes, rests, durations, chords, remarks and lyrics.
	 */
	private BasicRenderer basicRenderer = null;
	/**
	 * Also obtained through getInstance and switched to tablet mode. It draws repeats, alternate
	 * endings, strokes, harmonics, bends, slides and every spanning effect.
	 */
	private EffectsRenderer effectsRenderer = null;
	/**
	 * Measure paint taken from the basic renderer's drawables. drawCanvas resets its text size for
	 * each measure, and the same object is handed to the rest, duration, slide, let-ring and
	 * palm-mute calls.
	 */
	private Paint mPaint = null;
	/**
	 * Kept for the renderer calls that take a Context: time signatures, rests and vibratos.
	 */
	private Context context = null;
	
	/**
	 * Constructor
	 * 
	 * @param context - Context
	 * @param bitmap - Bitmap to use
	 */
	public TablatureBlockCanvas (Context context, Bitmap bitmap) {
		// Canvas(Bitmap) makes every draw call on this object write into the given bitmap, and
		// Android requires that bitmap to be mutable.
		super(bitmap);
		
		// The renderers are put into tablet mode together with this flag, so their layout matches
		// the 130-unit beat scale used in this class.
		isTabletMode = true;
		basicRenderer = BasicRenderer.getInstance();
		basicRenderer.setTabletMode(true);
		effectsRenderer = EffectsRenderer.getInstance();
		effectsRenderer.setTabletMode(true);
		// This line needs basicRenderer, so it must stay after the getInstance call above. The
		// paint is only fetched here, and every later size change is made on this same object.
		mPaint = basicRenderer.getBasicDrawables().getMeasurePaint();
		
		// The context is stored only for the renderer calls that need it. No drawing happens in
		// the constructor.
		this.context = context;
	}
	

	/**
	 * Draw the canvas
	 * 
	 * @param trackRenderingData - Tablature track rendering data
	 * @param tablatureData - Measures
	 */
	public void drawCanvas(TrackRenderingData trackRenderingData, ArrayList<TablatureData> tablatureData){
		// Measures are drawn side by side, and each starts where the previous one ended.
		// trackerStartXCoord begins at 0 and grows by each measure's width, so widths 300 and 250
		// put the measures at x 0 and 300, with the next at 550. Inside a measure,
		// innerStartXCoord is the beat cursor. It starts MEASURE_BEAT_START_X_COORD past the
		// measure start, is pushed right by the label, key, time-signature and repeat offsets, and
		// then by each beat's scaled width.
		int trackerStartXCoord = 0;	

		// Indent added to the measure start for the lyrics drawn after the beat loop in tablet
		// layout. For example, a measure at x 300 starts those lyrics at 320.
		int filledXOffset = 20;
		boolean isTabMode;
		
		// isTabMode gates the tablature-only parts: markers, measure numbers, rests, durations,
		// slides, remarks and alternate endings. It is also passed to renderSpanningEffects. With
		// isTabletMode set as in the constructor, isTabMode is false exactly when the musical
		// score is on.
		boolean isMucisicalScoreON = trackRenderingData.isMusicalScoreOn();
		if((isTabletMode && !isTabletMode) || 
	  		 (isTabletMode && isMucisicalScoreON)){ //either smartphone or in musical score mode 
			isTabMode = false;
		}else{
			isTabMode = true;
		}
		
		// The orientation is passed to every renderer as trackType. In this method, 1 and 2 select
		// the text size, and 2 also suppresses measure markers and beat remarks.
		int trackType = trackRenderingData.getOrientation();
		// numStrings indexes the bottom entry of the string positions for durations. It also
		// decides which strings count as the lower half in legato arcs.
		int numStrings = trackRenderingData.getTablatureNumStrings();
		int resolution = trackRenderingData.getScreenResolution();
		
		// Lyric tracks draw a syllable per beat inside the beat loop. Other tracks draw their
		// measure's lyric text once per measure instead.
		boolean isLyricTrack = trackRenderingData.isLyricTrack();
		// The effect points and the linked beat list cover the whole track and are scanned again
		// for every note. Inside renderSpanningEffects, beat indexes are used directly as
		// positions in linkedBeats.
		ArrayList<GpSpanningPointVo> effectsPoints = trackRenderingData.getEffectsPoints();
		
		LinkedList<GpBeatVo> linkedBeats = trackRenderingData.getLinkedBeats();

		// This first pass must finish before any spanning effect is drawn, because
		// isMeasureInsideTheBlock reads the two indexes it sets. Display numbers start at 1, so
		// display number 5 is stored as index 4. If several measures carry the same flag, the
		// later one wins.
		for(TablatureData data : tablatureData){
			if(data.isFirstOnBlock()){
				firstMeasureOnBlockIndex = data.getGpMeasureHeader().getDisplayNumber() - 1;
			}
			if(data.isLastOnBlock()){
				lastMeasureOnBlockIndex = data.getGpMeasureHeader().getDisplayNumber() - 1;
			}
		}
		
		// Holds the x at which the non-tablet lyric call starts this measure's text.
		int lyricsXStart = 0;
		for(TablatureData data : tablatureData){			
			int startXCoord = 0;
			
			// Computed before trackerStartXCoord advances at the end of the measure, so it belongs
			// to this measure.
			int filledLyricsXStart = trackerStartXCoord + filledXOffset;
		
			startXCoord = trackerStartXCoord;  	//Start from where it currently is
		
			lyricsXStart = trackerStartXCoord; //Lyrics needs to start from beginning for the measure
			
			//Get measure data
			GpMeasureHeaderVo gpMeasureHeader = data.getGpMeasureHeader();
			// The body supplies both the beat list and the measure's lyric text for non-lyric
			// tracks.
			GpMeasureTrackPairVo gpMeasureBody = data.getGpMeasureBody();
			
			//Get beats
			ArrayList<GpBeatVo> beats = gpMeasureBody.getBeats();
				
			// For example, a measure at x 300 places its first beat at 300 plus
			// MEASURE_BEAT_START_X_COORD before any header offsets are added.
			int innerStartXCoord = startXCoord + Constants.MEASURE_BEAT_START_X_COORD;
			// The alternate-ending bracket starts here. It is not moved by the label, key,
			// time-signature or repeat offsets that move innerStartXCoord.
			int altEndStartCoord = startXCoord + Constants.MEASURE_BEAT_START_ALT_END_X_COORD;
			// Sum of this measure's scaled beat widths without the header offsets. It is used as
			// the lyric width in tablet layout once the loop ends.
			int trackerInnerStartXCoord = 0;
			
			// The measure width positions the repeat end and the end-of-tab line and bounds the
			// alternate-ending bracket. It also moves trackerStartXCoord to the next measure.
			int measureWidth = data.getWidth();
			int[] stringsYPosition = null;
			
			if(isTabletMode){
				drawColor(0);//Transparent
			}else{
				drawColor(Color.WHITE);
			}

			//Render strings
			stringsYPosition = basicRenderer.drawStrings(
							 this, 
							 measureWidth, 
							 stringsYPosition, 
							 trackType, 
							 numStrings, 
							 gpMeasureHeader.isHasDoubleBar(), 
							 resolution,
							 data.isDrawEndBlockLines(),
							 0,
							 0,
							 startXCoord);  	
			
			// drawStrings above receives a null array and returns one y per string, indexed by
			// string index for notes, bends, harmonics and slides. The last entry is the bottom
			// string's y, which anchors the time signature, the repeat signs and the end-of-tab
			// line.
			int stringYPos = stringsYPosition[stringsYPosition.length - 1];
			
			boolean isFirstMeasureNumber = false;
			
			// Only display number 1 gets the tab label, the key-signature offset and the repeat
			// start placed after the label.
			if(gpMeasureHeader.getDisplayNumber() == 1){
				isFirstMeasureNumber = true;
			}
			String marker = null;
			boolean hasMarker = false;
			// A marker is drawn only in tab mode and not for trackType 2, and only if text is left
			// after trimming, so a marker made of spaces draws nothing. hasMarker is also passed
			// to the lyric calls.
			if(isTabMode){
				marker = gpMeasureHeader.getMarker();
				if(marker != null && trackType != 2){
					marker = marker.trim();
					if(marker.length() > 0) {
						hasMarker = true;
					}
				}
			}
			
			if(hasMarker){
				basicRenderer.drawRemarks(this, innerStartXCoord, marker, trackType, resolution);
			}
			
			if(isFirstMeasureNumber){
				//Draw tab label before the first bar line
				basicRenderer.drawTabLabel(this, stringsYPosition, trackType, resolution, 0);	
				
				// The label takes MEASURE_TAB_LABEL_WIDTH ahead of the beats, so the beat cursor
				// moves past it.
				innerStartXCoord = innerStartXCoord + Constants.MEASURE_TAB_LABEL_WIDTH;
			}	
			
			if(isTabletMode && isFirstMeasureNumber){ //only in tablet mode and only if it is first measure
				// This offset is added in tablet layout only, and only on the first measure, after
				// the label width.
				innerStartXCoord = innerStartXCoord +  Constants.MEASURE_KEY_SIGNATURE_X_OFFSET;
			}
			
			boolean hasTimeSignature = false;
			int numerator = gpMeasureHeader.getNumerator();
			int denominator = gpMeasureHeader.getDenominator();
			
			//Render time signatures
			if(numerator != 0 && denominator != 0){
				// A measure counts as having a time signature only when both parts are non-zero.
				// hasTimeSignature later widens multi-measure spanning effects by
				// MEASURE_TIME_SIGNATURE_X_OFFSET.
				hasTimeSignature = true;
				
				// The cursor moves by this offset whenever both parts are non-zero. That includes
				// the tablet-with-score combination, in which neither draw call below runs.
				innerStartXCoord = innerStartXCoord +  Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
	
				//Tablet mode without musical score
				if(isTabletMode && !isMucisicalScoreON){
					// In tablet layout without the score, the signature is drawn at a 16f size,
					// anchored on the bottom string's y and the measure start.
					basicRenderer.drawMusicalTimeSignatures(context,
															this,
															numerator, //signature numerator
															denominator, //signature denominator
															stringYPos,
															trackType,
															isFirstMeasureNumber,
															gpMeasureHeader.isRepeatStart(),
															resolution,
															16f,
															0,
															false,
													   		startXCoord);
				}else if(!isTabletMode){ //Not in tablet mode (i.e. on smartphones)
					basicRenderer.drawTimeSignatures(context, 
													 this, 
													 numerator, //signature numerator
													 denominator, //signature denominator
													 stringYPos, 
													 trackType, 
													 isFirstMeasureNumber,
													 gpMeasureHeader.isRepeatStart(),
													 resolution, 
													 isTabletMode ? isFirstMeasureNumber : isTabletMode,
													 startXCoord);
				}
			}
	
			
			//Render measure number
			if(isTabMode){ 
				// The number drawn comes from getMeasureCount, not from the header's display
				// number. It is placed at fixed offsets from the measure start, and getyBlock is
				// passed through.
				int measureNumber = data.getMeasureCount();
				basicRenderer.renderMeasureNumber(this, 
												   measureNumber, 
												   startXCoord + Constants.MEASURE_NUMBER_X_COORD, 
												   Constants.MEASURE_NUMBER_Y_COORD + 5, 
												   mPaint, 
												   trackType, 
												   resolution, 
										   		   data.getyBlock());
			}	
			
			//Set text size for measures
			if(trackType == 1){
				// The paint is shared, so this size stays in effect for every later call in this
				// measure that receives mPaint, until the next measure resets it.
				// renderMeasureNumber above runs before this reset. Orientations other than 1 and
				// 2 leave the size as it was.
				float textSize = isTabletMode ? 16f : Constants.MEASURE_TEXT_SIZE_PORT;
				mPaint.setTextSize(textSize);
			}else if(trackType == 2){
				float textSize = isTabletMode ? 16f : Constants.MEASURE_TEXT_SIZE_LAND;
				mPaint.setTextSize(textSize);
			}
			
			boolean hasRepeat = false;
			// hasRepeat feeds the extra width of spanning effects that leave this measure.
			if(gpMeasureHeader.isRepeatStart()){
				hasRepeat = true;
				
				// On the first measure the repeat sign goes at the absolute x
				// MEASURE_TAB_LABEL_WIDTH, after the tab label, instead of at the measure start.
				int tablatureLabelXCoord = startXCoord;
				//Repeat starts after the tab label on the first measure
				if(isFirstMeasureNumber){
					tablatureLabelXCoord = Constants.MEASURE_TAB_LABEL_WIDTH;
				}
				
				effectsRenderer.drawRepeatStart(this, 
												tablatureLabelXCoord,
												stringYPos, 
												stringsYPosition[0], //first string  
												trackType, 
												resolution, 
												isTabletMode ? isFirstMeasureNumber : isTabletMode);
				// The beat cursor moves past the repeat sign only when a repeat starts in this
				// measure.
				innerStartXCoord = innerStartXCoord + Constants.MEASURE_REPEAT_X_OFFSET; //move to beat X Position
			}
			
			//repeat end
			if(gpMeasureHeader.getNumberOfRepetitions() != 0){
				// A non-zero repetition count marks a repeat end. The sign is placed relative to
				// the measure's right edge through measureWidth, and the count itself is passed on
				// for display.
				effectsRenderer.drawRepeatEnd(this, 
											  startXCoord, 
											  measureWidth, 
											  stringYPos, 
											  stringsYPosition[0], //first string 
											  trackType, 
											  gpMeasureHeader.getNumberOfRepetitions(), 
											  resolution);
			}
			// This factor scales every beat width and span width in the measure, together with the
			// beat scale.
			float beatMultiplier = data.getBeatMultiplier();
			
			//Draw lyrics for non-lyric tracks
			if(!isLyricTrack && !isTabletMode){
				// Non-tablet layout draws the measure's lyric text before the beats, using the
				// full measure width. Tablet layout waits until after the loop instead.
				basicRenderer.drawLyrics2(this,
						 				  lyricsXStart,
						 				  trackType,
						 				  gpMeasureBody.getLyricsForNonLyricTrack(),
						 				  measureWidth,
						 				  numStrings,
						 				  hasMarker,
						 				  resolution,
						 				  beatMultiplier,
						 				  isMucisicalScoreON);
			}

			//loop over beats
			int previousRestDuration = -3;
			// Both previousRestDuration and nextBeatRestDuration below use -3 when there is no
			// neighbouring beat. drawDurations therefore receives the same value for a missing
			// previous beat and a missing next beat.
			int prevBeatNotationGroup = -1;
			// Beats that share a notation group index add up their raw widths here, and
			// numerOfBeatsInGroup counts the beats after the group's first one. With groups 0, 0,
			// 1 and widths of 0.25: beat 0 gives 0.25 and count 0, beat 1 gives 0.5 and count 1,
			// and beat 2 restarts at 0.25 with count 0.
			float groupedNotationWidth = 0f;
			float previousBeatWidth = 0f;
			// Both this flag and previousBeatWidth describe the beat just drawn and are updated at
			// the end of each iteration.
			boolean isPreviousRest = false;
			int numerOfBeatsInGroup = 0;
			// Each beat is drawn at innerStartXCoord, after which the cursor advances by the
			// beat's scaled width. The variables above carry what drawDurations needs from one
			// beat to the next.
			for(int i = 0; i < beats.size(); i++){
					
				boolean isNextBeatRest = false;
				boolean isSecondOnNextBeatRest = false;
				
				int nextBeatRestDuration = -3;
				
				// Look-ahead for drawDurations, in which an empty beat counts as a rest. The next
				// beat's duration type is read whether or not that beat is a rest.
				if(beats.size() > i + 1){
					if(beats.get(i + 1).isRestBeat() || beats.get(i + 1).isEmptyBeat()){
						isNextBeatRest = true;
					}
					nextBeatRestDuration = beats.get(i + 1).getDuration().getType();
				}
				
				// Only the rest flag is needed for the beat two places ahead.
				if(beats.size() > i + 2){
					if(beats.get(i + 2).isRestBeat() || beats.get(i + 2).isEmptyBeat()){
						isSecondOnNextBeatRest = true;
					}
				}
			
				GpBeatVo beat = beats.get(i);
				
				//Identify when it is showing first beat and last beat
				int broadLocation = 0;
				
				int currentNotationGroup = -1;
				
				// The checks run in this order, so short measures get fewer labels: 1 beat gives
				// START; 2 give START, END; 3 give START, SEC, END; and 4 give START, SEC,
				// SEC_END, END. Longer measures put MIDDLE between them. renderSpanningEffects
				// uses this position to choose offsets and pieces.
				if(i == 0){ //First beat
					// The notation group list is indexed by beat position, so it must hold at
					// least as many entries as the measure has beats.
					currentNotationGroup = gpMeasureHeader.getNotationGroup().get(i);
					prevBeatNotationGroup = currentNotationGroup;
					// groupedNotationWidth was reset to 0 before the loop, so the first beat's
					// group width is its own width.
					groupedNotationWidth = groupedNotationWidth + beat.getBeatWidth();
					broadLocation = Constants.BEAT_POS_START;
					numerOfBeatsInGroup = 0;
				}else  if(i == (beats.size() - 1)){ //Last beat
					broadLocation = Constants.BEAT_POS_END;
				}else if(i == 1){ //Second beat
					broadLocation = Constants.BEAT_POS_SEC;
				}else if(i == (beats.size() - 2)){  //Second last beat
					broadLocation = Constants.BEAT_POS_SEC_END;
				}else{//All other middle beats including 3rd, 4th, ..., and 3rd last, 4th last, ...
					broadLocation = Constants.BEAT_POS_MIDDLE;
				}
										
				
				if(i > 0){
					
					currentNotationGroup = gpMeasureHeader.getNotationGroup().get(i);
										
					// A change of group index restarts the width and the count. The same index
					// extends them, and the current index becomes the one compared against for the
					// next beat.
					if(currentNotationGroup != prevBeatNotationGroup){
						groupedNotationWidth = beat.getBeatWidth(); 
						numerOfBeatsInGroup = 0;
					}else{
						groupedNotationWidth = groupedNotationWidth + beat.getBeatWidth();
						numerOfBeatsInGroup = numerOfBeatsInGroup + 1;
					}
					prevBeatNotationGroup = currentNotationGroup;				
				}
				
				// Pixel width of the beat: raw width times 130 in tablet mode (otherwise
				// WHOLE_BEAT_SIZE) times the multiplier, truncated to int. For example, 0.25 × 130
				// × 1.2 = 39, and 0.25 × 130 × 1.0 = 32.5 becomes 32.
				int beatWidth = (int) (beat.getBeatWidth() 
									 * (isTabletMode ? 130 : 
									 						   		   Constants.WHOLE_BEAT_SIZE) 
									 * beatMultiplier);
			
				// A rest beat draws only its rest symbol, and only in tab mode, skipping notes,
				// effects and durations. Chords, remarks, lyrics and alternate endings below still
				// run for it.
				if(beat.isRestBeat()){ //Rest beat
					if(isTabMode){
						//render the rest beat
						basicRenderer.drawRests(context, 
												this, 
												beat.getDuration().getType(), 
												innerStartXCoord, 
												stringsYPosition, 
												mPaint, 
												trackType, 
												resolution);
					}
				}else{ //Normal beat
					
					// For each note, effects are drawn before the fret number, so drawNotes paints
					// over any stroke or spanning line at its position. Note effects come after it
					// and paint on top.
					for(int j = 0; j < beat.getNotes().size(); j++){
						GpNoteVo note = beat.getNotes().get(j);
						
						// Strokes belong to the whole beat, so they are drawn once, anchored on
						// the first note's string.
						if(note != null && j == 0){
							//render beat effects
							renderBeatEffects(beat, 
											  this, 
											  innerStartXCoord, 
											  trackType, 
											  stringsYPosition, 
											  note.getStringIndex(), 
											  resolution);
						}
						
						
						// The spanning call below checks every effect point for each note. It
						// passes the note's string index both as stringIndex and as stringIndx,
						// along with the measure's neighbour flags, and a missing duration is sent
						// as type 0.
						GpDurationVo dur = beat.getDuration();
						int drTyp = 0;
						if(dur != null){
							drTyp = dur.getType();
						}
						
						//get spanning effects for the line
						renderSpanningEffects(beat.getMeasureIndex(),
									 		  beat.getBeatIndex(),
									 		  broadLocation,
									 		  effectsPoints,
											  note.getStringIndex(),
											  this,
											  innerStartXCoord,
											  beatWidth, 
											  note.getStringIndex(), 
											  stringsYPosition, 
											  trackType,
											  note.getFretNumber(),
											  hasTimeSignature,
											  hasRepeat,
											  gpMeasureHeader.isPrevHasRepeat(),
											  gpMeasureHeader.isNextHasTimeSig(),
											  gpMeasureHeader.isNextHasRepeat(),
											  drTyp,
											  note.isNextNoteHasEffect(),
											  gpMeasureHeader.getNumberOfRepetitions(),
											  gpMeasureHeader.getNumberOfAlternateEndings(),
											  note.isNextNoteTie(),
											  isTabMode,
											  beatMultiplier,
											  measureWidth,
											  linkedBeats,
											  resolution,
											  numStrings,
											  data.isFirstOnBlock(),
											  data.isLastOnBlock(),
											  data.isMiddleOnBlock());
											 
						
						//draw notes
						basicRenderer.drawNotes(this, 
												note.getStringIndex(), 
												note.getFretNumber(), 
												innerStartXCoord, 
												stringsYPosition,
												note.isDead(), 
												note.isGhost(), 
												trackType, 
												note.isTied(), 
												beat.isStartBeat(),
												note.isTieInSpanningEffects(),
												resolution);
						
	
						// Note effects use the note's string index into stringsYPosition, so that
						// index must be within the array returned by drawStrings.
						GpNoteEffectsDataVo noteEffects = note.getNoteEffectsData();
	
						if(noteEffects != null){
							// Any harmonic type above 0 draws a harmonic mark. A non-null bend is
							// drawn with its type and value at the note's string.
							if(noteEffects.getHarmonicType() > 0){
								effectsRenderer.drawHarmonic(this, 
															 innerStartXCoord, 
															 stringsYPosition[note.getStringIndex()],
															 trackType);
							}
							if(noteEffects.getBend() != null){
								GpBendVo bend = noteEffects.getBend();
								effectsRenderer.drawBend(this, 
														 innerStartXCoord, 
														 stringsYPosition[note.getStringIndex()],
														 note.getStringIndex(),
														 bend.getBendType(),
														 bend.getValue(), 
														 trackType, 
														 resolution);
							}
							
							//for tablature view only
							if(isTabMode && noteEffects.getSlideType() != 0){//non 0 means slide
								int slideType = noteEffects.getSlideType();
								int slideType2 = noteEffects.getSlideType2();
								// slideDir keeps -1 only when the type check below fails, and then
								// nothing is drawn. Otherwise it is set from the previous beat.
								int slideDir = -1;
								if(slideType == 32 || 
								   slideType == 16 || 
								   slideType == 4 ||
								   slideType == 8){
									int xCoord = innerStartXCoord;
									int yCoord = stringsYPosition[note.getStringIndex()];
									
									// Neighbour beats are looked up by position i in this
									// measure's own beat list, not in the linked track list.
									int nextBeatIndex = i + 1;
									int prevBeatIndex = i - 1; 
									boolean isNextPrevNoteSameString = false;
									//Next beat (the direction is taken from the previous beat)
									if(nextBeatIndex < beats.size()){
										GpBeatVo nextBeat = beats.get(nextBeatIndex);
										for(GpNoteVo nextBeatNote : nextBeat.getNotes()){
											if(note.getStringIndex() == nextBeatNote.getStringIndex()){
												break;
											}
										}
									}
									// The direction comes from the previous beat. If that beat has
									// a note on the same string, a lower current fret gives 2 and
									// an equal or higher fret gives 1; with no note on that
									// string, or on the measure's first beat, the direction is 2.
									// For example, previous fret 7 and current fret 5 give 2,
									// while previous 5 and current 7 give 1.
									if(prevBeatIndex >= 0){
										GpBeatVo prevBeat = beats.get(prevBeatIndex);
										for(GpNoteVo prevBeatNote : prevBeat.getNotes()){
											if(note.getStringIndex() != prevBeatNote.getStringIndex()){
												continue;
											}
											isNextPrevNoteSameString = true;
											if(note.getFretNumber() < prevBeatNote.getFretNumber()){
												slideDir = 2;
											}else{
												slideDir = 1;
											}
											break;
										}
										if(!isNextPrevNoteSameString){
											slideDir = 2;
										}
									}else{
										slideDir = 2;
									}
									//draw slide effect
									if(slideType == 32){
										// Types 32 and 16 use the derived direction, type 4 always
										// passes 2 and type 8 always passes 1. Every first half
										// starts at the note's x and spans half the beat width,
										// for example 20 pixels for a 40-pixel beat.
										effectsRenderer.drawSlides(this, 
																   slideType, 
																   slideDir,
																   xCoord,
																   yCoord, 
																   beatWidth/2,
																   mPaint,
																   trackType,
																   resolution,
																   stringsYPosition,
																   note.getStringIndex(),
																   false,
																   true,
																   beat.isStartBeat(),
																   note.isTied());
									}else if(slideType == 16){
										effectsRenderer.drawSlides(this, 
																   slideType, 
																   slideDir,
																   xCoord,
																   yCoord, 
																   beatWidth/2,
																   mPaint,
																   trackType,
																   resolution,
																   stringsYPosition,
																   note.getStringIndex(),
																   false,
																   true,
																   beat.isStartBeat(),
																   note.isTied());
									}else if(slideType == 4){
										effectsRenderer.drawSlides(this, 
																   slideType, 
																   2,
																   xCoord,
																   yCoord,
																   beatWidth/2,
																   mPaint,
																   trackType,
																   resolution,
																   stringsYPosition,
																   note.getStringIndex(),
																   false,
																   true,
																   beat.isStartBeat(),
																   note.isTied());
									}else if(slideType == 8){
										effectsRenderer.drawSlides(this, 
																   slideType, 
																   1,
																   xCoord,
																   yCoord, 
																   beatWidth/2,
																   mPaint,
																   trackType,
																   resolution,
																   stringsYPosition,
																   note.getStringIndex(),
																   false,
																   true,
																   beat.isStartBeat(),
																   note.isTied());
									}
									//When spanning effect line
									if(slideType2 > 0 
									   && slideType != slideType2
									   && slideType != 2  
									   && slideType != 1){//Right half beat (only for span slides)
										// A second half is drawn only when slideType2 is set and
										// differs from the first type. Types 4 and 8 start it at
										// the middle of the beat (x + 20 for a 40-pixel beat),
										// while 32 and 16 start at the note's x. Every second-half
										// call passes true where the first half passed false.
										if(slideType2 == 32){
											effectsRenderer.drawSlides(this, 
																	   slideType2, 
																	   slideDir,
																	   xCoord,
																	   yCoord, 
																	   beatWidth/2,
																	   mPaint,
																	   trackType,
																	   resolution,
																	   stringsYPosition,
																	   note.getStringIndex(),
																	   true,
																	   true,
																	   beat.isStartBeat(),
																   	   note.isTied());
										}else if(slideType2 == 16){
											effectsRenderer.drawSlides(this, 
																	   slideType2, 
																	   slideDir,
																	   xCoord,
																	   yCoord, 
																	   beatWidth/2,
																	   mPaint,
																	   trackType,
																	   resolution,
																	   stringsYPosition,
																	   note.getStringIndex(),
																	   true,
																	   true,
																	   beat.isStartBeat(),
																   	   note.isTied());
										}else if(slideType2 == 4){
											effectsRenderer.drawSlides(this, 
																	   slideType2, 
																	   2,
																	   xCoord + beatWidth/2,
																	   yCoord,
																	   beatWidth/2,
																	   mPaint,
																	   trackType,
																	   resolution,
																	   stringsYPosition,
																	   note.getStringIndex(),
																	   true,
																	   true,
																	   beat.isStartBeat(),
																   	   note.isTied());
										}else if(slideType2 == 8){
											effectsRenderer.drawSlides(this, 
																	   slideType2, 
																	   1,
																	   xCoord + beatWidth/2,
																	   yCoord, 
																	   beatWidth/2,
																	   mPaint,
																	   trackType,
																	   resolution,
																	   stringsYPosition,
																	   note.getStringIndex(),
																	   true,
																	   true,
																	   beat.isStartBeat(),
																   	   note.isTied());
										}
									}//end if slideType2
								}//end if for slide effect
							}//end if spanning effect	
						}//end if
					}//end for
				
					// Durations sit 5 pixels below the last string's y, so numStrings must match
					// the length of stringsYPosition. The previous and next beat details, the
					// notation group list, the group width and the count let the renderer take
					// neighbouring beats into account.
					if(isTabMode){
						//draw duration
						basicRenderer.drawDurations(this, 
													beat.getDuration().getType(), 
													innerStartXCoord,
													stringsYPosition[numStrings - 1] + 5, 
													mPaint, 
													trackType, 
													Color.BLACK,
													beat.getnTupletValue(),
													previousRestDuration,
													nextBeatRestDuration,
													previousBeatWidth,
													beat.getBeatWidth(),
													isPreviousRest,
													isNextBeatRest,
													isSecondOnNextBeatRest,
													gpMeasureHeader.getNotationGroup(),
													i,
													groupedNotationWidth,
													numerOfBeatsInGroup,
													beat.isHasDottedNotes(),
													numStrings,
													resolution,
													beatMultiplier);
					}
					
				}				
				
				// On the first beat of a measure with alternate endings the chord name is left
				// out. Null or empty names are skipped as well.
				if(beat.getChordDiagramData() != null){
					if(i == 0 && gpMeasureHeader.getNumberOfAlternateEndings() != 0){
						//do nothing as chord name not shows up for first beat when alternate endings are defined already
					}else{
						String chordName = beat.getChordDiagramData().getName();
						if(chordName != null && !chordName.equalsIgnoreCase("")){
							basicRenderer.drawChords(this, 
													 innerStartXCoord, 
													 beat.getChordDiagramData().getName(), 
													 trackType, 
													 resolution);
						}
					}
				}
				
				String remarks = null;
				// Beat text follows the same rules as the measure marker: tab mode only, not for
				// trackType 2, trimmed, and skipped when empty.
				if(isTabMode){
					remarks = beat.getText();
					if(remarks != null && trackType != 2){
						remarks = remarks.trim();
						if(remarks.length() > 0) {
							basicRenderer.drawRemarks(this, innerStartXCoord, remarks, trackType, resolution);
						}
					}
				}
			
				// A non-empty syllable from the lyrics set replaces the beat's plain lyrics.
				// Either way, lyrics are drawn per beat only on lyric tracks.
				String lyrics = beat.getLyrics();
					
				if(beat.getLyricsSet() != null && 
						   beat.getLyricsSet().getSyllable() != null && 
						   !beat.getLyricsSet().getSyllable().equalsIgnoreCase("")){
						lyrics = beat.getLyricsSet().getSyllable(); //Consider only one line (lyric track)
				}
				
				if(lyrics != null && !lyrics.equalsIgnoreCase("") && isLyricTrack){
					basicRenderer.drawLyrics(
							this,
							innerStartXCoord,
							lyrics,
							trackType,
							numStrings,
							hasMarker,
							resolution,
							isMucisicalScoreON);
				}		
					
				if(isTabMode && gpMeasureHeader.getNumberOfAlternateEndings() != 0){
					//Alt endings
					
					StringBuilder altHBuilder = new StringBuilder("");
					// The alternate-ending value is read as a bit mask over bits 0 to 7, and each
					// set bit names ending bit + 1. For example, 5 has bits 0 and 2 set and yields
					// the label "1, 3"; higher bits are ignored.
					int altEndings = gpMeasureHeader.getNumberOfAlternateEndings();
					for (int bit = 0; bit < 8; bit++) {
		    			if ((altEndings & (1 << bit)) != 0) {
		    				altHBuilder.append(altHBuilder.length() > 0 ? "," + " " + Integer.toString(bit + 1) : Integer.toString(bit + 1));
		    			}
					}
						
					// The bracket spans the measure from altEndStartCoord, using the measure width
					// and the joined label.
					effectsRenderer.drawAltEndings(this, 
								   				    altEndStartCoord, 
								   				    measureWidth, 
								   				    altHBuilder.toString(), 
								            		trackType, 
								            		resolution);
				}
				
				// Both cursors advance by the same scaled width, but only innerStartXCoord also
				// includes the measure's header offsets.
				trackerInnerStartXCoord = trackerInnerStartXCoord + beatWidth;
				
				innerStartXCoord = innerStartXCoord + beatWidth;
				
				// These values become the previous-beat inputs to drawDurations for the next beat.
				// Empty beats count as rests here, as in the look-ahead.
				previousRestDuration = beat.getDuration().getType();	
				
				isPreviousRest = false;
				if(beat.isEmptyBeat() || beat.isRestBeat()){
					isPreviousRest = true;
				}
				
				// The raw, unscaled width is stored, matching what drawDurations receives for the
				// current beat.
				previousBeatWidth = beat.getBeatWidth();
			}//end for
			
			//Draw lyrics for non-lyric tracks
			if(!isLyricTrack && isTabletMode){
				basicRenderer.drawLyrics3Original(this,
						 				  filledLyricsXStart,
						 				  trackType,
						 				  gpMeasureBody.getLyricsForNonLyricTrack(),
						 				  trackerInnerStartXCoord,
						 				  numStrings,
						 				  hasMarker,
						 				  resolution,
						 				  beatMultiplier,
						 				  isMucisicalScoreON);
				
			}
			//end tracker position
		
			if(data.isLastMeasure()){
				// Only a measure flagged as the last one gets the closing line, placed from its
				// start and width.
				basicRenderer.drawEndofTab(this, startXCoord, measureWidth, stringYPos, trackType, resolution); //Ending line > | <
			}
			
			// The next measure starts where this one ends.
			trackerStartXCoord = trackerStartXCoord + measureWidth;
		}//end measure loop
		
	}
	
	/**
	 * Render beat effects
	 * 
	 * @param beat - Beat
	 * @param canvas - Canvas
	 * @param startX - Start X position
	 * @param trackType - Portrait/Landscape
	 * @param stringsYPosition - Y-position for strings
	 * @param stringIndex - Index of the string
	 * @param resolution - Screen resolution
	 */
	private void renderBeatEffects(GpBeatVo beat, Canvas canvas, int startX, int trackType, int[] stringsYPosition, int stringIndex, int resolution){
		// Draws stroke marks only when the beat's effects carry a stroke duration whose factor is
		// 32; other factors, and beats without effects, draw nothing. numberOfStrings covers the
		// beat's start to end string inclusive, so indexes 1 to 4 give 4. A down stroke is drawn
		// in red and an up stroke in blue at the given string's y, and both are drawn when both
		// are set.
		GpBeatEffectsDataVo beatEffects = beat.getBeatEffectsData();		
		if(beatEffects != null){
			GpDurationVo upStroke = beatEffects.getUpStrokeDuration();
			GpDurationVo downStroke = beatEffects.getDownStrokeDuration();
			int numberOfStrings = beat.getEndStringIndex() - beat.getStartStringIndex() + 1;
			if(downStroke != null && downStroke.getDurationFactor() == 32){
				effectsRenderer.drawUpDownStroke(canvas, 
												 startX, 
												 stringsYPosition[stringIndex],
												 numberOfStrings, 
												 trackType, 
												 Color.RED, 
												 Constants.STROKE_DOWN,
												 resolution);
			}
			
			if(upStroke != null && upStroke.getDurationFactor() == 32){
				effectsRenderer.drawUpDownStroke(canvas, 
												 startX, 
												 stringsYPosition[stringIndex],
												 numberOfStrings, 
												 trackType, 
												 Color.BLUE, 
												 Constants.STROKE_UP,
												 resolution);
			}
		}

	}
		
	/**
	 * Spanning effects
	  
	 * @param measureIndex - Measure index
	 * @param beatIndex - Beat index
	 * @param beatLocation - Beat location (At beginning, middle or end)
	 * @param effectsPoints - Spanning effects points
	 * @param stringIndex - Index of the string
	 * @param canvas - Canvas
	 * @param xStartPosition - Starting X-coord
	 * @param beatWidth - Beat width
	 * @param stringIndx - String Index
	 * @param stringYPosition - Y-position for strings
	 * @param trackType - Portrait/ Landscape
	 * @param fretNumber - Fret number
	 * @param hasTimeSignature - Has time signature
	 * @param hasRepeat - Has repeat
	 * @param hasPreviousMeasureRepeat - True if previous measure has repeat
	 * @param hasNextMeasureSignature - True if next measure has time signature
	 * @param hasRepeatEnd - True if next measure has repeat
	 * @param nextMeasureduration - Duration type of the beat
	 * @param isNextNoteHasEffect - is next note has effect
	 * @param repeats - Number of repeats
	 * @param altEndings - Alternate endings
	 * @param hasTie - Next note is tied
	 * @param isTablature - Is tablature view
	 * @param beatMultiplier - beat multiplier (also known as scale)
	 * @param measureWidth - Measure width
	 * @param linkedBeats - Linked beats
	 * @param resolution - Screen resolution
	 * @param numStrings - Number of strings in the tracks
	 * @param isFirstOnBlock - Is first measure on block
	 * @param isLastOnBlock - is last measure on block
	 * @param isMiddleOnBlock - is middle measure on block
	 */
	public void renderSpanningEffects(int measureIndex,
									  int beatIndex,
									  int beatLocation,
									  ArrayList<GpSpanningPointVo> effectsPoints, 
									  int stringIndex, 
									  Canvas canvas, 
									  int xStartPosition, 
									  int beatWidth, 
									  int stringIndx, 
									  int[] stringYPosition, 
									  int trackType, 
									  int fretNumber, 
									  boolean hasTimeSignature,
									  boolean hasRepeat,
									  boolean hasPreviousMeasureRepeat, 
									  boolean hasNextMeasureSignature, 
									  boolean hasRepeatEnd,
									  int nextMeasureduration,
									  boolean isNextNoteHasEffect,
									  int repeats,
									  int altEndings,
									  boolean hasTie, 
									  boolean isTablature,
									  float beatMultiplier,
									  int measureWidth, 
									  LinkedList<GpBeatVo> linkedBeats,
									  int resolution,
									  int numStrings,
									  boolean isFirstOnBlock,
									  boolean isLastOnBlock,
									  boolean isMiddleOnBlock){
		
		// Draws the piece of each spanning effect that belongs to the current note's beat. Points
		// are matched by measure index, beat index and, for most types, string. Lengths are the
		// point's span width scaled like beats (130 in tablet mode, otherwise WHOLE_BEAT_SIZE,
		// times beatMultiplier), plus header and footer offsets when the effect leaves the
		// measure. Most types have a start piece, an end piece and a carry-over piece for measures
		// strictly inside the span, chosen by measure, beat position and block flags.
		int timeSignatureXOffset = Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
		int repeatXOffset = Constants.MEASURE_REPEAT_X_OFFSET;
		int startOfBeat = Constants.BEAT_POS_START;
		int endOfBeat = Constants.BEAT_POS_END;
		
		// A null or empty list draws nothing.
		if(effectsPoints == null || effectsPoints.size() <= 0){
			return;
		}
		
		//Loop over spanning effects
		for(int i = 0; i < effectsPoints.size(); i++){
			GpSpanningPointVo point = effectsPoints.get(i);
			int spanningEffectType = point.getEffectsType();
		
			boolean isEffectsTablatureOnly = false;
			// Types 5, 6 and 7 are drawn in both views, and every other type is skipped when
			// isTablature is false.
			if(spanningEffectType == 6 ||
				spanningEffectType == 5 || 
				spanningEffectType == 7){
				isEffectsTablatureOnly = true;
			}
			
			if(!isTablature && !isEffectsTablatureOnly){
				continue;
			}
			
			boolean isSingleEffectSpan = false; //Effect starts and ends in the same measure
			// Single-measure spans leave out the header and footer widths that multi-measure spans
			// add.
			if(point.getMeasureStart() == point.getMeasureEnd()){
				isSingleEffectSpan = true;
			}
			
			switch (spanningEffectType) {
				case 1: //Hammer on / pull off
					{
						// For type 1, the point's low-hammer flag sets the arc direction. On a
						// measure's last beat it also raises the start y by 2.
						boolean isLowerDirection = point.isLowHammer();
						int widthToAdd = 0;
						// A span that leaves the measure is widened by this measure's repeat and
						// time-signature offsets and by the footer offset.
						if(hasRepeat && !isSingleEffectSpan){
							widthToAdd = widthToAdd + repeatXOffset;
						}
						if(hasTimeSignature && !isSingleEffectSpan){ 
							widthToAdd = widthToAdd + timeSignatureXOffset;
						}
						
						if(isSingleEffectSpan == false){
							widthToAdd = widthToAdd + Constants.MEASURE_FOOTER_X_OFFSET;
						}	
						
	   					// Only points on this note's string whose measure range includes the
	   					// current measure are considered. The three branches below are the start,
	   					// end and carry-over pieces.
	   					if(point.getMeasureStart() <= measureIndex && 
	   					   point.getMeasureEnd() >= measureIndex && 
	   					   point.getStringIndex() == stringIndex){
		   					
			    			if(point.getMeasureStart() == measureIndex && 
			    			   point.getBeatStart() == beatIndex){
			    				// Start piece. In tablet mode with multiplier 1, a span width of
			    				// 0.5 gives 65 pixels, plus the offsets for a multi-measure span
			    				// or plus 10 for a single-measure span. A single-measure arc also
			    				// starts 5 pixels to the left.
			    				float xToMeasureEnd = 0F;
				        		xToMeasureEnd = point.getSpanWidth();
				 
				        		xToMeasureEnd = xToMeasureEnd * (isTabletMode ? 130 : 
				        															Constants.WHOLE_BEAT_SIZE) 
				        												* beatMultiplier;
				        		if(isSingleEffectSpan == false){
				        			xToMeasureEnd = xToMeasureEnd + widthToAdd;
				        		}else{
				        			xToMeasureEnd = xToMeasureEnd + 10f;
				        		}
				        		
								int yCoord = stringYPosition[stringIndx];
								
								if(beatLocation == endOfBeat && isLowerDirection){
									yCoord = yCoord - 2;
								}
				        		effectsRenderer.drawSpanHammers2(canvas, 
		        										xStartPosition - (isSingleEffectSpan == true ? 5 : 0), 
		        										Math.round(xToMeasureEnd), 
		        										yCoord, 
		        										Color.BLACK, 
		        										true, 
		        										false,
		        										beatLocation,
		        										isSingleEffectSpan,
		        										trackType,
		        										isLowerDirection);
			    			}else if(point.getMeasureEnd() == measureIndex && 
			    					 point.getBeatEnd() == beatIndex &&
			    					 (isFirstOnBlock || (isMiddleOnBlock && !isMeasureInsideTheBlock(point.getMeasureEnd())))){
			    				
			    				// End piece, drawn at the span's last beat when this measure is
			    				// first on the block, or is in the middle while the end measure
			    				// lies outside the recorded block range. Only multi-measure spans
			    				// draw here. A low arc's y moves up by 1 (by 2 with a repeat
			    				// start) and any other arc's y moves down by 1.
			    				float xToMeasureEnd = 0F;
				        		xToMeasureEnd = point.getSpanWidth();
				        		xToMeasureEnd = xToMeasureEnd * (isTabletMode ? 130 : 
						    															Constants.WHOLE_BEAT_SIZE) 
						    												* beatMultiplier;
				        		
				        		if(isSingleEffectSpan == false){
				        			xToMeasureEnd = xToMeasureEnd + widthToAdd;
				        		}
								int yEndPos = stringYPosition[stringIndx];
								
								if(!isSingleEffectSpan){
									if(isLowerDirection){
										if(hasRepeat){
											yEndPos--;
										}
										effectsRenderer.drawSpanHammers2(canvas, 
														xStartPosition, 
														Math.round(xToMeasureEnd), 
														yEndPos - 1, 
														Color.BLACK, 
														false, 
														true,
														beatLocation,
														isSingleEffectSpan,
														trackType,
														isLowerDirection);
									}else{
										effectsRenderer.drawSpanHammers2(canvas, 
											xStartPosition, 
											Math.round(xToMeasureEnd), 
											yEndPos + 1, 
											Color.BLACK, 
											false, 
											true,
											beatLocation,
											isSingleEffectSpan,
											trackType,
											isLowerDirection);
									}
								}
			    			}else if(point.getMeasureStart() < measureIndex && 
			    					 point.getMeasureEnd() != measureIndex && 
			    					 beatLocation == startOfBeat && 
			    					 point.getBeatStart() < beatIndex && 
			    					 point.getBeatEnd() > beatIndex &&
			    					 isFirstOnBlock){
			    				
			    				// Carry-over piece for a span that began in an earlier measure and
			    				// ends in a later one. It is drawn only on the START beat of a
			    				// measure that is first on its block. xToBeatEnd sums the
			    				// linkedBeats widths from the span's start beat through this beat,
			    				// and the line begins that far left of the current x.
			    				float xToBeatEnd = 0F;
								for(int p = 0; p < linkedBeats.size(); p++){
									if(p >= point.getBeatStart()){
										if(p <= beatIndex){
											GpBeatVo beatL = linkedBeats.get(p);
											xToBeatEnd = xToBeatEnd + beatL.getBeatWidth();										
										}else{
											break;
										}
									}
								}
								
								//this is to identify which direction the spanning effects should go 
								int yEndPos = stringYPosition[stringIndx];
								// y shifts by the number of measures spanned, reduced by one when
								// that number is above 1. For example, start 2 and end 5 give 3,
								// reduced to 2, so a low point moves down 2 and any other point
								// moves up 2.
								if(measureIndex != point.getMeasureStart() && measureIndex != point.getMeasureEnd()){
									int offset = point.getMeasureEnd() - point.getMeasureStart();
									if(offset > 1){
										offset = offset - 1;
									}
									if(point.isLowHammer()){
										yEndPos = yEndPos + (1 * offset);
									}else{
										yEndPos = yEndPos - (1 * offset);
									}
								}
				
								xToBeatEnd = xToBeatEnd * (isTabletMode ? 130 : 
										    										Constants.WHOLE_BEAT_SIZE) 
										    										* beatMultiplier;
			
								float xToMeasureEnd = 0F;
            	
								xToMeasureEnd = point.getSpanWidth();
								xToMeasureEnd = xToMeasureEnd * (isTabletMode ? 130 : 
										    										Constants.WHOLE_BEAT_SIZE) 
										    										* beatMultiplier;
		            	
								if(isSingleEffectSpan == false){
									xToMeasureEnd = xToMeasureEnd + widthToAdd;
								}
								
								// The start x is rounded after subtracting the scaled distance,
								// and the width is the full scaled span plus the multi-measure
								// offsets.
								effectsRenderer.drawSpanHammers2(canvas, 
																 Math.round(xStartPosition - xToBeatEnd), 
																 Math.round(xToMeasureEnd), 
																 yEndPos, 
																 Color.BLACK, 
																 false, 
																 false,
																 beatLocation,
																 isSingleEffectSpan,
																 trackType,
																 isLowerDirection);
			    			}            	
		    			}
						break; 
					}
				//When tie of the two note at same string and fret
				case 2:
						{
							// A type 2 tie that leaves the measure is widened like the type 1
							// case, by the time-signature, repeat and footer offsets.
							int widthAdded2Tie = 0;
							
							boolean isTieEffectSingleBeat = false;
							
							if(point.getMeasureEnd() == point.getMeasureStart()){
								isTieEffectSingleBeat = true;
							}
				
							if(hasTimeSignature && isTieEffectSingleBeat == false){
								widthAdded2Tie = widthAdded2Tie + timeSignatureXOffset;	
							}
				
							if(hasRepeat && isTieEffectSingleBeat == false){
								widthAdded2Tie = widthAdded2Tie + repeatXOffset;									
							}	
							
							if(isTieEffectSingleBeat == false){
								widthAdded2Tie = widthAdded2Tie + Constants.MEASURE_FOOTER_X_OFFSET;
							}
				
							// Ties are drawn only when the next note has no effect. The start
							// piece needs the start measure, beat and string on a START position,
							// and the end piece needs the end measure, beat and string.
							if(spanningEffectType == 2 && isNextNoteHasEffect == false){ 
								if(measureIndex == point.getMeasureStart() && 
								   beatIndex == point.getBeatStart() && 
								   stringIndx == point.getStringIndex() &&
								   beatLocation == startOfBeat){
				
									boolean renderTriangleTie = false;
									if(point.getMeasureStart() == point.getMeasureEnd()){
										renderTriangleTie = true;
									}else if(isFirstOnBlock == false){
										renderTriangleTie = true;
									}else if(isFirstOnBlock == true && beatLocation == startOfBeat){
										renderTriangleTie = true;
									}
									
									if(renderTriangleTie == true){
										int yCoordinate = stringYPosition[stringIndx];
						
										float xToMeasureEnd = 0F;
										xToMeasureEnd = point.getSpanWidth();
										xToMeasureEnd = xToMeasureEnd * (isTabletMode ? 130 : 
						    															Constants.WHOLE_BEAT_SIZE) 
						    												* beatMultiplier;
										if(isTieEffectSingleBeat == false){
											xToMeasureEnd = xToMeasureEnd + widthAdded2Tie;
											
											// The start x of a multi-measure tie is nudged 4
											// pixels left when the measure index is above 1, and 6
											// pixels right otherwise.
											if(measureIndex > 1){
												xStartPosition = xStartPosition - 4;
											}else{
												xStartPosition = xStartPosition + 6;
											}
										}
							
										// The tie counters choose the arc. An end counter above 1,
										// a start counter above 2 and an end beat that is not
										// first in its measure draw the start arc one pixel
										// further left. Otherwise, with a start counter of at
										// least 1 and the start tie on the track's last beat, the
										// arc is drawn at the nudged x.
										if(point.getTieBeatEndBeatsCtr() > 1 && 
										   point.getTieBeatStartBeatsCtr() > 2 &&
										   point.isEndBeatFirstInMeasure() == false){ //TIE, start and end on same line							
											effectsRenderer.drawSpanTies2(canvas, 
                                         			   xStartPosition - 1, 
                                         			   Math.round(xToMeasureEnd), 
                                         			   yCoordinate, 
                                         			   Color.BLACK, 
                                         			   true, 
                                         			   false, 
                                         			   beatLocation,
                                         			   trackType,
                                         			   false,
                                         			   isTieEffectSingleBeat);
											
											//Check if this measure contains alt ending (1st, 2nd, 3rd, etc)
											if(altEndings > 0 && repeats > 0){
												// When the measure has both alternate endings and
												// repeats, a second arc is added that ends exactly
												// at x + measureWidth. It starts at x + measureWidth
												// − width − repeat offset and is width + repeat
												// offset long.
												int widthAdded2AltTie = repeatXOffset;

												effectsRenderer.drawSpanTies2(canvas, 
	                                         			   				  Math.round(xStartPosition + measureWidth - xToMeasureEnd - widthAdded2AltTie), 
	                                         			                  Math.round(widthAdded2AltTie + xToMeasureEnd), 
	                                         			                  stringYPosition[stringIndx], 
	                                         			                  Color.BLACK, 
	                                         			                  false, 
	                                         			                  true, 
	                                         			                  beatLocation,
	                                         			                  trackType,
	                                         			                  false,
	                                         			                  isTieEffectSingleBeat);
											}
									
										}else if(point.getTieBeatEndBeatsCtr() > 1 && 
												 point.getTieBeatStartBeatsCtr() >= 1 &&
												 point.isEndBeatFirstInMeasure() == false &&
												 point.isStartTieLastBeatOnTrack() == true){ //Tie started from previous line
											
											effectsRenderer.drawSpanTies2(canvas, 
													xStartPosition, 
													Math.round(xToMeasureEnd), 
													yCoordinate, 
													Color.BLACK, 
													true, 
													false, 
													beatLocation,
													trackType,
													false,
                                          			isTieEffectSingleBeat);
										}
									}
								}else if(measureIndex == point.getMeasureEnd() && 
										 beatIndex == point.getBeatEnd() && 
										 stringIndx == point.getStringIndex()){ 
									
									boolean renderTriangleTie = false;
									
									// The end piece is drawn only on the block's last measure at
									// the END position, or for a tie that stays inside one
									// measure.
									if(isLastOnBlock == true && beatLocation == endOfBeat){
										renderTriangleTie = true;
									}else if(point.getMeasureEnd() == point.getMeasureStart()){
										renderTriangleTie = true;
									}
									
									if(renderTriangleTie == true){
										float xToMeasureEnd = 0F;
										xToMeasureEnd = point.getSpanWidth();
										xToMeasureEnd = xToMeasureEnd * (isTabletMode ? 130 : 
						    															Constants.WHOLE_BEAT_SIZE) 
						    															* beatMultiplier;
										if(isTieEffectSingleBeat == false){
											xToMeasureEnd = xToMeasureEnd + widthAdded2Tie;	
										}
										
										// The same counter tests as for the start piece choose the
										// end arc, with no extra x shift here.
										if(point.getTieBeatEndBeatsCtr() > 1 && 
												point.getTieBeatStartBeatsCtr() > 2 &&
												point.isEndBeatFirstInMeasure() == false){ //TIE, start and end on same track..	
												int yCoordinate = stringYPosition[stringIndx];
												
												
												effectsRenderer.drawSpanTies2(canvas, 
														xStartPosition, 
														Math.round(xToMeasureEnd), 
														yCoordinate, 
														Color.BLACK, 
														false, 
														true, 
														beatLocation,
														trackType,
														false,
                                         				isTieEffectSingleBeat);
												
										}else if(point.getTieBeatEndBeatsCtr() > 1 && 
												 point.getTieBeatStartBeatsCtr() >= 1 &&
												 point.isEndBeatFirstInMeasure() == false &&
												 point.isStartTieLastBeatOnTrack() == true){ //Tie end and start on different track
											
											int yCoordinate = stringYPosition[stringIndx];
											
											effectsRenderer.drawSpanTies2(canvas, 
													xStartPosition, 
													Math.round(xToMeasureEnd), 
													yCoordinate, 
													Color.BLACK, 
													false, 
													true, 
													beatLocation,
													trackType,
													false,
                                         			isTieEffectSingleBeat);
										}else{
											
											// When neither counter pattern matches, only a tie
											// inside one measure is drawn.
											boolean drawTie = isTieEffectSingleBeat;
											
											//Only when the tie stays within the same measure							   
											if(drawTie == true){
												int yCoordinate = stringYPosition[stringIndx];
												
												effectsRenderer.drawSpanTies2(canvas, 
                                         			   xStartPosition, 
                                         			   Math.round(xToMeasureEnd), 
                                         			   yCoordinate, 
                                         			   Color.BLACK, 
                                         			   false, 
                                         			   true, 
                                         			   beatLocation,
                                         			   trackType,
                                         			   false,
                                         			   isTieEffectSingleBeat);
											}
										}
									}
								}
							}
						}
						break;
					case 3: //Slide
						{
							// Type 3 is reached only in tablature view, since only types 5, 6 and
							// 7 pass the filter otherwise. It matches on the beat range and the
							// string, not on the measure range.
							int widthAdedForSlide = 0;
						
							int slideType = point.getSlideType();
							if(point.getBeatStart() <= beatIndex && point.getBeatEnd() >= beatIndex &&
							   point.getStringIndex() == stringIndex){
								// Inside one measure, each beat of the span except the last draws
								// a slide over its own beat width.
								if(point.getMeasureStart() == point.getMeasureEnd() && 
								   point.getBeatEnd() != beatIndex &&
								   point.getBeatStart() <= beatIndex){
									//Next note
								    int slideDir = 1;
									// The direction is read from the next linked beat on the same
									// string. A higher next fret gives 1 for spans of more than
									// one beat and 2 for a one-beat span, and a lower fret gives
									// the reverse. Equal frets keep searching and can leave the
									// default of 1. For example, fret 5, next fret 7 and a span
									// from beat 3 to 4 give 2.
									int nextNoteIndex = beatIndex + 1;
									if(nextNoteIndex < linkedBeats.size()){
										GpBeatVo nextNoteBeat = linkedBeats.get(nextNoteIndex);
										for(GpNoteVo note : nextNoteBeat.getNotes()){
											if(stringIndex == note.getStringIndex()){
												if(fretNumber < note.getFretNumber()){
													if((point.getBeatEnd() - point.getBeatStart()) > 1){
														slideDir =  1;
													}else{
														slideDir =  2;
													}
													break;
												}else if(fretNumber > note.getFretNumber()){
													if((point.getBeatEnd() - point.getBeatStart()) > 1){
														slideDir =  2;
													}else{
														slideDir =  1;
													}
													break;
												}
											}
										}
									}	
					
									effectsRenderer.drawSlides(canvas, 
					            	   						slideType, 
					            	   						slideDir, 
					            	   						xStartPosition,
					            	   						stringYPosition[point.getStringIndex()], 
					            	   						beatWidth, 
					            	   						mPaint, 
					            	   						trackType, 
					            	   						resolution, 
					            	   						stringYPosition, 
					            	   						point.getStringIndex(), 
					            	   						false,
					            	   						point.getMeasureStart() == point.getMeasureEnd(),
					            	   						false,
					            	   						false);
								}else if(point.getMeasureStart() != point.getMeasureEnd()){
									// Across measures, slideDirNext compares with the next beat (a
									// higher next fret gives 1, a lower one 2) and slideDir with
									// the previous beat (a lower previous fret gives 1, a higher
									// one 2). Both default to 1.
									int slideDirNext = 1;
									//Next note for end of line
									int nextNoteIndex = beatIndex + 1;
									if(nextNoteIndex < linkedBeats.size()){
										GpBeatVo nextNoteBeat = linkedBeats.get(nextNoteIndex);
										for(GpNoteVo note : nextNoteBeat.getNotes()){
											if(stringIndex == note.getStringIndex()){
												if(fretNumber < note.getFretNumber()){
													slideDirNext = 1;
													break;
												}else if(fretNumber > note.getFretNumber()){
													slideDirNext = 2;
													break;
												}
											}
										}
									}
									
									//Previous note
									int prevNoteIndex = beatIndex - 1;
									int slideDir = 1;
									if(prevNoteIndex < linkedBeats.size() && prevNoteIndex > -1){
										GpBeatVo previousBeat = linkedBeats.get(prevNoteIndex);
										for(GpNoteVo pNote : previousBeat.getNotes()){
											if(stringIndex == pNote.getStringIndex()){
												if(pNote.getFretNumber() < fretNumber){
													slideDir = 1;
													break;
												}else if(pNote.getFretNumber() > fretNumber){
													slideDir = 2;
													break;
												}											
											}
										}
									}
									// START position: the span's first beat draws a forward piece.
									// A beat inside the span draws a backward piece covering two
									// beat widths plus offsets, then a forward piece. The span's
									// last beat draws only the backward piece, 10 pixels longer.
									if(beatLocation == startOfBeat){ //First beat of the measure
										if(beatIndex == point.getBeatStart()){
											effectsRenderer.drawSlides(canvas, 
							            	   						   slideType, 
							            	   						   slideDirNext, 
							            	   						   xStartPosition,
							            	   						   stringYPosition[point.getStringIndex()], 
							            	   						   beatWidth, 
							            	   						   mPaint, 
							            	   						   trackType, 
							            	   						   resolution, 
							            	   						   stringYPosition, 
							            	   						   point.getStringIndex(), 
							            	   						   false,
							            	   						   point.getMeasureStart() == point.getMeasureEnd(),
							            	   						   false,
							            	   						   false);

										}else if(point.getBeatStart() < beatIndex && 
												 beatIndex < point.getBeatEnd()){

											// The backward piece adds the offsets of the previous
											// measure's repeat, this measure's time signature and
											// its repeat start. With beatWidth 40 and offsets
											// summing to 30, it starts at x − 113 and is 115 long,
											// ending at x + 2.
											if(hasPreviousMeasureRepeat){
												widthAdedForSlide = widthAdedForSlide + repeatXOffset;
											}
											if(hasTimeSignature){
												widthAdedForSlide = widthAdedForSlide + timeSignatureXOffset; 
											}
				
											if(hasRepeat){
												widthAdedForSlide = widthAdedForSlide + repeatXOffset;
											}
											
											effectsRenderer.drawSlides(canvas, 
							            	   						   slideType, 
							            	   						   slideDir, 
							            	   						   xStartPosition - (beatWidth*2) - 3 - widthAdedForSlide,
							            	   						   stringYPosition[point.getStringIndex()], 
							            	   						   (beatWidth*2) + 5 + widthAdedForSlide, 
							            	   						   mPaint, 
							            	   						   trackType, 
							            	   						   resolution, 
							            	   						   stringYPosition, 
							            	   						   point.getStringIndex(), 
							            	   						   false,
							            	   						   point.getMeasureStart() == point.getMeasureEnd(),
							            	   						   false,
							            	   						   false);
											
											effectsRenderer.drawSlides(canvas, 
					            	   								   slideType, 
					            	   								   slideDirNext, 
					            	   								   xStartPosition,
					            	   								   stringYPosition[point.getStringIndex()], 
					            	   								   beatWidth, 
					            	   								   mPaint, 
					            	   								   trackType, 
					            	   								   resolution, 
					            	   								   stringYPosition, 
					            	   								   point.getStringIndex(), 
					            	   								   false,
					            	   								   point.getMeasureStart() == point.getMeasureEnd(),
					            	   								   false,
					            	   								   false);
											
										}else if(point.getBeatEnd() == beatIndex){
											if(hasPreviousMeasureRepeat){
												widthAdedForSlide = widthAdedForSlide + repeatXOffset;
											}
											if(hasTimeSignature){
												widthAdedForSlide = widthAdedForSlide + timeSignatureXOffset;
											}
				
											if(hasRepeat){
												widthAdedForSlide = widthAdedForSlide + repeatXOffset;
											}
											
											effectsRenderer.drawSlides(canvas, 
							            	   						   slideType, 
							            	   						   slideDir, 
							            	   						   xStartPosition - (beatWidth*2) - 3 - widthAdedForSlide,
							            	   						   stringYPosition[point.getStringIndex()], 
							            	   						   (beatWidth*2) + 5 + widthAdedForSlide + 10, 
							            	   						   mPaint, 
							            	   						   trackType, 
							            	   						   resolution, 
							            	   						   stringYPosition, 
							            	   						   point.getStringIndex(), 
							            	   						   false,
							            	   						   point.getMeasureStart() == point.getMeasureEnd(),
							            	   						   false,
							            	   						   false);
										}
					
									}else if(beatLocation == endOfBeat){ 
										//Last beat of the measure

										if(beatIndex == point.getBeatStart()){
				
						            		// END position: the offsets come from the next
						            		// measure's repeat and time signature and from this
						            		// measure's repeat start. The piece starts 40 pixels
						            		// further right when the next measure has a time
						            		// signature and 5 otherwise, and its y is nudged
						            		// according to the direction.
						            		if(hasRepeatEnd){
						            			widthAdedForSlide = widthAdedForSlide + repeatXOffset; 
						            		}
						            		
						            		if(hasNextMeasureSignature){
						            			widthAdedForSlide = widthAdedForSlide + timeSignatureXOffset; 
						            		}
												
						            		if(hasRepeat){
						            			widthAdedForSlide = widthAdedForSlide + repeatXOffset; 
						            		}
						            		
						            		if(slideDirNext == 1){
						            			
						            			if(hasNextMeasureSignature){
						            				effectsRenderer.drawSlides(canvas, 
					            	   											   slideType, 
					            	   											   slideDirNext, 
					            	   											   xStartPosition - 2 - widthAdedForSlide + 40, 
					            	   											   stringYPosition[point.getStringIndex()] + 3, 
					            	   											   (beatWidth*2) + 5 + widthAdedForSlide, 
					            	   											   mPaint, 
					            	   											   trackType, 
					            	   											   resolution, 
					            	   											   stringYPosition, 
					            	   											   point.getStringIndex(), 
					            	   											   false,
					            	   											   point.getMeasureStart() == point.getMeasureEnd(),
					            	   											   false,
					            	   											   false);
						            				
						            			}else{
						            				effectsRenderer.drawSlides(canvas, 
					            	   											   slideType, 
					            	   											   slideDirNext, 
					            	   											   xStartPosition - 2 - widthAdedForSlide + 5, 
					            	   											   stringYPosition[point.getStringIndex()] - 2, 
					            	   											   (beatWidth*2) + 5 + widthAdedForSlide, 
					            	   											   mPaint, 
					            	   											   trackType, 
					            	   											   resolution, 
					            	   											   stringYPosition, 
					            	   											   point.getStringIndex(), 
					            	   											   false,
					            	   											   point.getMeasureStart() == point.getMeasureEnd(),
					            	   											   false,
					            	   											   false);
						            			}
						            		}else if(slideDirNext == 2){
				            		
												if(hasNextMeasureSignature){
													
													effectsRenderer.drawSlides(canvas, 
							            	   									   slideType, 
							            	   									   slideDirNext, 
							            	   									   xStartPosition - 2 - widthAdedForSlide + 40, 
							            	   									   stringYPosition[point.getStringIndex()] - 3, 
							            	   									   (beatWidth*2) + 5 + widthAdedForSlide, 
							            	   									   mPaint, 
							            	   									   trackType, 
							            	   									   resolution, 
							            	   									   stringYPosition, 
							            	   									   point.getStringIndex(), 
							            	   									   false,
							            	   									   point.getMeasureStart() == point.getMeasureEnd(),
							            	   									   false,
							            	   									   false);
												}else{
													effectsRenderer.drawSlides(canvas, 
							            	   									   slideType, 
							            	   									   slideDirNext, 
							            	   									   xStartPosition - 2 - widthAdedForSlide + 5, 
							            	   									   stringYPosition[point.getStringIndex()] - 1, 
							            	   									   (beatWidth*2) + 5 + widthAdedForSlide, 
							            	   									   mPaint, 
							            	   									   trackType, 
							            	   									   resolution, 
							            	   									   stringYPosition, 
							            	   									   point.getStringIndex(), 
							            	   									   false,
							            	   									   point.getMeasureStart() == point.getMeasureEnd(),
							            	   									   false,
							            	   									   false);
												}
											}
										}else if(point.getBeatStart() < beatIndex && 
												 beatIndex < point.getBeatEnd()){ 
											
						            		// At a beat inside the span on the END position, the
						            		// offsets are gathered the same way. The piece always
						            		// starts 5 pixels right of the offset-adjusted x, with
						            		// direction 1 drawn 2 pixels lower and direction 2
						            		// drawn 1 pixel higher.
						            		if(hasRepeatEnd){
						            			widthAdedForSlide = widthAdedForSlide + repeatXOffset; 
						            		}
											
						            		if(hasNextMeasureSignature){
						            			widthAdedForSlide = widthAdedForSlide + timeSignatureXOffset; 
						            		}
									  
						            		if(hasRepeat){
						            			widthAdedForSlide = widthAdedForSlide + repeatXOffset;  
						            		}
						            		
						            		if(slideDirNext == 1){
												effectsRenderer.drawSlides(canvas, 
						            	   									   slideType, 
						            	   									   slideDirNext, 
						            	   									   xStartPosition - 2 - widthAdedForSlide + 5, 
						            	   									   stringYPosition[point.getStringIndex()] + 2, 
						            	   									   (beatWidth*2) + 5 + widthAdedForSlide, 
						            	   									   mPaint, 
						            	   									   trackType, 
						            	   									   resolution, 
						            	   									   stringYPosition, 
						            	   									   point.getStringIndex(), 
						            	   									   false,
						            	   									   point.getMeasureStart() == point.getMeasureEnd(),
						            	   									   false,
						            	   									   false);
												
						            		}else if(slideDirNext == 2){
												effectsRenderer.drawSlides(canvas, 
						            	   									   slideType, 
						            	   									   slideDirNext, 
						            	   									   xStartPosition - 2 - widthAdedForSlide + 5, 
						            	   									   stringYPosition[point.getStringIndex()] - 1, 
						            	   									   (beatWidth*2) + 5 + widthAdedForSlide, 
						            	   									   mPaint, 
						            	   									   trackType, 
						            	   									   resolution, 
						            	   									   stringYPosition, 
						            	   									   point.getStringIndex(), 
						            	   									   false,
						            	   									   point.getMeasureStart() == point.getMeasureEnd(),
						            	   									   false,
						            	   									   false);
											}
										}else if(point.getBeatEnd() == beatIndex){
																					
										}
									}else{ //Middle of line
										// Other positions draw a single forward piece of one beat
										// width, at the span's first beat and at each beat inside
										// it.
										if(beatIndex == point.getBeatStart()){
											effectsRenderer.drawSlides(canvas, 
					            	   						   slideType, 
					            	   						   slideDirNext, 
					            	   						   xStartPosition,
					            	   						   stringYPosition[point.getStringIndex()], 
					            	   						   beatWidth, 
					            	   						   mPaint, 
					            	   						   trackType, 
					            	   						   resolution, 
					            	   						   stringYPosition, 
					            	   						   point.getStringIndex(), 
					            	   						   false,
					            	   						   point.getMeasureStart() == point.getMeasureEnd(),
					            	   						   false,
					            	   						   false);
										}else if(point.getBeatStart() < beatIndex && 
										   		 beatIndex < point.getBeatEnd()){
											
											effectsRenderer.drawSlides(canvas, 
					            	   						   slideType, 
					            	   						   slideDirNext, 
					            	   						   xStartPosition,
					            	   						   stringYPosition[point.getStringIndex()], 
					            	   						   beatWidth, 
					            	   						   mPaint, 
					            	   						   trackType, 
					            	   						   resolution, 
					            	   						   stringYPosition, 
					            	   						   point.getStringIndex(), 
					            	   						   false,
					            	   						   point.getMeasureStart() == point.getMeasureEnd(),
					            	   						   false,
					            	   						   false);
										}else if(point.getBeatEnd() == beatIndex){
				
										}
									}
								}
							}
							break;
						}
					case 4: //Legato
						{
							// For type 4, strings at or after numStrings/2 count as the lower
							// half, for example indexes 3, 4 and 5 with 6 strings. This flag takes
							// the place of the low-hammer flag in the arcs below.
							int upperHalfOfStringIndex = numStrings/2;
							boolean isLowerHalfString = false;
							if(upperHalfOfStringIndex <= stringIndx){
								isLowerHalfString = true;
							}
					
							// Unlike type 3, only this measure's time-signature and repeat offsets
							// are used, and they apply at every position.
							int beatWidthToAdd = 0;
							if(hasTimeSignature){
								beatWidthToAdd = beatWidthToAdd + timeSignatureXOffset; 
							}
							if(hasRepeat){
								beatWidthToAdd = beatWidthToAdd + repeatXOffset;  
							}
				
							int slideType = point.getSlideType();
							if(point.getBeatStart() <= beatIndex && point.getBeatEnd() >= beatIndex &&
							   point.getStringIndex() == stringIndex){
								// The slide part follows the type 3 rules for direction and
								// placement, with beatWidthToAdd as its offset.
								if(point.getMeasureStart() == point.getMeasureEnd() && 
								   point.getBeatEnd() != beatIndex &&
								   point.getBeatStart() <= beatIndex){
									//Next note
				                    int slideDir = 1;
									int nextNoteIndex = beatIndex + 1;
									if(nextNoteIndex < linkedBeats.size()){
										GpBeatVo nextNoteBeat = linkedBeats.get(nextNoteIndex);
										for(GpNoteVo note : nextNoteBeat.getNotes()){
											if(stringIndex == note.getStringIndex()){
												if(fretNumber < note.getFretNumber()){
													if((point.getBeatEnd() - point.getBeatStart()) > 1){
														slideDir =  1;
													}else{
														slideDir =  2;
													}
													break;
												}else if(fretNumber > note.getFretNumber()){
													if((point.getBeatEnd() - point.getBeatStart()) > 1){
														slideDir =  2;
													}else{
														slideDir =  1;
													}
													break;
												}
											}
										}
									}	
									//Only draw slides direction up or down
									effectsRenderer.drawSlides(canvas, 
					            	   						   slideType, 
					            	   						   slideDir, 
					            	   						   xStartPosition,
					            	   						   stringYPosition[point.getStringIndex()], 
					            	   						   beatWidth, 
					            	   						   mPaint, 
					            	   						   trackType, 
					            	   						   resolution, 
					            	   						   stringYPosition, 
					            	   						   point.getStringIndex(), 
					            	   						   false,
					            	   						   point.getMeasureStart() == point.getMeasureEnd(),
					            	   						   false,
					            	   						   false);
								}else if(point.getMeasureStart() != point.getMeasureEnd()){ 
									int slideDirNext = 1;
									//Next note
									int nextNoteIndex = beatIndex + 1;
									if(nextNoteIndex < linkedBeats.size()){
										GpBeatVo nextNoteBeat = linkedBeats.get(nextNoteIndex);
										for(GpNoteVo note : nextNoteBeat.getNotes()){
											if(stringIndex == note.getStringIndex()){
												if(fretNumber < note.getFretNumber()){
													slideDirNext = 1;
													break;
												}else if(fretNumber > note.getFretNumber()){
													slideDirNext = 2;
													break;
												}
											}
										}
									}
									
									//Previous note
									int prevNoteIndex = beatIndex - 1;
									int slideDir = 1;
									if(prevNoteIndex < linkedBeats.size() && prevNoteIndex > -1){
										GpBeatVo previousBeat = linkedBeats.get(prevNoteIndex);
										for(GpNoteVo pNote : previousBeat.getNotes()){
											if(stringIndex == pNote.getStringIndex()){
												if(pNote.getFretNumber() < fretNumber){
													slideDir = 1;
													break;
												}else if(pNote.getFretNumber() > fretNumber){
													slideDir = 2;
													break;
												}											
											}
										}
									}
									if(beatLocation == startOfBeat){ //First beat of the measure
										if(beatIndex == point.getBeatStart()){
											effectsRenderer.drawSlides(canvas, 
							            	   						   slideType, 
							            	   						   slideDirNext, 
							            	   						   xStartPosition,
							            	   						   stringYPosition[point.getStringIndex()], 
							            	   						   beatWidth, 
							            	   						   mPaint, 
							            	   						   trackType, 
							            	   						   resolution, 
							            	   						   stringYPosition, 
							            	   						   point.getStringIndex(), 
							            	   						   false,
							            	   						   point.getMeasureStart() == point.getMeasureEnd(),
							            	   						   false,
							            	   						   false);
					                        	
										}else if(point.getBeatStart() < beatIndex && 
												 beatIndex < point.getBeatEnd()){
											effectsRenderer.drawSlides(canvas, 
							            	   						   slideType, 
							            	   						   slideDir, 
							            	   						   xStartPosition - (beatWidth*2)- 3 - beatWidthToAdd,
							            	   						   stringYPosition[point.getStringIndex()], 
							            	   					       (beatWidth*2) + 5 + beatWidthToAdd, 
							            	   					       mPaint, 
							            	   					       trackType, 
							            	   						   resolution, 
							            	   						   stringYPosition, 
							            	   						   point.getStringIndex(), 
							            	   						   false,
							            	   						   point.getMeasureStart() == point.getMeasureEnd(),
							            	   						   false,
							            	   						   false);
											effectsRenderer.drawSlides(canvas, 
							            	   						   slideType, 
							            	   						   slideDirNext, 
							            	   						   xStartPosition,
							            	   						   stringYPosition[point.getStringIndex()], 
							            	   						   beatWidth, 
							            	   						   mPaint, 
							            	   						   trackType, 
							            	   						   resolution, 
							            	   						   stringYPosition, 
							            	   						   point.getStringIndex(), 
							            	   						   false,
							            	   						   point.getMeasureStart() == point.getMeasureEnd(),
							            	   						   false,
							            	   						   false);
										}else if(point.getBeatEnd() == beatIndex){

											// The span's last beat on a START position draws a
											// backward piece 10 pixels longer than the one for
											// inner beats.
											effectsRenderer.drawSlides(canvas, 
							            	   						   slideType, 
							            	   						   slideDir, 
							            	   						   xStartPosition - (beatWidth*2)- 3 - beatWidthToAdd,
							            	   						   stringYPosition[point.getStringIndex()], 
							            	   						   (beatWidth*2) + 5 + beatWidthToAdd + 10, 
							            	   						   mPaint, 
							            	   						   trackType, 
							            	   						   resolution, 
							            	   						   stringYPosition, 
							            	   						   point.getStringIndex(), 
							            	   						   false,
							            	   						   point.getMeasureStart() == point.getMeasureEnd(),
							            	   						   false,
							            	   						   false);
										}
					
									}else if(beatLocation == endOfBeat){ //Last beat of the measure
										if(beatIndex == point.getBeatStart()){
					
											if(slideDirNext == 1){
												// END position: direction 1 draws 2 pixels lower
												// and, at the span's first beat, 10 pixels longer,
												// while direction 2 draws 2 pixels higher.
												effectsRenderer.drawSlides(canvas, 
						            	   									   slideType, 
						            	   									   slideDirNext, 
						            	   									   xStartPosition - 2 - beatWidthToAdd,
						            	   									   stringYPosition[point.getStringIndex()] + 2, 
						            	   									   (beatWidth*2) + 5 + beatWidthToAdd + 10, 
						            	   									   mPaint, 
						            	   									   trackType, 
						            	   									   resolution, 
						            	   									   stringYPosition, 
						            	   									   point.getStringIndex(), 
						            	   									   false,
						            	   									   point.getMeasureStart() == point.getMeasureEnd(),
						            	   									   false,
						            	   									   false);
											}else if(slideDirNext == 2){
					
												effectsRenderer.drawSlides(canvas, 
						            	   									   slideType, 
						            	   									   slideDirNext, 
						            	   									   xStartPosition - 2 - beatWidthToAdd,
						            	   									   stringYPosition[point.getStringIndex()] - 2, 
						            	   									   (beatWidth*2) + 5 + beatWidthToAdd, 
						            	   									   mPaint, 
						            	   									   trackType, 
						            	   									   resolution, 
						            	   									   stringYPosition, 
						            	   									   point.getStringIndex(), 
						            	   									   false,
						            	   									   point.getMeasureStart() == point.getMeasureEnd(),
						            	   									   false,
						            	   									   false);
											}
										}else if(point.getBeatStart() < beatIndex && 
												 beatIndex < point.getBeatEnd()){
											
					
											if(slideDirNext == 1){
												effectsRenderer.drawSlides(canvas, 
						            	   									   slideType, 
						            	   									   slideDirNext, 
						            	   									   xStartPosition - 2 - beatWidthToAdd,
						            	   									   stringYPosition[point.getStringIndex()] + 2, 
						            	   									   (beatWidth*2) + 5 + beatWidthToAdd, 
						            	   									   mPaint, 
						            	   									   trackType, 
						            	   									   resolution, 
						            	   									   stringYPosition, 
						            	   									   point.getStringIndex(), 
						            	   									   false,
						            	   									   point.getMeasureStart() == point.getMeasureEnd(),
						            	   									   false,
						            	   									   false);
											}else if(slideDirNext == 2){
												effectsRenderer.drawSlides(canvas, 
						            	   									   slideType, 
						            	   									   slideDirNext, 
						            	   									   xStartPosition - 2 - beatWidthToAdd,
						            	   									   stringYPosition[point.getStringIndex()] - 2, 
						            	   									   (beatWidth*2) + 5 + beatWidthToAdd, 
						            	   									   mPaint, 
						            	   									   trackType, 
						            	   									   resolution, 
						            	   									   stringYPosition, 
						            	   									   point.getStringIndex(), 
						            	   									   false,
						            	   									   point.getMeasureStart() == point.getMeasureEnd(),
						            	   									   false,
						            	   									   false);
											}
										}else if(point.getBeatEnd() == beatIndex){
											
										}
									}else{//Middle of same line
										if(beatIndex == point.getBeatStart()){
											effectsRenderer.drawSlides(canvas, 
							            	   						   slideType, 
							            	   						   slideDirNext, 
							            	   						   xStartPosition,
							            	   						   stringYPosition[point.getStringIndex()], 
							            	   						   beatWidth, 
							            	   						   mPaint, 
							            	   						   trackType, 
							            	   						   resolution, 
							            	   						   stringYPosition, 
							            	   						   point.getStringIndex(), 
							            	   						   false,
							            	   						   point.getMeasureStart() == point.getMeasureEnd(),
							            	   						   false,
							            	   						   false);
					                        				
										}else if(point.getBeatStart() < beatIndex && 
												 beatIndex < point.getBeatEnd()){
											
											effectsRenderer.drawSlides(canvas, 
							            	   						   slideType, 
							            	   						   slideDirNext, 
							            	   						   xStartPosition,
							            	   						   stringYPosition[point.getStringIndex()], 
							            	   						   beatWidth, 
							            	   						   mPaint, 
							            	   						   trackType, 
							            	   						   resolution, 
							            	   						   stringYPosition, 
							            	   						   point.getStringIndex(), 
							            	   						   false,
							            	   						   point.getMeasureStart() == point.getMeasureEnd(),
							            	   						   false,
							            	   						   false);
										}else if(point.getBeatEnd() == beatIndex){
				
										}									
									}
								}
							}
							
							// After the slide, an arc is drawn over the same span, with the footer
							// offset added only when the span leaves the measure.
							int widthAdd = beatWidthToAdd; //width to add for HO and pull off
							if(isSingleEffectSpan == false){ //Add additional width to connect with next measure
								widthAdd = widthAdd + Constants.MEASURE_FOOTER_X_OFFSET;
							}
			
							if(point.getMeasureStart() <= measureIndex && 
	   					   	   point.getMeasureEnd() >= measureIndex && 
	   					   	   point.getStringIndex() == stringIndex){
								
				    			if(point.getMeasureStart() == measureIndex && 
				    			   point.getBeatStart() == beatIndex){
				
				        			float xToMeasureEnd = 0F;
				            		xToMeasureEnd = point.getSpanWidth();
									xToMeasureEnd = xToMeasureEnd * (isTabletMode ? 130 : 
						    															Constants.WHOLE_BEAT_SIZE) 
						    															* beatMultiplier;
		            	
									if(isSingleEffectSpan == false){
										xToMeasureEnd = xToMeasureEnd + widthAdd;
									}
			            	
									// Single-measure spans longer than one beat are shortened by
									// HAMMER_END_OFFSET.
									if(isSingleEffectSpan && (point.getBeatEnd() - point.getBeatStart()) > 1){
										xToMeasureEnd = xToMeasureEnd - Constants.HAMMER_END_OFFSET;
									}
									
									if(isSingleEffectSpan == false){
										effectsRenderer.drawSpanHammers2(canvas, 
				            											 xStartPosition - 2, 
				            											 Math.round(xToMeasureEnd), 
				            											 stringYPosition[stringIndx] + 1,  
											        					 Color.BLACK, 
											        					 true, 
											        					 false,
											        					 beatLocation,		        												 
											        					 isSingleEffectSpan,
											        					 trackType,
											        					 isLowerHalfString);
									}else{
										int xStrPos = xStartPosition - 2;
										
										int yPos = stringYPosition[stringIndx];
										// Single-measure arcs on lower-half strings start 10
										// pixels further right, lose half the footer offset and
										// use y + 1. Upper-half strings lose the full footer
										// offset and use y + 5.
										if(isLowerHalfString){
											effectsRenderer.drawSpanHammers2(canvas, 
                    												 xStrPos + 10, 
                    												 Math.round(xToMeasureEnd - (Constants.MEASURE_FOOTER_X_OFFSET/2)), 
                    												 yPos + 1,  
                    												 Color.BLACK, 
                    												 true, 
                    												 false,
                    												 beatLocation,		        												 
                    												 isSingleEffectSpan,
                    												 trackType,
                    												 isLowerHalfString);
										}else{
											effectsRenderer.drawSpanHammers2(canvas, 
                    												 xStrPos, 
                    												 Math.round(xToMeasureEnd - Constants.MEASURE_FOOTER_X_OFFSET), 
                    												 yPos + 5, 
                    												 Color.BLACK, 
                    												 true, 
                    												 false,
                    												 beatLocation,		        												 
                    												 isSingleEffectSpan,
                    												 trackType,
                    												 isLowerHalfString);
										}
									}
				    			}else if(point.getMeasureEnd() == measureIndex && 
				    					 point.getBeatEnd() == beatIndex &&
				    					 (isFirstOnBlock || (isMiddleOnBlock && !isMeasureInsideTheBlock(point.getMeasureEnd())))){
				    				
									float xToMeasureEnd = 0F;
		            		
									xToMeasureEnd = point.getSpanWidth();
									xToMeasureEnd = xToMeasureEnd * (isTabletMode ? 130 : 
							    															Constants.WHOLE_BEAT_SIZE) 
							    															* beatMultiplier;
		                    		if(isSingleEffectSpan == false){
		                    			xToMeasureEnd = xToMeasureEnd + widthAdd;
		                    		}
				            		
									int yStartPos = stringYPosition[stringIndx];
				            		
									if(!isSingleEffectSpan){ //Multi measure
										// End piece for a multi-measure span: it starts 5 pixels
										// right of x on a START position (with y + 1 for
										// lower-half strings) and 2 pixels right otherwise.
										if(beatLocation == startOfBeat){ //If at beginning of beat
											if(isLowerHalfString){
												yStartPos = yStartPos + 1;
											}
												
											effectsRenderer.drawSpanHammers2(canvas, 
		                   											 xStartPosition + 5, 
		                   											 Math.round(xToMeasureEnd), 
		                   											 yStartPos, 
		                   											 Color.BLACK, 
		                   											 false, 
		                   											 true,
		                   											 beatLocation,		      
		                   											 isSingleEffectSpan,
		                   											 trackType,
		                   											 isLowerHalfString);
										}else{
											effectsRenderer.drawSpanHammers2(canvas, 
		                   											 xStartPosition + 2, 
		                   											 Math.round(xToMeasureEnd), 
		                   											 yStartPos, 
		                   											 Color.BLACK, 
		                   											 false, 
		                   											 true,
		                   											 beatLocation,		        											 
		                   											 isSingleEffectSpan,
		                   											 trackType,
		                   											 isLowerHalfString);
										}
									}
				    			}else if(point.getMeasureStart() < measureIndex && 
				    					 point.getMeasureEnd() != measureIndex && 
				    					 beatLocation == startOfBeat && 
				    					 point.getBeatStart() < beatIndex && 
				    					 point.getBeatEnd() > beatIndex &&
				    					 point.getBeatStart() < beatIndex && 
				    					 point.getBeatEnd() > beatIndex &&
				    					 isFirstOnBlock){
				    				
			    				// The carry-over piece is built like the type 1 version, then
			    				// shifted 2 pixels right and 2 pixels down.
			    				float xToBeatEnd = 0F;
								for(int p = 0; p < linkedBeats.size(); p++){
									if(p >= point.getBeatStart()){
										if(p <= beatIndex){
			            		
											GpBeatVo beatL = linkedBeats.get(p);
											xToBeatEnd = xToBeatEnd + beatL.getBeatWidth();										
										}else{
											break;
										}
									}
								}
		    				
		    				//this is to identify which direction the spanning effects should go 
		    				int yEndPos = stringYPosition[stringIndx];
		    				if(measureIndex != point.getMeasureStart() && measureIndex != point.getMeasureEnd()){
		    					int offset = point.getMeasureEnd() - point.getMeasureStart();
			            		
		    					if(offset > 1){
		    						offset = offset - 1;
		    					}
			            		
		    					if(point.isLowHammer()){
		    						yEndPos = yEndPos + (1 * offset);
		    					}else{
		    						yEndPos = yEndPos - (1 * offset);
		    					}
		    				}
			    				
		    				xToBeatEnd = xToBeatEnd * (isTabletMode ? 130 : 
							    												Constants.WHOLE_BEAT_SIZE) 
							    												* beatMultiplier;
			    				
		    				float xToMeasureEnd = 0F;
		            		
					        xToMeasureEnd = point.getSpanWidth();
					        xToMeasureEnd = xToMeasureEnd * (isTabletMode ? 130 : 
						    															Constants.WHOLE_BEAT_SIZE) 
						    															* beatMultiplier;
					        if(isSingleEffectSpan == false){					        	
					        	xToMeasureEnd = xToMeasureEnd + widthAdd;
					        }
			            	
					        yEndPos = yEndPos + 2;
					        		    				
					        //Draw the line
							effectsRenderer.drawSpanHammers2(canvas, 
		    											 Math.round(xStartPosition - xToBeatEnd) + 2, 
		    											 Math.round(xToMeasureEnd), 
		    											 yEndPos, 
		    											 Color.BLACK, 
		    											 false, 
		    											 false,
		    											 beatLocation,		        												 
		    											 isSingleEffectSpan,
		    											 trackType,
		    											 isLowerHalfString);
				    			}            	
			    			}
							
							break;
						}
					case 7: //Vibrato
						{
							// Type 7 is drawn in both views and has no string check, so it is
							// reached for every note of the beat. Its time-signature and repeat
							// offsets are used only by the carry-over piece.
							int widthAdded2VibratoEnd = 0;
							if(hasTimeSignature){
								widthAdded2VibratoEnd = widthAdded2VibratoEnd + timeSignatureXOffset; 
							}
							if(hasRepeat){
								widthAdded2VibratoEnd = widthAdded2VibratoEnd + repeatXOffset;  
							}
				
							if(point.getMeasureStart() <= measureIndex && 
									point.getMeasureEnd() >= measureIndex){
										
								if(measureIndex == point.getMeasureStart() &&
										point.getMeasureStart() == point.getMeasureEnd() &&
										beatIndex == point.getBeatStart()){ //Vibrato starts and ends within the same measure
				
									float width = 0F;
									float spanWidth = 0F;
							
									// The single-measure width sums linked beats from the start
									// beat up to, but not including, the end beat. For example,
									// two beats of 0.25 give 0.5 × 130 = 65 pixels in tablet mode
									// with multiplier 1.
									for(int p = 0; p < linkedBeats.size(); p++){
										if(p >= point.getBeatStart() && p < point.getBeatEnd()){
											GpBeatVo beatL = linkedBeats.get(p);
											spanWidth = spanWidth + beatL.getBeatWidth();
										}	
									}
				
									width = spanWidth;
									width = width * (isTabletMode ? 130 : 
				    													Constants.WHOLE_BEAT_SIZE) 
				    													* beatMultiplier;						
									effectsRenderer.drawVibratos(context, 
								   								 canvas, 
								   								 Math.round(xStartPosition), 
								   								 Math.round(width), 
								   								 trackType, 
								   								 resolution);
								}else if(point.getMeasureStart() == measureIndex &&
										beatIndex == point.getBeatStart() &&
										point.getMeasureStart() != point.getMeasureEnd()){ //Vibrato starts in this measure and ends in a later one
				
									// Start of a multi-measure vibrato: the scaled span width plus
									// the footer offset, starting at the current x.
									float width = point.getSpanWidth();
									width = width * (isTabletMode ? 130 : 
				    													Constants.WHOLE_BEAT_SIZE) 
				    													* beatMultiplier;
									width = width + Constants.MEASURE_FOOTER_X_OFFSET;
									effectsRenderer.drawVibratos(context, 
									   		 canvas, 
											 Math.round(xStartPosition), 
											 Math.round(width), 
											 trackType, 
											 resolution);

								}else if(point.getMeasureStart() != measureIndex &&
										point.getMeasureEnd() != measureIndex && 
										beatLocation == startOfBeat && 
										point.getMeasureStart() != point.getMeasureEnd() &&
										isFirstOnBlock && 
										beatLocation == startOfBeat){ //Vibrato started from previous row etc. on current beat
				
									// Carry-over on the START beat of a block's first measure. The
									// line starts left of x by the scaled linked-beat widths from
									// the start beat through this one, and 3 pixels further left.
									// Its length adds MEASURE_BEAT_START_X_COORD and the header
									// offsets to the scaled span.
									float xToBeatEnd = 0F;
									xToBeatEnd = 0;
							
									for(int p = 0; p < linkedBeats.size(); p++){ //draw up to beat end
										if(p >= point.getBeatStart()){
											if(p <= beatIndex){
							            		
												GpBeatVo beatL = linkedBeats.get(p);
												xToBeatEnd = xToBeatEnd + beatL.getBeatWidth();										
											}else{
												break;
											}
										}
									}
				
									xToBeatEnd = xToBeatEnd * (isTabletMode ? 130 : 
    																				Constants.WHOLE_BEAT_SIZE) 
    																				* beatMultiplier;
									
									if(beatLocation != startOfBeat){
										xToBeatEnd = xToBeatEnd + Constants.MEASURE_BEAT_START_X_COORD;
									}
				
									float xToMeasureEnd = 0F;
			            		
									xToMeasureEnd = point.getSpanWidth();
									xToMeasureEnd = xToMeasureEnd * (isTabletMode ? 130 : 
			    															Constants.WHOLE_BEAT_SIZE) 
			    															* beatMultiplier;
									
									if(beatLocation == startOfBeat){ //Add additional for the start of the beat 
										xToMeasureEnd = xToMeasureEnd + Constants.MEASURE_BEAT_START_X_COORD;
									}
									
									if(isSingleEffectSpan == false){
										xToMeasureEnd = xToMeasureEnd + (float)widthAdded2VibratoEnd;
									}
							
									xStartPosition = xStartPosition - 3;
			
									effectsRenderer.drawVibratos(context, 
											   canvas, 
											   Math.round(xStartPosition - xToBeatEnd), 
											   Math.round(xToMeasureEnd), 
											   trackType, 
											   resolution);
								}
							}
						}
						break;	
					case 5: //Let ring
						{
							// Type 5 uses the vibrato layout but draws through drawSpanLetRings in
							// gray, and only the carry-over piece passes true.
							int widthAdded2LetRing = 0;
							if(hasTimeSignature){
								widthAdded2LetRing = widthAdded2LetRing + timeSignatureXOffset; 
							}
							if(hasRepeat){
								widthAdded2LetRing = widthAdded2LetRing + repeatXOffset;  
							}
				
							if(point.getMeasureStart() <= measureIndex && 
									point.getMeasureEnd() >= measureIndex){
										
								if(measureIndex == point.getMeasureStart() &&
										point.getMeasureStart() == point.getMeasureEnd() &&
										beatIndex == point.getBeatStart()){ //Let ring starts and ends within the same measure
				
									float width = 0F;
									float spanWidth = 0F;
							
									for(int p = 0; p < linkedBeats.size(); p++){
										if(p >= point.getBeatStart() && p < point.getBeatEnd()){
											GpBeatVo beatL = linkedBeats.get(p);
											spanWidth = spanWidth + beatL.getBeatWidth();
										}	
									}
				
									width = spanWidth;
									width = width * (isTabletMode ? 130 : 
				    													Constants.WHOLE_BEAT_SIZE) 
				    													* beatMultiplier;						
									effectsRenderer.drawSpanLetRings(canvas, 
					            									 Math.round(xStartPosition), 
					            									 Math.round(width), 
					            									 mPaint, 
					            									 trackType, 
					            									 Color.GRAY,
					            									 false,
					            									 resolution);
								}else if(point.getMeasureStart() == measureIndex &&
										beatIndex == point.getBeatStart() &&
										point.getMeasureStart() != point.getMeasureEnd()){ //Let ring starts in this measure and ends in a later one
				
									float width = point.getSpanWidth();
									width = width * (isTabletMode ? 130 : 
				    													Constants.WHOLE_BEAT_SIZE) 
				    													* beatMultiplier;
									width = width + Constants.MEASURE_FOOTER_X_OFFSET;

									effectsRenderer.drawSpanLetRings(canvas, 
					            									 Math.round(xStartPosition), 
					            									 Math.round(width), 
					            									 mPaint, 
					            									 trackType, 
					            									 Color.GRAY,
					            									 false,
					            									 resolution);

								}else if(point.getMeasureStart() != measureIndex &&
										point.getMeasureEnd() != measureIndex && 
										beatLocation == startOfBeat && 
										point.getMeasureStart() != point.getMeasureEnd() &&
										isFirstOnBlock && 
										beatLocation == startOfBeat){ //Let ring started from previous row etc. on current beat
				
									float xToBeatEnd = 0F;
									xToBeatEnd = 0;
							
									for(int p = 0; p < linkedBeats.size(); p++){ //draw up to beat end
										if(p >= point.getBeatStart()){
											if(p <= beatIndex){
							            		
												GpBeatVo beatL = linkedBeats.get(p);
												xToBeatEnd = xToBeatEnd + beatL.getBeatWidth();										
											}else{
												break;
											}
										}
									}
				
									xToBeatEnd = xToBeatEnd * (isTabletMode ? 130 : 
    																				Constants.WHOLE_BEAT_SIZE) 
    																				* beatMultiplier;
									// Unlike the vibrato, the carry-over start also moves left by
									// the current beat's width. With 0.5 of summed width at scale
									// 130 and a 40-pixel beat, the start moves 65 + 40 = 105
									// pixels left.
									xToBeatEnd = xToBeatEnd + beatWidth;
									
									if(beatLocation != startOfBeat){
										xToBeatEnd = xToBeatEnd + (Constants.MEASURE_BEAT_START_X_COORD + 25);
									}
				
									float xToMeasureEnd = 0F;
			            		
									xToMeasureEnd = point.getSpanWidth();
									xToMeasureEnd = xToMeasureEnd * (isTabletMode ? 130 : 
			    															Constants.WHOLE_BEAT_SIZE) 
			    															* beatMultiplier;
									
									if(beatLocation == startOfBeat){ //Add additional for the start of the beat 
										xToMeasureEnd = xToMeasureEnd + Constants.MEASURE_BEAT_START_X_COORD;
									}
									
									if(isSingleEffectSpan == false){
										xToMeasureEnd = xToMeasureEnd + (float)widthAdded2LetRing;
									}
									
									effectsRenderer.drawSpanLetRings(canvas, 
					            									 Math.round(xStartPosition - xToBeatEnd), 
					            									 Math.round(xToMeasureEnd), 
					            									 mPaint, 
					            									 trackType, 
					            									 Color.GRAY,
					            									 true,
					            									 resolution);
								}
							}
						}
						break;	
					case 6: //Palm mute
						{
							//When palm mute is ON
							
							int widthAdded2PalmMute = 0;
							// Type 6 repeats the let-ring layout through drawSpanPalmMutes, and
							// its offsets likewise apply only to the carry-over piece.
							if(hasTimeSignature){
								widthAdded2PalmMute = widthAdded2PalmMute + timeSignatureXOffset; 
							}
							if(hasRepeat){
								widthAdded2PalmMute = widthAdded2PalmMute + repeatXOffset;  
							}
				
							if(point.getMeasureStart() <= measureIndex && 
									point.getMeasureEnd() >= measureIndex){
										
								if(measureIndex == point.getMeasureStart() &&
										point.getMeasureStart() == point.getMeasureEnd() &&
										beatIndex == point.getBeatStart()){ //PalmMute starts and ends within the same measure
				
									float width = 0F;
									float spanWidth = 0F;
							
									for(int p = 0; p < linkedBeats.size(); p++){
										if(p >= point.getBeatStart() && p < point.getBeatEnd()){
											GpBeatVo beatL = linkedBeats.get(p);
											spanWidth = spanWidth + beatL.getBeatWidth();
										}	
									}
				
									width = spanWidth;
									width = width * (isTabletMode ? 130 : 
				    													Constants.WHOLE_BEAT_SIZE) 
				    													* beatMultiplier;						
									effectsRenderer.drawSpanPalmMutes(canvas, 
					            									  Math.round(xStartPosition), 
					            									  Math.round(width), 
					            									  mPaint, 
					            									  trackType, 
					            									  Color.GRAY,
					            									  false,
					            									  resolution);
								}else if(point.getMeasureStart() == measureIndex &&
										beatIndex == point.getBeatStart() &&
										point.getMeasureStart() != point.getMeasureEnd()){ //PalmMute starts in this measure and ends in a later one
				
									float width = point.getSpanWidth();
									width = width * (isTabletMode ? 130 : 
				    													Constants.WHOLE_BEAT_SIZE) 
				    													* beatMultiplier;
									width = width + Constants.MEASURE_FOOTER_X_OFFSET;

									effectsRenderer.drawSpanPalmMutes(canvas, 
					            									  Math.round(xStartPosition), 
					            									  Math.round(width), 
					            									  mPaint, 
					            									  trackType, 
					            									  Color.GRAY,
					            									  false,
					            									  resolution);

								}else if(point.getMeasureStart() != measureIndex &&
										point.getMeasureEnd() != measureIndex && 
										beatLocation == startOfBeat && 
										point.getMeasureStart() != point.getMeasureEnd() &&
										isFirstOnBlock && 
										beatLocation == startOfBeat){ //PalmMute started from previous row etc. on current beat
				
									float xToBeatEnd = 0F;
									xToBeatEnd = 0;
							
									for(int p = 0; p < linkedBeats.size(); p++){ //draw up to beat end
										if(p >= point.getBeatStart()){
											if(p <= beatIndex){
							            		
												GpBeatVo beatL = linkedBeats.get(p);
												xToBeatEnd = xToBeatEnd + beatL.getBeatWidth();										
											}else{
												break;
											}
										}
									}
				
									xToBeatEnd = xToBeatEnd * (isTabletMode ? 130 : 
    																				Constants.WHOLE_BEAT_SIZE) 
    																				* beatMultiplier;
									// As for let ring, the current beat width is added before the
									// extra shift.
									xToBeatEnd = xToBeatEnd + beatWidth;
									
									if(beatLocation != startOfBeat){
										xToBeatEnd = xToBeatEnd + (Constants.MEASURE_BEAT_START_X_COORD + 25);
									}
				
									float xToMeasureEnd = 0F;
			            		
									xToMeasureEnd = point.getSpanWidth();
									xToMeasureEnd = xToMeasureEnd * (isTabletMode ? 130 : 
			    															Constants.WHOLE_BEAT_SIZE) 
			    															* beatMultiplier;
									
									if(beatLocation == startOfBeat){ //Add additional for the start of the beat 
										xToMeasureEnd = xToMeasureEnd + Constants.MEASURE_BEAT_START_X_COORD;
									}
									
									if(isSingleEffectSpan == false){
										xToMeasureEnd = xToMeasureEnd + (float)widthAdded2PalmMute;
									}
									xToBeatEnd = xToBeatEnd + 10; //shift the palm mute start left by 10
									
									effectsRenderer.drawSpanPalmMutes(canvas, 
					            									  Math.round(xStartPosition - xToBeatEnd), 
					            									  Math.round(xToMeasureEnd), 
					            									  mPaint, 
					            									  trackType, 
					            									  Color.GRAY,
					            									  true,
					            									  resolution);
								}
							}
						}
						break;
			}
		}
	}
	
	
	private boolean isMeasureInsideTheBlock(int measureIndex){
		// An inclusive range test against the indexes recorded by drawCanvas. For example, with
		// first 4 and last 7, both 4 and 7 are inside and 8 is outside. Before any drawCanvas call
		// both indexes are -1, so only -1 counts as inside.
		boolean isInside = true;
		if(firstMeasureOnBlockIndex <= measureIndex && measureIndex <= lastMeasureOnBlockIndex){
			isInside = true;
		}else{
			isInside = false;
		}
		return isInside;
	}
}
