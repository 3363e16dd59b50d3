package com.elnomex.guitartabs.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists the guitar effects of the loaded song's first track, or all eleven effects when there is
 * no song or no effect list. Tapping a row opens EffectSummaryActivity for that effect.
 */
public class EffectsActivity extends BaseListActivity 
{
	// Private variables.
	private ProgressDialog progressDialog 				= null;
	/**
	 * The three swipe thresholds are in pixels and are recomputed from the screen density in
	 * onFling.
	 */
	private int REL_SWIPE_MAX_OFF_PATH 					= 0;
	private int REL_SWIPE_MIN_DISTANCE 					= 0;
	private int REL_SWIPE_THRESHOLD_VELOCITY 			= 0;
	private EffectsListAdapter adapter 					= null;
	/**
	 * Set in onConfigurationChanged and cleared again at the end of effectsSetupUI.
	 */
	private boolean rotated 							= false;
	private String logAppName							= "";
	/**
	 * One row per effect, indexed by effect ID minus 1. Each row holds the name at index 0, the
	 * image at index 1 and the description at index 2.
	 */
	private String[][] effects_list						= null;
	private View selectedItem  							= null;
	private GestureDetector gestureDetector 			= null;
	private View.OnTouchListener gestureListener 		= null;
	/**
	 * Effect IDs from 1 to 11, in display order.
	 */
	private ArrayList<Integer> effectsList				= null;
	/**
	 * 1 shows the top bar. 2, and any other value, hides it. hideTopNavBar and showTopNavBar keep
	 * this field in step with the bar.
	 */
	private int gpChordsEffects							= 0;
	private LinearLayout topbar							= null;


	/**
	 * Attached to each row as its tag in getView and read back in onSingleTapUp to find the tapped
	 * effect ID.
	 */
	public static class ViewHolder
	{
		public int id;
		public int effectsId;
		public String effectsName;
		public ImageView effectsIcon;
		public TextView effectsInfo;
	}
	

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// parent method
    	super.onCreate(savedInstanceState);
    	
		// log event
		FlurryUtils.logEvent(this, FlurryUtils.OPEN_EFFECTS_LIST_EVENT);

		// set content view
		setOrientationContentView();
		
		// prepare the effects list array
		prepareEffectsList();

		// get intent values
		Intent intent = getIntent();
		// A missing extra gives 0, which hides the top bar.
		if (intent != null)
		{
			// get bundle value
			gpChordsEffects = intent.getIntExtra("gpChordsEffects", 0);
		}

		// log exceptions
	    try
	    {	
	    	// get app name and set up log app name
	        String appName = getResources().getString(R.string.app_name);
	        // Used as the log tag in renderEffectsList.
	        logAppName = appName;
	        
	        // handle application startup
	        new AppInitialization().execute();
	        
	        // show progress dialog
	        progressDialog = ProgressDialog.show(this, null, getText(R.string.loading_dialog), true);   
	    } 
	    catch (Exception e) 
	    {
	        Log.e(getResources().getString(R.string.app_name) + ": Error ", e.getMessage());
	    }
    }
    
	
	/**
     * When configuration changed, update layout accordingly.
     */
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
		// parent method
         super.onConfigurationChanged(newConfig);
         
         // set orientation
         setOrientationContentView();
         
 		// set rotation
 		rotated = true;

         // get app name and set up log app name
         String appName = getResources().getString(R.string.app_name);
         // The task below rebuilds the model and the list for the new layout. No new progress
         // dialog is shown, so onPostExecute dismisses the old one again.
         logAppName = appName;

         // handle application startup
		new AppInitialization().execute();		        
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
			setContentView(R.layout.effects_list_screen);
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// landscape view
			setContentView(R.layout.effects_list_screen_land);
		}
	}

	
	/**
	 * This method sets up the effects model.
	 */
	private void effectsListSetupModel()
	{
       // create effects ArrayList
		effectsList = new ArrayList<Integer>();
		// Requires the application object to be a GuitarTabsApp, or the cast throws.
		GuitarTabsApp appContext = (GuitarTabsApp)getApplicationContext();
		GpSongVo gpSong = appContext.getGpSong();
		if (gpSong != null)
		{
			// Only the first track header's effects are used. If there are no track headers,
			// get(0) throws, and doInBackground reports that as HTTP_ERROR. A null list falls back
			// to all the default effects, while an empty list that is not null gives an empty screen.
			effectsList = gpSong.getTrackHeaders().get(0).getEffectsList();	
			if (effectsList == null)
			{
				// set up default effects
				effectsList = new ArrayList<Integer>();
				setDefaultEffectsList();
			}
		}
		else
		{
			// set up default effects
			setDefaultEffectsList();
		}
	}
	
	
	/**
	 * This method sets up a default effects list.
	 */
	private void setDefaultEffectsList()
	{
		// create default effects list
		for (int i = 0; i < effects_list.length; i++)
		{
			// IDs are 1-based: with 11 rows this adds 1 to 11. effects_list must already be
			// filled, which onCreate does before starting the task.
			effectsList.add(i+1);
		}
	}
	
	
	/**
	 * This method initializes the UI after the model is done.
	 */
	private void effectsSetupUI()
	{
		// get top bar
		topbar = (LinearLayout)findViewById(R.id.top_navbar);
		
		// do status bar visibility
        if (gpChordsEffects == 1) 
		{
			// show top bar
			topbar.setVisibility(View.VISIBLE);
        }
        else if (gpChordsEffects == 2)
        {
			// hide top bar
			topbar.setVisibility(View.GONE);
        }
        else
        {
        	// hide top bar
			topbar.setVisibility(View.GONE);
        }
	
        // Visibility was set just above, so the back button is only wired when gpChordsEffects is
        // 1.
        if (topbar.getVisibility() == View.VISIBLE)
        {
	        // set up layout instance
	        LinearLayout btnBack = (LinearLayout)findViewById(R.id.btn_back);
	        if (btnBack != null)
	        {
	        	// get background image back buttons
	        	final ImageButton btnLeftBack = (ImageButton)findViewById(R.id.btn_back_left);
	        	final ImageButton btnRightBack = (ImageButton)findViewById(R.id.btn_back_right);
	
	        	// mid button label
	        	final TextView btnMidBack = (TextView)findViewById(R.id.btn_back_mid);
	        	if (btnMidBack != null)
	        	{
	        		btnMidBack.setText(getResources().getString(R.string.button_back_default));
	        	}
	
	        	// on back button touch, update the button images
	        	btnBack.setOnTouchListener(new View.OnTouchListener()
	            {
	                public boolean onTouch(View v, MotionEvent event)
	                {
	                	// handle image view
	                    if(event.getAction() == MotionEvent.ACTION_DOWN)
	                    {
	                    	if (btnLeftBack != null)
	                    	{
	                    		btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
	                    	}
	                    	if (btnRightBack != null)
	                    	{
	                    		btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
	                    	}
	                    	if (btnMidBack != null)
	                    	{
	                    		btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
	                    	}
	                    }
	                    else if (event.getAction() == MotionEvent.ACTION_UP)
	                    {
	                    	if (btnLeftBack != null)
	                    	{
	                    		btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
	                    	}
	                    	if (btnRightBack != null)
	                    	{
	                    		btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
	                    	}
	                    	if (btnMidBack != null)
	                    	{
	                    		btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
	                    	}
	                    }
	                    
	                    // Not consuming the touch lets the click listener fire and close the
	                    // screen.
	                    return false;
	                }
	            });
	        	
	        	// listen for back clicks
	        	btnBack.setOnClickListener(new View.OnClickListener()
	        	{
	                public void onClick(View view)
	                {
	                	// close this screen
						finish();
	                }
	            });	        	
	        }
        }
        
		// reset rotated flag
		rotated = false;
	}
	
	
	/**
	 * This method shows and alert message to the user.
	 * @param context
	 * @param title
	 * @param message
	 * @param buttonOkay
	 */
	private void showDialog(Context context, String title, String message, String buttonOkay)
	{
        // The dialog cannot be cancelled with the back key. It closes only through its single
        // button.
        AlertDialog alert = new AlertDialog.Builder(context).create();  
        alert.setTitle(title);
        alert.setIcon(R.drawable.icon_gta);
        alert.setMessage(message);
        alert.setCancelable(false);
        // The empty handler is enough, because an AlertDialog button dismisses the dialog on
        // click.
        alert.setButton(buttonOkay, new DialogInterface.OnClickListener() 
        {  
        	public void onClick(DialogInterface dialog, int whichButton)  
        	{  
        	}
        });
        alert.show();
	}
	
	
	/**
	 * This method fills the list view from the effects model.
	 */
	private void renderEffectsList()
	{
		// handle error
		try
		{
			// new adapter
			adapter = new EffectsListAdapter();
	        
			// add items to the adapter
	        Iterator<Integer> iter = effectsList.iterator();
	          // Each addItem call also notifies the list that its data changed.
	          while (iter.hasNext())
	          {
	        	  int effect = iter.next();
	        	  adapter.addItem(effect);
	          }
	        
	        // set adapder
	        setListAdapter(adapter);
	        
			// new gesture detector
			gestureDetector = new GestureDetector(new MyGestureDetector());
			
			// new gesture detector
			gestureDetector = new GestureDetector(new MyGestureDetector());

			// new onTouch listener
			gestureListener = new View.OnTouchListener() 
			{
				
				// Returns the detector's result. The gesture callbacks below return false, so the
				// ListView still gets the touch and can scroll.
				public boolean onTouch(View v, MotionEvent event) 
				{
					// return
					return gestureDetector.onTouchEvent(event);
				}
				
			};
			
			// get list view
			ListView lv = this.getListView();
			// Row taps are handled through this listener because the adapter marks every row as
			// disabled.
			lv.setOnTouchListener(gestureListener);         
		}
		catch (Exception e)
		{
			// On failure the list may be left without an adapter or a touch listener. The error is
			// only logged.
			Log.e(logAppName, "renderEffectsList: " + e.getMessage());
		}
	}
	
	
	/**
	 * This method hides the top navigation bar.
	 */
	public void hideTopNavBar()
	{
		// get topbar
		if (topbar != null)
		{
			topbar.setVisibility(View.GONE);
			// Keeps the flag in step with the bar, so a later effectsSetupUI call keeps the bar
			// hidden.
			gpChordsEffects = 2;
		}
	}
	
	
	/**
	 * This method shows the top navigation bar.
	 */
	public void showTopNavBar()
	{
		// get topbar
		if (topbar != null)
		{
			topbar.setVisibility(View.VISIBLE);
			// Keeps the flag in step with the bar, so a later effectsSetupUI call shows the bar
			// and wires the back button.
			gpChordsEffects = 1;
		}
	}

	
    /**
     * The list effects text and image array.
     */
	public void prepareEffectsList()
	{
		// effects list
		 effects_list = new String[][] {{"name", "image", "description"},
        						{"name", "image", "description"},
        						{"name", "image", "description"},
        						{"name", "image", "description"},
        						{"name", "image", "description"},
        						{"name", "image", "description"},
        						{"name", "image", "description"},
        						{"name", "image", "description"},
        						{"name", "image", "description"},
        						{"name", "image", "description"},
        						{"name", "image", "description"}};

		// The order of these adds defines the effect IDs: bend is 1 and dead note is 11. This
		// order must match the icon switch in getView and the switches in EffectSummaryActivity.
		ArrayList<String[]> effects = new ArrayList<String[]>();
		effects.add(getResources().getStringArray(R.array.bend_effect));
		effects.add(getResources().getStringArray(R.array.hammer_effect));
		effects.add(getResources().getStringArray(R.array.let_ring_effect));
		effects.add(getResources().getStringArray(R.array.natural_harmonic_effect));
		effects.add(getResources().getStringArray(R.array.palm_mute_effect));
		effects.add(getResources().getStringArray(R.array.slide_effect));
		effects.add(getResources().getStringArray(R.array.up_down_stroke_effect));
		effects.add(getResources().getStringArray(R.array.vibrato_effect));
		effects.add(getResources().getStringArray(R.array.legato_effect));
		effects.add(getResources().getStringArray(R.array.tie_note_effect));
		effects.add(getResources().getStringArray(R.array.dead_note_effect));
		
		// loop through effects array
		for (int ef = 0; ef < effects.size(); ef++)
		{
			// add effect to the list
			effects_list[ef] = effects.get(ef);			
		}
	}

	
    /**
     * Handle gesture control. 
     *
     */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
	    /**
	     * Thresholds are scaled from 160 dpi to the device density, rounding half up. At 240 dpi:
	     * minimum distance 120 × 1.5 + 0.5 = 180.5, which becomes 180; off-path limit 375;
	     * velocity 300. Returning false leaves the fling to the ListView.
	     */
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	    {
			// get the resolution of the device
			DisplayMetrics dm = getResources().getDisplayMetrics();
			
			// get an adjustment factor for using the correct metric for the current resolution
			REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
			REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
			REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);

			// get list view
			ListView lv = getListView(); 
			if (lv != null)
			{
				// check if view has child
				if (lv.getChildCount() > 0)
				{
					if (e1 != null && e2 != null)
			        {
						// get first visible position
						int tempPos = lv.pointToPosition((int)e1.getX(), (int)e1.getY());
						int id = lv.getFirstVisiblePosition();
						if (tempPos != 0)
						{
							tempPos = tempPos - id;
						}
			        }
				}
			}
			
			return false;
		}


	    /**
	     * Maps the tap to a visible child view, clears its highlight and opens the summary for
	     * that row's effect.
	     */
	    public boolean onSingleTapUp(MotionEvent e) 
	    {
			// get list view
			ListView lv = getListView(); 
			if (lv != null)
			{
				// check if view has child
				if (lv.getChildCount() > 0)
				{
					if (e != null)
		    		{
						// get first visible position
						int tempPos = lv.pointToPosition((int)e.getX(), (int)e.getY());
						int id = lv.getFirstVisiblePosition();
						// pointToPosition gives an adapter position, but getChildAt needs an index
						// among the visible children. With first visible position 5 and a tap on
						// position 7, the child index is 2.
						if (id != 0)
						{
							tempPos = tempPos - id;
						}
		    					    			
						// check item
						View item = lv.getChildAt(tempPos);
						// A miss, or a position outside the visible children, gives a null child
						// and is ignored.
						if (item != null)
						{
							// get the holder 
							ViewHolder holder = (ViewHolder) item.getTag();

							// set background to normal
			    			item.setBackgroundResource(R.drawable.tab_view_cell);
			    			
			    			// assign selected item
			    			selectedItem = item;
			    			
			    			// open the summary of the tapped effect
			    			if (holder != null)
			    			{
								// create an intent to handle the selection
								Intent intent = new Intent(EffectsActivity.this, EffectSummaryActivity.class);
								// The key must match the "gpeffect" extra read by
								// EffectSummaryActivity.
								intent.putExtra("gpeffect", holder.effectsId);
								startActivity(intent);
			    			}
						}
		    		}
				}
			}
			return false;
		}
	    
	    
		/**
		 * Scrolling cancels the highlight that onDown put on the touched row.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// get list view
			ListView lv = getListView(); 
			
			// handle layout
			if (lv != null)
			{
				// do logic
				if (selectedItem != null)
				{
					// set background to normal
					selectedItem.setBackgroundResource(R.drawable.tab_view_cell);
				}
			}
			return false;
		}
			
	    
	    /**
	     * Highlights the row under the finger. selectedItem is overwritten even when no row is
	     * hit, so onScroll then has nothing to reset.
	     */
	    public boolean onDown(MotionEvent e)
	    {
	    	// get first visible position
			ListView lv = getListView();
	    	if (lv != null) 
	    	{
	    		if (lv.getChildCount() > 0)
		    	{
		    		if (e != null)
		    		{
		    			// get first visible position
						int tempPos = lv.pointToPosition((int)e.getX(), (int)e.getY());
						int id = lv.getFirstVisiblePosition();
						// Same conversion as in onSingleTapUp: adapter position minus first
						// visible position gives the child index.
						if (id != 0)
						{
							tempPos = tempPos - id;
						}
						
		    			View item = lv.getChildAt(tempPos);
		    			selectedItem = item;
		    			if (selectedItem != null)
		    			{
		    				selectedItem.setBackgroundResource(R.drawable.tab_view_cell_selected);
		    			}
		    		}
		    	}
	    	}

			// Returning false leaves the touch to the ListView for scrolling and selection.
			return false;
		}
	    
	}

	
    /**
     * An list adapter for the effects list view.
     */
	private class EffectsListAdapter extends BaseAdapter
    {
        //ArrayList containing the effect IDs to be displayed in list
        private ArrayList<Integer> mData = new ArrayList<Integer>();
        
		//For inflating the layout for each item
        private LayoutInflater mInflater;
	
        /**
         * Make an EffectsListAdapter to display the effects in the ArrayList.
         */
        public EffectsListAdapter()
        {
        	// The inflater comes from the enclosing activity.
        	mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        
        /**
         * Add an item to the list.
         */
        public void addItem(int item)
        {
            // Add an item
            mData.add(item);
            // This notifies the list once per added item.
            notifyDataSetChanged();
        }
        
        
		/**
		 * get the item count from the list adapter
		 */
		public int getCount()
		{
			return mData.size();
		}

		
		/**
		 * get a specific item object from the list adapter
		 */
		public Integer getItem(int position)
		{
			return mData.get(position);
		}

		
		/**
		 * get a specific item id from the list adapter
		 */
		public long getItemId(int position)
		{
			// The row position doubles as the item ID.
			return position;
		}
		
		/**
		 * Every row is disabled, so the ListView does no click handling of its own. Taps reach
		 * EffectSummaryActivity only through the gesture detector.
		 */
		public boolean isEnabled(int position)
		{
			return false;
		}
		
		
		/**
		 * This method sets up the view for display.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
            // create view holder
            ViewHolder holder = new ViewHolder();
            
            // inflate the layout for each item
            convertView = mInflater.inflate(R.layout.effect_list_item, null);

            // fill content
            holder.id = position;
            // The stored value is the effect ID, not an index into effects_list.
            holder.effectsId = mData.get(position);
            // The ID is 1-based. An ID outside 1 to 11 throws ArrayIndexOutOfBoundsException here.
            holder.effectsName = effects_list[mData.get(position)-1][0];

            // setup convert view
            holder.effectsIcon = (ImageView)convertView.findViewById(R.id.effect_icon);
    		holder.effectsInfo = (TextView)convertView.findViewById(R.id.effect_text);
    		holder.effectsInfo.setText(effects_list[mData.get(position)-1][0]);

    		// assign icon
    		switch(mData.get(position))
			{
		    case 1:
		    	holder.effectsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_effect_bend));
				break;
		    case 2:
		    	holder.effectsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_effect_hammer));
		    	break;
		    case 3:
		    	holder.effectsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_effect_letring));
		    	break;
		    case 4:
		    	holder.effectsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_effect_naturalharmonic));
		    	break;
		    case 5:
		    	holder.effectsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_effect_palmmute));
		    	break;
		    case 6:
		    	holder.effectsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_effect_slide));
		    	break;
		    case 7:
		    	holder.effectsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_effect_updownstroke));
		    	break;
		    case 8:
		    	holder.effectsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_effect_vibrato));
		    	break;
		    case 9:	
		    	holder.effectsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_effect_legato));
		    	break;
		    case 10:
		    	holder.effectsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_effect_tienote));
		    	break;
		    case 11:
		    	holder.effectsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_effect_deadnote));
		    	break;
			}
    		
			// set enabled
			convertView.setEnabled(true);
			
			// set holder to convert view
			convertView.setTag(holder);

			// return view
			return convertView;
		}
    }

	
    //*******************************************************************************
	//***********************   - AsyncTasks***  ************************************
    //******************************************************************************* 
    
    private class AppInitialization extends AsyncTask<Void, Void, String>
    {
 	    /**
 	     * The model is built off the UI thread. Any exception, including a missing track header,
 	     * becomes HTTP_ERROR.
 	     */
 	    protected String doInBackground(Void... voids)
 	    {
 	    	// log exceptions
 		    try
 		    {	
	    	    // set up effects list model
	    	    effectsListSetupModel();
 	    	    
	    	    // set up return value
	    	    String retVal = "";

	    	    return retVal;
	    	}
	    	catch(Exception e)
	    	{
		    	// set up return value
		    	String retVal = Constants.HTTP_ERROR;
		    	
		    	return retVal;
	    	}
	    }
	    
 	    
 	    protected void onPostExecute(String result)
        {
         	// get context
        	Context c = EffectsActivity.this;
        	
        	// get okay button
        	String okayButton = getResources().getString(R.string.alert_dialog_okay);
        	
        	// handle error
        	if (result.equalsIgnoreCase(Constants.HTTP_ERROR))
        	{
			    // dimiss progress dialog
			    progressDialog.dismiss();
			    
				// show alert
			    String message = getResources().getString(R.string.alert_dialog_internal_error);
			    // The app name is used as the alert title.
			    String dismiss = getResources().getString(R.string.app_name);
			    showDialog(c, dismiss, message, okayButton);
	    	}
        	else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_CONNECTION))
        	{
        		
			    // dimiss progress dialog
			    progressDialog.dismiss();
			    
				// show alert
			    String message = getResources().getString(R.string.alert_dialog_connection_timeout);
			    String dismiss = getResources().getString(R.string.app_name);
			    showDialog(c, dismiss, message, okayButton);
        	}
        	else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_SOCKET))
        	{
			    // dimiss progress dialog
			    progressDialog.dismiss();
			    
				// show alert
			    String message = getResources().getString(R.string.alert_dialog_socket_timeout);
			    String dismiss = getResources().getString(R.string.app_name);
			    showDialog(c, dismiss, message, okayButton);
        	}
        	else
        	{
        		// If the UI setup fails after the model was built, the dialog is still dismissed
        		// and an internal-error alert is shown.
        		try
        		{
				    // setup effects UI
				    effectsSetupUI();
					        	    		
				    // build effects list
				    renderEffectsList(); 
					        	  
				    // dimiss progress dialog
				    progressDialog.dismiss();
        		}
        		catch (Exception e)
        		{
				    // dimiss progress dialog
				    progressDialog.dismiss();
				    
					// show alert
				    String message = getResources().getString(R.string.alert_dialog_internal_error);
				    String dismiss = getResources().getString(R.string.app_name);
				    showDialog(c, dismiss, message, okayButton);
        		}
			}
	    }
    }
    //*******************************************************************************
    //*******************************************************************************
}
