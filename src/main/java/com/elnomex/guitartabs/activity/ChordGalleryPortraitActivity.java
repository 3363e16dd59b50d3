/*
 * Shows every chord diagram on the loaded song's first track that shares the name of a tapped
 * chord, as a swipeable gallery with a page indicator. onCreate reads the chord name and index
 * from the intent, starts AppInitialization and shows a progress dialog. The task's onPostExecute
 * then runs setupModel, setupUI and setupGallery in that order on the UI thread, because setupUI
 * and setupGallery both read the cds list that setupModel fills. ChordViewAdapter turns each entry
 * of cds into a ChordView drawn with the selected track's capo. The gallery's selection listener
 * rebuilds the indicator so its highlighted dot follows the current position.
 */
package com.elnomex.guitartabs.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.view.ChordGallery;
import com.elnomex.guitartabs.view.ChordView;
import com.elnomex.guitartabs.view.PageIndicatorView;
import com.elnomex.guitartabs.vo.GpChordDiagramDataVo;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.util.ArrayList;

public class ChordGalleryPortraitActivity extends BaseActivity {

	private ProgressDialog progressDialog = null;

	/**
	 * Chords in gallery order. When a song is loaded, index 0 is the tapped chord and its
	 * same-named siblings follow. setupModel fills it, and setupUI, setupGallery and both
	 * indicator builders read it.
	 */
	private ArrayList<GpChordDiagramDataVo> cds;

	private LinearLayout pageIndicatorContainer;
	
	private ChordViewAdapter adapter;
	
	private ChordGallery gallery;
	
	/**
	 * Set from the "gpchordname" extra and compared with each chord's name in setupModel.
	 */
	private String chordName = "";
	
	/**
	 * Set from the "gpchord" extra, defaulting to 0 when absent; it indexes track 0's chord list.
	 */
	private int chordID = 0;
	
	private String logAppName = ""; 

	/**
	 * Capo of the selected track, passed to every ChordView the adapter creates.
	 */
	private int capo = 0;
	
	/**
	 * Read from GuitarTabsApp in onCreate and passed to each ChordView.
	 */
	private int screenResolution = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chords_gallery);
		
		screenResolution = ((GuitarTabsApp)getApplicationContext()).getScreenResolution();
		
		Intent intent = getIntent();
		if (intent != null) {
			chordName = intent.getStringExtra("gpchordname");
			chordID = intent.getIntExtra("gpchord", 0);
		}

		try {
			logAppName = getResources().getString(R.string.app_name);
			// execute is called before progressDialog is assigned. This works because
			// onPostExecute is posted to the UI thread and cannot run until onCreate returns, by
			// which time the dialog is set.
			new AppInitialization().execute();
			progressDialog = ProgressDialog.show(this, null,
					getResources().getString(R.string.loading_dialog), true);
		} catch (Exception e) {
			Log.e(logAppName + ": Error ", e.getMessage());
		}
	}

	/**
	 * Builds cds from the song held by GuitarTabsApp, then adds the first page indicator. The capo
	 * is taken from the selected track, but the chords are taken from track 0.
	 */
	private void setupModel() {
		cds = new ArrayList<GpChordDiagramDataVo>();
		GuitarTabsApp appContext = (GuitarTabsApp) ChordGalleryPortraitActivity.this
				.getApplicationContext();
		GpSongVo gpSong = appContext.getGpSong();
		if (gpSong != null) {
			capo = gpSong.getTrackHeaders().get(appContext.getTrackSelected()).getCapo();
			cds = new ArrayList<GpChordDiagramDataVo>();
			// The tapped chord goes first so the gallery opens on it, and the loop skips index
			// chordID so it is not added twice. Example: names [C, Am, C, G, c], chordName "C" and
			// chordID 2 give cds = [item 2, item 0, item 4], since the name test trims and ignores
			// case.
			cds.add(gpSong.getTrackHeaders().get(0).getChordsList().get(chordID)); // for Portrait Mode
			for (int c = 0; c < gpSong.getTrackHeaders().get(0).getChordsList().size(); c++) {
				GpChordDiagramDataVo cd = gpSong.getTrackHeaders().get(0)
						.getChordsList().get(c);
				if (c != chordID) {
					if (cd.getName().trim().equalsIgnoreCase(chordName.trim()))
						cds.add(cd);
				}
			}
		}
		// With no song loaded, cds stays empty and the indicator below is built for zero pages.
		pageIndicatorContainer = (LinearLayout) findViewById(R.id.page_indicator_content);
		if (pageIndicatorContainer != null) {

			// Position 0 starts highlighted, matching the tapped chord at cds index 0.
			PageIndicatorView indicatorView = new PageIndicatorView(
					getApplicationContext(), cds.size(), 0);

			Drawable indicator = getResources().getDrawable(
					R.drawable.page_indicator_select);
			// Each page gets three times the dot's intrinsic width. For example, a 10 px dot and 4
			// chords give a 120 px strip that is as tall as the dot.
			int indicatorWidth = (indicator.getIntrinsicWidth() * 3)
					* cds.size();
			Bitmap result = Bitmap.createBitmap(indicatorWidth,
					indicator.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			indicatorView.draw(canvas);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					indicatorWidth, indicator.getIntrinsicHeight());
			indicatorView.setLayoutParams(params);
			pageIndicatorContainer.addView(indicatorView);

			// Moves the container to the top of its parent's drawing order so it draws over its
			// siblings.
			pageIndicatorContainer.bringToFront();

		}
	}

	/**
	 * Wires the back button and sets the title from cds index 0, so it must run after setupModel.
	 * With no song loaded, cds is empty, get(0) throws, and onPostExecute's catch reports it.
	 */
	private void setupUI() {

		LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
		if (btnBack != null) {
			final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
			final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
			if (btnMidBack != null) {
				btnMidBack.setText(getResources().getString(
						R.string.button_back_default));
			}
			// Swaps the three button parts between pressed and unpressed images on down and up.
			// Returning false leaves the event unconsumed, so the click listener below still fires
			// and closes the activity.
			btnBack.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							if (btnLeftBack != null) {
								btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
							}
							if (btnRightBack != null) {
								btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
							}
							if (btnMidBack != null) {
								btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							if (btnLeftBack != null) {
								btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
							}
							if (btnRightBack != null) {
								btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
							}
							if (btnMidBack != null) {
								btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
							}
						}

						return false;
					}
				});
				btnBack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ChordGalleryPortraitActivity.this.finish();
					}

				});
		}
		
		TextView title = (TextView) findViewById(R.id.chord_summary_title);
		// This local shadows the chordName field. The title is left blank when the first chord's
		// trimmed name matches the chord_unnamed string, ignoring case.
		String chordName = cds.get(0).getName().trim();
		if (chordName.equalsIgnoreCase(getResources().getString(R.string.chord_unnamed))) {
			title.setText("");			
		} else {
			title.setText(cds.get(0).getName());			
		}
	}

	/**
	 * Installs the selection listener and fills a new ChordViewAdapter with cds in order, so
	 * gallery position n shows cds.get(n). Exceptions are logged here and not rethrown, so
	 * onPostExecute still goes on to dismiss the progress dialog.
	 */
	private void setupGallery() {
		try {
			gallery = (ChordGallery) findViewById(R.id.gallery);
			if (gallery != null) {
				gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Rebuilds the indicator from scratch for the newly selected position,
						// using the same width rule as setupModel. removeAllViews drops the
						// previous indicator before the new one is added.
						if (pageIndicatorContainer != null) {

							PageIndicatorView indicatorView = new PageIndicatorView(
									getApplicationContext(), cds.size(), position);

							Drawable indicator = getResources()
									.getDrawable(
											R.drawable.page_indicator_select);
							int indicatorWidth = (indicator
									.getIntrinsicWidth() * 3) * cds.size();
							Bitmap result = Bitmap.createBitmap(indicatorWidth,
									indicator.getIntrinsicHeight(),
									Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(result);
							indicatorView.draw(canvas);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									indicatorWidth,
									indicator.getIntrinsicHeight());
							indicatorView.setLayoutParams(params);

							pageIndicatorContainer.removeAllViews();
							pageIndicatorContainer.addView(indicatorView);

							pageIndicatorContainer.bringToFront();

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

				adapter = new ChordViewAdapter();
				for (GpChordDiagramDataVo cd : cds) {
					adapter.addItem(cd);
				}

				gallery.setAdapter(adapter);
			}
		} catch (Exception e) {
			Log.e(logAppName,
					"renderEffectsList: " + e.getMessage());
		}
	}

	/**
	 * Keeps its own list that addItem appends to, and each id equals its position. Every addItem
	 * call notifies observers, so filling n items triggers n refreshes.
	 */
	public class ChordViewAdapter extends BaseAdapter {

		private ArrayList<GpChordDiagramDataVo> mData = new ArrayList<GpChordDiagramDataVo>();
		private LayoutInflater mInflater;

		public ChordViewAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(GpChordDiagramDataVo item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		public int getCount() {
			return mData.size();
		}

		public GpChordDiagramDataVo getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh item layout on each call instead of reusing convertView. It then builds
		 * a new ChordView for the chord at position, with second argument 1, the activity's capo
		 * and the screen resolution, sized to fill the item's container.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chord_gallery_item_port, null);
			holder.id = position;
			holder.chordsId = mData.get(position).getChordId();
			holder.chordsName = mData.get(position).getName();
			holder.chordViewChildContainer = (LinearLayout) convertView.findViewById(R.id.chord_view_content);
			final ChordView chordView = new ChordView(getApplicationContext(), 1, capo, screenResolution);
			chordView.setDiagram(mData.get(position));
			
			Drawable chord = getResources().getDrawable(
					R.drawable.chords_display_port);
			// The diagram is drawn once onto an offscreen bitmap sized like the
			// chords_display_port drawable before being placed in the layout.
			Bitmap result = Bitmap.createBitmap(chord.getIntrinsicWidth(),
					chord.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			chordView.draw(canvas);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			chordView.setLayoutParams(params);
			holder.chordViewChildContainer.addView(chordView);
			holder.chordViewChildContainer.bringToFront();

			return convertView;
		}

	}

	/**
	 * Holds an item's position, chord id, name and diagram container, filled in by getView.
	 */
	public static class ViewHolder {
		public int id;
		public int chordsId;
		public String chordsName;
		public LinearLayout chordViewChildContainer;
	}

	private class AppInitialization extends AsyncTask<Void, Void, String> {

		/**
		 * setupModel adds the page indicator to the window, so it runs in onPostExecute on the UI
		 * thread; any exception there is shown as the internal-error dialog.
		 */
		protected String doInBackground(Void... voids) {
			String ret = "";
			return ret;
		}

		/**
		 * Picks an error dialog by comparing result, ignoring case, with three Constants values;
		 * any other value builds the screen.
		 */
		protected void onPostExecute(String result) {
			Context ctx = ChordGalleryPortraitActivity.this;
			String okay = ChordGalleryPortraitActivity.this.getResources()
					.getString(R.string.alert_dialog_okay);
			if (result.equalsIgnoreCase(Constants.HTTP_ERROR)) {
				progressDialog.dismiss();
				showDialog(
						ctx,
						logAppName,
						getResources().getString(
								R.string.alert_dialog_internal_error), okay);
			} else if (result
					.equalsIgnoreCase(Constants.HTTP_TIMEOUT_CONNECTION)) {
				progressDialog.dismiss();
				showDialog(ctx, logAppName, getResources().getString(
						R.string.alert_dialog_connection_timeout), okay);
			} else if (result
					.equalsIgnoreCase(Constants.HTTP_TIMEOUT_SOCKET)) {
				progressDialog.dismiss();
				showDialog(ctx, logAppName, getResources().getString(
						R.string.alert_dialog_socket_timeout), okay);
			} else {
				try {
					setupModel();
					setupUI();
					setupGallery();
					// Dismisses the progress dialog only if it is still showing.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					progressDialog.dismiss();
					showDialog(ctx, logAppName, getResources().getString(
							R.string.alert_dialog_internal_error), okay);
				}
			}

		}

	};

	/**
	 * Builds a non-cancelable alert with the app icon and one button whose listener does nothing.
	 * Pressing it just closes the dialog and leaves the activity open.
	 */
	private void showDialog(Context ctx, String title, String message,
			String button) {
		AlertDialog ad = new AlertDialog.Builder(ctx).create();
		ad.setTitle(title);
		ad.setIcon(R.drawable.icon_gta);
		ad.setMessage(message);
		ad.setCancelable(false);
		ad.setButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.show();
	}

}
