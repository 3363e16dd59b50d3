/*
 * Plain data holder with no logic: each setter stores its argument as given and each getter
 * returns it, with no checks, so null and empty values pass through unchanged.
 */
package com.elnomex.guitartabs.vo;

/**
 * A song downloaded from the store: its details, the file name and content of the tab, and the
 * cover art. The arrays are stored and returned by reference.
 */
public class SongDownloadDetailVo {
	private long songId;
	private String title;
	private String artist;
	private String album;
	private String genre;
	private String difficulty;
	private String interpretedBy;
	private int downloads;
	private String fileName;
	/**
	 * The tab file's raw content, held whole in memory for as long as this object lives.
	 */
	private byte[] tabContent;
	private byte[] coverArt;

	public long getSongId() {
		return songId;
	}
	public void setSongId(long songId) {
		this.songId = songId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getArtist() {
		return artist;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public String getDifficulty() {
		return difficulty;
	}
	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}
	public String getInterpretedBy() {
		return interpretedBy;
	}
	public void setInterpretedBy(String interpretedBy) {
		this.interpretedBy = interpretedBy;
	}
	public void setDownloads(int downloads) {
		this.downloads = downloads;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public byte[] getTabContent() {
		return tabContent;
	}
	/**
	 * The array is not copied, so a caller that later changes its array also changes what
	 * getTabContent returns.
	 */
	public void setTabContent(byte[] tabContent) {
		this.tabContent = tabContent;
	}
	public byte[] getCoverArt() {
		return coverArt;
	}
	/**
	 * The same sharing holds for the cover art bytes.
	 */
	public void setCoverArt(byte[] coverArt) {
		this.coverArt = coverArt;
	}
}
