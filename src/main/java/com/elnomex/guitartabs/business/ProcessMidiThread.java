/*
 * Runnable that plays one MidiEventVo through the SoundEngine singleton, so setEvent must be
 * called before run. Tie-flagged events are skipped, and any exception, including one from a null
 * event, is only printed so the running thread survives.
 */
package com.elnomex.guitartabs.business;

import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.MidiEventVo;

public class ProcessMidiThread implements Runnable {
	private MidiEventVo event;
	private GuitarTabsApp appContext;

	public void setEvent(MidiEventVo anEvent) {
		event = anEvent;
	}

	public MidiEventVo getEvent() {
		return event;
	}

	public GuitarTabsApp getAppContext() {
		return appContext;
	}

	public void setAppContext(GuitarTabsApp appContext) {
		this.appContext = appContext;
	}

	@Override
	public void run() {
		try {
			boolean allowMidiEvent = true;

			if (event.isTie()) {
				allowMidiEvent = false;
			}

			if (allowMidiEvent) {
				SoundEngine.getInstance().playMidiEvent(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
