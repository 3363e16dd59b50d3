/*
 * Static helpers for the tablature screen, with no fields of their own. generatePreviewImage
 * places measure views for a range of rows into an off-screen RelativeLayout, draws it to a bitmap
 * and saves it to the image MediaStore. getTopMargin and getCumulativeMusicalBlockHeight supply
 * the vertical positions for that layout. The two settings loaders copy values from the
 * "GTAPrefFile" preferences into the application object. The timing helpers chain together:
 * computeCurrentBeatTempo gives seconds per beat, computeResolvedBeatTempo rescales it to a
 * quarter-note basis, and that result feeds the beat and measure duration methods. The beat-width
 * methods give the pixel distance a pointer moves for one beat.
 */
package com.elnomex.guitartabs.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.ScrollViewService;
import com.elnomex.guitartabs.model.InternalMeasure;
import com.elnomex.guitartabs.model.TablatureViewModel;
import com.elnomex.guitartabs.model.YBlockData;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.Tools;
import com.elnomex.guitartabs.util.Utility;
import com.elnomex.guitartabs.view.MeasureView;
import com.elnomex.guitartabs.view.MusicalScoreView;
import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpMeasureHeaderVo;
import com.elnomex.guitartabs.vo.GpMeasureTrackPairVo;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.util.ArrayList;

public class TablatureViewHelper {

	/**
	 * Builds a preview of every row ("y block") from the row holding the loop start to the row
	 * holding the loop end. Each row is rendered in full, not only the measures inside the loop.
	 * Measure numbers are 1-based, so renderMeasures, the measure headers and the track pairs are
	 * all indexed with measureNumber - 1. The loop indexes are 0-based indexes into
	 * renderMeasures.
	 */
	public static void generatePreviewImage(TablatureViewModel model, String buildImageTitle, int tablatureHeight, ArrayList<InternalMeasure> renderMeasures, ArrayList<YBlockData> yBlockData,
			int startLoopMeasureIndex, int endLoopMeasureIndex, boolean isMusicalScoreOn, boolean isTablatureOn, int trackSelected, int screenWidth,
			boolean isLyricTrack, float sideMargin, int screenResolution, int musicalScoreHeight, String gpVersion,
			int totalMeasuresCount, Context context) {
		RelativeLayout previewLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		previewLayout.setLayoutParams(relParams);
		// iterate through renderMeasures, get layout params, iterate through
		// yBlockData, add measureView/musicalScoreView
		// to RelativeLayout
		int yBlock = -1;
		int runningWidth = 0;
		int totalHeight = 0;
		GpSongVo gpSong = model.getGpSong();
		// startBlock and endBlock are 1-based row numbers, matching how getTopMargin treats
		// yBlock.
		int startBlock = renderMeasures.get(startLoopMeasureIndex).yBlock;
		int endBlock = renderMeasures.get(endLoopMeasureIndex).yBlock;
		int topMarginCorrection = 0;
		// When the preview starts below row 1, the vertical offset of the start row is subtracted
		// from every view so the first rendered row sits at y = 0. The flag passed is true only
		// when the score is off, so the correction is the top of the tab row in that case. For
		// example, start row 3 with score off and tablatureHeight 200 gives a correction of 2 *
		// 200 = 400.
		if (startBlock > 1) {
			topMarginCorrection = 0;
			if (!isMusicalScoreOn) {
				topMarginCorrection = 1;
			}
			topMarginCorrection = getTopMargin(yBlockData, startBlock, (topMarginCorrection != 0) ? true : false, tablatureHeight, isMusicalScoreOn, isTablatureOn);
		}
		for (InternalMeasure measure : renderMeasures) {
			// only build the measures on the blocks between the loop start and end
			if (measure.yBlock >= startBlock && measure.yBlock <= endBlock) {
				// A new row starts at the left side margin again.
				if (yBlock != measure.yBlock) {
					// first measure in this measure block
					yBlock = measure.yBlock;
					runningWidth = (int) sideMargin;
				} else {
					// advance past the previous measure
					if (measure.xIndex > 0) {
						// Adds the previous measure's width, since measureNumber - 2 is the
						// 0-based index of the measure just before this one. The first measure of
						// a row (xIndex 0) is handled by the branch above.
						runningWidth += renderMeasures.get(measure.measureNumber - 2).width;
					}
				}
				boolean isLastMeasure = false;
				// Compares against the song's total measure count, so only the song's final
				// measure is flagged, not the last measure of the preview.
				if (measure.measureNumber == totalMeasuresCount) {
					isLastMeasure = true;
				}

				GpMeasureHeaderVo measureHeader = gpSong.getMeasureHeaders().get(measure.measureNumber - 1);
				GpMeasureTrackPairVo measureBody = gpSong.getMeasureTrackPairs().get(measure.measureNumber - 1).get(trackSelected);
				if (isMusicalScoreOn) {
					MusicalScoreView msV = new MusicalScoreView(context, false);
					msV.setTabletMode(true);
					msV.setMusicalScoreOn(isMusicalScoreOn);
					msV.setTablatureOn(isTablatureOn);
					msV.setMultiplier(measure.beatMultiplier);
					msV.setDrawEndBlockLines(measure.isLastOnBlock);
					msV.setScreenResolution(screenResolution);
					msV.setNumStrings(5);
					msV.setGpMeasureHeader(measureHeader);
					msV.setGpMeasureBody(measureBody);
					msV.setMeasureCount(measureHeader.getDisplayNumber());
					msV.setItemId(measureHeader.getDisplayNumber());
					msV.setGpVersion(getGpVersionNumber(gpVersion));
					msV.setLinkedBeats(model.getGpSong().getLinkedBeats());
					msV.setEffectsPoints(gpSong.getEffectsPoints());
					msV.setLastMeasure(isLastMeasure);
					msV.setLyricTrack(isLyricTrack);
					msV.setTag("MS_" + measure.measureNumber);
					Bitmap bm = Bitmap.createBitmap(measure.width, musicalScoreHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bm);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(measure.width, musicalScoreHeight);
					params.width = measure.width;
					params.height = musicalScoreHeight;
					// The score row uses the score position of the row (forFretMeasure false),
					// shifted up by the same correction as the tab row so both keep their spacing.
					params.topMargin = getTopMargin(yBlockData, yBlock, false, tablatureHeight, isMusicalScoreOn, isTablatureOn) - topMarginCorrection;
					params.leftMargin = runningWidth;
					msV.draw(canvas);
					msV.setLayoutParams(params);
					previewLayout.addView(msV, params);

					// Height is counted once, at the last measure of the end row. That height is
					// this row's score top plus the score height, plus one tab height when
					// tablature is on, because the tab row sits under the score in the same row.
					if ((measure.yBlock == endBlock) && (measure.isLastOnBlock)) {
						totalHeight += (params.topMargin + musicalScoreHeight);
						if (isTablatureOn)
							totalHeight += Constants.MEASURE_HEIGHT;
					}
				}
				if (isTablatureOn) {
					MeasureView mv = new MeasureView(context);
					mv.setTabletMode(true);
					mv.setMusicalScoreOn(isMusicalScoreOn);
					mv.setTablatureOn(isTablatureOn);
					mv.setMultiplier(measure.beatMultiplier);
					mv.setDrawEndBlockLines(measure.isLastOnBlock);
					mv.setScreenResolution(screenResolution);
					mv.setNumStrings(gpSong.getTrackHeaders().get(trackSelected).getNumberOfStrings());
					mv.setGpMeasureHeader(measureHeader);
					mv.setGpMeasureBody(measureBody);
					mv.setMeasureCount(measureHeader.getDisplayNumber());
					mv.setItemId(measureHeader.getDisplayNumber());
					mv.setGpVersion(getGpVersionNumber(gpVersion));
					mv.setLinkedBeats(model.getGpSong().getLinkedBeats());
					mv.setEffectsPoints(gpSong.getEffectsPoints());
					mv.setLastMeasure(isLastMeasure);
					mv.setLyricTrack(isLyricTrack);
					mv.setTag("FR_" + measure.measureNumber);
					Bitmap bm = Bitmap.createBitmap(measure.width, Constants.MEASURE_HEIGHT, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bm);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(measure.width, Constants.MEASURE_HEIGHT);
					params.width = measure.width;
					params.height = Constants.MEASURE_HEIGHT;
					// The tab row is placed with forFretMeasure true, which puts it below the
					// score of its own row when the score is on.
					params.topMargin = getTopMargin(yBlockData, yBlock, true, tablatureHeight, isMusicalScoreOn, isTablatureOn) - topMarginCorrection;
					params.leftMargin = runningWidth;
					mv.draw(canvas);
					mv.setLayoutParams(params);
					previewLayout.addView(mv, params);

					// With the score on, this row's height was already added in the score branch,
					// so it is only counted here when tablature is drawn alone.
					if (!isMusicalScoreOn) {
						if ((measure.yBlock == endBlock) && (measure.isLastOnBlock)) {
							totalHeight += (params.topMargin + Constants.MEASURE_HEIGHT);
						}
					}
				}
			}
		}

		// The white background matters because the final bitmap at the end uses RGB_565, which has
		// no alpha channel.
		previewLayout.setBackgroundColor(Color.WHITE);
		// An off-screen layout has no parent, so it is measured with EXACTLY specs and then laid
		// out by hand. Without measure and layout the children would keep zero size and nothing
		// would be drawn. If no measure of the end row has isLastOnBlock set, totalHeight stays 0
		// and Bitmap.createBitmap below throws IllegalArgumentException.
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY);

		previewLayout.measure(measuredWidth, measuredHeight);
		previewLayout.layout(0, 0, screenWidth, totalHeight);

		Bitmap bitmap = Bitmap.createBitmap(screenWidth, totalHeight, Bitmap.Config.RGB_565);
		Canvas bitmapCanvas = new Canvas(bitmap);
		previewLayout.draw(bitmapCanvas);

		// Saves the bitmap to the device's image store, using buildImageTitle as the title and no
		// description, and then tells the user.
		MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, buildImageTitle, null);
		Tools.createSimpleAlertDialog(context, "Preview Image generated.", "").show();
	}

	/**
	 * Copies each stored setting into gtApp, using a fixed default when the key is absent, and
	 * returns the same object. On the first call it also records "settingsSaved". commit() writes
	 * to storage synchronously before returning.
	 */
	public static GuitarTabsApp initSettings(GuitarTabsApp gtApp, Context context) {
		SharedPreferences settings = context.getSharedPreferences("GTAPrefFile", Context.MODE_PRIVATE);
		gtApp.setLeftHanded(settings.getBoolean("isLeftHanded", false));
		gtApp.setCountdownOn(settings.getBoolean("isCountdownOn", true));
		gtApp.setRenderBeatHighlight(settings.getBoolean("isRenderBeatHighlight", true));
		gtApp.setFretboardStyle(settings.getInt("fretboardStyle", 1));
		gtApp.setFingerGuide(settings.getString("fingerGuide", "red"));
		gtApp.setMetronomePercent(settings.getInt("metronomePercent", 7));
		gtApp.setTempoPercent(settings.getInt("tempoPercent", 100));
		gtApp.setTrackSelected(settings.getInt("trackSelected", 0));
		gtApp.setMusicalScoreOn(settings.getBoolean("musicalScoreOn", true));
		gtApp.setTablatureOn(settings.getBoolean("tablatureOn", true));
		gtApp.setBeatPointerColor(settings.getString("beatPointerColor", "red"));

		if (!settings.getBoolean("settingsSaved", false)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("settingsSaved", true);
			editor.commit();
		}
		return gtApp;
	}

	/**
	 * Loads settings into the application object taken from the context, which must be a
	 * GuitarTabsApp or the cast throws ClassCastException. That object is what gets returned.
	 * fretboardStyleString must be non-null because it is lower-cased.
	 */
	public static GuitarTabsApp initSettingsPhone(GuitarTabsApp gtApp, Context context, boolean isLeftHanded, boolean isCountdownOn, boolean isRenderBeatHighlight, String fretboardStyleString, int defaultTrackSelected) {
		SharedPreferences settings = context.getSharedPreferences("GTAPrefFile", Context.MODE_PRIVATE);
		GuitarTabsApp appData = (GuitarTabsApp) context.getApplicationContext();
		SharedPreferences.Editor editor = settings.edit();
		// First run: the defaults here differ from initSettings. The musical score defaults to
		// off, and the finger guide defaults to the lower-cased fretboardStyleString.
		if (!settings.getBoolean("settingsSaved", false)) {
			appData.setLeftHanded(settings.getBoolean("isLeftHanded", false));
			appData.setCountdownOn(settings.getBoolean("isCountdownOn", true));
			appData.setRenderBeatHighlight(settings.getBoolean("isRenderBeatHighlight", true));
			appData.setFretboardStyle(settings.getInt("fretboardStyle", 1));
			appData.setFingerGuide(settings.getString("fingerGuide", fretboardStyleString.toLowerCase()));
			appData.setMetronomePercent(settings.getInt("metronomePercent", 7));
			appData.setTempoPercent(settings.getInt("tempoPercent", 100));
			appData.setTrackSelected(settings.getInt("trackSelected", defaultTrackSelected));
			appData.setMusicalScoreOn(settings.getBoolean("musicalScoreOn", false));
			appData.setTablatureOn(settings.getBoolean("tablatureOn", true));
			// Writing the flag makes every later call take the else branch.
			editor.putBoolean("settingsSaved", true);
			Log.i("SETTINGS", "initSettingsPhone init isLeftHanded false isCountdownOn true isRenderBeatHighlight true fretboardStyle 1 fingerGuide " + fretboardStyleString.toLowerCase() + " metronomePercent 7 tempoPercent 100 trackSelected " + defaultTrackSelected + " musical false tablature true");
			editor.commit();
		} else {
			// Later runs fall back to the value already held in the application object, so a
			// missing key leaves that value unchanged. The exception is trackSelected, which falls
			// back to defaultTrackSelected. The fingerGuide fallback needs getFingerGuide() to be
			// non-null.
			appData.setLeftHanded(settings.getBoolean("isLeftHanded", appData.isLeftHanded()));
			appData.setCountdownOn(settings.getBoolean("isCountdownOn", appData.isCountdownOn()));
			appData.setRenderBeatHighlight(settings.getBoolean("isRenderBeatHighlight", appData.isRenderBeatHighlight()));
			appData.setFretboardStyle(settings.getInt("fretboardStyle", appData.getFretboardStyle()));
			appData.setFingerGuide(settings.getString("fingerGuide", appData.getFingerGuide().toLowerCase()));
			appData.setMetronomePercent(settings.getInt("metronomePercent", appData.getMetronomePercent()));
			appData.setTempoPercent(settings.getInt("tempoPercent", appData.getTempoPercent()));
			appData.setTrackSelected(settings.getInt("trackSelected", defaultTrackSelected));
			appData.setMusicalScoreOn(settings.getBoolean("musicalScoreOn", appData.isMusicalScoreOn()));
			appData.setTablatureOn(settings.getBoolean("tablatureOn", appData.isTablatureOn()));
			Log.i("SETTINGS", "initSettingsPhone update! isLeftHanded " + appData.isLeftHanded() + " isCountdownOn " + appData.isCountdownOn() + " isRenderBeatHighlight " + appData.isRenderBeatHighlight() + " fretboardStyle " + appData.getFretboardStyle() + " fingerGuide " + appData.getFingerGuide().toLowerCase() + " metronomePercent " + appData.getMetronomePercent() + " tempoPercent " + appData.getTempoPercent() + " trackSelected " + defaultTrackSelected + " musical " + appData.isMusicalScoreOn() + " tablature " + appData.isTablatureOn());
			editor.commit();
		}
		return appData;
	}

	/**
	 * Returns the 0-based index of the nearest measure at or before currentMeasureIndex that
	 * starts a repeat. If none is found it returns 0, the same result as when measure 0 itself is
	 * the repeat start.
	 */
	public static int getStartRepeat(TablatureViewModel model, int currentMeasureIndex) {
		// need to search backwards from current measure for first onReapeatStart
		// that we encounter
		int startRepeat = 0;
		ArrayList<GpMeasureHeaderVo> measureHeaders = model.getGpSong().getMeasureHeaders();
		for (int i = currentMeasureIndex; i >= 0; i--) {
			if (measureHeaders.get(i).isRepeatStart()) {
				startRepeat = i;
				break;
			}
		}
		return startRepeat;
	}

	/**
	 * Returns 0 when the measure has no beats. Otherwise beatIndex must be within range. The
	 * seconds value is truncated to whole milliseconds: 0.3759 s becomes 375 ms.
	 */
	public static long getBeatDurationInCurrentMeasureForBeatIndex(GpMeasureTrackPairVo curMeasureTrackPair, int beatIndex, int curTimeSignatureDenominator,
			float curResolvedBeatTempo) {
		ArrayList<GpBeatVo> beats = curMeasureTrackPair.getBeats();
		long duration = 0;
		if (beats == null || (beats != null && beats.size() == 0))
			return duration;
		GpBeatVo currentBeat = beats.get(beatIndex);
		float beatDurationInSeconds = computeBeatDurationInSeconds(currentBeat, curTimeSignatureDenominator, curResolvedBeatTempo);
		duration = (long) (beatDurationInSeconds * 1000f); // convert to
															// milliseconds
		return duration;
	}

	/**
	 * A zero duration factor returns 0 rather than dividing by it. Example: tempo 120 gives 0.5 s
	 * per beat; with denominator 4 that resolves to 0.5. A note factor of 8 then gives 4 / 8 * 0.5
	 * = 0.25 s, or 0.375 s if the note is dotted. That result is then multiplied by the tuplet
	 * factor from Utility.
	 */
	public static float computeBeatDurationInSeconds(GpBeatVo beat, int curTimeSignatureDenominator, float curResolvedBeatTempo) {
		// duration of beat in seconds - resolve:
		// - dotted notes
		// - triplets
		// - beat duration
		float duration = 0f;
		float noteFactor = beat.getDuration().getDurationFactor();
		if (noteFactor != 0) {
			float nTupletFactor = Utility.computeNTupletFactor(beat.getnTupletValue());
			// resolve time signature and dotted note: 3 over 2 = 1.5
			float resolvedDotAndTimeSignatureFactor = (float) curTimeSignatureDenominator / noteFactor * ((beat.isHasDottedNotes()) ? 1.5f : 1f);
			// apply beat tempo and triplets
			duration = resolvedDotAndTimeSignatureFactor * curResolvedBeatTempo * nTupletFactor;
		}
		return duration;
	}

	/**
	 * yBlock is 1-based and yBlockData is 0-based. Example: row 3, tablatureHeight 200, row
	 * heights [150, 160, 170], both views on. The score row top is 150 + 160 + 2 * 200 = 710. The
	 * tab row top is 2 * 200 + 150 + 160 + 170 = 880, which is the score top plus that row's 170.
	 */
	public static int getTopMargin(ArrayList<YBlockData> yBlockData, int yBlock, boolean forFretMeasure, int tablatureHeight, boolean isMusicalScoreOn, boolean isTablatureOn) {
		// top margin is the height of MS and Tab up until this block or 0 for
		// the first block.
		// measures 1-4
		// Gm/Am/B/C E/A/D/G
		// y-blocks = 1,2
		// first y-block = 1
		// get sum of block height of y-block 1
		// get sum of block height of y-block 2
		int topMargin = 0;
		if (forFretMeasure) {
			// Each earlier row holds one tab row. With the score on, the sum runs through this
			// row's own block as well, so the tab row lands under its score.
			topMargin = ((yBlock - 1) * tablatureHeight);
			if (isMusicalScoreOn)
				topMargin += getCumulativeMusicalBlockHeight(yBlockData, yBlock);
		} else {
			// The score row counts only the earlier rows' score heights, plus their tab rows when
			// tablature is shown.
			topMargin += getCumulativeMusicalBlockHeight(yBlockData, yBlock - 1);
			if (isTablatureOn)
				topMargin += ((yBlock - 1) * tablatureHeight);
		}
		return topMargin;
	}

	/**
	 * Sums the first upToBlock entries, so 0 (or less) returns 0. yBlockData needs at least
	 * upToBlock entries, or get throws IndexOutOfBoundsException.
	 */
	public static int getCumulativeMusicalBlockHeight(ArrayList<YBlockData> yBlockData, int upToBlock) {
		int totalHeight = 0;
		for (int i = 0; i < upToBlock; i++) {
			totalHeight += yBlockData.get(i).getTotalBlockHeight();
		}
		return totalHeight;
	}

	/**
	 * Checks "v5" before "v4" and returns 0 when neither appears. versionString must be non-null.
	 */
	public static int getGpVersionNumber(String versionString) {
		int ret = 0;
		if (versionString.contains("v5")) {
			ret = 5;
		} else if (versionString.contains("v4")) {
			ret = 4;
		}
		return ret;
	}

	/**
	 * The OK button has a null listener, so pressing it just dismisses the dialog.
	 */
	public static void showLiteDialog(Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		// Setting positive "Okay" button
		alertDialog.setPositiveButton(context.getResources().getString(R.string.alert_dialog_okay), null);
		alertDialog.setMessage(context.getResources().getString(R.string.playback_loop_message_lite));
		alertDialog.setTitle(context.getResources().getString(R.string.lite_version_label));
		alertDialog.show();
	}

	/**
	 * The beat's stored width fraction is scaled by WHOLE_BEAT_SIZE and truncated to int. Returns
	 * 0 when the measure has no width list.
	 */
	public static int getBeatWidthInCurrentMeasureForBeatIndexPhone(int beatIndex, boolean forRepeat, TablatureViewModel model, 
		ScrollViewService scrollViewService, GpMeasureTrackPairVo currentMeasureTrackPair, int currentMeasureIndex, int totalMeasuresCount) {
		int beatWidth = 0;
		ArrayList<Float> beatWidths = currentMeasureTrackPair.getBeatWidths();
		if (beatWidths == null || (beatWidths != null && beatWidths.size() == 0))
			return beatWidth;
		beatWidth = (int) (beatWidths.get(beatIndex) * Constants.WHOLE_BEAT_SIZE);

		int xOffset = 0;
		// Only the last beat of a measure that is not the song's last gets extra space. That space
		// is the offset the scroll service reports for the next measure's header, plus a fixed 40,
		// plus the footer offset.
		if ((currentMeasureTrackPair.getBeatCount() - 1 == beatIndex) && (currentMeasureIndex + 1 < totalMeasuresCount)) {
			// add the repeat or liknedBeat offset to this final beat if
			// measureIndex isn't
			// the last one
			GpMeasureHeaderVo nextMeasureHeader = null;
			if (currentMeasureIndex + 1 < totalMeasuresCount) {
				nextMeasureHeader = model.getGpSong().getMeasureHeaders().get(currentMeasureIndex + 1);
			}

			int measureRepeatOrLinkedBeatXOffset = scrollViewService.getAdjustmentOffset(nextMeasureHeader);
			xOffset += measureRepeatOrLinkedBeatXOffset;
			// fixed extra offset
			xOffset += 40;
			xOffset += Constants.MEASURE_FOOTER_X_OFFSET;
		}
		// With forRepeat set, that trailing offset is left out and only the plain beat width is
		// returned.
		if (!forRepeat)
			beatWidth += xOffset;
		return beatWidth;
	}

	/**
	 * Width is the beat fraction * 130 * the measure's beatMultiplier, truncated. For example, a
	 * fraction of 0.25 with multiplier 1.5 gives (int) 48.75 = 48.
	 */
	public static int getBeatWidthInCurrentMeasureForBeatIndex(int beatIndex, boolean movedForLooop, boolean forRepeat, GpMeasureTrackPairVo curMeasureTrackPair, GpMeasureHeaderVo curMeasureHeader, InternalMeasure curInternalMeasure, int curMeasureIndex, int totalMeasuresCount, int beatPointerWidth, int startMeasureIndex, int startBeatIndex, int curBeatIndex) {
		int beatWidth = 0;
		ArrayList<Float> beatWidths = curMeasureTrackPair.getBeatWidths();
		if (beatWidths == null || (beatWidths != null && beatWidths.size() == 0))
			return beatWidth;
		beatWidth = (int) (beatWidths.get(beatIndex) * 130f * curInternalMeasure.beatMultiplier);

		int xOffset = 0;
		// The last beat of a measure that is not the song's last adds the footer offset. If that
		// measure also ends its row, the beat pointer width is taken off.
		if ((curMeasureTrackPair.getBeatCount() - 1 == beatIndex) && (curMeasureIndex + 1 < totalMeasuresCount)) {
			// add the measure footer offset; the last measure on a block
			// leaves out the beat pointer width
			xOffset += Constants.MEASURE_FOOTER_X_OFFSET;
			if (curInternalMeasure.isLastOnBlock)
				xOffset -= beatPointerWidth;
		}
		// The first beat of a measure that is not first in its row adds that measure's leading
		// offset. This is skipped when the current position is already the start measure and beat,
		// or when movedForLooop is set.
		if (curInternalMeasure.xIndex > 0) {
			if (beatIndex == 0) {
				if ((startMeasureIndex != curMeasureIndex || startBeatIndex != curBeatIndex) && !movedForLooop) {
					// if user hasn't swiped to this measure yet we don't need
					// the offset
					beatWidth += getStartingBeatXOffset(curMeasureHeader);
				}
			}
		}
		if (!forRepeat)
			beatWidth += xOffset;
		return beatWidth;
	}

	/**
	 * Starts from the fixed beat start position and adds fixed widths. Measure display number 1
	 * gets the tab label and key signature widths. A measure with a non-zero time signature gets
	 * the time signature width, and a repeat start gets the repeat width. A first measure with all
	 * of these sums five constants.
	 */
	public static int getStartingBeatXOffset(GpMeasureHeaderVo measureHeader) {
		// add any musical score offsets for first measure in the block
		// (clef, key signature, time signature, repeat
		int xOffset = Constants.MEASURE_BEAT_START_X_COORD;
		if (measureHeader.getDisplayNumber() == 1) {
			xOffset += Constants.MEASURE_TAB_LABEL_WIDTH;
			xOffset += Constants.MEASURE_KEY_SIGNATURE_X_OFFSET;
		}
		if (measureHeader.getNumerator() != 0 && measureHeader.getDenominator() != 0) {
			xOffset += Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
		}
		if (measureHeader.isRepeatStart()) {
			xOffset += Constants.MEASURE_REPEAT_X_OFFSET;
		}
		return xOffset;
	}

	/**
	 * Converts beats per minute to seconds per beat: 120 gives 0.5. A tempo of 0 gives infinity,
	 * following float division.
	 */
	public static float computeCurrentBeatTempo(float useTempo) {
		return 60f / useTempo;
	}

	/**
	 * Rescales to a quarter-note basis: 0.5 s with denominator 8 gives 4 * 0.5 / 8 = 0.25 s.
	 */
	public static float computeResolvedBeatTempo(float curBeatTempo, int curTimeSignatureDenominator) {
		// assuming we will use 4 as the base denominator
		return (float) (4.0 * curBeatTempo / curTimeSignatureDenominator);
	}

	/**
	 * Numerator times resolved beat seconds, in truncated milliseconds: 3 * 0.5 gives 1500 ms.
	 */
	public static long computeCurrentMeasureDuration(float curResolvedBeatTempo, int curTimeSignatureNumerator) {
		// duration of beat in seconds - resolve:
		// number of beats in a measure/bar
		// apply resolved beat tempo
		return (long) (curTimeSignatureNumerator * curResolvedBeatTempo * 1000f);
	}
	
	/**
	 * Integer division truncates: 1,572,864 bytes gives 1, and anything under 1,048,576 gives 0.
	 */
	public static long bytesToMegabytes(long bytes) {
		return bytes / (1024L * 1024L);
	}

}
