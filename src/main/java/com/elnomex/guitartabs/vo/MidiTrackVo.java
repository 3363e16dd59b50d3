package com.elnomex.guitartabs.vo;

/**
 * Per-track playback state. Values are stored exactly as given, with no range check.
 */
public class MidiTrackVo {

	private boolean isMetronome;
	private boolean isMute;
	private boolean isSolo;
	/**
	 * Defaults to 7 in the constructor; setVolumePct accepts any long.
	 */
	private long volumePct;
	
	/**
	 * Constructor.
	 */
	public MidiTrackVo() {
		/**
		 * By default not a metronome
		 */
		this.isMetronome = false;
		/**
		 * By default not in mute.
		 */
		this.isMute = false;
		/**
		 * By default not in solo.
		 */
		this.isSolo = false;
		/**
		 * default volume 7.
		 */
		this.volumePct = 7;
	}

	/**
	 * @return the isSolo
	 */
	public boolean isSolo() {
		return this.isSolo;
	}

	/**
	 * @param isSolo the isSolo to set
	 */
	public void setSolo(boolean isSolo) {
		this.isSolo = isSolo;
	}

	/**
	 * @return the isMute
	 */
	public boolean isMute() {
		return this.isMute;
	}

	/**
	 * @param isMute the isMute to set
	 */
	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}

	/**
	 * @return the volumePct
	 */
	public long getVolumePct() {
		return this.volumePct;
	}

	/**
	 * @param volumePct the volumePct to set
	 */
	public void setVolumePct(long volumePct) {
		this.volumePct = volumePct;
	}

	/**
	 * @return the isMetronome
	 */
	public boolean isMetronome() {
		return this.isMetronome;
	}

	/**
	 * @param isMetronome the isMetronome to set
	 */
	public void setMetronome(boolean isMetronome) {
		this.isMetronome = isMetronome;
	}
	
}
