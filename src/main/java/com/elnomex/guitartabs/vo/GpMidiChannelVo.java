/*
 * Holds one MIDI channel's settings: the instrument number plus balance, chorus, phaser, reverb,
 * tremolo and volume as plain ints. Each starts at 0 until set.
 */
package com.elnomex.guitartabs.vo;

/*
 * Midi channel settings, including the instrument the music is played with
 */
public class GpMidiChannelVo {
	/**
	 * Setters store values exactly as given and do no range checks, so callers must keep each
	 * value within what their MIDI output accepts.
	 */
	private int instrument = 0;
	private int balance = 0;
	private int chorus = 0;
	private int phaser = 0;
	private int reverb = 0;
	private int tremolo = 0;
	private int volume = 0;
	/*
	 * Getters & Setters
	 */
	public int getInstrument() { return instrument; }
	public void setInstrument(int instrument) { this.instrument = instrument; }
	public int getBalance() { return balance; }
	public void setBalance(int balance) { this.balance = balance; }
	public int getChorus() { return chorus; }
	public void setChorus(int chorus) { this.chorus = chorus; }
	public int getPhaser() { return phaser; }
	public void setPhaser(int phaser) { this.phaser = phaser; }
	public int getReverb() { return reverb; }
	public void setReverb(int reverb) { this.reverb = reverb; }
	public int getTremolo() { return tremolo; }
	public void setTremolo(int tremolo) { this.tremolo = tremolo; }
	public int getVolume() { return volume; }
	public void setVolume(int volume) { this.volume = volume; }

}
