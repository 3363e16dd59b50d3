package com.elnomex.guitartabs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.GtaExceptionHandler;
import com.elnomex.guitartabs.business.TabBrowserService;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.model.TabBrowserModel;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.util.DownloadSongUtil;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.util.Utility;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.MidiOutputPort;
import com.elnomex.guitartabs.vo.SoundFont;
import com.elnomex.guitartabs.vo.SoundFontRange;
import com.elnomex.guitartabs.vo.TabBrowserCategoryListVo;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The local tab library and the app's start screen. On start it classifies the screen, seeds the
 * sample tabs and the preloaded sound fonts on the first run, then lists the tabs of the database
 * grouped by the chosen order (title, artist, difficulty or genre) or filtered by the search text.
 * A tap opens the tab's info; the edit button shows a delete button on each row (and, on a
 * tablet, a tap then opens the info editor).
 */
public class TabBrowserActivity extends BaseListActivity {

	/**
	 * Rows of the sample tabs: title, artist, difficulty, genre, filename, fileformat, source,
	 * deleted, interpreter and cover-art asset, as TabBrowserService.createSampleListItems reads
	 * them. Each file is an asset copied into the files directory.
	 */
	private static final int[] LITE_SAMPLE_TABS = { R.array.lite_tab_1, R.array.lite_tab_2, R.array.lite_tab_3 };

	private GuitarTabsApp appContext;
	private SQLiteDbAdapter dbHelper;
	private Cursor cursor;
	private TabBrowserListAdapter adapter;
	private boolean editMode = false;
	private String logAppName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		appContext = (GuitarTabsApp) getApplicationContext();
		logAppName = getResources().getString(R.string.app_name);
		dbHelper = new SQLiteDbAdapter(this);
		Thread.setDefaultUncaughtExceptionHandler(new GtaExceptionHandler(appContext));

		setScreenResolution();

		SharedPreferences settings = getSharedPreferences("GTAPrefFile", Context.MODE_PRIVATE);
		appContext.setFirstTime(settings.getBoolean("firstTime", true));
		if (appContext.isFirstTime()) {
			createSampleTabs();
			createPreloadedSoundFonts();
			Utility.copySoundfontsFromAssetsToSDCard(this);
			settings.edit().putBoolean("firstTime", false).commit();
			FlurryUtils.logEvent(this, FlurryUtils.FRESH_INSTALL);
		}

		setupSearchBar();
		setupSorter();
		setupEditButton();
		setupNavigation();
		loadTabs();
	}

	/**
	 * Tab info, its editor and the tablet popout may have changed or deleted rows, so the list is
	 * read again whenever one of them returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		appContext.setHasDeletedFromSongInfo(false);
		appContext.setSavedFromEditInfoPopup(false);
		loadTabs();
	}

	/**
	 * Works out the screen class that the renderers and layouts read, from the smallest width in
	 * dp (tablets) or the long side in pixels (phones), and the tablet flag from it.
	 */
	private void setScreenResolution() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
		int smallestWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
		int screenResolution;
		if (smallestWidthDp >= 720) {
			screenResolution = Constants.WINDOW_TAB_10;
		} else if (smallestWidthDp >= 600) {
			screenResolution = Constants.WINDOW_TAB;
		} else if (longSide <= 480) {
			screenResolution = Constants.WINDOW_HVGA;
		} else if (longSide >= 1184) {
			screenResolution = Constants.WINDOW_NEXUS;
		} else {
			screenResolution = Constants.WINDOW_DEFAULT;
		}
		appContext.setScreenResolution(screenResolution);
		appContext.setRunningTabletVersion(DeviceUtil.isDeviceForTabletVersion(screenResolution));
	}

	/**
	 * First run: copies each sample tab's Guitar Pro file from the assets into the files directory
	 * and adds its row, with the search text built as the store download builds it.
	 */
	private void createSampleTabs() {
		String[][] rows = new String[LITE_SAMPLE_TABS.length][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = getResources().getStringArray(LITE_SAMPLE_TABS[i]);
		}
		ArrayList<String> genres = TabBrowserService.getInstance().getGenreList(this);
		ArrayList<TabBrowserListItemVo> samples = TabBrowserService.getInstance().createSampleListItems(getAssets(), rows);
		for (TabBrowserListItemVo tab : samples) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				in = getAssets().open(tab.getSongFilename());
				out = new FileOutputStream(new File(getFilesDir(), tab.getSongFilename()));
				Utility.CopyStream(in, out);
				out.close();
				in.close();
				DownloadSongUtil.setTrackDetails(this, tab);
			} catch (Exception e) {
				Log.e(logAppName, "createSampleTabs: " + tab.getSongFilename() + ": " + e.getMessage());
				continue;
			} finally {
				closeQuietly(out);
				closeQuietly(in);
			}
			String search = tab.getSongTitle() + tab.getSongArtist() + tab.getSongDifficulty() + genres.get(Integer.parseInt(tab.getSongGenre()));
			dbHelper.open();
			dbHelper.createTab(tab.getSongTitle(), tab.getSongArtist(), tab.getSongDifficulty(), tab.getSongGenre(), search,
					tab.getSongFilename(), tab.getSongFileformat(), tab.getSongSource(), tab.getSongDeleted(),
					tab.getSongInterpreter(), tab.getSongCoverArt(), tab.getSongNumTracks(), tab.getSongInstruments(), 0);
			dbHelper.close();
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	/**
	 * First run: one sfonts row for each preloaded sound font, with the MIDI programs it serves as
	 * "first-last" and its path in the app's data directory.
	 */
	private void createPreloadedSoundFonts() {
		String[][] fonts = new String[Constants.PreloadedSoundFontCount][];
		for (int i = 0; i < fonts.length; i++) {
			SoundFontRange range = MidiOutputPort.midiRangeForSoundFont(i);
			fonts[i] = new String[] { MidiOutputPort.soundFonts().get(i), range.getStart() + "-" + range.end() };
		}
		dbHelper.open();
		for (SoundFont font : TabBrowserService.getInstance().createPreloadedSoundFonts(fonts)) {
			dbHelper.createSoundFont(font.getFilename(), font.getMidiInstrumentsSupported(), font.getDownloadedDate(),
					getFilesDir().getParent() + "/" + font.getFilename());
		}
		dbHelper.close();
	}

	private void setupSearchBar() {
		final EditText searchText = (EditText) findViewById(R.id.tab_browser_search_middle_edit_text);
		searchText.setText(appContext.getSearchValue());
		searchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				appContext.setSearchValue(s.toString());
				loadTabs();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		Button clear = (Button) findViewById(R.id.tab_browser_search_left_button);
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchText.setText("");
			}
		});
	}

	private void setupSorter() {
		Spinner sorter = (Spinner) findViewById(R.id.tab_browse_by);
		ArrayAdapter<CharSequence> sorts = ArrayAdapter.createFromResource(this, R.array.tab_browser_sorter, android.R.layout.simple_spinner_item);
		sorts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sorter.setAdapter(sorts);
		sorter.setSelection(appContext.getArrangeBy());
		sorter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != appContext.getArrangeBy()) {
					appContext.setArrangeBy(position);
					loadTabs();
				}
			}
			public void onNothingSelected(AdapterView<?> parent) { }
		});
	}

	private void setupEditButton() {
		Button edit = (Button) findViewById(R.id.tab_browser_top_nav_btn_edit);
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editMode = !editMode;
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The bottom bar opens the store, the web download, the Wi-Fi upload and the help. Each is
	 * told that it was opened from here through the app's previous and current activity codes.
	 */
	private void setupNavigation() {
		openOnClick(R.id.tab_browser_shop_btn, appContext.isRunningTabletVersion() ? TabletSongStoreActivity.class : SongStoreActivity.class, Constants.ACT_STORE);
		openOnClick(R.id.tab_browser_download_btn, DownloadTabActivity.class, Constants.ACT_BROWSER);
		openOnClick(R.id.tab_browser_upload_btn, UploadActivity.class, Constants.ACT_BROWSER);
		openOnClick(R.id.tab_browser_info_btn, HelpActivity.class, Constants.ACT_HELP);
	}

	private void openOnClick(int buttonId, final Class<?> screen, final int act) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appContext.setPreviousActivity(Constants.ACT_BROWSER);
				appContext.setCurrentActivity(act);
				startActivityForResult(new Intent(TabBrowserActivity.this, screen), 1);
			}
		});
	}

	/**
	 * Reads the tabs in the chosen order (codes 0 to 3), or those whose search text holds the
	 * search value (codes 4 to 7), groups them, shares the groups with the other screens and
	 * shows them.
	 */
	private void loadTabs() {
		int sort = appContext.getArrangeBy();
		String search = appContext.getSearchValue();
		dbHelper.open();
		if (search != null && search.trim().length() > 0) {
			sort += 4;
			cursor = dbHelper.searchTabsBy(search.trim(), sort);
		} else {
			cursor = dbHelper.fetchAllTabs(sort);
		}
		ArrayList<TabBrowserListItemVo> tabs = new ArrayList<TabBrowserListItemVo>();
		for (TabBrowserListItemVo tab : readTabs(cursor)) {
			// Soft-deleted rows stay in the table with deleted "1".
			if ("0".equals(tab.getSongDeleted())) {
				tabs.add(tab);
			}
		}
		// The Wi-Fi upload page lists every row and drops deleted ones itself.
		appContext.setAvailableTabs(readTabs(dbHelper.fetchAvailableTabs()));
		dbHelper.close();

		TabBrowserModel model = TabBrowserService.getInstance().setModel(this, tabs, sort);
		appContext.setTabBrowserList(model.tabBrowserList);

		adapter = new TabBrowserListAdapter();
		for (TabBrowserCategoryListVo category : model.tabBrowserList) {
			// Difficulty groups are the stored numbers, shown by name; search results form one
			// unnamed group, shown without a divider.
			String label = sort == 2 ? TabBrowserService.getInstance().getDifficultyString(category.getCategory(), this) : null;
			if (category.getCategory().length() > 0) {
				adapter.addSeparatorItem(label != null ? label : category.getCategory());
			}
			for (TabBrowserListItemVo tab : category.getList()) {
				adapter.addItem(tab);
			}
		}
		setListAdapter(adapter);
	}

	/**
	 * One item per row of a tabs query, which holds the columns _id to instruments and, in some
	 * queries, songid; the cursor is closed.
	 */
	private ArrayList<TabBrowserListItemVo> readTabs(Cursor cursor) {
		ArrayList<TabBrowserListItemVo> tabs = new ArrayList<TabBrowserListItemVo>();
		while (cursor.moveToNext()) {
			TabBrowserListItemVo tab = new TabBrowserListItemVo();
			tab.setSongID(cursor.getInt(0));
			tab.setSongTitle(cursor.getString(1));
			tab.setSongArtist(cursor.getString(2));
			tab.setSongDifficulty(cursor.getString(3));
			tab.setSongGenre(cursor.getString(4));
			tab.setSongFilename(cursor.getString(5));
			tab.setSongFileformat(cursor.getString(6));
			tab.setSongSource(cursor.getString(7));
			tab.setSongDeleted(cursor.getString(8));
			tab.setSongInterpreter(cursor.getString(9));
			tab.setSongCoverArt(cursor.getBlob(10));
			if (cursor.getColumnCount() > 13 && !cursor.isNull(13)) tab.setSongStoreId(cursor.getLong(13));
			tabs.add(tab);
		}
		cursor.close();
		return tabs;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TabBrowserListItemVo tab = (TabBrowserListItemVo) adapter.getItem(position);
		if (editMode && appContext.isRunningTabletVersion()) {
			Intent intent = new Intent(this, TabletEditInfoPopoutDialog.class);
			intent.putExtra("SONG_ID", tab.getSongID());
			intent.putExtra("TITLE", tab.getSongTitle());
			intent.putExtra("INTERPRETER", tab.getSongInterpreter());
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(this, TabSongInfoActivity.class);
			intent.putExtra("gpsongid", tab.getSongID());
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Asks first, then removes the tab's file and marks its row deleted, as tab info does.
	 */
	private void deleteTab(final TabBrowserListItemVo tab) {
		AlertDialog.Builder deleteTabDialog = new AlertDialog.Builder(this);
		deleteTabDialog.setMessage(getResources().getString(R.string.alert_dialog_delete_tab));
		deleteTabDialog.setPositiveButton(getResources().getString(R.string.alert_dialog_delete_tab_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new File(getFilesDir(), tab.getSongFilename()).delete();
				dbHelper.open();
				dbHelper.updateTabDeleteByFilename(tab.getSongFilename(), "1");
				dbHelper.close();
				loadTabs();
			}
		});
		deleteTabDialog.setNegativeButton(getResources().getString(R.string.alert_dialog_cancel), null);
		deleteTabDialog.show();
	}

	/**
	 * Tab rows and, before each group, a divider row with the group's name.
	 */
	private class TabBrowserListAdapter extends BaseAdapter {

		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;

		private ArrayList<Object> mData = new ArrayList<Object>();
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public void addItem(TabBrowserListItemVo item) {
			mData.add(item);
		}

		public void addSeparatorItem(String category) {
			mData.add(category);
		}

		@Override
		public int getItemViewType(int position) {
			return mData.get(position) instanceof String ? TYPE_SEPARATOR : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == TYPE_ITEM;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == TYPE_SEPARATOR) {
				if (convertView == null) convertView = mInflater.inflate(R.layout.list_item_divider, parent, false);
				((TextView) convertView.findViewById(R.id.textLine)).setText((String) mData.get(position));
				return convertView;
			}
			if (convertView == null) convertView = mInflater.inflate(R.layout.list_item, parent, false);
			final TabBrowserListItemVo tab = (TabBrowserListItemVo) mData.get(position);
			((TextView) convertView.findViewById(R.id.titleLine)).setText(tab.getSongTitle());
			((TextView) convertView.findViewById(R.id.secondLine)).setText(tab.getSongDetail());
			ImageView cover = (ImageView) convertView.findViewById(R.id.iv_icon);
			byte[] art = tab.getSongCoverArt();
			if (art != null) {
				cover.setImageBitmap(BitmapFactory.decodeByteArray(art, 0, art.length));
			} else {
				cover.setImageResource(R.drawable.icon_lite);
			}
			Button delete = (Button) convertView.findViewById(R.id.tab_browser_list_item_delete);
			delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleteTab(tab);
				}
			});
			return convertView;
		}
	}
}
