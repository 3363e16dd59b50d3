/*
 * Lazily loads and caches one Drawable per guitar string (1 to 6) for each orientation, so
 * repeated drawing reuses the same objects instead of loading new ones. Each getter checks its own
 * field, loads from the given Resources on the first call, and returns the stored instance
 * afterwards. The forTab flag picks between a tab-style and a fretboard-style resource, but only
 * on that first call for the slot. The twelve slots are independent, so the landscape and portrait
 * images of one string are cached separately.
 */
package com.elnomex.guitartabs.renderer;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.elnomex.guitartabs.R;

/**
 * This class is here to provide an easy mean to reduce the creation of small objects
 *
 */
public class FretboardDrawables {
	/**
	 * Portrait string images for strings 1 to 6; each stays null until its getter first runs, then
	 * holds that instance for the life of this object.
	 */
	Drawable stringPortrait1 = null;
	Drawable stringPortrait2 = null;
	Drawable stringPortrait3 = null;
	Drawable stringPortrait4 = null;
	Drawable stringPortrait5 = null;
	Drawable stringPortrait6 = null;
	
	/**
	 * Landscape counterparts, filled the same way by the getStringLandscape methods.
	 */
	Drawable stringLandscape1 = null;
	Drawable stringLandscape2 = null;
	Drawable stringLandscape3 = null;
	Drawable stringLandscape4 = null;
	Drawable stringLandscape5 = null;
	Drawable stringLandscape6 = null;
	
	public Drawable getStringLandscape1(Resources res, boolean forTab) {
		// The null check makes the first call decide the image: if string 1 was first loaded with
		// forTab true, a later call with forTab false still returns the tab image.
		if (stringLandscape1 == null) {
			stringLandscape1 = res.getDrawable(forTab ? R.drawable.tab_string_1_landscape :
				R.drawable.fretboard_string_1_landscape);
		}
		// Every caller receives the same Drawable object, so changes made to it, such as its
		// bounds, are seen by the other callers.
		return stringLandscape1;
	}
	public Drawable getStringLandscape2(Resources res, boolean forTab) {
		if (stringLandscape2 == null) {
			stringLandscape2 = res.getDrawable(forTab ? R.drawable.tab_string_2_landscape :
				R.drawable.fretboard_string_2_landscape);
		}
		return stringLandscape2;
	}
	public Drawable getStringLandscape3(Resources res, boolean forTab) {
		if (stringLandscape3 == null) {
			stringLandscape3 = res.getDrawable(forTab ? R.drawable.tab_string_3_landscape :
				R.drawable.fretboard_string_3_landscape);
		}
		return stringLandscape3;
	}
	public Drawable getStringLandscape4(Resources res, boolean forTab) {
		if (stringLandscape4 == null) {
			stringLandscape4 = res.getDrawable(forTab ? R.drawable.tab_string_4_landscape :
				R.drawable.fretboard_string_4_landscape);
		}
		return stringLandscape4;
	}
	public Drawable getStringLandscape5(Resources res, boolean forTab) {
		if (stringLandscape5 == null) {
			stringLandscape5 = res.getDrawable(forTab ? R.drawable.tab_string_5_landscape :
				R.drawable.fretboard_string_5_landscape);
		}
		return stringLandscape5;
	}
	public Drawable getStringLandscape6(Resources res, boolean forTab) {
		if (stringLandscape6 == null) {
			stringLandscape6 = res.getDrawable(forTab ? R.drawable.tab_string_6_landscape :
				R.drawable.fretboard_string_6_landscape);
		}
		return stringLandscape6;
	}
	
	/**
	 * Portrait getters follow the same pattern; the non-tab choice uses the fretboard_string_N
	 * resources, which carry no orientation suffix.
	 */
	public Drawable getStringPortrait1(Resources res, boolean forTab) {
		if (stringPortrait1 == null) {
			stringPortrait1 = res.getDrawable(forTab ? R.drawable.tab_string_1_portrait :
				R.drawable.fretboard_string_1);
		}
		return stringPortrait1;
	}
	public Drawable getStringPortrait2(Resources res, boolean forTab) {
		if (stringPortrait2 == null) {
			stringPortrait2 = res.getDrawable(forTab ? R.drawable.tab_string_2_portrait :
				R.drawable.fretboard_string_2);
		}
		return stringPortrait2;
	}
	public Drawable getStringPortrait3(Resources res, boolean forTab) {
		if (stringPortrait3 == null) {
			stringPortrait3 = res.getDrawable(forTab ? R.drawable.tab_string_3_portrait :
				R.drawable.fretboard_string_3);
		}
		return stringPortrait3;
	}
	public Drawable getStringPortrait4(Resources res, boolean forTab) {
		if (stringPortrait4 == null) {
			stringPortrait4 = res.getDrawable(forTab ? R.drawable.tab_string_4_portrait :
				R.drawable.fretboard_string_4);
		}
		return stringPortrait4;
	}
	public Drawable getStringPortrait5(Resources res, boolean forTab) {
		if (stringPortrait5 == null) {
			stringPortrait5 = res.getDrawable(forTab ? R.drawable.tab_string_5_portrait :
				R.drawable.fretboard_string_5);
		}
		return stringPortrait5;
	}
	public Drawable getStringPortrait6(Resources res, boolean forTab) {
		if (stringPortrait6 == null) {
			stringPortrait6 = res.getDrawable(forTab ? R.drawable.tab_string_6_portrait :
				R.drawable.fretboard_string_6);
		}
		return stringPortrait6;
	}

	
}
