/*
 * Robolectric tests that go from the library through tab info into TablatureViewActivity, then
 * through the screens its option buttons start. Every next screen is built by hand with follow()
 * from the intent the previous one asked for. Results travel back with receiveResult, so a screen
 * only sees a change once the test hands it the result. Choices are checked in the GTAPrefFile
 * shared preferences and the SoundEngine singleton, and on-screen lists are read with rows() and
 * firstText(). screenshot() writes each screen to a PNG.
 */
package com.elnomex.guitartabs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.SoundEngine;
import com.elnomex.guitartabs.view.ChordView;
import com.elnomex.guitartabs.view.ChordViewIcon;
import com.elnomex.guitartabs.view.MusicalScoreView;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

/**
 * The tab screen's options, run from its buttons: settings, track selection, a track's volume,
 * and the chords and effects of the song with their summaries. Screens are saved to
 * target/options-*.png.
 */
@RunWith(RobolectricTestRunner.class)
public class TabScreenOptionsTest {

	/** Opens the tab of the given library row (1 Effects, 3 Simple Scale, 5 Two Tracks) from its info screen. */
	static TablatureViewActivity openTab(int row) throws Exception {
		// The rows come from a fresh library, where positions 0, 2 and 4 are dividers and 1, 3 and
		// 5 are the three sample tabs.
		TabBrowserActivity browser = TabBrowserActivityTest.start();
		shadowOf(browser.getListView()).performItemClick(row);
		TabSongInfoActivity info = Robolectric.buildActivity(TabSongInfoActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
		// The info screen loads its details in the background, so the test waits before pressing
		// play.
		TabBrowserActivityTest.settle();
		info.findViewById(R.id.toggle_play_button).performClick();
		TablatureViewActivity tab = Robolectric.buildActivity(TablatureViewActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		// Parsing runs off the UI thread. The wait lasts until measure views appear in the scroll
		// content.
		TablatureViewActivityTest.settleUntilDrawn(tab);
		return tab;
	}

	/** Runs background tasks, posted work and layout passes. */
	static void settle() throws InterruptedException {
		// Each of the five rounds runs about half a second of idling and sleeping, then moves the
		// looper clock on 20 ms so that delayed posts such as layout passes also run.
		for (int i = 0; i < 5; i++) {
			TabBrowserActivityTest.settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Starts the screen that the activity asked for, which must be of the given class. */
	static <T extends Activity> T follow(Intent intent, Class<T> cls) throws Exception {
		// getNextStartedActivity returns null when nothing was started, so that case fails with a
		// readable message.
		assertNotNull("no screen started", intent);
		// Comparing the class names catches a button that opened a different screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T next = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return next;
	}

	/** Taps a list row near its left edge, as a finger does (the lists read taps with a GestureDetector). */
	static void tap(ListView list, int position) throws Exception {
		// getChildAt counts only the views on screen, so the list position is shifted by the first
		// visible position. The row must be on screen.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, and the up comes 50 ms later. That is a short press
		// at x = 5, well under the long-press delay.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
		// The screen a tap starts is recorded during this settle, ready for
		// getNextStartedActivity.
		settle();
	}

	/** The texts of a list's rows: a divider's text or the first TextView with text of a row. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Only rows that have views are read, so rows scrolled off screen are missing from the
		// result.
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(firstText(list.getChildAt(i)));
		}
		return rows;
	}

	static String firstText(View v) {
		// A depth-first search: the first visible TextView with non-empty text wins, and hidden or
		// empty ones are skipped.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			return ((TextView) v).getText().toString();
		}
		// The instanceof check is part of the loop condition, so a plain view without children
		// skips the loop and falls through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String s = firstText(((ViewGroup) v).getChildAt(i));
			if (s != null) {
				return s;
			}
		}
		// null when nothing in the subtree shows text, and rows() then records null for that row.
		return null;
	}

	/** Draws the activity's window into target/options-NAME.png. */
	static void screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the window must already have been
		// measured.
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The relative path resolves against the working directory, and the target directory must
		// already exist.
		try (FileOutputStream out = new FileOutputStream("target/options-" + name + ".png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsAreSavedAndTheTabScreenAppliesThem() throws Exception {
		// Row 3 is Simple Scale, whose own tempo is 100.
		TablatureViewActivity tab = openTab(3); // Simple Scale, tempo 100
		tab.findViewById(R.id.tab_view_button_settings).performClick();
		Intent request = shadowOf(tab).getNextStartedActivity();
		SettingsActivity settings = follow(request, SettingsActivity.class);
		screenshot(settings, "settings");

		// The handed button turns on left-handed mode. The score button turns the score on and the
		// tablature off, as the preference checks below show.
		settings.findViewById(R.id.settings_button_handed).performClick();
		settings.findViewById(R.id.settings_button_musical_score).performClick();
		SeekBar tempo = (SeekBar) settings.findViewById(R.id.settings_tempo_seek);
		tempo.setProgress(50);
		shadowOf(tempo).getOnSeekBarChangeListener().onStopTrackingTouch(tempo); // the end of a drag
		assertEquals("Tempo 50", text(settings, R.id.settings_text_tempo));
		// Each default passed to a getter is the opposite of the expected value, so a key that was
		// never saved fails its assertion.
		SharedPreferences prefs = settings.getSharedPreferences("GTAPrefFile", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("isLeftHanded", false));
		assertTrue(prefs.getBoolean("musicalScoreOn", false));
		assertFalse(prefs.getBoolean("tablatureOn", true));
		assertEquals(50, prefs.getInt("tempoPercent", 100));

		// Fretboard styles are full-edition only: the lite edition explains that instead.
		settings.findViewById(R.id.settings_button_fret).performClick();
		// The lite edition answers the fret button with a dialog and starts no screen.
		AlertDialog lite = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.settings_fretboard_style_dialog_lite), shadowOf(lite).getMessage().toString());
		assertNull(shadowOf(settings).getNextStartedActivity());

		settings.findViewById(R.id.btn_back).performClick();
		assertTrue(settings.isFinishing());
		// Returning the settings result makes the tab screen read the saved preferences again and
		// redraw.
		shadowOf(tab).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		settle();
		screenshot(tab, "settings-applied");
		// The tempo label shows the saved 50 percent next to the song's default of 100.
		assertEquals(" = 50 (def. 100)", text(tab, R.id.tab_song_tempo));
		// With the score on, the four measures are drawn as four MusicalScoreView children.
		assertEquals(4, TablatureViewActivityTest.count(tab, MusicalScoreView.class));
		// Pins the fretboard drawable that the tab screen picks for the saved settings.
		assertEquals(R.drawable.fretboard_3_portrait_2, shadowOf(tab.findViewById(R.id.tab_fret_board).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theFullEditionChoosesAFretboardStyleThatTheTabScreenShows() throws Exception {
		TablatureViewActivity tab = openTab(3);
		((GuitarTabsApp) tab.getApplication()).setFullVersion(true); // the app runs as lite
		tab.findViewById(R.id.tab_view_button_settings).performClick();
		Intent request = shadowOf(tab).getNextStartedActivity();
		SettingsActivity settings = follow(request, SettingsActivity.class);
		settings.findViewById(R.id.settings_button_fret).performClick();
		// In the full edition, the same button starts FretboardActivity instead of showing the
		// dialog.
		Intent chooserRequest = shadowOf(settings).getNextStartedActivity();
		FretboardActivity chooser = follow(chooserRequest, FretboardActivity.class);
		screenshot(chooser, "fretboard");
		assertEquals(List.of("Rosewood", "Dark rosewood", "Ebony", "Maple"), rows(chooser.getListView()));

		// Tapping position 2 (Ebony) saves 2 as fretboardStyle, the row's position in the list.
		tap(chooser.getListView(), 2);
		assertTrue(chooser.isFinishing());
		assertEquals(2, chooser.getSharedPreferences("GTAPrefFile", Context.MODE_PRIVATE).getInt("fretboardStyle", 3));
		// Results go back one level at a time: from the chooser to settings, then from settings to
		// the tab screen.
		shadowOf(settings).receiveResult(chooserRequest, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		settle();
		settings.findViewById(R.id.btn_back).performClick();
		shadowOf(tab).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		settle();
		assertEquals(R.drawable.fretboard_2_portrait, shadowOf(tab.findViewById(R.id.tab_fret_board).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theChosenTrackIsShownOnTheTabScreen() throws Exception {
		TablatureViewActivity tab = openTab(5); // Two Tracks: Guitar, Bass, Drums
		// Track 0, Guitar, is shown when no track has been chosen.
		assertEquals("Guitar", text(tab, R.id.track_selector_name));
		tab.findViewById(R.id.track_selector).performClick();
		Intent request = shadowOf(tab).getNextStartedActivity();
		SelectTrackActivity select = follow(request, SelectTrackActivity.class);
		screenshot(select, "tracks");
		assertEquals(List.of("Guitar", "Bass", "Drums"), rows(select.getListView()));

		// Tapping the Bass row saves its position, 1, as trackSelected and finishes the selector
		// with RESULT_OK.
		tap(select.getListView(), 1);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(1, select.getSharedPreferences("GTAPrefFile", Context.MODE_PRIVATE).getInt("trackSelected", 0));
		shadowOf(tab).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		settle();
		screenshot(tab, "bass");
		assertEquals("Bass", text(tab, R.id.track_selector_name));
	}

	@Test
	public void muteAndSoloOfATrackAreKeptInTheSoundEngine() throws Exception {
		TablatureViewActivity tab = openTab(5);
		tab.findViewById(R.id.track_selector).performClick();
		SelectTrackActivity select = follow(shadowOf(tab).getNextStartedActivity(), SelectTrackActivity.class);
		// Row 2 is Drums. Its volume button starts VolumeActivity for that track.
		select.getListView().getChildAt(2).findViewById(R.id.track_to_volume).performClick(); // Drums
		Intent request = shadowOf(select).getNextStartedActivity();
		VolumeActivity volume = follow(request, VolumeActivity.class);
		screenshot(volume, "volume");

		ImageButton mute = (ImageButton) volume.findViewById(R.id.volume_mute_flip);
		// Mute reaches SoundEngine straight away, for the track index that matches the row
		// position.
		mute.performClick();
		assertTrue(SoundEngine.getInstance().isTrackMute(2));
		// Turning solo on also clears mute, as the next assertion shows.
		volume.findViewById(R.id.volume_solo_flip).performClick();
		assertTrue(SoundEngine.getInstance().isTrackSolo(2));
		assertFalse("solo clears mute", SoundEngine.getInstance().isTrackMute(2));
		SeekBar level = (SeekBar) volume.findViewById(R.id.volume_value_seek);
		level.setProgress(10);
		// The level is applied when tracking stops, so the engine holds 10 afterwards.
		shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
		assertEquals(10, SoundEngine.getInstance().getTrackVolume(2));

		volume.findViewById(R.id.btn_back).performClick();
		// A null result intent is enough, because the volume screen's changes live in SoundEngine
		// and the selector redraws its rows from there.
		shadowOf(select).receiveResult(request, shadowOf(volume).getResultCode(), null);
		settle();
		View drums = select.getListView().getChildAt(2);
		// After redrawing, the Drums row shows the solo mark and hides the mute mark.
		assertEquals(View.VISIBLE, drums.findViewById(R.id.track_solo).getVisibility());
		assertEquals(View.GONE, drums.findViewById(R.id.track_mute).getVisibility());
		assertEquals("Volume: 70%,", ((TextView) drums.findViewById(R.id.track_text_tuning)).getText().toString());
	}

	@Test
	public void aChordOfTheSongOpensItsDiagram() throws Exception {
		TablatureViewActivity tab = openTab(5); // chords G (measure 1) and C (measure 4)
		View button = tab.findViewById(R.id.tab_view_button_chords);
		// The chords button is visible because the song has chords.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The guitar track has chords and effects (a tie), so both come in one screen with two tabs.
		ChordsEffectsActivity hub = follow(shadowOf(tab).getNextStartedActivity(), ChordsEffectsActivity.class);
		// The hub opens with its first radio button checked.
		assertTrue(((RadioButton) hub.findViewById(R.id.first)).isChecked());
		// Robolectric's TabHost keeps each tab's intent without starting it: start it as TabHost would.
		ShadowTabHost tabs = shadowOf(hub.getTabHost());
		// Shadow.extract gives the ShadowTabSpec, which holds the intent the tab would host.
		ShadowTabSpec effectsTab = Shadow.extract(tabs.getSpecByTag("effects"));
		assertEquals(EffectsActivity.class.getName(), effectsTab.getContentAsIntent().getComponent().getClassName());
		ShadowTabSpec chordsTab = Shadow.extract(tabs.getSpecByTag("chords"));
		ChordsActivity chords = follow(chordsTab.getContentAsIntent(), ChordsActivity.class);
		screenshot(chords, "chords");
		ListView list = chords.getListView();
		assertEquals(List.of("C", "C", "G", "G"), rows(list));
		// Row 3 is the second G row, which holds a ChordViewIcon.
		ViewGroup icon = (ViewGroup) list.getChildAt(3).findViewById(R.id.chord_view_icon_content);
		assertEquals(List.of(3, 0, 0, 0, 2, 3), ((ChordViewIcon) icon.getChildAt(0)).getDiagram().getFrets());

		tap(list, 3);
		ChordSummaryPortraitActivity summary = follow(shadowOf(chords).getNextStartedActivity(), ChordSummaryPortraitActivity.class);
		screenshot(summary, "chord-g");
		assertEquals("G", text(summary, R.id.chord_summary_title));
		ViewGroup content = (ViewGroup) summary.findViewById(R.id.chord_view_content);
		// The summary screen's ChordView gets the same fret list as the icon in the list.
		assertEquals(List.of(3, 0, 0, 0, 2, 3), ((ChordView) content.getChildAt(0)).getDiagram().getFrets());
	}

	@Test
	public void theSongsChordsShowWithAnotherTrackSelected() throws Exception {
		TablatureViewActivity tab = openTab(5); // chords G and C on the guitar track
		tab.findViewById(R.id.track_selector).performClick();
		Intent request = shadowOf(tab).getNextStartedActivity();
		SelectTrackActivity select = follow(request, SelectTrackActivity.class);
		// Switching to Bass before opening the chords screen shows that the chord list does not
		// depend on the selected track.
		tap(select.getListView(), 1); // Bass, which has no effects of its own
		shadowOf(tab).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		settle();
		tab.findViewById(R.id.tab_view_button_chords).performClick();
		ChordsEffectsActivity hub = follow(shadowOf(tab).getNextStartedActivity(), ChordsEffectsActivity.class);
		ShadowTabHost tabs = shadowOf(hub.getTabHost());
		ShadowTabSpec chordsTab = Shadow.extract(tabs.getSpecByTag("chords"));
		ChordsActivity chords = follow(chordsTab.getContentAsIntent(), ChordsActivity.class);
		// The chords are the same as those reached from the guitar track.
		assertEquals(List.of("C", "C", "G", "G"), rows(chords.getListView()));
		tap(chords.getListView(), 3);
		ChordSummaryPortraitActivity summary = follow(shadowOf(chords).getNextStartedActivity(), ChordSummaryPortraitActivity.class);
		assertEquals("G", text(summary, R.id.chord_summary_title));
		// The hub still has an effects tab with Bass selected.
		ShadowTabSpec effectsTab = Shadow.extract(tabs.getSpecByTag("effects"));
		EffectsActivity effects = follow(effectsTab.getContentAsIntent(), EffectsActivity.class);
		assertEquals("all eleven effects, as for a song without an effects list", 11, effects.getListView().getCount());
	}

	@Test
	public void anEffectOfTheSongOpensItsSummary() throws Exception {
		// Row 1 is the Effects sample.
		TablatureViewActivity tab = openTab(1); // Effects
		tab.findViewById(R.id.tab_view_button_chords).performClick();
		// For this song, the chords button starts EffectsActivity directly instead of the two-tab
		// hub.
		EffectsActivity effects = follow(shadowOf(tab).getNextStartedActivity(), EffectsActivity.class);
		screenshot(effects, "effects");
		ListView list = effects.getListView();
		List<String> names = rows(list);
		assertTrue(names.toString(), names.contains("Bend") && names.contains("Slide"));

		// indexOf on the rows on screen matches a list position only while the list is not
		// scrolled, because tap() shifts the position by the first visible one.
		tap(list, names.indexOf("Slide"));
		EffectSummaryActivity summary = follow(shadowOf(effects).getNextStartedActivity(), EffectSummaryActivity.class);
		screenshot(summary, "effect-slide");
		// The summary title is the effect name in upper case.
		assertEquals("SLIDE", text(summary, R.id.effect_title_text));
		// The summary text is entry 2 of the slide_effect string array.
		assertEquals(summary.getResources().getStringArray(R.array.slide_effect)[2], text(summary, R.id.effect_summary_text));
	}
}
