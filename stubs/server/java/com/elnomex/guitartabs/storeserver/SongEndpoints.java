/*
 * Stand-in server replacing the vendor's web service (webservices.tabstore.example and its other
 * hosts), which can't be had. This handler answers one song at a time: details, previews, cover
 * art, and downloads, which charge the device's credits and make the songs owned.
 */
package com.elnomex.guitartabs.storeserver;

import com.elnomex.guitartabs.storeserver.StoreState.Device;
import com.elnomex.guitartabs.storeserver.StoreState.Song;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * getSongDetails, getSongPreviews, getCoverArt, downloadSongs; read by the app's
 * SongDetailXmlHandler, SongPreviewsXmlHandler, CoverArtXmlHandler and SongDownloadXmlHandler.
 */
class SongEndpoints extends Endpoints {

	SongEndpoints(StoreState state) {
		super(state);
	}

	@Override
	Object answer(String endpoint, Map<String, String> params, String self) throws IOException {
		String udid = param(params, "userID");
		if ("getCoverArt".equals(endpoint)) {
			// no coverArt element: the app shows its default cover
			long coverId = id(param(params, "coverID"));
			return "<COVER" + attrs("id", coverId) + ">" + text("coverArt", base64(state.file("images/cover-" + coverId + ".png"))) + "</COVER>";
		} else if ("downloadSongs".equals(endpoint)) {
			return download(udid, param(params, "songID"));
		}
		Song song = state.songs.get(id(param(params, "songID")));
		if (song == null) {
			return response(false, null, "No song " + param(params, "songID")) + "</RESPONSE>";
		} else if ("getSongDetails".equals(endpoint)) {
			return "<SONG" + attrs("id", song.id(), "title", song.get("title"), "artist", song.get("artist"), "album", song.get("album"),
					"genre", song.get("genre"), "difficulty", song.get("difficulty"),
					"purchaseState", state.owned(udid).contains(song.id()) ? "purchased" : "available", "credit", song.get("credit"),
					"tempo", song.get("tempo"), "musicBy", song.get("musicBy"), "lyricsBy", song.get("lyricsBy"),
					"publisher", song.get("publisher"), "interpretedBy", song.get("interpretedBy")) + ">"
					+ text("TRACKS", song.get("tracks")) + text("year", song.get("year")) + text("lyrics", song.get("lyrics"))
					+ text("effects", song.get("effects")) + text("note", song.get("note")) + "</SONG>";
		} else if ("getSongPreviews".equals(endpoint)) {
			String preview = song.get("preview");
			return "<SONG" + attrs("id", song.id()) + "><previewMidi>" + base64(state.file("previews/" + preview + ".mid"))
					+ "</previewMidi><previewImage>" + base64(state.file("images/preview-" + preview + ".png")) + "</previewImage></SONG>";
		}
		return null;
	}

	/**
	 * Downloads the songs of a comma list ("12,34," from the cart, or one id). The device must be
	 * bound to an account; songs the account does not own yet cost their credits, all of them or
	 * none: a download of owned songs is free. Failures send no SONG, which the app takes as
	 * nothing downloaded.
	 */
	private String download(String udid, String songIds) throws IOException {
		Device device = state.device(udid);
		Set<Song> songs = new LinkedHashSet<Song>();
		for (String id : songIds.split(",")) {
			if (id.trim().length() == 0) continue;
			Song song = state.songs.get(id(id));
			if (song == null) return "<SONGS>" + response(false, null, "No song " + id) + "</RESPONSE></SONGS>";
			songs.add(song);
		}
		if (device.account == null) {
			return "<SONGS>" + response(false, null, "Log in to download songs") + "</RESPONSE></SONGS>";
		}
		int cost = 0;
		for (Song song : songs) {
			if (!device.account.owned.contains(song.id())) cost += Integer.parseInt(song.get("credit"));
		}
		if (cost > device.credits) {
			return "<SONGS>" + response(false, null, "These songs cost " + cost + " credits, this device has " + device.credits)
					+ "</RESPONSE></SONGS>";
		}
		device.credits -= cost;
		StringBuilder sb = new StringBuilder("<SONGS" + attrs("total", songs.size()) + ">"
				+ response(true, null, cost + " credits charged, " + device.credits + " left") + "</RESPONSE>");
		for (Song song : songs) {
			byte[] tab = state.file("tabs/" + song.get("file"));
			device.account.owned.add(song.id());
			device.downloaded.put(song.id(), StoreState.sha1(tab));
			song.downloads++;
			sb.append("<SONG" + attrs("id", song.id(), "download", song.downloads, "title", song.get("title"), "artist", song.get("artist"),
					"album", song.get("album"), "genre", song.get("genre"), "difficulty", song.get("difficulty"),
					"interpretedBy", song.get("interpretedBy")) + ">");
			sb.append("<TABCONTENT" + attrs("filename", song.get("file")) + ">" + base64(tab) + "</TABCONTENT>");
			sb.append(text("COVERART", base64(state.file("images/cover-" + song.get("cover") + ".png")))).append("</SONG>");
		}
		return sb.append("</SONGS>").toString();
	}

	/** The song id, or -1 when it is not a number. */
	static long id(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
