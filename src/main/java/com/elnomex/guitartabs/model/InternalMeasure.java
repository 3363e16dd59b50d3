/*
 * Mutable layout record for one measure. It keeps the width it was built with beside a width that
 * setWidth may later replace, plus a beat multiplier that starts at 1, its row block and column
 * index, and three flags for where it sits in its row.
 */
package com.elnomex.guitartabs.model;

public class InternalMeasure {
	    
		public int xIndex;
		public int yBlock;
		
		public int measureNumber;
		/**
		 * rawWidth keeps the constructor's width unchanged, so toString can show it beside the
		 * final width.
		 */
		public int rawWidth; 
		public int width;
		public int totalMeasureOffsets;
		public int totalMeasureBeatsWidth;
		public float beatMultiplier = 1;
		
		public boolean isLastOnBlock = false;
		public boolean isFirstOnBlock = false;
		/**
		 * The defaults describe a measure in the middle of its block. Each setter changes one flag
		 * on its own, so nothing here keeps the three flags mutually exclusive.
		 */
		public boolean isMiddleOnBlock = true;
		
		public InternalMeasure(int measureNumber, int width, int totalMeasureBeatsWidth, int totalMeasureOffsets) {
			this.measureNumber = measureNumber;
			rawWidth = width;
			this.width = rawWidth; // will be updated by resizing
			this.totalMeasureBeatsWidth = totalMeasureBeatsWidth;
			this.totalMeasureOffsets = totalMeasureOffsets;
		}

		public void setyBlock(int yBlock) {
			this.yBlock = yBlock;
		}

		public void setxIndex(int xIndex) {
			this.xIndex = xIndex;
		}

		public void setBeatMultiplier(float beatMultiplier) {
			this.beatMultiplier = beatMultiplier;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public void setLastOnBlock(boolean isLastOnBlock) {
			this.isLastOnBlock = isLastOnBlock;
		}
		
		public void setFirstOnBlock(boolean isFirstOnBlock) {
			this.isFirstOnBlock = isFirstOnBlock;
		}
		
		public void setMiddleOnBlock(boolean isMiddleOnBlock) {
			this.isMiddleOnBlock = isMiddleOnBlock;
		}

		public String toString() {
			return "Measure #" + measureNumber + " origWidth: " + rawWidth + " multiplier: " + beatMultiplier + " finalWidth: " + width + " @["+yBlock+", "+xIndex+"]";
		}

		
}
