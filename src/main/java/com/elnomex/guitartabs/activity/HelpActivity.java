/*
 * Shows the app's help page. onCreate picks a tablet or phone layout from the application object
 * and wires that layout's buttons. It then starts an AsyncTask whose onPostExecute reads a
 * language-specific HTML asset into a WebView and, for non-full versions, places a banner ad. A
 * loading dialog covers the wait and is dismissed once the page and ad are set up. Separately, a
 * one-shot timer hides a popup two seconds after creation. The close/back buttons swap the
 * application's previous and current activity ids before finishing, and the feedback buttons open
 * a chooser for an email whose subject carries device and build details.
 */
package com.elnomex.guitartabs.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;

public class HelpActivity extends BaseActivity{
	private GuitarTabsApp appContext;
	private ProgressDialog progressDialog = null;
	/**
	 * Help page text read from assets. loadHelpView fills it and populateVersionField edits it in
	 * place before it is handed to the WebView.
	 */
	private StringBuffer data;
	private WebView webview;
	private AdView adView;
	/**
	 * Set once in onCreate from the application object. loadHelpView reads it again to choose
	 * between the tablet and phone asset, so it must be set before the AsyncTask's result arrives.
	 */
	boolean runningTabletVersion;
	/**
	 * One-shot timer. Its task cancels it after posting the popup hide, so it fires at most once.
	 */
	Timer timer;
	RelativeLayout popup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryUtils.logEvent(this, FlurryUtils.VIEW_HELP_SCREEN);
		appContext = (GuitarTabsApp) getApplicationContext();
		runningTabletVersion = ((GuitarTabsApp)getApplicationContext()).isRunningTabletVersion();
		if( runningTabletVersion )
			setContentView( R.layout.tab_help_screen );
		else
			setContentView( R.layout.help_screen );

	    // Any exception from the setup below is only logged. In that case the screen stays up with
	    // possibly unwired buttons, no page content and no loading dialog, and the popup timer is
	    // still scheduled.
	    try {
	    	if(runningTabletVersion)
	    		setUpTabletHelpScreen();
	    	else
	    		setUpNormalHelpScreen();

	    	// Created here but only attached to the layout in loadAds, and only for non-full
	    	// versions.
	    	adView = new AdView(this, AdSize.BANNER, Constants.AD_UNIT_ID);
	    	webview = (WebView) findViewById(R.id.help_webview);
			// doInBackground returns at once, so the page load and ad setup actually run in
			// onPostExecute on the UI thread. That result is delivered through the main thread's
			// message queue, so it cannot run before onCreate returns, and the dialog assigned on
			// the next line is in place when onPostExecute checks it.
			new AppInitialization().execute();
			// prepare the "loading" dialog
			progressDialog = ProgressDialog.show(this, null, getText(R.string.loading_dialog), true);

	    } catch (Exception e) {
	        Log.e(getResources().getString(R.string.app_name) + ": Error ", e.getMessage());
	    }
	    timer = new Timer();
		popup = (RelativeLayout)findViewById(R.id.help_popup_location);
		// hide the popup after two seconds
		TimerTask task = new TimerTask() {
		    // Runs on the timer's own thread, so the view change is posted to the UI thread.
		    // Cancelling afterwards ends the timer thread once this task completes.
		    public void run() {
		        runOnUiThread(new Runnable() {
		            public void run() {
		            	popup.setVisibility(View.GONE);
		            	popup.invalidate();
		            }
		        });
		        timer.cancel();
		    }
		};
 
		timer.schedule(task, 2000);
	}
	
	/**
	 * Wires the phone layout's back and feedback buttons. Every lookup is null-checked, so a
	 * layout lacking a view just leaves it unwired.
	 */
	private void setUpNormalHelpScreen(){
		final LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
		if(btnBack != null){	
			final ImageButton btnLeftBack = (ImageButton)findViewById(R.id.btn_back_left);
			final ImageButton btnRightBack = (ImageButton)findViewById(R.id.btn_back_right);
			final TextView btnMidBack = (TextView)findViewById(R.id.btn_back_mid);
			if(btnMidBack != null)
				btnMidBack.setText(getResources().getString(R.string.button_back_songs));
			// Each button is made of three pieces (left image, right image, middle text) whose
			// drawables are swapped on press and release so they look like one pressed button.
			// Returning false leaves the event unconsumed, so the click listener below still
			// fires.
			btnBack.setOnTouchListener(new View.OnTouchListener() {
				 @Override
                 public boolean onTouch(View view, MotionEvent motionEvent) {
                     if( motionEvent.getAction() == android.view.MotionEvent.ACTION_DOWN ){
                     	if(btnLeftBack != null)
                     		btnLeftBack.setImageResource(R.drawable.btn_back_left_pressed);
                    	if(btnRightBack != null)
                     		btnRightBack.setImageResource(R.drawable.btn_back_right_pressed);
                    	if(btnMidBack != null)
                     		btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_pressed);
                     }
                     else if( motionEvent.getAction() == android.view.MotionEvent.ACTION_UP ){
                     	if(btnLeftBack != null)
                     		btnLeftBack.setImageResource(R.drawable.btn_back_left_unpressed);
                    	if(btnRightBack != null)
                     		btnRightBack.setImageResource(R.drawable.btn_back_right_unpressed);
                    	if(btnMidBack != null)
                     		btnMidBack.setBackgroundResource(R.drawable.btn_back_mid_layout_unpressed);
                     }
                     return false;
                 }
			 });
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finishes with RESULT_OK and an empty Intent after swapping the application's
					// previous and current activity ids. For example, with previous 3 and current
					// 5, previous becomes 5 and current becomes 3.
					Intent intent = new Intent();
					HelpActivity.this.setResult(RESULT_OK, intent);
					int prevAct = ((GuitarTabsApp)getApplicationContext()).getPreviousActivity();
					((GuitarTabsApp)getApplicationContext()).setPreviousActivity(((GuitarTabsApp)getApplicationContext()).getCurrentActivity());
					((GuitarTabsApp)getApplicationContext()).setCurrentActivity(prevAct);
					HelpActivity.this.finish();
				}
				
			});
		}
		final LinearLayout btnFeedback = (LinearLayout) findViewById(R.id.tab_pop_out_feedback_btn);
		if(btnFeedback != null){	
			final ImageButton btnFeedbackLeft = (ImageButton)findViewById(R.id.btn_feedback_left);
			final ImageButton btnFeedbackRight = (ImageButton)findViewById(R.id.btn_feedback_right);
			final TextView btnFeedbackMid = (TextView)findViewById(R.id.btn_feedback_mid);
			btnFeedback.setOnTouchListener(new View.OnTouchListener() {
				 @Override
                 public boolean onTouch(View view, MotionEvent motionEvent) {
                     if( motionEvent.getAction() == android.view.MotionEvent.ACTION_DOWN ){
                    	if(btnFeedbackLeft != null)
                    		btnFeedbackLeft.setImageResource(R.drawable.btn_blue_left_pressed);
                    	if(btnFeedbackRight != null)
                    		btnFeedbackRight.setImageResource(R.drawable.btn_blue_right_pressed);
                    	if(btnFeedbackMid != null)
                    		btnFeedbackMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_pressed);
                     }
                     else if( motionEvent.getAction() == android.view.MotionEvent.ACTION_UP ){
                     	if(btnFeedbackLeft != null)
                     		btnFeedbackLeft.setImageResource(R.drawable.btn_blue_left_unpressed);
                     	if(btnFeedbackRight != null)
                     		btnFeedbackRight.setImageResource(R.drawable.btn_blue_right_unpressed);
                     	if(btnFeedbackMid != null)
                     		btnFeedbackMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_unpressed);
                     }
                     return false;
                 }
			 });
			btnFeedback.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Send the feedback
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				
					String[] aEmailList = { "support@feedback.example" };
				
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
				
					// The subject is the feedback label, then the full or lite app name depending
					// on appContext.isFullVersion(), then the device model in parentheses, then "
					// ver. " and the build version. For example: "label Name (Model) ver. 1.2".
					String feedBackSubject = getResources().getString(R.string.feedback_from_label) + " " + 
											(appContext.isFullVersion() ? 
											getResources().getString(R.string.app_name_full_name) : 
											getResources().getString(R.string.app_name_lite_name))
											+ " (" + DeviceUtil.getDeviceModel()+ ")";
					feedBackSubject += " ver. " +DeviceUtil.getBuildVersion(HelpActivity.this);
					
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, feedBackSubject);
					emailIntent.setType("plain/text");
					
					// A chooser is shown, titled with the send_your_feedback_in string, so the
					// user picks the app that sends the message each time.
					startActivity(Intent.createChooser(emailIntent,getResources().getString(R.string.send_your_feedback_in)));
				}
			});
		}
	}
	
	/**
	 * Tablet counterpart of setUpNormalHelpScreen. It wires a close button using the blue
	 * drawables instead of the back button, plus the same feedback button and email.
	 */
	private void setUpTabletHelpScreen(){
		final LinearLayout btnClose = (LinearLayout) findViewById(R.id.tab_pop_out_close_btn);
		if(btnClose != null){
			final ImageButton btnCloseLeft = (ImageButton)findViewById(R.id.btn_close_left);
			final ImageButton btnCloseRight = (ImageButton)findViewById(R.id.btn_close_right);
			final TextView btnCloseMid = (TextView)findViewById(R.id.btn_close_mid);
			
			btnClose.setOnTouchListener(new View.OnTouchListener() {
				 @Override
                 public boolean onTouch(View view, MotionEvent motionEvent) {
                     if( motionEvent.getAction() == android.view.MotionEvent.ACTION_DOWN ){
                    	if(btnCloseLeft != null)
                    		btnCloseLeft.setImageResource(R.drawable.btn_blue_left_pressed);
                    	if(btnCloseRight != null)
                    		btnCloseRight.setImageResource(R.drawable.btn_blue_right_pressed);
                    	if(btnCloseMid != null)
                    		btnCloseMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_pressed);
                     }
                     else if( motionEvent.getAction() == android.view.MotionEvent.ACTION_UP ){
                     	if(btnCloseLeft != null)
                     		btnCloseLeft.setImageResource(R.drawable.btn_blue_left_unpressed);
                     	if(btnCloseRight != null)
                     		btnCloseRight.setImageResource(R.drawable.btn_blue_right_unpressed);
                     	if(btnCloseMid != null)
                     		btnCloseMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_unpressed);
                     }
                     return false;
                 }
			 });
			// Same activity-id swap and RESULT_OK finish as the phone back button.
			btnClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					HelpActivity.this.setResult(RESULT_OK, intent);
					int prevAct = ((GuitarTabsApp)getApplicationContext()).getPreviousActivity();
					((GuitarTabsApp)getApplicationContext()).setPreviousActivity(((GuitarTabsApp)getApplicationContext()).getCurrentActivity());
					((GuitarTabsApp)getApplicationContext()).setCurrentActivity(prevAct);
					HelpActivity.this.finish();
				}
			});
		}
		final LinearLayout btnFeedback = (LinearLayout) findViewById(R.id.tab_pop_out_feedback_btn);
		if(btnFeedback != null){
			final ImageButton btnFeedbackLeft = (ImageButton)findViewById(R.id.btn_feedback_left);
			final ImageButton btnFeedbackRight = (ImageButton)findViewById(R.id.btn_feedback_right);
			final TextView btnFeedbackMid = (TextView)findViewById(R.id.btn_feedback_mid);
			btnFeedback.setOnTouchListener(new View.OnTouchListener() {
				 @Override
                 public boolean onTouch(View view, MotionEvent motionEvent) {
                     if( motionEvent.getAction() == android.view.MotionEvent.ACTION_DOWN ){
                    	if(btnFeedbackLeft != null)
                    		btnFeedbackLeft.setImageResource(R.drawable.btn_blue_left_pressed);
                    	if(btnFeedbackRight != null)
                    		btnFeedbackRight.setImageResource(R.drawable.btn_blue_right_pressed);
                    	if(btnFeedbackMid != null)
                    		btnFeedbackMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_pressed);
                     }
                     else if( motionEvent.getAction() == android.view.MotionEvent.ACTION_UP ){
                     	if(btnFeedbackLeft != null)
                     		btnFeedbackLeft.setImageResource(R.drawable.btn_blue_left_unpressed);
                     	if(btnFeedbackRight != null)
                     		btnFeedbackRight.setImageResource(R.drawable.btn_blue_right_unpressed);
                     	if(btnFeedbackMid != null)
                     		btnFeedbackMid.setBackgroundResource(R.drawable.btn_blue_mid_layout_unpressed);
                     }
                     return false;
                 }
			 });
			btnFeedback.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Send the feedback
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				
					String[] aEmailList = { "support@feedback.example" };
				
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
				
					String feedBackSubject = getResources().getString(R.string.feedback_from_label) + " " + 
											(appContext.isFullVersion() ? 
											getResources().getString(R.string.app_name_full_name) : 
											getResources().getString(R.string.app_name_lite_name))
											+ " (" + DeviceUtil.getDeviceModel()+ ")";
							
					feedBackSubject += " ver. " +DeviceUtil.getBuildVersion(HelpActivity.this);
					
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, feedBackSubject);
					emailIntent.setType("plain/text");
					
					startActivity(Intent.createChooser(emailIntent,getResources().getString(R.string.send_your_feedback_in)));
				}
			});
		}
	}
	
	/**
	 * Does no background work. It only defers the help page and ad loading to onPostExecute, which
	 * runs after onCreate has returned and the loading dialog is showing.
	 */
	private class AppInitialization extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground( Void...params ){
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// A timeout thrown from loadHelpView skips loadAds, but the dialog is still dismissed
			// below.
			try {
				loadHelpView();
				loadAds();
			} catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
			} catch (SocketTimeoutException e1) {
				e1.printStackTrace();
			}
			if( progressDialog != null ){
				// dismiss is called repeatedly until isShowing reports false.
				while( progressDialog.isShowing() ){
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Chooses a help asset from the device language and the tablet flag, reads it line by line as
	 * UTF-8 into data, fills in the version, and loads the result into the WebView. Read errors
	 * are only printed, so whatever was read before a failure, possibly nothing, is still shown.
	 */
	private void loadHelpView() throws ConnectTimeoutException, SocketTimeoutException{
		StringBuffer sb = new StringBuffer(); 
		String eachLine = "";
		InputStream is = null;
		try {
			String locale = getResources().getConfiguration().locale.getDisplayName();
			// getLanguage gives the language code. For example, "fr" opens help-ipad-fr.html on a
			// tablet and help-fr.html on a phone. Any language other than fr, de, ja or zh, such
			// as "es", falls back to help-ipad.html or help.html.
			String language = getResources().getConfiguration().locale.getLanguage();
			Log.i("SOJ","Is Tablet? " + runningTabletVersion);
			if( runningTabletVersion ) {
				if( language.equalsIgnoreCase( "fr" ) ) {
					is = this.getAssets().open( "help-ipad-fr.html" );
				} else if( language.equalsIgnoreCase( "de" ) ) {
					is = this.getAssets().open( "help-ipad-de.html" );
				} else if( language.equalsIgnoreCase( "ja" ) ) {
					is = this.getAssets().open( "help-ipad-ja.html" );
				} else if( language.equalsIgnoreCase( "zh" ) ) {
					is = this.getAssets().open( "help-ipad-zh.html" );
				} else {
					is = this.getAssets().open( "help-ipad.html" );
				}
			} else {
				if( language.equalsIgnoreCase( "fr" ) ) {
					is = this.getAssets().open( "help-fr.html" );
				} else if( language.equalsIgnoreCase( "de" ) ) {
					is = this.getAssets().open( "help-de.html" );
				} else if( language.equalsIgnoreCase( "ja" ) ) {
					is = this.getAssets().open( "help-ja.html" );
				} else if( language.equalsIgnoreCase( "zh" ) ) {
					is = this.getAssets().open( "help-zh.html" );
				} else {
					is = this.getAssets().open( "help.html" );
				}
			}
			Log.i( "SOJ", "Locale Name: " + locale + " | Variant Name: " + language );
			// Each line gets a "\n" appended because readLine strips line endings.
			BufferedReader bReader = new BufferedReader( new InputStreamReader( is, Charset.forName( "UTF-8" ) ) );
		    while ((eachLine = bReader.readLine()) != null) {
		          // Append each line into a StringBuffer
		          sb.append(eachLine).append("\n");
		    }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the asset stream whether or not reading failed. A close
			// error is only printed.
			if( is != null ) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		data = sb;
		populateVersionField();
	    String stringData = data.toString();	    
	    // JavaScript is turned on for the page. The base URL points at the assets folder, so
	    // relative links and images in the help HTML resolve to bundled assets.
	    webview.getSettings().setJavaScriptEnabled(true);			
		webview.loadDataWithBaseURL("file:///android_asset/", stringData, "text/html", "utf-8", null);
	}
	// replaces the "##" placeholder in the help page with the build version
	private void populateVersionField(){
		String toReplace = "##";
		// Only the first "##" is replaced. For "Version ##", indexOf returns 8 and characters 8 to
		// 9 become the build version. A page with no "##" (index -1), or one that starts with it
		// (index 0), is left unchanged.
		int index = data.indexOf(toReplace);
		String replacement = DeviceUtil.getBuildVersion(this);
        if(index == 0 || index == -1){
			return;
		}
        data.replace(index, index+toReplace.length(), replacement);
	}
	
	/**
	 * Runs only for non-full versions whose layout has an ad_container. The container is emptied
	 * so adView is its only child, then an ad request is made that treats the emulator as a test
	 * device.
	 */
	private void loadAds(){
		GuitarTabsApp appContext = (GuitarTabsApp)getApplicationContext();
		// set up the ad
    	if(!appContext.isFullVersion()){
    		LinearLayout ll = (LinearLayout)HelpActivity.this.findViewById(R.id.ad_container);
    		if(ll != null){
	    		ll.removeAllViews();
    			ll.addView(adView);
    			AdRequest request = new AdRequest();
    			request.addTestDevice(AdRequest.TEST_EMULATOR);
				adView.loadAd(request);
    		}
    	}
	}
}
