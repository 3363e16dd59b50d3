/*
 * Computes screen positions and draws guitar-tab elements onto an Android Canvas: lyric syllables
 * and bracketed remarks under a measure, the fretboard background image, six string drawables, and
 * a pin image. Each lyric method picks a baseline Y and a text size from orientation, the
 * device-mode flags and a screen-resolution constant, then shifts it for the musical score and for
 * more than six strings. All lyric methods share the single lyrics Paint from basicDrawables: they
 * set its size and a dark gray color, draw, then restore only the color, so the size change
 * persists. Remarks are passed to drawRemarks unless marker is true.
 */
package com.elnomex.guitartabs.renderer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.view.FretboardView;
import com.elnomex.guitartabs.vo.GpMTBLyricVo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasicRenderer {
	/**
	 * Supplies the shared lyrics Paint; every lyric method dereferences it, so it must be set
	 * before any of them runs.
	 */
	private BasicDrawables basicDrawables;
	private boolean isKindleFire = false;
    /**
     * Copied from Constants when the object is built; added to the first string's Y offset in
     * drawFretStrings.
     */
    private int FRET_ADD_Y_POS_KINDLE_FIRE = Constants.FRET_ADD_Y_POS_KINDLE_FIRE;
    private boolean isTabletMode = false;
    private boolean isNexusMode = false;
    /**
     * Extra pixels of string spacing, used only for WINDOW_TAB in landscape.
     */
    int landYCoord = 5;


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
		    	startY = startY - Constants.WINDOW_HGVA_Y_OFFSET;
		    	startY = startY - (Constants.WINDOW_HGVA_ELEMENT_DIFF * 2);
		    	startY = startY - Constants.WINDOW_HGVA_FONT_DIFF;

		    	// font size
		    	textSize = textSize - Constants.WINDOW_HGVA_FONT_DIFF;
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
		    	startY = startY - Constants.WINDOW_HGVA_Y_OFFSET;
		    	startY = startY - (Constants.WINDOW_HGVA_ELEMENT_DIFF * 2);
		    	startY = startY - Constants.WINDOW_HGVA_FONT_DIFF;
		    	// font size
		    	textSize = textSize - Constants.WINDOW_HGVA_FONT_DIFF;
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
		    	startY = startY - Constants.WINDOW_HGVA_Y_OFFSET;
		    	startY = startY - (Constants.WINDOW_HGVA_ELEMENT_DIFF * 2);
		    	startY = startY - Constants.WINDOW_HGVA_FONT_DIFF;

		    	// font size
		    	textSize = textSize - Constants.WINDOW_HGVA_FONT_DIFF;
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
		    	startY = startY - Constants.WINDOW_HGVA_Y_OFFSET;
		    	startY = startY - Constants.WINDOW_HGVA_ELEMENT_DIFF;
		    	// font size
		    	textSize = textSize - Constants.WINDOW_HGVA_FONT_DIFF;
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
		    	startY = startY - Constants.WINDOW_HGVA_Y_OFFSET;
		    	startY = startY - Constants.WINDOW_HGVA_ELEMENT_DIFF;
		    	// font size
		    	textSize = textSize - Constants.WINDOW_HGVA_FONT_DIFF;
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
                startY = startY - Constants.WINDOW_HGVA_Y_OFFSET;
                startY = startY - Constants.WINDOW_HGVA_ELEMENT_DIFF;
                // font size
                textSize = textSize - Constants.WINDOW_HGVA_FONT_DIFF;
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
                startX = (float)(startX / 2) + startXM + l;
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
                startX = (float)(startX / 2) + startXM + l;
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
}
