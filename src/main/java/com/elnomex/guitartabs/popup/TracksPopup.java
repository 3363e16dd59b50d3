/*
 * Builds a popup listing the song's tracks and lets the user pick a track or change one track's
 * volume, mute and solo settings in the shared SoundEngine. The constructor and each show() start
 * an AsyncTask that copies the track headers from the application object on a background thread,
 * then rebuilds the rows on the UI thread. Tapping a row's volume button swaps the list for a
 * volume screen inside the same container, and the back button swaps it back. Mute and solo are
 * kept exclusive per track: switching one on writes the other off to the engine. Track selection
 * is stored on the application object and saved through the activity.
 */
package com.elnomex.guitartabs.popup;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.activity.TabletTablatureViewActivity;
import com.elnomex.guitartabs.business.SoundEngine;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GpTrackHeaderVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.util.ArrayList;

public class TracksPopup extends TablaturePopupWindow {
	private TabletTablatureViewActivity tabletActivity;
    private GuitarTabsApp context;
    private LayoutInflater mInflater;
    /**
     * Written on the AsyncTask's background thread and read on the UI thread; volatile so a reader
     * sees the latest assigned list.
     */
    private volatile ArrayList<GpTrackHeaderVo> tracks = new ArrayList<GpTrackHeaderVo>();
    private View popupView;
    private SeekBar volumeSeekBar;
    private ImageButton muteFlipButton;
    private ImageButton soloFlipButton;
	/**
	 * Set false after the first row of the first non-empty render, so the forced 100% volume
	 * applies once per popup instance and only to track 0.
	 */
	private boolean firstOpen = true;
    /**
     * Looked up lazily on the first render and reused afterwards; both views clear it before
     * adding rows, so it holds either the track list or the volume screen, never both.
     */
    private LinearLayout tracksListView; 
    
	public TracksPopup(TabletTablatureViewActivity parent) {
		super(parent);
		FlurryUtils.logEvent(parent, FlurryUtils.OPEN_TRACK_SELECT_EVENT);
		this.tabletActivity = parent;
		// popupView must be set before setupBackButton, which searches it for the back button
		// views.
		this.popupView = getPopupContentView();
	    mInflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupBackButton();
	    context = (GuitarTabsApp)parent.getApplicationContext();
	    // Starts loading at construction; show() starts another load, so the list is reloaded and
	    // redrawn each time the popup opens.
	    new AppInitialization().execute();
	}

	@Override
	public void show(View anchor) {
		// The task runs asynchronously, so super.show displays the popup first and the rows appear
		// when onPostExecute runs.
		new AppInitialization().execute();
		super.show(anchor);
	}
	
	/**
	 * Replaces the list once it is fully built. It is empty when there is no song or the song has no track
	 * headers. The loop runs to getTracksCount(), not to the header list size.
	 */
	private void trackSetupModel() {
		ArrayList<GpTrackHeaderVo> loaded = new ArrayList<GpTrackHeaderVo>();
		GpSongVo gpSong = context.getGpSong();
		if (gpSong != null && gpSong.getTrackHeaders().size() > 0) {
			// If getTracksCount is larger than the header list, get throws and the field keeps its
			// previous list (see doInBackground).
			for (int t=0; t < gpSong.getTracksCount(); t++) {
				loaded.add(gpSong.getTrackHeaders().get(t));
			}
		}
		// Assigning the finished list in one step means renderTrackList, which copies the field to
		// a local first, sees either the old list or the new one, never a partly filled one.
		tracks = loaded;
	}

	/**
	 * Each view lookup is null-checked, so layouts without a back button or without some of its
	 * parts are accepted.
	 */
	public void setupBackButton(){
    	final LinearLayout btnBack = (LinearLayout)popupView.findViewById(R.id.btn_back);
    	final ImageButton btnLeftBack;
    	final ImageButton btnRightBack;
    	final TextView btnMidBack;
    	if (btnBack != null){
	        	btnLeftBack = (ImageButton)popupView.findViewById(R.id.btn_back_left);	
	        	btnRightBack = (ImageButton)popupView.findViewById(R.id.btn_back_right);	
	        	btnMidBack = (TextView )popupView.findViewById(R.id.btn_back_mid);
	        	if (btnMidBack != null){
	        		btnMidBack.setText(popupView.getResources().getString(R.string.button_back_default));
	        	}
	        	// Swaps the three parts to pressed images on down and back to unpressed on up;
	        	// returning false leaves the event unconsumed so the click listener below still
	        	// fires.
	        	btnBack.setOnTouchListener(new View.OnTouchListener() {
			        @Override
			        public boolean onTouch(View v, MotionEvent event) {
			            if(event.getAction() == MotionEvent.ACTION_DOWN)
			            {
			            	if (btnLeftBack != null)
			        			btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
			            	if (btnRightBack != null)
			        			btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
		            		if (btnMidBack != null)
		            			btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
			            }
			            else if(event.getAction() == MotionEvent.ACTION_UP)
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
	        	btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Going back rebuilds the list from the current engine state, so volume,
						// mute and solo changes made on the volume screen show up in the row text.
						renderTrackList();
					}
	        	});
    	}    	
	}
	
	/**
	 * Shown while the volume screen is displayed and hidden again by renderTrackList.
	 */
	public void setBackButtonVisibility(int visibility){
    	final LinearLayout btnBack = (LinearLayout)popupView.findViewById(R.id.btn_back);
    	if (btnBack != null){
    		btnBack.setVisibility(visibility);
    	}
	}
	
	/**
	 * Called from a row with the row position for both arguments, so trackSelected is a list index
	 * used as the engine track number, not the application's selected track.
	 */
	public void renderVolumeControl(int trackSelected, int position){
            setBackButtonVisibility(View.VISIBLE);
            Log.i("SoundEngine", (System.currentTimeMillis()) + " track selected to update settings: " + trackSelected + " with list position: " + position );
            
	        // Clearing the container before inflating means the findViewById calls below can only
	        // match the controls in the newly inflated volume screen.
	        if (tracksListView == null)
	        	tracksListView = (LinearLayout) popupView.findViewById(R.id.tracksList);
	        else
	        	tracksListView.removeAllViews();
	        View volumeCellView = mInflater.inflate(R.layout.tablet_volume_screen, null);
	        tracksListView.addView(volumeCellView);
	        final ImageButton muteFlipButton = (ImageButton) popupView.findViewById(R.id.volume_mute_flip);
	        final ImageButton soloFlipButton = (ImageButton) popupView.findViewById(R.id.volume_solo_flip);
	        
            muteFlipButton.setTag("mute-" + position);
            if (muteFlipButton != null) {
                // Setup call with clicked false: it reads the engine state to draw the switch and
                // writes the same state back; if the track is soloed, refreshSolo below also
                // redraws mute as off.
                refreshMute(muteFlipButton, soloFlipButton, trackSelected, false);	
	        	muteFlipButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshMute(muteFlipButton, soloFlipButton, trackSelected, true);	
					}
	        	});
	        }    	
            soloFlipButton.setTag("solo-" + position);
	        if (soloFlipButton != null) {
	        	refreshSolo(muteFlipButton, soloFlipButton, trackSelected, false);	
	        	soloFlipButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshSolo(muteFlipButton, soloFlipButton, trackSelected, true);	
					}
	        	});
	        }    	
            final SeekBar volumeSeekBar = (SeekBar) popupView.findViewById(R.id.volume_value_seek);
            volumeSeekBar.setTag("volume-" + position);
	        if (volumeSeekBar != null){
	        	// Runs before the listener is attached, so the setProgress inside it cannot
	        	// trigger onProgressChanged and write the value again.
	        	refreshVolume(volumeSeekBar, trackSelected, true, 0);
	    	    volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    		// Every progress change, from the user or from code, is written
                    		// straight to the engine; the seek bar value and the stored volume use
                    		// the same scale here.
                    		refreshVolume(volumeSeekBar, trackSelected, false, progress);
                    }
                });
    	    }
	}
	
	
	
	/**
	 * On setup, moves the seek bar to the engine's stored volume; then stores either that same value (setUp)
	 * or progress. Engine errors are logged and not rethrown.
	 */
	public void refreshVolume(SeekBar volumeSeekBar, int trackSelected, boolean setUp, int progress) {
        // Read before the branch on setUp so the setup path can both move the bar and write back
        // the same value; e.g., with a stored 40 the bar shows 40 and 40 is stored again.
        long volumePct = SoundEngine.getInstance().getTrackVolume(trackSelected);
        Log.i("SoundEngine", (System.currentTimeMillis()) + " got track volume " + volumePct + " for track " + trackSelected );
        if (setUp)
        	volumeSeekBar.setProgress((int) volumePct);
        try{
    		if (setUp){
    			// progress is 0 on the setup path, so this log shows "TO 0" even though volumePct
    			// is what gets stored.
    			Log.i("GameLoop", (System.currentTimeMillis()) + " SET SOUND ENGINE VOLUME CH " + trackSelected + " PCT FROM " + volumePct + " TO " + progress);
    			SoundEngine.getInstance().setTrackVolume(trackSelected, volumePct);
    		}else{
    			Log.i("GameLoop", (System.currentTimeMillis()) + " SET UP SOUND ENGINE CH " + trackSelected + " VOLUME : " + progress);
    			SoundEngine.getInstance().setTrackVolume(trackSelected, progress);
    		}
    	}catch(Exception e){
    		Log.e("SoundEngine", (System.currentTimeMillis()) + " ERROR ON SETTING TRACK VOLUME : " + trackSelected + " | " + e.getMessage());
    		e.printStackTrace();
    	}
	}

	/**
	 * Toggles the solo state when clicked; otherwise it redraws the current state. Turning solo on
	 * also draws mute as off and clears mute in the engine before solo is stored, so both flags
	 * are never left true by this method.
	 */
	public void refreshSolo(ImageButton muteFlipButton, ImageButton soloFlipButton, int trackSelected, boolean clicked) {
		boolean soloFlip = SoundEngine.getInstance().isTrackSolo(trackSelected);
        if (clicked){
        	// Plain negation, e.g. false becomes true; the log below prints the old value as
        	// !soloFlip.
        	soloFlip = !soloFlip ? true : false;
        	Log.i("SoundEngine", (System.currentTimeMillis()) + " clicked! changed from " + !soloFlip + " to " + soloFlip + " for track " + trackSelected + " solo settings");
        }else{
        	Log.i("SoundEngine", (System.currentTimeMillis()) + " set up for track " + trackSelected + " solo settings: " + soloFlip);
        }
        
        
        
        if (soloFlip) {
        	soloFlipButton.setImageResource(R.drawable.flip_left);
        	muteFlipButton.setImageResource(R.drawable.flip_right);
	        //avoid having mute and solo together
        	SoundEngine.getInstance().setTrackMute(trackSelected,  false);
        }else{
        	// Only the solo image is reset here; the mute image keeps whatever refreshMute last
        	// drew.
        	soloFlipButton.setImageResource(R.drawable.flip_right);
        }
        SoundEngine.getInstance().setTrackSolo(trackSelected,  soloFlip);
	}
	
	/**
	 * Mirror of refreshSolo: turning mute on redraws solo as off and clears solo in the engine
	 * before mute is stored.
	 */
	public void refreshMute(ImageButton muteFlipButton, ImageButton soloFlipButton, int trackSelected, boolean clicked) {
		boolean muteFlip = SoundEngine.getInstance().isTrackMute(trackSelected);
        if (clicked){
        	muteFlip = !muteFlip ? true : false; 
        	Log.i("SoundEngine", (System.currentTimeMillis()) + " clicked! changed from " + !muteFlip + " to " + muteFlip + " for track " + trackSelected + " mute settings");
        }else{
        	Log.i("SoundEngine", (System.currentTimeMillis()) + " set up for track " + trackSelected + " mute settings: " + muteFlip);
        }
        if (muteFlip) {
        	muteFlipButton.setImageResource(R.drawable.flip_left);
        	soloFlipButton.setImageResource(R.drawable.flip_right);
	        //avoid having mute and solo together
        	SoundEngine.getInstance().setTrackSolo(trackSelected,  false);
        }else{
        	muteFlipButton.setImageResource(R.drawable.flip_right);
        }
        SoundEngine.getInstance().setTrackMute(trackSelected, muteFlip);
	}

	/**
	 * Rebuilds one row per track from the list copy taken on the first line, so a background
	 * reload that assigns the field mid-render does not change the loop.
	 */
	public void renderTrackList() {
		final ArrayList<GpTrackHeaderVo> tracks = this.tracks;
		setBackButtonVisibility(View.GONE);
        if (tracksListView == null)
        	tracksListView = (LinearLayout) popupView.findViewById(R.id.tracksList);
        else
        	tracksListView.removeAllViews();
        Resources resources = context.getResources();
	    // Read once per render; it only decides which icon variant each row gets.
	    int trackSelected = context.getTrackSelected();
	    for (int i = 0; i < tracks.size(); i++){
	        final int position = i;
            final GpTrackHeaderVo track = tracks.get(i);
            track.getChannel();
            
            View trackCellView = mInflater.inflate(R.layout.tab_track_list_item, null);
            // The click listener reads this tag back as the track number, so the tag must stay an
            // Integer equal to the row index.
            trackCellView.setTag(position);
            
	        ImageView trackIcon = (ImageView)trackCellView.findViewById(R.id.track_image_icon);
	        trackIcon.setTag(position);

	        final TextView trackName = (TextView) trackCellView.findViewById(R.id.track_text_name);
	        trackName.setText(track.getTrackName());
            final ImageButton toVolume = (ImageButton) trackCellView.findViewById(R.id.track_to_volume);
            toVolume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row index as both the engine track and the position used in the
                    // control tags.
                    renderVolumeControl(position, position);
                }
            });   	
	        TextView trackInstrument = (TextView) trackCellView.findViewById(R.id.track_text_instrument);
	        // A missing instrument name hides the field instead of showing empty text.
	        if (track.getInstrumentName() == null){
	        	trackInstrument.setVisibility(View.GONE);
	        }else{
	        	trackInstrument.setText(track.getInstrumentName());
	        }
	        
	        TextView trackTuning = (TextView) trackCellView.findViewById(R.id.track_text_tuning);
	        
	        // on the first render the first track is set to 100% volume;
	        // afterwards the volume shown is read back from the sound engine
	        long volumePct = 0;
	        if (firstOpen){
        		volumePct = 100;
	        	SoundEngine.getInstance().setTrackVolume(position, volumePct);
	        	firstOpen = false;
	        }else{
	        	// The engine value times 7, capped at 100, is what the row shows; e.g., stored 10
	        	// shows 70%, stored 15 gives 105 and shows 100%.
	        	volumePct = SoundEngine.getInstance().getTrackVolume(position) * 7;
		        if (volumePct > 100)
		        	volumePct = 100;
	        }
	        	
	        String volumeText = "Volume: " + volumePct + "%";
 	        TextView muteLabel = (TextView) trackCellView.findViewById(R.id.track_mute);
 	        TextView soloLabel = (TextView) trackCellView.findViewById(R.id.track_solo);
 	        // Each label shown adds one comma to the volume text, e.g. "Volume: 70%," for a muted
 	        // track, or two commas if a track is both muted and soloed.
 	        if (SoundEngine.getInstance().isTrackMute(position)){
 	        	muteLabel.setVisibility(View.VISIBLE);
 	        	volumeText = volumeText + ",";
 	        }
 	        if (SoundEngine.getInstance().isTrackSolo(position)){
 	        	soloLabel.setVisibility(View.VISIBLE);
 	        	volumeText = volumeText + ",";
 	        }
            trackTuning.setText(volumeText);
            
            
            // Each known type picks a full icon for the selected track and an "_i2" icon for the
            // others; types with no case, such as 7, always get the "_i2" guitar icon, even when
            // selected.
            switch (track.getTrackType()) {
	            case 1:  
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_guitar)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_guitar_i2)); 
	                break;
	            case 2: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_electric_guitar)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_electric_guitar_i2)); 
	            	break;
	            case 3: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_bass)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_bass_i2)); 
	            	break;
	            case 4: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_bongos)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_bongos_i2)); 
	            	break;
	            case 5: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_cello)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_cello_i2)); 
	            	break;
	            case 6: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_drums)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_drums_i2)); 
	            	break;
	            case 8: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_flute)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_flute_i2)); 
	            	break;
                case 9: 
                	if (trackSelected == position)
                		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_keyboard)); 
                	else
                		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_keyboard_i2)); 
                	break;
	            case 10: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_oboe)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_oboe_i2)); 
	            	break;
	            case 11: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_piano)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_piano_i2));
	            	break;
	            case 12: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_pipe)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_pipe_i2)); 
	            	break;
	            case 13: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_reed)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_reed_i2)); 
	            	break;
	            case 14: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_saxophone)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_saxophone_i2)); 
	            	break;
	            case 15: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_sfx)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_sfx_i2)); 
	            	break;
	            case 16: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_synth)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_synth_i2)); 
	            	break;
	            case 17: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_trumpet)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_trumpet_i2)); 
	            	break;
	            case 18: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_vocal)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_vocal_i2)); 
	            	break;
	            case 19: 
	            	if (trackSelected == position)
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_violin)); 
	            	else
	            		trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_violin_i2)); 
	            	break;
	            default: 
	            	trackIcon.setImageDrawable(resources.getDrawable(R.drawable.track_guitar_i2)); 
	            	break;
	        }

	        trackCellView.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                int trackNum = (Integer)v.getTag();
	                // Tapping a different track makes it the selected track and saves it through
	                // the activity while the popup stays open; tapping the already selected track
	                // closes the popup.
	                if(context.getTrackSelected() != trackNum) {
	                	context.setTrackSelected(trackNum);
	                    tabletActivity.saveTrackSelected();
	                }else{
	                	TracksPopup.this.dismiss();
	                }
	            }
	        });
	        tracksListView.addView(trackCellView);
	    }
	    
	}
	
    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so the list is
     * built off the UI thread and the views are only touched afterwards.
     */
    private class AppInitialization extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... voids) {
        	String ret = "";
        	try{
	           	// A failure is logged and the previously loaded list is kept.
	           	trackSetupModel();
        	}catch(Exception e){ 
        		Log.e("TracksPopup", (System.currentTimeMillis()) + " ERROR LOADING TRACKS : " + e.getMessage(), e);
        	}
            return ret;
        }
  
        /**
         * Any exception from rendering is caught and dropped, leaving whatever rows were added
         * before it.
         */
        protected void onPostExecute(String result) {
        	try{
        		renderTrackList();
        	}catch(Exception e){ 
        	}
        }
      }
	  
	@Override
	public int getLayoutContentView() {
		return R.layout.tab_popup_tracks;
	}

}
