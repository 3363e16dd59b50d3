/*
 * Drives the playback cursor of a tablature view one beat at a time, on a background thread,
 * against either a phone or a tablet activity chosen by isTablet. Each run() may first play a
 * countdown, then asks the activity to scroll to the next beat. It then refreshes a snapshot of
 * measure and beat timing from the activity, fits the beat's duration to what is left of the
 * measure, and turns it into a per-pixel sleep time. On tablet the pointer target goes to the
 * activity's game loop; on phone the activity renders a highlight. When scrolling cannot advance,
 * the last beat is played or the rest of the measure is waited out, then finishPlayback is posted.
 * Shared fields (running measure time, resume flag, lazily built metronome) carry state between
 * calls, so each beat must go update, then compute, then adjust; most failures stop the activity's
 * game loop.
 */
package com.elnomex.guitartabs.business;

import android.graphics.Point;
import android.os.Message;
import android.util.Log;

import com.elnomex.guitartabs.activity.TablatureViewActivity;
import com.elnomex.guitartabs.activity.TabletTablatureViewActivity;
import com.elnomex.guitartabs.vo.TimedUIEventVo;

public class ProcessUIThread implements Runnable {

    /**
     * Passed as the second playSong argument for the next measure when playback jumps back to the
     * start of a loop; otherwise 0 is passed.
     */
    static final int DURATION_LOOP_PAUSE = 1000; // 1 second

    private TablatureViewActivity phoneActivity;
    private TabletTablatureViewActivity tabletActivity;

    private TimedUIEventVo event;
    private float currentTempo; //bpm
    /**
     * Screen positions of the current and next beat, set only by the tablet update; they give the
     * pointer's start and end for one beat.
     */
    Point curBeatPoint, nextBeatPoint;
    private int curBeatCounts;
    private int curBeatIndex;
    private boolean isToNextMeasure;
    private long nextMeasureDuration;
    private int nextTimeSigNumerator;
    private boolean toStartOfLoop;
    /**
     * Wraps finishPlayback so it can be handed to runOnUiThread or View.post and run on the UI
     * thread instead of this worker thread.
     */
    private Runnable runnableFinishPlayback = new Runnable() {
        @Override
        public void run() {
            finishPlayback();
        }
    };

    /**
     * Selects which activity every method talks to; only the matching activity field needs to be
     * set.
     */
    private boolean isTablet = false;
    /**
     * Created lazily by the first method that needs it; both countdown methods do their work only
     * while it is still null.
     */
    private Metronome metronome;
    /**
     * Set true by an update when playback starts mid-measure (beat index not 0), and cleared again
     * by the next-beat tasks once the first beat has been handled.
     */
    private boolean isResume = false;
    /**
     * When true, run() plays the countdown before the first beat event.
     */
    private boolean executeFirstCountdown = false;

    /**
     * Kept as long so it can label metronome calls as index + 1.
     */
    private long curMeasureIndex;
    private long currentBeatDuration;
    private int currentBeatWidth;
    /**
     * Whole-millisecond and nanosecond parts of one pixel's share of the beat, used as the two
     * arguments of Thread.sleep(ms, ns).
     */
    private long currentDurationPerX;
    private long currentDurationPerXNano;
    private float currentDurationFloat;
    private float runningDurationPerX;
    /**
     * Width and summed duration of the beats already passed in the measure, recorded when resuming
     * mid-measure so the first beat and metronome line up.
     */
    private int adjustedBeatWidth = 0;
    private int adjustedRunningDuration = 0;
    private long measureDuration;
    private long runningMeasureDuration;

    private int measureIndex;

    private Message msg;

    /**
     * Delegates to the activity for the current device type; reached through
     * runnableFinishPlayback so it runs on the UI thread.
     */
    public void finishPlayback() {
        if (isTablet) {
            tabletActivity.finishPlayback();
        } else {
            phoneActivity.finishPlayback();
        }
    }

    @Override
    public void run() {
        // The countdown, when requested, runs before the first UI event so the beat cursor starts
        // after it.
        if (isTablet) {
            if (executeFirstCountdown) {
                waitForSoundEngine();
                executeTabletMetronomeEvent();
            }
            executeTabletUIEvents();
        } else {
            if (executeFirstCountdown) {
                waitForSoundEngine();
                executePhoneMetronomeEvent();
            }
            executePhoneUIEvents();
        }
    }

    private void waitForSoundEngine() {
    }

    /**
     * Zeroes the derived timing fields, then reloads the timing snapshot from the tablet activity.
     * runningMeasureDuration is reset to 0 on every call, so adjustDurationForLastBeat starts from
     * 0 after each refresh. When the beat index is 0 the adjusted width and duration keep whatever
     * they held before.
     */
    public void updateProcessThreadForTablet() {
        currentBeatDuration = 0;
        currentBeatWidth = 0;
        currentDurationPerX = 0;
        currentDurationFloat = 0.0f;
        currentDurationPerXNano = 0;
        curMeasureIndex = 0;
        measureDuration = 0;
        runningMeasureDuration = 0;

        currentBeatWidth = tabletActivity.getCurrentBeatInCurrentMeasureWidth();
        currentBeatDuration = tabletActivity.getCurrentBeatInCurrentMeasureDuration();
        curBeatCounts = tabletActivity.getCurrentMTPBeatCount();
        measureDuration = tabletActivity.getCurrentMeasureDuration();
        curMeasureIndex = tabletActivity.getCurrentMeasureIndex();
        isToNextMeasure = tabletActivity.getToNextMeasure();
        nextMeasureDuration = tabletActivity.getNextMeasureDuration();
        nextTimeSigNumerator = tabletActivity.getNextTimeSignatureNumerator();
        curBeatIndex = tabletActivity.getCurrentBeatIndex();
        setToFromPoints(tabletActivity.getCurrentBeatPoint(), tabletActivity.getNextBeatPont());
        // Resuming mid-measure: sum the durations of the beats before the current one. For
        // example, beats of 500, 250 and 250 ms with curBeatIndex 2 give 750.
        if (curBeatIndex != 0) {
            isResume = true;
            //we have to get currentDuration and measure duration, to adjust metronome
            int runningDuration = 0;
            for (int i = 0; i < curBeatIndex; i++) {
                runningDuration += tabletActivity.getBeatDurationInCurrentMeasureForBeatIndex(i);
            }
            adjustedBeatWidth = tabletActivity.getCurrentBeatInCurrentMeasureWidth();
            adjustedRunningDuration = runningDuration;
        }
    }

    /**
     * Phone version of the snapshot refresh. Unlike the tablet one it reads no beat points and no
     * next-measure flag, and it zeroes the adjusted width and duration before checking for a
     * resume.
     */
    public void updateProcessThreadForPhone() {
        currentBeatDuration = 0;
        currentBeatWidth = 0;
        currentDurationPerX = 0;
        currentDurationFloat = 0.0f;
        currentDurationPerXNano = 0;
        curMeasureIndex = 0;
        measureDuration = 0;
        runningMeasureDuration = 0;

        currentBeatWidth = phoneActivity.getCurrentBeatInCurrentMeasureWidth();
        currentBeatDuration = phoneActivity.getCurrentBeatInCurrentMeasureDuration();
        curBeatCounts = phoneActivity.getCurrentMTPBeatCount();
        measureDuration = phoneActivity.getCurrentMeasureDuration();
        curMeasureIndex = phoneActivity.getCurrentMeasureIndex();
        nextMeasureDuration = phoneActivity.getNextMeasureDuration();
        nextTimeSigNumerator = phoneActivity.getNextTimeSignatureNumerator();
        curBeatIndex = phoneActivity.getCurrentBeatIndex();

        adjustedBeatWidth = 0;
        adjustedRunningDuration = 0;
        if (curBeatIndex != 0) {
            isResume = true;
            //we have to get currentDuration and measure duration, to adjust metronome
            int runningDuration = 0;
            for (int i = 0; i < curBeatIndex; i++) {
                runningDuration += phoneActivity.getBeatDurationInCurrentMeasureForBeatIndex(i);
            }
            adjustedBeatWidth = phoneActivity.getCurrentBeatInCurrentMeasureWidth();
            adjustedRunningDuration = runningDuration;
        }
    }

    //TABLET

    public void executeTabletUIEvents() {
        // Read once before the try, so a scroll state change during this step is not seen until
        // the next run().
        boolean scrolling = tabletActivity.isScrolling();
        try {
            if (scrolling) {
                //returns false if we can no longer advance
                if (tabletActivity.scrollToNextBeat()) {
                    //move forward
                    tabletTaskOnCurrentBeat();
                    tabletTaskForNextBeat();
                } else {
                    // No further beat to scroll to. If this is the last beat of the last measure,
                    // play it normally and finish. Otherwise the measure ends early, so the
                    // remaining time is spent moving the pointer pixel by pixel.
                    if ((tabletActivity.getCurrentMeasureIndex() == tabletActivity.totalMeasuresCount() - 1)
                            && ((tabletActivity.getCurrentBeatIndex() + 1) == tabletActivity.getCurrentMTPBeatCount())) {
                        //EXECUTE LAST BEAT AND MEASURE TASK
                        tabletTaskOnCurrentBeat();
                        //finish playback
                        tabletActivity.runOnUiThread(runnableFinishPlayback);
                    } else {
                        //Beat duration, when added, of last beat in measure, exceeds measure duration

                        //adjust duration of last beat
                        tabletTaskOnLastBeat(1);
                    }
                }
            }
        } catch (Throwable t) {
            // Catches Throwable, not just Exception, so errors also stop the game loop instead of
            // killing the thread silently.
            t.printStackTrace();
            tabletActivity.stopGameLoop(true, true);
        }
    }

    /**
     * Uses the fields cached by the last tablet update, so it must follow
     * updateProcessThreadForTablet; it plays nothing unless that update saw a move to the next
     * measure.
     */
    public void playMetronomeForNextBeatTablet() {
        if (isToNextMeasure) {
            if (metronome == null) {
                metronome = new Metronome(tabletActivity.getSoundManager());
            }
            metronome.playSong(nextMeasureDuration, 0, nextTimeSigNumerator, "" + (curMeasureIndex + 1));
        }
    }

    /**
     * Order matters: the update loads width and duration, the compute step applies the resume
     * width and per-pixel timing, and the adjust step fits the duration to the measure and
     * recomputes per-pixel timing.
     */
    public void tabletTaskOnCurrentBeat() {
        try {
            updateProcessThreadForTablet();
            computeCurrentBeatMeasurements();
            adjustDurationForLastBeat();
            runningDurationPerX = 0;
            tabletActivity.getNextStartingBeatXOffset();
            int beatDistance;
            // When the next beat is to the left, for example on a new line, the screen distance is
            // meaningless, so the beat's own width is used instead.
            if (nextBeatPoint.x > curBeatPoint.x) {
                beatDistance = nextBeatPoint.x - curBeatPoint.x;
            } else {
                beatDistance = currentBeatWidth;
            }
            // Starts the pointer 5 pixels left of the beat point.
            tabletActivity.moveBeatPointerToOffsetPoint(curBeatPoint.x - 5, curBeatPoint.y);

            //set guide offset
            double durationOffset = (currentBeatDuration / 33.0f);
            // Guide step per tick: a 500 ms beat over 100 px gives 100 / (500 / 33) ≈ 6.6,
            // truncated to 6.
            int toXOffset = (int) (beatDistance / (durationOffset));
            tabletActivity.setBeatGuideOffset(toXOffset);

            // Hands the target point and fitted duration to the game loop, which moves the
            // pointer.
            tabletActivity.setGameLoopPlaybackVariables(nextBeatPoint.x, nextBeatPoint.y, currentBeatDuration);
        } catch (Exception e) {
            Log.e("GameLoop", (System.currentTimeMillis() + " Pause game loop from ProcessUIThread tabletTaskOnCurrentBeat()"));
            tabletActivity.stopGameLoop(true, true);
            e.printStackTrace();
        }
    }

    public void tabletTaskForNextBeat() {
        try {
            // When the beats cross into a new block, the running measure time is cleared before
            // the next beat.
            if (tabletActivity.checkIfMoveToNextBlock(curBeatPoint, nextBeatPoint)) {
                //set runningMeasureDuration to 0 to update currentBeatDuration on every beat
                runningMeasureDuration = 0;
            }
            if (isResume) {
                isResume = false;
            }
        } catch (Exception e) {
            Log.e("GameLoop", (System.currentTimeMillis() + " Pause game loop from ProcessUIThread tabletTaskForNextBeat()"));
            tabletActivity.stopGameLoop(true, true);
            e.printStackTrace();
        }
    }

    /**
     * Fills the rest of the measure by stepping the pointer offset pixels at a time,
     * currentBeatWidth times, sleeping one per-pixel interval before each step. With offset 1 (the
     * only value passed here) it reuses the fields from the last tablet beat update instead of
     * refreshing them.
     */
    public void tabletTaskOnLastBeat(int offset) {

        if (offset > 1) {
            //loop time if not first loop
            updateProcessThreadForTablet();
            computeCurrentBeatMeasurements();
            adjustDurationForLastBeat();
        }

        try {
            long beatDuration = 0;
            // At the first beat the whole measure remains; otherwise only the part not yet
            // consumed by runningMeasureDuration.
            if (curBeatIndex == 0) {
                beatDuration = measureDuration;
            } else {
                beatDuration = measureDuration - runningMeasureDuration;
            }
            currentBeatDuration = beatDuration;
            // Recomputes the per-pixel sleep for the new duration. For example, 600 ms over 150 px
            // sleeps 4 ms per pixel.
            computePreciseBeatDuration(true);
            for (int i = 0; i < currentBeatWidth; i++) {
                Thread.sleep(currentDurationPerX, (int) (currentDurationPerXNano));
                tabletActivity.moveBeatPointerByXOffset(offset, 0);
            }
            // Playback ends once the pointer has covered the beat width.
            tabletActivity.runOnUiThread(runnableFinishPlayback);
        } catch (Exception e) {
            Log.e("GameLoop", (System.currentTimeMillis() + " Pause game loop from ProcessUIThread tabletTaskOnLastBeat()"));
            tabletActivity.stopGameLoop(true, true);
            e.printStackTrace();
        }

    }


    //PHONE

    public void executePhoneUIEvents() {
        // Same decision as the tablet path, but it catches Exception only.
        boolean scrolling = phoneActivity.isScrolling();
        try {
            if (scrolling) {
                //returns false if we can no longer advance
                if (phoneActivity.scrollToNextBeat()) {

                    phoneTaskOnCurrentBeat();
                    phoneTaskForNextBeat();

                } else {
                    if ((phoneActivity.getCurrentMeasureIndex() == phoneActivity.totalMeasuresCount() - 1)
                            && ((phoneActivity.getCurrentBeatIndex() + 1) == phoneActivity.getCurrentMTPBeatCount())) {
                        //EXECUTE LAST BEAT AND MEASURE TASK
                        phoneTaskOnCurrentBeat();
                        //finish playback
                        phoneActivity.runOnUiThread(runnableFinishPlayback);

                    } else {
                        //beat duration, when added, of last beat in measure, exceeds measure duration

                        //adjust duration of last beat
                        phoneTaskOnLastBeat(1);

                    }
                }

            }
        } catch (Exception e) {
            Log.e("GameLoop", (System.currentTimeMillis() + " Pause game loop from ProcessUIThread executePhoneUIEvents()"));
            phoneActivity.stopGameLoop(true, true);
            e.printStackTrace();
        }

    }

    /**
     * Same update, compute, adjust order as the tablet path, after which the activity draws the
     * beat highlight and scrolls to it instead of receiving a pointer target.
     */
    public void phoneTaskOnCurrentBeat() {
        try {
            updateProcessThreadForPhone();
            computeCurrentBeatMeasurements();
            adjustDurationForLastBeat();
            runningDurationPerX = 0;
            phoneActivity.storeCurrentValuesForHighlightRunnable();
            phoneActivity.renderHighlightInTablature();
            phoneActivity.scrollToBeat();
        } catch (Exception e) {
            Log.e("GameLoop", (System.currentTimeMillis() + " Pause game loop from ProcessUIThread phoneTaskOnCurrentBeat()"));
            phoneActivity.stopGameLoop(true, true);
            e.printStackTrace();
        }
    }

    /**
     * Reads the next-measure values straight from the activity rather than from cached fields. The
     * label uses curMeasureIndex + 1, so it depends on phoneTaskForNextBeat having synced
     * curMeasureIndex.
     */
    public void playMetronomeForNextBeatPhone(boolean toStartOfLoop) {
        if (phoneActivity.isToNextMeasure()) {
            if (metronome == null) {
                metronome = new Metronome(phoneActivity.getSoundManager());
            }
            metronome.playSong(phoneActivity.getNextMeasureDuration(), (toStartOfLoop) ? DURATION_LOOP_PAUSE : 0, phoneActivity.getNextTimeSignatureNumerator(), "" + (curMeasureIndex + 1));
        }
    }

    /**
     * Lets the activity advance its measure and beat counters, then mirrors the measure index into
     * curMeasureIndex for metronome labels.
     */
    public void phoneTaskForNextBeat() {
        try {
            phoneActivity.updateCurrentMeasureAndBeat();
            if (isResume) {
                isResume = false;
            }
            measureIndex = phoneActivity.getCurrentMeasureIndex();
            if (curMeasureIndex != measureIndex) {
                curMeasureIndex = measureIndex;
            }
        } catch (Exception e) {
            Log.e("GameLoop", (System.currentTimeMillis() + " Pause game loop from ProcessUIThread phoneTaskForNextBeat()"));
            phoneActivity.stopGameLoop(true, true);
            e.printStackTrace();
        }
    }

    /**
     * Unlike the tablet version, this blocks for the whole remaining measure time in one sleep and
     * then posts finishPlayback through the scroll view. Its catch only prints, so a failure here
     * leaves the game loop running.
     */
    public void phoneTaskOnLastBeat(int offset) {

        if (offset > 1) {
            //loop time if not first loop
            updateProcessThreadForPhone();
            computeCurrentBeatMeasurements();
            adjustDurationForLastBeat();

        }

        try {
            long beatDuration = 0;
            // Beat index and measure duration are read fresh from the activity here, while the
            // non-zero case uses the fields from the last update.
            if (phoneActivity.getCurrentBeatIndex() == 0) {
                beatDuration = phoneActivity.getCurrentMeasureDuration();
            } else {
                beatDuration = measureDuration - runningMeasureDuration;
            }
            Thread.sleep(beatDuration);
            phoneActivity.getTablatureScrollview().post(runnableFinishPlayback);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs the countdown event if countdown is on.
     */
    public void executePhoneMetronomeEvent() {
        if (phoneActivity.isCountdownOn()) {
            executeCountdownEvent();
        }
    }

    /**
     * Starts the metronome for the current measure, with a preparation
     * measure first when countdown is on and not resuming.
     */
    public void executePhoneCountdownEvent() {
        // The metronome null check makes this run at most once per metronome instance.
        if (metronome == null) {
            try {
                metronome = new Metronome(phoneActivity.getSoundManager());
                curMeasureIndex = phoneActivity.getCurrentMeasureIndex();
                long currentMeasureDuration = phoneActivity.getCurrentMeasureDuration();
                // On a fresh start with countdown on, one preparation measure is played and the
                // thread blocks for its length, so the first beat follows it.
                if (phoneActivity.isCountdownOn() && !isResume) {
                    metronome.playSong(currentMeasureDuration, 0, phoneActivity.getCurrentTimeSignatureNumerator(), "PREPARATION");
                    Thread.sleep(currentMeasureDuration);
                }
                if (isResume) {
                    //perform adjustments for metronome
                    //need to calculate duration and tick number

                    int totalMetronomeTicks = phoneActivity.getCurrentTimeSignatureNumerator();
                    //duration per tick
                    long metronomeDPT = currentMeasureDuration / totalMetronomeTicks;

                    //get 1st tick before
                    int curNumerator = (int) Math.ceil((double) adjustedRunningDuration / metronomeDPT);
                    //leftover tick numerator and duration
                    int leftOverTickNumerator = totalMetronomeTicks - curNumerator;
                    long leftOverBPMDelay = leftOverTickNumerator * metronomeDPT;

                    long leftOverDelay = (int) (((curNumerator * metronomeDPT) - adjustedRunningDuration));

                    // When the passed time already reaches the last tick, for example 1800 ms
                    // gives ceil(3.6) = 4, no ticks remain and nothing is played.
                    if ((curNumerator + 1) <= totalMetronomeTicks) {
                        metronome.playSong(leftOverBPMDelay, leftOverDelay, leftOverTickNumerator, "INIT " + phoneActivity.getCurrentMeasureIndex());

                    }

                } else {
                    // Not resuming: the whole current measure's ticks are played from its start.
                    metronome.playSong(currentMeasureDuration, 0, phoneActivity.getCurrentTimeSignatureNumerator(), "INIT " + phoneActivity.getCurrentMeasureIndex());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the countdown event if countdown is on.
     */
    public void executeTabletMetronomeEvent() {
        if (tabletActivity.isCountdownOn()) {
            executeCountdownEvent();
        }
    }

    /**
     * Both metronome events end here, and in this class it does nothing.
     */
    public void executeCountdownEvent() {
        //no action by default
    }

    /**
     * Tablet version of the countdown. The preparation measure plays whenever countdown is on,
     * including on resume. The measure label comes from the cached curMeasureIndex rather than the
     * activity.
     */
    public void executeTabletCountdownEvent() {
        if (metronome == null) {
            try {
                metronome = new Metronome(tabletActivity.getSoundManager());
                long currentMeasureDuration = tabletActivity.getCurrentMeasureDuration();

                if (tabletActivity.isCountdownOn()) {
                    metronome.playSong(currentMeasureDuration, 0, tabletActivity.getCurTimeSignatureNumerator(), "PREPARATION");
                    Thread.sleep(currentMeasureDuration);
                }
                if (isResume) {
                    //perform adjustments for metronome

                    int totalMetronomeTicks = tabletActivity.getCurTimeSignatureNumerator();
                    //duration per tick
                    long metronomeDPT = currentMeasureDuration / totalMetronomeTicks;

                    //get 1st tick before
                    int curNumerator = (int) Math.ceil((double) adjustedRunningDuration / metronomeDPT);
                    //leftover tick numerator and duration
                    int leftOverTickNumerator = totalMetronomeTicks - curNumerator;

                    // Skips the metronome when the passed time already reaches the measure's last
                    // tick.
                    if (leftOverTickNumerator > 0) {
                        long leftOverBPMDelay = leftOverTickNumerator * metronomeDPT;

                        // Delay until the next tick boundary; for example 500 ms ticks with 700 ms
                        // passed give 300 ms.
                        long leftOverDelay = ((curNumerator * metronomeDPT)) - adjustedRunningDuration;

                        //if element has scrolled beat
                        if ((curNumerator + 1) <= totalMetronomeTicks) {
                            metronome.playSong(leftOverBPMDelay, leftOverDelay, leftOverTickNumerator, "INIT " + curMeasureIndex);

                        }
                    }
                } else {
                    metronome.playSong(currentMeasureDuration, 0, tabletActivity.getCurTimeSignatureNumerator(), "INIT " + curMeasureIndex);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fits currentBeatDuration into the measure and tracks the time used in
     * runningMeasureDuration. On the last beat any shortfall is added to the beat; if the total
     * overruns the measure, the beat is cut to what is left. Either way the per-pixel timing is
     * recomputed.
     */
    private void adjustDurationForLastBeat() {
        int beatIndex = 0;
        if (isTablet) {
            beatIndex = curBeatIndex;
        } else {
            // Phone reads the beat index fresh and writes it back into curBeatIndex, so later
            // phone code sees the same index.
            beatIndex = phoneActivity.getCurrentBeatIndex();
            curBeatIndex = beatIndex;
        }
        if (isResume) {
            //runningMeasureDuration corresponds to curBeatIndex
            runningMeasureDuration = adjustedRunningDuration + currentBeatDuration;
        } else {
            // A new measure restarts the total; later beats add to whatever runningMeasureDuration
            // currently holds.
            if (beatIndex == 0) {
                runningMeasureDuration = currentBeatDuration;
            } else {
                runningMeasureDuration += currentBeatDuration;
            }
        }

        //Note: at first beat, runningMeasureDuration is currentBeatDuration (index1),
        //OR when resuming, runningMeasureDuration is adjusted for ready current beat duration

        //This uses beatIndex + 1 because we need to compensate for counting from 0 to max (n-1)
        //so n, in this case curBeatCounts is counted from 1 to max (n).

        boolean lastBeatInMeasure = ((beatIndex + 1) >= curBeatCounts);

        // Example: a 2000 ms measure with 1900 ms used on its last beat adds 100 ms to that beat
        // and sets the total to 2000.
        if (lastBeatInMeasure && measureDuration - runningMeasureDuration > 0) {
            currentBeatDuration += (measureDuration - runningMeasureDuration);

            runningMeasureDuration = measureDuration;
        } else if (measureDuration < runningMeasureDuration) {
            // Example: a 2300 ms total with a 500 ms beat in a 2000 ms measure leaves 2000 − 1800
            // = 200 ms for the beat; it is clamped at 0 and the total is capped at the measure.
            currentBeatDuration = Math.max(measureDuration - (runningMeasureDuration - currentBeatDuration), 0);
            runningMeasureDuration = measureDuration;
        }
        computePreciseBeatDuration(!lastBeatInMeasure);
    }

    /**
     * Tablet keeps the width loaded by its update unless resuming. Phone reloads width, duration
     * and measure duration from the activity, using getCurrentBeatWidth rather than the update's
     * getter.
     */
    private void computeCurrentBeatMeasurements() {
        if (isTablet) {
            currentBeatWidth = (isResume) ? adjustedBeatWidth : currentBeatWidth;
            computePreciseBeatDuration();
        } else {
            currentBeatWidth = (isResume) ? adjustedBeatWidth : phoneActivity.getCurrentBeatWidth();
            currentBeatDuration = phoneActivity.getCurrentBeatInCurrentMeasureDuration();
            computePreciseBeatDuration();
            measureDuration = phoneActivity.getCurrentMeasureDuration();

        }
    }

    private void computePreciseBeatDuration() {
        computePreciseBeatDuration(true);
    }

    /**
     * Splits one pixel's share of the beat into milliseconds and nanoseconds for Thread.sleep. For
     * example, 500 ms over 120 px gives 4.1667, that is 4 ms and about 166,666 ns. With a width of
     * 0 the whole duration is one step.
     */
    private void computePreciseBeatDuration(boolean precise) {
        currentDurationFloat = (currentBeatWidth > 0) ? (((float) currentBeatDuration / currentBeatWidth)) : (currentBeatDuration);
        currentDurationPerX = (long) currentDurationFloat;
        // The fractional millisecond times 1,000,000 gives nanoseconds, below the 999,999 that
        // Thread.sleep accepts.
        currentDurationPerXNano = (long) ((currentDurationFloat - (long) currentDurationFloat) * 1000000.0f);
    }

    public TablatureViewActivity getPhoneActivity() {
        return phoneActivity;
    }

    public void setPhoneActivity(TablatureViewActivity phoneActivity) {
        this.phoneActivity = phoneActivity;
    }

    public TabletTablatureViewActivity getTabletActivity() {
        return tabletActivity;
    }

    public void setTabletActivity(TabletTablatureViewActivity tabletActivity) {
        this.tabletActivity = tabletActivity;
    }

    public TimedUIEventVo getEvent() {
        return event;
    }

    public void setEvent(TimedUIEventVo anEvent) {
        this.event = anEvent;
    }

    public float getCurrentTempo() {
        return currentTempo;
    }

    public void setCurrentTempo(float currentTempo) {
        this.currentTempo = currentTempo;
    }

    /**
     * Sets both beat points in one call; the tablet update uses it after reading them from the
     * activity.
     */
    public void setToFromPoints(Point curBeatPoint, Point nextBeatPoint) {
        this.curBeatPoint = curBeatPoint;
        this.nextBeatPoint = nextBeatPoint;
    }

    public int getCurBeatCounts() {
        return curBeatCounts;
    }

    public void setCurBeatCounts(int curBeatCounts) {
        this.curBeatCounts = curBeatCounts;
    }

    public int getCurBeatIndex() {
        return curBeatIndex;
    }

    public void setCurBeatIndex(int curBeatIndex) {
        this.curBeatIndex = curBeatIndex;
    }

    public Point getCurBeatPoint() {
        return curBeatPoint;
    }

    public void setCurBeatPoint(Point curBeatPoint) {
        this.curBeatPoint = curBeatPoint;
    }

    public Point getNextBeatPoint() {
        return nextBeatPoint;
    }

    public void setNextBeatPoint(Point nextBeatPoint) {
        this.nextBeatPoint = nextBeatPoint;
    }

    public boolean isToNextMeasure() {
        return isToNextMeasure;
    }

    public void setToNextMeasure(boolean isToNextMeasure) {
        this.isToNextMeasure = isToNextMeasure;
    }

    public long getNextMeasureDuration() {
        return nextMeasureDuration;
    }

    public void setNextMeasureDuration(long nextMeasureDuration) {
        this.nextMeasureDuration = nextMeasureDuration;
    }

    public int getNextTimeSigNumerator() {
        return nextTimeSigNumerator;
    }

    public void setNextTimeSigNumerator(int nextTimeSigNumerator) {
        this.nextTimeSigNumerator = nextTimeSigNumerator;
    }

    public Runnable getRunnableFinishPlayback() {
        return runnableFinishPlayback;
    }

    /**
     * Replacing this changes what the finish paths post to the UI thread.
     */
    public void setRunnableFinishPlayback(Runnable runnableFinishPlayback) {
        this.runnableFinishPlayback = runnableFinishPlayback;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public void setTablet(boolean isTablet) {
        this.isTablet = isTablet;
    }

    public Metronome getMetronome() {
        return metronome;
    }

    public void setMetronome(Metronome metronome) {
        this.metronome = metronome;
    }

    public boolean isResume() {
        return isResume;
    }

    public void setResume(boolean isResume) {
        this.isResume = isResume;
    }

    public boolean isExecuteFirstCountdown() {
        return executeFirstCountdown;
    }

    public void setExecuteFirstCountdown(boolean executeFirstCountdown) {
        this.executeFirstCountdown = executeFirstCountdown;
    }

    public long getCurMeasureIndex() {
        return curMeasureIndex;
    }

    public void setCurMeasureIndex(long curMeasureIndex) {
        this.curMeasureIndex = curMeasureIndex;
    }

    public long getCurrentBeatDuration() {
        return currentBeatDuration;
    }

    public void setCurrentBeatDuration(long currentBeatDuration) {
        this.currentBeatDuration = currentBeatDuration;
    }

    public int getCurrentBeatWidth() {
        return currentBeatWidth;
    }

    public void setCurrentBeatWidth(int currentBeatWidth) {
        this.currentBeatWidth = currentBeatWidth;
    }

    public long getCurrentDurationPerX() {
        return currentDurationPerX;
    }

    public void setCurrentDurationPerX(long currentDurationPerX) {
        this.currentDurationPerX = currentDurationPerX;
    }

    public long getCurrentDurationPerXNano() {
        return currentDurationPerXNano;
    }

    public void setCurrentDurationPerXNano(long currentDurationPerXNano) {
        this.currentDurationPerXNano = currentDurationPerXNano;
    }

    public float getCurrentDurationFloat() {
        return currentDurationFloat;
    }

    public void setCurrentDurationFloat(float currentDurationFloat) {
        this.currentDurationFloat = currentDurationFloat;
    }

    public int getAdjustedBeatWidth() {
        return adjustedBeatWidth;
    }

    public void setAdjustedBeatWidth(int adjustedBeatWidth) {
        this.adjustedBeatWidth = adjustedBeatWidth;
    }

    public int getAdjustedRunningDuration() {
        return adjustedRunningDuration;
    }

    public void setAdjustedRunningDuration(int adjustedRunningDuration) {
        this.adjustedRunningDuration = adjustedRunningDuration;
    }

    public long getMeasureDuration() {
        return measureDuration;
    }

    public void setMeasureDuration(long measureDuration) {
        this.measureDuration = measureDuration;
    }

    public long getRunningMeasureDuration() {
        return runningMeasureDuration;
    }

    public void setRunningMeasureDuration(long runningMeasureDuration) {
        this.runningMeasureDuration = runningMeasureDuration;
    }

    public Message getMsg() {
        return msg;
    }

    public void setMsg(Message msg) {
        this.msg = msg;
    }
}
