/*
 * Drives tablature playback on a background thread at about 30 frames per second. Each pass of
 * executeLoop makes a millisecond window from the wall-clock time since resetTime plus the time of
 * currentTick. It passes the window end, as ticks, to PlaybackTimingManager.updateTiming, has
 * TimedEventCollection process events in the window, moves the beat pointer and sleeps out the
 * rest of the frame. Events come back through runEventToGameLoopHandler, tagged 1 for UI and 2 for
 * MIDI, and are handled at once on the calling thread, UI work going to UiService and MIDI to
 * SoundEngine. A song is set with resetLoopWithSong and currentTempo must be nonzero before
 * startLoop; stop ends the thread and drops the handler.
 */
package com.elnomex.guitartabs.vo;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnomex.guitartabs.activity.TablatureViewActivity;
import com.elnomex.guitartabs.activity.TabletTablatureViewActivity;
import com.elnomex.guitartabs.business.SoundEngine;
import com.elnomex.guitartabs.util.DeviceUtil;

import java.util.concurrent.ExecutorService;

public class GTGameLoop {

	/**
	 * False when the loop thread starts; only the first UI event after that is sent with its
	 * countdown flag set.
	 */
	private boolean doneCountdown = false;
	private Thread gameLoopThread;
	private Handler gameLoopHandler;
	
	/**
	 * Volatile because stop and resetLoopWithSong clear it from other threads while executeLoop
	 * reads it each pass.
	 */
	private volatile boolean running = false;
	
	private float currentTick = 0;
	/**
	 * Set to -1 by resetLoopWithSong and only raised afterwards by setLastKnownTick; its time
	 * marks where executeLoop checks for the song end.
	 */
	private float lastKnownTick = 0;
	
	public int currentTempo = 0;
	public float loopInterval = 2;
	
	public long beginTime = 0;
	public long endTime = 0;
	public long currentTime = 0;
	
    private float MAX_FPS = 30;     //desired fps
    private int MAX_FRAME_SKIPS = 5;    //maximum number of frames to be skipped
    /**
     * About 33.33 ms per frame at 30 fps.
     */
    private float FRAME_PERIOD = 1000.0f / MAX_FPS;      // the frame period
    
    public int beatGuideOffset = 0;
	
	private TimedEventCollection events;
	private PlaybackTimingManager timing;
	private GuitarTabsApp appContext;
	
	private boolean isEndOfSong;
	
    public long runningDurationTotal = 0;
    public int nextPointX = 0; 
    public int nextPointY = 0;
    public long nextBeatTiming = 0;
    
    public long gameloopStart = 0;
    public long previousTime = 0;
	
	public GTGameLoop(GuitarTabsApp context) {
		appContext = context;
		timing = new PlaybackTimingManager();
		events = new TimedEventCollection();
		events.setParentLoop(this);
		
		initGameLoopThread();
	}
	
	/**
	 * Runs the UI work built from timed UI events; it must be set before the first UI event
	 * arrives.
	 */
	private ExecutorService UiService;
	public ExecutorService getUiService() { return UiService; }
	public void setUiService(ExecutorService uiService) { this.UiService = uiService; } 
	
	public boolean isGameLoopThreadInterrupted() {
		if (gameLoopThread != null) { return gameLoopThread.isInterrupted(); } 
		else { return false; } 
	}
	
	public void initGameLoopThread() {
		
		runningDurationTotal = 0;
		previousTime = 0;
		gameloopStart = 0;
		
		// Only creates the thread; startLoop starts it. A Thread can be started only once, so stop
		// clears this field and the next startLoop makes a new one.
		gameLoopThread = new Thread(new Runnable() {
			public void run() {
				doneCountdown = false;
				executeLoop();
			}
		});
	}
	
	private Message msg2;
	private MidiEventVo midiEvent;
	private TimedUIEventVo timedEvent;
	
	public void initGameLoopHandler() {
		
		// The no-argument Handler binds to the calling thread's Looper and fails on a thread
		// without one; events here are passed straight to handleMessage rather than queued.
		gameLoopHandler = new Handler() {
				
			@Override
			public void handleMessage(Message msg) {
				
				if (msg.what == 1) {
					
					timedEvent = (TimedUIEventVo) msg.obj;
					
					if (isTablet()) {
						UiService.submit(timedEvent.getProcessEvent(getTiming().getTabletTablatureDelegate(), currentTempo, !doneCountdown));
					} else {
						UiService.submit(timedEvent.getProcessEvent(getTiming().getTablatureDelegate(), currentTempo, !doneCountdown));
					}
					
					doneCountdown = true;
					
					
				} else if (msg.what == 2) {
					
					midiEvent = (MidiEventVo) msg.obj;
					
					// Metronome clicks and note events go to two different SoundEngine handlers,
					// each message carrying the event's own MIDI type as what.
					if (midiEvent.isMetronome()) {
						
						msg2 = SoundEngine.getInstance().metronomeEventHandler.obtainMessage();
						msg2.what = midiEvent.getMidiEventType();
						msg2.obj = msg.obj;
						SoundEngine.getInstance().metronomeEventHandler.handleMessage(msg2);
						
					} else {
						
						msg2 = SoundEngine.getInstance().midiEventsHandler.obtainMessage();
						msg2.what = midiEvent.getMidiEventType();
						msg2.obj = msg.obj;
						SoundEngine.getInstance().midiEventsHandler.handleMessage(msg2);
					}
					
				}
				
				super.handleMessage(msg);
			}
		};
	}
	
	public void resetLoopWithSong(GpSongVo theSong)
	{
		// Clearing running makes a thread in executeLoop leave after its current pass.
		lastKnownTick = -1;
		running = false;	
		// Failures in either step are logged and swallowed, and the method still goes on to the
		// next step.
		try 
		{
			timing.setSong(theSong);
			timing.setGameLoop(this);
			
		} catch (Exception e) {
			Log.e("GameLoop",getCurrentTime() + " ERROR ON GTGameLoop resetLoopWithSong theSong - timing set song and set gameloop");
			e.printStackTrace();
		}
		
		try 
		{
			events.resetLoopWithSong(theSong);
		} catch (Exception e ) {
			Log.e("GameLoop",getCurrentTime() + " ERROR ON GTGameLoop resetLoopWithSong theSong");
			e.printStackTrace();
		}
		events.setParentLoop(this);
	}
	
	/**
	 * Unlike timing(), a manager made here is not linked to this loop; executeLoop links it as its
	 * first step.
	 */
	public void prepareToPlay() 
	{
		if (timing == null) 
			timing = new PlaybackTimingManager();

		timing.reset();
	}
	
	public void startLoopInThread()
	{
	}
	
	public void startLoop() 
	{
		
		
		// Does nothing while already running; thread and handler are made only when missing, as
		// they are after stop.
		if (!running) 
		{
			running = true;
			appContext.getGameLoop().setRunning(true);
			resetTime();
			
			if (gameLoopThread == null) {
				appContext.getGameLoop().initGameLoopThread();
				
			}
			if (gameLoopHandler == null) {
				appContext.getGameLoop().initGameLoopHandler();
			}
			try {
				gameLoopThread.start();
			} catch (Exception e) {
				Log.e("GameLoop",getCurrentTime() + " ERROR ON gameLoopThread.start() "  +e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public boolean isTablet() 
	{
		boolean ret = DeviceUtil.isDeviceForTabletVersion(appContext.getScreenResolution());
		return ret;
	}
	
	public void setBeatGuideOffset(int offSet) {
		beatGuideOffset = offSet;
	}
	
	public int getBeatGuideOffset() {
		return beatGuideOffset;
	}
	
	public void setIsEndOfSong(boolean endOfSong) {
		isEndOfSong = endOfSong;
	}
	
	/**
	 * nextBeatTiming is added to runningDurationTotal, not stored in the field of the same name.
	 */
	public void setPlayBackVariables(int nextPointX, int nextPointY, long nextBeatTiming)
	{
		this.nextPointX = nextPointX;
		this.nextPointY = nextPointY;
		this.runningDurationTotal += nextBeatTiming;
	}
	
	public void executeLoop() 
	{
		
		//run main loop
    	int sleepTime;
						
		timing.setGameLoop(this);
		
		boolean doneFirstRun = false;
		boolean shouldStop = false;
		
		isEndOfSong = false;
		
		int stopCountDown = 0;
		
		
		
        while (running) 
        {
        	//track current and end times for game loop processing
        	if (doneFirstRun) {
        		// The first pass keeps the currentTime set by resetTime, so its window is empty:
        		// both ends equal the time of currentTick.
        		currentTime = getCurrentTime();
        	}
        	doneFirstRun = true;
        	
            int framesSkipped = 0;    // number of frames being skipped 
            
            float tickToTime = convertTickToTime(currentTick);
            
            
            // Window from the previous pass's end to now, shifted by currentTick: with beginTime
            // 1000, endTime 1500, currentTime 1533 and currentTick 0 it runs from 500 to 533 ms.
            float processStart = endTime - beginTime + tickToTime; 
            float processEnd = currentTime - beginTime + tickToTime;
            
            
            float currentTickForEnd = convertTimeToTick(processEnd);
            
            boolean shouldContinue = timing.updateTiming(currentTickForEnd, shouldProcessUIEvents, isTablet());
            
            // The window is rebuilt from currentTick as it stands after updateTiming.
            if (!shouldContinue) 
            {
            	//points are messed up. recalculate...
            	
            	float tickToTime1 = convertTickToTime(currentTick);
            	processStart = endTime - beginTime + tickToTime1;
            	processEnd = currentTime - beginTime + convertTickToTime(currentTick);
            }
            
            if (!isEndOfSong) {
            	events.processEventsStartingAndEnding(processStart, processEnd, shouldProcessUIEvents);
            }
            
            
            if (isTablet()) 
            {
            	// Adds the time since the last tablet pass, but stays 0 on the first pass while
            	// previousTime is still 0.
            	gameloopStart += (currentTime - previousTime);
            	gameloopStart = (previousTime == 0) ? 0 : gameloopStart;
            	
            	previousTime = currentTime;
            	
            	(getTiming().getTabletTablatureDelegate()).moveBeatPointerByGameLoop(beatGuideOffset);
            } 
            else if (appContext.isSmoothScrollEnabledPhone()) 
            {
            	(getTiming().getTablatureDelegate()).scrollBeatPointerBy(beatGuideOffset);
            }
            
            // calculate sleep time
            long timeDiff = getCurrentTime() - currentTime;
            // Work taking 10 ms leaves (int)(33.33 - 10) = 23 ms of sleep; an interrupt from stop
            // cuts the sleep short.
            sleepTime = (int)(FRAME_PERIOD - timeDiff);
            
            if (sleepTime > 0) 
            {
                // if sleepTime > 0 we're OK
                try 
                {
                    // sleep for the time remaining in the game cycle
                	long sleepTimeMillis = (long) sleepTime;
                    Thread.sleep(sleepTimeMillis);
                } catch (InterruptedException e) {}
            }
            
            // Frames are only counted and logged, nothing is rerun: with 80 ms of work sleepTime
            // goes -46, -12, 21, so two skips are logged.
            while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) 
            {
                // we need to catch up
                sleepTime += FRAME_PERIOD;    // add frame period to see if we're caught up
                framesSkipped++;
                
                Log.i("SOJ", "FRAME SKIPPED!!! Count: " + framesSkipped);
            }            
            
            //check if we need to stop at this point
            float convertedLastKnownTickInTime = convertTickToTime(lastKnownTick);
            
            // With a positive tempo and lastKnownTick still -1, its time is negative, so this
            // check is met at once and going on rests on tryLoopBackAtSongEnd.
            if (processEnd >= convertedLastKnownTickInTime) 
            {
            	// A phone stops at once; a tablet keeps running while stopCountDown counts up.
            	if (!timing.tryLoopBackAtSongEnd(isTablet()) || isEndOfSong) {
	        		if (isTablet()) {
	        			shouldStop = true;
	        		} else {
	        			stop();
	        		}
            	}
            }
            
            
            if (shouldStop) {
            	
            	// stop comes on the 31st pass after shouldStop is set, roughly one second at 33 ms
            	// a frame.
            	if (stopCountDown == 30) {
            		stop();
            		
            	} else {
            		stopCountDown++;
            	}
            	
            }
            
            endTime = currentTime;
        }
	}
	
	

	//convert tick to time
	public float convertTickToTime(float aTick) 
	{
		// At tempo 120, tick 1 is 1 / 0.5 * 1000 = 2000 ms; a tempo of 0 makes the result infinite
		// or NaN.
		return (aTick / (currentTempo / 240f)) * 1000f;
	}
	
	//convert time to tick
	public float convertTimeToTick(float aTime) 
	{
		// Inverse of convertTickToTime: at tempo 120, 2000 ms gives 120 * 2000 / 240 / 1000 = 1
		// tick.
		return (currentTempo * aTime / 240f) / 1000f;
	}
	
	private long getCurrentTime() 
	{
		long sysTime = System.currentTimeMillis();
		return sysTime;
	}
	
	/**
	 * Puts all three times at now, so the next window starts empty at currentTick.
	 */
	public void resetTime() 
	{
		currentTime = getCurrentTime();
		endTime = currentTime;
		beginTime = currentTime;
	}
	
	/**
	 * Clears running through the app context's game loop, stops sound, interrupts the thread,
	 * removes queued type 1 and 2 messages and drops the handler, so startLoop makes fresh ones.
	 */
	public void stop() 
	{
		if (appContext.getGameLoop() != null)
 		{
	    	appContext.getGameLoop().setRunning(false);
	    	
	    	if (SoundEngine.getInstance().isSoundEngineAvailable()) 
			{
	    		SoundEngine.getInstance().stopSoundEngine(false);
			}
	    	
	    	{
				if (gameLoopThread != null) {
					try 
					{
						Thread tempThread = gameLoopThread; 
						gameLoopThread = null;
						if (tempThread != null) {tempThread.interrupt();}
					} catch (Exception e) {
						e.printStackTrace(); 
					}
				}
    	
				if (gameLoopHandler != null) {
					
					//remove pending UI and MIDI messages from the handler
					try
					{
						gameLoopHandler.removeMessages(1);
					} catch (Exception e) {
						Log.e("GameLoop",getCurrentTime() + " ERROR ON stopping runnables on this.gameLoopHandler UI | "+e.getMessage());
						e.printStackTrace();
					}

					try {
						gameLoopHandler.removeMessages(2);
					} catch (Exception e) {
						Log.e("GameLoop",getCurrentTime() + " ERROR ON stopping runnables on this.gameLoopHandler MIDI | "+e.getMessage());
						e.printStackTrace();
					}
					
					try 
					{
						gameLoopHandler = null;
					} catch (Exception e) {
						Log.e("GameLoop",getCurrentTime() + " ERROR ON this.gameLoopHandler = nul "+e.getMessage());
						e.printStackTrace();
					}
				}
    	
	    	}
 		}
    	
	}
	
	public void runEventToGameLoopHandler(Object event) 
	{
		// Needs the handler made by startLoop; after stop it is null.
		Message msg = this.gameLoopHandler.obtainMessage();
		msg.obj = event;
		
		//2 type for midievent and 1 for ui event
		if (event.getClass() == TimedUIEventVo.class) 
		{
			msg.what = 1;
		} 
		else 
		{
			msg.what = 2;
		}

		// Called directly, so the event is handled synchronously on this thread instead of being
		// queued on the Looper.
		gameLoopHandler.handleMessage(msg);
	}
	
	public TimedEventCollection events() 
	{
		// Each call replaces the collection with a new empty one; getEvents reads the current one
		// without replacing it.
		events = new TimedEventCollection();
		events.setParentLoop(this);
		return events;
	}
	
	public void setLastKnownTick(float theLastKnownTick) 
	{
		// Keeps the largest value seen, so a smaller tick never lowers the end marker; only
		// resetLoopWithSong sets it back.
		lastKnownTick = Math.max(lastKnownTick, theLastKnownTick);
	}
	
	public PlaybackTimingManager timing() 
	{
		if (timing == null) 
		{
			timing = new PlaybackTimingManager();
			timing.setGameLoop(this);
		}
		return timing;
	}
	
	public void setTimingPlayerDelegateTablet(TabletTablatureViewActivity act) 
	{
		timing.setTabletTablatureDelegate(act);
	}
	
	public TabletTablatureViewActivity getTimingPlayerDelegateTablet() 
	{
		TabletTablatureViewActivity tabletActivity = timing.getTabletTablatureDelegate();
		return tabletActivity;
	}
	
	public void setTimingPlayerDelegatePhone(TablatureViewActivity act) 
	{
		timing.setTablatureDelegate(act);
	}
	
	public TablatureViewActivity getTimingPlayerDelegatePhone() 
	{
		return timing.getTablatureDelegate();
	}
	
	public int currentPlaybackBeat1() 
	{
		return timing.getCurrentBeat1();
	}
	public int currentPlaybackBeat2() 
	{
		return timing.getCurrentBeat2();
	}
	
	public boolean isRunning() 
	{
		return running;
	}
	public void setRunning(boolean running) 
	{
		this.running = running;
	}
	
	public float getCurrentTick()
	{
		return this.currentTick;
	}
	public void setCurrentTick(float aCurrentTick)
	{
		this.currentTick = aCurrentTick;
	}
	
	public float getLastKnownTick() 
	{
		return lastKnownTick;
	}
	
	public int getCurrentTempo() 
	{
		return currentTempo;
	}
	public void setCurrentTempo(int currentTempo) 
	{
		this.currentTempo = currentTempo;
	}
	
	public TimedEventCollection getEvents() {
		return events;
	}
	public void setEvents(TimedEventCollection events) {
		this.events = events;
	}
	public PlaybackTimingManager getTiming() {
		return timing;
	}
	public void setTiming(PlaybackTimingManager timing) {
		this.timing = timing;
	}
	public Thread getGameLoopThread() {
		return gameLoopThread;
	}
	public void setGameLoopThread(Thread gameLoopThread) {
		this.gameLoopThread = gameLoopThread;
	}

	public Handler getGameLoopHandler() {
		return gameLoopHandler;
	}

	public void setGameLoopHandler(Handler gameLoopHandler) {
		this.gameLoopHandler = gameLoopHandler;
	}

	public GuitarTabsApp getAppContext() {
		return appContext;
	}

	public void setAppContext(GuitarTabsApp appContext) {
		this.appContext = appContext;
	}
	
	/**
	 * Passed each frame to updateTiming and to event processing; false unless a caller sets it.
	 */
	public boolean shouldProcessUIEvents = false;
	
	
	
}
