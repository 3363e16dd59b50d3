/*
 * Draws one rest symbol onto an Android Canvas for a tab view. drawRests first picks a base
 * vertical offset from the orientation, the screen resolution and isTabletMode, then branches on
 * the rest type. Some types fill a black rectangle with the caller's Paint; others size and draw a
 * Drawable obtained from basicDrawables. basicDrawables must be non-null before types 0 to 4 are
 * drawn.
 */
package com.elnomex.guitartabs.renderer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;

public class BasicRenderer {
		
	/**
	 * When true, every branch of the base-offset choice uses 16 in place of the string-distance
	 * constants.
	 */
	private boolean isTabletMode = false;
	/**
	 * Source of the rest Drawables, read only by types 0 to 4.
	 */
	private BasicDrawables basicDrawables;


	
	/**
	 * Draws the rests to the screen
	 * 
	 * @param ctx the activity context
	 * @param canvas the canvas to draw on
	 * @param typ the rest type
	 * @param horPos the horizontal position
	 * @param stringPosition the list of all string positions
	 * @param orientation the device orientation
	 * @param screenReso the screen resolution
	 */
	public void drawRests(Context ctx, Canvas canvas, int typ, int horPos, int[] stringPosition,
			Paint mPaint, int orientation, int screenReso) {
		int startPos = 0;
		int restWidth = 0;
		int restHeight = 0;

		// calculate the start pos
		int yArrayPos = 0;
		int xStartPos = 0;
		int yStartPos = 0;
		yStartPos += startPos;
		xStartPos += horPos;

		// calculate the y start pos depending on orientation and resolution
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (screenReso == Constants.WINDOW_HVGA) {
				if(isTabletMode){
					yStartPos = 16;
				}
				else{
					yStartPos = Constants.STRING_DISTANCE_PORT;
				}				
				yStartPos -= Constants.WINDOW_HGVA_ELEMENT_DIFF;
				int yEndPos = yStartPos + restHeight;

			} else {
				if(isTabletMode){
					yStartPos = 16;
				}
				else{
					yStartPos = Constants.STRING_DISTANCE_PORT;
				}				
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (screenReso == Constants.WINDOW_HVGA) {
				if(isTabletMode){
					yStartPos = 16;
				}
				else{
					yStartPos = Constants.STRING_DISTANCE_LAND;
				}				
				yStartPos -= Constants.WINDOW_HGVA_ELEMENT_DIFF;
				int yEndPos = yStartPos + restHeight - 5;

			} else {
				if(isTabletMode){
					yStartPos = 16;
				}
				else{
					yStartPos = Constants.STRING_DISTANCE_LAND;
				}			}
		} else {
			if (screenReso == Constants.WINDOW_HVGA) {
				if(isTabletMode){
					yStartPos = 16;
				}
				else{
					yStartPos = Constants.STRING_DISTANCE_PORT;
				}				
				yStartPos -= Constants.WINDOW_HGVA_ELEMENT_DIFF;
				int yEndPos = yStartPos + restHeight;
			} else {
				if(isTabletMode){
					yStartPos = 16;
				}
				else{
					yStartPos = Constants.STRING_DISTANCE_PORT;
				}			}
		}
		
		// check whether the tablet layout is used
		boolean tabtlet = false;
		// This flag is separate from isTabletMode and comes only from screenReso. When set, every
		// type is shifted down by 5 pixels.
		tabtlet = DeviceUtil.isDeviceForTabletVersion(screenReso);

		// A typ value that matches no case draws nothing.
		switch (typ) {
		// Draws a 20x10 rectangle whose top is the base plus stringPosition[0]. For example, a
		// base of 16 with stringPosition[0] = 40 on a tablet gives a top of 61 and a bottom of 71.
		case -2:
			restWidth = 20;
			restHeight = 10;
			yStartPos += stringPosition[0];
			if (tabtlet) {
				yStartPos += 5;
			}
			// This changes the caller's Paint, which is left black and filled after the call.
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Style.FILL);
			canvas.drawRect(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight, mPaint);
			break;
		// The rectangle's top sits 10 above stringPosition[1] plus the base, so stringPosition
		// needs at least two entries. For example, a base of 16 with stringPosition[1] = 60 gives
		// a top of 66.
		case -1:
			restWidth = 20;
			restHeight = 10;
			yArrayPos = 10;
			yStartPos += stringPosition[1] - yArrayPos;
			if (tabtlet) {
				yStartPos += 5;
			}
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Style.FILL);
			canvas.drawRect(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight, mPaint);
			break;
		// Ignores the base and places the top 5 above stringPosition[0], using the drawable's
		// intrinsic size. On tablets the top moves down 5 and the height shrinks by 5, so the
		// bottom stays put. For example, stringPosition[0] = 40 and a height of 30 gives 35..65,
		// or 40..65 on a tablet.
		case 0:
			yArrayPos = 5;
			yStartPos = stringPosition[0] - yArrayPos;
			Drawable drRest4 = this.basicDrawables.getRest4(ctx.getResources());
			restWidth = drRest4.getIntrinsicWidth();
			restHeight = drRest4.getIntrinsicHeight();
			if (tabtlet) {
				yStartPos += 5;
				restHeight -= 5;
			}
			// The bounds are set on the drawable returned by basicDrawables, so they stay on that
			// object until its next setBounds call.
			drRest4.setBounds(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight);
			drRest4.draw(canvas);
			break;
		// Same placement as type 0, using the rest8 drawable.
		case 1:
			yArrayPos = 5;
			yStartPos = stringPosition[0] - yArrayPos;
			Drawable drRest8 = this.basicDrawables.getRest8(ctx.getResources());
			restWidth = drRest8.getIntrinsicWidth();
			restHeight = drRest8.getIntrinsicHeight();
			if (tabtlet) {
				yStartPos += 5;
				restHeight -= 5;
			}
			drRest8.setBounds(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight);
			drRest8.draw(canvas);
			break;
		// Same placement as type 0, using the rest16 drawable.
		case 2:
			yArrayPos = 5;
			yStartPos = stringPosition[0] - yArrayPos;
			Drawable drRest16 = this.basicDrawables.getRest16(ctx
					.getResources());
			restWidth = drRest16.getIntrinsicWidth();
			restHeight = drRest16.getIntrinsicHeight();
			if (tabtlet) {
				yStartPos += 5;
				restHeight -= 5;
			}
			drRest16.setBounds(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight);
			drRest16.draw(canvas);
			break;
		// Same placement as type 0, using the rest32 drawable.
		case 3:
			yArrayPos = 5;
			yStartPos = stringPosition[0] - yArrayPos;
			Drawable drRest32 = this.basicDrawables.getRest32(ctx
					.getResources());
			restWidth = drRest32.getIntrinsicWidth();
			restHeight = drRest32.getIntrinsicHeight();
			if (tabtlet) {
				yStartPos += 5;
				restHeight -= 5;
			}
			drRest32.setBounds(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight);
			drRest32.draw(canvas);
			break;
		// Same placement as type 0, using the rest64 drawable.
		case 4:
			yArrayPos = 5;
			yStartPos = stringPosition[0] - yArrayPos;
			Drawable drRest64 = this.basicDrawables.getRest64(ctx
					.getResources());
			restWidth = drRest64.getIntrinsicWidth();
			restHeight = drRest64.getIntrinsicHeight();
			if (tabtlet) {
				yStartPos += 5;
				restHeight -= 5;
			}
			drRest64.setBounds(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight);
			drRest64.draw(canvas);
			break;
		// Same rectangle geometry as type -2.
		case 254:
			restWidth = 20;
			restHeight = 10;
			yStartPos += stringPosition[0];
			if (tabtlet) {
				yStartPos += 5;
			}
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Style.FILL);
			canvas.drawRect(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight, mPaint);
			break;
		// Same rectangle geometry as type -1, placed 10 above stringPosition[1].
		case 255:
			restWidth = 20;
			restHeight = 10;
			yArrayPos = 10;
			yStartPos += stringPosition[1] - yArrayPos;
			if (tabtlet) {
				yStartPos += 5;
			}
			mPaint.setColor(Color.BLACK);
			mPaint.setStyle(Style.FILL);
			canvas.drawRect(xStartPos, yStartPos, xStartPos + restWidth,
					yStartPos + restHeight, mPaint);

			break;
		}
	}
}
