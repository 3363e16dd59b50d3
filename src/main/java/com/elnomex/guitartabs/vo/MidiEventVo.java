/*
 * Carries one MIDI event as a mutable bean: its type code, timing, track and channel, and the
 * fields each kind of event needs. MidiEventDispatcher reads type, track, channel, key, velocity,
 * controller, value and pitch value to choose and fill the receiver call. getProcessEvent wraps
 * the event in a ProcessMidiThread.
 */
package com.elnomex.guitartabs.vo;

import com.elnomex.guitartabs.business.ProcessMidiThread;

public class MidiEventVo {
	/**
	 * Codes used by MidiEventDispatcher: 2 note on, 3 note off, 4 program change, 5 control
	 * change, 6 pitch bend.
	 */
	private int midiEventType;
	/**
	 * Stored as a float, so fractional tick positions are kept.
	 */
	private float midiEventTick;
	/**
	 * Track index used to look up mute, solo, metronome and volume in the track controller.
	 */
	private int midiEventTrack;
	private int midiEventChannel;
	private int midiEventKey;//an interger that represents the note played
	private int midiEventVelocity; // this is the volume in MidiSequencer
	/**
	 * Controller number sent with a control change.
	 */
	private int midiEventController;
	/**
	 * Control value for a control change, program number for a program change.
	 */
	private int midiEventValue;
	/**
	 * Truncated to int when a pitch bend is sent.
	 */
	private double midiEventPitchValue;
	private String midiEventDetails;
	private boolean isMetronome = false;
	private float midiEventDuration;
	private boolean isTie = false;
	private float midiEventPrevDuration;	
	
	/**
	 * Each call creates a new ProcessMidiThread and hands it this event, so two calls give two
	 * separate objects.
	 */
	public ProcessMidiThread getProcessEvent() {
		ProcessMidiThread aThread = new ProcessMidiThread();
		aThread.setEvent(this);
		return aThread;
	}
	
	
	public float getMidiEventTick() {
		return midiEventTick;
	}
	public void setMidiEventTick(float midiEventTick) {
		this.midiEventTick = midiEventTick;
	}
	public int getMidiEventType() {
		return midiEventType;
	}
	public void setMidiEventType(int midiEventType) {
		this.midiEventType = midiEventType;
	}
	public int getMidiEventTrack() {
		return midiEventTrack;
	}
	public void setMidiEventTrack(int midiEventTrack) {
		this.midiEventTrack = midiEventTrack;
	}
	public int getMidiEventChannel() {
		return midiEventChannel;
	}
	public void setMidiEventChannel(int midiEventChannel) {
		this.midiEventChannel = midiEventChannel;
	}
	public int getMidiEventKey() {
		return midiEventKey;
	}
	public void setMidiEventKey(int midiEventKey) {
		this.midiEventKey = midiEventKey;
	}
	public int getMidiEventVelocity() {
		return midiEventVelocity;
	}
	public void setMidiEventVelocity(int midiEventVelocity) {
		this.midiEventVelocity = midiEventVelocity;
	}
	public int getMidiEventController() {
		return midiEventController;
	}
	public void setMidiEventController(int midiEventController) {
		this.midiEventController = midiEventController;
	}
	public int getMidiEventValue() {
		return midiEventValue;
	}
	public void setMidiEventValue(int midiEventValue) {
		this.midiEventValue = midiEventValue;
	}
	public double getMidiEventPitchValue() {
		return midiEventPitchValue;
	}
	public void setMidiEventPitchValue(double midiEventPitchValue) {
		this.midiEventPitchValue = midiEventPitchValue;
	}
	
	public String getMidiEventDetails() {
		return midiEventDetails;
	}
	public void setMidiEventDetails(String midiEventDetails) {
		this.midiEventDetails = midiEventDetails;
	}
	public float getMidiEventDuration() {
		return midiEventDuration;
	}
	public void setMidiEventDuration(float midiEventDuration) {
		this.midiEventDuration = midiEventDuration;
	}
	public boolean isTie() {
		return isTie;
	}
	public void setTie(boolean isTie) {
		this.isTie = isTie;
	}
	public boolean isMetronome() {
		return isMetronome;
	}
	public void setMetronome(boolean isMetronome) {
		this.isMetronome = isMetronome;
	}


	public float getMidiEventPrevDuration() {
		return midiEventPrevDuration;
	}


	public void setMidiEventPrevDuration(float midiEventPrevDuration) {
		this.midiEventPrevDuration = midiEventPrevDuration;
	}
	
	
}
