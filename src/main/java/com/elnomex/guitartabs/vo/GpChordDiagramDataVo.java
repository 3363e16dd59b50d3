package com.elnomex.guitartabs.vo;

import java.util.ArrayList;

/**
 * Chord diagram data for one beat, tagged with its measure, track and track name. All list fields
 * start empty, and their setters store the caller's list itself, so later changes to that list
 * show up here.
 */
public class GpChordDiagramDataVo {
	
	private int chordId = 0;
	
	private int measure = 0;
	private int track = 0;
	
	private String trackName = "";
	
	/**
	 * name defaults to null while trackName defaults to "", so callers must null-check the chord
	 * name but not the track name.
	 */
	private String name = null;
	private int baseFretNumber = 0;
	/**
	 * numBarres is a separate count; nothing in this class derives it from, or checks it against,
	 * the barre lists.
	 */
	private int numBarres = 0;
	private int chordFingeringDisplayed = 0;
	private ArrayList<Integer> frets = new ArrayList<Integer>();
	private ArrayList<Integer> fretOfBarres = new ArrayList<Integer>();
	
	/**
	 * barreStarts, barreEnds and fretOfBarres are separate lists. This class does not keep their
	 * lengths equal, so readers should check each size before indexing.
	 */
	private ArrayList<Integer> barreStarts = new ArrayList<Integer>();
	private ArrayList<Integer> barreEnds = new ArrayList<Integer>();
	private ArrayList<Integer> fingering = new ArrayList<Integer>();

	/**
	 * @return the chordId
	 */
	public int getChordId() {
		return chordId;
	}

	/**
	 * @param chordId the chordId to set
	 */
	public void setChordId(int chordId) {
		this.chordId = chordId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the baseFretNumber
	 */
	public int getBaseFretNumber() {
		return baseFretNumber;
	}

	/**
	 * @param baseFretNumber the baseFretNumber to set
	 */
	public void setBaseFretNumber(int baseFretNumber) {
		this.baseFretNumber = baseFretNumber;
	}

	/**
	 * @return the frets
	 */
	public ArrayList<Integer> getFrets() {
		return frets;
	}

	/**
	 * @param frets the frets to set
	 */
	public void setFrets(ArrayList<Integer> frets) {
		this.frets = frets;
	}

	/**
	 * @return the measure
	 */
	public int getMeasure() {
		return measure;
	}

	/**
	 * @param measure the measure to set
	 */
	public void setMeasure(int measure) {
		this.measure = measure;
	}

	/**
	 * @return the track
	 */
	public int getTrack() {
		return track;
	}

	/**
	 * @param track the track to set
	 */
	public void setTrack(int track) {
		this.track = track;
	}

	/**
	 * @return the trackName
	 */
	public String getTrackName() {
		return trackName;
	}

	/**
	 * @param trackName the trackName to set
	 */
	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	/**
	 * @return the numBarres
	 */
	public int getNumBarres() {
		return numBarres;
	}

	/**
	 * @param numBarres the numBarres to set
	 */
	public void setNumBarres(int numBarres) {
		this.numBarres = numBarres;
	}

	/**
	 * @return the chordFingeringDisplayed
	 */
	public int getChordFingeringDisplayed() {
		return chordFingeringDisplayed;
	}

	/**
	 * @param chordFingeringDisplayed the chordFingeringDisplayed to set
	 */
	public void setChordFingeringDisplayed(int chordFingeringDisplayed) {
		this.chordFingeringDisplayed = chordFingeringDisplayed;
	}

	/**
	 * @return the fretOfBarres
	 */
	public ArrayList<Integer> getFretOfBarres() {
		return fretOfBarres;
	}

	/**
	 * @param fretOfBarres the fretOfBarres to set
	 */
	public void setFretOfBarres(ArrayList<Integer> fretOfBarres) {
		this.fretOfBarres = fretOfBarres;
	}

	/**
	 * @return the barreStarts
	 */
	public ArrayList<Integer> getBarreStarts() {
		return barreStarts;
	}

	/**
	 * @param barreStarts the barreStarts to set
	 */
	public void setBarreStarts(ArrayList<Integer> barreStarts) {
		this.barreStarts = barreStarts;
	}

	/**
	 * @return the barreEnds
	 */
	public ArrayList<Integer> getBarreEnds() {
		return barreEnds;
	}

	/**
	 * @param barreEnds the barreEnds to set
	 */
	public void setBarreEnds(ArrayList<Integer> barreEnds) {
		this.barreEnds = barreEnds;
	}

	/**
	 * @return the fingering
	 */
	public ArrayList<Integer> getFingering() {
		return fingering;
	}

	/**
	 * @param fingering the fingering to set
	 */
	public void setFingering(ArrayList<Integer> fingering) {
		this.fingering = fingering;
	}


}
