/*
 * Shows the detail screen for one stored guitar tab. It reads the tab's row from the local SQLite
 * database by the id passed in the "gpsongid" extra, fills in cover art, title, artist, genre,
 * difficulty and track and instrument rows, and lays out six collapsible sections, each made of a
 * header, a toggle icon and a content block. loadSongInfo handles both the first build and every
 * later reload; the firstLoad flag and the previous artist decide which sections are rebuilt, so
 * picking another arrangement or returning from the editor refreshes the tab without refetching
 * title-based data. Three AsyncTasks fetch video previews, related store songs and songs by the
 * same artist as XML, parse them with SAX into fields, and then, on the UI thread, either fill
 * their block or hide it. Deleting removes the tab's file, flags its row as deleted, and then
 * either closes the screen or switches to another arrangement with the same title.
 */
package com.elnomex.guitartabs.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.TabBrowserService;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.model.TabBrowserModel;
import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.ImageLoader;
import com.elnomex.guitartabs.util.LoaderImageListener;
import com.elnomex.guitartabs.util.LoaderImageView;
import com.elnomex.guitartabs.util.SongStoreXmlHandler;
import com.elnomex.guitartabs.util.Tools;
import com.elnomex.guitartabs.util.YouTubePreviewXmlHandler;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.SongStoreListItemVo;
import com.elnomex.guitartabs.vo.TabBrowserCategoryListVo;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;
import com.elnomex.guitartabs.vo.YouTubePreviewVo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implements LoaderImageListener so the two preview image views can call doAfterLoadingImage once
 * their pictures have loaded.
 */
public class TabSongInfoActivity extends BaseActivity  implements LoaderImageListener {
	/**
	 * Static, so it is shared by every instance, and each onCreate replaces it with an adapter
	 * built on the application context.
	 */
	private static SQLiteDbAdapter dbHelper;
	private String logAppName;
	private GuitarTabsApp guitarTabsApp;
	/**
	 * Database id of the tab on screen. It is set from the "gpsongid" extra, or 0 when that extra
	 * is absent, and is replaced when another arrangement is picked or after a delete; getTabInfo
	 * reads it on every loadSongInfo.
	 */
	private int modelID;
	private LayoutInflater inflater;
	/**
	 * Tab currently shown, rebuilt by getTabInfo on every load. Click handlers and background
	 * tasks that use it read this field when they run, not when they were registered, so they see
	 * whichever tab is current at that moment.
	 */
	private TabBrowserListItemVo modelTab;
	
	/**
	 * Starts at 120, which is the value the ImageLoader receives in onCreate. onCreate then
	 * replaces it with 100dp converted to pixels, and setupMainDetails uses that as the cover
	 * art's width and height.
	 */
	private int dynamicSize = 120;
	
	private LinearLayout detailsHeader;
	private LinearLayout arrangementsHeader;
	private LinearLayout youtubeHeader;
	private LinearLayout wikipediaHeader;
	private LinearLayout relatedSongsHeader;
	private LinearLayout relatedSongsArtistHeader;
	
	private ImageButton detailsToggler;
	private ImageButton arrangementsToggler;
	private ImageButton youtubeToggler;
	private ImageButton wikipediaToggler;
	private ImageButton relatedSongsToggler;
	private ImageButton relatedSongsArtistToggler;
	
	private RelativeLayout detailsBlock;
	private RelativeLayout arrangementsBlock;
	private LinearLayout youtubeBlock;
	private RelativeLayout wikipediaBlock;
	private LinearLayout relatedSongsBlock;
	private LinearLayout relatedSongsArtistBlock;
	
	/**
	 * Every browser-list tab whose title equals the shown tab's title, the shown tab included.
	 * Only setupArrangements fills it and only a delete clears it, so a size above one means at
	 * least one other arrangement exists.
	 */
	private ArrayList<TabBrowserListItemVo> arrangementsList = new ArrayList<TabBrowserListItemVo>();
    /**
     * Set by GetYouTubePreviewsTask after a parse without exceptions; it stays null until the
     * first such fetch finishes.
     */
    private ArrayList<YouTubePreviewVo> youTubePreviews;
    /**
     * Replaced by each related-songs fetch whose parse completes; otherwise it keeps its earlier
     * contents, which start as an empty list.
     */
    private ArrayList<SongStoreListItemVo> relatedSongsList = new ArrayList<SongStoreListItemVo>();
    private ArrayList<SongStoreListItemVo> relatedSongsArtistList = new ArrayList<SongStoreListItemVo>();
	/**
	 * Shared by getTabInfo and getSortedTabListItemsFromSQLiteBy. Each query overwrites it with a
	 * new cursor that is handed to startManagingCursor.
	 */
	private Cursor cursor;
	protected ProgressDialog progressDialog;
	/**
	 * Artist of the tab shown before the latest reload. loadSongInfo compares it with the new
	 * tab's artist to decide whether the artist-based sections are fetched again.
	 */
	protected String prevSongArtist;
	
	
	/**
	 * True for the build in onCreate and again after a delete; in both cases every section is
	 * drawn anew. It is set to false before reloads triggered by an arrangement pick or an edit
	 * result, so only the tab-specific parts are refreshed.
	 */
	private boolean firstLoad = true;
	private ImageLoader imageLoader;	
	
	/**
	 * Number of detail rows added in the current setupOtherDetails pass; the row added while it is
	 * zero hides its divider.
	 */
	private int ctr;
	private LinearLayout songDetailsLayout;
	private RelativeLayout songDetailBg;
	
	/**
	 * Expanded state of each collapsible section as last set by a header click. Each click flips
	 * one flag and passes it to toggleBlock.
	 */
	private boolean detailsShown = false;
	private boolean arrangementsShown = false;
	private boolean youtubeShown = true;
	private boolean wikipediaShown = true;
	private boolean relatedSongsShown = false;
	private boolean relatedSongsArtistShown = false;
	
	
	
	
	/**
	 * Sets the layout before setupBackButton and loadSongInfo, because both look up views in it;
	 * with firstLoad still true, loadSongInfo builds every section.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOrientationContentView();
		
		guitarTabsApp = (GuitarTabsApp)getApplicationContext();
		logAppName = getResources().getString(R.string.app_name);
		dbHelper = new SQLiteDbAdapter(getApplicationContext());
		
		Intent intent = getIntent();

		if (intent != null) {
			// Without the extra the id stays 0, and getTabInfo looks it up like any other id.
			modelID = intent.getIntExtra("gpsongid", 0);
		}
		
		// Created while dynamicSize still holds its initial 120, so the loader receives that value
		// rather than the dp-based size assigned on the next line.
		imageLoader = new ImageLoader(guitarTabsApp, dynamicSize);
		dynamicSize = Tools.dipToPixels(guitarTabsApp.getResources(), 100);
        
		setupBackButton();
        
        loadSongInfo();
	}

	/**
	 * Rebuilds the screen for modelID. On a first load it wires the section headers, lists the
	 * arrangements, sets up the Wikipedia link and starts all three fetches. On a later load it
	 * refreshes the buttons, details and arrangement check marks, and refetches videos and artist
	 * songs only when the artist changed. The title-based related songs are fetched on first loads
	 * only.
	 */
	private void loadSongInfo() {
        modelTab = getTabInfo(modelID);
        
        
        
        // A first load has no earlier tab to compare with, so the current artist is recorded here;
        // for later loads, the callers set prevSongArtist themselves before calling.
        if (firstLoad) prevSongArtist = modelTab.getSongArtist();
        
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        
        if (firstLoad) setupGenUi();
        
        // Buttons, main details and detail rows depend on the tab itself, so they are redone on
        // every load, whatever firstLoad says.
        setupButtons();
        setupMainDetails();
        setupOtherDetails();
        
        // Arrangements are built once per first load. A later load only moves the check mark,
        // because a picked arrangement shares the title and therefore the same list.
        if (firstLoad) setupArrangements();
        else updateCheckedArrangement();
        
        
        // load wikipedia
        if (firstLoad) setupWikiSection();
        
        // load yt preview section
        boolean newArtist = (!firstLoad && !(modelTab.getSongArtist() == null ? prevSongArtist == null : modelTab.getSongArtist().equals(prevSongArtist)));
        // newArtist is a null-safe comparison: a previous artist "A" and a new artist "B" give
        // true, and both null gives false. It is false whenever firstLoad is true, since first
        // loads are covered by the flag itself.
        if (firstLoad || newArtist) {
        	getYouTubePreviews();
        	setupYouTubePreview();
        }
        
        
        // load related songs first time only
        if (firstLoad) setupRelatedSongs();
        
        // load related songs artist change only
        if (firstLoad || newArtist) {
	        // load related songs artist data
	        setupRelatedSongsArtist();
        }
        
	}
	
	/**
	 * Looks up the header, toggle icon and content block of each of the six sections and makes
	 * each header click flip that section's flag. Details, arrangements and both related sections
	 * get their initial state applied right away. The video and Wikipedia blocks keep the layout's
	 * visibility until a click, and the video block's visibility is then set by its fetch.
	 */
	private void setupGenUi() {
		// headers
		detailsHeader = (LinearLayout) findViewById(R.id.collapsiblock_details_divider);
		arrangementsHeader = (LinearLayout) findViewById(R.id.collapsiblock_arrangement_divider);
		youtubeHeader = (LinearLayout) findViewById(R.id.collapsiblock_video_divider);
		wikipediaHeader = (LinearLayout) findViewById(R.id.collapsiblock_wikipedia_divider);
		relatedSongsHeader = (LinearLayout) findViewById(R.id.collapsiblock_others_divider);
		relatedSongsArtistHeader = (LinearLayout) findViewById(R.id.collapsiblock_others_artist_divider);
		
		// togglers
		detailsToggler = (ImageButton) findViewById(R.id.collapsiblock_details_toggler);
		arrangementsToggler = (ImageButton) findViewById(R.id.collapsiblock_arrangement_toggler);
		youtubeToggler = (ImageButton) findViewById(R.id.collapsiblock_video_toggler);
		wikipediaToggler = (ImageButton) findViewById(R.id.collapsiblock_wikipedia_toggler);
		relatedSongsToggler = (ImageButton) findViewById(R.id.collapsiblock_others_toggler);
		relatedSongsArtistToggler = (ImageButton) findViewById(R.id.collapsiblock_others_artist_toggler);
		
		// content blocks
		detailsBlock = (RelativeLayout) findViewById(R.id.block_details);
		arrangementsBlock = (RelativeLayout) findViewById(R.id.block_arrangement);
		youtubeBlock = (LinearLayout) findViewById(R.id.block_video);
		wikipediaBlock = (RelativeLayout) findViewById(R.id.block_wikipedia);
		relatedSongsBlock = (LinearLayout) findViewById(R.id.block_others);
		relatedSongsArtistBlock = (LinearLayout) findViewById(R.id.block_others_artist);
		
		detailsHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailsShown = !detailsShown;
				toggleBlock(detailsBlock, detailsToggler, detailsShown);
			}
		});
		toggleBlock(detailsBlock, detailsToggler, detailsShown);
		
		arrangementsHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				arrangementsShown = !arrangementsShown;
				toggleBlock(arrangementsBlock, arrangementsToggler, arrangementsShown);
			}
		});
		toggleBlock(arrangementsBlock, arrangementsToggler, arrangementsShown);
		
		youtubeHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				youtubeShown = !youtubeShown;
				toggleBlock(youtubeBlock, youtubeToggler, youtubeShown);
			}
		});
		
		wikipediaHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wikipediaShown = !wikipediaShown;
				toggleBlock(wikipediaBlock, wikipediaToggler, wikipediaShown);
			}
		});
		
		relatedSongsHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				relatedSongsShown = !relatedSongsShown;
				toggleBlock(relatedSongsBlock, relatedSongsToggler, relatedSongsShown);
			}
		});
		toggleBlock(relatedSongsBlock, relatedSongsToggler, relatedSongsShown);
		
		relatedSongsArtistHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				relatedSongsArtistShown = !relatedSongsArtistShown;
				toggleBlock(relatedSongsArtistBlock, relatedSongsArtistToggler, relatedSongsArtistShown);
			}
		});
		toggleBlock(relatedSongsArtistBlock, relatedSongsArtistToggler, relatedSongsArtistShown);
	}
	
	/**
	 * Binds the play, delete and edit buttons and the source badge for the current modelTab. It
	 * runs on every load, so each call replaces the listeners set by the previous one.
	 */
	private void setupButtons() {
		// set toggle button listeners
		ImageView btnPlay = (ImageView) findViewById(R.id.toggle_play_button);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSongTablature(modelTab);
			}
		});
		
		ImageView btnTabSource = (ImageView) findViewById(R.id.song_source);
		String tabSourceType = modelTab.getSongSource();
		// Source "2" shows the uploaded badge and "4" the purchased badge. Any other value hides
		// the badge with INVISIBLE, which keeps its space in the layout.
		if (tabSourceType.equalsIgnoreCase("2")) {
			btnTabSource.setImageResource(R.drawable.uploaded_icon);
			btnTabSource.setVisibility(View.VISIBLE);
		} else if (tabSourceType.equalsIgnoreCase("4")) {
			btnTabSource.setImageResource(R.drawable.purchased_icon);
			btnTabSource.setVisibility(View.VISIBLE);
		} else btnTabSource.setVisibility(View.INVISIBLE);

		
		// set button listeners
		ImageButton btnDelete=(ImageButton)findViewById(R.id.btn_trash); 
        btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteTab(modelTab.getSongTitle(), modelTab.getSongFilename());
			}
        });
        
		ImageButton btnEditInfo=(ImageButton)findViewById(R.id.btn_edit);
		btnEditInfo.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) { 
               Intent intent = new Intent(TabSongInfoActivity.this, SongInfoActivity.class);
               intent.putExtra("gpsongid", modelID);
               // The editor receives the id, title and interpreter; its answer comes back through
               // onActivityResult.
               intent.putExtra("gpsong", modelTab.getSongTitle()); 
               intent.putExtra("interpreter", modelTab.getSongInterpreter());
               
               startActivityForResult(intent, 1);
            } 
        });
		
		// Purchased tabs, source "4", hide the edit button, while every other source shows it.
		if (tabSourceType.equalsIgnoreCase("4")) {
			btnEditInfo.setVisibility(View.INVISIBLE);
		} else {
			btnEditInfo.setVisibility(View.VISIBLE);
		}
	}	
	
	/**
	 * Reads one tab row by id and copies columns 1 to 7 and 10 to 12 into a new item; columns 8
	 * and 9 are not read here. The item is returned even when no row matches or the read fails,
	 * with only the fields set before that point filled. The id put on the item comes from the
	 * modelID field, not the parameter; the calls shown pass modelID, so the two agree.
	 */
	public TabBrowserListItemVo getTabInfo(int id) {
		TabBrowserListItemVo ret = null;
		
		try {
			ret = new TabBrowserListItemVo();
	
			// The adapter is opened for this query and closed in finally, including when reading
			// throws.
			dbHelper.open();

			cursor = dbHelper.searchTabsByID(id);
			// The cursor is left to the activity's cursor management and is not closed in this
			// method.
			startManagingCursor(cursor);
			
			cursor.moveToFirst();
			// Only the first row is copied; the moveToNext after it just moves past that row.
			if(cursor.isAfterLast() == false){
				ret.setSongID(modelID);
				ret.setSongTitle(cursor.getString(1));
				ret.setSongArtist(cursor.getString(2));
				ret.setSongDifficulty(cursor.getString(3));
				ret.setSongGenre(cursor.getString(4));
				ret.setSongFilename(cursor.getString(5));
				ret.setSongFileformat(cursor.getString(6));
				ret.setSongSource(cursor.getString(7));
				ret.setSongCoverArt(cursor.getBlob(10));
				ret.setSongNumTracks(cursor.getString(11));
				ret.setSongInstruments(cursor.getString(12));
				
	            cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("GuitarTabs", "Error in getting dummy GP Song");
		} finally {
			dbHelper.close();
		}
		
		return ret;
	}
	
	/**
	 * Portrait and landscape use the same layout, and any other orientation value sets no layout
	 * here. The main scroll view then gets both scroll bars hidden and smooth scrolling turned on.
	 */
	private void setOrientationContentView() {
		int newOrientation = getResources().getConfiguration().orientation;
		if (Configuration.ORIENTATION_PORTRAIT == newOrientation) {
			setContentView(R.layout.tab_song_info_screen);
		} else if (Configuration.ORIENTATION_LANDSCAPE == newOrientation) {
			setContentView(R.layout.tab_song_info_screen);
		}
		
		ScrollView mainScrollView = (ScrollView)findViewById(R.id.song_details_scroll_view); 
    	mainScrollView.setHorizontalScrollBarEnabled(false);
    	mainScrollView.setVerticalScrollBarEnabled(false);
    	mainScrollView.setSmoothScrollingEnabled(true);
	}

	/**
	 * Fills the cover art, title, artist, genre and difficulty views from modelTab. Tapping the
	 * cover opens the tablature, just as the play button does.
	 */
	private void setupMainDetails() {
		// setup cover art
		ImageView image = (ImageView) findViewById(R.id.coverart_content);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image.getLayoutParams();
        // The cover is a square of dynamicSize pixels, the 100dp value computed in onCreate.
        params.width = dynamicSize;
        params.height = dynamicSize;
        
        image.setLayoutParams(params);
		// Cleared before decoding, so a tab without art does not keep the bitmap of the previously
		// shown tab when loadSongInfo reloads.
		image.setImageDrawable(null);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSongTablature(modelTab);
			}
		});
		
		byte [] songCoverArt = modelTab.getSongCoverArt();
        Bitmap bitmap = getBitmapFromBytesData(songCoverArt);
        if(bitmap!=null){
        	image.setImageBitmap(bitmap);
        }
        else{
        	// Without decodable art, the default picture is set as the background rather than as
        	// the image.
        	image.setBackgroundResource(R.drawable.cover_art_song_info_default);
        }
		
        // title
		TextView songTitle = (TextView) findViewById(R.id.song_title);
		songTitle.setText(modelTab.getSongTitle());
		
		// artist
		String[] genreList = getResources().getStringArray(R.array.genre_list);
		TextView songArtist = (TextView) findViewById(R.id.song_artist);
		String artist = null;
		try {
			// A numeric artist value is used as an index into the genre_list array. A value that
			// does not parse, or an index outside the array, throws, and the catch falls back to
			// the raw artist text.
			int artistID = Integer.parseInt(modelTab.getSongArtist());
			if (genreList != null) artist = genreList[artistID];
		} catch(Exception e) {
			artist = modelTab.getSongArtist();
		} finally {
			// Runs after either branch; null or empty text shows the unknown-artist string
			// instead.
			if (artist != null && artist.length() > 0)
				songArtist.setText(artist);
			else 
				songArtist.setText(getResources().getString(R.string.unknown_artist));
		}
		
		// genre
		TextView songGenre = (TextView)findViewById(R.id.song_genre);
		String genre = null;
		try {
			// Same lookup for the genre. For example, "3" shows genreList[3], a name that does not
			// parse is shown as stored, and an empty result shows the unknown-genre string.
			int genreID = Integer.parseInt(modelTab.getSongGenre());
			if (genreList != null) genre = genreList[genreID];
		} catch(Exception e) {
			genre = modelTab.getSongGenre();
		} finally {
			if (genre != null && genre.length() > 0)
				songGenre.setText(genre);
			else 
				songGenre.setText(getResources().getString(R.string.unknown_genre));
		}
				
		// difficulty
		ImageView songDifficulty = (ImageView)findViewById(R.id.song_difficulty);
		String valDifficulty = modelTab.getSongDifficulty();
		int difficulty = -1;
		try {
			// A value that is not a number leaves difficulty at -1, so only the name checks below
			// can match it.
			difficulty = Integer.parseInt(valDifficulty);
		} catch(Exception e) {
			difficulty = -1;
		}
		
		// && binds tighter than ||, so each branch is either a numeric match or a name match; "2"
		// and "Intermediate" both pick the avid icon. A value that matches no branch leaves the
		// view's current image unchanged.
		if (difficulty != -1 && difficulty ==1 
				|| "beginner".equalsIgnoreCase(valDifficulty)) {
			songDifficulty.setImageResource(R.drawable.tab_info_beginner_2);
		} else if (difficulty != -1 && difficulty == 2
				|| "avid".equalsIgnoreCase(valDifficulty) 
				|| "intermediate".equalsIgnoreCase(valDifficulty)) {
			songDifficulty.setImageResource(R.drawable.tab_info_avid_2);
		} else if (difficulty != -1 && difficulty == 3
				|| "expert".equalsIgnoreCase(valDifficulty)) {
			songDifficulty.setImageResource(R.drawable.tab_info_expert_2);
		}
		songDifficulty.setAdjustViewBounds(true);
	}
	
	/**
	 * Decodes the stored image bytes. Null bytes give null, and BitmapFactory also returns null
	 * for bytes it cannot decode, so callers treat null as "no art".
	 */
	private Bitmap getBitmapFromBytesData(byte[] songCoverArt) {
		Bitmap bitmap = null;
        if(songCoverArt!=null){
            ByteArrayInputStream imageStream = new ByteArrayInputStream(songCoverArt);
            bitmap = BitmapFactory.decodeStream(imageStream);
        }
        return bitmap;
	}

	/**
	 * Clears and refills the detail rows: one for the track count, then one per comma-separated
	 * instrument, with only the first instrument row labelled. For example, 3 tracks and
	 * "Guitar,Bass" give three rows: "# of Tracks" 3, "Instruments" Guitar, and an unlabelled
	 * Bass. split does not trim, so "Guitar, Bass" keeps the leading space.
	 */
	public void setupOtherDetails(){
		// setup song details
		songDetailsLayout = (LinearLayout)findViewById(R.id.container_details);
		songDetailsLayout.removeAllViews();
		
		songDetailBg = (RelativeLayout) findViewById(R.id.block_details_bg);
		
		// Reset before any row is added, so the first row added in this pass is the one that hides
		// its divider.
		ctr = 0;

		// number of tracks
		RelativeLayout numTracksView = null;
		numTracksView = (RelativeLayout)inflater.inflate(R.layout.song_store_detail_line, null);
		// addSongDetail drops a blank value, so an empty track count adds no row, and the first
		// instrument row then becomes the one without a divider.
		addSongDetail(numTracksView, "# of Tracks", modelTab.getSongNumTracks());
		
		// instruments
		String songInstruments = modelTab.getSongInstruments();
		if(songInstruments != null)  {
			// Instruments are split on commas only; an empty string still gives one element, which
			// addSongDetail then drops as blank.
			String[] instrumentsList = songInstruments.split(",");
			for (int i=0; i < instrumentsList.length; i++) {
				RelativeLayout instrumentsView = (RelativeLayout)inflater.inflate(R.layout.song_store_detail_line, null);
				addSongDetail(instrumentsView, (i == 0 ? "Instruments" : ""), instrumentsList[i]);
			}
		}
	}
	
	/**
	 * Shows the song title in quotes and makes the Wikipedia block open a search screen with the
	 * title and artist. It is called on first loads only, while the click handler reads modelTab
	 * when it fires.
	 */
	private void setupWikiSection() {
		TextView wikiTitle = (TextView) findViewById(R.id.wiki_song_title);
        wikiTitle.setText("\"" + modelTab.getSongTitle() + "\"");
		
		RelativeLayout wikipediaSection = (RelativeLayout) findViewById(R.id.block_wikipedia);
		wikipediaSection.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) { 
               Intent intent = new Intent(TabSongInfoActivity.this, WikipediaSearchActivity.class);
               intent.putExtra("title", modelTab.getSongTitle()); 
               intent.putExtra("artist", modelTab.getSongArtist());
               
               startActivityForResult(intent, 1);
            } 
        });
	}
	
	/**
	 * Adds a row only when the detail has non-blank text, filling the label and value views when
	 * the row contains them. ctr advances only for rows actually added, so a skipped value never
	 * uses up the divider-less first slot.
	 */
	private void addSongDetail(RelativeLayout detailView, String label, String detail) {
		if (detail != null && detail.trim().length() > 0) {		
			TextView detailLabel = (TextView)detailView.findViewById(R.id.label_detail);
			if (detailLabel != null) detailLabel.setText(label);
			
			TextView detailValue = (TextView)detailView.findViewById(R.id.song_detail);
			if (detailValue != null) detailValue.setText(detail);
			
			// The divider is looked up without a null check, so the row layout must contain that
			// view.
			if (ctr == 0) {
				ImageView separator = (ImageView)detailView.findViewById(R.id.divider);
				separator.setVisibility(View.GONE);
			}

			ctr++;
			songDetailsLayout.addView(detailView);
		}
	}
	
	/**
	 * Wires the custom back button only when the layout contains it. Each of the three parts it
	 * tints is checked for null separately.
	 */
	private void setupBackButton() {
		final LinearLayout btnBack=(LinearLayout)findViewById(R.id.btn_back);
		
		if (btnBack != null) {			
			final ImageButton btnLeftBack=(ImageButton)findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack=(ImageButton)findViewById(R.id.btn_back_right);
			final TextView btnMidBack=(TextView)findViewById(R.id.btn_back_mid);
			
			if (btnMidBack != null)
				btnMidBack.setText(getResources().getString(R.string.button_back_songs));
						
			// Swaps the left, right and middle parts to pressed images on touch down and back on
			// touch up. Returning false lets the touch continue to the click listener.
			btnBack.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
	                if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                	if (btnLeftBack != null) btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
	                	if (btnRightBack != null) btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
	                	if (btnMidBack != null) btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
	                } else if (event.getAction() == MotionEvent.ACTION_UP) {
	                	if (btnLeftBack != null) btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
	                	if (btnRightBack != null) btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
	                	if (btnMidBack != null) btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
	                }
					
					return false;
				}
			});
			
			// The click ends the screen with RESULT_OK and an intent that carries no extras.
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent();
					setResult(RESULT_OK, intent);
	                finish();
				}
	        });
		}
	}
	
	/**
	 * The info editor answers RESULT_OK with the tab's "gpsongid"; the details are then read
	 * again from the database, as when another arrangement is picked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted, since every screen started from here uses code 1. Clearing
		// firstLoad keeps the existing sections, so only the tab-specific parts are redrawn and
		// the artist-based ones are refetched only if the artist changed.
		if (resultCode == RESULT_OK && data != null && data.hasExtra("gpsongid")) {
			firstLoad = false;
			// Holds the artist from before the reload, so loadSongInfo can tell whether the edit
			// changed it.
			prevSongArtist = modelTab.getSongArtist();
			loadSongInfo();
		}
	}

	/**
	 * Asks for confirmation. The positive button deletes the tab's file, marks its database row
	 * deleted by filename, and records the deletion on the application object. With at most one
	 * arrangement the screen then finishes; otherwise the browser list is rebuilt without the
	 * deleted tab and the screen reloads for another arrangement. Any exception in these steps is
	 * only logged.
	 */
	public void deleteTab(String songTitle, String songFilename) {
		final String title = songTitle;
		final String filename = songFilename;
		
		AlertDialog.Builder deleteTabDialog = new AlertDialog.Builder(this);
		deleteTabDialog.setTitle(logAppName);
		deleteTabDialog.setIcon(android.R.drawable.ic_dialog_alert);
		deleteTabDialog.setMessage(getResources().getString(R.string.alert_dialog_delete_tab));
		deleteTabDialog.setPositiveButton(getResources().getString(R.string.alert_dialog_delete_tab_button), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					// show progress dialog
					progressDialog = ProgressDialog.show(TabSongInfoActivity.this, null, "Deleting tab...", true);
			    	guitarTabsApp.setLoadSongProgressDialog(progressDialog);
					
					Log.i(logAppName, "User deleted tab: " + title + " (" + filename + ").");
			    
					// remove from disk
					boolean deletedFromSDCard = false;
					// The path is the parent of getFilesDir, then "/files/", then the stored
					// filename.
					File file = new File(getFilesDir().getParent() + "/files" + "/" + filename);
					 
		        	// A failed file delete is only logged; the database row is still marked
		        	// deleted below.
		        	deletedFromSDCard = file.delete();
			        if (deletedFromSDCard) {
		            	Log.i(logAppName, "Successfully marked as deleted in file directory: " + title + " (" + filename + ")");
		            } else {
		            	Log.i(logAppName, "Can not mark as deleted in file directory: " + title + " (" + filename + ")");
		            }
		        	
		        	// mark as deleted in the db
		        	dbHelper.open();
	            	// The row is flagged with "1" rather than removed;
	            	// getSortedTabListItemsFromSQLiteBy keeps only rows whose flag is 0.
	            	boolean deletedFromSQLite = dbHelper.updateTabDeleteByFilename(filename, "1");
	            	if (deletedFromSQLite) {
	            		Log.i(logAppName, "Successfully marked as deleted in SQLite: " + title + " (" + filename + ")");
	            	} else {
	            		Log.i(logAppName, "Can not mark as deleted in SQLite: " + title + " (" + filename + ")");
	            	}
	            	dbHelper.close();
	            	
	            	// Stored on the application object, so the deletion is recorded outside this
	            	// screen's own state.
	            	guitarTabsApp.setHasDeletedFromSongInfo(true);
	            	
	            	
	            	// fetch new list for refresh UI
	            	Log.i("JDO", "arrangementsList is null17: " + (arrangementsList == null));
	            	// arrangementsList still includes the deleted tab, so a size of one or less
	            	// means there is no other arrangement to switch to and the screen closes.
	            	if (arrangementsList == null || arrangementsList.size() <= 1) {
	            		finish();
	            	} else {			
			            // close progress dialog
						progressDialog = guitarTabsApp.getLoadSongProgressDialog();
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						
	            		// update table browser list
	            	    ArrayList<TabBrowserListItemVo> tabs = getSortedTabListItemsFromSQLiteBy(4);
	            	    // The browser list is refreshed before loadSongInfo, so setupArrangements,
	            	    // which reads that list, no longer finds the deleted tab. The value 4 is
	            	    // passed both as the fetch method and to setModel.
	            	    TabBrowserModel model = TabBrowserService.getInstance().setModel(TabSongInfoActivity.this, tabs, 4);
	            	    guitarTabsApp.setTabBrowserList(model.tabBrowserList);
	            	    
	            	    
	            		// Picks an arrangement other than the deleted one. With ids [7, 9, 12] and
	            		// 7 deleted it picks 9; with 9 deleted it picks 7. The size check above
	            		// guarantees at least two entries.
	            		int arrangementID = arrangementsList.get(0).getSongID() == modelID ? arrangementsList.get(1).getSongID() : arrangementsList.get(0).getSongID();
	            		modelID = arrangementID;
	            		
	    		        LinearLayout arrangementLayout = (LinearLayout)findViewById(R.id.container_arrangement);
	    		        // Old arrangement and related rows are removed and the list is cleared
	    		        // because firstLoad makes loadSongInfo build them again, and those
	    		        // builders only append.
	    		        arrangementLayout.removeAllViews();
	    		        relatedSongsBlock.removeAllViews();
	    		        relatedSongsArtistBlock.removeAllViews();
	    		        
	    		        arrangementsList.clear();
	    		        firstLoad = true;
	    		        prevSongArtist = modelTab.getSongArtist();
	            		loadSongInfo();
	            	}
				} catch (Exception e) {
            		Log.e(logAppName, "deleteTab: Exception: " + e.getMessage());
                }
			}
		});
		
		deleteTabDialog.setNegativeButton(getResources().getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Log.i(logAppName, "User cancelled delete of: " + title + " (" + filename + ").");
			}
		});
		
		deleteTabDialog.show();
	}	
	
	/**
	 * Reads every tab row from fetchAllTabs(fetchMethod) in the cursor's order. It skips rows
	 * without an id or title, copies only non-null columns, and keeps rows whose deleted flag
	 * parses to 0. Any exception, such as a missing or non-numeric deleted flag, ends the scan and
	 * returns the rows collected so far; the adapter is closed in every case.
	 */
	public ArrayList<TabBrowserListItemVo> getSortedTabListItemsFromSQLiteBy(int fetchMethod) {
		ArrayList<TabBrowserListItemVo> ret = new ArrayList<TabBrowserListItemVo>();
		
		try
        {
			dbHelper.open();
			cursor = dbHelper.fetchAllTabs(fetchMethod);
			startManagingCursor(cursor);
			
			if(cursor != null && cursor.getCount() > 0 && cursor.isClosed() == false){
				
				if(cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						// Rows without an id in column 0 or a title in column 1 are skipped
						// entirely.
						if (cursor.getColumnCount() > 0 && !cursor.isNull(0) && !cursor.isNull(1) && !cursor.isNull(0)) {
							TabBrowserListItemVo tab = new TabBrowserListItemVo();
							tab.setSongID(cursor.getInt(0));
							if(!cursor.isNull(1)) tab.setSongTitle(cursor.getString(1));
			            	if(!cursor.isNull(2)) tab.setSongArtist(cursor.getString(2));
			            	if(!cursor.isNull(3)) tab.setSongDifficulty(cursor.getString(3));
			            	if(!cursor.isNull(4)) tab.setSongGenre(cursor.getString(4));
			            	if(!cursor.isNull(5)) tab.setSongFilename(cursor.getString(5));
			            	if(!cursor.isNull(6)) tab.setSongFileformat(cursor.getString(6));
			            	if(!cursor.isNull(7)) tab.setSongSource(cursor.getString(7));			
			            	if(!cursor.isNull(8)) tab.setSongDeleted(cursor.getString(8));
			            	if(!cursor.isNull(13)) tab.setSongStoreId(cursor.getLong(13));
			            	
			            	if(!cursor.isNull(10)) tab.setSongCoverArt(cursor.getBlob(10));
			            		
			            	// Only rows whose deleted flag is 0 are returned; rows flagged "1" by
			            	// deleteTab are left out.
			            	if ( Integer.parseInt(tab.getSongDeleted()) == 0) {
			            		ret.add(tab);
			            	}
						}
						
						// advance even past rows that were skipped
	                	cursor.moveToNext();
	                }
				}
				
				// Reached only when the cursor had rows. The cursor is released from management
				// and closed, and the field is cleared.
				if(cursor != null){
					stopManagingCursor(cursor);
					if(cursor.isClosed() == false){
						cursor.close();
					}
					cursor = null;
				}
			}

        } catch(Exception e) {
       	 	Log.e(logAppName, "getSortedTabListItemsFromSQLiteBy: Handler for DB + cursor: " + e.getMessage());
       	 	e.printStackTrace();
        } finally {
            dbHelper.close();
        }
		return ret;
	}

	/**
	 * Collects every browser-list tab whose title equals the current one, across all categories,
	 * and builds a row for each match only when there are at least two. Tapping a row reloads this
	 * screen for that tab; tapping its cover does the same and also opens the tablature. With a
	 * single match, the whole section is hidden.
	 */
	private void setupArrangements() {
        String title = modelTab.getSongTitle();
        ArrayList<TabBrowserCategoryListVo> tabBrowserList = guitarTabsApp.getTabBrowserList();
        
        if (tabBrowserList != null) {
	        for (TabBrowserCategoryListVo catList : tabBrowserList) {
	        	for (TabBrowserListItemVo tabList : catList.getList()) {
	        		// Matching uses String.equals, so it is exact and case-sensitive.
	        		if (title.equals(tabList.getSongTitle())) arrangementsList.add(tabList);
	            }	
	        }
        }
        
        if (arrangementsList.size() > 1) {
        	LinearLayout arrangementLayout = (LinearLayout)findViewById(R.id.container_arrangement);
        	// Arrangement covers are fixed at 50dp converted to pixels.
        	int coverArtSize = Tools.dipToPixels(getResources(), 50);
	        for (final TabBrowserListItemVo item : arrangementsList) {
	        	RelativeLayout arrangementItem = (RelativeLayout)inflater.inflate(R.layout.song_info_arrangement_item, null);
	        	// The tag is a boxed Integer. findViewWithTag compares tags with equals, so
	        	// updateCheckedArrangement finds this row through another boxed id of the same
	        	// value.
	        	arrangementItem.setTag(item.getSongID());
	        	arrangementItem.setOnClickListener(new View.OnClickListener() {
	        		@Override
	        		public void onClick(View v) {
	        			// load song info
	        			firstLoad = false;
	        			// Clears firstLoad and stores the current artist before switching, so
	        			// loadSongInfo refreshes only this tab's parts and can compare artists.
	        			modelID = item.getSongID();
	        			prevSongArtist  = modelTab.getSongArtist();
	        			loadSongInfo();
	        		}
	        	});
	        	
	        	ImageView arrCoverArt = (ImageView) arrangementItem.findViewById(R.id.song_cover_art);
		        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrCoverArt.getLayoutParams();
		        params.width = coverArtSize;
		        params.height = coverArtSize;
		        arrCoverArt.setLayoutParams(params);
		        
				byte [] songCoverArt = item.getSongCoverArt();
		        Bitmap bitmap = getBitmapFromBytesData(songCoverArt);
		        if(bitmap!=null) arrCoverArt.setImageBitmap(bitmap);
		        
		        arrCoverArt.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						// load song info
	        			firstLoad = false;
	        			// Same reload as a row tap, after which the tablature is opened with the
	        			// tapped item.
	        			modelID = item.getSongID();
	        			prevSongArtist  = modelTab.getSongArtist();
	        			loadSongInfo();
						
						// load song details
						loadSongTablature(item);
					}
		        });
				
	        	TextView songTitle = (TextView)arrangementItem.findViewById(R.id.titleLine);
	        	songTitle.setText(item.getSongTitle());
	        	
	        	TextView songDetail = (TextView)arrangementItem.findViewById(R.id.detaiLine);
	        	songDetail.setText(item.getSongDetail());
	        	
	        	arrangementLayout.addView(arrangementItem);
	        	
	        	ImageButton check = (ImageButton)arrangementItem.findViewById(R.id.song_checked);
	        	// Only the row of the tab on screen shows its check mark.
	        	check.setVisibility(modelID == item.getSongID() ? View.VISIBLE : View.INVISIBLE);
	        }
	        
	        // The section opens once there are several arrangements; arrangementsShown itself is
	        // left unchanged here.
	        toggleBlock(arrangementsBlock, arrangementsToggler, true);         
        } else {
        	// Header and block are both hidden, so the section cannot be opened.
        	setBlockVisibility(arrangementsHeader, arrangementsBlock, View.GONE);
        }
    }
	
	/**
	 * Moves the check mark to the row of modelID without rebuilding the list. Rows are found by
	 * the song-id tag set in setupArrangements, and any id without a row is skipped.
	 */
	private void updateCheckedArrangement() {
		LinearLayout arrangementLayout = (LinearLayout)findViewById(R.id.container_arrangement);
		for (final TabBrowserListItemVo item : arrangementsList) {
        	RelativeLayout arrangementItem = (RelativeLayout) arrangementLayout.findViewWithTag(item.getSongID());
        	if (arrangementItem != null) {
	        	ImageButton check = (ImageButton)arrangementItem.findViewById(R.id.song_checked);
	        	check.setVisibility(modelID == item.getSongID() ? View.VISIBLE : View.INVISIBLE);
        	}
        }
	}
	
	/**
	 * Opens the tablature viewer with the song id and filename, using the tablet activity when the
	 * app runs its tablet version. The loading dialog shown first is stored on the application
	 * object, so code outside this method can reach and dismiss it.
	 */
	private void loadSongTablature(TabBrowserListItemVo song) {
		Intent intent = new Intent(this, guitarTabsApp.isRunningTabletVersion() ? TabletTablatureViewActivity.class : TablatureViewActivity.class);
	    intent.putExtra("gpsongid", song.getSongID());
		intent.putExtra("gpfilename", song.getSongFilename());
		
	    ProgressDialog loadSongProgress = ProgressDialog.show(this, null, getText(R.string.loading_song), true);
	    guitarTabsApp.setLoadSongProgressDialog(loadSongProgress);
	    startActivityForResult(intent, 1);
	}

	
	// ---------------------------------------- YOUTUBE PREVIEW ----------------------------------------
	private void getYouTubePreviews() {
        // Each call starts a new task; its onPostExecute fills or hides the video section from
        // youTubePreviews.
        GetYouTubePreviewsTask getYouTubePreviewTask = new GetYouTubePreviewsTask();
        getYouTubePreviewTask.execute();
    }
    
    /**
     * Fills the two preview slots from entries 0 and 1 of youTubePreviews, as many as there are.
     * Titles are shortened to 25 characters.
     */
    public void loadYouTubeWebPreviews() {
    	int maxTitleLength = 25;
    	
    	// video 1
        final YouTubePreviewVo youTubeVo1 = youTubePreviews.get(0);
        
        // Registering this activity as the image listener is what lets doAfterLoadingImage hide
        // slot 1's placeholder and show its play icon.
        LoaderImageView youTubePreviewImage1 = (LoaderImageView) findViewById(R.id.webview_1);
        youTubePreviewImage1.setImageListener(this);
        youTubePreviewImage1.setImageDrawable(youTubeVo1.getImage());
        youTubePreviewImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Clicking opens the video through a vnd.youtube: URI built from the preview's
				// link.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getPlayYouTubeUrlFromLink(youTubeVo1.getLink())));
                startActivity(i);
            }
        });

        TextView title1 = (TextView) findViewById(R.id.title_1);
        title1.setText(Tools.shortenString(youTubeVo1.getTitle(), maxTitleLength));

        TextView duration1 = (TextView) findViewById(R.id.duration_1);
        duration1.setText(youTubeVo1.getDuration());

        // A single preview leaves the second slot empty.
        if (youTubePreviews.size() < 2) return;

        // video 2
        final YouTubePreviewVo youTubeVo2 = youTubePreviews.get(1);
        LoaderImageView youTubePreviewImage2 = (LoaderImageView) findViewById(R.id.webview_2);
        youTubePreviewImage2.setImageListener(this);
        youTubePreviewImage2.setImageDrawable(youTubeVo2.getImage());
        youTubePreviewImage2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getPlayYouTubeUrlFromLink(youTubeVo2.getLink())));
                startActivity(i);
            }
        });

        TextView title2 = (TextView) findViewById(R.id.title_2);
        title2.setText(Tools.shortenString(youTubeVo2.getTitle(), maxTitleLength));

        TextView duration2 = (TextView) findViewById(R.id.duration_2);
        duration2.setText(youTubeVo2.getDuration());
    }

    /**
     * Gives header and content the same visibility regardless of the section's flag and toggle
     * icon, so GONE removes the whole section and VISIBLE shows it with its content open.
     */
    public void setBlockVisibility(View blockHeader, View blockContent, int visibility) {
    	blockHeader.setVisibility(visibility);
    	blockContent.setVisibility(visibility);
    }
    
    // Takes the video id between "?v=" and "&feature" in the link and builds a vnd.youtube: URL for the YouTube app
    protected String getPlayYouTubeUrlFromLink(String link) {
		// For example, "x?v=abc&feature=y" has "?v=" at index 1, so the id starts at 4; "&feature"
		// is at 7, so the id is "abc".
		int startIdIndex = link.indexOf("?v=") + 3;
		int endIdIndex = link.indexOf("&feature");
		// %1$s receives the id; the remaining query parameters are fixed, giving
		// "vnd.youtube:abc?vndapp=..." in the example above.
		String launchYouTubeUrl = "vnd.youtube:%1$s?vndapp=youtube_mobile&vndclient=mv-google&vndel=watch&vnddnc=1";
		
		String youTubeId = link.substring(startIdIndex, endIdIndex);
		
		return String.format(launchYouTubeUrl, youTubeId);
	}
    
	/**
	 * Interface method for our two imageviews when they are loaded by Android
	 */
	@Override
	public void doAfterLoadingImage(int imageId) {
		// For either preview slot, hides its placeholder background and shows its play button; any
		// other id is ignored.
		if (imageId == R.id.webview_1) {
			ImageView ytBg1 = (ImageView) findViewById(R.id.yt_bg_1);
			ytBg1.setVisibility(View.GONE);
	        
			ImageView playBtn1 = (ImageView) findViewById(R.id.play_1);
			playBtn1.setVisibility(View.VISIBLE);
		} else if (imageId == R.id.webview_2) {
			ImageView ytBg2 = (ImageView) findViewById(R.id.yt_bg_2);
			ytBg2.setVisibility(View.GONE);
	        
			ImageView playBtn2 = (ImageView) findViewById(R.id.play_2);
			playBtn2.setVisibility(View.VISIBLE);
		}
	}
    
	/**
	 * Wires only the more-videos button, which passes the title and artist to the full video list;
	 * the two previews themselves are filled once the task finishes.
	 */
	private void setupYouTubePreview() {
		// set button listeners
		ImageView moreVideos=(ImageView)findViewById(R.id.more_videos); 
        moreVideos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabSongInfoActivity.this, MoreYouTubesVideoActivity.class);
                intent.putExtra("title", modelTab.getSongTitle());
                intent.putExtra("artist", modelTab.getSongArtist());
                
                startActivityForResult(intent, 1);
			}
        });
    }
	
    /**
     * Runs the preview search off the UI thread. doInBackground returns an empty string or an
     * error code, but onPostExecute decides only from whether youTubePreviews has entries.
     */
    public class GetYouTubePreviewsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String ret = "";

            Map<String, String> urlParams = new HashMap<String, String>();
            // modelTab is read on the background thread, so the request uses whichever tab is
            // current when the task runs.
            urlParams.put("title", modelTab.getSongTitle());
            urlParams.put("artist", modelTab.getSongArtist());
            urlParams.put("appType", "GTA");
            // The response is fetched as a SAX InputSource and parsed below with a
            // namespace-aware, non-validating parser.
            InputSource youTubeInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://webservices.tabvendor.example/guitartab/search/getYouTubePreview",
                            "GET", urlParams);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            YouTubePreviewXmlHandler youTubeSongsHandler = new YouTubePreviewXmlHandler();
            try {
                SAXParser parser = factory.newSAXParser();
                parser.parse(youTubeInputSource, youTubeSongsHandler);
                // The list is replaced only when parsing completes; after a failure the previous
                // value remains, which is null before any success.
                youTubePreviews = youTubeSongsHandler.getYouTubePreviews();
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

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // show the video block only when previews were found
            if (youTubePreviews != null
                            && youTubePreviews.size() > 0) {
                // The block is filled first and only then made visible, so the section appears
                // only with content in it.
                loadYouTubeWebPreviews();
                setBlockVisibility(youtubeHeader, youtubeBlock, View.VISIBLE);
            } else {
            	setBlockVisibility(youtubeHeader, youtubeBlock, View.GONE);
            }
        }
    }
	
    
    // ---------------------------------------- RELATED SONGS ----------------------------------------
    private void setupRelatedSongs() {
    	// Started only on a first load, because its request depends only on the title, which every
    	// arrangement the screen can switch to shares.
    	GetRelatedSongsTask getRelatedSongsTask = new GetRelatedSongsTask();
        getRelatedSongsTask.execute();
    }
    public class GetRelatedSongsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String ret = "";
            // The request also carries the device id and the upper-cased country code, which are
            // read on the background thread.
            String userIDVal = guitarTabsApp.getUniqueDeviceId();
            String userCountryCode = Tools.getUserCountryCode(guitarTabsApp).toUpperCase();

            Map<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("title", modelTab.getSongTitle());
            urlParams.put("userID", userIDVal);
            urlParams.put("countryCode", userCountryCode);
            urlParams.put("appType", "GTA");
            InputSource inputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://webservices.tabvendor.example/guitartab/api/getRelatedStoreSongs",
                            "GET", urlParams);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            SongStoreXmlHandler songshandler = new SongStoreXmlHandler();
            try {
                SAXParser parser = factory.newSAXParser();
                parser.parse(inputSource, songshandler);
                // Any exception from fetching or parsing is swallowed, leaving relatedSongsList as
                // it was.
                relatedSongsList = songshandler.getOwnedOrSearchResultSongStoreItems();
            } catch (Exception e) {
            	e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // When the list has items, the block is filled and expanded; otherwise header and
            // block are both hidden.
            if (relatedSongsList != null && relatedSongsList.size() > 0) {
                loadRelatedSongsListData();
                toggleBlock(relatedSongsBlock, relatedSongsToggler, true);
            } else {
            	setBlockVisibility(relatedSongsHeader, relatedSongsBlock, View.GONE);
            }
        }
    }
    
    /**
     * Appends one row per related song, with the title and a detail line built by
     * TabBrowserService from genre, artist, difficulty and the genre list. Tapping a row opens the
     * store detail screen with the item's fields and FROM_TAB_INFO set to true.
     */
    public void loadRelatedSongsListData() {
        TabBrowserService tabBrowserService = TabBrowserService.getInstance();
        ArrayList<String> genres = tabBrowserService.getGenreList(guitarTabsApp);

        // Rows are appended without clearing the block first; this fill runs once per first load,
        // and a delete clears the block before the next first load.
        for (final SongStoreListItemVo item : relatedSongsList) {
            RelativeLayout relSong = (RelativeLayout)inflater.inflate(R.layout.list_related_item, null);
            TextView title = (TextView) relSong.findViewById(R.id.textLine);
            if (title != null) title.setText(item.getTitle());
            TextView detail = (TextView) relSong.findViewById(R.id.secondLine);
            if (detail != null) detail.setText(tabBrowserService.getDetailForTitleCategorizedItem(item.getGenre(), item.getArtist(), item.getDifficulty(), genres));
            
            relSong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TabSongInfoActivity.this, SongStoreDetailsVersion2Activity.class);

                    intent.putExtra("SONG_ID", item.getSongId());
                    intent.putExtra("TITLE", item.getTitle());
                    intent.putExtra("ARTIST", item.getArtist());
                    intent.putExtra("ALBUM", item.getAlbum());
                    intent.putExtra("GENRE", item.getGenre());
                    intent.putExtra("DIFFICULTY", item.getDifficulty());
                    intent.putExtra("IS_OWNED", item.isOwned());
                    intent.putExtra("CREDITS", item.getCredits());
                    intent.putExtra("DOWNLOADS", item.getDownloads());
                    intent.putExtra("COVER_ID", item.getCoverId());
                    // Ownership is sent under both "IS_OWNED" and "OWNED".
                    intent.putExtra("OWNED", item.isOwned());
                    intent.putExtra("FROM_TAB_INFO", true);

                    startActivity(intent);
                }
            });
            
            relatedSongsBlock.addView(relSong);
        }
    }
    
    
    // RELATED SONGS ARTIST
    private void setupRelatedSongsArtist() {
        // loadRelatedSongsArtistListData only appends, so on an artist change the previous
        // artist's rows are removed before the refetch.
        if (!firstLoad) { // if its not the first time then remove the items
        	relatedSongsArtistBlock.removeAllViews();
        }
        
        // Make the call to the REST Endpoint
        GetRelatedSongsArtistTask getRelatedSongsArtistTask = new GetRelatedSongsArtistTask();
        getRelatedSongsArtistTask.execute();
    }

    // Fetches store songs by the same artist and shows them in the related-by-artist block.
    public class GetRelatedSongsArtistTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String ret = "";

            // Pass in the arguments for REST Endpoint like userID, title, artist, appType
            String userIDVal = guitarTabsApp.getUniqueDeviceId();
            String userCountryCode = Tools.getUserCountryCode(guitarTabsApp).toUpperCase();
            Map<String, String> urlParams = new HashMap<String, String>();
            // Same request as for related songs plus the artist, so the results follow the artist
            // of the current tab.
            urlParams.put("title", modelTab.getSongTitle());
            urlParams.put("artist", modelTab.getSongArtist());
            urlParams.put("userID", userIDVal);
            urlParams.put("countryCode", userCountryCode);
            urlParams.put("appType", "GTA");
            InputSource songsInputSource = ApiConnectionUtil.getHttpResponseAsInputSource("https://webservices.tabvendor.example/guitartab/api/getRelatedStoreSongsArtist",
                            "GET", urlParams);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            SongStoreXmlHandler songshandler = new SongStoreXmlHandler();
            try {
                SAXParser parser = factory.newSAXParser();
                parser.parse(songsInputSource, songshandler);
                // Only a parse that completes replaces the list; any exception is swallowed and
                // the list is left as it was.
                relatedSongsArtistList = songshandler
                                .getOwnedOrSearchResultSongStoreItems();
            } catch (Exception e) {
            	e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            // Show the songs that share the same artist, or hide the block if there are none.
            if (relatedSongsArtistList != null && relatedSongsArtistList.size() > 0) {
                loadRelatedSongsArtistListData();
                toggleBlock(relatedSongsArtistBlock, relatedSongsArtistToggler, true);
            } else {
            	setBlockVisibility(relatedSongsArtistHeader, relatedSongsArtistBlock, View.GONE);
            }
        }
    }
    
    // Loop through all the song in this arraylist and put it into the UI
    public void loadRelatedSongsArtistListData() {
        // The genre list is fetched once per fill and shared by every row's detail text; tapping a
        // row opens the same store detail screen with the same extras as a related-song row.
        TabBrowserService tabBrowserService = TabBrowserService.getInstance();
        ArrayList<String> genres = tabBrowserService.getGenreList(guitarTabsApp);

        for (final SongStoreListItemVo item : relatedSongsArtistList) {
            RelativeLayout relSongArtist = (RelativeLayout) inflater.inflate(R.layout.list_related_item, null);
            TextView title = (TextView) relSongArtist.findViewById(R.id.textLine);
            if (title != null) title.setText(item.getTitle());
            TextView detail = (TextView) relSongArtist.findViewById(R.id.secondLine);
            if (detail != null) detail.setText(tabBrowserService.getDetailForTitleCategorizedItem(item.getGenre(), item.getArtist(), item.getDifficulty(), genres));

            relSongArtist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TabSongInfoActivity.this, SongStoreDetailsVersion2Activity.class);

                    intent.putExtra("SONG_ID", item.getSongId());
                    intent.putExtra("TITLE", item.getTitle());
                    intent.putExtra("ARTIST", item.getArtist());
                    intent.putExtra("ALBUM", item.getAlbum());
                    intent.putExtra("GENRE", item.getGenre());
                    intent.putExtra("DIFFICULTY", item.getDifficulty());
                    intent.putExtra("IS_OWNED", item.isOwned());
                    intent.putExtra("CREDITS", item.getCredits());
                    intent.putExtra("DOWNLOADS", item.getDownloads());
                    intent.putExtra("COVER_ID", item.getCoverId());
                    intent.putExtra("OWNED", item.isOwned());
                    intent.putExtra("FROM_TAB_INFO", true);

                    startActivity(intent);
                }
            });
            
            relatedSongsArtistBlock.addView(relSongArtist);
        }
    }
    
    
    
    private void toggleBlock(View block, ImageButton btnHeader, boolean isShown) {
    	// Shows or collapses the section's content and sets the matching header icon: collapse
    	// while shown, expand while hidden. The header's own visibility and the section's flag are
    	// left untouched.
    	block.setVisibility(isShown ? View.VISIBLE : View.GONE);
    	btnHeader.setImageResource(isShown ? R.drawable.header_collapse : R.drawable.header_expand);
    }
}
