/*
 * Shows one song from the local tab database as a scrolling score for tablets: rows of
 * pre-rendered staff and tablature bitmaps, a draggable beat pointer, beat highlights, a fretboard
 * that pins the current beat's notes, loop markers, a row scrubber and timed playback. Loading
 * runs loadSongModel, then processSongModel to build one InternalMeasure per measure, then
 * doCalculationsForMeasures to pack measures into screen-wide rows, then the render-data and
 * height passes. After that, loadAllTablatureBlocks draws only a window of rows as the view
 * scrolls. The pointer's content coordinates are turned back into row, measure and beat by
 * updateMarkersFromBeatXY, and the game loop, sound engine and playback thread read those cur*
 * fields through the public getters and appContext. Row data must exist before any coordinate
 * lookup, so each rotation, track change or settings reload rebuilds rows and heights first and
 * only then restores the saved pointer point.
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
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.GpParser;
import com.elnomex.guitartabs.business.Metronome;
import com.elnomex.guitartabs.business.MetronomeSoundManager;
import com.elnomex.guitartabs.business.SoundEngine;
import com.elnomex.guitartabs.business.TabBrowserService;
import com.elnomex.guitartabs.business.TablatureViewService;
import com.elnomex.guitartabs.business.TabletPlaybackThread;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.model.InternalMeasure;
import com.elnomex.guitartabs.model.TablatureViewModel;
import com.elnomex.guitartabs.model.YBlockData;
import com.elnomex.guitartabs.popup.ChordsPopup;
import com.elnomex.guitartabs.popup.LoopSettingsPopup;
import com.elnomex.guitartabs.popup.SettingsPopup;
import com.elnomex.guitartabs.popup.TabInfoPopup;
import com.elnomex.guitartabs.popup.TracksPopup;
import com.elnomex.guitartabs.renderer.BasicRenderer;
import com.elnomex.guitartabs.service.TablatureViewHelper;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.util.Tools;
import com.elnomex.guitartabs.util.VerticalSeekBar;
import com.elnomex.guitartabs.view.FretboardView;
import com.elnomex.guitartabs.view.HighlightView;
import com.elnomex.guitartabs.view.MusicalScoreBlockCanvas;
import com.elnomex.guitartabs.view.MusicalScoreData;
import com.elnomex.guitartabs.view.TablatureBlockCanvas;
import com.elnomex.guitartabs.view.TablatureData;
import com.elnomex.guitartabs.view.TabletTablatureContent;
import com.elnomex.guitartabs.view.TabletTablatureScrollView;
import com.elnomex.guitartabs.view.TabletTablatureScrollViewListener;
import com.elnomex.guitartabs.view.TrackRenderingData;
import com.elnomex.guitartabs.vo.GTGameLoop;
import com.elnomex.guitartabs.vo.GpBeatVo;
import com.elnomex.guitartabs.vo.GpMeasureHeaderVo;
import com.elnomex.guitartabs.vo.GpMeasureTrackPairVo;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GpTrackHeaderVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.PlaybackJumpEvent;
import com.elnomex.guitartabs.vo.SoundFont;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the scroll view's listener, handling scroll changes, the post-layout restore, drag
 * snapping for the pointer and loop markers, and pointer moves. It also listens to the vertical
 * row scrubber.
 */
public class TabletTablatureViewActivity extends BaseActivity implements TabletTablatureScrollViewListener, VerticalSeekBar.OnSeekBarChangeListener {
	
	String className = "TatbletTablatureViewActivity";
	
	private SQLiteDbAdapter dbHelper;			
	private Cursor cursor;					
	private TablatureViewModel model;
	private TabBrowserListItemVo modelTab;

	private GuitarTabsApp appContext;
	private boolean isKindleFire = false;
	ProgressDialog progressDialog;

	private int modelID = 0;					
	private int trackSelected = 0;						
	private String gpVersion;
	private boolean isLyricTrack;						
	/**
	 * One entry per measure in song order, so the list index equals the measure index and
	 * measureNumber is that index plus one. Each call to doCalculationsForMeasures rewrites the
	 * rows, widths and multipliers in these entries.
	 */
	public ArrayList<InternalMeasure> internalMeasures = new ArrayList<InternalMeasure>();
	/**
	 * Top y of each row's first drawn block, stored at index row minus one.
	 * updateTablatureBlocksHeight rebuilds it and getYBlock scans it, so it must be rebuilt
	 * whenever row heights change.
	 */
	public ArrayList<Integer> yTopMargins = new ArrayList<Integer>();
	/**
	 * One entry per row of packed measures, at index row minus one, holding the row's x offsets,
	 * 0-based measure indices, width, height and note-range data. doCalculationsForMeasures clears
	 * and refills it.
	 */
	public ArrayList<YBlockData> yBlockData = new ArrayList<YBlockData>();		
	/**
	 * Number of rows, taken from the last measure's row in doCalculationsForMeasures; rows are
	 * numbered from 1 to this value.
	 */
	private int totalBlocksCount = 0;
	/**
	 * Bounds of the row window that had views before the latest window change;
	 * loadAllTablatureBlocks recycles whatever part of it falls outside the new window.
	 */
	private int prevHeadBlock = 0;
	private int prevEndBlock = 0;
	/**
	 * Row the scroll position was in before the last row change; it is compared with scrollYIndex
	 * to tell scrolling down from scrolling up.
	 */
	private int prevScrollYIndex = -1;
	/**
	 * Row of the current scroll position. A value of -1 means no window has been laid out yet,
	 * which makes newUpdateBlocksToDisplay start a fresh window.
	 */
	private int scrollYIndex = -1;
	private int screenWidth, screenHeight;									
	/**
	 * Device class from appContext; it stays -1 until doAfterSettingContentView reads it.
	 */
	private int screenResolution = -1;

	/**
	 * Set on each configuration change so the next layout pass rebuilds the row views and the
	 * fretboard view and restores the saved pointer point.
	 */
	private boolean rotated = false;
	/**
	 * Content coordinates of the beat the pointer was on before a relayout. Once the new rows
	 * exist, the view scrolls back to this point and the pointer moves to it.
	 */
	private int rotateStartScrollX = 0;
	private int rotateStartScrollY = 0;
	/**
	 * Pointer state derived from the pointer's coordinates. Measure and beat are 0-based; they are
	 * set to -1 before a redraw so the next updateMarkersFromBeatXY reloads every measure field.
	 */
	private int curMeasureIndex = -1;
	/**
	 * 1-based row of the pointer.
	 */
	private int curYBlock = 0;
	/**
	 * 0-based position of the pointer's measure within its row.
	 */
	private int curXBlockIndex = 0;
	private int curBeatIndex = -1;
	/**
	 * The pointer beat's x measured from the start of its measure, including the leading offset
	 * for beat 0.
	 */
	private int curBeatXOffset = -1;
	private InternalMeasure curInternalMeasure = null;
	private GpMeasureHeaderVo curMeasureHeader;
	private GpMeasureTrackPairVo curMeasureTrackPair;
	/**
	 * X offset of each beat from the start of the current measure; getBeatOffsets refills this
	 * list in place.
	 */
	private ArrayList<Integer> curBeatOffsets = new ArrayList<Integer>();
	/**
	 * Staff line y positions for the current measure, as returned by BasicRenderer.drawStaff,
	 * handed to the highlight view.
	 */
	private int[] curMusicalStringsY = null;
	/**
	 * How many note positions the current measure's highest note reaches above the staff; see
	 * getCurrentMusicalOffset.
	 */
	private float curMusicalOffset = 0;									
	/**
	 * Points of the beat being played and of the beat after it, both set by scrollToNextBeat. On
	 * the next call, updateMarkers moves the markers to nextBeatPoint.
	 */
	private Point curBeatPoint = new Point(0, 0);								
	private Point nextBeatPoint = new Point(0, 0);
	/**
	 * Measure and beat saved before a relayout resets the cur* fields; they are used to find the
	 * point to return to.
	 */
	private int prevMeasureIndex = -1;
	private int prevBeatIndex = -1;

	/**
	 * True once the loop markers are shown. Playback then starts from the loop start, and the
	 * scroll view receives the stored loop positions after each relayout.
	 */
	private boolean loopMarkersShown = false;							

	private String modelTitle;							
	private String modelArtist;							

	private int musicalScoreHeight = 0;					
	private int tablatureHeight = 0;					


	private boolean hasEffectsList;
	private boolean hasChordsList;	


	private boolean isMusicalScoreOn = true;
	private boolean isTablatureOn = true;

	/**
	 * Message codes: uiHandler handles MOVE_POINTER and moveToBlockHandler handles the other two;
	 * cancelHandlerTasks removes queued messages by these numbers.
	 */
	public static final int MOVE_POINTER = 1;
	public static final int MOVE_TO_BLOCK = 2;
	public static final int SCROLL_TO_BLOCK = 3;

	private String interpreter;						

	/**
	 * Song tempo read from the file header.
	 */
	private int tempo;								
	/**
	 * Tempo actually played, which refreshTempo derives by scaling tempo by the tempo percent
	 * setting.
	 */
	private int useTempo;							
	/**
	 * Left and right padding of each row, 30 dp converted to pixels; the first measure of every
	 * row starts at this x.
	 */
	private float sideMargin;								
														
	/**
	 * Capo of the selected track, handed to both fretboard views.
	 */
	private int capo;										

	private boolean isLeftHanded = false;
	private boolean isCountdownOn = true;					
	/**
	 * True between a track change and the end of reloadTablature. During that time beat indices
	 * are clamped to the new track's measures, and the highlight reprocesses its musical data.
	 */
	private boolean changedTrack = false;					
	/**
	 * True while a reload rebuilds the rows; newUpdateBlocksToDisplay then places the window a
	 * pool's length above the current row instead of starting it at that row.
	 */
	private boolean reloaded = false;						
	/**
	 * True until the first full processing. While it is true, doAfterSettingContentView leaves the
	 * heavy work to the delayed task started in onCreate.
	 */
	private boolean firstLoad = true;						

	/**
	 * 1-based measure numbers of the row picked with the scrubber; updateTablatureScroll uses the
	 * start value after the thumb is released.
	 */
	private int scrubberStartMeasure = 0;					
	private int scrubberEndMeasure = 0;

	/**
	 * When true, the play actions build a preview image of the looped measures instead of playing.
	 */
	private boolean inDebugMode = false;				

	/**
	 * Window of rows that currently have views: its first and last row, plus two detection rows
	 * set a third of the window in from each end. Crossing a detection row moves the window.
	 */
	private int newHeadBlock = -1;
	private int newDownDetectionBlock = -1;				
	private int newUpDetectionBlock = -1;
	private int newEndBlock = -1;
	/**
	 * Set by newUpdateBlocksToDisplay when the window bounds changed, telling onScrollChanged to
	 * load rows.
	 */
	private boolean doLayout = false;

	Stack<Integer> musicalViewsPool = new Stack<Integer>();
	Stack<Integer> tablatureViewsPool = new Stack<Integer>();

	/**
	 * Guards doAfterLayout so the post-rotation restore runs once per rotation.
	 */
	private boolean laidOut = false;
	private boolean rotatePauseScrolling = false;

	/**
	 * Created by the first startPlayback and kept for later starts.
	 */
	private TabletPlaybackThread playbackThread;
	/**
	 * True while playback runs. Many methods read it to pause first or to adjust beat hit testing.
	 */
	protected boolean isScrolling = false;				
	protected boolean isClickedRewind = false;			
	/**
	 * True when the next beat lies in another measure; scrollToNextBeat sets it and it is passed
	 * to the playback thread.
	 */
	private boolean toNextMeasure = false;				
	/**
	 * True when the current beat is the last beat of the song's last measure.
	 */
	private boolean isLastTrackBeat = false;
	/**
	 * True when the next beat comes from a jump back for a repeat or loop rather than being the
	 * following beat.
	 */
	private boolean forRepeat = false;			
	private boolean forAltEnding = false;					

	/**
	 * Loop markers as 0-based measure and beat indices, with -1 meaning not set. Once both are
	 * set, checkLoop keeps the start before the end.
	 */
	private int startLoopMeasureIndex = -1;				
	private int endLoopMeasureIndex = -1;				
	private int startLoopBeatIndex = -1;				
	private int endLoopBeatIndex = -1;					

	/**
	 * Measure whose repeat is being counted; reaching a different repeat-end measure resets
	 * repeatLoopCounter.
	 */
	private int endRepeatIndex = -1;					
	/**
	 * Number of jumps back already made for the current repeat or loop; checkIfMoveToNextBlock
	 * increments it.
	 */
	private int repeatLoopCounter = 0;					
	/**
	 * Measure that a repeat or loop jump goes back to.
	 */
	private int startRepeatIndex = -1;					
	/**
	 * Time signature in force at the pointer. A measure whose header has zero numerator and
	 * denominator keeps the previous signature.
	 */
	private int curTimeSignatureNumerator = 0;			
	private int curTimeSignatureDenominator = 0;		
	/**
	 * Time signature numerator and duration in milliseconds of the next measure, set by
	 * detectNextMeasureAndBeat when playback crosses a measure boundary.
	 */
	private int nextTimeSignatureNumerator = 0;			
	private long nextMeasureDuration = 0;				
	/**
	 * Values that computeBeatTempo derives from useTempo and the time signature.
	 */
	private float curResolvedBeatTempo = 0;				
	private float curBeatTempo = 0;						
	private long curMeasureDuration = 0;				

	/**
	 * Height last computed by getDraggableObjectsHeight; it limits the scroll allowance when
	 * playback moves to another row.
	 */
	private int draggableHeight = 0;

	/**
	 * Row the scrubber thumb was last moved for; -1 forces the next marker update to move it.
	 */
	private int scrubberYBlock = -1;					
	/**
	 * False at playback start, so the first scrollToNextBeat call keeps the start beat instead of
	 * advancing past it.
	 */
	private boolean hasScrolled = false;

	/**
	 * Measure and beat where the current playback run started; both are passed to the beat width
	 * helper.
	 */
	private int startMeasureIndex = -1;					
	private int startBeatIndex = -1;					

	/**
	 * Offset given to the game loop for the beat guide.
	 */
	public int beatGuideOffset = 0;						
	/**
	 * Set on the first beat advance of a playback run.
	 */
	public boolean startMoveScrubber = false;			
	/**
	 * Set when the last row change came from a repeat or loop jump; passed to the beat width
	 * helper.
	 */
	private boolean movedForLoop = false;				
	/**
	 * Delay in milliseconds before a scheduled row scroll, computed by checkIfMoveToNextBlock.
	 */
	private long beatDuration = 0;						

	/**
	 * Pointer width, read from the scroll view after each redraw and passed to the beat width
	 * helper.
	 */
	private int beatPointerWidth;						

	/**
	 * Leading x offset of the next measure after a measure change; 0 when the next beat is in the
	 * same measure.
	 */
	public int nextStartingBeatXOffset = 0;

	/**
	 * Set when the user releases the scrubber, so the next moveScrubber call leaves the thumb
	 * where it was dropped.
	 */
	private boolean scrollFromScrubber = false;			

	/**
	 * Set by notifyOfEndEventWithMeasure.
	 */
	public boolean ignoreScrollRequests = false;

	public Runnable movePointerToMeasure = new Runnable() {
		@Override
		public void run() {}
	};

	private ImageButton playOrPauseButton;
	private ImageButton rewindButton;
	private ImageButton loopButton;

	private MetronomeSoundManager soundManager;					

	private RelativeLayout tablatureLayout;						
	public RelativeLayout tablatureContent;						
	public TabletTablatureScrollView tablatureScrollView;		

	private TabletTablatureContent highlightContent;			

	private HighlightViewHolder highlightViewHolder;			

	private RelativeLayout fretBoard;
	private RelativeLayout fretboardPinsContainer;

	private FretboardPinsHolder fretBoardPinsHolder;
	private FretboardView fretboardView;

	public LinearLayout tablatureInfo;
	TextView activeTrack;
	TextView chordTuning;
	TextView songTempo;
	TextView title;
	TextView artist;
	TextView album;
	TextView musicBy;
	TextView musicByLbl;
	TextView lyricsBy;

	/**
	 * Pixel height of the info header above the first row. getYBlock subtracts it from touch y
	 * values and getPointForMeasureBeat adds it back.
	 */
	private int tabInfoSectionHeight;

	LoopSettingsPopup popupLoopSettings;					/** popup window for loop settings */
	TracksPopup popupTracks;								/** popup window for track selection */
	ChordsPopup popupChords;								/** popup window for chords and effects */
	TabInfoPopup popupTabInfo;							/** popup window for tab info */
	SettingsPopup popupSettings;							/** popup window for settings */

	/**
	 * Orientation the current layout was built for; onConfigurationChanged reloads the layout only
	 * when the new orientation differs.
	 */
	public int orientation;
	/**
	 * Created in setPowerManagement and held between onResume and onPause.
	 */
	private PowerManager.WakeLock wakeLock;
	private ProgressDialog scrubberDialog;
	private VerticalSeekBar vScrubber;
	/**
	 * Scrubber progress units per row, at least 1; see initScrubber.
	 */
	private int scrubberProgressMultiplier;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//invoke flurry 
		FlurryUtils.logEvent(this, FlurryUtils.OPENED_TAB_EVENT);
		ProgressDialog loadSong = ((GuitarTabsApp) getApplicationContext()).getLoadSongProgressDialog();
		// Dismisses a load dialog that another screen may have left showing.
		if(loadSong != null)if(loadSong.isShowing()) loadSong.dismiss();
		firstLoad = true;
		dbHelper = new SQLiteDbAdapter(this);
		appContext = (GuitarTabsApp) getApplicationContext();
		// Fills appContext's sound font list from the database only when the list is missing or
		// empty.
		resetUpAvailableSoundFontsInAppContext(false);
		isKindleFire = DeviceUtil.isKindleFire();
		initSettings();
		// The display and countdown flags come from appContext, after initSettings has loaded
		// them.
		isMusicalScoreOn = appContext.isMusicalScoreOn();
		isTablatureOn = appContext.isTablatureOn();
		isCountdownOn = appContext.isCountdownOn();
		
		loadSongModel();
		// A song that could not be read has finished the screen.
		if(isFinishing()) return;
		processSongModel();

		//performance testing
		if(Constants.TRACE_ON) Debug.startMethodTracing("calc");
		// Sets up the views only, because firstLoad stops doAfterSettingContentView from laying
		// out rows here.
		setOrientationContentView(true,true);
		initPlayback();
		setPowerManagement();
		
		// The dialog is stored in appContext so the delayed task, and any later screen, can
		// dismiss it.
		ProgressDialog loadSongProgress = ProgressDialog.show(this, null, getText(R.string.loading_song), true);
		appContext.setLoadSongProgressDialog(loadSongProgress);
		try{
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {			
				@Override
				public void run() {
					//perform on ui
					runOnUiThread( new Runnable() {					
						@Override
						public void run() {
							// Runs on the UI thread because it creates views and bitmaps; the row
							// layout depends on the display size read in
							// setOrientationContentView.
							doAdditionalProcessing(true, true);
							ProgressDialog loadSong = ((GuitarTabsApp) getApplicationContext()).getLoadSongProgressDialog();
							if(loadSong != null)if(loadSong.isShowing()) loadSong.dismiss();
						}
					});			
					// The Timer's thread is cancelled once its single task has posted the work.
					timer.cancel();
				}
			};
			timer.schedule(task, 500);
		}catch(Exception e){
			Log.e(className,System.currentTimeMillis()+ " onCreate ERROR : "+e.getMessage());
			e.printStackTrace();
		}		
	}

	/**
	 * Lets TablatureViewHelper load the stored settings into appContext and keeps the instance it
	 * returns.
	 */
	private void initSettings() {
		appContext = TablatureViewHelper.initSettings(appContext,this);			
	} 

	private void initPlayback() {		
		//init playback sound manager
		initSoundManager();			
	}

	/**
	 * Sets up the game loop first, then the sound engine, passing resetWithTracks on to the
	 * engine's initWithSong.
	 */
	public void initIntegratedPlayback(boolean resetWithTracks){
		//init gameLoop
		initGameLoop();
		//init sound engine		
		initSoundEngine(resetWithTracks);
	}

	/**
	 * Creates the app-wide game loop once and then reuses it. Each call resets the loop to the
	 * current song and makes this activity the delegate of its timing.
	 */
	public void initGameLoop(){               
		//init game loop
        if(appContext.getGameLoop() == null){
            appContext.setGameLoop(new GTGameLoop(appContext));           
        }                       
        appContext.getGameLoop().resetLoopWithSong(model.getGpSong());
        appContext.getGameLoop().getTiming().setTabletTablatureDelegate(TabletTablatureViewActivity.this);        
	}

	public void initSoundEngine(boolean resetWithTracks){
		//get instance
		SoundEngine.getInstance().setAppContext(appContext);
		//initialize required objects
		SoundEngine.getInstance().initWithSong(resetWithTracks, DeviceUtil.soundEngineAlternativeSetting(appContext.getScreenResolution()));
	}

	/**
	 * Loads the click sound into a new MetronomeSoundManager.
	 */
	private void initSoundManager(){
		//init sound manager
		soundManager = new MetronomeSoundManager();
		soundManager.initSounds((GuitarTabsApp) getApplicationContext(), R.raw.click);	
	}

	public MetronomeSoundManager getSoundManager() {
		return soundManager;
	}

	/**
	 * The full wake lock keeps the screen on; onResume acquires it and onPause releases it.
	 */
	private void setPowerManagement() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.gc();
		freeUpResources();
		isKindleFire = DeviceUtil.isKindleFire();
		if(isScrolling){ 
			isScrolling = false;
			rotatePauseScrolling = false;
			pauseGameLoop(true);
		}
		super.onConfigurationChanged(newConfig);
		rotated = true;
		laidOut = false;
		if(newConfig.orientation != orientation) setOrientationContentView(false, true);
	}

	/**
	 * Removes both fretboard views from their container so they can be attached to the new layout;
	 * clearing fretboardView makes updateFretboardComponents build a new one.
	 */
	private void freeUpResources() {
		if(fretboardView != null){
			if(fretboardPinsContainer != null){
				fretboardPinsContainer.removeView(fretboardView);					
				fretboardView = null;
			}
		}
		if(fretBoardPinsHolder != null){
			FretboardView fretPinsView = fretBoardPinsHolder.getFretboardPinsView();
			if(fretPinsView != null){
				if(fretboardPinsContainer != null) fretboardPinsContainer.removeView(fretPinsView);		
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//release wake lock
		wakeLock.release();
		if(isScrolling) playOrPauseGameLoop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//acquire wake lock
		wakeLock.acquire();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A song that could not be read finishes onCreate before the screen is set up.
		if(tablatureScrollView == null) return;
		//stop playback
		stopPlayback();
		//performance testing
		if(Constants.TRACE_ON) Debug.stopMethodTracing();
		//stop game loop
		stopGameLoop(true, true);
		//clean up objects
		appContext.setTrackRenderData(null);
		appContext.setMusicalScoreRenderData(null);
		appContext.setTablatureRenderData(null);
		if(appContext.getGpSong() != null){
			appContext.getGpSong().setMidiEvents(null);
			appContext.getGpSong().setUIEvents(null);
			appContext.getGpSong().setMeasureCoordinates(null);
			appContext.getGpSong().setMeasureHeaders(null);
			appContext.getGpSong().setMeasureTrackPairs(null);
			appContext.getGpSong().setTrackHeaders(null);
			appContext.setGpSong(null);
		}
		appContext.getSoundEngine().setSong(null);
		appContext.getGameLoop().setGameLoopThread(null);
		appContext.getGameLoop().setTimingPlayerDelegateTablet(null);
		//release references
		model = null;
		yBlockData = null;
		internalMeasures = null;
		fretBoard = null;
		fretboardPinsContainer = null;
		fretBoardPinsHolder = null;
		fretboardView = null;
		//clean up bitmaps
		if(tablatureContent != null) {
			// Each child of tablatureContent is a row ImageView holding a BitmapDrawable, so its
			// bitmap can be recycled before the views are removed.
			if(tablatureContent.getChildCount() > 0){
				ImageView iv;
				for(int i = 0; i < tablatureContent.getChildCount(); i++){				
					iv = (ImageView) tablatureContent.getChildAt(i);
					if(iv != null){
						Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
						if(bitmap != null) bitmap.recycle();	
					}
				}
			}	
		}
		tablatureContent.removeAllViews();
		tablatureContent = null;
		Runtime.getRuntime().gc();
	}

	/**
	 * Marks playback as stopped in the scroll view and releases the metronome sounds; the manager
	 * is set to null so it is not released twice.
	 */
	public void stopPlayback() {
		isScrolling = false;
		tablatureScrollView.setOnPlayback(isScrolling);
		if(soundManager != null) {
			soundManager.release();
			soundManager = null;	
		}
	}

	/**
	 * Picks the song file from the database row named by the intent's gpsongid extra, falling back
	 * to a bundled file when the row has no filename. The parsed model is reused from appContext
	 * when the same tab was the last one opened. A song that fails to parse or has no tracks
	 * clears memory and finishes the activity, which leaves isFinishing true for onCreate.
	 */
	private void loadSongModel(){
		Intent intent = getIntent();
		// Without the intent or the extra, the id stays 0.
		if(intent != null) modelID = intent.getIntExtra("gpsongid",0);
		modelTab = getTabInfo(modelID);	
		if(modelTab == null){
			model = TablatureViewService.getInstance().getTablatureViewModel("Aura Lee L1.gp5", 0, getFilesDir().getParent(),"files", getApplicationContext());
		}else{
			if(modelTab.getSongFilename() == null || modelTab.getSongFilename().equals("")){
				model = TablatureViewService.getInstance().getTablatureViewModel("Aura Lee.gp5", 0, getFilesDir().getParent(),"files", getApplicationContext());
			}else{
				//check if memory still holds this model, otherwise reload.
				if(modelID != appContext.getPreviousTabID()){
					model = TablatureViewService.getInstance().getTablatureViewModel(modelTab.getSongFilename(), trackSelected,getFilesDir().getParent(),"files", getApplicationContext());
					if(model.getGpSong() == null || model.getGpSong().getTracksCount() == 0){ 
						cleanMemory();
						finish(); 
						return;
					}
					//store default track
					SharedPreferences settings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("trackSelected", trackSelected);
					editor.commit();
					appContext.setTrackSelected(settings.getInt("trackSelected", 0));
				}else{					
					model = new TablatureViewModel();
					if(model.getGpSong() != null) model.setGpSong(appContext.getGpSong());
					else model = TablatureViewService.getInstance().getTablatureViewModel(modelTab.getSongFilename(), trackSelected,getFilesDir().getParent(),"files", getApplicationContext());
					if(model.getGpSong() == null || model.getGpSong().getTracksCount() == 0){ 
						cleanMemory();
						finish(); 
						return;
					}
				}
			}			
		}
		modelTitle = modelTab.getSongTitle();
		// modelArtist starts as the raw artist text and is replaced only by a genre name, as
		// below.
		String strArtist = modelTab.getSongArtist();
		modelArtist = strArtist;
		if(strArtist != null){
			strArtist = strArtist.trim();
			if(strArtist.length() > 0){
				ArrayList<String> genres = new ArrayList<String>();
				genres = TabBrowserService.getInstance().getGenreList(this);	
				if(genres != null && genres.size() > 0){
					// A numeric artist value is read as a 0-based index into the genre list. For
					// example, "3" with five genres shows the fourth genre's name, while "7" keeps
					// the raw text.
					if(TabBrowserService.isNumeric(strArtist)){
						int artPos = Integer.parseInt(strArtist);
						if(genres.size() > artPos && artPos >= 0){
							String tmpA = genres.get(artPos);
							if(tmpA != null) modelArtist = tmpA;
						}
					}
				}
			}
		}
		// appContext stores the model's song after GpParser.updateForUIEvents has processed it for
		// the selected track and played tempo. The tab id is kept so the next opening of the same
		// tab can reuse the song.
		appContext.setGpSong(GpParser.updateForUIEvents(model.getGpSong(),trackSelected,useTempo));
		appContext.setPreviousTabID(modelID);
	}

	/**
	 * Looks up one tab by id and copies columns 1 to 6 of its first row (title, artist,
	 * difficulty, genre, filename, format) into a new item. If no row matches, the item keeps its
	 * unset fields. An error is logged, and the finally block closes the database in every case.
	 */
	public TabBrowserListItemVo getTabInfo(int id){
		TabBrowserListItemVo tab = null;		
		try{			
			tab = new TabBrowserListItemVo();			
			dbHelper.open();	
			cursor = dbHelper.searchTabsByID(id);
			startManagingCursor(cursor);
			cursor.moveToFirst();
			if(!cursor.isAfterLast()){				
				tab.setSongTitle(cursor.getString(1));
				tab.setSongArtist(cursor.getString(2));
				tab.setSongDifficulty(cursor.getString(3));
				tab.setSongGenre(cursor.getString(4));
				tab.setSongFilename(cursor.getString(5));
				tab.setSongFileformat(cursor.getString(6));						
				cursor.moveToNext();
			}
			if(cursor != null){
				stopManagingCursor(cursor);
				if(!cursor.isClosed()) cursor.close();
				cursor = null;
			}							
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e("GuitarTabs", "Error in getting dummy GP Song");
		}
		finally{
			dbHelper.close();
		}
		return (tab);
	}

	/**
	 * Removes the cached song from appContext so it is not reused, then closes the database.
	 */
	private void cleanMemory(){                     
		if(appContext.getGpSong() == null) 	Log.i("GC", "appContext is null.");		
		else{
			appContext.setGpSong(null);
			System.gc();
		}	
		dbHelper.close();
	}

	/**
	 * Rebuilds internalMeasures from the model for trackSelected and reads the header values used
	 * later: lyric flag, effects and chords flags, version, interpreter, measure count and capo.
	 * An exception while building measures is logged, and the list keeps the measures built so
	 * far.
	 */
	private void processSongModel(){		
		if(internalMeasures == null) internalMeasures = new ArrayList<InternalMeasure>(); 
		else if(!internalMeasures.isEmpty()) internalMeasures.clear();		
		// A single-track song always counts as the lyric track. Otherwise the lyrics' 1-based
		// track number is compared with the 0-based selection, so lyrics on track 2 match
		// trackSelected 1. On a multi-track song without lyrics, the flag keeps its previous
		// value.
		if(model.getGpSong().getTracksCount() == 1) isLyricTrack = true;
		else if(model.getGpSong().getGpHeader().getLyrics() != null){ 
			if(model.getGpSong().getGpHeader().getLyrics().getTrackNumber() - 1 != trackSelected) isLyricTrack = false;
			else isLyricTrack = true;
		}
		//effects and chords flags
		if(model.getGpSong().getTrackHeaders() != null && model.getGpSong().getTrackHeaders().size() > 0){
			if(model.getGpSong().getTrackHeaders().get(0).getEffectsList() != null && model.getGpSong().getTrackHeaders().get(0).getEffectsList().size() > 0) hasEffectsList = true;
			if(model.getGpSong().getTrackHeaders().get(0).getChordsList() != null && model.getGpSong().getTrackHeaders().get(0).getChordsList().size() > 0) hasChordsList = true;
		}		
		gpVersion = model.getGpSong().getGpHeader().getVersion();
		interpreter = model.getGpSong().getGpHeader().getInterpreter();		
		totalMeasuresCount = model.getGpSong().getMeasuresCount();		
		if(model.getGpSong().getTrackHeaders().get(trackSelected) != null) capo = model.getGpSong().getTrackHeaders().get(trackSelected).getCapo();

		try{
			TablatureViewService tablatureViewService = TablatureViewService.getInstance();
			// Each InternalMeasure gets its 1-based number and three widths from
			// TablatureViewService for this track; doCalculationsForMeasures later scales these
			// into rows.
			for(int i = 0; i < totalMeasuresCount; i++){
				GpMeasureHeaderVo measureHeader = model.getGpSong().getMeasureHeaders().get(i);
				GpMeasureTrackPairVo measure = model.getGpSong().getMeasureTrackPairs().get(i).get(trackSelected);
				int measureWidth = tablatureViewService.getMeasureWidth(measureHeader,measure,true);
				int beatsWidth = tablatureViewService.getTotalBeatsWidth(measure,true);
				int headerOffsets = tablatureViewService.getTotalMeasureOffsets(measureHeader);
				InternalMeasure intMeas = new InternalMeasure(i+1,measureWidth,beatsWidth,headerOffsets);
				internalMeasures.add(intMeas);
			}
		}catch(Exception e){
			Log.e(className,System.currentTimeMillis()+ " ERROR ON processSongModel "+e.getMessage());
			e.printStackTrace();
		}
	}		

	/**
	 * Both orientation branches choose the layout the same way, with the variant depending only on
	 * isKindleFire; the resources then supply the layout for the current orientation. Afterwards
	 * cached data and popups are dropped and the views are rewired.
	 */
	public void setOrientationContentView(boolean updated, boolean resetWithTracks) {		
		orientation = getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			if(isKindleFire) setContentView(R.layout.tab_tablature_view_screen_kindle);
			else setContentView(R.layout.tab_tablature_view_screen);
		}else{
			if(isKindleFire) setContentView(R.layout.tab_tablature_view_screen_kindle);
			else setContentView(R.layout.tab_tablature_view_screen);
		}
		cleanUpVars();
		doAfterSettingContentView(updated,resetWithTracks);		        
	}	

	/**
	 * Clears the shared render data so the next layout pass builds it fresh, and drops the popups
	 * so setPopupScreens binds new ones to the new layout.
	 */
	public void cleanUpVars(){
		soundManager = null;
		appContext.setTrackRenderData(null);
		appContext.setMusicalScoreRenderData(null);
		appContext.setTablatureRenderData(null);
		//popup windows		
		popupLoopSettings = null;
		popupTracks = null;
		popupChords = null;
		popupTabInfo = null;
		popupSettings = null;
	}

	/**
	 * Rebuilds everything for the track already stored in trackSelected: icon, model, per-measure
	 * data, info text and rows. The changedTrack flag makes reloadTablature clamp beat indices to
	 * the new track, and updatePlaybackData(true) resets the game loop to the new song.
	 */
	private void changedTrack() {
		refreshTrackIcon();
		//reload data structures
		model = TablatureViewService.getInstance().getTablatureViewModel(modelTab.getSongFilename(), appContext.getTrackSelected(), getFilesDir().getParent(), "files", appContext);
		model.setGpSong(GpParser.updateForUIEvents(model.getGpSong(),trackSelected,useTempo));
		processSongModel();
		initTabInfo();
		changedTrack = true;
		reloadTablature(false);
		updatePlaybackData(true);
	}

	/**
	 * Clamps a beat index to the last beat of the measure in the selected track; beat 5 in a
	 * measure with 4 beats gives 3.
	 */
	private int getNearestBeatIndex(int measureIndex, int beatIndex) {
		GpMeasureTrackPairVo mtp = model.getGpSong().getMeasureTrackPairs().get(measureIndex).get(trackSelected);
		return Math.min(mtp.getBeatCount() - 1, beatIndex);
	}

	/**
	 * Together with reloadCalculations, performs the steps that reloadTablature skips when
	 * fromSettings is true: flagging the reload, recycling every row, clearing highlights, packing
	 * rows and building render data.
	 */
	public void preCalculations(){
		reloaded = true;
		recycleTablatureViews(1,totalBlocksCount);
		highlightContent.clear();
	}

	public void reloadCalculations(){
		doCalculationsForMeasures();
		createTablatureRenderingData();
	}

	/**
	 * Relays out the tablature after a track or settings change while keeping the pointer on the
	 * same measure and beat. With fromSettings false it first recycles all rows, repacks measures
	 * and rebuilds the render data. In both cases it recomputes heights and content size, saves
	 * the old point, redraws from the top, then scrolls and moves the pointer back to that point.
	 */
	public void reloadTablature(boolean fromSettings){
		if(!fromSettings){
			reloaded = true;
			recycleTablatureViews(1,totalBlocksCount);
			highlightContent.clear();		
			doCalculationsForMeasures();	
			createTablatureRenderingData();
		}
		updateTablatureBlocksHeight();
		initScrollContainerLayout();		
		prevMeasureIndex = curMeasureIndex;		
		// After a track change the old beat index may not exist in the new track's measure, so it
		// is clamped before the point lookup.
		if(changedTrack) curBeatIndex = getNearestBeatIndex(curMeasureIndex,curBeatIndex);		
		prevBeatIndex = curBeatIndex;
		rotateStartScrollY = 0;
		// The point is looked up after the new rows and heights exist, so it reflects the new
		// layout.
		Point prevPoint = getPointForMeasureBeat(prevMeasureIndex,prevBeatIndex);
		rotateStartScrollY = prevPoint.y;
		rotateStartScrollX = prevPoint.x;
		scrollYIndex = -1;
		// Clearing the indices forces updateMarkersFromBeatXY to reload the measure data even when
		// the measure is unchanged.
		curMeasureIndex = -1;
		curBeatIndex = -1;
		redrawTablature(0);	
		// Marks the first beat first so the measure fields are valid before the pointer moves.
		updateMarkersFromBeatXY(0, 0, "reloadTablature");		
		beatPointerWidth = tablatureScrollView.getBeatPointerWidth();
		tablatureScrollView.scrollTo(0, 0);
		tablatureScrollView.scrollTo(0, rotateStartScrollY);
		tablatureScrollView.moveBeatPointerToNearestBeat(rotateStartScrollX, rotateStartScrollY);
		updateMarkersFromBeatXY(rotateStartScrollX, rotateStartScrollY, "reloadTablature");
		updateDraggableHeightForScrollView(getDraggableObjectsHeight());
		// After a track change the loop beats are clamped too; then the scroll view receives the
		// stored loop positions.
		if(loopMarkersShown){
			if(changedTrack){
				startLoopBeatIndex = getNearestBeatIndex(startLoopMeasureIndex, startLoopBeatIndex);
				endLoopBeatIndex = getNearestBeatIndex(endLoopMeasureIndex, endLoopBeatIndex);
			}
			tablatureScrollView.resetLoopMarkers(startLoopMeasureIndex, startLoopBeatIndex, endLoopMeasureIndex, endLoopBeatIndex);
		}
		initScrubber();
		// Resetting the trackers makes renderHighlight draw even when measure and beat are
		// unchanged.
		highlightMeasure = -1;
		highlightBeat = -1;
		renderHighlight(true);
		if(changedTrack) changedTrack = false;
		if(reloaded) reloaded = false;
	}

	@SuppressWarnings("deprecation")
	private void doAfterSettingContentView(boolean setUpPlayback, boolean resetWithTracks) {
		if(rotated) recycleTablatureViews(1,totalBlocksCount);
		Display display = getWindowManager().getDefaultDisplay();		
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		screenResolution = appContext.getScreenResolution();	
		sideMargin = Tools.dipToPixels(getResources(), 30);	
		initViewComponents();
		initTabInfo();
		setupPlaybackButtons();
		setupOtherToolbarButtons();		
		updateFretboard();
		if(!firstLoad) doAdditionalProcessing(setUpPlayback, resetWithTracks);
	}

	/**
	 * Runs the full layout in dependency order: playback and popups, rows from the display width,
	 * render data, heights, content height, and then the pointer restore. On a rotation the point
	 * of the previous measure and beat is looked up after the new rows exist; otherwise the view
	 * starts at y 0. The highlight holder and pins holder are built before renderHighlight(true),
	 * which attaches the pins view to its container.
	 */
	private void doAdditionalProcessing(boolean setUpPlayback, boolean resetWithTracks){
		if(setUpPlayback) setUpPlayback(resetWithTracks);			
		setPopupScreens();
		//refresh metronome volume before doing calculations			
		SoundEngine.getInstance().setMetronomeVolume(appContext.getMetronomePercent());
		doCalculationsForMeasures();
		createTablatureRenderingData();						
		updateTablatureBlocksHeight();
		initScrollContainerLayout();
		if(rotated){
			prevMeasureIndex = curMeasureIndex;		
			prevBeatIndex = curBeatIndex;
		}
		rotateStartScrollY = 0;
		if(rotated){
			Point prevPoint = getPointForMeasureBeat(prevMeasureIndex,prevBeatIndex);
			rotateStartScrollY = prevPoint.y;
			rotateStartScrollX = prevPoint.x;
		}
		scrollYIndex = -1;
		curMeasureIndex = -1;
		curBeatIndex = -1;
		redrawTablature(rotateStartScrollY);
		// Sets the cur* measure fields that renderHighlight reads below.
		updateMarkersFromBeatXY(rotateStartScrollX, rotateStartScrollY, "doAfterSettingContentView");
		tablatureScrollView.initDraggableObjects(getDraggableObjectsHeight(), getFirstSongBeatPoint());		
		tablatureScrollView.updateBeatPointerStyle(appContext.getBeatPointerColor());
		beatPointerWidth = tablatureScrollView.getBeatPointerWidth();
		initScrubber();
		initHighlightViewHolder();		
		initFretBoardPinsHolder();		
		highlightMeasure = -1;
		highlightBeat = -1;
		renderHighlight(true);
		// From now on, content-view changes run this processing directly from
		// doAfterSettingContentView.
		firstLoad = false;
	}

	private void createTablatureRenderingData(){
		updateTrackRenderingData();
		createMusicalAndTablatureRenderingData();
	}

	/**
	 * Creates the shared TrackRenderingData once and stores it in appContext, then refreshes its
	 * per-song and per-layout fields on each call. An error is logged and can leave the object
	 * only partly updated.
	 */
	private void updateTrackRenderingData() {   
		try{
			TrackRenderingData trackRenderData = appContext.getTrackRenderData();
			if(trackRenderData == null){
				trackRenderData = new TrackRenderingData();
				appContext.setTrackRenderData(trackRenderData);
				trackRenderData.setMusicalOnPhone(false);
				trackRenderData.setScreenResolution(screenResolution);
				trackRenderData.setMusicalNumStrings(5);
				appContext.setTrackRenderData(trackRenderData);
			}
			trackRenderData.setMusicalScoreOn(isMusicalScoreOn);
			trackRenderData.setTablatureOn(isTablatureOn);
			trackRenderData.setTablatureNumStrings(model.getGpSong().getTrackHeaders().get(trackSelected).getNumberOfStrings());
			trackRenderData.setGpVersion(TablatureViewHelper.getGpVersionNumber(gpVersion));			
			trackRenderData.setLinkedBeats(model.getGpSong().getLinkedBeats());
			trackRenderData.setLyricTrack(isLyricTrack);
			trackRenderData.setOrientation(orientation);
			trackRenderData.setEffectsPoints(model.getGpSong().getEffectsPoints());
		}catch(Exception e){
			Log.e(className,System.currentTimeMillis()+" ERROR ON updateTrackRenderingData : "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds the per-row drawing input in two passes over internalMeasures. The first pass
	 * collects each row's note range and feature flags and writes them into yBlockData at the
	 * row's last measure. The second pass builds one MusicalScoreData and one TablatureData per
	 * measure and appends each row's lists to appContext's containers at its last measure. Every
	 * row ends with a measure marked last on its row, so the list index equals the row number
	 * minus one.
	 */
	private void createMusicalAndTablatureRenderingData() {		
		//initialize rendering data containers
		ArrayList<ArrayList<MusicalScoreData>> musicalScoreDataList = appContext.getMusicalScoreRenderData();
		if(musicalScoreDataList != null) musicalScoreDataList.clear();
		else{
			musicalScoreDataList = new ArrayList<ArrayList<MusicalScoreData>>();
			appContext.setMusicalScoreRenderData(musicalScoreDataList);
		}
		ArrayList<ArrayList<TablatureData>> tablatureDataList = appContext.getTablatureRenderData();
		if(tablatureDataList != null) tablatureDataList.clear();
		else{
			tablatureDataList = new ArrayList<ArrayList<TablatureData>>();
			appContext.setTablatureRenderData(tablatureDataList);
		}
		//initialize other variables
		ArrayList<MusicalScoreData> blockMusicalData = null;
		ArrayList<TablatureData> blockTablatureData = null;
		GpSongVo gpSong = model.getGpSong();
		int yBlock = -1;
		float songHighestNotePos = gpSong.getHighestNotePos();
		// The song's highest note position is clamped to at most 0, matching the clamp applied to
		// each row below.
		if(songHighestNotePos > 0) songHighestNotePos = 0;	
		float minHighestPos = 0;	
		float maxLowestPos = 0;
		boolean blockHasRemarks = false;
		boolean blockHasLyrics = false;
		boolean blockHasAlternateEndings = false;
		boolean blockHasNTuplet = false;
		float curHighestPos = 0;
		for(InternalMeasure measure : internalMeasures){		
			GpMeasureHeaderVo measureHeader = gpSong.getMeasureHeaders().get(measure.measureNumber - 1);
			GpMeasureTrackPairVo measureBody = gpSong.getMeasureTrackPairs().get(measure.measureNumber - 1).get(trackSelected);
			if(yBlock != measure.yBlock){
				yBlock = measure.yBlock;
				// Starts each row's range at 100 and -100 so the row's measures set it, and clears
				// the remarks, lyrics and alternate-ending flags.
				minHighestPos = 100;
				maxLowestPos = -100;
				blockHasRemarks = false;
				blockHasLyrics = false;
				blockHasAlternateEndings = false;
			}			
			if(!blockHasRemarks){
				if(measureBody.isHasRemarks()) blockHasRemarks = true;
			}
			if(!blockHasLyrics){
				if(measureBody.isHasLyrics()) blockHasLyrics = true;
			}
			if(!blockHasAlternateEndings){
				if(measureHeader.getNumberOfAlternateEndings() > 0) blockHasAlternateEndings = true;
			}
			if(!blockHasNTuplet){
				if(measureBody.isHasNTuplet()) blockHasNTuplet = true;
			}
			curHighestPos = measureBody.getHighestNotePosInMTP();
			if(curHighestPos < minHighestPos) minHighestPos = measureBody.getHighestNotePosInMTP();
			if(measureBody.getLowestNotePosInMTP() > maxLowestPos) maxLowestPos = measureBody.getLowestNotePosInMTP();		
			if(measure.isLastOnBlock){
				YBlockData curYBlockData = yBlockData.get(yBlock - 1);
				// The highest position is clamped to at most 0 and the lowest to at least 8, so
				// rows whose notes stay near the staff all get the same range.
				if(minHighestPos > 0) minHighestPos = 0;
				curYBlockData.setHighestNotePos(minHighestPos);
				if(maxLowestPos < 8) maxLowestPos = 8;
				curYBlockData.setLowestNotePos(maxLowestPos);
				int topDiff = 0;
				// The top space grows by 16 px for every two positions the row's highest note sits
				// above 0, plus two positions more. For example, a highest position of -5 gives
				// (ceil(2.5) + 2) × 16 = 80, plus 20 with remarks and 10 with alternate endings,
				// and the result is at least TOP_STRING_OFFSET. A row at 0 while the song reaches
				// above 0 also takes this path and gets (0 + 2) × 16 = 32 before the additions.
				if(minHighestPos != songHighestNotePos || minHighestPos < 0){
					topDiff = (int) ((Math.ceil((0 - minHighestPos)/2) + 2) * 16);					
					if(blockHasRemarks) topDiff += 20;
					if(blockHasAlternateEndings) topDiff += 10;						
					topDiff = Math.max(Constants.TOP_STRING_OFFSET,topDiff);
				}else if(minHighestPos == 0){				
					if(blockHasAlternateEndings) topDiff = Constants.TOP_STRING_OFFSET + 10;
				}
				curYBlockData.setyBlockDiff(topDiff);
				curYBlockData.setHasRemarks(blockHasRemarks);
				curYBlockData.setHasLyrics(blockHasLyrics);
				curYBlockData.setHasAlternateEndings(blockHasAlternateEndings);
				curYBlockData.setHasNTuplet(blockHasNTuplet);
			}
		}
		yBlock = -1;
		YBlockData curYBlockData = null;
		for(InternalMeasure measure : internalMeasures){
			if(yBlock != measure.yBlock){				
				yBlock = measure.yBlock;
				curYBlockData = yBlockData.get(yBlock - 1);			
				blockMusicalData = new ArrayList<MusicalScoreData>();
				blockTablatureData = new ArrayList<TablatureData>();	
			}
			// True only for the song's final measure, compared by its 1-based number.
			boolean isLastMeasure = measure.measureNumber == totalMeasuresCount ? true : false;
			GpMeasureHeaderVo measureHeader = gpSong.getMeasureHeaders().get(measure.measureNumber - 1);
			GpMeasureTrackPairVo measureBody = gpSong.getMeasureTrackPairs().get(measure.measureNumber - 1).get(trackSelected);
			int displayNum = measureHeader.getDisplayNumber();

			//musical score data
			MusicalScoreData mData = new MusicalScoreData();
			// The score and tablature data carry the same measure, width, multiplier and
			// row-position flags; only the score data also gets the row's note range and top
			// space.
			mData.setMultiplier(measure.beatMultiplier);			
			mData.setDrawEndBlockLines(measure.isLastOnBlock);			
			mData.setGpMeasureHeader(measureHeader); 
			mData.setGpMeasureBody(measureBody);
			mData.setMeasureCount(displayNum);
			mData.setItemId(displayNum);
			mData.setLastMeasure(isLastMeasure);
			mData.setWidth(measure.width);
			mData.setyBlock(yBlock);
			mData.setBlockHighestNotePos(curYBlockData.getHighestNotePos());
			mData.setBlockLowestNotePos(curYBlockData.getLowestNotePos());
			mData.setyBlockDiff(curYBlockData.getyBlockDiff());
			mData.setLastOnBlock(measure.isLastOnBlock);
			mData.setFirstOnBlock(measure.isFirstOnBlock);
			mData.setMiddleOnBlock(measure.isMiddleOnBlock);			
			blockMusicalData.add(mData);
			//tablature data
			TablatureData tData = new TablatureData();
			tData.setMultiplier(measure.beatMultiplier);			
			tData.setDrawEndBlockLines(measure.isLastOnBlock);			
			tData.setGpMeasureHeader(measureHeader);
			tData.setGpMeasureBody(measureBody);
			tData.setMeasureCount(displayNum);
			tData.setItemId(displayNum);
			tData.setLastMeasure(isLastMeasure);
			tData.setWidth(measure.width);
			tData.setyBlock(yBlock);
			tData.setLastOnBlock(measure.isLastOnBlock);
			tData.setFirstOnBlock(measure.isFirstOnBlock);
			tData.setMiddleOnBlock(measure.isMiddleOnBlock);
			blockTablatureData.add(tData);
			// A row's lists are appended only once they are complete, at the row's last measure.
			if(measure.isLastOnBlock){
				musicalScoreDataList.add(blockMusicalData);
				tablatureDataList.add(blockTablatureData);
			}
		}
	}

	private void updateWidthAndHeightData() {
	}

	/**
	 * Refresh fretboard
	 * */
	private void updateFretboard(){
		try{
			refreshFretboardBackground();
			fretboardPinsContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, fretBoard.getBackground().getIntrinsicHeight()));
			updateFretboardComponents(fretBoard.getBackground());
		}catch(Exception e){
			Log.e(className,System.currentTimeMillis()+" ERROR ON updateFretboard "+e.getMessage());
			e.printStackTrace();
		}		
	}

	/**
	 * Chooses the background drawable from style, handedness and orientation, using the "tab_"
	 * images on WINDOW_TAB_10 and on isKindleFire devices. Styles 0 and 1 share images,
	 * left-handed mode uses the "_2" variants, and any other style value leaves the background as
	 * it was. Style 0 hides the fretboard entirely.
	 */
	private void refreshFretboardBackground() {
		isLeftHanded = appContext.isLeftHanded();
		boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;	
		if(screenResolution == Constants.WINDOW_TAB_10 || isKindleFire){
			switch (appContext.getFretboardStyle()) {
			case 0:
				if(isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.tab_fretboard_1_landscape_2);	
				else if(isLeftHanded && !isLandscape) fretBoard.setBackgroundResource(R.drawable.tab_fretboard_1_portrait_2);
				else if(!isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.tab_fretboard_1_landscape);
				else fretBoard.setBackgroundResource(R.drawable.tab_fretboard_1_portrait);
				break;
			case 1:
				if(isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.tab_fretboard_1_landscape_2);	
				else if(isLeftHanded && !isLandscape) fretBoard.setBackgroundResource(R.drawable.tab_fretboard_1_portrait_2);
				else if(!isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.tab_fretboard_1_landscape);
				else fretBoard.setBackgroundResource(R.drawable.tab_fretboard_1_portrait);
				break;
			case 2:
				if(isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.tab_fretboard_2_landscape_2);	
				else if(isLeftHanded && !isLandscape) fretBoard.setBackgroundResource(R.drawable.tab_fretboard_2_portrait_2);
				else if(!isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.tab_fretboard_2_landscape);
				else fretBoard.setBackgroundResource(R.drawable.tab_fretboard_2_portrait);
				break;
			case 3:
				if(isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.tab_fretboard_3_landscape_2);	
				else if(isLeftHanded && !isLandscape) fretBoard.setBackgroundResource(R.drawable.tab_fretboard_3_portrait_2);
				else if(!isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.tab_fretboard_3_landscape);
				else fretBoard.setBackgroundResource(R.drawable.tab_fretboard_3_portrait);
				break;
			default:
				break;
			}
		}else{
			switch (appContext.getFretboardStyle()) {
			case 0:
				if(isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.fretboard_1_landscape_2);	
				else if(isLeftHanded && !isLandscape) fretBoard.setBackgroundResource(R.drawable.fretboard_1_portrait_2);
				else if(!isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.fretboard_1_landscape);
				else fretBoard.setBackgroundResource(R.drawable.fretboard_1_portrait);
				break;
			case 1:
				if(isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.fretboard_1_landscape_2);	
				else if(isLeftHanded && !isLandscape) fretBoard.setBackgroundResource(R.drawable.fretboard_1_portrait_2);
				else if(!isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.fretboard_1_landscape);
				else fretBoard.setBackgroundResource(R.drawable.fretboard_1_portrait);
				break;
			case 2:
				if(isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.fretboard_2_landscape_2);	
				else if(isLeftHanded && !isLandscape) fretBoard.setBackgroundResource(R.drawable.fretboard_2_portrait_2);
				else if(!isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.fretboard_2_landscape);
				else fretBoard.setBackgroundResource(R.drawable.fretboard_2_portrait);
				break;
			case 3:
				if(isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.fretboard_3_landscape_2);	
				else if(isLeftHanded && !isLandscape) fretBoard.setBackgroundResource(R.drawable.fretboard_3_portrait_2);
				else if(!isLeftHanded && isLandscape) fretBoard.setBackgroundResource(R.drawable.fretboard_3_landscape);
				else fretBoard.setBackgroundResource(R.drawable.fretboard_3_portrait);
				break;
			default:
				break;
			}
		}
		if(appContext.getFretboardStyle() == 0) fretBoard.setVisibility(View.GONE);
		else fretBoard.setVisibility(View.VISIBLE);
	}	

	/**
	 * Builds a new FretboardView on first use and after a rotation; otherwise the existing view is
	 * only updated. Either way it gets the capo, handedness, style and background, and is sized to
	 * the background's height.
	 */
	private void updateFretboardComponents(Drawable fretBoard) {	 
		//initialize
		boolean viewCreated = fretboardView == null ? true : false;
		if(viewCreated || rotated){
			fretboardView = new FretboardView(getApplicationContext(),fretBoard,screenResolution,true);
			fretboardView.setScreenResolution(screenResolution);
			fretboardView.setTabletMode(true);
			fretboardView.setRenderPin(false);
			fretboardView.setTag(3000);
		}
		//capo
		refreshFretboardSettings();
		fretboardView.setFretBoard(fretBoard);
		int fretBoardHeight = fretBoard.getIntrinsicHeight();
		fretboardView.invalidate();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, fretBoardHeight);
		fretboardView.setLayoutParams(params);
		if(viewCreated || rotated) fretboardPinsContainer.addView(fretboardView);
	}

	private void refreshFretboardSettings() {
		fretboardView.setCapo(capo);
		fretboardView.updateSwitchLeftHandedOn(appContext.isLeftHanded());
		fretboardView.updateFretboardStyle(appContext.getFretboardStyle());	
	}

	/**
	 * Creates a fresh pins holder for each full layout, so its orientation, capo and images match
	 * the current layout.
	 */
	private void initFretBoardPinsHolder() {
		fretBoardPinsHolder = new FretboardPinsHolder(appContext,orientation,capo);				
	}
	@SuppressWarnings("deprecation")
	private void initScrubber(){
		vScrubber = (VerticalSeekBar) findViewById(R.id.tablatureScrubber);
		vScrubber.setOnSeekBarChangeListener(this);	
		scrubberStartMeasure = 1;
		vScrubber = (VerticalSeekBar) findViewById(R.id.tablatureScrubber);

		scrubberProgressMultiplier = (int) Math.max(1, Math.floor(Constants.SEEKBAR_MAX_PROGRESS/((double) totalBlocksCount)));					
		vScrubber.setMax(totalBlocksCount * scrubberProgressMultiplier); 

		scrubberDialog = new ProgressDialog(this);
		if(totalMeasuresCount < 30){
			vScrubber.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes the scroll content to every row's score height plus one tablature height per row, adds
	 * 50 px, and makes it at least one screen tall. The highlight overlay gets the same height so
	 * both share coordinates.
	 */
	private void initScrollContainerLayout(){
		ViewGroup.LayoutParams params = tablatureContent.getLayoutParams();
		int blockHeight = 0;
		if(isMusicalScoreOn) blockHeight += getCumulativeMusicalBlockHeight(totalBlocksCount);
		if(isTablatureOn) blockHeight += yBlockData.size() * tablatureHeight;
		params.height = blockHeight + 50;
		params.height = Math.max(screenHeight, params.height);
		tablatureContent.setLayoutParams(params);
		ViewGroup.LayoutParams highlightParams = highlightContent.getLayoutParams();
		highlightParams.height = params.height;
		highlightContent.setLayoutParams(highlightParams);
	}

	/**
	 * The track title and the track icon both open the track popup. The close button returns
	 * RESULT_OK and drops the cached song, so the next opening parses the file again.
	 */
	private void setupOtherToolbarButtons() {
		//setup settings button		
		ImageButton settingsButton = (ImageButton) findViewById(R.id.tab_view_button_settings);
		settingsButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				showSettingsPopup();
			}
		});
		//setup info button		
		ImageButton infoButton = (ImageButton) findViewById(R.id.tab_info_btn);
		infoButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				showInfoPopup();
			}
		});
		//setup chords button		
		ImageButton chordsButton = (ImageButton) findViewById(R.id.tab_view_button_chords);
		chordsButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				showChordsPopup();
			}
		});
		//setup track button		
		ImageButton tracksButton = (ImageButton) findViewById(R.id.tab_view_button_track);
		tracksButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				showTracksPopup();
			}
		});	
		refreshTrackIcon();
		//setup close button		
		ImageButton closeButton = (ImageButton) findViewById(R.id.tab_close_btn);
		closeButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				cleanMemory();
				finish();
			}
		});	
	}

	/**
	 * Shows the selected track's name, shortened with "..." to a length chosen by device and
	 * orientation, plus an icon by track type. On WINDOW_TAB in portrait, a 20-character name
	 * keeps its first 10 characters plus "...". Track types without a case, 7 among them, get the
	 * guitar icon.
	 */
	private void refreshTrackIcon(){
		LinearLayout trackButton = (LinearLayout) findViewById(R.id.track_selector);
		GpTrackHeaderVo track = model.getGpSong().getTrackHeaders().get(trackSelected);
		if(track != null){
			String tname = track.getTrackName();
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				if(DeviceUtil.isKindleFire()){
					if(tname.length() > 25) tname = tname.substring(0, 22) + "...";
				}else if(screenResolution == Constants.WINDOW_TAB){
					if(tname.length() > 13) tname = tname.substring(0, 13 - 3) + "...";
				}else if(screenResolution == Constants.WINDOW_TAB_10){
					if(tname.length() > 45) tname = tname.substring(0, 45 - 3) + "...";	
				}
			}else{
				if(DeviceUtil.isKindleFire()){
					if(tname.length() > 75) tname = tname.substring(0, 72) + "...";	
				}else if(screenResolution == Constants.WINDOW_TAB){
					if(tname.length() > 45) tname = tname.substring(0, 45 - 3) + "...";
				}else if(screenResolution == Constants.WINDOW_TAB_10){
					if(tname.length() > 95) tname = tname.substring(0, 95 - 3) + "...";	
				}
			}
			if(!tname.equalsIgnoreCase(null)){
				ImageButton trackIcon = (ImageButton) trackButton.findViewById(R.id.tab_view_button_track);
				TextView trackTitle = (TextView) trackButton.findViewById(R.id.tab_view_track_title);
				if(trackTitle != null) {
					trackTitle.setVisibility(View.VISIBLE);
					trackTitle.setText(tname);
					trackTitle.setOnClickListener(new View.OnClickListener() {		
						public void onClick(View v) {
							showTracksPopup();
						}
					});	
				}
				if(trackIcon != null){
					switch(track.getTrackType()){
					case 1: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_guitar)); break;
					case 2: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_electric_guitar)); break;
					case 3: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_bass)); break;
					case 4: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_bongos)); break;
					case 5: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_cello)); break;
					case 6: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_drums)); break;
					case 8: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_flute)); break;
					case 9: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_keyboard)); break;
					case 10: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_oboe)); break;
					case 11: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_piano)); break;
					case 12: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_pipe)); break;
					case 13: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_reed)); break;
					case 14: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_saxophone)); break;
					case 15: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_sfx)); break;
					case 16: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_synth)); break;
					case 17: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_trumpet)); break;
					case 18: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_vocal)); break;
					case 19: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_violin)); break;
					default: trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.tablet_track_guitar)); break;
					}
				}
			}else{
				if(trackButton != null){
					TextView trackTitle = (TextView) trackButton.findViewById(R.id.tab_view_track_title);
					if(trackTitle != null) trackTitle.setVisibility(View.INVISIBLE);
				}
			}													
		}
	}

	/**
	 * Wires the scroll view to this activity as owner and scroll listener and to the highlight
	 * overlay, and caches the header, fretboard and info views. It must run after setContentView,
	 * since every lookup searches the new layout.
	 */
	private void initViewComponents() {
		//initialize tablatureScrollView and tablatureContent
		tablatureScrollView = (TabletTablatureScrollView) findViewById(R.id.tablatureScrollView);
		tablatureScrollView.setHorizontalScrollBarEnabled(false);
		tablatureScrollView.setVerticalScrollBarEnabled(false);
		tablatureScrollView.setHorizontalFadingEdgeEnabled(false);
		tablatureScrollView.setVerticalFadingEdgeEnabled(false);
		tablatureScrollView.setSmoothScrollingEnabled(true);
		tablatureScrollView.setViewHeight(screenHeight);
		tablatureScrollView.setViewWidth(screenWidth);
		tablatureScrollView.setTablatureActivity(this);
		tablatureLayout = (RelativeLayout) findViewById(R.id.tablatureLayout);
		tablatureScrollView.setScrollViewListener(TabletTablatureViewActivity.this);		
		tablatureLayout = (RelativeLayout) findViewById(R.id.tablatureLayout);
		if(orientation == Configuration.ORIENTATION_PORTRAIT) tablatureLayout.setBackgroundResource(R.drawable.tab_shaded_bg);
		else tablatureLayout.setBackgroundResource(R.drawable.tab_shade_bg_landscape);
		tablatureContent = (RelativeLayout) findViewById(R.id.tablatureContent);
		highlightContent = (TabletTablatureContent) findViewById(R.id.highlightView);
		tablatureScrollView.setTablatureContent(highlightContent);
		//initialize other vars
		tablatureInfo = (LinearLayout) findViewById(R.id.tab_info);
		fretBoard = (RelativeLayout) findViewById(R.id.tab_fret_board);						
		fretboardPinsContainer = (RelativeLayout) findViewById(R.id.fretboardview_content);
		title = (TextView) findViewById(R.id.tab_title);
		artist = (TextView) findViewById(R.id.tab_artist);
		album = (TextView) findViewById(R.id.tab_album);
		musicBy = (TextView) findViewById(R.id.tab_music_by);
		lyricsBy = (TextView) findViewById(R.id.tab_lyrics_by);
		activeTrack = (TextView) findViewById(R.id.tab_active_track);
		chordTuning = (TextView) findViewById(R.id.tab_chord_tuning);
		songTempo = (TextView) findViewById(R.id.tab_song_tempo);
	}

	/**
	 * Fills the info header from the database title and artist and from the song header. When the
	 * lyrics and music authors are equal, compared trimmed and ignoring case, they share one
	 * combined line; an empty author hides its line. Also sets tempo from the header and sets
	 * tabInfoSectionHeight, which every coordinate lookup uses.
	 */
	private void initTabInfo() {
		title.setText(modelTitle);			
		if((modelArtist == null) || (modelArtist.length() == 0)) artist.setText(getResources().getString(R.string.unknown_artist));
		else artist.setText(modelArtist);
		String albumStr = model.getGpSong().getGpHeader().getAlbum(); 
		if((albumStr == null) || (albumStr.length() == 0)) album.setVisibility(View.GONE);
		else album.setText(albumStr);
		String lyricsByText = ""; 
		String musicByText = "";
		String lyricsByLabel = getResources().getString(R.string.lyrics_by_label);
		String musicByLabel = getResources().getString(R.string.music_by_label);
		String lyricsMusicLabel = getResources().getString(R.string.lyrics_music_label);
		if(model != null){
			lyricsByText = model.getGpSong().getGpHeader().getSongAuthor();
			musicByText = model.getGpSong().getGpHeader().getMusicAuthor();
		}
		if(!musicByText.equalsIgnoreCase("") && !lyricsByText.equalsIgnoreCase("")){
			if(lyricsByText.trim().equalsIgnoreCase(musicByText.trim())){
				lyricsBy.setText(lyricsMusicLabel+" "+lyricsByText);
				musicBy.setVisibility(View.GONE);
			}else{
				lyricsBy.setText(lyricsByLabel+" "+lyricsByText);
				musicBy.setText(musicByLabel+" "+musicByText);
			}
		}else if(musicByText.equalsIgnoreCase("") && lyricsByText.equalsIgnoreCase("")){
			musicBy.setVisibility(View.GONE);
			lyricsBy.setVisibility(View.GONE);
		}else if(lyricsByText.equalsIgnoreCase("")){
			lyricsBy.setVisibility(View.GONE);
			musicBy.setText(musicByLabel+" "+musicByText);
		}else if(musicByText.equalsIgnoreCase("")){
			musicBy.setVisibility(View.GONE);
			lyricsBy.setText(lyricsByLabel+" "+lyricsByText);
		}
		tempo = model.getGpSong().getGpHeader().getTempo();		
		activeTrack.setText(model.getGpSong().getTrackHeaders().get(trackSelected).getTrackName());
		chordTuning.setText(model.getGpSong().getTrackHeaders().get(trackSelected).getStringTuningString());		
		refreshTempo(appContext.getTempoPercent());	
		tabInfoSectionHeight = Tools.dipToPixels(appContext.getResources(), Constants.START_TABLATURE_OFFSET);
	}

	/**
	 * useTempo is tempo scaled by the percent using integer division: 120 at 75 percent gives 90
	 * and the label " = 90 (def. 120)", while 100 percent shows " = 120". The beat tempo and
	 * measure duration are then recomputed from useTempo.
	 */
	public void refreshTempo(int tempoPercent){
		StringBuilder displayTempo = new StringBuilder();
		if(tempoPercent != 100){
			useTempo = (tempo * tempoPercent)/100;
			displayTempo.append(" = ");
			displayTempo.append(useTempo);
			displayTempo.append(" (def. ");
			displayTempo.append(tempo);
			displayTempo.append(")");
		}else{
			useTempo = tempo;
			displayTempo.append(" = ");
			displayTempo.append(useTempo);
		}
		computeBeatTempo();
		songTempo.setText(displayTempo.toString());
	}

	/**
	 * Stores the played tempo on the song, then prepares the game loop and the sound engine for
	 * it.
	 */
	public void setUpPlayback(boolean resetWithTracks) {
		//set up playback data
		updatePlaybackData(false);
		//set up individual playback
		initIntegratedPlayback(resetWithTracks);
	}

	/**
	 * Pushes the played tempo into the song and the song into appContext. With resetLoopWithSong
	 * true it also resets the game loop to the song, as changedTrack requests.
	 */
	public void updatePlaybackData(boolean resetLoopWithSong) {
		model.getGpSong().setUseTempo(useTempo);
		appContext.setGpSong(model.getGpSong());
		if(resetLoopWithSong) appContext.getGameLoop().resetLoopWithSong(model.getGpSong());
	}

	public void updateBySettings() {
	}

	/**
	 * Rebuilds the row window around scrollYOffset as if starting fresh, then draws every row in
	 * it. Because prevHeadBlock and prevEndBlock equal the new window at this point, the recycle
	 * step clears only views inside it; callers that repack rows recycle every row beforehand.
	 */
	public void redrawTablature(int scrollYOffset){
		newHeadBlock = 1;
		newUpdateBlocksToDisplay(scrollYOffset);		
		prevHeadBlock = newHeadBlock;
		prevEndBlock = newEndBlock;
		loadAllTablatureBlocks(true);
	}	

	/**
	 * Keeps a window of up to getDisplayedBlocks rows with views and moves it only when the scroll
	 * row crosses a detection row set a third of the window in from either end. With 40 rows and a
	 * window of 1 to 15, the detection rows are 10 and 6; scrolling down into row 11 gives head 10
	 * − 5 − 1 = 4, end 18, and new detection rows 13 and 9. Scrolling back up to row 8 then gives
	 * head 9 + 5 − 15 + 1 = 0, which is clamped to 1.
	 */
	private void newUpdateBlocksToDisplay(int y){				
		// The row is taken from a point 50 px above the scroll position.
		int curYBlock = getYBlock(y - 50);
		boolean flingDown = curYBlock > scrollYIndex;		
		boolean withinDisplayed = curYBlock >= newHeadBlock && curYBlock <= newEndBlock;
		doLayout = false;
		// Nothing changes while the scroll position stays within the same row.
		if(curYBlock != scrollYIndex){		
			prevHeadBlock = newHeadBlock;
			prevEndBlock = newEndBlock;
			if(scrollYIndex != -1 && withinDisplayed){
				if(withinDisplayed && ((flingDown && curYBlock > newDownDetectionBlock) || (!flingDown && curYBlock < newUpDetectionBlock))){
					if(flingDown){
						newHeadBlock = newDownDetectionBlock - getBlocksPool() - 1;
					}else{
						newHeadBlock = newUpDetectionBlock + getBlocksPool() - getDisplayedBlocks() + 1;
					}
					newHeadBlock = Math.max(newHeadBlock,1);
					newEndBlock = newHeadBlock + getDisplayedBlocks() - 1;
					newEndBlock = Math.min(newEndBlock,totalBlocksCount);
					int offset = (newEndBlock - newHeadBlock + 1) / 3;
					newDownDetectionBlock = newEndBlock - offset;
					newUpDetectionBlock = newHeadBlock + offset;
				}
			}else{
				// On the first layout the window's head is the current row. A reload or a jump
				// outside the window places the head a pool plus one row above the current row,
				// clamped to row 1.
				if(!reloaded && scrollYIndex == -1){
					newHeadBlock = curYBlock;
				}else if(reloaded || !withinDisplayed){
					newHeadBlock = curYBlock - getBlocksPool() - 1;
				}
				newHeadBlock = Math.max(newHeadBlock,1);
				newEndBlock = newHeadBlock + getDisplayedBlocks() - 1;
				newEndBlock = Math.min(newEndBlock,totalBlocksCount);
				int offset = (newEndBlock - newHeadBlock + 1) / 3;
				newDownDetectionBlock = newEndBlock - offset;
				newUpDetectionBlock = newHeadBlock + offset;
			}
			// The row change is recorded even when the window stays put; doLayout is set only if
			// the window's bounds moved.
			if(newHeadBlock != prevHeadBlock || newEndBlock != prevEndBlock) doLayout = true;
			prevScrollYIndex = scrollYIndex;
			scrollYIndex = curYBlock;	
			if(doLayout){
			}
		}		
	}

	private int getBlocksPool(){
		return 5;
	}

	private int getDisplayedBlocks(){
		return 15;
	}

	/**
	 * Recycles the rows that left the window and draws the rows that entered it; moving from 1–15
	 * to 4–18 recycles rows 1 to 3 and draws rows 16 to 18. With addAll it recycles the previous
	 * window and draws every row of the new one. Each drawn row becomes a score bitmap and a
	 * tablature bitmap, placed by getTopMargin and tagged with the row number so
	 * recycleTablatureViews can find them.
	 */
	private void loadAllTablatureBlocks(boolean addAll){
		boolean flingDown = prevScrollYIndex < scrollYIndex;
		int startPool = 0;
		int endPool = 0;
		if(flingDown){
			startPool = prevHeadBlock;
			endPool = newHeadBlock - 1;
		}else{
			startPool = newEndBlock + 1;
			endPool = prevEndBlock;
		}
		if(addAll){
			startPool = prevHeadBlock;
			endPool = prevEndBlock;
		}
		recycleTablatureViews(startPool,endPool);		
		TrackRenderingData trackRenderData = appContext.getTrackRenderData();
		for(int yBlock = newHeadBlock; yBlock <= newEndBlock; yBlock++){	
			// A row is new when it lies beyond the previous window in the scroll direction; with
			// addAll every row is drawn.
			boolean newBlock = flingDown && yBlock > prevEndBlock || !flingDown && yBlock < prevHeadBlock;
			boolean alreadyInScroll = !addAll && !newBlock;		
			if(!alreadyInScroll){			
				int totalBlockWidth = yBlockData.get(yBlock - 1).getTotalBlockWidth();
				Bitmap imgBitmap = null;			
				//get musical score block height
				if(isMusicalScoreOn){
					int musicalHeight = yBlockData.get(yBlock - 1).getTotalBlockHeight();
					while(imgBitmap == null) imgBitmap = Bitmap.createBitmap(totalBlockWidth,musicalHeight,Bitmap.Config.ARGB_8888);
					MusicalScoreBlockCanvas canvas = null;
					while(canvas == null) canvas = new MusicalScoreBlockCanvas(appContext,imgBitmap);
					try{
						// A drawing error is logged, and the row is still added with whatever the
						// canvas managed to draw.
						canvas.drawCanvas(trackRenderData,appContext.getMusicalScoreRenderData().get(yBlock - 1));
					}catch(Exception e){
						Log.e(className,System.currentTimeMillis()+" ERROR ON loadAllTablatureBlocks :  (yBlock - 1) == "+ (yBlock - 1) +" musical data size : "+appContext.getMusicalScoreRenderData().size()+" | "+e.getMessage());
						e.printStackTrace();
					}
					RelativeLayout.LayoutParams blockParams = new RelativeLayout.LayoutParams(totalBlockWidth,musicalHeight);
					blockParams.width = totalBlockWidth;
					blockParams.height = musicalHeight;
					blockParams.topMargin = getTopMargin(yBlock,false);
					blockParams.leftMargin = 0;
					ImageView musicalView = new ImageView(this);
					musicalView.setImageBitmap(imgBitmap);
					musicalView.setTag(TAG_PREFIX_MUSICAL_VIEW + yBlock);
					musicalView.setLayoutParams(blockParams);
					tablatureContent.addView(musicalView);				
				}
				if(isTablatureOn){
					imgBitmap = null;					
					while(imgBitmap == null) imgBitmap = Bitmap.createBitmap(totalBlockWidth,tablatureHeight,Bitmap.Config.ARGB_8888);
					TablatureBlockCanvas canvas = null;
					while(canvas == null) canvas = new TablatureBlockCanvas(appContext,imgBitmap);
					try{
						canvas.drawCanvas(trackRenderData, appContext.getTablatureRenderData().get(yBlock -1));
					}catch(Exception e){
						Log.e(className,System.currentTimeMillis()+" ERROR ON loadAllTablatureBlocks :  (yBlock - 1) == "+ (yBlock - 1) +" tablature data size : "+appContext.getTablatureRenderData().size()+" | "+e.getMessage());
						e.printStackTrace();
					}
					RelativeLayout.LayoutParams blockParams = new RelativeLayout.LayoutParams(totalBlockWidth,tablatureHeight);
					blockParams.width = totalBlockWidth;
					blockParams.height = tablatureHeight;
					blockParams.topMargin = getTopMargin(yBlock,true);
					blockParams.leftMargin = 0;
					ImageView tablatureView = new ImageView(this);
					tablatureView.setImageBitmap(imgBitmap);
					tablatureView.setTag(TAG_PREFIX_MEASURE_VIEW + yBlock);
					tablatureView.setLayoutParams(blockParams);
					tablatureContent.addView(tablatureView);
				}	
			}
		}
	}
	/**
	 * Tag prefixes for a row's score view and tablature view; the row number is appended to each.
	 */
	private static final String TAG_PREFIX_MUSICAL_VIEW = "MS_";
	private static final String TAG_PREFIX_MEASURE_VIEW = "FR_";

	/**
	 * Recycles the bitmaps of rows startPool to endPool inclusive and removes their views. Rows
	 * without views are skipped, and an empty range (start above end) does nothing. An exception
	 * is logged and ends the pass.
	 */
	private void recycleTablatureViews(int startPool, int endPool){
		Log.i(className, "Recycling views from: " + startPool + " | TO: " + endPool);
		int pool = startPool;
		ImageView musicalImgView;
		ImageView tablatureImgView;
		Bitmap bitmap;
		Drawable d;
		try{
			while(pool <= endPool){
				/**
				 * recycle musical score.
				 * */
				musicalImgView = (ImageView) tablatureContent.findViewWithTag(TAG_PREFIX_MUSICAL_VIEW + pool);
				if(musicalImgView != null){
					d = musicalImgView.getDrawable();
					bitmap =  ((BitmapDrawable)d).getBitmap();
					if(bitmap != null) {
						try{
							bitmap.recycle();
						}catch(Exception e){
							e.printStackTrace();
						}
					}									
					tablatureContent.removeView(musicalImgView);
				}
				/**
				 * recycle fret measure
				 * */
				tablatureImgView = (ImageView) tablatureContent.findViewWithTag(TAG_PREFIX_MEASURE_VIEW + pool);
				if(tablatureImgView != null){	
					d = tablatureImgView.getDrawable();
					bitmap =  ((BitmapDrawable)d).getBitmap();
					if(bitmap != null) {
						try{
							bitmap.recycle();
						}catch(Exception e){
							e.printStackTrace();
						}
					}					
					tablatureContent.removeView(tablatureImgView);
				}
				pool++;
			}
		}catch(Exception e){			
			Log.e(className,System.currentTimeMillis()+" ERROR ON recycleTablatureViews : start "+startPool+" end "+endPool+" | "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Number of measures in the song, set in processSongModel.
	 */
	private int totalMeasuresCount;	
	/**
	 * Packs measures greedily into rows as wide as the screen minus both margins, then scales each
	 * row to exactly that width. A row closes when adding the next measure makes it too wide. That
	 * measure stays in the row if squeezing keeps the scale at least minCompression; otherwise
	 * measures are dropped as described below. Leftover measures form a last row at their raw
	 * width. At least one measure is required, since the row count is read from the last measure.
	 */
	private void doCalculationsForMeasures() {
		yBlockData.clear();				
		int tablatureWidth = (int) (screenWidth - (2*sideMargin));		
		// Smallest scale a row may be squeezed to: 0.8 on WINDOW_TAB_10 and 0.59 otherwise.
		float minCompression = screenResolution == Constants.WINDOW_TAB_10 ? 0.8f : 0.59f;
		int yBlock = 0;
		//init
		int lastMeasure = -1;
		int widthSoFar = 0;
		int curXOffset = (int) sideMargin;
		ArrayList<Integer> xOffsets = new ArrayList<Integer>(); 
		ArrayList<Integer> mNums = new ArrayList<Integer>();
		//loop through measures
		for(int i = 0; i < internalMeasures.size(); i++){
			// Example without dropping: a width of 1000 and measures of 400, 400 and 300 sum to
			// 1100, a ratio of 0.909, which passes either minimum, so all three share the row.
			widthSoFar += internalMeasures.get(i).rawWidth;			
			if(widthSoFar > tablatureWidth){
				float output = (float) tablatureWidth/widthSoFar;
				boolean passesCompression = output >= minCompression;			
				// If squeezing would go below minCompression, measures are taken off the end one
				// at a time. With fewer measures the ratio can rise above 1, which stretches the
				// row to fill the width. Example with width 1000 and minimum 0.8: measures of 400,
				// 400 and 500 give 1000/1300 ≈ 0.77, which is too small. The 500 is dropped and
				// the other two are stretched by 1000/800 = 1.25. The row's first measure always
				// stays, squeezed further if it alone is too wide.
				while(!passesCompression && i > lastMeasure + 1){
					widthSoFar -= internalMeasures.get(i).rawWidth;
					i--;
					output = (float) tablatureWidth/widthSoFar;	
					if(output >= minCompression) passesCompression = true;
					else passesCompression = false;
				}
				yBlock++;
				int x = 0;
				int totalBlockWidth = 0;
				InternalMeasure msr;
				float t,res,l,multiplier;							
				// Only the beat part of a measure is scaled; the fixed offsets keep their size,
				// and the measure as a whole ends up scaled by the row ratio. Beats of 300,
				// offsets of 100 and a ratio of 0.9 give t = 400, res = 360, l = 260, a multiplier
				// of 0.867 and a width of 360.
				for(int k = lastMeasure + 1; k <= i; k++){
					xOffsets.add(curXOffset);
					mNums.add(k);
					msr = internalMeasures.get(k);
					t = msr.totalMeasureBeatsWidth + msr.totalMeasureOffsets;
					res = t * output;
					l = res - msr.totalMeasureOffsets;
					multiplier = l / msr.totalMeasureBeatsWidth;
					msr.setBeatMultiplier(multiplier);
					msr.setWidth((int) (msr.totalMeasureBeatsWidth * msr.beatMultiplier + msr.totalMeasureOffsets));
					msr.setyBlock(yBlock);
					msr.setxIndex(x);						
					// The last measure placed closes the row, so every row ends with a measure
					// marked last on its row.
					msr.setLastOnBlock(k == i);
					msr.setFirstOnBlock(x == 0);
					msr.setMiddleOnBlock(x > 0 && !msr.isLastOnBlock);
					x++;
					totalBlockWidth += msr.width;
					curXOffset += msr.width;
				}
				// The outer loop continues after the row's last measure, so a dropped measure
				// starts the next row.
				lastMeasure = i;
				widthSoFar = 0;
				curXOffset = (int) sideMargin;
				yBlockData.add(new YBlockData(xOffsets, mNums, totalBlockWidth));
				xOffsets = new ArrayList<Integer>();
				mNums = new ArrayList<Integer>();
			}
		}
		//collect remaining measures
		if(lastMeasure < internalMeasures.size() - 1){
			yBlock++;
			int x = 0;
			int totalBlockWidth = 0;
			InternalMeasure msr;						
			for(int k = lastMeasure + 1; k < internalMeasures.size(); k++){
				xOffsets.add(curXOffset);
				mNums.add(k);
				msr = internalMeasures.get(k);
				msr.setBeatMultiplier(1f);
				msr.setWidth(msr.rawWidth);
				msr.setyBlock(yBlock);
				msr.setxIndex(x);						
				msr.setLastOnBlock(k == internalMeasures.size() - 1);
				msr.setFirstOnBlock(x == 0);
				msr.setMiddleOnBlock(x > 0 && !msr.isLastOnBlock);
				x++;
				totalBlockWidth += msr.width;
				curXOffset += msr.width;
			}
			curXOffset = (int) sideMargin;
			yBlockData.add(new YBlockData(xOffsets, mNums, totalBlockWidth));
			xOffsets = new ArrayList<Integer>();
			mNums = new ArrayList<Integer>();
		}	
		totalBlocksCount = internalMeasures.get(internalMeasures.size() - 1).yBlock;		
	}	

	/**
	 * Gives each row a score height made of its top space, the 64 px staff, and extra space for
	 * low notes, lyrics, tuplets and the first row, with leastBlockHeight as the minimum. Then it
	 * sets the single tablature height and the row tops. For example, a later row with top space
	 * 80 and lowest position 11 gets 80 + 64, plus ceil(3/2) × 16 = 32, plus 10, for 186 in total.
	 */
	private void updateTablatureBlocksHeight(){		
		int leastBlockHeight = 0;
		leastBlockHeight += Constants.TOP_STRING_OFFSET;
		leastBlockHeight += 64;
		leastBlockHeight += 10;
		int blockHeight;		
		float blockHighestNotePos;
		float blockLowestNotePos;
		float lowStrings;
		int ctr = 0;
		boolean hasLyrics = false;
		for(YBlockData yBlockData : this.yBlockData){
			ctr ++;
			blockLowestNotePos = yBlockData.getLowestNotePos();
			blockHighestNotePos = yBlockData.getHighestNotePos();	
			if(!hasLyrics){
				if(yBlockData.isHasLyrics()) hasLyrics = true; 
			}						
			blockHeight = 0;						
			if(blockHighestNotePos < 0 || yBlockData.getyBlockDiff() != 0) blockHeight += yBlockData.getyBlockDiff();
			else blockHeight += Constants.TOP_STRING_OFFSET;				
			blockHeight += 64;				
			// Adds 16 px for every two positions the lowest note sits below 8.
			if(blockLowestNotePos > 8) {
				lowStrings = blockLowestNotePos - 8;
				blockHeight += (int) (Math.ceil(lowStrings/2) * 16);				
			}
			if((!isTablatureOn) && yBlockData.isHasLyrics()) blockHeight += 30;
			if(yBlockData.isHasNTuplet()) blockHeight += 30;
			if(ctr == 1) {
				blockHeight += 20;			
			}
			// After createMusicalAndTablatureRenderingData, lowest positions are at least 8, so
			// this adds ceil(4/2) × 16 = 32 when the value is exactly 8.
			if(blockLowestNotePos > 4 && blockLowestNotePos <= 8){
				lowStrings = blockLowestNotePos - 4;
				blockHeight += (int) (Math.ceil(lowStrings/2) * 16);	
			}			
			blockHeight += 10; 
			blockHeight = Math.max(leastBlockHeight, blockHeight);
			yBlockData.setTotalBlockHeight(blockHeight);			
		}		
		// All rows share one tablature height: MEASURE_HEIGHT when the score is off; otherwise 16
		// less, and 10 less again when no row has lyrics.
		tablatureHeight = 0;
		if(!isMusicalScoreOn) {
			tablatureHeight = Constants.MEASURE_HEIGHT;	
		}else{
			tablatureHeight = Constants.MEASURE_HEIGHT - 16;		
			if(!hasLyrics) tablatureHeight -= 10;
		}
		yTopMargins.clear();
		// Row tops use the score block when the score is shown and the tablature block otherwise.
		for(int yBlock = 1; yBlock <= this.yBlockData.size(); yBlock++) yTopMargins.add(getTopMargin(yBlock,isMusicalScoreOn ? false : true));					
	}		

	/**
	 * Rows stack a score block above a tablature block. With score heights 200 and 180 and a
	 * tablature height of 120, row 2's score top is 200 + 120 = 320 and its tablature top is 120 +
	 * 380 = 500. A hidden part contributes no height.
	 */
	private int getTopMargin(int yBlock, boolean forFretMeasure){
		int topMargin;
		if(forFretMeasure){
			topMargin = (yBlock - 1) * tablatureHeight;
			if(isMusicalScoreOn) topMargin += getCumulativeMusicalBlockHeight(yBlock);
		}else{
			topMargin = getCumulativeMusicalBlockHeight(yBlock - 1);
			if(isTablatureOn) topMargin += (yBlock - 1) * tablatureHeight;
		}
		return topMargin;
	}	
	@Override
	public void onScrollChanged(TabletTablatureScrollView scrollView, int x, int y, int oldx, int oldy) {
		//update blocks
		newUpdateBlocksToDisplay(y);
		if(doLayout) loadAllTablatureBlocks(false);
	}

	@Override
	public void doAfterLayout() {
		if(rotated && !laidOut){
			tablatureScrollView.scrollTo(0, rotateStartScrollY);
			tablatureScrollView.moveBeatPointerToNearestBeat(rotateStartScrollX, rotateStartScrollY);
			if(loopMarkersShown) tablatureScrollView.resetLoopMarkers(startLoopMeasureIndex, startLoopBeatIndex, endLoopMeasureIndex, endLoopBeatIndex);
			if(rotatePauseScrolling){
				rotatePauseScrolling = false;
				SharedPreferences settings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();				
				editor.putBoolean("isCountdownOn", false);
				editor.commit();
				boolean curIsCountdownOn = isCountdownOn();
				isScrolling = true;
				appContext.setCountdownOn(curIsCountdownOn);
			}			
			tablatureScrollView.setOnPlayback(isScrolling);
			laidOut = true;
		}	
	}	

	/**
	 * Gives the scroll view the draggable height recomputed for the current row.
	 */
	public void updateDraggableHeightForScrollView(int newHeight){
		tablatureScrollView.updateDraggablesHeight(getDraggableObjectsHeight());
	}

	/**
	 * Turns content coordinates into row, measure and beat. Measure-level data (header, track
	 * pair, beat offsets, staff lines, time signature) is reloaded only when the measure changes,
	 * while the beat and its x are recomputed on every call. The scroll view is told the beat
	 * count only when the measure or beat changed.
	 */
	public void updateMarkersFromBeatXY(int x, int y, String string) {
		int oldMeasureIndex = curMeasureIndex;
		int oldBeatIndex = curBeatIndex;
		int yBlock = getYBlock(y);
		int xBlockIndex = getXBlockIndex(yBlock, x);
		int measureIndex = getMeasureIndex(yBlock,xBlockIndex);
		boolean newBlock = yBlock != curYBlock;
		curYBlock = yBlock;
		curXBlockIndex = xBlockIndex;
		if(measureIndex != curMeasureIndex){
			curMeasureIndex = measureIndex;
			curInternalMeasure = internalMeasures.get(curMeasureIndex);
			curMeasureHeader = model.getGpSong().getMeasureHeaders().get(measureIndex);
			curMeasureTrackPair = model.getGpSong().getMeasureTrackPairs().get(measureIndex).get(trackSelected);
			curBeatOffsets = getBeatOffsets(curMeasureIndex, curMeasureHeader, curMeasureTrackPair, curBeatOffsets);
			//update stringYs
			int yBlockDiff = yBlockData.get(curYBlock - 1).getyBlockDiff();
			// The returned array becomes the staff line positions handed to the highlight; the
			// row's top space is passed along to the renderer.
			curMusicalStringsY = BasicRenderer.getInstance().drawStaff(null, 0, curMusicalStringsY, orientation, curMeasureHeader.getTotalHighestNote(), curMeasureHeader.getTotalLowestNote(), curMeasureHeader.isHasDoubleBar(), screenResolution, false, false, false, 0, yBlockDiff);
			curMusicalOffset = getCurrentMusicalOffset();
			// Entering another row changes the height of the draggable objects. During playback,
			// View.post runs that update on the UI thread instead of running it inline.
			if(newBlock){
				//update draggables height to reflect musical data
				if(isScrolling){
					tablatureScrollView.post(new Runnable() {				
						@Override
						public void run() {
							updateDraggableHeightForScrollView(getDraggableObjectsHeight());
						}
					});
				}else{
					updateDraggableHeightForScrollView(getDraggableObjectsHeight());
				}
			}
			// Only headers that carry a time signature change it; the beat tempo and measure
			// duration are recomputed to follow.
			if(curMeasureHeader.getNumerator() != 0 || curMeasureHeader.getDenominator() != 0){
				curTimeSignatureNumerator = curMeasureHeader.getNumerator();
				curTimeSignatureDenominator = curMeasureHeader.getDenominator();
				computeBeatTempo(); 
			}
		}
		int beatIndex = getBeatIndex(curBeatOffsets,getXBlockOffset(yBlock,xBlockIndex),x);
		curBeatIndex = beatIndex;	
		int leadingOffset = 0;
		// For beat 0, the measure's leading offset is added, matching where getPointForMeasureBeat
		// places that beat.
		if(curBeatIndex == 0) leadingOffset = getStartingBeatXOffset(curMeasureHeader);
		// getBeatIndex returns an index below the list size, so this lookup stays in range.
		curBeatXOffset = curBeatOffsets.get(curBeatIndex) + leadingOffset;
		if(oldMeasureIndex != curMeasureIndex || oldBeatIndex != curBeatIndex){
			tablatureScrollView.setMeasureBeatCount(curMeasureIndex,curMeasureTrackPair.getBeatCount());
		}
	}

	/**
	 * Returns how many whole positions the measure's highest note sits above the staff, rounded
	 * up, or 0 when it does not reach above. A highest position of -2.5 takes three steps to reach
	 * 0.5, so the result is 3, while -2 gives 2. The clamp of the lowest note to 9 does not affect
	 * the result, since both values move by the same amount.
	 */
	private float getCurrentMusicalOffset() {		
		float oH = curMeasureHeader.getTotalHighestNote();
		float oL = curMeasureHeader.getTotalLowestNote();	
		if(oL < 9.0f) oL = 9.0f;
		if (oH > 0.0f) oH = 0.0f;
		float nH = oH;
		float nL = oL;
		while (nH < 0.0f) {
			nH += 1.0f;
			nL += 1.0f;
		}
		float stringOffset = 0.0f;
		if (nL != oL) stringOffset = nL - oL;	
		return stringOffset;
	}

	/**
	 * Finds the 1-based row whose top is the last one at or above y once the header height is
	 * removed. With tops 0, 320 and 700, a header of 100 and y 500, the test value 400 passes 0
	 * and 320 and stops at 700, giving row 2. Points above the first row give 1 and points below
	 * the last row give the last row; yTopMargins must not be empty.
	 */
	public int getYBlock(int y){
		int yBlock = 0;
		while(yTopMargins.get(yBlock) <= (y - tabInfoSectionHeight)){
			yBlock++;
			if(yBlock >= yTopMargins.size()) break;
		}
		return ((yBlock <= 0 ? 0 : yBlock - 1) + 1);		
	}

	/**
	 * The same scan over the row's measure x offsets, giving a 0-based index. Offsets start at the
	 * side margin, so any x left of it gives 0.
	 */
	private int getXBlockIndex(int yBlock, int x){
		int xIndex = 0;
		ArrayList<Integer> xOffsets = yBlockData.get(yBlock - 1).getxOffsets();
		while(xOffsets.get(xIndex) <= x){
			xIndex++;
			if(xIndex >= xOffsets.size()) break;
		}
		xIndex = xIndex <= 0 ? 0 : xIndex - 1;						
		return xIndex;
	}

	public int getMeasureIndex(int yBlock, int xIndex){
		return yBlockData.get(yBlock - 1).getMeasureIndices().get(xIndex);
	}

	public int getXBlockOffset(int yBlock, int xIndex){
		return yBlockData.get(yBlock - 1).getxOffsets().get(xIndex);
	}

	/**
	 * Fills beatOffsets with each beat's x from the measure's start: beat 0 sits at 0, and each
	 * later beat comes after the leading offset and the scaled widths of the beats before it.
	 * Widths 1.0, 0.5 and 0.5 with multiplier 0.8 and leading offset 40 give 0, 40 + 104 = 144,
	 * and 196. Each step truncates to int. A non-null list is cleared and reused.
	 */
	public ArrayList<Integer> getBeatOffsets(int measureIndex, GpMeasureHeaderVo measureHeader, GpMeasureTrackPairVo mtp, ArrayList<Integer> beatOffsets){
		if (beatOffsets == null) beatOffsets = new ArrayList<Integer>();
		else beatOffsets.clear();
		int offset = 0;		
		float width;		
		int i = 0;
		for(float beatWidthObj : mtp.getBeatWidths()){
			width = beatWidthObj;
			beatOffsets.add(offset);
			if(i == 0) offset += getStartingBeatXOffset(measureHeader);
			offset += (width * 130.0f) * internalMeasures.get(measureIndex).beatMultiplier;
			i++;
		}
		return beatOffsets;
	}

	/**
	 * Picks the last beat whose offset is at most x, measured from the measure start, plus some
	 * slack: 10 px, 7 more unless WINDOW_TAB_10, and 1 more during playback. With offsets 0, 144
	 * and 196 and x 130 past the measure start on WINDOW_TAB, the test value is 147 and the result
	 * is beat 1. At least one beat offset is required.
	 */
	public int getBeatIndex(ArrayList<Integer> beatOffsets, int measureBlockOffset, int x){
		int offsetWithinMeasure = x - measureBlockOffset;

		offsetWithinMeasure += 10;
		if(screenResolution != Constants.WINDOW_TAB_10) offsetWithinMeasure += 7;	
		if(isScrolling) offsetWithinMeasure++;
		int beatIndex = 0;

		while(beatOffsets.get(beatIndex) <= offsetWithinMeasure){
			beatIndex++;
			if(beatIndex >= beatOffsets.size()) break;
		}
		return beatIndex <= 0 ? 0 : beatIndex - 1;
	}

	/**
	 * Leading x before the first beat: the first displayed measure adds room for the tab label and
	 * key signature, a time signature with both parts nonzero adds its width, and a repeat start
	 * adds the repeat sign.
	 */
	public int getStartingBeatXOffset(GpMeasureHeaderVo measureHeader){
		int xOffset = Constants.MEASURE_BEAT_START_X_COORD;
		if(measureHeader.getDisplayNumber() == 1) {
			xOffset += Constants.MEASURE_TAB_LABEL_WIDTH; 
			xOffset += Constants.MEASURE_KEY_SIGNATURE_X_OFFSET;
		}
		if(measureHeader.getNumerator() != 0 && measureHeader.getDenominator() != 0) xOffset += Constants.MEASURE_TIME_SIGNATURE_X_OFFSET;
		if(measureHeader.isRepeatStart()) xOffset += Constants.MEASURE_REPEAT_X_OFFSET;
		return xOffset;
	}	

	public Point getPointForMeasureBeat(int measureIndex, int beatIndex){
		return getPointForMeasureBeat(measureIndex, beatIndex,false);
	}

	/**
	 * Content point of a beat. y is the top of the row's upper block (the score when shown) plus
	 * the header height plus 16. x is the measure's offset plus the leading and beat offsets,
	 * shifted 5 px left, or 8 px unless WINDOW_TAB_10. forEndLoop adds the beat's own scaled width
	 * so the point lands at its right edge. The beat index must exist in the measure.
	 */
	public Point getPointForMeasureBeat(int measureIndex, int beatIndex, boolean forEndLoop) {			
		InternalMeasure msr = internalMeasures.get(measureIndex);
		int y = getTopMargin(msr.yBlock,isMusicalScoreOn ? false : true);
		y = y + tabInfoSectionHeight + 16;
		int x = getXBlockOffset(msr.yBlock,msr.xIndex);
		GpMeasureHeaderVo measureHeader = model.getGpSong().getMeasureHeaders().get(measureIndex);
		GpMeasureTrackPairVo mtp = model.getGpSong().getMeasureTrackPairs().get(measureIndex).get(trackSelected);
		ArrayList<Integer> beatOffsets = null;
		beatOffsets = getBeatOffsets(measureIndex,measureHeader,mtp,beatOffsets);
		int beatXOffset = 0;
		if(beatOffsets != null)beatXOffset = beatOffsets.get(beatIndex);
		int leadingOffset = 0;
		// Offsets from getBeatOffsets already include the leading offset for beats after 0, so it
		// is added here only for beat 0.
		if(beatIndex == 0) leadingOffset = getStartingBeatXOffset(measureHeader);
		x = x + leadingOffset + beatXOffset - 5;
		if(screenResolution != Constants.WINDOW_TAB_10) x -= 3; 
		if(forEndLoop) x += ((mtp.getBeatWidths().get(beatIndex) * 130.0f) * msr.beatMultiplier);
		return new Point(x, y);
	}	

	/**
	 * Built after the rows exist, since its view is drawn into highlightContent.
	 */
	private void initHighlightViewHolder(){
		highlightViewHolder = new HighlightViewHolder();		
		highlightViewHolder.updateHighlightsVisibility(appContext.isRenderBeatHighlight());
	}	

	private int highlightMeasure = -1;		/** tracker of highlighted measure  */
	private int highlightBeat = -1;			/** tracker of highlighted beat  */

	/** 
	 * Renders highlights on fretboard and musical score for current measure and beat.
	 * @param init to add the fretboard pins view to its container
	 * */
	public void renderHighlight(boolean init) {
		int measure = curMeasureIndex;
		int beat = curBeatIndex;	
		// rotated forces a redraw even when the measure and beat are unchanged.
		if(highlightMeasure != measure || highlightBeat != beat || rotated){
			highlightMeasure = measure;
			highlightBeat = beat;
			// The highlight expects the measure's x measured from the side margin.
			int measureOffset = (int) (getXBlockOffset(curYBlock,curXBlockIndex) - sideMargin);
			int yFretTopMargin = getTopMargin(curYBlock,true);
			int yMusicalTopMargin = getTopMargin(curYBlock,false);
			GpBeatVo beatVo = curMeasureTrackPair.getBeats().get(highlightBeat);
			addFretHighlight(beatVo,yFretTopMargin,measureOffset,curBeatXOffset,init,yMusicalTopMargin);
			addFretboardPins(beatVo,init);		
		}	
	}

	/**
	 * Called from a Runnable that scrollToNextBeat posts, with values computed on the UI thread.
	 */
	public void renderHighlightForUIThread(boolean init, GpBeatVo beatVo, int yFretTopMargin, int measureOffset, int storedBeatXOffset, int yMusicalTopMargin){
		addFretHighlight(beatVo,yFretTopMargin,measureOffset,storedBeatXOffset,init,yMusicalTopMargin);
		addFretboardPins(beatVo,init);
	}

	private void addFretHighlight(GpBeatVo beat, int yTopMargin, int measureXOffset, int beatXOffset, boolean init, int yMusicalTopMargin){
		highlightViewHolder.renderMeasureHighlights(beat,yTopMargin,measureXOffset,beatXOffset,init,yMusicalTopMargin);		
	}

	/**
	 * With init, the shared pins view is added to its container and brought to the front; if
	 * adding throws, the pins are still updated for the beat. Without init, only the beat is
	 * updated on the view already shown.
	 */
	private void addFretboardPins(GpBeatVo beat, boolean init){
		if(init) {
			FretboardView fretBoardPinsView = fretBoardPinsHolder.getFretBoardPins(beat, orientation);
			try{
				fretboardPinsContainer.addView(fretBoardPinsView);
				fretboardPinsContainer.bringChildToFront(fretBoardPinsView);
			}catch(Exception e){
				fretBoardPinsHolder.getFretBoardPins(beat, orientation);
			}				
		}
		else fretBoardPinsHolder.getFretBoardPins(beat, orientation);
	}

	public int getDraggableObjectsHeight(){
		return getDraggableObjectsHeight(curYBlock);
	}

	/**
	 * Height of one row's visible blocks minus 16 px; with a score of 186 and a tablature of 120
	 * it is 290. The value is also stored in draggableHeight.
	 */
	public int getDraggableObjectsHeight(int yBlock){
		int height = 0;
		if(isMusicalScoreOn && isTablatureOn){
			height += yBlockData.get(yBlock -1).getTotalBlockHeight();
			height += tablatureHeight;
		}else{
			if(isTablatureOn) height += tablatureHeight;
			else if(isMusicalScoreOn) height += yBlockData.get(yBlock -1).getTotalBlockHeight();
		}
		height -= 16;
		draggableHeight = height;
		return height;
	}

	/**
	 * Point of the first beat of the first measure, where the draggable objects start.
	 */
	public Point getFirstSongBeatPoint(){
		return getPointForMeasureBeat(0,0);			
	}

	@Override
	public Point getNewPointForCurrentPoint(int touchedX, int touchedY, int draggableId) {				
		int yBlock = getYBlock(touchedY);
		int xBlockIndex = getXBlockIndex(yBlock, touchedX);	
		int measureIndex = getMeasureIndex(yBlock,xBlockIndex);
		GpMeasureHeaderVo measureHeader = model.getGpSong().getMeasureHeaders().get(measureIndex);
		GpMeasureTrackPairVo mtp = model.getGpSong().getMeasureTrackPairs().get(measureIndex).get(trackSelected);
		ArrayList<Integer> beatOffsets = null;
		beatOffsets = getBeatOffsets(measureIndex,measureHeader,mtp,beatOffsets);
		int beatIndex = getBeatIndex(beatOffsets, getXBlockOffset(yBlock,xBlockIndex), touchedX);
		if(draggableId == 2) beatIndex = 0; 
		else if(draggableId == 3) beatIndex = mtp.getBeatCount() - 1;
		Point point = getPointForMeasureBeat(measureIndex,beatIndex,draggableId == 3);
		if(draggableId == 2) setStartLoop(measureIndex,beatIndex);
		else if(draggableId == 3) setEndLoop(measureIndex,beatIndex);
		return point;
	}	

	@Override
	public void doAfterBeatPointerPositionChange(int x, int y) {
		//update markers
		if(!isScrolling){
			updateMarkersFromBeatXY(x,y,"doAfterBeatPointerPositionChange");
			renderHighlight(false);
			if(scrubberYBlock != curYBlock){
				scrubberYBlock = curYBlock;
				moveScrubber();
				updateMarkersForGameLoop(true);
			}
		}			
	}

	/**
	 * The play button's touch listener shows the pause image on any touch and returns false so the
	 * click still toggles playback. The loop button shows a lite-version dialog when the app is
	 * not the full version; otherwise it shows the markers on its first press and opens the loop
	 * popup after that.
	 */
	private void setupPlaybackButtons() {
		//setup play button		
		playOrPauseButton = (ImageButton) findViewById(R.id.tab_view_button_play);
		playOrPauseButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				playOrPauseGameLoop();
			}
		});	
		playOrPauseButton.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
				playOrPauseButton.setImageResource(R.drawable.tab_view_button_pause_state);
				return false;
			}
		});		
		if(isScrolling) playOrPauseButton.setImageResource(R.drawable.tab_view_button_pause_state);
		//setup rewind button		
		rewindButton = (ImageButton) findViewById(R.id.tab_view_button_rewind);
		rewindButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				isClickedRewind = true;
				rewindPlayback();
			}
		});	
		//setup loop button
		loopButton = (ImageButton) findViewById(R.id.tab_view_button_loop);
		loopButton.setOnClickListener(new View.OnClickListener() {	

			@Override
			public void onClick(View v) {								
				if(!appContext.isFullVersion()) showLiteDialog();
				else{
					if(!loopMarkersShown){
						if(isScrolling) playOrPauseGameLoop();
						tablatureScrollView.resetLoopMarkers();
						loopMarkersShown = true;
					}else showLoopPopup();
				}
			}
		});			
	}

	/**
	 * Toggles game-loop playback. In debug mode it instead renders a preview image of the looped
	 * measures, or asks for loop markers when either is unset.
	 */
	public void playOrPauseGameLoop(){
		if(inDebugMode){
			if(startLoopMeasureIndex > -1 && endLoopMeasureIndex > -1) TablatureViewHelper.generatePreviewImage(model, modelTitle, tablatureHeight, internalMeasures, yBlockData, startLoopMeasureIndex, endLoopMeasureIndex, isMusicalScoreOn, isTablatureOn, trackSelected, screenWidth, isLyricTrack, sideMargin, screenResolution, musicalScoreHeight, gpVersion, totalMeasuresCount, this);
			else Tools.createSimpleAlertDialog(this, "Please set Start and End Loops.", "").show();
		}else{
			isScrolling = !isScrolling;			
			if (isScrolling) {		
				playOrPauseButton.setImageResource(R.drawable.tab_view_button_pause_state);
				startGameLoop();						
				tablatureScrollView.setOnPlayback(isScrolling);
			} else {		
				//cancel any delayed UI Handler tasks
				pauseGameLoop(true);
				tablatureScrollView.setOnPlayback(isScrolling);
			}
		}
	}

	/**
	 * Starts the sound engine's playback and its streaming and synth threads; startGameLoop calls
	 * it before starting the game loop.
	 */
	public void startSoundEngine(){
		SoundEngine.getInstance().showTrackControllerSettings();
		SoundEngine.getInstance().play(appContext.getSoundEngine().isRunning());
		SoundEngine.getInstance().startAudioStreaming();
		SoundEngine.getInstance().startSynthWriteThread();
	}

	/**
	 * A toggle that drives TabletPlaybackThread instead of the game loop; debug mode behaves as in
	 * playOrPauseGameLoop.
	 */
	public void playOrPausePlayback() {
		if(inDebugMode){
			if(startLoopMeasureIndex > -1 && endLoopMeasureIndex > -1) TablatureViewHelper.generatePreviewImage(model, modelTitle, tablatureHeight, internalMeasures, yBlockData, startLoopMeasureIndex, endLoopMeasureIndex, isMusicalScoreOn, isTablatureOn, trackSelected, screenWidth, isLyricTrack, sideMargin, screenResolution, musicalScoreHeight, gpVersion, totalMeasuresCount, this);
			else Tools.createSimpleAlertDialog(this, "Please set Start and End Loops.", "").show();
		}else{
			isScrolling = !isScrolling;			
			if (isScrolling) startPlayback();	
			else pausePlayback();
			tablatureScrollView.setOnPlayback(isScrolling);
		}
	}

	/**
	 * Starts thread-driven playback from the loop start, or from beat 0 of the current measure,
	 * scrolling when needed as startGameLoop does. At beat 0 the thread is started; at a later
	 * beat it resumes with the summed durations of the earlier beats, so 500 and 250 ms before
	 * beat 2 give 750.
	 */
	private void startPlayback() {
		scrubberYBlock = -1;
		hasScrolled = false;
		startMoveScrubber = false;
		playOrPauseButton.setImageResource(R.drawable.tab_view_button_pause_state);		
		Point curMeasurePoint;
		if(loopMarkersShown) curMeasurePoint = getPointForMeasureBeat(startLoopMeasureIndex,startLoopBeatIndex);
		else curMeasurePoint = getPointForMeasureBeat(curMeasureIndex,0);			
		tablatureScrollView.moveBeatPointerToNearestBeat(curMeasurePoint.x, curMeasurePoint.y);
		updateMarkersFromBeatXY(curMeasurePoint.x, curMeasurePoint.y, "startPlayback");
		renderHighlight(false);
		// The bottom strip is 50 px, or 200 with the fretboard shown. With a screen of 1200, a
		// scroll of 1000 and the fretboard shown, yMax is 1000 + 500 = 1500, so a point at 1600
		// scrolls the view to 1550.
		int bottomHeight = 50;
		if(appContext.getFretboardStyle() > 0) bottomHeight += 150;
		int curScrollY = tablatureScrollView.getScrollY();
		int yMax = curScrollY + ((screenHeight - bottomHeight)/2);
		if(curMeasurePoint.y > yMax) tablatureScrollView.scrollTo(0,curMeasurePoint.y - 50);
		if (playbackThread == null){
			playbackThread = new TabletPlaybackThread(this);
			// The thread posts pointer moves to uiHandler.
			playbackThread.setUiHandler(uiHandler);
		}
		updateMarkersForPlaybackThread();
		startMeasureIndex = curMeasureIndex;
		startBeatIndex = curBeatIndex;
		playbackThread.updateCountdown(isCountdownOn());
		if(curBeatIndex == 0) playbackThread.start();				
		else {
			int runningDuration = 0;
			for(int i = 0; i < curBeatIndex; i++) runningDuration += getBeatDurationInCurrentMeasureForBeatIndex(i);
			playbackThread.resume(getCurrentBeatInCurrentMeasureWidth(), runningDuration);
		}
	}

	/**
	 * Starts from the loop start when loop markers are shown, otherwise from beat 0 of the current
	 * measure. Scrolls when that point lies below the middle of the area above the bottom strip.
	 * The countdown plays on its own thread; the game loop starts after it, unless paused meanwhile.
	 */
	private void startGameLoop() {
		scrubberYBlock = -1;
		hasScrolled = false;
		Point curMeasurePoint;
		if(loopMarkersShown) curMeasurePoint = getPointForMeasureBeat(startLoopMeasureIndex,startLoopBeatIndex);
		else curMeasurePoint = getPointForMeasureBeat(curMeasureIndex,0);			
		tablatureScrollView.moveBeatPointerToNearestBeat(curMeasurePoint.x, curMeasurePoint.y);
		updateMarkersFromBeatXY(curMeasurePoint.x, curMeasurePoint.y, "startPlayback");
		renderHighlight(false);
		int bottomHeight = 50;
		if(appContext.getFretboardStyle() > 0) bottomHeight += 150;
		int curScrollY = tablatureScrollView.getScrollY();
		int yMax = curScrollY + ((screenHeight - bottomHeight)/2);
		if(curMeasurePoint.y > yMax) tablatureScrollView.scrollTo(0,curMeasurePoint.y - 50);		
		// Sets the game loop's tick to the start of the measure and moves the scrubber if the row
		// changed.
		updateMarkersForGameLoop(true);
		startMeasureIndex = curMeasureIndex;
		startBeatIndex = curBeatIndex;
		startSoundEngine();		
		if(isCountdownOn()) new Thread(new Runnable() {
			public void run() {
				playInstantCountdown();
				runOnUiThread(new Runnable() {
					// The game loop starts only if playback was not paused during the countdown.
					public void run() { if(isScrolling) appContext.getGameLoop().startLoop(); }
				});
			}
		}).start();
		else appContext.getGameLoop().startLoop();
	}

	/**
	 * Plays three metronome ticks and blocks the calling thread with Thread.sleep between them, so
	 * startGameLoop runs it on its own thread and starts the game loop about three ticks later. A
	 * metronome setting of 0 or less plays the ticks silently.
	 */
	public void playInstantCountdown(){
		if(appContext.getMetronomePercent() > 0){
			SoundEngine.getInstance().setMetronomeVolume(appContext.getMetronomePercent());
		}else if(appContext.getMetronomePercent() <= 0){
			SoundEngine.getInstance().setMetronomeVolume(0L);
		}
		// A tick lasts the beat tempo times the numerator over the denominator, in milliseconds; a
		// beat tempo of 0.5 in 3/4 gives 375 ms. This relies on updateMarkersFromBeatXY having
		// read the time signature.
		float multiplier =(float) curTimeSignatureNumerator / curTimeSignatureDenominator;
		float tickDuration = (curBeatTempo * multiplier) * 1000.0f;
		for(int i = 0; i < 3; i++){
			try{
				SoundEngine.getInstance().sendOffMetronome();
				SoundEngine.getInstance().playInstantMetronomeTickDuration(tickDuration);
				Log.i("SoundEngine", System.currentTimeMillis() + " play tick " + i + " with dur " + tickDuration);
			}catch(Exception e){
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
	 * Replaces a metronome setting of 0 or less with 7, applies it to the engine, and stores it
	 * together with the countdown flag.
	 */
	public void fixToStartCountdown() {
		float vol = appContext.getMetronomePercent(); 
		//set default metronome volume
		if(vol <= 0) vol = 7.0f;
		SoundEngine.getInstance().setMetronomeVolume((long) vol);
		SharedPreferences settings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();				
		editor.putBoolean("isCountdownOn", isCountdownOn());					
		editor.putInt("metronomePercent", (int) vol);	
		editor.commit();
	}

	/**
	 * Stops the thread and shows the play image.
	 */
	private void pausePlayback() {
		if (playbackThread != null) {
			playbackThread.stop(); 
		}
		playOrPauseButton.setImageResource(R.drawable.tab_view_button_play_state);
	}

	/**
	 * Stops playback and moves both the view and the pointer to the top.
	 */
	private void rewindPlayback() {
		//pause playback
		pauseGameLoop(true);
		isScrolling = false;
		tablatureScrollView.setOnPlayback(isScrolling);
		isClickedRewind = false;
		//rewind to start of tablature
		tablatureScrollView.scrollTo(0, 0);
		tablatureScrollView.moveBeatPointerToNearestBeat(0, 0);
	}

	/**
	 * Ends playback without calling the game loop's own stop, unlike a user pause.
	 */
	public void finishPlayback() {
		isScrolling = false;
		tablatureScrollView.setOnPlayback(isScrolling);
		pauseGameLoop(false);
	}

	public boolean isScrolling(){
		return isScrolling;
	}

	public void setGameLoopPlaybackVariables(int nextPointX, int nextPointY, long nextBeatTiming){
		appContext.getGameLoop().setPlayBackVariables(nextPointX, nextPointY, nextBeatTiming);
	}

	public void setBeatGuideOffset(int offset){
		beatGuideOffset = offset;
		appContext.getGameLoop().setBeatGuideOffset(offset); 
	}

	/**
	 * Pointer moves requested by the game loop are run on the UI thread.
	 */
	public void moveBeatPointerByGameLoop(final int offSet){
		Runnable moveBeatPointerByGameLoop = new Runnable() {			
			@Override
			public void run() {
				moveBeatPointerOneXOffset(offSet);
			}
		};
		runOnUiThread(moveBeatPointerByGameLoop);
	}

	public void moveBeatPointerToOffsetPoint(final int offSetX, final int offSetY){
		Runnable moveBeatPointerToPoint = new Runnable() {			
			@Override
			public void run() {
				moveBeatPointerToPoint(offSetX, offSetY);
			}
		};
		runOnUiThread(moveBeatPointerToPoint);
	}

	/**
	 * When the pointer is already on the target row, at or past the target by no more than 80 px,
	 * it stays where it is; otherwise it moves to the point.
	 */
	public void moveBeatPointerToPoint(int offsetX, int offsetY){
		Point beatPointerPoint = tablatureScrollView.getBeatPointerCoordinates();
		if(beatPointerPoint.x >= offsetX && beatPointerPoint.y == offsetY && Math.abs(beatPointerPoint.x - offsetX) <= 80){
			//regulate gameLoop timing to move graceful
			int offsetDiff = beatPointerPoint.x - offsetX;
			if(offsetDiff > 10){
				int tmpOffset = appContext.getGameLoop().getBeatGuideOffset();				
				for(int i = 1; i <= offsetDiff; i++) appContext.getGameLoop().setBeatGuideOffset((int) (tmpOffset * 0.5f));
				appContext.getGameLoop().setBeatGuideOffset(tmpOffset);
			}			
		}else tablatureScrollView.moveBeatPointerToPoint(offsetX, offsetY);
	}

	/**
	 * Moves the pointer by offset after delayMillis, through the scroll view's message queue.
	 */
	public void moveBeatPointerByXOffset(final int offset, long delayMillis){
		tablatureScrollView.postDelayed(new Runnable() {			
			@Override
			public void run() {
				moveBeatPointerOneXOffset(offset);				
			}
		}, delayMillis);
	}

	public void moveBeatPointerOneXOffset(int offset) {
		tablatureScrollView.moveBeatPointerByOffset(offset);
	}

	public boolean getStartMoveScrubber() {
		return startMoveScrubber;
	}

	/**
	 * Created with the activity, so it runs on the UI thread's looper: MOVE_POINTER messages sent
	 * from the playback thread move the pointer by arg1 on the UI thread.
	 */
	final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MOVE_POINTER) moveBeatPointerOneXOffset(msg.arg1);
			super.handleMessage(msg);
		}
	};

	/**
	 * MOVE_TO_BLOCK moves the pointer to (arg1, arg2); SCROLL_TO_BLOCK scrolls to y arg1.
	 */
	final Handler moveToBlockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MOVE_TO_BLOCK) tablatureScrollView.moveBeatPointerToPoint(msg.arg1, msg.arg2);
			else if(msg.what == SCROLL_TO_BLOCK) tablatureScrollView.scrollTo(0, msg.arg1);				
			super.handleMessage(msg);
		}
	};

	public void clearRepeatLoopCounter() {repeatLoopCounter = 0;}
	/**
	 * Advances playback by one beat and works out the beat after it. From the second call of a run
	 * onward, it moves the markers to the previous nextBeatPoint and posts the highlight. It then
	 * chooses between the next beat, the next measure, a repeat or loop jump, and the end. It
	 * returns false only at the song's last beat with no jump, after resetting the game loop tick.
	 */
	public boolean scrollToNextBeat() {
		Runnable renderHighlightForUIThread;
		if(hasScrolled){
			startMoveScrubber = true;
			updateMarkers();
			renderHighlightForUIThread = new Runnable() {
				@Override
				public void run() {
					highlightMeasure = curMeasureIndex;
					highlightBeat = curBeatIndex;	
					int measureOffset = (int) (getXBlockOffset(curYBlock,curXBlockIndex) - sideMargin);
					int yFretTopMargin = getTopMargin(curYBlock,true);
					int yMusicalTopMargin = getTopMargin(curYBlock,false);
					GpBeatVo beatVo = curMeasureTrackPair.getBeats().get(highlightBeat);
					renderHighlightForUIThread(false,beatVo,yFretTopMargin,measureOffset,curBeatXOffset,yMusicalTopMargin);
				}
			};
			runOnUiThread(renderHighlightForUIThread);
		}
		hasScrolled = true;
		toNextMeasure = false;
		// isLastBeat is true on the measure's final beat in the selected track; isLastTrackBeat
		// also requires the song's final measure.
		boolean isLastBeat = curBeatIndex + 1 >= curMeasureTrackPair.getBeatCount();
		isLastTrackBeat = curMeasureIndex == totalMeasuresCount - 1 && isLastBeat;		

		forRepeat = false;
		boolean isLoopMarkersSet = startLoopMeasureIndex >= 0 && endLoopMeasureIndex >= 0 && startLoopBeatIndex >= 0 && endLoopBeatIndex >= 0;
		boolean goingForRepeat = isLastBeat && curMeasureHeader.getNumberOfRepetitions() != 0;
		// A loop jump fires exactly at the end marker's measure and beat, and only when all four
		// marker values are set.
		boolean goingForLoop = isLoopMarkersSet && curMeasureIndex == endLoopMeasureIndex && curBeatIndex == endLoopBeatIndex;	
		// A repeat inside the loop range is ignored so that the loop markers decide.
		if(goingForRepeat && isLoopMarkersSet && curMeasureIndex <= endLoopMeasureIndex && curMeasureIndex >= startLoopMeasureIndex) goingForRepeat = false;
		if(goingForRepeat || goingForLoop){
			// Each new repeat-end measure starts counting from 0. Every call to
			// checkIfMoveToNextBlock while forRepeat is set counts one jump; with a repetition
			// count of 2, jumps happen at counts 0 and 1, and at 2 the counter resets and playback
			// moves on. Loops jump every time.
			if(endRepeatIndex != curMeasureIndex){
				repeatLoopCounter = 0;	
				endRepeatIndex = curMeasureIndex;		
			}		
			if(!goingForLoop && (!goingForRepeat || repeatLoopCounter >= curMeasureHeader.getNumberOfRepetitions())){
				repeatLoopCounter = 0;
			}else{
				forRepeat = true;
				startRepeatIndex = goingForLoop ? startLoopMeasureIndex : getStartRepeat(curMeasureIndex);
			}
		}
		curBeatPoint = getPointForMeasureBeat(curMeasureIndex,curBeatIndex);
		nextBeatPoint = curBeatPoint;
		if(isLastTrackBeat && !forRepeat){
			updateMarkersForGameLoop(true);
			return false;
		}else{						
			nextStartingBeatXOffset = 0;
			if(isLastBeat || forRepeat){
				toNextMeasure = true;
				// A jump goes to the repeat-start or loop-start measure, landing on the loop start
				// beat for a loop and on beat 0 otherwise.
				int newMeasureIndex = forRepeat ? startRepeatIndex : curMeasureIndex + 1; 
				detectNextMeasureAndBeat(newMeasureIndex);	
				try{
					nextBeatPoint = getPointForMeasureBeat(newMeasureIndex,forRepeat && goingForLoop ? startLoopBeatIndex : 0);
				}catch(Throwable t){
					t.printStackTrace();
				}
			}else nextBeatPoint = getPointForMeasureBeat(curMeasureIndex,curBeatIndex + 1);						
			// Passing false keeps the game loop's tick; only the scrubber, delegate and tempo are
			// updated.
			updateMarkersForGameLoop(false);		
			return true;
		}
	}

	/**
	 * Reports whether the next beat needs a row change or jump: it is on another row, it lies to
	 * the left, or the loop is a single beat. When the next beat is on another row outside the
	 * band from 200 px below the scroll top down to yMax, a scroll is scheduled 1.2 beat durations
	 * later, for example 600 ms for a 500 ms beat.
	 */
	public boolean checkIfMoveToNextBlock(final Point curBeatPoint, final Point nextBeatPoint){
		movedForLoop = false;
		if(forRepeat) repeatLoopCounter++;
		// A one-beat loop counts as a jump even though the point does not move.
		if(curBeatPoint.y != nextBeatPoint.y || nextBeatPoint.x < curBeatPoint.x || (forRepeat && startLoopMeasureIndex == endLoopMeasureIndex && startLoopBeatIndex == endLoopBeatIndex)){
			if(forRepeat) movedForLoop = true;
			int allowance = 200;
			int curScrollY = tablatureScrollView.getScrollY();
			int yMin = curScrollY + allowance;
			int bottomHeight = 50;
			if(appContext.getFretboardStyle() > 0) bottomHeight += 150;
			int yMax = curScrollY + ((screenHeight - bottomHeight)/2);			
			beatDuration = getCurrentBeatInCurrentMeasureDuration();
			beatDuration = beatDuration * 2;
			beatDuration -= (long) (beatDuration * 0.4);
			if(curBeatPoint.y != nextBeatPoint.y && (nextBeatPoint.y < yMin || nextBeatPoint.y > yMax)){		
				// Places the next row up to 50 px below the top edge, less when the screen height
				// minus 200 and the draggable height leaves less room; the scroll y never goes
				// below 0.
				final int allowanceAbove = Math.min(Math.max(screenHeight - allowance - draggableHeight,0),50);
				tablatureScrollView.postDelayed(new Runnable() {					
					@Override
					public void run() {
						tablatureScrollView.scrollTo(0,Math.max(nextBeatPoint.y - allowanceAbove,0));
					}
				}, beatDuration);
			}
			return true; 
		}
		return false;
	}	

	/**
	 * Pushes the current beat's width, duration and indices, the measure data, and the from and to
	 * points into the playback thread, and moves the scrubber on the UI thread if the row changed.
	 */
	public void updateMarkersForPlaybackThread(){
		if(scrubberYBlock != curYBlock){
			scrubberYBlock = curYBlock;
			vScrubber.post(new Runnable() {				
				@Override
				public void run() {
					moveScrubber();
				}
			});
		}					
		playbackThread.setCurrentBeatWidth(getCurrentBeatInCurrentMeasureWidth());
		playbackThread.setCurrentBeatDuration(getCurrentBeatInCurrentMeasureDuration());
		playbackThread.setCurBeatCounts(curMeasureTrackPair.getBeatCount());
		playbackThread.setMeasureDuration(curMeasureDuration);
		playbackThread.setCurMeasureIndex(curMeasureIndex);
		playbackThread.setCurTimeSigNumerator(curTimeSignatureNumerator);
		playbackThread.setToNextMeasure(toNextMeasure);
		playbackThread.setNextMeasureDuration(nextMeasureDuration);		
		playbackThread.setNextTimeSigNumerator(nextTimeSignatureNumerator);
		playbackThread.setCurBeatIndex(curBeatIndex);
		playbackThread.setToFromPoints(curBeatPoint,nextBeatPoint);
	}

	/**
	 * Makes this activity the timing delegate and sets the played tempo. With updateTick it also
	 * prepares the game loop and sets its tick to the current measure's start.
	 */
	public void updateMarkersForGameLoop(boolean updateTick){
		if(scrubberYBlock != curYBlock){
			scrubberYBlock = curYBlock;
			vScrubber.post(new Runnable() {				
				@Override
				public void run() {
					moveScrubber();
				}
			});
		}					
		appContext.getGameLoop().timing().setTabletTablatureDelegate(this);
		appContext.getGameLoop().setCurrentTempo(useTempo);
		if(updateTick){
			appContext.getGameLoop().prepareToPlay();
			updateGameLoop(true);
		}
	} 	
	
	/**
	 * The tick is the measure's start in the selected track, plus the current beat's start time
	 * unless measureTickOnly is true; curBeatIndex must be a valid beat.
	 */
	public void updateGameLoop(boolean measureTickOnly){
		int currentMeasureIndex;
        currentMeasureIndex = curMeasureIndex;              
        GpMeasureTrackPairVo mtp = model.getGpSong().getMeasureTrackPairs().get(currentMeasureIndex).get(trackSelected);
        float currentMeasureTick = mtp.getMeasureStart();
        float currentBeatTick = mtp.getBeats().get(curBeatIndex).getStartTime();        
        float currentTick = currentMeasureTick + (measureTickOnly ? 0 : currentBeatTick);
        appContext.getGameLoop().setCurrentTick(currentTick);
	}

	/**
	 * Moves the markers to the point that scrollToNextBeat chose on its previous call.
	 */
	public void updateMarkers() {
		updateMarkersFromBeatXY(nextBeatPoint.x, nextBeatPoint.y, "scrollToNextBeat");
	}

	public int getNextStartingBeatXOffset() {
		return nextStartingBeatXOffset;
	}

	/**
	 * Works out the next measure's time signature, duration and leading offset, inheriting the
	 * current signature where the header gives 0. A beat lasts 240 / useTempo / denominator
	 * seconds: at 120 in 4/4 that is 0.5 s, so a measure lasts 2000 ms; at 120 in 6/8 it is 0.25
	 * s, so a measure lasts 1500 ms.
	 */
	private void detectNextMeasureAndBeat(int nextMeasureIndex) {
		GpMeasureHeaderVo nextMeasureHeader = model.getGpSong().getMeasureHeaders().get(nextMeasureIndex);
		int timeSigNumerator = nextMeasureHeader.getNumerator() == 0 ? curTimeSignatureNumerator : nextMeasureHeader.getNumerator();
		int timeSigDenominator = nextMeasureHeader.getDenominator() == 0 ? curTimeSignatureDenominator : nextMeasureHeader.getDenominator();
		nextTimeSignatureNumerator = timeSigNumerator;
		float nextBeatTempo = ((60f/useTempo)*4)/timeSigDenominator;
		nextMeasureDuration = (long) (nextTimeSignatureNumerator * nextBeatTempo * 1000.0f);
		nextStartingBeatXOffset = getStartingBeatXOffset(nextMeasureHeader);
	}

	public long getCurrentMeasureDuration() {return curMeasureDuration;}
	public int getCurTimeSignatureNumerator() {return curTimeSignatureNumerator;}
	public boolean isForRepeat() {return forRepeat;}
	public void runOnUiThread(Object action) {}		

	/**
	 * Stores the loop start and, if it lies on a different row from the pointer, gives the scroll
	 * view that row's height for the marker. Errors in that step are ignored so checkLoop still
	 * runs.
	 */
	public void setStartLoop(int measureIndex, int beatIndex){
		startLoopMeasureIndex = measureIndex;
		startLoopBeatIndex = beatIndex;
		try{
			int loopYBlock = internalMeasures.get(measureIndex).yBlock;
			if(curYBlock != loopYBlock) tablatureScrollView.updateStartLoopHeight(getDraggableObjectsHeight(loopYBlock));
		}catch(Exception e){}
		checkLoop();
	}

	/**
	 * The same as setStartLoop, for the loop end.
	 */
	public void setEndLoop(int measureIndex, int beatIndex){
		endLoopMeasureIndex = measureIndex;
		endLoopBeatIndex = beatIndex;
		try{
			int loopYBlock = internalMeasures.get(measureIndex).yBlock;
			if(curYBlock != loopYBlock) tablatureScrollView.updateEndLoopHeight(getDraggableObjectsHeight(loopYBlock));
		}catch(Exception e){}
		checkLoop();
	}

	/**
	 * When both markers are set and the start comes after the end, swaps them and widens the loop
	 * to whole measures: start (5, 2) and end (3, 1) become start (3, 0) and end (5, last beat).
	 * The markers' heights and points are then updated in the scroll view.
	 */
	private void checkLoop(){
		if(startLoopMeasureIndex != -1 && endLoopMeasureIndex != -1 && startLoopBeatIndex != -1 && endLoopBeatIndex != -1){
			if(startLoopMeasureIndex > endLoopMeasureIndex || (startLoopMeasureIndex == endLoopMeasureIndex && startLoopBeatIndex > endLoopBeatIndex)){
				int tmpStartMeasure = startLoopMeasureIndex;
				int tmpStartBeat = startLoopBeatIndex;
				startLoopMeasureIndex = endLoopMeasureIndex;
				startLoopBeatIndex = endLoopBeatIndex;
				endLoopMeasureIndex = tmpStartMeasure;
				endLoopBeatIndex = tmpStartBeat;
				startLoopBeatIndex = 0;
				GpMeasureTrackPairVo mtp = model.getGpSong().getMeasureTrackPairs().get(endLoopMeasureIndex).get(trackSelected);
				endLoopBeatIndex = mtp.getBeatCount() - 1;
				int startLoopYBlock = internalMeasures.get(startLoopMeasureIndex).yBlock;
				if(curYBlock != startLoopYBlock) tablatureScrollView.updateStartLoopHeight(getDraggableObjectsHeight(startLoopYBlock));
				int endLoopYBlock = internalMeasures.get(endLoopMeasureIndex).yBlock;
				if(curYBlock != endLoopYBlock) tablatureScrollView.updateEndLoopHeight(getDraggableObjectsHeight(endLoopYBlock));
				Point startLoopPoint = getPointForMeasureBeat(startLoopMeasureIndex, startLoopBeatIndex);
				Point endLoopPoint = getPointForMeasureBeat(endLoopMeasureIndex, endLoopBeatIndex, true);
				tablatureScrollView.swapStartAndEndLoops(startLoopPoint,endLoopPoint);
				tablatureScrollView.invalidate();
			}
		}
	}

	/**
	 * Builds the five popups for the current layout.
	 */
	private void setPopupScreens(){
		setLoopPopup();
		setTracksPopup();
		setChordsPopup();
		setInfoPopup();
		setSettingsPopup();
	}

	/**
	 * Reset shows the markers again; clear hides them and sets loopMarkersShown to false.
	 */
	private void setLoopPopup(){
		popupLoopSettings = new LoopSettingsPopup(this);
		View view = popupLoopSettings.getPopupContentView();
		Button resetLoop = (Button) view.findViewById(R.id.tab_loop_reset);
		resetLoop.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				tablatureScrollView.resetLoopMarkers();
				loopMarkersShown = true;
			}
		});
		Button clearLoop = (Button) view.findViewById(R.id.tab_loop_clear);
		clearLoop.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				tablatureScrollView.clearLoopMarkers();
				loopMarkersShown = false;
			}
		});					
	}
	/**
	 * Each show method pauses playback before opening its popup.
	 */
	protected void showLoopPopup() {
		if(isScrolling) playOrPauseGameLoop();
		popupLoopSettings.show(findViewById(R.id.tab_view_button_loop));
	}
	protected void setTracksPopup(){
		popupTracks = new TracksPopup(this);
	}
	protected void showTracksPopup() {
		if(isScrolling) playOrPauseGameLoop();
		popupTracks.show(findViewById(R.id.tab_view_button_track));
	}
	/**
	 * Hides the chords button when the song has neither list; otherwise builds the popup in mode 0
	 * for both lists, 1 for chords only and 2 for effects only.
	 */
	protected void setChordsPopup(){
		ImageButton chordsEffectsButton = (ImageButton) findViewById(R.id.tab_view_button_chords);
		if(!hasEffectsList && !hasChordsList) chordsEffectsButton.setVisibility(View.GONE);
		else{
			if(hasEffectsList && hasChordsList){
				popupChords = new ChordsPopup(this,0);				
			}else if(hasEffectsList && !hasChordsList){
				popupChords = new ChordsPopup(this,2);
			}else if(!hasEffectsList && hasChordsList){
				popupChords = new ChordsPopup(this,1);
			}
			chordsEffectsButton.setVisibility(View.VISIBLE);
		}
	}
	protected void showChordsPopup() {
		if(isScrolling) playOrPauseGameLoop();
		popupChords.show(findViewById(R.id.tab_view_button_chords));
	}
	protected void setInfoPopup(){
		popupTabInfo = new TabInfoPopup(this,modelTitle,modelID,interpreter);
	}
	protected void showInfoPopup() {
		if(isScrolling) playOrPauseGameLoop();
		popupTabInfo.show(findViewById(R.id.tab_info_btn));
	}
	protected void setSettingsPopup(){
		popupSettings = new SettingsPopup(this);
	}
	protected void showSettingsPopup() {
		if(isScrolling) playOrPauseGameLoop();		
		popupSettings.show(findViewById(R.id.tab_view_button_settings));
	}

	/** onSeekBrProgressChanged */
	@Override
	public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser) showMeasureProgress(seekBar.getProgress());
	}
	@Override
	public void onStartTrackingTouch(VerticalSeekBar seekBar) {showMeasureProgress(seekBar.getProgress());}
	@Override
	public void onStopTrackingTouch(VerticalSeekBar seekBar) {
		if(scrubberDialog != null)if(scrubberDialog.isShowing()) scrubberDialog.dismiss();
		scrollFromScrubber = true;
		updateTablatureScroll();
	}

	/**
	 * Scrolls so the chosen row's upper block sits 100 px below the top edge, or to 0 if that
	 * would be negative. When playback is stopped, it moves the pointer to the current beat's x at
	 * that row's top.
	 */
	private void updateTablatureScroll(){
		int yBlock = internalMeasures.get(scrubberStartMeasure - 1).yBlock;
		int yTop = getTopMargin(yBlock,isMusicalScoreOn ? false : true);
		tablatureScrollView.scrollTo(0, Math.max(0, yTop - 100));
		//update pointer if not playing
		if(!isScrolling) tablatureScrollView.moveBeatPointerToNearestBeat(getPointForMeasureBeat(curMeasureIndex, curBeatIndex).x, yTop);
	}

	/**
	 * Maps progress to a 0-based row by integer division, capped at the last row; with multiplier
	 * 25, progress 130 gives row index 5, whose first and last measures become the 1-based range.
	 */
	public void updateMeasureNumberFromScrubberProgress(int progress){
		int yBlock = Math.min((int) Math.floor(progress/scrubberProgressMultiplier), totalBlocksCount - 1);
		ArrayList<Integer> measureIndices = yBlockData.get(yBlock).getMeasureIndices();
		scrubberStartMeasure = measureIndices.get(0) + 1;
		scrubberEndMeasure = scrubberStartMeasure + measureIndices.size() - 1;
	}

	/**
	 * Updates the dialog text only when the range changed, and shows the dialog if it is hidden.
	 */
	private void showMeasureProgress(int progress) {		
		int oldScrubberStart = scrubberStartMeasure;
		int oldScrubberEnd = scrubberEndMeasure;
		updateMeasureNumberFromScrubberProgress(progress);
		if(scrubberStartMeasure != oldScrubberStart || scrubberEndMeasure != oldScrubberEnd) scrubberDialog.setMessage("Measures " + scrubberStartMeasure + " to " + scrubberEndMeasure);
		if (!scrubberDialog.isShowing()) scrubberDialog.show();
	}

	/**
	 * Puts the thumb at the start of the current row's range, or at the maximum on the last row;
	 * row 6 with multiplier 25 gives 125.
	 */
	private void moveScrubber(){
		if(scrollFromScrubber) scrollFromScrubber = false;
		else{
			if (curYBlock == totalBlocksCount) vScrubber.setProgress(vScrubber.getMax());
			else vScrubber.setProgress((curYBlock - 1) * scrubberProgressMultiplier);
		}
	}  

	/**
	 * Stores both display flags from appContext and copies them into the fields the layout reads.
	 */
	public void saveTablatureFlags(){
		SharedPreferences settings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("musicalScoreOn", appContext.isMusicalScoreOn());
		editor.putBoolean("tablatureOn", appContext.isTablatureOn());
		editor.commit();
		isMusicalScoreOn = appContext.isMusicalScoreOn();
		isTablatureOn = appContext.isTablatureOn();
	}

	/**
	 * Stores the countdown flag in the preferences and in appContext.
	 */
	public void saveCountdownFlag(boolean aCountdown){
		SharedPreferences settings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();	
		editor.putBoolean("isCountdownOn", aCountdown);
		appContext.setCountdownOn(aCountdown);
		editor.commit();		
	}

	/**
	 * Stores the highlight flag and shows or hides the highlight immediately.
	 */
	public void saveBeatHighlightFlag(){
		SharedPreferences settings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isRenderBeatHighlight", appContext.isRenderBeatHighlight());
		editor.commit();		
		highlightViewHolder.updateHighlightsVisibility(appContext.isRenderBeatHighlight());
	}

	/**
	 * Stores the tempo percent and recomputes useTempo and the beat timing.
	 */
	public void saveTempoPercent(){
		SharedPreferences settings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();	
		editor.putInt("tempoPercent", appContext.getTempoPercent());
		editor.commit();
		refreshTempo(appContext.getTempoPercent());
	}

	public int getTempo(){return tempo;}

	/**
	 * Stores the engine's current metronome volume as a whole number.
	 */
	public void saveMetronomePercent() {
		SharedPreferences settings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();	
		editor.putInt("metronomePercent", (int) SoundEngine.getInstance().getMetronomeVolume());
		editor.commit();			
	}

	/**
	 * Stores the handedness setting, then redraws the fretboard and its pins for the current beat.
	 */
	public void saveIsLeftHandedFretboard() {
		SharedPreferences settings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isLeftHanded", appContext.isLeftHanded());
		editor.commit();	
		refreshFretboardBackground();		
		refreshFretboardSettings();
		fretboardView.invalidate();
		addFretboardPins(curMeasureTrackPair.getBeats().get(curBeatIndex),false);
	}

	/**
	 * Stores the style and swaps the background; style 0 hides the fretboard.
	 */
	public void saveFretboardStyle() {
		FlurryUtils.logEvent(this, FlurryUtils.CHANGE_FRETBOARD_EVENT);
		SharedPreferences settings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("fretboardStyle", appContext.getFretboardStyle());
		editor.commit();	
		refreshFretboardBackground();
	}

	/**
	 * Stores the finger guide color and redraws the pins for the current beat, which reads the
	 * color from appContext.
	 */
	public void saveFingerGuideColor() {
		FlurryUtils.logEvent(this, FlurryUtils.CHANGE_CHORD_PIN_EVENT);
		SharedPreferences settings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("fingerGuide", appContext.getFingerGuide());
		editor.commit();
		fretBoardPinsHolder.getFretBoardPins(curMeasureTrackPair.getBeats().get(curBeatIndex),orientation).invalidate();
	}

	/**
	 * Stores the pointer color and applies it to both the highlight and the pointer.
	 */
	public void saveBeatPointerColor() {
		FlurryUtils.logEvent(this, FlurryUtils.CHANGE_BEAT_POINTER_EVENT);
		SharedPreferences settings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("beatPointerColor", appContext.getBeatPointerColor());
		editor.commit();	
		highlightViewHolder.updateHighlightColor();
		tablatureScrollView.updateBeatPointerStyle(appContext.getBeatPointerColor());
	}	

	/**
	 * Pauses playback, then reloads the model and the info text.
	 */
	public void refreshTabInfo(){
		if(isScrolling) playOrPauseGameLoop();
		loadSongModel();
		initTabInfo();		
	}

	/**
	 * The order matters: pause, close the popup, store the track, copy it into trackSelected, then
	 * call changedTrack, which reads that field.
	 */
	public void saveTrackSelected() {
		FlurryUtils.logEvent(this, FlurryUtils.CHANGE_TRACK_EVENT);
		if(isScrolling) playOrPauseGameLoop();
		popupTracks.dismiss();
		SharedPreferences settings = getSharedPreferences("GTAPrefFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("trackSelected", appContext.getTrackSelected());
		editor.commit();
		trackSelected = appContext.getTrackSelected();
		changedTrack();
	}

	public Handler getUiHandler() {return uiHandler;}
	/**
	 * Removes queued pointer and scroll messages by their codes, MOVE_POINTER, MOVE_TO_BLOCK and
	 * SCROLL_TO_BLOCK.
	 */
	public void cancelHandlerTasks() {
		uiHandler.removeMessages(1);
		moveToBlockHandler.removeMessages(2);
		moveToBlockHandler.removeMessages(3);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int scrollBy = 0;	
		if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) scrollBy = 536;
		else if(Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) scrollBy = 1048;
		if(appContext.getScreenResolution() == Constants.WINDOW_TAB_10){			
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					tablatureScrollView.smoothScrollBy(0, -scrollBy);
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					tablatureScrollView.smoothScrollBy(0, scrollBy);
				}
				return true;	
			default:
				break;
			}
		}
		boolean handled = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		}
		return handled;
	}

	/**
	 * Scrolls by 50 px and ends playback once the target passes the content height minus one
	 * screen.
	 */
	public void autoScroll() {
		int curY = tablatureScrollView.getScrollY();
		int scrollBy = 50;
		int toScrollY = curY + scrollBy;
		int yLimit = (tablatureContent.getHeight() - screenHeight);
		tablatureScrollView.scrollBy(0,scrollBy);
		if (toScrollY > yLimit) finishPlayback();
	}

	/**
	 * Sum of the score heights of the first upToBlock rows; 0 rows give 0.
	 */
	private int getCumulativeMusicalBlockHeight(int upToBlock){
		int totalHeight = 0;
		for(int i = 0; i < upToBlock; i++) totalHeight += yBlockData.get(i).getTotalBlockHeight();
		return totalHeight;
	}

	/**
	 * Row of each loop marker, or -1 when it is unset.
	 */
	public int getStartLoopYBlock() {return (startLoopMeasureIndex >= 0 ? internalMeasures.get(startLoopMeasureIndex).yBlock : -1);}
	public int getEndLoopYBlock() {return (endLoopMeasureIndex >= 0 ? internalMeasures.get(endLoopMeasureIndex).yBlock : -1);}	
	public int getCurYBlock() {return curYBlock;}
	public int getCurrentBeatInCurrentMeasureWidth(){return getBeatWidthInCurrentMeasureForBeatIndex(curBeatIndex);}
	public long getCurrentBeatInCurrentMeasureDuration(){return getBeatDurationInCurrentMeasureForBeatIndex(curBeatIndex);}
	private int getStartRepeat(int currentMeasureIndex) {return TablatureViewHelper.getStartRepeat(model,currentMeasureIndex);}
	private void showLiteDialog(){TablatureViewHelper.showLiteDialog(this);}
	/**
	 * Delegates using the current measure, denominator and resolved beat tempo, so these must be
	 * up to date.
	 */
	public long getBeatDurationInCurrentMeasureForBeatIndex(int beatIndex){
		return TablatureViewHelper.getBeatDurationInCurrentMeasureForBeatIndex(curMeasureTrackPair, beatIndex, curTimeSignatureDenominator, curResolvedBeatTempo);
	}
	/**
	 * Beat width for the pointer's motion, based on the current measure and the repeat, loop and
	 * start state.
	 */
	public int getBeatWidthInCurrentMeasureForBeatIndex(int beatIndex){
		return TablatureViewHelper.getBeatWidthInCurrentMeasureForBeatIndex(beatIndex,movedForLoop,forRepeat,curMeasureTrackPair,curMeasureHeader,curInternalMeasure,curMeasureIndex,totalMeasuresCount,beatPointerWidth,startMeasureIndex,startBeatIndex,curBeatIndex);
	}
	/**
	 * Must rerun after useTempo or the time signature changes, as refreshTempo and
	 * updateMarkersFromBeatXY do; each computed value feeds the next.
	 */
	public void computeBeatTempo() {
		curBeatTempo = TablatureViewHelper.computeCurrentBeatTempo(useTempo);
		curResolvedBeatTempo = TablatureViewHelper.computeResolvedBeatTempo(curBeatTempo, curTimeSignatureDenominator);
		curMeasureDuration = TablatureViewHelper.computeCurrentMeasureDuration(curResolvedBeatTempo, curTimeSignatureNumerator);
	}
	public float computeBeatDurationInSeconds(GpBeatVo beat){
		return TablatureViewHelper.computeBeatDurationInSeconds(beat,curTimeSignatureDenominator,curResolvedBeatTempo);
	}
	public int getCurrentMTPBeatCount(){
		return curMeasureTrackPair != null ? curMeasureTrackPair.getBeatCount() : 0;
	}
	public boolean getToNextMeasure() {return toNextMeasure;}
	public int getCurrentMeasureIndex() {return curMeasureIndex;}
	public long getNextMeasureDuration() {return nextMeasureDuration;}
	public int getNextTimeSignatureNumerator() {return nextTimeSignatureNumerator;}
	public int getCurrentBeatIndex() {return curBeatIndex;}
	public Point getCurrentBeatPoint(){return curBeatPoint;}
	public Point getNextBeatPont(){return nextBeatPoint;}
	public int totalMeasuresCount() {return totalMeasuresCount;}	
	public TabletTablatureScrollView getTablatureScrollView(){return tablatureScrollView;}
	public TabletTablatureViewActivity getActivity(){return this;}
	/**
	 * Stops the metronome, stops the game loop when asked, drops queued pointer and scroll
	 * messages, and shows the play image.
	 */
	public void pauseGameLoop(boolean useGameLoopStop){
		Metronome aMet = new Metronome(getSoundManager());
		if(aMet != null) aMet.stopSong();
		stopGameLoop(false, useGameLoopStop);
		cancelHandlerTasks();
		playOrPauseButton.setImageResource(R.drawable.tab_view_button_play_state);
	}
	/**
	 * With unloadFont, the engine's output provider is unloaded too; onDestroy is the caller that
	 * passes true.
	 */
	public void stopGameLoop(boolean unloadFont, boolean useGameLoopStop){
		if(useGameLoopStop) appContext.getGameLoop().stop();
		if(unloadFont) SoundEngine.getInstance().unloadOutputProvider();
	}
	public boolean isCountdownOn() {return appContext.isCountdownOn();}
	/**
	 * Loop start measure when the markers are shown (0 if unset), else -1; playbackEndLoop falls
	 * back to the last measure index.
	 */
	public int playbackStartLoop(){	return loopMarkersShown ? startLoopMeasureIndex >= 0 ? startLoopMeasureIndex : 0 : -1;}
	/**
	 * The same pattern for the repeat: start and end of the repeat while forRepeat is set, else
	 * -1.
	 */
	public int playbackStartRepeat(){return forRepeat ? startRepeatIndex >= 0 ? startRepeatIndex : 0 : -1;}
	public int playbackEndLoop(){return loopMarkersShown ? endLoopMeasureIndex >= 0 ? endLoopMeasureIndex : model.getGpSong().getMeasureHeaders().size() - 1 : -1;}
	public int playbackEndRepeat(){return forRepeat ? endRepeatIndex >= 0 ? endRepeatIndex : model.getGpSong().getMeasureHeaders().size() - 1 : -1;}
	/**
	 * Passes the event's destination measure on to movePointerToMeasureImmediately.
	 */
	public void notifyOfJumpEvent(PlaybackJumpEvent theEvent){
		int targetMeasure = theEvent.getDestinationMeasure();

		movePointerToMeasureImmediately(targetMeasure);

		theEvent.getEventReason();
	}

	/**
	 * Stops scroll requests and converts the duration to milliseconds using the header tempo and
	 * played tempo. With both at 120 the divisor is 120 × 240 / 240 = 120, so a duration of 60
	 * becomes 500.
	 */
	public void notifyOfEndEventWithMeasure(int theMeasure, float theDuration){
		ignoreScrollRequests = true;

		float fixedDuration = theDuration / ((model.getGpSong().getGpHeader().getTempo() * (useTempo * 2)) / 240.0f) * 1000.0f;

		moveToEndOfMeasure(theMeasure, fixedDuration);
	}

	public void movePointerToMeasureImmediately(int theMeasure){
	}

	public void moveToEndOfMeasure(int theMeasure, float theDuration){
	}

	/**
	 * Sets the game loop's tick to the start of theMeasure in the selected track.
	 */
	public void updateGameLoopWithExactTick(int theMeasure, int theBeat){  
		int currentMeasureIndex;
		currentMeasureIndex = theMeasure;              
		GpMeasureTrackPairVo mtp = model.getGpSong().getMeasureTrackPairs().get(currentMeasureIndex).get(trackSelected);
		float currentMeasureTick = mtp.getMeasureStart();
		mtp.getBeats().get(theBeat).getStartTime();     
		float currentTick = currentMeasureTick;
		appContext.getGameLoop().setCurrentTick(currentTick);
	}

	/**
	 * Loads the font list from the database when appContext has none or an empty one, or whenever
	 * update is true; errors are logged.
	 */
	public void resetUpAvailableSoundFontsInAppContext(boolean update){
		try{
			if(appContext != null){		
				boolean resetList = false;
				if(appContext.getAvailableSoundFonts() == null){
					appContext.setAvailableSoundFonts(new ArrayList<SoundFont>());
					resetList = true;
				}
				if(appContext.getAvailableSoundFonts().isEmpty()) resetList = true;
				if(resetList || update) appContext.setAvailableSoundFonts(getAvailableSoundFontInSQL());	
			}		
		}catch(Exception e){
			Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR IN TablatureViewActivity | resetUpAvailableSoundFontsInAppContext | " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Reads every sound font row into a list, skipping rows whose id or filename is null. Each
	 * font gets synth id 0, plus the optional columns 2 to 4 when present. It assigns a new
	 * adapter to dbHelper, which later queries use. An error is logged, and the fonts read so far
	 * are still returned.
	 */
	private ArrayList<SoundFont> getAvailableSoundFontInSQL(){
		ArrayList<SoundFont> list = new ArrayList<SoundFont>();
		String AP = "DebugPlayback";
		Log.i(AP, "Start: getAvailableSoundFontInSQL");
		try{
			dbHelper = new SQLiteDbAdapter(this);
			dbHelper.open();									
			cursor = dbHelper.fetchAllSoundFonts();
			startManagingCursor(cursor);
			if(cursor != null && cursor.getCount() > 0 && !cursor.isClosed()){
				if(cursor.moveToFirst()){
					while(!cursor.isAfterLast()){
						if(cursor.getColumnCount() > 0 && !cursor.isNull(0) && !cursor.isNull(1) && !cursor.isNull(0)){
							SoundFont font = new SoundFont();				
							font.setId(cursor.getInt(0));
							font.setSynthId(0L);
							if(!cursor.isNull(1)) font.setFilename(cursor.getString(1));
							if(!cursor.isNull(2)) font.setMidiInstrumentsSupported(cursor.getString(2));
							if(!cursor.isNull(3)) font.setDownloadedDate(cursor.getString(3));
							if(!cursor.isNull(4)) font.setFilePath(cursor.getString(4));					
							Log.i("DebugPlayback", System.currentTimeMillis() + " getAvailableSoundFontInSQL: " + 
									font.getId() + " | " + 
									font.getSynthId() + " | " + 
									font.getFilename() + " | " + 
									font.getMidiInstrumentsSupported() + " | " + 
									font.getFilePath() + " | " + 
									font.getDownloadedDate()
									);
							list.add(font);
						}
						cursor.moveToNext();
					}
				}
				if(cursor != null){
					stopManagingCursor(cursor);
					if(!cursor.isClosed()) cursor.close();
					cursor = null;
				}
			}
			dbHelper.close();
		}catch(Exception e){
			Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR IN TablatureViewActivity | getAvailableSoundFontInSQL | " + e.getMessage());
			e.printStackTrace();
		}
		if(list.isEmpty()) Log.i("DebugPlayback", System.currentTimeMillis() + " IN TablatureViewActivity | getAvailableSoundFontInSQL | NO FONTS FOUND ON SQL!");
		Log.i(AP, "Finish: getAvailableSoundFontInSQL");
		return list;

	}
	
	/**
	 * 
	 * Fretboard pins holder.
	 */
	class FretboardPinsHolder{

		/**
		 * Orientation the pins view is currently sized for; getFretBoardPins resizes the view when
		 * a different orientation is passed in.
		 */
		private int orientation;
		/**
		 * Board images for each orientation: WINDOW_TAB devices not flagged by isKindleFire get
		 * the fretboard_1 images, all others the tab_fretboard_1 images. They set the pins view's
		 * board and height.
		 */
		private Drawable fretboardPortrait;
		private Drawable fretboardLandscape;
		/**
		 * The single pins view, tagged 4000 and reused for every beat.
		 */
		private FretboardView fretboardPinsView;	
		private RelativeLayout.LayoutParams params;

		/**
		 * Builds the pins view with the current handedness, color, style, capo and orientation,
		 * sized to the matching image's height.
		 */
		public FretboardPinsHolder(Context context, int orientation, int capo){			
			this.orientation = orientation;		
			boolean isPortrait = this.orientation == Configuration.ORIENTATION_PORTRAIT; 			
			Resources resources = context.getResources();
			if(screenResolution == Constants.WINDOW_TAB && !isKindleFire){
				fretboardPortrait = resources.getDrawable(R.drawable.fretboard_1_portrait);
				fretboardLandscape = resources.getDrawable(R.drawable.fretboard_1_landscape); 											
			}else{
				fretboardPortrait = resources.getDrawable(R.drawable.tab_fretboard_1_portrait);
				fretboardLandscape = resources.getDrawable(R.drawable.tab_fretboard_1_landscape); 											
			}
			fretboardPinsView = new FretboardView(context, isPortrait ? fretboardPortrait : fretboardLandscape,screenResolution,true);
			fretboardPinsView.setScreenResolution(screenResolution);
			fretboardPinsView.updateSwitchLeftHandedOn(appContext.isLeftHanded());
			fretboardPinsView.updateFingerGuideColor(appContext.getFingerGuide());
			fretboardPinsView.updateFretboardStyle(appContext.getFretboardStyle());
			fretboardPinsView.setTabletMode(true);
			fretboardPinsView.setRenderPin(true);
			fretboardPinsView.setTag(4000);
			fretboardPinsView.setCapo(capo);						
			updateLayout(isPortrait);
		}	

		/**
		 * Get fret board pins based on current beat and orientation.
		 * @param beat current beat
		 * @param currOrientation current orientation
		 * @return fret board pins
		 * */
		public FretboardView getFretBoardPins(GpBeatVo beat, int currOrientation) {
			fretboardPinsView.setScreenResolution(screenResolution);			
			fretboardPinsView.updateSwitchLeftHandedOn(appContext.isLeftHanded());
			fretboardPinsView.updateFingerGuideColor(appContext.getFingerGuide());
			fretboardPinsView.updateFretboardStyle(appContext.getFretboardStyle());
			// On an orientation change the view is resized and given the other image before the
			// beat is set.
			if(orientation != currOrientation){
				this.orientation = currOrientation;
				boolean isPortrait = this.orientation == Configuration.ORIENTATION_PORTRAIT;
				updateLayout(isPortrait);
				fretboardPinsView.setFretBoard(isPortrait ? fretboardPortrait : fretboardLandscape);
			}
			fretboardPinsView.setBeat(beat);
			fretboardPinsView.invalidate();
			return fretboardPinsView;
		}

		/**
		 * The pins view's height is the intrinsic height of the orientation's image; its width
		 * fills the parent.
		 */
		private void updateLayout(boolean isPortrait){
			int i = isPortrait ? fretboardPortrait.getIntrinsicHeight() : fretboardLandscape.getIntrinsicHeight();
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, i);
			fretboardPinsView.setLayoutParams(params);
		}		

		public FretboardView getFretboardPinsView(){return fretboardPinsView;}			
	}
	
	/**
	 * Highlight view holder
	 */
	private class HighlightViewHolder{
		/**
		 * Measure x, measured from the side margin, for the last highlight drawn.
		 */
		private int fretMsrXOffset = 0;
		/**
		 * The single highlight view, reused for every beat.
		 */
		HighlightView fretHView = new HighlightView(appContext,screenResolution);		

		/**
		 * Starts with the current on/off setting, the highlight tag and the pointer color.
		 */
		public HighlightViewHolder(){
			fretHView.updateRenderSwitch(appContext.isRenderBeatHighlight());
			fretHView.setTag(Constants.HIGHLIGHT_TAG);
			fretHView.updatePaintColor(appContext.getBeatPointerColor());
		}

		/**
		 * Applies the new pointer color and redraws the highlight.
		 */
		public void updateHighlightColor(){
			fretHView.updatePaintColor(appContext.getBeatPointerColor());
			highlightContent.renderHighlight(fretHView);
		}

		/**
		 * Updates layout parameters based on visibility option.
		 * @param toShowRenders to check if highlights will render.  
		 * */
		public void updateHighlightsVisibility(boolean toShowRenders){			
			fretHView.setVisibility(toShowRenders ? View.VISIBLE : View.INVISIBLE);
			highlightContent.renderHighlight(fretHView);
		}

		/**
		 * Renders measure highlight
		 * @param beat current selected beat
		 * @param yTopMargin top margin
		 * @param measureXOffset measure horizontal offset
		 * @param beatXOffset beat horizontal offset
		 * @param init to indicate if this will init view, if not, will reuse
		 */
		public HighlightView renderMeasureHighlights(GpBeatVo beat, int yTopMargin, int measureXOffset, int beatXOffset, boolean init, int yMusicalTopMargin) {
			fretMsrXOffset = measureXOffset;			
			fretHView.setOrientation(orientation);	
			fretHView.updateRenderSwitch(appContext.isRenderBeatHighlight());
			fretHView.setBeat(beat,fretMsrXOffset + beatXOffset);
			fretHView.setTopMargins(yTopMargin,yMusicalTopMargin);
			GpMeasureHeaderVo oldMeasureHeader = fretHView.getGpMeasureHeader();
			int oldMeasureNum = -1;
			if(oldMeasureHeader != null) oldMeasureNum = oldMeasureHeader.getDisplayNumber();			
			fretHView.setScreenResolution(screenResolution);
			fretHView.setTablatureOn(appContext.isTablatureOn());
			fretHView.setMusicalScoreOn(appContext.isMusicalScoreOn());			
			fretHView.setGpMeasureHeader(curMeasureHeader);
			fretHView.setMusicalStringY(curMusicalStringsY);
			fretHView.setStringOffset(curMusicalOffset);
			// Musical data is reprocessed only after a track change, or when the measure's display
			// number differs from the one in the last highlight.
			if(changedTrack || oldMeasureNum != curMeasureHeader.getDisplayNumber()) fretHView.processMusicalData();						
			highlightContent.renderHighlight(fretHView);
			return fretHView;
		}
	}
}
