/*
 * Shows one chord diagram of the loaded song at full size, with a back button. onCreate logs an
 * analytics event, reads the chord index and runs setUpUI synchronously. setUpUI looks up the
 * chord on track 0 and the capo of the selected track, sets the title and has drawChordDiagram
 * place the view. AppInitialization does no background work, and its onPostExecute only dismisses
 * the progress dialog shown after the task was started.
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
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.view.ChordView;
import com.elnomex.guitartabs.vo.GpChordDiagramDataVo;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

public class ChordSummaryActivity extends BaseActivity {

	/**
	 * Index into track 0's chord list from the "gpchord" extra. It defaults to 1 here, where the
	 * gallery screen defaults to 0.
	 */
	private int chordID = 0;

	private ProgressDialog progressDialog = null;

	private GpChordDiagramDataVo cd;

	private LinearLayout chordViewChildContainer;

	/**
	 * Capo of the selected track, while the diagram itself comes from track 0.
	 */
	private int capo = 0;
	
	private ChordView chordView;
	
	private int screenResolution = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FlurryUtils.logEvent(this, FlurryUtils.OPEN_CHORDS_DETAIL_EVENT);
		
		setContentView(R.layout.chord_summary_screen);
		
		screenResolution = ((GuitarTabsApp)getApplicationContext()).getScreenResolution();
		
		Intent intent = getIntent();
		if (intent != null) {
			chordID = intent.getIntExtra("gpchord", 1);
		}

		try {
			setUpUI();
			// progressDialog is assigned after execute, but onPostExecute is posted to the UI
			// thread and only runs after onCreate returns, so the dismiss there finds it set.
			new AppInitialization().execute();
			progressDialog = ProgressDialog.show(this, null,
					getResources().getString(R.string.loading_dialog), true);
		} catch (Exception e) {
			Log.e(
					getResources().getString(R.string.app_name) + ": Error ",
					e.getMessage());
		}

	}
	
	private void setUpUI() {

		LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
		if (btnBack != null) {
			final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
			final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
			if (btnMidBack != null) {
				btnMidBack.setText(getResources().getString(
						R.string.button_back_default));
			}
			// Returning false keeps the event unconsumed, so the click listener below still
			// finishes the activity.
			btnBack.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (btnLeftBack != null) {
							btnLeftBack
									.setImageResource(R.drawable.btn_back_left_pressed);
						}
						if (btnRightBack != null) {
							btnRightBack
									.setImageResource(R.drawable.btn_back_right_pressed);
						}
						if (btnMidBack != null) {
							btnMidBack
									.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (btnLeftBack != null) {
							btnLeftBack
									.setImageResource(R.drawable.btn_back_left_unpressed);
						}
						if (btnRightBack != null) {
							btnRightBack
									.setImageResource(R.drawable.btn_back_right_unpressed);
						}
						if (btnMidBack != null) {
							btnMidBack
									.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
						}
					}
					return false;
				}
			});
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChordSummaryActivity.this.finish();
				}

			});
		}
		
		GuitarTabsApp appContext = (GuitarTabsApp) ChordSummaryActivity.this
				.getApplicationContext();
		GpSongVo gpSong = appContext.getGpSong();
		if (gpSong != null) {
			// cd is set only when a song is loaded, and the title code below dereferences it. If
			// setUpUI throws, onCreate's catch logs the error and the task and progress dialog are
			// never started.
			cd = gpSong.getTrackHeaders().get(0).getChordsList().get(chordID);
			capo = gpSong.getTrackHeaders().get(appContext.getTrackSelected()).getCapo();
		}
		
		TextView title = (TextView) findViewById(R.id.chord_summary_title);
		// The title stays blank when the trimmed name equals the chord_unnamed string, ignoring
		// case.
		String chordName = cd.getName().trim();
		if (chordName.equalsIgnoreCase(getResources().getString(R.string.chord_unnamed))) {
			title.setText("");			
		} else {
			title.setText(cd.getName());			
		}

		chordViewChildContainer = (LinearLayout) findViewById(R.id.chord_view_content);
		
		drawChordDiagram();

	}

	/**
	 * Creates a ChordView with second argument 2 (the gallery uses 1), the capo and the screen
	 * resolution, and draws it once onto an offscreen bitmap sized like chords_display. It then
	 * adds the view to fill chordViewChildContainer, which setUpUI must look up before this call.
	 */
	private void drawChordDiagram() {
		
		chordView = new ChordView(getApplicationContext(), 2, capo, screenResolution);
		chordView.setDiagram(cd);		
		Drawable chord = getResources().getDrawable(
				R.drawable.chords_display);
		Bitmap result = Bitmap.createBitmap(chord.getIntrinsicWidth(),
				chord.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		chordView.draw(canvas);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		chordView.setLayoutParams(params);
		chordViewChildContainer.addView(chordView);

	}

	private class AppInitialization extends AsyncTask<Void, Void, String> {

		protected String doInBackground(Void... voids) {
			String ret = "";
			return ret;
		}

		protected void onPostExecute(String result) {
			progressDialog.dismiss();
		}

	};

}
