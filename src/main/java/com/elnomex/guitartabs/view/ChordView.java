/*
 * Renders one chord diagram onto the view's canvas through the shared BasicRenderer singleton,
 * picking coordinate tables from Constants by the orientation and screen resolution fixed at
 * construction. Each onDraw first selects x_coords/y_coords and the text positions. It then walks
 * the diagram's per-string fret list to draw x/o markers, fretted pins, fret numbers and optional
 * fingering. Last, it draws each barre as a long pin spanning strings. In landscape the strings
 * run along y_coords and the frets along x_coords; portrait swaps these roles.
 */
package com.elnomex.guitartabs.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.view.View;

import com.elnomex.guitartabs.renderer.BasicRenderer;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.vo.GpChordDiagramDataVo;

/**
 * Draws a chord diagram, laid out according to the orientation it was
 * created with.
 */
public class ChordView extends View {

	/**
	 * Set once from DeviceUtil.isKindleFire(); when true it selects the TAB10 tables in both
	 * orientations unless the resolution is HVGA.
	 */
	@SuppressWarnings("unused")
	private boolean isKindleFire;
	
	private GpChordDiagramDataVo diagram;

	/**
	 * Coordinate tables are chosen again in each onDraw and refer to the shared Constants arrays,
	 * so writing into them would alter those arrays for every view.
	 */
	private int[] x_coords;
	private int[] y_coords;
	/**
	 * Only the constructor sets this; any value other than Configuration.ORIENTATION_LANDSCAPE
	 * takes the portrait path.
	 */
	private int orientation = 0;
	/**
	 * Capo is added only to the fret number labels, never to pin positions.
	 */
	private int capo;
	/**
	 * Compared against the Constants WINDOW_* values; a value that matches none of them keeps the
	 * default tables.
	 */
	private int screenResolution = -1;

	private Context ctx;

	private static final int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG
			| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
			| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG;

	private BasicRenderer basicRenderer;
	
	/**
	 * Starts with an empty GpChordDiagramDataVo so onDraw has a non-null diagram before setDiagram
	 * is called.
	 */
	public ChordView(Context context, int orient, int capo, int screenRes) {
		super(context);
		ctx = context;
		basicRenderer = BasicRenderer.getInstance();
		diagram = new GpChordDiagramDataVo();
		orientation = orient;
		this.capo = capo;
		this.screenResolution = screenRes;
		isKindleFire = DeviceUtil.isKindleFire();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// -----------------------------------------------------------------------------------------
		// Coordinates vary by screen resolution
		// -----------------------------------------------------------------------------------------
		int chordTextFretYcoord = 0;
		// Only landscape uses the X/O x-position and the fret-label y-position, and only portrait
		// uses the other two; the unused pair stays 0.
		int chordTextXoXcoord = 0;
		int chordTextFretXcoord = 0;
		int chordTextXoYcoord = 0;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			x_coords = Constants.CHORD_DIAGRAM_X;
			y_coords = Constants.CHORD_DIAGRAM_Y;
			chordTextFretYcoord = Constants.CHORD_FRET_NUM_Y_COORD;
			chordTextXoXcoord = Constants.CHORD_XO_X_COORD;

			// HVGA is tested first, so an HVGA resolution keeps the HVGA tables even when
			// isKindleFire is true.
			if (screenResolution == Constants.WINDOW_HVGA) {
				x_coords = Constants.CHORD_DIAGRAM_X_HVGA;
				y_coords = Constants.CHORD_DIAGRAM_Y_HVGA;
				chordTextFretYcoord = Constants.CHORD_FRET_NUM_Y_COORD_HVGA;
				chordTextXoXcoord = Constants.CHORD_XO_X_COORD_HVGA;
			}
			// If the orientation was landscape and the device was a tablet
			else if (screenResolution == Constants.WINDOW_TAB_10 || isKindleFire) {
				x_coords = Constants.CHORD_DIAGRAM_X_TAB10;
				y_coords = Constants.CHORD_DIAGRAM_Y_TAB10;
				chordTextFretYcoord = Constants.CHORD_FRET_NUM_Y_COORD_TAB10;
				chordTextXoXcoord = Constants.CHORD_XO_X_COORD_TAB10;
			}

			if (diagram != null) {
				if (diagram.getFrets().size() > 0) {
					// For string i, yPos is its fret minus the base fret, which is its column in
					// x_coords. For example, fret 7 with base 5 gives column 2, while the label
					// reads 7 + capo, so capo 2 prints 9.
					for (int i = 0; i < diagram.getFrets().size(); i++) {
						// Get the actual position of the fretted note relative
						// to the base fret on the chord diagram.
						int yPos = ((diagram.getFrets().get(i)) - diagram
								.getBaseFretNumber());

						// A fret of -1 marks a muted string and 0 an open one; each is drawn as
						// text 45 units below the string's row. The i < y_coords.length test keeps
						// extra strings from indexing past the table.
						if (((diagram.getFrets().get(i)) == -1 && i < y_coords.length)) {
							basicRenderer.drawChordText(canvas,
									chordTextXoXcoord, y_coords[i] + 45, "x",
									screenResolution);
						} else if (((diagram.getFrets().get(i)) == 0 && i < y_coords.length)) {
							basicRenderer.drawChordText(canvas,
									chordTextXoXcoord, y_coords[i] + 45, "o",
									screenResolution);
						} else {
							// Pins are drawn only when the column falls inside x_coords; frets
							// below the base fret or past the last column are skipped without any
							// output.
							if (yPos > -1 && yPos < x_coords.length) {
								basicRenderer.drawChordPin(getContext(),
										canvas, x_coords[yPos], y_coords[i], 0,
										screenResolution);
								basicRenderer.drawChordText(canvas,
										x_coords[yPos],
										chordTextFretYcoord,
										""
												+ ((diagram.getFrets().get(i)) + capo),
										screenResolution);
								// Fingering is read at i + 1, one past the string index, and is
								// drawn 40 units below the pin only when the flag equals 1.
								if (diagram.getChordFingeringDisplayed() == 1) {
									basicRenderer
											.drawChordText(
													canvas,
													x_coords[yPos],
													y_coords[i] + 40,
													""
															+ String.valueOf(diagram
																	.getFingering()
																	.get(i + 1)),
													screenResolution);
								}
							}
						}
					}
				}

				// Barres need both a positive count and a non-null fret list. The loop length
				// comes from the fret list, so the starts and ends lists must hold at least as
				// many entries.
				if (diagram.getNumBarres() > 0
						&& diagram.getFretOfBarres() != null) {
					for (int f = 0; f < diagram.getFretOfBarres().size(); f++) {
						int fretPos = (diagram.getFretOfBarres().get(f) - diagram
								.getBaseFretNumber());
						// startPos comes from the barre's end and endPos from its start; both are
						// one-based and shifted here to zero-based string indexes. For example,
						// fret 5 with base 5, end 1 and start 6 gives fretPos 0, startPos 0 and
						// endPos 5.
						int startPos = (diagram.getBarreEnds().get(f) - 1);
						int endPos = (diagram.getBarreStarts().get(f) - 1);

						// All three indexes are bounds-checked before any table lookup, and a
						// barre out of range is not drawn.
						if (fretPos > -1 && fretPos < x_coords.length
								&& startPos < y_coords.length && (startPos > -1)
								&& endPos < y_coords.length && (endPos > -1)) {

						// The branches order the two string rows so drawLongPin receives the
						// smaller index's coordinate first. Fingering is drawn at the larger index
						// and read from fingering at that index plus one; in the example above,
						// the else branch spans rows 0 to 5 and reads fingering entry 6.
						if (startPos > endPos) {
							basicRenderer.drawLongPin(getContext(), canvas,
									x_coords[fretPos], y_coords[endPos],
									y_coords[startPos], 0, screenResolution);
							if (diagram.getChordFingeringDisplayed() == 1) {
								basicRenderer
										.drawChordText(
												canvas,
												x_coords[fretPos],
												y_coords[startPos] + 40,
												""
														+ String.valueOf(diagram
																.getFingering()
																.get(startPos + 1)),
												screenResolution);
							}
						} else {
							basicRenderer.drawLongPin(getContext(), canvas,
									x_coords[fretPos], y_coords[startPos],
									y_coords[endPos], 0, screenResolution);
							if (diagram.getChordFingeringDisplayed() == 1) {
								basicRenderer
										.drawChordText(
												canvas,
												x_coords[fretPos],
												y_coords[endPos] + 40,
												""
														+ String.valueOf(diagram
																.getFingering()
																.get(endPos + 1)),
												screenResolution);
							}
						}
						}
					}
				}
			}
		} 
		// -----------------------------------------------------------------------------------------
		// This section is the drawing of the chords in Portrait mode
		// -----------------------------------------------------------------------------------------
		else {
			// use the portrait orientation chord diagram coords.
			x_coords = Constants.CHORD_DIAGRAM_PORT_X;
			y_coords = Constants.CHORD_DIAGRAM_PORT_Y;

			chordTextFretXcoord = Constants.CHORD_FRET_NUM_X_COORD_PORT;
			chordTextXoYcoord = Constants.CHORD_XO_Y_COORD_PORT;

			// Same precedence as landscape: HVGA first, then TAB_10 or isKindleFire, then
			// WINDOW_TAB.
			if (screenResolution == Constants.WINDOW_HVGA) {
				x_coords = Constants.CHORD_DIAGRAM_PORT_X_HVGA;
				y_coords = Constants.CHORD_DIAGRAM_PORT_Y_HVGA;
				chordTextFretXcoord = Constants.CHORD_FRET_NUM_X_COORD_PORT_HVGA;
				chordTextXoYcoord = Constants.CHORD_XO_Y_COORD_PORT_HVGA;
			}
			// If it was portrait and the screen was a tablet
			else if (screenResolution == Constants.WINDOW_TAB_10 || isKindleFire) {
				x_coords = Constants.CHORD_DIAGRAM_PORT_X_TAB10;
				y_coords = Constants.CHORD_DIAGRAM_PORT_Y_TAB10;
				chordTextFretXcoord = Constants.CHORD_FRET_NUM_X_COORD_PORT_TAB10;
				chordTextXoYcoord = Constants.CHORD_XO_Y_COORD_PORT_TAB10;
			}
			else if (screenResolution == Constants.WINDOW_TAB) {
				x_coords = Constants.CHORD_DIAGRAM_PORT_X_TAB7;
				y_coords = Constants.CHORD_DIAGRAM_PORT_Y_TAB7;
				// The WINDOW_TAB case uses its own TAB7 diagram tables but reuses the TAB10 text
				// positions.
				chordTextFretXcoord = Constants.CHORD_FRET_NUM_X_COORD_PORT_TAB10;
				chordTextXoYcoord = Constants.CHORD_XO_Y_COORD_PORT_TAB10;
			}

			// Here strings index x_coords and fret offsets index y_coords, the reverse of
			// landscape.
			if (diagram != null && diagram.getFrets().size() > 0) {

				// ---------------------------------------------------------------------------------
				// Draw the x / o markers and the fretted notes of each string.
				// ---------------------------------------------------------------------------------
				
					for (int i = 0; i < diagram.getFrets().size(); i++) {
						int yPos = ((diagram.getFrets().get(i)) - diagram
								.getBaseFretNumber());
						
						// Markers sit 10 units right of the string's x, at the shared X/O
						// y-position.
						if (((diagram.getFrets().get(i)) == -1 && i < x_coords.length)) {
							basicRenderer.drawChordTextPortrait(canvas,
									x_coords[i] + 10, chordTextXoYcoord, "x",
									screenResolution);
						} else if (((diagram.getFrets().get(i)) == 0 && i < x_coords.length)) {
							basicRenderer.drawChordTextPortrait(canvas,
									x_coords[i] + 10, chordTextXoYcoord, "o",
									screenResolution);
						} 
						// The pin test is not an else of the marker tests, so it runs for every
						// string. An open string gives yPos equal to minus the base fret, which
						// passes the range check only when the base fret is 0 or less.
						if (yPos > -1 && yPos < y_coords.length) {
								basicRenderer.drawChordPin(getContext(),
										canvas, x_coords[i], y_coords[yPos],
										0, screenResolution);
								// Fret labels share one x-position and sit 55 units below the
								// pin's row; fingering sits 54 units below, at the string's x.
								basicRenderer.drawChordTextPortrait(
										canvas,
										chordTextFretXcoord,
										y_coords[yPos] + 55,
										""
												+ ((diagram.getFrets().get(i)) + capo),
										screenResolution);
								if (diagram.getChordFingeringDisplayed() == 1) {
									basicRenderer
											.drawChordTextPortrait(
													canvas,
													x_coords[i],
													y_coords[yPos] + 54,
													""
															+ String.valueOf(diagram
																	.getFingering()
																	.get(i + 1)),
													screenResolution);
								}
						}
					}

				if (diagram.getNumBarres() > 0
						&& diagram.getFretOfBarres() != null) {
					for (int f = 0; f < diagram.getFretOfBarres().size(); f++) {
						
						// don't forget the fret offset.
						int fretPos = (diagram.getFretOfBarres().get(f) - diagram
								.getBaseFretNumber());
						
						// Same one-based to zero-based mapping as landscape, but the fret index is
						// checked against y_coords and the string indexes against x_coords.
						int startPos = (diagram.getBarreEnds().get(f) - 1);
						int endPos = (diagram.getBarreStarts().get(f) - 1);

						if (fretPos > -1 && fretPos < y_coords.length
								&& startPos < x_coords.length && (startPos > -1)
								&& endPos < x_coords.length && (endPos > -1)) {
							
							// drawLongPinPortrait receives the smaller string's x first and the
							// larger one's x third, with the fret row's y between them; fingering
							// uses the larger index plus one.
							if (startPos > endPos) {

								basicRenderer.drawLongPinPortrait(ctx, canvas,
										x_coords[endPos], y_coords[fretPos],
										x_coords[startPos], 0, screenResolution);
								if (diagram.getChordFingeringDisplayed() == 1) {
									basicRenderer
											.drawChordTextPortrait(
													canvas,
													x_coords[startPos],
													y_coords[fretPos] + 54,
													""
															+ String.valueOf(diagram
																	.getFingering()
																	.get(startPos + 1)),
													screenResolution);
								}
							} else {
								basicRenderer.drawLongPinPortrait(ctx, canvas,
										x_coords[startPos], y_coords[fretPos],
										x_coords[endPos], 0,
										screenResolution);
								if (diagram.getChordFingeringDisplayed() == 1) {
									basicRenderer
											.drawChordTextPortrait(
													canvas,
													x_coords[endPos],
													y_coords[fretPos] + 54,
													""
															+ String.valueOf(diagram
																	.getFingering()
																	.get(endPos + 1)),
													screenResolution);
								}
							}
						}
					}
				}
			}
		} 
	} 

	public GpChordDiagramDataVo getDiagram() {
		return diagram;
	}

	/**
	 * Accepts null, which makes onDraw draw nothing; the setter does not request a redraw, so the
	 * change shows on the next draw.
	 */
	public void setDiagram(GpChordDiagramDataVo diagram) {
		this.diagram = diagram;
	}

	public int getScreenResolution() {
		return screenResolution;
	}

	/**
	 * Takes effect at the next onDraw, where the tables are picked again.
	 */
	public void setScreenResolution(int screenResolution) {
		this.screenResolution = screenResolution;
	}
}
