package com.elnomex.guitartabs.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.ViewGroup;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.activity.TabBrowserActivity;
import com.elnomex.guitartabs.activity.TabSongInfoActivity;
import com.elnomex.guitartabs.activity.TablatureViewActivity;
import com.elnomex.guitartabs.vo.AudioDriver;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.MidiEventVo;
import com.elnomex.guitartabs.vo.MidiReceiver;
import com.elnomex.guitartabs.vo.MidiSynth;
import com.elnomex.guitartabs.vo.SoundFont;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays a sample tab on the phone tab screen through the app's own sound chain (SoundEngine,
 * MidiSynth, the native fluidsynth synthesizer with the preloaded sound font, AudioDriver). Under
 * Robolectric AudioTrack.write discards the samples, so the test watches SoundEngine.soundBuffer,
 * the buffer the writer thread renders into and hands to AudioDriver.write.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private static final int TWO_TRACKS = 5; // the library's list position of Two Tracks

	/**
	 * Idles the main looper for about ms milliseconds, returning the loudest sample seen in the sound
	 * buffer. AudioTrack.write does not block here, so the writer renders far faster than real time
	 * and a note sounds in the buffer for a few milliseconds only: the buffer is read without pause.
	 */
	public static int runAndListen(long ms) {
		int peak = 0;
		long idled = 0;
		for (long now = System.currentTimeMillis(), end = now + ms; now < end; now = System.currentTimeMillis()) {
			if (now - idled >= 20) {
				shadowOf(Looper.getMainLooper()).idle();
				idled = now;
			}
			short[] buffer = SoundEngine.getInstance().soundBuffer;
			for (int i = 0; buffer != null && i < buffer.length; i++) {
				peak = Math.max(peak, Math.abs(buffer[i]));
			}
		}
		return peak;
	}

	/**
	 * Opens the library's tab at the given list position as the tab info's play button does, and
	 * waits until it is drawn and its sound font loaded.
	 */
	private static TablatureViewActivity openTab(int position) throws Exception {
		TabBrowserActivity browser = Robolectric.buildActivity(TabBrowserActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		browser.getSharedPreferences("GTAPrefFile", Context.MODE_PRIVATE).edit().putBoolean("isCountdownOn", false).commit();
		// The font manager is a singleton: forget fonts that earlier tests recorded.
		SoundFontManager.getInstance().resetLoadedSoundFonts();

		shadowOf(browser.getListView()).performItemClick(position);
		TabSongInfoActivity info = Robolectric.buildActivity(TabSongInfoActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
		runAndListen(300);
		info.findViewById(R.id.toggle_play_button).performClick();
		Intent tabIntent = shadowOf(info).getNextStartedActivity();
		TablatureViewActivity tab = Robolectric.buildActivity(TablatureViewActivity.class, tabIntent).setup().get();

		ViewGroup content = (ViewGroup) tab.findViewById(R.id.scrollview_content);
		for (int i = 0; i < 200 && (content.getChildCount() == 0 || !fontLoaded()); i++) {
			runAndListen(50);
		}
		assertTrue(fontLoaded());
		return tab;
	}

	private static boolean fontLoaded() {
		if (SoundFontManager.getInstance().getLoadedSoundFonts() != null) {
			for (SoundFont font : SoundFontManager.getInstance().getLoadedSoundFonts()) {
				if (font.getSynthId() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** The AudioTrack of the synth the tab screen plays through. */
	private static AudioTrack audioTrack(GuitarTabsApp app) throws Exception {
		MidiSynth synth = app.getSoundEngine().getMidiReceiver().getSynth();
		Field driver = MidiSynth.class.getDeclaredField("driver");
		driver.setAccessible(true);
		return synth.isAudioTrackAvailable() ? ((AudioDriver) driver.get(synth)).getTrack() : null;
	}

	/**
	 * Play renders the tab's notes into the buffer AudioDriver plays; pause (the same button) ends
	 * the game loop and the writer and stops the AudioTrack (MidiSynth.setPlaying asked getState,
	 * which is never PLAYSTATE_PLAYING, so the track kept playing).
	 */
	@Test
	public void playSoundsTheTabThroughTheSynthAndPauseStopsIt() throws Exception {
		TablatureViewActivity tab = openTab(3); // Simple Scale
		GuitarTabsApp app = (GuitarTabsApp) tab.getApplication();
		// Only the tab's own notes may sound: the metronome clicks are turned down.
		SoundEngine.getInstance().setMetronomeVolume(0);
		assertEquals(0, runAndListen(200));

		tab.findViewById(R.id.tab_view_button_play).performClick();
		assertTrue(app.getGameLoop().isRunning());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, audioTrack(app).getPlayState());
		int peak = runAndListen(2000);
		assertTrue("peak " + peak, peak > 100);

		tab.findViewById(R.id.tab_view_button_play).performClick();
		assertFalse(app.getGameLoop().isRunning());
		assertNull(SoundEngine.getInstance().synthWriteThread);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, audioTrack(app).getPlayState());
		short[] after = SoundEngine.getInstance().soundBuffer.clone();
		runAndListen(200);
		assertArrayEquals(after, SoundEngine.getInstance().soundBuffer);

		// With the countdown on, play returns at once: its ticks wait off the UI thread, then the loop starts.
		tab.getSharedPreferences("GTAPrefFile", Context.MODE_PRIVATE).edit().putBoolean("isCountdownOn", true).commit();
		tab.updateTablatureSettingsBySharedPreferences();
		tab.findViewById(R.id.tab_view_button_play).performClick();
		assertFalse(app.getGameLoop().isRunning());
		runAndListen(3500); // three ticks at 100 bpm and the latency wait
		assertTrue(app.getGameLoop().isRunning());
		tab.findViewById(R.id.tab_view_button_play).performClick();
	}

	/**
	 * Bend and vibrato points reach the synth as pitch bends (they were typed as program changes, so
	 * each one switched the effects channel to program 0), and a bend ends at the centre, 64 (it
	 * ended at 0, two semitones down).
	 */
	@Test
	public void bendsAndVibratoSendPitchBendsAndKeepTheInstrument() throws Exception {
		// Effects: program 29 on channel 1 (effects channel 2); a full-tone bend up, then vibrato.
		File file = File.createTempFile("song", "-effects.gp3");
		try (InputStream in = PlaybackTest.class.getResourceAsStream("/gp/effects.gp3")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		GpSongVo song = new GpParser().parseGpFile(file.getPath(), 0, RuntimeEnvironment.getApplication(), false, true);
		ArrayList<Double> bends = new ArrayList<Double>();
		for (ArrayList<MidiEventVo> events : song.getMidiEvents().values()) {
			for (MidiEventVo event : events) {
				if (event.getMidiEventChannel() == 1 && event.getMidiEventType() == 4) {
					assertEquals(29, event.getMidiEventValue());
				} else if (event.getMidiEventType() == 6) {
					bends.add(event.getMidiEventPitchValue());
				}
			}
		}
		assertTrue(bends.contains(127.0));
		// The song only bends up: no point goes below the centre, and the last is back at it.
		assertEquals(64.0, bends.get(bends.size() - 1), 0);
		for (double bend : bends) {
			assertTrue("bend " + bend, bend >= 64);
		}
	}

	/**
	 * Plays Two Tracks (Guitar, Bass, Drums) on the tab screen and returns the keys of the notes
	 * the sequencer sends on channel 9, the drums' and the metronome's (37).
	 */
	private static ArrayList<Integer> drumKeysPlayed(TablatureViewActivity tab) throws Exception {
		final ArrayList<Integer> keys = new ArrayList<Integer>();
		GuitarTabsApp app = (GuitarTabsApp) tab.getApplication();
		app.getSoundEngine().getSequencer().setMidiReceiver(new MidiReceiver(app.getSoundEngine().getMidiReceiver().getSynth()) {
			@Override
			public void sendNoteOn(int channel, int key, int velocity) {
				if (channel == 9) {
					keys.add(key);
				}
				super.sendNoteOn(channel, key, velocity);
			}
		});
		tab.findViewById(R.id.tab_view_button_play).performClick();
		runAndListen(1500); // the first measure, 3/4 at 120 bpm
		tab.findViewById(R.id.tab_view_button_play).performClick();
		return keys;
	}

	/** Drum notes sound the MIDI numbers the file holds (they sounded their staff positions, 79, 65 and 72). */
	@Test
	public void drumNotesSoundTheDrumsTheFileHolds() throws Exception {
		ArrayList<Integer> keys = drumKeysPlayed(openTab(TWO_TRACKS));
		assertTrue(keys.toString(), keys.containsAll(Arrays.asList(42, 36, 38, 37)));
		assertFalse(keys.toString(), keys.contains(79) || keys.contains(65) || keys.contains(72));
	}

	/** A muted drum track, or a solo on another track, silences the drums but not the metronome. */
	@Test
	public void mutedOrNotSoloedDrumsAreSilentAndTheMetronomeSounds() throws Exception {
		TablatureViewActivity tab = openTab(TWO_TRACKS);
		SoundEngine.getInstance().setTrackMute(2, true); // Drums
		assertEquals(Collections.singleton(37), new HashSet<Integer>(drumKeysPlayed(tab)));

		SoundEngine.getInstance().setTrackMute(2, false);
		SoundEngine.getInstance().setTrackSolo(0, true); // Guitar
		assertEquals(Collections.singleton(37), new HashSet<Integer>(drumKeysPlayed(tab)));
	}
}
