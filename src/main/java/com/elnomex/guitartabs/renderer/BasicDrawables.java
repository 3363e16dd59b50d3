/*
 * Lazily builds and caches the paints, drawables and decoded bitmaps used to draw tablature and
 * notation. Each getter checks its field for null, creates the object on the first call, and
 * returns that same instance on every later call. All callers therefore share one object, and any
 * color, text size or bounds a caller sets stays in place for the next caller. Resource-backed
 * getters use their Resources argument only on that first call. The path and token-list getters
 * hand out scratch objects that are emptied on every fetch, so a caller must finish with one
 * before fetching it again.
 */
package com.elnomex.guitartabs.renderer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.Constants;

import java.util.ArrayList;

/**
 * There is no constructor logic, and every field except sixStrings starts null until its getter
 * runs, so reading a field directly before then sees null.
 */
public class BasicDrawables {
	Paint tabLabelTextPaint;
	Path textPath;
	/**
	 * Unlike the other fields, this array is allocated eagerly as six zeroed ints, so the null
	 * branch in getSixStrings runs only if the field is later set to null.
	 */
	int sixStrings[] = new int[6];
	ArrayList<String> lyricsTokens;
	Bitmap beatPointerRed;
	Bitmap beatPointerOrange;
	Bitmap beatPointerYellow;
	Bitmap beatPointerGreen;
	Bitmap beatPointerBlue;
	Bitmap beatPointerPurple;
	Bitmap beatPointerWhite;
	Bitmap startLoop;
	Bitmap endLoop;
	Drawable rest4;
	Drawable rest8;
	Drawable rest16;
	Drawable rest32;
	Drawable rest64;
	Drawable noteShaded;
	Drawable noteHollow;
	Drawable noteFlat;
	Drawable noteHalf;
	Drawable noteQuarter;
	Drawable noteWhole;
	Drawable quaver;
	Drawable quaverUp;
	Drawable clefG;
	Drawable clefF;
	Drawable timeSig0;
	Drawable timeSig1;
	Drawable timeSig2;
	Drawable timeSig3;
	Drawable timeSig4;
	Drawable timeSig5;
	Drawable timeSig6;
	Drawable timeSig7;
	Drawable timeSig8;
	Drawable timeSig9;
	Drawable thinTimeSig0;
	Drawable thinTimeSig1;
	Drawable thinTimeSig2;
	Drawable thinTimeSig3;
	Drawable thinTimeSig4;
	Drawable thinTimeSig5;
	Drawable thinTimeSig6;
	Drawable thinTimeSig7;
	Drawable thinTimeSig8;
	Drawable thinTimeSig9;
	Paint measurePaint;
	Paint notesPaint;
	Paint stringsPaint;
	Paint stemsPaint;
	Paint durationPaint;
	Paint chordsPaint;
	Paint distributedLyricsPaint;
	Paint lyricsPaint;
	Paint startOfTabPaint;
	Paint endOfTabPaint;
	Paint chordTextPaint;
	Paint chordTextPortraitPaint;
	Paint chordIconTextPaint;
	Paint tabLabelPaint;
	Paint measuresIndicatorPaint;
	Paint dottedPaint;
	
	/**
	 * The resources argument is read only while rest4 is null; after the first load it is ignored
	 * and the cached Drawable is returned. Every Drawable getter below follows this pattern. A
	 * Drawable keeps its own bounds, so each caller should set bounds before drawing the shared
	 * instance.
	 */
	public Drawable getRest4(Resources resources) {
		if(rest4==null){
			rest4 = resources.getDrawable(R.drawable.rest_4);
		}
		return rest4;
	}
	
	public Drawable getRest8(Resources resources) {
		if(rest8==null){
			rest8 = resources.getDrawable(R.drawable.rest_8);
		}
		return rest8;
	}
	
	public Drawable getRest16(Resources resources) {
		if(rest16==null){
			rest16 = resources.getDrawable(R.drawable.rest_16);
		}
		return rest16;		
	}
	
	public Drawable getRest32(Resources resources) {
		if(rest32==null){
			rest32 = resources.getDrawable(R.drawable.rest_32);
		}
		return rest32;		
	}
	
	public Drawable getRest64(Resources resources) {
		if(rest64==null){
			rest64 = resources.getDrawable(R.drawable.rest_64);
		}
		return rest64;		
	}
	
	public Drawable getNoteShaded(Resources resources){
		if(noteShaded==null){
			noteShaded = resources.getDrawable(R.drawable.m_note_shaded);
		}
		return noteShaded;		
	}
	
	public Drawable getNoteHollow(Resources resources){
		if(noteHollow==null){
			noteHollow = resources.getDrawable(R.drawable.m_note_hollow);
		}
		return noteHollow;		
	}
	
	public Drawable getNoteFlat(Resources resources){
		if(noteFlat==null){
			noteFlat = resources.getDrawable(R.drawable.m_note_flat);
		}
		return noteFlat;		
	}
	
	public Drawable getNoteHalf(Resources resources){
		if(noteHalf==null){
			noteHalf = resources.getDrawable(R.drawable.m_note_half);
		}
		return noteHalf;		
	}
	
	public Drawable getNoteQuarter(Resources resources){
		if(noteQuarter==null){
			noteQuarter = resources.getDrawable(R.drawable.m_note_quarter);
		}
		return noteQuarter;		
	}
	
	public Drawable getNoteWhole(Resources resources){
		if(noteWhole==null){
			noteWhole = resources.getDrawable(R.drawable.m_note_whole);
		}
		return noteWhole;		
	}
	
	/**
	 * Loads the flag_8_2 resource, while getQuaverUp loads flag_8, so the two getters are not
	 * interchangeable.
	 */
	public Drawable getQuaver(Resources resources) {
		if(quaver==null){
			quaver = resources.getDrawable(R.drawable.m_note_flag_8_2);
		}
		return quaver;		
	}
	
	public Drawable getQuaverUp(Resources resources) {
		if(quaverUp==null){
			quaverUp = resources.getDrawable(R.drawable.m_note_flag_8);
		}
		return quaverUp;		
	}
	
	public Drawable getClefG(Resources resources) {
		if(clefG==null){
			clefG = resources.getDrawable(R.drawable.m_note_clef_g);
		}
		return clefG;		
	}
	
	public Drawable getClefF(Resources resources) {
		if(clefF==null){
			clefF = resources.getDrawable(R.drawable.m_note_clef_f);
		}
		return clefF;		
	}
	
	/**
	 * Picks a cached digit drawable by value. Values 1 through 9 go to their own getters, and any
	 * other value (0, negatives, multi-digit numbers) falls through to getTimeSig0. For example,
	 * 12 matches none of the tests and yields the 0 drawable, so only single digits map to their
	 * own glyph.
	 */
	public Drawable getTimeSigDrawable(Resources resources, int timeSig){
		return timeSig == 1 ? getTimeSig1(resources):
			timeSig == 2 ? getTimeSig2(resources):
			timeSig == 3 ? getTimeSig3(resources):
			timeSig == 4 ? getTimeSig4(resources):
			timeSig == 5 ? getTimeSig5(resources):
			timeSig == 6 ? getTimeSig6(resources):
			timeSig == 7 ? getTimeSig7(resources):
			timeSig == 8 ? getTimeSig8(resources):
			timeSig == 9 ? getTimeSig9(resources):
			getTimeSig0(resources);
	}
	
	public Drawable getTimeSig0(Resources resources) {
		if(timeSig0==null){
			timeSig0 = resources.getDrawable(R.drawable.time_signature_0);
		}
		return timeSig0;		
	}
	
	public Drawable getTimeSig1(Resources resources) {
		if(timeSig1==null){
			timeSig1 = resources.getDrawable(R.drawable.time_signature_1);
		}
		return timeSig1;		
	}
	
	public Drawable getTimeSig2(Resources resources) {
		if(timeSig2==null){
			timeSig2 = resources.getDrawable(R.drawable.time_signature_2);
		}
		return timeSig2;		
	}
	
	public Drawable getTimeSig3(Resources resources) {
		if(timeSig3==null){
			timeSig3 = resources.getDrawable(R.drawable.time_signature_3);
		}
		return timeSig3;		
	}
	
	public Drawable getTimeSig4(Resources resources) {
		if(timeSig4==null){
			timeSig4 = resources.getDrawable(R.drawable.time_signature_4);
		}
		return timeSig4;		
	}
	
	public Drawable getTimeSig5(Resources resources) {
		if(timeSig5==null){
			timeSig5 = resources.getDrawable(R.drawable.time_signature_5);
		}
		return timeSig5;		
	}
	
	public Drawable getTimeSig6(Resources resources) {
		if(timeSig6==null){
			timeSig6 = resources.getDrawable(R.drawable.time_signature_6);
		}
		return timeSig6;		
	}
	
	public Drawable getTimeSig7(Resources resources) {
		if(timeSig7==null){
			timeSig7 = resources.getDrawable(R.drawable.time_signature_7);
		}
		return timeSig7;		
	}
	
	public Drawable getTimeSig8(Resources resources) {
		if(timeSig8==null){
			timeSig8 = resources.getDrawable(R.drawable.time_signature_8);
		}
		return timeSig8;		
	}
	
	public Drawable getTimeSig9(Resources resources) {
		if(timeSig9==null){
			timeSig9 = resources.getDrawable(R.drawable.time_signature_9);
		}
		return timeSig9;		
	}
	
	/**
	 * Uses the same selection as getTimeSigDrawable over the thin variants: 3 returns
	 * getThinTimeSig3, while 10 or -1 returns getThinTimeSig0.
	 */
	public Drawable getThinTimeSigDrawable(Resources resources, int timeSig){
		return timeSig == 1 ? getThinTimeSig1(resources):
			timeSig == 2 ? getThinTimeSig2(resources):
			timeSig == 3 ? getThinTimeSig3(resources):
			timeSig == 4 ? getThinTimeSig4(resources):
			timeSig == 5 ? getThinTimeSig5(resources):
			timeSig == 6 ? getThinTimeSig6(resources):
			timeSig == 7 ? getThinTimeSig7(resources):
			timeSig == 8 ? getThinTimeSig8(resources):
			timeSig == 9 ? getThinTimeSig9(resources):
			getThinTimeSig0(resources);
	}
	
	public Drawable getThinTimeSig0(Resources resources) {
		if(thinTimeSig0==null){
			thinTimeSig0 = resources.getDrawable(R.drawable.time_signature_0_thin);
		}
		return thinTimeSig0;		
	}
	
	public Drawable getThinTimeSig1(Resources resources) {
		if(thinTimeSig1==null){
			thinTimeSig1 = resources.getDrawable(R.drawable.time_signature_1_thin);
		}
		return thinTimeSig1;		
	}
	
	public Drawable getThinTimeSig2(Resources resources) {
		if(thinTimeSig2==null){
			thinTimeSig2 = resources.getDrawable(R.drawable.time_signature_2_thin);
		}
		return thinTimeSig2;		
	}
	
	public Drawable getThinTimeSig3(Resources resources) {
		if(thinTimeSig3==null){
			thinTimeSig3 = resources.getDrawable(R.drawable.time_signature_3_thin);
		}
		return thinTimeSig3;		
	}
	
	public Drawable getThinTimeSig4(Resources resources) {
		if(thinTimeSig4==null){
			thinTimeSig4 = resources.getDrawable(R.drawable.time_signature_4_thin);
		}
		return thinTimeSig4;		
	}
	
	public Drawable getThinTimeSig5(Resources resources) {
		if(thinTimeSig5==null){
			thinTimeSig5 = resources.getDrawable(R.drawable.time_signature_5_thin);
		}
		return thinTimeSig5;		
	}
	
	public Drawable getThinTimeSig6(Resources resources) {
		if(thinTimeSig6==null){
			thinTimeSig6 = resources.getDrawable(R.drawable.time_signature_6_thin);
		}
		return thinTimeSig6;		
	}
	
	public Drawable getThinTimeSig7(Resources resources) {
		if(thinTimeSig7==null){
			thinTimeSig7 = resources.getDrawable(R.drawable.time_signature_7_thin);
		}
		return thinTimeSig7;		
	}
	
	public Drawable getThinTimeSig8(Resources resources) {
		if(thinTimeSig8==null){
			thinTimeSig8 = resources.getDrawable(R.drawable.time_signature_8_thin);
		}
		return thinTimeSig8;		
	}
	
	public Drawable getThinTimeSig9(Resources resources) {
		if(thinTimeSig9==null){
			thinTimeSig9 = resources.getDrawable(R.drawable.time_signature_9_thin);
		}
		return thinTimeSig9;		
	}
	
	/**
	 * Uses opaque black (alpha 0xff leads the ARGB int) with anti-aliasing. Because the paint is
	 * created once, a caller that changes its color or stroke changes it for every later measure
	 * drawn.
	 */
	public Paint getMeasurePaint(){
		if(measurePaint==null){
			measurePaint = new Paint();
			measurePaint.setAntiAlias(true);
			measurePaint.setColor(0xff000000);
		}
		return measurePaint;		
	}

	/**
	 * Only anti-aliasing is preset; color, size and style stay at Paint defaults, so a caller has
	 * to set whatever it needs before drawing.
	 */
	public Paint getNotesPaint() {
		if(notesPaint==null){
			notesPaint = new Paint();
			notesPaint.setAntiAlias(true);
		}
		return notesPaint;
	}

	/**
	 * A stroke width of 0 is Android's hairline, drawn one pixel wide regardless of canvas
	 * scaling, here in opaque mid grey.
	 */
	public Paint getStringsPaint() {
		if(stringsPaint==null){
			stringsPaint = new Paint();
			stringsPaint.setColor(0xff888888);
			stringsPaint.setStrokeWidth(0);
			stringsPaint.setAntiAlias(true);
		}
		return stringsPaint;		
	}
	
	/**
	 * Uses a stroke width of 1, so stems scale with the canvas, unlike the hairline string paint.
	 */
	public Paint getStemsPaint() {
		if(stemsPaint==null){
			stemsPaint = new Paint();
			stemsPaint.setColor(0xff000000);
			stemsPaint.setStrokeWidth(1);
			stemsPaint.setAntiAlias(true);
		}
		return stemsPaint;
	}
	
	/**
	 * With centred alignment, the x given to drawText is the middle of the text. Unlike most
	 * paints here, this one is not anti-aliased.
	 */
	public Paint getDurationPaint() {
		if(durationPaint==null){
			durationPaint = new Paint();
			durationPaint.setColor(0xff000000);
			durationPaint.setTextAlign(Paint.Align.CENTER);
			durationPaint.setStrokeWidth(2);
		}
		return durationPaint;
	}

	/**
	 * Presets the bold default typeface; color and text size are left to the caller.
	 */
	public Paint getChordsPaint() {
		if(chordsPaint==null){
			chordsPaint = new Paint();
			chordsPaint.setAntiAlias(true);
			chordsPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		return chordsPaint;
	}

	/**
	 * Left alignment makes the x given to drawText the start of the text; getLyricsPaint below is
	 * the centred counterpart in the same grey.
	 */
	public Paint getDistributedLyricsPaint() {
		if(distributedLyricsPaint==null){
			distributedLyricsPaint = new Paint();
			distributedLyricsPaint.setColor(0xff888888);
			distributedLyricsPaint.setTextAlign(Paint.Align.LEFT);
			distributedLyricsPaint.setAntiAlias(true);
		}
		return distributedLyricsPaint;		
	}

	public Paint getLyricsPaint() {
		if(lyricsPaint==null){
			lyricsPaint = new Paint();
			lyricsPaint.setColor(0xff888888);
			lyricsPaint.setTextAlign(Paint.Align.CENTER);
			lyricsPaint.setAntiAlias(true);
		}
		return lyricsPaint;		
	}
	
	/**
	 * The start and end paints have identical settings but are separate objects, so either can be
	 * restyled without affecting the other.
	 */
	public Paint getStartOfTabPaint() {
		if(startOfTabPaint==null){
			startOfTabPaint = new Paint();
			startOfTabPaint.setColor(0xff888888);
			startOfTabPaint.setAntiAlias(true);
		}
		return startOfTabPaint;		
	}

	public Paint getEndOfTabPaint() {
		if(endOfTabPaint==null){
			endOfTabPaint = new Paint();
			endOfTabPaint.setColor(0xff888888);
			endOfTabPaint.setAntiAlias(true);
		}
		return endOfTabPaint;		
	}
	
	/**
	 * isTablet is read only when the paint is first built. The first call fixes the size at 15 or
	 * CHORD_TEXT_SIZE_PORT, and later calls return that paint whatever flag they pass.
	 */
	public Paint getChordTextPaint(boolean isTablet) {
		if(chordTextPaint==null){
			chordTextPaint = new Paint();
			chordTextPaint.setTextSize(isTablet ? 15f:Constants.CHORD_TEXT_SIZE_PORT);
			chordTextPaint.setColor(0xffffffff);
			chordTextPaint.setAntiAlias(true);
		}
		return chordTextPaint;		
	}
	
	/**
	 * Built exactly like getChordTextPaint but as its own object, so changing one paint's size
	 * does not alter the other.
	 */
	public Paint getChordTextPortraitPaint(boolean isTablet) {
		if(chordTextPortraitPaint==null){
			chordTextPortraitPaint = new Paint();
			chordTextPortraitPaint.setTextSize(isTablet ? 15f:Constants.CHORD_TEXT_SIZE_PORT);
			chordTextPortraitPaint.setColor(0xffffffff);
			chordTextPortraitPaint.setAntiAlias(true);
		}
		return chordTextPortraitPaint;		
	}

	/**
	 * Follows the same first-call rule for isTablet, with 11 as the tablet size.
	 */
	public Paint getChordIconTextPaint(boolean isTablet) {
		if(chordIconTextPaint==null){
			chordIconTextPaint = new Paint();
			chordIconTextPaint.setTextSize(isTablet ? 11f:Constants.CHORD_ICON_TEXT_SIZE_PORT);
			chordIconTextPaint.setColor(0xffffffff);
			chordIconTextPaint.setAntiAlias(true);
		}
		return chordIconTextPaint;		
	}
	
	/**
	 * A grey hairline paint; getTabLabelTextPaint below is the matching white hairline paint.
	 */
	public Paint getTabLabelPaint() {
		if(tabLabelPaint==null){
			tabLabelPaint = new Paint();
			tabLabelPaint.setColor(0xff888888);
			tabLabelPaint.setStrokeWidth(0);
			tabLabelPaint.setAntiAlias(true);
		}
		return tabLabelPaint;		
	}

	public Paint getTabLabelTextPaint() {
		if(tabLabelTextPaint==null){
			tabLabelTextPaint = new Paint();
			tabLabelTextPaint.setColor(0xffffffff);
			tabLabelTextPaint.setStrokeWidth(0);
			tabLabelTextPaint.setAntiAlias(true);
		}		
		return tabLabelTextPaint;
	}

	/**
	 * Uses a darker grey than the other grey paints, a stroke width of 1, and no anti-aliasing.
	 */
	public Paint getMeasuresIndicatorPaint() {
		if(measuresIndicatorPaint==null){
			measuresIndicatorPaint = new Paint();
			measuresIndicatorPaint.setColor(0xff444444);
			measuresIndicatorPaint.setStrokeWidth(1);	
		}
		return measuresIndicatorPaint;		
	}

	/**
	 * Has the same settings as the measure paint but is a separate instance, so restyling dots
	 * leaves measure lines unchanged.
	 */
	public Paint getDottedPaint() {
		if(dottedPaint==null){
			dottedPaint = new Paint();
			dottedPaint.setAntiAlias(true);
			dottedPaint.setColor(0xff000000);
		}
		return dottedPaint;
	}
	
	/**
	 * Returns the one shared list and empties it on every call after the first. Fetching it again
	 * therefore discards whatever an earlier caller added, so tokens that must survive need
	 * copying first.
	 */
	public ArrayList<String> getLyricsTokens() {
		if(lyricsTokens==null){
			lyricsTokens = new ArrayList<String>();
		}else{
			lyricsTokens.clear();
		}
		return lyricsTokens;		
	}
	
	/**
	 * Reuses one Path; reset() drops all contours, so a path obtained earlier is wiped by the next
	 * fetch.
	 */
	public Path getTextPath() {
		if(textPath==null){
			textPath = new Path();
		}else{
			textPath.reset();
		}
		return textPath;		
	}
	
	/**
	 * Unlike the list and path, the array is not cleared between calls. Values written by one
	 * caller remain for the next, so a caller relying on zeros must overwrite all six slots.
	 */
	public int[] getSixStrings() {
		if(sixStrings==null){
			sixStrings = new int[6];
		}
		return sixStrings;		
	}
	
	/**
	 * Decodes the image once into a full Bitmap and keeps it. If decodeResource returns null on
	 * failure, the field stays null and decoding is retried on the next call; every bitmap getter
	 * below behaves the same way.
	 */
	public Bitmap getBeatPointerRed(Resources resource) {
		if(beatPointerRed==null){
			beatPointerRed = BitmapFactory.decodeResource(resource, R.drawable.tab_beat_pointer_red);
		}
		return beatPointerRed;
	}
	
	public Bitmap getBeatPointerOrange(Resources resource) {
		if(beatPointerOrange==null){
			beatPointerOrange = BitmapFactory.decodeResource(resource, R.drawable.tab_beat_pointer_orange);
		}
		return beatPointerOrange;
	}
	
	public Bitmap getBeatPointerYellow(Resources resource) {
		if(beatPointerYellow==null){
			beatPointerYellow = BitmapFactory.decodeResource(resource, R.drawable.tab_beat_pointer_yellow);
		}
		return beatPointerYellow;
	}
	
	public Bitmap getBeatPointerGreen(Resources resource) {
		if(beatPointerGreen==null){
			beatPointerGreen = BitmapFactory.decodeResource(resource, R.drawable.tab_beat_pointer_green);
		}
		return beatPointerGreen;
	}
	
	public Bitmap getBeatPointerBlue(Resources resource) {
		if(beatPointerBlue==null){
			beatPointerBlue = BitmapFactory.decodeResource(resource, R.drawable.tab_beat_pointer_blue);
		}
		return beatPointerBlue;
	}
	
	public Bitmap getBeatPointerPurple(Resources resource) {
		if(beatPointerPurple==null){
			beatPointerPurple = BitmapFactory.decodeResource(resource, R.drawable.tab_beat_pointer_purple);
		}
		return beatPointerPurple;
	}
	
	public Bitmap getBeatPointerWhite(Resources resource) {
		if(beatPointerWhite==null){
			beatPointerWhite = BitmapFactory.decodeResource(resource, R.drawable.tab_beat_pointer_white);
		}
		return beatPointerWhite;
	}
	
	public Bitmap getStartLoop(Resources resources) {
		if(startLoop==null){
			startLoop = BitmapFactory.decodeResource(resources, R.drawable.loop_bracket_start);
		}
		return startLoop;
	}
	
	public Bitmap getEndLoop(Resources resources) {
		if(endLoop==null){
			endLoop = BitmapFactory.decodeResource(resources, R.drawable.loop_bracket_end);
		}
		return endLoop;
	}
}
