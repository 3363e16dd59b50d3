/*
 * Static factories that each build one MidiEventVo with a fixed type code (2 note-on, 3 note-off,
 * 4 program change, 5 control change, 6 pitch bend). Each event gets an absolute tick formed by
 * adding its offset to its measure's start tick. The events carry track, channel and the fields of
 * their type, and ProcessMidiThread later plays them one at a time.
 */
package com.elnomex.guitartabs.business;

import com.elnomex.guitartabs.vo.MidiEventVo;

public class MidiSequenceHandler {
		
	public static MidiEventVo addNoteOnMeasure(float measureHeaderTick, float tick, int track, int channel, int key,
			int velocity, float duration, boolean isMetronome, float prevDuration, boolean isTie) {
		MidiEventVo ret = new MidiEventVo();
		ret.setMidiEventType(2);
		
		// A measure starting at tick 960 with a note offset of 240 gives tick 1200, and as a float
		// the sum is only exact up to 2^24.
		float theTick = (tick + measureHeaderTick);
		// Tie-flagged events are built like any other but skipped by ProcessMidiThread when
		// played.
		ret.setTie(isTie);
		ret.setMidiEventPrevDuration(prevDuration);
		ret.setMidiEventTick(theTick);
		ret.setMidiEventTrack(track);
		ret.setMidiEventChannel(channel);
		ret.setMidiEventKey(key);
		ret.setMidiEventDuration(duration);
		ret.setMidiEventVelocity(velocity);
		ret.setMetronome(isMetronome);
		return ret;
	}

	public static MidiEventVo addNoteOffMeasure(float measureHeaderTick, float tick, int track, int channel, int key,
			int velocity, boolean isMetronome, float prevDuration, boolean isTie) {
		MidiEventVo ret = new MidiEventVo();
		ret.setMidiEventType(3);
		
		float theTick = (measureHeaderTick + tick);
		ret.setTie(isTie);
		ret.setMidiEventTick(theTick);
		ret.setMidiEventTrack(track);
		ret.setMidiEventChannel(channel);
		ret.setMidiEventKey(key);
		ret.setMidiEventVelocity(velocity);
		ret.setMetronome(isMetronome);
		return ret;
	}

	public static MidiEventVo addControlChangeMeasure(float measureHeaderTick, float tick, int track, int channel, int controller, int value,
			float prevDuration) {
		MidiEventVo ret = new MidiEventVo();
		ret.setMidiEventType(5);
		
		float theTick = (measureHeaderTick + tick);
		ret.setMidiEventTick(theTick);
		ret.setMidiEventTrack(track);
		ret.setMidiEventChannel(channel);
		ret.setMidiEventController(controller);
		ret.setMidiEventValue(value);
		return ret;

	}

	public static MidiEventVo addProgramChangeMeasure(float measureHeaderTick, float tick, int track, int channel, int instrument,
			float prevDuration) {
		MidiEventVo ret = new MidiEventVo();
		ret.setMidiEventType(4);

		float theTick = (measureHeaderTick + tick);
		ret.setMidiEventTick(theTick);
		ret.setMidiEventTrack(track);
		ret.setMidiEventChannel(channel);
		// The instrument number shares the value field that control changes use for the controller
		// value, and only type 4 tells them apart.
		ret.setMidiEventValue(instrument);
		return ret;

	}

	public static MidiEventVo addPitchBendMeasure(float measureHeaderTick, float tick, int track, int channel, double value,
			float prevDuration) {
		MidiEventVo ret = new MidiEventVo();
		ret.setMidiEventType(6);

		float theTick = (measureHeaderTick + tick);
		ret.setMidiEventTick(theTick);
		ret.setMidiEventTrack(track);
		ret.setMidiEventChannel(channel);
		ret.setMidiEventPitchValue(value);
		return ret;

	}
}
