/*
 * Draws the overlay elements of a guitar tab view onto an Android Canvas: fret pins, a hollow pin,
 * the capo, the end-of-tab bar and the chord pin. Each method picks fixed coordinate tables from
 * Constants, based on the screen-resolution code and the orientation, then sets a Drawable's
 * bounds or draws a rectangle. Left-handed layouts use either mirrored arithmetic or separate "_2"
 * tables. The methods share only the instance flags and basicDrawables; none depends on another
 * having been called first.
 */
package com.elnomex.guitartabs.renderer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;

import java.util.ArrayList;

public class BasicRenderer {
	/**
	 * Only drawEndofTab reads this; it supplies the Paint for the end-of-tab bar.
	 */
	private BasicDrawables basicDrawables;
	
	/**
	 * When true, drawPins shifts every pin down by FRET_ADD_Y_POS_KINDLE_FIRE, and drawCapo uses
	 * the TAB_10 capo assets and tables.
	 */
	private boolean isKindleFire = false;
	private int FRET_ADD_Y_POS_KINDLE_FIRE=Constants.FRET_ADD_Y_POS_KINDLE_FIRE;
	/**
	 * Only drawEndofTab reads this; when true, the string margin is fixed at 16 and the measure Y
	 * offset is not applied.
	 */
	private boolean isTabletMode=false;
	
	/**
	 * Draws fret's pins using the touched frets by the user
	 * @param canvas to draw
	 * @param startX start x position
	 * @param startY start y position
	 * @param stringNumber touched string of each pin
	 * @param fretNumbers touched fret of each pin
	 */
	public void drawPins ( Canvas canvas, int startX, int startY, ArrayList<Integer> stringNumber, ArrayList<Integer> fretNumbers, boolean hollowed, Drawable pin, int capo, boolean isLeftHanded, int screenResolution,int orientation) {
		// XCOORDS maps a fret index to an x offset and YCOORDS maps a string index to a y offset;
		// both are added to startX and startY.
		int [] XCOORDS;
		int [] YCOORDS;
		
		try {
			int numerXpos = startX;
			int numerYpos = startY;			
			
			// The pin's intrinsic size is used as-is, apart from the landscape shrink below; the
			// same Drawable is re-bounded and drawn once per pin.
			int pinWidth = pin.getIntrinsicWidth();
			int pinHeight = pin.getIntrinsicHeight();
			
			// get coords
			if (screenResolution==Constants.WINDOW_TAB_10) {
				// The row table depends only on resolution and orientation, so it is chosen once
				// before the loop; TAB_10 uses its portrait table in both orientations.
				YCOORDS=Constants.FRET_Y_PORT_TAB_10;
			} else if(screenResolution==Constants.WINDOW_HVGA) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					YCOORDS=Constants.FRET_Y_LAND_HVGA;
				} else {
					YCOORDS=Constants.FRET_Y_PORT_HVGA;
				}
			} else if(screenResolution==Constants.WINDOW_TAB) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					YCOORDS=Constants.FRET_Y_LAND_TAB7;
				} else {
					YCOORDS=Constants.FRET_Y_PORT_TAB7;
				}
			} else if(screenResolution==Constants.WINDOW_NEXUS) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					YCOORDS=Constants.FRET_Y_LAND_NEXUS;
				} else {
					YCOORDS=Constants.FRET_Y_PORT_NEXUS;
				}
			} else {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					YCOORDS=Constants.FRET_Y_LAND;
				} else {
						YCOORDS=Constants.FRET_Y_PORT;
				}				
			} 
			
			// Kindle Fire offset
			if (isKindleFire) {
				numerYpos+=FRET_ADD_Y_POS_KINDLE_FIRE;
			}
			
			// Smaller pins in landscape when not running the HVGA or the tablet version
			if (orientation == Configuration.ORIENTATION_LANDSCAPE && screenResolution != Constants.WINDOW_HVGA && !DeviceUtil.isDeviceForTabletVersion(screenResolution)) {
				// TAB_DIFF is subtracted from both dimensions, so the pin stays anchored at its
				// top-left or top-right corner and shrinks toward the opposite side.
				pinWidth = pinWidth - Constants.TAB_DIFF;
				pinHeight = pinHeight - Constants.TAB_DIFF;
			}
		
			// Both lists are read in parallel by index; if their sizes differ, no pin is drawn at
			// all.
			if (fretNumbers.size() == stringNumber.size()) {
				// Several pins per chord
				for (int i=0;i<stringNumber.size(); i++) {					
					// The column table is re-selected on every iteration, but it depends only on
					// the method arguments, so it is the same for every pin in one call.
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (isLeftHanded) {
							if (screenResolution==Constants.WINDOW_TAB_10) {
								XCOORDS=Constants.FRET_X_LAND_TAB_10;
							} else if (screenResolution==Constants.WINDOW_HVGA) {
								XCOORDS=Constants.FRET_X_LAND_2_HVGA;
							} else if (screenResolution==Constants.WINDOW_TAB) {
								XCOORDS=Constants.FRET_X_LAND_TAB7;
							} else if (screenResolution==Constants.WINDOW_NEXUS) {
								XCOORDS=Constants.FRET_X_LAND_NEXUS_2;
							} else {
								XCOORDS=Constants.FRET_X_LAND_2;
							}
						} else {
							if (screenResolution==Constants.WINDOW_TAB_10) {
								XCOORDS=Constants.FRET_X_LAND_TAB_10;
							} else if (screenResolution==Constants.WINDOW_HVGA) {
								XCOORDS=Constants.FRET_X_LAND_HVGA;
							} else if (screenResolution==Constants.WINDOW_TAB) {
								XCOORDS=Constants.FRET_X_LAND_TAB7;
							} else if (screenResolution==Constants.WINDOW_NEXUS) {
								XCOORDS=Constants.FRET_X_LAND_NEXUS;
							} else {
								XCOORDS=Constants.FRET_X_LAND;
							}
						}
						
						if (capo>0) {
							// The capo shifts the fret index; for example, fret 2 with capo 3
							// reads XCOORDS[5].
							if (fretNumbers.get(i)+capo<=XCOORDS.length && stringNumber.get(i)<=YCOORDS.length) {
								int x=0;
								int y=0;
								x=numerXpos+XCOORDS[fretNumbers.get(i)+capo];
								y=numerYpos+YCOORDS[stringNumber.get(i)];
								// For left-handed play, TAB_10 and TAB mirror x arithmetically,
								// while the other resolutions already got mirrored "_2" or NEXUS_2
								// tables above.
								if (isLeftHanded) {
									if (screenResolution==Constants.WINDOW_TAB_10) {
										// Example: a computed x of 300 becomes 1280 - 300 = 980.
										x=1280-x;
									}
									if (screenResolution==Constants.WINDOW_TAB) {
										x=1024-x;
									}
									// For left-handed play, x is used as the pin's right edge, so
									// the pin extends leftwards and stays visually mirrored.
									pin.setBounds(Math.round(x-pinWidth), Math.round(y), Math.round(x),Math.round(y+pinHeight));
								} else {
									pin.setBounds(Math.round(x), Math.round(y), Math.round(x+pinWidth),Math.round(y+pinHeight));
								}							
							}
						} else {					
							if (fretNumbers.get(i)<=XCOORDS.length && stringNumber.get(i)<=YCOORDS.length) {
								// Get position of the touched fret
								int x=0;
								int y=0;
								x=numerXpos+XCOORDS[fretNumbers.get(i)];
								y=numerYpos+YCOORDS[stringNumber.get(i)];
								if (isLeftHanded) {
									
									if (screenResolution==Constants.WINDOW_TAB_10) {
										x=1280-x;
									}
									
									if (screenResolution==Constants.WINDOW_TAB) {
										x=1024-x;
									}
									pin.setBounds(Math.round(x-pinWidth), Math.round(y), Math.round(x),Math.round(y+pinHeight));
									
								} else {
									pin.setBounds(Math.round(x), Math.round(y), Math.round(x+pinWidth),Math.round(y+pinHeight));
								}				
							}
						}
					} else {
						if (isLeftHanded) {
							if (screenResolution==Constants.WINDOW_TAB_10) {
								XCOORDS=Constants.FRET_X_PORT_TAB_10;
							} else if (screenResolution==Constants.WINDOW_HVGA) {
								XCOORDS=Constants.FRET_X_PORT_2_HVGA;
							} else if (screenResolution==Constants.WINDOW_TAB) {
								XCOORDS=Constants.FRET_X_PORT_TAB7;
							} else if (screenResolution==Constants.WINDOW_NEXUS) {
								XCOORDS=Constants.FRET_X_PORT_NEXUS_2;
							} else {
								XCOORDS=Constants.FRET_X_PORT_2;
							}
							
						} else {
							if (screenResolution==Constants.WINDOW_TAB_10) {
								XCOORDS=Constants.FRET_X_PORT_TAB_10;
							} else if (screenResolution==Constants.WINDOW_HVGA) {
								XCOORDS=Constants.FRET_X_PORT_HVGA;
							} else if (screenResolution==Constants.WINDOW_TAB) {
								XCOORDS=Constants.FRET_X_PORT_TAB7;
							} else if (screenResolution==Constants.WINDOW_NEXUS) {
								XCOORDS=Constants.FRET_X_PORT_NEXUS;
							} else {
								XCOORDS=Constants.FRET_X_PORT;
							}							
						}
						
						
						if (capo>0) {
							if (fretNumbers.get(i)+capo<=XCOORDS.length && stringNumber.get(i)<=YCOORDS.length) {
								// Get position of the touched fret shifted by the capo
								int x=0;
								int y=0;
								x=numerXpos+XCOORDS[fretNumbers.get(i)+capo];
								y=numerYpos+YCOORDS[stringNumber.get(i)];
								if (isLeftHanded) {
									if (screenResolution==Constants.WINDOW_TAB_10) {
										// Portrait mirrors against 800 (TAB_10) or 600 (TAB)
										// instead of the landscape widths; for example, x = 250 on
										// TAB becomes 350.
										x=800-x;
									}
									
									if (screenResolution==Constants.WINDOW_TAB) {
										x=600-x;
									}
									pin.setBounds(Math.round(x-pinWidth), Math.round(y), Math.round(x),Math.round(y+pinHeight));
								} else {
									pin.setBounds(Math.round(x), Math.round(y), Math.round(x+pinWidth),Math.round(y+pinHeight));
								}							
							}
						} else {					
							if (fretNumbers.get(i)<=XCOORDS.length && stringNumber.get(i)<=YCOORDS.length) {
								// Get position of the touched fret
								int x=0;
								int y=0;
								x=numerXpos+XCOORDS[fretNumbers.get(i)];
								y=numerYpos+YCOORDS[stringNumber.get(i)];
								if (isLeftHanded) {
									if (screenResolution==Constants.WINDOW_TAB_10) {
										x=800-x;
									}
									
									if (screenResolution==Constants.WINDOW_TAB) {
										x=600-x;
									}
									
									pin.setBounds(Math.round(x-pinWidth), Math.round(y), Math.round(x),Math.round(y+pinHeight));
								} else {
									pin.setBounds(Math.round(x), Math.round(y), Math.round(x+pinWidth),Math.round(y+pinHeight));
								}				
							}
						}
					}
							
					
					// Drawn with whatever bounds were last set on the Drawable.
					pin.draw(canvas);
				}
			}
			
		} catch (ArrayIndexOutOfBoundsException aiobe) {
			aiobe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Draws the hollow pin
	 * @param ctx 
	 * @param canvas to draw
	 * @param startX start x position
	 * @param startY start y position
	 */
	public void drawHollowPin( Context ctx, Canvas canvas, int startX, int startY, int capo) {
		// The position comes from startX plus 10 and a fixed y of 15; startY and capo do not
		// affect it.
		int numerXpos = startX+10;
		int numerYpos = 15;

		Drawable hollowPinDrawable=ctx.getResources().getDrawable(R.drawable.red_h);
		// Sized by the Drawable's minimum width and height rather than its intrinsic size.
		hollowPinDrawable.setBounds(numerXpos, numerYpos, numerXpos+hollowPinDrawable.getMinimumWidth(), numerYpos+hollowPinDrawable.getMinimumHeight());
	
		hollowPinDrawable.draw(canvas);
	}
	
	/**
	 * Draws the capo on the top of the guitar
	 * @param ctx
	 * @param canvas
	 * @param startX
	 * @param startY
	 */
	public void drawCapo(Context ctx, Canvas canvas, int startX, int startY, int capo, boolean isLeftHanded, boolean renderPin, int fretboardStyle, int screenResolution) {
		// When renderPin is true, the method draws nothing.
		if (!renderPin) {
			// After the decrement, the tables are read at capo+1, which is the original capo
			// value; for example, capo 3 becomes 2 and then reads index 3.
			capo=capo-1;	// capo fret starts on the first fret
			int numerXpos = startX;
			int numerYpos = startY;
			
			Drawable capoDrawable=null;
			
			int orientation = ctx.getResources().getConfiguration().orientation;
			if (screenResolution==Constants.WINDOW_TAB_10 || isKindleFire) {
				// Style 3 selects the silver capo; every other style gets the black one.
				if (fretboardStyle == 3) {
					capoDrawable=ctx.getResources().getDrawable(R.drawable.tab_fretboard_capo_silver);
				} else {
					capoDrawable=ctx.getResources().getDrawable(R.drawable.tab_fretboard_capo_black);
				}
				Drawable fb = null;
				int newWidth, newHeight=0;
				int x=0;
				int y=0;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					fb=ctx.getResources().getDrawable(R.drawable.tab_fretboard_1_landscape);
					newHeight=fb.getIntrinsicHeight();
					// Scales the capo to the fretboard image's height while keeping its aspect
					// ratio; for example, a fretboard 400 tall and a 50x200 capo give newWidth
					// 100, with integer division truncating.
					newWidth = (newHeight*capoDrawable.getIntrinsicWidth())/capoDrawable.getIntrinsicHeight();
					if (isLeftHanded) {
						// For left-handed play, the capo's right edge sits at 1280 minus the fret
						// offset, so startX is not used on this side.
						x=1280-Constants.FRET_X_LAND_TAB_10[capo+1]-newWidth;
					} else {
						x=numerXpos+Constants.FRET_X_LAND_TAB_10[capo+1];
					}
					y=numerYpos;
					
				} else {
					fb=ctx.getResources().getDrawable(R.drawable.tab_fretboard_1_portrait);
					newHeight=fb.getIntrinsicHeight();
					newWidth = (newHeight*capoDrawable.getIntrinsicWidth())/capoDrawable.getIntrinsicHeight();
					if (isLeftHanded) {
						x=800-Constants.FRET_X_PORT_TAB_10[capo+1]-newWidth;
					} else {	
						x=numerXpos+Constants.FRET_X_PORT_TAB_10 [capo+1];
					}
					y=numerYpos;
				}
				// Only this branch sizes the capo to the scaled newWidth and newHeight.
				capoDrawable.setBounds(x, y, x+newWidth, y+newHeight);
			} else if(screenResolution==Constants.WINDOW_TAB) {
					if (fretboardStyle == 3) {
						capoDrawable=ctx.getResources().getDrawable(R.drawable.fretboard_capo_silver);
					} else {
						capoDrawable=ctx.getResources().getDrawable(R.drawable.fretboard_capo_black);
					}
					Drawable fb = null;
					int newWidth=0;
					int newHeight=0;
					int x=0;
					int y=0;
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						fb=ctx.getResources().getDrawable(R.drawable.fretboard_1_landscape);
						newHeight=fb.getIntrinsicHeight();
						newWidth = (newHeight*capoDrawable.getIntrinsicWidth())/capoDrawable.getIntrinsicHeight();
						if (isLeftHanded) {
							x=1024-Constants.FRET_X_LAND_TAB7[capo+1]-newWidth;
						} else {
							x=numerXpos+Constants.FRET_X_LAND_TAB7[capo+1]-2;
						}
						y=numerYpos;
						// Bounds use the capo's intrinsic size, with the landscape height extended
						// by startY - 15; for example, startY 40 adds 25 pixels.
						capoDrawable.setBounds(Math.round(x), Math.round(y), Math.round(x+capoDrawable.getIntrinsicWidth()), Math.round(y+capoDrawable.getIntrinsicHeight()+numerYpos-15));
						
					} else {
						fb=ctx.getResources().getDrawable(R.drawable.fretboard_1_portrait);
						newHeight=fb.getIntrinsicHeight();
						newWidth = (newHeight*capoDrawable.getIntrinsicWidth())/capoDrawable.getIntrinsicHeight();
						if (isLeftHanded) {
							x=600-Constants.FRET_X_PORT_TAB7[capo+1]-newWidth;
						} else {
							x=numerXpos+Constants.FRET_X_PORT_TAB7[capo+1]-5;
						}
						y=numerYpos;
						capoDrawable.setBounds(Math.round(x), Math.round(y), Math.round(x+capoDrawable.getIntrinsicWidth()), Math.round(y+capoDrawable.getIntrinsicHeight()));
					}					
			} else {
				if (fretboardStyle == 3) {
					capoDrawable=ctx.getResources().getDrawable(R.drawable.fretboard_capo_silver);
				} else {
					capoDrawable=ctx.getResources().getDrawable(R.drawable.fretboard_capo_black);
				}
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					int x=0;
					int y=0;
					if (isLeftHanded) {
						// The small-screen branch mirrors only by switching to the "_2" tables; it
						// has no width subtraction, so startX still applies.
						x=numerXpos+Constants.FRET_X_LAND_2[capo+1]-2;
						y=numerYpos;
					} else {
						x=numerXpos+Constants.FRET_X_LAND[capo+1]-2;
						y=numerYpos;
					}
					capoDrawable.setBounds(Math.round(x), Math.round(y), Math.round(x+capoDrawable.getIntrinsicWidth()), Math.round(y+capoDrawable.getIntrinsicHeight()+numerYpos-15));
					
				} else {
					
					int x=0;
					int y=0;
					if (isLeftHanded) {
						x=numerXpos+Constants.FRET_X_PORT_2[capo+1]-5;
						y=numerYpos;
					} else {
						x=numerXpos+Constants.FRET_X_PORT[capo+1]-5;
						y=numerYpos;
					}
					capoDrawable.setBounds(Math.round(x), Math.round(y), Math.round(x+capoDrawable.getIntrinsicWidth()), Math.round(y+capoDrawable.getIntrinsicHeight()));
				}
				
			}
			capoDrawable.draw(canvas);
		}
	}

	
	/**
	 * Draws the end of tab bar at the end of the measure
	 * @param canvas
	 * @param startX
	 * @param measureWidth
	 * @param stringsHeight
	 * @param orientation
	 * @param screenResolution
	 */
	public void drawEndofTab( Canvas canvas, int startX, int measureWidth, int stringsHeight, int orientation, int screenResolution) {
		Paint paint = basicDrawables.getEndOfTabPaint();
		// The bar is 10 wide, starting 30 before the measure's end; after barOffset below it spans
		// the last 10 pixels, e.g. startX 0 and width 300 draw from 290 to 300.
		int left = startX+measureWidth-30;
		int right = left+10;
		int bottom=stringsHeight;
		// The bar starts at a base top of 50; the orientation branches then adjust it and the
		// bottom margin.
		int top=50;
		int marginBottom;
		
		// Measure offset y and string distance to calculate the position of the strings
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(isTabletMode){
				marginBottom=16;			
			} else {
				marginBottom=Constants.STRING_DISTANCE_PORT;
			}
			top=top+((isTabletMode)? 0 : Constants.MEASURE_Y_OFFSET);
			// For HVGA in portrait, the measure offset added just above is subtracted again, so
			// top stays 50; the margin also shrinks by the HVGA element difference.
			if (screenResolution==Constants.WINDOW_HVGA) {
				top-=(isTabletMode)? 0 : Constants.MEASURE_Y_OFFSET;
				marginBottom-=Constants.WINDOW_HGVA_ELEMENT_DIFF;
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {			
			if(isTabletMode){
				marginBottom=16;			
			} else {
				marginBottom=Constants.STRING_DISTANCE_LAND;
			}

			if (screenResolution==Constants.WINDOW_HVGA) {
				top-=Constants.WINDOW_HGVA_Y_OFFSET;
				marginBottom-=Constants.WINDOW_HGVA_ELEMENT_DIFF;				
			}
		} else {			
			if(isTabletMode){
				marginBottom=16;			
			} else {
				marginBottom=Constants.STRING_DISTANCE_PORT;
			}
			top=top+((isTabletMode)? 0 : Constants.MEASURE_Y_OFFSET);
			if (screenResolution==Constants.WINDOW_HVGA) {		
				top=top-((isTabletMode)? 0 : Constants.MEASURE_Y_OFFSET);
				marginBottom=marginBottom-Constants.WINDOW_HGVA_ELEMENT_DIFF;
			}
		}	
		
		// The tablet version uses a smaller string distance
		if (DeviceUtil.isDeviceForTabletVersion(screenResolution)) {
			// The cast truncates; for example, a margin of 16 becomes 12, and 15 would become 11.
			marginBottom=(int) (marginBottom*0.75);
		}
		
		int barOffset=20;
		// The bottom edge is stringsHeight minus the margin, so the bar ends one margin above the
		// given height.
		canvas.drawRect(left+barOffset, top, right+barOffset, bottom-marginBottom, paint);
		
	}
	
	

	/**
	 * Draws the chord pin. For the HVGA resolution the pin dimensions are reduced.
	 * @param ctx
	 * @param canvas
	 * @param startX
	 * @param startY
	 * @param capo
	 * @param screenResolution
	 */
	public void drawChordPin(Context ctx, Canvas canvas, int startX, int startY, int capo, int screenResolution) {
		int numerXpos = startX;
		// Drawn 15 pixels below startY; capo has no effect on the position.
		int numerYpos = startY+15;
		
		Drawable chordPinDrawable=ctx.getResources().getDrawable(R.drawable.render_chord_pin);

		int pinWidth = chordPinDrawable.getIntrinsicWidth();
		int pinHeight = chordPinDrawable.getIntrinsicHeight();
	
		if (screenResolution==Constants.WINDOW_HVGA) {			
			// Math.round before the cast rounds to the nearest pixel; for example, a 40x40 pin
			// becomes 36x36 on HVGA.
			pinWidth=(int) Math.round(pinWidth*0.90);
			pinHeight=(int) Math.round(pinHeight*0.90);
		} else if (screenResolution!=Constants.WINDOW_TAB_10 && screenResolution!=Constants.WINDOW_TAB && isKindleFire) {
		}
		
		// Anchored at the top-left corner, so a reduced size shrinks the pin toward its top-left.
		chordPinDrawable.setBounds(numerXpos, numerYpos, numerXpos+pinWidth, numerYpos+pinHeight);
		
		chordPinDrawable.draw(canvas);
	}
}
