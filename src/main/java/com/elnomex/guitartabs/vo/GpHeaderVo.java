package com.elnomex.guitartabs.vo;

import java.util.ArrayList;

/**
 * Song-level data of a Guitar Pro file: the texts, the version string, the tempo, the lyrics and
 * the 64 MIDI channels (4 ports x 16). Filled by the native importer. Every string starts as ""
 * and the lyrics start as an empty GpLyricsVo, so callers can use them without a null check even
 * when the file could not be read.
 */
public class GpHeaderVo {
	private String title = "";
	private String subTitle = "";
	private String interpreter = "";
	private String album = "";
	private String songAuthor = "";
	private String musicAuthor = "";
	private String pieceAuthor = "";
	private String pieceAuthor2 = "";
	private String copyright = "";
	private String instructions = "";
	private String version = "";
	/**
	 * Quarter notes per minute.
	 */
	private int tempo = 0;
	private GpLyricsVo lyrics = new GpLyricsVo();
	private ArrayList<GpMidiChannelVo> midiChannels = new ArrayList<GpMidiChannelVo>();

	public GpHeaderVo() {
		super();
	}

	/**
	 * @return the song title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the song title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the subtitle
	 */
	public String getSubTitle() {
		return subTitle;
	}

	/**
	 * @param subTitle
	 *            the subtitle to set
	 */
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	/**
	 * @return the artist
	 */
	public String getInterpreter() {
		return interpreter;
	}

	/**
	 * @param interpreter
	 *            the artist to set
	 */
	public void setInterpreter(String interpreter) {
		this.interpreter = interpreter;
	}

	/**
	 * @return the album
	 */
	public String getAlbum() {
		return album;
	}

	/**
	 * @param album
	 *            the album to set
	 */
	public void setAlbum(String album) {
		this.album = album;
	}

	/**
	 * @return the author of the words (GP3/4: the song author)
	 */
	public String getSongAuthor() {
		return songAuthor;
	}

	/**
	 * @param songAuthor
	 *            the author of the words (GP3/4: the song author) to set
	 */
	public void setSongAuthor(String songAuthor) {
		this.songAuthor = songAuthor;
	}

	/**
	 * @return the author of the music (GP3/4: the same as songAuthor)
	 */
	public String getMusicAuthor() {
		return musicAuthor;
	}

	/**
	 * @param musicAuthor
	 *            the author of the music (GP3/4: the same as songAuthor) to set
	 */
	public void setMusicAuthor(String musicAuthor) {
		this.musicAuthor = musicAuthor;
	}

	/**
	 * @return who tabbed the piece
	 */
	public String getPieceAuthor() {
		return pieceAuthor;
	}

	/**
	 * @param pieceAuthor
	 *            who tabbed the piece to set
	 */
	public void setPieceAuthor(String pieceAuthor) {
		this.pieceAuthor = pieceAuthor;
	}

	/**
	 * @return a second piece author, used only as the last artist fallback; the importer fills it with the music author
	 */
	public String getPieceAuthor2() {
		return pieceAuthor2;
	}

	/**
	 * @param pieceAuthor2
	 *            a second piece author, used only as the last artist fallback; the importer fills it with the music author to set
	 */
	public void setPieceAuthor2(String pieceAuthor2) {
		this.pieceAuthor2 = pieceAuthor2;
	}

	/**
	 * @return the copyright
	 */
	public String getCopyright() {
		return copyright;
	}

	/**
	 * @param copyright
	 *            the copyright to set
	 */
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	/**
	 * @return the instructions
	 */
	public String getInstructions() {
		return instructions;
	}

	/**
	 * @param instructions
	 *            the instructions to set
	 */
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	/**
	 * @return the raw version string, e.g. "FICHIER GUITAR PRO v5.10"
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the raw version string, e.g. "FICHIER GUITAR PRO v5.10" to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the tempo
	 */
	public int getTempo() {
		return tempo;
	}

	/**
	 * @param tempo
	 *            the tempo to set
	 */
	public void setTempo(int tempo) {
		this.tempo = tempo;
	}

	/**
	 * @return the lyrics
	 */
	public GpLyricsVo getLyrics() {
		return lyrics;
	}

	/**
	 * @param lyrics
	 *            the lyrics to set
	 */
	public void setLyrics(GpLyricsVo lyrics) {
		this.lyrics = lyrics;
	}

	/**
	 * @return the MIDI channels
	 */
	public ArrayList<GpMidiChannelVo> getMidiChannels() {
		return midiChannels;
	}

	/**
	 * @param midiChannels
	 *            the MIDI channels to set
	 */
	public void setMidiChannels(ArrayList<GpMidiChannelVo> midiChannels) {
		this.midiChannels = midiChannels;
	}

}
