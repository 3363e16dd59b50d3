/*
 * Lazily creates and caches the paints, blend modes, path, canvas and bitmaps used to draw effects
 * such as ties, hammers, bends, repeats and vibrato. Each getter builds its object on first use
 * and returns the same instance afterwards, so settings a caller changes carry over to later
 * callers. Tie bitmaps are cached per width, and the curve path is reset on each fetch for reuse
 * as scratch space.
 */
package com.elnomex.guitartabs.renderer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class EffectsDrawables{
	/**
	 * Keyed by bitmap width; no entry is ever removed here, so each distinct width adds one bitmap
	 * for the life of this object.
	 */
	Map<Integer, Bitmap> bitMaps = new HashMap<Integer, Bitmap>();
	Paint spanTiesPaint;
	Path curvePath;
	Canvas curveCanvas;
	PorterDuffXfermode srcOverXfermode;
	PorterDuffXfermode xOrXfermode;
	Paint curvePaint;
	Paint repeatPaint;
	Paint spanHammersPaint;
	Paint altEndingPaint;
	Paint upDownStrokePaint;
	Paint harmonicPaint;
	Paint bendPaint;
	Paint bendTriPaint;
	Paint bendTextPaint;
	Drawable vibrato;
	
	public Drawable getVibrato(Resources resources) {
		if(vibrato==null){
			vibrato = resources.getDrawable(R.drawable.vibrato);
		}
		return vibrato;		
	}
	
	public Paint getSpanTiesPaint() {
		if(spanTiesPaint==null){
			spanTiesPaint = new Paint();
			spanTiesPaint.setStrokeWidth(2);
			spanTiesPaint.setAntiAlias(true);
		}
		return spanTiesPaint;		
	}
	
	/**
	 * FILL style paints the inside of a closed curve; the stroke width matters only if a caller
	 * switches the paint to a stroke style.
	 */
	public Paint getCurvePaint() {
		if(curvePaint==null){
			curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			curvePaint.setStyle(Paint.Style.FILL);
			curvePaint.setStrokeWidth(2);
		}
		return curvePaint;
	}
	
	/**
	 * Uses a fixed text size of 15 with no tablet or portrait variant, unlike the chord text
	 * paints.
	 */
	public Paint getAltEndingPaint() {
		if(altEndingPaint==null){
			altEndingPaint = new Paint();
			altEndingPaint.setTextSize(15f);
			altEndingPaint.setColor(0xff000000);
			altEndingPaint.setAntiAlias(true);
		}
		return altEndingPaint;		
	}

	public Paint getUpDownStrokePaint() {
		if(upDownStrokePaint==null){
			upDownStrokePaint = new Paint();
			upDownStrokePaint.setColor(0xff000000);
			upDownStrokePaint.setAntiAlias(true);
			upDownStrokePaint.setStyle(Paint.Style.FILL);
			upDownStrokePaint.setStrokeWidth(2);
		}
		return upDownStrokePaint;
	}
	
	public Paint getHarmonicPaint() {
		if(harmonicPaint==null){
			harmonicPaint = new Paint();
			harmonicPaint.setColor(0xff000000);
		}
		return harmonicPaint;
	}
	
	/**
	 * Draws outline strokes only; getBendTriPaint below uses FILL for solid shapes.
	 */
	public Paint getBendPaint() {
		if(bendPaint==null){
			bendPaint = new Paint();
			bendPaint.setAntiAlias(true);
			bendPaint.setStyle(Paint.Style.STROKE);
			bendPaint.setStrokeWidth(2);
			bendPaint.setColor(0xff000000);
		}
		return bendPaint;
	}

	public Paint getBendTriPaint() {
		if(bendTriPaint==null){
			bendTriPaint = new Paint();
			bendTriPaint.setAntiAlias(true);
			bendTriPaint.setStyle(Paint.Style.FILL);
			bendTriPaint.setColor(0xff000000);
		}
		return bendTriPaint;
	}
	
	public Paint getBendTextPaint() {
		if(bendTextPaint==null){
			bendTextPaint = new Paint();
			bendTextPaint.setAntiAlias(true);
		}
		return bendTextPaint;
	}
	
	public Paint getRepeatPaint() {
		if(repeatPaint==null){
			repeatPaint = new Paint();
			repeatPaint.setAntiAlias(true);
			repeatPaint.setColor(0xff000000);
		}
		return repeatPaint;
	}
	
	public Paint getSpanHammersPaint() {
		if(spanHammersPaint==null){
			spanHammersPaint = new Paint();
			spanHammersPaint.setAntiAlias(true);
			spanHammersPaint.setStrokeWidth(2);
		}
		return spanHammersPaint;
	}
	
	
	/**
	 * Returns the cached bitmap for this width, creating a width × TIE_BOTTOM_OFFSET ARGB_8888
	 * bitmap on first request. At 4 bytes per pixel, width 100 takes 400 bytes per row. The bitmap
	 * comes back as its last user left it, not cleared, and createBitmap throws for a width of
	 * zero or less.
	 */
	public Bitmap getTieBitmap(int width){
		Integer key = new Integer(width);
		if(!bitMaps.containsKey(key)){
			Bitmap bm = Bitmap.createBitmap(width, Constants.TIE_BOTTOM_OFFSET, Bitmap.Config.ARGB_8888);
			bitMaps.put(key, bm);
		}
		return bitMaps.get(key);
	}
	
	/**
	 * A Canvas built without a bitmap has nothing to draw into until a caller attaches one with
	 * setBitmap; every caller gets this same instance.
	 */
	public Canvas getCurveCanvas() {
		if(curveCanvas==null){
			curveCanvas = new Canvas();
		}
		return curveCanvas;
	}
	
	public Path getCurvePath() {
		if(curvePath==null){
			curvePath = new Path();
		}else{
			curvePath.reset();
		}
		return curvePath;
	}
	
	/**
	 * Porter-Duff XOR clears pixels where source and destination are both opaque and keeps each
	 * where the other is transparent.
	 */
	public PorterDuffXfermode getxOrXfermode(){
		if(xOrXfermode==null){
			xOrXfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
		}
		return xOrXfermode;
	}
	
	/**
	 * SRC_OVER is the default Paint blending, so setting it returns a paint to ordinary
	 * compositing after XOR.
	 */
	public PorterDuffXfermode getSrcOverXfermode(){
		if(srcOverXfermode==null){
			srcOverXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
		}
		return srcOverXfermode;
	}
}
