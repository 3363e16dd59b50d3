/*
 * Draws the rhythm notation above a tab staff for one note of a beamed group. It first decides
 * whether the note's beams reach right toward the next note or left back to the previous one, and
 * how long they are. It then draws the stem, zero to five beams, an optional dot and, on suitable
 * left-pointing notes, a tuplet bracket with its number. The caller supplies the group's beat
 * values, the note's index and its neighbours' types and rest flags. Each call depends only on its
 * arguments and the two mode flags, not on earlier calls. Geometry comes from Constants and is
 * shifted for orientation, string count, tablet screens and the HVGA window.
 */
package com.elnomex.guitartabs.renderer;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;

import java.util.ArrayList;

public class BasicRenderer {
	/**
	 * Supplies the paint for tuplet numbers; its text size is overwritten on every tuplet draw, so
	 * that paint is shared between calls.
	 */
	private BasicDrawables basicDrawables;

	/**
	 * Either flag moves the stem 4 px left through inverseDurSize; only isTabletMode also changes
	 * the beat size, the stem top and the tuplet text size.
	 */
	private boolean isKindleFire = false;
	private boolean isTabletMode = false;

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
		// ends also move up by WINDOW_HGVA_ELEMENT_DIFF.
		if (screenResolution == Constants.WINDOW_HVGA) {
			y_line = y_line - Constants.WINDOW_HGVA_Y_OFFSET;
			y_line += Constants.WINDOW_HGVA_ELEMENT_DIFF * 2;

			y_line += Constants.WINDOW_HGVA_FONT_DIFF;

			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				widthSize -= Constants.WINDOW_HGVA_FONT_DIFF;
			} else {
				y_line_fifth -= Constants.WINDOW_HGVA_ELEMENT_DIFF;
				y_line_sixteenth -= Constants.WINDOW_HGVA_ELEMENT_DIFF;
				widthSize -= Constants.WINDOW_HGVA_FONT_DIFF;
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

}
