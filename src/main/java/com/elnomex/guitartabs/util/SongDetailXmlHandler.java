/*
 * Fills one SongStoreDetailVo from a song-detail XML response as a SAX parser walks it. The SONG
 * start tag supplies the catalogue fields from its attributes. The text of the tracks, year,
 * lyrics, effects and note elements is copied in as it arrives. currNode and currText are shared
 * by the callbacks: startElement sets both, characters reads them, and endElement clears the node
 * so that text outside an element is dropped.
 */
package com.elnomex.guitartabs.util;

import com.elnomex.guitartabs.vo.SongStoreDetailVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SongDetailXmlHandler extends DefaultHandler {
	final String SONG = "SONG";
	final String ID = "id";
	final String TITLE = "title";
	final String ARTIST = "artist";
	final String ALBUM = "album";
	final String GENRE = "genre";
	final String DIFFICULTY = "difficulty";
	final String PURCHASESTATE = "purchaseState";
	final String CREDIT = "credit";
	final String TEMPO = "tempo";
	final String LYRICS_BY = "lyricsBy";
	final String MUSIC_BY = "musicBy";
	final String PUBLISHER = "publisher";
	final String TRACKS = "TRACKS";
	final String INTERPRETED_BY = "interpretedBy";
	final String YEAR = "year";
	final String LYRICS = "lyrics";
	final String EFFECTS = "effects";
	final String NOTE = "note";
	
	private String currNode = "";
	
	private StringBuilder currText = new StringBuilder();
	
	private SongStoreDetailVo songDetail = null;
	
	/**
	 * When a non-null object is passed in it is filled in place, so getSongDetail returns that
	 * same instance; a null argument gets a fresh object instead.
	 */
	public SongDetailXmlHandler(SongStoreDetailVo songDetailVo) {
		if (songDetailVo != null) {
			songDetail = songDetailVo;
		} else {
			songDetail = new SongStoreDetailVo();
		}
	}

	@Override
	public void startDocument () {}
	
	@Override
	public void endDocument () {}
	
	@Override
	public void startElement (String uri, String name, String qName, Attributes atts) throws SAXException {
		currNode = name;
		// Clearing the buffer here gives each element its own text, because characters appends
		// rather than replaces.
		currText.setLength(0);
		if (SONG.equalsIgnoreCase(name)) {
			this.newSongDetailItem(atts);
		}
	}
	
	@Override
	public void endElement (String uri, String name, String qName) throws SAXException {
		currNode = "";
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		currText.append(ch, start, length);
		
		if (TRACKS.equalsIgnoreCase(currNode)) {
			songDetail.setTracks(currText.toString());
		} else if (YEAR.equalsIgnoreCase(currNode)) {
			songDetail.setYear(currText.toString());
		} else if (LYRICS.equalsIgnoreCase(currNode)) {
			songDetail.setLyrics(currText.toString());
		} else if (EFFECTS.equalsIgnoreCase(currNode)) {
			songDetail.setEffects(currText.toString());
		} else if (NOTE.equalsIgnoreCase(currNode)) {
			songDetail.setNote(currText.toString());
		}
	}
	
	private void newSongDetailItem(Attributes atts) {
		// The id and credit attributes must be present and numeric, or the NumberFormatException
		// from valueOf ends the parse.
		songDetail.setSongId(Long.valueOf(atts.getValue(ID)));
		songDetail.setTitle(atts.getValue(TITLE));
		songDetail.setArtist(atts.getValue(ARTIST));
		songDetail.setAlbum(atts.getValue(ALBUM));
		songDetail.setGenre(atts.getValue(GENRE));
		songDetail.setDifficulty(atts.getValue(DIFFICULTY));
		// Any purchaseState other than exactly "available" counts as owned, including a missing
		// attribute. "purchased" gives true, and so does "Available", because equals is
		// case-sensitive.
		songDetail.setOwned(!"available".equals(atts.getValue(PURCHASESTATE)));
		songDetail.setCredits(Integer.valueOf(atts.getValue(CREDIT)));
		songDetail.setTempo(atts.getValue(TEMPO));
		songDetail.setMusicBy(atts.getValue(MUSIC_BY));
		songDetail.setLyricsBy(atts.getValue(LYRICS_BY));
		songDetail.setPublisher(atts.getValue(PUBLISHER));
		songDetail.setInterpretedBy(atts.getValue(INTERPRETED_BY));
	}
	
	public SongStoreDetailVo getSongDetail() {
		return songDetail;
	}
}
