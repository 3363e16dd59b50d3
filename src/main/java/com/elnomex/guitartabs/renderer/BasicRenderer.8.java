/*
 * Draws the music-notation layer of a guitar tab onto an Android Canvas: the end-of-staff bar,
 * ledger lines, note heads by duration, the duration dot, harmonic and sharp marks, flat signs and
 * rests. Every symbol finds its height by adding a staff position to an offset, truncating to int,
 * and reading that row from an array of y coordinates. Paints and drawables come from the shared
 * basicDrawables holder. Methods that borrow its strings paint save the paint's color first and
 * put it back after drawing. The isKindleFire and isTabletMode flags and the screenResolution
 * argument switch between phone and tablet sizing.
 */
package com.elnomex.guitartabs.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import com.elnomex.guitartabs.util.Constants;

/**
 * Besides the drawables holder, the only state is the three device flags below. Each draw method
 * works out its geometry from its own arguments and draws in a single pass.
 */
public class BasicRenderer {

    // paints and drawables used by the renderer
    private BasicDrawables basicDrawables;
    /**
     * When true, the device is sized like a tablet. Phones get an extra right shift in
     * drawMusicalDotted and a scale-down in drawMusicalRests, and this flag turns both off.
     */
    private boolean isKindleFire = false;
    /**
     * Scale for rest images in phone mode. After int truncation, a 30x60 drawable becomes 22x45.
     */
    private float phoneNoteFactor = 0.75f;
    /**
     * In drawMusicalRests, this flag or isKindleFire selects the fixed 16-pixel string spacing
     * instead of the orientation constants.
     */
    private boolean isTabletMode = false;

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
}
