package com.elnomex.guitartabs.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.elnomex.guitartabs.util.Tools;

import java.util.ArrayList;

/**
 * Simple drawing class that represent measures that should be played
 *
 */
public class NonEmptyMeasuresView extends View {
	private final ArrayList<Integer> nonEmptyMeasures;
	private final int allowancePixels;
	private final float widthPerMeasure;
	private final float lastX;
	private final static int ALLOWANCE = 2;
	private final static int Y_OFFSET = 0;
	
	public NonEmptyMeasuresView(Context context, int width, ArrayList<Integer> nonEmptyMeasures, int measures) {
		super(context);
		this.nonEmptyMeasures = nonEmptyMeasures;
		allowancePixels = Tools.dipToPixels(context.getResources(), ALLOWANCE);
		// The width left after trimming the allowance from both sides is split evenly. For
		// example, 300px wide with a 4px allowance and 10 measures gives (300 - 8) / 10 = 29.2px
		// per measure.
		widthPerMeasure = (float)(width - (allowancePixels * 2)) / (float)measures;
		lastX = (float) allowancePixels + (measures * widthPerMeasure);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint tableBackgroundPaint = BasicRenderer.getInstance().getBasicDrawables().getMeasuresIndicatorPaint();
		for (Integer measureNumber : nonEmptyMeasures) {
			float startX = (float) allowancePixels + ((measureNumber) * widthPerMeasure);
			
			// Each mark spans one measure width from its start and is cut off at lastX. The line
			// is drawn at y = 0, the top edge of the view.
			canvas.drawLine(startX, Y_OFFSET, Math.min(lastX, startX + widthPerMeasure), Y_OFFSET, tableBackgroundPaint);
		}
	}
	
}
