/*
 * Draws a compact chord diagram icon through the BasicRenderer singleton, using per-string pins,
 * fret numbers and x/0 markers. Coordinate tables are picked in each onDraw from Constants by
 * screen resolution, with HVGA tested before the TAB_10/isKindleFire case. The diagram set through
 * setDiagram is then walked string by string. There is no orientation choice: strings map to
 * y_coords and fret offsets to x_coords.
 */
package com.elnomex.guitartabs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.elnomex.guitartabs.renderer.BasicRenderer;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.vo.GpChordDiagramDataVo;

/**
 * Draws a small chord diagram icon.
 */
public class ChordViewIcon extends View {

	private GpChordDiagramDataVo diagram;
	private int capo;
	private int screenResolution = -1;
	private Context ctx;

	// for kindle fire, use 10" tablet coords.
	private boolean isKindleFire = false;

	private static final int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG
			| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
			| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG;

	private BasicRenderer basicRenderer;

	/**
	 * Starts with an empty diagram so onDraw has data before setDiagram is called.
	 */
	public ChordViewIcon(Context context, int _capo, int screenRes) {
		super(context);
		ctx = context;
		basicRenderer = BasicRenderer.getInstance();
		diagram = new GpChordDiagramDataVo();
		capo = _capo;
		this.screenResolution = screenRes;
		this.isKindleFire = DeviceUtil.isKindleFire();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// -----------------------------------------------------------------------------------------
		// Coordinates vary by screen resolution
		// -----------------------------------------------------------------------------------------
		int[] x_coords = Constants.CHORD_DIAGRAM_ICON_X;
		int[] y_coords = Constants.CHORD_DIAGRAM_ICON_Y;
		int[] fret_x_coords = Constants.CHORD_DIAGRAM_ICON_FRET_X;
		int fret_y_coord = Constants.CHORD_DIAGRAM_ICON_FRET_Y;
		int xo_x_coord = Constants.CHORD_DIAGRAM_ICON_XO_X;
		int[] xo_y_coords = Constants.CHORD_DIAGRAM_ICON_XO_Y;

		if (screenResolution == Constants.WINDOW_HVGA) {
			x_coords = Constants.CHORD_DIAGRAM_ICON_X_HVGA;
			y_coords = Constants.CHORD_DIAGRAM_ICON_Y_HVGA;
			fret_x_coords = Constants.CHORD_DIAGRAM_ICON_FRET_X_HVGA;
			fret_y_coord = Constants.CHORD_DIAGRAM_ICON_FRET_Y_HVGA;
			xo_x_coord = Constants.CHORD_DIAGRAM_ICON_XO_X_HVGA;
			xo_y_coords = Constants.CHORD_DIAGRAM_ICON_XO_Y_HVGA;
		}
		// If the screen was a tablet
		else if (screenResolution == Constants.WINDOW_TAB_10 || isKindleFire) {
			x_coords = Constants.CHORD_DIAGRAM_ICON_X_TAB10;
			y_coords = Constants.CHORD_DIAGRAM_ICON_Y_TAB10;
			fret_x_coords = Constants.CHORD_DIAGRAM_ICON_FRET_X_TAB10;
			fret_y_coord = Constants.CHORD_DIAGRAM_ICON_FRET_Y_TAB10;
			xo_x_coord = Constants.CHORD_DIAGRAM_ICON_XO_X_TAB10;
			xo_y_coords = Constants.CHORD_DIAGRAM_ICON_XO_Y_TAB10;
		}

		// A null diagram gives base fret 0 here, and the loop below is skipped.
		int baseFret = diagram != null ? diagram.getBaseFretNumber() : 0;
		int yPos;
		
		if (diagram != null && diagram.getFrets().size() > 0) {
			for (int i = 0; i < diagram.getFrets().size(); i++) {
				
				// get the fret 
				int fret = diagram.getFrets().get(i);
				
				// check if the fret is greater than 0
				if(fret > 0){
					// Only fretted strings (above 0) get a pin, and the offset must be 0 to 4, a
					// limit fixed here rather than taken from the table lengths. For example, fret
					// 3 with base 1 and capo 2 gives yPos 2 and the label 5.
					yPos = fret - baseFret;
					if(yPos > -1 && yPos < 5){
						int fretNum = fret + capo;
						basicRenderer.drawChordIconPin(getContext(), canvas, x_coords[yPos], y_coords[i], 0);
						basicRenderer.drawChordIconText(canvas, fret_x_coords[yPos], fret_y_coord, ""+fretNum, screenResolution);
					}
				}
				
				// display the x or the 0 string if needed.
				if(i < xo_y_coords.length){
					// Markers are bounded by the xo_y_coords length, and open strings are labelled
					// "0" here rather than "o".
					if(fret == -1){
						basicRenderer.drawChordIconText(canvas, xo_x_coord, xo_y_coords[i], "x", screenResolution);
					}
					else if(fret == 0){
						basicRenderer.drawChordIconText(canvas, xo_x_coord, xo_y_coords[i], "0", screenResolution);
					}
				}
			}
		}
			}

	public GpChordDiagramDataVo getDiagram() {
		return diagram;
	}

	/**
	 * Null is accepted and makes onDraw draw nothing; no redraw is requested here.
	 */
	public void setDiagram(GpChordDiagramDataVo diagram) {
		this.diagram = diagram;
	}

	public int getScreenResolution() {
		return screenResolution;
	}

	public void setScreenResolution(int screenResolution) {
		this.screenResolution = screenResolution;
	}
}
