/*
 * Lists the tracks of the song held by the application object and lets the user choose the default
 * track or open a track's volume screen. onCreate and onActivityResult read the saved selection
 * from the app, lay out the screen for the current orientation, and start AppInitialization under
 * a progress dialog. The task copies the track headers off the UI thread into loadedTracks. Its
 * onPostExecute then wires the back button and builds the list from that copy. Touches on the list
 * go to a GestureDetector: a down highlights a row, and a single tap stores the row as
 * trackSelected in shared preferences and the app, sets RESULT_OK and finishes.
 */
package com.elnomex.guitartabs.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.SoundEngine;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GpTrackHeaderVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.util.ArrayList;

public class SelectTrackActivity extends BaseListActivity
{
	/**
	 * Shown by onCreate and onActivityResult right after the task starts, and dismissed on every
	 * branch of onPostExecute.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Rows read this by position in getView, so it must stay the same length as the adapter's
	 * data; it is replaced only on the UI thread in onPostExecute.
	 */
	private ArrayList<GpTrackHeaderVo> tracks;
	private TrackListAdapter adapter;
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;

	/**
	 * Written by the background task and handed to tracks only in onPostExecute, so the list a
	 * live adapter reads is never changed while it is on screen.
	 */
	private ArrayList<GpTrackHeaderVo> loadedTracks;

	/**
	 * Row view last highlighted by onDown or onSingleTapUp; onScroll puts its normal background
	 * back.
	 */
	private View selectedItem;
	/**
	 * Zero-based row index of the chosen track, compared with each row position in getView;
	 * onCreate overwrites the initial 1 with the value held by the app.
	 */
	private int trackSelected = 1;
	private boolean firstOpen = true;

	// ==================== View lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must exist before the task finishes, because onPostExecute looks up the back
        // button and the list view in it.
        setOrientationContentView();
        
        FlurryUtils.logEvent(this, FlurryUtils.OPEN_TRACK_SELECT_EVENT);
        
        try
	    {
			// default selection
			GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
			// Taken from the app object so the icon highlight matches the selection made on an
			// earlier visit.
			trackSelected = appContext.getTrackSelected();

			// so massive operation to initialize app we should move to background
            new AppInitialization().execute();

			// display progress dialog meanwhile
        	progressDialog = ProgressDialog.show(SelectTrackActivity.this, null, getText(R.string.loading_dialog), true);
        } catch (Exception e)
        {
			Log.e(getResources().getString(R.string.app_name) + ": Error ", e.getMessage());
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	// A new content view throws away the old row and button views, so the back button and the
    	// list have to be rebuilt by running the task again.
    	super.onConfigurationChanged(newConfig);
    	
    	setOrientationContentView();
    	
		GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
		// Pushes the current choice to the app, so a later onCreate or onActivityResult starts
		// from it.
		appContext.setTrackSelected(trackSelected);
    	
        new AppInitialization().execute();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Comes back from VolumeActivity; rows read volume, mute and solo from SoundEngine when
    	// they are built, so the list is rebuilt exactly as in onCreate to show the new values.
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.i("JDO", "Back from volume control");
    	
    	setOrientationContentView();
        
        FlurryUtils.logEvent(this, FlurryUtils.OPEN_TRACK_SELECT_EVENT);
        
        try
	    {
			// default selection
			GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
			trackSelected = appContext.getTrackSelected();

			// so massive operation to initialize app we should move to background
            new AppInitialization().execute();

			// display progress dialog meanwhile
        	progressDialog = ProgressDialog.show(SelectTrackActivity.this, null, getText(R.string.loading_dialog), true);
        } catch (Exception e)
        {
			Log.e(getResources().getString(R.string.app_name) + ": Error ", e.getMessage());
        }
    }
    
    private void setOrientationContentView()
    {
    	// Orientations other than portrait and landscape leave the current content view as it is.
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
    	{
    		setContentView(R.layout.select_track_screen);
    	} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    	{
    		setContentView(R.layout.select_track_screen_land);
    	}
    }

	// ==================== Resource setup operations
    private void trackSetupModel()
    {
    	// Runs on the background thread. A new list is built and only assigned at the end, so
    	// loadedTracks holds either the old list or a complete new one.
    	ArrayList<GpTrackHeaderVo> newTracks = new ArrayList<GpTrackHeaderVo>();
    	
        GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
        
        GpSongVo gpSong = appContext.getGpSong();
        
        // With no song or an empty header list, the result is an empty list and the screen shows
        // no rows. The loop takes getTracksCount entries; if that count is larger than the header
        // list, get throws, and doInBackground reports the error.
        if (gpSong != null && gpSong.getTrackHeaders().size() > 0)
        {
        	for (int t = 0; t < gpSong.getTracksCount() ; t++)
        		newTracks.add(gpSong.getTrackHeaders().get(t));
        
        }
        loadedTracks = newTracks;
    }
    
    private void trackSetupUI()
    {
    	// The back button is a container of three pieces that a layout may leave out, which is why
    	// each piece is null-checked before use.
    	final LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
		if (btnBack != null)
		{
			final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
			final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
			if (btnMidBack != null)
				btnMidBack.setText(getResources().getString(R.string.button_back_default));
			
			// Only swaps the pressed and unpressed images. Returning false lets the view's own
			// touch handling go on, which is what lets the click listener below fire.
			btnBack.setOnTouchListener(new View.OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
		        	{
						if (btnLeftBack != null)
							btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
						if (btnRightBack != null)
							btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
						if (btnMidBack != null)
							btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
		        	} else if (event.getAction() == MotionEvent.ACTION_UP)
		        	{
		        		if (btnLeftBack != null)
		        			btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
						if (btnRightBack != null)
							btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
						if (btnMidBack != null)
							btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
		        	}
					
					return false;
				}
			});
			
			btnBack.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// No result is set here, so the caller gets the platform's RESULT_CANCELED
					// unless a tap has already set RESULT_OK.
					finish();	
				}
			});
		}
    }
    
    /**
     * Shows a modal alert with a single button. Because it is not cancelable, that button is the
     * only way to close it; an alert button dismisses its dialog by itself, so the listener is
     * empty.
     */
    private void showDialog(Context ctx, String title, String msg, String okay)
	{
	    AlertDialog dialog = new AlertDialog.Builder(ctx).create();
	    dialog.setTitle(title);
	    dialog.setIcon(R.drawable.icon_gta);
	    dialog.setMessage(msg);
	    dialog.setCancelable(false);
	    dialog.setButton(okay, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {}
	    });
	    
	    dialog.show();
	}
    
    // ==================== Load track list
    private void renderTrackList()
    {
		try
		{
			Log.i("JDO", "Start adding to tracklist");
			
				// initialize
				adapter = new TrackListAdapter();
				// Adds one entry per track index, 0 to size minus one, so getItem(p) returns p.
				// For three tracks the data is [0, 1, 2].
				for(int t = 0; t < tracks.size() ; t++)
					adapter.addItem(t);
			
            // Any exception in this block, for example tracks being null, is caught below and
            // leaves the list without an adapter.
            setListAdapter(adapter);
            
            // gesture detector
          	gestureDetector = new GestureDetector(new MyGestureDetector());
    	    // Every event is fed to the gesture detector. The callbacks in MyGestureDetector all
    	    // return false, so this listener returns false and the ListView still scrolls and
    	    // flings on its own.
    	    gestureListener = new View.OnTouchListener() 
    	    {
    	        public boolean onTouch(View v, MotionEvent event)
    	        {
    	        	if (gestureDetector != null)
    	        	{
    	        		try
    	        		{
	    					if (gestureDetector.onTouchEvent(event))
	    						return true;
    	        		} catch (Exception e)
    	        		{
    	        			
    	        		}
    	        	}
    	        	
    	        	return false;
    	        }};

            ListView lv = getListView();
    	    lv.setOnTouchListener(gestureListener);
		} catch (Exception e)
		{
		}
	}

	// ==================== User actions/interactions
    public void updateSharedPreferences()
	{
		// Writes trackSelected under the key "trackSelected" and commits it synchronously.
		final String prefname = "GTAPrefFile";
		final SharedPreferences settings = getSharedPreferences(prefname, MODE_PRIVATE);
		
		GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();

		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt("trackSelected", trackSelected);
		editor.commit();
		
		// Reads the value just written back into the app object, so both places hold the same
		// number; the 0 default would apply only if the key were missing.
		appContext.setTrackSelected(settings.getInt("trackSelected", 0));
		
		Log.i("TRACK", "to/from share preferences: " + trackSelected + " > " + appContext.getTrackSelected());
	}
    
    // ==================== Private classes
    private class AppInitialization extends AsyncTask<Void, Void, String>
    {
		@Override
		protected String doInBackground(Void... params)
		{
			// The empty string means success. Any exception while loading becomes HTTP_ERROR,
			// which onPostExecute turns into the internal error alert.
			String ret = "";
			try
			{
				// load track headers of the current song
				trackSetupModel();
			} catch (Exception e)
			{
				ret = Constants.HTTP_ERROR;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the UI thread. Each branch dismisses the loading dialog before showing an
			// alert, so the two never overlap.
			String okay = getResources().getString(R.string.alert_dialog_okay);
			Context ctx = SelectTrackActivity.this;
			
			if (result.equalsIgnoreCase(Constants.HTTP_ERROR))
		    {
		        progressDialog.dismiss();
		        showDialog(ctx, getResources().getString(R.string.app_name), getResources().getString(R.string.alert_dialog_internal_error), okay);
		    } else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_CONNECTION))
		    {
		    	progressDialog.dismiss();
		        showDialog(ctx, getResources().getString(R.string.app_name), getResources().getString(R.string.alert_dialog_connection_timeout), okay);
		    } else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_SOCKET))
		    {
		        progressDialog.dismiss();
		        showDialog(ctx, getResources().getString(R.string.app_name), getResources().getString(R.string.alert_dialog_socket_timeout), okay);
		    } else
		    {
		    	try
				{
			    	// update ui: back button
		    		trackSetupUI();
		            
		            // rendering
		            tracks = loadedTracks;
		            renderTrackList();
		            
		            progressDialog.dismiss();
				} catch (Exception e)
				{
					// A failure while building the list still closes the loading dialog and
					// reports an internal error instead of leaving the spinner up.
					progressDialog.dismiss();
					showDialog(ctx, getResources().getString(R.string.app_name), getResources().getString(R.string.alert_dialog_internal_error), okay);
				}
		    }
		}
    }
    
    private class TrackListAdapter extends BaseAdapter
    {
        /**
         * Holds one row index per track, equal to its position. getView copies it into the holder,
         * and onSingleTapUp reads it back from there as the chosen track.
         */
        private ArrayList<Integer> mData = new ArrayList<Integer>();
        private LayoutInflater mInflater;

		public TrackListAdapter()
        {
            // The inflater comes from the activity, so rows are built with the activity's theme.
            mInflater = (LayoutInflater) SelectTrackActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        // rows are not selectable; taps are handled by the gesture detector
        @Override
        public boolean isEnabled(int position)
        {
        	return false;
        }

        public void addItem(final int item)
        {
            mData.add(item);
            // Called once per track before the adapter is attached to the list, so each change
            // notification has no view to refresh yet.
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public Integer getItem(int position)
        {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are plain positions, which stay valid because the data is rebuilt, never
            // reordered.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
        	ViewHolder holder = new ViewHolder();
            // A new row is inflated on every call and convertView is ignored, so each row gets its
            // own holder and listeners.
            View view = mInflater.inflate(R.layout.track_list_item, null);
            GpTrackHeaderVo track = tracks.get(position);
            track.getChannel();

            holder.id = position;
        	holder.trackSelected = mData.get(position);
        	holder.trackIcon = (ImageView) view.findViewById(R.id.track_image_icon);
        	holder.trackName = (TextView) view.findViewById(R.id.track_text_name);
        	holder.toVolume = (ImageButton) view.findViewById(R.id.track_to_volume);
        	// Opens VolumeActivity with the row index as "gpTrackNumber" and request code 1.
        	// onActivityResult rebuilds the list whatever code or result comes back.
        	holder.toVolume.setOnClickListener(new View.OnClickListener() 
        	{
                public void onClick(View v) 
                {
                	Intent intent = new Intent(SelectTrackActivity.this, VolumeActivity.class);
                    intent.putExtra("gpTrackNumber", position);
                    startActivityForResult(intent, 1);
                }
            });
        	holder.trackName.setText(track.getTrackName());
        	holder.trackInstrument = (TextView) view.findViewById(R.id.track_text_instrument);
        	if (track.getInstrumentName() == null)
        		holder.trackInstrument.setVisibility(View.GONE);
        	else
        		holder.trackInstrument.setText(track.getInstrumentName());
        	holder.trackTuning = (TextView) view.findViewById(R.id.track_text_tuning);
        	// The stored volume is multiplied by 7 in long arithmetic and capped at 100. A volume
        	// of 10 shows "Volume: 70%", and 15 would give 105, which is shown as 100%.
        	long volumePct = SoundEngine.getInstance().getTrackVolume(position) * 7L;
        	if (volumePct > 100)
        		volumePct = 100;
        	String volumeText = "Volume: " + volumePct + "%";
        	TextView muteLabel = (TextView) view.findViewById(R.id.track_mute);
        	TextView soloLabel = (TextView) view.findViewById(R.id.track_solo);
        	// The mute and solo labels are only ever made visible here. Each one adds a comma, so
        	// a muted and soloed track at 10 reads "Volume: 70%,,".
        	if (SoundEngine.getInstance().isTrackMute(position) == true)
        	{
	        	muteLabel.setVisibility(View.VISIBLE);
	        	volumeText += ",";
        	}
        	if (SoundEngine.getInstance().isTrackSolo(position) == true)
        	{
	        	soloLabel.setVisibility(View.VISIBLE);
	        	volumeText += ",";
        	}
        	holder.trackTuning.setText(volumeText);
        	
        	// icon by track type; the full-color variant marks the selected track
        	switch (track.getTrackType())
			{
	        	case 1:
	        		if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_guitar));
	        		else
	        			holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_guitar_i2));
	                break;
	        	case 2:
	        		if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_electric_guitar));
	        		else
	        			holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_electric_guitar_i2));
	                break;
				case 3:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_bass));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_bass_i2));
					break;
				case 11:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_piano));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_piano_i2));
					break;
				case 6:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_drums));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_drums_i2));
					break;
				case 19:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_violin));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_violin_i2));
					break;
				case 8:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_flute));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_flute_i2));
					break;
				case 5:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_cello));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_cello_i2));
					break;
				case 17:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_trumpet));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_trumpet_i2));
					break;
				case 10:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_oboe));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_oboe_i2));
					break;
				case 14:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_saxophone));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_saxophone_i2));
					break;
				case 12:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_pipe));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_pipe_i2));
					break;
				case 13:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_reed));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_reed_i2));
					break;
				case 9:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_keyboard));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_keyboard_i2));
					break;
				case 4:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_bongos));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_bongos_i2));
					break;
				case 18:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_vocal));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_vocal_i2));
					break;
				case 16:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_synth));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_synth_i2));
					break;
				case 15:
					if (trackSelected == position)
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_sfx));
					else
						holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_sfx_i2));
					break;
				// Any track type not listed gets the inactive guitar icon, even when that row is
				// the selected one.
				default:
					holder.trackIcon.setImageDrawable(getResources().getDrawable(R.drawable.track_guitar_i2));
					break;
			}
			
			view.setEnabled(true);
            // The holder rides on the row view so the tap handler can recover the track index from
            // whichever child view was touched.
            view.setTag(holder);

            return view;
        }
    }
    
    /**
     * Every callback returns false, leaving the events to the ListView; the class only changes row
     * backgrounds and handles taps.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
        	ListView lv = getListView();
        	if (lv != null && selectedItem != null)
        	{
        		// Scrolling clears the highlight set by onDown, so dragging the list never leaves
        		// a row looking pressed.
        		selectedItem.setBackgroundResource(R.drawable.tab_view_cell);
        	}
        	
            return false;
        }
        
        @Override
        public boolean onDown(MotionEvent e)
        {
        	int pos;
        	int firstVisPos;
        	
        	// animate selected item
        	ListView lv = getListView();
        	if (lv != null)
        	{
            	if (lv.getChildCount() > 0 && e != null)
        		{
        			// pointToPosition gives an adapter position, while getChildAt needs an index
        			// among the visible children. With the first visible row at 5, a touch on
        			// position 7 becomes child 2. A touch that misses every row gives -1, or a
        			// more negative value after the subtraction, and getChildAt then returns null,
        			// so nothing is highlighted.
        			pos = lv.pointToPosition((int) e.getX(), (int) e.getY());
        			firstVisPos = lv.getFirstVisiblePosition();
        			if (firstVisPos != 0)
        				pos -= firstVisPos;
        			selectedItem = lv.getChildAt(pos);
        			if (selectedItem != null)
        				selectedItem.setBackgroundResource(R.drawable.tab_view_cell_selected);
        		}
        	}
        	
			return false;
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
        	int pos;
        	int firstVisPos;
        	View item;
        	ViewHolder holder;
        	
        	ListView lv = getListView();
        	if (lv != null)
        	{
        		if (lv.getChildCount() > 0 && e != null)
        		{
        			// The position is mapped to a child the same way as in onDown.
        			pos = lv.pointToPosition((int) e.getX(), (int) e.getY());
        			firstVisPos = lv.getFirstVisiblePosition();
        			if (firstVisPos != 0)
        				pos -= firstVisPos;
        			item = lv.getChildAt(pos);
        			if (item != null)
        			{
        				holder = (ViewHolder) item.getTag();
        				// The highlight is removed before the activity closes, so the row is not
        				// left in its pressed look.
        				item.setBackgroundResource(R.drawable.tab_view_cell);
        				
        				// fire track selected action
        				selectedItem = item;
        				if (holder != null)
        				{
        					// The order matters here: take the index from the tapped row, save it
        					// to preferences and the app, then set RESULT_OK before calling finish
        					// so the caller sees a confirmed choice.
        					trackSelected = holder.trackSelected;
        					updateSharedPreferences();
        					Intent intent = new Intent();
        		            setResult(RESULT_OK, intent);
        					
        					// open progress dialog and initialize song according to user's default track selection
        					ProgressDialog loadSongProgress = ProgressDialog.show(SelectTrackActivity.this, null, getText(R.string.loading_song), true);
        					GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
        					// The song-loading dialog is kept on the app object, where code
        					// outside this activity can reach and dismiss it once this screen has
        					// finished.
        					appContext.setLoadSongProgressDialog(loadSongProgress);
        					
        					finish();
        				}
        					
        			}
        		}
        	}
        	
			return false;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
        	int pos;
        	int firstVisPos;
        	
        	ListView lv = getListView();
        	if (lv != null)
        	{
            	if (lv.getChildCount() > 0 && e1 != null && e2 != null)
        		{
        			// Only works out the start position of the fling; the value is not used
        			// afterwards, and the fling itself is left to the ListView.
        			pos = lv.pointToPosition((int) e1.getX(), (int) e1.getY());
        			firstVisPos = lv.getFirstVisiblePosition();
        			if (pos != 0)
        				pos -= firstVisPos;
        		}
        	}
        	
			return false;
        }

    }
    
    /**
     * Per-row data attached as the row's tag. Of its fields, only trackSelected is read back, in
     * onSingleTapUp; the others are set up while the row is built.
     */
    public static class ViewHolder
    {
    	public int id;
    	public ImageView trackIcon;
    	public TextView trackName;
    	public TextView trackTuning;
    	public TextView trackInstrument;
    	public ImageButton toVolume;
    	/**
    	 * Copy of the row's adapter value, which equals its position, and becomes trackSelected
    	 * when the row is tapped.
    	 */
    	public int trackSelected;
    }
}
