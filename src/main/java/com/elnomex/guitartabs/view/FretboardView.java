/*
 * Draws one layer of a guitar fretboard in one of two modes, chosen by renderPin. With renderPin
 * off it draws the six string images and, if capo is above zero, a capo. With renderPin on it
 * draws finger pins for the current beat, hollow ones first and then solid ones. The pin images
 * depend on the first letter of the finger guide colour and on whether the screen is WINDOW_TAB_10
 * or a Kindle Fire. The inner FretStringsDrawable keeps the six string images and reloads them
 * from the renderer's FretboardDrawables when the orientation changes, while all drawing goes
 * through the BasicRenderer singleton.
 */
package com.elnomex.guitartabs.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.renderer.BasicRenderer;
import com.elnomex.guitartabs.renderer.FretboardDrawables;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.util.ResourcesUtil;
import com.elnomex.guitartabs.vo.GpBeatVo;

import java.util.ArrayList;

public class FretboardView extends View {

	/**
	 * Stored, replaced by setFretBoard and released in freeUpResources; onDraw never draws it.
	 */
	private Drawable fretBoard;
	// backing object for strings and string blocks
	private ArrayList<Integer> strings;
	/**
	 * Parallel to strings, so the i-th fret pairs with the i-th string; a pin set is drawn only
	 * when both lists are non-empty and the same size.
	 */
	private ArrayList<Integer> frets;
	/**
	 * Hollow-pin counterparts of strings and frets, with the same pairing and size rule.
	 */
	private ArrayList<Integer> hstrings;
	private ArrayList<Integer> hfrets;
	/**
	 * Source of the pin lists during onDraw; it starts as a blank beat built with the tablet flag.
	 */
	private GpBeatVo beat;
	/**
	 * Mode switch for onDraw, and also passed to drawCapo.
	 */
	private boolean renderPin;

	private Context ctx;
	private Resources resources;
	private boolean tabletMode = false;
	/**
	 * The capo is drawn only in string mode and only when this is above zero; drawPins also
	 * receives it.
	 */
	private int capo = 0;
	private boolean isLeftHandedOn = false;
	/**
	 * Only the first character counts, taken after lowercasing, so "Red" and "rose" both pick the
	 * red pins; the string must be non-empty because charAt(0) is read.
	 */
	private String fingerGuideColor = "red";
	/**
	 * Read only by drawCapo.
	 */
	private int fretboardStyle = 1;
	/**
	 * Refreshed from the live configuration just before pins are drawn.
	 */
	private int orientation = 0;

	// screen resolution
	private int screenResolution = -1;
	// 31 is all the layer flags ored together
	private static final int LAYER_FLAGS = 31;
	// basic renderer singleton
	private BasicRenderer basicRenderer = BasicRenderer.getInstance();

	/**
	 * Paired with hstrings/hfrets; both pin fields stay null until updateDrawablePins matches a
	 * known letter.
	 */
	private Drawable hollowedPin;
	private Drawable solidPin;
	private FretStringsDrawable fretStringsDrawable;

	public FretboardView(Context context, Drawable fretBoard, int screenResolution) {
		this(context, fretBoard, screenResolution, false);
	}

	public FretboardView(Context context, Drawable fretBoard, int screenResolution, boolean isTablet) {
		super(context);

		// init beat to blank beat
		beat = new GpBeatVo(isTablet);

		// init objects
		strings = new ArrayList<Integer>();
		frets = new ArrayList<Integer>();
		hstrings = new ArrayList<Integer>();
		hfrets = new ArrayList<Integer>();
		this.screenResolution = screenResolution;
		this.fretBoard = fretBoard;
		ctx = context;
		// Needed by both FretStringsDrawable and updateDrawablePins below, so it is assigned
		// first.
		resources = ctx.getResources();
		// This orientation is passed only to drawPins and is refreshed before each pin draw. String
		// drawing reads the live configuration on every draw.
		orientation = resources.getConfiguration().orientation;
		tabletMode = isTablet;

		// initialize the fretbord string drawables
		fretStringsDrawable = new FretStringsDrawable(resources);

		// Loads pins for the default colour "red".
		updateDrawablePins();
	}

	/**
	 * Both branches map the same seven letters and differ only in using the tab_ resources.
	 * Example: "Blue" on a Kindle Fire gives 'b', which loads tab_blue_h and tab_blue. A null
	 * colour or an unknown letter leaves the current pins unchanged. WINDOW_TAB alone still gets
	 * the phone pins here, though it gets tablet strings.
	 */
	private void updateDrawablePins() {
		// make sure pins are initialized
		if (fingerGuideColor != null && screenResolution != Constants.WINDOW_TAB_10 && !DeviceUtil.isKindleFire()) {
			final char charAt = fingerGuideColor.toLowerCase().charAt(0);
			switch (charAt) {
			// 'p' selects the indigo images.
			case 'p':
				this.hollowedPin = resources.getDrawable(R.drawable.indigo_h);
				this.solidPin = resources.getDrawable(R.drawable.indigo);
				break;
			case 'r':
				this.hollowedPin = resources.getDrawable(R.drawable.red_h);
				this.solidPin = resources.getDrawable(R.drawable.red);
				break;
			case 'g':
				this.hollowedPin = resources.getDrawable(R.drawable.green_h);
				this.solidPin = resources.getDrawable(R.drawable.green);
				break;
			case 'b':
				this.hollowedPin = resources.getDrawable(R.drawable.blue_h);
				this.solidPin = resources.getDrawable(R.drawable.blue);
				break;
			case 'y':
				this.hollowedPin = resources.getDrawable(R.drawable.yellow_h);
				this.solidPin = resources.getDrawable(R.drawable.yellow);
				break;
			case 'o':
				this.hollowedPin = resources.getDrawable(R.drawable.orange_h);
				this.solidPin = resources.getDrawable(R.drawable.orange);
				break;
			case 'w':
				this.hollowedPin = resources.getDrawable(R.drawable.white_h);
				this.solidPin = resources.getDrawable(R.drawable.white);
				break;
			}
		} else if (fingerGuideColor != null && (screenResolution == Constants.WINDOW_TAB_10 || DeviceUtil.isKindleFire())) {
			final char charAt = fingerGuideColor.toLowerCase().charAt(0);
			switch (charAt) {
			case 'p':
				this.hollowedPin = resources.getDrawable(R.drawable.tab_indigo_h);
				this.solidPin = resources.getDrawable(R.drawable.tab_indigo);
				break;
			case 'r':
				this.hollowedPin = resources.getDrawable(R.drawable.tab_red_h);
				this.solidPin = resources.getDrawable(R.drawable.tab_red);
				break;
			case 'g':
				this.hollowedPin = resources.getDrawable(R.drawable.tab_green_h);
				this.solidPin = resources.getDrawable(R.drawable.tab_green);
				break;
			case 'b':
				this.hollowedPin = resources.getDrawable(R.drawable.tab_blue_h);
				this.solidPin = resources.getDrawable(R.drawable.tab_blue);
				break;
			case 'y':
				this.hollowedPin = resources.getDrawable(R.drawable.tab_yellow_h);
				this.solidPin = resources.getDrawable(R.drawable.tab_yellow);
				break;
			case 'o':
				this.hollowedPin = resources.getDrawable(R.drawable.tab_orange_h);
				this.solidPin = resources.getDrawable(R.drawable.tab_orange);
				break;
			case 'w':
				this.hollowedPin = resources.getDrawable(R.drawable.tab_white_h);
				this.solidPin = resources.getDrawable(R.drawable.tab_white);
				break;
			}
		}
	}

	/**
	 * No setter here calls invalidate, so callers must request a redraw after changing state.
	 */
	public void setFretBoard(Drawable fretBoard) {
		this.fretBoard = fretBoard;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Passed as null to drawFretStrings.
		int[] defaultStringsY = null;

		// String mode: cached string images are reloaded only if the orientation differs from the
		// one FretStringsDrawable last saw.
		if (!isRenderPin()) {
			// draw the fret strings
			fretStringsDrawable.setFretStringsDrawable(resources.getConfiguration().orientation, screenResolution);
			basicRenderer.drawFretStrings(fretStringsDrawable, canvas, defaultStringsY, resources.getConfiguration().orientation,
					screenResolution, 0);

			// draws the capo (if needed) between frets
			if (capo > 0) {
				// Drawn after the strings so the capo sits on top of them.
				basicRenderer.drawCapo(this.getContext(), canvas, 0, 0, capo, isLeftHandedOn, renderPin, fretboardStyle, screenResolution);
			}
		}

		if (isRenderPin()) {
			// Read once per draw so both drawPins calls use the same value.
			orientation = resources.getConfiguration().orientation;
			// Sample pins: solid on strings 1–4 at frets 3, 3, 3 and 1, and hollow on strings 2
			// and 3 at fret 2.
			if (Constants.DEBUG_SAMPLE_FRET_GUIDE) {
				strings.add(Integer.valueOf(1));
				strings.add(Integer.valueOf(2));
				strings.add(Integer.valueOf(3));
				strings.add(Integer.valueOf(4));
				frets.add(Integer.valueOf(3));
				frets.add(Integer.valueOf(3));
				frets.add(Integer.valueOf(3));
				frets.add(Integer.valueOf(1));
				hstrings.add(Integer.valueOf(2));
				hstrings.add(Integer.valueOf(3));
				hfrets.add(Integer.valueOf(2));
				hfrets.add(Integer.valueOf(2));
				basicRenderer.drawPins(canvas, 0, 0, strings, frets, false, solidPin, capo, isLeftHandedOn, screenResolution,
						orientation);
				basicRenderer.drawPins(canvas, 0, 0, hstrings, hfrets, true, hollowedPin, capo, isLeftHandedOn, screenResolution,
						orientation);
			} else if (beat != null) {
				// draw the pins on the screen!
				if (beat.getHollowPinnedFrets() != null && beat.getHollowPinnedFrets().size() > 0) {
					// A beat list replaces the field only when it is non-empty; otherwise the
					// field keeps its contents, which setBeat reset to empty. Example: a new beat
					// with no hollow pins leaves hstrings empty, so the hollow draw is skipped.
					// After the swap the fields refer to the beat's own lists.
					this.hfrets = beat.getHollowPinnedFrets();
				}
				if (beat.getHollowPinnedStrings() != null && beat.getHollowPinnedStrings().size() > 0) {
					this.hstrings = beat.getHollowPinnedStrings();
				}
				if (beat.getPinnedFrets() != null && beat.getPinnedFrets().size() > 0) {
					this.frets = beat.getPinnedFrets();
				}
				if (beat.getPinnedStrings() != null && beat.getPinnedStrings().size() > 0) {
					this.strings = beat.getPinnedStrings();
				}

				// check cuz if no notes, length is 0
				if (this.hstrings != null && this.hfrets != null && this.hstrings.size() > 0 && this.hfrets.size() > 0
						&& this.hstrings.size() == this.hfrets.size()) {
					// Hollow pins are drawn before solid ones, so a solid pin at the same spot
					// paints over a hollow one.
					basicRenderer.drawPins(canvas, 0, 0, this.hstrings, this.hfrets, true, hollowedPin, capo, isLeftHandedOn,
							screenResolution, orientation);
				}

				// check cuz if no notes, length is 0
				if (this.strings != null && this.frets != null && this.strings.size() > 0 && this.frets.size() > 0
						&& this.strings.size() == this.frets.size()) {
					basicRenderer.drawPins(canvas, 0, 0, this.strings, this.frets, false, solidPin, capo, isLeftHandedOn,
							screenResolution, orientation);
				}
			}
		}
	}

	/**
	 * Takes effect on the next draw, for both capo and pins.
	 */
	public void updateSwitchLeftHandedOn(boolean isLeftHandedOn) {
		this.isLeftHandedOn = isLeftHandedOn;
	}

	public void updateFingerGuideColor(String fingerGuideColor) {
		// The comparison is case-sensitive, so switching from "red" to "Red" reloads the same
		// images.
		if (!this.fingerGuideColor.equals(fingerGuideColor)) {
			this.fingerGuideColor = fingerGuideColor;
			// update the drawables..
			updateDrawablePins();
		}
	}

	public void updateFretboardStyle(int fretboardWoodStyle) {
		this.fretboardStyle = fretboardWoodStyle;
	}

	public ArrayList<Integer> getStrings() {
		return strings;
	}

	/**
	 * A list set here is drawn only while the beat's matching list is null or empty; otherwise
	 * onDraw swaps in the beat's list.
	 */
	public void setStrings(ArrayList<Integer> strings) {
		this.strings = strings;
	}

	public ArrayList<Integer> getFrets() {
		return frets;
	}

	public void setFrets(ArrayList<Integer> frets) {
		this.frets = frets;
	}

	public ArrayList<Integer> getHStrings() {
		return hstrings;
	}

	public void setHStrings(ArrayList<Integer> hstrings) {
		this.hstrings = hstrings;
	}

	public ArrayList<Integer> getHFrets() {
		return hfrets;
	}

	public void setHFrets(ArrayList<Integer> hfrets) {
		this.hfrets = hfrets;
	}

	public GpBeatVo getBeat() {
		return beat;
	}

	/**
	 * Fresh empty lists keep pins from the previous beat from showing when the new beat lacks a
	 * list.
	 */
	public void setBeat(GpBeatVo beat) {
		this.beat = beat;
		this.strings = new ArrayList<Integer>();
		this.frets = new ArrayList<Integer>();
		this.hstrings = new ArrayList<Integer>();
		this.hfrets = new ArrayList<Integer>();
	}

	public boolean isRenderPin() {
		return renderPin;
	}

	public void setRenderPin(boolean renderPin) {
		this.renderPin = renderPin;
	}

	public int getCaoo() {
		return capo;
	}

	public void setCapo(int capo) {
		this.capo = capo;
	}

	public boolean isTabletMode() {
		return tabletMode;
	}

	/**
	 * Only stored and read back; image selection depends on screenResolution and the device check.
	 */
	public void setTabletMode(boolean value) {
		tabletMode = value;

	}

	/**
	 * The fields keep their references after this call.
	 */
	public void freeUpResources() {
		// release reference to views to GC can do its thing
		ResourcesUtil.freeUpResources(fretBoard, hollowedPin, solidPin);

		// recycle the string drawables
		if (fretStringsDrawable != null) {
			fretStringsDrawable.recycleStringDrawables();
		}

	}

	/**
	 * @return the screenResolution
	 */
	public int getScreenResolution() {
		return screenResolution;
	}

	/**
	 * @param screenResolution
	 *            the screenResolution to set
	 */
	public void setScreenResolution(int screenResolution) {
		// Does not reload anything: strings reload only on an orientation change, and pins only on
		// a colour change.
		this.screenResolution = screenResolution;
	}

	/*******************************************************************************
	 * INNER CLASSES
	 * 
	 ******************************************************************************/

	public class FretStringsDrawable {
		// the fretboard string drawables
		private Drawable d1;
		/**
		 * d1 to d6 hold the results of getStringLandscape1–6 or getStringPortrait1–6, in that
		 * order.
		 */
		private Drawable d2;
		private Drawable d3;
		private Drawable d4;
		private Drawable d5;
		private Drawable d6;
		/**
		 * Last orientation loaded, compared against the live value on each string-mode draw.
		 */
		private int orientation;
		private Resources resources;

		/**
		 * Loads the images at once, using the outer view's screenResolution.
		 */
		public FretStringsDrawable(Resources resources) {
			// init objects
			this.resources = resources;
			// initialize the orientation
			this.orientation = resources.getConfiguration().orientation;

			// do the update
			updateFretStringsDrawable(this.orientation);
		}

		/**
		 * Only the orientation triggers a reload; a change in resolution alone keeps the old
		 * images.
		 */
		public void setFretStringsDrawable(int currentOrientation, int currentResolution) {
			// check current orientation
			if (orientation != currentOrientation) {
				// if orientation changes, we need to force an update as well
				this.orientation = currentOrientation;

				// update the backing fields now
				updateFretStringsDrawable(this.orientation);
			}
		}

		/**
		 * Updates the fields based on orientation
		 * 
		 * @param orient
		 */
		private void updateFretStringsDrawable(int orient) {
			// get the correct orientation in fretboarddrawables
			FretboardDrawables fretBoardDrawables = basicRenderer.getFretBoardDrawables();
			// Tablet images (flag true) are used for WINDOW_TAB_10, WINDOW_TAB or a Kindle Fire.
			// The branch reads the orientation field, which both callers set before calling.
			if (screenResolution == Constants.WINDOW_TAB_10 || screenResolution == Constants.WINDOW_TAB
					|| DeviceUtil.isKindleFire()) {
				// Any orientation other than landscape, including undefined, takes the portrait
				// images.
				if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					this.d1 = fretBoardDrawables.getStringLandscape1(resources, true);
					this.d2 = fretBoardDrawables.getStringLandscape2(resources, true);
					this.d3 = fretBoardDrawables.getStringLandscape3(resources, true);
					this.d4 = fretBoardDrawables.getStringLandscape4(resources, true);
					this.d5 = fretBoardDrawables.getStringLandscape5(resources, true);
					this.d6 = fretBoardDrawables.getStringLandscape6(resources, true);
				} else {
					this.d1 = fretBoardDrawables.getStringPortrait1(resources, true);
					this.d2 = fretBoardDrawables.getStringPortrait2(resources, true);
					this.d3 = fretBoardDrawables.getStringPortrait3(resources, true);
					this.d4 = fretBoardDrawables.getStringPortrait4(resources, true);
					this.d5 = fretBoardDrawables.getStringPortrait5(resources, true);
					this.d6 = fretBoardDrawables.getStringPortrait6(resources, true);
				}
			} else {
				// not a tablet screen
				if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					this.d1 = fretBoardDrawables.getStringLandscape1(resources, false);
					this.d2 = fretBoardDrawables.getStringLandscape2(resources, false);
					this.d3 = fretBoardDrawables.getStringLandscape3(resources, false);
					this.d4 = fretBoardDrawables.getStringLandscape4(resources, false);
					this.d5 = fretBoardDrawables.getStringLandscape5(resources, false);
					this.d6 = fretBoardDrawables.getStringLandscape6(resources, false);
				} else {
					this.d1 = fretBoardDrawables.getStringPortrait1(resources, false);
					this.d2 = fretBoardDrawables.getStringPortrait2(resources,false);
					this.d3 = fretBoardDrawables.getStringPortrait3(resources,false);
					this.d4 = fretBoardDrawables.getStringPortrait4(resources,false);
					this.d5 = fretBoardDrawables.getStringPortrait5(resources,false);
					this.d6 = fretBoardDrawables.getStringPortrait6(resources,false);
				}
			}
		}

		/**
		 * @return the d1
		 */
		public Drawable getD1() {
			return d1;
		}

		/**
		 * @return the d2
		 */
		public Drawable getD2() {
			return d2;
		}

		/**
		 * @return the d3
		 */
		public Drawable getD3() {
			return d3;
		}

		/**
		 * @return the d4
		 */
		public Drawable getD4() {
			return d4;
		}

		/**
		 * @return the d5
		 */
		public Drawable getD5() {
			return d5;
		}

		/**
		 * @return the d6
		 */
		public Drawable getD6() {
			return d6;
		}

		public int getOrientation() {
			return orientation;
		}

		public void recycleStringDrawables() {
			// intentionally does nothing
		}
	}
}
