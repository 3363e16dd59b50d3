/*
 * Draws one measure of guitar tablature onto an Android canvas: strings, tab label, time
 * signature, repeat marks, measure number, rests, fret numbers, durations, chords, remarks,
 * lyrics, and effects that run across several beats or measures. Callers fill the view through its
 * setters with a header, a body of beats, a beat list for neighbour look-ups and the
 * spanning-effect points. onDraw then walks the beats left to right, moving an x cursor by each
 * beat's scaled width. For every note it calls renderSpanningEffects, which uses the beat's place
 * inside each effect's span to pick which piece of a slide, arc, tie or marker line to draw. The
 * actual shapes are drawn by the BasicRenderer and EffectsRenderer obtained in the constructor.
 */
package com.elnomex.guitartabs.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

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

public class MeasureView extends View {
	/**
	 * Save flags for the saveLayerAlpha call in onDraw. They save the matrix and the clip and make
	 * an alpha layer clipped to its bounds. The canvas.restore at the end of onDraw closes this
	 * layer, so the two calls must stay paired.
	 */
	private static final int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | 
    		  							  Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
    		  							  Canvas.CLIP_TO_LAYER_SAVE_FLAG;
	
	/**
	 * Stays -1 until setScreenResolution is called. It is handed unchanged to nearly every
	 * renderer call.
	 */
	private int screenResolution = -1;
	
	/**
	 * When true, onDraw draws each beat's own lyric under that beat. When false, it draws the
	 * measure-wide text from getLyricsForNonLyricTrack in one call instead: before the beat loop
	 * in phone mode, after it in tablet mode.
	 */
	private boolean isLyricTrack = false;
	/**
	 * Tablet mode changes several things. The background is transparent instead of white. The
	 * whole-beat width is 130 instead of Constants.WHOLE_BEAT_SIZE. Text size is 16. Time
	 * signatures use drawMusicalTimeSignatures. Durations sit 10 px lower. Lyrics are drawn after
	 * the beat loop.
	 */
	private boolean isTabletMode = false;
	/**
	 * Scales every horizontal beat or span width. A beat's pixel width is beatWidth × whole-beat
	 * size × beatMultiplier.
	 */
	private float beatMultiplier = 1f;
	/**
	 * Only forwarded to basicRenderer.drawStrings.
	 */
	private boolean drawEndBlockLines = false;
	/**
	 * Read only in combination with isTabletMode: when both are true, onDraw sets drawTabNumbers
	 * to false.
	 */
	private boolean isMusicalScoreOn = false;
	private boolean isTablatureOn = false;
	
	/**
	 * Source of the display number, marker, time signature, repeat flags, repetition count,
	 * alternate-ending bit mask and the notation group of each beat. The constructor creates an
	 * empty one so the field is never null before setGpMeasureHeader runs.
	 */
	private GpMeasureHeaderVo gpMeasureHeader;
	
	/**
	 * Y coordinate of the last string, taken from stringY right after drawStrings. It is the
	 * vertical extent given to time signatures, repeat marks and the end-of-tab mark.
	 */
	private int totalStringsHeight;
	
	/**
	 * Beat list indexed by beatIndex, used by renderSpanningEffects for neighbour fret look-ups
	 * and for summing beat widths. Several effect paths call linkedBeats.size(). It must therefore
	 * be set before a draw whose effectsPoints reach those paths, or a NullPointerException
	 * follows.
	 */
	private LinkedList<GpBeatVo> linkedBeats;
	/**
	 * Spanning effects handed whole to renderSpanningEffects for every note. A null or empty list
	 * means no spanning effects are drawn.
	 */
	private ArrayList<GpSpanningPointVo> effectsPoints;
	/**
	 * Reloaded from gpMeasureBody at the start of every onDraw, so a body swapped in with
	 * setGpMeasureBody is picked up on the next draw.
	 */
	private ArrayList<GpBeatVo> beats;
	
	private BasicRenderer basicRenderer;
	private EffectsRenderer effectsRenderer;
	
	/**
	 * Paint taken from the renderer's drawables. onDraw resets its text size on every draw
	 * according to orientation and mode, before rests, durations and slides use it.
	 */
	private Paint mPaint;
	
	/**
	 * The number passed to renderMeasureNumber. It is separate from the header's display number,
	 * which drives the first-measure check and the view tag.
	 */
	private int measureCount;
	
	private GpMeasureTrackPairVo gpMeasureBody;
	/**
	 * Y coordinate of each string, indexed by string index. drawStrings receives the array from
	 * the previous draw (null on the first) and returns the one used for the rest of that draw.
	 */
	private int[] stringY;
	
	private int itemId;
	
	/**
	 * Passed to drawStrings. It also picks the lowest string for the duration baseline
	 * (stringY[numStrings - 1]) and splits strings into high and low halves for legato arcs.
	 */
	private int numStrings;
	private int gpVersion;
	
	/**
	 * When true, onDraw closes the measure with drawEndofTab after all beats.
	 */
	private boolean isLastMeasure;
	
	/**
	 * Creates an empty header and body so onDraw and the getters have objects before the setters
	 * are called. It also takes the two renderers and the measure paint that every later draw
	 * uses.
	 */
	public MeasureView(Context context) {
		super(context);
		// Lets the view take focus.
		setFocusable(true);
		gpMeasureHeader = new GpMeasureHeaderVo();
		gpMeasureBody = new GpMeasureTrackPairVo();
		totalStringsHeight = 0;
		basicRenderer = BasicRenderer.getInstance();
		effectsRenderer = EffectsRenderer.getInstance();
		mPaint = basicRenderer.getBasicDrawables().getMeasurePaint();
	}

	/**
	 * Passes the mode on to both renderers as well as keeping it here, so their drawing matches
	 * the branch this view takes in onDraw.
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

	public void setMultiplier(float multiplier) {
		this.beatMultiplier = multiplier;
	}
	
	public void setDrawEndBlockLines(boolean drawEndBlockLines) {
		this.drawEndBlockLines = drawEndBlockLines;
	}
	
	public GpMeasureHeaderVo getGpMeasureHeader() {
		return gpMeasureHeader;
	}

	/**
	 * Tags the view with the zero-based measure index, e.g. display number 1 gives tag 0. The
	 * header must be non-null, since its display number is read at once.
	 */
	public void setGpMeasureHeader(GpMeasureHeaderVo gpMeasureHeader) {
		this.gpMeasureHeader = gpMeasureHeader;
		setTag(Integer.valueOf(this.gpMeasureHeader.getDisplayNumber() - 1));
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
	 * Draws the whole measure in a fixed order. Background, then the alpha layer, then the
	 * strings, which must come first because stringY and totalStringsHeight feed every later call.
	 * Then marker, tab label, time signature, measure number, text size, repeats and measure-wide
	 * lyrics. Then the beat loop, tablet lyrics, the end-of-tab mark, and finally the restore that
	 * closes the layer.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Gates fret numbers and durations. It also gates rests, the marker and beat remarks, the
		// measure number, slides, alternate endings, and non-tab-only spanning effects. It is
		// false only in tablet mode with the musical score on.
		boolean drawTabNumbers = true;
		
		// the tablet musical score view draws these items itself
		if(isTabletMode && isMusicalScoreOn) {
			drawTabNumbers = false;
		}
		
		// X cursor for the current beat. It starts at a constant and grows with each header item:
		// tab label width on the first measure, key-signature offset on a tablet first measure,
		// time-signature offset, repeat offset, then each beat's width. Example: a phone first
		// measure with a time signature and a repeat start begins its first beat at START +
		// TAB_LABEL_WIDTH + TIME_SIGNATURE_X_OFFSET + REPEAT_X_OFFSET.
		int beatStartx = Constants.MEASURE_BEAT_START_X_COORD;
		// Never moved. It is used only as the left edge of the alternate-endings bracket.
		int beatStartAltX = Constants.MEASURE_BEAT_START_ALT_END_X_COORD;
		// Set to each beat's x inside the loop. After the loop it holds the x of the last beat,
		// which the tablet lyric call receives.
		int lyricsStartX = 0;
		
		beats = gpMeasureBody.getBeats();
		
		// Stays 0 when the configuration is neither portrait nor landscape. Then neither text-size
		// branch runs, and the marker and remarks are still drawn, since only landscape hides
		// them.
		int orientation = 0;
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		
		boolean isFirstMeasure = false;
		
		// Clears the canvas before the layer is opened, so the background is not affected by the
		// layer alpha.
		if(isTabletMode) {
			canvas.drawColor(Color.TRANSPARENT);
		}else {
			canvas.drawColor(Color.WHITE);
		}
		
		int top = 0;
		int bottom = Constants.TABLATURE_CANVAS_HEIGHT;
		
		// Everything until canvas.restore is drawn into an offscreen layer. The layer spans the
		// full width and TABLATURE_CANVAS_HEIGHT and is composited with TABLATURE_CANVAS_ALPHA.
		// With CLIP_TO_LAYER_SAVE_FLAG, drawing outside those bounds is clipped.
		canvas.saveLayerAlpha(0f, top, this.getWidth(), bottom, Constants.TABLATURE_CANVAS_ALPHA, LAYER_FLAGS);
		
		// The trailing zeros are extra position arguments for the renderer. The double-bar flag
		// comes from the header.
		stringY = basicRenderer.drawStrings(canvas, this.getWidth(), stringY
				, orientation, numStrings, gpMeasureHeader.isHasDoubleBar(), screenResolution, drawEndBlockLines, 0, 0, 0);
		
		// Assumes drawStrings returned a non-empty array.
		totalStringsHeight = stringY[stringY.length - 1];
		
		// Display number 1 is the only measure treated as first: it gets the tab label and the
		// extra start offsets.
		if(gpMeasureHeader.getDisplayNumber() == 1) {
			isFirstMeasure = true;
		}
		
		boolean addedMarker = false;
		
		if(drawTabNumbers) {
			String remark = gpMeasureHeader.getMarker();
			// The marker is skipped in landscape, when null, and when only whitespace. addedMarker
			// later tells the lyric calls that a marker takes up space above the beats.
			if(remark != null && orientation != Configuration.ORIENTATION_LANDSCAPE) {
				remark = remark.trim();
				if(remark.length() > 0) {
					addedMarker = true;
					basicRenderer.drawRemarks(canvas, beatStartx, remark, orientation, screenResolution);
				}
			}
		}
		
		// The label widens the measure's left margin. Later, the repeat-start sign is moved to
		// MEASURE_TAB_LABEL_WIDTH instead of 0 to stay clear of it.
		if(isFirstMeasure) {
			basicRenderer.drawTabLabel(canvas, stringY, orientation, screenResolution, 0);
			beatStartx = beatStartx + Constants.MEASURE_TAB_LABEL_WIDTH;
		}
		
		// Only the tablet first measure reserves room for a key signature; the phone layout does
		// not.
		if(isTabletMode && isFirstMeasure) {
			beatStartx += Constants.MEASURE_KEY_SIGNATURE_X_OFFSET;
		}
		
		boolean addedTimeSig = false;
		
		int numerator = gpMeasureHeader.getNumerator();
		int denominator = gpMeasureHeader.getDenominator();
		
		// A time signature is handled only when numerator and denominator are both nonzero;
		// otherwise no offset is added and nothing is drawn. In tablet mode with the score on,
		// neither branch draws, but the offset is still added. addedTimeSig is passed to
		// renderSpanningEffects as hasTimeSig.
		if(numerator != 0 && denominator != 0) {
			addedTimeSig = true;
			beatStartx = beatStartx + Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
			
			if(isTabletMode && !isMusicalScoreOn) {
				basicRenderer.drawMusicalTimeSignatures(this.getContext(), canvas, numerator, denominator, totalStringsHeight, orientation
										, isFirstMeasure, gpMeasureHeader.isRepeatStart(), screenResolution, 16f, 0, false, 0);
			}else if(!isTabletMode){
				basicRenderer.drawTimeSignatures(this.getContext(), canvas, numerator, denominator, totalStringsHeight, orientation
						, isFirstMeasure, gpMeasureHeader.isRepeatStart(), screenResolution, isTabletMode && isFirstMeasure, 0);
			}
		}
		
		// The measure number is drawn before the text size is changed just below, so it uses
		// whatever size the paint already had.
		if(drawTabNumbers) {
			basicRenderer.renderMeasureNumber(canvas, measureCount, Constants.MEASURE_NUMBER_X_COORD
					, Constants.MEASURE_NUMBER_Y_COORD, mPaint, orientation, screenResolution, 0);
		}
		
		// The size set here is the one rests, durations and slides get through mPaint later in
		// this draw.
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			mPaint.setTextSize(isTabletMode ? 16f : Constants.MEASURE_TEXT_SIZE_PORT);
		}else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mPaint.setTextSize(isTabletMode ? 16f : Constants.MEASURE_TEXT_SIZE_LAND);
		}
		
		boolean addedRepeat = false;
		
		// The repeat-start sign goes at x 0, or just after the tab label on the first measure.
		// Beats then shift right by MEASURE_REPEAT_X_OFFSET. addedRepeat reaches
		// renderSpanningEffects as hasRepeat, which widens spans that cross into this measure.
		if(gpMeasureHeader.isRepeatStart()) {
			addedRepeat = true;
			int repeatStartX = 0;
			if(isFirstMeasure) {
				repeatStartX = Constants.MEASURE_TAB_LABEL_WIDTH;
			}
			effectsRenderer.drawRepeatStart(canvas, repeatStartX, totalStringsHeight, stringY[0]
					, orientation, screenResolution, isTabletMode && isFirstMeasure);
			beatStartx = beatStartx + Constants.MEASURE_REPEAT_X_OFFSET;
		}
        
		// Any nonzero repetition count draws the repeat-end sign across the full view width. The
		// count is passed along to the renderer.
		if(gpMeasureHeader.getNumberOfRepetitions() != 0) {
			effectsRenderer.drawRepeatEnd(canvas, 0, this.getWidth(), totalStringsHeight, stringY[0], orientation
					, gpMeasureHeader.getNumberOfRepetitions(), screenResolution);
		}
		
		// In phone mode, a non-lyric track draws the measure's lyric text once, starting at x 0,
		// before any beat. In tablet mode the same job is done after the loop by
		// drawLyrics3Original.
		if(!isLyricTrack && !isTabletMode) {
			basicRenderer.drawLyrics2(canvas, lyricsStartX, orientation
					, gpMeasureBody.getLyricsForNonLyricTrack(), this.getWidth()
					, numStrings, addedMarker, screenResolution, beatMultiplier, false);
		}
		
		// Previous-beat state carried between iterations so drawDurations can see the neighbouring
		// beats. -3 marks that there is no previous beat yet; nextDuration uses the same value
		// when there is no next beat.
		boolean prevRest = false;
	    int prevDuration = -3;
	    
	    // Running state for a run of consecutive beats that share a notation group. A change of
	    // group resets the width and counter. Example: groups [0,0,1] with beat widths 0.25, 0.25,
	    // 0.5 give groupWidth/groupCtr of 0.25/0, then 0.5/1, then 0.5/0.
	    int prevGroup = -1;
	    float groupWidth = 0;
	    int groupCtr = 0;
	    float prevBeatWidth = 0;
		
	    for(int i =0; i < beats.size();i++) {
	    	boolean nextRest = false;
	    	int nextDuration = -3;
			boolean nextNextRest = false;
			
			// Looks one and two beats ahead. An empty beat counts as a rest, the same as a real
			// rest.
			if(beats.size() > (i + 1)) {
				if(beats.get(i + 1).isRestBeat() || beats.get(i + 1).isEmptyBeat()) {
					nextRest = true;
				}
				// The next beat must have a non-null duration here, since its type is read without
				// a check.
				nextDuration = beats.get(i + 1).getDuration().getType();
			}
			
			if(beats.size() > (i + 2)) {
				if(beats.get(i + 2).isRestBeat() || beats.get(i + 2).isEmptyBeat()) {
					nextNextRest = true;
				}
			}
			
			GpBeatVo beat = beats.get(i);
			
			int beatPos = 0;
			int nGroup = -1;
			
			// The order of tests decides the label. Index 0 is START, the last index is END, index
			// 1 is SEC, the second-to-last is SEC_END, and anything else is MIDDLE. Example: with
			// 2 beats, index 1 is END. With 3 beats, index 1 is SEC, not SEC_END. With 1 beat,
			// only START is assigned.
			if(i == 0) {
				nGroup = gpMeasureHeader.getNotationGroup().get(i);
				prevGroup = nGroup;
				groupWidth+= beat.getBeatWidth();
				beatPos = Constants.BEAT_POS_START;
				groupCtr = 0;
			}else if(i == (beats.size() - 1)) {
				beatPos = Constants.BEAT_POS_END;
			}else if(i == 1) {
				beatPos = Constants.BEAT_POS_SEC;
			}else if(i == beats.size() - 2) {
				beatPos = Constants.BEAT_POS_SEC_END;
			}else {
				beatPos = Constants.BEAT_POS_MIDDLE;
			}
			
			// The header's notation-group list must hold an entry for every beat index, or get(i)
			// throws.
			if(i > 0) {
				nGroup = gpMeasureHeader.getNotationGroup().get(i);
				if(nGroup != prevGroup) {
					groupWidth = beat.getBeatWidth();
					groupCtr = 0;
				}else {
					groupWidth+=beat.getBeatWidth();
					groupCtr++;
				}
				prevGroup = nGroup;
			}
			
			// Pixel width of this beat, cut to int. Example: beatWidth 0.25 in tablet mode with
			// multiplier 1.5 gives 0.25 × 130 × 1.5 = 48.75, stored as 48. The cursor moves by
			// this w, so fractions are lost beat by beat.
			int w = (int)(beat.getBeatWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) 
					* beatMultiplier);
						
			// A rest beat draws only its rest sign. Its notes, durations and slides are skipped,
			// but chords, remarks, lyrics and alternate endings below still run.
			if(beat.isRestBeat()) {
				if(drawTabNumbers) {
					basicRenderer.drawRests(this.getContext(), canvas, beat.getDuration().getType(), beatStartx, stringY
							, mPaint, orientation, screenResolution);
				}
			}else {
				// For each note, in this order: spanning effects, fret number, harmonic, bend, and
				// the note's own slides.
				for(int nc = 0;nc < beat.getNotes().size();nc++) {
					GpNoteVo note = beat.getNotes().get(nc);
					
					if(note != null) {
						if(nc == 0) {
							// Stroke arrows are drawn once per beat, anchored on the string of the
							// beat's first note.
							renderBeatEffects(beat, canvas, beatStartx, orientation, stringY, note.getStringIndex());
						}
					}
					
					// Falls back to 0 when the beat has no duration object.
					int noteValue = 0;
					GpDurationVo gpd = beat.getDuration();
					if(gpd != null) {
						noteValue = gpd.getType();
					}
					
					// The note's string index is passed twice, as hRelativeOfset and as
					// stringIndex. Slide, hammer and legato match on the first; ties match on the
					// second.
					renderSpanningEffects(beat.getMeasureIndex(), beat.getBeatIndex(), beatPos, effectsPoints
			          , note.getStringIndex(), canvas, beatStartx, w, note.getStringIndex(), stringY, orientation
			          , note.getFretNumber(), addedTimeSig, addedRepeat, gpMeasureHeader.isPrevHasRepeat()
			          , gpMeasureHeader.isNextHasTimeSig(), gpMeasureHeader.isNextHasRepeat()
			          , noteValue, note.isNextNoteHasEffect()
			          , gpMeasureHeader.getNumberOfRepetitions(), gpMeasureHeader.getNumberOfAlternateEndings()
			          , note.isNextNoteTie(), drawTabNumbers);
					
					// Drawn after the spanning effects, so the fret number paints over any arc or
					// line drawn for this note.
					this.basicRenderer.drawNotes(canvas, note.getStringIndex(), note.getFretNumber(), beatStartx, stringY
			                , note.isDead(), note.isGhost(), orientation, note.isTied(), beat.isStartBeat()
			                , note.isTieInSpanningEffects(), screenResolution);
					
					GpNoteEffectsDataVo ne = note.getNoteEffectsData();
					if(ne != null) {
						// Any harmonic type above 0 draws the same harmonic mark at the note's
						// string.
						if(ne.getHarmonicType() > 0) {
							effectsRenderer.drawHarmonic(canvas, beatStartx, stringY[note.getStringIndex()]
									, orientation);
						}
					
						// A bend is drawn from the bend type and value. It does not depend on
						// drawTabNumbers.
						if(ne.getBend() != null) {
							GpBendVo gb = ne.getBend();
							effectsRenderer.drawBend(canvas, beatStartx, stringY[note.getStringIndex()]
									, note.getStringIndex(), gb.getBendType(), gb.getValue(), orientation
									, screenResolution);
						}
						
						if(drawTabNumbers) {
							// Only slide types 32, 16, 4 and 8 draw here; any other nonzero type
							// draws nothing in this block.
							if(ne.getSlideType() != 0) {
								int slideType = ne.getSlideType();
								int slideType2 = ne.getSlideType2();
								int onNumber = note.getFretNumber();
								int slideDirection = -1;
								
								if(slideType == 32 || slideType == 16 || slideType == 4 || slideType == 8) {
									// look ahead
									boolean isNextLower = false;
									if(i+1 < beats.size()) {
										GpBeatVo ahead = beats.get(i+1);
									
										for(GpNoteVo aheadNote : ahead.getNotes()) {
											if(note.getStringIndex() == aheadNote.getStringIndex()) {
												int nextNumber = aheadNote.getFretNumber();
												if(onNumber > nextNumber) {
													isNextLower = true;
												}
												break;
											}
										}
									}
							    
									// look behind
									if(i-1 >= 0) {
										// Sets the direction from the previous beat's note on the
										// same string. A current fret lower than that note gives
										// 2; an equal or higher fret gives 1. No note on that
										// string, or no previous beat at all, gives 2. Example:
										// previous fret 7, current 5 gives 2. Previous fret 3,
										// current 5 gives 1.
										boolean prevsameString = false;
										GpBeatVo behind = beats.get(i-1);
										for(GpNoteVo behindNote : behind.getNotes()) {
											if(note.getStringIndex() == behindNote.getStringIndex()) {
												prevsameString = true;
												if(onNumber < behindNote.getFretNumber()) {
													slideDirection = 2;
												}else {
													slideDirection = 1;
												}
												break;
											}
										}
										if(!prevsameString) {
											slideDirection = 2;
										}
									}else {
										slideDirection = 2;
									}

									// Types 32 and 16 use the direction computed above. Type 4
									// always passes 2 and type 8 always passes 1. Each slide
									// covers half the beat width, starting at the beat's x.
									if(slideType == 32) {
										effectsRenderer.drawSlides(canvas, slideType, slideDirection, beatStartx, stringY[note.getStringIndex()]
									           , w/2, mPaint, orientation, screenResolution, stringY, note.getStringIndex(), false
									           , true, beat.isStartBeat(), note.isTied());
									}else if(slideType == 16) {
										effectsRenderer.drawSlides(canvas, slideType, slideDirection, beatStartx, stringY[note.getStringIndex()]
											           , w/2, mPaint, orientation, screenResolution, stringY, note.getStringIndex(), false
											           , true, beat.isStartBeat(), note.isTied());
									}else if(slideType == 4) {
										effectsRenderer.drawSlides(canvas, slideType, 2, beatStartx, stringY[note.getStringIndex()]
									           , w/2, mPaint, orientation, screenResolution, stringY, note.getStringIndex(), false
									           , true, beat.isStartBeat(), note.isTied());
										
									}else if(slideType == 8) {
										effectsRenderer.drawSlides(canvas, slideType, 1, beatStartx, stringY[note.getStringIndex()]
									           , w/2, mPaint, orientation, screenResolution, stringY, note.getStringIndex(), false
									           , true, beat.isStartBeat(), note.isTied());
									}
									
									// draw those slides with no overlapping connectors
									if(slideType2 > 0 && (slideType != slideType2) && slideType != 2 
											&& slideType != 1) {
										// A second slide type is drawn only when it differs from
										// the first. For 4 and 8 it starts half a beat further
										// right (beatStartx + w/2), so it sits after the first
										// slide. Each second-slide call passes true in the
										// argument where the first-slide calls pass false.
										if(slideType2 == 32) {
											effectsRenderer.drawSlides(canvas, slideType2, slideDirection
													, beatStartx, stringY[note.getStringIndex()]
										            , w/2, mPaint, orientation, screenResolution, stringY
										            , note.getStringIndex(), true, true, beat.isStartBeat(), note.isTied());
										}else if(slideType2 == 16) {
											effectsRenderer.drawSlides(canvas, slideType2, slideDirection
													, beatStartx, stringY[note.getStringIndex()]
											        , w/2, mPaint, orientation, screenResolution, stringY
											        , note.getStringIndex(), true, true, beat.isStartBeat(), note.isTied());
										}else if(slideType2 == 4) {
											effectsRenderer.drawSlides(canvas, slideType2, 2
													, (beatStartx+w/2), stringY[note.getStringIndex()]
													, w/2, mPaint, orientation, screenResolution, stringY
													, note.getStringIndex(), true, true, beat.isStartBeat(), note.isTied());
										}else if(slideType2 == 8) {
											effectsRenderer.drawSlides(canvas, slideType2, 1
													, (beatStartx+w/2), stringY[note.getStringIndex()]
													, w/2, mPaint, orientation, screenResolution, stringY
													, note.getStringIndex(), true, true, beat.isStartBeat(), note.isTied());
										}
									}
								}
							}
						}
					}
				}
				
				// draw durations below the strings
				if(drawTabNumbers) {
					// Durations sit 5 px below the lowest string, plus 10 in tablet mode.
					// numStrings must not exceed the length of stringY.
					basicRenderer.drawDurations(canvas, beat.getDuration().getType(), beatStartx
							, stringY[numStrings - 1] + 5 + (isTabletMode ? 10 : 0), mPaint, orientation
					         , Color.BLACK, beat.getnTupletValue()
					         , prevDuration, nextDuration, prevBeatWidth, beat.getBeatWidth()
					         , prevRest, nextRest, nextNextRest, gpMeasureHeader.getNotationGroup(), i, groupWidth
					         , groupCtr, beat.isHasDottedNotes(), numStrings, screenResolution, beatMultiplier);
				}
			}
			
			// A chord name is skipped on the first beat of a measure with alternate endings, and
			// when the name is null or empty.
			if(beat.getChordDiagramData() != null) {
				if(!(i == 0 && gpMeasureHeader.getNumberOfAlternateEndings() != 0)) {
					String chordName = beat.getChordDiagramData().getName();
					if(chordName != null && !chordName.equalsIgnoreCase("")) {
						basicRenderer.drawChords(canvas, beatStartx, beat.getChordDiagramData().getName()
								, orientation, screenResolution);
					}
				}
			}
			
			// Beat text follows the same rules as the header marker: not drawn in landscape, and
			// trimmed, with blanks skipped.
			if(drawTabNumbers) {
				String remark = beat.getText();
				if(remark != null && orientation != Configuration.ORIENTATION_LANDSCAPE) {
					remark = remark.trim();
					if(remark.length() > 0) {
						basicRenderer.drawRemarks(canvas, beatStartx, remark, orientation, screenResolution);
					}
				}
			}
			
			// A non-empty syllable from the lyrics set replaces the beat's plain lyric text.
			// Either one is drawn only on a lyric track.
			String lyrics = beat.getLyrics();
			
			if(beat.getLyricsSet() != null) {
				if(beat.getLyricsSet().getSyllable() != null 
						&& !beat.getLyricsSet().getSyllable().equalsIgnoreCase("")) {
					lyrics = beat.getLyricsSet().getSyllable();
				}
			}
			
			// Updated for every beat, whether or not it has lyrics.
			lyricsStartX = beatStartx;

			if(lyrics != null && !lyrics.equalsIgnoreCase("")) {
				if(isLyricTrack) {
					basicRenderer.drawLyrics(canvas, beatStartx, lyrics, orientation, numStrings
				                , addedMarker, screenResolution, false);
				}
			}
			
			if(drawTabNumbers) {
				// Each set bit k among the low 8 bits of the mask names ending k + 1. Example:
				// mask 5 (binary 101) gives "1, 3". The bracket sits at the fixed beatStartAltX
				// and spans the full width. Since this is inside the beat loop, it is drawn again
				// for each beat at the same place.
				if(gpMeasureHeader.getNumberOfAlternateEndings() != 0) {
					String altEndings = "";
					for(int k=0; k < 8; k++) {
						if((gpMeasureHeader.getNumberOfAlternateEndings() & 1 << k) != 0) {
							altEndings += (altEndings.length() > 0 ? ", " + Integer.toString(k + 1) 
									: Integer.toString(k + 1));
						}
					}
					effectsRenderer.drawAltEndings(canvas,beatStartAltX, this.getWidth(), altEndings
							, orientation, screenResolution);
				}
			}
			
			// Moves the cursor past this beat, then saves this beat's duration, rest state and
			// width for the next iteration. The duration must be non-null here too.
			beatStartx = beatStartx + w;
			prevDuration = beat.getDuration().getType();
			
			if(beat.isEmptyBeat() || beat.isRestBeat()) {
				prevRest = true;
			}else {
				prevRest = false;
			}
			prevBeatWidth = beat.getBeatWidth();
	    }
	    
	    // Tablet counterpart of the measure-wide lyric call before the loop. It gets the last
	    // beat's x and the cursor after the last beat.
	    if(!isLyricTrack && isTabletMode) {
	    	basicRenderer.drawLyrics3Original(canvas, lyricsStartX, orientation, gpMeasureBody.getLyricsForNonLyricTrack(), 
	    			beatStartx, numStrings, addedMarker, screenResolution, beatMultiplier, false);
	    }
	    
	    // Drawn inside the layer, so the end-of-tab mark gets the same alpha as the rest of the
	    // measure.
	    if(isLastMeasure) {
	    	basicRenderer.drawEndofTab(canvas, 0, this.getWidth(), totalStringsHeight, orientation, screenResolution);
	    }
	    
	    // Closes the layer opened by saveLayerAlpha and composites it onto the view.
	    canvas.restore();
	}
	
	/**
	 * Draws stroke arrows for a beat: down in red, up in blue, each only when that stroke
	 * duration's factor equals 32.0. Both can be drawn on one beat. beatLen counts strings from
	 * the start to the end string index inclusive, e.g. start 1 and end 4 give 4. index is the
	 * string whose y anchors the arrows.
	 */
	private void renderBeatEffects(GpBeatVo beat, Canvas canvas, int beatStartx, int orientation, int[] stringY, int index) {
		GpBeatEffectsDataVo be = beat.getBeatEffectsData();
		
		if(be != null) {
			GpDurationVo up = be.getUpStrokeDuration();
			GpDurationVo down = be.getDownStrokeDuration();
			
			int beatLen = beat.getEndStringIndex() - beat.getStartStringIndex() + 1;
			
			if(down != null) {
				if(down.getDurationFactor() == 32.0d) {
					effectsRenderer.drawUpDownStroke(canvas, beatStartx, stringY[index], beatLen, orientation
							, Color.RED, Constants.STROKE_DOWN, screenResolution);
				}
			}
			
			if(up != null) {
				if(up.getDurationFactor() == 32.0d) {
					effectsRenderer.drawUpDownStroke(canvas, beatStartx, stringY[index], beatLen, orientation
							, Color.BLUE, Constants.STROKE_UP, screenResolution);
				}
			}
		}
	}
	
	/**
	 * Called once per note. It walks every spanning point, skips effects hidden when tab numbers
	 * are off, and matches the point's measure, beat and string range against the current position
	 * to choose which piece to draw. nWidth is the current beat's pixel width. The has* flags add
	 * the header paddings a span crosses at a barline. Let ring, palm mute and vibrato do not
	 * filter by string; tie, slide, hammer and legato do.
	 */
	public void renderSpanningEffects(int nMeasureIndex, int beatIndex, int beatpos
			, ArrayList<GpSpanningPointVo> effects, int hRelativeOfset, Canvas canvas
            , int beatStartX, int nWidth, int stringIndex, int[] stringY, int orientation
            , int fretNumber, boolean hasTimeSig, boolean hasRepeat, boolean hasPrevRepeat, boolean hasNextTimeSig
            , boolean hasNextRepeat, int currentDuration, boolean isNextHasEffect
            , int repeatEndScount, int altEndScount, boolean isNextBeatTie, boolean drawTabNumbers) {
		
		// Paddings matching the offsets onDraw adds to beatStartx for a time signature and a
		// repeat sign.
		int timeSigPad = Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
		int repeatPad = Constants.MEASURE_REPEAT_X_OFFSET;
		
		int BEAT_POS_START = Constants.BEAT_POS_START;
		int BEAT_POS_END = Constants.BEAT_POS_END;
		
		// With a null or empty list, the method draws nothing.
		if(effects != null && effects.size() > 0) {
			for(int i=0; i < effects.size(); i++) {
				GpSpanningPointVo point = effects.get(i);
				
				int effectsType = point.getEffectsType();
				
				// Vibrato, palm mute and let ring are still drawn when drawTabNumbers is false.
				// All other types need it to be true.
				boolean tabOnlyEffect = false;
				
				// vibrato, palm mute and let ring
				if(effectsType == 7 ||
		    			effectsType == 6 ||
		    			effectsType == 5) {
					tabOnlyEffect = true;
				}
				
				if(tabOnlyEffect || drawTabNumbers) {
			    	// True when the span starts and ends in the same measure; several widths add
			    	// barline padding only when this is false.
			    	boolean sameMeasure = false;
			    	if(point.getMeasureStart() == point.getMeasureEnd()) {
			    		sameMeasure = true;
			    	}
			    
			    	switch(effectsType) {
		    			case 3: {
		    				// slide
		    				int slideType = point.getSlideType();
		    				// The slide path runs only when the current beat lies in the point's
		    				// beat range and the note is on the point's string.
		    				if(point.getBeatStart() <= beatIndex && point.getBeatEnd() >= beatIndex) {
		    					if(point.getStringIndex() == hRelativeOfset) {
			    					// Same-measure slide not yet at its last beat. factor compares
			    					// this fret with the next beat's note on the same string. A
			    					// rising fret gives 1 for a span over one beat and 2
			    					// otherwise; a falling fret reverses that. An equal fret or a
			    					// missing note keeps 1. Example: fret 5 to 7 over a one-beat
			    					// span gives 2.
			    					if(point.getMeasureStart() == point.getMeasureEnd() && point.getBeatEnd() != beatIndex && point.getBeatStart() <= beatIndex) {
			    						int factor = 1;
			    						int nextBeatIndex = beatIndex + 1;
			    						if(nextBeatIndex < linkedBeats.size()) {
			    							GpBeatVo nextBeat = linkedBeats.get(nextBeatIndex);
			    							for(GpNoteVo nextNote : nextBeat.getNotes()) {
			    								if(hRelativeOfset == nextNote.getStringIndex()) {
			    									if(fretNumber < nextNote.getFretNumber()) {
			    										if(point.getBeatEnd() - point.getBeatStart() > 1) {
			    											factor = 1;
			    										}else {
			    											factor = 2;
			    										}
			    										break;
			    									}else if(fretNumber > nextNote.getFretNumber()){
			    										if(point.getBeatEnd() - point.getBeatStart() > 1) {
			    											factor = 2;
			    										}else {
			    											factor = 1;
			    										}
			    										break;
			    									}
		    									}
			    							}
			    						}
		    							effectsRenderer.drawSlides(canvas, slideType, factor, beatStartX
		    								, stringY[point.getStringIndex()], nWidth, mPaint, orientation, screenResolution, stringY
		    								, point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
		    						}else if(point.getMeasureStart() != point.getMeasureEnd()) {
		    							int nextFactor = 1;
		    							int nextBeatIndex = beatIndex + 1;
		    							if(nextBeatIndex < linkedBeats.size()) {
			    							GpBeatVo nextBeat = linkedBeats.get(nextBeatIndex);
			    							for(GpNoteVo nextNote : nextBeat.getNotes()) {
			    								if(hRelativeOfset == nextNote.getStringIndex()) {
			    									if(fretNumber < nextNote.getFretNumber()) {
			    										nextFactor = 1;
			    										break;
			    									}else if(fretNumber > nextNote.getFretNumber()){
			    										nextFactor = 2;
			    										break;
			    									}
		    									}
			    							}
			    						}
		    							
		    							int previousFactor = 1;
		    							int prevBeatIndex = beatIndex - 1;
		    							if(prevBeatIndex < linkedBeats.size() && prevBeatIndex > -1){
		    								GpBeatVo prevBeat = linkedBeats.get(prevBeatIndex);
			    							for(GpNoteVo prevNote : prevBeat.getNotes()) {
			    								if(hRelativeOfset == prevNote.getStringIndex()) {
			    									if(prevNote.getFretNumber() < fretNumber) {
			    										previousFactor = 1;
			    										break;
			    									}else if(prevNote.getFretNumber() > fretNumber){
			    										previousFactor = 2;
			    										break;
			    									}
		    									}
			    							}
			    						}
		    							
		    							// At the first beat of the measure: the span's start beat
		    							// draws a forward piece. A middle beat also draws a
		    							// backward piece reaching past this measure's header
		    							// paddings. The end beat draws only the backward piece, 10
		    							// px wider. Example: beatStartX 100, nWidth 20, paddings 0
		    							// put the back piece at x 57, width 45.
		    							if(beatpos == BEAT_POS_START) {
		    								if(beatIndex == point.getBeatStart()) {
		    									effectsRenderer.drawSlides(canvas, slideType, nextFactor, beatStartX
			    			    						, stringY[point.getStringIndex()], nWidth, mPaint, orientation, screenResolution, stringY
			    			    						, point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
		    								}else if(point.getBeatStart() < beatIndex && beatIndex < point.getBeatEnd()) {
		    									int sotwidth = 0;
		    									if(hasPrevRepeat) {
		    										sotwidth+= repeatPad;
		    									}
		    									if(hasTimeSig) {
		    										sotwidth+= timeSigPad;
		    									}
		    									if(hasRepeat) {
		    										sotwidth+= repeatPad;
		    									}
		    									effectsRenderer.drawSlides(canvas, slideType, previousFactor
	    			    			    					, beatStartX - nWidth*2 - 3 - sotwidth, stringY[point.getStringIndex()]
	    			    			                 		, (nWidth*2+5) + sotwidth, mPaint, orientation, screenResolution, stringY
	    			    			                 		, point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
		    									effectsRenderer.drawSlides(canvas, slideType, nextFactor, beatStartX
	    			    			    					, stringY[point.getStringIndex()], nWidth, mPaint, orientation, screenResolution, stringY
	    			    			    					, point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
		    								}else if(point.getBeatEnd() == beatIndex){
		    									int eotwidth = 0;
		    									if(hasPrevRepeat) {
		    										eotwidth+= repeatPad;
		    									}
		    									if(hasTimeSig) {
		    										eotwidth+= timeSigPad;
		    									}
		    									if(hasRepeat) {
		    										eotwidth+= repeatPad;
		    									}
	    										effectsRenderer.drawSlides(canvas, slideType, previousFactor
    	    			    			    				, (beatStartX - nWidth*2 - 3 - eotwidth), stringY[point.getStringIndex()]
    	    			    							    , (nWidth*2+5) + eotwidth+10, mPaint, orientation, screenResolution, stringY
    	    			    							    , point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
		    								}
		    							}else if(beatpos == BEAT_POS_END) {
		    								if(beatIndex == point.getBeatStart()) {
		    									int startWidth = 0;
		    									if(hasNextRepeat) {
		    										startWidth += repeatPad;
		    									}
		    									if(hasNextTimeSig) {
		    										startWidth += timeSigPad;
			    								}
	    										if(hasRepeat) {
	    											startWidth+= repeatPad;
	    										}
		    									if(nextFactor==1) {
		    										if(hasNextTimeSig) {
		    											effectsRenderer.drawSlides(canvas, slideType, nextFactor
				    		    			    				, (beatStartX - 2 - startWidth)+40, (stringY[point.getStringIndex()])+3
				    		    			    			    , (nWidth*2+5) + startWidth, mPaint, orientation, screenResolution, stringY
				    		    			    			    , point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
		    										}else {
		    											effectsRenderer.drawSlides(canvas, slideType, nextFactor
				    		    			    				, (beatStartX - 2 - startWidth)+5, (stringY[point.getStringIndex()])-2
				    		    			    			    , (nWidth*2+5) + startWidth, mPaint, orientation, screenResolution, stringY
				    		    			    			    , point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
		    										}
		    									}else if(nextFactor==2) {
		    										if(hasNextTimeSig) {
		    											effectsRenderer.drawSlides(canvas, slideType, nextFactor
				    		    			    				, (beatStartX - 2 - startWidth)+40, (stringY[point.getStringIndex()])-3
				    		    			    				, (nWidth*2+5) + startWidth, mPaint, orientation, screenResolution, stringY
				    		    			    				, point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
		    										}else {
		    											effectsRenderer.drawSlides(canvas, slideType, nextFactor
				    		    			    				, (beatStartX - 2 - startWidth)+5, (stringY[point.getStringIndex()])-1
				    		    			    				, (nWidth*2+5) + startWidth, mPaint, orientation, screenResolution, stringY
				    		    			    				, point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
		    										}
		    										
		    									}
		    								}else if(point.getBeatStart() < beatIndex && beatIndex < point.getBeatEnd()) {
		    									int startWidth = 0;
		    									if(hasNextRepeat) {
		    										startWidth += repeatPad;
		    									}
		    									if(hasNextTimeSig) {
		    										startWidth += timeSigPad;
			    								}
	    										if(hasRepeat) {
	    											startWidth+= repeatPad;
	    										}
		    									if(nextFactor==1) {
		    										effectsRenderer.drawSlides(canvas, slideType, nextFactor
		    		    			    			    	 , (beatStartX - 2 - startWidth)+5, (stringY[point.getStringIndex()])+2
		    		    			    			         , (nWidth*2+5) + startWidth, mPaint, orientation, screenResolution, stringY
		    		    			    			         , point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
		    									}else if(nextFactor==2) {
		    										effectsRenderer.drawSlides(canvas, slideType, nextFactor
		    		    			    			    	 , (beatStartX - 2 - startWidth)+5, (stringY[point.getStringIndex()])-1
		    		    			    			         , (nWidth*2+5) + startWidth, mPaint, orientation, screenResolution, stringY
		    		    			    			         , point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
		    									}
		    								}
		    							}else {
		    								if(beatIndex == point.getBeatStart()) {
		    									effectsRenderer.drawSlides(canvas, slideType, nextFactor, beatStartX
			    			    						, stringY[point.getStringIndex()], nWidth, mPaint, orientation, screenResolution, stringY
			    			    						, point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
		    								}else if(point.getBeatStart() < beatIndex && beatIndex < point.getBeatEnd()) {
		    									effectsRenderer.drawSlides(canvas, slideType, nextFactor, beatStartX
			    			    						, stringY[point.getStringIndex()], nWidth, mPaint, orientation, screenResolution, stringY
			    			    						, point.getStringIndex(), false, (point.getMeasureStart() == point.getMeasureEnd()), false, false);
		    								}
		    							}
		    						}
				    			}
			    			}
						break;
		    			}
					// The hammer-on/pull-off arc reads its low flag from the point, not from the
					// string index.
					case 1: {
						// hammer on / pull off
						boolean lowHammer = point.isLowHammer();
						
						// Barline padding for the arc, added only for spans that cross a measure:
						// repeat and time-signature offsets when present, plus
						// MEASURE_FOOTER_X_OFFSET.
						int hammerWidth = 0;
    					if(hasRepeat && !sameMeasure) {
    						hammerWidth+=repeatPad;
    					}
    					if(hasTimeSig && !sameMeasure) {
    						hammerWidth+=timeSigPad;
    					}
    					if(!sameMeasure) {
    						hammerWidth+=Constants.MEASURE_FOOTER_X_OFFSET;
    					}
				    	
				    	// Arc pieces are drawn only for measures within the span and for notes on
				    	// the point's string.
				    	if((point.getMeasureStart() <= nMeasureIndex) 
				    			&& (point.getMeasureEnd() >= nMeasureIndex) 
				    			&& point.getStringIndex() == hRelativeOfset){
				    		
				    		// Start of the span. The width is spanWidth scaled like a beat, plus
				    		// padding when crossing a measure, minus HAMMER_END_OFFSET for a
				    		// same-measure span longer than one beat. Example in tablet mode:
				    		// spanWidth 0.5 with multiplier 1 gives 65 px. A low arc starting on
				    		// the last beat is raised 2 px.
				    		if(point.getMeasureStart() == nMeasureIndex && point.getBeatStart() == beatIndex) {
				    			float nwidth = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
								if(!sameMeasure) {
									nwidth+=hammerWidth;
								}
								if(sameMeasure && point.getBeatEnd() - point.getBeatStart() > 1) {
									nwidth-=Constants.HAMMER_END_OFFSET;	
								}
								
								int startY = stringY[hRelativeOfset];
								if(beatpos == BEAT_POS_END && lowHammer) {
									startY-=2;
								}
								effectsRenderer.drawSpanHammers2(canvas, beatStartX, Math.round(nwidth), startY
										, Color.BLACK, true, false, beatpos, sameMeasure, orientation, lowHammer);
							}else if(point.getMeasureEnd() == nMeasureIndex && point.getBeatEnd() == beatIndex){
								float nwidth = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
								if(!sameMeasure) {
									nwidth+=hammerWidth;
								}
								int startY = stringY[hRelativeOfset];
								if(!sameMeasure) {
									if(lowHammer) {
			    						if(hasRepeat) {
			    							startY--;
			    						}
			    						effectsRenderer.drawSpanHammers2(canvas, beatStartX, Math.round(nwidth), (startY-1)
												, Color.BLACK, false, true, beatpos, sameMeasure, orientation, lowHammer);
			    					}else {
			    						effectsRenderer.drawSpanHammers2(canvas, beatStartX, Math.round(nwidth), (startY+1)
												, Color.BLACK, false, true, beatpos, sameMeasure, orientation, lowHammer);
			    					}
								}
							}else if(point.getMeasureStart() < nMeasureIndex) {
								if(point.getMeasureEnd() != nMeasureIndex && beatpos == BEAT_POS_START){
									if(point.getBeatStart() < beatIndex && point.getBeatEnd() > beatIndex) {
										float wicc = 0f;
			    						for(int ii=0; ii < linkedBeats.size(); ii++) {
			    							if(ii >= point.getBeatStart() && ii <=beatIndex){
			    								GpBeatVo bt = linkedBeats.get(ii);
			    								wicc+= bt.getBeatWidth();
			    							}
			    						}
										
										int pggY = stringY[hRelativeOfset];
										if(nMeasureIndex != point.getMeasureStart() 
												&& nMeasureIndex != point.getMeasureEnd()) {
				    						// Y offset grows with the measure distance, less one
				    						// when over one. Example: measures 2 to 5 give diff 3,
				    						// reduced to 2, so a low arc moves down 2 px and a
				    						// high one up 2.
				    						int diff = (point.getMeasureEnd() - point.getMeasureStart());
				    						if(diff > 1) {
				    							diff = diff - 1;
				    						}
				    						
				    						if(point.isLowHammer()){
				    							pggY = pggY + diff*1;
				    						}else {
				    							pggY = pggY - diff*1;
				    						}
				    					}
										
										float nwxidth = (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * wicc * beatMultiplier;
										float nwxidth2 = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
										if(!sameMeasure) {
											nwxidth2+=hammerWidth;
										}
										
										effectsRenderer.drawSpanHammers2(canvas, Math.round(beatStartX - nwxidth)
											, Math.round(nwxidth2), pggY
											, Color.BLACK, false, false, beatpos, sameMeasure, orientation, lowHammer);
									}
								}
							
				    		}	
						}
						break;
					}
					// Ties are drawn only when the note's next note has no effect. The padding
					// counts only for ties that cross a measure.
					case 2: {
						// tie
						int tieWidth = 0;
					    boolean currentIsSame = false;
				    	if(point.getMeasureEnd() == point.getMeasureStart()) {
				    		currentIsSame = true;
				    	}
	    				
				    	if(hasTimeSig && !currentIsSame) {
	    					tieWidth+=Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
	    				}
	    				if(hasRepeat && !currentIsSame) {
	    					tieWidth+=Constants.MEASURE_REPEAT_X_OFFSET;
	    				}
	    				
	    				if(!currentIsSame) {
	    					tieWidth+=Constants.MEASURE_FOOTER_X_OFFSET;
	    				}
	    				
						if(effectsType == 2) {
							if(!isNextHasEffect) {
		    					// Start of the tie, only on the measure's first beat. For a
		    					// cross-measure tie, x moves 4 px left when the measure index is
		    					// above 1, otherwise 6 px right.
		    					if(nMeasureIndex == point.getMeasureStart() && beatIndex == point.getBeatStart() 
    		    					&& stringIndex == point.getStringIndex() && beatpos == BEAT_POS_START) {
		    						int y = stringY[stringIndex];
		    						float tieWid = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
		    						
		    						if(!sameMeasure) {
		    							tieWid+= tieWidth;
		    							beatStartX = (nMeasureIndex > 1 ? beatStartX - 4 : beatStartX + 6);
		    						}
		    						
		    						// The draw is chosen by the tie's beat counters. When
		    						// alternate endings and repeat ends are both present, a second
		    						// piece is also drawn, ending at the right edge and widened by
		    						// MEASURE_REPEAT_X_OFFSET.
		    						if(point.getTieBeatEndBeatsCtr() > 1 
		    								&& point.getTieBeatStartBeatsCtr() > 2 && !point.isEndBeatFirstInMeasure()) {
		    							effectsRenderer.drawSpanTies2(canvas, beatStartX - 1, Math.round(tieWid), y
					    					       , Color.BLACK, true, false, beatpos, orientation, false, currentIsSame);
		    							
		    							if(altEndScount > 0 && repeatEndScount > 0) {
		    								int add2tieWidth = Constants.MEASURE_REPEAT_X_OFFSET;
				    						effectsRenderer.drawSpanTies2(canvas, Math.round((this.getWidth() + beatStartX) - tieWid - add2tieWidth), Math.round(add2tieWidth + tieWid), stringY[stringIndex]
			    					       , Color.BLACK, false, true, beatpos, orientation, false, currentIsSame);
		    							}
					    			}else if(point.getTieBeatEndBeatsCtr() > 1 
					    						&& point.getTieBeatStartBeatsCtr() >= 1 && !point.isEndBeatFirstInMeasure() 
					    						&& point.isStartTieLastBeatOnTrack()) {
					    				effectsRenderer.drawSpanTies2(canvas, beatStartX, Math.round(tieWid), y
					    					       , Color.BLACK, true, false, beatpos, orientation, false, currentIsSame);
					    			}
		    					}else if(nMeasureIndex == point.getMeasureEnd() && beatIndex == point.getBeatEnd() 
		    	    					&& stringIndex == point.getStringIndex()) {
		    						float tieWid = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
		    						
		    						if(!currentIsSame) {
		    							tieWid+= tieWidth;
		    						}
		    						
		    						if(point.getTieBeatEndBeatsCtr() > 1 
		    								&& point.getTieBeatStartBeatsCtr() > 2 && !point.isEndBeatFirstInMeasure()) {
		    							int y = stringY[stringIndex];
		    							effectsRenderer.drawSpanTies2(canvas, beatStartX, Math.round(tieWid), y
					    					        , Color.BLACK, false, true, beatpos, orientation, false, currentIsSame);
					    			}else if(point.getTieBeatEndBeatsCtr() > 1 
					    					&& point.getTieBeatStartBeatsCtr() >= 1 && !point.isEndBeatFirstInMeasure() 
					    						&& point.isStartTieLastBeatOnTrack()) {
					    				effectsRenderer.drawSpanTies2(canvas, beatStartX, Math.round(tieWid)
					    					       , stringY[stringIndex], Color.BLACK, false, true, beatpos, orientation, false, currentIsSame);
					    			}else if(currentIsSame){
					    				effectsRenderer.drawSpanTies2(canvas, beatStartX, Math.round(tieWid)
					    					       , stringY[stringIndex], Color.BLACK, false, true, beatpos, orientation, false, currentIsSame);
		    						}
		    					}
		    				}
						}
						break;
					}
					case 4: {
						// legato
						boolean lowLegato = false;
						// Strings at or above half the string count get low arcs. Example: with 6
						// strings, indices 3, 4 and 5 are low. Integer division makes 7 strings
						// split at 3.
						int legOn = numStrings / 2;
						if(legOn <= stringIndex) {
							lowLegato = true;
						}
				    			
						// Unlike hammers, padding for the slide part is added whether or not the
						// span crosses a measure. The footer offset is added further down, before
						// the arc.
						int legattoWidth = 0;
		    			if(hasTimeSig) {
		    				legattoWidth+= timeSigPad;
		    			}
						if(hasRepeat) {
							legattoWidth+= repeatPad;
						}
				    	
				    	boolean currentIsSame = false;
				    	
				    	if(point.getMeasureEnd() == point.getMeasureStart()) {
				    		currentIsSame = true;
				    	}
						
						// Legato draws a slide line, using the point's slide type, as well as an
						// arc.
						int effecKUp = point.getSlideType();
						
						if(point.getBeatStart() <= beatIndex && point.getBeatEnd() >= beatIndex) {
							if(point.getStringIndex() == hRelativeOfset) {
			    				// Same-measure legato. factor1 follows the same rising/falling and
			    				// span-length rule as the same-measure slide above.
			    				if(point.getMeasureStart() == point.getMeasureEnd() && point.getBeatEnd() != beatIndex && point.getBeatStart() <= beatIndex) {
			    					int factor1 = 1;
			    					int nextBeatIndex = beatIndex + 1;
			    					if(nextBeatIndex < linkedBeats.size()) {
			    						GpBeatVo nextBeat = linkedBeats.get(nextBeatIndex);
			    						for(GpNoteVo nextNote : nextBeat.getNotes()) {
			    							if(hRelativeOfset == nextNote.getStringIndex()) {
			    								if(fretNumber < nextNote.getFretNumber()) {
			    									if(point.getBeatEnd() - point.getBeatStart() > 1) {
		    											factor1 = 1;
		    										}else {
		    											factor1 = 2;
		    										}
			    									break;
			    								}else if(fretNumber > nextNote.getFretNumber()){
			    									if(point.getBeatEnd() - point.getBeatStart() > 1) {
		    											factor1 = 2;
		    										}else {
		    											factor1 = 1;
		    										}
			    									break;
			    								}
			    							}
			    						}
			    					}

			    					effectsRenderer.drawSlides(canvas, effecKUp, factor1, beatStartX
			    					, stringY[point.getStringIndex()], nWidth, mPaint, orientation, screenResolution, stringY
	    							, point.getStringIndex(), false, currentIsSame, false, false);
		    					}else if(point.getMeasureStart() != point.getMeasureEnd()) {	
		    						int nextFactor = 1;
			    					int nextBeatIndex = beatIndex + 1;
			    					if(nextBeatIndex < linkedBeats.size()) {
			    						GpBeatVo nextBeat = linkedBeats.get(nextBeatIndex);
			    						for(GpNoteVo nextNote : nextBeat.getNotes()) {
			    							if(hRelativeOfset == nextNote.getStringIndex()) {
			    								if(fretNumber < nextNote.getFretNumber()) {
			    									nextFactor = 1;
			    									break;
			    								}else if(fretNumber > nextNote.getFretNumber()){
			    									nextFactor = 2;
			    									break;
			    								}
			    							}
			    						}
			    					}
			    							
			    					int previousFactor = 1;
			    					int prevBeatIndex = beatIndex - 1;
			    					if(prevBeatIndex < linkedBeats.size() && prevBeatIndex > -1) {
			    						GpBeatVo prevBeat = linkedBeats.get(prevBeatIndex);
			    						for(GpNoteVo prevNote : prevBeat.getNotes()) {
			    							if(hRelativeOfset == prevNote.getStringIndex()) {
			    								if(prevNote.getFretNumber() < fretNumber) {
			    									previousFactor = 1;
			    									break;
			    								}else if(prevNote.getFretNumber() > fretNumber){
			    									previousFactor = 2;
			    									break;
			    								}
			    							}
			    						}
			    					}
		    						if(beatpos == BEAT_POS_START) {
		    							if(beatIndex == point.getBeatStart()) {   
		    								effectsRenderer.drawSlides(canvas, effecKUp, nextFactor, beatStartX
			    									, stringY[point.getStringIndex()], nWidth, mPaint, orientation, screenResolution, stringY
			    									, point.getStringIndex(), false, currentIsSame, false, false);
		    							}else if(point.getBeatStart() < beatIndex && beatIndex < point.getBeatEnd()) {
		    								effectsRenderer.drawSlides(canvas, effecKUp, previousFactor
	    			    			    			, beatStartX - nWidth*2 - 3 - legattoWidth, stringY[point.getStringIndex()]
	    			    			    				, (nWidth*2+5) + legattoWidth, mPaint, orientation, screenResolution, stringY
	    			    							    , point.getStringIndex(), false, currentIsSame, false, false);
		    								effectsRenderer.drawSlides(canvas, effecKUp, nextFactor, beatStartX
		    									, stringY[point.getStringIndex()], nWidth, mPaint, orientation, screenResolution, stringY
	    										, point.getStringIndex(), false, currentIsSame, false, false);
		    							}else if(point.getBeatEnd() == beatIndex) {
		    								effectsRenderer.drawSlides(canvas, effecKUp, previousFactor
	    	    			    				, (beatStartX - nWidth*2 - 3 - legattoWidth), stringY[point.getStringIndex()]
	    	    			    					    , (nWidth*2+5) + legattoWidth + 10, mPaint, orientation, screenResolution, stringY
	    	    			    					    , point.getStringIndex(), false, currentIsSame, false, false);
		    							}
		    						}else if(beatpos == BEAT_POS_END) {
		    							if(beatIndex == point.getBeatStart()) {
		    	    			    	   if(nextFactor == 1) {
			    			    			    effectsRenderer.drawSlides(canvas, effecKUp, nextFactor
		    	    		    			    			, (beatStartX - 2 - legattoWidth), (stringY[point.getStringIndex()])+2
		    	    		    			    			   , (nWidth*2+5) + legattoWidth + 10, mPaint, orientation, screenResolution, stringY
		    	    		    			    			   , point.getStringIndex(), false, currentIsSame, false, false);	
			    			    		   }else if(nextFactor == 2) {
			    			    			    effectsRenderer.drawSlides(canvas, effecKUp, nextFactor
		    	    		    			    			, (beatStartX - 2 - legattoWidth), (stringY[point.getStringIndex()])-2
		    	    		    			    			   , (nWidth*2+5) + legattoWidth, mPaint, orientation, screenResolution, stringY
		    	    		    			    			   , point.getStringIndex(), false, currentIsSame, false, false);	
				    		               }
		    	    		           }else if(point.getBeatStart() < beatIndex && beatIndex < point.getBeatEnd()) {
		    	    			    	   if(nextFactor == 1) {
			    			    			    effectsRenderer.drawSlides(canvas, effecKUp, nextFactor
		    	    		    			    			, (beatStartX - 2 - legattoWidth), (stringY[point.getStringIndex()])+2
		    	    		    			    			   , (nWidth*2+5) + legattoWidth, mPaint, orientation, screenResolution, stringY
		    	    		    			    			   , point.getStringIndex(), false, currentIsSame, false, false);	
			    			    		   }else if(nextFactor == 2) {
			    			    			    effectsRenderer.drawSlides(canvas, effecKUp, nextFactor
		    	    		    			    			, (beatStartX - 2 - legattoWidth), (stringY[point.getStringIndex()])-2
		    	    		    			    			   , (nWidth*2+5) + legattoWidth, mPaint, orientation, screenResolution, stringY
		    	    		    			    			   , point.getStringIndex(), false, currentIsSame, false, false);	
				    		               }
		    	    		           }
		    						}else if(beatIndex == point.getBeatStart()) {
		    							effectsRenderer.drawSlides(canvas, effecKUp, nextFactor, beatStartX
		    									, stringY[point.getStringIndex()], nWidth, mPaint, orientation, screenResolution, stringY
		    									, point.getStringIndex(), false, currentIsSame, false, false);
		    						}else if(point.getBeatStart() < beatIndex && beatIndex < point.getBeatEnd()) {
		    							effectsRenderer.drawSlides(canvas, effecKUp, nextFactor, beatStartX
		    									, stringY[point.getStringIndex()], nWidth, mPaint, orientation, screenResolution, stringY
		    									, point.getStringIndex(), false, currentIsSame, false, false);
		    						}
		    					}
			    			}
						}
						
						// From here on the width includes the footer offset for cross-measure
						// spans, so the arc reaches past the barline.
						if(!sameMeasure) {
							legattoWidth+=Constants.MEASURE_FOOTER_X_OFFSET;
						}
						
						// legato arc
						if((point.getMeasureStart() <= nMeasureIndex) 
				    			&& (point.getMeasureEnd() >= nMeasureIndex) 
				    			&& point.getStringIndex() == hRelativeOfset) {
							// Start of the arc. Cross-measure arcs start 2 px left, 1 px below the
							// string. A same-measure high arc is 5 px lower and shortened by the
							// footer offset. A same-measure low arc starts 10 px further right and
							// is shortened by half the footer offset.
							if(point.getMeasureStart() == nMeasureIndex && point.getBeatStart() == beatIndex) {
								float nwidth = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
								if(!sameMeasure) {
									nwidth+=legattoWidth;
								}
								if(sameMeasure && point.getBeatEnd() - point.getBeatStart() > 1) {
									nwidth-=Constants.HAMMER_END_OFFSET;
								}
								
								if(!sameMeasure) {
									effectsRenderer.drawSpanHammers2(canvas, beatStartX - 2, Math.round(nwidth)
											, stringY[stringIndex] + 1, Color.BLACK, true, false, beatpos
											, sameMeasure, orientation, lowLegato);
								}else if(!lowLegato) {
									effectsRenderer.drawSpanHammers2(canvas, beatStartX - 2
											, Math.round(nwidth - Constants.MEASURE_FOOTER_X_OFFSET)
											, stringY[stringIndex] + 5, Color.BLACK, true, false, beatpos
											, sameMeasure, orientation, lowLegato);
								}else {
									effectsRenderer.drawSpanHammers2(canvas, beatStartX - 2 + 10
											, Math.round(nwidth - Constants.MEASURE_FOOTER_X_OFFSET / 2)
											, stringY[stringIndex] + 1, Color.BLACK, true, false, beatpos
											, sameMeasure, orientation, lowLegato);
								}
							}else if(point.getMeasureEnd() == nMeasureIndex && point.getBeatEnd() == beatIndex) {
								float nwidth = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
								if(!sameMeasure) {
									nwidth+=legattoWidth;
								}
								int startY = stringY[stringIndex];
								if(!sameMeasure) {
									if(beatpos == BEAT_POS_START) {
										if(lowLegato) {
											startY++;
										}
										effectsRenderer.drawSpanHammers2(canvas, beatStartX + 5, Math.round(nwidth), startY
												, Color.BLACK, false, true, beatpos, sameMeasure, orientation, lowLegato);
									}else {
										effectsRenderer.drawSpanHammers2(canvas, beatStartX + 2, Math.round(nwidth), startY
												, Color.BLACK, false, true, beatpos, sameMeasure, orientation, lowLegato);
									}
								}
							}else if(point.getMeasureStart() < nMeasureIndex && point.getMeasureEnd() != nMeasureIndex
									&& beatpos == BEAT_POS_START && point.getBeatStart() < beatIndex
									&& point.getBeatEnd() > beatIndex) {
								float wicc = 0f;
								for(int ii=0; ii < linkedBeats.size(); ii++) {
									if(ii >= point.getBeatStart() && ii <=beatIndex){
										GpBeatVo bt = linkedBeats.get(ii);
										wicc+= bt.getBeatWidth();
									}
								}
								
								int pggY = stringY[stringIndex];
								if(nMeasureIndex != point.getMeasureStart() 
										&& nMeasureIndex != point.getMeasureEnd()) {
									int diff = (point.getMeasureEnd() - point.getMeasureStart());
									if(diff > 1) {
										diff = diff - 1;
									}
									
									if(point.isLowHammer()){
										pggY = pggY + diff*1;
									}else {
										pggY = pggY - diff*1;
									}
								}
								
								float nwxidth = (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * wicc * beatMultiplier;
								float nwxidth2 = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
								if(!sameMeasure) {
									nwxidth2+=legattoWidth;
								}
								
								effectsRenderer.drawSpanHammers2(canvas, Math.round(beatStartX - nwxidth) + 2
										, Math.round(nwxidth2), pggY + 2
										, Color.BLACK, false, false, beatpos, sameMeasure, orientation, lowLegato);
							}
						}
						break;
					}
			    	case 5: {
			    		// let ring
			    		int letRingWidth = 0;
				    	if(hasTimeSig) {
			    			letRingWidth+=timeSigPad;
			    		}
			    		if(hasRepeat) {
			    			letRingWidth+=repeatPad;
			    		}
				    	
				    	if((point.getMeasureStart() <= nMeasureIndex) 
				    			&& (point.getMeasureEnd() >= nMeasureIndex)) {
				    		
				    		// Same-measure span, drawn once at its start beat. The width sums beat
				    		// widths from beatStart up to, but not including, beatEnd. Example:
				    		// widths 0.25 and 0.5 in tablet mode give 97.5, rounded to 98.
				    		if(nMeasureIndex == point.getMeasureStart() && point.getMeasureStart() == point.getMeasureEnd() && beatIndex == point.getBeatStart()) {
				    			float lrw = 0f;
				      			for(int ii=0; ii < linkedBeats.size(); ii++) {
				      				if(ii >= point.getBeatStart() && ii < point.getBeatEnd()){
				      					GpBeatVo bt = linkedBeats.get(ii);
				      					lrw+= bt.getBeatWidth();
				      				}
				      			}
				      			
				    			float width = (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * lrw * beatMultiplier;
				      			effectsRenderer.drawSpanLetRings(canvas, Math.round(beatStartX), Math.round(width), mPaint, orientation
			      					, Color.GRAY, false, screenResolution);
				    		}else if(point.getMeasureStart() == nMeasureIndex && beatIndex == point.getBeatStart()
				    				&& point.getMeasureStart() != point.getMeasureEnd()){
				    			float lrw = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
		    					lrw+=Constants.MEASURE_FOOTER_X_OFFSET;
		    					
				    			effectsRenderer.drawSpanLetRings(canvas, Math.round(beatStartX), Math.round(lrw), mPaint, orientation
		    						           , Color.GRAY, false, screenResolution);
				    		}else if(point.getMeasureStart() != nMeasureIndex 
				    						&& point.getMeasureEnd() != nMeasureIndex
				    						&& beatpos == BEAT_POS_START && point.getMeasureStart() != point.getMeasureEnd()) {
				    			
				    			float wicc = 0f;
				      			for(int ii=0; ii < linkedBeats.size(); ii++) {
				      				if(ii >= point.getBeatStart() && ii <=beatIndex){
				      					GpBeatVo bt = linkedBeats.get(ii);
				      					wicc+= bt.getBeatWidth();
				      				}
				      			}
				      			 
				      			float hx = (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * wicc * beatMultiplier;
				      			hx+=nWidth;
				      			
				      			if(beatpos != BEAT_POS_START) {
				      				hx+=Constants.MEASURE_BEAT_START_X_COORD+25;
				      			}
				      			
				      			float lrw = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
				      			if(beatpos == BEAT_POS_START) {
				      				lrw+=Constants.MEASURE_BEAT_START_X_COORD;
				      			}
				      			
				      			if(!sameMeasure) {
				      				lrw+=letRingWidth;
				      			}
				      			
				      			effectsRenderer.drawSpanLetRings(canvas, Math.round(beatStartX-hx), Math.round(lrw), mPaint, orientation
			      					, Color.GRAY, true, screenResolution);
				    		}else if(point.getMeasureEnd() == nMeasureIndex && beatIndex == point.getBeatEnd()
				    						&& point.getMeasureStart() != point.getMeasureEnd()){
				    			
				    			float wicc = 0f;
				      			for(int ii=0; ii < linkedBeats.size(); ii++) {
				      				if(ii >= point.getBeatStart() && ii <=beatIndex){
				      					GpBeatVo bt = linkedBeats.get(ii);
				      					wicc+= bt.getBeatWidth();
				      				}
				      			}
				      			 
				      			float hx = (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * wicc * beatMultiplier;
				      			hx+=nWidth;
				      			
				      			if(beatpos != BEAT_POS_START) {
				      				hx+=Constants.MEASURE_BEAT_START_X_COORD+25;
				      			}
				      			
				      			float lrw = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
				      			if(beatpos == BEAT_POS_START) {
				      				lrw+=Constants.MEASURE_BEAT_START_X_COORD;
				      			}
				      			
				      			if(!sameMeasure) {
				      				lrw+=letRingWidth;
				      			}
				      			
				      			effectsRenderer.drawSpanLetRings(canvas, Math.round(beatStartX-hx), Math.round(lrw), mPaint, orientation
				    						           , Color.GRAY, true, screenResolution);
				    		}
				    	}
				    	break;
			    	}
					case 6: {
						// palm mute
						int palmMuteWidth = 0;
				    	if(hasTimeSig) {
				    		palmMuteWidth+=timeSigPad;
			    		}
			    		if(hasRepeat) {
			    			palmMuteWidth+=repeatPad;
			    		}
				    	
				    	if((point.getMeasureStart() <= nMeasureIndex) 
				    			&& (point.getMeasureEnd() >= nMeasureIndex)) {
				    		if(nMeasureIndex == point.getMeasureStart() && point.getMeasureStart() == point.getMeasureEnd() && beatIndex == point.getBeatStart()) {
				      			float lrw = 0f;
				      			for(int ii=0; ii < linkedBeats.size(); ii++) {
				      				if(ii >= point.getBeatStart() && ii < point.getBeatEnd()){
				      					GpBeatVo bt = linkedBeats.get(ii);
				      					lrw+= bt.getBeatWidth();
				      				}
				      			}
				      			
				    			float width = (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * lrw * beatMultiplier;
				      			effectsRenderer.drawSpanPalmMutes(canvas, Math.round(beatStartX), Math.round(width), mPaint, orientation
			      					, Color.GRAY, false, screenResolution);
				    		}else if(point.getMeasureStart() == nMeasureIndex && beatIndex == point.getBeatStart()
				    				&& point.getMeasureStart() != point.getMeasureEnd()){
				    			
				    			float lrw = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
		    					lrw+=Constants.MEASURE_FOOTER_X_OFFSET;
		    					
				    			effectsRenderer.drawSpanPalmMutes(canvas, Math.round(beatStartX), Math.round(lrw), mPaint, orientation
		    						           , Color.GRAY, false, screenResolution);
				    			
				    		}else if(point.getMeasureStart() != nMeasureIndex 
				    						&& point.getMeasureEnd() != nMeasureIndex
				    						&& beatpos == BEAT_POS_START && point.getMeasureStart() != point.getMeasureEnd()) {
			    				float wicc = 0f;
					      		for(int ii=0; ii < linkedBeats.size(); ii++) {
					      			if(ii >= point.getBeatStart() && ii <=beatIndex){
					      				GpBeatVo bt = linkedBeats.get(ii);
					      				wicc+= bt.getBeatWidth();
					      			}
					      		}
					      			 
				      			float hx = (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * wicc * beatMultiplier;
				      			hx+=nWidth;
				      			
				      			if(beatpos != BEAT_POS_START) {
				      				hx+=Constants.MEASURE_BEAT_START_X_COORD+25;
				      			}
				      			
				      			float lrw = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
				      			if(beatpos == BEAT_POS_START) {
				      				lrw+=Constants.MEASURE_BEAT_START_X_COORD;
				      			}
				      			
				      			if(!sameMeasure) {
				      				lrw+=palmMuteWidth;
				      			}
				      			
				      			hx+=10;
				      			
				      			effectsRenderer.drawSpanPalmMutes(canvas, Math.round(beatStartX-hx), Math.round(lrw), mPaint, orientation
			      					, Color.GRAY, true, screenResolution);
				    		}else if(point.getMeasureEnd() == nMeasureIndex && beatIndex == point.getBeatEnd()
		    						&& point.getMeasureStart() != point.getMeasureEnd()){
				    			
				    			float wicc = 0f;
				      			for(int ii=0; ii < linkedBeats.size(); ii++) {
				      				if(ii >= point.getBeatStart() && ii <=beatIndex){
				      					GpBeatVo bt = linkedBeats.get(ii);
				      					wicc+= bt.getBeatWidth();
				      				}
				      			}
				      			
				      			float hx = (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * wicc * beatMultiplier;
				      			hx+=nWidth;
				      			
				      			if(beatpos != BEAT_POS_START) {
				      				hx+=Constants.MEASURE_BEAT_START_X_COORD+25;
				      			}
				      			
				      			float lrw = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
				      			if(beatpos == BEAT_POS_START) {
				      				lrw+=Constants.MEASURE_BEAT_START_X_COORD;
				      			}
				      			
				      			if(!sameMeasure) {
				      				lrw+=palmMuteWidth;
				      			}
				      			
				      			// The same 10 px left shift for the end piece.
				      			hx+=10;
				      			
				      			effectsRenderer.drawSpanPalmMutes(canvas, Math.round(beatStartX-hx), Math.round(lrw), mPaint, orientation
			      					, Color.GRAY, true, screenResolution);
				    		}
				    	}
						break;
					}
					case 7: {
						// vibrato
						int vibratoWidth = 0;
				    	if(hasTimeSig) {
				    		vibratoWidth+=timeSigPad;
			    		}
			    		if(hasRepeat) {
			    			vibratoWidth+=repeatPad;
			    		}
				    	
				    	if((point.getMeasureStart() <= nMeasureIndex) 
				    			&& (point.getMeasureEnd() >= nMeasureIndex)) {
				    		if(nMeasureIndex == point.getMeasureStart() && point.getMeasureStart() == point.getMeasureEnd() && beatIndex == point.getBeatStart()) {
				      			float lrw = 0f;
				      			for(int ii=0; ii < linkedBeats.size(); ii++) {
				      				if(ii >= point.getBeatStart() && ii < point.getBeatEnd()){
				      					GpBeatVo bt = linkedBeats.get(ii);
				      					lrw+= bt.getBeatWidth();
				      				}
				      			}
				      			
				    			float width = (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * lrw * beatMultiplier;
				      			effectsRenderer.drawVibratos(this.getContext(), canvas, Math.round(beatStartX), Math.round(width), orientation, screenResolution);
				    		}else if(point.getMeasureStart() == nMeasureIndex && beatIndex == point.getBeatStart()
				    				&& point.getMeasureStart() != point.getMeasureEnd()){
				    			
				    			float lrw = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
		    					lrw+=Constants.MEASURE_FOOTER_X_OFFSET;
		    					
				    			effectsRenderer.drawVibratos(this.getContext(), canvas, Math.round(beatStartX), Math.round(lrw), orientation, screenResolution);
				    			
				    		}else if(point.getMeasureStart() != nMeasureIndex 
				    						&& point.getMeasureEnd() != nMeasureIndex
				    						&& beatpos == BEAT_POS_START && point.getMeasureStart() != point.getMeasureEnd()) {
				    			
				    			float wicc = 0f;
					      		for(int ii=0; ii < linkedBeats.size(); ii++) {
					      			if(ii >= point.getBeatStart() && ii <=beatIndex){
					      				GpBeatVo bt = linkedBeats.get(ii);
					      				wicc+= bt.getBeatWidth();
					      			}
					      		}
					      			 
				      			float hx = (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * wicc * beatMultiplier;
				      			
				      			if(beatpos != BEAT_POS_START) {
				      				hx+=Constants.MEASURE_BEAT_START_X_COORD;
				      			}
				      			
				      			float lrw = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
				      			if(beatpos == BEAT_POS_START) {
				      				lrw+=Constants.MEASURE_BEAT_START_X_COORD;
				      			}
				      			
				      			if(!sameMeasure) {
				      				lrw+=vibratoWidth;
				      			}
				      			
				      			// Moves the start 3 px left. This changes the parameter itself, so
				      			// later points in this call also see the shifted x.
				      			beatStartX-=3;
				      			
				      			effectsRenderer.drawVibratos(this.getContext(), canvas, Math.round(beatStartX-hx), Math.round(lrw), orientation, screenResolution);
				    		}else if(point.getMeasureEnd() == nMeasureIndex && beatIndex == point.getBeatEnd()
		    						&& point.getMeasureStart() != point.getMeasureEnd()){
				    			
				    			float wicc = 0f;
				      			for(int ii=0; ii < linkedBeats.size(); ii++) {
				      				if(ii >= point.getBeatStart() && ii <=beatIndex){
				      					GpBeatVo bt = linkedBeats.get(ii);
				      					wicc+= bt.getBeatWidth();
				      				}
				      			}
				      			
				      			float hx = (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * wicc * beatMultiplier;
				      			
				      			if(beatpos != BEAT_POS_START) {
				      				hx+=Constants.MEASURE_BEAT_START_X_COORD;
				      			}
				      			
				      			float lrw = point.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;
				      			if(beatpos == BEAT_POS_START) {
				      				lrw+=Constants.MEASURE_BEAT_START_X_COORD;
				      			}
				      			
				      			if(!sameMeasure) {
				      				lrw+=vibratoWidth;
				      			}
				      			
				      			// Moves the end piece 5 px left and trims 10 px from its width;
				      			// the x change also carries over to later points in this call.
				      			beatStartX-=5;
				      			lrw-=10;
				      			
				      			effectsRenderer.drawVibratos(this.getContext(), canvas, Math.round(beatStartX-hx), Math.round(lrw), orientation, screenResolution);
				    			
				    		}
				    	}
						break;
					}
					default:
						break;
			    	}
				}
			}
		}
	}
	
	/**
	 * Returns true when the beat after nBeatIndex in linkedBeats has a note on the given string
	 * whose slide type is above 0. It returns false at the end of the list, when that beat has no
	 * notes, or when the matching note has no effects data.
	 */
	public boolean isNextHasLegato(int nBeatIndex, int stringIndex) {
		boolean hasNext = false;
		
		if((nBeatIndex + 1) < linkedBeats.size()) {
			ArrayList<GpNoteVo> nextBeatNotes = linkedBeats.get(nBeatIndex + 1).getNotes();
			if(nextBeatNotes != null && nextBeatNotes.size() > 0) {
				for(int b=0; b < nextBeatNotes.size(); b++) {
					GpNoteVo note = nextBeatNotes.get(b);
					if(note.getStringIndex() == stringIndex) {
						GpNoteEffectsDataVo nf = note.getNoteEffectsData();
						if(nf != null) {
							if(nf.getSlideType() > 0) {
								hasNext = true;
								break;
							}
						}
					}
				}
			}
		}
		
		return hasNext;
	}
}
