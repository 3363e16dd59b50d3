/*
 * Converts a parsed guitar song into timed MIDI events and stores them on the song itself, keyed
 * by tick. initializeMidiSequenceParser must run first: it binds the song, flags and transpose
 * once, and sets the tempo on every call. startMidiSequenceParsing then checks the measure range,
 * optionally adds pitch-bend-range setup for all 16 channels, and walks each track measure by
 * measure. For each measure it emits channel mixer controls, metronome clicks for track 0, and
 * note-on/off pairs with vibrato, slide and bend pitch-bend events for each beat. Dynamics, trill
 * and pedal state are shared fields carried from beat to beat within a track, so beats must be
 * processed in order. Every event passes through addMidiEventToSong.
 */
package com.elnomex.guitartabs.business;

import android.util.Log;

import com.elnomex.guitartabs.service.TablatureViewHelper;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.Utility;
import com.elnomex.guitartabs.vo.GpBeatEffectsDataVo;
import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpBendPointVo;
import com.elnomex.guitartabs.vo.GpBendVo;
import com.elnomex.guitartabs.vo.GpMeasureTrackPairVo;
import com.elnomex.guitartabs.vo.GpMidiChannelVo;
import com.elnomex.guitartabs.vo.GpMusicalNoteVo;
import com.elnomex.guitartabs.vo.GpNoteEffectsDataVo;
import com.elnomex.guitartabs.vo.GpNoteVo;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GpTrackHeaderVo;
import com.elnomex.guitartabs.vo.MidiEventVo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One instance can be reused: the init guard keeps the first song, flags and transpose, while the
 * tempo and the measure range change on each run.
 */
public class MidiSequenceParser {
	final String className = "MidiSequenceParser";

	/**
	 * Bit mask tested against flags in addDefaultMessages; when bit 0 is set, pitch-bend-range
	 * setup messages are emitted.
	 */
	final int defaultControls = 1; // 00000001
	/**
	 * Set by the first initializeMidiSequenceParser call; startMidiSequenceParsing produces
	 * nothing until it is true.
	 */
	boolean init = false;
	/**
	 * sHeader and eHeader form an inclusive measure index range, -1 until startMidiSequenceParsing
	 * validates and stores them.
	 */
	int flags, sHeader, eHeader, tempo = 0, transpose;
	GpSongVo song;

	final boolean addToHashMap = true;
	final boolean showEventsInMap = false;

	/**
	 * Passed as the type argument to addMidiEventToHeader; storage ignores it and keys events only
	 * by their tick.
	 */
	final int type_track = 0x00;
	final int type_measure = 0x01;
	int totalMidiEvents = 0;

	/**
	 * Replace the beat duration in realNoteDuration: dur128 for dead notes, dur64 for palm-muted
	 * notes.
	 */
	final float dur128 = Constants.DURATION_FACTOR_HUNDRED_TWENTY_EIGHTH;
	final float dur64 = Constants.DURATION_FACTOR_SIXTY_FOURTH;

	/**
	 * Time step between vibrato points and between slide sample points, in the same units as beat
	 * durations; a slide over 0.25 gets 8 points.
	 */
	final float pitchBendInterval = 0.03125f;

	/**
	 * 64 is the centre of the 0 to 127 bend scale; vibrato adds half of pitchBendSemitone and
	 * slides add twice it per semitone of travel.
	 */
	final int pitchBendValue = 64;
	final float pitchBendSemitone = 27.5f;

	/**
	 * Slide types are single-bit flags; isSlideMixed treats any combination, such as 0x03 or 0x07,
	 * as mixed.
	 */
	final int slideDefaultDistance = 3;
	final int slideNone = 0x00;
	final int slideShift = 0x01;
	final int slideLegato = 0x02;
	final int slideOutDownward = 0x04;
	final int slideOutUpward = 0x08;
	final int slideFromBelow = 0x10;
	final int slideFromAbove = 0x20;
	final int slideMixed = 0x07;

	/**
	 * Each track starts at dynamicF. velocityForVelocityType maps levels 1..8 to (level - 1) * 16
	 * + 15, so PPP gives 15, F gives 95 and FFF gives 127.
	 */
	final int resetDynamicValue = 0x06;
	final int dynamicUnknown = 0x00;
	final int dynamicPPP = 0x01;
	final int dynamicPP = 0x02;
	final int dynamicP = 0x03;
	final int dynamicMP = 0x04;
	final int dynamicMF = 0x05;
	final int dynamicF = 0x06;
	final int dynamicFF = 0x07;
	final int dynamicFFF = 0x08;
	final int dynamicMinValue = 0x0f;
	final int defaultVelocityIncrement = 0x10;

	/**
	 * minVolume replaces a channel volume of 0 in makeChannel; maxVolume is the top of the fade
	 * expression scale.
	 */
	final int minVolume = 0x5f;
	final int maxVolume = 0x7f;

	/**
	 * Channel index 9 is the zero-based General MIDI percussion channel, so the metronome key
	 * sounds as a drum.
	 */
	final int metronomeKey = 37;
	final int metronomeVolume = 127;
	final int metronomeChannel = 9;

	/**
	 * defaultExpression is sent at each measure start in makeChannel; minExpression is added to
	 * each fade ramp value.
	 */
	final int defaultExpression = 127;
	final int minExpression = 60;

	// ----------------------------------------------------------------------------------------------------------------
	// CONTROL CHANGE
	// ----------------------------------------------------------------------------------------------------------------

	final int controlRPNMSB = 101;
	/**
	 * Controllers 101 and 100 select a registered parameter and 6 and 38 carry its value; RPN 0/0
	 * with data MSB 12 sets the pitch bend range to 12 semitones.
	 */
	final int controlRPNLSB = 100;
	final int controlDataLSB = 38;
	final int controlDataMSB = 6;

	final int controlSustain = 64;
	final int controlSostenuto = 66;

	final int controlVolume = 7;
	final int controlBalance = 10;
	final int controlChorus = 93;
	final int controlReverb = 91;
	final int controlPhaser = 95;
	final int controlTremolo = 92;
	final int controlExpression = 11;

	// ----------------------------------------------------------------------------------------------------------------
	// PEDAL
	// ----------------------------------------------------------------------------------------------------------------
	final int pedalMax = 127;
	final int pedalMin = 0;
	final int pedalStart = 1;
	final int pedalStartLine = 3;// end of line + pedalStart
	final int pedalStop = 2;
	final int pedalStopLine = 4;// end of line + pedalStop

	// ----------------------------------------------------------------------------------------------------------------
	// ARPEGGIO
	// ----------------------------------------------------------------------------------------------------------------
	final int arpeggioDown = 2;
	/**
	 * Any arpeggio type other than unknown or down sorts notes ascending in sortArpeggioNotes.
	 */
	final int arpeggioUnknown = 0;
	final float arpeggio_duration = Constants.ArpeggioDefaultDuration;

	final float fadeIncrement = Constants.MIDI_DEFAULT_FADE_INCREMENT;

	/**
	 * Compared against each beat's wedge type in addFadeInOutEffectsChannel; only crescendo,
	 * diminuendo and stop change the fade state.
	 */
	final int wedgeUnknown = 0x00;
	final int wedgeCrescendo = 0x01;
	final int wedgeDiminuendo = 0x02;
	final int wedgeCrescendoSingle = 0x03;
	final int wedgeDiminuendoSingle = 0x04;
	final int wedgeStop = 0x05;

	/**
	 * Wavy-line start and stop on a note switch isInTrill on and off in makeNotes.
	 */
	final int wavyStart = 0x01;
	final int wavyStop = 0x02;
	final float trill_duration = Constants.TrillDefaultDuration;

	// State variables
	float prevBeatDuration = 0.0f;
	/**
	 * Reset to dynamicF per track and replaced by any beat with a nonzero dynamic; it then holds
	 * for every later beat of that track until changed.
	 */
	int currentDynamic;
	boolean isInTrill;
	boolean pedalPressed;

	/**
	 * Song, flags and transpose are stored only on the first call, and the measure range is
	 * cleared to -1. Returns this for chaining.
	 */
	public MidiSequenceParser initializeMidiSequenceParser(GpSongVo theSong, int theFlags, int theTransposeVal, int useTempo) {
		if (!init) {
			song = theSong;
			flags = theFlags;
			transpose = theTransposeVal;
			sHeader = -1;
			eHeader = -1;
			init = true;
		}
		tempo = useTempo;
		return this;
	}

	/**
	 * Must follow initializeMidiSequenceParser, because the log line reads the song header. Both
	 * indices must lie in [0, measure count) and start must not exceed end; with 10 measures, 0..9
	 * is accepted but 3..2 or 0..10 yields no events. The song is returned either way.
	 */
	public GpSongVo startMidiSequenceParsing(int startingMeasure, int endingMeasure) {
		Log.i("SoundEngine", System.currentTimeMillis() + " Use tempo " + tempo + " VS orig tempo " + song.getGpHeader().getTempo());
		if (init) {
			sHeader = startingMeasure;
			eHeader = endingMeasure;
			boolean dataFit = true;
			int measureSize = song.getMeasureHeaders().size();
			if (sHeader < 0 || sHeader >= measureSize) dataFit = false;
			if (eHeader < 0 || eHeader >= measureSize) dataFit = false;
			if (eHeader < sHeader) dataFit = false;
			if (dataFit) {
				addDefaultMessages();
				// Staff index 1 makes createTrack emit the channel setup before the notes.
				for (int i1 = 0; i1 < song.getTrackHeaders().size(); i1++) {
					createTrack(i1, 1);
					if (song.getTrackHeaders().get(i1).getNumberOfStaves() == 2) {
					}
				}
			}
		}
		return song;
	}

	public void addMidiEventToHeader(String methodName, int type, int id, MidiEventVo event) {
		addMidiEventToSong(methodName, type, id, event);
	}

	/**
	 * methodName, type and id do not affect storage; the event is filed under its own tick and
	 * counted in totalMidiEvents.
	 */
	public void addMidiEventToSong(String methodName, int type, int id, MidiEventVo event) {
		totalMidiEvents++;
		song.addMidiEvents(event.getMidiEventTick(), event);
	}

	/**
	 * Emits four messages for each of the 16 channels at tick 0 of every measure in the song, not
	 * only in the selected range. Measure starts are read from track 0.
	 */
	private void addDefaultMessages() {
		String methodName = "addDefaultMessages";
		if ((flags & defaultControls) != 0) {
			int tick = 0;
			int track = 0;
			for (int z = 0; z < 16; z++) {
				for (int i = 0; i < song.getMeasureHeaders().size(); i++) {
					float measureTick = song.getMeasureTrackPairs().get(i).get(track).getMeasureStart();
					addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addControlChangeMeasure(measureTick, tick, track, z, controlRPNMSB, 0, 0.0f));
					addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addControlChangeMeasure(measureTick, tick, track, z, controlRPNLSB, 0, 0.0f));
					addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addControlChangeMeasure(measureTick, tick, track, z, controlDataMSB, 12, 0.0f));
					addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addControlChangeMeasure(measureTick, tick, track, z, controlDataLSB, 0, 0.0f));
				}
			}
		}
	}

	/**
	 * Dynamic, trill and pedal state are reset here because they carry across beats. Measures are
	 * walked in order, and the metronome is added only for track 0 so each measure clicks once.
	 */
	private void createTrack(int trackIndex, int staffIndex) {
		if (staffIndex == 1) makeChannel(trackIndex);
		currentDynamic = resetDynamicValue;
		isInTrill = false;
		pedalPressed = false;
		for (int i = sHeader; i <= eHeader; i++) {
			float measureTick = song.getMeasureTrackPairs().get(i).get(trackIndex).getMeasureStart();
			if (trackIndex == 0) addMetronome(measureTick, i, trackIndex, 0, i);
			makeBeats(trackIndex, i, 0);
		}
	}

	/**
	 * The effects channel is set up only when it differs from the main channel, so one channel
	 * never receives its controls twice.
	 */
	private void makeChannel(int trackIndex) {
		int mainChannelId = song.getTrackHeaders().get(trackIndex).getChannel();
		int effectChannelId = song.getTrackHeaders().get(trackIndex).getChannelEffects();
		makeChannel(trackIndex, mainChannelId);
		if (mainChannelId != effectChannelId) {
			makeChannel(trackIndex, effectChannelId);
		}
	}

	/**
	 * Both the main and the effects channel receive the same channel settings. They are repeated
	 * at the start of every measure in the range, so playback beginning at any measure has volume,
	 * pan, effects, expression and instrument set. All values are clamped by fix, and the program
	 * change comes last.
	 */
	private void makeChannel(int track, int channel) {
		String methodName = "makeChannel";
		GpMidiChannelVo channelVo = song.getTrackHeaders().get(track).getMidiChannel();

		int tick = 0;
		for (int i = sHeader; i <= eHeader; i++) {
			float measureTick = song.getMeasureTrackPairs().get(i).get(track).getMeasureStart();
			addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addControlChangeMeasure(measureTick, tick, track, channel, controlVolume, fix(channelVo.getVolume() != 0 ? channelVo.getVolume() : minVolume), 0.0f));
			addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addControlChangeMeasure(measureTick, tick, track, channel, controlBalance, fix(channelVo.getBalance()), 0.0f));
			addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addControlChangeMeasure(measureTick, tick, track, channel, controlChorus, fix(channelVo.getChorus()), 0.0f));
			addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addControlChangeMeasure(measureTick, tick, track, channel, controlReverb, fix(channelVo.getReverb()), 0.0f));
			addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addControlChangeMeasure(measureTick, tick, track, channel, controlPhaser, fix(channelVo.getPhaser()), 0.0f));
			addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addControlChangeMeasure(measureTick, tick, track, channel, controlTremolo, fix(channelVo.getTremolo()), 0.0f));
			addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addControlChangeMeasure(measureTick, tick, track, channel, controlExpression, defaultExpression, 0.0f));
			int inst = fix(channelVo.getInstrument());
			addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addProgramChangeMeasure(measureTick, tick, track, channel, inst, 0.0f));
		}
	}

	// add a crescendo effect if the notes have a "<" or ">" effect
	private void addFadeInOutEffectsChannel(int channel, int track, int staff) {
		String methodName = "addFadeInOutEffectsChannel";
		ArrayList<Float> fadeDurations = new ArrayList<Float>();
		float currentDuration = 0.0f;
		int currentFadeType = 0;
		for (int i = sHeader; i <= eHeader; i++) {
			GpMeasureTrackPairVo mtp = song.getMeasureTrackPairs().get(i).get(track);
			if (mtp != null) {
				ArrayList<GpBeatVo> beats = mtp.getBeats();
				if (beats != null) {
					int beatCount = beats.size();
					if (beatCount > 0) {
						for (int j = 0; j < beatCount; j++) {
							GpBeatVo beat = beats.get(j);
							if (beat != null) {
								GpBeatEffectsDataVo effects = beat.getBeatEffectsData();
								if (effects != null) {
									int wedgeType = effects.getWedgeType();
									if (wedgeType == wedgeCrescendo) {
										if (currentFadeType == wedgeDiminuendo) {
											// A crescendo directly after a diminuendo closes the
											// previous run; a crescendo after a crescendo restarts
											// the count without recording it.
											fadeDurations.add(currentDuration);
										}
										currentDuration = 0.0f;
										currentFadeType = wedgeCrescendo;
									} else if (wedgeType == wedgeDiminuendo) {
										if (currentFadeType == wedgeCrescendo) {
											fadeDurations.add(currentDuration);
										}
										currentDuration = 0.0f;
										currentFadeType = wedgeDiminuendo;
									} else if (wedgeType == wedgeStop) {
										// Records the run even when no wedge was active, so a stop
										// with no open wedge adds a 0 entry.
										fadeDurations.add(currentDuration);
										currentDuration = 0.0f;
										currentFadeType = 0;
									}

									if (currentFadeType == wedgeCrescendo || currentFadeType == wedgeDiminuendo) {
										currentDuration += basicDurationForBeat(i, track, j);
									}
								}
							}
						}
					}
				}
			}
		}
		/*
		 Now that we have all the fade in/out durations, we need to loop over each beat in each staff and add values as necessary...
		*/
		int currFadeIndex = 0;
		float currentTotalFadeDuration = 0.0f, remainingFadeDuration = 0.0f;
		int currentWedgeType = 0;
		for (int i = sHeader; i <= eHeader; i++) {
			GpMeasureTrackPairVo mtp = song.getMeasureTrackPairs().get(i).get(track);
			float measureTick = mtp.getMeasureStart();
			ArrayList<GpBeatVo> beats = mtp.getBeats();
			if (beats != null) {
				int beatCount = beats.size();
				if (beatCount > 0) {
					for (int j = 0; j < beatCount; j++) {
						GpBeatVo beat = beats.get(j);
						float beatStartTime = beat.getStartTime();
						int wedgeType = 0;
						GpBeatEffectsDataVo effects = beat.getBeatEffectsData();
						if (effects != null) {
							wedgeType = effects.getWedgeType();
						}
						// Continues a ramp that outlasted the previous measure, using the leftover
						// remainingFadeDuration.
						if (j == 0 && remainingFadeDuration > 0) {
							//add value to the special case of just finishing fade...
							GpBeatVo lastBeat = beats.get(beatCount - 1);
							// Span from this beat to the end of the last beat in the measure; the
							// ramp is cut to this length and the rest carries into the next
							// measure.
							float beatDurationUpToLastBeat = (lastBeat.getStartTime() + basicDurationForBeat(i, track, beatCount - 1)) - beatStartTime;
							float minDuration = Math.min(currentTotalFadeDuration, beatDurationUpToLastBeat);
							float fadeTime = 0.0f;
							while (fadeTime <= minDuration) {
								// Fraction of the fade already covered, scaled to 127. With a
								// total of 1.0, 0.5 remaining and fadeTime 0, this gives 63; a
								// diminuendo turns that into 64. Adding 60 gives 123 or 124, and
								// fix caps any result above 127.
								int expression = (int) (((currentTotalFadeDuration - remainingFadeDuration) + fadeTime) / currentTotalFadeDuration * maxVolume);
								if (currentWedgeType == wedgeDiminuendo) {
									expression = maxVolume - expression;
								}
								expression += minExpression;
								addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addControlChangeMeasure(measureTick, beatStartTime, track, channel, controlExpression, fix(expression), 0.0f));
								fadeTime += fadeIncrement;
							}
							// The reduced value decides whether the next measure's first beat
							// continues the ramp.
							remainingFadeDuration -= beatDurationUpToLastBeat;
						} else if (wedgeType == wedgeCrescendo || wedgeType == wedgeDiminuendo) {
							boolean fadeOut = wedgeType == wedgeDiminuendo;
							if (fadeDurations != null && fadeDurations.size() > currFadeIndex) {
								float fadeDuration = fadeDurations.get(currFadeIndex);
								GpBeatVo lastBeat = beats.get(beatCount - 1);
								float beatDurationUpToLastBeat = (lastBeat.getStartTime() + basicDurationForBeat(i, track, beatCount - 1)) - beatStartTime;
								float minDuration = Math.min(fadeDuration, beatDurationUpToLastBeat);
								float fadeTime = 0.0f;
								while (fadeTime <= minDuration) {
									int expression = (int) (((currentTotalFadeDuration - remainingFadeDuration) + fadeTime) / currentTotalFadeDuration * maxVolume);
									expression = fadeOut ? maxVolume - expression : expression;
									expression += minExpression;

									addMidiEventToHeader(methodName, type_measure, i, MidiSequenceHandler.addControlChangeMeasure(measureTick, beatStartTime, track, channel, controlExpression, fix(expression), 0.0f));
									fadeTime += fadeIncrement;
								}
								remainingFadeDuration = fadeDuration - beatDurationUpToLastBeat;
								currentTotalFadeDuration = fadeDuration;
								currentWedgeType = effects != null ? effects.getWedgeType() : 0;
							} else {
								// Once the recorded durations run out, the method stops, and no
								// later beats in the range get expression events.
								return;
							}
							currFadeIndex++;
						}
					}
				}
			}
		}
	}

	/**
	 * Sends both sustain and sostenuto, 127 for on and 0 for off, at the given tick. The id is
	 * trackId when headerType is 0 and measureId otherwise.
	 */
	private void turnPedalingOn(int headerType, boolean pedalOn, float measureTick, int measureId, float actualTick, float tick, int trackId, int channel) {
		String methodName = "turnPedalingOn";
		addMidiEventToHeader(methodName, headerType, headerType == 0 ? trackId : measureId, MidiSequenceHandler.addControlChangeMeasure(measureTick, tick, trackId, channel, controlSustain, (pedalOn ? 127 : 0), 0.0f));
		addMidiEventToHeader(methodName, headerType, headerType == 0 ? trackId : measureId, MidiSequenceHandler.addControlChangeMeasure(measureTick, tick, trackId, channel, controlSostenuto, (pedalOn ? 127 : 0), 0.0f));
	}

	/**
	 * One click per beat of the time signature, each 1/denominator long, starting at tick 0; 3/4
	 * gives clicks at 0, 0.25 and 0.5. Clicks go on a track index one past the last song track,
	 * and the per-beat time is passed where note calls pass prevBeatDuration.
	 */
	private void addMetronome(float measureTick, int measureId, int trackId, int startMove, int beatId) {
		int numerator = song.getMeasureTrackPairs().get(measureId).get(trackId).getTimeSignatureNumerator();
		int denominator = song.getMeasureTrackPairs().get(measureId).get(trackId).getTimeSignatureDenominator();
		float tick = 0;
		float duration = 1 / (float) denominator;

		long durationPerTick = getDurationPerTickForMidiEventNote(numerator, denominator, tempo, measureId, beatId);
		for (int i = 1; i <= numerator; i++) {
			makeNote(measureTick, measureId, song.getTrackHeaders().size(), metronomeKey, tick, duration, metronomeVolume, metronomeChannel, true, durationPerTick, false);
			tick += duration;
		}
	}

	/**
	 * Measure duration at the resolved tempo, divided by the numerator with long division; the
	 * remainder is dropped.
	 */
	private long getDurationPerTickForMidiEventNote(int numerator, int denominator, int useTempo, int measureId, int beatId) {
		float curBeatTempo = getCurrentBeatTempo(useTempo);
		float curResolvedBeatTempo = getCurrentResolvedBeatTempo(curBeatTempo, denominator);
		long curMeasureDuration = TablatureViewHelper.computeCurrentMeasureDuration(curResolvedBeatTempo, numerator);
		long durationPerTick = curMeasureDuration / numerator;
		return durationPerTick;
	}

	/**
	 * Thin public delegates to TablatureViewHelper, so the sound engine and this class compute
	 * tempo the same way.
	 */
	public float getCurrentResolvedBeatTempo(float curBeatTempo, int denominator) {
		return TablatureViewHelper.computeResolvedBeatTempo(curBeatTempo, denominator);
	}

	public float getCurrentBeatTempo(int useTempo) {
		return TablatureViewHelper.computeCurrentBeatTempo(useTempo);
	}

	private void addTimeSignature(int currMeasureId, int prevMeasureId, int startMove) {
	}

	/**
	 * A beat's dynamic is applied before its notes, so their velocity uses it. prevBeatDuration is
	 * updated after the notes, so each note sees the previous beat.
	 */
	private void makeBeats(int trackId, int measureId, int startMove) {
		int beatCount = -1;
		if (song.getMeasureTrackPairs().get(measureId).get(trackId).getBeats() != null) {
			beatCount = song.getMeasureTrackPairs().get(measureId).get(trackId).getBeats().size();
		}
		if (beatCount > 0) {
			for (int beatId = 0; beatId < beatCount; beatId++) {
				GpBeatVo beat = song.getMeasureTrackPairs().get(measureId).get(trackId).getBeats().get(beatId);
				int nTuplet = beat.getnTupletValue();
				int dynamic = beat.getDynamicForBeat();
				if (dynamic != 0) currentDynamic = dynamic;
				makeNotes(measureId, trackId, beatId, tempo, startMove, nTuplet);
				prevBeatDuration = beat.getBasicNoteDuration();
			}
		}
	}

	/**
	 * Velocity and duration use the index of the getNotes entry on the note's string, while the
	 * key comes from the sorted musical note. Pitch-bend effects are limited to non-drum notes
	 * with effect data and a non-negative effects channel.
	 */
	private void makeNotes(int measureId, int trackId, int beatId, int tempo, int startMove, int nTuplet) {
		GpTrackHeaderVo track = song.getTrackHeaders().get(trackId);
		float measureTick = song.getMeasureTrackPairs().get(measureId).get(trackId).getMeasureStart();
		GpBeatVo beat = song.getMeasureTrackPairs().get(measureId).get(trackId).getBeats().get(beatId);
		int channel = song.getTrackHeaders().get(trackId).getChannel();
		if (beat != null && beat.getNotes() != null) {
			int noteCount = beat.getNotes().size();
			if (noteCount > 0) {
				ArrayList<GpMusicalNoteVo> notes = beat.getMusicalNotes();
				// Sorted in place into ascending real value before notes are indexed. Effects and
				// tie state are read from the getNotes() entry on the same string.
				sortNotes(notes, true);
				// noteCount comes from getNotes, but the index is also checked against the musical
				// note list because the two lists can differ in size.
				for (int noteId = 0; noteId < noteCount; noteId++) {
					if (notes.size() > noteId) {
						GpMusicalNoteVo note = notes.get(noteId);
						try {
							int size1 = beat.getNotes().size();
							if (size1 > noteId) {
								int stringNoteId = noteId;
								// Keeps the last getNotes entry on the same string; if none
								// matches, the sorted index itself is used.
								for (int n = 0; n < size1; n++) {
									if (note != null && beat.getNotes().get(n).getStringIndex() == note.getStringIndex()) stringNoteId = n;
								}
								GpNoteVo theNote = beat.getNotes().get(stringNoteId);
								theNote.getnTupletValue();
								if (note != null) {
									GpNoteEffectsDataVo nEffects = theNote.getNoteEffectsData();
									if (nEffects != null) {
										int wavyLine = nEffects.getWavyLine();
										if (wavyLine == wavyStart) {
											isInTrill = true;
										} else if (wavyLine == wavyStop) {
											isInTrill = false;
										}
									}
									// A drum note sounds its own MIDI number; its note key is only its staff position.
									int key = note.getDrumNoteType() >= 0 ? note.getMidiValue() : transpose + note.getMidiNoteKey();
									float duration = realNoteDuration(measureId, trackId, beatId, stringNoteId);
									float start = beat.getStartTime();
									float actualTick = beat.getActualStartTime();
									int velocity = realNoteVelocity(measureId, trackId, beatId, stringNoteId);
									//if no effect channel is available, use the regular channel number
									int effectsChannel = track.getChannelEffects();
									channel = track.getChannel();
									if (nEffects != null && note.getDrumNoteType() < 0 && effectsChannel >= 0) {
										//LEFT HAND VIBRATO
										if (nEffects.isHasLeftHandedVibrato()) {
											addVibratoEffect(actualTick, measureId, trackId, channel, effectsChannel, startMove, duration);
											// The note moves to the effects channel so its pitch
											// bends do not bend other notes sounding on the main
											// channel.
											channel = effectsChannel;
										}
										//SLIDE
										if (addSlideEffect(actualTick, measureId, trackId, channel, effectsChannel, startMove, duration, beatId, stringNoteId)) {
											channel = effectsChannel;
										}
										//BEND
										if (addBendEffect(actualTick, measureId, trackId, channel, effectsChannel, startMove, duration, beatId, stringNoteId)) {
											channel = effectsChannel;
										}
									}
									// Tied and untied notes make the same call; the tie flag is
									// forwarded to MidiSequenceHandler.
									boolean isTie = theNote.isTied();
									if (!isTie) makeNote(measureTick, measureId, trackId, key, start, duration, velocity, channel, false, prevBeatDuration, isTie);
									else {
										makeNote(measureTick, measureId, trackId, key, start, duration, velocity, channel, false, prevBeatDuration, isTie);
									}
								}
							}
						} catch (Exception ex) {
							// A failure on one note is printed and the loop moves on to the next
							// note of the beat.
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Down arpeggios sort notes by descending real value, other known types ascending, and unknown
	 * leaves the order unchanged.
	 */
	private void sortArpeggioNotes(ArrayList<GpMusicalNoteVo> notes, int arpeggiateType) {
		if (arpeggiateType != arpeggioUnknown) {
			if (arpeggiateType == arpeggioDown) {
				sortNotes(notes, false);
			} else {
				sortNotes(notes, true);
			}
		}
	}

	/**
	 * Lists of fewer than two notes are left unchanged.
	 */
	public void sortNotes(ArrayList<GpMusicalNoteVo> notes, boolean beatsFacingUp) {
		if (notes != null && notes.size() > 1) {
			sortNotes(notes, beatsFacingUp, 0, notes.size() - 1);
		}
	}

	/**
	 * In-place Hoare-style quicksort on getRealValue, ascending when beatsFacingUp is true and
	 * descending otherwise. It is not stable: notes with equal values may change order.
	 */
	public void sortNotes(ArrayList<GpMusicalNoteVo> notes, boolean beatsFacingUp, int left, int right) {
		int i = left, j = right;
		GpMusicalNoteVo temp;
		// The middle element is the pivot; for left 2 and right 7 it is index 4.
		int pivotValue = notes.get((right - left) / 2 + left).getRealValue();
		while (i <= j) {
			if (beatsFacingUp) {
				while (notes.get(i).getRealValue() < pivotValue) i++;
				while (notes.get(j).getRealValue() > pivotValue) j--;
			} else {
				while (notes.get(i).getRealValue() > pivotValue) i++;
				while (notes.get(j).getRealValue() < pivotValue) j--;
			}

			// Both indices move past the swapped pair, so the loop always ends even when both
			// elements equal the pivot.
			if (i <= j) {
				temp = notes.get(i);
				notes.set(i, notes.get(j));
				notes.set(j, temp);
				i++;
				j--;
			}
		}
		// j and i now bound the two partitions; each one is sorted only if it still holds two or
		// more elements.
		if (left < j) sortNotes(notes, beatsFacingUp, left, j);
		if (i < right) sortNotes(notes, beatsFacingUp, i, right);
	}

	/**
	 * Note-on at start and note-off at start + duration, both with key and velocity clamped to the
	 * MIDI range.
	 */
	private void makeNote(float measureTick, int measureId, int trackId, int key, float start, float duration, int velocity, int channel, boolean isMetronome, float prevDuration, boolean isTie) {
		String methodName = "makeNote";
		addMidiEventToHeader(methodName, type_measure, measureId, MidiSequenceHandler.addNoteOnMeasure(measureTick, start, trackId, channel, fix(key), fix(velocity), duration, isMetronome, prevDuration, isTie));
		addMidiEventToHeader(methodName, type_measure, measureId, MidiSequenceHandler.addNoteOffMeasure(measureTick, start + duration, trackId, channel, fix(key), fix(velocity), isMetronome, prevDuration, isTie));
	}

	/**
	 * Clamps to 0..127: -5 gives 0, 200 gives 127 and 90 stays 90.
	 */
	private int fix(int value) {
		int ret = 127;
		if (value >= 0) {
			if (value <= 127) {
				ret = value;
			} else {
				ret = 127;
			}
		} else {
			ret = 0;
		}
		return ret;
	}

	/**
	 * With the dynamic at MF (5), the base is 79 and a ghost note gets 63. The result is capped at
	 * 127 but not floored.
	 */
	private int realNoteVelocity(int measureId, int trackId, int beatId, int musicalNoteId) {
		int ret = velocityForVelocityType(currentDynamic);
		GpMusicalNoteVo tempMusicalNote = song.getMeasureTrackPairs().get(measureId).get(trackId).getBeats().get(beatId).getMusicalNotes().get(musicalNoteId);
		if (tempMusicalNote != null) {
			ret -= tempMusicalNote.isGhost() ? defaultVelocityIncrement : 0;
		}
		ret = Math.min(ret, 127);
		return ret;
	}

	private int velocityForVelocityType(int dynamicType) {
		// Levels of 0 or below, such as dynamicUnknown, give velocity 0.
		return dynamicType >= dynamicPPP ? (dynamicType - 1) * defaultVelocityIncrement + dynamicMinValue : 0;
	}

	/**
	 * Starts with this beat and keeps adding the following beats of the same measure while the
	 * next beat holds a tied note equal to the starting note under compareNote. A note tied across
	 * two beats lasts d1 + d2, and ties never extend past the measure's last beat. The dead,
	 * palm-mute and staccato adjustments apply to every added beat.
	 */
	private float realNoteDuration(int measureId, int trackId, int beatId, int musicalNoteId) {
		int beatCount = song.getMeasureTrackPairs().get(measureId).get(trackId).getBeats().size();
		GpBeatVo currentBeat = song.getMeasureTrackPairs().get(measureId).get(trackId).getBeats().get(beatId);
		GpMusicalNoteVo currentNote = currentBeat.getMusicalNotes().get(musicalNoteId);
		float totalDuration = 0;
		boolean isNoteHeldMore = false;
		do {
			float currentBeatDuration = basicDurationForBeat(measureId, trackId, beatId);
			if (currentNote != null) {
				if (currentNote.isDead()) {
					currentBeatDuration = dur128;
				}
				GpNoteEffectsDataVo effects = currentNote.getEffects();
				if (effects != null) {
					if (effects.isHasPalmMute()) {
						currentBeatDuration = dur64;
					}
					// Staccato halves whatever duration is in effect, so a palm-muted staccato
					// note lasts half of dur64.
					currentBeatDuration *= effects.isHasStaccato() ? 0.5 : 1.0;
				}

				totalDuration += currentBeatDuration;
				//check if note is held more by checking the next beat and if it contains a tied note
				if (beatCount > beatId + 1) {
					GpBeatVo nextBeat = song.getMeasureTrackPairs().get(measureId).get(trackId).getBeats().get(beatId + 1);
					if (nextBeat != null && nextBeat.isHasTieNotes()) {
						isNoteHeldMore = false;
						GpMusicalNoteVo aMusicalNote = null;
						if (nextBeat.getMusicalNotes() != null && nextBeat.getMusicalNotes().size() > 0) {
							for (Iterator iterator = nextBeat.getMusicalNotes().iterator(); iterator.hasNext(); ) {
								aMusicalNote = (GpMusicalNoteVo) iterator.next();
								if (aMusicalNote != null) {
									if (aMusicalNote.isTie()) {
										if (currentNote.compareNote(aMusicalNote) == 0) {
											isNoteHeldMore = true;
											break;
										}
									}
								}
							}
						}
						if (isNoteHeldMore) {
							currentBeat = nextBeat;
							beatId++;
						} else {
							currentBeat = null;
						}
					} else {
						currentBeat = null;
					}
				} else {
					currentBeat = null;
				}
			} else {
				currentBeat = null;
			}
		} while (currentBeat != null);
		return totalDuration;
	}

	/**
	 * Beat value times 1.5 when dotted, times the tuplet factor from Utility; a dotted beat with
	 * value 0.25 gives 0.375 before the tuplet factor.
	 */
	private float basicDurationForBeat(int measureId, int trackId, int beatId) {
		GpBeatVo aBeat = song.getMeasureTrackPairs().get(measureId).get(trackId).getBeats().get(beatId);
		float ret = (float) (aBeat.getDuration().getDurationFloatValue() * (aBeat.isHasDottedNotes() ? 1.5 : 1.0) * Utility.computeNTupletFactor(aBeat.getnTupletValue()));
		return ret;
	}

	/**
	 * Alternates centre and centre plus half a semitone every pitchBendInterval until duration is
	 * reached, then recentres. With start 0 and duration 0.1, points fall at 0, 0.03125, 0.0625
	 * and 0.09375, and the centre returns at 0.125. It returns false, so makeNotes switches
	 * channel itself.
	 */
	private boolean addVibratoEffect(float measureTick, int measureId, int trackId, int channel, int theFxChannel, int start, float duration) {
		String methodName = "addVibratoEffect";
		boolean ret = false;
		float currentVibratoTick = start;
		do {
			addMidiEventToHeader(methodName, type_measure, measureId, MidiSequenceHandler.addPitchBendMeasure(measureTick, currentVibratoTick, trackId, theFxChannel, pitchBendValue, 0.0f));
			currentVibratoTick += pitchBendInterval;
			addMidiEventToHeader(methodName, type_measure, measureId, MidiSequenceHandler.addPitchBendMeasure(measureTick, currentVibratoTick, trackId, theFxChannel, pitchBendValue + pitchBendSemitone / 2, 0.0f));
			currentVibratoTick += pitchBendInterval;
		} while (currentVibratoTick < duration);
		addMidiEventToHeader(methodName, type_measure, measureId, MidiSequenceHandler.addPitchBendMeasure(measureTick, currentVibratoTick, trackId, theFxChannel, pitchBendValue, 0.0f));
		return ret;
	}

	/**
	 * Returns true for any value that is neither 0 nor a single slide flag.
	 */
	boolean isSlideMixed(int slideType) {
		boolean mixed = false;
		switch (slideType) {
			case 0:
			case 1:
			case 2:
			case 4:
			case 8:
			case 16:
			case 32:
				break;
			default:
				mixed = true;
				break;
		}
		return mixed;
	}

	/**
	 * The next beat comes from the song's linked beat list by this beat's global index, so it can
	 * lie in the next measure. Shift and legato slide to the next note on the same string. The
	 * other types use a fixed three-semitone distance, negative for from-below and out-downward,
	 * and slides into a note start one duration early.
	 */
	private boolean addSlideEffect(float measureTick, int measureId, int trackId, int channel, int theFxChannel, int start, float duration, int beatId, int musicalNoteId) {
		boolean encounteredSlide = false;
		GpMeasureTrackPairVo mtp = song.getMeasureTrackPairs().get(measureId).get(trackId);
		GpBeatVo currBeat = mtp.getBeats().get(beatId);
		int beatIndex = currBeat.getBeatIndex();
		GpBeatVo nextBeat = null;
		if (song.getLinkedBeats().size() > beatIndex + 1) {
			nextBeat = song.getLinkedBeats().get(beatIndex + 1);
		}
		GpMusicalNoteVo note = currBeat.getMusicalNotes().get(musicalNoteId);
		if (note != null) {
			GpNoteEffectsDataVo effects = note.getEffects();
			if (effects != null) {
				// slide type is not read from the note effects; slides stay disabled
				int slideType = slideNone;
				if (slideType != 0) {
					switch (slideType) {
						case slideShift:
						case slideLegato:
							//find follow up note
							GpMusicalNoteVo destinationNote = null;
							if (nextBeat != null && nextBeat.getMusicalNotes() != null && nextBeat.getMusicalNotes().size() > 0) {
								for (GpMusicalNoteVo aNote : nextBeat.getMusicalNotes()) {
									if (note.isNoteOnSameString(aNote)) {
										destinationNote = aNote;
										break;
									}
								}
								if (destinationNote != null) {
									encounteredSlide = true;
									addSlideEffect(measureTick, measureId, trackId, theFxChannel, theFxChannel, start, duration, destinationNote.getMidiNoteKey() - note.getMidiNoteKey());
								}
							}
							break;
						case slideOutDownward:
						case slideOutUpward:
						case slideFromBelow:
						case slideFromAbove:
							encounteredSlide = true;
							float slideStart = (slideType == slideFromAbove || slideType == slideFromBelow) ? start - duration : start;
							int distance = slideDefaultDistance;
							if (slideType == slideFromBelow || slideType == slideOutDownward) distance *= -1;
							addSlideEffect(measureTick, measureId, trackId, theFxChannel, theFxChannel, slideStart, duration, distance);
							break;
					}
				}
			}
		}
		return encounteredSlide;
	}

	/**
	 * Samples the slide every pitchBendInterval: point pt gets int(pt * distance / points)
	 * semitones, and the bend is 64 + tone * 55. For interval 0.125 and distance 2, the four tones
	 * are 0, 1, 1 and 2, giving bends 64, 119, 119 and 174, which is clamped to 127. An interval
	 * below 0.03125 makes zero points and only the final recentre event.
	 */
	private boolean addSlideEffect(float measureTick, int measureId, int trackId, int channel, int theFxChannel, float start, float interval, int distance) {
		String methodName = "addSlideEffect";
		int intervalPoints = (int) (interval / pitchBendInterval);
		for (int pt = 1; pt <= intervalPoints; pt++) {
			int tone = (int) ((interval / intervalPoints) * pt * distance / interval);
			int bend = (int) (pitchBendValue + (tone * pitchBendSemitone * 2.0f));
			float slideTick = start + ((interval / intervalPoints) * pt);
			addMidiEventToHeader(methodName, type_measure, measureId, MidiSequenceHandler.addPitchBendMeasure(measureTick, slideTick, trackId, theFxChannel, fix(bend), 0.0f));
		}
		addMidiEventToHeader(methodName, type_measure, measureId, MidiSequenceHandler.addPitchBendMeasure(measureTick, start + interval, trackId, theFxChannel, pitchBendValue, 0.0f));
		return true;
	}

	/**
	 * Reads the bend from the getNotes entry for the note. Each point is placed at position/60 of
	 * the duration, so position 30 falls halfway. The value is divided by 100 in integer
	 * arithmetic, multiplied by 64, offset by 64 and clamped; a value of 100 gives 128, stored as
	 * 127.
	 */
	private boolean addBendEffect(float measureTick, int measureId, int trackId, int channel, int theFxChannel, int start, float duration, int beatId, int musicalNoteId) {
		String methodName = "addBendEffect";
		GpBendVo aBend = null;
		try {
			aBend = song.getMeasureTrackPairs().get(measureId).get(trackId).getBeats().get(beatId).getNotes().get(musicalNoteId).getNoteEffectsData().getBend();
			if (aBend != null) {
				for (GpBendPointVo aPoint : aBend.getBendPoints()) {
					int bendIncrement = (aPoint.getValue() / 100) * 64;
					float bendTick = (aPoint.getPosition() / 60.0f) * duration + start;
					addMidiEventToHeader(methodName, type_measure, measureId, MidiSequenceHandler.addPitchBendMeasure(measureTick, bendTick, trackId, theFxChannel, fix(bendIncrement + 64), 0.0f));
				}
				addMidiEventToHeader(methodName, type_measure, measureId, MidiSequenceHandler.addPitchBendMeasure(measureTick, start + duration, trackId, theFxChannel, pitchBendValue, 0.0f));
			}
		} catch (Exception ex) {
		}
		boolean ret = aBend != null;
		return ret;
	}
}
