/*
 * Sorts a song-store XML listing into five lists of SongStoreListItemVo. Top-level PRODUCTS and
 * four section elements (BYARTIST, BYGENRE, BYDIFFICULTY, BYPOPULAR) each carry a total. The four
 * section start tags set a flag and the matching end tags clear it. Each SONG start tag builds an
 * item and, going by whichever flag is set, stamps a sort code on it and adds it to that section's
 * list. SONG elements outside any section go to the owned-or-search list. The getters sort each
 * list on every call before returning it.
 */
package com.elnomex.guitartabs.util;

import com.elnomex.guitartabs.vo.SongStoreListItemVo;

import java.util.ArrayList;
import java.util.Collections;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SongStoreXmlHandler extends DefaultHandler {
	final String PRODUCTS = "PRODUCTS";
	final String TOTAL = "total";
	final String BYARTIST = "BYARTIST";
	final String BYGENRE = "BYGENRE";
	final String BYDIFFICULTY = "BYDIFFICULTY";
	final String BYPOPULAR = "BYPOPULAR";
	final String SONG = "SONG";
	
	final String ID = "id";
	final String TITLE = "title";
	final String ARTIST = "artist";
	final String ALBUM = "album";
	final String GENRE = "genre";
	final String DIFFICULTY = "difficulty";
	final String PURCHASESTATE = "purchaseState";
	final String CREDIT = "credit";
	final String DOWNLOADS = "downloads";
	final String COVERID = "coverId";
	final String COVERARTID = "coverArtId";
	
	String currNode = "";
	
	/**
	 * These flags are checked in the order artist, genre, difficulty, popular, so if sections were
	 * nested the first set flag would decide the list.
	 */
	boolean byArtist = false;	// if this is false, then it should be assumed that the songStoreResults are being parsed
	boolean byGenre = false;
	boolean byDifficulty = false;
	boolean byPopular = false;
	
	/**
	 * Every PRODUCTS or section start overwrites this, so it keeps the last total read: PRODUCTS
	 * total="50" followed by BYARTIST total="12" leaves 12.
	 */
	private int totalByCategory = 0;

	private ArrayList<SongStoreListItemVo> byArtistSongStoreItems = new ArrayList<SongStoreListItemVo>();
	private ArrayList<SongStoreListItemVo> byGenreSongStoreItems = new ArrayList<SongStoreListItemVo>();
	private ArrayList<SongStoreListItemVo> byDifficultySongStoreItems = new ArrayList<SongStoreListItemVo>();
	private ArrayList<SongStoreListItemVo> byPopularSongStoreItems = new ArrayList<SongStoreListItemVo>();
	private ArrayList<SongStoreListItemVo> ownedOrSearchResultSongStoreItems = new ArrayList<SongStoreListItemVo>();

	/**
	 * Codes are stamped on items as they are parsed, so both values must be set before parsing
	 * starts for them to take effect.
	 */
	private int sortBy = 0;
	private int popularSortBy = 0;
	
	public SongStoreXmlHandler() {
	}
	
	/**
	 * A zero here falls back to code 4 for songs outside the sections.
	 */
	public SongStoreXmlHandler(int sortBy) {
		this.sortBy = sortBy;
	}

	public void setPopularSortBy(int popularSortBy) {
		this.popularSortBy = popularSortBy;
	}
	
	@Override
	public void startDocument () {
	}
	
	@Override
	public void endDocument () {
	}
	
	@Override
	public void startElement (String uri, String name, String qName, Attributes atts) throws SAXException {
		currNode = name;
		if (PRODUCTS.equalsIgnoreCase(name)) {
			// A missing or non-numeric total makes parseInt throw NumberFormatException and ends
			// the parse.
			totalByCategory = Integer.parseInt(atts.getValue(TOTAL));
		} else if (BYARTIST.equalsIgnoreCase(name)) {
			byArtist = true;
			totalByCategory = Integer.parseInt(atts.getValue(TOTAL));
		} else if (BYGENRE.equalsIgnoreCase(name)) {
			byGenre = true;
			totalByCategory = Integer.parseInt(atts.getValue(TOTAL));
		} else if (BYDIFFICULTY.equalsIgnoreCase(name)) {
			byDifficulty = true;
			totalByCategory = Integer.parseInt(atts.getValue(TOTAL));
		} else if (BYPOPULAR.equalsIgnoreCase(name)) {
			byPopular = true;
			totalByCategory = Integer.parseInt(atts.getValue(TOTAL));
		} else if (SONG.equalsIgnoreCase(name)) {
			addSongStoreListItem(atts);
		}
	}
	
	@Override
	public void endElement (String uri, String name, String qName) throws SAXException {
		if (BYARTIST.equalsIgnoreCase(name)) {
			byArtist = false;
		} else if (BYGENRE.equalsIgnoreCase(name)) {
			byGenre = false;
		} else if (BYDIFFICULTY.equalsIgnoreCase(name)) {
			byDifficulty = false;
		} else if (BYPOPULAR.equalsIgnoreCase(name)) {
			byPopular = false;
		}
	}
	
	private void addSongStoreListItem(Attributes atts) {
		SongStoreListItemVo vo = new SongStoreListItemVo();
		// The id and credit attributes must be numeric; unlike downloads and cover id, they have
		// no fallback.
		vo.setSongId(Long.valueOf(atts.getValue(ID)));
		vo.setTitle(atts.getValue(TITLE));
		vo.setArtist(atts.getValue(ARTIST));
		vo.setAlbum(atts.getValue(ALBUM));
		vo.setGenre(atts.getValue(GENRE));
		vo.setDifficulty(atts.getValue(DIFFICULTY));
		vo.setOwned(!"available".equals(atts.getValue(PURCHASESTATE)));
		vo.setCredits(Integer.valueOf(atts.getValue(CREDIT)));
		try {
			// Any failure, from a missing attribute or from non-numeric text, records 0 downloads.
			vo.setDownloads(Integer.valueOf(atts.getValue(DOWNLOADS)));
		} catch (Exception e) {
			// just in case the downloads attribute is not found.
			vo.setDownloads(0);
		}
		
		try {
			// coverId takes priority over coverArtId. With coverId absent and coverArtId="17", the
			// id is 17, and if both are missing or non-numeric it is 0.
			String coverArtIdValue = atts.getValue(COVERID);
			if (coverArtIdValue == null) {
				coverArtIdValue = atts.getValue(COVERARTID);
			}
			vo.setCoverId(Integer.valueOf(coverArtIdValue));
		} catch (Exception e) {
			vo.setCoverId(0);
		}
		if (byArtist) {
			vo.setSortBy(1);
			byArtistSongStoreItems.add(vo);
		} else if (byGenre) {
			vo.setSortBy(3);
			byGenreSongStoreItems.add(vo);
		} else if (byDifficulty) {
			vo.setSortBy(2);
			byDifficultySongStoreItems.add(vo);
		} else if (byPopular) {
			// Equivalent to using popularSortBy directly, since a zero value yields 0 either way.
			vo.setSortBy((popularSortBy != 0) ? popularSortBy : 0);
			byPopularSongStoreItems.add(vo);
		} else {
			// outside the four category sections: owned songs or search results
			vo.setSortBy((sortBy != 0) ? sortBy : 4);
			ownedOrSearchResultSongStoreItems.add(vo);
		}
	}
	
	public int getTotalByCategory() {
		return totalByCategory;
	}

	public ArrayList<SongStoreListItemVo> getByArtistSongStoreItems() {
		// The stored list is sorted in place and returned without copying, so the caller's changes
		// reach the handler's list.
		Collections.sort(byArtistSongStoreItems);
		return byArtistSongStoreItems;
	}

	public ArrayList<SongStoreListItemVo> getByGenreSongStoreItems() {
		Collections.sort(byGenreSongStoreItems);
		return byGenreSongStoreItems;
	}

	public ArrayList<SongStoreListItemVo> getByDifficultySongStoreItems() {
		Collections.sort(byDifficultySongStoreItems);
		return byDifficultySongStoreItems;
	}

	public ArrayList<SongStoreListItemVo> getByPopularSongStoreItems() {
		Collections.sort(byPopularSongStoreItems);
		return byPopularSongStoreItems;
	}

	public ArrayList<SongStoreListItemVo> getOwnedOrSearchResultSongStoreItems() {
		Collections.sort(ownedOrSearchResultSongStoreItems);
		return ownedOrSearchResultSongStoreItems;
	}
}
