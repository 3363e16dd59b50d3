/*
 * Keeps a local web server running on this screen while the device has a local network address.
 * Creation starts AppInitialization, whose onPostExecute wires the close button and starts a poll
 * on mHandler that reposts itself every 5 seconds. Each poll calls openServer when an address
 * appears and closeServer when it disappears. activeServer is the shared flag that prevents double
 * starts and stops. openServer starts HTTPService plus a NanoHTTPD instance one port above it, and
 * the close button, the back key and onDestroy all stop the poll and close any running server.
 */
package com.elnomex.guitartabs.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.service.HTTPService;
import com.elnomex.guitartabs.service.WebServerSettings;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.Utility;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.webserver.NanoHTTPD;

import java.util.Timer;
import java.util.TimerTask;

public class UploadActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Assigned after AppInitialization is started. onPostExecute is posted to the main thread and
     * cannot run before onCreate returns, so it sees this dialog unless show itself threw.
     */
    private ProgressDialog progressDialog = null;
    private AdView adView;
    /**
     * True only once a NanoHTTPD instance was created. The poll, openServer and every exit path
     * check it, so the server is not started twice and is closed only while running.
     */
    private boolean activeServer = false;
    /**
     * Result of the latest poll: true when Utility.getLocalIpAddress returned any non-null
     * address.
     */
    private boolean isOnline = false;

    private ImageButton closeButton;

    /**
     * Kept so closeServer and openNanoServer stop the same HTTPService that openServer started;
     * null until the first start attempt.
     */
    private Intent webServiceIntent;
    private TextView ipText;
    
    public NanoHTTPD nanoServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.upload_screen);
        try {
            adView = new AdView(this, AdSize.BANNER, Constants.AD_UNIT_ID);
            new AppInitialization().execute();
            progressDialog = ProgressDialog.show(this, null, getText(R.string.loading_dialog),true);
        } catch (Exception e) {
            Log.e(getResources().getString(R.string.app_name)+": Error ", e.getMessage());
        }
        
        
        // One-shot timer: 2000 ms after creation it hides the popup, doing the view change on the
        // main thread, then cancels itself so its background thread ends.
        final Timer timer = new Timer();
        final TimerTask task = new TimerTask() {
            public void run() {
                final RelativeLayout popup = (RelativeLayout) findViewById(R.id.upload_popup_location);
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
     * Non-cancelable alert whose single button has an empty listener, so tapping that button,
     * which dismisses it, is the only way to close it.
     */
    private void showDialog(Context ctx, String title, String message, String button){
        AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
        alertDialog.setTitle(title);
        alertDialog.setIcon(R.drawable.icon_gta);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(button, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {}
        });
        alertDialog.show();
    }
    
    /**
     * Runs before the poll starts. That order matters because ipText is looked up here, and
     * openServer starts nothing while ipText is null.
     */
    public void setUpUploadUI() {
        LinearLayout closeButton = (LinearLayout) findViewById(R.id.upload_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("WEBSERVER","onClick > ...");
                // Both steps are needed. Closing only the server would let the next poll reopen
                // it, and stopping only the poll would leave the server running.
                if ( activeServer ){
                    Log.i("WEBSERVER","onClick > activeServer > closeServer ...");
                    closeServer();
                }
                Log.i("WEBSERVER","onClick > activeServer > stopWifiChecker ...");
                stopWifiChecker();

                Intent intent = new Intent();
                setResult(RESULT_OK,intent);                
                
                // Swaps the app-wide screen codes, e.g. previous 3 and current 7 become previous 7
                // and current 3.
                int previousCode = ((GuitarTabsApp) getApplicationContext()).getPreviousActivity();
                ((GuitarTabsApp) getApplicationContext()).setPreviousActivity(((GuitarTabsApp) getApplicationContext()).getCurrentActivity());
                ((GuitarTabsApp) getApplicationContext()).setCurrentActivity(previousCode);
                finish();
            }
        });
        
        final ImageButton closeButtonLeft = (ImageButton) findViewById(R.id.btn_close_left);                
        final ImageButton closeButtonRight = (ImageButton) findViewById(R.id.btn_close_right);
        final TextView closeButtonMid = (TextView) findViewById(R.id.btn_close_mid);
        
        // Shows pressed art on down and unpressed art on up; returning false leaves the event
        // unconsumed, so the click listener above still fires.
        closeButton.setOnTouchListener(new View.OnTouchListener() {
        
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    if ( closeButtonLeft != null ){
                        closeButtonLeft.setImageResource(R.drawable.btn_black_left_pressed);
                    }
                    if ( closeButtonRight != null ){
                        closeButtonRight.setImageResource(R.drawable.btn_black_right_pressed);
                    }                    
                    if ( closeButtonMid != null ){
                        closeButtonMid.setBackgroundResource(R.drawable.btn_black_mid_layout_pressed);
                    }
                }else if (event.getAction()==MotionEvent.ACTION_UP){
                    if ( closeButtonLeft != null ){
                        closeButtonLeft.setImageResource(R.drawable.btn_black_left_unpressed);
                    }
                    if ( closeButtonRight != null ){
                        closeButtonRight.setImageResource(R.drawable.btn_black_right_unpressed);
                    }
                    if ( closeButtonMid != null ){
                        closeButtonMid.setBackgroundResource(R.drawable.btn_black_mid_layout_unpressed);
                    }                    
                }
                return false;
            }
            
        });
        ipText = (TextView) findViewById(R.id.upload_text_ip);
        
       
    }
    
    
    
    
    //WIFI        
     private Handler mHandler = new Handler();
     /**
      * Runs on the main thread through mHandler. Any non-null local address counts as online.
      * Going online opens the server, going offline closes it, and a failed open leaves
      * activeServer false so the next poll retries. The final repost keeps the loop alive until
      * stopWifiChecker removes it.
      */
     private Runnable hMyTimeTask = new Runnable() {
         public void run() {
             String availableIP = Utility.getLocalIpAddress();
             isOnline = availableIP != null ? true : false;
             Log.i("WEBSERVER","ON hMyTimeTask isOnline "+isOnline+" activeServer  "+activeServer);
             if ( isOnline && !activeServer ){
                 Log.i("WEBSERVER","Runnable hMyTimeTask > isOnline && !activeServer >  openServer ... > continue checking if still Online");
                 openServer();
             }
             if ( activeServer && !isOnline ){
                 Log.i("WEBSERVER","Runnable hMyTimeTask > activeServer && !isOnline >  closeServer ... > continue checking if isOnline");
                 closeServer();              
             }
             
             updateIpText();
             runWiFiChecker();
         }
     };
     
     /**
      * Each call schedules one run 5000 ms later, so the first poll happens 5 s after setup, not
      * at once.
      */
     private void runWiFiChecker(){
         mHandler.postDelayed(hMyTimeTask, 5*1000);
     }
     
     /**
      * Removes only the pending post; since the task reposts itself only when it runs, this ends
      * the loop.
      */
     private void stopWifiChecker() {
         mHandler.removeCallbacks(hMyTimeTask);
     }
     
     /**
      * Writes only the offline message; the online URL is set by openServer when Nano starts.
      */
     private void updateIpText() {
         if ( !isOnline ){
        	 if ( ipText != null ){ 
	            ipText.setText(getString(R.string.upload_nowifi));
        	 }
         }
     }
    
    /**
     * No-op while a server is active. It flags the service as started before any start is tried
     * and shows the offline text as a default. With an address and ipText present, it starts
     * HTTPService and then Nano, and the URL replaces the default only if Nano came up.
     */
    public void openServer(){
        if ( !activeServer  ){ 
        	 WebServerSettings.setServiceStarted(this, true);
        	 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        	 String ipAddress = null;
        	 if (ipText != null) {
               ipText.setText(getString(R.string.upload_nowifi));
        	 }
            
	         if (ipAddress == null)
	            ipAddress = Utility.getLocalIpAddress();
	
	         if (ipText != null && ipAddress != null) {
	            webServiceIntent = new Intent(this, HTTPService.class);
	            Log.d("WEBSERVER", "Started web service intent.");
	            startService(webServiceIntent);
	
	            //Open Nano
	            int port = Integer.parseInt(preferences.getString(
	                     "prefServerPort", "8080")) + 1; // one above the web service's port
	            // Nano gets prefServerPort plus one. With the default "8080", Nano listens on 8081
	            // while the URL shown carries 8080. The preference must hold a decimal integer, or
	            // parseInt throws NumberFormatException.
	            openNanoServer(port);
	            if ( ipText!=null && activeServer ){                	
	            	String url = "http://"+ Utility.getLocalIpAddress()+":"+preferences.getString(
	            		         "prefServerPort", "8080");
	            	ipText.setText(url);
	            	Log.i("WIFI","Open wifi on: 1 "+url);
	            	url = "http://"+ Utility.getLocalIpAddress()+":"+preferences.getString(
	            		         "prefServerPort", "8080");
                	Log.i("WIFI","Open wifi on: 2 "+url);
                	ipText.setText(url);
                }                
	         }
        }
    }
    
    
    private void openNanoServer(int port){
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        // activeServer becomes true only when Wi-Fi is enabled and Nano started. Otherwise the
        // web service is stopped and the next poll tries openServer again.
        if (wm.isWifiEnabled()){
             WifiInfo wifiInfo = wm.getConnectionInfo();
             int ipAddress = wifiInfo.getIpAddress();
             String ipadd= Utility.getLocalIpAddress();                 
             
             // startServer catches its own exceptions and leaves nanoServer null on failure.
             startServer(ipadd, ipAddress, port);
             
             // With Wi-Fi disabled this line is skipped and activeServer keeps the false value
             // that openServer's guard required.
             activeServer = nanoServer != null;
        }
        if (!activeServer && webServiceIntent != null) {
            stopService(webServiceIntent);
        }
     }

    /**
     * Clears activeServer first so a later poll can reopen the server, then stops Nano and
     * HTTPService and shows the closed message.
     */
    public void closeServer(){    	
        activeServer = false;
        stopServer();  
        if (webServiceIntent != null) {
            Log.d("WEBSERVER", "Stopped web service intent.");
            stopService(webServiceIntent);
        }
        if ( ipText != null){	
        	ipText.setText(getString(R.string.upload_close_wifi));
        } 
    }
    
    
     
    /**
     * Any exception from the NanoHTTPD constructor leaves nanoServer null, which openNanoServer
     * reads as a failed start.
     */
    public void startServer(String dottedString, int ipAdd, int port) {
        try {
            nanoServer = new NanoHTTPD(port, getApplicationContext(), this);
            Log.d("WEBSERVER", "Started server.");
        } catch (Exception e) {
            nanoServer = null;
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when nanoServer is null. Exceptions are logged and not rethrown, so closeServer
     * still goes on to stop HTTPService.
     */
    public void stopServer() {
        try {
            if (nanoServer != null) {
                nanoServer.stop();
                Log.d("WEBSERVER", "Stopped server.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("WEBSERVER","Couldn't stop server: " + e.getMessage());
        }
    }
    
    /**
     * Present because the class declares View.OnClickListener; the close button uses its own
     * listener instead.
     */
    @Override
    public void onClick(View v) {}
    
    /** 
     * Sets up the upload screen and starts the WiFi checker once loading is done.
     * */
     private class AppInitialization extends AsyncTask<Void, Void, String> {
 
         @Override
         protected String doInBackground(Void... params) {
             return "";
         }
         
         @Override
         protected void onPostExecute(String result) {    
             // Each of the three HTTP error constants gets its matching alert. Any other result
             // sets up the screen and starts the poll, and an exception during setup becomes the
             // internal-error alert. Every branch dismisses the loading dialog, and ads load
             // afterwards in all cases.
             Context aContext = UploadActivity.this;             
             String buttonLabel = getResources().getString(R.string.alert_dialog_okay);
             if (result.equalsIgnoreCase(Constants.HTTP_ERROR)){
                 progressDialog.dismiss();
                 showDialog(aContext,getResources().getString(R.string.app_name),getResources().getString(R.string.alert_dialog_internal_error),buttonLabel);
             }else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_CONNECTION)){
                 progressDialog.dismiss();
                 showDialog(aContext,getResources().getString(R.string.app_name),getResources().getString(R.string.alert_dialog_connection_timeout),buttonLabel);
             }else if (result.equalsIgnoreCase(Constants.HTTP_TIMEOUT_SOCKET)){
                 progressDialog.dismiss();
                 showDialog(aContext,getResources().getString(R.string.app_name),getResources().getString(R.string.alert_dialog_socket_timeout),buttonLabel);
             }else{           
                 try {
                     setUpUploadUI();
                     runWiFiChecker();
                     progressDialog.dismiss();
                 }catch(Exception e){
                	 Log.i("WEBSERVER","ERROR "+e.getMessage());
                     progressDialog.dismiss();
                     showDialog(aContext,getResources().getString(R.string.app_name),getResources().getString(R.string.alert_dialog_internal_error),buttonLabel);
                 }
             }
             loadAds();
         }
     }
     
     /**
      * Ads appear only in the non-full version; the container is cleared before the banner is
      * added, and the emulator is registered as a test device.
      */
     private void loadAds(){       
         final GuitarTabsApp appContext = (GuitarTabsApp) getApplicationContext();
         if ( !appContext.isFullVersion() ){
             LinearLayout ll = (LinearLayout) findViewById(R.id.ad_container);
             if ( ll != null ){
                 ll.removeAllViews();
                 ll.addView(adView);
                 AdRequest req = new AdRequest();
                 req.addTestDevice(AdRequest.TEST_EMULATOR);
                 adView.loadAd(req);
             }         
         }
      }
     /**
      * Same steps as the close button; it finishes directly instead of calling
      * super.onBackPressed.
      */
     @Override
     public void onBackPressed() {
         Log.i("WEBSERVER","onBackPressed > ...");
         if ( activeServer ){
             Log.i("WEBSERVER","onBackPressed > activeServer > closeServer ...");
             closeServer();
         }
         Log.i("WEBSERVER","onBackPressed > activeServer > stopWifiChecker ...");
         stopWifiChecker();
         
             
         Intent intent = new Intent();
         setResult(RESULT_OK,intent);                
         
         int previousCode = ((GuitarTabsApp) getApplicationContext()).getPreviousActivity();
         ((GuitarTabsApp) getApplicationContext()).setPreviousActivity(((GuitarTabsApp) getApplicationContext()).getCurrentActivity());
         ((GuitarTabsApp) getApplicationContext()).setCurrentActivity(previousCode);
         finish();
     }
     
     /**
      * Stops the server and the poll so no mHandler post runs against a destroyed screen, then
      * releases the banner before the superclass teardown.
      */
     @Override
     public void onDestroy() {
         Log.i("WEBSERVER","onDestroy > ...");
         if ( activeServer ){
             Log.i("WEBSERVER","onDestroy > activeServer > closeServer ...");
             closeServer();
         }
         Log.i("WEBSERVER","onDestroy > activeServer > stopWifiChecker ...");
         stopWifiChecker();
         adView.destroy();
         super.onDestroy();
     }

}
