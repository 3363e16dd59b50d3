/*
 * Shows volume, mute and solo controls for one SoundEngine track, chosen by the "gpTrackNumber"
 * intent extra. The layout follows the orientation, and AppInitialization binds every control to
 * the engine's current state once loading finishes. A configuration change inflates the matching
 * layout and runs that binding again on the new views. Mute and solo exclude each other: switching
 * one on switches the other off in both the buttons and the engine. Volume changes go into
 * newVolumePct first and reach the engine through doUpdateTrackVolumeInSoundEngine.
 */
package com.elnomex.guitartabs.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.SoundEngine;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.util.Timer;

public class VolumeActivity extends BaseActivity{
    
    private ProgressDialog progressDialog = null;
    private AdView adView;
    private WebView webview;
    
    
    private SeekBar volumeSeekBar;     
    private ImageButton muteFlipButton;
    private ImageButton soloFlipButton;
    /**
     * Mirror the engine's mute and solo flags for trackNumber; volumeSetupUI overwrites both from
     * SoundEngine before any click can change them.
     */
    boolean muteFlip = false;
    boolean soloFlip = true;
    private int volumePct = 7;
    /**
     * Pending volume, equal to the seek bar progress; it reaches the engine only when
     * doUpdateTrackVolumeInSoundEngine runs.
     */
    private long newVolumePct = 0;
    
    private int trackNumber;
    private StringBuffer data;
    Timer timer;
    RelativeLayout popup;
    boolean runningTabletVersion = false;
    private GuitarTabsApp appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryUtils.logEvent(this, FlurryUtils.VOLUME_ADJUSTMENT_SCREEN);
        
        appContext = (GuitarTabsApp) getApplicationContext();
        runningTabletVersion = ((GuitarTabsApp)getApplicationContext()).isRunningTabletVersion();
        
        Intent intent = getIntent();
        if ( intent != null ){
            // Track 0 is used when the extra is missing.
            trackNumber = intent.getIntExtra("gpTrackNumber", 0);
        }
        
        Log.i("SoundEngine",System.currentTimeMillis()+ " selected track to update volume : "+trackNumber);
        
        setOrientationContentView();
        try {
            adView = new AdView(this, AdSize.BANNER, Constants.AD_UNIT_ID);
            new AppInitialization().execute();
            // onPostExecute is posted to the main thread and cannot run before onCreate returns,
            // so it sees this dialog.
            progressDialog = ProgressDialog.show(this, null, getText(R.string.loading_dialog),true);
        } catch (Exception e) {
            Log.e(getResources().getString(R.string.app_name)+": Error ", e.getMessage());
        }
    }
    
    @Override
    protected void onDestroy() {
        // Null if the AdView constructor threw in onCreate.
        if ( adView != null ){
            adView.destroy();
        }
        super.onDestroy();
    }
    
    /**
     * Only portrait and landscape set a layout. Any other orientation value leaves the current
     * content view as it is, which on first creation means none.
     */
    private void setOrientationContentView(){
        if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            setContentView(R.layout.volume_screen);
        }else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            setContentView(R.layout.volume_screen_landscape);
        }       
    }
    
    @Override
    public void onConfigurationChanged(Configuration myConfig) {
        super.onConfigurationChanged(myConfig);
        // The new layout holds new views, so listeners, engine state and the banner must be bound
        // again; AppInitialization does that.
        setOrientationContentView();
        new AppInitialization().execute();
    }
    
    private void volumeSetupUI(){
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
        if ( btnBack != null ){
            
            final ImageButton btnLeftBack = (ImageButton) findViewById(R.id.btn_back_left);                
            final ImageButton btnRightBack = (ImageButton) findViewById(R.id.btn_back_right);
            final TextView btnMidBack = (TextView) findViewById(R.id.btn_back_mid);
            if ( btnMidBack != null ){
                btnMidBack.setText(getResources().getString(R.string.button_back_default));    
            }            
            
            // Shows pressed art on down and unpressed art on up; returning false keeps the event
            // unconsumed, so the click listener below finishes the activity.
            btnBack.setOnTouchListener(new View.OnTouchListener() {
            
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction()==MotionEvent.ACTION_DOWN){
                        if ( btnLeftBack != null ){
                            btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
                        }
                        if ( btnRightBack != null ){
                            btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
                        }                    
                        if ( btnMidBack != null ){
                            btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
                        }
                    }else if (event.getAction()==MotionEvent.ACTION_UP){
                        if ( btnLeftBack != null ){
                            btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
                        }
                        if ( btnRightBack != null ){
                            btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
                        }
                        if ( btnMidBack != null ){
                            btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
                        }                    
                    }
                    return false;
                }
                
            });
            btnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    VolumeActivity.this.finish();
                }
            });   
        }
        
        // For both buttons, flip_left means the flag is on and flip_right means off.
        muteFlipButton = (ImageButton)findViewById(R.id.volume_mute_flip);
        muteFlip = SoundEngine.getInstance().isTrackMute(trackNumber);
        if ( muteFlipButton != null ) {
            if (muteFlip)
                muteFlipButton.setImageResource(R.drawable.flip_left);
            else
                muteFlipButton.setImageResource(R.drawable.flip_right);
        }
        
        muteFlipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Turning mute on also clears solo, e.g. with solo on, a mute tap leaves mute on
                // and solo off in the engine. Turning mute off leaves solo unchanged.
                muteFlip = !muteFlip;
                SoundEngine.getInstance().setTrackMute(trackNumber, muteFlip);

                if (muteFlip)
                {
                    muteFlipButton.setImageResource(R.drawable.flip_left);
                    soloFlipButton.setImageResource(R.drawable.flip_right);
                    soloFlip = false;
                    SoundEngine.getInstance().setTrackSolo(trackNumber, soloFlip);
                }
                else
                    muteFlipButton.setImageResource(R.drawable.flip_right);
            }
        });
        
        soloFlipButton = (ImageButton)findViewById(R.id.volume_solo_flip);
        soloFlip = SoundEngine.getInstance().isTrackSolo(trackNumber);
        if (soloFlipButton != null) {
            if (soloFlip)
                soloFlipButton.setImageResource(R.drawable.flip_left);
            else
                soloFlipButton.setImageResource(R.drawable.flip_right);
        }
        
        soloFlipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mirrors the mute handler: turning solo on clears mute, and turning it off leaves
                // mute unchanged.
                soloFlip = !soloFlip;
                SoundEngine.getInstance().setTrackSolo(trackNumber, soloFlip);

                if (soloFlip)
                {
                    soloFlipButton.setImageResource(R.drawable.flip_left);
                    muteFlipButton.setImageResource(R.drawable.flip_right);
                    muteFlip = false;
                    SoundEngine.getInstance().setTrackMute(trackNumber, muteFlip);
                }
                else
                    soloFlipButton.setImageResource(R.drawable.flip_right);
            }
        });
        
        
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_value_seek);
        if ( volumeSeekBar != null ){           
           // The engine value is truncated to a whole number, e.g. 73.6 becomes 73, and written
           // straight back so engine and seek bar start equal. setProgress runs before the
           // listener is attached, so it triggers no further write.
           newVolumePct = (int) SoundEngine.getInstance().getTrackVolume(trackNumber );
           Log.i("SoundEngine",System.currentTimeMillis()+ " Default track volume "+newVolumePct);
           doUpdateTrackVolumeInSoundEngine();
           volumeSeekBar.setProgress((int) newVolumePct);
           volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                    // Touch drags only update the field, and the engine is written when the drag
                    // ends. Key and trackball changes are written at once.
                    updateTrackVolume(progress);    
                    if ( fromUser && !seekBar.isPressed() ){
                        doUpdateTrackVolumeInSoundEngine();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Writes the last value a touch drag left in newVolumePct, once per drag.
                    doUpdateTrackVolumeInSoundEngine();
                }                
            });
        }
    }
    
    private void updateTrackVolume(int progress){        
        newVolumePct = progress;  
        Log.i("SoundEngine",System.currentTimeMillis()+ " SET TRACK VOLUME PERCENT: "+newVolumePct);         
    }
    
    /**
     * The previous value is read only for the log. Any exception from the engine is logged and
     * swallowed, so a failed write does not end the screen.
     */
    private void doUpdateTrackVolumeInSoundEngine(){
        try{
            float previousTrackPct = SoundEngine.getInstance().getTrackVolume(trackNumber);                        
            Log.i("SoundEngine",System.currentTimeMillis()+ " SET SOUND ENGINE VOLUME CH "+trackNumber+" PCT FROM "+previousTrackPct+" TO "+newVolumePct);
            SoundEngine.getInstance().setTrackVolume(trackNumber, newVolumePct);
        }catch(Exception e){
            Log.e("SoundEngine",System.currentTimeMillis()+ " ERROR ON SETTING TRACK VOLUME : "+trackNumber+" !");
        }
        
    }

    
    private void loadAds(){       
        final GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
        if ( !appContext.isFullVersion() ){
            LinearLayout ll = (LinearLayout) findViewById(R.id.ad_container);
            if ( ll != null ){
                ll.removeAllViews();
                // After a configuration change the same AdView is still attached to the old
                // layout's container. It is detached first because a view that has a parent cannot
                // be added to another.
                if ( adView.getParent() != null ){
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                ll.addView(adView);
                AdRequest req = new AdRequest();
                req.addTestDevice(AdRequest.TEST_EMULATOR);
                adView.loadAd(req);
            }         
        }
     }
    

    /** 
     * Sets up the volume screen and ads, then closes the loading dialog.
     * */
     private class AppInitialization extends AsyncTask<Void, Void, String> {
 

         @Override
         protected String doInBackground(Void... params) {

             return "";
         }
         
         @Override
         protected void onPostExecute(String result) {
             super.onPostExecute(result);
             volumeSetupUI();
             
             loadAds();      
             // Keeps dismissing while the dialog reports it is showing. On a rerun after a
             // configuration change the dialog is already closed, so this does nothing.
             if ( progressDialog!= null ){
                while ( progressDialog.isShowing() )
                    progressDialog.dismiss();
             }
             
         }
     }

}
