/*
 * Turns a download response into a list of SongDownloadDetailVo, one for each SONG element. A SONG
 * start tag creates the current item from its attributes. A nested TABCONTENT supplies a file name
 * and Base64 text, and a COVERART element supplies more Base64 text. Each text is collected in its
 * own buffer and decoded when its closing tag is seen. The item joins songDownloads only at the
 * closing SONG tag, so a SONG element must enclose its TABCONTENT and COVERART children.
 */
package com.elnomex.guitartabs.util;

import com.elnomex.guitartabs.vo.SongDownloadDetailVo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SongDownloadXmlHandler extends DefaultHandler {
	final String SONG = "SONG";
	final String ID = "id";
	final String DOWNLOAD = "download";
	final String TITLE = "title";
	final String ARTIST = "artist";
	final String ALBUM = "album";
	final String GENRE = "genre";
	final String DIFFICULTY = "difficulty";
	final String INTERPRETED_BY = "interpretedBy";
	final String NOTE = "NOTE";
	final String TAB_CONTENT = "TABCONTENT";
	final String FILENAME = "filename";
	final String COVER_ART = "COVERART";
	
	/**
	 * Points to the item for the SONG being parsed; the tab and cover-art steps write to it, so it
	 * must be set before they run.
	 */
	private SongDownloadDetailVo currSongDownloadVo;
	private StringBuilder currTabContentSb = new StringBuilder();
	private StringBuilder currCoverArtSb = new StringBuilder();
	
	private String currNode = "";
	
	/**
	 * Items appear in the order their SONG elements close.
	 */
	private ArrayList<SongDownloadDetailVo> songDownloads = new ArrayList<SongDownloadDetailVo>();
	
	@Override
	public void startDocument () {}
	
	@Override
	public void endDocument () {}
	
	@Override
	public void startElement (String uri, String name, String qName, Attributes atts) throws SAXException {
		currNode = name;
		if (SONG.equalsIgnoreCase(name)) {
			this.newSongDownload(atts);
		} else if (TAB_CONTENT.equalsIgnoreCase(name)) {
			this.addTabContent(atts);
		} else if (COVER_ART.equalsIgnoreCase(name)) {
			// A fresh buffer for each COVERART keeps one song's image text from leaking into the
			// next.
			currCoverArtSb = new StringBuilder("");
		}
	}
	
	@Override
	public void endElement (String uri, String localName, String qName) throws SAXException {
		if (TAB_CONTENT.equalsIgnoreCase(localName)) {
			try {
				// If decoding fails, the stack trace is printed, the tab content stays unset and
				// the song is still added at its closing tag.
				currSongDownloadVo.setTabContent(Base64.decode(currTabContentSb.toString()));
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			}
		} else if (COVER_ART.equalsIgnoreCase(localName)) {
			try {
				currSongDownloadVo.setCoverArt(Base64.decode(currCoverArtSb.toString()));
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			}
		} else if (SONG.equalsIgnoreCase(localName)) {
			songDownloads.add(currSongDownloadVo);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text can arrive in several chunks, so it is appended until the closing tag triggers the
		// decode.
		super.characters(ch, start, length);
		
		if (TAB_CONTENT.equalsIgnoreCase(currNode)) {
			currTabContentSb.append(new String(ch, start, length));
		} else if (COVER_ART.equalsIgnoreCase(currNode)) {
			currCoverArtSb.append(new String(ch, start, length));
		} else if (NOTE.equalsIgnoreCase(currNode)) {
		}
	}
	
	private void newSongDownload(Attributes atts) {
		SongDownloadDetailVo song = new SongDownloadDetailVo();
		song.setSongId(Long.valueOf(atts.getValue(ID)));
		song.setTitle(atts.getValue(TITLE));
		song.setArtist(atts.getValue(ARTIST));
		song.setAlbum(atts.getValue(ALBUM));
		song.setGenre(atts.getValue(GENRE));
		song.setDifficulty(atts.getValue(DIFFICULTY));
		song.setInterpretedBy(atts.getValue(INTERPRETED_BY));
		// The count comes from the "download" attribute; a missing or non-numeric value throws
		// NumberFormatException and ends the parse.
		song.setDownloads(Integer.valueOf(atts.getValue(DOWNLOAD)));
		
		this.currSongDownloadVo = song;
	}
	
	/**
	 * Runs at the TABCONTENT start, taking the file name from that tag and resetting the buffer
	 * for the new Base64 text.
	 */
	private void addTabContent(Attributes atts) {
		currSongDownloadVo.setFileName(atts.getValue(FILENAME));
		currTabContentSb = new StringBuilder("");
	}
	
	public ArrayList<SongDownloadDetailVo> getSongDownloads() {
		return songDownloads;
	}
}
