/*
 * Stores layout data for one block of measures. The constructor supplies parallel lists of x
 * offsets and measure indices and the block's total width. Setters fill in the rest afterward:
 * block height, the highest and lowest note positions, a block difference value, and flags for
 * remarks, lyrics, alternate endings and tuplets.
 */
package com.elnomex.guitartabs.model;

import java.util.ArrayList;

public class YBlockData {

	private int totalBlockHeight;
	
	/**
	 * These empty lists are replaced by the constructor's arguments, so the getters return the
	 * caller's own list objects and changes made on either side are shared.
	 */
	private ArrayList<Integer> xOffsets = new ArrayList<Integer>();
	private ArrayList<Integer> measureIndices = new ArrayList<Integer>();
	private int totalBlockWidth;
	/**
	 * Each flag defaults to false and changes only through its setter.
	 */
	private boolean hasRemarks;
	private boolean hasLyrics;
	private boolean hasAlternateEndings;
	private boolean hasNTuplet;
	
	
	/**
	 * The given list references are kept as they are; a null list makes toString throw a
	 * NullPointerException.
	 */
	public YBlockData( ArrayList<Integer> xOffsets, ArrayList<Integer> measureIndices, int totalBlockWidth) {
		this.xOffsets = xOffsets;
		this.measureIndices = measureIndices;
		this.totalBlockWidth = totalBlockWidth;
	}
	

	public ArrayList<Integer> getxOffsets() {
		return xOffsets;
	}
	
	public ArrayList<Integer> getMeasureIndices() {
		return measureIndices;
	}
	
	public int getTotalBlockWidth() {
		return totalBlockWidth;
	}
	
	public String toString() {
		// Prints only the two lists, for example "[0, 120] -- [3, 4]", and no widths, heights or
		// flags.
		return this.xOffsets.toString() + " -- "+ this.measureIndices.toString();
	}


	/**
	 * Both positions default to 0 until their setters run.
	 */
	private float highestNotePos;
	private float lowestNotePos;


	public float getHighestNotePos() {
		return highestNotePos;
	}


	public void setHighestNotePos(float highestNotePos) {
		this.highestNotePos = highestNotePos;
	}


	public float getLowestNotePos() {
		return lowestNotePos;
	}


	public void setLowestNotePos(float lowestNotePos) {
		this.lowestNotePos = lowestNotePos;
	}


	private int yBlockDiff;


	public int getyBlockDiff() {
		return yBlockDiff;
	}


	public void setyBlockDiff(int yBlockDiff) {
		this.yBlockDiff = yBlockDiff;
	}


	/**
	 * @return the hasRemarks
	 */
	public boolean isHasRemarks() {
		return hasRemarks;
	}


	/**
	 * @param hasRemarks the hasRemarks to set
	 */
	public void setHasRemarks(boolean hasRemarks) {
		this.hasRemarks = hasRemarks;
	}


	/**
	 * @return the hasLyrics
	 */
	public boolean isHasLyrics() {
		return hasLyrics;
	}


	/**
	 * @param hasLyrics the hasLyrics to set
	 */
	public void setHasLyrics(boolean hasLyrics) {
		this.hasLyrics = hasLyrics;
	}


	/**
	 * @return the hasAlternateEndings
	 */
	public boolean isHasAlternateEndings() {
		return hasAlternateEndings;
	}


	/**
	 * @param hasAlternateEndings the hasAlternateEndings to set
	 */
	public void setHasAlternateEndings(boolean hasAlternateEndings) {
		this.hasAlternateEndings = hasAlternateEndings;
	}


	/**
	 * @return the totalBlockHeight
	 */
	public int getTotalBlockHeight() {
		return totalBlockHeight;
	}


	/**
	 * @param totalBlockHeight the totalBlockHeight to set
	 */
	public void setTotalBlockHeight(int totalBlockHeight) {
		this.totalBlockHeight = totalBlockHeight;
	}


	/**
	 * @return the hasNTuplet
	 */
	public boolean isHasNTuplet() {
		return hasNTuplet;
	}


	/**
	 * @param hasNTuplet the hasNTuplet to set
	 */
	public void setHasNTuplet(boolean hasNTuplet) {
		this.hasNTuplet = hasNTuplet;
	}

}
