/*
 * Value object for one timed UI step: the tick plus the destination measure, beat and staff, a
 * duration, the previous beat's duration and a log description. initWithTick and stopEvents build
 * and return a new object and leave the receiver unchanged. processEvent configures a
 * ProcessUIThread for phone or tablet and calls run(), so the work happens synchronously on the
 * caller's thread. getProcessEvent returns the same configured object without running it, so the
 * caller can schedule it.
 */
package com.elnomex.guitartabs.vo;

import android.util.Log;

import com.elnomex.guitartabs.activity.TablatureViewActivity;
import com.elnomex.guitartabs.activity.TabletTablatureViewActivity;
import com.elnomex.guitartabs.business.ProcessUIThread;

public class TimedUIEventVo {

	private float tick = 0;
	private int destinationMeasureNo = 0;
	private int destinationBeatNo = 0;
	private int staffNo = 0;
	private float duration = 0;
	private String description = "";
	private float prevBeatDuration = 0;
	
	/**
	 * Example: tick 960, measure 2, beat 1, staff 0 and duration 500 give the description "tick
	 * 960.0 M 2 B 1 S 0 D 500.0". The previous beat duration is stored but is not part of the
	 * description.
	 */
	public TimedUIEventVo initWithTick(float tick, int theMeasureNo, int theBeatNo, int theStaffNo, float theDuration,float thePrevBeatDuration) {
		
		TimedUIEventVo anEvent = new TimedUIEventVo();
		anEvent.tick = tick;
		anEvent.destinationBeatNo = theBeatNo;
		anEvent.destinationMeasureNo = theMeasureNo;
		anEvent.staffNo = theStaffNo;
		anEvent.duration = theDuration;
		anEvent.setPrevBeatDuration(thePrevBeatDuration);
		anEvent.description = "tick "+tick+" M "+theMeasureNo+" B "+theBeatNo+" S "+theStaffNo+" D " +theDuration;
		
		return anEvent;
	}
	
	/**
	 * Only the tick and description are set; measure, beat, staff and durations stay 0.
	 */
	public TimedUIEventVo stopEvents(float tick) {
		TimedUIEventVo anEvent = new TimedUIEventVo();
		anEvent.tick = tick;
		anEvent.description = "tick " +tick+" last tick before this stopping event";
		return anEvent;
	}
	
	/**
	 * run() is called directly, so this returns only after the UI step has finished.
	 */
	public void processEvent(TablatureViewActivity theActivity,float theTempo) {
		ProcessUIThread aThread = new ProcessUIThread();
		aThread.setEvent(this);
		aThread.setCurrentTempo(theTempo);
		aThread.setPhoneActivity(theActivity);
		aThread.setTablet(false);
		aThread.run();
		
	}
	
	/**
	 * Nothing runs here; the isFirstCount flag is passed through to setExecuteFirstCountdown.
	 */
	public ProcessUIThread getProcessEvent(TablatureViewActivity theActivity,float theTempo, boolean isFirstCount) {
		ProcessUIThread aThread = new ProcessUIThread();
		aThread.setEvent(this);
		aThread.setCurrentTempo(theTempo);
		aThread.setPhoneActivity(theActivity);
		aThread.setTablet(false);
		aThread.setExecuteFirstCountdown(isFirstCount);
		return aThread;
		
	}
	
	public void processEvent(TabletTablatureViewActivity theActivity,float theTempo) {
		ProcessUIThread aThread = new ProcessUIThread();
		aThread.setEvent(this);
		aThread.setCurrentTempo(theTempo);
		aThread.setTabletActivity(theActivity);
		aThread.setTablet(true);
		aThread.run();
	}
	
	public ProcessUIThread getProcessEvent(TabletTablatureViewActivity theActivity,float theTempo, boolean isFirstCount) {
		ProcessUIThread aThread = new ProcessUIThread();
		aThread.setEvent(this);
		aThread.setCurrentTempo(theTempo);
		aThread.setTabletActivity(theActivity);
		aThread.setTablet(true);
		aThread.setExecuteFirstCountdown(isFirstCount);
		return aThread;
	}

	/**
	 * No activity and no tablet flag are set before the run.
	 */
	public void pseudoProcessEvent(float tempo) {
		ProcessUIThread aThread = new ProcessUIThread();
		aThread.setEvent(this);
		aThread.setCurrentTempo(tempo);
		aThread.run();
	}
	
	/**
	 * Only writes the description to the log; no UI work is done.
	 */
	public void pseudoProcessEvent() {
		Log.i("RUN","UIEvent " +getDescription());
	}
	
	public void showDescription() {

		Log.i("TimedUIEvent", description);
	}
	
	public int getDestinationMeasureNo() {
		return destinationMeasureNo;
	}

	public float getTick() {
		return tick;
	}
	public void setTick(float tick) {
		this.tick = tick;
	}

	public void setDestinationMeasureNo(int destinationMeasureNo) {
		this.destinationMeasureNo = destinationMeasureNo;
	}

	public int getDestinationBeatNo() {
		return destinationBeatNo;
	}

	public void setDestinationBeatNo(int destinationBeatNo) {
		this.destinationBeatNo = destinationBeatNo;
	}

	public int getStaffNo() {
		return staffNo;
	}

	public void setStaffNo(int staffNo) {
		this.staffNo = staffNo;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getPrevBeatDuration() {
		return prevBeatDuration;
	}

	public void setPrevBeatDuration(float prevBeatDuration) {
		this.prevBeatDuration = prevBeatDuration;
	}

}
