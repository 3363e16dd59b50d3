/*
 * Moves a beat pointer across the tablature view on a background thread and starts metronome
 * clicks for each measure. Between beats, the owning activity supplies the next beat's values
 * through the setters. run() keeps going while the activity reports scrolling: it asks the
 * activity to advance to the next beat, hands out pointer moves with time offsets, then sleeps for
 * the beat's length. start() begins at a measure boundary, while resume() also carries a pixel
 * width and the measure time already elapsed. stop() silences the metronome, cancels the
 * activity's handler tasks and interrupts the thread.
 */
package com.elnomex.guitartabs.business;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.elnomex.guitartabs.activity.TabletTablatureViewActivity;

public class TabletPlaybackThread implements Runnable {

	private TabletTablatureViewActivity tablatureActivity;
	private Handler uiHandler;
	private long currentBeatDuration;
	private int currentBeatWidth;
	private long currentDurationPerX;
	private float currentDurationFloat;
	private long currentDurationPerXNano;
	private int curMeasureIndex;
	private int adjustedBeatWidth;
	private long adjustedRunningDuration;
	private long nextMeasureDuration;
	private long measureDuration;
	private long runningMeasureDuration;
	private int curBeatIndex;
	private int curBeatCounts;
	private int curTimeSigNumerator;
	private int nextTimeSigNumerator;
	private Message msg;

	private boolean isToNextMeasure;

	private Thread theThread;

	Point curBeatPoint;

	Point nextBeatPoint;

	private Metronome metronome;

	private boolean isResume = false;

	private boolean isCountdownOn;

	public TabletPlaybackThread(TabletTablatureViewActivity tablatureActivity) {
		super();
		this.tablatureActivity = tablatureActivity;
	}

	public void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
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
		theThread = new Thread(this);
		theThread.start();
	}

	/**
	 * beatWidth replaces the first beat's width and runningDuration is the part of the measure
	 * already played; both apply only until run() finishes its first beat and clears isResume.
	 */
	public void resume(int beatWidth, int runningDuration) {
		isResume = true;
		currentBeatDuration = 0;
		currentBeatWidth = 0;
		currentDurationPerX = 0;
		currentDurationFloat = 0;
		currentDurationPerXNano = 0;
		adjustedBeatWidth = beatWidth;
		adjustedRunningDuration = runningDuration;
		curMeasureIndex = 0;
		measureDuration = 0;
		runningMeasureDuration = 0;
		theThread = new Thread(this);
		theThread.start();
	}

	public void setCurrentBeatWidth(int parseInt) {
		currentBeatWidth = parseInt;
	}

	public void setCurrentBeatDuration(long parseLong) {
		currentBeatDuration = parseLong;
	}

	public void setCurMeasureIndex(int val) {
		curMeasureIndex = val;
	}

	public void setMeasureDuration(long val) {
		measureDuration = val;
	}

	public void setCurBeatIndex(int curBeatIdx) {
		curBeatIndex = curBeatIdx;
	}

	public void setCurBeatCounts(int curBeatCounts) {
		this.curBeatCounts = curBeatCounts;
	}

	public void setCurTimeSigNumerator(int numerator) {
		this.curTimeSigNumerator = numerator;
	}

	public void setToNextMeasure(boolean isToNextMeasure) {
		this.isToNextMeasure = isToNextMeasure;
	}

	public void setNextMeasureDuration(long val) {
		this.nextMeasureDuration = val;
	}

	public void setNextTimeSigNumerator(int nextNumerator) {
		this.nextTimeSigNumerator = nextNumerator;
	}

	public void setToFromPoints(final Point curPoint, final Point nextPoint) {
		this.curBeatPoint = curPoint;
		this.nextBeatPoint = nextPoint;
	}

	public void updateCountdown(boolean addCountdown) {
		this.isCountdownOn = addCountdown;
	}

	private void computeCurrentBeatMeasurements() {
		currentBeatWidth = isResume ? adjustedBeatWidth : currentBeatWidth;
		computePreciseBeatDuration();
	}

	private void computePreciseBeatDuration() {
		computePreciseBeatDuration(true);
	}

	/**
	 * Splits the time per pixel into whole milliseconds plus a nanosecond remainder, the form
	 * Thread.sleep(millis, nanos) takes. For example, 500 ms over 120 px gives 4.1666 ms, so
	 * currentDurationPerX is 4 and currentDurationPerXNano is about 166666. With a width of zero,
	 * the whole beat duration is used per pixel.
	 */
	private void computePreciseBeatDuration(boolean preciseX) {
		float beatDurationFloat = currentBeatDuration;
		float beatWidthFloat = currentBeatWidth;
		currentDurationFloat = beatWidthFloat > 0 ? beatDurationFloat / beatWidthFloat : beatDurationFloat;
		currentDurationPerX = (long) currentDurationFloat;
		currentDurationPerXNano = (long) ((currentDurationFloat - currentDurationPerX) * 1000000);
	}

	/**
	 * Keeps the beats of a measure summing to measureDuration. With measure 2000 and 1500 already
	 * run, a last beat of 400 reaches 1900 and is stretched by 100 to 500. A beat of 700 after
	 * 1500 overshoots and is cut to max(2000 - 1500, 0) = 500.
	 */
	private void adjustDurationForLastBeat() {
		boolean isLastBeatInMeasure = curBeatIndex + 1 >= curBeatCounts ? true : false;
		if (isResume) {
			runningMeasureDuration = adjustedRunningDuration + currentBeatDuration;
		} else if (curBeatIndex == 0) {
			runningMeasureDuration = currentBeatDuration;
		} else {
			runningMeasureDuration += currentBeatDuration;
		}
		
		if (isLastBeatInMeasure && measureDuration - runningMeasureDuration > 0) {
			currentBeatDuration += measureDuration - runningMeasureDuration;
			runningMeasureDuration = measureDuration;
		} else if (measureDuration < runningMeasureDuration) {
			currentBeatDuration = Math.max(measureDuration - (runningMeasureDuration - currentBeatDuration), 0);
			runningMeasureDuration = measureDuration;
		}
		computePreciseBeatDuration(!isLastBeatInMeasure);
	}

	@Override
	public void run() {
		if (metronome == null) {
			try {
				metronome = new Metronome(tablatureActivity.getSoundManager());
				long prepDuration = tablatureActivity.getCurrentMeasureDuration();
				if (isCountdownOn) {
					metronome.playSong(prepDuration, 0, tablatureActivity.getCurTimeSignatureNumerator(), "PREPARATION");
					// The countdown clicks through one full measure and waits it out before any
					// beat moves.
					Thread.sleep(prepDuration);
				}
				if (isResume) {
					int maxTicks = tablatureActivity.getCurTimeSignatureNumerator();
					long ticksDur = prepDuration / maxTicks;
					// Only the clicks left in the measure are played. With numerator 4 and
					// prepDuration 2000, ticksDur is 500. Resuming at 700 ms gives minTicks 2 and
					// diffTicks 2, so 2 ticks play over 1000 ms after a 300 ms offset (2 * 500 -
					// 700).
					int minTicks = (int) Math.ceil((double) adjustedRunningDuration / ticksDur);
					int diffTicks = maxTicks - minTicks;
					if (diffTicks > 0 && (minTicks + 1) <= maxTicks) {
						metronome.playSong(diffTicks * ticksDur, minTicks * ticksDur - adjustedRunningDuration, diffTicks, "INIT " + curMeasureIndex);
					}
				} else {
					metronome.playSong(prepDuration, 0, tablatureActivity.getCurTimeSignatureNumerator(), "INIT " + curMeasureIndex);
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		while (tablatureActivity.isScrolling()) {
			try {
				if (tablatureActivity.scrollToNextBeat()) {
					computeCurrentBeatMeasurements();
					adjustDurationForLastBeat();
					float runningDurationPerX = 0;
					// move the beat pointer two pixels at a time
					int visualMoveToNextBeat = 2;
					int remX = currentBeatWidth % visualMoveToNextBeat;
					// Moves in 2 px steps, each carrying the time elapsed in the beat so far. On
					// the last step of an even width, the offset snaps to currentBeatDuration so
					// the beat ends exactly on time. With width 7, steps run at x = 0, 2, 4 and 6,
					// and the 1 px remainder is moved afterwards with the full duration.
					for (int x = 0; x < currentBeatWidth; x += visualMoveToNextBeat) {
						if (remX == 0 && x == currentBeatWidth - visualMoveToNextBeat) {
							runningDurationPerX += currentBeatDuration - runningDurationPerX;
						}
						tablatureActivity.moveBeatPointerByXOffset(visualMoveToNextBeat, (long) runningDurationPerX);
						runningDurationPerX += currentDurationFloat * visualMoveToNextBeat;
					}
					if (remX != 0) {
						runningDurationPerX += currentBeatDuration - runningDurationPerX;
						tablatureActivity.moveBeatPointerByXOffset(remX, (long) runningDurationPerX);
					}
					// The moves above only carry time offsets; this sleep is what holds the thread
					// to one beat.
					Thread.sleep(currentBeatDuration);
					// The next measure's clicks start only once the current beat's time has
					// passed.
					if (isToNextMeasure) {
						metronome.playSong(nextMeasureDuration, 0, nextTimeSigNumerator, (curMeasureIndex + 1) + "");
					}
					// Clearing the running total here makes the next beat begin a fresh measure
					// sum.
					if (tablatureActivity.checkIfMoveToNextBlock(curBeatPoint, nextBeatPoint)) {
						runningMeasureDuration = 0;
					}
					if (isResume) {
						isResume = false;
					}
				} else {
					// With no further beat, the pointer spends the rest of the measure crossing
					// currentBeatWidth one pixel at a time, and then playback is finished.
					currentBeatDuration = curBeatIndex == 0 ? measureDuration
							: (measureDuration - runningMeasureDuration);
					computePreciseBeatDuration(true);
					for (int x = 0; x < currentBeatWidth; x++) {
						Thread.sleep(currentDurationPerX, (int) currentDurationPerXNano);
						tablatureActivity.moveBeatPointerByXOffset(1, 0);
					}
					tablatureActivity.runOnUiThread(finishPlaybackRunnable);
					break;
				}
			} catch (Throwable t) {
				t.printStackTrace();
				stop();
			}
		}
	}

	/**
	 * The thread is nulled before it is interrupted, and the metronome is nulled so a later run
	 * builds a new one.
	 */
	public void stop() {
		if (metronome != null) {
			metronome.stopSong();
			metronome = null;
		}
		tablatureActivity.cancelHandlerTasks();
		Thread tempThread = theThread;
		theThread = null;
		if (tempThread != null) {
			tempThread.interrupt();
		}
	}

	/**
	 * Posted through runOnUiThread, so finishPlayback runs on the UI thread and not on the
	 * playback thread.
	 */
	private Runnable finishPlaybackRunnable = new Runnable() {

		@Override
		public void run() {
			tablatureActivity.finishPlayback();
		}
	};
}
