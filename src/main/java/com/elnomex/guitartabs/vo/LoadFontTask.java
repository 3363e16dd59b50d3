/*
 * Loads the sound font needed for one instrument when run. It first maps the instrument and
 * percussion flag to an index in the app context's list of available sound fonts, then fetches
 * that font through the SoundFontManager singleton. If the manager has not loaded it yet,
 * SoundEngine loads the instrument, the returned synth id is written onto the font, the engine is
 * flagged ready and the font is registered as loaded; a font that is already loaded is left alone.
 * Set instrument and isPercussion before run is called.
 */
package com.elnomex.guitartabs.vo;

import android.util.Log;

import com.elnomex.guitartabs.business.SoundEngine;
import com.elnomex.guitartabs.business.SoundFontManager;
import com.elnomex.guitartabs.util.StopWatch;

public class LoadFontTask implements Runnable {
    /**
     * Measures elapsed time for the logs; it is replaced for the load step and cleared when run
     * ends.
     */
    private StopWatch timer = null;
    /**
     * Program number used to pick the font index and passed to SoundEngine.
     */
    public int instrument = 0;
    public boolean isPercussion = false;

    @Override
    public void run() {
        timer = new StopWatch();
        timer.start();
        SoundFont aFont = null;
        int appContextIdx = 0;
        Log.i("DebugPlayback", System.currentTimeMillis() + " Start LoadFontTask Find SoundFont in appContext...");
        // Percussion takes precedence over the instrument number; instrument 0 without percussion
        // goes straight to index 0.
        if (instrument == 0 && !isPercussion) {
            Log.i("DebugPlayback", System.currentTimeMillis() + " sound font range is on 0, 129 for instrument " + instrument + " for song store!");
            appContextIdx = 0;
        } else if (isPercussion) {
            // drums
            Log.i("DebugPlayback", System.currentTimeMillis() + " sound font range IS PERCUSSION for instrument " + instrument);
            appContextIdx = 2;
        } else {
            // Range checks run in this order and the first match wins; an instrument in none of
            // them falls back to index 0.
            if (SoundFontRange.IsInstrumentInRange(instrument, MidiOutputPort.midiRangeForSoundFont(2))) {
                Log.i("DebugPlayback", System.currentTimeMillis() + " sound font range is on 24, 1 for instrument " + instrument);
                appContextIdx = 1;
            } else if (SoundFontRange.IsInstrumentInRange(instrument, MidiOutputPort.midiRangeForSoundFont(5))) {
                Log.i("DebugPlayback", System.currentTimeMillis() + " sound font range is on 128, 1 for instrument " + instrument);
                appContextIdx = 2;
            } else if (SoundFontRange.IsInstrumentInRange(instrument, MidiOutputPort.midiRangeForSoundFont(6))) {
                Log.i("DebugPlayback", System.currentTimeMillis() + " sound font range is on 0, 129 for instrument " + instrument);
                appContextIdx = 0;
            } else {
                Log.i("DebugPlayback", System.currentTimeMillis() + " sound font range NOT FOUND for instrument " + instrument);
                appContextIdx = 0;
            }
        }
        // Stopped here, so the elapsed time in the next logs covers only choosing the index.
        timer.stop();
        if (SoundFontManager.getInstance().getAppContext() != null) {
            if (SoundFontManager.getInstance().getAppContext().getAvailableSoundFonts() != null) {
                if (!SoundFontManager.getInstance().getAppContext().getAvailableSoundFonts().isEmpty()) {
                    // The list must hold at least appContextIdx + 1 entries; a non-empty but
                    // shorter list makes get throw IndexOutOfBoundsException.
                    aFont = SoundFontManager.getInstance().getAppContext().getAvailableSoundFonts().get(appContextIdx);
                    Log.i("DebugPlayback", System.currentTimeMillis() + " Stop LoadFontTask Found SoundFont idx: " + appContextIdx + " after " + timer.getElapsedTimeSecs() + " secs.");
                } else {
                    Log.i("DebugPlayback", System.currentTimeMillis() + " Stop LoadFontTask | availableSoundFonts is EMPTY | NOT Found SoundFont idx: " + appContextIdx + " after " + timer.getElapsedTimeSecs() + " secs.");
                }
            } else {
                Log.i("DebugPlayback", System.currentTimeMillis() + " Stop LoadFontTask | availableSoundFonts is NULL | NOT Found SoundFont idx: " + appContextIdx + " after " + timer.getElapsedTimeSecs() + " secs.");
            }
        } else {
            Log.i("DebugPlayback", System.currentTimeMillis() + " Stop LoadFontTask | appContext is NULL | NOT Found SoundFont idx: " + appContextIdx + " after " + timer.getElapsedTimeSecs() + " secs.");
        }
        if (aFont != null) {
            // Loading happens only when the manager does not yet list this font as loaded.
            if (!SoundFontManager.getInstance().isSoundFontAlreadyLoaded(aFont)) {
                Log.i("DebugPlayback", System.currentTimeMillis() + " LoadFontTask : " + aFont.getFilename() + " is not yet loaded.... START LOAIDING");
                
                timer = new StopWatch();
                Log.i("DebugPlayback", System.currentTimeMillis() + " Start LoadFontTask loading sound font: " + aFont.getFilename());
                timer.start();
                // SoundEngine receives the instrument and percussion flag rather than the font;
                // the id it returns is stored on the font below.
                int anId = SoundEngine.getInstance().loadMidiInstrumentWithID(instrument, isPercussion);
                Log.i("DebugPlayback", System.currentTimeMillis() + " Done LoadFontTask loading sound font: " + aFont.getFilename() + " synth ID: " + anId
                        + " time spent " + timer.getElapsedTimeSecs() + " secs.");
                // The id is written onto the list entry at appContextIdx as well as onto aFont,
                // before the font is registered as loaded.
                SoundFontManager.getInstance().getAppContext().getAvailableSoundFonts().get(appContextIdx).setSynthId(anId);
                // The engine is marked ready before the font is added to the loaded set.
                SoundEngine.getInstance().setSoundEngineReadyForSongStore(true);
                aFont.setSynthId(anId);
                SoundFontManager.getInstance().addLoadedSoundFont(aFont);
                timer.stop();
                Log.i("DebugPlayback", System.currentTimeMillis() + " Stop LoadFontTask added loaded sound font: " + aFont.getFilename() + " synth ID: " + anId
                        + " stop time " + timer.getElapsedTimeSecs() + " secs.");
            } else {
                Log.i("DebugPlayback", System.currentTimeMillis() + " Stop LoadFontTask : " + aFont.getFilename() + " is already loaded.");
            }
        } else {
            Log.i("DebugPlayback", System.currentTimeMillis() + " aFont on LoadTask font supposedly for loading is NULL. NO AVAILABLE FONT FOUND!");
        }
        // Cleared so the next run starts with a fresh StopWatch.
        timer = null;
    }
}
