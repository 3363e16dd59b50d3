/*
 * Holds a song's MIDI events and UI events in two maps keyed by tick, plus a flat list of ticks
 * that appear in either map. resetLoopWithSong takes in a song's maps and builds that tick list;
 * the add methods grow the maps afterwards. The game loop calls processEventsStartingAndEnding
 * with a time window. For every tick whose converted time falls inside the window, it plays that
 * tick's MIDI events through the SoundEngine singleton. It then moves the tablet or phone activity
 * to its next beat, and ends playback after the last beat. parentLoop must be set before a reset
 * or an add, since both call it.
 */
package com.elnomex.guitartabs.vo;

import android.graphics.Point;
import android.util.Log;

import com.elnomex.guitartabs.activity.TablatureViewActivity;
import com.elnomex.guitartabs.activity.TabletTablatureViewActivity;
import com.elnomex.guitartabs.business.ProcessMidiThread;
import com.elnomex.guitartabs.business.ProcessUIThread;
import com.elnomex.guitartabs.business.SoundEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TimedEventCollection{
	TabletTablatureViewActivity tabletActivity;
    TablatureViewActivity phoneActivity;
	/**
	 * Events grouped by tick; all events sharing a tick sit in one list, in the order they were
	 * added.
	 */
	private TreeMap<Float, ArrayList<MidiEventVo>> midiEvents;
	private TreeMap<Float, ArrayList<TimedUIEventVo>> uiEvents;
	/**
	 * Ticks drawn from both maps; processEventsStartingAndEnding walks this list in order. Only
	 * removeDuplicatesAndSort sorts it, and ticks appended later by the add methods are not
	 * re-sorted.
	 */
	private ArrayList<Float> tickValues;
	/**
	 * Scratch lists reused for each tick in processEventsStartingAndEnding.
	 */
	private ArrayList<MidiEventVo> delayedEvents;
	private ArrayList<MidiEventVo> eventsArr;
	private ArrayList<TimedUIEventVo> eventsArr2;
	float tickValue;
	float runningDurationPerX;
	
	GTGameLoop parentLoop;
	GpSongVo song;

	int prevXPoint;

	int currentXPoint;
	private ProcessUIThread uiRunnable;
	private ProcessMidiThread midiRunnable;
	
	Point curBeatPoint;
	Point nextBeatPoint;
	/**
	 * Posted through runOnUiThread so that finishPlayback runs on the Android UI thread rather
	 * than on the loop's thread.
	 */
	private Runnable tabletRunnableFinishPlayback = new Runnable() {
		
		public void run() {
			tabletActivity.finishPlayback();
		}
	};
	private Runnable phoneRunnableFinishPlayback = new Runnable() { 
		public void run() {
			phoneActivity.finishPlayback();
		}
	};
	
	private long getCurrentTime(){
        return System.currentTimeMillis();
	}
	
	/**
	 * These maps may be the previous song's own maps, adopted by reference through
	 * setMidiEvents/setUiEvents, so they are replaced rather than cleared in place.
	 */
	public void resetLoopWithSong(GpSongVo theSong){
		song = theSong;
		if (midiEvents != null) {
			midiEvents = new TreeMap<Float, ArrayList<MidiEventVo>>();
		}
		if (uiEvents != null) {
			uiEvents = new TreeMap<Float, ArrayList<TimedUIEventVo>>();
		}
		if (tickValues != null) {
			tickValues.clear();
		}
		// tickValues gets a new list only when the song has at least one map; otherwise the list
		// cleared above, or null, is kept.
		if (theSong != null ){
			if (theSong.getMidiEvents() != null || theSong.getUIEvents() != null){
				tickValues =  new ArrayList<Float>();
			}
			if (theSong.getMidiEvents() != null) {
				midiEvents = new TreeMap<Float, ArrayList<MidiEventVo>> ();
				if (theSong.getMidiEvents().size() > 0) {
					// This adopts the song's own map object in place of the empty map just
					// created, so later addMidiEvents calls write into the song's map.
					this.setMidiEvents(theSong.getMidiEvents());
					// Keys come out of the TreeMap in ascending order, so setLastKnownTick sees
					// them smallest first.
					for (float midiEvent : theSong.getMidiEvents().keySet()) {
						insertSortTickValue(midiEvent);
						parentLoop.setLastKnownTick(midiEvent);
					}
					
				}
			}
			if (theSong.getUIEvents() != null) {
				uiEvents = new TreeMap<Float, ArrayList<TimedUIEventVo>>();
				if (theSong.getUIEvents().size() > 0) {
					this.setUiEvents(theSong.getUIEvents());
					for (float uiEvent : theSong.getUIEvents().keySet()) {
						insertSortTickValue(uiEvent);
						parentLoop.setLastKnownTick(uiEvent);
					}
					
				}
			}
			
			// A tick present in both maps is added twice above, so this step is needed. Example:
			// MIDI ticks {0, 480} and UI ticks {0, 960} give [0, 480, 0, 960], which becomes [0,
			// 480, 960].
			removeDuplicatesAndSort();
		}
		
	}
	
	
	// Appends only; sorting and de-duplication happen in removeDuplicatesAndSort()
	public void insertSortTickValue(float theTick){
		tickValues.add(theTick);
	}
	
	
	/**
	 * The class must match exactly, so subclasses and other types are silently ignored. Events
	 * added here are also registered in tickValues.
	 */
	public void addTimedEvent(Object event) {
		if (event.getClass() == TimedUIEventVo.class) {
			addTimedUIEvent((TimedUIEventVo) event, true);
		}
		else if (event.getClass() == MidiEventVo.class) {
			addMidiEvent((MidiEventVo) event,true);
		}
		
	}
	public void addTimedUIEvent(TimedUIEventVo event, boolean createIfNil){
		addUIEvents(event.getTick(),event,createIfNil);
	}
	public void addMidiEvent(MidiEventVo event, boolean createIfNil){
		addMidiEvents(event.getMidiEventTick(),event,createIfNil);

	}
	
	/**
	 * Reads the current and next beat points into fields that checkIfMoveToNextBlock relies on
	 * afterwards, so this must run before it.
	 */
	public void tabletTaskOnCurrentBeat() {
		
			curBeatPoint = tabletActivity.getCurrentBeatPoint();
			nextBeatPoint = tabletActivity.getNextBeatPont();
		
			int currentBeatWidth = tabletActivity.getCurrentBeatInCurrentMeasureWidth();
			long currentBeatDuration = tabletActivity.getCurrentBeatInCurrentMeasureDuration();
		
		// the nextBeatPoint.x is greater than currentBeatPoint.x when there are more beats left on the staff.
		// otherwise we are moving to the next staff, so use the current beat width
		int beatDistance = 0;
		if (nextBeatPoint.x > curBeatPoint.x) {
			beatDistance = nextBeatPoint.x - curBeatPoint.x;
		} else {
			beatDistance = currentBeatWidth;
		}
		
		tabletActivity.moveBeatPointerToOffsetPoint(curBeatPoint.x - 5,curBeatPoint.y);
		
		// Splits the beat's distance into currentBeatDuration/33 parts. Example: a distance of 100
		// px over 500 gives 500/33 ≈ 15.15, so 100/15.15 ≈ 6.6, truncated to 6. A duration of 0
		// divides by zero in double, and the int cast of the infinite result gives
		// Integer.MAX_VALUE.
		double durationOffset = currentBeatDuration/33.0F;
		int toXOffset = (int)(beatDistance/durationOffset);
		parentLoop.setBeatGuideOffset(toXOffset);
		parentLoop.setPlayBackVariables(nextBeatPoint.x, nextBeatPoint.y, currentBeatDuration);
	}
	
	
	/**
	 * Order matters: values are stored before the highlight is rendered and the view scrolled. The
	 * smooth-scroll offset uses the same duration/33 split as the tablet path. Any exception stops
	 * the game loop.
	 */
	public void phoneTaskOnCurrentBeat() {
		
		try {
			runningDurationPerX = 0;
		
			phoneActivity.storeCurrentValuesForHighlightRunnable();
			phoneActivity.renderHighlightInTablature();
			
			phoneActivity.scrollToBeat();
			if (phoneActivity.getAppContext().isSmoothScrollEnabledPhone()){
				int beatWidth,scrollOffset;
				double durationOffset;
				beatWidth = phoneActivity.getCurrentBeatInCurrentMeasureWidth();
				long beatDuration= phoneActivity.getCurrentBeatInCurrentMeasureDuration();
				durationOffset = beatDuration/33.0F;
				scrollOffset = (int)(beatWidth/durationOffset);
				
				parentLoop.setBeatGuideOffset(scrollOffset);
			}
		}
		catch (Exception e){
			Log.e("GameLoop", System.currentTimeMillis() + " Pause game loop from ProcessUIThread phoneTaskOnCurrentBeat()");
			phoneActivity.stopGameLoop(true, true);
			e.printStackTrace();
		}
	}	
	
	/**
	 * Refreshes the activity's measure and beat, then copies its measure index into
	 * curMeasureIndex.
	 */
	public void phoneTaskForNextBeat() {
		try {	
			phoneActivity.updateCurrentMeasureAndBeat();
			if (isResume) {
				isResume = false;
			}
			this.measureIndex = phoneActivity.getCurrentMeasureIndex();
			
			if (this.curMeasureIndex != this.measureIndex) {
				this.curMeasureIndex = this.measureIndex;
			}
			

		}
		catch (Exception e){
			Log.e("GameLoop", System.currentTimeMillis() + " Pause game loop from ProcessUIThread phoneTaskForNextBeat()");
			phoneActivity.stopGameLoop(true, true);
			e.printStackTrace();
		}

	}
	
	 /**
	  * Blocks the calling thread for the rest of the beat or measure, then calls finishPlayback
	  * directly on that thread. An interrupt during the sleep is printed, and finishPlayback is
	  * then skipped.
	  */
	 public void phoneTaskOnLastBeat(int offset) {
		 try {

			 long durationForLastBeat;
			 
			 // At beat 0 the whole measure is still ahead, so the full measure duration is waited
			 // out.
			 if (phoneActivity.getCurrentBeatIndex() == 0) {
				 durationForLastBeat = phoneActivity.getCurrentMeasureDuration();
			 } else {
				 // Past beat 0 what is left of the measure is the last beat itself.
				 durationForLastBeat = phoneActivity.getCurrentBeatInCurrentMeasureDuration();
			 }
			 
			 Thread.sleep(durationForLastBeat);
			 phoneActivity.finishPlayback();
			 

		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	 }
	
	private boolean isResume = false;
	private int measureIndex;
	private long curMeasureIndex;
	
	public void processEventsStartingAndEnding(float start,float end, boolean shouldProcessUI){
		// plays the midi events and advances the UI for every tick whose time lies in [start, end)
		for (float tick : tickValues) {

			// Each tick is converted to time on every call. The window is half-open, so
			// back-to-back windows such as [0,33) and [33,66) hit each tick once.
			tickValue = parentLoop.convertTickToTime(tick);
			
			if (tickValue >= start && tickValue < end) {

				eventsArr = getMidiEventsForTick(tick);

				delayedEvents = new ArrayList<MidiEventVo>();
				
				if (eventsArr != null) {
					for (MidiEventVo anEvent : eventsArr) {
						if (anEvent.getMidiEventType() == 2) {
							delayedEvents.add(anEvent);
						} else { // events of type 2 are played after all other events of this tick
							boolean shouldMidiEvent = true;
							try {
								// Ties are never sent to SoundEngine, but they still update the
								// last known tick below.
								if (anEvent.isTie()) {
									shouldMidiEvent = false;
								}
								if (shouldMidiEvent == true) {
									SoundEngine.getInstance().playMidiEvent(anEvent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// Runs for every event, including deferred ones, before any deferred event
						// has been played.
						this.parentLoop.setLastKnownTick(anEvent.getMidiEventTick());
					}

				}
				
				
				if (!delayedEvents.isEmpty()) {
					for (MidiEventVo anEvent : delayedEvents) {
						boolean shouldMidiEvent = true;
						try {
							if (anEvent.isTie()) {
								shouldMidiEvent = false;
							}
							if (shouldMidiEvent == true) {
								SoundEngine.getInstance().playMidiEvent(
										anEvent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					delayedEvents.clear();
				}
				
				eventsArr2 = getUIEventsForTick(tick);
				if (eventsArr2 != null) {
					for (TimedUIEventVo eventToVerify : eventsArr2) {
						// Each UI event at the tick advances the view one beat, so two UI events
						// at the same tick move it two beats. The activity is fetched again from
						// the timing object for every event.
						if (parentLoop.isTablet()) {
							tabletActivity = this.parentLoop.getTiming().getTabletTablatureDelegate();
							if (tabletActivity.isScrolling()) {

								try {
								// A false result means there is no next beat, which ends the song
								// and schedules finishPlayback on the UI thread.
								if (tabletActivity.scrollToNextBeat() == false) {
									
									// no next beat: the song has ended
									tabletTaskOnCurrentBeat();
									parentLoop.setIsEndOfSong(true);
									tabletActivity.runOnUiThread(tabletRunnableFinishPlayback);
								
								} else {
									tabletTaskOnCurrentBeat();
									
									try {	
										tabletActivity.checkIfMoveToNextBlock(curBeatPoint, nextBeatPoint);
									}
									catch (Exception e){
										Log.e("GameLoop", System.currentTimeMillis() + " Pause game loop from ProcessUIThread tabletTaskForNextBeat()");
										tabletActivity.stopGameLoop(true, true);
										e.printStackTrace();
									}
								}
								} catch (Throwable t) {
									t.printStackTrace();
									parentLoop.getTiming().getTabletTablatureDelegate().stopGameLoop(true, true);
								}
							}
						}
						else{
							phoneActivity = this.parentLoop.getTiming().getTablatureDelegate();
							if (phoneActivity.isScrolling()) {
								try {
									if (phoneActivity.scrollToNextBeat()) {

										phoneTaskOnCurrentBeat();
										
										phoneTaskForNextBeat();
										
									} else if ((phoneActivity.getCurrentMeasureIndex() == phoneActivity.totalMeasuresCount()-1) && (phoneActivity.getCurrentBeatIndex()+1 == phoneActivity.getCurrentMTPBeatCount())) {
										// last beat of the last measure
										phoneTaskOnCurrentBeat();
										
										parentLoop.setIsEndOfSong(true);
										phoneActivity.runOnUiThread(phoneRunnableFinishPlayback);
										
									}
								} catch (Exception e) {
									Log.e("GameLoop", System.currentTimeMillis() + " Pause game loop from ProcessUIThread executePhoneUIEvents()");
									phoneActivity.stopGameLoop(true, true);
									e.printStackTrace();
								}
							}
						}

					}
				}
				
			}
			
		}
		
	}
	
	/**
	 * A HashSet loses order, so the sort has to follow the de-duplication.
	 */
	private void removeDuplicatesAndSort() {
		if (tickValues != null) {
			if (tickValues.size() > 0) {
				removeDuplicates();
				Collections.sort(tickValues);
			}
			
		}
	}
	
	private void removeDuplicates() {
		 HashSet<Float> hs = new HashSet<Float>();
		 hs.addAll(tickValues);
		 tickValues.clear();
		 tickValues.addAll(hs);
	}
	
	/**
	 * Afterwards most methods throw NullPointerException until the setters or resetLoopWithSong
	 * supply new state; setParentLoop must come first.
	 */
	public void dealloc() {
		uiEvents = null;
		midiEvents = null;
		tickValues = null;
		song = null;
		parentLoop = null;
	}
	
	/**
	 * Lookup needs the exact float key. The returned list is the map's own list, not a copy.
	 */
	public ArrayList<MidiEventVo> getMidiEventsForTick(Float argTick) {
		ArrayList<MidiEventVo> ret = midiEvents.get(argTick);
		if (ret != null && ret.size() < 0) {
			ret = null;
		}
		return ret;
	}
	
	
	
	/**
	 * tickValues is touched only when the key is new to this map and createIfNil is set. The
	 * contains check is a linear scan, and it keeps out a tick already registered by the UI map.
	 * The tick is appended unsorted.
	 */
	public void addMidiEvents(Float key, MidiEventVo value, boolean createIfNil) {
		
		if (midiEvents.containsKey(key) == false) {
			ArrayList<MidiEventVo> list = new ArrayList<MidiEventVo>();
			list.add(value);
			midiEvents.put(key, list);
			if (createIfNil == true) {
				if (tickValues.contains(key) == false)
				{

					this.parentLoop.setLastKnownTick(key);
					insertSortTickValue(key);
				}
			}
		}
		else {
			ArrayList<MidiEventVo> list = midiEvents.get(key);
			list.add(value);
		}
	}
	
	public void showMidiEvents() {
		int totalMidiEvents = 0;
		if (midiEvents != null) {
			Iterator<Map.Entry<Float, ArrayList<MidiEventVo>>> entries = midiEvents.entrySet().iterator();
			while (entries.hasNext()) {
			    Map.Entry<Float, ArrayList<MidiEventVo>> entry = entries.next();
			    int t = entry.getValue().size();
			    if (t > 0) {
			    	for (int i = 0; i < t; i++) {
			    		Log.i("EVENTONMAP","Key = " + entry.getKey() + ", Value = " + (entry.getValue().get(i)).getMidiEventDetails());
			    		totalMidiEvents = totalMidiEvents + 1;
			    	}
			    }
			}
		}
		Log.i("EVENTONMAP","totalMidiEvents : " + totalMidiEvents);
	}
	
	/**
	 * Each call toggles the field: a map is emptied and dropped, while null becomes a new empty
	 * map. Clearing empties the map object itself, which after resetLoopWithSong is the song's own
	 * map.
	 */
	public void resetSongMidiEvents() {
		if (midiEvents != null) {
			if (!midiEvents.isEmpty()) {
				midiEvents.clear();
			}
			midiEvents = null;
		}
		else {
			midiEvents = new TreeMap<Float,ArrayList<MidiEventVo>>();
		}
	}
	
	public TimedEventCollection() {
		
	}
	
	public TreeMap<Float, ArrayList<TimedUIEventVo>> getUIEvents() {
		return uiEvents;
	}
	
	public ArrayList<TimedUIEventVo> getUIEventsForTick( Float argTick) {
		ArrayList<TimedUIEventVo> ret = uiEvents.get(argTick);
		if (ret != null && ret.size() < 0) {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Logs each event through the no-argument pseudoProcessEvent and returns the count, or 0 when
	 * the tick has no UI events.
	 */
	public int getUIEventsSizeForTick(Float argTick) {
		ArrayList<TimedUIEventVo> temp = new ArrayList<TimedUIEventVo>();
		temp = getUIEventsForTick(argTick);
		if (temp != null) {
			for (TimedUIEventVo ev : temp) {
				ev.pseudoProcessEvent();
			}
		}
		return  (temp != null) ? temp.size() : 0;
		
	}
	
	public void setUIEvents(TreeMap<Float, ArrayList<TimedUIEventVo>> uiEvents) {
		this.uiEvents = uiEvents;
	}
	
	/**
	 * Mirror of addMidiEvents for UI events, sharing the same tickValues list.
	 */
	public void addUIEvents(Float key, TimedUIEventVo value,boolean createIfNil) {

		if (uiEvents.containsKey(key) == false) {
			ArrayList<TimedUIEventVo> list = new ArrayList<TimedUIEventVo>();
			list.add(value);
			uiEvents.put(key, list);
			if (createIfNil == true) {
				if (tickValues.contains(key) == false)
				{
					this.parentLoop.setLastKnownTick(key);
					insertSortTickValue(key);
				}
			}
		} else {
			
			ArrayList<TimedUIEventVo> list = uiEvents.get(key);
			list.add(value);
		}
	}
	
	public void showUIEvents() {
		int totalUIEvents = 0;
		if (uiEvents != null) {
			Iterator<Map.Entry<Float, ArrayList<TimedUIEventVo>>> entries = uiEvents.entrySet().iterator();
			while (entries.hasNext()) { 
			    Map.Entry<Float, ArrayList<TimedUIEventVo>> entry = entries.next();
			    int t = entry.getValue().size();
			    if (t > 0) {
			    	for (int i = 0; i < t; i++) {
			    		Log.i("GameLoop","Key = " + entry.getKey() + ", Value = " + (entry.getValue().get(i)).getDescription());
			    		totalUIEvents = totalUIEvents + 1;
			    	}
			    }
			}
		}
		Log.i("GameLoop","totalUIEvents : " + totalUIEvents);
	}
	
	/**
	 * Same toggle as resetSongMidiEvents: a map is cleared in place and set to null, while null
	 * becomes a new empty map.
	 */
	public void resetSongUIEvents() {
		if (uiEvents != null) {
			 if (!uiEvents.isEmpty()) {
				 uiEvents.clear();
			}
			 
			 uiEvents = null;
		}
		else {
			uiEvents = new TreeMap<Float,ArrayList<TimedUIEventVo>>();
		}
		
	}
	
	public TreeMap<Float, ArrayList<MidiEventVo>> getMidiEvents() {
		return midiEvents;
	}

	public void setMidiEvents(
			TreeMap<Float, ArrayList<MidiEventVo>> midiEvents) {
		this.midiEvents = midiEvents;
	}

	public TreeMap<Float, ArrayList<TimedUIEventVo>> getUiEvents() {
		return uiEvents;
	}

	public void setUiEvents(
			TreeMap<Float, ArrayList<TimedUIEventVo>> uiEvents) {
		this.uiEvents = uiEvents;
	}

	public ArrayList<Float> getTickValues() {
		return tickValues;
	}

	public void setTickValues(ArrayList<Float> tickValues) {
		this.tickValues = tickValues;
	}

	public GTGameLoop getParentLoop() {
		return parentLoop;
	}

	public void setParentLoop(GTGameLoop parentLoop) {
		this.parentLoop = parentLoop;
	}

	public GpSongVo getSong() {
		return song;
	}

	public void setSong(GpSongVo song) {
		this.song = song;
	}

}
