package com.elnomex.guitartabs.vo;

import android.media.AudioTrack;
import android.util.Log;

import com.elnomex.guitartabs.util.JNILibrary;

import java.util.ArrayList;

/**
 * Wraps the native synthesizer behind JNILibrary. loadedPorts holds ports whose font is in the
 * synthesizer with an id, and loadingPorts holds ports added by connect.
 */
public class MidiSynth {

    /**
     * Audio quality preset, 1 (lowest) to 3 (highest).
     */
    int quality = 1;
    /**
     * Driver for audio output
     */
    AudioDriver driver;

    /**
     * ID of selected font in synthesizer
     */
    int sampleFontId = -1;

    /**
     * Flag to check if audio output is currently playing.
     */
    boolean playNow = false;

    /**
     * Always set together with analyzeInput by enableAnalyzingInput.
     */
    boolean allowInput = false;

    boolean analyzeInput = false;

    /**
     * Holds Sample Rate for synthesizer if to be updated.
     */
    boolean updateSampleRate = true;

    /**
     * Holds Reverb setting for synthesizer if to be updated.
     */
    boolean updateReverb = true;

    /**
     * Holds Chorus setting for synthesizer if to be updated.
     */
    boolean updateChorus = true;

    /**
     * Holds Polyphony for synthesizer if to be updated.
     */
    boolean updatePolyphony = false;

    /**
     * Holds Number of Periods for synthesizer if to be updated.
     */
    boolean updatePeriods = false;

    /**
     * Holds Period size for synthesizer if to be updated.
     */
    boolean updatePeriodSize = false;
    /**
     * Null until init runs; dealloc, fixSoundFontStackNewFontRange and loadedMidiInstruments
     * dereference it without a null check.
     */
    ArrayList<MidiOutputPort> loadedPorts;
    ArrayList<MidiOutputPort> loadingPorts;
    boolean isUsingDefault;

    /**
     * Renders synthesizer samples into the buffer and writes them to the audio driver.
     *
     * @param data ShortArray containing audio data.
     * @param size size of audio data array.
     */
    public void audioCallback(short[] data, int size) {
        // Samples are rendered and written only while playNow is set. Exceptions are printed
        // rather than thrown out of the audio callback.
        try {
            if (this.driver != null && this.playNow) {
                // process native fluidsynth samples
                JNILibrary.fluidWriteJNISynth(data, size);
                // write to the audio driver
                this.driver.write(data, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike audioCallback, this renders and writes whether or not playback is on, as long as a
     * driver exists.
     */
    public void fillerCallback(short[] fillerBuffer, int size) {
        if (this.driver != null) {
            JNILibrary.fluidWriteJNISynth(fillerBuffer, size);
            this.driver.write(fillerBuffer, size);
        }
    }

    public boolean isBufferFilled() {
        return ((this.driver != null) ? this.driver.isBufferFilled() : false);
    }

    public void pointHeadToEnd() {
        if (this.driver != null) {
            this.driver.pointHeadToEnd();
        }
    }

    /**
     * Checks if the native synthesizer is null.
     *
     * @return true if the native synthesizer is null, false otherwise.
     */
    public boolean isSynthNull() {
        // The native side reports 1 when the object does not exist; the same rule applies to the
        // two checks below.
        return (JNILibrary.isSynthNullJNISynth() == 1);
    }

    public boolean isSettingsNull() {
        return (JNILibrary.isSettingsNullJNISynth() == 1);
    }

    public boolean isPlayerNull() {
        return (JNILibrary.isPlayerNullJNISynth() == 1);
    }

    public int synth() {
        return JNILibrary.createSynthJNISynth();
    }

    public int settings() {
        return JNILibrary.createSettingsJNISynth();
    }

    /**
     * Creates a player only when none exists; returns -1 when a player is already present,
     * otherwise the native result.
     */
    public int player() {
        int ret = -1;

        if (this.isPlayerNull()) {
            ret = JNILibrary.createPlayerJNISynth();
        }

        return ret;
    }

    public void createFluidsynth(int byWhom) {
        
        /**
         * Load Settings first
         */
        if (this.isSettingsNull()) {
            // Settings must exist before the synthesizer is created, because the tweaks below
            // write into them first.
            this.settings();
        }

        /**
         * Then create synthesizer
         */
        if (!this.isSettingsNull()) {
            // Requires a driver, since the preset values are stored on it; init creates the driver
            // before calling this.
            this.setPerformanceTweaksAccordingToSavedAudioSettings(this.quality);

            if (this.isSynthNull()) {
                /**
                 * Creates synthesizer.
                 */
                this.synth();
            }

        }
    }

    /**
     * Returns -1 when there is nothing to delete, otherwise the native result. The same applies to
     * the two delete methods below.
     */
    public int deleteSynth() {
        int ret = -1;
        if (!this.isSynthNull()) {
            ret = JNILibrary.deleteSynthJNISynth();
        }
        return ret;
    }

    public int deleteSettings() {
        int ret = -1;
        if (!this.isSettingsNull()) {
            ret = JNILibrary.deleteSettingsJNISynth();
        }
        return ret;
    }

    public int deletePlayer() {
        int ret = -1;
        if (!this.isPlayerNull()) {
            ret = JNILibrary.deletePlayerJNISynth();
        }
        return ret;
    }

    /**
     * Deletes the native player, synthesizer and settings.
     */
    public void cleanFluidSynth() {
        Log.i("DebugPlayback", System.currentTimeMillis() + " MidiSynth cleanFluidsynth");
        // Deletes player, then synthesizer, then settings. Each step has its own try block, so a
        // failure in one still lets the later ones run.
        try {
            if (!this.isPlayerNull()) {
                int retClearPlayer = this.deletePlayer();
                Log.i("DebugPlayback", System.currentTimeMillis() + " DELETED PLAYER : " + retClearPlayer);
            } else {
                Log.i("DebugPlayback", System.currentTimeMillis() + " Player in synthesizer is NULL");
            }
        } catch (Exception e) {

            Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR on clearing player");
            e.printStackTrace();
        }


        try {
            if (!this.isSynthNull()) {
                int retClearSynth = this.deleteSynth();
                Log.i("DebugPlayback", System.currentTimeMillis() + " DELETED SYNTH : " + retClearSynth);
            } else {
                Log.i("DebugPlayback", System.currentTimeMillis() + " Synth in synthesizer is NULL");
            }
        } catch (Exception e) {
            Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR on clearing synth");
            e.printStackTrace();
        }

        try {
            if (!this.isSettingsNull()) {
                int retClearSettings = this.deleteSettings();
                Log.i("DebugPlayback", System.currentTimeMillis() + " DELETED SETTINGS : " + retClearSettings);
            } else {
                Log.i("DebugPlayback", System.currentTimeMillis() + " Settings in synthesizer is NULL");
            }
        } catch (Exception e) {
            Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR on clearing settings synth");
            e.printStackTrace();
        }
        Log.i("DebugPlayback", System.currentTimeMillis() + " DONE MidiSynth cleanFluidsynth");
    }

    /**
     * Applies the audio settings of the given quality preset to the driver and the synthesizer.
     *
     * @param quality quality preset, 1 to 3.
     */
    public void setPerformanceTweaksAccordingToSavedAudioSettings(int quality) {
        /** Set update variables to true on default */
        /**
         * Will set Sample rate in Synthesizer settings if true.
         */
        this.updateSampleRate = true;

        /**
         * Will set Reverb in Synthesizer settings if true.
         */
        this.updateReverb = true;

        /**
         * Will set Chorus in Synthesizer settings if true.
         */
        this.updateChorus = true;

        /**
         * Will set Polyphony in Synthesizer settings if true.
         */
        this.updatePolyphony = true;

        /**
         * Will set Number of Periods in Synthesizer settings if true.
         */
        this.updatePeriods = true;

        /**
         * Will set Number of Periods Size in Synthesizer settings if true.
         */
        this.updatePeriodSize = true;

        /** Set audio settings according to the quality */
        switch (quality) {
            /** Lowest quality option. */
            case 1:
                // A quality outside 1 to 3 matches no case. The driver then keeps its previous
                // values, and they are still sent below because every update flag was just set
                // true.
                this.driver.setAudioFrequency(22050);
                this.driver.setEnableReverb(false);
                this.driver.setEnableChorus(false);
                this.driver.setValPolyphony(16);
                this.driver.setValPeriods(64);
                this.driver.setValPeriodSize(128);
                break;
            /** Medium quality option. */
            case 2:
                this.driver.setAudioFrequency(22050);
                this.driver.setEnableReverb(true);
                this.driver.setEnableChorus(false);
                this.driver.setValPolyphony(128);
                this.driver.setValPeriods(2);
                this.driver.setValPeriodSize(256);
                break;

            /** Highest quality option. */
            case 3:
                this.driver.setAudioFrequency(22050);
                this.driver.setEnableReverb(true);
                this.driver.setEnableChorus(true);
                this.driver.setValPolyphony(256);
                this.driver.setValPeriods(2);
                this.driver.setValPeriodSize(256);
                break;
        }

        /**
         * Update Sample Rate in C library for Synthesizer.
         */
        if (this.updateSampleRate) {
            /**
             * Pass 0 to identify which variable is being updated.
             */
            int what = 0;
            /** The frequency is halved before being passed to the synthesizer. */
            int value = this.driver.getAudioFrequency() / 2;
            // Example: a driver frequency of 22050 sends 11025 to the synthesizer.
            JNILibrary.updateSettingsJNISynth(what, value);
        }

        /**
         * Update Reverb in C library for Synthesizer.
         */
        if (this.updateReverb) {
            /**
             * Pass 1 to identify which variable is being updated.
             */
            JNILibrary.updateSettingsJNISynth(1, ((this.driver.isEnableReverb()) ? 1 : 0));
        }

        /**
         * Update Chorus in C library for Synthesizer.
         */
        if (this.updateChorus) {
            /**
             * Pass 2 to identify which variable is being updated.
             */
            JNILibrary.updateSettingsJNISynth(2, ((this.driver.isEnableChorus()) ? 1 : 0));
        }

        /**
         * Update Polyphony in C library for Synthesizer.
         */
        if (this.updatePolyphony) {
            /**
             * Pass 3 to identify which variable is being updated.
             */
            JNILibrary.updateSettingsJNISynth(3, this.driver.getValPolyphony());
        }

        /**
         * Update Number of Periods in C library for Synthesizer.
         */
        if (this.updatePeriods) {
            /**
             * Pass 4 to identify which variable is being updated.
             */
            JNILibrary.updateSettingsJNISynth(4, this.driver.getValPeriods());
        }

        /**
         * Update Number of Periods Size in C library for Synthesizer.
         */
        if (this.updatePeriodSize) {
            /**
             * Pass 5 to identify which variable is being updated.
             */
            JNILibrary.updateSettingsJNISynth(5, this.driver.getValPeriodSize());
        }

    }

    public void resetPerformanceSettings() {
        ArrayList<MidiOutputPort> newPorts = new ArrayList<MidiOutputPort>(this.loadedPorts);
        this.unloadAllFonts();
        for (MidiOutputPort port : newPorts) {
            this.connect(port);
        }
        newPorts.clear();
    }

    public void release() {
    }

    /**
     * Only empties the Java list; fonts already loaded in the native synthesizer are not unloaded
     * here. Throws if init has not run.
     */
    public void dealloc() {
        /**
         * Clear loaded port
         */
        this.loadedPorts.clear();
    }

    /**
     * Lists and the driver must exist before createFluidsynth, which writes the quality preset
     * into the driver.
     */
    public MidiSynth init(int byWhom, int audioMIx) {

        this.allowInput = false;

        /**
         * Init arraylist
         */
        this.loadedPorts = new ArrayList<MidiOutputPort>();

        /**
         * Init array list
         */
        this.loadingPorts = new ArrayList<MidiOutputPort>();

        this.driver = new AudioDriver(audioMIx);
        this.playNow = false;
        this.createFluidsynth(byWhom);

        return this;
    }

    /**
     * Input handling on the driver follows analyzeInput; requires init to have created the driver.
     */
    public void enableAnalyzingInput(boolean enable) {
        this.analyzeInput = enable;
        this.allowInput = this.analyzeInput;
        this.driver.setHandleInput(this.allowInput);
    }

    /**
     * Ports match by equal sound font ranges, not by identity. A null list counts as nothing
     * loaded; isPortAlreadyLoading below uses the same rule.
     */
    public boolean isPortAlreadyLoaded(MidiOutputPort thePort) {
        if (this.loadedPorts != null) {
            for (MidiOutputPort loadedPort : this.loadedPorts) {
                if (SoundFontRange.equalRanges(loadedPort.soundFontRange, thePort.soundFontRange)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPortAlreadyLoading(MidiOutputPort thePort) {
        if (this.loadingPorts != null) {
            for (MidiOutputPort loadingPort : this.loadingPorts) {
                if (SoundFontRange.equalRanges(loadingPort.soundFontRange, thePort.soundFontRange)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when no loaded port fully covers the new range and every loading port fully covers
     * it; empty or null lists give true. Example: a new range with total 12 is skipped when a
     * loaded port's intersection with it is 12.
     */
    public boolean shouldLoadSoundFontRange(final SoundFontRange newFontRange) {
        if (this.loadedPorts != null) {

            for (MidiOutputPort aPort : loadedPorts) {
                // an already loaded port fully covers the new range
                if (SoundFontRange.getIntersectionRange(aPort.soundFontRange, newFontRange) == newFontRange.total) {
                    return false;
                }
            }
        }
        if (loadingPorts != null) {
            for (MidiOutputPort aPort : loadingPorts) {
                // any loading port that does not fully cover the new range blocks loading
                if (SoundFontRange.getIntersectionRange(aPort.soundFontRange, newFontRange) != newFontRange.total) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Unloads the loaded ports whose range is fully covered by the new range.
     *
     * @param newFontRange range of the font about to be loaded.
     */
    public void fixSoundFontStackNewFontRange(SoundFontRange newFontRange) {
        ArrayList<Integer> indicesToRemove = new ArrayList<Integer>();
        for (int i = 0; i < this.loadedPorts.size(); i++) {
            MidiOutputPort aPort = this.loadedPorts.get(i);
            // A loaded port is dropped when its whole range lies inside the new one. It leaves the
            // list even when unloadFont reports a negative result.
            if (SoundFontRange.getIntersectionRange(aPort.soundFontRange, newFontRange) == aPort.soundFontRange.total) {
                int hasError = this.unloadFont(aPort.loadedSountFontId);
                if (hasError >= 0) {
                    Log.i("GuitarTabs", "Unloaded successfully: " + aPort.soundFont);
                }
                indicesToRemove.add(i);
            }
        }

        // remove from the back so the remaining indices stay valid
        for (int j = indicesToRemove.size() - 1; j >= 0; j--) {
            // intValue makes this call remove(int) by index rather than remove(Object), which
            // would look for an Integer element.
            loadedPorts.remove(indicesToRemove.get(j).intValue());
        }
        indicesToRemove.clear();
    }

    public ArrayList<SoundFontRange> loadedMidiInstruments() {
        ArrayList<SoundFontRange> ret = new ArrayList<SoundFontRange>();
        for (MidiOutputPort aPort : this.loadedPorts) {
            ret.add(aPort.getSoundFontRange());
        }

        return ret;
    }

    /**
     * Does nothing when the same range is loaded or loading, or when shouldLoadSoundFontRange
     * refuses it. Fonts covered by the new range are unloaded before the new font is loaded.
     */
    public void connect(MidiOutputPort thePort) {

        Log.i("SoundFont", "Connect to load sound font... ");
        if (!this.isPortAlreadyLoaded(thePort) && !this.isPortAlreadyLoading(thePort) && this.shouldLoadSoundFontRange(thePort.soundFontRange)) {
            Log.i("SoundFont", "!this.isPortAlreadyLoaded(thePort) && !this.isPortAlreadyLoading(thePort) && this.shouldLoadSoundFontRange(thePort.soundFontRange)");
            this.fixSoundFontStackNewFontRange(thePort.soundFontRange);
            Log.i("SoundFont", "DONE fixSoundFontStackNewFontRange");
            this.loadingPorts.add(thePort);
            Log.i("SoundFont", "DONE this.loadingPorts.add(thePort);");
            int sfId = this.loadFont(thePort.soundFont);

            Log.i("SoundFont", "DONE int sfId = this.loadFont(thePort.soundFont);");

            Log.i("SoundFont", "font to load: " + thePort.soundFont);

            // A negative id means the native load failed, so the port gets no font id.
            if (sfId >= 0) {
                Log.i("SoundFont", "if (sfId >= 0): sfId " + sfId);
                thePort.setLoadedSountFontId(sfId);
                Log.i("SoundFont", "thePort.setLoadedSountFontId(sfId): sfId " + sfId);
                this.loadedPorts.add(thePort);
            } else {
                Log.i("SoundFont", "!!!if (sfId >= 0): sfId " + sfId);
            }

            this.loadingPorts.remove(thePort);

        } else {
            Log.i("SoundFont", "No action on connect!");
        }
    }

    /**
     * Unloads the native font only; the port stays in loadedPorts.
     */
    public void disconnect(MidiOutputPort thePort) {
        this.unloadFont(thePort.loadedSountFontId);
    }

    public void setPlaying(boolean isPlaying) {
        Log.i("DebugPlayback", System.currentTimeMillis() + " MidiSynth setPlaying -> " + isPlaying + " | playNow = " + this.playNow);

        // driver.start runs only on the change from stopped to playing, so repeated true calls do
        // not restart it. playNow gates audioCallback.
        if (isPlaying) {
            if (!this.playNow) {
                Log.i("DebugPlayback", System.currentTimeMillis() + " !playNow = !" + this.playNow + " will be set to " + (!this.playNow));
                this.driver.start();
            }

            this.playNow = true;
        } else {

            // Stops only when the driver reports AudioTrack.PLAYSTATE_PLAYING; playNow is cleared
            // either way.
            if (this.driver != null && this.driver.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                this.driver.stop();
            }
            this.playNow = false;
        }
    }

    /**
     * @return the loadedPorts
     */
    public ArrayList<MidiOutputPort> getLoadedPorts() {
        return this.loadedPorts;
    }

    /**
     * @param loadedPorts the loadedPorts to set
     */
    public void setLoadedPorts(ArrayList<MidiOutputPort> loadedPorts) {
        this.loadedPorts = loadedPorts;
    }

    /**
     * @return the loadingPorts
     */
    public ArrayList<MidiOutputPort> getLoadingPorts() {
        return this.loadingPorts;
    }

    /**
     * @param loadingPorts the loadingPorts to set
     */
    public void setLoadingPorts(ArrayList<MidiOutputPort> loadingPorts) {
        this.loadingPorts = loadingPorts;
    }

    /**
     * @return the isUsingDefault
     */
    public boolean isUsingDefault() {
        return this.isUsingDefault;
    }

    /**
     * @param isUsingDefault the isUsingDefault to set
     */
    public void setUsingDefault(boolean isUsingDefault) {
        this.isUsingDefault = isUsingDefault;
    }

    /**
     * This will create synthesizer settings, synthesizer and load a default font
     */
    public void initializeMidiSynth(int byWhom) {
        /**
         * Creates settings.
         */
        JNILibrary.createSettingsJNISynth();

        /**
         * Creates synthesizer.
         */
        JNILibrary.createSynthJNISynth();

        /**
         * Loads a default font in synthesizer.
         */
        JNILibrary.loadFontJNISynth(byWhom);
    }


    /**
     * Loads an instrument in the synthesizer.
     *
     * @param fontPath file path of the font.
     * @return id of the loaded instrument in the synthesizer, negative if instrument is not loaded.
     */
    public int loadFont(String fontPath) {
        /**
         * Load Font from desired file path.
         */
        int fontId = JNILibrary.loadFontFromFontPathJNISynth(fontPath);

        // A negative id means the font was not loaded and is returned as is.
        if (fontId >= 0) {
            Log.i("DebugPlayback", System.currentTimeMillis() + " SoundFont loaded successfully: " + fontPath);
        }

        return fontId;
    }

    /**
     * Unloads an instrument in the synthesizer.
     *
     * @param fontId id of the instrument to unload.
     */

    public int unloadFont(int fontId) {
        // Stays 0 when the native call throws, so callers checking for a non-negative result read
        // that as success.
        int hasError = 0;
        try {
            hasError = JNILibrary.unloadFontJNISynth(fontId);
        } catch (Exception e) {
            Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR ON synth.unloadfont " + fontId);
            e.printStackTrace();
        }
        return hasError;
    }

    public void unloadAllFonts() {
        // Unloads every loaded font by its stored id, then clears the list whatever each unload
        // returned.
        if (this.loadedPorts != null && this.loadedPorts.size() > 0) {
            int hasError = -1;
            for (MidiOutputPort aPort : this.loadedPorts) {
                hasError = this.unloadFont(aPort.loadedSountFontId);
                if (hasError >= 0) {
                    Log.i("GuitarTabs", "Successfully unloaded: " + aPort.soundFont);
                }
            }
            if (this.loadedPorts != null) this.loadedPorts.clear();
        }
    }

    public void playSampleMidi(int byWhom) {
        JNILibrary.playMidiJNISynth(byWhom);
    }

    /**
     * Play a midi file at a given location
     */
    public void playMidiFileAtLocation(String theLocation) {
        JNILibrary.playMidiAtLocationJNISynth(theLocation);
    }

    public void playMidiFile(String midiFileName, int byWhom) {
        JNILibrary.playMidiFileJNISynth(midiFileName, byWhom);
    }

    public void stopPlayingMidiFile() {
        JNILibrary.stopMidiJNISynth();
    }

    /**
     * Resets the synthesizer.
     */
    public void sendSystemReset() {
        JNILibrary.systemResetJNISynth();
    }

    public void sendNoteOn(int channel, int note, int velocity) {
        JNILibrary.playNoteOnJNISynth(channel, note, velocity);
    }

    public void sendNoteOff(int channel, int note, int velocity) {
        JNILibrary.playNoteOffJNISynth(channel, note, velocity);
    }

    public void sendAllNotesOff() {
    }

    public int sendProgramChange(int channel, int value) {
        int identifier = JNILibrary.programChangeJNISynth(channel, value);
        return identifier;
    }

    public void sendControlChane(int channel, int controller, int value) {
        JNILibrary.controlChangeJNISynth(channel, controller, value);
    }

    public void sendPitchBend(int channel, int valueLo) {
        JNILibrary.pitchBendJNISynth(channel, valueLo);
    }

    /**
     * True only when a driver exists and holds an audio track.
     */
    public boolean isAudioTrackAvailable() {
        return ((this.driver != null) ? this.driver.getTrack() != null : false);
    }

    /**
     * @return the updateSampleRate
     */
    public boolean isUpdateSampleRate() {
        return this.updateSampleRate;
    }

    /**
     * @param updateSampleRate the updateSampleRate to set
     */
    public void setUpdateSampleRate(boolean updateSampleRate) {
        this.updateSampleRate = updateSampleRate;
    }

    /**
     * @return the updateReverb
     */
    public boolean isUpdateReverb() {
        return this.updateReverb;
    }

    /**
     * @param updateReverb the updateReverb to set
     */
    public void setUpdateReverb(boolean updateReverb) {
        this.updateReverb = updateReverb;
    }

    /**
     * @return the updateChorus
     */
    public boolean isUpdateChorus() {
        return this.updateChorus;
    }

    /**
     * @param updateChorus the updateChorus to set
     */
    public void setUpdateChorus(boolean updateChorus) {
        this.updateChorus = updateChorus;
    }

    /**
     * @return the updatePolyphony
     */
    public boolean isUpdatePolyphony() {
        return this.updatePolyphony;
    }

    /**
     * @param updatePolyphony the updatePolyphony to set
     */
    public void setUpdatePolyphony(boolean updatePolyphony) {
        this.updatePolyphony = updatePolyphony;
    }

    /**
     * @return the updatePeriods
     */
    public boolean isUpdatePeriods() {
        return this.updatePeriods;
    }

    /**
     * @param updatePeriods the updatePeriods to set
     */
    public void setUpdatePeriods(boolean updatePeriods) {
        this.updatePeriods = updatePeriods;
    }

    /**
     * @return the updatePeriodSize
     */
    public boolean isUpdatePeriodSize() {
        return this.updatePeriodSize;
    }

    /**
     * @param updatePeriodSize the updatePeriodSize to set
     */
    public void setUpdatePeriodSize(boolean updatePeriodSize) {
        this.updatePeriodSize = updatePeriodSize;
    }

}
