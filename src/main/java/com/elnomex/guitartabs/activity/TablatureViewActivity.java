/*
 * Shows a parsed tablature song as a horizontally scrolling row of measure views and drives
 * playback through a shared game loop and sound engine, keeping a beat highlight, fretboard finger
 * pins, a scrubber and loop markers in step. Song data loads in a background task;
 * performAdditionalSetup then computes measure widths and x coordinates, builds the first window
 * of measure views and sets the markers (current measure, beat, time signature and tempo). Scroll
 * callbacks and game-loop callbacks both move those markers. Only a sliding window of measure
 * views between headViewId and tailViewId stays attached, shifted or redrawn as the scroll
 * position nears its edges. Tempo, countdown, handedness, colour and track come from the
 * GTAPrefFile preferences and are re-read whenever a child screen returns RESULT_OK.
 */
package com.elnomex.guitartabs.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.GpParser;
import com.elnomex.guitartabs.business.Metronome;
import com.elnomex.guitartabs.business.MetronomeSoundManager;
import com.elnomex.guitartabs.business.ScrollViewService;
import com.elnomex.guitartabs.business.ScrollingThread;
import com.elnomex.guitartabs.business.SoundEngine;
import com.elnomex.guitartabs.business.TabBrowserService;
import com.elnomex.guitartabs.business.TablatureViewService;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.model.TablatureViewModel;
import com.elnomex.guitartabs.renderer.BasicRenderer;
import com.elnomex.guitartabs.renderer.NonEmptyMeasuresView;
import com.elnomex.guitartabs.service.TablatureViewHelper;
import com.elnomex.guitartabs.util.ActionItem;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.util.QuickAction;
import com.elnomex.guitartabs.util.Tools;
import com.elnomex.guitartabs.view.FretboardView;
import com.elnomex.guitartabs.view.HighlightView;
import com.elnomex.guitartabs.view.MeasureView;
import com.elnomex.guitartabs.view.MusicalScoreView;
import com.elnomex.guitartabs.view.PreviewLayout;
import com.elnomex.guitartabs.view.TablatureScrollView;
import com.elnomex.guitartabs.view.TablatureScrollViewListener;
import com.elnomex.guitartabs.vo.GTGameLoop;
import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpMeasureHeaderVo;
import com.elnomex.guitartabs.vo.GpMeasureTrackPairVo;
import com.elnomex.guitartabs.vo.GpTrackHeaderVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.MidiTrackVo;
import com.elnomex.guitartabs.vo.PlaybackJumpEvent;
import com.elnomex.guitartabs.vo.SoundFont;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

import java.util.ArrayList;

/**
 * TablatureViewActivity class that displays and allows user to control playback
 * using a tablature.
 */
public class TablatureViewActivity extends BaseActivity implements
		TablatureScrollViewListener, OnSeekBarChangeListener {

	/**
	 * Message codes dispatched by playbackScrollHandler. Senders put a scroll width, a scrubber
	 * progress or an x offset in arg1 for PLAYBACK_SCROLL, UPDATE_SCRUBBER_PROGRESS and
	 * RESUME_SCROLL_TO respectively.
	 */
	public static final int PLAYBACK_SCROLL = 10;
	public static final int PLAYBACK_HIGHLIGHT = 11;
	public static final int UPDATE_SCRUBBER_PROGRESS = 12;
	public static final int DETECT_CURRENT_MEASURE_AND_BEAT = 13;
	public static final int RESUME_SCROLL_TO = 14;
	public static final int TOGGLE_BARS = 15;

	// Number of measures grouped into one block of the non-empty measures indicator
	private static final int INDICATOR_BLOCK = 2;

	/**
	 * Scroll directions for the view window. FLING_LEFT means x is growing and the content moves
	 * left, so measures after tailViewId are needed. FLING_RIGHT means x is shrinking, so measures
	 * before headViewId are needed.
	 */
	private static int FLING_LEFT = 1;
	private static int FLING_RIGHT = 2;
	/**
	 * When true, onCreate starts method tracing under the name calc and stopPlayback stops it.
	 */
	public static boolean DEBUG = false;

	/**
	 * Resolution code copied from the app context in updateActivityLayout and passed to every
	 * measure, highlight and fretboard view; it is -1 until then.
	 */
	private int screenResolution = -1;
	private boolean inDebugMode = false;
	/**
	 * Capo of the selected track, read in initTablatureData and handed to both fretboard views.
	 */
	private int capo = 0;
	private TablatureViewModel model = null;
	private TabBrowserListItemVo modelTab = null;
	private int modelID = 0;
	private String modelTitle = "";
	private String modelArtist = "";
	private String tempoTxt = "";
	private boolean isLyricTrack = false;
	private boolean hasEffectsList = false;
	private boolean hasChordsList = false;
	private boolean rotated = false;
	private boolean updateScrollPosition = false;
	private boolean rotatePauseScrolling = false;
	/**
	 * Left x of the window's head measure and of the measure just before tailViewId. They are
	 * refreshed on each scroll to place the one-third trigger zones in onScrollChanged.
	 */
	private int headXCoor;
	private int tailXCoor;
	/**
	 * tempo is the song header's tempo. useTempo is that tempo scaled by the tempoPercent
	 * preference, and it drives every duration and the game loop.
	 */
	private int tempo = 0;
	private int useTempo = 0;
	private String[] colorArr; // <string-array> from array.xml for Finger
								// Highlight Color
	private String fingerGuideColor = "red";
	private int fretboardStyle = 3;
	private boolean isRenderBeatHighlight = true;
	private boolean isCountdownOn = true;
	private boolean isLeftHanded = false; // right handed
	public int orientation;
	private int trackSelected = 0;
	private int previousTrackSelected = 0;
	boolean hasAddedViewRight = false;
	boolean hasAddedViewLeft = false;
	private int flingDirection = -1;
	private String interpreter;
	/**
	 * Indices of the first and last measures whose views are attached to scrollviewChildContainer.
	 * onScrollChanged shifts this window or rebuilds it.
	 */
	private int headViewId;
	private int lastMeasureIndex;
	private int tailViewId;
	private int totalMeasuresCount;
	private String gpVersion = "";
	private int forwardDetectionCoor;
	private int reverseDetectionCoor;
	private boolean areBarsVisible = true;
	private boolean moveViews;
	private boolean isScrolling = false;
	private boolean isClickedRewind=false;
	private int offset;
	/**
	 * Running x of the playback cursor in scroll-content pixels. scrollToNextBeat advances it by
	 * beat widths. moveToStartOfMeasure, loop assignment and getAdjustedBeatWidth snap it to
	 * boundaries.
	 */
	private int curXOffset = 0;
	/**
	 * Value curXOffset had before the last beat advance. doAfterLayout restores it when playback
	 * was interrupted before that beat was reached.
	 */
	private int trackPrevXOffset = 0;
	/**
	 * Last scroll x seen while not playing; doAfterLayout restores it after a rotation.
	 */
	private int manualXOffset = 0;
	private int diff;
	private int currentMeasureIndex = 0;
	private int currentBeatIndex = 0;
	private int currentBeatWidth = 0;
	private GpMeasureTrackPairVo currentMeasureTrackPair = null;
	private GpMeasureHeaderVo currentMeasureHeader = null;
	private int currentMeasureWidth = 0;
	private int currentMeasureOffset = 0;
	private int currentTimeSignatureDenominator = 0;
	private int currentTimeSignatureNumerator = 0;
	private float currentBeatTempo = 0f;
	private float currentResolvedBeatTempo = 0.0f;
	private long currentMeasureDuration = 0;
	/**
	 * Set by finishPlayback so the next moveToStartOfMeasure restarts at measure 0. It is cleared
	 * there, or when the user scrolls backwards.
	 */
	private boolean playbackReachedEndOfSong = false;
	private boolean isLastTrackBeat = false;
	/**
	 * True at start and after a track switch. It forces the next highlight render to re-attach its
	 * view, and it makes manuallyUpdateMarkers reload the current measure's markers.
	 * renderHighlight clears it when beat highlighting is enabled.
	 */
	private boolean changedTrack = true;
	private int[] curMusicalStringsY = null;
	private float curMusicalOffset = 0f;

	/**
	 * Set in onScrollChanged when the current measure has left the view window, causing a full
	 * redraw instead of a shift. It also makes the next highlight render re-attach its view.
	 */
	private boolean clearAllViews = false;
	/**
	 * True when the song has more measures than the initial window; computed in
	 * initScrollContainer from the measure count known at that moment.
	 */
	private boolean exceedsInitialSize = false;

	private PowerManager.WakeLock wakeLock;

	private MetronomeSoundManager soundManager;

	private GuitarTabsApp appContext;
	private ScrollingThread scrollThread;
	private ScrollViewService scrollViewService;

	private ImageButton playOrPauseButton;
	private ImageButton rewindButton;
	private ImageButton loopButton;
	private SeekBar scrubber;
	private int scrubberXOffset;
	private TextView scrubberMeasureNumberText;
	private TextView scrubberPercentageText;
	private static SQLiteDbAdapter dbHelper;
	private Cursor cursor;

	private RelativeLayout fretboardviewChildContainer;
	private FretboardPinsHolder fretBoardPinsHolder;
	private HighlightViewHolder highlightViewHolder;

	private Canvas reusableCanvas;

	/**
	 * Measure indices that will replace the views leaving the window. addViewsToPool fills the
	 * list and moveViews consumes it.
	 */
	private ArrayList<Integer> viewPool;
	/**
	 * Left x of each measure inside the scroll content, parallel to measureWidths. Both lists are
	 * rebuilt whenever the track or the layout changes.
	 */
	private ArrayList<Integer> measureCoordinates;
	public ArrayList<Integer> measureWidths;
	private boolean flingLeft;
	private TablatureScrollView tablatureScrollview;
	private RelativeLayout scrollviewChildContainer;
	private ArrayList<Integer> nonEmptyMeasures;

	/**
	 * Pixels subtracted from the smooth-scroll target in scrollToBeat: 5 on phones flagged for
	 * smooth scrolling, 0 otherwise.
	 */
	private int smoothScrollOffset = 0;

	BasicRenderer basicRenderer;
	GpBeatVo beatVo;
	HighlightView highlightForBeat;

	/**
	 * Markers for the current and next measure, used by the scrolling
	 * calculations
	 */
	private boolean isLastBeat;
	private int nextMeasureIndex = 0;
	private int nextTimeSignatureNumerator = 0;
	private long nextMeasureDuration = 0;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the activity. It maps each message code to a UI update. Some callers invoke
	 * handleMessage directly, which runs the update at once on the caller's thread instead of
	 * queueing it.
	 */
	final Handler playbackScrollHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == PLAYBACK_SCROLL) {
				scrollByOffset(msg.arg1);
			} else if (msg.what == PLAYBACK_HIGHLIGHT) {
				renderHighlight(false);
			} else if (msg.what == DETECT_CURRENT_MEASURE_AND_BEAT) {
				updateCurrentMeasureAndBeat();
			} else if (msg.what == UPDATE_SCRUBBER_PROGRESS) {
				scrubber.setProgress(msg.arg1);
			} else if (msg.what == RESUME_SCROLL_TO) {
				scrollTablatureViewTo(msg.arg1, false);
			} else if (msg.what == TOGGLE_BARS) {
				toggleBars();
			}

			super.handleMessage(msg);
		};
	};

	/**
	 * Target x computed in renderHighlightForUIThread as measure offset plus beat offset, minus
	 * the beat gauge offset and 3 px. scrollToBeat smooth-scrolls to it.
	 */
	public int scrollToOffset = 0;
	private int lastX = 0;
	/**
	 * Repeat bookkeeping for scrollToNextBeat. endRepeatIndex is the measure whose last beat jumps
	 * back and startRepeatIndex is the jump target. repeatLoopCounter counts the jumps taken;
	 * updateCurrentMeasureAndBeat increments it.
	 */
	private int endRepeatIndex = -1;
	private int startRepeatIndex = -1;
	private int repeatLoopCounter = 0;
	private boolean hasScrolledToBeatFlag = false;
	/**
	 * Flags published to the game loop through getters. toNextMeasure is set when an advance
	 * crosses a measure end. forRepeat is set when it jumps back. isLoopMarkersOn is set when a
	 * loop exists and the beat is the last of its measure.
	 */
	private boolean toNextMeasure = false;
	private boolean forRepeat = false;
	private boolean isLoopMarkersOn = false;
	private boolean isLoopMarkers;
	private boolean isLoopMarkersSet;

	/**
	 * Measure and beat the highlight last drew. A value of -1 forces the next render to redraw.
	 */
	private int highlightMeasure = -1;
	private int highlightBeat = -1;

	private boolean scrubberPauseScrolling = false;
	private boolean positionedFromScrubber = false;
	private int scrubberMeasure;
	/**
	 * SeekBar steps per measure. setUpScrubber computes it so that the bar's maximum approaches
	 * SEEKBAR_MAX_PROGRESS.
	 */
	private int scrubberProgressMultiplier = 1;
	private int scrubberPercentage;

	private View loopMenuView;
	private boolean loopMenuVisible = false;
	private Button startLoopButton;
	private Button endLoopButton;
	private Button clearLoopButton;
	/**
	 * Loop marker measure indices, where -1 means unset. A loop is active only when both are 0 or
	 * more, and checkForCompleteLoop keeps start no greater than end.
	 */
	private int startLoopIndex = -1;
	/**
	 * Scroll x of the start-loop measure, captured in assignStartLoop. moveToStartOfMeasure starts
	 * playback there while a loop is active.
	 */
	private int startLoopOffsetMarker;
	private int endLoopIndex = -1;

	private QuickAction quickAction;
	private ActionItem startLoop, endLoop, clearLoop;

	private boolean displayIndicator = true;

	private int beat;
	private int measure;
	/**
	 * Set to true by notifyOfJumpEvent and notifyOfEndEventWithMeasure.
	 */
	public boolean ignoreScrollRequests = false;
	/**
	 * Runnable that only logs the current measure and beat under the GameLoop tag.
	 */
	public Runnable movePointerToMeasure = new Runnable() {
		@Override
		public void run() {
			Log.i("GameLoop", System.currentTimeMillis() + " in movePointerToMeasure M " + currentMeasureIndex + " B " + currentBeatIndex);
		}
	};

	/**
	 * Builds the layout first and loads the song in CreateTablatureView. On a first launch
	 * totalMeasuresCount is still 0 when initTablatureLayout runs, so initMeasureCalculations only
	 * allocates the lists. No measure views exist until the task's onPostExecute calls
	 * performAdditionalSetup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryUtils.logEvent(this, FlurryUtils.OPENED_TAB_EVENT);
		rotated = false;
		colorArr = new String[]{"", "", "", "", "", "", ""};
		colorArr = getResources().getStringArray(R.array.finger_guide_list);

		// A loading dialog stored in the app object by an earlier screen is dismissed before this
		// screen shows and stores its own, which the load task dismisses.
		ProgressDialog pDialog = ((GuitarTabsApp) getApplicationContext()).getLoadSongProgressDialog();
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}

		appContext = ((GuitarTabsApp) getApplicationContext());
		// Must follow the appContext assignment above, because the sound-font reload does nothing
		// while appContext is null.
		resetUpAvailableSoundFontsInAppContext(false);
		initSettings();
		initTablatureLayout();

		ProgressDialog loadSongProgress = ProgressDialog.show(this, null, getText(R.string.loading_song), true);
		appContext.setLoadSongProgressDialog(loadSongProgress);
		new CreateTablatureView().execute();

		if (DEBUG) {
			Debug.startMethodTracing("calc");
		}

		setPowerManagement();
		smoothScrollOffset = appContext.isSmoothScrollEnabledPhone() ? 5 : 0;
	}

	/**
	 * The helper receives the current field defaults and the first finger-guide colour, then
	 * preferences overwrite the fields. On a first launch tempo is still 0 here, so useTempo stays
	 * 0 until setUpTabDataInView(true) re-reads the settings after the song's tempo is loaded.
	 */
	public void initSettings() {
		appContext = TablatureViewHelper.initSettingsPhone(appContext, this, isLeftHanded, isCountdownOn,
				isRenderBeatHighlight, colorArr[0].toLowerCase(), trackSelected);
		updateTablatureSettingsBySharedPreferences();
	}

	/**
	 * Posts scrollByOffset to the scroll view's queue so that it runs on the UI thread.
	 */
	public void scrollByOffsetWithDelay(final int theOffset, long theDelay) {
		tablatureScrollview.post(new Runnable() {
			@Override
			public void run() {
				scrollByOffset(theOffset);
			}
		});
	}

	/**
	 * The target is read when the posted runnable runs, not when it is posted, so it uses whatever
	 * scrollToOffset holds at that moment.
	 */
	public void scrollToBeat() {
		tablatureScrollview.post(new Runnable() {
			@Override
			public void run() {
				tablatureScrollview.smoothScrollTo(scrollToOffset - smoothScrollOffset, 0);
			}
		});
	}

	/**
	 * Can be called from any thread. runOnUiThread runs the relative smooth scroll immediately
	 * when already on the UI thread, and posts it otherwise.
	 */
	public void scrollBeatPointerBy(final int scrollBy) {
		Runnable scrollBeatPointerBy = new Runnable() {

			@Override
			public void run() {
				// smoothScrollBy scrolls relative to the previous position
				tablatureScrollview.smoothScrollBy(scrollBy, 0);
			}
		};
		runOnUiThread(scrollBeatPointerBy);
	}

	/**
	 * Posts a render that draws from the snapshot last taken by
	 * storeCurrentValuesForHighlightRunnable, not from the live markers.
	 */
	public void renderHighlightInTablature() {
		tablatureScrollview.post(new Runnable() {
			@Override
			public void run() {

				renderHighlightForUIThread(false);

			}
		});
	}

	public Handler getPlaybackScrollHandler() {
		return playbackScrollHandler;
	}

	/**
	 * Public method for stopping playback using the playback scrolling thread
	 */
	public void stopPlayback() {
		isScrolling = false;
		// The metronome sound manager is released and dropped only when the metronome constant is
		// on; initScrollAndMarkers creates a new one on the next full setup.
		if (Constants.METRONOME_ON) {
			if (soundManager != null) {
				soundManager.release();
				soundManager = null;
			}

		}
		// Debug
		if (DEBUG) {
			Debug.stopMethodTracing();
		}

	}

	/**
	 * ScrollingThread variant of play/pause: it flips isScrolling and starts or stops that thread.
	 * In debug mode it instead renders the loop range to a preview image, which needs both loop
	 * markers.
	 */
	private void playOrPausePlayback() {

		if (inDebugMode) {
			if (startLoopIndex > -1 && endLoopIndex > -1) {
				generatePreviewImage();
			}else{
				Tools.createSimpleAlertDialog(this,"Please set Start and End Loops.","").show();
			}
		} else {
			isScrolling = !isScrolling;

			if (isScrolling) {
				startPlayback();
			} else {
				pausePlayback();
			}
		}
	}

	/**
	 * Play or pause the current GameLoop
	 */
	public void playOrPauseGameLoop() {
		if (inDebugMode) {
			if (startLoopIndex > -1 && endLoopIndex > -1) {
				generatePreviewImage();
			}else{
				Tools.createSimpleAlertDialog(this,"Please set Start and End Loops.","").show();
			}
		}else{
			// isScrolling is flipped before starting, so the delayed start in startGameLoop can
			// tell whether the user paused during the countdown. pauseGameLoop(true) also stops
			// the game loop itself.
			isScrolling = !isScrolling;

			if (isScrolling) {
				startGameLoop();
			} else {
				pauseGameLoop(true);
			}
		}


	}

	/**
	 * Private method for playing using the playback scrolling thread
	 */
	private void startPlayback() {
		playOrPauseButton.setImageResource(R.drawable.tab_view_button_pause_state);

		// Ensure we are starting at the beginning of the measure
		moveToStartOfMeasure();
		renderHighlight(false);

		// The thread is created lazily so an existing instance is reused. The countdown flag is
		// refreshed on every start.
		if (scrollThread == null) {
			scrollThread = new ScrollingThread(this);
		}
		scrollThread.updateCountdown(isCountdownOn);
		scrollThread.start();
	}

	/**
	 * Private method for playing the GameLoop
	 */
	private void startGameLoop() {
		// The countdown sleeps through three ticks, then a further 250 or 500 ms passes before the
		// loop starts. Markers are snapped to the measure start and the loop tick is set before
		// sound starts.
		playOrPauseButton.setImageResource(R.drawable.tab_view_button_pause_state);

		// Ensure we are starting at the beginning of the measure
		moveToStartOfMeasure();
		renderHighlight(false);

		// Sets tempo and delegate, then pins the game loop to the start of the measure that
		// moveToStartOfMeasure just selected, ignoring the beat index.
		updateMarkersForGameLoop(true);

		// Sound output is started before the countdown and the latency wait.
		startSoundEngine();

		Log.i("SETTINGS", "Inside start game loop with isCountdownOn " + isCountdownOn + " | "+ appContext.isCountdownOn());
		// The sound engine's alternative setting for this resolution picks the wait between
		// countdown and loop start: 250 ms for settings 3 and 4, and 500 ms for any other value.
		int altSetting = DeviceUtil.soundEngineAlternativeSetting(appContext.getScreenResolution());

		int latencySleep;
		switch (altSetting) {
			case 1: {
				latencySleep = 500;
				break;
			}

			case 2: {
				latencySleep = 500;
				break;
			}

			case 3: {
				latencySleep = 250;
				break;
			}

			case 4: {
				latencySleep = 250;
				break;
			}

			default: {
				latencySleep = 500;
				break;
			}
		}

		// With the countdown on, its ticks and the latency wait run on their own thread, and the loop
		// then starts on the UI thread unless paused meanwhile; without it, all runs here.
		Runnable countdownAndStart = new Runnable() {
			public void run() {
				if (isCountdownOn()) {
					playInstantCountdown();
				}

				// Here is where we wait for the latency period to pass before starting the game loop!
				try {
					Thread.sleep(latencySleep);
				} catch (Exception e) {
					Log.e("GameLoop", System.currentTimeMillis() + " ERROR ON sleep before actual start of game loop (latency issue)");
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {
					// isScrolling is checked at the last moment, so a pause during the countdown
					// or the wait leaves the loop stopped.
					public void run() { if (isScrolling) appContext.getGameLoop().startLoop(); }
				});
			}
		};
		// Without a countdown the runnable runs on the calling thread. That thread sleeps for
		// latencySleep milliseconds, then runOnUiThread starts the loop.
		if (isCountdownOn()) new Thread(countdownAndStart).start();
		else countdownAndStart.run();
	}

	/**
	 *
	 * Method that reaches into our metronome sounds and plays an instant
	 * countdown (without affecting the actual game loop)
	 *
	 */
	public void playInstantCountdown() {
		// A metronome percent of 0 or less mutes the countdown ticks rather than falling back to a
		// default volume.
		if (appContext.getMetronomePercent() > 0) {
			SoundEngine.getInstance().setMetronomeVolume(appContext.getMetronomePercent());
		} else if (appContext.getMetronomePercent() <= 0) {
			SoundEngine.getInstance().setMetronomeVolume((long) 0);
		}



		// Recomputes currentBeatTempo from useTempo before the ticks are timed.
		computeBeatTempo();



		playOrPauseButton.setImageResource(R.drawable.tab_view_button_pause_state);

		// Tick length is the beat tempo scaled by numerator over denominator, times 1000, and is
		// slept as milliseconds. If currentBeatTempo were 0.5, a tick would last 500 ms in 4/4 and
		// 375 ms in 6/8.
		float multiplier = (float) currentTimeSignatureNumerator / (float) currentTimeSignatureDenominator;

		float tickDuration = (currentBeatTempo * multiplier) * 1000;

		// Each of the three ticks sends a metronome note-off, plays a tick of that length and
		// sleeps one tick length, so the countdown lasts three tick lengths.
		for (int i = 0; i < 3; i++) {
			try {
				SoundEngine.getInstance().sendOffMetronome();
				SoundEngine.getInstance().playInstantMetronomeTickDuration(tickDuration);
			} catch (Exception e) {
				Log.e("SoundEngine", System.currentTimeMillis() + " ERROR ON playing tick " + i + " with dur " + tickDuration);
				e.printStackTrace();
			}

			try {
				Thread.sleep((long) tickDuration);
			} catch (Exception e) {
				Log.e("SoundEngine", System.currentTimeMillis() + " ERROR ON playing tick " + i + " with dur " + tickDuration + " FOR THREAD SLEEP");
				e.printStackTrace();
			}
		}

	}

	/**
	 * Method to update the countdown after a threaded start
	 */
	public void fixToStartCountdown() {

		// A stored percent of 0 or less is replaced by 7 and written back. Together with the
		// countdown flag this becomes the stored metronomePercent.
		float vol = appContext.getMetronomePercent();

		// If no volume is set, default the value to 7
		if (vol <= 0) {
			vol = 7;
		}

		SoundEngine.getInstance().setMetronomeVolume((long) vol);

		SharedPreferences settings = getSharedPreferences("GTAPrefFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isCountdownOn", isCountdownOn());
		editor.putInt("metronomePercent", (int) vol);
		editor.commit();
	}

	/**
	 * Starts output in a fixed order: track controller settings, play with the app engine's
	 * running state, audio streaming, then the synth write thread.
	 */
	public void startSoundEngine() {
		SoundEngine.getInstance().showTrackControllerSettings();

		// Sound Engine services here
		SoundEngine.getInstance().play(appContext.getSoundEngine().isRunning());

		SoundEngine.getInstance().startAudioStreaming();

		SoundEngine.getInstance().startSynthWriteThread();
	}

	/**
	 * Sets up the game loop timing delegate and tempo, and optionally the
	 * current tick.
	 * 
	 * @param updateTick
	 */
	public void updateMarkersForGameLoop(boolean updateTick) {

		// Setup the stats for the UI
		appContext.getGameLoop().timing().setTablatureDelegate(this);

		// Setup the current tempo within the loop
		appContext.getGameLoop().setCurrentTempo(useTempo);

		if (updateTick) {
			// Setup the current tick within the loop
			appContext.getGameLoop().prepareToPlay();

			// After prepareToPlay the tick is set to the current measure's start (measureTickOnly
			// true), so playback always begins on a measure boundary.
			updateGameLoop(true);
		}

	}

	/**
	 * Updates the current game loop tick based on the current beat index and
	 * measure index.
	 * 
	 * @param measureTickOnly
	 */
	public void updateGameLoop(boolean measureTickOnly) {

		// Reads the current measure's start tick and the current beat's start from the selected
		// track, so currentBeatIndex must lie within the measure's beats. For a measure starting
		// at 3840 with the beat at 480, the loop is set to 4320, or to 3840 when measureTickOnly
		// is true.
		GpMeasureTrackPairVo mtp = model.getGpSong().getMeasureTrackPairs().get(currentMeasureIndex).get(trackSelected);

		float currentMeasureTick = mtp.getMeasureStart();

		float currentBeatTick = mtp.getBeats().get(currentBeatIndex).getStartTime();

		// Here we will use the calculated current tick of the beat within the
		// measure to set a new current tick on the GameLoop
		float currentTick = (currentMeasureTick + (measureTickOnly ? 0
				: currentBeatTick));

		appContext.getGameLoop().setCurrentTick(currentTick);

	}

    /**
	 * Private method for moving to the start of the current measure and
	 * stopping playback
	 */
	private void rewindPlayback() {
		// initMarkers returns to measure 0 with curXOffset 0 and isScrolling false. Because this
		// runs from a click on the UI thread, runOnUiThread scrolls immediately, so
		// moveToStartOfMeasure reads scrollX 0.
		initMarkers();
		scrollTablatureViewTo(curXOffset, false);

		isScrolling = false;
		moveToStartOfMeasure();

		// Make sure to stop the existing game loop
		pauseGameLoop(true);
		isClickedRewind = false;

	}

	/**
	 * Called when playback reaches the song end; the end flag makes the next start begin at
	 * measure 0. With false, the game loop is not stopped here; only sounds and pending handler
	 * updates are cancelled and the play image restored.
	 */
	public void finishPlayback() {
		curXOffset = 0;
		isScrolling = false;
		playbackReachedEndOfSong = true;



		// Make sure to stop the existing game loop
		pauseGameLoop(false);
	}

	/**
	 * Moves the markers to the start of the measure at the current scroll
	 * position (or to the loop start / song start).
	 */
	private boolean moveToStartOfMeasure() {
		// Returns true on the normal path. After the song end it restarts at measure 0 and returns
		// false.
		boolean movedToStart = false;
		int scrollViewXOffset = tablatureScrollview.getScrollX();
		int prevMeasure = currentMeasureIndex;

		if (playbackReachedEndOfSong) {
			currentMeasureIndex = 0;
			updateMarkersForNewMeasure(currentMeasureIndex);
			curXOffset = scrollViewService.getStartMeasureOffsetForMeasureIndex(currentMeasureIndex,
					currentMeasureHeader);
			scrollTablatureViewTo(curXOffset, false);
		} else {
			// An active loop overrides the scroll position, so playback starts at the loop's first
			// measure.
			if (startLoopIndex > -1 && endLoopIndex > -1) {
				curXOffset = startLoopOffsetMarker;
			} else {
				// Otherwise it snaps to the start of whichever measure contains the current scroll
				// x, so a play press from mid-measure starts at that measure's first beat.
				curXOffset = scrollViewService.getStartMeasureOffsetForCurrentOffset(scrollViewXOffset,
						currentMeasureHeader);
			}

			currentMeasureIndex = scrollViewService.getMeasureIndexForXOffsetAt(curXOffset, curXOffset + 1,
					currentMeasureHeader, null);

			if (startLoopIndex > -1 && endLoopIndex > -1 && prevMeasure == 0) {
				currentMeasureIndex++;
			}

			// currentMeasureIndex is assigned before updateMarkersForNewMeasure because that
			// method reads the width and offset through the field.
			updateMarkersForNewMeasure(currentMeasureIndex);
			scrollTablatureViewTo(curXOffset, false);
			movedToStart = true;
		}

		if (playbackReachedEndOfSong) {
			playbackReachedEndOfSong = false;
		}
		return movedToStart;
	}

	/**
	 * Pauses the GameLoop playback
	 */
	public void pauseGameLoop(boolean useGameLoopStop) {

		// Stop the metronome sounds
		cancelSoundManager();

		// Stop the GameLoop
		stopGameLoop(false, useGameLoopStop);

		// Stop any Handler updates
		cancelHandlerTasks();

		// The play image is restored here on every pause path, including song end and rotation.
		playOrPauseButton.setImageResource(R.drawable.tab_view_button_play_state);

	}

	/**
	 * Private method for pausing the current scrollthread playback
	 */
	private void pausePlayback() {
		// Relies on scrollThread existing, which startPlayback ensures before this path can pause.
		scrollThread.stop();
		playOrPauseButton.setImageResource(R.drawable.tab_view_button_play_state);
	}

	/**
	 * useGameLoopStop halts the shared game loop. unloadFont also unloads the sound engine's
	 * output provider; in this class that is requested only by cleanUpVariables.
	 */
	public void stopGameLoop(boolean unloadFont, boolean useGameLoopStop) {
		if (useGameLoopStop) {
			appContext.getGameLoop().stop();
		}
		if (unloadFont) {
			SoundEngine.getInstance().unloadOutputProvider();
		}

	}

	/**
	 * Wraps the current sound manager, which stopPlayback may have set to null, in a new Metronome
	 * and stops its song.
	 */
	public void cancelSoundManager() {
		Metronome m = new Metronome(getSoundManager());
		if (m != null) {
			m.stopSong();
		}
	}

	/**
	 * Drops queued scroll, highlight, scrubber, detection and resume messages. Queued TOGGLE_BARS
	 * messages are kept, so bar visibility still updates.
	 */
	public void cancelHandlerTasks() {
		if (playbackScrollHandler != null) {
			playbackScrollHandler
					.removeMessages(PLAYBACK_SCROLL);
			playbackScrollHandler
					.removeMessages(PLAYBACK_HIGHLIGHT);
			playbackScrollHandler
					.removeMessages(UPDATE_SCRUBBER_PROGRESS);
			playbackScrollHandler
					.removeMessages(DETECT_CURRENT_MEASURE_AND_BEAT);
			playbackScrollHandler
					.removeMessages(RESUME_SCROLL_TO);
		}
	}

	/**
	 * For FLING_LEFT it queues up to TABLATURE_POOL_SIZE measures after tailViewId, stopping at
	 * the last measure. For FLING_RIGHT it queues the up to TABLATURE_POOL_SIZE measures before
	 * headViewId, clamped at 0. With a pool of 5, head 10 and tail 29 in a 32-measure song, left
	 * gives 30 and 31, and right gives 5 to 9.
	 */
	private void addViewsToPool(int flingDirection) {
		if (flingDirection == FLING_LEFT) {
			viewPool.clear();
			int start = tailViewId + 1;
			for (int i = 0; i < Constants.TABLATURE_POOL_SIZE
					&& start <= totalMeasuresCount-1; start++, i++) {
				viewPool.add(start);
			}
		} else if (flingDirection == FLING_RIGHT) {
			viewPool.clear();

			int start = Math.max(headViewId - Constants.TABLATURE_POOL_SIZE, 0);

			for (int i = start; i < headViewId; i++) {
				viewPool.add(i);
			}
		}
	}

	/**
	 * Recycles the views leaving the window. Head and tail shift by the pool size. The pooled
	 * measures are drawn into views tagged from the old head (left scroll) or into the last
	 * pool-size tags up to the old tail (right scroll). Each found view is rebound and moved to
	 * its new measure's x; a missing tag gets a new view. Any exception is printed and stops the
	 * remaining updates.
	 */
	private void moveViews() {
		try {
			int freeViewIdStart;
			GpMeasureHeaderVo measureHeaderVo;
			int lastHeadId;
			int lastTailId;
			int measureWidth;
			GpMeasureTrackPairVo measure;
			RelativeLayout.LayoutParams params;

			lastHeadId = headViewId;
			lastTailId = tailViewId;
			if (flingDirection == FLING_LEFT) {
				headViewId += viewPool.size();
				tailViewId += viewPool.size();
			} else if (flingDirection == FLING_RIGHT) {
				headViewId -= viewPool.size();
				tailViewId -= viewPool.size();
			}

			if (flingDirection == FLING_LEFT) {
				freeViewIdStart = lastHeadId;

			} else {
				// For a right scroll with tail 29 and 5 pooled measures, reuse starts at tag 25.
				freeViewIdStart = lastTailId - viewPool.size() + 1;

			}

			for (int i = 0; i < viewPool.size(); i++) {
				int viewReplacementId = viewPool.get(i);
				measureHeaderVo = model.getGpSong().getMeasureHeaders().get(viewReplacementId);
				measure = model.getGpSong().getMeasureTrackPairs().get(viewReplacementId).get(trackSelected);
				measureWidth = measureWidths.get(viewReplacementId).intValue();
				boolean viewExists;
				MeasureView mv = null;
				MusicalScoreView msv = null;

				if (appContext.isMusicalScoreOn()) {
					msv = (MusicalScoreView) scrollviewChildContainer
							.findViewWithTag(freeViewIdStart);
					viewExists = msv != null;

				} else {
					mv = (MeasureView) scrollviewChildContainer
							.findViewWithTag(freeViewIdStart);
					viewExists = mv != null;
				}

				if (viewExists) {
					params = (RelativeLayout.LayoutParams) (appContext.isMusicalScoreOn() ? msv.getLayoutParams() : mv.getLayoutParams());
				} else {
					params = new RelativeLayout.LayoutParams(measureWidth, LayoutParams.MATCH_PARENT);
				}
				// Width and left margin come from the precomputed lists, so a recycled view lands
				// exactly where its new measure begins.
				params.width = measureWidth;
				params.leftMargin = measureCoordinates.get(viewReplacementId);
				boolean isLastMeasure = false;
				// The last measure is recognised by its 1-based display number equalling the
				// measure count.
				if (measureHeaderVo.getDisplayNumber() == totalMeasuresCount){
					isLastMeasure = true;
				}
				if (viewExists) {
					if(appContext.isMusicalScoreOn()){
						updateMusicalView(msv, measureHeaderVo, measure, measureWidth, params, isLastMeasure);
					}else{
						updateView(mv, measureHeaderVo, measure, measureWidth, params, isLastMeasure);
					}
				} else {
					addView(measureHeaderVo, measure, measureWidth, params,i, isLastMeasure);
				}
				freeViewIdStart++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the window from scratch. removeAllViews also detaches the highlight and the loop
	 * marker views, which the steps after the loop restore.
	 */
	private void redrawAllViews() {

		Log.i("SOJ", "redrawAllViews");
		scrollviewChildContainer.removeAllViews();
		RelativeLayout.LayoutParams params;

		// Draws one measure past tailViewId. When five or fewer measures would remain after that,
		// it extends to the last measure and moves tailViewId to the one before it. In a
		// 40-measure song, tail 32 gives endId 33 with 6 remaining, so there is no extension. Tail
		// 34 gives endId 35 with 4 remaining, so endId becomes 39 and tail 38.
		int endId = Math.min(tailViewId + 1, totalMeasuresCount - 1);

		int diffFromLast = totalMeasuresCount - 1 - endId;
		// Close to the end of the song: draw up to the last measure
		if (diffFromLast <= 5) {
			endId = endId + diffFromLast;
			tailViewId = endId -1;
		}

		for (int measureId = headViewId; measureId <= endId; measureId++) {

			int viewReplacementId = measureId;

			GpMeasureHeaderVo measureHeaderVo = model.getGpSong().getMeasureHeaders().get(viewReplacementId);
			GpMeasureTrackPairVo measure = model.getGpSong().getMeasureTrackPairs().get(viewReplacementId).get(trackSelected);
			int measureWidth = measureWidths.get(measureId).intValue();
			params = new RelativeLayout.LayoutParams(measureWidth, LayoutParams.MATCH_PARENT);
			params.leftMargin = (int) measureCoordinates.get(viewReplacementId);
			boolean isLastMeasure = false;
			if (measureHeaderVo.getDisplayNumber() == totalMeasuresCount){
				isLastMeasure = true;
			}
			addView(measureHeaderVo, measure, measureWidth, params, measureId, isLastMeasure);
		}
		doAfterRedrawingAllViews();

	}

	/**
	 * The loop marker views were removed with the other children, so they are re-added from the
	 * stored indices and the loop bar is laid out again.
	 */
	private void doAfterRedrawingAllViews() {
		if (startLoopIndex >= 0)
			addStartLoop(startLoopIndex);
		if (endLoopIndex >= 0)
			addEndLoop(endLoopIndex);

		checkForCompleteLoop();
	}

	/**
	 * Reloads the model for the selected track and recomputes every measure's width and x, since
	 * widths depend on that track's beats. It then redraws the current window, replaces
	 * ScrollViewService so offsets use the new coordinates, resizes the scroll content and
	 * restores the position from the scrubber's progress.
	 */
	private void redrawAllViewsWithNewTrack() {

		model = TablatureViewService.getInstance().getTablatureViewModel(modelTab.getSongFilename(), trackSelected, this.getFilesDir().getParent(), "files", getApplicationContext());
		totalMeasuresCount = model.getGpSong().getMeasuresCount();

		clearMeasureArrayLists();

		int xCoor = Constants.MEASURE_HEADER_SPACE;

		int i;
		for (i = 0; i < totalMeasuresCount; i++) {
			// A measure index beyond the measure-track pair list gets no width or coordinate
			// entry.
			if (model.getGpSong().getMeasureTrackPairs().size() > i) {
				GpMeasureTrackPairVo measure = model.getGpSong().getMeasureTrackPairs().get(i).get(trackSelected);

				int measureWidth = TablatureViewService.getInstance().getMeasureWidth(model.getGpSong().getMeasureHeaders().get(i), measure, false);

				measureWidths.add(measureWidth);
				measureCoordinates.add(xCoor);

				xCoor += measureWidth;
			}
		}

		checkForNonEmptyMeasures();
		drawNonEmptyMeasuresIndicator();

		scrollviewChildContainer.removeAllViews();

		RelativeLayout.LayoutParams params;
		int endId = Math.min(tailViewId + 1, totalMeasuresCount - 1);

		int diffFromLast = totalMeasuresCount - 1 - endId;
		// Close to the end of the song: draw up to the last measure
		if (diffFromLast <= 5 && diffFromLast > 0) {
			endId = endId + diffFromLast;
			tailViewId = endId -1;
		}

		for (i = headViewId; i <= endId; i++) {
			int viewReplacementId = i;

			GpMeasureHeaderVo measureHeaderVo = model.getGpSong().getMeasureHeaders().get(viewReplacementId);
			GpMeasureTrackPairVo trackPair = model.getGpSong().getMeasureTrackPairs().get(viewReplacementId).get(trackSelected);
			int measureWidth = measureWidths.get(i).intValue();
			params = new RelativeLayout.LayoutParams(measureWidth, LayoutParams.MATCH_PARENT);
			params.leftMargin = (int) measureCoordinates.get(viewReplacementId);
			boolean isLastMeasure = false;
			if (measureHeaderVo.getDisplayNumber() == totalMeasuresCount) {
				isLastMeasure = true;
			}

			addView(measureHeaderVo, trackPair, measureWidth, params, i, isLastMeasure);

		}
		// Makes the next highlight render re-attach its view, which removeAllViews above detached.
		changedTrack = true;
		doAfterRedrawingAllViews();

		scrollViewService = new ScrollViewService(measureCoordinates);
		// scrubberXOffset becomes the current measure's start under the new layout, for
		// positionTablatureFromScrubber.
		scrubberXOffset = scrollViewService.getStartMeasureOffsetForMeasureIndex(currentMeasureIndex, model.getGpSong().getMeasureHeaders().get(currentMeasureIndex));

		setUpScrollViewChildContainer();

		int progress = scrubber.getProgress();
		updateTablaturePosition(progress);
	}

	/**
	 * Rebinds an existing measure view to another measure. The view is drawn once into a new
	 * 300-px-high bitmap through the shared canvas, and setLayoutParams requests a layout at the
	 * new width and position.
	 */
	private void updateView(MeasureView mv, GpMeasureHeaderVo measureHeader, GpMeasureTrackPairVo measureBody, int measureWidth, RelativeLayout.LayoutParams params, boolean isLastMeasure) {

		mv.setNumStrings(model.getGpSong().getTrackHeaders().get(trackSelected).getNumberOfStrings());
		mv.setScreenResolution(screenResolution);
		mv.setGpMeasureHeader(measureHeader);
		mv.setGpMeasureBody(measureBody);
		mv.setMeasureCount(measureHeader.getDisplayNumber());
		mv.setItemId(measureHeader.getDisplayNumber());
		mv.setGpVersion(getGpVersionNumber(gpVersion));
		mv.setLinkedBeats(model.getGpSong().getLinkedBeats());
		mv.setEffectsPoints(model.getGpSong().getEffectsPoints());
		mv.setLastMeasure(isLastMeasure);
		mv.setLyricTrack(isLyricTrack);


		Bitmap result = Bitmap.createBitmap(measureWidth,
				300, Bitmap.Config.ARGB_8888);
		Canvas canvas = getReusableCanvas();
		canvas.setBitmap(result);

		mv.draw(canvas);
		mv.setLayoutParams(params);
	}

	/**
	 * Rebinding for musical-score views. It also recomputes the shared staff line positions and
	 * offset for this measure. Errors are logged under PhoneTabalture and not rethrown.
	 */
	private void updateMusicalView(MusicalScoreView mv, GpMeasureHeaderVo measureHeader, GpMeasureTrackPairVo measureBody, int measureWidth, RelativeLayout.LayoutParams params, boolean isLastMeasure) {

		try{

			if(mv == null){
				mv = new MusicalScoreView(getApplicationContext(),true);
			}
			mv.setNumStrings(model.getGpSong().getTrackHeaders().get(trackSelected).getNumberOfStrings());
			mv.setScreenResolution(screenResolution);
			mv.setGpMeasureHeader(measureHeader);
			mv.setGpMeasureBody(measureBody);
			mv.setMeasureCount(measureHeader.getDisplayNumber());
			mv.setItemId(measureHeader.getDisplayNumber());
			mv.setGpVersion(getGpVersionNumber(gpVersion));
			mv.setLinkedBeats(model.getGpSong().getLinkedBeats());
			mv.setEffectsPoints(model.getGpSong().getEffectsPoints());
			mv.setLastMeasure(isLastMeasure);
			mv.setLyricTrack(isLyricTrack);
			initializeMusicalScoreViewData(measureHeader);

			Bitmap result = Bitmap.createBitmap(measureWidth,
					300, Bitmap.Config.ARGB_8888);
			Canvas canvas = getReusableCanvas();
			canvas.setBitmap(result);
			mv.draw(canvas);
			mv.setLayoutParams(params);

		}catch(Exception e){
			Log.i("PhoneTabalture", System.currentTimeMillis()+" ERROR on updateMusicalViews: "+e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Creates a musical-score or tablature measure view according to the app setting. The view is
	 * tagged with index so findViewWithTag can find it later, drawn once off screen, then attached
	 * with the given params. Full versions get a long press that opens the loop quick menu. Every
	 * view pauses playback or toggles the bars on tap.
	 */
	private void addView(GpMeasureHeaderVo measureHeader, GpMeasureTrackPairVo measureBody, int measureWidth, RelativeLayout.LayoutParams params, int index, boolean isLastMeasure) {

		MeasureView mv = null;
		MusicalScoreView msv = null;

		if(appContext.isMusicalScoreOn()){
			msv = new MusicalScoreView(getApplicationContext(), true);
			msv.setScreenResolution(screenResolution);
			msv.setNumStrings(model.getGpSong().getTrackHeaders().get(trackSelected).getNumberOfStrings());
			msv.setGpMeasureHeader(measureHeader);
			msv.setGpMeasureBody(measureBody);
			msv.setMeasureCount(measureHeader.getDisplayNumber());
			msv.setTag(index);
			msv.setItemId(measureHeader.getDisplayNumber());
			msv.setGpVersion(getGpVersionNumber(gpVersion));
			msv.setLinkedBeats(model.getGpSong().getLinkedBeats());
			msv.setEffectsPoints(model.getGpSong().getEffectsPoints());

			msv.setLastMeasure(isLastMeasure);
			msv.setLyricTrack(isLyricTrack);
		}else{
			mv = new MeasureView(getApplicationContext());

			mv.setScreenResolution(screenResolution);
			mv.setNumStrings(model.getGpSong().getTrackHeaders().get(trackSelected).getNumberOfStrings());
			mv.setGpMeasureHeader(measureHeader);
			mv.setGpMeasureBody(measureBody);
			mv.setMeasureCount(measureHeader.getDisplayNumber());
			mv.setTag(index);
			mv.setItemId(measureHeader.getDisplayNumber());
			mv.setGpVersion(getGpVersionNumber(gpVersion));
			mv.setLinkedBeats(model.getGpSong().getLinkedBeats());
			mv.setEffectsPoints(model.getGpSong().getEffectsPoints());

			mv.setLastMeasure(isLastMeasure);
			mv.setLyricTrack(isLyricTrack);
		}


		// Staff line positions are recomputed for each measure because they depend on its highest
		// and lowest notes.
		if(appContext.isMusicalScoreOn()){
			initializeMusicalScoreViewData(measureHeader);
		}

		Bitmap result = Bitmap.createBitmap(measureWidth,
				300, Bitmap.Config.ARGB_8888);
		Canvas canvas = getReusableCanvas();
		canvas.setBitmap(result);

		if(appContext.isMusicalScoreOn()){
			msv.draw(canvas);
			msv.setLayoutParams(params);

			if (appContext.isFullVersion()){
				msv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						updateQuickActionLoopMenu();
						quickAction.show(v);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			}
			msv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					pauseOrToggleBars();
				}
			});


			scrollviewChildContainer.addView(msv, params);
		}else{
			mv.draw(canvas);
			mv.setLayoutParams(params);

			if (appContext.isFullVersion()){
				mv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						updateQuickActionLoopMenu();
						quickAction.show(v);
						return false;
					}
				});
			}
			mv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					pauseOrToggleBars();
				}
			});


			scrollviewChildContainer.addView(mv, params);
		}

	}

	/**
	 * Scroll callback for both manual and playback scrolling. When not playing, it derives the
	 * current measure and beat from x. It then keeps the view window around the current measure:
	 * it shifts a pool of views when x enters the outer third near either edge, or redraws
	 * everything when the current measure has left the window. Finally it redraws the highlight
	 * when not playing.
	 */
	@Override
	public void onScrollChanged(TablatureScrollView scrollView, int x, int y,
                                int oldx, int oldy) {

		// diff is measured from lastX, which advances only during playback of songs longer than
		// the initial window.
		diff = (x - lastX);
		if (exceedsInitialSize && isScrolling) {
			lastX = x;
		}

		if (playbackReachedEndOfSong) {
			// Scrolling backwards after the song ended cancels the restart-from-measure-0
			// behaviour.
			if (x < oldx) {
				playbackReachedEndOfSong = false;
			}
		}

		if (!rotated && areBarsVisible && !isClickedRewind) {

		}

		lastMeasureIndex = currentMeasureIndex;
		// Allow manual updating of the markers while we're not scrolling
		if (!isScrolling) {
			manuallyUpdateMarkers(x, oldx);
		}

		clearAllViews = false;

		// With a pool of 5 and an initial size of 20, current measure 37 recentres the window to
		// head 37/5*5 - 5 = 30 and tail min(49, count).
		if (currentMeasureIndex < headViewId
				|| currentMeasureIndex > tailViewId) {

			// Re-center the drawn window of measures around the current measure
			headViewId = Math.max(currentMeasureIndex / Constants.TABLATURE_POOL_SIZE
					* Constants.TABLATURE_POOL_SIZE - Constants.TABLATURE_POOL_SIZE, 0);
			tailViewId = Math.min(headViewId + Constants.TABLATURE_VIEW_INITIAL_SIZE - 1,
					totalMeasuresCount);
			clearAllViews = true;
		}

		// Windowing applies only to songs longer than the initial window; shorter songs have every
		// measure attached from the start.
		if (totalMeasuresCount > Constants.TABLATURE_VIEW_INITIAL_SIZE) {
			moveViews = true;
		} else {
			moveViews = false;
		}

		// x growing means the content is moving left, toward later measures.
		flingLeft = x > oldx;

		if (!clearAllViews && flingLeft && moveViews) {
			tailXCoor = measureCoordinates.get(tailViewId - 1);
			headXCoor = measureCoordinates.get(headViewId);
			// The trigger zones are the outer thirds of the window's span. With head at 1000 and
			// the measure before tail at 4000, offset is 1000. A forward shift fires for x in
			// (3000, 4000) and a backward shift for x in (1000, 2000).
			offset = (tailXCoor - headXCoor) / 3;
			forwardDetectionCoor = tailXCoor - offset;

			if (x > forwardDetectionCoor && x < tailXCoor) {
				// The loop body runs once. hasAddedViewRight then blocks further shifts until x
				// leaves the zone and resets it, so each entry into the zone shifts the window
				// once.
				while (!hasAddedViewRight) {
					flingDirection = FLING_LEFT;
					addViewsToPool(FLING_LEFT);
					moveViews();
					hasAddedViewRight = true;
				}
			} else {
				hasAddedViewRight = false;
			}
		} else if (!clearAllViews && !flingLeft && moveViews) {
			tailXCoor = measureCoordinates.get(tailViewId - 1);
			headXCoor = measureCoordinates.get(headViewId);
			offset = (tailXCoor - headXCoor) / 3;
			reverseDetectionCoor = headXCoor + offset;

			if (x < reverseDetectionCoor && x > headXCoor) {
				while (!hasAddedViewLeft) {
					flingDirection = FLING_RIGHT;
					addViewsToPool(FLING_RIGHT);
					hasAddedViewLeft = true;
					moveViews();

				}
			} else {
				hasAddedViewLeft = false;
			}
		} else if (clearAllViews) {
			redrawAllViews();
		}

		// While playback is scrolling, the highlight is rendered by the playback
		if (!isScrolling) {
			renderHighlight(false);
		}

		if (positionedFromScrubber) {
			positionedFromScrubber = false;
		}

	}

	/**
	 * Advances the playback cursor by one beat. It decides whether the measure end jumps back for
	 * a repeat or a loop, and moves curXOffset by the current beat's width. On a measure's last
	 * beat it precomputes the next measure's time signature and duration. It returns false only on
	 * the song's final beat when no repeat or loop applies.
	 */
	public boolean scrollToNextBeat() {
		toNextMeasure = false;

		// The beat is the last one when the next index would reach the measure's beat count.
		isLastBeat = currentBeatIndex + 1 >= currentMeasureTrackPair.getBeatCount();
		isLastTrackBeat = currentMeasureIndex == totalMeasuresCount - 1
				&& isLastBeat;

		forRepeat = false;
		// Loop markers count as set only when both indices are 0 or more.
		isLoopMarkersSet = (startLoopIndex >= 0 && endLoopIndex >= 0);

		if (isLastBeat && (currentMeasureHeader.getNumberOfRepetitions() != 0 || isLoopMarkersSet && currentMeasureIndex == endLoopIndex) ) {
			isLoopMarkers = isLoopMarkersSet && currentMeasureIndex == endLoopIndex;
			// endRepeatIndex records which measure the counter belongs to. Arriving at a different
			// repeat end, or at the loop end, restarts the count at 0.
			if (endRepeatIndex != currentMeasureIndex) {

				if (isLoopMarkersSet) {
					repeatLoopCounter = 0;
					endRepeatIndex = endLoopIndex;
				} else if (currentMeasureHeader.getNumberOfRepetitions() != 0) {
					repeatLoopCounter = 0;
					endRepeatIndex = currentMeasureIndex;
				}
			}

			if(isLoopMarkers) {
				forRepeat = true;
				startRepeatIndex = startLoopIndex;
			} else if (!isLoopMarkersSet && repeatLoopCounter < currentMeasureHeader.getNumberOfRepetitions()) {
				forRepeat = true;
				startRepeatIndex = getStartRepeat(currentMeasureIndex);
			}else{ // Reset the repeat counter
				repeatLoopCounter = 0;
		}
		}

		boolean canScroll = true;

		// The song's final beat still advances when it jumps back for a repeat or a loop.
		if (!isLastTrackBeat || forRepeat) {
			currentBeatWidth = getCurrentBeatInCurrentMeasureWidth();

			// Update the curXOffset value for use in scrolling
			trackPrevXOffset = curXOffset;

			hasScrolledToBeatFlag = false;
			curXOffset = curXOffset + currentBeatWidth;

			if (isLastBeat) {
				toNextMeasure = true;
				// The next measure is the repeat start when jumping back, otherwise the following
				// measure.
				updateNextMeasureAndBeat(forRepeat ? startRepeatIndex : currentMeasureIndex + 1);
			}

			isLoopMarkersOn = isLoopMarkersSet && (currentBeatIndex + 1 == currentMeasureTrackPair.getBeatCount());
		} else {
			canScroll = false;
		}

		return canScroll;
	}

	/**
	 * Absolute scroll that can be called from any thread; on the UI thread runOnUiThread makes it
	 * synchronous. The scroll triggers onScrollChanged, which updates the markers and the view
	 * window.
	 */
	public void scrollTablatureViewTo(final int xOffset, boolean fromScrubber) {

		runOnUiThread(new Runnable() {
			public void run() {
				tablatureScrollview.scrollTo(xOffset, 0);
				tablatureScrollview.refreshDrawableState();
			}
		});
	}

	public void scrollOneXOffset() {
		tablatureScrollview.smoothScrollBy(4, 0);

	}

	public void scrollByOffset(int width) {
		tablatureScrollview.smoothScrollBy(width, 0);
	}

	/**
	 * Either shows or hides the bars based on the areBarsVisible
	 * boolean.
	 */
	private void toggleBars() {
		// Applies areBarsVisible rather than flipping it, so callers set the flag first. Nothing
		// happens unless both bars exist in the current layout.
		View topBar = findViewById(R.id.tab_nav_toolbar);
		View bottomBar = findViewById(R.id.tablature_playback_toolbar);
		
		if (topBar == null || bottomBar == null) {
			return;
		}
		
		if (areBarsVisible) {
			topBar.startAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in));
			topBar.setVisibility(View.VISIBLE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in));
			bottomBar.setVisibility(View.VISIBLE);

		} else {
			topBar.startAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out));
			topBar.setVisibility(View.INVISIBLE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out));
			bottomBar.setVisibility(View.INVISIBLE);

			// Hiding the bars also closes the loop menu if it is open.
			hideLoopMenu();
		}

	}

	/**
	 * Same as toggleBars without fades; used after rotation so the new layout appears directly in
	 * the stored state.
	 */
	private void toggleBarsWithoutAnimation() {
		View topBar = findViewById(R.id.tab_nav_toolbar);
		View bottomBar = findViewById(R.id.tablature_playback_toolbar);

		if (topBar == null || bottomBar == null) {
			return;
		}

		if (areBarsVisible) {
			topBar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);

		} else {
			topBar.setVisibility(View.INVISIBLE);
			bottomBar.setVisibility(View.INVISIBLE);

			hideLoopMenu();
		}

	}

	/**
	 * Asks the shared BasicRenderer, with a null canvas, for the staff line y positions of a
	 * measure's note range. The result and the line offset go into curMusicalStringsY and
	 * curMusicalOffset, which highlights and musical views read. Since this runs for each measure
	 * view and each highlight render, these fields describe the most recently processed measure.
	 */
	private void initializeMusicalScoreViewData(GpMeasureHeaderVo measureHeader) {
		basicRenderer = BasicRenderer.getInstance();
		curMusicalStringsY = basicRenderer.drawStaff(null, 0, curMusicalStringsY, orientation,
				measureHeader.getTotalHighestNote(), measureHeader.getTotalLowestNote(),
				measureHeader.isHasDoubleBar(), screenResolution, false, false, false, 0, 0);
		curMusicalOffset = getCurrentMusicalOffset(measureHeader);
	}

	/**
	 * Returns how many lines the staff is shifted down by notes above the
	 * staff.
	 */
	private float getCurrentMusicalOffset(GpMeasureHeaderVo measureHeader) {
		// The highest note is clamped to 0 or below and the lowest to 9 or above. The result is
		// how many whole steps lift the highest note to 0 or above. For a highest note of -2.5 the
		// loop runs three times (to 0.5), giving 3. A highest note at or above 0 gives 0.
		float oH = measureHeader.getTotalHighestNote();
		float oL = measureHeader.getTotalLowestNote();
		if (oL < 9.0f) {
			oL = 9.0f;
		}
		if (oH > 0.0f) {
			oH = 0.0f;
		}
		float nH = oH;
		float nL = oL;
		while (nH < 0.0f) {
			nH += 1.0f;
			nL += 1.0f;
		}
		float stringOffset = 0.0f;
		if (nL != oL) {
			stringOffset = nL - oL;
		}
		return stringOffset;
	}

	/**
	 * When rotating, after the onConfigurationChanged is complete, this method
	 * should be called to update the scroll position the user is at on the
	 * tablature screen.
	 */
	@Override
	public void doAfterLayout() {
		if (updateScrollPosition) {
			this.highlightBeat = -1;
			this.highlightMeasure = -1;
			// During interrupted playback the pre-advance offset is used if the pending beat was
			// not yet reached. Without interrupted playback the last manual scroll position is
			// restored.
			if (rotatePauseScrolling && !hasScrolledToBeatFlag) {
				curXOffset = trackPrevXOffset;

			}else if (!rotatePauseScrolling){
				curXOffset = manualXOffset;
			}

			tablatureScrollview.scrollTo(curXOffset, 0);
			updateScrollPosition = false;

		}

		if (rotatePauseScrolling) {
			isScrolling = true;
			getAdjustedBeatWidth(true);
			startGameLoop();
			if (isScrolling) {
				setUpActivityOnScrolling();
			}
			rotatePauseScrolling = false;
		}

	}

	/*
	 * Methods to update various metadata on song properties
	 */

	private void setUpTabDataInView(boolean isNewSong) {



		// Fills the title, artist and tempo text from the model fields. isNewSong also re-reads
		// preferences so that tempoTxt reflects the tempo just loaded.
		TextView songTitle = (TextView) findViewById(R.id.tab_song_title);

		songTitle.setText(modelTitle);

		TextView songArtist = (TextView) findViewById(R.id.tab_song_artist);
		if (songArtist != null) {
			// A null or empty artist shows the unknown_artist string.
			if (modelArtist == null) {
				songArtist.setText(getResources().getString(R.string.unknown_artist));
			} else if (modelArtist.equalsIgnoreCase("")) {
				songArtist.setText(getResources().getString(R.string.unknown_artist));
			} else {
				songArtist.setText(modelArtist);
			}
		}

		TextView tablatureTitle = (TextView) findViewById(R.id.tablature_title);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			tablatureTitle.setText(modelTitle);
			songTitle.setText(modelTitle);
		} else {

			// Limit the title length (artists are fine)
			if (modelTitle.length() > 25) {
				String trimmedTitle = modelTitle;
				// A 30-character title shows its first 22 characters plus "..."; the song title
				// view keeps the full title set above.
				trimmedTitle = trimmedTitle.substring(0, 22) + "...";
				tablatureTitle.setText(trimmedTitle);
			} else {
				tablatureTitle.setText(modelTitle);
				songTitle.setText(modelTitle);
			}
		}

		if (isNewSong) {
			updateTablatureSettingsBySharedPreferences();
		}

		TextView songTempo = (TextView) findViewById(R.id.tab_song_tempo);
		songTempo.setText(tempoTxt);
	}

	/**
	 * Wires the info, settings, chords/effects and back buttons. Info and settings open with
	 * request code 1, so a RESULT_OK return from them triggers the reload in onActivityResult.
	 */
	private void setUpNavigationButtons() {
		ImageButton infoButton = (ImageButton) findViewById(R.id.tab_info_btn);
		infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(TablatureViewActivity.this,
						SongInfoActivity.class);
				i.putExtra("gpsongid", modelID);
				i.putExtra("gpsong", modelTitle);
				i.putExtra("interpreter", interpreter);
				startActivityForResult(i, 1);

			}
		});

		ImageButton settingsButton = (ImageButton) findViewById(R.id.tab_view_button_settings);
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent i = new Intent(TablatureViewActivity.this,
						SettingsActivity.class);
				i.putExtra("gptempo",tempo);
				startActivityForResult(i, 1);
			}
		});

		ImageButton chordsEffectsButton = (ImageButton) findViewById(R.id.tab_view_button_chords);

		// The chords/effects button appears only when track 0 has effects or chords. With both,
		// ChordsEffectsActivity opens with gpChordsEffects 2; otherwise the single-list screen
		// opens with 1.
		if (hasEffectsList || hasChordsList) {
			chordsEffectsButton.setVisibility(View.VISIBLE);

			chordsEffectsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (hasEffectsList && hasChordsList) {
						Intent i = new Intent(TablatureViewActivity.this,
								ChordsEffectsActivity.class);
                        i.putExtra("gpChordsEffects", 2);
						startActivity(i);
					} else if (hasEffectsList && !hasChordsList) {
						Intent i = new Intent(TablatureViewActivity.this,
								EffectsActivity.class);
                        i.putExtra("gpChordsEffects", 1);
						startActivity(i);
					} else if (!hasEffectsList && hasChordsList) {
						Intent i = new Intent(TablatureViewActivity.this,
								ChordsActivity.class);
                        i.putExtra("gpChordsEffects", 1);
						startActivity(i);
					}
				}
			});
		} else {
			chordsEffectsButton.setVisibility(View.GONE);
		}

		LinearLayout btnBack = (LinearLayout) findViewById(R.id.tab_back_btn);
		if (btnBack != null) {

			final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
			final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);

			// Swaps the three back-button images to pressed on ACTION_DOWN and unpressed on
			// ACTION_UP. Returning false lets the click listener still fire.
			btnBack.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent me) {
					if (me.getAction() == MotionEvent.ACTION_DOWN) {

						if (btnLeftBack != null) {
							btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
						}
						if (btnRightBack != null) {
							btnRightBack
									.setImageResource(R.drawable.btn_back_right_pressed);
						}

						if (btnMidBack != null) {
							btnMidBack
									.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
						}

					} else if (me.getAction() == MotionEvent.ACTION_UP) {

						if (btnLeftBack != null) {
							btnLeftBack
									.setImageResource(R.drawable.btn_back_left_unpressed);
						}
						if (btnRightBack != null) {
							btnRightBack
									.setImageResource(R.drawable.btn_back_right_unpressed);
						}
						if (btnMidBack != null) {
							btnMidBack
									.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
						}

					}

					return false;
				}
			});

			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Releases the app's song and playback references before finishing; the caller
					// gets RESULT_OK with an empty intent.
					final Intent data = new Intent();
					setResult(RESULT_OK, data);

					cleanMemory();
					cleanUpVariables();
					finish();
				}
			});
		}

	}

	/**
	 * Hides the bars once playback starts. handleMessage is called directly, so toggleBars runs
	 * immediately on the calling thread.
	 */
	private void setUpActivityOnScrolling() {

		areBarsVisible = false;

		Message m = playbackScrollHandler.obtainMessage();
		m.what = TOGGLE_BARS;
		playbackScrollHandler.handleMessage(m);
	}

	/**
	 * Binds the play, rewind, loop and loop-menu buttons. It runs on every setup and rotation,
	 * replacing listeners on the current layout's views.
	 */
	private void setupPlaybackButtons() {

		playOrPauseButton = (ImageButton) findViewById(R.id.tab_view_button_play);
		playOrPauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				playOrPauseGameLoop();
				// isScrolling is read after the toggle, so the bars hide only when playback has
				// just started.
				if (isScrolling){
					setUpActivityOnScrolling();
				}
			}
		});

		// Any touch shows the pause image before the click is decided; the click path then sets
		// the final image.
		playOrPauseButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				playOrPauseButton.setImageResource(R.drawable.tab_view_button_pause_state);
				return false;
			}
		});

		if (rotatePauseScrolling) {
			playOrPauseButton
					.setImageResource(R.drawable.tab_view_button_pause_state);
		}

		rewindButton = (ImageButton) findViewById(R.id.tab_view_button_rewind);
		rewindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flag stays raised while rewindPlayback runs; rewindPlayback lowers it at the
				// end.
				isClickedRewind=true;
				rewindPlayback();
			}
		});

		loopButton = (ImageButton) findViewById(R.id.tab_view_button_loop);
		loopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!appContext.isFullVersion()){
					showLiteDialog();
				}else{
					showLoopMenu();
				}
			}
		});

		startLoopButton = (Button) findViewById(R.id.startLoop);
		startLoopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				assignStartLoop();
			}
		});

		endLoopButton = (Button) findViewById(R.id.endLoop);
		endLoopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				assignEndLoop();
			}
		});

		clearLoopButton = (Button) findViewById(R.id.clearLoop);
		clearLoopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearLoop();
			}
		});
	}

	/**
	 * Shows the selected track's instrument icon, shortened name and tuning on the track button. A
	 * tap opens SelectTrackActivity with request code 1 and remembers the previous track, so a
	 * change can be detected on return.
	 */
	private void setUpTrackSelector() {
		LinearLayout trackButton = (LinearLayout) findViewById(R.id.track_selector);

		GpTrackHeaderVo track = model.getGpSong().getTrackHeaders().get(trackSelected);

		if (track != null) {

			if (!track.getTrackName().equalsIgnoreCase(null)) {
				ImageButton trackIcon = (ImageButton) trackButton.findViewById(R.id.tab_view_button_track);

				if (trackIcon != null) {
					// Track types map to icons; 7 and any value outside 1 to 19 fall back to the
					// guitar icon.
					switch (track.getTrackType()) {
						case 1: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_guitar));
							break;
						}
						case 2: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_electric_guitar));
							break;
						}
						case 3: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_bass));
							break;
						}
						case 4: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_bongos));
							break;
						}
						case 5: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_cello));
							break;
						}
						case 6: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_drums));
							break;
						}
						case 8: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_flute));
							break;
						}
						case 9: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_keyboard));
							break;
						}
						case 10: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_oboe));
							break;
						}
						case 11: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_piano));
							break;
						}
						case 12: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_pipe));
							break;
						}
						case 13: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_reed));
							break;
						}
						case 14: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_saxophone));
							break;
						}
						case 15: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_sfx));
							break;
						}
						case 16: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_synth));
							break;
						}
						case 17: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_trumpet));
							break;
						}
						case 18: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_vocal));
							break;
						}
						case 19: {
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_violin));
							break;
						}
						default: {
							// unknown
							trackIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.track_guitar));
							break;
						}

					}
				}
			}

			String trackTitle;

			if (!track.getTrackName().equalsIgnoreCase(null)) {
				trackTitle = track.getTrackName();
			} else {
				trackTitle = getResources().getString(R.string.no_track_title);
			}

			TextView trackTitleText = (TextView) trackButton
					.findViewById(R.id.track_selector_name);
			if (trackTitleText != null) {
				// Names over 10 characters keep their first 8 plus "...": "Lead Guitar 2" becomes
				// "Lead Gui...".
				if (trackTitle.length() > 10) {
					trackTitle = trackTitle.substring(0, 8) + "...";
				}
				trackTitleText.setText(trackTitle);
			}
			String trackTuning = "";

			// Tuning text falls back from the tuning string, to the instrument name, to a built
			// count such as 6 plus suffix_strings followed by 24 plus suffix_frets. Only positive
			// counts are included.
			if (track.getStringTuningString() != null) {
				trackTuning = track.getStringTuningString();
			} else if (track.getInstrumentName() != null) {
				trackTuning = track.getInstrumentName();
			} else {
				if (track.getNumberOfStrings() > 0) {
					trackTuning = trackTuning
							+ track.getNumberOfStrings()
							+ getResources().getString(R.string.suffix_strings)
							+ " ";
				}
				if (track.getNumberOfFrets() > 0) {
					trackTuning = trackTuning + track.getNumberOfFrets()
							+ getResources().getString(R.string.suffix_frets);
				}
			}

			TextView trackTuningText = (TextView) trackButton
					.findViewById(R.id.track_selector_tuning);
			if (trackTuningText != null) {
				// Tuning text over 12 characters keeps its first 10 plus "...".
				if (trackTuning.length() > 12) {
					trackTuning = trackTuning.substring(0, 10) + "...";
				}
				trackTuningText.setText(trackTuning);
			}
		}

		trackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				previousTrackSelected = trackSelected;

				Intent i = new Intent(TablatureViewActivity.this,
						SelectTrackActivity.class);
				startActivityForResult(i, 1);

			}
		});

	}

	/**
	 * Sets the layout for the current orientation and screen resolution.
	 */
	private void updateActivityLayout() {
		// Chooses the portrait or landscape content view, which replaces every view, so all later
		// view lookups must come after this call. Orientations other than portrait and landscape
		// keep the previous content.
		screenResolution = appContext.getScreenResolution();
		orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT){
			setContentView(R.layout.tablature_view_screen);
		}else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			setContentView(R.layout.tablature_view_screen_landscape);
		}

		ImageView beatGauge = (ImageView) findViewById(R.id.tab_view_beat_gauge);
		beatGauge.setPadding(Constants.BEAT_GAUGE_OFFSET, 0, 0, 0);

		// The renderer's mode for this resolution is switched on here only.
		if (screenResolution == Constants.WINDOW_NEXUS) {
			BasicRenderer.getInstance().setNexusMode(true);
		}
	}

	/**
	 * After rotation, re-applies bar visibility without animation, hiding the bars if playback was
	 * interrupted by the rotation.
	 */
	private void updateLayoutIfRotated() {
		if (rotated) {
			if (rotatePauseScrolling) {
				areBarsVisible = false;
			}
			toggleBarsWithoutAnimation();
		}

	}

	/**
	 * Re-initialises the fretboard, resizes the highlight for the new orientation and re-syncs the
	 * scrubber to the current measure.
	 */
	private void updateTablatureAppearance(int orientation) {
		initFretboard();
		highlightViewHolder.updateHighlightOrientation();

		updateScrubberProgressWithMeasureNumber(currentMeasureIndex);
	}

	/**
	 * Reloads playback settings from GTAPrefFile. Defaults are 100% tempo, highlight and countdown
	 * on, right-handed, red guide, style 3 and track 0. Beat timing is recomputed from the result.
	 */
	public void updateTablatureSettingsBySharedPreferences() {
		SharedPreferences settings = getSharedPreferences("GTAPrefFile",
				Context.MODE_PRIVATE);

		int tempoPercent = settings.getInt("tempoPercent", 100);
		// Integer scaling truncates. Tempo 120 at 75% gives useTempo 90 and the label " = 90 (def.
		// 120)"; tempo 100 at 33% gives 33.
		if(tempoPercent != 100){
			//  Used to compute the proper length of each beat
			useTempo = (tempo * tempoPercent) / 100;
			tempoTxt = " = "+useTempo+" (def. "+tempo+")";
		}else{
			useTempo = tempo;
			tempoTxt = " = "+useTempo;
		}

		computeBeatTempo();

		isRenderBeatHighlight = settings.getBoolean("isRenderBeatHighlight",
				true);
		isCountdownOn = settings.getBoolean("isCountdownOn",
				true);
		isLeftHanded = settings.getBoolean("isLeftHanded",
				false);
		fingerGuideColor = settings.getString("fingerGuide", "red");
		fretboardStyle = settings.getInt("fretboardStyle", 3);
		trackSelected = settings.getInt("trackSelected", 0);
	}

	/**
	 * Re-applies everything a child screen may have changed: settings, lyric-track status, title
	 * and artist from the database, header text, fretboard handedness and style, the pin view,
	 * highlight colour, background and visibility.
	 */
	private void updateTabDetails() {

		updateTablatureSettingsBySharedPreferences();
		updateIsLyricTrack();
		updateTabModelInfo();
		setUpTabDataInView(false);
		updateFretboardView();
		updateFretboardPinsHolder();
		updateHighlightColor();
		updateFretboardBackground();
		updateFretVisibility();
	}

	/**
	 * A one-track song always shows lyrics. Otherwise lyrics belong to the track whose 1-based
	 * number minus 1 equals trackSelected. A multi-track song without lyrics keeps the previous
	 * value.
	 */
	private void updateIsLyricTrack(){

		if(model.getGpSong().getTracksCount()==1){
			isLyricTrack = true;
		}else{
			if(model.getGpSong().getGpHeader().getLyrics()!=null){
				if(model.getGpSong().getGpHeader().getLyrics().getTrackNumber()-1 != trackSelected){
					isLyricTrack = false;
				}else{
					isLyricTrack = true;
				}
			}
		}

	}

	/**
	 * Uses an updated ID to get the most recent tab info in the database.
	 */
	private void updateModelTabByModelID() {
		modelTab = getTabInfo(modelID);
	}

	private void updateModelTitle() {
		modelTitle = modelTab.getSongTitle();
	}

	private void updateModelArtist() {
		// Update the model artist
		String strArtist = modelTab.getSongArtist();
		modelArtist = strArtist;

		if (strArtist != null) {

			strArtist = strArtist.trim();

			if (strArtist.length() > 0) {

				ArrayList<String> genres = new ArrayList<String>();

				// Check for the genre stored
				genres = TabBrowserService.getInstance().getGenreList(
						TablatureViewActivity.this);

				// A numeric artist value is an index into the genre list
				if (genres != null && genres.size() > 0
						&& TabBrowserService.isNumeric(strArtist)) {
					// For artist "3" and a list of five genres, the artist shown is genres.get(3).
					// An out-of-range number keeps the raw text.
					int artPos = Integer.parseInt(strArtist);

					if (genres.size() > artPos && artPos >= 0) {

						String tmpA = genres.get(artPos);

						if (tmpA != null) {
							// We have the value, set to modelArtist
							modelArtist = tmpA;
						}
					}

				}
			}
		}
	}

	/**
	 * Update all model details
	 */
	private void updateTabModelInfo() {
		updateModelTabByModelID();
		updateModelTitle();
		updateModelArtist();
	}


	/**
	 * Style 0 makes the fretboard invisible but keeps its space; positive styles show it.
	 */
	private void updateFretVisibility() {
		RelativeLayout tabFretBoard = getFretboardView();
		if (tabFretBoard != null) {
			if (fretboardStyle > 0) {
				// Show
				tabFretBoard.setVisibility(View.VISIBLE);
			} else {
				tabFretBoard.setVisibility(View.INVISIBLE);
			}
		}

	}

	private void updateHighlightColor() {
		// Update the highlight color
		highlightViewHolder.updateHighlightColor(fingerGuideColor);
	}

	private void updateFretboardBackground() {
		RelativeLayout tabFretBoard = getFretboardView();
		if (tabFretBoard != null) {


			Drawable fretBoard = getFretboarBackground();
            tabFretBoard.setBackgroundDrawable(fretBoard);
		}

	}

	/**
	 * Styles 0 and 1 share one image, and left-handed players get the "_2" variants. A style
	 * outside 0 to 3 returns null.
	 */
	private Drawable getFretboarBackground() {
		Drawable fretBoard = null;
		Resources resources = getResources();
		// Pick the background by handedness, style and orientation
        if (isLeftHanded){
            switch (fretboardStyle) {
                case 0: {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fretBoard = resources.getDrawable(R.drawable.fretboard_1_landscape_smaller_2);
                    }else {
                        fretBoard = resources.getDrawable(R.drawable.fretboard_1_portrait_2);
                    }
                    break;
                }
                case 1: {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fretBoard = resources.getDrawable(R.drawable.fretboard_1_landscape_smaller_2);
                    }else {
						fretBoard = resources.getDrawable(R.drawable.fretboard_1_portrait_2);
                    }
                    break;
                }
                case 2: {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fretBoard = resources.getDrawable(R.drawable.fretboard_2_landscape_2);
                    }else {
                        fretBoard = resources.getDrawable(R.drawable.fretboard_2_portrait_2);
                    }
                    break;
                }
                case 3: {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fretBoard = resources.getDrawable(R.drawable.fretboard_3_landscape_2);
                    }else {
                        fretBoard = resources.getDrawable(R.drawable.fretboard_3_portrait_2);
                    }
                    break;
                }
            }
        }else {
            switch (fretboardStyle) {
                case 0: {
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						fretBoard = resources.getDrawable(R.drawable.fretboard_1_landscape_smaller);
					}else {
						fretBoard = resources.getDrawable(R.drawable.fretboard_1_portrait);
					}
                    break;
                }
                case 1: {
					if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
						fretBoard = resources.getDrawable(R.drawable.fretboard_1_landscape_smaller);
					}else {
						fretBoard = resources.getDrawable(R.drawable.fretboard_1_portrait);
					}
                    break;
                }
                case 2: {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fretBoard = resources.getDrawable(R.drawable.fretboard_2_landscape);
                    }else {
                        fretBoard = resources.getDrawable(R.drawable.fretboard_2_portrait);
                    }
                    break;
                }
                case 3: {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fretBoard = resources.getDrawable(R.drawable.fretboard_3_landscape);
                    }else {
                        fretBoard = resources.getDrawable(R.drawable.fretboard_3_portrait);
                    }
                    break;
                }
            }
        }
		return fretBoard;
	}

	/**
	 * Game-loop callback for a jump. It precomputes the destination measure's time signature and
	 * duration through updateNextMeasureAndBeat.
	 */
	public void notifyOfJumpEvent(PlaybackJumpEvent theEvent) {
		ignoreScrollRequests = true;

		movePointerToMeasureImmediately(theEvent.getDestinationMeasure());

		theEvent.getEventReason();
	}

	/**
	 * Exceptions, such as from a destination index outside the measure list, are logged under
	 * GameLoop and not rethrown.
	 */
	public void movePointerToMeasureImmediately(int theMeasure) {
		try {
			updateNextMeasureAndBeat(theMeasure);
		} catch (Exception e) {
			Log.e("GameLoop", System.currentTimeMillis() + " IN movePointerToMeasureImmediately " + theMeasure + " has ERROR: " + e.getMessage());
			e.printStackTrace();
		}


	}

	public void notifyOfEndEventWithMeasure(int theMeasure, float theDuration) {
		ignoreScrollRequests = true;
	}

	public void moveToEndOfMeasure(final int mIndex, final float mDuration) {

	}

	/**
	 * theMeasure must be a valid index into the model's measure-track pairs.
	 */
	public void updateGameLoopWithExactTick(int theMeasure, int theBeat) {

		GpMeasureTrackPairVo mtp = model.getGpSong().getMeasureTrackPairs().get(theMeasure).get(trackSelected);

		float currentMeasureTick = mtp.getMeasureStart();

		// Only the measure start tick is used
		float currentTick = currentMeasureTick;

		appContext.getGameLoop().setCurrentTick(currentTick);

	}

	/**
	 * Update values for the next measure and beat
	 * @param nextMeasureIndex
	 */
	private void updateNextMeasureAndBeat(int nextMeasureIndex) {

		this.nextMeasureIndex = nextMeasureIndex;

		GpMeasureHeaderVo nextMeasureHeader = model.getGpSong().getMeasureHeaders().get(nextMeasureIndex);

		// Keep the current time signature if the next measure has a 0 value
		int timeSigNumerator;
		if (nextMeasureHeader.getNumerator() == 0) {
			timeSigNumerator = currentTimeSignatureNumerator;
		} else {
			timeSigNumerator = nextMeasureHeader.getNumerator();
		}

		int denominator = nextMeasureHeader.getDenominator() == 0 ? currentTimeSignatureDenominator
				: nextMeasureHeader.getDenominator();

		nextTimeSignatureNumerator = timeSigNumerator;

		// Duration of the next measure in ms
		float nextBeatTempo = (60f / this.useTempo * 4) / denominator;
		// At useTempo 120 in 3/4, the beat is (60/120*4)/4 = 0.5 s and the next measure lasts 1500
		// ms. In 6/8 the beat is 0.25 s and the measure again lasts 1500 ms.
		nextMeasureDuration = (long) (nextTimeSignatureNumerator
				* nextBeatTempo * 1000);

	}

	/**
	 * Resets the beat to 0 and loads the measure's track pair, header, width and scroll offset.
	 * Width and offset are read at currentMeasureIndex, so callers assign currentMeasureIndex =
	 * newMeasureIndex first. An index out of range leaves every marker unchanged.
	 */
	private void updateMarkersForNewMeasure(int newMeasureIndex) {

		if (model.getGpSong().getMeasureHeaders().size() > newMeasureIndex
				&& model.getGpSong().getTrackHeaders().size() > trackSelected) {

			currentBeatIndex = 0;

			// Marker for the current measure & track
			this.currentMeasureTrackPair = model.getGpSong().getMeasureTrackPairs()
					.get(newMeasureIndex).get(trackSelected);

			// Marker for current measure's header
			this.currentMeasureHeader = model.getGpSong().getMeasureHeaders()
					.get(newMeasureIndex);
			// Marker for current measure's width
			currentMeasureWidth = measureWidths.get(currentMeasureIndex);

			// Marker for running measure's offset in the scroll view
			currentMeasureOffset = scrollViewService.getMeasureXOffsetforMeasure(currentMeasureIndex);

			// A header whose numerator and denominator are both 0 inherits the previous time
			// signature and timing. Otherwise both values are taken and beat timing is recomputed.
			if (this.currentMeasureHeader.getNumerator() != 0 || this.currentMeasureHeader.getDenominator() != 0){
				this.currentTimeSignatureNumerator = this.currentMeasureHeader.getNumerator();
				this.currentTimeSignatureDenominator = this.currentMeasureHeader.getDenominator();
				computeBeatTempo();
			}

			updateScrubberProgressWithMeasureNumber(newMeasureIndex);
		}

	}

	/**
	 * Advances the markers after a beat has been scrolled to. A pending repeat or loop jump moves
	 * to the jump's start measure at beat 0 and counts the jump. Otherwise the measure is found
	 * from curXOffset, and the beat is derived from the offset or incremented.
	 */
	public void updateCurrentMeasureAndBeat() {
		if (!hasScrolledToBeatFlag) {
			hasScrolledToBeatFlag = true;
		}
		int oldOffset = curXOffset;
		// Check if it is for repeat - only update at the start index
		if (forRepeat) {
			repeatLoopCounter++;

			if (startRepeatIndex != currentMeasureIndex) {
				currentMeasureIndex = startRepeatIndex;
				updateMarkersForNewMeasure(currentMeasureIndex);

			}

			currentBeatIndex = 0;

			// With a loop set, an index at or past the loop end wraps to the loop start; the other
			// markers keep the measure loaded above.
			if (startLoopIndex > -1 && endLoopIndex > -1) {
				if (currentMeasureIndex >= endLoopIndex) {
					currentMeasureIndex = startLoopIndex;
				}
			}

			// Grab the start offset of the first beat in the measure
			int startOffset = scrollViewService
					.getStartMeasureOffsetForMeasureIndex(currentMeasureIndex,
							currentMeasureHeader);

			// Get the index relative to the start offset
			int beatIndex = scrollViewService.getBeatIndexForXOffset(
					currentMeasureTrackPair.getBeatWidths(), startOffset,
					startOffset - 1, currentMeasureIndex, currentMeasureHeader);

			// Add the beat offset to the current start offset
			int beatOffset = scrollViewService.getXOffsetForBeat(
					currentMeasureHeader, currentMeasureTrackPair.getBeatWidths(),
					beatIndex, currentMeasureIndex);

			// Set the current offset to the start offset
			this.curXOffset = startOffset;
			int offsetDifference = ((startOffset + beatOffset) - oldOffset);

		} else {
			GpMeasureHeaderVo nextMeasureHeader = null;
			// nextMeasureHeader stays null at the last measure.
			if (currentMeasureIndex + 1 < totalMeasuresCount) {
				nextMeasureHeader = model.getGpSong().getMeasureHeaders()
						.get(currentMeasureIndex + 1);
			}

			int newMeasureIndex = scrollViewService
					.getMeasureIndexForXOffsetAt(curXOffset, curXOffset - 1,
							currentMeasureHeader, nextMeasureHeader);

			if (newMeasureIndex != currentMeasureIndex) {
				currentMeasureIndex = newMeasureIndex;
				updateMarkersForNewMeasure(currentMeasureIndex);

			} else {


				// While the game loop's tick is 0 or less, the beat advances by one instead of
				// being derived from the offset.
				if (appContext.getGameLoop().getCurrentTick() > 0) {
					currentBeatIndex = scrollViewService
							.getBeatIndexForXOffset(currentMeasureTrackPair
									.getBeatWidths(), curXOffset, curXOffset - 1,
									currentMeasureIndex, currentMeasureHeader);
				} else {
					currentBeatIndex++;
				}

			}
			if (currentBeatIndex >= currentMeasureTrackPair.getBeatWidths().size()) {
				currentMeasureIndex++;
				updateMarkersForNewMeasure(currentMeasureIndex);
			}
		}




	}

	/**
	 * Creates the three loop menu items once; updateQuickActionLoopMenu picks which of them to
	 * show.
	 */
	private void setupLoopQuickMenu() {
		startLoop = new ActionItem();
		startLoop.setTitle(getResources().getString(
				R.string.playback_set_start));

		endLoop = new ActionItem();
		endLoop.setTitle(getResources().getString(R.string.playback_set_end));

		clearLoop = new ActionItem();
		clearLoop
				.setTitle(getResources().getString(R.string.playback_clear));

	}

	/**
	 * Builds a fresh menu for each long press. Before a start marker exists it offers only start,
	 * at position 0. Afterwards it offers end (0) and clear (1). The listener uses the loopStarted
	 * value captured when the menu was built.
	 */
	private void updateQuickActionLoopMenu() {
		quickAction = new QuickAction(this);
		final boolean loopStarted = (startLoopIndex > -1);
		if (!loopStarted) {
			quickAction.addActionItem(startLoop);
		} else {
			quickAction.addActionItem(endLoop);
			quickAction.addActionItem(clearLoop);
		}

		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(int pos) {
						if (!loopStarted && pos == 0) { // Start loop
							assignStartLoop();
						} else if (loopStarted && pos == 0) { // end loop
							assignEndLoop();
						} else if (loopStarted && pos == 1) { // clear loop
							clearLoop();
						}
					}
				});
	}

	/**
	 * Owns the single beat-highlight view placed over the current measure. Its bitmap is the
	 * measure width wide and reaches the last string line, or the last staff line plus 20 px for
	 * musical score. On each beat the bitmap is rebuilt only when the width changes, and the view
	 * moves only when the measure offset changes.
	 */
	class HighlightViewHolder {
		HighlightView hView;

		Bitmap result;
		Canvas hCanvas;

		private RelativeLayout.LayoutParams params;

		private int curMeasureXOffset = 0;
		/**
		 * Starts at 200 px, so a different measure width makes the first getHighlightForBeat call
		 * rebuild the bitmap.
		 */
		private int curMeasureWidth = 200;
		private int highlightHeight = 0;

		public HighlightViewHolder(Context context, int measureWidth) {
			hView = new HighlightView(context, screenResolution);
			hView.updateRenderSwitch(isRenderBeatHighlight);
			hView.setTag(Constants.HIGHLIGHT_TAG);

			hView.setMusicalStringY(curMusicalStringsY);
			hView.setStringOffset(curMusicalOffset);
			hView.setMusicalScoreOn(appContext.isMusicalScoreOn());
			hView.setTablatureOn(appContext.isTablatureOn());
			int highlightWidth = curMeasureWidth;

			int[] stringsY = hView.getStringsY();
			// Height reaches the last string line's y.
			highlightHeight = stringsY[stringsY.length - 1];

			if(appContext.isMusicalScoreOn()){

				highlightHeight = curMusicalStringsY[curMusicalStringsY.length - 1] + 20;

			}


			Bitmap result = Bitmap.createBitmap(highlightWidth, highlightHeight,
					Bitmap.Config.ARGB_8888);
			hCanvas = new Canvas(result);
			params = new RelativeLayout.LayoutParams(highlightWidth,
					highlightHeight);
			params.leftMargin = 0;
			hView.setLayoutParams(params);
			hView.updatePaintColor(fingerGuideColor);
		}

		/**
		 * After rotation, re-reads string positions for the new orientation and rebuilds bitmap
		 * and params at the stored width and offset.
		 */
		public void updateHighlightOrientation() {

			hView.setOrientation(orientation, screenResolution);
			hView.setMusicalScoreOn(appContext.isMusicalScoreOn());
			hView.setTablatureOn(appContext.isTablatureOn());
			int[] stringsY = hView.getStringsY();
			highlightHeight = stringsY[stringsY.length - 1];

			if(appContext.isMusicalScoreOn()){

				highlightHeight = curMusicalStringsY[curMusicalStringsY.length - 1] + 20;

			}

			Bitmap result = Bitmap.createBitmap(curMeasureWidth, highlightHeight,
					Bitmap.Config.ARGB_8888);

			if (hCanvas == null) {
				hCanvas = new Canvas(result);
			} else {
				hCanvas.setBitmap(result);
			}

			params = new RelativeLayout.LayoutParams(curMeasureWidth,
					highlightHeight);
			params.leftMargin = curMeasureXOffset;
			hView.setLayoutParams(params);
			hView.draw(hCanvas);
		}

		public void updateHighlightColor(String color) {
			this.hView.updatePaintColor(color);
		}

		/**
		 * init passes a null beat, which draws the highlight without a beat. The same view
		 * instance is returned each time, so callers attach it to the container once.
		 */
		public HighlightView getHighlightForBeat(GpBeatVo beat,
				int measureXOffset, int measureWidth, int beatXOffset, boolean init) {

			boolean update = false;

			if (curMeasureWidth != measureWidth) {

				curMeasureWidth = measureWidth;

				int[] stringsY = hView.getStringsY();
				highlightHeight = stringsY[stringsY.length - 1];

				if(appContext.isMusicalScoreOn()){

					highlightHeight = curMusicalStringsY[curMusicalStringsY.length - 1] + 20;
				}

				result = Bitmap.createBitmap(curMeasureWidth, highlightHeight,
						Bitmap.Config.ARGB_8888);


				if (hCanvas == null) {
					hCanvas = new Canvas(result);
				} else {
					hCanvas.setBitmap(result);
				}
				hView.setMusicalStringY(curMusicalStringsY);
				hView.setStringOffset(curMusicalOffset);
				hView.setMusicalScoreOn(appContext.isMusicalScoreOn());
				hView.setTablatureOn(appContext.isTablatureOn());


				if(appContext.isMusicalScoreOn()){
					highlightHeight = curMusicalStringsY[curMusicalStringsY.length - 1] + 20;
				}
				params = new RelativeLayout.LayoutParams(curMeasureWidth,
						highlightHeight);
				update = true;
			}

			if (curMeasureXOffset != measureXOffset) {
				curMeasureXOffset = measureXOffset;
				params.leftMargin = curMeasureXOffset;
				update = true;
			}

			if (update) {
				hView.setLayoutParams(params);
			}
			hView.updateRenderSwitch(isRenderBeatHighlight);
			hView.setBeat(init ? null : beat,
					beatXOffset);
			hView.draw(hCanvas);
			return hView;
		}
	}

	/**
	 * Redraws the beat highlight and finger pins for the live markers. It redraws when the measure
	 * or beat changed, when a non-init render is at beat 0, or after rotation. After a full redraw
	 * or a track change, init is forced true so the highlight view is re-attached.
	 */
	public void renderHighlight(boolean init) {

		this.measure = currentMeasureIndex;
		this.beat = currentBeatIndex;

		initializeMusicalScoreViewData(currentMeasureHeader);

		if (highlightMeasure != measure || highlightBeat != beat || (!init && beat == 0) || rotated) {
			highlightMeasure = measure;
			highlightBeat = beat;

			// beatXOffset is relative to the measure start; the highlight holder positions the
			// view at the measure offset.
			beatXOffset = scrollViewService.getXOffsetForBeat(currentMeasureHeader, currentMeasureTrackPair.getBeatWidths(), highlightBeat, highlightMeasure);

			if (currentMeasureTrackPair.getBeats().size() > highlightBeat) {
				try {
					beatVo = currentMeasureTrackPair.getBeats().get(highlightBeat);

					if (appContext.isRenderBeatHighlight()) {
						addHighlight(beatVo, currentMeasureOffset, currentMeasureWidth, beatXOffset, !clearAllViews && !changedTrack ? init : true, false);

						if (changedTrack) {
							changedTrack = false;
						}
					}

					if (Constants.FINGERGUIDE_ON) {
						addFretboardPins(beatVo, init);
					}
				} catch (IndexOutOfBoundsException e) {

					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Snapshot of the markers taken by storeCurrentValuesForHighlightRunnable. A render posted
	 * through renderHighlightInTablature draws the beat that was current when the snapshot was
	 * taken.
	 */
	public int storedMeasureIndex;
	public int storedBeatIndex;
	public int storedMeasureOffset;
	public int storedMeasureWidth;
	public GpMeasureHeaderVo storedMeasureHeader;
	public GpMeasureTrackPairVo storedMeasureTrackPair;
	public int beatXOffset;

	public int getBeatXOffset() {
		return beatXOffset;
	}

	public void setBeatXOffset(int beatXOffset) {
		this.beatXOffset = beatXOffset;
	}

	/**
	 * Take this snapshot before posting renderHighlightInTablature, since the posted render reads
	 * only these fields.
	 */
	public void storeCurrentValuesForHighlightRunnable() {
		storedMeasureIndex = currentMeasureIndex;
		storedBeatIndex =  currentBeatIndex;
		storedMeasureOffset = currentMeasureOffset;
		storedMeasureWidth = currentMeasureWidth;
		storedMeasureHeader = currentMeasureHeader;
		storedMeasureTrackPair = currentMeasureTrackPair;
	}

	/**
	 * UI-thread twin of renderHighlight that draws from the snapshot and also sets scrollToOffset.
	 * For a measure at 2000 and a beat offset of 120, the target is 2120 minus the beat gauge
	 * offset minus 3.
	 */
	public void renderHighlightForUIThread(boolean init) {

		this.measure = storedMeasureIndex;
		this.beat = storedBeatIndex;

		initializeMusicalScoreViewData(storedMeasureHeader);

		if (highlightMeasure != measure || highlightBeat != beat || (!init && beat == 0) || rotated) {
			highlightMeasure = measure;
			highlightBeat = beat;

			beatXOffset = scrollViewService.getXOffsetForBeat(storedMeasureHeader, storedMeasureTrackPair.getBeatWidths(), highlightBeat, highlightMeasure);

			scrollToOffset=(storedMeasureOffset + beatXOffset) - Constants.BEAT_GAUGE_OFFSET - 3;

			if (storedMeasureTrackPair.getBeats().size() > highlightBeat) {
				try {
					beatVo = storedMeasureTrackPair.getBeats().get(highlightBeat);

					if (appContext.isRenderBeatHighlight()) {
						addHighlight(beatVo, storedMeasureOffset, storedMeasureWidth, beatXOffset, !clearAllViews && !changedTrack ? init : true, true);

						if (changedTrack) {
							changedTrack = false;
						}
					}

					if (Constants.FINGERGUIDE_ON) {
						addFretboardPins(beatVo, init);
					}
				} catch (IndexOutOfBoundsException e) {

					e.printStackTrace();
				}
			}
		}
	}

	private int getStartRepeat(int currentMeasureIndex) {
		return TablatureViewHelper.getStartRepeat(model, currentMeasureIndex);
	}

	/**
	 * Derives the current measure and beat from the scroll position while not playing. After a
	 * track change it keeps the measure and recomputes the beat. After a scrubber move it takes
	 * the measure from the 1-based scrubber number minus 1. Otherwise ScrollViewService finds the
	 * measure at x, using the next header as a hint, and the beat is recomputed only when the
	 * measure is unchanged.
	 */
	private void manuallyUpdateMarkers(int x, int oldx) {

		manualXOffset = x;
		if (changedTrack) {
			updateMarkersForNewMeasure(currentMeasureIndex);

			// Manually figure out which measure and beat we're in.
			this.currentBeatIndex = scrollViewService.getBeatIndexForXOffset(
					currentMeasureTrackPair.getBeatWidths(), x, oldx,
					currentMeasureIndex, currentMeasureHeader);

		} else if (this.positionedFromScrubber) {
			currentMeasureIndex = scrubberMeasure-1;
			updateMarkersForNewMeasure(currentMeasureIndex);

			// Manually figure out which measure and beat we're in.
			this.currentBeatIndex = scrollViewService.getBeatIndexForXOffset(
					currentMeasureTrackPair.getBeatWidths(), x, oldx,
					currentMeasureIndex, currentMeasureHeader);
		} else {
			GpMeasureHeaderVo nextMeasureHeader = null;
			if (currentMeasureIndex + 1 < totalMeasuresCount) {
				nextMeasureHeader = model.getGpSong().getMeasureHeaders()
						.get(currentMeasureIndex + 1);
			}

			int newMeasureIndex = scrollViewService
					.getMeasureIndexForXOffsetAt(x, oldx,
							currentMeasureHeader, nextMeasureHeader);

			if (newMeasureIndex != currentMeasureIndex) {
				currentMeasureIndex = newMeasureIndex;
				updateMarkersForNewMeasure(currentMeasureIndex);

			} else {
				this.currentBeatIndex = scrollViewService
						.getBeatIndexForXOffset(currentMeasureTrackPair
								.getBeatWidths(), x, oldx,
								currentMeasureIndex, currentMeasureHeader);
			}
		}

	}

	/**
	 * With init, it attaches the shared highlight view; if addView throws, for example because the
	 * view already has a parent, it retries as a plain redraw. Without init, on the first measure
	 * and scrolled to within 5 px of the label and header area, it draws without a beat, which
	 * hides the highlight before the first measure.
	 */
	private void addHighlight(GpBeatVo beat, int measureXOffset, int measureWidth, int beatXOffset, boolean init, boolean forUIThread) {
		if (init) {
			highlightForBeat = highlightViewHolder.getHighlightForBeat(beat,
					measureXOffset, measureWidth, beatXOffset, init);

			try {
				scrollviewChildContainer.addView(highlightForBeat);
			} catch (Exception e) {
				e.printStackTrace();
				addHighlight(beat, measureXOffset, measureWidth, beatXOffset, false, forUIThread);
			}
		} else {
			int measureIndexToUse;
			if (forUIThread) {
				measureIndexToUse = storedMeasureIndex;
			} else {
				measureIndexToUse = currentMeasureIndex;
			}

			if (measureIndexToUse <= 0
					&& tablatureScrollview.getScrollX() + 5 < (Constants.MEASURE_TAB_LABEL_WIDTH + Constants.MEASURE_HEADER_SPACE)) {
				highlightViewHolder.getHighlightForBeat(beat,
						measureXOffset, measureWidth, beatXOffset, true);
			} else {
				highlightViewHolder.getHighlightForBeat(beat,
						measureXOffset, measureWidth, beatXOffset, init);
			}
		}

	}

	/**
	 * Sizes the fretboard container to the background's intrinsic height, then builds or refreshes
	 * the fretboard view. The background is dereferenced here, so fretboardStyle must be 0 to 3.
	 */
	private void initFretboard() {
		updateFretVisibility();
		RelativeLayout tabFretBoard = getFretboardView();

		Drawable fretBoard = getFretboarBackground();
		
		if (tabFretBoard != null) {
			if(!fretBoard.equals(tabFretBoard.getBackground())){
				tabFretBoard.setBackgroundDrawable(fretBoard);
			}

		}

		int fretBackgroundHeight = fretBoard.getIntrinsicHeight();
		fretboardviewChildContainer = (RelativeLayout) findViewById(R.id.fretboardview_content);
		fretboardviewChildContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, fretBackgroundHeight));

		addFretboard(fretBoard);
	}

	private FretboardView fretboardView;
	FretboardView fretBoardPinsView;

	private void initFretBoardPinsHolder() {
		fretBoardPinsHolder = new FretboardPinsHolder(getApplicationContext(), orientation, capo);
	}

	/**
	 * Owns a second FretboardView, tagged 4000, that draws finger pins for a beat over the static
	 * fretboard. Its bitmap and layout are sized from the style-1 images and rebuilt only when the
	 * orientation passed in differs from the last one used.
	 */
	class FretboardPinsHolder {

		private RelativeLayout.LayoutParams params;
		private int orientation;
		private Drawable fretboardPortrait;
		private Drawable fretboardLandscape;
		private FretboardView fretboardPinsView;

		private Canvas fretCanvas;

		public FretboardPinsHolder(Context context, int orientation, int capo) {
			this.orientation = orientation;

			boolean isPortrait = this.orientation == Configuration.ORIENTATION_PORTRAIT;

			Resources resources = context.getResources();
            fretboardPortrait = resources.getDrawable(R.drawable.fretboard_1_portrait);
            fretboardLandscape = resources.getDrawable(R.drawable.fretboard_1_landscape_smaller);

			fretboardPinsView = new FretboardView(context, isPortrait ? fretboardPortrait : fretboardLandscape, screenResolution);
			fretboardPinsView.setScreenResolution(screenResolution);
			fretboardPinsView.updateSwitchLeftHandedOn(isLeftHanded);
			fretboardPinsView.updateFingerGuideColor(fingerGuideColor);
			fretboardPinsView.updateFretboardStyle(fretboardStyle);
			fretboardPinsView.setRenderPin(true);
			fretboardPinsView.setTag(4000);
			fretboardPinsView.setCapo(capo);

			updateLayout(isPortrait);

		}

		/**
		 * Re-applies the current handedness, colour and style on every call, so settings changes
		 * show on the next beat.
		 */
		public FretboardView getFretBoardPins(GpBeatVo beat, int currOrientation) {
			fretboardPinsView.setScreenResolution(screenResolution);
			fretboardPinsView.updateSwitchLeftHandedOn(isLeftHanded);
			fretboardPinsView.updateFingerGuideColor(fingerGuideColor);
			fretboardPinsView.updateFretboardStyle(fretboardStyle);

			// Compare orientation passed in to see if we are differing
			if (orientation != currOrientation) {
				orientation = currOrientation;

				boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
				updateLayout(isPortrait);

				// Now update our image height
				fretboardPinsView.setFretBoard(isPortrait ? fretboardPortrait : fretboardLandscape);
			}

			fretboardPinsView.setBeat(beat);
			fretboardPinsView.draw(fretCanvas);
			return fretboardPinsView;
		}

		private void updateLayout(boolean isPortrait) {
			int width = isPortrait ? fretboardPortrait.getIntrinsicWidth() : fretboardLandscape.getIntrinsicWidth();
			int height = isPortrait ? fretboardPortrait.getIntrinsicHeight() : fretboardPortrait.getIntrinsicHeight();

			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			fretCanvas = new Canvas(result);

			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			fretboardPinsView.setLayoutParams(params);
		}
	}

	/**
	 * Creates the static fretboard view (tag 3000, pins off) on first use or after rotation, when
	 * the new layout's container is empty. Otherwise only its background is swapped. The view is
	 * added to the container only when it was created here.
	 */
	private void addFretboard(Drawable fretBoard) {

		boolean viewMissing = fretboardView == null;

		if (viewMissing || rotated) {

			fretboardView = new FretboardView(getApplicationContext(), fretBoard, screenResolution);

			// Update our variables
			updateFretboardView();

			fretboardView.setScreenResolution(screenResolution);
			fretboardView.setRenderPin(false);
			fretboardView.setCapo(capo);
			fretboardView.setTag(3000);
		}

		// Update background
		fretboardView.setFretBoard(fretBoard);

		Bitmap result = null;
		Canvas canvas = null;
		drawFretboard(fretBoard, result, canvas);

		if (viewMissing || rotated) {
			fretboardviewChildContainer.addView(fretboardView);
		}

	}

	private void updateFretboardView() {
		// Update handedness
		fretboardView.updateSwitchLeftHandedOn(isLeftHanded);
		// Update background style
		fretboardView.updateFretboardStyle(fretboardStyle);
	}

	private void updateFretboardPinsHolder()
	{
		fretBoardPinsHolder.fretboardPinsView.setScreenResolution(screenResolution);
		fretBoardPinsHolder.fretboardPinsView.updateSwitchLeftHandedOn(isLeftHanded);
		fretBoardPinsHolder.fretboardPinsView.updateFingerGuideColor(fingerGuideColor);
		fretBoardPinsHolder.fretboardPinsView.updateFretboardStyle(fretboardStyle);
	}

	/**
	 * The result and canvas parameters are reassigned locally. The view is drawn once off screen
	 * into a bitmap of the background's size, then given full width and the background's height.
	 */
	private void drawFretboard(Drawable fretBoard, Bitmap result, Canvas canvas) {
		int fretBoardHeight = fretBoard.getIntrinsicHeight();

		result = Bitmap.createBitmap(fretBoard.getIntrinsicWidth(), fretBoardHeight, Bitmap.Config.ARGB_8888);

		canvas = new Canvas(result);

		fretboardView.draw(canvas);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, fretBoardHeight);

		fretboardView.setLayoutParams(params);
	}

	/**
	 * init attaches the pin view and brings it above the fretboard; later calls only redraw it.
	 */
	private void addFretboardPins(GpBeatVo beat, boolean init) {

		if (init) {
			fretBoardPinsView = fretBoardPinsHolder.getFretBoardPins(beat, orientation);
			fretboardviewChildContainer.addView(fretBoardPinsView);
			fretboardviewChildContainer.bringChildToFront(fretBoardPinsView);
		} else {
			fretBoardPinsHolder.getFretBoardPins(beat, orientation);
		}
	}

	public TablatureScrollView getTablatureScrollview() {
		return tablatureScrollview;
	}

	public RelativeLayout getScrollviewChildContainer() {
		return scrollviewChildContainer;
	}

	private RelativeLayout getFretboardView() {
		return (RelativeLayout) findViewById(R.id.tab_fret_board);
	}

	public boolean isScrolling() {
		return isScrolling;
	}

	public boolean isLastTrackBeat() {
		return isLastTrackBeat;
	}

	public boolean isForRepeat() {
		return forRepeat;
	}

	public boolean isLoopMarkersOn() {
		return isLoopMarkersOn;
	}

	public boolean isToNextMeasure() {
		return toNextMeasure;
	}

	public int getCurXOffset() {
		return curXOffset;
	}

	public long getNextMeasureDuration() {
		return nextMeasureDuration;
	}

	public int getNextMeasureIndex() {
		return nextMeasureIndex;
	}

	public int getCurrentMeasureIndex() {
		return currentMeasureIndex;
	}

	public int getCurrentBeatIndex() {
		return currentBeatIndex;
	}

	public int getCurrentBeatWidth() {
		return currentBeatWidth;
	}

	public int getCurrentBeatCounts() {
		return currentMeasureTrackPair.getBeatCount();
	}

	public int getNextTimeSignatureNumerator() {
		return nextTimeSignatureNumerator;
	}

	public int getCurrentTimeSignatureNumerator() {
		return currentTimeSignatureNumerator;
	}

	public int getCurrentTimeSignatureDenominator() {
		return currentTimeSignatureDenominator;
	}

	public float getCurrentBeatTempo() {
		return currentBeatTempo;
	}

	public float getCurrentResolvedBeatTempo() {
		return currentResolvedBeatTempo;
	}

	public long getCurrentMeasureDuration() {
		return currentMeasureDuration;
	}

	/**
	 * Returns 0 when no measure is loaded or its beat list is null.
	 */
	public int getCurrentMTPBeatCount() {
		return (currentMeasureTrackPair != null && currentMeasureTrackPair
				.getBeats() != null) ? currentMeasureTrackPair.getBeats()
				.size() : 0;
	}

	public int totalMeasuresCount() {
		return totalMeasuresCount;
	}

	public long getCurrentBeatInCurrentMeasureDuration() {
		return getBeatDurationInCurrentMeasureForBeatIndex(currentBeatIndex);
	}

	public int getCurrentBeatInCurrentMeasureWidth() {
		return getBeatWidthInCurrentMeasureForBeatIndex(currentBeatIndex);
	}

	public long getBeatDurationInCurrentMeasureForBeatIndex(int beatIndex) {
		return TablatureViewHelper.getBeatDurationInCurrentMeasureForBeatIndex(
				currentMeasureTrackPair, beatIndex, currentTimeSignatureDenominator, currentResolvedBeatTempo);
	}

	public int getBeatWidthInCurrentMeasureForBeatIndex(int beatIndex) {
		return TablatureViewHelper.getBeatWidthInCurrentMeasureForBeatIndexPhone(beatIndex, forRepeat, model, scrollViewService, currentMeasureTrackPair, currentMeasureIndex, totalMeasuresCount);
	}

	/**
	 * Returns the remaining pixels to the end of the current beat and the summed duration of beats
	 * 0 through current. With forScrubberUpdate, it reads curXOffset from the scroll position and
	 * then snaps it to the current beat's start. With widths 40, 50, 60, beat 1, measure start
	 * 1000 and scrollX 1060, it returns 90 - 60 = 30 and sets curXOffset to 1040. On measure 0, an
	 * offset before the measure start is first pulled up to it.
	 */
	public int[] getAdjustedBeatWidth(boolean forScrubberUpdate) {

		int[] adjusted=new int[2];

		if (forScrubberUpdate)
			curXOffset = tablatureScrollview.getScrollX();

		int headerOffset = scrollViewService
				.getStartMeasureOffsetForMeasureIndex(currentMeasureIndex,
						currentMeasureHeader);
		if ((currentMeasureIndex == 0) && (curXOffset < headerOffset)) {

			curXOffset = headerOffset;
			scrollTablatureViewTo(curXOffset, false);
			renderHighlight(false);
		}

		int totalBeatsWidth = 0;
		int totalBeatsMinusOne = 0;

		if (forScrubberUpdate) {
			for (int i = 0; i <= currentBeatIndex; i++) {
				totalBeatsWidth += getBeatWidthInCurrentMeasureForBeatIndex(i);
				if (i == currentBeatIndex - 1)
					totalBeatsMinusOne = totalBeatsWidth;
			}
		}

		adjusted[0] = totalBeatsWidth
				- (curXOffset - headerOffset);

		adjusted[1] = 0;
		for (int i = 0; i <= currentBeatIndex; i++) {
			adjusted[1] += getBeatDurationInCurrentMeasureForBeatIndex(i);
		}

		if (forScrubberUpdate) {
			curXOffset = headerOffset + totalBeatsMinusOne;
		}
		return adjusted;
	}

	public MetronomeSoundManager getSoundManager() {
		return soundManager;
	}

	/**
	 * One Canvas reused for off-screen measure draws; each use binds it to a new bitmap.
	 */
	public Canvas getReusableCanvas() {
		if (reusableCanvas == null)
			reusableCanvas = new Canvas();
		return reusableCanvas;
	}

	/**
	 * Releases the wake lock taken in onResume and pauses running playback, which also restores
	 * the play image.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
		if (isScrolling) {
			playOrPauseGameLoop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}

	/**
	 * Stops the game loop, unloads the sound output, and clears the song and render data held by
	 * the shared app object and the game loop. It then drops the model and the fretboard and
	 * container references.
	 */
	private void cleanUpVariables() {

		stopGameLoop(true, true);

		appContext.setTrackRenderData(null);
		appContext.setMusicalScoreRenderData(null);
		appContext.setTablatureRenderData(null);

		if (appContext.getGpSong() != null){
			appContext.getGpSong().setMidiEvents(null);
			appContext.getGpSong().setUIEvents(null);
			appContext.getGpSong().setMeasureCoordinates(null);

			appContext.getGpSong().setMeasureHeaders(null);
			appContext.getGpSong().setMeasureTrackPairs(null);
			appContext.getGpSong().setTrackHeaders(null);

			appContext.setGpSong(null);
		}

		appContext.getGameLoop().setGameLoopThread(null);
		appContext.getGameLoop().setTimingPlayerDelegatePhone(null);
		appContext.getSoundEngine().setSong(null);


		model = null;

		fretBoardPinsHolder = null;
		fretboardView = null;
		fretBoardPinsView = null;
		fretboardviewChildContainer = null;
		scrollviewChildContainer = null;


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (Constants.TRACE_ON) {
			Debug.stopMethodTracing();
		}
		cleanUpVariables();
		Runtime.getRuntime().gc();

	}

	/**
	 * Any configuration change stops playback. On an orientation change the same song is kept,
	 * because rotated makes initTablatureData skip reloading. The layout is rebuilt for the new
	 * orientation without re-initialising playback, and loop markers are re-added; doAfterLayout
	 * later restores the scroll position.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (isScrolling) {
			isScrolling = false;
			pauseGameLoop(true);
		}
		if (newConfig.orientation != orientation) {
			updateScrollPosition = true;

			rotated = true;

			orientation = newConfig.orientation;

			initTablatureData();
			initTablatureLayout();
			setUpTabDataInView(false);
			performAdditionalSetup(false, true);
			updateTablatureAppearance(orientation);

			updateLoops();
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Method for setting up the playback mechanism
	 */
	public void setUpPlayback(boolean resetTracks) {
		updatePlaybackData(false);

		/*
		 * Initiate our game loop here
		 */
		initIntegratedPlayback(resetTracks);
	}

	/**
	 * Gives each sound-engine track its stored volume by position, with metronome tracks using the
	 * app's metronome percent. Nothing happens until the MIDI track controller is initialised.
	 */
	public void setUpTrackVolume() {
		int trackSize = model.getGpSong().getTracksCount();
		trackSize += 1;
		boolean initMidiTrackController = SoundEngine.getInstance().isMidiTrackControllerInitiated();
		int trackCounter = 0;

		if (initMidiTrackController) {

			for (MidiTrackVo track : SoundEngine.getInstance().getTrackController().getTracks()) {
				if (track.isMetronome()) {
					SoundEngine.getInstance().setTrackVolume(trackCounter, appContext.getMetronomePercent());
				} else {
					SoundEngine.getInstance().setTrackVolume(trackCounter, track.getVolumePct());
				}
				trackCounter++;
			}

		}
	}

	/**
	 * Method for updating sound font and UI data in playback
	 */
	public void updatePlaybackData(boolean resetLoopWithSong) {

		// Regenerates the song's UI events for the selected track at the current tempo and
		// publishes the song to the app. resetLoopWithSong also reloads it into the game loop and
		// re-initialises the sound engine's track controller.
		model.getGpSong().setUseTempo(useTempo);
		model.setGpSong(GpParser.updateForUIEvents(model.getGpSong(), trackSelected, useTempo));


		appContext.setGpSong(model.getGpSong());

		if(resetLoopWithSong){
			appContext.getGameLoop().resetLoopWithSong(model.getGpSong());

			// Reset the SE in case the track sound settings changed
			SoundEngine.getInstance().reInitTrackController();
		}

	}

	/**
	 * Every child opened with request code 1 returns here. On RESULT_OK the tab state is reapplied
	 * before the track reload, because redrawAllViewsWithNewTrack uses the trackSelected value the
	 * refreshed settings provide.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent theIntent) {
		super.onActivityResult(requestCode, resultCode, theIntent);
		appContext = ((GuitarTabsApp) getApplicationContext());

		if (resultCode == RESULT_OK) {
			updateTabDetails();
			setUpTrackSelector();
			redrawAllViewsWithNewTrack();
			updatePlaybackData(true);

			if (previousTrackSelected != trackSelected) {
				// Logs CHANGE_TRACK_EVENT through FlurryUtils only when the track differs from the
				// one in use before the selector opened.
				FlurryUtils.logEvent(this, FlurryUtils.CHANGE_TRACK_EVENT);
			}
		}

		// Dismiss the loading dialog if it is still showing
		ProgressDialog pDialog = ((GuitarTabsApp)this.getApplicationContext()).getLoadSongProgressDialog();
		if(pDialog !=null && pDialog.isShowing()){
			pDialog.dismiss();
		}

	}

	/**
	 * Loads the tablature data in the background, then sets up the views and
	 * playback.
	 */
	private class CreateTablatureView extends
			AsyncTask<Void, Void, String> {

		/**
		 * Only loads data off the UI thread; no view is touched here.
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			initTablatureData();
			return "";
		}

		/**
		 * View setup is skipped when the activity is already finishing, for instance after
		 * initTablatureData finished it for a song without tracks. The dialog is dismissed either
		 * way.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (!isFinishing()) {
				setUpTabDataInView(true);
				performAdditionalSetup(true, true);
			}

			// Dismiss the loading dialog
			ProgressDialog pDialog = ((GuitarTabsApp)getApplicationContext()).getLoadSongProgressDialog();
			if(pDialog !=null && pDialog.isShowing()){
				pDialog.dismiss();
			}
		}
	}

	/**
	 * Layout-only setup in dependency order: content view, bar visibility, measure lists, scroll
	 * container, fretboard, then the pin holder.
	 */
	private void initTablatureLayout() {

		updateActivityLayout();

		this.updateLayoutIfRotated();


		this.initMeasureCalculations();
		this.initScrollContainer();
		this.initFretboard();
		this.initFretBoardPinsHolder();
	}

	/**
	 * Second-stage setup once data exists, in dependency order: measure geometry, the non-empty
	 * indicator, scroll listeners, ScrollViewService and markers (which need the geometry),
	 * optional playback, buttons, track selector, content width, scrubber, the first measure
	 * views, then the highlight, which renders the initial beat. rotated is cleared only at the
	 * end, so the rotation branches inside still see it.
	 */
	public void performAdditionalSetup(boolean setUpPlayback, boolean resetTracks) {

		this.initMeasureCalculations();

		this.checkForNonEmptyMeasures();
		this.drawNonEmptyMeasuresIndicator();

		this.initScrollTouchListeners();
		this.initScrollAndMarkers();

		if (setUpPlayback) {
			this.setUpPlayback(resetTracks);
		}

		this.setupPlaybackButtons();
		this.setUpNavigationButtons();
		this.setUpTrackSelector();
		this.setUpScrollViewChildContainer();
		this.setUpScrubber();

		this.setUpScrollViewChildContainer();

		this.initMeasureViews();

		this.clearViewPool();

		this.initHighlightViewHolder();

		rotated = false;

		loopMenuView = findViewById(R.id.loopMenu);
		setupLoopQuickMenu();

	}

	private void initHighlightViewHolder() {
		highlightViewHolder = new HighlightViewHolder(
				getApplicationContext(), currentMeasureWidth);
		renderHighlight(true);
	}

	/**
	 * Skipped after rotation so the current measure and beat survive; otherwise the markers are
	 * reset to the song start.
	 */
	public void initScrollAndMarkers() {

		if (!rotated) {
			if (Constants.METRONOME_ON) {
				initSoundManager();
			}

			scrollViewService = new ScrollViewService(measureCoordinates);

			initMarkers();

			currentMeasureOffset = scrollViewService
					.getMeasureXOffsetforMeasure(currentMeasureIndex);
		}
	}

	private void initSoundManager() {
		soundManager = new MetronomeSoundManager();
		soundManager.initSounds((GuitarTabsApp) getApplicationContext(),
				R.raw.click);
	}

	/**
	 * Gives the sound engine singleton the app and the song, using the device's alternative
	 * setting for this resolution.
	 */
	private void initSoundEngine(boolean resetTracks) {

		// Reset our Sound Engine
		SoundEngine.getInstance().setAppContext(appContext);

		SoundEngine.getInstance().initWithSong(resetTracks, DeviceUtil.soundEngineAlternativeSetting(appContext.getScreenResolution()));

	}

	private void initPlayback() {
		if (!rotated) {
			if (Constants.METRONOME_ON) {
				initSoundManager();
			}

			scrollViewService = new ScrollViewService(measureCoordinates);

			initMarkers();

			scrollThread = new ScrollingThread(this);
			scrollThread.setPlaybackScrollHandler(playbackScrollHandler);

			currentMeasureOffset = scrollViewService
					.getMeasureXOffsetforMeasure(currentMeasureIndex);
		}
		setupPlaybackButtons();
	}

	/**
	 * Initialize timing and GameLoop thread with our current song, devices data
	 *
	 */
	public void initIntegratedPlayback(boolean resetTracks) {
		initGameLoop();
		initSoundEngine(resetTracks);
	}

	/**
	 * The game loop lives in the app object and is created once. It is then reloaded with this
	 * song and given this activity as its timing delegate.
	 */
	private void initGameLoop() {

		if (appContext.getGameLoop() == null) {
			appContext.setGameLoop(new GTGameLoop(appContext));
		}

		appContext.getGameLoop().resetLoopWithSong(model.getGpSong());


		appContext.getGameLoop().getTiming().setTablatureDelegate(this);
	}

	/**
	 * Runs on the background thread at launch and on the UI thread on rotation. It reads the song
	 * id from the gpsongid extra (0 if absent) and fetches its row. Unless rotating, it picks the
	 * model: a fixed default file when there is no file name, a fresh parse when the id differs
	 * from the previous tab, otherwise a new model given the app's cached song or a reparse. A
	 * song without tracks ends the activity.
	 */
	private void initTablatureData() {

		dbHelper = new SQLiteDbAdapter(this);

		appContext = ((GuitarTabsApp) getApplicationContext());

		Intent intent = getIntent();
		if (intent != null) {
			modelID = intent.getIntExtra("gpsongid", 0);
		}

		// On startup, update all data
		updateModelTabByModelID();

		if (!rotated) {

			if (modelTab == null) {
				Log.e("GuitarTabs", "Model is NULL");
				model = TablatureViewService.getInstance().getTablatureViewModel(
                        "Aura Lee L1.gp5", 0, this.getFilesDir().getParent(),
						"files", getApplicationContext());
			} else if (modelTab.getSongFilename() == null || modelTab.getSongFilename().equals("")) {
				model = TablatureViewService.getInstance().getTablatureViewModel(
                        "Aura Lee L1.gp5", 0, this.getFilesDir().getParent(),
						"files", getApplicationContext());
			} else {
				if (modelID != appContext.getPreviousTabID()) {
					model = TablatureViewService.getInstance().getTablatureViewModel(
                            modelTab.getSongFilename(), trackSelected,
							this.getFilesDir().getParent(), "files",
							getApplicationContext());

					if (model.getGpSong() == null || model.getGpSong().getTracksCount() == 0) {
						cleanMemory();
						finish();
						Log.i("GuitarTabs", "gp file extension not supported yet, use default tab for now.");
						return;
					}

					// Store the initial tracker selection
					SharedPreferences settings = getSharedPreferences(
							"GTAPrefFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("trackSelected", trackSelected);
					editor.commit();

					// The stored selection is read straight back into the app object.
					appContext.setTrackSelected(settings.getInt("trackSelected", 0));
				} else {

					model = new TablatureViewModel();

					if (model.getGpSong() != null) {
						model.setGpSong(appContext.getGpSong());
					}else{
						model = TablatureViewService.getInstance().getTablatureViewModel(
								modelTab.getSongFilename(), trackSelected,
								this.getFilesDir().getParent(), "files",
								getApplicationContext());

					}

					if (model.getGpSong() == null || model.getGpSong().getTracksCount() == 0) {
						cleanMemory();
						finish();
						Log.i("GuitarTabs", "gp file extension not supported yet, use default tab for now.");
						return;
					}

				}
			}

			updateModelTitle();
			updateModelArtist();

			// Sets the GP Header data
			tempo = model.getGpSong().getGpHeader().getTempo();

			updateIsLyricTrack();

			appContext.setGpSong(model.getGpSong());

			appContext.setPreviousTabID(modelID);

			Log.i("GuitarTabs", "Tablature initialized, got data from parser.");
		}
		gpVersion = model.getGpSong().getGpHeader().getVersion();
		interpreter = model.getGpSong().getGpHeader().getInterpreter();
		totalMeasuresCount = model.getGpSong().getMeasuresCount();

		if (model.getGpSong().getTrackHeaders().get(trackSelected) != null){
			capo = model.getGpSong().getTrackHeaders().get(trackSelected).getCapo();
		}

		// Effects and chords availability comes from track 0, whatever track is selected.
		if (model.getGpSong().getTrackHeaders() != null && model.getGpSong().getTrackHeaders().size() > 0) {
			if (model.getGpSong().getTrackHeaders().get(0).getEffectsList() != null
					&& model.getGpSong().getTrackHeaders().get(0).getEffectsList().size()>0) {
				hasEffectsList = true;
			}
			if (model.getGpSong().getTrackHeaders().get(0).getChordsList() != null
					&& model.getGpSong().getTrackHeaders().get(0).getChordsList().size()>0) {
				hasChordsList = true;
			}

		}
	}

	/**
	 * Registers this activity for scroll callbacks. exceedsInitialSize uses the measure count
	 * known at this moment.
	 */
	private void initScrollContainer() {

		exceedsInitialSize = totalMeasuresCount > Constants.TABLATURE_VIEW_INITIAL_SIZE;

		tablatureScrollview = (TablatureScrollView) findViewById(R.id.scrollview);
		tablatureScrollview.setHorizontalScrollBarEnabled(false);
		tablatureScrollview.setVerticalScrollBarEnabled(false);
		tablatureScrollview.setHorizontalFadingEdgeEnabled(false);
		tablatureScrollview.setVerticalFadingEdgeEnabled(false);
		tablatureScrollview.setSmoothScrollingEnabled(true);

		tablatureScrollview.setScrollViewListener(this);

		scrollviewChildContainer = (RelativeLayout) findViewById(R.id.scrollview_content);
	}

	/**
	 * Widths come from TablatureViewService for the selected track. Coordinates are running sums
	 * that start after the header space: with header space 50 and widths 200, 180 and 220, the x
	 * values are 50, 250 and 430.
	 */
	private void initMeasureCalculations() {
		clearMeasureArrayLists();
		measureWidths.clear();
		measureCoordinates.clear();

		int xCoor = Constants.MEASURE_HEADER_SPACE;

		for (int i = 0; i < totalMeasuresCount; i++) {

			// Perform measureWidths and measureCoordinates

			int measureWidth = TablatureViewService.getInstance()
					.getMeasureWidth(model.getGpSong().getMeasureHeaders().get(i), model.getGpSong().getMeasureTrackPairs().get(i).get(trackSelected), false);

			measureWidths.add(measureWidth);
			measureCoordinates.add(xCoor);

			xCoor += (measureWidth);

		}
	}

	/**
	 * After rotation of a long song, recentres the window on the current measure and redraws it.
	 * Otherwise it attaches views for the first TABLATURE_VIEW_INITIAL_SIZE measures, or all of
	 * them if fewer, each tagged with its index. tailViewId becomes initial size minus 1 in either
	 * case.
	 */
	private void initMeasureViews() {
		if (rotated && exceedsInitialSize) {

			headViewId = Math.max(currentMeasureIndex / Constants.TABLATURE_POOL_SIZE
					* Constants.TABLATURE_POOL_SIZE - Constants.TABLATURE_POOL_SIZE, 0);
			tailViewId = Math.min(headViewId + Constants.TABLATURE_VIEW_INITIAL_SIZE - 1,
					totalMeasuresCount);
			clearAllViews = true;
			redrawAllViews();

		} else {

			int count;
			if (totalMeasuresCount > Constants.TABLATURE_VIEW_INITIAL_SIZE) {
				count = Constants.TABLATURE_VIEW_INITIAL_SIZE;
			} else {
				count = totalMeasuresCount;
			}

			for (int i = 0; i < count; i++) {

				GpMeasureHeaderVo measureHeaderVo = model.getGpSong().getMeasureHeaders().get(i);
				GpMeasureTrackPairVo measure = model.getGpSong().getMeasureTrackPairs().get(i).get(trackSelected);
				int measureWidth = measureWidths.get(i).intValue();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						measureWidth, LayoutParams.MATCH_PARENT);
				params.leftMargin = measureCoordinates.get(i);
				boolean isLastMeasure = false;
				if (measureHeaderVo.getDisplayNumber() == totalMeasuresCount){
					Log.i("SOJ", "Render last Measure");
					isLastMeasure = true;
				}
				addView(measureHeaderVo, measure, measureWidth, params, i, isLastMeasure);
			}

			headViewId = 0;
			tailViewId = Constants.TABLATURE_VIEW_INITIAL_SIZE - 1;
		}
	}

	/**
	 * Initial the current measure and current beat index markers.
	 */
	private void initMarkers() {
		isScrolling = false;
		curXOffset = 0;
		this.currentMeasureIndex = 0;
		this.currentBeatIndex = 0;
		// Requires the model and measureWidths to be ready and scrollViewService to be built over
		// measureCoordinates.
		this.currentMeasureTrackPair = model.getGpSong().getMeasureTrackPairs()
				.get(0).get(trackSelected);
		this.currentMeasureWidth = measureWidths.get(currentMeasureIndex);
		this.currentMeasureOffset = scrollViewService
				.getMeasureXOffsetforMeasure(currentMeasureIndex);

		this.currentMeasureHeader = model.getGpSong().getMeasureHeaders().get(
				currentMeasureIndex);

		this.currentTimeSignatureDenominator = currentMeasureHeader
				.getDenominator();
		this.currentTimeSignatureNumerator = currentMeasureHeader.getNumerator();

		computeBeatTempo();

		updateScrubberProgressWithMeasureNumber(currentMeasureIndex);
	}

	/**
	 * Touching the tablature while playing shows the bars and pauses. The listeners return false,
	 * so scrolling and clicks still proceed. A tap on the content pauses playback or toggles the
	 * bars.
	 */
	private void initScrollTouchListeners() {
		tablatureScrollview
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (isScrolling){
							areBarsVisible = true;
							toggleBars();
						}

						pausePlaybackOnTouch();

						return false;
					}
				});

		scrollviewChildContainer
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						pauseOrToggleBars();
					}

				});

		scrollviewChildContainer
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						pausePlaybackOnTouch();
						return false;
					}
				});
	}

	public GuitarTabsApp getAppContext() {
		return appContext;
	}

	/**
	 * While playing, a tap pauses and forces the bars visible; otherwise it flips their
	 * visibility.
	 */
	private void pauseOrToggleBars() {
		if (isScrolling) {
			pausePlaybackOnTouch();
			areBarsVisible = true;
			toggleBars();
		} else {
			areBarsVisible = !areBarsVisible;
			toggleBars();
		}
	}

	private void pausePlaybackOnTouch() {
		if (isScrolling) {
			playOrPauseGameLoop();
		}
	}

	/*
	 * Size the scroll view content to the total width of all measures
	 * plus room to scroll past the last measure
	 */
	private void setUpScrollViewChildContainer() {
		// Calculate the current total width dynamically
		int totalSongSize = 0;
		for (int width : measureWidths) {
			totalSongSize += width;
		}

		// The extra width is the display width minus 80 px plus the header space, so the last
		// measure can scroll toward the left edge. An 800 px display, 50 px header space and 10000
		// px of measures give 10770 px.
		int endAllowanceWidth = Tools.getDisplayWidth(this) - 45
				- 35 + Constants.MEASURE_HEADER_SPACE;

		int bufferSongSize = totalSongSize + endAllowanceWidth;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				bufferSongSize, LayoutParams.MATCH_PARENT);

		scrollviewChildContainer.setLayoutParams(params);

	}

	/**
	 * Allocates the lists on first use and clears them otherwise, so the references returned by
	 * getMeasureWidths stay the same objects.
	 */
	private void clearMeasureArrayLists() {
		if (measureWidths != null) {
			measureWidths.clear();
		} else {
			measureWidths = new ArrayList<Integer>();
		}
		if (measureCoordinates != null) {
			measureCoordinates.clear();
		} else {
			measureCoordinates = new ArrayList<Integer>();
		}

		if (nonEmptyMeasures != null) {
			nonEmptyMeasures.clear();
		} else {
			nonEmptyMeasures = new ArrayList<Integer>();
		}
	}

	private void clearViewPool() {
		if (viewPool != null) {
			viewPool.clear();
		} else {
			viewPool = new ArrayList<Integer>();
		}
	}

	/**
	 * Retrieves a TabBrowserListItemVO from the database for the passed in
	 * song/tab ID.
	 *
	 * @param intentID
	 * @return
	 */
	private TabBrowserListItemVo getTabInfo(int intentID) {

		// Reads only the first matching row, taking title, artist, difficulty, genre, file name
		// and format from columns 1 to 6. With no row, or on an error, it returns an object with
		// no fields set. The cursor goes to the activity's cursor management, and the database is
		// closed in every case.
		TabBrowserListItemVo returnTabObject = null;
		try {
			returnTabObject = new TabBrowserListItemVo();

			// Open our database first to read/write
			dbHelper.open();

			cursor = dbHelper.searchTabsByID(intentID);

			// Sets the context-unique database cursor data
			startManagingCursor(cursor);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				returnTabObject.setSongTitle(cursor.getString(1));
				returnTabObject.setSongArtist(cursor.getString(2));
				returnTabObject.setSongDifficulty(cursor.getString(3));
				returnTabObject.setSongGenre(cursor.getString(4));
				returnTabObject.setSongFilename(cursor.getString(5));
				returnTabObject.setSongFileformat(cursor.getString(6));

				cursor.moveToNext();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("GuitarTabs", "Error in getting dummy GP Song");
		} finally {
			dbHelper.close();
		}

		return returnTabObject;

	}

	/**
	 * This method displays the Lite Version Overlay screen for the user.
	 */
	private void showLiteDialog() {
        TablatureViewHelper.showLiteDialog(this);
	}

	private int getGpVersionNumber(String gpVersion) {
		return TablatureViewHelper.getGpVersionNumber(gpVersion);
	}

	/**
	 * A full wake lock keeps the screen on at full brightness while held; onResume acquires it and
	 * onPause releases it.
	 */
	private void setPowerManagement() {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK,
				"DoNotDimScreen");
	}

	/**
	 * Drops the app-wide song reference.
	 */
	private void cleanMemory(){
		if(appContext.getGpSong()!=null){
			appContext.setGpSong(null);
		}else{
			Log.i("GC","appContext is null.");
		}

	}

	/**
	 * Derives the beat tempo from useTempo, then the resolved tempo with the denominator and the
	 * measure duration with the numerator. Call it after the tempo or the time signature changes.
	 */
	public void computeBeatTempo(){
		this.currentBeatTempo = TablatureViewHelper.computeCurrentBeatTempo(useTempo);
		this.currentResolvedBeatTempo = TablatureViewHelper.computeResolvedBeatTempo(currentBeatTempo, currentTimeSignatureDenominator);
		this.currentMeasureDuration = TablatureViewHelper.computeCurrentMeasureDuration(currentBeatTempo, currentTimeSignatureNumerator);
	}

    /**
     * Renders the loop range into one image. Each measure is drawn into a horizontal PreviewLayout
     * at 400 px high. The container is measured and laid out at the summed width, drawn into an
     * RGB_565 bitmap and inserted into MediaStore images under the song title.
     */
    private void generatePreviewImage() {

		PreviewLayout previewContainer = new PreviewLayout(this);
		previewContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams previewContainerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		previewContainer.setLayoutParams(previewContainerParams);
		int maxWidth = 0;

		Bitmap result;
		Canvas canvas;
		MeasureView mv;
		int measureWidth;
		GpMeasureHeaderVo gpMeasureHeader;
		for (int i = startLoopIndex; i <= endLoopIndex; i++) {

			mv = new MeasureView(appContext);
			mv.setScreenResolution(screenResolution);
			mv.setNumStrings(model.getGpSong().getTrackHeaders()
					.get(trackSelected).getNumberOfStrings());
			gpMeasureHeader = model.getGpSong().getMeasureHeaders().get(i);
			mv.setGpMeasureHeader(gpMeasureHeader);
			mv.setGpMeasureBody(model.getGpSong().getMeasureTrackPairs().get(i)
					.get(trackSelected));
			mv.setMeasureCount(gpMeasureHeader.getDisplayNumber());
			mv.setTag(i);
			mv.setItemId(gpMeasureHeader.getDisplayNumber());
			mv.setGpVersion(this.getGpVersionNumber(gpVersion));
			mv.setLinkedBeats(model.getGpSong().getLinkedBeats());
			mv.setEffectsPoints(model.getGpSong().getEffectsPoints());
			mv.setLastMeasure(endLoopIndex == totalMeasuresCount-1);

			mv.setLyricTrack(isLyricTrack);


			measureWidth = measureWidths.get(i);

			maxWidth += measureWidth;
			result = Bitmap.createBitmap(measureWidth, 400, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(result);
			canvas.setBitmap(result);

			mv.draw(canvas);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					measureWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.width = measureWidth;
			params.leftMargin = measureCoordinates.get(i);
			mv.setLayoutParams(params);
			previewContainer.addView(mv, params);
		}

		int heightSpec = 400;
		int widthSpec = maxWidth;
		widthSpec = View.MeasureSpec.makeMeasureSpec(widthSpec,
				View.MeasureSpec.EXACTLY);
		heightSpec = View.MeasureSpec.makeMeasureSpec(heightSpec,
				View.MeasureSpec.EXACTLY);
		previewContainer.measure(widthSpec,
				heightSpec);
		previewContainer.layout(0, 0,
				maxWidth,
				400);

		Bitmap bitmap = Bitmap
				.createBitmap(
						maxWidth,
						400,
                        Bitmap.Config.RGB_565);
		Canvas canvas2 = new Canvas(bitmap);
		previewContainer.setWidth(maxWidth);
		previewContainer.setHeight(400);
		previewContainer.draw(canvas2);

		MediaStore.Images.Media.insertImage(
				getContentResolver(), bitmap, this.modelTitle, null);

		Tools.createSimpleAlertDialog(this, "Preview Image generated.", "").show();
	}

	public void stopAllUIEvents() {
		// Stop the metronome sounds
		cancelSoundManager();

		// Stop any Handler updates
		cancelHandlerTasks();

	}

	public boolean isCountdownOn() {

		return isCountdownOn;
	}

	/**
	 * Loop bounds for the game loop, set only while isLoopMarkersOn. An unset start falls back to
	 * 0 and an unset end to the last measure; both are -1 otherwise.
	 */
	public int playbackStartLoop() {
		return isLoopMarkersOn ? startLoopIndex != -1 ? startLoopIndex : 0 : -1;
	}

	public int playbackEndLoop() {
		return isLoopMarkersOn ? endLoopIndex != -1 ? endLoopIndex : this.model.getGpSong().getMeasureHeaders().size()-1 : -1;
	}

    /**
     * Reloads the sound-font list from the database when the app's list is missing or empty, or
     * when checklist is true. Errors are logged and leave the list as it was.
     */
    public void resetUpAvailableSoundFontsInAppContext(boolean checklist) {


        try {

            if (appContext != null) {
                boolean reset = false;
                if (appContext.getAvailableSoundFonts() == null) {
                    appContext.setAvailableSoundFonts(new  ArrayList<SoundFont>());
                    reset = true;
                }

                if (appContext.getAvailableSoundFonts().isEmpty()) {
                    reset = true;
                }

                if (reset || checklist) {
                    appContext.setAvailableSoundFonts(getAvailableSoundFontInSQL());
                }
            }

        } catch (Exception e) {
            Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR IN TablatureViewActivity | resetUpAvailableSoundFontsInAppContext | " + e.getMessage());
            e.printStackTrace();
        }
    }

	/**
	 * Retrieves the list of sound fonts stored in the database.
	 *
	 * @return
	 */
	private ArrayList<SoundFont> getAvailableSoundFontInSQL() {
		// Builds a SoundFont for each row whose id and file name are non-null, with synth id 0 and
		// the optional instruments, date and path from columns 2 to 4. Errors are logged, and the
		// fonts read so far are returned.
		SoundFont returnObject= null;
		ArrayList<SoundFont> returnList= new  ArrayList<SoundFont>();

        String AP = "DebugPlayback";
		try {
			// Open our database first to read/write
			dbHelper = new SQLiteDbAdapter(this);
            dbHelper.open();

			cursor = dbHelper.fetchAllSoundFonts();
			startManagingCursor(cursor);

			if (cursor!=null && cursor.getCount()>0) {
				if (!cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            if (cursor.getColumnCount() > 0) {
                                if (!cursor.isNull(0) && !cursor.isNull(1) && !cursor.isNull(0) ) {
                                    returnObject = new SoundFont();
                                    returnObject.setId(cursor.getInt(0));
                                    returnObject.setSynthId(0);
                                    if (!cursor.isNull(1)){
                                        returnObject.setFilename(cursor.getString(1));
                                    }
                                    if (!cursor.isNull(2)) {
                                        returnObject.setMidiInstrumentsSupported(cursor.getString(2));
                                    }
                                    if (!cursor.isNull(3)) {
                                        returnObject.setDownloadedDate(cursor.getString(3));
                                    }
                                    if (!cursor.isNull(4)) {
                                        returnObject.setFilePath(cursor.getString(4));
                                    }



                                    returnList.add(returnObject);
                                }
                            }
                            cursor.moveToNext();
                        }
                    }
					if(cursor != null) {
						stopManagingCursor(cursor);
						if (!cursor.isClosed()) {
							cursor.close();
						}
						cursor = null;
					}
				}
			}
			dbHelper.close();
        } catch (Exception e) {
			Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR IN TablatureViewActivity | getAvailableSoundFontInSQL | "+e.getMessage());
			e.printStackTrace();
		}
		if(returnList.isEmpty()){
            Log.i("DebugPlayback", System.currentTimeMillis() + " IN TablatureViewActivity | getAvailableSoundFontInSQL | NO FONTS FOUND ON SQL!");
        }

        Log.i(AP,"Finish: getAvailableSoundFontInSQL");
		return returnList;

	}

	public ArrayList<Integer> getMeasureWidths() {
		return measureWidths;
	}

	public void setMeasureWidths(ArrayList<Integer> measureWidths) {
		this.measureWidths = measureWidths;
	}

	/**
	 * Marks blocks of INDICATOR_BLOCK measures that contain any non-rest beat, recording each
	 * block by its first index. i is advanced inside the inner loop, so the outer i++ lands on the
	 * next block's start (0, 2, 4 and so on).
	 */
	private void checkForNonEmptyMeasures() {
		displayIndicator = true;
		ArrayList<GpBeatVo> blockBeats = new ArrayList<GpBeatVo>();
		ArrayList<ArrayList<GpMeasureTrackPairVo>> measureTrackPairs = model.getGpSong().getMeasureTrackPairs();

		int startMeasureIndex;
		boolean empty;
		for (int i = 0; i < totalMeasuresCount; i++) {
			startMeasureIndex = i;
			blockBeats.clear();
			empty = true;

			for (int j = 0; j < INDICATOR_BLOCK; j++) {

				if(i + j < totalMeasuresCount) {
					blockBeats.addAll(measureTrackPairs.get(i + j).get(trackSelected).getBeats());
				}

				if (j < 1) {
					i = i + 1;
				}
			}

			for (GpBeatVo beat : blockBeats) {
				if (!beat.isRestBeat()) {
					empty = false;
					break;
				}
			}

			if (!empty) {
				nonEmptyMeasures.add(startMeasureIndex);
			}
		}

		// The block count rounds up: 7 measures give 3 + 1 = 4 blocks. When every block has notes,
		// the indicator is hidden.
		int totalBlocks = totalMeasuresCount / INDICATOR_BLOCK;
		totalBlocks = totalBlocks + (totalMeasuresCount % INDICATOR_BLOCK);

		if(totalBlocks == nonEmptyMeasures.size()){
			displayIndicator = false;
		}
	}

	/**
	 * Empties the container first so repeated calls do not stack views, then adds a
	 * NonEmptyMeasuresView spanning the display width after a one-pixel-high off-screen draw.
	 */
	private void drawNonEmptyMeasuresIndicator() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.emptyMeasuresIndicator);
		rl.removeAllViews();

		if (displayIndicator) {
			int width = Tools.getDisplayWidth(this);

			NonEmptyMeasuresView view = new NonEmptyMeasuresView(appContext,
					width, nonEmptyMeasures, totalMeasuresCount);
			Bitmap b = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			view.draw(c);
			rl.addView(view);
		}
	}

	/**
	 * Removes the start, end and bar views by tag, unsets both indices and closes the loop menu if
	 * it is open.
	 */
	protected void clearLoop(){
		ImageView startLoop = (ImageView) scrollviewChildContainer.findViewWithTag(Constants.START_LOOP_TAG);
		if(startLoop != null){
			scrollviewChildContainer.removeView(startLoop);
		}
		ImageView endLoop = (ImageView) scrollviewChildContainer.findViewWithTag(Constants.END_LOOP_TAG);
		if (endLoop != null){
			scrollviewChildContainer.removeView(endLoop);
		}
		View loopBarView = scrollviewChildContainer.findViewWithTag(Constants.LOOP_BAR_TAG);
		if (loopBarView != null){
			scrollviewChildContainer.removeView(loopBarView);
		}

		startLoopIndex = -1;
		endLoopIndex = -1;

		hideLoopMenu();
	}

	private void hideLoopMenu() {
		if (loopMenuVisible) {
			showLoopMenu();
		}
	}

	/**
	 * Toggles the loop menu. It is 210 dp wide with the clear button visible when both markers are
	 * set, and 140 dp wide with clear hidden otherwise. hideLoopMenu relies on this toggle to
	 * close it.
	 */
	protected void showLoopMenu() {
		boolean hasCompleteLoop = (startLoopIndex >= 0 && endLoopIndex >= 0);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hasCompleteLoop ? 210 : 140, metrics);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loopMenuView.getLayoutParams();
		layoutParams.width = widthPx;
		loopMenuView.setLayoutParams(layoutParams);

		clearLoopButton.setVisibility(hasCompleteLoop ? View.VISIBLE : View.INVISIBLE);

		loopMenuView.setVisibility( loopMenuVisible ? View.INVISIBLE : View.VISIBLE);
		loopMenuVisible = !loopMenuVisible;
	}

	/**
	 * Marks the current measure as the loop start and scrolls to its first beat. The scroll offset
	 * is stored so playback can start there.
	 */
	protected void assignStartLoop() {

		int startIndex = currentMeasureIndex;

		// Ensure we are starting at the beginning of the measure
		int startOffset = scrollViewService
				.getStartMeasureOffsetForMeasureIndex(currentMeasureIndex,
						currentMeasureHeader);

		scrollTablatureViewTo(startOffset, false);

		startLoopOffsetMarker = startOffset;

		addStartLoop(startIndex);

		hideLoopMenu();

		startLoopIndex = startIndex;

		checkForCompleteLoop();
	}

	protected void assignEndLoop() {
		int endIndex = currentMeasureIndex;

		// Scroll to the middle of the measure
		int endOffset = scrollViewService
				.getStartMeasureOffsetForMeasureIndex(currentMeasureIndex,
						currentMeasureHeader);

		endOffset += measureWidths.get(currentMeasureIndex) / 2;

		scrollTablatureViewTo(endOffset, false);

		addEndLoop(endIndex);

		hideLoopMenu();

		endLoopIndex = endIndex;

		checkForCompleteLoop();
	}

	/**
	 * Swapping redraws both markers at their new measures before the bar is laid out from start to
	 * end.
	 */
	private void checkForCompleteLoop() {
		if (startLoopIndex >= 0 && endLoopIndex >= 0) {
			// Switch them if necessary to keep the loop marker view positive
			if (startLoopIndex > endLoopIndex) {
				int temp = endLoopIndex;
				endLoopIndex = startLoopIndex;
				startLoopIndex = temp;

				addStartLoop(startLoopIndex);
				addEndLoop(endLoopIndex);
			}
			addLoopBar(startLoopIndex, endLoopIndex);
		}
	}

	private void updateLoops(){
		if (startLoopIndex >= 0) {
			addStartLoop(startLoopIndex);
		}
		if (endLoopIndex >= 0 ) {
			addEndLoop(endLoopIndex);
		}
		checkForCompleteLoop();
	}

	/**
	 * In portrait the markers start five string gaps above the first line; in landscape, one gap
	 * less 15 px above it. With y 200 and a gap of 20, portrait gives 100 and landscape 195.
	 */
	private int getLoopMusicalScoreOffset(int y, int stringDistance, boolean isPortrait){

		int MusicalLoopMarksYOffset, yOffset;

		if(isPortrait){
			yOffset = y - (stringDistance*5);
		}else{
			yOffset = y - (stringDistance - 15);
		}

		MusicalLoopMarksYOffset = yOffset;

		return MusicalLoopMarksYOffset;
	}

	/**
	 * Reuses the tagged marker view if present. The marker spans (strings + 1) gaps, starting two
	 * gaps above the first string, and sits at the measure's left edge. With 6 strings and a 20 px
	 * gap it is 140 px high and begins 40 px above the first string.
	 */
	private void addStartLoop(int startMeasureIndex) {
		ImageView startLoop = (ImageView) scrollviewChildContainer.findViewWithTag(Constants.START_LOOP_TAG);
		boolean alreadyAdded = startLoop != null;

		if (startLoop == null) {
			startLoop = new ImageView(appContext);
			startLoop.setAdjustViewBounds(true);
			startLoop.setTag(Constants.START_LOOP_TAG);
		}

		boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

		startLoop.setImageResource(isPortrait ? R.drawable.loop_marker_start_portrait : R.drawable.loop_marker_start_landscape);

		// Calculate top offset
		int numberOfStrings = model.getGpSong().getTrackHeaders().get(
				trackSelected).getNumberOfStrings();

		BasicRenderer basicRenderer = BasicRenderer.getInstance();
		int[] stringsY = basicRenderer.getStringYCoordinates(
				numberOfStrings, orientation, screenResolution);

		int stringDistance = isPortrait ? Constants.STRING_DISTANCE_PORT
				: Constants.STRING_DISTANCE_LAND;

		int markHeight = (numberOfStrings+1)*stringDistance;
		int yOffset = stringsY[0] - stringDistance*2;

		if(appContext.isMusicalScoreOn()){
			yOffset = getLoopMusicalScoreOffset(stringsY[0], stringDistance, isPortrait);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				startLoop.getDrawable().getIntrinsicWidth(), markHeight);
		params.topMargin = yOffset;

		params.leftMargin = measureCoordinates.get(startMeasureIndex);

		startLoop.setLayoutParams(params);

		if (!alreadyAdded) {
			scrollviewChildContainer.addView(startLoop);
		}
	}

	private void addEndLoop(int endMeasureIndex) {
		ImageView endLoop = (ImageView) scrollviewChildContainer.findViewWithTag(Constants.END_LOOP_TAG);
		boolean alreadyAdded = endLoop != null;

		if (endLoop == null) {
			endLoop = new ImageView(appContext);
			endLoop.setAdjustViewBounds(true);
			endLoop.setTag(Constants.END_LOOP_TAG);
		}

		boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

		endLoop.setImageResource(isPortrait ? R.drawable.loop_marker_end_portrait : R.drawable.loop_marker_end_landscape);

		// Calculate top offset
		int numberOfStrings = model.getGpSong().getTrackHeaders().get(
                trackSelected).getNumberOfStrings();

		BasicRenderer basicRenderer = BasicRenderer.getInstance();
		int[] stringsY = basicRenderer.getStringYCoordinates(
                numberOfStrings, orientation, screenResolution);

		int stringDistance = isPortrait ? Constants.STRING_DISTANCE_PORT
				: Constants.STRING_DISTANCE_LAND;

        int markHeight = (numberOfStrings+1)*stringDistance;
		int yOffset = stringsY[0] - stringDistance*2;

		if(appContext.isMusicalScoreOn()){
			yOffset = getLoopMusicalScoreOffset(stringsY[0], stringDistance, isPortrait);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                endLoop.getDrawable().getIntrinsicWidth(), markHeight);
        params.topMargin = yOffset+7;
		int leftMargin = measureCoordinates.get(endMeasureIndex);
		// The end marker's right edge meets the measure's right edge, and the marker sits 7 px
		// lower than the start marker.
		params.leftMargin = leftMargin + measureWidths.get(endMeasureIndex) - endLoop.getDrawable().getIntrinsicWidth();
		endLoop.setLayoutParams(params);

		if (!alreadyAdded) {
			scrollviewChildContainer.addView(endLoop);
		}

	}

	/**
	 * Translucent red band (alpha 38) running from the start measure's left edge across the summed
	 * widths through the end measure. It starts one gap above the first string and is (strings -
	 * 1) gaps high: 100 px for 6 strings at 20 px.
	 */
	private void addLoopBar(int startMeasureIndex, int endMeasureIndex){
		View loopBarView = scrollviewChildContainer.findViewWithTag(Constants.LOOP_BAR_TAG);
		boolean alreadyAdded = loopBarView != null;

		if(loopBarView == null){
			loopBarView = new View(appContext);
			loopBarView.setTag(Constants.LOOP_BAR_TAG);
			loopBarView.setBackgroundColor(Color.argb(38, 204, 0, 0));
		}
		boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

		int numberOfStrings = model.getGpSong().getTrackHeaders().get(
                trackSelected).getNumberOfStrings();

		BasicRenderer basicRenderer = BasicRenderer.getInstance();
		int[] stringsY = basicRenderer.getStringYCoordinates(
                numberOfStrings, orientation, screenResolution);

		int stringDistance = isPortrait ? Constants.STRING_DISTANCE_PORT
				: Constants.STRING_DISTANCE_LAND;

		int yOffset = stringsY[0] - stringDistance;
		int markHeight = (numberOfStrings - 1)*stringDistance;

		int markWidth = 0, markerRangeWidth;
		int leftMargin;

		for(int i = startMeasureIndex; i <= endMeasureIndex; i++){
			markWidth = markWidth + measureWidths.get(i);
		}

		if(appContext.isMusicalScoreOn()){
			yOffset = getLoopMusicalScoreOffset(stringsY[0], stringDistance, isPortrait);
			yOffset = yOffset + stringDistance + 3;

		}

		markerRangeWidth = markWidth;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(markerRangeWidth, markHeight);
		params.topMargin = yOffset;
		leftMargin = measureCoordinates.get(startMeasureIndex);
		params.leftMargin = leftMargin;
		loopBarView.setLayoutParams(params);

		if (!alreadyAdded) {
			scrollviewChildContainer.addView(loopBarView);
		}
	}

	/************************************
	 * SCRUBBER METHODS - START
	 ***********************************/

	private void setUpScrubber() {
		this.scrubberMeasure = 1;
		this.scrubber = (SeekBar) findViewById(R.id.progress);
		// If SEEKBAR_MAX_PROGRESS were 1000, 41 measures would give floor(1000 / 40) = 25 steps
		// per measure and a max of 1000. Longer songs get multiplier 1, so the max is the last
		// index. A one-measure song divides by 0.0, and the int cast of the infinite quotient
		// gives Integer.MAX_VALUE.
		scrubberProgressMultiplier = (int) Math.max(1, Math.floor(Constants.SEEKBAR_MAX_PROGRESS /(totalMeasuresCount - 1.0)));
		this.scrubber.setMax((totalMeasuresCount - 1)
				* scrubberProgressMultiplier);
		this.scrubberMeasureNumberText = (TextView) findViewById(R.id.progressMeasureNumber);
		this.scrubberPercentageText = (TextView) findViewById(R.id.progressMeasurePercentage);
		this.scrubber.setOnSeekBarChangeListener(this);
	}

	/**
	 * While playing, the handler's UPDATE_SCRUBBER_PROGRESS case runs directly instead of being
	 * queued; otherwise the bar is set at once if it exists. Progress is the measure's first step,
	 * index times multiplier, and this programmatic change only updates the label.
	 */
	private void updateScrubberProgressWithMeasureNumber(int newMeasureIndex) {

		if (isScrolling) {
			Message m = playbackScrollHandler.obtainMessage();
			m.what = UPDATE_SCRUBBER_PROGRESS;
			m.arg1 = scrubberProgressMultiplier * newMeasureIndex;

			playbackScrollHandler.handleMessage(m);
		} else {
			if (scrubber != null) {
				scrubber.setProgress(scrubberProgressMultiplier
						* newMeasureIndex);
			}
		}
	}

	/**
	 * Programmatic changes only update the label; user drags also move the tablature.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		updateMeasureLabel(progress);

		if (fromUser) {

			updateTablaturePosition(progress);

		}
	}

	/**
	 * A drag during playback pauses it and records that playback should resume when the drag ends.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (isScrolling) {
			isScrolling=false;
			scrubberPauseScrolling = true;
			pauseGameLoop(true);
		}

		updateMeasureLabel(seekBar.getProgress());
	}

	/**
	 * positionedFromScrubber makes the resulting scroll take its measure from the scrubber in
	 * manuallyUpdateMarkers. If the drag paused playback, playback resumes from the current beat
	 * start.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		positionedFromScrubber = true;
		int progress = seekBar.getProgress();

		updateMeasureLabel(progress);
		updateTablaturePosition(progress);

		if (scrubberPauseScrolling) {
			isScrolling = true;
			getAdjustedBeatWidth(true);
			startGameLoop();
			if (isScrolling) {
				setUpActivityOnScrolling();
			}
			scrubberPauseScrolling = false;
		}
	}

	/**
	 * The labels and scrubberXOffset change only when the measure changes, so the percentage text
	 * also updates only on measure changes.
	 */
	private void updateMeasureLabel(int progress) {
		int measureNumber = getMeasureNumberFromScrubberProgress(progress);
		if (this.scrubberMeasure != measureNumber) {
			this.scrubberMeasure = measureNumber;
			updateMeasureNumberText(measureNumber);

			int measureIndex = measureNumber - 1;
			this.scrubberXOffset = scrollViewService
					.getStartMeasureOffsetForMeasureIndex(measureIndex,
							this.model.getGpSong().getMeasureHeaders()
									.get(measureIndex));

			int tablaturePercentage = getTablaturePercentage(progress);
			if (this.scrubberPercentage != tablaturePercentage) {
				this.scrubberPercentage = tablaturePercentage;
				updateTablaturePercentage(tablaturePercentage);
			}
		}
	}

	private void updateTablaturePosition(int progress) {
		// At measure 1 and 0%, the view goes to x 0, which shows the header before the first
		// measure.
		if (this.scrubberMeasure == 1 && this.scrubberPercentage == 0) {
			scrollTablatureViewTo(0, true);
		} else {
			positionTablatureFromScrubber(progress);
		}
	}

	private void positionTablatureFromScrubber(int progress) {

		// Fraction of the measure covered by the extra steps. With multiplier 25, progress 60 in
		// measure 3 gives (60 - 50) / 25 = 0.4, so the view scrolls to 40% of that measure's width
		// past its start.
		double withinMeasurePercentage = ((double) (progress - (scrubberMeasure - 1) * scrubberProgressMultiplier))
				/ scrubberProgressMultiplier;
		int width = (int) (measureWidths.get(scrubberMeasure - 1) * withinMeasurePercentage);
		scrollTablatureViewTo(scrubberXOffset + width, true);
	}

	private void updateMeasureNumberText(int measureNumber) {
		this.scrubberMeasureNumberText.setText(measureNumber + " - ");
	}

	private void updateTablaturePercentage(int tablaturePercentage) {
		this.scrubberPercentageText.setText(tablaturePercentage + "%");
	}

	/**
	 * Truncated percentage: progress 60 of 1000 gives 6.
	 */
	public int getTablaturePercentage(int progress) {
		return (int) (((double) progress / scrubber.getMax()) * 100);
	}

	/**
	 * progress / multiplier is integer division before floor, so progress 60 at 25 steps is
	 * measure 2 + 1 = 3. The result never exceeds the measure count.
	 */
	public int getMeasureNumberFromScrubberProgress(int progress) {
		return Math.min(
				(int) (Math.floor(progress / scrubberProgressMultiplier) + 1),
				totalMeasuresCount);
	}

	/************************************
	 * SCRUBBER METHODS - END
	 ***********************************/
}
