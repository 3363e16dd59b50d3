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
					textSize -= Constants.WINDOW_HGVA_FONT_DIFF;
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
					y-=Constants.WINDOW_HGVA_Y_OFFSET;
					textSize-=Constants.WINDOW_HGVA_FONT_DIFF;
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
				textSize -= Constants.WINDOW_HGVA_FONT_DIFF;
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
				textSize-=Constants.WINDOW_HGVA_FONT_DIFF;
				distance -=Constants.WINDOW_HGVA_ELEMENT_DIFF;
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
					startYpos-=Constants.WINDOW_HGVA_Y_OFFSET;
					textSize-=Constants.WINDOW_HGVA_FONT_DIFF;
					distance -=Constants.WINDOW_HGVA_ELEMENT_DIFF;
				}
			}
			
        }else{
			
				distance = (isTabletMode)? 16 : Constants.STRING_DISTANCE_PORT;
				startYpos += (isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
				textSize = (isTabletMode)? 16 : Constants.MEASURE_TEXT_SIZE_PORT;
				
				if (windowHeight == Constants.WINDOW_HVGA){
					startYpos -=(isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
					textSize-=Constants.WINDOW_HGVA_FONT_DIFF;
					distance -= Constants.WINDOW_HGVA_ELEMENT_DIFF;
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
			startYpos-=Constants.WINDOW_HGVA_FONT_DIFF*2;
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
				distance -= Constants.WINDOW_HGVA_ELEMENT_DIFF;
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
    				startYpos -= Constants.WINDOW_HGVA_Y_OFFSET;
    				distance -= Constants.WINDOW_HGVA_ELEMENT_DIFF;
    			}
    		}
    		
    	}else{
    		
				distance = (isTabletMode) ? 16 : Constants.STRING_DISTANCE_PORT;
				startYpos += (isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
            	
				if (windowHeight == Constants.WINDOW_HVGA){
					startYpos -= (isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
					distance -= Constants.WINDOW_HGVA_ELEMENT_DIFF;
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
				distance-=Constants.WINDOW_HGVA_ELEMENT_DIFF;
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
					startYpos-=Constants.WINDOW_HGVA_Y_OFFSET;
					distance-=Constants.WINDOW_HGVA_ELEMENT_DIFF;
				}
			}
			
        }else{

    		
			distance = (isTabletMode)? 16 : Constants.STRING_DISTANCE_PORT;
			yOffset += (isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
			if (windowHeight == Constants.WINDOW_HVGA){
				yOffset -=(isTabletMode)?0:Constants.MEASURE_Y_OFFSET;
				distance -= Constants.WINDOW_HGVA_ELEMENT_DIFF;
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
					positioningOffsetFromString-=Constants.WINDOW_HGVA_FONT_DIFF;
					textSize-=Constants.WINDOW_HGVA_FONT_DIFF;
				}
	    		
	
				if (isNexusMode){
					textSize=Constants.NEXUS_NOTE_TEXT_SIZE_PORT;
					positioningOffsetFromString +=Constants.NEXUS_WINDOW_FONT_DIFF_PORT;
				}
	    		
	        	 	
	        } else if (landscapeMode==Configuration.ORIENTATION_LANDSCAPE) {
	    		positioningOffsetFromString = (isTabletMode)?11:Constants.NOTES_OFFSET_LAND;
	    		textSize = (isTabletMode)?16:Constants.MEASURE_TEXT_SIZE_LAND;
				if (windowHeight== Constants.WINDOW_HVGA){
					positioningOffsetFromString+=Constants.WINDOW_HGVA_FONT_DIFF*2;
					textSize-=Constants.WINDOW_HGVA_FONT_DIFF;
				}
				
				if (isNexusMode){
					textSize = Constants.NEXUS_NOTE_TEXT_SIZE_LAND;
					positioningOffsetFromString +=Constants.NEXUS_WINDOW_FONT_DIFF_LAND;
				}
				
	         }else{
	        	 positioningOffsetFromString = (isTabletMode) ? 11 : Constants.NOTES_OFFSET_PORT;
				 textSize = (isTabletMode)?16:Constants.MEASURE_TEXT_SIZE_PORT;
	  			 if (windowHeight== Constants.WINDOW_HVGA){
	  				 positioningOffsetFromString-=Constants.WINDOW_HGVA_FONT_DIFF;
	  				 textSize-=Constants.WINDOW_HGVA_FONT_DIFF;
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
							y+=Constants.WINDOW_HGVA_Y_OFFSET+1;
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
	
	

}
