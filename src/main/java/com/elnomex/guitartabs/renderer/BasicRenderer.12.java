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
package com.elnomex.guitartabs.renderer;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GpMTBLyricVo;

import java.util.ArrayList;

public class BasicRenderer {

	/**
	 * Source of the shared lyrics and chords paints. The drawing methods change their color and
	 * text size but restore only the color, so the size set by the last call stays in place.
	 */
	private BasicDrawables basicDrawables;

	private boolean isKindleFire = false;
	/**
	 * Scale factors for note-head sizes when the screen resolution matches a tablet constant. For
	 * example, 0.8 turns the 14-pixel quarter-note width into 11 after truncation.
	 */
	private float tab10NoteFactor2 = 0.8f;
	private float tab7NoteFactor2 = 0.8f;
	/**
	 * When set, remark text uses size 9 and getBlockDiffTopOffset uses a fixed string spacing of
	 * 16. drawMusicalLyrics2Original then starts at x without subtracting the measure width.
	 */
	private boolean isTabletMode = false;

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
