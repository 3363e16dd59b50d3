/*
 * Describes one synthesizer output port as a sound font file name plus the range of MIDI programs
 * it serves, and holds the static catalogue used to build such ports. The seven preloaded fonts
 * from soundFonts line up by position with the ranges in midiRangeForSoundFont, and
 * MidiOutputPortProvider pairs them position by position, so the two must change together. Store
 * fonts take another path: storeLoadedPortForInstrument parses each font's supported-instrument
 * string into a range and returns a port for the first one that covers the instrument.
 */
package com.elnomex.guitartabs.vo;

import android.util.Log;

import com.elnomex.guitartabs.util.Constants;

import java.util.ArrayList;

public class MidiOutputPort {

    int loadedSountFontId;
    SoundFontRange soundFontRange;
    public String soundFont;
    /**
     * Shared by every port, this indexes availableGeneralMidiSoundFonts, which has two entries, so
     * a value outside 0..1 makes preferredGeneralMidiSoundFont throw IndexOutOfBoundsException;
     * the steel and nylon indexes below work the same way over two and three entries.
     */
    static int preferredGMSoundFontIdx = 0;
    static int preferredSteelStringSoundFontIdx = 0;
    static int preferredNylonStringSoundFontIdx = 0;

    public MidiOutputPort(String theSoundFont, SoundFontRange theRange) {
        this.soundFont = theSoundFont;
        this.soundFontRange = theRange;
    }

    public static MidiOutputPort initWithSoundFont(String theSoundFont, SoundFontRange theRange) {
        Log.i("SoundFont", "MidiOutputPort with sound font: " + theSoundFont);
        MidiOutputPort ret = new MidiOutputPort(theSoundFont, theRange);
        return ret;
    }

    /**
     * The second argument is a length, as rangeFromSupportedInstrumentAttr also uses it: case 1
     * starts at 24 with length 8, covering programs 24 through 31, and case 6 covers 0 through
     * 128. Positions outside 0..6 get a range of length 0.
     */
    public static SoundFontRange midiRangeForSoundFont(int soundFontType) {

        SoundFontRange range;

        switch (soundFontType) {
            case 0:
                range = SoundFontRange.makeRange(0, 8);
                break;
            case 1:
                range = SoundFontRange.makeRange(24, 8);
                break;
            case 2:
                range = SoundFontRange.makeRange(24, 1);
                break;
            case 3:
                range = SoundFontRange.makeRange(25, 1);
                break;
            case 4:
                range = SoundFontRange.makeRange(32, 8);
                break;
            case 5:
                range = SoundFontRange.makeRange(128, 1);
                break;
            case 6:
                range = SoundFontRange.makeRange(0, 129);
                break;
            default:
                range = SoundFontRange.makeRange(0, 0);
                break;
        }
        return range;
    }

    public static ArrayList<String> availableGeneralMidiSoundFonts() {
        ArrayList<String> ret = new ArrayList<String>();
        ret.add("Gravis_Ultrasound_Classic_PachSet_v1.6.sf2");
        ret.add("TimGM6mb.sf2");

        return ret;
    }

    public static String preferredGeneralMidiSoundFont() {
        return availableGeneralMidiSoundFonts().get(preferredGMSoundFontIdx);
    }

    public static ArrayList<String> availableSteelStringSoundFonts() {
        ArrayList<String> ret = new ArrayList<String>();
        ret.add("754-Donnys Guitar.SF2");
        ret.add("maestro-steel-guitar.sf2");

        return ret;
    }

    public static String preferredSteelStringSoundFont() {
        return availableSteelStringSoundFonts().get(preferredSteelStringSoundFontIdx);
    }

    public static ArrayList<String> availableNylonStringSoundFonts() {
        ArrayList<String> ret = new ArrayList<String>();
        ret.add("guitarra.sf2");
        ret.add("maestro-nylon.sf2");
        ret.add("Nylon_Fleta_Guitar_E-mu_10k.sf2");

        return ret;
    }

    public static String preferredNylonStringSoundFont() {
        return availableNylonStringSoundFonts().get(preferredNylonStringSoundFontIdx);
    }

    /**
     * Builds a new list of seven entries on each call, and position n here is paired with
     * midiRangeForSoundFont(n). Reordering one without the other gives files the wrong program
     * ranges. Slots 2, 3 and 6 follow the static preference indexes at call time.
     */
    public static ArrayList<String> soundFonts() {
        ArrayList<String> ret = new ArrayList<String>();
        ret.add("TimGM-piano.sf2");
        ret.add("TimGM-guitar.sf2");
        ret.add(preferredNylonStringSoundFont());
        ret.add(preferredSteelStringSoundFont());
        ret.add("TimGM-bass.sf2");
        ret.add("TimGM-percussion.sf2");
        ret.add(preferredGeneralMidiSoundFont());

        return ret;
    }

    /**
     * Always returns a one-element list. Percussion wins over the instrument id, so program 24
     * with isPercussion true still yields the percussion index, and any other non-percussion id,
     * including -1, gets the general index.
     */
    public static ArrayList<Integer> soundFontIdxForInstrument(int instrumentId, boolean isPercussion) {
        ArrayList<Integer> ret = new ArrayList<Integer>();
        if (isPercussion) {
            ret.add(Constants.PreloadedSoundFontPercussionIndex);
        } else if (instrumentId == 24) {
            // GM program 24: nylon string guitar
            ret.add(Constants.PreloadedSoundFontNylonStringGuitarIndex);
        } else {
            ret.add(Constants.PreloadedSoundFontGeneralIndex);
        }

        return ret;
    }

    /**
     * Returns a new port for the first store font in list order whose parsed range contains the
     * instrument, so overlapping ranges resolve to the earliest font. Percussion never matches,
     * and both that case and an empty list return null, which sends the provider to the preloaded
     * fonts.
     */
    public static MidiOutputPort storeLoadedPortForInstrument(int instrument, boolean isPercussion, GuitarTabsApp appContext) {

        for (SoundFont aFont : appContext.getAvailableSoundFonts()) {
            SoundFontRange range = rangeFromSupportedInstrumentAttr(aFont.getMidiInstrumentsSupported());

            if (!isPercussion && SoundFontRange.IsInstrumentInRange(instrument, range)) {
                MidiOutputPort ret = MidiOutputPort.initWithSoundFont(aFont.getFilename(), range);
                return ret;
            }
        }

        return null;
    }

    /**
     * For "24-31" the two parts give min 24 and max 31, so start 24 and length 31 - 24 + 1 = 8.
     * For "0,5,9" only the first and last items count, giving start 0 and length 10, so gaps in a
     * list are treated as covered. Each part must be a plain integer, since Integer.parseInt
     * throws NumberFormatException otherwise, spaces included.
     */
    public static SoundFontRange rangeFromSupportedInstrumentAttr(String supportedInstruments) {
        int minValue = Integer.MIN_VALUE;
        int maxValue = Integer.MAX_VALUE;

        if (SoundFontRange.getIndexOfCharacterInStringRange("-", supportedInstruments) != -1) {
            String[] anArr = SoundFontRange.componentsSeparatedByString("-", supportedInstruments);
            if (anArr.length == 2) {
                minValue = Integer.parseInt(anArr[0]);
                maxValue = Integer.parseInt(anArr[1]);
            }
        } else {
            String[] anArr = SoundFontRange.componentsSeparatedByString(",", supportedInstruments);
            minValue = Integer.parseInt(anArr[0]);
            maxValue = Integer.parseInt(anArr[anArr.length - 1]);
        }

        return SoundFontRange.makeRange(minValue, (maxValue - minValue + 1));

    }

    public String getSoundFont() {
        return soundFont;
    }

    public void setSoundFont(String soundFont) {
        this.soundFont = soundFont;
    }

    public int getLoadedSountFontId() {
        return loadedSountFontId;
    }

    public void setLoadedSountFontId(int loadedSountFontId) {
        this.loadedSountFontId = loadedSountFontId;
    }

    public SoundFontRange getSoundFontRange() {
        return soundFontRange;
    }

    public void setSoundFontRange(SoundFontRange soundFontRange) {
        this.soundFontRange = soundFontRange;
    }

    public void release() {
        dealloc();
    }

    /**
     * Leaves an empty font name, a null range and id zero, so code still holding this port must
     * not read the range afterwards.
     */
    public void dealloc() {
        soundFont = "";
        soundFontRange = null;
        loadedSountFontId = 0;
    }
}
