/*
 * Works out which measure and beat of the active track a playback tick falls in, and applies loop
 * and repeat jumps as playback crosses measure boundaries. updateTiming is the per-tick entry
 * point. It finds the measure for the tick, and when the measure changes it first runs the phone
 * or tablet modifier check in effective mode, which moves the game loop's tick back to the jump
 * target. It then caches the start and last-beat markers of the new measure. Once the tick reaches
 * the last beat's start, it runs the same check in non-effective mode, so the delegate is told
 * ahead of time about a coming jump, or about the song's end on the final measure. The song and
 * game loop must be set before any lookup runs.
 */
package com.elnomex.guitartabs.vo;

import com.elnomex.guitartabs.activity.TablatureViewActivity;
import com.elnomex.guitartabs.activity.TabletTablatureViewActivity;

import java.util.ArrayList;

public class PlaybackTimingManager
{
	private int currentMeasure;
	private int currentBeat1;
	private int currentBeat2;
	private int currentBlock;
	/**
	 * Set by lookForNextAlternativeEnding to the alternate-ending count of the measure it finds;
	 * it stays at -1 until then.
	 */
	private int newAltEndingNum = -1;
	private boolean isEffective = false;
	private boolean doneOnARepeatCycle = false;
	/**
	 * Index into each measure's per-track list; every tick and beat lookup in this class reads
	 * that track.
	 */
	public int getActiveTrack ()
	{
		return song.getActiveTrack();
	}

	/**
	 * Counts the repeat jumps already taken back to the current repeat start. It goes back to 0
	 * once a measure's repeat count has been played out.
	 */
	private int currentRepetitions;
	private int currentAlternateEndingNumber;

	/**
	 * Cached start tick of currentMeasure, refreshed by updateMarkersForCurrentMeasure.
	 */
	private float startForCurrentMeasure;
	/**
	 * Start of the last beat as an offset from the measure start, because beat start times are
	 * relative to the measure.
	 */
	private float lastBeatMarker;
	/**
	 * Set once the end-of-measure modifier check has run for the current measure visit. It is
	 * cleared on every measure change or jump, so the check runs once per visit.
	 */
	private boolean sentPlaybackModifierEvent;
	private float lastBeatDuration;
	private TablatureViewActivity tablatureDelegate;
	private TabletTablatureViewActivity tabletTablatureDelegate;

	private GpSongVo song;
	private GTGameLoop gameLoop;

	/**
	 * Reports true as soon as a tablet delegate is held, whether or not a phone delegate is also
	 * set.
	 */
	public boolean isDelegateTablet ()
	{
		if (tabletTablatureDelegate != null)
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns false only when an effective loop or repeat jump was applied on leaving a measure.
	 * In that case currentMeasure and the markers already point at the jump target, and the beat
	 * is not updated on this call.
	 */
	public boolean updateTiming(float currentTick, boolean currentValuesChanged, boolean isTablet)
	{
		int newMeasure = searchForMeasureWithTick(currentTick);
		if (newMeasure != currentMeasure)
		{
			// apply any loop or repeat jump before moving on to the new measure.
			if (isTablet)
			{
				// The check runs on the measure being left, not the new one. For example, leaving
				// measure 7 while the loop is set to measures 3 to 7 resets the tick to the start
				// of measure 3.
				boolean jumped = tryPlaybackModifiersOnMeasureForTablet(currentMeasure, true);
				if (jumped == true)
				{
					return false;
				}
			}
			else
			{
				boolean jumped = tryPlaybackModifiersOnMeasureForPhone(currentMeasure, true);
				if (jumped == true)
				{
					return false;
				}
			}
			currentMeasure = newMeasure;
			// Clearing the flag and refreshing the markers lets the last-beat check below fire
			// again for the new measure.
			sentPlaybackModifierEvent = false;
			gameLoop.shouldProcessUIEvents = true;
			updateMarkersForCurrentMeasure();
		}

		// Keeps the marker and beat lookups from indexing with a negative measure.
		if (currentMeasure < 0)
		{
			return true;
		}

		// Fires once per measure visit when the tick reaches the last beat. For example, with the
		// measure starting at 3840 and the last beat at offset 2880, it fires at tick 6720, ahead
		// of the effective jump taken on leaving.
		if ((sentPlaybackModifierEvent == false) &&
			(currentTick >= (startForCurrentMeasure + lastBeatMarker)))
		{
			sentPlaybackModifierEvent = true;
			boolean encounteredModifier = false;
			if (gameLoop.isTablet())
			{
				encounteredModifier = tryPlaybackModifiersOnMeasureForTablet(currentMeasure, false);
			}
			else
			{
				encounteredModifier = tryPlaybackModifiersOnMeasureForPhone(currentMeasure, false);
			}
			// The end of the song is announced only on the final measure, and only when no loop or
			// repeat is about to send playback back.
			if ((encounteredModifier == false) && (currentMeasure == (song.getMeasureHeaders().size() - 1)))
			{
				// this is the end. we need to tell the tablature.
				if (gameLoop.isTablet())
				{
					tabletTablatureDelegate.notifyOfEndEventWithMeasure(currentMeasure, lastBeatDuration);
				}
				else
				{
					tablatureDelegate.notifyOfEndEventWithMeasure(currentMeasure, lastBeatDuration);
				}
			}
		}

		// The beat index is updated only when it changes, so UI processing is flagged just on real
		// beat transitions.
		int newBeat1 = this.searchForBeatOfMeasure(currentMeasure, 1, currentTick);
		if (newBeat1 != currentBeat1)
		{
			currentBeat1 = newBeat1;
			gameLoop.shouldProcessUIEvents = true;
		}

		return true;
	}

	/**
	 * Requires currentMeasure to be non-negative and the measure to have at least one beat on the
	 * active track, since index beatCount - 1 is read.
	 */
	public void updateMarkersForCurrentMeasure()
	{
		this.startForCurrentMeasure = ((GpMeasureTrackPairVo)((ArrayList)song.getMeasureTrackPairs().get(currentMeasure)).get(getActiveTrack())).getMeasureStart();

		// the marker is the start of the last beat so the event is spotted even though not every tick is checked.
		int beatCount = ((GpMeasureTrackPairVo)((ArrayList)song.getMeasureTrackPairs().get(currentMeasure)).get(getActiveTrack())).getBeats().size();
		this.lastBeatMarker = (((GpMeasureTrackPairVo)((ArrayList)song.getMeasureTrackPairs().get(currentMeasure)).get(getActiveTrack())).getBeats().get(beatCount - 1)).getStartTime();
		this.lastBeatDuration = (((GpMeasureTrackPairVo)((ArrayList)song.getMeasureTrackPairs().get(currentMeasure)).get(getActiveTrack())).getBeats().get(beatCount - 1)).getBasicNoteDuration();
	}

	/**
	 * Runs the effective modifier check on the current measure. It returns true when a loop or
	 * repeat jump was applied.
	 */
	public boolean tryLoopBackAtSongEnd(boolean isTablet)
	{
		if (isTablet)
		{
			return tryPlaybackModifiersOnMeasureForTablet(currentMeasure, true);
		}
		else
		{
			return tryPlaybackModifiersOnMeasureForPhone(currentMeasure, true);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// LOOPING AND REPEATING
	////////////////////////////////////////////////////////////////////////////////////

	public boolean tryPlaybackModifiersOnMeasureForPhone(int theMeasure, boolean isEffective)
	{
		if (theMeasure < 0)
		{
			return false;
		}

		if (tablatureDelegate == null)
		{
			return false;
		}

		if (theMeasure == tablatureDelegate.playbackEndLoop())
		{
			// we need to go back to the loop-start measure.
			int destinationMeasure = Math.max(0, tablatureDelegate.playbackStartLoop());

			if (isEffective)
			{
				// The game loop's time is reset and the tick is set to the target measure's start,
				// then the measure and markers are synced, so the next updateTiming finds no
				// measure change.
				this.gameLoop.resetTime();
				float absoluteTick = ((GpMeasureTrackPairVo)((ArrayList)song.getMeasureTrackPairs().get(destinationMeasure)).get(getActiveTrack())).getMeasureStart();
				this.gameLoop.setCurrentTick(absoluteTick);
				currentMeasure = destinationMeasure;
				sentPlaybackModifierEvent = false;
				updateMarkersForCurrentMeasure();
			}
			else
			{
				tablatureDelegate.notifyOfJumpEvent(PlaybackJumpEvent.jumpEventWithReason(0, theMeasure, destinationMeasure, this.lastBeatDuration));
			}
			return true;
		}

		// On the phone, repeats are skipped only when both loop bounds are set; the tablet variant
		// skips them when either one is set.
		if ((tablatureDelegate.playbackStartLoop() != -1) && (tablatureDelegate.playbackEndLoop() != -1))
		{
			// repeats are ignored if a range has been specified.
			return false;
		}

		GpMeasureHeaderVo gpMeasure = song.getMeasureHeaders().get(theMeasure);
		int repeatNum = gpMeasure.getNumberOfRepetitions();

		// Example with a repeat count of 2 on this measure: the first two effective passes jump
		// back and raise currentRepetitions to 1 and then 2. On the third pass, 2 is not greater
		// than 2, so the count resets and playback continues, and the section plays three times in
		// all.
		if (repeatNum > 0)
		{
			if (repeatNum > currentRepetitions)
			{
				// we are going to go back to the repeat start
				int destinationMeasure = this.lookForRepeatStartFromMeasure(theMeasure);

				if (isEffective)
				{
					currentRepetitions += 1;
					this.gameLoop.resetTime();
					float absoluteTick = ((GpMeasureTrackPairVo)((ArrayList)song.getMeasureTrackPairs().get(destinationMeasure)).get(getActiveTrack())).getMeasureStart();
					this.gameLoop.setCurrentTick(absoluteTick);
					currentMeasure = destinationMeasure;
					sentPlaybackModifierEvent = false;
					updateMarkersForCurrentMeasure();
				}
				else
				{
					tablatureDelegate.notifyOfJumpEvent(PlaybackJumpEvent.jumpEventWithReason(1, theMeasure, destinationMeasure, this.lastBeatDuration));
				}
				return true;
			}
			else
			{
				// the repeat cycle is completed, start counting again.
				if (isEffective)
				{
					// The count is reset only in effective mode, so the non-effective last-beat
					// announcement cannot clear it before the real jump decision.
					currentRepetitions = 0;
				}
			}
		}
		return false;
	}

	/**
	 * Tablet counterpart of the phone check, reading the loop bounds and sending notifications
	 * through the tablet delegate.
	 */
	public boolean tryPlaybackModifiersOnMeasureForTablet(int theMeasure, boolean isEffective)
	{
		if (tabletTablatureDelegate == null)
		{
			return false;
		}

		if (theMeasure < 0)
		{
			return false;
		}

		if (theMeasure == tabletTablatureDelegate.playbackEndLoop())
		{
			// we need to go back to the loop-start measure.
			int destinationMeasure = Math.max(0, tabletTablatureDelegate.playbackStartLoop());

			if (isEffective)
			{
				this.gameLoop.resetTime();
				float absoluteTick = ((GpMeasureTrackPairVo)((ArrayList)song.getMeasureTrackPairs().get(destinationMeasure)).get(getActiveTrack())).getMeasureStart();
				this.gameLoop.setCurrentTick(absoluteTick);
				currentMeasure = destinationMeasure;
				sentPlaybackModifierEvent = false;
				updateMarkersForCurrentMeasure();
			}
			else
			{
				tabletTablatureDelegate.notifyOfJumpEvent(PlaybackJumpEvent.jumpEventWithReason(0, theMeasure, destinationMeasure, this.lastBeatDuration));
			}
			return true;
		}

		if ((tabletTablatureDelegate.playbackStartLoop() != -1) || (tabletTablatureDelegate.playbackEndLoop() != -1))
		{
			// repeats are ignored if a loop start or end has been set.
			return false;
		}

		// only check for repeats of this measure if loop start/end have not been set.
		GpMeasureHeaderVo gpMeasure = song.getMeasureHeaders().get(theMeasure);
		int repeatNum = gpMeasure.getNumberOfRepetitions();

		if (repeatNum > 0)
		{
			if (repeatNum > currentRepetitions)
			{
				// we are going to go back to the repeat start
				int destinationMeasure = this.lookForRepeatStartFromMeasure(theMeasure);

				if (isEffective)
				{
					currentRepetitions += 1;
					this.gameLoop.resetTime();
					float absoluteTick = ((GpMeasureTrackPairVo)((ArrayList)song.getMeasureTrackPairs().get(destinationMeasure)).get(getActiveTrack())).getMeasureStart();
					this.gameLoop.setCurrentTick(absoluteTick);
					currentMeasure = destinationMeasure;
					sentPlaybackModifierEvent = false;
					updateMarkersForCurrentMeasure();
				}
				else
				{
					tabletTablatureDelegate.notifyOfJumpEvent(PlaybackJumpEvent.jumpEventWithReason(1, theMeasure, destinationMeasure, this.lastBeatDuration));
				}
				return true;
			}
			else
			{
				// the repeat cycle is completed, start counting again.
				if (isEffective)
				{
					currentRepetitions = 0;
				}
			}
		}
		return false;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// SEARCHING FOR MEASURES AND BEATS
	////////////////////////////////////////////////////////////////////////////////////

	public int searchForMeasureWithTick(float theTick)
	{
		// quick check for slight movements within the current measure.
		if (currentMeasure >= 0)
		{
			// Fast path: playback usually stays in the same measure between ticks, so the cached
			// measure is tested before searching.
			float currValue = ((GpMeasureTrackPairVo)((ArrayList)song.getMeasureTrackPairs().get(currentMeasure)).get(getActiveTrack())).getMeasureStart();
			float nextValue = -1;
			if (currentMeasure + 1 < song.getMeasureHeaders().size ())
			{
				nextValue = ((GpMeasureTrackPairVo)((ArrayList)song.getMeasureTrackPairs().get(currentMeasure + 1)).get(getActiveTrack())).getMeasureStart();
			}

			if (nextValue >= 0)
			{
				if (theTick >= currValue && theTick < nextValue)
				{
					return currentMeasure;
				}
			}
			else
			{
				if (theTick >= currValue)
				{
					return currentMeasure;
				}
			}
		}

		// Binary search. For example, with starts 0, 100, 200, 300 and tick 350, imid goes 1 then
		// 2 then 3. At 3, imid reaches imax, so 3 is returned. A tick before the first start ends
		// at 0.
		int imin = 0;
		int imax = song.getMeasureHeaders().size() - 1;

		int imid = -1;

		while (true)
		{
			if (imin > imax)
			{
				imid = imin;
				break;
			}

			imid = (imin + imax) / 2;

			// Stopping when imid reaches imax keeps the imid + 1 read below inside the list.
			if (imid >= imax)
			{
				break;
			}

			float midValue = ((GpMeasureTrackPairVo)((ArrayList)song.getMeasureTrackPairs().get(imid)).get(getActiveTrack())).getMeasureStart();
			float nextToMidValue = ((GpMeasureTrackPairVo)((ArrayList)song.getMeasureTrackPairs().get(imid + 1)).get(getActiveTrack())).getMeasureStart();
			if (theTick >= midValue && theTick < nextToMidValue)
			{
				break;
			}
			else if (theTick >= nextToMidValue)
			{
				// change min index to search upper subarray
				imin = imid + 1;
			}
			else
			{
				// change max index to search lower subarray
				imax = imid - 1;
			}
		}

		return imid;
	}

	/**
	 * Returns -1 for a negative measure or for a tick before the measure's start. Otherwise it
	 * searches the beats by the tick's offset into the measure. The staff number is passed but not
	 * read.
	 */
	public int searchForBeatOfMeasure(int measureNo, int staffNo, float theTick)
	{
		if (measureNo < 0)
		{
			return -1;
		}

		GpMeasureTrackPairVo mtp = ((GpMeasureTrackPairVo)((ArrayList)song.getMeasureTrackPairs().get(measureNo)).get(getActiveTrack()));

		float localOffset = theTick - mtp.getMeasureStart();

		int result = -1;

		if (localOffset < 0)
		{
			result = -1;
		}
		else
		{
			result = getBeatOffsetUsingLinearSearch(mtp, localOffset);
		}

		return result;
	}

	/**
	 * Matches the beat i whose start is at or before the offset and below the next beat's start.
	 * The final beat takes any offset that reaches it, so -1 is returned only for an empty beat
	 * list.
	 */
	public int getBeatOffsetUsingLinearSearch(GpMeasureTrackPairVo mtp, float theOffset)
	{
		for (int i = 0; i < mtp.getBeats().size(); i++)
		{
			// the last beat covers the rest of the measure.
			if (i + 1 >= mtp.getBeats ().size ())
			{
				return i;
			}

			 float currValue = mtp.getBeats().get(i).getStartTime();
			 float nextValue = mtp.getBeats().get(i + 1).getStartTime();

			 if (theOffset >= currValue && theOffset < nextValue)
			 {
				 return i;
			 }
		}

		// default case if still not found.
		return -1;
	}

	/**
	 * Walks backward to the nearest repeat-start header, with measure 0 counting as one. For
	 * example, a repeat start at 4 and a call with 9 checks 9 down to 4 and returns 4. A negative
	 * input returns itself unchanged.
	 */
	public int lookForRepeatStartFromMeasure(int theMeasure)
	{
		int origin = theMeasure;

		while (theMeasure >= 0)
		{
			GpMeasureHeaderVo measure = song.getMeasureHeaders().get(theMeasure);
			if (measure != null)
			{
				if (theMeasure == 0 || measure.isRepeatStart ())
				{
					// the first measure acts as an implicit repeat start.
					return theMeasure;
				}
			}

			theMeasure -= 1;
		}

		// default
		return origin;
	}

	/**
	 * Scans forward, including theMeasure itself, for the first header whose alternate-ending
	 * count exceeds currentAlternateEndingNumber. If nothing qualifies or theMeasure is past the
	 * end, theMeasure is returned.
	 */
	public int lookForNextAlternativeEnding(int theMeasure)
	{
		int count = song.getMeasureHeaders().size();
		if (theMeasure > count - 1)
		{
			return theMeasure;// unchanged
		}

		// this measure could contain it and we wouldn't know
		// we would be stuck.
		for (int i = theMeasure; i < count; i++)
		{
			GpMeasureHeaderVo measure = song.getMeasureHeaders().get(i);
			if (measure == null)
			{
				continue;
			}

			if (measure.getNumberOfAlternateEndings() > currentAlternateEndingNumber)
			{
				newAltEndingNum = measure.getNumberOfAlternateEndings();
				return i;
			}
		}

		return theMeasure;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// UTILITY
	////////////////////////////////////////////////////////////////////////////////////

	public void reset()
	{
		currentBlock = -1;
		currentMeasure = -1;
		currentBeat1 = -1;
		currentBeat2 = -1;
		currentRepetitions = 0;
		currentAlternateEndingNumber = 0;
	}

	public void init()
	{
		currentBlock = -1;
	}

	/**
	 * Drops the song and game loop references. Tick and marker lookups made after this would throw
	 * NullPointerException until both are set again.
	 */
	public void dealloc()
	{
		this.song = null;
		this.gameLoop = null;
	}

	/////////////////////////////////////////////////////////
	//// GETTERS AND SETTERS
	/////////////////////////////////////////////////////////

	public GpSongVo getSong()
	{
		return song;
	}

	public void setSong(GpSongVo song)
	{
		this.song = song;
	}

	public GTGameLoop getGameLoop()
	{
		return gameLoop;
	}

	public void setGameLoop(GTGameLoop gameLoop)
	{
		this.gameLoop = gameLoop;
	}

	public int getCurrentMeasure()
	{
		return currentMeasure;
	}

	public void setCurrentMeasure(int currentMeasure)
	{
		this.currentMeasure = currentMeasure;
	}

	public int getCurrentBeat1()
	{
		return currentBeat1;
	}

	public void setCurrentBeat1(int currentBeat1)
	{
		this.currentBeat1 = currentBeat1;
	}

	public int getCurrentBeat2()
	{
		return currentBeat2;
	}

	public void setCurrentBeat2(int currentBeat2)
	{
		this.currentBeat2 = currentBeat2;
	}

	public int getCurrentBlock()
	{
		return currentBlock;
	}

	public void setCurrentBlock(int currentBlock)
	{
		this.currentBlock = currentBlock;
	}

	public int getCurrentRepetitions()
	{
		return currentRepetitions;
	}

	public void setCurrentRepetitions(int currentRepetitions)
	{
		this.currentRepetitions = currentRepetitions;
	}

	public int getCurrentAlternateEndingNumber()
	{
		return currentAlternateEndingNumber;
	}

	public void setCurrentAlternateEndingNumber(int currentAlternateEndingNumber)
	{
		this.currentAlternateEndingNumber = currentAlternateEndingNumber;
	}

	public float getStartForCurrentMeasure()
	{
		return startForCurrentMeasure;
	}

	public void setStartForCurrentMeasure(float startForCurrentMeasure)
	{
		this.startForCurrentMeasure = startForCurrentMeasure;
	}

	public float getLastBeatMarker()
	{
		return lastBeatMarker;
	}

	public void setLastBeatMarker(float lastBeatMarker)
	{
		this.lastBeatMarker = lastBeatMarker;
	}

	public float getLastBeatDuration()
	{
		return lastBeatDuration;
	}

	public void setLastBeatDuration(float lastBeatDuration)
	{
		this.lastBeatDuration = lastBeatDuration;
	}

	public boolean isSentPlaybackModifierEvent()
	{
		return sentPlaybackModifierEvent;
	}

	public void setSentPlaybackModifierEvent(boolean sentPlaybackModifierEvent)
	{
		this.sentPlaybackModifierEvent = sentPlaybackModifierEvent;
	}

	public TablatureViewActivity getTablatureDelegate()
	{
		return tablatureDelegate;
	}

	/**
	 * Whichever branch runs, the field ends up holding the argument. Passing null clears the
	 * delegate, and the phone modifier check then returns false.
	 */
	public void setTablatureDelegate(TablatureViewActivity tablatureDelegate)
	{
		if (this.tablatureDelegate == null)
		{
			this.tablatureDelegate = new TablatureViewActivity();
		}
		this.tablatureDelegate = tablatureDelegate;
	}

	public TabletTablatureViewActivity getTabletTablatureDelegate()
	{
		return tabletTablatureDelegate;
	}

	/**
	 * Same as the phone setter: the argument is stored in the end, and null makes the tablet
	 * checks return false and isDelegateTablet return false.
	 */
	public void setTabletTablatureDelegate(TabletTablatureViewActivity tabletTablatureDelegate)
	{
		if (this.tabletTablatureDelegate == null)
		{
			this.tabletTablatureDelegate = new TabletTablatureViewActivity();
		}
		this.tabletTablatureDelegate = tabletTablatureDelegate;
	}

	public void setDoneOnARepeatCycle(boolean isDone)
	{
		doneOnARepeatCycle = isDone;
	}

	public boolean isDoneOnARepeatCycle()
	{
		return doneOnARepeatCycle;
	}
}
