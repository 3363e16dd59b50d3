/*
 * Plain data record for one sound font file: its id, file name, file path, the text of its
 * supported MIDI instruments, its download date and the id of the synth it belongs to. Setters
 * store values as given, with no checks.
 */
package com.elnomex.guitartabs.vo;

public class SoundFont {
	/**
	 * Both id and synthId start at -1 rather than 0, and every string starts null until a setter
	 * runs.
	 */
	private long id = -1;
	private String filename = null;
	private String midiInstrumentsSupported = null;
	private String downloadedDate = null;
	private String filePath = null;
	private long synthId = -1;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getSynthId() {
		return synthId;
	}
	public void setSynthId(long synthId) {
		this.synthId = synthId;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getMidiInstrumentsSupported() {
		return midiInstrumentsSupported;
	}
	public void setMidiInstrumentsSupported(String midiInstrumentsSupported) {
		this.midiInstrumentsSupported = midiInstrumentsSupported;
	}
	public String getDownloadedDate() {
		return downloadedDate;
	}
	public void setDownloadedDate(String downloadedDate) {
		this.downloadedDate = downloadedDate;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
