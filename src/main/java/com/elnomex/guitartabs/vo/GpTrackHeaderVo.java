package com.elnomex.guitartabs.vo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Settings for one track, plus its tuning, effects, chord diagrams and its own list of MIDI
 * events.
 */
public class GpTrackHeaderVo {

	private int trackIndex = 0;
	private boolean isDrumTrack = false;
	private boolean isTwelveStringedGuitarTrack = false;
	private boolean isBanjoTrack = false;
	private int capo = 0;
	private int channel = 0;
	private int channelEffects = 0;
	private int numberOfFrets = 0;
	private int numberOfStrings = 0;
	private int port = 0;
	private String trackName = null;
	private String instrumentName = null;
	private String stringTuningString = null;
	private int trackType = 0;
	private boolean showTrack = true;

	/**
	 * These lists start empty rather than null, so callers can add without a check. The setters
	 * can still replace them with null.
	 */
	private GpMidiChannelVo midiChannel = new GpMidiChannelVo();
	private ArrayList<Integer> stringTuning = new ArrayList<Integer>();
	private ArrayList<Integer> effectsList = new ArrayList<Integer>();
	private ArrayList<GpChordDiagramDataVo> chordsList = new ArrayList<GpChordDiagramDataVo>();
	/**
	 * GpSongVo.addBeatStartTimesForMtps gives a value of 2 its own handling.
	 */
	private int numberOfStaves = 0;
	/**
	 * createClef treats 11 as "not yet chosen" and replaces it the first time it runs.
	 */
	private int clef = 11;
	private int clefStaffTwo = 0;

	private ArrayList<MidiEventVo> midiEvents = new ArrayList<MidiEventVo>();

	public GpTrackHeaderVo() {
		super();
		this.trackIndex = 0;
		this.isDrumTrack = false;
		this.isTwelveStringedGuitarTrack = false;
		this.isBanjoTrack = false;
		this.capo = 0;
		this.channel = 0;
		this.channelEffects = 0;
		this.numberOfFrets = 0;
		this.numberOfStrings = 0;
		this.port = 0;
		this.trackName = null;
		this.instrumentName = null;
		this.stringTuningString = null;
		this.trackType = 0;
		this.showTrack = true;

		this.midiChannel = new GpMidiChannelVo();
		this.stringTuning = new ArrayList<Integer>();
		this.effectsList = new ArrayList<Integer>();
		this.chordsList = new ArrayList<GpChordDiagramDataVo>();
		this.numberOfStaves = 0;
		this.clef = 11;
		this.clefStaffTwo = 0;

		this.midiEvents = new ArrayList<MidiEventVo>();
	}

	/**
	 * @return the trackIndex
	 */
	public int getTrackIndex() {
		return trackIndex;
	}

	/**
	 * @param trackIndex
	 *            the trackIndex to set
	 */
	public void setTrackIndex(int trackIndex) {
		this.trackIndex = trackIndex;
	}

	/**
	 * @return the isDrumTrack
	 */
	public boolean isDrumTrack() {
		return isDrumTrack;
	}

	/**
	 * @param isDrumTrack
	 *            the isDrumTrack to set
	 */
	public void setDrumTrack(boolean isDrumTrack) {
		this.isDrumTrack = isDrumTrack;
	}

	/**
	 * @return the isTwelveStringedGuitarTrack
	 */
	public boolean isTwelveStringedGuitarTrack() {
		return isTwelveStringedGuitarTrack;
	}

	/**
	 * @param isTwelveStringedGuitarTrack
	 *            the isTwelveStringedGuitarTrack to set
	 */
	public void setTwelveStringedGuitarTrack(boolean isTwelveStringedGuitarTrack) {
		this.isTwelveStringedGuitarTrack = isTwelveStringedGuitarTrack;
	}

	/**
	 * @return the isBanjoTrack
	 */
	public boolean isBanjoTrack() {
		return isBanjoTrack;
	}

	/**
	 * @param isBanjoTrack
	 *            the isBanjoTrack to set
	 */
	public void setBanjoTrack(boolean isBanjoTrack) {
		this.isBanjoTrack = isBanjoTrack;
	}

	/**
	 * @return the capo
	 */
	public int getCapo() {
		return capo;
	}

	/**
	 * @param capo
	 *            the capo to set
	 */
	public void setCapo(int capo) {
		this.capo = capo;
	}

	/**
	 * @return the channel
	 */
	public int getChannel() {
		return channel;
	}

	/**
	 * @param channel
	 *            the channel to set
	 */
	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * @return the channelEffects
	 */
	public int getChannelEffects() {
		return channelEffects;
	}

	/**
	 * @param channelEffects
	 *            the channelEffects to set
	 */
	public void setChannelEffects(int channelEffects) {
		this.channelEffects = channelEffects;
	}

	/**
	 * @return the numberOfFrets
	 */
	public int getNumberOfFrets() {
		return numberOfFrets;
	}

	/**
	 * @param numberOfFrets
	 *            the numberOfFrets to set
	 */
	public void setNumberOfFrets(int numberOfFrets) {
		this.numberOfFrets = numberOfFrets;
	}

	/**
	 * @return the numberOfStrings
	 */
	public int getNumberOfStrings() {
		return numberOfStrings;
	}

	/**
	 * @param numberOfStrings
	 *            the numberOfStrings to set
	 */
	public void setNumberOfStrings(int numberOfStrings) {
		this.numberOfStrings = numberOfStrings;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port
	 *            the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return the trackName
	 */
	public String getTrackName() {
		return trackName;
	}

	/**
	 * @param trackName
	 *            the trackName to set
	 */
	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	/**
	 * @return the instrumentName
	 */
	public String getInstrumentName() {
		return instrumentName;
	}

	/**
	 * @param instrumentName
	 *            the instrumentName to set
	 */
	public void setInstrumentName(String instrumentName) {
		this.instrumentName = instrumentName;
	}

	/**
	 * @return the stringTuningString
	 */
	public String getStringTuningString() {
		return stringTuningString;
	}

	/**
	 * @param stringTuningString
	 *            the stringTuningString to set
	 */
	public void setStringTuningString(String stringTuningString) {
		this.stringTuningString = stringTuningString;
	}

	/**
	 * @return the stringTuning
	 */
	public ArrayList<Integer> getStringTuning() {
		return stringTuning;
	}

	/**
	 * @param stringTuning
	 *            the stringTuning to set
	 */
	public void setStringTuning(ArrayList<Integer> stringTuning) {
		this.stringTuning = stringTuning;
	}

	/**
	 * @return the midiChannel
	 */
	public GpMidiChannelVo getMidiChannel() {
		return midiChannel;
	}

	/**
	 * @param midiChannel
	 *            the midiChannel to set
	 */
	public void setMidiChannel(GpMidiChannelVo midiChannel) {
		this.midiChannel = midiChannel;
	}

	/**
	 * @return the trackType
	 */
	public int getTrackType() {
		return trackType;
	}

	/**
	 * @param trackType
	 *            the trackType to set
	 */
	public void setTrackType(int trackType) {
		this.trackType = trackType;
	}

	/**
	 * @return the showTrack
	 */
	public boolean isShowTrack() {
		return showTrack;
	}

	/**
	 * @param showTrack
	 *            the showTrack to set
	 */
	public void setShowTrack(boolean showTrack) {
		this.showTrack = showTrack;
	}

	/**
	 * @return the effectsList
	 */
	public ArrayList<Integer> getEffectsList() {
		return effectsList;
	}

	/**
	 * @param effectsList
	 *            the effectsList to set
	 */
	public void setEffectsList(ArrayList<Integer> effectsList) {
		this.effectsList = effectsList;
	}

	/**
	 * @return the chordsList
	 */
	public ArrayList<GpChordDiagramDataVo> getChordsList() {
		return chordsList;
	}

	/**
	 * @param chordsList
	 *            the chordsList to set
	 */
	public void setChordsList(ArrayList<GpChordDiagramDataVo> chordsList) {
		this.chordsList = chordsList;
	}

	/**
	 * @return the numberOfStaves
	 */
	public int getNumberOfStaves() {
		return numberOfStaves;
	}

	/**
	 * @param numberOfStaves
	 *            the numberOfStaves to set
	 */
	public void setNumberOfStaves(int numberOfStaves) {
		this.numberOfStaves = numberOfStaves;
	}

	/**
	 * @return the clef
	 */
	public int getClef() {
		return clef;
	}

	/**
	 * @param clef
	 *            the clef to set
	 */
	public void setClef(int clef) {
		this.clef = clef;
	}

	/**
	 * @return the clefStaffTwo
	 */
	public int getClefStaffTwo() {
		return clefStaffTwo;
	}

	/**
	 * @param clefStaffTwo
	 *            the clefStaffTwo to set
	 */
	public void setClefStaffTwo(int clefStaffTwo) {
		this.clefStaffTwo = clefStaffTwo;
	}

	/**
	 * Acts only while clef is still 11, so repeated calls and values set through setClef are left
	 * alone. A non-drum track gets 0. A drum track gets 1 if any tuning value lies in 1..34,
	 * otherwise 2. For example, tuning [40, 28] gives 1, while [40, 45] or an empty tuning gives
	 * 2.
	 */
	public void createClef() {
		if (this.clef == 11) {
			this.clef = 0;

			if (this.isDrumTrack) {
				this.clef = 2;
				Iterator<Integer> tuningIterator = this.stringTuning.iterator();
				// Stops at the first tuning value in range, and a match on any string decides the
				// result.
				do {
					if (!tuningIterator.hasNext()) {
						break;
					}

					int stringValue = tuningIterator.next().intValue();
					if (stringValue <= 34 && stringValue > 0) {
						this.clef = 1;
						break;
					}
				} while (true);
			}
		}
	}

	public ArrayList<MidiEventVo> getMidiEvents() {
		return midiEvents;
	}

	public void setMidiEvents(ArrayList<MidiEventVo> midiEvents) {
		this.midiEvents = midiEvents;
	}

	/**
	 * Recreates the list if it was set to null. The result is whatever ArrayList.add returns,
	 * which for an ArrayList is true.
	 */
	public boolean addMidiEvent(MidiEventVo event) {
		boolean ret = false;
		if (midiEvents == null) {
			midiEvents = new ArrayList<MidiEventVo>();
		}

		ret = midiEvents.add(event);

		return ret;
	}

	/**
	 * Returns -1 for a null list, so callers can tell it apart from an empty list, which returns
	 * 0.
	 */
	public int totalMidiEvents() {
		int ret = -1;
		if (midiEvents != null) {
			ret = midiEvents.size();
		}

		return ret;

	}

}
