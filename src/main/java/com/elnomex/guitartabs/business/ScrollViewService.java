/*
 * Converts horizontal pixel positions in a scrolling tab view into measure and beat indices, and
 * back. It keeps the start x of every measure plus a fixed 40-pixel beat-gauge allowance. The
 * extra width for the tab label, time signature and repeat sign comes from getAdjustmentOffset and
 * shifts each conversion. Lookups scan the offsets linearly, assuming ascending order, and return
 * the last entry not beyond the position.
 */
package com.elnomex.guitartabs.business;

import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GpMeasureHeaderVo;

import java.util.ArrayList;

public class ScrollViewService {
	/**
	 * The start x of each measure by index, stored as given rather than copied; it must be
	 * non-empty for the lookups.
	 */
	private ArrayList<Integer> measureXOffsets = null;
	private int scrollViewOffset = 0;
	private int ADJUSTMENT_FOR_BEAT_GAUGE = 40;
	
	public ScrollViewService(ArrayList<Integer> measureXOffsets) {
		this.measureXOffsets = measureXOffsets;
	}
	
	public int getMeasureIndexForXOffsetAt(int xOffset, int oldX, GpMeasureHeaderVo currentMeasureHeader, GpMeasureHeaderVo nextMeasureHeader) {
		int measureIndex = 0;
		
		if (xOffset > oldX && nextMeasureHeader != null) { // scrolling right, use the next measure header for adjustment calculation
			xOffset -= getAdjustmentOffset(nextMeasureHeader);
		} else {
			if (currentMeasureHeader != null) {
				xOffset -= getAdjustmentOffset(currentMeasureHeader);
			}
		}
		xOffset += ADJUSTMENT_FOR_BEAT_GAUGE + 5;

		
		// Finds the first start beyond xOffset and steps back one. With starts [0, 200, 400] and
		// xOffset 250, the loop stops at index 2 and returns 1. Past 400 it breaks at 3 and
		// returns 2, and below 0 it returns 0.
		while (measureXOffsets.get(measureIndex) <= xOffset) {
			measureIndex++;
			if (measureIndex >= measureXOffsets.size()) {
				break;
			}
		}
		
		return measureIndex <= 0 ? 0 : measureIndex - 1;
	}
	
	public int getStartMeasureOffsetForCurrentOffset(int xOffset, GpMeasureHeaderVo measureHeader) {
		// With no next header, the lookup always uses this header's adjustment.
		int measureIndex = getMeasureIndexForXOffsetAt(xOffset, 0, measureHeader, null);
		
		int ret = getStartMeasureOffsetForMeasureIndex(measureIndex, measureHeader);
		
		return ret;
	}
	
	public int getStartMeasureOffsetForMeasureIndex(int measureIndex, GpMeasureHeaderVo measureHeader) {
		int offset = measureXOffsets.get(measureIndex);
		int adjustmentOffset = getAdjustmentOffset(measureHeader);
		// The net result is offset + adjustment - 40; for example, start 200 with adjustment 30
		// gives 190.
		adjustmentOffset = (adjustmentOffset - ADJUSTMENT_FOR_BEAT_GAUGE) * -1;
		
		return offset - adjustmentOffset;
	}
	
	public int getXOffsetForMeasure(int measure) {
		int ret = 0;
		
		for (int i=0; i<measureXOffsets.size(); i++) {
			// measure is 1-based; a value outside 1..size returns 0.
			if (i == measure - 1) {
				ret = measureXOffsets.get(i);
				break;
			}
		}
		
		return ret;
	}
	
	public int getBeatIndexForXOffset(ArrayList<Float> beatWidths, int xOffset, int oldXOffset, int measureIndex, GpMeasureHeaderVo measureHeader) {
		// Stays -1 when no beat widths are given.
		int ret = -1;
		
		if (beatWidths != null && !beatWidths.isEmpty()) {
			int beatIndex = 0;
			ArrayList<Integer> beatOffsets = new ArrayList<Integer>();
			int offset = 0;
			if (measureIndex == 0) {
				offset = Constants.MEASURE_HEADER_SPACE;
			}
			
			// Builds each beat's start relative to the measure; the int += float assignment
			// truncates at every step.
			for (float width : beatWidths) {
				beatOffsets.add(offset);
				
				offset += Constants.WHOLE_BEAT_SIZE * width;
			}
			
			// For later measures, xOffset becomes relative to the measure start; the first measure
			// keeps its absolute x, and its beats start after MEASURE_HEADER_SPACE instead.
			if (measureIndex > 0) {
				xOffset -= measureXOffsets.get(measureIndex);
			}
	
			xOffset += 5;
			
			int adjustmentOffset = getAdjustmentOffset(measureHeader);
			
			adjustmentOffset = (adjustmentOffset - ADJUSTMENT_FOR_BEAT_GAUGE) * -1;
			
			xOffset += adjustmentOffset;

			while (beatOffsets.get(beatIndex) <= xOffset) {
				beatIndex++;
				if (beatIndex >= beatOffsets.size()) {
					break;
				}
			}
			ret = beatIndex <= 0 ? 0 : beatIndex - 1;
		}
		
		return ret;
	}
	
	public int getXOffsetForBeat(GpMeasureHeaderVo measureHeader, ArrayList<Float> beatWidths, int beatIndex, int measureIndex) {
		int xOffset = 0;
		
		xOffset = getStartBeatOffset(measureHeader);
		// beatIndex must not exceed the number of widths.
		for (int i=0; i<beatIndex; i++) {
			xOffset += beatWidths.get(i) * Constants.WHOLE_BEAT_SIZE;
		}
		
		return xOffset;
	}
	
	public int getStartBeatOffset(GpMeasureHeaderVo measureHeader) {
		int startOffset = 0;
		
		startOffset = Constants.MEASURE_BEAT_START_X_COORD;
		
		// adjustment for time signature, repeat markers and measure header space, if this is the first measure
		startOffset += getAdjustmentOffset(measureHeader);

		return startOffset;
	}
	
	public int getAdjustmentOffset(GpMeasureHeaderVo measureHeader) {
		int adjustmentOffset = 0;
		
		// measureHeader must not be null here.
		if (measureHeader.getDisplayNumber() == 1) {
			adjustmentOffset += Constants.MEASURE_TAB_LABEL_WIDTH;
		}
		if (measureHeader.getNumerator() != 0 && measureHeader.getDenominator() != 0) {
			adjustmentOffset += Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
		}
		if (measureHeader.isRepeatStart()) {
			adjustmentOffset += Constants.MEASURE_REPEAT_X_OFFSET;
		}
		
		return adjustmentOffset;
	}
	
	public int getMeasureXOffsetforMeasure(int measureIndex) {
		return measureXOffsets.get(measureIndex);
	}
}
