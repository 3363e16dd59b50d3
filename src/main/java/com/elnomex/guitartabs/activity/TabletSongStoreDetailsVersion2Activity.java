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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Allows the user to view details of Song Store songs that can be owned and
 * downloaded
 * 
 * [Tablet]
 * 
 * 
 */
public class TabletSongStoreDetailsVersion2Activity extends BaseActivity {
	private GuitarTabsApp appContext;
	private static SQLiteDbAdapter dbHelper;
	private Cursor cursor;

	private ProgressDialog progressDialog = null;
	private int dynamicSize = 120;

	private boolean fromTabInfo = false;
	private int ctr = 0;
	private LayoutInflater inflater;

	/** Song Details **/
	private SongStoreDetailVo songItem;
	private ImageLoader imageLoader;

	private LinearLayout songDetailsLayout;
	private RelativeLayout songDetailBg;

	/** Collapsible Block **/
	private RelativeLayout blockDetails;
	private HorizontalScrollView blockPreview;
	private LinearLayout detailsHeader;
	private LinearLayout previewHeader;
	private ImageButton toggleDetailButton;
	private ImageButton togglePreviewButton;
	private boolean detailShown = false;
	private boolean previewShown = false;

	/** Preview **/
	private ImageView songPreviewContainer;
	private ImageView togglePreview;
	private volatile boolean previewState = false;
	private boolean midiAvailable = false;
	private String midiAbsPath = null;
	private File midiPreviewFile = null;
	Timer playMidiTimer;
	TimerTask aTask;

	private boolean isFileMidi = false;

	/** Button **/
	private LinearLayout btnCreditUnpressed;
	private LinearLayout btnCreditPressed;
	private LinearLayout btnDownloadUnpressed;
	private LinearLayout btnDownloadPressed;

	/** Dialog Identifier **/
	private static final int DIALOG_DOWNLOAD_FINISHED = 1;

	/** Downloaded Song XML Feed **/
	private ArrayList<SongDownloadDetailVo> downloadedSongs;

	/**
	 * Posted to the UI thread by the auto-stop timer. It resets the state flag and the button
	 * image before stopping the engine.
	 */
	Runnable switchPlayMidiState = new Runnable() {
		public void run() {
			previewState = false;
			togglePreviewButton();
			stopMidi();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (GuitarTabsApp) getApplicationContext();
		// Passing false reuses the app-wide font list unless it is null or empty.
		resetUpAvailableSoundFontsInAppContext(false);
		// set content view
		setOrientationContentView();

		Intent intent = getIntent();
		songItem = new SongStoreDetailVo();
		// Missing extras fall back to defaults: id 0, zero credits, which later shows the free
		// label, and not owned.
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

		imageLoader = new ImageLoader(appContext, dynamicSize);
		// This pixel size sizes the cover art view in setupMainDetails; the loader above was built
		// with the initial 120.
		dynamicSize = Tools.dipToPixels(appContext.getResources(), 100);

		setupCollapsibles();
		loadPreviewImage();

		retrieveSongDetails();

		setupNavigationButtons();
		setupMainDetails();
	}

	@Override
	protected void onDestroy() {
		appContext.resetListToBeDeleted();
		super.onDestroy();
		forceStopMidiPreview();
	}

	/**
	 * Navigation button cluster of 2 buttons located on the top most navigation
	 * bar. (1) Back Button on top left, (2) Dynamic right most button changes
	 * based on the song item details
	 */
	private void setupNavigationButtons() {
		setupBackButton();
		setupRightMostButton();
	}

	/**
	 * Left back button on the navigation bar top left corner.
	 */
	private void setupBackButton() {
		LinearLayout btnClose = (LinearLayout) findViewById(R.id.tab_pop_out_close_btn);
		if (btnClose != null) {
			final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_close_left);
			final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_close_right);
			final TextView btnMidBack = (TextView) findViewById(R.id.btn_close_mid);

			btnClose.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the event unconsumed, so the click listener below
					// still runs after the pressed and unpressed images are swapped.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (btnLeftBack != null)
							btnLeftBack
									.setImageResource(R.drawable.tab_btn_blue_left_pressed);
						if (btnRightBack != null)
							btnRightBack
									.setImageResource(R.drawable.tab_btn_blue_right_pressed);
						if (btnMidBack != null)
							btnMidBack
									.setBackgroundResource(R.drawable.tab_btn_blue_mid_pressed);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (btnLeftBack != null)
							btnLeftBack
									.setImageResource(R.drawable.tab_btn_blue_left_unpressed);
						if (btnRightBack != null)
							btnRightBack
									.setImageResource(R.drawable.tab_btn_blue_right_unpressed);
						if (btnMidBack != null)
							btnMidBack
									.setBackgroundResource(R.drawable.tab_btn_blue_mid_unpressed);
					}
					return false;
				}
			});

			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forceStopMidiPreview();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);

					// The previous and current activity markers are swapped before finishing, so
					// the app records where navigation returns to.
					int prevAct = ((GuitarTabsApp) getApplicationContext())
							.getPreviousActivity();
					appContext.setPreviousActivity(appContext
							.getCurrentActivity());
					appContext.setCurrentActivity(prevAct);
					finish();
				}
			});
		}
	}

	/**
	 * Depending on the current status of this song item, this button could be a
	 * download, or add to shopping cart.
	 * 
	 */
	private void setupRightMostButton() {
		btnCreditUnpressed = (LinearLayout) findViewById(R.id.song_info_btn_credit_unpressed);
		btnCreditPressed = (LinearLayout) findViewById(R.id.song_info_btn_credit_pressed);

		btnDownloadUnpressed = (LinearLayout) findViewById(R.id.song_info_btn_download_unpressed);
		btnDownloadPressed = (LinearLayout) findViewById(R.id.song_info_btn_download_pressed);

		TextView creditPrice = (TextView) btnCreditUnpressed
				.findViewById(R.id.btn_credit_val);

		int credits = songItem.getCredits();
		// Zero or negative credits show the free label and blank the middle text of the button.
		if (credits <= 0) {
			creditPrice.setText(getResources().getString(R.string.free_label));
			TextView btnBackMid = (TextView) btnCreditUnpressed
					.findViewById(R.id.btn_back_mid);
			btnBackMid.setText("");
		} else {
			creditPrice.setText(String.valueOf("" + songItem.getCredits()));
		}
		btnDownloadUnpressed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cleared so a list from an earlier download does not linger when this attempt
				// fails before parsing.
				downloadedSongs = null;

				// Any dialog already showing is dismissed before the field is overwritten;
				// otherwise it would stay on screen with no reference left to close it.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(
						TabletSongStoreDetailsVersion2Activity.this, null,
						getResources().getString(R.string.downloading), true);

				FlurryUtils.logEvent(TabletSongStoreDetailsVersion2Activity.this, FlurryUtils.DOWNLOADED_OWNED_SONG_EVENT);
				 
				// The pressed look stays until DownloadOwnedSong.onPostExecute restores the
				// unpressed button.
				btnDownloadUnpressed.setVisibility(View.GONE);
				btnDownloadPressed.setVisibility(View.VISIBLE);
				new DownloadOwnedSong()
						.execute(new String[] { "" + songItem.getSongId() });
			}
		});

		btnCreditUnpressed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addToShoppingCart();
				// Re-evaluates cart membership so the credit button switches to its pressed
				// variant once the song is in the cart.
				toggleRightMostButton();
			}
		});

		toggleRightMostButton();
	}

	private void toggleRightMostButton() {
		if (songItem.isOwned()) {
			btnDownloadUnpressed.setVisibility(View.VISIBLE);
			btnDownloadPressed.setVisibility(View.GONE);
			btnCreditUnpressed.setVisibility(View.GONE);
			btnCreditPressed.setVisibility(View.GONE);
		} else {
			btnDownloadUnpressed.setVisibility(View.GONE);
			btnDownloadPressed.setVisibility(View.GONE);

			boolean inShoppingCart = isInShoppingCart();
			btnCreditPressed
					.setVisibility((inShoppingCart) ? View.VISIBLE : View.GONE);
			btnCreditUnpressed
					.setVisibility((inShoppingCart) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Check and see if this song item is already added to shopping cart.
	 * 
	 * @return true if song item is already in shopping cart
	 */
	private boolean isInShoppingCart() {
		ArrayList<SongStoreListItemVo> shoppingCartSongs = appContext
				.getShoppingCartSongs();
		boolean found = false;
		// Cart entries match on song id only; the first match ends the search.
		for (SongStoreListItemVo item : shoppingCartSongs) {
			if (item.getSongId() == songItem.getSongId()) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Download this song and save it to the app.
	 * 
	 * @param songId
	 * @return empty string on success, otherwise an error code
	 */
	public String downloadSong(String songId) {
		// An empty string means success. SAXParser.parse throws IllegalArgumentException for a
		// null InputSource, so that case is reported as a connection error rather than an HTTP
		// error.
		String ret = "";
		String userIDVal = appContext.getUniqueDeviceId();
		Map<String, String> params = new HashMap<String, String>();

		params.put("userID", userIDVal);
		params.put("songID", songId);

		InputSource downloadInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(
				"https://webservices.songstore.example/guitartab/api/downloadSongs",
				"GET", params);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);

		SongDownloadXmlHandler downloadXmlHandler = new SongDownloadXmlHandler();
		try {
			SAXParser parser = factory.newSAXParser();

			parser.parse(downloadInputSource, downloadXmlHandler);

			downloadedSongs = downloadXmlHandler.getSongDownloads();

			// Saving happens only after a parse that did not throw.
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
	 * with some custom settings, save the downloaded songs
	 */
	public void saveDownloadedSongs() {
		// A null or empty download list saves nothing.
		if (downloadedSongs != null && downloadedSongs.size() > 0) {
			DownloadSongUtil.saveDownloadedSongsToApp(downloadedSongs, this,
					true);
		}
	}

	/**
	 * Add to shopping cart and, if opened from tab info, reset the back button
	 * label
	 */
	protected void addToShoppingCart() {
		appContext.addToShoppingCart(songItem);

		if (fromTabInfo) {
			TextView btnBackMid = (TextView) findViewById(R.id.btn_back_mid);
			btnBackMid.setText(getResources().getString(
					R.string.button_back_default));
		}
	}

	/**
	 * Popup a box to indicate that download has finished
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Only the download-finished id builds a dialog; any other id returns null.
		if (id == DIALOG_DOWNLOAD_FINISHED) {
			dialog = Tools.createSimpleAlertDialog(this,
					(String) getText(R.string.download_complete), "");
		}
		return dialog;
	}

	/**
	 * Set up the right layout to match either landscape or portrait orientation
	 * On this screen, scrollview is all there is to consider
	 */
	private void setOrientationContentView() {
		int orientation = this.getResources().getConfiguration().orientation;
		boolean isKindleFire = DeviceUtil.isKindleFire();
		try {
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				if (isKindleFire) {
					this.setContentView(R.layout.tablet_song_store_song_details_screen_v2_kindle);
				} else {
					if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
						this.setContentView(R.layout.tablet_song_store_song_details_screen_v2_7);
					} else if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {
						this.setContentView(R.layout.tablet_song_store_song_details_screen_v2);
					}
				}
			} else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
				if (isKindleFire) {
					this.setContentView(R.layout.tablet_song_store_song_details_screen_v2_kindle_landscape);
				} else {
					if (appContext.getScreenResolution() == Constants.WINDOW_TAB) {
						this.setContentView(R.layout.tablet_song_store_song_details_screen_v2_7_landscape);
					} else if (appContext.getScreenResolution() == Constants.WINDOW_TAB_10) {
						this.setContentView(R.layout.tablet_song_store_song_details_screen_v2_landscape);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ScrollView mainScrollView = (ScrollView) findViewById(R.id.song_details_scroll_view);
		mainScrollView.setHorizontalScrollBarEnabled(false);
		mainScrollView.setVerticalScrollBarEnabled(false);
		mainScrollView.setSmoothScrollingEnabled(true);
	}

	/**
	 * Rotate screen
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The preview is stopped first because the whole view tree, including the play button, is
		// rebuilt below. The song details and preview requests are also sent again.
		forceStopMidiPreview();
		super.onConfigurationChanged(newConfig);

		setOrientationContentView();
		setupCollapsibles();
		loadPreviewImage();

		retrieveSongDetails();

		setupNavigationButtons();
		setupMainDetails();
	}

	/**
	 * Populate necessary details of this song item in the primary area
	 * displayed at the very top. Used variables are cover art, title, artist,
	 * genre, difficulty rating and credits
	 */
	private void setupMainDetails() {
		ImageView image = (ImageView) findViewById(R.id.coverart_content);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
		params.width = dynamicSize;
		params.height = dynamicSize;
		image.setLayoutParams(params);
		imageLoader.DisplayImage(songItem.getTitle(), image,
				songItem.getCoverId());

		TextView songTitle = (TextView) findViewById(R.id.song_title);
		songTitle.setText(songItem.getTitle());

		TextView songArtist = (TextView) findViewById(R.id.song_artist);
		songArtist.setText(songItem.getArtist());

		TextView songGenre = (TextView) findViewById(R.id.song_genre);
		songGenre.setText(songItem.getGenre());

		ImageView songDifficulty = (ImageView) findViewById(R.id.song_difficulty);
		String valDifficulty = songItem.getDifficulty();
		// Matching ignores case, and "avid" and "intermediate" share one icon. Any other value
		// leaves the layout's default image.
		if ("beginner".equalsIgnoreCase(valDifficulty)) {
			songDifficulty.setImageResource(R.drawable.tab_info_beginner_2);
		} else if ("avid".equalsIgnoreCase(valDifficulty)
				|| "intermediate".equalsIgnoreCase(valDifficulty)) {
			songDifficulty.setImageResource(R.drawable.tab_info_avid_2);
		} else if ("expert".equalsIgnoreCase(valDifficulty)) {
			songDifficulty.setImageResource(R.drawable.tab_info_expert_2);
		}
		songDifficulty.setAdjustViewBounds(true);

		TextView songCredits = (TextView) findViewById(R.id.song_credit);
		// The credit count is shown truncated to an int. The US price is credits * 0.5 minus 0.01;
		// for example, 4 credits gives 2.0 - 0.01 = 1.99.
		float credit = songItem.getCredits();
		songCredits.setText("" + (int) credit);

		TextView songCreditsUS = (TextView) findViewById(R.id.song_us_credit);
		songCreditsUS.setText("US$" + ((credit * 0.5f) - 0.01f));
	}

	/**
	 * Kickoff an async task to retrieve more details of this song item
	 * (Retrieves other details such as album, year, tempo, tracks, effects,
	 * music by, ...)
	 */
	private void retrieveSongDetails() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.upload_pleasewait),
				true);

		new RetrieveSongDetailsTask().execute();
	}

	private class RetrieveSongDetailsTask extends
			AsyncTask<Void, Void, String> {
		private String response = "";

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread; songItem is replaced inside this call.
			response = retrieveOtherSongDetails();
			return response;
		}

		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Runs on the UI thread whatever the result, and expands the detail block after the
			// lines are added.
			setupOtherDetails();
			detailShown = true;
			toggleBlockDetail();
		}
	}

	/**
	 * Call API to retrieve other details of this song item
	 * 
	 * @return empty string on success, otherwise an error code
	 */
	private String retrieveOtherSongDetails() {
		String ret = "";
		InputSource songDetailInputSource = null;
		String userIDVal = appContext.getUniqueDeviceId();
		Map<String, String> params = new HashMap<String, String>();

		params.put("userID", userIDVal);
		params.put("songID", (songItem.getSongId() + ""));
		songDetailInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(
				"https://webservices.songstore.example/guitartab/api/getSongDetails",
				"GET", params);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);

		SongDetailXmlHandler songDetailXmlHandler = new SongDetailXmlHandler(
				songItem);
		try {
			SAXParser parser = factory.newSAXParser();

			parser.parse(songDetailInputSource, songDetailXmlHandler);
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

		// Get the Song Details of this song item posted from server
		songItem = songDetailXmlHandler.getSongDetail();

		return ret;
	}

	/**
	 * Populate the details of this song item into the content view.
	 */
	public void setupOtherDetails() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		songDetailsLayout = (LinearLayout) findViewById(R.id.container_details);
		songDetailBg = (RelativeLayout) findViewById(R.id.block_details_bg);
		// Resetting the counter makes the first shown line of this pass hide its divider.
		ctr = 0;

		RelativeLayout albumView = (RelativeLayout) inflater.inflate(
				R.layout.song_store_detail_line, null);
		addSongDetail(albumView, "Album", songItem.getAlbum());

		RelativeLayout yearView = (RelativeLayout) inflater.inflate(
				R.layout.song_store_detail_line, null);
		addSongDetail(yearView, "Year", songItem.getYear());

		RelativeLayout tempoView = (RelativeLayout) inflater.inflate(
				R.layout.song_store_detail_line, null);
		addSongDetail(tempoView, "Tempo", songItem.getTempo());

		RelativeLayout tracksView = (RelativeLayout) inflater.inflate(
				R.layout.song_store_detail_line, null);
		addSongDetail(tracksView, "Tracks", songItem.getTracks());

		RelativeLayout effectsView = (RelativeLayout) inflater.inflate(
				R.layout.song_store_detail_line, null);
		addSongDetail(effectsView, "Effects", songItem.getEffects());

		RelativeLayout musicByView = (RelativeLayout) inflater.inflate(
				R.layout.song_store_detail_line, null);
		addSongDetail(musicByView, "Music By", songItem.getMusicBy());

		RelativeLayout lyricsByView = (RelativeLayout) inflater.inflate(
				R.layout.song_store_detail_line, null);
		addSongDetail(lyricsByView, "Lyrics By", songItem.getLyricsBy());

		RelativeLayout interpretedByView = (RelativeLayout) inflater.inflate(
				R.layout.song_store_detail_line, null);
		addSongDetail(interpretedByView, "Interpreted By",
				songItem.getInterpretedBy());

		RelativeLayout publishedByView = (RelativeLayout) inflater.inflate(
				R.layout.song_store_detail_line, null);
		addSongDetail(publishedByView, "Published By", songItem.getPublisher());

		RelativeLayout notesView = (RelativeLayout) inflater.inflate(
				R.layout.song_store_detail_line, null);
		addSongDetail(notesView, "Notes", songItem.getNote());

		songDetailsLayout.post(new Runnable() {
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) songDetailBg
						.getLayoutParams();
				params.height = songDetailsLayout.getHeight();
				songDetailBg.setLayoutParams(params);
			}
		});
	}

	/**
	 * Add a song detail line to the content view. Call this method to add each
	 * details of this song item.
	 * 
	 * @param view
	 * @param label
	 * @param detail
	 */
	private void addSongDetail(RelativeLayout view, String label, String detail) {
		// Null or blank values add no line at all, so ctr counts only the lines actually shown.
		if (detail != null && detail.trim().length() > 0) {
			TextView detailLabel = (TextView) (view
					.findViewById(R.id.label_detail));
			if (detailLabel != null) {
				detailLabel.setText(label);
			}
			TextView detailValue = (TextView) (view
					.findViewById(R.id.song_detail));
			if (detailValue != null) {
				detailValue.setText(detail);
			}
			// The first visible line has no divider above it.
			if (ctr == 0)
				((ImageView) view.findViewById(R.id.divider))
						.setVisibility(View.GONE);

			ctr++;
			songDetailsLayout.addView(view);
		}
	}

	/**
	 * There are 2 collapsible items in this screen, one is the DETAIL area and
	 * the other is the PREVIEW area displaying images and playable area.
	 * Set up the layout, and define events associated with the user
	 * interaction.
	 */
	private void setupCollapsibles() {
		blockDetails = (RelativeLayout) findViewById(R.id.block_details);
		blockPreview = (HorizontalScrollView) findViewById(R.id.block_preview);
		blockPreview.setHorizontalScrollBarEnabled(false);
		blockPreview.setVerticalScrollBarEnabled(false);
		blockPreview.setSmoothScrollingEnabled(true);

		detailsHeader = (LinearLayout) findViewById(R.id.collapsiblock_details_divider);
		previewHeader = (LinearLayout) findViewById(R.id.collapsiblock_preview_divider);

		toggleDetailButton = (ImageButton) findViewById(R.id.collapsiblock_details_toggler);
		detailsHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				detailShown = detailShown ? false : true;
				toggleBlockDetail();
			}
		});

		togglePreviewButton = (ImageButton) findViewById(R.id.collapsiblock_preview_toggler);
		previewHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				previewShown = previewShown ? false : true;
				toggleBlockPreview();
			}
		});

		// Applies the starting state. Both blocks start collapsed because both flags are initially
		// false.
		toggleBlockDetail();
		toggleBlockPreview();
	}

	/**
	 * Depending on the current status of this block, it is either collapsed or
	 * expanded, set the block and image properly
	 * 
	 */
	protected void toggleBlockDetail() {
		blockDetails.setVisibility(detailShown ? View.VISIBLE : View.GONE);
		toggleDetailButton
				.setImageResource((detailShown) ? R.drawable.header_collapse
						: R.drawable.header_expand);
	}

	/**
	 * Depending on the current status of this block, it is either collapsed or
	 * expanded, set the block and image properly
	 * 
	 */
	private void toggleBlockPreview() {
		blockPreview.setVisibility(previewShown ? View.VISIBLE : View.GONE);
		togglePreviewButton
				.setImageResource((previewShown) ? R.drawable.header_collapse
						: R.drawable.header_expand);
	}

	/**
	 * Preview Image Search Cache if image already exists, this is loaded. If
	 * not, call async method to retrieve image from api server
	 */
	private void loadPreviewImage() {
		Bitmap previewImage = appContext
				.getSongPreviewImage(songItem.getSongId() + "");
		// On a cache miss the view first gets a null image and the task fills it in later. The
		// task also runs on a cache hit, so the preview MIDI is fetched and the play button
		// listener is attached in this pass.
		new RetrievePreviewImageTask().execute();

		addPreviewImageToView(previewImage);
	}

	/**
	 * Preview Image Retrieved from Async method, save in cache
	 */
	private Bitmap savePreviewBytesDataToCache(byte[] previewImage) {
		Bitmap bitmapPreviewImage = null;
		// Null bytes give a null bitmap and nothing is cached. BitmapFactory.decodeStream also
		// returns null for data it cannot decode.
		if (previewImage != null) {
			bitmapPreviewImage = convertByteToBitmap(previewImage);

			appContext.addToSongPreviewImageCache(songItem.getSongId(),
					bitmapPreviewImage);
		}

		return bitmapPreviewImage;
	}

	/**
	 * Preview MIDI Retrieved from Async method, save
	 */
	private File savePreviewMidiBytesDataToCache(byte[] previewMidi,
			long dbID) {
		File filePreviewMidi = null;
		if (previewMidi != null) {
			filePreviewMidi = convertByteToFile(previewMidi, dbID);
		}
		return filePreviewMidi;
	}

	/**
	 * Convert a byte array representation of midi into file
	 * 
	 * @param previewMidi
	 * @return the unzipped midi file, or the raw bytes saved as a midi file
	 */
	private File convertByteToFile(byte[] previewMidi, long dbID) {
		File file = null;
		// Reset on every call. It becomes true only when unzipping returns null, which sends the
		// raw bytes down the plain .mid path below.
		isFileMidi = false;
		try {			
			// The bytes are first written as a .zip temp file. Each temp file is marked
			// deleteOnExit and also registered with appContext for deletion.
			file = File.createTempFile("midi" + dbID, ".zip");
			file.deleteOnExit();

			FileOutputStream fos = new FileOutputStream(file);

			ByteArrayInputStream midiStream = new ByteArrayInputStream(
					previewMidi);
			int data;
			while ((data = midiStream.read()) != -1) {
				char ch = (char) data;
				fos.write(ch);
			}
			fos.flush();
			fos.close();

			String zipFile = file.getAbsolutePath();
			appContext.addFileToBeDeleted(zipFile);
			
			zipFile.replace("zip", "mid"); 
			
			try {
				Decompress d = new Decompress(zipFile);
				File tFile = d.unzipMidi(dbID, appContext);
				
				// midiAbsPath points at the unzipped file here; updateMidiPreviewSoundEngine sets
				// it again from midiPreviewFile.
				if (tFile != null) {
					file = tFile;
					midiAbsPath = file.getAbsolutePath();
				} else {
					// A null result means the bytes were not an archive with a MIDI entry, so they
					// are saved as a plain MIDI file. If unzipping throws instead, the flag stays
					// false and no file is returned.
					isFileMidi = true;				
				}					
			} catch (Exception e) {
				Log.e("MidiPreview", 
						System.currentTimeMillis()
						+ " ERROR on unzipping file for song "
						+ songItem.getTitle());
				e.printStackTrace();
				file = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (isFileMidi) {
			try {			
				file = File.createTempFile("midi" + dbID, ".mid");
				file.deleteOnExit();

				FileOutputStream fos = new FileOutputStream(file);

				ByteArrayInputStream midiStream = new ByteArrayInputStream(
						previewMidi);
				int data;
				while ((data = midiStream.read()) != -1) {
					char ch = (char) data;
					fos.write(ch);
				}
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Registers the returned file too. In the zip path the .zip was already registered above,
		// so both files are tracked.
		if (file != null) {
			String returnFilePathToDelete = file.getAbsolutePath();			
			appContext.addFileToBeDeleted(returnFilePathToDelete);
		}
		
		return file;
	}

	/**
	 * Convert byte array to Bitmap that can be displayed.
	 * 
	 * @param previewImage
	 * @return the decoded bitmap
	 */
	private Bitmap convertByteToBitmap(byte[] previewImage) {
		Bitmap bitmap;
		ByteArrayInputStream imageStream = new ByteArrayInputStream(
				previewImage);
		bitmap = BitmapFactory.decodeStream(imageStream);

		return bitmap;
	}

	/**
	 * Add preview image to content view
	 * 
	 * @param bitmapPreviewImage
	 */
	public void addPreviewImageToView(Bitmap bitmapPreviewImage) {
		songPreviewContainer = (ImageView) findViewById(R.id.song_preview_content);
		songPreviewContainer.setImageBitmap(bitmapPreviewImage);

		if (bitmapPreviewImage != null) {
			previewShown = true;
			toggleBlockPreview();
		}
	}

	/**
	 * Update the instance variable representing "midiAvailable". Set up preview
	 * button depending on whether or not preview midi file exists or not.
	 */
	public void updateMidiPreviewSoundEngine() {
		// midiAvailable only ever turns true here. A missing or absent file leaves its earlier
		// value in place.
		if (midiPreviewFile != null) {
			if (midiPreviewFile.exists()) {
				midiAbsPath = midiPreviewFile.getAbsolutePath();
				midiAvailable = true;
			}
		}

		setUpPreviewButton();
	}

	/**
	 * If preview button has a valid resource associated with it, prepare to
	 * draw play/stop state for user to easily toggle play state of this song's
	 * preview.
	 */
	public void setUpPreviewButton() {
		togglePreview = (ImageView) findViewById(R.id.toggle_play_button);
		togglePreviewButton();

		if (togglePreview != null) {
			togglePreview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					switchPreviewState();
				}
			});
		}
	}

	public void hideToggleButton() {
		togglePreview = (ImageView) findViewById(R.id.toggle_play_button);
		if (togglePreview != null) {
			togglePreview.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Toggle the play state of this song's preview
	 */
	public void switchPreviewState() {
		previewState = !previewState;
		togglePreviewButton();
		if (previewState) {
			playMidi();
		} else {
			stopMidi();
		}
	}

	/**
	 * Set up the play or stop state image of the preview button
	 */
	public void togglePreviewButton() {
		if (togglePreview != null) {
			if (previewState) {
				togglePreview.setBackgroundResource(R.drawable.song_stop_state);
			} else {
				togglePreview.setBackgroundResource(R.drawable.song_play_state);
			}
		}
	}

	/**
	 * Prepare the Sound Engine so that it can play the midi file
	 */
	public void setUpSoundEngine() {
		SoundEngine.getInstance().setAppContext(appContext);
		SoundEngine.getInstance().init(
				DeviceUtil.soundEngineAlternativeSetting(appContext
						.getScreenResolution()));

		SoundFontManager.getInstance().setAppContext(appContext);
		SoundFontManager.getInstance().loadFont(0, false);

		// When no preview MIDI is available, the sample player is configured instead of the song's
		// file.
		if (!midiAvailable) {
			// default instrument id: 24
			SoundEngine.getInstance().changeInstrumentOnTrackForMidiFilePlayer(
					24, 0);
			SoundEngine.getInstance().setSampleMidiId(0);
		}
	}

	/**
	 * Unload the sound engine if midi preview no longer needs it
	 */
	public void cleanSoundEngine() {
		SoundEngine.getInstance().unloadOutputProvider();
	}

	/**
	 * Play a midi file that represents the preview midi for this song item. If
	 * the preview midi file does not exist, play a sample midi file instead.
	 */
	public void playMidi() {
		setUpSoundEngine();

		// Waits on a background thread, polling every 500 ms until the engine reports ready or
		// the preview is stopped, then starts playback on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				long msWait = 0;
				while (previewState
						&& !SoundEngine.getInstance().isSoundEngineReadyForSongStore()) {
					msWait += 500l;
					try {
						Thread.sleep(500l);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				runOnUiThread(new Runnable() {
					public void run() {
						if (!previewState) {
							return;
						}
						// All three values must be set to play the song's own preview. Otherwise
						// the engine's sample MIDI plays.
						if (midiAvailable && midiAbsPath != null
								&& midiPreviewFile != null) {
							SoundEngine.getInstance().playMidi(midiAbsPath);
						} else {
							SoundEngine.getInstance().playSampleMidi();
						}

						stopAfterSeconds(15);
					}
				});
			}
		}).start();
	}

	/**
	 * Do not play more than the designated seconds. Stop immediately if so.
	 * 
	 * @param seconds
	 */
	public void stopAfterSeconds(int seconds) {
		aTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's own thread, so the UI change is posted with runOnUiThread;
				// the previewState check skips it when the preview was already stopped by hand.
				if (previewState) {
					runOnUiThread(switchPlayMidiState);
				}
			}
		};

		playMidiTimer = new Timer();
		// The delay is in milliseconds, so 15 seconds becomes 15 * 1000 = 15000 ms.
		playMidiTimer.schedule(aTask, seconds * 1000);
	}

	/**
	 * Stop playing the preview midi
	 */
	public void stopMidi() {
		// Order matters: playback stops before the output provider is unloaded, and the ready flag
		// is cleared last.
		SoundEngine.getInstance().stopSampleMidi();
		cleanSoundEngine();
		// Clearing the ready flag makes the next playMidi wait again until setUpSoundEngine has
		// brought the engine back up after the unload above.
		SoundEngine.getInstance().setSoundEngineReadyForSongStore(false);

		if (playMidiTimer != null) {
			// Cancels the pending 15-second auto-stop so it cannot fire after a manual stop; a new
			// Timer is created on every play, so the cancelled one is never reused.
			playMidiTimer.cancel();
		}
	}

	/**
	 * Preview MIDI to be stopped immediately
	 */
	public void forceStopMidiPreview() {
		// Calling this when nothing is playing does nothing, so it can run on close, rotation and
		// destroy without side effects.
		if (previewState) {
			previewState = false;
			stopMidi();
		}
	}

	/**
	 * Populate the available soundfonts variable of the appContext, this
	 * variable will be used later for playing midi files
	 * 
	 * @param update
	 */
	public void resetUpAvailableSoundFontsInAppContext(boolean update) {
		try {
			if (appContext != null) {
				boolean resetList = false;

				// A null list is replaced with an empty one first, so the isEmpty check below can
				// run. Null or empty both force a reload from the database.
				if (appContext.getAvailableSoundFonts() == null) {
					appContext.setAvailableSoundFonts(new ArrayList<SoundFont>());
					resetList = true;
				}

				if (appContext.getAvailableSoundFonts().isEmpty()) {
					resetList = true;
				}

				if (resetList || update) {
					appContext
							.setAvailableSoundFonts(getAvailableSoundFontInSQL());
				} else {
					Log.i("DebugPlayback",
							System.currentTimeMillis()
									+ " IN TablatureViewActivity | resetUpAvailableSoundFontsInAppContext | appContext still contains list of available sound fonts.");
				}
			} else {
				Log.i("DebugPlayback",
						System.currentTimeMillis()
								+ " IN TablatureViewActivity | resetUpAvailableSoundFontsInAppContext | appContext is NULL");
			}
		} catch (Exception e) {
			Log.e("DebugPlayback",
					System.currentTimeMillis()
							+ " ERROR IN TablatureViewActivity | resetUpAvailableSoundFontsInAppContext | "
							+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Read from SQL to check available soundfonts installed on this device
	 * 
	 * @return list object containing information of the available soundfonts
	 */
	private ArrayList<SoundFont> getAvailableSoundFontInSQL() {
		ArrayList<SoundFont> list = new ArrayList<SoundFont>();
		String logTag = "DebugPlayback";
		Log.i(logTag, "Start: getAvailableSoundFontInSQL");

		try {
			// dbHelper is a static field, so each load replaces the adapter held for every
			// instance of this activity.
			dbHelper = new SQLiteDbAdapter(this);
			dbHelper.open();
			cursor = dbHelper.fetchAllSoundFonts();
			// Managing stops before the explicit close below, so the activity no longer tracks a
			// cursor that is already closed.
			startManagingCursor(cursor);

			if (cursor != null) {
				if (cursor.getCount() > 0) {

					if (cursor.isClosed() == false) {
						if (cursor.moveToFirst()) {
							while (!cursor.isAfterLast()) {

								// A row needs non-null columns 0 and 1: id and file name. Columns
								// 2 to 4, instruments, date and path, are optional. synthId is
								// always 0.
								if (cursor.getColumnCount() > 0
										&& !cursor.isNull(0)
										&& !cursor.isNull(1)
										&& !cursor.isNull(0)) {
									SoundFont font = new SoundFont();

									font.setId(cursor.getInt(0));
									font.setSynthId(0);
									if (!cursor.isNull(1)) {
										font.setFilename(cursor.getString(1));
									}
									if (!cursor.isNull(2)) {
										font.setMidiInstrumentsSupported(cursor
												.getString(2));
									}
									if (!cursor.isNull(3)) {
										font.setDownloadedDate(cursor
												.getString(3));
									}
									if (!cursor.isNull(4)) {
										font.setFilePath(cursor.getString(4));
									}

									Log.i(logTag,
											System.currentTimeMillis()
													+ " getAvailableSoundFontInSQL: "
													+ font.getId()
													+ " | "
													+ font.getSynthId()
													+ " | "
													+ font.getFilename()
													+ " | "
													+ font.getMidiInstrumentsSupported()
													+ " | " + font.getFilePath()
													+ " | "
													+ font.getDownloadedDate());

									list.add(font);
								}
								cursor.moveToNext();
							}
						}

						if (cursor != null) {
							stopManagingCursor(cursor);
							if (cursor.isClosed() == false) {
								cursor.close();
							}
							cursor = null;
						}
					}
				}
			}
			dbHelper.close();
		} catch (Exception e) {
			Log.e("DebugPlayback",
					System.currentTimeMillis()
							+ " ERROR IN TablatureViewActivity | getAvailableSoundFontInSQL | "
							+ e.getMessage());
			e.printStackTrace();
		}

		// Any failure still returns an empty list, and storing an empty list makes the next call
		// reload even when update is false.
		if (list.isEmpty()) {
			Log.i(logTag,
					System.currentTimeMillis()
							+ " IN TablatureViewActivity | getAvailableSoundFontInSQL | NO FONTS FOUND ON SQL!");
		}
		Log.i(logTag, "Finish: getAvailableSoundFontInSQL");
		return list;
	}

	/**
	 * Background task to retrieve preview image
	 * 
	 */
	private class RetrievePreviewImageTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... taskParams) {
			String userIDVal = appContext.getUniqueDeviceId();
			Map<String, String> params = new HashMap<String, String>();
			InputSource previewInputSource = null;

			params.put("userID", userIDVal);
			params.put("songID", (songItem.getSongId() + ""));

			previewInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(
					"https://webservices.songstore.example/guitartab/api/getSongPreviews",
					"GET", params);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			SongPreviewsXmlHandler previewXmlHandler = new SongPreviewsXmlHandler(
					songItem);
			try {
				SAXParser parser = factory.newSAXParser();

				parser.parse(previewInputSource, previewXmlHandler);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			// As in the details task, songItem is replaced with the handler's value even when
			// parsing threw.
			songItem = previewXmlHandler.getSongDetailVo();

			return "";
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// Checks the cache again so an image cached while the task was running is not decoded
			// and stored a second time.
			Bitmap previewImage = appContext.getSongPreviewImage(songItem
					.getSongId() + "");

			if (previewImage == null) {
				Bitmap bitmapPreviewImage = savePreviewBytesDataToCache(songItem
						.getPreviewImage());
				addPreviewImageToView(bitmapPreviewImage);
			}

			// Without preview MIDI bytes the play toggle is hidden instead of being wired up.
			if (songItem.getPreviewMidi() != null) {
				midiPreviewFile = savePreviewMidiBytesDataToCache(
						songItem.getPreviewMidi(), songItem.getSongId());
				updateMidiPreviewSoundEngine();
			} else {
				hideToggleButton();
			}
		}
	}

	private class DownloadOwnedSong extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String songId = params[0];
			String ret = null;
			// A null or empty id skips the request and returns null, so no completion dialog is
			// shown.
			if (songId != null && songId.length() > 0) {
				ret = downloadSong(songId);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				// Nulling the reference lets later callers see there is no dialog left to dismiss.
				progressDialog = null;
			}
			btnDownloadUnpressed.setVisibility(View.VISIBLE);
			btnDownloadPressed.setVisibility(View.GONE);

			Tools.showWebConnectionError(TabletSongStoreDetailsVersion2Activity.this,
					result);
			// Only an exact empty string counts as success. Error codes and null skip the
			// completion dialog.
			if (result != null && result.length() == 0) {
				TabletSongStoreDetailsVersion2Activity.this
						.showDialog(DIALOG_DOWNLOAD_FINISHED);
			}
		}
	}
}
