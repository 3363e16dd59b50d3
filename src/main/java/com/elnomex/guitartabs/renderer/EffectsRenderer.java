/*
 * Draws guitar-tab and staff-notation effect marks onto a caller-supplied Android Canvas: ties,
 * hammer arcs, slides, vibrato tiles, let-ring and palm-mute labels and dashed spans,
 * alternate-ending brackets, strum arrows, harmonic diamonds, bends and repeat bars. A single
 * lazily created instance holds an EffectsDrawables helper that supplies shared paths, paints, a
 * scratch canvas and transfer modes, plus two flags, isTabletMode and isKindleFire, that switch
 * offsets and font sizes. Each public method turns the caller's coordinates, orientation and
 * screen-resolution code into pixel positions from Constants, then issues Canvas calls directly.
 * The span tie and hammer methods instead render two curves into off-screen bitmaps, XOR them into
 * a band and blit the result. Because most size choices read isTabletMode, setTabletMode should
 * run before drawing.
 */
package com.elnomex.guitartabs.renderer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;

/**
 * EffectsRenderer is a class that renders the note / measure effects on tab and
 * standard musical notation.
 */
public class EffectsRenderer {
	/**
	 * Shared instance, null until the first getInstance call builds it.
	 */
	private static EffectsRenderer instance = null;
	/**
	 * Source of the reusable paths, paints, scratch canvas and Xfermodes used below; it is
	 * assigned only in getInstance, so every drawing method expects the instance to come from
	 * there.
	 */
	private EffectsDrawables effectsDrawables;
	/**
	 * Read once from DeviceUtil when the instance is built; together with isTabletMode it selects
	 * the tablet offsets in the span, harmonic and staff-repeat methods.
	 */
	private boolean isKindleFire = false;// Kindle Fire devices are rendered
											// with the tablet layout
	private boolean isTabletMode = false;// if true uses the tablet element
											// sizes

	public static EffectsRenderer getInstance() {
		// Builds the instance and fills its helper and device flag only on the first call; later
		// calls return the same object, keeping whatever tablet mode was last set.
		if (instance == null) {
			instance = new EffectsRenderer();
			instance.effectsDrawables = new EffectsDrawables();
			instance.isKindleFire = DeviceUtil.isKindleFire();
		}
		return instance;
	}

	/**
	 * Method to switch on/off the isTabletMode. If true the tablet sizes are
	 * used for the elements
	 * 
	 * @param isTabletMode
	 */
	public void setTabletMode(boolean isTabletMode) {
		this.isTabletMode = isTabletMode;
	}

	/**
	 * Draw ties for tab measures
	 * 
	 * @param canvas
	 * @param startX
	 * @param hammerWidth
	 * @param stringPos
	 */
	public void drawTies(Canvas canvas, int startX, int hammerWidth,
			int stringPos) {
		// define measures in tab units
		int start_offset = 15;
		int end_offset = 15;
		int string_offset = 12;
		// The tie sits string_offset pixels above the string line, e.g. stringPos 100 gives startY
		// 88.
		int startY = stringPos - string_offset;
		int top_offset = 20;
		int bottom_offset = 15;
		// The tie ends at startX and reaches back over the previous note: startX 200 and
		// hammerWidth 60 give ax = 200 - 60 + 15 = 155 and aWidth = 45, so the tie spans x 155 to
		// 200.
		int ax = startX - hammerWidth + start_offset;
		int aWidth = hammerWidth - end_offset;

		// Both endpoints lie on startY; the control points at one and three quarters of the width
		// lie below it (larger y), by top_offset for the outer curve and bottom_offset for the
		// inner one, so the tie bows downward.
		PointF mPoint1 = new PointF(ax, startY);
		PointF mPoint4 = new PointF(ax + aWidth, startY);
		PointF mPoint2 = new PointF(ax + aWidth / 4, startY + top_offset);
		PointF mPoint3 = new PointF(ax + aWidth * 3 / 4, startY + top_offset);
		PointF mPoint5 = new PointF(ax + aWidth * 3 / 4, startY + bottom_offset);
		PointF mPoint6 = new PointF(ax + aWidth / 4, startY + bottom_offset);

		Path myPath1 = new Path();
		// A new Paint per call; FILL style fills each open cubic as if it were closed by the
		// straight chord between its endpoints.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2.0f);
		paint.setColor(Color.BLACK);

		// create top black curve
		myPath1 = drawCurve(canvas, paint, mPoint1, mPoint2, mPoint3, mPoint4);
		// The black fill covers the region between the chord and the deeper curve.
		canvas.drawPath(myPath1, paint);

		// create bottom white curve
		paint.setColor(Color.WHITE);
		// Painting the shallower curve in white over the black one erases its inner part, leaving
		// a black crescent; the black curve must be drawn first, and the white fill shows against
		// any non-white background.
		myPath1 = drawCurve(canvas, paint, mPoint1, mPoint6, mPoint5, mPoint4);
		canvas.drawPath(myPath1, paint);
	}

	/**
	 * Draw hammer ons and pull offs.
	 * 
	 * @param canvas
	 * @param startX
	 * @param hammerWidth
	 * @param stringPos
	 */
	public void drawHammers(Canvas canvas, int startX, int hammerWidth,
			int stringPos) {
		// define measures in tab units
		int start_offset = 15;
		int end_offset = 15;
		int string_offset = 35;
		// Hammer arcs sit 35 pixels above the string line, higher than ties at 12.
		int startY = stringPos - string_offset;
		int top_offset = 20;
		int bottom_offset = 15;
		// Unlike drawTies the arc starts after startX: startX 200 and hammerWidth 60 give hx 215
		// and h 45, so the arc spans x 215 to 260.
		int hx = startX + start_offset;
		int h = hammerWidth - end_offset;

		PointF mPoint1 = new PointF(hx, startY);
		PointF mPoint4 = new PointF(hx + h, startY);
		// The offsets are subtracted here, so this arc bows upward, the opposite of drawTies.
		PointF mPoint2 = new PointF(hx + h / 4, startY - top_offset);
		PointF mPoint3 = new PointF(hx + h * 3 / 4, startY - top_offset);
		PointF mPoint5 = new PointF(hx + h * 3 / 4, startY - bottom_offset);
		PointF mPoint6 = new PointF(hx + h / 4, startY - bottom_offset);

		Path myPath1 = new Path();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2.0f);
		paint.setColor(Color.BLACK);

		// create top black curve
		myPath1 = drawCurve(canvas, paint, mPoint1, mPoint2, mPoint3, mPoint4);
		canvas.drawPath(myPath1, paint);

		// create bottom white curve
		paint.setColor(Color.WHITE);
		// Same white-over-black crescent as in drawTies, so the order of the two fills matters
		// here too.
		myPath1 = drawCurve(canvas, paint, mPoint1, mPoint6, mPoint5, mPoint4);
		canvas.drawPath(myPath1, paint);
	}

	/**
	 * Builds, but does not draw, one cubic Bezier that starts at startPoint, uses mPointa and
	 * mPointb as control points and ends at mPointc, on the path supplied by effectsDrawables;
	 * callers draw the returned path with their own paint.
	 */
	private Path drawCurve(Canvas canvas, Paint paint, PointF startPoint,
			PointF mPointa, PointF mPointb, PointF mPointc) {
		Path myPath = effectsDrawables.getCurvePath();
		myPath.moveTo(startPoint.x, startPoint.y);
		myPath.cubicTo(mPointa.x, mPointa.y, mPointb.x, mPointb.y, mPointc.x,
				mPointc.y);
		return myPath;
	}

	/**
	 * Draw vibrato.
	 * 
	 * @param ctx
	 * @param canvas
	 * @param startX
	 * @param beatWidth
	 * @param orientation
	 * @param screenResolution
	 */
	public void drawVibratos(Context ctx, Canvas canvas, int startX,
			int beatWidth, int orientation, int screenResolution) {

		// The vibrato drawable's intrinsic size sets the size of each tile.
		Drawable d = effectsDrawables.getVibrato(ctx.getResources());

		int imageWidth = d.getIntrinsicWidth();
		int imageHeight = d.getIntrinsicHeight();

		// Integer division drops any partial tile: beatWidth 50 and an image width of 16 give 3
		// tiles covering 48 pixels, and a beatWidth narrower than the image draws nothing; an
		// intrinsic width of 0 would throw ArithmeticException here.
		int imageSquares = beatWidth / imageWidth;
		int start_y = 0;
		// Portrait and undefined orientations share one vertical rule; only landscape has its own
		// base and HVGA correction.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			start_y = Constants.VIBRATO_START_Y_PORT + 6;
			// Phones add MEASURE_Y_OFFSET - 5, and on HVGA the full MEASURE_Y_OFFSET is taken
			// back, so a phone on HVGA ends at VIBRATO_START_Y_PORT + 1 while tablet mode stays at
			// VIBRATO_START_Y_PORT + 6.
			start_y += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET - 5;
			if (screenResolution == Constants.WINDOW_HVGA)
				start_y -= isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET;

		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape ignores tablet mode; HVGA lifts it by WINDOW_HVGA_Y_OFFSET.
			start_y = Constants.VIBRATO_START_Y_LAND + 8;
			if (screenResolution == Constants.WINDOW_HVGA)
				start_y -= Constants.WINDOW_HVGA_Y_OFFSET;

		} else {
			start_y = Constants.VIBRATO_START_Y_PORT + 6;
			start_y += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET - 5;
			if (screenResolution == Constants.WINDOW_HVGA)
				start_y -= isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET;
		}

		// The same drawable gets new bounds before each draw, and startX advances one tile width,
		// so tiles abut left to right from the caller's startX.
		for (int i = 0; i < imageSquares; i++) {
			d.setBounds(startX, start_y, startX + imageWidth, start_y
					+ imageHeight);
			d.draw(canvas);
			startX += imageWidth;

		}
	}

	/**
	 * Draw slides.
	 * 
	 * @param canvas
	 * @param slideType
	 * @param direction
	 * @param startX
	 * @param coordY
	 * @param beatWidth
	 * @param mPaint
	 * @param orientation
	 * @param screenResolution
	 * @param stringIndex
	 * @param stringPos
	 * @param renderHammer
	 * @param sameMeasure
	 * @param isStart
	 * @param isTied
	 */
	public void drawSlides(Canvas canvas, int slideType, int direction,
			int startX, int coordY, int beatWidth, Paint mPaint,
			int orientation, int screenResolution, int stringIndex[],
			int stringPos, boolean renderHammer, boolean sameMeasure,
			boolean isStart, boolean isTied) {
		// string_offset lifts the slide 30 pixels above coordY; most cases below reassign
		// x_offset, and case 4 keeps the initial 15.
		int x_offset = 15, y_offset, string_offset = 30;
		// y_offset is the vertical rise or fall of the slide line.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			y_offset = Constants.SLIDE_Y_OFFSET_PORT;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			y_offset = Constants.SLIDE_Y_OFFSET_LAND;
		} else {
			y_offset = Constants.SLIDE_Y_OFFSET_PORT;
		}
		int start_y = coordY - string_offset;

		// Tablet-version screens lower the whole slide by 15 pixels.
		boolean isRunningTabletVersion = DeviceUtil
				.isDeviceForTabletVersion(screenResolution);

		if (isRunningTabletVersion) {
			start_y += 15;
		}

		// Only the exact values 1, 2, 4, 8, 16 and 32 draw; any other slideType, including a
		// combination of these values, draws nothing.
		switch (slideType) {

		// Case 1 runs from startX + 20 to startX + beatWidth - 5. With direction 1 the start is
		// moved down by y_offset and the end returns to the original start_y, so the line rises
		// left to right; direction 2 falls from start_y to start_y + y_offset. Any other direction
		// draws nothing.
		case 1:
			x_offset = 20;
			int aWidth = beatWidth - 5;
			if (direction == 1) {
				start_y = start_y + y_offset;
				canvas.drawLine(startX + x_offset, start_y, startX + aWidth,
						start_y - y_offset, mPaint);
			} else if (direction == 2) {
				canvas.drawLine(startX + x_offset, start_y, startX + aWidth,
						start_y + y_offset, mPaint);
			}
			break;
		// Case 2 draws the same lines as case 1, except that when sameMeasure is true the whole
		// line is first raised 5 pixels.
		case 2:
			x_offset = 20;
			aWidth = beatWidth - 5;
			if (!sameMeasure) {// not in the same measure
				if (direction == 1) {
					start_y = start_y + y_offset;
					canvas.drawLine(startX + x_offset, start_y, startX + aWidth,
							start_y - y_offset, mPaint);
				} else if (direction == 2) {
					canvas.drawLine(startX + x_offset, start_y, startX + aWidth,
							start_y + y_offset, mPaint);
				}
			} else {
				start_y = start_y - 5;
				if (direction == 1) {
					start_y = start_y + y_offset;
					canvas.drawLine(startX + x_offset, start_y, startX + aWidth,
							start_y - y_offset, mPaint);
				} else if (direction == 2) {
					canvas.drawLine(startX + x_offset, start_y, startX + aWidth,
							start_y + y_offset, mPaint);
				}
			}
			break;
		// Case 4 ignores direction and always falls: it starts 35 pixels right of startX (20 plus
		// the untouched x_offset of 15) and runs half a beat.
		case 4:
			canvas.drawLine(startX + 20 + x_offset, start_y, startX + 20
					+ x_offset + beatWidth / 2, start_y + y_offset, mPaint);
			break;
		// Case 8 rises over the half beat that ends at startX - 15: startX 300 and beatWidth 60
		// give a line from x 255 to 285.
		case 8:
			x_offset = 20;
			start_y = start_y + y_offset;
			canvas.drawLine(startX + 5 - (x_offset + beatWidth / 2), start_y,
					startX + 5 - (x_offset + beatWidth / 2) + beatWidth / 2,
					start_y - y_offset, mPaint);
			break;
		// Case 16 also rises but ends closer to the note, from startX - 5 - beatWidth / 2 to
		// startX - 5.
		case 16:
			x_offset = 5;
			start_y = start_y + y_offset;
			canvas.drawLine(startX - (x_offset + beatWidth / 2), start_y,
					startX - (x_offset + beatWidth / 2) + beatWidth / 2,
					start_y - y_offset, mPaint);
			break;
		// Case 32 covers the same x range as case 16 but falls from start_y to start_y + y_offset,
		// without the downward shift.
		case 32:
			x_offset = 5;
			canvas.drawLine(startX - (x_offset + beatWidth / 2), start_y,
					startX - (x_offset + beatWidth / 2) + beatWidth / 2,
					start_y + y_offset, mPaint);
			break;
		}
	}

	/**
	 * Draw let ring
	 * 
	 * @param canvas
	 * @param startX
	 * @param beatWidth
	 * @param mPaint
	 * @param orientation
	 */
	public void drawLetRings(Canvas canvas, int startX, int beatWidth,
			Paint mPaint, int orientation) {
		// The label starts 16 pixels left of startX.
		int x_offset = 16, y_offset, x_text, font_size;
		x_text = startX - x_offset;
		// The baseline is font_size + 6, measured from the canvas top rather than from a measure
		// position; tablet mode fixes the size at 9 in every orientation.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			font_size = isTabletMode ? 9 : Constants.LET_RING_TEXT_SIZE_PORT;
			y_offset = font_size + 6;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			font_size = isTabletMode ? 9 : Constants.LET_RING_TEXT_SIZE_LAND;
			y_offset = font_size + 6;
		} else {
			font_size = isTabletMode ? 9 : Constants.LET_RING_TEXT_SIZE_PORT;
			y_offset = font_size + 6;
		}

		// The caller's Paint is changed: its text size and gray color remain set after return.
		mPaint.setTextSize(font_size);
		mPaint.setColor(Color.GRAY);
		canvas.drawText("let ring", x_text, y_offset, mPaint);
	}

	/**
	 * Draw palm mute
	 * 
	 * @param canvas
	 * @param startX
	 * @param beatWidth
	 * @param mPaint
	 * @param orientation
	 */
	public void drawPalmMutes(Canvas canvas, int startX, int beatWidth,
			Paint mPaint, int orientation) {
		// Same placement rule as drawLetRings, but 10 pixels left of startX and using the
		// palm-mute sizes.
		int x_offset = 10, y_offset, x_text, font_size;
		x_text = startX - x_offset;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			font_size = isTabletMode ? 9 : Constants.PALM_MUTE_TEXT_SIZE_PORT;
			y_offset = font_size + 6;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			font_size = isTabletMode ? 9 : Constants.PALM_MUTE_TEXT_SIZE_LAND;
			y_offset = font_size + 6;
		} else {
			font_size = isTabletMode ? 9 : Constants.PALM_MUTE_TEXT_SIZE_PORT;
			y_offset = font_size + 6;
		}

		// Only the text size of the caller's paint changes; the label uses whatever color the
		// paint already has.
		mPaint.setTextSize(font_size);
		canvas.drawText("P.M.", x_text, y_offset, mPaint);
	}

	/**
	 * draw Alt Endings
	 * 
	 * @param canvas
	 * @param startX
	 * @param measureWidth
	 * @param endingNumbers
	 * @param orientation
	 * @param screenResolution
	 */
	public void drawAltEndings(Canvas canvas, int startX, int measureWidth,
			String endingNumbers, int orientation, int screenResolution) {
		// y_offset is not a text offset here; it is subtracted from MEASURE_Y_OFFSET when phone
		// layouts move the label and bracket down.
		int y_offset = 20, start_y, font_size;
		// The alt-ending paint is shared through effectsDrawables, and its text size is
		// overwritten on every call.
		Paint mPaint = effectsDrawables.getAltEndingPaint();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			start_y = Constants.ALT_END_START_Y_PORT;
			// Phones move the label down by MEASURE_Y_OFFSET - 20; tablet mode leaves it at the
			// base.
			start_y += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET - y_offset;
			font_size = isTabletMode ? 9 : Constants.ALT_END_TEXT_SIZE_PORT;
			// On phone HVGA the MEASURE_Y_OFFSET added above is removed and 17 added, so start_y =
			// ALT_END_START_Y_PORT - 3; in tablet mode HVGA only adds 17.
			if (screenResolution == Constants.WINDOW_HVGA) {
				start_y = start_y
						- (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET) + 17;
				font_size = font_size - Constants.WINDOW_HVGA_FONT_DIFF;
			}

		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			start_y = Constants.ALT_END_START_Y_LAND;
			font_size = isTabletMode ? 9 : Constants.ALT_END_TEXT_SIZE_LAND;

			if (screenResolution == Constants.WINDOW_HVGA) {
				// HVGA in landscape lifts the label by WINDOW_HVGA_Y_OFFSET, then lowers it 10.
				start_y = start_y - Constants.WINDOW_HVGA_Y_OFFSET + 10;
				font_size = font_size - Constants.WINDOW_HVGA_FONT_DIFF;
			}

		} else {
			start_y = Constants.ALT_END_START_Y_PORT;
			start_y += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET - y_offset;
			font_size = isTabletMode ? 9 : Constants.ALT_END_TEXT_SIZE_PORT;
			if (screenResolution == Constants.WINDOW_HVGA) {
				start_y = start_y
						- (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET) + 17;
				font_size = font_size - Constants.WINDOW_HVGA_FONT_DIFF;
			}
		}
		mPaint.setTextSize(font_size);
		// The label is drawn at the caller's startX, before startX is shifted left for the
		// bracket.
		canvas.drawText(endingNumbers, startX, start_y, mPaint);
		// The bracket starts 15 left of the label and stops measureWidth - 20 beyond that: startX
		// 100 and measureWidth 200 give a line from x 85 to 265.
		int x_offset = 15, stopX = 0, stopY = 0;
		startX = startX - x_offset;
		stopX = startX + measureWidth - 20;
		// The bracket's y restarts at 1 near the canvas top, independent of the label's y.
		start_y = 1;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Phones move the bracket down by MEASURE_Y_OFFSET - 20; on phone HVGA the additions
			// cancel and it returns to 1, while tablet mode on HVGA ends at 21.
			start_y += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET - y_offset;
			if (screenResolution == Constants.WINDOW_HVGA)
				start_y = start_y
						- (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET) + 20;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// landscape keeps the line at the top
		} else {
			start_y += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET - y_offset;
			if (screenResolution == Constants.WINDOW_HVGA)
				start_y = start_y
						- (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET) + 20;
		}
		// stopY equal to start_y makes the first line horizontal.
		stopY = start_y;
		// draw end line horizontal line
		canvas.drawLine(startX, start_y, stopX, stopY, mPaint);

		// draw end line vertical line
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			stopY = start_y + Constants.ALT_END_START_Y_PORT;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			stopY = start_y + Constants.ALT_END_START_Y_LAND;
		} else {
			stopY = start_y + Constants.ALT_END_START_Y_PORT;
		}
		// The vertical tick is always 15 pixels long, hanging down from the left end of the
		// horizontal line.
		stopY = start_y + 15;
		stopX = startX;
		canvas.drawLine(startX, start_y, stopX, stopY, mPaint);
	}

	/**
	 * Draw span let rings
	 * 
	 * @param canvas
	 * @param startX
	 * @param beatWidth
	 * @param mPaint
	 * @param orientation
	 * @param color
	 * @param isEnd
	 * @param screenResolution
	 */
	public void drawSpanLetRings(Canvas canvas, int startX, int beatWidth,
			Paint mPaint, int orientation, int color, boolean isEnd,
			int screenResolution) {
		// The label height follows the palm-mute constants, the same ones drawSpanPalmMutes uses.
		int x_offset, y_offset = Constants.PALM_MUTE_Y_TEXT_PORT, x_text, font_size;
		x_offset = Constants.PALM_MUTE_START_X_OFFSET;
		x_text = startX - x_offset;
		// Portrait puts the baseline at PALM_MUTE_Y_TEXT_PORT + 6, and phones add MEASURE_Y_OFFSET
		// - 5; on phone HVGA the full MEASURE_Y_OFFSET is removed again and the font shrinks by
		// WINDOW_HVGA_FONT_DIFF.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			y_offset = Constants.PALM_MUTE_Y_TEXT_PORT;
			y_offset += 6;
			y_offset += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET - 5;
			font_size = isTabletMode ? 9
					: Constants.PALM_MUTE_TEXT_SIZE_PORT;
			if (screenResolution == Constants.WINDOW_HVGA) {
				y_offset -= (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET);
				font_size = font_size - Constants.WINDOW_HVGA_FONT_DIFF;
			}

		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape uses its own base plus 8 and ignores tablet mode for position; HVGA lifts
			// it by WINDOW_HVGA_Y_OFFSET.
			y_offset = Constants.PALM_MUTE_Y_TEXT_LAND;
			y_offset += 8;
			font_size = isTabletMode ? 9
					: Constants.PALM_MUTE_TEXT_SIZE_LAND;
			if (screenResolution == Constants.WINDOW_HVGA) {
				y_offset -= Constants.WINDOW_HVGA_Y_OFFSET;
				font_size = font_size - Constants.WINDOW_HVGA_FONT_DIFF;
			}

		} else {
			y_offset = Constants.PALM_MUTE_Y_TEXT_PORT;
			y_offset += 6;
			y_offset += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET - 5;
			font_size = isTabletMode ? 9
					: Constants.PALM_MUTE_TEXT_SIZE_PORT;
			if (screenResolution == Constants.WINDOW_HVGA) {
				y_offset -= (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET);
				font_size = font_size - Constants.WINDOW_HVGA_FONT_DIFF;
			}
		}
		// The text size stays set on the caller's paint.
		mPaint.setTextSize(font_size);

		int p_start_x = startX;
		int p_start_y = y_offset - 5;
		int p_width = 10;
		int p_space = 5;

		// x_offset is reused as the 35 pixels reserved for the label at the start of the span.
		x_offset = 25;
		x_offset += 10;
		int width = beatWidth - x_offset;
		int increment = p_width + p_space;// one dash plus its gap
		// The dash count fits whole 15-pixel steps (10-pixel dash plus 5-pixel gap) into the rest
		// of the beat: beatWidth 100 gives (100 - 35) / 15 = 4.
		int numberOfSpans = width / increment;

		// The caller's color replaces the paint color and stays set after return.
		mPaint.setColor(color);
		// An end segment draws no label and adds three dashes; otherwise the label is drawn, the
		// dashes start after it and one dash is added. beatWidth 100 therefore gives 7 dashes at
		// an end and 5 otherwise.
		if (isEnd) {
			numberOfSpans += 3;
		} else {
			canvas.drawText("let ring", x_text, y_offset, mPaint);
			p_start_x += x_offset;
			numberOfSpans += 1;
		}
		// Tablet layouts shift every dash 12 pixels left.
		if (isTabletMode || isKindleFire)
			p_start_x -= 12;
		// render dashes for span
		for (int i = 0; i < numberOfSpans; i++) {

			canvas.drawLine(p_start_x, p_start_y, p_start_x + p_width,
					p_start_y, mPaint);

			// After the loop p_start_x is one full step past the last dash's start.
			p_start_x += increment;

		}

		// render end of span
		int eX = p_start_x;
		// The closing tick is 10 pixels tall, centered on the dash line and 5 pixels after the
		// last dash ends; it is drawn for every segment, not only the last one.
		int eYStart = p_start_y - 5;
		int eYEnd = p_start_y + 5;
		canvas.drawLine(eX, eYStart, eX, eYEnd, mPaint);
	}

	/**
	 * Draw span palm mute
	 * 
	 * @param canvas
	 * @param startX
	 * @param beatWidth
	 * @param mPaint
	 * @param orientation
	 * @param color
	 * @param isEnd
	 * @param screenResolution
	 */
	public void drawSpanPalmMutes(Canvas canvas, int startX, int beatWidth,
			Paint mPaint, int orientation, int color, boolean isEnd,
			int screenResolution) {
		// Same layout rules as drawSpanLetRings, with the "P.M." label and a 25-pixel label gap.
		int x_offset, y_offset = Constants.PALM_MUTE_Y_TEXT_PORT, x_text, font_size;
		x_offset = Constants.PALM_MUTE_START_X_OFFSET;
		x_text = startX - x_offset;
		// Phone portrait adds MEASURE_Y_OFFSET - 5 to the baseline, and HVGA removes the full
		// offset again and shrinks the font.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			y_offset = Constants.PALM_MUTE_Y_TEXT_PORT;
			y_offset += 6;
			y_offset += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET - 5;
			font_size = isTabletMode ? 9
					: Constants.PALM_MUTE_TEXT_SIZE_PORT;
			if (screenResolution == Constants.WINDOW_HVGA) {
				y_offset -= (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET);
				font_size = font_size - Constants.WINDOW_HVGA_FONT_DIFF;
			}

		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			y_offset = Constants.PALM_MUTE_Y_TEXT_LAND;
			y_offset += 8;
			font_size = isTabletMode ? 9
					: Constants.PALM_MUTE_TEXT_SIZE_LAND;
			if (screenResolution == Constants.WINDOW_HVGA) {
				y_offset -= Constants.WINDOW_HVGA_Y_OFFSET;
				font_size = font_size - Constants.WINDOW_HVGA_FONT_DIFF;
			}

		} else {
			y_offset = Constants.PALM_MUTE_Y_TEXT_PORT;
			y_offset += 6;
			y_offset += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET - 5;
			font_size = isTabletMode ? 9
					: Constants.PALM_MUTE_TEXT_SIZE_PORT;
			if (screenResolution == Constants.WINDOW_HVGA) {
				y_offset -= (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET);
				font_size = font_size - Constants.WINDOW_HVGA_FONT_DIFF;
			}
		}
		mPaint.setTextSize(font_size);

		int p_start_x = startX;
		int p_start_y = y_offset - 5;
		int p_width = 10;
		int p_space = 5;

		// Unlike the let-ring span, no 10 is added, so the label gap is 25.
		x_offset = 25;

		int width = beatWidth - x_offset;
		int increment = p_width + p_space;// one dash plus its gap
		// beatWidth 100 gives (100 - 25) / 15 = 5 dashes before the end or start adjustment.
		int numberOfSpans = width / increment;

		mPaint.setColor(color);

		// An end segment gets three extra dashes and no label; any other segment draws the label
		// and starts its dashes 25 pixels in, with one extra dash.
		if (isEnd) {
			numberOfSpans += 3;
		} else {
			canvas.drawText("P.M.", x_text, y_offset, mPaint);
			p_start_x += x_offset;
			numberOfSpans += 1;
		}
		// Tablet layouts shift the dashes 12 pixels left.
		if (isTabletMode || isKindleFire)
			p_start_x -= 12;
		// render dashes for span
		for (int i = 0; i < numberOfSpans; i++) {

			canvas.drawLine(p_start_x, p_start_y, p_start_x + p_width,
					p_start_y, mPaint);

			p_start_x += increment;

		}

		// render end of span
		int eX = p_start_x;
		// The closing tick spans 5 pixels above and below the dash line.
		int eYStart = p_start_y - 5;
		int eYEnd = p_start_y + 5;
		canvas.drawLine(eX, eYStart, eX, eYEnd, mPaint);
	}

	/**
	 * Draw up/down stroke
	 * 
	 * @param canvas
	 * @param startX
	 * @param startY
	 * @param noteCount
	 * @param orientation
	 * @param color
	 * @param type
	 * @param screenResolution
	 */
	public void drawUpDownStroke(Canvas canvas, int startX, int startY,
			int noteCount, int orientation, int color, int type,
			int screenResolution) {
		// Triangle and arrow sizes come from Constants and do not depend on tablet mode.
		int tOffsetX = Constants.STROKE_TRIANGLE_OFFSET_X;
		int tOffsetY = Constants.STROKE_TRIANGLE_OFFSET_Y;
		int tX = Constants.STROKE_OFFSET_X;
		int tY = Constants.STROKE_OFFSET_Y;
		int fontSize;
		int height;

		// The line length covers the chord: each note after the first adds one fontSize, and
		// portrait adds 10 and moves startY up 15. fontSize 12 and 4 notes give 46 in portrait and
		// 36 in landscape; a single note gives 10 or 0.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			fontSize = isTabletMode ? 16 : Constants.MEASURE_TEXT_SIZE_PORT;
			if (screenResolution == Constants.WINDOW_HVGA) {
				fontSize = fontSize - Constants.WINDOW_HVGA_FONT_DIFF;
			}
			height = (fontSize * (noteCount - 1)) + 10;
			startY -= 15;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fontSize = isTabletMode ? 16 : Constants.MEASURE_TEXT_SIZE_LAND;
			if (screenResolution == Constants.WINDOW_HVGA) {
				fontSize = fontSize - Constants.WINDOW_HVGA_FONT_DIFF;
			}
			height = (fontSize * (noteCount - 1));
		} else {
			fontSize = isTabletMode ? 16 : Constants.MEASURE_TEXT_SIZE_PORT;
			if (screenResolution == Constants.WINDOW_HVGA) {
				fontSize = fontSize - Constants.WINDOW_HVGA_FONT_DIFF;
			}
			height = (fontSize * (noteCount - 1)) + 10;
			startY -= 15;
		}
		// lStartX and lStartY are the top of the vertical line, offset from the caller's point by
		// the triangle offsets.
		int lStartX = startX - tOffsetX;
		int lStartY = startY - tOffsetY;
		Paint mPaint;
		// For an up stroke the triangle's apex is tY above the line top and its base lies on the
		// line top; the line then runs down by height.
		if (type == Constants.STROKE_UP) {
			mPaint = effectsDrawables.getUpDownStrokePaint();

			Path path = effectsDrawables.getCurvePath();
			path.moveTo(startX - tOffsetX, startY - tOffsetY - tY);
			path.lineTo(startX - tOffsetX + tX, startY - tOffsetY);
			path.lineTo(startX - tOffsetX - tX, startY - tOffsetY);
			path.close();
			canvas.drawPath(path, mPaint);

			canvas.drawLine(lStartX, lStartY, lStartX, lStartY + height, mPaint);

		} else if (type == Constants.STROKE_DOWN) {
			mPaint = effectsDrawables.getUpDownStrokePaint();
			Path path = effectsDrawables.getCurvePath();
			path.moveTo(startX - tOffsetX, lStartY + height);
			path.lineTo(startX - tOffsetX + tX, lStartY + height - tY);
			path.lineTo(startX - tOffsetX - tX, lStartY + height - tY);
			path.close();
			canvas.drawPath(path, mPaint);

			canvas.drawLine(lStartX, startY - tOffsetY - tY, lStartX, startY
					- tOffsetY - tY + height, mPaint);
		}
	}

	/**
	 * Draw harmonic
	 * 
	 * @param canvas
	 * @param startX
	 * @param startY
	 * @param orientation
	 */
	public void drawHarmonic(Canvas canvas, int startX, int startY,
			int orientation) {
		int dOffsetX = Constants.HARMONIC_OFFSET_X;
		int dOffsetY = Constants.HARMONIC_OFFSET_Y;
		// offset moves the diamond down 4 pixels in landscape only.
		int offset = 0;
		int diameter = Constants.HARMONIC_DIAMETER_PORT;
		Paint mPaint = effectsDrawables.getHarmonicPaint();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			diameter = Constants.HARMONIC_DIAMETER_PORT;
			// In portrait, phones move the diamond up 3; layouts flagged by isTabletMode or
			// isKindleFire keep startY here and are adjusted below.
			if (isTabletMode || isKindleFire) {
			} else {
				startY -= 3;
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			diameter = Constants.HARMONIC_DIAMETER_LAND;
			offset = 4;
		} else {
			diameter = Constants.HARMONIC_DIAMETER_PORT;
			if (isTabletMode || isKindleFire) {
			} else
				startY -= 3;
		}

		// Tablet layouts move the center down half the chosen diameter, then shrink the diameter
		// by 5 and move right 2; the order matters because the shift uses the diameter before
		// shrinking.
		if (isTabletMode || isKindleFire) {
			startY += diameter / 2;
			diameter -= 5;
			startX += 2;
		}

		// The diamond is two triangles that share a horizontal base through the center, each with
		// its apex diameter / 2 away; this first path is the upper triangle.
		Path path = effectsDrawables.getCurvePath();
		path.moveTo(startX - dOffsetX, startY - dOffsetY - diameter / 2 + offset);
		path.lineTo(startX - dOffsetX + diameter / 2, startY - dOffsetY + offset);
		path.lineTo(startX - dOffsetX - diameter / 2, startY - dOffsetY + offset);
		path.close();
		canvas.drawPath(path, mPaint);

		// The lower triangle is appended to the same path, which still holds the closed upper
		// triangle, so the second draw paints both halves with the same paint and forms the full
		// diamond.
		path.moveTo(startX - dOffsetX, startY - dOffsetY + diameter / 2 + offset);
		path.lineTo(startX - dOffsetX + diameter / 2, startY - dOffsetY + offset);
		path.lineTo(startX - dOffsetX - diameter / 2, startY - dOffsetY + offset);
		path.close();
		canvas.drawPath(path, mPaint);
	}

	/**
	 * Draw bend
	 * 
	 * @param canvas
	 * @param x
	 *            x coord of bend
	 * @param y
	 *            y coord of bend
	 * @param notePosition
	 *            position of the note in the beat
	 * @param bendType
	 *            type of bend, 2 draws the release for a full bend
	 * @param bendValue
	 *            bend amount, see {@link #bendValue(int)}
	 * @param orientation
	 * @param screenResolution
	 */
	public void drawBend(Canvas canvas, int x, int y, int notePosition,
			int bendType, int bendValue, int orientation,
			int screenResolution) {
		// Each size has a tablet and a phone constant, chosen once here; the orientation block
		// below replaces the font size and string offset again.
		int start_offset = isTabletMode ? Constants.TABLET_BEND_START_OFFSET
				: Constants.BEND_START_OFFSET;
		int string_offset = isTabletMode ? Constants.TABLET_EFFECTS_STRING_OFFSET_PORT_2
				: Constants.EFFECTS_STRING_OFFSET_PORT_2;
		int bendTriOffsetX = isTabletMode ? Constants.TABLET_BEND_TRI_OFFSET_X
				: Constants.BEND_TRI_OFFSET_X;
		int bendTriOffsetY = isTabletMode ? Constants.TABLET_BEND_TRI_OFFSET_Y
				: Constants.BEND_TRI_OFFSET_Y;
		int fontSize = isTabletMode ? 9 : Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
		// bendValue returns "label,amount" and only the label is drawn; for a value outside its
		// table the result is empty, frt stays empty, and the curve and arrow are still drawn with
		// a blank label.
		String bendRet = bendValue(bendValue);
		String[] bendVals = bendRet.split(",");
		String frt = "";
		float sRt;
		sRt = 0;
		if (bendRet != "") {
			frt = bendVals[0];
			sRt += Float.parseFloat(bendVals[1]);

		}

		// Portrait moves the anchor right by half the font size and down by a seventh of it,
		// before any HVGA shrink: fontSize 14 gives x + 7 and y + 2.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			fontSize = isTabletMode ? 9 : Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
			x += fontSize / 2;
			y += fontSize / 7;
			string_offset = isTabletMode ? Constants.TABLET_EFFECTS_STRING_OFFSET_PORT_2
					: Constants.EFFECTS_STRING_OFFSET_PORT_2;
			if (screenResolution == Constants.WINDOW_HVGA) {
				fontSize -= Constants.WINDOW_HVGA_FONT_DIFF;
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape leaves x and y unchanged and uses the landscape string offset.
			fontSize = isTabletMode ? 9 : Constants.MEASURE_NUMBER_TEXT_SIZE_LAND;
			string_offset = isTabletMode ? Constants.TABLET_EFFECTS_STRING_OFFSET_LAND
					: Constants.EFFECTS_STRING_OFFSET_LAND;
			if (screenResolution == Constants.WINDOW_HVGA) {
				fontSize -= Constants.WINDOW_HVGA_FONT_DIFF;
			}
		} else {
			fontSize = isTabletMode ? 9 : Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
			x += fontSize / 2;
			y += fontSize / 7;
			string_offset = isTabletMode ? Constants.TABLET_EFFECTS_STRING_OFFSET_PORT_2
					: Constants.EFFECTS_STRING_OFFSET_PORT_2;
			if (screenResolution == Constants.WINDOW_HVGA) {
				fontSize -= Constants.WINDOW_HVGA_FONT_DIFF;
			}
		}

		// Tablet mode lowers the bend by one font height, using the size after any HVGA reduction.
		if (isTabletMode) {
			y = y + fontSize;
		}

		// startX = x - 7 + start_offset, and startY sits string_offset + 5 above y; the first note
		// in landscape is lowered a further 5.
		int startX = x - 7;
		int startY = y - 5 - string_offset;
		startX += start_offset;
		if (notePosition == 0 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			startY += 5;
		}

		Paint paint = effectsDrawables.getBendPaint();
		paint.setTextSize(fontSize);

		// The rising curve runs from 3 below startY to 12 above it and 12 to the right, where the
		// vertical arrow line begins.
		PointF mPoint1 = new PointF(startX, startY + 3);
		PointF mPoint4 = new PointF(startX + 12, startY - 12);
		PointF mPoint2 = new PointF(startX + 8, startY + 2);
		PointF mPoint3 = new PointF(startX + 12, startY - 3);

		Path myPathUp = effectsDrawables.getCurvePath();
		// create the bend curve
		myPathUp = drawCurve(canvas, paint, mPoint1, mPoint2, mPoint3, mPoint4);
		canvas.drawPath(myPathUp, paint);
		// The arrow rises one font height per note position and then 20 more for even or 10 more
		// for odd positions: with startY 100 and fontSize 12, position 0 gives 100 - 12 + 10 - 20
		// = 78 and position 1 gives 100 - 24 + 10 - 10 = 76.
		int blX = startX + 12;
		int blY = startY
				- (notePosition + 1)
				* fontSize
				+ 10;
		if (notePosition % 2 == 0) {// even positions get a larger offset
			blY = blY - 20;
		} else {
			blY = blY - 10;
		}
		// vertical line up to the arrow

		canvas.drawLine(blX, startY - 12, blX, blY, paint);

		// The arrow head's apex is bendTriOffsetY above blY and its base, 2 * bendTriOffsetX wide,
		// lies on blY; it uses its own paint.
		Paint triPaint = effectsDrawables.getBendTriPaint();
		myPathUp = effectsDrawables.getCurvePath();
		myPathUp.moveTo(blX, blY - bendTriOffsetY);
		myPathUp.lineTo(blX + bendTriOffsetX, blY);
		myPathUp.lineTo(blX - bendTriOffsetX, blY);
		myPathUp.close();
		canvas.drawPath(myPathUp, triPaint);
		Paint textPaint = effectsDrawables.getBendTextPaint();
		// For the first note in landscape the label goes to the right of the arrow, fontSize / 2
		// away, or fontSize + 5 away when a full bend with release will add the descending curve
		// at blX + 2 to blX + 12.
		if (notePosition == 0 && orientation == Configuration.ORIENTATION_LANDSCAPE) {// place
																						// beside
																						// the
																						// arrow
			if (frt.equalsIgnoreCase("full") && bendType == 2)
				canvas.drawText(frt, blX + fontSize + 5, blY
						- bendTriOffsetY + fontSize / 2, textPaint);
			else
				canvas.drawText(frt, blX + fontSize / 2, blY
						- bendTriOffsetY + fontSize / 2, textPaint);
		} else {// place above the arrow
			// Otherwise the label starts half a font left of the arrow and sits half a font above
			// its tip.
			canvas.drawText(frt, blX - fontSize / 2, blY - bendTriOffsetY
					- fontSize / 2, textPaint);
		}

		// release curve for a full bend

		if (frt.equalsIgnoreCase("full") && bendType == 2) {
			// The release is drawn only when the label is "full" (bend values 100, 200 and 300)
			// and bendType is 2: a curve from just right of the arrow tip down to blX + 12, then a
			// straight line back to startY - 12, then a downward arrow head.
			PointF mPoint1b = new PointF(blX + 2, blY - 15);
			PointF mPoint4b = new PointF(blX + 12, blY - 3);
			PointF mPoint2b = new PointF(blX + 8, blY - 17);
			PointF mPoint3b = new PointF(blX + 12, blY - 12);

			Path myPathDown = effectsDrawables.getCurvePath();
			myPathDown = drawCurve(canvas, paint, mPoint1b, mPoint2b, mPoint3b,
					mPoint4b);
			canvas.drawPath(myPathDown, paint);
			// straight line down
			paint.setStrokeWidth(2.0f);
			// The shared bend paint keeps the stroke width of 2 set just above for later calls.
			canvas.drawLine(blX + 12, blY - 3, blX + 12, startY - 12, paint);
			// draw triangle for release
			myPathUp.moveTo(blX + 12, startY - 12 + bendTriOffsetY);
			// myPathUp still holds the first arrow head, so this downward triangle, with its apex
			// bendTriOffsetY below startY - 12, is appended and both heads are drawn with
			// triPaint.
			myPathUp.lineTo(blX + 12 + bendTriOffsetX, startY - 12);
			myPathUp.lineTo(blX + 12 - bendTriOffsetX, startY - 12);
			myPathUp.close();
			canvas.drawPath(myPathUp, triPaint);
		}
	}

	/**
	 * Maps bend amounts that are multiples of 25 from 25 to 300 to a "label,number" string. The
	 * label repeats every 100, so 125 gives "1/4" like 25, and only the whole steps 100, 200 and
	 * 300 carry 1, 2 and 3 as their number. Any other value, including 0 and negatives, returns an
	 * empty string.
	 */
	private static String bendValue(int noteBend) {
		String bend = "";
		switch (noteBend) {
		case (25):
			bend = "1/4,0.25";
			break;
		case (50):
			bend = "1/2,0.5";
			break;
		case (75):
			bend = "3/4,0.75";
			break;
		case (100):
			bend = "full,1";
			break;
		case (125):
			bend = "1/4,0.25";
			break;
		case (150):
			bend = "1/2,0.5";
			break;
		case (175):
			bend = "3/4,0.75";
			break;
		case (200):
			bend = "full,2";
			break;
		case (225):
			bend = "1/4,0.25";
			break;
		case (250):
			bend = "1/2,0.5";
			break;
		case (275):
			bend = "3/4,0.75";
			break;
		case (300):
			bend = "full,3";
			break;

		}

		return bend;
	}

	/**
	 * drawRepeatStart
	 * 
	 * @param canvas
	 * @param startX
	 * @param stringsHeight
	 * @param startY
	 * @param orientation
	 * @param screenResolution
	 * @param isTabletFirstMeasure
	 */
	public void drawRepeatStart(Canvas canvas, int startX, int stringsHeight,
			int startY, int orientation, int screenResolution,
			boolean isTabletFirstMeasure) {
		// The repeat paint is shared, and this method does not change it.
		Paint paint = effectsDrawables.getRepeatPaint();
		// In the first tablet measure the repeat is pushed right by three key-signature offsets.
		if (isTabletFirstMeasure) {
			startX = startX + Constants.MEASURE_KEY_SIGNATURE_X_OFFSET * 3;
		}
		// From left to right the layout is a 10-pixel-wide filled bar, a thin line lineGap beyond
		// it, then the two dots 10 further right.
		int right = startX + 10;
		int bottom = stringsHeight;
		// top starts at 50 and bottom is the strings height; the bar and line stop one string
		// spacing above bottom.
		int top = 50;

		int string_distance = 0;
		int noteOffset1 = 0;
		int noteOffset2 = 0;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			string_distance = isTabletMode ? 16
					: Constants.STRING_DISTANCE_PORT;
			// Phone portrait lowers the top by MEASURE_Y_OFFSET and gives the dots
			// MEASURE_Y_OFFSET / 2 + 5 and MEASURE_Y_OFFSET / 2 - 15; tablet mode uses only the 5
			// and -15.
			top += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET;
			noteOffset1 += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2;
			noteOffset1 += 5;
			noteOffset2 += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2;
			noteOffset2 -= 15;

			if (screenResolution == Constants.WINDOW_HVGA) {
				top -= (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET);
				string_distance = string_distance
						- Constants.WINDOW_HVGA_ELEMENT_DIFF;

				// The MEASURE_Y_OFFSET / 2 added above is removed exactly, leaving noteOffset1 at
				// 5 plus half of WINDOW_HVGA_ELEMENT_DIFF.
				noteOffset1 = noteOffset1
						- (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2)
						+ Constants.WINDOW_HVGA_ELEMENT_DIFF / 2;
				// As with noteOffset1 the half offset cancels, so noteOffset2 becomes -15 +
				// WINDOW_HVGA_ELEMENT_DIFF / 2 whether or not tablet mode is on, and top returns
				// to 50.
				noteOffset2 = noteOffset2
						- (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2)
						+ Constants.WINDOW_HVGA_ELEMENT_DIFF / 2;
			}

		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			string_distance = isTabletMode ? 16
					: Constants.STRING_DISTANCE_LAND;
			// Landscape adds no MEASURE_Y_OFFSET, and both dot offsets are small positive values.
			noteOffset1 += 3;
			noteOffset2 += 5;

			if (screenResolution == Constants.WINDOW_HVGA) {
				top -= (Constants.WINDOW_HVGA_Y_OFFSET);
				string_distance = string_distance
						- Constants.WINDOW_HVGA_ELEMENT_DIFF;

				// Lowering the dot offsets by half of WINDOW_HVGA_Y_OFFSET while top drops by all
				// of it moves the dots up by only about half the amount the bar moves.
				noteOffset1 = noteOffset1 - Constants.WINDOW_HVGA_Y_OFFSET / 2
						+ Constants.WINDOW_HVGA_ELEMENT_DIFF / 2;
				noteOffset2 = noteOffset2 - Constants.WINDOW_HVGA_Y_OFFSET / 2
						+ Constants.WINDOW_HVGA_ELEMENT_DIFF / 2;
			}

		} else {
			string_distance = isTabletMode ? 16
					: Constants.STRING_DISTANCE_PORT;
			top += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET;
			noteOffset1 += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2;
			noteOffset1 += 5;
			noteOffset2 += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2;
			noteOffset2 -= 15;

			if (screenResolution == Constants.WINDOW_HVGA) {
				top -= (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET);
				string_distance = string_distance
						- Constants.WINDOW_HVGA_ELEMENT_DIFF;

				noteOffset1 = noteOffset1
						- (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2)
						+ Constants.WINDOW_HVGA_ELEMENT_DIFF / 2;
				noteOffset2 = noteOffset2
						- (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2)
						+ Constants.WINDOW_HVGA_ELEMENT_DIFF / 2;
			}
		}

		int lineGap = 10;
		boolean isRunningTabletVersion = DeviceUtil
				.isDeviceForTabletVersion(screenResolution);

		// draw top dot on repeat
		int top_dotX = right + lineGap + 10;
		// The dots sit at one and two thirds of the span above the bottom three string spacings.
		// With bottom 200, string_distance 20, top 50, noteOffset2 -15 and noteOffset1 5, the top
		// dot is at 140 / 3 + 50 + 15 = 111 and the bottom dot at 280 / 3 + 50 - 5 = 138, using
		// integer division.
		int top_dotY = (bottom - (string_distance * 3)) * 1 / 3 + top
				- noteOffset2;
		// draw bottom dot on repeat
		int bottom_dotX = top_dotX;
		int bottom_dotY = (bottom - (string_distance * 3)) * 2 / 3 + top
				- noteOffset1;

		int dot_radius = 5;

		// Tablet-version screens raise the top dot by 1.4 string spacings and the bottom dot by
		// 0.25, and the int cast truncates the result toward zero.
		if (isRunningTabletVersion) {
			top_dotY = (int) (top_dotY - (1.4 * string_distance));
			bottom_dotY = (int) (bottom_dotY - (0.25 * string_distance));
		}

		// The bar and the thin line both stop one string spacing above bottom.
		canvas.drawRect(startX, top, right, bottom - string_distance, paint);
		canvas.drawLine(right + lineGap, top, right + lineGap, bottom
				- string_distance, paint);
		canvas.drawCircle(top_dotX, top_dotY, dot_radius, paint);
		canvas.drawCircle(bottom_dotX, bottom_dotY, dot_radius, paint);
	}

	/**
	 * drawRepeatEnd
	 * 
	 * @param canvas
	 * @param startX
	 * @param measureWidth
	 * @param stringsHeight
	 * @param startY
	 * @param orientation
	 * @param repetitions
	 * @param screenResolution
	 */
	public void drawRepeatEnd(Canvas canvas, int startX, int measureWidth,
			int stringsHeight, int startY, int orientation,
			int repetitions, int screenResolution) {
		Paint paint = effectsDrawables.getRepeatPaint();
		// The group sits at the right end of the measure: left = startX + measureWidth - 30.
		int left = startX + measureWidth - 30;
		int right = left + 10;
		int bottom = stringsHeight;
		int top = 50;

		int string_distance = 0;
		int noteOffset1 = 0;
		int noteOffset2 = 0;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			string_distance = isTabletMode ? 16
					: Constants.STRING_DISTANCE_PORT;
			top += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET;
			noteOffset1 += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2;
			noteOffset1 += 5;
			noteOffset2 += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2;
			noteOffset2 -= 15;

			// Unlike drawRepeatStart, HVGA here only removes the half offsets and adds none of
			// WINDOW_HVGA_ELEMENT_DIFF, so on phones noteOffset1 ends at 5 and noteOffset2 at -15.
			if (screenResolution == Constants.WINDOW_HVGA) {
				top -= (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET);
				string_distance = string_distance
						- Constants.WINDOW_HVGA_ELEMENT_DIFF;

				noteOffset1 -= (isTabletMode ? 0
						: Constants.MEASURE_Y_OFFSET / 2);
				noteOffset2 -= (isTabletMode ? 0
						: Constants.MEASURE_Y_OFFSET / 2);
			}

		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			string_distance = isTabletMode ? 16
					: Constants.STRING_DISTANCE_LAND;
			noteOffset1 += 3;
			noteOffset2 += 5;

			if (screenResolution == Constants.WINDOW_HVGA) {
				top -= (Constants.WINDOW_HVGA_Y_OFFSET);
				string_distance = string_distance
						- Constants.WINDOW_HVGA_ELEMENT_DIFF;

				// Landscape HVGA lowers both dot offsets by half of WINDOW_HVGA_Y_OFFSET while top
				// rises by all of it.
				noteOffset1 -= (Constants.WINDOW_HVGA_Y_OFFSET / 2);
				noteOffset2 -= (Constants.WINDOW_HVGA_Y_OFFSET / 2);
			}

		} else {
			string_distance = isTabletMode ? 16
					: Constants.STRING_DISTANCE_PORT;
			top += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET;
			noteOffset1 += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2;
			noteOffset1 += 5;
			noteOffset2 += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2;
			noteOffset2 -= 15;

			if (screenResolution == Constants.WINDOW_HVGA) {
				top -= (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET);
				string_distance = string_distance
						- Constants.WINDOW_HVGA_ELEMENT_DIFF;

				noteOffset1 -= (isTabletMode ? 0
						: Constants.MEASURE_Y_OFFSET / 2);
				noteOffset2 -= (isTabletMode ? 0
						: Constants.MEASURE_Y_OFFSET / 2);
			}
		}

		int lineGap = 10;
		boolean isRunningTabletVersion = DeviceUtil
				.isDeviceForTabletVersion(screenResolution);
		// repeat_offset_x mirrors the start layout: the dots are at left, the thin line at left +
		// 10 and the thick bar from left + 20 to left + 30, which is startX + measureWidth.
		int repeat_offset_x = 20;

		// draw top dot on repeat
		int top_dotX = left;
		// Same thirds rule for the dots as in drawRepeatStart.
		int top_dotY = (bottom - (string_distance * 3)) * 1 / 3 + top
				- noteOffset2;
		// draw bottom dot on repeat
		int bottom_dotX = top_dotX;
		int bottom_dotY = (bottom - (string_distance * 3)) * 2 / 3 + top
				- noteOffset1;

		int dot_radius = 5;

		// Same tablet-version dot lift as in drawRepeatStart.
		if (isRunningTabletVersion) {
			top_dotY = (int) (top_dotY - (1.4 * string_distance));
			bottom_dotY = (int) (bottom_dotY - (0.25 * string_distance));
		}

		canvas.drawRect(left + repeat_offset_x, top, right + repeat_offset_x,
				bottom - string_distance, paint);
		canvas.drawLine(left + lineGap, top, left + lineGap, bottom
				- string_distance, paint);
		// display number of plays for the repeat ie: 2x, 4x
		canvas.drawText(repetitions + "x", left + lineGap, top - 10,
				paint);
		// The count label sits 10 above the bar top, and repetitions is printed as given, so 3
		// becomes "3x".
		canvas.drawCircle(top_dotX, top_dotY, dot_radius, paint);
		canvas.drawCircle(bottom_dotX, bottom_dotY, dot_radius, paint);
	}

	/**
	 * Renders one filled cubic curve in the given color into a new ARGB bitmap of w by h, clamping
	 * non-positive sizes to 1 so createBitmap gets a valid size. The shared scratch canvas is
	 * retargeted to this bitmap and stays bound to it until the next setBitmap, and the shared
	 * curve paint keeps the color set here.
	 */
	private Bitmap makeCurve(int w, int h, PointF mPointa, PointF mPointb,
			PointF mPointc, PointF mPointd, int color) {

		Bitmap bm = Bitmap.createBitmap(w > 0 ? w : 1, h > 0 ? h : 1,
				Config.ARGB_8888);
		Canvas c = effectsDrawables.getCurveCanvas();
		c.setBitmap(bm);

		final Paint p = effectsDrawables.getCurvePaint();
		p.setColor(color);

		Path myPath1 = drawCurve(c, p, mPointa, mPointb, mPointc, mPointd);
		c.drawPath(myPath1, p);

		return bm;
	}

	/**
	 * drawSpanTies2
	 * 
	 * @param canvas
	 * @param startX
	 * @param tieWidth
	 * @param stringPos
	 * @param color
	 * @param isStart
	 * @param isEnd
	 * @param beatPos
	 * @param orientation
	 * @param isHammer
	 * @param sameMeasure
	 */
	public void drawSpanTies2(Canvas canvas, int startX, int tieWidth,
			int stringPos, int color, boolean isStart, boolean isEnd,
			int beatPos, int orientation, boolean isHammer, boolean sameMeasure) {
		// All sizes come from Constants, and startY starts TIE_STRING_OFFSET above the string
		// line.
		int startOffset = Constants.TIE_START_OFFSET;
		int stringOffset = Constants.TIE_STRING_OFFSET;
		int startY = stringPos - stringOffset;
		int topOffset = Constants.TIE_TOP_OFFSET;
		int bottomOffset = Constants.TIE_BOTTOM_OFFSET;
		// An end segment moves right by TIE_START_OFFSET; its width grows by that offset when
		// beatPos is BEAT_POS_END and shrinks by it otherwise, so the two cases differ by twice
		// the offset.
		if (isEnd) {
			startX += startOffset;
			if (beatPos == Constants.BEAT_POS_END) {
				tieWidth += startOffset;
			} else {
				tieWidth -= startOffset;
			}
			// Second-to-last end segments of hammers that cross measures are lifted 3 pixels.
			if (beatPos == Constants.BEAT_POS_SEC_END && !sameMeasure && isHammer) {
				startY -= 3;
			}
			// Landscape moves the start left by TAB_DIFF and adds twice TAB_DIFF (rounded) to the
			// width, so the tie widens equally on both sides.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				startX -= Constants.TAB_DIFF;
				tieWidth += Math.round(Constants.TAB_DIFF * 2);
			}
			// Same-measure hammers drawn as ties move right by one more start offset.
			if (isHammer && sameMeasure) {
				startX += startOffset * 1;
			}
		} else if (isStart) {
			// A start segment grows by the start offset plus twice TAB_DIFF, then startX moves
			// left by the whole new width so that the tie ends at the caller's startX.
			tieWidth += startOffset;
			tieWidth += Math.round(Constants.TAB_DIFF * 2);
			startX -= tieWidth;
		}
		// Every orientation lifts the tie by the same TAB_DIFF.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			startY -= Constants.TAB_DIFF;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			startY -= Constants.TAB_DIFF;
		} else {
			startY -= Constants.TAB_DIFF;
		}

		// the curve is drawn at the origin of an off-screen bitmap
		int x = startX;
		// x and y keep the screen position, and the curve points are rebuilt relative to 0,0 so
		// the finished bitmap can be drawn at x, y.
		int y = startY;
		startX = 0;
		startY = 0;
		// The tie bows downward: the outer control points are TIE_TOP_OFFSET below the ends and
		// the inner ones TIE_BOTTOM_OFFSET below.
		PointF mPoint1 = new PointF(startX, startY);
		PointF mPoint4 = new PointF(startX + tieWidth, startY);
		PointF mPoint2 = new PointF(startX + tieWidth / 4, startY + topOffset);
		PointF mPoint3 = new PointF(startX + tieWidth * 3 / 4, startY + topOffset);
		PointF mPoint5 = new PointF(startX + tieWidth * 3 / 4, startY
				+ bottomOffset);
		PointF mPoint6 = new PointF(startX + tieWidth / 4, startY + bottomOffset);

		Paint paint = effectsDrawables.getSpanTiesPaint();
		// Both curve bitmaps and the result are tieWidth by TIE_BOTTOM_OFFSET pixels, so only what
		// falls inside that box is drawn; a non-positive width draws nothing.
		if (tieWidth > 0 && Constants.TIE_BOTTOM_OFFSET > 0) {
			Bitmap mDstB = makeCurve(tieWidth, Constants.TIE_BOTTOM_OFFSET,
					mPoint1, mPoint2, mPoint3, mPoint4, color);

			Bitmap mSrcB = makeCurve(tieWidth, Constants.TIE_BOTTOM_OFFSET,
					mPoint1, mPoint6, mPoint5, mPoint4, Color.WHITE);

			Bitmap mArc = Bitmap.createBitmap(tieWidth,
					Constants.TIE_BOTTOM_OFFSET, Config.ARGB_8888);
			// The shared scratch canvas is moved from the last makeCurve bitmap onto mArc.
			final Canvas c = effectsDrawables.getCurveCanvas();
			c.setBitmap(mArc);
			// The colored outer curve goes in first. XOR then keeps only the pixels covered by one
			// of the two curves, so where the white inner curve overlaps it both vanish, leaving a
			// colored band on a transparent background that works on any backdrop.
			c.drawBitmap(mDstB, 0, 0, paint);
			// XOR the lower curve out of the upper one
			paint.setXfermode(effectsDrawables.getxOrXfermode());
			c.drawBitmap(mSrcB, 0, 0, paint);
			// Restore the Xfermode setting
			paint.setXfermode(effectsDrawables.getSrcOverXfermode());
			// draw the resulting arc on the main canvas
			canvas.drawBitmap(mArc, x, y, paint);
		}
	}

	/**
	 * draw span hammers using off-screen images
	 * 
	 * @param canvas
	 * @param startX
	 * @param hammerWidth
	 * @param stringPos
	 * @param color
	 * @param isStart
	 * @param isEnd
	 * @param beatPos
	 * @param sameMeasure
	 * @param orientation
	 * @param isLowHammer
	 */
	public void drawSpanHammers2(Canvas canvas, int startX, int hammerWidth,
			int stringPos, int color, boolean isStart, boolean isEnd,
			int beatPos, boolean sameMeasure, int orientation, boolean isLowHammer) {
		int startOffset = Constants.HAMMER_START_OFFSET;
		int endOffset = Constants.HAMMER_END_OFFSET;
		int stringOffset = Constants.EFFECTS_STRING_OFFSET_PORT;
		int startY = stringPos - stringOffset;
		int topOffset = Constants.HAMMER_TOP_OFFSET;
		int bottomOffset = Constants.HAMMER_BOTTOM_OFFSET;
		int start_coord = Constants.MEASURE_BEAT_START_X_COORD;
		// Low hammers are passed to drawSpanTies2 with isHammer true, so they render as downward
		// ties; the other branch draws an upward arc.
		if (isLowHammer) {// drawn as a tie
			// The tie width is hammerWidth less HAMMER_END_OFFSET.
			int width = hammerWidth - endOffset;
			if (isEnd) {
				if (isEnd) {
					// The end segment is moved left by its width so that it ends at the caller's
					// startX.
					startX -= width;
				}
				// Across measures the flags are passed as given, so drawSpanTies2 takes its isEnd
				// path. Within a measure startX moves back two start offsets and the flags are
				// swapped, so unless isStart is also true the end segment goes through
				// drawSpanTies2's isStart branch.
				if (!sameMeasure) {
					drawSpanTies2(canvas, Math.round(startX), width, stringPos,
							color, isStart, isEnd, beatPos, orientation, true,
							sameMeasure);
				} else {
					startX -= startOffset * 2;
					drawSpanTies2(canvas, Math.round(startX), width, stringPos,
							color, isEnd, isStart, beatPos, orientation, true,
							sameMeasure);
				}
			} else if (!isEnd && !isStart) {
				// A middle segment passes both flags false, so drawSpanTies2 makes no horizontal
				// adjustment, and the width includes both offsets.
				drawSpanTies2(canvas, Math.round(startX), width + startOffset
						+ endOffset, stringPos, color, isEnd, isStart, beatPos,
						orientation, true, sameMeasure);
			} else {
				// This branch is a start-only segment. Across measures it is drawn to the right,
				// shifted by width plus both offsets; within a measure it moves back two start
				// offsets and the flags are swapped, so drawSpanTies2 treats it as an end.
				if (!sameMeasure) {
					drawSpanTies2(canvas,
							Math.round(startX + width + endOffset + startOffset),
							width, stringPos, color, isStart, isEnd, beatPos,
							orientation, true, sameMeasure);
				} else {
					startX -= startOffset * 2;
					drawSpanTies2(canvas, Math.round(startX), width, stringPos,
							color, isEnd, isStart, beatPos, orientation, true,
							sameMeasure);
				}
			}
		} else {
			// The arc starts HAMMER_START_OFFSET right of startX, and its width is hammerWidth
			// less that offset.
			startX += startOffset;
			int hammerOffset = startOffset;
			int width = hammerWidth - hammerOffset;
			// A start that continues into another measure gains MEASURE_BEAT_START_X_COORD of
			// width; an end coming from a previous measure moves left by its full width; a middle
			// segment gains both offsets.
			if (isStart && !sameMeasure && !isEnd) {
				width += start_coord;
			}
			if (isEnd && !sameMeasure && !isStart) {
				startX -= width;
			}
			if (!isEnd && !isStart) {
				width = width + startOffset + endOffset;
			}
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				stringOffset = Constants.EFFECTS_STRING_OFFSET_PORT;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape lowers the arc by four TAB_DIFF.
				stringOffset = Constants.EFFECTS_STRING_OFFSET_LAND;
				startY += Constants.TAB_DIFF * 4;
			} else {
				stringOffset = Constants.EFFECTS_STRING_OFFSET_PORT;
			}

			// the curve is drawn at the origin of an off-screen bitmap
			int x = startX;
			// The screen position is kept in x and y while the curve is built at the bitmap
			// origin.
			int y = startY;
			startX = 0;
			startY = 0;
			// The ends lie on the bitmap's bottom edge (y = HAMMER_TOP_OFFSET) and the outer
			// control points on its top edge, so the arc bows upward; the inner control points sit
			// HAMMER_BOTTOM_OFFSET above the bottom.
			PointF mPoint1 = new PointF(startX, startY + topOffset);
			PointF mPoint4 = new PointF(startX + width, startY + topOffset);
			PointF mPoint2 = new PointF(startX + width / 4, startY);
			PointF mPoint3 = new PointF(startX + width * 3 / 4, startY);
			PointF mPoint5 = new PointF(startX + width * 3 / 4, startY
					+ topOffset - bottomOffset);
			PointF mPoint6 = new PointF(startX + width / 4, startY + topOffset
					- bottomOffset);

			Paint paint = effectsDrawables.getSpanHammersPaint();
			// Same XOR composition as drawSpanTies2, using a bitmap HAMMER_TOP_OFFSET tall; a
			// non-positive width draws nothing.
			if (width > 0 && Constants.HAMMER_TOP_OFFSET * 1 > 0) {
				Bitmap mDstB = makeCurve(width, Constants.HAMMER_TOP_OFFSET
						* 1, mPoint1, mPoint2, mPoint3, mPoint4, color);

				Bitmap mSrcB = makeCurve(width, Constants.HAMMER_TOP_OFFSET
						* 1, mPoint1, mPoint6, mPoint5, mPoint4, Color.WHITE);

				Bitmap mArc = Bitmap.createBitmap(width,
						Constants.HAMMER_TOP_OFFSET, Config.ARGB_8888);
				// The result is later drawn with its top at y - HAMMER_TOP_OFFSET - TAB_DIFF, so
				// its bottom edge, where the arc ends, lands TAB_DIFF above y.
				final Canvas c = effectsDrawables.getCurveCanvas();
				c.setBitmap(mArc);
				c.drawBitmap(mDstB, 0, 0, paint);
				// XOR the lower curve out of the upper one
				paint.setXfermode(effectsDrawables.getxOrXfermode());
				c.drawBitmap(mSrcB, 0, 0, paint);
				// Restore the Xfermode setting
				paint.setXfermode(effectsDrawables.getSrcOverXfermode());
				// draw the resulting arc on the main canvas
				canvas.drawBitmap(mArc, x,
						y - (Constants.HAMMER_TOP_OFFSET + Constants.TAB_DIFF),
						paint);
			}
		}
	}

	/**
	 * drawRepeatStartStaff
	 * 
	 * @param canvas
	 * @param startX
	 * @param startY
	 * @param endY
	 * @param orientation
	 * @param screenResolution
	 * @param isFirstMeasure
	 */
	public void drawRepeatStartStaff(Canvas canvas, int startX, int startY,
			int endY, int orientation, int screenResolution,
			boolean isFirstMeasure) {
		Paint paint = effectsDrawables.getRepeatPaint();
		// In the first measure the repeat is pushed right by three key-signature offsets.
		if (isFirstMeasure) {
			startX = startX + Constants.MEASURE_KEY_SIGNATURE_X_OFFSET * 3;
		}
		int right = startX + 10;
		int noteOffset1 = 0;
		int noteOffset2 = 0;
		// With isTabletMode or isKindleFire set, startY and endY are kept and the dot offsets are
		// fixed at 5 and -15; all orientations give the same values.
		boolean isTablet = (isTabletMode || isKindleFire);
		if (isTablet) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				startY += 0;
				noteOffset1 += 5;
				noteOffset2 -= 15;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				startY += 0;
				noteOffset1 += 5;
				noteOffset2 -= 15;
			} else {
				startY += 0;
				noteOffset1 += 5;
				noteOffset2 -= 15;
			}
		} else {
			// Phones shift the whole staff span down by MEASURE_Y_OFFSET and add half of it to
			// both dot offsets.
			startY += Constants.MEASURE_Y_OFFSET;
			endY += Constants.MEASURE_Y_OFFSET;
			noteOffset1 += (Constants.MEASURE_Y_OFFSET / 2) + 5;
			noteOffset2 += (Constants.MEASURE_Y_OFFSET / 2) - 15;
		}
		int bottom = endY;
		int lineGap = 10;

		int dot_radius = 5;

		// draw top dot on repeat
		int top_dotX = right + lineGap + 10;
		// Both dots are measured from the staff midpoint and raised a further dot_radius / 2 = 2.
		// With tablet offsets, startY 100 and bottom 180, the midpoint is 140, the top dot 140 - 5
		// - 2 = 133 and the bottom dot 140 + 15 - 2 = 153.
		int top_dotY = (bottom - startY) / 2 + startY - noteOffset1
				- dot_radius / 2;

		// draw bottom dot on repeat
		int bottom_dotX = top_dotX;
		int bottom_dotY = (bottom - startY) / 2 + startY - noteOffset2
				- dot_radius / 2;

		if (screenResolution == Constants.WINDOW_TAB_10
				|| screenResolution == Constants.WINDOW_TAB || isKindleFire) {
			canvas.drawRect(startX, startY, right, bottom, paint);
			canvas.drawLine(right + lineGap, startY, right + lineGap, bottom,
					paint);
			canvas.drawCircle(top_dotX, top_dotY, dot_radius, paint);
			canvas.drawCircle(bottom_dotX, bottom_dotY, dot_radius, paint);
		} else {
			canvas.drawRect(startX, startY - 100, right, bottom - 100, paint);
			canvas.drawLine(right + lineGap, startY - 100, right + lineGap,
					bottom - 100, paint);
			canvas.drawCircle(top_dotX, top_dotY - 50, dot_radius, paint);
			canvas.drawCircle(bottom_dotX, bottom_dotY - 50, dot_radius, paint);
		}
	}

	/**
	 * drawRepeatEndStaff
	 * 
	 * @param canvas
	 * @param startX
	 * @param measureWidth
	 * @param startY
	 * @param endY
	 * @param orientation
	 * @param repetitions
	 * @param screenResolution
	 */
	public void drawRepeatEndStaff(Canvas canvas, int startX, int measureWidth,
			int startY, int endY, int orientation, int repetitions,
			int screenResolution) {
		Paint paint = effectsDrawables.getRepeatPaint();
		// Same right-end layout as drawRepeatEnd: dots at left, thin line at left + 10, bar from
		// left + 20 to left + 30.
		int left = startX + measureWidth - 30;
		int right = left + 10;
		int noteOffset1 = 0;
		int noteOffset2 = 0;
		// The tablet and phone offsets follow the same rules as drawRepeatStartStaff.
		boolean isTablet = (isTabletMode || isKindleFire);

		if (isTablet) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				startY += 0;
				noteOffset1 += 5;
				noteOffset2 -= 15;
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				startY += 0;
				noteOffset1 += 5;
				noteOffset2 -= 15;
			} else {
				startY += 0;
				noteOffset1 += 5;
				noteOffset2 -= 15;
			}
		} else {
			startY += Constants.MEASURE_Y_OFFSET;
			endY += Constants.MEASURE_Y_OFFSET;
			noteOffset1 += (Constants.MEASURE_Y_OFFSET / 2) + 5;
			noteOffset2 += (Constants.MEASURE_Y_OFFSET / 2) - 15;
		}
		int bottom = endY;
		int lineGap = 10;
		int repeat_offset_x = 20;

		int dot_radius = 5;

		// draw top dot on repeat
		int top_dotX = left;
		// Same midpoint rule for the dots as in drawRepeatStartStaff.
		int top_dotY = (bottom - startY) / 2 + startY - noteOffset1
				- dot_radius / 2;

		// draw bottom dot on repeat
		int bottom_dotX = top_dotX;
		int bottom_dotY = (bottom - startY) / 2 + startY - noteOffset2
				- dot_radius / 2;

		// On other screens the bar and line move up 100 and the dots up 50, and the count label
		// sits 30 above the raised bar top (startY - 130) instead of 10.
		if (screenResolution == Constants.WINDOW_TAB_10
				|| screenResolution == Constants.WINDOW_TAB || isKindleFire) {
			canvas.drawRect(left + repeat_offset_x, startY, right
					+ repeat_offset_x, bottom, paint);
			canvas.drawLine(left + lineGap, startY, left + lineGap, bottom,
					paint);
			// display number of plays for the repeat ie: 2x, 4x
			canvas.drawText(repetitions + "x", left + lineGap,
					(startY - 10), paint);
			canvas.drawCircle(top_dotX, top_dotY, dot_radius, paint);
			canvas.drawCircle(bottom_dotX, bottom_dotY, dot_radius, paint);
		} else {
			canvas.drawRect(left + repeat_offset_x, startY - 100, right
					+ repeat_offset_x, bottom - 100, paint);
			canvas.drawLine(left + lineGap, startY - 100, left + lineGap,
					bottom - 100, paint);
			// display number of plays for the repeat ie: 2x, 4x
			canvas.drawText(repetitions + "x", left + lineGap,
					(startY - 30 - 100), paint);
			canvas.drawCircle(top_dotX, top_dotY - 50, dot_radius, paint);
			canvas.drawCircle(bottom_dotX, bottom_dotY - 50, dot_radius, paint);
		}
	}

	/**
	 * drawMusicalAltEnding
	 * 
	 * @param canvas
	 * @param startX
	 * @param startY
	 * @param measureWidth
	 * @param endingNumbers
	 * @param orientation
	 * @param screenResolution
	 */
	public void drawMusicalAltEndings(Canvas canvas, int startX, int startY,
			int measureWidth, String endingNumbers, int orientation,
			int screenResolution) {
		// y_offset only trims the MEASURE_Y_OFFSET shift applied to the bracket.
		int y_offset = 20, font_size;
		Paint mPaint = effectsDrawables.getAltEndingPaint();
		// Only the font size depends on orientation and tablet mode; there is no HVGA correction
		// here.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			font_size = isTabletMode ? 9 : Constants.ALT_END_TEXT_SIZE_PORT;

		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			font_size = isTabletMode ? 9 : Constants.ALT_END_TEXT_SIZE_LAND;

		} else {
			font_size = isTabletMode ? 9 : Constants.ALT_END_TEXT_SIZE_PORT;
		}
		startY = startY - 40;// set ending above staff
		mPaint.setTextSize(font_size);
		canvas.drawText(endingNumbers, startX, startY, mPaint);
		// The bracket spans from 15 left of the label to measureWidth - 20 beyond that, as in
		// drawAltEndings.
		int x_offset = 15, stopX = 0, stopY = 0;
		startX = startX - x_offset;
		stopX = startX + measureWidth - 20;
		startY = startY + 5;// line 5 pixels below the text baseline
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Phones in portrait move the line down by MEASURE_Y_OFFSET - 20: with startY 200 the
			// label baseline is 160 and the line lies at 165 + MEASURE_Y_OFFSET - 20.
			startY += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET - y_offset;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// landscape keeps the line below the text
		} else {
			startY += isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET - y_offset;

		}
		stopY = startY;
		// draw end line horizontal line
		canvas.drawLine(startX, startY, stopX, stopY, mPaint);

		// draw end line vertical line
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			stopY = startY + Constants.ALT_END_START_Y_PORT;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			stopY = startY + Constants.ALT_END_START_Y_LAND;
		} else {
			stopY = startY + Constants.ALT_END_START_Y_PORT;
		}
		// The vertical tick is a fixed 15 pixels down from the left end of the line.
		stopY = startY + 15;
		stopX = startX;
		canvas.drawLine(startX, startY, stopX, stopY, mPaint);
	}

	/**
	 * Draw span hammers for standard musical notation
	 * 
	 * @param canvas
	 * @param startX
	 * @param hammerWidth
	 * @param stringPos
	 * @param color
	 * @param isStart
	 * @param isEnd
	 * @param beatPos
	 * @param sameMeasure
	 * @param orientation
	 */
	public void drawMusicalSpanHammers(Canvas canvas, int startX,
			int hammerWidth, int stringPos, int color, boolean isStart,
			boolean isEnd, int beatPos, boolean sameMeasure, int orientation) {
		// The start offset is 8 smaller and the string offset 20 smaller than in the tab version,
		// so the arc sits 20 pixels lower relative to stringPos.
		int startOffset = Constants.HAMMER_START_OFFSET - 8;
		int endOffset = Constants.HAMMER_END_OFFSET;
		int stringOffset = Constants.EFFECTS_STRING_OFFSET_PORT - 20;
		int startY = stringPos - stringOffset;
		int topOffset = Constants.HAMMER_TOP_OFFSET;
		int bottomOffset = Constants.HAMMER_BOTTOM_OFFSET;
		int start_coord = Constants.MEASURE_BEAT_START_X_COORD;

		// x holds the screen position from the start; the width and placement rules match the arc
		// branch of drawSpanHammers2.
		int x = startX + startOffset;
		int width = hammerWidth - startOffset;

		if (isStart && !sameMeasure && !isEnd) {// Beat is on a separate measure
			width += start_coord;
		}
		// An end segment from another measure moves left by its full width.
		if (isEnd && !sameMeasure && !isStart) {
			x -= width;
		}

		if (!isEnd && !isStart) {
			width = width + startOffset + endOffset;
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			stringOffset = Constants.EFFECTS_STRING_OFFSET_PORT;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape lowers the arc by four TAB_DIFF.
			stringOffset = Constants.EFFECTS_STRING_OFFSET_LAND;
			startY += Constants.TAB_DIFF * 4;
		} else {
			stringOffset = Constants.EFFECTS_STRING_OFFSET_PORT;
		}

		int y = startY;
		startX = 0;
		startY = 0;
		// The curve is built at the bitmap origin with the same upward-bowing shape as
		// drawSpanHammers2.
		PointF mPoint1 = new PointF(startX, startY + topOffset);// bottom left
		PointF mPoint4 = new PointF(startX + width, startY + topOffset);// bottom
																		// right
		PointF mPoint2 = new PointF(startX + width / 4, startY);// top control
																// point at 1/4
		PointF mPoint3 = new PointF(startX + width * 3 / 4, startY);// top
																	// control
																	// point at
																	// 3/4
		PointF mPoint5 = new PointF(startX + width * 3 / 4, startY + topOffset
				- bottomOffset);// inner control point at 3/4
		PointF mPoint6 = new PointF(startX + width / 4, startY + topOffset
				- bottomOffset);// inner control point at 1/4

		Paint paint = effectsDrawables.getSpanHammersPaint();
		// The shared hammer paint's color is saved, set to the caller's color and restored at the
		// end, so the paint leaves with its previous color.
		int tempcolor = paint.getColor();
		paint.setColor(color);
		// Same XOR composition and placement as drawSpanHammers2; a non-positive width draws
		// nothing but the color is still restored.
		if (width > 0 && Constants.HAMMER_TOP_OFFSET * 1 > 0) {
			Bitmap mDstB = makeCurve(width, Constants.HAMMER_TOP_OFFSET * 1,
					mPoint1, mPoint2, mPoint3, mPoint4, color);

			Bitmap mSrcB = makeCurve(width, Constants.HAMMER_TOP_OFFSET * 1,
					mPoint1, mPoint6, mPoint5, mPoint4, Color.WHITE);

			Bitmap mArc = Bitmap.createBitmap(width,
					Constants.HAMMER_TOP_OFFSET, Config.ARGB_8888);
			final Canvas c = effectsDrawables.getCurveCanvas();
			c.setBitmap(mArc);
			c.drawBitmap(mDstB, 0, 0, paint);
			// XOR the lower curve out of the upper one
			paint.setXfermode(effectsDrawables.getxOrXfermode());
			c.drawBitmap(mSrcB, 0, 0, paint);
			// Restore the Xfermode setting
			paint.setXfermode(effectsDrawables.getSrcOverXfermode());
			// draw the resulting arc on the main canvas
			canvas.drawBitmap(mArc, x, y
					- (Constants.HAMMER_TOP_OFFSET + Constants.TAB_DIFF), paint);
		}
		paint.setColor(tempcolor);// restore color
	}

	/**
	 * Draw slides for standard musical notation.
	 * 
	 * @param canvas
	 * @param slideType
	 * @param direction
	 * @param startX
	 * @param startYCoord
	 *            y position of the starting note
	 * @param endYCoord
	 *            y position of the finishing note
	 * @param beatWidth
	 * @param mPaint
	 * @param orientation
	 * @param stringIndex
	 * @param stringPos
	 * @param renderHammer
	 * @param sameMeasure
	 * @param isStart
	 * @param isTied
	 */
	public void drawMusicalSlides(Canvas canvas, int slideType, int direction,
			int startX, int startYCoord, int endYCoord, int beatWidth,
			Paint mPaint, int orientation, int stringIndex[],
			int stringPos, boolean renderHammer, boolean sameMeasure,
			boolean isStart, boolean isTied) {
		// Draws the same slide shapes as drawSlides, but each line ends relative to end_y, the
		// target note's height, rather than start_y, and there is no tablet-version shift.
		int x_offset = 15, y_offset, string_offset = 30;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			y_offset = Constants.SLIDE_Y_OFFSET_PORT;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			y_offset = Constants.SLIDE_Y_OFFSET_LAND;
		} else {
			y_offset = Constants.SLIDE_Y_OFFSET_PORT;
		}
		// Both note heights are lifted 30 pixels.
		int start_y = startYCoord - string_offset;
		int end_y = endYCoord - string_offset;

		switch (slideType) {

		case 1:
			x_offset = 20;
			int aWidth = beatWidth - 5;
			// Direction 1 lowers both heights by y_offset and then the end rises by y_offset, so
			// the line runs from startYCoord - 30 + y_offset to endYCoord - 30; direction 2 runs
			// from the start height to y_offset below the end height.
			if (direction == 1) {
				start_y = start_y + y_offset;
				end_y = end_y + y_offset;
				canvas.drawLine(startX + x_offset, start_y, startX + aWidth,
						end_y - y_offset, mPaint);
			} else if (direction == 2) {
				canvas.drawLine(startX + x_offset, start_y, startX + aWidth,
						end_y + y_offset, mPaint);
			}
			break;
		case 2:
			x_offset = 20;
			aWidth = beatWidth - 5;
			if (!sameMeasure) {// not in the same measure
				if (direction == 1) {
					start_y = start_y + y_offset;
					end_y = end_y + y_offset;
					canvas.drawLine(startX + x_offset, start_y, startX + aWidth,
							end_y - y_offset, mPaint);
				} else if (direction == 2) {
					canvas.drawLine(startX + x_offset, start_y, startX + aWidth,
							end_y + y_offset, mPaint);
				}
			} else {
				// Within the same measure only the start point is raised 5 pixels; the end height
				// is left as is.
				start_y = start_y - 5;
				if (direction == 1) {
					start_y = start_y + y_offset;
					end_y = end_y + y_offset;
					canvas.drawLine(startX + x_offset, start_y, startX + aWidth,
							end_y - y_offset, mPaint);
				} else if (direction == 2) {
					canvas.drawLine(startX + x_offset, start_y, startX + aWidth,
							end_y + y_offset, mPaint);
				}
			}
			break;
		// Case 4 starts 35 pixels right of startX and falls to y_offset below the end height over
		// half a beat, whatever the direction.
		case 4:
			canvas.drawLine(startX + 20 + x_offset, start_y, startX + 20
					+ x_offset + beatWidth / 2, end_y + y_offset, mPaint);
			break;
		// Case 8 covers the half beat ending at startX - 15 and rises from y_offset below the
		// start height to the end height.
		case 8:
			x_offset = 20;
			start_y = start_y + y_offset;
			end_y = end_y + y_offset;
			canvas.drawLine(startX + 5 - (x_offset + beatWidth / 2), start_y,
					startX + 5 - (x_offset + beatWidth / 2) + beatWidth / 2,
					end_y - y_offset, mPaint);
			break;
		// Case 16 ends at startX - 5, again from y_offset below the start height to the end
		// height.
		case 16:
			x_offset = 5;
			start_y = start_y + y_offset;
			end_y = end_y + y_offset;
			canvas.drawLine(startX - (x_offset + beatWidth / 2), start_y,
					startX - (x_offset + beatWidth / 2) + beatWidth / 2,
					end_y - y_offset, mPaint);
			break;
		// Case 32 has the same x range as case 16 but runs from the start height to y_offset below
		// the end height.
		case 32:
			x_offset = 5;
			canvas.drawLine(startX - (x_offset + beatWidth / 2), start_y,
					startX - (x_offset + beatWidth / 2) + beatWidth / 2,
					end_y + y_offset, mPaint);
			break;
		}
	}

}
