package com.elnomex.guitartabs.vo;

import android.util.Log;

/**
 * One synth-to-port connect step, with flags that a queue can read to follow its state.
 */
public class SoundFontLoaderTask implements Runnable {

	boolean executed;		// set to false when instansiated, set to true when run begins executing.
	boolean executing;	// set to false when instansiated, set to true when beginning, set to false when finished.
	boolean finished;		// set to false when instansiated, set to true when the operation completes.
	boolean cancelled; 	// external setting will determine whether a synth instance is cancelled or not.
	MidiSynth synth;
	MidiOutputPort port;
	
	/**
	 * Builds and returns a new task and leaves the receiver untouched. On a fresh instance synth
	 * and port are null, so both are always assigned.
	 */
	public SoundFontLoaderTask initWithSynth(MidiSynth theSynth, MidiOutputPort thePort) {
		Log.i("SoundFont", "TaskLoader for initWithSynth ") ;
		SoundFontLoaderTask ret = new SoundFontLoaderTask();

		if (ret.synth == null) {
			ret.synth = theSynth;
		}

		if (ret.port == null) {
			ret.port = thePort;
			ret.finished = false;
			ret.executing = false;
		}

		return ret;
	}
	
	/**
	 * References are dropped only after a run that finished. A cancelled task keeps its synth and
	 * port.
	 */
	public void release() {
		
		if (this.executed && this.finished) {
			this.synth = null;
			this.port = null;
		}
	}

	@Override
	public void run () {
		
		Log.i("SoundFont", "SoundFontLoaderTask run!") ;

		// A task cancelled before it starts is never marked executed or executing, and finished
		// stays false.
		if (this.isCancelled()) {
			Log.i("SoundFont", "SoundFontLoaderTask cancel!") ;
			this.finished = false;
			return;
		}
		
		// executing is set before main() so a caller polling the flags sees the task as busy.
		this.executing = true;
		this.executed = true;
		
		if (this.executing) {
			Log.i("SoundFont", "SoundFontLoaderTask executing!") ;
			this.main();
		}
		
	}
	
	/**
	 * Override this method with the custom task you want to perform.
	 * 
	 */
	public void main() {
		
		// This early return skips completeOperation, so finished stays false.
		if (this.cancelled) {
			return;
		}
		
		boolean connected = false;
		try {
			Log.i("SoundFont", "SoundFontLoaderTask this.synth.connect(this.port); >> IN MAIN!") ;
			// If connect throws, the error is logged and the task is left not executing with
			// finished still false, so callers can tell the connect did not complete.
			this.synth.connect(this.port);
			connected = true;
		} catch (Exception e) {
			Log.e("SoundFont", "SoundFontLoaderTask connect failed", e);
			return;
		} finally {
			if (connected) {
				this.completeOperation();
			} else {
				this.executing = false;
			}
		}
	}
	
	/**
	 * Completes the operation. (Must be called to end operation).
	 */
	public void completeOperation() {
		this.finished = true;
		this.executing = false;
	}
	
	/**
	 * Whether or not the operation is concurrent. (set by default to true).
	 * 
	 * @return true
	 */
	public boolean isConcurrent() {
		return true;
	}
	
	// getter and setters

	public boolean isExecuted() {
		return executed;
	}

	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	public boolean isExecuting() {
		return executing;
	}

	public void setExecuting(boolean executing) {
		this.executing = executing;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public MidiSynth getSynth() {
		return synth;
	}

	public void setSynth(MidiSynth synth) {
		this.synth = synth;
	}

	public MidiOutputPort getPort() {
		return port;
	}

	public void setPort(MidiOutputPort port) {
		this.port = port;
	}
	
	
}
