/*
 * Wraps one MidiPlayer, taken from the application object, behind a lazily created singleton that
 * starts, feeds and stops audio playback and passes track, metronome and sound-font calls on to
 * it. Playback uses separate threads: a writer thread keeps handing the shared soundBuffer to the
 * player while the volatile continuePlaying flag stays raised, and a second thread plays a MIDI
 * file from a path. Two Handlers hand incoming MIDI event messages to their own single-thread
 * executors, one for song events and one for metronome events. setAppContext must run first,
 * because most wrappers check isSoundEngineAvailable and do nothing, or return a default, until
 * both the app and the player are set. Exceptions from the player are caught and printed, not
 * rethrown.
 */
package com.elnomex.guitartabs.business;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.MidiEventVo;
import com.elnomex.guitartabs.vo.MidiOutputPort;
import com.elnomex.guitartabs.vo.MidiPlayer;
import com.elnomex.guitartabs.vo.MidiTrackController;
import com.elnomex.guitartabs.vo.MidiTrackVo;
import com.elnomex.guitartabs.vo.SoundFont;
import com.elnomex.guitartabs.vo.SoundFontRange;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoundEngine {

	/**
	 * Created on the first getInstance call and then reused; stopSoundEngine also reaches this
	 * object through getInstance.
	 */
	private static SoundEngine instance = null;
	private GuitarTabsApp appContext;
	/**
	 * Player pulled from the app in setAppContext and stored back on the app after init; while it
	 * is null, isSoundEngineAvailable is false.
	 */
	private MidiPlayer soundEngine;
	/**
	 * Sized in init and reused on every pass; the writer loop and runFillerCallback both pass the
	 * whole array and its length to the player.
	 */
	public short[] soundBuffer;
	private boolean isSoundEngineReadyForSongStore = false;
	/**
	 * Volatile, so the writer thread's loop sees the false that stopSynthWriteThread writes from
	 * another thread.
	 */
	private volatile boolean continuePlaying;
	/**
	 * Index into Constants.midiFileNames that startPlaySampleMidiThread uses to pick the preloaded
	 * sample file.
	 */
	private int sampleMidiId = 0;
	/**
	 * Single-thread executor for song MIDI events, so submitted events run one at a time in
	 * arrival order; it is nulled on release and built again lazily on the next event.
	 */
	private ExecutorService MidiService = null;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * first getInstance call must come from a thread that has a Looper; messages are handled on
	 * that thread and only handed on to the executor there.
	 */
	public Handler midiEventsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// message codes 2 to 6 carry a MIDI event to process
			if (msg.what == 2 || msg.what == 3 || msg.what == 5 || msg.what == 6
					|| msg.what == 4) {
				MidiEventVo event = (MidiEventVo) msg.obj;
				// if none exist yet, recreate
				if (MidiService == null) {
					MidiService = getMidiService();
				}
				// Only the event's processing Runnable is queued; messages with other what codes
				// go straight to the default handling.
				MidiService.submit(event.getProcessEvent());
			}

			super.handleMessage(msg);

		}
	};

	/**
	 * Kept apart from MidiService, so metronome ticks never share a queue with a backlog of song
	 * events.
	 */
	private ExecutorService metronomeService = null;
	/**
	 * Same routing as midiEventsHandler, but into metronomeService.
	 */
	public Handler metronomeEventHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// message codes 2 to 6 carry a MIDI event to process
			if (msg.what == 2 || msg.what == 3 || msg.what == 5 || msg.what == 6
					|| msg.what == 4) {
				MidiEventVo event = (MidiEventVo) msg.obj;
				// if none exist yet, recreate
				if (metronomeService == null) {
					metronomeService = getMetronomeService();
				}
				metronomeService.submit(event.getProcessEvent());

			}

			super.handleMessage(msg);

		}
	};

	public static SoundEngine getInstance() {

		if (instance == null) {
			instance = new SoundEngine();
		}

		return instance;
	}

	/**
	 * Must come before any other use: it stores the app and pulls the player from it, which makes
	 * isSoundEngineAvailable true. A null appContext here throws a NullPointerException.
	 */
	public void setAppContext(GuitarTabsApp appContext) {
		this.appContext = appContext;
		this.soundEngine = appContext.getSoundEngine();
	}

	public GuitarTabsApp getAppContext() {
		return this.appContext;
	}

	public int getSampleMidiId() {
		return sampleMidiId;
	}

	public void setSampleMidiId(int sampleMidiId) {

		// Ids at or past the array length fall back to the first sample. For example, with three
		// file names an id of 3 or 7 becomes 0 while 2 is kept, so getPreloadedMidiPath can index
		// the array.
		this.sampleMidiId = sampleMidiId >= Constants.midiFileNames.length ? 0 : sampleMidiId;
	}

	/**
	 * Builds a one-thread pool on demand; after releaseMidiService nulls the field, the next call
	 * or the next event makes a new one.
	 */
	public ExecutorService getMidiService() {
		if (MidiService == null) {
			MidiService = Executors.newFixedThreadPool(1);
		}
		return MidiService;
	}

	public ExecutorService getMetronomeService() {
		if (metronomeService == null) {
			metronomeService = Executors.newFixedThreadPool(1);
		}
		return metronomeService;
	}

	public void init(int altSetting) {

		int arrSize = 0;
		// Every branch picks 512 samples, so altSetting only changes the log text here; it is also
		// passed on to the player's init.
		switch (altSetting) {
		case 1:
			arrSize = 512;
			Log.i("SoundEngine", "USING ARRAY SIZE DEFAULT_ARRAY_SIZE_PER_SAMPLE " + arrSize);
			break;
		case 2:
			arrSize = 512;
			Log.i("SoundEngine", "USING ARRAY SIZE DEFAULT_ARRAY_SIZE_PER_SAMPLE_ALT " + arrSize);
			break;
		case 3:
			arrSize = 512;
			Log.i("SoundEngine", "USING ARRAY SIZE DEFAULT_ARRAY_SIZE_PER_SAMPLE_ALT_2 " + arrSize);
			break;
		case 4:
			arrSize = 512;
			Log.i("SoundEngine", "USING ARRAY SIZE DEFAULT_ARRAY_SIZE_PER_SAMPLE_ALT_2 " + arrSize);
			break;
		default:
			arrSize = 512;
			Log.i("SoundEngine", "USING ARRAY SIZE DEFAULT_ARRAY_SIZE_PER_SAMPLE " + arrSize);
			break;
		}

		soundBuffer = new short[arrSize];
		// The first argument is 1 for the full version and 2 otherwise; the same player reference
		// is then stored back on the app.
		soundEngine.init(appContext.isFullVersion() ? 1 : 2, altSetting);
		appContext.setSoundEngine(soundEngine);
	}

	public void loadDefaultFontForMidiPlayer() {
		SoundFontManager.getInstance().loadDefaultFontForMidiPlayer();
	}

	/**
	 * Rebuilds the buffer and player, then points the font manager at the app before asking it to
	 * load the fonts for theSong; a null song still gets a fresh player but no fonts.
	 */
	public void initWithSong(GpSongVo theSong, int altSetting) {
		init(altSetting);

		SoundFontManager.getInstance().setAppContext(appContext);
		if (theSong != null) {
			SoundFontManager.getInstance().loadFont(theSong);
		}
		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundEngine | initWithSong(GpSongVo theSong, int altSetting)");

	}

	/**
	 * The synth is cleared first because removeAllLoadedSoundFontsInSynth reads the manager's list
	 * to find synth ids, and that list is only emptied afterwards; swapping the two calls would
	 * leave the fonts loaded in the synth.
	 */
	public void unloadOutputProvider() {
		Log.i("DebugPlayback", System.currentTimeMillis() + " START SoundEngine | unloadOutputProvider");

		if (isSoundEngineAvailable()) {

			removeAllLoadedSoundFontsInSynth();
			removeLoadedSoundFontsInManager();
			try {
				soundEngine.resetSynthesizer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundEngine | unloadOutputProvider");
	}

	/**
	 * Empties only the manager's record of loaded fonts; errors are logged and not rethrown.
	 */
	public void removeLoadedSoundFontsInManager() {

		Log.i("DebugPlayback", System.currentTimeMillis() + " START SoundEngine | removeLoadedSoundFontsInManager");

		try {
			if (SoundFontManager.getInstance() != null) {
				SoundFontManager.getInstance().resetLoadedSoundFonts();
			}

		} catch (Exception e) {
			Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR WHILE removing All loaded sound fonts in manager");

			e.printStackTrace();
		}

		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundEngine | removeLoadedSoundFontsInManager");

	}

	/**
	 * Releases only the player; the threads and executors are ended through stopSoundEngine.
	 */
	public void release() {

		if (isSoundEngineAvailable()) {
			soundEngine.release();
		}
	}

	/**
	 * Unloads from the player each font the manager holds whose synth id is above 0 and skips any
	 * with an id of 0 or less. The result code is only logged, and the manager's own list stays as
	 * it is.
	 */
	public void removeAllLoadedSoundFontsInSynth() {
		Log.i("DebugPlayback", System.currentTimeMillis() + " START SoundEngine | removeAllLoadedSoundFontsInSynth");

		if (SoundFontManager.getInstance() != null) {
			try {
				ArrayList<SoundFont> loadedFonts = SoundFontManager.getInstance().getLoadedSoundFonts();

				if (loadedFonts != null && !loadedFonts.isEmpty()) {

					for (SoundFont aFont : loadedFonts) {
						if (aFont != null && aFont.getSynthId() > 0) {
							int ret = soundEngine.unloadMidiInstrumentWithID((int) aFont.getSynthId());
							Log.i("DebugPlayback", System.currentTimeMillis() + " Unloaded sound font: " + aFont.getSynthId() + " | " + aFont.getFilename() + " | RESULT : "
									+ ret);
						}
					}
				}
			} catch (Exception e) {
				Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR WHILE removing All loaded sound fonts in synth");

				e.printStackTrace();
			}
		}
		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundEngine | removeAllLoadedSoundFontsInSynth");

	}

	/**
	 * Uses the app's current song. The two steps sit in separate try blocks, so the player's
	 * initialize still runs if font loading throws.
	 */
	public void initWithSong(boolean resetWithTracks, int altSetting) {
		if (isSoundEngineAvailable()) {
			try {
				initWithSong(appContext.getGpSong(), altSetting);
			} catch (Exception e) {
				Log.e("DebugPlayback",
						System.currentTimeMillis() + " ERROR ON SoundEngine | initWithSong(boolean resetWithTracks, int altSetting) | initWithSong(appContext.getGpSong(), altSetting)");
				e.printStackTrace();
			}
			try {
				soundEngine.initialize(appContext.getGpSong());
			} catch (Exception e) {
				Log.e("DebugPlayback",
						System.currentTimeMillis() + " ERROR ON SoundEngine | initWithSong(boolean resetWithTracks, int altSetting) | soundEngine.initialize(appContext.getGpSong());");
				e.printStackTrace();
			}

		}

	}

	/**
	 * Only asks the player to recheck solo state; no controller is rebuilt here.
	 */
	public void reInitTrackController() {

		if (isSoundEngineAvailable()) {
			try {
				soundEngine.checkAnySolo();
			} catch (Exception e) {
				Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR ON soundEngine.reInitTrackController(appContext.getGpSong());");
				e.printStackTrace();
			}
		}
	}

	public boolean isMidiTrackControllerInitiated() {
		return isSoundEngineAvailable() && soundEngine.getSequencer() != null && soundEngine.getSequencer().getTrackController() != null;
	}

	/**
	 * Returns null when the player, its sequencer or its controller is missing, so callers must
	 * check the result.
	 */
	public MidiTrackController getTrackController() {
		return isSoundEngineAvailable() && soundEngine.getSequencer() != null && soundEngine.getSequencer().getTrackController() != null ? soundEngine.getSequencer()
				.getTrackController() : null;
	}

	/**
	 * Logs volume, solo, mute and metronome state for each track. It also raises the controller's
	 * anySolo flag when it meets a soloed track, but never lowers it.
	 */
	public void showTrackControllerSettings() {

		if (isSoundEngineAvailable() && soundEngine.getSequencer() != null && soundEngine.getSequencer().getTrackController() != null
				&& soundEngine.getSequencer().getTrackController().getTracks() != null) {

			int i = 0;
			for (MidiTrackVo track : soundEngine.getSequencer().getTrackController().getTracks()) {
				if (track.isSolo()) {
					getTrackController().setAnySolo(true);
				}
				Log.i("GameLoop", System.currentTimeMillis() + " track " + i + " vol " + track.getVolumePct() + (track.isSolo() ? " solo " : "")
						+ (track.isMute() ? " mute " : "") + (track.isMetronome() ? " metronome " : ""));

				i++;
			}
		}
	}

	public void updateAudioQualitySettings() {
		if (isSoundEngineAvailable()) {
			try {
				soundEngine.updateAudioQualitySettings();
			} catch (Exception e) {
				Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR IN SoundEngine | updateAudioQualitySettings | " + e.getMessage());

				e.printStackTrace();
			}
		}
	}

	/**
	 * Order of steps: enable the synth, open the audio stream, start the writer loop that pumps
	 * soundBuffer, then start the thread that plays the sample file.
	 */
	public void playSampleMidi() {
		startSynth(true);
		startAudioStreaming();
		startSynthWriteThread();
		startPlaySampleMidiThread();
	}

	public void playMidi(String path) {
		startSynth(true);
		startAudioStreaming();
		startSynthWriteThread();
		startPlayingMidiThread(path);
	}

	/**
	 * Undoes playSampleMidi: interrupt the file thread, stop the file in the player, fully stop
	 * the engine (not paused), which also ends the writer loop and releases both executors, then
	 * clean the synth.
	 */
	public void stopSampleMidi() {
		stopPlaySampleMidiThread();
		stopMidi();
		stopSoundEngine(false);
		cleanFluidsynth();
	}

	/**
	 * Holds whichever sample or path playback thread was started last, because both start methods
	 * assign it; stopPlaySampleMidiThread interrupts that one.
	 */
	public Thread playSampleMidiThread;
	public Thread synthWriteThread;

	/**
	 * Runs as the last step of stopSampleMidi, after the writer loop has been told to stop.
	 */
	public void cleanFluidsynth() {
		if (isSoundEngineAvailable()) {
			soundEngine.getOutputPortProvider().cleanSynth();
		}
	}

	public void startSynthWriteThread() {
		Log.i("DebugPlayback", System.currentTimeMillis() + " START SoundEngine | startSynthWriteThread");
		synthWriteThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (isSoundEngineAvailable()) {
					runAudioCallback();
				}
			}
		});
		continuePlaying = true;
		synthWriteThread.start();
		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundEngine | startSynthWriteThread");
	}

	private void runAudioCallback() {
		// The flag is raised before the writer thread starts, and stopSynthWriteThread() lowers it
		// to end the loop.
		Log.i("DebugPlayback", System.currentTimeMillis() + " RUN SoundEngine | runAudioCallback > loop autoCallback > continuePlaying : " + continuePlaying);
		while (continuePlaying) {

			// Each pass hands the full buffer to the player; the flag is checked only between
			// passes, so a pass that has begun runs to its end before the loop exits.
			autoCallback(soundBuffer, soundBuffer.length);
		}

	}

	/**
	 * Blocks the calling thread, calling fillerCallback until the player reports its buffer
	 * filled; unlike the writer loop, it runs on the caller's thread.
	 */
	public void runFillerCallback() {

		while (!soundEngine.isBufferFilled()) {

			fillerCallback(soundBuffer, soundBuffer.length);
		}

	}

	/**
	 * Lowers the flag, then sleeps 500 ms to give the writer loop time to finish its current pass
	 * and exit before the reference is dropped, instead of joining the thread.
	 */
	public void stopSynthWriteThread() {
		Log.i("DebugPlayback", System.currentTimeMillis() + " START SoundEngine | stopSynthWriteThread");
		try {
			continuePlaying = false;
			Log.i("DebugPlayback", System.currentTimeMillis() + " SoundEngine | stopSynthWriteThread | continuePlaying = " + continuePlaying);
			Thread.sleep(500);
			synthWriteThread = null;
		} catch (Exception e) {
			Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR ON SoundEngine | stopSynthWriteThread | " + e.getMessage());
			e.printStackTrace();
		}
		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundEngine | stopSynthWriteThread");
	}

	/**
	 * Three steps, each in its own try so a failure does not skip the next: stop the player with
	 * isPaused passed through, end the writer loop, then clear queued event messages and shut down
	 * both executors.
	 */
	public void stopSoundEngine(boolean isPaused) {
		Log.i("DebugPlayback", System.currentTimeMillis() + " START SoundEngine | stopSoundEngine(isPaused) : " + isPaused);

		try {
			Log.i("DebugPlayback", System.currentTimeMillis() + " IN SoundEngine | stopSoundEngine(isPaused) | SoundEngine.getInstance().stop(isPaused) | isPaused "
					+ isPaused);
			SoundEngine.getInstance().stop(isPaused);
		} catch (Exception e) {
			Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR IN SoundEngine | stopSoundEngine(isPaused) | SoundEngine.getInstance().stop(isPaused) : " + isPaused
					+ " | " + e.getMessage());
			e.printStackTrace();
		}

		try {
			Log.i("DebugPlayback", System.currentTimeMillis() + " IN SoundEngine | stopSoundEngine(isPaused) | SoundEngine.getInstance().stopSynthWriteThread()");
			SoundEngine.getInstance().stopSynthWriteThread();
		} catch (Exception e) {
			Log.e("DebugPlayback",
					System.currentTimeMillis() + " ERROR IN SoundEngine | stopSoundEngine(isPaused) | SoundEngine.getInstance().stopSynthWriteThread() | " + e.getMessage());
			e.printStackTrace();
		}
		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundEngine | stopSoundEngine(isPaused) : " + isPaused);
		try {
			releaseMidiService();
			releaseMetronomeService();

		} catch (Exception e) {
			Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR ON releasing service handlers " + e.getMessage());
			e.printStackTrace();

		}

	}

	/**
	 * Drops queued messages with codes 2 to 6 so none reach the executor. shutdownNow then
	 * interrupts a running task and discards queued ones, and nulling the field lets the next
	 * event create a fresh pool.
	 */
	public void releaseMidiService() {
		if (midiEventsHandler != null) {
			midiEventsHandler.removeMessages(2);
			midiEventsHandler.removeMessages(3);
			midiEventsHandler.removeMessages(5);
			midiEventsHandler.removeMessages(4);
			midiEventsHandler.removeMessages(6);
		}

		if (MidiService != null) {
			try {
				MidiService.shutdownNow();
				MidiService = null;
			} catch (Exception e) {
				Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR ON releaseMidiService | shutdownNow() | null " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public void releaseMetronomeService() {
		if (metronomeEventHandler != null) {
			// Queued metronome event messages are dropped before the executor shuts down.
			metronomeEventHandler.removeMessages(2);
			metronomeEventHandler.removeMessages(3);
			metronomeEventHandler.removeMessages(4);
			metronomeEventHandler.removeMessages(5);
			metronomeEventHandler.removeMessages(6);
		}

		// shutdownNow interrupts the running tick task and discards queued ones; the field is
		// nulled so getMetronomeService can build a new pool later.
		if (metronomeService != null) {
			try {
				metronomeService.shutdownNow();
				metronomeService = null;
			} catch (Exception e) {
				Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR ON releaseMetronomeService | shutdownNow() | null " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plays the preloaded sample chosen by sampleMidiId on a new thread; does nothing while the
	 * engine is unavailable.
	 */
	public void startPlaySampleMidiThread() {
		if (isSoundEngineAvailable()) {
			playSampleMidiThread = new Thread(new Runnable() {

				@Override
				public void run() {
					soundEngine.playMidiFileFromPath(getPreloadedMidiPath(sampleMidiId));
				}
			});
			playSampleMidiThread.start();
		}
	}

	/**
	 * Same as startPlaySampleMidiThread but plays the given path; filePath is final so the
	 * Runnable can capture it.
	 */
	public void startPlayingMidiThread(final String filePath) {
		if (isSoundEngineAvailable()) {
			playSampleMidiThread = new Thread(new Runnable() {

				@Override
				public void run() {
					soundEngine.playMidiFileFromPath(filePath);
				}
			});
			playSampleMidiThread.start();
		}
	}

	public void stopPlaySampleMidiThread() {
		try {
			// Interrupts only if the thread is not already flagged; any exception is swallowed so
			// the stop sequence continues.
			if (playSampleMidiThread != null && !playSampleMidiThread.isInterrupted()) {
				playSampleMidiThread.interrupt();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Joins the parent of the app's files directory, a slash and the stored file name. midiId must
	 * be a valid index into Constants.midiFileNames, and setSampleMidiId keeps it below the array
	 * length.
	 */
	public String getPreloadedMidiPath(int midiId) {

		String ret = Constants.midiFileNames[midiId];
		return appContext.getFilesDir().getParent() + "/" + ret;
	}

	public void stopMidi() {
		if (isSoundEngineAvailable()) {
			try {
				soundEngine.stopPlayingMidiFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes isPaused to the player; stopSoundEngine reaches this method through the singleton.
	 */
	public void stop(boolean isPaused) {
		Log.i("DebugPlayback", System.currentTimeMillis() + " START SoundEngine | stop(isPaused) : " + isPaused);
		if (isSoundEngineAvailable()) {
			try {
				Log.i("DebugPlayback", System.currentTimeMillis() + " IN SoundEngine | stop(isPaused) | isSoundEngineAvailable IS TRUE... call soundEngine.stop(isPaused) : "
						+ isPaused);
				soundEngine.stop(isPaused);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundEngine | stop(isPaused) : " + isPaused);
	}

	/**
	 * Sets only the player's running flag; false does not end the writer loop, which only
	 * stopSynthWriteThread stops.
	 */
	public void play(boolean isRunning) {
		Log.i("DebugPlayback", System.currentTimeMillis() + " START SoundEngine | play(isRunning) : " + isRunning);
		if (isSoundEngineAvailable()) {
			try {
				Log.i("DebugPlayback", System.currentTimeMillis() + " IN SoundEngine | play(isRunning) | isSoundEngineAvailable IS TRUE... call soundEngine.setRunning : "
						+ isRunning);
				soundEngine.setRunning(isRunning);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundEngine | play(isRunning) : " + isRunning);
	}

	/**
	 * Only toggles the synth's playing flag; audio streaming and the writer thread are started
	 * separately.
	 */
	public void startSynth(boolean isPlaying) {
		Log.i("DebugPlayback", System.currentTimeMillis() + " START SoundEngine | startSynth(isPlaying) : " + isPlaying);
		if (isSoundEngineAvailable()) {
			Log.i("DebugPlayback", System.currentTimeMillis() + " IN SoundEngine | startSynth(isPlaying) | isSoundEngineAvailable IS TRUE : " + isPlaying
					+ ".. CALL soundEngine.setSynthPlaying(isPlaying)");

			try {
				soundEngine.setSynthPlaying(isPlaying);
			} catch (Exception e) {
				Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR IN SoundEngine | startSynth(isPlaying) : " + isPlaying + " | " + e.getMessage());

				e.printStackTrace();
			}
		}
		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundEngine | startSynth(isPlaying) : " + isPlaying);
	}

	/**
	 * Unloads every font from the synth, then reloads each font the manager lists. A font whose
	 * instrument range equals the preloaded percussion range is reloaded as percussion with
	 * instrument 0; any other font is reloaded by the first instrument of its range.
	 */
	public void restartRunningSynthesizer() {

		if (isSoundEngineAvailable()) {
			try {

				removeAllLoadedSoundFontsInSynth();

				if (SoundFontManager.getInstance().getLoadedSoundFonts() != null && !SoundFontManager.getInstance().getLoadedSoundFonts().isEmpty()) {
					for (SoundFont aFont : SoundFontManager.getInstance().getLoadedSoundFonts()) {
						SoundFontRange aRange = MidiOutputPort.rangeFromSupportedInstrumentAttr(aFont.getMidiInstrumentsSupported());

						if (SoundFontRange.equalRanges(aRange, MidiOutputPort.midiRangeForSoundFont(Constants.PreloadedSoundFontPercussionIndex))) {
							SoundFontManager.getInstance().loadFont(0, true);

						} else {
							SoundFontManager.getInstance().loadFont(aRange.getStart(), false);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Has no availability check, unlike fillerCallback; the writer thread checks once before its
	 * loop, and an exception in one pass is printed so the loop keeps running.
	 */
	public void autoCallback(short[] array, int arrayLength) {

		try {
			soundEngine.autoCallback(array, arrayLength);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fillerCallback(short[] array, int arrayLength) {
		if (isSoundEngineAvailable()) {
			try {
				soundEngine.fillerCallback(array, arrayLength);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void startAudioStreaming() {
		Log.i("DebugPlayback", System.currentTimeMillis() + " START SoundEngine | startAudioStreaming");
		if (isSoundEngineAvailable()) {
			Log.i("DebugPlayback", System.currentTimeMillis() + " IN SoundEngine | startAudioStreaming | isSoundEngineAvailable IS TRUE... call soundEngine.startAudioStreaming.");
			try {
				soundEngine.startAudioStreaming();
			} catch (Exception e) {
				Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR IN SoundEngine | startAudioStreaming | soundEngine.startAudioStreaming() | " + e.getMessage());
				e.printStackTrace();
			}
		}
		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundEngine | startAudioStreaming");
	}

	public void stopAudioStreaming() {
		Log.i("DebugPlayback", System.currentTimeMillis() + " START SoundEngine | stopAudioStreaming");
		if (isSoundEngineAvailable()) {
			Log.i("DebugPlayback", System.currentTimeMillis() + " IN SoundEngine | stopAudioStreaming | isSoundEngineAvailable IS TRUE... call soundEngine.startAudioStreaming.");
			try {
				soundEngine.stopAudioStreaming();
			} catch (Exception e) {
				Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR IN SoundEngine | stopAudioStreaming | soundEngine.stopAudioStreaming() | " + e.getMessage());
				e.printStackTrace();
			}
		}
		Log.i("DebugPlayback", System.currentTimeMillis() + " DONE SoundEngine | stopAudioStreaming");
	}

	/**
	 * Restoring the interrupt flag lets code further up the calling thread see that it was
	 * interrupted.
	 */
	public void delayProcess(long dur) {
		try {
			Thread.sleep(dur);
		} catch (InterruptedException e) { // Restore the interrupted status
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Plays the event directly on the caller's thread, with no Handler or executor involved.
	 */
	public void playMidiEvent(MidiEventVo event) {
		if (isSoundEngineAvailable()) {
			try {
				soundEngine.playMidiEvent(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void loadGeneralMidi() {
		if (isSoundEngineAvailable()) {
			try {
				soundEngine.loadGeneralMidi(appContext);
			} catch (Exception e) {
				Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR IN SoundEngine | loadGeneralMidi | soundEngine.loadGeneralMidi()");

				e.printStackTrace();
			}
		}
	}

	public void loadMidiInstrument(int instrument, boolean isPercussion) {
		if (isSoundEngineAvailable()) {
			try {
				soundEngine.loadMidiInstrument(instrument, isPercussion, appContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the player's id for the loaded instrument, or 0 when the engine is unavailable or
	 * loading throws.
	 */
	public int loadMidiInstrumentWithID(int instrument, boolean isPercussion) {
		int anId = 0;
		if (isSoundEngineAvailable()) {
			try {
				anId = soundEngine.loadMidiInstrumentWithID(instrument, isPercussion, appContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return anId;
	}

	/**
	 * Returns -1 when the engine is unavailable or the call throws, and otherwise whatever the
	 * player returns.
	 */
	public int changeInstrumentOnTrackForMidiFilePlayer(int instrument, int track) {
		int ret = -1;
		if (isSoundEngineAvailable()) {
			try {
				ret = soundEngine.changeInstrumentOnTrackForMidiFilePlayer(instrument, track);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Falls back to 0 when the engine is unavailable or the call throws, which looks the same as a
	 * stored volume of 0.
	 */
	public long getTrackVolume(int trackNumber) {
		if (isSoundEngineAvailable()) {
			try {
				return soundEngine.volumeForTrack(trackNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * false is also the result when the engine is unavailable or the call throws.
	 */
	public boolean isTrackSolo(int trackNumber) {
		if (isSoundEngineAvailable()) {
			try {
				return soundEngine.isSoloTrack(trackNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean isTrackMute(int trackNumber) {
		if (isSoundEngineAvailable()) {
			try {
				return soundEngine.isMuteTrack(trackNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Errors are logged with the track and value and are not rethrown; the same holds for the solo
	 * and mute setters below.
	 */
	public void setTrackVolume(int trackNumber, long volumePct) {
		if (isSoundEngineAvailable()) {
			try {
				soundEngine.setTrackVolumePct(trackNumber, volumePct);
				Log.i("SoundEngine", System.currentTimeMillis() + " set track " + trackNumber + " volume pct " + volumePct);
			} catch (Exception e) {
				Log.e("SoundEngine", System.currentTimeMillis() + " ERROR on SoundEngine: setTrackVolume on track " + trackNumber + " to volumePct " + volumePct + " | "
						+ e.getMessage());
				e.printStackTrace();
			}
		}

	}

	public void setTrackSolo(int trackNumber, boolean solo) {
		if (isSoundEngineAvailable()) {
			try {
				soundEngine.setTrackSolo(trackNumber, solo);
				Log.i("SoundEngine", System.currentTimeMillis() + " set track " + trackNumber + " solo " + solo);
			} catch (Exception e) {
				Log.e("SoundEngine", System.currentTimeMillis() + " ERROR on SoundEngine: setTrackSolo on track " + trackNumber + " to solo " + solo + " | " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public void setTrackMute(int trackNumber, boolean mute) {
		if (isSoundEngineAvailable()) {
			try {
				soundEngine.setTrackMute(trackNumber, mute);
				Log.i("SoundEngine", System.currentTimeMillis() + " set track " + trackNumber + " mute " + mute);
			} catch (Exception e) {
				Log.e("SoundEngine", System.currentTimeMillis() + " ERROR on SoundEngine: setTrackMute on track " + trackNumber + " to mute " + mute + " | " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public void setMetronomeVolume(long volumePct) {
		if (isSoundEngineAvailable()) {
			try {
				soundEngine.setMetronomeVolumePct(volumePct);
				Log.i("SoundEngine", System.currentTimeMillis() + " set metronome volume : " + volumePct + " in SoundEngine");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The player is queried twice, once for the log and once for the result; if the engine is
	 * unavailable or the call throws, the fixed default of 15 is returned.
	 */
	public long getMetronomeVolume() {
		if (isSoundEngineAvailable()) {
			try {
				Log.i("SoundEngine", System.currentTimeMillis() + " get actual metronome volume : " + soundEngine.metronomeVolume());
				return soundEngine.metronomeVolume();
			} catch (Exception e) {
				Log.e("SoundEngine", System.currentTimeMillis() + " ERROR ON getMetronomeVolume in SoundEngine");
				e.printStackTrace();
			}
		}
		Log.i("SoundEngine", System.currentTimeMillis() + " get default metronome volume : 15");

		return 15L;
	}

	public void playInstantMetronomeTickDuration(float resolvedBeatTempo) {
		if (isSoundEngineAvailable()) {
			try {
				soundEngine.playInstantMetronomeTickDuration(resolvedBeatTempo);

			} catch (Exception e) {
				Log.e("SoundEngine", System.currentTimeMillis() + " ERROR ON playInstantMetronomeTickDuration : " + resolvedBeatTempo + " | " + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	public void sendOffMetronome() {

		if (isSoundEngineAvailable()) {
			try {
				soundEngine.sendOffMetronome();
			} catch (Exception e) {
				Log.e("SoundEngine", System.currentTimeMillis() + " ERROR ON send off metronome tick");
				e.printStackTrace();
			}
		}

	}

	/**
	 * Both the app and the player must be set; appContext is set only through setAppContext, which
	 * also fills soundEngine from the app.
	 */
	public boolean isSoundEngineAvailable() {
		return appContext != null && soundEngine != null;
	}

	/**
	 * Gives false instead of an error while the engine is unavailable.
	 */
	public boolean isBufferFilled() {
		return isSoundEngineAvailable() ? soundEngine.isBufferFilled() : false;
	}

	public void pointHeadToEnd() {
		if (isSoundEngineAvailable()) {
			soundEngine.pointHeadToEnd();
		}
	}

	/**
	 * Walks from the player to its MIDI receiver to the synth, returning false at the first null
	 * link instead of throwing.
	 */
	public boolean isAudioTrackAvailable() {
		return isSoundEngineAvailable() && soundEngine.getMidiReceiver() != null && soundEngine.getMidiReceiver().getSynth() != null
				&& soundEngine.getMidiReceiver().getSynth().isAudioTrackAvailable();
	}

	public boolean isSoundEngineReadyForSongStore() {
		return isSoundEngineReadyForSongStore;
	}

	public void setSoundEngineReadyForSongStore(boolean isSoundEngineReadyForSongStore) {
		this.isSoundEngineReadyForSongStore = isSoundEngineReadyForSongStore;
	}

}
