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
package com.elnomex.guitartabs.renderer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.Constants;

/**
 * Draws chord bars, chord text and icons, page indicators, dotted note markers and staff lines.
 */
public class BasicRenderer
{
    /**
     * Source of the paints and the path; the text, dotted and staff methods dereference it without
     * a null check.
     */
    private FretboardDrawables fretBoardDrawables = null;
    private BasicDrawables basicDrawables = null;
    private boolean isKindleFire = false;
    
    /**
     * When true, text methods use a fixed 9.0f size for HVGA, and drawStaff and drawDotted use
     * fixed 16-pixel values in place of the Constants sizes.
     */
    private boolean isTabletMode = false;
    private boolean isNexusMode = false;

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
    	
    	int[] stringYs = new int[arrayVarCount];

    	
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
	    	for (int lp=cnt; lp< lower; lp++)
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
}
