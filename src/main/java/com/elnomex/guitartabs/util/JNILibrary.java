/*
 * Declares static native entry points backed by the "gpparser" library, which the static
 * initializer loads when the class is first initialized. One group parses a tab file at a given
 * path into header and song value objects for a chosen track. The other drives a synthesizer: it
 * creates, checks and deletes the synth, settings and player, loads sound fonts, plays MIDI files,
 * and sends note, controller, pitch-bend and program events. Every method returns an int whose
 * meaning is set on the native side.
 */
package com.elnomex.guitartabs.util;

import com.elnomex.guitartabs.vo.GpHeaderVo;
import com.elnomex.guitartabs.vo.GpSongVo;

/**
 * This class provides access to the native library with the GuitarPRO - file importer.
 * It is used to import the GuitarPRO files.
 */
public class JNILibrary
{
	public static native int getGpHeader(GpHeaderVo headerVo, String filePath, int trackNum);
	public static native int getGpSong(GpSongVo gpSong, String filePath, int trackNumberToParse, int trackType);

	public static native int isSynthNullJNISynth();
	public static native int isSettingsNullJNISynth();
	public static native int isPlayerNullJNISynth();
	public static native int playMidiJNISynth(int midiIndex);
	public static native int createSynthJNISynth();
	public static native int createSettingsJNISynth();
	public static native int createPlayerJNISynth();
	public static native int deletePlayerJNISynth();
	public static native int deleteSettingsJNISynth();
	public static native int deleteSynthJNISynth();
	public static native int clearJNISynth();
	public static native int loadFontFromFontPathJNISynth(String fontPath);
	public static native int playMidiFileJNISynth(String midiFilePath, int loopCount);
	public static native int playMidiAtLocationJNISynth(String strMs);
	public static native int stopMidiJNISynth();
	public static native int loadFontJNISynth(int drawable);
	public static native int unloadFontJNISynth(int id);
	public static native int fluidWriteJNISynth(short[] audio, int len);
	public static native int noteOnJNISynth();
	public static native int noteOffJNISynth();
	public static native int programResetJNISynth();
	public static native int systemResetJNISynth();
	public static native int updateSettingsJNISynth(int i1, int i2);
	public static native int playNoteOnJNISynth(int channel, int key, int velocity);
	public static native int playNoteOffJNISynth(int channel, int key, int velocity);
	public static native int controlChangeJNISynth(int channel, int control, int value);
	public static native int pitchBendJNISynth(int channel, int value);
	public static native int programChangeJNISynth(int channel, int program_num);

	static
	{
		// If the library cannot be loaded, initializing the class throws, and none of the methods
		// above can be called.
		System.loadLibrary("gpparser");
	}
}
