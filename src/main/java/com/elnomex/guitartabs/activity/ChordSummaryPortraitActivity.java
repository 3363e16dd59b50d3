/*
 * Shows one chord diagram from the loaded song on a portrait screen. onCreate reads the chord
 * index from the intent, then setUpUI wires the back button, takes the capo and chord data from
 * the song held by the application object, sets the title and calls drawChordDiagram, which builds
 * a ChordView and adds it to the layout container. After setup, a background task with no work is
 * started and a progress dialog is shown, which the task's onPostExecute dismisses through the
 * shared field.
 */
package com.elnomex.guitartabs.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.view.ChordView;
import com.elnomex.guitartabs.vo.GpChordDiagramDataVo;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

public class ChordSummaryPortraitActivity extends BaseActivity {

	private ProgressDialog progressDialog = null;
	private ChordView chordView;
	private GpChordDiagramDataVo cd;
	private LinearLayout chordViewChildContainer;
	/**
	 * Index into the chord list of the song's first track; stays 0 if the activity has no intent.
	 */
	private int chordID = 0;
	private int capo = 0;
	/**
	 * Stays -1 until onCreate reads it from the application; it is then handed to the ChordView.
	 */
	private int screenResolution = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set the screen view
		setContentView(R.layout.chord_summary_screen_port);

		// get the screen resolution from the application
		screenResolution = ((GuitarTabsApp) getApplicationContext()).getScreenResolution();

		// Check intent
		Intent intent = getIntent();
		if (intent != null) {
			// Falls back to 1 when the intent carries no "gpchord" extra.
			chordID = intent.getIntExtra("gpchord", 1);
		}

		try {

			// initialize ui
			setUpUI();

			// show progress dialog
			AppInitialization task = new AppInitialization();
			// onPostExecute is posted to the main thread, which is still inside onCreate, so
			// progressDialog is assigned on the next line before the task's dismiss call runs.
			task.execute();
			progressDialog = ProgressDialog.show(this, null, getText(R.string.loading_dialog), true);
		} catch (Exception e) {
			// Any setup failure is logged and closes the screen, for example a null song leaving
			// cd null so cd.getName() throws, or a chord index past the end of the list.
			Log.e(getResources().getString(R.string.app_name) + ": Error ", String.valueOf(e.getMessage()), e);
			finish();
		}

	}

	private void setUpUI() {

		// back button
		final LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
		if (btnBack != null) {
			final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
			final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
			if (btnMidBack != null) {
				btnMidBack.setText(getResources().getString(R.string.button_back_default));
			}
			// Swaps the three back-button pieces between pressed and unpressed images on down and
			// up events.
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
					// Returning false leaves the event unconsumed, so the click listener below
					// still fires and closes the screen.
					return false;
				}
			});
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}

		GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
		GpSongVo gpSong = appContext.getGpSong();
		if (gpSong != null) {
			// Capo comes from the currently selected track, while the chord on the next line
			// always comes from track 0.
			capo = gpSong.getTrackHeaders().get(appContext.getTrackSelected()).getCapo();
			cd = gpSong.getTrackHeaders().get(0).getChordsList().get(chordID);
		}

		TextView title = (TextView) findViewById(R.id.chord_summary_title);

		String chordName = cd.getName().trim();
		Log.i("CHORD INFO", "getChordFingeringDisplayed " + cd.getChordFingeringDisplayed() + " getNumBarres " + cd.getNumBarres());
		// The name is trimmed and compared without case to the unnamed placeholder, which gives an
		// empty title; otherwise the untrimmed name is shown.
		if (chordName.equalsIgnoreCase(getResources().getString(R.string.chord_unnamed))) {
			title.setText("");
		} else {
			title.setText(cd.getName());
		}

		// get reference to container
		chordViewChildContainer = (LinearLayout) findViewById(R.id.chord_view_content);

		drawChordDiagram();
	}

	private void drawChordDiagram() {
		// create chord diagram view
		chordView = new ChordView(getApplicationContext(), 1, capo, screenResolution);

		// set the chord data
		chordView.setDiagram(cd);

		Drawable chord = getResources().getDrawable(R.drawable.chords_display_port);

		// The offscreen bitmap takes its size from the portrait chord background drawable's
		// intrinsic width and height.
		Bitmap chordBitmap = Bitmap.createBitmap(chord.getIntrinsicWidth(), chord.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(chordBitmap);
		chordView.draw(canvas);

		// create layout params
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The view fills its container in both directions.
		chordView.setLayoutParams(linearParams);

		// add the content to the container
		chordViewChildContainer.addView(chordView);
	}

	/**
	 * Returns an empty string at once; its only effect is to dismiss the loading dialog from
	 * onPostExecute on the main thread.
	 */
	private class AppInitialization extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... args) {
			return "";
		}

		@Override
		protected void onPostExecute(final String res) {
			// dismiss the progress dialog
			progressDialog.dismiss();
		}
	}
}
