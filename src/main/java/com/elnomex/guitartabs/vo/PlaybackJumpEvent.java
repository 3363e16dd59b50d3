/*
 * Holds one playback jump: a reason code, the measure the jump leaves from, the measure it lands
 * on, a duration, and a readable description built from those values. Callers use the static
 * jumpEventWithReason, which hands off to initWithReason. The timing manager in this package
 * passes reason 0 for a loop and 1 for a repeat.
 */
package com.elnomex.guitartabs.vo;

public class PlaybackJumpEvent
{
	private int eventReason;
	private int sourceMeasure;
	private int destinationMeasure;
	private float duration;
	private String description;

	/**
	 * Builds and returns a separate instance and leaves the receiver's fields untouched, so the
	 * object it is called on works only as a factory.
	 */
	public PlaybackJumpEvent initWithReason(int theReason, int sMeasure, int dMeasure, float theDuration)
	{
		PlaybackJumpEvent event = new PlaybackJumpEvent();
		event.setEventReason(theReason);
		event.setSourceMeasure(sMeasure);
		event.setDestinationMeasure(dMeasure);
		event.setDuration(theDuration);
		// Reason 0 is described as a loop, 1 as a repeat, and any other value as an alternate
		// ending.
		event.setDescription("PlaybackJumpEvent: " + (theReason == 0? " a loop " : (theReason == 1? "a repeat " : " an alt ending. ")) +
							" on ( " + sMeasure + " - " + dMeasure + ") duration " + theDuration);
		return event;
	}

	public static PlaybackJumpEvent jumpEventWithReason(int theReason, int sMeasure, int dMeasure, float theDuration)
	{
		PlaybackJumpEvent pje = new PlaybackJumpEvent();
		return pje.initWithReason(theReason, sMeasure, dMeasure, theDuration);
	}

	public int getEventReason()
	{
		return eventReason;
	}

	public void setEventReason(int eventReason)
	{
		this.eventReason = eventReason;
	}

	public int getSourceMeasure()
	{
		return sourceMeasure;
	}

	public void setSourceMeasure(int sourceMeasure)
	{
		this.sourceMeasure = sourceMeasure;
	}

	public int getDestinationMeasure()
	{
		return destinationMeasure;
	}

	public void setDestinationMeasure(int destinationMeasure)
	{
		this.destinationMeasure = destinationMeasure;
	}

	public float getDuration()
	{
		return duration;
	}

	public void setDuration(float duration)
	{
		this.duration = duration;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

}
