/*
 * Turns the beats of one track, over a range of measures, into timed UI events stored on the song
 * under each event's tick. initWithSong must be called first, since parsing reads the song's
 * measure-track pairs. Each event also records the previous beat's duration, and that chain
 * restarts with every parseTrack call.
 */
package com.elnomex.guitartabs.business;

import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpMeasureTrackPairVo;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.TimedUIEventVo;

import java.util.ArrayList;

public class TimedUIEventParser {

	private GpSongVo song;
	private float lastBeatMarker = 0;
	private float previousBeatDuration = Float.MIN_VALUE;
	private float tempo = 0;
	private ArrayList<Integer> measureWidths;

	public TimedUIEventParser initWithSong(GpSongVo theSong) {
		this.song = theSong;
		this.measureWidths = song.getMeasureWidths();
		return this;
	}
	
	/**
	 * measEnd is inclusive.
	 */
	public GpSongVo parseTrack(int trackNo, int measStart, int measEnd, int useTempo){
		tempo = useTempo;
		for(int measureNo = measStart; measureNo <= measEnd; measureNo++){
			lastBeatMarker = 0;
			parserMeasure(measureNo, trackNo);
		}
		previousBeatDuration = Float.MIN_VALUE;
		return song;
	}


	private void parserMeasure(int measureNo, int trackNo){
		GpMeasureTrackPairVo mtp = song.getMeasureTrackPairs().get(measureNo).get(trackNo);
		for(int beatNo = 0; beatNo < mtp.getBeats().size(); beatNo++){
			// The last beat of a measure is flagged so its event is tagged with the following
			// measure's number.
			parseBeat(beatNo, measureNo, mtp, (beatNo + 1 == mtp.getBeats().size()));
		}
	}

	private void parseBeat(int beatNo, int measureNo, GpMeasureTrackPairVo mtp, boolean isLastBeat) {
		GpBeatVo beat = mtp.getBeats().get(beatNo);
		// Absolute start time: the measure's start plus the beat's offset within it.
		float beatStart = mtp.getMeasureStart() + beat.getStartTime();
		float duration = beat.getBasicNoteDuration();
		if (beat != null) {
			TimedUIEventVo event = new TimedUIEventVo();
			event = event.initWithTick(beatStart, (isLastBeat ? measureNo + 1 : measureNo), beatNo + 1, mtp.getStaffNumber(), duration, previousBeatDuration);
			registerEvent(event);
			// The value carries across measures within one call. It starts at Float.MIN_VALUE, the
			// smallest positive float, so that is what the first event receives.
			previousBeatDuration = duration;
		}
	}

	private void registerEvent(TimedUIEventVo theEvent) {
		song.addUIEvents(theEvent.getTick(), theEvent);
	}

	public GpSongVo getSong() {
		return song;
	}
	public void setSong(GpSongVo song) {
		this.song = song;
	}

	public float getLastBeatMarker() {
		return lastBeatMarker;
	}

	public void setLastBeatMarker(float lastBeatMarker) {
		this.lastBeatMarker = lastBeatMarker;
	}
}
