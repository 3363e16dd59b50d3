/*
 * Draws music-notation glyphs onto an Android Canvas: time-signature digits, single quaver flags
 * pointing down or up, and the beam lines and stems joining a beamed group of notes. Every method
 * gets its Drawable from the shared basicDrawables helper using the Context's Resources, works out
 * bounds, and draws it. Device flags and scale factors held on the instance pick the size and
 * offset variants, so the same flags steer every method. drawMusicalGroupBar changes the caller's
 * Paint while drawing and puts back its colour, stroke width and style before returning.
 */
package com.elnomex.guitartabs.renderer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GpBeatGroupVo;
import com.elnomex.guitartabs.vo.GpBeatVo;

public class BasicRenderer {
	/**
	 * Source of every glyph drawn here; each draw method calls it without a null check.
	 */
	private BasicDrawables basicDrawables;
	
	/**
	 * Together with isTabletMode, sends the time-signature code down the larger-screen branch; it
	 * also selects the tab10 note sizing.
	 */
	private boolean isKindleFire = false;
	/**
	 * Scale for WINDOW_TAB_10 screens and Kindle Fire: applied to half the intrinsic size for
	 * quaver flags and to the full size for noteheads.
	 */
	private float tab10NoteFactor = 0.75f;
	/**
	 * Scale for screens that are neither WINDOW_TAB nor WINDOW_TAB_10: applied to a third of the
	 * intrinsic size for flags and to the full size for noteheads.
	 */
	private float phoneNoteFactor = 0.75f;
	private boolean isTabletMode = false;
	/**
	 * When set, up-facing beams move 6 px left, and stems end at the y values passed in
	 * leftRightStem instead of at computed tops.
	 */
	private boolean isNexusMode = false;
	/**
	 * Stem length in pixels, added to or subtracted from a note's row to find where a beam sits.
	 */
	private int musicalStem = 30;

	/*
	 * numerator -- upper time signature number
	 * denominator -- lower time signature number
	 */
	public void drawMusicalTimeSignatures(Context ctx, Canvas canvas, int numerator, int denominator, int totalStringsHeight, int orientation, boolean isFirstMeasure, boolean hasRepeatStart, int screenResolution, float startY, int keySigCtr, boolean forMusical, int startX){
		// The numerator ends just above this half-height line and the denominator starts just
		// below it, so the two digits stack around the middle of the staff.
		int stringsMedian = totalStringsHeight / 2;

	    // Gap from startX, which grows on the first measure. Example, first measure with a repeat
	    // start and not musical: 20 + MEASURE_TAB_LABEL_WIDTH + 20.
	    int distanceFromPrev = 20;
	    
	    boolean tabletMode = false;
	    // On tablets and Kindle Fire, the half MEASURE_Y_OFFSET shift is left out of every y
	    // below.
	    if(isTabletMode || isKindleFire)
	    	tabletMode = true;
	    	
	    if(isFirstMeasure){
		    distanceFromPrev += Constants.MEASURE_TAB_LABEL_WIDTH;
		    if(hasRepeatStart) {
		    	distanceFromPrev += 20;
		    }
	    }
	    
		//for musical time signature
	    if (forMusical && isFirstMeasure){
	    	distanceFromPrev += Constants.MEASURE_KEY_SIGNATURE_X_OFFSET;
	    	
	    	// More than five key-signature accidentals push the digits 15 px further right, but
	    	// only when there is no repeat start.
	    	if(keySigCtr > 5 && !hasRepeatStart) {
	    		distanceFromPrev += 15;
	    	}
	    }
	    
		
	    // Numerator and denominator share one x, so their left edges line up.
	    int numerXpos = startX + distanceFromPrev;
	    int denomXpos = startX + distanceFromPrev;

		Resources r = ctx.getResources();

		// Two-digit values are split into tens and units and drawn with the thin digit drawables
		// side by side; 12 gives a = 1 and b = 2. Values up to 9 use one regular drawable.
		if(numerator > 9){
			int a = numerator /10;
			int b = numerator - (10 * a);
			Drawable adraw = basicDrawables.getThinTimeSigDrawable(r, a);
			Drawable bdraw = basicDrawables.getThinTimeSigDrawable(r, b);
			
			// The bounds are half the minimum height, so the digit's bottom edge lands at startY -
			// 2 + stringsMedian, plus the offset off tablets: 2 px above the median.
			int aNumerYpos = (int)startY - 2 + stringsMedian - (adraw.getMinimumHeight())/2 + (tabletMode ? 0 : Constants.MEASURE_Y_OFFSET/2);
			// Drawn at half its minimum size; the tens digit starts 5 px left of numerXpos to
			// leave room for the units digit.
			adraw.setBounds(numerXpos-5, aNumerYpos, numerXpos + (adraw.getMinimumWidth()/2), aNumerYpos + (adraw.getMinimumHeight()/2));
			
			// Computed from adraw's height, so both digits share the same top.
			int bNumerYpos = (int)startY - 2 + stringsMedian - (adraw.getMinimumHeight())/2 + (tabletMode ? 0 : Constants.MEASURE_Y_OFFSET/2);
			// The units digit starts 10 px plus a quarter of the tens digit's minimum width past
			// numerXpos, which is half the tens digit's drawn width.
			bdraw.setBounds(numerXpos+10+(adraw.getMinimumWidth()/4), bNumerYpos, numerXpos + 10+(adraw.getMinimumWidth()/4) + (bdraw.getMinimumWidth()/2), bNumerYpos + (bdraw.getMinimumHeight()/2));
			
			adraw.draw(canvas);
			bdraw.draw(canvas);
		} else {
			Drawable a = basicDrawables.getTimeSigDrawable(r, numerator);

			// As in the two-digit case, the bottom edge sits 2 px above the median.
			int aNumerYpos = (int)startY - 2 + stringsMedian - (a.getMinimumHeight())/2 + (tabletMode ? 0 : Constants.MEASURE_Y_OFFSET/2);
			a.setBounds(numerXpos, aNumerYpos, numerXpos + (a.getMinimumWidth()/2), aNumerYpos + (a.getMinimumHeight()/2));
			
			a.draw(canvas);
		}
		
		if(denominator > 9){
			int a = denominator /10;
			int b = denominator - (10 * a);
			Drawable adraw = basicDrawables.getThinTimeSigDrawable(r, a);
			Drawable bdraw = basicDrawables.getThinTimeSigDrawable(r, b);
			
			// Mirror of the numerator: the top edge sits 2 px below the median.
			int aDenomYpos = (int)startY + 2 + stringsMedian + (tabletMode ? 0 : Constants.MEASURE_Y_OFFSET/2);
			adraw.setBounds(denomXpos, aDenomYpos, denomXpos + (adraw.getMinimumWidth()/2), aDenomYpos + (adraw.getMinimumHeight()/2));
			
			int bDenomYpos = (int)startY + 2 + stringsMedian + (tabletMode ? 0 : Constants.MEASURE_Y_OFFSET/2);
			// Same spacing rule as the numerator, except that the tens digit starts at denomXpos
			// and not 5 px to its left.
			bdraw.setBounds(denomXpos+10+(adraw.getMinimumWidth()/4), bDenomYpos, denomXpos+10+(adraw.getMinimumWidth()/4) + (bdraw.getMinimumWidth()/2), bDenomYpos + (bdraw.getMinimumHeight()/2));
			
			adraw.draw(canvas);
			bdraw.draw(canvas);
		} else {
			Drawable b = basicDrawables.getTimeSigDrawable(r, denominator);
			
			int aDenomYpos = (int)startY + 2 + stringsMedian + (tabletMode ? 0 : Constants.MEASURE_Y_OFFSET/2);
			b.setBounds(denomXpos, aDenomYpos, denomXpos + (b.getMinimumWidth()/2), aDenomYpos + (b.getMinimumHeight()/2));
			
			b.draw(canvas);
		}
		
	}
	
	/**
	 * Same layout as drawMusicalTimeSignatures, but everything moves 50 px up and 25 px left, and
	 * the half MEASURE_Y_OFFSET is always added, whatever the device flags.
	 */
	public void drawMusicalTimeSignatures2(Context ctx, Canvas canvas, int numerator, int denominator, int totalStringsHeight, int orientation, boolean isFirstMeasure, boolean hasRepeatStart, int screenResolution, float startY, int keySigCtr, boolean forMusical, int startX){
		int stringsMedian = totalStringsHeight / 2;
	    int distanceFromPrev = 20;
	    
	    if(isFirstMeasure){
		    distanceFromPrev += Constants.MEASURE_TAB_LABEL_WIDTH;
		    if(hasRepeatStart) {
		    	distanceFromPrev += 20;
		    }
	    }
	    
		//for musical time signature
	    if (forMusical && isFirstMeasure){
	    	distanceFromPrev += Constants.MEASURE_KEY_SIGNATURE_X_OFFSET;
	    	if(keySigCtr > 5 && !hasRepeatStart) {
	    		distanceFromPrev += 15;
	    	}
	    }
	    
		
	    int numerXpos = startX + distanceFromPrev;
	    int denomXpos = startX + distanceFromPrev;

		Resources r = ctx.getResources();

		// startY is a primitive parameter, so this shift only affects the local copy.
		startY = startY - 50;
		numerXpos = numerXpos -25;
		denomXpos = denomXpos - 25;
		
		if(numerator > 9){
			int a = numerator /10;
			int b = numerator - (10 * a);
			Drawable adraw = basicDrawables.getThinTimeSigDrawable(r, a);
			Drawable bdraw = basicDrawables.getThinTimeSigDrawable(r, b);
			
			int aNumerYpos = (int)startY - 2 + stringsMedian - (adraw.getMinimumHeight())/2 + (Constants.MEASURE_Y_OFFSET/2);
			adraw.setBounds(numerXpos-5, aNumerYpos, numerXpos + (adraw.getMinimumWidth()/2), aNumerYpos + (adraw.getMinimumHeight()/2));
			
			int bNumerYpos = (int)startY - 2 + stringsMedian - (adraw.getMinimumHeight())/2 + (Constants.MEASURE_Y_OFFSET/2);
			bdraw.setBounds(numerXpos+10+(adraw.getMinimumWidth()/4), bNumerYpos, numerXpos + 10+(adraw.getMinimumWidth()/4) + (bdraw.getMinimumWidth()/2), bNumerYpos + (bdraw.getMinimumHeight()/2));
			
			adraw.draw(canvas);
			bdraw.draw(canvas);
		} else {
			Drawable a = basicDrawables.getTimeSigDrawable(r, numerator);

			int aNumerYpos = (int)startY - 2 + stringsMedian - (a.getMinimumHeight())/2 + (Constants.MEASURE_Y_OFFSET/2);
			a.setBounds(numerXpos, aNumerYpos, numerXpos + (a.getMinimumWidth()/2), aNumerYpos + (a.getMinimumHeight()/2));
			
			a.draw(canvas);
		}
		
		if(denominator > 9){
			int a = denominator /10;
			int b = denominator - (10 * a);
			Drawable adraw = basicDrawables.getThinTimeSigDrawable(r, a);
			Drawable bdraw = basicDrawables.getThinTimeSigDrawable(r, b);
			
			int aDenomYpos = (int)startY + 2 + stringsMedian + (Constants.MEASURE_Y_OFFSET/2);
			adraw.setBounds(denomXpos, aDenomYpos, denomXpos + (adraw.getMinimumWidth()/2), aDenomYpos + (adraw.getMinimumHeight()/2));
			
			int bDenomYpos = (int)startY + 2 + stringsMedian + (Constants.MEASURE_Y_OFFSET/2);
			bdraw.setBounds(denomXpos+10+(adraw.getMinimumWidth()/4), bDenomYpos, denomXpos+10+(adraw.getMinimumWidth()/4) + (bdraw.getMinimumWidth()/2), bDenomYpos + (bdraw.getMinimumHeight()/2));
			
			adraw.draw(canvas);
			bdraw.draw(canvas);
		} else {
			Drawable b = basicDrawables.getTimeSigDrawable(r, denominator);
			
			int aDenomYpos = (int)startY + 2 + stringsMedian + (Constants.MEASURE_Y_OFFSET/2);
			b.setBounds(denomXpos, aDenomYpos, denomXpos + (b.getMinimumWidth()/2), aDenomYpos + (b.getMinimumHeight()/2));
			
			b.draw(canvas);
		}
		
	}
	
	/**
	 * Draws a downward quaver flag with its left edge at startX and its bottom edge at startY;
	 * mPaint and orientation are not read.
	 */
	public void drawMusicalQuaver(Context ctx, Canvas canvas, Paint mPaint, float startX, int startY, int orientation, int screenResolution){
		Resources r = ctx.getResources();
		Drawable d = basicDrawables.getQuaver(r);
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		
		// WINDOW_TAB keeps quarter size. Phones get a third of the size times phoneNoteFactor.
		// WINDOW_TAB_10 and Kindle Fire get half times tab10NoteFactor, the second test overriding
		// the first. A 120 px width gives 30, (int)(40*0.75) = 30, and (int)(60*0.75) = 45.
		int width = w/4;
		int height = h/4;
		
		if (screenResolution == Constants.WINDOW_TAB_10 || screenResolution == Constants.WINDOW_TAB || isKindleFire){
			
		} else {
			width = (int)((w/3) * phoneNoteFactor);
			height = (int)((h/3) * phoneNoteFactor);
		}
		
		if (screenResolution == Constants.WINDOW_TAB_10 || isKindleFire){
			width = (int)((w/2) * tab10NoteFactor);
			height = (int)((h/2) * tab10NoteFactor);
		}
		
		// The bounds end at startY, so the flag extends upward from the given point.
		d.setBounds((int)startX, startY-height, (int)startX+width, startY);
		d.draw(canvas);
 	}
	
	/**
	 * Mirror of drawMusicalQuaver with the up-flag drawable; its top edge is at startY, so it
	 * extends downward.
	 */
	public void drawMusicalQuaverUp(Context ctx, Canvas canvas, Paint mPaint, float startX, int startY, int orientation, int screenResolution){
		Resources r = ctx.getResources();
		Drawable d = basicDrawables.getQuaverUp(r);
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		int width = w/4;
		int height = h/4;
		
		if (screenResolution == Constants.WINDOW_TAB_10 || screenResolution == Constants.WINDOW_TAB || isKindleFire){
			
		} else {
			width = (int)((w/3) * phoneNoteFactor);
			height = (int)((h/3) * phoneNoteFactor);
		}
		
		if (screenResolution == Constants.WINDOW_TAB_10 || isKindleFire){
			width = (int)((w/2) * tab10NoteFactor);
			height = (int)((h/2) * tab10NoteFactor);
		}
		
		d.setBounds((int)startX, startY, (int)startX+width, startY+height);
		d.draw(canvas);
 	}

	/*
	 * Draws the beam lines of a group of beats and, for groups facing down, their stems.
	 * 
	 * in: 	ya			the string positions in an array
	 * 		startX		the x location to start drawing
	 * 		orientation	LANDSCAPE/PORTRAIT
	 * 		cur			the current beat
	 * 		prev		the previous beat
	 * 		durType		the number of beam lines to draw
	 */
	public void drawMusicalGroupBar(Context ctx, Canvas canvas, Paint mPaint, float startX, int[] ya, float stringOffset, 
										GpBeatGroupVo group, 
										float groupWidth, GpBeatVo cur,	GpBeatVo prev, 
										int orientation, int screenResolution, int durType, int noteCount, boolean hasOpposite, 
										float lowestNotePosInGroup, int[] leftRightStem){
		
		Resources r = ctx.getResources();
		
		// The whole-note drawable is only measured, to size notehead offsets; it is never drawn.
		Drawable d = basicDrawables.getNoteWhole(r);
		
		int nW = d.getIntrinsicWidth();
		int nH = d.getIntrinsicHeight();
		
		// nW/2 is integer division, so odd sizes lose half a pixel before the float conversion.
		float noteWidth = nW/2;
		float noteHeight = nH/2;
	
		boolean isPhoneMode = true;
		
		if (screenResolution == Constants.WINDOW_TAB_10 || screenResolution == Constants.WINDOW_TAB || isKindleFire){
			isPhoneMode = false;
		} else {
			noteWidth = (float)(nW * phoneNoteFactor);
			noteHeight = (float)(nH * phoneNoteFactor);
			isPhoneMode = true;
		}
		
		if (screenResolution == Constants.WINDOW_TAB_10 || isKindleFire){
			noteWidth = (float)(nW * tab10NoteFactor);
			noteHeight = (float)(nH * tab10NoteFactor);
		}
		
		// Phones get a wider gap between beam lines and a thicker stroke: 14 and 8 instead of 8
		// and 5.
		int musicalBarGap = 8;
		float musicalBarStroke = 5;
		
		if(isPhoneMode){
			musicalBarGap = 14;
			musicalBarStroke = 8;
		}
		
		/* offset horiz placement */
		if(group != null){
			if(isPhoneMode)
				startX = startX + 1;
			
			 // Up-facing groups shift right by one notehead width; on phones 5 px is first taken
			 // off and the width grows by 1.
			 if(group.isFacingUp() == true){
				if(isPhoneMode){
					startX = startX - 5;
					groupWidth += 1;
				}
				startX += noteWidth;
			} else {
				if(!isPhoneMode)
					startX += 2;
			}
			 
			 groupWidth = groupWidth + 1;
		}
		
		if(group.isFacingUp() == false && isPhoneMode){
			startX += 1;
		}
		
		if(isNexusMode == true && group.isFacingUp())
			startX = startX - 6;
		
		// The beam runs from startX - groupWidth to startX, so startX is its right end. startX 200
		// and groupWidth 60 give x1 140 and x2 200.
		float x1 = startX - groupWidth;
		float x2 = x1 + groupWidth;
		
		float y1, y2;
		// Set only for down-facing groups, which are the only groups whose stems read it.
		float yPrevOffset = Float.MIN_VALUE; // end of the stem of the highest note in the group
		
		if(group != null){
			/*
			 * assumes that all notes in the group face the same way.
			 */
			if(group.isFacingUp()){
				// Staff positions index into ya; an index below zero or past the end falls back to
				// the last entry.
				float fy1 = group.getHighestStaffNotePosStem() + stringOffset;
				float fy2 = fy1; // will ensure the stroke is parallel to the x-axis
				y1 = (ya.length > fy1 && fy1 > -1 ? ya[(int)fy1] : ya[ya.length-1]);
				y2 = (ya.length > fy2 && fy2 > -1 ? ya[(int)fy2] : ya[ya.length-1]);
				
				// The beam sits one notehead height plus musicalStem above the highest note's row.
				y1 -= noteHeight;
				y2 -= noteHeight;
				y1 -= musicalStem;
				y2 -= musicalStem;
				
				// fy1 and fy2 are equal, so the beam is flat; it moves 2 px left at its start, 1
				// px at its end, and 12 px down.
				if(y1 == y2){
					x1 -= 2;
					x2 -= 1;
					y1 += 12;
					y2 += 12;
				} else {
					x1 -= 2;
					x2 -= 2;
					y1 -= 2;
					y2 -= 2;
				}
				// When the highest note is part of a chord, the beam rises 5 px more.
				if(group.getHighestNotesCountInABeat() > 1){
					y1 -= 5;
					y2 -= 5;
				}
				
				
					
			} else {
				// calculate the stem for the lowest note in the group
				/* the position of the end of stem */
				float fy1 = lowestNotePosInGroup + stringOffset;
				float fy2 = fy1; // will ensure the stroke is parallel to the x-axis
				
				float y11 = ya.length > fy1 && fy1 > -1 ? ya[(int)fy1] : ya[ya.length-1];
				float y21 = ya.length > fy2 && fy2 > -1 ? ya[(int)fy2] : ya[ya.length-1];
				
				// For down-facing groups the beam goes musicalStem below the lowest note's row.
				y1 = ya.length > fy1 ? ya[(int)fy1] : ya[ya.length-1]; 
				y2 = ya.length > fy2 ? ya[(int)fy2] : ya[ya.length-1]; 
			
				y1 += musicalStem;
				y2 += musicalStem;
				
				//highest
				float h1 = group.getHighestStaffNotePos2() + stringOffset;
				float yy1 = ya.length > h1 && h1 > -1 ? ya[(int)h1] : ya[ya.length-1];
				
				// Where a stem from the highest note would end; the stem code compares it with the
				// stem top to adjust length.
				yPrevOffset = ya.length > h1 ? ya[(int)h1] : ya[ya.length-1];
				yPrevOffset += musicalStem;
			}
			
			// store the color and set the color to black
			int dColor = mPaint.getColor();
			// The Paint belongs to the caller, so its stroke width and style are saved here for
			// restoring later.
			float dWidth = mPaint.getStrokeWidth();
			Paint.Style dStyle = mPaint.getStyle();
			mPaint.setColor(Color.BLACK);
			// Keeps the first beam line's y, because the loop below moves y1.
			float stemBottomY = y1;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(musicalBarStroke);
			
			float fixGap = 0;
			// Also keeps the first line's y; the Nexus stems start there.
			float nexusY = y1;
			// Draws durType beam lines, each musicalBarGap from the last: downward for up-facing
			// groups, upward otherwise. On a phone, a down-facing group with durType 2 at y 100
			// gets lines at 100 and 86. Zero draws none.
			for(int c = 0; c < durType; c++){
				/* additional line */
				canvas.drawLine(x1, y1, x2, y2, mPaint);
				
				if(group.isFacingUp()){
					y1 += musicalBarGap;
					y2 += musicalBarGap;
				} else {
					y1 -= musicalBarGap;
					y2 -= musicalBarGap;
					fixGap += musicalBarGap;
				}
			}
			
			/* draw stems for nexus below the line */
			if(group.isFacingUp() && isNexusMode){
				// leftRightStem must hold at least two entries: the end y of the left stem and of
				// the right stem.
				int leftStem = leftRightStem[0];
				int rightStem = leftRightStem[1];
				// A width of 1, so each stem is made of two 1-px lines side by side.
				mPaint.setStrokeWidth(1);
				canvas.drawLine(x1+1, nexusY, x1+1, (float)leftStem, mPaint);
				canvas.drawLine(x1+1, nexusY, x1+1, (float)leftStem, mPaint);
				canvas.drawLine(x1+2, nexusY, x1+2, (float)leftStem, mPaint);
				canvas.drawLine(x1+2, nexusY, x1+2, (float)leftStem, mPaint);
				
				canvas.drawLine(x2-2, nexusY, x2-2, (float)rightStem, mPaint);
				canvas.drawLine(x2-2, nexusY, x2-2, (float)rightStem, mPaint);
				canvas.drawLine(x2-1, nexusY, x2-1, (float)rightStem, mPaint);
				canvas.drawLine(x2-1, nexusY, x2-1, (float)rightStem, mPaint);
			}
			
			// restore the stroke width
			mPaint.setStrokeWidth(dWidth);
			
			/* draw stems */
			if(group.isFacingUp() == false) {
				// Stems run from 2 px below the first beam line up to yUp, at both ends of the
				// beam.
				float yBottom = stemBottomY+2;
				float yUp = yBottom - musicalStem;
				float xLeft = x1 + 1;
				float xRight = x2;
				
				if(group.getLowestNotesCountInABeat() == 1 && group.getHighestNotesCountInABeat() > 1){
					if(yPrevOffset - yUp < 0){
						if(isPhoneMode){
						}
					}
				}
				
				// If the highest note's stem end lies below yUp, the stem is shortened by 4 px.
				if(yPrevOffset - yUp > 0){ //draw shorter stem cause the highest note in the group is lower than current yUp position
					yUp += 4;
				} else if(yPrevOffset - yUp < 0){
					// Otherwise the stem top rises 14 px on tablets or 18 px elsewhere, when the
					// group has one staff position, or when the highest beat holds one note and
					// the positions differ by at most 1.
					if(stemBottomY > yUp){ //draw longer stem cause otherwise it will be inside the notehead of the highest note
						float lows = group.getLowestStaffNotePos2();
						float highs = group.getHighestStaffNotePos2();
						
						if(lows == highs){ //draw stem above the first string if there is only one note in this group
							if(isTabletMode){
								yUp -= 14;
							} else {
								yUp -= 18;
							}
						} else {
							if(group.getHighestNotesCountInABeat() == 1 && !((lows - highs) > 1)){
								if(isTabletMode){
									yUp -= 14;
								} else {
									yUp -= 18;
								}
							}
						}
					}
				} 
				
				// The top is 6 px above yUp; in Nexus mode the y values passed in leftRightStem
				// are used instead.
				float yTop = yUp - 6;
				if(isNexusMode == true)
					yTop = leftRightStem[0];
				
				canvas.drawLine(xLeft, yBottom, xLeft, yTop, mPaint);
				canvas.drawLine(xLeft, yBottom, xLeft, yTop, mPaint);
				
				yTop = yUp - 6;
				if(isNexusMode == true)
					yTop = leftRightStem[1];
				
				canvas.drawLine(xRight, yBottom, xRight, yTop, mPaint);
				canvas.drawLine(xRight, yBottom, xRight, yTop, mPaint);
			}
			
			// Colour and style go back to the caller's values; the stroke width was already
			// restored above.
			mPaint.setColor(dColor);
			mPaint.setStyle(dStyle);
			
		}
		
	}
}
