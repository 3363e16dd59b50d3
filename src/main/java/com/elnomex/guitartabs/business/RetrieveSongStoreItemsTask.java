/*
 * Performs the initial store load: it issues four product-list requests with pageBlock -1 (one
 * unsorted, plus owned, featured and recent) and parses each response with its own handler. The
 * application lists are replaced only after all four parses succeed, and
 * setHasRetrievedSongs(true) then marks completion. On failure the lists are left untouched and an
 * error constant is returned instead of the empty success string.
 */
package com.elnomex.guitartabs.business;

import android.os.AsyncTask;

import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.SongStoreXmlHandler;
import com.elnomex.guitartabs.util.Tools;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RetrieveSongStoreItemsTask extends AsyncTask<Void, Void, String> {
	private GuitarTabsApp applicationContext = null;
	
	public RetrieveSongStoreItemsTask(GuitarTabsApp context) {
		this.applicationContext = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		String ret = "";
		String userIDVal = applicationContext.getUniqueDeviceId();
		String userCountryCode = Tools.getUserCountryCode(
				applicationContext).toUpperCase();
		applicationContext.isRunningTabletVersion();

		Map<String, String> urlParams = new HashMap<String, String>();

		InputSource availableSongsInputSource = null;
		InputSource ownedSongsInputSource = null;
		InputSource featuredSongsInputSource = null;
		InputSource recentSongsInputSource = null;

		// One map serves all four requests; each put of sortBy overwrites the previous value, so
		// only the first request is sent without it.
		urlParams
				.put("pageBlock", "-1");
		urlParams.put("userID", userIDVal);
		urlParams.put("countryCode", userCountryCode);
		urlParams.put("appType", "GTA");

		// All four responses are fetched before any parsing starts.
		availableSongsInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://api.tabstore.example/guitartab/api/getProductList",
				"GET", urlParams);
		urlParams.put("sortBy", "owned");
		ownedSongsInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://api.tabstore.example/guitartab/api/getProductList",
				"GET", urlParams);
			
		urlParams.put("sortBy", "featured");
		featuredSongsInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://api.tabstore.example/guitartab/api/getProductList",
				"GET", urlParams);
		
		urlParams.put("sortBy", "recent");
		recentSongsInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://api.tabstore.example/guitartab/api/getProductList",
				"GET", urlParams);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		spf.setValidating(false);

		SongStoreXmlHandler availableSongshandler = new SongStoreXmlHandler();
		// default popular
		availableSongshandler.setPopularSortBy(7);
		
		// The owned list is read from a handler built with the no-argument constructor, while
		// featured and recent use numbered handlers.
		SongStoreXmlHandler ownedSongsHandler = new SongStoreXmlHandler();
		SongStoreXmlHandler featuredSongsHandler = new SongStoreXmlHandler(5);
		SongStoreXmlHandler recentSongsHandler = new SongStoreXmlHandler(6);

		try {
			SAXParser sp = spf.newSAXParser();

			// One parser handles the four documents in turn; an exception in any of them skips the
			// remaining parses and every list update below.
			sp.parse(availableSongsInputSource, availableSongshandler);
			sp.parse(ownedSongsInputSource, ownedSongsHandler);
			sp.parse(featuredSongsInputSource, featuredSongsHandler);
			sp.parse(recentSongsInputSource, recentSongsHandler);

			// The popular grouping feeds both the popular list and the title list.
			applicationContext.setByPopularSongsList(availableSongshandler
					.getByPopularSongStoreItems());
			applicationContext.setByArtistSongsList(availableSongshandler
					.getByArtistSongStoreItems());
			applicationContext
					.setByDifficultySongsList(availableSongshandler
							.getByDifficultySongStoreItems());
			applicationContext.setByGenreSongsList(availableSongshandler
					.getByGenreSongStoreItems());
			applicationContext.setOwnedSongsList(ownedSongsHandler
					.getOwnedOrSearchResultSongStoreItems());
			applicationContext.setByTitleSongsList(availableSongshandler
					.getByPopularSongStoreItems());
			applicationContext.setByFeaturedSongsList(featuredSongsHandler
					.getOwnedOrSearchResultSongStoreItems());
			applicationContext.setByRecentSongsList(recentSongsHandler
					.getOwnedOrSearchResultSongStoreItems());

			// Set last, so it is true only when every list above was replaced in this run.
			applicationContext.setHasRetrievedSongs(true);
		} catch (ParserConfigurationException e) {
			// problems processing XML
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (SAXException e) {
			// problems processing XML
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			// problems processing XML
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// no response to parse
			ret = Constants.NETWORK_CONNECTION_ERROR;
			e.printStackTrace();
		}

		// An empty string signals success.
		return ret;
	}

}
