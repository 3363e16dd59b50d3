/*
 * Works out layout positions for guitar tablature and draws them onto an Android Canvas: measure
 * numbers, the "TAB" label block, the string lines with their barlines, and fret numbers for
 * notes. One lazily created instance holds device flags (tablet, Nexus, Kindle Fire) that every
 * drawing method reads to pick spacing, offsets and text sizes for each orientation and window
 * height. The mode setters therefore have to run before drawing, since they change every later
 * layout. drawStrings returns one y value per string, and callers feed such arrays to drawNotes as
 * the string positions. getStringYCoordinates builds a similar array without drawing, but it
 * starts from a different base.
 */
package com.elnomex.guitartabs.renderer;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.RenderUtils;
import com.elnomex.guitartabs.view.FretboardView;
import com.elnomex.guitartabs.vo.GpBeatGroupVo;
import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpMTBLyricVo;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasicRenderer {
	

	/**
	 * Shared instance, created on the first getInstance call and returned by every later call.
	 */
	private static BasicRenderer instance = null;
	/**
	 * Read once from DeviceUtil in getInstance. renderMeasureNumber treats it like tablet mode and
	 * also uses it to skip the phone-only upward shift.
	 */
	private boolean isKindleFire = false;
	private BasicDrawables basicDrawables;
	private FretboardDrawables fretBoardDrawables;
	private int  FRET_ADD_Y_POS_KINDLE_FIRE   = Constants.FRET_ADD_Y_POS_KINDLE_FIRE;
    private int  FRET_ADD_NOTE_W_KINDLE_FIRE  = Constants.FRET_ADD_NOTE_W_KINDLE_FIRE;
    private float tab10NoteFactor = 0.75f;
    private float tab10NoteFactor2 = 0.8f;
    private float tab7NoteFactor2 = 0.8f;
    private float phoneNoteFactor = 0.75f;
    
    
	/**
	 * When set, the string spacing and text size become a fixed 16 and the note offset becomes 11,
	 * in place of the Constants values.
	 */
	private boolean isTabletMode         = false;
	/**
	 * When set, Nexus constants override the spacing, text size and offsets in most orientation
	 * branches.
	 */
	private boolean isNexusMode          = false;
	private int musicalStem              = 30;
	int landYCoord                       = 5;
	
	/**
	 * Builds the drawables helpers and reads the Kindle Fire flag only when the instance is first
	 * created. Later calls return the same object, still carrying whatever tablet or Nexus mode
	 * was set last.
	 */
	public static BasicRenderer getInstance(){
		if (instance == null){
			instance = new BasicRenderer();
			instance.basicDrawables = new BasicDrawables();
			instance.fretBoardDrawables = new FretboardDrawables();
			instance.isKindleFire = DeviceUtil.isKindleFire();
		}
		return instance;
	}
	
	public void setTabletMode(boolean isTabletMode){
		this.isTabletMode=isTabletMode;
	}
	public void setNexusMode(boolean isNexusMode){
		this.isNexusMode=isNexusMode;
	}
	
	/**
	 * Picks a text size and a y adjustment from the orientation, the Nexus or tablet flags and
	 * HVGA, then draws the number as text at (x, y). It sets the given paint to black, and that
	 * change stays on the paint after the call.
	 */
	public void renderMeasureNumber(Canvas canvas, int number, int x, int y, Paint paint, int landscapeMode, int windowHeight,
			int windowWidth) {
		// An incoming y above 100 is taken to mean a musical score is on, and in Nexus mode this
		// lifts the number by a further 95 in portrait or 80 in landscape.
		boolean isMusicalScoreOn = y>100;
		
		
		paint.setColor(Color.BLACK);
		// Unlike the other methods, this one counts a Kindle Fire as a tablet.
		boolean isRunningTablet = this.isTabletMode || this.isKindleFire;
		int textSize;
        
        /**
         * Portrait orientation
         */

        if (landscapeMode==Configuration.ORIENTATION_PORTRAIT) {
        	/**
        	 * Measure text size
        	 */
        	
			if (isNexusMode){
				textSize = Constants.NEXUS_MEASURE_TEXT_SIZE_PORT;
				y +=Constants.NEXUS_MEASURE_Y_OFFSET_PORT;
				if (isMusicalScoreOn){
					y -= 95;
				}
			}else{
				// On a phone-size HVGA window the offset added here is taken away again below, so
				// the net y change there is zero. Tablets get neither change.
				y += (isRunningTablet)?0:Constants.MEASURE_Y_OFFSET;
				
				textSize = (isRunningTablet) ? 9 : Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
				
				if (windowHeight == Constants.WINDOW_HVGA){
					y -= (isRunningTablet)?0:Constants.MEASURE_Y_OFFSET;
					textSize -= Constants.WINDOW_HVGA_FONT_DIFF;
				}
			}
			
			
        }else
            /**
             * Landscape orientation
             */
        if (landscapeMode==Configuration.ORIENTATION_LANDSCAPE) {
			
			if (isNexusMode){
				textSize = Constants.NEXUS_MEASURE_TEXT_SIZE_LAND;
				y +=Constants.NEXUS_WINDOW_Y_OFFSET_LAND;
				if (isMusicalScoreOn){
					y -= 80;
				}
			}
			else{
				textSize = (isRunningTablet)?9:Constants.MEASURE_NUMBER_TEXT_SIZE_LAND;
				
				if (windowHeight== Constants.WINDOW_HVGA){
					y-=Constants.WINDOW_HVGA_Y_OFFSET;
					textSize-=Constants.WINDOW_HVGA_FONT_DIFF;
				}
			}
			
		
        }else{
        	
        	// An orientation that is neither portrait nor landscape follows the portrait non-Nexus
        	// rules. The size set on the paint here is replaced at the common setTextSize below.
        	paint.setTextSize((isRunningTablet)?9:Constants.MEASURE_NUMBER_TEXT_SIZE_PORT);
        	y += (isRunningTablet)?0:Constants.MEASURE_Y_OFFSET;
        	
        	textSize = (isRunningTablet)?9:Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
        	
			if (windowHeight == Constants.WINDOW_HVGA){
				y -= (isRunningTablet)?0:Constants.MEASURE_Y_OFFSET;
				textSize -= Constants.WINDOW_HVGA_FONT_DIFF;
			}
        }
        paint.setTextSize(textSize);
       
        // Outside landscape, and on a window that is not one of the tablet heights and not a
        // Kindle Fire, the number is raised by 100. For example, y = 150 is drawn at 50 plus the
        // branch offsets.
        if( windowHeight!=Constants.WINDOW_TAB_10 &&  windowHeight!=Constants.WINDOW_TAB && !isKindleFire&& landscapeMode!=Configuration.ORIENTATION_LANDSCAPE) {  // running on mobile
            y -= 100;
        }
        
		canvas.drawText(Integer.toString(number),x,y, paint);
	}

	
	/**
	 * Fills a rectangle from startYpos down to one spacing above the last entry of
	 * stringYPositions, then writes T, A and B down it in white. The array must be non-empty
	 * because its last element is read.
	 */
	public void drawTabLabel(Canvas canvas, int[] stringYPositions, int landscapeMode, int windowHeight,
			int startXPos) {

		int startYpos = 50;
    	int distance = 0;
    	int startXposLabel = 13;
    	int textSize;
		if (landscapeMode==Configuration.ORIENTATION_PORTRAIT) {

			distance = (isTabletMode)?16:Constants.STRING_DISTANCE_PORT;
			startYpos += (isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
			textSize = (isTabletMode)?16:Constants.MEASURE_TEXT_SIZE_PORT;
			if (windowHeight== Constants.WINDOW_HVGA){
				startYpos-=(isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
				textSize-=Constants.WINDOW_HVGA_FONT_DIFF;
				distance -=Constants.WINDOW_HVGA_ELEMENT_DIFF;
			}
			if (isNexusMode){
				distance = Constants.NEXUS_STRING_DISTANCE_PORT;
			}
        
        } else if (landscapeMode==Configuration.ORIENTATION_LANDSCAPE) {
		
			if (isNexusMode){
				startYpos+=Constants.NEXUS_WINDOW_Y_OFFSET_LAND;
				// distance is still 0 at this point, so this works as a plain assignment of the
				// Nexus landscape spacing.
				distance += Constants.NEXUS_STRING_DISTANCE_LAND;
				textSize = Constants.NEXUS_TAB_LABEL_TEXT_LAND;
			}else{
				distance = (isTabletMode)?16: Constants.STRING_DISTANCE_LAND;
				textSize = (isTabletMode)?16:Constants.MEASURE_TEXT_SIZE_LAND;
				if (windowHeight== Constants.WINDOW_HVGA){
					startYpos-=Constants.WINDOW_HVGA_Y_OFFSET;
					textSize-=Constants.WINDOW_HVGA_FONT_DIFF;
					distance -=Constants.WINDOW_HVGA_ELEMENT_DIFF;
				}
			}
			
        }else{
			
				distance = (isTabletMode)? 16 : Constants.STRING_DISTANCE_PORT;
				startYpos += (isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
				textSize = (isTabletMode)? 16 : Constants.MEASURE_TEXT_SIZE_PORT;
				
				if (windowHeight == Constants.WINDOW_HVGA){
					startYpos -=(isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
					textSize-=Constants.WINDOW_HVGA_FONT_DIFF;
					distance -= Constants.WINDOW_HVGA_ELEMENT_DIFF;
				}
        	
        }
		Paint paint = basicDrawables.getTabLabelPaint();

		canvas.drawRect(startXPos, startYpos, startXPos+Constants.MEASURE_TAB_LABEL_WIDTH,
				stringYPositions[stringYPositions.length-1]-distance, paint);
		paint = basicDrawables.getTabLabelTextPaint();
		paint.setColor(Color.WHITE);

		// Here tablet status comes from the window height, not from isTabletMode as in the spacing
		// choice above.
		boolean isRunningTablet = DeviceUtil.isDeviceForTabletVersion(windowHeight);
		
		// Widens the letter step by 2 in landscape or on a tablet and by 4 otherwise. With a
		// spacing of 12 in portrait on a phone, the letters sit at startYpos plus 31, 47 and 63.
		distance += (landscapeMode==Configuration.ORIENTATION_LANDSCAPE || isRunningTablet)?2:4;

	
		paint.setTextSize(textSize);

		// HVGA landscape lifts all three letters by twice the font difference.
		if (windowHeight== Constants.WINDOW_HVGA && landscapeMode==Configuration.ORIENTATION_LANDSCAPE){
			startYpos-=Constants.WINDOW_HVGA_FONT_DIFF*2;
		}
		
		// The letters use a fixed x of 13, whatever startXPos is.
		canvas.drawText("T",startXposLabel,(startYpos+distance)+15, paint);
		canvas.drawText("A",startXposLabel,(startYpos+distance*2)+15, paint);
		canvas.drawText("B",startXposLabel,(startYpos+distance*3)+15, paint);

	}
	
	/**
	 * Draws numStrings horizontal lines between startXPos and startXPos plus measureWidth, then
	 * the vertical barlines, and returns the y positions it records. heightUp moves the whole
	 * staff down.
	 */
	public int[] drawStrings(Canvas canvas, int measureWidth,
			int[] intervals, int landscapeMode, int numStrings,
			boolean isFinalMeasureBlock, int windowHeight, boolean isEndBlockLine,
			int heightUp, int heightDown, int startXPos) {
		
		
		int startYpos =  Constants.TOP_STRING_OFFSET;
    	int startXpos =  startXPos;
    	int endXpos =  startXpos + measureWidth;
    	int distance = 0;
    	
		if (landscapeMode==Configuration.ORIENTATION_PORTRAIT) {
			
			distance = (isTabletMode)? 16 : Constants.STRING_DISTANCE_PORT;
			startYpos += (isTabletMode)? 0 : Constants.MEASURE_Y_OFFSET;
			
			if (windowHeight == Constants.WINDOW_HVGA){
				startYpos -= (isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
				distance -= Constants.WINDOW_HVGA_ELEMENT_DIFF;
			}
			if (isNexusMode){
				distance = Constants.NEXUS_STRING_DISTANCE_PORT;
			}
			
    		
    	} else if (landscapeMode==Configuration.ORIENTATION_LANDSCAPE) {
    		if (isNexusMode){
    			distance = Constants.NEXUS_STRING_DISTANCE_LAND;
    			startYpos+=Constants.NEXUS_WINDOW_Y_OFFSET_LAND;
    		}else{
    			distance = (isTabletMode) ? 16 : Constants.STRING_DISTANCE_LAND;
    			
    			if (windowHeight == Constants.WINDOW_HVGA){
    				startYpos -= Constants.WINDOW_HVGA_Y_OFFSET;
    				distance -= Constants.WINDOW_HVGA_ELEMENT_DIFF;
    			}
    		}
    		
    	}else{
    		
				distance = (isTabletMode) ? 16 : Constants.STRING_DISTANCE_PORT;
				startYpos += (isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
            	
				if (windowHeight == Constants.WINDOW_HVGA){
					startYpos -= (isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
					distance -= Constants.WINDOW_HVGA_ELEMENT_DIFF;
				}
    		
    	}
		DeviceUtil.isDeviceForTabletVersion(windowHeight);
    	
		// A zero or negative heightUp leaves the staff where it is.
		if (heightUp>0){
			startYpos+=heightUp;
		}


		int yOffset2 = startYpos;
		int[] intss;
		
		Paint paint = basicDrawables.getStringsPaint();
		// For six strings, the array from basicDrawables.getSixStrings() is filled in place. Any
		// other count gets a new array.
		if (numStrings==6){
			intss = basicDrawables.getSixStrings();
		}else{
			intss = new int[numStrings];
		}
		// Each entry is stored after the step is added, so entry i is one spacing below the line
		// drawn for string i. With a start of 60, a spacing of 10 and 3 strings, the lines fall at
		// 60, 70 and 80, the result is {70, 80, 90}, and lt is 90.
		for (int i=0; i<numStrings; i++) {
			canvas.drawLine(startXpos, yOffset2, endXpos, yOffset2,	paint);
			yOffset2 += distance;
			intss[i] = yOffset2;
		}
		
		int lt = yOffset2;
		
		// A final block gets a 2-pixel double bar 5 pixels inside the right edge. Every barline
		// spans from the first string line to lt minus distance, which is the last line drawn.
		if (isFinalMeasureBlock){
			canvas.drawLine(endXpos-5, startYpos, endXpos-5, lt-distance, paint);
			canvas.drawLine(endXpos-5+1, startYpos, endXpos-5+1, lt-distance, paint);
		}
		
		// An end-of-block line is a 2-pixel bar flush with the right edge.
		if (isEndBlockLine){
			canvas.drawLine(endXpos, startYpos, endXpos, lt - distance, paint);
			canvas.drawLine(endXpos-1, startYpos, endXpos-1, lt - distance, paint);
		}
		
		// The left barline is always drawn, 2 pixels wide.
		canvas.drawLine(startXpos, startYpos, startXpos,lt - distance, paint);
		canvas.drawLine(startXpos+1, startYpos, startXpos+1,lt - distance, paint);
		
		return intss;
	}
	

	/**
	 * Steps through the same spacing rules as drawStrings without drawing. It starts from 50
	 * rather than TOP_STRING_OFFSET and ignores any heightUp. Entry i equals the base plus (i + 1)
	 * times distance, so a base of 50 with a spacing of 12 and length 3 gives {62, 74, 86}.
	 */
	public int[] getStringYCoordinates(int length, int landscapeMode, int windowHeight) {

    	int startYpos = 50;
    	int yOffset = 50;
    	int distance =0;

		if (landscapeMode==Configuration.ORIENTATION_PORTRAIT) {
	
			distance  = (isTabletMode)?16:Constants.STRING_DISTANCE_PORT;
	    	yOffset += (isTabletMode)?0:Constants.MEASURE_Y_OFFSET;

	    	
			if (windowHeight== Constants.WINDOW_HVGA){
				yOffset-=(isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
				distance-=Constants.WINDOW_HVGA_ELEMENT_DIFF;
			}
			if (isNexusMode){
				distance = Constants.NEXUS_STRING_DISTANCE_PORT;
			}
			
        } else if (landscapeMode==Configuration.ORIENTATION_LANDSCAPE) {

			if (isNexusMode){
				distance = Constants.NEXUS_STRING_DISTANCE_LAND;
				startYpos+=Constants.NEXUS_WINDOW_Y_OFFSET_LAND;
				yOffset  = startYpos;
			}else{
				distance = (isTabletMode)?16: Constants.STRING_DISTANCE_LAND;
				if (windowHeight== Constants.WINDOW_HVGA){
					startYpos-=Constants.WINDOW_HVGA_Y_OFFSET;
					distance-=Constants.WINDOW_HVGA_ELEMENT_DIFF;
				}
			}
			
        }else{

    		
			distance = (isTabletMode)? 16 : Constants.STRING_DISTANCE_PORT;
			yOffset += (isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
			if (windowHeight == Constants.WINDOW_HVGA){
				yOffset -=(isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
				distance -= Constants.WINDOW_HVGA_ELEMENT_DIFF;
			}
    		
        }
		DeviceUtil.isDeviceForTabletVersion(windowHeight);

		int[] intervals = new int[length];
		// A length of zero returns an empty array.
		for (int i=0; i<length; i++) {

			yOffset += distance;

			intervals[i] = yOffset;
		}
		
		
		return intervals;
	}
	

	

	/**
	 * Convenience form that draws with the default notes paint from basicDrawables and a top
	 * margin of 0.
	 */
	public void drawNotes(Canvas canvas, int stringToEval, int fretNumberOfNote, int startXPosNote, int[] screenYPositionOfLowE,
			boolean isDeadNote, boolean isGhostNote, int landscapeMode, boolean isTiedNote, boolean isStartTiedNote,
			boolean isTieNoteInSpanning, int windowHeight) {

		drawNotes( canvas,  stringToEval,  fretNumberOfNote,  startXPosNote,  screenYPositionOfLowE,
				  isDeadNote,  isGhostNote,  landscapeMode,  isTiedNote,  isStartTiedNote,
				  isTieNoteInSpanning,  windowHeight, basicDrawables.getNotesPaint(), 0);
	}
	
	
	/**
	 * Draws a fret number as text just above its string's y. It changes scale, size and
	 * anti-aliasing on the given paint, and those settings stay on the paint.
	 */
	public void drawNotes(Canvas canvas, int stringToEval, int fretNumberOfNote, int startXPosNote, int[] screenYPositionOfLowE,
			boolean isDeadNote, boolean isGhostNote, int landscapeMode, boolean isTiedNote, boolean isStartTiedNote,
			boolean isTieNoteInSpanning, int windowHeight, Paint paint, int topMargin) {

		
		// A tied note that is not the start of the tie draws nothing.
		if (!isStartTiedNote && isTiedNote){

		}else{
	
	    	// Every orientation branch below replaces this starting value.
	    	int positioningOffsetFromString = (isTabletMode) ? 11 :Constants.NOTES_OFFSET_PORT;
	    	int textSize;
	        if (landscapeMode==Configuration.ORIENTATION_PORTRAIT) {
	    		positioningOffsetFromString = (isTabletMode)?11:Constants.NOTES_OFFSET_PORT;
	    		textSize = (isTabletMode)?16:Constants.MEASURE_TEXT_SIZE_PORT;
				if (windowHeight== Constants.WINDOW_HVGA){
					positioningOffsetFromString-=Constants.WINDOW_HVGA_FONT_DIFF;
					textSize-=Constants.WINDOW_HVGA_FONT_DIFF;
				}
	    		
	
				if (isNexusMode){
					textSize=Constants.NEXUS_NOTE_TEXT_SIZE_PORT;
					positioningOffsetFromString +=Constants.NEXUS_WINDOW_FONT_DIFF_PORT;
				}
	    		
	        	 	
	        } else if (landscapeMode==Configuration.ORIENTATION_LANDSCAPE) {
	    		positioningOffsetFromString = (isTabletMode)?11:Constants.NOTES_OFFSET_LAND;
	    		textSize = (isTabletMode)?16:Constants.MEASURE_TEXT_SIZE_LAND;
				if (windowHeight== Constants.WINDOW_HVGA){
					positioningOffsetFromString+=Constants.WINDOW_HVGA_FONT_DIFF*2;
					textSize-=Constants.WINDOW_HVGA_FONT_DIFF;
				}
				
				if (isNexusMode){
					textSize = Constants.NEXUS_NOTE_TEXT_SIZE_LAND;
					positioningOffsetFromString +=Constants.NEXUS_WINDOW_FONT_DIFF_LAND;
				}
				
	         }else{
	        	 positioningOffsetFromString = (isTabletMode) ? 11 : Constants.NOTES_OFFSET_PORT;
				 textSize = (isTabletMode)?16:Constants.MEASURE_TEXT_SIZE_PORT;
	  			 if (windowHeight== Constants.WINDOW_HVGA){
	  				 positioningOffsetFromString-=Constants.WINDOW_HVGA_FONT_DIFF;
	  				 textSize-=Constants.WINDOW_HVGA_FONT_DIFF;
	  			 }
	
	        	 
	      }
		
			paint.setTextScaleX(0.9f);
			paint.setTextSize(textSize);	
			paint.setAntiAlias(true);

			// Two-digit frets move 5 pixels left and squeeze horizontally to 0.65 so they fit the
			// same space.
			if (fretNumberOfNote>9){
				startXPosNote-=5;
				paint.setTextScaleX(0.65f);
			}
			
			
			final String drawNote;
			// A note that starts a tie, or one spanning a tie, is shown in parentheses, for
			// example "(7)".
			if(isStartTiedNote && isTiedNote){
				drawNote = "("+Integer.toString(fretNumberOfNote)+")";
			}else if (isTieNoteInSpanning){
				drawNote = "("+Integer.toString(fretNumberOfNote)+")";
			}else{
				drawNote = Integer.toString(fretNumberOfNote);
			}
			try{
				// A string index past the end of the array draws nothing. A negative index throws
				// and is caught below, so it draws nothing as well.
				if (screenYPositionOfLowE.length>stringToEval){
					final int yFloat = screenYPositionOfLowE[stringToEval]-positioningOffsetFromString;
					// The baseline is the string's y minus the offset. For example, 90 minus 11
					// gives 79. It is drawn only when the result is zero or more.
					if (yFloat>-1){
						int y = yFloat;
						
						// HVGA landscape moves the note down by the HVGA y offset plus 1.
						if (windowHeight== Constants.WINDOW_HVGA && landscapeMode==Configuration.ORIENTATION_LANDSCAPE){
							y+=Constants.WINDOW_HVGA_Y_OFFSET+1;
						}
						canvas.drawText(drawNote, startXPosNote, y + topMargin, paint);
					}
				}
			}catch (ArrayIndexOutOfBoundsException ex){
				
			}
		}
	}

	/**
	 * Forwards to the full drawNotes with the caller's paint and with topPos as the top margin.
	 */
	public void drawHighlightNotes(Canvas canvas, int stringToEval, int fretNumberOfNote, int startXPosNote,
			int[] screenYPositionOfLowE, boolean isDeadNote, boolean isGhostNote, int landscapeMode, Paint paint,
			boolean isIterationRenderHighlight, boolean isTiedNote, boolean isStartTiedNote, boolean isTieNoteInSpanning,
			int windowHeight, int topPos) {
		drawNotes(canvas,stringToEval,fretNumberOfNote, startXPosNote, screenYPositionOfLowE,isDeadNote, isGhostNote, landscapeMode, isTiedNote, isStartTiedNote,
				isTieNoteInSpanning, windowHeight, paint, topPos);
	}


	// ---- drawing helpers formerly in BasicRenderer.2.java
	/*
	 * Draws one rest symbol onto an Android Canvas for a tab view. drawRests first picks a base
	 * vertical offset from the orientation, the screen resolution and isTabletMode, then branches on
	 * the rest type. Some types fill a black rectangle with the caller's Paint; others size and draw a
	 * Drawable obtained from basicDrawables. basicDrawables must be non-null before types 0 to 4 are
	 * drawn.
	 */
	
	/**
	 * Draws the rests to the screen
	 * 
	 * @param ctx the activity context
	 * @param canvas the canvas to draw on
	 * @param typ the rest type
	 * @param horPos the horizontal position
	 * @param stringPosition the list of all string positions
	 * @param orientation the device orientation
	 * @param screenReso the screen resolution
	 */
	public void drawRests(Context ctx, Canvas canvas, int typ, int horPos, int[] stringPosition,
			Paint mPaint, int orientation, int screenReso) {
		int startPos = 0;
		int restWidth = 0;
		int restHeight = 0;

		// calculate the start pos
		int yArrayPos = 0;
		int xStartPos = 0;
		int yStartPos = 0;
		yStartPos += startPos;
		xStartPos += horPos;

		// calculate the y start pos depending on orientation and resolution
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (screenReso == Constants.WINDOW_HVGA) {
				if(isTabletMode){
					yStartPos = 16;
				}
				else{
					yStartPos = Constants.STRING_DISTANCE_PORT;
				}				
				yStartPos -= Constants.WINDOW_HVGA_ELEMENT_DIFF;
				int yEndPos = yStartPos + restHeight;

			} else {
				if(isTabletMode){
					yStartPos = 16;
				}
				else{
					yStartPos = Constants.STRING_DISTANCE_PORT;
				}				
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (screenReso == Constants.WINDOW_HVGA) {
				if(isTabletMode){
					yStartPos = 16;
				}
				else{
					yStartPos = Constants.STRING_DISTANCE_LAND;
				}				
				yStartPos -= Constants.WINDOW_HVGA_ELEMENT_DIFF;
				int yEndPos = yStartPos + restHeight - 5;

			} else {
				if(isTabletMode){
					yStartPos = 16;
				}
				else{
					yStartPos = Constants.STRING_DISTANCE_LAND;
				}			}
		} else {
			if (screenReso == Constants.WINDOW_HVGA) {
				if(isTabletMode){
					yStartPos = 16;
				}
				else{
					yStartPos = Constants.STRING_DISTANCE_PORT;
				}				
				yStartPos -= Constants.WINDOW_HVGA_ELEMENT_DIFF;
				int yEndPos = yStartPos + restHeight;
			} else {
				if(isTabletMode){
					yStartPos = 16;
				}
				else{
					yStartPos = Constants.STRING_DISTANCE_PORT;
				}			}
		}
		
		// check whether the tablet layout is used
		boolean tabtlet = false;
		// This flag is separate from isTabletMode and comes only from screenReso. When set, every
		// type is shifted down by 5 pixels.
		tabtlet = DeviceUtil.isDeviceForTabletVersion(screenReso);

		// A typ value that matches no case draws nothing.
		switch (typ) {
		// Draws a 20x10 rectangle whose top is the base plus stringPosition[0]. For example, a
		// base of 16 with stringPosition[0] = 40 on a tablet gives a top of 61 and a bottom of 71.
		case -2:
			restWidth = 20;
			restHeight = 10;
			yStartPos += stringPosition[0];
			if (tabtlet) {
				yStartPos += 5;
			}
			// This changes the caller's Paint, which is left black and filled after the call.
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Style.FILL);
			canvas.drawRect(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight, mPaint);
			break;
		// The rectangle's top sits 10 above stringPosition[1] plus the base, so stringPosition
		// needs at least two entries. For example, a base of 16 with stringPosition[1] = 60 gives
		// a top of 66.
		case -1:
			restWidth = 20;
			restHeight = 10;
			yArrayPos = 10;
			yStartPos += stringPosition[1] - yArrayPos;
			if (tabtlet) {
				yStartPos += 5;
			}
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Style.FILL);
			canvas.drawRect(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight, mPaint);
			break;
		// Ignores the base and places the top 5 above stringPosition[0], using the drawable's
		// intrinsic size. On tablets the top moves down 5 and the height shrinks by 5, so the
		// bottom stays put. For example, stringPosition[0] = 40 and a height of 30 gives 35..65,
		// or 40..65 on a tablet.
		case 0:
			yArrayPos = 5;
			yStartPos = stringPosition[0] - yArrayPos;
			Drawable drRest4 = this.basicDrawables.getRest4(ctx.getResources());
			restWidth = drRest4.getIntrinsicWidth();
			restHeight = drRest4.getIntrinsicHeight();
			if (tabtlet) {
				yStartPos += 5;
				restHeight -= 5;
			}
			// The bounds are set on the drawable returned by basicDrawables, so they stay on that
			// object until its next setBounds call.
			drRest4.setBounds(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight);
			drRest4.draw(canvas);
			break;
		// Same placement as type 0, using the rest8 drawable.
		case 1:
			yArrayPos = 5;
			yStartPos = stringPosition[0] - yArrayPos;
			Drawable drRest8 = this.basicDrawables.getRest8(ctx.getResources());
			restWidth = drRest8.getIntrinsicWidth();
			restHeight = drRest8.getIntrinsicHeight();
			if (tabtlet) {
				yStartPos += 5;
				restHeight -= 5;
			}
			drRest8.setBounds(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight);
			drRest8.draw(canvas);
			break;
		// Same placement as type 0, using the rest16 drawable.
		case 2:
			yArrayPos = 5;
			yStartPos = stringPosition[0] - yArrayPos;
			Drawable drRest16 = this.basicDrawables.getRest16(ctx
					.getResources());
			restWidth = drRest16.getIntrinsicWidth();
			restHeight = drRest16.getIntrinsicHeight();
			if (tabtlet) {
				yStartPos += 5;
				restHeight -= 5;
			}
			drRest16.setBounds(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight);
			drRest16.draw(canvas);
			break;
		// Same placement as type 0, using the rest32 drawable.
		case 3:
			yArrayPos = 5;
			yStartPos = stringPosition[0] - yArrayPos;
			Drawable drRest32 = this.basicDrawables.getRest32(ctx
					.getResources());
			restWidth = drRest32.getIntrinsicWidth();
			restHeight = drRest32.getIntrinsicHeight();
			if (tabtlet) {
				yStartPos += 5;
				restHeight -= 5;
			}
			drRest32.setBounds(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight);
			drRest32.draw(canvas);
			break;
		// Same placement as type 0, using the rest64 drawable.
		case 4:
			yArrayPos = 5;
			yStartPos = stringPosition[0] - yArrayPos;
			Drawable drRest64 = this.basicDrawables.getRest64(ctx
					.getResources());
			restWidth = drRest64.getIntrinsicWidth();
			restHeight = drRest64.getIntrinsicHeight();
			if (tabtlet) {
				yStartPos += 5;
				restHeight -= 5;
			}
			drRest64.setBounds(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight);
			drRest64.draw(canvas);
			break;
		// Same rectangle geometry as type -2.
		case 254:
			restWidth = 20;
			restHeight = 10;
			yStartPos += stringPosition[0];
			if (tabtlet) {
				yStartPos += 5;
			}
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Style.FILL);
			canvas.drawRect(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight, mPaint);
			break;
		// Same rectangle geometry as type -1, placed 10 above stringPosition[1].
		case 255:
			restWidth = 20;
			restHeight = 10;
			yArrayPos = 10;
			yStartPos += stringPosition[1] - yArrayPos;
			if (tabtlet) {
				yStartPos += 5;
			}
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Style.FILL);
			canvas.drawRect(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight, mPaint);

			break;
		}
	}

	// ---- drawing helpers formerly in BasicRenderer.3.java
	/*
	 * Draws the rhythm notation above a tab staff for one note of a beamed group. It first decides
	 * whether the note's beams reach right toward the next note or left back to the previous one, and
	 * how long they are. It then draws the stem, zero to five beams, an optional dot and, on suitable
	 * left-pointing notes, a tuplet bracket with its number. The caller supplies the group's beat
	 * values, the note's index and its neighbours' types and rest flags. Each call depends only on its
	 * arguments and the two mode flags, not on earlier calls. Geometry comes from Constants and is
	 * shifted for orientation, string count, tablet screens and the HVGA window.
	 */
	/**
	 * Draws the duration symbols (stem, beams, dot and tuplet bracket) of one
	 * note within a beat group.
	 */
	public void drawDurations(Canvas canvas, int type, int startX, int startY, Paint mPaint,
			int orientation, int color, int tuplet, int prevType,
			int nextType, float prevBeatWidth, float beatWidth, boolean isPrevRest,
			boolean isNextRest, boolean isNextNextRest,
			ArrayList<Integer> group, int i,
			float groupBeatWidth, int grpCtr, boolean isDotted, int numStrings,
			int screenResolution, float multiplier) {

		// 254 and 255 are remapped before anything else, so the switch sees -2 and -1: -1 gets a
		// short stem, while -2 matches no case and draws nothing.
		if (type == 254) {
			type = -2;
		}
		if (type == 255) {
			type = -1;
		}

		// dirFlag is rewritten by many successive rules below and the last rule to fire wins, so
		// reordering these blocks changes the output.
		final int DUR_LEFT_I = 1;
		final int DUR_RIGHT_I = 2;
		// beams point to the right unless the rules below say otherwise
		int dirFlag = DUR_RIGHT_I;
		final int durationXOffset = Constants.DURATION_X_OFFSET;
		int durationYOffset = Constants.DURATION_OFFSET;

		// In tablet mode or on Kindle Fire, x becomes startX + DURATION_X_OFFSET - 4.
		int inverseDurSize = 0;

		if (isTabletMode || isKindleFire) {
			inverseDurSize = 4;
		}

		// topbarOffset and double_down_adj shorten only the second and higher beams;
		// adjusted_width records that width was already halved, so later rules skip a second
		// halving.
		int topbarOffset = 0;
		boolean double_down_adj = false;
		boolean adjusted_width = false;

		mPaint.setColor(color);
		mPaint.setAntiAlias(true);

		int wSize = Constants.WHOLE_BEAT_SIZE;

		if (isTabletMode) {
			wSize = 130;
		}

		// Spans the whole group and is used only to place the left end of a tuplet bracket; at
		// size 130 with groupBeatWidth 1.0 and multiplier 1 it is 130.
		float _width = wSize * groupBeatWidth * multiplier;

		int x = startX + durationXOffset - inverseDurSize;
		// Beam length for this note, truncated to int: beatWidth 0.25 at size 130 gives (int) 32.5
		// = 32. Most halvings below divide an int inside Math.round, so they truncate and 33
		// halves to 16.
		int width = (int) (wSize * beatWidth * multiplier);
		float prevWidth = 0.0f;

		// i must index group; group.get(i - 1) is read whenever i > 0. Comparisons against
		// neighbours unbox the Integers, so they compare values, not references.
		int currentBeatValue = group.get(i);

		// First note: the beam starts pointing right and is halved when the next beat value
		// differs, so width 32 becomes 16.
		if (i == 0) {
			dirFlag = DUR_RIGHT_I;
			if (group.size() > i + 1) {
				int vLookAhead = group.get(i + 1);
				if (vLookAhead != currentBeatValue) {
					adjusted_width = true;
					width = Math.round(width / 2);
				}
			}
		} else {
			if (i > 0) {
				// Middle note: equal neighbours on both sides keep the beam right; equal to the
				// previous one with a larger next value turns it left and sizes it from the
				// previous note.
				if (group.size() > i + 1) {
					int vLookBack = group.get(i - 1);
					int vLookAhead = group.get(i + 1);

					if (vLookBack == currentBeatValue
							&& vLookBack == vLookAhead) {
						dirFlag = DUR_RIGHT_I;
					} else if (vLookBack == currentBeatValue
							&& vLookAhead > currentBeatValue) {
						dirFlag = DUR_LEFT_I;
						if (prevBeatWidth > 0.0f) {
							// Left beams take half the previous note's width plus one:
							// prevBeatWidth 0.25 at size 130 gives prevWidth round(32.5) = 33,
							// then round(16.5) = 17, so width is 18.
							prevWidth = Math.round(wSize * prevBeatWidth * multiplier);
							width = Math.round(prevWidth / 2);
							width++;
							adjusted_width = true;
						}
						// With a rest before, there is no stem to reach back to, so the beam turns
						// right again and is halved unless already adjusted.
						if (isPrevRest) {
							dirFlag = DUR_RIGHT_I;
							if (!adjusted_width) {
								width = Math.round(width / 2);
								adjusted_width = true;
							}
						}
					} else if (vLookBack < currentBeatValue) {
						dirFlag = DUR_RIGHT_I;
					}
					// Looks two notes ahead: a larger value there halves a right beam. When the
					// next note is the group's last, the beam is halved instead if that note
					// matches this one.
					if (group.size() > i + 2) {
						int vLookAheadAhead = group.get(i + 2);
						if (vLookAheadAhead > currentBeatValue
								&& dirFlag == DUR_RIGHT_I) {
							if (!adjusted_width) {
								width = Math.round(width / 2);
								adjusted_width = true;
							}
						}
					} else {
						if (vLookAhead == currentBeatValue) {
							if (!adjusted_width) {
								width = Math.round(width / 2);
								adjusted_width = true;
							}
						}
					}
				} else {
					// Last note: matching the previous value points the beam left, with the same
					// width and rest rules as above; a last beam still pointing right is halved
					// once.
					int vLookBack = group.get(i - 1);
					if (vLookBack == currentBeatValue) {
						dirFlag = DUR_LEFT_I;
						if (prevBeatWidth > 0.0f) {
							prevWidth = Math.round(wSize * prevBeatWidth * multiplier);
							width = Math.round(prevWidth / 2);
							width++;
							adjusted_width = true;
						}
						if (isPrevRest) {
							dirFlag = DUR_RIGHT_I;
							if (!adjusted_width) {
								width = Math.round(width / 2);
								adjusted_width = true;
							}
						}
					} else if (vLookBack < currentBeatValue) {
						dirFlag = DUR_RIGHT_I;
					}
					if (dirFlag == DUR_RIGHT_I) {
						if (!adjusted_width) {
							width = Math.round(width / 2);
							adjusted_width = true;
						}
					}
				}
			}
		}

		// Next one is a rest
		if (dirFlag == DUR_RIGHT_I && isNextRest && !adjusted_width) {
			// Halved at most once because of the adjusted_width check.
			width = Math.round(width / 2);
			adjusted_width = true;
		}

		// If the previous one was longer, line up differently!
		if (dirFlag == DUR_LEFT_I) {
			// A left beam is halved when the previous type differs and is below 1 but not -3.
			// Whenever type > 0, the next block also fires, so 32 becomes 16 and then 9.
			if (type != prevType && prevType != -3 && prevType < 1) {
				width = Math.round(width / 2);
				adjusted_width = true;
			}
		}

		if (dirFlag == DUR_LEFT_I) {
			if (prevType != -3 && prevType < 1 && type > 0 && type != 255
					&& type != 254) {
				width = Math.round(width / 2);
				width++;
				adjusted_width = true;
			}
		}

		// A right beam before a rest turns left to join the previous note, taking half the
		// previous width plus one. With prevBeatWidth 0, it keeps its current width.
		if (dirFlag == DUR_RIGHT_I && isNextRest) {
			dirFlag = DUR_LEFT_I;
			if (prevBeatWidth > 0.0f) {
				prevWidth = Math.round(wSize * prevBeatWidth * multiplier);
				width = Math.round(prevWidth / 2);
				width++;
				adjusted_width = true;
			}
		}

		// The first note has nothing to its left, so when the next two notes are rests its beam is
		// put back to the right.
		if (isNextNextRest && isNextRest && dirFlag == DUR_LEFT_I && i == 0) {
			dirFlag = DUR_RIGHT_I;
		}

		// the upper beams get shortened by half when the next note has a different type
		if (dirFlag == DUR_RIGHT_I && type != nextType && nextType > 0
				&& grpCtr == 0) {
			// Only for grpCtr 0 and an unhalved width: the lowest beam keeps full length while
			// higher right beams lose topbarOffset, so 32 stays 32 and the upper beams become 16.
			if (!adjusted_width) {
				double_down_adj = true;
				topbarOffset = Math.round(width / 2);
				adjusted_width = true;
			}
		}

		// i - 1 > 0 means i >= 2: there, a left beam before a rest turns right if the previous
		// beat value differs. For i of 0 or 1, only the first note turns right, and only when the
		// next type differs.
		if (i - 1 > 0) {
			if (dirFlag == DUR_LEFT_I && isNextRest
					&& currentBeatValue != group.get(i - 1)) {
				dirFlag = DUR_RIGHT_I;
			}
		} else {
			if (dirFlag == DUR_LEFT_I && isNextRest && type != nextType) {
				if (i == 0) {
					dirFlag = DUR_RIGHT_I;
				}
			}
		}

		// Between two rests, the final direction is right.
		if (isPrevRest && isNextRest && dirFlag == DUR_LEFT_I) {
			dirFlag = DUR_RIGHT_I;
		}

		// Final width rule: a right beam before a note of type below 1 is halved only if the next
		// beat value differs and no halving happened yet.
		if (group.size() > i + 1) {
			if (dirFlag == DUR_RIGHT_I && nextType < 1 && type > 0) {
				if (!adjusted_width) {
					if (group.get(i + 1) != currentBeatValue) {
						width = Math.round(width / 2);
					}
				}
			}
		}

		// Base stem y: 7 above startY, 8 higher for more than six strings, then 10 lower on
		// tablet-class screens. startY 100 with seven strings on a tablet gives 95.
		int y = startY - 7;
		if (numStrings > 6) {
			y -= 8;
		}
		boolean runningTabletVersion = DeviceUtil.isDeviceForTabletVersion(screenResolution);
		if (runningTabletVersion == true) {
			y += 10;
		}

		int y_line;
		int widthSize;
		int y_line_fifth, y_line_sixteenth;
		// Portrait and any unrecognised orientation share metrics. Landscape skips the 2 px x
		// shift, uses the landscape stem constants even in tablet mode and reduces durationYOffset
		// by 2.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			x = x + 2;
			widthSize = Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
			if (isTabletMode) {
				widthSize = 9;
			}
			// y_line is the top of the stem, y_line_fifth is where a full stem ends and the first
			// beam sits, and y_line_sixteenth is the end of the shorter type -1 stem.
			y_line = y
					- Math.round(isTabletMode ? 16f : Constants.MEASURE_TEXT_SIZE_PORT / 2);
			y_line_fifth = y_line
					+ (isTabletMode ? Constants.TABLET_DURATION_ADD_STEM_FULL_PORT
							: Constants.DURATION_ADD_STEM_FULL_PORT);
			y_line_sixteenth = y_line
					+ (isTabletMode ? Constants.TABLET_DURATION_ADD_STEM_HALF_PORT
							: Constants.DURATION_ADD_STEM_HALF_PORT);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			y_line = y
					- Math.round(isTabletMode ? 16f : Constants.MEASURE_TEXT_SIZE_LAND / 2);
			widthSize = Constants.MEASURE_NUMBER_TEXT_SIZE_LAND;
			if (isTabletMode) {
				widthSize = 9;
			}
			durationYOffset -= 2;
			y_line_fifth = y_line + Constants.DURATION_ADD_STEM_FULL_LAND;
			y_line_sixteenth = y_line + Constants.DURATION_ADD_STEM_HALF_LAND;
		} else {
			x = x + 2;
			y_line = y
					- Math.round(isTabletMode ? 16f : Constants.MEASURE_TEXT_SIZE_PORT / 2);
			widthSize = Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
			if (isTabletMode) {
				widthSize = 9;
			}
			y_line_fifth = y_line
					+ (isTabletMode ? Constants.TABLET_DURATION_ADD_STEM_FULL_PORT
							: Constants.DURATION_ADD_STEM_FULL_PORT);
			y_line_sixteenth = y_line
					+ (isTabletMode ? Constants.TABLET_DURATION_ADD_STEM_HALF_PORT
							: Constants.DURATION_ADD_STEM_HALF_PORT);
		}

		// HVGA windows shift the stem top and shrink the tuplet text; outside landscape, both stem
		// ends also move up by WINDOW_HVGA_ELEMENT_DIFF.
		if (screenResolution == Constants.WINDOW_HVGA) {
			y_line = y_line - Constants.WINDOW_HVGA_Y_OFFSET;
			y_line += Constants.WINDOW_HVGA_ELEMENT_DIFF * 2;

			y_line += Constants.WINDOW_HVGA_FONT_DIFF;

			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				widthSize -= Constants.WINDOW_HVGA_FONT_DIFF;
			} else {
				y_line_fifth -= Constants.WINDOW_HVGA_ELEMENT_DIFF;
				y_line_sixteenth -= Constants.WINDOW_HVGA_ELEMENT_DIFF;
				widthSize -= Constants.WINDOW_HVGA_FONT_DIFF;
			}
		}

		int lengthY;
		int yDotted;
		int lengthX;
		int aLength;
		// type -1 draws a short stem, 0 a stem only and 1 to 5 that many beams; other values draw
		// nothing. Each beam is one line drawn twice, and each later beam sits above the one
		// before it.
		switch (type) {
		case -1:// short stem only
			lengthY = y_line_sixteenth;
			// The stem runs from 8 below y_line to 18 below y_line_sixteenth; yDotted adds back
			// the gap between the two stem ends, so the dot lands at y_line_fifth plus twice
			// durationYOffset.
			canvas.drawLine(x, y_line + 8, x, lengthY + 18, mPaint);
			yDotted = lengthY + (y_line_fifth - y_line_sixteenth);
			// Dots sit 15 px left of the stem when the beam points left, and 1 px right of it
			// otherwise.
			if (isDotted) {
				if (dirFlag == DUR_LEFT_I) {
					drawDotted(canvas, x - 15, 2 * durationYOffset + yDotted, orientation);
				} else {
					drawDotted(canvas, x + 1, 2 * durationYOffset + yDotted, orientation);
				}
			}
			break;
		case 0:// stem, no beams
			lengthY = y_line_fifth;
			canvas.drawLine(x, y_line, x, lengthY, mPaint);
			yDotted = lengthY + durationYOffset;
			if (isDotted) {
				if (dirFlag == DUR_LEFT_I) {
					drawDotted(canvas, x - 15, yDotted + durationYOffset, orientation);
				} else {
					drawDotted(canvas, x + 1, yDotted + durationYOffset, orientation);
				}
			}
			// A bracket is drawn only on a left-pointing note. It spans from x - _width + 2 *
			// width - 2 to this stem, so x 200, _width 130 and width 16 give 100 to 200, with the
			// number centred at 150.
			if (tuplet > 0) {
				if (dirFlag == DUR_LEFT_I) {
					// The gray stays on the caller's mPaint after return, as black does in the
					// beam cases; the next call resets the colour at its top.
					mPaint.setColor(Color.GRAY);
					String text = Integer.toString(tuplet);
					lengthY = lengthY + durationYOffset - 3;
					float topLine = x - _width + (width * 2) - 2;
					float bottomLine = x;

					float uLine = lengthY;
					float lLine = lengthY + durationYOffset;
					canvas.drawLine(topLine, uLine, topLine, lLine, mPaint);
					canvas.drawLine(bottomLine, uLine, bottomLine, lLine, mPaint);
					canvas.drawLine(topLine, lLine, bottomLine, lLine, mPaint);
					Paint useMe = basicDrawables.getDurationPaint();
					useMe.setTextSize(widthSize);
					float startPosition = ((bottomLine - topLine) / 2.0f)
							+ topLine;
					canvas.drawText(text, startPosition, lengthY + durationYOffset
							+ widthSize, useMe);
				}
			}
			break;
		case 1:// stem, one beam
			lengthY = y_line_fifth;
			lengthX = x + width;
			canvas.drawLine(x, y_line, x, lengthY, mPaint);
			// Beams and anything drawn after them use black; only the stem takes the color
			// argument.
			mPaint.setColor(Color.BLACK);
			yDotted = lengthY;
			if (dirFlag == DUR_RIGHT_I) {
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
			} else {
				// A left beam covers x - width to x, ending at this stem.
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
			}
			if (tuplet > 0) {
				if (dirFlag == DUR_LEFT_I) {
					mPaint.setColor(Color.GRAY);
					String text = Integer.toString(tuplet);
					lengthY = lengthY + durationYOffset - 3;
					float topLine = x - _width + (width * 2) - 2;
					float bottomLine = x;
					float uLine = lengthY;
					float lLine = lengthY + durationYOffset;
					canvas.drawLine(topLine, uLine, topLine, lLine, mPaint);
					canvas.drawLine(bottomLine, uLine, bottomLine, lLine, mPaint);
					canvas.drawLine(topLine, lLine, bottomLine, lLine, mPaint);
					Paint useMe = basicDrawables.getDurationPaint();
					useMe.setTextSize(widthSize);
					float startPosition = ((bottomLine - topLine) / 2.0f)
							+ topLine;
					canvas.drawText(text, startPosition, lengthY + durationYOffset
							+ widthSize, useMe);
				}
			}
			if (isDotted) {
				if (dirFlag == DUR_LEFT_I) {
					drawDotted(canvas, x - 15, yDotted + durationYOffset, orientation);
				} else {
					drawDotted(canvas, x + 1, yDotted + durationYOffset, orientation);
				}
			}
			break;
		case 2:// stem, 2 beams
			lengthY = y_line_fifth;
			lengthX = x + width;
			canvas.drawLine(x, y_line, x, lengthY, mPaint);
			mPaint.setColor(Color.BLACK);
			if (dirFlag == DUR_RIGHT_I) {
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				// Each higher beam is drawn durationYOffset above the previous one; yDotted
				// follows the topmost beam, and the dot goes one offset below it.
				lengthY -= durationYOffset;
				yDotted = lengthY;
				if (double_down_adj) {
					// Trims only the right end of the upper beam; the left-pointing branch never
					// uses topbarOffset.
					lengthX -= topbarOffset;
				}
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);

			} else {
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				lengthY -= durationYOffset;
				yDotted = lengthY;
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
			}
			if (tuplet > 0) {
				if (dirFlag == DUR_LEFT_I) {
					mPaint.setColor(Color.GRAY);
					String text = Integer.toString(tuplet);
					// lengthY is back at y_line_fifth plus one offset, and the bracket hangs from
					// there.
					lengthY += 2 * durationYOffset;
					float topLine = x - _width + (width * 2) - 2;
					float bottomLine = x;
					float uLine = lengthY - durationYOffset - 2;
					float lLine = lengthY + 4;
					canvas.drawLine(topLine, uLine, topLine, lLine, mPaint);
					canvas.drawLine(bottomLine, uLine, bottomLine, lLine, mPaint);
					canvas.drawLine(topLine, lLine, bottomLine, lLine, mPaint);
					Paint useMe = basicDrawables.getDurationPaint();
					useMe.setTextSize(widthSize);
					float startPosition = ((bottomLine - topLine) / 2.0f)
							+ topLine;
					canvas.drawText(text, startPosition, lengthY
							+ durationYOffset + widthSize - 2, useMe);
				}
			}
			if (isDotted) {
				if (dirFlag == DUR_LEFT_I) {
					drawDotted(canvas, x - 15, yDotted + durationYOffset, orientation);
				} else {
					drawDotted(canvas, x + 1, yDotted + durationYOffset, orientation);
				}
			}
			break;

		case 3:// stem, 3 beams
			lengthY = y_line_fifth;
			lengthX = x + width;
			canvas.drawLine(x, y_line, x, lengthY, mPaint);
			mPaint.setColor(Color.BLACK);
			// aLength keeps the first beam's y, so the bracket's position does not depend on how
			// high the beams stack.
			aLength = lengthY;
			if (dirFlag == DUR_RIGHT_I) {
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				lengthY -= durationYOffset;
				if (double_down_adj) {
					lengthX -= topbarOffset;
				}
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				// The third beam goes 2 * durationYOffset - 5 above the second; with an offset of
				// 8 that is 11 px.
				lengthY = lengthY - 2 * durationYOffset + 5;
				yDotted = lengthY;
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
			} else {
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				lengthY -= durationYOffset;
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				lengthY = lengthY - 2 * durationYOffset + 5;
				yDotted = lengthY;
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
			}
			if (tuplet > 0) {
				if (dirFlag == DUR_LEFT_I) {
					mPaint.setColor(Color.GRAY);
					String text = Integer.toString(tuplet);
					aLength += 1 * durationYOffset;
					float topLine = x - _width + (width * 2) - 2;
					float bottomLine = x;
					float uLine = aLength - durationYOffset + 2;
					float lLine = aLength + 4;
					canvas.drawLine(topLine, uLine, topLine, lLine, mPaint);
					canvas.drawLine(bottomLine, uLine, bottomLine, lLine, mPaint);
					canvas.drawLine(topLine, lLine, bottomLine, lLine, mPaint);
					Paint useMe = basicDrawables.getDurationPaint();
					useMe.setTextSize(widthSize);
					float startPosition = ((bottomLine - topLine) / 2.0f)
							+ topLine;
					canvas.drawText(text, startPosition, aLength
							+ durationYOffset + widthSize - 2, useMe);
				}
			}
			if (isDotted) {
				if (dirFlag == DUR_LEFT_I) {
					drawDotted(canvas, x - 15, yDotted + durationYOffset, orientation);
				} else {
					drawDotted(canvas, x + 1, yDotted + durationYOffset, orientation);
				}
			}
			break;

		case 4:// stem, 4 beams
			lengthY = y_line_fifth;
			lengthX = x + width;
			canvas.drawLine(x, y_line, x, lengthY, mPaint);
			mPaint.setColor(Color.BLACK);
			aLength = lengthY;
			if (dirFlag == DUR_RIGHT_I) {
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				lengthY -= durationYOffset;
				if (double_down_adj) {
					lengthX -= topbarOffset;
				}
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				lengthY = lengthY - 2 * durationYOffset + 5;
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					// The fourth beam steps up 3 * durationYOffset - 13 in portrait or - 10 in
					// landscape, which is 11 or 14 px with an offset of 8.
					lengthY = lengthY - 3 * durationYOffset + 13;
				} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					lengthY = lengthY - 3 * durationYOffset + 10;
				}
				yDotted = lengthY;
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
			} else {
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				lengthY -= durationYOffset;
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				lengthY = lengthY - 2 * durationYOffset + 5;
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					lengthY = lengthY - 3 * durationYOffset + 13;
				} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					lengthY = lengthY - 3 * durationYOffset + 10;
				}
				yDotted = lengthY;
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
			}
			if (tuplet > 0) {
				// Unlike the other cases, four-beam notes also require grpCtr + 1 == tuplet, so in
				// a triplet the bracket can appear only on the note with grpCtr 2.
				if (dirFlag == DUR_LEFT_I
						&& (grpCtr + 1 == tuplet)) {
					mPaint.setColor(Color.GRAY);
					String text = Integer.toString(tuplet);
					aLength += 1 * durationYOffset;
					float topLine = x - _width + (width * 2) - 2;
					float bottomLine = x;
					float uLine = aLength - durationYOffset + 2;
					float lLine = aLength + 4;
					canvas.drawLine(topLine, uLine, topLine, lLine, mPaint);
					canvas.drawLine(bottomLine, uLine, bottomLine, lLine, mPaint);
					canvas.drawLine(topLine, lLine, bottomLine, lLine, mPaint);
					Paint useMe = basicDrawables.getDurationPaint();
					useMe.setTextSize(widthSize);
					float startPosition = ((bottomLine - topLine) / 2.0f)
							+ topLine;
					canvas.drawText(text, startPosition, aLength
							+ durationYOffset + widthSize - 2, useMe);
				}
			}
			if (isDotted) {
				if (dirFlag == DUR_LEFT_I) {
					drawDotted(canvas, x - 15, yDotted + durationYOffset, orientation);
				} else {
					drawDotted(canvas, x + 1, yDotted + durationYOffset, orientation);
				}
			}
			break;

		case 5:// stem, 5 beams
			lengthY = y_line_fifth;
			lengthX = x + width;
			canvas.drawLine(x, y_line, x, lengthY, mPaint);
			// Here mPaint is not switched to black, so five-beam notes draw their beams in the
			// given color. The fifth beam goes 4 * durationYOffset - 20 above the fourth.
			if (dirFlag == DUR_RIGHT_I) {
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				lengthY -= durationYOffset;
				if (double_down_adj) {
					lengthX -= topbarOffset;
				}
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				lengthY = lengthY - 2 * durationYOffset + 5;

				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					lengthY = lengthY - 3 * durationYOffset + 13;
				} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					lengthY = lengthY - 3 * durationYOffset + 10;
				}
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				lengthY = lengthY - 4 * durationYOffset + 20;
				yDotted = lengthY;

				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
				canvas.drawLine(x, lengthY, lengthX, lengthY, mPaint);
			} else {
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				lengthY -= durationYOffset;
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				lengthY = lengthY - 2 * durationYOffset + 5;
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					lengthY = lengthY - 3 * durationYOffset + 13;
				} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					lengthY = lengthY - 3 * durationYOffset + 10;
				}
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				lengthY = lengthY - 4 * durationYOffset + 20;
				yDotted = lengthY;

				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
				canvas.drawLine(x - width, lengthY, lengthX - width, lengthY, mPaint);
			}
			if (tuplet > 0) {
				if (dirFlag == DUR_LEFT_I) {
					mPaint.setColor(Color.GRAY);
					String text = Integer.toString(tuplet);
					// The bracket is measured from the fifth beam moved down two offsets, not from
					// the first beam as in the three- and four-beam cases.
					lengthY += 2 * durationYOffset;
					float topLine = x - _width + (width * 2) - 2;
					float bottomLine = x;
					float uLine = lengthY - durationYOffset + 2;
					float lLine = lengthY + 4;
					canvas.drawLine(topLine, uLine, topLine, lLine, mPaint);
					canvas.drawLine(bottomLine, uLine, bottomLine, lLine, mPaint);
					canvas.drawLine(topLine, lLine, bottomLine, lLine, mPaint);
					Paint useMe = basicDrawables.getDurationPaint();
					useMe.setTextSize(widthSize);
					float startPosition = ((bottomLine - topLine) / 2.0f)
							+ topLine;
					canvas.drawText(text, startPosition, lengthY
							+ durationYOffset + widthSize - 2, useMe);
				}
			}
			if (isDotted) {
				if (dirFlag == DUR_LEFT_I) {
					drawDotted(canvas, x - 15, yDotted + durationYOffset, orientation);
				} else {
					drawDotted(canvas, x + 1, yDotted + durationYOffset, orientation);
				}
			}
			break;

		// Type -2 and any unknown type land here and draw nothing.
		default:
			break;
		}

	}

	// ---- drawing helpers formerly in BasicRenderer.4.java
	/*
	 * Draws a tab measure's time-signature digits, and the chord and remark text above it, onto an
	 * Android Canvas. Each item is placed using layout constants, the screen orientation (1 portrait,
	 * 2 landscape) and the display-resolution class. Digit images and the text Paint come from
	 * basicDrawables, which every public method dereferences, so it must be set before any draw call.
	 * A time-signature value above 9 is split into two thin digit images placed side by side, while a
	 * single digit uses the regular image. drawRemarks and drawChords share one Paint, and each sets
	 * the text size itself before drawing.
	 */
    /**
     * Draws the numerator above and the denominator below the staff median, both starting at the
     * same x. The two halves are chosen independently, so a mixed signature such as 12/8 draws two
     * thin digits on top and one regular digit below.
     */
    public void drawTimeSignatures(Context ctx, Canvas canvas, int numerator,
                                   int denominator, int linesHeight, int orientation, boolean isFirstLine,
                                   boolean isBeginRepeatMeasure, int canvasResolution, boolean isOwnResolution,
                                   int numerXpos) {
        int linesMedian = linesHeight / 2;
        // The base gap is 20 px after numerXpos. The first line also reserves room for the tab
        // label, plus 30 px more when that measure opens a repeat, giving 20 + label width + 30 in
        // that case.
        int distanceFromPrevious = 20;

        // let's see the distance from previous
        if (isFirstLine) {
            distanceFromPrevious += Constants.MEASURE_TAB_LABEL_WIDTH;
            if (isBeginRepeatMeasure)
                distanceFromPrevious += 30;
        }
        numerXpos += distanceFromPrevious;
        // Copied after the shift, so the denominator starts at the same x as the numerator. The
        // landscape denominator branches read numerXpos directly, which holds the same value.
        int denomXpos = numerXpos;
        Resources r = ctx.getResources();

        int drawableWidth = 0;
        int drawableHeight = 0;
        int drawableHeight1 = 0;
        int drawableWidth1 = 0;
        Drawable dr;
        Drawable dr1;

        // True for tablet-class canvases. In portrait it scales every digit by 0.75; in landscape
        // it only nudges the y positions by a few pixels.
        boolean tab10 = DeviceUtil.isDeviceForTabletVersion(canvasResolution) ? true
                : false;

        // we draw numerator and we see, if it's admisble range,
        // everything between 1 and 9 is admisble
        // else it's transfered to separate digits
        if (numerator > 9) {
            // Splits the value into tens and units, e.g. 12 gives numerat1 = 1 and numerat2 = 12 -
            // 10 = 2, and each digit gets its own thin image.
            int numerat1 = numerator / 10;
            int numerat2 = numerator - (numerat1 * 10);
            // paint first digit
            dr = basicDrawables.getThinTimeSigDrawable(r, numerat1);
            // paint second digit
            dr1 = basicDrawables.getThinTimeSigDrawable(r, numerat2);
            // The minimum size serves as the image's natural size; every bounds rectangle below is
            // built from these values, not from the canvas size.
            drawableHeight = dr.getMinimumHeight();
            drawableWidth = dr.getMinimumWidth();
            drawableHeight1 = dr1.getMinimumHeight();
            drawableWidth1 = dr1.getMinimumWidth();
            if (tab10 && orientation == 1) {
                drawableHeight *= tab10NoteFactor;
                drawableWidth *= tab10NoteFactor;
                drawableHeight1 *= tab10NoteFactor;
                drawableWidth1 *= tab10NoteFactor;
            }
            // paint first digit
            if (orientation == 1) {
                // The top edge is chosen so the digit's bottom rests at the median plus the
                // portrait numerator offset. Phone layouts add half of MEASURE_Y_OFFSET on top of
                // that.
                int numerYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_NUM_OFFSET_PORT
                        - drawableHeight
                        + (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2);
                // HVGA takes back the phone half-offset added above and lifts the digit by half of
                // WINDOW_HVGA_ELEMENT_DIFF, so on HVGA the result no longer depends on
                // isTabletMode.
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    numerYpos -= isTabletMode ? 0
                            : Constants.MEASURE_Y_OFFSET / 2;
                    numerYpos -= Constants.WINDOW_HVGA_ELEMENT_DIFF / 2;
                } else {
                    if (tab10) {
                        numerYpos += 5;
                    }
                }

                // The first digit starts 5 px left of numerXpos, and the second starts at
                // numerXpos + 10 + width/2. With a 20 px wide digit, the first spans numerXpos-5
                // to numerXpos+20 and the second begins exactly at numerXpos+20.
                dr.setBounds(numerXpos - 5, numerYpos, numerXpos
                                + drawableWidth
                        , numerYpos + drawableHeight);
                // paint second digit
                numerYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_NUM_OFFSET_PORT
                        - drawableHeight
                        + (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2);
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    numerYpos -= isTabletMode ? 0
                            : Constants.MEASURE_Y_OFFSET / 2;
                    numerYpos -= Constants.WINDOW_HVGA_ELEMENT_DIFF / 2;
                } else {
                    if (tab10) {
                        numerYpos += 5;
                    }
                }
                // This y was rebuilt from the median with the same portrait formula and HVGA
                // correction, rather than reusing the first digit's adjusted value. The x overlaps
                // nothing for widths up to 20, and overlaps the first digit for wider images.
                dr1.setBounds(numerXpos + 10 + drawableWidth / 2, numerYpos,
                        numerXpos + 10 + drawableWidth / 2 + drawableWidth1,
                        numerYpos + drawableHeight1);

            } else if (orientation == 2) {
                // Landscape uses the LAND offset and no phone half-offset. On HVGA the top moves
                // down by 1.75 times WINDOW_HVGA_Y_OFFSET, truncated to int by the compound
                // assignment.
                int numerYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_NUM_OFFSET_LAND
                        - drawableHeight;
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    numerYpos += Constants.WINDOW_HVGA_Y_OFFSET * 1.75;
                    // On HVGA the digit is drawn at 75% size: width and height are scaled by 0.75
                    // and cast to int. The top is pushed down 4 * TAB_DIFF and the bottom extends
                    // TAB_DIFF past the scaled height.
                    dr.setBounds(
                            numerXpos - 5,
                            numerYpos + 4 * Constants.TAB_DIFF,
                            (int) (0.75 * drawableWidth) + numerXpos
                                    - Constants.TAB_DIFF,
                            numerYpos + ((int) ((0.75 * drawableHeight))
                                    + Constants.TAB_DIFF));
                } else {
                    if (tab10
                            && orientation == 2) {
                        numerYpos += 4;
                    }
                    if (isNexusMode) {
                        numerYpos += 40;
                    }
                    // Full-size bounds lower the top by 4 * TAB_DIFF but add only TAB_DIFF at the
                    // bottom. The drawn height is therefore drawableHeight - 3 * TAB_DIFF and the
                    // image is squeezed vertically; the right edge is also trimmed by TAB_DIFF.
                    dr.setBounds(numerXpos - 5, numerYpos + 4
                                    * Constants.TAB_DIFF, numerXpos + drawableWidth
                                    - Constants.TAB_DIFF, numerYpos + drawableHeight
                                    + Constants.TAB_DIFF);
                }
                // sec digit
                numerYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_NUM_OFFSET_LAND
                        - drawableHeight;

                if (canvasResolution == Constants.WINDOW_HVGA) {
                    numerYpos += Constants.WINDOW_HVGA_Y_OFFSET * 1.75;
                    // The left edge uses the unscaled half width, but the right edge uses the
                    // scaled widths. Two 40 px digits give left = x + 30 and right = x + 10 + 15 +
                    // 30 - TAB_DIFF.
                    dr1.setBounds(numerXpos + 10 + (drawableWidth / 2),
                            numerYpos + 4 * Constants.TAB_DIFF, numerXpos + 10
                                    + ((int) ((0.75 * drawableWidth)) / 2)
                                    + (int) ((0.75 * drawableWidth1))
                                    - Constants.TAB_DIFF,
                            numerYpos + ((int) ((0.75 * drawableHeight1))
                                    + Constants.TAB_DIFF));
                } else {
                    if (tab10
                            && orientation == 2) {
                        numerYpos += 4;
                    }
                    if (isNexusMode) {
                        numerYpos += 40;
                    }
                    dr1.setBounds(numerXpos + 10 + (drawableWidth / 2),
                            numerYpos + 4 * Constants.TAB_DIFF, numerXpos + 10
                                    + (drawableWidth / 2) + drawableWidth1
                                    - Constants.TAB_DIFF,
                            numerYpos + drawableHeight1 + Constants.TAB_DIFF);
                }

            }
            // Both digits are drawn only after both bounds are set, because Drawable.draw paints
            // into whatever bounds the drawable currently holds.
            dr.draw(canvas);
            dr1.draw(canvas);
        } else {
            // paint first digit
            dr = basicDrawables.getTimeSigDrawable(r, numerator);
            // Single values from 0 to 9 use the regular image from getTimeSigDrawable. Its size is
            // scaled as in the two-digit case, here with the literal 0.75, which equals
            // tab10NoteFactor.
            drawableHeight = dr.getMinimumHeight();
            drawableWidth = dr.getMinimumWidth();
            if (tab10 && orientation == 1) {
                drawableHeight *= 0.75;
                drawableWidth *= 0.75;
            }
            if (orientation == 1) {
                int numerYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_NUM_OFFSET_PORT
                        - drawableHeight
                        + (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2);
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    numerYpos -= isTabletMode ? 0
                            : Constants.MEASURE_Y_OFFSET / 2;
                    numerYpos -= Constants.WINDOW_HVGA_ELEMENT_DIFF / 2;
                }
                // There is no -5 shift here, unlike the first of two digits, so a single digit
                // starts exactly at numerXpos.
                dr.setBounds(numerXpos, numerYpos, numerXpos + drawableWidth
                        , numerYpos + drawableHeight);
            } else if (orientation == 2) {
                int numerYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_NUM_OFFSET_LAND
                        - drawableHeight;
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    numerYpos += Constants.WINDOW_HVGA_Y_OFFSET * 1.75;
                    dr.setBounds(
                            numerXpos,
                            numerYpos + 4 * Constants.TAB_DIFF,
                            (int) (0.75 * drawableWidth) + numerXpos - Constants.TAB_DIFF,
                            numerYpos + ((int) ((0.75 * drawableHeight))
                                    + Constants.TAB_DIFF));
                } else {
                    if (tab10
                            && orientation == 2) {
                        numerYpos += 4;
                    }
                    if (isNexusMode) {
                        numerYpos += 40;
                    }
                    dr.setBounds(numerXpos,
                            numerYpos + 4 * Constants.TAB_DIFF, numerXpos
                                    + drawableWidth - Constants.TAB_DIFF,
                            numerYpos + drawableHeight + Constants.TAB_DIFF);
                }
            }
            dr.draw(canvas);
        }

        /*******************************************************************************************/

        // we draw now something for denominator part

        if (denominator > 9) {
            // Denominator digits are split the same way, e.g. 16 gives 1 and 6; the variable names
            // are shared with the numerator code.
            int numerat1 = denominator / 10;
            int numerat2 = denominator - (numerat1 * 10);

            // first digit
            dr = basicDrawables.getThinTimeSigDrawable(r, numerat1);
            // second digit
            dr1 = basicDrawables.getThinTimeSigDrawable(r, numerat2);
            drawableHeight = dr.getMinimumHeight();
            drawableWidth = dr.getMinimumWidth();
            drawableHeight1 = dr1.getMinimumHeight();
            drawableWidth1 = dr1.getMinimumWidth();
            if (tab10 && orientation == 1) {
                drawableHeight *= tab10NoteFactor;
                drawableWidth *= tab10NoteFactor;
                drawableHeight1 *= tab10NoteFactor;
                drawableWidth1 *= tab10NoteFactor;
            }
            // paint first digit
            if (orientation == 1) {
                // The denominator's top sits at the median plus the DEN offset, so it grows
                // downward from there, mirroring the numerator, which ends at its own offset.
                int denomYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_DEN_OFFSET_PORT
                        + (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2);
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    denomYpos -= isTabletMode ? 0
                            : Constants.MEASURE_Y_OFFSET / 2;
                    denomYpos -= Constants.WINDOW_HVGA_ELEMENT_DIFF / 2;
                }
                dr.setBounds(denomXpos, denomYpos, denomXpos + drawableWidth
                        , denomYpos + drawableHeight);

                denomYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_DEN_OFFSET_PORT
                        + (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2);
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    denomYpos -= isTabletMode ? 0
                            : Constants.MEASURE_Y_OFFSET / 2;
                    denomYpos -= Constants.WINDOW_HVGA_ELEMENT_DIFF / 2;
                }
                dr1.setBounds(denomXpos + 10 + drawableWidth / 2, denomYpos,
                        denomXpos + 10 + drawableWidth / 2 + drawableWidth1,
                        denomYpos + drawableHeight1);
            } else if (orientation == 2) {
                // The landscape denominator starts one pixel below the median plus offset. HVGA
                // lifts it by WINDOW_HVGA_Y_OFFSET, while tab10 lifts it by 2 and Nexus lowers it
                // by 34.
                int denomYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_DEN_OFFSET_LAND + 1;

                if (canvasResolution == Constants.WINDOW_HVGA) {
                    denomYpos -= Constants.WINDOW_HVGA_Y_OFFSET;
                    // Here the top is lowered by 3 * TAB_DIFF and the bottom gets no extra
                    // TAB_DIFF, so the drawn height is the scaled height minus 3 * TAB_DIFF.
                    dr.setBounds(
                            numerXpos,
                            denomYpos + 3 * Constants.TAB_DIFF,
                            (int) (0.75 * drawableWidth) + numerXpos - Constants.TAB_DIFF,
                            denomYpos + ((int) ((0.75 * drawableHeight))));
                } else {
                    if (tab10
                            && orientation == 2) {
                        denomYpos -= 2;
                    }
                    if (isNexusMode) {
                        denomYpos += 34;
                    }
                    dr.setBounds(numerXpos,
                            denomYpos + 3 * Constants.TAB_DIFF, numerXpos
                                    + drawableWidth - Constants.TAB_DIFF,
                            denomYpos + drawableHeight);
                }

                denomYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_DEN_OFFSET_LAND + 1;
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    denomYpos -= Constants.WINDOW_HVGA_Y_OFFSET;
                    // Like the numerator pair, the left edge uses the unscaled half width while
                    // the right edge uses 75% widths.
                    dr1.setBounds(numerXpos + 10 + drawableWidth / 2, denomYpos
                                    + 3 * Constants.TAB_DIFF, numerXpos + 10
                                    + ((int) ((0.75 * drawableWidth)) / 2)
                                    + (int) ((0.75 * drawableWidth1))
                                    - Constants.TAB_DIFF,
                            denomYpos + ((int) (0.75 * drawableHeight1)));
                } else {
                    if (tab10
                            && orientation == 2) {
                        denomYpos -= 2;
                    }
                    if (isNexusMode) {
                        denomYpos += 34;
                    }
                    dr1.setBounds(numerXpos + 10 + drawableWidth / 2, denomYpos
                                    + 3 * Constants.TAB_DIFF, numerXpos + 10
                                    + (drawableWidth / 2) + drawableWidth1
                                    - Constants.TAB_DIFF,
                            denomYpos + drawableHeight1);
                }
            }
            dr.draw(canvas);
            dr1.draw(canvas);
        } else {
            // A single-digit denominator is placed like the single-digit numerator, but from the
            // DEN offsets and without the numerator's height subtraction.
            dr = basicDrawables.getTimeSigDrawable(r, denominator);
            drawableHeight = dr.getMinimumHeight();
            drawableWidth = dr.getMinimumWidth();
            if (tab10 && orientation == 1) {
                drawableHeight *= 0.75;
                drawableWidth *= 0.75;
            }
            if (orientation == 1) {
                int denomYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_DEN_OFFSET_PORT
                        + (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2);
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    denomYpos -= isTabletMode ? 0
                            : Constants.MEASURE_Y_OFFSET / 2;
                    denomYpos -= Constants.WINDOW_HVGA_ELEMENT_DIFF / 2;
                }
                dr.setBounds(denomXpos, denomYpos, denomXpos + drawableWidth
                        , denomYpos + drawableHeight);
            } else if (orientation == 2) {
                int denomYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_DEN_OFFSET_LAND + 1;
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    denomYpos -= Constants.WINDOW_HVGA_Y_OFFSET;
                    dr.setBounds(numerXpos,
                            denomYpos + 3 * Constants.TAB_DIFF, (int) (0.75 * drawableWidth)
                            + numerXpos - Constants.TAB_DIFF,
                            denomYpos + ((int) (0.75 * drawableHeight)));
                } else {
                    if (tab10
                            && orientation == 2) {
                        denomYpos -= 2;
                    }
                    if (isNexusMode) {
                        denomYpos += 34;
                    }
                    dr.setBounds(numerXpos,
                            denomYpos + 3 * Constants.TAB_DIFF, numerXpos
                                    + drawableWidth - Constants.TAB_DIFF,
                            denomYpos + drawableHeight);
                }
            }

            dr.draw(canvas);
        }

    }

    // gets Drawable CONSTANT for relevant timeSignature
    private int getTimeSignatureDrawable(int numerator) {
        return RenderUtils.getInstance().getTimeSignatureDrawable(numerator);
    }

    /**
     * Thin-digit counterpart of the lookup above, also delegated to the RenderUtils singleton; the
     * draw code takes its images from basicDrawables instead.
     */
    private int getThinTimeSignatureDrawable(int numerator) {
        return RenderUtils.getInstance().getThinTimeSignatureDrawable(numerator);
    }

    /**
     * Draws a dark grey remark string at startXPos in portrait only; landscape returns before the
     * shared Paint is touched.
     */
    public void drawRemarks(Canvas c, int startXPos, String remark,
                            int orientation, int displayResolution) {
        if (orientation == 2)
            return;
        // Both branches give the same size, and the value is replaced below before it is used.
        int portTextSize = isTabletMode ? Constants.MEASURE_NUMBER_TEXT_SIZE_PORT
                : Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
        Paint mPaint = basicDrawables.getChordsPaint();
        // The Paint is shared with drawChords, so its colour is saved here and put back after
        // drawing. The text size is left changed, and drawChords sets its own.
        int dColor = mPaint.getColor();
        mPaint.setColor(Color.DKGRAY);
        // The baseline is CHORD_START_Y_PORT + 6, plus MEASURE_Y_OFFSET on phones. With a start of
        // 20 that is 26 plus the offset, and on HVGA the offset is removed again and 7 added,
        // giving 33 either way.
        int startYPos = Constants.CHORD_START_Y_PORT + 6;
        startYPos += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET;
        portTextSize = isTabletMode ? 9
                : Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
        if (displayResolution == Constants.WINDOW_HVGA) {
            startYPos -= isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET;
            // offset should be higher for HVGA screens
            startYPos += 7;
            portTextSize -= Constants.WINDOW_HVGA_FONT_DIFF;
        }
        // 10-inch tablet canvases move the baseline 2 px lower.
        if (displayResolution == Constants.WINDOW_TAB_10)
            startYPos += 2;
        mPaint.setTextSize(portTextSize);
        c.drawText(remark, startXPos, startYPos, mPaint);
        mPaint.setColor(dColor);
    }

    /**
     * Draws a chord name above the staff at startXPos in the Paint's current colour. Orientations
     * 1 and 2 have their own layouts; any other value falls back to the portrait layout without
     * the Nexus text-size override.
     */
    public void drawChords(Canvas c, int startXPos, String chord,
                           int orientation, int displayResolution) {
        int portTextSize = isTabletMode ? Constants.MEASURE_NUMBER_TEXT_SIZE_PORT
                : Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
        Paint mPaint = basicDrawables.getChordsPaint();
        int startYPos;
        if (orientation == 1) {
            startYPos = Constants.CHORD_START_Y_PORT + 6;
            startYPos += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET;
            // The phone text size is the portrait constant and tablets use 9; on HVGA it shrinks
            // by WINDOW_HVGA_FONT_DIFF, unless Nexus mode then replaces it outright.
            portTextSize = isTabletMode ? 9
                    : Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
            if (displayResolution == Constants.WINDOW_HVGA) {
                startYPos -= isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET;
                // offset should be higher for HVGA screens
                startYPos += 7;
                portTextSize -= Constants.WINDOW_HVGA_FONT_DIFF;
            }
            if (isNexusMode) {
                portTextSize = Constants.NEXUS_MEASURE_TEXT_SIZE_PORT;
            }
        } else if (orientation == 2) {
            // Landscape has no MEASURE_Y_OFFSET step; phones use the landscape text constant plus
            // 1, and HVGA adds 5 px and shrinks the text.
            startYPos = Constants.CHORD_START_Y_LAND + 6;
            portTextSize = isTabletMode ? 9
                    : Constants.MEASURE_NUMBER_TEXT_SIZE_LAND + 1;
            if (displayResolution == Constants.WINDOW_HVGA) {
                startYPos += 5;
                portTextSize -= Constants.WINDOW_HVGA_FONT_DIFF;
            }
            if (isNexusMode) {
                portTextSize = Constants.NEXUS_MEASURE_TEXT_SIZE_LAND;
                // Adds the base value a second time plus 40, so the Nexus landscape baseline is 2
                // * (CHORD_START_Y_LAND + 6) + 40 before the common +10. With a start of 30 that
                // is 36 + 36 + 40 = 112.
                startYPos += Constants.CHORD_START_Y_LAND + 6 + 40;
            }
        } else {
            startYPos = Constants.CHORD_START_Y_PORT + 6;
            startYPos += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET;
            portTextSize = isTabletMode ? 9
                    : Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
            if (displayResolution == Constants.WINDOW_HVGA) {
                startYPos -= isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET;
                // offset should be higher for HVGA screens
                startYPos += 7;
                portTextSize -= Constants.WINDOW_HVGA_FONT_DIFF;
            }
        }
        // Applied in every orientation. In portrait this puts a chord 10 px below a remark drawn
        // with the same arguments.
        startYPos += 10;
        if (displayResolution == Constants.WINDOW_TAB_10) {
            startYPos += 2;
        }
        // The text size is set on the shared Paint on every call, which also replaces whatever
        // size drawRemarks left behind.
        mPaint.setTextSize(portTextSize);
        c.drawText(chord, startXPos, startYPos, mPaint);
    }

	// ---- drawing helpers formerly in BasicRenderer.5.java
	/*
	 * Computes screen positions and draws guitar-tab elements onto an Android Canvas: lyric syllables
	 * and bracketed remarks under a measure, the fretboard background image, six string drawables, and
	 * a pin image. Each lyric method picks a baseline Y and a text size from orientation, the
	 * device-mode flags and a screen-resolution constant, then shifts it for the musical score and for
	 * more than six strings. All lyric methods share the single lyrics Paint from basicDrawables: they
	 * set its size and a dark gray color, draw, then restore only the color, so the size change
	 * persists. Remarks are passed to drawRemarks unless marker is true.
	 */
    /**
	 * Draws the lyrics below the measure in the current seek bar location.
	 */

	
	public void drawLyrics( Canvas canvas, int startX, String glyphs, int orientation, final int numStrings, boolean marker, final int screenResolution, boolean isMusicalScoreOn) {

		
		// Every orientation branch below reassigns startY, so this value only seeds it.
		int startY = 0;
        if (isTabletMode) {
            startY = Constants.TABLET_LYRICS_START_Y_PORT;
        }else {
            startY = Constants.LYRICS_START_Y_PORT;
        }

		
		// Text starts 10 px right of the measure start passed in.
		startX = startX +10;
		
		Paint mPaint = basicDrawables.getLyricsPaint();
		int textSize = 0;
	    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isTabletMode) {
                startY = Constants.TABLET_LYRICS_START_Y_PORT;
            }else{
                startY =  Constants.LYRICS_START_Y_PORT +5 ;
            }
            // Non-tablet portrait pushes the baseline below the measure, past MEASURE_Y_OFFSET
            // plus 10.
            startY += (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET+10);
            if (isTabletMode) {
                textSize = 11;
            } else {
                textSize = Constants.LYRICS_TEXT_SIZE_PORT;
            }
	    	// HVGA portait
	    	if (screenResolution == Constants.WINDOW_HVGA){
		    	// Undoes the MEASURE_Y_OFFSET and the extra 10 added above, plus 8 more, so
		    	// non-tablet HVGA portrait nets LYRICS_START_Y_PORT + 5 + 10 - 10 - 8 =
		    	// LYRICS_START_Y_PORT - 3, before the HVGA constants below are subtracted.
		    	startY = startY -  (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET)  - 10 - 8;
		    	startY = startY - Constants.WINDOW_HVGA_Y_OFFSET;
		    	startY = startY - (Constants.WINDOW_HVGA_ELEMENT_DIFF * 2);
		    	startY = startY - Constants.WINDOW_HVGA_FONT_DIFF;

		    	// font size
		    	textSize = textSize - Constants.WINDOW_HVGA_FONT_DIFF;
		    }

            // This mode sets Y and size absolutely, discarding every portrait and HVGA adjustment
            // above; in landscape it adds to Y instead.
            if (isNexusMode) {
                startY = Constants.NEXUS_TABLATURE_LYRICS_PORT;
                textSize = Constants.NEXUS_LYRICS_TEXT_PORT;
            }

	    }else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isTabletMode) {
                startY = Constants.TABLET_LYRICS_START_Y_LAND;
            }else{
                startY =  Constants.LYRICS_START_Y_LAND + 5;
            }

            if (isTabletMode) {
                textSize = 11;
            } else if (isTabletMode){
                textSize = 11;
            } else {
                textSize = Constants.LYRICS_TEXT_SIZE_LAND;;
            }
	    	// HVGA landscape
	    	if (screenResolution == Constants.WINDOW_HVGA){
		    	startY -=25 ;
		    	startY = startY - Constants.WINDOW_HVGA_Y_OFFSET;
		    	startY = startY - (Constants.WINDOW_HVGA_ELEMENT_DIFF * 2);
		    	startY = startY - Constants.WINDOW_HVGA_FONT_DIFF;
		    	// font size
		    	textSize = textSize - Constants.WINDOW_HVGA_FONT_DIFF;
		    }

            if (isNexusMode) {
                startY += Constants.NEXUS_TABLATURE_LYRICS_LAND;
                textSize = Constants.NEXUS_LYRICS_TEXT_LAND;
            }

	    }else {
            if (isTabletMode) {
                startY = Constants.TABLET_LYRICS_START_Y_PORT;
            }else{
                startY =  Constants.LYRICS_START_Y_PORT +5 ;
            }
            startY += (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET+10);
            if (isTabletMode) {
                textSize = 11;
            } else {
                textSize = Constants.LYRICS_TEXT_SIZE_PORT;
            }
	    	//HVGA and portrait
	    	if (screenResolution == Constants.WINDOW_HVGA){
		    	startY = startY -  (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET) - 10 - 8;
		    	startY = startY - Constants.WINDOW_HVGA_Y_OFFSET;
		    	startY = startY - (Constants.WINDOW_HVGA_ELEMENT_DIFF * 2);
		    	startY = startY - Constants.WINDOW_HVGA_FONT_DIFF;

		    	// font size
		    	textSize = textSize - Constants.WINDOW_HVGA_FONT_DIFF;
		    }
	    }
	    // Applied to the shared Paint and not restored, so later callers see this size.
	    mPaint.setTextSize(textSize);
	    // Runs after the orientation branches, so it also shifts the mode-specific positions: 16
	    // px up when the score is shown, 15 px down for more than six strings.
	    if (isMusicalScoreOn)
	    	startY -= 16;

	    if (numStrings > 6)
	    	startY += 15;
	    
		// Lazily matches the first bracketed run; for "[Chorus]la la" the remark becomes "Chorus:
		// " and the drawn text "la la". replaceAll strips every bracketed run, but only the first
		// becomes a remark.
		Pattern MY_PATTERN = Pattern.compile("\\[(.*?)\\]");
		Matcher m = MY_PATTERN.matcher(glyphs);
		if (m.find()) {
			String remark = m.group();
			// remove [ ]
			remark = remark.replace("[", "");
			remark = remark.replace("]", ": ");
			
			// remove markers from lyric
			glyphs = m.replaceAll("");
			if (!marker) {
				drawRemarks(canvas, startX, remark, orientation, screenResolution);
			}
		}
		
		
		// change color
		int dColor = mPaint.getColor();
		// Color is saved first and restored after drawing, because the Paint is shared with other
		// drawing code.
		mPaint.setColor(Color.DKGRAY);
		
		canvas.drawText(glyphs, startX, startY, mPaint);

		// reset the color
		mPaint.setColor(dColor);
		

	}
	
	/**
	 * Lays out a measure's syllables on two baselines: startY, and startY2 one text height plus 2
	 * px lower, for syllables flagged as second-line.
	 */
	public void drawLyrics2( Canvas canvas, int startX, int orientation, ArrayList<GpMTBLyricVo> lyrics, float beatLengthX, final int numStrings, boolean marker, final int screenResolution, float measureWidthMultiplier, boolean isMusicalScoreOn) {


        int startY = 0;
        if (isTabletMode) {
            startY = Constants.TABLET_LYRICS_START_Y_PORT;
        }else {
            startY = Constants.LYRICS_START_Y_PORT;
        }

		int textSize = 0;
		int startX2 = startX + Constants.MEASURE_BEAT_START_X_COORD / 1;
		Paint mPaint = basicDrawables.getLyricsPaint();
		
		// change color
		int dColor = mPaint.getColor();
		mPaint.setColor(Color.DKGRAY);
		int startY2 = 0;
	    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isTabletMode) {
                startY = Constants.TABLET_LYRICS_START_Y_PORT;
            }else{
                startY = Constants.LYRICS_START_Y_PORT +5 ;
            }
            startY += (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET+5);

	    	// HVGA portait
	    	if (screenResolution == Constants.WINDOW_HVGA){
		    	startY = startY - (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET)  - 10 - 10;
		    	startY = startY - Constants.WINDOW_HVGA_Y_OFFSET;
		    	startY = startY - Constants.WINDOW_HVGA_ELEMENT_DIFF;
		    	// font size
		    	textSize = textSize - Constants.WINDOW_HVGA_FONT_DIFF;
	    	}
            // In portrait the second baseline is derived after the HVGA shift, so both lines move
            // together.
            startY2 = startY + (isTabletMode ? 11 : Constants.LYRICS_TEXT_SIZE_PORT) + 2;
            if (isTabletMode) {
                textSize = 11;
            } else {
                textSize = Constants.LYRICS_TEXT_SIZE_PORT;
            }

	    }else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (isTabletMode) {
                startY = Constants.TABLET_LYRICS_START_Y_LAND;
            }else{
                startY =  Constants.LYRICS_START_Y_LAND + 5;
            }

            // In landscape startY2 is taken before the HVGA shift below, so on HVGA only the first
            // baseline moves up.
            startY2 = startY + (isTabletMode ? 11 : Constants.LYRICS_TEXT_SIZE_LAND) + 2;
            if (isTabletMode) {
                textSize = 11;
            } else {
                textSize = Constants.LYRICS_TEXT_SIZE_LAND;
            }

	    	// HVGA landscape
	    	if (screenResolution == Constants.WINDOW_HVGA){
		    	startY = startY - Constants.WINDOW_HVGA_Y_OFFSET;
		    	startY = startY - Constants.WINDOW_HVGA_ELEMENT_DIFF;
		    	// font size
		    	textSize = textSize - Constants.WINDOW_HVGA_FONT_DIFF;
		    }

	    }else {
            if (isTabletMode) {
                startY = Constants.TABLET_LYRICS_START_Y_PORT;
            }else{
                startY =  Constants.LYRICS_START_Y_PORT + 5;
            }
            startY += (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET+5);
            if (screenResolution == Constants.WINDOW_HVGA){
                startY = startY -  (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET)  - 10 - 10;
                startY = startY - Constants.WINDOW_HVGA_Y_OFFSET;
                startY = startY - Constants.WINDOW_HVGA_ELEMENT_DIFF;
                // font size
                textSize = textSize - Constants.WINDOW_HVGA_FONT_DIFF;
            }
            startY2 = startY + (isTabletMode ? 11 : Constants.LYRICS_TEXT_SIZE_PORT) + 2;
            if (isTabletMode) {
                textSize = 11;
            } else {
                textSize = Constants.LYRICS_TEXT_SIZE_PORT;
            }
	    }
	    // The HVGA font reduction above is overwritten by the fixed size assignment that follows
	    // it in every branch, so the size set here is the plain orientation size.
	    mPaint.setTextSize(textSize);
	    
	    // Both baselines shift together, keeping the second line one text height below the first.
	    if (numStrings > 6) {
	    	startY += 15;
	    	startY2 += 15;
	    }
	    
	    if (isMusicalScoreOn) {
	    	startY -= 16;
	    	startY2 -= 16;
	    }
		
	    float sScoreWidth = 0.0f;
	    float lastWidth = 0.0f;

	    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	// Portrait starts syllables 2 px further right.
	    	startX2 += 2;
	    }
	    
	    // sScoreWidth holds the previous syllable's drawn X and lastWidth its length, so their sum
	    // is where the previous text ends.
	    for (int a=0; a<lyrics.size(); a++) {
            // shift right when the previous syllable would overlap this one
            if (sScoreWidth + lastWidth  >= Math.round(startX2 + (lyrics.get(a).getStartXoffset() ) )) {

                // Example: previous syllable at 100 with length 30 ends at 130; if this one would
                // land at 120, startX2 moves right by 30 so it lands at 150 instead.
                startX2 = (int)(startX2 + lastWidth);
	    	}

			lastWidth = lyrics.get(a).getLyricLength();
			sScoreWidth = Math.round(startX2 + lyrics.get(a).getStartXoffset());

			if (lyrics.get(a).isHasSecondLine())
				canvas.drawText(lyrics.get(a).getSyllable(), sScoreWidth, startY2, mPaint);
			else
				canvas.drawText(lyrics.get(a).getSyllable(), sScoreWidth, startY, mPaint);
		    
			if (lyrics.get(a).getRemarks().length() > 0 && !marker) {
				drawRemarks(canvas, Math.round(sScoreWidth), lyrics.get(a).getRemarks(), orientation, screenResolution);
			}

			// Advances the cursor by the offset scaled by the whole-beat size and width
			// multiplier, plus a 5 px gap; e.g. tablet, offset 260, multiplier 1 gives 260 / 130 =
			// 2, so startX2 grows by 7.
			startX2 = (int)(startX2 + lyrics.get(a).getStartXoffset() / ((isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * measureWidthMultiplier));
			startX2 += 5;
	    }
				// reset the color
		mPaint.setColor(dColor);
	}

	/**
	 * Tablet-style layout: fixed tablet Y, size 11 in every orientation, and overlapping syllables
	 * dropped 10 px onto a second line.
	 */
	public void drawLyrics3( Canvas canvas, int startXM, int orientation, ArrayList<GpMTBLyricVo> lyrics, float beatLengthX, final int numStrings, boolean marker, final int screenResolution, float measureWidthMultiplier, boolean isMusicalScoreOn) {

		int textSize = 0;
		int startY = Constants.TABLET_LYRICS_START_Y_PORT;
		// Measure start is moved left by the beat length and forced non-negative.
		startXM = Math.abs((int)(startXM - beatLengthX));


		Paint mPaint = basicDrawables.getLyricsPaint();
		
		// change color
		int dColor = mPaint.getColor();
		mPaint.setColor(Color.DKGRAY);

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            textSize = 11;
        }else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            textSize = 11;
        }else {
            textSize = 11;
        }

	    mPaint.setTextSize(textSize);

        if (isMusicalScoreOn)
	    	startY -= 16;

        // sScoreWidth tracks the estimated right edge of the last syllable; starting at startXM
        // means the first syllable never counts as overlapping unless it lands left of the measure
        // start.
        float sScoreWidth = startXM;
        float startX = 0;
        boolean secondLine = false;
        int l =0;
	    for (int a=0; a<lyrics.size(); a++) {

            startX = lyrics.get(a).getStartXoffset();
            if (startX != 0) {
                // Half the syllable's offset plus the measure start plus l, which grows by 8 per
                // syllable so later syllables spread further apart; a zero offset gives startXM +
                // l.
                startX = (startX / 2) + startXM + l;
            } else {
                startX = startXM + l;
            }
            l+=8;

            startX = Math.round(startX);

            // an overlapping syllable goes to the second line
            if (sScoreWidth > startX && !secondLine){
                secondLine = true;
                sScoreWidth = startX;
                // The end is estimated as 11 px per character, matching the text size, plus the
                // current l.
                sScoreWidth += (lyrics.get(a).getSyllable().length() * 11) + l;
                canvas.drawText(lyrics.get(a).getSyllable(), startX, startY+10, mPaint);
            } else {
                secondLine = false;
                // On the first line the measure start is added a second time and the text is
                // nudged 1 px left.
                startX = startX + startXM;
                startX = startX - 1;
                sScoreWidth = startX;
                sScoreWidth += (lyrics.get(a).getSyllable().length() * 11) + l;
                canvas.drawText(lyrics.get(a).getSyllable(), startX, startY, mPaint);
            }
		    
			if (lyrics.get(a).getRemarks().length() > 0 && !marker) {
				drawRemarks(canvas, Math.round(startX), lyrics.get(a).getRemarks(), orientation, screenResolution);
			}
	    }
				// reset the color
		mPaint.setColor(dColor);
	}

    /**
     * Same layout as drawLyrics3, except the beat-length shift applies only outside tablet mode
     * and first-line syllables are not shifted by startXM a second time, so the first syllable in
     * the example above lands at 49 rather than 89.
     */
    public void drawLyrics3Original( Canvas canvas, int startXM, int orientation, ArrayList<GpMTBLyricVo> lyrics, float beatLengthX, final int numStrings, boolean marker, final int screenResolution, float measureWidthMultiplier, boolean isMusicalScoreOn) {

        int textSize = 0;
        int startY = Constants.TABLET_LYRICS_START_Y_PORT;
        if (!isTabletMode) {
            startXM = (int) (startXM - beatLengthX);
        }

        startXM = Math.abs(startXM);


        Paint mPaint = basicDrawables.getLyricsPaint();

        // change color
        int dColor = mPaint.getColor();
        mPaint.setColor(Color.DKGRAY);

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            textSize = 11;
        }else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            textSize = 11;
        }else {
            textSize = 11;
        }

        mPaint.setTextSize(textSize);

        if (isMusicalScoreOn)
            startY -= 16;

        float sScoreWidth = startXM;
        float startX = 0;
        boolean secondLine = false;
        int l =0;
        for (int a=0; a<lyrics.size(); a++) {

            startX = lyrics.get(a).getStartXoffset();
            if (startX != 0) {
                startX = (startX / 2) + startXM + l;
            } else {
                startX = startXM + l;
            }
            l+=8;

            startX = Math.round(startX);

            // an overlapping syllable goes to the second line
            if (sScoreWidth > startX && !secondLine){
                secondLine = true;
                sScoreWidth = startX;
                sScoreWidth += (lyrics.get(a).getSyllable().length() * 11) + l;
                canvas.drawText(lyrics.get(a).getSyllable(), startX, startY+10, mPaint);
            } else {
                secondLine = false;
                startX = startX - 1;
                sScoreWidth = startX;
                sScoreWidth += (lyrics.get(a).getSyllable().length() * 11) + l;
                canvas.drawText(lyrics.get(a).getSyllable(), startX, startY, mPaint);
            }


            if (lyrics.get(a).getRemarks().length() > 0 && !marker) {
                drawRemarks(canvas, Math.round(startX), lyrics.get(a).getRemarks(), orientation, screenResolution);
            }
        }
        // reset the color
        mPaint.setColor(dColor);
    }

	/**
	 * Draws the fretboard image for the current configuration's orientation at its intrinsic size,
	 * with its top-left at the canvas origin.
	 */
	public void drawFretboard( Context ctx, Canvas canvas) {
        Drawable f =  ctx.getResources().getDrawable(R.drawable.fretboard_1_portrait);
        if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            f = ctx.getResources().getDrawable(R.drawable.fretboard_1_landscape);
        }else{
            f = ctx.getResources().getDrawable(R.drawable.fretboard_1_portrait);
        }

        int startYPos = 0;
        f.setBounds(0, startYPos, f.getIntrinsicWidth(), startYPos+f.getIntrinsicHeight());
        f.draw(canvas);
    }

	/**
	 * Stacks six string drawables vertically: string i is placed at startYpos + i * yFracPos, and
	 * all six are sized to d1's minimum width and height. Example: non-HVGA portrait gives tops
	 * 13, 33, 53, 73, 93 and 113; HVGA portrait gives 7, 17, 27, 37, 47 and 57.
	 */
	public int[] drawFretStrings(FretboardView.FretStringsDrawable fretStringsDrawable, Canvas canvas, int[] stringY, int orientation, final int screenResolution, int startX) {
		int startXpos = startX;
		
		Drawable d1 = fretStringsDrawable.getD1();
		Drawable d2 = fretStringsDrawable.getD2();
		Drawable d3 = fretStringsDrawable.getD3();
		Drawable d4 = fretStringsDrawable.getD4();
		Drawable d5 = fretStringsDrawable.getD5();
		Drawable d6 = fretStringsDrawable.getD6();
		

		int stringWidth = d1.getMinimumWidth();
		int stringHeight = d1.getMinimumHeight();
		
		
		int startYpos = 0;
		int yFracPos = 0;
		
		
		// WINDOW_TAB_10 uses one layout for both orientations; all other resolutions choose by
		// orientation, with HVGA tightening both start and spacing.
		if (screenResolution == Constants.WINDOW_TAB_10){
			startYpos = 17;
			yFracPos = 24;
		} 
		else {			
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				startYpos = 10;
				yFracPos = 16;			
				if (screenResolution == Constants.WINDOW_HVGA) {
					startYpos = startYpos - 3;
					yFracPos = yFracPos - 6;
				}
			} else {
				startYpos = 13;
				yFracPos = 20;
		    	if (screenResolution == Constants.WINDOW_HVGA) {
					startYpos = startYpos - 6;
					yFracPos = yFracPos - 10;
				}
			}
		}


		
		// Widens only the spacing, so lower strings move further than the top one.
		if (screenResolution == Constants.WINDOW_TAB && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			yFracPos += landYCoord;
		}

        // Moves the first string down by a fixed constant without changing the spacing.
        if (isKindleFire) {
			startYpos += FRET_ADD_Y_POS_KINDLE_FIRE;
		}

        // This resolution sets both values absolutely, so it overrides every earlier adjustment,
        // including the two additions above.
        if (screenResolution == Constants.WINDOW_NEXUS) { // Nexus mode
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                startYpos = 16;
                yFracPos = 21;
            }else {
                startYpos = 20;
                yFracPos = 26;
            }
        }
		
		d1.setBounds(startXpos, startYpos + (yFracPos*0), startXpos + stringWidth, startYpos + (yFracPos*0) + stringHeight);
		d2.setBounds(startXpos, startYpos + (yFracPos*1), startXpos + stringWidth, startYpos + (yFracPos*1) + stringHeight);
		d3.setBounds(startXpos, startYpos + (yFracPos*2), startXpos + stringWidth, startYpos + (yFracPos*2) + stringHeight);
		d4.setBounds(startXpos, startYpos + (yFracPos*3), startXpos + stringWidth, startYpos + (yFracPos*3) + stringHeight);
		d5.setBounds(startXpos, startYpos + (yFracPos*4), startXpos + stringWidth, startYpos + (yFracPos*4) + stringHeight);
		d6.setBounds(startXpos, startYpos + (yFracPos*5), startXpos + stringWidth, startYpos + (yFracPos*5) + stringHeight);
		
		
		d1.draw(canvas);
		d2.draw(canvas);
		d3.draw(canvas);
		d4.draw(canvas);
		d5.draw(canvas);
		d6.draw(canvas);
		
		// The array passed in is returned as received; the positions computed here are not written
		// into it.
		return stringY;
	}
	
	
	/**
	 * Draws the red pin.
	 */
	public void drawPin(Context ctx, Canvas canvas, int startX, int startY, int capo) {
		// The pin is drawn 15 px below the requested Y, at its intrinsic size, with its left edge
		// at startX.
		startY += 15;
		int numerXpos = startX;
		int numerYpos = startY;
		
		// number - red pin
		Drawable d1 = ctx.getResources().getDrawable(R.drawable.red);
		d1.setBounds(numerXpos, numerYpos, numerXpos + d1.getIntrinsicWidth(), numerYpos + d1.getIntrinsicHeight());
		d1.draw(canvas);

	}

	// ---- drawing helpers formerly in BasicRenderer.6.java
	/*
	 * Draws the overlay elements of a guitar tab view onto an Android Canvas: fret pins, a hollow pin,
	 * the capo, the end-of-tab bar and the chord pin. Each method picks fixed coordinate tables from
	 * Constants, based on the screen-resolution code and the orientation, then sets a Drawable's
	 * bounds or draws a rectangle. Left-handed layouts use either mirrored arithmetic or separate "_2"
	 * tables. The methods share only the instance flags and basicDrawables; none depends on another
	 * having been called first.
	 */
	
	/**
	 * Draws fret's pins using the touched frets by the user
	 * @param canvas to draw
	 * @param startX start x position
	 * @param startY start y position
	 * @param stringNumber touched string of each pin
	 * @param fretNumbers touched fret of each pin
	 */
	public void drawPins ( Canvas canvas, int startX, int startY, ArrayList<Integer> stringNumber, ArrayList<Integer> fretNumbers, boolean hollowed, Drawable pin, int capo, boolean isLeftHanded, int screenResolution,int orientation) {
		// XCOORDS maps a fret index to an x offset and YCOORDS maps a string index to a y offset;
		// both are added to startX and startY.
		int [] XCOORDS;
		int [] YCOORDS;
		
		try {
			int numerXpos = startX;
			int numerYpos = startY;			
			
			// The pin's intrinsic size is used as-is, apart from the landscape shrink below; the
			// same Drawable is re-bounded and drawn once per pin.
			int pinWidth = pin.getIntrinsicWidth();
			int pinHeight = pin.getIntrinsicHeight();
			
			// get coords
			if (screenResolution==Constants.WINDOW_TAB_10) {
				// The row table depends only on resolution and orientation, so it is chosen once
				// before the loop; TAB_10 uses its portrait table in both orientations.
				YCOORDS=Constants.FRET_Y_PORT_TAB_10;
			} else if(screenResolution==Constants.WINDOW_HVGA) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					YCOORDS=Constants.FRET_Y_LAND_HVGA;
				} else {
					YCOORDS=Constants.FRET_Y_PORT_HVGA;
				}
			} else if(screenResolution==Constants.WINDOW_TAB) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					YCOORDS=Constants.FRET_Y_LAND_TAB7;
				} else {
					YCOORDS=Constants.FRET_Y_PORT_TAB7;
				}
			} else if(screenResolution==Constants.WINDOW_NEXUS) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					YCOORDS=Constants.FRET_Y_LAND_NEXUS;
				} else {
					YCOORDS=Constants.FRET_Y_PORT_NEXUS;
				}
			} else {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					YCOORDS=Constants.FRET_Y_LAND;
				} else {
						YCOORDS=Constants.FRET_Y_PORT;
				}				
			} 
			
			// Kindle Fire offset
			if (isKindleFire) {
				numerYpos+=FRET_ADD_Y_POS_KINDLE_FIRE;
			}
			
			// Smaller pins in landscape when not running the HVGA or the tablet version
			if (orientation == Configuration.ORIENTATION_LANDSCAPE && screenResolution != Constants.WINDOW_HVGA && !DeviceUtil.isDeviceForTabletVersion(screenResolution)) {
				// TAB_DIFF is subtracted from both dimensions, so the pin stays anchored at its
				// top-left or top-right corner and shrinks toward the opposite side.
				pinWidth = pinWidth - Constants.TAB_DIFF;
				pinHeight = pinHeight - Constants.TAB_DIFF;
			}
		
			// Both lists are read in parallel by index; if their sizes differ, no pin is drawn at
			// all.
			if (fretNumbers.size() == stringNumber.size()) {
				// Several pins per chord
				for (int i=0;i<stringNumber.size(); i++) {					
					// The column table is re-selected on every iteration, but it depends only on
					// the method arguments, so it is the same for every pin in one call.
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (isLeftHanded) {
							if (screenResolution==Constants.WINDOW_TAB_10) {
								XCOORDS=Constants.FRET_X_LAND_TAB_10;
							} else if (screenResolution==Constants.WINDOW_HVGA) {
								XCOORDS=Constants.FRET_X_LAND_2_HVGA;
							} else if (screenResolution==Constants.WINDOW_TAB) {
								XCOORDS=Constants.FRET_X_LAND_TAB7;
							} else if (screenResolution==Constants.WINDOW_NEXUS) {
								XCOORDS=Constants.FRET_X_LAND_NEXUS_2;
							} else {
								XCOORDS=Constants.FRET_X_LAND_2;
							}
						} else {
							if (screenResolution==Constants.WINDOW_TAB_10) {
								XCOORDS=Constants.FRET_X_LAND_TAB_10;
							} else if (screenResolution==Constants.WINDOW_HVGA) {
								XCOORDS=Constants.FRET_X_LAND_HVGA;
							} else if (screenResolution==Constants.WINDOW_TAB) {
								XCOORDS=Constants.FRET_X_LAND_TAB7;
							} else if (screenResolution==Constants.WINDOW_NEXUS) {
								XCOORDS=Constants.FRET_X_LAND_NEXUS;
							} else {
								XCOORDS=Constants.FRET_X_LAND;
							}
						}
						
						if (capo>0) {
							// The capo shifts the fret index; for example, fret 2 with capo 3
							// reads XCOORDS[5].
							if (fretNumbers.get(i)+capo<XCOORDS.length && stringNumber.get(i)<YCOORDS.length) {
								int x=0;
								int y=0;
								x=numerXpos+XCOORDS[fretNumbers.get(i)+capo];
								y=numerYpos+YCOORDS[stringNumber.get(i)];
								// For left-handed play, TAB_10 and TAB mirror x arithmetically,
								// while the other resolutions already got mirrored "_2" or NEXUS_2
								// tables above.
								if (isLeftHanded) {
									if (screenResolution==Constants.WINDOW_TAB_10) {
										// Example: a computed x of 300 becomes 1280 - 300 = 980.
										x=1280-x;
									}
									if (screenResolution==Constants.WINDOW_TAB) {
										x=1024-x;
									}
									// For left-handed play, x is used as the pin's right edge, so
									// the pin extends leftwards and stays visually mirrored.
									pin.setBounds(Math.round(x-pinWidth), Math.round(y), Math.round(x),Math.round(y+pinHeight));
								} else {
									pin.setBounds(Math.round(x), Math.round(y), Math.round(x+pinWidth),Math.round(y+pinHeight));
								}							
							}
						} else {					
							if (fretNumbers.get(i)<XCOORDS.length && stringNumber.get(i)<YCOORDS.length) {
								// Get position of the touched fret
								int x=0;
								int y=0;
								x=numerXpos+XCOORDS[fretNumbers.get(i)];
								y=numerYpos+YCOORDS[stringNumber.get(i)];
								if (isLeftHanded) {
									
									if (screenResolution==Constants.WINDOW_TAB_10) {
										x=1280-x;
									}
									
									if (screenResolution==Constants.WINDOW_TAB) {
										x=1024-x;
									}
									pin.setBounds(Math.round(x-pinWidth), Math.round(y), Math.round(x),Math.round(y+pinHeight));
									
								} else {
									pin.setBounds(Math.round(x), Math.round(y), Math.round(x+pinWidth),Math.round(y+pinHeight));
								}				
							}
						}
					} else {
						if (isLeftHanded) {
							if (screenResolution==Constants.WINDOW_TAB_10) {
								XCOORDS=Constants.FRET_X_PORT_TAB_10;
							} else if (screenResolution==Constants.WINDOW_HVGA) {
								XCOORDS=Constants.FRET_X_PORT_2_HVGA;
							} else if (screenResolution==Constants.WINDOW_TAB) {
								XCOORDS=Constants.FRET_X_PORT_TAB7;
							} else if (screenResolution==Constants.WINDOW_NEXUS) {
								XCOORDS=Constants.FRET_X_PORT_NEXUS_2;
							} else {
								XCOORDS=Constants.FRET_X_PORT_2;
							}
							
						} else {
							if (screenResolution==Constants.WINDOW_TAB_10) {
								XCOORDS=Constants.FRET_X_PORT_TAB_10;
							} else if (screenResolution==Constants.WINDOW_HVGA) {
								XCOORDS=Constants.FRET_X_PORT_HVGA;
							} else if (screenResolution==Constants.WINDOW_TAB) {
								XCOORDS=Constants.FRET_X_PORT_TAB7;
							} else if (screenResolution==Constants.WINDOW_NEXUS) {
								XCOORDS=Constants.FRET_X_PORT_NEXUS;
							} else {
								XCOORDS=Constants.FRET_X_PORT;
							}							
						}
						
						
						if (capo>0) {
							if (fretNumbers.get(i)+capo<XCOORDS.length && stringNumber.get(i)<YCOORDS.length) {
								// Get position of the touched fret shifted by the capo
								int x=0;
								int y=0;
								x=numerXpos+XCOORDS[fretNumbers.get(i)+capo];
								y=numerYpos+YCOORDS[stringNumber.get(i)];
								if (isLeftHanded) {
									if (screenResolution==Constants.WINDOW_TAB_10) {
										// Portrait mirrors against 800 (TAB_10) or 600 (TAB)
										// instead of the landscape widths; for example, x = 250 on
										// TAB becomes 350.
										x=800-x;
									}
									
									if (screenResolution==Constants.WINDOW_TAB) {
										x=600-x;
									}
									pin.setBounds(Math.round(x-pinWidth), Math.round(y), Math.round(x),Math.round(y+pinHeight));
								} else {
									pin.setBounds(Math.round(x), Math.round(y), Math.round(x+pinWidth),Math.round(y+pinHeight));
								}							
							}
						} else {					
							if (fretNumbers.get(i)<XCOORDS.length && stringNumber.get(i)<YCOORDS.length) {
								// Get position of the touched fret
								int x=0;
								int y=0;
								x=numerXpos+XCOORDS[fretNumbers.get(i)];
								y=numerYpos+YCOORDS[stringNumber.get(i)];
								if (isLeftHanded) {
									if (screenResolution==Constants.WINDOW_TAB_10) {
										x=800-x;
									}
									
									if (screenResolution==Constants.WINDOW_TAB) {
										x=600-x;
									}
									
									pin.setBounds(Math.round(x-pinWidth), Math.round(y), Math.round(x),Math.round(y+pinHeight));
								} else {
									pin.setBounds(Math.round(x), Math.round(y), Math.round(x+pinWidth),Math.round(y+pinHeight));
								}				
							}
						}
					}
							
					
					// Drawn with whatever bounds were last set on the Drawable.
					pin.draw(canvas);
				}
			}
			
		} catch (ArrayIndexOutOfBoundsException aiobe) {
			aiobe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Draws the hollow pin
	 * @param ctx 
	 * @param canvas to draw
	 * @param startX start x position
	 * @param startY start y position
	 */
	public void drawHollowPin( Context ctx, Canvas canvas, int startX, int startY, int capo) {
		// The position comes from startX plus 10 and a fixed y of 15; startY and capo do not
		// affect it.
		int numerXpos = startX+10;
		int numerYpos = 15;

		Drawable hollowPinDrawable=ctx.getResources().getDrawable(R.drawable.red_h);
		// Sized by the Drawable's minimum width and height rather than its intrinsic size.
		hollowPinDrawable.setBounds(numerXpos, numerYpos, numerXpos+hollowPinDrawable.getMinimumWidth(), numerYpos+hollowPinDrawable.getMinimumHeight());
	
		hollowPinDrawable.draw(canvas);
	}
	
	/**
	 * Draws the capo on the top of the guitar
	 * @param ctx
	 * @param canvas
	 * @param startX
	 * @param startY
	 */
	public void drawCapo(Context ctx, Canvas canvas, int startX, int startY, int capo, boolean isLeftHanded, boolean renderPin, int fretboardStyle, int screenResolution) {
		// When renderPin is true, the method draws nothing.
		if (!renderPin) {
			// After the decrement, the tables are read at capo+1, which is the original capo
			// value; for example, capo 3 becomes 2 and then reads index 3.
			capo=capo-1;	// capo fret starts on the first fret
			int numerXpos = startX;
			int numerYpos = startY;
			
			Drawable capoDrawable=null;
			
			int orientation = ctx.getResources().getConfiguration().orientation;
			if (screenResolution==Constants.WINDOW_TAB_10 || isKindleFire) {
				// Style 3 selects the silver capo; every other style gets the black one.
				if (fretboardStyle == 3) {
					capoDrawable=ctx.getResources().getDrawable(R.drawable.tab_fretboard_capo_silver);
				} else {
					capoDrawable=ctx.getResources().getDrawable(R.drawable.tab_fretboard_capo_black);
				}
				Drawable fb = null;
				int newWidth, newHeight=0;
				int x=0;
				int y=0;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					fb=ctx.getResources().getDrawable(R.drawable.tab_fretboard_1_landscape);
					newHeight=fb.getIntrinsicHeight();
					// Scales the capo to the fretboard image's height while keeping its aspect
					// ratio; for example, a fretboard 400 tall and a 50x200 capo give newWidth
					// 100, with integer division truncating.
					newWidth = (newHeight*capoDrawable.getIntrinsicWidth())/capoDrawable.getIntrinsicHeight();
					if (isLeftHanded) {
						// For left-handed play, the capo's right edge sits at 1280 minus the fret
						// offset, so startX is not used on this side.
						x=1280-Constants.FRET_X_LAND_TAB_10[capo+1]-newWidth;
					} else {
						x=numerXpos+Constants.FRET_X_LAND_TAB_10[capo+1];
					}
					y=numerYpos;
					
				} else {
					fb=ctx.getResources().getDrawable(R.drawable.tab_fretboard_1_portrait);
					newHeight=fb.getIntrinsicHeight();
					newWidth = (newHeight*capoDrawable.getIntrinsicWidth())/capoDrawable.getIntrinsicHeight();
					if (isLeftHanded) {
						x=800-Constants.FRET_X_PORT_TAB_10[capo+1]-newWidth;
					} else {	
						x=numerXpos+Constants.FRET_X_PORT_TAB_10 [capo+1];
					}
					y=numerYpos;
				}
				// Only this branch sizes the capo to the scaled newWidth and newHeight.
				capoDrawable.setBounds(x, y, x+newWidth, y+newHeight);
			} else if(screenResolution==Constants.WINDOW_TAB) {
					if (fretboardStyle == 3) {
						capoDrawable=ctx.getResources().getDrawable(R.drawable.fretboard_capo_silver);
					} else {
						capoDrawable=ctx.getResources().getDrawable(R.drawable.fretboard_capo_black);
					}
					Drawable fb = null;
					int newWidth=0;
					int newHeight=0;
					int x=0;
					int y=0;
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						fb=ctx.getResources().getDrawable(R.drawable.fretboard_1_landscape);
						newHeight=fb.getIntrinsicHeight();
						newWidth = (newHeight*capoDrawable.getIntrinsicWidth())/capoDrawable.getIntrinsicHeight();
						if (isLeftHanded) {
							x=1024-Constants.FRET_X_LAND_TAB7[capo+1]-newWidth;
						} else {
							x=numerXpos+Constants.FRET_X_LAND_TAB7[capo+1]-2;
						}
						y=numerYpos;
						// Bounds use the capo's intrinsic size, with the landscape height extended
						// by startY - 15; for example, startY 40 adds 25 pixels.
						capoDrawable.setBounds(Math.round(x), Math.round(y), Math.round(x+capoDrawable.getIntrinsicWidth()), Math.round(y+capoDrawable.getIntrinsicHeight()+numerYpos-15));
						
					} else {
						fb=ctx.getResources().getDrawable(R.drawable.fretboard_1_portrait);
						newHeight=fb.getIntrinsicHeight();
						newWidth = (newHeight*capoDrawable.getIntrinsicWidth())/capoDrawable.getIntrinsicHeight();
						if (isLeftHanded) {
							x=600-Constants.FRET_X_PORT_TAB7[capo+1]-newWidth;
						} else {
							x=numerXpos+Constants.FRET_X_PORT_TAB7[capo+1]-5;
						}
						y=numerYpos;
						capoDrawable.setBounds(Math.round(x), Math.round(y), Math.round(x+capoDrawable.getIntrinsicWidth()), Math.round(y+capoDrawable.getIntrinsicHeight()));
					}					
			} else {
				if (fretboardStyle == 3) {
					capoDrawable=ctx.getResources().getDrawable(R.drawable.fretboard_capo_silver);
				} else {
					capoDrawable=ctx.getResources().getDrawable(R.drawable.fretboard_capo_black);
				}
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					int x=0;
					int y=0;
					if (isLeftHanded) {
						// The small-screen branch mirrors only by switching to the "_2" tables; it
						// has no width subtraction, so startX still applies.
						x=numerXpos+Constants.FRET_X_LAND_2[capo+1]-2;
						y=numerYpos;
					} else {
						x=numerXpos+Constants.FRET_X_LAND[capo+1]-2;
						y=numerYpos;
					}
					capoDrawable.setBounds(Math.round(x), Math.round(y), Math.round(x+capoDrawable.getIntrinsicWidth()), Math.round(y+capoDrawable.getIntrinsicHeight()+numerYpos-15));
					
				} else {
					
					int x=0;
					int y=0;
					if (isLeftHanded) {
						x=numerXpos+Constants.FRET_X_PORT_2[capo+1]-5;
						y=numerYpos;
					} else {
						x=numerXpos+Constants.FRET_X_PORT[capo+1]-5;
						y=numerYpos;
					}
					capoDrawable.setBounds(Math.round(x), Math.round(y), Math.round(x+capoDrawable.getIntrinsicWidth()), Math.round(y+capoDrawable.getIntrinsicHeight()));
				}
				
			}
			capoDrawable.draw(canvas);
		}
	}

	
	/**
	 * Draws the end of tab bar at the end of the measure
	 * @param canvas
	 * @param startX
	 * @param measureWidth
	 * @param stringsHeight
	 * @param orientation
	 * @param screenResolution
	 */
	public void drawEndofTab( Canvas canvas, int startX, int measureWidth, int stringsHeight, int orientation, int screenResolution) {
		Paint paint = basicDrawables.getEndOfTabPaint();
		// The bar is 10 wide, starting 30 before the measure's end; after barOffset below it spans
		// the last 10 pixels, e.g. startX 0 and width 300 draw from 290 to 300.
		int left = startX+measureWidth-30;
		int right = left+10;
		int bottom=stringsHeight;
		// The bar starts at a base top of 50; the orientation branches then adjust it and the
		// bottom margin.
		int top=50;
		int marginBottom;
		
		// Measure offset y and string distance to calculate the position of the strings
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(isTabletMode){
				marginBottom=16;			
			} else {
				marginBottom=Constants.STRING_DISTANCE_PORT;
			}
			top=top+((isTabletMode)? 0 : Constants.MEASURE_Y_OFFSET);
			// For HVGA in portrait, the measure offset added just above is subtracted again, so
			// top stays 50; the margin also shrinks by the HVGA element difference.
			if (screenResolution==Constants.WINDOW_HVGA) {
				top-=(isTabletMode)? 0 : Constants.MEASURE_Y_OFFSET;
				marginBottom-=Constants.WINDOW_HVGA_ELEMENT_DIFF;
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {			
			if(isTabletMode){
				marginBottom=16;			
			} else {
				marginBottom=Constants.STRING_DISTANCE_LAND;
			}

			if (screenResolution==Constants.WINDOW_HVGA) {
				top-=Constants.WINDOW_HVGA_Y_OFFSET;
				marginBottom-=Constants.WINDOW_HVGA_ELEMENT_DIFF;				
			}
		} else {			
			if(isTabletMode){
				marginBottom=16;			
			} else {
				marginBottom=Constants.STRING_DISTANCE_PORT;
			}
			top=top+((isTabletMode)? 0 : Constants.MEASURE_Y_OFFSET);
			if (screenResolution==Constants.WINDOW_HVGA) {		
				top=top-((isTabletMode)? 0 : Constants.MEASURE_Y_OFFSET);
				marginBottom=marginBottom-Constants.WINDOW_HVGA_ELEMENT_DIFF;
			}
		}	
		
		// The tablet version uses a smaller string distance
		if (DeviceUtil.isDeviceForTabletVersion(screenResolution)) {
			// The cast truncates; for example, a margin of 16 becomes 12, and 15 would become 11.
			marginBottom=(int) (marginBottom*0.75);
		}
		
		int barOffset=20;
		// The bottom edge is stringsHeight minus the margin, so the bar ends one margin above the
		// given height.
		canvas.drawRect(left+barOffset, top, right+barOffset, bottom-marginBottom, paint);
		
	}
	
	

	/**
	 * Draws the chord pin. For the HVGA resolution the pin dimensions are reduced.
	 * @param ctx
	 * @param canvas
	 * @param startX
	 * @param startY
	 * @param capo
	 * @param screenResolution
	 */
	public void drawChordPin(Context ctx, Canvas canvas, int startX, int startY, int capo, int screenResolution) {
		int numerXpos = startX;
		// Drawn 15 pixels below startY; capo has no effect on the position.
		int numerYpos = startY+15;
		
		Drawable chordPinDrawable=ctx.getResources().getDrawable(R.drawable.render_chord_pin);

		int pinWidth = chordPinDrawable.getIntrinsicWidth();
		int pinHeight = chordPinDrawable.getIntrinsicHeight();
	
		if (screenResolution==Constants.WINDOW_HVGA) {			
			// Math.round before the cast rounds to the nearest pixel; for example, a 40x40 pin
			// becomes 36x36 on HVGA.
			pinWidth=(int) Math.round(pinWidth*0.90);
			pinHeight=(int) Math.round(pinHeight*0.90);
		} else if (screenResolution!=Constants.WINDOW_TAB_10 && screenResolution!=Constants.WINDOW_TAB && isKindleFire) {
		}
		
		// Anchored at the top-left corner, so a reduced size shrinks the pin toward its top-left.
		chordPinDrawable.setBounds(numerXpos, numerYpos, numerXpos+pinWidth, numerYpos+pinHeight);
		
		chordPinDrawable.draw(canvas);
	}

	// ---- drawing helpers formerly in BasicRenderer.7.java
	/*
	 * Draws tab-sheet pieces onto an Android Canvas: chord bars built from a cap drawable, tiled
	 * center pieces and a closing cap (vertical or horizontal), chord names along a path or at a
	 * baseline, chord pin icons, a row of page indicator dots, the dot of a dotted note, the staff
	 * with its bar lines, and a start-of-staff block. Every method is independent and draws straight
	 * onto the canvas it is given. The window-size constant and the boolean fields choose between 0.75
	 * scaling of drawable sizes, fixed text sizes and pixel offsets. Paints and the text path come
	 * from basicDrawables, so that field must be non-null before any text, dot or staff method runs.
	 * drawStaff also computes and returns the y coordinate of every staff position.
	 */
    /**
     * Draws a vertical chord bar at startX - 10, from endY down to startY + 40,
     * built from a left cap, repeated center pieces and a right cap.
     */
    public void drawLongPin(Context ctx, Canvas c, 
    	int startX, int startY, int endY, int capo, int windowSize)
    {
    	// The bar is drawn 10 pixels left of startX and runs downward, from endY at the top to
    	// startY + 40 at the bottom.
    	int numerXpos = startX - 10;
    	int numerYpos = endY;
    	int numerYposEnd = startY+40;
    	
    	int leftBarW = 0;
    	int leftBarH = 0;
    	int centerBarH = 0;
    	int rightBarH = 0;
    	int rightBarW = 0;
    	Drawable left = null;
    	Drawable center = null;
    	Drawable right = null;
    	left = ctx.getResources().getDrawable(R.drawable.render_chord_bar_left); 
    	leftBarW = left.getIntrinsicWidth();
    	leftBarH = left.getIntrinsicHeight();
    	center = ctx.getResources().getDrawable(R.drawable.render_chord_bar_center); 
    	centerBarH = center.getIntrinsicHeight();
    	right = ctx.getResources().getDrawable(R.drawable.render_chord_bar_right); 
    	rightBarH = right.getIntrinsicHeight();   
    	rightBarW = right.getIntrinsicWidth();
    	
    	// HVGA and the tab-10 branch both shrink every size to 75 percent and round, e.g. a
    	// 13-pixel cap becomes 10; any other window size keeps the intrinsic sizes.
    	if (windowSize == Constants.WINDOW_HVGA)
    	{
        	leftBarW = (int)Math.round(leftBarW * .75);
        	leftBarH = (int)Math.round(leftBarH * .75);
        	centerBarH = (int)Math.round(centerBarH * .75);
        	rightBarH = (int)Math.round(rightBarH * .75);
        	rightBarW = (int)Math.round(rightBarW * .75);
    	}
    	else if(windowSize == Constants.WINDOW_TAB_10 || isKindleFire)
    	{
        	leftBarW = (int)Math.round(leftBarW * .75);
        	leftBarH = (int)Math.round(leftBarH * .75);
        	centerBarH = (int)Math.round(centerBarH * .75);
        	rightBarH = (int)Math.round(rightBarH * .75);
        	rightBarW = (int)Math.round(rightBarW * .75);
    	}
    	
    	int startCenterYPos = numerYpos + leftBarH;
    	// Center pieces take the width of the left cap rather than their own intrinsic width, so
    	// the column lines up with the caps.
    	int widthCenter = leftBarW;
    	int heightCenter = centerBarH;
    	int times = 0;
    	int endCenterYPos = 0;
    	
    	// The left cap covers endY to endY + leftBarH, and the tiling of center pieces starts
    	// right below it.
    	left.setBounds(numerXpos, numerYpos, numerXpos + leftBarW, startCenterYPos);
    	left.draw(c);
    	
    	// Both operands are int, so this is truncating integer division and Math.round changes
    	// nothing. Example: endY 0, startY 100, left cap 20 high, center 10 high gives (140 - 20)
    	// / 10 = 12 extra pieces after the first. A center drawable with zero intrinsic height
    	// makes this throw ArithmeticException.
    	times =  Math.round((numerYposEnd - startCenterYPos) / heightCenter);
    	endCenterYPos = startCenterYPos + heightCenter;
    	// One center piece is always drawn, even when the gap to the bottom is smaller than one
    	// piece or negative.
    	center.setBounds(numerXpos, startCenterYPos, numerXpos + widthCenter, endCenterYPos);
    	center.draw(c);
    	
    	for (int i = 0; i < times; i++)
    	{
    		//increment position vars and span
    		startCenterYPos += heightCenter;
    		endCenterYPos += heightCenter;
    		center.setBounds(numerXpos, startCenterYPos, numerXpos + widthCenter, endCenterYPos);
    		center.draw(c);
    	}
    	
    	// The closing cap is anchored at startY + 40 whatever the tiling reached. In the example
    	// above, the 13 pieces run from 20 to 150 while this cap starts at 140.
    	right.setBounds(numerXpos, numerYposEnd, numerXpos + rightBarW, numerYposEnd + rightBarH);
    	right.draw(c);
    }
    
   /*
    * Draws the chord name vertically along a path starting at xPos, yPos.
    */
    public void drawChordText(Canvas c, int xPos, int yPos, String theText, int windowSize)
    {
    	// Text size is only set for HVGA below; for other window sizes the paint is used at
    	// whatever size it already has.
    	Paint mPaint = basicDrawables.getChordTextPaint(isTabletMode);
    	
    	if (windowSize == Constants.WINDOW_HVGA)
    	{
        	if(isTabletMode)
            {
        		mPaint.setTextSize(9.0f);	
            }
        	else
        	{
        		mPaint.setTextSize(Constants.CHORD_TEXT_SIZE_PORT_HVGA);	
        	}
        	
    		//adjust position
    		xPos = xPos + 14;
    		yPos = yPos - 9;
    	} 
    	else if (windowSize == Constants.WINDOW_TAB_10 || isKindleFire)
    	{
    		//no position adjustment
    	} 
    	else 
    	{
    		xPos = xPos + 25;
    	}
    	
		Path chordText = basicDrawables.getTextPath();
		
		float hOff = 0f;
		float vOff = 0f;
		
		// A straight vertical path 50 pixels long starting at the adjusted point makes
		// drawTextOnPath lay the characters top to bottom, turned on their side.
		chordText.moveTo(xPos, yPos);
		chordText.lineTo(xPos, yPos + 50);

		c.drawTextOnPath(theText, chordText, hOff, vOff, mPaint);
    }
    
    /*
     * Portrait version: draws the chord bar horizontally from endX - 15 to startX + 15.
     */
    public void drawLongPinPortrait(Context ctx, Canvas c, 
        	int startX, int startY, int endX, int capo, int windowSize)
    {
    	Drawable left = null;
    	Drawable center = null;
    	Drawable right = null;
    	
    	int numerYpos = startY;
    	if(windowSize == Constants.WINDOW_TAB_10 ||
    			windowSize == Constants.WINDOW_TAB ||
    			isKindleFire)
    	{
    		// Tab-sized windows push the bar 3 pixels further down; combined with the 5 below, the
    		// bar's top sits at startY + 8 there and at startY + 5 elsewhere.
    		startY = startY + 3;
    	};
    	
    	// Here endX is the left edge and startX the right, so the bar runs from endX - 15 to
    	// startX + 15.
    	int numerXpos = endX - 15;
    	int numerXposEnd = startX+15;
    	numerYpos = startY + 5;
    	
    	int leftBarW = 0;
    	int leftBarH = 0;
    	int rightBarW = 0;
    	
    	left = ctx.getResources().getDrawable(R.drawable.render_chord_bar_left_port); 
    	leftBarW = left.getIntrinsicWidth();
    	leftBarH = left.getIntrinsicHeight();
    	// The center and right caps' own heights are never read; every piece uses the left cap's
    	// height.
    	center = ctx.getResources().getDrawable(R.drawable.render_chord_bar_center_port); 
    	right = ctx.getResources().getDrawable(R.drawable.render_chord_bar_right_port); 
    	rightBarW = right.getIntrinsicWidth();
    	
    	if (windowSize == Constants.WINDOW_HVGA)
    	{
        	leftBarW = (int)Math.round(leftBarW * .75);
        	leftBarH = (int)Math.round(leftBarH * .75);
        	rightBarW = (int)Math.round(rightBarW * .75);
    	}
    	else if(windowSize == Constants.WINDOW_TAB_10 ||
    			windowSize == Constants.WINDOW_TAB ||
    			isKindleFire)
    	{
        	leftBarW = (int)Math.round(leftBarW * .75);
        	leftBarH = (int)Math.round(leftBarH * .75);
        	rightBarW = (int)Math.round(rightBarW * .75);
    	}
    	
    	int startCenterXPos = numerXpos + leftBarW;
    	// Center pieces are sized as a square of the left cap's width and height.
    	int widthCenter = leftBarW;
    	int heightCenter = leftBarH;
    	int times = 0;
    	int endCenterXPos = 0;
    	
    	left.setBounds(numerXpos, numerYpos, numerXpos + leftBarW, numerYpos + leftBarH);
    	left.draw(c);
    	
    	// Integer division again. Example: endX 100, startX 200, left cap 10 wide gives a left cap
    	// at 85..95, center tiling from 95, and (215 - 95) / 10 = 12 extra pieces, so 13 in all
    	// reaching 225. A zero cap width throws ArithmeticException.
    	times =  Math.round((numerXposEnd - startCenterXPos) / widthCenter);
    	endCenterXPos = startCenterXPos + widthCenter;
    	center.setBounds(startCenterXPos, numerYpos, endCenterXPos, numerYpos + heightCenter);
    	center.draw(c);
    	
    	for (int i = 0; i < times; i++)
    	{
    		//increment position vars and span
    		startCenterXPos += widthCenter;
    		endCenterXPos += widthCenter;
    		center.setBounds(startCenterXPos, numerYpos, endCenterXPos, numerYpos + heightCenter);
    		center.draw(c);
    	}
    	
    	// The right cap follows the last center piece, at 225 in the example, rather than a fixed
    	// end point, and shares the left cap's height.
    	right.setBounds(endCenterXPos, numerYpos, endCenterXPos + rightBarW, numerYpos + leftBarH);
    	right.draw(c);
    }
    
	/*
	* Draws the chord name horizontally for portrait layout.
	*/
	public void drawChordTextPortrait(Canvas c, int xPos, int yPos, String theText, int windowSize){
	
	    	// drawText puts the string's baseline at the adjusted yPos, so the text reads
	    	// horizontally.
	    	Paint mPaint = basicDrawables.getChordTextPortraitPaint(isTabletMode);
	    	
	    	// HVGA moves the text 15 right and 15 up. Tab-sized windows move it 15 right and 10
	    	// up, with two points added to the HVGA size. Any other size only moves it 25 right
	    	// and keeps the paint's size.
	    	if (windowSize == Constants.WINDOW_HVGA){
	        	if(isTabletMode){
	        		mPaint.setTextSize(9.0f);	
		      	}else{
		      		mPaint.setTextSize(Constants.CHORD_TEXT_SIZE_PORT_HVGA);	
		      	}
	        	//adjust position
	    		xPos = xPos + 15;
	    		yPos = yPos - 15;
	    	} else if (windowSize == Constants.WINDOW_TAB_10 || 
	    			windowSize == Constants.WINDOW_TAB ||
	    			isKindleFire){
	    		    
	    		mPaint.setTextSize(Constants.CHORD_TEXT_SIZE_PORT_HVGA + 2);	
	        	//adjust position
	    		xPos = xPos + 15;
	    		yPos = yPos - 10;
	    	} else {
	    		xPos = xPos + 25;
	    	}
	    	
		c.drawText(theText, xPos, yPos, mPaint);
	}
	
    /**
     * Draws the chord pin icon at startX, startY, scaled to a third of its
     * intrinsic size.
     */
    public void drawChordIconPin(Context ctx, Canvas c, int startX, int startY, 
    		int capo)
    {
    	Drawable pin=ctx.getResources().getDrawable(R.drawable.render_chord_pin); 
    	// Integer division truncates, so a 50-pixel drawable becomes 16 pixels; startX, startY is
    	// the top-left corner.
    	int width = pin.getIntrinsicWidth() / 3;
    	int height = pin.getIntrinsicHeight() / 3;
    	pin.setBounds(startX, startY, startX + width, startY + height);
    	pin.draw(c);
    }
    
    /**
     * Draws an icon label with its baseline at xPos, yPos; only HVGA changes the text size, and no
     * size adds a position offset.
     */
    public void drawChordIconText(Canvas c, int xPos, int yPos, String theText, int windowSize)
    {
    	Paint mPaint = basicDrawables.getChordIconTextPaint(isTabletMode);
    	
    	if (windowSize == Constants.WINDOW_HVGA)
    	{
    		if(isTabletMode){
    			mPaint.setTextSize(9.0f);	
	      	}else{
	      		mPaint.setTextSize(Constants.CHORD_ICON_TEXT_SIZE_PORT_HVGA);	
	      	}
    	} 
    	c.drawText(theText, xPos, yPos, mPaint);
    }
    
    /**
     * Draws one indicator per page along the top edge, y 0 to the drawable height, starting near x
     * 0.
     */
    public void drawPageIndicator(Context ctx, Canvas c, int totalPages, 
    		int selectedPage)
    {
    	int currX = 0;
    	int currY = 0;
    	
    	Drawable selected = ctx.getResources().getDrawable(R.drawable.page_indicator_select);
    	int sH = selected.getIntrinsicHeight();
    	int sW = selected.getIntrinsicWidth();
    	Drawable unselected = ctx.getResources().getDrawable(R.drawable.page_indicator_unselect);
    	int uH = unselected.getIntrinsicHeight();
    	int uW = unselected.getIntrinsicWidth();

    	// currX is advanced both before and after each draw, so every indicator is preceded by a
    	// gap of its own width. With 10-pixel indicators, the first is drawn at 10..20, the second
    	// at 30..40, the third at 50..60. A selectedPage outside 0..totalPages-1 leaves all of
    	// them unselected, and totalPages of zero or less draws nothing.
    	for (int i = 0; i < totalPages; i++)
    	{
    		if (i == selectedPage)
    		{
    			currX += sW;
    			selected.setBounds(currX, currY, currX+sW, currY+sH);
    			selected.draw(c);
    			currX += sW;
    		}
    		else
    		{
   			 	currX += uW;
   			 	unselected.setBounds(currX, currY, currX+uW, currY+uH);
       			unselected.draw(c);
       			currX += uW;
    		}
		}

    	
    }

	public BasicDrawables getBasicDrawables()
	{
		return basicDrawables;
	}
	
	public FretboardDrawables getFretBoardDrawables()
	{
		return fretBoardDrawables;
	}

	/**
	 * Draws the dot of a dotted note near x, y, with offsets depending on
	 * the display mode.
	 */
	public void drawDotted(Canvas c, int x, int y, int displayMode) 
	{
    	Paint mPaint = basicDrawables.getDottedPaint();
    	int dottedOffset = Constants.DOTTED_OFFSET;
    	int durationOffset = Constants.DURATION_OFFSET;
    	
    	int strtYpos = 0;
    	// The dot sits 2 pixels right of x, plus 2 more for portrait and for any unknown
    	// orientation, before dottedOffset is added.
    	int strtXpos = x + 2;
    	int fullDurOffset;
    	int halfDurOffset;
    	
    	// Any displayMode other than portrait or landscape, such as undefined, takes the same
    	// values as portrait.
    	if (displayMode == Configuration.ORIENTATION_PORTRAIT)
    	{
    		strtYpos = y - Math.round(isTabletMode ? 16 : Constants.MEASURE_TEXT_SIZE_PORT / 2);
    		strtXpos = strtXpos + 2;
    		mPaint.setTextSize(isTabletMode ? 9.0f :
    			    Constants.MEASURE_NUMBER_TEXT_SIZE_PORT * 2);	
    		
    		int fullDurOffsetAdj = isTabletMode ?
    				Constants.TABLET_DURATION_ADD_STEM_FULL_PORT :
    				Constants.DURATION_ADD_STEM_FULL_PORT;
    		int halfDurOffsetAdj = isTabletMode ?
    				Constants.TABLET_DURATION_ADD_STEM_HALF_PORT :
    				Constants.DURATION_ADD_STEM_HALF_PORT;
    		fullDurOffset =  strtYpos + fullDurOffsetAdj;
    		halfDurOffset =  strtYpos + halfDurOffsetAdj;
    	} 
    	else if (displayMode == Configuration.ORIENTATION_LANDSCAPE)
    	{
    		strtYpos = y - Math.round(isTabletMode ? 16 : Constants.MEASURE_TEXT_SIZE_LAND / 2);
    		mPaint.setTextSize(isTabletMode ? 9.0f :
    			    Constants.MEASURE_NUMBER_TEXT_SIZE_LAND * 3);	
    		int fullDurOffsetAdj = Constants.DURATION_ADD_STEM_FULL_LAND;
    		int halfDurOffsetAdj = Constants.DURATION_ADD_STEM_HALF_LAND;
    		fullDurOffset =  strtYpos + fullDurOffsetAdj;
    		halfDurOffset =  strtYpos + halfDurOffsetAdj;
    		
    		// In landscape the dot moves 2 pixels lower, because durationOffset is subtracted from
    		// the y position below.
    		durationOffset = durationOffset - 2;
    		
    	} else {
    		strtYpos = y - Math.round(isTabletMode ? 16 : Constants.MEASURE_TEXT_SIZE_PORT / 2);
    		strtXpos = strtXpos + 2;
    		mPaint.setTextSize(isTabletMode ? 9.0f :
    			    Constants.MEASURE_NUMBER_TEXT_SIZE_PORT * 2);	
    		
    		int fullDurOffsetAdj = isTabletMode ?
    				Constants.TABLET_DURATION_ADD_STEM_FULL_PORT :
    				Constants.DURATION_ADD_STEM_FULL_PORT;
    		int halfDurOffsetAdj = isTabletMode ?
    				Constants.TABLET_DURATION_ADD_STEM_HALF_PORT :
    				Constants.DURATION_ADD_STEM_HALF_PORT;
    		fullDurOffset =  strtYpos + fullDurOffsetAdj;
    		halfDurOffset =  strtYpos + halfDurOffsetAdj;
    	}

    	float distFromCenter = 2.5f;
    	
    	halfDurOffset = halfDurOffset - 2;
    	fullDurOffset = fullDurOffset - 2;

    	// 2 * durationOffset / 2 equals durationOffset in integer math, so the centre is (strtXpos
    	// + dottedOffset, strtYpos - durationOffset + dottedOffset) with a 2.5-pixel radius. The
    	// duration offsets computed above do not affect what is drawn.
    	c.drawCircle(strtXpos + dottedOffset, strtYpos - (2* durationOffset / 2) + dottedOffset, distFromCenter , mPaint);
	}
	
    /**
     * Draws the staff lines and bar lines on the canvas.
     * 
     * Returns the y coordinate of each staff position.
     */
    public int[] drawStaff(Canvas c, int measureWidth, int[] stringY, int displayMode,
                         float highestPos, float loweset, boolean doubleEnd, 
                         int windowSize, boolean boolEndBlockLines, 
                         boolean drawEntireMeasureLine, int startX, int fixOffsetY)
    {
    	// Same as the full overload with drawMeasureStaffLine true, so lines are both computed and
    	// drawn.
    	return drawStaff(c, measureWidth, stringY, displayMode,
                 highestPos, loweset, doubleEnd, 
                 windowSize, boolEndBlockLines, 
                 drawEntireMeasureLine, true, startX, fixOffsetY);
    }

    /**
     * Staff positions are half-line steps: 0, 2, 4, 6 and 8 are the five lines. Negative positions
     * lie above the staff, and positions past 8 below it. The returned array holds one y per
     * position, top first, and is filled even when nothing is drawn.
     */
    public int[] drawStaff(Canvas c, int requestedMeasureWidth, int[] stringY, int displayMode,
                         float highestPosSharps, float lowestFreat, boolean doubleEnd, 
                         int windowSize, boolean drawEndLines, 
                         boolean drawEntireMeasureLine, boolean drawMeasureStaffLine, int startX, int fixOffsetY)
    {
        
    	int startYpos = Constants.TOP_STRING_OFFSET;
    	int startXpos = startX;
    	int endXpos = startXpos + requestedMeasureWidth;
    	int stringTop = 0;
    	int stringBottom = 0;
    	boolean smallWindow = true;
    	int stringDistance = 0;
    	
    	// smallWindow is true unless the window is a tab size or the other device flag is set.
    	if (windowSize == Constants.WINDOW_TAB_10 || windowSize == Constants.WINDOW_TAB || isKindleFire)
    	{
    		smallWindow = false;
    	}
    	
    	if(isTabletMode || isKindleFire)
    	{
    		if (displayMode == Configuration.ORIENTATION_PORTRAIT)
    		{
    			stringDistance =  isTabletMode ? 16 : Constants.STRING_DISTANCE_PORT;  
        		startYpos = startYpos + 
        					(isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET);
    		}
    		else if (displayMode == Configuration.ORIENTATION_LANDSCAPE)
    		{
    			stringDistance =  isTabletMode ? 16 : Constants.STRING_DISTANCE_LAND;
    		}
    		else
    		{
    			stringDistance =  isTabletMode ? 16 : Constants.STRING_DISTANCE_PORT;
        		startYpos = startYpos + 
        					(isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET);
    		}
    	}
    	else
    	{
    		// isTabletMode is false in this branch, so the spacing is always STRING_DISTANCE_LAND
    		// unless the extra mode overrides spacing and top offset per orientation.
    		stringDistance =  isTabletMode ? 16 : Constants.STRING_DISTANCE_LAND;
    		
    		if(isNexusMode)
    		{
    			if(displayMode == Configuration.ORIENTATION_LANDSCAPE)
    			{
        			startYpos += Constants.NEXUS_MUSICAL_STAFF_Y_OFFSET_LAND;
    				stringDistance = Constants.NEXUS_MUSICAL_STAFF_DISTANCE_LAND;
    			}
    			else
    			{
    				startYpos += Constants.NEXUS_MUSICAL_STAFF_Y_OFFSET_PORT;
    				stringDistance = Constants.NEXUS_MUSICAL_STAFF_DISTANCE_PORT;
    			}
    		}
    	}
    	
    	
    	
    	// The spacing is halved because each position is half a line gap, minus one pixel. Integer
    	// division: 16 gives 7, 15 gives 6.
    	stringDistance = (stringDistance / 2) -1;
    	
    	int tmpY = startYpos;

    	Paint mPaint = basicDrawables.getStringsPaint();
    	
    	float lowestPos = lowestFreat;
    	float highestPos = highestPosSharps;
    	
    	//The staff always covers positions 0 to 9; positions below 0 lie above the staff.
    	if (lowestPos < 9.0f)
    	{
    		lowestPos = 9.0f;
    	}
    	
    	if (highestPos > 0.0f)
    	{
    		highestPos  = 0.0f;
    	}
    	//one y coordinate per staff position
    	int arrayVarCount  = (int)(highestPos - lowestPos);
    	if (arrayVarCount < 0)
    	{
    		arrayVarCount = arrayVarCount * -1;
    	}
    	
    	int[] stringYs = new int[arrayVarCount + 1];

    	
    	int nthPosition = 0;
    	float oOldLowestPos = lowestPos;
    	
    	//shift the range so it starts at 0
    	while(highestPos < 0)
    	{
    		highestPos = highestPos + 1f;
    		lowestPos = lowestPos + 1f;
    	}
    	
    	float additionalLower = lowestPos - oOldLowestPos;
    	
    	int cnt = (int)highestPos;
    	int lower = (int)lowestPos;
    	
    	//could we have a high > low
    	if (cnt < lower)
    	{
	    	// Entry i is startYpos + (i + 1) * stringDistance, so the first entry is already one
	    	// step below startYpos.
	    	for (int lp=cnt; lp<= lower; lp++)
	    	{
	    		tmpY = tmpY + stringDistance;
	    		stringYs[nthPosition] = tmpY;
	    		nthPosition++;
	    	}
    	}
    	
    	// move all lines so that staff position 0 lands at fixOffsetY
    	if (fixOffsetY != 0)
    	{
    		tmpY = fixOffsetY;
    		// Works out how far position 0 (index additionalLower) is from fixOffsetY and moves
    		// every entry by that much. Example: entry 50 with fixOffsetY 80 gives -30, so all
    		// entries move down 30. A fixOffsetY of 0 means no shift, so position 0 can never be
    		// pinned at y 0.
    		int tmpPos = stringYs[(int)additionalLower] - tmpY;
    		
    		for (int lay = 0; lay < stringYs.length; lay++)
    		{
    			stringYs[lay] = stringYs[lay] - tmpPos;
    		}
    	}
    	
    	if (drawMeasureStaffLine)
    	{
    		// Draws every position's line in a colour, not only the five staff lines. The five
    		// staff lines keep the default colour, other positions inside the staff are yellow.
    		// Above the staff, even positions are green and odd ones blue; Java's % keeps the
    		// sign, so -1 % 2 is -1. Below the staff, odd positions are magenta and even ones red.
    		// Each line is labelled with its index and position in black, 10-point text.
    		if (drawEntireMeasureLine)
    		{
    	    	int defaultColor = mPaint.getColor();
    	    	int redColor = 	Color.RED;
    	    	int greenColor = Color.GREEN;
    	    	int blueColor = Color.BLUE;
    	    	
        		for(int a=0; a< arrayVarCount; a++)
    	    	{
        			float sum = a - additionalLower;
    	    		float betterSum = 0f;
    	    		if ( sum ==  betterSum || sum ==  betterSum+2f  || 
    	    			 	sum == betterSum+4f ||  sum == betterSum+6f ||
    	    			 	sum == betterSum+8f )
    	    		{
    	    			mPaint.setColor(defaultColor);
    	    		}
    	    		else
    	    		{
    	    			if (sum < 0f)
    	    			{
    	    				//blue line/high
    	    				betterSum = sum % 2.0f;
    	    				if ( betterSum == 0f )
    	    				{
    	    					//green
    	    					mPaint.setColor(greenColor);
    	    				}
    	    				else
    	    				{
    	    					//blue
    	    					mPaint.setColor(blueColor);
    	    				}
    	    			}
    	    			else if (sum > 8f)
    	    			{
        	    			//red line/low
    	    				betterSum = sum % 2.0f;
	    	    			if ( betterSum == 1f )
	    	    			{
	    	    				//magenta
	    	    				mPaint.setColor(Color.MAGENTA);
	    	    			}
	    	    			else
	    	    			{
	    	    				//red
	    	    				mPaint.setColor(redColor);
	    	    			}
    	    			}
    	    			else
    	    			{
    	    				mPaint.setColor(Color.YELLOW);	
    	    			}
    	    		}
    	    		
    	    		if (smallWindow)
    	    		{
    	    			int curY = stringYs[a];
    	    			c.drawLine(startXpos, curY, endXpos, curY, mPaint);
    	        		
    	        		mPaint.setColor(Color.BLACK);
    	        		// This leaves the strings paint at 10-point text after the call; the
    	        		// colour is reset at the end of the loop, but the text size is not.
    	        		mPaint.setTextSize(10f);
    	    			
    	    			//show line index and staff position
    	    			c.drawText("" + a + " " + sum, 5f, curY, mPaint);
    	    		}
    	    		else
    	    		{
    	    			c.drawLine(startXpos, stringYs[a], endXpos, stringYs[a], mPaint);
    	        		
    	        		mPaint.setColor(Color.BLACK);
    	        		mPaint.setTextSize(10f);
    	    			
    	    			//show line index and staff position
    	    			c.drawText("" + a + " " + sum, 5f, stringYs[a], mPaint);
    	    		}
    	    	}
        		
        		// In this mode the bar lines span the whole range, ledger positions included,
        		// instead of only positions 0 to 8.
        		stringTop = stringYs[0];
        	    stringBottom = stringYs[stringYs.length - 1];
    	    
        		mPaint.setColor(defaultColor);
        	}
        	else
        	{
        		for(int a=0; a< arrayVarCount; a++)
    	    	{
    	    		float sum = a - additionalLower;
    	    		
    	    		float betterSum = 0f;
    	    		if ( sum ==  betterSum || sum ==  betterSum+2f  || 
        	    			sum == betterSum+4f ||  sum == betterSum+6f ||
        	    			sum == betterSum+8f )
    	    		{
    	    			// stringTop and stringBottom record positions 0 and 8, which the bar lines
    	    			// below span; they stay 0 if those positions are missing from the range.
    	    			if (sum ==  betterSum)
    	    			{
    	    				stringTop = stringYs[a];
    	    			}
    	    			
    	    			if (sum == betterSum+8f)
    	    			{
    	    				stringBottom = stringYs[a];
    	    			}
    	    			
        	    		if (smallWindow)
        	    		{
        	    			int curY = stringYs[a];
        	    			c.drawLine(startXpos, curY, endXpos, curY, mPaint);
        	    		}
        	    		else
        	    		{
    	    				c.drawLine(startXpos, stringYs[a], endXpos, stringYs[a], mPaint);
        	    		}
    	    		}
    	    	}
        	}
        
	        // A double end is two one-pixel-apart lines at endXpos - 5 and endXpos - 4. The end
	        // lines below sit at endXpos and endXpos - 1, and the start lines at startXpos and
	        // startXpos + 1 are always drawn.
	        if (doubleEnd)
	        {
	        	int tmpXpos = endXpos - 5;
	        	if (smallWindow)
	        	{
	        		c.drawLine(tmpXpos, stringTop, tmpXpos, stringBottom, mPaint);
	      			c.drawLine(tmpXpos + 1, stringTop, tmpXpos + 1, stringBottom, mPaint);
	        	}
	        	else
	        	{
	        		c.drawLine(tmpXpos, stringTop, tmpXpos, stringBottom, mPaint);
	    			c.drawLine(tmpXpos + 1, stringTop, tmpXpos + 1, stringBottom, mPaint);
	        	}
	        }
	        
	        if (drawEndLines)
	        {
	        	int tmpXpos = endXpos;
	
	        	if (smallWindow)
	        	{
	        		c.drawLine(tmpXpos, stringTop, tmpXpos, stringBottom, mPaint);
	        		c.drawLine(tmpXpos - 1, stringTop, tmpXpos - 1, stringBottom, mPaint);
	        	}
	        	else
	        	{
	        		c.drawLine(tmpXpos, stringTop, tmpXpos, stringBottom, mPaint);
	        		c.drawLine(tmpXpos - 1, stringTop, tmpXpos - 1, stringBottom, mPaint);
	        	}
	        }
	        
	        if (smallWindow)
	        {
				c.drawLine(startXpos, stringTop, startXpos, stringBottom, mPaint);
				c.drawLine(startXpos + 1, stringTop, startXpos + 1, stringBottom, mPaint);
	        }
	        else
	        {
				c.drawLine(startXpos, stringTop, startXpos, stringBottom, mPaint);
				c.drawLine(startXpos + 1, stringTop, startXpos + 1, stringBottom, mPaint);
	    	}
    	}
        
        return stringYs;
    }
    
    public void drawStartofStaff(Canvas c, int startX, int topY, int bottomY, 
    		int displayMode, int windowSize)
    {
    	Paint mPaint = basicDrawables.getStartOfTabPaint();
    	int daWidth = 10;
    	// Fills a 10-pixel-wide block from topY to bottomY at startX with the start-of-tab paint;
    	// displayMode and windowSize do not change it.
    	c.drawRect(startX, topY, startX + daWidth, bottomY, mPaint);
    }

	// ---- drawing helpers formerly in BasicRenderer.8.java
	/*
	 * Draws the music-notation layer of a guitar tab onto an Android Canvas: the end-of-staff bar,
	 * ledger lines, note heads by duration, the duration dot, harmonic and sharp marks, flat signs and
	 * rests. Every symbol finds its height by adding a staff position to an offset, truncating to int,
	 * and reading that row from an array of y coordinates. Paints and drawables come from the shared
	 * basicDrawables holder. Methods that borrow its strings paint save the paint's color first and
	 * put it back after drawing. The isKindleFire and isTabletMode flags and the screenResolution
	 * argument switch between phone and tablet sizing.
	 */
    /**
     * this function will draw the End of Tab mark
     *
     * @param canvas           canvas
     * @param xPos             x position of marker
     * @param measureWidth     width of the measure
     * @param topY             top of the mark
     * @param bottomY          bottom of the mark
     * @param orientation      orientation of the screen
     * @param screenResolution the approximate resolution of the phone
     */
    public void drawEndofStaff(Canvas canvas, int xPos, int measureWidth, int topY, int bottomY, int orientation,
                               int screenResolution) {

        // The end bar is drawn with the dedicated end-of-tab paint, not the shared strings paint,
        // so no color needs saving here.
        Paint p = basicDrawables.getEndOfTabPaint();
        int RECT_MARGIN = 10;
        int RECT_OFFSET = 20;
        int TAP_EXTRA_PIXELS = 30;
        // The offsets place the bar against the measure's right edge. With xPos 100 and
        // measureWidth 200, left_x is 270 and right_x is 280. Adding RECT_OFFSET gives a 10-wide
        // rectangle from 290 to 300, ending exactly at xPos + measureWidth.
        int left_x = xPos + measureWidth - (TAP_EXTRA_PIXELS);
        int right_x = left_x + RECT_MARGIN;

        canvas.drawRect(left_x + RECT_OFFSET, topY, right_x + RECT_OFFSET, bottomY, p);
    }

    /**
     * draw a ledger line on the staff at the given string position
     *
     * @param canvas           canvas
     * @param spaceperbeat     spacing per beat
     * @param xPos             x position
     * @param _stringPosition  y position of each line
     * @param m                position on the staff
     * @param _stringExtra     offset added to the position
     * @param isUpper          line above the staff
     * @param mod              remainder of the position that gets a line
     * @param showSpaces       also mark the spaces between lines
     */
    public void drawStaffLedgers(Canvas canvas, int spaceperbeat, int xPos, int[] _stringPosition, float m,
                                 float _stringExtra, boolean isUpper, int mod, boolean showSpaces) {

        // The sum stays a float, so the bounds check below compares against a fractional value,
        // while the array read truncates it. With six rows, 5.5 passes the check and reads row 5.
        float staffEntry = m + _stringExtra;
        if (!showSpaces) {
            if (_stringPosition.length > staffEntry) {
                Paint p = basicDrawables.getStringsPaint();

                // The strings paint is shared with other methods, so its color is kept here and
                // restored once the black ledger is drawn.
                int targetColor = p.getColor();
                // set to black color
                p.setColor(Color.BLACK);

                // The float remainder decides which rows get a line. With mod 0, rows 0, 2 and 4
                // match. A fractional entry such as 2.5 leaves 0.5, which never equals mod. Below
                // the staff, the second test still draws it, and every odd entry too.
                if (staffEntry % 2 == mod) {
                    canvas.drawLine(xPos, _stringPosition[(int) staffEntry], xPos + spaceperbeat,
                            _stringPosition[(int) staffEntry], p);
                } else if (!isUpper && staffEntry % 2 != 0) {
                    // This path applies only below the staff. With mod 0, every existing row there
                    // therefore gets a ledger line.
                    canvas.drawLine(xPos, _stringPosition[(int) staffEntry], xPos + spaceperbeat,
                            _stringPosition[(int) staffEntry], p);
                }
                // reset to original
                p.setColor(targetColor);
            }
        } else {
            // In this branch every existing row is drawn. Rows whose remainder matches mod keep
            // the paint's own color, and all other rows are drawn yellow, so the spaces stand out.
            if (_stringPosition.length > staffEntry) {
                Paint p = basicDrawables.getStringsPaint();

                int targetColor = p.getColor();

                if (staffEntry % 2 == mod) {
                    p.setColor(targetColor);
                } else {
                    p.setColor(Color.YELLOW);
                }
                canvas.drawLine(xPos, _stringPosition[(int) staffEntry], xPos + spaceperbeat,
                        _stringPosition[(int) staffEntry], p);

                // The paint goes back to its saved color so later users of the shared strings
                // paint see the original.
                p.setColor(targetColor);
            }
        }
    }

    /**
     * draw a note in musical notation
     *
     * @param context            application context
     * @param c                  canvas
     * @param channel            position on the staff
     * @param m                  offset added to the position
     * @param offset             x position
     * @param _stringPosition    where each string goes
     * @param p                  notes paint
     * @param orientation        orientation
     * @param screenResolution   resolution
     * @param duration           note duration
     * @param beams_above        direction of the note
     * @return the y position of the note
     */
    public int drawMusicalNote(Context context, Canvas c, float channel, float m, int offset, int[] _stringPosition,
                               Paint p, int orientation, int screenResolution, int duration, boolean beams_above) {
        // Either flag counts as a tablet. In this method that choice only feeds the string spacing
        // below.
        boolean istablet = false;
        int musical_string_offset = 0;

        if (isTabletMode || isKindleFire) {
            istablet = true;
        }
        // spacing between strings for the orientation; not used for placing the note
        if (orientation == 1) {
            if (!istablet) {
                musical_string_offset = Constants.STRING_DISTANCE_PORT;
            }
        } else if (orientation == 2) {
            if (!istablet) {
                musical_string_offset = Constants.STRING_DISTANCE_LAND;
            }
        } else if (!istablet) {
            musical_string_offset = Constants.STRING_DISTANCE_PORT;
        }

        // A position past the end of the array clamps to the last row. With channel 4.5, m 3 and
        // seven rows, the index is 7, so row 6 is used.
        int note_y_position = (_stringPosition.length > (int) (channel + m)) ? _stringPosition[(int) (channel + m)]
                : _stringPosition[_stringPosition.length - 1];

        // The head is raised six pixels above the row's y. Callers get this shifted value back, so
        // stems or beams they add line up with the drawn head.
        int note_y_add_offset = note_y_position - 6;

        // 254 and 255 are drawn as the durations -2 and -1
        if (duration == 254) {
            duration = -2;
        } else if (duration == 255) {
            duration = -1;
        }

        // The head style depends on the adjusted duration. Only -2 and -1 have their own shapes,
        // and every other value, including 0 to 4, gets the quarter-style head.
        switch (duration) {
            case -2: // whole note
                drawMusicalNoteWhole(c, Color.BLACK, offset, note_y_add_offset, beams_above, screenResolution);
                break;
            case -1: // half note
                drawMusicalNoteHalf(c, Color.BLACK, offset, note_y_add_offset, beams_above, screenResolution);
                break;
            default:
                drawMusicalNoteQuarter(c, Color.BLACK, offset, note_y_add_offset, beams_above, screenResolution);
                break;
        }
        // The returned y already includes the six-pixel lift, not the raw row position.
        return note_y_add_offset;
    }

    /**
     * draw the highlighted note in musical notation
     *
     * @param context           application context
     * @param c                 canvas for graphics
     * @param channel           position on the staff
     * @param m                 offset added to the position
     * @param offset            x position
     * @param _stringPosition   string position
     * @param p                 paint object
     * @param orientation       phone orientation
     * @param screenResolution  screen resolution
     * @param duration          note duration
     * @param beams_above       direction of the note
     * @param noteFocusColor    color of highlighted note
     * @param highlight_adj     vertical adjustment of the note
     */
    public void drawMusicalNoteHighlight(Context context, Canvas c, float channel, float m, int offset,
                                         int[] _stringPosition, Paint p, int orientation, int screenResolution, int duration,
                                         boolean beams_above, int noteFocusColor, int highlight_adj) {
        int musical_string_offset = 0;

        // spacing between strings for the orientation; not used for placing the note
        if (orientation == 1) {
            if (!isTabletMode) {
                musical_string_offset = Constants.STRING_DISTANCE_PORT;
            }
        } else if (orientation == 2) {
            if (!isTabletMode) {
                musical_string_offset = Constants.STRING_DISTANCE_LAND;
            }
        } else if (!isTabletMode) {
            musical_string_offset = Constants.STRING_DISTANCE_PORT;
        }

        // This uses the same clamping as drawMusicalNote, so a highlight lands on the same row as
        // the plain note for the same arguments.
        int note_y_position = (_stringPosition.length > (int) (channel + m)) ? _stringPosition[(int) (channel + m)]
                : _stringPosition[_stringPosition.length - 1];

        // The lift matches drawMusicalNote's six pixels. A highlight_adj of 0 therefore redraws
        // the head exactly over the black one, in the focus color.
        int note_y_add_offset = note_y_position - 6;

        // 254 and 255 are drawn as the durations -2 and -1
        if (duration == 254) {
            duration = -2;
        } else if (duration == 255) {
            duration = -1;
        }

        // apply additional offset
        note_y_add_offset += highlight_adj;

        // The shape choice is the same as in drawMusicalNote, but it is drawn in noteFocusColor,
        // and nothing is returned.
        switch (duration) {
            case -2: // whole note
                drawMusicalNoteWhole(c, noteFocusColor, offset, note_y_add_offset, beams_above, screenResolution);
                break;
            case -1: // half note
                drawMusicalNoteHalf(c, noteFocusColor, offset, note_y_add_offset, beams_above, screenResolution);
                break;
            default:
                drawMusicalNoteQuarter(c, noteFocusColor, offset, note_y_add_offset, beams_above, screenResolution);
                break;
        }
    }

    /**
     * draw the dot of a dotted note
     *
     * @param c                canvas
     * @param channel          position on the staff
     * @param m                offset added to the position
     * @param offset           x position
     * @param _stringPosition  string positions
     * @param orientation      orientation
     * @param screenResolution screen resolution
     */
    public void drawMusicalDotted(Canvas c, float channel, float m, int offset, int[] _stringPosition, int orientation,
                                  int screenResolution) {
        // The dot uses its own paint from the holder. Its color is read below, but the paint is
        // never changed here.
        Paint dottedPaint = basicDrawables.getDottedPaint();

        int radiusOffset = Constants.DOTTED_OFFSET;
        int cyOffset = Constants.DURATION_OFFSET;

        int cx = offset;

        // A position past the array clamps to the last row, as in the note methods, so the dot
        // follows its note even beyond the staff.
        int note_y_position = (_stringPosition.length > (int) (channel + m)) ? _stringPosition[(int) (channel + m)]
                : _stringPosition[_stringPosition.length - 1];

        // extra shift on phones
        if (screenResolution != Constants.WINDOW_TAB_10
                &&
                screenResolution != Constants.WINDOW_TAB
                && !isKindleFire) {
            // The phone test mirrors the phoneMode rule in drawMusicalRests. Any resolution other
            // than the two tablet constants, on a non-Kindle device, counts as a phone. With
            // offset 100, cx reaches 117 on a phone and 112 otherwise, before the dotted offset is
            // added.
            cx += 5;
        }

        // The dot sits two pixels above the row, then moves by DURATION_OFFSET and DOTTED_OFFSET
        // in the call below.
        int cy = note_y_position - 2;
        cx += 12; // place the dot right of the note

        int tmpColor = dottedPaint.getColor();

        float circleRadius = 2.5f;
        // The circle center is (cx + DOTTED_OFFSET, cy - DURATION_OFFSET + DOTTED_OFFSET), with a
        // fixed 2.5-pixel radius.
        c.drawCircle(cx + radiusOffset, cy - (cyOffset * 1) + radiusOffset, circleRadius, dottedPaint);
    }

    /**
     * draw the natural harmonic mark
     *
     * @param context              application context
     * @param c                    canvas
     * @param channel              position on the staff
     * @param m                    offset added to the position
     * @param offset               x position
     * @param _stringPositions     where each string goes
     * @param orientation          orientation
     * @param screenResolution     resolution
     */
    public void drawMusicalNaturalHarmonic(Context context, Canvas c, float channel, float m, int offset,
                                           int[] _stringPositions, int orientation, int screenResolution) {
        // Unlike note drawing, there is no clamping. If the position is past the array, nothing is
        // drawn.
        if (_stringPositions.length > (channel + m)) {
            Paint p = basicDrawables.getStringsPaint();
            int x = offset;
            int y = _stringPositions[(int) (channel + m)];
            int note_height = 5;

            // Color and stroke width are saved so the shared strings paint can be handed back
            // unchanged.
            int tmpColor = p.getColor();
            float strokeWidth = p.getStrokeWidth();
            int note_y_offset = 2;

            // adjust x position
            x += note_y_offset;

            // The mark is two offset verticals joined by two slanted lines. With offset 100 and
            // row y 50, x becomes 102. The left line runs at x 92 from 43 to 58, and the right
            // line at x 97 from 48 to 63. The slopes join (92,53) to (97,48) and (92,58) to
            // (97,53).
            int xW1 = x - 10 + note_height;
            int y11 = y - 5 - note_y_offset;
            int y12 = y11 + 15;// straight line
            int y21 = y11 + 5;
            int y22 = y11 + 20;// straight line
            int H1y11 = y11 + 10;
            int H1y12 = y11 + 15 - 10;
            int H2y11 = y11 + 15;
            int H2y12 = y11 + 15 - 5;
            p.setColor(Color.BLACK);
            c.drawLine(x - 10, y11, x - 10, y12, p);// vertical
            c.drawLine(x - 10, H1y11, xW1, H1y12, p);// slope 1
            c.drawLine(x - 10, H2y11, xW1, H2y12, p);// slope 2
            c.drawLine(xW1, y21, xW1, y22, p);// vertical

            p.setStrokeWidth(strokeWidth);
            p.setColor(tmpColor);
        }

    }

    /**
     * draw the sharp note
     *
     * @param context            application context
     * @param c                  canvas
     * @param channel            position on the staff
     * @param m                  offset added to the position
     * @param offset             x position
     * @param _stringPositions   string positions
     * @param orientation        orientation for tab height
     * @param screenResolution   screen resolution for tab height
     */
    public void drawMusicalSharp(Context context, Canvas c, float channel, float m, int offset, int[] _stringPositions,
                                 int orientation, int screenResolution) {
        // As with the harmonic mark, an out-of-range position draws nothing rather than clamping.
        if (_stringPositions.length > (channel + m)) {
            Paint p = basicDrawables.getStringsPaint();
            int x = offset;
            int y = _stringPositions[(int) (channel + m)];
            int description_case = 10;

            int tmpColor = p.getColor();

            // vertical dimension
            y = y - (description_case / 2);
            // center x
            x = x + (description_case / 2) - 1;

            // With offset 100 and row y 60, y becomes 55 and x becomes 104. The verticals run at x
            // 92 from 55 to 73 and at x 96 from 51 to 69. The crossbars go from x 89 to 99, rising
            // 4 pixels: (89,61) to (99,57), and (89,66) to (99,62).
            int y11 = y;
            int y12 = y11 + 18;
            int xW1 = x - 18 + description_case;
            int y21 = y - 0 - 0 + 0 - 4;// up
            int y22 = y12 - 4;// up
            int xW2 = x - 15 + description_case;
            int xW3 = x - 15;
            int y31 = y + 6;// center horizontal
            int y32 = y31 - 4;// up

            int y41 = y31 + 5; // down horizontal
            int y42 = y41 - 4;

            // vertical
            p.setColor(Color.BLACK);
            // The width is set before the first line so all four strokes share it. Only the color
            // is saved and restored afterwards.
            float strokeWidth = 0.5f;
            p.setStrokeWidth(strokeWidth);
            c.drawLine(x - 12, y11, // x1,y1
                    x - 12, y12, p); // x2,y2

            // vertical
            c.drawLine(xW1, y21, xW1, y22, p);

            // horizontal up
            c.drawLine(xW3, y31, xW2, y32, p);

            // horizontal down
            c.drawLine(xW3, y41, xW2, y42, p);

            p.setColor(tmpColor);
        }
    }

    /**
     * draw key signature sharp
     *
     * @param context            application context
     * @param c                  canvas
     * @param channel            position on the staff
     * @param m                  offset added to the position
     * @param offset             x position
     * @param _stringPositions   string positions for each string
     * @param orientation        orientation of screen
     * @param screenResolution   screen resolution
     */
    public void drawMusicalKeySignatureSharp(Context context, Canvas c, float channel, float m,
                                             int offset, int[] _stringPositions, int orientation, int screenResolution) {
        // This is the same sharp shape as drawMusicalSharp but taller, with the bars spread
        // further apart, for use in the key signature. An out-of-range position draws nothing.
        if (_stringPositions.length > (channel + m)) {
            Paint p = basicDrawables.getStringsPaint();
            int x = offset;
            int y = _stringPositions[(int) (channel + m)];
            int description_case = 10;
            int delta_y_symbol = 10;

            int tmpColor = p.getColor();

            // vertical dimension
            y = y - delta_y_symbol;
            // center x
            x = x + 3;

            // With offset 100 and row y 60, y becomes 50 and x becomes 103. The verticals are 25
            // long, at x 91 (50 to 75) and x 95 (46 to 71). The crossbars run from x 88 to 98 at
            // 58 to 54 and at 68 to 64, which puts them 10 apart instead of 5.
            int y11 = y;
            int y12 = y11 + 25;
            int xW1 = x - 18 + description_case;
            int y21 = y - 0 - 0 + 0 - 4;// up
            int y22 = y12 - 4;// up
            int xW2 = x - 15 + description_case;
            int xW3 = x - 15;// center horizontal
            int y31 = y + 6 + 2; // center horizontal middle
            int y32 = y31 - 4;// up
            int y41 = y31 + 10; // center horizontal down
            int y42 = y41 - 4;// up

            // vertical
            p.setColor(Color.BLACK);
            float strokeWidth = 0.5f;
            p.setStrokeWidth(strokeWidth);
            c.drawLine(x - 12, y11, // x1,y1
                    x - 12, y12, p); // x2,y2

            // vertical
            c.drawLine(xW1, y21, xW1, y22, p);

            // horizontal up
            c.drawLine(xW3, y31, xW2, y32, p);

            // horizontal down
            c.drawLine(xW3, y41, xW2, y42, p);

            p.setColor(tmpColor);
        }
    }

    /**
     * draw the flat sign
     *
     * @param context             		application context
     * @param c                     	canvas
     * @param channel                   position on the staff
     * @param m                      	offset added to the position
     * @param offset                 	x position
     * @param _stringPosition 			string position
     * @param p                         paint object
     * @param orientation       		orientation
     * @param screenResolution 			resolution
     */
    public void drawMusicalFlat(Context context, Canvas c, float channel, float m, int offset, int[] _stringPosition,
                                Paint p, int orientation, int screenResolution) {
        int noteHeight = 0;
        int noteWidth = 0;
        int musical_string_offset = 0;

        // spacing between strings for the orientation; not used for placing the sign
        if (orientation == 1) {
            if (!isTabletMode) {
                musical_string_offset = Constants.STRING_DISTANCE_PORT;
            }
        } else if (orientation == 2) {
            if (!isTabletMode) {
                musical_string_offset = Constants.STRING_DISTANCE_LAND;
            }
        } else if (!isTabletMode) {
            musical_string_offset = Constants.STRING_DISTANCE_PORT;
        }

        // The image starts 8 pixels left of the given x, so the sign sits ahead of the note it
        // marks.
        int x = offset - 8; // offset for the image

        // Clamping is the same as for notes, so a flat past the staff sits on the last row.
        int note_y_position = (_stringPosition.length > (int) (channel + m)) ? _stringPosition[(int) (channel + m)]
                : _stringPosition[_stringPosition.length - 1];

        // The sign is lifted 7 pixels, one more than a note head's 6.
        int note_y_add_offset = note_y_position - 7;

        Drawable d = basicDrawables.getNoteFlat(context.getResources());

        // The drawable is shown at a quarter of its intrinsic size. A 40x80 image becomes 10x20,
        // placed with its top-left at (offset - 8, row - 7).
        noteWidth = d.getIntrinsicWidth() / 4;
        noteHeight = d.getIntrinsicHeight() / 4;

        d.setBounds(x, note_y_add_offset, x + noteWidth, note_y_add_offset + noteHeight);

        // render note at specific location
        d.draw(c);
    }

    /**
     * this function will draw the rest notations in the musical notation section.
     *
     * @param context          application context
     * @param c                canvas
     * @param convertDuration  duration of note
     * @param indent           x position
     * @param _stringPositions positions of strings
     * @param stringExtra      offset of the first string
     * @param p                paint object
     * @param orientation      orientation
     * @param screenResolution screen resolution
     */
    public void drawMusicalRests(Context context, Canvas c, int convertDuration, int indent, int[] _stringPositions,
                                 float stringExtra, Paint p, int orientation, int screenResolution) {
        Drawable d;
        int imageHeight = 0;
        int imageWidth = 0;
        int orientationOffset = 0;
        int staffPosition = 0;
        boolean phoneMode = false;
        boolean istablet = false;
        int musical_string_offset = 0;
        int y1;

        // A phone is any resolution other than the two tablet constants, unless the device is a
        // Kindle Fire.
        if (screenResolution != Constants.WINDOW_TAB_10
                && screenResolution != Constants.WINDOW_TAB
                && !isKindleFire) {
            phoneMode = true;
        }

        if (isTabletMode || isKindleFire) {
            istablet = true;
        }
        //determine the spacing between strings based on screen size and orientation
        if (orientation == 1) {
            // Tablets use a fixed 16-pixel spacing. Phones use the constant for the orientation,
            // with portrait also covering unknown orientation values.
            musical_string_offset = (istablet) ? 16 : Constants.STRING_DISTANCE_PORT;
        } else if (orientation == 2) {
            musical_string_offset = (istablet) ? 16 : Constants.STRING_DISTANCE_LAND;
        } else {
            musical_string_offset = (istablet) ? 16 : Constants.STRING_DISTANCE_PORT;
        }

        // The rest type depends on the duration code. The values -2 and 254 draw a filled bar
        // hanging from a line, -1 and 255 draw a bar sitting on a line, 0 to 4 draw rest images,
        // and any other value draws nothing.
        switch (convertDuration) {
            case -2:
                imageWidth = 20;
                imageHeight = 10;
                y1 = musical_string_offset;
                // Since phoneMode is false here, this test holds only when screenResolution is
                // Constants.WINDOW_TAB on a non-Kindle device. On a tablet with that resolution,
                // y1 is 16 - 5 + row, which is row + 11.
                if (screenResolution != Constants.WINDOW_TAB_10 && !phoneMode && !isKindleFire) {
                    y1 -= imageHeight / 2;
                }
                y1 += _stringPositions[(int) stringExtra + 2];
                // The caller's paint is changed to black fill and left that way after the bar is
                // drawn.
                p.setColor(Color.BLACK);
                p.setStyle(Paint.Style.FILL);
                c.drawRect(indent, y1, indent + imageWidth, y1 + imageHeight - orientationOffset, p);
                break;
            case -1:
                imageWidth = 20;
                imageHeight = 10;
                if (screenResolution != Constants.WINDOW_TAB_10 && !phoneMode && !isKindleFire) {
                    // On a WINDOW_TAB screen, as derived above, the bar shrinks from 10 to 5
                    // pixels high.
                    imageHeight -= imageHeight / 2;
                }
                staffPosition = 10;
                // The bar uses the next row down, stringExtra + 3, raised by 10. On a tablet this
                // gives row + 6.
                y1 = musical_string_offset + _stringPositions[(int) stringExtra + 3] - staffPosition;
                p.setColor(Color.BLACK);
                p.setStyle(Paint.Style.FILL);
                c.drawRect(indent, y1, indent + imageWidth, y1 + imageHeight - orientationOffset, p);
                break;
            case 0: // quarter rest
                // y position for rests are assigned here
                staffPosition = 5;
                // Image rests hang 5 pixels above row stringExtra + 2 and ignore the string
                // spacing altogether.
                y1 = _stringPositions[(int) stringExtra + 2] - staffPosition;

                d = basicDrawables.getRest4(context.getResources());

                // Sizing starts from the drawable's own pixel size, then may be halved or scaled
                // below.
                imageWidth = d.getIntrinsicWidth();
                imageHeight = d.getIntrinsicHeight();
                // half the size of the rest
                if (screenResolution != Constants.WINDOW_TAB_10
                        && !phoneMode && !isKindleFire) {
                    // This halving happens only on WINDOW_TAB screens, by the same reasoning as in
                    // the whole-rest case. WINDOW_TAB_10 and Kindle devices keep full size.
                    imageWidth = imageWidth / 2;
                    imageHeight = imageHeight / 2;
                }
                // scale the rest down for handsets
                if (phoneMode) {
                    // The halving and the phone scale never both apply, because the halving needs
                    // phoneMode to be false.
                    imageWidth = (int) (imageWidth * (phoneNoteFactor));
                    imageHeight = (int) (imageHeight * (phoneNoteFactor));
                }

                d.setBounds(indent, y1, indent + imageWidth,
                        y1 + imageHeight - orientationOffset);
                d.draw(c);
                break;
            case 1: // 8th rest
                // y position for rests are assigned here
                staffPosition = 5;
                // The 8th rest has the same placement and sizing rules as the quarter rest. Only
                // the drawable differs.
                y1 = _stringPositions[(int) stringExtra + 2] - staffPosition;

                d = basicDrawables.getRest8(context.getResources());

                imageWidth = d.getIntrinsicWidth();
                imageHeight = d.getIntrinsicHeight();
                // half the size of the rest
                if (screenResolution != Constants.WINDOW_TAB_10
                        && !phoneMode && !isKindleFire) {
                    imageWidth = imageWidth / 2;
                    imageHeight = imageHeight / 2;
                }
                // scale the rest down for handsets
                if (phoneMode) {
                    imageWidth = (int) (imageWidth * (phoneNoteFactor));
                    imageHeight = (int) (imageHeight * (phoneNoteFactor));
                }
                d.setBounds(indent, y1, indent + imageWidth,
                        y1 + imageHeight - orientationOffset);
                d.draw(c);
                break;
            case 2: // 16th rest
                // y position for rests are assigned here
                staffPosition = 5;
                // The 16th rest has the same placement and sizing rules as the quarter rest, drawn
                // with the 16th image.
                y1 = _stringPositions[(int) stringExtra + 2] - staffPosition;

                d = basicDrawables.getRest16(context.getResources());

                imageWidth = d.getIntrinsicWidth();
                imageHeight = d.getIntrinsicHeight();
                // half the size of the rest
                if (screenResolution != Constants.WINDOW_TAB_10
                        && !phoneMode && !isKindleFire) {
                    imageWidth = imageWidth / 2;
                    imageHeight = imageHeight / 2;
                }
                // scale the rest down for handsets
                if (phoneMode) {
                    imageWidth = (int) (imageWidth * (phoneNoteFactor));
                    imageHeight = (int) (imageHeight * (phoneNoteFactor));
                }
                d.setBounds(indent, y1, indent + imageWidth,
                        y1 + imageHeight - orientationOffset);
                d.draw(c);
                break;
            case 3: // 32nd rest
                // y position for rests are assigned here
                staffPosition = 5;
                // The 32nd rest has the same placement and sizing rules, drawn with the 32nd
                // image.
                y1 = _stringPositions[(int) stringExtra + 2] - staffPosition;

                d = basicDrawables.getRest32(context.getResources());

                imageWidth = d.getIntrinsicWidth();
                imageHeight = d.getIntrinsicHeight();
                // half the size of the rest
                if (screenResolution != Constants.WINDOW_TAB_10
                        && !phoneMode && !isKindleFire) {
                    imageWidth = imageWidth / 2;
                    imageHeight = imageHeight / 2;
                }
                // scale the rest down for handsets
                if (phoneMode) {
                    imageWidth = (int) (imageWidth * (phoneNoteFactor));
                    imageHeight = (int) (imageHeight * (phoneNoteFactor));
                }
                d.setBounds(indent, y1, indent + imageWidth,
                        y1 + imageHeight - orientationOffset);
                d.draw(c);

                break;
            case 4: // 64th rest
                // y position for rests are assigned here
                staffPosition = 5;
                // The 64th rest has the same placement and sizing rules, drawn with the 64th
                // image.
                y1 = _stringPositions[(int) stringExtra + 2] - staffPosition;

                d = basicDrawables.getRest64(context.getResources());

                imageWidth = d.getIntrinsicWidth();
                imageHeight = d.getIntrinsicHeight();
                // half the size of the rest
                if (screenResolution != Constants.WINDOW_TAB_10
                        && !phoneMode && !isKindleFire) {
                    imageWidth = imageWidth / 2;
                    imageHeight = imageHeight / 2;
                }
                // scale the rest down for handsets
                if (phoneMode) {
                    imageWidth = (int) (imageWidth * (phoneNoteFactor));
                    imageHeight = (int) (imageHeight * (phoneNoteFactor));
                }
                d.setBounds(indent, y1, indent + imageWidth,
                        y1 + imageHeight - orientationOffset);
                d.draw(c);
                break;
            // This matches case -2 except for the extra half-height lift on every device. On a
            // WINDOW_TAB tablet, y1 becomes 16 - 5 - 5 + row, which is row + 6 instead of row +
            // 11.
            case 254:
                imageWidth = 20;
                imageHeight = 10;
                y1 = musical_string_offset;
                if (screenResolution != Constants.WINDOW_TAB_10 && !phoneMode && !isKindleFire) {
                    y1 -= imageHeight / 2;
                }
                y1 -= imageHeight / 2;
                y1 += _stringPositions[(int) stringExtra + 2];
                p.setColor(Color.BLACK);
                p.setStyle(Paint.Style.FILL);
                c.drawRect(indent, y1, indent + imageWidth, y1 + imageHeight - orientationOffset, p);
                break;
            // This draws the same as case -1: the same height rule, row stringExtra + 3 and a
            // 10-pixel lift.
            case 255:
                imageHeight = 10;
                imageWidth  = 20;
                if (screenResolution != Constants.WINDOW_TAB_10 && !phoneMode && !isKindleFire) {
                    imageHeight -= imageHeight / 2;
                }
                staffPosition = 10;
                y1 = musical_string_offset + _stringPositions[(int) stringExtra + 3] - staffPosition;

                p.setColor(Color.BLACK);
                p.setStyle(Paint.Style.FILL);
                c.drawRect(indent, y1, indent + imageWidth, y1 + imageHeight - orientationOffset, p);
                break;
            // Unknown duration codes draw nothing and leave the caller's paint untouched.
            default:
                break;
        }
    }

	// ---- drawing helpers formerly in BasicRenderer.9.java
	/*
	 * Draws the standard-notation parts of a score onto an Android Canvas: note stems pointing up or
	 * down, treble and bass clefs, and the choice between two time-signature layouts. Each call gets
	 * an array of string-line Y coordinates and a staff position, and finds the pixel row by indexing
	 * that array with the position plus stVal or startYStrings. Fixed pixel offsets chosen by device
	 * flags (phone, tablet, Kindle Fire, Nexus) and by orientation then adjust the result. The stem
	 * methods read the beat group's highest and lowest staff positions so a stem can be stretched to
	 * line up with the rest of its group. They draw with the stem Paint from basicDrawables, recording
	 * its color and stroke width first and setting them back afterwards.
	 */
	/**
	 * Draws an upward stem at the right of a note head and returns the Y of the stem's base. That
	 * is the note's string line for a single note, or maxPosOfNote + 6 when the notes span several
	 * positions. It stays 0 when a single note's position lies more than one entry past lineY.
	 */
	public int drawMusicalStemFaceUp(Context ctx, Canvas c, float xPos, int[] lineY, 
			float highestNoteOnScore, float lowestNoteOnScore, float stVal, int mod, 
			int orientation, int screenResolution, GpBeatGroupVo beatGroup, 
			int nodeQuaversCount, float beatWidth, float groupWidth, int beatSubIndex, int noteCount,
			Paint aPaint, boolean hasOpposite, int durationType, int maxPosOfNote) {
		
		int noteWidth = basicDrawables.getNoteWhole(ctx.getResources()).getIntrinsicWidth();
		// Default offset from the note origin to the stem is half the whole-note width minus 5,
		// e.g. 20 px gives 5; phones and 10-inch screens replace it below.
		int noteWidthVal = noteWidth / 2 - 5;
		boolean isTablet = false;
		boolean isPhone = false;
		// Phone means neither tablet resolution nor Kindle Fire, while isTablet comes from the
		// mode flags, so Nexus mode on a phone-sized screen is both.
		if (screenResolution != Constants.WINDOW_TAB_10 
				&& screenResolution != Constants.WINDOW_TAB
				&& !isKindleFire) {
			isPhone = true;
		}
		if (isTabletMode || isKindleFire || isNexusMode) {
			isTablet = true;
		}
		
		if (isPhone && !isNexusMode) {
			noteWidthVal = (int) (noteWidth * phoneNoteFactor - 7);
		}
		// The phone and 10-inch conditions exclude each other, so at most one scaling applies;
		// 10-inch screens also shift x by 4 px instead of 2.
		if (screenResolution == Constants.WINDOW_TAB_10 || isKindleFire) {
			noteWidthVal = (int) (noteWidth * tab10NoteFactor - 7);
			xPos = xPos + 4;
		} else {
			xPos = xPos + 2;
		}
		// Non-tablets keep STRING_DISTANCE_LAND in every orientation, and tablets use 16 in every
		// orientation; after halving, a tablet step is 16 / 2 - 1 = 7 px.
		int correctionDistance = Constants.STRING_DISTANCE_LAND;

		if (isTablet) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (isTablet) {
					correctionDistance = 16;
				} else
					correctionDistance = Constants.STRING_DISTANCE_PORT;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (isTablet) {
					correctionDistance = 16;
				} else
					correctionDistance = Constants.STRING_DISTANCE_LAND;
			} else {
				if (isTablet) {
					correctionDistance = 16;
				} else
					correctionDistance = Constants.STRING_DISTANCE_PORT;
			}
		}
		// half of the string distance is one staff step
		correctionDistance = (correctionDistance / 2) - 1;
		int yLine = musicalStem;
		int yPos = 0;
		Paint mPaint;
		mPaint = basicDrawables.getStemsPaint();
		if (lowestNoteOnScore == highestNoteOnScore) {
			float realPos = lowestNoteOnScore + stVal;
			while (lineY.length > realPos && realPos == lineY.length) {
				realPos--;
			}

			// Only index lineY when the position is inside it; one past the end is handled by the
			// fallback branch below.
			if (lineY.length > realPos) {
				mPaint = basicDrawables.getStemsPaint();
				xPos += noteWidthVal;
				yPos = lineY[(int) realPos];
				int stemTop = yPos - yLine;
				int origColor = mPaint.getColor();
				float origStroke = mPaint.getStrokeWidth();

				// Example: group stem position 3, this note at 6, tablet step 7, so the top rises
				// 3 * 7 = 21 px.
				if (beatGroup != null
						&& beatGroup.getHighestStaffNotePosStem() < lowestNoteOnScore) {
					// lengthen the stem up to the highest stem position of the group
					int keyVal = (int) Math.abs(beatGroup
							.getHighestStaffNotePosStem() - lowestNoteOnScore);
					stemTop -= correctionDistance * keyVal;
				}
				if (isNexusMode) {
					// In Nexus mode, the first beat of a non-solo group gets 18 px more stem.
					int BEAT_COUNT = beatGroup.getFirstBeatIndex();
					if (BEAT_COUNT == beatSubIndex && !beatGroup.isBeatSolo()) {
						stemTop = stemTop - 18;
					}
				}
				
				c.drawLine(xPos, yPos, xPos, stemTop, mPaint);
				c.drawLine(xPos, yPos, xPos, stemTop, mPaint);

				// Flags are drawn only for a solo beat or when there is no group, each 7 px above
				// the previous one starting at the stem top.
				boolean isBeatSoloMax = false;
				if (beatGroup == null) {
					isBeatSoloMax = true;
				}
				if (beatGroup != null) {
					isBeatSoloMax = beatGroup.isBeatSolo();
				}
				if (nodeQuaversCount >= 0 && isBeatSoloMax) {
					for (int j = 0; j < nodeQuaversCount; j++) {
						drawMusicalQuaverUp(ctx, c, mPaint, xPos, stemTop, orientation, screenResolution);
						stemTop -= 7;
					}
				}
				
				// Put back the stem paint's stroke width and color recorded before drawing.
				mPaint.setStrokeWidth(origStroke);
				mPaint.setColor(origColor);
			} else if ((int) realPos - 1 < lineY.length) {
				// fall back to the last string
				mPaint = basicDrawables.getStemsPaint();
				// Reached only when (int) realPos equals lineY.length, e.g. 12 lines and position
				// 12 uses lineY[11]; the stem is then shortened by one step at the line below.
				xPos += noteWidthVal;
				yPos = lineY[(int) realPos - 1];
				int stemTop = yPos - yLine;
				int origColor = mPaint.getColor();
				float origStroke = mPaint.getStrokeWidth();

				if (beatGroup.getHighestStaffNotePosStem() < lowestNoteOnScore) {
					int keyVal = (int) Math.abs(beatGroup
							.getHighestStaffNotePosStem() - lowestNoteOnScore);
					stemTop -= correctionDistance * keyVal;
				}
				stemTop += correctionDistance;

				c.drawLine(xPos, yPos, xPos, stemTop, mPaint);
				c.drawLine(xPos, yPos, xPos, stemTop, mPaint);

				boolean isBeatSoloMax = false;
				if (beatGroup == null) {
					isBeatSoloMax = true;
				}
				if (beatGroup != null) {
					isBeatSoloMax = beatGroup.isBeatSolo();
				}

				// Any count except -2 enters here, but a zero or negative count draws no flags
				// because the loop bound is not positive.
				if (nodeQuaversCount != -2 && isBeatSoloMax) {
					for (int j = 0; j < nodeQuaversCount; j++) {
						drawMusicalQuaverUp(ctx, c, mPaint, xPos, stemTop, orientation, screenResolution);
						stemTop -= 7;
					}
				}
				mPaint.setStrokeWidth(origStroke);
				mPaint.setColor(origColor);
			}
		} else {
			int yPosStem = 0;
			// 2 or more notes on different strings
			int j = (int) (highestNoteOnScore);
			// Walks positions from the truncated highest up to, but not including, the lowest.
			// Each in-range position draws from maxPosOfNote + 6 to its own stemTop, and the last
			// stemTop drawn is kept in yPosStem for the extension below.
			for (int i = j; i < lowestNoteOnScore; i++) {
				if (lineY.length > (int) (i + stVal)) {
					mPaint = basicDrawables.getStemsPaint();
					float stemX = xPos + noteWidthVal;
					yPos = lineY[(int) (i + stVal)]; // position on the String line
					// The note nearest the lowest position may rise 5 px on phones or 11 px
					// elsewhere and other notes rise 1 px; tablets then move down 6 px and other
					// screens 5 px.
					if (isPhone) {
						if (i + 1 >= lowestNoteOnScore
								&& (i + stVal) % 2.0f != mod) {
							yPos -= 5;
						} else
							yPos -= 1;
					} else {
						if (i + 1 >= lowestNoteOnScore
								&& (i + stVal) % 2.0f != mod) {
							yPos -= 11;
						} else
							yPos -= 1;
					}
					
					if (isTablet) {
						yPos += 6;
					} else yPos += 5;
					
					mPaint.getColor();
					float origStroke = mPaint.getStrokeWidth();
				
					int stemTop = yPos - yLine;

					// The offsets below apply only when some beat in the group holds more than one
					// note. They depend on whether the beat is solo, on noteCount, on the parity
					// of the position span and on mod; in a non-solo beat the stem top also moves
					// down 3 px.
					if (beatGroup.getHighestNotesCountInABeat() > 1) {
						if (beatGroup.isBeatSolo()) {
							float x = (highestNoteOnScore - lowestNoteOnScore)
									% 2.0f;
							
							if (x != 0) {
								if (noteCount % 2 != 0) {
									if (noteCount < 5)
										yPos += noteCount * 2;
								} else {
									yPos += noteCount * 2;
									if (noteCount == 2) {
										yPos += 4;
									}
								}
							} else {
								if (noteCount == 2 && mod == 0) {
									yPos += noteCount * 2;
									if (noteCount == 2) {
										yPos += 4;
									}
								}
							}
						} else {
							stemTop += 3;
							yPos += 3;
							if (noteCount == 2) {
								if (!(lowestNoteOnScore % 2.0f == 0)) {
									if (mod == 1) {
										if (noteCount == 2) {
											yPos -= 1;
											float hN = beatGroup.getHighestStaffNotePos2() + stVal;
											float lN = beatGroup.getLowestStaffNotePos2() + stVal;
											// The spread between the group's highest and lowest
											// positions decides the offset: under 11 steps adds 4
											// px.
											if ((lN - hN) < 11) {
												yPos += 4;
											} 
										}
									} else yPos += (noteCount + 2);
								} else {
									yPos += (noteCount + 2);
								}
							} else {
								
								if (mod == 1) {
									yPos+= 4;
									if (noteCount == 4) {
										yPos -= 4;
									}
									float hN = beatGroup.getHighestStaffNotePos2() + stVal;
									float lN = beatGroup.getLowestStaffNotePos2() + stVal;
									// Spread under 10 adds 6 px, under 15 adds 4 px, otherwise 3
									// px.
									if ((lN - hN) < 10) {
										yPos += 6;
									} else if ((lN - hN) < 15) {
										yPos += 4;
									} else yPos += 3;
								} else yPos += 4;
							}
						}
					}
					yPosStem = stemTop;
					// The stem base is always maxPosOfNote + 6, which is also the value returned.
					yPos = maxPosOfNote + 6;

					c.drawLine(stemX, yPos, stemX, stemTop, mPaint);
					c.drawLine(stemX, yPos, stemX, stemTop, mPaint);
					mPaint.setStrokeWidth(origStroke);
				}
			}
			
			// draw stem up to max position
			yPos = maxPosOfNote + 6;
			int yPosEnd = yPos;
			// The extension is drawn only when the group's highest stem position is above this
			// note. Its top moves down 4 px and then up one step per position. On non-tablets with
			// four or more notes, diff is halved before it raises the base, e.g. 5 becomes 2.
			if (beatGroup.getHighestStaffNotePosStem() < lowestNoteOnScore) {
				int diff = (int) Math.abs(beatGroup
						.getHighestStaffNotePosStem() - lowestNoteOnScore);
				if (beatGroup != null) {
					yPosStem += 4;
				}
				yPosStem -= correctionDistance * diff;
				if (!isTablet) {
					if (noteCount >= 4) {
						if (diff > 0) {
							diff = diff / 2;
						}
					}
					yPosEnd = yPosEnd - diff;
				}
				mPaint = basicDrawables.getStemsPaint();
				float stemX = xPos + noteWidthVal;
				int origColor = mPaint.getColor();
				float origStroke = mPaint.getStrokeWidth();
				// Nexus mode lowers the extension's base by 2 px and raises its top by 22 px.
				if (isNexusMode) {
					yPosEnd += 2;
					yPosStem -= 22;
				}
				
				c.drawLine(stemX, yPosEnd, stemX, yPosStem, mPaint);
				c.drawLine(stemX, yPosEnd, stemX, yPosStem, mPaint);

				mPaint.setStrokeWidth(origStroke);
				mPaint.setColor(origColor);
			}
		}
		return yPos;
	}
		

	// method to display musical note stem down
	public int drawMusicalStemFaceDown(Context ctx, Canvas canvasView, float xPos, int[] lineY, 
			float highestNoteOnScore, float lowestNoteOnScore, float stVal, int mod, 
			int orientation, int screenResolution, GpBeatGroupVo beatGroup, 
			int nodeQuaversCount, float beatWidth, float groupWidth, int beatSubIndex, int noteCount, Paint aPaint,
			boolean hasOpposite) {
		
		// A fixed 14 px head width gives an x offset of 14 / 2 - 3 = 4. Unlike the upward stem,
		// isTablet here ignores Nexus mode.
		int noteWidth = 14;
		int noteWidthVal = (noteWidth/2) - 3;
		boolean isTablet = false;

		if (isTabletMode || isKindleFire) {
			isTablet = true;
		}
		int retY = 0;
		// When the beat also has a stem in the other direction, this stem shifts right by 4 px.
		if (hasOpposite) {
			xPos += (float) noteWidthVal;
		}
		int correctionDistance = Constants.STRING_DISTANCE_LAND;

		if (isTablet) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (isTablet) {
					correctionDistance = 16;
				} else
					correctionDistance = Constants.STRING_DISTANCE_PORT;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (isTablet) {
					correctionDistance = 16;
				} else
					correctionDistance = Constants.STRING_DISTANCE_LAND;
			} else {
				if (isTablet) {
					correctionDistance = 16;
				} else
					correctionDistance = Constants.STRING_DISTANCE_PORT;
			}
		} 
		// Same step as the upward stem, e.g. 7 px on tablets.
		correctionDistance = (correctionDistance / 2) - 1;
		xPos += 2;
		
		if (lowestNoteOnScore == highestNoteOnScore) {
			float realPos = lowestNoteOnScore + stVal;
			if (lineY.length > realPos) {
				Paint mPaint = basicDrawables.getStemsPaint();
				// With more than one note the stem sits 4 px further left. It runs from the string
				// line + 2 (+5, then -3 when drawn) down to the line + musicalStem, plus any
				// extensions.
				float stemX = xPos - (noteCount > 1 ? 4 : 0);
				int yPos = lineY[(int) realPos];
				int origColor = mPaint.getColor();
				float origStroke = mPaint.getStrokeWidth();
				int yPosStem = yPos + musicalStem;
				// Example: group lowest position 8, this note at 5, tablet step 7, so the stem
				// grows 3 * 7 = 21 px.
				if (beatGroup != null && lowestNoteOnScore < beatGroup.getLowestStaffNotePos2()) {
					// lengthen the stem down to the lowest note of the group
					int diff = (int) Math.abs(beatGroup.getLowestStaffNotePos2() - lowestNoteOnScore);
					yPosStem += correctionDistance * diff;
				}
				yPos += 5;
				float lows = beatGroup.getLowestStaffNotePos2();
				float highs = beatGroup.getHighestStaffNotePos2();
				// Adds 4 px when no beat in the group holds more than one note and the group spans
				// at most 8 positions.
				if (beatGroup.getHighestNotesCountInABeat() == 1 && !(lows - highs > 8)) {
					yPosStem += 4;
				}
				if (isNexusMode) {
					yPosStem += 3;
					retY = yPos;
				}
				canvasView.drawLine(stemX, yPos - 3, stemX, yPosStem, mPaint);
				canvasView.drawLine(stemX, yPos - 3, stemX, yPosStem, mPaint);

				boolean isBeatSoloMax = false;
				if (beatGroup == null) {
					isBeatSoloMax = true;
				}
				if (beatGroup != null) {
					isBeatSoloMax = beatGroup.isBeatSolo();
				}
				// Flags start at the stem bottom, 1 px to the right, each drawn 7 px higher than
				// the last.
				if (nodeQuaversCount >= 0 && isBeatSoloMax) {
					for (int j2 = 0; j2 < nodeQuaversCount; j2++) {
						drawMusicalQuaver(ctx, canvasView, mPaint, stemX + 1, yPosStem,
								orientation, screenResolution);
						yPosStem -= 7;
					}
				}

				mPaint.setStrokeWidth(origStroke);
				mPaint.setColor(origColor);
			}
		} else {
			// more than one note - different strings
			int yPosStem = 0;
			int yStartPos = 0;
			float stemX = xPos - noteWidthVal;
			int j = (int) (highestNoteOnScore);
			// Each in-range position draws from its line + 3 down to its line + musicalStem (+10
			// in Nexus mode). The start and end of the last segment drawn are kept for the
			// extension.
			for (int i = j; i < lowestNoteOnScore; i++) {
				if (lineY.length > (int) (i + stVal)) {
					Paint mPaint = basicDrawables.getStemsPaint();
					int yPos = lineY[(int) (i + stVal)]; // position on the String line
					if (hasOpposite) {
						yPos -= 2;
					}
					int origColor = mPaint.getColor();
					float origStroke = mPaint.getStrokeWidth();
					int stemBottom = yPos + musicalStem;
					if (isNexusMode) {
						stemBottom += 10;
						retY = yPos;
					}
					yPosStem = stemBottom;
					yPos += 3;
					yStartPos = yPos;
					canvasView.drawLine(stemX, yPos, stemX, stemBottom, mPaint);
					canvasView.drawLine(stemX, yPos, stemX, stemBottom, mPaint);
					mPaint.setStrokeWidth(origStroke);
					mPaint.setColor(origColor);
				}
			}
			// Extends from the last segment's start down by one step per position, up to the
			// group's lowest note.
			if (lowestNoteOnScore < beatGroup.getLowestStaffNotePos2()) {
				int diff = (int) Math.abs(beatGroup.getLowestStaffNotePos2() - lowestNoteOnScore);
				yPosStem += correctionDistance * diff;
				Paint mPaint = basicDrawables.getStemsPaint();
				int origColor = mPaint.getColor();
				float origStroke = mPaint.getStrokeWidth();
				canvasView.drawLine(stemX, yStartPos, stemX, yPosStem, mPaint);
				canvasView.drawLine(stemX, yStartPos, stemX, yPosStem, mPaint);
				mPaint.setStrokeWidth(origStroke);
				mPaint.setColor(origColor);
			}
		}
		// Stays 0 unless Nexus mode recorded a string-line Y.
		return retY;
	}

	/**
	 * Draws a G clef for clefType 0 or an F clef for 1; other values draw nothing. The left edge
	 * is startX - 25, and the top comes from notesY at startYStrings, or from its last entry when
	 * that index is past the end.
	 */
	public void drawMusicalClef(Context ctx, Canvas c, int startX, int[] notesY, float startYStrings, int orientation, int screenResolution, int clefType) {
		
		boolean isPhone = false;
		if (screenResolution != Constants.WINDOW_TAB_10 
				&& screenResolution != Constants.WINDOW_TAB
				&& !isKindleFire) {
			isPhone = true;
		}
		if (clefType == 0) {// treble clef
			Drawable d;
			int top = 0;
			int width = 0;
			int height = 0;
			
			int bottom = top + height;
			int right = startX + width;
			int yInc = Constants.STRING_DISTANCE_PORT;
			
			boolean isTabletMode = false;
			if (this.isTabletMode || isKindleFire) {
				isTabletMode = true;
			}
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (!isTabletMode) {
					yInc= Constants.STRING_DISTANCE_PORT;
				}
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (!isTabletMode) {
					yInc = Constants.STRING_DISTANCE_LAND;
				}
			} else {
				if (!isTabletMode) {
					yInc = Constants.STRING_DISTANCE_PORT;
				}
			}
			int aShift = 25;
			int rbeatStart = startX - aShift;
			
			if (notesY.length > (int) (0 + startYStrings)) {
				top = notesY[(int) (0 + startYStrings)];
			} else {
				top = notesY[notesY.length - 1];
			}

			int xPos = rbeatStart;
			// The G clef is raised 18 px above the reference line.
			top -= 18;

			d = basicDrawables.getClefG(ctx.getResources());
			width = d.getIntrinsicWidth();
			height = d.getIntrinsicHeight();
			// Phones scale by phoneNoteFactor, and WINDOW_TAB outside Kindle Fire by
			// tab10NoteFactor; a phone is never WINDOW_TAB, so e.g. a 40x80 clef becomes 30x60 on
			// a phone.
			if (isPhone) {
				width = (int) (width * phoneNoteFactor); 
				height = (int) (height * phoneNoteFactor); 
			}
			if (screenResolution == Constants.WINDOW_TAB
					&& !isKindleFire) {
				width = (int) (width * tab10NoteFactor); 
				height = (int) (height * tab10NoteFactor); 
			}
			int right2 = xPos + width;
			// Bounds come from the scaled intrinsic size, so the drawable is drawn at that scaled
			// size.
			d.setBounds(xPos, top, right2, top + height);
			d.draw(c);
			
		} else if (clefType == 1) {// bass clef
			Drawable d;
			int top = 0;
			int width = 0;
			int height = 0;
			
			int bottom = top + height;
			int right = startX + width;
			int yInc = Constants.STRING_DISTANCE_PORT;
			
			boolean isTabletMode = false;
			if (this.isTabletMode || isKindleFire) {
				isTabletMode = true;
			}
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (!isTabletMode) {
					yInc= Constants.STRING_DISTANCE_PORT;
				}
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (!isTabletMode) {
					yInc = Constants.STRING_DISTANCE_LAND;
				}
			} else {
				if (!isTabletMode) {
					yInc = Constants.STRING_DISTANCE_PORT;
				}
			}
			
			int aShift = 25;
			int rbeatStart = startX - aShift;
			
			if (notesY.length > (int) (0 + startYStrings)) {
				top = notesY[(int) (0 + startYStrings)];
			} else {
				top = notesY[notesY.length - 1];
			}
			
			// The F clef is placed 3 px below the reference line.
			top += 3;
			int xPos = rbeatStart;

			d = basicDrawables.getClefF(ctx.getResources());
			width = d.getIntrinsicWidth();
			height = d.getIntrinsicHeight();
			if (isPhone) {
				width = (int) (width * phoneNoteFactor); 
				height = (int) (height * phoneNoteFactor); 
			}
			if (screenResolution == Constants.WINDOW_TAB
					&& !isKindleFire) {
				width = (int) (width * tab10NoteFactor); 
				height = (int) (height * tab10NoteFactor); 
			}
			int right2 = xPos + width;
			d.setBounds(xPos, top, right2, top + height);
			d.draw(c);
		}
		
	}
	
	// tablets use the full layout, phones the compact one
	public void drawMusicalTimeSignatures(Context ctx, Canvas c, int numerator, int denominator, int totalStringsHeight, 
			int orientation, boolean isFirstMeasure, boolean hasRepeatStart, int screenResolution, 
			float startY, int keySigCtr, int startX) {
		// This is the opposite of the phone test used by the other methods; the wide-screen path
		// calls the 13-argument overload, passing true before startX.
		if (screenResolution == Constants.WINDOW_TAB_10 
				|| screenResolution == Constants.WINDOW_TAB
				|| isKindleFire) {
			drawMusicalTimeSignatures(ctx, c, numerator, denominator, totalStringsHeight, orientation, 
					isFirstMeasure, hasRepeatStart, screenResolution, startY, keySigCtr, 
					true, startX);
		} else {
			drawMusicalTimeSignatures2(ctx, c, numerator, denominator, totalStringsHeight, orientation, 
					isFirstMeasure, hasRepeatStart, screenResolution, startY, keySigCtr, 
					true, startX);
		}
	}

	// ---- drawing helpers formerly in BasicRenderer.10.java
	/*
	 * Draws music-notation glyphs onto an Android Canvas: time-signature digits, single quaver flags
	 * pointing down or up, and the beam lines and stems joining a beamed group of notes. Every method
	 * gets its Drawable from the shared basicDrawables helper using the Context's Resources, works out
	 * bounds, and draws it. Device flags and scale factors held on the instance pick the size and
	 * offset variants, so the same flags steer every method. drawMusicalGroupBar changes the caller's
	 * Paint while drawing and puts back its colour, stroke width and style before returning.
	 */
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
			noteWidth = nW * phoneNoteFactor;
			noteHeight = nH * phoneNoteFactor;
			isPhoneMode = true;
		}
		
		if (screenResolution == Constants.WINDOW_TAB_10 || isKindleFire){
			noteWidth = nW * tab10NoteFactor;
			noteHeight = nH * tab10NoteFactor;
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

	// ---- drawing helpers formerly in BasicRenderer.11.java
	/*
	 * Draws tuplet brackets with their number for beamed notes, chord names above a position, and
	 * lyrics below it on an Android Canvas, splitting any bracketed remark out of the lyrics. Each
	 * draw method picks a text size from the orientation and from device flags held in fields, then
	 * sets that size on a Paint taken from basicDrawables. The size stays on that paint after the
	 * call. drawMusicalDurations also writes the musicalStem field: 40 after a landscape call on
	 * a high-resolution screen and 30 after any other call, and every later call uses that value.
	 */
	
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
			musicalStem = (highScreenRes && orientation == Configuration.ORIENTATION_LANDSCAPE) ? 40 : 30;
			
	      	xPos = xPos + (duration/2) - FONT_END_OFFSET;
	      	// Stem-up brackets start 55 pixels below the stem offset and stem-down ones 10. Both
	      	// endpoints move by the same amount, so only their original difference gives the
	      	// bracket its slope.
	      	yPos = yPos + musicalStem + 55;
	      	startYY = startYY + musicalStem + 55;
		}      	
	      else
	      {
				musicalStem = (highScreenRes && orientation == Configuration.ORIENTATION_LANDSCAPE) ? 40 : 30;
					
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
						  tiedNoteDivisor = Math.round(tiedNoteDivisor / 2.0f);
						  tiedNoteDivisor = tiedNoteDivisor + 1;
						  priorNoteWasHalved = true;
					  }

					  // A rest before the note cancels the bracket. The width then falls back to
					  // half, unless the previous-beat step already halved it.
					  if (isPrevRest)
					  {
						  currentType = STRAIGHT;
						  if (!priorNoteWasHalved)
						  {
							  tiedNoteDivisor = Math.round(tiedNoteDivisor / 2);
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
							  tiedNoteDivisor = Math.round(tiedNoteDivisor / 2);
							  priorNoteWasHalved = true;
						  }						  
					  }
				  }
				  else
				  {
					  if (nextDur == currentDur && !priorNoteWasHalved)
					  {
						  tiedNoteDivisor = Math.round(tiedNoteDivisor / 2);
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
						  tiedNoteDivisor = Math.round(tiedNoteDivisor / 2.0f);
						  tiedNoteDivisor = tiedNoteDivisor + 1;
						  priorNoteWasHalved = true;
					  }

					  if (isPrevRest)
					  {
						  currentType = STRAIGHT;
						  if (!priorNoteWasHalved)
						  {
							  tiedNoteDivisor = Math.round(tiedNoteDivisor / 2);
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
					  tiedNoteDivisor = Math.round(tiedNoteDivisor / 2);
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
			  tiedNoteDivisor = Math.round(tiedNoteDivisor / 2);
			  priorNoteWasHalved = true;
		  }
		  
		  // The added 1 keeps the halved width one pixel wider, e.g. 17 / 2 = 8 plus 1 gives 9.
		  if (currentType == FLAG && previousDuration != -3 && previousDuration < 1 && note > 0 && note != 255 && note != 254)
		  {
			  tiedNoteDivisor = Math.round(tiedNoteDivisor / 2) + 1;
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
					tiedNoteDivisor = Math.round(tiedNoteDivisor / 2.0f);
					tiedNoteDivisor = tiedNoteDivisor + 1;	  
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
					  tiedNoteDivisor = Math.round(tiedNoteDivisor / 2);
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

	// ---- drawing helpers formerly in BasicRenderer.12.java
	/*
	 * Draws tablature extras on an Android Canvas: lyric syllables with their remarks, small note
	 * heads built from Bezier curves or masked ovals, and a vertical offset for a block of string
	 * positions. The lyric methods place each syllable from its horizontal offset. A syllable drops to
	 * a second row when it would overlap the previous one, and any remark is handed to
	 * drawMusicalRemarks. The text paints come from the shared basicDrawables, and each method puts
	 * their color back afterwards. Note heads use fresh paints and, for hollow heads, a temporary
	 * 20x20 bitmap. The isTabletMode and isKindleFire flags and the screen-resolution value choose
	 * sizes and scale factors throughout.
	 */
	/**
	 * Draws each syllable at xStart1 plus half of the sum of runningWidth and its own start
	 * offset. xStart1 is the absolute distance between x and totalMeasureWidth.
	 */
	public void drawMusicalLyrics2(Canvas canvas, int x, int y,
			int remarksYPos, int orientation, ArrayList<GpMTBLyricVo> mLyrics,
			float totalMeasureWidth, int numStrings, boolean drawingMarker, int screenResolution,
			float multiplier, int runningWidth) {
		int remarkY = remarksYPos - 15;

		// Syllables sit 25 pixels below y, or 35 pixels below y when pushed to the second row.
		int syllableY = y + 25;
		// Fixed per-character width used to estimate where a syllable ends; the text itself is
		// never measured.
		int lyricsTextWidth = 11;
		int lyricsTextHeight = 11;

		int xStart1 = Math.abs((int) (x - totalMeasureWidth));
		float xPos;
		Paint mPaint = basicDrawables.getLyricsPaint();
		int initialColor = mPaint.getColor();

		mPaint.setColor(Color.DKGRAY);
		int measureNumbersFontSize;
		// All three orientation branches give the same size, 11.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			measureNumbersFontSize = lyricsTextHeight;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			measureNumbersFontSize = lyricsTextHeight;
		} else {
			measureNumbersFontSize = lyricsTextHeight;
		}
		int lyricsTextSize = measureNumbersFontSize;
		mPaint.setTextSize(lyricsTextSize);

		// end of the last drawn syllable; an overlapping syllable goes to a second line
		float prevPosEnd = xStart1;
		boolean secondLine = false;
		for (int i = 0; i < mLyrics.size(); i++) {

			// Example: x 300 and totalMeasureWidth 200 give xStart1 100. runningWidth 20 plus an
			// offset of 40 halves to 30, so xPos becomes 130.
			float startXoffset = runningWidth + mLyrics.get(i).getStartXoffset();
			if (startXoffset != 0) {
				startXoffset = startXoffset / 2;
				xPos = xStart1 + startXoffset;
			} else {
				xPos = xStart1;
			}

			xPos = Math.round(xPos);
			// A syllable goes to the second row only if it starts before the previous one ends and
			// the previous one was on the first row, so the rows alternate with only one extra
			// level. Continuing the example, "la" at 130 is nudged to 129 and ends at 151, so a
			// next syllable at 140 drops 10 pixels.
			if (prevPosEnd > xPos && !secondLine) {
				secondLine = true;
				prevPosEnd = xPos + ((mLyrics.get(i).getSyllable().length()) * lyricsTextWidth);
				canvas.drawText(mLyrics.get(i).getSyllable(), xPos,
						syllableY + 10, mPaint);
			} else {
				secondLine = false;
				// First-row syllables are nudged one pixel left before drawing, and their end
				// estimate uses the nudged position.
				xPos = xPos - 1;
				prevPosEnd = xPos + ((mLyrics.get(i).getSyllable().length()) * lyricsTextWidth);
				canvas.drawText(mLyrics.get(i).getSyllable(), xPos, syllableY,
						mPaint);
			}

			// draw remarks for lyrics
			if (mLyrics.get(i).getRemarks().length() > 0 && drawingMarker == false) {
				// Remarks are skipped while a marker is being drawn. They are placed at the
				// syllable's x with remarkY, which drawMusicalRemarks lifts another 15 pixels,
				// ending 30 pixels above remarksYPos.
				drawMusicalRemarks(canvas, Math.round(xPos), remarkY, mLyrics.get(i).getRemarks(),
						orientation, screenResolution);
			}

		}
		// Restores the shared paint's color for later users of the lyrics paint; its text size
		// stays at 11.
		mPaint.setColor(initialColor);
	}
	
	
	/**
	 * Same layout as drawMusicalLyrics2 but without runningWidth: only the syllable's own offset
	 * is halved and added to the start.
	 */
	public void drawMusicalLyrics2Original(Canvas canvas, int x, int y,
			int remarksYPos, int orientation, ArrayList<GpMTBLyricVo> mLyrics,
			float totalMeasureWidth, int numStrings, boolean drawingMarker, int screenResolution,
			float multiplier) {
		int remarkY = remarksYPos - 15;

		int syllableY = y + 25;
		int lyricsTextWidth = 11;
		int lyricsTextHeight = 11;

		int xStart1 = x;
		if (!isTabletMode) {
			// The compound assignment computes in float and truncates back to int, so 300 - 200.6
			// gives 99.
			xStart1 -= totalMeasureWidth;
		}
		xStart1 = Math.abs(xStart1);

		float xPos;
		Paint mPaint = basicDrawables.getLyricsPaint();
		int initialColor = mPaint.getColor();

		mPaint.setColor(Color.DKGRAY);
		int measureNumbersFontSize;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			measureNumbersFontSize = lyricsTextHeight;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			measureNumbersFontSize = lyricsTextHeight;
		} else {
			measureNumbersFontSize = lyricsTextHeight;
		}
		int lyricsTextSize = measureNumbersFontSize;
		mPaint.setTextSize(lyricsTextSize);

		// end of the last drawn syllable; an overlapping syllable goes to a second line
		float prevPosEnd = xStart1;
		boolean secondLine = false;
		for (int i = 0; i < mLyrics.size(); i++) {

			float startXoffset = mLyrics.get(i).getStartXoffset();
			if (startXoffset != 0) {
				startXoffset = startXoffset / 2;
				xPos = xStart1 + startXoffset;
			} else {
				xPos = xStart1;
			}

			xPos = Math.round(xPos);
			// Same two-row overlap rule as drawMusicalLyrics2.
			if (prevPosEnd > xPos && !secondLine) {
				secondLine = true;
				prevPosEnd = xPos + ((mLyrics.get(i).getSyllable().length()) * lyricsTextWidth);
				canvas.drawText(mLyrics.get(i).getSyllable(), xPos,
						syllableY + 10, mPaint);
			} else {
				secondLine = false;
				xPos = xPos - 1;
				prevPosEnd = xPos + ((mLyrics.get(i).getSyllable().length()) * lyricsTextWidth);
				canvas.drawText(mLyrics.get(i).getSyllable(), xPos, syllableY,
						mPaint);
			}

			// draw remarks for lyrics
			if (mLyrics.get(i).getRemarks().length() > 0 && drawingMarker == false) {
				drawMusicalRemarks(canvas, Math.round(xPos), remarkY, mLyrics.get(i).getRemarks(),
						orientation, screenResolution);
			}

		}
		mPaint.setColor(initialColor);
	}

	/**
	 * Draw remark text 15 pixels above the given position.
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 * @param mSection
	 * @param orientation
	 * @param screenResolution
	 */
	public void drawMusicalRemarks(Canvas canvas, int x, int y,
			String mSection, int orientation, int screenResolution) {
		// Null or empty text draws nothing and leaves the chords paint untouched.
		if (mSection == null || mSection.length() <= 0) {
			return;
		}
		int remarkY = y - 15;

		Paint mPaint = basicDrawables.getChordsPaint();
		int initialColor = mPaint.getColor();

		int measureNumbersFontSize;
		// Tablet mode and isKindleFire share a fixed size of 9. Every other case uses the portrait
		// measure-number size, whatever the orientation.
		if (isTabletMode || isKindleFire) {
			measureNumbersFontSize = 9;
		} else {
			measureNumbersFontSize = Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
		}
		int textSize = measureNumbersFontSize;
		// text color
		mPaint.setColor(Color.DKGRAY);

		mPaint.setTextSize(textSize);
		float xPos = x;
		float yPos = remarkY;
		// Any exception from drawText is swallowed, so the color restore below still runs.
		try {
			canvas.drawText(mSection, xPos, yPos, mPaint);
		} catch (Exception e) {

		}
		// Puts back the chords paint color; the text size stays changed.
		mPaint.setColor(initialColor);
	}

	/**
	 * Add a cubic bezier curve from Pp through the control points Pa and Pb to
	 * Pc to the given path.
	 * 
	 * @param canvas
	 * @param mPaint
	 * @param Pp
	 * @param Pa
	 * @param Pb
	 * @param Pc
	 * @param myPath
	 * @return the given path
	 */
	private Path drawCurve(Canvas canvas, Paint mPaint, PointF Pp,
			PointF Pa, PointF Pb, PointF Pc, Path myPath) {
		// move to start point
		myPath.moveTo(Pp.x, Pp.y);
		// draw the cubic bezier curve
		myPath.cubicTo(Pa.x, Pa.y, Pb.x, Pb.y, Pc.x, Pc.y);
		// Returns the same path object, so the next call adds another contour to it rather than
		// replacing it.
		return myPath;
	}

	/**
	 * Draw a musical quarter note
	 * 
	 * @param canvas
	 * @param color
	 * @param x
	 * @param y
	 * @param depressed
	 * @param screenResolution
	 */
	private void drawMusicalNoteQuarter(Canvas canvas, int color, int x,
			int y, boolean depressed, int screenResolution) {
		x += 1;
		Path myPath = new Path();
		float middleXoffset = 3f;
		float outerXoffset = 1f;
		float buldgeYoffset = 6f;
		// Defaults are width 14, bulge 6 and left-centre offset 3. The tablet branches scale them
		// by 0.8, giving width 11, bulge (int)4.8+1 = 5 and offset 2.4.
		float quarterNoteW = 14;

		Paint mPaint = new Paint();
		mPaint.setColor(color);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		float noteLeftCenterOffset = middleXoffset;
		// isKindleFire on its own also selects this scaling, and its width is then increased by a
		// fixed amount below.
		if ((screenResolution == Constants.WINDOW_TAB_10) || isKindleFire) {
			quarterNoteW = (int) (quarterNoteW * tab10NoteFactor2);
			buldgeYoffset = (int) (buldgeYoffset * tab10NoteFactor2) + 1;
			noteLeftCenterOffset *= tab10NoteFactor2;
		}
		if (screenResolution == Constants.WINDOW_TAB) {
			quarterNoteW = (int) (quarterNoteW * tab7NoteFactor2);
			buldgeYoffset = (int) (buldgeYoffset * tab7NoteFactor2) + 1;
			noteLeftCenterOffset *= tab7NoteFactor2;
		}
		if (isKindleFire) {
			quarterNoteW += Constants.FRET_ADD_NOTE_W_KINDLE_FIRE;
		}

		// The curve baseline is 9 pixels below y.
		float yPos = y + 9;
		// height of the curve for the given middle perpendicular offset
		float tongueBend = (float) Math.sqrt(buldgeYoffset * buldgeYoffset
				- noteLeftCenterOffset * noteLeftCenterOffset);

		// The square root above requires buldgeYoffset to be at least noteLeftCenterOffset. The
		// defaults give sqrt(36 - 9) ≈ 5.2 and the scaled values give sqrt(25 - 5.76) ≈ 4.4. The
		// upper edge's control points lean left by the centre offset and rise by tongueBend.
		PointF Pa = new PointF(x + outerXoffset - noteLeftCenterOffset, yPos
				- tongueBend);

		PointF Pb = new PointF(x + quarterNoteW - outerXoffset
				- noteLeftCenterOffset, yPos - buldgeYoffset - tongueBend);

		PointF Pc = new PointF(x + quarterNoteW, yPos - tongueBend);
		// draw first half of the note head
		myPath = drawCurve(canvas, mPaint, new PointF(x, yPos), Pa, Pb, Pc, myPath);

		// Fills the first contour. Because the second drawCurve adds to this same path, the later
		// drawPath fills both contours.
		canvas.drawPath(myPath, mPaint);

		// The lower edge mirrors the upper one, moving its control points right and down. It keeps
		// the same start and end points, so the two contours enclose the head.
		Pa = new PointF(x + outerXoffset + noteLeftCenterOffset, yPos
				+ tongueBend);
		Pb = new PointF(x + quarterNoteW - outerXoffset + noteLeftCenterOffset,
				yPos - buldgeYoffset + tongueBend);
		Pc = new PointF(x + quarterNoteW, yPos - tongueBend);
		// draw second half of the note head
		myPath = drawCurve(canvas, mPaint, new PointF(x, yPos), Pa, Pb, Pc, myPath);

		canvas.drawPath(myPath, mPaint);
	}

	/**
	 * Draw a musical half note
	 * 
	 * @param canvas
	 * @param color
	 * @param x
	 * @param y
	 * @param depressed
	 * @param screenResolution
	 */
	private void drawMusicalNoteHalf(Canvas canvas, int color, int x, int y,
			boolean depressed, int screenResolution) {
		x += 1;
		// right and bottom hold width and height, not edges. The defaults give RectF(-5, 6, 10,
		// 15) before scaling.
		float left = -5;
		float top = 6;
		float right = 15;
		float bottom = 9;

		Paint mPaint = new Paint();
		mPaint.setColor(color);
		mPaint.setAntiAlias(true);
		if (screenResolution == Constants.WINDOW_TAB_10 || isKindleFire) {
			right = (int) (right * tab10NoteFactor2);
			bottom = (int) (bottom * tab10NoteFactor2);
		}
		if (screenResolution == Constants.WINDOW_TAB) {
			right = (int) (right * tab7NoteFactor2);
			bottom = (int) (bottom * tab7NoteFactor2);
		}
		if (isKindleFire) {
			right += Constants.FRET_ADD_NOTE_W_KINDLE_FIRE;
		}

		
		// The head is drawn off-screen so the hollow can be cut without clearing what is already
		// on the target canvas. The bitmap stays 20x20 whatever the scaling.
		Bitmap ovalToBitmap = Bitmap.createBitmap(20, 20,
				Bitmap.Config.ARGB_8888);
		Canvas ovalCanvas = new Canvas(ovalToBitmap);
		// Rotates by 330 degrees about the bitmap origin, tilting the oval.
		ovalCanvas.rotate(330);
		RectF mRectF = new RectF(left, top, left + right, top + bottom);
		ovalCanvas.drawOval(mRectF, mPaint);

		// The inner oval keeps 75% of the width and 88% of the height and is inset by a third of
		// its width and a sixth of its height. For the default sizes this gives RectF(-1.25, 7.32,
		// 6.25, 15).
		right = right * .75f;
		bottom = bottom * .88f;
		float xOffset = right / 3;
		float yOffset = bottom / 6;

		mRectF = new RectF(left + xOffset, top + yOffset, left + right, top
				+ bottom);

		// cut the inner oval out of the filled one
		Paint mEraserPaint = new Paint();
		mEraserPaint.setColor(0xFFFFFFFF);
		mEraserPaint.setAntiAlias(true);
		// With SRC_OUT the eraser clears pixels where the filled oval already lies, leaving a
		// ring. It paints its own color only where the bitmap is still transparent.
		mEraserPaint
				.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		ovalCanvas.drawOval(mRectF, mEraserPaint);

		mEraserPaint.setXfermode(null);
		// Copies the ring with a plain paint at x, y. recycle frees the bitmap's pixels, so the
		// bitmap must not be used after this.
		canvas.drawBitmap(ovalToBitmap, x, y, mEraserPaint);
		ovalToBitmap.recycle();
	}

	/**
	 * Draw a musical whole note
	 * 
	 * @param canvas
	 * @param color
	 * @param x
	 * @param y
	 * @param depressed
	 * @param screenResolution
	 */
	private void drawMusicalNoteWhole(Canvas canvas, int color, int x, int y,
			boolean depressed, int screenResolution) {
		float left = 1;
		float top = -2;
		float right = 13;
		float bottom = 10;
		Paint mPaint = new Paint();
		mPaint.setColor(color);
		mPaint.setAntiAlias(true);

		if (screenResolution == Constants.WINDOW_TAB_10 || isKindleFire) {
			right = (int) (right * tab10NoteFactor2);
			bottom = (int) (bottom * tab10NoteFactor2);
		}
		if (screenResolution == Constants.WINDOW_TAB) {
			right = (int) (right * tab7NoteFactor2);
			bottom = (int) (bottom * tab7NoteFactor2);
		}
		if (isKindleFire) {
			right += Constants.FRET_ADD_NOTE_W_KINDLE_FIRE;
			bottom += Constants.FRET_ADD_NOTE_W_KINDLE_FIRE;
			mPaint.setStrokeWidth(2);
		}
		// Defaults: top becomes 13 - 2 = 11 and the width 13 is widened to 19.5. top then becomes
		// 11 - 10 = 1, so the head spans RectF(1, 1, 20.5, 11). With the 0.8 factor the width 10
		// becomes 15 and top becomes 3.
		top += 13;
		// widen the note head by half
		right += right / 2;
		top = (int) (top - bottom);

		
		Bitmap ovalToBitmap = Bitmap.createBitmap(20, 20,
				Bitmap.Config.ARGB_8888);
		Canvas ovalCanvas = new Canvas(ovalToBitmap);
		
		RectF mRectF = new RectF(left, top, left + right, top + bottom);
		// No rotation is applied, unlike the half note, so the head stays upright.
		mPaint.setXfermode(null);
		ovalCanvas.drawOval(mRectF, mPaint);

		// Same inner-oval shrink as the half note, giving about RectF(5.9, 2.5, 15.6, 9.8) for the
		// defaults.
		right = right * .75f;
		bottom = bottom * .88f;
		float xOffset = right / 3;
		float yOffset = bottom / 6;

		mRectF = new RectF(left + xOffset, top + yOffset, left + right, top
				+ bottom);

		// cut the inner oval out of the filled one
		Paint mEraserPaint = new Paint();
		mEraserPaint.setColor(0xFFFFFF00);
		mEraserPaint.setAntiAlias(true);
		mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		ovalCanvas.drawOval(mRectF, mEraserPaint);

		mEraserPaint.setXfermode(null);
		// Drawn one pixel above y; the bitmap is freed right after.
		canvas.drawBitmap(ovalToBitmap, x, y - 1, mEraserPaint);
		ovalToBitmap.recycle();
	}

	/**
	 * Returns the bounds of an oval of the given width and height centered on
	 * x, y.
	 * 
	 * @param width
	 * @param height
	 * @param x
	 * @param y
	 * @return
	 */
	public RectF drawHollowedOval(float width, float height, float x,
			float y) {
		// Only computes bounds and draws nothing. For example, width 10 and height 6 at (50, 20)
		// give RectF(45, 17, 55, 23).
		return new RectF(x - width / 2, y - height / 2, x + width / 2, y
				+ height / 2);
	}

	/**
	 * Builds the y position of each string slot in the current block, one step apart, starting
	 * from Constants.TOP_STRING_OFFSET. Returns the slot at the index by which the block was
	 * shifted to make its highest position non-negative.
	 */
	public int getBlockDiffTopOffset(float currMaxBlockPos,
			float currMinBlockPos, float newMaxBlockPos, float newMinBlockPos,
			int screenResolution, int orientation) {
		int topStartPos = Constants.TOP_STRING_OFFSET;
		int blockXoffset;

		// Outside tablet mode, portrait and unknown orientations also add MEASURE_Y_OFFSET to the
		// start. Tablet mode always spaces by 16.
		if (isTabletMode || isKindleFire) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (isTabletMode) {
					blockXoffset = 16;
				} else {
					blockXoffset = Constants.STRING_DISTANCE_PORT;
				}
				topStartPos += isTabletMode ? 0
						: Constants.MEASURE_Y_OFFSET;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (isTabletMode) {
					blockXoffset = 16;
				} else {
					blockXoffset = Constants.STRING_DISTANCE_LAND;
				}
			} else {
				if (isTabletMode) {
					blockXoffset = 16;
				} else {
					blockXoffset = Constants.STRING_DISTANCE_PORT;
				}
				topStartPos += isTabletMode ? 0
						: Constants.MEASURE_Y_OFFSET;
			}
		} else {
			if (isTabletMode) {
				blockXoffset = 16;
			} else {
				blockXoffset = Constants.STRING_DISTANCE_LAND;
			}
		}
		// step between two consecutive string positions
		blockXoffset = blockXoffset / 2 - 1;

		int currPosCentre;// number of string positions of the current block
		int newPosCentre;// number of string positions of the new block

		/*
		 * The lowest position is at least 9.
		 */
		if (currMinBlockPos < 9) {
			currMinBlockPos = 9;
		}

		/*
		 * The highest position is at most 0.
		 */
		if (currMaxBlockPos > 0) {
			currMaxBlockPos = 0;
		}

		/*
		 * Determine the number of string positions on which the block is
		 * contained.
		 */
		currPosCentre = (int) (currMaxBlockPos - currMinBlockPos);
		// The absolute difference is the slot count. With max 0 and min 9 the array holds 9
		// entries.
		if (currPosCentre < 0) {
			currPosCentre *= -1;
		}

		/*
		 * Holds the y position of each string position.
		 */
		int stringDiff[] = new int[currPosCentre];

		float currPosMinCentre;
		currPosMinCentre = currMinBlockPos;

		float currPosMaxCentre;
		currPosMaxCentre = currMaxBlockPos;

		// shift the block until its highest position is no longer negative
		while (currPosMaxCentre < 0) {
			// Each step raises both ends by one, so the slot count is unchanged. Max -2 and min 9
			// take two steps, ending at max 0 and min 11.
			currPosMaxCentre++;
			currPosMinCentre++;
		}

		/*
		 * addntl is the shift applied to the block.
		 */
		float addntl = currPosMinCentre - currMinBlockPos;
		int diffPosPointer = 0;// pointer to array

		// Entries are running sums. With step 7 the first three are the start plus 7, 14 and 21.
		for (int numStrings = (int) currPosMaxCentre; numStrings < (int) currPosMinCentre; numStrings++) {
			topStartPos += blockXoffset;
			stringDiff[diffPosPointer] = topStartPos;
			diffPosPointer++;
		}

		/*
		 * Same as above but of the new block
		 */
		if ((currMaxBlockPos != newMaxBlockPos)
				|| (currMinBlockPos != newMinBlockPos)) {
			/*
			 * The lowest position is at least 9.
			 */
			if (newMinBlockPos < 9) {
				newMinBlockPos = 9;
			}

			/*
			 * The highest position is at most 0.
			 */
			if (newMaxBlockPos > 0) {
				newMaxBlockPos = 0;
			}

			/*
			 * Determine the number of string positions on which the block is
			 * contained.
			 */
			newPosCentre = (int) (newMaxBlockPos - newMinBlockPos);
			if (newPosCentre < 0) {
				newPosCentre *= -1;
			}

			float newPosMinCentre = newMinBlockPos;
			float newPosMaxCentre = newMaxBlockPos;

			// shift the new block until its highest position is no longer negative
			while (newPosMaxCentre < 0) {
				newPosMaxCentre++;
				newPosMinCentre++;
			}

			/*
			 * the shift applied to the new block.
			 */
			float addntl2 = newPosMinCentre - newMinBlockPos;
		}

		// return the y position at the shifted index
		if ((currMaxBlockPos == newMaxBlockPos)
				&& (currMinBlockPos == newMinBlockPos)) {
			// For max -2 and min 9 the shift is 2, so the third entry, start plus 21, is returned.
			// With no shift, the first entry is returned.
			return stringDiff[(int) addntl];
		}

		if ((currMaxBlockPos != newMaxBlockPos)
				|| (currMinBlockPos != newMinBlockPos)) {
			return stringDiff[(int) addntl];
		}

		return stringDiff[0];
	}
}
