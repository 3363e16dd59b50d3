/*
 * Turns channel-level MIDI messages and playback requests into calls on one MidiSynth. Most
 * methods dereference synth directly, so a receiver built with the no-argument constructor needs
 * setSynth before use; only isBufferFilled and pointHeadToEnd tolerate a null synth.
 */
package com.elnomex.guitartabs.vo;

public class MidiReceiver {

    MidiSynth synth;

    public MidiSynth getSynth() {
        return synth;
    }

    public void setSynth(MidiSynth synth) {
        this.synth = synth;
    }

    public MidiReceiver() {
    }

    public MidiReceiver(MidiSynth theSynth) {
        this.synth = theSynth;
    }

    public void release() {
        // NOOP
    }

    /**
     * Sends all-notes-off on every channel, sets pitch bend to 64 on channels 0 to 15, then
     * optionally sends a system reset. Held notes stop even when systemReset is false.
     */
    public void reset(boolean systemReset) {
        this.sendAllNotesOff();
        for (int i = 0; i < 16; i++) {
            this.sendPitchBend(i, 64);
        }
        if (systemReset) {
            this.sendSystemReset();
        }
    }

    public void sendSystemReset() {
        this.synth.sendSystemReset();
    }

    /**
     * The track number is used directly as the channel, so track 2 changes the program on channel
     * 2, and the synth's result is returned.
     */
    public int changeInstrumentOnTrackForMidiFilePlayer(int instrument, int trackNumber) {
        return this.sendProgramChange(trackNumber, instrument);
    }

    /**
     * Controller 123 is the standard MIDI All Notes Off message, sent here with value 0 to each of
     * the 16 channels.
     */
    public void sendAllNotesOff() {
        for (int i = 0; i < 16; i++) {
            this.sendControlChange(i, 123, 0);
        }
    }

    public void sendNoteOn(int channel, int key, int velocity) {
        this.synth.sendNoteOn(channel, key, velocity);
    }

    public void sendNoteOff(int channel, int key, int velocity) {
        this.synth.sendNoteOff(channel, key, velocity);
    }

    public void sendControlChange(int channel, int controller, int value) {
        this.synth.sendControlChane(channel, controller, value);
    }

    public int sendProgramChange(int channel, int value) {
        return this.synth.sendProgramChange(channel, value);
    }

    public void sendPitchBend(int channel, int value) {
        this.synth.sendPitchBend(channel, value);
    }

    public void playMidiFileAtLocation(String fileLocation) {
        this.synth.playMidiFileAtLocation(fileLocation);
    }

    public void playMidiFile(String midiFileName, int version) {
        this.synth.playMidiFile(midiFileName, version);
    }

    public void playSampleMidiFile(int version) {
        this.synth.playSampleMidi(version);
    }

    public void stopPlayingMidi() {
        this.synth.stopPlayingMidiFile();
    }

    public void startCallbackLoop(short[] array, int arrayLength) {
        this.synth.audioCallback(array, arrayLength);
    }

    public void fillerCallback(short[] array, int arrayLength) {
        this.synth.fillerCallback(array, arrayLength);
    }

    public boolean isBufferFilled() {
        return this.synth != null ? this.synth.isBufferFilled() : false;
    }

    public void pointHeadToEnd() {
        if (this.synth != null) {
            this.synth.pointHeadToEnd();
        }
    }
}
