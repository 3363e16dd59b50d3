package com.elnomex.guitartabs.vo;

/**
 * The details of a store song: the list item fields plus the song's credits (tempo, music, lyrics,
 * publisher, interpreter, tracks, year, lyrics, effects, note) and its preview MIDI and image.
 */
public class SongStoreDetailVo extends SongStoreListItemVo {
	private String tempo;
	private String musicBy;
	private String lyricsBy;
	private String publisher;
	private String interpretedBy;
	private String tracks;
	private String year;
	private String lyrics;
	private String effects;
	private String note;
	/**
	 * Preview data as decoded from the server; the MIDI may be a zip holding the MIDI file.
	 */
	private byte[] previewMidi;
	private byte[] previewImage;

	public String getTempo() {
		return tempo;
	}
	public void setTempo(String tempo) {
		this.tempo = tempo;
	}
	public String getMusicBy() {
		return musicBy;
	}
	public void setMusicBy(String musicBy) {
		this.musicBy = musicBy;
	}
	public String getLyricsBy() {
		return lyricsBy;
	}
	public void setLyricsBy(String lyricsBy) {
		this.lyricsBy = lyricsBy;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getInterpretedBy() {
		return interpretedBy;
	}
	public void setInterpretedBy(String interpretedBy) {
		this.interpretedBy = interpretedBy;
	}
	public String getTracks() {
		return tracks;
	}
	public void setTracks(String tracks) {
		this.tracks = tracks;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}
	public String getEffects() {
		return effects;
	}
	public void setEffects(String effects) {
		this.effects = effects;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public byte[] getPreviewMidi() {
		return previewMidi;
	}
	public void setPreviewMidi(byte[] previewMidi) {
		this.previewMidi = previewMidi;
	}
	public byte[] getPreviewImage() {
		return previewImage;
	}
	public void setPreviewImage(byte[] previewImage) {
		this.previewImage = previewImage;
	}
}
