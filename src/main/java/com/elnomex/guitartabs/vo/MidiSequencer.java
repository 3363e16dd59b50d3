/*
 * Keeps one receiver and builds an event dispatcher and a track controller, each given a reference
 * back to this sequencer. Events go to the dispatcher, and track solo, mute and volume calls are
 * passed on to the controller. initWithReceiver must run before sendEvent or any track getter or
 * setter, because those use fields that stay null until then. Only initializeTracks and
 * checkAnySolo check for a missing controller.
 */
package com.elnomex.guitartabs.vo;

public class MidiSequencer {
	private MidiReceiver midiReceiver;
	private MidiEventDispatcher eventDispatcher;
	private MidiTrackController trackController;
	
	public void release() {
		
	}
	
	/**
	 * The dispatcher is built and linked before the controller. Returns this, so the call can be
	 * chained right after construction.
	 */
	public MidiSequencer initWithReceiver(MidiReceiver theReceiver) {
		this.midiReceiver = theReceiver;
		this.eventDispatcher = new MidiEventDispatcher();
		this.eventDispatcher.initWithSequencer(this);
		this.trackController = new MidiTrackController(this);
		return this;
	}
	
	/**
	 * With trackCount 0 the controller list is left empty, and checkAnySolo then keeps the solo
	 * flag it had before.
	 */
	public void initializeTracks(int trackCount) {
		if (this.trackController != null) {
			this.trackController.initialize(trackCount);
			this.trackController.checkAnySolo();
		}
	}
	
	public void checkAnySolo() {
		if (this.trackController != null) {
			this.trackController.checkAnySolo();
		}
	}
	
	/**
	 * Throws NullPointerException if initWithReceiver has not run, because the dispatcher is still
	 * null.
	 */
	public void sendEvent(MidiEventVo event) {
		this.eventDispatcher.dispatchMidiEvent(event);
	}
	
	public boolean isMuteTrack(int trackNumber) {
		return this.trackController.isTrackMute(trackNumber);
	}
	
	public boolean isSoloTrack(int trackNumber) {
		return this.trackController.isTrackSolo(trackNumber);
	}
	
	/**
	 * Returns 0 for a bad index, and 7 for a track whose volume was never set.
	 */
	public long volumeForTrack(int trackNumber) {
		return this.trackController.getVolumeOfTrack(trackNumber);
	}
	
	/**
	 * The controller recomputes its any-solo flag and clears the track's mute when solo is turned
	 * on.
	 */
	public void setSolo(int index, boolean shouldSolo) {
		this.trackController.setSoloOnTrack(index, shouldSolo);
	}
	
	public void setMute(int index, boolean shouldMute) {
		this.trackController.setMuteOnTrack(index, shouldMute);
	}
	
	public void setVolume(int index, long volume) {
		this.trackController.setVolumeOnTrack(index, volume);
	}

	/**
	 * @return the midiReceiver
	 */
	public MidiReceiver getMidiReceiver() {
		return this.midiReceiver;
	}

	/**
	 * @param midiReceiver the midiReceiver to set
	 */
	public void setMidiReceiver(MidiReceiver midiReceiver) {
		this.midiReceiver = midiReceiver;
	}

	/**
	 * @return the eventDispatcher
	 */
	public MidiEventDispatcher getEventDispatcher() {
		return this.eventDispatcher;
	}

	/**
	 * @param eventDispatcher the eventDispatcher to set
	 */
	public void setEventDispatcher(MidiEventDispatcher eventDispatcher) {
		this.eventDispatcher = eventDispatcher;
	}

	/**
	 * @return the trackController
	 */
	public MidiTrackController getTrackController() {
		return this.trackController;
	}

	/**
	 * @param trackController the trackController to set
	 */
	public void setTrackController(MidiTrackController trackController) {
		this.trackController = trackController;
	}
	
}
