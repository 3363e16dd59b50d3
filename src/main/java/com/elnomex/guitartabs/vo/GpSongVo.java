/*
 * Holds a parsed song's headers, its grid of measure/track pairs, its linked beats and effect
 * spans, and two tick-keyed maps of MIDI and UI events. Events go into buckets by their Float key
 * in TreeMaps, so walking either map visits ticks in ascending order and keeps insertion order
 * within a tick. Timing is filled in two passes. addBeatStartTimesForMtps lays each track's
 * measures end to end from zero. Then updateBeatStartTimesForLinkedBeats copies those starts onto
 * the linked beats and the measure headers, so the pair grid, headers and linked beats must all be
 * set before either pass runs.
 */
package com.elnomex.guitartabs.vo;

import android.util.Log;

import com.elnomex.guitartabs.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

public class GpSongVo {
	private int activeTrack = 0;
	/**
	 * Tempo value passed to Utility.convertTickToTime when updateBeatStartTimesForLinkedBeats
	 * turns a beat's tick position into the value stored on its measure header.
	 */
	private int useTempo = 0;

	private int totalSongSize = 0;

	// base data
	private ArrayList<MeasureCoordinateVo> measureCoordinates = new ArrayList<MeasureCoordinateVo>();
	private GpHeaderVo gpHeader = new GpHeaderVo();
	private int measuresCount = 0;
	private ArrayList<GpMeasureHeaderVo> measureHeaders = new ArrayList<GpMeasureHeaderVo>();
	private int tracksCount = 0;
	private ArrayList<GpTrackHeaderVo> trackHeaders = new ArrayList<GpTrackHeaderVo>();
	/**
	 * Indexed first by measure, then by track, as the timing methods read it with
	 * get(measureIndex).get(trackIndex); this and the other fields with no initializer stay null
	 * until their setters run.
	 */
	private ArrayList<ArrayList<GpMeasureTrackPairVo>> measureTrackPairs;

	private LinkedList<GpMeasureTrackPairVo> linkedMeasures;
	private LinkedList<GpBeatVo> linkedBeats;
	private ArrayList<GpSpanningPointVo> effectPoints = new ArrayList<GpSpanningPointVo>();

	private ArrayList<Integer> measureWidths;

	// for display
	private float highestNotePos = 0.0f;
	private float lowestNotePos = 0.0f;

	/**
	 * The TreeMap keeps keys ascending, and keys match only on exact float equality, so 480.0f and
	 * 480.001f become two separate buckets.
	 */
	private TreeMap<Float, ArrayList<MidiEventVo>> midiEvents = new TreeMap<Float, ArrayList<MidiEventVo>>();

	private TreeMap<Float, ArrayList<TimedUIEventVo>> uiEvents = new TreeMap<Float, ArrayList<TimedUIEventVo>>();

	/**
	 * Repeats the field initializers; measureTrackPairs, linkedMeasures, linkedBeats and
	 * measureWidths are left null here.
	 */
	public GpSongVo() {
		super();
		this.activeTrack = 0;
		this.totalSongSize = 0;

		this.measureCoordinates = new ArrayList<MeasureCoordinateVo>();
		this.gpHeader = new GpHeaderVo();
		this.measuresCount = 0;
		this.measureHeaders = new ArrayList<GpMeasureHeaderVo>();
		this.tracksCount = 0;
		this.trackHeaders = new ArrayList<GpTrackHeaderVo>();
		this.effectPoints = new ArrayList<GpSpanningPointVo>();
		this.highestNotePos = (float) 0.0;
		this.lowestNotePos = (float) 0.0;

		this.midiEvents = new TreeMap<Float, ArrayList<MidiEventVo>>();
		this.uiEvents = new TreeMap<Float, ArrayList<TimedUIEventVo>>();
	}

	// SOME getters and setters
	public int getUseTempo() {
		return this.useTempo;
	}

	public void setUseTempo(int useTempo) {
		this.useTempo = useTempo;
	}

	public int getActiveTrack() {
		return activeTrack;
	}

	public void setActiveTrack(int activeTrack) {
		this.activeTrack = activeTrack;
	}

	public GpHeaderVo getGpHeader() {
		return gpHeader;
	}

	public void setGpHeader(GpHeaderVo gpHeaderVO) {
		this.gpHeader = gpHeaderVO;
	}

	public int getMeasuresCount() {
		return measuresCount;
	}

	public void setMeasuresCount(int measuresCount) {
		this.measuresCount = measuresCount;
	}

	public ArrayList<GpMeasureHeaderVo> getMeasureHeaders() {
		return measureHeaders;
	}

	public void setMeasureHeaders(ArrayList<GpMeasureHeaderVo> measureHeaders) {
		this.measureHeaders = measureHeaders;
	}

	public int getTracksCount() {
		return tracksCount;
	}

	public void setTracksCount(int tracksCount) {
		this.tracksCount = tracksCount;
	}

	public ArrayList<GpTrackHeaderVo> getTrackHeaders() {
		return trackHeaders;
	}

	public void setTrackHeaders(ArrayList<GpTrackHeaderVo> trackHeaders) {
		this.trackHeaders = trackHeaders;
	}

	public ArrayList<MeasureCoordinateVo> getMeasureCoordinates() {
		return measureCoordinates;
	}

	public void setMeasureCoordinates(
			ArrayList<MeasureCoordinateVo> measureCoordinates) {
		this.measureCoordinates = measureCoordinates;
	}

	public int getTotalSongSize() {
		return totalSongSize;
	}

	public void setTotalSongSize(int totalSongSize) {
		this.totalSongSize = totalSongSize;
	}

	public ArrayList<ArrayList<GpMeasureTrackPairVo>> getMeasureTrackPairs() {
		return measureTrackPairs;
	}

	public void setMeasureTrackPairs(
			ArrayList<ArrayList<GpMeasureTrackPairVo>> measureTrackPairs) {
		this.measureTrackPairs = measureTrackPairs;
	}

	public LinkedList<GpMeasureTrackPairVo> getLinkedMeasures() {
		return linkedMeasures;
	}

	public void setLinkedMeasures(
			LinkedList<GpMeasureTrackPairVo> linkedMeasures) {
		this.linkedMeasures = linkedMeasures;
	}

	public LinkedList<GpBeatVo> getLinkedBeats() {
		return linkedBeats;
	}

	public void setLinkedBeats(LinkedList<GpBeatVo> linkedBeats) {
		this.linkedBeats = linkedBeats;
	}

	/**
	 * This pair and getEffectPoints/setEffectPoints read and write the same effectPoints field.
	 */
	public ArrayList<GpSpanningPointVo> getEffectsPoints() {
		return effectPoints;
	}

	public void setEffectsPoints(ArrayList<GpSpanningPointVo> effectPoints) {
		this.effectPoints = effectPoints;
	}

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

	public ArrayList<GpSpanningPointVo> getEffectPoints() {
		return effectPoints;
	}

	public void setEffectPoints(ArrayList<GpSpanningPointVo> effectPoints) {
		this.effectPoints = effectPoints;
	}

	public ArrayList<Integer> getMeasureWidths() {
		return measureWidths;
	}

	public void setMeasureWidths(ArrayList<Integer> measureWidths) {
		this.measureWidths = measureWidths;
	}

	// GETTERS, SETTERS and for events on this for debugging
	public TreeMap<Float, ArrayList<MidiEventVo>> getMidiEvents() {
		return midiEvents;
	}

	/**
	 * Returns the live list stored under the exact key, or null when no event was added at that
	 * tick.
	 */
	public ArrayList<MidiEventVo> getMidiEventsForTick(Float tick) {
		ArrayList<MidiEventVo> ret = midiEvents
				.get(tick);
		if (ret != null && ret.size() < 0) {
			ret = null;
		}
		return ret;
	}

	public void setMidiEvents(TreeMap<Float, ArrayList<MidiEventVo>> midiEvents) {
		this.midiEvents = midiEvents;
	}

	/**
	 * Creates the bucket on the first use of a key and appends to it otherwise, so events sharing
	 * a tick keep the order they were added in.
	 */
	public void addMidiEvents(Float key, MidiEventVo value) {
		if (!midiEvents.containsKey(key)) {
			ArrayList<MidiEventVo> list = new ArrayList<MidiEventVo>();
			list.add(value);
			midiEvents.put(key, list);
		} else {
			ArrayList<MidiEventVo> list = midiEvents
					.get(key);
			list.add(value);
		}
	}

	/**
	 * Logs every event in ascending key order and then the count; a null map logs a total of 0.
	 */
	public void showMidiEvents() {
		int totalMidiEvents = 0;
		if (midiEvents != null) {
			Iterator<Map.Entry<Float, ArrayList<MidiEventVo>>> iter = midiEvents
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Float, ArrayList<MidiEventVo>> entry = iter.next();

				int t = entry.getValue().size();
				if (t > 0) {
					for (int i = 0; i < t; i++) {
						Log.i("MidiEventsParsed", "Key = "
								+ entry.getKey()
								+ ", Value = "
								+ entry.getValue().get(i).getMidiEventDetails());

						totalMidiEvents++;
					}
				}
			}
		}
		Log.i("MidiEventsParsed", "totalMidiEvents : " + totalMidiEvents);
	}

	/**
	 * Toggles rather than resets: a present map is cleared and the field set to null, while a null
	 * field gets a new empty map, so two calls in a row end with an empty, usable map.
	 */
	public void resetSongMidiEvents() {
		if (midiEvents != null) {
			if (!midiEvents.isEmpty()) {
				midiEvents.clear();
			}
			midiEvents = null;

		} else {
			midiEvents = new TreeMap<Float, ArrayList<MidiEventVo>>();
		}
	}

	public TreeMap<Float, ArrayList<TimedUIEventVo>> getUIEvents() {
		return uiEvents;
	}

	public ArrayList<TimedUIEventVo> getUIEventsForTick(Float tick) {
		ArrayList<TimedUIEventVo> ret = uiEvents
				.get(tick);
		if (ret != null && ret.size() < 0) {
			ret = null;
		}
		return ret;
	}

	/**
	 * Runs pseudoProcessEvent on each event stored at the tick, then returns how many there were,
	 * or 0 when the tick has no bucket.
	 */
	public int getUIEventsSizeForTick(Float tick) {
		ArrayList<TimedUIEventVo> temp = new ArrayList<TimedUIEventVo>();
		temp = getUIEventsForTick(tick);
		if (temp != null) {
			for (TimedUIEventVo ev : temp) {
				ev.pseudoProcessEvent();
			}
		}
		return (temp != null) ? temp.size() : 0;
	}

	public void setUIEvents(TreeMap<Float, ArrayList<TimedUIEventVo>> uiEvents) {
		this.uiEvents = uiEvents;
	}

	/**
	 * Same bucketing as addMidiEvents, applied to the UI event map.
	 */
	public void addUIEvents(Float key, TimedUIEventVo value) {
		if (!uiEvents.containsKey(key)) {
			ArrayList<TimedUIEventVo> list = new ArrayList<TimedUIEventVo>();
			list.add(value);
			uiEvents.put(key, list);
		} else {
			ArrayList<TimedUIEventVo> list = uiEvents
					.get(key);
			list.add(value);
		}
	}

	public void showUIEvents() {
		int totalUIEvents = 0;
		if (uiEvents != null) {
			Iterator<Map.Entry<Float, ArrayList<TimedUIEventVo>>> iter = uiEvents
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Float, ArrayList<TimedUIEventVo>> entry = iter.next();

				int t = entry.getValue().size();
				if (t > 0) {
					for (int i = 0; i < t; i++) {
						Log.i("EVENTONMAP", "Key = "
								+ entry.getKey()
								+ ", Value = "
								+ entry.getValue().get(i).getDescription());

						totalUIEvents++;
					}
				}
			}
		}

		Log.i("EVENTONMAP", "totalUIEvents : " + totalUIEvents);
	}

	/**
	 * Same toggle as resetSongMidiEvents: a non-null map becomes null, and null becomes an empty
	 * map.
	 */
	public void resetSongUIEvents() {
		if (uiEvents != null) {
			if (!uiEvents.isEmpty()) {
				uiEvents.clear();
			}
			uiEvents = null;

		} else {
			uiEvents = new TreeMap<Float, ArrayList<TimedUIEventVo>>();
		}
	}

	/**
	 * For each track the running time restarts at 0, and each measure starts where the previous
	 * one's beats ended. If the first two measures return totals of 3840 and 1920, they start at 0
	 * and 3840, and the third starts at 5760. Measure i of track t is the pair at get(i).get(t),
	 * so the grid must hold an entry for every measure and track header.
	 */
	public void addBeatStartTimesForMtps() {

		for (int tIdx = 0; tIdx < this.getTrackHeaders().size(); tIdx++) {

			float currentMeasureRunningTime = 0.0f;
			for (int mIdx = 0; mIdx < this.getMeasureHeaders().size(); mIdx++) {
				GpTrackHeaderVo track = this.getTrackHeaders().get(tIdx);
				int tripletFeel = this.getMeasureHeaders().get(mIdx)
						.getTripletFeel();
				GpMeasureTrackPairVo mtp1 = this.getMeasureTrackPairs()
						.get(mIdx).get(tIdx);
				mtp1.setMeasureStart(currentMeasureRunningTime);
				GpMeasureTrackPairVo mtp2 = null;

				if (track.getNumberOfStaves() == 2) {
					mtp2 = this.getMeasureTrackPairs().get(mIdx).get(tIdx);
					mtp2.setMeasureStart(currentMeasureRunningTime);
					mtp2.addStartTimeForMtpBeats(tripletFeel,
							this.getLinkedBeats());
				}

				// The returned total is what moves the running start forward for the next measure.
				float measureTotal = mtp1.addStartTimeForMtpBeats(tripletFeel,
						this.getLinkedBeats());

				currentMeasureRunningTime += measureTotal;

			}

		}
	}

	/**
	 * Must run after addBeatStartTimesForMtps, since it reads the measure starts that method
	 * stores.
	 */
	public void updateBeatStartTimesForLinkedBeats() {

		for (int i = 0; i < this.getLinkedBeats().size(); i++) {
			GpBeatVo aBeat = this.getLinkedBeats().get(i);

			// A linked beat's start time is taken from the matching beat inside its measure/track
			// pair, found through the beat's three stored indices.
			float startTime = this
					.getMeasureTrackPairs().get(aBeat.getMeasureIndex()).get(
					aBeat.getTrackIndex()).getBeats().get(
					aBeat.getBeatIndexInMeasure()).getStartTime();

			this.getLinkedBeats().get(i).setStartTime(startTime);

			// Uses the start time copied in the previous step, so those two steps cannot be
			// swapped; a beat at 480 in a measure starting at 3840 gets 4320.
			float actualTime = this.getMeasureTrackPairs()
					.get(aBeat.getMeasureIndex()).get(aBeat.getTrackIndex())
					.getMeasureStart() + aBeat.getStartTime();

			this.getLinkedBeats().get(i)
					.setActualStartTime(actualTime);

			float theActualTime = Utility.convertTickToTime(actualTime,
					getUseTempo());

			// Every linked beat of a measure overwrites this header value, so it ends up holding
			// the converted time of the last such beat in the list.
			this.getMeasureHeaders().get(
					aBeat.getMeasureIndex()).setStartAtTick(theActualTime);

			this.getMeasureTrackPairs()
					.get(aBeat.getMeasureIndex()).get(aBeat.getTrackIndex())
					.getBeats().get(aBeat.getBeatIndexInMeasure())
					.setActualStartTime(actualTime);
		}

	}

}// eof: GpSongVo
