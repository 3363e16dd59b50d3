/*
 * Shows the chords of the loaded song's first track as a sectioned list grouped by first letter,
 * and opens a detail screen for the chord the user taps. onCreate picks the layout for the current
 * orientation and starts AppInitialization. Its background step fills chordsList, categorizedList
 * and capo. Its UI-thread step then wires the top bar and builds the adapter, so views are only
 * touched once the model fields are set. List touches go through MyGestureDetector, whose
 * callbacks share selectedItem to highlight and unhighlight rows and to launch the gallery or
 * summary activity.
 */
package com.elnomex.guitartabs.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.view.ChordViewIcon;
import com.elnomex.guitartabs.vo.ChordsCategoryListVo;
import com.elnomex.guitartabs.vo.GpChordDiagramDataVo;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * List of chords and their diagram data
 */
public class ChordsActivity extends BaseListActivity {

	/**
	 * Shown only from onCreate; every branch of onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog = null;
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;

	private boolean rotated = false;
	private String logAppName = "";

	private LinearLayout topbar;
	/**
	 * Top bar mode. 1 shows the bar, and 2 or any other value hides it. It is read only when
	 * chordsSetupUI runs.
	 */
	private int gpChordsEffects = 0;
	/**
	 * Row view found under the last down or tap. It is shared by the gesture callbacks so onScroll
	 * can clear the highlight that onDown applied.
	 */
	private View selectedItem;

	// Gesture threshold config
	private int REL_SWIPE_MIN_DISTANCE;
	/**
	 * Recomputed in pixels from the display density on every fling.
	 */
	private int REL_SWIPE_MAX_OFF_PATH;
	private int REL_SWIPE_THRESHOLD_VELOCITY;

	/**
	 * chordsList is the flat list that hasMoreChordsOfSameName scans, and categorizedList is its
	 * grouped form that renderChordsList turns into rows.
	 */
	private ArrayList<GpChordDiagramDataVo> chordsList;
	private ArrayList<ChordsCategoryListVo> categorizedList;
	private ChordsListAdapter adapter;

	// List item type constants
	private static final int TYPE_ITEM = 0;
	/**
	 * Adapter view types must lie in the range 0 to getViewTypeCount() - 1, so the two values are
	 * 0 and 1 and the count is 2.
	 */
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	/**
	 * Taken from the selected track, while the chords themselves come from track 0; it is passed
	 * to every ChordViewIcon.
	 */
	private int capo;
	
	/**
	 * Stays -1 until setOrientationContentView reads it from the application object.
	 */
	private int screenResolution = -1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the task runs, because chordsSetupUI and renderChordsList
		// look up views in it.
		setOrientationContentView();

		// log active screen (flurry)
		FlurryUtils.logEvent(this, FlurryUtils.OPEN_CHORDS_LIST_EVENT);

		Intent intent = getIntent();

		// top bar visibility mode passed by the caller
		if (intent != null) gpChordsEffects = intent.getIntExtra("gpChordsEffects", gpChordsEffects);

		try {

			logAppName = getResources().getString(R.string.app_name);
			new AppInitialization().execute();
			// The dialog is shown after execute(). onPostExecute is posted to this same UI thread,
			// so it cannot run before onCreate returns and the dialog exists.
			progressDialog = ProgressDialog.show(ChordsActivity.this, null, getText(R.string.loading_dialog),
					true);

		} catch (Exception e) {
			Log.e(getResources().getString(R.string.app_name) + ": Error ", e.getMessage());
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Rotation replaces the content view, so the model and UI are rebuilt by a fresh task. No
		// progress dialog is shown for this run.
		setOrientationContentView();
		rotated = true;

		// next initialization
		this.logAppName = getResources().getString(R.string.app_name);
		new AppInitialization().execute();

	}

	private void setOrientationContentView() {
		
		// Re-read each time a layout is set, so new chord icons use the current value.
		screenResolution = ((GuitarTabsApp) getApplicationContext()).getScreenResolution();
		
		// SENSOR/LANDSCAPE SUPPORT
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Orientations other than portrait and landscape set no layout here.
			setContentView(R.layout.chords_list_screen);
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.chords_list_screen_land);
		}

	}

	private void chordsListSetupModel() {

		chordsList = new ArrayList<GpChordDiagramDataVo>();

		GuitarTabsApp gta = (GuitarTabsApp) getApplicationContext();
		GpSongVo gpSong = gta.getGpSong();

		// With no song loaded, chordsList stays a new empty list and categorizedList is not
		// assigned.
		if (gpSong != null) {

			// Chords always come from track index 0. If the song has no track headers, get(0)
			// throws, and doInBackground turns that into HTTP_ERROR.
			chordsList = gpSong.getTrackHeaders().get(0).getChordsList();
			categorizedList = categorizeChords(chordsList);
			// Uses the track the user selected, which may differ from track 0 used above.
			capo = gpSong.getTrackHeaders().get(gta.getTrackSelected()).getCapo();

		}

	}

	/**
	 * Render UI elements
	 */
	private void chordsSetupUI() {

		topbar = (LinearLayout) findViewById(R.id.top_navbar);

		// Only 1 shows the bar; 2 and any other value hide it.
		if (this.gpChordsEffects == 1) {
			topbar.setVisibility(LinearLayout.VISIBLE);
		} else if (this.gpChordsEffects == 2) {
			topbar.setVisibility(LinearLayout.GONE);
		} else {
			// hidden by default
			topbar.setVisibility(LinearLayout.GONE);
		}

		// back button
		if (topbar.getVisibility() == LinearLayout.VISIBLE) {
			LinearLayout btnBack = (LinearLayout)findViewById(R.id.btn_back);
			if(btnBack != null) {
				
				final ImageButton btnLeftBack = (ImageButton)findViewById(R.id.btn_back_left);
				final ImageButton btnRightBack = (ImageButton)findViewById(R.id.btn_back_right);
				final TextView btnMidBack = (TextView)findViewById(R.id.btn_back_mid);
				
				if(btnMidBack != null) {
					btnMidBack.setText(getResources().getString(R.string.button_back_default));
				}
				
				// Swaps the three back-button pieces between pressed and unpressed images.
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				btnBack.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						// control the back button's button press action 
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							if(btnLeftBack != null) {
								btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
							}
							if(btnRightBack != null) {
								btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
							}
							if(btnMidBack != null) {
								btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
							}
						}
						else if(event.getAction() == MotionEvent.ACTION_UP) {
							if(btnLeftBack != null) {
								btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
							}
							if(btnRightBack != null) {
								btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
							}
							if(btnMidBack != null) {
								btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
							}
						}
						
						// call the OnClickListener at the same time
						return false;
					}
				});
				
				// back button click action listener
				btnBack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
			}
		}

		// Cleared once the UI is rebuilt; onConfigurationChanged sets it before each rebuild.
		rotated = false;

	}

	/**
	 * Builds a non-cancelable alert whose single button has an empty handler, so pressing it
	 * simply closes the dialog.
	 */
	private void showDialog(Context context, String title, String message, String buttonMessage) {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setIcon(R.drawable.icon_gta);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setButton(buttonMessage, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();

	}

	/**
	 * Flattens the categories into adapter rows: a separator row, built from a blank
	 * GpChordDiagramDataVo carrying only the category name, then that category's chords. For
	 * example, A:[Am, A7] and C:[C] become positions 0 sep A, 1 Am, 2 A7, 3 sep C, 4 C, with
	 * separators at {0, 3}.
	 */
	private void renderChordsList() {

		try {

			adapter = new ChordsListAdapter();

			for (ChordsCategoryListVo cat : categorizedList) {

				GpChordDiagramDataVo c = new GpChordDiagramDataVo();
				c.setName(cat.getCategory());

				// render category item
				adapter.addSeparatorItem(c);

				for (GpChordDiagramDataVo chrd : cat.getList()) {

					// render chord item
					adapter.addItem(chrd);

				}

			}

			setListAdapter(adapter);

			// Registering gesture detection
			gestureDetector = new GestureDetector(new MyGestureDetector());

			// Registering gesture detection
			gestureDetector = new GestureDetector(new MyGestureDetector());
			// Every touch on the list is forwarded to the gesture detector. Because the adapter
			// disables all rows, taps reach the activity only through these callbacks.
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};

			getListView().setOnTouchListener(gestureListener);

		} catch (Exception e) {
			// general exception handler, log error to LogCat
			Log.e(logAppName, "renderEffectsList: " + e.getMessage());
		}

	}

	/**
	 * Only changes the field; the bar changes the next time chordsSetupUI runs.
	 */
	public void hideTopNavBar() {
		this.gpChordsEffects = 2;
	}

	public void showTopNavBar() {
		this.gpChordsEffects = 1;
	}

	/**
	 * Attached as the tag of every row by getView. The gesture callbacks read type, chordsName and
	 * chordsId from it to decide what a touch does.
	 */
	public static class ViewHolder {
		public int id;
		public int type;
		public TextView chordsNameText;
		public String chordsName;
		public ImageView chordsIcon;
		public int chordsId;

		public TextView chordsTrackText;
		public TextView chordsMeasureText;

		public ChordViewIcon chordIconImage;
		public AbsoluteLayout chordViewChildContainer;

	}

	/**
	 * Every callback returns false, so no touch event is consumed here.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// get list view
			final ListView lv = getListView();

			// Scrolling after a down restores the normal background on the highlighted chord row.
			if ((lv != null) && (selectedItem != null)) {

				ViewHolder holder = (ViewHolder) selectedItem.getTag();

				if ((holder != null) && (holder.type == TYPE_ITEM)) {
					selectedItem.setBackgroundResource(R.drawable.tab_view_cell);
				}

			}

			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			// get list view
			final ListView lv = getListView();

			if ((lv != null) && (lv.getChildCount() > 0)) {

				if (e != null) {

					// pointToPosition gives an adapter position, and subtracting the first visible
					// position gives the child index. For example, first visible 10 and a touch on
					// position 12 give child 2. A touch outside any row yields -1
					// (INVALID_POSITION), and getChildAt then returns null.
					int pos = lv.pointToPosition((int) e.getX(), (int) e.getY());
					int firstvisible = lv.getFirstVisiblePosition();
					int relativePos = pos;
					if (firstvisible != 0) {
						relativePos = pos - firstvisible;
					}

					selectedItem = lv.getChildAt(relativePos);

					if (selectedItem != null) {

						ViewHolder holder = (ViewHolder) selectedItem.getTag();

						// Separator rows are never highlighted.
						if ((selectedItem != null) && (holder != null) && (holder.type == TYPE_ITEM)) {
							selectedItem.setBackgroundResource(R.drawable.tab_view_cell_selected);
						}

					}

				}

			}

			return false;

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			// get list view
			final ListView lv = getListView();

			if ((lv != null) && (lv.getChildCount() > 0)) {

				if (e != null) {

					int pos = lv.pointToPosition((int) e.getX(), (int) e.getY());
					int firstvisible = lv.getFirstVisiblePosition();
					int relativePos = pos;
					if (firstvisible != 0) {
						relativePos = pos - firstvisible;
					}

					View item = lv.getChildAt(relativePos);

					if (item != null) {

						ViewHolder holder = (ViewHolder) item.getTag();
						// A tap also records the row so a later scroll can reset its background.
						selectedItem = item;

						if ((holder != null) && (holder.type == TYPE_ITEM)) {

							selectedItem.setBackgroundResource(R.drawable.tab_view_cell);

							// When another chord shares the name, the gallery is opened with the
							// name and id. Otherwise the summary gets only the id. The landscape
							// or portrait activity is chosen from the current orientation.
							boolean more = hasMoreChordsOfSameName(holder.chordsName);

							if (more) {

								if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

									Intent intent = new Intent(ChordsActivity.this,
											com.elnomex.guitartabs.activity.ChordGalleryActivity.class);
									intent.putExtra("gpchordname", holder.chordsName);
									intent.putExtra("gpchord", holder.chordsId);
									startActivity(intent);

								} else {

									Intent intent = new Intent(ChordsActivity.this,
											com.elnomex.guitartabs.activity.ChordGalleryPortraitActivity.class);
									intent.putExtra("gpchordname", holder.chordsName);
									intent.putExtra("gpchord", holder.chordsId);
									startActivity(intent);

								}

							} else {

								if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

									Intent intent = new Intent(ChordsActivity.this,
											com.elnomex.guitartabs.activity.ChordSummaryActivity.class);
									intent.putExtra("gpchord", holder.chordsId);
									startActivity(intent);

								} else {

									Intent intent = new Intent(ChordsActivity.this,
											com.elnomex.guitartabs.activity.ChordSummaryPortraitActivity.class);
									intent.putExtra("gpchord", holder.chordsId);
									startActivity(intent);

								}

							}

						}

					}

				}

			}

			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// calculate gesture threshold
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// The dp value is scaled by densityDpi/160 and rounded. For example, at densityDpi
			// 240, 120 * 240 / 160 + 0.5 gives 180 pixels.
			REL_SWIPE_MIN_DISTANCE = (int) (120.0f * metrics.densityDpi / 160.0f + 0.5);
			REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * metrics.densityDpi / 160.0f + 0.5);
			REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * metrics.densityDpi / 160.0f + 0.5);

			// get list view
			final ListView lv = getListView();

			if ((lv != null) && (lv.getChildCount() > 0)) {

				if (e1 != null && e2 != null) {

					int pos = lv.pointToPosition((int) e1.getX(), (int) e1.getY());
					int firstvisible = lv.getFirstVisiblePosition();
					int relativePos = pos;
					if (pos != 0) {
						relativePos = pos - firstvisible;
					}

				}

			}

			return false;

		}

	}

	/**
	 * Initialization task
	 * 
	 */
	private class AppInitialization extends AsyncTask<Void, Void, String> {

		/*
		 * Background
		 */
		protected String doInBackground(Void... params) {

			// An empty result means success. Any exception while building the model becomes
			// HTTP_ERROR.
			String ret = "";

			try {

				// Runs off the UI thread and only assigns fields; views are touched later in
				// onPostExecute.
				chordsListSetupModel();

			} catch (Exception e) {

				ret = Constants.HTTP_ERROR;
			}

			return ret;

		}

		/*
		 * UI feedback
		 */
		protected void onPostExecute(String result) {

			Context ctx = ChordsActivity.this;
			String appName = getResources().getString(R.string.app_name);
			String okayButton = getResources().getString(R.string.alert_dialog_okay);

			// On any error result, the dialog is dismissed, an alert is shown, and no list is
			// built.
			if (result.equalsIgnoreCase(Constants.HTTP_ERROR)) {

				progressDialog.dismiss();
				showDialog(ctx, appName, ChordsActivity.this.getResources().getString(R.string.alert_dialog_internal_error),
						okayButton);

			} else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_CONNECTION)) {

				progressDialog.dismiss();
				showDialog(ctx, appName,
						ChordsActivity.this.getResources().getString(R.string.alert_dialog_connection_timeout), okayButton);

			} else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_SOCKET)) {

				progressDialog.dismiss();
				showDialog(ctx, appName, ChordsActivity.this.getResources().getString(R.string.alert_dialog_socket_timeout),
						okayButton);

			} else {

				try {

					// The top bar is set up first, then the list; the progress dialog is dismissed
					// only after both complete. An exception here shows the internal error alert
					// instead.
					chordsSetupUI();
					renderChordsList();

					progressDialog.dismiss();

				} catch (Exception e) {

					progressDialog.dismiss();
					showDialog(ctx, appName, ChordsActivity.this.getResources().getString(R.string.alert_dialog_internal_error),
							okayButton);
				}

			}

		}

	}

	/**
	 * Keeps chords and separators in one flat list, mData, and records which positions are
	 * separators in mSeparatorsSet.
	 */
	private class ChordsListAdapter extends BaseAdapter {

		private ArrayList<GpChordDiagramDataVo> mData = new ArrayList<GpChordDiagramDataVo>();
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		private LayoutInflater mInflater;

		public ChordsListAdapter() {

			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public boolean isEnabled(int position) {

			// items are not selectable; taps are handled by the gesture detector
			return false;

		}

		public void addItem(final GpChordDiagramDataVo item) {

			mData.add(item);
			// The list is refreshed after each append.
			notifyDataSetChanged();

		}

		public void addSeparatorItem(final GpChordDiagramDataVo item) {

			mData.add(item);
			// save separator position
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();

		}

		@Override
		public int getItemViewType(int position) {

			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;

		}

		@Override
		public int getViewTypeCount() {

			return TYPE_MAX_COUNT;

		}

		@Override
		public int getCount() {

			return mData.size();

		}

		@Override
		public GpChordDiagramDataVo getItem(int position) {

			return mData.get(position);

		}

		@Override
		public long getItemId(int position) {

			// The item id is simply the position.
			return position;

		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new holder is made and a fresh row inflated on every call, so convertView is never
			// reused.
			ViewHolder holder = new ViewHolder();
			int type = getItemViewType(position);

			switch (type) {

			case TYPE_ITEM:

				convertView = mInflater.inflate(R.layout.chord_list_item, null);

				holder.id = position;
				holder.chordsId = mData.get(position).getChordId();
				holder.chordsNameText = (TextView) convertView.findViewById(R.id.chord_name);
				
				String nm = mData.get(position).getName().trim();
				// Names matching chord_unnamed show blank text, while holder.chordsName keeps the
				// raw name used for duplicate matching.
				if(!nm.equalsIgnoreCase(getResources().getString(R.string.chord_unnamed))) {
					holder.chordsNameText.setText(mData.get(position).getName());
				}
				else {
					holder.chordsNameText.setText("");
				}

				holder.chordsName = mData.get(position).getName();
				holder.chordsIcon = (ImageView) convertView.findViewById(R.id.chord_icon);

				// chord track
				holder.chordsTrackText = (TextView) convertView.findViewById(R.id.chord_track_name);
				holder.chordsTrackText.setText(getResources().getString(R.string.chord_track) + " " + mData.get(position).getTrackName());

				// chord measure
				holder.chordsMeasureText = (TextView) convertView.findViewById(R.id.chord_measure);
				// The stored measure is shown 1-based, so a stored 0 displays as 1.
				holder.chordsMeasureText.setText(getResources().getString(R.string.chord_measure) + " " + (mData.get(position).getMeasure() + 1));

				holder.chordViewChildContainer = (AbsoluteLayout) convertView.findViewById(R.id.chord_view_icon_content);

				// Each row gets its own ChordViewIcon, built with the activity's capo and
				// screenResolution.
				ChordViewIcon chordIcon = new ChordViewIcon(getApplicationContext(), capo, screenResolution);
				chordIcon.setDiagram(mData.get(position));

				Drawable empty = getResources().getDrawable(R.drawable.chords_display_preview);

				Bitmap result = Bitmap.createBitmap(empty.getIntrinsicWidth(), empty.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				chordIcon.draw(canvas);

				// place at the top-left corner, sized like the preview drawable
				AbsoluteLayout.LayoutParams chordLayoutParams = new AbsoluteLayout.LayoutParams(empty.getIntrinsicWidth(), empty.getIntrinsicHeight(), 0, 0);
				chordIcon.setLayoutParams(chordLayoutParams);

				holder.chordViewChildContainer.addView(chordIcon);
				// Raises the icon container above its siblings in the row.
				holder.chordViewChildContainer.bringToFront();

				// item active
				convertView.setEnabled(true);

				break;

			case TYPE_SEPARATOR:

				convertView = mInflater.inflate(R.layout.list_item_divider, null);

				holder.id = position;

				holder.chordsNameText = (TextView) convertView.findViewById(R.id.textLine);
				// Shows the category letter, or an empty line for the unspecified category.
				holder.chordsNameText.setText(mData.get(position).getName());

				break;

			}

			// The tag is set for both row types. type is written afterwards on the same holder
			// object, so readers of the tag still see it.
			convertView.setTag(holder);
			holder.type = type;

			return convertView;

		}

	}

	/**
	 * Groups chords under the upper-cased first letter of their name, in order of first
	 * appearance. Chords whose trimmed name matches chord_unnamed go under that string, and chords
	 * whose trimmed name is empty go under the unspecified category. If an exception occurs, it
	 * is logged and the categories built so far are returned.
	 */
	public ArrayList<ChordsCategoryListVo> categorizeChords(ArrayList<GpChordDiagramDataVo> chordsList) {

		// cats and ret grow together for lettered categories, so a name's index in cats is its
		// category's index in ret. For example, Am, C, A7 and a blank name give A:[Am, A7], C:[C],
		// then the unspecified category with the blank chord last.
		ArrayList<ChordsCategoryListVo> ret = new ArrayList<ChordsCategoryListVo>();

		try {
			
			ChordsCategoryListVo unspecifiedList = new ChordsCategoryListVo();
			ArrayList<String> cats = new ArrayList<String>();
	
			String str = "";
	
			for (GpChordDiagramDataVo fxd : chordsList) {
	
				String nm = fxd.getName().trim();
				if(nm.equalsIgnoreCase(getResources().getString(R.string.chord_unnamed))) {
					str = getResources().getString(R.string.chord_unnamed);
				}
				else if (nm.length() == 0) {
					str = "";
				}
				else {
					// The letter is taken from the untrimmed name, so a leading space yields a
					// category of " ".
					str = (fxd.getName().charAt(0) + "").toUpperCase();
				}
	
				// Reached for names that trim to empty, where str was assigned the empty literal
				// above.
				if (str == "") { // unspecified category
	
					// The unspecified list has no backing list until its first chord, so an empty
					// category is never added.
					if (unspecifiedList.getList() == null) {
	
						unspecifiedList.initializeList();
						unspecifiedList.setCategory("");
						unspecifiedList.addChord(fxd);
	
					} else {
	
						unspecifiedList.addChord(fxd);
	
					}
	
					continue;
	
				}
				if (cats.contains(str)) { // cat exists
	
					// get the category list and add the chord data
					ret.get(cats.indexOf(str)).addChord(fxd);
	
				} else { // cat does not exist
	
					ChordsCategoryListVo casdas = new ChordsCategoryListVo();
					casdas.initializeList();
					casdas.setCategory(str);
					casdas.addChord(fxd);
					// add category to list
					ret.add(casdas);
					// add category tracker
					cats.add(str);
	
				}
	
			}
	
			// add list of unspecified category chords
			if (unspecifiedList.getList() != null) {
				// Appended after the loop, so the unspecified group always comes last.
				ret.add(unspecifiedList);
			}
			
		}
		catch(Exception e) {
			// Only the message is logged; the categories built before the exception are still
			// returned.
			Log.e("ERROR", e.getMessage());
		}

		return ret;

	}

	/**
	 * Returns true as soon as a second chord matches, false for zero or one match. Both the stored
	 * name and chordName are trimmed before the case-insensitive compare. For example, two "Am"
	 * entries give true.
	 */
	private boolean hasMoreChordsOfSameName(String chordName) {

		int ctr = 0;

		// A null or empty list gives false without comparing any names.
		if ((chordsList != null) && (chordsList.size() > 0)) {

			for (GpChordDiagramDataVo cd : chordsList) {

				if (cd.getName().trim().equalsIgnoreCase(chordName.trim())) {
					
					if(ctr == 0) {
						ctr++;
					}
					else if(ctr > 0) {
						ctr++;
						return true;
					}
					
				}

			}

		}

		return false;

	}

}
