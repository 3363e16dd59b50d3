/*
 * Draws one horizontal block of measures as standard music notation onto the bitmap behind this
 * Canvas. drawCanvas first scans the MusicalScoreData list for the measures flagged first and last
 * on the block, then renders each measure left to right while keeping a running x offset. For each
 * measure it draws the staff, the first-measure clef and key signature, time signature, repeats
 * and measure number, then every beat: rests or note heads with ledgers, spanning effects, slides,
 * dots, accidentals, stems, group bars and tuplets, followed by remarks, lyrics and alternate
 * endings. The actual painting is delegated to the BasicRenderer and EffectsRenderer instances
 * obtained in the constructor. renderSpanningEffects, called once per note, draws hammers, ties,
 * slides and legato curves from the track's spanning points and reads the first/last measure
 * indices that drawCanvas must set before its render loop.
 */
package com.elnomex.guitartabs.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.elnomex.guitartabs.renderer.BasicRenderer;
import com.elnomex.guitartabs.renderer.EffectsRenderer;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.vo.GpBeatGroupVo;
import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpMeasureHeaderVo;
import com.elnomex.guitartabs.vo.GpMeasureTrackPairVo;
import com.elnomex.guitartabs.vo.GpMusicNotationHelperVo;
import com.elnomex.guitartabs.vo.GpMusicalNoteVo;
import com.elnomex.guitartabs.vo.GpNoteEffectsDataVo;
import com.elnomex.guitartabs.vo.GpNoteOctavePairVo;
import com.elnomex.guitartabs.vo.GpNoteVo;
import com.elnomex.guitartabs.vo.GpSpanningPointVo;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Canvas bound to the bitmap given at construction, so every draw call the renderers make through
 * this object paints into that bitmap.
 */
public class MusicalScoreBlockCanvas extends Canvas {
	/**
	 * Selects a whole-beat size of 130 pixels instead of Constants.WHOLE_BEAT_SIZE and a fixed 16f
	 * text size; it starts true and drawCanvas only ORs it with the Kindle Fire check.
	 */
	private boolean isTabletMode = true;
	/**
	 * Paint taken from the basic renderer's drawables; drawCanvas sets its text size per measure
	 * and hands it to most of the note, flat, stem and slide draw calls.
	 */
	private Paint mPaint;
	/**
	 * Zero-based index (display number minus one) of the measure flagged first on the block; stays
	 * -1, or keeps the value from an earlier call, when no measure carries the flag.
	 */
	private int firstMeasureOnBlockIndex = -1;
	/**
	 * Zero-based index of the measure flagged last on the block; together with the field above it
	 * bounds the inclusive range tested by isMeasureInsideTheBlock.
	 */
	private int lastMeasureOnBlockIndex = -1;
	/**
	 * Renderer for staff, notes, accidentals, stems, rests, lyrics and remarks.
	 */
	private BasicRenderer basicRenderer;
	/**
	 * Renderer for repeats, alternate endings, slides, ties and hammer arcs.
	 */
	private EffectsRenderer effectsRenderer;
	private Context context;

	/**
	 * Binds the canvas to the bitmap and switches both renderer instances returned by getInstance
	 * into tablet mode before any drawing.
	 */
	public MusicalScoreBlockCanvas(Context context, Bitmap b) {
		super(b);
		basicRenderer = BasicRenderer.getInstance();
		// mode true is for tablet, false is for phone
		basicRenderer.setTabletMode(true);
		// Effects renderer gets the same tablet setting so spans line up with notes drawn by the
		// basic renderer.
		effectsRenderer = EffectsRenderer.getInstance();
		effectsRenderer.setTabletMode(true);
		// The paint is fetched only after the basic renderer is configured, and the same reference
		// is reused for every measure.
		mPaint = basicRenderer.getBasicDrawables().getMeasurePaint();
		this.context = context;
	}

	/**
	 * Renders every measure in musicalScores into this canvas in list order, so the list must be
	 * ordered left to right; each measure's getWidth advances the x origin of the next one, and
	 * the track-wide spanning points and linked beats are shared by all measures.
	 */
	public void drawCanvas(TrackRenderingData trackRenderingData,
			ArrayList<MusicalScoreData> musicalScores) {

		// Can only turn the flag on, never off, so a value already true stays true.
		isTabletMode = isTabletMode || DeviceUtil.isKindleFire();

		// x offset of the current measure inside the block
		int trackerOutterStartXPerMeasure = 0;

		// Notation-only view (tablature switched off); this gates the lyrics drawing further down.
		boolean musical = false;
		if (!trackRenderingData.isTablatureOn()) {
			musical = true;
		}

		// START BASIC PARAMETERS==================
		int orientation = trackRenderingData.getOrientation();
		// Resolution and orientation are only forwarded to the renderers, which pick sizes from
		// them.
		int screenResolution = trackRenderingData.getScreenResolution();
		int numStrings = trackRenderingData.getMusicalNumStrings();
		boolean lyricTrack = trackRenderingData.isLyricTrack();
		boolean isMusicalOnPhone = trackRenderingData.isMusicalOnPhone();
		// END BASIC PARAMETERS==================

		ArrayList<GpSpanningPointVo> effectsPoints = trackRenderingData
				.getEffectsPoints();
		// Track-wide beat list indexed by beat index; renderSpanningEffects walks it to measure
		// span widths and to look at neighbouring frets.
		LinkedList<GpBeatVo> linkedBeats = trackRenderingData
				.getLinkedBeats();

		// Figure out first and last measure on block
		for (MusicalScoreData aMeasureBlock : musicalScores) {
			if (aMeasureBlock.isFirstOnBlock()) {
				// This is the first measure on the block
				firstMeasureOnBlockIndex = aMeasureBlock.getGpMeasureHeader()
						.getDisplayNumber() - 1;
			}
			if (aMeasureBlock.isLastOnBlock()) {
				// This is the LAST measure on the block
				lastMeasureOnBlockIndex = aMeasureBlock.getGpMeasureHeader()
						.getDisplayNumber() - 1;
			}
		}
		// Now render the stuff
		for (MusicalScoreData aMeasureBlock : musicalScores) {
			// Lyrics x is fixed from the measure's left edge before clef, key or time signature
			// shift the beat start.
			int lyricsStartX = trackerOutterStartXPerMeasure + 20;

			GpMeasureHeaderVo mHeader = aMeasureBlock
					.getGpMeasureHeader();
			GpMeasureTrackPairVo gpMeasureBody = aMeasureBlock.getGpMeasureBody();
			ArrayList<GpBeatVo> beats = gpMeasureBody.getBeats();
			// A fresh helper per measure supplies beat groups and key-signature accidentals for
			// this measure only.
			GpMusicNotationHelperVo mtpMusicNotationHelper = new GpMusicNotationHelperVo();
			int YCoordFirstStringPerMeasure = 0;
			int YCoordLastStringPerMeasure = 0;
			// Beat x positions are relative to the block, so the running measure offset is added
			// to the constant start; the clef, key signature, time signature and repeat widths are
			// added to this value later.
			int measureBeatStartX = Constants.MEASURE_BEAT_START_X_COORD + trackerOutterStartXPerMeasure;
			// Alternate-ending brackets keep this unshifted start even when clef or signatures
			// push the beats right.
			int altEndingStartX = Constants.MEASURE_BEAT_START_ALT_END_X_COORD + trackerOutterStartXPerMeasure;
			// Number of staff positions the note range extends above the top line; adding it to a
			// note position turns the position into an index into yCoordinates.
			float msStringCompensation = 0F;
			// 1 when the measure's total highest note position is odd, 0 when even; passed to
			// ledger and stem drawing, which use it for line parity.
			int mod = 1;

			// Java's % keeps the sign, so a negative odd value gives -1, which is not 0, and mod
			// stays 1.
			if ((mHeader.getTotalHighestNote() % 2) == 0) {
				// EVEN none
				mod = 0;
			}

			float orgHighest = mHeader.getTotalHighestNote();
			float orgLowest = mHeader.getTotalLowestNote();

			// The range is widened to cover at least the staff positions 0 to 9 even when all
			// notes sit inside the staff.
			if (orgLowest < 9) {
				orgLowest = 9;
			}

			// Notes below the top line never shift the staff; only positions above it (negative
			// values) matter.
			if (orgHighest > 0) {
				orgHighest = 0;
			}

			float newHighest = orgHighest;
			float newLowest = orgLowest;
			// Counts up from the negative highest position to zero, so the compensation ends equal
			// to minus orgHighest; for example highest -3 and lowest 12 gives newHighest 0,
			// newLowest 15 and a compensation of 3.
			while (newHighest < 0) {
				newHighest += 1;
				newLowest += 1;
			}

			if (newLowest != orgLowest) {
				msStringCompensation = newLowest - orgLowest;
			}

			this.drawColor(0);

			int aMeasureWidth = aMeasureBlock.getWidth();
			int[] yCoordinates = null;
			// DRAW A STAFF PER MEASURE
			yCoordinates = basicRenderer.drawStaff(this,
					aMeasureWidth, yCoordinates, orientation,
					mHeader.getTotalHighestNote(),
					mHeader.getTotalLowestNote(),
					mHeader.isHasDoubleBar(), screenResolution,
					aMeasureBlock.isDrawEndBlockLines(), false,
					trackerOutterStartXPerMeasure,
					aMeasureBlock.getyBlockDiff());

			// DEFINE YCoord of MUSICAL STAFF EDGES
			int numOfTotalDiffHighLow = (int) (orgHighest - orgLowest);

			if (numOfTotalDiffHighLow < 0) {
				numOfTotalDiffHighLow = numOfTotalDiffHighLow * (-1);
			}

			// Walks the array until it finds position 0 (top staff line) and position 8 (bottom
			// line); with a compensation of 3 they are indices 3 and 11. Because the lowest value
			// is clamped to at least 9, the loop bound is at least compensation plus 9, so both
			// lines are reached before it ends.
			for (int as = 0; as < numOfTotalDiffHighLow; as++) {
				float up = as - msStringCompensation;
				if ((up == 0) || (up == 2) || (up == 4) || (up == 6)
						|| (up == 8)) {
					if (up == 0) {
						YCoordFirstStringPerMeasure = yCoordinates[as];
					}
					if (up == 8) {
						YCoordLastStringPerMeasure = yCoordinates[as];
						break;
					}
				}
			}
			// Pixel height of the staff between top and bottom lines, used to size the time
			// signature.
			int totalStringsHeight = YCoordLastStringPerMeasure
					- YCoordFirstStringPerMeasure;

			boolean firstMeasure = false;
			// Display number 1 is the first measure of the song, not the first measure on the
			// block, so clef and key signature appear only there.
			if (mHeader.getDisplayNumber() == 1) {
				firstMeasure = true;
			}

			boolean isMusicalRemarks = false;
			// Measure marker text is drawn above the staff at the beat start x.
			String remarks = mHeader.getMarker();
			if (remarks != null) {
				remarks = remarks.trim();
				if (remarks != null && remarks.length() > 0) {
					isMusicalRemarks = true;
					float highestPos = (gpMeasureBody
							.getHighestNotePosInMTP());
					// Index of the highest note in this measure; an out-of-range index falls back
					// to the first entry instead of throwing.
					int remarksPos = (int) (highestPos + msStringCompensation);
					if (!(remarksPos > -1 && remarksPos < yCoordinates.length)) {
						remarksPos = 0;
					}
					int finalRemarksPos = yCoordinates[remarksPos];
					// Places the text 10 pixels above whichever is higher on screen, the top staff
					// line or the highest note: top line at y 100 and note at y 80 gives 70, a
					// note at y 120 gives 90.
					if (YCoordFirstStringPerMeasure < finalRemarksPos) {
						finalRemarksPos = YCoordFirstStringPerMeasure - 10;
					} else {
						finalRemarksPos = finalRemarksPos - 10;
					}
					basicRenderer.drawMusicalRemarks(this, measureBeatStartX,
							finalRemarksPos, remarks, orientation,
							screenResolution);
				}
			}

			// Clef selector handed to drawMusicalClef; it is fixed at 0 here.
			int mtpClef = 0;
			if (firstMeasure) {
				// Opening bar of the staff is drawn at x 0 of the canvas, left of the clef.
				basicRenderer.drawStartofStaff(this, 0,
						YCoordFirstStringPerMeasure,
						YCoordLastStringPerMeasure, orientation,
						screenResolution);
				// clef only on the first measure
				basicRenderer.drawMusicalClef(context, this,
						measureBeatStartX, yCoordinates,
						msStringCompensation, orientation,
						screenResolution, mtpClef);
				// Beats move right by the width reserved for the clef.
				measureBeatStartX += Constants.MEASURE_TAB_LABEL_WIDTH;
			}

			// DRAW KEY SIGNATURE
			boolean debug = false;
			// Counts every natural and accidental drawn for the key signature; the count is passed
			// to the time signature drawing so it can sit after them.
			int executeKeySignatureCode = 0;
			// Key signature symbols start 45 pixels left of the already shifted beat start,
			// overlapping the space the clef reserved.
			int keySignatureStartX = measureBeatStartX - 45;
			if (!debug) {
				if (mHeader != null && firstMeasure) {
					// Naturals cancel accidentals of the previous key; they are only computed when
					// both the current and the previous tonality exist, otherwise the empty list
					// skips this part.
					ArrayList<Integer> naturalsMap = new ArrayList<Integer>();
					if (mHeader.getTonality() != null
							&& mHeader.getPrevTonality() != null) {
						naturalsMap = mtpMusicNotationHelper
								.naturalsForCurrentKeySignatureWithPreviousKeySignature(
										mHeader.getTonality(), mHeader
												.getPrevTonality());
					}
					// symbols alternate between staff positions 3 and 5
					int keySigPos = 5;
					if (naturalsMap.size() > 0) {
						// Right-aligns the symbols in a seven-symbol slot: each missing symbol
						// adds 5 pixels, so 3 naturals shift the start by 20.
						keySignatureStartX += (7 - naturalsMap.size()) * 5;
					}

					// The position is toggled before drawing, so the first symbol sits on staff
					// position 3, the next on 5, then 3 again, each 10 pixels further right.
					for (int nats = 0; nats < naturalsMap.size(); nats++) {
						executeKeySignatureCode++;
						if (keySigPos == 3) {
							keySigPos = 5;
						} else {
							keySigPos = 3;
						}
						basicRenderer.drawMusicalNaturalHarmonic(
								context, this, keySigPos, msStringCompensation,
								keySignatureStartX + 10,
								yCoordinates, orientation,
								screenResolution);
						keySignatureStartX += 10;
					}

					// Accidentals of the current key; the same tonality object is dereferenced
					// without a null check here and below.
					ArrayList<Integer> keys = mtpMusicNotationHelper
							.accidentalsForKeySignature(mHeader
									.getTonality());

					boolean keyflats = true;
					// Positive tonality types draw sharps; zero and negative types take the flat
					// branch.
					if (mHeader.getTonality().getType() > 0) { // sharps
						keyflats = false;
					}

					// Accidentals restart the 3/5 alternation independently of how many naturals
					// were drawn.
					keySigPos = 5;
					if (keys.size() > 0) {
						// Same seven-slot right alignment as for the naturals, added on top of the
						// x already advanced by them.
						keySignatureStartX += (7 - keys.size()) * 5;
					}

					for (int keysize = 0; keysize < keys.size(); keysize++) {
						executeKeySignatureCode++;
						if (keySigPos == 3) {
							keySigPos = 5;
						} else {
							keySigPos = 3;
						}

						if (keyflats == true) {
							basicRenderer.drawMusicalFlat(context,
									this, keySigPos, msStringCompensation,
									keySignatureStartX + 10,
									yCoordinates, mPaint,
									orientation, screenResolution);
						} else {
							basicRenderer.drawMusicalSharp(context,
									this, keySigPos, msStringCompensation,
									keySignatureStartX + 10,
									yCoordinates, orientation,
									screenResolution);
						}
						keySignatureStartX += 10;
					}
				}
			} else {
				if (firstMeasure) {

					int kSize = 7;
					int keySigPos = 5;
					if (kSize > 0) {
						keySignatureStartX += (7 - kSize) * 5;
					}
					for (int jm = 0; jm < kSize; jm++) {
						executeKeySignatureCode++;
						if (keySigPos == 3) {
							keySigPos = 5;
						} else {
							keySigPos = 3;
						}
						basicRenderer.drawMusicalKeySignatureSharp(
								context, this, keySigPos, msStringCompensation,
								keySignatureStartX + 10, yCoordinates,
								orientation, screenResolution);
						keySignatureStartX += 10;
					}
				}
			}

			// START TIME SIGNATURE============
			if (isTabletMode && firstMeasure) {
				measureBeatStartX += Constants.MEASURE_KEY_SIGNATURE_X_OFFSET;
			}

			int numerator = mHeader.getNumerator();
			int denominator = mHeader.getDenominator();
			boolean hasTimeSignature = false;
			// A time signature is drawn only when both numerator and denominator are non-zero, and
			// only then do the beats move right by its width.
			if ((numerator != 0) && (denominator != 0)) {
				hasTimeSignature = true;
				measureBeatStartX += Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
				basicRenderer.drawMusicalTimeSignatures(context, this,
						numerator,
						denominator,
						totalStringsHeight, orientation, firstMeasure,
						mHeader.isRepeatStart(), screenResolution,
						YCoordFirstStringPerMeasure, executeKeySignatureCode,
						trackerOutterStartXPerMeasure);
			}
			// END TIME SIGNATURE==============

			// total width of the beats rendered in this measure
			int trackerInnerStartXPerMeasure = 0;

			// Guards the lookup of the top staff line y; the measure number is drawn 5 pixels
			// above it.
			if (yCoordinates.length > msStringCompensation) {
				basicRenderer.renderMeasureNumber(this,
						aMeasureBlock.getMeasureCount(),
						Constants.MEASURE_NUMBER_X_COORD + trackerOutterStartXPerMeasure,
						yCoordinates[(int) msStringCompensation] - 5,
						mPaint,
						orientation,
						screenResolution,
						aMeasureBlock.getyBlock());
			}

			// Tablet mode uses 16f text in both orientations; other orientations leave the
			// previous text size unchanged.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (isTabletMode) {
					mPaint.setTextSize(16f);
				} else {
					mPaint.setTextSize(Constants.MEASURE_TEXT_SIZE_PORT);
				}
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (isTabletMode) {
					mPaint.setTextSize(16f);
				} else {
					mPaint.setTextSize(Constants.MEASURE_TEXT_SIZE_LAND);
				}
			}

			// START REPEAT SYMBOL
			boolean isRepeatStart = false;
			// The repeat start bar sits after the clef label on the first measure, otherwise at
			// the measure's left edge, and the beats move right by the repeat width.
			if (mHeader.isRepeatStart()) {
				isRepeatStart = true;
				effectsRenderer.drawRepeatStartStaff(
						this, firstMeasure ? Constants.MEASURE_TAB_LABEL_WIDTH : trackerOutterStartXPerMeasure,
						YCoordFirstStringPerMeasure,
						YCoordLastStringPerMeasure, orientation,
						screenResolution, firstMeasure);
				measureBeatStartX += Constants.MEASURE_REPEAT_X_OFFSET;
			}

			// A non-zero repetition count marks this measure as a repeat end and draws the closing
			// repeat bar across the measure width.
			if (mHeader.getNumberOfRepetitions() != 0) {
				effectsRenderer.drawRepeatEndStaff(this,
						trackerOutterStartXPerMeasure, aMeasureWidth,
						YCoordFirstStringPerMeasure,
						YCoordLastStringPerMeasure, orientation,
						mHeader.getNumberOfRepetitions(), screenResolution);
			}

			// Note values altered by the key signature; accidentals later compare each printed
			// note against this list.
			ArrayList<Integer> keysharps = new GpMusicNotationHelperVo()
					.accidentalsForKeySignature(mHeader.getTonality());

			boolean isKeysFlats = false;
			// Flat keys print each note's equivalent spelling, so the accidental drawn is a flat
			// where a sharp-key song would show a sharp.
			if (mHeader.getTonality().getType() < 0) {
				isKeysFlats = true;
			}

			// accidentals (map1) and naturals (map2) already shown in this measure
			ArrayList<String> map1 = new ArrayList<String>();
			ArrayList<String> map2 = new ArrayList<String>();

			// State carried from one beat to the next for drawMusicalDurations: whether the
			// previous beat was a rest or empty, its raw duration type (-3 before the first beat)
			// and its width in whole-beat units.
			boolean isPrevBeatREST = false;
			int prevNote = -3;
			// Group-size tracking: notation group size of the previous beat, width accumulated in
			// the current group and the current beat's index within it.
			int prevGrpSize = -1;
			float globalBeatWidth = 0;
			float prevBeatWidth = 0;
			int grpCurSize = 0;
			// Note-head extent returned for the first note of the current beat, consumed by the
			// face-up stem.
			int maxPosOfNote2 = 0;

			// FOR THIS MEASURE ONLY
			float beatBarWidth = Float.MIN_VALUE;

			float beatMultiplier = aMeasureBlock
					.getBeatMultiplier();

			// START RENDERING THE BEATS===========
			int[] mtpGroupStemLineYCoordinates = new int[2];

			for (int loopBeatCtr = 0; loopBeatCtr < beats.size(); loopBeatCtr++) {
				boolean hasOpposForNeighborNote = false;

				GpBeatVo beat = beats
						.get(loopBeatCtr);
				// Beam group of this beat, or null when the helper finds none.
				GpBeatGroupVo beatGroup = mtpMusicNotationHelper
						.getBeatGroupForBeat(gpMeasureBody,
								loopBeatCtr);

				// Duration types 254 and 255 are remapped to -2 and -1, the values those bytes
				// hold when read as signed.
				int beatElementOrdinal = beat.getDuration().getType();
				if (beatElementOrdinal == 254) {
					beatElementOrdinal = -2;
				}
				if (beatElementOrdinal == 255) {
					beatElementOrdinal = -1;
				}

				// START CALCULATE BEAT WIDTH
				int beatWidth = (int) (beat.getBeatWidth()
						* (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier);

				// Adjust for phone with onscreen musical score
				if (isMusicalOnPhone) {
					// A musical score on a phone always uses Constants.WHOLE_BEAT_SIZE, overriding
					// the tablet width.
					beatWidth = (int) (beat.getBeatWidth() * Constants.WHOLE_BEAT_SIZE * beatMultiplier);
				}

				// The first beat of a non-solo group resets the width, later beats add theirs and
				// the last beat adds nothing; three eighth beats of 0.125 give 0.125, 0.25 and
				// then still 0.25 for the last.
				if (beatGroup != null) {
					if (beatGroup.isBeatSolo() == false) {
						if (beatGroup.getLastBeatIndex() != loopBeatCtr) {
							if (beatGroup.getFirstBeatIndex() == loopBeatCtr) {
								beatBarWidth = beat.getBeatWidth();

							} else {
								beatBarWidth += beat.getBeatWidth();
							}
						}
					} else {
						beatBarWidth = Float.MIN_VALUE;
					}
				}
				// END

				boolean isNextBeatREST;
				int nextBeatDurationRange;
				// Looks one beat ahead; the next duration type is passed raw, without the 254/255
				// remap, and -3 means there is no next beat.
				if (beats.size() > loopBeatCtr + 1) {
					isNextBeatREST = beats.get(
							loopBeatCtr + 1).isRestBeat()
							|| beats.get(loopBeatCtr + 1).isEmptyBeat();
					nextBeatDurationRange = beats.get(loopBeatCtr + 1)
							.getDuration().getType();
				} else {
					isNextBeatREST = false;
					nextBeatDurationRange = -3;
				}

				boolean isNextNextBeatREST;
				// Looks two beats ahead for rests or empty beats; false past the end.
				if (beats.size() > loopBeatCtr + 2) {
					isNextNextBeatREST = beats.get(
							loopBeatCtr + 2).isRestBeat()
							|| beats.get(loopBeatCtr + 2).isEmptyBeat();
				} else {
					isNextNextBeatREST = false;
				}

				int notationGroupSize;
				int tempbeatId;
				// Classifies the beat's position; the order of the tests decides overlaps, so with
				// two beats index 1 is END, and with three beats index 1 is SEC rather than
				// SEC_END.
				if (loopBeatCtr == 0) {
					// The notation group list is indexed by beat, so it must hold at least as many
					// entries as the measure has beats.
					notationGroupSize = mHeader.getNotationGroup().get(
							loopBeatCtr);
					prevGrpSize = notationGroupSize;
					globalBeatWidth += beat.getBeatWidth();
					tempbeatId = Constants.BEAT_POS_START;
					grpCurSize = 0;
				} else if (loopBeatCtr == beats.size() - 1) {
					tempbeatId = Constants.BEAT_POS_END;
				} else if (loopBeatCtr == 1) {
					tempbeatId = Constants.BEAT_POS_SEC;
				} else if (loopBeatCtr == beats.size() - 2) {
					tempbeatId = Constants.BEAT_POS_SEC_END;
				} else {
					tempbeatId = Constants.BEAT_POS_MIDDLE;
				}

				// When the group size changes the accumulated width and in-group counter restart;
				// sizes 4, 4, 2 give counters 0, 1, 0.
				if (loopBeatCtr > 0) {
					notationGroupSize = mHeader.getNotationGroup().get(
							loopBeatCtr);
					if (notationGroupSize != prevGrpSize) {
						globalBeatWidth = beat.getBeatWidth();
						grpCurSize = 0;
					} else {
						globalBeatWidth += beat.getBeatWidth();
						grpCurSize++;
					}
					prevGrpSize = notationGroupSize;
				}

				// Rest beats draw only the rest symbol; notes, stems and tuplets are skipped for
				// them.
				if (beat.isRestBeat()) {
					// START RENDER BEAT REST
					basicRenderer.drawMusicalRests(
							context,
							this,
							beatElementOrdinal,
							measureBeatStartX,
							yCoordinates,
							msStringCompensation,
							mPaint,
							orientation, screenResolution);
					// END RENDER BEAT REST

				} else {
					// START RENDER BEAT NOTES
					for (int loopBeatNoteCtr = 0; loopBeatNoteCtr < beat
							.getNotes().size(); loopBeatNoteCtr++) {
						float nextHighestNotePos;
						// Position of the next note in the chord; Float.MIN_VALUE marks that there
						// is none.
						if (loopBeatNoteCtr + 1 < beat.getNotes().size()) {
							GpMusicalNoteVo nextNote = beat
									.getMusicalNotes().get(loopBeatNoteCtr + 1);
							if (nextNote != null) {
								nextHighestNotePos = nextNote.getRealPos();
							} else {
								nextHighestNotePos = Float.MIN_VALUE;
							}
						} else {
							nextHighestNotePos = Float.MIN_VALUE;
						}

						GpMusicalNoteVo mNote = beat
								.getMusicalNotes().get(loopBeatNoteCtr);
						GpMusicalNoteVo mNote_flatstrue = mNote
								.getEquivalentNote();
						GpMusicalNoteVo mToPrint;
						if (isKeysFlats) {
							mToPrint = mNote_flatstrue;
						} else {
							mToPrint = mNote;
						}

						// note is drawn on the other side of the stem when the next note is adjacent
						boolean noteOnOpposite = nextHighestNotePos
								- mToPrint.getRealPos() <= 1;

						// Float.MIN_VALUE is a tiny positive number, so the subtraction above
						// would be at most 1 for any position of -1 or more; this reset keeps the
						// last note from being flipped.
						if (nextHighestNotePos == Float.MIN_VALUE) {
							noteOnOpposite = false;
						}

						// Once any note in the beat is flipped the flag stays set for the rest of
						// the beat; stems and group bars use it.
						if (!hasOpposForNeighborNote) {
							hasOpposForNeighborNote = noteOnOpposite;
						}

						executeCheckIfNoteIsDrum();

						// RENDER LEDGER LINES
						if (beat.getHighestNotePos() < 0) {
							float limit = beat.getHighestNotePos();

							for (int q = (int) limit; q < 0; q++) {
								basicRenderer.drawStaffLedgers(
										this,
										22,
										measureBeatStartX - 3,
										yCoordinates,
										limit,
										msStringCompensation, true, mod, false);
								limit += 1;
							}
						}

						// Below the staff the loop counts down to 10: a lowest position of 12
						// draws ledgers at 12, 11 and 10.
						if (beat.getLowestNotePos() > 9) {
							float limit = beat.getLowestNotePos();

							for (int q = (int) limit; q > 9; q--) {
								basicRenderer.drawStaffLedgers(
										this,
										22,
										measureBeatStartX - 3,
										yCoordinates,
										limit,
										msStringCompensation, false,
										mod, false);

								limit -= 1;
							}
						}

						if (mToPrint != null) {

							GpNoteVo note = beat.getNotes().get(
									loopBeatNoteCtr);
							boolean facingUpActual;
							// Stem direction for spans: a solo beat or a beat without group uses
							// its own direction, a grouped beat uses the group's.
							if (beatGroup != null) {
								if (beatGroup.isBeatSolo()) {
									facingUpActual = beat.isFacingUp();
								} else {
									facingUpActual = beatGroup.isFacingUp();
								}
							} else {
								facingUpActual = beat.isFacingUp();
							}

							// RENDER SPANS BEFORE OTHER THINGS
							renderSpanningEffects(
									beat.getMeasureIndex(),
									beat.getBeatIndex(),
									tempbeatId,
									effectsPoints,
									note.getStringIndex(),
									this,
									measureBeatStartX,
									beatWidth,
									note.getStringIndex(),
									yCoordinates,
									orientation,
									note.getFretNumber(),
									hasTimeSignature,
									isRepeatStart,
									mHeader.isPrevHasRepeat(),
									mHeader.isNextHasTimeSig(),
									mHeader.isNextHasRepeat(),
									beatElementOrdinal,
									note.isNextNoteHasEffect(),
									mHeader.getNumberOfRepetitions(),
									mHeader.getNumberOfAlternateEndings(),
									note.isNextNoteTie(),
									msStringCompensation,
									mToPrint.getRealPos(),
									beatMultiplier,
									aMeasureWidth,
									linkedBeats,
									isMusicalOnPhone,
									trackerOutterStartXPerMeasure,
									aMeasureBlock.isFirstOnBlock(),
									aMeasureBlock.isLastOnBlock(),
									aMeasureBlock.isMiddleOnBlock(),
									facingUpActual);

							// The value returned for the first note of the beat is kept for the
							// face-up stem.
							int maxPos = basicRenderer.drawMusicalNote(
									context,
									this,
									mToPrint.getRealPos(),
									msStringCompensation,
									measureBeatStartX,
									yCoordinates,
									mPaint,
									orientation,
									screenResolution,
									beatElementOrdinal,
									noteOnOpposite);
							if (loopBeatNoteCtr <= 0) {
								maxPosOfNote2 = maxPos;
							}

							GpNoteEffectsDataVo noteEffect = note.getNoteEffectsData();
							// Slide types 32, 16, 4 and 8 are drawn here per note; slide3 is the
							// direction taken from the previous beat and stays -1 for other types.
							if (noteEffect != null && noteEffect.getSlideType() != 0) {
								int slide = noteEffect.getSlideType();
								int slide2 = noteEffect.getSlideType2();
								// direction derived from the previous beat on the same string
								int slide3 = -1;

								if (slide == 32 || slide == 16 || slide == 4 || slide == 8) {
									int measureBeatStartXZ = measureBeatStartX;
									int searchNextEffectCtr = loopBeatCtr + 1;
									int searchPrevEffectCtr = loopBeatCtr - 1;

									// search the next beat
									if (searchNextEffectCtr < beats.size()) {
										GpBeatVo ng = beats.get(searchNextEffectCtr);
										for (GpNoteVo currentNote : ng.getNotes()) {
											if (note.getStringIndex() == currentNote.getStringIndex()) {
												break;
											}
										}
									}

									// search the previous beat
									if (searchPrevEffectCtr >= 0) {
										GpBeatVo ng = beats.get(searchPrevEffectCtr);
										boolean hasOnSameString = false;
										for (GpNoteVo currentNote : ng.getNotes()) {
											if (note.getStringIndex() != currentNote.getStringIndex()) {
												continue;
											}
											hasOnSameString = true;
											if (note.getFretNumber() < currentNote.getFretNumber()) {
												slide3 = 2;
											} else {
												slide3 = 1;
											}
											break;
										}

										if (hasOnSameString == false) {
											slide3 = 2;
										}
									} else {
										slide3 = 2;
									}

									// Slides are drawn 25 pixels below the printed note's y and
									// half a beat wide; types 4 and 8 use the fixed directions 2
									// and 1 instead of the computed one.
									int slideTYOffset = 25;
									if (slide == 32) {
										effectsRenderer.drawMusicalSlides(
												this, slide, slide3,
												measureBeatStartX,
												yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
												yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
												beatWidth / 2,
												mPaint,
												orientation,
												yCoordinates,
												note.getStringIndex(),
												false,
												true,
												beat.isStartBeat(),
												note.isTied());
									} else if (slide == 16) {
										effectsRenderer.drawMusicalSlides(
												this, slide, slide3,
												measureBeatStartX,
												yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
												yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
												beatWidth / 2,
												mPaint,
												orientation,
												yCoordinates,
												note.getStringIndex(),
												false,
												true,
												beat.isStartBeat(),
												note.isTied());
									} else if (slide == 4) {
										effectsRenderer.drawMusicalSlides(
												this, slide, 2,
												measureBeatStartX,
												yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
												yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
												beatWidth / 2,
												mPaint,
												orientation,
												yCoordinates,
												note.getStringIndex(),
												false,
												true,
												beat.isStartBeat(),
												note.isTied());
									} else if (slide == 8) {
										effectsRenderer.drawMusicalSlides(
												this, slide, 1,
												measureBeatStartX,
												yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
												yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
												beatWidth / 2,
												mPaint,
												orientation,
												yCoordinates,
												note.getStringIndex(),
												false,
												true,
												beat.isStartBeat(),
												note.isTied());
									}

									// A second, different slide type on the same note is drawn
									// with the flag set to true that the first pass sets to false.
									if (slide2 > 0 && slide != slide2 && slide != 2 && slide != 1) {
										if (slide2 == 32) {
											effectsRenderer.drawMusicalSlides(
													this, slide2, slide3,
													measureBeatStartX,
													yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
													yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
													beatWidth / 2,
													mPaint,
													orientation,
													yCoordinates,
													note.getStringIndex(),
													true,
													true,
													beat.isStartBeat(),
													note.isTied());
										} else if (slide2 == 16) {
											effectsRenderer.drawMusicalSlides(
													this, slide2, slide3,
													measureBeatStartX,
													yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
													yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
													beatWidth / 2,
													mPaint,
													orientation,
													yCoordinates,
													note.getStringIndex(),
													true,
													true,
													beat.isStartBeat(),
													note.isTied());
										} else if (slide2 == 4) {
											effectsRenderer.drawMusicalSlides(
													this, slide2, 2,
													measureBeatStartX,
													yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
													yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
													measureBeatStartXZ + beatWidth / 2,
													mPaint,
													orientation,
													yCoordinates,
													note.getStringIndex(),
													true,
													true,
													beat.isStartBeat(),
													note.isTied());
										} else if (slide2 == 8) {
											effectsRenderer.drawMusicalSlides(
													this, slide2, 1,
													measureBeatStartX,
													yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
													yCoordinates[(int) (mToPrint.getRealPos() + msStringCompensation)] + slideTYOffset,
													measureBeatStartXZ + beatWidth / 2,
													mPaint,
													orientation,
													yCoordinates,
													note.getStringIndex(),
													true,
													true,
													beat.isStartBeat(),
													note.isTied());
										}
									}
								}
							}
						}

						// Dots are drawn per note when the beat is dotted.
						if (beat.isHasDottedNotes()) {
							basicRenderer.drawMusicalDotted(
									this,
									mToPrint.getRealPos(),
									msStringCompensation,
									measureBeatStartX,
									yCoordinates,
									orientation,
									screenResolution);
						}

						boolean hasAccidentals = true;

						if (hasAccidentals) {
							// Sharps and flats are drawn when the note is outside the key and not
							// yet accidented in this measure, or when a natural for the same pitch
							// was drawn earlier; the pitch then moves from map2 to map1.
							boolean ismodifiedBySign = isMusicalNoteModifiedByKeySignaturenote(
									mToPrint, keysharps);

							// Pitch key for the per-measure maps, built from the printed note's
							// value and octave.
							GpNoteOctavePairVo pair = mToPrint
									.getNoteOctavePairWithNote(
											mToPrint.getNoteValue(),
											mToPrint.getOctave(), false);
							boolean isNoteOctavePairAccidented = hasAccidentalOnNoteOctavePairOfMusicalNote(
									pair, map1);
							boolean isNoteOctavePairAccidented2 = hasAccidentalOnNoteOctavePairOfMusicalNote(
									pair, map2);

							if (mToPrint.isHasSharp()
									&& ((ismodifiedBySign == false && isNoteOctavePairAccidented == false)
											|| isNoteOctavePairAccidented2)) {
								basicRenderer.drawMusicalSharp(
										context,
										this,
										mToPrint.getRealPos(),
										msStringCompensation,
										measureBeatStartX,
										yCoordinates,
										orientation,
										screenResolution);

								// ADD TO MAP
								pair = mToPrint
										.getNoteOctavePairWithNote(
												mToPrint.getNoteValue(),
												mToPrint.getOctave(),
												false);
								map1 = addAccidentalOnNoteOctavePair(
										pair, map1);
								map2 = removeAccidentalOnNoteOctavePair(
										pair, map2);

							} else if (mToPrint.isHasFlat()
									&& ((ismodifiedBySign == false && isNoteOctavePairAccidented == false)
											|| isNoteOctavePairAccidented2)) {
								basicRenderer.drawMusicalFlat(
										context,
										this,
										mToPrint.getRealPos(),
										msStringCompensation,
										measureBeatStartX,
										yCoordinates,
										mPaint,
										orientation,
										screenResolution);

								// ADD TO MAP
								pair = mToPrint
										.getNoteOctavePairWithNote(
												mToPrint.getNoteValue(),
												mToPrint.getOctave(),
												false);
								map1 = addAccidentalOnNoteOctavePair(
										pair, map1);
								map2 = removeAccidentalOnNoteOctavePair(
										pair, map2);

							} else if (mToPrint.isHasSharp() == false
									&& mToPrint.isHasFlat() == false
									&& (ismodifiedBySign == true || isNoteOctavePairAccidented == true)
									&& isNoteOctavePairAccidented2 == false) {
								// PLACE NATURAL
								basicRenderer.drawMusicalNaturalHarmonic(
										context,
										this,
										mToPrint.getRealPos(),
										msStringCompensation,
										measureBeatStartX,
										yCoordinates,
										orientation,
										screenResolution);

								// ADD TO MAP
								pair = mToPrint
										.getNoteOctavePairWithNote(
												mToPrint.getNoteValue(),
												mToPrint.getOctave(),
												false);
								map2 = addAccidentalOnNoteOctavePair(
										pair, map2);
								map1 = removeAccidentalOnNoteOctavePair(
										pair, map1);
							}
						}
					}

					executeNoteArticulation();
					executeNoteAccents();
					executeNoteTremolo();
					// RENDER STEMS AND BEAMS DURATION==============
					if (beatElementOrdinal >= 0
							|| beatElementOrdinal == -1) {
						// A beat inside a non-solo group follows the group's stem direction so all
						// beamed stems point the same way.
						boolean beatOrGroupFacingUp = beat.isFacingUp();
						if (beatGroup != null
								&& beatGroup.isBeatSolo() == false) {
							beatOrGroupFacingUp = beatGroup.isFacingUp();
						}

						// draw stem
						float aNoteHighestPos = beat
								.getHighestNotePosStem();
						float aNoteLowestPos = beat.getLowestNotePosStem();

						int notesInBeat = beat.getNotes().size();
						float aBeatWidth = beat.getBeatWidth();

						// Same 254/255 remap; this copy is passed only to the face-up stem.
						int aDurType = beat.getDuration().getType();
						if (aDurType == 254) {
							aDurType = -2;
						}
						if (aDurType == 255) {
							aDurType = -1;
						}

						// Both stem calls return the y of the stem end, which feeds the group bar.
						int yc;
						if (beatOrGroupFacingUp == true) {
							yc = basicRenderer.drawMusicalStemFaceUp(
									context,
									this,
									measureBeatStartX,
									yCoordinates,
									aNoteHighestPos,
									aNoteLowestPos,
									msStringCompensation,
									mod,
									orientation,
									screenResolution,
									beatGroup,
									beatElementOrdinal,
									aBeatWidth,
									beatBarWidth * Constants.WHOLE_BEAT_SIZE,
									loopBeatCtr,
									notesInBeat,
									mPaint,
									hasOpposForNeighborNote, aDurType,
									maxPosOfNote2);
						} else { // face down
							yc = basicRenderer.drawMusicalStemFaceDown(
									context,
									this,
									measureBeatStartX,
									yCoordinates,
									aNoteHighestPos,
									aNoteLowestPos,
									msStringCompensation,
									mod,
									orientation,
									screenResolution,
									beatGroup,
									beatElementOrdinal,
									aBeatWidth,
									beatBarWidth * Constants.WHOLE_BEAT_SIZE,
									loopBeatCtr,
									notesInBeat,
									mPaint,
									hasOpposForNeighborNote);
						}

						// The first beat of a beamed group only records its stem end; the bar is
						// drawn from the second beat on.
						if (beatGroup != null && beatGroup.getFirstBeatIndex() == loopBeatCtr && beatGroup.isBeatSolo() == false) {
							mtpGroupStemLineYCoordinates[0] = yc;
						}

						// Each later beat in the group records its own stem end and draws the bar
						// back to the previous beat, whose pixel width is recomputed with the same
						// formula as beatWidth, without the phone override.
						if (beatGroup != null && beatGroup.getFirstBeatIndex() != loopBeatCtr && beatGroup.isBeatSolo() == false) {
							mtpGroupStemLineYCoordinates[1] = yc;
							GpBeatVo prevBeat1 = beats.get(loopBeatCtr - 1);

							int prevElement = prevBeat1.getDuration().getType();
							int prevBeatWidth1 = (int) (prevBeat1.getBeatWidth()
									* (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier);

							if (prevElement == 254) {
								prevElement = -2;
							}
							if (prevElement == 255) {
								prevElement = -1;
							}

							float aNoteLowestPos2 = 0;
							if (beatGroup != null) {
								// The lowest staff position among the group's stems lets the bar
								// clear every note in the group.
								aNoteLowestPos2 = this.getLowestPosInGroup(beatGroup, aMeasureBlock);
							}

							basicRenderer.drawMusicalGroupBar(context,
									this, mPaint, measureBeatStartX,
									yCoordinates,
									msStringCompensation, beatGroup,
									prevBeatWidth1, beat, prevBeat1,
									orientation, screenResolution,
									prevElement, beat.getNotes().size(),
									hasOpposForNeighborNote, aNoteLowestPos2,
									mtpGroupStemLineYCoordinates);
						}
					}

					// START RENDER TUPLET SIGN
					if (beat.getnTupletValue() > 1 && beatGroup != null) {
						boolean beatOrGroupFacingUp = beatGroup.isFacingUp();
						// Staff index of the group's lowest note; an index past the end of
						// yCoordinates falls back to the last entry.
						float tripletLowestPos = beatGroup.getLowestStaffNotePos2() + msStringCompensation;
						float tripletLowestPos2 = beatGroup.getLowestStaffNotePos2() + msStringCompensation;

						if (beatOrGroupFacingUp == true) {
							if (tripletLowestPos > tripletLowestPos2) {
								tripletLowestPos2 = tripletLowestPos;
							} else {
								tripletLowestPos = tripletLowestPos2;
							}
						} else {
							if (tripletLowestPos > tripletLowestPos2) {
								tripletLowestPos2 = tripletLowestPos;
							} else {
								tripletLowestPos = tripletLowestPos2;
							}
						}

						int musicalTripletY1;
						if (yCoordinates.length > tripletLowestPos) {
							musicalTripletY1 = yCoordinates[(int) tripletLowestPos];
						} else {
							musicalTripletY1 = yCoordinates[yCoordinates.length - 1];
						}
						int musicalTripletY2;
						if (yCoordinates.length > tripletLowestPos2) {
							musicalTripletY2 = yCoordinates[(int) tripletLowestPos2];
						} else {
							musicalTripletY2 = yCoordinates[yCoordinates.length - 1];
						}

						// Opaque mid grey (alpha FF) for the tuplet marking.
						int diffColor = 0xFF888888;

						// Receives the look-behind and look-ahead state gathered above so the
						// duration drawing can join the beat with its neighbours.
						basicRenderer.drawMusicalDurations(
								context,
								this,
								beatElementOrdinal,
								measureBeatStartX,
								musicalTripletY1, musicalTripletY2,
								mPaint, orientation, diffColor,
								beat.getnTupletValue(), prevNote,
								nextBeatDurationRange, prevBeatWidth, beat.getBeatWidth(),
								isPrevBeatREST, isNextBeatREST,
								isNextNextBeatREST,
								mHeader.getNotationGroup(),
								loopBeatCtr, globalBeatWidth, grpCurSize,
								beat.isHasDottedNotes(), numStrings,
								screenResolution, beatMultiplier,
								beatOrGroupFacingUp);
					}
					// ===END TUPLET=============
					// ===END RENDER BEAT NOTES
				}

				// ===START BEAT REMARKS=============
				String beatRemarks = beat.getText();
				if (beatRemarks != null) {
					beatRemarks = beatRemarks.trim();
					if (beatRemarks != null && beatRemarks.length() > 0) {
						float highestPos = (gpMeasureBody.getHighestNotePosInMTP());
						int remarksPos = (int) (highestPos + msStringCompensation);
						if (!(remarksPos > -1 && remarksPos < yCoordinates.length)) {
							remarksPos = 0;
						}
						int finalRemarksPos = yCoordinates[remarksPos];
						if (YCoordFirstStringPerMeasure < finalRemarksPos) {
							finalRemarksPos = YCoordFirstStringPerMeasure - 10;
						} else {
							finalRemarksPos = finalRemarksPos - 10;
						}
						basicRenderer.drawMusicalRemarks(this, measureBeatStartX,
								finalRemarksPos, beatRemarks, orientation,
								screenResolution);
					}
				}
				// ===END BEAT REMARKS=============

				if (musical == true) {

					// ===START LYRICS=============
					String lyrics = beat.getLyrics();
					// A non-empty syllable from the lyrics set replaces the beat's plain lyrics
					// text.
					if (beat.getLyricsSet() != null && beat.getLyricsSet().getSyllable() != null && !beat.getLyricsSet().getSyllable().equalsIgnoreCase("")) {
						lyrics = beat.getLyricsSet().getSyllable();
					}
					// Per-beat lyrics are drawn only for lyric tracks; the last y coordinate is
					// passed as the lowest staff row.
					if (lyrics != null && !lyrics.equalsIgnoreCase("") && lyricTrack) {
						float highestPos = (gpMeasureBody.getHighestNotePosInMTP());
						int remarksPos = (int) (highestPos + msStringCompensation);
						if (!(remarksPos > -1 && remarksPos < yCoordinates.length)) {
							remarksPos = 0;
						}
						int finalRemarksPos = yCoordinates[remarksPos];
						if (YCoordFirstStringPerMeasure < finalRemarksPos) {
							finalRemarksPos = YCoordFirstStringPerMeasure - 10;
						} else {
							finalRemarksPos = finalRemarksPos - 10;
						}
						basicRenderer.drawMusicalLyrics(
								this,
								measureBeatStartX,
								yCoordinates[yCoordinates.length - 1],
								finalRemarksPos,
								lyrics,
								orientation, numStrings, isMusicalRemarks, screenResolution);
					}
					// ===END LYRICS=============
				}

				// ===========ALT ENDING===========
				if (mHeader.getNumberOfAlternateEndings() != 0) {
					// the alternate endings are stored as bit flags
					StringBuilder sb = new StringBuilder("");
					// Each set bit k of the eight low bits is ending k + 1; a mask of 5 (binary
					// 101) gives the label "1, 3".
					for (int k = 0; k < 8; k++) {
						if ((mHeader.getNumberOfAlternateEndings() & (1 << k)) != 0) {
							sb.append(sb.length() > 0 ? ", " + Integer.toString(k + 1)
									: Integer.toString(k + 1));
						}
					}

					// The bracket is drawn from inside the beat loop, so it is repainted at the
					// same place once per beat.
					effectsRenderer.drawMusicalAltEndings(this,
							altEndingStartX, yCoordinates[0],
							aMeasureWidth, sb.toString(),
							orientation, screenResolution);
				}

				// Both counters advance by the truncated pixel width, so the next beat starts
				// exactly where this one ended.
				trackerInnerStartXPerMeasure += beatWidth;

				measureBeatStartX += beatWidth;
				// Stored raw, without the 254/255 remap, for the next beat's duration drawing.
				prevNote = beat.getDuration().getType();

				if (beat.isEmptyBeat() || beat.isRestBeat()) {
					isPrevBeatREST = true;
				} else {
					isPrevBeatREST = false;
				}

				// Whole-beat units, not pixels.
				prevBeatWidth = beat.getBeatWidth();
			}

			// ===END RENDER THE BEATS=======

			if (lyricTrack == false && musical == true) {

				int totalMeasureWidthRendered = trackerInnerStartXPerMeasure;

				// ===START ALT LYRICS 2=============
				float highestPos = (gpMeasureBody.getHighestNotePosInMTP());
				int remarksPos = (int) (highestPos + msStringCompensation);
				if (!(remarksPos > -1 && remarksPos < yCoordinates.length)) {
					remarksPos = 0;
				}
				int finalRemarksPos = yCoordinates[remarksPos];
				if (YCoordFirstStringPerMeasure < finalRemarksPos) {
					finalRemarksPos = YCoordFirstStringPerMeasure - 10;
				} else {
					finalRemarksPos = finalRemarksPos - 10;
				}
				basicRenderer.drawMusicalLyrics2Original(this,
						lyricsStartX,
						yCoordinates[yCoordinates.length - 1],
						finalRemarksPos,
						orientation, gpMeasureBody.getLyricsForNonLyricTrack(), totalMeasureWidthRendered, numStrings, isMusicalRemarks, screenResolution, beatMultiplier);
				// ===END ALT LYRICS 2=============
			}

			// Only the song's final measure gets the closing end-of-staff bar.
			if (aMeasureBlock.isLastMeasure()) {
				basicRenderer.drawEndofStaff(this,
						trackerOutterStartXPerMeasure, aMeasureWidth,
						YCoordFirstStringPerMeasure,
						YCoordLastStringPerMeasure, orientation, screenResolution);
			}

			// Moves the origin for the next measure by this measure's width, independent of how
			// wide its beats actually were.
			trackerOutterStartXPerMeasure += aMeasureBlock.getWidth();
		}
	}

	/**
	 * Returns the largest getLowestNotePosStem over the group's beats; larger positions lie lower
	 * on the staff, so stems at 6, 11 and 8 give 11. It starts from 0, so groups with only
	 * negative positions return 0, and indices past the measure's beat count are skipped.
	 */
	private float getLowestPosInGroup(GpBeatGroupVo beatGroup,
			MusicalScoreData aMeasureBlock) {
		float lowest = 0;
		if (beatGroup != null && aMeasureBlock != null && aMeasureBlock.getGpMeasureBody() != null && aMeasureBlock.getGpMeasureBody().getBeats() != null) {
			int beatSize = aMeasureBlock.getGpMeasureBody().getBeats().size();
			int first = beatGroup.getFirstBeatIndex();
			int last = beatGroup.getLastBeatIndex();
			for (int i = first; i < last + 1; i++) {
				if (beatSize > i) {
					float temp = aMeasureBlock.getGpMeasureBody().getBeats().get(i).getLowestNotePosStem();
					if (lowest < temp) {
						lowest = temp;
					}
				}
			}
		}
		return lowest;
	}

	/**
	 * Draws every spanning effect in list that touches the note at (measureIndex, beatIndex,
	 * stringIndex), using startX as the beat's x and stringY as the measure's staff y array;
	 * stringOffset is the staff compensation. Each effect type is a case of the switch, and each
	 * break leaves only the switch, so the loop goes on with the next effect point.
	 */
	public void renderSpanningEffects(int measureIndex, int beatIndex, int beatPos,
			ArrayList<GpSpanningPointVo> list, int stringIndex, Canvas canvas, int startX,
			int beatWidth, int stringIndx, int[] stringY, int orientation,
			int fretNumber, boolean hasTimeSig, boolean hasRepeat, boolean hasPrevRepeat,
			boolean hasNextTimeSig, boolean hasNextRepeat, int duration,
			boolean isNextNoteHasEffect, int numRepetitions, int altEnding,
			boolean isNextNoteTie, float stringOffset, float curNoteRealPos,
			float beatMultiplier, int width, LinkedList<GpBeatVo> linkedBeats,
			boolean isMusicalOnPhone, int runningWidth, boolean isFirstOnBlock,
			boolean isLastOnBlock, boolean isMiddleOnBlock, boolean beatOrGroupFacingUp) {
		// Staff index of the current note; any index outside the array is clamped to the last
		// entry, so a position of 2.6 with offset 3 gives index 5.
		int y = (int) (curNoteRealPos + stringOffset);
		int mNoteHeightInt = stringY[(y < stringY.length &&
				(y > -1) ? y : stringY.length - 1)];

		// Widths of a time signature and a repeat bar, added to spans that cross a measure
		// boundary.
		int boundsAutoWidthMeasureX = Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
		int boundsAutoWidthMeasureR = Constants.MEASURE_REPEAT_X_OFFSET;
		int beatPosStart = Constants.BEAT_POS_START;
		int beatPosEnd = Constants.BEAT_POS_END;

		if (list != null && list.size() > 0) {
			for (int u = 0; u < list.size(); u++) {
				GpSpanningPointVo effectP = list.get(u);
				// Spans that start and end in the same measure skip the boundary offsets.
				boolean sameMeasure = false;

				if (effectP.getMeasureStart() == effectP.getMeasureEnd()) {
					sameMeasure = true;
				}

				switch (effectP.getEffectsType()) {

				// Hammer arcs; for a span crossing measures the pixel width grows by the repeat,
				// time-signature and footer widths.
				case 1: {
					// START HAMMERS
					int bOffset1 = 0;

					if (hasRepeat && !sameMeasure) {
						bOffset1 += boundsAutoWidthMeasureR;
					}

					if (hasTimeSig && !sameMeasure) {
						bOffset1 += boundsAutoWidthMeasureX;
					}

					if (!sameMeasure) {
						bOffset1 += Constants.MEASURE_FOOTER_X_OFFSET;
					}

					// The effect must cover this measure and be on this note's string.
					if (effectP.getMeasureStart() <= measureIndex
							&& effectP.getMeasureEnd() >= measureIndex
							&& effectP.getStringIndex() == stringIndex) {

						// At the span's start beat the opening arc is drawn forward over the span
						// width, raised 30 pixels when stems face up so it clears them.
						if (effectP.getMeasureStart() == measureIndex && effectP.getBeatStart() == beatIndex) {
							// DRAW HAMMER
							float w = effectP.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;

							if (sameMeasure == false) {
								w += bOffset1;
							}
							int yPos = mNoteHeightInt;
							int theColor = 0xFF000000;

							effectsRenderer.drawMusicalSpanHammers(canvas,
									startX, Math.round(w),
									yPos - (beatOrGroupFacingUp ? 30 : 0), theColor, true,
									false, beatPos, sameMeasure, orientation);
							break;
						}

						// The closing piece for a cross-measure span is drawn at the end beat only
						// on the block's first measure, or on a middle measure when the end
						// measure falls outside the block's index range.
						if (effectP.getMeasureEnd() == measureIndex
								&& effectP.getBeatEnd() == beatIndex
								&& (isFirstOnBlock || (isMiddleOnBlock && !this.isMeasureInsideTheBlock(effectP.getMeasureEnd())))) {
							float w = effectP.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;

							if (sameMeasure == false) {
								w += bOffset1;
							}
							int startY = mNoteHeightInt;
							if (sameMeasure == false) {
								int theColor = 0xFF000000;
								effectsRenderer.drawMusicalSpanHammers(canvas, startX, Math.round(w),
										startY + 1 - (beatOrGroupFacingUp ? 30 : 0), theColor, false, true,
										beatPos, sameMeasure, orientation);
							}
							break;
						}

						// A continuation is drawn on the first beat of the block's first measure
						// when the span started in an earlier measure and ends in a later one.
						if (effectP.getMeasureStart() < measureIndex
								&& effectP.getMeasureEnd() != measureIndex
								&& beatPos == beatPosStart
								&& effectP.getBeatStart() < beatIndex
								&& effectP.getBeatEnd() > beatIndex
								&& isFirstOnBlock) {

							// width from the span start to this beat
							float wi = 0;
							// Sums the widths of linkedBeats from the span's start beat through
							// this beat; with three beats of 0.25 that is 0.75, which at 130
							// pixels and a multiplier of 1 puts the arc 97.5 pixels left of
							// startX.
							for (int jk = 0; jk < linkedBeats.size(); jk++) {
								if (jk >= effectP.getBeatStart() && jk <= beatIndex) {
									GpBeatVo nG = linkedBeats.get(jk);
									wi += nG.getBeatWidth();
								}
							}

							int startY = mNoteHeightInt;
							// For measures strictly between start and end, the arc moves up by the
							// measure distance minus one pixel per measure: measures 3 to 6 give
							// 3, reduced to 2.
							if (measureIndex != effectP.getMeasureStart() && measureIndex != effectP.getMeasureEnd()) {
								int diff = (effectP.getMeasureEnd() - effectP.getMeasureStart());
								if (diff > 1) {
									diff--;
								}
								startY = startY - (diff * 1);
							}

							float startTostartMid = (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * wi * beatMultiplier;
							float w = effectP.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;

							if (sameMeasure == false) {
								w += bOffset1;
							}

							int theColor = 0xFF000000;
							effectsRenderer.drawMusicalSpanHammers(canvas,
									Math.round(startX - startTostartMid), Math.round(w),
									startY - (beatOrGroupFacingUp ? 30 : 0), theColor, false, false, beatPos, sameMeasure, orientation);
						}
					}
					// END HAMMERS
					break;
				}

				// Ties are drawn 20 pixels below the note; a span crossing measures again adds the
				// time-signature, repeat and footer widths.
				case 2: {
					// START TIES===================
					int aMeasureOffsetTemp = 0;
					boolean sameMeasure2 = false;
					int aNoffsetTie = 20;

					if (effectP.getMeasureEnd() == effectP.getMeasureStart()) {
						sameMeasure2 = true;
					}

					if (hasTimeSig && !sameMeasure2) {
						aMeasureOffsetTemp += boundsAutoWidthMeasureX;
					}

					if (hasRepeat && !sameMeasure2) {
						aMeasureOffsetTemp += boundsAutoWidthMeasureR;
					}

					if (!sameMeasure2) {
						aMeasureOffsetTemp += Constants.MEASURE_FOOTER_X_OFFSET;
					}

					// Nothing is drawn when the next note carries an effect of its own.
					if (effectP.getEffectsType() == 2
							&& isNextNoteHasEffect != true) {

						// Tie start on the first beat of the measure for this string.
						if (measureIndex == effectP.getMeasureStart()
								&& beatIndex == effectP.getBeatStart()
								&& stringIndx == effectP.getStringIndex()
								&& beatPos == beatPosStart) {

							boolean go = false;
							if (effectP.getMeasureStart() == effectP.getMeasureEnd()) {
								go = true;
							} else if (!isFirstOnBlock) {
								go = true;
							} else if (isFirstOnBlock && beatPos == beatPosStart) {
								go = true;
							}

							if (go == true) {
								float w = effectP.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;

								// A cross-measure tie nudges its x 4 pixels left after the second
								// measure and 6 pixels right otherwise.
								if (sameMeasure == false) {
									w += aMeasureOffsetTemp;

									if (measureIndex > 1) {
										startX -= 4;
									} else {
										startX += 6;
									}
								}

								// Ties that end after more than one beat and start after more than
								// two beats, with an end beat not first in its measure, draw the
								// opening arc; with alternate endings and repetitions a second
								// piece closes at the right edge of the measure, before the repeat
								// bar.
								if (effectP.getTieBeatEndBeatsCtr() > 1
										&& effectP.getTieBeatStartBeatsCtr() > 2
										&& effectP.isEndBeatFirstInMeasure() == false) {
									effectsRenderer.drawSpanTies2(
											canvas,
											startX - 1, Math.round(w),
											mNoteHeightInt + aNoffsetTie,
											0xFF000000, true, false,
											beatPos,
											orientation, false,
											sameMeasure2);

									if (altEnding > 0 && numRepetitions > 0) {
										int add2 = boundsAutoWidthMeasureR;

										effectsRenderer.drawSpanTies2(
												canvas,
												Math.round(startX + width - w - add2),
												Math.round(add2 + w),
												mNoteHeightInt + aNoffsetTie,
												0xFF000000, false, true,
												beatPos,
												orientation, false,
												sameMeasure2);
									}
									break;
								}

								// Otherwise a tie whose start is the last beat on the track gets
								// only the opening arc.
								if (effectP.getTieBeatEndBeatsCtr() > 1
										&& effectP.getTieBeatStartBeatsCtr() >= 1
										&& effectP.isEndBeatFirstInMeasure() == false
										&& effectP.isStartTieLastBeatOnTrack()) {
									effectsRenderer.drawSpanTies2(
											canvas,
											startX, Math.round(w),
											mNoteHeightInt + aNoffsetTie,
											0xFF000000, true, false,
											beatPos,
											orientation, false,
											sameMeasure2);
								}
							}
							break;
						}

						// Tie end: drawn when this is the last measure on the block and the beat's
						// position is END, or when the tie starts and ends in one measure.
						if (measureIndex == effectP.getMeasureEnd()
								&& beatIndex == effectP.getBeatEnd()
								&& stringIndx == effectP.getStringIndex()) {

							boolean go = false;

							if (isLastOnBlock == true && beatPos == beatPosEnd) {
								go = true;
							} else if (effectP.getMeasureEnd() == effectP.getMeasureStart()) {
								go = true;
							}

							if (go == true) {
								float w = effectP.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;

								if (sameMeasure2 == false) {
									w += aMeasureOffsetTemp;
								}

								// The end uses the same counter tests as the start, drawing the
								// closing half with the opposite start/end flags.
								if (effectP.getTieBeatEndBeatsCtr() > 1
										&& effectP.getTieBeatStartBeatsCtr() > 2
										&& effectP.isEndBeatFirstInMeasure() == false) {
									effectsRenderer.drawSpanTies2(
											canvas,
											startX, Math.round(w),
											mNoteHeightInt + aNoffsetTie,
											0xFF000000, false,
											true,
											beatPos,
											orientation, false,
											sameMeasure2);
									break;
								}

								if (effectP.getTieBeatEndBeatsCtr() > 1
										&& effectP.getTieBeatStartBeatsCtr() >= 1
										&& effectP.isEndBeatFirstInMeasure() == false
										&& effectP.isStartTieLastBeatOnTrack()) {
									effectsRenderer.drawSpanTies2(
											canvas,
											startX,
											Math.round(w),
											mNoteHeightInt + aNoffsetTie,
											0xFF000000, false,
											true,
											beatPos,
											orientation,
											false,
											sameMeasure2);
									break;
								}

								// Single-measure ties that met neither counter test still get
								// their closing arc.
								if (sameMeasure2) {
									effectsRenderer.drawSpanTies2(
											canvas,
											startX,
											Math.round(w),
											mNoteHeightInt + aNoffsetTie,
											0xFF000000, false,
											true,
											beatPos,
											orientation,
											false,
											sameMeasure2);
								}
							}
						}
					}
					// END TIES
					break;
				}

				// Slides anchored at the start and end note positions, 10 pixels below their staff
				// y; the same clamping as for the note applies.
				case 3: {
					// START SLIDES
					int aMeasureOffset = 0;
					int aOffset = 10;
					int aSlideType = effectP.getSlideType();

					int sY = (int) (effectP.getRealStartPos() + stringOffset);
					int aSlideTYCoordStart = stringY[(sY < stringY.length &&
							(sY > -1) ? sY : stringY.length - 1)] + aOffset;

					int eY = (int) (effectP.getRealEndPos() + stringOffset);
					int aSlideTYCoordEnd = stringY[(eY < stringY.length &&
							(eY > -1) ? eY : stringY.length - 1)] + aOffset;

					// The current beat must lie between the span's start and end beats on the same
					// string.
					if (effectP.getBeatStart() <= beatIndex
							&& effectP.getBeatEnd() >= beatIndex
							&& effectP.getStringIndex() == stringIndex) {
						if (effectP.getMeasureStart() == effectP.getMeasureEnd()
								&& effectP.getBeatEnd() != beatIndex
								&& effectP.getBeatStart() <= beatIndex) {
							// nothing is drawn for a slide inside one measure
							int targetBeatindex = beatIndex + 1;
							if (targetBeatindex < linkedBeats.size()) {
								GpBeatVo nG = linkedBeats.get(targetBeatindex);

								for (GpNoteVo currentNote : nG.getNotes()) {
									if (stringIndex == currentNote.getStringIndex()) {
										if (fretNumber < currentNote.getFretNumber()) {
											break;
										}
										if (fretNumber > currentNote.getFretNumber()) {
											break;
										}
									}
								}
							}
							break;
						}

						// Cross-measure slides take their direction from neighbouring frets on the
						// same string.
						if (effectP.getMeasureStart() != effectP.getMeasureEnd()) {

							// TO THE NEXT NOTE RIGHT
							int shiftTo_TheNextRight = 1;
							// Next beat on the same string: a higher fret gives 1, a lower fret
							// gives 2; equal frets or no note keep 1.
							int currentBeatIndex = beatIndex + 1;
							if (currentBeatIndex < linkedBeats.size()) {
								GpBeatVo nG = linkedBeats.get(currentBeatIndex);

								for (GpNoteVo currentNote : nG.getNotes()) {
									if (stringIndex == currentNote.getStringIndex()) {
										if (fretNumber < currentNote.getFretNumber()) {
											shiftTo_TheNextRight = 1;
											break;
										}
										if (fretNumber > currentNote.getFretNumber()) {
											shiftTo_TheNextRight = 2;
											break;
										}
									}
								}
							}

							// TO THE PREV NOTE LEFT
							int shiftTo_ThePrevLeft = 1;
							// Previous beat on the same string: a lower fret gives 1, a higher
							// fret gives 2; equal frets or no note keep 1.
							int currentBeatIndexPrev = beatIndex - 1;
							if (currentBeatIndexPrev < linkedBeats.size()
									&& currentBeatIndexPrev > -1) {
								GpBeatVo nG = linkedBeats.get(currentBeatIndexPrev);

								for (GpNoteVo currentNote : nG.getNotes()) {
									if (stringIndex == currentNote.getStringIndex()) {
										if (currentNote.getFretNumber() < fretNumber) {
											shiftTo_ThePrevLeft = 1;
											break;
										}
										if (currentNote.getFretNumber() > fretNumber) {
											shiftTo_ThePrevLeft = 2;
											break;
										}
									}
								}
							}

							// On the first beat of a measure a start beat draws forward over one
							// beat width.
							if (beatPos == beatPosStart) {

								if (beatIndex == effectP.getBeatStart()) {
									effectsRenderer.drawMusicalSlides(
											canvas,
											aSlideType,
											shiftTo_TheNextRight,
											startX,
											aSlideTYCoordStart,
											aSlideTYCoordEnd,
											beatWidth, mPaint,
											orientation,
											stringY,
											effectP.getStringIndex(),
											false,
											effectP.getMeasureStart() == effectP.getMeasureEnd(),
											false, false);
									break;
								}

								// An end beat draws backward across the measure boundary, widened
								// by preceding repeat and time-signature widths: with a beat width
								// of 32 and no offsets it starts at startX - 67, is 79 wide and
								// sits 6 pixels higher.
								if (effectP.getBeatEnd() == beatIndex) {
									if (hasPrevRepeat) {
										aMeasureOffset += boundsAutoWidthMeasureR;
									}

									if (hasTimeSig) {
										aMeasureOffset += boundsAutoWidthMeasureX;
									}

									if (hasRepeat) {
										aMeasureOffset += boundsAutoWidthMeasureR;
									}

									effectsRenderer.drawMusicalSlides(
											canvas,
											aSlideType,
											shiftTo_ThePrevLeft,
											startX - beatWidth * 2 - 3 - aMeasureOffset,
											aSlideTYCoordStart - 6,
											aSlideTYCoordEnd - 6,
											beatWidth * 2 + 5 + aMeasureOffset + 10,
											mPaint,
											orientation,
											stringY,
											effectP.getStringIndex(),
											false,
											effectP.getMeasureStart() == effectP.getMeasureEnd(),
											false, false);
									break;
								}

								// A beat strictly inside the span draws the backward piece from
								// the previous measure and a forward piece over its own beat.
								if (effectP.getBeatStart() < beatIndex
										&& beatIndex < effectP.getBeatEnd()) {
									if (hasPrevRepeat) {
										aMeasureOffset += boundsAutoWidthMeasureR;
									}

									if (hasTimeSig) {
										aMeasureOffset += boundsAutoWidthMeasureX;
									}

									if (hasRepeat) {
										aMeasureOffset += boundsAutoWidthMeasureR;
									}

									effectsRenderer.drawMusicalSlides(
											canvas,
											aSlideType,
											shiftTo_ThePrevLeft,
											startX - beatWidth * 2 - 3 - aMeasureOffset,
											aSlideTYCoordStart, aSlideTYCoordEnd,
											beatWidth * 2 + 5 + aMeasureOffset,
											mPaint,
											orientation,
											stringY,
											effectP.getStringIndex(),
											false,
											effectP.getMeasureStart() == effectP.getMeasureEnd(),
											false, false);

									effectsRenderer.drawMusicalSlides(
											canvas,
											aSlideType,
											shiftTo_TheNextRight,
											startX,
											aSlideTYCoordStart, aSlideTYCoordEnd,
											beatWidth, mPaint,
											orientation,
											stringY,
											effectP.getStringIndex(),
											false,
											effectP.getMeasureStart() == effectP.getMeasureEnd(),
											false, false);

									effectsRenderer.drawMusicalSlides(
											canvas,
											aSlideType,
											shiftTo_TheNextRight,
											startX,
											aSlideTYCoordStart, aSlideTYCoordEnd,
											beatWidth, mPaint,
											orientation,
											stringY,
											effectP.getStringIndex(),
											false,
											effectP.getMeasureStart() == effectP.getMeasureEnd(),
											false, false);
								}
								break;
							}

							// On the last beat of a measure the offsets look at the next measure's
							// repeat and time signature; a following time signature moves the
							// slide 40 pixels right.
							if (beatPos == beatPosEnd) {

								if (beatIndex == effectP.getBeatStart()) {

									if (hasNextRepeat) {
										aMeasureOffset += boundsAutoWidthMeasureR;
									}

									if (hasNextTimeSig) {
										aMeasureOffset += boundsAutoWidthMeasureX;
									}

									if (hasRepeat) {
										aMeasureOffset += boundsAutoWidthMeasureR;
									}

									// Upward direction (1) lowers the slide 3 pixels when a time
									// signature follows, otherwise it is raised 2 pixels and moved
									// 5 right.
									if (shiftTo_TheNextRight == 1) {
										if (hasNextTimeSig) {
											effectsRenderer.drawMusicalSlides(
													canvas,
													aSlideType,
													shiftTo_TheNextRight,
													startX - 2 - aMeasureOffset + 40,
													aSlideTYCoordStart + 3,
													aSlideTYCoordEnd + 3,
													beatWidth * 2 + 5 + aMeasureOffset,
													mPaint,
													orientation,
													stringY,
													effectP.getStringIndex(),
													false,
													effectP.getMeasureStart() == effectP.getMeasureEnd(),
													false, false);
											break;
										}
										effectsRenderer.drawMusicalSlides(
												canvas,
												aSlideType,
												shiftTo_TheNextRight,
												startX - 2 - aMeasureOffset + 5,
												aSlideTYCoordStart - 2,
												aSlideTYCoordEnd - 2,
												beatWidth * 2 + 5 + aMeasureOffset,
												mPaint,
												orientation,
												stringY,
												effectP.getStringIndex(),
												false,
												effectP.getMeasureStart() == effectP.getMeasureEnd(),
												false, false);
										break;
									}

									// Downward direction (2) raises the slide 3 pixels with a
									// following time signature, otherwise 1 pixel.
									if (shiftTo_TheNextRight == 2) {
										if (hasNextTimeSig) {
											effectsRenderer.drawMusicalSlides(
													canvas,
													aSlideType,
													shiftTo_TheNextRight,
													startX - 2 - aMeasureOffset + 40,
													aSlideTYCoordStart - 3,
													aSlideTYCoordEnd - 3,
													beatWidth * 2 + 5 + aMeasureOffset,
													mPaint,
													orientation,
													stringY,
													effectP.getStringIndex(),
													false,
													effectP.getMeasureStart() == effectP.getMeasureEnd(),
													false, false);
											break;
										}
										effectsRenderer.drawMusicalSlides(
												canvas,
												aSlideType,
												shiftTo_TheNextRight,
												startX - 2 - aMeasureOffset + 5,
												aSlideTYCoordStart - 1,
												aSlideTYCoordEnd - 1,
												beatWidth * 2 + 5 + aMeasureOffset,
												mPaint,
												orientation,
												stringY,
												effectP.getStringIndex(),
												false,
												effectP.getMeasureStart() == effectP.getMeasureEnd(),
												false, false);
									}
									break;
								}

								if (effectP.getBeatStart() < beatIndex
										&& beatIndex < effectP.getBeatEnd()) {

									if (hasNextRepeat) {
										aMeasureOffset += boundsAutoWidthMeasureR;
									}

									if (hasNextTimeSig) {
										aMeasureOffset += boundsAutoWidthMeasureX;
									}

									if (hasRepeat) {
										aMeasureOffset += boundsAutoWidthMeasureR;
									}

									if (shiftTo_TheNextRight == 1) {
										effectsRenderer.drawMusicalSlides(
												canvas,
												aSlideType,
												shiftTo_TheNextRight,
												startX - 2 - aMeasureOffset + 5,
												aSlideTYCoordStart + 2,
												aSlideTYCoordEnd + 2,
												beatWidth * 2 + 5 + aMeasureOffset,
												mPaint,
												orientation,
												stringY,
												effectP.getStringIndex(),
												false,
												effectP.getMeasureStart() == effectP.getMeasureEnd(),
												false, false);
										break;
									}

									if (shiftTo_TheNextRight == 2) {
										effectsRenderer.drawMusicalSlides(
												canvas,
												aSlideType,
												shiftTo_TheNextRight,
												startX - 2 - aMeasureOffset + 5,
												aSlideTYCoordStart - 1,
												aSlideTYCoordEnd - 1,
												beatWidth * 2 + 5 + aMeasureOffset,
												mPaint,
												orientation,
												stringY,
												effectP.getStringIndex(),
												false,
												effectP.getMeasureStart() == effectP.getMeasureEnd(),
												false, false);
									}
									break;
								}
								break;
							}

							// Beats in neither first nor last position draw a plain forward piece
							// at the start beat or inside the span.
							if (beatIndex == effectP.getBeatStart()) {
								effectsRenderer.drawMusicalSlides(
										canvas,
										aSlideType,
										shiftTo_TheNextRight,
										startX,
										aSlideTYCoordStart, aSlideTYCoordEnd,
										beatWidth, mPaint,
										orientation,
										stringY,
										effectP.getStringIndex(),
										false,
										effectP.getMeasureStart() == effectP.getMeasureEnd(),
										false, false);
								break;
							}

							if (effectP.getBeatStart() < beatIndex
									&& beatIndex < effectP.getBeatEnd()) {
								effectsRenderer.drawMusicalSlides(
										canvas,
										aSlideType,
										shiftTo_TheNextRight,
										startX,
										aSlideTYCoordStart, aSlideTYCoordEnd,
										beatWidth, mPaint,
										orientation,
										stringY,
										effectP.getStringIndex(),
										false,
										effectP.getMeasureStart() == effectP.getMeasureEnd(),
										false, false);
								break;
							}
						}
					}
					// END SLIDES
					break;
				}

				// Soft curves: positions 25 pixels below the notes, plus a further 20 when drawn;
				// the starting offset already holds time-signature and repeat widths, and branches
				// below add more on top.
				case 4: {
					// START SOFT CURVES
					int aMeasureOffseta = 0;

					if (hasTimeSig) {
						aMeasureOffseta += boundsAutoWidthMeasureX;
					}

					if (hasRepeat) {
						aMeasureOffseta += boundsAutoWidthMeasureR;
					}

					int aSlideTypeLegato = effectP.getSlideType();
					int aOffsetLegato = 20;
					int sY2 = (int) (effectP.getRealStartPos() + stringOffset);
					int aSlideTYCoordStartLegato = stringY[(sY2 < stringY.length &&
							(sY2 > -1) ? sY2 : stringY.length - 1)] + 25;

					int eY2 = (int) (effectP.getRealEndPos() + stringOffset);
					int aSlideTYCoordEndLegato = stringY[(eY2 < stringY.length &&
							(eY2 > -1) ? eY2 : stringY.length - 1)] + 25;

					// A non-zero start-beat note count anchors the curve at the top staff line
					// instead of the notes, moved up 40 more pixels for a musical score on a phone
					// in landscape.
					if (effectP.getStartBeatNoteCount() != 0) {
						// draw from the top staff line instead of the note
						sY2 = (int) (0F + stringOffset);
						aSlideTYCoordStartLegato = stringY[sY2 < stringY.length &&
								(sY2 > -1) ? sY2 : stringY.length - 1];

						eY2 = (int) (0F + stringOffset);
						aSlideTYCoordEndLegato = stringY[eY2 < stringY.length &&
								(eY2 > -1) ? eY2 : stringY.length - 1];
						int musicalYCoord = 0;
						if (isMusicalOnPhone && orientation == Configuration.ORIENTATION_LANDSCAPE) {
							musicalYCoord = 40;
						}
						aSlideTYCoordStartLegato -= musicalYCoord;
						aSlideTYCoordEndLegato -= musicalYCoord;
					}

					if (effectP.getBeatStart() <= beatIndex
							&& effectP.getBeatEnd() >= beatIndex
							&& effectP.getStringIndex() == stringIndex) {
						// Within one measure every beat before the end gets a piece whose
						// direction depends on the next fret and the span length: a higher next
						// fret gives 1 for spans over more than one beat and 2 for a one-beat
						// span; a lower fret reverses this.
						if (effectP.getMeasureStart() == effectP.getMeasureEnd()
								&& effectP.getBeatEnd() != beatIndex
								&& effectP.getBeatStart() <= beatIndex) {
							int targetBeatindex = beatIndex + 1;
							int shiftDir = 1;
							if (targetBeatindex < linkedBeats.size()) {
								GpBeatVo nG = linkedBeats.get(targetBeatindex);

								for (GpNoteVo currentNote : nG.getNotes()) {
									if (stringIndex == currentNote.getStringIndex()) {
										if (fretNumber < currentNote.getFretNumber()) {
											if (effectP.getBeatEnd() - effectP.getBeatStart() > 1) {
												shiftDir = 1;
											} else {
												shiftDir = 2;
											}
											break;
										}
										if (fretNumber > currentNote.getFretNumber()) {
											if (effectP.getBeatEnd() - effectP.getBeatStart() > 1) {
												shiftDir = 2;
											} else {
												shiftDir = 1;
											}
											break;
										}
									}
								}
							}

							// Debug output under the LEGATO tag records the span bounds and beat
							// index for each drawing branch.
							Log.i("LEGATO", "1 MS" + effectP.getMeasureStart() + " ME "
									+ effectP.getMeasureEnd() + " bs "
									+ effectP.getBeatStart() + " BE "
									+ effectP.getBeatEnd() + " Bi " + beatIndex);
							effectsRenderer.drawMusicalSlides(
									canvas,
									aSlideTypeLegato,
									shiftDir,
									startX,
									aSlideTYCoordStartLegato + aOffsetLegato,
									aSlideTYCoordEndLegato + aOffsetLegato,
									beatWidth, mPaint,
									orientation,
									stringY,
									effectP.getStringIndex(),
									false,
									effectP.getMeasureStart() == effectP.getMeasureEnd(), false,
									false);

						} else if (effectP.getMeasureStart() != effectP.getMeasureEnd()) {

							// TO THE NEXT NOTE RIGHT
							int shiftTo_TheNextRight = 1;
							int currentBeatIndex = beatIndex + 1;
							if (currentBeatIndex < linkedBeats.size()) {
								GpBeatVo nG = linkedBeats.get(currentBeatIndex);

								for (GpNoteVo currentNote : nG.getNotes()) {
									if (stringIndex == currentNote.getStringIndex()) {
										if (fretNumber < currentNote.getFretNumber()) {
											shiftTo_TheNextRight = 1;
											break;
										}
										if (fretNumber > currentNote.getFretNumber()) {
											shiftTo_TheNextRight = 2;
											break;
										}
									}
								}
							}

							// TO THE PREV NOTE LEFT
							int shiftTo_ThePrevLeft = 1;
							int currentBeatIndexPrev = beatIndex - 1;
							if (currentBeatIndexPrev < linkedBeats.size()
									&& currentBeatIndexPrev > -1) {
								GpBeatVo nG = linkedBeats.get(currentBeatIndexPrev);

								for (GpNoteVo currentNote : nG.getNotes()) {
									if (stringIndex == currentNote.getStringIndex()) {
										if (currentNote.getFretNumber() < fretNumber) {
											shiftTo_ThePrevLeft = 1;
											break;
										}
										if (currentNote.getFretNumber() > fretNumber) {
											shiftTo_ThePrevLeft = 2;
											break;
										}
									}
								}
							}

							if (beatPos == beatPosStart) {

								if (beatIndex == effectP.getBeatStart()) {
									Log.i("LEGATO", "2 MS" + effectP.getMeasureStart() + " ME "
											+ effectP.getMeasureEnd() + " bs "
											+ effectP.getBeatStart() + " BE "
											+ effectP.getBeatEnd() + " Bi " + beatIndex);

									effectsRenderer.drawMusicalSlides(
											canvas,
											aSlideTypeLegato,
											shiftTo_TheNextRight,
											startX,
											aSlideTYCoordStartLegato + aOffsetLegato,
											aSlideTYCoordEndLegato + aOffsetLegato,
											beatWidth, mPaint,
											orientation,
											stringY,
											effectP.getStringIndex(),
											false,
											effectP.getMeasureStart() == effectP.getMeasureEnd(),
											false, false);

								} else if (effectP.getBeatEnd() == beatIndex) {

									// Preceding repeat and time-signature widths are added on top
									// of those already counted, widening the backward piece.
									if (hasPrevRepeat) {
										aMeasureOffseta += boundsAutoWidthMeasureR;
									}

									if (hasTimeSig) {
										aMeasureOffseta += boundsAutoWidthMeasureX;
									}

									if (hasRepeat) {
										aMeasureOffseta += boundsAutoWidthMeasureR;
									}

									Log.i("LEGATO", "3 MS" + effectP.getMeasureStart()
											+ " ME " + effectP.getMeasureEnd()
											+ " bs " + effectP.getBeatStart()
											+ " BE " + effectP.getBeatEnd()
											+ " Bi " + beatIndex);
									effectsRenderer.drawMusicalSlides(
											canvas,
											aSlideTypeLegato,
											shiftTo_ThePrevLeft,
											startX - beatWidth * 2 - 3 - aMeasureOffseta,
											aSlideTYCoordStartLegato + aOffsetLegato - 6,
											aSlideTYCoordEndLegato + aOffsetLegato - 6,
											beatWidth * 2 + 5 + aMeasureOffseta + 10,
											mPaint,
											orientation,
											stringY,
											effectP.getStringIndex(),
											false,
											effectP.getMeasureStart() == effectP.getMeasureEnd(),
											false, false);
								} else if (effectP.getBeatStart() < beatIndex
										&& beatIndex < effectP.getBeatEnd()) {

									Log.i("LEGATO", "4*** MS" + effectP.getMeasureStart()
											+ " ME " + effectP.getMeasureEnd()
											+ " bs " + effectP.getBeatStart()
											+ " BE " + effectP.getBeatEnd()
											+ " Bi " + beatIndex);
									// left beat
									effectsRenderer.drawMusicalSlides(
											canvas,
											aSlideTypeLegato,
											shiftTo_ThePrevLeft,
											startX - beatWidth * 2 - 3 - aMeasureOffseta,
											aSlideTYCoordStartLegato + aOffsetLegato,
											aSlideTYCoordEndLegato + aOffsetLegato,
											beatWidth * 2 + 5 + aMeasureOffseta,
											mPaint, orientation,
											stringY,
											effectP.getStringIndex(), false,
											effectP.getMeasureStart() == effectP.getMeasureEnd(),
											false, false);

									// current beat
									effectsRenderer.drawMusicalSlides(
											canvas,
											aSlideTypeLegato,
											shiftTo_TheNextRight,
											startX,
											aSlideTYCoordStartLegato + aOffsetLegato,
											aSlideTYCoordEndLegato + aOffsetLegato,
											beatWidth, mPaint,
											orientation,
											stringY,
											effectP.getStringIndex(),
											false,
											effectP.getMeasureStart() == effectP.getMeasureEnd(),
											false, false);

									effectsRenderer.drawMusicalSlides(
											canvas,
											aSlideTypeLegato,
											shiftTo_TheNextRight,
											startX,
											aSlideTYCoordStartLegato + aOffsetLegato,
											aSlideTYCoordEndLegato + aOffsetLegato,
											beatWidth, mPaint,
											orientation,
											stringY,
											effectP.getStringIndex(),
											false,
											effectP.getMeasureStart() == effectP.getMeasureEnd(),
											false, false);
								}

							} else if (beatPos == beatPosEnd) {

								if (beatIndex == effectP.getBeatStart()) {

									// The next measure's repeat and time signature widen the piece
									// drawn from the last beat of the measure.
									if (hasNextRepeat) {
										aMeasureOffseta += boundsAutoWidthMeasureR;
									}

									if (hasNextTimeSig) {
										aMeasureOffseta += boundsAutoWidthMeasureX;
									}

									if (hasRepeat) {
										aMeasureOffseta += boundsAutoWidthMeasureR;
									}

									if (shiftTo_TheNextRight == 1) {
										if (hasNextTimeSig) {
											Log.i("LEGATO", "5 MS" + effectP.getMeasureStart()
													+ " ME "
													+ effectP.getMeasureEnd()
													+ " bs "
													+ effectP.getBeatStart()
													+ " BE " + effectP.getBeatEnd()
													+ " Bi " + beatIndex
													+ " SLIDE_SHIFT_UP timesig");

											effectsRenderer.drawMusicalSlides(
													canvas,
													aSlideTypeLegato,
													shiftTo_TheNextRight,
													startX - 2 - aMeasureOffseta + 40,
													aSlideTYCoordStartLegato + aOffsetLegato + 3,
													aSlideTYCoordEndLegato + aOffsetLegato + 3,
													beatWidth * 2 + 5 + aMeasureOffseta,
													mPaint,
													orientation,
													stringY,
													effectP.getStringIndex(),
													false,
													effectP.getMeasureStart() == effectP.getMeasureEnd(),
													false, false);
										} else {
											Log.i("LEGATO", "6 MS" + effectP.getMeasureStart()
													+ " ME "
													+ effectP.getMeasureEnd()
													+ " bs "
													+ effectP.getBeatStart()
													+ " BE " + effectP.getBeatEnd()
													+ " Bi " + beatIndex
													+ " SLIDE_SHIFT_UP !timesig");

											effectsRenderer.drawMusicalSlides(
													canvas,
													aSlideTypeLegato,
													shiftTo_TheNextRight,
													startX - 2 - aMeasureOffseta + 5,
													aSlideTYCoordStartLegato + aOffsetLegato - 2,
													aSlideTYCoordEndLegato + aOffsetLegato - 2,
													beatWidth * 2 + 5 + aMeasureOffseta,
													mPaint,
													orientation,
													stringY,
													effectP.getStringIndex(),
													false,
													effectP.getMeasureStart() == effectP.getMeasureEnd(),
													false, false);
										}
									} else if (shiftTo_TheNextRight == 2) {

										if (hasNextTimeSig) {
											Log.i("LEGATO", "7 MS" + effectP.getMeasureStart()
													+ " ME "
													+ effectP.getMeasureEnd()
													+ " bs "
													+ effectP.getBeatStart()
													+ " BE " + effectP.getBeatEnd()
													+ " Bi " + beatIndex
													+ " SLIDE_SHIFT_DOWN timesig");

											effectsRenderer.drawMusicalSlides(
													canvas,
													aSlideTypeLegato,
													shiftTo_TheNextRight,
													startX - 2 - aMeasureOffseta + 40,
													aSlideTYCoordStartLegato + aOffsetLegato - 3,
													aSlideTYCoordEndLegato + aOffsetLegato - 3,
													beatWidth * 2 + 5 + aMeasureOffseta,
													mPaint,
													orientation,
													stringY,
													effectP.getStringIndex(),
													false,
													effectP.getMeasureStart() == effectP.getMeasureEnd(),
													false, false);

										} else {
											Log.i("LEGATO", "8 MS" + effectP.getMeasureStart()
													+ " ME "
													+ effectP.getMeasureEnd()
													+ " bs "
													+ effectP.getBeatStart()
													+ " BE " + effectP.getBeatEnd()
													+ " Bi " + beatIndex
													+ " SLIDE_SHIRT_DOWN !timesig");

											effectsRenderer.drawMusicalSlides(
													canvas,
													aSlideTypeLegato,
													shiftTo_TheNextRight,
													startX - 2 - aMeasureOffseta + 5,
													aSlideTYCoordStartLegato + aOffsetLegato - 1,
													aSlideTYCoordEndLegato + aOffsetLegato - 1,
													beatWidth * 2 + 5 + aMeasureOffseta,
													mPaint,
													orientation,
													stringY,
													effectP.getStringIndex(),
													false,
													effectP.getMeasureStart() == effectP.getMeasureEnd(),
													false, false);
										}
									}

								} else if (effectP.getBeatStart() < beatIndex
										&& beatIndex < effectP.getBeatEnd()) {

									if (hasNextRepeat) {
										aMeasureOffseta += boundsAutoWidthMeasureR;
									}

									if (hasNextTimeSig) {
										aMeasureOffseta += boundsAutoWidthMeasureX;
									}

									if (hasRepeat) {
										aMeasureOffseta += boundsAutoWidthMeasureR;
									}

									if (shiftTo_TheNextRight == 1) {
										Log.i("LEGATO", "9 MS" + effectP.getMeasureStart()
												+ " ME " + effectP.getMeasureEnd()
												+ " bs " + effectP.getBeatStart()
												+ " BE " + effectP.getBeatEnd()
												+ " Bi " + beatIndex
												+ " SLIDE_SHIFT_UP ");

										effectsRenderer.drawMusicalSlides(
												canvas,
												aSlideTypeLegato,
												shiftTo_TheNextRight,
												startX - 2 - aMeasureOffseta + 5,
												aSlideTYCoordStartLegato + aOffsetLegato + 2,
												aSlideTYCoordEndLegato + aOffsetLegato + 2,
												beatWidth * 2 + 5 + aMeasureOffseta,
												mPaint,
												orientation,
												stringY,
												effectP.getStringIndex(),
												false,
												effectP.getMeasureStart() == effectP.getMeasureEnd(),
												false, false);
									} else if (shiftTo_TheNextRight == 2) {
										Log.i("LEGATO", "10 MS" + effectP.getMeasureStart()
												+ " ME "
												+ effectP.getMeasureEnd()
												+ " bs "
												+ effectP.getBeatStart()
												+ " BE " + effectP.getBeatEnd()
												+ " Bi " + beatIndex
												+ " SLIDE_SHIFT_DOWN ");

										effectsRenderer.drawMusicalSlides(
												canvas,
												aSlideTypeLegato,
												shiftTo_TheNextRight,
												startX - 2 - aMeasureOffseta + 5,
												aSlideTYCoordStartLegato + aOffsetLegato - 1,
												aSlideTYCoordEndLegato + aOffsetLegato - 1,
												beatWidth * 2 + 5 + aMeasureOffseta,
												mPaint,
												orientation,
												stringY,
												effectP.getStringIndex(),
												false,
												effectP.getMeasureStart() == effectP.getMeasureEnd(),
												false, false);
									}
								}

							} else if (beatIndex == effectP.getBeatStart()) {
								Log.i("LEGATO", "11 MS" + effectP.getMeasureStart()
										+ " ME " + effectP.getMeasureEnd()
										+ " bs " + effectP.getBeatStart()
										+ " BE " + effectP.getBeatEnd()
										+ " Bi " + beatIndex);
								effectsRenderer.drawMusicalSlides(
										canvas,
										aSlideTypeLegato,
										shiftTo_TheNextRight,
										startX,
										aSlideTYCoordStartLegato + aOffsetLegato,
										aSlideTYCoordEndLegato + aOffsetLegato,
										beatWidth, mPaint,
										orientation,
										stringY,
										effectP.getStringIndex(),
										false,
										effectP.getMeasureStart() == effectP.getMeasureEnd(),
										false, false);
							} else if (effectP.getBeatStart() < beatIndex
									&& beatIndex < effectP.getBeatEnd()) {
								Log.i("LEGATO", "12 MS" + effectP.getMeasureStart()
										+ " ME " + effectP.getMeasureEnd()
										+ " bs " + effectP.getBeatStart()
										+ " BE " + effectP.getBeatEnd()
										+ " Bi " + beatIndex);
								effectsRenderer.drawMusicalSlides(
										canvas,
										aSlideTypeLegato,
										shiftTo_TheNextRight,
										startX,
										aSlideTYCoordStartLegato + aOffsetLegato,
										aSlideTYCoordEndLegato + aOffsetLegato,
										beatWidth, mPaint,
										orientation,
										stringY,
										effectP.getStringIndex(),
										false,
										effectP.getMeasureStart() == effectP.getMeasureEnd(),
										false, false);
							}
						}
					}

					// START SOFT CURVES HAMMER
					int bOffset = 0;

					if (!sameMeasure) {
						bOffset += Constants.MEASURE_FOOTER_X_OFFSET;
					}

					if (hasRepeat && !sameMeasure) {
						bOffset += boundsAutoWidthMeasureR;
					}

					if (hasTimeSig && !sameMeasure) {
						bOffset += boundsAutoWidthMeasureX;
					}

					if (effectP.getMeasureStart() <= measureIndex
							&& effectP.getMeasureEnd() >= measureIndex
							&& effectP.getStringIndex() == stringIndex) {
						if (effectP.getMeasureStart() == measureIndex && effectP.getBeatStart() == beatIndex) {
							// DRAW HAMMER
							float w;

							// A one-beat span inside a measure takes the exact beat width; others
							// are computed from the span width.
							if (effectP.getBeatEnd() - effectP.getBeatStart() == 1
									&& sameMeasure) {
								w = beatWidth;
							} else {
								w = effectP.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE)
										* beatMultiplier;
							}

							if (sameMeasure == false) {
								w += bOffset;
							}

							// Multi-beat spans inside one measure are shortened by
							// HAMMER_END_OFFSET.
							if (sameMeasure
									&& effectP.getBeatEnd() - effectP.getBeatStart() > 1) {
								w -= Constants.HAMMER_END_OFFSET;
							}
							int yPos = aSlideTYCoordStartLegato;
							int theColor = 0xFF000000;

							effectsRenderer.drawMusicalSpanHammers(canvas,
									startX, Math.round(w), yPos, theColor,
									true, false, beatPos, sameMeasure, orientation);
							break;
						}

						// At the end beat only spans crossing measures draw a closing piece.
						if (effectP.getMeasureEnd() == measureIndex
								&& effectP.getBeatEnd() == beatIndex) {

							float w = effectP.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;

							if (sameMeasure == false) {
								w += bOffset;
							}

							int startY = aSlideTYCoordStartLegato;
							if (sameMeasure == false) {
								int theColor = 0xFF000000;
								effectsRenderer.drawMusicalSpanHammers(canvas,
										startX, Math.round(w), startY, theColor,
										false, true, beatPos, sameMeasure, orientation);
							}
							break;
						}

						// Middle continuation as for plain hammers, but without the first-on-block
						// condition.
						if (effectP.getMeasureStart() < measureIndex
								&& effectP.getMeasureEnd() != measureIndex
								&& beatPos == beatPosStart
								&& effectP.getBeatStart() < beatIndex
								&& effectP.getBeatEnd() > beatIndex) {

							// width from the span start to this beat
							float wi = 0;
							for (int jk = 0; jk < linkedBeats.size(); jk++) {
								if (jk >= effectP.getBeatStart()
										&& jk <= beatIndex) {
									GpBeatVo nG = linkedBeats.get(jk);
									wi += nG.getBeatWidth();
								}
							}

							int startY = aSlideTYCoordStartLegato;
							if (measureIndex != effectP.getMeasureStart()
									&& measureIndex != effectP.getMeasureEnd()) {
								int diff = (effectP.getMeasureEnd() - effectP.getMeasureStart());
								if (diff > 1) {
									diff--;
								}
								startY = startY - (diff * 1);
							}

							float startTostartMid = (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * wi * beatMultiplier;
							float w = effectP.getSpanWidth() * (isTabletMode ? 130 : Constants.WHOLE_BEAT_SIZE) * beatMultiplier;

							if (sameMeasure == false) {
								w += bOffset;
							}

							int theColor = 0xFF000000;
							effectsRenderer.drawMusicalSpanHammers(canvas,
									Math.round(startX - startTostartMid), Math.round(w),
									startY, theColor, false, false,
									beatPos, sameMeasure, orientation);
						}
					}
					// END SOFT CURVES
					break;
				}

				default:
					break;
				}
			}
		}
	}

	/**
	 * Inclusive test against the block's measure range; with both indices still -1 only -1 passes.
	 */
	private boolean isMeasureInsideTheBlock(int endMeasure) {
		if (firstMeasureOnBlockIndex <= endMeasure
				&& endMeasure <= lastMeasureOnBlockIndex) {
			return true;
		}
		return false;
	}

	/**
	 * Compares only the note value, so every octave of a note in the key is treated as altered.
	 */
	private boolean isMusicalNoteModifiedByKeySignaturenote(
			GpMusicalNoteVo mToPrint, ArrayList<Integer> arrayOfKeys) {
		if (arrayOfKeys.contains(mToPrint.getNoteValue())) {
			return true;
		}

		return false;
	}

	/*
	 * Note and octave are stored as a semitone number in the map.
	 */
	private boolean hasAccidentalOnNoteOctavePairOfMusicalNote(GpNoteOctavePairVo pair, ArrayList<String> map) {
		// Octave 4, note 7 becomes 55, stored as the string "55", so map.remove below removes by
		// value rather than by index.
		int convertedNoteOctave = ((pair.getOctave()) * 12)
				+ pair.getNoteValue();
		if (map.contains(convertedNoteOctave + "")) {
			return true;
		}

		return false;
	}

	/**
	 * Appends even when the pitch is already present, so a pitch can appear more than once.
	 */
	private ArrayList<String> addAccidentalOnNoteOctavePair(GpNoteOctavePairVo pair, ArrayList<String> map) {
		int convertedNoteOctave = ((pair.getOctave()) * 12)
				+ pair.getNoteValue();
		map.add(convertedNoteOctave + "");
		return map;
	}

	/**
	 * Removes only the first matching entry; a pitch added twice stays in the list after one
	 * removal.
	 */
	private ArrayList<String> removeAccidentalOnNoteOctavePair(GpNoteOctavePairVo pair, ArrayList<String> map) {
		int convertedNoteOctave = ((pair.getOctave()) * 12)
				+ pair.getNoteValue();
		map.remove(convertedNoteOctave + "");
		return map;
	}

	private void executeCheckIfNoteIsDrum() {
	}

	private void executeNoteTremolo() {
	}

	private void executeNoteAccents() {
	}

	private void executeNoteArticulation() {
	}
}
