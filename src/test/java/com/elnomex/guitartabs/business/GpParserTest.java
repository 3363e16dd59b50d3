package com.elnomex.guitartabs.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elnomex.guitartabs.util.JNILibrary;
import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpBendPointVo;
import com.elnomex.guitartabs.vo.GpChordDiagramDataVo;
import com.elnomex.guitartabs.vo.GpHeaderVo;
import com.elnomex.guitartabs.vo.GpMeasureHeaderVo;
import com.elnomex.guitartabs.vo.GpMeasureTrackPairVo;
import com.elnomex.guitartabs.vo.GpNoteEffectsDataVo;
import com.elnomex.guitartabs.vo.GpNoteVo;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GpTrackHeaderVo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reads the Guitar Pro samples of src/test/resources/gp (described in ../shared/gp/CONTENTS.md)
 * through GpParser the way the app does, in all three formats, and compares the model with what
 * CONTENTS.md lists. Beats are compared as strings such as "+960 quarter dotted 3:0": the position
 * in ticks (960 per quarter) from the beat's start time, the duration, then string:fret per note.
 */
@RunWith(RobolectricTestRunner.class)
public class GpParserTest {

	private static final String[] DURATIONS = { "whole", "half", "quarter", "eighth", "16th", "32nd", "64th", "128th" };

	/** Copies a sample to a temp file whose name ends like the sample's (the parser reads the version from it). */
	private static File copy(String name) throws Exception {
		File file = File.createTempFile("song", "-" + name);
		try (InputStream in = GpParserTest.class.getResourceAsStream("/gp/" + name)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/** Parses as TablatureViewService.getAuraLeeGpSong does (phone, playing data built). */
	private static GpSongVo parse(String name, int track) throws Exception {
		return new GpParser().parseGpFile(copy(name).getPath(), track, RuntimeEnvironment.getApplication(), false, true);
	}

	/** One track as CONTENTS.md lists it; channels shown 1-based like CONTENTS.md (the model keeps them 0-based). */
	private static String track(GpTrackHeaderVo t) {
		return t.getTrackName() + ", " + t.getNumberOfStrings() + " strings, tuning " + t.getStringTuning().subList(0, t.getNumberOfStrings())
				+ ", capo " + t.getCapo() + ", program " + t.getMidiChannel().getInstrument() + (t.isDrumTrack() ? " percussion" : "")
				+ ", channel " + (t.getChannel() + 1) + "/" + (t.getChannelEffects() + 1)
				+ ", volume " + t.getMidiChannel().getVolume() + ", balance " + t.getMidiChannel().getBalance();
	}

	/** A measure's time signature in force on every track ("new" where the header sets one), key, repeats, marker. */
	private static String measureHeader(GpSongVo song, int m) {
		GpMeasureHeaderVo h = song.getMeasureHeaders().get(m);
		String sig = null;
		for (GpMeasureTrackPairVo pair : song.getMeasureTrackPairs().get(m)) {
			String s = pair.getTimeSignatureNumerator() + "/" + pair.getTimeSignatureDenominator();
			assertEquals("time signature of every track", sig == null ? s : sig, s);
			sig = s;
		}
		return h.getDisplayNumber() + ": " + sig + (h.getNumerator() != 0 ? " new" : "") + ", key " + h.getKeyType() + "/" + h.getKeyMode()
				+ (h.isRepeatStart() ? ", repeat open" : "") + (h.getNumberOfRepetitions() > 0 ? ", repeat close " + h.getNumberOfRepetitions() : "")
				+ (h.getMarker() != null && h.getMarker().length() > 0 ? ", marker " + h.getMarker() : "");
	}

	/** One beat; with extras also note effects, chord diagram and text. */
	private static String beat(GpBeatVo b, boolean extras) {
		StringBuilder s = new StringBuilder("+" + Math.round(b.getStartTime() * 3840) + " " + DURATIONS[b.getDuration().getType() + 2]);
		if (b.isHasDottedNotes()) s.append(" dotted");
		if (b.getnTupletValue() > 0) s.append(" tuplet " + b.getnTupletValue());
		if (b.isRestBeat()) s.append(" rest");
		for (GpNoteVo n : b.getNotes()) {
			s.append(" " + (n.getStringIndex() + 1) + ":" + n.getFretNumber() + (n.isTied() ? " tied" : ""));
			if (extras) s.append(effects(n));
		}
		GpChordDiagramDataVo c = b.getChordDiagramData();
		if (extras && c != null && c.getName() != null) {
			s.append(" chord " + c.getName() + " from " + c.getBaseFretNumber() + ":");
			for (int f : c.getFrets()) s.append(f < 0 ? " x" : " " + f);
		}
		if (extras && b.getText() != null && b.getText().length() > 0) s.append(" text \"" + b.getText() + "\"");
		return s.toString();
	}

	/** A note's effects in CONTENTS.md's words; bend points in its units (position 0-12, quarter tones). */
	private static String effects(GpNoteVo n) {
		StringBuilder s = new StringBuilder();
		GpNoteEffectsDataVo e = n.getNoteEffectsData();
		if (e != null) {
			if (e.isHasHammerOnPullOff()) s.append(" [hammer-on/pull-off]");
			if (e.getSlideType() != 0) s.append(" [slide]");
			if (e.getBend() != null) {
				s.append(" [bend");
				for (GpBendPointVo p : e.getBend().getBendPoints()) s.append(" (" + p.getPosition() * 12 / 60 + "," + p.getValue() * 4 / 100 + ")");
				s.append("]");
			}
			if (e.isHasLeftHandedVibrato() || e.isHasWideVibrato()) s.append(" [vibrato]");
			if (e.isHasPalmMute()) s.append(" [palm mute]");
			if (e.isHasLetRing()) s.append(" [let ring]");
			if (e.getHarmonicType() == 1) s.append(" [natural harmonic]");
			if (e.isHasStaccato()) s.append(" [staccato]");
		}
		if (n.isDead()) s.append(" [dead note]");
		if (n.isGhost()) s.append(" [ghost note]");
		return s.toString();
	}

	/** The beats of measure m (0-based) on track t, joined by " | ". */
	private static String measure(GpSongVo song, int m, int t, boolean extras) {
		GpMeasureTrackPairVo pair = song.getMeasureTrackPairs().get(m).get(t);
		assertEquals(pair.getBeats().size(), pair.getBeatCount());
		List<String> beats = new ArrayList<String>();
		for (GpBeatVo b : pair.getBeats()) beats.add(beat(b, extras));
		return String.join(" | ", beats);
	}

	/** Asserts every measure of track t: expected[m]. */
	private static void assertMeasures(String file, GpSongVo song, int t, boolean extras, String... expected) {
		assertEquals(file, expected.length, song.getMeasuresCount());
		for (int m = 0; m < expected.length; m++) assertEquals(file + " measure " + (m + 1) + " track " + (t + 1), expected[m], measure(song, m, t, extras));
	}

	/** Tracks, tunings, channels, measures, time and key signatures, repeats, marker and tempo: the same in all formats. */
	@Test
	public void structure() throws Exception {
		String guitar = "6 strings, tuning [64, 59, 55, 50, 45, 40], capo ";
		for (int v = 3; v <= 5; v++) {
			GpSongVo song = parse("simple-scale.gp" + v, 0);
			assertEquals(1, song.getTracksCount());
			assertEquals("Guitar, " + guitar + "0, program 25, channel 1/2, volume 127, balance 63", track(song.getTrackHeaders().get(0)));
			assertEquals(100, song.getGpHeader().getTempo());
			assertEquals(4, song.getMeasuresCount());
			assertEquals(Arrays.asList("1: 4/4 new, key 0/0", "2: 4/4, key 0/0", "3: 4/4, key 0/0", "4: 4/4, key 0/0"),
					Arrays.asList(measureHeader(song, 0), measureHeader(song, 1), measureHeader(song, 2), measureHeader(song, 3)));

			// As DownloadSongUtil.setTrackDetails reads the tracks (no playing data).
			GpSongVo tracksOnly = new GpParser().parseGpFile(copy("two-tracks.gp" + v).getPath(), 0, RuntimeEnvironment.getApplication(), false, false);
			song = parse("two-tracks.gp" + v, 0);
			for (GpSongVo s : new GpSongVo[] { tracksOnly, song }) {
				assertEquals(3, s.getTracksCount());
				assertEquals("Guitar, " + guitar + "0, program 25, channel 1/2, volume 127, balance 63", track(s.getTrackHeaders().get(0)));
				assertEquals("Bass, 4 strings, tuning [43, 38, 33, 28], capo 0, program 33, channel 3/4, volume 127, balance 63", track(s.getTrackHeaders().get(1)));
				assertEquals("Drums, 6 strings, tuning [0, 0, 0, 0, 0, 0], capo 0, program 0 percussion, channel 10/10, volume 127, balance 63",
						track(s.getTrackHeaders().get(2)));
			}
			assertEquals(120, song.getGpHeader().getTempo());
			assertEquals(4, song.getMeasuresCount());
			// The G major key set when the files were made is not stored (CONTENTS.md, limits): key 0 everywhere.
			// The repeat close byte is 1 in .gp3/.gp4 and 2 in .gp5; all mean one repeat.
			assertEquals(Arrays.asList("1: 3/4 new, key 0/0, marker Intro", "2: 3/4, key 0/0, repeat open", "3: 4/4 new, key 0/0, repeat close 1", "4: 4/4, key 0/0"),
					Arrays.asList(measureHeader(song, 0), measureHeader(song, 1), measureHeader(song, 2), measureHeader(song, 3)));

			song = parse("effects.gp" + v, 0);
			assertEquals(1, song.getTracksCount());
			assertEquals("FX Guitar, " + guitar + "2, program 29, channel 1/2, volume 127, balance 63", track(song.getTrackHeaders().get(0)));
			assertEquals(90, song.getGpHeader().getTempo());
			assertEquals(4, song.getMeasuresCount());
			assertEquals("4: 4/4, key 0/0", measureHeader(song, 3));
		}
	}

	/** Beats, positions, durations, dots, triplets, rests, notes (string:fret) and ties of every track, each parsed as the selected track. */
	@Test
	public void beatsAndNotes() throws Exception {
		for (int v = 3; v <= 5; v++) {
			String file = "simple-scale.gp" + v;
			assertMeasures(file, parse(file, 0), 0, false,
					"+0 quarter 5:3 | +960 quarter 4:0 | +1920 quarter 4:2 | +2880 quarter 4:3",
					"+0 eighth 3:0 | +480 eighth 3:2 | +960 eighth 2:0 | +1440 eighth 2:1 | +1920 eighth 2:3 | +2400 eighth 1:0 | +2880 eighth 1:1 | +3360 eighth 1:3",
					"+0 half 1:1 | +1920 quarter rest | +2880 quarter 1:0",
					"+0 whole rest");

			file = "two-tracks.gp" + v;
			assertMeasures(file, parse(file, 0), 0, false,
					"+0 quarter 1:3 2:0 3:0 4:0 5:2 6:3 | +960 quarter dotted 3:0 | +2400 eighth 2:0",
					"+0 eighth tuplet 3 3:0 | +320 eighth tuplet 3 3:2 | +640 eighth tuplet 3 3:4 | +960 quarter 2:1 | +1920 quarter 2:1 tied",
					"+0 quarter 1:3 | +960 quarter 1:2 | +1920 half 1:0",
					"+0 whole 1:0 2:1 3:0 4:2 5:3");
			assertMeasures(file, parse(file, 1), 1, false,
					"+0 half dotted 4:3",
					"+0 quarter 4:3 | +960 quarter 3:2 | +1920 quarter 2:0",
					"+0 half 4:3 | +1920 half 3:3",
					"+0 whole 3:3");
			String drums = "+0 quarter 1:42 5:36 | +960 quarter 1:42 | +1920 quarter 1:42 3:38";
			assertMeasures(file, parse(file, 2), 2, false, drums, drums, drums + " | +2880 quarter 1:42", "+0 whole 1:49 5:36");

			file = "effects.gp" + v;
			assertMeasures(file, parse(file, 0), 0, false,
					"+0 quarter 3:5 | +960 quarter 3:7 | +1920 quarter 3:5 | +2880 quarter 3:7",
					"+0 half 2:8 | +1920 half 2:10",
					"+0 quarter 6:0 | +960 quarter 6:0 | +1920 quarter 2:1 | +2880 quarter 3:12",
					"+0 quarter 5:0 | +960 quarter 5:3 | +1920 quarter 4:5 | +2880 quarter rest");
		}
	}

	/**
	 * Note effects and bends, chord diagrams, beat text and lyrics. .gp3 has no lyrics, palm mute,
	 * staccato or chord diagrams (TuxGuitar's GP3 writer stores none); its vibrato and harmonic are
	 * beat effects in the file and land on the note.
	 */
	@Test
	public void effectsChordsTextAndLyrics() throws Exception {
		for (int v = 3; v <= 5; v++) {
			String file = "effects.gp" + v;
			GpSongVo song = parse(file, 0);
			String pm = v == 3 ? "" : " [palm mute]";
			assertMeasures(file, song, 0, true,
					"+0 quarter 3:5 [hammer-on/pull-off] | +960 quarter 3:7 [hammer-on/pull-off] | +1920 quarter 3:5 [slide] | +2880 quarter 3:7",
					"+0 half 2:8 [bend (0,0) (6,4) (12,4)] | +1920 half 2:10 [vibrato]",
					"+0 quarter 6:0" + pm + " | +960 quarter 6:0" + pm + " | +1920 quarter 2:1 [let ring] | +2880 quarter 3:12 [natural harmonic]",
					"+0 quarter 5:0 [dead note] | +960 quarter 5:3 [ghost note] | +1920 quarter 4:5" + (v == 3 ? "" : " [staccato]") + " | +2880 quarter rest");

			// One word per note from measure 1; the last word ("short") must reach the last note.
			assertEquals(file, v == 3 ? 0 : 1, song.getGpHeader().getLyrics().getTrackNumber());
			List<String> lyrics = new ArrayList<String>();
			for (int m = 0; m < song.getMeasuresCount(); m++) {
				StringBuilder s = new StringBuilder();
				for (GpBeatVo b : song.getMeasureTrackPairs().get(m).get(0).getBeats()) s.append(b.getLyrics() == null ? " -" : " " + b.getLyrics());
				lyrics.add(s.toString().trim());
			}
			assertEquals(file, v == 3 ? Arrays.asList("- - - -", "- -", "- - - -", "- - - -")
					: Arrays.asList("ham mer pull slide", "bend shake", "mute mute ring chime", "dead ghost short -"), lyrics);

			file = "two-tracks.gp" + v;
			song = parse(file, 0);
			String g = v == 3 ? "" : " chord G from 1: 3 0 0 0 2 3";
			String c = v == 3 ? "" : " chord C from 1: 0 1 0 2 3 x";
			assertEquals(file, "+0 quarter 1:3 2:0 3:0 4:0 5:2 6:3" + g + " text \"Intro riff\" | +960 quarter dotted 3:0 | +2400 eighth 2:0", measure(song, 0, 0, true));
			assertEquals(file, "+0 whole 1:0 2:1 3:0 4:2 5:3" + c + " text \"End\"", measure(song, 3, 0, true));
			// GpParser collects the diagrams, sorted by name, on the selected track.
			List<String> chords = new ArrayList<String>();
			if (song.getTrackHeaders().get(0).getChordsList() != null) {
				for (GpChordDiagramDataVo d : song.getTrackHeaders().get(0).getChordsList()) chords.add(d.getName() + " in measure " + (d.getMeasure() + 1));
			}
			assertEquals(file, v == 3 ? Arrays.asList() : Arrays.asList("C in measure 4", "G in measure 1"), chords);
		}
	}

	/** parseGpFileHeader gives title, artist, album, version string and tempo. */
	@Test
	public void header() throws Exception {
		String[][] songs = { { "simple-scale", "Simple Scale", "Test Artist", "Test Album", "100" }, { "two-tracks", "Two Tracks", "Band Two", "Second Album", "120" },
				{ "effects", "Effects", "FX Player", "FX Album", "90" } };
		for (String[] s : songs) {
			for (int v = 3; v <= 5; v++) {
				GpHeaderVo h = new GpParser().parseGpFileHeader(copy(s[0] + ".gp" + v).getPath());
				assertEquals(s[1] + " / " + s[2] + " / " + s[3] + " / FICHIER GUITAR PRO v" + v + ".00 / " + s[4],
						h.getTitle() + " / " + h.getInterpreter() + " / " + h.getAlbum() + " / " + h.getVersion() + " / " + h.getTempo());
			}
		}
	}

	/**
	 * A truncated file gives -4 and a non-GP file -3. GpParser drops that status (parseGpFile and
	 * parseGpFileHeader never read it), so the status is read from the native call the parser makes;
	 * through GpParser the app then gets an empty song with blank header strings, and no exception.
	 */
	@Test
	public void badFiles() throws Exception {
		for (int v = 3; v <= 5; v++) {
			byte[] whole = Files.readAllBytes(copy("two-tracks.gp" + v).toPath());
			File truncated = File.createTempFile("song", "-truncated.gp" + v);
			Files.write(truncated.toPath(), Arrays.copyOf(whole, whole.length / 2));
			File text = File.createTempFile("song", "-text.gp" + v);
			Files.write(text.toPath(), "This is a text file with a Guitar Pro name, not a tab.".getBytes("US-ASCII"));

			for (File f : new File[] { truncated, text }) {
				String name = f.getName();
				assertEquals(name, f == truncated ? -4 : -3, JNILibrary.getGpSong(new GpSongVo(), f.getPath(), 0, v));
				for (boolean playing : new boolean[] { false, true }) {
					GpSongVo song = new GpParser().parseGpFile(f.getPath(), 0, RuntimeEnvironment.getApplication(), false, playing);
					assertEquals(name, 0, song.getTrackHeaders().size());
					assertEquals(name, 0, song.getMeasureHeaders().size());
					assertEquals(name, 0, song.getTracksCount() + song.getMeasuresCount());
					assertEquals(name, "", song.getGpHeader().getTitle());
					assertNotNull(name, song.getGpHeader().getLyrics());
				}
				GpHeaderVo h = GpParser.getGpMetadata(f.getPath());
				assertEquals(name, "//", h.getTitle() + "/" + h.getInterpreter() + "/" + h.getVersion());
			}
		}
	}
}
