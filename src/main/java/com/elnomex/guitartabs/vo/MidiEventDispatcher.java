/*
 * Forwards one MIDI event at a time to the sequencer's receiver, after checking the event's track
 * against the track controller's mute, solo and metronome state. initWithSequencer or setSequencer
 * must be called first, since every dispatch reads through sequencer. The working values are
 * fields rewritten on each call rather than locals.
 */
package com.elnomex.guitartabs.vo;

public class MidiEventDispatcher {

	
	public MidiSequencer sequencer;
	long actualVolume;
	boolean isMetronome;
	boolean isNotMute;
	boolean isNotSolo;
	boolean isSolo;
	int trackIndex;
	float trackVolume;
	
	/**
	 * Returns this so creation and setup can be chained.
	 */
	public MidiEventDispatcher initWithSequencer(MidiSequencer theSequencer) {
		
		sequencer = theSequencer;
		return this;
	}
	
	public void dispatchMidiEvent(MidiEventVo theEvent ) {
        // Events on the metronome track always pass, bypassing mute and solo.
        isMetronome = sequencer.getTrackController().isTrackMetronome(theEvent.getMidiEventTrack());
        trackIndex = theEvent.getMidiEventTrack();
        isNotMute = !sequencer.getTrackController().isTrackMute(trackIndex);
        isSolo = sequencer.getTrackController().isTrackSolo(trackIndex);
        // True when some track is soloed and it is not this one, which silences this track.
        isNotSolo = (sequencer.getTrackController().isAnySolo() && !isSolo);
        if(isMetronome || (isNotMute && !isNotSolo)) {
        	// Type 2 becomes note on with a scaled velocity; 3, 5, 4 and 6 are passed on as note
        	// off, control change, program change and pitch bend; any other type sends nothing.
        	if(theEvent.getMidiEventType() == 2){
        		trackVolume = sequencer.getTrackController().getVolumeOfTrack(theEvent.getMidiEventTrack());
        		// Velocity is scaled by trackVolume / 10: velocity 100 at track volume 8 gives 80,
        		// while volume 15 gives 150, clamped to 127 below.
        		actualVolume = (long) (theEvent.getMidiEventVelocity() * (trackVolume > 0.0f ? trackVolume / 10.0f : 0));

        		if(actualVolume > 127) {
        			actualVolume = 127;
        		}
        		// A track volume of zero or less always sends velocity 0.
        		if(trackVolume <= 0.0f) {
        			actualVolume = 0;
        		}
        		sequencer.getMidiReceiver().sendNoteOn(theEvent.getMidiEventChannel(), theEvent.getMidiEventKey(), (int) actualVolume);
        	} else if (theEvent.getMidiEventType() == 3) {
        		// Note off keeps the event's velocity unscaled.
        		sequencer.getMidiReceiver().sendNoteOff(theEvent.getMidiEventChannel(), theEvent.getMidiEventKey(), theEvent.getMidiEventVelocity());
        	} else if(theEvent.getMidiEventType() == 5) {
        		sequencer.getMidiReceiver().sendControlChange(theEvent.getMidiEventChannel(), theEvent.getMidiEventController(), theEvent.getMidiEventValue());
        	} else if(theEvent.getMidiEventType() == 4) {
        		sequencer.getMidiReceiver().sendProgramChange(theEvent.getMidiEventChannel(), theEvent.getMidiEventValue());
        	} else if(theEvent.getMidiEventType() ==6){
        		// The double pitch value is truncated to int.
        		sequencer.getMidiReceiver().sendPitchBend(theEvent.getMidiEventChannel(), (int) theEvent.getMidiEventPitchValue());
        	} else if( theEvent.getMidiEventType() == 1) {
        		if(theEvent.getMidiEventType() == 81) {
        			
        		} else if (theEvent.getMidiEventType() == 82){
        			
        		}
        	} 
        }
		
	}

	public MidiSequencer getSequencer() {
		return sequencer;
	}

	public void setSequencer(MidiSequencer sequencer) {
		this.sequencer = sequencer;
	}

}
