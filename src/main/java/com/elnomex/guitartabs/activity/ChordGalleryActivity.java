/*
 * Shows a swipeable gallery of chord diagrams that share the name of the chord the caller picked.
 * onCreate reads the chord name and index from the launching intent. An AsyncTask then builds the
 * diagram list off the UI thread while a progress dialog shows. On success, onPostExecute builds
 * the page indicator, the title and back button, and the gallery, in that order. The fields cds,
 * capo and screenResolution are filled before the UI is built, and the adapter and listeners read
 * them afterwards.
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
import com.elnomex.guitartabs.vo.GpTrackHeaderVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.util.ArrayList;

public class ChordGalleryActivity extends BaseActivity{

	private LinearLayout pageIndicatorContainer;
	private ChordViewAdapter adapter;
	private ChordGallery g;
	/**
	 * Dismissed either when the task delivers its result or in onDestroy.
	 */
	private ProgressDialog progressDialog = null;
	private AppInitialization appInitialization = null;
	/**
	 * The selected diagram is at index 0, followed by the other same-named diagrams from the first
	 * track, in list order.
	 */
	private ArrayList<GpChordDiagramDataVo> cds;
	private String chordName = "";
	/**
	 * Index into the first track's chord list; it stays 0 when the intent has no "gpchord" extra.
	 */
	private int chordID = 0;
	private String logAppName = "";
	/**
	 * Read from the currently selected track and passed to every ChordView the adapter builds.
	 */
	private int capo = 0;
	/**
	 * Stays -1 until onCreate reads it from the application object.
	 */
	private int screenResolution = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chords_gallery);
		
		screenResolution = ((GuitarTabsApp)getApplicationContext()).getScreenResolution();
		
        Intent intent = getIntent();
        if (intent != null) {
            String name = intent.getStringExtra("gpchordname");
            this.chordName = name;
            int id = intent.getIntExtra("gpchord", 0);
            this.chordID = id;
        }
        
		// The task is started before the dialog is shown, but onPostExecute runs on the UI thread
		// only after onCreate returns, so the dialog already exists when it is dismissed.
		try {
			logAppName = getResources().getString(R.string.app_name);
			appInitialization = new AppInitialization();
			appInitialization.execute();
			progressDialog = ProgressDialog.show(this, null, getText(R.string.loading_dialog), true);
		} catch (Exception e){
			Log.e(logAppName + ": Error ", e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the task means onPostExecute is not delivered to a destroyed activity.
		if (appInitialization != null) {
			appInitialization.cancel(true);
		}
		// Dismissing here avoids leaving a dialog window attached to an activity that is gone.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
		
	private class AppInitialization extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// An empty string means success; any exception from setupModel turns into
			// Constants.HTTP_ERROR.
			String ret = "";
			try {
				setupModel();
			} catch (Exception e) {
				ret = Constants.HTTP_ERROR;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {	
			Context ctx = ChordGalleryActivity.this;
			String okay = ChordGalleryActivity.this.getResources().getString(R.string.alert_dialog_okay);
			// Codes are compared ignoring case; any other value, including the empty success
			// string, falls through to building the UI.
			if (result.equalsIgnoreCase(Constants.HTTP_ERROR)) {
				progressDialog.dismiss();
				showDialog(ctx, logAppName, ChordGalleryActivity.this.getResources().getString(R.string.alert_dialog_internal_error), okay);
			} else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_CONNECTION)) {
				progressDialog.dismiss();
				showDialog(ctx, logAppName, ChordGalleryActivity.this.getResources().getString(R.string.alert_dialog_connection_timeout), okay);
			} else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_SOCKET)) {
				progressDialog.dismiss();
				showDialog(ctx, logAppName, ChordGalleryActivity.this.getResources().getString(R.string.alert_dialog_socket_timeout), okay);
			} else{
				try {					
					// All three steps read cds. setupUI reads cds.get(0), so an empty list throws
					// here and ends in the internal-error alert.
					setupPageIndicator();
					setupUI();
					setupGallery();
					if(progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					progressDialog.dismiss();
					showDialog(ctx, logAppName, ChordGalleryActivity.this.getResources().getString(R.string.alert_dialog_internal_error), okay);
				}
			}
		}
	}
	
	/**
	 * Runs on the worker thread and only fills fields; it touches no views. If the application
	 * holds no song, cds stays empty.
	 */
	private void setupModel() {
		cds = new ArrayList<GpChordDiagramDataVo>();

	    GuitarTabsApp appContext = (GuitarTabsApp)getApplicationContext();
	    GpSongVo gpSong = appContext.getGpSong();

	    if(gpSong != null){
	    	// The capo comes from the selected track, while the diagrams below always come from
	    	// track 0.
	    	capo = gpSong.getTrackHeaders().get(appContext.getTrackSelected()).getCapo();
	    	cds = new ArrayList<GpChordDiagramDataVo>();
		    // An out-of-range chordID throws here, and doInBackground turns that into HTTP_ERROR.
		    // Example: chords [C, G, C, Am] with chordID 2 and name "C" give cds = [C at 2, C at
		    // 0].
		    cds.add(gpSong.getTrackHeaders().get(0).getChordsList().get(chordID));
		    	    
		    // Collect the other diagrams of the first track that share the selected chord's name
		    for (int c=0; c < gpSong.getTrackHeaders().get(0).getChordsList().size(); c++){
		    	GpChordDiagramDataVo cd = gpSong.getTrackHeaders().get(0).getChordsList().get(c);
		    	// Skips the selected index so it is not added twice.
		    	if(c != chordID){
		    		// Both names are trimmed and compared ignoring case, so " c " matches "C".
		    		if(cd.getName().trim().equalsIgnoreCase(chordName.trim())){
			    		cds.add(cd);
			    	}
		    	}
		    }
	    }
	    
	}

	private void setupPageIndicator() {
	    pageIndicatorContainer = (LinearLayout) findViewById(R.id.page_indicator_content);
		if(pageIndicatorContainer != null){
			// The first indicator marks position 0, matching the diagram the gallery opens on.
			PageIndicatorView pageIndicatorView = new PageIndicatorView(getApplicationContext(), cds.size(), 0);
			
	  	  	Drawable d = getResources().getDrawable(R.drawable.page_indicator_select);	
		    int width = d.getIntrinsicWidth();
		    // Three indicator widths per page, e.g. a 10 px drawable with 4 diagrams gives 120 px.
		    // With no diagrams the width is 0, createBitmap throws, and the internal-error alert
		    // is shown.
		    width = (width * 3) * cds.size();
		    int height = d.getIntrinsicHeight();
	
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas  canvas = new Canvas(result);
			
		    pageIndicatorView.draw(canvas);
		  
			// The view gets the same computed size, three drawable widths per diagram.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		    pageIndicatorView.setLayoutParams(layoutParams);
		    
		    pageIndicatorContainer.addView(pageIndicatorView);
		  	// Raises the container above its siblings so the indicator stays visible over the
		  	// gallery.
		  	pageIndicatorContainer.bringToFront();
		}
	}
	
	private void setupUI() {
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
		if(btnBack != null){
			final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
			final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
			if(btnMidBack != null){
				btnMidBack.setText(getResources().getString(R.string.button_back_default));
			}
			
			// Only swaps the button images to show a pressed state. Returning false lets the event
			// continue, so the click listener below still fires.
			btnBack.setOnTouchListener(new View.OnTouchListener() { 
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if(btnLeftBack != null){
							btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
						}
						if(btnRightBack != null){
							btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
						}
						if(btnMidBack != null){
							btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
						}
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						if(btnLeftBack != null){
							btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
						}
						if(btnRightBack != null){
							btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
						}
						if(btnMidBack != null){
							btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
						}
					}
					return false;
				}
			});
			
			btnBack.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					ChordGalleryActivity.this.finish();
				}
			});	
		}
		
		// The title is taken from the selected diagram at index 0.
		TextView title = (TextView) findViewById(R.id.chord_summary_title);
		String chordName = cds.get(0).getName().trim();
		// A chord whose trimmed name equals the "unnamed" string, ignoring case, gets an empty
		// title.
		if (chordName.equalsIgnoreCase(getResources().getString(R.string.chord_unnamed))) {
			title.setText("");
		} else {
			title.setText(cds.get(0).getName());
		}
	}
	
	/**
	 * Exceptions here are only logged, so a gallery failure shows no alert and the progress dialog
	 * is still dismissed.
	 */
	private void setupGallery() {
	    try{
	    	g = (ChordGallery) findViewById(R.id.gallery);
		    if(g != null){
		    	g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Each selection builds a new indicator marking that position, sized the same
					// way as in setupPageIndicator.
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
						if(pageIndicatorContainer != null){
							PageIndicatorView pageIndicatorView = new PageIndicatorView(getApplicationContext(), cds.size(), position);
				
							Drawable d = getResources().getDrawable(R.drawable.page_indicator_select);	
							int width = d.getIntrinsicWidth();
							width = (width * 3) * cds.size();
							int height = d.getIntrinsicHeight();
					
							Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
							Canvas  canvas = new Canvas(result);
							
							pageIndicatorView.draw(canvas);
							  
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
							pageIndicatorView.setLayoutParams(layoutParams);
					    
							// The old indicator is removed first, so the container holds only one
							// indicator at a time.
							pageIndicatorContainer.removeAllViews();
							pageIndicatorContainer.addView(pageIndicatorView);
							pageIndicatorContainer.bringToFront();
						}
					}

					public void onNothingSelected(AdapterView<?> adapterView) {
					
					}
				});
		        // Items are added in cds order, so gallery position i is cds index i, and the
		        // indicator position lines up with it.
		        adapter = new ChordViewAdapter();
		        for (GpChordDiagramDataVo cd : cds) {
					adapter.addItem(cd);
				}
		        g.setAdapter(adapter);
		    }
	    } catch (Exception e){
	    	Log.e(logAppName, "renderEffectsList: " + e.getMessage());
	    }
	}
	
	private void showDialog(Context ctx, String title, String message, String button){
		AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
		alertDialog.setTitle(title);
		alertDialog.setIcon(R.drawable.icon_gta);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setButton(button, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { }
		});
		alertDialog.show();
	}
	
	/**
	 * Holds the data for one gallery item: its position, chord id and name, and the container the
	 * ChordView is added to.
	 */
	public static class ViewHolder {
        public int id;
        public int chordsId;
        public LinearLayout chordViewChildContainer;
        public String chordsName;
    } 
	
	/**
	 * Keeps its own list of diagrams, separate from cds.
	 */
	public class ChordViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
        private ArrayList<GpChordDiagramDataVo> mData;

        public ChordViewAdapter() {
        	
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mData = new ArrayList<GpChordDiagramDataVo>();
        }

        public void addItem(GpChordDiagramDataVo item) {
            mData.add(item);
            // Notifies the gallery after each single addition.
            notifyDataSetChanged();
        }

        public int getCount() {
            return mData.size();
        }

        public GpChordDiagramDataVo getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            // Positions double as ids, because the list only grows through addItem.
            return position;
        }

        /**
         * Inflates a new item layout on every call and does not use convertView, so each item gets
         * its own ChordView.
         */
        public View getView(int position, View convertView, ViewGroup parent) {           
            View v;
            ViewHolder holder;            
        	holder = new ViewHolder();
        	v = mInflater.inflate(R.layout.chord_gallery_item, null);
        	
        	holder.id = position;
        	holder.chordsId = mData.get(position).getChordId();
        	holder.chordsName = mData.get(position).getName();
        	holder.chordViewChildContainer = (LinearLayout) v.findViewById(R.id.chord_view_content);

        	// The capo and screenResolution fields are read when the view is built, after
        	// setupModel and onCreate have set them.
        	ChordView chordView = new ChordView(getApplicationContext(), 2, capo, screenResolution);
        	chordView.setDiagram(mData.get(position));
        	
			// The off-screen bitmap matches the intrinsic size of the chords_display drawable.
			Drawable d = getResources().getDrawable(R.drawable.chords_display);			
		    int width = d.getIntrinsicWidth();
		    int height = d.getIntrinsicHeight();
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas  canvas = new Canvas(result);
		    chordView.draw(canvas);
		  
			// The diagram view fills the item's container.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		    chordView.setLayoutParams(layoutParams);
		    
		    holder.chordViewChildContainer.addView(chordView);
		  	holder.chordViewChildContainer.bringToFront();
		  	        
            return v;
        }
	}
}
