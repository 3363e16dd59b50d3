/*
 * Loads one further page of store items in the background and appends it to the matching list on
 * the application object. The first argument is the page number, and an optional second one
 * selects the owned, featured or recent list; any other value falls back to the category lists.
 * The loaded-page counter for the chosen list is advanced before the request and rolled back by
 * one if parsing fails, so a retry asks for the same page again.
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

public class RetrieveMoreSongStoreItemsTask extends AsyncTask<String, String, String> {
	private GuitarTabsApp applicationContext = null;
	
	public RetrieveMoreSongStoreItemsTask(GuitarTabsApp context) {
		this.applicationContext = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String ret = "loaded";
		String userIDVal = applicationContext.getUniqueDeviceId();
		String userCountryCode = Tools.getUserCountryCode(
				applicationContext).toUpperCase();
		boolean forTablet = applicationContext.isRunningTabletVersion();

		Map<String, String> urlParams = new HashMap<String, String>();
		
		String pageIndex = "1";
		if (params != null & params.length > 0) {
			pageIndex = params[0];
		}
		// Page 1 is the default when no arguments arrive; the value must parse as an int, and this
		// parse runs before the try.
		int pageIndexInt = Integer.parseInt(pageIndex);
		urlParams.put("pageIndex", pageIndex);
		// The page size is fixed at 30, the same divisor used below to count how many full pages a
		// list already holds.
		urlParams.put("pageBlock", Integer.toString(30));
		urlParams.put("userID", userIDVal);
		urlParams.put("countryCode", userCountryCode);
		urlParams.put("appType", "GTA");
		String sortBy = null;
		if (params != null && params.length > 1) {
			String sortByParams = params[1];
			// Only the three known sort keys are forwarded; any other value leaves sortBy null, so
			// the page is handled as a category page.
			if ("owned".equals(sortByParams)
					|| "featured".equals(sortByParams)
					|| "recent".equals(sortByParams)) {
				sortBy = sortByParams;
				urlParams.put("sortBy", sortByParams);
			}
		}
		// Marks the page as loaded before the request starts; each catch block resets the counter
		// to pageIndexInt - 1.
		setPageLoadedIndex(sortBy, pageIndexInt);

		InputSource songsInputSource = ApiConnectionUtil
				.getHttpResponseAsInputSource("https://api.tabstore.example/guitartab/api/getProductList", "GET", urlParams);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		spf.setValidating(false);

		SongStoreXmlHandler songshandler = null;
		if ("owned".equals(sortBy)) {
			songshandler = new SongStoreXmlHandler(4);
		} else if ("featured".equals(sortBy)) {
			songshandler = new SongStoreXmlHandler(5);
		} else if ("recent".equals(sortBy)) {
			songshandler = new SongStoreXmlHandler(6);
		} else {
			songshandler = new SongStoreXmlHandler();
			if (sortBy == null || "".equals(sortBy)) {
				songshandler
						.setPopularSortBy(7);
			}
		}

		try {
			SAXParser sp = spf.newSAXParser();

			sp.parse(songsInputSource, songshandler);
			
			// Reads as (sort key set) OR (popular list holds fewer than pageIndexInt full blocks).
			// With no sort key on page 2, 45 popular items give 45/30 = 1 < 2, so this branch is
			// taken but no inner test matches and nothing is appended; 60 items give 2, and the
			// else branch appends.
			if (sortBy != null && !"".equals(sortBy) ||
					applicationContext.getByPopularSongsList().size() / 30 < pageIndexInt) {
				// Appends only while the list already holds at least pageIndexInt full blocks: 30
				// owned items on page 1 give 30/30 = 1 >= 1 and append, while on page 2 they give
				// 1 < 2 and skip.
				if ("owned".equals(sortBy)
						&& applicationContext.getOwnedSongsList().size() / 30 >= pageIndexInt) {
					applicationContext.addToOwnedSongsList(songshandler
							.getOwnedOrSearchResultSongStoreItems());
				} else if ("featured".equals(sortBy)
						&& applicationContext.getByFeaturedSongsList().size() / 30 >= pageIndexInt) {
					applicationContext.addToByFeaturedSongsList(songshandler
							.getOwnedOrSearchResultSongStoreItems());
					
					if (forTablet) {
						applicationContext.setNewFeaturedSongsList(songshandler.getOwnedOrSearchResultSongStoreItems());
					}
				} else if ("recent".equals(sortBy)
						&& applicationContext.getByRecentSongsList().size() / 30 >= pageIndexInt) {
					applicationContext.addToByRecentSongsList(songshandler
							.getOwnedOrSearchResultSongStoreItems());
					
					if (forTablet) {
						applicationContext.setNewRecentSongsList(songshandler.getOwnedOrSearchResultSongStoreItems());
					}
				}
			} else {
				// Category page: each category list receives the handler's matching grouping, and
				// the title list is filled from the popular grouping.
				applicationContext.addToByArtistSongsList(songshandler
						.getByArtistSongStoreItems());
				applicationContext.addToByDifficultySongsList(songshandler
						.getByDifficultySongStoreItems());
				applicationContext.addToByGenreSongsList(songshandler
						.getByGenreSongStoreItems());
				applicationContext.addToByTitleSongsList(songshandler
						.getByPopularSongStoreItems());
				
				if (forTablet) {
					applicationContext.setNewArtistSongsList(songshandler.getByArtistSongStoreItems());
					applicationContext.setNewDifficultySongsList(songshandler.getByDifficultySongStoreItems());
					applicationContext.setNewGenreSongsList(songshandler.getByGenreSongStoreItems());
					applicationContext.setNewTitleSongsList(songshandler.getByPopularSongStoreItems());
				}
			}
		} catch (ParserConfigurationException e) {
			// problems processing XML
			setPageLoadedIndex(sortBy, pageIndexInt - 1);
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (SAXException e) {
			// problems processing XML
			setPageLoadedIndex(sortBy, pageIndexInt - 1);
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			// problems processing XML
			setPageLoadedIndex(sortBy, pageIndexInt - 1);
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// no response to parse
			setPageLoadedIndex(sortBy, pageIndexInt - 1);
			// SAXParser.parse rejects a null InputSource with IllegalArgumentException, so an
			// absent response ends up here and is reported as a connection error.
			ret = Constants.NETWORK_CONNECTION_ERROR;
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Picks the counter that sortBy names: null or empty means the category counter, and an
	 * unknown non-empty key changes nothing.
	 */
	private void setPageLoadedIndex(String sortBy, int pageIndexValue) {
		if (sortBy == null || "".equals(sortBy)) {
			applicationContext.setLoadedPageIndexCategory(pageIndexValue);
		} else {
			if ("owned".equals(sortBy)) {
				applicationContext.setLoadedPageIndexOwned(pageIndexValue);
			} else if ("featured".equals(sortBy)) {
				applicationContext.setLoadedPageIndexFeatured(pageIndexValue);
			} else if ("recent".equals(sortBy)) {
				applicationContext.setLoadedPageIndexRecent(pageIndexValue);
			}
		}
		
	}
}
