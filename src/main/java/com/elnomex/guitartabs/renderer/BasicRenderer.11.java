/*
 * Draws tuplet brackets with their number for beamed notes, chord names above a position, and
 * lyrics below it on an Android Canvas, splitting any bracketed remark out of the lyrics. Each
 * draw method picks a text size from the orientation and from device flags held in fields, then
 * sets that size on a Paint taken from basicDrawables. The size stays on that paint after the
 * call. drawMusicalDurations also writes the musicalStem field. A landscape call on a
 * high-resolution screen therefore changes the stem offset that every later call uses.
 */
package com.elnomex.guitartabs.renderer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.elnomex.guitartabs.util.Constants;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasicRenderer
{
	/**
	 * Source of the Paint objects for durations, chords and lyrics; the draw methods set text size
	 * on whatever these getters return before drawing with it.
	 */
	private BasicDrawables basicDrawables;
	/**
	 * Device flags read only by the size choices in this class; all start false and nothing in
	 * this class sets them.
	 */
	private boolean isKindleFire = false;
	private boolean isTabletMode = false;
	private boolean isNexusMode = false;
	/**
	 * Vertical offset in pixels added to both yPos and startYY. It starts at 30, and
	 * drawMusicalDurations raises it to 40 on high-resolution landscape screens. Nothing here
	 * lowers it again, so later calls keep 40 even in portrait.
	 */
	private int musicalStem = 30;
	
	/**
	 * Draw the tuplet bracket and number of a beamed note.
	 * Note values 1 to 5 are handled, any other value draws nothing.
	 * The width of the beam is worked out from the note's place in its group
	 * and from the notes and rests around it.
	 */
	public void drawMusicalDurations(Context context, Canvas canvas, int note, int xPos, int yPos, int startYY, Paint mPaint, int orientation, int color, int tuplet, int previousDuration, int nextDuration, 
			float widthOfPreviousBeat, float widthOfCurrentBeat, boolean isPrevRest, boolean isNextRest, boolean isNextNextRest, ArrayList<Integer> group, int groupIndex, float overallGroupWidth, int groupCounter, 
			boolean isPriorDotted, int numStrings, int screenResolution, float columnWidthMultiplier, boolean stemUp)
	{
        // Used only as duration/2 = 7 in the x shifts below: stem up moves x by 7 - 11 = -4, stem
        // down by -7 + 6 = -1.
        int duration = 14; 
      	
      	// FLAG is the only currentType for which the note switch at the end draws a bracket;
      	// STRAIGHT draws nothing.
      	final int FLAG = 1;
		final int STRAIGHT = 2;
		final int FONT_END_OFFSET = 11;
		// Screens reported as WINDOW_TAB_10 or WINDOW_TAB, or a Kindle Fire, take the
		// low-resolution path: WHOLE_BEAT_SIZE 130 and fixed text sizes 16 and 9 further down.
		boolean highScreenRes = true;
		// Set by every step that shrinks the beam width, so later steps that check it do not halve
		// the same width a second time.
		boolean priorNoteWasHalved 	= false;		
		
		if (screenResolution == Constants.WINDOW_TAB_10 || screenResolution == Constants.WINDOW_TAB || isKindleFire)
		{
			highScreenRes = false;
		}
		
      	int WHOLE_BEAT_SIZE = 130;
		if (highScreenRes)
			WHOLE_BEAT_SIZE = Constants.WHOLE_BEAT_SIZE;
		
		if (stemUp)
		{
			if (highScreenRes && orientation == Configuration.ORIENTATION_LANDSCAPE)
				musicalStem = 40;
			
	      	xPos = xPos + (duration/2) - FONT_END_OFFSET;
	      	// Stem-up brackets start 55 pixels below the stem offset and stem-down ones 10. Both
	      	// endpoints move by the same amount, so only their original difference gives the
	      	// bracket its slope.
	      	yPos = yPos + musicalStem + 55;
	      	startYY = startYY + musicalStem + 55;
		}      	
	      else
	      {
				if (highScreenRes && orientation == Configuration.ORIENTATION_LANDSCAPE)
					musicalStem = 40;
					
	      		  	xPos = xPos - (duration/2) + 6; 
	      		  	yPos = yPos + musicalStem + 10;
			      	startYY = startYY + musicalStem + 10;
	      }
		  
	      mPaint.setColor(color);
		  mPaint.setAntiAlias(true);
		  	
		  // Width in pixels of the whole beamed group, e.g. 130 * 0.5 * 1.0 = 65 on a
		  // low-resolution screen; the bracket's left end is measured back from xPos by this
		  // amount.
		  float columnWidth = (WHOLE_BEAT_SIZE * overallGroupWidth) * columnWidthMultiplier;
		
		  xPos = xPos + Constants.DURATION_X_OFFSET;
		  
		  // Starting beam share for this note from its own beat width, truncated: 130 * 0.25 * 1.0
		  // = 32.5 gives 32. The branches below halve it or replace it with a value taken from the
		  // previous beat.
		  int tiedNoteDivisor = (int)(WHOLE_BEAT_SIZE * widthOfCurrentBeat * columnWidthMultiplier);

		  int currentType = STRAIGHT;
		  // groupIndex must be a valid index into group, otherwise this read throws
		  // IndexOutOfBoundsException.
		  int prevDuration = group.get(groupIndex);
		  
		  // Is this the first note?	
		  if (groupIndex == 0 && group.size() > groupIndex+1)
		  {
			  int nextDur = group.get(groupIndex+1);
			  
			  if (nextDur == prevDuration)
			  {
				  // do nothing
			  }
			  else
			  {
				  // we have 8th then 16th
				  priorNoteWasHalved = true;
				  // The int is divided before Math.round sees it, so odd widths round down: 33
				  // becomes 16.
				  tiedNoteDivisor = Math.round(tiedNoteDivisor / 2);
			  }
		  }
		  else if (groupIndex > 0)
		  {
			  // do we have 3 or more notes?
			  if (group.size() > groupIndex+1)
			  {
				  // The current note
				  int currentDur = group.get(groupIndex);
				  
				  // Note from groupIndex - 1
				  int prevDur = group.get(groupIndex-1);
				  
				  // Next note
				  int nextDur = group.get(groupIndex+1);
				  
				  // if all the notes are the same
				  if (prevDur == currentDur && prevDur == nextDur)
				  {
					  // do nothing
					  currentType = STRAIGHT;
				  }
				  // current and last notes are same but next note is different
				  else if (prevDur == currentDur && nextDur > currentDur)
				  {
					  // The note matches the one before and the next group value is larger, so
					  // this note gets the bracket, sized from the previous beat.
					  currentType = FLAG;
					  if (widthOfPreviousBeat > 0)
					  {
						  // Previous-beat share, rounded at each step and then padded by one: 130
						  // * 0.25 * 1.0 = 32.5 rounds to 33, 33 / 2.0 = 16.5 rounds to 17, and
						  // adding 1 gives 18. This step is skipped when widthOfPreviousBeat is 0
						  // or less, which keeps the current-beat value.
						  tiedNoteDivisor = Math.round(WHOLE_BEAT_SIZE * widthOfPreviousBeat * columnWidthMultiplier);
						  tiedNoteDivisor = (int) Math.round(tiedNoteDivisor / 2.0f);
						  tiedNoteDivisor = (int) (tiedNoteDivisor + 1);
						  priorNoteWasHalved = true;
					  }

					  // A rest before the note cancels the bracket. The width then falls back to
					  // half, unless the previous-beat step already halved it.
					  if (isPrevRest)
					  {
						  currentType = STRAIGHT;
						  if (!priorNoteWasHalved)
						  {
							  tiedNoteDivisor = (int) Math.round(tiedNoteDivisor / 2);
							  priorNoteWasHalved = true;
						  }
					  }				  
				  }
				  else if (prevDur < currentDur )
				  {
					  // 16th then 8th note
					  currentType = STRAIGHT;
				  }
				  
				  // When a note two ahead exists, a larger value there halves a still-unhalved
				  // STRAIGHT beam. When this is the second-to-last note, an equal next value
				  // halves it instead.
				  if (group.size() > groupIndex + 2)
				  {
					  // next next one
					  int nextNextDur = group.get(groupIndex+2);
					  
					  if (nextNextDur > currentDur)
					  {
						  if (currentType == STRAIGHT && !priorNoteWasHalved)
						  {
							  tiedNoteDivisor = (int) Math.round(tiedNoteDivisor / 2);
							  priorNoteWasHalved = true;
						  }						  
					  }
				  }
				  else
				  {
					  if (nextDur == currentDur && !priorNoteWasHalved)
					  {
						  tiedNoteDivisor = (int) Math.round(tiedNoteDivisor / 2);
						  priorNoteWasHalved = true;
					  }
				  }
			  }			
			  else
			  {
				  // The current note
				  int currentDur = group.get(groupIndex);
				  
				  // Note from groupIndex - 1
				  int prevDur = group.get(groupIndex-1);
				  

				  // this is the last note
				  if (prevDur == currentDur)
				  {
					  // This is the last note of the group and it matches the one before: the same
					  // previous-beat sizing and rest fallback as the middle-note case apply.
					  currentType = FLAG;
					  if (widthOfPreviousBeat > 0)
					  {
						  tiedNoteDivisor = Math.round(WHOLE_BEAT_SIZE * widthOfPreviousBeat * columnWidthMultiplier);
						  tiedNoteDivisor = (int) Math.round(tiedNoteDivisor / 2.0f);
						  tiedNoteDivisor = (int) (tiedNoteDivisor + 1);
						  priorNoteWasHalved = true;
					  }

					  if (isPrevRest)
					  {
						  currentType = STRAIGHT;
						  if (!priorNoteWasHalved)
						  {
							  tiedNoteDivisor = (int) Math.round(tiedNoteDivisor / 2);
							  priorNoteWasHalved = true;
						  }
					  }					  
				  }
				  else if (prevDur < currentDur)
				  {
					  currentType = STRAIGHT;
				  }
				  
				  // A last note that stays STRAIGHT gets half its width unless a step above
				  // already halved it.
				  if (currentType == STRAIGHT && !priorNoteWasHalved)
				  {
					  tiedNoteDivisor = (int) Math.round(tiedNoteDivisor / 2);
					  priorNoteWasHalved = true;
				  }	
			  }
		  }
		  		  
		  int currentDuration = group.get(groupIndex);

		  if (currentType == STRAIGHT)
		  {
			  // A rest after a STRAIGHT note halves its beam once.
			  if (isNextRest && !priorNoteWasHalved)
			  {
				  tiedNoteDivisor = Math.round(tiedNoteDivisor / 2);
				  priorNoteWasHalved = true;
			  }
		  }

		  /**
		   * checking if you go from a straight eighth to a dotted 8th
		   */
		  if (currentType == FLAG && note != previousDuration && previousDuration != -3 && previousDuration < 1)
		  {
			  // This step and the next do not check priorNoteWasHalved. When previousDuration is
			  // below 1 and not -3, and note is positive and not 254 or 255, both apply: 32
			  // becomes 16 here and 16 / 2 + 1 = 9 next.
			  tiedNoteDivisor = (int) Math.round(tiedNoteDivisor / 2);
			  priorNoteWasHalved = true;
		  }
		  
		  // The added 1 keeps the halved width one pixel wider, e.g. 17 / 2 = 8 plus 1 gives 9.
		  if (currentType == FLAG && previousDuration != -3 && previousDuration < 1 && note > 0 && note != 255 && note != 254)
		  {
			  tiedNoteDivisor = (int) Math.round(tiedNoteDivisor / 2) + 1;
			  priorNoteWasHalved = true;
		  }		  
		  
		  if (currentType == STRAIGHT)
		  { 
			  // A rest after a STRAIGHT note turns it into a bracketed one. When
			  // widthOfPreviousBeat is positive, the width is recomputed from the previous beat,
			  // which replaces any halving done above.
			  if (isNextRest)
			  {
			  // if we have an 8th or 16th rest then an 8th or 16th note separated in beat grouping, there will be an underline
			  	currentType = FLAG;
				if (widthOfPreviousBeat > 0)
				{
					tiedNoteDivisor = Math.round(WHOLE_BEAT_SIZE * widthOfPreviousBeat * columnWidthMultiplier);
					tiedNoteDivisor = (int) Math.round(tiedNoteDivisor / 2.0f);
					tiedNoteDivisor = (int) (tiedNoteDivisor + 1);	  
					priorNoteWasHalved = true;
				}				
			  }		  
		  }
		  
		  // The first note of a group followed by two rests gets no bracket.
		  if (isNextNextRest && isNextRest && currentType == FLAG && groupIndex == 0)
		  {
			 currentType = STRAIGHT; 
		  }

		  // Marks the width as halved without changing it when groupCounter is 0, which blocks the
		  // halving step at the end of this sequence.
		  if (currentType == STRAIGHT && note != nextDuration && nextDuration > 0)
		  {
			  if (groupCounter == 0)
			  {
				  priorNoteWasHalved = true;
			  }
		  }
		  
		  // groupIndex - 1 > 0 means an index of at least 2, where a bracketed note before a rest
		  // is dropped if its value differs from the previous group entry. At index 0 it is
		  // dropped if note differs from nextDuration. At index 1 neither branch applies.
		  if (groupIndex-1 > 0)
		  {
			  if (currentType == FLAG && isNextRest &&
					  currentDuration != group.get(groupIndex-1))
			  {
				  currentType = STRAIGHT;
			  }
		  }
		  else if (currentType == FLAG && isNextRest && note != nextDuration && groupIndex == 0)
		  {
			  currentType = STRAIGHT;
		  }
		  
		  if (isPrevRest && isNextRest)
		  {
			  // Example:  C A VR (8) G  (bar-line) E7 
			  //           .  .  .  . |  .  .  .  . |
			  if (currentType == FLAG) 
				  currentType = STRAIGHT;
		  }

		  // halve the beam when the next note of the group has another duration
		  if (group.size() > groupIndex+1 && currentType == STRAIGHT && nextDuration < 1 && note > 0)
		  {
			  // Halved only if no earlier step did so; the flag is not updated here because
			  // nothing after this point reads it.
			  if (group.get(groupIndex+1) != currentDuration)
			  {
				  if (!priorNoteWasHalved)
					  tiedNoteDivisor = (int) Math.round(tiedNoteDivisor / 2);
			  }
		  }
		  
		  int measureTextSizePort;
		  int measureNumberTextSizePort;
		  int durationAddStemFullPort;
		  int measureTextSizeLand;
		  int measureNumberTextSizeLand;
		  int durationAddStemFullLand;
		  
		  // Low-resolution screens use fixed sizes 16 and 9 and the tablet stem addition in
		  // portrait; the landscape stem addition is the same constant in both branches.
		  if (highScreenRes)
		  {
			  measureTextSizePort = Constants.MEASURE_TEXT_SIZE_PORT;
			  measureNumberTextSizePort = Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
			  durationAddStemFullPort = Constants.DURATION_ADD_STEM_FULL_PORT;
			  measureTextSizeLand = Constants.MEASURE_TEXT_SIZE_LAND;
			  measureNumberTextSizeLand = Constants.MEASURE_NUMBER_TEXT_SIZE_LAND;
			  durationAddStemFullLand = Constants.DURATION_ADD_STEM_FULL_LAND;
		  }
		  else 
		  {
			  measureTextSizePort = 16;
			  measureNumberTextSizePort = 9;
			  durationAddStemFullPort = Constants.TABLET_DURATION_ADD_STEM_FULL_PORT;
			  measureTextSizeLand = 16;
			  measureNumberTextSizeLand = 9;
			  durationAddStemFullLand = Constants.DURATION_ADD_STEM_FULL_LAND;		  
		  }
		  
		  
		  int defaultTupletOffset = Constants.DURATION_OFFSET;
		  // Portrait and unknown orientations keep the portrait number size; only the landscape
		  // case switches it.
		  int textSize = measureNumberTextSizePort;

		  
		  // yPos and startYY always move by the same amount, so the slope is kept. Landscape uses
		  // a defaultTupletOffset 2 pixels smaller and skips the +2 x shift that the other
		  // orientations apply.
		  switch (orientation) 
		  {
		  		case Configuration.ORIENTATION_PORTRAIT:
		  			xPos = xPos + 2;
		  			yPos = yPos - Math.round(measureTextSizePort) + durationAddStemFullPort; 
		  			startYY = startYY - Math.round(measureTextSizePort) + durationAddStemFullPort;
		  			break;
		  	
		  		case Configuration.ORIENTATION_LANDSCAPE:
		  			defaultTupletOffset = defaultTupletOffset - 2;
		  			yPos = yPos - Math.round(measureTextSizeLand) + durationAddStemFullLand;
		  			startYY = startYY - Math.round(measureTextSizeLand) + durationAddStemFullLand; 
		  			textSize = measureNumberTextSizeLand;
		  			break;
		  		default:
		  			xPos = xPos + 2;		  			
		  			yPos = yPos - Math.round(measureTextSizePort) + durationAddStemFullPort;
		  			startYY = startYY - Math.round(measureTextSizePort) + durationAddStemFullPort;
		  			break;
		  }

		  // Stem-up brackets sit 2 pixels right and stem-down ones 5 pixels left, on top of the
		  // earlier shifts.
		  if (stemUp)
		  {
		  		xPos = xPos + 2;
		  }
		  else
		  {
			  xPos = xPos - 5;
		  }
		  
		  // The left end goes back by the group width and forward by twice the beam share. For
		  // example, xPos 200, columnWidth 65 and tiedNoteDivisor 16 give 200 - 65 + 32 - 2 = 165,
		  // so the bracket spans 165 to 200. The right end is always the note's own x.
		  float tupletPos1 = xPos - columnWidth + tiedNoteDivisor * 2 - 2;
		  float tupletPos2 = xPos;				  		  

		  // Every case draws only when currentType is FLAG and tuplet is positive. The cases
		  // differ in how far below yPos the bracket sits and how tall its end lines are.
		  switch (note) 
		  {
		  	case 1:
				if (tuplet > 0 && currentType == FLAG)
		  		{
					mPaint.setColor(color);
			  		String s = Integer.toString(tuplet);

			  		// Case 1 starts its end lines defaultTupletOffset - 3 below the shifted y
			  		// values and drops them a further defaultTupletOffset, then joins their lower
			  		// ends.
			  		int startYY2 = yPos + defaultTupletOffset - 3;
			  		int endYY2 = startYY + defaultTupletOffset - 3;
			  		float startY = startYY2 + defaultTupletOffset; 		 				  		
			  		float endY = endYY2 + defaultTupletOffset;
			  		
			  		// draw left line
			  		canvas.drawLine(tupletPos1, startYY2, tupletPos1, startY, mPaint);
			  		
			  		// draw right line
			  		canvas.drawLine(tupletPos2, endYY2, tupletPos2, endY, mPaint);
			  		
			  		canvas.drawLine(tupletPos1, startY, tupletPos2, endY, mPaint);
			  		
			  		// The text size set here stays on the duration paint after this method
			  		// returns.
			  		Paint originalTextPaint = basicDrawables.getDurationPaint();
					originalTextPaint.setTextSize(textSize);
			  		
			  		if (stemUp)
			  		{
			  	   		// The number is centred horizontally between the ends. Vertically it sits
			  	   		// half the end-height difference below the right end for stem up, or below
			  	   		// the left end for stem down. Offset and text size are added to that, and
			  	   		// the division is integer division.
			  	   		canvas.drawText(s, (tupletPos2 - tupletPos1)/2 + tupletPos1 , Math.abs(endYY2 - startYY2)/2 + endYY2 + defaultTupletOffset + textSize, originalTextPaint);
			  		}
			  		else
			  		{
			  	   		canvas.drawText(s, (tupletPos2 - tupletPos1)/2 + tupletPos1 , Math.abs(startYY2 - endYY2)/2 + startYY2 + defaultTupletOffset + textSize, originalTextPaint);
			  		}
		  		}
		  	break;
		  	
		  	case 2:
				if (tuplet > 0 && currentType == FLAG)
		  		{
					mPaint.setColor(color);
			  		String s = Integer.toString(tuplet);

			  		// Case 2 places the base line two offsets down. Its end lines run from offset
			  		// + 2 above that line to 4 below it, and the joining line is drawn at their
			  		// lower ends.
			  		int startYY2 = yPos + defaultTupletOffset*2; 
			  		int endYY2 = startYY + defaultTupletOffset*2;
			  		
			  		// left line x
			  		float tupletPos1Top = tupletPos1;
			  		float tupletPos1Bottom = tupletPos1;
			  		
			  		// right line x
			  		float tupletPos2Top = tupletPos2;
			  		float tupletPos2Bottom = tupletPos2;
			  		
			  		// left line top and bottom
			  		float yLineStartTop = startYY2 - defaultTupletOffset - 2;
			  		float yLineStartBottom = startYY2 + 4; 
			  		
			  		// right line top and bottom
			  		float yLineEndTop = endYY2 - defaultTupletOffset - 2;
			  		float yLineEndBottom = endYY2 + 4; 
			  		
			  		// tupletPos1: start of beam
			  		// tupletPos2: end of beam
			  			  		
			  		canvas.drawLine(tupletPos1Top, yLineStartTop, tupletPos1Bottom, yLineStartBottom, mPaint);
			  		canvas.drawLine(tupletPos2Top, yLineEndTop, tupletPos2Bottom, yLineEndBottom, mPaint);
			  		canvas.drawLine(tupletPos1, yLineStartBottom, tupletPos2, yLineEndBottom, mPaint);
			  		
			  		Paint originalTextPaint = basicDrawables.getDurationPaint();
					originalTextPaint.setTextSize(textSize);
			  		
			  		if (stemUp)
			  		{
			  	   		canvas.drawText(s, (tupletPos2 - tupletPos1)/2 + tupletPos1 , Math.abs(endYY2 - startYY2)/2 + endYY2 + defaultTupletOffset + textSize - 2, originalTextPaint);
			  		}
			  		else
			  		{
			  	   		canvas.drawText(s, (tupletPos2 - tupletPos1)/2 + tupletPos1 , Math.abs(startYY2 - endYY2)/2 + startYY2 + defaultTupletOffset + textSize - 2, originalTextPaint);
			  		}
		  		}
			  break;
		  	
		  	case 3:
				if (tuplet > 0 && currentType == FLAG)
		  		{
					mPaint.setColor(color);
			  		String s = Integer.toString(tuplet);
	  		  		
			  		int offset = 1;
			  		
			  		// Cases 3, 4 and 5 share this shape: end lines from offset - 2 above the base
			  		// line down to 4 below it, joined at the bottom.
			  		int startYY2 = yPos + defaultTupletOffset * offset;
			  		
			  		int endYY2 = startYY + defaultTupletOffset * offset;
			  		
			  		// left line x
			  		float tupletPos1Top = tupletPos1;
			  		float tupletPos1Bottom = tupletPos1;
			  		
			  		// right line x
			  		float tupletPos2Top = tupletPos2;
			  		float tupletPos2Bottom = tupletPos2;
			  		
			  		// left line top and bottom
			  		float yLineStartTop = startYY2 - defaultTupletOffset + 2;
			  		float yLineStartBottom = startYY2 + 4;
			  		
			  		// right line top and bottom
			  		float yLineEndTop = endYY2 - defaultTupletOffset + 2;
			  		float yLineEndBottom = endYY2 + 4;
			  			  		
			  		// tupletPos1: start of beam
			  		// tupletPos2: end of beam
			  			  		
			  		canvas.drawLine(tupletPos1Top, yLineStartTop, tupletPos1Bottom, yLineStartBottom, mPaint);
			  		canvas.drawLine(tupletPos2Top, yLineEndTop, tupletPos2Bottom, yLineEndBottom, mPaint);
			  		canvas.drawLine(tupletPos1, yLineStartBottom, tupletPos2, yLineEndBottom, mPaint);
			  		
			  		Paint originalTextPaint = basicDrawables.getDurationPaint();
					originalTextPaint.setTextSize(textSize);
			  		
			  		offset = 1;
			  		if (stemUp)
			  		{
			  	   		canvas.drawText(s, (tupletPos2 - tupletPos1)/2 + tupletPos1 , Math.abs(endYY2 - startYY2)/2 + endYY2 + (defaultTupletOffset * offset) + textSize - 2, originalTextPaint);
			  		}
			  		else
			  		{
			  	   		canvas.drawText(s, (tupletPos2 - tupletPos1)/2 + tupletPos1 , Math.abs(startYY2 - endYY2)/2 + startYY2 + (defaultTupletOffset * offset) + textSize - 2, originalTextPaint);
			  		}
		  		}
		  	break;
		  	
		  	case 4:
				// Case 4 also needs groupCounter + 1 == tuplet, so it draws only on the note whose
				// groupCounter is tuplet - 1. For example, with tuplet 3 it draws when
				// groupCounter is 2.
				if (tuplet > 0 && currentType == FLAG && groupCounter+1 == tuplet)
		  		{
					mPaint.setColor(color);
			  		String s = Integer.toString(tuplet);
			  		
			  		int offset = 1;
			  		
			  		int startYY2 = yPos + defaultTupletOffset * offset;
			  		
			  		int endYY2 = startYY + defaultTupletOffset * offset;
			  		
			  		// left line x
			  		float tupletPos1Top = tupletPos1;
			  		float tupletPos1Bottom = tupletPos1;
			  		
			  		// right line x
			  		float tupletPos2Top = tupletPos2;
			  		float tupletPos2Bottom = tupletPos2;
			  		
			  		// left line top and bottom
			  		float yLineStartTop = startYY2 - defaultTupletOffset + 2;
			  		float yLineStartBottom = startYY2 + 4;
			  		
			  		// right line top and bottom
			  		float yLineEndTop = endYY2 - defaultTupletOffset + 2;
			  		float yLineEndBottom = endYY2 + 4;
			  		
			  		// tupletPos1: start of beam
			  		// tupletPos2: end of beam

			  		canvas.drawLine(tupletPos1Top, yLineStartTop, tupletPos1Bottom, yLineStartBottom, mPaint);
			  		canvas.drawLine(tupletPos2Top, yLineEndTop, tupletPos2Bottom, yLineEndBottom, mPaint);
			  		canvas.drawLine(tupletPos1, yLineStartBottom, tupletPos2, yLineEndBottom, mPaint);
			  		
			  		Paint originalTextPaint = basicDrawables.getDurationPaint();
					originalTextPaint.setTextSize(textSize);
			  		
			  		offset = 1;
			  		
			  		if (stemUp)
			  		{
				  		canvas.drawText(s, (tupletPos2 - tupletPos1)/2 + tupletPos1 , Math.abs(endYY2 - startYY2)/2 + endYY2 + (defaultTupletOffset * offset) + textSize - 2, originalTextPaint);
			  		}
			  		else
			  		{
				  		canvas.drawText(s, (tupletPos2 - tupletPos1)/2 + tupletPos1 , Math.abs(startYY2 - endYY2)/2 + startYY2 + (defaultTupletOffset * offset) + textSize - 2, originalTextPaint);
			  		}
		  		}		  		
		  	break;
		  	
		  	case 5:
				if (tuplet > 0 && currentType == FLAG)
		  		{
					mPaint.setColor(color);
			  		String s = Integer.toString(tuplet);
			  		
			  		// Case 5 lowers the base line by two offsets.
			  		int offset = 2;
			  		int startYY2 = yPos + defaultTupletOffset * offset;
			  		
			  		int endYY2 = startYY + defaultTupletOffset * offset;
			  		
			  		// left line x
			  		float tupletPos1Top = tupletPos1;
			  		float tupletPos1Bottom = tupletPos1;
			  		
			  		// right line x
			  		float tupletPos2Top = tupletPos2;
			  		float tupletPos2Bottom = tupletPos2;
			  		
			  		// left line top and bottom
			  		float yLineStartTop = startYY2 - defaultTupletOffset + 2;
			  		float yLineStartBottom = startYY2 + 4;
			  		
			  		// right line top and bottom
			  		float yLineEndTop = endYY2 - defaultTupletOffset + 2;
			  		float yLineEndBottom = endYY2 + 4;
			  			  		
			  		// tupletPos1: start of beam
			  		// tupletPos2: end of beam
			  			  		
			  		canvas.drawLine(tupletPos1Top, yLineStartTop, tupletPos1Bottom, yLineStartBottom, mPaint);
			  		canvas.drawLine(tupletPos2Top, yLineEndTop, tupletPos2Bottom, yLineEndBottom, mPaint);
			  		canvas.drawLine(tupletPos1, yLineStartBottom, tupletPos2, yLineEndBottom, mPaint);
			  		
			  		Paint originalTextPaint = basicDrawables.getDurationPaint();
					originalTextPaint.setTextSize(textSize);
			  		
			  		// The number uses an offset of 1 while the lines used 2, so it sits one offset
			  		// higher relative to its bracket than in cases 3 and 4.
			  		offset = 1;
			  		if (stemUp)
			  		{
				  		canvas.drawText(s, (tupletPos2 - tupletPos1)/2 + tupletPos1 , Math.abs(endYY2 - startYY2)/2 + endYY2 + (defaultTupletOffset * offset) + textSize - 2, originalTextPaint);
			  		}
			  		else
			  		{
				  		canvas.drawText(s, (tupletPos2 - tupletPos1)/2 + tupletPos1 , Math.abs(startYY2 - endYY2)/2 + startYY2 + (defaultTupletOffset * offset) + textSize - 2, originalTextPaint);
			  		}
		  		}		  		
		  	break;
		  }		
	}	
	
	/**
	 * Draw musical chords
	 * @param canvas
	 * @param xPos X value on the canvas
	 * @param yPos Y value on the canvas
	 * @param chord Chord value
	 * @param orientation Portrait or landscape
	 */
	public void drawMusicalChords(final Canvas canvas, final int xPos, final int yPos, final String chord, final int orientation, int screenResolution)
	{
		// The baseline ends up at yPos - 45 + 10 = yPos - 35, above the position passed in.
		int tempValue = yPos-45;
		Paint mPaint = basicDrawables.getChordsPaint();
		
		int textSize = 0;
		boolean bIsTablet = false;
		// Tablet mode or a Kindle Fire forces size 9 in every orientation. Otherwise landscape
		// uses the landscape number size plus one, and every other orientation uses the portrait
		// size.
		if (isTabletMode || isKindleFire)
			bIsTablet = true;		
		
		switch(orientation)
		{
			case Configuration.ORIENTATION_UNDEFINED:
				if (bIsTablet)
				{
					textSize = 9;
				}
				else
					textSize = Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
				break;

			case Configuration.ORIENTATION_PORTRAIT:
				if (bIsTablet)
				{
					textSize = 9;
				}
				else
					textSize = Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
				break;

			case Configuration.ORIENTATION_LANDSCAPE:
				if (bIsTablet)
				{
					textSize = 9;
				}
				else
					textSize = Constants.MEASURE_NUMBER_TEXT_SIZE_LAND + 1;
				break;

			default:
				if (bIsTablet)
				{
					textSize = 9;
				}
				else					
					textSize = Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
		}

		tempValue = tempValue + 10;
		// The size stays set on the chords paint after the call.
		mPaint.setTextSize(textSize);
		canvas.drawText(chord, xPos, tempValue, mPaint);		
	}
	
	/**
	 * Draw musical lyrics
	 * @param canvas
	 * @param xPos X value on the canvas
	 * @param yPos Y value on the canvas
	 * @param remarksYPos Remarks Y position value
	 * @param lyrics Lyrics string
	 * @param orientation Portrait or landscape
	 * @param isRemarks true if no remark is to be drawn from the lyrics
	 */
	public void drawMusicalLyrics(final Canvas canvas, final int xPos, final int yPos, final int remarksYPos, String lyrics, final int orientation, int numString, boolean isRemarks, int screenResolution)
	{
		// The lyrics baseline is 35 pixels below yPos.
		int tempValue = yPos + 35;
		Paint mPaint = basicDrawables.getLyricsPaint();
		
		int textSize = Constants.LYRICS_TEXT_SIZE_PORT;
		
		boolean bIsTablet = false;
		// Tablet mode or a Kindle Fire gives size 11 in every orientation. In portrait,
		// isNexusMode then overrides whatever was chosen.
		if (isTabletMode || isKindleFire)
			bIsTablet = true;
		  
		switch(orientation)
		{
			case Configuration.ORIENTATION_UNDEFINED:
				if (bIsTablet)
					textSize = 11;
				else					
					textSize = Constants.LYRICS_TEXT_SIZE_PORT;
				break;
				
			case Configuration.ORIENTATION_PORTRAIT:
				if (bIsTablet)
				{
					textSize = 11;
				}
				else
					textSize = Constants.LYRICS_TEXT_SIZE_PORT;
				
				// Runs after the tablet choice, so it wins even on a tablet.
				if(isNexusMode) textSize = Constants.NEXUS_LYRICS_TEXT_PORT;
				break;
				
			case Configuration.ORIENTATION_LANDSCAPE:
				if (bIsTablet)
				{
					textSize = 11;
				}
				else if (isTabletMode)
				{
					textSize = 11;
				}
				else
					textSize = Constants.LYRICS_TEXT_SIZE_LAND;
				break;
			
			default:
				if (bIsTablet)
				{
					textSize = 11;
				}
				else				
					textSize = Constants.LYRICS_TEXT_SIZE_PORT;
		}
		
		mPaint.setTextSize(textSize);
		
		// look for remarks, e.g. [Intro under here]
		final Pattern MY_PATTERN = Pattern.compile("\\[(.*?)\\]");
		
		// The lazy match stops at the first closing bracket, so "[A] x [B]" gives two separate
		// matches rather than one that spans both.
		Matcher m = MY_PATTERN.matcher(lyrics);

		// Only the first match becomes the remark: "[Intro] la" gives "Intro: " for drawRemarks
		// and " la" for the lyrics line.
		if (m.find()) 
		{
			String str = m.group();

			str = str.replace("[", "");
			str = str.replace("]", ": ");

			// replaceAll removes every bracketed part, so any later remarks are stripped without
			// being drawn. When isRemarks is true, the first one is stripped too but not drawn.
			lyrics = m.replaceAll("");

		   // draw the remarks
			if (!isRemarks)
				drawRemarks(canvas, xPos, str, orientation, screenResolution);
		}
		
		// Saves and restores the paint colour so the dark grey used for lyrics does not remain on
		// the paint that basicDrawables hands out.
		int dColor = mPaint.getColor();
		mPaint.setColor(Color.DKGRAY);
		canvas.drawText(lyrics, xPos, tempValue, mPaint);
		mPaint.setColor(dColor);		
	}
}
