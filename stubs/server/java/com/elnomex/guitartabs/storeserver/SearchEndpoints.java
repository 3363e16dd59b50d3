/*
 * Stand-in server replacing the vendor's web service (webservices.tabvendor.example and its other
 * hosts), which can't be had. This handler answers the searches about a tab's song: the YouTube
 * preview list, and the YouTube and Wikipedia pages that the app shows in a WebView.
 */
package com.elnomex.guitartabs.storeserver;

import com.elnomex.guitartabs.storeserver.StoreState.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * search/getYouTubePreview (XML read by the app's YouTubePreviewXmlHandler), getYouTubeVideos and
 * getWikipediaMatches (HTML pages), and getYouTubeThumbnail, the image each video names. Videos
 * come from the videos table, the Wikipedia page from the catalogue.
 */
class SearchEndpoints extends Endpoints {

	SearchEndpoints(StoreState state) {
		super(state);
	}

	@Override
	Object answer(String endpoint, Map<String, String> params, String self) throws IOException {
		String title = param(params, "title");
		String artist = param(params, "artist");
		if ("getYouTubeThumbnail".equals(endpoint)) {
			for (Map<String, String> video : state.videos) {
				if (video.get("video").equals(param(params, "video"))) return state.file("images/" + video.get("thumbnail"));
			}
			return null;
		} else if ("getYouTubePreview".equals(endpoint)) {
			// the artist's videos, those of this title first
			StringBuilder sb = new StringBuilder();
			List<Map<String, String>> videos = videos(title, artist, false);
			for (Map<String, String> video : videos) {
				sb.append("<SONG" + attrs("title", video.get("name"), "duration", video.get("duration"),
						"image", self + "/guitartab/search/getYouTubeThumbnail?video=" + video.get("video"),
						"link", "https://www.youtube.com/watch?v=" + video.get("video") + "&feature=youtube_gdata",
						"video", video.get("video")) + "/>");
			}
			return "<SONGS" + attrs("total", videos.size()) + ">" + sb + "</SONGS>";
		} else if ("getYouTubeVideos".equals(endpoint)) {
			// links the app opens in the YouTube app (vnd.youtube:ID)
			StringBuilder sb = new StringBuilder("<html><head><title>YouTube videos</title></head><body>");
			sb.append("<h1>Videos for " + esc(title) + " by " + esc(artist) + "</h1><ul>");
			for (Map<String, String> video : videos(title, artist, true)) {
				sb.append("<li><a href=\"vnd.youtube:" + video.get("video") + "\"><img src=\"" + self + "/guitartab/search/getYouTubeThumbnail?video="
						+ video.get("video") + "\"/> " + esc(video.get("name")) + " (" + video.get("duration") + ")</a></li>");
			}
			return sb.append("</ul></body></html>").toString();
		} else if ("getWikipediaMatches".equals(endpoint)) {
			StringBuilder sb = new StringBuilder("<html><head><title>Wikipedia: " + esc(artist) + "</title></head><body><h1>" + esc(artist) + "</h1>");
			List<Song> songs = new ArrayList<Song>();
			for (Song song : state.songs.values()) {
				if (song.get("artist").equalsIgnoreCase(artist)) songs.add(song);
			}
			if (songs.isEmpty()) {
				return sb.append("<p>No article matches " + esc(title) + " by " + esc(artist) + ".</p></body></html>").toString();
			}
			songs.sort(Comparator.comparing((Song s) -> s.get("year")).thenComparing(ProductEndpoints.BY_TITLE));
			sb.append("<p>" + esc(artist) + " recorded these songs:</p><ul>");
			for (Song song : songs) {
				String name = esc(song.get("title"));
				sb.append("<li>" + (song.get("title").equalsIgnoreCase(title) ? "<b>" + name + "</b>" : name) + " (" + esc(song.get("album")) + ", "
						+ song.get("year") + "), " + esc(song.get("genre")) + "</li>");
			}
			return sb.append("</ul></body></html>").toString();
		}
		return null;
	}

	/** The artist's videos (or, with byTitle, also others of the same title), same title first. */
	private List<Map<String, String>> videos(String title, String artist, boolean byTitle) {
		List<Map<String, String>> videos = new ArrayList<Map<String, String>>();
		for (Map<String, String> video : state.videos) {
			if (video.get("artist").equalsIgnoreCase(artist) || byTitle && video.get("title").equalsIgnoreCase(title)) videos.add(video);
		}
		videos.sort(Comparator.comparing((Map<String, String> v) -> !v.get("title").equalsIgnoreCase(title)));
		return videos;
	}
}
