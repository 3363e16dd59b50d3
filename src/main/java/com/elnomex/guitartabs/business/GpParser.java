/*
 * Turns a song loaded by a native library into a model that tab and notation views can draw and
 * the player can time. parseGpFile has JNILibrary fill a GpSongVo, then runs passes in a fixed
 * order; each takes and returns the same model and changes its measure-track pairs, indexed by
 * measure then track, in place. Later passes read what earlier ones wrote: summed beat widths for
 * lyric positions, staff positions of musical notes for stem direction and beam groups, and the
 * flat beat list for ties and spanning effects. Most passes catch and log their own exceptions, so
 * a failing pass leaves partial changes and the rest still run.
 */
package com.elnomex.guitartabs.business;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.JNILibrary;
import com.elnomex.guitartabs.util.RenderUtils;
import com.elnomex.guitartabs.vo.GpBeatEffectsDataVo;
import com.elnomex.guitartabs.vo.GpBeatGroupVo;
import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpChordDiagramDataVo;
import com.elnomex.guitartabs.vo.GpDurationVo;
import com.elnomex.guitartabs.vo.GpHeaderVo;
import com.elnomex.guitartabs.vo.GpKeyVo;
import com.elnomex.guitartabs.vo.GpLyricsLineVo;
import com.elnomex.guitartabs.vo.GpMTBLyricVo;
import com.elnomex.guitartabs.vo.GpMeasureHeaderVo;
import com.elnomex.guitartabs.vo.GpMeasureTrackPairVo;
import com.elnomex.guitartabs.vo.GpMidiChannelVo;
import com.elnomex.guitartabs.vo.GpMusicNotationHelperVo;
import com.elnomex.guitartabs.vo.GpMusicalNoteVo;
import com.elnomex.guitartabs.vo.GpNoteEffectsDataVo;
import com.elnomex.guitartabs.vo.GpNoteVo;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GpSpanningPointVo;
import com.elnomex.guitartabs.vo.GpTrackHeaderVo;
import com.elnomex.guitartabs.vo.GpTupletHelperVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has no fields, so getGpMetadata simply creates a fresh instance per call; all state lives in the
 * GpSongVo passed from one method to the next.
 */
public class GpParser {

	/**
	 * This method will call jni libs to init a song
	 */
	public GpSongVo parseGpFile(String fileDir, int track, Context context,
			boolean isTablet, boolean mAreWePlaying) {
		// Builds a song for one selected track. The playing flag decides whether only the
		// header-level passes run or the whole notation, lyrics, effects and event pipeline. The
		// model is returned even when passes fail, since each of them logs and continues.
		GpSongVo model = new GpSongVo();
		// the last digit of the file extension selects the format version
		char lCh = fileDir.charAt(fileDir.length() - 1);
		// The path must end in a digit or parseInt throws; for a path ending in .gp5 the value is
		// 5, and later passes branch on 3, 4 and 5.
		int useGPExt = Integer.parseInt("" + lCh);

		// The native call fills headers, measures and beats into model in place; every pass below
		// assumes that structure is present.
		int res = JNILibrary.getGpSong(model, fileDir, track, useGPExt);
		String re = Integer.toString(res);
		model.setActiveTrack(track);

		int trackCount = 0;

		if (model.getTrackHeaders() != null) {
			trackCount = model.getTrackHeaders().size();
		}

		ArrayList<String> lyrics = new ArrayList<String>();
		boolean hasLyrics = false;
		int lyricsTrack = 0;

		// Returns null when the header has no lyric text, so hasLyrics stays false and every lyric
		// pass below is skipped.
		lyrics = getListOfLyrics(model);

		if (lyrics != null && lyrics.size() > 0) {
			hasLyrics = true;
			// This track number is 1-based; the passes turn it into a list index with lyricsTrack
			// - 1.
			lyricsTrack = model.getGpHeader().getLyrics().getTrackNumber();
		}

		// Denominators are filled in before filler rests are built, so postProcessEmptyRest works
		// out the remaining length of a measure from a complete time signature.
		model = postProcessTimeSignatures(model);
		model = postProcessEmptyRest(model, track, lyricsTrack, isTablet);
		model = postProcessMidiChannels(model, context, track, lyricsTrack);

		// Without the playing flag only time signatures, filler rests and track types are
		// prepared, and all per-beat notation work is skipped.
		if (mAreWePlaying) {
			// Must run before the lyric passes: it writes each pair's total width, which the
			// tablet lyric passes read when placing and scaling syllables.
			model = postProcessBeats(model, track, lyricsTrack, useGPExt,
					isTablet);

			try {
				if (hasLyrics) {
					if (model.getTracksCount() > 1) {
						// Builds positioned lyric objects on the lyric track's beats first,
						// because assignLyricsToTrackSelected reads them back through
						// getLyricsSet.
						model = assignLyricsToLyricTrack(model, lyricsTrack,
								lyrics, isTablet);

						// The selected track needs its own copy only when it is not the lyric
						// track; track is 0-based and lyricsTrack 1-based, hence the subtraction.
						if (track != lyricsTrack - 1) {
							model = assignLyricsToTrackSelected(model,
									lyricsTrack, track, lyrics, isTablet);
						}
						// The three-argument overload then stores the plain syllable strings on
						// the same lyric track beats through setLyrics.
						model = assignLyricsToLyricTrack(model, lyricsTrack,
								lyrics);
					} else {
						// With a single track, the syllables are stored on it directly as strings.
						model = assignLyricsToTracks(model, lyricsTrack,
								lyrics);
					}
				}
				if (hasLyrics) {
					// The tokens are no longer needed once every assigner has run.
					lyrics.clear();
				}
			} catch (Exception e) {
				Log.e("GuitarTabs", System.currentTimeMillis()
						+ " GpParser : post process for lyrics if there are any ERROR: "
						+ e.getMessage());
				e.printStackTrace();
			}

			try {
				int mCtr = model.getMeasureHeaders().size();
				ArrayList<Integer> aBeatGroup = new ArrayList<Integer>();
				for (int i1 = 0; i1 < mCtr; i1++) {
					// Groupings come from the selected track only but are stored on the measure
					// header, where obtainBeatGroupForMtp reads them later in this method.
					aBeatGroup = getBeatDurationGroupings(model
							.getMeasureTrackPairs().get(i1).get(track), i1,
							track);

					model.getMeasureHeaders().get(i1)
							.setNotationGroup(aBeatGroup);
				}
			} catch (Exception e) {
				Log.e("GuitarTabs", System.currentTimeMillis()
						+ " GpParser : post process for beat duration groups ERROR: "
						+ e.getMessage());
				e.printStackTrace();
			}

			// Musical notes with staff positions must exist before stem direction is computed
			// below, since isBeatFacingUp reads each note's real position.
			model = obtainMusicalNoteDataForMtps(model, track);

			model = postProcessKeySignature(model);
			model = fillClefDataForMeasuresInSong(model);
			try {
				boolean passedStart = false;
				int mCtr = model.getMeasureHeaders().size();
				// Float.MIN_VALUE marks a value not yet set; passedStart makes the first beat's
				// values replace it outright, after which highest keeps the smallest position seen
				// and lowest the largest.
				float highest = Float.MIN_VALUE;
				float lowest = Float.MIN_VALUE;
				for (int i1 = 0; i1 < mCtr; i1++) {
					if (model.getMeasureTrackPairs().get(i1).get(track) != null) {

						if (model.getMeasureTrackPairs().get(i1).get(track)
								.getBeats() != null) {
							int bCount = model.getMeasureTrackPairs().get(i1)
									.get(track).getBeats().size();
							if (bCount > 0) {

								float lowestPosInMTP = Float.MIN_VALUE;
								float highestPosInMTP = Float.MIN_VALUE;

								for (int b = 0; b < bCount; b++) {
									GpBeatVo b2utBeat = model
											.getMeasureTrackPairs().get(i1)
											.get(track).getBeats().get(b);
									// isBeatFacingUp writes positions and direction onto b2utBeat
									// itself and returns it, so the reads just below already see
									// the values it computed.
									GpBeatVo bWithFacingUpData = isBeatFacingUp(b2utBeat);
									model.getMeasureTrackPairs().get(i1)
											.get(track).getBeats().get(b)
											.setFacingUp(bWithFacingUpData
													.isFacingUp());

									float beatLowest = b2utBeat
											.getLowestNotePos();
									float beatHighest = b2utBeat
											.getHighestNotePos();

									if (!passedStart) {
										highest = b2utBeat.getHighestNotePos();
										lowest = beatLowest;
										passedStart = true;
									} else {
										if (highest > b2utBeat
												.getHighestNotePos())
											highest = b2utBeat
													.getHighestNotePos();
										if (lowest < beatLowest)
											lowest = beatLowest;
									}

									// Per-measure extremes use the same sentinel: for beat
									// positions 3, 7 and 5 the pair ends with a lowest of 7 and a
									// highest of 3.
									if (lowestPosInMTP == Float.MIN_VALUE)
										lowestPosInMTP = beatLowest;
									else if (lowestPosInMTP < beatLowest)
										lowestPosInMTP = beatLowest;

									if (highestPosInMTP == Float.MIN_VALUE)
										highestPosInMTP = beatHighest;
									else if (highestPosInMTP > beatHighest)
										highestPosInMTP = beatHighest;

								}
								model.getMeasureTrackPairs().get(i1).get(track)
										.setLowestNotePosInMTP(lowestPosInMTP);
								model.getMeasureTrackPairs().get(i1).get(track)
										.setHighestNotePosInMTP(
												highestPosInMTP);
							}
						}
						// Beat groups are rebuilt only where a list already exists; the call uses
						// the notation group set above and the positions just written for this
						// measure.
						if (model.getMeasureTrackPairs().get(i1).get(track)
								.getBeatGroups() != null)
							model.getMeasureTrackPairs().get(i1).get(track)
									.setBeatGroups(
											obtainBeatGroupForMtp(model, track,
													i1));
					}
				}

				// Song-wide extremes go to the song and then to every measure header that has a
				// pair for this track.
				model.setHighestNotePos(highest);
				model.setLowestNotePos(lowest);

				for (int i1 = 0; i1 < mCtr; i1++) {
					if (model.getMeasureTrackPairs().get(i1).get(track) != null) {
						model.getMeasureHeaders().get(i1)
								.setTotalHighestNote(highest);
						model.getMeasureHeaders().get(i1)
								.setTotalLowestNote(lowest);

					}
				}

			} catch (Exception e) {
				Log.e("GuitarTabs", System.currentTimeMillis()
						+ " GpParser : Post process musical notations ERROR: "
						+ e.getMessage());
				e.printStackTrace();
			}
			// Notes are ordered only after their positions exist; sorting compares each musical
			// note's real value.
			model = sortNotes(model, track);

			try {
				// The flat list links the selected track's beats across measure lines;
				// postProcessSpanningEffects rebuilds it again before walking spans.
				LinkedList<GpBeatVo> linkedBeats = getBeatLinkedList(model,
						track);
				model.setLinkedBeats(linkedBeats);
			} catch (Exception e) {
				Log.e("GuitarTabs", System.currentTimeMillis()
						+ " GpParser : Post process setting linked beats has ERROR: "
						+ e.getMessage());
				e.printStackTrace();
			}

			model = postProcessSpanningEffects(model, useGPExt, track);
			// Events are built last, after spans and sorted notes exist, using the tempo from the
			// header.
			model = updateEvents(model, track, model.getGpHeader().getTempo());

		}

		return model;
	}

	/**
	 * Reads only the header, using the same last-digit format rule as parseGpFile.
	 */
	public GpHeaderVo parseGpFileHeader(String fileDir) {
		GpHeaderVo model = new GpHeaderVo();
		char lCh = fileDir.charAt(fileDir.length() - 1);
		int useGPExt = Integer.parseInt("" + lCh);

		int res = JNILibrary.getGpHeader(model, fileDir, useGPExt);
		String re = Integer.toString(res);
		return model;
	}

	public static GpSongVo updateEvents(GpSongVo model, int useTrack,
			int useTempo) {
		// The three steps run in this order inside one try, so an exception while parsing UI
		// events also skips start times and MIDI events.
		try {
			model = updateForUIEvents(model, useTrack, useTempo);
			model = updateBeatStartTimes(model);
			model = updateMidiEventsParsed(model, useTempo);
		} catch (Exception e) {
			Log.e("GuitarTabs",
					System.currentTimeMillis()
							+ " GpParser : updateEvents ERROR: "
							+ e.getMessage());
			e.printStackTrace();
		}
		return model;
	}

	public static GpSongVo updateForUIEvents(GpSongVo model, int useTrack,
			int useTempo) {
		try {
			TimedUIEventParser uiParser = new TimedUIEventParser();
			// A new parser is bound to the song on every call, old UI events are cleared, and
			// measures 0 through the last are parsed for the given track and tempo; with no
			// measures the end index is -1.
			uiParser = uiParser.initWithSong(model);

			if (model.getUIEvents() != null && !model.getUIEvents().isEmpty()) {
				model.getUIEvents().clear();
			}
			model = uiParser.parseTrack(useTrack, 0, model
					.getMeasureHeaders().size() - 1, useTempo);
		} catch (Exception e) {
			Log.e("GameLoop", System.currentTimeMillis()
					+ " updateBeatStartTimesForLinkedBeats ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}
		return model;
	}

	public static GpSongVo updateBeatStartTimes(GpSongVo model) {
		// Two separate try blocks: a failure while adding per-pair start times is logged and the
		// linked-beat start times are still updated.
		try {
			model.addBeatStartTimesForMtps();

		} catch (Exception e) {
			Log.e("GameLoop", System.currentTimeMillis()
					+ " addBeatStartTimesForMtp ERROR: " + e.getMessage());
			e.printStackTrace();
		}

		try {
			model.updateBeatStartTimesForLinkedBeats();
		} catch (Exception e) {
			Log.e("GameLoop", System.currentTimeMillis()
					+ " updateBeatStartTimesForLinkedBeats ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}
		return model;
	}

	public static GpSongVo updateMidiEventsParsed(GpSongVo model, int useTempo) {
		try {

			// Old MIDI events are cleared before measure 0 through the last is parsed again.
			if (model.getMidiEvents() != null && !model.getMidiEvents().isEmpty()) {
				model.getMidiEvents().clear();
			}

			// The song's own tempo is reset to the header tempo, while the parser is started with
			// useTempo, which can differ from it.
			model.setUseTempo(model.getGpHeader().getTempo());
			MidiSequenceParser midiParser = new MidiSequenceParser();
			midiParser.initializeMidiSequenceParser(model, 4, 0, useTempo);
			model = midiParser.startMidiSequenceParsing(0, model
					.getMeasureHeaders().size() - 1);

		} catch (Exception e) {
			Log.e("GameLoop", System.currentTimeMillis()
					+ " MidiSequenceParser ERROR: " + e.getMessage());
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * getGpMetadata
	 * 
	 * @param fileDir
	 *            -- absolute path for file (including filename)
	 * @return the parsed header, or null
	 */
	public static GpHeaderVo getGpMetadata(String fileDir) {
		// Stays null only when parseGpFileHeader throws; once that returns, the header is returned
		// even if a later check throws and is logged.
		GpHeaderVo songHeader = null;

		GpParser parser = new GpParser();

		try {
			songHeader = parser.parseGpFileHeader(fileDir);

			if (songHeader != null) {
				checkHasString2(songHeader.getTitle(), "Title");
				checkHasString2(songHeader.getSongAuthor(), "songAuthor");
				checkHasString2(songHeader.getVersion(), "Version");
				checkHasString2(songHeader.getSubTitle(), "SubTitle");
				checkHasString2(songHeader.getInterpreter(), "Interpreter");
				checkHasString2(songHeader.getAlbum(), "Album");
				checkHasString2(songHeader.getInstructions(), "Instructions");
				checkHasString2(songHeader.getCopyright(), "Copyright");

				Log.i("GuitarTabs", "Tempo: " + songHeader.getTempo());

			}
		} catch (Exception e) {
			Log.e("GuitarTabs", e.getMessage());
		}

		return songHeader;
	}

	public ArrayList<String> getListOfLyrics(GpSongVo model) {
		// Reads only the first lyric line and splits it into syllable tokens: a space ends a word,
		// a hyphen ends a syllable and stays on it, and text in square brackets is held and joined
		// to the next word. Returns null when there is no text.
		ArrayList<String> ret = null;
		if (model.getGpHeader().getLyrics().getLyricsLines() != null) {
			if (model.getGpHeader().getLyrics().getLyricsLines().size() > 0) {
				String lyricsStr = model.getGpHeader().getLyrics()
						.getLyricsLines().get(0).getLine();
				if (lyricsStr != null) {
					if (lyricsStr.length() > 0) {
						ret = new ArrayList<String>();

						// Carriage returns vanish and line breaks become spaces, so the loop only
						// has to treat spaces as word ends.
						lyricsStr = lyricsStr.replaceAll("\r", "");
						lyricsStr = lyricsStr.replaceAll("\n", " ");

						char cCh = 0;
						char lastCh = 0;
						char nextCh = 0;

						String rVal = "";
						String temp = "";

						boolean addPlus = false;
						boolean haveRegex = false;

						// put each word in an ArrayList

						for (int i = 0; i < lyricsStr.length(); i++) {
							cCh = lyricsStr.charAt(i);
							// nextCh is 0 past the end, so the '+' checks can look one character
							// ahead without an index error.
							nextCh = (i + 1 < lyricsStr.length()) ? lyricsStr.charAt(i + 1) : 0;

							// The bracket test runs before the current character is handled: once
							// the pending text holds both brackets it moves to temp, and the next
							// completed word is stored as temp, a space, then that word.
							if (rVal.contains("[") && rVal.contains("]")) {
								// this is a regex!

								temp = rVal; // save the regex
								haveRegex = true;
								rVal = "";
								addPlus = false;
							} else {
								// A space inside an open bracket does not end the token, so
								// bracketed text may contain spaces.
								if (cCh == ' ' && !rVal.contains("[")) {
									if (haveRegex == true) {
										ret.add(temp + " " + rVal);
										haveRegex = false;
										temp = "";
									} else {
										ret.add(rVal);
									}
									rVal = "";
									addPlus = false;
								} else if (cCh == '-') {
									// A hyphen after a space or another hyphen adds no hyphen but
									// still ends the token, so 'a--b' gives the tokens 'a-', an
									// empty string, then 'b'.
									if (lastCh == ' ' || lastCh == '-') {
										// do nothing here
									} else {
										rVal = rVal + "-";
									}
									ret.add(rVal);
									rVal = "";
									addPlus = false;
								} else if (cCh == '+') {
									// A run of pluses collapses: a '+' followed by another adds
									// nothing, and each later one while addPlus is set adds a '+',
									// so '++' becomes the token '+', which the assigners use up
									// without a syllable. A single '+' between letters becomes a
									// space, so 'a+b' is one token 'a b'.
									if (addPlus) {
										rVal = rVal + "+";
									} else if (nextCh == '+') {
										// do nothing
									} else if (lastCh == ' ' && nextCh == ' ') {
										// do nothing
									} else {
										rVal = rVal + " ";
									}

									// addPlus is cleared only by a space or a hyphen, so every
									// further '+' in the same word is kept literally.
									addPlus = true;
								} else {
									rVal = rVal + lyricsStr.charAt(i);
								}
							}

							lastCh = cCh;

						} // end for
						// The last word has no space or hyphen after it.
						if (rVal.length() > 0) {
							ret.add(haveRegex ? temp + " " + rVal : rVal);
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Gives every track the same syllable sequence as plain strings: the counter restarts at 0 for
	 * each track, and measures before the lyric line's start measure are skipped. A rest, empty or
	 * tied beat takes no syllable, and a '+' token is used up on a beat without giving it one, so
	 * the remaining syllables shift to later beats. Any exception ends the whole pass.
	 */
	public GpSongVo assignLyricsToTracks(GpSongVo model, int lyricsTrack,
			ArrayList<String> lyrics) {

		try {
			if (model.getMeasureTrackPairs() != null
					&& model.getMeasureTrackPairs().size() > 0
					&& model.getTracksCount() > 0) {
				int mCtr = 0;
				int ctr = 0;

				String beatText;

				for (int t = 0; t < model.getTracksCount(); t++) {
					ctr = 0;

					if (model.getMeasuresCount() > 0) {
						for (int m = 0; m < model.getMeasuresCount(); m++) {

							mCtr = m + 1;
							// Measure numbers are compared 1-based, so a start of 3 begins at
							// index m = 2.
							if (mCtr >= model.getGpHeader().getLyrics()
									.getLyricsLines().get(0).getStart()) {
								if (model.getMeasureTrackPairs().get(m).get(t)
										.getBeats() != null
										&& model.getMeasureTrackPairs().get(m)
												.get(t).getBeats().size() > 0) {
									int bCtr = 0;
									int lyricsCount = 0;
									int remarksCount = 0;
									// Both flags are reset first so they end true only if this
									// pass finds a marker, beat text or syllable in the measure.
									model.getMeasureTrackPairs().get(m).get(t)
											.setHasRemarks(false);
									model.getMeasureTrackPairs().get(m).get(t)
											.setHasLyrics(false);

									String measureMarker = null;
									if (model.getMeasureHeaders().get(m) != null) {
										measureMarker = model
												.getMeasureHeaders().get(m)
												.getMarker();
									}

									if (measureMarker != null
											&& measureMarker.length() > 0) {
										// A measure marker counts as a remark even when no
										// syllable lands in the measure.
										remarksCount++;
									}

									bCtr = model.getMeasureTrackPairs().get(m)
											.get(t).getBeats().size();

									for (int b = 0; b < bCtr; b++) {
										if (model.getMeasureTrackPairs().get(m)
												.get(t).getBeats().get(b) != null) {
											beatText = model
													.getMeasureTrackPairs()
													.get(m).get(t).getBeats()
													.get(b).getText();
										} else {
											beatText = null;
										}

										// hasTieInBeat is true if any note is tied or a tie note,
										// so a beat mixing fresh and tied notes gets no syllable
										// here, unlike the lyric-track overloads, which require
										// every note to be tied.
										boolean hasTieInBeat = hasTieInBeat(model
												.getMeasureTrackPairs()
												.get(m).get(t).getBeats()
												.get(b));

										if (model.getMeasureTrackPairs().get(m)
												.get(t).getBeats().get(b)
												.isRestBeat()
												|| model.getMeasureTrackPairs()
														.get(m).get(t)
														.getBeats().get(b)
														.isEmptyBeat()
												|| hasTieInBeat) {
											// blank beat, no lyric
										} else if (lyrics.size() > ctr) {
											if (lyrics.get(ctr)
													.equalsIgnoreCase("+")) {
												ctr += 1;
											} else {

												if (beatText != null
														&& beatText.length() > 0)
													remarksCount++;

												if (lyrics.get(ctr) != null
														&& lyrics.get(ctr)
																.length() > 0) {
													lyricsCount++;
												}

												model.getMeasureTrackPairs()
														.get(m)
														.get(t)
														.getBeats()
														.get(b)
														.setLyrics(
																lyrics.get(ctr));
												ctr += 1;
											}
										}
									}

									if (lyricsCount > 0) {
										model.getMeasureTrackPairs().get(m)
												.get(t).setHasLyrics(true);
									}

									if (remarksCount > 0) {
										model.getMeasureTrackPairs().get(m)
												.get(t).setHasRemarks(true);
									}

								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			Log.e("GuitarTabs", System.currentTimeMillis()
					+ " GpParser : assignLyricsToTracks ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}

		return model;

	}

	/**
	 * Same assignment as assignLyricsToTracks but only for the lyric track, with one counter
	 * across its measures. A beat counts as blank when every note is tied or marked tied within
	 * spans; a beat with no notes counts too, since hasTieInNote returns true for an empty list.
	 */
	public GpSongVo assignLyricsToLyricTrack(GpSongVo model, int lyricsTrack,
			ArrayList<String> lyrics) {
		try {

			int i = lyricsTrack - 1;

			if (model.getMeasureTrackPairs() != null
					&& model.getMeasureTrackPairs().size() > 0
					&& model.getTracksCount() > 0) {
				int mCtr = 0;
				int ctr = 0;
				String beatText;
				if (model.getMeasuresCount() > 0) {
					for (int m = 0; m < model.getMeasuresCount(); m++) {
						mCtr = m + 1;
						if (mCtr >= model.getGpHeader().getLyrics()
								.getLyricsLines().get(0).getStart()) {
							// Keeps the 1-based lyric track from indexing past the track list.
							if (model.getTracksCount() > i) {
								if (model.getMeasureTrackPairs().get(m).get(i)
										.getBeats() != null
										&& model.getMeasureTrackPairs().get(m)
												.get(i).getBeats().size() > 0) {

									int bCtr = 0;
									int lyricsCount = 0;
									int remarksCount = 0;
									model.getMeasureTrackPairs().get(m).get(i)
											.setHasRemarks(false);
									model.getMeasureTrackPairs().get(m).get(i)
											.setHasLyrics(false);

									String measureMarker = null;
									if (model.getMeasureHeaders().get(m) != null) {
										measureMarker = model
												.getMeasureHeaders().get(m)
												.getMarker();
									}

									if (measureMarker != null
											&& measureMarker.length() > 0) {
										remarksCount++;
									}

									bCtr = model.getMeasureTrackPairs().get(m)
											.get(i).getBeats().size();

									for (int b = 0; b < bCtr; b++) {
										if (model.getMeasureTrackPairs().get(m)
												.get(i).getBeats().get(b) != null) {
											beatText = model
													.getMeasureTrackPairs()
													.get(m).get(i).getBeats()
													.get(b).getText();
										} else {
											beatText = null;
										}

										boolean hasTieInNote = hasTieInNote(model
												.getMeasureTrackPairs()
												.get(m).get(i).getBeats()
												.get(b).getNotes());

										if (model.getMeasureTrackPairs().get(m)
												.get(i).getBeats().get(b)
												.isRestBeat()
												|| model.getMeasureTrackPairs()
														.get(m).get(i)
														.getBeats().get(b)
														.isEmptyBeat()
												|| hasTieInNote) {
											// blank beat, no lyric
										} else if (lyrics.size() > ctr) {
											if (lyrics.get(ctr)
													.equalsIgnoreCase("+")) {
												ctr += 1;
											} else {
												if (beatText != null
														&& beatText.length() > 0)
													remarksCount++;

												if (lyrics.get(ctr) != null
														&& lyrics.get(ctr)
																.length() > 0) {
													lyricsCount++;
												}

												model.getMeasureTrackPairs()
														.get(m)
														.get(i)
														.getBeats()
														.get(b)
														.setLyrics(
																lyrics.get(ctr));
												ctr += 1;
											}
										}
									}

									if (lyricsCount > 0) {
										model.getMeasureTrackPairs().get(m)
												.get(i).setHasLyrics(true);
									}

									if (remarksCount > 0) {
										model.getMeasureTrackPairs().get(m)
												.get(i).setHasRemarks(true);
									}

								}
							}
						}
					}
				}

			}
		} catch (Exception e) {
			Log.e("GuitarTabs", System.currentTimeMillis()
					+ " GpParser : assignLyricsToLyricTrack 2 ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}

		return model;

	}

	/**
	 * Overload that builds a GpMTBLyricVo per syllable with pixel offsets, so syllables can be
	 * placed under their beats. Widths are beat widths times 130 on tablets or
	 * Constants.WHOLE_BEAT_SIZE otherwise. The token counter runs across measures, while offsets
	 * and syllable lengths restart at zero in each measure.
	 */
	public GpSongVo assignLyricsToLyricTrack(GpSongVo model, int lyricsTrack,
			ArrayList<String> lyrics, boolean isTablet) {
		try {

			int i = lyricsTrack - 1;

			if (model.getMeasureTrackPairs() != null
					&& model.getMeasureTrackPairs().size() > 0
					&& model.getTracksCount() > 0) {
				int mCtr = 0;
				int ctr = 0;
				String beatText;
				if (model.getMeasuresCount() > 0) {
					for (int m = 0; m < model.getMeasuresCount(); m++) {
						mCtr = m + 1;
						if (mCtr >= model.getGpHeader().getLyrics()
								.getLyricsLines().get(0).getStart()) {
							if (model.getTracksCount() > i) {
								if (model.getMeasureTrackPairs().get(m).get(i)
										.getBeats() != null) {
									int bCtr = model.getMeasureTrackPairs()
											.get(m).get(i).getBeats().size();
									int lyricsCount = 0;
									int remarksCount = 0;

									model.getMeasureTrackPairs().get(m).get(i)
											.setHasRemarks(false);
									model.getMeasureTrackPairs().get(m).get(i)
											.setHasLyrics(false);

									String measureMarker = null;
									if (model.getMeasureHeaders().get(m) != null) {
										measureMarker = model
												.getMeasureHeaders().get(m)
												.getMarker();
									}

									if (measureMarker != null
											&& measureMarker.length() > 0) {
										remarksCount++;
									}

									if (bCtr > 0) {
										// lyricStartXOffset accumulates widths including the
										// current beat, so a beat's left edge is lyricStartXOffset
										// - curBeatWidth: with widths 65 and 65, beat 1 starts at
										// 65.
										float lyricStartXOffset = 0;
										float lyricEndXOffset = 0;
										int firstSyllableLength = 0;
										int nextSyllableLength = 0;

										for (int b = 0; b < bCtr; b++) {
											if (model.getMeasureTrackPairs()
													.get(m).get(i).getBeats()
													.get(b) != null) {
												beatText = model
														.getMeasureTrackPairs()
														.get(m).get(i)
														.getBeats().get(b)
														.getText();
											} else {
												beatText = null;
											}

											boolean hasTieInNote = hasTieInNote(model
													.getMeasureTrackPairs()
													.get(m).get(i).getBeats()
													.get(b).getNotes());

											float curBeatWidth = model
													.getMeasureTrackPairs()
													.get(m).get(i).getBeats()
													.get(b).getBeatWidth()
													* (isTablet ? 130
															: Constants.WHOLE_BEAT_SIZE);

											lyricStartXOffset += curBeatWidth;

											if (model.getMeasureTrackPairs()
													.get(m).get(i).getBeats()
													.get(b).isRestBeat()
													|| model.getMeasureTrackPairs()
															.get(m).get(i)
															.getBeats().get(b)
															.isEmptyBeat()
													|| hasTieInNote) {
												// this is a blank beat -
												// either empty, tied or rest
												// beat

												firstSyllableLength = 0;
												// A blank beat clears both lengths, so the syllable
												// that follows it sees no neighbour on that side.
												nextSyllableLength = 0;
											} else if (lyrics.size() > ctr) {
												if (lyrics.get(ctr)
														.equalsIgnoreCase("+")) {
													// A '+' token clears the previous length and is used
													// up without creating a syllable object on this
													// beat.
													firstSyllableLength = 0;
													ctr += 1;
												} else {
													String fullSyllable = lyrics
															.get(ctr);
													String regex = "";

													// The first bracketed part becomes the remark:
													// '[Chorus]la' gives regex 'Chorus: ' and the
													// syllable 'la', and every bracketed part is removed
													// from the syllable.
													Pattern MY_PATTERN = Pattern
															.compile("\\[(.*?)\\]");
													Matcher mp = MY_PATTERN
															.matcher(fullSyllable);

													if (mp.find()) {

														regex = mp.group();
														regex = regex.replace(
																"[", "");
														regex = regex
																.replace("]",
																		": ");
														// replace all occurrences of regex match with ""
														fullSyllable = mp
																.replaceAll("");
													}

													// The next syllable's length is looked up only when
													// another beat follows in this measure; a blank next
													// beat gives 0, otherwise the next token's length
													// with brackets removed.
													if (bCtr > b + 1) {
														GpBeatVo nb = model
																.getMeasureTrackPairs()
																.get(m)
																.get(i)
																.getBeats()
																.get(b + 1);

														boolean blankB = (hasTieInBeat(nb)
																|| nb.isEmptyBeat() || nb
																.isRestBeat()) ? true
																: false;

														if (blankB) {
															nextSyllableLength = 0;
														} else if (ctr + 1 < lyrics
																.size()) {
															String fullNSyllable = lyrics
																	.get(ctr + 1);
															Matcher nmp = MY_PATTERN
																	.matcher(fullNSyllable);

															if (nmp.find()) {
																String nreg = nmp
																		.group();
																nreg = nreg
																		.replace(
																				"[",
																				"");
																nreg = nreg
																		.replace(
																				"]",
																				": ");
																// replace all occurrences of regex match with ""
																fullNSyllable = nmp
																		.replaceAll("");
															}
															nextSyllableLength = fullNSyllable
																	.length();
														} else {
															nextSyllableLength = 0;
														}
													}

													GpMTBLyricVo syllable;

													// firstSyllableLength still holds the previous
													// syllable's length here, since it is updated only
													// after this object is built.
													syllable = new GpMTBLyricVo(
															true, m, i, b,
															fullSyllable,
															regex,
															curBeatWidth,
															lyricStartXOffset
																	- curBeatWidth,
															bCtr,
															model.getMeasureTrackPairs()
																	.get(m)
																	.get(i)
																	.getTotalMTPWidth(),
															firstSyllableLength,
															nextSyllableLength,
															false, isTablet);

													syllable.setPrevXOffset(lyricEndXOffset);
													if (b > 0) {
														lyricEndXOffset = syllable
																.getEndXoffset();
													}

													if (fullSyllable.length() > 0) {
														lyricsCount++;
													}

													// Bracket text counts as a remark, as does beat
													// text, so either one sets hasRemarks for the
													// measure.
													if (regex.length() > 0) {
														remarksCount++;
													}

													if (beatText != null
															&& beatText
																	.length() > 0)
														remarksCount++;

													firstSyllableLength = fullSyllable
															.length();
													model.getMeasureTrackPairs()
															.get(m).get(i)
															.getBeats().get(b)
															.setLyricsSet(
																	syllable);

													ctr += 1;
												}

											}
										}

										if (remarksCount > 0)
											model.getMeasureTrackPairs()
													.get(m).get(i)
													.setHasRemarks(true);

										if (lyricsCount > 0)
											model.getMeasureTrackPairs()
													.get(m).get(i)
													.setHasLyrics(true);

									}

								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			Log.e("GuitarTabs", System
					.currentTimeMillis()
					+ " GpParser : assignLyricsToLyricTrack ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}

		return model;

	}

	/**
	 * Copies the lyric track's positioned syllables onto the selected track's pair in each
	 * measure, scaling offsets to that pair's width and moving a syllable to a second line when it
	 * would start before the previous one ends. It reads getLyricsSet from the lyric track, so the
	 * tablet overload of assignLyricsToLyricTrack must run first.
	 */
	public GpSongVo assignLyricsToTrackSelected(GpSongVo model,
			int lyricsTrack, int track, ArrayList<String> lyrics,
			boolean isTablet) {
		int i = lyricsTrack - 1;
		int tCtr = model.getTrackHeaders().size();
		int mCtr = model.getMeasureHeaders().size();

		if (model.getMeasureTrackPairs() != null
				&& model.getMeasureTrackPairs().size() > 0 && tCtr > 0
				&& mCtr > 0) {

			for (int m = 0; m < mCtr; m++) {
				int mIter = m + 1;
				if (mIter >= model.getGpHeader().getLyrics().getLyricsLines()
						.get(0).getStart()) {
					// Both indices must be non-negative and the lyric index inside the track list
					// before any pair is touched.
					if (tCtr > i && mCtr > track
							&& track > -1 && i > -1
							&& model.getMeasureTrackPairs().get(m).get(i)
									.getBeats() != null) {
						int lyricsCount = 0;
						int remarksCount = 0;
						model.getMeasureTrackPairs().get(m).get(track)
								.setHasRemarks(false);
						model.getMeasureTrackPairs().get(m).get(track)
								.setHasLyrics(false);

						String measureMarker = null;
						if (model.getMeasureHeaders().get(m) != null) {
							measureMarker = model.getMeasureHeaders().get(m)
									.getMarker();
						}

						if (measureMarker != null && measureMarker.length() > 0) {
							remarksCount++;
						}

						ArrayList<GpMTBLyricVo> lyricsForNonLyricsTrack = new ArrayList<GpMTBLyricVo>();

						int bCtr = model.getMeasureTrackPairs().get(m).get(i)
								.getBeats().size();
						int b2Ctr = model.getMeasureTrackPairs().get(m)
								.get(track).getBeats().size();
						float totalMeasureWidth2 = model
								.getMeasureTrackPairs().get(m).get(track)
								.getTotalMTPWidth();
						float lyricsMeasureWidth = model
								.getMeasureTrackPairs().get(m).get(i)
								.getTotalMTPWidth();

						float curBW = 0;
						float lyricEndOffset = 0;
						float prevLyricEndOffset = 0;
						float adjustedLyricOffset = 0;

						String prevSyllable = "";

						boolean isSecondLine = false;
						boolean foundBeatText = false;

						if (bCtr > 0) {

							for (int b = 0; b < bCtr; b++) {
								String beatText = null;
								if (model.getMeasureTrackPairs().get(m)
										.get(track) != null) {
									if (model.getMeasureTrackPairs().get(m)
											.get(track).getBeats() != null) {
										if (!model.getMeasureTrackPairs()
												.get(m).get(track).getBeats()
												.isEmpty()) {
											if (model.getMeasureTrackPairs()
													.get(m).get(track)
													.getBeats().size() > b) {
												beatText = model
														.getMeasureTrackPairs()
														.get(m).get(track)
														.getBeats().get(b)
														.getText();
											}
										}
									}
								}

								// The width comes from the lyric track's beat b but is refreshed
								// only while the selected track also has a beat b; past that the
								// last width is reused.
								if (b2Ctr > b) {
									curBW = (isTablet ? 130
											: Constants.WHOLE_BEAT_SIZE)
											* model.getMeasureTrackPairs()
													.get(m).get(i).getBeats()
													.get(b).getBeatWidth();
								}

								GpMTBLyricVo l = model.getMeasureTrackPairs()
										.get(m).get(i).getBeats().get(b)
										.getLyricsSet();

								// A zero lyric length marks a beat with no syllable to copy.
								// Offsets scale by the ratio of the two measure widths: a start of
								// 65 in a 260-wide lyric measure becomes 97.5 in a 390-wide
								// measure.
								if (l.getLyricLength() != 0) {
									String syllable = l.getSyllable();
									float lyricLen = l.getLyricLength();
									String remark = l.getRemarks();

									// scale the offset to the width of this track's measure
									adjustedLyricOffset = l.getStartXoffset()
											* (totalMeasureWidth2 / lyricsMeasureWidth);

									lyricEndOffset += lyricLen;

									if (b > 0) {
										GpMTBLyricVo p = model
												.getMeasureTrackPairs().get(m)
												.get(i).getBeats().get(b - 1)
												.getLyricsSet();
										if (p != null) {
											if (p.getSyllable().length() > 0) {
												prevSyllable = p.getSyllable();
												float prevLyricLen = p
														.getLyricLength();

												// The previous syllable's end is its scaled start
												// plus its length; a previous beat without a
												// syllable clears prevSyllable, so no overlap is
												// tested against it.
												prevLyricEndOffset = p
														.getStartXoffset()
														* (totalMeasureWidth2 / lyricsMeasureWidth);

												prevLyricEndOffset += prevLyricLen;
											} else {
												prevSyllable = "";
											}
										} else {
											prevSyllable = "";
										}
									}

									foundBeatText = beatText != null
											&& beatText.length() > 0;

									// Second-line placement alternates: a syllable starting before
									// the previous one ends drops to the second line, and the next
									// syllable always returns to the first. With a previous end of
									// 127.5, a start of 110 goes to the second line and a start of
									// 130 stays on the first.
									if (!isNilOrBlank(syllable)) {
										if (b == 0) {
											isSecondLine = false;
										} else if (isSecondLine) {
											isSecondLine = false;
										} else if ((adjustedLyricOffset < prevLyricEndOffset && prevSyllable
												.length() > 0)) {
											isSecondLine = true;

										} else {
											isSecondLine = false;
										}
									}

									if (remark != null && remark.length() > 0)
										remarksCount++;

									if (foundBeatText)
										remarksCount++;

									if (syllable != null && syllable.length() > 0) {
										lyricsCount++;
									}

									// The copied syllable carries the selected track's index and
									// beat count, the scaled offset, and the width taken from the
									// lyric track.
									lyricsForNonLyricsTrack
											.add(new GpMTBLyricVo(false, m,
													track, b, syllable, remark,
													curBW, adjustedLyricOffset,
													lyricLen, b2Ctr,
													totalMeasureWidth2,
													isSecondLine, isTablet));
								}
							}

							if (remarksCount > 0)
								model.getMeasureTrackPairs().get(m)
										.get(track).setHasRemarks(true);

							if (lyricsCount > 0)
								model.getMeasureTrackPairs().get(m)
										.get(track).setHasLyrics(true);

						}

						// The list is set even when empty, so a measure with no copied syllable
						// replaces any earlier list.
						model.getMeasureTrackPairs().get(m).get(track)
								.setLyricsForNonLyricTrack(
										lyricsForNonLyricsTrack);
					}
				}
			}
		}

		return model;
	}

	/**
	 * Sets each track's MIDI channel, instrument name, tuning text, track type and effects
	 * channel. Runs only when the header has MIDI channels; an exception, such as an instrument
	 * number outside the resource array, stops the loop for the remaining tracks.
	 */
	public GpSongVo postProcessMidiChannels(GpSongVo model, Context context,
			int track, int lyricsTrack) {

		try {
			int i = lyricsTrack - 1;

			if (model.getTrackHeaders().size() > 0) {
				ArrayList<GpMidiChannelVo> midis = model.getGpHeader()
						.getMidiChannels();

				if (midis != null && midis.size() > 0) {
					int midiChannelSize = midis.size();
					for (int t = 0; t < model.getTrackHeaders().size(); t++) {
						int instrument = 0;
						int tune = 0;
						int index = 0;
						int newIndex = 0;
						int trackType = 1;
						String tunings = "";

						boolean alreadyAssigned = false;

						GpTrackHeaderVo track2 = model.getTrackHeaders().get(t);
						int channel = track2.getChannel();
						GpMidiChannelVo midi;

						// A channel past the end is clamped to the last one and the track is
						// hidden: with 64 channels, channel 70 becomes 63.
						if (channel >= midiChannelSize) {
							channel = midiChannelSize - 1;
							model.getTrackHeaders().get(t).setShowTrack(false);
						}

						if (model.getTrackHeaders().size() > t) {
							if (model.getTrackHeaders().get(t) != null) {
								if (midis.size() > channel) {
									if (midis.get(channel) != null) {
										model.getTrackHeaders().get(t)
												.setMidiChannel(
														midis.get(channel));
									}
								}
							}
						}

						// track2 is the same header object updated just above, so this reads the
						// channel assigned there.
						midi = track2.getMidiChannel();
						if (midi != null) {
							instrument = midi.getInstrument();
						}

						if (track2.getStringTuning().size() > 0) {
							for (tune = 0; tune < track2.getStringTuning()
									.size(); tune++) {
								index = track2.getStringTuning().get(tune);
								// newIndex is the pitch within an octave: 64 gives 4 and 59 gives
								// 11. Names are prepended, so the text lists strings in the
								// reverse of the tuning list's order; zero pitches and strings
								// past the twelfth are left out, and a negative pitch falls back
								// to the last name through the catch.
								newIndex = index - ((index / 12) * 12);

								if (tune < 12) {
									if (index != 0) {
										if (newIndex < 12) {
											try {
												tunings = Constants.KEY_NAMES[newIndex]
														+ tunings;
											} catch (ArrayIndexOutOfBoundsException e) {
												tunings = Constants.KEY_NAMES[11]
														+ tunings;
											}
										}
									}
								}
							}
						}

						// The first matching rule wins: twelve strings, then a name containing
						// vocal or voice or one of the first seven voice instruments, then a bongo
						// name, then the instrument lists in this order, each checked over its
						// first N entries. A track matching none stays type 1, and an instrument
						// in both the piano and keyboard lists gets 11.
						if (track2.isTwelveStringedGuitarTrack()) {
							trackType = 1;
						} else {

							if (track2.getTrackName().toLowerCase()
									.contains("vocal")
									|| track2.getTrackName().toLowerCase()
											.contains("voice")) {
								trackType = 18;
								alreadyAssigned = true;
							} else {
								for (int i1 = 0; i1 < 7; i1++) {
									if (Constants.VOICE_INSTRUMENTS[i1] == instrument) {
										trackType = 18;
										alreadyAssigned = true;
										break;
									}
								}

							}
							if (track2.getTrackName().toLowerCase()
									.contains("bongo")
									&& !alreadyAssigned) {

								trackType = 4;
								alreadyAssigned = true;

							}

							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										9, instrument,
										Constants.PIANO_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 11;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										4, instrument,
										Constants.OBOE_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 10;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										8, instrument,
										Constants.ETHNIC_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 7;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										4, instrument,
										Constants.FLUTE_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 8;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										4, instrument,
										Constants.SAX_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 14;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										10, instrument,
										Constants.FX_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 15;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										23, instrument,
										Constants.SYNTH_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 16;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										8, instrument,
										Constants.TRUMPET_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 17;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										2, instrument,
										Constants.VIOLIN_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 19;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										5, instrument,
										Constants.KEYBOARD_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 9;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										9, instrument,
										Constants.CELLO_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 5;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										12, instrument,
										Constants.DRUM_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 6;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										8, instrument,
										Constants.BASS_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 3;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										7, instrument,
										Constants.E_GUITAR_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 2;

								}
							}
							if (!alreadyAssigned) {
								alreadyAssigned = shouldAssignTrackTypeGivenInstrument(
										2, instrument,
										Constants.GUITAR_INSTRUMENTS);

								if (alreadyAssigned) {
									trackType = 1;

								}
							}
						}

						Resources res = context.getResources();
						String[] midiInstruments = res
								.getStringArray(R.array.midi_instruments);

						// The instrument number indexes the string-array resource directly, so it
						// must lie within that array.
						String instrumentStr = midiInstruments[instrument];

						model.getTrackHeaders().get(t).setTrackType(trackType);
						model.getTrackHeaders().get(t)
								.setInstrumentName(instrumentStr);
						model.getTrackHeaders().get(t)
								.setStringTuningString(tunings);

						String trackName = model.getTrackHeaders().get(t)
								.getTrackName();

						// A name ending in a space and two equal characters loses its last
						// character: 'Guitar 11' becomes 'Guitar 1'.
						if (trackName != null && trackName.length() > 0) {
							if (trackName.length() > 2) {
								char secondChar = trackName.charAt(trackName
										.length() - 3);
								char thirdChar = trackName.charAt(trackName
										.length() - 2);
								char fourthChar = trackName.charAt(trackName
										.length() - 1);

								if (secondChar == ' ' && thirdChar == fourthChar) {
									trackName = trackName.substring(0,
											trackName.length() - 1);
									model.getTrackHeaders().get(t)
											.setTrackName(trackName);
								}
							}
						}

						// For any instrument other than 9, a missing or non-positive effects
						// channel defaults to the track's channel plus 2: channel 3 gives 5.
						if (track2.getMidiChannel() != null) {
							if (track2.getMidiChannel().getInstrument() != 9) {
								int channelEffect = model.getTrackHeaders()
										.get(t).getChannelEffects();
								int aChannel2 = model.getTrackHeaders().get(t)
										.getChannel();

								if (channelEffect <= 0)
									channelEffect = aChannel2 + 2;
								model.getTrackHeaders().get(t)
										.setChannelEffects(channelEffect);
							}
						}

					}
				}
			}

		} catch (Exception e) {
			Log.e("GuitarTabs", System.currentTimeMillis()
					+ " GpParser : postProcessMidiChannels ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}

		return model;
	}

	/**
	 * Scans only the first instCont entries of instList; a count larger than the array throws,
	 * which the caller's catch turns into the end of its pass.
	 */
	public boolean shouldAssignTrackTypeGivenInstrument(int instCont,
			int instrument, int[] instList) {
		boolean ret = false;

		for (int i = 0; i < instCont; i++) {
			if (instrument == instList[i]) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Turns a measure whose single beat is empty and not a rest into a rest of that beat's
	 * duration followed by filler rests that complete the time signature, then stores the summed
	 * width as that beat's entry in the pair's width list. The time signature carries forward
	 * across measures, where 0 means unchanged.
	 */
	public GpSongVo postProcessEmptyRest(GpSongVo model, int track,
			int lyricsTrack, boolean isTablet) {

		try {
			int i = lyricsTrack - 1;
			if (model.getMeasureTrackPairs() != null) {
				int mCount = model.getMeasureHeaders().size();
				int tCount = model.getTrackHeaders().size();

				if (tCount > 0) {

					for (int t = 0; t < tCount; t++) {
						// Each track header is stamped with its own position in the list.
						model.getTrackHeaders().get(t).setTrackIndex(t);
						if (mCount > 0) {
							int curNum = 0;
							int curDen = 0;
							for (int m = 0; m < mCount; m++) {
								int num = model.getMeasureHeaders().get(m)
										.getNumerator();
								int den = model.getMeasureHeaders().get(m)
										.getDenominator();

								if (num != 0) {
									curNum = num;

								}

								if (den != 0)
									curDen = den;

								int bCtr = model.getMeasureTrackPairs().get(m)
										.get(t).getBeatCount();

								// Only a measure with exactly one beat that is empty and not
								// already a rest qualifies.
								if (bCtr > 0) {
									for (int b = 0; b < bCtr; b++) {
										GpBeatVo beat = model
												.getMeasureTrackPairs().get(m)
												.get(t).getBeats().get(b);
										if (beat != null) {
											if (beat.isEmptyBeat()
													&& bCtr == 1
													&& !beat.isRestBeat()) {

												GpDurationVo dur = beat
														.getDuration();
												if (dur != null) {
													// Width is the square root of the duration factor,
													// so a factor of 0.25 gives 0.5; an unknown duration
													// type gives factor 0 and width 0.
													float durVal = getDecimalForDuration(dur
															.getType());
													float firstBeatWidth = normalizeWidth(durVal);
													float measureWidth = firstBeatWidth;

													model.getMeasureTrackPairs()
															.get(m).get(t)
															.getBeats().get(b)
															.getDuration()
															.setDurationFactor(
																	durVal);
													model.getMeasureTrackPairs()
															.get(m).get(t)
															.getBeats().get(b)
															.setBeatWidth(
																	firstBeatWidth);
													model.getMeasureTrackPairs()
															.get(m).get(t)
															.getBeats().get(b)
															.setEmptyBeat(false);
													model.getMeasureTrackPairs()
															.get(m).get(t)
															.getBeats().get(b)
															.setRestBeat(true);

													// The filler rests go into the same beat list right
													// after this beat, using the numerator and
													// denominator carried from earlier measures when
													// this one has none.
													ArrayList<GpBeatVo> beats = getFillerBeats(
															beat, durVal,
															curNum, curDen,
															isTablet);

													for (int bb = 0; bb < beats
															.size(); bb++) {

														model.getMeasureTrackPairs()
																.get(m)
																.get(t)
																.getBeats()
																.add(beats
																		.get(bb));
														measureWidth += beats
																.get(bb)
																.getBeatWidth();
													}
													// The summed width of the rest and its fillers
													// replaces entry b of the pair's beat-width list.
													model.getMeasureTrackPairs()
															.get(m)
															.get(t)
															.getBeatWidths()
															.set(b,
																	measureWidth);
												}

												break;
											}
										}
									}
								}
							}
						}
					}

				}
			}

		} catch (Exception e) {
			Log.e("GuitarTabs", System.currentTimeMillis()
					+ " GpParser : postProcessEmptyRest ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}

		return model;
	}

	/**
	 * Fills a zero denominator from the last known one when the measure has a numerator, marks
	 * neighbouring repeat starts and time signatures on each header, and writes the effective
	 * signature to every track's pair. Headers 4/4, 0/0 and 3/0 give pairs 4/4, 4/4 and 3/4, and
	 * the third header's denominator becomes 4.
	 */
	public GpSongVo postProcessTimeSignatures(GpSongVo model) {

		try {
			int iCurNum = 0;
			int iCurDen = 0;
			int currDenom = 0;

			if (model.getMeasureTrackPairs() != null
					&& model.getMeasureHeaders().size() > 0) {
				for (int i = 0; i < model.getMeasureHeaders().size(); i++) {
					// The first non-zero denominator seeds currDenom; a later non-zero one
					// replaces it.
					if (currDenom == 0) {
						currDenom = model.getMeasureHeaders().get(i)
								.getDenominator();
					}

					if (currDenom != model.getMeasureHeaders().get(i)
							.getDenominator()
							&& model.getMeasureHeaders().get(i)
									.getDenominator() != 0) {
						currDenom = model.getMeasureHeaders().get(i)
								.getDenominator();
					} else if (currDenom != 0
							&& model.getMeasureHeaders().get(i).getNumerator() != 0
							&& model.getMeasureHeaders().get(i).getDenominator() == 0) {
						model.getMeasureHeaders().get(i).setDenominator(
								currDenom);
					}

					// nextHasTimeSig needs both numerator and denominator of the next measure to
					// be non-zero; the last measure gets neither next flag.
					if (model.getMeasureHeaders().size() > i + 1) {
						model.getMeasureHeaders().get(i)
								.setNextHasTimeSig(
										model.getMeasureHeaders()
												.get(i + 1).getDenominator() != 0
												&& model.getMeasureHeaders()
														.get(i + 1)
														.getNumerator() != 0);

						model.getMeasureHeaders()
								.get(i)
								.setNextHasRepeat(
										model.getMeasureHeaders().get(i + 1)
												.isRepeatStart());
					}

					// prevHasRepeat reads the previous measure's repeat start; the first measure
					// gets no previous flag.
					if (model.getMeasureHeaders().size() > (i - 1)
							&& (i - 1) >= 0) {
						model.getMeasureHeaders()
								.get(i)
								.setPrevHasRepeat(
										model.getMeasureHeaders().get(i - 1)
												.isRepeatStart());
					}

					// Effective values carry forward, so a measure with 0 keeps the previous
					// numerator or denominator for its pairs.
					int den2 = model.getMeasureHeaders().get(i)
							.getDenominator();
					int num2 = model.getMeasureHeaders().get(i).getNumerator();
					if (den2 != 0)
						iCurDen = den2;
					if (num2 != 0)
						iCurNum = num2;

					for (int j = 0; j < model.getTrackHeaders().size(); j++) {
						model.getMeasureTrackPairs().get(i).get(j)
								.setTimeSignatureDenominator(iCurDen);
						model.getMeasureTrackPairs().get(i).get(j)
								.setTimeSignatureNumerator(iCurNum);
					}

				}
			}
		} catch (Exception e) {
			Log.e("GuitarTabs", System.currentTimeMillis()
					+ " GpParser : postProcessTimeSignatures ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Gives each measure a key, inheriting the last explicit one, and records the previous
	 * measure's key. Measures with keys G, none, D end with keys G, G, D and previous keys G, G,
	 * G; the first measure counts as its own previous, and the getC() key applies only until some
	 * measure has one.
	 */
	public GpSongVo postProcessKeySignature(GpSongVo model) {
		try {
			GpKeyVo tonality = new GpKeyVo().getC(); // save previous key
			GpKeyVo currentTonality = new GpKeyVo().getC();

			GpMeasureHeaderVo h;

			for (int i = 0; i < model.getMeasureHeaders().size(); i++) {
				h = model.getMeasureHeaders().get(i);
				// createTonality runs on every header before the null test, so only measures it
				// leaves without a key inherit the running one.
				h.createTonality();

				if (h.getTonality() == null) {
					h.setTonality(currentTonality);
				} else {
					currentTonality = h.getTonality();
				}

				model.getMeasureHeaders().get(i)
						.setTonality(h.getTonality());

				if (i == 0) {
					tonality = h.getTonality();
				}

				model.getMeasureHeaders().get(i).setPrevTonality(tonality);
				tonality = currentTonality;

			}
		} catch (Exception e) {
			Log.e("GuitarTabs", System.currentTimeMillis()
					+ " GpParser : postProcessKeySignature ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Marks every pair as single-staff and asks each track header to create its clef; createClef
	 * is called once per measure for each track.
	 */
	public GpSongVo fillClefDataForMeasuresInSong(GpSongVo model) {
		try {
			for (int i = 0; i < model.getMeasureHeaders().size(); i++) {
				for (int j = 0; j < model.getTrackHeaders().size(); j++) {
					model.getMeasureTrackPairs().get(i).get(j)
							.setStaffNumber(1); // single staff
					model.getTrackHeaders().get(j).createClef();
				}
			}
		} catch (Exception e) {
			Log.e("GuitarTabs", System.currentTimeMillis()
					+ " GpParser : fillClefDataForMeasuresInSong ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}

		return model;
	}

	/**
	 * Works only on the selected track. Rebuilds the flat beat list, then for each note counts
	 * effects and, for hammer-ons, slides, let ring, palm mute, vibrato and ties, walks that list
	 * to find where the effect ends and records a GpSpanningPointVo with its measures, beats and
	 * width. The effect codes found end up as a list on the first track header.
	 */
	public GpSongVo postProcessSpanningEffects(GpSongVo model, int useGPExt,
			int track) {

		try {
			int stringCount = 0;
			int halfStringCount = 0;

			boolean canProcessEffectsList = false;

			// arrays to keep track of our effects
			ArrayList<Integer> effectsList = new ArrayList<Integer>();
			ArrayList<GpSpanningPointVo> effectsPoints = new ArrayList<GpSpanningPointVo>();

			int bendCount = 0;
			int slideCount = 0;
			int hammerCount = 0;
			int vibratoCount = 0;
			int upDownStrokeCount = 0;
			int letRingCount = 0;
			int palmMuteCount = 0;
			int naturalHarmonicCount = 0;
			int legatoCount = 0;
			int tieCount = 0;
			int deadCount = 0;

			// Old spans are cleared first; when no span is found they stay empty, since
			// setEffectsPoints runs only for a non-empty list.
			model.getEffectsPoints().clear();
			// The list is rebuilt here so every beat's index equals its position in it, which the
			// walks and getRealPos rely on.
			model.setLinkedBeats(getBeatLinkedList(model, track));

			LinkedList<GpBeatVo> linkedBeats = model.getLinkedBeats();

			int t = track;

			if (model.getMeasureTrackPairs() != null) {
				if (model.getTrackHeaders().size() > 0) {

					canProcessEffectsList = true;

					// halfStringCount stays 0 when the track reports no strings, so every hammer
					// then counts as lower; a 6-string track splits at index 3.
					stringCount = model.getTrackHeaders().get(track)
							.getNumberOfStrings();

					if (stringCount > 0) {
						halfStringCount = stringCount / 2;
					}

					for (int m = 0; m < model.getMeasureHeaders().size(); m++) {

						if (model.getMeasureTrackPairs().get(m).get(t)
								.getBeatCount() > 0) {

							int btCtr = model.getMeasureTrackPairs().get(m)
									.get(t).getBeats().size();

							for (int b = 0; b < btCtr; b++) {
								GpBeatVo beat = model.getMeasureTrackPairs()
										.get(m).get(t).getBeats().get(b);

								if (beat.getNoteCount() > 0) {
									int startString = -1;
									int endString = -1;

									for (int n = 0; n < beat.getNoteCount(); n++) {
										GpNoteVo note = beat.getNotes().get(n);

										// startString is the first note's string and endString the
										// largest string index among the beat's notes.
										if (startString == -1
												&& endString == -1) {
											startString = note.getStringIndex();
											endString = startString;
										} else {
											if (endString < note
													.getStringIndex())
												endString = note
														.getStringIndex();
										}

										if (note.isDead()) {
											deadCount++;
										}

										GpBeatEffectsDataVo be = beat
												.getBeatEffectsData();

										// Stroke data belongs to the beat but is checked once per
										// note, so a stroked beat adds one per note; only whether
										// the count is above zero is used.
										if (be != null) {
											if (be.getDownStrokeDuration() != null
													|| be.getUpStrokeDuration() != null) {
												if (be.getDownStrokeDuration() != null) {
													if (be.getDownStrokeDuration()
															.getType() > 0) {
														upDownStrokeCount++;
													}
												} else {
													if (be.getUpStrokeDuration() != null) {
														if (be.getUpStrokeDuration()
																.getType() > 0) {
															upDownStrokeCount++;
														}
													}
												}
											}
										}

										// A note's tuplet value is copied up to its beat; with
										// several notes the last non-zero one wins.
										if (note.getnTupletValue() != 0) {
											model.getMeasureTrackPairs().get(m)
													.get(t).getBeats().get(b)
													.setnTupletValue(note.getnTupletValue());
										}

										GpNoteEffectsDataVo ne = note.getNoteEffectsData();

										if (ne != null) {
											if (ne.getBend() != null) {
												bendCount++;
											}

											if (ne.getHarmonicType() != 0) {
												naturalHarmonicCount++;
											}

											// check for hammer on / pull off
											if (ne.isHasHammerOnPullOff()) {

												hammerCount++;

												boolean isLowerHammer;
												if (note.getStringIndex() >= halfStringCount) {
													isLowerHammer = true;
												} else {
													isLowerHammer = false;
												}

												// listIterator(index) starts at the beat itself, so
												// the walk's first beat is this one, which carries
												// the hammer; the span then grows over following
												// beats that have a hammer on the same string and
												// ends at the first that does not.
												int index = linkedBeats.indexOf(beat);
												if (index < linkedBeats.size() && index > -1) {
													ListIterator<GpBeatVo> beatIterator = linkedBeats
															.listIterator(index);

													boolean isHammer = false;
													int beatStart = beat.getBeatIndex();
													int beatEnd = 0;
													int measureStart = beat.getMeasureIndex();
													int measureEnd = 0;

													if (beatIterator.hasNext()) {

														float totalWidth = beat.getBeatWidth();
														float prevWidth = 0;
														ListIterator<GpBeatVo> itr = linkedBeats
																.listIterator(index);

														while (itr.hasNext()) {
															GpBeatVo nextBeat = itr.next();

															if (RenderUtils.getInstance().hasHammerInBeatNote(
																	nextBeat, note.getStringIndex(), 1)) {
																isHammer = true;

																prevWidth = nextBeat.getBeatWidth();
																totalWidth += nextBeat.getBeatWidth();

																beatEnd = nextBeat.getBeatIndex();
																measureEnd = nextBeat.getMeasureIndex();

															} else {
																measureEnd = nextBeat.getMeasureIndex();

																// When the span ends in the same measure on an upper
																// string, the width of the last hammer beat is taken
																// back off the total.
																if (measureEnd != measureStart || isLowerHammer) {
																	// do nothing
																} else {
																	totalWidth -= prevWidth;
																}

																beatEnd = nextBeat.getBeatIndex();

																break;
															}

														}

														if (isHammer) {
															GpSpanningPointVo spanner = new GpSpanningPointVo();

															spanner.setMeasureStart(measureStart);
															spanner.setMeasureEnd(measureEnd);
															spanner.setTrack(t);
															spanner.setBeat(b);
															spanner.setStringIndex(note.getStringIndex());
															spanner.setSpanWidth(totalWidth);
															spanner.setBeatStart(beatStart);
															spanner.setBeatEnd(beatEnd);
															spanner.setFretNumber(note.getFretNumber());

															// hammer on type is 1
															spanner.setEffectsType(1);

															if (isLowerHammer)
																spanner.setLowHammer(true);

															// A span already covered by an earlier one of the
															// same type is not added again;
															// spanningPointAddedAlready decides coverage.
															if (!spanningPointAddedAlready(effectsPoints, spanner)) {
																effectsPoints.add(spanner);
															}
														}

													}
												}

											}

											// check for slides
											if (ne.getSlideType() != 0) {
												int typeOfSlide = 0;
												boolean canSpan = false;

												// Only formats 4 and 5 can produce slide spans;
												// format 3 just counts slides.
												if (useGPExt == 4 || useGPExt == 5) {
													canSpan = true;
													if (ne.getSlideType() == 1) {
														typeOfSlide = 3;
														slideCount++;
													} else if (ne.getSlideType() == 2) {
														typeOfSlide = 4;
														legatoCount++;
													} else {
														slideCount++;
														// Format 4 raw values are remapped to flag values:
														// -1 to 16, -2 to 32, 3 to 4 and 4 to 8. Format 5
														// values are split into the largest of 32, 16, 8 or
														// 4 and a remainder in slideType2, so 36 becomes 32
														// and 4.
														if (useGPExt == 4) {
															int tempSlideType = model.getMeasureTrackPairs().get(m)
																	.get(t).getBeats().get(b).getNotes().get(n)
																	.getNoteEffectsData().getSlideType();

															if (tempSlideType == -1) {
																model.getMeasureTrackPairs().get(m).get(t)
																		.getBeats().get(b).getNotes().get(n)
																		.getNoteEffectsData().setSlideType(16);
															} else if (tempSlideType == -2) {
																model.getMeasureTrackPairs().get(m).get(t)
																		.getBeats().get(b).getNotes().get(n)
																		.getNoteEffectsData().setSlideType(32);
															} else if (tempSlideType == 3) {
																model.getMeasureTrackPairs().get(m).get(t)
																		.getBeats().get(b).getNotes().get(n)
																		.getNoteEffectsData().setSlideType(4);
															} else if (tempSlideType == 4) {
																model.getMeasureTrackPairs().get(m).get(t)
																		.getBeats().get(b).getNotes().get(n)
																		.getNoteEffectsData().setSlideType(8);
															}
														} else if (useGPExt == 5) {
															int tempSlideType = model.getMeasureTrackPairs().get(m)
																	.get(t).getBeats().get(b).getNotes().get(n)
																	.getNoteEffectsData().getSlideType();
															if (tempSlideType >= 32) {
																model.getMeasureTrackPairs().get(m).get(t)
																		.getBeats().get(b).getNotes().get(n)
																		.getNoteEffectsData().setSlideType(32);
																model.getMeasureTrackPairs().get(m).get(t)
																		.getBeats().get(b).getNotes().get(n)
																		.getNoteEffectsData()
																		.setSlideType2(tempSlideType - 32);
															} else if (tempSlideType >= 16) {
																model.getMeasureTrackPairs().get(m).get(t)
																		.getBeats().get(b).getNotes().get(n)
																		.getNoteEffectsData().setSlideType(16);
																model.getMeasureTrackPairs().get(m).get(t)
																		.getBeats().get(b).getNotes().get(n)
																		.getNoteEffectsData()
																		.setSlideType2(tempSlideType - 16);
															} else if (tempSlideType >= 8) {
																model.getMeasureTrackPairs().get(m).get(t)
																		.getBeats().get(b).getNotes().get(n)
																		.getNoteEffectsData().setSlideType(8);
																model.getMeasureTrackPairs().get(m).get(t)
																		.getBeats().get(b).getNotes().get(n)
																		.getNoteEffectsData()
																		.setSlideType2(tempSlideType - 8);
															} else if (tempSlideType >= 4) {
																model.getMeasureTrackPairs().get(m).get(t)
																		.getBeats().get(b).getNotes().get(n)
																		.getNoteEffectsData().setSlideType(4);
																model.getMeasureTrackPairs().get(m).get(t)
																		.getBeats().get(b).getNotes().get(n)
																		.getNoteEffectsData()
																		.setSlideType2(tempSlideType - 4);
															}
														}
													}
												} else if (useGPExt == 3) {
													slideCount++;
												}

												// The type is read again after remapping; only 1
												// (slide, effect 3) or 2 (legato, effect 4) starts a
												// walk, which continues while following beats have a
												// slide on the same string.
												if (canSpan) {
													int slideType = model.getMeasureTrackPairs().get(m).get(t)
															.getBeats().get(b).getNotes().get(n)
															.getNoteEffectsData().getSlideType();

													if (slideType == 1) {
														typeOfSlide = 3;
														slideCount++;
													} else if (slideType == 2) {
														typeOfSlide = 4;
														legatoCount++;
													}

													if (typeOfSlide != 0) {
														int index = linkedBeats.indexOf(beat);
														if (index < linkedBeats.size() && index > -1) {
															ListIterator<GpBeatVo> beatIterator = linkedBeats
																	.listIterator(index);

															boolean isSlide = false;
															int beatStart = beat.getBeatIndex();
															int beatEnd = 0;
															int measureStart = beat.getMeasureIndex();
															int measureEnd = 0;

															if (beatIterator.hasNext()) {

																float totalWidth = beat.getBeatWidth();
																ListIterator<GpBeatVo> itr = linkedBeats
																		.listIterator(index);

																while (itr.hasNext()) {
																	GpBeatVo nextBeat = itr.next();

																	if (RenderUtils.getInstance().getSlideTypeInBeatNote(
																			nextBeat, note.getStringIndex()) == -1) {

																		measureEnd = nextBeat.getMeasureIndex();
																		beatEnd = nextBeat.getBeatIndex();
																		break;
																	} else {
																		isSlide = true;
																		totalWidth += nextBeat.getBeatWidth();

																		beatEnd = nextBeat.getBeatIndex();
																		measureEnd = nextBeat.getMeasureIndex();
																	}

																}

																if (isSlide) {
																	GpSpanningPointVo spanner = new GpSpanningPointVo();

																	spanner.setMeasureStart(measureStart);
																	spanner.setMeasureEnd(measureEnd);
																	// Real positions come from the musical notes at the
																	// flat-list indices of the first and last beats;
																	// Float.MIN_VALUE means no note on that string.
																	spanner.setRealStartPos(getRealPos(beatStart,
																			note.getStringIndex(), linkedBeats));
																	spanner.setRealEndPos(getRealPos(beatEnd,
																			note.getStringIndex(), linkedBeats));
																	spanner.setTrack(t);
																	spanner.setBeat(b);
																	spanner.setStringIndex(note.getStringIndex());
																	spanner.setSpanWidth(totalWidth);
																	spanner.setBeatStart(beatStart);
																	spanner.setBeatEnd(beatEnd);
																	spanner.setFretNumber(note.getFretNumber());

																	// slide type is 3, legato slide is 4
																	spanner.setEffectsType(typeOfSlide);
																	spanner.setSlideType(slideType);

																	if (!spanningPointAddedAlready(effectsPoints, spanner)) {
																		effectsPoints.add(spanner);
																	}
																}

															}
														}
													}
												}
											}

											// check for let ring
											if (ne.isHasLetRing()) {
												letRingCount++;
												// Let ring, palm mute and vibrato share one walk:
												// from this beat onward it adds each beat's width
												// while the effect continues, and ends on the first
												// beat without it, whose width is included.
												int index = linkedBeats.indexOf(beat);
												if (index < linkedBeats.size() && index > -1) {
													ListIterator<GpBeatVo> beatIterator = linkedBeats
															.listIterator(index);

													boolean isLetRing = false;
													int beatStart = beat.getBeatIndex();
													int beatEnd = 0;
													int measureStart = beat.getMeasureIndex();
													int measureEnd = 0;

													if (beatIterator.hasNext()) {
														float totalWidth = beat.getBeatWidth();
														ListIterator<GpBeatVo> itr = linkedBeats
																.listIterator(index);
														while (itr.hasNext()) {
															GpBeatVo nextBeat = itr.next();

															// The number passed to hasEffectInBeat is the same
															// one stored as the span's effects type: 5 here, 6
															// for palm mute, 7 for vibrato.
															if (!RenderUtils.getInstance().hasEffectInBeat(nextBeat, 5)) {
																totalWidth += nextBeat.getBeatWidth();
																beatEnd = nextBeat.getBeatIndex();
																measureEnd = nextBeat.getMeasureIndex();
																break;
															} else {
																isLetRing = true;
															}

															totalWidth += nextBeat.getBeatWidth();

															beatEnd = nextBeat.getBeatIndex();
															measureEnd = nextBeat.getMeasureIndex();
														}

														if (isLetRing) {
															GpSpanningPointVo spanner = new GpSpanningPointVo();

															spanner.setMeasureStart(measureStart);
															spanner.setMeasureEnd(measureEnd);
															spanner.setTrack(t);
															spanner.setBeat(b);
															spanner.setStringIndex(note.getStringIndex());
															spanner.setSpanWidth(totalWidth);
															spanner.setBeatStart(beatStart);
															spanner.setBeatEnd(beatEnd);
															spanner.setFretNumber(note.getFretNumber());

															// let ring type is 5
															spanner.setEffectsType(5);
															if (!spanningPointAddedAlready(effectsPoints, spanner)) {
																effectsPoints.add(spanner);
															}
														}
													}

												}

											}

											// check for palm mute
											if (ne.isHasPalmMute()) {
												palmMuteCount++;
												int index = linkedBeats.indexOf(beat);
												if (index < linkedBeats.size() && index > -1) {
													ListIterator<GpBeatVo> beatIterator = linkedBeats
															.listIterator(index);

													boolean isPalmMute = false;
													int beatStart = beat.getBeatIndex();
													int beatEnd = 0;
													int measureStart = beat.getMeasureIndex();
													int measureEnd = 0;

													if (beatIterator.hasNext()) {
														float totalWidth = beat.getBeatWidth();
														ListIterator<GpBeatVo> itr = linkedBeats
																.listIterator(index);
														while (itr.hasNext()) {
															GpBeatVo nextBeat = itr.next();

															if (!RenderUtils.getInstance().hasEffectInBeat(nextBeat, 6)) {
																totalWidth += nextBeat.getBeatWidth();
																beatEnd = nextBeat.getBeatIndex();
																measureEnd = nextBeat.getMeasureIndex();
																break;
															} else {
																isPalmMute = true;
															}

															totalWidth += nextBeat.getBeatWidth();

															beatEnd = nextBeat.getBeatIndex();
															measureEnd = nextBeat.getMeasureIndex();
														}

														if (isPalmMute) {
															GpSpanningPointVo spanner = new GpSpanningPointVo();

															spanner.setMeasureStart(measureStart);
															spanner.setMeasureEnd(measureEnd);
															spanner.setTrack(t);
															spanner.setBeat(b);
															spanner.setStringIndex(note.getStringIndex());
															spanner.setSpanWidth(totalWidth);
															spanner.setBeatStart(beatStart);
															spanner.setBeatEnd(beatEnd);
															spanner.setFretNumber(note.getFretNumber());

															// palm mute type is 6
															spanner.setEffectsType(6);
															if (!spanningPointAddedAlready(effectsPoints, spanner)) {
																effectsPoints.add(spanner);
															}
														}
													}

												}

											}

											// check for left handed vibrato
											if (ne.isHasLeftHandedVibrato()) {
												vibratoCount++;

												int index = linkedBeats.indexOf(beat);
												if (index < linkedBeats.size() && index > -1) {
													ListIterator<GpBeatVo> beatIterator = linkedBeats
															.listIterator(index);

													boolean isVibrato = false;
													int beatStart = beat.getBeatIndex();
													int beatEnd = 0;
													int measureStart = beat.getMeasureIndex();
													int measureEnd = 0;

													if (beatIterator.hasNext()) {
														float totalWidth = beat.getBeatWidth();
														ListIterator<GpBeatVo> itr = linkedBeats
																.listIterator(index);
														while (itr.hasNext()) {
															GpBeatVo nextBeat = itr.next();

															if (!RenderUtils.getInstance().hasEffectInBeat(nextBeat, 7)) {
																totalWidth += nextBeat.getBeatWidth();
																beatEnd = nextBeat.getBeatIndex();
																measureEnd = nextBeat.getMeasureIndex();
																break;
															} else {
																isVibrato = true;
															}

															totalWidth += nextBeat.getBeatWidth();

															beatEnd = nextBeat.getBeatIndex();
															measureEnd = nextBeat.getMeasureIndex();
														}

														if (isVibrato) {
															GpSpanningPointVo spanner = new GpSpanningPointVo();

															spanner.setMeasureStart(measureStart);
															spanner.setMeasureEnd(measureEnd);
															spanner.setTrack(t);
															spanner.setBeat(b);
															spanner.setStringIndex(note.getStringIndex());
															spanner.setSpanWidth(totalWidth);
															spanner.setBeatStart(beatStart);
															spanner.setBeatEnd(beatEnd);
															spanner.setFretNumber(note.getFretNumber());

															// left handed vibrato type is 7
															spanner.setEffectsType(7);
															if (!spanningPointAddedAlready(effectsPoints, spanner)) {
																effectsPoints.add(spanner);
															}
														}
													}

												}

											}
										}

										// try for ties
										if (note.isTied()) {
											tieCount++;
											// A tied note spans back to the beat just before it in
											// the flat list, so a tie on a measure's first beat
											// reaches the previous measure's last beat. The span's
											// width is that previous beat's width.
											int index = linkedBeats.indexOf(beat);
											int endBeatCtr = 0;
											boolean isEndBeatFirstInMeasure = false;
											boolean isSpanning = false;

											if (index < linkedBeats.size() && index > -1) {
												ListIterator<GpBeatVo> beatIterator = linkedBeats
														.listIterator(index);

												int beatStart = beat.getBeatIndex();
												int beatEnd = 0;
												int measureStart = beat.getMeasureIndex();
												int startBeatCtr = beat.getTotalBeats();
												boolean isStartTieLastBeatOnTrack = beat.isLastBeatTrack();
												int measureEnd = 0;

												// hasPrevious is false for the track's first beat,
												// so that beat gets no tie span.
												if (beatIterator.hasPrevious()) {
													float totalWidth = beat.getBeatWidth();
													boolean isTie = false;
													ListIterator<GpBeatVo> itr = linkedBeats
															.listIterator(index);
													if (itr.hasPrevious()) {
														GpBeatVo prevBeat = itr.previous();
														isTie = true;

														totalWidth = prevBeat.getBeatWidth();
														beatEnd = prevBeat.getBeatIndex();
														measureEnd = prevBeat.getMeasureIndex();
														endBeatCtr = prevBeat.getTotalBeats();
														isEndBeatFirstInMeasure = prevBeat.isStartBeat();
													}

													if (isTie) {
														GpSpanningPointVo spanner = new GpSpanningPointVo();
														spanner.setMeasureStart(measureStart);
														spanner.setMeasureEnd(measureEnd);
														spanner.setTrack(t);
														spanner.setBeat(b);
														spanner.setStringIndex(note.getStringIndex());
														spanner.setRealStartPos(getRealPos(beatStart,
																note.getStringIndex(), linkedBeats));
														spanner.setRealEndPos(getRealPos(beatEnd,
																note.getStringIndex(), linkedBeats));
														spanner.setSpanWidth(totalWidth);
														spanner.setBeatStart(beatStart);
														spanner.setBeatEnd(beatEnd);
														spanner.setFretNumber(note.getFretNumber());

														// tie type is 2
														spanner.setEffectsType(2);
														spanner.setTieBeatStartBeatsCtr(startBeatCtr);
														spanner.setTieBeatEndBeatsCtr(endBeatCtr);
														spanner.setEndBeatFirstInMeasure(isEndBeatFirstInMeasure);
														// Only a tie crossing a measure line records whether
														// its start beat is the last beat of the track.
														if (measureEnd != measureStart)
															isSpanning = true;
														if (isSpanning)
															spanner.setStartTieLastBeatOnTrack(isStartTieLastBeatOnTrack);

														// Tie spans skip the duplicate check, so each tied
														// note adds one.
														effectsPoints.add(spanner);
													}

												}

											}

										}
									}

									model.getMeasureTrackPairs().get(m).get(t)
											.getBeats().get(b)
											.setStartStringIndex(startString);
									model.getMeasureTrackPairs().get(m).get(t)
											.getBeats().get(b)
											.setEndStringIndex(endString);
								}

							}

						}

					}

					if (effectsPoints.size() > 0) {
						model.setEffectsPoints(effectsPoints);
					}
				}

			}
			// Codes are added in a fixed order, each once when its count is above zero, and only
			// after the track loop has run.
			if (canProcessEffectsList) {

				if (bendCount > 0)
					effectsList.add(1); // bend
				if (deadCount > 0)
					effectsList.add(11); // dead note
				if (hammerCount > 0)
					effectsList.add(2); // hammer
				if (legatoCount > 0)
					effectsList.add(9); // legato
				if (letRingCount > 0)
					effectsList.add(3); // let ring
				if (naturalHarmonicCount > 0)
					effectsList.add(4); // natural harmonic
				if (palmMuteCount > 0)
					effectsList.add(5); // palm mute
				if (slideCount > 0)
					effectsList.add(6); // slide
				if (tieCount > 0)
					effectsList.add(10); // tie
				if (upDownStrokeCount > 0)
					effectsList.add(7); // up / down stroke
				if (vibratoCount > 0)
					effectsList.add(8); // vibrato

				// An empty effects list is stored as null. The selected track's list is kept on the
				// first track's header, where the tab screens and the effects screens read it.
				if (effectsList.size() <= 0)
					effectsList = null;

				model.getTrackHeaders().get(0).setEffectsList(effectsList);

			}

		} catch (Exception e) {
			Log.e("GuitarTabs", System.currentTimeMillis()
					+ " GpParser : postProcessSpanningEffects ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}
		return model;

	}

	/**
	 * Runs over every measure and track. For each beat it sets indices, links effects and ties
	 * between neighbouring notes on the same string, copies data into tied notes, collects chord
	 * diagrams, rewrites duration types, stores pinned strings and frets for this and the next
	 * beat, and sums the pair's width. Afterward the chord list is filtered, sorted and numbered
	 * onto the first track header.
	 */
	public GpSongVo postProcessBeats(GpSongVo model, int track,
			int lyricsTrack, int useGPExt, boolean isTablet) {
		try {
			int i = lyricsTrack - 1;
			int chordDiagramCount = 0;

			ArrayList<GpChordDiagramDataVo> chords = new ArrayList<GpChordDiagramDataVo>();

			int mCount = model.getMeasureHeaders().size();
			int tCount = model.getTrackHeaders().size();

			if (model.getMeasureHeaders() != null) {
				mCount = model.getMeasureHeaders().size();

				if (mCount != 0 && tCount != 0) {

					for (int m = 0; m < mCount; m++) {

						int mes = m + 1;

						for (int t = 0; t < model.getMeasureTrackPairs().get(m)
								.size(); t++) {

							int btCount = model.getMeasureTrackPairs().get(m)
									.get(t).getBeatCount();

							if (btCount > 0) {

								float totalMeasureWidth = 0;
								// Counts tuplet beats in the pair; any one marks the whole pair as
								// having a tuplet.
								int nTupletCounter = 0;

								for (int b = 0; b < btCount; b++) {

									if (model.getMeasureTrackPairs().get(m)
											.get(t).getBeats().get(b) != null) {

										model.getMeasureTrackPairs().get(m)
												.get(t).getBeats().get(b)
												.setTrackIndex(t);
										model.getMeasureTrackPairs().get(m)
												.get(t).getBeats().get(b)
												.setBeatIndexInMeasure(b);
										model.getMeasureTrackPairs().get(m)
												.get(t).getBeats().get(b)
												.setMeasureIndex(m);
										// This is the position inside the measure;
										// getBeatLinkedList later overwrites it with the position
										// in one track's flat list.
										model.getMeasureTrackPairs().get(m)
												.get(t).getBeats().get(b)
												.setBeatIndex(b);

										// use the next beat to compare the
										// beat about to be shown
										if (btCount > b + 1) {
											GpBeatVo nextBeat = model
													.getMeasureTrackPairs()
													.get(m).get(t).getBeats()
													.get(b + 1);

											if (nextBeat != null) {
												int nCtr2 = nextBeat.getNotes()
														.size();
												int nCtr = model
														.getMeasureTrackPairs()
														.get(m).get(t)
														.getBeats().get(b)
														.getNotes().size();

												if (nCtr > 0) {
													for (int n = 0; n < nCtr; n++) {
														for (int n2 = 0; n2 < nCtr2; n2++) {
															if (nextBeat.getNotes().get(n2).getStringIndex() == model
																	.getMeasureTrackPairs().get(m).get(t)
																	.getBeats().get(b).getNotes().get(n)
																	.getStringIndex()) {
																GpNoteEffectsDataVo ne = nextBeat
																		.getNotes().get(n2)
																		.getNoteEffectsData();
																if (ne != null) {
																	// A note gets nextNotetHasEffect when the next beat
																	// has a note on the same string whose slide type is
																	// above -3 in format 4 or above -1 in format 5;
																	// format 3 never sets it.
																	if (useGPExt == 4) {
																		if (ne.getSlideType() > -3) {
																			model.getMeasureTrackPairs().get(m).get(t)
																					.getBeats().get(b).getNotes().get(n)
																					.setNextNotetHasEffect(true);
																		}
																	} else if (useGPExt == 5) {
																		if (ne.getSlideType() > -1) {
																			model.getMeasureTrackPairs().get(m).get(t)
																					.getBeats().get(b).getNotes().get(n)
																					.setNextNotetHasEffect(true);
																		}
																	}
																}
															}

														}

													}
												}
											}

										}

										// use the prev beat to compare with
										// this one
										if (btCount > b - 1 && b - 1 > -1) {
											// When the current note is tied, the previous beat's
											// note on the same string gets nextNoteTie; for a
											// measure's first beat the else branch uses the
											// previous measure's last beat.
											GpBeatVo prevBeat = model
													.getMeasureTrackPairs()
													.get(m).get(t).getBeats()
													.get(b - 1);
											if (prevBeat != null) {
												int nCtr = model
														.getMeasureTrackPairs()
														.get(m).get(t)
														.getBeats().get(b)
														.getNotes().size();
												int pCtr = prevBeat.getNotes()
														.size();

												if (nCtr > 0) {
													for (int n = 0; n < nCtr; n++) {
														for (int p = 0; p < pCtr; p++) {
															if (prevBeat.getNotes().get(p).getStringIndex() == model
																	.getMeasureTrackPairs().get(m).get(t)
																	.getBeats().get(b).getNotes().get(n)
																	.getStringIndex()) {
																// compare the notes;
																if (model.getMeasureTrackPairs().get(m).get(t)
																		.getBeats().get(b).getNotes().get(n)
																		.isTied()) {
																	model.getMeasureTrackPairs().get(m).get(t)
																			.getBeats().get(b - 1).getNotes().get(p)
																			.setNextNoteTie(true);
																}
															}
														}

													}
												}
											}

										} else {
											if (m < model.getMeasureHeaders()
													.size()) {
												if (m - 1 > -1) {
													GpBeatVo prevBeat = model
															.getMeasureTrackPairs()
															.get(m - 1)
															.get(t)
															.getBeats()
															.get(model
																	.getMeasureTrackPairs()
																	.get(m - 1)
																	.get(t)
																	.getBeats()
																	.size() - 1);
													if (prevBeat != null) {
														int nCtr = model
																.getMeasureTrackPairs()
																.get(m).get(t)
																.getBeats().get(b)
																.getNotes().size();
														int pCtr = prevBeat
																.getNotes()
																.size();

														if (nCtr > 0) {
															for (int n = 0; n < nCtr; n++) {
																for (int p = 0; p < pCtr; p++) {
																	if (prevBeat.getNotes().get(p).getStringIndex() == model
																			.getMeasureTrackPairs().get(m).get(t)
																			.getBeats().get(b).getNotes().get(n)
																			.getStringIndex()) {
																		// compare the notes;
																		if (model.getMeasureTrackPairs().get(m).get(t)
																				.getBeats().get(b).getNotes().get(n)
																				.isTied()) {
																			model.getMeasureTrackPairs()
																					.get(m - 1)
																					.get(t)
																					.getBeats()
																					.get(model
																							.getMeasureTrackPairs()
																							.get(m - 1)
																							.get(t)
																							.getBeats()
																							.size() - 1)
																					.getNotes()
																					.get(p)
																					.setNextNoteTie(true);
																		}
																	}
																}

															}
														}
													}
												}

											}

										}

										if (b == 0) {
											model.getMeasureTrackPairs().get(m)
													.get(t).getBeats().get(b)
													.setStartBeat(true);
										}

										if (model.getMeasureTrackPairs().get(m)
												.get(t).getBeats().get(b) != null) {

											if (model.getMeasureTrackPairs()
													.get(m).get(t).getBeats()
													.get(b).getnTupletValue() > 1) {
												nTupletCounter++;
											}

											// tied notes take their data from
											// the note they are tied to
											for (int n = 0; n < model
													.getMeasureTrackPairs()
													.get(m).get(t).getBeats()
													.get(b).getNotes().size(); n++) {
												GpNoteVo cn = model
														.getMeasureTrackPairs()
														.get(m).get(t)
														.getBeats().get(b)
														.getNotes().get(n);
												// A tied note takes accent, dead, dotted, dynamic,
												// fret, ghost and string from the previous beat's
												// note at the same list position n.
												if (cn.isTied()) {
													GpBeatVo prevBeat = null;
													if ((b - 1) < 0) {
														if (mCount > (m - 1)
																&& (m - 1) >= 0) {
															if (model
																	.getMeasureTrackPairs()
																	.get(m - 1)
																	.get(t)
																	.getBeats() != null) {
																int pBCtr = model
																		.getMeasureTrackPairs()
																		.get(m - 1)
																		.get(t)
																		.getBeats()
																		.size();
																prevBeat = model
																		.getMeasureTrackPairs()
																		.get(m - 1)
																		.get(t)
																		.getBeats()
																		.get(pBCtr - 1);
															}
														}
													} else {
														if (btCount > (b - 1)
																&& (b - 1) >= 0) {
															prevBeat = model
																	.getMeasureTrackPairs()
																	.get(m)
																	.get(t)
																	.getBeats()
																	.get(b - 1);
														}
													}

													if (prevBeat != null
															&& prevBeat.getNotes() != null
															&& prevBeat
																	.getNotes()
																	.size() > 0) {
														if (prevBeat
																.getNotes()
																.size() > n) {
															GpNoteVo pn = prevBeat
																	.getNotes()
																	.get(n);

															cn.setAccentuated(pn
																	.isAccentuated());
															cn.setDead(pn
																	.isDead());
															cn.setDotted(pn
																	.isDotted());
															cn.setDynamic(pn
																	.getDynamic());
															cn.setFretNumber(pn
																	.getFretNumber());
															cn.setGhost(pn
																	.isGhost());
															cn.setStringIndex(pn
																	.getStringIndex());

															model.getMeasureTrackPairs()
																	.get(m)
																	.get(t)
																	.getBeats()
																	.get(b)
																	.getNotes()
																	.set(n, cn);
														}
													}

												}
											}
										}

										if (nTupletCounter > 0) {
											model.getMeasureTrackPairs().get(m)
													.get(t)
													.setHasNTuplet(true);
										}

										// chord diagram stuff
										GpChordDiagramDataVo cd = model
												.getMeasureTrackPairs().get(m)
												.get(t).getBeats().get(b)
												.getChordDiagramData();

										// Chord diagrams with a non-blank name are collected once
										// per name and fret list, tagged with the owning track's
										// name.
										if (cd != null) {
											String cName = cd.getName();
											if (cName != null
													&& cName.length() > 0) {
												if (cName.trim().length() > 0) {
													if (!chordsListContains(
															chords, cd)) {

														String tname = model
																.getTrackHeaders()
																.get(t)
																.getTrackName();

														model.getMeasureTrackPairs()
																.get(m).get(t)
																.getBeats()
																.get(b)
																.getChordDiagramData()
																.setTrackName(
																		tname);
														cd.setTrackName(tname);
														chords.add(cd);
														chordDiagramCount++;
													}
												}
											}
										}

										model.getMeasureTrackPairs().get(m)
												.get(t).getBeats().get(b)
												.setTotalBeats(btCount);

										// Only the last beat of the last measure on each track is
										// marked last on track; the tie walk reads this flag.
										if (m == mCount - 1 && b == btCount - 1) {
											model.getMeasureTrackPairs().get(m)
													.get(t).getBeats().get(b)
													.setLastBeatTrack(true);
										}

										GpDurationVo dur = model
												.getMeasureTrackPairs().get(m)
												.get(t).getBeats().get(b)
												.getDuration();

										if (dur != null) {
											// Types 254 and 255 become -2 and -1, the values
											// getDecimalForDuration maps to the whole and half
											// factors.
											if (dur.getType() == 254) {
												model.getMeasureTrackPairs()
														.get(m).get(t)
														.getBeats().get(b)
														.getDuration()
														.setType(-2);
											} else if (dur.getType() == 255) {
												model.getMeasureTrackPairs()
														.get(m).get(t)
														.getBeats().get(b)
														.getDuration()
														.setType(-1);
											}
										}

										GpBeatVo nextBeat = null;

										int nextBIndex = b + 1;

										boolean hasNextBeat = false;

										// The next beat is the following beat in this measure or,
										// for the last beat, the first beat of the next measure;
										// mes is that measure's index.
										if (nextBIndex < btCount) {
											nextBeat = model
													.getMeasureTrackPairs()
													.get(m).get(t).getBeats()
													.get(nextBIndex);

											if (nextBeat != null) {
												hasNextBeat = true;
												// found a next beat
											}
										} else if (mes < mCount) {

											if (nextBIndex == btCount) {

												if (model.getMeasureTrackPairs()
														.get(mes) != null) {
													if (model
															.getMeasureTrackPairs()
															.get(mes).get(t)
															.getBeatCount() > 0) {

														nextBeat = model
																.getMeasureTrackPairs()
																.get(mes)
																.get(t)
																.getBeats()
																.get(0);

														if (nextBeat != null) {
															hasNextBeat = true;
															// found a next beat
														}
													}
												}
											}
										}

										if (model.getMeasureTrackPairs().get(m)
												.get(t).getBeats().get(b) != null) {
											ArrayList<Integer> strings = new ArrayList<Integer>();
											strings = getPinnedStringsFromBeat(model
													.getMeasureTrackPairs()
													.get(m).get(t).getBeats()
													.get(b));

											ArrayList<Integer> frets = new ArrayList<Integer>();
											frets = getPinnedFretsFromBeat(model
													.getMeasureTrackPairs()
													.get(m).get(t).getBeats()
													.get(b));

											if (strings != null
													&& frets != null) {
												model.getMeasureTrackPairs()
														.get(m).get(t)
														.getBeats().get(b)
														.setPinnedStrings(
																strings);
												model.getMeasureTrackPairs()
														.get(m).get(t)
														.getBeats().get(b)
														.setPinnedFrets(frets);
											}
										}

										// Hollow pinned lists hold the next beat's strings and
										// frets, stored on this beat; they are set only when the
										// next beat has notes.
										if (hasNextBeat) {

											ArrayList<Integer> hollowPinnedStrings = new ArrayList<Integer>();
											hollowPinnedStrings = getPinnedStringsFromBeat(nextBeat);

											ArrayList<Integer> hollowPinnedFrets = new ArrayList<Integer>();
											hollowPinnedFrets = getPinnedFretsFromBeat(nextBeat);

											if (hollowPinnedStrings != null
													&& hollowPinnedFrets != null) {

												model.getMeasureTrackPairs()
														.get(m).get(t)
														.getBeats().get(b)
														.setHollowPinnedStrings(
																hollowPinnedStrings);
												model.getMeasureTrackPairs()
														.get(m).get(t)
														.getBeats().get(b)
														.setHollowPinnedFrets(
																hollowPinnedFrets);
											}
										}

										totalMeasureWidth += model
												.getMeasureTrackPairs().get(m)
												.get(t).getBeats().get(b)
												.getBeatWidth();

									}
								}

								// The pair's total width is the sum of beat widths times the same
								// scale the lyric passes use.
								totalMeasureWidth = totalMeasureWidth
										* (isTablet ? 130
												: Constants.WHOLE_BEAT_SIZE);
								model.getMeasureTrackPairs().get(m).get(t)
										.setTotalMTPWidth(totalMeasureWidth);

							}
						}
					}
				}
			}

			// Chords whose frets are all 0 or below are dropped; the rest are sorted by name
			// ignoring case.
			if (chordDiagramCount > 0) {
				ArrayList<GpChordDiagramDataVo> newArray = new ArrayList<GpChordDiagramDataVo>();
				for (int a = 0; a < chords.size(); a++) {
					boolean hasRealChord = false;

					for (int b = 0; b < chords.get(a).getFrets().size(); b++) {
						if (chords.get(a).getName().trim().length() <= 0)
							chords.get(a).setName("Unnamed");

						if (chords.get(a).getFrets().get(b) > 0) {
							hasRealChord = true;
							break;
						}

					}

					if (hasRealChord) {
						newArray.add(chords.get(a));
					}
				}

				chords = newArray;
				if (chords.size() > 0) {

					Collections.sort(chords, new Comparator<Object>() {
						@Override
						public int compare(Object first, Object second) {
							GpChordDiagramDataVo cd1 = (GpChordDiagramDataVo) first;
							GpChordDiagramDataVo cd2 = (GpChordDiagramDataVo) second;

							return cd1.getName().compareToIgnoreCase(cd2.getName());
						}
					});

					// Ids are list positions after sorting, 0 up to size - 1.
					for (int i1 = 0; i1 < chords.size(); i1++) {
						chords.get(i1).setChordId(i1); // add an id
					}

					// Chords are collected from all tracks and kept on the first track's header,
					// where the chord screens read them, whichever track is selected.
					// When no chord was found at all, its existing list is left as is.
					model.getTrackHeaders().get(0).setChordsList(chords);

				} else {
					model.getTrackHeaders().get(0).setChordsList(null);
				}
			}
		} catch (Exception e) {
			Log.e("GuitarTabs", System.currentTimeMillis()
					+ " GpParser : postProcessBeats ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}

		return model;

	}

	/**
	 * Assigns each beat a group number for beaming: short beats share a group until their total
	 * reaches 1/4, while beats of 1/4 or more and the first beat of a tuplet close any open group.
	 * Float values are compared against fractions of a whole. For values 1/8, 1/8, 1/4 and 1/8 the
	 * result is 0, 0, 1, 1.
	 */
	private ArrayList<Integer> getBeatDurationGroupings(GpMeasureTrackPairVo mtp, int mID, int tID) {
		GpBeatVo model;
		GpDurationVo duration;
		float durationTotal = 0f;
		int nTuplet = 0;
		int groupNo = 0;
		boolean isOpen = false;
		float floatValue;
		float nTupletFactor = 0f;
		boolean prevBeatIsTuplet = false;
		GpTupletHelperVo nTupletHelper;

		nTupletHelper = new GpTupletHelperVo(mtp.getBeats());

		ArrayList<Integer> beatGroups = new ArrayList<Integer>();
		int beatCount = mtp.getBeats().size();
		for (int i = 0; i < beatCount; i++) {
			model = mtp.getBeats().get(i);
			if (model != null) {
				duration = model.getDuration();
				if (i > 0) {
					if (mtp.getBeats().get(i - 1).getnTupletValue() > 0)
						prevBeatIsTuplet = true;
					else if (prevBeatIsTuplet)
						prevBeatIsTuplet = false;
				}

				floatValue = duration.getDurationFloatValue() * (model.isHasDottedNotes() ? 1.5f : 1.0f);

				nTuplet = model.getnTupletValue();
				if (nTuplet > 0) {
					// Tuplet beats scale their value by a factor over the tuplet count: 2 gives 1,
					// 3 gives 2, 5 or more gives 4, and 4 gives 0. A triplet beat of value 1/8
					// counts as 1/8 × 2 / 3 = 1/12.
					nTupletFactor = 0;
					if (nTuplet == 2) {
						nTupletFactor = 1;
					} else if (nTuplet == 3) {
						nTupletFactor = 2;
					} else if (nTuplet >= 5) {
						nTupletFactor = 4;
					}

					floatValue = ((duration.getDurationFloatValue() * nTupletFactor) / nTuplet)
							* (model.isHasDottedNotes() ? 1.5f : 1.0f);

				}

				// A beat closes any open group when it is long and not a tuplet, follows a beat
				// the helper reports as a tuplet end, or starts a tuplet; groupNo advances first
				// only when a short-note group was still open.
				if (floatValue >= (1f / 4f) && nTuplet <= 0 || (nTupletHelper.tupletBeatEndsContains(i - 1))
						|| nTuplet > 0 && !prevBeatIsTuplet) {
					if (nTuplet > 0 && !prevBeatIsTuplet) {
						isOpen = true;
					}
					if (isOpen) {
						groupNo = groupNo + 1;
					}

					beatGroups.add(groupNo);

					isOpen = false;
					durationTotal = 0;
				} else {
					beatGroups.add(groupNo);
					durationTotal += floatValue;
					// Once the accumulated short values reach 1/4 the next beat starts a new
					// group; until then the group stays open.
					if (durationTotal >= (1f / 4f)) {
						groupNo = groupNo + 1;
						durationTotal = 0;
						isOpen = false;
					} else {
						isOpen = true;
					}
				}
			}
		}

		return beatGroups;
	}

	/**
	 * beatIndex is a position in the flat list. Returns the real position of the first musical
	 * note on the string, or Float.MIN_VALUE when the beat or note is missing.
	 */
	private float getRealPos(int beatIndex, int stringIndex, LinkedList<GpBeatVo> linkedBeats) {
		if (linkedBeats != null && linkedBeats.size() > 0 && linkedBeats.size() > beatIndex) {

			GpBeatVo b = linkedBeats.get(beatIndex);
			if (b != null) {
				if (b.getMusicalNotes() != null) {
					int n = b.getMusicalNotes().size();

					if (n > 0) {
						for (GpMusicalNoteVo mn : b.getMusicalNotes()) {
							if (mn.getStringIndex() == stringIndex) {
								return mn.getRealPos();
							}
						}
					}
				}

			}

		}

		return Float.MIN_VALUE;
	}

	/**
	 * Builds staff notes for every beat of every track, leaving beats that already have musical
	 * notes unchanged.
	 */
	public GpSongVo obtainMusicalNoteDataForMtps(GpSongVo model, int track) {

		try {
			GpBeatVo b;
			ArrayList<GpMusicalNoteVo> ret = new ArrayList<GpMusicalNoteVo>();

			for (int tIdx = 0; tIdx < model.getTrackHeaders().size(); tIdx++) {
				for (int mIdx = 0; mIdx < model.getMeasureHeaders().size(); mIdx++) {
					for (int i = 0; i < model.getMeasureTrackPairs().get(mIdx)
							.get(tIdx).getBeats().size(); i++) {
						b = null;
						// A fresh list for each beat, so no two beats share a musical-note list.
						ret = new ArrayList<GpMusicalNoteVo>();
						b = model.getMeasureTrackPairs().get(mIdx).get(tIdx)
								.getBeats().get(i);

						if (b.getMusicalNotes() == null
								|| b.getMusicalNotes().size() == 0) {
							ret = createMusicalNoteDataForBeat(model, b,
									model.getTrackHeaders().get(tIdx), mIdx,
									tIdx);
							model.getMeasureTrackPairs().get(mIdx).get(tIdx)
									.getBeats().get(i).setMusicalNotes(ret);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("GuitarTabs", System.currentTimeMillis()
					+ " GpParser : obtainMusicalNoteDataForMtps ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}

		return model;
	}

	/**
	 * Splits one measure of one track into beam groups. A group starts at a rest, at a beat whose
	 * type is below 1 (quarter or longer in getDecimalForDuration's mapping), after a rest, or
	 * where the notation group number changes; it ends on the same tests against the next beat or
	 * at the end. computeBeatGroupModelsForGroups then settles each group's stem direction.
	 */
	public ArrayList<GpBeatGroupVo> obtainBeatGroupForMtp(GpSongVo model,
			int t, int m) {

		ArrayList<Integer> durationGroups = model.getMeasureHeaders().get(m)
				.getNotationGroup();
		ArrayList<GpBeatGroupVo> beatGroups = new ArrayList<GpBeatGroupVo>();

		int firstBeatGroupIndex = 0;
		float highestFirstPos = Float.MIN_VALUE;
		float lowestFirstPos = Float.MIN_VALUE;
		float highestPosStem = Float.MIN_VALUE;
		float lowestPosStem = Float.MIN_VALUE;

		// added for flipping of a beat group
		int highestNotesCountInABeat = -1;
		int lowestNotesCountInABeat = -1;

		for (int i = 0; i < model.getMeasureTrackPairs().get(m).get(t)
				.getBeats().size(); i++) {

			GpBeatVo beat = model.getMeasureTrackPairs().get(m).get(t)
					.getBeats().get(i);

			// Note counts track the most and fewest notes in one beat since the last group closed;
			// both reset to -1 after a group is stored.
			if (highestNotesCountInABeat == -1) {
				if (beat.getNotes() != null) {
					highestNotesCountInABeat = beat.getNotes().size();
				}
			} else {
				int curNotesCount = 0;
				if (beat.getNotes() != null) {
					curNotesCount = beat.getNotes().size();
				}

				if (highestNotesCountInABeat < curNotesCount) {
					highestNotesCountInABeat = curNotesCount;
				}
			}

			if (lowestNotesCountInABeat == -1) {
				if (beat.getNotes() != null) {
					lowestNotesCountInABeat = beat.getNotes().size();
				}
			} else {
				int curNotesCount = 0;
				if (beat.getNotes() != null) {
					curNotesCount = beat.getNotes().size();
				}

				if (lowestNotesCountInABeat > curNotesCount) {
					lowestNotesCountInABeat = curNotesCount;
				}
			}

			boolean isFacingUp = beat.isFacingUp();

			GpDurationVo duration = beat.getDuration();
			boolean isRestBeat = beat.isRestBeat();
			int dType;
			boolean isLastBeatOfGroup = false;
			dType = duration.getType();

			if (dType == 254) {
				dType = -2;
			} else if (dType == 255) {
				dType = -1;
			}

			if (i > 0) {
				GpBeatVo pbeat = model.getMeasureTrackPairs().get(m).get(t)
						.getBeats().get(i - 1);

				GpDurationVo pduration = pbeat.getDuration();
				boolean pisRestBeat = pbeat.isRestBeat();
				int pType = pduration.getType();

				// A rest or a quarter-or-longer beat always starts a new group, and the look-ahead
				// below also closes it, so it stands alone.
				if (isRestBeat || dType < 1) {
					// restBeat so set current index
					firstBeatGroupIndex = i;
				}

				if (pisRestBeat) {
					// prev beat was restBeat so set current index
					firstBeatGroupIndex = i;
				}

				if (dType >= 1 && pduration.getType() < 1) {
					// current beat is group beat but prev is NOT a group beat
					firstBeatGroupIndex = i;
				}

				// A change of group number from getBeatDurationGroupings splits the group; a
				// measure with no groupings relies on the rest and duration rules only.
				if (durationGroups.size() > 0) {
					if (durationGroups.get(i - 1) != durationGroups.get(i)) {
						// measure has durationGroups marked so we use that
						firstBeatGroupIndex = i;
					}
				}
			}

			// The look-ahead bound uses the grouping list's size, so its last entry, or an empty
			// list, closes the group at this beat.
			if (i < durationGroups.size() - 1) {

				GpBeatVo nbeat = model.getMeasureTrackPairs().get(m).get(t)
						.getBeats().get(i + 1);

				GpDurationVo nduration = nbeat.getDuration();
				boolean nisRestBeat = nbeat.isRestBeat();
				int nType = nduration.getType();

				if (nType == 254) {
					nType = -2;
				} else if (nType == 255) {
					nType = -1;
				}

				if (isRestBeat || dType < 1) {
					// current beat is a restBeat or not a group beat
					isLastBeatOfGroup = true;
				}

				if (nisRestBeat) {
					// next beat is a restBeat so set to current index
					isLastBeatOfGroup = true;

				}

				if (dType >= 1 && nType < 1) {
					// current is a group beat, but next beat is not
					isLastBeatOfGroup = true;
				}

				if (durationGroups.size() > 0) {
					if (durationGroups.get(i + 1) != durationGroups.get(i)) {
						// measure has durationGroups marked so we use that
						isLastBeatOfGroup = true;
					}
				}
			} else {
				isLastBeatOfGroup = true;
			}

			// A group's first beat sets its starting positions; later beats only widen the stem
			// range, keeping the smaller highest and the larger lowest.
			if (firstBeatGroupIndex == i) {

				// set the group determination values for a new group

				highestFirstPos = beat.getHighestNotePos();
				lowestFirstPos = beat.getLowestNotePos();
				highestPosStem = beat.getHighestNotePosStem();
				lowestPosStem = beat.getLowestNotePosStem();

			} else {

				// adjust the group determination value for the stem placement;
				// use for the entire beatGroup

				if (highestPosStem > beat.getHighestNotePosStem())
					highestPosStem = beat.getHighestNotePosStem();
				if (lowestPosStem < beat.getLowestNotePosStem())
					lowestPosStem = beat.getLowestNotePosStem();
			}

			float highestLastPos = beat.getHighestNotePos();
			float lowestLastPos = beat.getLowestNotePos();

			if (isLastBeatOfGroup) {

				GpBeatGroupVo aBeatGroup = new GpBeatGroupVo();
				aBeatGroup.setFacingUp(isFacingUp);

				// Direction here depends only on the first beat's lowest position: below 5 faces
				// down, otherwise up, replacing the beat's own direction set just before.
				if (lowestFirstPos < 5) {
					aBeatGroup.setFacingUp(false);
				} else {
					aBeatGroup.setFacingUp(true);
				}

				aBeatGroup.setFirstBeatIndex(firstBeatGroupIndex);
				aBeatGroup.setLastBeatIndex(i);

				// The group's overall highest is the smaller of the first and last beats' highest
				// positions, and its lowest the larger of their lowest positions.
				aBeatGroup
						.setHighestStaffNotePos2(highestFirstPos < highestLastPos ? highestFirstPos
								: highestLastPos);
				aBeatGroup
						.setLowestStaffNotePos2(lowestFirstPos > lowestLastPos ? lowestFirstPos
								: lowestLastPos);
				aBeatGroup.setHighestStaffFirstNotePos(highestFirstPos);
				aBeatGroup.setHighestStaffLastNotePos(highestLastPos);
				aBeatGroup.setLowestStaffFirstNotePos(lowestFirstPos);
				aBeatGroup.setLowestStaffLastNotePos(lowestLastPos);
				aBeatGroup.setHighestStaffNotePosStem(highestPosStem);
				aBeatGroup.setLowestStaffNotePosStem(lowestPosStem);

				// added for flipping
				aBeatGroup.setHighestNotesCountInABeat(highestNotesCountInABeat);
				aBeatGroup.setLowestNotesCountInABeat(lowestNotesCountInABeat);

				beatGroups.add(aBeatGroup);

				isLastBeatOfGroup = false;
				highestNotesCountInABeat = -1;
				lowestNotesCountInABeat = -1;
			}

		}

		return computeBeatGroupModelsForGroups(
				beatGroups,
				model.getMeasureTrackPairs().get(m).get(t),
				model.getTrackHeaders().get(t),
				model.getLinkedBeats(), m, t);

	}

	/**
	 * Maps a beat's notes onto staff notes. getStrings marks strings that hold a note with 1, and
	 * notes are taken from the end of the notes list while strings are scanned from the start, so
	 * the two lists run in opposite order. Rest and empty beats give an empty list.
	 */
	public ArrayList<GpMusicalNoteVo> createMusicalNoteDataForBeat(
			GpSongVo model, GpBeatVo b, GpTrackHeaderVo t, int m, int track) {

		ArrayList<GpMusicalNoteVo> ret = new ArrayList<GpMusicalNoteVo>();
		GpMusicalNoteVo musicalNote;
		GpMusicNotationHelperVo nh = new GpMusicNotationHelperVo();

		nh.setMeasureTrackPair(model.getMeasureTrackPairs().get(m).get(track));
		nh.setStaffIndex(1);

		if (!b.isRestBeat()) {
			if (!b.isEmptyBeat()) {
				int idx = b.getNotes().size() - 1;
				GpNoteVo note;
				for (int j = 0; j < b.getStrings().size(); j++) {
					if (1 == b.getStrings().get(j)) {
						note = b.getNotes().get(idx--);

						musicalNote = new GpMusicalNoteVo(0, 0, false, 0);
						musicalNote.setNote(note);

						// A tie note takes its pitch from the earlier non-tie note that
						// getTiedNoteForNoteOnString finds; drum tracks map the fret value to a
						// percussion note instead.
						if (note.isTieNote()) {
							GpNoteVo tiedNote = getTiedNoteForNoteOnString(
									model, note.getStringIndex(), m, track,
									b.getIndex(), t.getNumberOfStrings());

							if (tiedNote != null) {
								if (!t.isDrumTrack()) {
									musicalNote = nh.getMusicalNoteForString(j,
											tiedNote.getFretNumber(), t);
								} else {
									musicalNote = nh
											.getPercussionNoteForComponentValue(tiedNote
													.getFretNumber());
								}
							}

						} else {
							if (!t.isDrumTrack()) {
								musicalNote = nh.getMusicalNoteForString(j,
										note.getFretNumber(), t);
							} else {
								musicalNote = nh
										.getPercussionNoteForComponentValue(note
												.getFretNumber());
							}

						}

						musicalNote.setDead(note.isDead());
						musicalNote.setGhost(note.isGhost());
						musicalNote.setEffects(note.getNoteEffectsData());
						musicalNote.setTie(note.isTieNote());
						musicalNote.setStringIndex(note.getStringIndex());
						musicalNote.setStringNumber(j);

						if (musicalNote != null) {
							// The staff position comes from getYForNote with the track's clefs;
							// isBeatFacingUp and the beat groups read it later.
							float realPos = nh
									.getYForNote(
											musicalNote,
											model.getMeasureTrackPairs().get(m)
													.get(track),
											t.getClef(), t.getClefStaffTwo(), nh);
							musicalNote.setRealPos(realPos);
							ret.add(musicalNote);

						}
					}
				}
			}
		}

		return ret;

	}

	/**
	 * Sets a beat's highest and lowest positions, their stem copies and its stem direction from
	 * its musical notes. With several notes, positions below 5 count as upper and above 5 as
	 * lower, and a note at 5 counts as lower only when lower notes already outnumber upper ones;
	 * more lower notes face up. A beat without musical notes keeps Float.MIN_VALUE positions and
	 * isFacingUp false.
	 */
	public GpBeatVo isBeatFacingUp(GpBeatVo beat) {

		/*
		 * Determine the stem direction and the highest and lowest note
		 * positions of a beat
		 */

		int lowerNotesOnStaff = 0;
		int upperNotesOnStaff = 0;

		// update with facing up
		boolean isFacingUp = false;

		float lowest = Float.MIN_VALUE;
		float highest = Float.MIN_VALUE;
		float lo, hi = Float.MIN_VALUE;
		float aLowest, aHighest = Float.MIN_VALUE;

		GpBeatVo curBeat = beat;

		if (curBeat.getNotes() != null) {

			// we must distinguish between a single note and a whole beat/
			// chord
			// this is a beat consisting of a whole chord
			if (curBeat.getMusicalNotes().size() > 1) {
				for (GpMusicalNoteVo aMusicalNote : curBeat.getMusicalNotes()) {
					if (lowest == Float.MIN_VALUE)
						lowest = aMusicalNote.getRealPos();
					if (highest == Float.MIN_VALUE)
						highest = aMusicalNote.getRealPos();

					if (aMusicalNote.getRealPos() < 0) {
						// update has bigger range up;
						upperNotesOnStaff++;

						// keep track of highest
						if (highest > aMusicalNote.getRealPos()
								&& highest != Float.MIN_VALUE)
							highest = aMusicalNote.getRealPos();
					} else if (aMusicalNote.getRealPos() < 5.0) {
						upperNotesOnStaff++;
						// keep track of highest
						if (highest > aMusicalNote.getRealPos()
								&& highest != Float.MIN_VALUE)
							highest = aMusicalNote.getRealPos();
					} else if (aMusicalNote.getRealPos() == 5.0) {
						if (lowerNotesOnStaff > upperNotesOnStaff) {
							lowerNotesOnStaff++;

							// keep track of highest and lowest
							if (highest > aMusicalNote.getRealPos()
									&& highest != Float.MIN_VALUE)
								highest = aMusicalNote.getRealPos();
							if (lowest < aMusicalNote.getRealPos()
									&& lowest != Float.MIN_VALUE)
								lowest = aMusicalNote.getRealPos();

						}

					} else {
						// keep track of the lowest value here
						lowerNotesOnStaff++;

						// keep track of highest and lowest
						if (highest > aMusicalNote.getRealPos()
								&& highest != Float.MIN_VALUE)
							highest = aMusicalNote.getRealPos();
						if (lowest < aMusicalNote.getRealPos()
								&& lowest != Float.MIN_VALUE)
							lowest = aMusicalNote.getRealPos();
					}
				}

				if (lowerNotesOnStaff > upperNotesOnStaff) {
					// stem up
					isFacingUp = true;
				} else if (lowerNotesOnStaff == upperNotesOnStaff) {

					// On a tie the reference positions are 5 and 6: a highest below 1 faces up;
					// otherwise the beat faces up when the lowest lies further below 6 than the
					// highest lies above 5, or when the lowest is 5 or more. Positions 2 and 7
					// give loDiff 1 and hiDiff 3, then face up because 7 is at least 5.
					hi = (float) 5;
					lo = (float) 6;

					aHighest = highest;
					aLowest = lowest;

					float loDiff = aLowest - lo;
					float hiDiff = hi - aHighest;

					if (aHighest < (float) 1) {
						isFacingUp = true;
					} else {
						if (loDiff > hiDiff) {
							isFacingUp = true;
						} else {
							if (aLowest < (float) 5) { // this is the middle of the
														// staff
								isFacingUp = false;
							} else {
								isFacingUp = true;
							}
						}
					}

				}
			} else if (curBeat.getMusicalNotes().size() == 1) {
				// A single note below 5 faces down and above 5 up; exactly 5 faces down only for
				// whole duration types, -2 or 254.
				GpMusicalNoteVo aMusicalNote = curBeat.getMusicalNotes().get(0);
				isFacingUp = false;

				highest = aMusicalNote.getRealPos();
				lowest = aMusicalNote.getRealPos();

				if (aMusicalNote.getRealPos() < 5.0) {
					isFacingUp = false;
				} else if (aMusicalNote.getRealPos() > 5.0) {
					isFacingUp = true;
				} else if (aMusicalNote.getRealPos() == 5.0) {
					isFacingUp = false;
				}

				if (aMusicalNote.getRealPos() == 5.0) {
					if (curBeat.getDuration().getType() == -2
							|| curBeat.getDuration().getType() == 254) {
						isFacingUp = false;
					} else {
						isFacingUp = true;
					}
				}
			}

		}

		curBeat.setHighestNotePos(highest);
		curBeat.setLowestNotePos(lowest);
		curBeat.setHighestNotePosStem(highest);
		curBeat.setLowestNotePosStem(lowest);
		curBeat.setFacingUp(isFacingUp);

		return curBeat;

	}

	public GpNoteVo getTiedNoteForNoteOnString(GpSongVo model, int tiedString,
			int m, int t, int beatIndex, int stringCtr) {
		int idx;
		GpNoteVo note;

		// This walks earlier linked-list beats backward. It reads up to stringCtr notes from the
		// end of each one, stopping when a beat runs out of notes.
		for (int cur = beatIndex - 1; cur > 0; cur--) {
			idx = model.getLinkedBeats().get(cur).getNotes().size() - 1;

			for (int i = 0; i < stringCtr && idx >= 0; i++) {
				note = model.getLinkedBeats().get(cur).getNotes().get(idx--);

				// A note matches when its position counted from the end of the notes list equals
				// tiedString and it is not itself a tie note; null comes back when no beat has
				// one.
				if ((i == tiedString) && !note.isTieNote()) {
					return note;
				}
			}
		}

		return null;
	}

	/**
	 * Refines the direction of each group that is not solo from its first and last beats, changing
	 * the list in place. Highest below 0 faces down and lowest above 9 faces up, but when all four
	 * positions lie within those limits the average of the two highest positions decides: 2 and 5
	 * average 3.5, below 4, so down.
	 */
	public ArrayList<GpBeatGroupVo> computeBeatGroupModelsForGroups(
			ArrayList<GpBeatGroupVo> theBeatGroups,
			GpMeasureTrackPairVo theMtp, GpTrackHeaderVo track,
			LinkedList<GpBeatVo> linkedBeats, int m, int t) {

		for (int tbg = 0; tbg < theBeatGroups.size(); tbg++) {

			GpBeatGroupVo beatGroup = new GpBeatGroupVo();
			beatGroup = theBeatGroups.get(tbg);

			if (!beatGroup.isBeatSolo()) {
				// compute the facing up value from the first and last beat
				// of the group

				float highestFirst = beatGroup.getHighestStaffFirstNotePos();
				float highestLast = beatGroup.getHighestStaffLastNotePos();
				float lowestFirst = beatGroup.getLowestStaffFirstNotePos();
				float lowestLast = beatGroup.getLowestStaffLastNotePos();

				float averageHighest = (highestFirst + highestLast) / 2.0f;

				if (highestFirst < 0 || highestLast < 0) {
					beatGroup.setFacingUp(false);
				}

				if (lowestFirst > 9 || lowestLast > 9) {
					beatGroup.setFacingUp(true);
				}

				if (highestFirst > -1 && highestLast > -1) {
					if (lowestFirst < 9 && lowestLast < 9) {
						if (averageHighest < 4) {
							beatGroup.setFacingUp(false);

						} else {
							beatGroup.setFacingUp(true);
						}

					}
				}
			}

		}
		return theBeatGroups;
	}

	/**
	 * Sorts the musical notes of each beat of the track that has two or more, by real value from
	 * high to low, since beatsFacingUp is passed false.
	 */
	public GpSongVo sortNotes(GpSongVo model, int track) {

		try {
			int mCount = 0;
			int bCount = 0;
			int nCount = 0;

			if ((model.getMeasureHeaders() != null)) {
				mCount = model.getMeasureHeaders().size();
				if (mCount > 0) {

					for (int m = 0; m < mCount; m++) {
						if (model.getMeasureTrackPairs().get(m).get(track)
								.getBeats() != null) {
							bCount = model.getMeasureTrackPairs().get(m)
									.get(track).getBeats().size();
							if (bCount > 0) {

								for (int b = 0; b < bCount; b++) {
									nCount = model.getMeasureTrackPairs()
											.get(m).get(track).getBeats()
											.get(b).getMusicalNotes().size();
									if (nCount > 1) {
										model = sortNotes(model, m, track, b,
												false, 0, nCount - 1);
									}

								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("GuitarTabs", System.currentTimeMillis()
					+ " GpParser : sortNotes main handler has ERROR: "
					+ e.getMessage());
			e.printStackTrace();
		}

		return model;
	}

	/**
	 * Hoare-style quicksort on one beat's musical notes between left and right inclusive.
	 * Descending when beatsFacingUp is false: values 3, 7, 5 become 7, 5, 3.
	 */
	public GpSongVo sortNotes(GpSongVo model, int m, int t, int b,
			boolean beatsFacingUp, int left, int right) {

		ArrayList<GpMusicalNoteVo> notes = model.getMeasureTrackPairs().get(m)
				.get(t).getBeats().get(b).getMusicalNotes();
		int i = left;
		int j = right;
		GpMusicalNoteVo iex;
		GpMusicalNoteVo jex;
		// The pivot value is read once from the middle element, so later swaps do not change it.
		int pivotValue = notes.get(left + (right - left) / 2)
				.getRealValue();

		while (i <= j) {
			if (beatsFacingUp) {
				while ((notes.get(i).getRealValue() < pivotValue))
					i++;
				while ((notes.get(j).getRealValue() > pivotValue))
					j--;
			} else {
				while ((notes.get(i).getRealValue() > pivotValue))
					i++;
				while ((notes.get(j).getRealValue() < pivotValue))
					j--;
			}

			if (i <= j) {
				iex = model.getMeasureTrackPairs().get(m).get(t).getBeats()
						.get(b).getMusicalNotes().get(i);
				jex = model.getMeasureTrackPairs().get(m).get(t).getBeats()
						.get(b).getMusicalNotes().get(j);
				model.getMeasureTrackPairs().get(m).get(t).getBeats().get(b)
						.getMusicalNotes().set(i, jex);
				model.getMeasureTrackPairs().get(m).get(t).getBeats().get(b)
						.getMusicalNotes().set(j, iex);
				// exchange
				i++;
				j--;
			}
		}

		if (left < j)
			model = sortNotes(model, m, t, b, beatsFacingUp, left, j);
		if (i < right)
			model = sortNotes(model, m, t, b, beatsFacingUp, i, right);

		return model;
	}

	/**
	 * For a non-null value it returns true exactly when the value has at least one character.
	 */
	private static boolean checkHasString2(String rVal, String paramName) {
		boolean hasString = false;

		if (!rVal.equals(null) || rVal.equals("")) {
			if (rVal.length() > 0) {
				if (!rVal.trim().equals(null) || rVal.trim().equals("")) {

					hasString = true;
				}
			}

		} else {
			hasString = false;
		}

		return hasString;
	}

	/**
	 * True only for null or the empty string; a whitespace-only syllable counts as present.
	 */
	private boolean isNilOrBlank(String syllable) {
		return (syllable == null ? true : syllable.equalsIgnoreCase(""));
	}

	/**
	 * Maps a duration type to its factor constant; 254 and 255 are aliases of -2 and -1, and any
	 * other type gives 0.
	 */
	public float getDecimalForDuration(int type) {
		float ret = 0;
		switch (type) {
		case -1:
			ret = Constants.DURATION_FACTOR_HALF;
			break;
		case -2:
			ret = Constants.DURATION_FACTOR_WHOLE;
			break;
		case 0:
			ret = Constants.DURATION_FACTOR_QUARTER;
			break;
		case 1:
			ret = Constants.DURATION_FACTOR_EIGHTH;
			break;
		case 2:
			ret = Constants.DURATION_FACTOR_SIXTEENTH;
			break;
		case 3:
			ret = Constants.DURATION_FACTOR_THIRTY_SECOND;
			break;
		case 4:
			ret = Constants.DURATION_FACTOR_SIXTY_FOURTH;
			break;
		case 5:
			ret = Constants.DURATION_FACTOR_HUNDRED_TWENTY_EIGHTH;
			break;
		case 254:
			ret = Constants.DURATION_FACTOR_WHOLE;
			break;
		case 255:
			ret = Constants.DURATION_FACTOR_HALF;
			break;
		}

		return ret;
	}

	/**
	 * True when an earlier span of the same effect type covers the new one. Hammer and both slide
	 * types need the same track and string, a containing range and at least the same width; let
	 * ring needs the track, an earlier or equal start and the same end; palm mute and vibrato need
	 * the track and a containing range on any string. Ties and other types never count as
	 * duplicates.
	 */
	public boolean spanningPointAddedAlready(
			ArrayList<GpSpanningPointVo> spans, GpSpanningPointVo span) {

		boolean ret = false;

		for (GpSpanningPointVo s : spans) {
			switch (s.getEffectsType()) {
			case 1: // hammer:
				if (s.getBeatStart() <= span.getBeatStart()
						&& s.getBeatEnd() >= span.getBeatEnd()
						&& s.getSpanWidth() >= span.getSpanWidth()
						&& s.getTrack() == span.getTrack()
						&& s.getStringIndex() == span.getStringIndex()
						&& s.getEffectsType() == 1) {
					ret = true;
					return ret;
				}
				break;
			case 3: // slide:
				if (s.getBeatStart() <= span.getBeatStart()
						&& s.getBeatEnd() >= span.getBeatEnd()
						&& s.getSpanWidth() >= span.getSpanWidth()
						&& s.getTrack() == span.getTrack()
						&& s.getStringIndex() == span.getStringIndex()
						&& s.getEffectsType() == 3) {
					ret = true;
					return ret;
				}
				break;
			case 4: // legato slide:
				if (s.getBeatStart() <= span.getBeatStart()
						&& s.getBeatEnd() >= span.getBeatEnd()
						&& s.getSpanWidth() >= span.getSpanWidth()
						&& s.getTrack() == span.getTrack()
						&& s.getStringIndex() == span.getStringIndex()
						&& s.getEffectsType() == 4) {
					ret = true;
					return ret;
				}
				break;
			case 5: // ring:
				if (s.getBeatStart() <= span.getBeatStart()
						&& s.getBeatEnd() == span.getBeatEnd()
						&& s.getTrack() == span.getTrack()
						&& s.getEffectsType() == 5) {
					ret = true;
					return ret;
				}
				break;
			case 6: // mute:
				if (s.getBeatStart() <= span.getBeatStart()
						&& s.getBeatEnd() >= span.getBeatEnd()
						&& s.getTrack() == span.getTrack()
						&& s.getEffectsType() == 6) {
					ret = true;
					return ret;
				}
				break;
			case 7: // vibrato:
				if (s.getBeatStart() <= span.getBeatStart()
						&& s.getBeatEnd() >= span.getBeatEnd()
						&& s.getTrack() == span.getTrack()
						&& s.getEffectsType() == 7) {
					ret = true;
					return ret;
				}
				break;
			default:
				break;
			}
		}

		return ret;
	}

	/**
	 * Flattens one track's beats over all measures, stamping each with its measure and then with
	 * its position in the list, which replaces the in-measure index from postProcessBeats.
	 * Measures of 3 and 2 beats give indices 0 to 4.
	 */
	public LinkedList<GpBeatVo> getBeatLinkedList(GpSongVo song, int track) {
		LinkedList<GpBeatVo> beats = new LinkedList<GpBeatVo>();
		GpMeasureTrackPairVo measure;
		GpBeatVo beat;

		for (int i = 0; i < song.getMeasuresCount(); i++) {
			measure = song.getMeasureTrackPairs().get(i).get(track);
			for (int j = 0; j < measure.getBeatCount(); j++) {
				beat = measure.getBeats().get(j);
				beat.setMeasureIndex(i);
				beats.add(beat);
			}
		}

		for (int i = 0; i < beats.size(); i++) {
			beat = beats.get(i);

			beat.setBeatIndex(i);
		}

		return beats;
	}

	/**
	 * Return just the string values of the notes in a beat, or null if the
	 * beat has no notes
	 */
	private ArrayList<Integer> getPinnedStringsFromBeat(GpBeatVo beat) {
		// Callers set pinned lists only when both the string and fret lists are non-null, that is
		// when the beat has notes.
		ArrayList<Integer> ret = new ArrayList<Integer>();

		int notesCount = beat.getNoteCount();

		if (notesCount > 0) {
			for (int nc = 0; nc < notesCount; nc++) {
				ret.add(beat.getNotes().get(nc).getStringIndex());

			}
		} else {
			ret = null;
		}

		return ret;
	}

	private ArrayList<Integer> getPinnedFretsFromBeat(GpBeatVo beat) {
		ArrayList<Integer> ret = new ArrayList<Integer>();

		int notesCount = beat.getNoteCount();

		if (notesCount > 0) {
			for (int nc = 0; nc < notesCount; nc++) {
				ret.add(beat.getNotes().get(nc).getFretNumber());
			}
		} else {
			ret = null;
		}

		return ret;

	}

	/**
	 * True when any note is tied or a tie note; a beat with no notes gives false.
	 */
	public boolean hasTieInBeat(GpBeatVo beat) {
		boolean ret = false;

		for (GpNoteVo note : beat.getNotes()) {
			if (note.isTied() || note.isTieNote()) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * True only when every note is tied, a tie note or marked tied within spans; an empty list
	 * gives true, so a beat without notes counts as blank for lyrics.
	 */
	public boolean hasTieInNote(ArrayList<GpNoteVo> notes) {
		boolean ret = true;

		for (GpNoteVo note : notes) {
			if (!note.isTied() && !note.isTieNote()
					&& !note.isTieInSpanningEffects()) {
				ret = false;
				break;
			}
		}

		return ret;
	}

	/**
	 * Matches by name ignoring case, equal fret count and equal fret lists in order, compared
	 * through their string forms. Null names on either side are replaced by the empty string as a
	 * side effect.
	 */
	public boolean chordsListContains(ArrayList<GpChordDiagramDataVo> list,
			GpChordDiagramDataVo cd) {
		boolean ret = false;

		if (list.size() > 0) {
			for (GpChordDiagramDataVo item : list) {
				boolean equalName = false;
				boolean equalFretSize = false;
				boolean equalFrets = false;

				if (item.getName() == null) {
					item.setName("");
				}

				if (cd.getName() == null) {
					cd.setName("");
				}

				if (item.getName().equalsIgnoreCase(cd.getName())) {
					equalName = true;

					if (item.getFrets().size() == cd.getFrets().size()) {
						equalFretSize = true;

						String cdFrets = cd.getFrets().toString();
						String itemFrets = item.getFrets().toString();

						if (itemFrets.equalsIgnoreCase(cdFrets)) {
							equalFrets = true;
						}

					}
				}

				if (equalName && equalFretSize && equalFrets) {
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Greedily adds rest beats, each the largest duration factor that still fits, until the rest
	 * of the measure, num / den minus firstDur, is used up. With num 3, den 4 and firstDur 0.25,
	 * remain starts at 0.5 and each pass takes the largest factor not above what is left.
	 */
	private ArrayList<GpBeatVo> getFillerBeats(GpBeatVo firstBeat,
			float firstDur, int num, int den, boolean isTablet) {

		int loopBreak = 0;

		float whole = Constants.DURATION_FACTOR_WHOLE;
		float half = Constants.DURATION_FACTOR_HALF;
		float quarter = Constants.DURATION_FACTOR_QUARTER;
		float eigth = Constants.DURATION_FACTOR_EIGHTH;
		float sixteenth = Constants.DURATION_FACTOR_SIXTEENTH;
		float thirtysecond = Constants.DURATION_FACTOR_THIRTY_SECOND;
		float sixtyfourth = Constants.DURATION_FACTOR_SIXTY_FOURTH;

		GpDurationVo fillerDur;
		GpBeatVo fillerBeat;

		ArrayList<GpBeatVo> ret = new ArrayList<GpBeatVo>();
		float w = firstDur;
		float remain = (float) num / (float) den;
		remain = remain - w;

		// Each pass subtracts the chosen factor; the count check below ends the loop after five
		// beats, also when remain is positive but smaller than every factor, since no branch then
		// reduces it.
		while (remain > 0) {
			fillerBeat = new GpBeatVo(isTablet);
			fillerBeat.setEmptyBeat(false);
			fillerBeat.setRestBeat(true);
			fillerDur = new GpDurationVo();

			if (remain >= whole) {
				// add a whole rest beat
				fillerDur.setDurationFactor(whole);
				fillerBeat.setBeatWidth(normalizeWidth(whole));
				fillerDur.setRenderType(0);
				fillerDur.setType(-2);

				remain = remain - whole;
			} else if (remain >= half) {
				fillerDur.setDurationFactor(half);
				fillerBeat.setBeatWidth(normalizeWidth(half));
				fillerDur.setRenderType(0);
				fillerDur.setType(-1);

				remain = remain - half;
			} else if (remain >= quarter) {
				fillerDur.setDurationFactor(quarter);
				fillerBeat.setBeatWidth(normalizeWidth(quarter));
				fillerDur.setRenderType(0);
				fillerDur.setType(0);

				remain = remain - quarter;
			} else if (remain >= eigth) {
				fillerDur.setDurationFactor(eigth);
				fillerBeat.setBeatWidth(normalizeWidth(eigth));
				fillerDur.setRenderType(0);
				fillerDur.setType(1);

				remain = remain - eigth;
			} else if (remain >= sixteenth) {
				fillerDur.setDurationFactor(sixteenth);
				fillerBeat.setBeatWidth(normalizeWidth(sixteenth));
				fillerDur.setRenderType(0);
				fillerDur.setType(2);

				remain = remain - sixteenth;
			} else if (remain >= thirtysecond) {
				fillerDur.setDurationFactor(thirtysecond);
				fillerBeat.setBeatWidth(normalizeWidth(thirtysecond));
				fillerDur.setRenderType(0);
				fillerDur.setType(3);

				remain = remain - thirtysecond;
			} else if (remain >= sixtyfourth) {
				fillerDur.setDurationFactor(sixtyfourth);
				fillerBeat.setBeatWidth(normalizeWidth(sixtyfourth));
				fillerDur.setRenderType(0);
				fillerDur.setType(4);

				remain = remain - sixtyfourth;
			}

			fillerBeat.setDuration(fillerDur);
			ret.add(fillerBeat);

			// at most five filler beats
			if (++loopBreak == 5) {
				break;
			}
		}

		return ret;
	}

	/**
	 * Beat width is the square root of the duration factor, which narrows the spread: 0.25 gives
	 * 0.5 and 0.0625 gives 0.25.
	 */
	private float normalizeWidth(float n) {
		return (float) (Math.sqrt(n));

	}

	/**
	 * True when any span, of any effect type, covers beatIndex on the given string.
	 */
	public boolean isTieInSpanningEffects(int beatIndex, int stringIndex,
			ArrayList<GpSpanningPointVo> effectsPoints) {
		boolean ret = false;

		if (effectsPoints != null && effectsPoints.size() > 0) {
			for (int l = 0; l < effectsPoints.size(); l++) {
				if (effectsPoints.get(l).getBeatStart() <= beatIndex
						&& effectsPoints.get(l).getBeatEnd() >= beatIndex
						&& effectsPoints.get(l).getStringIndex() == stringIndex) {
					return true;
				}
			}
		}
		return ret;
	}

	/**
	 * Marks tied notes on every track whose beat index falls inside a span on the same string, so
	 * hasTieInNote then treats those notes as tied.
	 */
	public GpSongVo setTieNoteInSpanningEffects(GpSongVo model) {
		int mCtr = 0;
		int tCtr = 0;
		int bCtr = 0;
		int nCtr = 0;

		if ((model.getMeasureHeaders() != null)) {
			mCtr = model.getMeasureHeaders().size();
		}

		if ((model.getTrackHeaders() != null)) {
			tCtr = model.getTrackHeaders().size();
		}

		if ((tCtr > 0)) {

			for (int t = 0; t < tCtr; t++) {
				if ((mCtr > 0)) {

					for (int m = 0; m < mCtr; m++) {

						bCtr = model.getMeasureTrackPairs().get(m).get(t)
								.getBeats().size();
						if ((bCtr > 0)) {

							for (int b = 0; b < bCtr; b++) {

								if (model.getMeasureTrackPairs().get(m).get(t)
										.getBeats().get(b) != null) {
									nCtr = model.getMeasureTrackPairs().get(m)
											.get(t).getBeats().get(b)
											.getNotes().size();
									if ((nCtr > 0)) {
										for (int n = 0; n < nCtr; n++) {
											if (model.getMeasureTrackPairs()
													.get(m).get(t).getBeats()
													.get(b).getNotes().get(n) != null) {
												if (model
														.getMeasureTrackPairs()
														.get(m).get(t)
														.getBeats().get(b)
														.getNotes().get(n)
														.isTied()) {

													if (isTieInSpanningEffects(
															model.getMeasureTrackPairs()
																	.get(m)
																	.get(t)
																	.getBeats()
																	.get(b)
																	.getBeatIndex(),
															model.getMeasureTrackPairs()
																	.get(m)
																	.get(t)
																	.getBeats()
																	.get(b)
																	.getNotes()
																	.get(n)
																	.getStringIndex(),
															model.getEffectsPoints())) {
														model.getMeasureTrackPairs()
																.get(m)
																.get(t)
																.getBeats()
																.get(b)
																.getNotes()
																.get(n)
																.setTieInSpanningEffects(
																		true);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return model;
	}
}
