/*
 * Shows the detail screen for one guitar effect, chosen by the int extra "gpeffect". onCreate
 * reads that ID, loads the layout for the current orientation, and fills the title, summary and
 * picture through setUpUI, which gets its text from getEffectsConstants. It then shows a loading
 * dialog and starts an AsyncTask that does no background work; its only job is to dismiss that
 * dialog when it posts back. onConfigurationChanged repeats the layout, UI and task steps, and
 * each run of the task dismisses the same shared progressDialog field.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.FlurryUtils;

/**
 * Screen for a single effect, reached from the effects list with the effect's numeric ID in the
 * intent.
 */
public class EffectSummaryActivity extends BaseActivity
{
	/**
	 * Shown in onCreate after the task starts and dismissed in onPostExecute. onPostExecute runs
	 * on the main thread only after onCreate returns, so the field is set by then.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Effect number, expected in 1..11. It stays 0 only if there is no intent; then
	 * getEffectsConstants falls back to the bend text and the image switch matches no case.
	 */
	private int efffectID = 0;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// parent method
    	super.onCreate(savedInstanceState);
    	
		// log event
		FlurryUtils.logEvent(this, FlurryUtils.OPEN_EFFECTS_DETAIL_EVENT);
		
		// set content view
		setOrientationContentView();

		// get intent extras
		Intent intent = getIntent();
		// If the intent lacks the "gpeffect" extra, getIntExtra returns 1, so the bend effect is
		// shown.
		if (intent != null)
		{
			// obtain effects ID
			efffectID = intent.getIntExtra("gpeffect", 1);
		}
		
		// application try, catch
	    try
	    {		    
		    // setup UI
		    setUpUI();
		        
		    // handle application startup
		    new AppInitialization().execute();
		    
		    // show progress dialog
		    progressDialog = ProgressDialog.show(this, null, getText(R.string.loading_dialog), true);
	    } 
	    catch (Exception e) 
	    {
	        // If setUpUI throws, for example because a view is missing from the layout, the task
	        // is never started and no progress dialog is shown.
	        Log.e(getResources().getString(R.string.app_name) + ": Error ", e.getMessage());
	    }
    }
    
	/**
	 * This method sets up UI elements.
	 */
	private void setUpUI()
	{
        // set up layout instance
        LinearLayout btnBack = (LinearLayout)findViewById(R.id.btn_back);
        // Layouts without a back bar return null here, and then no back listeners are attached.
        if (btnBack != null)
        {
        	// get background image back buttons
        	ImageButton btnLeftBack = (ImageButton)findViewById(R.id.btn_back_left);
        	// Either image button may be absent. Each is null-checked inside the touch listener
        	// rather than here.
        	ImageButton btnRightBack = (ImageButton)findViewById(R.id.btn_back_right);

        	// mid button label
        	final TextView btnMidBack = (TextView)findViewById(R.id.btn_back_mid);
        	if (btnMidBack != null)
        	{
        		btnMidBack.setText(getResources().getString(R.string.button_back_default));
        	}

            // on back button touch, update the button images
        	final ImageButton fbtnLeftBack = btnLeftBack;
        	// Final copies of the locals, so the anonymous listener below can capture them.
        	final ImageButton fbtnRightBack = btnRightBack;
        	final TextView fbtnMidBack = btnMidBack;
        	btnBack.setOnTouchListener(new View.OnTouchListener()
            {
                // Swaps the three back-button pieces between pressed and unpressed drawables on
                // touch down and up. Other actions, such as a cancel, leave the current images as
                // they are.
                public boolean onTouch(View v, MotionEvent event)
                {
                	// handle image view
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                    	if (fbtnLeftBack != null)
                    	{
                    		fbtnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
                    	}
                    	if (fbtnRightBack != null)
                    	{
                    		fbtnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
                    	}
                    	if (fbtnMidBack != null)
                    	{
                    		fbtnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
                    	}
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                    	if (fbtnLeftBack != null)
                    	{
                    		fbtnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
                    	}
                    	if (fbtnRightBack != null)
                    	{
                    		fbtnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
                    	}
                    	if (fbtnMidBack != null)
                    	{
                    		fbtnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
                    	}
                    }
                    
                    // Returning false leaves the touch unconsumed, so the click listener still
                    // sees the gesture and can fire onClick and close the screen.
                    return false;
                }
            });
        	
        	// listen for back clicks
        	btnBack.setOnClickListener(new View.OnClickListener()
        	{
                public void onClick(View view)
                {
					// Closes this screen and returns to the screen that started it.
					finish();
                }
            });	        	
        }
        
        // get the effect
    	String replaceTitle = getEffectsConstants(efffectID)[0];
    	// Each effect's string array is read as index 0 for the name and index 2 for the summary;
    	// index 1 is not used here. The array is fetched twice from resources, once per element.
    	String replaceSummary = getEffectsConstants(efffectID)[2];
        
        // handle title
		TextView title = (TextView)findViewById(R.id.effect_title_text);
		// Uppercased with the device's default locale.
		title.setText(replaceTitle.toUpperCase());
		
		// set summary text
		TextView summary = (TextView)findViewById(R.id.effect_summary_text);
		summary.setText(replaceSummary);

		// set up ImageView
		ImageView image = (ImageView)findViewById(R.id.effect_image);
        // Only IDs 1 to 11 set an image. Any other value leaves the layout's own image. For
        // example, ID 0 shows the bend text next to that default image.
        switch (efffectID)
		{
			case 1: image.setImageDrawable(getResources().getDrawable(R.drawable.effect_bend));
					break;
				
			case 2: image.setImageDrawable(getResources().getDrawable(R.drawable.effect_hammer));
					break;
				
			case 3: image.setImageDrawable(getResources().getDrawable(R.drawable.effect_letring));
					break;
				
			case 4: image.setImageDrawable(getResources().getDrawable(R.drawable.effect_naturalharmonic));
					break;
				
			case 5: image.setImageDrawable(getResources().getDrawable(R.drawable.effect_palmmute));
					break;
				
			case 6: image.setImageDrawable(getResources().getDrawable(R.drawable.effect_slide));
					break;
				
			case 7: image.setImageDrawable(getResources().getDrawable(R.drawable.effect_updownstroke));
					break;
				
			case 8: image.setImageDrawable(getResources().getDrawable(R.drawable.effect_vibrato));
					break;
				
			case 9: image.setImageDrawable(getResources().getDrawable(R.drawable.effect_legato));
					break;
				
			case 10: image.setImageDrawable(getResources().getDrawable(R.drawable.effect_tienote));
					 break;
				
			case 11: image.setImageDrawable(getResources().getDrawable(R.drawable.effect_deadnote));
					 break;
		}
	}

	
	/**
	 * This method sets the content view for the current orientation.
	 */
	private void setOrientationContentView()
	{
		// get current orientation
		int orientation = getResources().getConfiguration().orientation;
		
		// handle orientation change
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// portrait view
			setContentView(R.layout.effect_summary_screen);
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// landscape view
			setContentView(R.layout.effect_summary_screen_land);
		}
	}

	
	/**
     * When configuration changed, update layout accordingly.
     */
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
		// parent's method
         super.onConfigurationChanged(newConfig);

         // set content view based on current orientation
         setOrientationContentView();
         
     	// setup application UI
		setUpUI();
		        
		// handle application startup
       	new AppInitialization().execute();		        
    }
	
	
	/**
	 * This method returns the effects constants based on effect ID.
	 */
	public String[] getEffectsConstants(int effect)
	{
		// Starts as null, but every path through the switch below assigns an array, including the
		// default branch.
		String[] effects_list = null;
         // Maps effect numbers 1 to 11 to their string arrays in the same order that the image
         // switch in setUpUI uses.
         switch (effect)
         {
         	 case 1: effects_list = getResources().getStringArray(R.array.bend_effect);
                  	 break;

             case 2: effects_list = getResources().getStringArray(R.array.hammer_effect);
                     break;

             case 3: effects_list = getResources().getStringArray(R.array.let_ring_effect);
                 	 break;

             case 4: effects_list = getResources().getStringArray(R.array.natural_harmonic_effect);
            	 	 break;

             case 5: effects_list = getResources().getStringArray(R.array.palm_mute_effect);
                 	 break;

             case 6: effects_list = getResources().getStringArray(R.array.slide_effect);
                     break;

             case 7: effects_list = getResources().getStringArray(R.array.up_down_stroke_effect);
                     break;
                     
             case 8: effects_list = getResources().getStringArray(R.array.vibrato_effect);
                     break;

             case 9: effects_list = getResources().getStringArray(R.array.legato_effect);
                     break;

             case 10: effects_list = getResources().getStringArray(R.array.tie_note_effect);
                      break;

             case 11: effects_list = getResources().getStringArray(R.array.dead_note_effect);
                      break;
                      
			 // Out-of-range IDs, such as 0 or 12, fall back to the bend array, so callers can
			 // index the result without a null check.
			 default: effects_list = getResources().getStringArray(R.array.bend_effect);
			     	  break;
         }
         
         // Returns the resource array as-is. Callers expect at least three elements.
         return effects_list;
	}
	
	
    //*******************************************************************************
	//***********************   - AsyncTasks***  ************************************
    //******************************************************************************* 
    private class AppInitialization extends AsyncTask<Void, Void, String>
    {
 	    /**
 	     * Returns an empty string at once. No work is done off the main thread.
 	     */
 	    protected String doInBackground(Void... voids)
 	    {
 	    	String retVal = "";
 	    	return retVal;
	    }
	    
 	    
 	    /**
 	     * Runs on the main thread after doInBackground and closes the loading dialog. The result
 	     * string is ignored.
 	     */
 	    protected void onPostExecute(String result)
        {
		    // dimiss progress dialog
		    progressDialog.dismiss();
	    }
    }
    //*******************************************************************************
    //*******************************************************************************

}
