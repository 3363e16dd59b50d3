package com.elnomex.guitartabs.util;

/**
 * Measures the time between start and stop. While running, the elapsed time is measured up to
 * now.
 */
public class StopWatch {

	private long startTime = 0;
	private long stopTime = 0;
	private boolean running = false;

	public void start() {
		this.startTime = System.currentTimeMillis();
		this.running = true;
	}

	public void stop() {
		this.stopTime = System.currentTimeMillis();
		this.running = false;
	}

	/**
	 * @return seconds from the last start to the last stop, or to now while running
	 */
	public double getElapsedTimeSecs() {
		long end = running ? System.currentTimeMillis() : stopTime;
		return (end - startTime) / 1000.0;
	}
}
