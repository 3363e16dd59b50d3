/*
 * Holds process-wide state shared by the app's screens, and starts the playback objects. Android
 * runs onCreate before any activity; it picks the full or lite flag from the package name, stores
 * a device id, builds the game loop and the MIDI player, and resets playback preferences.
 * Everything else is getters and setters over plain fields with no locking, used for song store
 * pages and their paging indexes, a shopping cart with a running credit total, tablature and score
 * render data, a lazily created preview image cache, and a queue of paths deleted in one batch.
 */
package com.elnomex.guitartabs.vo;

import android.app.Application;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;

import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.util.ImageCacheManager;
import com.elnomex.guitartabs.util.MemoryCache;
import com.elnomex.guitartabs.view.MusicalScoreData;
import com.elnomex.guitartabs.view.TablatureData;
import com.elnomex.guitartabs.view.TrackRenderingData;

import java.io.File;
import java.util.ArrayList;

public class GuitarTabsApp extends Application {


	/**
	 * Set only by onCreate, and only when the package name matches one of the two constants below;
	 * for any other package it keeps its default of false.
	 */
	private boolean isFullVersion;
	
	private String uniqueDeviceId;
	
	/**
	 * Compared with equalsIgnoreCase against the running package name, so letter case in the name
	 * does not matter.
	 */
	public static final String FULL_PACKAGE = "com.elnomex.guitartabs.full";
	public static final String LITE_PACKAGE = "com.elnomex.guitartabs.lite";
	
	private ArrayList<ArrayList<TablatureData>> tablatureRenderData;
	
	private ArrayList<ArrayList<MusicalScoreData>> musicalScoreRenderData;
	
	/**
	 * Stays -1 until some caller sets it, so -1 means not yet set.
	 */
	private int screenResolution = -1;
	
	private TrackRenderingData trackRenderData;
	
	/**
	 * onCreate sets this to Constants.ACT_BROWSER; previousActivity keeps 0 until a caller sets
	 * it.
	 */
	private int currentActivity = 0;
	
	private int previousActivity = 0;
	
	/**
	 * Credit balance kept as text, starting at "0" before any caller sets it.
	 */
	private String userCredits = "0";
	
	private boolean hasRetrievedSongs = false;
	
	private boolean isRunningTabletVersion;
	
	/**
	 * Built by a field initializer, so the manager receives this Application during construction,
	 * before onCreate has run.
	 */
	private ImageCacheManager imageCacheManager = new ImageCacheManager(this);
	
	/**
	 * Page counters for the paged song store lists; all four start at 0 and change only through
	 * their setters.
	 */
	private int loadedPageIndexCategory = 0;
	private int loadedPageIndexOwned = 0;
	private int loadedPageIndexFeatured = 0;
	private int loadedPageIndexRecent = 0;
	
	/**
	 * Created on the first addToSongPreviewImageCache call; keys are song ids turned into decimal
	 * strings.
	 */
	private MemoryCache songPreviewImages;
	
	/** Tab browser list **/
	
	private ArrayList<TabBrowserCategoryListVo> tabBrowserList;
	
	/** Order by Category or Search **/
	
	private int arrangeBy;
	
	/** Text to Search for tabs **/
	private String searchValue;
	
	/** Flag to tell the browser if it is the first time user loads the app **/
	private boolean firstTime;
	
	/**
	 * Each by-list starts empty and grows through its addTo method; if a setter stores null, later
	 * addTo calls drop their items without error.
	 */
	private ArrayList<SongStoreListItemVo> byPopularSongsList = new ArrayList<SongStoreListItemVo>();
	
	private ArrayList<SongStoreListItemVo> byFeaturedSongsList = new ArrayList<SongStoreListItemVo>();
	
	private ArrayList<SongStoreListItemVo> byRecentSongsList = new ArrayList<SongStoreListItemVo>();
	
	private ArrayList<SongStoreListItemVo> byTitleSongsList = new ArrayList<SongStoreListItemVo>();
	
	private ArrayList<SongStoreListItemVo> byArtistSongsList = new ArrayList<SongStoreListItemVo>();
	
	private ArrayList<SongStoreListItemVo> byDifficultySongsList = new ArrayList<SongStoreListItemVo>();
	
	private ArrayList<SongStoreListItemVo> byGenreSongsList = new ArrayList<SongStoreListItemVo>();
	
	private ArrayList<SongStoreListItemVo> ownedSongsList = new ArrayList<SongStoreListItemVo>();

	/**
	 * Song ids held as boxed longs; starts empty and is replaced only through its setter.
	 */
	private ArrayList<Long> updatedSongs = new ArrayList<Long>();
	
	private String songStoreSearchText;
	
	private boolean songStoreHasSetLogInState = false;
	
	private boolean songStoreHasSetCredits = false;
	
	private boolean hasDeletedFromSongInfo = false;
	
	private boolean savedFromEditInfoPopup = false;
	
	private boolean fromTabInfoRelated = false;
	
	/**
	 * The new-lists are separate from the by-lists above and have no append helpers, only
	 * whole-list get and set.
	 */
	private ArrayList<SongStoreListItemVo> newFeaturedSongsList = new ArrayList<SongStoreListItemVo>();
	
	private ArrayList<SongStoreListItemVo> newRecentSongsList = new ArrayList<SongStoreListItemVo>();
	
	private ArrayList<SongStoreListItemVo> newTitleSongsList = new ArrayList<SongStoreListItemVo>();
	
	private ArrayList<SongStoreListItemVo> newArtistSongsList = new ArrayList<SongStoreListItemVo>();
	
	private ArrayList<SongStoreListItemVo> newDifficultySongsList = new ArrayList<SongStoreListItemVo>();
	
	private ArrayList<SongStoreListItemVo> newGenreSongsList = new ArrayList<SongStoreListItemVo>();
	
	private boolean isLocationEnabled;
	
	private int songStoreSortBy;
	
	/** Gp song **/
	private GpSongVo gpSong;
	
	/**
	 * Width per block; kept together with totalBlocks and musicalScoreHeight, which are each set
	 * separately.
	 */
	private ArrayList<Integer> blockWidths;
	
	private int musicalScoreHeight;
	
	private int totalBlocks;
	
	/**
	 * Null until onCreate builds it.
	 */
	private GTGameLoop gameLoop;
	
	private boolean smoothScrollEnabledPhone = false;

	private ArrayList<SoundFont> availableFonts;
	
	private ArrayList<SoundFont> loadedFonts;

	private MidiPlayer soundEngine;

	/**
	 * Empty string until a user id is set; read back through the no-argument setCurrentAmazonUser.
	 */
	private String currentAmazonUser = "";

	private boolean amazonUserLoggedIn = false;
	
	/** Files to be deleted **/
	private ArrayList<String> directoryAndFilesToBeDeleted;
	

	/**
	 * The initial values of these preferences are assigned again in onCreate, so each process
	 * start begins with the same defaults.
	 */
	private boolean isCountdownOn = true;
	
	private boolean isLeftHanded = false;

	private boolean isRenderBeatHighlight = true;
	
	private int fretboardStyle = 1;
	
	private String fingerGuide = "red";
	
	private int metronomePercent = 7;
	
	private int tempoPercent = 100;
	
	private int trackSelected;
	
	/**
	 * Items are appended only by addToShoppingCart, which also adds to totalShoppingCartCredits;
	 * the total's own setter can change it without touching the list.
	 */
	private ArrayList<SongStoreListItemVo> shoppingCartSongs = new ArrayList<SongStoreListItemVo>();
	
	private int totalShoppingCartCredits = 0;
	
	private boolean checkedOutSongs = false;
	
	private boolean isLoggedIn = false;
	
	/**
	 * Null until a username is set, independent of the isLoggedIn flag.
	 */
	private String accountUsername = null;
	
	private String beatPointerColor;

	private int previousTabID;

	private boolean musicalScoreOn;

	private boolean tablatureOn;
	
	/**
	 * A dialog object kept here so that other screens can reach it; it holds whatever the last
	 * caller stored, or null.
	 */
	private ProgressDialog loadSongProgressDialog;
	
	private ArrayList<TabBrowserListItemVo> availableTabs;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// If the package name matches neither constant, neither branch runs and the flag keeps its
		// default of false.
		if (getApplicationInfo().packageName.equalsIgnoreCase(LITE_PACKAGE)) {
			setFullVersion(false);
        }
		else if (getApplicationInfo().packageName.equalsIgnoreCase(FULL_PACKAGE)) {
			setFullVersion(true);
        }
		
		// The browser screen is recorded as the starting screen for each new process.
		setCurrentActivity(Constants.ACT_BROWSER);
		
		// Computed once per process and cached, so getUniqueDeviceId returns the same value until
		// a setter replaces it.
		setUniqueDeviceId(DeviceUtil.getUniqueDeviceId(this));
		
		// The game loop gets a reference to this Application and lives as long as the process
		// unless replaced through setGameLoop.
		this.gameLoop = new GTGameLoop(this);
		
		soundEngine = new MidiPlayer();
		
		// Reapplies the same defaults as the field initializers; values changed in an earlier run
		// are not restored here.
		isCountdownOn = true;
		
		isLeftHanded = false;
		
		isRenderBeatHighlight = true;
		
		fretboardStyle = 1;
		
		fingerGuide = "red";
	
		metronomePercent = 7;
		
		tempoPercent = 100;
	}

	public boolean isFullVersion() {
		return isFullVersion;
	}
	
	public void setFullVersion(boolean isFullVersion) {
		this.isFullVersion = isFullVersion;
	}
	
	public String getUniqueDeviceId() {
		return uniqueDeviceId;
	}

	public void setUniqueDeviceId(String deviceUniqueId) {
		this.uniqueDeviceId = deviceUniqueId;
	}


	public ArrayList<TabBrowserCategoryListVo> getTabBrowserList() {
		return tabBrowserList;
	}

	public void setTabBrowserList(ArrayList<TabBrowserCategoryListVo> tabBrowserList) {
		this.tabBrowserList = tabBrowserList;
	}

	public int getArrangeBy() {
		return arrangeBy;
	}

	public void setArrangeBy(int arrangeBy) {
		this.arrangeBy = arrangeBy;
	}

	public String getSearchValue() {
		return searchValue;
	}

	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}

	public boolean isFirstTime() {
		return firstTime;
	}

	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
	}

	public String getSongStoreSearchText() {
		return songStoreSearchText;
	}

	public void setSongStoreSearchText(String songStoreSearchText) {
		this.songStoreSearchText = songStoreSearchText;
	}
	

	public int getSongStoreSortBy() {
		return songStoreSortBy;
	}

	public void setSongStoreSortBy(int songStoreSortBy) {
		this.songStoreSortBy = songStoreSortBy;
	}

	public GpSongVo getGpSong() {
		return gpSong;
	}

	public void setGpSong(GpSongVo gpSong) {
		this.gpSong = gpSong;
	}

	public boolean isCountdownOn() {
		return isCountdownOn;
	}

	public void setCountdownOn(boolean isCountdownOn) {
		this.isCountdownOn = isCountdownOn;
	}

	public boolean isLeftHanded() {
		return isLeftHanded;
	}

	public void setLeftHanded(boolean isLeftHanded) {
		this.isLeftHanded = isLeftHanded;
	}

	public boolean isRenderBeatHighlight() {
		return isRenderBeatHighlight;
	}

	public void setRenderBeatHighlight(boolean isRenderBeatHighlight) {
		this.isRenderBeatHighlight = isRenderBeatHighlight;
	}

	public int getFretboardStyle() {
		return fretboardStyle;
	}

	public void setFretboardStyle(int fretboardStyle) {
		this.fretboardStyle = fretboardStyle;
	}

	public String getFingerGuide() {
		return fingerGuide;
	}

	public void setFingerGuide(String fingerGuide) {
		this.fingerGuide = fingerGuide;
	}

	public int getMetronomePercent() {
		return metronomePercent;
	}

	public void setMetronomePercent(int metronomePercent) {
		this.metronomePercent = metronomePercent;
	}

	public int getTempoPercent() {
		return tempoPercent;
	}

	public void setTempoPercent(int tempoPercent) {
		this.tempoPercent = tempoPercent;
	}

	public boolean isMusicalScoreOn() {
		return musicalScoreOn;
	}

	public void setMusicalScoreOn(boolean musicalScoreOn) {
		this.musicalScoreOn = musicalScoreOn;
	}

	public boolean isTablatureOn() {
		return tablatureOn;
	}

	public void setTablatureOn(boolean tablatureOn) {
		this.tablatureOn = tablatureOn;
	}

	public String getBeatPointerColor() {
		return beatPointerColor;
	}

	public void setBeatPointerColor(String beatPointerColor) {
		this.beatPointerColor = beatPointerColor;
	}

	public ProgressDialog getLoadSongProgressDialog() {
		return loadSongProgressDialog;
	}

	public void setLoadSongProgressDialog(ProgressDialog loadSongProgressDialog) {
		this.loadSongProgressDialog = loadSongProgressDialog;
	}
	

	public int getTrackSelected() {
		return trackSelected;
	}

	public void setTrackSelected(int trackSelected) {
		this.trackSelected = trackSelected;
	}
	
	public int getPreviousTabID() {
		return previousTabID;
	}

	public void setPreviousTabID(int previousTabID) {
		this.previousTabID = previousTabID;
	}
	
	public String getUserCredits() {
		return userCredits;
	}

	public void setUserCredits(String userCredits) {
		this.userCredits = userCredits;
	}

	public ArrayList<SongStoreListItemVo> getShoppingCartSongs() {
		return shoppingCartSongs;
	}

	/**
	 * Adds the item's credits to the running total. No duplicate check is made, so adding the same
	 * item twice counts its credits twice; for example, items of 3 and 5 credits bring a total of
	 * 0 to 8.
	 */
	public void addToShoppingCart(SongStoreListItemVo item) {
		if (this.shoppingCartSongs == null) {
			this.shoppingCartSongs = new ArrayList<SongStoreListItemVo>();
		}
		this.shoppingCartSongs.add(item);
		// The total is an int sum of getCredits values and is only ever increased here.
		this.totalShoppingCartCredits += item.getCredits();
	}

	public int getTotalShoppingCartCredits() {
		return totalShoppingCartCredits;
	}

	public void setTotalShoppingCartCredits(int totalShoppingCartCredits) {
		this.totalShoppingCartCredits = totalShoppingCartCredits;
	}

	public boolean isCheckedOutSongs() {
		return checkedOutSongs;
	}

	public void setCheckedOutSongs(boolean checkedOutSongs) {
		this.checkedOutSongs = checkedOutSongs;
	}

	public ArrayList<TabBrowserListItemVo> getAvailableTabs() {
		return availableTabs;
	}

	public void setAvailableTabs(ArrayList<TabBrowserListItemVo> availableTabs) {
		this.availableTabs = availableTabs;
	}
	
	/**
	 * Returns true only when the tab was appended. The list is created on first use, and contains
	 * relies on the tab type's equals method. For example, adding tab A to an empty list returns
	 * true, and adding A again returns false with the list unchanged.
	 */
	public boolean addTabToAvailableTabs(TabBrowserListItemVo tab) {
		boolean added = false;
		if (this.availableTabs == null) {
			this.availableTabs = new ArrayList<TabBrowserListItemVo>();
		}
		// After the lazy creation just above, the null test always passes, so only the contains
		// test decides the result.
		if (this.availableTabs != null 
				&& !this.availableTabs.contains(tab)) {
			this.availableTabs.add(tab);
			added = true;
		}
		return added;
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	public void setLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	public String getAccountUsername() {
		return accountUsername;
	}

	public void setAccountUsername(String accountUsername) {
		this.accountUsername = accountUsername;
	}

	public boolean isHasRetrievedSongs() {
		return hasRetrievedSongs;
	}

	public void setHasRetrievedSongs(boolean hasRetrievedSongs) {
		this.hasRetrievedSongs = hasRetrievedSongs;
	}

	public ArrayList<SongStoreListItemVo> getByPopularSongsList() {
		return byPopularSongsList;
	}

	public void setByPopularSongsList(
			ArrayList<SongStoreListItemVo> byPopularSongsList) {
		this.byPopularSongsList = byPopularSongsList;
	}

	public ArrayList<SongStoreListItemVo> getByFeaturedSongsList() {
		return byFeaturedSongsList;
	}

	public void setByFeaturedSongsList(
			ArrayList<SongStoreListItemVo> byFeaturedSongsList) {
		this.byFeaturedSongsList = byFeaturedSongsList;
	}

	public ArrayList<SongStoreListItemVo> getByRecentSongsList() {
		return byRecentSongsList;
	}

	public void setByRecentSongsList(
			ArrayList<SongStoreListItemVo> byRecentSongsList) {
		this.byRecentSongsList = byRecentSongsList;
	}

	public ArrayList<SongStoreListItemVo> getByTitleSongsList() {
		return byTitleSongsList;
	}

	public void setByTitleSongsList(ArrayList<SongStoreListItemVo> byTitleSongsList) {
		this.byTitleSongsList = byTitleSongsList;
	}

	public ArrayList<SongStoreListItemVo> getByArtistSongsList() {
		return byArtistSongsList;
	}

	public void setByArtistSongsList(
			ArrayList<SongStoreListItemVo> byArtistSongsList) {
		this.byArtistSongsList = byArtistSongsList;
	}

	public ArrayList<SongStoreListItemVo> getByDifficultySongsList() {
		return byDifficultySongsList;
	}

	public void setByDifficultySongsList(
			ArrayList<SongStoreListItemVo> byDifficultySongsList) {
		this.byDifficultySongsList = byDifficultySongsList;
	}

	public ArrayList<SongStoreListItemVo> getByGenreSongsList() {
		return byGenreSongsList;
	}

	public void setByGenreSongsList(ArrayList<SongStoreListItemVo> byGenreSongsList) {
		this.byGenreSongsList = byGenreSongsList;
	}

	public ArrayList<SongStoreListItemVo> getOwnedSongsList() {
		return ownedSongsList;
	}

	public void setOwnedSongsList(ArrayList<SongStoreListItemVo> ownedSongsList) {
		this.ownedSongsList = ownedSongsList;
	}

	public ArrayList<Long> getUpdatedSongs() {
		return updatedSongs;
	}

	public void setUpdatedSongs(ArrayList<Long> updatedSongs) {
		this.updatedSongs = updatedSongs;
	}

	public boolean isSongStoreHasSetLogInState() {
		return songStoreHasSetLogInState;
	}

	public void setSongStoreHasSetLogInState(boolean songStoreHasSetLogInState) {
		this.songStoreHasSetLogInState = songStoreHasSetLogInState;
	}

	public boolean isSongStoreHasSetCredits() {
		return songStoreHasSetCredits;
	}

	public void setSongStoreHasSetCredits(boolean songStoreHasSetCredits) {
		this.songStoreHasSetCredits = songStoreHasSetCredits;
	}

	public boolean isLocationEnabled() {
		return isLocationEnabled;
	}

	public void setLocationEnabled(boolean isLocationEnabled) {
		this.isLocationEnabled = isLocationEnabled;
	}
	
	
	public int getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(int currentActivity) {
		this.currentActivity = currentActivity;
	}

	public int getPreviousActivity() {
		return previousActivity;
	}

	public void setPreviousActivity(int previousActivity) {
		this.previousActivity = previousActivity;
	}

	public int getScreenResolution() {
		return screenResolution;
	}

	public void setScreenResolution(int screenResolution) {
		this.screenResolution = screenResolution;
	}

	public boolean isRunningTabletVersion() {
		return isRunningTabletVersion;
	}

	public void setRunningTabletVersion(boolean isRunningTabletVersion) {
		this.isRunningTabletVersion = isRunningTabletVersion;
	}

	public TrackRenderingData getTrackRenderData() {
		return trackRenderData;
	}

	public void setTrackRenderData(TrackRenderingData trackRenderData) {
		this.trackRenderData = trackRenderData;
	}

	public ArrayList<ArrayList<MusicalScoreData>> getMusicalScoreRenderData() {
		return musicalScoreRenderData;
	}

	public void setMusicalScoreRenderData(
			ArrayList<ArrayList<MusicalScoreData>> musicalScoreRenderData) {
		this.musicalScoreRenderData = musicalScoreRenderData;
	}

	public ArrayList<ArrayList<TablatureData>> getTablatureRenderData() {
		return tablatureRenderData;
	}

	public void setTablatureRenderData(
			ArrayList<ArrayList<TablatureData>> tablatureRenderData) {
		this.tablatureRenderData = tablatureRenderData;
	}

	public void setBlockWidths(ArrayList<Integer> blockWidths) {
		this.blockWidths = blockWidths;
	}
	
	public ArrayList<Integer> getBlockWidths() {
		return this.blockWidths;
	}

	public void setMusicalScoreHeight(int musicalScoreHeight) {
		this.musicalScoreHeight = musicalScoreHeight;
	}

	public int getMusicalScoreHeight() {
		return musicalScoreHeight;
	}

	public void setTotalBlocks(int totalBlocks) {
		this.totalBlocks = totalBlocks;
	}

	public int getTotalBlocks() {
		return totalBlocks;
	}

	
	public ImageCacheManager getImageCacheManager() {
		return imageCacheManager;
	}

	/**
	 * Whatever happens inside the null branch, the field ends up holding the argument passed in.
	 */
	public void setImageCacheManager(ImageCacheManager imageCacheManager) {
		if (this.imageCacheManager == null) {
			this.imageCacheManager = new ImageCacheManager(this);
		}
		this.imageCacheManager = imageCacheManager;
	}

	/**
	 * Appends a newly loaded page to the existing list rather than replacing it. A null argument
	 * makes ArrayList.addAll throw a NullPointerException.
	 */
	public void addToByPopularSongsList(ArrayList<SongStoreListItemVo> byPopularSongStoreItems) {
		if (this.byPopularSongsList != null) {
			this.byPopularSongsList.addAll(byPopularSongStoreItems);
		}
	}
	
	public void addToByArtistSongsList(ArrayList<SongStoreListItemVo> byArtistSongStoreItems) {
		if (this.byArtistSongsList != null) {
			this.byArtistSongsList.addAll(byArtistSongStoreItems);
		}
	}
	
	public void addToByDifficultySongsList(ArrayList<SongStoreListItemVo> byDifficultySongStoreItems) {
		if (this.byDifficultySongsList != null) {
			this.byDifficultySongsList.addAll(byDifficultySongStoreItems);
		}
	}
	
	public void addToByGenreSongsList(ArrayList<SongStoreListItemVo> byGenreSongStoreItems) {
		if (this.byGenreSongsList != null) {
			this.byGenreSongsList.addAll(byGenreSongStoreItems);
		}
	}
	
	public void addToByTitleSongsList(ArrayList<SongStoreListItemVo> byTitleSongStoreItems) {
		if (this.byTitleSongsList != null) {
			this.byTitleSongsList.addAll(byTitleSongStoreItems);
		}
	}
	
	/**
	 * The parameter name shows that search results can be appended to the owned list as well as
	 * owned songs.
	 */
	public void addToOwnedSongsList(ArrayList<SongStoreListItemVo> ownedOrSearchResultSongStoreItems) {
		if (this.ownedSongsList != null) {
			this.ownedSongsList.addAll(ownedOrSearchResultSongStoreItems);
		}
	}
	
	public void addToByFeaturedSongsList(ArrayList<SongStoreListItemVo> byFeaturedSongStoreItems) {
		if (this.byFeaturedSongsList != null) {
			this.byFeaturedSongsList.addAll(byFeaturedSongStoreItems);
		}
	}
	
	public void addToByRecentSongsList(ArrayList<SongStoreListItemVo> byRecentSongStoreItems) {
		if (this.byRecentSongsList != null) {
			this.byRecentSongsList.addAll(byRecentSongStoreItems);
		}
	}

	public int getLoadedPageIndexCategory() {
		return loadedPageIndexCategory;
	}

	public void setLoadedPageIndexCategory(int loadedPageIndexCategory) {
		this.loadedPageIndexCategory = loadedPageIndexCategory;
	}

	public int getLoadedPageIndexOwned() {
		return loadedPageIndexOwned;
	}

	public void setLoadedPageIndexOwned(int loadedPageIndexOwned) {
		this.loadedPageIndexOwned = loadedPageIndexOwned;
	}

	public int getLoadedPageIndexFeatured() {
		return loadedPageIndexFeatured;
	}

	public void setLoadedPageIndexFeatured(int loadedPageIndexFeatured) {
		this.loadedPageIndexFeatured = loadedPageIndexFeatured;
	}

	public int getLoadedPageIndexRecent() {
		return loadedPageIndexRecent;
	}

	public void setLoadedPageIndexRecent(int loadedPageIndexRecent) {
		this.loadedPageIndexRecent = loadedPageIndexRecent;
	}

	/**
	 * The long id is turned into its decimal string, so 42L is stored under "42". Readers must
	 * look it up with the same string form.
	 */
	public void addToSongPreviewImageCache(long songId, Bitmap bitmapPreviewImage) {
		if (this.songPreviewImages == null) {
			this.songPreviewImages = new MemoryCache();
		}
		// Storing a second bitmap under the same id goes to the same key in the MemoryCache.
		this.songPreviewImages.put(songId+"", bitmapPreviewImage);
	}

	/**
	 * Returns null when nothing has been cached yet; otherwise the result depends on the
	 * MemoryCache lookup for the string key.
	 */
	public Bitmap getSongPreviewImage(String songId) {
		if (songPreviewImages != null) {
			return this.songPreviewImages.get(songId);
		}
		return null;
	}
	
	public boolean isHasDeletedFromSongInfo() {
		return hasDeletedFromSongInfo;
	}

	public void setHasDeletedFromSongInfo(boolean hasDeletedFromSongInfo) {
		this.hasDeletedFromSongInfo = hasDeletedFromSongInfo;
	}

	public boolean isSavedFromEditInfoPopup() {
		return savedFromEditInfoPopup;
	}

	public void setSavedFromEditInfoPopup(boolean savedFromEditInfoPopup) {
		this.savedFromEditInfoPopup = savedFromEditInfoPopup;
	}

	public boolean isFromTabInfoRelated() {
		return fromTabInfoRelated;
	}

	public void setFromTabInfoRelated(boolean fromTabInfoRelated) {
		this.fromTabInfoRelated = fromTabInfoRelated;
	}
	
	public ArrayList<SongStoreListItemVo> getNewFeaturedSongsList() {
		return newFeaturedSongsList;
	}

	public void setNewFeaturedSongsList(
			ArrayList<SongStoreListItemVo> newFeaturedSongsList) {
		this.newFeaturedSongsList = newFeaturedSongsList;
	}

	public ArrayList<SongStoreListItemVo> getNewRecentSongsList() {
		return newRecentSongsList;
	}

	public void setNewRecentSongsList(ArrayList<SongStoreListItemVo> newRecentSongsList) {
		this.newRecentSongsList = newRecentSongsList;
	}

	public ArrayList<SongStoreListItemVo> getNewTitleSongsList() {
		return newTitleSongsList;
	}

	public void setNewTitleSongsList(ArrayList<SongStoreListItemVo> newTitleSongsList) {
		this.newTitleSongsList = newTitleSongsList;
	}

	public ArrayList<SongStoreListItemVo> getNewArtistSongsList() {
		return newArtistSongsList;
	}

	public void setNewArtistSongsList(ArrayList<SongStoreListItemVo> newArtistSongsList) {
		this.newArtistSongsList = newArtistSongsList;
	}

	public ArrayList<SongStoreListItemVo> getNewDifficultySongsList() {
		return newDifficultySongsList;
	}

	public void setNewDifficultySongsList(
			ArrayList<SongStoreListItemVo> newDifficultySongsList) {
		this.newDifficultySongsList = newDifficultySongsList;
	}

	public ArrayList<SongStoreListItemVo> getNewGenreSongsList() {
		return newGenreSongsList;
	}

	public void setNewGenreSongsList(ArrayList<SongStoreListItemVo> newGenreSongsList) {
		this.newGenreSongsList = newGenreSongsList;
	}
	
	public GTGameLoop getGameLoop() {
		return gameLoop;
	}

	public void setGameLoop(GTGameLoop gameLoop) {
		this.gameLoop = gameLoop;
	}

	public boolean isSmoothScrollEnabledPhone() {
		return smoothScrollEnabledPhone;
	}

	public void setSmoothScrollEnabledPhone(boolean smoothScrollEnabledPhone) {
		this.smoothScrollEnabledPhone = smoothScrollEnabledPhone;
	}

	public ArrayList<SoundFont> getAvailableSoundFonts() {
		return availableFonts;
	}

	/**
	 * The argument must not be null, because its size is logged straight after it is stored.
	 */
	public void setAvailableSoundFonts(ArrayList<SoundFont> availableSoundFonts) {
		if (this.availableFonts == null) {
			this.availableFonts = new ArrayList<SoundFont>();
		}
		// The list built just above is discarded, and the field holds the caller's list itself.
		this.availableFonts = availableSoundFonts;
		// Logs the soundfont count under the JNIFluidsynth tag.
		Log.i("JNIFluidsynth", "Total soundfonts: "+this.availableFonts.size());
	}

	public MidiPlayer getSoundEngine() {
		return soundEngine;
	}

	public void setSoundEngine(MidiPlayer soundEngine) {
		this.soundEngine = soundEngine;
	}
	
	public void setCurrentAmazonUser(String userId) {
		this.currentAmazonUser = userId;
	}

	/**
	 * This no-argument overload returns the stored user id, which starts as an empty string.
	 */
	public String setCurrentAmazonUser() {
		return (this.currentAmazonUser);
	}

	public boolean isAmazonUserLoggedIn() {
		return amazonUserLoggedIn;
	}

	public void setAmazonUserLoggedIn(boolean userLoggedIn) {
		this.amazonUserLoggedIn = userLoggedIn;
	}
	
	public ArrayList<String> getDirectoryAndFilesToBeDeleted() {
		return directoryAndFilesToBeDeleted;
	}

	public void setDirectoryAndFilesToBeDeleted(ArrayList<String> directoryAndFilesToBeDeleted) {
		this.directoryAndFilesToBeDeleted = directoryAndFilesToBeDeleted;
	}
	
	/**
	 * Queues a path for the next resetListToBeDeleted call. The list is created on first use, and
	 * the same path can be queued more than once.
	 */
	public void addFileToBeDeleted(String aPath) {
		if (this.directoryAndFilesToBeDeleted == null) {
			this.directoryAndFilesToBeDeleted = new ArrayList<String>();
		}
		this.directoryAndFilesToBeDeleted.add(aPath);
	}
	
	/**
	 * Tries to delete each queued path, logs each result under the MidiPreview tag, and then
	 * empties the queue. Failed paths are dropped rather than kept for a later retry. For example,
	 * if a queue holds one missing path and one deletable file, both are logged SUCCESS and the
	 * queue ends empty.
	 */
	public void resetListToBeDeleted() {
		boolean success = false;
		// A null or empty queue makes this a no-op with no logging.
		if (this.directoryAndFilesToBeDeleted != null && !this.directoryAndFilesToBeDeleted.isEmpty()) {
			for (int ii=0; ii < this.directoryAndFilesToBeDeleted.size(); ii++) {
				// The result resets to true for each path. A path that no longer exists counts as
				// a success, and a false return from delete() or an exception logs FAILED.
				success = true;
				try {
					File theFile = new File(this.directoryAndFilesToBeDeleted.get(ii));
					// File.delete removes a directory only when it is empty; otherwise it returns
					// false and the path is logged FAILED.
					if (theFile != null && theFile.exists()) {
						success = theFile.delete();
					}
				}
				catch(Exception e) {
					success = false;
					// The message carries a millisecond timestamp and the failing path; the loop
					// then goes on to the remaining paths.
					Log.e("MidiPreview", System.currentTimeMillis() + " ERROR ON resetListToBeDeleted : deleting: "+this.directoryAndFilesToBeDeleted.get(ii));
					e.printStackTrace();
				}
				
				if (success) {
					Log.i("MidiPreview", System.currentTimeMillis() + " Deletion of "+this.directoryAndFilesToBeDeleted.get(ii)+" SUCCESS!");
				}
				else {
					Log.i("MidiPreview", System.currentTimeMillis() + " Deletion of "+this.directoryAndFilesToBeDeleted.get(ii)+" FAILED!");
				}
			}
			// Runs after every path has been tried, whatever the outcome, so each call handles
			// only the paths queued before it.
			this.directoryAndFilesToBeDeleted.clear();
		}
	}
}
