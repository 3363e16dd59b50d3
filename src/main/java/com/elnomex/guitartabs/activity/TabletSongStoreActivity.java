/*
 * Drives the tablet song store and its shopping cart inside one activity. It picks a layout from
 * the orientation and the screen class, and fills a list from sorted song lists cached in the
 * GuitarTabsApp application object. It swaps between a store frame and a cart frame instead of
 * starting new activities. The integer sortBy tracks the list shown (1 artist, 2 difficulty, 3
 * genre, 4 owned, 5 featured, 6 recent, 7 title, 8 search), and pages of 30 songs are fetched as
 * rows near the end. Network work runs in AsyncTask subclasses that call the song service, parse
 * XML with SAX handlers, and update the shared app state and views on the main thread. Checkout
 * sends all cart ids in one request, then moves the returned songs from the cart and store lists
 * into the owned list.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import com.elnomex.guitartabs.util.CoverArtCache;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.util.DownloadSongUtil;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.util.GetAccountDetailsXmlHandler;
import com.elnomex.guitartabs.util.ImageLoader;
import com.elnomex.guitartabs.util.SongDetailXmlHandler;
import com.elnomex.guitartabs.util.SongDownloadXmlHandler;
import com.elnomex.guitartabs.util.Tools;
import com.elnomex.guitartabs.util.UpdatedSongsXmlHandler;
import com.elnomex.guitartabs.view.SongStoreScrollView;
import com.elnomex.guitartabs.view.SongStoreScrollViewListener;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.SongDownloadDetailVo;
import com.elnomex.guitartabs.vo.SongStoreDetailVo;
import com.elnomex.guitartabs.vo.SongStoreListItemVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implements OnTouchListener so touched list rows can hide the soft keyboard. Implements
 * SongStoreScrollViewListener so the cart scroll view can report scrolling through
 * onScrollChanged, which drives page loading.
 */
public class TabletSongStoreActivity extends BaseListActivity implements
		OnTouchListener, SongStoreScrollViewListener {

	/**
	 * Application object holding the song lists, cart, credits, log-in state, page indexes and
	 * current and previous activity codes that this activity reads and writes. It is assigned
	 * again in setOrientationContentView as well as in onCreate.
	 */
	private GuitarTabsApp appContext;

	/**
	 * Frame shown last by toggleStoreCart. It is collapsed to zero height before the next frame is
	 * given full size.
	 */
	private RelativeLayout currentScreen;
	
	/**
	 * Loads cover art at dynamicSize pixels. It is created on first setup only; on rotation only
	 * its running downloads are stopped.
	 */
	private ImageLoader imageLoader;

	private CoverArtCache coverArtCache;

	/**
	 * True only while a configuration change rebuilds the screen. setUpSearchObjects,
	 * setupSorterButtons and initSongStoreVersion2Components read it to restore the previous state
	 * instead of resetting it.
	 */
	private boolean screenRotated = false;

	private boolean fromClearButton = false;

	/**
	 * Log-in state seen so far. onResume compares a copy of it with the app's current state to
	 * reload the store after a log-in that happened on another screen.
	 */
	private boolean previouslyLoggedIn = false;

	/**
	 * Banner created once in setUpSearchObjects and moved by loadAds into the ad container of each
	 * newly set layout.
	 */
	private AdView adView;

	private RadioButton midShop;

	private RadioButton midCredits, midLogin;

	private RadioButton botSong, botStore, botHelp;

	/**
	 * Sort buttons. sortList maps their checked state to sortBy codes, and toggleNavBarsIsShowCart
	 * swaps their backgrounds between the store look and the cart look.
	 */
	private RadioButton sortRecent, sortFeatured, sortTitle;

	private RadioButton sortArtist, sortDifficulty, sortGenre,
			sortPurchased;

	private EditText searchEditText;

	private ImageButton clearSearchBar;

	/**
	 * Id of the song whose details ShowSongDetails fetches. Zero means no request is pending; the
	 * id is reset to zero after the detail pane is shown or hidden.
	 */
	private long showSongDetailId = 0;

	/**
	 * Detail record filled on the worker thread by ShowSongDetails and read in its onPostExecute
	 * through showDetails.
	 */
	private SongStoreDetailVo showSongDetailObj;
	
	private ShoppingCartListAdapter listAdapter;

	private SongStoreListAdapter songStoreListAdapter;
	
	/**
	 * Adapter installed on the list view. refreshSongStoreList replaces it with a new instance for
	 * each sort or search, while RequestMoreSongs only swaps its data in place.
	 */
	private SongStoreListAdapterVersion2 songStoreListAdapterVersion2;

	/**
	 * Store frame; with shopping_cart_frame it is found lazily by toggleStoreCart and set to null
	 * by reInitFramesVars after a new content view, so views from a discarded layout are not
	 * reused.
	 */
	private RelativeLayout song_store_frame;

	private RelativeLayout shopping_cart_frame;

	/**
	 * Set from DeviceUtil.isKindleFire in setOrientationContentView. It is checked before the
	 * screen-resolution class when choosing layouts, row views and button images.
	 */
	private boolean isKindleFire = false;

	private ImageView searchButton;

	/**
	 * Cart items keyed by song id, rebuilt by mapShoppingCartSongs when the cart opens.
	 * updateSongtoreItems uses it to turn the ids of downloaded songs back into cart items.
	 */
	private Map<Long, SongStoreListItemVo> shoppingCartSongStoreMap;

	/**
	 * Result of the last download or checkout request. It is set to null before each new request,
	 * so a request that parses nothing leaves nothing to save or apply.
	 */
	private ArrayList<SongDownloadDetailVo> downloadedSongs;

	/**
	 * Current list code: 1 artist, 2 difficulty, 3 genre, 4 owned, 5 featured, 6 recent, 7 title,
	 * 8 search results. It holds -1 until setupSorterButtons chooses a code.
	 */
	private int sortBy = -1;

	/**
	 * One-item list used when the store is opened for a single song from the tab info screen.
	 */
	private ArrayList<SongStoreListItemVo> songStoreList;
	
	/**
	 * Song rebuilt from the intent extras in onCreate when FROM_TAB_INFO is set.
	 */
	private SongStoreListItemVo songItem;
	
	/**
	 * Per-sort song lists. retrieveSongStoreSongs points them at the app's cached lists, and
	 * searchOnSongStoreItems replaces them with filtered lists for a search.
	 */
	private ArrayList<SongStoreListItemVo> byFeaturedSongsList = new ArrayList<SongStoreListItemVo>();

	private ArrayList<SongStoreListItemVo> byRecentSongsList = new ArrayList<SongStoreListItemVo>();

	private ArrayList<SongStoreListItemVo> byTitleSongsList = new ArrayList<SongStoreListItemVo>();

	private ArrayList<SongStoreListItemVo> byArtistSongsList = new ArrayList<SongStoreListItemVo>();

	private ArrayList<SongStoreListItemVo> byDifficultySongsList = new ArrayList<SongStoreListItemVo>();

	private ArrayList<SongStoreListItemVo> byGenreSongsList = new ArrayList<SongStoreListItemVo>();

	private ArrayList<SongStoreListItemVo> byPurchasedSongsList = new ArrayList<SongStoreListItemVo>();

	/**
	 * Merged and sorted search hits shown for code 8. Each search replaces the list; it is not
	 * appended to.
	 */
	private ArrayList<SongStoreListItemVo> bySearchedSongsList = new ArrayList<SongStoreListItemVo>();

	/**
	 * Main blocking dialog shared by loading, download, checkout and paging. Each starter
	 * dismisses a showing instance before creating a new one, so the field holds the dialog most
	 * recently opened.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Separate loading dialog used only by sortList. closeDialogHandler dismisses it after a
	 * delay.
	 */
	private ProgressDialog pd = null;

	private LayoutInflater inflater, detailsInflater;

	/**
	 * Raised while leaving the cart or rebuilding after rotation. It makes sortList reload even
	 * when the sort code is unchanged, and it stops displayAllSongs from redrawing the list
	 * itself.
	 */
	private boolean fromShoppingCart = false;

	private Thread refreshSongThread;

	private boolean SortFlag = false;

	/**
	 * True after a search runs. The Version2 adapter then stops requesting more pages, and a sort
	 * button click sets it back to false.
	 */
	private boolean isSearchMode = false;

	/**
	 * Cart edit mode toggled by the edit button. ShoppingCartListAdapter shows per-row delete
	 * toggles only while it is true; moving to any screen other than the cart, or emptying the
	 * cart, turns it off.
	 */
	private boolean deleteMode = false;

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_DOWNLOAD_FINISHED = 1;

	private static final int DIALOG_TRANSFER_PURCHASE_INFO = 2;

	private static final int DIALOG_INSUFFICIENT_CREDITS = 3;

	private static final int DIALOG_CONFIRM_CHECKOUT_ITEMS = 4;

	private static final int DIALOG_MUST_BE_LOGGED_IN_BEFORE_PURCHASING = 5;
	
	private static final int DIALOG_DEVICE_DOES_NOT_SUPPORT_INAPP = 6;
	
	private static final int DIALOG_NO_NETWORK_CONNECTION = 7;

	/**
	 * Cover art size in pixels: 160 dp in portrait or 150 dp in landscape, converted by
	 * Tools.dipToPixels.
	 */
	private int dynamicSize;

	/**
	 * Raised when the cart opens before the store's credit or log-in requests have finished, so
	 * the repeated requests show a wait dialog.
	 */
	private boolean isCheckingState = false;
	
	/**
	 * Cart scroll view and table. displayShopCart replaces both with freshly inflated copies on
	 * each call.
	 */
	private SongStoreScrollView shopCartScrollView;
	
	private TableLayout shopCartTable;
	
	private LayoutInflater shopInflater;

	/**
	 * Title of the last section header drawn into the cart table. It persists across renders, so a
	 * header with the same title is not drawn again.
	 */
	private String lastShopSectionHeader = "";

	/**
	 * Last closed cart row. renderShopTable appends to it when called with fromHeader true and the
	 * row holds only one song.
	 */
	private TableRow lastShopRow = null;
			
	/**
	 * Only afterTextChanged acts: it shows the clear button whenever the field holds text.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// No need to implement this

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// No need to implement this

		}

		@Override
		public void afterTextChanged(Editable s) {
			String searchValue = s.toString();
			boolean emptyState = true;
			if (!(searchValue == null || searchValue.equals(""))) {
				emptyState = false;
			}
			showClearSearchBarButton(!emptyState);
		}

	};

	/**
	 * Runs refreshSongStoreList on the thread that created this handler, which is the UI thread
	 * for an activity field, so a message sent from any thread rebuilds the list there.
	 */
	final Handler reloadSongStoreListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshSongStoreList();
			super.handleMessage(msg);
		}
	};
	
	private String logAppName;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		appContext = (GuitarTabsApp) getApplicationContext();

		// Page indexes restart at zero and the retrieved flag is cleared, so displayAllSongs
		// fetches the first pages again and paging counts from the start.
		appContext.setLoadedPageIndexCategory(0);
		appContext.setLoadedPageIndexOwned(0);
		appContext.setLoadedPageIndexFeatured(0);
		appContext.setLoadedPageIndexRecent(0);
		appContext.setHasRetrievedSongs(false);

		logAppName = getResources().getString(R.string.app_name);
	
		// The layout must be set before setUpRootFrame, which looks up every button and field in
		// it.
		setOrientationContentView();
		
        Intent intent = getIntent();   
        
		// When the store is opened from a song's tab info, it shows only that song, rebuilt from
		// the extras. refreshSongStoreList checks the same flag in the app context.
		boolean fromTabInfo = intent.getBooleanExtra("FROM_TAB_INFO",
				false);

		appContext.setFromTabInfoRelated(fromTabInfo);

		if (fromTabInfo) {
			songItem = new SongStoreListItemVo();
			songItem.setSongId(intent
					.getLongExtra("SONG_ID", 0));
			songItem.setTitle(intent.getStringExtra("TITLE"));
			songItem.setArtist(intent.getStringExtra("ARTIST"));
			songItem.setAlbum(intent.getStringExtra("ALBUM"));
			songItem.setGenre(intent.getStringExtra("GENRE"));
			songItem.setDifficulty(intent
					.getStringExtra("DIFFICULTY"));
			songItem.setCredits(intent.getIntExtra("CREDITS",
					0));
			songItem.setDownloads(intent.getIntExtra(
					"DOWNLOADS", 0));
			songItem.setCoverId(intent.getIntExtra("COVER_ID",
					0));
			songItem.setOwned(intent.getBooleanExtra(
					"OWNED", false));
		}
		
		try {
			
			setUpRootFrame();		
			
			// The app's current activity code decides the first frame. Any value other than
			// ACT_SHOPPING opens the store.
			if (appContext.getCurrentActivity() == Constants.ACT_STORE) {
				setUpSongStore();
			} else if (appContext.getCurrentActivity() == Constants.ACT_SHOPPING) {
				setUpShoppingCart();
			} else {
				setUpSongStore();
			}
			
			// A loading dialog stored in the app context by the screen that started this one is
			// closed once the store is set up.
			ProgressDialog loadSongStore = appContext
					.getLoadSongProgressDialog();
			if (loadSongStore != null && loadSongStore.isShowing()) {
				loadSongStore.dismiss();
			}
	
			// Devices without in-app purchase support get the notice at once.
			// manageSongStoreActivityState shows it again instead of opening the credits screen.
			if (!DeviceUtil.deviceSupportsInApp()) {
				showDeviceDoNotSupportInAppMessage();
			}
			
		} catch (Exception e) {
			
			// Setup errors are only printed, so the activity stays open with whatever was built
			// before the failure.
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The 10-inch layout is not reinflated on rotation. Only its background and current frame
		// are refreshed, with screenRotated and fromShoppingCart raised around the call.
		if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {	

			screenRotated = true;
			fromShoppingCart = true;
			rotateScreenTab10();			
			fromShoppingCart = false;
			screenRotated = false;
		
		} else {
			
			// Save layout state before changing orientation
			int tempSortBy = sortBy;
			// The sort code and any search text are saved first, because reinflating and
			// rebuilding the store reset both. Only code 8 carries a search string.
			String searchText = "";
			if (sortBy == 8) {
				searchText = searchEditText.getText().toString();
			}
		
			screenRotated = true;
			setOrientationContentView();
			
			// Drops the store and cart frames and scroll view of the old layout so they are looked
			// up again in the new one.
			reInitFramesVars();

			setUpRootFrame();
			fromShoppingCart = true;
			// Requests garbage collection before the store is rebuilt on the new layout.
			runCleanUp();
			setUpSongStore();

			// Set layout state after changing orientation
			sortBy = tempSortBy;
			if (sortBy == 8) {
				searchEditText.setText(searchText);
			}
			// Buttons are checked to match the saved code before sortList reads them. With
			// fromShoppingCart still true, sortList reloads even though the code did not change.
			// For code 8 no button is checked, so sortList keeps 8 and redraws the search hits.
			setActiveSortOption(sortBy);
			sortList();
			screenRotated = false;
			fromShoppingCart = false;
			
			// The store frame was rebuilt above, so a cart that was open before rotation is opened
			// again.
			if (appContext.getCurrentActivity() == Constants.ACT_SHOPPING) {
				manageSongStoreActivityState(Constants.ACT_SHOPPING);
			}
		}
	}

	/**
	 * Asks the runtime for a garbage collection; the virtual machine may treat the call as a hint.
	 */
	private void runCleanUp() {
		Runtime runtime = Runtime.getRuntime();
		runtime.gc();
	}

	/**
	 * Unchecks all seven sort buttons, then checks the one for paramSortBy. Any other code, such
	 * as 8 for search or -1, clears the whole radio group instead.
	 */
	private void setActiveSortOption(int paramSortBy) {
		sortArtist.setChecked(false);
		sortDifficulty.setChecked(false);
		sortGenre.setChecked(false);
		sortPurchased.setChecked(false);
		sortFeatured.setChecked(false);
		sortRecent.setChecked(false);
		sortTitle.setChecked(false);
		RadioGroup sorterGroup;
			switch (paramSortBy) {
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
			case 5:
				sortFeatured.setChecked(true);
				break;
			case 6:
				sortRecent.setChecked(true);
				break;
			case 7:
				sortTitle.setChecked(true);
				break;
			default:
				sorterGroup = (RadioGroup) findViewById(R.id.song_store_group);
				sorterGroup.clearCheck();
				break;
		}
	}

	/**
	 * Drops the old layout's frame and cart references so toggleStoreCart and displayShopCart look
	 * them up again.
	 */
	private void reInitFramesVars() {
		song_store_frame = null;
		shopping_cart_frame = null;
		if (shopCartScrollView != null) {
			shopCartScrollView.removeAllViews();
			shopCartScrollView = null;
		}
	}

	/**
	 * Updates the kept 10-inch layout after rotation. It sets the wood background for the new
	 * orientation, then redraws the cart or, in the store, redraws the list.
	 */
	private void rotateScreenTab10() {
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.tab_song_store_screen);
		if (layout != null) {
			int orientation = this.getResources().getConfiguration().orientation;
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				layout.setBackgroundResource(R.drawable.tab_guitar_bg_wood);
			} else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
				layout.setBackgroundResource(R.drawable.tab_guitar_bg_wood_landscape);
			}
		}
		
		if (appContext.getCurrentActivity() == Constants.ACT_SHOPPING) {
			midCredits.setChecked(false);
			midLogin.setChecked(false);
			refreshShoppingCart();
		} else {
			// The store list is redrawn only when a progress dialog object exists and is not
			// showing; a null dialog field skips the redraw.
			if (progressDialog != null && !progressDialog.isShowing()) {
				refreshSongStoreList();
			}
		}
		
		removeEmbossedGuitar();
		
		return;
	}
	
	/**
	 * Chooses one of six layouts from the orientation, the isKindleFire check and the screen
	 * class, then looks up the list and cart widgets in it again.
	 */
	private void setOrientationContentView() {
		int orientation = this.getResources().getConfiguration().orientation;
		appContext = (GuitarTabsApp) getApplicationContext();
		isKindleFire = DeviceUtil.isKindleFire();

		Log.i("TAB", " sr "+appContext.getScreenResolution()+" orient "+orientation+" isKindleFire "+isKindleFire);
		
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			if (isKindleFire) {
				setContentView(R.layout.tablet_song_store_screen_kindle);
			} else {
				if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
					setContentView(R.layout.tab_song_store_screen);
				} else if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {
					setContentView(R.layout.tablet_song_store_screen);
				}
			}
		} else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			if (isKindleFire) {
				setContentView(R.layout.tablet_song_store_screen_landscape_kindle);
			} else {
				if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
					setContentView(R.layout.tab_song_store_screen_landscape);
				} else if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {
					setContentView(R.layout.tablet_song_store_screen_landscape);
				}
			}
		}
		initSongStoreVersion2Components();
		initShopCartVersion2Components();
	}

	/**
	 * Looks up the cart scroll view and table in the current layout. displayShopCart later
	 * replaces them with inflated copies.
	 */
	private void initShopCartVersion2Components() {
		shopCartScrollView = (SongStoreScrollView) findViewById(R.id.shopping_cart_scroll_view);
		shopCartTable = (TableLayout) findViewById(R.id.shopping_cart_list_table);
		shopInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	/**
	 * Sizes cover art for the orientation, makes the list view visible and creates the image
	 * loader on first setup.
	 */
	private void initSongStoreVersion2Components() {
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		dynamicSize = Tools.dipToPixels(getResources(), isPortrait ? 160 : 150);
		
		try {
			updateListViewVisibility(View.VISIBLE);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
    	
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// On rotation the existing loader is reused and keeps the size it was built with; only its
		// pending downloads are stopped.
		if (!screenRotated) {
			imageLoader = new ImageLoader(appContext, dynamicSize);
		} else if (imageLoader != null) {
			imageLoader.stopAllDownloads();
		}
	}
	
	/**
	 * Sets the wood background for the orientation. It hides the embossed case image in landscape
	 * and shows it again in portrait.
	 */
	private void removeEmbossedGuitar() {
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			((LinearLayout)findViewById(R.id.tab_song_store_screen)).
				setBackgroundResource(R.drawable.tab_guitar_bg_wood_landscape);
			
			ImageView embossedGuitar = (ImageView) findViewById(R.id.song_store_embossed_case);
			if (embossedGuitar != null && embossedGuitar.getVisibility() == View.VISIBLE) {
				embossedGuitar.setVisibility(View.GONE);
			}
		} else {
			
			((LinearLayout)findViewById(R.id.tab_song_store_screen)).
				setBackgroundResource(R.drawable.tab_guitar_bg_wood);
			
			ImageView embossedGuitar = (ImageView) findViewById(R.id.song_store_embossed_case);
			if (embossedGuitar != null && embossedGuitar.getVisibility() == View.GONE) {
				embossedGuitar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.tab_song_store_screen);
		if (layout != null) {
			int orientation = this.getResources().getConfiguration().orientation;
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				layout.setBackgroundResource(R.drawable.tab_guitar_bg_wood);
			} else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
				layout.setBackgroundResource(R.drawable.tab_guitar_bg_wood_landscape);
			}
		}
		
		// In the cart, the credits and log-in radio buttons are unchecked, because clicking a
		// RadioButton leaves it checked after the other screen returns. Then the cart is redrawn.
		if (appContext.getCurrentActivity() == Constants.ACT_SHOPPING) {
			midCredits.setChecked(false);
			midLogin.setChecked(false);

			refreshShoppingCart();
		} else {
			// The log-in state is copied before confirmIfAccountIsLoggedIn, which sets
			// previouslyLoggedIn when logged in. Comparing with the copy detects a log-in made
			// while another screen was open.
			boolean wasLoggedIn = previouslyLoggedIn;
			confirmIfAccountIsLoggedIn();
			configureSongStoreState(false);

			if (appContext.isCheckedOutSongs()) {
				// A purchase occurred. Reload the song store.
				displayAllSongs();
				appContext.setCheckedOutSongs(false);
			} else if (!wasLoggedIn && appContext.isLoggedIn()) {
				// The user logged in AFTER initially entering the song store.
				appContext.setHasRetrievedSongs(false);
				displayAllSongs();
				previouslyLoggedIn = true;
			}
		}
		
		removeEmbossedGuitar();
	}

	@Override
	public void onBackPressed() {

		// Stop downloading

		stopImageLoader();

		// Leaving with songs in the cart asks for confirmation. Continuing empties the cart and
		// zeroes its credit total before returning to the browser.
		int numItems = appContext.getShoppingCartSongs().size();

		if (numItems > 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			alertDialog
					.setPositiveButton(
							getResources().getString(
									R.string.alert_dialog_continue),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Clear the Shopping Cart, go to the Song
									// Browser activity.

									appContext.getShoppingCartSongs().clear();
									appContext.setTotalShoppingCartCredits(0);

									appContext
											.setPreviousActivity(appContext
													.getCurrentActivity());
									appContext
											.setCurrentActivity(Constants.ACT_BROWSER);
									showLoadingDialog();
									finish();
								}
							});

			alertDialog.setNegativeButton(
					getResources().getString(R.string.alert_dialog_cancel),
					null);

			alertDialog
					.setMessage(getResources()
							.getString(R.string.shopping_cart_close_not_empty));
			alertDialog
					.setTitle(getResources().getString(R.string.song_store_label));

			alertDialog.show();
		} else {

			// With an empty cart the browser is recorded as current and the activity finishes with
			// RESULT_OK at once.
			appContext.setPreviousActivity(appContext.getCurrentActivity());
			appContext.setCurrentActivity(Constants.ACT_BROWSER);
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			showLoadingDialog();
			finish();
		}

	}

	/**
	 * Reruns the onResume refresh. The framework calls onActivityResult before its own onResume,
	 * so the refresh runs twice when returning from login, credits or help.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onResume();
	}

	/**
	 * Destroys the ad banner, closes a showing progress dialog and stops cover downloads before
	 * the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		adView.destroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		stopImageLoader();
		super.onDestroy();
	}

	/**
	 * Clears the loader's cache and stops its downloads. It is called when leaving the store, when
	 * going to help, and on destroy.
	 */
	public void stopImageLoader() {
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader.stopAllDownloads();
		}
	}

	/**
	 * Touching a list row hides the soft keyboard. Returning false lets the row's own click
	 * handling run.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		hideKeyboard();
		return false;
	}

	private void hideKeyboard() {
		Tools.hideKeyboardIfShown(this);
	}

	/**
	 * Only versions that are not full show ads.
	 */
	private void loadAds() {

		GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();

		if (!appContext.isFullVersion()) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ad_container);
			if (ll != null) {
				ll.removeAllViews();
				// The banner object survives layout changes. It is detached from its old parent
				// before being added to the new container, because a view can have only one
				// parent.
				if (adView.getParent() != null) {
					((ViewGroup) adView.getParent()).removeView(adView);
				}
				ll.addView(adView);
				AdRequest request = new AdRequest();
				// Marks the emulator as a test device for ad requests.
				request.addTestDevice(AdRequest.TEST_EMULATOR);
				adView.loadAd(request);
			}
			((TextView) findViewById(R.id.lite_version_label))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebinds the search field, the navigation and sort buttons, the cart badge and the credit
	 * text to the current layout. It runs again after each layout change and from
	 * configureSongStoreState.
	 */
	private void setUpRootFrame() {

		setUpSearchObjects();
		setUpNavigationButtons();
		setupSorterButtons();
		updateShoppingCartIcon();
		updateUserCredits(appContext.getUserCredits());
		hideEmptyCartText();
	}

	private void setUpSongStore() {

		// Init flurry event for song store

		FlurryUtils.logEvent(this, FlurryUtils.SONG_STORE_EVENT);

		configureSongStoreState(true);
		appContext.setSongStoreHasSetCredits(false);
		appContext.setSongStoreHasSetLogInState(false);

		// The network country code and the allowed location providers are logged. The provider
		// string also decides below whether songs load.
		String countryISO = ((TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkCountryIso();
		Log.i("SOJ", "Country Code: " + countryISO);

		String provider = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		Log.i("SOJ", "Provider: " + provider);

		// The log-in state on entering the store counts as known, so the first resume does not
		// load the songs again.
		confirmIfAccountIsLoggedIn();
		// Both requests run in the background and update the log-in bar and credit text when they
		// return.
		retrieveLogInState();
		retrieveUserCredits();

		// With no allowed location provider, the store shows a warning and loads no songs.
		// sortList also refuses to reload while location is disabled.
		if (provider == null || provider.equalsIgnoreCase("")) {
			// Location Services are off
			appContext.setLocationEnabled(false);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setPositiveButton(
					getResources().getString(R.string.alert_dialog_okay), null);
			alertDialog.setMessage(getResources().getString(
					R.string.location_services_warning));
			alertDialog.setTitle(getResources().getString(
					R.string.location_services_label));
			alertDialog.show();
		} else {
			appContext.setLocationEnabled(true);

			// Songs load first. The owned-song update check then runs in its own task and marks
			// updated rows when it returns.
			displayAllSongs();
			retrieveOwnedSongsUpdate();
		}
	}

	/**
	 * Prepares the cart frame. If the store's credit or log-in requests have not completed, they
	 * are started again with a wait dialog; UpdateUserCredits closes that dialog once both flags
	 * are set or the request fails.
	 */
	private void setUpShoppingCart() {

		setUpShoppingCartButtons();

		if (!appContext.isSongStoreHasSetCredits()) {
			// The activity being created is the Shopping Cart, but the credits
			// hasn't finished being retrieved.
			isCheckingState = true;
			getUserCreditsState();
		}

		if (!appContext.isSongStoreHasSetLogInState()) {
			// The activity being created is the Shopping Cart, but the log in
			// state
			// hasn't finished being retrieved.
			isCheckingState = true;
			getUserLogInState();
		}

		// The checkout flag is cleared on opening the cart, so it is true only after a checkout
		// made from this cart. onResume and CheckOutItems read it.
		appContext.setCheckedOutSongs(false);

		// The id map is rebuilt before any checkout, because updateSongtoreItems reads it after
		// the songs have left the cart list.
		mapShoppingCartSongs();

		displayShopCart();
		
	}

	/**
	 * Puts a newly inflated scroll view into the cart container, hides the store's list view and
	 * renders the cart songs two per row.
	 */
	private void displayShopCart() {
		
		RelativeLayout shoppingCartList = (RelativeLayout) shopping_cart_frame	.findViewById(R.id.shopping_cart_list_container);
		ArrayList<SongStoreListItemVo> allItems = new ArrayList<SongStoreListItemVo>();
		ArrayList<SongStoreListItemVo> shopCartList = appContext.getShoppingCartSongs();
		
		// Any earlier scroll view is emptied and dropped first, so the check below inflates a
		// fresh one on every call.
		if (shopCartScrollView != null) {
			shopCartScrollView.removeAllViews();
			shopCartScrollView = null;
		}
		if (shopCartScrollView == null) {
			SongStoreScrollView scrollView = (SongStoreScrollView) shopInflater.inflate(R.layout.shopping_cart_scroll_view, null);
			shoppingCartList.addView(scrollView);
			shoppingCartList.setVisibility(View.VISIBLE);
			shopCartScrollView = (SongStoreScrollView)scrollView.findViewById(R.id.shop_cart_scroll_view);
			shopCartScrollView.setScrollListener(this);
			shopCartTable = (TableLayout)scrollView.findViewById(R.id.shop_cart_list_table);
		}
		shopCartScrollView.scrollTo(100, 0);

		shopCartScrollView.setVisibility(View.VISIBLE);
		getListView().setVisibility(View.INVISIBLE);
		
		shopCartTable.removeAllViews();
		renderShopTable(shopCartList, false);
		
		return;
	}

	/**
	 * Rebinds the root widgets to the layout, then refreshes updated flags on the owned list.
	 */
	private void configureSongStoreState(boolean initial) {

		setUpRootFrame();

		showUpdatedOwnedSongs();

	}

	/**
	 * Hides the store frame and detaches the shared list view from both containers. It then shows
	 * either the empty-cart text or the cart frame with its buttons and table rebuilt.
	 */
	private void configureShoppingCartState() {

		TextView emptyCart = (TextView) findViewById(R.id.noItemsInCart);
		LinearLayout layout = (LinearLayout) shopping_cart_frame.findViewById(R.id.shopping_cart_list);

		removeParentOfListView("configureShoppingCartState");

		if (song_store_frame != null) {
			song_store_frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0));
			song_store_frame.setVisibility(View.GONE);
		}

		// An empty or null cart collapses the cart frame and shows only the empty-cart text.
		if (appContext.getShoppingCartSongs() == null || appContext.getShoppingCartSongs().size() == 0) {
			if (shopping_cart_frame != null) {
				shopping_cart_frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0));
				shopping_cart_frame.setVisibility(View.GONE);
			}
			if (emptyCart != null) {
				emptyCart.setVisibility(View.VISIBLE);
			}

			updateListViewVisibility(View.GONE);
		} else {
			
			shopping_cart_frame.refreshDrawableState();
			hideEmptyCartText();
			if (shopping_cart_frame != null) {
				shopping_cart_frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				shopping_cart_frame.setVisibility(View.VISIBLE);
			}
			updateListViewVisibility(View.GONE);

			setUpShoppingCartButtons();
			setUpShoppingCart();
		}
	}
	
	/**
	 * Empties both list containers, then removes the activity's list view from them until it has
	 * no parent, trying at most six times. It returns true when that cap was reached, which
	 * toggleStoreCart reads if re-adding the list view fails.
	 */
	private boolean removeParentOfListView(String method) {
		
		boolean infiniteLooped = false;
		int i = 0;
		
		LinearLayout shoppingCartList = (LinearLayout) shopping_cart_frame.findViewById(R.id.shopping_cart_list);
		LinearLayout storeList = (LinearLayout) song_store_frame.findViewById(R.id.song_store_list);
		
		if (storeList != null) {
			storeList.removeAllViews();
			
			if (storeList.getChildCount() > 0) {
				storeList.removeAllViews();
				storeList.removeAllViewsInLayout();
			}
		}
		
		if (shoppingCartList != null) {
			shoppingCartList.removeAllViews();
			
			if (shoppingCartList.getChildCount() > 0) {
				shoppingCartList.removeAllViews();
				shoppingCartList.removeAllViewsInLayout();
			}
		}
		
        // Example: if the list view's parent is neither container, removeView does nothing, so the
        // loop runs until i reaches 6 and the method returns true.
        while(getListView().getParent() != null) {
            i++;
            
            if(storeList != null) {
            	storeList.removeView(getListView());
            }

            if (shoppingCartList != null) {
            	shoppingCartList.removeView(getListView());
            }
            
            if (i > 5) {
            	infiniteLooped = true;
            	break;
            }
        }

		return infiniteLooped;	
	}
	
	private void setUpSearchObjects() {
		searchEditText = (EditText) findViewById(R.id.song_store_search_middle_edit_text);
		if (searchEditText != null) {

			// After rotation the search text saved in the app context is put back into the field.
			if (screenRotated) {
				String searchText = appContext.getSongStoreSearchText();
				if (searchText != null && !searchText.equals("")) {
					searchEditText.setText(searchText);
				}
			}

			searchEditText
					.setOnEditorActionListener(new OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							boolean handled = false;
							// The search, done, next and go IME actions all run the search. Other
							// actions fall back to the key event, where code 66 is
							// KeyEvent.KEYCODE_ENTER.
							if (actionId == EditorInfo.IME_ACTION_SEARCH
									|| actionId == EditorInfo.IME_ACTION_DONE
									|| actionId == EditorInfo.IME_ACTION_NEXT
									|| actionId == EditorInfo.IME_ACTION_GO) {
								sortBy = 8;
								displaySongsSearchResult();
								isSearchMode = true;
								handled = true;
							} else {
								if (66 == event.getKeyCode()) {
									sortBy = 8;
									displaySongsSearchResult();
									isSearchMode = true;
									handled = true;
								}
							}

							return handled;
						}

					});

			searchEditText.addTextChangedListener(searchTextWatcher);

			searchButton = (ImageView) findViewById(R.id.song_store_search_right_icon);
			if (searchButton != null) {
				searchButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						sortBy = 8;
						displaySongsSearchResult();
						isSearchMode = true;
					}
				});
			}

			clearSearchBar = (ImageButton) findViewById(R.id.song_store_search_left_button);
		}

		// The banner is created once; later calls reuse it across layouts.
		if (adView == null) {
			adView = new AdView(this, AdSize.BANNER, Constants.AD_UNIT_ID);
		}
	}

	/**
	 * Stores the credit string in the app context and shows it padded with spaces, so "12" appears
	 * as " 12 ".
	 */
	public void updateUserCredits(String result) {
		appContext.setUserCredits(result);
		TextView creditsLine = (TextView) findViewById(R.id.creditsTextLine);
		if (creditsLine != null) {
			creditsLine.setText(" " + result + " ");
		}
	}

	/**
	 * Shows the cart count on a red badge when the cart has items and on a grey badge when it is
	 * empty. Half-size badges are used in portrait on the 7-inch class or when isKindleFire is
	 * set. Example: three items show " 3 " on red.
	 */
	private void updateShoppingCartIcon() {
		
		int numItems = appContext.getShoppingCartSongs().size();
		TextView numTextView = (TextView) findViewById(R.id.shopping_cart_num_items);
		
		int red, grey;
		int orientation = this.getResources().getConfiguration().orientation;
		boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
		
		if ((isKindleFire || appContext.getScreenResolution() == Constants.WINDOW_TAB) && isPortrait) {
			red = R.drawable.badge_circle_half;
			grey = R.drawable.tab_badge_circle_half;
		} else {
			red = R.drawable.badge_circle;
			grey = R.drawable.tab_badge_circle;
		}

		if (numTextView != null) {
			if (numItems > 0) {
				numTextView.setBackgroundResource(red);
			} else {
				numTextView.setBackgroundResource(grey);
			}

		numTextView.setText(" " + numItems + " ");
		}
	}

	/**
	 * Builds a dialog the first time its id is shown; the framework then reuses it.
	 * setUpShoppingCartButtons removes the checkout confirmation so that its cost text is built
	 * again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		if (id == DIALOG_DOWNLOAD_FINISHED) {
			dialog = Tools.createSimpleAlertDialog(this,
					(String) getText(R.string.download_complete), "");
		} else if (id == DIALOG_TRANSFER_PURCHASE_INFO) {
			dialog = Tools.createSimpleAlertDialog(this,
					(String) getText(R.string.transfer_purchases_text),
					(String) getText(R.string.transfer_purchases));
		} else if (id == DIALOG_CONFIRM_CHECKOUT_ITEMS) {
			dialog = Tools.createYesOrNoDialog(this, (String) getText(R.string.shopping_cart_buy_items_text) + "\n" + totalDollarCostMsg,
					(String) getText(R.string.shopping_cart_buy_items),
					(String) getText(R.string.alert_dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startCheckOutItems();
						}
					}, "");
		} else if (id == DIALOG_INSUFFICIENT_CREDITS) {
			dialog = Tools.createYesOrNoDialog(this, (String) getText(R.string.shopping_cart_insufficient_credits),
					(String) getText(R.string.buy_credits),
					(String) getText(R.string.alert_dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									TabletSongStoreActivity.this,
									TabletPurchaseCreditsActivity.class);
							startActivity(intent);
						}
					}, "");
		} else if (id == DIALOG_MUST_BE_LOGGED_IN_BEFORE_PURCHASING) {
			dialog = Tools.createYesOrNoDialog(this, (String) getText(R.string.credits_purchase_login_required),
					(String) getText(R.string.login_label),
					(String) getText(R.string.alert_dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Goto log in activity.
							Intent intent = new Intent(
									TabletSongStoreActivity.this,
									TabletLoginActivity.class);
							// Started for a result, so onActivityResult reruns the refresh after
							// the user logs in.
							startActivityForResult(intent, 0);
						}
					},
					(String) getText(R.string.login_label));
		} else if (id == DIALOG_DEVICE_DOES_NOT_SUPPORT_INAPP) {
			dialog = Tools.createSimpleAlertDialog(
					this,
					(String) getText(R.string.credits_kindle_fire_unsupported),
					"");			
		} else if (id == DIALOG_NO_NETWORK_CONNECTION) {
			dialog = Tools.createSimpleAlertDialog(
					this,
					(String) getText(R.string.alert_dialog_internet_unavailable),
					"");
		}

		return dialog;
	}

	/**
	 * Finds the seven sort buttons and restores or defaults the checked one. It then attaches a
	 * SongStoreRadioClickListener that carries each button's code.
	 */
	private void setupSorterButtons() {
		sortFeatured = (RadioButton) findViewById(R.id.song_store_featured_btn);
		sortRecent = (RadioButton) findViewById(R.id.song_store_recent_btn);
		sortTitle = (RadioButton) findViewById(R.id.song_store_title_btn);
		sortArtist = (RadioButton) findViewById(R.id.song_store_artist_btn);
		sortDifficulty = (RadioButton) findViewById(R.id.song_store_difficulty_btn);
		sortGenre = (RadioButton) findViewById(R.id.song_store_genre_btn);
		sortPurchased = (RadioButton) findViewById(R.id.song_store_purchased_btn);

		// This branch only rechecks a button. The local sortBy hides the field, which keeps its
		// current value.
		if (screenRotated) {
			// The state of the sort button before the screen was rotated needs
			// to be restored.
			int sortBy = appContext.getSongStoreSortBy();
			updateSorterButtonChecked(sortBy);
		} else {
			// A stored code above -1 is reused. Otherwise featured (5) becomes the default and is
			// saved in the app context.
			if (appContext.getSongStoreSortBy() > -1) {
				sortBy = appContext.getSongStoreSortBy();
				updateSorterButtonChecked(sortBy);
			} else {
				appContext.setSongStoreSortBy(5);
				sortFeatured.setChecked(true);
				sortBy = 5;
			}
		}
		boolean fromTabInfoRelated = appContext.isFromTabInfoRelated();

		// Arriving from a song's tab info leaves no sort button checked, since the list then holds
		// only that song. Arriving from the browser resets the sort to featured.
		if (fromTabInfoRelated) {
			sortFeatured.setChecked(false);
			sortRecent.setChecked(false);
			sortTitle.setChecked(false);
			sortArtist.setChecked(false);
			sortDifficulty.setChecked(false);
			sortGenre.setChecked(false);
			sortPurchased.setChecked(false);
		} else if (appContext.getPreviousActivity() == Constants.ACT_BROWSER) {
			appContext.setSongStoreSortBy(5);
			sortFeatured.setChecked(true);
			sortBy = 5;
		}

		// Each listener carries the code that sortList maps back from the checked button, from
		// artist 1 to title 7.
		if (sortArtist != null) {
			if (!SortFlag)
				sortArtist.setOnClickListener(new SongStoreRadioClickListener(
						1));
		}
		if (sortDifficulty != null) {
			if (!SortFlag)
				sortDifficulty
						.setOnClickListener(new SongStoreRadioClickListener(
								2));
		}
		if (sortGenre != null) {
			if (!SortFlag)
				sortGenre.setOnClickListener(new SongStoreRadioClickListener(
						3));
		}
		if (sortPurchased != null) {
			if (!SortFlag)
				sortPurchased
						.setOnClickListener(new SongStoreRadioClickListener(
								4));
		}
		if (sortFeatured != null) {
			if (!SortFlag)
				sortFeatured
						.setOnClickListener(new SongStoreRadioClickListener(
								5));
		}
		if (sortRecent != null) {
			if (!SortFlag)
				sortRecent.setOnClickListener(new SongStoreRadioClickListener(
						6));
		}
		if (sortTitle != null) {
			if (!SortFlag)
				sortTitle.setOnClickListener(new SongStoreRadioClickListener(
						7));
		}
	}

	/**
	 * Checks the button for codes 1 to 7, and the featured button for any other code. It does
	 * nothing unless all seven buttons were found.
	 */
	private void updateSorterButtonChecked(int sortBy) {
		if (sortFeatured != null && sortRecent != null && sortTitle != null
				&& sortArtist != null && sortDifficulty != null
				&& sortGenre != null && sortPurchased != null) {
			switch (sortBy) {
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
			case 5:
				sortFeatured.setChecked(true);
				break;
			case 6:
				sortRecent.setChecked(true);
				break;
			case 7:
				sortTitle.setChecked(true);
				break;
			default:
				sortFeatured.setChecked(true);
				break;
			}
		}
	}

	/**
	 * Reads the checked sort button into sortBy, keeping the old code when none is checked. It
	 * reloads only if location is enabled and either the code changed or fromShoppingCart is set.
	 */
	public void sortList() {
		int prevSortBy = sortBy;
		
		hideEmptyCartText();
		hideDetails();
		
		if (sortFeatured.isChecked()) {
			sortBy = 5;
		} else if (sortRecent.isChecked()) {
			sortBy = 6;
		} else if (sortTitle.isChecked()) {
			sortBy = 7;
		} else if (sortArtist.isChecked()) {
			sortBy = 1;
		} else if (sortDifficulty.isChecked()) {
			sortBy = 2;
		} else if (sortGenre.isChecked()) {
			sortBy = 3;
		} else if (sortPurchased.isChecked()) {
			sortBy = 4;
		}

		if ((prevSortBy != sortBy || fromShoppingCart)
				&& appContext.isLocationEnabled()) {

			// A new loading dialog is created only when none is showing. Pending cover downloads
			// stop before the list is rebuilt from the app's cached lists.
			if (pd == null || (pd != null && pd.isShowing() == false)) {
				pd = ProgressDialog.show(this, null,
						getText(R.string.loading_dialog), true);
			}
			
			imageLoader.stopAllDownloads();
		
			retrieveSongStoreSongs();
			refreshSongStoreList();
			
			// Example: after a switch from featured to title, the rebuilt list is installed at
			// once and closeDialogHandler closes the dialog 2000 ms later.
			if (pd != null && pd.isShowing()) {
				// Close the loading dialog later in case it is still showing
				Message msg;
				msg = closeDialogHandler.obtainMessage();
				msg.what = CLOSE_LOAD_DIALOG;
				closeDialogHandler.sendMessageDelayed(msg, 2000);
			}
		}
	}

	/**
	 * On CLOSE_LOAD_DIALOG it calls dismiss on pd until pd reports that it is no longer showing.
	 * Other message codes only reach the base handler.
	 */
	final Handler closeDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == CLOSE_LOAD_DIALOG) {
				if (pd != null)  {
					while (pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Message code sent by sortList and renderShopTable to closeDialogHandler.
	 */
	private static final int CLOSE_LOAD_DIALOG = 10;
	
	/**
	 * Switches the sort and shop button backgrounds between the store images and the cart images
	 * (the _1 and _2 sets). The 10-inch class and any landscape screen use the full images.
	 * Otherwise isKindleFire selects the kindle set, and the remaining portrait screens use the
	 * half set.
	 */
	public void toggleNavBarsIsShowCart(boolean isShowCart) {
		if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10
				|| this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (isShowCart) {
				sortFeatured.setBackgroundResource(R.drawable.tab_store_sorter_featured_1);
				sortRecent.setBackgroundResource(R.drawable.tab_store_sorter_recent_1);
				sortTitle.setBackgroundResource(R.drawable.tab_store_sorter_title_1);
				sortArtist.setBackgroundResource(R.drawable.tab_store_sorter_artist_1);
				sortDifficulty.setBackgroundResource(R.drawable.tab_store_sorter_difficulty_1);
				sortGenre.setBackgroundResource(R.drawable.tab_store_sorter_genre_1);
				sortPurchased.setBackgroundResource(R.drawable.tab_store_sorter_owned_1);
				midShop.setBackgroundResource(R.drawable.tab_store_nav_shop_2);
			} else {
				midShop.setBackgroundResource(R.drawable.tab_store_nav_shop_1);
				sortFeatured.setBackgroundResource(R.drawable.tab_store_sorter_featured);
				sortRecent.setBackgroundResource(R.drawable.tab_store_sorter_recent);
				sortTitle.setBackgroundResource(R.drawable.tab_store_sorter_title);
				sortArtist.setBackgroundResource(R.drawable.tab_store_sorter_artist);
				sortDifficulty.setBackgroundResource(R.drawable.tab_store_sorter_difficulty);
				sortGenre.setBackgroundResource(R.drawable.tab_store_sorter_genre);
				sortPurchased.setBackgroundResource(R.drawable.tab_store_sorter_owned);
			}
	
		} else if (isKindleFire) {
			if (isShowCart) {
				sortFeatured.setBackgroundResource(R.drawable.tab_store_sorter_featured_kindle_1);
				sortRecent.setBackgroundResource(R.drawable.tab_store_sorter_recent_kindle_1);
				sortTitle.setBackgroundResource(R.drawable.tab_store_sorter_title_kindle_1);
				sortArtist.setBackgroundResource(R.drawable.tab_root_sorter_artist_kindle_1);
				sortDifficulty.setBackgroundResource(R.drawable.tab_store_sorter_difficulty_kindle_1);
				sortGenre.setBackgroundResource(R.drawable.tab_root_sorter_genre_kindle_1);
				sortPurchased.setBackgroundResource(R.drawable.tab_store_sorter_purchased_kindle_1);
				midShop.setBackgroundResource(R.drawable.tab_store_nav_shop_kindle_2);
			} else {
				midShop.setBackgroundResource(R.drawable.tab_store_nav_shop_kindle_1);
				sortFeatured.setBackgroundResource(R.drawable.tab_store_sorter_featured_kindle);
				sortRecent.setBackgroundResource(R.drawable.tab_store_sorter_recent_kindle);
				sortTitle.setBackgroundResource(R.drawable.tab_store_sorter_title_kindle);
				sortArtist.setBackgroundResource(R.drawable.tab_root_sorter_artist_kindle);
				sortDifficulty.setBackgroundResource(R.drawable.tab_store_sorter_difficulty_kindle);
				sortGenre.setBackgroundResource(R.drawable.tab_store_sorter_genre_kindle);
				sortPurchased.setBackgroundResource(R.drawable.tab_store_sorter_purchased_kindle);
			}
		} else {
			if (isShowCart) {
				sortFeatured.setBackgroundResource(R.drawable.tab_store_sorter_featured_half_1);
				sortRecent.setBackgroundResource(R.drawable.tab_store_sorter_recent_half_1);
				sortTitle.setBackgroundResource(R.drawable.tab_store_sorter_title_half_1);
				sortArtist.setBackgroundResource(R.drawable.tab_root_sorter_artist_half_1);
				sortDifficulty.setBackgroundResource(R.drawable.tab_store_sorter_difficulty_half_1);
				sortGenre.setBackgroundResource(R.drawable.tab_root_sorter_genre_half_1);
				sortPurchased.setBackgroundResource(R.drawable.tab_store_sorter_purchased_half_1);
				midShop.setBackgroundResource(R.drawable.tab_store_nav_shop_half_2);
			} else {
				midShop.setBackgroundResource(R.drawable.tab_store_nav_shop_half_1);
				sortFeatured.setBackgroundResource(R.drawable.tab_store_sorter_featured_half);
				sortRecent.setBackgroundResource(R.drawable.tab_store_sorter_recent_half);
				sortTitle.setBackgroundResource(R.drawable.tab_store_sorter_title_half);
				sortArtist.setBackgroundResource(R.drawable.tab_root_sorter_artist_half);
				sortDifficulty.setBackgroundResource(R.drawable.tab_store_sorter_difficulty_half);
				sortGenre.setBackgroundResource(R.drawable.tab_store_sorter_genre_half);
				sortPurchased.setBackgroundResource(R.drawable.tab_store_sorter_purchased_half);
			}
		}
	}

	/**
	 * Central navigation: every navigation button calls it with an ACT_ code. Each branch that
	 * changes screens records the current code as previous before setting the new one. The browser
	 * target finishes this activity, after confirming a non-empty cart. Store and cart swap frames
	 * in place. Help, credits and login start other activities for a result.
	 */
	private void manageSongStoreActivityState(int act) {

		// Any target other than the cart leaves delete mode.
		if (act != Constants.ACT_SHOPPING) {
			deleteMode = false;
		}

		if (act == Constants.ACT_BROWSER) {

			stopImageLoader();

			final int numItems = appContext.getShoppingCartSongs().size();

			if (numItems > 0) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

				alertDialog
						.setPositiveButton(
								getText(R.string.alert_dialog_continue),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Clear the Shopping Cart, go to the
										// Song
										// Browser activity.

										appContext
												.getShoppingCartSongs().clear();
										appContext.setTotalShoppingCartCredits(0);

										appContext
												.setPreviousActivity(appContext
														.getCurrentActivity());
										appContext
												.setCurrentActivity(Constants.ACT_BROWSER);

										Intent intent = new Intent();
										setResult(Activity.RESULT_OK, intent);

										showLoadingDialog();
										finish();
									}
								});

				alertDialog.setNegativeButton(
						getText(R.string.alert_dialog_cancel), null);

				alertDialog
						.setMessage(getText(R.string.shopping_cart_close_not_empty));
				alertDialog
						.setTitle(getText(R.string.song_store_label));

				alertDialog.show();
			} else {

				appContext.setPreviousActivity(appContext.getCurrentActivity());
				appContext.setCurrentActivity(Constants.ACT_BROWSER);

				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);

				showLoadingDialog();
				finish();
			}
		} else if (act == Constants.ACT_STORE) {
			// Choosing the store while it is already current does nothing.
			if (appContext.getCurrentActivity() != act) {

				appContext.setPreviousActivity(appContext.getCurrentActivity());
				appContext.setCurrentActivity(act);
				toggleNavBarsIsShowCart(false);
				toggleStoreCart(act);
				midShop.setChecked(false);

				hideEmptyCartText();
			}
		} else if (act == Constants.ACT_HELP) {

			stopImageLoader();

			appContext.setPreviousActivity(appContext.getCurrentActivity());
			appContext.setCurrentActivity(act);
			Intent intent = new Intent(this, HelpActivity.class);
			startActivityForResult(intent, 1);
		} else if (act == Constants.ACT_SHOPPING) {
			appContext.setPreviousActivity(appContext.getCurrentActivity());
			appContext.setCurrentActivity(act);

			toggleStoreCart(act);
			toggleNavBarsIsShowCart(true);
			
		} else if (act == Constants.ACT_CREDITS) {
			appContext.setPreviousActivity(appContext.getCurrentActivity());
			appContext.setCurrentActivity(act);

			if (DeviceUtil.deviceSupportsInApp()) {
				Intent intent = new Intent(this, TabletPurchaseCreditsActivity.class);
				startActivityForResult(intent, 0);
			} else {
				showDeviceDoNotSupportInAppMessage();
			}			
		} else if (act == Constants.ACT_LOGIN) {
			appContext.setPreviousActivity(appContext.getCurrentActivity());
			appContext.setCurrentActivity(act);
			Intent intent = new Intent(this, TabletLoginActivity.class);

			startActivityForResult(intent, 0);
		}
		
		// Hide song details if they are still shown
		hideDetails();
		
		// dismiss is repeated until isShowing reports false.
		if (progressDialog != null) {
			while (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	private void showDeviceDoNotSupportInAppMessage() {
		showDialog(DIALOG_DEVICE_DOES_NOT_SUPPORT_INAPP);
	}

	/**
	 * Collapses both frames to zero height and hides them, then gives the chosen frame full size.
	 * For the cart it rebuilds the cart contents. For the store it moves the shared list view back
	 * into the store container, rebuilds the store and hides the cart frame again.
	 */
	private void toggleStoreCart(int act) {

		if (song_store_frame == null) {
			song_store_frame = (RelativeLayout) findViewById(R.id.song_store_frame);
		}
		if (song_store_frame != null) {
			song_store_frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0));
			song_store_frame.setVisibility(View.GONE);
		}

		if (shopping_cart_frame == null) {
			shopping_cart_frame = (RelativeLayout) findViewById(R.id.shopping_cart_frame);
		}
		if (shopping_cart_frame != null) {
			shopping_cart_frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0));
			shopping_cart_frame.setVisibility(View.GONE);
		}
		
		RelativeLayout screenToShow;

		if (act == Constants.ACT_SHOPPING) {
			shopping_cart_frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			screenToShow = shopping_cart_frame;
			// currentScreen is pointed at the store frame so that the block below collapses it.
			currentScreen = song_store_frame;
		} else {
			song_store_frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			screenToShow = song_store_frame;
		}
		
		if (currentScreen != null) {
			currentScreen.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0));
			currentScreen.setVisibility(View.GONE);
		}
		
		if (act == Constants.ACT_SHOPPING) {
		
			// If the frame is not shown yet and ACT_SHOPPING is to be
			// displayed, show the frame now.
			if (shopping_cart_frame != null 
					&& (shopping_cart_frame.getHeight() < 1 || shopping_cart_frame.getVisibility() == View.INVISIBLE)) {
				shopping_cart_frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				shopping_cart_frame.setVisibility(View.VISIBLE);
			}
			configureShoppingCartState();
		} else {
			LinearLayout storeList = (LinearLayout) song_store_frame.findViewById(R.id.song_store_list);
			
			// If the frame is not shown yet and ACT_STORE is to be
			// displayed, show the frame now.
			if (song_store_frame != null 
					&& (song_store_frame.getHeight() < 1 || shopping_cart_frame.getVisibility() == View.INVISIBLE)) {
				song_store_frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				song_store_frame.setVisibility(View.VISIBLE);
				updateListViewVisibility(View.VISIBLE);
			}

			boolean couldCauseParentError = removeParentOfListView("toggleStoreCart(act == Constants.ACT_STORE)");
			
			if (storeList != null) {
				try {
					storeList.addView(getListView());
				} catch (Exception e) {
					// If re-adding fails after the removal loop hit its cap, the cart frame is
					// hidden and the exception is dropped, so the store can still be built.
					if (couldCauseParentError) {
			            if (shopping_cart_frame != null 
			            	&& (shopping_cart_frame.getHeight() > 0 
			            	|| shopping_cart_frame.getVisibility() == View.VISIBLE)) {
					
			            	shopping_cart_frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0));
							shopping_cart_frame.setVisibility(View.GONE);
						}

			            hideEmptyCartText();
					}
				}
			}
			setUpSongStore();
			if (shopping_cart_frame != null 
					&& (shopping_cart_frame.getHeight() > 0 || shopping_cart_frame.getVisibility() == View.VISIBLE)) {
				shopping_cart_frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0));
				shopping_cart_frame.setVisibility(View.GONE);
			}
			hideEmptyCartText();
		}
				
		// Display frame
		if (act != Constants.ACT_SHOPPING) {
			screenToShow.setVisibility(View.VISIBLE);
		}
		
		currentScreen = screenToShow;
	}
	
	private void hideEmptyCartText() {
		TextView emptyCart = (TextView) findViewById(R.id.noItemsInCart);
		if (emptyCart != null) {
			emptyCart.setVisibility(View.GONE);
		}
	}

	/**
	 * When logged in, the login button's text becomes a "logged in as" label worded for the screen
	 * class, the transfer hint hides and the username shows. When logged out, the button shows the
	 * login label and the hint returns.
	 */
	private void toggleCreditsLoggedInBar() {

		RadioButton loginTextView = (RadioButton) findViewById(R.id.transferPurchasesButton);
		TextView transferTextView = (TextView) findViewById(R.id.transferPurchasesText);

		TextView loggedInBar = (TextView) findViewById(R.id.loginBarUsername);

		if (appContext.isLoggedIn()) {
			if (loginTextView != null) {
				
				if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {
					String loggedIn = getResources().getString(R.string.logged_in_as) + ": ";
					loginTextView.setText(loggedIn);
				} else if (isKindleFire) {
					String loggedIn = getResources().getString(R.string.kindle_logged_in_as) + ": ";
					loginTextView.setText(loggedIn);
				} else {
					String loggedIn = getResources().getString(R.string.tab7_logged_in_as) + ": ";
					loginTextView.setText(loggedIn);
				}
			}
			if (transferTextView != null) {
				transferTextView.setVisibility(View.INVISIBLE);
			}

			if (loggedInBar != null) {
				loggedInBar.setText(appContext.getAccountUsername());
				loggedInBar.setVisibility(View.VISIBLE);
			}
		} else {
			if (loginTextView != null) {
				String loggedIn = getResources().getString(R.string.login_label);
				loginTextView.setText(loggedIn);
			}
			if (transferTextView != null) {
				transferTextView.setVisibility(View.VISIBLE);
			}
			if (loggedInBar != null) {
				loggedInBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Sets each store song's inCart flag by matching song ids against the cart. The cost grows
	 * with list size times cart size; for example, 300 songs and 5 cart items take up to 1500
	 * comparisons.
	 */
	private void updateInCartStatus(ArrayList<SongStoreListItemVo> songStoreSongs) {

		ArrayList<SongStoreListItemVo> shoppingCartSongs = appContext.getShoppingCartSongs();

		for (SongStoreListItemVo songStore : songStoreSongs) {

			// Default it to false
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
	 * Only a true argument has an effect: it shows the clear image and installs a listener that
	 * empties the field and reloads all songs.
	 */
	private void showClearSearchBarButton(boolean show) {
		if (clearSearchBar != null && show == true) {
			clearSearchBar.setImageResource(R.drawable.tab_search_bar_right_clear);
			clearSearchBar.setClickable(true);
			clearSearchBar.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (searchEditText != null) {
						fromClearButton = true;
						clearSearchBar.setImageResource(R.drawable.tab_search_bar_right_normal);
						clearSearchBar.setClickable(false);
						// The watcher is removed around setText(""), so clearing the field does
						// not call back into this method. The search hits are dropped before
						// displayAllSongs restores the stored sort.
						searchEditText.removeTextChangedListener(searchTextWatcher);
						searchEditText.setText("");
						searchEditText.addTextChangedListener(searchTextWatcher);
						bySearchedSongsList = new ArrayList<SongStoreListItemVo>();
						displayAllSongs();
					}
				}
			});
		}
	}

	/**
	 * Binds the middle bar (cart, credits, login) and the bottom bar (browser, store, help) to
	 * manageSongStoreActivityState. Only the store button starts checked.
	 */
	private void setUpNavigationButtons() {
		// Middle navigation bar buttons
		midShop = (RadioButton) findViewById(R.id.shopping_cart_button);
		if (midShop != null) {
			midShop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					manageSongStoreActivityState(Constants.ACT_SHOPPING);
				}
			});
		}
		midCredits = (RadioButton) findViewById(R.id.buyMorebutton);
		if (midCredits != null) {
			midCredits.setChecked(false);
			midCredits.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					manageSongStoreActivityState(Constants.ACT_CREDITS);
				}
			});
		}
		midLogin = (RadioButton) findViewById(R.id.transferPurchasesButton);
		if (midLogin != null) {
			midLogin.setChecked(false);
			midLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					manageSongStoreActivityState(Constants.ACT_LOGIN);
				}
			});
		}

		// Bottom navigation bar buttons
		botSong = (RadioButton) findViewById(R.id.tab_bottom_nav_song);
		if (botSong != null) {
			botSong.setChecked(false);
			botSong.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					manageSongStoreActivityState(Constants.ACT_BROWSER);
				}
			});
		}

		botStore = (RadioButton) findViewById(R.id.tab_bottom_nav_store);
		if (botStore != null) {
			botStore.setChecked(true);
			botStore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					manageSongStoreActivityState(Constants.ACT_STORE);
				}
			});
		}

		botHelp = (RadioButton) findViewById(R.id.tab_bottom_nav_help);
		if (botHelp != null) {
			botHelp.setChecked(false);
			botHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					manageSongStoreActivityState(Constants.ACT_HELP);
				}
			});
		}
	}

	/**
	 * Starts GetAccountDetails with this device's unique id as the binding key.
	 */
	private void retrieveLogInState() {
		GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
		new GetAccountDetails().execute(appContext.getUniqueDeviceId());
	}

	private void retrieveUserCredits() {
		GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
		new UpdateUserCredits().execute(appContext.getUniqueDeviceId());
	}

	/**
	 * Shows all songs in the current sort. Leaving search mode restores the saved sort code first.
	 * Without cached songs it fetches them behind a loading dialog, and RetrieveSongsTask draws
	 * the list. With cached songs it rebinds the lists and redraws at once, unless the call comes
	 * from the cart. Ads load in both cases.
	 */
	public void displayAllSongs() {
		
		// Get the song list sort order from the app context
		if (sortBy == 8) {
			sortBy = appContext.getSongStoreSortBy();
			updateSorterButtonChecked(sortBy);
		}

		if (!appContext.isHasRetrievedSongs()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			progressDialog = ProgressDialog.show(this, null,
					getResources().getString(R.string.loading_dialog), true);
			new RetrieveSongsTask(appContext).execute();
		} else {

			retrieveSongStoreSongs();
			if (!fromShoppingCart)
				refreshSongStoreList();
		}
		loadAds();
	}

	
	/**
	 * Called for every row drawn. Pages hold 30 songs; when the position falls in the last 5 of a
	 * page, the next page is requested if it is not loaded yet. Example: position 27 gives 27 % 30
	 * = 27, which is at least 25, so pageIndex = (27 + 5) / 30 = 1; position 55 gives 25, so
	 * pageIndex = 60 / 30 = 2.
	 */
	public void requestForMoreSongs(int position) {
		int lastDisplay = 5;
		if (position % 30 >= (30 - lastDisplay)) {

			int pageIndex = (position + lastDisplay) / 30;

			// Featured, recent and owned each keep their own page index. The other sorts share the
			// category index and send an empty key.
			if (sortBy == 6) {
				if (appContext.getLoadedPageIndexRecent() < pageIndex) {
					doRequestMoreSongsTask(pageIndex, "recent");
				}
			} else if (sortBy == 5) {
				if (appContext.getLoadedPageIndexFeatured() < pageIndex) {
					doRequestMoreSongsTask(pageIndex, "featured");
				}
			} else if (sortBy == 4) {
				if (appContext.getLoadedPageIndexOwned() < pageIndex) {
					doRequestMoreSongsTask(pageIndex, "owned");
				}
			} else {
				if (appContext.getLoadedPageIndexCategory() < pageIndex) {
					doRequestMoreSongsTask(pageIndex, "");
				}
			}
		}
	}

	/**
	 * Page loader whose base task fetches the next page. Afterwards the activity rebinds its lists
	 * and gives the current adapter new data in place, without creating a new adapter.
	 */
	class RequestMoreSongs extends RetrieveMoreSongStoreItemsTask {

		public RequestMoreSongs(GuitarTabsApp context) {
			super(context);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			retrieveSongStoreSongs();

			ArrayList<SongStoreListItemVo> songListData = null;

			// Artist, difficulty, genre and title data get section headers. Owned, featured and
			// recent are shown without headers, and owned rows also get their updated flags
			// refreshed.
			if (1 == sortBy) {
				updateInCartStatus(byArtistSongsList);
				songListData = generateNewDataWithSeparators(byArtistSongsList);
			} else if (2 == sortBy) {
				updateInCartStatus(byDifficultySongsList);
				songListData = generateNewDataWithSeparators(byDifficultySongsList);
			} else if (3 == sortBy) {
				updateInCartStatus(byGenreSongsList);
				songListData = generateNewDataWithSeparators(byGenreSongsList);
			} else if (4 == sortBy) {
				updateInCartStatus(byPurchasedSongsList);
				checkForUpdatedSongs(byPurchasedSongsList);
				songListData = byPurchasedSongsList;
			} else if (5 == sortBy) {
				updateInCartStatus(byFeaturedSongsList);
				songListData = byFeaturedSongsList;
			} else if (6 == sortBy) {
				updateInCartStatus(byRecentSongsList);
				songListData = byRecentSongsList;
			} else if (7 == sortBy) {
				updateInCartStatus(byTitleSongsList);
				songListData = generateNewDataWithSeparators(byTitleSongsList);
			} 
			
			songStoreListAdapterVersion2.setSongListData(songListData);
			songStoreListAdapterVersion2.notifyDataSetChanged();

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Points the seven sort fields at the lists returned by the app context, which undoes any
	 * search filtering.
	 */
	private void retrieveSongStoreSongs() {
		byFeaturedSongsList = appContext.getByFeaturedSongsList();
		byRecentSongsList = appContext.getByRecentSongsList();
		byTitleSongsList = appContext.getByTitleSongsList();
		byArtistSongsList = appContext.getByArtistSongsList();
		byGenreSongsList = appContext.getByGenreSongsList();
		byDifficultySongsList = appContext.getByDifficultySongsList();
		byPurchasedSongsList = appContext.getOwnedSongsList();
	}

	/**
	 * Runs a search for the field text. It unchecks every sort button, sets code 8, filters in
	 * lower case and redraws. An empty field only hides the keyboard and reloads ads.
	 */
	public void displaySongsSearchResult() {

		String currSearchValue = "";
		if (searchEditText != null) {
			currSearchValue = searchEditText.getText().toString();
		}

		boolean hasSearchValue = true;
		if (currSearchValue == null || currSearchValue.equals("")) {
			hasSearchValue = false;
		}

		if (hasSearchValue) {
			Log.i("SEARCHSS", "sortBy " + sortBy + " val " + currSearchValue
					+ " on " + hasSearchValue);
			RadioGroup sorterGroup;
			sorterGroup = (RadioGroup) findViewById(R.id.song_store_group);
			sorterGroup.clearCheck();
			sortBy = 8;
			searchOnSongStoreItems(currSearchValue.toLowerCase());

			refreshSongStoreList();
		}

		hideKeyboard();
		loadAds();
	}

	/**
	 * Filters six sort lists with the pattern; the owned list is not searched. It merges the hits
	 * in featured, recent, title, artist, difficulty, genre order, tags each with code 8, and
	 * sorts them by the Vo's own compareTo.
	 */
	private void searchOnSongStoreItems(String pattern) {

		byFeaturedSongsList = searchOnList(appContext.getByFeaturedSongsList(),
				pattern);
		byRecentSongsList = searchOnList(appContext.getByRecentSongsList(),
				pattern);
		byTitleSongsList = searchOnList(appContext.getByTitleSongsList(),
				pattern);
		byArtistSongsList = searchOnList(appContext.getByArtistSongsList(),
				pattern);
		byDifficultySongsList = searchOnList(
				appContext.getByDifficultySongsList(), pattern);
		byGenreSongsList = searchOnList(appContext.getByGenreSongsList(),
				pattern);

		ArrayList<SongStoreListItemVo> combinedSearch = new ArrayList<SongStoreListItemVo>();

		for (SongStoreListItemVo item : byFeaturedSongsList) {
			// contains compares with the Vo's equals, so a song found in several lists is added
			// once when equals matches. Each check scans the growing merged list.
			if (combinedSearch.contains(item) == false) {
				combinedSearch.add(item);
			}
		}

		for (SongStoreListItemVo item : byRecentSongsList) {
			if (combinedSearch.contains(item) == false) {
				combinedSearch.add(item);
			}
		}

		for (SongStoreListItemVo item : byTitleSongsList) {
			if (combinedSearch.contains(item) == false) {
				combinedSearch.add(item);
			}
		}

		for (SongStoreListItemVo item : byArtistSongsList) {
			if (combinedSearch.contains(item) == false) {
				combinedSearch.add(item);
			}
		}

		for (SongStoreListItemVo item : byDifficultySongsList) {
			if (combinedSearch.contains(item) == false) {
				combinedSearch.add(item);
			}
		}

		for (SongStoreListItemVo item : byGenreSongsList) {
			if (combinedSearch.contains(item) == false) {
				combinedSearch.add(item);
			}
		}

		for (SongStoreListItemVo item : combinedSearch) {
			item.setSortBy(8);
		}

		Collections.sort(combinedSearch);

		// The old list object is cleared before the field moves to the new list, so an adapter
		// still holding the old list sees it empty.
		bySearchedSongsList.clear();
		bySearchedSongsList = combinedSearch;

	}

	/**
	 * Returns the items whose lower-cased title, artist or genre contains the pattern, which the
	 * caller has already lower-cased. Example: the pattern "rock" matches the genre "Rock" and the
	 * title "Rocket Man".
	 */
	private ArrayList<SongStoreListItemVo> searchOnList(
			ArrayList<SongStoreListItemVo> list, String pattern) {

		ArrayList<SongStoreListItemVo> searchList = new ArrayList<SongStoreListItemVo>();

		for (SongStoreListItemVo item : list) {
			if (item.getTitle().toLowerCase().indexOf(pattern) >= 0
					|| item.getArtist().toLowerCase().indexOf(pattern) >= 0
					|| item.getGenre().toLowerCase().indexOf(pattern) >= 0) {
				searchList.add(item);
			}
		}

		return searchList;
	}

	/**
	 * Builds a new Version2 adapter for the current code and installs it. Codes 1, 2, 3 and 7 get
	 * section headers; owned, featured and recent are shown without headers; 8 shows the search
	 * hits. A tab-info visit shows only the passed song.
	 */
	private void refreshSongStoreList() {
	
		if (appContext.isFromTabInfoRelated()) {
			if (songItem != null) {
				songStoreList = new ArrayList<SongStoreListItemVo>();
				songStoreList.add(songItem);
				songStoreListAdapterVersion2 = new SongStoreListAdapterVersion2(songStoreList, 8);
			}
		} else {
			if (1 == sortBy) {
				updateInCartStatus(byArtistSongsList);
				songStoreListAdapterVersion2 = new SongStoreListAdapterVersion2(
						generateNewDataWithSeparators(byArtistSongsList), sortBy);
			} else if (2 == sortBy) {
				updateInCartStatus(byDifficultySongsList);
				songStoreListAdapterVersion2 = new SongStoreListAdapterVersion2(
						generateNewDataWithSeparators(byDifficultySongsList), sortBy);
			} else if (3 == sortBy) {
				updateInCartStatus(byGenreSongsList);
				songStoreListAdapterVersion2 = new SongStoreListAdapterVersion2(
						generateNewDataWithSeparators(byGenreSongsList), sortBy);
			} else if (4 == sortBy) {
				updateInCartStatus(byPurchasedSongsList);
				checkForUpdatedSongs(byPurchasedSongsList);
				songStoreListAdapterVersion2 = new SongStoreListAdapterVersion2(byPurchasedSongsList, sortBy);
			} else if (5 == sortBy) {
				updateInCartStatus(byFeaturedSongsList);
				songStoreListAdapterVersion2 = new SongStoreListAdapterVersion2(byFeaturedSongsList, sortBy);
			} else if (6 == sortBy) {
				updateInCartStatus(byRecentSongsList);
				songStoreListAdapterVersion2 = new SongStoreListAdapterVersion2(byRecentSongsList, sortBy);
			} else if (7 == sortBy) {
				updateInCartStatus(byTitleSongsList);
				songStoreListAdapterVersion2 = new SongStoreListAdapterVersion2(
						generateNewDataWithSeparators(byTitleSongsList), sortBy);
			} else if (sortBy == 8) {
				songStoreListAdapterVersion2 = new SongStoreListAdapterVersion2(bySearchedSongsList, sortBy);
			}

			// Any code except 8 is saved in the app context, so rotation and later visits restore
			// the last real sort.
			if (sortBy != 8) {
				appContext.setSongStoreSortBy(sortBy);
			}
		}
		toggleCreditsLoggedInBar();
		setListAdapter(songStoreListAdapterVersion2);
		updateListViewVisibility(View.VISIBLE);
	}

	/**
	 * Lays cart songs into table rows of two, adding a header row for each new section title. A
	 * row closes when it holds two songs, at the last item, or before a header. Example: three
	 * songs give rows [s0, s1] and [s2]. With fromHeader true and a one-song lastShopRow, the
	 * first song fills that row's second slot.
	 */
	private void renderShopTable(ArrayList<SongStoreListItemVo> songList, boolean fromHeader) {
		
		boolean isPortrait = (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		RelativeLayout songBlock = null;
		TableRow songRow = null;
		int col = 0;
		int listIndex = 0;
		int endListIndex = songList.size() - 1;
		shopCartTable.removeAllViews();
		for (SongStoreListItemVo song : songList) {
			// A header whose title matches the last header drawn, even in an earlier render, is
			// skipped.
			if (song.isSectionHeader() && !song.getSectionTitle().equals(lastShopSectionHeader)) {
				fromHeader = false;
				col = 0;
				songRow = new TableRow(this);
				songRow.setBackgroundColor(this.getResources().getColor(R.color.translucent_gray));
				RelativeLayout sectionHeader;
				if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
					sectionHeader = (RelativeLayout) this.shopInflater.inflate(R.layout.song_store_table_header_tab7, null);
				} else {
					sectionHeader = (RelativeLayout) this.shopInflater.inflate(R.layout.song_store_table_header, null);
				}
				TextView header = (TextView)sectionHeader.findViewById(R.id.song_title);
				header.setText(song.getSectionTitle());
				songRow.addView(sectionHeader);
				shopCartTable.addView(songRow);
				lastShopSectionHeader = song.getSectionTitle();
				songRow = null;
			} else if (!song.isSectionHeader()) {
				// Append to the previous row if it only holds one song
				boolean isReRender = false;
				if (fromHeader && lastShopRow.getChildCount() == 1) {
					isReRender = true;
				}
				if (isReRender) {
					songRow = lastShopRow;
					col = 1;
				} else if (col == 0) {
					songRow = new TableRow(this);
				}
				
				songBlock = null;
				if (isPortrait) {
					if (isKindleFire) {
						songBlock = (RelativeLayout)this.inflater.inflate(R.layout.song_store_table_song, null);
					} else if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
						songBlock = (RelativeLayout)this.inflater.inflate(R.layout.shopping_cart_table_song_7, null);
					} else if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {
						songBlock = (RelativeLayout)this.inflater.inflate(R.layout.song_store_table_song, null);
					}
				} else {
					if (isKindleFire) {
						songBlock = (RelativeLayout)this.inflater.inflate(R.layout.shopping_cart_table_song_land_kindle, null);
					} else if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
						songBlock = (RelativeLayout)this.inflater.inflate(R.layout.shopping_cart_table_song_land_7, null);
					} else if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {
						songBlock = (RelativeLayout)this.inflater.inflate(R.layout.song_store_table_song_landscape, null);
					}
				}
				ImageView image = (ImageView) songBlock.findViewById(R.id.song_cover_art);
	
				imageLoader.DisplayImage(song.getTitle(), image, song.getCoverId());
				
				TextView title = (TextView) songBlock.findViewById(R.id.song_title);
				TextView artist = (TextView) songBlock.findViewById(R.id.song_artist);
				ImageView difficulty = (ImageView) songBlock.findViewById(R.id.song_difficulty);
				String tabDifficulty = song.getDifficulty();
				if (isPortrait) {
					if ("beginner".equalsIgnoreCase(tabDifficulty)) {
						difficulty.setBackgroundResource(R.drawable.tiled_difficulty_portrait_1);
					} else if ("avid".equalsIgnoreCase(tabDifficulty) || "intermediate".equalsIgnoreCase(tabDifficulty)) {
						difficulty.setBackgroundResource(R.drawable.tiled_difficulty_portrait_2);
					} else if ("expert".equalsIgnoreCase(tabDifficulty)) {
						difficulty.setBackgroundResource(R.drawable.tiled_difficulty_portrait_3);
					}
				} else {
					if ("beginner".equalsIgnoreCase(tabDifficulty)) {
						difficulty.setBackgroundResource(R.drawable.tiled_difficulty_portrait_1);
					} else if ("avid".equalsIgnoreCase(tabDifficulty) || "intermediate".equalsIgnoreCase(tabDifficulty)) {
						difficulty.setBackgroundResource(R.drawable.tiled_difficulty_portrait_2);
					} else if ("expert".equalsIgnoreCase(tabDifficulty)) {
						difficulty.setBackgroundResource(R.drawable.tiled_difficulty_portrait_3);
					}
				}
			
				TextView credit = (TextView) songBlock.findViewById(R.id.btn_credit);
				ImageView download = (ImageView) songBlock.findViewById(R.id.btn_download);
				final TextView inCart = (TextView) songBlock.findViewById(R.id.btn_in_cart);
				download.setVisibility(View.INVISIBLE);
				credit.setVisibility(View.INVISIBLE);
				
				if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
					inCart.setTextSize(9);
				} else {
					inCart.setTextSize(14);
				}
				
				// Each block's cart label becomes a Remove button. Its click clears the flag,
				// calls removeFromCart and then deleteSongItem, which finds no remaining match, so
				// the credit total drops once before the cart is redrawn.
				inCart.setText(" Remove ");
				inCart.setVisibility(View.VISIBLE);
				inCart.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						song.setInCart(false);
						removeFromCart(song);
						deleteSongItem(song);
						refreshShoppingCart();
					}
				});
				
				title.setText(song.getTitle());
				artist.setText(song.getArtist());
				songRow.addView(songBlock);
				col++;
				// Example for one section of three songs: at listIndex 1 the column count reaches
				// 2 and the row closes; at listIndex 2 the row closes because it is the last
				// index.
				if (col == 2 || (listIndex ==  endListIndex) || (listIndex + 1 <= endListIndex && songList.get(listIndex + 1).isSectionHeader())) {
					lastShopRow = songRow;
					col = 0;
					if (!isReRender) {
						shopCartTable.addView(songRow);
						songRow = null;
					}
				}
				if(isReRender) {
					fromHeader = false;
				}
			}
			listIndex++;
		}	
		if (progressDialog != null && progressDialog.isShowing()) {
			// Close the loading dialog later in case it is still showing
			Message msg;
			msg = closeDialogHandler.obtainMessage();
			msg.what = CLOSE_LOAD_DIALOG;
			closeDialogHandler.sendMessageDelayed(msg, 1000);
		}
	}			
	
	/**
	 * Opens the details activity with the song's fields as extras. The owned flag is sent under
	 * both IS_OWNED and OWNED.
	 */
	protected void showSongDetailsPopup(SongStoreListItemVo song) {
		// Show song details in the detail activity
        Intent intent = new Intent(this, TabletSongStoreDetailsVersion2Activity.class);
 
        intent.putExtra("SONG_ID", song.getSongId());
        intent.putExtra("TITLE", song.getTitle());
        intent.putExtra("ARTIST", song.getArtist());
        intent.putExtra("ALBUM", song.getAlbum());
        intent.putExtra("GENRE", song.getGenre());
        intent.putExtra("DIFFICULTY", song.getDifficulty());
        intent.putExtra("IS_OWNED", song.isOwned());
        intent.putExtra("CREDITS", song.getCredits());
        intent.putExtra("DOWNLOADS", song.getDownloads());
        intent.putExtra("COVER_ID", song.getCoverId());
        intent.putExtra("OWNED", song.isOwned());        
        startActivity(intent);
	}
	
	/**
	 * Delete toggle for one cart row. It rotates the toggle button, shows or hides the row's
	 * delete button, and flips the song's showsDelete flag so that the next click reverses it.
	 */
	private class ToggleDeleteClickListener implements View.OnClickListener {
		private SongStoreListItemVo songVo;
		private View convertView;

		ToggleDeleteClickListener(SongStoreListItemVo songVo, View convertView) {
			this.songVo = songVo;
			this.convertView = convertView;
		}

		@Override
		public void onClick(View toggleDeleteButton) {

			final boolean showsDelete = songVo.isShowsDelete();

			final Animation animation = AnimationUtils.loadAnimation(
					TabletSongStoreActivity.this,
					showsDelete ? R.anim.rotate2 : R.anim.rotate);
			animation.reset();
			toggleDeleteButton.startAnimation(animation);

			final LinearLayout deleteButton = (LinearLayout) convertView
					.findViewById(R.id.deleteButton);
			deleteButton.setVisibility(showsDelete ? View.GONE : View.VISIBLE);
			if (!showsDelete) {
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteSongItem(songVo);
					}
				});
			}
			songVo.setShowsDelete(!showsDelete);
		}
	}
	
	/**
	 * Shows exactly one of the price label and the in-cart label.
	 */
	private void toggleInCartDisplayVersion2(TextView credit, TextView inCart, boolean switchToInCart) {

		if (switchToInCart) {
			inCart.setVisibility(View.VISIBLE);
			credit.setVisibility(View.GONE);
		} else {
			credit.setVisibility(View.VISIBLE);
			inCart.setVisibility(View.GONE);

		}
	}
	
	/**
	 * List adapter that draws up to two songs per list row. Every song still has its own position:
	 * a left song's row also draws the next song, and that next position, marked RightBlock, is
	 * drawn as a divider item.
	 */
	private class SongStoreListAdapterVersion2 extends BaseAdapter {
		
		private static final String TAG_SECTION_HEADER = "0";
		private static final String TAG_SONG_ITEM = "1";

		private ArrayList<SongStoreListItemVo> songListData;

		private LayoutInflater mInflater;

		public SongStoreListAdapterVersion2(ArrayList<SongStoreListItemVo> songListData, int sortBy) {

			this.songListData = songListData;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			markHeadersAndSongs();
		}

		/**
		 * Marks songs as left or right blocks by rewriting their sectionTitle. After a header or a
		 * right block, the next song is left (""), and the song after it is "RightBlock". Example:
		 * [H, a, b, c, H, d] makes a left, b right, c left and d left.
		 */
		public void markHeadersAndSongs() {
			int rowCount = 0;
			boolean leftBlock = false;
			int index = 0;
			for (SongStoreListItemVo songVo : this.songListData) {
				boolean isSectionHeader =  songVo.isSectionHeader();
				if (isSectionHeader) {
					leftBlock = false;
					rowCount++;
				} else if (leftBlock) {
					this.songListData.get(index).setSectionTitle("RightBlock");
					leftBlock = false;
				} else {
					this.songListData.get(index).setSectionTitle("");
					rowCount++;
					leftBlock = true;
				}
				index++;
			}
		}
		
		public int getCount() {
			return this.songListData.size();
		}

		public SongStoreListItemVo getItem(int position) {
			return this.songListData.get(position);
		}

		public void setSongListData(ArrayList<SongStoreListItemVo> songListData) {
			this.songListData = songListData;
			markHeadersAndSongs();
		}
		
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh view on each call and picks a header, right-block divider or song
		 * layout. For a left song it fills the left block from position and the right block from
		 * position + 1.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
			
			int leftIndex = position;
			int rightIndex = leftIndex + 1;
			int songListSize = songListData.size();
			// Outside search mode, each drawn position may trigger loading the next page.
			if (!isSearchMode)  {
				requestForMoreSongs(position);
			}

			SongStoreListItemVo songVo = getItem(leftIndex);
			boolean isSectionHeader =  songVo.isSectionHeader();

			// A new row layout is inflated on every call
			View view = null;

			if (isSectionHeader) {
				view = mInflater.inflate(
						R.layout.tab_list_item_divider, null);
			} else {
				if ("RightBlock".equals(songVo.getSectionTitle())) {
					view = mInflater.inflate(R.layout.song_store_list_item_divider_v2, null);
				} else {
					if (isPortrait) {
						if (isKindleFire) {
							view = mInflater.inflate(R.layout.song_store_table_song_list_item, null);	
						} else if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
							view = mInflater.inflate(R.layout.song_store_table_song_7, null);
						} else if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {
							view = mInflater.inflate(R.layout.song_store_table_song_list_item, null);			
						}
					} else {
						if (isKindleFire) {
							view = mInflater.inflate(R.layout.song_store_table_song_landscape_kindle, null);
						} else if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
							view = mInflater.inflate(R.layout.song_store_table_song_landscape_7, null);
						} else if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {
							view = mInflater.inflate(R.layout.song_store_table_song_list_item_land, null);			
						}
					}
				}
			}

			view.setTag(isSectionHeader ? TAG_SECTION_HEADER : TAG_SONG_ITEM);

			if (isSectionHeader) {
				TextView sectionTitle = (TextView) view
						.findViewById(R.id.textLine);
				
				if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
					sectionTitle.setTextSize(12);
				}
				
				sectionTitle.setText(songVo.getSectionTitle());
			} else {

				if (!"RightBlock".equals(songVo.getSectionTitle())) {	
					
					for (int x = 0; x < 2; x++) {
						int indexToUse;
						int songBlockId;
						int imageId;
						int titleId;
						int artistId;
						int difficultyId;
						int creditId;
						int downloadId;
						int inCartId;
						int buttonBlockId;
					
						boolean renderBlock;
					
						if (x == 0) {
							renderBlock = true;
							indexToUse = leftIndex;
							songBlockId = R.id.left_song_block;
							imageId = R.id.song_cover_art;
							titleId = R.id.song_title;
							artistId = R.id.song_artist;
							difficultyId = R.id.song_difficulty;
							creditId = R.id.btn_credit;
							downloadId = R.id.btn_download;
							inCartId = R.id.btn_in_cart;
							buttonBlockId = R.id.btn_control_grp;
						} else {
							indexToUse = rightIndex;

							songBlockId = R.id.right_song_block;
							imageId = R.id.song_cover_art_right;
							titleId = R.id.song_title_right;
							artistId = R.id.song_artist_right;
							difficultyId = R.id.song_difficulty_right;
							creditId = R.id.btn_credit_right;
							downloadId = R.id.btn_download_right;
							inCartId = R.id.btn_in_cart_right;
							buttonBlockId = R.id.btn_control_grp_right;


							// The right block is hidden when the list ends or the next item is a
							// header. For example, an odd number of songs in a section leaves its
							// last row half empty.
							if (rightIndex < songListSize) {
								renderBlock = true;
								SongStoreListItemVo songItem = getItem(indexToUse);
								if (songItem.isSectionHeader()) {
									RelativeLayout songBlock = (RelativeLayout) view.findViewById(songBlockId);
									songBlock.setVisibility(View.GONE);
									renderBlock = false;
								}
							} else {
								RelativeLayout songBlock = (RelativeLayout) view.findViewById(songBlockId);
								songBlock.setVisibility(View.GONE);
								renderBlock = false;
							}
						}
						if (renderBlock == true) {
							final SongStoreListItemVo song = getItem(indexToUse); 
							final RelativeLayout songBlock = (RelativeLayout) view.findViewById(songBlockId);
							if (songBlock == null) {
								Log.i("JDO","songBlock is null and position: " +position +" | song:" +song.getTitle() +" | sectionTitle: " +song.getSectionTitle());
							}
							songBlock.setVisibility(View.VISIBLE);
							songBlock.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									showSongDetailsPopup(song);
								}
							});
							
							ImageView image = (ImageView) songBlock.findViewById(imageId);
							imageLoader.DisplayImage(song.getTitle(), image, song.getCoverId());
							
							final TextView title = (TextView) songBlock.findViewById(titleId);
							final TextView artist = (TextView) songBlock.findViewById(artistId);
							ImageView difficulty = (ImageView) songBlock.findViewById(difficultyId);
							String tabDifficulty = song.getDifficulty();
							if (isPortrait) {
								if ("beginner".equalsIgnoreCase(tabDifficulty)) {
									difficulty.setBackgroundResource(R.drawable.tiled_difficulty_portrait_1);
								} else if ("avid".equalsIgnoreCase(tabDifficulty) || "intermediate".equalsIgnoreCase(tabDifficulty)) {
									difficulty.setBackgroundResource(R.drawable.tiled_difficulty_portrait_2);
								} else if ("expert".equalsIgnoreCase(tabDifficulty)) {
									difficulty.setBackgroundResource(R.drawable.tiled_difficulty_portrait_3);
								}
							} else {
								if ("beginner".equalsIgnoreCase(tabDifficulty)) {
									difficulty.setBackgroundResource(R.drawable.tiled_difficulty_portrait_1);
								} else if ("avid".equalsIgnoreCase(tabDifficulty) || "intermediate".equalsIgnoreCase(tabDifficulty)) {
									difficulty.setBackgroundResource(R.drawable.tiled_difficulty_portrait_2);
								} else if ("expert".equalsIgnoreCase(tabDifficulty)) {
									difficulty.setBackgroundResource(R.drawable.tiled_difficulty_portrait_3);
								}
							}
							
							TextView credit = (TextView) songBlock.findViewById(creditId);
							int credits = song.getCredits();				
							credit.setText(credits > 0 ? credits + " \u20a2" : getResources().getString(R.string.free_label));
							
							final ImageView download = (ImageView) songBlock.findViewById(downloadId);
							final TextView inCart = (TextView) songBlock.findViewById(inCartId);
							final TextView credit1 = credit;
							if (song.isOwned()) {
								download.setVisibility(View.VISIBLE);
								credit.setVisibility(View.GONE);
								inCart.setVisibility(View.GONE);
							} else {
								download.setVisibility(View.GONE);
								boolean isInCart = song.isInCart();
								toggleInCartDisplayVersion2(credit, inCart, isInCart);
							}
							RelativeLayout buttonBlock = (RelativeLayout) songBlock.findViewById(buttonBlockId);
							// One click handler covers three states, told apart by which control
							// is visible. The in-cart label removes the song from the cart, the
							// price adds it, and the download icon of an owned song fetches it
							// again behind a dialog.
							buttonBlock.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (inCart.getVisibility() == View.VISIBLE) {
										toggleInCartDisplayVersion2(credit1, inCart, false);
										song.setInCart(false);
										removeFromCart(song);
									} else if (credit1.getVisibility() == View.VISIBLE) {
										toggleInCartDisplayVersion2(credit1, inCart, true);
										song.setInCart(true);
										addToCart(song);

									} else if (download.getVisibility() == View.VISIBLE) {
										downloadedSongs = null;
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}

										progressDialog = ProgressDialog.show(
												TabletSongStoreActivity.this,
												null,
												getResources().getString(
														R.string.downloading),
												true);
										
										FlurryUtils.logEvent(TabletSongStoreActivity.this, FlurryUtils.DOWNLOADED_OWNED_SONG_EVENT);
										
										new DownloadOwnedSong().execute(""+ song.getSongId());
									}
								}
							});
						
							title.setText(song.getTitle());
							artist.setText(song.getArtist());
							// The updated label follows the flag set by checkForUpdatedSongs.
							songBlock.findViewById(R.id.ownedSongUpdated).setVisibility(song.isUpdated() ? View.VISIBLE : View.GONE);
						}
					}

				}
			}

			return view;
		}
		
		
	}

	/**
	 * Marks the owned list (code 4) for its rows' updated label. The flag follows the app
	 * context's set of updated ids.
	 */
	private void checkForUpdatedSongs(
			ArrayList<SongStoreListItemVo> ownedSongsList) {
		// Example: if the updated set holds 42, the owned song with id 42 is flagged and every
		// other owned song is cleared.
		for (SongStoreListItemVo ownedSong : ownedSongsList) {
			if (appContext.getUpdatedSongs().contains(ownedSong.getSongId())) {
				ownedSong.setUpdated(true);
			} else {
				ownedSong.setUpdated(false);
			}
		}
	}

	// Groups the songs under section headers for the current sort order
	private ArrayList<SongStoreListItemVo> generateNewDataWithSeparators(
			ArrayList<SongStoreListItemVo> songListData) {

		// Headers depend on the activity's sortBy field, not on anything in the list passed in. A
		// header is inserted the first time its text is seen; later songs with the same text
		// follow in input order with no new header.
		ArrayList<SongStoreListItemVo> tmpSongList = songListData;
		ArrayList<SongStoreListItemVo> groupedSongList = new ArrayList<SongStoreListItemVo>();
		ArrayList<String> separators = new ArrayList<String>();
		ArrayList<String> idList = new ArrayList<String>();
		ArrayList<String> genres = TabBrowserService.getInstance().getGenreList(this);

		for (SongStoreListItemVo songVo : tmpSongList) {
			String header;

			// Artist names are looked up with findEnglishGenrePosition. A position above 0 that
			// lies within the genre list replaces the header with that list entry. A blank or null
			// artist goes under the unknown-artist label.
			if (sortBy == 1) {
				String strArtist = songVo.getArtist();
				header = strArtist;
				String unknownArtist = getResources().getString(R.string.unknown_artist);
				if (strArtist != null) {
					strArtist = strArtist.trim();
					if (strArtist.length() > 0) {
						int artistPos = DownloadSongUtil.findEnglishGenrePosition(this, strArtist);
						if (genres != null && genres.size() > 0 && artistPos > 0 && genres.size() > artistPos) {
							String tmpA = genres.get(artistPos);
							if (tmpA != null) {
								header = tmpA;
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
				// Numeric difficulties 1, 2 and 3 map to the first three labels, and any other
				// number maps to the fourth, so "5" gives dificulty_4. The words beginner,
				// intermediate and expert map to the first three labels; any other text, such as
				// avid, becomes its own header.
				if (TabBrowserService.isNumeric(diffStr)) {
					int diff = Integer.parseInt(diffStr);
					switch (diff) {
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
				String genreStr = songVo.getGenre();
				header = genreStr;
				String unknownGenre = getResources().getString(R.string.unknown_genre);
				if (genreStr != null) {
					genreStr = genreStr.trim();
					if (genreStr.length() > 0) {
						int genrePos = DownloadSongUtil.findEnglishGenrePosition(this, genreStr);
						if (genres != null && genres.size() > 0 && genrePos > 0 && genres.size() > genrePos) {
							String tmpG = genres.get(genrePos);
							if (tmpG != null) {
								header = tmpG;
							}
						}
					} else {
						header = unknownGenre;
					}
				} else {
					header = unknownGenre;
				}
			} else {
				// Other codes group by the upper-cased first letter of the trimmed title, so " hey
				// jude" goes under H.
				header = songVo.getTitle().trim().toUpperCase().substring(0, 1);
			}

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
	 * Single-column adapter with one song per row, showing a cart icon, price and difficulty
	 * image.
	 */
	private class SongStoreListAdapter extends BaseAdapter {
		private static final String TAG_SECTION_HEADER = "0";
		private static final String TAG_SONG_ITEM = "1";

		private ArrayList<SongStoreListItemVo> songListData;

		private LayoutInflater mInflater;

		public SongStoreListAdapter(ArrayList<SongStoreListItemVo> songListData, int sortBy) {

			this.songListData = songListData;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return this.songListData.size();
		}

		public SongStoreListItemVo getItem(int position) {
			return this.songListData.get(position);
		}

		public void setSongListData(ArrayList<SongStoreListItemVo> songListData) {
			this.songListData = songListData;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			Log.i("SOJ",
					"Getting view for Song Store Item in Position: " + position);
			
			requestForMoreSongs(position);

			SongStoreListItemVo songVo = getItem(position);
			boolean isSectionHeader =  songVo.isSectionHeader();
			
			// A recycled view is reused only when its tag matches the kind needed, so a header
			// view never receives song data and a song view never receives a header.
			if (convertView == null
					|| (isSectionHeader && convertView.getTag().equals(
							TAG_SONG_ITEM))
					|| (!isSectionHeader && convertView.getTag().equals(
							TAG_SECTION_HEADER))) {

				if (isSectionHeader) {
					convertView = mInflater.inflate(
							R.layout.tab_list_item_divider, null);
				} else {
					convertView = mInflater.inflate(
							R.layout.tab_song_store_list_item, null);
				}

				convertView.setTag(isSectionHeader ? TAG_SECTION_HEADER
						: TAG_SONG_ITEM);
			}

			if (isSectionHeader) {
				TextView sectionTitle = (TextView) convertView
						.findViewById(R.id.textLine);
				if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
					sectionTitle.setTextSize(12);
				}
				sectionTitle.setText(songVo.getSectionTitle());
			} else {

				TextView title = (TextView) convertView
						.findViewById(R.id.songTitle);
				TextView artist = (TextView) convertView
						.findViewById(R.id.songArtist);
				TextView credit = (TextView) convertView
						.findViewById(R.id.creditPrice);
				ImageView difficulty = (ImageView) convertView
						.findViewById(R.id.songDifficulty);
				final ImageView cart = (ImageView) convertView
						.findViewById(R.id.inCart);
				final boolean isOwnedSong = songVo.isOwned();

				if (cart != null) {

					toggleCartDisplay(songVo, cart);

					if (isOwnedSong == false) {
						cart.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								songVo.setInCart(!songVo.isInCart());
								toggleCartDisplay(songVo, cart);

								if (songVo.isInCart()) {
									addToCart(songVo);
								} else {
									removeFromCart(songVo);
								}
							}
						});
					}
				}

				title.setText(songVo.getTitle());
				if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
					title.setTextSize(12);
				}
				artist.setText(songVo.getArtist());
				if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
					artist.setTextSize(11);
				}

				// Credit text: 1 gives "1 Credit", 3 gives "3 Credits", and zero or less gives the
				// free label.
				int credits = songVo.getCredits();
				
				String crStr = "";
				if (credits > 1) {
					crStr = credits + " Credits";
				} else if (credits > 0) {
					crStr = credits + " Credit";
				} else {
					crStr = getResources().getString(R.string.free_label);
				}

				if (isOwnedSong == false) {
					credit.setText(crStr);
				}

				credit.setVisibility(isOwnedSong ? View.INVISIBLE
						: View.VISIBLE);

				String tabDifficulty = songVo.getDifficulty();
				if ("beginner".equalsIgnoreCase(tabDifficulty)) {
					difficulty.setImageResource(R.drawable.tab_info_beginner);
				} else if ("avid".equalsIgnoreCase(tabDifficulty)
						|| "intermediate".equalsIgnoreCase(tabDifficulty)) {
					difficulty.setImageResource(R.drawable.tab_info_avid);
				} else if ("expert".equalsIgnoreCase(tabDifficulty)) {
					difficulty.setImageResource(R.drawable.tab_info_expert);
				}

				difficulty.setAdjustViewBounds(true);

				TextView updated = (TextView) convertView
						.findViewById(R.id.ownedSongUpdated);
				updated.setVisibility(songVo.isUpdated() ? View.VISIBLE
						: View.GONE);

				convertView.setEnabled(true);

				// Clicking an owned row downloads the song again; clicking any other row fetches
				// and shows its details.
				if (isOwnedSong) {
					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							downloadedSongs = null;
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							progressDialog = ProgressDialog.show(
									TabletSongStoreActivity.this,
									null,
									getResources().getString(
											R.string.downloading),
									true);
							
							FlurryUtils.logEvent(TabletSongStoreActivity.this, FlurryUtils.DOWNLOADED_OWNED_SONG_EVENT);
							
							new DownloadOwnedSong().execute(""+ songVo.getSongId());
						}
					});
				} else {
					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							progressDialog = ProgressDialog
									.show(TabletSongStoreActivity.this, null,
											getResources().getString(
													R.string.loading_dialog),
											true);
							showSongDetailId = songVo.getSongId();
							new ShowSongDetails().execute();
						}
					});
				}
			}

			convertView.setOnTouchListener(TabletSongStoreActivity.this);

			return convertView;
		}

		/**
		 * Hides the cart icon for owned songs. Otherwise it shows the full or empty cart image
		 * according to the inCart flag.
		 */
		private void toggleCartDisplay(SongStoreListItemVo songVo,
				ImageView cart) {
			if (songVo.isOwned()) {
				cart.setVisibility(View.INVISIBLE);
			} else {
				if (songVo.isInCart()) {
					cart.setImageResource(R.drawable.tab_song_store_cart_full);
				} else {
					cart.setImageResource(R.drawable.tab_song_store_cart_empty);
				}
				cart.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs on a worker thread. It requests one song for this device's id, parses the response into
	 * downloadedSongs and saves them. It returns an empty string on success, HTTP_ERROR for parser
	 * or I/O failures, and NETWORK_CONNECTION_ERROR when an IllegalArgumentException is caught.
	 */
	public String downloadSong(String songId) {

		// Initialize return value
		String ret = "";

		String userIDVal = appContext.getUniqueDeviceId();

		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", userIDVal);
		params.put("songID", songId);

		Log.i("SOJ", "Downloading Song with ID: " + songId);
		InputSource downloadInputSource = ApiConnectionUtil
				.getHttpResponseAsInputSource(
						"https://webservices.tabstore.example/guitartab/api/downloadSongs", "GET", params);

		// Get a SAXParser from the SAXParserFactory
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);

		SongDownloadXmlHandler downloadXmlHandler = new SongDownloadXmlHandler();

		// Parse the XML InputSource using the SongDownloadXmlHandler.
		// If exceptions are thrown, handle the exception without
		// crashing
		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(downloadInputSource, downloadXmlHandler);

			// Keep the downloaded songs from the parsed response
			downloadedSongs = downloadXmlHandler.getSongDownloads();

			saveDownloadedSongs();

		} catch (ParserConfigurationException e) {
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (SAXException e) {
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			ret = Constants.NETWORK_CONNECTION_ERROR;
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Saves only a non-empty download list. DownloadSongUtil receives true from this path and
	 * false from the checkout path.
	 */
	public void saveDownloadedSongs() {

		if (downloadedSongs != null && downloadedSongs.size() > 0) {
			DownloadSongUtil.saveDownloadedSongsToApp(downloadedSongs, this,
					true);
		}
	}

	/**
	 * A logged-in state sets previouslyLoggedIn and shows the username; a logged-out state leaves
	 * previouslyLoggedIn unchanged. The log-in bar is updated in both cases.
	 */
	public void confirmIfAccountIsLoggedIn() {

		if (appContext.isLoggedIn()) {
			previouslyLoggedIn = true;

			TextView accountUsername = (TextView) findViewById(R.id.loginBarUsername);
			accountUsername.setText(appContext.getAccountUsername());
		}

		toggleCreditsLoggedInBar();
	}

	/**
	 * First-load task. After the base task fills the app's lists, the activity rebinds them,
	 * switches to featured (5) and redraws.
	 */
	private class RetrieveSongsTask extends RetrieveSongStoreItemsTask {
		public RetrieveSongsTask(GuitarTabsApp context) {
			super(context);
		}

		@Override
		protected String doInBackground(Void... params) {

			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// Any result other than null or NETWORK_CONNECTION_ERROR is passed to the connection
			// error display.
			if (result != null && !result.equalsIgnoreCase(Constants.NETWORK_CONNECTION_ERROR)) {
				Tools.showWebConnectionError(TabletSongStoreActivity.this,
						result);
			}

			retrieveSongStoreSongs();

			sortBy = 5;

			refreshSongStoreList();

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}
	}

	/**
	 * Starts GetUpdatedOwnedSongs with this device's unique id.
	 */
	private void retrieveOwnedSongsUpdate() {
		GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
		new GetUpdatedOwnedSongs()
				.execute(appContext.getUniqueDeviceId());
	}

	/**
	 * Refreshes the updated flags on the owned list and asks the current adapter to redraw. Before
	 * any adapter exists, only the flags change.
	 */
	public void showUpdatedOwnedSongs() {
		checkForUpdatedSongs(byPurchasedSongsList);
		if (songStoreListAdapterVersion2 != null) {
			songStoreListAdapterVersion2.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches the owned songs that have updates. When the result code is empty, the owned rows are
	 * flagged again and redrawn.
	 */
	private class GetUpdatedOwnedSongs extends AsyncTask<String, String, String> {

		private static final String GET_UPDATED_OWNED_SONGS_URL = "https://webservices.tabstore.example/guitartab/api/getUpdatedSongs";

		@Override
		protected String doInBackground(String... params) {

			String userId = params[0];

			return getUpdatedSongs(userId);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			if (result == null || result.length() == 0) {
				// NO ERROR

				showUpdatedOwnedSongs();
			}
		}

		private String getUpdatedSongs(String userId) {

			String ret = "";

			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", userId);

			InputSource updatedOwnedInputSource = ApiConnectionUtil
					.getHttpResponseAsInputSource(GET_UPDATED_OWNED_SONGS_URL,
							"GET", params);

			UpdatedSongsXmlHandler updatedSongsXmlHandler = new UpdatedSongsXmlHandler();

			// Get a SAXParser from the SAXParserFactory
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);

			// Parse the xml InputSource using the updatedSongsXmlHandler.
			// If exceptions are thrown, handle the exception without crashing
			try {
				SAXParser parser = factory.newSAXParser();
				parser.parse(updatedOwnedInputSource, updatedSongsXmlHandler);
			} catch (ParserConfigurationException e) {
				ret = Constants.HTTP_ERROR;
				e.printStackTrace();
			} catch (SAXException e) {
				ret = Constants.HTTP_ERROR;
				e.printStackTrace();
			} catch (IOException e) {
				ret = Constants.HTTP_ERROR;
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				ret = Constants.NETWORK_CONNECTION_ERROR;
				e.printStackTrace();
			}

			// The handler's result is stored in the app context whether or not parsing failed.
			appContext.setUpdatedSongs(updatedSongsXmlHandler.getUpdatedSongs());

			return ret;
		}
	}

	/**
	 * Checks the account bound to this device id. The handler is kept in a field on the worker
	 * thread and read in onPostExecute, which AsyncTask runs after doInBackground has finished.
	 */
	private class GetAccountDetails extends AsyncTask<String, String, String> {

		private static final String REGISTER_USER_URL = "https://webservices.tabstore.example/guitartab/userAccount/getDetails";

		private GetAccountDetailsXmlHandler accountXmlHandler;

		@Override
		protected String doInBackground(String... params) {

			String bindingKey = params[0];

			return checkAccount(bindingKey);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			Tools.showWebConnectionError(TabletSongStoreActivity.this, result);

			if (result == null || result.length() == 0) {
				appContext.setLoggedIn(accountXmlHandler.isLoggedIn());
				previouslyLoggedIn = accountXmlHandler.isLoggedIn();
				appContext.setAccountUsername(accountXmlHandler.getUsername());

				// Setting this flag lets UpdateUserCredits close the cart's wait dialog.
				appContext.setSongStoreHasSetLogInState(true);

				confirmIfAccountIsLoggedIn();

			}
		}

		/**
		 * Runs on the worker thread. It keeps the parsed handler; onPostExecute applies the log-in
		 * state, username and previouslyLoggedIn only when the request returned no error.
		 */
		private String checkAccount(String bindingKey) {

			String ret = "";

			// Create XML Handler so that the XML from getDetails can be parsed
			GetAccountDetailsXmlHandler checkAccountXmlHandler = new GetAccountDetailsXmlHandler();

			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("bindingKey", bindingKey);

				InputSource checkAccountInputSource = ApiConnectionUtil
						.getHttpResponseAsInputSource(REGISTER_USER_URL, "GET",
								params);

				// Get a SAXParser from the SAXParserFactory
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.setValidating(false);
				SAXParser parser = factory.newSAXParser();
				parser.parse(checkAccountInputSource, checkAccountXmlHandler);

			} catch (ParserConfigurationException e) {
				ret = Constants.HTTP_ERROR;
				e.printStackTrace();
			} catch (SAXException e) {
				ret = Constants.HTTP_ERROR;
				e.printStackTrace();
			} catch (IOException e) {
				ret = Constants.HTTP_ERROR;
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				ret = Constants.NETWORK_CONNECTION_ERROR;
				e.printStackTrace();
			}

			accountXmlHandler = checkAccountXmlHandler;

			return ret;
		}
	}

	/**
	 * Click handler for one sort button, carrying its code. A click ends tab-info mode. From the
	 * cart it first switches back to the store frame and checks the clicked button. Then sortList
	 * loads the sort, search mode ends, and the store frame and list are forced visible.
	 */
	private class SongStoreRadioClickListener implements View.OnClickListener {

		int clicked = 0;

		public SongStoreRadioClickListener(int clicked) {
			this.clicked = clicked;
		}

		@Override
		public void onClick(View v) {
			Log.i("JDO", "Sort Button clicked");

			if (appContext.isFromTabInfoRelated()) {
				appContext.setFromTabInfoRelated(false);
			}

			if (appContext.getCurrentActivity() == Constants.ACT_SHOPPING) {
				// fromShoppingCart makes sortList reload even when the clicked code matches the
				// previous one.
				fromShoppingCart = true;
				appContext.setPreviousActivity(appContext.getCurrentActivity());
				appContext.setCurrentActivity(Constants.ACT_STORE);
				toggleStoreCart(Constants.ACT_STORE);
				configureSongStoreState(true);
				updateSorterButtonChecked(clicked);
			}

			toggleNavBarsIsShowCart(appContext.getCurrentActivity() == Constants.ACT_SHOPPING);
			sortList();
			isSearchMode = false;
			fromShoppingCart = false;

			if (song_store_frame == null) {
				song_store_frame = (RelativeLayout) findViewById(R.id.song_store_frame);
			}
			if (song_store_frame != null) {
				song_store_frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				song_store_frame.setVisibility(View.VISIBLE);
			}
			updateListViewVisibility(View.VISIBLE);
		}
	}

	/**
	 * Credit fetch that runs in the base task; the result is always written to the credit text. In
	 * the cart, the wait dialog closes once the request failed or both the credits and the log-in
	 * state are known.
	 */
	private class UpdateUserCredits extends GetUserCredits {

		private UpdateUserCredits() {
			super((GuitarTabsApp) getApplicationContext());
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			try {
				if (appContext.getCurrentActivity() == Constants.ACT_SHOPPING) {
					if (isHasConnectionError()
							|| (appContext.isSongStoreHasSetCredits() && appContext
									.isSongStoreHasSetLogInState())) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					updateUserCredits(result);
				} else {
					updateUserCredits(result);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches details for showSongDetailId in the background and shows the detail pane. The id and
	 * the record are reset afterwards, so the same detail is not shown again later.
	 */
	private class ShowSongDetails extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			if (showSongDetailId > 0) {
				showSongDetailObj = retrieveSongDetails(showSongDetailId);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;

			}

			Tools.showWebConnectionError(TabletSongStoreActivity.this, result);

			if (showSongDetailObj != null && showSongDetailId > 0) {

				showDetails();
				showSongDetailId = 0;
				showSongDetailObj = null;
			}
		}
	}
	
	/**
	 * Detail pane, its container and the list that shares space with it. showDetails sets them and
	 * hideDetails reads them.
	 */
	public LinearLayout detail;
	public RelativeLayout leftContainer;
	public LinearLayout list;

	/**
	 * Hides a visible detail pane and gives the list its full height back. The pending id and
	 * record are cleared in every case.
	 */
	public void hideDetails() {
		if (detail != null && detail.getVisibility() == View.VISIBLE) {
			detail.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			list.setLayoutParams(params1);
		}
		showSongDetailId = 0;
		showSongDetailObj = null;
	}
	
	/**
	 * Inflates the detail layout for the screen class into the detail pane, fills its fields from
	 * showSongDetailObj, hides rows with empty values, then resizes the list above the pane and
	 * slides the pane up.
	 */
	private void showDetails() {
		
		leftContainer = (RelativeLayout) this.findViewById(R.id.song_store_body_right);
		detail = (LinearLayout)this.findViewById(R.id.song_store_song_detail);
		list = (LinearLayout)this.findViewById(R.id.song_store_list);
		detailsInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = null;
		// The previous detail view is removed, so the pane holds only one.
		if (detail != null && detail.getChildCount() > 0) {
			detail.removeAllViews();
		}
		if (false) {
			
		} else {
			if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {
				convertView = detailsInflater.inflate(R.layout.tablet_song_detail_layout, null);
			} else if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
				convertView = detailsInflater.inflate(R.layout.tab_song_detail_layout, null);
			}
		}
		
		TextView title = (TextView) convertView.findViewById(R.id.songTitle);
		TextView artist = (TextView) convertView.findViewById(R.id.songArtist);
		TextView album = (TextView) convertView.findViewById(R.id.songAlbum);
		TextView genre = (TextView) convertView.findViewById(R.id.songGenre);
		TextView tracks = (TextView) convertView.findViewById(R.id.songTracks);
		TextView tempo = (TextView) convertView.findViewById(R.id.songTempo);
		TextView musicBy = (TextView) convertView.findViewById(R.id.songMusicBy);
		TextView lyricsBy = (TextView) convertView.findViewById(R.id.songLyricsBy);
		TextView publishedBy = (TextView) convertView.findViewById(R.id.songPublishedBy);
		TextView cost = (TextView) convertView.findViewById(R.id.songCost);
		ImageView difficulty = (ImageView) convertView.findViewById(R.id.songDifficulty);
		
		
		title.setText(showSongDetailObj.getTitle());
		album.setText(showSongDetailObj.getAlbum());
		tracks.setText(showSongDetailObj.getTracks());
		tempo.setText(showSongDetailObj.getTempo());
		musicBy.setText(showSongDetailObj.getMusicBy());
		lyricsBy.setText(showSongDetailObj.getLyricsBy());
		publishedBy.setText(showSongDetailObj.getPublisher());

		ArrayList<String> idList = new ArrayList<String>();
		ArrayList<String> genres = TabBrowserService.getInstance().getGenreList(this);
		
		String strArtist = showSongDetailObj.getArtist();
		artist.setText(strArtist);
		
		if (strArtist != null) {
			strArtist = strArtist.trim();
			if (strArtist.length() > 0) {
				// Same lookup as the list headers: a position above 0 that lies within the genre
				// list replaces the text shown.
				int artistPos = DownloadSongUtil.findEnglishGenrePosition(this, strArtist);
				if (artistPos > 0 && genres != null && genres.size() > 0 && genres.size() > artistPos && artistPos > 0) {
					String tmpA = genres.get(artistPos);
					if (tmpA != null) {
						artist.setText(tmpA);
					}
				}
			}
		}
		
		String genreStr = showSongDetailObj.getGenre();
		genre.setText(genreStr);
		
		if (genreStr != null) {
			genreStr = genreStr.trim();
			if (genreStr.length() > 0) {
				int genrePos = DownloadSongUtil.findEnglishGenrePosition(this, genreStr);
				if (genrePos > 0 && genres != null && genres.size() > 0 && genres.size() > genrePos && genrePos > 0) {
					String tmpG = genres.get(genrePos);
					if (tmpG != null) {
						genre.setText(tmpG);
					}
				}
			}
		}
			
		int credits = showSongDetailObj.getCredits();
		// Example: 3 credits show "3 Cr", and 0 shows the free label.
		cost.setText(credits > 0 ? credits + " Cr" : getResources().getString(R.string.free_label));
		
		String tabDifficulty = showSongDetailObj.getDifficulty();
		if ("beginner".equalsIgnoreCase(tabDifficulty)) {
		       difficulty.setImageResource(R.drawable.tab_info_beginner);
		} else if ("avid".equalsIgnoreCase(tabDifficulty) || "intermediate".equalsIgnoreCase(tabDifficulty)) {
		       difficulty.setImageResource(R.drawable.tab_info_avid);
		} else if ("expert".equalsIgnoreCase(tabDifficulty)) {
		       difficulty.setImageResource(R.drawable.tab_info_expert);
		}
		difficulty.setAdjustViewBounds(true);
		
		// Rows whose value is null or empty are hidden.
		album.setVisibility(isEmpty(showSongDetailObj.getAlbum()) ? View.GONE : View.VISIBLE);
		RelativeLayout genreView = (RelativeLayout) convertView.findViewById(R.id.genre);
		genreView.setVisibility(isEmpty(showSongDetailObj.getGenre()) ? View.GONE : View.VISIBLE);
		RelativeLayout tracksView = (RelativeLayout) convertView.findViewById(R.id.tracks);
		tracksView.setVisibility(isEmpty(showSongDetailObj.getTracks()) ? View.GONE : View.VISIBLE);
		RelativeLayout tempoView = (RelativeLayout) convertView.findViewById(R.id.tempo);
		tempoView.setVisibility(isEmpty(showSongDetailObj.getTempo()) ? View.GONE : View.VISIBLE);
		RelativeLayout musicByView = (RelativeLayout) convertView.findViewById(R.id.musicBy);
		musicByView.setVisibility(isEmpty(showSongDetailObj.getMusicBy()) ? View.GONE : View.VISIBLE);
		RelativeLayout lyricsByView = (RelativeLayout) convertView.findViewById(R.id.lyricsBy);
		if (isEmpty(showSongDetailObj.getLyricsBy())) {
		}
		lyricsByView.setVisibility(View.VISIBLE);
		RelativeLayout publishedByView = (RelativeLayout) convertView.findViewById(R.id.publishedBy);
		publishedByView.setVisibility(isEmpty(showSongDetailObj.getPublisher()) ? View.GONE : View.VISIBLE);
		
		detail.addView(convertView);
		detail.scrollTo(0, 0);
		detail.setVisibility(View.VISIBLE);
		
		// The list height is the display height minus the pane's measured height, and the list is
		// placed above the pane.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
				(this.getWindow().getWindowManager().getDefaultDisplay().getHeight()) - (detail.getMeasuredHeight()));
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params1.addRule(RelativeLayout.ABOVE, detail.getId());
		list.setLayoutParams(params1);
		detail.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up));
		
	}

	/**
	 * Null and zero-length strings count as empty; strings of only spaces do not.
	 */
	private boolean isEmpty(String title) {
		return title == null || title.length() < 1;
	}
	
	/**
	 * Fetches one song's details on the worker thread. The handler fills the new record. Parse and
	 * network errors are only printed, so the caller receives whatever the handler returns.
	 */
	private SongStoreDetailVo retrieveSongDetails(long id) {

		SongStoreDetailVo ret = new SongStoreDetailVo();
		
		String userIDVal = appContext.getUniqueDeviceId();

		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", userIDVal);
		params.put("songID", "" + id);

		InputSource songDetailInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://webservices.tabstore.example/guitartab/api/getSongDetails", "GET", params);

		// Get a SAXParser from the SAXParserFactory

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);

		SongDetailXmlHandler songDetailXmlHandler = new SongDetailXmlHandler(ret);

		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(songDetailInputSource, songDetailXmlHandler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		ret = songDetailXmlHandler.getSongDetail();

		return ret;
	}

	/**
	 * Adds the song through the app context and refreshes the badge count.
	 */
	protected void addToCart(SongStoreListItemVo songVo) {
		appContext.addToShoppingCart(songVo);
		updateShoppingCartIcon();
	}

	/**
	 * Removes the first cart entry with the same song id and subtracts its credits from the total.
	 * The break right after remove stops the for-each loop before it advances over the changed
	 * list, which would throw ConcurrentModificationException. Example: a total of 7 minus a
	 * 2-credit song leaves 5.
	 */
	protected void removeFromCart(SongStoreListItemVo songVo) {
		ArrayList<SongStoreListItemVo> shoppingCartSongs = appContext
				.getShoppingCartSongs();

		int i = 0;
		for (SongStoreListItemVo song : shoppingCartSongs) {
			if (song.getSongId() == songVo.getSongId()) {
				shoppingCartSongs.remove(i);

				int total = appContext.getTotalShoppingCartCredits();
				total -= songVo.getCredits();
				appContext.setTotalShoppingCartCredits(total);

				updateShoppingCartIcon();

				break;
			}

			i++;
		}
	}

	/**
	 * Shows a wait dialog when isCheckingState is set and none is showing, then starts the credit
	 * request. getUserLogInState does the same for the account request.
	 */
	private void getUserCreditsState() {

		if (isCheckingState
				&& (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = ProgressDialog.show(TabletSongStoreActivity.this,
					null, getResources().getString(R.string.upload_pleasewait),
					true);
		}

		GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
		new UpdateUserCredits().execute(appContext.getUniqueDeviceId());
	}

	private void getUserLogInState() {

		if (isCheckingState
				&& (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = ProgressDialog.show(TabletSongStoreActivity.this,
					null, getResources().getString(R.string.upload_pleasewait),
					true);
		}

		GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
		new GetAccountDetails().execute(appContext.getUniqueDeviceId());
	}

	/** Remove the checked out songs from the shopping cart. */
	private void emptyShoppingCart() {
		// Credits are fetched again, the checked-out songs move to the owned list, then the cart
		// and its badge are redrawn. updateSongtoreItems needs downloadedSongs and the id map
		// filled before checkout.
		retrieveUserCredits();
		updateSongtoreItems();
		refreshShoppingCart();
		updateShoppingCartIcon();
	}
	
	/**
	 * Shows one cart song per row with title, artist and price. Rows get a delete toggle only in
	 * delete mode.
	 */
	private class ShoppingCartListAdapter extends BaseAdapter {

		private ArrayList<SongStoreListItemVo> shoppingCartItems;

		private LayoutInflater inflater;

		public ShoppingCartListAdapter(
				ArrayList<SongStoreListItemVo> shoppingCartItems) {
			this.shoppingCartItems = shoppingCartItems;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return shoppingCartItems.size();
		}

		@Override
		public SongStoreListItemVo getItem(int position) {
			return shoppingCartItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SongStoreListItemVo songVo = getItem(position);

			// The 7-inch row layout is inflated first, and on the 10-inch class it is replaced by
			// the tablet layout.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.tab_shopping_cart_list_item, null);
				if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {
					convertView = inflater.inflate(
							R.layout.tablet_shopping_cart_list_item, null);
				}
			}

			convertView.setBackgroundColor(android.graphics.Color.TRANSPARENT);

			TextView title = (TextView) convertView.findViewById(R.id.songTitle);
			TextView artist = (TextView) convertView.findViewById(R.id.songArtist);
			TextView credit = (TextView) convertView.findViewById(R.id.creditPrice);
			
			if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {

				title.setTextSize(14);
				artist.setTextSize(12);
				credit.setTextSize(16);
			}

			title.setText(songVo.getTitle());
			artist.setText(songVo.getArtist());
				
			int credits = songVo.getCredits();
			credit.setText(credits > 0 ? credits + " \u20a2" : getResources().getString(R.string.free_label));
		
			convertView.setEnabled(true);

			ImageButton toggleDeleteButton = (ImageButton) convertView.findViewById(R.id.toggleDeleteButton);
			toggleDeleteButton.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
			if (toggleDeleteButton != null && deleteMode) {
				toggleDeleteButton.setOnClickListener(new ToggleDeleteClickListener(songVo, convertView));
			}
			
			return convertView;
		}
	}

	/**
	 * Rebuilds the id-to-item map from the cart. If an id repeats, the map keeps the last item.
	 */
	private void mapShoppingCartSongs() {

		if (shoppingCartSongStoreMap == null) {
			shoppingCartSongStoreMap = new HashMap<Long, SongStoreListItemVo>();
		} else {
			shoppingCartSongStoreMap.clear();
		}

		for (SongStoreListItemVo item : appContext.getShoppingCartSongs()) {
			shoppingCartSongStoreMap.put(new Long(item.getSongId()), item);
		}

	}

	/**
	 * For each downloaded song it marks the cart item owned, drops it from the cart, subtracts its
	 * credits, adds it to the owned list and removes it from the six sort lists. Example: a
	 * 10-credit total with downloads of 4 and 3 credits leaves 3.
	 */
	private void updateSongtoreItems() {

		int totalCartCredits = appContext.getTotalShoppingCartCredits();
		for (SongDownloadDetailVo downloadedSong : downloadedSongs) {
			Long songId = downloadedSong.getSongId();

			// The map turns a downloaded id back into the cart item, and it still returns that
			// item below after removeFromList has taken it out of the cart.
			shoppingCartSongStoreMap.get(songId).setOwned(true);

			removeFromList(appContext.getShoppingCartSongs(),
					downloadedSong.getSongId());

			totalCartCredits -= shoppingCartSongStoreMap.get(songId)
					.getCredits();
			appContext.setTotalShoppingCartCredits(totalCartCredits);

			appContext.getOwnedSongsList().add(
					shoppingCartSongStoreMap.get(songId));

			// Remove from the other lists
			removeFromList(appContext.getByFeaturedSongsList(),
					downloadedSong.getSongId());
			removeFromList(appContext.getByRecentSongsList(),
					downloadedSong.getSongId());
			removeFromList(appContext.getByTitleSongsList(),
					downloadedSong.getSongId());
			removeFromList(appContext.getByArtistSongsList(),
					downloadedSong.getSongId());
			removeFromList(appContext.getByGenreSongsList(),
					downloadedSong.getSongId());
			removeFromList(appContext.getByDifficultySongsList(),
					downloadedSong.getSongId());
		}
	}

	/**
	 * Removes the first item with the given id. An id that is not present leaves the list
	 * unchanged.
	 */
	private void removeFromList(ArrayList<SongStoreListItemVo> list,
			long songId) {

		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSongId() == songId) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			list.remove(index);
		}
	}

	/**
	 * Makes the cart frame full-size and visible if it is collapsed or invisible, then rebuilds
	 * the cart.
	 */
	private void refreshShoppingCart() {

		if (shopping_cart_frame != null 
				&& (shopping_cart_frame.getHeight() < 1 || shopping_cart_frame.getVisibility() == View.INVISIBLE)) {
			shopping_cart_frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			shopping_cart_frame.setVisibility(View.VISIBLE);
		}

		configureShoppingCartState();
	}
	
	private void updateListViewVisibility(int visibility) {
		getListView().setVisibility(visibility);
	}
		
	/**
	 * Wires the edit and check-out buttons for the current cart. Both are disabled when the cart
	 * is empty, the check-out label shows the credit total, and the confirmation text is rebuilt.
	 */
	private void setUpShoppingCartButtons() {
		
		boolean isShoppingCartEmpty = appContext.getShoppingCartSongs() == null || appContext.getShoppingCartSongs().size() == 0;
		
    	final LinearLayout toggleDeleteModeBtn = (LinearLayout) findViewById(R.id.toggleDeleteMode);
		final ImageButton toggleDeleteBtnLeft = (ImageButton)findViewById(R.id.btn_edit_left);
		final ImageButton toggleDeleteBtnRight = (ImageButton)findViewById(R.id.btn_edit_right);
		final TextView toggleDeleteBtnMid = (TextView) findViewById(R.id.btn_edit_mid);
		
		toggleDeleteBtnLeft.setVisibility(View.INVISIBLE);
		toggleDeleteBtnRight.setVisibility(View.INVISIBLE);
		toggleDeleteBtnMid.setVisibility(View.INVISIBLE);
		
		toggleDeleteModeBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP. The images swap between
				// pressed and unpressed, and returning false lets the click listener still fire.
				if (event.getAction() == 0) {
					if (toggleDeleteBtnLeft != null) {
						toggleDeleteBtnLeft.setImageResource(R.drawable.btn_black_left_pressed);
					}
					if (toggleDeleteBtnRight != null) {
						toggleDeleteBtnRight.setImageResource(R.drawable.btn_black_right_pressed);
					}
					if (toggleDeleteBtnMid != null) {
						toggleDeleteBtnMid.setBackgroundResource(R.drawable.btn_black_mid_layout_pressed);
					}
				} else if (event.getAction() == 1) {
					if (toggleDeleteBtnLeft != null) {
						toggleDeleteBtnLeft.setImageResource(R.drawable.btn_black_left_unpressed);
					}
					if (toggleDeleteBtnRight != null) {
						toggleDeleteBtnRight.setImageResource(R.drawable.btn_black_right_unpressed);
					}
					if (toggleDeleteBtnMid != null) {
						toggleDeleteBtnMid.setBackgroundResource(R.drawable.btn_black_mid_layout_unpressed);
					}
				} 
				return false;
			}
		});
		
		toggleDeleteModeBtn.setEnabled(!isShoppingCartEmpty);
		toggleDeleteModeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				deleteMode = !deleteMode;
				
				refreshShoppingCart();
			}
		});
		
		final LinearLayout checkOutButton = (LinearLayout) findViewById(R.id.checkOutButton);
		final ImageButton checkOutButtonLeft = (ImageButton)findViewById(R.id.btn_check_out_left);
		final ImageButton checkOutButtonRight = (ImageButton)findViewById(R.id.btn_check_out_right);
		final TextView checkOutButtonMid = (TextView) findViewById(R.id.btn_check_out_mid);
		checkOutButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == 0) {
					if (checkOutButtonLeft != null) {
						checkOutButtonLeft.setImageResource(R.drawable.btn_black_left_pressed);
					}
					if (checkOutButtonRight != null) {
						checkOutButtonRight.setImageResource(R.drawable.btn_black_right_pressed);
					}
					if (checkOutButtonMid != null) {
						checkOutButtonMid.setBackgroundResource(R.drawable.btn_black_mid_layout_pressed);
					}
				} else if (event.getAction() == 1) {
					// Releasing the check-out button sets the blue images, while pressing it shows
					// the black ones.
					if (checkOutButtonLeft != null) {
						checkOutButtonLeft.setImageResource(R.drawable.btn_blue_left_unpressed);
					}
					if (checkOutButtonRight != null) {
						checkOutButtonRight.setImageResource(R.drawable.btn_blue_right_unpressed);
					}
					if (checkOutButtonMid != null) {
						checkOutButtonMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_unpressed);
					}
				} 
				return false;
			}
		});
		
		int totalCartCredits = appContext.getTotalShoppingCartCredits();
		checkOutButtonMid.setText(getText(R.string.button_check_out) + ": " + totalCartCredits + " \u20a2");
		totalDollarCostMsg = "Total cost: " + totalCartCredits + " \u20a2 " + getDollarCostStr(totalCartCredits);
		
		// Removing the cached dialog makes onCreateDialog build it again with the new total the
		// next time it is shown.
		removeDialog(DIALOG_CONFIRM_CHECKOUT_ITEMS);
		
		checkOutButton.setEnabled(!isShoppingCartEmpty);
		checkOutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				confirmCheckOutItems();
			}
		});

		if (isShoppingCartEmpty) {
			TextView tv = (TextView) findViewById(R.id.noItemsInCart);
			
			if (tv != null) {
				tv.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private String totalDollarCostMsg = "";
	
	/**
	 * Prices each credit at 0.5 US dollars, then subtracts one cent from the total; for example, 4
	 * credits give 2.0 - 0.01. Zero or fewer credits give an empty string.
	 */
	private String getDollarCostStr(int credit) {
		double totalCost = ((double)credit)*0.5;
		totalCost -= 0.01;
		return credit > 0 ? "(US$" + totalCost + ")" : "";
	}


	/**
	 * Clears the previous download result, shows the downloading dialog, logs the checkout event
	 * and starts CheckOutItems.
	 */
	protected void startCheckOutItems() {

		downloadedSongs = null;

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		progressDialog = ProgressDialog.show(TabletSongStoreActivity.this,
				null, getText(R.string.downloading), true);

		FlurryUtils.logEvent(this, FlurryUtils.CHECK_OUT_SONGS_EVENT);
		
		new CheckOutItems().execute();
	}

	private class CheckOutItems extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			// Joins the cart ids with a trailing comma, so ids 12 and 34 give "12,34,". An empty
			// cart skips the request and returns null.
			StringBuilder sb = new StringBuilder("");
			for (SongStoreListItemVo song : appContext.getShoppingCartSongs()) {
				sb.append(song.getSongId() + ",");
			}

			if (sb.length() > 0) {
				return downloadSongsInCart(sb.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// The checked-out flag is set only when some download came back, so only then is the
			// cart emptied and the finished dialog shown.
			if (appContext.isCheckedOutSongs()) {
				emptyShoppingCart();
				showDialog(DIALOG_DOWNLOAD_FINISHED);
			}
		}
	}

	/**
	 * Sends the same request as downloadSong, but with a comma-separated list of ids. On success
	 * saveDownloadedSongsOnShop also sets the checked-out flag that onPostExecute and onResume
	 * read.
	 */
	public String downloadSongsInCart(String songIdList) {

		// Initialize return value
		String ret = "";

		String userIDVal = appContext.getUniqueDeviceId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", userIDVal);
		params.put("songID", songIdList);

		InputSource downloadInputSource = ApiConnectionUtil
				.getHttpResponseAsInputSource(
						"https://webservices.tabstore.example/guitartab/api/downloadSongs", "GET", params);

		// Get a SAXParser from the SAXParserFactory
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);

		SongDownloadXmlHandler downloadXmlHandler = new SongDownloadXmlHandler();

		// Parse the xml InputSource using the downloadXmlHandler. If exceptions
		// are thrown, handle the exception without crashing
		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(downloadInputSource, downloadXmlHandler);

			// Keep the downloaded songs from the parsed response
			downloadedSongs = downloadXmlHandler.getSongDownloads();

			saveDownloadedSongsOnShop();

		} catch (ParserConfigurationException e) {
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (SAXException e) {
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			ret = Constants.HTTP_ERROR;
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			ret = Constants.NETWORK_CONNECTION_ERROR;
			e.printStackTrace();
		}

		return ret;
	}

	public void saveDownloadedSongsOnShop() {

		if (downloadedSongs != null && downloadedSongs.size() > 0) {
			DownloadSongUtil.saveDownloadedSongsToApp(downloadedSongs, this,
					false);

			appContext.setCheckedOutSongs(true);
		}
	}

	/**
	 * Downloads one owned song again. An empty id returns null without a request.
	 */
	private class DownloadOwnedSong extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String songId = params[0];

			if (songId != null && songId.length() > 0) {
				return downloadSong(songId);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			Tools
					.showWebConnectionError(TabletSongStoreActivity.this,
							result);

			// An empty string means downloadSong succeeded; null means no id was given.
			if (result != null && result.length() == 0) {
				showDialog(DIALOG_DOWNLOAD_FINISHED);
			}
		}
	}

	/**
	 * Checks the network first, then the log-in state, then the credits. Only a connected,
	 * logged-in user with enough credits sees the confirmation.
	 */
	protected void confirmCheckOutItems() {
		
	    if (!Tools.isNetworkAvailable(this)) {
	    	showDialog(DIALOG_NO_NETWORK_CONNECTION);
		} else if (appContext.isLoggedIn()) {
			if (hasSufficientCredits()) {
				showDialog(DIALOG_CONFIRM_CHECKOUT_ITEMS);
			} else {
				showDialog(DIALOG_INSUFFICIENT_CREDITS);
			}
		} else {
			showDialog(DIALOG_MUST_BE_LOGGED_IN_BEFORE_PURCHASING);
		}
		
	}

	/**
	 * Compares the cart total with the user's credits, which are parsed from a string. Equal
	 * amounts pass; for example, 5 credits cover a 5-credit cart.
	 */
	private boolean hasSufficientCredits() {

		int userCredits = Integer.valueOf(appContext.getUserCredits());
		int shoppingCredits  = Integer.valueOf(appContext.getTotalShoppingCartCredits());

		return shoppingCredits <= userCredits;
	}

	/**
	 * Removes the first cart item with the same id and subtracts its credits, then redraws the
	 * cart and badge. It leaves delete mode once the cart is empty. An id not in the cart changes
	 * no totals but still causes a redraw.
	 */
	private void deleteSongItem(SongStoreListItemVo songVo) {
		ArrayList<SongStoreListItemVo> shoppingCartSongs = appContext
				.getShoppingCartSongs();

		int i = 0;
		for (SongStoreListItemVo song : shoppingCartSongs) {
			if (song.getSongId() != songVo.getSongId()) {
				i++;
				continue;
			}

			shoppingCartSongs.remove(i);

			int total = appContext.getTotalShoppingCartCredits();
			total -= songVo.getCredits();
			appContext.setTotalShoppingCartCredits(total);

			break;
		}

		refreshShoppingCart();
		updateShoppingCartIcon();
		
		if (appContext.getShoppingCartSongs().size() < 1) {
			deleteMode = false;
		}
	}
	
	/**
	 * Shows a loading dialog and stores it in the app context, so the next screen can close it, as
	 * onCreate does here with a dialog left by another screen. Tab-info visits skip it.
	 */
	private void showLoadingDialog() {
		// Show loading dialog on main thread and wait for Song Browser to load the songs for the song list
		synchronized (this) {
			if (appContext.isFromTabInfoRelated() != true) {
					ProgressDialog loadSongStoreBrowser = ProgressDialog
							.show(TabletSongStoreActivity.this, null,
									getText(R.string.loading_dialog), true);

					appContext.setLoadSongProgressDialog(loadSongStoreBrowser);
			}
		}
	}

	/**
	 * Loads the next page when the cart scroll view nears its end; searches never page. Example:
	 * content 3000 px tall on an 800 px display gives marker = 3000 - 800 - 100 = 2100, so
	 * scrolling to y 2100 or more triggers a load.
	 */
	@Override
	public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
	
		if (sortBy == 8) {
			return; // Do not invoke listeners if user is doing a search
		}
		
		int songStoreListHeight = scrollView.getChildCount() > 0 ? scrollView.getChildAt(0).getHeight() : 0;
		int viewHeight = Tools.getDisplayHeight(this);
		
		// Get the beginning of the end of the list
		int marker = Math.max(songStoreListHeight - viewHeight - 100, 0);
		
		int scrollY = scrollView.getScrollY();
		
		if (scrollY >= marker) {
			
			// Example: 60 featured songs give pageIndex 60 / 30 = 2, so with a loaded index of 1,
			// page 2 is requested.
			int pageIndex = 0;
			
			if (sortBy == 6) {
				pageIndex = appContext.getByRecentSongsList().size() / 30;

				if (appContext.getLoadedPageIndexRecent() < pageIndex) {
					doRequestMoreSongsTask(appContext.getLoadedPageIndexRecent() + 1, "recent");
				}
			} else if (sortBy == 5) {
				pageIndex = appContext.getByFeaturedSongsList().size() / 30;

				if (appContext.getLoadedPageIndexFeatured() < pageIndex) {
					doRequestMoreSongsTask(
							appContext.getLoadedPageIndexFeatured() + 1,
							"featured");
				}
			} else if (sortBy == 4) {
				pageIndex = appContext.getOwnedSongsList().size() / 30;

				if (appContext.getLoadedPageIndexOwned() < pageIndex) {
					doRequestMoreSongsTask(
							appContext.getLoadedPageIndexOwned() + 1, "owned");
				}
			} else {
				pageIndex = appContext.getByTitleSongsList().size() / 30;

				if (appContext.getLoadedPageIndexCategory() < pageIndex) {
					doRequestMoreSongsTask(
							appContext.getLoadedPageIndexCategory() + 1, "");
				}
			}
		}
	}
	
	/**
	 * Replaces any showing dialog with a loading one and starts RequestMoreSongs with the page
	 * index and the sort key as strings. The sortBy parameter is that key and hides the field.
	 */
	private void doRequestMoreSongsTask(int pageIndex, String sortBy) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		progressDialog = ProgressDialog.show(TabletSongStoreActivity.this,
				null, getResources().getString(R.string.loading_dialog), true);

		new RequestMoreSongs(appContext).execute(pageIndex + "", sortBy);
	}
}
