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
package com.elnomex.guitartabs.renderer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GpBeatGroupVo;

public class BasicRenderer {

	/**
	 * Supplies the note and clef drawables and the stem Paint used by every drawing method.
	 */
	private BasicDrawables basicDrawables;
	/**
	 * When set, counts as a tablet for stem spacing, gets the 10-inch stem scaling, and is
	 * excluded from the phone and WINDOW_TAB clef scalings.
	 */
	private boolean isKindleFire = false;
	/**
	 * Scales the note-head width for stems on WINDOW_TAB_10 or Kindle Fire, and scales clef size
	 * on WINDOW_TAB.
	 */
	private float tab10NoteFactor = 0.75f;
	/**
	 * Scales stems on phones outside Nexus mode, and clefs on phones; for example a 20 px head
	 * gives a stem offset of 20 * 0.75 - 7 = 8.
	 */
	private float phoneNoteFactor = 0.75f;
	private boolean isTabletMode = false;
	/**
	 * Adds fixed extra pixels to both stem directions, and is the only case where
	 * drawMusicalStemFaceDown returns a non-zero Y.
	 */
	private boolean isNexusMode = false;
	
	// stem height in pixels
	private int musicalStem = 30;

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
		correctionDistance = ((int)(correctionDistance / 2)) - 1;
		int yLine = musicalStem;
		int yPos = 0;
		Paint mPaint;
		mPaint = basicDrawables.getStemsPaint();
		if (lowestNoteOnScore == highestNoteOnScore) {
			float realPos = (float) (lowestNoteOnScore + stVal);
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
								&& i + stVal % 2.0f != mod) {
							yPos -= 5;
						} else
							yPos -= 1;
					} else {
						if (i + 1 >= lowestNoteOnScore
								&& i + stVal % 2.0f != mod) {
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
							diff = (int) diff / 2;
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
		int noteWidthVal = (int) (noteWidth/2) - 3;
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
		correctionDistance = ((int)(correctionDistance / 2)) - 1;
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


}
