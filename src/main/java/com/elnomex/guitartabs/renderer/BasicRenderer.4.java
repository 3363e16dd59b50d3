/*
 * Draws a tab measure's time-signature digits, and the chord and remark text above it, onto an
 * Android Canvas. Each item is placed using layout constants, the screen orientation (1 portrait,
 * 2 landscape) and the display-resolution class. Digit images and the text Paint come from
 * basicDrawables, which every public method dereferences, so it must be set before any draw call.
 * A time-signature value above 9 is split into two thin digit images placed side by side, while a
 * single digit uses the regular image. drawRemarks and drawChords share one Paint, and each sets
 * the text size itself before drawing.
 */
package com.elnomex.guitartabs.renderer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.util.RenderUtils;

public class BasicRenderer {

    /**
     * Supplies one Drawable per digit value and the Paint reused for chord and remark text;
     * nothing in the shown methods replaces it, so its Paint state carries over between calls.
     */
    private BasicDrawables basicDrawables;
    /**
     * Shrinks digit images on 10-inch tablet canvases in portrait. It is applied with *= to int
     * sizes, so the product is truncated toward zero, e.g. a 41 px height becomes 30 (30.75 cut
     * down).
     */
    private float tab10NoteFactor = 0.75f;
    /**
     * When true, drops the MEASURE_Y_OFFSET shift used for phone portrait layouts and fixes chord
     * and remark text at size 9.
     */
    private boolean isTabletMode = false;
    /**
     * When true, moves landscape time-signature digits lower (numerator +40, denominator +34) and
     * replaces chord text sizes with the NEXUS constants.
     */
    private boolean isNexusMode = false;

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
                // WINDOW_HGVA_ELEMENT_DIFF, so on HVGA the result no longer depends on
                // isTabletMode.
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    numerYpos -= isTabletMode ? 0
                            : Constants.MEASURE_Y_OFFSET / 2;
                    numerYpos -= Constants.WINDOW_HGVA_ELEMENT_DIFF / 2;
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
                    numerYpos -= Constants.WINDOW_HGVA_ELEMENT_DIFF / 2;
                }
                // This y was rebuilt from the median with the same portrait formula and HVGA
                // correction, rather than reusing the first digit's adjusted value. The x overlaps
                // nothing for widths up to 20, and overlaps the first digit for wider images.
                dr1.setBounds(numerXpos + 10 + drawableWidth / 2, numerYpos,
                        numerXpos + 10 + drawableWidth / 2 + drawableWidth1,
                        numerYpos + drawableHeight1);

            } else if (orientation == 2) {
                // Landscape uses the LAND offset and no phone half-offset. On HVGA the top moves
                // down by 1.75 times WINDOW_HGVA_Y_OFFSET, truncated to int by the compound
                // assignment.
                int numerYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_NUM_OFFSET_LAND
                        - drawableHeight;
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    numerYpos += Constants.WINDOW_HGVA_Y_OFFSET * 1.75;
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
                    numerYpos += Constants.WINDOW_HGVA_Y_OFFSET * 1.75;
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
                    numerYpos -= Constants.WINDOW_HGVA_ELEMENT_DIFF / 2;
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
                    numerYpos += Constants.WINDOW_HGVA_Y_OFFSET * 1.75;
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
                    denomYpos -= Constants.WINDOW_HGVA_ELEMENT_DIFF / 2;
                }
                dr.setBounds(denomXpos, denomYpos, denomXpos + drawableWidth
                        , denomYpos + drawableHeight);

                denomYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_DEN_OFFSET_PORT
                        + (isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET / 2);
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    denomYpos -= isTabletMode ? 0
                            : Constants.MEASURE_Y_OFFSET / 2;
                    denomYpos -= Constants.WINDOW_HGVA_ELEMENT_DIFF / 2;
                }
                dr1.setBounds(denomXpos + 10 + drawableWidth / 2, denomYpos,
                        denomXpos + 10 + drawableWidth / 2 + drawableWidth1,
                        denomYpos + drawableHeight1);
            } else if (orientation == 2) {
                // The landscape denominator starts one pixel below the median plus offset. HVGA
                // lifts it by WINDOW_HGVA_Y_OFFSET, while tab10 lifts it by 2 and Nexus lowers it
                // by 34.
                int denomYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_DEN_OFFSET_LAND + 1;

                if (canvasResolution == Constants.WINDOW_HVGA) {
                    denomYpos -= Constants.WINDOW_HGVA_Y_OFFSET;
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
                    denomYpos -= Constants.WINDOW_HGVA_Y_OFFSET;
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
                    denomYpos -= Constants.WINDOW_HGVA_ELEMENT_DIFF / 2;
                }
                dr.setBounds(denomXpos, denomYpos, denomXpos + drawableWidth
                        , denomYpos + drawableHeight);
            } else if (orientation == 2) {
                int denomYpos = linesMedian
                        + Constants.TIME_SIG_MEDIAN_DEN_OFFSET_LAND + 1;
                if (canvasResolution == Constants.WINDOW_HVGA) {
                    denomYpos -= Constants.WINDOW_HGVA_Y_OFFSET;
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
            portTextSize -= Constants.WINDOW_HGVA_FONT_DIFF;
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
            // by WINDOW_HGVA_FONT_DIFF, unless Nexus mode then replaces it outright.
            portTextSize = isTabletMode ? 9
                    : Constants.MEASURE_NUMBER_TEXT_SIZE_PORT;
            if (displayResolution == Constants.WINDOW_HVGA) {
                startYPos -= isTabletMode ? 0 : Constants.MEASURE_Y_OFFSET;
                // offset should be higher for HVGA screens
                startYPos += 7;
                portTextSize -= Constants.WINDOW_HGVA_FONT_DIFF;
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
                portTextSize -= Constants.WINDOW_HGVA_FONT_DIFF;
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
                portTextSize -= Constants.WINDOW_HGVA_FONT_DIFF;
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

}
