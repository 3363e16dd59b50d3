/*
 * Draws a rectangle outline over a linear layout, sized by the width and height given by setters,
 * using the shared renderer's strings paint.
 */
package com.elnomex.guitartabs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.elnomex.guitartabs.renderer.BasicRenderer;

public class PreviewLayout extends LinearLayout
{

	/**
	 * Outline size; both stay 0 until set, so the outline collapses to the origin.
	 */
	private int width;
	private int height;
	
	public PreviewLayout(Context context)
	{
		super(context);
		// A layout skips its own onDraw unless told otherwise, and the outline is drawn there.
		setWillNotDraw(false);
	}

	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public void setHeight(int height)
	{
		this.height = height;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint paint = BasicRenderer.getInstance().getBasicDrawables().getStringsPaint();
		// Top, bottom, left and right edges of (0,0)-(width,height).
		canvas.drawLine(0, 0, width, 0, paint);
		canvas.drawLine(0, height, width, height, paint);
		canvas.drawLine(0, 0, 0, height, paint);
		canvas.drawLine(width, 0, width, height, paint);
	}
}
