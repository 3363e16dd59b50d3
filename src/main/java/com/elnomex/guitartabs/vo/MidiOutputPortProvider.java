/*
 * Creates and holds the synthesizer and its receiver, and loads or unloads sound fonts on that
 * synthesizer. synth or receiver must be called first, because most other methods dereference the
 * synth field without a null check. Loading first tries the app's store fonts through
 * MidiOutputPort.storeLoadedPortForInstrument. Otherwise it loads one of the preloaded ports that
 * outputPorts builds from bundlePath plus the catalogue file names.
 */
package com.elnomex.guitartabs.vo;

import android.util.Log;

import com.elnomex.guitartabs.util.Constants;

import java.util.ArrayList;

public class MidiOutputPortProvider {

    /**
     * Joined to each file name by plain concatenation, so it needs a trailing separator: "dir/"
     * plus "TimGM-piano.sf2" gives "dir/TimGM-piano.sf2".
     */
    String bundlePath;
    MidiSynth synth;
    MidiReceiver receiver;

    public String getBundlePath() {
        return bundlePath;
    }

    public void setBundlePath(String bundlePath) {
        this.bundlePath = bundlePath;
    }

    public MidiOutputPortProvider init() {
        return this;
    }

    /**
     * Builds fresh port objects on every call for positions 0 up to
     * Constants.PreloadedSoundFontCount, each file paired with the range of the same position.
     * That count must not exceed the seven catalogue entries, or get throws.
     */
    public ArrayList<MidiOutputPort> outputPorts() {
        ArrayList<MidiOutputPort> ports = new ArrayList<MidiOutputPort>();
        for (int anSF = 0; anSF < Constants.PreloadedSoundFontCount; anSF++) {
            String fontName = MidiOutputPort.soundFonts().get(anSF);
            String soundFontPath = bundlePath + fontName;
            MidiOutputPort aPort = MidiOutputPort.initWithSoundFont(soundFontPath,
                    MidiOutputPort.midiRangeForSoundFont(anSF));
            ports.add(aPort);
        }
        return ports;
    }

    /**
     * Each call replaces the held synth with a new one, so calling receiver again also drops the
     * synth that the previous receiver wraps.
     */
    public MidiSynth synth(int version, int altSetting) {
        synth = new MidiSynth();
        synth.init(version, altSetting);
        return synth;
    }

    /**
     * The provider keeps the returned receiver in its own field, and MidiPlayer routes its audio
     * callbacks through that field.
     */
    public MidiReceiver receiver(int version, int altSetting) {
        MidiReceiver aReceiver = new MidiReceiver(this.synth(version, altSetting));
        this.receiver = aReceiver;
        return receiver;
    }

    /**
     * The -1 instrument lands on the general preloaded font, unless some store font's parsed range
     * happens to include -1.
     */
    public void loadGeneralMidi(GuitarTabsApp appContext) {
        loadMidiInstrument(-1, false, appContext);
    }

    /**
     * Percussion takes the first store font. Otherwise this takes the first font whose parsed
     * range covers the instrument, or the first font again if none does. An empty font list throws
     * IndexOutOfBoundsException at get(0), and the method returns whatever loadFont reports for
     * the chosen file path.
     */
    public int loadMidiInstrumentWithID(int instrument, boolean isPercussion, GuitarTabsApp appContext) {

        SoundFont aSoundFont = null;

        if (!isPercussion) {
            for (int i = 0; i < appContext.getAvailableSoundFonts().size(); i++) {
                if (SoundFontRange.IsInstrumentInRange(instrument,
                        MidiOutputPort.rangeFromSupportedInstrumentAttr((appContext
                                .getAvailableSoundFonts().get(i)).getMidiInstrumentsSupported()))) {
                    aSoundFont = appContext.getAvailableSoundFonts().get(i);
                    break;
                }

            }
        } else {
            aSoundFont = appContext.getAvailableSoundFonts().get(0);
        }

        if (aSoundFont == null) {
            // no font covers the instrument, fall back to the first one
            aSoundFont = appContext.getAvailableSoundFonts().get(0);
        }

        return synth.loadFont(aSoundFont.getFilePath());
    }

    /**
     * A matching store font is loaded as its own port. Otherwise each preloaded position from
     * soundFontIdxForInstrument is loaded from a freshly built outputPorts list, which is the
     * percussion font for percussion.
     */
    public void loadMidiInstrument(int instrument, boolean isPercussion, GuitarTabsApp appContext) {

        MidiOutputPort storeLoadedPort = MidiOutputPort.storeLoadedPortForInstrument(instrument,
                isPercussion, appContext);
        if (storeLoadedPort != null) {
            Log.i("GuitarTabs", "Loaded store loaded port!");
            SoundFontLoaderTask loaderTask = new SoundFontLoaderTask();
            loaderTask.initWithSynth(this.synth, storeLoadedPort);
            loaderTask.release();
        } else {

            ArrayList<Integer> arrIdxs = MidiOutputPort.soundFontIdxForInstrument(instrument,
                    isPercussion);

            for (Integer integer : arrIdxs) {
                int arrIdx = integer;
                SoundFontLoaderTask loaderTask = new SoundFontLoaderTask();
                loaderTask.initWithSynth(this.synth, this.outputPorts().get(arrIdx));
                loaderTask.release();
            }
        }
    }

    public int unloadSoundFont(int fontId) {
        return this.synth.unloadFont(fontId);
    }

    public void unloadMidiInstrument(int instrument, boolean isPercussion, GuitarTabsApp appContext) {
        ArrayList<Integer> arrIdxs = MidiOutputPort.soundFontIdxForInstrument(instrument,
                isPercussion);

        for (Integer integer : arrIdxs) {
            int arrIdx = integer;
            synth.disconnect(this.outputPorts().get(arrIdx));
        }
    }

    public void setSynthPlaying(boolean isPlaying) {
        this.synth.setPlaying(isPlaying);
    }

    public void unloadAllFonts() {
        this.synth.unloadAllFonts();
    }

    public int unloadFont(int fontId) {
        return this.synth.unloadFont(fontId);
    }

    public void updateAudioQualitySetting() {
        this.synth.resetPerformanceSettings();
    }

    public void enableSoundInputAnalysis(boolean isEnabled) {
        this.synth.enableAnalyzingInput(isEnabled);
    }

    public void restartRunningSynthesizer(GuitarTabsApp appContext) {

    }

    public void resetSynth() {
        if (this.synth != null) {
            this.synth.sendSystemReset();
        }
    }

    public void cleanSynth() {
        if (this.synth != null) {
            this.synth.cleanFluidSynth();
        }
    }

    public void releaseLoadedInstruments() {

    }

    public void release() {
        dealloc();
    }

    /**
     * Needs both synth and receiver to be set, as neither is checked for null here.
     */
    public void dealloc() {
        synth.release();
        receiver.release();
        releaseLoadedInstruments();
    }
}
