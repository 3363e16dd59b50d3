/*
 * An Android screen for browsing, searching and buying songs from an online tab store, with a
 * shopping cart and downloads of songs the user already owns. The song lists, page counters, cart,
 * credits and log-in state all live in the shared GuitarTabsApp object. retrieveSongStoreSongs
 * copies the list references from that object into this activity, and refreshSongStoreList picks
 * one list by the sortBy code and wraps it in a new SongStoreListAdapter. For the title, artist,
 * difficulty and genre views, that list first gets section-header rows. As the adapter draws rows,
 * it calls requestForMoreSongs, which starts a background page fetch near the end of each 30-item
 * page; the result comes back through RequestMoreSongs. Account details, credits and owned-song
 * downloads each run in their own AsyncTask, whose onPostExecute updates the shared state and
 * closes the shared progress dialog.
 */
package com.elnomex.guitartabs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.billing.GetUserCredits;
import com.elnomex.guitartabs.business.RetrieveMoreSongStoreItemsTask;
import com.elnomex.guitartabs.business.RetrieveSongStoreItemsTask;
import com.elnomex.guitartabs.business.TabBrowserService;
import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DownloadSongUtil;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.util.GetAccountDetailsXmlHandler;
import com.elnomex.guitartabs.util.ImageLoader;
import com.elnomex.guitartabs.util.SongDownloadXmlHandler;
import com.elnomex.guitartabs.util.Tools;
import com.elnomex.guitartabs.util.UpdatedSongsXmlHandler;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.SongDownloadDetailVo;
import com.elnomex.guitartabs.vo.SongStoreDetailVo;
import com.elnomex.guitartabs.vo.SongStoreListItemVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implements OnTouchListener so that a touch on the main layout or on any list row hides the soft
 * keyboard; onTouch returns false, so the touch still reaches click handling.
 */
public class SongStoreActivity
        extends BaseListActivity implements
        OnTouchListener {

	/**
	 * DIALOG_DOWNLOAD_FINISHED and DIALOG_TRANSFER_PURCHASE_INFO are ids for showDialog and
	 * onCreateDialog. CLOSE_LOAD_DIALOG is a Message.what value that only closeDialogHandler
	 * checks.
	 */
	private static final int DIALOG_DOWNLOAD_FINISHED = 1;
	private static final int CLOSE_LOAD_DIALOG = 10;
	private static final int DIALOG_TRANSFER_PURCHASE_INFO = 2; 
	/**
	 * Used as the log tag; it is read from resources in onCreate before any logging.
	 */
	private String logAppName;
    /**
     * Code that picks the list refreshSongStoreList shows: 0 title, 1 artist, 2 difficulty, 3
     * genre, 4 owned, 5 search result, 6 recent, 7 featured. Search results are stored in
     * ownedSongsList, which is why 4 and 5 share a branch.
     */
    private int sortBy = 0; 	
    private EditText searchEditText;
    /**
     * These fields normally point at the lists returned by the application object. A search
     * replaces each one with a filtered copy until retrieveSongStoreSongs points them back.
     */
    private ArrayList<SongStoreListItemVo> byTitleSongsList = new ArrayList<SongStoreListItemVo>();
    private ArrayList<SongStoreListItemVo> byPopularSongsList = new ArrayList<SongStoreListItemVo>();
    private ArrayList<SongStoreListItemVo> byArtistSongsList = new ArrayList<SongStoreListItemVo>();
    private ArrayList<SongStoreListItemVo> byDifficultySongsList = new ArrayList<SongStoreListItemVo>();
    private ArrayList<SongStoreListItemVo> byGenreSongsList = new ArrayList<SongStoreListItemVo>();
    /**
     * Holds the owned songs or, after a search, the merged search result that sortBy 5 displays.
     */
    private ArrayList<SongStoreListItemVo> ownedSongsList = new ArrayList<SongStoreListItemVo>();
    private ArrayList<SongStoreListItemVo> byFeaturedSongsList = new ArrayList<SongStoreListItemVo>();
    private ArrayList<SongStoreListItemVo> byRecentSongsList = new ArrayList<SongStoreListItemVo>();
    private GuitarTabsApp appContext;
    private SongStoreDetailVo songItem;
    private SongStoreListAdapter songStoreListAdapter;
    /**
     * Written by downloadSong on the download task's background thread, then read by
     * saveDownloadedSongs. It is set to null before each owned-song download starts.
     */
    private ArrayList<SongDownloadDetailVo> downloadedSongs;
    private AdView adView;
    /**
     * Loads cover images for list rows at dynamicSize pixels. onDestroy clears its cache and stops
     * its downloads.
     */
    private ImageLoader imageLoader; 
    private RadioButton sortTitle;
    private RadioButton sortMore;
    private RadioButton sortArtist;
    private RadioButton sortDifficulty;
    private RadioButton sortGenre;
    private RadioButton sortFeatured;
    private RadioButton sortPurchased;
    private RadioButton sortBrowse;
    /**
     * Labels for the single-choice dialog of the More button. onCreate replaces all three with
     * string resources, and newAdditionalSort maps the chosen index 0, 1, 2 to sort codes 7, 4, 6.
     */
    String[] moreItems = new String[]{"Staff Picks", "Recent Songs", "Purchased Songs"};
    /**
     * One shared progress dialog. Every place that shows a new one first dismisses the old one, so
     * at most one stays on screen; async tasks dismiss it when they finish.
     */
    private ProgressDialog progressDialog = null;
    /**
     * True only while onConfigurationChanged rebuilds the UI, so setupGeneralUi and
     * setupSorterButtons restore the search text and sort from the application object.
     */
    private boolean screenRotated = false;
    private RelativeLayout popupSortBar;
    private ImageButton clearSearchBar; 
    /**
     * Set by the clear button just before it empties the search field, so afterTextChanged can
     * tell that emptying apart from the user deleting the text.
     */
    private boolean fromClearButton = false;
    /**
     * Whether the log-in state has already been seen as logged in. onResume uses it to reload the
     * store exactly once when a log-in happens while this screen exists.
     */
    private boolean previouslyLoggedIn = false;
    /**
     * Cover art size in pixels. The 70 is replaced in onCreate by the intrinsic height of the
     * placeholder drawable, before the ImageLoader is created with it.
     */
    int dynamicSize = 70;
    /**
     * Remembers that the Browse button opened the popup sort bar, so updateSorterButtonChecked can
     * reopen it after a rebuild.
     */
    private boolean browseChecked = false;
    /**
     * Read from the launching intent. When true, leaving through the back button starts
     * TabBrowserActivity, and no RESULT_OK is set.
     */
    private boolean fromTabInfo = false;
    /**
     * While true, getView skips page requests, because the shown list is a filtered copy and not a
     * paged server list. A search sets it, and any sort button clears it.
     */
    private boolean isSearchMode = false;
    
    /**
     * Sets the layout for the current orientation before configureUi looks up views, measures
     * cover art from the placeholder, and creates the image loader. It then starts the account and
     * credit lookups. The store list loads only if the secure settings list at least one allowed
     * location provider; with none, a warning dialog is shown and location is marked disabled. A
     * timer then hides the location popup after two seconds.
     */
    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logAppName = getResources().getString(
                R.string.app_name);
        // Defaults to false when the extra is missing, so a plain launch behaves as if it did not
        // come from the tab info screen.
        fromTabInfo = getIntent().getBooleanExtra("FROM_TAB_INFO", false); 

        FlurryUtils.logEvent(this, FlurryUtils.SONG_STORE_EVENT);
        
        setOrientationContentView();
        
        // getIntrinsicHeight is in pixels for the current density. With a 90 px placeholder,
        // covers and their layout params in getView become 90 by 90.
        Drawable placeHolderDrawable = getResources().getDrawable(R.drawable.cover_art_default);
        dynamicSize = placeHolderDrawable.getIntrinsicHeight();
        Log.i(logAppName, "New dynamic size of cover art: " + dynamicSize);
        
        moreItems[0] = getResources().getString(R.string.song_store_sort_button_staff_picks); 
        moreItems[1] = getResources().getString(R.string.song_store_sort_button_purchased_songs);
        moreItems[2] = getResources().getString(R.string.song_store_sort_button_recent_songs);
        
        appContext = ((GuitarTabsApp)getApplicationContext());
        imageLoader = new ImageLoader(appContext, dynamicSize);
        // init is true, so configureUi wires views but does not build the list yet; the song lists
        // are filled later by displayAllSongs or its task.
        configureUi(true);
        
        logAppName = getResources().getString(
                R.string.app_name);        
        
        // Both flags are cleared on each entry, so this screen's own account and credit tasks must
        // set them again.
        appContext.setSongStoreHasSetCredits(false);
        appContext.setSongStoreHasSetLogInState(false);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm.getNetworkCountryIso();
        Log.i("SOJ", "Country Code: " + country);
        // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of provider names; it is empty or
        // null when no location provider is allowed.
        String provider = Settings.Secure.getString(getContentResolver(), Secure.LOCATION_PROVIDERS_ALLOWED);
        Log.i("SOJ", "Provider: " + provider);
        // Account and credit lookups start before the location check, so they run even when the
        // store list is not loaded.
        // The log-in state on entering the store counts as known, so the first resume does not
        // load the songs again.
        confirmIfAccountIsLoggedIn();
        retrieveLogInState();
        retrieveUserCredits();
        // The null check comes first, so equalsIgnoreCase is never called on null. Skipping
        // displayAllSongs here leaves the list empty, and sortList also refuses to refresh while
        // location is disabled.
        if(null == provider || provider.equalsIgnoreCase("")){
        	appContext.setLocationEnabled(false);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setPositiveButton(getResources().getString(R.string.alert_dialog_okay), null);
            alertDialog.setMessage(getResources().getString(R.string.location_services_warning));
            alertDialog.setTitle(getResources().getString(R.string.location_services_label));
            alertDialog.show();
        } else {     
        	appContext.setLocationEnabled(true);
        	displayAllSongs();
        }
        
        // TimerTask.run executes on the timer's own thread, so the visibility change is posted
        // with runOnUiThread. timer.cancel after the single run ends that thread.
        final Timer timer = new Timer();
        final TimerTask task = new TimerTask() {
        	
            @Override
            public void run() {
                final RelativeLayout popup = (RelativeLayout) findViewById(R.id.song_store_popup_location);
                runOnUiThread(new Runnable() {
                	
                    public void run()
                    {
                    	popup.setVisibility(View.GONE);
                    	popup.invalidate();
                    }
                    
                });
                timer.cancel();
            }
            
        };
        timer.schedule(task, 2000);
    }
    
    /**
     * Shows the full store. After a search (sortBy 5), it first restores the last real sort code
     * from the application object and checks its button. If songs have never been fetched, it
     * resets all four page counters and starts RetrieveSongsTask, which refreshes the list when
     * done; otherwise it re-reads the stored lists and refreshes at once. Ads are requested in
     * both cases.
     */
    public void displayAllSongs(){
    	if (sortBy == 5) {
            sortBy = appContext.getSongStoreSortBy();
            updateSorterButtonChecked(sortBy);
        }
        // If initial time entering song store display all SongStoreList
        if (!appContext.isHasRetrievedSongs()) {
            if (null != progressDialog && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog
                    .show(SongStoreActivity.this,
                          null, getResources()
                          .getString(R.string.loading_dialog), true);
            
            // Counter 0 means only the first page is loaded, so requestForMoreSongs asks for page
            // 1 next in every section.
            appContext.setLoadedPageIndexCategory(0);
            appContext.setLoadedPageIndexOwned(0);
            appContext.setLoadedPageIndexFeatured(0);
            appContext.setLoadedPageIndexRecent(0);
            
            new RetrieveSongsTask(appContext)
                    .execute();
        } else {     
            // Re-reading first discards any search-filtered copies, so the refresh shows
            // unfiltered data.
            retrieveSongStoreSongs();
            refreshSongStoreList();
        }
        loadAds();
    }
    
    /**
     * Points each local list field at the list the application object returns for it. This undoes
     * searchOnSongStoreItems, which replaces these fields with filtered lists.
     */
    private void retrieveSongStoreSongs() {
        byTitleSongsList = appContext.getByTitleSongsList();
        byFeaturedSongsList = appContext.getByFeaturedSongsList();
        byRecentSongsList = appContext.getByRecentSongsList();
        byArtistSongsList = appContext.getByArtistSongsList();
        byGenreSongsList = appContext.getByGenreSongsList();
        byDifficultySongsList = appContext.getByDifficultySongsList();
        ownedSongsList = appContext.getOwnedSongsList(); 
    }
    
    /**
     * Runs when the keyboard's search action fires. With non-empty text, for example "Rock", it
     * clears the sort buttons, sets sortBy to 5, and filters all lists on "rock" before redrawing.
     * With empty text the list is left as it is. The keyboard is hidden and ads reloaded either
     * way.
     */
    public void displaySongsSearchResult() {
    	String currSearchValue = "";
        if (searchEditText != null) {
        	currSearchValue = searchEditText.getText()
        		.toString();
        }
        boolean hasSearch = (null != currSearchValue && !currSearchValue.equals("")) ? true : false; 
        if (hasSearch) {
        	// clearCheck leaves no sort button selected while the merged search result is shown.
        	RadioGroup sorterGroup = (RadioGroup) findViewById(R.id.song_store_group);
        	sorterGroup.clearCheck();
        	
        	sortBy = 5;
        	searchOnSongStoreItems(currSearchValue.toLowerCase());
        	refreshSongStoreList();
        } 
        hideKeyboard(); 
        loadAds();
    }
    
    /**
     * Filters all seven stored lists with the same pattern, then merges them in a fixed order
     * (title, featured, recent, artist, genre, difficulty, owned). contains uses the item class's
     * equals, so an item found in several lists appears once, at the place where the earliest list
     * put it. The merged list goes into ownedSongsList, the list refreshSongStoreList shows for
     * code 5, without separators. Each contains call scans the merged list, so the cost grows with
     * the square of the match count.
     */
    private void searchOnSongStoreItems(String pattern) {
    	byTitleSongsList = searchOnList(appContext.getByTitleSongsList(), pattern);
        byFeaturedSongsList =  searchOnList(appContext.getByFeaturedSongsList(), pattern);
        byRecentSongsList = searchOnList(appContext.getByRecentSongsList(), pattern);
        byArtistSongsList = searchOnList(appContext.getByArtistSongsList(), pattern);
        byGenreSongsList = searchOnList(appContext.getByGenreSongsList(), pattern);
        byDifficultySongsList = searchOnList(appContext.getByDifficultySongsList(), pattern);
        ownedSongsList = searchOnList(appContext.getOwnedSongsList(), pattern);
        
        ArrayList<SongStoreListItemVo> combinedSearch = new ArrayList<SongStoreListItemVo>();
        for (SongStoreListItemVo item : byTitleSongsList) {
        	if (!combinedSearch.contains(item)) {
        		combinedSearch.add(item);
        	}
        }
        for (SongStoreListItemVo item : byFeaturedSongsList) {
        	if (!combinedSearch.contains(item)) {
        		combinedSearch.add(item);
        	}
        }
        for (SongStoreListItemVo item : byRecentSongsList) {
        	if (!combinedSearch.contains(item)) {
        		combinedSearch.add(item);
        	}
        }
        for (SongStoreListItemVo item : byArtistSongsList) {
        	if (!combinedSearch.contains(item)) {
        		combinedSearch.add(item);
        	}
        }
        for (SongStoreListItemVo item : byGenreSongsList) {
        	if (!combinedSearch.contains(item)) {
        		combinedSearch.add(item);
        	}
        }
        for (SongStoreListItemVo item : byDifficultySongsList) {
        	if (!combinedSearch.contains(item)) {
        		combinedSearch.add(item);
        	}
        }
        for (SongStoreListItemVo item : ownedSongsList) {
        	if (!combinedSearch.contains(item)) {
        		combinedSearch.add(item);
        	}
        }
        // The other filtered fields keep their filtered contents until retrieveSongStoreSongs
        // restores them.
        ownedSongsList =  combinedSearch;
    }
    
    /**
     * Keeps items whose title, artist or genre contains the pattern. The caller passes the pattern
     * already lower-cased, and each field is lower-cased here, so the match ignores case: "bea"
     * matches the title "Beat It". All three fields must be non-null. The input list is not
     * changed.
     */
    private ArrayList<SongStoreListItemVo> searchOnList(ArrayList<SongStoreListItemVo> list, String pattern) {
    	ArrayList<SongStoreListItemVo> searchList = new ArrayList<SongStoreListItemVo>();
    	for (SongStoreListItemVo item : list) {
    		if (item.getTitle().toLowerCase().indexOf(pattern) >= 0 ||
    			item.getArtist().toLowerCase().indexOf(pattern) >= 0 ||
    			item.getGenre().toLowerCase().indexOf(pattern) >= 0) {
    				searchList.add(item);
    			}
    	}
    	return searchList;
    }

    /**
     * The device id is sent as the binding key; GetAccountDetails stores the log-in state and
     * username on the application object when it succeeds.
     */
    private void retrieveLogInState() {
        new GetAccountDetails().execute(appContext.getUniqueDeviceId());
    }
    
    /**
     * Shows the cart size as text and switches to the blue cart image whenever the cart holds at
     * least one song.
     */
    private void updateShoppingCartIcon() {
        int numItems = appContext.getShoppingCartSongs().size();
        
        TextView numTextView = (TextView) findViewById(R.id.shopping_cart_num_items);
        numTextView.setText(numItems + "");
        
        ImageButton shoppingCartButton = (ImageButton) findViewById(R.id.shopping_cart_button);
        Resources resources = getResources();
        
        if (numItems > 0) {
            shoppingCartButton.setImageDrawable(resources.getDrawable(R.drawable.shopping_cart_button_blue_landscape));
        } else {
            shoppingCartButton.setImageDrawable(resources.getDrawable(R.drawable.shopping_cart_button_landscape));
        }
    }
    
    /**
     * Picks one of three refresh paths. After a checkout, it reloads the store and clears the
     * flag. On the first resume after a log-in is seen, it forces a fresh fetch, because owned
     * flags and prices may differ. Otherwise it only redraws, so cart and updated flags changed on
     * other screens show up. Credits and the cart icon are refreshed every time.
     */
    @Override
    protected
    void onResume() {
        super.onResume();
        if(appContext.isCheckedOutSongs()){
            
            displayAllSongs();
            appContext.setCheckedOutSongs(false);
        }else{
            // previouslyLoggedIn becomes true here, so this reload happens only once per log-in on
            // this activity instance.
            if (!previouslyLoggedIn && appContext.isLoggedIn()) {
                appContext.setHasRetrievedSongs(false);
                displayAllSongs();
                previouslyLoggedIn = true;
            } else {    
                refreshSongStoreList();
            }
        }
        confirmIfAccountIsLoggedIn();
        updateUserCredits(appContext.getUserCredits());
        updateShoppingCartIcon();
    }

    /**
     * With songs still in the cart, asks before leaving. Continuing empties the cart, sets its
     * credit total to 0 and finishes without setting a result. An empty cart finishes with
     * RESULT_OK. Both paths mark the browser as the current activity.
     */
    @Override
    public void onBackPressed() {
        int numItems = appContext.getShoppingCartSongs().size();
        
        if (numItems > 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            
            alertDialog.setPositiveButton(getResources().getString(R.string.alert_dialog_continue), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which)
                {
                    appContext.getShoppingCartSongs().clear();
                    appContext.setTotalShoppingCartCredits(0);
                    ((GuitarTabsApp) getApplicationContext()).setCurrentActivity(Constants.ACT_BROWSER);
                    finish();    
                }
            });
            alertDialog.setNegativeButton(getResources().getString(R.string.alert_dialog_cancel), null);
            alertDialog.setMessage(getResources().getString(R.string.shopping_cart_empty));
            alertDialog.setTitle(getResources().getString(R.string.song_store_label));
            alertDialog.show();
        } else {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            ((GuitarTabsApp) getApplicationContext()).setCurrentActivity(Constants.ACT_BROWSER);
            finish();
        }
    }

    /**
     * Wires the views of the layout now set. init is true on the first call from onCreate, where
     * the lists are still empty. On rotation it is false, so the list and ads are rebuilt in the
     * new layout.
     */
    private void configureUi(boolean init) {
        setupGeneralUi();    
        setupSorterButtons();
        updateShoppingCartIcon(); 
        if (!init) {
            refreshSongStoreList();
            loadAds();
        }
    }
    
    private void retrieveUserCredits() {
        new UpdateUserCredits().execute(appContext.getUniqueDeviceId());
    }
    
    /**
     * Only stores the value; the credits bar is not redrawn here.
     */
    public void updateUserCredits(String result) {
        appContext.setUserCredits(result);
    }

    /**
     * Stops image work and destroys the ad view before super.onDestroy. A progress dialog still
     * showing is dismissed so it does not outlive the window.
     */
    @Override
    protected
    void onDestroy() {
        imageLoader.clearCache();
        imageLoader.stopAllDownloads();
        adView.destroy();
        if (null != progressDialog && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        super.onDestroy();
        
    }

    /**
     * The activity handles rotation itself, so the layout is swapped and every view reference and
     * listener must be rebuilt. The search text and sort code are stored on the application object
     * before configureUi, because setupGeneralUi and setupSorterButtons read them back while
     * screenRotated is true. A stored code 5 later checks the title button through the default
     * case of updateSorterButtonChecked.
     */
    @Override
    public
    void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        
        setOrientationContentView();
        screenRotated = true; 
        final RelativeLayout popup = (RelativeLayout) findViewById(R.id.song_store_popup_location);
        popup.setVisibility(View.GONE);
        appContext.setSongStoreSearchText(searchEditText.getText().toString());
        appContext.setSongStoreSortBy(sortBy);
        configureUi(false);
        screenRotated = false;
    }

    /**
     * Only portrait and landscape are handled; any other orientation value keeps the current
     * content view.
     */
    private void setOrientationContentView() {
        int orientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            setContentView(R.layout.song_store_screen_2);
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            setContentView(R.layout.song_store_screen_landscape_2);
        }
    }
    
    /**
     * Works on a copy: songs flagged owned are removed from it and the input list is left as it
     * was. remove(Object) drops the first equal element on each pass.
     */
    private ArrayList<SongStoreListItemVo> removeOwnedSongs(ArrayList<SongStoreListItemVo> songStoreItems){
        ArrayList<SongStoreListItemVo> tmpSongsList = new ArrayList<SongStoreListItemVo>();
        
        tmpSongsList.addAll(songStoreItems);
        for (SongStoreListItemVo song : songStoreItems) {
            if (song.isOwned()) {
                tmpSongsList.remove(song);
            }
        }
        
        return tmpSongsList;
    }

    /**
     * The reverse of removeOwnedSongs: the returned copy keeps only songs flagged owned.
     */
    private ArrayList<SongStoreListItemVo> retainOwnedSongs(ArrayList<SongStoreListItemVo> songStoreItems){
        ArrayList<SongStoreListItemVo> tmpSongsList = new ArrayList<SongStoreListItemVo>();
        
        tmpSongsList.addAll(songStoreItems);
        for (SongStoreListItemVo song : songStoreItems) {
            if (!song.isOwned()) {
                tmpSongsList.remove(song);
            }
        }
        
        return tmpSongsList;
    }
    /**
     * Builds a fresh adapter on each call. The category sorts (0 to 3) get section headers; owned,
     * search, recent and featured lists are shown as they are. Search code 5 is never saved as the
     * stored sort, so a later displayAllSongs or rotation can return to the real one. Any code
     * outside 0 to 7 keeps the previous adapter.
     */
    private void refreshSongStoreList() {
        // Depending on sort by use correct top level song list 
        if (sortBy == 0) {
            updateInCartStatus(byTitleSongsList);
            songStoreListAdapter = new SongStoreListAdapter(generateNewDataWithSeparators(byTitleSongsList), sortBy);
        } else if (1 == sortBy) {
            updateInCartStatus(byArtistSongsList);
            songStoreListAdapter = new SongStoreListAdapter(generateNewDataWithSeparators(byArtistSongsList), sortBy);
        } else if (2 == sortBy) {
            updateInCartStatus(byDifficultySongsList);
            songStoreListAdapter = new SongStoreListAdapter(generateNewDataWithSeparators(byDifficultySongsList), sortBy);
        } else if (3 == sortBy) {
            updateInCartStatus(byGenreSongsList);
            songStoreListAdapter = new SongStoreListAdapter(generateNewDataWithSeparators(byGenreSongsList), sortBy);
        } else if (4 == sortBy || 5 == sortBy) {
            updateInCartStatus(ownedSongsList);
            // Marks each owned song as updated or not, from the updated-song ids stored on the
            // application object, so getView can show the updated label.
            checkForUpdatedSongs(ownedSongsList);
            songStoreListAdapter = new SongStoreListAdapter(ownedSongsList, sortBy);
        } else if (6 == sortBy) {
            songStoreListAdapter = new SongStoreListAdapter(byRecentSongsList, sortBy);        
        } else if (7 == sortBy) {
            songStoreListAdapter = new SongStoreListAdapter(byFeaturedSongsList, sortBy);
        }
        
        if (sortBy != 5) {
            appContext.setSongStoreSortBy(sortBy);
        }
        setListAdapter(songStoreListAdapter);
        
    }
    
    /**
     * Sets the flag on every item, true or false, so a flag from an earlier pass never lingers.
     * contains checks the song id against the stored updated list.
     */
    private void checkForUpdatedSongs(ArrayList<SongStoreListItemVo> ownedSongsList) {
        for (SongStoreListItemVo ownedSong : ownedSongsList) {
            if (appContext.getUpdatedSongs().contains(ownedSong.getSongId())) {
                ownedSong.setUpdated(true);
            } else {
                ownedSong.setUpdated(false);
            }
        }
    }

    /**
     * Returns a new list in which a header row comes before the first song of each new header
     * value. A header value is added only the first time it is met, so the input must already be
     * grouped by that value; for example artists A, A, B give [A header, A, A, B header, B]. The
     * header comes from the artist (1), difficulty (2) or genre (3), and otherwise from the
     * title's first upper-cased letter, which needs a non-empty title.
     */
    private ArrayList<SongStoreListItemVo> generateNewDataWithSeparators(ArrayList<SongStoreListItemVo> songListData) {
        ArrayList<SongStoreListItemVo> tmpSongList = songListData;
        ArrayList<SongStoreListItemVo> groupedSongList = new ArrayList<SongStoreListItemVo>();
        ArrayList<String> separators = new ArrayList<String>();
        ArrayList<String> groups = new ArrayList<String>();
        // Localized genre names. A position found by findEnglishGenrePosition is used only when it
        // is above 0 and inside this list, so position 0 and out-of-range positions keep the raw
        // text.
        ArrayList<String> genres = TabBrowserService.getInstance().getGenreList(this);
        
        for(SongStoreListItemVo songVo : tmpSongList) {
            String header = null;
            // In the artist sort the raw artist text is passed through the genre lookup. A null or
            // blank artist falls under the unknown-genre string.
            if (sortBy == 1) {
                String tmpStr = songVo.getArtist();
                header = tmpStr;
                String unknownArtist = getResources().getString(R.string.unknown_genre);
                if(tmpStr != null) {
                    tmpStr = tmpStr.trim();
                    if(tmpStr.length() > 0) {
                       int pos = DownloadSongUtil.findEnglishGenrePosition(this, tmpStr);
                       if (genres != null && genres.size() > 0) { 
                           if (pos > 0 && genres.size() > pos ) {
                               String tmpA = genres.get(pos);
                               if (tmpA != null) {
                                   header = tmpA;
                               }
                           }
                       }  
                    } else {
                        header = unknownArtist;
                    }
                } else {
                    header = unknownArtist;
                }
            } else if (sortBy == 2) {
                String diffStr = songVo.getDifficulty();
                if (TabBrowserService.isNumeric(diffStr)) {
                    int diff = Integer.parseInt(diffStr);
                    switch(diff) {
                        case 1:
                            header = getResources().getString(R.string.dificulty_1);
                            break;
                        case 2:
                            header = getResources().getString(R.string.dificulty_2);
                            break;
                        case 3:
                            header = getResources().getString(R.string.dificulty_3);
                            break;
                        default:
                            header = getResources().getString(R.string.dificulty_4);
                            break;
                    }
                } else if (diffStr.trim().equalsIgnoreCase("beginner")) {
                    header = getResources().getString(R.string.dificulty_1);
                } else if (diffStr.trim().equalsIgnoreCase("intermediate")) {
                    header = getResources().getString(R.string.dificulty_2);
                } else if (diffStr.trim().equalsIgnoreCase("expert")) {
                    header = getResources().getString(R.string.dificulty_3);
                } else {
                    header = diffStr;
                }
            } else if (sortBy == 3) {              
                String tmpStr = songVo.getGenre();
                header = tmpStr;
                String unknownGenre = getResources().getString(R.string.unknown_genre);
                if(tmpStr != null) {
                    tmpStr = tmpStr.trim();
                    if(tmpStr.length() > 0) {
                       int pos = DownloadSongUtil.findEnglishGenrePosition(this, tmpStr);
                       if (genres != null && genres.size() > 0 ) {
                           if (pos > 0 && genres.size() > pos ) { 
                               String tmpG = genres.get(pos);
                               if (tmpG != null) {
                                   header = tmpG;
                               }
                           }
                       }
                    } else {
                        header = unknownGenre;
                    }
                } else {
                    header = unknownGenre;
                }
            } else if (sortBy == 4) {
                header = songVo.getTitle().trim().toUpperCase().substring(0,1);;    
            } else {
                header = songVo.getTitle().trim().toUpperCase().substring(0,1);  
            }
            // Headers are matched by exact string, so the lookups above must return the same text
            // for songs meant to share a group.
            if (!separators.contains(header)) {
                separators.add(header); 
                SongStoreListItemVo headerVo = new SongStoreListItemVo();
                headerVo.setSectionHeader(true);
                headerVo.setSectionTitle(header);
                groupedSongList.add(headerVo);
            }
            groupedSongList.add(songVo);
        }
        return groupedSongList;
    }
    
    /**
     * Shows exactly one of three bars. When owned songs are not shown, the credits bar appears;
     * when they are and the user is logged out, the transfer-purchases bar; when logged in, the
     * logged-in bar. Visibility is set only when it differs from the current value. The ad
     * container is then anchored below whichever bar is visible.
     */
    private void toggleCreditsLoggedInBar() {
        boolean isShowingOwned = false; 
        if (sortBy == 4) 
        {
            isShowingOwned = true;
        }
        boolean showCreditsBar = false;
        if (!isShowingOwned) 
        {
            showCreditsBar = true;
        }
        boolean showTransferBar = false;
        if (isShowingOwned && !appContext.isLoggedIn()) 
        {
            showTransferBar = true;
        }
        boolean showLoggedInBar = false;
        if (isShowingOwned && appContext.isLoggedIn()) 
        {
            showLoggedInBar = true;
        }
        // credits info bar
        RelativeLayout creditsBarView = (RelativeLayout) findViewById(R.id.song_store_credits_bar);
        if ((showCreditsBar && creditsBarView.getVisibility() != View.VISIBLE) ||
            (!showCreditsBar && creditsBarView.getVisibility() != View.GONE)) 
        {
            creditsBarView.setVisibility(showCreditsBar ? View.VISIBLE : View.GONE);
        }
        
        // transfer purchases info bar 
        RelativeLayout transferView = (RelativeLayout) findViewById(R.id.transfer_purchases_bar);
        if ((showTransferBar && transferView.getVisibility() != View.VISIBLE) ||
                (!showTransferBar && transferView.getVisibility() != View.GONE)) 
        {
            transferView.setVisibility(showTransferBar ? View.VISIBLE : View.GONE);
        }
        
        // Message that user is logged in
        RelativeLayout userLoggedInView = (RelativeLayout) findViewById(R.id.user_logged_in_bar);
        if ((showLoggedInBar && userLoggedInView.getVisibility() != View.VISIBLE) ||
                (!showLoggedInBar && userLoggedInView.getVisibility() != View.GONE)) 
        {
            userLoggedInView.setVisibility(showLoggedInBar ? View.VISIBLE : View.GONE);
        }
        
        LinearLayout adContainerView = (LinearLayout) findViewById(R.id.ad_container);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                                LinearLayout.LayoutParams.FILL_PARENT, 
                                                                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The chosen anchor matches the visible bar: credits when showCreditsBar is true,
        // otherwise transfer or logged-in, following the same log-in test used above.
        params.addRule(RelativeLayout.BELOW, 
                (showCreditsBar ? 
                        R.id.song_store_credits_bar : 
                            (showTransferBar ? R.id.transfer_purchases_bar : R.id.user_logged_in_bar)));
        adContainerView.setLayoutParams(params);
    }
    
    /**
     * Clears each song's in-cart flag, then sets it again when any cart entry has the same song
     * id. Items that have left the cart are unmarked this way. The cost is list size times cart
     * size.
     */
    private void updateInCartStatus(ArrayList<SongStoreListItemVo> songStoreSongs) {
        List<SongStoreListItemVo> shoppingCartSongs = appContext.getShoppingCartSongs();
        for (SongStoreListItemVo songStore : songStoreSongs) {
            songStore.setInCart(false);
            for (SongStoreListItemVo item : shoppingCartSongs) {
                if (item.getSongId() == songStore.getSongId()) {
                    songStore.setInCart(true);
                    break;
                }
            }
        }
    }
    
    /**
     * Wires the top bar, back button, cart button, search field and a new ad view for the layout
     * now set. It is called again after each rotation, so it must not depend on views from the old
     * layout.
     */
    private void setupGeneralUi() {
        RelativeLayout mainView = (RelativeLayout) findViewById(R.id.song_store_screen);
        mainView.setOnTouchListener(this);

        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
        if (null != btnBack) {
            final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
            final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
            final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
            if (null != btnMidBack) {
                btnMidBack.setText(this.getResources().getString(R.string.button_back_songs));
            }
            // The touch handler only swaps pressed and unpressed images and returns false, so the
            // click listener below still gets the click.
            btnBack.setOnTouchListener(new View.OnTouchListener() {
                
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) 
                    {

                        if (null != btnLeftBack) 
                        {
                            btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
                        }
                        if (null != btnRightBack) 
                        {
                            btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
                        }
                        if (null != btnMidBack) 
                        {
                            btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
                        }
                        
                        

                    } 
                    else if (event.getAction() == MotionEvent.ACTION_UP) 
                    {  
                        if (null != btnLeftBack) 
                        {
                            btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
                        }
                        if (null != btnRightBack) 
                        {
                            btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
                        }
                        if (null != btnMidBack) 
                        {
                            btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
                        }
                    }
                    return false;
                }
            });
            
            // Mirrors onBackPressed, but with its own message and the tab-info case: when the
            // screen came from tab info, it starts TabBrowserActivity after finish and does not
            // set RESULT_OK.
            btnBack.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    int numItems = appContext.getShoppingCartSongs().size();
                    
                    if ( numItems > 0) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SongStoreActivity.this);
                        
                        alertDialog.setPositiveButton(getText(R.string.alert_dialog_continue), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which)
                            {
                                appContext.getShoppingCartSongs().clear();
                                appContext.setTotalShoppingCartCredits(0);
                                ((GuitarTabsApp)getApplicationContext()).setCurrentActivity(Constants.ACT_BROWSER);
                                finish();
                                if (fromTabInfo) {
                                    Intent intent  = new Intent(SongStoreActivity.this, TabBrowserActivity.class);
                                    SongStoreActivity.this.startActivityForResult(intent, 1);
                                }    
                            }
                        });
                        alertDialog.setNegativeButton(getText(R.string.alert_dialog_cancel), null);
                        alertDialog.setMessage(getText(R.string.shopping_cart_close_not_empty));
                        alertDialog.setTitle(getText(R.string.song_store_label));
                        alertDialog.show();
                    } else {
    	            if (!fromTabInfo) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
    	            }
                        ((GuitarTabsApp)getApplicationContext()).setCurrentActivity(Constants.ACT_BROWSER);
                        finish();
                        if (fromTabInfo) {
                            Intent intent  = new Intent(SongStoreActivity.this, TabBrowserActivity.class);
                            SongStoreActivity.this.startActivityForResult(intent, 1);
                        }
                    }
                }
            });
        }
        
        
        
        ImageButton shoppingCartButton = (ImageButton) findViewById(R.id.shopping_cart_button); 
        
        shoppingCartButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SongStoreActivity.this, ShoppingCartActivity.class);
                startActivity(intent);
            }
            
        });
        
        // The clear button only empties the field. The text watcher does the rest, and
        // fromClearButton is set first so the watcher takes its reset path.
        clearSearchBar = (ImageButton) findViewById(R.id.song_store_search_left_button);
        clearSearchBar.setOnClickListener(new OnClickListener() {
                    
            @Override
            public void onClick(View arg0)
            {
                fromClearButton = true;
                searchEditText.setText(""); 
            }
        });
        
        searchEditText = (EditText)findViewById(R.id.song_store_search_middle_edit_text);
        // Restoring happens before the text watcher is added further down, so putting back the
        // saved text does not trigger the watcher or a search.
        if (screenRotated) {
            String searchText = appContext.getSongStoreSearchText(); 
            if (searchText != null && !searchText.equals("")) {
                searchEditText.setText(searchText);
            } 
            
        }
        searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v,
                                          int actionId,
                                          KeyEvent event)
            {
                boolean ret = false;
                // 3 is the value of EditorInfo.IME_ACTION_SEARCH, so only the keyboard's search
                // key starts a search; other actions return false and keep their default handling.
                if (actionId == 3) {
                    displaySongsSearchResult();
                    isSearchMode = true;
                    ret = true;
                }
                return ret;
            }
        });
        searchEditText.addTextChangedListener(searchTextWatcher);
        
        /***** Setup the ad view  *****/
        if (null != adView) {
            adView.destroy();
        }
        adView = new AdView(this, AdSize.BANNER, Constants.AD_UNIT_ID);
    }
    
    /**
     * Looks up the sort buttons in the current layout. On rotation it checks the button of the
     * stored sort. Every sort button uses the same listener type except Browse, which only opens
     * the popup bar.
     */
    private void setupSorterButtons() {
    	popupSortBar = (RelativeLayout) findViewById(R.id.song_store_popup_sort_bar);
    	sortTitle = (RadioButton) findViewById(R.id.song_store_title_sort);
    	sortMore = (RadioButton) findViewById(R.id.song_store_more_btn);
    	sortArtist = (RadioButton) findViewById(R.id.song_store_artist_sort);
    	sortDifficulty = (RadioButton) findViewById(R.id.song_store_difficulty_sort);
    	sortGenre = (RadioButton) findViewById(R.id.song_store_genre_sort);
        sortFeatured = (RadioButton) findViewById(R.id.song_store_featured_btn);
    	sortPurchased = (RadioButton) findViewById(R.id.song_store_purchased_btn);
    	sortBrowse = (RadioButton) findViewById(R.id.song_store_browse_btn); 
        if (screenRotated) {
            // This local copy hides the field; it holds the stored sort code from the application
            // object and does not change sortBy.
            int sortBy = appContext.getSongStoreSortBy(); 
            updateSorterButtonChecked(sortBy);
        } 
        sortTitle.setOnClickListener(new SongStoreRadioClickListener());
        sortMore.setOnClickListener(new SongStoreRadioClickListener());
        sortArtist.setOnClickListener(new SongStoreRadioClickListener());
        sortDifficulty.setOnClickListener(new SongStoreRadioClickListener());
        sortGenre.setOnClickListener(new SongStoreRadioClickListener());
        sortFeatured.setOnClickListener(new SongStoreRadioClickListener());
        sortPurchased.setOnClickListener(new SongStoreRadioClickListener());
        sortBrowse.setOnClickListener(new SongStoreRadioClickListenerForBrowse());
    }
    
    /**
     * Checks the button for a sort code. Code 6 (recent) checks the More button, which opens the
     * More choices. Code 5 and unknown codes fall back to the title button. When Browse was open
     * before, it is checked again and the popup bar is shown.
     */
    private void updateSorterButtonChecked(int sortBy) {
       switch (sortBy) {
            case 0:
                sortTitle.setChecked(true);
                break;
            case 1:
                sortArtist.setChecked(true);
                break;
            case 2:
                sortDifficulty.setChecked(true);
                break;
            case 3:
                sortGenre.setChecked(true);
                break;
            case 4:
                sortPurchased.setChecked(true);
                break;
            case 7: 
                sortFeatured.setChecked(true);
                break; 
            case 6:
                sortMore.setChecked(true); 
                break;
            default:
                sortTitle.setChecked(true);
                break;
        }
        if (browseChecked)
        {
            sortBrowse.setChecked(true);
            popupSortBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An owned song's price is forced to 0 before it enters the cart. A song whose id is already
     * in the cart is ignored, so adding twice keeps one entry.
     */
    protected
    void addToCart(SongStoreListItemVo songVo) {
        boolean alreadyAdded = false;
        // Never can buy a song owned 
        if (songVo.isOwned()) {
            songVo.setCredits(0);
        }
        List<SongStoreListItemVo> shoppingCartSongs = appContext.getShoppingCartSongs();
        for (SongStoreListItemVo song : shoppingCartSongs) {
            if (song.getSongId() == songVo.getSongId()) {
                alreadyAdded = true;
                break;
            }
        }
        if (!alreadyAdded) {
            appContext.addToShoppingCart(songVo);
            updateShoppingCartIcon();
        }    
        
    }
   
    /**
     * See if need to request for more songs dependent on what pages are loaded
     * and what section of songs user on, whether owned, featured, or category
     * 
     * @param position position of the list item being displayed
     */
    public void requestForMoreSongs(int position) {
        
        int lastDisplay = 5;
        if (position%30 >= (30 - lastDisplay)) {
            
            int pageIndex = (position + lastDisplay)/30;
            
            if (sortBy == 4 || sortBy == 5) {
                if (appContext.getLoadedPageIndexOwned() < pageIndex) {
                    doRequestMoreSongsTask(pageIndex, "owned");
                }
            } else if (sortBy == 6) {
                if (appContext.getLoadedPageIndexRecent() < pageIndex) {
                    doRequestMoreSongsTask(pageIndex, "recent");
                }
            } else if (sortBy == 7) {
                if (appContext.getLoadedPageIndexFeatured() < pageIndex) {
                    doRequestMoreSongsTask(pageIndex, "featured");
                }
            } else {
                if (appContext.getLoadedPageIndexCategory() < pageIndex) {
                    doRequestMoreSongsTask(pageIndex, "");
                }
            }
        }
        
    }
    
    /**
     * The sortBy parameter hides the field and holds the section key for the server task: "owned",
     * "recent", "featured", or "" for the category lists. The page number is sent as a string.
     */
    private void doRequestMoreSongsTask(int pageIndex, String sortBy) {
        if (null != progressDialog && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog
                .show(SongStoreActivity.this,
                      null, getResources()
                      .getString(R.string.loading_dialog), true);
        new RequestMoreSongs(appContext)
        .execute(pageIndex + "", sortBy);
    }
    
    /**
     * Removes the first cart entry with a matching song id and subtracts that song's credits from
     * the stored total; for example a total of 12 and a 4-credit song leaves 8. When no id
     * matches, the total is saved unchanged. The cart icon is redrawn either way.
     */
    protected
    void removeFromCart(SongStoreListItemVo songVo) {
        List<SongStoreListItemVo> shoppingCartSongs = appContext.getShoppingCartSongs();
        int pos = 0;
        int total = appContext.getTotalShoppingCartCredits();
        for (SongStoreListItemVo song : shoppingCartSongs) {
            if (song.getSongId() == songVo.getSongId()) {
                shoppingCartSongs.remove(pos);
                total-=songVo.getCredits();
                // the list was modified, so stop iterating
                break;
            }
            pos++; 
        }
        appContext.setTotalShoppingCartCredits(total);
        updateShoppingCartIcon();
    }
    
    /**
     * Builds the two simple alert dialogs by id; any other id returns null.
     */
    @Override
    protected
    Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == DIALOG_DOWNLOAD_FINISHED)
        {
            dialog = Tools.createSimpleAlertDialog(this, (String) getText(R.string.download_complete), "");
        } else if(id == DIALOG_TRANSFER_PURCHASE_INFO)
        {
            dialog = Tools.createSimpleAlertDialog(this, (String) getText(R.string.transfer_purchases_text), (String) getText(R.string.transfer_purchases));
        }
        return dialog;
    }
    
    /**
     * Runs on the download task's background thread. It asks the server for the song's download
     * details using the device id and song id, parses the XML reply, and saves the parsed songs.
     * It returns "" on success, the HTTP error code on a parser setup, parse or I/O failure, and
     * the network-connection code on an IllegalArgumentException. On any failure downloadedSongs
     * keeps its previous value (null when the download listener started the task).
     */
    public String downloadSong(String songId)
    {
        String ret = "";
        String urlStr = "https://webservices.tabstore.example/guitartab/api/downloadSongs";
        String userIDVal = appContext.getUniqueDeviceId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userIDVal);
        params.put("songID", songId);
        InputSource downloadInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(urlStr, "GET", params);
        SAXParserFactory factory = SAXParserFactory.newInstance();

        factory.setNamespaceAware(true);
        factory.setValidating(false);

        SongDownloadXmlHandler downloadXmlHandler = new SongDownloadXmlHandler();

        try
        {
            SAXParser parser = factory.newSAXParser();
            parser.parse(downloadInputSource, downloadXmlHandler);
            downloadedSongs = downloadXmlHandler.getSongDownloads();
            saveDownloadedSongs();
        } catch (ParserConfigurationException e)
        {
            ret = Constants.HTTP_ERROR; 
            e.printStackTrace();
        } catch (SAXException e)
        {
            ret = Constants.HTTP_ERROR; 
            e.printStackTrace();
        } catch (IOException e)
        {
            ret = Constants.HTTP_ERROR; 
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            ret = Constants.NETWORK_CONNECTION_ERROR; 
            e.printStackTrace();
        }
        
        return ret;
    }
    
    /**
     * Saving happens only when at least one song was parsed; a null or empty result saves nothing.
     */
    public
    void saveDownloadedSongs() {
        if (downloadedSongs != null && downloadedSongs.size() > 0)
        {
            DownloadSongUtil.saveDownloadedSongsToApp(downloadedSongs, this, true);
        }
    }

    /**
     * Reads which sort button is checked and sets sortBy. The More button instead opens a choice
     * dialog, whose selection newAdditionalSort handles later using the code from before the
     * click. Choosing featured or owned without Browse checked closes the popup bar. The list is
     * rebuilt only when the code changed and location is enabled. The loading dialog from the
     * click listener is then closed one second later by closeDialogHandler.
     */
    public void sortList()
    {
        int prevSortBy = sortBy; 
        if (sortTitle.isChecked()) {
        	sortBy = 0;
        } else if (sortArtist.isChecked()) {
        	sortBy = 1;
        } else if (sortDifficulty.isChecked()) {
        	sortBy = 2;
        } else if (sortGenre.isChecked()) {
        	sortBy = 3;
        } else if (sortMore.isChecked()) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setSingleChoiceItems(moreItems, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        newAdditionalSort(which, prevSortBy); 
                        dialog.dismiss();
                    }
                }
            );
            b.show();
        }  
        // This chain is checked separately from the one above, so featured or purchased being
        // checked sets sortBy even when a button above is also checked.
        if (sortFeatured.isChecked()) {
        	sortBy = 7;
        } else if (sortPurchased.isChecked()) {
        	sortBy = 4;
        } 
        if (sortBy == 7 || sortBy == 4) {
            if (!sortBrowse.isChecked()) {
                browseChecked = false;
                popupSortBar.setVisibility(View.GONE);
            } 
        }
        if (prevSortBy != sortBy && (appContext.isLocationEnabled())) {
        	retrieveSongStoreSongs();
            refreshSongStoreList();
        }
        // The shared dialog field is replaced by the loading dialog that showLoadingDialog stored,
        // so closeDialogHandler dismisses that one.
        progressDialog = appContext.getLoadSongProgressDialog();
        Log.i("JDO", "check3 progressDialog is null: " + (null == progressDialog));
        if (null != progressDialog && progressDialog.isShowing())
        {
            Message msg = closeDialogHandler.obtainMessage(); 
            msg.what = CLOSE_LOAD_DIALOG; 
            closeDialogHandler.sendMessageDelayed(msg, 1000);
        }
     }
    
    /**
     * Maps the More dialog choice to a sort code: 0 featured (7), 1 owned (4), 2 recent (6). Any
     * other index leaves sortBy unchanged. As in sortList, the list is rebuilt only on a change
     * with location enabled.
     */
    private void newAdditionalSort(int which, int prevSortBy) {
    	if (which == 0) {
            sortBy = 7;
        } else if (which == 1) {
            sortBy = 4;
        } else if (which == 2) {
            sortBy = 6;
        }
        if (prevSortBy != sortBy && (appContext.isLocationEnabled())) {
        	retrieveSongStoreSongs();
            refreshSongStoreList();
        }
    }
    
    /**
     * Opens the popup sort bar and applies whichever sort button is now checked; when Browse is
     * not checked nothing happens.
     */
    private void showTopBarButtons() {
        if (sortBrowse.isChecked()) {
            browseChecked = true;
            popupSortBar.setVisibility(View.VISIBLE);
            sortList();
        }
    }
     
    /**
     * The dialog is stored on the application object instead of the field, so sortList can fetch
     * it and schedule its dismissal.
     */
    private void showLoadingDialog() {
    	ProgressDialog loadSongStoreBrowser = ProgressDialog.show(SongStoreActivity.this,
                null, getText(R.string.loading_dialog), true);
    	appContext.setLoadSongProgressDialog(loadSongStoreBrowser);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        hideKeyboard();     
        
        return false;
    }
    
    /**
     * Tools.hideKeyboardIfShown is called on every touch; a touch then returns false.
     */
    private void hideKeyboard() {
        Tools.hideKeyboardIfShown(this);
    }
    
    /**
     * Only for non-full versions. The container is emptied before adding the ad view, because a
     * view that still has a parent cannot be added again. This matters when loadAds runs more than
     * once for the same layout. Test ads are requested for the emulator, and the lite label is
     * shown.
     */
    private void loadAds() {
        GuitarTabsApp appContext = ((GuitarTabsApp)getApplicationContext());
        if (! appContext.isFullVersion()) {
            
            LinearLayout ll = (LinearLayout)findViewById(R.id.ad_container);
            if (null != ll) {
                ll.removeAllViews();
                ll.addView(adView);
                AdRequest request = new AdRequest();
                request.addTestDevice(AdRequest.TEST_EMULATOR);
                adView.loadAd(request);
            }
            ((TextView)findViewById(R.id.lite_version_label)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * After the superclass finishes a page fetch, this re-reads the stored lists and rebuilds the
     * rows for the current sort as refreshSongStoreList does. It gives the new data to the
     * existing adapter, not a new one, so the list keeps its scroll position while growing. It
     * then closes the loading dialog that doRequestMoreSongsTask opened.
     */
    class RequestMoreSongs extends RetrieveMoreSongStoreItemsTask {

        public RequestMoreSongs(GuitarTabsApp context) {
            super(context);
        }

        @Override
        protected
        void onPostExecute(String result) {
            super.onPostExecute(result);
            
            retrieveSongStoreSongs();
            ArrayList<SongStoreListItemVo> newList = null;
            if (sortBy == 0) {
                updateInCartStatus(byTitleSongsList);
                newList = generateNewDataWithSeparators(byTitleSongsList);
            } else if (1 == sortBy) {
                updateInCartStatus(byArtistSongsList);
                newList = generateNewDataWithSeparators(byArtistSongsList);
            } else if (2 == sortBy) {
                updateInCartStatus(byDifficultySongsList);
                newList = generateNewDataWithSeparators(byDifficultySongsList);
            } else if (3 == sortBy) {
                updateInCartStatus(byGenreSongsList);
                newList = generateNewDataWithSeparators(byGenreSongsList);
            } else if (4 == sortBy || 5 == sortBy) {
                updateInCartStatus(ownedSongsList);
                checkForUpdatedSongs(ownedSongsList);
                newList = ownedSongsList; 
            } else if (6 == sortBy) {
                updateInCartStatus(byRecentSongsList);
                newList = byRecentSongsList;
            } else if (7 == sortBy) {
                updateInCartStatus(byFeaturedSongsList);
                newList = byFeaturedSongsList;
            }
            songStoreListAdapter.setSongListData(newList);
            songStoreListAdapter.notifyDataSetChanged();
            if (null != progressDialog && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        
    }
    
    /**
     * Runs the first full store fetch started by displayAllSongs. Afterwards it shows the error
     * dialog for any non-null result other than the network-connection code, then redraws from
     * whatever lists are stored and closes the loading dialog.
     */
    private class RetrieveSongsTask extends RetrieveSongStoreItemsTask {

        public RetrieveSongsTask(GuitarTabsApp context) {
            super(context);
       
        }

        @Override
        protected
        String doInBackground(
                Void... params)
        {
            return super.doInBackground(params);
        }

        @Override
        protected
        void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.equalsIgnoreCase(Constants.NETWORK_CONNECTION_ERROR)){
                Tools.showWebConnectionError(SongStoreActivity.this, result);
            }
            // The redraw runs even after an error, so the screen shows whatever the stored lists
            // hold.
            retrieveSongStoreSongs();
            refreshSongStoreList();
            if (null != progressDialog && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        
        
    }
 
    /**
     * Draws two row kinds: section headers and song rows. The tags "0" and "1" on inflated views
     * tell them apart, so a recycled view is reused only for the same kind and otherwise inflated
     * again. The sortBy argument is not stored.
     */
    private class SongStoreListAdapter
            extends BaseAdapter
    {

        private LayoutInflater mInflater;
        
        private static final String TAG_SECTION_HEADER = "0";
        
        private static final String TAG_SONG_ITEM = "1";
        
        private ArrayList<SongStoreListItemVo> songListData;

        public SongStoreListAdapter(ArrayList<SongStoreListItemVo> songListData, int sortBy)
        {
            this.songListData = songListData;
            mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public
        int getCount() {
            return songListData.size();
        }
        
        /**
         * Swaps the data without redrawing; the caller must call notifyDataSetChanged afterwards.
         */
        public void setSongListData(ArrayList<SongStoreListItemVo> songListData){
        	this.songListData = songListData;	
        }
        
        @Override
        public
        SongStoreListItemVo getItem(int position) {
            return songListData.get(position);
        }

        @Override
        public
        long getItemId(int position) {
            return position;
        }

        /**
         * Each call first lets requestForMoreSongs check whether this position is near the end of
         * a page, except in search mode. Song rows get their text, price, cart state, cover and
         * owned or updated state set on every bind. Click listeners are also replaced each time,
         * so they always act on this position's song.
         */
        @Override
        public
        View getView(final int position,
                View convertView,
                ViewGroup parent)
        {
            if (!isSearchMode) {
                requestForMoreSongs(position);
            }
            // Get data model based on position   
            final SongStoreListItemVo songVo = getItem(position);   
            
            boolean isSectionHeader = songVo.isSectionHeader();
            
            // convertView is never null in the tag checks, because the null test comes first; any
            // reused view carries a tag set below.
            if(null == convertView || (isSectionHeader && convertView.getTag().equals(TAG_SONG_ITEM)) || 
                    (!isSectionHeader && convertView.getTag().equals(TAG_SECTION_HEADER))) 
            {
                if (isSectionHeader) {
                    convertView = mInflater.inflate(R.layout.song_store_list_item_divider, null);     
                } else {
                    convertView = mInflater.inflate(R.layout.song_store_list_item_2, null);
                }
                convertView.setTag(isSectionHeader ? TAG_SECTION_HEADER : TAG_SONG_ITEM);
            }
           
            if(isSectionHeader){
                TextView sectionTitle = (TextView) convertView.findViewById(R.id.sectionTitle);
                sectionTitle.setText(songVo.getSectionTitle());
            } else { 
            
                TextView title = (TextView) convertView.findViewById(R.id.songTitle);
                TextView artist = (TextView) convertView.findViewById(R.id.songArtist);
                TextView credit = (TextView) convertView.findViewById(R.id.creditPrice);
                ImageView difficulty = (ImageView) convertView.findViewById(R.id.songDifficulty);
                ImageView creditCrLogo = (ImageView) convertView.findViewById(R.id.creditCrLogo);
                ImageButton creditsOwnedButton = (ImageButton) convertView.findViewById(R.id.songOwnedButton);
                LinearLayout creditsView = (LinearLayout) convertView.findViewById(R.id.creditInCartContainer);
                final TextView inCart = (TextView) convertView.findViewById(R.id.inCart);
                
                // Setup the data for each requested view to inflate
                title.setText(songVo.getTitle());
                artist.setText(songVo.getArtist());
                int credits = songVo.getCredits();
                String tabDifficulty = songVo.getDifficulty();
                
                ImageView image = (ImageView) convertView.findViewById(R.id.songCover);
                
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                                                     new RelativeLayout.LayoutParams(dynamicSize, dynamicSize));
                image.setLayoutParams(params);
                // The image is cleared and set to the hourglass first, so a recycled row does not
                // show the previous song's cover while the loader fetches this one.
                image.setImageDrawable(null);
                image.setImageResource(R.drawable.hourglass);
                
                imageLoader.DisplayImage(songVo.getTitle(), image, songVo.getCoverId());
               
                // Owned songs show no price, songs costing more than 0 show the number, and 0 or
                // less shows the free label.
                credit.setText(songVo.isOwned() ? "" : (credits > 0) ? credits + "" : getResources().getString(R.string.free_label));
                
                if (null != creditsView) {
                	creditsView.setVisibility(songVo.isOwned() ? View.GONE : View.VISIBLE);
                	if (!songVo.isOwned()) {
	                    creditsView.setOnClickListener(new OnClickListener() {
	                        
	                        public void onClick(View v)
	                        {
	                            // toggleCartDisplay already adds or removes the song. addToCart
	                            // skips a song whose id is in the cart, and removeFromCart changes
	                            // nothing when no id matches, so these calls leave the cart as the
	                            // first call made it.
	                            songVo.setInCart(!songVo.isInCart());
	                            toggleCartDisplay(songVo, inCart);
	                            if (songVo.isInCart()) {
	                                addToCart(songVo);
	                            } else {
	                                removeFromCart(songVo);
	                            }
	                        }
	                    });
                	}
                }
                
                if (null != creditsOwnedButton ) {
                	creditsOwnedButton.setVisibility(songVo.isOwned() ? View.VISIBLE : View.GONE);
                	if (songVo.isOwned()) {
	                    creditsOwnedButton.setOnClickListener(new OnClickListener() {
	                        
	                        public void onClick(View v)
	                        {
	                            // Cleared so that saveDownloadedSongs sees only what this download
	                            // returns.
	                            downloadedSongs = null;
	                            if (null != progressDialog && progressDialog.isShowing())
	                            {
	                                progressDialog.dismiss();
	                            }
	                            progressDialog = ProgressDialog
	                                    .show(SongStoreActivity.this,
	                                          null, getResources()
	                                          .getString(R.string.downloading), true);
	                            FlurryUtils.logEvent(SongStoreActivity.this, FlurryUtils.DOWNLOADED_OWNED_SONG_EVENT);
	                            new DownloadOwnedSong().execute(songVo.getSongId() + "");
	                        
	                        }
	                    });
                	}
                }
                
                if (null != creditCrLogo) {
                	
                	if (songVo.isOwned()) {
                		creditCrLogo.setVisibility(View.GONE);    
                	} else if (credits > 0) {
                		creditCrLogo.setVisibility(View.VISIBLE);
                	} else {
                		creditCrLogo.setVisibility(View.GONE);
                	}
                }
                if("beginner".equalsIgnoreCase(tabDifficulty)){
                    difficulty.setImageResource(R.drawable.tab_info_beginner_2);
                }else if("avid".equalsIgnoreCase(tabDifficulty) || "intermediate".equalsIgnoreCase(tabDifficulty)){
                    difficulty.setImageResource(R.drawable.tab_info_avid_2);
                }else if("expert".equalsIgnoreCase(tabDifficulty)){
                    difficulty.setImageResource(R.drawable.tab_info_expert_2);
                }
                difficulty.setAdjustViewBounds(true);
                // The in-cart label's height is set in pixels, 18 when shown and 0 when hidden, so
                // hidden labels take no room in the row.
                inCart.setVisibility(songVo.isInCart() ? View.VISIBLE : View.INVISIBLE);
                if (songVo.isInCart()) 
                {
                    inCart.setHeight(18);
                }
                else
                {
                    inCart.setHeight(0);
                }
                TextView updated = (TextView) convertView.findViewById(R.id.ownedSongUpdated);
                
                updated.setVisibility(songVo.isUpdated() ? View.VISIBLE : View.GONE);
                
                
    
                // make cart listview cell clickable
                convertView.setEnabled(true);
                // Opens the details screen with the song's fields as extras. The owned flag is
                // sent under both IS_OWNED and OWNED.
                convertView.setOnClickListener(new OnClickListener() {
                                                            
                       @Override
                       public void onClick(View v) {
                           Intent intent = new Intent(SongStoreActivity.this, 
                           SongStoreDetailsVersion2Activity.class);
                           intent.putExtra("SONG_ID", songVo.getSongId());
                           intent.putExtra("TITLE", songVo.getTitle());
                           intent.putExtra("ARTIST", songVo.getArtist());
                           intent.putExtra("ALBUM", songVo.getAlbum());
                           intent.putExtra("GENRE", songVo.getGenre());
                           intent.putExtra("DIFFICULTY", songVo.getDifficulty());
                           intent.putExtra("IS_OWNED", songVo.isOwned());
                           intent.putExtra("CREDITS", songVo.getCredits());
                           intent.putExtra("DOWNLOADS", songVo.getDownloads());
                           intent.putExtra("COVER_ID", songVo.getCoverId());
                           intent.putExtra("OWNED", songVo.isOwned());
                           startActivity(intent);
                       }
                 });
            }
            // Set on every row, header or song, so touching the list also hides the keyboard.
            convertView.setOnTouchListener(SongStoreActivity.this);
            return convertView;
        }

        /**
         * Applies the cart action, then sets the label. An owned song always hides the label, an
         * in-cart song shows it at 18 px, and any other song hides it at 0 height.
         */
        private
        void toggleCartDisplay(SongStoreListItemVo songVo, final TextView inCart) {

            if (songVo.isInCart()) {
                addToCart(songVo);
            } else {
                removeFromCart(songVo);
                inCart.setVisibility(View.INVISIBLE);
                inCart.setHeight(0);
            }
            if (songVo.isOwned()) {
                inCart.setVisibility(View.GONE);
                inCart.setHeight(0);
            } else if (songVo.isInCart()) {
                inCart.setVisibility(View.VISIBLE);
                inCart.setHeight(18);
            } else {
                inCart.setVisibility(View.GONE);
                inCart.setHeight(0);
            }
        }

    }

    
    /**
     * Shows the loading dialog before sorting, because sortList schedules that dialog's dismissal.
     * It leaves search mode so page fetching resumes.
     */
    private class SongStoreRadioClickListener implements OnClickListener {
        public void onClick(View v) {
			showLoadingDialog();
            isSearchMode = false;
            sortList();
        }
    }
    
    private class SongStoreRadioClickListenerForBrowse implements OnClickListener {
        public void onClick(View v) {
            showTopBarButtons();
        }
    }
   
    /**
     * A null or empty song id skips the request and returns null. The finished dialog appears only
     * when downloadSong returned "", after the progress dialog has been dismissed and its field
     * cleared.
     */
    private class DownloadOwnedSong extends AsyncTask<String, Void, String>
    {
        protected String doInBackground(String... params)
        {
            String msg = null;
            String songId = params[0];
            if (null != songId && songId.length() > 0)
            {
                msg = downloadSong(songId);
            }
            
            return msg;
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (null != progressDialog && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            Tools.showWebConnectionError(SongStoreActivity.this, result);
            if (result != null && result.length() == 0)
            {
                showDialog(DIALOG_DOWNLOAD_FINISHED);
            }
        }
        
    }

    /**
     * Fetches the ids of updated songs for a user and stores them on the application object.
     * checkForUpdatedSongs reads that stored list.
     */
    private class GetUpdatedOwnedSongs extends AsyncTask<String, String, String>
    {
        private static final String GET_UPDATED_OWNED_SONGS_URL = "https://webservices.tabstore.example/guitartab/api/getUpdatedSongs";

        
        protected String doInBackground(String... params)
        {
            String userId = params[0];
            return getUpdatedSongs(userId);

        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (result != null && result.length() == 0)
            {
            } 
        }

        private String getUpdatedSongs(String userId)
        {
            String ret = "";
            String urlStr = GET_UPDATED_OWNED_SONGS_URL;
            Map<String, String> params = new HashMap<String, String>();
            
            params.put("userID", userId);

            InputSource updatedOwnedInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(urlStr,
                                                                                           "GET", params);
            SAXParserFactory factory = SAXParserFactory.newInstance();

            factory.setNamespaceAware(true);
            factory.setValidating(false);

            UpdatedSongsXmlHandler updatedSongsXmlHandler = new UpdatedSongsXmlHandler();

            try
            {
                SAXParser parser = factory.newSAXParser();
                parser.parse(updatedOwnedInputSource, updatedSongsXmlHandler);
                
            } catch (ParserConfigurationException e)
            {
                ret = Constants.HTTP_ERROR; 
                e.printStackTrace();
            } catch (SAXException e)
            {
                ret = Constants.HTTP_ERROR; 
                e.printStackTrace();
            } catch (IOException e)
            {
                ret = Constants.HTTP_ERROR; 
                e.printStackTrace();
            } catch (IllegalArgumentException e)
            {
                ret = Constants.NETWORK_CONNECTION_ERROR; 
                e.printStackTrace();
            }
           // The handler's list is stored whether or not parsing failed, so after an error it
           // holds whatever the handler collected before the failure.
           appContext.setUpdatedSongs(updatedSongsXmlHandler.getUpdatedSongs());
            
            return ret;
        }

    }
    
    /**
     * Looks up the account for a binding key on a background thread. On success it stores the
     * log-in state and username on the application object, and onPostExecute then marks the log-in
     * state as known.
     */
    private class GetAccountDetails
    extends
    AsyncTask<String, String, String>
    {
        private static final String REGISTER_USER_URL = "https://webservices.tabstore.example/guitartab/userAccount/getDetails";
        
        protected
        String doInBackground(
                String... params)
        {
            String bindingKey = params[0];
            return checkAccount(bindingKey);
            
        }
        
        @Override
        protected
        void onPostExecute(
                String result)
        {
            super.onPostExecute(result);
            Tools.showWebConnectionError(SongStoreActivity.this, result);
            // A null or empty result counts as success; only then is the log-in state flagged as
            // set and previouslyLoggedIn refreshed.
            if (result == null || result.length() == 0)
            {
                appContext.setSongStoreHasSetLogInState(true);
                confirmIfAccountIsLoggedIn();
            } 
            try {
                Thread.currentThread();
                Thread.sleep(200);
            } catch (InterruptedException e) {
                
            }
        }
        
        /**
         * The binding key is the device id that retrieveLogInState passes. The result follows the
         * same empty-means-success error codes as downloadSong.
         */
        private
        String checkAccount(
                String bindingKey)
        {
            String ret = "";
            String urlStr = REGISTER_USER_URL;
            Map<String, String> params = new HashMap<String, String>();
            
            params.put("bindingKey", bindingKey);
            
            InputSource checkAccountInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(urlStr,
                                                                                                 "GET", params);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            
            GetAccountDetailsXmlHandler checkAccountXmlHandler = new GetAccountDetailsXmlHandler();
            
            try
            {
                SAXParser parser = factory.newSAXParser();
                parser.parse(checkAccountInputSource, checkAccountXmlHandler);
                
            } catch (ParserConfigurationException e)
            {
                ret = Constants.HTTP_ERROR; 
                e.printStackTrace();
            } catch (SAXException e)
            {
                ret = Constants.HTTP_ERROR; 
                e.printStackTrace();
            } catch (IOException e)
            {
                ret = Constants.HTTP_ERROR; 
                e.printStackTrace();
            } catch (IllegalArgumentException e)
            {
                ret = Constants.NETWORK_CONNECTION_ERROR; 
                e.printStackTrace();
            }
            // Log-in state and username come from the handler only when the request returned no
            // error. previouslyLoggedIn is written here, on the background thread.
            if (ret.length() == 0) {
                appContext.setLoggedIn(checkAccountXmlHandler.isLoggedIn());
                previouslyLoggedIn = checkAccountXmlHandler.isLoggedIn();
                appContext.setAccountUsername(checkAccountXmlHandler.getUsername());
            }
            
            return ret;
        }
        
    }
    
    
    /**
     * Only ever sets the flag to true. A log-out seen here does not reset it, so a second log-in
     * on the same activity instance does not force another reload in onResume.
     */
    public 
    void confirmIfAccountIsLoggedIn() {
    
        if (appContext.isLoggedIn()) {
            previouslyLoggedIn = true;
        }
        
    }
    
    /**
     * Uses the GetUserCredits superclass for the lookup with the device id that
     * retrieveUserCredits passes. The result is then stored as the user's credits, and any showing
     * progress dialog is closed.
     */
    private
    class UpdateUserCredits extends
        GetUserCredits
    {

        private UpdateUserCredits()
        {
            super((GuitarTabsApp)getApplicationContext());
        }
        
        @Override
        protected
        void onPostExecute(String result) {
            super.onPostExecute(result);
            updateUserCredits(result);
            if (null != progressDialog && progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
        }
        
    }
    
    
    
    /***
     * Refreshes the song store list whenever a message is handled.
     */
    final Handler reloadSongStoreListHandler = new Handler() {
        
        // The handler was created when the activity was constructed, on the main thread, so its
        // messages run there and may touch views. Every message redraws the list, whatever its
        // what value.
        @Override
        public void handleMessage(Message msg) {
            
            refreshSongStoreList();
         
            super.handleMessage(msg);
        }
    };
    
    /**
     * Receives the one-second delayed message from sortList. Only CLOSE_LOAD_DIALOG closes the
     * dialog, and only if it is still showing by then.
     */
    final Handler closeDialogHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
          if (msg.what == CLOSE_LOAD_DIALOG) {
              if (null != progressDialog && progressDialog.isShowing())
              {
                  progressDialog.dismiss();
              }
          }
          super.handleMessage(msg);
        }
    };

    /**
     * Only manages the clear button and the return to the full list. Searching itself runs only
     * from the keyboard's search action.
     */
    private
    TextWatcher searchTextWatcher = new TextWatcher()
    {
        
        @Override
        public
        void onTextChanged(
                CharSequence s,
                int start,
                int before,
                int count)
        {
        }
        
        @Override
        public
        void beforeTextChanged(
                CharSequence s,
                int start,
                int count,
                int after)
        {
        }
        
        // Empty text from the clear button resets the clear icon, makes it unclickable and shows
        // all songs. Empty text from the user deleting characters instead calls performClick,
        // which runs the listener even when the button is not clickable. That listener sets
        // fromClearButton and empties the text again, so this method runs a second time and takes
        // the reset path. Non-empty text shows the clear icon and makes it clickable.
        @Override
        public
        void afterTextChanged(
                Editable s)
        {
            String searchValue = s.toString();
            boolean isEmptySearch = null == searchValue || searchValue.equals("") ? true : false;
            if (isEmptySearch) {
                if (fromClearButton) {
                    fromClearButton = false;
                    clearSearchBar.setImageResource(R.drawable.search_bar_black_mid_right_normal);
                    clearSearchBar.setClickable(false); 
                    displayAllSongs();
                } else {
                    clearSearchBar.performClick();
                }
            } else {
                clearSearchBar.setImageResource(R.drawable.search_bar_black_mid_right_clear);
                clearSearchBar.setClickable(true);
            }
        }
    };
    
}
