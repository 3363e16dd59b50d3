/*
 * Stand-in server replacing the vendor's web service (webservices.tabstore.example and its other
 * hosts), which can't be had. This handler answers the product lists: the store's sections and
 * sort orders page by page, the songs related to a tab, and the owned songs updated since download.
 */
package com.elnomex.guitartabs.storeserver;

import com.elnomex.guitartabs.storeserver.StoreState.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * getProductList, getRelatedStoreSongs, getRelatedStoreSongsArtist, getUpdatedSongs. Answers are
 * read by the app's SongStoreXmlHandler (UpdatedSongsXmlHandler for the last).
 */
class ProductEndpoints extends Endpoints {

	/** The app asks for pages of 30 (pageBlock -1 on the first request means the default). */
	static final int PAGE = 30;

	static final Comparator<Song> BY_TITLE = Comparator.comparing((Song s) -> s.get("title"), String.CASE_INSENSITIVE_ORDER);

	ProductEndpoints(StoreState state) {
		super(state);
	}

	@Override
	Object answer(String endpoint, Map<String, String> params, String self) throws IOException {
		String udid = param(params, "userID");
		Set<Long> owned = state.owned(udid);
		if ("getUpdatedSongs".equals(endpoint)) {
			return updatedSongs(udid, owned);
		}
		List<Song> list = new ArrayList<Song>();
		if ("getProductList".equals(endpoint)) {
			String sortBy = param(params, "sortBy");
			int block = intParam(params, "pageBlock", PAGE) > 0 ? intParam(params, "pageBlock", PAGE) : PAGE;
			int page = intParam(params, "pageIndex", 0);
			if (sortBy.length() == 0) {
				return sections(owned, page, block);
			}
			for (Song song : state.songs.values()) {
				boolean isOwned = owned.contains(song.id());
				if ("owned".equals(sortBy) ? isOwned : !isOwned && (!"featured".equals(sortBy) || "1".equals(song.get("featured")))) {
					list.add(song);
				}
			}
			// owned and featured by title, recent newest first
			list.sort("recent".equals(sortBy) ? Comparator.comparing((Song s) -> s.get("added")).reversed().thenComparing(BY_TITLE) : BY_TITLE);
			return "<PRODUCTS" + attrs("total", list.size()) + ">" + songs(page(list, page, block), owned) + "</PRODUCTS>";
		} else if ("getRelatedStoreSongs".equals(endpoint)) {
			// other songs sharing a word of three letters or more with the title
			String title = param(params, "title");
			for (Song song : state.songs.values()) {
				if (!song.get("title").equalsIgnoreCase(title) && !Collections.disjoint(words(title), words(song.get("title")))) {
					list.add(song);
				}
			}
		} else if ("getRelatedStoreSongsArtist".equals(endpoint)) {
			// the artist's other songs
			for (Song song : state.songs.values()) {
				if (song.get("artist").equalsIgnoreCase(param(params, "artist")) && !song.get("title").equalsIgnoreCase(param(params, "title"))) {
					list.add(song);
				}
			}
		} else {
			return null;
		}
		list.sort(BY_TITLE);
		return "<PRODUCTS" + attrs("total", list.size()) + ">" + songs(list, owned) + "</PRODUCTS>";
	}

	/**
	 * The first request of the store: the songs the device does not own, four times over, each
	 * section in its own order and cut to the same page.
	 */
	private String sections(Set<Long> owned, int page, int block) {
		List<Song> available = new ArrayList<Song>();
		for (Song song : state.songs.values()) {
			if (!owned.contains(song.id())) available.add(song);
		}
		StringBuilder sb = new StringBuilder("<PRODUCTS" + attrs("total", available.size()) + ">");
		String[] sections = { "BYARTIST", "BYGENRE", "BYDIFFICULTY", "BYPOPULAR" };
		List<Comparator<Song>> orders = List.of(
				Comparator.comparing((Song s) -> s.get("artist"), String.CASE_INSENSITIVE_ORDER).thenComparing(BY_TITLE),
				Comparator.comparing((Song s) -> s.get("genre"), String.CASE_INSENSITIVE_ORDER).thenComparing(BY_TITLE),
				Comparator.comparing((Song s) -> difficultyWeight(s.get("difficulty"))).thenComparing(BY_TITLE),
				// the app shows this section under title letters
				BY_TITLE);
		for (int i = 0; i < sections.length; i++) {
			List<Song> list = new ArrayList<Song>(available);
			list.sort(orders.get(i));
			sb.append("<" + sections[i] + attrs("total", list.size()) + ">").append(songs(page(list, page, block), owned)).append("</" + sections[i] + ">");
		}
		return sb.append("</PRODUCTS>").toString();
	}

	/**
	 * Owned songs whose tab file in the data folder differs from the one this device last
	 * downloaded.
	 */
	private String updatedSongs(String udid, Set<Long> owned) throws IOException {
		StringBuilder sb = new StringBuilder();
		int total = 0;
		for (Map.Entry<Long, String> download : state.device(udid).downloaded.entrySet()) {
			Song song = state.songs.get(download.getKey());
			byte[] tab = state.file("tabs/" + song.get("file"));
			if (owned.contains(download.getKey()) && tab != null && !StoreState.sha1(tab).equals(download.getValue())) {
				sb.append("<SONG" + attrs("id", download.getKey(), "title", song.get("title")) + "/>");
				total++;
			}
		}
		return "<SONGS" + attrs("total", total) + ">" + sb + "</SONGS>";
	}

	/** The words of three letters or more, lower case. */
	static Set<String> words(String text) {
		Set<String> words = new HashSet<String>();
		for (String word : text.toLowerCase().split("[^a-z0-9]+")) {
			if (word.length() >= 3) words.add(word);
		}
		return words;
	}

	static int difficultyWeight(String difficulty) {
		int weight = List.of("beginner", "intermediate", "expert").indexOf(difficulty.toLowerCase());
		return weight < 0 ? 4 : weight + 1;
	}

	static List<Song> page(List<Song> list, int page, int block) {
		int from = Math.max(0, page) * block;
		return from >= list.size() ? Collections.<Song>emptyList() : list.subList(from, Math.min(list.size(), from + block));
	}

	/** SONG elements as the app's SongStoreXmlHandler reads them. */
	String songs(List<Song> list, Set<Long> owned) {
		StringBuilder sb = new StringBuilder();
		for (Song song : list) {
			sb.append("<SONG" + attrs("id", song.id(), "title", song.get("title"), "artist", song.get("artist"), "album", song.get("album"),
					"genre", song.get("genre"), "difficulty", song.get("difficulty"),
					"purchaseState", owned.contains(song.id()) ? "purchased" : "available", "credit", song.get("credit"),
					"downloads", song.downloads, "coverId", song.get("cover")) + "/>");
		}
		return sb.toString();
	}
}
