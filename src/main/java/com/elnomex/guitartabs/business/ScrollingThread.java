/*
 * Drives playback scrolling on a worker thread: for each beat it asks the activity to advance,
 * then posts one delayed handler message per unit of beat width so the view moves evenly across
 * the beat, and sleeps for the beat's length. It also starts a metronome at the first measure and
 * again at each next measure. start() or resume() resets the timing fields and launches the
 * thread, and stop() stops the metronome, drops pending messages and interrupts the sleep. The
 * activity holds the position and beat data, while this class holds per-measure running totals
 * that each beat's timing depends on.
 */
package com.elnomex.guitartabs.business;

import android.os.Handler;
import android.os.Message;

import com.elnomex.guitartabs.activity.TablatureViewActivity;
import com.elnomex.guitartabs.util.StopWatch;
import com.elnomex.guitartabs.view.TablatureScrollView;

// thread that handles the playback scrolling
public class ScrollingThread implements Runnable{

	
	TablatureViewActivity tablatureActivity;
	Thread theThread;
	private Handler playbackScrollHandler;
	private Message msg;
	/**
	 * Length in milliseconds of the beat being played; it may be stretched or shrunk so the
	 * measure's beats add up to the measure length.
	 */
	private long currentBeatDuration;
	private int currentBeatWidth;
	private long currentDurationPerX;
	/**
	 * Milliseconds per unit of beat width, with the fraction kept. This is the spacing between
	 * scroll messages.
	 */
	private float currentDurationFloat;
	private int adjustedBeatWidth = 0;
	private int adjustedRunningDuration = 0;
	TablatureScrollView tablatureScrollview;
	private long currentDurationPerXNano;
	/**
	 * Total length of the current measure, compared against runningMeasureDuration to correct the
	 * last or overflowing beat.
	 */
	private long measureDuration;
	private long runningMeasureDuration;
	private StopWatch stopWatch;
	private Metronome metronome;
	private boolean isCountdownOn = false;
	private long curMeasureIndex;
	private boolean isResume = false;
	private static final int DURATION_LOOP_PAUSE = 1000;

	public ScrollingThread(TablatureViewActivity tablatureViewActivity) {
		tablatureActivity = tablatureViewActivity;
		tablatureScrollview = tablatureViewActivity.getTablatureScrollview();
	}

	public void start() {
		currentBeatDuration = 0;
		currentBeatWidth = 0;
		currentDurationPerX = 0;
		currentDurationFloat = 0;
		currentDurationPerXNano = 0;
		curMeasureIndex = 0;
		measureDuration = 0;
		runningMeasureDuration = 0;
		stopWatch = new StopWatch();
		theThread = new Thread(this);
		theThread.start();
	}

	/**
	 * The two arguments carry the partial progress of the beat being resumed. isResume makes the
	 * first beat after resuming use them in place of the activity's values.
	 */
	public void resume(int newGuitarFromBeatWidth,int newGuitarRunningDuration){
		isResume = true;
		currentBeatDuration = 0;
		currentBeatWidth = 0;
		currentDurationPerX = 0;
		currentDurationFloat = 0;
		currentDurationPerXNano = 0;
		adjustedBeatWidth = newGuitarFromBeatWidth;
		adjustedRunningDuration = newGuitarRunningDuration;
		curMeasureIndex = 0;
		measureDuration = 0;
		runningMeasureDuration = 0;
		stopWatch = new StopWatch();
		theThread = new Thread(this);
		theThread.start();
	}

	public void updateCountdown(boolean b ){
		isCountdownOn = b;
	}

	/**
	 * Must run before adjustDurationForLastBeat, which reads the beat and measure durations set
	 * here.
	 */
	private void computeCurrentBeatMeasurements(){
		if (isResume)
			currentBeatWidth = adjustedBeatWidth;
		else
			currentBeatWidth = tablatureActivity.getCurrentBeatWidth();
		currentBeatDuration = tablatureActivity.getCurrentBeatInCurrentMeasureDuration();
		computePreciseBeatDuration();
		measureDuration = tablatureActivity.getCurrentMeasureDuration();
	}

	private void computePreciseBeatDuration(){
		computePreciseBeatDuration(true);
	}

	/**
	 * Splits duration by width. For example, 500 ms over a width of 40 gives 12.5, a whole part of
	 * 12 and a fraction of 0.5 scaled to 500000. With zero width the whole duration is used as one
	 * step.
	 */
	private void computePreciseBeatDuration(boolean shouldUseBeatWidth){
		float tempCurrentDurationFloat = (float)currentBeatDuration;
		float tempCurrentBeatWidthFloat = (float)currentBeatWidth;
		currentDurationFloat = tempCurrentBeatWidthFloat > 0 ? tempCurrentDurationFloat / tempCurrentBeatWidthFloat: tempCurrentDurationFloat;
		currentDurationPerX = (long) (currentDurationFloat);
		float tempCurrentDurationPerXNanoFloat = currentDurationFloat - currentDurationPerX;
		currentDurationPerXNano = (long)(tempCurrentDurationPerXNanoFloat * 1000000F);
	}

	/**
	 * Keeps the beats of a measure summing exactly to measureDuration. With measure 2000, 1600
	 * done and a last beat of 300, the beat grows to 400. With 1800 done and a beat of 400, the
	 * total 2200 overshoots, so the beat becomes max(2000 - 1800, 0) = 200.
	 */
	private void adjustDurationForLastBeat(){
		int currentBeatIndex = tablatureActivity.getCurrentBeatIndex();
		if (isResume)
			runningMeasureDuration = adjustedRunningDuration;
		else if (currentBeatIndex == 0){
			runningMeasureDuration = currentBeatDuration;
		} else {
			runningMeasureDuration += currentBeatDuration;
		}
		boolean shouldUseBeatWidth = false;

		if ((currentBeatIndex + 1) >= tablatureActivity.getCurrentBeatCounts()) shouldUseBeatWidth = true;

		if (shouldUseBeatWidth && (measureDuration - runningMeasureDuration > 0)){
			currentBeatDuration += measureDuration - runningMeasureDuration;
			runningMeasureDuration = measureDuration;
		} else if (measureDuration < runningMeasureDuration){
			currentBeatDuration = Math.max(measureDuration -(runningMeasureDuration - currentBeatDuration),0);
			runningMeasureDuration = measureDuration;
		}
		// Recomputes the per-width spacing because currentBeatDuration may have just changed.
		computePreciseBeatDuration(!shouldUseBeatWidth);
	}


	public void run() {
		// metronome is null only after construction or stop(), so the countdown and first-measure
		// metronome run once per start or resume.
		if (metronome == null){
			try {
				stopWatch.start();
				metronome = new Metronome(tablatureActivity.getSoundManager());
				curMeasureIndex = tablatureActivity.getCurrentMeasureIndex();
				long firstMeasureDuration = tablatureActivity.getCurrentMeasureDuration();
				// The countdown plays one measure and sleeps for it before scrolling begins. It is
				// skipped on resume.
				if (isCountdownOn && !isResume){
					metronome.playSong(firstMeasureDuration, 0, tablatureActivity.getCurrentTimeSignatureNumerator(), "PREPARATION");
					Thread.sleep(firstMeasureDuration);
				} 
				if (isResume){
					int mNumerator = tablatureActivity.getCurrentTimeSignatureNumerator();
					long mNumeratorDuration = firstMeasureDuration / mNumerator;
					// Example: measure 2000, numerator 4, so 500 per beat. With 700 already
					// played, 2 beats count as done, and the remaining 2 beats (1000 ms) play with
					// 300 as the second value.
					int totalPreviousBeats = (int) Math.ceil((double)adjustedRunningDuration / ( double )mNumeratorDuration );
					int totalRemainingBeats = mNumerator - totalPreviousBeats;
					if (totalPreviousBeats + 1 <= mNumerator)
						metronome.playSong(mNumeratorDuration * totalRemainingBeats, (int)(mNumeratorDuration*totalPreviousBeats - adjustedRunningDuration), totalRemainingBeats, "INIT " + tablatureActivity.getCurrentMeasureIndex());
				} else {
					metronome.playSong(firstMeasureDuration, 0, tablatureActivity.getCurrentTimeSignatureNumerator(), "INIT " + tablatureActivity.getCurrentMeasureIndex());
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		while(tablatureActivity.isScrolling()){
			try{
				if (tablatureActivity.scrollToNextBeat()){
					// compute duration
					computeCurrentBeatMeasurements();
					adjustDurationForLastBeat();
					float currentRunningXDuration = 0;
					// Schedules every step of the beat at once, at delays 0, d, 2d and so on,
					// using the float spacing so rounding does not accumulate.
					for (int k = 0; k < currentBeatWidth;k++){
						msg = playbackScrollHandler.obtainMessage();
						msg.what = 10;
						msg.arg1 = 1;
						playbackScrollHandler.sendMessageDelayed(msg, (long) currentRunningXDuration);
						currentRunningXDuration += currentDurationFloat;
					}
					stopWatch.stop();
					// Thread.sleep takes milliseconds. An interrupt from stop() lands in the
					// Throwable catch below and ends the loop.
					Thread.sleep(currentBeatDuration);
					stopWatch.start();
					// if loopback repeat, add waiting duration
					boolean isRepeatBack = (tablatureActivity.isForRepeat() && tablatureActivity.isLoopMarkersOn()) ; 
					// check if next measure is set
					if (tablatureActivity.isToNextMeasure()){
						// get the duration & time signature numerator
						long tempMeasureDuration = tablatureActivity.getNextMeasureDuration();
						// When looping back, the next measure's metronome is offset by the same
						// pause that is slept further down, so they stay aligned.
						metronome.playSong(tempMeasureDuration,isRepeatBack ? DURATION_LOOP_PAUSE : 0, tablatureActivity.getNextTimeSignatureNumerator(),"" + (curMeasureIndex + 1));
					}
					tablatureActivity.updateCurrentMeasureAndBeat();
					// isResume is cleared after the first beat, so later beats use the activity's
					// widths and the accumulated running duration.
					if (isResume) isResume = false;
					int currentMeasureIndex = tablatureActivity.getCurrentMeasureIndex();
					if (curMeasureIndex != currentMeasureIndex){
						curMeasureIndex = currentMeasureIndex;
					}
					msg = playbackScrollHandler.obtainMessage();
					msg.what = 11;
					playbackScrollHandler.sendMessage(msg);
					// pause before going back to the start of the loop
					if (isRepeatBack){
						stopWatch.stop();
						Thread.sleep(DURATION_LOOP_PAUSE);
						stopWatch.start();
					}
				} else {
					// No further beat: wait out what is left of the measure, then finish playback
					// on the UI thread by posting through the scroll view.
					long measureRemainingDuration = 0;
					if (tablatureActivity.getCurrentBeatIndex() == 0)
						measureRemainingDuration = tablatureActivity.getCurrentMeasureDuration();
					else 
						measureRemainingDuration = measureDuration - runningMeasureDuration;
					Thread.sleep(measureRemainingDuration);
					
					tablatureScrollview.post(runnableFinishPlayback);
				}
			} catch(Throwable e){
				e.printStackTrace();
				stop();
				break;
			}
		}

	}

	private Runnable runnableFinishPlayback = new Runnable(){
		public void run() {
			tablatureActivity.finishPlayback();
		}
	};
	
	/**
	 * Stop the thread
	 */
	public void stop() {
		if (metronome != null) {
			metronome.stopSong();
			metronome = null;
		}
		if (playbackScrollHandler != null){
			playbackScrollHandler.removeMessages(10);
			playbackScrollHandler.removeMessages(11);
			playbackScrollHandler.removeMessages(12);
			playbackScrollHandler.removeMessages(13);
			playbackScrollHandler.removeMessages(14);
		}
		Thread temp = theThread;
		theThread = null;
		if (temp != null) {
			temp.interrupt();
		}
	}

	public boolean isResume() {return isResume;}
	public Handler getPlaybackScrollHandler() {return playbackScrollHandler;}
	public void setPlaybackScrollHandler(Handler playbackScrollHandler) {this.playbackScrollHandler = playbackScrollHandler;}

}
