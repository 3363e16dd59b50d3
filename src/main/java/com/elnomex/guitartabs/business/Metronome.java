/*
 * Schedules the clicks of one measure on a single-threaded executor. playSong drops any earlier
 * measure's tasks, then starts a fixed-rate tick task and a one-shot task that cancels it at the
 * last tick. stopSong shuts the executor down and nulls it, and the next playSong recreates it
 * through getScheduler, so playback can resume after a stop.
 */
package com.elnomex.guitartabs.business;

import com.elnomex.guitartabs.util.Constants;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Metronome {
    private ScheduledExecutorService scheduler;
    /**
     * This is the repeating tick task of the current measure, and the cancel runnable also clears
     * it from the scheduler thread.
     */
    private ScheduledFuture playSongHandle;
    private ScheduledFuture cancelSongHandle;

    private Runnable playSong;
    private Runnable cancelSong;

    MetronomeSoundManager soundManager;

    public static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;

    public Metronome(MetronomeSoundManager soundManager) {
        this.soundManager = soundManager;
        scheduler = getScheduler();
        playSong = getPlaySongRunnable();
        cancelSong = getCancelSongRunnable();
    }

    /**
     * Gets the scheduler, creating a single-threaded one if needed
     *
     * @return Returns the scheduler object
     */
    private ScheduledExecutorService getScheduler() {
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        return scheduler;
    }

    /**
     * Gets the runnable used to cancel metronome playback.
     * @return the cancel runnable
     */
    private Runnable getCancelSongRunnable() {
        if (cancelSong == null) {
            cancelSong = new Runnable() {
                @Override
                public void run() {
                    if (playSongHandle != null) {
                        playSongHandle.cancel(true);
                        playSongHandle = null;
                    }
                }
            };
        }
        return cancelSong;
    }

    /**
     * Gets the runnable that plays a single metronome tick.
     * @return the tick runnable
     */
    private Runnable getPlaySongRunnable() {
        if (playSong == null) {
            playSong = new Runnable() {
                @Override
                public void run() {
                    soundManager.playSound();
                }
            };
        }
        return playSong;
    }

    /**
     * Plays the metronome ticks for one measure.
     *
     * @param measureDuration
     * @param delay
     * @param timeSigNumerator
     * @param marker
     */
    public void playSong(long measureDuration, long delay, int timeSigNumerator, String marker) {
        // When the metronome is off, nothing is scheduled and earlier tasks are left as they are.
        if (Constants.METRONOME_ON) {
            // recreate the scheduler if necessary
            scheduler = getScheduler();
            // make sure the sound is canceled
            if (playSongHandle != null) {
                // Cancelling first keeps ticks from two measures from overlapping when playSong is
                // called before the previous measure ends.
                playSongHandle.cancel(true);
                playSongHandle = null;
            }
            if (cancelSongHandle != null) {
                cancelSongHandle.cancel(false);
                cancelSongHandle = null;
            }
            // time between ticks
            long tick = measureDuration / timeSigNumerator;
            try {
                // With measureDuration 2000 and timeSigNumerator 4, tick is 500, so with delay 100
                // the clicks are due at 100, 600, 1100 and 1600, and the cancel is also due at
                // 1600. Integer division truncates, so 1000 over 3 gives 333. A numerator of zero
                // throws ArithmeticException before anything is scheduled.
                playSongHandle = scheduler.scheduleAtFixedRate(getPlaySongRunnable(), delay, tick, TIME_UNIT);
                cancelSongHandle = scheduler.schedule(getCancelSongRunnable(), (measureDuration - tick + delay), TIME_UNIT);
            } catch (RejectedExecutionException rex) {
                rex.printStackTrace();
            }
        }
    }

    public void stopSong() {
        if (scheduler != null) {
            // Shutdown alone only refuses new tasks, and the cancels below remove the ones already
            // queued.
            scheduler.shutdown();
            scheduler = null;
        }
        if (playSongHandle != null) {
            playSongHandle.cancel(true);
            playSongHandle = null;
        }
        if (cancelSongHandle != null) {
            cancelSongHandle.cancel(true);
            cancelSongHandle = null;
        }
    }
}
