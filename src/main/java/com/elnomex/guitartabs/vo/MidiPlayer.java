/*
 * Wires one receiver to both a track sequencer and a MIDI file player, and forwards transport,
 * mixing and font-loading calls to them and to the output port provider. init must run before
 * anything else, because it creates the provider, then the receiver (also kept as the provider's
 * receiver), then the sequencer and file player around it. initialize sizes the sequencer for a
 * song with one extra track after the song's tracks. The metronome methods address that extra
 * track at the index equal to the song's track count. Sound starts and stops by toggling the
 * synth's playing flag through the provider.
 */
package com.elnomex.guitartabs.vo;

public class MidiPlayer {
    private GpSongVo song;
    private MidiSequencer sequencer;
    private MidiFilePlayer player;
    private MidiOutputPortProvider outputPortProvider;
    private MidiReceiver midiReceiver;
    private boolean running;
    private boolean paused;

    static int MAX_VOLUME = 10;
    static int MAX_CHANNELS = 16;
    /**
     * Channel and key used by every metronome note-on and note-off below.
     */
    static int metronomeChannel = 9;
    static int metronomeKey = 37;
    static int MIDI_CONTROLLER_VOLUME = 7;

    int currentPlaybackTempo;
    float currentPlaybackDelay;
    int currentRepetitions;
    int currentMeasurePlayed;

    int currentAlternateEndingNumber;

    public void release() {
        dealloc();
    }

    /**
     * Releases the file player, then the provider with its synth and receiver, then the sequencer.
     * init must have run, or these calls throw on null.
     */
    private void dealloc() {
        this.player.release();
        this.outputPortProvider.release();
        this.sequencer.release();
    }

    /**
     * Order matters: the receiver comes from outputPortProvider.receiver, which creates the synth,
     * and the sequencer and file player are then built around that same receiver, so all three
     * drive one synth.
     */
    public MidiPlayer init(int version, int altSetting) {

        this.outputPortProvider = new MidiOutputPortProvider();
        outputPortProvider.init();

        this.midiReceiver = new MidiReceiver();
        this.midiReceiver = this.outputPortProvider.receiver(version, altSetting);

        this.sequencer = new MidiSequencer();
        this.sequencer = this.sequencer.initWithReceiver(this.midiReceiver);

        this.player = new MidiFilePlayer();
        this.player = this.player.initWithReceiver(this.midiReceiver);

        return this;
    }

    /**
     * Resets the receiver first so notes from an earlier song stop. With three track headers the
     * sequencer gets four tracks: 0 to 2 for the song and 3 for the metronome. A null song skips
     * the sizing, and later metronome calls then fail on the song.
     */
    public void initialize(GpSongVo song) {
        this.song = song;
        // init appropriate resources
        this.reset();
        if (song != null && this.sequencer != null) {
            // one extra track after the song's tracks holds the metronome
            this.sequencer.initializeTracks(song.getTrackHeaders().size() + 1);
        }
    }

    public void checkAnySolo() {
        if (this.sequencer != null) {
            sequencer.checkAnySolo();
        }
    }

    public void reset() {
        if (this.midiReceiver != null) {
            this.midiReceiver.reset(true);
        }
    }

    /**
     * Only clears the synth's playing flag and records whether this was a pause, so pause and stop
     * differ just in the paused flag.
     */
    public void stop(boolean isPaused) {
        this.paused = isPaused;
        this.setSynthPlaying(false);

        this.running = false;
    }

    public void stop() {
        this.stop(false);
    }

    public void pause() {
        this.stop(true);
    }

    public void playContinuousMidiPlaybackStarting() {

    }

    public void playCurrentMeasure() {

    }

    public void finishedPlayingMeasure() {

    }

    public boolean isLoopingEnabled() {
        return false;
    }

    /**
     * Zeros the repeat count and the alternate ending number, while tempo, delay and the measure
     * counter keep their values.
     */
    public void resetPlaybackParameters() {
        this.currentRepetitions = 0;
        this.currentAlternateEndingNumber = 0;
    }

    /**
     * Resets the synth, sets the metronome channel's volume controller to 127 and starts sound
     * before striking the note, so the tick plays at full channel volume after the reset. Velocity
     * is 127 times a tenth of the metronome track volume: volume 5 gives 63.5, truncated to 63,
     * and volume 0 or less gives 0.
     */
    public void playInstantMetronomeTickDuration(float duration) {
        this.midiReceiver.sendSystemReset();
        this.midiReceiver.sendControlChange(metronomeChannel, 7, 0x7f); // MIDI_CONTROLLER_VOLUME
        this.setSynthPlaying(true);

        int actualVolume = (int) (0x7f
                * (metronomeVolume() > 0 ? (metronomeVolume() / 10.0f) : 0.0f));
        this.midiReceiver.sendNoteOn(metronomeChannel, metronomeKey, actualVolume);
    }

    public void sendOffMetronome() {

        int actualVolume = (int) (0x7fL
                * (metronomeVolume() > 0 ? (metronomeVolume() / 10L) : 0L));
        this.midiReceiver.sendNoteOff(metronomeChannel, metronomeKey, actualVolume);
    }

    public void turnOffMetronomeTick() {
        this.midiReceiver.sendNoteOff(metronomeChannel, metronomeKey, (int) (MIDI_CONTROLLER_VOLUME * metronomeVolume()));
    }

    public void playMidiFileFromPath(String path) {
        this.setSynthPlaying(true);
        this.player.playMidiFileFromPath(path);
    }

    public void playMidiFile(String midiFileName, int version) {
        this.setSynthPlaying(true);
        this.player.playMidiFile(midiFileName, version);
    }

    /**
     * Goes through the file player's own receiver, where the track number is used as the MIDI
     * channel of a program change.
     */
    public int changeInstrumentOnTrackForMidiFilePlayer(int instrument, int trackNumber) {
        return this.player.receiver.changeInstrumentOnTrackForMidiFilePlayer(instrument, trackNumber);
    }

    /**
     * Audio buffers pass to the provider's receiver, the object init also stores in midiReceiver.
     * Before init, or with no receiver, the buffer is left untouched.
     */
    public void autoCallback(short[] array, int arrayLength) {
        if (this.outputPortProvider != null && this.outputPortProvider.receiver != null) {
            this.outputPortProvider.receiver.startCallbackLoop(array, arrayLength);
        }
    }

    public void fillerCallback(short[] array, int arrayLength) {
        if (this.outputPortProvider != null && this.outputPortProvider.receiver != null) {
            this.outputPortProvider.receiver.fillerCallback(array, arrayLength);
        }
    }

    /**
     * Reports false instead of throwing when no receiver exists.
     */
    public boolean isBufferFilled() {
        return this.midiReceiver != null ? this.midiReceiver.isBufferFilled() : false;
    }

    public void pointHeadToEnd() {
        if (this.midiReceiver != null) {
            this.midiReceiver.pointHeadToEnd();
        }
    }

    public void playSampleMidi(int version) {
        this.setSynthPlaying(true);
        this.player.playSampleMidiFile(version);
    }

    public void playSampleMidiFile(String midiFileName, int version) {
        this.setSynthPlaying(true);
        this.player.playMidiFile(midiFileName, version);
    }

    public void stopPlayingMidiFile() {
        this.setSynthPlaying(false);
        this.player.stopPlayingMidi();
    }

    /**
     * Every start and stop path in this class goes through here, and the provider is not
     * null-checked.
     */
    public void setSynthPlaying(boolean isPlaying) {
        this.outputPortProvider.setSynthPlaying(isPlaying);
    }

    public void systemReset() {
        this.midiReceiver.sendSystemReset();
    }

    public void playMidiEvent(MidiEventVo theEvent) {
        this.sequencer.sendEvent(theEvent);
    }

    public boolean isMuteTrack(int trackNumber) {
        return this.sequencer.isMuteTrack(trackNumber);
    }

    public boolean isSoloTrack(int trackNumber) {
        return this.sequencer.isSoloTrack(trackNumber);
    }

    public long volumeForTrack(int trackNumber) {
        return this.sequencer.volumeForTrack(trackNumber);
    }

    /**
     * These metronome getters and setters use the index equal to the song's track count, which is
     * the extra track added by initialize, so they need a song to be set.
     */
    public boolean isMetronomeMute() {
        return this.sequencer.isMuteTrack(this.song.getTrackHeaders().size());
    }

    public boolean isMetronomeSolo() {
        return this.sequencer.isSoloTrack(this.song.getTrackHeaders().size());
    }

    public long metronomeVolume() {
        return this.sequencer.volumeForTrack(this.song.getTrackHeaders().size());
    }

    public void setTrackSolo(int trackNumber, boolean solo) {
        this.sequencer.setSolo(trackNumber, solo);
    }

    public void setTrackMute(int trackNumber, boolean mute) {
        this.sequencer.setMute(trackNumber, mute);
    }

    public void setMetronomeMute(boolean mute) {
        this.sequencer.setMute(this.song.getTrackHeaders().size(), mute);
    }

    public void setTrackVolumePct(int trackNumber, long volumePct) {
        this.sequencer.setVolume(trackNumber, volumePct);
    }

    public void setMetronomeSolo(boolean solo) {
        this.sequencer.setSolo(this.song.getTrackHeaders().size(), solo);
    }

    public void setMetronomeVolumePct(long volumePct) {
        this.sequencer.setVolume(this.song.getTrackHeaders().size(), volumePct);
    }

    public void startAudioStreaming() {
        this.outputPortProvider.setSynthPlaying(true);
    }

    public void stopAudioStreaming() {
        this.outputPortProvider.setSynthPlaying(false);
    }

    public void enableSoundInputAnalysis(boolean enable) {
        this.outputPortProvider.enableSoundInputAnalysis(enable);
    }

    public void loadMidiInstrument(int instrument, boolean percussion, GuitarTabsApp appContext) {
        this.outputPortProvider.loadMidiInstrument(instrument, percussion, appContext);
    }

    public int loadMidiInstrumentWithID(int instrument, boolean percussion, GuitarTabsApp appContext) {
        return this.outputPortProvider.loadMidiInstrumentWithID(instrument, percussion, appContext);
    }

    /**
     * Takes a font id, not an instrument number, and unloads that one font from the synth.
     */
    public int unloadMidiInstrumentWithID(int fontId) {
        return this.outputPortProvider.unloadFont(fontId);
    }

    public void loadGeneralMidi(GuitarTabsApp appContext) {
        this.outputPortProvider.loadGeneralMidi(appContext);
    }

    public void unloadOutputProvider() {
        this.outputPortProvider.unloadAllFonts();
    }

    public void updateAudioQualitySettings() {
        this.outputPortProvider.updateAudioQualitySetting();
    }

    public void restartRunningSynthesizer(GuitarTabsApp appContext) {
        this.outputPortProvider.restartRunningSynthesizer(appContext);
    }

    /**
     * Does nothing before init, since the provider is checked for null.
     */
    public void resetSynthesizer() {
        if (this.outputPortProvider != null) {
            this.outputPortProvider.resetSynth();
        }
    }

    /**
     * @return the song
     */
    public GpSongVo getSong() {
        return this.song;
    }

    /**
     * @param song the song to set
     */
    public void setSong(GpSongVo song) {
        this.song = song;
    }

    /**
     * @return the sequencer
     */
    public MidiSequencer getSequencer() {
        return this.sequencer;
    }

    /**
     * @param sequencer the sequencer to set
     */
    public void setSequencer(MidiSequencer sequencer) {
        this.sequencer = sequencer;
    }

    /**
     * @return the player
     */
    public MidiFilePlayer getPlayer() {
        return this.player;
    }

    /**
     * @param player the player to set
     */
    public void setPlayer(MidiFilePlayer player) {
        this.player = player;
    }

    /**
     * @return the outputPortProvider
     */
    public MidiOutputPortProvider getOutputPortProvider() {
        return this.outputPortProvider;
    }

    /**
     * @param outputPortProvider the outputPortProvider to set
     */
    public void setOutputPortProvider(MidiOutputPortProvider outputPortProvider) {
        this.outputPortProvider = outputPortProvider;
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
     * @return the running
     */
    public boolean isRunning() {
        return this.running;
    }

    /**
     * @param isRunning the running to set
     */
    public void setRunning(boolean isRunning) {
        this.running = isRunning;
    }

    /**
     * @return the paused
     */
    public boolean isPaused() {
        return this.paused;
    }

    /**
     * @param isPaused the paused to set
     */
    public void setPaused(boolean isPaused) {
        this.paused = isPaused;
    }
}
