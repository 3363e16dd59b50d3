package com.elnomex.guitartabs.vo;

import java.util.ArrayList;

/**
 * Class holds information for categories list for chord diagrams and chord 
 * previews.
 */
public class ChordsCategoryListVo {
	
	String category;
	/**
	 * Stays null until initializeList or setList runs; addChord and removeChord need it set.
	 */
	private ArrayList<GpChordDiagramDataVo> list;
	
	/**
	 * Return list of chords for given category
	 * @return
	 */
	public ArrayList<GpChordDiagramDataVo> getList() {
		return list;
	}

	/**
	 * Set list of chords for given category
	 * @param list
	 */
	public void setList(ArrayList<GpChordDiagramDataVo> list) {
		this.list = list;
	}

	/**
	 * Return category
	 * @return
	 */
	public String getCategory() {
		return category;
	}
	
	/**
	 * Set category
	 * @param category
	 */
	public void setCategory(String category) {
		this.category = category;
	}
	
	/**
	 * Initialize chords list
	 */
	public void initializeList() {
		// Replaces any existing list, dropping its chords.
		list = new ArrayList<GpChordDiagramDataVo>();
	}
	
	/**
	 * Add chord to list
	 * @param chord
	 */
	public void addChord(GpChordDiagramDataVo chord) {
		list.add(chord);
	}
	
	/**
	 * Remove chord from list
	 * @param chord
	 */
	public void removeChord(GpChordDiagramDataVo chord) {
		// Removes only the first entry equal to the given chord.
		list.remove(chord);
	}
	
}
