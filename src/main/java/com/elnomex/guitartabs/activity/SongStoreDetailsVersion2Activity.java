/*
 * Shows one store song, first from intent extras, then fills in extra details and a preview image
 * and MIDI clip from GET requests whose XML replies are parsed with SAX on AsyncTask threads; each
 * task's onPostExecute updates the views on the UI thread. The right title-bar button either adds
 * the song to the app's shopping cart or, for an owned song, downloads it and saves the parsed
 * result through DownloadSongUtil. Two collapsible blocks, details and preview, follow the
 * detailShown and previewShown flags. The preview toggle plays a MIDI file or a sample through the
 * shared SoundEngine singleton: a background thread polls until the engine is ready, and a Timer
 * stops playback after 15 seconds. The volatile previewState flag is shared by the UI thread, the
 * polling thread and the Timer thread.
 */
package com.elnomex.guitartabs.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.SoundEngine;
import com.elnomex.guitartabs.business.SoundFontManager;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.Decompress;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.util.DownloadSongUtil;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.util.ImageLoader;
import com.elnomex.guitartabs.util.SongDetailXmlHandler;
import com.elnomex.guitartabs.util.SongDownloadXmlHandler;
import com.elnomex.guitartabs.util.SongPreviewsXmlHandler;
import com.elnomex.guitartabs.util.Tools;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.SongDownloadDetailVo;
import com.elnomex.guitartabs.vo.SongStoreDetailVo;
import com.elnomex.guitartabs.vo.SongStoreListItemVo;
import com.elnomex.guitartabs.vo.SoundFont;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * onCreate must call setOrientationContentView before any other setup, because every setup method
 * finds its views in the layout that call inflates.
 */
public class SongStoreDetailsVersion2Activity extends BaseActivity {
 
	/**
	 * Static, so every instance of this activity shares it; getAvailableSoundFontInSQL assigns a
	 * new adapter on each run and closes it at the end of that method.
	 */
	private static SQLiteDbAdapter dbHelper;
	/**
	 * Cursor over the sound font rows; it is closed and set back to null once its rows have been
	 * read.
	 */
	private Cursor cursor;
	/**
	 * The details lookup and the owned-song download both use this one progress dialog; each
	 * opener dismisses any dialog still showing before it creates its own.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Passed to showDialog only after a download returns the empty success code, and matched in
	 * onCreateDialog.
	 */
	private static final int DIALOG_DOWNLOAD_FINISHED = 1;
	/**
	 * Cover-art side length in pixels, used for both width and height in setupMainDetails;
	 * onCreate replaces the starting 120 with Tools.dipToPixels for 100 before that method runs.
	 */
	private int dynamicSize = 120;

	/**
	 * Read from the FROM_TAB_INFO extra. It changes the back button label, the screen the back
	 * click leads to, and the label reset in addToShoppingCart.
	 */
	private boolean fromTabInfo = false;

	//LinearLayouts for the buttons on the right part of the Title Bar
	private LinearLayout btnCreditUnpressed;
	/**
	 * toggleRightMostButton and the download handlers keep at most one of these four layouts
	 * visible: the download pair for owned songs, the credit pair otherwise.
	 */
	private LinearLayout btnDownloadUnpressed;
	private LinearLayout btnCreditPressed;
	private LinearLayout btnDownloadPressed;

	/**
	 * Replaced on background threads by the objects returned from the detail and preview XML
	 * handlers, so later reads see whatever those handlers produced.
	 */
	private SongStoreDetailVo songItem;
	private GuitarTabsApp appContext;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private LinearLayout songDetailsLayout; 
	private RelativeLayout songDetailBg;
	/**
	 * Cleared on each download click and filled by downloadSong from the parsed reply before
	 * saveDownloadedSongs reads it.
	 */
	private ArrayList<SongDownloadDetailVo> downloadedSongs;
	
	private int ctr=0; // counts the added detail lines; the first line gets no divider.
	 
	private RelativeLayout blockDetails;
	private HorizontalScrollView blockPreview;
	private LinearLayout detailsHeader;
	private LinearLayout previewHeader;
	private ImageButton toggleDetailButton;
	private ImageButton togglePreviewButton;

	/**
	 * Both blocks start collapsed; setupCollapsibles applies these false values once during
	 * onCreate.
	 */
	private boolean detailShown = false;
	private boolean previewShown = false;

	/**
	 * Volatile because the UI thread writes it while the polling thread in playMidi and the Timer
	 * task in stopAfterSeconds read it.
	 */
	private volatile boolean previewState = false;

    /**
     * Set true only by updateMidiPreviewSoundEngine once a preview file exists on disk; while
     * false, playMidi plays the engine's sample instead.
     */
    private boolean midiAvailable = false;
    private String midiAbsPath = null;
    private File midiPreviewFile = null;
    /**
     * convertByteToFile sets this when unzipping returns no file; it then writes the raw bytes to
     * disk again under a .mid name.
     */
    private boolean isFileMidi = false;

    private ImageView togglePreview;
    private ImageView songPreviewContainer;

    /**
     * A new Timer is created by each stopAfterSeconds call and cancelled by stopMidi.
     */
    Timer playMidiTimer;
    TimerTask aTask;

    /**
     * Posted to the UI thread by the auto-stop task. It clears the flag before redrawing, so the
     * button shows the play image, then releases the engine.
     */
    Runnable switchPlayMidiState = new Runnable() {
        @Override
        public void run() {
            previewState = false;
            togglePreviewButton();
            stopMidi();
        }
    };
    
	/**
	 * The order matters here. The content view comes first; setupCollapsibles must run before
	 * loadPreviewImage, which can call toggleBlockPreview; dynamicSize is set before
	 * setupMainDetails sizes the cover.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOrientationContentView();
		
		Intent intent = getIntent();
		this.appContext = (GuitarTabsApp)getApplicationContext();
		
    	//Sound Engine
        resetUpAvailableSoundFontsInAppContext(false);
		
		// Missing extras fall back to their defaults: id, credits, downloads and cover id become
		// 0, owned becomes false, and the strings become null.
		songItem = new SongStoreDetailVo();
		
		songItem.setSongId(intent.getLongExtra("SONG_ID", 0));
		songItem.setTitle(intent.getStringExtra("TITLE"));
		songItem.setArtist(intent.getStringExtra("ARTIST"));
		songItem.setAlbum(intent.getStringExtra("ALBUM"));
		songItem.setGenre(intent.getStringExtra("GENRE"));
		songItem.setDifficulty(intent.getStringExtra("DIFFICULTY"));
		songItem.setCredits(intent.getIntExtra("CREDITS", 0));
		songItem.setDownloads(intent.getIntExtra("DOWNLOADS", 0));
		songItem.setCoverId(intent.getIntExtra("COVER_ID", 0));
		songItem.setOwned(intent.getBooleanExtra("OWNED", false));
		
		fromTabInfo = intent.getBooleanExtra("FROM_TAB_INFO", false);
		
		// This sets the blockPreview and togglePreviewButton fields, which addPreviewImageToView
		// needs when a cached image is shown at once.
		setupCollapsibles();
		
		//preview song image
		loadPreviewImage();
		
		//song details are retrieved from the server
		retrieveSongDetails();
		
		//Retrieve image
		imageLoader = new ImageLoader(appContext, dynamicSize);
		// Must run before setupMainDetails, which reads dynamicSize for the cover-art width and
		// height.
		dynamicSize = Tools.dipToPixels(this.appContext.getResources(), 100);
		
		// The right-hand button reads the credits and owned flag copied from the extras above.
		setupNavigationButtons();
		setupMainDetails();
		
	}

	/**
	 * Resets the app context's to-be-deleted list, to which convertByteToFile adds its temporary
	 * preview paths, then stops the preview only if it is still playing.
	 */
	@Override
	protected void onDestroy() {
		appContext.resetListToBeDeleted();
		super.onDestroy();
		
		forceStopMidiPreview();
		
	}
	
	private void setupNavigationButtons() {
			
		setupBackButton();
		
		setupRightMostButton();
		
	}


	/**
	 * The whole setup is skipped when the layout has no btn_back view; each of its three parts is
	 * null-checked on its own.
	 */
	private void setupBackButton() {
		
		LinearLayout btnBack = (LinearLayout)findViewById(R.id.btn_back);
		if(btnBack != null) {
			
			final ImageButton btnLeftBack = (ImageButton)findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack = (ImageButton)findViewById(R.id.btn_back_right);
			final TextView btnMidBack = (TextView)findViewById(R.id.btn_back_mid);
			
			if(btnMidBack != null) {
				btnMidBack.setText(fromTabInfo ? "Song Info" : getResources().getString(R.string.button_back_song_store));
			}
			
			// Swaps the three images between pressed and unpressed on down and up. Returning false
			// leaves the event unconsumed, so the click listener below still fires.
			btnBack.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
										
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						
						if(btnLeftBack != null)	btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
		    			if(btnRightBack != null) btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
		    			if(btnMidBack != null) btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
		    			
		    		}  else if (event.getAction() == MotionEvent.ACTION_UP) {
		    			
		    			if(btnLeftBack != null) btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
		    			if(btnRightBack != null) btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
		    			if(btnMidBack != null) btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
		    		}
					
					return false;
				}
			});

			
			// Normally returns RESULT_OK and closes. When the screen came from tab info and the
			// song is already in the cart, it closes and opens SongStoreActivity with
			// FROM_TAB_INFO set instead.
			btnBack.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					boolean isInShoppingCart = isInShoppingCart();
					
					// For example, fromTabInfo true with the song not in the cart makes the
					// condition true, so the RESULT_OK branch runs.
					if( !(fromTabInfo && isInShoppingCart) ){
						Intent intent = new Intent();			
						setResult(RESULT_OK, intent);
						finish();	
					} else {
						finish();

						Intent intent = new Intent(SongStoreDetailsVersion2Activity.this, SongStoreActivity.class);
						intent.putExtra("FROM_TAB_INFO", true);
						startActivityForResult(intent, 1);
					}
				}
			});
	
		}
	}

	/**
	 * Finds the four button layouts, writes the price, wires both click handlers, then sets the
	 * starting visibility through toggleRightMostButton.
	 */
	private void setupRightMostButton() {
		
		btnCreditUnpressed = (LinearLayout)findViewById(R.id.song_info_btn_credit_unpressed);
		btnCreditPressed = (LinearLayout)findViewById(R.id.song_info_btn_credit_pressed);
		btnDownloadUnpressed = (LinearLayout)findViewById(R.id.song_info_btn_download_unpressed);
		btnDownloadPressed = (LinearLayout)findViewById(R.id.song_info_btn_download_pressed);
		
		TextView creditPrice = (TextView)btnCreditUnpressed.findViewById(R.id.btn_credit_val);
		int credits = songItem.getCredits();
		// A price of 0 or less shows the free label and blanks the second text view inside the
		// credit button.
		if(credits <= 0) {
			creditPrice.setText(getResources().getString(R.string.free_label));
			TextView tabsbyBtn = (TextView)btnCreditUnpressed.findViewById(R.id.btn_back_mid);
			tabsbyBtn.setText("");
		} else {
			creditPrice.setText(songItem.getCredits()+"");
		}

		
		// Clears any earlier download result, shows the downloading dialog, switches to the
		// pressed look, and passes the song id to DownloadOwnedSong as a decimal string.
		btnDownloadUnpressed.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				downloadedSongs = null;

				//show progress dialog
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(
						SongStoreDetailsVersion2Activity.this, null,
						getResources().getString(R.string.downloading), true);
				
		    	FlurryUtils.logEvent(SongStoreDetailsVersion2Activity.this, FlurryUtils.DOWNLOADED_OWNED_SONG_EVENT); 

				btnDownloadUnpressed.setVisibility(View.GONE);
				btnDownloadPressed.setVisibility(View.VISIBLE);

				//start async task to download the song
				new DownloadOwnedSong().execute(new String[]{songItem.getSongId()+""}); 
				
			}
		});

		// After adding to the cart, it re-runs the visibility rules so the credit pair matches the
		// cart's new contents.
		btnCreditUnpressed.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
		    	addToShoppingCart();
		    	toggleRightMostButton();
			}
		});
		
		toggleRightMostButton();
		
	}

	/**
	 * Owned songs show only the unpressed download button. Other songs show the pressed credit
	 * look when already in the cart and the unpressed one when not.
	 */
	private void toggleRightMostButton() {
		if(songItem.isOwned()) {
			btnDownloadUnpressed.setVisibility(View.VISIBLE);
			btnDownloadPressed.setVisibility(View.GONE);
		
			btnCreditUnpressed.setVisibility(View.GONE);
			btnCreditPressed.setVisibility(View.GONE);
			
		} else {
			btnDownloadUnpressed.setVisibility(View.GONE);
			btnDownloadPressed.setVisibility(View.GONE);
			
			boolean isInShoppingCart = isInShoppingCart();
		    	
		    btnCreditPressed.setVisibility(isInShoppingCart ? View.VISIBLE : View.GONE);
		    btnCreditUnpressed.setVisibility(isInShoppingCart ? View.GONE : View.VISIBLE);
		}
		
	}

	/**
	 * Scans the app's cart list and stops at the first item with the same song id; an empty cart
	 * gives false.
	 */
	private boolean isInShoppingCart() {
		ArrayList<SongStoreListItemVo> inventoryList = this.appContext.getShoppingCartSongs();
		Iterator<SongStoreListItemVo> listItr = inventoryList.iterator();
	    boolean isInShoppingCart = false;
	    while(listItr.hasNext()) {
	    	SongStoreListItemVo item = listItr.next();
	    	if(item.getSongId() == songItem.getSongId()) {
	    		isInShoppingCart = true;
	    		break;
	    	}
	    }

		return isInShoppingCart;
	}
	
	/**
	 * The background result is an error code: null when no id was given, empty on success, or a
	 * Constants error code.
	 */
	private class DownloadOwnedSong extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			String songId = params[0];
			String socketConnectionError = null;
			
			// A null or empty id skips the request, so onPostExecute gets null and shows no
			// completion dialog.
			if(songId != null && songId.length() > 0) {
				socketConnectionError = downloadSong(songId);
			} 
			return socketConnectionError;
		}
				
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// The dialog is nulled as well as dismissed, so the next download click finds nothing
			// left to dismiss.
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			// Restores the unpressed download look whether the download worked or not.
			btnDownloadUnpressed.setVisibility(View.VISIBLE);
			btnDownloadPressed.setVisibility(View.GONE);

			Tools.showWebConnectionError(SongStoreDetailsVersion2Activity.this, result);
			
			// Only the empty string means success; null and the error codes both skip the dialog.
			if(result != null && result.length() == 0) {
				showDialog(DIALOG_DOWNLOAD_FINISHED);
			}
		}
	}

	//HTTP API Calls
	/**
	 * Downloads the song with the given id and saves it to the app
	 * @param songId
	 * @return an error code, or an empty string on success
	 */
	public String downloadSong(String songId) {
		
		String ret = "";
		// Runs on the AsyncTask's worker thread, and writes the downloadedSongs field from there.
		String userIDVal = this.appContext.getUniqueDeviceId();
		
		//Create request params
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userID", userIDVal);
		params.put("songID", songId);

		//Make HTTP call		
		final String downloadXmlUrl = "https://webservices.tabstore.example/api/downloadSongs";
		// Sends the device id and song id as GET parameters and gets the reply as a SAX
		// InputSource.
		final InputSource downloadInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(
				downloadXmlUrl, "GET", params);
		
		// Parse the xml response
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
        spf.setValidating(false);
        final SAXParser sp;
        final SongDownloadXmlHandler downloadXmlHandler = new SongDownloadXmlHandler();
        try {
			sp = spf.newSAXParser();
			sp.parse(downloadInputSource, downloadXmlHandler);
			
            // The parsed songs are saved only when parsing finishes without an exception; on a
            // failure the field keeps the null set by the click handler.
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
	 * Saves nothing when the list is null or empty.
	 */
	public void saveDownloadedSongs() {
		
		if(downloadedSongs != null && downloadedSongs.size() > 0) {
			DownloadSongUtil.saveDownloadedSongsToApp(downloadedSongs, this, true);
		} 
	}

	/**
	 * When opened from tab info, the back label changes to the default label, which matches the
	 * back click branch that now goes to SongStoreActivity.
	 */
	protected void addToShoppingCart() {
		this.appContext.addToShoppingCart(songItem);
		
		if(fromTabInfo) {
			TextView btnBackMid = (TextView)findViewById(R.id.btn_back_mid);
			btnBackMid.setText(getResources().getString(R.string.button_back_default));
		}

	}

	/**
	 * Builds a dialog only for DIALOG_DOWNLOAD_FINISHED; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_DOWNLOAD_FINISHED:
			dialog = Tools.createSimpleAlertDialog(this, (String)getText(R.string.download_complete), "");
			break;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * Picks the portrait or landscape layout. Any other orientation value keeps the current
	 * content view, and both layouts must contain song_details_scroll_view or the next call fails.
	 */
	private void setOrientationContentView() {
		int orientation = getResources().getConfiguration().orientation;
		
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			setContentView(R.layout.song_store_song_details_screen_v2);
		} else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			setContentView(R.layout.song_store_song_details_screen_v2_landscape);
		}
		
		ScrollView mainScrollView = (ScrollView) findViewById(R.id.song_details_scroll_view);
        mainScrollView.setHorizontalScrollBarEnabled(false);
        mainScrollView.setVerticalScrollBarEnabled(false);
        mainScrollView.setSmoothScrollingEnabled(true);
	}
	
	/**
	 * Stops any playing preview before the new layout replaces the views the preview controls
	 * refer to.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		forceStopMidiPreview();
		
		super.onConfigurationChanged(newConfig);
		setOrientationContentView();
	}

	/**
	 * Sizes the cover to a square of dynamicSize and fills the title, artist, genre, difficulty
	 * and price from songItem.
	 */
	private void setupMainDetails() {
		ImageView image = (ImageView)findViewById(R.id.coverart_content);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
		params.width = dynamicSize;
		params.height = dynamicSize;
		image.setLayoutParams(params);
		this.imageLoader.DisplayImage(songItem.getTitle(), image, songItem.getCoverId());
		
		TextView songTitle = (TextView)findViewById(R.id.song_title);
		songTitle.setText(songItem.getTitle());
		TextView songArtist = (TextView)findViewById(R.id.song_artist);
		songArtist.setText(songItem.getArtist());
		TextView songGenre = (TextView)findViewById(R.id.song_genre);
		songGenre.setText(songItem.getGenre());
		ImageView songDifficulty = (ImageView)findViewById(R.id.song_difficulty);
		String valDifficulty = songItem.getDifficulty();
		
		// The match ignores case. A difficulty outside these four words, or null, leaves the image
		// the layout sets.
		if("beginner".equalsIgnoreCase(valDifficulty)) {
			songDifficulty.setImageResource(R.drawable.tab_info_beginner_2);
		} else if("avid".equalsIgnoreCase(valDifficulty) ||
				"intermediate".equalsIgnoreCase(valDifficulty) ) { //for safety purposes; just in case the api returns intermediate
			songDifficulty.setImageResource(R.drawable.tab_info_avid_2);
		} else if("expert".equalsIgnoreCase(valDifficulty)) {
			songDifficulty.setImageResource(R.drawable.tab_info_expert_2);
		}
		songDifficulty.setAdjustViewBounds(true);
		
		TextView songCredits = (TextView)findViewById(R.id.song_credit);
		// Held as a float for the US price below; the credit line shows it cast back to int, so 4
		// credits shows "4".
		float credit = songItem.getCredits();
		songCredits.setText(((int) credit) + ""); 
			
		TextView songCreditsUS = (TextView)findViewById(R.id.song_us_credit);
		// The price is half the credits less one cent, written with Java's float-to-string: 4
		// credits gives 4 × 0.5 − 0.01, about 1.99.
		songCreditsUS.setText("US$" + ((credit*.5f)-0.01f)); 
		
	}

	/**
	 * Shows the please-wait dialog and starts the details task; onPostExecute of that task
	 * dismisses the dialog.
	 */
	private void retrieveSongDetails() {
		
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(
				this, null,
				getResources().getString(R.string.upload_pleasewait), true);
		new RetrieveSongDetailsTask().execute();
	}
	
	/**
	 * The result is the error code from retrieveOtherSongDetails: empty on success, otherwise a
	 * Constants error code.
	 */
	private class RetrieveSongDetailsTask extends AsyncTask<Void, Void, String> {
		private String response = "";
		@Override
		protected String doInBackground(Void... params) {
			
			// The returned error code is stored and reported in onPostExecute.
			response = retrieveOtherSongDetails();
			
			return response;
		}
				
		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// The detail lines are built even after an error, from whatever songItem the handler
			// returned.
			setupOtherDetails();
			
			Tools.showWebConnectionError(SongStoreDetailsVersion2Activity.this, result);
			
			// open the details block only when the details were retrieved
			if(result != null && result.length() == 0) {
				// The flag is set rather than flipped, so a successful load always opens the
				// block, whatever its state was before.
				detailShown = true;
				toggleBlockDetail();
			}
		}
	}
	
	/**
	 * Runs on the task's worker thread. The handler starts from the current songItem, and whatever
	 * it returns becomes the new songItem.
	 */
	private String retrieveOtherSongDetails() {
		String ret = "";
		String userIDVal = this.appContext.getUniqueDeviceId();
		String songIdVal = this.songItem.getSongId() + "";
		
		//Create request params
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userID", userIDVal);
		params.put("songID", songIdVal);

		//Make HTTP call		
		final String songDetailsXmlUrl = "https://webservices.tabstore.example/api/getSongDetails";
		final InputSource songDetailInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(
				songDetailsXmlUrl, "GET", params);
		
		// Parse the xml response
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
        spf.setValidating(false);
        final SAXParser sp;
        final SongDetailXmlHandler songDetailXmlHandler = new SongDetailXmlHandler(songItem); 
        try {
			sp = spf.newSAXParser();
			sp.parse(songDetailInputSource, songDetailXmlHandler);
			            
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
        
        // songItem is replaced even when parsing threw, so it may hold only partly filled data.
        songItem = songDetailXmlHandler.getSongDetail();
		
		return ret;
	}
	
	/**
	 * Adds up to ten label and value lines in a fixed order, from Album to Notes, skipping blank
	 * values. ctr is reset so the first line actually added has no divider.
	 */
	public void setupOtherDetails() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		songDetailsLayout = (LinearLayout) findViewById(R.id.container_details);
		songDetailBg = (RelativeLayout) findViewById(R.id.block_details_bg);
		
		ctr = 0;
		
		RelativeLayout albumView = (RelativeLayout) inflater.inflate(R.layout.song_store_detail_line, null);
		addSongDetail(albumView, "Album", songItem.getAlbum()); 

		RelativeLayout yearView = (RelativeLayout) inflater.inflate(R.layout.song_store_detail_line, null);
		addSongDetail(yearView, "Year", songItem.getYear());

		RelativeLayout tempoView = (RelativeLayout) inflater.inflate(R.layout.song_store_detail_line, null);
		addSongDetail(tempoView, "Tempo", songItem.getTempo()); 

		RelativeLayout tracksView = (RelativeLayout) inflater.inflate(R.layout.song_store_detail_line, null);
		addSongDetail(tracksView, "Tracks", songItem.getTracks()); 

		RelativeLayout effectsView = (RelativeLayout) inflater.inflate(R.layout.song_store_detail_line, null);
		addSongDetail(effectsView, "Effects", songItem.getEffects()); 

		RelativeLayout musicByView = (RelativeLayout) inflater.inflate(R.layout.song_store_detail_line, null);
		addSongDetail(musicByView, "Music By", songItem.getMusicBy()); 

		RelativeLayout lyricsByView = (RelativeLayout) inflater.inflate(R.layout.song_store_detail_line, null);
		addSongDetail(lyricsByView, "Lyrics By", songItem.getLyricsBy()); 

		RelativeLayout interpretedByView = (RelativeLayout) inflater.inflate(R.layout.song_store_detail_line, null);
		addSongDetail(interpretedByView, "Interpreted By", songItem.getInterpretedBy()); 

		RelativeLayout publishedByView = (RelativeLayout) inflater.inflate(R.layout.song_store_detail_line, null);
		addSongDetail(publishedByView, "Published By", songItem.getPublisher()); 

		RelativeLayout notesView = (RelativeLayout) inflater.inflate(R.layout.song_store_detail_line, null);
		addSongDetail(notesView, "Notes", songItem.getNote()); 
		
		// Posted to the view's queue so it runs after the layout pass, when the container's height
		// includes the new lines; reading it at once could give the old height.
		songDetailsLayout.post(new Runnable() {
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) songDetailBg.getLayoutParams();
				// This uses the container's height after the layout pass that follows adding the
				// lines.
				params.height = songDetailsLayout.getHeight();
				songDetailBg.setLayoutParams(params);
			}
		});
	}
	
	
	/**
	 * Null or whitespace-only details add nothing and leave ctr unchanged. The label and value
	 * views are null-checked, but the divider view is expected in every inflated line.
	 */
	private void addSongDetail(RelativeLayout detailView, String label, String detail) {
		if(detail != null && detail.trim().length() > 0) {
			TextView detailLabel = (TextView)detailView.findViewById(R.id.label_detail);
			if(detailLabel != null) {
				detailLabel.setText(label); 
			}
			TextView detailValue = (TextView)detailView.findViewById(R.id.song_detail);
			if(detailValue != null) {
				detailValue.setText(detail); 
			}
			// For example, with a blank Album the Year line is the first one added, so the Year
			// line is the one whose divider is hidden.
			if(ctr == 0) { 
				ImageView divider = (ImageView)detailView.findViewById(R.id.divider);
				divider.setVisibility(View.GONE);
			}
			ctr++; 
			songDetailsLayout.addView(detailView);
    	}
	}
	
	/**
	 * Finds both blocks and their headers. A header click flips its flag and re-applies it; the
	 * two calls at the end show the starting collapsed state.
	 */
	private void setupCollapsibles() {
		blockDetails = (RelativeLayout)findViewById(R.id.block_details);
		blockPreview = (HorizontalScrollView)findViewById(R.id.block_preview);
		blockPreview.setHorizontalScrollBarEnabled(false);
		blockPreview.setVerticalScrollBarEnabled(false);
		blockPreview.setSmoothScrollingEnabled(true);
		
		detailsHeader = (LinearLayout)findViewById(R.id.collapsiblock_details_divider);
		previewHeader = (LinearLayout)findViewById(R.id.collapsiblock_preview_divider);
		toggleDetailButton = (ImageButton)findViewById(R.id.collapsiblock_details_toggler);
		
		detailsHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				detailShown = !detailShown;
				toggleBlockDetail();
			}
		});
		
		togglePreviewButton = (ImageButton)findViewById(R.id.collapsiblock_preview_toggler);
		previewHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				previewShown = !previewShown;
				toggleBlockPreview();
			}
		});
		
		toggleBlockDetail();
		toggleBlockPreview();
		
	}
	
	/**
	 * Shows or hides the details block and sets the header icon to collapse or expand, following
	 * detailShown.
	 */
	protected void toggleBlockDetail() {
		blockDetails.setVisibility(detailShown? View.VISIBLE : View.GONE);
		toggleDetailButton.setImageResource(detailShown?R.drawable.header_collapse : R.drawable.header_expand);
	}

	/**
	 * Does the same for the preview block, following previewShown.
	 */
	private void toggleBlockPreview() {
		blockPreview.setVisibility(previewShown? View.VISIBLE : View.GONE);
		togglePreviewButton.setImageResource(previewShown?R.drawable.header_collapse:R.drawable.header_expand);
	}

    /**
     * On a cache hit the image is shown at once and no task starts, so the MIDI preview fields
     * keep their defaults. On a miss the task starts and null is passed in, which clears the image
     * view until the task finishes.
     */
    private void loadPreviewImage() {
		Bitmap previewImage = this.appContext.getSongPreviewImage(songItem.getSongId()+"");
		
		if(previewImage == null) {
			new RetrievePreviewImageTask().execute();
		}
		
		addPreviewImageToView(previewImage);
		
	}

	/**
	 * Null bytes give null and add nothing to the cache; otherwise the decoded bitmap is cached
	 * under the song id.
	 */
	private Bitmap savePreviewBytesDataToCache(byte[] previewImage) {
		
		Bitmap bitmapPreviewImage = null;
		if(previewImage != null) {
			bitmapPreviewImage = convertByteToBitmap(previewImage);
			appContext.addToSongPreviewImageCache(songItem.getSongId(), bitmapPreviewImage);
		}
		return bitmapPreviewImage;
	}
	
    /**
     * Null bytes give a null file; otherwise the bytes are written to disk through
     * convertByteToFile.
     */
    private File savePreviewMidiBytesDataToCache(byte[] previewMidi, long dbID) {
		
    	File filePreviewMidi = null;
		if(previewMidi != null) {
			filePreviewMidi = convertByteToFile(previewMidi, dbID);
		}
		return filePreviewMidi;
	}
	
    /**
     * BitmapFactory.decodeStream returns null when the bytes cannot be decoded as an image.
     */
    private Bitmap convertByteToBitmap(byte[] previewImage) {
		ByteArrayInputStream imageStream = new ByteArrayInputStream(previewImage);
		return BitmapFactory.decodeStream(imageStream);
	}
    
    
    /**
     * Convert the stream of byte to a MIDI file. If the variable previewMidi is a zip file
     * then unzip first and use the mid file. If previewMidi is not a zip file then save
     * it directly.
     * 
     * @param previewMidi - a byte stream of a zip or mid file.
     * @param dbID - database ID of the song
     * @return - MIDI as a File
     */
    private File convertByteToFile(byte[] previewMidi, long dbID) {
    	File file = null;
    	// Reset on every call, so only this call's unzip result decides whether the bytes are
    	// written again as .mid.
    	isFileMidi = false;
    	
    	try {
			// The temporary name includes the song id, and deleteOnExit marks the file for removal
			// when the JVM exits.
			file = File.createTempFile("midi" + dbID, ".zip");
	    	file.deleteOnExit();
	    	
	    	FileOutputStream fos = new FileOutputStream(file);
	    	ByteArrayInputStream midiStream = new ByteArrayInputStream(previewMidi);
	    	int data = 0;
	    	// Copies one byte at a time. read gives 0–255, and write keeps only the low 8 bits of
	    	// the char, so the bytes are written unchanged.
	    	while((data = midiStream.read()) != -1){
				char ch = (char) data;
				fos.write(ch);
			}
			fos.flush();
			fos.close();
			
			String zipFile = file.getAbsolutePath();
			// The zip path is added to the app's delete list before unzipping, so it is listed
			// even if unzipping fails.
			appContext.addFileToBeDeleted(zipFile);
			zipFile.replace("zip", "mid");
			try {
				// When unzipMidi returns a file, that file becomes the result and its path is
				// stored in midiAbsPath for playback.
				Decompress d = new Decompress(zipFile);
				File tFile = d.unzipMidi(dbID, appContext);
				if(tFile != null) {
					file = tFile;
					midiAbsPath = file.getAbsolutePath();
				}
				else {
					// A null result is taken to mean the bytes were not a zip, so they are written
					// again below as a plain .mid file.
					isFileMidi = true;
				}
			}
			catch(Exception e){
				// An unzip exception is only logged; the result stays the .zip temp file and
				// isFileMidi stays false.
				Log.e("MidiPreview", System.currentTimeMillis() + " ERROR on unzipping file for song " + songItem.getTitle());
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	
    	if(isFileMidi) {
    		try {
    			//just convert again to a file using mid as extension
    			file = File.createTempFile("midi" + dbID, ".mid");

    			file.deleteOnExit();
    			
    			FileOutputStream fos = new FileOutputStream(file);
    			ByteArrayInputStream midiStream = new ByteArrayInputStream(previewMidi);
    			int data = 0;
    			while((data = midiStream.read()) != -1){
    				char ch = (char) data;
    				fos.write(ch);
    			}
    			fos.flush();
    			fos.close();
    		} catch (Exception e) {
			e.printStackTrace();
    		}
    	}
    	
    	
    	// Whichever file is returned is also added to the delete list, so the .zip path can end up
    	// listed twice.
    	if(file != null) {
    		String returnFilePathToDelete = file.getAbsolutePath();
    		appContext.addFileToBeDeleted(returnFilePathToDelete);
    	}

    	return file;
    }
	
    /**
     * A null bitmap clears the image view and leaves the block as it is; a real bitmap also opens
     * the preview block.
     */
    public void addPreviewImageToView(Bitmap bitmapPreviewImage) {
        songPreviewContainer = (ImageView)findViewById(R.id.song_preview_content);
        
        songPreviewContainer.setImageBitmap(bitmapPreviewImage);
        if(bitmapPreviewImage != null) {
        	previewShown = true;
        	toggleBlockPreview();
        }
	}
	
	
	/**
	 * Parse errors here are only printed and the task always returns an empty string, so the
	 * outcome is judged by the preview bytes left on songItem.
	 */
	private class RetrievePreviewImageTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			final Map<String, String> params = new HashMap<String, String>();
			params.put("userID", SongStoreDetailsVersion2Activity.this.appContext.getUniqueDeviceId());
			params.put("songID", SongStoreDetailsVersion2Activity.this.songItem.getSongId()+"");

			final String previewXmlUrl = "https://webservices.tabstore.example/api/getSongPreviews";
			final InputSource previewInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(
					previewXmlUrl, "GET", params);
			
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
	        spf.setValidating(false);
	        final SAXParser sp;
	        
			final SongPreviewsXmlHandler previewXmlHandler = new SongPreviewsXmlHandler(SongStoreDetailsVersion2Activity.this.songItem);
	        try {
				sp = spf.newSAXParser();
				sp.parse(previewInputSource, previewXmlHandler);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
			
			// songItem is replaced with the handler's object even when parsing failed.
			SongStoreDetailsVersion2Activity.this.songItem = previewXmlHandler.getSongDetailVo();
			
			return "";
		}
		
		 @Override
	     protected void onPostExecute(String result) {
			 super.onPostExecute(result);
			 
			 // The cache is checked again, and the image is decoded from the fetched bytes only if
			 // it is still missing.
			 Bitmap previewImage = SongStoreDetailsVersion2Activity.this.appContext.getSongPreviewImage(
					 SongStoreDetailsVersion2Activity.this.songItem.getSongId()+"");
			 
			 if(previewImage == null) {
				 Bitmap bitmapPreviewImage = savePreviewBytesDataToCache(SongStoreDetailsVersion2Activity.this.songItem.getPreviewImage());
				 addPreviewImageToView(bitmapPreviewImage);
			 }
			
			 
			 // MIDI bytes lead to a temp file and sound engine setup; without them the play button
			 // is hidden.
			 if(SongStoreDetailsVersion2Activity.this.songItem.getPreviewMidi() != null){
				 midiPreviewFile = savePreviewMidiBytesDataToCache(SongStoreDetailsVersion2Activity.this.songItem.getPreviewMidi(),
						 SongStoreDetailsVersion2Activity.this.songItem.getSongId());
				 updateMidiPreviewSoundEngine();
			 }
			 else{
				 hideToggleButton();
			 }
		 }
	}

    
	
    /** Sets up sound engine after getting the MIDI preview data from the server */
    public void updateMidiPreviewSoundEngine() {
    	// midiAvailable becomes true only when a file was written and exists on disk.
    	if(midiPreviewFile != null && midiPreviewFile.exists()){
    		midiAbsPath = midiPreviewFile.getAbsolutePath();
    		if(midiAbsPath.contains(".zip"))
    			midiAbsPath.replace("zip", "mid");
    		
    		midiAvailable = true;
    	}
    	
    	// Runs with or without a MIDI file, so the button still works, and playMidi then falls
    	// back to the sample.
    	setUpPreviewButton();
    }
	
	/**
	 * Draws the button for the current state and attaches the click that toggles playback; a
	 * layout without the button is skipped.
	 */
	public void setUpPreviewButton() {
		    	
    	togglePreview = (ImageView)findViewById(R.id.toggle_play_button);
    	togglePreviewButton();
    	
    	if(togglePreview != null) {
	    	togglePreview.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					switchPreviewState();
				}
			});
    	}
	}
	
	public void switchPreviewState() {
		// The flag flips before playMidi starts its thread, so the polling loop sees true from its
		// first check.
		previewState = !previewState;
		togglePreviewButton();
		if (previewState) {
			playMidi();
		} else {
			stopMidi();
		}
	}
	
	/**
	 * Shows the stop image while previewState is true and the play image otherwise.
	 */
	public void togglePreviewButton() {
		if(togglePreview!=null) {
			if(previewState){
				togglePreview.setBackgroundResource(R.drawable.song_stop_state);
			}else {
				togglePreview.setBackgroundResource(R.drawable.song_play_state);
			}
		}
	}
	
	public void hideToggleButton(){
		togglePreview = (ImageView)findViewById(R.id.toggle_play_button);
		if(togglePreview!=null) {
			// INVISIBLE hides the button but keeps the space it takes up in the layout, unlike
			// GONE.
			togglePreview.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Runs on every play. It sets up the singleton engine and font manager, and when no MIDI file
	 * is ready it sets the track instrument and sample id that playSampleMidi uses.
	 */
	public void setUpSoundEngine() {
    	//Set up the sound engine
    	SoundEngine.getInstance().setAppContext(appContext);
        SoundEngine.getInstance().init(DeviceUtil.soundEngineAlternativeSetting(
        		this.appContext.getScreenResolution()));
    	final SoundFontManager soundFontManager = SoundFontManager.getInstance();
    	soundFontManager.setAppContext(appContext);
        soundFontManager.loadFont(0, false);
    	
        // for preview song notes
    	if(!midiAvailable){
    		SoundEngine.getInstance().changeInstrumentOnTrackForMidiFilePlayer(24, 0);
    		SoundEngine.getInstance().setSampleMidiId(0);
    	}
	}

	public void cleanSoundEngine() {
    	SoundEngine.getInstance().unloadOutputProvider();
	}
	
	/**
	 * The engine is set up on the UI thread, then a background thread waits until it is ready
	 * before playback starts back on the UI thread.
	 */
	public void playMidi() {
		setUpSoundEngine();
		
		// The wait below runs on a background thread, so the UI thread is not blocked.
		new Thread(new Runnable() {
			public void run() {
				//play MIDI from server or from notesong?
				long msWait = 0;
		
				// This polls every 500 ms while the preview is still marked as playing, until the
				// engine reports it is ready.
				while(previewState && !SoundEngine.getInstance().isSoundEngineReadyForSongStore()){
					// The loop ends as soon as the engine reports ready, or as soon as
					// previewState is cleared by a stop.
					msWait += 500;
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
			
		}
		
				runOnUiThread(new Runnable() {
					public void run() {
						// Playback starts only if the preview was not stopped during the wait.
						if(!previewState) {
							return;
						}
						// The downloaded file plays only when all three MIDI fields are set;
						// otherwise the sample set up in setUpSoundEngine plays.
						if(midiAvailable && midiAbsPath != null && midiPreviewFile != null) {
							SoundEngine.getInstance().playMidi(midiAbsPath);
						}
						else {
							SoundEngine.getInstance().playSampleMidi();
						}
		
						// Each play schedules its own auto-stop, 15 seconds after playback starts.
						stopAfterSeconds(15);
					}
				});
			}
		}).start();
	}
	
	/**
	 * The task checks previewState when it fires, so a preview already stopped by hand is not
	 * stopped a second time.
	 */
	public void stopAfterSeconds(int seconds){
		aTask = new TimerTask() {
    		@Override
    		public void run() {
    			if(previewState)
    				runOnUiThread(switchPlayMidiState);
    		}
    	};
    	
    	playMidiTimer = new Timer();
    	// The delay is in milliseconds: 15 seconds becomes 15000.
    	playMidiTimer.schedule(aTask, seconds*1000);
    }
	
	
	/**
	 * Stops the sample, unloads the engine output and clears the ready flag, so the next playMidi
	 * waits again. It also cancels any pending auto-stop.
	 */
	public void stopMidi() {
		
		SoundEngine.getInstance().stopSampleMidi();
		cleanSoundEngine();
		SoundEngine.getInstance().setSoundEngineReadyForSongStore(false);
		
		if(playMidiTimer!=null)
			playMidiTimer.cancel();
	}
	
	public void forceStopMidiPreview(){
		// The flag is cleared first, so a polling thread still waiting exits its loop and its UI
		// runnable returns without playing.
		if(previewState){
    		previewState = false;
    		stopMidi();
    	}
	}
	 
	/**
	 * Called with false from onCreate. The font list is reloaded from SQLite when it is null,
	 * empty, or when update is true; any exception is only logged.
	 */
	public void resetUpAvailableSoundFontsInAppContext(boolean update) {

    	try {
	    	if(appContext != null) {


	            boolean resetList = false;

		    	//check if list of available sound fonts is intact
	            if(appContext.getAvailableSoundFonts() == null) {
	                // A null list becomes an empty one, so the isEmpty check below cannot fail,
	                // and resetList forces a reload.
	                appContext.setAvailableSoundFonts(new ArrayList<SoundFont>()); //avoid null pointer error
	                resetList = true;
	            }
	    	     	
	    	    if(appContext.getAvailableSoundFonts().isEmpty()) {
	            	resetList = true;
	            }
	    	    
	    	    if(resetList || update) {
	        	    //Set up update of available sound fonts. 
	        	    //Retrieve from sql instead of just passing from activity to activity which can cause
	        	    //null pointer as the object may be marked for recycle while the activity is just
	        	    //being resumed.
	        	    appContext.setAvailableSoundFonts(getAvailableSoundFontInSQL());
	            } else {
	        		Log.i("DebugPlayback", System.currentTimeMillis() + " IN TablatureViewActivity | resetUpAvailableSoundFontsInAppContext | appContext still contains list of available sound fonts.");
	            }

	    	} else {
	    		Log.i("DebugPlayback", System.currentTimeMillis() + " IN TablatureViewActivity | resetUpAvailableSoundFontsInAppContext | appContext is NULL");
	    	}
    	} catch(Exception e) {
    		Log.e("DebugPlayback", System.currentTimeMillis() + " ERROR IN TablatureViewActivity | resetUpAvailableSoundFontsInAppContext | " + e.getMessage());
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Retrieves available sound fonts from the database
	 * @return
	 */
	private ArrayList<SoundFont> getAvailableSoundFontInSQL() {
		
		ArrayList<SoundFont> list = new ArrayList<SoundFont>();
		final String AP = "DebugPlayback";
		 
		Log.i(AP, "Start: getAvailableSoundFontInSQL");

		try {
			dbHelper = new SQLiteDbAdapter(this);
	        dbHelper.open();
	        cursor = dbHelper.fetchAllSoundFonts();
	        // The activity manages the cursor until the reading ends, and stopManagingCursor runs
	        // before the cursor is closed.
	        startManagingCursor(cursor);
	        
	        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
		        if (cursor.moveToFirst()) {
		        	SoundFont font = null;
		        	while (!cursor.isAfterLast()) {
		    	       // Rows with a null in column 0 or column 1 are skipped; columns 2 to 4 are
		    	       // optional and only set when not null.
		    	       if(cursor.getColumnCount() > 0 && !cursor.isNull(0) 
		    	    		   && !cursor.isNull(1) && !cursor.isNull(0)) {
		    	    	   font = new SoundFont();
		    	    	   font.setId(cursor.getInt(0));
		    	    	   font.setSynthId(0);
		    	    	   if(!cursor.isNull(1)) font.setFilename(cursor.getString(1));
		    	    	   if(!cursor.isNull(2)) font.setMidiInstrumentsSupported(cursor.getString(2));
		    	    	   if(!cursor.isNull(3)) font.setDownloadedDate(cursor.getString(3));
		    	    	   if(!cursor.isNull(4)) font.setFilePath(cursor.getString(4));

		    	    	   Log.i(AP, System.currentTimeMillis() + " getAvailableSoundFontInSQL: " + font.getId() + " | " + font.getSynthId() + " | " + font.getFilename() + " | " + font.getMidiInstrumentsSupported() + " | " + font.getFilePath() + " | " + font.getDownloadedDate());
		    	    	   
		    	    	   list.add(font);
		    	       }
		    	       // advance on every row so rows with missing values cannot stall the loop
		    	       cursor.moveToNext();
		    	    }
		        } 
		        
		        // Unmanages and closes the cursor, then nulls the field so no later code reads a
		        // closed cursor.
		        if (cursor != null) {
			          stopManagingCursor(cursor);
			          if(!cursor.isClosed())
			        	  cursor.close();
			          cursor = null; 
		        }
	        }
	        
	        dbHelper.close();
		} catch(Exception e) {
			Log.e(AP, System.currentTimeMillis() + " ERROR IN TablatureViewActivity | getAvailableSoundFontInSQL | " + e.getMessage());
    		e.printStackTrace();
		}
        
        // An empty list is still returned, and the caller stores it in the app context.
        if(list.isEmpty()) {
        	Log.i(AP, System.currentTimeMillis() + " IN TablatureViewActivity | getAvailableSoundFontInSQL | NO FONTS FOUND ON SQL!");
        }
        
        Log.i(AP, "Finish: getAvailableSoundFontInSQL");
        
        return list;
	}	
	 
}
