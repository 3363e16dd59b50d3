/*
 * Plain data record for one song row in the tab browser list, holding its local ID, its store id,
 * its text details and its cover art image bytes. Every field is set and read through a getter and
 * a setter that store and return the value as given. Counts, flags and formats such as the number
 * of tracks, the deleted marker and the file format are kept as strings, with no parsing or
 * checks, so callers must convert them.
 */
package com.elnomex.guitartabs.vo;

public class TabBrowserListItemVo {
	/**
	 * Local ID is an int, while songStoreId is a long; they are separate keys that are never
	 * converted or compared to each other here.
	 */
	private int songID;
	private long songStoreId;
	private String songTitle;
	private String songDetail;
	private String songDifficulty;
	private String songArtist;
	private String songGenre;
	private String songFilename;
	private String songFileformat;
	private String songSource;
	/**
	 * Kept as a string, not a boolean, so its meaning depends on whatever text the caller stores.
	 */
	private String songDeleted;
	private String songInterpreter;
	/**
	 * The array is stored and returned by reference, so a change through the getter or the array
	 * passed to the setter shows in this item.
	 */
	private byte[] songCoverArt;
	/**
	 * The track count is text; no number is parsed or checked here.
	 */
	private String songNumTracks;
	private String songInstruments;
	
	// getters and setters
	public int getSongID() {
		return songID;
	}
	public void setSongID(int songID) {
		this.songID = songID;
	}
	public long getSongStoreId() {
		return songStoreId;
	}
	public void setSongStoreId(long songStoreId) {
		this.songStoreId = songStoreId;
	}
	public String getSongTitle() {
		return songTitle;
	}
	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}
	public String getSongDetail() {
		return songDetail;
	}
	public void setSongDetail(String songDetail) {
		this.songDetail = songDetail;
	}
	public void setSongArtist(String songArtist) {
		this.songArtist = songArtist;
	}
	public String getSongArtist() {
		return songArtist;
	}
	public String getSongDifficulty() {
		return songDifficulty;
	}
	public void setSongDifficulty(String songDifficulty) {
		this.songDifficulty = songDifficulty;
	}
	public String getSongGenre() {
		return songGenre;
	}
	public void setSongGenre(String songGenre) {
		this.songGenre = songGenre;
	}
	public String getSongFilename() {
		return songFilename;
	}
	public void setSongFilename(String songFilename) {
		this.songFilename = songFilename;
	}
	public String getSongFileformat() {
		return songFileformat;
	}
	public void setSongFileformat(String songFileformat) {
		this.songFileformat = songFileformat;
	}
	public String getSongSource() {
		return songSource;
	}
	public void setSongSource(String songSource) {
		this.songSource = songSource;
	}
	public String getSongDeleted() {
		return songDeleted;
	}
	public void setSongDeleted(String songDeleted) {
		this.songDeleted = songDeleted;
	}
	public String getSongInterpreter() {
		return songInterpreter;
	}
	public void setSongInterpreter(String songInterpreter) {
		this.songInterpreter = songInterpreter;
	}
	public byte[] getSongCoverArt() {
		return songCoverArt;
	}
	public void setSongCoverArt(byte[] songCoverArt) {
		this.songCoverArt = songCoverArt;
	}
	public String getSongNumTracks() {
		return songNumTracks;
	}
	public void setSongNumTracks(String songNumTracks) {
		this.songNumTracks = songNumTracks;
	}
	public String getSongInstruments() {
		return songInstruments;
	}
	public void setSongInstruments(String songInstruments) {
		this.songInstruments = songInstruments;
	}
}
