package com.elnomex.guitartabs.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.elnomex.guitartabs.renderer.BasicRenderer;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpMeasureHeaderVo;
import com.elnomex.guitartabs.vo.GpMusicalNoteVo;
import com.elnomex.guitartabs.vo.GpNoteVo;

/**
 * Draws a translucent highlight over the notes of the current beat. It uses musical score
 * positions when isMusicalScoreOn is set, and tablature string positions otherwise.
 */
public class HighlightView extends View {
	// beat highlight
	private static int HIGHLIGHT_COLOR = Color.argb(245, 0x33, 0x73, 0xff);
	private static int PINK_COLOR = Color.argb(255, 0xff, 65, 156);
	private static int ORANGE_COLOR = Color.argb(255, 255, 158, 82);
	private static int YELLOW_COLOR = Color.argb(255, 255, 235, 115);
	private static int GREEN_COLOR = Color.argb(255, 189, 223, 74);
	private static int BLUE_COLOR = Color.argb(255, 57, 158, 214);
	private static int PURPLE_COLOR = Color.argb(255, 82, 48, 214);
	private static int WHITE_COLOR = Color.argb(245, 255, 240, 235);
	// current beat
	private GpBeatVo beat;
	// x offset cuz we want to pass this info in
	private int beatXOffset = 0;
	// turn highlight on or off
	private boolean isBeatStart = false;
	private boolean isRenderHighlight = true;

	private int orientation;
	private int[] stringsY;
	private boolean isForFretNotes = true;
	private Paint paint;

	// 31 is all the layer flags ored together
	private static final int LAYER_FLAGS = 31;
	// screen resolution
	private int screenResolution;
	// instance of the basic renderer
	private BasicRenderer basicRenderer;
	// top margin for highlaight
	private int topMargin = 0;
	private int yMusicalTopMargin;

	// measure header contains tonality
	private GpMeasureHeaderVo gpMeasureHeader;
	// Used for musical mode
	private int[] musicalStringY = null;
	// keeps track of the if the current measure uses flats
	private boolean measureUsesFlats = false;
	// if this music highlightview is for musical score
	private boolean isMusicalScoreOn = false;
	private boolean isTablatureOn = false;

	private float stringOffset;

	public HighlightView(Context context, int screenResolution) {
		super(context);
		this.paint = new Paint();
		this.paint.setColor(HIGHLIGHT_COLOR);
		this.paint.setAntiAlias(true);
		// set the screen resolution
		this.screenResolution = screenResolution;
		// initialize the backing fields properly
		this.basicRenderer = BasicRenderer.getInstance();
		// initialize the orientation and string y's
		Resources resources = context.getResources();
		// first time set the orientation and string Y's
		setOrientation(resources.getConfiguration().orientation, this.screenResolution);
	}

	public void setBeat(GpBeatVo beat, int beatXOffset) {
		this.beat = beat;
		this.beatXOffset = beatXOffset;
	}

	/**
	 * Only this overload recomputes stringsY. The one-argument version below stores the
	 * orientation, but stringsY stays computed for the previous one.
	 */
	public void setOrientation(int orientation, int screenResolution) {
		this.screenResolution = screenResolution;
		this.orientation = orientation;
		// update string y's to use
		updateOrientationMarkers();
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	private void updateOrientationMarkers() {
		// Asks for 6 coordinates when isForFretNotes is set, and 5 otherwise.
		stringsY = basicRenderer.getStringYCoordinates(isForFretNotes ? 6 : 5, orientation, screenResolution);
	}

	/**
	 * This HighlightView is currently for fretNotes
	 * 
	 * @param isForFretNotes
	 */
	public void setForFretNotes(boolean isForFretNotes) {
		// Does not recompute stringsY; the change takes effect on the next setOrientation(int,
		// int).
		this.isForFretNotes = isForFretNotes;
	}

	public void setScreenResolution(int screenResolution) {
		this.screenResolution = screenResolution;
	}

	/**
	 * @return the isCurrentModeMusicNotes
	 */
	public boolean isMusicalScoreOn() {
		return isMusicalScoreOn;
	}

	/**
	 * @param isCurrentModeMusicNotes
	 *            the isCurrentModeMusicNotes to set
	 */
	public void setMusicalScoreOn(boolean isCurrentModeMusicNotes) {
		this.isMusicalScoreOn = isCurrentModeMusicNotes;
	}

	/**
	 * @return the isTablatureOn
	 */
	public boolean isTablatureOn() {
		return isTablatureOn;
	}

	/**
	 * @param isTablatureOn
	 *            the isTablatureOn to set
	 */
	public void setTablatureOn(boolean isTablatureOn) {
		this.isTablatureOn = isTablatureOn;
	}

	public void setMusicalStringY(int[] musicalStringY) {
		this.musicalStringY = musicalStringY;

	}
	
	/**
	 * Same letter scheme as the pin images: 'p' is purple and 'r' is pink. A null color or an
	 * unrecognized letter keeps the current color. A non-null color must be non-empty.
	 */
	public void updatePaintColor(String fingerGuideColor) {
		if (fingerGuideColor != null) {
			final char charAt = fingerGuideColor.toLowerCase().charAt(0);
			switch (charAt) {
			case 'p':
				this.paint.setColor(PURPLE_COLOR);
				break;
			case 'r':
				this.paint.setColor(PINK_COLOR);
				break;
			case 'g':
				this.paint.setColor(GREEN_COLOR);
				break;
			case 'b':
				this.paint.setColor(BLUE_COLOR);
				break;
			case 'y':
				this.paint.setColor(YELLOW_COLOR);
				break;
			case 'o':
				this.paint.setColor(ORANGE_COLOR);
				break;
			case 'w':
				this.paint.setColor(WHITE_COLOR);
				break;
			}
		}
		this.paint.setAntiAlias(true);
	}

	/**
	 * RenderSwitch is turned on or off
	 */
	public void updateRenderSwitch(boolean isRenderHighlight) {
		this.isRenderHighlight = isRenderHighlight;
	}

	/**
	 * The actual y string values
	 */
	public int[] getStringsY() {
		return stringsY;
	}

	/**
	 * @return the gpMeasureHeader
	 */
	public GpMeasureHeaderVo getGpMeasureHeader() {
		return gpMeasureHeader;
	}

	/**
	 * @param gpMeasureHeader
	 *            the gpMeasureHeader to set
	 */
	public void setGpMeasureHeader(GpMeasureHeaderVo gpMeasureHeader) {
		this.gpMeasureHeader = gpMeasureHeader;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		// sets the opacity of the whole highlight layer
		canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), Constants.TABLATURE_CANVAS_ALPHA, LAYER_FLAGS);
		if (beat != null) {
			// render musical notes...
			if (isMusicalScoreOn) {

				// map unsigned byte duration types to their signed values
				int type = beat.getDuration().getType();
				// For example, 254 - 256 = -2 and 255 - 256 = -1. All other values pass through
				// unchanged.
				if (type == 254) {
					type = -2;
				}
				if (type == 255) {
					type = -1;
				}
				// The loop is bounded by getNotes() but indexes getMusicalNotes(), so the musical
				// list must be at least as long as the note list.
				for (int nc = 0; nc < beat.getNotes().size(); nc++) {
					// Float.MIN_VALUE is the smallest positive float, not a negative one. It
					// serves as the marker for "no next note" and stays set for the last note.
					float nextNoteY = Float.MIN_VALUE;
					if ((nc + 1) < beat.getNotes().size()) {
						GpMusicalNoteVo pNote = beat.getMusicalNotes().get(nc);
						if (pNote != null) {
							final GpMusicalNoteVo nextNote = beat.getMusicalNotes().get(nc + 1);
							if (nextNote != null) {
								nextNoteY = nextNote.getRealPos();
							}
						}
					}

					// draw musical notes
					GpMusicalNoteVo mNote = beat.getMusicalNotes().get(nc);
					if (mNote == null) {
						continue;
					}
					GpMusicalNoteVo equivalentNote = mNote.getEquivalentNote();
					// if current measure uses flats,
					// we need to draw equivalent note
					GpMusicalNoteVo setUpNote;
					if (isMeasureUsesFlats()) {
						setUpNote = equivalentNote;
					} else {
						setUpNote = mNote;
					}
					// notes at most one position apart from the next note
					// count as a bunch
					boolean areNotesTogetherAsBunch = setUpNote != null && (nextNoteY - setUpNote.getRealPos()) <= 1;
					if (nextNoteY == Float.MIN_VALUE) {
						areNotesTogetherAsBunch = false;
					}
					if (setUpNote != null) {
						getBasicRenderer().drawMusicalNoteHighlight(getContext(), canvas, setUpNote.getRealPos(),
								getStringOffset(), getBeatXOffset(), getMusicalStringY(), getPaint(), getOrientation(),
								getScreenResolution(), type, areNotesTogetherAsBunch, getPaint().getColor(),
								getyMusicalTopMargin());
					}

				}
			} else {
				// draw notes
				for (int nc = 0; nc < beat.getNotes().size(); nc++) {
					GpNoteVo note = beat.getNotes().get(nc);

					// Each note is highlighted at its string index and fret, offset horizontally
					// by beatXOffset.
					basicRenderer.drawHighlightNotes(canvas, note.getStringIndex(), note.getFretNumber(), beatXOffset, stringsY,
							note.isDead(), note.isGhost(), orientation, paint, isRenderHighlight, note.isTied(),
							beat.isStartBeat(), note.isTieInSpanningEffects(), screenResolution, 0);
				}
			}

		}

		// we call restore in all cases
		canvas.restore();
	}

	/**
	 * @return the isBeatStart
	 */
	public boolean isBeatStart() {
		return isBeatStart;
	}

	/**
	 * @param isBeatStart
	 *            the isBeatStart to set
	 */
	public void setBeatStart(boolean isBeatStart) {
		this.isBeatStart = isBeatStart;
	}

	public Paint getPaint() {
		return paint;
	}

	public BasicRenderer getBasicRenderer() {
		return basicRenderer;
	}

	public GpBeatVo getBeat() {
		return beat;
	}

	public int getBeatXOffset() {
		return beatXOffset;
	}

	public int getOrientation() {
		return orientation;
	}

	public int getScreenResolution() {
		return screenResolution;
	}

	public boolean isRenderHighlight() {
		return isRenderHighlight;
	}

	public boolean isForFretNotes() {
		return isForFretNotes;
	}

	/*******************************************************************************
	 * TOP MARGIN
	 ******************************************************************************/
	/**
	 * @return the topMargin
	 */
	public int getTopMargin() {
		return topMargin;
	}

	/**
	 * @param topMargin
	 *            the topMargin to set
	 */
	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	/**
	 * @param yTopMargin
	 * @param yMusicalTopMargin
	 */
	public void setTopMargins(int yTopMargin, int yMusicalTopMargin) {
		// Sets both margins at once; the musical one is passed to the musical note highlight.
		this.topMargin = yTopMargin;
		this.yMusicalTopMargin = yMusicalTopMargin;
	}

	/**
	 * @return the yMusicalTopMargin
	 */
	public int getyMusicalTopMargin() {
		return yMusicalTopMargin;
	}

	/**
	 * @param yMusicalTopMargin
	 *            the yMusicalTopMargin to set
	 */
	public void setyMusicalTopMargin(int yMusicalTopMargin) {
		this.yMusicalTopMargin = yMusicalTopMargin;
	}

	/**
	 * Must be called after setGpMeasureHeader for isMeasureUsesFlats to reflect the new measure. A
	 * null header keeps the previous value. For example, tonality type -2 uses flats, while 0 or 3
	 * does not.
	 */
	public void processMusicalData() {
		if (gpMeasureHeader != null) {
			// a negative tonality type means the measure uses flats
			measureUsesFlats = gpMeasureHeader.getTonality().getType() < 0;
		}
	}

	public int[] getMusicalStringY() {
		return musicalStringY;
	}

	public boolean isMeasureUsesFlats() {
		return measureUsesFlats;
	}

	public float getStringOffset() {
		return stringOffset;
	}

	public void setStringOffset(float stringOffset) {
		this.stringOffset = stringOffset;
	}
}
